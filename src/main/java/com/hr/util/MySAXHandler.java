/*
 * Streams an XML document through SAX callbacks and collects values for each row of a
 * configuration table. Each row gives an element path without its leading slash, an attribute name
 * and a file-name attribute. If the attribute name is set, the attribute's value is taken; if it
 * is empty, the element's text is taken, and if the file-name column is also set, that text is
 * written to a side file and turned into a saved file when the element closes. startElement picks
 * the matching row and sets the per-element state, characters feeds text into that state, and
 * endElement stores the result and resets it. As a result, only one open matching element is
 * tracked at a time, and getResult returns one slot per configuration row once parsing is done.
 */
package com.hr.util;

import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Title: MySAXHandler
 * </p>
 * 
 * <p>
 * Description:拼写节点值
 * </p>
 */
//sax解析对象
public class MySAXHandler extends DefaultHandler {
    /**
     * Slash-joined chain of the open elements' qualified names; for example, inside <a><b> it is
     * "/a/b". Config paths are compared against it after a leading slash is added.
     */
    private String currentPath = ""; // 当前节点路径

    /**
     * One slot per configuration row, in row order; a slot stays null until its row first matches
     * and then holds a list of every value found for that row.
     */
    private List results = null; // 存储结果集

    private String[][] config = null; // 配置存放配置信息

    /**
     * Row whose element text is being collected, or -1 when the open element is not a
     * text-collecting match.
     */
    private int currentIndex = -1;// 当前结点对应上面的索引位置

    private StringBuffer textBuffer = null;// 文本内容

    /**
     * True while the matched element's text goes to a ".txt" side file named after currentFilePath
     * instead of into textBuffer.
     */
    private boolean writingToFile = false; // 是否直接写文件

    private String currentFilePath = ""; // 当前文件路径

    /**
     * Target directory for extracted files; a non-empty savepath replaces it, and a trailing
     * separator is added the first time a file row matches.
     */
    private String saveDir = "d:\\1\\";

    /**
     * Set in startElement from the matched element's "编码方式" attribute through
     * IncString.formatNull; endElement compares it case-insensitively and then clears it.
     */
    private String fileType = null; // 文件存储类型，如果是下载文件的话还需要处理一次进行解码处理

    /**
     * Only its absolute path is used, handed to Encry to build the prefix for extracted file
     * names.
     */
    private File sourceFile = null;

    /**
     * 功能: 构造函数 做一些信息的初始化
     * 
     * @param intj
     *        node/attname/fileattr 存放节点/存放属性名称/文件名属性，如果属性名称为空,则为取内容
     * @param f File
     * @param savepath String
     */
    public MySAXHandler(String[][] intj, File f, String savepath)
            throws Exception {
        // Both the table and the source file are required because every row is read during parsing
        // and file rows need the source path.
        if (intj == null || f == null) {
            throw new Exception("输入条件不足!!");
        }
        this.results = new Vector();
        // Pre-filling with nulls gives results exactly config.length slots, so addResult can read
        // and replace a slot by row index.
        for (int i = 0; i < intj.length; i++) {
            results.add(i, null);
        }
        this.config = intj;
        this.sourceFile = f;
        // A null or empty savepath keeps the default directory.
        if (savepath != null && savepath.length() > 0) {
            this.saveDir = savepath;
        }
    }

    /**
     * 功能：解析结果
     */
    public List getResult() {
        return results;
    }

    // 文档开始
    public void startDocument() throws SAXException {
        // Resets only the path; results are not cleared, so values from an earlier parse with the
        // same handler remain.
        currentPath = "";
    }

    // 文档结束
    public void endDocument() throws SAXException {
    }

