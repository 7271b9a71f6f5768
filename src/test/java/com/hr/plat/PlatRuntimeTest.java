/*
 * Starts the program once, seeds a book table with its table description and several platform
 * apps, then drives the platform servlets over HTTP and checks the HTML, Excel and database
 * results. Apps are rows in RunAdmin.dbo.dataListApp, each holding an XML definition that app()
 * writes. Tests also create their own tables and apps, and some reuse the stored XML of the seeded
 * booklist and bookreport apps. Report layouts are .xls files written with POI into the storage
 * folder that platFile() resolves; most requests go through an OaServer.Client logged in as su,
 * and binary answers go through download().
 */
package com.hr.plat;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.plat.common.HierarchyParse;
import com.hr.plat.excel.ParseExcel;
import com.hr.util.BaseDataOP;
import com.hr.util.d;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

/** An app defined in RunAdmin.dataListApp, run by the platform servlets of the started program. */
public class PlatRuntimeTest {

    /**
     * Database helper made in seed() and shared by every test and by app(), so seed() must run
     * before any other member touches it.
     */
    static BaseDataOP op;

    /** A user table plat_book, its description in developingInfo (by3 = table sign) and a list app. */
    @BeforeClass
    public static void seed() throws Exception {
        // Must precede all SQL and HTTP work, since the helper and the servlets both act on the
        // started program.
        OaServer.start();
        op = new BaseDataOP(null);
        // Seeds three books whose ids b1 < b2 < b3 give the order that the list paging, the tree
        // and the report assertions depend on.
        op.ExecSql("create table runoffice.dbo.plat_book (id varchar(50) not null primary key, title varchar(100), price int)");
        String[][] books = {{"b1", "Java", "30"}, {"b2", "SQL", "20"}, {"b3", "XML", "10"}};
        for (String[] b : books) op.ExecSql("insert into runoffice.dbo.plat_book(id,title,price) values(?,?,?)", b);
        // The table sign in by3 matches the id given as tableinfo id in the resultsets below,
        // which ties them to this description. Its xmlinfo marks id as the primary key and fills
        // it from ${GUID_sess}, so a record saved without an id gets one.
        op.ExecSql("insert into RunAdmin.dbo.developingInfo(parentid,id,type,cname,by3,version) values('0','tbook',3,'book','tbook',1)");
        op.UpdateClob("where id='tbook'", "RunAdmin.dbo.developingInfo", "xmlinfo",
            "<table ename=\"plat_book\" tabletype=\"1\"><cname>book</cname>"
            + "<field ename=\"id\" fieldtype=\"varchar\" fieldlen=\"50\" nullflag=\"0\" primarykey=\"1\"><cname>id</cname>"
            + "<autofill><formula>${GUID_sess}</formula></autofill></field>"
            + "<field ename=\"title\" fieldtype=\"varchar\" fieldlen=\"100\" nullflag=\"1\" inputtype=\"0\"><cname>title</cname></field>"
            + "<field ename=\"price\" fieldtype=\"int\" fieldlen=\"4\" nullflag=\"1\" inputtype=\"0\"><cname>price</cname></field></table>");
        // One resultset, reused by the list, the info form and the report, that reads id, title
        // and price ordered by id ascending, so pages run Java, SQL, XML.
        String resultset = "<resultsetList><resultset ename=\"b\"><dbinfo ename=\"runoffice\"/><tableinfo id=\"tbook\" ename=\"plat_book\"/>"
            + "<searchfields><field ename=\"id\"/><field ename=\"title\"/><field ename=\"price\"/></searchfields>"
            + "<orderbyfields><field ename=\"id\" order=\"asc\"/></orderbyfields></resultset></resultsetList>";
        // List app showing two rows per page. Each row's event opens bookinfo with ${tab_b.id}
        // replaced by that row's id, for example appPrimaryKey=b1 on the first row.
        app("booklist", "<dataListView><displayDataSet><caption>Books</caption><title>"
            + "<cell fieldName=\"b.title\" width=\"200px\">Title</cell><cell fieldName=\"b.price\" width=\"80px\">Price</cell></title>"
            + "<bodyRow rows=\"2\"><rowEvent>RecordAdd?appUniqueID=bookinfo&amp;appPrimaryKey=${tab_b.id}</rowEvent></bodyRow>"
            + "</displayDataSet>" + resultset + "</dataListView>");
        // Info form whose delButton action sends the browser back to booklist after a delete; its
        // one document item shows b.title and b.price.
        app("bookinfo", "<dataInfoView><displayDataSet><actionmappings><action name=\"delButton\">RecordList?appUniqueID=booklist</action>"
            + "</actionmappings></displayDataSet><documentItems><item id=\"1\"><vars><var>b.title</var><var>b.price</var></vars>"
            + "<name>book</name><html><![CDATA[<p>${b.title}</p><p>${b.price}</p>]]></html></item></documentItems>"
            + resultset + "</dataInfoView>");
        // a report: its Excel layout in <gpk>/platFile, the title cells grouped down the sheet, the price summed per title
        app("bookreport", "<report><CellAddress sheet=\"s1\"><Cell address=\"A2\">c1</Cell><Cell address=\"B2\">c2</Cell></CellAddress>"
            + "<dslist><ds name=\"ds1\">" + resultset + "</ds></dslist><CellConfig>"
            + cell("c1", "title", "g", "") + cell("c2", "price", "sum", "<leftParentCell>A2</leftParentCell>") + "</CellConfig></report>");
        // Row 0 holds the headings and row 1 holds the placeholders t and p at A2 and B2. The
        // report config binds c1 and c2 to those two addresses, so data expands downward from row
        // 1.
        File platFile = platFile();
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("books");
        String[][] cells = {{"Title", "Price"}, {"t", "p"}};
        for (int r = 0; r < 2; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < 2; c++) row.createCell(c).setCellValue(cells[r][c]);
        }
        // The file name is the app id plus _infoExcel.xls inside platFile, the name the report
        // servlet is expected to look up.
        try (FileOutputStream out = new FileOutputStream(new File(platFile, "bookreport_infoExcel.xls"))) {
            book.write(out);
        }
    }

    /** The storage root (wsda_gpk) and in it platFile, where the platform keeps its files. */
    static File platFile() {
        // Inserts a storage root under target/plat-gpk only when no flag='Y' row exists, so
        // repeated calls reuse the first root instead of adding more.
        BaseDataOP op = new BaseDataOP(null);
        if (op.querySingleData("select path from runoffice.dbo.wsda_gpk where flag='Y'") == null)
            op.ExecSql("insert into runoffice.dbo.wsda_gpk(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/plat-gpk").getAbsolutePath()});
        // mkdirs is needed because FileOutputStream cannot create the folder a layout is written
        // into.
        File platFile = new File(d.getGpkSavePath(op), "platFile");
        platFile.mkdirs();
        return platFile;
    }

    /** Logs in as su and reads the answer to path as bytes (a download). */
    static byte[] download(String path) throws Exception {
        String base = OaServer.start();
        // Redirects are turned off so that the session cookie is read from the login answer itself
        // rather than from a page it might redirect to.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/logcheck").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write("username1=su&userpwd=su".getBytes());
        // getResponseCode sends the login POST and waits for it, so the headers exist before
        // Set-Cookie is read.
        c.getResponseCode();
        // Only the name=value part before the first ';' is kept; attributes such as the cookie
        // path are not sent back.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        // Reads raw bytes instead of text so binary answers such as .xls files or images reach the
        // parser unchanged.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Builds one report cell config on sheet s1 from dataset ds1 and resultset b. Here dataset is
     * "g" for grouping or "sum" for totals, and more can add a leftParentCell so a sum runs per
     * group of that cell.
     */
    static String cell(String id, String field, String dataset, String more) {
        return "<Cell configtype=\"1\"><sheet>s1</sheet><id>" + id + "</id><dsname>ds1</dsname><dsfieldresultname>b</dsfieldresultname>"
            + "<dsfieldname>" + field + "</dsfieldname><dataset>" + dataset + "</dataset><expand>\u7eb5\u5411</expand>" + more + "<express/></Cell>";
    }

    static void app(String id, String fielddisplayxml) {
        // Each app hangs under tbook with its id as title and version 1; the definition goes into
        // the fielddisplayxml clob in a separate update.
        op.ExecSql("insert into RunAdmin.dbo.dataListApp(parentid,id,title,version) values(?,?,?,1)", new String[] {"tbook", id, id});
        op.UpdateClob("where id='" + id + "'", "RunAdmin.dbo.dataListApp", "fielddisplayxml", fielddisplayxml);
    }

    /**
     * Runs the format expressions over both plat_quote rows. 'Java' is the only title equal to
     * Java, and 'Say "hi"' is the only eight-character title, so both counts come back as 1.0.
     */
    @Test
    public void formatExpressionTakesFieldValuesAsText() throws Exception {
        op.ExecSql("create table runoffice.dbo.plat_quote (title varchar(50), born varchar(10))");
        op.ExecSql("insert into runoffice.dbo.plat_quote(title,born) values('Java','2000-01-01')");
        op.ExecSql("insert into runoffice.dbo.plat_quote(title,born) values('Say \"hi\"','2000-01-01')");
        com.hr.plat.common.ExpressionBean expression = new com.hr.plat.common.ExpressionBean();
        expression.setfullVarName("q");
        // The quotes inside the second title must survive as text inside the "${title}" literal,
        // or that expression could not evaluate.
        com.hr.util.MyHash counts = expression.parse("<resultset ename=\"q\"><dbinfo ename=\"runoffice\"/><tableinfo ename=\"plat_quote\"/>"
            + "<searchfields><field ename=\"title\"/><field ename=\"born\"/></searchfields></resultset>", "<formatRs>"
            + "<item><keyName>java</keyName><keyValue>DSCOUNT(\"${title}\"==\"Java\")</keyValue></item>"
            + "<item><keyName>long</keyName><keyValue>DSCOUNT(\"${title}\".length()==8)</keyValue></item>"
            + "<item><keyName>age</keyName><keyValue>DSAGE(${born})</keyValue></item></formatRs>");
        assertEquals("1.0", counts.get("q.java"));
        assertEquals("1.0", counts.get("q.long"));
        // Whole days since 2000-01-01 divided by 365 give whole years. For instance, 9131 days
        // gives 25.
        long age = (System.currentTimeMillis() / 86400000L - new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2000-01-01").getTime() / 86400000L) / 365;
        // Both rows carry the same birth date, so the expected DSAGE value is twice one row's age,
        // in the form of a double such as "50.0".
        assertEquals(String.valueOf(2.0 * age), counts.get("q.age"));
    }

    /**
     * Pages of two rows: offset 0 shows b1 Java and b2 SQL, offset 2 shows b3 XML. The search
     * parameter cx_b_cx_title=Q matches SQL but not Java.
     */
    @Test
    public void recordListPagesAndSearches() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        // Without a login the servlet answers with this plain message in place of the list.
        assertEquals("bean_sess is null!", browser.get("/plat/RecordList?appUniqueID=booklist").trim());
        browser.login("su", "su");
        String page = browser.get("/plat/RecordList?appUniqueID=booklist");
        assertTrue(page, page.contains(">Java<") && page.contains(">SQL<") && !page.contains(">XML<"));
        // ${tab_b.id} in the row event becomes b1, and the link also carries
        // appPrimaryKeyName=b.id.
        assertTrue(page, page.contains("appPrimaryKey=b1&appPrimaryKeyName=b.id"));
        page = browser.get("/plat/RecordList?appUniqueID=booklist&req_offset=2");
        assertTrue(page, page.contains(">XML<") && !page.contains(">Java<"));
        page = browser.get("/plat/RecordList?appUniqueID=booklist&cx_b_cx_title=Q");
        assertTrue(page, page.contains(">SQL<") && !page.contains(">Java<"));
    }

    /**
     * The row is stored through SQL escaping as O''Brien. The request sends %27, which decodes to
     * O'Brien, and the ${who} condition must match it exactly without breaking the query.
     */
    @Test
    public void listConditionTakesARequestValueWithAQuote() throws Exception {
        op.ExecSql("create table runoffice.dbo.plat_reader (id varchar(20), name varchar(50))");
        op.ExecSql("insert into runoffice.dbo.plat_reader(id,name) values('r1','O''Brien')");
        op.ExecSql("insert into runoffice.dbo.plat_reader(id,name) values('r2','Smith')");
        app("readers", "<dataListView><displayDataSet><caption>Readers</caption><title><cell fieldName=\"r.name\" width=\"200px\">Name</cell></title><bodyRow/>"
            + "</displayDataSet><resultsetList><resultset ename=\"r\"><dbinfo ename=\"runoffice\"/><tableinfo ename=\"plat_reader\"/>"
            + "<searchfields><field ename=\"id\"/><field ename=\"name\"/></searchfields><conditionfields><condition>"
            + "<field ename=\"name\" operator=\"\u7b49\u4e8e\"><searchValue>${who}</searchValue></field></condition></conditionfields>"
            + "</resultset></resultsetList></dataListView>");
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        String page = browser.get("/plat/RecordList?appUniqueID=readers&who=O%27Brien");
        assertTrue(page, page.contains(">O'Brien<") && !page.contains(">Smith<"));
    }

    /**
     * Walks through empty form, insert, edit of a seeded row, update, and delete, then the
     * designer's Excel test view and a permit expression.
     */
    @Test
    public void recordAddShowsSavesAndDeletes() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        assertEquals("bean_sess is null!", browser.get("/plat/RecordAdd?appUniqueID=bookinfo").trim());
        browser.login("su", "su");
        String page = browser.get("/plat/RecordAdd?appUniqueID=bookinfo");
        assertTrue(page, page.contains("action='/plat/RecordAdd'") && page.contains("name='b.title' value=''"));
        // No appPrimaryKey is sent, so this is an insert. The id comes from the ${GUID_sess}
        // autofill, which is why it is read back from the table below.
        page = browser.post("/plat/RecordAdd", "appUniqueID=bookinfo&eventSourceButtonId=addButton&b.title=Go&b.price=15");
        assertEquals("15", op.querySingleData("select price from runoffice.dbo.plat_book where title='Go'"));
        String id = op.querySingleData("select id from runoffice.dbo.plat_book where title='Go'");
        // After saving, the form is shown again with the new id in its hidden appPrimaryKey field.
        assertTrue(page, page.contains("name='appPrimaryKey' value='" + id + "'") && page.contains("value='Go'"));
        page = browser.get("/plat/RecordAdd?appUniqueID=bookinfo&appPrimaryKey=b2&appPrimaryKeyName=b.id");
        assertTrue(page, page.contains("name='b.title' value='SQL'") && page.contains("value='20'"));
        // Sending the id turns the save into an update. Go+2 decodes to "Go 2" and price 16
        // replaces 15.
        browser.post("/plat/RecordAdd", "appUniqueID=bookinfo&eventSourceButtonId=addButton&appPrimaryKey=" + id + "&b.title=Go+2&b.price=16");
        assertEquals("16", op.querySingleData("select price from runoffice.dbo.plat_book where title='Go 2'"));
        // Deleting the record leaves plat_book with just its three seeded rows, which the list and
        // report checks count on. The answer redirects by the delButton action mapping.
        page = browser.post("/plat/RecordAdd", "appUniqueID=bookinfo&eventSourceButtonId=delButton&appPrimaryKey=" + id);
        assertNull(op.querySingleData("select id from runoffice.dbo.plat_book where id='" + id + "'"));
        assertTrue(page, page.contains("window.location.replace('RecordList?appUniqueID=booklist')"));
        // the designer's test view: the form laid out by an Excel sheet whose cells name the fields
        app("bookform", "");
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet form = book.createSheet("form");
        form.createRow(0).createCell(0).setCellValue("Book");
        HSSFRow row = form.createRow(1);
        row.createCell(0).setCellValue("Title");
        row.createCell(1).setCellValue("${b.title}");
        // The test view reads its sheet from RunOffice/docfile under the web app, not from
        // platFile.
        try (FileOutputStream out = new FileOutputStream(new File(OaServer.WEBAPP, "RunOffice/docfile/bookform_infoExcel.xls"))) {
            book.write(out);
        }
        String resultset = op.querySingleData("select fielddisplayxml from RunAdmin.dbo.dataListApp where id='booklist'");
        // Keeps everything from <resultsetList> up to </dataListView>, which is just the
        // resultsetList element of booklist.
        resultset = resultset.substring(resultset.indexOf("<resultsetList>"), resultset.indexOf("</dataListView>"));
        // displayDataSetVal is a URL-encoded empty displayDataSet element, and the resultset is
        // encoded the same way, as a form post needs.
        page = browser.post("/plat/RecordAdd", "appUniqueID=bookform&subtype=datainfotestview&displayDataSetVal=%3CdisplayDataSet%2F%3E"
            + "&resultsetListVal=" + java.net.URLEncoder.encode(resultset, "UTF-8"));
        assertTrue(page, page.contains("Title") && page.contains("name='b.title' value=''"));
        // a request value in a permit expression stays a value inside the eval('...') string
        String info = op.querySingleData("select fielddisplayxml from RunAdmin.dbo.dataListApp where id='bookinfo'");
        // Copies bookinfo and adds a permit set making b.title writable only when ${who} equals
        // "me", read-only otherwise.
        app("bookpermit", info.replace("</dataInfoView>", "<permitSet defaultpermit=\"readonly\"><control name=\"b.title\"><write><permitexp isuse=\"1\">"
            + "<express>\"${who}\"==\"me\"</express></permitexp></write></control></permitSet></dataInfoView>"));
        page = browser.get("/plat/RecordAdd?appUniqueID=bookpermit&who=O%27Brien");
        // The quote in O'Brien is escaped twice, once for the double-quoted JavaScript literal and
        // once for the single-quoted eval string. The page thus holds O\\\'Brien, which a browser
        // reads back as "O'Brien".
        assertTrue(page, page.contains("eval('\"O\\\\\\'Brien\"==\"me\"')"));
    }

    /**
     * Each autofill formula takes ${who} from the request. The sign formula wraps it in a quoted
     * literal, so the value must stay text even when it holds double or single quotes.
     */
    @Test
    public void autofillTakesARequestValueWithAQuoteAsAValue() throws Exception {
        op.ExecSql("create table runoffice.dbo.plat_note (id varchar(50) not null primary key, title varchar(100), author varchar(50), sign varchar(50))");
        op.ExecSql("insert into RunAdmin.dbo.developingInfo(parentid,id,type,cname,by3,version) values('0','tnote',3,'note','tnote',1)");
        op.UpdateClob("where id='tnote'", "RunAdmin.dbo.developingInfo", "xmlinfo", "<table ename=\"plat_note\" tabletype=\"1\"><cname>note</cname>"
            + "<field ename=\"id\" fieldtype=\"varchar\" fieldlen=\"50\" nullflag=\"0\" primarykey=\"1\"><cname>id</cname><autofill><formula>${GUID_sess}</formula></autofill></field>"
            + "<field ename=\"title\" fieldtype=\"varchar\" fieldlen=\"100\" nullflag=\"1\" inputtype=\"0\"><cname>title</cname></field>"
            + "<field ename=\"author\" fieldtype=\"varchar\" fieldlen=\"50\" nullflag=\"1\" inputtype=\"0\"><cname>author</cname><autofill><formula>${who}</formula></autofill></field>"
            + "<field ename=\"sign\" fieldtype=\"varchar\" fieldlen=\"50\" nullflag=\"1\" inputtype=\"0\"><cname>sign</cname><autofill><formula>\"By ${who}\"</formula></autofill></field></table>");
        app("noteinfo", "<dataInfoView><displayDataSet/><documentItems><item id=\"1\"><vars><var>n.sign</var></vars><name>note</name>"
            + "<html><![CDATA[<p>${n.sign}</p>]]></html></item></documentItems><resultsetList><resultset ename=\"n\"><dbinfo ename=\"runoffice\"/><tableinfo id=\"tnote\" ename=\"plat_note\"/>"
            + "<searchfields><field ename=\"id\"/><field ename=\"title\"/><field ename=\"author\"/><field ename=\"sign\"/></searchfields></resultset></resultsetList></dataInfoView>");
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        // Say+%22Hi%22 decodes to Say "Hi", and the form shows By Say "Hi" as the sign field's
        // value.
        String page = browser.get("/plat/RecordAdd?appUniqueID=noteinfo&who=Say+%22Hi%22");
        assertTrue(page, page.contains("name='n.sign' value='By Say \"Hi\"'"));
        // No sign or author is posted, so both are filled on save; O%27Brien becomes O'Brien in
        // author and By O'Brien in sign.
        browser.post("/plat/RecordAdd", "appUniqueID=noteinfo&eventSourceButtonId=addButton&n.title=Hi&who=O%27Brien");
        assertArrayEquals(new String[] {"O'Brien", "By O'Brien"}, op.queryRow("select author,sign from runoffice.dbo.plat_note where title='Hi'"));
    }

    @Test
    public void rowEventsOfAListCarryNamesWithAQuote() throws Exception {
        op.ExecSql("create table runoffice.dbo.plat_member (id varchar(20), name varchar(50))");
        op.ExecSql("insert into runoffice.dbo.plat_member(id,name) values('m1','O''Brien')");
        app("members", "<dataListView><displayDataSet><caption>Members</caption><title><cell fieldName=\"m.id\">Id</cell>"
            + "<cell fieldName=\"m.name\">Name</cell></title><bodyRow><rowEvent>RecordAdd?appUniqueID=bookinfo&amp;who=${tab_m.name}</rowEvent>"
            + "<cellEvent ename=\"m.name\">javascript:alert('${tab_m.name}');</cellEvent></bodyRow></displayDataSet><resultsetList>"
            + "<resultset ename=\"m\"><dbinfo ename=\"runoffice\"/><tableinfo ename=\"plat_member\"/><searchfields><field ename=\"id\"/>"
            + "<field ename=\"name\"/></searchfields></resultset></resultsetList></dataListView>");
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        String page = browser.get("/plat/RecordList?appUniqueID=members");
        // In both the row event (as f.action='...') and the cell event's alert('...'), the name's
        // quote must appear as \' so the single-quoted script string stays whole.
        assertTrue(page, page.contains("f.action='RecordAdd?appUniqueID=bookinfo&who=O\\'Brien") && page.contains("alert('O\\'Brien');"));
    }

    @Test
    public void reportServletShowsDownloadsAndKeepsPageSetup() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        // Grouping by title and summing price per title gives one row per book, and three rows fit
        // one page, hence 1/1.
        String page = browser.get("/plat/ReportServlet?appUniqueID=bookreport");
        assertTrue(page, page.contains("Java") && page.contains("30") && page.contains("XML") && page.contains("<span id='pageinfo' style='padding-left:100px'>1/1</span>"));
        // viewtype=2 asks for the Excel file, read here as bytes through its own login.
        byte[] xls = download("/plat/ReportServlet?appUniqueID=bookreport&viewtype=2");
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
        String titles = "";
        // Joins column 0 as rich text and column 1 as its cell text for each row that has a first
        // cell. Rows without one, or missing rows, are skipped.
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++)
            if (sheet.getRow(r) != null && sheet.getRow(r).getCell(0) != null)
                titles += sheet.getRow(r).getCell(0).getRichStringCellValue().getString() + "|" + sheet.getRow(r).getCell(1) + ";";
        assertTrue(titles, titles.contains("Title|Price;Java|30;SQL|20;XML|10;"));
        // Paper A4 for the shared 'system' setup. The next request stores a setup of its own for
        // bookreport, whose left margin reads back as 25.00.
        op.ExecSql("insert into PrintSetupInfo(reportId,paperName,paperDisplayName,paperWidth,paperHeight,defalutOrientation,defalutMarginLeft,"
            + "defalutMarginTop,defalutMarginRight,defalutMarginBottom,excelPaperIndex,tabindex) values('system','A4','A4',210,297,1,10,10,10,10,9,1)");
        browser.get("/plat/ReportServlet?appUniqueID=bookreport&fid=uppagesetup&paperName=A4&orientation=2&marginLeft=25");
        assertEquals("25.00", op.querySingleData("select defalutMarginLeft from PrintSetupInfo where reportId='bookreport'"));
        // The print view (viewtype=3) on A4 still shows the data but has no pageinfo pager.
        page = browser.get("/plat/ReportServlet?appUniqueID=bookreport&viewtype=3&paperName=A4");
        assertTrue(page, page.contains("SQL") && page.contains("20") && !page.contains("pageinfo"));
    }

    /**
     * The slave resultset begins with a summed field. Shelf s1 joins its two copies, and 100 + 50
     * gives 150 in the one row Top|150|s1.
     */
    @Test
    public void slaveDataSetMayBeginWithASum() throws Exception {
        op.ExecSql("create table runoffice.dbo.plat_shelf (id varchar(20), name varchar(20))");
        op.ExecSql("insert into runoffice.dbo.plat_shelf(id,name) values('s1','Top')");
        op.ExecSql("create table runoffice.dbo.plat_copy (shelf varchar(20), pages int)");
        op.ExecSql("insert into runoffice.dbo.plat_copy(shelf,pages) values('s1',100)");
        op.ExecSql("insert into runoffice.dbo.plat_copy(shelf,pages) values('s1',50)");
        // The master k and slave c are joined through id = shelf; toSQL gives the statement run
        // below.
        String sql = com.hr.plat.common.DBResultSetListBean.buildDBResultSetListBean("<resultsetList>"
            + "<relationshipOfResultset master=\"k\" slave=\"c\"><fk masterkey=\"id\" slavekey=\"shelf\"/></relationshipOfResultset>"
            + "<resultset ename=\"k\"><dbinfo ename=\"runoffice\"/><tableinfo ename=\"plat_shelf\"/><searchfields><field ename=\"name\"/></searchfields></resultset>"
            + "<resultset ename=\"c\"><dbinfo ename=\"runoffice\"/><tableinfo ename=\"plat_copy\"/><searchfields><field ename=\"pages\" funcName=\"sum\"/>"
            + "<field ename=\"shelf\"/></searchfields></resultset></resultsetList>").toSQL();
        String[][] rows = op.queryRowAndCol(sql);
        assertEquals(sql, "Top|150|s1", String.join("|", rows[0]));
    }

    /**
     * The resultsetList of bookreport is pulled out of its stored XML and reused, with the data
     * cells now at A3 and B3 under a two-row heading.
     */
    @Test
    public void reportWiderThanItsFirstRowGoesToExcel() throws Exception {
        // a merged heading before a cell, and a row whose last cell lies past the widest row's cell count
        app("bookwide", "<report><CellAddress sheet=\"s1\"><Cell address=\"A3\">c1</Cell><Cell address=\"B3\">c2</Cell></CellAddress>"
            + "<dslist><ds name=\"ds1\">" + op.querySingleData("select fielddisplayxml from RunAdmin.dbo.dataListApp where id='bookreport'")
                .replaceAll("(?s).*(<resultsetList>.*</resultsetList>).*", "$1")
            + "</ds></dslist><CellConfig>" + cell("c1", "title", "g", "") + cell("c2", "price", "sum", "<leftParentCell>A3</leftParentCell>") + "</CellConfig></report>");
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("books");
        // Row 0 has a merged Books over A1:B1 and a Z in column 2. Row 3 skips two columns to put
        // y in column 3, past the three cells of the widest row before it.
        String[][] cells = {{"Books", "", "Z"}, {"Title", "Price"}, {"t", "p"}, {"x", null, null, "y"}};
        for (int r = 0; r < cells.length; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < cells[r].length; c++) if (cells[r][c] != null) row.createCell(c).setCellValue(cells[r][c]);
        }
        sheet.addMergedRegion(new org.apache.poi.hssf.util.CellRangeAddress(0, 0, 0, 1));
        try (FileOutputStream out = new FileOutputStream(new File(platFile(), "bookwide_infoExcel.xls"))) {
            book.write(out);
        }
        // Lists every non-blank cell as row,column=value. Empty strings such as the one at row 0,
        // column 1 are left out.
        sheet = new HSSFWorkbook(new ByteArrayInputStream(download("/plat/ReportServlet?appUniqueID=bookwide&viewtype=2"))).getSheetAt(0);
        String values = "";
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++)
            for (int c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).getLastCellNum(); c++)
                if (sheet.getRow(r).getCell(c) != null && !sheet.getRow(r).getCell(c).toString().trim().isEmpty()) values += r + "," + c + "=" + sheet.getRow(r).getCell(c) + ";";
        // The shown layout rows land one row lower. Java sits at 3,0 with 30 beside it, SQL and
        // XML follow on rows 4 and 5, and the last layout row ends as x at column 0 and y at
        // column 3.
        assertTrue(values, values.contains("1,0=Books;1,2=Z;2,0=Title;2,1=Price;3,0=Java;3,1=30;") && values.endsWith("6,0=x;6,3=y;"));
    }

    @Test
    public void reportSheetThatFailsIsNoDownload() throws Exception {
        // An empty report definition paired with a sheet given as XML beside the .xls name; the
        // expected answer is an HTTP 500 rather than a file.
        app("bookbad", "<report/>");
        Files.write(new File(platFile(), "bookbad_infoExcel.xls.xml").toPath(),
            "<root><sheet id=\"0\"><name>books</name><row><col cellIndex=\"0\" style=\"font-size:12px\">Title</col></row></sheet></root>".getBytes());
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        browser.get("/plat/ReportServlet?appUniqueID=bookbad&viewtype=2");
        assertEquals(500, browser.status);
    }

    @Test
    public void frameSetAndResources() throws Exception {
        // The frameset rows attribute expected below is built from the first frame's 80 and a *
        // for the remaining frame.
        app("bookframes", "<frameset rows=\"1\"><frame ename=\"top\" cname=\"t\" height=\"80\" noResize=\"true\" frameBorder=\"0\""
            + " scrolling=\"no\"><URL>RecordList?appUniqueID=booklist</URL></frame><frame ename=\"main\" cname=\"m\" height=\"400\""
            + " noResize=\"false\" frameBorder=\"1\" scrolling=\"auto\"><URL>RecordAdd?appUniqueID=bookinfo</URL></frame></frameset>");
        app("bookjs", "");
        op.UpdateClob("where id='bookjs'", "RunAdmin.dbo.dataListApp", "execdataset", "function hello(){return 'books';}");
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        String page = browser.get("/plat/FrameSet?appUniqueID=bookframes");
        assertTrue(page, page.contains("<frameset rows='80,*'>") && page.contains("src='RecordAdd?appUniqueID=bookinfo'"));
        // ResourceSet serves an app's execdataset text as script when asked by JSID; booklist has
        // none, so that request expects 404.
        assertEquals("function hello(){return 'books';}", browser.get("/plat/ResourceSet?JSID=bookjs").trim());
        browser.get("/plat/ResourceSet?JSID=booklist");
        assertEquals(404, browser.status);
        // images: the designer packs the gif files of an app into its blob, the runtime unpacks one on demand
        File dir = new File(OaServer.WEBAPP, "RunPlat/Tempclass/bookimg");
        dir.mkdirs();
        // A short byte array written as logo.gif; the later download must return exactly these
        // bytes.
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ';'};
        java.nio.file.Files.write(new File(dir, "logo.gif").toPath(), gif);
        app("bookimg", "");
        com.hr.plat.common.ImageLib lib = new com.hr.plat.common.ImageLib(null);
        // parseDirImages packs the folder's images into the app's store, and parseImagesXML lists
        // them as pairs of file name and image id.
        lib.parseDirImages(dir.getPath(), "bookimg");
        String[][] files = lib.parseImagesXML();
        assertEquals("logo.gif", files[0][0]);
        // The files are deleted before the request, so the bytes can only come from what was
        // packed, addressed as app id @ image id.
        for (File f : dir.listFiles()) f.delete();
        assertArrayEquals(gif, download("/plat/ResourceSet?IMGID=bookimg@" + files[0][1]));
    }

    @Test
    public void belongsToConditionTakesNamesWithAQuote() throws Exception {
        op.ExecSql("create table runoffice.dbo.plat_guest (name varchar(50))");
        for (String name : new String[] {"O''Brien", "Smith", "Jones"})
            op.ExecSql("insert into runoffice.dbo.plat_guest(name) values('" + name + "')");
        // The searchValue is a comma-separated list whose first name holds a quote. Ordering by
        // name gives O'Brien before Smith, while Jones is not in the list.
        String sql = com.hr.plat.common.DBResultSetBean.buildDBResultSetBean("<resultset ename=\"g\"><dbinfo ename=\"runoffice\"/>"
            + "<tableinfo ename=\"plat_guest\"/><searchfields><field ename=\"name\"/></searchfields><conditionfields><condition>"
            + "<field ename=\"name\" operator=\"\u5c5e\u4e8e\"><searchValue>O'Brien,Smith</searchValue></field></condition></conditionfields>"
            + "<orderbyfields><field ename=\"name\"/></orderbyfields></resultset>").toSQL();
        String[] names = op.queryColumn(sql);
        assertEquals(sql, "O'Brien|Smith", String.join("|", names));
    }

    @Test
    public void printViewPagesARowTallerThanThePage() throws Exception {
        // a row taller than the page goes on a page of its own
        com.hr.plat.print.PrintSetup.getPrintSetup("card", op);
        // A card paper 100 by 50 with zero margins, so the first 300-high row is taller than any
        // page.
        op.ExecSql("insert into PrintSetupInfo(reportId,paperName,paperDisplayName,paperWidth,paperHeight,defalutOrientation,defalutMarginLeft,"
            + "defalutMarginTop,defalutMarginRight,defalutMarginBottom,excelPaperIndex,tabindex) values('system','card','card',100,50,1,0,0,0,0,9,2)");
        org.jdom.Element rows = new org.jdom.input.SAXBuilder().build(new java.io.StringReader("<sheet id=\"s\"><row height=\"300\"><col width=\"64\">Tall</col></row>"
            + "<row height=\"17\"><col width=\"64\">Next</col></row></sheet>")).getRootElement();
        // Both the tall row and the normal row after it must still appear in the HTML.
        String html = new com.hr.plat.print.TableXML2HTML(com.hr.plat.print.PrintSetup.getPrintSetup("card", op), 3).sheetToHTML(rows);
        assertTrue(html, html.contains(">Tall</td>") && html.contains(">Next</td>"));
    }

    @Test
    public void listHookIsCompiledFromItsSourceWhenItsClassWillNotLoad() throws Exception {
        // Copies booklist's definition so the hooked app shows the same books.
        String xml = op.querySingleData("select fielddisplayxml from RunAdmin.dbo.dataListApp where id='booklist'");
        app("booklisthook", xml);
        // javapackage is empty, so the class is BookHook in the default package, matching the
        // stored source.
        op.ExecSql("update RunAdmin.dbo.dataListApp set javapackage='',javaclassname='BookHook',classsavename='BookHook.class' where id='booklisthook'");
        op.UpdateClob("where id='booklisthook'", "RunAdmin.dbo.dataListApp", "javacode", "public class BookHook extends "
            + "com.hr.plat.common.ListDocumentEventDispatcher { public String loadAfter(com.hr.plat.common.RequestBean c) {"
            + " return \"<p>hook:\" + c.getParmValue(\"who\") + \"</p>\"; } }");
        // execclass holds bytes that are not a class file, so loading fails and the hook must be
        // compiled from javacode.
        op.UpdateBlob("where id='booklisthook'", "RunAdmin.dbo.dataListApp", "execclass", new ByteArrayInputStream("no class".getBytes()));
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        String page = browser.get("/plat/RecordList?appUniqueID=booklisthook&who=me");
        // loadAfter reads who=me from the request, and its output appears along with the normal
        // list rows.
        assertTrue(page, page.contains(">Java<") && page.contains("<p>hook:me</p>"));
        // the class compiled now is kept in the app's row for the next start
        File saved = new File("target/BookHook.class");
        op.getBlobToFile("select execclass from RunAdmin.dbo.dataListApp where id='booklisthook'", saved.getAbsolutePath());
        // A compiled class file begins with 0xCAFEBABE, so this shows a real class replaced the
        // stored bytes.
        assertEquals(0xCAFEBABE, new java.io.DataInputStream(new java.io.FileInputStream(saved)).readInt());
    }

    @Test
    public void formSheetOfOneRowKeepsThatRow() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        String resultset = op.querySingleData("select fielddisplayxml from RunAdmin.dbo.dataListApp where id='booklist'");
        resultset = resultset.substring(resultset.indexOf("<resultsetList>"), resultset.indexOf("</dataListView>"));
        app("bookrow", "");
        HSSFWorkbook book = new HSSFWorkbook();
        // The form sheet has just row 0, holding the label and the b.title placeholder, with no
        // heading row above it.
        HSSFRow row = book.createSheet("form").createRow(0);
        row.createCell(0).setCellValue("Title");
        row.createCell(1).setCellValue("${b.title}");
        try (FileOutputStream out = new FileOutputStream(new File(OaServer.WEBAPP, "RunOffice/docfile/bookrow_infoExcel.xls"))) {
            book.write(out);
        }
        String page = browser.post("/plat/RecordAdd", "appUniqueID=bookrow&subtype=datainfotestview&displayDataSetVal=%3CdisplayDataSet%2F%3E"
            + "&resultsetListVal=" + java.net.URLEncoder.encode(resultset, "UTF-8"));
        assertTrue(page, page.contains("Title") && page.contains("name='b.title' value=''"));
    }

    @Test
    public void platformTreeOfAnApp() throws Exception {
        String books = "<resultset ename=\"b\"><dbinfo ename=\"runoffice\"/><tableinfo id=\"tbook\" ename=\"plat_book\"/>"
            + "<searchfields><field ename=\"id\"/><field ename=\"title\"/></searchfields><orderbyfields><field ename=\"id\"/></orderbyfields></resultset>";
        // The root node takes its name and url from the tree. Each leaf comes from a book row,
        // with ${b.id} put into its url and b.title naming its link.
        app("booktree", "<tree rootId=\"0\"><name>Books</name><url>RecordList?appUniqueID=booklist</url>"
            + "<leaf><name>b.title</name><url>RecordAdd?appUniqueID=bookinfo&amp;appPrimaryKey=${b.id}</url>" + books + "</leaf></tree>");
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        String tree = browser.get("/RunTree/treeimpl.jsp?treename=com.hr.plat.common.PlatConfigTree&appUniqueID=booktree");
        assertTrue(tree, tree.contains("href='RecordList?appUniqueID=booklist'") && tree.contains(">Books</a>"));
        // showmember with parentid=0 lists the root's members, one per book, such as b3 shown as
        // XML.
        String leaves = browser.get("/RunTree/treeimpl.jsp?treename=com.hr.plat.common.PlatConfigTree&appUniqueID=booktree&viewtype=showmember&parentid=0");
        assertTrue(leaves, leaves.contains("RecordAdd?appUniqueID=bookinfo&appPrimaryKey=b3") && leaves.contains(">XML</a>"));
    }

    @Test
    public void crossTableFromTitleTreesAndGroupedSums() throws Exception {
        op.ExecSql("create table runoffice.dbo.plat_kind (id varchar(20), name varchar(20), parent varchar(20))");
        // Java (b1) and SQL (b2) sit under IT, while Art (b3) and IT have no parent, giving a
        // two-level left title.
        for (String[] k : new String[][] {{"it", "IT", ""}, {"b1", "Java", "it"}, {"b2", "SQL", "it"}, {"b3", "Art", ""}})
            op.ExecSql("insert into runoffice.dbo.plat_kind(id,name,parent) values(?,?,?)", k);
        op.ExecSql("create table runoffice.dbo.plat_sale (book varchar(20), quarter varchar(10), amount int)");
        // Summed per book and quarter: b1 q1 gives 3 + 4 = 7, b1 q2 gives 5, b2 q2 gives 6 and b3
        // q1 gives 2.
        for (String[] r : new String[][] {{"b1", "q1", "3"}, {"b1", "q1", "4"}, {"b1", "q2", "5"}, {"b2", "q2", "6"}, {"b3", "q1", "2"}})
            op.ExecSql("insert into runoffice.dbo.plat_sale(book,quarter,amount) values(?,?,?)", r);
        // the layout: quarters across, the kinds of book (a tree) down, the sums in between and a total row
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("sales");
        // ${T} spreads across as the quarters, ${L} runs down as the kinds, and ${D.sum(amount)}
        // fills each crossing. func_SUM(B2) totals the column above it.
        String[][] cells = {{"Book", "${T}"}, {"${L}", "${D.sum(amount)}"}, {"Total", "func_SUM(B2)"}};
        for (int r = 0; r < 3; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < 2; c++) row.createCell(c).setCellValue(cells[r][c]);
        }
        File xls = new File("target/plat-sales.xls");
        try (FileOutputStream out = new FileOutputStream(xls)) {
            book.write(out);
        }
        ParseExcel layout = new ParseExcel();
        // The layout is parsed from the file into a table XML, which HierarchyParse then expands
        // with the report definition.
        layout.parse(xls);
        HierarchyParse report = new HierarchyParse(null);
        // T is a fixed list of two quarters (type 1). L is read from plat_kind (type 2), with id
        // as the value and name as the text; D is the summed sales.
        report.setReportDataXML("<report><ReportTitle align=\"top\"><TitleName>T</TitleName><TitleDefine><select type=\"1\"><option value=\"q1\">Q1</option>"
            + "<option value=\"q2\">Q2</option></select></TitleDefine></ReportTitle><ReportTitle align=\"left\"><TitleName>L</TitleName><TitleDefine>"
            + "<select type=\"2\"><resultset ename=\"k\"><dbinfo ename=\"runoffice\"/><tableinfo ename=\"plat_kind\"/><searchfields><field ename=\"id\"/>"
            + "<field ename=\"name\"/><field ename=\"parent\"/></searchfields><orderbyfields><field ename=\"id\"/></orderbyfields></resultset><option value=\"id\">name</option></select>"
            + "</TitleDefine></ReportTitle><ReportData><BodyDataName>D</BodyDataName><BodyDataDefine><resultset ename=\"s\"><dbinfo ename=\"runoffice\"/>"
            + "<tableinfo ename=\"plat_sale\"/><searchfields><field ename=\"book\"/><field ename=\"quarter\"/><field ename=\"amount\" funcName=\"sum\"/>"
            + "</searchfields></resultset></BodyDataDefine></ReportData></report>");
        report.parseExceltoTableXml(layout.getTablexml().toString());
        // Style, width, valign and height attributes are stripped along with all whitespace, which
        // is why the expected text reads tdcolspan.
        String html = report.ExceltoTableXmlToHTML().replaceAll("\\s*(style|width|valign|height)='[^']*'|\\s", "");
        // Totals: Q1 is 7 + 2 = 9 and Q2 is 5 + 6 = 11. IT spans its two children, Art spans both
        // title columns, and an empty crossing shows as &nbsp;.
        assertTrue(html, html.contains("<tr><tdcolspan='2'>Book</td><td>Q1</td><td>Q2</td></tr><tr><tdcolspan='2'>Art</td><td>2</td><td>&nbsp;</td></tr>"
            + "<tr><tdrowspan='2'>IT</td><td>Java</td><td>7</td><td>5</td></tr><tr><td>SQL</td><td>&nbsp;</td><td>6</td></tr>"
            + "<tr><tdcolspan='2'>Total</td><td>9</td><td>11</td></tr>"));
    }
}
