/*
 * Tests the database-to-database copy tool through its console main. prepare() fills the source
 * database with two tables and writes dblinkconfig.xml into the working directory, naming pools
 * copysrc and copydst with driver, URL and account. The copy test feeds typed answers through
 * System.in, runs main with the two pool names, then inspects the target over JDBC. cleanUp()
 * deletes the config and any log files named after a date that the run left in the working
 * directory.
 */
package com.hr.util;

import static org.junit.Assert.*;

import com.hr.OaServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The DB-to-DB copy tool, run by its main between two stand-in databases named in dblinkconfig.xml. */
public class ImportDataDBToDBTest {
    /**
     * Each pool's database name is appended to this URL.
     */
    static final String URL = "jdbc:sqlserver://localhost:1433;DatabaseName=";
    static File config = new File("dblinkconfig.xml");

    static Connection db(String name) throws Exception {
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        return DriverManager.getConnection(URL + name, "oauser", "oapass");
    }

    @BeforeClass
    public static void prepare() throws Exception {
        OaServer.start();
        try (Connection c = db("copysrc"); Statement s = c.createStatement()) {
            // The identity key, a NULL note and a text column cover what the copy test checks: ids
            // kept and nulls kept.
            s.execute("create table ITEMS (ID int IDENTITY (1, 1) NOT NULL, NAME varchar(50) NULL, NOTE text NULL, PRIMARY KEY (ID))");
            s.execute("insert into ITEMS (NAME, NOTE) values ('笔', '红色'), ('纸', NULL), ('墨', 'long text')");
            // SKIPPED exists only in the source and is never typed as an answer, so it must not
            // appear in the target.
            s.execute("create table SKIPPED (ID int NOT NULL)");
            s.execute("insert into SKIPPED values (7)");
        }
        StringBuilder xml = new StringBuilder("<root>");
        for (String pool : new String[] {"copysrc", "copydst"}) {
            // Each pool is an element named after the pool, holding its Driver, Url, UserName and
            // PassWord.
            xml.append("<" + pool + "><Driver>com.microsoft.sqlserver.jdbc.SQLServerDriver</Driver><Url>" + URL + pool
                + "</Url><UserName>oauser</UserName><PassWord>oapass</PassWord></" + pool + ">");
        }
        Files.write(config.toPath(), xml.append("</root>").toString().getBytes("UTF-8"));
    }

    @AfterClass
    public static void cleanUp() {
        config.delete();
        for (File f : new File(".").listFiles()) {
            // Matches names such as a four-digit year, two-digit month and day, a space, anything,
            // then ".log".
            if (f.getName().matches("\\d{4}-\\d\\d-\\d\\d .*\\.log")) f.delete();
        }
    }

    /** The console as a person types: one line per read, so each prompt reads only its own answer. */
    static void type(String lines) {
        // The bytes are taken in the platform default charset.
        final byte[] bytes = lines.getBytes();
        System.setIn(new InputStream() {
            int pos;
            public int read() {
                return pos < bytes.length ? bytes[pos++] : -1;
            }
            public int read(byte[] b, int off, int len) {
                if (pos >= bytes.length) return -1;
                int n = 0;
                while (n < len && pos < bytes.length) {
                    b[off + n++] = bytes[pos++];
                    // Stopping right after '\n' keeps a buffering reader from taking more than one
                    // answer per call; for "1\nITEMS\n..." the first bulk read returns just the 2
                    // bytes "1\n".
                    if (b[off + n - 1] == '\n') break;
                }
                return n;
            }
        });
    }

    @Test
    public void listedTableIsCreatedAndCopied() throws Exception {
        InputStream console = System.in;
        try {
            // Each answer ends in a newline so that each prompt consumes exactly one answer, in
            // this order.
            type("1\nITEMS\n2\ny\n");
            ImportDataDBToDB.main(new String[] {"copysrc", "copydst"});
        } finally {
            // Restored in finally, so later tests keep the real console even if main throws.
            System.setIn(console);
        }
        try (Connection c = db("copydst"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("select ID, NAME, NOTE from ITEMS order by ID");
            assertTrue(rs.next());
            // The first row keeps ID 1 and its Chinese text unchanged.
            assertEquals("1 笔 红色", rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3));
            assertTrue(rs.next());
            // The second row's NULL note stays NULL, not an empty string.
            assertNull(rs.getString(3));
            assertTrue(rs.next());
            assertFalse(rs.next());
            // Looks SKIPPED up in catalog copydst, schema dbo; no row means the table was not
            // created.
            rs = c.getMetaData().getTables("copydst", "dbo", "SKIPPED", new String[] {"TABLE"});
            assertFalse(rs.next());
        }
    }

    @Test
    public void unknownPoolIsReported() throws Exception {
        try {
            // A target pool missing from the config must fail with a message that names it as
            // targetpool=.
            new ImportDataDBToDB().importData("copysrc", "nosuchpool", 2);
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("targetpool=nosuchpool"));
        }
    }
}
