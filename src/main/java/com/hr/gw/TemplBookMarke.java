/*
 * Keeps template definitions in temple.xml under rootPath. The class also serves as the bean that
 * carries one template's id, name, doc file and bookmark pairs. Each workflow owns a node named
 * temple+wfId (type 1) or printtemple+wfId (any other type), holding select+n children with an id
 * attribute and name, move, file and bookmark+k elements. modifyTempl adds, rewrites or removes
 * one select node and saves. getTempl reads one node; getTempls reads all of them and rebuilds
 * id-less ones, saving if any changed. Each operation reloads the file through loadTemplDoc and
 * saves it in GB2312 through toXmlString and writeFileToTemplateDir.
 */
package com.hr.gw;

import com.hr.message.MsgImpl;
import com.hr.message.MsgParmBean;
import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class TemplBookMarke {
    /**
     * This is the folder that holds temple.xml. Beans built with the no-arg constructor, including
     * every bean these methods return, have none and cannot load or save.
     */
    private String rootPath;
    private String templId;
    private String templName;
    private String templDocFile;
    /**
     * Holds name and value pairs in document order, with the name at index 0 and the value at
     * index 1.
     */
    private String bookmarks[][];

    public TemplBookMarke() {
    }

    public TemplBookMarke(String realPath) {
        rootPath = realPath;
    }

    /**
     * Returns the id of the select node it wrote, and allocates a new id when templId is blank. If
     * templName, templDocFile, bookmarkNames or bookmarkValues is null, the call deletes
     * select+templId instead and returns templId unchanged. bookmarkValues must be at least as
     * long as bookmarkNames. A save failure is logged and rethrown as a RuntimeException.
     */
    public String modifyTempl(int wfId, int templType, String templId, String templName, String templDocFile, String[] bookmarkNames, String bookmarkValues[]) {
        Document templdoc = loadTemplDoc();
        Element rootEl = templdoc.getRootElement();
        Element wfEl = null;
        String wfElNodeName = null;
        if (templType == 1)
            wfElNodeName = "temple" + wfId;
        else
            wfElNodeName = "printtemple" + wfId;
        //if exits wfId,then edit else add
        wfEl = rootEl.getChild(wfElNodeName);
        // The workflow node is created on first use, even when the call turns out to be a delete.
        if (wfEl == null) {
            wfEl = new Element(wfElNodeName);
            rootEl.addContent(wfEl);
        }
        //1.remove all before contents
        if (templName == null || templDocFile == null || bookmarkNames == null || bookmarkValues == null) {
            wfEl.removeChild("select" + templId);
        } else {
            Element templEl = null;
            String newTemplId = null;
            if (templId == null || templId.equals("")) {
                List childnodes = wfEl.getChildren();
                // A new id starts at the child count and moves past any select index already
                // taken. For example, children select0 and select2 give a count of 2; select2
                // exists, so the new id is 3.
                int childnodeslen = (childnodes == null) ? 0 : childnodes.size();
                while (wfEl.getChild("select" + childnodeslen) != null)
                    childnodeslen++;
                templId = String.valueOf(childnodeslen);
                newTemplId = templId;
                templEl = new Element("select" + templId);
            } else {
                // Editing reuses the existing node and clears its child elements first, so the
                // name, move, file and bookmarks below replace the old ones instead of being
                // appended.
                templEl = wfEl.getChild("select" + templId);
                List childnodes = templEl.getChildren();
                if (childnodes != null) {
                    // Children are removed from the end so that each removal leaves the indices
                    // still to be visited where they were.
                    for (int i = childnodes.size() - 1; i >= 0; i--) {
                        templEl.removeContent((Element) childnodes.get(i));
                    }
                }
            }
            templEl.setAttribute("id", templId);
            templEl.addContent(new Element("name").setText(templName));
            templEl.addContent(new Element("move").setText("2"));
            templEl.addContent(new Element("file").setText(templDocFile));
            // Bookmarks are numbered by position (bookmark0, bookmark1 and so on), with the name
            // as an attribute and the value as the text.
            for (int k = 0; k < bookmarkNames.length; k++) {
                templEl.addContent(new Element("bookmark" + k).setAttribute("name", bookmarkNames[k]).setText(bookmarkValues[k]));
            }
            // Only a newly created node has to be attached; an edited node is already in the tree.
            if (newTemplId != null)
                wfEl.addContent(templEl);
        }
        try {
            String xmlstr = toXmlString(templdoc);
            writeFileToTemplateDir(new File(rootPath, "temple.xml"), xmlstr);
        } catch (Exception ex) {
            Log.error(ex);
            throw new RuntimeException(ex);
        }
        return templId;
    }

    /**
     * Returns a new bean filled from select+templId under the chosen workflow node, or an empty
     * bean when that workflow node is missing. Any child other than name, file or move is read as
     * a bookmark, in document order, from its name attribute and trimmed text.
     */
    public TemplBookMarke getTempl(int wfId, int templType, String templId) {
        TemplBookMarke bookmark = new TemplBookMarke();
        Document templdoc = loadTemplDoc();
        Element rootEl = templdoc.getRootElement();
        Element wfEl = null;
        if (templType == 1)
            wfEl = rootEl.getChild("temple" + wfId);
        else {
            wfEl = rootEl.getChild("printtemple" + wfId);
        }
        if (wfEl != null) {
            {
                Element el = wfEl.getChild("select" + templId);
                String _templName = null;
                String _templdocfile = null;
                String _templmove = null;
                String[][] _bookMarks = new String[0][0];
                List childnodes = el.getChildren();
                int childnodeslen = (childnodes == null) ? 0 : childnodes.size();
                for (int j = 0; j < childnodeslen; j++) {
                    Element childel = (Element) childnodes.get(j);
                    String nodeName = childel.getName();
                    if (nodeName.equals("name"))
                        _templName = childel.getTextTrim();
                    else if (nodeName.equals("file"))
                        _templdocfile = childel.getTextTrim();
                    else if (nodeName.equals("move"))
                        _templmove = childel.getTextTrim();
                    else {
                        String bookmarkName = childel.getAttributeValue("name");
                        String bookmarkValue = childel.getTextTrim();
                        _bookMarks = IncString.copyArray(_bookMarks, new String[][]{{bookmarkName, bookmarkValue}});
                    }
                }
                bookmark.setTemplId(String.valueOf(templId));
                bookmark.setTemplName(_templName);
                bookmark.setTemplDocFile(_templdocfile);
                bookmark.setBookmarks(_bookMarks);
            }
        }
        return bookmark;
    }

    public List getTempls(int wfId, int templType) {
        List templs = new ArrayList();
        Document templdoc = loadTemplDoc();
        Element rootEl = templdoc.getRootElement();
        Element wfEl = null;
        if (templType == 1)
            wfEl = rootEl.getChild("temple" + wfId);
        else {
            wfEl = rootEl.getChild("printtemple" + wfId);
        }
        // 新格式的select节点带id属性，老格式的节点无id，需重建
        if (wfEl != null) {
            boolean isupdate = false;
            List nodes = wfEl.getChildren();
            int len = (nodes == null) ? 0 : nodes.size();
            // offset is where the next unread node sits in the live child list. Before any
            // rebuild, nodes stay in place and offset advances. Once a rebuild starts, each node
            // read is removed and its replacement appended at the end, so the next node is always
            // at offset. Example: children A(id 0), B(no id), C(id 5). A is read at 0 and offset
            // becomes 1. B is read at 1, gets id 1 and moves to the end. C is now at 1 and is
            // rebuilt as select5.
            int offset = 0;
            for (int i = 0; i < len; i++) {
                Element el = (Element) nodes.get(offset);
                String _templId = el.getAttributeValue("id");
                if (_templId == null) {
                    _templId = String.valueOf(i);
                    isupdate = true;
                } else if (!isupdate)
                    offset++;
                String _templName = null;
                String _templdocfile = null;
                String _templmove = null;
                String[][] _bookMarks = new String[0][0];
                List childnodes = el.getChildren();
                int childnodeslen = (childnodes == null) ? 0 : childnodes.size();
                for (int j = 0; j < childnodeslen; j++) {
                    Element childel = (Element) childnodes.get(j);
                    String nodeName = childel.getName();
                    if (nodeName.equals("name"))
                        _templName = childel.getTextTrim();
                    else if (nodeName.equals("file"))
                        _templdocfile = childel.getTextTrim();
                    else if (nodeName.equals("move"))
                        _templmove = childel.getTextTrim();
                    else {
                        String bookmarkName = childel.getAttributeValue("name");
                        String bookmarkValue = childel.getTextTrim();
                        _bookMarks = IncString.copyArray(_bookMarks, new String[][]{{bookmarkName, bookmarkValue}});
                    }
                }
                TemplBookMarke bookmark = new TemplBookMarke();
                bookmark.setTemplId(_templId);
                bookmark.setTemplName(_templName);
                bookmark.setTemplDocFile(_templdocfile);
                bookmark.setBookmarks(_bookMarks);
                templs.add(bookmark);
                // 重置该节点
                if (isupdate) {
                    // A rebuilt node gets the id attribute, move defaulting to 2 when it was
                    // absent, and renumbered bookmarks. It replaces the old node at the end of the
                    // list.
                    Element tempEl = new Element("select" + _templId);
                    tempEl.setAttribute("id", _templId);
                    tempEl.addContent(new Element("name").setText(_templName));
                    tempEl.addContent(new Element("move").setText((_templmove == null) ? "2" : _templmove));
                    tempEl.addContent(new Element("file").setText(_templdocfile));
                    for (int k = 0; k < _bookMarks.length; k++) {
                        tempEl.addContent(new Element("bookmark" + k).setAttribute("name", _bookMarks[k][0]).setText(_bookMarks[k][1]));
                    }
                    wfEl.removeContent(el);
                    wfEl.addContent(tempEl);
                }
            }
            //2.save templdoc to disk
            if (isupdate) {//无id的老数据重rebuild
                // Write errors are ignored here, so the list is still returned and the same
                // rebuild runs again on the next call.
                try {
                    String xmlstr = toXmlString(templdoc);
                    writeFileToTemplateDir(new File(rootPath, "temple.xml"), xmlstr);
                } catch (Exception ex) {
                }
            }
        }
        return templs;
    }

    /**
     * Serializes with JDOM's XMLOutputter in GB2312 with newlines on, then drops blank lines and
     * ends each remaining line with CRLF. Decoding uses the same GB2312 charset that
     * writeFileToTemplateDir encodes with. Any failure prints the stack trace and returns <root/>.
     */
    private String toXmlString(Document templdoc) {
        try {
            XMLOutputter outputter = new XMLOutputter(null, true, "GB2312");
            ByteArrayOutputStream strTmp = new ByteArrayOutputStream();
            outputter.output(templdoc, strTmp);
            StringBuffer xmlBuf = new StringBuffer();
            String xmlstr = strTmp.toString("GB2312");
            StringReader strread = new StringReader(xmlstr);
            LineNumberReader in = new LineNumberReader(strread);
            while (true) {
                String tempStr = in.readLine();
                if (tempStr == null) {
                    break;
                } else {
                    if (!tempStr.trim().equals("")) {
                        xmlBuf.append(tempStr + "\r\n");
                    }
                }
            }
            try {
                strTmp.close();
                strread.close();
                in.close();
            } catch (Exception ex) {
            }
            return xmlBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "<root/>";
        }
    }

    /**
     * Overwrites saveFile with the content encoded in GB2312. Open and write errors reach the
     * caller; errors from close are ignored.
     */
    public void writeFileToTemplateDir(File saveFile, String filecontent) throws Exception {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            out.write(filecontent.getBytes("GB2312"));
            out.flush();
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                out.close();
            } catch (Exception ex) {
            }
        }

    }

    private Document loadTemplDoc() {
        SAXBuilder saxBuilder = new SAXBuilder();
        // 不解析外部实体
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A missing or unparsable temple.xml is logged and yields null. Every caller reads the
        // root element at once, so the file must exist and parse.
        Document doc = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(rootPath, "temple.xml"));
            doc = saxBuilder.build(in);
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(e);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e1) {
            }
        }
        return doc;
    }

    /**
     * Runs standalone: fills a MsgParmBean with sample values and passes it to MsgImpl.oaAction
     * with code 105.
     */
    public static void main(String[] args) throws Exception {
        MsgImpl msgop = new MsgImpl();
        MsgParmBean parm = new MsgParmBean();
        parm.set("CurrentZw", "c:/rundoc/szhdd091230110500861.doc");
        parm.set("localfilename", "szhdd091230110500861.doc");
        parm.set("TempleID", "printtemple&select0");
        parm.set("workflowID", "21");
        parm.set("gwID", "14297");
        parm.set("notAddredbak", "1");
        msgop.oaAction(parm, "105");

    }

    /**
     * 获取书签里的值
     *
     * @return String[][]
     */
    public String[][] getBookmarks() {
        return bookmarks;
    }

    /**
     * 获取文稿模板名
     *
     * @return String
     */
    public String getTemplName() {
        return templName;
    }

    /**
     * 获取doc模板文件名
     *
     * @return
     */
    public String getTemplDocFile() {
        return templDocFile;
    }

    /**
     * 获取模板id
     *
     * @return String
     */
    public String getTemplId() {
        return templId;
    }

    /**
     * 设置书签值
     *
     * @param bookmarks String[][]
     */
    public void setBookmarks(String[][] bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * 设置文稿模板名
     *
     * @param templName String
     */
    public void setTemplName(String templName) {
        this.templName = templName;
    }

    /**
     * 设置doc模板文件名
     *
     * @param templDocFile
     */
    public void setTemplDocFile(String templDocFile) {
        this.templDocFile = templDocFile;
    }

    /**
     * 设置模板id
     *
     * @param templId String
     */
    public void setTemplId(String templId) {
        this.templId = templId;
    }
}
