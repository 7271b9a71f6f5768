/*
 * Calls the office beans directly inside the started program and checks their effect in the
 * database, in files under the webapp, or in returned HTML. The beans get HRHttpReq parameter
 * objects built by req(), or, where a servlet request is needed, pageRequest()'s proxy that
 * resolves real paths under OaServer.WEBAPP. start() reuses DocumentFlowTest's database, workflow
 * and users, and all tests read these static fields. Rows inserted by one test stay in the shared
 * tables, so look-ups by name such as "where name='档案室'" rely on each name being inserted only
 * once.
 */
package com.hr.oa;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.hrOA.DataGridValue2;
import com.hr.hrOA.OASession_Bean;
import com.hr.infoFlow.InfoFlow;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.Md5;

/** Send panel, workflow design, groups and managers, reminders, work calendar, housekeeping,
 *  information flow, hrOA page beans: with real requests inside the started program. */
public class OfficeBeansTest {
    static HrDB db;
    static int wf, zhang, li, wang;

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
     * Reads the arguments two at a time, so req("a","1","b","2") sets a=1 and b=2; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    static HRHttpReq req(String... kv) {
        HRHttpReq r = new HRHttpReq();
        for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
        return r;
    }

    @Test
    public void workflowIsRenamedCopiedAndDeleted() {
        Workflow w = new Workflow(null);
        // addWorkFlow returns the new workflow id, and copyWorkflow fills it with wf's tasks; the
        // name of task 2 is checked to confirm the copy.
        int copy = w.addWorkFlow("发文副本", "1", "");
        w.copyWorkflow(wf, copy, 1, 1);
        assertEquals("审核", db.querySingleData("select name from task where workflowid=" + copy + " and id=2"));
        // The userdz parameter acts as the confirmation: the rename needs RenameWorkflow, and
        // delWF needs DelWorkflow before it answers 1 instead of 0.
        w.renameWF(req("userdz", "RenameWorkflow", "newname", "收文"), copy);
        assertEquals("收文", w.workflowName(copy));
        // without the confirmation the workflow stays
        assertEquals(0, w.delWF(req(), copy));
        assertEquals(1, w.delWF(req("userdz", "DelWorkflow"), copy));
        // Both the workflow row and its task rows must be gone after the delete.
        assertNull(db.querySingleData("select id from workflow where id=" + copy));
        assertNull(db.querySingleData("select id from task where workflowid=" + copy));
    }

    /** a request of the running program: parameters, and the real path of the web root */
    static javax.servlet.http.HttpServletRequest pageRequest(final String... kv) {
        // The handler answers getSession and getServletContext with further proxies and forwards
        // every other call to the HRHttpReq through the same Method object.
        final HRHttpReq params = req(kv);
        java.lang.reflect.InvocationHandler h = (proxy, m, a) -> {
            switch (m.getName()) {
                // On the session or context proxy, getRealPath maps its argument under
                // OaServer.WEBAPP, so "RunOffice" becomes <webapp>/RunOffice. Any other call
                // returns yet another proxy whose methods all map their first argument the same
                // way.
                case "getSession": case "getServletContext": return proxy(m.getReturnType(), (java.lang.reflect.InvocationHandler) (p2, m2, a2) ->
                    m2.getName().equals("getRealPath") ? new File(OaServer.WEBAPP, (String) a2[0]).getAbsolutePath()
                        : proxy(m2.getReturnType(), (java.lang.reflect.InvocationHandler) (p3, m3, a3) -> new File(OaServer.WEBAPP, (String) a3[0]).getAbsolutePath()));
                default: return m.invoke(params, a);
            }
        };
        return proxy(javax.servlet.http.HttpServletRequest.class, h);
    }

