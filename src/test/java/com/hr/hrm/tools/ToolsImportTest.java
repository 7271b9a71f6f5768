/*
 * Inserts four set-1 items with fixed ids and four users, then exercises DataImport and
 * HrmUserInit. DataImport runs the xml/hrconfig.xml template twice from its main method, then once
 * more with the template pointed at an .xls source. HrmUserInit runs over two sheets, one of them
 * holding a true date cell. Two users share a name and differ only by department, which the sheets
 * use to tell them apart. HrmUserInit also writes its failed rows to an error sheet, which is read
 * back.
 */
package com.hr.hrm.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.hrm.DBControl;
import com.hr.hrm.InitResource;
import com.hr.util.BaseDataOP;
import com.hr.util.MyXml;

/** The template import of xml/hrconfig.xml run by its main (DataImport), and staff records set from an .xls with an error sheet (HrmUserInit). */
public class ToolsImportTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        if (!op.ifExistsTab("hrmfieldset", "runinfo")) new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        // Fixed ids let the tests name columns directly, e.g. item 46 is date_field_1_46 and item
        // 35 is varchar_field_1_35.
        String[][] items = {{"35", "工号", "varchar"}, {"46", "参加工作时间", "date"}, {"51", "部门名称", "varchar"}, {"56", "转正时间", "date"}};
        for (String[] i : items)
            op.ExecSql("insert into runinfo.dbo.hrmfielditem(parentid,id,cname,fieldLen,fieldType,nullflag,uniqueflag,appendMode,tabindex,resourceId,selecttype)"
                + " values(1,?,?,20,?,1,0,0,?,0,0)", new String[] {i[0], i[1], i[2], i[0]});
        op.ExecSql(new DBControl(null).getFieldCreateTabSql(1));
        // 10903 and 10904 share a name; 10904 is the only user in department 3 and has an empty
        // education record.
        String[][] people = {{"10901", "钱一", "2", "本科"}, {"10902", "钱二", "2", "大专"}, {"10903", "钱三", "2", "硕士"}, {"10904", "钱三", "3", ""}};
        for (String[] p : people)
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id,educationRecord) values(?,?,?,?,?)", new String[] {p[0], p[1], "q" + p[0], p[2], p[3]});
    }

    @Test
    public void templateImportInsertsThenUpdates() throws Exception {
        op.ExecSql("delete from runadmin.dbo.TableIndex where TableName='SUBSET_1'"); // no id counter for the set yet, as on a fresh install
        DataImport.main(new String[0]);
        // The template copies educationRecord into varchar_field_1_3 of each user's row.
        assertEquals("本科", op.querySingleData("select varchar_field_1_3 from runinfo.dbo.subset_1 where userid=10901 and deptid=2"));
        assertEquals("大专", op.querySingleData("select varchar_field_1_3 from runinfo.dbo.subset_1 where userid=10902"));
        // run again after a change: the row keyed by user and department is updated, not added twice
        op.ExecSql("update runadmin.dbo.userinfo set educationRecord='博士' where id=10903");
        DataImport.main(new String[0]);
        assertEquals("博士", op.querySingleData("select varchar_field_1_3 from runinfo.dbo.subset_1 where userid=10903"));
        // Two runs leave exactly one row for 10903.
        assertEquals("1", op.querySingleData("select count(*) from runinfo.dbo.subset_1 where userid=10903"));
    }

    @Test
    public void excelTemplateReadsTheFileItNames() throws Exception {
        File in = new File("target/hrm-tools/source.xls");
        in.getParentFile().mkdirs();
        WritableWorkbook wb = Workbook.createWorkbook(in);
        WritableSheet sh = wb.createSheet("人员", 0);
        String[] cells = {"educationRecord", "id", "中专", "10902"};
        // c%2 gives the column and c/2 the row: headings educationRecord and id in row 0, then 中专
        // with 10902 in row 1.
        for (int c = 0; c < 4; c++) sh.addCell(new Label(c % 2, c / 2, cells[c]));
        wb.write();
        wb.close();
        // the shipped template, taking its rows from that file
        DataImport di = new DataImport(null);
        // The shipped config is edited in memory only: type="1" becomes type="2", and each
        // <source> element gains a filepath pointing at the sheet above.
        di.xml = new MyXml(new String(Files.readAllBytes(new File("xml/hrconfig.xml").toPath()), "UTF-8")
            .replace("type=\"1\"", "type=\"2\"").replace("<source ", "<source filepath=\"" + in.getPath() + "\" "));
        // loadConfig selects the 基本信息 template before importData runs it.
        di.loadConfig("基本信息");
        di.importData();
        assertEquals("中专", op.querySingleData("select varchar_field_1_3 from runinfo.dbo.subset_1 where userid=10902"));
    }

    @Test
    public void userInitReadsADateTypedCell() throws Exception {
        File in = new File("target/hrm-tools/dates.xls");
        in.getParentFile().mkdirs();
        WritableWorkbook wb = Workbook.createWorkbook(in);
        WritableSheet sh = wb.createSheet("人员", 0);
        // Row 0 stays empty. Row 1 holds number, department 3, department name and the shared
        // name, so the department picks 10904.
        String[] row = {"A04", "3", "财务室", "钱三"};
        for (int c = 0; c < 4; c++) sh.addCell(new Label(c, 1, row[c]));
        // Column 11 gets a real date cell, not text. GregorianCalendar months count from zero, so
        // month 2 is March and the stored date reads 1997-03-04.
        sh.addCell(new jxl.write.DateTime(11, 1, new java.util.GregorianCalendar(1997, 2, 4).getTime()));
        sh.addCell(new Label(32, 1, "2002.1.1"));
        wb.write();
        wb.close();

        new HrmUserInit(null).userInit(in.getPath());
        // convert style 120 yields yyyy-mm-dd.
        assertEquals("1997-03-04", op.querySingleData("select convert(varchar(10),date_field_1_46,120) from runinfo.dbo.subset_1 where userid=10904"));
    }

    @Test
    public void userInitSetsRecordsAndWritesTheErrors() throws Exception {
        File in = new File("target/hrm-tools/users.xls");
        in.getParentFile().mkdirs();
        // Each data row's fifth value is the date text for column 11. A09 names someone with no
        // user, and A03 has an empty date.
        String[][] rows = {{"工号", "部门", "部门名称", "姓名"}, {"A01", "2", "办公室", "钱一", "1998.7"}, {"A02", "2", "办公室", "钱二", "2001.3.5"},
            {"A09", "2", "办公室", "孙九", "2000.1"}, {"A03", "2", "办公室", "钱三", ""}};
        WritableWorkbook wb = Workbook.createWorkbook(in);
        WritableSheet sh = wb.createSheet("人员", 0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 4; c++) sh.addCell(new Label(c, r, rows[r][c]));
            // Only data rows get column 11 and the 2002.1.1 in column 32; the heading row has
            // neither.
            if (r > 0) {
                sh.addCell(new Label(11, r, rows[r][4]));
                sh.addCell(new Label(32, r, "2002.1.1"));
            }
        }
        wb.write();
        wb.close();

        HrmUserInit init = new HrmUserInit(null);
        init.userInit(in.getPath());
        assertEquals("A01", op.querySingleData("select varchar_field_1_35 from runinfo.dbo.subset_1 where userid=10901"));
        assertEquals("办公室", op.querySingleData("select varchar_field_1_51 from runinfo.dbo.subset_1 where userid=10902"));
        // The text 2001.3.5 is read as 5 March 2001.
        assertEquals("2001-03-05", op.querySingleData("select convert(varchar(10),date_field_1_46,120) from runinfo.dbo.subset_1 where userid=10902"));

        File err = new File("target/hrm-tools/err.xls");
        err.delete();
        init.putErrorToExl(err.getPath());
        Workbook back = Workbook.getWorkbook(err);
        Sheet s = back.getSheet(0);
        // Only the A09 and A03 rows failed.
        assertEquals(2, s.getRows());
        // Column 0 holds the failed row's index in the source sheet; A09 is row 3.
        assertEquals("3", s.getCell(0, 0).getContents());
        assertEquals(" 用户在系统中不存在", s.getCell(1, 0).getContents());
        // The expected error row has the person's name in column 5.
        assertEquals("孙九", s.getCell(5, 0).getContents());
        assertEquals(" 参加工作时间为空", s.getCell(1, 1).getContents());
        back.close();
    }
}
