/*
 * Runs the mission features against the installed tables and design data, after a login has set
 * the web root. Class setup adds a department, three type-1 tasks for the current year, and a view
 * design in which two fields are result columns. tj builds a statistics request for that type and
 * year from name-value pairs. Other tests add their own tasks, documents and supervisions, and
 * they poll where alert rows are written on another thread.
 */
package com.hr.mission;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.OfficeSeed;
import com.hr.info.InfoSeed;
import com.hr.message.MsgFactory;
import com.hr.message.MsgParmBean;
import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.Md5;
import com.hr.util.MyHash;

/**
 * Missions and the plug-ins M905/M906 on the tables, templates and design files the program installs: the task statistics of a mission
 * type filter by the fields its view design (DESIGNUSEFIELDS) shows; tasks, their deadline notices, tasks made from
 * documents, free tasks and new mission types.
 */
public class MissionTjTest {
    static BaseDataOP op;
    /**
     * The current year, used in task years, deadlines and year-suffixed table names.
     */
    static String nd = Md5.date("yyyy");

    @BeforeClass
    public static void start() throws Exception {
        OfficeSeed.ensure();
        new OaServer.Client().login("su", "su"); // records RootRealPath, where the notices' templates are
        op = new BaseDataOP(null);
        op.ExecSql("insert into runadmin.dbo.deptinfo(superior_id,id,name,tabindex) values(1,7301,'办公室',2)");
        // Tasks 7311 to 7313 share type 1 and the year. 7311 is under unit 1 and the other two
        // under 7301, with deadlines in March, June and December.
        String ins = "insert into MISSIONTASK(supertask,id,taskname,mtype,userid,nd,principaldept,enddate,by4) values(0,?,?,1,1,'" + nd + "',?,?,'')";
        op.ExecSql(ins, new String[] {"7311", "修订制度", "1", nd + "-03-01"});
        op.ExecSql(ins, new String[] {"7312", "编制预算", "7301", nd + "-06-30"});
        op.ExecSql(ins, new String[] {"7313", "年度总结", "7301", nd + "-12-31"});
        // view design of type 1: responsible unit and deadline are result columns
        String design = "insert into RunInfo.dbo.DESIGNUSEFIELDS(SYSID,ENAME,CNAME,SEARCHSHOW,RESULTSHOW,COLWIDTH,TABINDEX) values(1,?,?,1,?,'',?)";
        // The fifth value is RESULTSHOW: 1 for zrrstr and enddate, 0 for taskname.
        op.ExecSql(design, new String[] {"zrrstr", "责任单位", "1", "1"});
        op.ExecSql(design, new String[] {"enddate", "完成时限", "1", "2"});
        op.ExecSql(design, new String[] {"taskname", "任务名称", "0", "3"});
    }

    /**
     * The year and the type are set first, and then each following pair of arguments is set as a
     * parameter name and its value.
     */
    static String[][] tj(String... params) {
        HRHttpReq req = new HRHttpReq();
        req.setParameter("StartYear", nd);
        req.setParameter("missiontype", "1");
        for (int i = 0; i < params.length; i += 2) req.setParameter(params[i], params[i + 1]);
        return Mission.getTaskTjInfo(op, req);
    }

