/*
 * Tests the setup wizard's database helpers. DBInstall writes a database's structure and data as a
 * SQL script and an XML dump and runs them back into another database. DataBaseCompare creates
 * logins and reports schema differences between two pools named in a config file. OAConfigGuide
 * installs from script files it finds relative to its working directory, which is why the last
 * test runs this class's main in a JVM of its own and checks the lines that main prints. start()
 * empties target/setup first, so files from an earlier run cannot leak into any test.
 */
package com.hr.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.table.TabField;

/** The setup wizard's beans: DBInstall, DataBaseCompare, OAConfigGuide.initDataBase, against the stand-in. */
public class SetupWizardTest {
    static final File SETUP = new File("target/setup");

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        if (SETUP.exists())
            try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(SETUP.toPath())) {
                // Reverse order deletes children before their directories, since File.delete fails
                // on a directory that is not empty.
                s.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
    }

    static Connection connect(String db) throws Exception {
        // Connects to the named database with the driver and account the program's PoolConfig
        // holds.
        Class.forName(PoolConfig.currentDriver);
        return DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:1433;DatabaseName=" + db, PoolConfig.USERNAME, PoolConfig.PASSWORD);
    }

    /**
     * Returns the first column of the first row, or null when there are no rows.
     */
    static String one(Connection c, String sql) throws Exception {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The installed database's structure and data as scripts, run into a new database. */
    @Test
    public void databaseIsScriptedAndInstalledAgain() throws Exception {
        File dir = new File(SETUP, "roundtrip");
        try (Connection con = connect("runoffice")) {
            DBInstall install = new DBInstall();
            // A row with a time of day is added before scripting so the dump carries it and the
            // time check below has data.
            con.createStatement().execute("insert into tblsjpt(id,execdatetime,filename) values(1,'2026-03-02 08:30:00','plan.xml')");
            // Writes db_struct.sql and db_data_dump.xml into dir, the file names read back below.
            install.buildDBTablesScriptToFile(con, dir.getPath());
            install.buildDBDumpScriptToFile(con, dir.getPath());
            con.createStatement().execute("create database oacopy");
            // Switching the catalog moves this same connection to the new database, so both
            // scripts run into oacopy.
            con.setCatalog("oacopy");
            install.execStructScript(con, new File(dir, "db_struct.sql").getPath());
            install.execDumpScript(con, new File(dir, "db_data_dump.xml").getPath());
            // Row counts are compared table by table using three-part names, which works because
            // both databases are on the same server.
            for (String t : new String[] {"wzk", "gwformpermit", "wsda_gpk", "systeminfo"})
                assertEquals(t, one(con, "select count(*) from runoffice.dbo." + t), one(con, "select count(*) from oacopy.dbo." + t));
            assertEquals("通知", one(con, "select wz from oacopy.dbo.wzk where wz='通知'"));
            // a date with a time of day keeps its time
            assertTrue(one(con, "select execdatetime from oacopy.dbo.tblsjpt").startsWith("2026-03-02 08:30:00"));
            // a dump naming a table the database lacks is rolled back whole
            File bad = new File(dir, "bad.xml");
            // The first table is valid and the second names a missing table. Only a rollback of
            // the whole dump keeps the valid row out, which is checked after the exception.
            Files.write(bad.toPath(), ("<DataDump><table name='wzk'><row><col name='wz' hrdbtype='3'>测试稿</col></row></table>"
                + "<table name='nosuch'><row><col name='a' hrdbtype='3'>x</col></row></table></DataDump>").getBytes("UTF-8"));
            try {
                install.execDumpScript(con, bad.getPath());
                fail("unknown table");
            } catch (Exception expected) {
                assertEquals("数据初始化失败！", expected.getMessage());
            }
            assertNull(one(con, "select wz from oacopy.dbo.wzk where wz='测试稿'"));
        }
    }

    @Test
    public void loginIsMadeAndSchemasCompared() throws Exception {
        DataBaseCompare cmp = new DataBaseCompare(new File(SETUP, "db.xml").getPath());
        cmp.setDbType(2, "127.0.0.1", 1433, "master");
        cmp.testAdminConn(PoolConfig.USERNAME, PoolConfig.PASSWORD);
        // The login name is compared in upper case, so the check does not depend on how the server
        // stores its case.
        cmp.createHighRun("oasetup", "setup-pw");
        try (Connection con = connect("master")) {
            assertEquals("OASETUP", one(con, "select name from syslogins where name='oasetup'").toUpperCase());
        }
        try {
            // Creating the same login a second time must throw.
            cmp.createHighRun("oasetup", "again");
            fail("the login exists");
        } catch (Exception expected) {
        }
        // the stand-in against a second database that has one table, with a column less and one more
        try (Connection other = DriverManager.getConnection("jdbc:h2:mem:cmp;DB_CLOSE_DELAY=-1", "sa", "")) {
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes,
            // so the comparison later reaching jdbc:h2:mem:cmp still finds WZK.
            other.createStatement().execute("create table WZK(wz varchar(40), note varchar(10))");
        }
        SETUP.mkdirs();
        // The config names the two pools oa and cmp, which start() is then asked to compare.
        Files.write(new File(SETUP, "db.xml").toPath(), ("<root><oa><Driver>" + PoolConfig.currentDriver
            + "</Driver><Url>jdbc:sqlserver://127.0.0.1:1433;DatabaseName=master</Url><UserName>" + PoolConfig.USERNAME
            + "</UserName><PassWord>" + PoolConfig.PASSWORD + "</PassWord></oa><cmp><Driver>org.h2.Driver</Driver>"
            + "<Url>jdbc:h2:mem:cmp</Url><UserName>sa</UserName><PassWord></PassWord></cmp></root>").getBytes("UTF-8"));
        // The report goes to System.out, so it is captured as UTF-8 and the real stream is
        // restored in finally.
        PrintStream was = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            cmp.start("oa", "cmp", new String[] {"runoffice"});
        } finally {
            System.setOut(was);
        }
        String report = out.toString("UTF-8");
        // Expects a table missing on the cmp side, a column missing from cmp's WZK and the extra
        // column note, and no line for wz, which both sides have.
        assertTrue(report, report.contains("[oa].runoffice表GWLIST在.runoffice[cmp]不存在!"));
        assertTrue(report, report.contains("[oa].runoffice.WZK字段[tabindex]在[cmp].runoffice.WZK不存在!"));
        assertTrue(report, report.contains("[cmp].runoffice.WZK多出字段[note"));
        assertFalse(report, report.contains("字段[wz]在"));
    }

    @Test
    public void theHighrunLoginTakesItsPasswordFromTheSettings() throws Exception {
        // The setting is swapped and then restored, so other code sees the configured value again.
        String configured = UserVar.getVal("HighrunPassword");
        UserVar.hash.put("HighrunPassword", "hr-pw");
        try {
            new DataBaseCompare(new File(SETUP, "db.xml").getPath()).createHighRun("Highrun", "typed");
        } finally {
            UserVar.hash.put("HighrunPassword", configured);
        }
        // Connecting with "hr-pw" succeeds only if the login got the password from
        // HighrunPassword, not the one passed in.
        DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:1433;DatabaseName=master", "Highrun", "hr-pw").close();
    }

    /** initDataBase reads ../database/<sysName>_db_struct.sql etc. beside its working directory: run in a JVM of its own. */
    @Test
    public void wizardInstallsFromGeneratedScripts() throws Exception {
        // Both databases script into the same directory under the same file names, so each pass is
        // renamed with its system-name prefix before the next pass runs.
        File scripts = new File(SETUP, "database"), work = new File(SETUP, "work");
        work.mkdirs();
        DBInstall install = new DBInstall();
        try (Connection con = connect("runoffice")) {
            install.buildDBTablesScriptToFile(con, scripts.getPath());
            install.buildDBDumpScriptToFile(con, scripts.getPath());
        }
        rename(scripts, "tyoa");
        // the archive database keeps its own file store table
        TabField.createTab("zhda", "WSDA_GPK", TabField.WSDA_GPK, new BaseDataOP(null));
        try (Connection con = connect("zhda")) {
            install.buildDBTablesScriptToFile(con, scripts.getPath());
            install.buildDBDumpScriptToFile(con, scripts.getPath());
        }
        rename(scripts, "zhda");
        // Uses surefire's test class path when it is set, otherwise the JVM's own.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child runs with work as its directory, so ../database resolves to the scripts
        // written above.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
            "-Doa.db.dir=" + new File(SETUP, "db").getAbsolutePath(), SetupWizardTest.class.getName())
            .directory(work).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so a full pipe cannot block the child;
        // stderr is merged in.
        String out = new String(readAll(p), "UTF-8");
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("missing: 数据库初始化角本不存在！"));
        assertTrue(out, out.contains("wzk 通知"));
        // The file store path must be target/setup/gpk, as an absolute path.
        assertTrue(out, out.contains("gpk " + new File(SETUP, "gpk").getAbsolutePath()));
    }

    static void rename(File dir, String sysName) {
        new File(dir, "db_struct.sql").renameTo(new File(dir, sysName + "_db_struct.sql"));
        new File(dir, "db_data_dump.xml").renameTo(new File(dir, sysName + "_db_data_dump.xml"));
    }

    static byte[] readAll(Process p) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until end of stream, which comes when the child exits.
        for (int n; (n = p.getInputStream().read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** The wizard's steps as the setup pages run them, on a fresh stand-in database. */
    public static void main(String[] args) throws Exception {
        // The first run names system "nosuch", which has no script files, so initDataBase throws
        // and main prints the message. The second run uses "tyoa", matching the renamed files.
        OAConfigGuide guide = new OAConfigGuide();
        guide.setConfig(2, "127.0.0.1", 1433, "master", PoolConfig.USERNAME, PoolConfig.PASSWORD, "nosuch");
        guide.testConnection();
        try {
            guide.initDataBase(1);
        } catch (Exception ex) {
            System.out.println("missing: " + ex.getMessage());
        }
        guide.setConfig(2, "127.0.0.1", 1433, "master", PoolConfig.USERNAME, PoolConfig.PASSWORD, "tyoa");
        guide.initDataBase(1);
        try (Connection con = connect("runoffice")) {
            // Prints lines for the parent test to check: a row from wzk and the path stored in
            // zhda's WSDA_GPK.
            System.out.println("wzk " + one(con, "select wz from wzk where wz='通知'"));
            System.out.println("gpk " + one(con, "select path from zhda.dbo.wsda_gpk"));
        }
    }
}
