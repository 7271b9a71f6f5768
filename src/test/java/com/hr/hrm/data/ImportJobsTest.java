/*
 * Seeds the basic set's name field, a salary set whose total item is a formula over two money
 * items, and three people with identity numbers, the third without a staff number. It then checks
 * that FormatImpData writes staff numbers and normalized dates into a sheet. It also checks that
 * ImportMonthSalary reads salary and bonus sheets into year tables. xls writes every sheet that
 * the jobs read, and the setup runs once, so the tests rely on the user ids inserted there.
 */
package com.hr.hrm.data;

import static org.junit.Assert.*;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.hrm.DBControl;
import com.hr.hrm.HRMset;
import com.hr.hrm.HrmVar;
import com.hr.hrm.InitResource;
import com.hr.hrm.salary.Formula;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.MyHash;
import com.hr.util.d;

/** Keys written into a sheet by name and identity number (FormatImpData), and a month's salary read from a sheet (ImportMonthSalary). */
public class ImportJobsTest {
    /**
     * Shared database helper, set in start.
     */
    static BaseDataOP op;
    /**
     * Id of the salary set, read back by name after it is added.
     */
    static int set;

    /**
     * Adds a field item with the next id after the highest and uses that id as its tab index; mode
     * is stored as appendMode, and 4 is used for the formula total.
     */
    static String item(int parent, String cname, String type, int mode) {
        String id = op.querySingleData("select max(id)+1 from runinfo.dbo.hrmfielditem");
        op.ExecSql("insert into runinfo.dbo.hrmfielditem(parentid,id,cname,fieldLen,fieldType,nullflag,uniqueflag,appendMode,tabindex,resourceId,selecttype)"
            + " values(?,?,?,20,?,1,0,?,?,0,0)", new String[] {"" + parent, id, cname, type, "" + mode, id});
        return id;
    }

