/*
 * Checks LeaveOP, TongJiQj and PassportOP against the seeded office data. The first test sets work
 * start dates on two seeded users and registers three leave causes in SelectValue. It then records
 * two leaves for OfficeSeed.zhang in the current year and reads back days per cause, leave counts,
 * the annual leave due and the statistics page. The other two tests write year tables or passport
 * form tables directly and check that lists span several years and group trips per person. Each
 * test calls OfficeSeed.ensure itself.
 */
package com.hr.leave;

import static org.junit.Assert.*;

import com.hr.OfficeSeed;
import com.hr.info.TongJiQj;
import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import org.junit.Test;

/** Leave records and counts, the annual leave due from the start of work, causes still open, the leave statistics page. */
public class LeaveTest {

    @Test
    public void leaveCountsAndAnnualLeave() throws Exception {
        OfficeSeed.ensure();
        LeaveOP op = new LeaveOP(null);
        BaseDataOP db = new BaseDataOP(null);
        // These start dates are what the 15 and 10 days of annual leave asserted below come from;
        // the sex column matters for which causes are offered.
        db.ExecSql("update runadmin.dbo.userinfo set bp='1995-03-01', sex='男' where id=" + OfficeSeed.zhang);
        db.ExecSql("update runadmin.dbo.userinfo set bp='2012-09-01' where id=" + OfficeSeed.li);
        String[] causes = {"年休假", "事假", "产假"};
        // Each cause is stored with the same text as label and value, and by1 holds its index 0, 1
        // or 2.
        for (int i = 0; i < causes.length; i++)
            db.ExecSql("insert into SelectValue(ctrlName,textList,ctrlvalue,by1) values('tab_cause',?,?,?)", new String[] {causes[i], causes[i], i + ""});

        // Leave dates use the current year so the counts for year nd include them.
        int nd = Integer.parseInt(Md5.date("yyyy"));
        // Parallel arrays: leave i has its cause, year, start, end and day count at index i, here
        // three days of one cause and one day of the other.
        assertTrue(op.addUserLeaveList(OfficeSeed.zhang, new String[] {"年休假", "事假"}, new String[] {nd + "", nd + ""},
            new String[] {nd + "-02-01", nd + "-03-01"}, new String[] {nd + "-02-03", nd + "-03-01"}, new String[] {"3", "1"}));
        MyHash tj = op.getInfoTjInfo(OfficeSeed.zhang, nd);
        // Keys are userid.year.cause.qjday for days and userid.qjcount for the number of leaves,
        // with 0 as the fallback.
        assertEquals(3, tj.get(OfficeSeed.zhang + "." + nd + ".年休假.qjday", 0));
        assertEquals(2, tj.get(OfficeSeed.zhang + ".qjcount", 0));
        assertEquals(2, op.getUserLeaveList(OfficeSeed.zhang, 1).length);

        assertEquals(15, op.getUserYearLeaveCount(OfficeSeed.zhang));
        assertEquals(10, op.getUserYearLeaveCount(OfficeSeed.li));
        // a man is not offered maternity leave
        assertEquals(java.util.Arrays.asList("年休假", "事假"), java.util.Arrays.asList(op.getleaveArray(OfficeSeed.zhang, nd)));

        TongJiQj tjq = new TongJiQj(null);
        // The page states the same annual leave due as getUserYearLeaveCount.
        String page = tjq.getTjView(nd + "-01-01", nd + "-12-31", OfficeSeed.zhang);
        assertTrue(page, page.contains("公休假共15天"));
        page = tjq.getTjView(nd + "-01-01", nd + "-12-31", OfficeSeed.li);
        assertTrue(page, page.contains("公休假共10天"));
        // With a blank start date the page shows a notice instead of a day count.
        db.ExecSql("update runadmin.dbo.userinfo set bp='' where id=" + OfficeSeed.li);
        assertTrue(tjq.getTjView(nd + "-01-01", nd + "-12-31", OfficeSeed.li).contains("还没有维护参加工作时间"));
    }

