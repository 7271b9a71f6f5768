/*
 * Exercises the office-supplies Excel round trip. ExcelPOI exports the goods catalogue through the
 * export mapping, BgypAdmin writes an entry template that filled() fills in cell by cell, and
 * ParseExcelSQL imports the filled sheet into bgyp_goodslist under the sysid given in its
 * parameter hash. start() logs in and seeds one shared catalogue, a category with two items and
 * three sizes, plus purchase 5, which every test reads, so tests that add rows either use other
 * ids or sysids or remove them again.
 */
package com.hr.mj;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;

/** Office supplies exported by RunImpExp/excelExportMapping.xml and a filled entry sheet imported by RunImpExp/excelImportMapping.xml. */
public class ExcelMappingTest {
    static BaseDataOP op;
    static File dir = new File("target/mj-excel");
    /**
     * Mapping path under the web application directory, handed to every ParseExcelSQL built here.
     */
    static String importMapping = OaServer.WEBAPP + "/RunImpExp/excelImportMapping.xml";

    @BeforeClass
    public static void start() throws Exception {
        new OaServer.Client().login("su", "su");
        op = new BaseDataOP(null);
        dir.mkdirs();
        String item = "insert into RunInfo.dbo.bgyp_goodsitem(superiorid,id,name,flag,unitname,tabindex) values(?,?,?,?,?,?)";
        // The items form a two-level tree: id 1 is the root category (superiorid -1, flag 0), ids
        // 2 and 3 sit under it with flag 1 and a unit name.
        op.ExecSql(item, new String[] {"-1", "1", "文具", "0", "", "1"});
        op.ExecSql(item, new String[] {"1", "2", "签字笔", "1", "支", "1"});
        op.ExecSql(item, new String[] {"1", "3", "打印纸", "1", "包", "2"});
        String lib = "insert into RunInfo.dbo.bgyp_officegoodslib(parentid,id,guigexinghao,tabindex) values(?,?,?,?)";
        // Sizes hang off items by parentid: 11 and 12 belong to item 2, 13 to item 3; the import
        // maps a size name back to one of these ids.
        op.ExecSql(lib, new String[] {"2", "11", "0.5mm", "1"});
        op.ExecSql(lib, new String[] {"2", "12", "0.7mm", "2"});
        op.ExecSql(lib, new String[] {"3", "13", "A4", "1"});
        // Purchase 5, created in March 2024, is the sysid the importer writes to and the month the
        // statistics query later counts.
        op.ExecSql("insert into RunInfo.dbo.bgyp_purchase(id,deptid,deptname,userid,username,flag,createtime) values(5,1,'示例单位',10000,'su',3,'2024-03-05 10:00:00')");
    }

    static HSSFWorkbook read(File f) throws Exception {
        try (FileInputStream in = new FileInputStream(f)) {
            // The whole workbook is loaded into memory, so the stream can close as soon as the
            // constructor returns.
            return new HSSFWorkbook(in);
        }
    }

    static String cell(HSSFRow row, int i) {
        // An absent cell makes this throw a NullPointerException rather than return an empty
        // string.
        return row.getCell(i).toString();
    }

    @Test
    public void goodsInfoIsExportedByTheMapping() throws Exception {
        File f = new File(dir, "goods.xls");
        // Deleting first makes sure the assertions read a freshly written file and not one from an
        // earlier run.
        f.delete();
        ExcelPOI excel = new ExcelPOI(f.getPath());
        excel.writeExcel(1, "办公用品信息表");
        excel.close();
        HSSFSheet sheet = read(f).getSheet("办公用品信息表");
        assertEquals("办公用品信息表", cell(sheet.getRow(0), 0));
        assertEquals("规格型号", cell(sheet.getRow(1), 3));
        // getLastRowNum is zero-based; with the title in row 0 and headers in row 1, three size
        // rows end at index 4, and 4 - 1 = 3.
        assertEquals(3, sheet.getLastRowNum() - 1);
        // Each data row is one size, shown with its category in column 1, item in column 2, size
        // in 3 and unit in 4.
        HSSFRow first = sheet.getRow(2);
        assertEquals("文具", cell(first, 1));
        assertEquals("签字笔", cell(first, 2));
        assertEquals("0.5mm", cell(first, 3));
        assertEquals("支", cell(first, 4));
        assertEquals("A4", cell(sheet.getRow(4), 3));
    }