    // 进入元素开始
    public void startElement(String uri, String name, String qName,
            Attributes attrs) throws SAXException {
        // The name is appended before matching, so a row path such as "root/item" matches only the
        // element at exactly "/root/item".
        currentPath += "/" + qName;
        // Per-element state is reset at every start tag, so a nested child's start tag discards a
        // parent's collection state, and text after the child is not collected.
        currentIndex = -1;
        textBuffer = new StringBuffer();
        writingToFile = false;
        // Every row is checked, so several rows may match the same element; among text rows, the
        // last matching row sets currentIndex.
        for (int i = 0; i < config.length; i++) {
            String nodeStr = "/" + config[i][0]; // 结点
            if (nodeStr.equals(currentPath)) {
                String attributeStr = config[i][1];// 属性
                if (attributeStr == null) {
                    attributeStr = "";
                }
                // An attribute row records its value at once, null when the attribute is absent,
                // and the element's text is not collected for it.
                if (attributeStr.length() > 0) { // 有属性的情况下
                    String attvalue = attrs.getValue(attributeStr); // 获取属性值
                    addResult(i, attvalue); // 放置到结果集
                } else { // 没有属性(表示是内容)
                    currentIndex = i;
                    String wjinfo = config[i][2];
                    if (wjinfo == null) {
                        wjinfo = "";
                    }
                    // A non-empty third column names the attribute that holds the file name, and
                    // the element text is then treated as file content.
                    if (wjinfo.length() > 0) { // 表示获取到的内容为文件
                        fileType = IncString.formatNull(attrs.getValue("编码方式"));
                        writingToFile = true;
                        String attvalue = attrs.getValue(wjinfo);
                        // 分解文件夹
                        if (!saveDir.endsWith(java.io.File.separator)) {
                            saveDir += java.io.File.separator;
                        }
                        currentFilePath = saveDir;
                        File t_f = new File(currentFilePath);
                        // The directory is created before any side file is appended to, so the
                        // FileOutputStream in characters can open its path.
                        t_f.mkdirs();
                        if (!currentFilePath.endsWith(java.io.File.separator)) {
                            currentFilePath += java.io.File.separator;
                        }
                        if (attvalue == null) {
                            attvalue = "没有取到文件名";
                        } else {
                            // Keeps only the last segment across both separator kinds; for
                            // example, "dir\\sub/a.doc" becomes "a.doc".
                            int len = Math.max(attvalue.lastIndexOf('/'),
                                    attvalue.lastIndexOf('\\'));
                            if (len != -1) {
                                attvalue = attvalue.substring(len + 1);
                            }
                        }
                        // An exception from getDigest is ignored, and the prefix comes from
                        // whatever getStringDigest then returns.
                        Encry en = new Encry(sourceFile.getAbsolutePath());
                        try {
                            en.getDigest();
                        } catch (Exception ex) {

                        }
                        attvalue = en.getStringDigest() + "_" + attvalue; // 文件名前加上源文件摘要
                        currentFilePath += attvalue;
                        // For a file row, the text result stored later is this generated name,
                        // because characters sends content to the side file and never to
                        // textBuffer.
                        textBuffer.append(attvalue);
                    }
                }
            }
        }

    }