    /**
     * Creates a JDK dynamic proxy for one interface through this class's loader; type must be an
     * interface, and the cast checks the result.
     */
    static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(OfficeBeansTest.class.getClassLoader(), new Class<?>[] {type}, h));
    }

    @Test
    public void excelTemplateBecomesHtmlForm() throws Exception {
        // Builds an in-memory workbook with a label in A1, an empty B1, a label in A2 and a label
        // far to the right in Z1.
        org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
        org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet("sheet1");
        org.apache.poi.hssf.usermodel.HSSFRow row = sheet.createRow(0);
        row.createCell((short) 0).setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString("标题"));
        row.createCell((short) 1).setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString(""));
        sheet.createRow(1).createCell((short) 0).setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString("意见"));
        row.createCell((short) 25).setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString("签发")); // column Z
        // The template is written to RunOffice/docfile/WFFormTempl_<wf>.xls, where toHTML is
        // expected to find it. Try-with-resources closes the file before toHTML reads it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(OaServer.WEBAPP, "RunOffice/docfile/WFFormTempl_" + wf + ".xls"))) {
            book.write(out);
        }
        // The config goes in as the CellConfigXML request parameter and binds cell B1 to control
        // c1, a text control whose ename biaoti becomes the input name checked below.
        String config = "<root havezw='1' havefj='0'><CellAddress sheet='sheet1'><Cell address='B1'>c1</Cell></CellAddress>"
            + "<CellConfig><Cell id='c1'><cname>标题</cname><ename>biaoti</ename><type>text</type><autofill></autofill><sourceCtrl></sourceCtrl></Cell></CellConfig></root>";
        String html = new WFFormDesign(null).toHTML(wf, pageRequest("CellConfigXML", config));
        assertTrue(html, html.contains("<form id=\"form1\""));
        assertTrue(html, html.contains("标题"));
        assertTrue(html, html.contains("name=\"biaoti\""));
        assertTrue(html, html.contains("name=\"gongwenzhengwen\""));
        assertTrue(html, html.contains("签发"));
        // a workflow without a template has no form
        assertEquals("无模板", new WFFormDesign(null).toHTML(9999, pageRequest()));
    }

    @Test
    public void sendPanelStaysEmptyWithoutRegistration() {
        // the send panel is shown only to a registered copy (systemInfo), which the test database is not
        assertEquals("", new SendForm(null).buildSendDisplay(wf, 1, 1, zhang).trim());
    }

    @Test
    public void groupsAndDepartmentManagers() throws Exception {
        GroupManager gm = new GroupManager(null);
        // add takes five strings with the group name first and returns the new group_id.
        int id = gm.add(new String[] {"办公室组", "收发文", "1", "", ""});
        assertEquals("办公室组", db.querySingleData("select group_name from runadmin.dbo.grouplist where group_id=" + id));
        // A second add with the same name must throw, and its message must hold the duplicate-name
        // text.
        try {
            gm.add(new String[] {"办公室组", "重复", "1", "", ""});
            fail("a group name is used once");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("组名称重复"));
        }
        // A name with an apostrophe must be stored unchanged; modiSysGroup answers "" when the
        // change succeeds.
        assertEquals("", gm.modiSysGroup("O'Neil组", "" + id, "收发文"));
        assertEquals("O'Neil组", db.querySingleData("select group_name from runadmin.dbo.grouplist where group_id=" + id));
        // The setter is the hrOA class while the reader is this package's ManagerOfDept, so both
        // must act on the same rows for the assertion to hold.
        new com.hr.hrOA.ManagerOfDept(null).setFzr_Wtr(zhang, 1, zhang, "set");
        assertTrue(new ManagerOfDept(null).getManagerID(1).contains(String.valueOf(zhang)));
    }

    @Test
    public void delegationWithoutDatesHasNoTimeLimit() {
        ManagerOfDept md = new ManagerOfDept(null);
        md.setFzr_Wtr(wang, wang, li, "devolve");
        md.queryManagerDeptIdStr(zhang); // the look-up clears expired delegations first
        // The ids are wrapped in commas so only a whole id matches: ",3,12," contains ",12," but a
        // bare "1" would also match inside "12".
        assertTrue(("," + md.queryManagerDeptIdStr(li) + ",").contains("," + wang + ","));
        md.setFzr_Wtr(wang, wang, li, "erase");
    }

    @Test
    public void departmentPermissionsAreGrantedOnce() throws Exception {
        // Service 9 gets item 9201 at the top level and item 9202 under 9201.
        db.ExecSql("insert into runadmin.dbo.sysinfo(service_id,superior_id,id,name,tabindex) values(9,0,9201,'收文',1)");
        db.ExecSql("insert into runadmin.dbo.sysinfo(service_id,superior_id,id,name,tabindex) values(9,9201,9202,'收文登记',1)");
        // Grants are "id-class" strings, so "9-2" is item 9 with class 2. Only 9202 is passed, yet
        // 9201 must also get a row, and the second call must not add duplicates.
        new PermitManager(null).setGrant(1, new String[] {"9-2"}, new String[] {"9202-2"});
        new PermitManager(null).setGrant(1, new String[] {"9-2"}, new String[0]);
        // The shared prefix ends in "and " so each assertion appends its own condition.
        String count = "select count(*) from runadmin.dbo.grantinfo where type=1 and id=1 and class_id=2 and ";
        assertEquals("1", db.querySingleData(count + "isservice=1 and item_id=9"));
        assertEquals("1", db.querySingleData(count + "isservice=0 and item_id=9201"));
        assertEquals("1", db.querySingleData(count + "isservice=0 and item_id=9202"));
    }

    @Test
    public void aUnitIsNotMovedUnderItsOwnChild() throws Exception {
        DeptManager dm = new DeptManager(null);
        dm.add(req("dept_id", "1", "Name", "一科"));
        String parent = db.querySingleData("select id from runadmin.dbo.deptinfo where name='一科'");
        dm.add(req("dept_id", parent, "Name", "一科一组"));
        String child = db.querySingleData("select id from runadmin.dbo.deptinfo where name='一科一组'");
        try {
            // subtype child asks to put the parent under its own child; this must throw and leave
            // the parent's superior_id at 1.
            dm.deptJoinOrChild(req("dept_id", parent, "selectdept", child, "subtype", "child"));
            fail("a unit cannot go under its own child");
        } catch (Exception expected) {
        }
        assertEquals("1", db.querySingleData("select superior_id from runadmin.dbo.deptinfo where id=" + parent));
    }

    @Test
    public void departmentIsAddedAndPasswordChanged() throws Exception {
        new DeptManager(null).add(req("dept_id", "1", "Name", "档案室"));
        // The id comes back as text. For id "12", "0000".substring(2) is "00", so the expected
        // hierarchy is the parent's followed by "0012"; an id longer than four digits would make
        // substring throw.
        String id = db.querySingleData("select id from runadmin.dbo.deptinfo where name='档案室'");
        // the hierarchy is the parent's followed by the id padded to four digits
        assertEquals(db.querySingleData("select hierarchy from runadmin.dbo.deptinfo where id=1") + "0000".substring(id.length()) + id,
            db.querySingleData("select hierarchy from runadmin.dbo.deptinfo where id=" + id));
        UserManager um = new UserManager(null);
        // A wrong old password answers the error text and changes nothing. After the next call,
        // oa6wang's password is new1 for the rest of the run.
        assertTrue(um.changePwd("oa6wang", "wrong", "new1").contains("密码错误"));
        um.changePwd("oa6wang", "pw", "new1");
        OaServer.Client browser = new OaServer.Client();
        assertTrue(browser.login("oa6wang", "pw").contains("口令错误"));
        assertFalse(new OaServer.Client().login("oa6wang", "new1").contains("口令错误"));
    }

    @Test
    public void archiveRecordIsUpdatedWhenAFlagFieldComesLast() {
        // The table has the flag column xgbz last, which is the case under test.
        db.ExecSql("create table da_wjtm(lsh int,tm varchar(50),xgbz varchar(2))");
        db.ExecSql("insert into da_wjtm(lsh,tm) values(1,'旧题名')");
        // Values and field names are paired by position, so tm gets the new title and xgbz gets
        // "1"; the row with lsh 1 must then hold the new title.
        SqlSet.UpdateDA(new String[] {"新题名", "1"}, new String[] {"tm", "xgbz"}, "da_wjtm", 1, "2", db);
        assertEquals("新题名", db.querySingleData("select tm from da_wjtm where lsh=1"));
    }

    @Test
    public void peopleTreeKeepsPeopleBesideSubDepartments() {
        // The added unit gives department 1 both people and a sub-department, and the generated
        // script must hold the people entry and the sub-department entry side by side.
        db.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000001','资料室',11)");
        String tree = new TreeManager(null).getServiceEmpPermitTree();
        assertTrue(tree, tree.contains("dir[3] = new Array('人员'") && tree.contains("dir[4]=new Array('子部门'"));
    }

    @Test
    public void copyPanelListsTheDepartments() throws Exception {
        new DeptManager(null).add(req("dept_id", "1", "Name", "复印室"));
        String html = SqlSet.displayCopyDiv(db);
        // Department labels are indented with two &nbsp; before the name.
        assertTrue(html, html.contains(">&nbsp;&nbsp;复印室</label>"));
    }

    @Test
    public void deletedUserLosesOwnGrants() {
        // user() returns the new id, and the type 0 grant row is keyed by that id; deleteMan must
        // remove it.
        int u = DocumentFlowTest.user("oa6zhao", "赵六");
        db.ExecSql("insert into runadmin.dbo.grantinfo values(0," + u + ",1,5,1,0,0,0,0)");
        UserManager.deleteMan(u, db);
        assertNull(db.querySingleData("select id from runadmin.dbo.grantinfo where type=0 and id=" + u));
    }

    @Test
    public void remindersAreQueued() throws Exception {
        // msg_title and msg_content are set as fields before AllOnTimeMessAlert, which must queue
        // a row for wang in tracqdata.dbo.tbl_alert.
        CustomAction ca = new CustomAction(null);
        ca.msg_title = "催办";
        ca.msg_content = "请尽快处理合同";
        ca.AllOnTimeMessAlert(wang);
        assertNotNull(db.querySingleData("select user_id from tracqdata.dbo.tbl_alert where user_id=" + wang
            + " and msg_content='请尽快处理合同'"));
        int list = DocumentFlowTest.draft("需要督办的公文");
        // With subtype "db" the call must write a GwDuban row carrying the document's title and
        // queue an alert with msgContent. The table name, sender, document and workflow follow in
        // that order.
        SqlSet.duBanGw(req("subtype", "db", "msgContent", "请今天办完", "clerkID", "" + li, "ontimeMess", "103"),
            "gwlist", zhang, list, wf, null);
        assertEquals("需要督办的公文", db.querySingleData("select gwname from GwDuban where gwid=" + list));
        assertNotNull(db.querySingleData("select user_id from tracqdata.dbo.tbl_alert where msg_content='请今天办完'"));
        // without subtype nothing is sent
        SqlSet.duBanGw(req("msgContent", "不发"), "gwlist", zhang, list, wf, null);
        assertNull(db.querySingleData("select gwid from GwDuban where dbcontent='不发'"));
    }

    @Test
    public void workCalendarCountsHolidays() {
        WorkDate wd = new WorkDate(null);
        // 2026-03-02 is a Monday; the Tuesday becomes a holiday, the Saturday a working day
        assertTrue(wd.addSpeDate("2026-03-03", false));
        assertTrue(wd.addSpeDate("2026-03-07", true));
        assertFalse(wd.addSpeDate("2026-03-03", true)); // a day is entered once
        assertFalse(wd.isWorkDate("2026-03-03"));
        assertTrue(wd.isWorkDate("2026-03-07"));
        // Monday to Sunday normally has five working days; losing the Tuesday and gaining the
        // Saturday keeps the count at 5.
        assertEquals(5, wd.getWorkDays("2026-03-02", "2026-03-08"));
        // Two working days after the Monday skip the Tuesday holiday: Wednesday is the first and
        // Thursday the second.
        assertEquals("2026-03-05", wd.getEndDate("2026-03-02", 2));
    }

    @Test
    public void dailyOverdueCheckRunsBesideAUsersCheck() {
        String today = Md5.date("yyyyMMdd");
        // A check row for one user dated today already exists, yet the check for all users must
        // still run and write its own row with today's date.
        db.ExecSql("insert into toDealExpTime(updateTime,userName) values(?,'oa6li')", new String[] {today});
        new WorkDate(null).ListAllExpTimeGwOneDay();
        assertEquals(today, db.querySingleData("select updateTime from toDealExpTime where userName='all'"));
    }

    @Test
    public void oldDocumentFilesAreRemovedOnceADay() throws Exception {
        File docfile = new File(OaServer.WEBAPP, "RunOffice/docfile");
        File old = new File(docfile, "old.doc"), fresh = new File(docfile, "fresh.doc");
        old.createNewFile();
        fresh.createNewFile();
        // 3 * 86400000 ms is three days, so old.doc dates back three days while fresh.doc keeps
        // the current time.
        old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        // The per-day marker sign<yyyyMMdd> is removed so the clean-up runs; afterwards it exists
        // again, which is what limits the clean-up to once a day.
        new File(docfile, "sign" + Md5.date("yyyyMMdd")).delete();
        SqlSet.deleteExpTimeFileOfDOCFILE(OaServer.WEBAPP.getAbsolutePath());
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(new File(docfile, "sign" + Md5.date("yyyyMMdd")).exists());
    }

    @Test
    public void informationFlowIsSavedAndReadBack() throws Exception {
        db.ExecSql("insert into runadmin.dbo.sysinfo(service_id,superior_id,id,name,tabindex) values(1,0,9006,'通知',1)");
        // number=2 declares two floors, each given by flowN and listusersN. flowStatus1 is
        // multi-valued and is stored as "`1`3`".
        HRHttpReq r = req("subtype", "save", "number", "2", "flow1", "" + li, "listusers1", "李四", "flow2", "" + wang,
            "listusers2", "王五", "E_SORTNAME", "通知公告", "readmanIds", "" + zhang);
        r.setParameter("flowStatus1", new String[] {"1", "3"});
        InfoFlow flow = new InfoFlow(null);
        flow.saveData(r, 9006);
        // Element 2 of getAllClobInfo holds the XML. getValueByXML gives one row per floor: the
        // user ids, the names, the status string and an empty fourth value.
        String[][] floors = flow.getValueByXML(flow.getAllClobInfo(9006)[2]);
        assertArrayEquals(new String[] {"" + li, "李四", "`1`3`", ""}, floors[0]);
        assertEquals("王五", floors[1][1]);
        assertEquals("通知公告", db.querySingleData("select name from runadmin.dbo.sysinfo where id=9006"));
        // a child that inherits the flow of a parent without settings is refused
        db.ExecSql("insert into runadmin.dbo.sysinfo(service_id,superior_id,id,name,tabindex) values(1,9008,9007,'子栏目',2)");
        try {
            flow.saveData(req("subtype", "save", "flownumber", "4"), 9007);
            fail("no parent settings");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("上级栏目的设置不存在"));
        }
    }

    @Test
    public void hrOaPageBeans() {
        int list = DocumentFlowTest.draft("旧版查询的公文");
        // A session bean built for the gwlist table and this document must report wf as its form
        // id.
        assertEquals(wf, new OASession_Bean("gwlist", wf, list, null).getCurrentFormID_Sess());
        // The second element is an SQL condition joined into the search, here matching the biaoti
        // control's value; 10 and 1 are the page size and page number.
        String html = new DataGridValue2(null).getToSearchGWlist(new String[] {Md5.date("yyyy"),
            " and controlname='biaoti' and controlvalue like '%旧版查询%'", "" + wf, "", "0", "gwlist"}, 10, 1, null);
        assertTrue(html, html.contains("旧版查询的公文"));
        // A year without documents gives the no-data message naming that year.
        html = new DataGridValue2(null).getToSearchGWlist(new String[] {"1999", "", "" + wf, "", "0", "gwlist"}, 10, 1, null);
        assertTrue(html, html.contains("没有1999年数据"));
    }
}
