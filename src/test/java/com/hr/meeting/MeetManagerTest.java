/*
 * Drives MeetManager for meeting notices, department registration lists and replies, first by
 * direct calls with HRHttpReq and then over HTTP through two small JSP pages written into the web
 * app during the test. Meetings are created with addMeetingInfo, found again by subject and
 * noticed to departments with addMeetTZ; exec picks its action by the fid parameter. Upfile is
 * checked for per-meeting material files, with the meeting taken from the session attribute meetid
 * that the test page sets.
 */
package com.hr.meeting;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.OfficeSeed;
import com.hr.oa.SaveFormData;
import com.hr.util.HRHttpReq;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Meeting notices to departments, their registration lists and replies (MeetManager.exec), the lists. */
public class MeetManagerTest {

    @Test
    public void noticeRegisterAndReply() throws Exception {
        OfficeSeed.ensure();
        String dept = String.valueOf(OfficeSeed.dept);
        MeetManager mm = new MeetManager(null, OfficeSeed.zhang, 1);
        mm.addMeetingInfo("全省工作会议", 5, 11, "2030", MeetManager.auditpass);
        mm.addMeetingInfo("培训会议", 5, 12, "2030", MeetManager.auditing);
        String meetid = mm.querySingleData("select id from runmeeting.dbo.p_meetInfo where subject='全省工作会议'");
        // A comma list notices two departments, OfficeSeed.dept and 1.
        mm.addMeetTZ(dept + ",1", meetid);
        mm.addMeetTZ(dept, meetid); // a department noticed twice keeps one row
        // The count stays at 2 after the repeated notice.
        assertEquals("2", mm.querySingleData("select count(*) from runmeeting.dbo.p_hybm where parentid=" + meetid));

        // the department registers two people and sends the list back (fid 6)
        HRHttpReq req = new HRHttpReq();
        req.setParameter("fid", "6");
        req.setParameter("meetid", meetid);
        req.setParameter("deptid", dept);
        // Parallel arrays: person i has name and post at index i.
        req.setParameter("tdname", new String[] {"张三", "李四"});
        req.setParameter("tdzw", new String[] {"主任", "科员"});
        req.setParameter("hybz", "两人参加");
        // Success is recognised by the oncancel1 call in the returned script.
        assertTrue(mm.exec(req, null).contains("oncancel1"));
        String[][] list = mm.getHYbmList(Integer.parseInt(meetid), OfficeSeed.dept);
        assertEquals(2, list.length);
        // Rows keep registration order, with the name in column 0.
        assertEquals("李四", list[1][0]);
        assertEquals("两人参加", mm.getHyBz(Integer.parseInt(meetid), OfficeSeed.dept));

        // the organiser returns it with a remark (fid 3): the department sees it again as to answer
        req = new HRHttpReq();
        req.setParameter("fid", "3");
        req.setParameter("meetid", meetid);
        req.setParameter("deptid", dept);
        req.setParameter("yjcontent", "请补报名单");
        mm.exec(req, null);
        // The advice table of MeetView shows the remark stored by fid 3.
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

    /**
     * Builds a one-part multipart body by hand: field file1, a Windows-style path as file name,
     * and GBK bytes so the Chinese file names arrive as the pages read them.
     */
    static String upload(OaServer.Client browser, String page, String name, String text) throws Exception {
        byte[] body = ("--XyZ\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"C:\\docs\\" + name + "\"\r\nContent-Type: text/plain\r\n\r\n"
            + text + "\r\n--XyZ--\r\n").getBytes("GBK");
        return browser.send("POST", page, body, "multipart/form-data; boundary=XyZ");
    }

    @Test
    public void repliesMaterialsAndSignInSheetThroughThePages() throws Exception {
        OfficeSeed.ensure();
        // the pages that hand the request to the beans
        new File(OaServer.WEBAPP, "RunMeeting").mkdirs();
        // The page hands request and response straight to exec, with user 1, and prints the
        // result.
        Files.write(new File(OaServer.WEBAPP, "RunMeeting/meet-test.jsp").toPath(), ("<%@ page contentType=\"text/html; charset=UTF-8\" %><%"
            + "out.print(new com.hr.meeting.MeetManager(null, 1, 1).exec(request, response)); %>").getBytes("UTF-8"));
        // The second page stores meetid in the session, uploads when no filename parameter is
        // given and downloads otherwise.
        Files.write(new File(OaServer.WEBAPP, "RunMeeting/upfile-test.jsp").toPath(), ("<%@ page contentType=\"text/html; charset=UTF-8\" %><%"
            + "session.setAttribute(\"meetid\", request.getParameter(\"meetid\")); com.hr.meeting.Upfile up = new com.hr.meeting.Upfile(null);"
            + "if (request.getParameter(\"filename\") == null) up.fileUp(request, response); else up.downFile(request, response, \"7\"); %>")
            .getBytes("UTF-8"));
        MeetManager mm = new MeetManager(null, OfficeSeed.zhang, 1);
        mm.addMeetingInfo("防汛会议", 5, 21, "2030", MeetManager.auditpass);
        String meetid = mm.querySingleData("select id from runmeeting.dbo.p_meetInfo where subject='防汛会议'");
        mm.addMeetTZ(OfficeSeed.dept + "", meetid);
        OaServer.Client browser = new OaServer.Client();
        // fid 1: the department sends its reply; fid 2: it is downloaded again, its name in GBK as the pages send it
        String q = "/RunMeeting/meet-test.jsp?meetid=" + meetid + "&deptid=" + OfficeSeed.dept;
        assertTrue(upload(browser, q + "&fid=1", "签到表.txt", "2 persons").contains("parent.oncancel1()"));
        // Column 1 is the original name and column 0 the saved name, later passed as savename.
        String[][] fj = mm.getMeetingDeptfjs(Integer.parseInt(meetid), OfficeSeed.dept);
        assertEquals("签到表.txt", fj[0][1]);
        browser.get(q + "&fid=2&filename=" + java.net.URLEncoder.encode("签到表.txt", "GBK") + "&savename=" + fj[0][0]);
        // fid 2 answers with a redirect; its query string is replayed against /DownHttpFj to fetch
        // the content.
        assertEquals("2 persons", browser.get("/DownHttpFj" + browser.location.substring(browser.location.indexOf('?'))));
        // Without meetid the upload is refused with a failure message.
        assertTrue(upload(browser, "/RunMeeting/meet-test.jsp?fid=1&deptid=" + OfficeSeed.dept, "reply.txt", "no meeting").contains("上传文件不成功"));
        // fid 4: the sign-in sheet is filled in Word (the stand-in) from the meeting's document and sent for download
        SaveFormData doc = new SaveFormData(null);
        // The 2030 snapshot holds biaoti for workflow 5, list 21, the same numbers given to
        // addMeetingInfo, which fid 4 reads.
        doc.CreateTab("GWBROWSESHOT_2030", "SNAPSHOT");
        doc.ExecSql("insert into GWBROWSESHOT_2030(workflowid,listid,snlist,controlid,controlname,controlvalue) values(5,21,'0',1,'biaoti',?)",
            new String[] {"关于召开防汛会议的通知"});
        // chmd carries meetid-deptid; the answer is a redirect whose location names MeetingGo and
        // the file Meeting<meetid>.dat.
        browser.get("/RunMeeting/meet-test.jsp?fid=4&chmd=" + meetid + "-" + OfficeSeed.dept);
        assertTrue(browser.location, browser.location.contains("MeetingGo") && browser.location.contains("Meeting" + meetid + ".dat"));
        // Upfile: materials of a booked meeting are uploaded, listed, downloaded and deleted
        upload(browser, "/RunMeeting/upfile-test.jsp?meetid=7", "reply.txt", "agenda");
        Upfile up = new Upfile(null);
        String[] files = up.getfileList("7");
        // Stored names end with the original file name.
        assertTrue(files[0].endsWith("reply.txt"));
        assertEquals("agenda", browser.get("/RunMeeting/upfile-test.jsp?meetid=7&filename=" + files[0]));
        // With ../../ in front, nothing is deleted and the list still holds one file.
        up.delFile("7", "../../" + files[0]);
        assertEquals(1, up.getfileList("7").length);
        // The plain stored name deletes it.
        up.delFile("7", files[0]);
        assertEquals(0, up.getfileList("7").length);
    }
}