    // 进入元素结束
    public void endElement(String uri, String name, String qName)
            throws SAXException {
        // Drops the last "/name" segment, undoing the append made in startElement.
        currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
        if (currentIndex != -1) {
            addResult(currentIndex, textBuffer.toString());
        }

        if (writingToFile) {
            String nodevalfile = currentFilePath + ".txt"; // 存放node值
            File tempf = new File(nodevalfile);
            try {
                // Nothing is converted when the side file was never created, which happens when
                // the element had no text.
                if (fileType != null && tempf.exists()) {
                    // The side file's content is read as a relative path, resolved against the
                    // first column of each row from d.getAllGpk, and the first existing match is
                    // copied to currentFilePath.
                    if (fileType.toLowerCase()
                            .equals("GPKFile".toLowerCase())) { // 表示由GPK的一个指针指向
                        try {
                            BaseDataOP dbop = new BaseDataOP(null);
                            String filepath = FileUtility
                                    .loadFileAsString(tempf);
                            String[][] gpk = d.getAllGpk(dbop);
                            if (gpk != null) {
                                for (int i = 0; i < gpk.length; i++) {
                                    File sourcefile = new File(gpk[i][0],
                                            filepath);
                                    // The canonical-path check skips a candidate that resolves
                                    // outside its base directory, such as one reached through
                                    // "../" segments.
                                    if (sourcefile.exists()
                                            && isWithin(new File(gpk[i][0]),
                                                    sourcefile)) {
                                        BinaryIO.copy(sourcefile
                                                .getAbsolutePath(),
                                                currentFilePath);
                                        break;
                                    }
                                    sourcefile = null;
                                }
                            }
                            dbop = null;
                            gpk = null;
                        } catch (Exception ex) {
                            // Failures in this branch are only printed, so parsing continues and
                            // no file is produced.
                            ex.printStackTrace();
                        }
                    } else if (!fileType.toLowerCase().equals(
                            "FILE".toLowerCase())
                            && !fileType.toLowerCase().equals(
                                    "FTP".toLowerCase())
                            && !fileType.toLowerCase().equals(
                                    "HTTP".toLowerCase())) {
                        // 其它情况下还是需要处理一次
                        ParserXMLOP.DecoderFile(nodevalfile, currentFilePath);
                    }
                }
            } catch (Exception ex) {
                throw new SAXException(ex);
            } finally {
                // The side file is removed whether conversion succeeded or threw.
                tempf.delete();
            }
            tempf = null;
        }
        currentIndex = -1;
        // Clearing this state keeps a later text node outside a matched element from being
        // collected or written.
        textBuffer = null;
        fileType = null;
        textBuffer = new StringBuffer();
        writingToFile = false;
    }

    // 读取Xml文件值
    public void characters(char[] buf, int offset, int len) throws SAXException {
        // Text is ignored unless the open element matched a text row.
        if (currentIndex != -1) {
            if (writingToFile) {
                FileOutputStream f_out = null;
                try {
                    // SAX may deliver one element's text in several chunks, so each chunk reopens
                    // the side file in append mode and adds its bytes in the platform default
                    // charset.
                    f_out = new FileOutputStream(currentFilePath + ".txt", true);
                    String str = new String(buf, offset, len);
                    f_out.write(str.getBytes());
                    f_out.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new SAXException(ex);
                } finally {
                    try {
                        if (f_out != null) {
                            f_out.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                textBuffer.append(buf, offset, len);
            }
        }
    }

    // 加入记录结果
    private void addResult(int j, Object obj) {
        // Stores obj by replacing slot j with a list of all values so far; a null slot starts a
        // new list.
        Object obj1 = results.get(j);
        List temp = null;
        if (obj1 != null) {
            temp = (List) obj1;
            temp.add(obj);
        } else {
            temp = new Vector();
            temp.add(obj);
        }
        results.remove(j);
        results.add(j, temp);
    }

    // 判断文件是否位于指定目录之下
    private boolean isWithin(File dir, File f) throws java.io.IOException {
        // Canonical paths resolve "." and ".." segments, and the added trailing separator stops a
        // sibling such as "/data2" from passing for base "/data".
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    // 压缩空回车和空格
    private String compactWhitespace(String str) {
        // Collapses each run of spaces, tabs, CR and LF into one space and drops leading
        // whitespace and any trailing space; for example, "  a \n b " becomes "a b".
        if (str == null) {
            return "";
        }
        char[] c = str.toCharArray();
        char[] n = new char[c.length];

        boolean white = true;
        int pos = 0;
        for (int i = 0; i < c.length; i++) {
            if (" \t\n\r".indexOf(c[i]) != -1) {
                if (!white) {
                    n[pos++] = ' ';
                    white = true;
                }
            } else {
                n[pos++] = c[i];
                white = false;
            }
        }
        // A trailing run leaves one space at pos-1, which this step removes.
        if (white && pos > 0) {
            pos--;
        }
        return new String(n, 0, pos);
    }

}
