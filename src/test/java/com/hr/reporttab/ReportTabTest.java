/*
 * Runs the template-report module through the same entry points the pages use. Its servlet objects
 * are built with java.lang.reflect.Proxy: request() supplies parameters and an optional multipart
 * file, and Answer captures the body and any redirect. seed() starts the server, makes sure a
 * storage root exists, and creates a score table with three staff scoring 70, 80 and 40. The tests
 * add, reorder, upload to and delete template sets with TemplateOP, run reports as HTML and .xls
 * through ReportAction, check Report's error messages and ReportConfig's data descriptions, and
 * check data classes that count staff from the HR sets hrSets() builds once.
 */
package com.hr.reporttab;

import static org.junit.Assert.*;

import com.fr.base.Painter;
import com.fr.report.FloatElement;
import com.fr.report.GroupReport;
import com.fr.report.ReportPage;
import com.fr.report.core.paint.FloatPaintElement;
import com.fr.report.hyperlink.Hyperlink;
import com.hr.OaServer;
import com.hr.hrm.HRMset;
import com.hr.hrm.HRMsetItem;
import com.hr.hrm.InfoControl;
import com.hr.hrm.InitResource;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.d;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/** Template reports (com.fr stand-in) and their administration (TemplateOP, ReportConfig), as the pages call them. */
public class ReportTabTest {

    /**
     * Shared by seed(), the helpers and the tests.
     */
    static BaseDataOP op;

    /**
     * Cells use zero-based c and r. Column 1 of rows 1 and 2 is left empty for the report to fill.
     */
    static final String TEMPLATE = "<Report><C c=\"0\" r=\"0\">Score band</C><C c=\"1\" r=\"0\">Sum</C>"
        + "<C c=\"0\" r=\"1\">over 50</C><C c=\"1\" r=\"1\"></C><C c=\"0\" r=\"2\">50 or less</C><C c=\"1\" r=\"2\"></C></Report>";

    /**
     * The area is one-based: rows 2-3 and column 2 are the empty template cells r=1 and r=2 at
     * c=1. The two row conditions split the scores, so the first row sums 70+80=150 and the second
     * gives 40.
     */
    static final String DATA = "<report beginrow=\"2\" endrow=\"3\" begincol=\"2\" endcol=\"2\">"
        + "<datas><data name=\"score\">select score from runoffice.dbo.plat_emp</data></datas>"
        + "<row>$score \u5927\u4e8e 50</row><row>$score \u5c0f\u4e8e\u7b49\u4e8e 50</row><cells><cell>@sum($score)</cell></cells></report>";

