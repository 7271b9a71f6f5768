/*
 * Tests the timer scheduler. Timers are saved through AutoExecTimer.saveData from a filled-in
 * HRHttpReq into the TimerEvent table, and the thread held by AutoExecActionOnTime.processBean
 * runs them. The class also serves as a timer target: its static main stores its arguments in
 * ranWith, which the test polls. Because the thread loads timers when it starts, the daily test
 * stops and restarts it over HTTP after saving. Each timer test removes its own rows with
 * delTimer.
 */
package com.hr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import com.hr.OaServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scheduler: timers saved by AutoExecTimer run from the thread AutoExecActionOnTime starts. */
public class SchedulerTest {

    /**
     * volatile because the scheduler thread writes it and the test thread polls it.
     */
    static volatile String[] ranWith;

    /** A timer's class: the scheduler calls its main with the arguments written after the class name. */
    public static void main(String[] args) {
        // Each run replaces the array, so the last run's arguments win.
        ranWith = args;
    }

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
    }

    /**
     * Fills the daily form (radiobutton "2") with a date range wide enough to include the current
     * day and the given start time. The new row's id is then looked up by name, so names must not
     * clash with existing timers.
     */
    static String save(AutoExecTimer timers, String name, String className, String isExeApp, String time) {
        HRHttpReq req = new HRHttpReq();
        req.setParameter("timer", name);
        req.setParameter("className", className);
        req.setParameter("isExeApp", isExeApp);
        req.setParameter("radiobutton", "2");
        req.setParameter("DayStart_date", "2000-01-01");
        req.setParameter("DayEnd_date", "2100-01-01");
        req.setParameter("DayStartTime", time);
        req.setParameter("Day", "1");
        timers.saveData(req);
        return new BaseDataOP(null).querySingleData("select id from TimerEvent where name='" + name + "'");
    }

    static String ids(AutoExecTimer timers) {
        String ids = ",";
        // Ids are wrapped in commas so that a check for ",12," cannot match inside ",112,".
        for (String[] row : timers.getTimer()) ids += row[0] + ",";
        return ids;
    }

    @Test
    public void withoutTimersTheThreadLogsNoError() throws Exception {
        // The log name is debugFileName plus the current year. Its length before the wait marks
        // where newly appended bytes begin.
        File log = new File(ConfigInfo.debugFileName + Md5.date("yyyy"));
        int from = (int) log.length();
        AutoExecThread thread = (AutoExecThread) AutoExecActionOnTime.processBean.getThread();
        // Waits up to 25 seconds; waitToDoArr stays null until the thread has loaded its timers.
        for (int i = 0; i < 25 && thread.waitToDoArr == null; i++) Thread.sleep(1000);
        byte[] all = log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
        // Only the bytes appended during the wait are searched, so earlier log entries cannot fail
        // the test.
        String added = new String(all, from, all.length - from, "UTF-8");
        assertFalse(added, added.contains("AutoExecThread"));
        assertEquals(0, thread.waitToDoArr.length);
    }

    @Test
    public void dailyTimersRunAClassMainOrACommandOnceTheirTimeHasCome() throws Exception {
        AutoExecTimer timers = new AutoExecTimer(null);
        File touched = new File("target/timer-ran").getAbsoluteFile();
        touched.delete();
        // The text after the class name is split on spaces, so "a,b 5" arrives as {"a,b", "5"};
        // the comma does not split.
        String main = save(timers, "main", SchedulerTest.class.getName() + " a,b 5", "0", "00:00");
        // With isExeApp "1" the className text is run as a command, and touch creates the file the
        // test waits for.
        String cmd = save(timers, "cmd", "touch " + touched, "1", "00:00");
        // A start time of 23:59 has normally not come yet, so this timer must keep an empty
        // lastRunTime.
        String later = save(timers, "later", SchedulerTest.class.getName() + " late", "0", "23:59");
        // Even a class that cannot be found gets a lastRunTime, as asserted below.
        String wrong = save(timers, "wrong", "com.hr.NoSuchTimer", "0", "00:00");
        assertEquals("main", timers.getValues(main).get("name"));
        assertTrue(ids(timers).contains("," + later + ","));

        // the thread reads the timers when it starts: stop it (2), then start it again (1)
        OaServer.Client admin = new OaServer.Client();
        admin.get("/AutoExecActionOnTime?startType=2");
        // Waits up to 30 seconds for the old thread to end before a new one is started, so the new
        // thread rereads the saved timers.
        AutoExecActionOnTime.processBean.getThread().join(30000);
        admin.get("/AutoExecActionOnTime?startType=1");
        // Polls for up to 60 seconds until both the class timer and the command timer have run.
        for (int i = 0; i < 60 && (ranWith == null || !touched.exists()); i++) Thread.sleep(1000);
        assertArrayEquals(new String[] {"a,b", "5"}, ranWith);
        assertTrue(touched.exists());
        BaseDataOP op = new BaseDataOP(null);
        assertNotNull(op.querySingleData("select lastRunTime from TimerEvent where id='" + main + "'"));
        assertNotNull(op.querySingleData("select lastRunTime from TimerEvent where id='" + wrong + "'"));
        // formatNull turns null into "", so both null and empty pass.
        assertEquals("", IncString.formatNull(op.querySingleData("select lastRunTime from TimerEvent where id='" + later + "'")));

        for (String id : new String[] {main, cmd, later, wrong}) assertTrue(timers.delTimer(id));
        assertFalse(ids(timers).contains("," + main + ","));
    }

    @Test
    public void weeklyTimersKeepTheirIntervalAndSaveWithoutWeekdays() throws Exception {
        AutoExecTimer timers = new AutoExecTimer(null);
        BaseDataOP op = new BaseDataOP(null);
        // Two weekly timers (radiobutton "3"), one with weekdays 1 and 3 and one with none. Both
        // must save and keep WeekNum 2 as period_3.
        for (String name : new String[] {"weekly", "noday"}) {
            HRHttpReq req = new HRHttpReq();
            req.setParameter("timer", name);
            req.setParameter("className", SchedulerTest.class.getName());
            req.setParameter("radiobutton", "3");
            req.setParameter("WeekBegin_date", "2000-01-01");
            req.setParameter("WeekEnd_date", "2100-01-01");
            req.setParameter("WeekStartTime", "23:59");
            req.setParameter("WeekNum", "2");
            if (name.equals("weekly")) req.setParameter("Week", new String[] {"1", "3"});
            timers.saveData(req);
            String id = op.querySingleData("select id from TimerEvent where name='" + name + "'");
            assertEquals("2", timers.getValues(id).get("period_3"));
            assertTrue(timers.delTimer(id));
        }
    }
}