    @Test
    public void tripsOfSeveralYearsAreAllListed() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP db = new BaseDataOP(null);
        // Years 2027 and 2028 each get their own snapshot table, with the gwlist id equal to the
        // year, so a list over both years must read both tables.
        for (int nd = 2027; nd <= 2028; nd++) {
            new SaveFormData(null).CreateTab("GWBROWSESHOT_" + nd, "SNAPSHOT");
            db.ExecSql("insert into gwlist(workflowid,id,sortnum,step,startorid,senderid,title,year,status) values(" + LeaveOP.workflowId
                + "," + nd + ",0,1," + OfficeSeed.zhang + "," + OfficeSeed.zhang + ",'出国申请','" + nd + "',6)");
            // The snapshot row's listid equals the gwlist id, which links the tab_lishen value to
            // its document.
            db.ExecSql("insert into GWBROWSESHOT_" + nd + "(workflowid,listid,snlist,controlid,controlname,controlvalue) values("
                + LeaveOP.workflowId + "," + nd + ",0,1,'tab_lishen','是')");
        }
        assertEquals(2, new LeaveOP(null).getLishenInfoList(OfficeSeed.zhang, 2027, 2028).length);
    }

    @Test
    public void tripsAbroadAreListedPerPersonAndYear() throws Exception {
        OfficeSeed.ensure();
        BaseDataOP db = new BaseDataOP(null);
        // the form tables of the passport workflow, as its designer makes them
        db.ExecSql("create table ygChuGuoInfo (id int, startdate varchar(20), enddate varchar(20), daycount int, country varchar(50))");
        db.ExecSql("create table ChuGuoUses (parentid int, userid int, deptid int, zhiwu varchar(50))");
        String[][] trips = {{"1", "2029-03-01", "2029-03-10", "10", "美国"}, {"2", "2030-05-01", "2030-05-05", "5", "日本"}, {"3", "2030-06-01", "2030-06-03", "3", "韩国"}};
        for (String[] t : trips) db.ExecSql("insert into ygChuGuoInfo values(?,?,?,?,?)", t);
        // Trips 1 and 2 belong to zhang and trip 3 to li, all in OfficeSeed.dept.
        String[][] who = {{"1", OfficeSeed.zhang + ""}, {"2", OfficeSeed.zhang + ""}, {"3", OfficeSeed.li + ""}};
        for (String[] w : who) db.ExecSql("insert into ChuGuoUses values(?,?,?,'科员')", new String[] {w[0], w[1], OfficeSeed.dept + ""});
        PassportOP op = new PassportOP(null);
        // one row a person, the asked fields once for each year
        String[][] rows = op.getygchuguoUsers(OfficeSeed.dept, new String[] {"country", "daycount"}, "2029-01-01", "2030-12-31");
        assertEquals(2, rows.length);
        assertEquals(java.util.Arrays.asList("张三", "美国", "10", "日本", "5"), java.util.Arrays.asList(rows[0][3], rows[0][12], rows[0][13], rows[0][14], rows[0][15]));
        assertEquals(java.util.Arrays.asList("李四", null, "韩国"), java.util.Arrays.asList(rows[1][3], rows[1][12], rows[1][14]));
        // Narrowing to 2030 puts that year's country at column 12.
        assertEquals("日本", op.getygchuguoUsers(OfficeSeed.dept, new String[] {"country"}, "2030-01-01", "2030-12-31")[0][12]);
        // without dates every trip is listed
        assertEquals(3, op.getygchuguoUsers(1, new String[] {"country"}, "", "").length);
        // After OfficeSeed.grant for li, getRole gives 1 for li and 0 for zhang, who got no grant.
        OfficeSeed.grant("证照管理", "审核", "处理", OfficeSeed.li);
        assertEquals(1, op.getRole(OfficeSeed.li));
        assertEquals(0, op.getRole(OfficeSeed.zhang));
    }
}