    /** Writes rows of text cells into the first sheet of a new workbook. */
    public static void xls(File f, String[][] rows) throws Exception {
        // Creates missing parent directories so the workbook can be written there.
        f.getParentFile().mkdirs();
        WritableWorkbook wb = Workbook.createWorkbook(f);
        WritableSheet sh = wb.createSheet("sheet1", 0);
        // jxl Label takes the column first and then the row.
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sh.addCell(new Label(c, r, rows[r][c]));
        // Nothing reaches the file until write, and close must follow it.
        wb.write();
        wb.close();
    }

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // Installs only when hrmfieldset is missing, since another class in the same JVM may
        // already have done so.
        if (!op.ifExistsTab("hrmfieldset", "runinfo")) new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        item(1, "姓名", "varchar", 0);
        // Builds the basic set's table from its items, including the new name item.
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(1));
        MyHash s = new MyHash();
        s.set("sysid", "1");
        s.set("parentid", "0");
        s.set("name", "工资标准乙");
        s.set("descript", "工资模板");
        s.set("by1", "0");
        new HRMset(null).addHRMFieldset(s);
        set = HrmVar.getSetIDforSetName(op, "工资标准乙");
        item(set, "基本工资", "money", 0);
        item(set, "岗位津贴", "money", 0);
        String total = item(set, "应发工资", "money", 4);
        HRHttpReq f = new HRHttpReq();
        f.setParameter("objid", total);
        f.setParameter("parentid", "" + set);
        // Items are referenced by Chinese name in brackets; for example, 3000 and 500 give 3000 +
        // 500 × 2 = 4000.
        f.setParameter("formula", "[基本工资]+[岗位津贴]*2");
        new Formula(null).saveFormula(f);
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(set));
        // Each row holds id, name, identity number and staff number; the third person has no staff
        // number.
        String[][] people = {{"10701", "张一", "110101199001011234", "10701"}, {"10702", "李二", "120101198512032345", "10702"},
            {"10703", "王三", "130101197001010000", ""}};
        for (String[] p : people) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,ngw) values(?,?,?,1,?)", new String[] {p[0], p[1], "m" + p[0], "" + set});
            // Field 1 gets the staff number, field 2 the identity number and field 4 the name.
            op.ExecSql("insert into runinfo.dbo.subset_1(id,deptid,userid,varchar_field_1_1,varchar_field_1_2,varchar_field_1_4) values(?,1,?,?,?,?)",
                new String[] {p[0], p[0], p[3], p[2], p[1]});
        }
    }

    @Test
    public void keysAndDatesAreWrittenIntoTheSheet() throws Exception {
        File f = new File("target/hrm-import/keys.xls");
        // Row 0 is a title and row 1 the header. The second name has a trailing space, and the
        // last row is a stranger with an unreadable date.
        xls(f, new String[][] {{"单位名称"}, {"姓名", "身份证号", "出生日期"}, {"张一", "110101199001011234", "1990.1.1"},
            {"李二 ", "120101198512032345", "12/3/1985"}, {"赵四", "140101196601010000", "19x"}});
        FormatImpData fd = new FormatImpData(f.getPath());
        // Matches rows by identity number and puts staff numbers into a new column 3 headed by the
        // staff number label; close saves the workbook before it is read back.
        fd.writeKey(null, "身份证号", false);
        fd.writeTime(new String[] {"出生日期"});
        fd.close();
        // the system's own row with no staff number and the sheet's stranger are both told of
        assertTrue(fd.writeKeydbErrorInfo, fd.writeKeydbErrorInfo.contains("[王三]身份证号为[130101197001010000]的[员工编号]未设置"));
        assertTrue(fd.writeKeydbErrorInfo.contains("赵四_140101196601010000未得到值"));
        // The bad date is reported 1-based: sheet row index 4 and column index 2 become row 5,
        // column 3.
        assertEquals("5行3列的数据无法处理!!!! <br>", fd.writeTimedbErrorInfo);

        Workbook wb = Workbook.getWorkbook(f);
        assertEquals("员工编号", wb.getSheet(0).getCell(3, 1).getContents());
        assertEquals("10701", wb.getSheet(0).getCell(3, 2).getContents());
        assertEquals("10702", wb.getSheet(0).getCell(3, 3).getContents());
        // The stranger's row gets no staff number.
        assertEquals("", wb.getSheet(0).getCell(3, 4).getContents());
        // The dotted and slash forms both become year-month-day with two-digit month and day, and
        // the slash form is read month first.
        assertEquals("1990-01-01", wb.getSheet(0).getCell(2, 2).getContents());
        assertEquals("1985-12-03", wb.getSheet(0).getCell(2, 3).getContents());
        wb.close();
    }

    @Test
    public void monthSalaryIsReadFromTheSheet() throws Exception {
        String name = "salary-2031-03.xls";
        // The sheet goes into temp under the save path, where the import finds it by file name.
        // The header row names the staff number and the two item columns.
        xls(new File(d.addPath(d.getGpkSavePath(op), "temp"), name), new String[][] {{"员工编号", "基本工资", "岗位津贴"},
            {"10701", "3000", "500"}, {"10702", "2500", "300"}, {"10799", "1000", "100"}});
        HRHttpReq req = new HRHttpReq();
        req.setParameter("filename", name);
        // findex_ followed by the set id lists the columns taken for that set.
        req.setParameter("findex_" + set, new String[] {"基本工资", "岗位津贴"});
        try {
            // The call throws after importing the known rows and names the staff number no one
            // has.
            ImportMonthSalary.updateMutiTempleData(2031, 3, req, null);
            fail();
        } catch (Exception e) {
            // the staff number no one has is named; the others are in
            assertEquals("在Excel表中，以下员工编号没有导入:<br>员工编号=10799的员工在系统中不存在！！ <br>", e.getMessage());
        }
        // The totals follow the formula: 3000 + 500 × 2 = 4000 and 2500 + 300 × 2 = 3100. Rows are
        // stored per year table, with the month in monthFlag.
        assertEquals(4000.0, Double.parseDouble(op.querySingleData("select MoneyValue from runinfo.dbo.HrmSalary2031 where monthFlag=3 and userid=10701 and itemCname='应发工资'")), 0.001);
        assertEquals(3100.0, Double.parseDouble(op.querySingleData("select MoneyValue from runinfo.dbo.HrmSalary2031 where monthFlag=3 and userid=10702 and itemCname='应发工资'")), 0.001);
        req.setParameter("filename", "none.xls");
        // A file name with no uploaded file behind it is refused with its own message.
        try {
            ImportMonthSalary.updateMutiTempleData(2031, 3, req, null);
            fail();
        } catch (Exception e) {
            assertEquals("上载的Excel文件不存在，请重新上载", e.getMessage());
        }
    }

    @Test
    public void monthBonusIsReadFromTheSheet() throws Exception {
        MyHash s = new MyHash();
        s.set("sysid", "1");
        s.set("parentid", "0");
        s.set("name", "月奖金");
        s.set("descript", "奖金模板");
        s.set("by1", "0");
        new HRMset(null).addHRMFieldset(s);
        int jj = HrmVar.getSetIDforSetName(op, "月奖金");
        item(jj, "奖金系数", "money", 0);
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(jj));
        String name = "bonus-2031-03.xls";
        xls(new File(d.addPath(d.getGpkSavePath(op), "temp"), name), new String[][] {{"员工编号", "奖金系数"}, {"10701", "1.5"}, {"10702", "1.2"}, {"10799", "2"}});
        HRHttpReq req = new HRHttpReq();
        req.setParameter("filename", name);
        req.setParameter("findex_" + jj, new String[] {"奖金系数"});
        // The bonus import does not throw for the unknown staff number. Stored values read back
        // with two decimals, so 1.5 comes back as "1.50".
        ImportMonthSalary.updateJJData(2031, 3, req, null);
        assertEquals("1.50,1.20", op.querySingleData("select MoneyValue from runinfo.dbo.HrmJJ2031 where monthFlag=3 and userid=10701") + ","
            + op.querySingleData("select MoneyValue from runinfo.dbo.HrmJJ2031 where monthFlag=3 and userid=10702"));
    }
}
