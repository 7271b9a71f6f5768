/*
 * Saves training notices through AddTrainMessage, then checks several areas in turn: sign-up and
 * audit (AddRegster), the paged lists (TrainMutiPage), who may sign up, training plans
 * (TrainPlan), the short notice form and the discussion. Start dates in the past, today or 2099
 * separate running from coming trainings. Sign-ups are kept on the plan's applicant column as
 * id:flag pairs. Two tests check that 801 is not confused with 10801, which ends in it or contains
 * it.
 */
package com.hr.hrm.train;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;
import com.hr.util.MyHash;

/** Training notices, sign-up and its audit, the lists, the refused deletion of a started training, the discussion. */
public class TrainTest {
    static BaseDataOP op;

    static HRHttpReq req(String... kv) {
        HRHttpReq r = new HRHttpReq();
        for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
        return r;
    }

    /**
     * The notice lists 10801 and 10802; getIgnoreCase reads the new id whatever the key's case.
     */
    static String plan(String title, String start, String end) throws Exception {
        MyHash row = new AddTrainMessage(null).save(req("biaoti", title, "proNumber", "20", "starttime", start, "endtime", end, "D1", "1",
            "address", "三楼", "teacher", "刘老师", "personIds", "10801,10802"), "add");
        return row.getIgnoreCase("id");
    }

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
    }

    @Test
    public void noticesSignUpAndAudit() throws Exception {
        // Starts in 2099, so it has not begun.
        String next = plan("消防培训", "2099-03-01", "2099-03-02");
        // Starts today, so it has begun when delete is tried below.
        String now = plan("安全培训", Md5.date("yyyy-MM-dd"), "2099-01-01");
        AddRegster reg = new AddRegster(null);
        reg.addShenqing(req("action", "save", "train_id", next, "user_id", "10801", "regContent", "报名"), 0, 10801);
        reg.addShenqing(req("action", "save", "train_id", next, "user_id", "10802", "regContent", "报名"), 0, 10802);
        String m1 = "" + reg.exists(next, "10801");
        // Flag 2 goes to the message row and into the applicant pair; the unaudited 10802 stays at
        // 1.
        reg.auditPass(m1, 2, "同意", next);
        assertEquals("2", op.querySingleData("select flag from runinfo.dbo.trainMessage where id=" + m1));
        assertEquals("10801:2, 10802:1", op.querySingleData("select applicant from runinfo.dbo.trainPlan where id=" + next).trim());

        TrainMutiPage page = new TrainMutiPage(null);
        // The third argument picks the list: 1 returns the coming training, 2 the running one.
        assertEquals("消防培训", page.getTrainList(10, 1, 1)[0][1]);
        assertEquals("安全培训", page.getTrainList(10, 1, 2)[0][1]);
        assertEquals(1, page.getApplitList(10, 1, Integer.parseInt(next), 1).length);

        // A started training is kept by delete.
        new AddTrainMessage(null).delete(Integer.parseInt(now));
        assertEquals(now, op.querySingleData("select id from runinfo.dbo.trainPlan where id=" + now));
        // A coming training is deleted together with its sign-up messages.
        new AddTrainMessage(null).delete(Integer.parseInt(next));
        assertNull(op.querySingleData("select id from runinfo.dbo.trainPlan where id=" + next));
        assertNull(op.querySingleData("select id from runinfo.dbo.trainMessage where train_id=" + next));
    }

    @Test
    public void aUserWhoseIdEndsAnothersKeepsHisOwnSignUp() throws Exception {
        String id = plan("急救培训", "2000-04-01", "2000-04-02");
        AddRegster reg = new AddRegster(null);
        reg.addShenqing(req("action", "save", "train_id", id, "user_id", "10801", "regContent", "报名"), 0, 10801);
        // 801 is the last three digits of 10801.
        reg.addShenqing(req("action", "save", "train_id", id, "user_id", "801", "regContent", "报名"), 0, 801);
        // Each sign-up is its own id:flag pair even though one id ends the other.
        assertEquals("10801:1, 801:1", op.querySingleData("select applicant from runinfo.dbo.trainPlan where id=" + id).trim());
        reg.auditPass("" + reg.exists(id, "10801"), 2, "同意", id);
        TrainMutiPage page = new TrainMutiPage(null);
        // Only 10801 was passed, so 801 gets nothing through the shared digits.
        assertEquals(1, page.getExamList(10, 1, 10801).length);
        assertEquals(0, page.getExamList(10, 1, 801).length);
    }

    @Test
    public void aUserWhoseIdIsPartOfAListedIdIsNotListed() throws Exception {
        int id = Integer.parseInt(new AddTrainMessage(null).save(req("biaoti", "质量培训", "starttime", "2099-08-01", "endtime", "2099-08-02",
            "D1", "1", "C2", "1", "C3", "-1", "personIds", "10801,10802"), "add").getIgnoreCase("id"));
        assertTrue(AddRegster.checkRegister(10802, id, op));
        // "801" appears inside "10801" as text but is not in the list, so it is refused.
        assertFalse(AddRegster.checkRegister(801, id, op));
        // by1 1: everyone but the listed people may sign up
        op.ExecSql("update runinfo.dbo.trainPlan set by1=1 where id=?", new String[] {"" + id});
        assertFalse(AddRegster.checkRegister(10801, id, op));
        assertTrue(AddRegster.checkRegister(801, id, op));
    }

    @Test
    public void trainingPlanIsSavedThenUpdated() throws Exception {
        TrainPlan plan = new TrainPlan(null);
        MyHash row = plan.saveTrain(req("subtype", "save", "D1", "月", "biaotiPrefix", "五月培训", "biaotiSuffix", "计划", "sel", "1", "sel0", "1",
            "queryManIds", "10801,10802", "begindate", "2099-05-01", "enddate", "2099-05-31", "localAdminID", "10801"));
        String id = row.getIgnoreCase("id");
        assertEquals("五月培训", row.getIgnoreCase("titlePrefix"));
        // The ids are stored with a comma and a space padding each end.
        assertEquals(" ,10801,10802, ", op.querySingleData("select canQueryMan from runinfo.dbo.PlanList where id=" + id));
        // an irregular plan (type 3) keeps no title suffix; the start date is not changed by an update
        row = plan.saveTrain(req("subtype", "save", "nID", id, "D1", "不定期", "biaotiPrefix", "临时培训", "biaotiSuffix", "不存", "begindate", "2099-06-01",
            "enddate", "2099-06-02"));
        // Expected: new prefix, old suffix 计划, old start date, new end date, and type 3 from D1
        // 不定期.
        assertEquals("临时培训,计划,2099-05-01,2099-06-02,3", row.getIgnoreCase("titlePrefix") + "," + row.getIgnoreCase("titleSuffix") + ","
            + row.getIgnoreCase("begindate") + "," + row.getIgnoreCase("enddate") + "," + row.getIgnoreCase("type"));
        // The count covers all of PlanList, so it holds only while no other test adds plans.
        assertEquals("1", op.querySingleData("select count(*) from runinfo.dbo.PlanList"));
    }

    @Test
    public void aNoticeAddedByTheShortFormKeepsItsPeople() throws Exception {
        // The short form takes other parameter names: postname becomes title and describ becomes
        // content.
        MyHash row = new AddTrainMessage1(null).save(req("postname", "档案培训", "proNumber", "5", "starttime", "2099-07-01", "D1", "1",
            "endtime", "2099-07-02", "setPersons", "李四", "address", "二楼", "traincost", "100", "phone", "123", "teacher", "王老师",
            "personIds", "10801", "describ", "归档", "intention", "提高"), "add");
        assertEquals("档案培训,王老师,10801,归档", row.getIgnoreCase("title") + "," + row.getIgnoreCase("teacher") + ","
            + row.getIgnoreCase("personIds") + "," + row.getIgnoreCase("content"));
    }

    @Test
    public void discussionPostsAreStoredAndListed() throws Exception {
        AddRegster reg = new AddRegster(null);
        // A post without title_id starts a topic, stored with title_id -1.
        reg.addMessage(req("userid", "10801", "message", "培训时间能否改到周五？"));
        // Finding the topic by title_id -1 relies on it being the only such row.
        String topic = op.querySingleData("select id from runinfo.dbo.trainDiscus where title_id=-1");
        reg.addMessage(req("title_id", topic, "userid", "10802", "message", "同意"));
        String[][] replies = new TrainMutiPage(null).getMessageList(10, 0, Integer.parseInt(topic));
        // A reply's columns 1 to 3 hold user id, text and a value checked only by its length, 19.
        assertEquals("10802,同意,19", replies[0][1] + "," + replies[0][2] + "," + replies[0][3].length());
    }
}
