/*
 * Builds three sets: a salary template whose total adds base pay and phone charges, a bonus
 * template with a rate per person, and a department set with organisation codes. It fills three
 * staff in two departments and runs the June 2032 salary and bonus months once in class setup. The
 * tests then check formula ordering and loop detection, department salary lists and their exports,
 * per-class printing, the bonus sheet keyed by organisation code, and phone bills feeding the
 * salary formula. The item helper writes any formula straight into hrmfielditem and returns the
 * column name. The phone configuration is written only by its test and removed after the class.
 */
package com.hr.hrm.salary;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.gjj.GjjTest;
import com.hr.hrm.DBControl;
import com.hr.hrm.HRMset;
import com.hr.hrm.HrmVar;
import com.hr.hrm.InitResource;
import com.hr.hrm.data.ImportJobsTest;
import com.hr.hrm.excel.ReadJxl;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.HrDB;
import com.hr.util.MyHash;
import com.hr.util.d;

/** Formula order, salary lists and their .xls, printing per class, the month's bonus by organisation code, phone bills into salary. */
public class SalaryListsTest {
    static BaseDataOP op;
    static int gz, jj;
    /**
     * The phone listener's constructor fails until a file exists here, so phoneBillsGoIntoSalary
     * writes it and the class cleanup deletes it.
     */
    static File phoneConfig = new File("d:/webserver/xml/phoneImportConfig.xml");

    /**
     * Ids are looked up by set name, so every call in this class uses a different name. sysid 2 is
     * used for the department set, 1 for staff-related templates.
     */
    static int set(String name, String descript, int sysid) {
        MyHash s = new MyHash();
        s.set("sysid", "" + sysid);
        s.set("parentid", "0");
        s.set("name", name);
        s.set("descript", descript);
        s.set("by1", "0");
        new HRMset(null).addHRMFieldset(s);
        return HrmVar.getSetIDforSetName(op, name);
    }

