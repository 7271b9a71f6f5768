/*
 * Tests housing-fund imports. xls builds a jxl workbook of text labels in memory, and upload wraps
 * it in a multipart/form-data body exposed through a dynamic-proxy HttpServletRequest, which
 * ExcelUpLoad.excelUp reads. Only the names nhdqc.xls (staff rows) and grzhqk.xls (monthly account
 * rows) are taken. query then reads account rows back through GetGjjList by name and year. The
 * tests check that repeated uploads add no duplicates, that amounts with separators or a currency
 * sign come back as numbers, that an empty extra file input is skipped, and that other names are
 * refused.
 */
package com.hr.gjj;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.HRHttpReq;

/** Housing-fund workbooks uploaded by the page bean ExcelUpLoad, then queried with GetGjjList. */
public class GjjTest {

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
    }

    /** an .xls with a header row and data rows */
    static byte[] xls(String[]... rows) throws Exception {
        // Every cell is written as a Label, so values like 520.00 or 1,040.00 reach the import as
        // text, not numbers.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WritableWorkbook wb = Workbook.createWorkbook(out);
        WritableSheet sheet = wb.createSheet("Sheet1", 0);
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
        wb.write();
        wb.close();
        return out.toByteArray();
    }

    /** a multipart/form-data upload of one file, as the browser posts it, with file inputs left empty */
    public static HttpServletRequest upload(String fileName, byte[] content, String... emptyInputs) throws Exception {
        // The multipart boundary must not occur inside the workbook bytes. The time-based suffix
        // also gives each request its own boundary.
        String boundary = "----oa" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Part headers are encoded as GBK, the same charset that getCharacterEncoding reports, so
        // a Chinese or Windows-path file name reads back unchanged.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + fileName
            + "\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes("GBK"));
        body.write(content);
        // Each extra input becomes a part with filename="" and no content, which is how a browser
        // posts a file input left blank.
        for (String input : emptyInputs)
            body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + input
                + "\"; filename=\"\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
        // The closing delimiter is the boundary followed by "--"; without it the body would not
        // end properly.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("GBK"));
        final byte[] bytes = body.toByteArray();
        final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        final HRHttpReq params = new HRHttpReq();
        final String type = "multipart/form-data; boundary=" + boundary;
        // The proxy answers the multipart-related calls itself and forwards every other method to
        // an HRHttpReq, so parameter and attribute calls behave as on a plain request.
        return (HttpServletRequest) Proxy.newProxyInstance(GjjTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
            (p, m, a) -> {
                switch (m.getName()) {
                    case "getContentType": return type;
                    case "getContentLength": return bytes.length;
                    case "getMethod": return "POST";
                    case "getCharacterEncoding": return "GBK";
                    // Every getInputStream call wraps the same ByteArrayInputStream, so a second
                    // call continues where the first stopped, and read gives -1 at the end.
                    case "getInputStream": return new ServletInputStream() {
                        public int read() { return in.read(); }
                    };
                    default: return m.invoke(params, a);
                }
            });
    }

    /**
     * nd carries the year. getGjj returns one row per matching month: column 1 is the account, 2
     * the monthly amount and 3 the balance.
     */
    static String[][] query(String name, String nd) {
        HRHttpReq req = new HRHttpReq();
        req.setParameter("nd", nd);
        return new GetGjjList(null).getGjj(req, name);
    }

    @Test
    public void importAndQueryAccounts() throws Exception {
        // The third staff row has no account (grzh). Importing this file twice still leaves 2 rows
        // in nhdqc, as checked below: the accountless row is not stored and the repeat adds
        // nothing.
        ExcelUpLoad up = new ExcelUpLoad(null);
        byte[] staff = xls(new String[] {"pghdcount", "sn", "pagein", "grzh", "xm", "sfzh", "yje", "zfxz"},
            new String[] {"1", "1", "200401", "GJ001", "张三", "630101198001010011", "520.00", "在编"},
            new String[] {"2", "2", "200402", "GJ002", "李四", "630101198202020022", "480.00", "在编"},
            new String[] {"3", "3", "200403", "", "无账号", "630101198303030033", "100.00", "聘用"});
        up.excelUp(upload("nhdqc.xls", staff), null);
        // staff already imported are not imported again
        up.excelUp(upload("nhdqc.xls", staff), null);
        // The amounts carry thousands separators and a ￥ sign; they are read back below as 1040.0
        // and 12480.0.
        up.excelUp(upload("grzhqk.xls", xls(new String[] {"zgxm", "gjjzh", "yyje", "dqye", "ny"},
            new String[] {"张三", "GJ001", "1,040.00", "￥12,480.00", "2024.03"},
            new String[] {"李四", "GJ002", "960", "11520", "2024.03"})), null);
        String[][] rows = query("张三", "2024");
        assertEquals(1, rows.length);
        assertEquals("GJ001", rows[0][1]);
        assertEquals("1040.0", rows[0][2]);
        assertEquals("12480.0", rows[0][3]);
        // The month 2024.03 belongs only to year 2024, so asking for 2023 yields nothing.
        assertEquals(0, query("张三", "2023").length);
        assertFalse(new GetGjjList(null).isMore("李四"));
        assertEquals("2", new GetGjjList(null).querySingleData("select count(*) from runinfo.dbo.nhdqc"));
        // the same month again (sent with the client's full path, as older browsers do) is not imported twice
        up.excelUp(upload("C:\\gjj\\grzhqk.xls", xls(new String[] {"zgxm", "gjjzh", "yyje", "dqye", "ny"},
            new String[] {"张三", "GJ001", "1040", "13520", "2024.03"})), null);
        assertEquals(1, query("张三", "2024").length);
    }

    @Test
    public void aFileInputLeftEmptyIsPassedOver() throws Exception {
        // The empty file2 part follows the real file part; the import still stores the single 王五
        // row.
        new ExcelUpLoad(null).excelUp(upload("grzhqk.xls", xls(new String[] {"zgxm", "gjjzh", "yyje", "dqye", "ny"},
            new String[] {"王五", "GJ005", "300", "3600", "2022.06"}), "file2"), null);
        assertEquals(1, query("王五", "2022").length);
    }

    @Test
    public void aWorkbookUnderAnotherNameIsRefused() throws Exception {
        try {
            // Any name other than nhdqc.xls and grzhqk.xls is rejected with an error mentioning an
            // Excel import error.
            new ExcelUpLoad(null).excelUp(upload("gz.xls", xls(new String[] {"xm"})), null);
            fail("only nhdqc.xls and grzhqk.xls are taken");
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("导入Excel文件错误"));
        }
    }
}
