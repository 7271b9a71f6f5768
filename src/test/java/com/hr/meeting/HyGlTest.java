/*
 * Seeds two rooms with one booking each for the same two hours, then checks the HyGlOP room list,
 * the time clash search, an attendee's reply and the expiry run by HyAutoAudit. Room 1 has
 * audittime 1 and room 2 has 0. Both bookings have auditflag 2; booking 1 was written on January 1
 * of the current year, booking 2 now. The reply step needs the RunHysGl web folder as the app's
 * real path.
 */
package com.hr.meeting;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.OfficeSeed;
import com.hr.util.Md5;

import java.io.File;

import org.junit.Test;

/** Room bookings v2 (clash check, attendee receipts through the DataAdmin configs) and the expiry task. */
public class HyGlTest {

    @Test
    public void clashReceiptAndExpiry() throws Exception {
        OfficeSeed.ensure();
        HyGlOP op = new HyGlOP(null);
        String u = String.valueOf(OfficeSeed.zhang), d = String.valueOf(OfficeSeed.dept);
        op.ExecSql("insert into hysInfo(id,superid,hysname,writecompany,auditflag,audittime,tabindex) values(1,0,?,1,1,1,1)", new String[] {"第一会议室"});
        op.ExecSql("insert into hysInfo(id,superid,hysname,writecompany,auditflag,audittime,tabindex) values(2,0,?,1,1,0,2)", new String[] {"第二会议室"});
        String old = Md5.date("yyyy") + "-01-01 08:00:00";
        // Booking values are id, room, subject, start, end, writer, dept and write time.
        String[] b = {"insert into hysydInfo(id,hysid,hysubject,hystartdate,hyenddate,hyflag,auditflag,writeuser,writeuserdept,writecompany,writeTime)"
            + " values(?,?,?,?,?,1,2,?,?,1,?)"};
        op.ExecSql(b[0], new String[] {"1", "1", "预算会", "2030-03-01 09:00:00", "2030-03-01 11:00:00", u, d, old});
        op.ExecSql(b[0], new String[] {"2", "2", "安全会", "2030-03-01 09:00:00", "2030-03-01 11:00:00", u, d, Md5.date("yyyy-MM-dd HH:mm:ss")});

        assertEquals(2, op.getHysInfoList(0, 1, "").length);
        // 10:00–12:00 overlaps both 9:00–11:00 bookings, yet one row comes back.
        String[][] clash = op.checkHyList(0, 1, null, "2030-03-01 10:00:00", "2030-03-01 12:00:00");
        assertEquals(1, clash.length);
        assertEquals("预算会", clash[0][1]);
        // Starting at 11:00, the bookings' end, gives no clash.
        assertEquals(0, op.checkHyList(0, 1, null, "2030-03-01 11:00:00", "2030-03-01 12:00:00").length);
        // With 1 as first argument the same overlap gives no rows.
        assertEquals(0, op.checkHyList(1, 1, null, "2030-03-01 10:00:00", "2030-03-01 12:00:00").length);

        // zhang is the one attendee of meeting 1 before the reply.
        op.ExecSql("insert into hysActorInfo(id,hyid,actorid,flag,returnflag) values(1,1,?,1,1)", new String[] {u});
        op.setAppRealPath(new File(OaServer.WEBAPP, "RunHysGl").getAbsolutePath());
        // The last argument names li, and getHyActorids then counts two attendees.
        op.execReturnMsg(1, OfficeSeed.zhang, 1, "准时参加", OfficeSeed.li + "");
        assertEquals("1", op.getReturnInfoHash(1).get("returnmsg.1"));
        assertEquals("准时参加", op.getHyAdviceInfo(1, 2)[0][0]);
        assertEquals(2, op.getHyActorids(1).length);

        // the task run by TimerEvent: the booking waiting past its room's audittime (1 hour) expires
        HyAutoAudit.main(new String[0]);
        // Booking 1 moves to 3, while booking 2, just written in a room with audittime 0, stays at
        // 2.
        assertEquals("3", op.querySingleData("select auditflag from hysydInfo where id=1"));
        assertEquals("2", op.querySingleData("select auditflag from hysydInfo where id=2"));
    }
}
