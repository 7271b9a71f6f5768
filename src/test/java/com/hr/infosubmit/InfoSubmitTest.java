/*
 * Tests information submission for the seeded department. Items are sent through InfoOP.exec with
 * numeric fid codes. Their flag and handler columns are then read straight from the yearly table
 * to follow locking, acceptance, return, grouping and grading. Further tests drive the workflow
 * form loader and saver for publications, import submission XML with base64 bodies, reach a second
 * node over SOAP through the embedded server, and save duty reports and common values through
 * FinalOP. Each test uses its own titles, since rows from other tests stay in the shared database.
 */
package com.hr.infosubmit;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.data.Session_Bean;
import com.hr.info.InfoSeed;
import com.hr.info.InfoSeed.Req;
import com.hr.oa.SaveFormData;
import com.hr.oa.Workflow;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Information submission: InfoOP.exec (send, lock, accept, return, groups and grades, advice, 值班), FinalOP, list page, OuterServerClient to a node. */
public class InfoSubmitTest {
    static BaseDataOP op;
    /**
     * The submission table carries the current four-digit year in its name.
     */
    static String table = "runinfo.dbo.p_infosubmit_" + Md5.date("yyyy");

    @BeforeClass
    public static void start() throws Exception {
        InfoSeed.ensure();
        op = InfoSeed.op;
    }

    static int send(String title) {
        // fid 4 sends a new item for system 1 as the first user. Its id is then found by title, so
        // titles must be unique within the year's table.
        new InfoOP(null, 1, InfoSeed.zhang).exec(new Req("fid", "4", "title", title, "fromdept", "信息科", "infotype", "动态",
            "content", "<p>" + title + "</p>", "fromperson", "张明", "qianfaperson", "王五", "quxiang", "1"), null);
        return Integer.parseInt(op.querySingleData("select infoid from " + table + " where title='" + title + "'"));
    }

    static String state(int infoid) {
        // Returns "flag/handertwo"; a freshly sent item gives "1/null", because the missing
        // handler comes back as null and is concatenated as the text null.
        return op.querySingleData("select flag from " + table + " where infoid=" + infoid) + "/"
            + op.querySingleData("select handertwo from " + table + " where infoid=" + infoid);
    }

    @Test
    public void sentInfoIsLockedOnceAcceptedOrReturned() {
        int a = send("防汛工作进展"), b = send("安全生产检查");
        assertEquals("1/null", state(a));
        assertTrue(new InfoViewOP(null, 1, InfoSeed.zhang).getInfoListHTML(1, 20, "", "", new Req("msgstate", "1")).contains("防汛工作进展"));
        InfoOP li = new InfoOP(null, 1, InfoSeed.li), zhang = new InfoOP(null, 1, InfoSeed.zhang);
        // fid 7 locks the item for the second user without an alert; a later lock by the first
        // user is refused with the lock-failure alert.
        assertFalse(li.exec(new Req("fid", "7", "infoid", "" + a), null).contains("alert"));
        assertTrue(zhang.exec(new Req("fid", "7", "infoid", "" + a), null).contains("锁定信息失败"));
        li.exec(new Req("fid", "21", "infoid", "" + a), null);
        li.exec(new Req("fid", "22", "infoid", "" + b), null);
        // After fid 21 the item has flag 7, and after fid 22 the other has flag 2; in both cases
        // the locking user is the second handler.
        assertEquals("7/" + InfoSeed.li, state(a));
        assertEquals("2/" + InfoSeed.li, state(b));
        // fid 20 returns item b to the first user with advice text, and that text is the first
        // entry of the first user's advice list.
        li.exec(new Req("fid", "20", "infoid", "" + b, "handerone", "" + InfoSeed.zhang, "yjcontent", "请补充数据", "addname", "李红"), null);
        assertEquals("请补充数据", zhang.getInfoAdviceList()[0][1]);
    }

