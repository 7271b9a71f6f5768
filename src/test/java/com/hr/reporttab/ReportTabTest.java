package com.hr.reporttab;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.d;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/** P8 template reports (com.fr stand-in) and P9 their administration (TemplateOP, ReportConfig), as the pages call them. */
public class ReportTabTest {

    static BaseDataOP op;

    static final String TEMPLATE = "<Report><C c=\"0\" r=\"0\">Score band</C><C c=\"1\" r=\"0\">Sum</C>"
        + "<C c=\"0\" r=\"1\">over 50</C><C c=\"1\" r=\"1\"></C><C c=\"0\" r=\"2\">50 or less</C><C c=\"1\" r=\"2\"></C></Report>";

    static final String DATA = "<report beginrow=\"2\" endrow=\"3\" begincol=\"2\" endcol=\"2\">"
        + "<datas><data name=\"score\">select score from runoffice.dbo.plat_emp</data></datas>"
        + "<row>$score \u5927\u4e8e 50</row><row>$score \u5c0f\u4e8e\u7b49\u4e8e 50</row><cells><cell>@sum($score)</cell></cells></report>";

    /** Three staff with scores; the storage root for templates. */
    @BeforeClass
    public static void seed() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        if (op.querySingleData("select path from runoffice.dbo.wsda_gpk where flag='Y'") == null)
            op.ExecSql("insert into runoffice.dbo.wsda_gpk(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/plat-gpk").getAbsolutePath()});
        op.ExecSql("create table runoffice.dbo.plat_emp (UserId int, score int)");
        String[][] staff = {{"13101", "70"}, {"13102", "80"}, {"13103", "40"}};
        for (String[] s : staff) {
            op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(?,?,?,1)", new String[] {s[0], "r" + s[0], "r" + s[0]});
            op.ExecSql("insert into runoffice.dbo.plat_emp(UserId,score) values(?,?)", s);
        }
    }

    static Map<String, String> form(String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /** A request as the pages send it: parameters, and a file in a multipart body when file is given. */
    static HttpServletRequest request(Map<String, String> params, String fileName, String file) {
        String boundary = "----plat13";
        byte[] body = file == null ? new byte[0] : ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + fileName
            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + file + "\r\n--" + boundary + "--\r\n").getBytes();
        String type = file == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + boundary;
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        Object context = Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(), new Class<?>[] {javax.servlet.ServletContext.class},
            (p, m, a) -> m.getName().equals("getRealPath") ? new File(OaServer.WEBAPP, (String) a[0]).getAbsolutePath() : null);
        Object session = Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(), new Class<?>[] {javax.servlet.http.HttpSession.class},
            (p, m, a) -> m.getName().equals("getServletContext") ? context : null);
        return (HttpServletRequest) Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getParameter": return params.get(a[0]);
                case "getParameterValues": return params.containsKey(a[0]) ? new String[] {params.get(a[0])} : null;
                case "getParameterNames": return Collections.enumeration(params.keySet());
                case "getContentType": return type;
                case "getContentLength": return body.length;
                case "getHeader": return "content-type".equalsIgnoreCase((String) a[0]) ? type : "content-length".equalsIgnoreCase((String) a[0]) ? String.valueOf(body.length) : null;
                case "getMethod": return "POST";
                case "getContextPath": return "";
                case "getSession": return session;
                case "getInputStream": return new ServletInputStream() {
                    public int read() { return in.read(); }
                };
                default: return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
            }
        });
    }

    /** The answer: its bytes and where it sends the browser. */
    static class Answer {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String location;
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ReportTabTest.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getOutputStream": return new ServletOutputStream() {
                        public void write(int b) { body.write(b); }
                    };
                    case "getWriter": return new PrintWriter(body, true);
                    case "sendRedirect": location = (String) a[0]; return null;
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });

        public String toString() {
            return new String(body.toByteArray());
        }
    }

    static Answer exec(Map<String, String> params, String fileName, String file) {
        Answer answer = new Answer();
        new TemplateOP(null).exec(request(params, fileName, file), answer.response);
        return answer;
    }

    @Test
    public void templatesAdministeredAndReportRun() throws Exception {
        TemplateOP admin = new TemplateOP(null);
        assertEquals("templList.jsp?ref=1", exec(form("FID", "add", "tableName", "Staff", "description", "staff counts"), null, null).location);
        exec(form("FID", "add", "tableName", "Posts", "description", "posts"), null, null);
        String[][] sets = admin.getTemplateList();
        assertEquals("Staff", sets[0][1]);
        exec(form("FID", "down", "templateid", sets[0][0]), null, null);
        assertEquals("Posts", admin.getTemplateList()[0][1]);
        String staff = sets[0][0];
        exec(form("FID", "fileadd", "tableid", staff, "Templatename", "Scores", "description", "by band"), null, null);
        String file = admin.getTemplateFilesList(staff)[0][0];
        Answer up = exec(form("FID", "upload", "tableid", staff, "templfilesid", file, "templtype", "1"), "scores.cpt", TEMPLATE);
        assertEquals("templfilesinfo.jsp?templfilesid=" + file + "&tableid=" + staff, up.location);
        exec(form("FID", "upload", "tableid", staff, "templfilesid", file, "templtype", "2"), "scores.xml", DATA);
        String classimpl = admin.getTemplateinfofiles(Integer.parseInt(file)).get("classimpl");
        File dir = new File(d.getGpkSavePath(op), "reportTemplate");
        assertTrue(new File(dir, "desc_" + classimpl).isFile());

        // P8: the report of one template, as HTML, then as .xls
        Answer html = new Answer();
        new ReportAction(null).ReportExec(request(form("reportType", "2", "templfilesid", file), null, null), html.response);
        String page = html.toString();
        assertTrue(page, page.contains("over&nbsp;50") && page.contains(">\r\n150\r\n<") && page.contains(">\r\n40\r\n<"));
        Answer xls = new Answer();
        new ReportAction(null).ReportExec(request(form("reportType", "1", "templateid", staff, "outreport", "1"), null, null), xls.response);
        assertTrue(xls.location, xls.location.contains("DownHttpFj?fileName="));
        String path = java.net.URLDecoder.decode(xls.location.substring(xls.location.indexOf("fileName=") + 9, xls.location.indexOf("&")), "GBK");
        HSSFSheet sheet = new HSSFWorkbook(Files.newInputStream(new File(path).toPath())).getSheet("Scores0");
        assertEquals("150", sheet.getRow(1).getCell(1).getRichStringCellValue().getString());
        assertEquals("50 or less", sheet.getRow(2).getCell(0).getRichStringCellValue().getString());
    }

    @Test
    public void missingTemplateIsReported() {
        try {
            new Report().execReport("target/none.cpt", (HttpServletRequest) null, (HttpServletResponse) null);
            fail("no such template");
        } catch (ReportException ex) {
            assertEquals("模板：target/none.cpt不存在!", ex.getMessage());
        }
    }
}
