package com.hr.meeting;

import static org.junit.Assert.*;

import com.hr.OfficeSeed;
import com.hr.util.HRHttpReq;

import org.junit.Test;

/** F3: meeting notices to departments, their registration lists and replies (MeetManager.exec), the lists. */
public class MeetManagerTest {

    @Test
    public void noticeRegisterAndReply() throws Exception {
        OfficeSeed.ensure();
        String dept = String.valueOf(OfficeSeed.dept);
        MeetManager mm = new MeetManager(null, OfficeSeed.zhang, 1);
        mm.addMeetingInfo("全省工作会议", 5, 11, "2030", MeetManager.auditpass);
        mm.addMeetingInfo("培训会议", 5, 12, "2030", MeetManager.auditing);
        String meetid = mm.querySingleData("select id from runmeeting.dbo.p_meetInfo where subject='全省工作会议'");
        mm.addMeetTZ(dept + ",1", meetid);
        mm.addMeetTZ(dept, meetid); // a department noticed twice keeps one row
        assertEquals("2", mm.querySingleData("select count(*) from runmeeting.dbo.p_hybm where parentid=" + meetid));

        // the department registers two people and sends the list back (fid 6)
        HRHttpReq req = new HRHttpReq();
        req.setParameter("fid", "6");
        req.setParameter("meetid", meetid);
        req.setParameter("deptid", dept);
        req.setParameter("tdname", new String[] {"张三", "李四"});
        req.setParameter("tdzw", new String[] {"主任", "科员"});
        req.setParameter("hybz", "两人参加");
        assertTrue(mm.exec(req, null).contains("oncancel1"));
        String[][] list = mm.getHYbmList(Integer.parseInt(meetid), OfficeSeed.dept);
        assertEquals(2, list.length);
        assertEquals("李四", list[1][0]);
        assertEquals("两人参加", mm.getHyBz(Integer.parseInt(meetid), OfficeSeed.dept));

        // the organiser returns it with a remark (fid 3): the department sees it again as to answer
        req = new HRHttpReq();
        req.setParameter("fid", "3");
        req.setParameter("meetid", meetid);
        req.setParameter("deptid", dept);
        req.setParameter("yjcontent", "请补报名单");
        mm.exec(req, null);
        assertTrue(new MeetView(null, OfficeSeed.zhang, 1).getAdvicetabHTML(Integer.parseInt(meetid), OfficeSeed.dept).contains("请补报名单"));
        req = new HRHttpReq();
        req.setParameter("viewtype", "2");
        assertEquals(1, mm.getInfoList(1, 10, req).length);
        req.setParameter("viewtype", "1");
        assertEquals(2, mm.getInfoList(1, 10, req).length);

        // a list without a meeting id is not stored
        req = new HRHttpReq();
        req.setParameter("fid", "5");
        req.setParameter("deptid", dept);
        req.setParameter("tdname", new String[] {"王五"});
        req.setParameter("tdzw", new String[] {"科长"});
        mm.exec(req, null);
        assertNull(mm.querySingleData("select id from runmeeting.dbo.p_hybmlist where val1='王五'"));
    }
}
