/*
 * Runs the dispatcher that MsgFactory.getMsgInterface() returns: sendMess with code 103 for alerts
 * and 102 for SMS, and oaAction for numbered plug-ins. The channel is chosen from UserVar.hash
 * settings, which the tests set and the @After method removes. SMS and notice lines land in outbox
 * files named by system properties, and remote ends are local servers. The tests poll for results,
 * because lines and requests may arrive after the call returns. document() seeds one workflow
 * document that the last three tests share.
 */
package com.hr.message;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.oa.InterfaceException;
import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.wsgw.WSGWXML;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Action dispatcher, SMS, plug-ins, RTX: through MsgFactory as CustomAction calls it. */
public class MsgImplTest {
    /**
     * Set in setup; MessageModulesTest also assigns it before calling user.
     */
    static BaseDataOP op;
    static final File SMS = new File("target/test-sms-outbox.txt"), RTX = new File("target/test-rtx-outbox.txt");

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        // The properties are set before any send, so both channels write their lines to these
        // target files.
        System.setProperty("oa.sms.outbox", SMS.getPath());
        System.setProperty("oa.rtx.outbox", RTX.getPath());
        op = new BaseDataOP(null);
        user(10101, "wang", "13800000001");
        // Three users: one with a full eleven-digit mobile, one with a four-digit number and one
        // with none, for the valid, too-short and missing cases.
        user(10102, "zhao", "1380");
        user(10103, "qian", "");
    }

    static void user(int id, String email, String mobile) {
        // The delete first lets the insert run again with the same id, and the account is written
        // to both the name and email columns.
        op.ExecSql("delete from runadmin.dbo.userinfo where id=" + id);
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,mobile,dept_id,privatekey,tabindex) values(" + id
                + ",'" + email + "','" + email + "','" + mobile + "',1,'1'," + id + ")");
    }

    @After
    public void settings() {
        // Removing these keys brings back the default channel choice, so a setting from one test
        // does not steer the next.
        for (String k : new String[] {"mobileAlertType", "alertSoftWare", "RTXWebserviceURL", "mobileAlert", "SJZXWebserviceURL", "FlashPrinterPath"})
            UserVar.hash.remove(k);
    }

    /**
     * Builds the common arguments; clerkID is the user the message goes to, as the asserts on each
     * recipient show.
     */
    static MsgParmBean args(int clerk, String title, String content) {
        MsgParmBean a = new MsgParmBean();
        a.set("clerkID", String.valueOf(clerk));
        a.set("userID", "10000");
        a.set("msg_title", title);
        a.set("msg_content", content);
        a.set("startTime", "2026-01-05 09:00:00");
        a.set("times", "1");
        a.set("period", "30");
        return a;
    }

    static String outbox(File f, String text) throws Exception {
        // Polls up to 50 times, 100 ms apart (about five seconds), for a line containing the text.
        // Null means nothing arrived in time, and that is how the too-short number is checked.
        for (int i = 0; i < 50; i++, Thread.sleep(100))
            if (f.exists())
                for (String line : Files.readAllLines(f.toPath()))
                    if (line.contains(text)) return line;
        return null;
    }

    @Test
    public void alertGoesIntoTblAlert() throws Exception {
        // With no channel set, code 103 writes a tbl_alert row for the recipient with the given
        // title and content.
        assertTrue(MsgFactory.getMsgInterface().sendMess(args(10101, "会议提醒", "九点开会"), "103"));
        assertEquals("九点开会", op.querySingleData("select msg_content from tracqdata.dbo.tbl_alert where user_id=10101 and msg_title='会议提醒'"));
    }

    @Test
    public void alertGoesToRtxNoticeService() throws Exception {
        // A local notice service starts on a free port, and that port goes into the configured
        // URL. The line it writes holds the account (the user's email column), the title and the
        // content, separated by tabs.
        SimpleAxisServer rtx = standin.RtxNotifyService.start(0, true);
        try {
            UserVar.hash.put("alertSoftWare", "rtx");
            UserVar.hash.put("RTXWebserviceURL", "http://127.0.0.1:" + rtx.getServerSocket().getLocalPort() + "/axis/services/RTXNotify");
            MsgFactory.getMsgInterface().sendMess(args(10101, "RTX通知", "公文待办"), "103");
            String line = outbox(RTX, "RTX通知");
            assertNotNull(line);
            assertTrue(line, line.contains("\twang\tRTX通知\t公文待办"));
        } finally {
            rtx.stop();
        }
    }

    @Test
    public void smsByDbWritesSmsSendRowOnlyForAValidMobile() throws Exception {
        // With the db setting, code 102 inserts a smsSend row for 10101 only; the four-digit
        // number of 10102 yields no row.
        UserVar.hash.put("mobileAlertType", "db");
        MsgInterface mi = MsgFactory.getMsgInterface();
        mi.sendMess(args(10101, "", "短信一"), "102");
        mi.sendMess(args(10102, "", "短信二"), "102");
        assertEquals("13800000001", op.querySingleData("select mobileNumber from tracqdata.dbo.smsSend where content='短信一'"));
        assertNull(op.querySingleData("select id from tracqdata.dbo.smsSend where content='短信二'"));
    }

    @Test
    public void smsThroughGatewayWebServiceAndMissingMobileIsReported() throws Exception {
        // The gateway service writes an outbox line tagged bmcc with the number. A user with no
        // mobile makes sendMess throw InterfaceException.
        UserVar.hash.put("mobileAlertType", "zjWebService");
        MsgInterface mi = MsgFactory.getMsgInterface();
        mi.sendMess(args(10101, "", "网关短信"), "102");
        assertTrue(outbox(SMS, "网关短信").contains("\tbmcc\t13800000001\t"));
        try {
            mi.sendMess(args(10103, "", "无号码"), "102");
            fail();
        } catch (InterfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("对方手机号码未填写"));
        }
    }

    @Test
    public void smsThroughM102PicksTheConfiguredSender() throws Exception {
        // Client config 1 picks the sender: type 2 goes through "csapi" with the bare number, type
        // 1 through "ralvodex" with 86 in front. The same request is reused, with only smstype
        // changed.
        SMSClient client = new SMSClient(null);
        HRHttpReq req = new HRHttpReq();
        req.setParameter("smstype", "2");
        req.setParameter("smsname", "gateway");
        req.setParameter("smsurl", "http://127.0.0.1:1/sms");
        client.addSMSClientConfig(1, req);
        MsgInterface mi = MsgFactory.getMsgInterface();
        mi.sendMess(args(10101, "", "M102网关"), "102");
        assertTrue(outbox(SMS, "M102网关").contains("\tcsapi\t13800000001\t"));
        req.setParameter("smstype", "1");
        client.addSMSClientConfig(1, req);
        mi.sendMess(args(10101, "", "M102短信猫"), "102");
        assertTrue(outbox(SMS, "M102短信猫").contains("\tralvodex\t8613800000001\t"));
        mi.sendMess(args(10102, "", "号码太短"), "102");
        assertNull(outbox(SMS, "号码太短"));
    }

    @Test
    public void otherCodesGoToTheirPlugInAndAMissingPlugInIsReported() throws Exception {
        // The delete before the insert lets the row be made again on a rerun; code 109 then
        // removes the gwlist row named by gwID.
        op.ExecSql("delete from gwlist where id=77001");
        op.ExecSql("insert into gwlist(id,sortnum,workflowid,year,title) values(77001,0,3,'2026','待删公文')");
        MsgParmBean a = args(10101, "", "");
        a.set("gwID", "77001");
        a.set("workflowID", "3");
        assertTrue(MsgFactory.getMsgInterface().oaAction(a, "109"));
        assertNull(op.querySingleData("select id from gwlist where id=77001"));
        // With these arguments, 305 throws with its reason appended. An unknown code such as 999
        // throws, saying its implementation class call failed.
        try {
            MsgFactory.getMsgInterface().oaAction(a, "305");
            fail();
        } catch (InterfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("原因：M305--下发督办通知没有接收单位！"));
        }
        try {
            MsgFactory.getMsgInterface().oaAction(a, "999");
            fail();
        } catch (InterfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("并发动作999实现类调用错误"));
        }
    }

    @Test
    public void rtxNoticesGoThroughCom() {
        // Both send forms report true for the account, while isOnLine reports false for it.
        RTXImpl rtx = RTXImpl.newInstance();
        assertTrue(rtx.SendNotify("wang", "公文待办", "请处理", 0));
        assertTrue(rtx.SendNotify2("wang", "公文待办", "请处理", 30));
        assertFalse(rtx.isOnLine("wang"));
    }

    @Test
    public void rtxSyncWalksTheDepartmentTreeThroughCom() {
        // Two nested departments under department 1, with two users in the inner one, give the
        // sync a two-level tree.
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,8101,'办公室',1)");
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(8101,8102,'文书科',1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,privatekey,tabindex) values(10104,'孙','sun',8102,'1',1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,privatekey,tabindex) values(10105,'李','li',8102,'1',2)");
        // each department, then its users and sub-departments, down the whole tree; a user's departments read back empty
        RTXImpl rtx = RTXImpl.newInstance();
        rtx.execOADeptAndUserToRTX(op, 1, "");
        assertEquals("", rtx.getUserDepts("sun"));
    }

    /**
     * Holds the bodies that recorder captures. It is synchronized because the server's handler
     * adds bodies on its own thread while the test thread reads them.
     */
    static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** A far end on 127.0.0.1 that keeps every request body and answers with an empty SOAP response. */
    static HttpServer recorder(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            // ISO-8859-1 maps each byte to one char, so the body can be turned back into the exact
            // bytes, as m311 does before parsing.
            received.add(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
            byte[] reply = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<ns1:r xmlns:ns1=\"urn:r\"/></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        // The list is cleared for each new server, so only that test's requests are counted. Port
        // 0 takes a free port; a fixed port is used where the mapping file names the address.
        received.clear();
        server.start();
        return server;
    }

    /** Document 77101 of workflow 71 as the form saves it: its row, this year's snapshot of its controls, a named control, an attachment. */
    static MsgParmBean document() throws Exception {
        // The GWLIST row guards the seed, so it runs once per database. The snapshot and
        // attachment tables carry the current year in their names, so they are created for that
        // year first.
        String nd = Md5.date("yyyy");
        if (op.querySingleData("select id from runoffice.dbo.GWLIST where id=77101") == null) {
            SaveFormData form = new SaveFormData(null);
            form.CreateTab("GWBROWSESHOT_" + nd, "SNAPSHOT");
            form.CreateTab("gwfj_" + nd, "GWFJ");
            op.ExecSql("insert into runoffice.dbo.GWFORM(id,name,formbody) values(71,'fw','<table><tr><td id=biaoti></td></tr></table>')");
            op.ExecSql("insert into runoffice.dbo.WORKFLOW(id,name,firsttaskid,sortnum,debug,formid,workflowtype) values(71,'fw',1,1,0,71,1)");
            op.ExecSql("insert into runoffice.dbo.GWLIST(workflowid,id,sortnum,step,senderid,title,year,status) values(71,77101,0,1,1,'年终总结通知',?,0)", new String[] {nd});
            // Snapshot controls 1 to 3: the title, the body file name and an empty attachment
            // control. The permit row gives the title control its display name.
            String[][] controls = {{"1", "biaoti", "年终总结通知"}, {"2", "doccontent", "zw01.doc"}, {"3", "gongwenfujian", ""}};
            for (String[] c : controls)
                op.ExecSql("insert into GWBROWSESHOT_" + nd + "(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime) values(71,77101,0,?,?,?,1,?)",
                    new String[] {c[0], c[1], c[2], nd});
            op.ExecSql("insert into gwformpermit(formid,controlid,controlname,controlcnname,controltype) values(71,1,'biaoti','标题','text')");
            form.insertFj("gwfj_" + nd, 0, 71, 77101, "t1", "fj01.pdf", "方案.pdf");
        }
        // userID is changed to 10101, so the reply carries that user's account.
        MsgParmBean a = args(10101, "", "");
        a.set("userID", "10101");
        a.set("gwID", "77101");
        a.set("workflowID", "71");
        return a;
    }

    @Test
    public void m909SendsTheDocumentThenThePendingXmlFilesToTheDataCentre() throws Exception {
        MsgParmBean doc = document();
        new OaServer.Client().login("su", "su"); // a login records the web root, where the standard mapping of the workflow is kept
        HRHttpReq req = new HRHttpReq();
        // The mapping has 19 slots; every slot but one holds the literal "null".
        String[] mapping = new String[19];
        Arrays.fill(mapping, "null");
        mapping[8] = "biaoti"; // 电子公文/主体/标题
        req.setParameter("mappval", mapping);
        new WSGWXML(OaServer.WEBAPP.getAbsolutePath()).setMapping("71", 1, req);
        // Pending files go in the save path's standardXMLFile folder: two xml files whose
        // extensions differ in case, and a text file that has to stay.
        File dir = new File(d.getGpkSavePath(op), "standardXMLFile");
        dir.mkdirs();
        Files.write(new File(dir, "71_90.xml").toPath(), "<a>pending one</a>".getBytes());
        Files.write(new File(dir, "71_91.XML").toPath(), "<a>pending two</a>".getBytes());
        Files.write(new File(dir, "notes.txt").toPath(), "not a document".getBytes());
        HttpServer centre = recorder(0);
        try {
            UserVar.hash.put("SJZXWebserviceURL", "http://127.0.0.1:" + centre.getAddress().getPort() + "/sjzx/OAXMLDataService.jws");
            assertTrue(MsgFactory.getMsgInterface().oaAction(doc, "909"));
            // Waits up to ten seconds until three requests have come in and the folder is down to
            // one file, since each sent xml file is removed.
            for (int i = 0; i < 100 && (received.size() < 3 || dir.list().length > 1); i++) Thread.sleep(100);
            assertEquals(3, received.size());
            String all = String.join("\n", received);
            // Each request holds one sendXMLFile element: one for the document, whose oaid starts
            // with the workflow and document ids, and one for each pending file.
            assertEquals(3, all.split("<sendXMLFile ").length - 1);
            assertTrue(all, all.contains("<oaid>71:77101:") && all.contains("pending one") && all.contains("pending two"));
            assertArrayEquals(new String[] {"notes.txt"}, dir.list());
        } finally {
            centre.stop(0);
        }
    }

    @Test
    public void m310HandsTheConverterADocumentWhosePathHasASpace() throws Exception {
        MsgParmBean doc = document();
        new OaServer.Client().login("su", "su"); // records the web root, where the swf is kept
        // The document sits in a folder whose name contains a space, and the converter has to
        // receive that path as a single argument.
        File bin = new File("target/flashprinter"), zw = new File("target/office files/zw01.doc");
        bin.mkdirs();
        zw.getParentFile().mkdirs();
        Files.write(zw.toPath(), "the document".getBytes());
        File converter = new File(bin, "FlashPrinter.exe"); // the converter: FlashPrinter.exe DOC -o SWF
        // The converter is a shell script that copies its first argument to its third when the
        // second is -o, so the swf gets the document's bytes.
        Files.write(converter.toPath(), "#!/bin/sh\n[ \"$2\" = -o ] && cp \"$1\" \"$3\"\n".getBytes());
        converter.setExecutable(true);
        UserVar.hash.put("FlashPrinterPath", bin.getAbsolutePath());
        doc.set("CurrentZw", zw.getAbsolutePath());
        assertTrue(MsgFactory.getMsgInterface().oaAction(doc, "310"));
        // Beside each swf, the plug-in writes a .txt that starts with the document id. The swf's
        // name is derived from that file and then polled for up to five seconds.
        File dir = new File(OaServer.WEBAPP, "RunPortal/design/data/gwswf"), swf = null;
        for (File f : dir.listFiles())
            if (f.getName().endsWith(".txt") && new String(Files.readAllBytes(f.toPath())).startsWith("77101:"))
                swf = new File(dir, f.getName().replace(".txt", ".swf"));
        assertNotNull(swf);
        for (int i = 0; i < 50 && !swf.exists(); i++) Thread.sleep(100);
        assertTrue(swf.exists());
        assertEquals("the document", new String(Files.readAllBytes(swf.toPath())));
    }

    @Test
    public void m311SendsTheReplyWithTheDocumentsControlsAndFiles() throws Exception {
        MsgParmBean doc = document();
        HttpServer zw = recorder(18122); // the address xml/msgMapping.xml gives zwwebserviceurl
        try {
            assertTrue(MsgFactory.getMsgInterface().oaAction(doc, "311"));
            for (int i = 0; i < 50 && received.isEmpty(); i++) Thread.sleep(100);
            assertEquals(1, received.size());
            // The recorded bytes are parsed as the SOAP body; its strxml element carries the reply
            // xml as text.
            String xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(received.get(0).getBytes("ISO-8859-1")))
                .getElementsByTagName("strxml").item(0).getTextContent();
            // The oaid is workflow, document and year joined by colons, followed by the account of
            // the replying user.
            assertTrue(xml, xml.contains("<oaid>71:77101:" + Md5.date("yyyy") + "</oaid><回复人账号>wang</回复人账号>"));
            // The title and the body file name come from the snapshot, and the attachment comes
            // from the year's gwfj table.
            assertTrue(xml, xml.contains("<标题><![CDATA[年终总结通知]]></标题>") && xml.contains("savename=zw01.doc"));
            assertTrue(xml, xml.contains("<公文附件><文件名称><![CDATA[方案.pdf]]></文件名称>") && xml.contains("filetype=pdf&savename=fj01.pdf"));
        } finally {
            zw.stop(0);
        }
    }
}
