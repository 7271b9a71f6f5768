/*
 * Covers the office's helper and background jobs. These are per-workflow special settings read
 * from the user config file, menu buttons, old-style process and graph displays, outgoing SMTP
 * mail to an in-memory GreenMail server, appointment reminders as files and queued alerts, the
 * holiday calendar, and removal of old files. It also covers the information publishing cycle,
 * task tracking and search, and tree pages served over HTTP. All tests share DocumentFlowTest's
 * database and users, and `year` is the current year read once when the class loads. Tests that
 * swap UserVar's config path or add the isSendToSmtpMail entry put them back in finally blocks.
 */
package com.hr.oa;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.hrOA.SqlSet2;
import com.hr.infoFlow.InfoListOP;
import com.hr.oa.expand.FileSearchOP;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.wsda.SpeDate;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** GWSpecialControl, AddButton, SqlSet2; mail out to SMTP; MessageAlert; SpeDate; exptimeDeal;
 *  InfoListOP and ItemTree; FileSearchOP; the oa trees through TreeServlet. */
public class OfficeJobsTest {
    static HrDB db;
    /**
     * year is parsed from the yyyy text when the class initialises, and is passed wherever the
     * beans expect the year of the documents.
     */
    static int wf, zhang, li, wang, year = Integer.parseInt(Md5.date("yyyy"));

    @BeforeClass
    public static void start() throws Exception {
        DocumentFlowTest.start();
        db = DocumentFlowTest.db;
        wf = DocumentFlowTest.wf;
        zhang = DocumentFlowTest.zhang;
        li = DocumentFlowTest.li;
        wang = DocumentFlowTest.wang;
    }

    /**
     * Same alternating name/value pairing as OfficeBeansTest.req.
     */
    static HRHttpReq req(String... kv) {
        return OfficeBeansTest.req(kv);
    }

    @Test
    public void aSignWithoutItsYearGivesNoSign() {
        // The sign is colon-separated: with two parts there is no year and the result is null, and
        // with a third part that part is appended to the table name.
        assertNull(SqlSet2.getGWSign("12:34"));
        assertEquals("gwlist2024", SqlSet2.getGWSign("12:34:2024").get("gwlist"));
    }

    @Test
    public void specialControlsFollowTheWorkflowSettings() throws Exception {
        int list = DocumentFlowTest.draft("有特殊设置的公文");
        BaseDataOP op = new BaseDataOP(null);
        // Before the config is swapped, task 1 has no send URL.
        assertNull(GWSpecialControl.getFormSendURL(wf, 1));
        // the administrator's settings for this workflow, in userconfig.xml under case4/oa
        Field f = UserVar.class.getDeclaredField("configFilePath");
        f.setAccessible(true);
        String was = (String) f.get(null);
        File cfg = new File("target/userconfig-wf.xml");
        Files.write(cfg.toPath(), new String(Files.readAllBytes(new File(was).toPath()), "UTF-8").replace("</oa>",
            "<workflow_" + wf + "><formSendURL_1>RunOffice/send.jsp</formSendURL_1>"
            + "<actionMenuEvent_1_1>go(${action_Id},${action_toTaskId})</actionMenuEvent_1_1>"
            + "<currentGwViewPage><condition>sql://select id from gwlist where id=${GWID} and startorid=${UserId}</condition>"
            + "<url>RunOffice/view.jsp</url></currentGwViewPage>"
            + "<javaScript><vars><var name='t'>sql://select title from gwlist where id=${GWID}</var></vars>"
            + "<script>alert('${t}')</script></javaScript>"
            + "<synchronizeDelete><s>sql://delete from GwDuban where gwid=${GWID}</s></synchronizeDelete></workflow_" + wf + "></oa>")
            .getBytes("UTF-8"));
        f.set(null, cfg.getAbsolutePath());
        try {
            assertEquals("RunOffice/send.jsp", GWSpecialControl.getFormSendURL(wf, 1));
            // Keys carry the task number, so formSendURL_1 answers only task 1.
            assertNull(GWSpecialControl.getFormSendURL(wf, 2));
            // Action 1 with target task 2 fills go(${action_Id},${action_toTaskId}) to go(1,2).
            assertEquals("go(1,2)", GWSpecialControl.getActionMenuEvent(wf, 1, 1, 2));
            // The condition query returns a row only when the user started the document, so zhang
            // gets the page and li does not.
            assertEquals("RunOffice/view.jsp", GWSpecialControl.getCurrentGwViewPage(wf, list, 0, zhang, op));
            assertNull(GWSpecialControl.getCurrentGwViewPage(wf, list, 0, li, op)); // li did not start it
            // Variable t is first filled by its query with the document title and then put into
            // the script.
            assertEquals("alert('有特殊设置的公文')", GWSpecialControl.getjavaScript(wf, list, zhang, op));
            db.ExecSql("insert into GwDuban(gwid,gwname) values(" + list + ",'督办')");
            // The configured delete is run for this document, so the GwDuban row inserted just
            // before must go.
            GWSpecialControl.synchronizeDelete(wf, list, zhang, op);
            assertNull(db.querySingleData("select gwid from GwDuban where gwid=" + list));
        } finally {
            // Restored even when an assertion fails, so later tests read the real config again.
            f.set(null, was);
        }
    }

