/*
 * Drives the supervision-case operations of DcDbOP end to end against the seeded office database.
 * A case is created, edited, fed back by one department, returned, supervised again, listed and
 * put into a report group; then the DCDBTZFromSave form event is run through its start, send and
 * abandon steps. The static fields are filled once in seed and shared by both tests, and each step
 * is checked by reading the rows back with plain SQL through op.
 */
package com.hr.dcdb;

import static com.hr.gw.GwSeed.req;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OfficeSeed;
import com.hr.data.Session_Bean;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

/** Supervision cases (DcDbOP.exec fid 1-17), the departments' feedback and the form event DCDBTZFromSave. */
public class DcDbTest {
    static BaseDataOP op;
    static DcDbOP dc;
    static int d;

    @BeforeClass
    public static void seed() throws Exception {
        OfficeSeed.ensure();
        op = new BaseDataOP(null);
        // DcDbOP is built with the seeded user zhang, so every exec call below runs with that
        // user.
        dc = new DcDbOP(null, OfficeSeed.zhang);
        d = OfficeSeed.dept;
    }

    @Test
    public void caseIsFedBackReturnedAndSupervisedAgain() {
        // fid 1 creates a case for two departments, given as comma-separated id:name pairs; the
        // answer is expected to name the list page.
        assertTrue(dc.exec(req("fid", "1", "source", "市长批示", "subject", "道路整修", "dcdepts", d + ":办公室,1:示例单位"), null).contains("List.jsp"));
        // max(id) picks the case just created, which holds only while nothing else inserts into
        // DcdbInfo in between.
        String id = op.querySingleData("select max(id) from runinfo.dbo.DcdbInfo");
        dc.exec(req("fid", "2", "dcid", id, "source", "市长批示", "subject", "道路整修（二期）", "lixiangren", "张三"), null);
        assertEquals("道路整修（二期）", dc.getOneDcDbInfo(Integer.parseInt(id)).get("subject"));
        assertEquals(2, dc.getOneDcDbDeptList(Integer.parseInt(id)).length);
        // The department-list row of the seeded department; its id goes to the feedback calls as
        // the id parameter.
        String item = op.querySingleData("select id from runinfo.dbo.DCDeptList_0 where dcid=" + id + " and deptid=" + d);
        // One parameter array serves fids 9 to 12; slot 7 is the value after the fid key, so only
        // that slot changes between calls.
        String[] key = {"dcid", id, "id", item, "deptid", "" + d, "fid", "", "speedinfo", "全部完成", "yjcontent", "材料不全"};
        for (String fid : new String[] {"9", "10"}) {
            key[7] = fid;
            dc.exec(req(key), null);
        }
        assertEquals("全部完成", dc.getDeptfeedbackInfo(Integer.parseInt(id), Integer.parseInt(item), d, -1).get("speedinfo"));
        // The case has two departments and only the seeded one gave feedback, and the expected
        // answer is 1/2.
        assertEquals("1/2", dc.getOrgReAlterInfo(Integer.parseInt(id)));
        key[7] = "11";
        dc.exec(req(key), null);
        // The yjcontent sent with fid 11 comes back as the first cell of getdbAdvice.
        assertEquals("材料不全", dc.getdbAdvice(req(key))[0][0]);
        key[7] = "12";
        dc.exec(req(key), null);
        // After fid 12 the department row is expected to hold 2 in both flag and dubancount.
        assertArrayEquals(new String[] {"2", "2"}, op.queryLine("select flag,dubancount from runinfo.dbo.DCDeptList_0 where id=" + item));
        assertTrue(new DcDbView(null, OfficeSeed.zhang).getInfoListHTML(1, 10, req("viewtype", "1")).contains("道路整修（二期）"));
        // the notices of unit 1 as the receiving department sees them
        op.ExecSql("update runinfo.dbo.DcdbInfo set by8=1 where id=" + id);
        // by8 is set to 1 just before; the single row returned carries the edited subject in
        // column 2.
        String[][] received = dc.getReceiveDCDBTZList(1, 10, d, 1, new MyHash());
        assertEquals(1, received.length);
        assertEquals("道路整修（二期）", received[0][2]);
        // done cases go to a report group; with none chosen the page is told so
        assertTrue(dc.exec(req("fid", "16", "nibaninfo", item + ":" + d + ":" + id + ":1"), null).contains("setWorkFlowMapping.jsp?infogroupid="));
        assertEquals("督查通报", op.querySingleData("select publicationinfo from runinfo.dbo.infosubmitGroup where sysid=3"));
        assertEquals("DCDeptList_0", op.querySingleData("select infotab from runinfo.dbo.GroupMember where sysid=3"));
        // fid 17 without any nibaninfo answers with the error text instead of a redirect.
        assertTrue(dc.exec(req("fid", "17"), null).contains("错误：请选择上报信息!"));
    }

    @Test
    public void formEventRecordsTheNoticeAndNeedsReceivers() throws Exception {
        DCDBTZFromSave event = new DCDBTZFromSave();
        // The session imitates a new document: workflow 5, list id 501, state StartNew and orgId
        // 1; the row written is later found by gwlist 501.
        Session_Bean s = new Session_Bean();
        s.setUserid_Sess(OfficeSeed.zhang);
        s.setCnname_Sess("张三");
        s.setCurrentWorkflowID_Sess(5);
        s.setCurrentListID_Sess(501);
        s.setCurrent_Sess("StartNew");
        s.setOtherPro("orgId", "1");
        event.exec(s, req("biaoti", "关于加强督查的通知", "bh", "督[2026]1号", "tab_duchadubantype", "通报"), null);
        // In StartNew, biaoti, tab_duchadubantype and bh are expected in subject, by1 and by7, and
        // orgId in by8.
        assertArrayEquals(new String[] {"关于加强督查的通知", "通报", "督[2026]1号", "1"}, op.queryLine("select subject,by1,by7,by8 from runinfo.dbo.DcdbInfo where gwlist=501"));
        s.setCurrent_Sess("toDeal");
        try {
            event.exec(s, req("biaoti", "关于加强督查的通知", "sendTCTZ", "1"), null);
            fail("a notice sent to nobody");
        } catch (Exception e) {
            // The message ends with a space, and assertEquals compares it exactly.
            assertEquals("没有设置接收对象！ ", e.getMessage());
        }
        event.exec(s, req("actiontype", "11"), null); // the document is abandoned
        // After actiontype 11 no DcdbInfo row for list 501 is expected.
        assertNull(op.querySingleData("select id from runinfo.dbo.DcdbInfo where gwlist=501"));
    }
}
