package com.hr.salary;

import static org.junit.Assert.*;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;

/** The finance system's pay sheet read from an .xls; each row is matched to a user by name. */
public class SalaryTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        String[][] users = {{"10701", "钱一", "qy"}, {"10702", "钱二", "qe1"}, {"10703", "钱二", "qe2"}};
        for (String[] u : users) op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(?,?,?,1)", u);
    }

    @Test
    public void paySheetIsMatchedAndStored() throws Exception {
        File xls = new File("target/pay-sheet.xls");
        WritableWorkbook wb = Workbook.createWorkbook(xls);
        WritableSheet sh = wb.createSheet("总表", 0);
        String[][] rows = {{"财政统发工资系统总表（单位）"}, {"序号", "姓名", "基本工资", "津贴", "实发"}, {"1", "钱一", "3000", "800", "3800"},
            {"2", "钱二", "2800", "600", "3400"}, {"3", "无此人", "1000", "0", "1000"}};
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sh.addCell(new Label(c, r, rows[r][c]));
        wb.write();
        wb.close();

        Salary s = new Salary(xls.getPath(), null);
        assertTrue(s.getExcelContent(1));
        assertEquals("财政统发工资系统总表（单位）", s.tabName);
        String[][] mail = s.getEmails(1);
        assertEquals(1, mail.length);
        assertEquals("qy", mail[0][2]);
        String[][] slip = s.getOneRow(mail[0][0], 1);
        assertEquals(5, slip.length);
        assertEquals("实发", slip[4][0]);
        assertEquals("3800", slip[4][1]);
        // a name nobody has and a name two users share are not sent
        assertEquals(2, s.getErrorcount(1));
        assertEquals("0", op.querySingleData("select flag from runadmin.dbo.gzUser where cname='无此人'"));
    }

    @Test
    public void rowWithEmptyLastCellsIsStored() throws Exception {
        File xls = new File("target/pay-short.xls");
        WritableWorkbook wb = Workbook.createWorkbook(xls);
        WritableSheet sh = wb.createSheet("总表", 0);
        String[][] rows = {{"工资表"}, {"序号", "姓名", "基本工资", "津贴", "实发"}, {"1", "钱一", "3000"}};
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sh.addCell(new Label(c, r, rows[r][c]));
        wb.write();
        wb.close();
        Salary s = new Salary(xls.getPath(), null);
        assertTrue(s.getExcelContent(2));
        String[][] slip = s.getOneRow(s.getEmails(2)[0][0], 2);
        assertEquals(5, slip.length);
        assertEquals("3000", slip[2][1]);
        assertEquals("", slip[4][1]);
    }
}