    @Test
    public void menuButtonsComeFromDivControls() {
        // The script comes from the control name: b_menu_save_div gives save() and
        // c_menu_open_3_div gives open('3'). The '2,隐藏' setting hides the open button at task 2
        // only.
        db.ExecSql("insert into gwformpermit values(" + wf + ",20,'b_menu_save_div','保存','div','1,可写'," + wf + ",null,null)");
        db.ExecSql("insert into gwformpermit values(" + wf + ",21,'c_menu_open_3_div','打开','div','2,隐藏'," + wf + ",null,null)");
        String[][] task1 = new com.hr.workflow.AddButton(null).getMenuAndJavaScriptArr(wf, 1);
        assertArrayEquals(new String[] {"b_menu_save_div", "保存", "save()"}, task1[0]);
        assertArrayEquals(new String[] {"c_menu_open_3_div", "打开", "open('3')"}, task1[1]);
        // hidden for task 2
        assertEquals(1, new com.hr.workflow.AddButton(null).getMenuAndJavaScriptArr(wf, 2).length);
    }

    @Test
    public void oldProcessDisplayShowsStepsAndValues() {
        int list = DocumentFlowTest.draft("旧版历程的公文");
        // Document id 0 has no steps and must give the no-process message.
        String html = SqlSet2.displayProcess("", year, 0, wf, list, zhang, null);
        assertTrue(html, html.contains("拟稿") && html.contains("张三"));
        assertTrue(SqlSet2.displayProcess("", year, 0, wf, 0, zhang, null).contains("没有历程信息"));
        String js = SqlSet2.getJavaScriptSetValue(wf, list, 1, year, new BaseDataOP(null));
        assertTrue(js, js.contains("form1.biaoti") && js.contains("旧版历程的公文"));
        // For a freshly drafted document, getStep answers step 1.
        assertEquals(1, SqlSet2.getStep(wf, list, -1, 0, new BaseDataOP(null)));
        // a title with quotes and markup is shown as text and keeps the script whole
        js = SqlSet2.getJavaScriptSetValue(wf, DocumentFlowTest.draft("关于\"<b>新规</b>\"的公文"), 1, year, new BaseDataOP(null));
        // Quotes and angle brackets become entities, so the title can neither end the script
        // string nor add markup.
        assertTrue(js, js.contains("关于&quot;&lt;b&gt;新规&lt;/b&gt;&quot;的公文"));
    }

    @Test
    public void valuesOfAYearWithoutDocumentsGiveAnEmptyScript() {
        // A year with no documents gives an empty script rather than an error.
        assertEquals("", SqlSet2.getJavaScriptSetValue(wf, 1, 1, 1999, new BaseDataOP(null)));
    }

    @Test
    public void graphOfANewDocumentShowsTheFirstTask() {
        // The new workflow starts at task 3 and has a graph row; for document id 0, the step shown
        // must be that first task.
        int w = new Workflow(null).addWorkFlow("收文图", "1", "");
        db.ExecSql("update workflow set firsttaskid=3 where id=" + w);
        db.ExecSql("insert into workflowgraph values(" + w + ",'<graph/>')");
        assertEquals("3", SqlSet2.displayWorkflowGraphProcess("6", 0, w, 0, year, null).get("gwShowStep"));
    }