    /** Three staff with scores; the storage root for templates. */
    @BeforeClass
    public static void seed() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // A storage root is only inserted when no row has flag Y, so an existing root is reused.
        if (op.querySingleData("select path from runoffice.dbo.wsda_gpk where flag='Y'") == null)
            op.ExecSql("insert into runoffice.dbo.wsda_gpk(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/plat-gpk").getAbsolutePath()});
        op.ExecSql("create table runoffice.dbo.plat_emp (UserId int, score int)");
        String[][] staff = {{"13101", "70"}, {"13102", "80"}, {"13103", "40"}};
        for (String[] s : staff) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(?,?,?,1)", new String[] {s[0], "r" + s[0], "r" + s[0]});
            op.ExecSql("insert into runoffice.dbo.plat_emp(UserId,score) values(?,?)", s);
        }
    }

    /**
     * Reads the arguments as key,value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    static Map<String, String> form(String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /** A request as the pages send it: parameters, and a file in a multipart body when file is given. */
    static HttpServletRequest request(Map<String, String> params, String fileName, String file) {
        // With a file, the body is one multipart part named f, closed by the final boundary.
        // Without a file, the body is empty and the type is urlencoded.
        String boundary = "----plat13";
        byte[] body = file == null ? new byte[0] : ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + fileName
            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + file + "\r\n--" + boundary + "--\r\n").getBytes();
        String type = file == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + boundary;
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        // The context answers only getRealPath, which it resolves under the webapp directory. The
        // session answers only getServletContext, and everything else returns null.
        Object context = Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(), new Class<?>[] {javax.servlet.ServletContext.class},
            (p, m, a) -> m.getName().equals("getRealPath") ? new File(OaServer.WEBAPP, (String) a[0]).getAbsolutePath() : null);
        Object session = Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(), new Class<?>[] {javax.servlet.http.HttpSession.class},
            (p, m, a) -> m.getName().equals("getServletContext") ? context : null);
        return (HttpServletRequest) Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getParameter": return params.get(a[0]);
                // Each parameter has exactly one value.
                case "getParameterValues": return params.containsKey(a[0]) ? new String[] {params.get(a[0])} : null;
                case "getParameterNames": return Collections.enumeration(params.keySet());
                case "getContentType": return type;
                case "getContentLength": return body.length;
                case "getHeader": return "content-type".equalsIgnoreCase((String) a[0]) ? type : "content-length".equalsIgnoreCase((String) a[0]) ? String.valueOf(body.length) : null;
                case "getMethod": return "POST";
                case "getContextPath": return "";
                case "getSession": return session;
                // The underlying stream is created once, so a second getInputStream continues
                // where the first stopped.
                case "getInputStream": return new ServletInputStream() {
                    public int read() { return in.read(); }
                };
                // Boolean methods answer false and int methods answer 0, so unboxing the proxy
                // result works for those. Every other method returns null.
                default: return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
            }
        });
    }

    /** The answer: its bytes and where it sends the browser. */
    static class Answer {
        /**
         * Collects both the output stream and the writer into one buffer.
         */
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String location;
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getOutputStream": return new ServletOutputStream() {
                        public void write(int b) { body.write(b); }
                    };
                    // With autoflush, only println, printf and format push text into the body;
                    // plain print stays buffered until the writer is flushed.
                    case "getWriter": return new PrintWriter(body, true);
                    // Keeps the redirect target, which the tests compare with the page they expect
                    // next.
                    case "sendRedirect": location = (String) a[0]; return null;
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });

        public String toString() {
            // Decodes with the platform default charset.
            return new String(body.toByteArray());
        }
    }

    /**
     * Every call uses a new TemplateOP and a new Answer.
     */
    static Answer exec(Map<String, String> params, String fileName, String file) {
        Answer answer = new Answer();
        new TemplateOP(null).exec(request(params, fileName, file), answer.response);
        return answer;
    }

    @Test
    public void templatesAdministeredAndReportRun() throws Exception {
        TemplateOP admin = new TemplateOP(null);
        // A successful add redirects back to the list with ref=1.
        assertEquals("templList.jsp?ref=1", exec(form("FID", "add", "tableName", "Staff", "description", "staff counts"), null, null).location);
        exec(form("FID", "add", "tableName", "Posts", "description", "posts"), null, null);
        // Each entry holds the id at index 0 and the name at index 1, and Staff heads the list
        // before the move.
        String[][] sets = admin.getTemplateList();
        assertEquals("Staff", sets[0][1]);
        // down moves Staff below Posts, so Posts then comes first.
        exec(form("FID", "down", "templateid", sets[0][0]), null, null);
        assertEquals("Posts", admin.getTemplateList()[0][1]);
        String staff = sets[0][0];
        exec(form("FID", "fileadd", "tableid", staff, "Templatename", "Scores", "description", "by band"), null, null);
        String file = admin.getTemplateFilesList(staff)[0][0];
        // templtype 1 uploads the layout (.cpt) and templtype 2 uploads the data description.
        Answer up = exec(form("FID", "upload", "tableid", staff, "templfilesid", file, "templtype", "1"), "scores.cpt", TEMPLATE);
        assertEquals("templfilesinfo.jsp?templfilesid=" + file + "&tableid=" + staff, up.location);
        exec(form("FID", "upload", "tableid", staff, "templfilesid", file, "templtype", "2"), "scores.xml", DATA);
        // The data description is stored as desc_ plus classimpl in reportTemplate under the
        // storage root.
        String classimpl = admin.getTemplateinfofiles(Integer.parseInt(file)).get("classimpl");
        File dir = new File(d.getGpkSavePath(op), "reportTemplate");
        assertTrue(new File(dir, "desc_" + classimpl).isFile());

        // The report of one template, as HTML, then as .xls
        Answer html = new Answer();
        // reportType 2 renders a single template file as HTML.
        new ReportAction(null).ReportExec(request(form("reportType", "2", "templfilesid", file), null, null), html.response);
        String page = html.toString();
        // Spaces come out as &nbsp;, and each value sits on its own CRLF-delimited line: 150 for
        // the upper band and 40 for the lower.
        assertTrue(page, page.contains("over&nbsp;50") && page.contains(">\r\n150\r\n<") && page.contains(">\r\n40\r\n<"));
        exec(form("FID", "fileadd", "tableid", staff, "Templatename", "Blank", "description", "no data yet"), null, null); // left out of the export
        Answer xls = new Answer();
        // reportType 1 with the set id and outreport=1 exports the whole set to .xls and redirects
        // to a download.
        new ReportAction(null).ReportExec(request(form("reportType", "1", "templateid", staff, "outreport", "1"), null, null), xls.response);
        assertTrue(xls.location, xls.location.contains("DownHttpFj?fileName="));
        // The fileName value runs from after fileName= to the first ampersand and is a GBK-encoded
        // server path, so the location must have another parameter after it.
        String path = java.net.URLDecoder.decode(xls.location.substring(xls.location.indexOf("fileName=") + 9, xls.location.indexOf("&")), "GBK");
        // The sheet name is the template name followed by 0. The Blank template has no data and is
        // not exported.
        HSSFSheet sheet = new HSSFWorkbook(Files.newInputStream(new File(path).toPath())).getSheet("Scores0");
        assertEquals("150", sheet.getRow(1).getCell(1).getRichStringCellValue().getString());
        assertEquals("50 or less", sheet.getRow(2).getCell(0).getRichStringCellValue().getString());
    }

    @Test
    public void floatingChartIsWrittenIntoItsDiv() throws Exception {
        // The painter fills its whole area with red.
        Painter chart = (g, w, h) -> {
            g.setColor(Color.red);
            g.fill(new Rectangle2D.Double(0, 0, w, h));
        };
        FloatPaintElement floating = new FloatPaintElement() {
            public Rectangle2D getClipRectangle() { return new Rectangle2D.Double(0, 0, 40, 30); }
            // Clipped to 40x30 and painted at offset (10,20).
            public Rectangle2D getPaintRectangle() { return new Rectangle2D.Double(10, 20, 40, 30); }
            public FloatElement getFloatElement() {
                return new FloatElement() {
                    public Object getValue() { return chart; }
                    public Hyperlink getHyperlink() { return null; }
                };
            }
        };
        StringWriter html = new StringWriter();
        // A 200x100 page with no rows or columns, holding only the floating element.
        HTMLPageWriter writer = new HTMLPageWriter(null, null, new ReportPage(200, 100, new double[0], new double[0], Collections.singletonList(floating)), new GroupReport());
        writer.setPrintWriter(new PrintWriter(html));
        writer.writePage();
        String page = html.toString();
        int at = page.indexOf("<img src=\"data:image/png;base64,");
        assertTrue(page, at > 0);
        // The prefix is 32 characters long, so the base64 text runs from at+32 to the next quote;
        // searching from at+10 skips the opening quote of src.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(page.substring(at + 32, page.indexOf('"', at + 10)))));
        // Point (20,15) lies inside the 40x30 image, so it must be red.
        assertEquals(Color.red.getRGB(), image.getRGB(20, 15));
    }

    @Test
    public void missingTemplateIsReported() {
        try {
            // A missing file gives a message that contains its path.
            new Report().execReport("target/none.cpt", (HttpServletRequest) null, (HttpServletResponse) null);
            fail("no such template");
        } catch (ReportException ex) {
            assertEquals("模板：target/none.cpt不存在!", ex.getMessage());
        }
    }

    @Test
    public void reportWithoutAnOutputIsReported() throws Exception {
        File cpt = new File("target/plain.cpt");
        Files.write(cpt.toPath(), TEMPLATE.getBytes("UTF-8"));
        try {
            // The template is read, but with a null response there is no output to write to, which
            // is reported as an output error.
            new Report().execReport(cpt.getPath(), (HttpServletRequest) null, (HttpServletResponse) null);
            fail("no output stream was set");
        } catch (ReportException ex) {
            assertEquals("模板：" + cpt.getPath() + "输出错误!", ex.getMessage());
        }
    }

    @Test
    public void unparsableTemplateGivesStandardErrorBack() throws Exception {
        File cpt = new File("target/broken.cpt");
        // The XML is cut off inside the first cell. Whatever execReport does with System.err while
        // parsing, the same stream must be back in place when the exception arrives.
        Files.write(cpt.toPath(), "<Report><C c=\"0\" r=\"0\">".getBytes("UTF-8"));
        java.io.PrintStream err = System.err;
        try {
            new Report().execReport(cpt.getPath(), (HttpServletRequest) null, (HttpServletResponse) null);
            fail("the template is cut short");
        } catch (ReportException ex) {
            assertSame(err, System.err);
        }
    }

    @Test
    public void dataAreaLongerThanTheTemplateFailsTheReport() throws Exception {
        File cpt = new File("target/bands.cpt"), desc = new File("target/desc_bands.xml");
        Files.write(cpt.toPath(), TEMPLATE.getBytes("UTF-8"));
        // endrow 4 asks for three data rows, but the template has only two rows to fill, so any
        // exception counts as a pass.
        Files.write(desc.toPath(), DATA.replace("endrow=\"3\"", "endrow=\"4\"").getBytes("UTF-8"));
        ReportConfig data = new ReportConfig();
        data.parseConfig(desc.getPath());
        try {
            new Report().execReport(cpt.getPath(), data, new ByteArrayOutputStream());
            fail("the template has no row for the data's last row");
        } catch (Exception expected) {
        }
    }

    @Test
    public void cellsumAddsTheNamedColumns() throws Exception {
        File desc = new File("target/desc_cellsum.xml");
        Files.write(desc.toPath(), ("<report beginrow=\"2\" endrow=\"2\" begincol=\"2\" endcol=\"4\"><datas><data name=\"score\">select score from runoffice.dbo.plat_emp</data></datas>"
            + "<row>$score \u5927\u4e8e 50</row><cells><cell>@sum($score)</cell><cell>$score \u5927\u4e8e 75</cell><cell>@cellsum(col1,col2)</cell></cells></report>").getBytes("UTF-8"));
        ReportConfig scores = new ReportConfig();
        scores.parseConfig(desc.getPath());
        assertEquals("150 1 151", scores.getCellValue(1, 1) + " " + scores.getCellValue(1, 2) + " " + scores.getCellValue(1, 3));
    }

    /**
     * Sets each key,value pair as a parameter of a new request.
     */
    static HRHttpReq req(String... pairs) {
        HRHttpReq r = new HRHttpReq();
        for (int i = 0; i < pairs.length; i += 2) r.setParameter(pairs[i], pairs[i + 1]);
        return r;
    }

    /** The next id the program hands out for a set or an item: the data classes read fixed set and item numbers. */
    static void nextId(String table, int id) {
        // Replacing the TableIndex row makes the next set or item take this id, which names such
        // as date_field_1_4 rely on.
        op.ExecSql("delete from RunAdmin.dbo.TableIndex where TableName=?", new String[] {table});
        op.ExecSql("insert into RunAdmin.dbo.TableIndex(TableName,MaxId) values(?,?)", new String[] {table, String.valueOf(id)});
    }

    static void item(int set, int id, String cname) throws Exception {
        nextId("HRMFIELDITEM", id);
        // Item 4 is a date field and every other item is varchar of length 10. The wrapper returns
        // a dispatcher whose methods do nothing, so any forward the action makes is ignored.
        new HRMsetItem(null).exec_add_update(new HttpServletRequestWrapper(req("fid", "add", "parentid", "" + set, "cname", cname, "fieldLen", "10",
            "fieldType", id == 4 ? "date" : "varchar", "nullflag", "1", "resourceId", "0", "selecttype", "0")) {
            public RequestDispatcher getRequestDispatcher(String path) {
                return (RequestDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RequestDispatcher.class}, (p, m, a) -> null);
            }
        }, null);
    }

    /**
     * Set on the first call so that later tests reuse the same sets and staff.
     */
    static boolean hrSets;

    /** The HR sets (basic data, degrees, titles, grades, party) made by HRMset/HRMsetItem, and three staff recorded in them through InfoControl. */
    static void hrSets() throws Exception {
        if (hrSets) return;
        hrSets = true;
        new InitResource(null).createResource(OaServer.WEBAPP.getAbsolutePath());
        item(1, 4, "出生日期");
        item(1, 7, "民族");
        item(1, 39, "岗位");
        // Each entry holds the set id and name, followed by pairs of item id and item name.
        String[][] sets = {{"2", "学历学位", "69", "学历", "72", "学习形式"}, {"6", "专业技术职务", "133", "职务"}, {"7", "技术等级", "141", "等级"}, {"12", "政治面貌", "174", "面貌"}};
        for (String[] set : sets) {
            nextId("HRMFIELDSET", Integer.parseInt(set[0]));
            new HRMset(null).exec_add_update(req("fid", "add", "name", set[1], "descript", set[1], "parentid", "0", "sysid", "1"), null);
            for (int i = 2; i < set.length; i += 2) item(Integer.parseInt(set[0]), Integer.parseInt(set[i]), set[i + 1]);
        }
        // Birth dates are counted back from the current year, so the ages stay 40, 28 and 58, and
        // the HV101 mean is (40+28)/2=34.00.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The positions are: user id, post (item 39), item 3 and item 7 of set 1, set 12 item 174,
        // birth date, set 2 items 69 and 72, set 6 item 133, and set 7 item 141.
        String[][] staff = {{"13201", "HV101", "AX1", "AE01", "AT01", (year - 40) + "-05-01", "AM10", "BS88", "AJ081", "BZ5"},
            {"13202", "HV101", "AX2", "AE02", "AT03", (year - 28) + "-05-01", "AM21", "BS01", "AJ133", "BZ4"},
            {"13203", "HV201", "AX1", "AE01", "AT04", (year - 58) + "-05-01", "AM11", "BS88", "AJ084", "BZ5"}};
        InfoControl info = new InfoControl(null);
        for (String[] s : staff) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(?,?,?,1)", new String[] {s[0], "h" + s[0], "h" + s[0]});
            // Each record is a set id followed by field-name and value pairs, with names of the
            // form type_field_set_item.
            String[][] records = {{"1", "varchar_field_1_1", "E" + s[0], "varchar_field_1_39", s[1], "varchar_field_1_3", s[2], "varchar_field_1_7", s[3], "date_field_1_4", s[5]},
                {"12", "varchar_field_12_174", s[4]}, {"2", "varchar_field_2_69", s[6], "varchar_field_2_72", s[7]}, {"6", "varchar_field_6_133", s[8]},
                {"7", "varchar_field_7_141", s[9]}};
            for (String[] r : records) {
                HRHttpReq add = req("fid", "add", "parentid", r[0], "deptid", "1", "userid", s[0]);
                for (int i = 1; i < r.length; i += 2) add.setParameter(r[i], r[i + 1]);
                info.addHRMFieldInfo(add);
            }
        }
    }

    static String row(CellDataAbstract data, int row) {
        String cells = "";
        // Joins every column of one data row with spaces, so empty cells leave double spaces,
        // which the expected strings keep.
        for (int c = 1; c <= data.getEndCol() - data.getBeginCol() + 1; c++) cells += (c > 1 ? " " : "") + data.getCellValue(row, c);
        return cells;
    }

    @Test
    public void dataClassesCountStaffFromTheirHrSets() throws Exception {
        hrSets();
        // per post: head count, women, minorities, retired, party members, league, other parties, five age bands, mean age
        TableGDRN1 posts = new TableGDRN1();
        assertEquals("2 1 1  1 1  1  1   34.00", row(posts, 3).trim()); // HV101
        assertEquals("1 1     1     1 58.00", row(posts, 7).trim()); // all HV20*
        assertEquals("2 1 1   1", row(new TableGDRN2(), 3).trim()); // degrees: a doctor full-time, a bachelor
        TableGDRN2 degrees = new TableGDRN2(); // all staff: a doctor and a master, both full-time
        assertEquals("1 1 1 1", degrees.getCellValue(1, 2) + " " + degrees.getCellValue(1, 3) + " " + degrees.getCellValue(1, 4) + " " + degrees.getCellValue(1, 5));
        assertEquals("2 2 1        1       2 1 1", row(new TableGDRN3(), 3).trim()); // titles by family and level, grades BZ5 and BZ4
        assertEquals("2 2 1 1       1    1", row(new TableGDRN4_1(), 7).trim()); // engineers (AJ08)
        assertEquals("2 2         1    1", row(new TableGDRN6(), 2).trim()); // grade BZ5
        // Reads a single cell, row 8 and column 17.
        assertEquals("1", new TableGZW1().getCellValue(8, 17));

        // the report of a template whose data is TableGDRN1: the empty cells of its area (rows 9-20, columns 3-15) take its values
        String[] ids = templateFile("Posts");
        String set = ids[0], file = ids[1];
        // The row label HV101 goes on zero-based template row 10, inside the area that the loop
        // fills with empty cells.
        StringBuilder cells = new StringBuilder("<Report><C c=\"0\" r=\"10\">HV101</C>");
        for (int r = 8; r <= 19; r++)
            for (int c = 2; c <= 14; c++) cells.append("<C c=\"").append(c).append("\" r=\"").append(r).append("\"></C>");
        exec(form("FID", "upload", "tableid", set, "templfilesid", file, "templtype", "1"), "posts.cpt", cells + "</Report>");
        // Pointing classimpl at the class makes the report take its values from TableGDRN1 instead
        // of a description file.
        op.ExecSql("update runinfo.dbo.templatefiles set classimpl='com.hr.reporttab.TableGDRN1' where id=" + file);
        Answer html = new Answer();
        new ReportAction(null).ReportExec(request(form("reportType", "2", "templfilesid", file), null, null), html.response);
        String page = html.toString();
        assertTrue(page, page.contains(">\r\n34.00\r\n<") && page.contains(">\r\n58.00\r\n<"));
        // Deleting the set removes the extra template before the next test.
        exec(form("FID", "delete", "templateid", set), null, null);
    }

    /** A new template set with one template in it: their ids. */
    static String[] templateFile(String name) {
        exec(form("FID", "add", "tableName", name, "description", name), null, null);
        // Finds the new set's id by its name.
        String set = op.querySingleData("select id from runinfo.dbo.exporttab where tableName='" + name + "'");
        exec(form("FID", "fileadd", "tableid", set, "Templatename", name, "description", name), null, null);
        return new String[] {set, new TemplateOP(null).getTemplateFilesList(set)[0][0]};
    }

    @Test
    public void dataTemplateNamesItemsOfHrSets() throws Exception {
        hrSets();
        String[] ids = templateFile("Degrees");
        String set = ids[0], file = ids[1];
        // Data entries name HR items as {set.item}. On upload they become SQL on the set's subset
        // table, which the check below confirms.
        String data = "<report beginrow=\"2\" endrow=\"3\" begincol=\"2\" endcol=\"3\"><datas><data name=\"xl\">{学历学位.学历}</data>"
            + "<data name=\"zc\">{专业技术职务.职务}</data></datas><row>$xl &gt;&gt; 'AM1'</row><row>$xl &gt;&gt; 'AM2'</row>"
            + "<cells><cell>@count($xl)</cell><cell>$zc &gt;&gt; 'AJ08'</cell></cells></report>";
        // Naming an item that is not in the set fails the upload, and the answer says which name
        // was not found.
        Answer bad = exec(form("FID", "upload", "tableid", set, "templfilesid", file, "templtype", "2"), "degrees.xml", data.replace("职务}", "级别}"));
        assertTrue(bad.toString(), bad.toString().contains("{专业技术职务.级别}找不到对应值"));
        exec(form("FID", "upload", "tableid", set, "templfilesid", file, "templtype", "2"), "degrees.xml", data);
        File desc = new File(new File(d.getGpkSavePath(op), "reportTemplate"), "desc_" + new TemplateOP(null).getTemplateinfofiles(Integer.parseInt(file)).get("classimpl"));
        // The stored description is read as GB2312.
        String sql = new String(Files.readAllBytes(desc.toPath()), "GB2312");
        assertTrue(sql, sql.contains(">select varchar_field_2_69 from runinfo.dbo.subset_2<") && sql.contains(">select varchar_field_6_133 from runinfo.dbo.subset_6<"));
        ReportConfig degrees = new ReportConfig();
        degrees.parseConfig(desc.getPath());
        // Under AM1 fall AM10 and AM11, so the count is 2, and their titles AJ081 and AJ084 are
        // both AJ08. Under AM2 there is only AM21, with title AJ133, which leaves the second cell
        // empty.
        assertEquals("2 2", degrees.getCellValue(1, 1) + " " + degrees.getCellValue(1, 2)); // master's or doctor's degree; two of them engineers
        assertEquals("1 ", degrees.getCellValue(2, 1) + " " + degrees.getCellValue(2, 2));
        exec(form("FID", "delete", "templateid", set), null, null);
    }
}
