/*
 * Covers staff statistics, the mission report helper, the SMS gateway write, the message plug-in
 * and the user exports. start() inserts people 11101-11103 into department 1 with matching
 * UserInfoDetail rows and adds two diploma choices to selectvalue. everyAgeIsInOneGroup adds four
 * more people and deletes them in finally. read() loads the first sheet of an .xls written by
 * EmployeeExport into a row-by-column array through JXL.
 */
package com.hr.user;

import static org.junit.Assert.*;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.message.MsgFactory;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.TempConnectionPool;

/** Staff statistics, the task report helper, the customer SMS gateway and message plug-in. */
public class UserTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // Columns: id, name, sex, birthday, mobile, isNormal, diploma; 11103's mobile is not a
        // number, so the SMS test expects no message for him.
        String[][] people = {{"11101", "陈一", "男", "1990-01-01", "13900000001", "在职在编", "本科"},
            {"11102", "陈二", "女", "1980-05-05", "13900000002", "合同工", "大专"}, {"11103", "陈三", "男", "1975-03-03", "未登记号码", "在职在编", "本科"}};
        for (String[] p : people) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,sex,birthday,mobile) values(?,?,?,1,?,?,?)",
                new String[] {p[0], p[1], "c" + p[0], p[2], p[3], p[4]});
            op.ExecSql("insert into runadmin.dbo.UserInfoDetail(id,isNormal,diploma) values(?,?,?)", new String[] {p[0], p[5], p[6]});
        }
        op.ExecSql("insert into selectvalue(ctrlName,ctrlvalue,by1) values('tab_sz_diploma','本科',1)");
        op.ExecSql("insert into selectvalue(ctrlName,ctrlvalue,by1) values('tab_sz_diploma','大专',2)");
    }

    static String[][] read(File f) throws Exception {
        Workbook wb = Workbook.getWorkbook(f);
        Sheet s = wb.getSheet(0);
        // The array is sized from the sheet; getCell takes the column before the row, so the
        // indices are swapped here.
        String[][] v = new String[s.getRows()][s.getColumns()];
        for (int r = 0; r < v.length; r++)
            for (int c = 0; c < v[r].length; c++) v[r][c] = s.getCell(c, r).getContents();
        wb.close();
        return v;
    }

    @Test
    public void staffStatisticsSheets() throws Exception {
        EmployeeExport e = new EmployeeExport(null);
        File base = new File("target/staff-base.xls");
        // Passes a WHERE and an ORDER BY fragment over the aliases u and ui. Only the seeded
        // people have detail rows, so 4 rows means a heading plus three people, and row 2 is 陈二
        // with her birthday in column 3.
        e.exportBaseData(" where u.id=ui.id", " order by u.id", base.getPath());
        String[][] rows = read(base);
        assertEquals(4, rows.length);
        assertEquals("陈二", rows[2][1]);
        assertEquals("1980-05-05", rows[2][3]);

        File count = new File("target/staff-count.xls");
        e.exportCount(1, count.getPath());
        boolean found = false;
        for (String[] r : read(count))
            if (r[0].equals("本科")) {
                assertEquals("2", r[1]); // two men on the regular staff
                assertEquals("2", r[5]);
                found = true;
            }
        assertTrue(found);
        try {
            // Kind 3 must throw RuntimeException; fail() throws AssertionError, which this catch
            // does not swallow.
            e.exportCount(3, new File("target/staff-x.xls").getPath());
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void everyAgeIsInOneGroup() throws Exception {
        // Each birthday goes back the given years and then six more months, so the ages are 25.5,
        // 35.5, 40.5 and 50.5.
        int[] years = {25, 35, 40, 50}; // men aged half a year more
        for (int i = 0; i < years.length; i++) {
            String birthday = Md5.formatDate(Md5.getDate(Md5.getDate(Md5.getCurDate(), years[i], "year", "before"), 6, "month", "before"), "yyyy-MM-dd");
            // Ids 11120-11123 come from "1112"+i and match the range deleted in finally.
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,sex,birthday) values(?,?,?,1,'男',?)", new String[] {"1112" + i, "林" + i, "l" + i, birthday});
            op.ExecSql("insert into runadmin.dbo.UserInfoDetail(id,isNormal,diploma) values(?,'在职在编','大专')", new String[] {"1112" + i});
        }
        try {
            EmployeeExport e = new EmployeeExport(null);
            int men = 0, dz = 0;
            // Sums column 1 over the age rows; the total must equal a direct count of men on the
            // regular staff, so no man is left out or counted twice.
            for (String[] r : e.count1()) if (r[0].contains("岁")) men += Integer.parseInt(r[1]);
            assertEquals(op.querySingleData("select count(*) from runadmin.dbo.UserInfoDetail ui,runadmin.dbo.userinfo u where ui.id=u.id and u.sex='男' and ui.isNormal='在职在编'"), "" + men);
            // The four added men all hold 大专, and column 2 of the 大专 rows must add up to 4.
            for (String[] r : e.count2()) if (r[0].equals("大专")) dz += Integer.parseInt(r[2]);
            assertEquals(4, dz);
        } finally {
            op.ExecSql("delete from runadmin.dbo.UserInfoDetail where id between 11120 and 11123");
            op.ExecSql("delete from runadmin.dbo.userinfo where id between 11120 and 11123");
        }
    }

    @Test
    public void taskReport() throws Exception {
        String ins = "insert into MISSIONTASK(supertask,id,taskname,mtype,userid,nd,principaldept,enddate,adddate) values(?,?,?,1,1,2031,1,?,'2031-01-05')";
        // A top task (supertask -1) with two child tasks, all in year 2031.
        op.ExecSql(ins, new String[] {"-1", "11201", "年度计划", "2031-03-31"});
        op.ExecSql(ins, new String[] {"11201", "11202", "一季度", "2031-03-20"});
        op.ExecSql(ins, new String[] {"11201", "11203", "二季度", "2031-06-20"});
        MissionExport me = new MissionExport(null);
        // The second argument narrows the count: 0 gives all three tasks, 3 gives two and 9 gives
        // none.
        assertEquals(3, me.getMissionTaskCount(2031, 0, 1, 1, -1));
        assertEquals(2, me.getMissionTaskCount(2031, 3, 1, 1, -1));
        assertEquals(0, me.getMissionTaskCount(2031, 9, 1, 1, -1));
        // a row count of a listing: its ORDER BY and a column named with FROM stay out of the count
        assertEquals(3, me.queryRowNum("select taskname from MISSIONTASK where nd=2031 and mtype=1 order by enddate"));
        assertEquals(3, me.queryRowNum("select taskname as fromtask from MISSIONTASK where nd=2031 and mtype=1"));
        // Only the top task is listed, while getMissionTask given its id returns its two children.
        String[][] top = me.getMissionList(2031, 0, 1, 1, 1, -1);
        assertEquals(1, top.length);
        assertEquals("年度计划", top[0][1]);
        assertEquals(2, me.getMissionTask(2031, 0, 1, 1, 11201).length);
        op.ExecSql("insert into runinfo.dbo.p_catalog(CATALOGID,USERID_SESS,DISPLAYNAME,ISSYSTEM) values(11201,11201,'会议',0)");
        op.ExecSql("insert into runinfo.dbo.p_appointment(USERID_SESS,SUBJECT,CATALOGID,ISALLDAYEVENT,STARTDATE,DURATION,ISREMIND) values('11201','例会',11201,0,'2031-01-05-09-00',60,'0')");
        assertEquals(1, me.getAppointment(10, 11201, "", "").length); // no dates: every appointment of the user
    }

    @Test
    public void smsGoesToTheGatewayDatabase() throws Exception {
        new OaServer.Client().login("su", "su"); // records RootRealPath
        String text = "会议通知 " + System.currentTimeMillis();
        // '无' is no number, so 11100 gets no message.
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,mobile) values(11100,'陈零','c11100',1,'无')");
        // The ids are comma-separated; only 11101 and 11102 have numbers.
        SdzxMobileSms.SendSms("11100,11101,11102,11103", text, null, "");
        // The poolsms pool comes from common/db.xml under the recorded RootRealPath.
        TempConnectionPool sms = new TempConnectionPool("poolsms", Parm.addPath(Parm.getConfigInfo("RootRealPath", op), "common/db.xml"));
        // The text carries the current time, so only this run's rows match; ordering by number
        // fixes the row indices.
        String[][] sent = new BaseDataOP(sms).queryRowAndCol("select mobileNumber from smsSend where content='" + text + "' order by mobileNumber");
        assertEquals(2, sent.length); // a mobile that is no number (or too short for one) is not sent
        assertEquals("13900000001", sent[0][0]);
        assertEquals("13900000002", sent[1][0]);
    }

    @Test
    public void customerMessagePlugIn() throws Exception {
        // The static name is saved and restored in finally so other tests see the original value.
        String was = UserVar.yhEname;
        try {
            UserVar.yhEname = "Zj";
            // MsgFactory picks its implementation from yhEname; "Zj" must give MsgImpl_Zj.
            assertTrue(MsgFactory.getMsgInterface() instanceof MsgImpl_Zj);
            assertTrue(MsgFactory.getMsgInterface().sendMess(new MsgParmBean(), "sms"));
        } finally {
            UserVar.yhEname = was;
        }
    }

    @Test
    public void userExportsCarryNoPassword() throws Exception {
        // A known privatekey that neither export may contain.
        op.ExecSql("update runadmin.dbo.userinfo set privatekey='kw11101' where id=11101");
        String xml = MissionExport.getAllUsers();
        assertTrue(xml, xml.contains("<name>陈一</name>") && !xml.contains("kw11101"));
        String table = new MissionExport(null).getUserInfo();
        assertTrue(table, table.contains("陈一") && !table.contains("kw11101"));
    }
}
