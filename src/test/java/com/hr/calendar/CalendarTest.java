/*
 * Tests the personal calendar features for two seeded users: appointments with a reminder, notes,
 * tasks, calendar entries and sharing. Each feature class is built with a null pool and writes
 * through it. The sharing test saves a share setting from the first user to the second, and then
 * the second user sees the first user's entries.
 */
package com.hr.calendar;

import static org.junit.Assert.*;

import com.hr.info.AppointMent;
import com.hr.info.CreateView;
import com.hr.info.InfoSeed;
import com.hr.info.InfoSeed.Req;
import com.hr.info.MessageImport;
import com.hr.info.Note;
import com.hr.info.Task;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Personal calendar: appointments with reminders, notes, tasks, calendar entries and sharing. */
public class CalendarTest {
    /**
     * Copied from InfoSeed once it has seeded its users.
     */
    static int zhang, li;

    @BeforeClass
    public static void start() throws Exception {
        InfoSeed.ensure();
        zhang = InfoSeed.zhang;
        li = InfoSeed.li;
    }

    @Test
    public void appointmentsNotesAndTasksShowOnTheirPages() {
        AppointMent ap = new AppointMent(null);
        ap.addMessage(new String[] {"" + zhang, "部门例会", "三楼", "1", "2031-05-06-09-00", "0", "90", "0", "", "", "", "", "", ""});
        // Only this appointment carries reminder values, so it is the single reminder row below.
        ap.addMessage(new String[] {"" + zhang, "项目评审", "二楼", "1", "2031-05-06-14-00", "0", "120", "1", "1", "2031-05-06-13-45", "1", "15", "", ""});
        String day = ap.BuildOneDayView(zhang, "2031-05-06");
        assertTrue(day.contains("部门例会") && day.contains("项目评审"));
        String[][] remind = new MessageImport(null).getRemindMessage("2031-05-06", "2031-05-06");
        assertEquals(1, remind.length);
        assertEquals("项目评审", remind[0][6]);
        // 16:00 is the 14:00 start plus the 120 minutes given for this appointment.
        assertEquals("2031-05-06-16-00", remind[0][8]);
        Note n = new Note(null);
        n.addMessage(new String[] {"" + zhang, "读书笔记", "第一章", "1"});
        assertTrue(n.GetNotesListViewXML(1, zhang, "2", "1", "0", "0").contains("读书笔记"));
        // Listing the other user's notes with a different instance must not change the count on n,
        // which stays at 1.
        new Note(null).GetNotesListViewXML(1, li, "2", "1", "0", "0");
        assertEquals(1, n.ItemCount);
        Task t = new Task(null);
        t.addMessage(new String[] {"" + zhang, "写周报", "1", "0", "1", "2031-05-06", "2031-05-08"});
        assertTrue(t.getTaskList(zhang).contains("写周报"));
        // another user's list page leaves this page's count alone
        t.GetTasksListViewXML(1, zhang, "0", "0", "0", "");
        // The same holds for tasks: the second instance's list leaves t.ItemCount at 1.
        new Task(null).GetTasksListViewXML(1, li, "0", "0", "0", "");
        assertEquals(1, t.ItemCount);
    }

    @Test
    public void aNoteOnTheLastDayOfTheMonthIsInThisMonth() {
        Calendar now = Calendar.getInstance();
        // Month and day are built without zero padding, for example "2031-5-31". The test expects
        // the argument "3" to include that day and "4" to exclude it.
        String last = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertTrue(new Note(null).isInDate(last, "3"));
        assertFalse(new Note(null).isInDate(last, "4"));
    }

    @Test
    public void aDurationBelowADayShowsNoDay() {
        // 90 is less than a day, so the day selector has 0 selected. The expected text, including
        // its double space, must match exactly.
        assertTrue(CreateView.BuildDuration("90").contains("<option  Selected  value='0'>0天</option>"));
    }

    @Test
    public void calendarIsSeenByThoseItIsSharedWith() {
        CalendarOP cal = new CalendarOP(null);
        cal.saveInfo(zhang, zhang, new Req("title", "下乡调研", "place", "城东", "startdate", "2031-07-07 09:00", "enddate", "2031-07-07 17:00"));
        cal.saveInfo(zhang, zhang, new Req("title", "接待来访", "startdate", "2031-07-08 09:00", "enddate", "2031-07-08 11:00"));
        assertEquals(2, cal.getCalendarList("2031-07-01", "2031-07-31", zhang, zhang).size());
        // A user with no entries gets null, not an empty list.
        assertNull(cal.getCalendarList("2031-07-01", "2031-07-31", li, li));
        // The share names the second user in selMan as "id:name" and gives write rights through
        // canWrite_<id>. getPermit then reports 2 for that pair.
        Req share = new Req("subtype", "save", "canWrite_" + li, "1");
        share.setParameter("selMan", new String[] {li + ":李红"});
        new ShareOP(null).saveSet(share, zhang);
        assertEquals(2, ShareOP.getPermit(zhang, li, InfoSeed.op));
        List seen = cal.getCalendarList("2031-07-01", "2031-07-31", li, li);
        // After sharing, the second user sees both of the first user's entries.
        assertEquals(2, seen.size());
    }
}