    @Test
    public void mailGoesOutToSmtp() throws Exception {
        // Port 0 with dynamicPort lets GreenMail pick a free port, and disabled authentication
        // accepts any sender without a login.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        // The chosen port is passed on as the mail.smtp.port system property.
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        UserVar.hash.put("isSendToSmtpMail", "true"); // server and domain: xml/mail.xml
        try {
            MailControl mc = new MailControl(null);
            // Receivers are user ids as strings, and each receiver gets a message of its own, so
            // two arrive.
            assertTrue(mc.sendMail(zhang, new String[] {"" + li, "" + wang}, "外发通知", "下午三点开会"));
            assertEquals("", mc.errorInfo);
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(2, got.length);
            assertEquals("外发通知", got[0].getSubject());
            assertEquals("oa6li@oa.test", got[0].getAllRecipients()[0].toString());
            // From may carry a display name, so the text up to < and the > are stripped: "Name
            // <a@b>" becomes "a@b".
            assertEquals("oa6zhang@oa.test", got[0].getFrom()[0].toString().replaceAll(".*<|>", ""));
            // a receiver that is no number is reported, the others still get it
            mc.sendMail(zhang, new String[] {"" + wang, "李四"}, "第二封", "内容");
            // A receiver that is not a number is named in errorInfo, while the other receiver's
            // message still goes out, bringing the total to three.
            assertTrue(mc.errorInfo, mc.errorInfo.contains("用户不存在"));
            assertEquals(3, smtp.getReceivedMessages().length);
        } finally {
            // Removed even on failure, so later tests send internal mail only.
            UserVar.hash.remove("isSendToSmtpMail");
            smtp.stop();
        }
    }