    @Test
    public void designedFieldsFilterTheTasks() {
        assertEquals(3, tj().length);
        // A filter is named after the design field with _1 added. zrrstr_1 = 7301 keeps 7312 and
        // 7313, and column 3 shows the unit's name.
        String[][] dept = tj("zrrstr_1", "7301");
        assertEquals(2, dept.length);
        assertEquals("办公室", dept[0][3]);
        // startdate_1 and enddate_1 bound the deadline to the first half of the year, which keeps
        // the March and June tasks.
        String[][] firstHalf = tj("startdate_1", nd + "-01-01", "enddate_1", nd + "-06-30");
        assertEquals(2, firstHalf.length);
        // taskname is not a result column in the design, so its filter is not applied
        assertEquals(3, tj("taskname_1", "预算").length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aColumnThatIsNoNameIsRefused() {
        // A column name with a semicolon in it is refused with IllegalArgumentException.
        tj("attributes_1", "by4;drop");
    }

    /**
     * Builds a MyHash from alternating keys and values.
     */
    static MyHash h(String... kv) {
        MyHash m = new MyHash();
        for (int i = 0; i < kv.length; i += 2) m.set(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void tasksAreAddedListedViewedAndNoticedBeforeTheirDeadline() throws Exception {
        MissionManager mm = new MissionManager(null);
        String today = Md5.date("yyyy-MM-dd");
        // Both tasks end today, so the deadline check picks up both of them.
        mm.addMissionTask(h("supertask", "-1", "taskname", "河道清淤", "mtype", "2", "nd", nd, "userid", "1", "principaldept", "7301",
            "principaluser", "1", "enddate", today, "finishflag", "0", "addDate", today));
        // no responsible unit: its code refuses the notice
        mm.addMissionTask(h("supertask", "-1", "taskname", "信访回复", "mtype", "2", "nd", nd, "userid", "1", "principaldept", "-1",
            "principaluser", "1", "enddate", today, "finishflag", "0", "addDate", today));
        // Type 2 tasks for this year, told apart by name to get their ids.
        List<?> list = mm.getMissionTaskList(2, Integer.parseInt(nd), -1);
        assertEquals(2, list.size());
        int id = 0, noUnit = 0;
        for (Object t : list) {
            if (((MyHash) t).get("taskname").equals("河道清淤")) id = ((MyHash) t).get("id", 0);
            else noUnit = ((MyHash) t).get("id", 0);
        }
        assertEquals("河道清淤", Mission.getMissionInfo(id, op).get("taskname"));
        Mission.dealLimitTaskAlert(op);
        String[][] notice = null;
        // the alert thread inserts the row first and writes its content after
        for (int i = 0; i < 50 && (notice == null || notice.length == 0 || notice[0][6].isEmpty()); i++, Thread.sleep(100))
            notice = new Mission(null).getMissionMessageList(1, id);
        assertEquals(1, notice.length);
        assertTrue(notice[0][6], notice[0][6].contains("河道清淤</a>，办理期限为") && notice[0][6].contains("<p>办公室：</p>"));
        // Once the notice is written, the task's cbflag reads 1.
        assertEquals("1", Mission.getMissionInfo(id, op).get("cbflag"));
        assertEquals(0, new Mission(null).getMissionMessageList(1, noUnit).length);
    }

    @Test
    public void aSupervisionOfTwoIsListedAndTakesOneMore() {
        op.ExecSql("insert into runoffice.dbo.mission(id,name,mtype,endtime,addtime) values(7351,'防汛检查','1','" + nd + "-08-01','" + nd + "')");
        SuperintendManager sm = new SuperintendManager(null);
        // Both supervisor ids go in one comma list; getdubanUserId gives one row per supervisor,
        // with the title key in column 1.
        sm.createsuperintend("7351", OfficeSeed.zhang + "," + OfficeSeed.li, "汛前督办");
        String link = op.querySingleData("select id from runoffice.dbo.dubanAndmission where missionid=7351");
        String[][] supervisors = sm.getdubanUserId(link);
        assertEquals(2, supervisors.length);
        assertEquals("汛前督办", sm.getdubanTitle(supervisors[1][1])); // the link row holds both ids
        // The list holds the two earlier ids plus 10000, and the count becomes three, so the
        // earlier ones are not added again; the new row at index 2 has the new title.
        sm.againduban(OfficeSeed.zhang + "," + OfficeSeed.li + ",10000", link, "汛前再督办");
        supervisors = sm.getdubanUserId(link);
        assertEquals(3, supervisors.length);
        assertEquals("汛前再督办", sm.getdubanTitle(supervisors[2][1]));
    }

    @Test
    public void aDocumentMakesATaskAndFinishesIt() throws Exception {
        // The year's snapshot table is created because 905 reads the document's control values
        // from it.
        new SaveFormData(null).CreateTab("GWBROWSESHOT_" + nd, "SNAPSHOT");
        String doc = "insert into gwlist(id,sortnum,step,workflowid,year,title,actorid,currenttaskid,startorid,starttime,senderid,sendtime,status)"
            + " values(?,0,1,2,?,?,?,1,10000,'',10000,'',1)";
        // Document 73401 has actor 7301, a department, while 73402 has 10000, a person.
        op.ExecSql(doc, new String[] {"73401", nd, "关于汛期值班的函", "7301"});
        op.ExecSql(doc, new String[] {"73402", nd, "经办人发的函", "10000"});
        String shot = "insert into GWBROWSESHOT_" + nd + "(workflowid,listid,snlist,controlid,controlname,controlvalue) values(2,73401,0,1,?,?)";
        op.ExecSql(shot, new String[] {"laiwendanwei", "市水利局"});
        op.ExecSql(shot, new String[] {"deallimit", nd + "-07-15"});
        MsgParmBean a = new MsgParmBean();
        a.set("workflowID", "2");
        a.set("misstype", "4");
        a.set("clerkID", "10000");
        a.set("userID", "10000");
        a.set("gwID", "73401");
        // Code 905 turns the document into a task. The title becomes the task name and misstype
        // the type; deallimit sets the end date, laiwendanwei goes to by2, and the
        // workflow:document:year sign goes to by9. Code 906 then sets that task's finishflag to 1.
        assertTrue(MsgFactory.getMsgInterface().oaAction(a, "905"));
        a.set("gwID", "73402"); // its actor is a person, not a department: no task
        assertTrue(MsgFactory.getMsgInterface().oaAction(a, "905"));
        String sign = "2:73401:" + nd;
        assertArrayEquals(new String[] {"关于汛期值班的函", "4", nd + "-07-15", "市水利局", "0"},
            op.queryLine("select taskname,mtype,enddate,by2,finishflag from missiontask where by9='" + sign + "'"));
        assertNull(op.querySingleData("select id from missiontask where by9='2:73402:" + nd + "'"));
        a.set("gwID", "73401");
        assertTrue(MsgFactory.getMsgInterface().oaAction(a, "906"));
        assertEquals("1", op.querySingleData("select finishflag from missiontask where by9='" + sign + "'"));
    }

    @Test
    public void aFreeTaskGoesToItsTargets() {
        FreeTask ft = new FreeTask(null);
        // 张三 is in the chosen department already: he is dropped and named
        MyHash picked = ft.filterSelectObjs(OfficeSeed.dept + "," + OfficeSeed.zhang);
        assertEquals("张三", picked.get("message"));
        // The filtered ids become the first task's actors; the second task targets OfficeSeed.li
        // alone.
        ft.addFreeTask(h("taskname", "整理档案", "enddate", nd + "-09-30", "descstr", "按年度装盒", "actorids", picked.get("ids"), "sessionid", "s1"), 1);
        ft.addFreeTask(h("taskname", "盘点资产", "enddate", nd + "-10-31", "actorids", "" + OfficeSeed.li, "sessionid", "s1"), 1);
        String[][] mine = ft.getFreeTaskList(1, 1, " order by objid");
        assertEquals(2, mine.length);
        assertEquals("整理档案", mine[0][2]);
        assertEquals("办公室", ft.getFreeTaskTargetList(Integer.parseInt(mine[0][0]))[0][2]);
        // OfficeSeed.li sees both tasks, through the chosen department and as the direct target.
        // OfficeSeed.zhang sees only one, after being dropped from the first task's targets.
        assertEquals(2, ft.getFreeTaskList(OfficeSeed.li, 2, " order by fti.objid").length);
        assertEquals(1, ft.getFreeTaskList(OfficeSeed.zhang, 2, "").length);
        // a target with no department (su) sees it too
        ft.addFreeTask(h("taskname", "汇总报表", "enddate", nd + "-11-30", "actorids", "10000", "sessionid", "s1"), OfficeSeed.li);
        assertEquals("汇总报表", ft.getFreeTaskList(10000, 2, "")[0][2]);
        // The task for 10000 counts as one to deal with.
        assertEquals(1, FreeTask.getDealFreeTaskCount(10000, op));
    }

    @Test
    public void eachUserWithOverdueTasksIsAlertedWithHisOwnCount() throws Exception {
        // Three tasks long past their deadline in the seed department: two for OfficeSeed.zhang
        // and one for OfficeSeed.li.
        String ins = "insert into MISSIONTASK(supertask,id,taskname,mtype,userid,nd,principaldept,principaluser,enddate,finishflag) values(-1,?,?,3,1,'" + nd + "',?,?,'2000-01-01',0)";
        op.ExecSql(ins, new String[] {"7321", "清点库房", "" + OfficeSeed.dept, "" + OfficeSeed.zhang});
        op.ExecSql(ins, new String[] {"7322", "报送台账", "" + OfficeSeed.dept, "" + OfficeSeed.zhang});
        op.ExecSql(ins, new String[] {"7323", "整改回复", "" + OfficeSeed.dept, "" + OfficeSeed.li});
        Mission.dealLimitTaskAlert(op);
        String q = "select content from alertInfoList where TraceNumber='mission_alert_";
        for (int i = 0; i < 50 && op.querySingleData(q + OfficeSeed.li + "'") == null; i++) Thread.sleep(100);
        // 张三's alert is sent before 李四's row, the last one, and counts only his own tasks
        assertTrue(String.valueOf(op.querySingleData(q + OfficeSeed.zhang + "'")).contains("您有2项任务已超期"));
        assertTrue(op.querySingleData(q + OfficeSeed.li + "'").contains("您有1项任务已超期"));
    }

    @Test
    public void aNewMissionTypeGetsItsViewDesign() {
        MissionType mt = new MissionType(null);
        // A blank name adds nothing. BY1 of 1 or 0 picks the view with periods or the one without.
        mt.exec(new InfoSeed.Req("fid", "1", "newTypeName", "", "BY1", "1")); // no name: nothing is added
        mt.exec(new InfoSeed.Req("fid", "1", "newTypeName", "重点工作", "BY1", "1", "BY2", "5"));
        mt.exec(new InfoSeed.Req("fid", "1", "newTypeName", "日常事务", "BY1", "0"));
        String[][] types = mt.getMissionTypeList();
        // Six types in all, with the two new ones last at indexes 4 and 5.
        assertEquals(6, types.length);
        String periods = types[4][0], plain = types[5][0];
        assertEquals("重点工作", types[4][1]);
        assertTrue(op.querySingleData("select viewxml from RunInfo.dbo.DESIGNVIEW where sysid=" + periods).contains("<view name=\"zlmain\"/>"));
        assertTrue(op.querySingleData("select viewxml from RunInfo.dbo.DESIGNVIEW where sysid=" + plain).contains("<view name=\"zlmainnoperiod\"/>"));
        assertEquals("任务名称", op.querySingleData("select cname from RunInfo.dbo.DESIGNFIELDS where sysid=" + periods + " and ename='taskname'"));
        // The type without periods is given 15 design fields.
        assertEquals("15", op.querySingleData("select count(*) from RunInfo.dbo.DESIGNFIELDS where sysid=" + plain));
    }
}
