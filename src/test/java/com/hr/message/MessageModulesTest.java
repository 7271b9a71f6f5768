/*
 * Exercises several message modules against the running test server and its databases. It covers
 * the message board's send, read-mark and delete requests, pop-up alerts with and without
 * confirmation, a department work log, province lists and messages, and the SMS page's number
 * filter. It also covers the mapping file, the info list import, and the import and HTTP download
 * of exchange documents. Before any test runs, two users are inserted through MsgImplTest.user,
 * using the same BaseDataOP as this class.
 */
package com.hr.message;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;

import java.io.File;
import java.nio.file.Files;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mapping and info list, message board, pop-up alerts, work log, province messages, SMS page. */
public class MessageModulesTest {
    /**
     * One connection object shared by every test here and handed to MsgImplTest for its user
     * helper.
     */
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // MsgImplTest.user writes through its own static op field, which is otherwise set only in
        // that class's setup. It is pointed at this connection first, or the helper would hit a
        // null field when this class runs alone.
        MsgImplTest.op = op;
        MsgImplTest.user(10201, "sun", "13800000021");
        MsgImplTest.user(10202, "zhou", "13800000022");
    }

    @Test
    public void messageBoardSendsReadsAndDeletes() throws Exception {
        // Request fid 1 sends the content as session user 10201 to each id in the comma list; the
        // fid 4 and fid 2 requests below mark a message read and delete it, each naming its target
        // by objid.
        MessageBoardOP board = new MessageBoardOP(null);
        board.setUserId_sess(10201);
        HRHttpReq req = new HRHttpReq();
        req.setParameter("fid", "1");
        req.setParameter("content", "周五下午大扫除");
        req.setParameter("receiverids", "10202,10000");
        board.exec(req, null);
        assertEquals(1, board.newMsgCount(10202));
        board.setUserId_sess(10202);
        String[][] got = board.getReceiveMsgList(1, 10, "");
        assertEquals("周五下午大扫除", got[0][2]);
        assertEquals("sun", got[0][5]);
        // fid 4 takes the receive-row id from column 0 and marks that row read, which drops the
        // receiver's unread count to zero.
        req.setParameter("fid", "4");
        req.setParameter("objid", got[0][0]);
        board.exec(req, null);
        assertEquals(0, board.newMsgCount(10202));
        // fid 2 takes the message id from column 1, not the receive-row id, and is sent as the
        // sender; after it the receiver's list is empty.
        req.setParameter("fid", "2");
        req.setParameter("objid", got[0][1]);
        board.setUserId_sess(10201); // the sender deletes the message
        board.exec(req, null);
        board.setUserId_sess(10202);
        assertEquals(0, board.getReceiveMsgList(1, 10, "").length);
        // User 10000 was also a receiver, but after the sender's delete it shows no unread
        // message.
        assertEquals(0, board.newMsgCount(10000));
    }

    @Test
    public void popUpAlertIsShownOnceUnlessItNeedsConfirmation() {
        AlertDialogOP alerts = new AlertDialogOP(null);
        MessageBean m = new MessageBean();
        m.setTraceNumber("workcheck_2_1");
        m.setTitle("考核提醒");
        m.setContent("请提交季度报告");
        m.setWriteuser(10201);
        m.setAlertuser(10202);
        m.setWritedate(Md5.date("yyyy-MM-dd"));
        m.setFlag(AlertDialogOP.MSGFLAG_Normal);
        // A normal-flag alert is returned once by getUserAlertMessage; the next call returns null.
        alerts.addMessage(m);
        assertEquals("请提交季度报告", alerts.getUserAlertMessage(10202).getContent());
        assertNull(alerts.getUserAlertMessage(10202));
        // The same bean is added again with the confirmation flag. That alert keeps coming back
        // with the same id until the user presses the cancel button; after that, isCancelAlert
        // holds for its trace number and user, and nothing more is shown.
        m.setFlag(AlertDialogOP.MSGFLAG_NeedConfirmYES);
        alerts.addMessage(m);
        MessageBean shown = alerts.getUserAlertMessage(10202);
        assertEquals(shown.getId(), alerts.getUserAlertMessage(10202).getId());
        alerts.userClieckButton(shown.getId(), AlertDialogOP.MSGFLAG_ConfirmCancelAlert);
        assertTrue(alerts.isCancelAlert("workcheck_2_1", 10202));
        assertNull(alerts.getUserAlertMessage(10202));
    }

    @Test
    public void departmentWorkLogAndProvinceMessages() {
        // The log is bound to a year given to the constructor. Each record is nine strings with
        // the date first, and month "3" returns both March records.
        DeptWorkManager work = new DeptWorkManager(null, "2026");
        work.addWorkInfo(new String[] {"2026-03-01", "会议室", "20人", "sun", "完成", "100", "1", "10201", "3"});
        work.addWorkInfo(new String[] {"2026-03-09", "礼堂", "50人", "zhou", "进行中", "0", "1", "10202", "3"});
        String[][] march = work.getOneMonthWorkInfo("3", 1);
        assertEquals(2, march.length);
        work.UpdateWorkInfo(march[1][0], new String[] {"2026-03-09", "礼堂", "60人", "zhou", "完成", "0", "1", "10202", "3"});
        // The updated third field, "60人", reads back at index 3 of getOneWorkInfo.
        assertEquals("60人", work.getOneWorkInfo(march[1][0])[3]);
        work.DeleteWork(march[0][0]);
        assertEquals(1, work.getOneMonthWorkInfo("3", 1).length);
        assertEquals("sun", work.getName("10201", 1));

        ProvinceOP province = new ProvinceOP(null);
        // Province names are added as a list under kind 0; row 1, column 1 reads the second name
        // back.
        province.addProviceinfo(new String[] {"青海", "甘肃"}, 0);
        assertEquals("甘肃", province.getAllProviceInfo(0)[1][1]);
        MsgManager msgs = new MsgManager(null);
        // Each call to getNextId advances the counter, so a second call returns one more. The
        // first id is then stored as the first of the new message's eleven fields.
        int id = msgs.getNextId();
        assertEquals(id + 1, msgs.getNextId());
        msgs.addnewMSG(new String[] {String.valueOf(id), "雪情", "青海", "降雪", "10201", "s1", "李", "个人", "科员", "政治", ""});
        String year = Md5.date("yyyy");
        assertEquals("雪情", msgs.getOneMessageInfo(String.valueOf(id), year)[1]);
        // UpdateState with state "1" by user 10202 sets column 6 of the message; getStateStr turns
        // that value into the passed label.
        msgs.UpdateState(year, String.valueOf(id), "1", 10202, "通过");
        assertEquals("审核通过", msgs.getStateStr(msgs.getOneMessageInfo(String.valueOf(id), year)[6]));
    }

    @Test
    public void smsPageKeepsOnlyElevenDigitMobilesAndSavesTheMessage() {
        Mobile mobile = new Mobile(null);
        // Entries are split on the full-width comma as well as the given separator. The five-digit
        // entry is dropped, and each eleven-digit number is single-quoted, with commas joining
        // them.
        assertEquals("'13800000021','13900000000'", mobile.buildLegalPhone("13800000021，12345;13900000000", ";"));
        // The number is matched to its user, and the user's account is returned with the number in
        // full-width brackets.
        assertEquals("sun（13800000021）", mobile.getLegalMobile("13800000021"));
        // saveMsg leaves the serial it assigned in the public newLsh field; getMsgInfo takes that
        // serial and returns the text at index 4.
        assertTrue(mobile.saveMsg("", 10201, "sun", "13800000021", "明早八点集合"));
        assertEquals("明早八点集合", mobile.getMsgInfo(mobile.newLsh)[4]);
        assertTrue(mobile.send("短信页面", "13800000021").contains("发送成功"));
    }

    @Test
    public void mappingIsReadFromXmlAndInfoListTakesTheDocument() throws Exception {
        MsgMapping mapping = new MsgMapping(null);
        // The mail server URL in the mapping xml points at the local test server. A key that is
        // not there gives an empty string, not null.
        assertTrue(mapping.getMapping("mailserver", "url").startsWith("http://127.0.0.1:"));
        assertEquals("", mapping.getMapping("workflow42", "sysname"));
        mapping.setMsgCancelAudit(1, 42, "2026", 10201);

        // An application folder is laid out under target: the design data folder, a one-byte .doc
        // with an .htm of the same base name, and an attachment file.
        File app = new File("target/test-app");
        new File(app, "RunPortal/design/data").mkdirs();
        File doc = new File(app, "notice.doc");
        Files.write(doc.toPath(), new byte[] {1});
        Files.write(new File(app, "notice.htm").toPath(), "<p>holiday notice body</p>".getBytes());
        File fj = new File(app, "table.xls");
        Files.write(fj.toPath(), "x".getBytes());
        // Each attachment row holds a path, a display name and a flag. by5 begins with the
        // existing file's name and flag, and the content column is filled from the .htm beside the
        // document.
        int id = InfoListOP.insertToInfoList(op, "放假通知", "办公室", doc,
                new String[][] {{fj.getPath(), "安排表.xls", "1"}, {new File(app, "missing").getPath(), "无.txt", "0"}},
                "1", 10201, app.getPath());
        assertEquals("放假通知", op.querySingleData("select title from runinfo.dbo.InfoList where id=" + id));
        assertTrue(op.querySingleData("select by5 from runinfo.dbo.InfoList where id=" + id).startsWith("安排表.xls:1:"));
        assertTrue(op.querySingleData("select content from runinfo.dbo.InfoList where id=" + id).contains("holiday notice body"));
    }

    @Test
    public void exchangeDocumentsAreKeptListedAndNeedTheirWorkflow() throws Exception {
        ShuShengImp ss = new ShuShengImp();
        String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><电子公文><OA接收人>sun</OA接收人><标题>来文一</标题></电子公文>";
        ss.saveShuShengXMLtoFile(xml);
        ss.saveShuShengXMLtoFile(xml.replace("来文一", "来文二"));
        // Each row holds the named child elements of one saved file, then the saved file's name in
        // column 2. The finally block deletes those files so that a rerun again finds exactly two.
        String[][] list = ss.getShuShengXMLList("电子公文", new String[] {"OA接收人", "标题"}, 1);
        try {
            assertEquals(2, list.length);
            assertEquals("sun", list[0][0]);
            // The titles are compared in sorted order because this test does not fix the order of
            // the listing.
            assertEquals("来文一来文二", list[0][1].compareTo(list[1][1]) < 0 ? list[0][1] + list[1][1] : list[1][1] + list[0][1]);
        } finally {
            for (String[] row : list)
                new File(getClass().getClassLoader().getResource("").getFile(), "../../shusheng/xml/1/" + row[2]).delete();
        }
        try {
            // A receiver account that is not in userinfo makes the save throw, and the message
            // names that account.
            ss.saveShuShengXMLtoFile(xml.replace("sun", "nobody"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nobody,在系统中不存在"));
        }
        File in = new File("target/test-app/incoming.xml");
        in.getParentFile().mkdirs();
        // This incoming document has no workflow configured for it, so exec refuses it.
        // EdosFCParse below likewise refuses a cycle document, with its docfile folder created
        // beforehand.
        Files.write(in.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><电子公文 公文标识=\"sun\"/>".getBytes("UTF-8"));
        try {
            ShuShengImp.exec(new DataHandler(new FileDataSource(in)));
            fail();
        } catch (Exception e) {
            assertEquals("省内收文工作流未指定！", e.getMessage());
        }
        new File("target/test-app/RunOffice/docfile").mkdirs();
        try {
            new EdosFCParse(null, "target/test-app").xmlTogw("sun", "<filecycle/>");
            fail();
        } catch (Exception e) {
            assertEquals("未指定工作流！ ", e.getMessage());
        }
    }

    @Test
    public void exchangeDocumentFilesAreFetchedOverHttpOnly() throws Exception {
        // The file is served from the test webapp. downHttpFile saves it and returns a local path,
        // while a file: URL gives null, so only HTTP sources are fetched.
        File text = new File(OaServer.WEBAPP, "exchange-text.txt");
        Files.write(text.toPath(), "正文内容".getBytes("UTF-8"));
        ShuShengImp ss = new ShuShengImp();
        // OaServer.start() is called again here for its base address.
        String got = ss.downHttpFile("正文.txt", OaServer.start() + "/exchange-text.txt");
        assertEquals("正文内容", new String(Files.readAllBytes(new File(got).toPath()), "UTF-8"));
        new File(got).delete();
        assertNull(ss.downHttpFile("正文.txt", text.toURI().toString()));
    }
}
