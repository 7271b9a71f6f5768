/*
 * Checks the work-appraisal module against a started OaServer. The class setup adds two users,
 * plus two workcheckconfig rows that give 10201 roles in two departments. The tests read periods,
 * roles, menus, trees, posts and reminders back from that shared data. Config and permit objects
 * load RunWorkCheck/menu.xml from the web root, and the period test generates rows from check.xml.
 * All tests share the static op and the seeded rows, and several insert fixed ids.
 */
package com.hr.workCheck;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;

/** Appraisal periods and roles, the reminder for periods whose alert date has come. */
public class WorkCheckTest {
    static BaseDataOP op;
    /**
     * Path of the menu file from which WorkCheckConfig and WorkCheckPermit read roles and menu
     * entries.
     */
    static String menu = new File(OaServer.WEBAPP, "RunWorkCheck/menu.xml").getPath();

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(10201,'王五','ww',1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(10202,'赵六','zl',1)");
        // User 10201 gets role 3 in department 1 and role 42 in department 7; 10202 gets no row,
        // which the role asserts below rely on.
        op.ExecSql("insert into workcheckconfig(id,deptid,roletype,memberid) values(1,1,3,10201)");
        op.ExecSql("insert into workcheckconfig(id,deptid,roletype,memberid) values(2,7,42,10201)");
    }

    @Test
    public void periodsAndRoles() throws Exception {
        new WorkCheckConfig(null, menu).autoCreateCheckID(new File(OaServer.WEBAPP, "RunWorkCheck/check.xml").getPath());
        int year = Integer.parseInt(Md5.date("yyyy"));
        // autoCreateCheckID writes periods filed under this year and the next; eight in all are
        // expected across both.
        assertEquals("8", op.querySingleData("select count(*) from workcheck where nd in(" + year + "," + (year + 1) + ")"));
        // the fourth quarter is counted from 1 January of the next year: written from 22 December on
        assertEquals(year + "-12-22", op.querySingleData("select begindate from workcheck where nd=" + year + " and sortnum=4"));

        WorkCheck check = new WorkCheck(null);
        // Roles come back as dept,role pairs joined by semicolons in the order of the config rows:
        // 1,3;7,42.
        assertEquals("1,3;7,42", check.getRoles(10201));
        // Only department 1 is returned, where 10201 holds role 3; department 7, where the role is
        // 42, is left out.
        assertArrayEquals(new String[] {"1"}, check.getAdminDeptOfDeptAdmin(10201));
        // A user without config rows gets an empty string rather than null.
        assertEquals("", check.getRoles(10202));

        WorkCheckPermit admin = new WorkCheckPermit(10201, WorkCheckConfig.AppCname, WorkCheckConfig.CheckFolder, menu, null);
        assertTrue(admin.isRole(3));
        assertEquals("考核评分", admin.getMenu()[0][0]);
        WorkCheckPermit staff = new WorkCheckPermit(10202, WorkCheckConfig.AppCname, WorkCheckConfig.CheckFolder, menu, null);
        // 10202 has no config row, yet isRole(5) holds and the menu has one entry, against the
        // longer menu of the role-3 user.
        assertTrue(staff.isRole(5));
        assertEquals(1, staff.getMenu().length);
    }

    @Test
    public void awardAndTrainingTreesOverHttp() throws Exception {
        OaServer.Client c = new OaServer.Client();
        c.login("su", "su");
        assertTrue(c.get("/RunTree/treeimpl.jsp?treename=com.hr.workCheck.AwardAndTrainTree&isfrom=2").contains("奖励管理"));
        assertEquals(200, c.status);
        assertTrue(c.get("/RunTree/treeimpl.jsp?treename=com.hr.workCheck.AwardAndTrainTree&isfrom=3").contains(WorkCheckConfig.TrainAppCname));
        assertEquals(200, c.status);
    }