    @Test
    public void appointmentRemindersGoOutAsFileAndMessage() throws Exception {
        // The mobile number becomes part of the SMS file name, so it must be set before the
        // reminder is added.
        db.ExecSql("update runadmin.dbo.userinfo set mobile='13800000001' where id=" + li);
        File dir = new File(new MessageAlert(null).getPath());
        try {
            // the calendar page: a meeting reminder by SMS file (102) and by message (103)
            new com.hr.info.AppointMent(null).addMessage(new String[] {"" + li, "项目评审", "三楼", "1", "2026-03-02 09:00",
                "0", "60", "1", "2", "2026-03-02-08-30", ",102,103,", "10", "", ""});
            // The file name joins the reminder time as yyyyMMddHHmm, the mobile number, and the
            // values 2 and 10 from the array.
            File sms = new File(dir, "202603020830_13800000001_2_10");
            assertTrue(sms.getAbsolutePath(), sms.exists());
            // The file holds the subject of the appointment.
            assertEquals("项目评审", new String(Files.readAllBytes(sms.toPath())).trim());
            assertNotNull(db.querySingleData("select user_id from tracqdata.dbo.tbl_alert where user_id=" + li
                + " and msg_title='日程提醒' and msg_content='项目评审'"));
            // changed to mail only: the SMS file goes
            String id = db.querySingleData("select appointmentid from runinfo.dbo.p_appointment where subject='项目评审'");
            // Only indexes 8 to 11 are set. ",101," replaces ",102,103,", so the SMS reminder and
            // its file must go.
            String[] v = new String[12];
            v[8] = "1"; v[9] = "2026-03-02-08-45"; v[10] = ",101,"; v[11] = "5";
            new com.hr.info.AppointMent(null).updateRemindInfo(id, v);
            assertFalse(sms.exists());
        } finally {
            // listFiles returns null when the folder is missing, which the null check covers; then
            // the folder and its parent are removed.
            for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) f.delete();
            dir.delete();
            dir.getParentFile().delete();
        }
    }

    @Test
    public void holidaysAreMaintainedFromRequests() throws Exception {
        SpeDate sd = new SpeDate(null);
        // A refresh with the spring festival date builds that year's calendar: the day carries its
        // holiday name, and the following Saturday is flagged "1" as a working day.
        sd.dealRequest(req("actionType", "refresh", "chunjieDate", "2026-02-17"));
        assertEquals("春节(初一)", sd.getOneDayInfo("2026-02-17")[2]);
        assertEquals("1", sd.getOneDayInfo("2026-02-28")[1]); // the Saturday after is worked
        // add makes the day a holiday, a second add of the same day throws the "exists" message,
        // and del turns it back into a working day.
        sd.dealRequest(req("actionType", "add", "txtdate", "2026-06-19", "dayname", "端午节"));
        assertFalse(new WorkDate(null).isWorkDate("2026-06-19"));
        try {
            sd.dealRequest(req("actionType", "add", "txtdate", "2026-06-19", "dayname", "又一次"));
            fail("a day is entered once");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("已存在"));
        }
        sd.dealRequest(req("actionType", "del", "toDelDate", "2026-06-19"));
        assertTrue(new WorkDate(null).isWorkDate("2026-06-19"));
    }

    @Test
    public void newYearOnASundayGivesTheMondayOff() throws Exception {
        new SpeDate(null).dealRequest(req("actionType", "refresh", "chunjieDate", "2023-01-22"));
        assertFalse(new WorkDate(null).isWorkDate("2023-01-02"));
    }

    @Test
    public void oldPagesAreRemoved() throws Exception {
        File dir = new File("target/exptime");
        dir.mkdirs();
        File old = new File(dir, "old.jsp"), fresh = new File(dir, "new.jsp"), doc = new File(dir, "old.doc");
        for (File f : new File[] {old, fresh, doc}) f.createNewFile();
        // Both old.jsp and old.doc date back three days; exptimeDeal must remove the old page but
        // keep .doc files and the fresh page.
        old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        doc.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        SqlSet.exptimeDeal(dir.getAbsolutePath());
        assertFalse(old.exists());
        assertTrue(fresh.exists() && doc.exists());
    }

    @Test
    public void informationIsSubmittedReturnedAndPublished() throws Exception {
        InfoListOP op = new InfoListOP(null);
        // Id 0 creates a new item, and saveInfo returns its id; isSubmit 1 with an advice sends it
        // for checking, and currflag becomes 2.
        int id = op.saveInfo(0, req("title", "放假通知", "itemid", "9006", "Info_Content", "春节放假七天", "isSubmit", "1",
            "advicestr", "请审核"), new MyHash(), zhang, 1, 1);
        assertEquals("2", op.getInfo(id).get("currflag"));
        // li, with readonlyflag set and isSubmit 2, returns the item to zhang at floor 1; currflag
        // becomes 3 and the advice is recorded.
        op.saveInfo(id, req("readonlyflag", "1", "isSubmit", "2", "receivefloor", "1", "receiveuser", "" + zhang, "advicestr", "日期写错"),
            new MyHash(), li, 1, 1);
        assertEquals("3", op.getInfo(id).get("currflag"));
        // isSubmit 3 publishes the item with the new title, and currflag becomes 4.
        op.saveInfo(id, req("title", "放假通知(改)", "isSubmit", "3"), new MyHash(), li, 1, 1);
        MyHash info = op.getInfo(id);
        assertEquals("4", info.get("currflag"));
        assertEquals("放假通知(改)", info.get("title"));
        // Audit steps come back in order, so index 2 is the return with its advice and index 3 is
        // the publishing.
        java.util.List steps = op.getAuditListInfo(id);
        assertEquals(4, steps.size()); // drafted, sent, returned, published
        assertEquals("日期写错", ((MyHash) steps.get(2)).get("advicestr"));
        assertEquals("发布信息", ((MyHash) steps.get(3)).get("actionname"));
    }

    @Test
    public void informationOfAUserWithAnApostropheInTheName() throws Exception {
        InfoListOP op = new InfoListOP(null);
        // The publisher name contains an apostrophe and must be read back unchanged.
        int id = op.saveInfo(0, req("title", "会议通知", "itemid", "9006"), new MyHash(), DocumentFlowTest.user("obrien", "O'Brien"), 1, 1);
        assertEquals("O'Brien", op.getInfo(id).get("publisher"));
    }

    @Test
    public void trackSearchAndStatistics() {
        int list = DocumentFlowTest.draft("统计用的公文");
        // once a department has a manager (its row's devolve_id is ''), the others' lists still come
        new com.hr.hrOA.ManagerOfDept(null).setFzr_Wtr(li, 1, li, "set");
        assertEquals(li + ",1", new ManagerOfDept(null).queryManagerDeptIdStr(li));
        FileSearchOP fs = new FileSearchOP(null);
        boolean found = false;
        // Column 3 holds the title, and |= keeps found true once any row matches.
        for (String[] r : fs.getTaskTrackList(db, 1, 0, 50, zhang, wf, 1, -1, req(), null)) found |= r[3].equals("统计用的公文");
        assertTrue(found);
        // wang has no tracked tasks in this workflow, so the list is empty.
        assertEquals(0, fs.getTaskTrackList(db, 1, 0, 50, wang, wf, 1, -1, req(), null).length);
        // The cx_biaoti pair matches titles by part of the text; the one hit carries the document
        // id in column 2.
        String[][] hits = fs.getSearchFileList(db, 0, 0, 50, zhang, -1, 1, -1, 1, req("searchfiletype", "1"),
            new String[][] {{"cx_biaoti", "统计用"}}, null);
        assertEquals(1, hits.length);
        assertEquals("" + list, hits[0][2]);
        assertEquals(0, fs.getSearchFileList(db, 0, 0, 50, zhang, -1, 1, -1, 1, req("searchfiletype", "1"),
            new String[][] {{"cx_biaoti", "没有这个标题"}}, null).length);
        // get with a default of 0 reads the count of files zhang started, which must be at least
        // one after the draft above.
        MyHash tj = fs.getPersonDealFileTj(db, wf, year, zhang, "", "", null);
        assertTrue(tj.get("all.isStart.filecount", 0) >= 1);
    }

    @Test
    public void officeTreesAreServed() throws Exception {
        // A workflow type, a department holding wang, and an information item for org 1 give each
        // tree something to list.
        db.ExecSql("insert into WORKFLOWTYPE(WorkFlowTypeid,WORKFLOWTYPENAME) values(50,'收文类')");
        db.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000001','收发室',9)");
        String dept = db.querySingleData("select id from runadmin.dbo.deptinfo where name='收发室'");
        db.ExecSql("update runadmin.dbo.userinfo set dept_id=" + dept + " where id=" + wang);
        db.ExecSql("insert into runadmin.dbo.sysinfo(service_id,superior_id,id,name,tabindex,orgid) values(2,0,9101,'通知公告',1,1)");
        OaServer.Client c = new OaServer.Client();
        c.login("su", "su");
        String tree = "/RunTree/treeimpl.jsp?treename=com.hr.oa.";
        assertTrue(c.get(tree + "WFType").contains("parent.onObject(50,'收文类')"));
        assertTrue(c.get(tree + "AllDeptReceiveTree").contains("收发室"));
        // With showmember the tree lists members as jsSendGW(action, name, id, target task,
        // department).
        String leaves = c.get(tree + "AllDeptReceiveTree&viewtype=showmember&actionid=1&totaskid=2&parentid=" + dept);
        assertTrue(leaves, leaves.contains("jsSendGW(1,'王五','" + wang + "','2','收发室')"));
        assertTrue(c.get(tree + "expand.ReceiveTree").contains("收发室"));
        String items = c.get("/RunTree/treeimpl.jsp?treename=com.hr.infoFlow.ItemTree&neworgid=1");
        assertTrue(items, items.contains("clickleaf(9101,this)'>通知公告"));
        // An item of org 1 must not appear in the tree for org 2.
        assertFalse(c.get("/RunTree/treeimpl.jsp?treename=com.hr.infoFlow.ItemTree&neworgid=2").contains("通知公告"));
    }

    @Test
    public void receiverWithAnApostropheKeepsAWorkingHandler() throws Exception {
        db.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000001','外事科',10)");
        String dept = db.querySingleData("select id from runadmin.dbo.deptinfo where name='外事科'");
        // The user's display name contains an apostrophe.
        int obrien = DocumentFlowTest.user("obrien@x", "O'Brien");
        db.ExecSql("update runadmin.dbo.userinfo set dept_id=" + dept + " where id=" + obrien);
        OaServer.Client c = new OaServer.Client();
        c.login("su", "su");
        // In the page the name's ' shows as \\x27: \x27 for the handler's string, with its
        // backslash escaped again for the outer string.
        String leaves = c.get("/RunTree/treeimpl.jsp?treename=com.hr.oa.AllDeptReceiveTree&viewtype=showmember&actionid=1&totaskid=2&parentid=" + dept);
        // escaped for the handler's string, then again for the script string that carries the leaves
        assertTrue(leaves, leaves.contains("jsSendGW(1,'O\\\\x27Brien','" + obrien + "','2','外事科')"));
    }
}
