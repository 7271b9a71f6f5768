/*
 * Seeds the office data, then runs one path through the meeting module: two rooms are added, two
 * bookings go into the first room, clashes are checked against both rooms, the bookings are
 * audited, and the weekly grid is read for the first room. Each step reads back ids from rows the
 * step before it wrote, so the steps only work in this order.
 */
package com.hr.meeting;

import static org.junit.Assert.*;

import com.hr.OfficeSeed;

import org.junit.Test;

/** Rooms, booking, time clash, audit (pass / refuse) and the weekly grid. */
public class MeetingTest {

    @Test
    public void bookAuditAndWeekGrid() throws Exception {
        OfficeSeed.ensure();
        // addNewHall only reports success, so the new rooms' ids are looked up by name afterwards.
        Hall hall = new Hall(null);
        assertTrue(hall.addNewHall("一号会议室", 50, "三楼", 20, "1234", 1, 1, 1));
        assertTrue(hall.addNewHall("二号会议室", 30, "四楼", 10, "5678", 1, 0, 1));
        String h1 = hall.querySingleData("select id from runmeeting.dbo.p_hall where name='一号会议室'");
        String h2 = hall.querySingleData("select id from runmeeting.dbo.p_hall where name='二号会议室'");
        assertEquals(2, hall.getHallListisUse().length);

        Meeting m = new Meeting(null);
        String z = String.valueOf(OfficeSeed.zhang), l = String.valueOf(OfficeSeed.li);
        assertTrue(m.addNewMeeting("周例会", "讨论", Integer.parseInt(h1), "2030-01-07 09:00:00", "2030-01-07 10:00:00", z, z + "," + l, z, l));
        assertTrue(m.addNewMeeting("月度会", "总结", Integer.parseInt(h1), "2030-01-08 14:00:00", "2030-01-08 16:00:00", z, l, z, ""));
        // a booking that overlaps one in the same room clashes; the other room is free
        assertTrue(m.checkTime("2030-01-07 09:30:00", "2030-01-07 11:00:00", h1, ""));
        // A true result from checkTime means a clash. The second room has no bookings, so the same
        // 09:30 to 11:00 span returns false there.
        assertFalse(m.checkTime("2030-01-07 09:30:00", "2030-01-07 11:00:00", h2, ""));
        assertTrue("the very same times clash too", m.checkTime("2030-01-07 09:00:00", "2030-01-07 10:00:00", h1, ""));

        String first = m.querySingleData("select id from runmeeting.dbo.p_meeting where title='周例会'");
        String second = m.querySingleData("select id from runmeeting.dbo.p_meeting where title='月度会'");
        // As the asserts below show, audit state "2" passes a booking and "1" refuses it;
        // OfficeSeed.li is the auditor in both calls.
        m.auditMeeting(new String[] {first}, "2", OfficeSeed.li);
        m.auditMeeting(new String[] {second}, "1", OfficeSeed.li);
        assertEquals("2", m.querySingleData("select auditstate from runmeeting.dbo.p_meeting where id=" + first));
        assertNull("a refused booking is removed", m.querySingleData("select id from runmeeting.dbo.p_meeting where id=" + second));
        // the attendees get the notice, the sponsor the refusal, as internal mail
        assertNotNull(m.querySingleData("select id from runoffice.dbo.email where title like '会议通知%' and receiver like '%;" + l + ",%'"));
        assertNotNull(m.querySingleData("select id from runoffice.dbo.email where title like '会议审核没有通过%' and receiver like '%;" + z + ",%'"));

        // The week is chosen by a mid-week day and the first room only. The refused booking has
        // been removed, so one row is left, and column 4 holds its title.
        String[][] week = new DateArrange(null).getMeetingArrayOfThisWeek("2030-01-09", "0", h1);
        assertEquals(1, week.length);
        assertEquals("周例会", week[0][4]);
    }
}