    @Test
    public void postsOfAUserAreHisOwn() throws Exception {
        // Post 903 lists personids 110201, which contains 10201 as text; the single expected
        // result 904 shows membership is matched by whole id.
        op.ExecSql("insert into runinfo.dbo.postinfo(ID,postname,deptID,personids,by4) values(903,'科长',1,'110201',903)");
        op.ExecSql("insert into runinfo.dbo.postinfo(ID,postname,deptID,personids,by4) values(904,'科员',1,'10201,10202',903)");
        String[][] posts = new CheckStandardToHTML(null).getUserPostInfo(903, 10201, 0);
        assertEquals(1, posts.length);
        assertEquals("904", posts[0][0]);
    }

    @Test
    public void postTreeLeadsToTheAdministeredDepartment() throws Exception {
        // A department and its child are inserted by hierarchy code, each id taken as max(id)
        // right after its insert.
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000011',?,11)", new String[] {"考核一处"});
        String upper = op.querySingleData("select max(id) from runadmin.dbo.deptinfo");
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(?,'000000110001',?,12)", new String[] {upper, "考核一科"});
        String lower = op.querySingleData("select max(id) from runadmin.dbo.deptinfo");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(10203,'孙七','sq',?)", new String[] {lower});
        op.ExecSql("insert into workcheckconfig(id,deptid,roletype,memberid) values(3,?,3,10203)", new String[] {lower});
        // 10203 is given role 3 in the lower department; the tree for that user shows only the
        // upper department at root -1 and leads down to the lower one.
        PostTree tree = new PostTree();
        tree.setUserId(10203);
        String[][] top = tree.getNodeValue("-1");
        assertEquals(1, top.length);
        assertEquals(upper, top[0][0]);
        assertEquals(lower, tree.getNodeValue(upper)[0][0]);
    }

    @Test
    public void roleNamesAndDisplayedRolesFromOneConfig() throws Exception {
        WorkCheckConfig config = new WorkCheckConfig(null, menu);
        assertEquals("部门经理", config.getCnameOfRole(42));
        // Four of the roles read from the menu file are marked for display.
        assertEquals(4, config.getIsDisplayRole().length);
    }

    @Test(expected = Exception.class)
    public void aMissingMenuIsRefused() throws Exception {
        new WorkCheckConfig(null, new File(OaServer.WEBAPP, "RunWorkCheck/none.xml").getPath());
    }

    @Test
    public void reminderForOpenPeriods() {
        String today = Md5.date("yyyy-MM-dd");
        // Period 901 alerts today and 902 alerts in 2099-06-01; only 901 is due for reminders.
        op.ExecSql("insert into workcheck(id,name,periodtype,nd,sortnum,begindate,alertdate,enddate) values(901,'测试季度',2,2099,1,?,?,'2099-12-31')",
            new String[] {today, today});
        op.ExecSql("insert into workcheck(id,name,periodtype,nd,sortnum,begindate,alertdate,enddate) values(902,'未到提醒',2,2099,2,?,'2099-06-01','2099-12-31')",
            new String[] {today});
        // Both posts hold 10201 and 10202, and the WorkCheckReport row marks 10202 as having filed
        // for 901, so only 10201 is reminded.
        op.ExecSql("insert into runinfo.dbo.postinfo(ID,postname,deptID,personids,by4) values(901,'科员',1,'10201,10202',901)");
        op.ExecSql("insert into runinfo.dbo.postinfo(ID,postname,deptID,personids,by4) values(902,'科员',1,'10201,10202',902)");
        op.ExecSql("insert into WorkCheckReport(id,nd,sortnum,userid,deptid) values(901,2099,1,10202,-1)");
        WorkCheck.alertWrokCheck(null, -1);
        // Running the reminder twice still yields one row, so a run does not resend an alert
        // already recorded.
        WorkCheck.alertWrokCheck(null, -1);
        String[][] sent = op.queryRowAndCol("select alertuser,content from alertInfoList where TraceNumber like 'workcheck_alert_%'");
        assertEquals(1, sent.length);
        assertEquals("10201", sent[0][0]);
        // The text is built from the user name, the period name and its end date.
        assertEquals("王五同志，测试季度的考核总结尚未填写，请于2099-12-31前填写！", sent[0][1]);
    }
}
