/*
 * Pushes a document to a data-center web service in the background. exec returns at once when the
 * SJZXWebserviceURL setting is blank. Otherwise it starts a thread that writes the document as a
 * standard XML file, sends it through ExecJwsClient as a DataHandler attachment and deletes it.
 * The thread then sends and deletes any other files in that directory accepted by MyFileFilter.
 * getJBRInfo separately reads a document's handler ids and keeps those in range.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.wsgw.FormatUtil;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

public class M909 {

    public M909() {
    }

    /**

     * @param args MsgParmBean
     * gwID 公文ID
     * workflowID 流程ID
     */
    public void exec(MsgParmBean args) {
        try {
            final int gwID = args.get("gwID", 0);
            final int workflowID = args.get("workflowID", 0);
            // Kept final so the anonymous Runnable can still use them after exec has returned.
            final Object pool = args.pool;
            int clerkID = args.get("clerkID", 0); //创建人ID
            int userID = args.get("userID", 0); //当前处理人ID

            //配置为空即为不设置WS
            final String SJZXWebserviceURL = UserVar.getVal("SJZXWebserviceURL");
            // A null or whitespace-only URL disables sending entirely.
            if (SJZXWebserviceURL == null || SJZXWebserviceURL.trim().equals("")) {
                return;
            }

            Thread sendT = new Thread(new Runnable() {
                public void run() {
                    //同步公文数据到数据中心
                    BaseDataOP op = new BaseDataOP(pool);
                    String RootRealPath = Parm.getConfigInfo("RootRealPath", op);
                    // If <RootRealPath>/Common is missing, webapps/ROOT under the working
                    // directory becomes the root given to FormatUtil.
                    File xmlf = new File(RootRealPath, "Common");
                    if (!xmlf.exists()) {
                        RootRealPath = new File("webapps/ROOT").getAbsolutePath();
                    }
                    FormatUtil fu = new FormatUtil(pool, String.valueOf(workflowID), RootRealPath);
                    fu.setCodingMode("BASE64");

                    // Files go into standardXMLFile under the path from d.getGpkSavePath, which is
                    // created on first use; names follow <workflowID>_<gwID>.xml, for example
                    // 2_10214.xml.
                    File targetdir = new File(
                            d.addPath(
                                    d.getGpkSavePath(op),
                                    "standardXMLFile"
                            )
                    );

                    if (!targetdir.exists()) {
                        targetdir.mkdirs();
                    }
                    File xmlfile = new File(
                            d.addPath(
                                    targetdir.getAbsolutePath(),
                                    workflowID + "_" + gwID + ".xml"
                            ));

                    // A generation failure is logged but does not stop the run: the send step
                    // still happens, and sendXMLFile skips a file that does not exist.
                    try {
                        fu.dbGWToStandardXMLFile(String.valueOf(gwID),
                                xmlfile.getAbsolutePath());
                    } catch (Exception ex) {
                        Log.error("create standardXMLFile " +
                                workflowID + "_" + gwID +
                                ".xml error " + ex);
                        ex.printStackTrace();
                    }

                    //向数据中心发送xml
                    try {
                        // The current file is deleted before the directory is listed, so it is not
                        // sent twice. The first send that throws stops the loop and skips its
                        // delete, leaving that file on disk where a later run picks it up if the
                        // filter accepts it.
                        sendXMLFile(xmlfile);
                        xmlfile.delete();
                        File[] templist = targetdir.listFiles(new MyFileFilter());
                        if (templist != null) {
                            for (int i = 0; i < templist.length; i++) {
                                sendXMLFile(templist[i]);
                                templist[i].delete();
                            }
                        }
                    } catch (Exception ex1) {
                        Log.error(xmlfile.getName() + "发送给数据中心失败！");
                    }

                }
                // Sends one file as the single argument of the sendXMLFile operation; errors are
                // printed, logged and rethrown so run() stops sending.
                public void sendXMLFile(File xmlfile) throws Exception {
                    if (xmlfile.exists()) {
                        try {
                            ExecJwsClient execService1 = new ExecJwsClient();
                            execService1.Http = SJZXWebserviceURL;
                            DataHandler dh = new DataHandler(new FileDataSource(
                                    xmlfile));
                            Object[] parms = {dh};
                            execService1.Exec("sendXMLFile", parms);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.error(ex.getMessage());
                            throw ex;
                        }
                    }
                }

            });
            // exec does not wait for the thread, so its caller never sees send failures; they show
            // up only in the log.
            sendT.start();

        } catch (Throwable ex) {
            // The caught throwable is rethrown unchanged, so checked exceptions reach the caller
            // without a throws clause.
            throw sneakyThrow(ex);
        }

    }

    /**
     * 取处理人信息
     * @param gwid int
     * @param gwnd int
     * @param workflowid int
     * @return String
     */
    public static String getJBRInfo(int gwid, int gwnd, int workflowid) {
        BaseDataOP op = new BaseDataOP(null);
        String idsstr = "";
        String sql = "select handler from gwlist where id=" + gwid +
                     " and sortnum=0";
        // The main gwlist is tried first, and a null result falls back to the yearly table
        // gwlist<gwnd>.
        String handler = op.querySingleData(sql);
        if (handler == null) {
            sql = "select handler from gwlist" + gwnd + " where id=" + gwid +
                  " and sortnum=0";
            handler = op.querySingleData(sql);
        }
        if (handler != null) {
            String[] ids = Md5.split(handler, ",");
            for (int i = 0; i < ids.length; i++) {
                int id = IncString.formatInt(ids[i]);
                // Only ids strictly between 10000 and 1000000 are kept, comma-joined in their
                // original order. For example, handler "10500,99,2000000,10600" gives
                // "10500,10600", and a null handler or no match gives an empty string.
                if (id > 10000 && id < 1000000) {
                    if (idsstr.equals("")) {
                        idsstr = id + "";
                    } else {
                        idsstr += "," + id;
                    }
                }
            }
        }

        return idsstr;
    }

    public static void main(String[] args) throws Exception {
        // Sends a local file to the sendXMLData operation, a different operation name from the one
        // exec's thread calls.
        ExecJwsClient execService1 = new ExecJwsClient();
        execService1.Http = "http://datacenter.example:8080/sjzx/OAXMLDataService.jws?wsdl";
        DataHandler dh = new DataHandler(new FileDataSource("c:/test.xml"));
        Object[] parms = {dh};
        execService1.Exec("sendXMLData",
                parms);
    }

    // rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
