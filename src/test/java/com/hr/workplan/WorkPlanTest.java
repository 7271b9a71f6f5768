/*
 * Checks work plans end to end on seeded office data. Admin saves a plan from request fields with
 * one reporter object per department, assigns reporters and decides which periods can be written
 * or read. Work creates and saves a result for one period, and Display does the Monday-to-Sunday
 * week arithmetic. OfficeSeed supplies the department and users, and WorkVar.createTab is called
 * once before the tests. Plans made in one test are left in place for the others.
 */
package com.hr.workplan;

import static com.hr.gw.GwSeed.req;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OfficeSeed;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.MyHash;

/** Work plans (Admin), their reporters and results (Work), and the week arithmetic (Display). */
public class WorkPlanTest {
    static BaseDataOP op;

    @BeforeClass
    public static void seed() throws Exception {
        OfficeSeed.ensure();
        op = new BaseDataOP(null);
        WorkVar.createTab(op, 0);
    }

    @Test
    public void monthlyPlanIsReportedAndKeptOnceItHasResults() throws Exception {
        String y = Md5.date("yyyy");
        Admin a = new Admin(null);
        // D1 picks the period type, beginFrom/beginTime and endFrom/endTime give the reporting
        // window, and deptIDs lists the departments that each get a reporter object.
        MyHash plan = a.savePlan(req("subtype", "save", "D1", "月", "biaotiPrefix", "月度工作总结", "biaotiSuffix", "月", "sel", "1", "sel0", "0",
            "beginFrom", "第", "beginTime", "0", "begindate", y + "-01-01", "endFrom", "后", "endTime", "10", "enddate", y + "-12-31",
            "localAdminID", "" + OfficeSeed.dept, "deptIDs", OfficeSeed.dept + ",1"));
        int id = Integer.parseInt(plan.getIgnoreCase("ID"));
        // Two report objects, one for each department in deptIDs.
        assertEquals(2, a.getObjArr(id).length);
        String obj = op.querySingleData("select id from PlanReportObj where deptID=" + OfficeSeed.dept);
        // fid 1 assigns a reporter to a report object and returns an empty string when done, while
        // an unknown fid such as 7 returns the error text.
        assertEquals("", a.exec(req("fid", "1", "ReportObjid", obj, "reportUserid", "" + OfficeSeed.zhang, "reportUserName", "张三"), null));
        assertTrue(a.exec(req("fid", "7"), null).contains("未知Action类型!"));
        // Column 11 of a mission row holds the reporter's name.
        assertEquals("张三", a.getMissionList(OfficeSeed.zhang, 0, 1, 10, 1)[0][11]);
        // the current month is open for writing, the months before it can be read
        int month = Integer.parseInt(Md5.date("MM"));
        // Actions are indexed by month from zero, so month m sits at m-1: in March write is at
        // index 2 and read at index 1.
        String[] actions = a.getReportAction(a.getPlan(id), Integer.parseInt(y), 1);
        assertEquals("write", actions[month - 1]);
        if (month > 1) assertEquals("read", actions[month - 2]);
        Work w = new Work(null);
        // myPlanResultID gives the result id for this plan's month, department, year and reporter,
        // which savePlanResult then fills.
        int result = w.myPlanResultID(id, month, OfficeSeed.dept, Integer.parseInt(y), OfficeSeed.zhang, obj);
        w.savePlanResult(req("subtype", "saveTitle", "title", "本月工作总结", "content", "完成三项"), null, id, result, OfficeSeed.zhang);
        assertEquals("本月工作总结", w.getPlanResult(result).getIgnoreCase("title"));
        assertTrue(a.isExistsPlan(OfficeSeed.dept, id, month, Integer.parseInt(y), 1));
        // Once a result exists, delPlan refuses and leaves the reason in message instead of
        // throwing.
        a.delPlan(req("nID", "" + id));
        assertEquals("已存在记录,无法删除!!! ", a.message);
        try {
            // 年 is not an accepted period, so savePlan throws StatusException with the message
            // below.
            a.savePlan(req("subtype", "save", "D1", "年"));
            fail("a period that is none of 周 月 季 不定期");
        } catch (StatusException e) {
            assertEquals("选择的周期不对！！ ", e.getMessage());
        }
    }