    @Test
    public void listsAreSearchedByATitleWithAnApostrophe() {
        int a = send("来信摘编");
        // The doubled quote is SQL escaping, so the stored title holds a single apostrophe. The
        // search below must still find it.
        op.ExecSql("update " + table + " set title='O''Brien 来信摘编' where infoid=" + a);
        assertTrue(new InfoViewOP(null, 1, InfoSeed.zhang).getInfoListHTML(1, 20, "", "", new Req("msgstate", "1", "searchTitle", "O'Brien")).contains("Brien 来信摘编"));
        // System 2 stores duty items in p_infozbxx_ plus the year, and the apostrophe search is
        // repeated there.
        new InfoOP(null, 2, InfoSeed.zhang).exec(new Req("fid", "4", "title", "值班来信", "fromdept", "信息科", "infotype", "值班", "content", "平安"), null);
        op.ExecSql("update runinfo.dbo.p_infozbxx_" + Md5.date("yyyy") + " set title='O''Brien 值班来信' where title='值班来信'");
        assertEquals(1, new InfoOP(null, 2, InfoSeed.zhang).zbxxListarry(1, 20, "", "", new Req("searchTitle", "O'Brien")).length);
    }

    @Test
    public void groupMembersAreGradedTogether() {
        int a = send("信息一则"), b = send("信息两则");
        InfoOP li = new InfoOP(null, 1, InfoSeed.li);
        li.exec(new Req("fid", "11", "subject", "信息专报第1期", "publicationinfo", "信息专报"), null);
        String group = op.querySingleData("select max(id) from runinfo.dbo.infosubmitGroup");
        li.exec(new Req("fid", "14", "infoid", "" + a, "infogroupid", group), null);
        li.exec(new Req("fid", "14", "infoid", "" + b, "infogroupid", group), null);
        ZWXXGrade grade = new ZWXXGrade(null, 1);
        grade.addGradeInfo("省级采用", 2, 10, 0, 1);
        grade.addGradeInfo("领导批示", 1, 8, 4, 1);
        String[][] items = grade.getGradeInfoList();
        // The last two rows of the grade list are taken as the two items just added; column 0
        // holds the id.
        grade.setGroupGradeInfo(Integer.parseInt(group), new String[] {items[items.length - 2][0], items[items.length - 1][0]});
        // the type 1 item counts its average when the group has more than one member: 10 + 4
        assertEquals("14", op.querySingleData("select gradevalue from runinfo.dbo.groupmember where groupid=" + group + " and infoid=" + a));
        li.exec(new Req("fid", "16", "infoid", "" + b, "infogroupid", group), null);
        // Once b has left the group through fid 16, a is its only member, so the type 1 item
        // counts in full: 10 + 8 = 18. b's flag goes back to 2.
        assertEquals("18", op.querySingleData("select gradevalue from runinfo.dbo.groupmember where groupid=" + group + " and infoid=" + a));
        assertEquals("2", op.querySingleData("select flag from " + table + " where infoid=" + b));
    }

    @Test
    public void aGradeAddedWithoutItsIdCounterGetsANewId() {
        ZWXXGrade grade = new ZWXXGrade(null, 1);
        grade.addGradeInfo("市级采用", 2, 6, 0, 1);
        // Removing the id counter row for ZWXXGRADE makes the next addGradeInfo find an id without
        // it; that id must be set and must differ from the earlier one.
        op.ExecSql("delete from runadmin.dbo.TableIndex where TableName='ZWXXGRADE'");
        grade.addGradeInfo("县级采用", 2, 3, 0, 1);
        String a = op.querySingleData("select id from runinfo.dbo.zwxxgrade where gradename='市级采用'");
        String b = op.querySingleData("select id from runinfo.dbo.zwxxgrade where gradename='县级采用'");
        assertNotNull(b);
        assertNotEquals(a, b);
    }

    @Test
    public void workflowFormStartsFromTheChosenInfos() {
        int a = send("选用信息甲"), b = send("选用信息乙");
        String nd = Md5.date("yyyy");
        Session_Bean s = new Session_Bean();
        s.setUserid_Sess(InfoSeed.li);
        s.setCurrentListID_Sess(0);
        XXBSFormLoad load = new XXBSFormLoad();
        load.setSession_Bean(s);
        // global_infoids holds id:year pairs separated by semicolons. The loader joins their
        // titles with CRLF into biaoti and writes each pair as a value into its script.
        load.setRequest(new Req("global_sysid", "1", "global_infoids", a + ":" + nd + ";" + b + ":" + nd));
        assertEquals("选用信息甲\r\n选用信息乙", load.getControlValues().get("biaoti"));
        assertTrue(load.getScript().contains("value='" + b + ":" + nd + "'"));
    }

