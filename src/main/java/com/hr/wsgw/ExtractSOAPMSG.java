/*
 * Loads a stored SOAP message from the wsGwlist table into a temporary file, parses it as an
 * HRMessage and turns its XML attachments into document data through FormatUtil. extract picks the
 * query, writes the blob to the file and hands the parsed message to extractSoapMessage, deleting
 * the file afterwards. extractSoapMessage first maps each attachment's src to description text
 * taken from the message body. It then saves each attachment to its own temp file and, for two
 * known descriptions, stores the converted result in controlPro under that description. Callers
 * read controlPro once extract returns.
 */
package com.hr.wsgw;

import com.hr.io.BinaryIO;
import com.hr.message.HRMessage;
import com.hr.message.HRMessageFactory;
import com.hr.util.BaseDataDAO;
import com.hr.util.ConnectionPool;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.soap.AttachmentPart;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtractSOAPMSG {

    BaseDataDAO dao = null;

    public Properties controlPro = new Properties();

    /**
     * Taken from java.io.tmpdir; if that property is absent it is "", so temp files land relative
     * to the working directory.
     */
    private String tmpDir = "";

    private String realPath = "";

    /**
     * Kept so that each FormatUtil created per attachment gets the same pool the DAO uses.
     */
    Object pool = null;

    public ExtractSOAPMSG(Object pool, String realPath) {
        dao = new BaseDataDAO("wsGwlist", pool);
        this.pool = pool;
        this.realPath = realPath;
        this.tmpDir = System.getProperty("java.io.tmpdir", "");
    }

    public void extract(String traceNumber, String workflowid) throws Exception {
        // The blob is written to a file whose name is built from Md5.md5(8) plus the SOAP.dat
        // suffix.
        File f = new File(d.addPath(this.tmpDir, Md5.md5(8) + "SOAP.dat"));
        try {
            // "workflowid,gwid,addTime" or a plain trace number
            if (traceNumber.indexOf(",") != -1) {
                // Needs at least three comma-separated parts; with fewer, indexing tt[2] throws,
                // and the catch below returns quietly.
                String[] tt = Md5.split(traceNumber, ",");
                dao.getBlobToFile("select soapmsg from wsGwlist where  " + "workflowid='" + sqlValue(tt[0])
                        + "' and gwid='" + sqlValue(tt[1]) + "' and addTime='" + sqlValue(tt[2]) + "'", f
                        .getAbsolutePath());
            } else {
                dao.getBlobToFile("select soapmsg from wsGwlist where traceNumber='"
                        + sqlValue(traceNumber) + "'", f.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed fetch removes the file and returns without throwing, so controlPro stays as
            // it was.
            f.delete();
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            // No MIME headers are passed; the factory reads the whole message from the file
            // stream.
            HRMessage hrmsg = (HRMessage) new HRMessageFactory().createMessage(null, in);
            extractSoapMessage(hrmsg, workflowid);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ex) {
            }
            f.delete();
        }
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal: a'b becomes a''b,
     * and null stays null.
     */
    private static String sqlValue(String s) {
        return s == null ? null : s.replaceAll("'", "''");
    }

    public void extractSoapMessage(HRMessage hrmsg, String workflowid) throws Exception {
        try {
            // Expects the body document's first child to hold one element per attachment, each
            // with a src attribute.
            Node rootNode = hrmsg.getBody().getDocument().getFirstChild();
            Node atts = rootNode.getFirstChild();
            Properties attachPro = new Properties();
            NodeList attachnodes = atts.getChildNodes();
            for (int i = 0; i < attachnodes.getLength(); i++) {
                Node temp = attachnodes.item(i);
                String key = temp.getAttributes().getNamedItem("src").getNodeValue();
                NodeList attacInfos = temp.getChildNodes();
                for (int j = 0; j < attacInfos.getLength(); j++) {
                    Node childtemp = attacInfos.item(j);
                    childtemp.getLocalName();
                    String value = "";
                    if (childtemp.getFirstChild() != null) {
                        value = childtemp.getFirstChild().getNodeValue();
                    }
                    // Every child writes to the same upper-cased key, so the last child's text is
                    // the one kept; src abc gives key ABC.DESCRIPTION.
                    attachPro.setProperty((key + ".description").toUpperCase(), value);
                }
            }

            Iterator ite = hrmsg.getAttachments();
            while (ite.hasNext()) {
                AttachmentPart t = (AttachmentPart) ite.next();
                String contentid = t.getContentId();
                String realpath = d.addPath(this.tmpDir, Md5.md5(15) + ".xml");
                InputStream in = t.getDataHandler().getInputStream();
                BinaryIO.saveStreamToFile(in, realpath);
                // Upper-casing both sides makes the content-id lookup ignore case; an attachment
                // with no matching description gets "" and is not converted.
                String attdescri = attachPro.getProperty(
                        (contentid + ".description").toUpperCase(), "");
                File tempf = new File(realpath);
                try {
                    // Only these two descriptions are converted; any other attachment is saved and
                    // then deleted without effect.
                    if (attdescri.equals("公文XML规范")) {
                        controlPro.put(attdescri, new FormatUtil(pool, workflowid, this.realPath)
                                .standardXMLToGW(realpath));
                    } else if (attdescri.equals("公文表单XML规范")) {
                        controlPro.put(attdescri, new FormatUtil(pool, workflowid, this.realPath)
                                .formsXMLToGW(realpath));
                    }
                } catch (Exception e) {
                    throw new Exception("-------------XML规范转为公文公文数据错误-----------------"
                            + e.getMessage());
                } finally {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                    if (tempf != null) {
                        tempf.delete();
                    }
                    // Also removes any file named by the data handler, resolved against the
                    // working directory.
                    tempf = new File(t.getDataHandler().getName());
                    if (tempf.exists()) {
                        tempf.delete();
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs extract against the shared pool for one fixed trace number and prints what was
     * collected.
     */
    public static void main(String[] args) throws Exception {
        ExtractSOAPMSG ex = new ExtractSOAPMSG(ConnectionPool.getPool(), "");
        ex.extract("1bf4c57:116f71e978b:-7ff7@172.18.227.10", "");
        printlnPro(ex.controlPro);
    }

    /**
     * Walks the keys in keySet order and recurses into nested Properties values, framing them with
     * start and end markers.
     */
    public static void printlnPro(Properties pro) {
        Object[] key = pro.keySet().toArray();
        for (int i = 0; i < key.length; i++) {
            String name = (String) key[i];
            Object objv = pro.get(name);
            if (objv instanceof Properties) {
                System.out.println("#######start#####" + name + "中包含Properties递归" + "######start#####");
                printlnPro((Properties) objv);
                System.out.println("#######end#######" + name + "中包含Properties递归"
                        + "#######end#######");
            } else {
                System.out.println(name + "=====>" + objv);
            }
        }
    }
}