    @Test
    public void reporterStaysWhenThePlanIsSavedAgain() throws Exception {
        String y = Md5.date("yyyy");
        Admin a = new Admin(null);
        String[] fields = {"subtype", "save", "D1", "月", "biaotiPrefix", "月度计划", "biaotiSuffix", "月", "sel", "1", "sel0", "0",
            "beginFrom", "第", "beginTime", "0", "begindate", y + "-01-01", "endFrom", "后", "endTime", "10", "enddate", y + "-12-31",
            "localAdminID", "" + OfficeSeed.dept, "deptIDs", "" + OfficeSeed.dept};
        int id = Integer.parseInt(a.savePlan(req(fields)).getIgnoreCase("ID"));
        String obj = op.querySingleData("select id from PlanReportObj where planID=" + id);
        a.exec(req("fid", "1", "ReportObjid", obj, "reportUserid", "" + OfficeSeed.li, "reportUserName", "李四"), null);
        // The same fields plus nID make the second save an update of this plan, and the reporter
        // set on its object must survive it.
        String[] again = new String[fields.length + 2];
        System.arraycopy(fields, 0, again, 0, fields.length);
        again[fields.length] = "nID";
        again[fields.length + 1] = "" + id;
        a.savePlan(req(again));
        assertEquals("李四", op.querySingleData("select reportManName from PlanReportObj where planID=" + id));
    }

    @Test
    public void weeklyPlanHasReportActions() throws Exception {
        String y = Md5.date("yyyy");
        Admin a = new Admin(null);
        MyHash plan = a.savePlan(req("subtype", "save", "D1", "周", "biaotiPrefix", "周计划", "biaotiSuffix", "周", "sel", "0", "sel0", "0",
            "beginFrom", "第", "beginTime", "0", "begindate", y + "-01-01", "endFrom", "后", "endTime", "3", "enddate", y + "-12-31",
            "localAdminID", "" + OfficeSeed.dept, "deptIDs", "" + OfficeSeed.dept));
        assertNotNull(a.getReportAction(plan, Integer.parseInt(y), 0));
    }

    @Test
    public void attachmentNameIsShownAsText() throws Exception {
        op.ExecSql("insert into PlanResultFJ(ID,PlanID,resultID,realName,saveFileName) values(9101,1,9101,?,'workPlan/a.doc')",
            new String[] {"R&D<计划>.doc"});
        // The stored name is HTML-escaped in the attachment table, so & < > appear as entities.
        assertTrue(new Work(null).getResultFjArr(9101, 0).contains(">R&amp;D&lt;计划&gt;.doc</td>"));
    }

    @Test
    public void resultOfADepartmentWithAQuoteIsMade() throws Exception {
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,hierarchy,name,tabindex) values(1,'00000009',?,9)", new String[] {"O'Neil组"});
        int dept = Integer.parseInt(op.querySingleData("select max(id) from runadmin.dbo.deptinfo"));
        // A department name holding a single quote is copied into PlanResult unchanged.
        int result = new Work(null).myPlanResultID(9102, 1, dept, 2099, OfficeSeed.zhang, "0");
        assertEquals("O'Neil组", op.querySingleData("select deptName from PlanResult where ID=" + result));
    }

    @Test
    public void weeksRunFromMondayToSunday() {
        // 2006-02-05 is a Sunday, so its week starts on Monday 2006-01-30, while Monday 2006-02-06
        // starts a new week.
        assertEquals("2006-01-30", Display.getFirst_Last_DateOfThisWeek("2006-02-05", 0)[0][0]); // a Sunday ends its week
        assertEquals("2006-02-06", Display.getFirst_Last_DateOfThisWeek("2006-02-06", 0)[0][0]);
        // Monday 9 January to Sunday 5 February 2006 is four whole weeks; Sunday the 8th belongs
        // to the week of 2 January and Saturday the 4th to the week of 30 January, so that range
        // spans five.
        assertEquals(4, Display.getWeeks("2006-01-09", "2006-02-05"));
        assertEquals(5, Display.getWeeks("2006-01-08", "2006-02-04"));
    }
}
