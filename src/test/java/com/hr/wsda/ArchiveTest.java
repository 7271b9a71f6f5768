/*
 * Checks how documents are handed to the archive system, on GwSeed data. The setup marks
 * department 1 as a unit and prepares the YHDM user table in a separate dagl database.
 * CreateWsdaUser gives office users archive numbers. ToArchive takes a document through an archive
 * form into WJTM_<year>, moving its list row into GwList<year>. Role-based saving of the form XML
 * and the advice text are checked last.
 */
package com.hr.wsda;

import static com.hr.gw.GwSeed.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.oa.CreateWsdaUser;
import com.hr.util.HRHttpReq;
import com.hr.util.TempConnectionPool;

/** The archive system's users (dagl.YHDM), archiving a document into WJTM_<year>, its archive form and advice. */
public class ArchiveTest {

    @BeforeClass
    public static void seed() throws Exception {
        ensure();
        db.ExecSql("update runadmin.dbo.deptinfo set state='sysOrganization' where id=1"); // the organisation is a unit
        // the archive system sets up its user table in its own database dagl
        File dbxml = new File("target/dagl-db.xml");
        // A connection file for a dagl database on the local server is written for
        // TempConnectionPool; the table is created only when YHDM is missing, so reruns reuse it.
        Files.write(dbxml.toPath(), ("<root><dagl><Url>jdbc:sqlserver://127.0.0.1:1433;DatabaseName=dagl</Url><Driver>com.microsoft.sqlserver.jdbc.SQLServerDriver</Driver>"
            + "<UserName>oauser</UserName><PassWord>oapass</PassWord></dagl></root>").getBytes("UTF-8"));
        Welcome welcome = new Welcome(new TempConnectionPool("dagl", dbxml.getPath()));
        if (!welcome.isTable("YHDM", "dagl")) welcome.createTable();
        // The SYSTEM account exists after creation and yields three values; an unknown name yields
        // an empty array, not null.
        assertArrayEquals(new String[] {"MANAGER", "Y100000000", "0"}, welcome.getLoginInfo("no", "SYSTEM", ""));
        assertEquals(0, welcome.getLoginInfo("no", "nobody", "").length);
    }

    @Test
    public void usersGetArchiveNumbersUnderTheirUnit() {
        CreateWsdaUser users = new CreateWsdaUser(null);
        // Numbers are Y4, four digits, then a four-digit sequence under the unit; the second
        // user's number shares the first six characters and ends in 0002.
        String li4 = users.CreateUser(li, 4);
        String wang4 = users.CreateUser(wang, 4);
        assertTrue(li4, li4.matches("Y4\\d{4}0001"));
        assertEquals(li4.substring(0, 6) + "0002", wang4);
        assertEquals(li4, users.CreateUser(li, 4)); // kept on the second call
        assertEquals("pw", users.getVertifyInfo(li, 4).get("pwd"));
        assertEquals("示例单位", new ToArchive(null).getLJDWS()[0][1]);
    }

    @Test
    public void documentIsArchivedInTwoSteps() {
        int a = draft("需要归档的公文", "平件");
        ToArchive first = new ToArchive(null);
        // The first call, with no form fields, fills the form values from the document and returns
        // an empty string; paramSet holds them as name/value pairs.
        assertEquals("", first.action(new HRHttpReq(), li, wf, a, 4));
        assertEquals("需要归档的公文", first.getVal("wjbt"));
        assertTrue(first.getVal("dwh").startsWith("Y2"));
        HRHttpReq form = new HRHttpReq();
        // Null values are sent as empty strings so the second call sees every field; archStatus 0
        // then makes it the storing step.
        for (String[] kv : first.paramSet) form.setParameter(kv[0], kv[1] == null ? "" : kv[1]);
        form.setParameter("archStatus", "0");
        form.setParameter("bgqx", "长期");
        assertTrue(new ToArchive(null).action(form, li, wf, a, 4).contains("parent.parent.toArchive()"));
        // jybz records workflow:document id, tying the archived row back to its document.
        assertArrayEquals(new String[] {"需要归档的公文", "长期", wf + ":" + a}, db.queryLine("select wjbt,bgqx,jybz from WJTM_" + YEAR + " where lsh=1"));
        assertNull(db.querySingleData("select id from gwlist where id=" + a));
        assertEquals("需要归档的公文", db.querySingleData("select title from GwList" + YEAR + " where id=" + a));
    }

    @Test
    public void aTitleWithAQuoteIsArchived() {
        int a = draft("引号公文", "平件");
        ToArchive first = new ToArchive(null);
        first.action(new HRHttpReq(), li, wf, a, 4);
        HRHttpReq form = new HRHttpReq();
        for (String[] kv : first.paramSet) form.setParameter(kv[0], kv[1] == null ? "" : kv[1]);
        form.setParameter("archStatus", "0");
        form.setParameter("mlh", "2001"); // its own year's catalogue, apart from the other cases
        form.setParameter("wjbt", "关于'十四五'规划的通知");
        new ToArchive(null).action(form, li, wf, a, 4);
        // The quote in the title is stored as typed.
        assertEquals("关于'十四五'规划的通知", db.querySingleData("select wjbt from WJTM_2001 where jybz='" + wf + ":" + a + "'"));
    }

    @Test
    public void aDocumentNoLongerListedOpensAnEmptyArchiveForm() {
        ToArchive t = new ToArchive(null);
        // An unknown document id still opens the form, with empty values.
        assertEquals("", t.action(new HRHttpReq(), li, wf, 99999, 4));
        assertEquals("", t.getVal("fwsjy"));
    }

    @Test
    public void archiveFormKeepsFieldsTheRoleMayNotWrite() {
        ToArchive t = new ToArchive(null);
        assertFalse(t.haveArchiveXML(91));
        // The first save under role 2 sets both fields; the second under role 1 changes wjbt, but
        // bgqx keeps 永久.
        t.saveArchiveXMLInfo(req("userRole", "2", "wjbt", "原标题", "bgqx", "永久"), wf, 91, li);
        t.saveArchiveXMLInfo(req("userRole", "1", "wjbt", "新标题", "bgqx", "十年"), wf, 91, li);
        String xml = db.querySingleData("select xmlinfo from xmlArchive where gwid=91");
        assertTrue(xml, xml.contains("<wjbt cname=\"文件标题\"><![CDATA[新标题]]>") && xml.contains("<![CDATA[永久]]>"));
        t.saveAdviceInfo(req("advice_txt", "同意归档"), 91, "李四");
        // Advice comes back as HTML: the text left-aligned, then the author's name right-aligned
        // followed by more text.
        assertTrue(t.getAdviceInfo(91).startsWith("<div align='left'>同意归档</div><div align='right'>李四 "));
    }
}
