/*
 * Runs several command-line tools against the server's database and checks both their printed
 * output and the tables they change. start() boots OaServer and opens a BaseDataOP that all tests
 * share. out() captures what a tool prints, and dbxml() writes the pool file that DataInterface
 * and TempConnectionPool read. Each test inserts its own rows; the DataInterface test puts back
 * the home page it overwrites and deletes the row it added.
 */
package com.hr.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import com.hr.OaServer;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.TabFieldImp;
import com.hr.util.tab;

import org.junit.BeforeClass;
import org.junit.Test;

/** One-off tools: DataInterface, RestoreGW, TyoaDBAlter, util.TabFieldImp. */
public class ToolsTest {

    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
    }

    /**
     * Swaps System.out for a buffer and restores the previous stream in finally, so a tool that
     * throws does not leave output redirected. The captured bytes are decoded with the platform
     * default charset.
     */
    static String out(Runnable tool) {
        PrintStream was = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            tool.run();
        } finally {
            System.setOut(was);
        }
        return text.toString();
    }

    /** Two pools of the stand-in database as the tools' db.xml gives them: pool4 on runinfo, runadmin on runadmin. */
    static String dbxml() throws Exception {
        File dbxml = new File("target/tools-db.xml");
        // Both pools share the driver and credentials; only the database name in each Url differs.
        String pool = "<Driver>com.microsoft.sqlserver.jdbc.SQLServerDriver</Driver><UserName>oauser</UserName><PassWord>oapass</PassWord>";
        Files.write(dbxml.toPath(), ("<root><pool4><Url>jdbc:sqlserver://127.0.0.1:1433;DatabaseName=runinfo</Url>" + pool + "</pool4>"
            + "<runadmin><Url>jdbc:sqlserver://127.0.0.1:1433;DatabaseName=runadmin</Url>" + pool + "</runadmin></root>").getBytes("UTF-8"));
        return dbxml.getPath();
    }

    @Test
    public void dataInterfaceCopiesAHomePageIntoTheOtherDatabase() throws Exception {
        String dbxml = dbxml();
        // Saves the current XML of page 1 so finally can put it back.
        String page1 = op.querySingleData("select homepage_xml from runinfo.dbo.UserPage where id=1");
        // Row 103 carries the XML that page 1 must hold after the tool has run.
        op.ExecSql("insert into runinfo.dbo.UserPage(id,user_id,homepage_xml,homepage_name,maxheight,maxwidth,defaultid) values(103,1,?,'样板',1,1,0)",
            new String[] {"<page>样板</page>"});
        try {
            String printed = out(() -> {
                try {
                    DataInterface.main(new String[] {dbxml});
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so any failure is wrapped.
                    throw new RuntimeException(e);
                }
            });
            // The captured output is the assertion message, so a failure shows what the tool
            // printed.
            assertTrue(printed, printed.contains("OK!!"));
            assertEquals("<page>样板</page>", op.querySingleData("select homepage_xml from runinfo.dbo.UserPage where id=1"));
        } finally {
            op.ExecSql("update runinfo.dbo.UserPage set homepage_xml=? where id=1", new String[] {page1});
            op.ExecSql("delete from runinfo.dbo.UserPage where id=103");
        }
    }

    @Test
    public void restoreGWReportsParallelCopiesThatDisagreeWithTheList() throws Exception {
        // Creates copytrace2009 from the TabField.copyTrace layout only when it is missing, so a
        // rerun does not fail on an existing table.
        if (!op.ifExistsTab("copytrace2009", "runoffice"))
            op.ExecSql(Constants.BuildCreateTabSql(tab.get("copytrace2009", "runoffice"), TabField.copyTrace));
        // Each document gets two gwlist rows, sortnum 0 at step 1 and sortnum 1 at step 2, which
        // the report counts as "公文2个".
        String insGw = "insert into gwlist(workflowid,id,sortnum,step,senderid,actorid,title,currenttaskid,status,year) values(9601,?,?,?,1,1,'并行',1,2,'2009')";
        String insCopy = "insert into copytrace2009(lsh,workflowID,gwID,by1,by2,step,senderID,UserID,deleteDate) values(?,9601,?,'2','1',2,'1',1,?)";
        op.ExecSql(insGw, new String[] {"14300", "0", "1"});
        op.ExecSql(insGw, new String[] {"14300", "1", "2"});
        op.ExecSql(insCopy, new String[] {"1", "14300", ""}); // open copy, still listed: fine
        op.ExecSql(insGw, new String[] {"14301", "0", "1"});
        op.ExecSql(insGw, new String[] {"14301", "1", "2"});
        op.ExecSql(insCopy, new String[] {"2", "14301", "2009-06-01"}); // returned copy, yet still listed: an error
        // Document 14302 has a copy row but no gwlist rows.
        op.ExecSql(insCopy, new String[] {"3", "14302", ""}); // no list rows at all: skipped
        String printed = out(() -> RestoreGW.main(new String[0]));
        // Three copytrace rows, one per document, give the count of 3.
        assertTrue(printed, printed.contains("共3个公文数据要处理！"));
        // 14300 and 14301 both have two list rows and one parallel copy; only the returned copy of
        // 14301 is reported as Error.
        assertTrue(printed, printed.contains("公文2个，共并行(1)个！公文数据ok") && printed.contains("公文2个，共并行(1)个！公文数据Error"));
        assertTrue(printed, printed.contains("该公文已办结或公文数据不存在，跳过！"));
    }

    @Test
    public void tyoaDBAlterNumbersDepartmentsByLevel() throws Exception {
        // id is left to the identity column, so max(id) read after each insert is the new row's
        // id.
        String ins = "insert into runadmin.dbo.deptinfo(superior_id,name,tabindex) values(?,?,1)";
        op.ExecSql(ins, new String[] {"9600", "一处"});
        String a = op.querySingleData("select max(id) from runadmin.dbo.deptinfo");
        // 一科 sits under 一处, which sits under department 9600.
        op.ExecSql(ins, new String[] {a, "一科"});
        String b = op.querySingleData("select max(id) from runadmin.dbo.deptinfo");
        // Each child's hierarchy is its parent's code followed by its own id padded to four
        // digits; for a=12 and b=13 that gives 00090012 and 000900120013.
        new TyoaDBAlter(new com.hr.util.TempConnectionPool("runadmin", dbxml())).buildDeptHierarchy(9600, "0009"); // the tool names tables without their database
        String pa = String.format("0009%04d", Integer.parseInt(a));
        assertEquals(pa, op.querySingleData("select hierarchy from runadmin.dbo.deptinfo where id=" + a));
        assertEquals(pa + String.format("%04d", Integer.parseInt(b)), op.querySingleData("select hierarchy from runadmin.dbo.deptinfo where id=" + b));
    }

    @Test
    public void tabFieldImpWritesTheLayoutsOfADatabase() throws Exception {
        // The generated source declares one String[][] per table with an upper-case name, such as
        // USERINFO, whose rows begin with upper-case field names.
        String code = new TabFieldImp(null).table("runadmin");
        assertTrue(code.contains("public static String[][] USERINFO={") && code.contains("{\"NAME\","));
    }
}
