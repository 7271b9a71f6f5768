/*
 * Builds custom tables from configuration rows. Each table has one row in
 * RunAdmin.dbo.developingInfo, whose ename is the table name and by1 the database, and each field
 * has one row in dataItemSon. DataItem, dataAdmin.AlertTable and table.AlertTable create and alter
 * the tables, and TableFields reads their columns back, compressed by columns() into
 * "name:type(len):flag" strings. The last test uploads two files through DataFjAdmin with a
 * hand-built multipart request, lists them, and checks that a download path outside the attachment
 * folder gets no redirect. Setup starts OaServer and runs DataItem.createTab once before any test
 * writes configuration rows.
 */
package com.hr.dataAdmin;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.hr.OaServer;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HRHttpReq;
import com.hr.util.MyList;
import com.hr.util.tab;

import org.junit.BeforeClass;
import org.junit.Test;

/** Custom data tables: DataItem, dataAdmin.AlertTable, TableFields, table.AlertTable, DataFjAdmin. */
public class CustomTableTest {

    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        new DataItem(null).createTab();
    }

    static void config(String id, String table) {
        op.ExecSql("insert into RunAdmin.dbo.developingInfo(id,cname,ename,by1) values(?,?,?,?)", new String[] {id, "自定义表", table, "RunOffice"});
    }

    static void field(String id, String parent, String ename, String type, String len, String nullflag, String key) {
        // The ename is also used as the field's cname; nullflag and uniqueflag are "1" or "0".
        op.ExecSql("insert into RunAdmin.dbo.dataItemSon(id,parentid,cname,ename,fieldType,fieldLen,nullflag,uniqueflag) values(?,?,?,?,?,?,?,?)",
            new String[] {id, parent, ename, ename, type, len, nullflag, key});
    }

    static String[] columns(String table) throws Exception {
        String[][] f = new TableFields(null).getFieldArr(table, "RunOffice");
        String[] names = new String[f.length];
        // An int field gets no length, so "id:int:1", while varchar(50) with flag 0 gives
        // "title:varchar(50):0". The last part is the fifth value TableFields returns, which is 1
        // for the field defined with uniqueflag 1.
        for (int i = 0; i < f.length; i++) names[i] = f[i][0].toLowerCase() + ":" + f[i][1] + (f[i][1].equals("varchar") ? "(" + f[i][2] + ")" : "") + ":" + f[i][4];
        return names;
    }

    @Test
    public void definedFieldsBecomeATableThatFollowsLaterFields() throws Exception {
        config("9101", "CUSTOM_T1");
        field("91011", "9101", "id", "int", "9", "0", "1");
        field("91012", "9101", "title", "varchar", "50", "1", "0");
        DataItem item = new DataItem(null);
        // Creates CUSTOM_T1 from the two field rows of configuration 9101.
        item.createCustomTable("9101");
        assertArrayEquals(new String[] {"id:int:1", "title:varchar(50):0"}, columns("CUSTOM_T1"));
        field("91013", "9101", "memo", "varchar", "200", "1", "0");
        // memo was defined after the table existed; alertTableStrus adds it as the third column.
        new AlertTable(null, "9101").alertTableStrus();
        assertEquals("memo:varchar(200):0", columns("CUSTOM_T1")[2]);

        config("9102", "CUSTOM_T2");
        field("91021", "9102", "code", "varchar", "", "1", "0"); // a character field without a length
        try {
            // A varchar field with an empty length makes upCustomTable throw.
            item.upCustomTable("9102");
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("字符类型没有长度"));
        }
        try {
            // Configuration id 9199 has no developingInfo row, so the constructor throws.
            new AlertTable(null, "9199");
            fail();
        } catch (Exception expected) {
            assertEquals("配置文件不存在！！", expected.getMessage());
        }
    }

    @Test
    public void formulaKeepsOneLevelThroughTheFieldRows() throws Exception {
        config("9104", "CUSTOM_T4");
        op.ExecSql("update RunAdmin.dbo.developingInfo set xmlInfo=? where id='9104'",
            new String[] {"<price fieldType=\"varchar\" fieldLen=\"20\" cname=\"价格\"><formula>a+b</formula></price>"});
        DataItem item = new DataItem(null);
        // Fields are written from xmlInfo into dataItemSon rows, then rebuilt into XML; the
        // formula must still sit directly inside its price element.
        item.restoreToSonTableByFieldsXml("9104");
        String xml = item.buildFieldsXmlBySonTable("9104");
        assertTrue(xml, xml.contains("<formula>a+b</formula></price>"));
    }

    @Test
    public void tableAlterAddsRenamesAndDropsColumns() throws Exception {
        // Each row gives name, type, length, nullflag and key flag.
        String[][] fields = {{"id", Constants.fieldTypeInt, "9", "0", "1"}, {"name", "varchar", "50", "1", "0"}, {"old", "varchar", "20", "1", "0"}};
        new com.hr.table.AlertTable("CUSTOM_T3", "RunOffice", null)._ExecTableUpdate(fields, new MyList());
        assertEquals(3, columns("CUSTOM_T3").length);
        String[][] changed = {{"id", Constants.fieldTypeInt, "9", "0", "1"}, {"title", "varchar", "80", "1", "0"}, {"note", "varchar", "20", "1", "0"}};
        MyList renamed = new MyList();
        // The mapping is new name to old name: name becomes title at length 80, old is dropped and
        // note is added.
        renamed.set("title", "name");
        new com.hr.table.AlertTable("CUSTOM_T3", "RunOffice", null)._ExecTableUpdate(changed, renamed);
        assertArrayEquals(new String[] {"id:int:1", "title:varchar(80):0", "note:varchar(20):0"}, columns("CUSTOM_T3"));
        // Mapping to a column that does not exist must fail, with the missing name in the message.
        renamed.set("id", "nosuch");
        try {
            new com.hr.table.AlertTable("CUSTOM_T3", "RunOffice", null)._ExecTableUpdate(changed, renamed);
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("nosuch"));
        }
    }

    @Test
    public void textColumnsMadeVarcharKeepTheirText() throws Exception {
        String t5 = tab.get("CUSTOM_T5", "RunOffice");
        op.ExecSql("create table " + t5 + "(id int not null primary key, memo clob, note clob)"); // the stand-in makes text a varchar
        op.ExecSql("insert into " + t5 + "(id,memo,note) values(1,?,?)", new String[] {"已归档", "备注"});
        // memo is renamed and made varchar; note is checked first and then made varchar in the same update
        String[][] changed = {{"id", Constants.fieldTypeInt, "9", "0", "1"}, {"remark", "varchar", "200", "1", "0"}, {"note", "varchar", "100", "1", "0"}};
        MyList renamed = new MyList();
        renamed.set("remark", "memo");
        com.hr.table.AlertTable alter = new com.hr.table.AlertTable("CUSTOM_T5", "RunOffice", null);
        // note's change is examined on its own first; the update that follows must still convert
        // it and keep its text.
        alter._getFieldChangeInfo(changed[2]);
        alter._ExecTableUpdate(changed, renamed);
        assertArrayEquals(new String[] {"id:int:1", "remark:varchar(200):0", "note:varchar(100):0"}, columns("CUSTOM_T5"));
        // Both text values survive the rename and the type change.
        assertArrayEquals(new String[] {"已归档", "备注"}, op.queryLine("select remark,note from " + t5 + " where id=1"));
    }

    static String redirect;

    @Test
    public void attachmentsAreUploadedListedAndHandedOut() throws Exception {
        String gpkTab = tab.get("wsda_gpk", ConfigInfo.databaseName);
        // Inserts an active archive path under target/gpk if none exists, since uploaded files are
        // stored under it.
        if (op.querySingleData("select path from " + gpkTab + " where flag='Y'") == null)
            op.ExecSql("insert into " + gpkTab + "(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/gpk").getAbsolutePath()});
        File gpk = new File(com.hr.util.d.getGpkSavePath(op));
        File xml = new File("target/fjconfig.xml");
        // The config names the CUSTOM_FJ table in RunOffice, which DataFjAdmin uses for its
        // attachment rows.
        Files.write(xml.toPath(), "<root><field tab=\"CUSTOM_FJ\" db=\"RunOffice\"/></root>".getBytes("UTF-8"));
        op.ExecSql(Constants.BuildCreateTabSql(tab.get("CUSTOM_FJ", "RunOffice"), new String[][] {{"id", "int", "9", "0", "1"},
            {"parentid", "int", "9", "1", "0"}, {"savename", "varchar", "50", "1", "0"}, {"filename", "varchar", "100", "1", "0"},
            {"filesize", "int", "9", "1", "0"}, {"flag", "int", "9", "1", "0"}}));
        DataFjAdmin fj = new DataFjAdmin(xml.getPath(), null);
        for (String name : new String[] {"a.txt", "b.txt"}) {
            // Each upload makes the saved name, original name and size available to the insert
            // that follows.
            fj.upload(multipart(name, "附件 " + name), null);
            fj.insert("parentid,savename,filename,filesize,flag", new String[] {"7", fj.getFjSaveName(), fj.getFjOldName(), "" + fj.getFjsize(), "0"});
        }
        String[][] list = fj.getFjList("savename,filename,filesize,flag", "where parentid=7 order by id");
        assertEquals("a.txt", list[0][1]);
        // The file is stored as <archive path>/CUSTOM_FJ/<saved name>.
        assertEquals("附件 b.txt", new String(Files.readAllBytes(new File(gpk, "CUSTOM_FJ/" + list[1][0]).toPath()), "UTF-8"));
        assertTrue(DataFjAdmin.getFjtabHTML(list, true).contains("savename='" + list[1][0] + "'"));
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class}, (p, m, a) -> {
                if (m.getName().equals("sendRedirect")) redirect = (String) a[0];
                return null;
            });
        HRHttpReq req = new HRHttpReq();
        // With a saved name that climbs out of the folder, downfj must not redirect; redirect is
        // still null, since only this test sets it.
        req.setParameter("savename", "../../pom.xml"); // outside the attachment folder: refused
        req.setParameter("filename", "a.txt");
        fj.downfj(req, response);
        assertNull(redirect);
        req.setParameter("savename", list[0][0]);
        fj.downfj(req, response);
        assertTrue(redirect, redirect.contains("DownHttpFj?fileName=") && redirect.contains(list[0][0]));
        // Deleting by saved name under parent 7 leaves only b.txt's row.
        fj.deleteFj(list[0][0], 7);
        assertEquals(1, fj.getFjList("id", "where parentid=7").length);
    }

    /** A browser's file upload: a multipart POST with one file. */
    static HttpServletRequest multipart(String name, String text) throws Exception {
        String boundary = "----b0undary";
        // One form field named "file", with CRLF line breaks and a closing boundary ending in
        // "--".
        byte[] body = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
            + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        ServletInputStream stream = new ServletInputStream() {
            public int read() {
                return in.read();
            }
            public boolean isFinished() {
                // Reports finished once the body has been read to the end.
                return in.available() == 0;
            }
            public boolean isReady() {
                return true;
            }
            public void setReadListener(ReadListener l) {
            }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(CustomTableTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
            (p, m, a) -> {
                // The request answers only these five calls; every other method returns null.
                switch (m.getName()) {
                    case "getContentType": return "multipart/form-data; boundary=" + boundary;
                    case "getContentLength": return body.length;
                    case "getInputStream": return stream;
                    case "getMethod": return "POST";
                    case "getCharacterEncoding": return "UTF-8";
                    default: return null;
                }
            });
    }
}
