/*
 * Base64-encodes and decodes files and strings with the JavaMail stream classes, and parses XML
 * with the Xerces SAX factory. Each codec method pumps data through a 4 KB buffer: encoding writes
 * plain bytes into a BASE64EncoderStream around the output, while decoding reads plain bytes from
 * a BASE64DecoderStream around the input. All streams are closed in finally, with close errors
 * ignored. parseXml either passes events to a caller's HRSaxHandlerEvent or lets MySAXHandler
 * collect the nodes named in a table and return them as a list.
 */
package com.hr.util;

import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;

public class ParserXMLOP {
    public ParserXMLOP() {
    }

    public static void main(String[] args) throws Exception {

        // Each row gives a node path under one root element in column 0; the third column is
        // filled only for rows 8 and 9.
        String[][] tj = new String[10][3];
        tj[0] = new String[] {
                "电子公文/眉首/秘密等级", "", ""
        };
        tj[1] = new String[] {
                "电子公文/文件机关", "", ""
        };
        tj[2] = new String[] {
                "电子公文/主体/标题", "", ""
        };
        tj[3] = new String[] {
                "电子公文/眉首/文件编号", "", ""
        };

        tj[4] = new String[] {
                "电子公文/主体/附注", "", ""
        };

        tj[5] = new String[] {
                "电子公文/版记/主题词", "", ""
        };

        tj[6] = new String[] {
                "电子公文/公文类别", "", ""
        };
        tj[7] = new String[] {
                "电子公文/主体/成文日期", "", ""
        };

        tj[8] = new String[] {
                "电子公文/主体/正文", "", "文件名"
        };

        tj[9] = new String[] {
                "电子公文/主体/附件", "", "文件名"
        };

        String edosfcfile = "E:/项目/黑龙江/edosfc.xml";
        File f = new File(edosfcfile);
        String savepath = "D:\\NotesData";
        // Parses one fixed file, with decoded output going to a fixed folder.
        List l1 = parseXml(tj, f, savepath);
        System.out.println();
        System.out.println();
        // Each entry of the result is a List or null, and null entries are reported on their own
        // line.
        int len = l1.size();
        for (int n = 0; n < len; n++) {
            List l3 = (List)l1.get(n);
            if (l3 != null) {
                for (int j = 0; j < l3.size(); j++) {
                    System.out.println(n + "--->" + l3.get(j));
                }
            }
            else {
                System.out.println(n + "===>list is null");
            }
        }
    }

