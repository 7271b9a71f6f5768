/*
 * Runs TaskMgrOP end to end against the seeded office database. One project task with one part is
 * saved, then read back through the to-do list, the count by type, the handler lists, the results
 * and the statistics, and finally deleted. Seeding runs once per class and adds the task type
 * xmtask that the project uses. Each step uses the rows the earlier steps created, so the order of
 * the steps matters.
 */
package com.hr.taskmgr;

import static com.hr.gw.GwSeed.req;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OfficeSeed;
import com.hr.data.Session_Bean;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

/** Tasks and project tasks with their handlers, results and statistics. */
public class TaskMgrTest {
    /**
     * Shared query helper, set up once in seed and used to read the rows that TaskMgrOP writes.
     */
    static BaseDataOP op;

    @BeforeClass
    public static void seed() throws Exception {
        OfficeSeed.ensure();
        op = new BaseDataOP(null);
        op.ExecSql("insert into taskmgrtype(id,name,type,tabindex) values('xmtask','项目任务',2,1)");
    }

    @Test
    public void projectTaskIsDoneWhenItsPartsAreDoneAndLatenessIsCounted() throws Exception {
        int z = OfficeSeed.zhang, l = OfficeSeed.li;
        TaskMgrOP t = new TaskMgrOP(null);
        t.saveInfo(z, 1, req("typeid", "xmtask", "taskname", "办公楼改造", "taskStartDate", "2026-01-01", "taskEndDate", "2026-03-01", "zrr", "" + z,
            "zrrname", "张三", "tasktype", "1", "processobjid", "", "processtaskname", "设计", "processStartDate", "2026-01-01",
            "processEndDate", "2026-01-31", "processzrrname", "李四", "processxbrname", "", "processzrr", "" + l, "processzrrdept", "" + OfficeSeed.dept,
            "processxbr", "", "processzbr", "", "processzbrname", ""));
        // The project is the only row whose superid is '-1', and its part points back to it
        // through superid.
        String root = op.querySingleData("select id from taskMrglist where superid='-1'");
        String part = op.querySingleData("select id from taskMrglist where superid='" + root + "'");
        MyHash[] todo = t.getTaskList(2, l, 1, 1, 10, req());
        assertEquals("办公楼改造", todo[0].get("taskname"));
        // The same call with 1 in place of li's id finds nothing, so the list holds only that
        // user's tasks.
        assertEquals(0, t.getTaskList(2, 1, 1, 1, 10, req()).length);
        assertEquals("1", t.getToTaskCount(l).get("xmtask"));
        // reassigning the part's handlers keeps its responsible person in its and the project's handler lists
        t.saveZbrXbrInfo(req("objid", root, "processobjid", part, "processzbr", "", "processzbrname", "", "processxbr", "", "processxbrname", ""));
        // Handler lists wrap each user id in commas, so li alone gives ",id,".
        assertEquals("," + l + ",", t.getoneTaskInfo(part).get("handler"));
        assertTrue(t.getoneTaskInfo(root).get("handler").contains("," + l + ","));
        t.saveZbrXbrInfo(req("objid", root, "zbr", "" + l, "zbrname", "李四"));
        // Adding li as the project's handler puts li's id after zhang's, and zhang is the
        // project's responsible person.
        assertEquals("," + z + "," + l + ",", t.getoneTaskInfo(root).get("handler"));
        // the part is finished ten days late: the project is finished, and the part counts as late
        t.addTaskResult(l, req("objid", part, "rolename", "责任人", "finishdate", "2026-02-10", "bljg", "设计完成"));
        assertEquals("设计完成", t.getTaskResultList(part)[0][2].trim());
        // The project's flag turns to 1, and the project takes the part's finish date.
        assertArrayEquals(new String[] {"1", "2026-02-10"}, op.queryLine("select taskflag,finishdate from taskMrglist where id='" + root + "'"));
        Session_Bean s = new Session_Bean();
        s.setUserid_Sess(l);
        s.setCnname_Sess("李四");
        MyHash tj = t.getTaskCountTj(1, s, req("startdate", "2026-01-01", "enddate", "2026-12-31"));
        // Statistics keys read userid.typeid.field: the late part is counted under yqwc, and aswc
        // stays empty.
        assertEquals("1", tj.get(l + ".xmtask.yqwc"));
        assertEquals("", tj.get(l + ".xmtask.aswc"));
        assertEquals("项目任务", t.getTaskTypesHash().get("xmtask.name"));
        t.deletetask(root);
        // Deleting the project also removes its part, which leaves the table with no rows.
        assertEquals("0", op.querySingleData("select count(*) from taskMrglist"));
    }
}