    /** the entry template of the program, filled in as a user would */
    static File filled(String name, String[]... rows) throws Exception {
        // The template is rebuilt on every call, so each filled file starts from the current
        // catalogue.
        File t = new File(dir, "template.xls");
        t.delete();
        new BgypAdmin(null).exportGoodsItemToExcel(t.getPath());
        HSSFWorkbook wb = read(t);
        HSSFSheet sheet = wb.getSheet("办公用品数据录入");
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sheet.getRow(r + 2).getCell(c).setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString(rows[r][c]));
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            wb.write(out);
        }
        return f;
    }

    static ParseExcelSQL importer(File xls) throws Exception {
        ParseExcelSQL p = new ParseExcelSQL(importMapping, xls.getPath(), 1, 1);
        // sysid must be set before parse() so the imported rows land under purchase 5.
        p.getParmHash().set("sysid", "5");
        p.parse();
        return p;
    }

    @Test
    public void filledTemplateIsImported() throws Exception {
        File f = filled("filled.xls", new String[] {"文具", "签字笔", "0.5mm", "10", "1.5", "会议用"},
            new String[] {"文具", "打印纸", "A4", "5", "25", ""}, new String[] {"文具", "打印纸", "B5", "2", "20", ""});
        HSSFWorkbook wb = read(f);
        // The template keeps its lookup lists on a hidden first sheet and exposes the categories
        // through the named range.
        assertTrue(wb.isSheetHidden(0));
        assertTrue(wb.getNameIndex("物品类别") >= 0);
        ParseExcelSQL p = importer(f);
        // the B5 row names no known size, so canAddNew leaves it out
        assertTrue(p.getReturnMessage(), p.getReturnMessage().contains("共2条数据，已成功导入了2条数据"));
        String[][] rows = op.queryRowAndCol("select officegoodsid,goodsid,name,countnumber,price,beizhu from RunInfo.dbo.bgyp_goodslist where sysid=5 order by officegoodsid");
        assertEquals(2, rows.length);
        // The importer resolved the names 签字笔 and 0.5mm to size 11 and item 2.
        assertArrayEquals(new String[] {"11", "2", "签字笔", "10"}, java.util.Arrays.copyOf(rows[0], 4));
        assertEquals("会议用", rows[0][5]);
        // Ordered by officegoodsid, the second row is the A4 paper, resolved to size 13.
        assertEquals("13", rows[1][0]);
        // the purchase statistics of March count the imported goods
        String[][] tj = new BgypAdmin(null).getPurchaseGoodslist(null, null, "2024-03-31", "2024-03-01", 0);
        assertEquals(2, tj.length);
        // Purchase 5 falls in March, so a query over April returns an empty array.
        assertEquals(0, new BgypAdmin(null).getPurchaseGoodslist(null, null, "2024-04-01", "2024-04-30", 0).length);
    }

    @Test
    public void aDeleteNamingNoPurchaseNorItemDeletesNothing() {
        // sysid 6 has no purchase, giving a goods row that belongs to nothing deleteGoodList(0, 0)
        // could name.
        op.ExecSql("insert into RunInfo.dbo.bgyp_goodslist(id,sysid,goodsid,name) values(9001,6,2,'签字笔')");
        // Zero ids name no purchase and no item, so the method reports 0 rows removed and the row
        // above stays.
        assertEquals(0, new BgypAdmin(null).deleteGoodList(0, 0));
        assertEquals("1", op.querySingleData("select count(*) from RunInfo.dbo.bgyp_goodslist where id=9001"));
    }

    @Test
    public void aCountThatIsNoNumberStopsTheImport() throws Exception {
        // Counting before the import lets the check below show that the failed import wrote
        // nothing at all.
        String before = op.querySingleData("select count(*) from RunInfo.dbo.bgyp_goodslist");
        // The count column holds a Chinese numeral instead of digits, which the importer treats as
        // a type error.
        ParseExcelSQL p = importer(filled("wrong.xls", new String[] {"文具", "签字笔", "0.7mm", "十", "1.5", ""}));
        assertTrue(p.getReturnMessage(), p.getReturnMessage().contains("数据列[数量]的值为空或数据类型错误"));
        assertEquals(before, op.querySingleData("select count(*) from RunInfo.dbo.bgyp_goodslist"));
    }

    @Test
    public void sizesAndNamesWithQuotesReachFormulasAsValues() throws Exception {
        // A size containing double quotes is added for this test only and removed in finally, so
        // later tests still see three sizes.
        op.ExecSql("insert into RunInfo.dbo.bgyp_officegoodslib(parentid,id,guigexinghao,tabindex) values(3,14,'8.5\"x11\"',3)");
        try {
            ParseExcelSQL p = new ParseExcelSQL(importMapping, filled("letter.xls", new String[] {"文具", "打印纸", "8.5\"x11\"", "3", "30", ""}).getPath(), 1, 1);
            p.getParmHash().set("sysid", "7");
            p.parse();
            // The quoted size name was matched to its id 14 under item 3 instead of breaking the
            // lookup.
            assertArrayEquals(new String[] {"14", "3"}, op.queryRow("select officegoodsid,goodsid from RunInfo.dbo.bgyp_goodslist where sysid=7"));
        } finally {
            op.ExecSql("delete from RunInfo.dbo.bgyp_officegoodslib where id=14");
        }
        com.hr.util.MyHash parms = new com.hr.util.MyHash();
        parms.set("name", "O'Brien");
        // The apostrophe in the parameter must not break the generated SQL; no such user exists,
        // so the count is 0.
        assertEquals("0", new SzhbjUtil(null).parseValue(parms, "sql://select count(*) from RunAdmin.dbo.userinfo where name='${name}'"));
    }
}
