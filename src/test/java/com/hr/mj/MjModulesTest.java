/*
 * Drives the page beans of the regional modules (supervision roles and receipts, surveys, room
 * registration, reception and region transfer, goods tree, guestbook, menus) directly with
 * HRHttpReq parameter maps instead of HTTP requests, then checks the rows they leave in RunInfo
 * tables. start() logs in and adds department 7501 with users 10051 and 10052, which the tests use
 * as actors, and count() is the shared row-count helper. Tests share one database, so counts taken
 * over a whole table assume no other test writes to that table.
 */
package com.hr.mj;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;
import com.hr.util.MyHash;

/** The page beans of the regional modules with real requests against the installed database. */
public class MjModulesTest {
    /**
     * Set in start() after login and shared by every test and by count().
     */
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        new OaServer.Client().login("su", "su");
        op = new BaseDataOP(null);
        op.ExecSql("insert into RunAdmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,7501,'监察室',4)");
        // Both users are placed in department 7501 with the same status; the email column doubles
        // as their account name.
        String user = "insert into RunAdmin.dbo.userinfo(id,name,email,privatekey,dept_id,tabindex,status) values(?,?,?,'x',7501,5,'在职')";
        op.ExecSql(user, new String[] {"10051", "周一", "zhouyi"});
        op.ExecSql(user, new String[] {"10052", "吴二", "wuer"});
    }

    static int count(String table, String where) {
        // The table name and where clause are pasted into the SQL; an empty where counts the whole
        // table.
        return Integer.parseInt(op.querySingleData("select count(*) from RunInfo.dbo." + table + " " + where));
    }

    @Test
    public void supervisionRolesReceiptsAndServedUnits() {
        ZfjdAdmin zfjd = new ZfjdAdmin(null);
        // User ids are stored as a comma-wrapped list; this seeded row is what makes
        // getAdminRoleType(10051) return 6 below.
        op.ExecSql("insert into RunInfo.dbo.zfjd_roleset(id,roleid,deptid,userid) values(1,6,1,',10051,')");
        HRHttpReq req = new HRHttpReq();
        // se_username carries two values, but the stored list ends up as ",10052,", holding only
        // the numeric id.
        req.setParameter("se_username", new String[] {"10052", "x"});
        zfjd.addRoleSet(req, 7501, "监察室", 10051);
        // addRoleSet stores its setting under roleid 7 for the given department.
        assertEquals(",10052,", op.querySingleData("select userid from RunInfo.dbo.zfjd_roleset where roleid=7 and deptid=7501"));
        // saved again, the setting is reported as saved
        assertTrue(zfjd.addRoleSet(req, 7501, "监察室", 10051));
        assertTrue(zfjd.zhifaren(10052));
        assertEquals(6, zfjd.getAdminRoleType(10051));
        // User 10000 appears in no role row, so the lookup falls back to -1.
        assertEquals(-1, zfjd.getAdminRoleType(10000));
        // receipts with and without a questionnaire answer
        String r = "insert into RunInfo.dbo.zfjd_receipt(id,bianhao,deptid,zhifashijian,createtime) values(?,?,7501,?,?)";
        op.ExecSql(r, new String[] {"21", "ZF-021", "2024-03-02", "2024-03-02 09:00:00"});
        op.ExecSql(r, new String[] {"22", "ZF-022", "2024-03-09", "2024-03-09 09:00:00"});
        zfjd.insertQuestionNaire(21, "ZF-021");
        zfjd.insertQuestionNaire(22, "ZF-022");
        // Moving questionnaire 22 to 10 March is what lets the date filter below tell the two
        // receipts apart.
        op.ExecSql("update RunInfo.dbo.zfjd_questionnaire set createtime='2024-03-10 10:00:00' where receiptid=22");
        // Both receipts belong to 7501, so the department alone does not separate them; with final
        // argument 1 only receipt 21 comes back.
        assertArrayEquals(new String[] {"21"}, zfjd.getQuestionnaireReceiptid("", "7501", "", "", 1));
        // With final argument 2 and the range 5 to 31 March, only receipt 22, whose questionnaire
        // is dated 10 March, matches.
        assertArrayEquals(new String[] {"22"}, zfjd.getQuestionnaireReceiptid("", "", "2024-03-05", "2024-03-31", 2));
        // units served are filed under their region and pollution type
        HRHttpReq unit = new HRHttpReq();
        unit.setParameter("dwmc", "化工厂");
        unit.setParameter("xzqytype", "城区");
        unit.setParameter("wrytype", "废水");
        assertTrue(zfjd.addFuwuduixiangObj(unit, 0, 10051, ""));
        // Only the unit name changes; region and pollution type stay the same for the second unit.
        unit.setParameter("dwmc", "印染厂");
        assertTrue(zfjd.addFuwuduixiangObj(unit, 0, 10051, ""));
        // Two type rows in all, one for the region 城区 and one for 废水, shows the second unit reused
        // both instead of adding new ones.
        assertEquals(2, count("zfobjtype", ""));
        String type = op.querySingleData("select id from RunInfo.dbo.zfobjtype where name='废水'");
        assertEquals(2, count("zfobjectlist", "where superid=" + type));
        String[] days = zfjd.getDateArrayOfMonth(0);
        // Day 0 of the array is the first day of the current month, formatted yyyy-MM-dd.
        assertEquals(Md5.date("yyyy-MM") + "-01", days[0]);
    }

    @Test
    public void surveyQuestionsAndAnswers() {
        SurveyAdmin survey = new SurveyAdmin(null);
        HRHttpReq q = new HRHttpReq();
        q.setParameter("F_biaoti", "对执法人员的态度是否满意");
        q.setParameter("F_questiontype", "1");
        q.setParameter("name", new String[] {"满意", "一般"});
        q.setParameter("score", new String[] {"2", "1"});
        // A question of type 1 with two options scored 2 and 1, filed under superior 31; the call
        // returns the new question id.
        int q1 = survey.insertSurveyQuestionoptionInfo(q, 0, 31, 10051);
        HRHttpReq q2req = new HRHttpReq();
        q2req.setParameter("F_biaoti", "其他意见");
        q2req.setParameter("F_questiontype", "3");
        // Type 3 takes free text and carries no options.
        int q2 = survey.insertSurveyQuestionoptionInfo(q2req, 0, 31, 10051);
        String[][] options = survey.getSurveyQuestionoptionArr(new String[] {String.valueOf(q1)});
        assertEquals(2, options.length);
        // Column 2 of an option row holds its name and column 1 its id, which the answer below
        // refers to.
        assertEquals("满意", options[0][2]);
        HRHttpReq a = new HRHttpReq();
        a.setParameter("questionnames", new String[] {"q_" + q1, "q_" + q2});
        a.setParameter("questiontype_" + q1, "1");
        // Each answer value is "optionid_score"; the second value names option id 0.
        a.setParameter("q_" + q1, new String[] {options[0][1] + "_2", "0_5"});
        a.setParameter("questiontype_" + q2, "3");
        a.setParameter("q_" + q2, "希望多来检查");
        survey.insertSurveyQuestionOptionScope(a, 31, 10052);
        // the answer without an option (id 0) is not counted
        assertEquals(1, count("wjdt_surveyquestionoptionscope", "where superiorid=31"));
        assertEquals("希望多来检查", op.querySingleData("select content from RunInfo.dbo.wjdt_surveyquestionoptionvalue where questionid=" + q2).trim());
        // One scope row per answered question, so both questions count for user 10052.
        assertEquals(2, count("wjdt_surveyquestionscope", "where superiorid=31 and userid=10052"));
    }

    @Test
    public void roomsRegisteredForADocument() {
        // Both rooms hang under building 41 and start out as 空置.
        String room = "insert into RunInfo.dbo.fygl_fangyuanxinxi(superiorid,id,addrid,name,state) values(41,?,41,?,'空置')";
        op.ExecSql("insert into RunInfo.dbo.fygl_address(superiorid,id,name,flag) values(-1,41,'一号楼',0)");
        op.ExecSql(room, new String[] {"42", "101"});
        op.ExecSql(room, new String[] {"43", "102"});
        DyfyAdmin dyfy = new DyfyAdmin(null);
        // Room numbers are comma-separated while room ids and their flags are semicolon-separated,
        // position by position.
        assertTrue(ParseExcelFun.insert_roomregister("16", "501", "2024", "10051", "7501", "101,102", "42;43", "0;0"));
        assertEquals("已出租", dyfy.getFangyuanState(41, 42));
        assertEquals("已出租", dyfy.getFangyuanState(41, 43));
        // registered again with one room: the other is freed; a room id that is no number is left out
        ParseExcelFun.insert_roomregister("16", "501", "2024", "10051", "7501", "101", "42;x", "0;0");
        assertEquals("空置", dyfy.getFangyuanState(41, 43));
        assertEquals("已出租", dyfy.getFangyuanState(41, 42));
        // Registering gwid 501 again replaces its registration instead of adding a second one.
        assertEquals(1, count("fygl_roomregister", "where gwid=501"));
        // Only room 42 is left registered, since "x" was dropped.
        assertEquals(1, count("fygl_roomnumberregister", ""));
    }

    @Test
    public void aBuildingUnderASecondRootIsFoundUnderNoRoot() {
        String addr = "insert into RunInfo.dbo.fygl_address(superiorid,id,name,flag,tabindex) values(?,?,?,0,?)";
        op.ExecSql(addr, new String[] {"-1", "81", "二号楼", "1"});
        op.ExecSql(addr, new String[] {"-1", "83", "三号楼", "2"});
        op.ExecSql(addr, new String[] {"83", "84", "一单元", "1"});
        // Unit 84 lies under building 83, the second root; getRootID(84, true) reports -1 for it.
        assertEquals(-1, new DyfyAdmin(null).getRootID(84, true));
    }

    @Test
    public void receptionDetailsAndTheDataSentOn() throws Exception {
        ReceiveAdmin receive = new ReceiveAdmin(null);
        HRHttpReq req = new HRHttpReq();
        req.setParameter("xingming", new String[] {"陈三", "林四"});
        req.setParameter("danweimingcheng", new String[] {"省厅", "省厅"});
        req.setParameter("zhiwu", new String[] {"处长", "科长"});
        req.setParameter("dianhua", new String[] {"1", "2"});
        req.setParameter("zhichumingcheng", new String[] {"用餐"});
        req.setParameter("zhichushijian", new String[] {"2024-03-05"});
        req.setParameter("feiyongjine", new String[] {"300"});
        req.setParameter("beizhu", new String[] {""});
        // The method returns the superior id it was given, here 61.
        assertEquals(61, receive.insertReceiveMessageInfo(req, 61, 10051));
        assertEquals(2, count("jdgl_laifangrenyuan", "where superiorid=61"));
        req.setParameter("xingming", new String[] {"陈三"});
        receive.insertReceiveMessageInfo(req, 61, 10051);
        // Saving again with one visitor replaces the earlier two instead of adding to them.
        assertEquals(1, count("jdgl_laifangrenyuan", "where superiorid=61"));
        // The single expense row is replaced as well, not duplicated.
        assertEquals(1, count("jdgl_feiyonglist", "where superiorid=61"));
        // regions are sent on to the province system (pool "oracle" of xml/db.xml)
        BaseDataOP province = (BaseDataOP) BaseDataOPFactory.getBaseDataOP("oracle", "xml/db.xml");
        // Clearing the province table first means the counts below see only this test's transfer.
        province.ExecSql("delete from regionalism");
        op.ExecSql("insert into RunInfo.dbo.regionalism(superiorid,id,name,szcode) values(-1,62,'城东区','0101')");
        op.ExecSql("insert into RunInfo.dbo.regionalism(superiorid,id,name,szcode) values(-1,63,'城西区','0102')");
        // Both regions are sent and can be read back by their szcode.
        receive.importData(1);
        assertEquals("城西区", province.querySingleData("select name from regionalism where szcode='0102'"));
        receive.importData(9);
        // After the call with 9 the province table still holds exactly the two regions.
        assertEquals("2", province.querySingleData("select count(*) from regionalism"));
    }

    @Test
    public void goodsTreeFilteredByAnItemWhoseParentHasTheLargerId() {
        String item = "insert into RunInfo.dbo.bgyp_goodsitem(superiorid,id,name,tabindex) values(?,?,?,1)";
        op.ExecSql(item, new String[] {"-1", "100", "办公设备"});
        op.ExecSql(item, new String[] {"100", "50", "电脑"});
        op.ExecSql(item, new String[] {"50", "20", "笔记本"});
        TableHTML tree = new TableHTML(null);
        // Filtering by id 20 builds the path 100 → 50 → 20 even though the parent ids are larger
        // than the child; the second call must not add to the list.
        tree.parseHierarchy(-1, 0, "20");
        tree.parseHierarchy(-1, 0, "20");
        // One list entry per level: three levels, with level 0 holding only 办公设备.
        assertEquals(3, tree.getHierarchyList().size());
        assertEquals("办公设备", ((String[][]) tree.getHierarchyList().get(0))[0][1]);
        assertEquals(1, ((String[][]) tree.getHierarchyList().get(0)).length);
        tree.parseHierarchy(100);
        // Below 100 only item 20 has no children, so one leaf is counted.
        assertEquals(1, tree.getAllLeafCount(100));
    }

    @Test
    public void guestbookAndMenus() throws Exception {
        String msg = "insert into RunInfo.dbo.leaveboard(id,title,userid) values(?,?,10051)";
        op.ExecSql(msg, new String[] {"71", "建议增加停车位"});
        op.ExecSql(msg, new String[] {"72", "食堂意见"});
        LeaveBoard board = new LeaveBoard(null);
        MyHash publish = new MyHash();
        publish.set("publishdate", "2024-03-05");
        assertTrue(board.publishMessage(71, publish));
        publish.set("publishdate", "2024-03-06");
        // A second publish with another date leaves the first date in place, as the next line
        // checks.
        board.publishMessage(71, publish);
        assertEquals("2024-03-05", op.querySingleData("select publishdate from RunInfo.dbo.leaveboard where id=71"));
        assertTrue(board.deleteMessage(new String[] {"72"}));
        // Counting the whole table assumes 71 and 72 are its only rows; after deleting 72 just 71
        // remains.
        assertEquals(1, count("leaveboard", ""));
        File menu = new File("target/mj-menu.xml");
        // The file is encoded in GB2312 to match its header; the admin parameter is computed from
        // roletype and then used in the second cell's display.
        Files.write(menu.toPath(), ("<?xml version=\"1.0\" encoding=\"gb2312\"?><root><menusconfig_1 name=\"政风监督\"><parms>"
            + "<parm name=\"admin\">booleanvalue://${roletype}==1</parm></parms><menus>"
            + "<cell><name>回执联</name><href>receipt.jsp</href><display>true</display></cell>"
            + "<cell><name>角色设置</name><href>role.jsp</href><display>${admin}</display></cell>"
            + "<cell><name>科室</name><href>dept.jsp</href><display>booleanvalue://\"${deptname}\".endsWith(\"科\")</display></cell>"
            + "</menus></menusconfig_1></root>").getBytes("GB2312"));
        HRHttpReq req = new HRHttpReq();
        req.setParameter("roletype", "6");
        // The department name contains double quotes and is pasted inside the quoted expression of
        // the third cell, which must still evaluate.
        req.setParameter("deptname", "\"先锋\"科");
        MenuConfig config = new MenuConfig(menu.getPath(), 1, req);
        assertEquals("政风监督", config.getAppName());
        // All three cells are listed, whatever their display value.
        assertEquals(3, config.getMenusCellBeanList().size());
        // roletype 6 is not 1, so admin, and with it the role menu's display, becomes false.
        assertEquals("false", ((MenuConfigBean) config.getMenusCellBeanList().get(1)).getMenuDisplay());
        // The quoted department name ends with 科, so the third cell shows.
        assertEquals("true", ((MenuConfigBean) config.getMenusCellBeanList().get(2)).getMenuDisplay());
    }
}
