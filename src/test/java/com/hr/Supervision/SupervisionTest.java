/*
 * Tests the life of a supervision task against the seeded department and users, reading the tables
 * directly through BaseDataOP. A task is assigned to a department, changed, answered with
 * feedback, refused when its year is not a number, and deleted. Deleting it removes its department
 * rows and feedback too.
 */
package com.hr.Supervision;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OfficeSeed;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

/** Supervision tasks, their departments and feedback (tables made at install by createSupTable). */
public class SupervisionTest {
    static BaseDataOP op;

    /**
     * Arguments are read in key/value pairs, so h("id","S001") sets id to S001. An odd count fails
     * on the missing value.
     */
    static MyHash h(String... kv) {
        MyHash m = new MyHash();
        for (int i = 0; i < kv.length; i += 2) m.set(kv[i], kv[i + 1]);
        return m;
    }

    @BeforeClass
    public static void seed() throws Exception {
        // Ensures the server and the seeded department and users exist before any test.
        OfficeSeed.ensure();
        op = new BaseDataOP(null);
    }

    @Test
    public void taskIsAddedChangedAnsweredAndDeleted() throws Exception {
        Supervision sv = new Supervision();
        MyHash task = h("xid", "1", "yy", "2026", "id", "S001", "tname", "防汛检查", "tcategory", "A", "tclass", "重点", "uname", "" + OfficeSeed.zhang,
            "cway", "电话", "text", "抓紧落实", "endtime", "2026-08-01", "ifDispatch", "1");
        // The department and flag arrays go in as parallel arrays. The next check expects two
        // Department rows under the task.
        assertEquals("成功", sv.addSupervision(task, op, new String[] {"" + OfficeSeed.dept}, new String[] {"1"}));
        assertEquals("2", op.querySingleData("select count(*) from Department where parentid='S001'"));
        task.set("tclass", "一般");
        // Calling again with the same id and null arrays changes the stored task, as the tclass
        // check shows.
        sv.addSupervision(task, op, null, null);
        assertEquals("一般", op.querySingleData("select tclass from Supervision where id='S001'"));
        sv.addDepartment(h("id", "S001", "deptId", "" + OfficeSeed.dept, "flag", "3", "content", "已排查", "userid", "" + OfficeSeed.li,
            "writetime", "2026-07-01", "statusid", "2", "username", "办公室", "personid", "李四", "way", "电话"), op);
        // The feedback row stores content as given, statusid as status, and writetime as
        // statusdate.
        assertArrayEquals(new String[] {"已排查", "2", "2026-07-01"}, op.queryLine("select content,status,statusdate from DeptFeedback where parentid='S001'"));
        // a year that is no number is refused and nothing is stored
        task.set("id", "S002");
        task.set("yy", "二〇二六");
        try {
            sv.addSupervision(task, op, new String[0], new String[0]);
            fail("task with a year that is no number");
        } catch (Exception e) {
            assertEquals("任务布置失败，请与管理员联系！", e.getMessage());
        }
        // The refused task left no row, so only S001 is counted.
        assertEquals("1", op.querySingleData("select count(*) from Supervision"));
        sv.delectSup(op, "S001");
        // Deleting the task also emptied the Department and DeptFeedback tables.
        assertEquals("0", op.querySingleData("select count(*) from Department"));
        assertEquals("0", op.querySingleData("select count(*) from DeptFeedback"));
    }
}