    /**
     * Reads sourFile in 4 KB chunks and writes them through the encoder into saveToFile, replacing
     * any existing file.
     */
    public static void EncoderFile(String sourFile, String saveToFile) throws
            Exception {
        FileOutputStream fout = null;
        BASE64EncoderStream base64 = null;
        FileInputStream fin = null;
        try {
            fout = new FileOutputStream(saveToFile);
            fin = new FileInputStream(sourFile);
            base64 = new BASE64EncoderStream(fout);
            int _len = 1024 * 4;
            byte[] buf = new byte[_len];
            int n = -1;
            // available() never returns -1, so the loop ends only through the break when read
            // returns a negative count at end of file.
            while (fin.available() != -1) {
                n = fin.read(buf, 0, _len);
                if (n < 0) {
                    // Flushing at the end makes the encoder write its last partial group with
                    // padding.
                    base64.flush();
                    break;
                }
                base64.write(buf, 0, n);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (base64 != null) {
                    // The encoder is closed before fout; closing it also closes fout, so the later
                    // close has nothing left to do.
                    base64.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (fout != null) {
                    fout.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * The string is turned into bytes with the platform default charset before decoding.
     */
    public static void DecoderFile(String base64Str, File saveToFile) throws
            Exception {
        ByteArrayInputStream fin = null;
        FileOutputStream fout = null;
        BASE64DecoderStream base64 = null;
        try {
            fin = new ByteArrayInputStream(base64Str.getBytes());
            fout = new FileOutputStream(saveToFile);
            base64 = new BASE64DecoderStream(fin);
            int _len = 1024 * 4;
            byte[] databuf = new byte[_len];
            int n = -1;
            // As in EncoderFile, the only exit is the break on a negative read at the end of the
            // data.
            while (base64.available() != -1) {
                n = base64.read(databuf, 0, _len);
                if (n < 0) {
                    fout.flush();
                    break;
                }
                fout.write(databuf, 0, n);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (base64 != null) {
                    // Closing the decoder also closes fin; a byte-array stream holds no resources,
                    // so that close has no effect.
                    base64.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (fout != null) {
                    fout.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Same decoding loop as the overload above, but the Base64 text is read from sourFile.
     */
    public static void DecoderFile(String sourFile, String saveToFile) throws
            Exception {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        BASE64DecoderStream base64 = null;
        try {
            fin = new FileInputStream(sourFile);
            fout = new FileOutputStream(saveToFile);
            base64 = new BASE64DecoderStream(fin);
            int _len = 1024 * 4;
            byte[] databuf = new byte[_len];
            int n = -1;
            while (base64.available() != -1) {
                n = base64.read(databuf, 0, _len);
                if (n < 0) {
                    fout.flush();
                    break;
                }
                fout.write(databuf, 0, n);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (base64 != null) {
                    base64.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (fout != null) {
                    fout.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Encodes the string's default-charset bytes; the JavaMail encoder breaks its output into
     * lines of 76 characters, so long input gives multi-line text.
     */
    public static String EncoderStr(String sourcestr) throws Exception {
        ByteArrayOutputStream out = null;
        BASE64EncoderStream base64 = null;
        ByteArrayInputStream in = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(sourcestr.getBytes());
            base64 = new BASE64EncoderStream(out);
            int _len = 1024 * 4;
            byte[] buf = new byte[_len];
            int n = -1;
            while (in.available() != -1) {
                n = in.read(buf, 0, _len);
                if (n < 0) {
                    // This flush writes the final group and padding into out, so out already holds
                    // the whole text when it is returned before finally runs.
                    base64.flush();
                    break;
                }
                base64.write(buf, 0, n);
            }
            return out.toString();
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (base64 != null) {
                    base64.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Decodes Base64 text and returns the bytes as a string in the platform default charset.
     */
    public static String DecoderStr(String sourcestr) throws Exception {
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        BASE64DecoderStream base64 = null;
        try {
            in = new ByteArrayInputStream(sourcestr.getBytes());
            out = new ByteArrayOutputStream();
            base64 = new BASE64DecoderStream(in);
            int _len = 1024 * 4;
            byte[] databuf = new byte[_len];
            int n = -1;
            while (base64.available() != -1) {
                n = base64.read(databuf, 0, _len);
                if (n < 0) {
                    out.flush();
                    break;

                }
                out.write(databuf, 0, n);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            try {
                if (base64 != null) {
                    base64.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e) {
            }
        }
        // out is read after finally has closed it, which works because closing a
        // ByteArrayOutputStream keeps its contents.
        return out.toString();
    }

    /**
     * Parses the file with a new Xerces parser, giving it an HRSaxHandler built from the caller's
     * event object.
     */
    public static void parseXml(File f, HRSaxHandlerEvent event) throws Exception {
        SAXParserFactoryImpl factory = new SAXParserFactoryImpl();
        SAXParser saxParser = factory.newSAXParser();
        HRSaxHandler xmlobj = new HRSaxHandler(event);
        saxParser.parse(f, xmlobj);
    }


    /**
     *
     * @param nodeInfo String[][]
     * @param f File
     * @param savePath String 被解析出来的文件看，保存到的文件夹路径 不要加“/”,"\\","/"
     * @throws Exception
     * @return List
     */
    public static List parseXml(String[][] nodeInfo, File f, String savePath) throws
            Exception {
        SAXParserFactoryImpl jj = new SAXParserFactoryImpl();
        SAXParser saxParser = jj.newSAXParser();
        // MySAXHandler receives the node table, the file and savePath; getResult is read only
        // after parse returns.
        MySAXHandler xmlobj = new MySAXHandler(nodeInfo, f, savePath);
        saxParser.parse(f, xmlobj);
        return xmlobj.getResult();
    }
}