    /**
     * A null formula gives appendMode 0; any formula gives appendMode 4 and is stored in the
     * formula column. The returned name follows type_field_set_item, e.g. money_field_<gz>_<id>,
     * and serves as a column name in the inserts below.
     */
    static String item(int parent, String cname, String type, String formula) {
        String id = op.querySingleData("select max(id)+1 from runinfo.dbo.hrmfielditem");
        op.ExecSql("insert into runinfo.dbo.hrmfielditem(parentid,id,cname,fieldLen,fieldType,nullflag,uniqueflag,appendMode,tabindex,resourceId,selecttype,formula)"
            + " values(?,?,?,20,?,1,0,?,?,0,0,?)", new String[] {"" + parent, id, cname, type, formula == null ? "0" : "4", id, formula});
        return type + "_field_" + parent + "_" + id;
    }

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        if (!op.ifExistsTab("hrmfieldset", "runinfo")) new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        // Two extra staff items in set 1: a team code, and a phone column that may hold several
        // numbers separated by commas.
        String team = item(1, "所属班组代码", "varchar", null), phone = item(1, "电话", "varchar", null);
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(1));
        int dept = set("单位基本情况", "", 2);
        String code = item(dept, "机构代码", "varchar", null);
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(dept));
        gz = set("工资标准丙", "工资模板", 1);
        String base = item(gz, "基本工资", "money", null);
        // 应发工资 refers to 电话费, which gets a higher id, so the month run must order formulas by
        // dependency, not by id.
        item(gz, "应发工资", "money", "[基本工资]+[电话费]");
        item(gz, "电话费", "money", null);
        item(gz, "备注", "varchar", null);
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(gz));
        jj = set("月奖金", "奖金模板", 1);
        String rate = item(jj, "奖金系数", "money", null);
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(jj));

        String[][] depts = {{"201", "一车间", "0101"}, {"202", "二车间", "0102"}};
        for (String[] t : depts) {
            op.ExecSql("insert into runadmin.dbo.deptinfo(id,name,superior_id) values(?,?,1)", new String[] {t[0], t[1]});
            op.ExecSql("insert into runinfo.dbo.subset_" + dept + "(id,deptid,userid," + code + ") values(?,?,?,?)", new String[] {t[0], t[0], t[0], t[2]});
        }
        // id, name, dept, base pay, bonus, phones, team code
        String[][] people = {{"11001", "陈一", "201", "3000", "1.5", "5551001,5551011", "0101"}, {"11002", "陈二", "201", "2000", "0", "5551002", "0101"},
            {"11003", "陈三", "202", "2500", "1.2", "5551003", "0102"}};
        // 11001 has two phone numbers and 11002 a bonus rate of 0. Both are in department 201 with
        // team code 0101; 11003 is alone in 202 with 0102.
        for (String[] p : people) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,ngw) values(?,?,?,?,?)", new String[] {p[0], p[1], "c" + p[0], p[2], "" + gz});
            op.ExecSql("insert into runinfo.dbo.subset_1(id,deptid,userid,varchar_field_1_1," + phone + "," + team + ") values(?,?,?,?,?,?)",
                new String[] {p[0], p[2], p[0], p[0], p[5], p[6]});
            op.ExecSql("insert into runinfo.dbo.subset_" + gz + "(id,deptid,userid," + base + ") values(?,?,?,?)", new String[] {p[0], p[2], p[0], p[3]});
            op.ExecSql("insert into runinfo.dbo.subset_" + jj + "(id,deptid,userid," + rate + ") values(?,?,?,?)", new String[] {p[0], p[2], p[0], p[4]});
        }
        // Both months are computed once before any test; the extra true argument is used for the
        // bonus run.
        new MonthSalary(null, 2032, 6).initAllMonthSalary();
        new MonthSalary(null, 2032, 6, true).initAllMonthJJ();
    }

    @AfterClass
    public static void clean() {
        // File.delete removes a directory only when it is empty, so the folders go child before
        // parent and stay if anything else is in them.
        phoneConfig.delete();
        new File("d:/webserver/xml").delete();
        new File("d:/webserver").delete();
        new File("d:").delete();
    }

    @Test
    public void formulasAreOrderedAndALoopIsRefused() throws Exception {
        int t = set("排序模板", "工资模板", 1);
        item(t, "合计", "money", "[小计]+[津贴]");
        item(t, "小计", "money", "[基数]*2");
        item(t, "基数", "money", null);
        item(t, "津贴", "money", "100");
        // Each returned row carries the item name at index 6.
        String[][] sorted = new FormulaOfTemple(t, null).getSortedCaculate();
        // 基数 has no formula and 津贴 is a constant, so both come first. 小计 needs 基数, and 合计 needs 小计
        // and 津贴, although 合计 was inserted first.
        assertEquals("基数,津贴,小计,合计", sorted[0][6] + "," + sorted[1][6] + "," + sorted[2][6] + "," + sorted[3][6]);
        int loop = set("循环模板", "工资模板", 1);
        item(loop, "甲", "money", "[乙]+1");
        item(loop, "乙", "money", "[甲]*2");
        try {
            // 甲 needs 乙 and 乙 needs 甲, so no order exists and the sort throws.
            new FormulaOfTemple(loop, null).getSortedCaculate();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("公式死循环"));
        }
    }

    @Test
    public void salaryListSumsAndExports() throws Exception {
        CreateSalaryList list = new CreateSalaryList(null, 2032, 6);
        // Both staff of 201 use gz as template, so its id is returned.
        assertEquals(gz, list.isSameTempleForDept(201));
        list.tableInit(gz);
        String[] sums = list.sumDeptSalary(201);
        // 3000 + 2000 for 11001 and 11002; indexOfField maps an item name to its position in the
        // sums.
        assertEquals(5000.0, Double.parseDouble(sums[list.indexOfField("基本工资")]), 0.001);
        HysPrintGZ.getDisplayFieldList(gz, new HrDB(null));
        // The text mixes a full-width and an ASCII plus and names 应发工资 twice. The expected display
        // keeps 应发工资 then 基本工资, once each.
        HysPrintGZ.addDisplayFieldList(gz, "应发工资＋基本工资+应发工资", new HrDB(null));
        assertEquals(list.indexOfField("应发工资") + "," + list.indexOfField("基本工资"), list.displayField());
        // Read back as GBK; the expected row for 11003 holds its id, team code 0102 and base pay
        // 2500 with two decimals.
        String html = new String(Files.readAllBytes(new File(list.ExprtToExcel(gz, 1)).toPath()), "GBK");
        assertTrue(html, html.contains("<td width='55'  align='left' height='25' nowrap >陈三</td><td width='55'  align='center' nowrap>11003</td>"
            + "<td width='55'  align='center' nowrap>01</td><td width='55'  align='center' nowrap>0102</td><td align='right' width='60' nowrap >2500.00</td>"));
        // a department whose staff are on two templates is refused
        op.ExecSql("update runadmin.dbo.userinfo set ngw=" + jj + " where id=11002");
        try {
            list.isSameTempleForDept(201);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("一车间部门人员不是用的统一的工资模板"));
        } finally {
            // finally puts 11002 back on gz, so later tests again see one template for 201.
            op.ExecSql("update runadmin.dbo.userinfo set ngw=" + gz + " where id=11002");
        }
        assertTrue(new File(new SalaryToExcel(null).ExprtToExcel(gz, new MyHash())).getParentFile().getName().equals("HrExcel"));
    }

    @Test
    public void printingPerClass() throws Exception {
        HysPrintGZ print = new HysPrintGZ(null);
        assertEquals(2, print.getNewFactoryList().length);
        String[][] rows = print.getClassManGZ(201, 2032, 6, new String[] {"基本工资", "应发工资"});
        assertEquals(2, rows.length);
        // Again 3000 + 2000, from the first requested item 基本工资.
        assertEquals(5000.0, print.getClassManGZSum()[0], 0.001);
        HysPrintGZNew fast = new HysPrintGZNew(null);
        rows = fast.getClassManGZ(202, 2032, 6, new String[] {"基本工资", "应发工资"});
        assertEquals("11003", rows[0][2]);
        assertEquals("陈三", rows[0][3]);
        // compareTo ignores scale, so 2500 equals 2500.00 however many decimals the sum carries.
        assertEquals(0, new BigDecimal("2500").compareTo(fast.getSumSalaryItem()[0]));
        // An unknown class id yields an empty array, not null.
        assertEquals(0, print.getClassManGZ(999, 2032, 6, new String[] {"基本工资"}).length);
    }

    @Test
    public void monthBonusByOrganisationCode() throws Exception {
        File store = new File(d.getGpkSavePath(op), "monthJJ");
        // Row 0 holds the headings, row 1 the column codes, and each later row starts with an
        // organisation code and unit name.
        ImportJobsTest.xls(new File(store, "temple.xls"), new String[][] {{"机构代码", "单位", "部门人数", "发奖人数", "奖金系数", "应发数", "发电量分值"},
            {"jgdm", "dw", "bm", "jjrs", "jjxs", "yfs*", "fdl"}, {"0101", "一车间"}, {"0102", "二车间"}});
        // June 2032 data is deleted first, so writeMonthSum starts from the template.
        MonthJJSum.deleteData(2032, 6, null);
        MonthJJSum sum = new MonthJJSum(2032, 6, null);
        sum.writeMonthSum();
        sum.setFDLFZ("1.5");
        try {
            // A non-numeric score is refused with this message.
            sum.setFDLFZ("无");
            fail();
        } catch (Exception e) {
            assertEquals("发电量分值设置错误!! ", e.getMessage());
        }
        File up = File.createTempFile("jjup", ".xls");
        // The upload has 应发数 in column 5; code 0101 is in the template, 0103 is not.
        ImportJobsTest.xls(up, new String[][] {{"机构代码"}, {"jgdm"}, {"0101", "", "", "", "", "8000"}, {"0103", "", "", "", "", "9000"}});
        // The bytes are wrapped under a Windows client path whose file part is 应发数.xls.
        sum.importData(GjjTest.upload("C:\\jj\\应发数.xls", Files.readAllBytes(up.toPath())), null);
        // close comes before the result file is opened for reading.
        sum.close();
        // The file name is JJ followed by the year and the two-digit month: 2032 and 6 give
        // JJ203206.
        Workbook wb = Workbook.getWorkbook(new File(store, "JJ203206.xls"));
        Sheet s = wb.getSheet(0);
        // Expected for 0101: staff count 2, paid count 1, rate 1.5, uploaded amount 8000, and the
        // 1.5 score set above.
        assertEquals("2,1,1.5,8000,1.5", s.getCell(2, 2).getContents() + "," + s.getCell(3, 2).getContents() + "," + s.getCell(4, 2).getContents()
            + "," + s.getCell(5, 2).getContents() + "," + s.getCell(6, 2).getContents());
        // the uploaded row with another code is not taken
        assertEquals("1,1,1.2,", s.getCell(2, 3).getContents() + "," + s.getCell(3, 3).getContents() + "," + s.getCell(4, 3).getContents()
            + "," + s.getCell(5, 3).getContents());
        wb.close();
    }

    @Test
    public void phoneBillsGoIntoSalary() throws Exception {
        try {
            new PhoneExlListener(null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("没有找到上传电话费所需的配置文件"));
        }
        phoneConfig.getParentFile().mkdirs();
        // The file maps the sheet headings for number and amount to the staff item 电话 and the
        // salary item 电话费.
        Files.write(phoneConfig.toPath(), ("<?xml version=\"1.0\" encoding=\"GB2312\"?><root><xlsfilephonefieldcname>电话号码</xlsfilephonefieldcname>"
            + "<xlsfilephonemoneyfieldcname>话费</xlsfilephonemoneyfieldcname><dbphonefieldcname>电话</dbphonefieldcname>"
            + "<dbphonemoenyfieldcname>电话费</dbphonemoenyfieldcname></root>").getBytes("GB2312"));
        File bill = new File("target/hrm-salary/phone.xls");
        // Amount comes before number here, so columns are found by heading, not position; 5559999
        // belongs to no one.
        ImportJobsTest.xls(bill, new String[][] {{"话费", "电话号码"}, {"30.5", "5551001"}, {"20", "5551011"}, {"45", "5551003"}, {"12", "5559999"}});
        PhoneExlListener phones = new PhoneExlListener(null);
        new ReadJxl(bill.getPath()).parseExcel(phones);
        MyHash parms = new MyHash();
        parms.set("year", "2032");
        parms.set("month", "6");
        phones.setParms(parms);
        // Four rows read, three matched to staff, and the unmatched number listed.
        assertEquals("数据处理完毕！(总共上传4条数据成功入库3条数据),以下电话号码没有找到对应人员：<br>1：5559999", phones.onQuit());
        // 11001's two numbers add up: 30.5 + 20 = 50.5, plus base 3000 gives 3050.5.
        assertEquals(3050.5, Double.parseDouble(op.querySingleData("select MoneyValue from runinfo.dbo.HrmSalary2032 where monthFlag=6 and userid=11001 and itemCname='应发工资'")), 0.001);
        // 45 + 2500 = 2545 for 11003.
        assertEquals(2545.0, Double.parseDouble(op.querySingleData("select MoneyValue from runinfo.dbo.HrmSalary2032 where monthFlag=6 and userid=11003 and itemCname='应发工资'")), 0.001);
    }
}