    @Test
    public void publicationFormOfAConfiguredWorkflowGroupsTheInfos() throws Exception {
        int a = send("刊物信息甲"), b = send("刊物信息乙");
        String nd = Md5.date("yyyy");
        // a submission workflow (wfename zwxxaudit) whose form is saved through XXBSFormSave
        int wf = new Workflow(null).addWorkFlow("信息专报审核", "1", "");
        // Every # becomes the new workflow id, so the role, task, action, form, permit, variable
        // and event rows all share it. The event names XXBSFormSave as the class run on form
        // update.
        String[] setup = {"insert into role(workflowid,id,name) values(#,1,'编辑')", "insert into task(workflowid,id,name,roleid) values(#,1,'编辑',1)",
            "insert into role(workflowid,id,name) values(#,2,'审核')", "insert into task(workflowid,id,name,roleid) values(#,2,'审核',2)",
            "insert into action(workflowid,taskid,id,name,type,totaskid) values(#,1,1,'送审核',1,2)", "update workflow set formid=#,firsttaskid=1 where id=#",
            "insert into gwform(id,name,formbody) values(#,'刊物稿纸','<input name=biaoti>')",
            "insert into gwformpermit values(#,1,'biaoti','标题','input','1,可写',#,null,null)",
            "insert into WFVars(id,workflowid,type,roleid,varname,varvalue) values(#,#,1,-1,'wfename','zwxxaudit')",
            "insert into WFEvents(id,workflowid,type,eventsource,eventname,eventtype,eventvalue) values(#,#,1,-1,'更新表单','class','" + XXBSFormSave.class.getName() + "')"};
        // ExecSql returns true on success, and the failing query text is the assertion message.
        for (String q : setup) assertTrue(q, op.ExecSql(q.replace("#", String.valueOf(wf))));
        Session_Bean s = new Session_Bean();
        s.setUserid_Sess(InfoSeed.li);
        s.setCurrentManagerID_Sess(InfoSeed.li);
        s.setCurrentWorkflowID_Sess(wf);
        s.setCurrentFormID_Sess(wf);
        s.setCurrentTaskID_Sess(1);
        s.setCurrentRoleID_Sess(1);
        // The session describes a fresh start at task 1 with role 1. It also sets the department,
        // the web root and the file folder that the form save reads.
        s.setCurrent_Sess("StartNew");
        s.setDeptId_Sess(InfoSeed.dept);
        s.setRootRealPath_Sess(OaServer.WEBAPP.getAbsolutePath());
        s.setCurrentFtpUrl_Sess(new File(OaServer.WEBAPP, "RunOffice").getAbsolutePath());
        Req r = new Req("listid", "0", "actiontype", "2", "actionid", "1", "actiontotaskid", "2", "clerkid", "" + InfoSeed.li,
            "biaoti", "信息专报第2期", "publicationname", "信息专报", "bh", "2", "qkAuditPass", "1", "qkcaiyongexec", "sendtodepts",
            "qkcaiyongexec_sendtodepts", InfoSeed.dept + ",1");
        // The chosen infos arrive as repeated global_infoid values in id:year form.
        r.setParameter("global_infoid", new String[] {a + ":" + nd, b + ":" + nd});
        SaveFormData sf = new SaveFormData(null);
        // disPatchForm returns 0 on success; otherwise errorInfo is shown as the message.
        assertEquals(sf.errorInfo, 0, sf.disPatchForm(s, r));
        // the publication goes to audit at once (103) with both infos, and to the two chosen departments
        String group = op.querySingleData("select id from runinfo.dbo.infosubmitGroup where flag=103 and subject='信息专报第2期' and gwlist="
            + s.getCurrentListID_Sess());
        assertEquals("2", op.querySingleData("select count(*) from runinfo.dbo.groupmember where groupid=" + group));
        assertEquals("2", op.querySingleData("select count(*) from xxreceivedepts where qkid=" + group));
        // a body file named outside the upload folder is refused
        s.setCurrent_Sess("toDeal");
        try {
            new XXBSFormSave().exec(s, new Req("qkAuditPass", "1", "localfilename", "../../pom.xml", "md5id", "a"), null);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("invalid file name"));
        }
    }

    static File xml(String sysid, String title, String body) throws Exception {
        File f = new File("target/xxbs-" + sysid + ".xml");
        // The body is encoded from GBK bytes to base64, while the XML text itself is written as
        // GB2312. The body's file-name attribute is a Windows path, and its last part becomes the
        // stored name.
        String b64 = java.util.Base64.getEncoder().encodeToString(body.getBytes("GBK"));
        java.nio.file.Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"gb2312\" ?><root><系统类型>" + sysid + "</系统类型><信息主体>"
            + "<信息标题>" + title + "</信息标题><报送单位>市政府办</报送单位><信息类别>动态</信息类别><报送人>赵六</报送人>"
            + "<信息正文 文件名称=\"C:\\信息正文.doc\" 编码方式=\"base64\">" + b64 + "</信息正文></信息主体></root>").getBytes("GB2312"));
        return f;
    }

    @Test
    public void submissionXmlIsImportedWithItsBody() throws Exception {
        XxbsServices xs = new XxbsServices(null);
        xs.addInfo(InfoSeed.zhang, xml("1", "导入的信息", "正文：全市降雨").getPath());
        String id = op.querySingleData("select infoid from " + table + " where title='导入的信息' and fromdept='市政府办' and handerone=" + InfoSeed.zhang);
        String[] fj = op.queryLine("select savename,filename,flag from runinfo.dbo.p_fjInfo_" + Md5.date("yyyy") + " where parentid=" + id);
        assertEquals("信息正文.doc", fj[1]);
        // Flag 1 marks the row as the body file.
        assertEquals("1", fj[2]);
        File saved = new File(com.hr.util.d.addPath(com.hr.util.d.getGpkSavePath(op), "infosubmitfj"), fj[0]);
        assertEquals("正文：全市降雨", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "GBK"));
        try {
            // System type 5 is not known, so the import throws with the sysid in the message.
            xs.addInfo(InfoSeed.zhang, xml("5", "未知系统的信息", "无").getPath());
            fail();
        } catch (Exception e) {
            assertEquals("未知系统类型!sysid=5", e.getMessage());
        }
    }

    @Test
    public void submissionXmlKeepsBodyAndAttachmentApart() throws Exception {
        File f = xml("1", "带附件的信息", "正文：汛情通报");
        String fj = "<信息附件 文件名称=\"雨量表.txt\" 编码方式=\"base64\">"
            + java.util.Base64.getEncoder().encodeToString("附件：雨量表".getBytes("GBK")) + "</信息附件></信息主体>";
        // The attachment element is placed just before the closing body-group tag, by replacing
        // that tag with the element followed by the tag.
        String text = new String(java.nio.file.Files.readAllBytes(f.toPath()), "GB2312").replace("</信息主体>", fj);
        java.nio.file.Files.write(f.toPath(), text.getBytes("GB2312"));
        new XxbsServices(null).addInfo(InfoSeed.zhang, f.getPath());
        String id = op.querySingleData("select infoid from " + table + " where title='带附件的信息'");
        // Sorting by flag descending puts the body row (flag 1) before the attachment row.
        String[][] saved = op.queryRowAndCol("select savename from runinfo.dbo.p_fjInfo_" + Md5.date("yyyy") + " where parentid=" + id + " order by flag desc");
        File dir = new File(com.hr.util.d.addPath(com.hr.util.d.getGpkSavePath(op), "infosubmitfj"));
        assertEquals("正文：汛情通报", new String(java.nio.file.Files.readAllBytes(new File(dir, saved[0][0]).toPath()), "GBK"));
        assertEquals("附件：雨量表", new String(java.nio.file.Files.readAllBytes(new File(dir, saved[1][0]).toPath()), "GBK"));
    }

    @Test
    public void theXmlGoesOnAfterTheEncodedBody() throws Exception {
        File doc = new File("target/xxbs-body.doc");
        java.nio.file.Files.write(doc.toPath(), "正文".getBytes("GBK"));
        try (java.io.FileOutputStream xml = new java.io.FileOutputStream("target/xxbs-out.xml")) {
            // setBase64File must leave the stream open, since the closing tag is written to it
            // afterwards; the test passes if that write succeeds.
            XxbsServices.setBase64File(doc.getPath(), xml);
            xml.write("</信息正文>".getBytes("GBK"));
        }
    }

    @Test
    public void submissionReachesAnotherNodeOverSoap() throws Exception {
        String host = OaServer.start().substring("http://".length());
        new OaServer.Client().login("su", "su"); // records RootRealPath
        // the receiving node knows 李红 as the report user of the sender's address
        op.ExecSql("update runadmin.dbo.userinfo set privatekey='pw1',macaddress='127.0.0.1' where id=" + InfoSeed.li);
        // and lists its root department as an organisation (getOrgListInfo) that can be reported to
        op.ExecSql("update runadmin.dbo.deptinfo set state='sysOrganization' where id=1");
        // The client is given host and port without the scheme prefix, as cut off above.
        OuterServerClient client = new OuterServerClient(host);
        assertEquals(2, client.getVersion());
        // sayhello returns the error text for a wrong password, while addOuterInfo turns that same
        // text into an exception.
        assertEquals("用户名或密码错误！", client.sayhello("info1", "bad"));
        InfoOP zhang = new InfoOP(null, 1, InfoSeed.zhang);
        try {
            zhang.addOuterInfo(0, 1, new Req("servername", "上级", "serverinfo", host, "loginusername", "info1", "loginpassword", "bad"));
            fail();
        } catch (Exception e) {
            assertEquals("用户名或密码错误！", e.getMessage());
        }
        int server = zhang.addOuterInfo(0, 1, new Req("servername", "上级", "serverinfo", host, "loginusername", "info1", "loginpassword", "pw1"));
        // The row under the new server entry holds the objid of the organisation that the node
        // offered.
        String target = op.querySingleData("select objid from outerServerInfo where parentId=" + server);
        Req info = new Req("title", "跨节点报送", "fromdept", "信息科", "infotype", "动态", "content", "<p>远程</p>", "fromperson", "张明",
            "qianfaperson", "王五", "quxiang", "1", "zwtype", "1");
        // A target is written as 2_ followed by that objid.
        info.setParameter("toOrgSids", new String[] {"2_" + target});
        zhang.addInfo(InfoSeed.dept, 1, info);
        // stored by the receiving node's NodeWebService.sendInfoXML as sent by its report user
        assertEquals(String.valueOf(InfoSeed.li), op.querySingleData("select handerone from " + table + " where title='跨节点报送'"));
    }

    @Test
    public void dutyReportAndCommonValuesAreSaved() {
        String nd = Md5.date("yyyy");
        new InfoOP(null, 2, InfoSeed.zhang).exec(new Req("fid", "4", "title", "夜间值班情况", "ganhead", "值班快报", "qihaoyear", nd,
            "qihaonum", "1", "mj", "普通", "fromdept", "信息科", "infotype", "值班", "begindate", "2026-05-06", "beginhour", "20",
            "beginminute", "30", "content", "平安", "fromperson", "张明", "qianfaperson", "王五"), null);
        // A duty report sent through system 2 is stored with flag 100.
        assertEquals("100", op.querySingleData("select flag from runinfo.dbo.p_infozbxx_" + nd + " where title='夜间值班情况'"));
        FinalOP f = new FinalOP(null, 1, FinalOP.baosongren, InfoSeed.zhang);
        Req r = new Req("fid", "1");
        r.setParameter("tdname", new String[] {"张明", "李红"});
        f.exec(r);
        // fid 1 saves the tdname values in the order given, so the second row holds the second
        // name.
        assertEquals("李红", f.getFinalInfo()[1][1]);
    }
}
