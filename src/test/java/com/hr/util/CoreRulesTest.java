/*
 * Pins down the behaviour of shared helpers: Md5 dates and splitting, table naming and CREATE
 * TABLE text, MyXml escaping, Parm.readTextFile, DataAccess's JNDI lookup and the EnString
 * password codec. Most tests compare fixed inputs with expected outputs. The connection test binds
 * a proxy DataSource in JNDI whose first call returns a proxy Connection and whose later calls
 * throw.
 */
package com.hr.util;

import static org.junit.Assert.*;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.table.TabField;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Assume;
import org.junit.Test;

/** The rules of the shared classes every package builds on: dates, splitting, table names, DDL, the codec, text files, the JNDI connection. */
public class CoreRulesTest {

    @Test
    public void dateArithmeticAndRanges() {
        Date d = Md5.formatDate("2024-01-31 10:00", "yyyy-MM-dd HH:mm");
        // January 31 plus one month is clamped to the last day of February, which is the 29th in
        // 2024.
        assertEquals("2024-02-29", Md5.formatDate(Md5.getDate(d, 1, "month", "after"), "yyyy-MM-dd"));
        // 31 days before January 31 is December 31, with the time of day kept.
        assertEquals("2023-12-31 10:00", Md5.formatDate(Md5.getDate(d, 31, "day", "before"), "yyyy-MM-dd HH:mm"));
        // The unit spelled "minue" is accepted, and a null direction still adds: 10:00 plus 50
        // minutes is 10:50.
        assertEquals("2024-01-31 10:50", Md5.formatDate(Md5.getDate(d, 50, "minue", null), "yyyy-MM-dd HH:mm"));
        // Text that does not fit the pattern gives null instead of an exception.
        assertNull(Md5.formatDate("31.01.2024", "yyyy-MM-dd"));
        // Kind 1 gives the current week: element 0 is a Monday and element 1 lies six days, 6 ×
        // 86400000 ms, later.
        String[] week = Md5.date(1, "-");
        Calendar monday = Calendar.getInstance();
        monday.setTime(Md5.formatDate(week[0], "yyyy-MM-dd"));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, (Md5.formatDate(week[1], "yyyy-MM-dd").getTime() - monday.getTimeInMillis()) / 86400000L);
        // Kind 2 starts on the first of the month, written with the given separator.
        assertTrue(Md5.date(2, "/")[0].endsWith("/01"));
    }

    @Test
    public void splitTakesCharactersSplitOnlyTheWholeDelimiter() {
        // The delimiter is a set of characters: '-', ' ' and ':' each split the text.
        assertArrayEquals(new String[] {"2008", "02", "20", "12", "30"}, Md5.split("2008-02-20 12:30", "- :"));
        // Empty pieces are dropped.
        assertArrayEquals(new String[] {"1", "2"}, Md5.split(",1,,2,", ","));
        // splitOnly splits on the whole string: eight '@' hold two "@@@@" in a row, giving "a",
        // then "", then "b@c".
        assertArrayEquals(new String[] {"a", "", "b@c"}, Md5.splitOnly("a@@@@@@@@b@c", "@@@@"));
        // null input gives an empty array, not an exception.
        assertEquals(0, Md5.split(null, ",").length);
        assertEquals(7, Md5.md5(7).length());
    }

    @Test
    public void tableNamesAndCreateTable() {
        // A database name adds the ".dbo." prefix; an empty one, or the one-argument form, returns
        // the bare table name.
        assertEquals("RunAdmin.dbo.UserInfo", tab.get("UserInfo", "RunAdmin"));
        assertEquals("UserInfo", tab.get("UserInfo", ""));
        assertEquals("resourceType", tab.get("resourceType"));
        String sql = Constants.BuildCreateTabSql("DEPTINFO", TabField.DEPTINFO);
        // Fields follow TabField.DEPTINFO, with ID an identity column and the primary key.
        assertTrue(sql, sql.startsWith("create table DEPTINFO (Superior_ID numeric not null, ID int IDENTITY (1, 1) not null, "));
        assertTrue(sql, sql.contains("Name varchar(120) not null, Description text null"));
        assertTrue(sql, sql.endsWith("TabIndex numeric null, isinnersysorg int null, primary key (ID))"));
        // The size column goes in parentheses after the type.
        assertTrue(Constants.BuildCreateTabSql("t", new String[][] {{"m", "numeric", "18,2", "1", "0"}}).contains("m numeric(18,2) null"));
        // The value is wrapped in the delimiter, so ",5," matches 5 anywhere in a comma-separated
        // list.
        assertTrue(Constants.getLikeSql("handler", "5", ",").contains("like '%,5,%'"));
    }

    @Test
    public void xmlNodeTextAndAttributesAreStoredAsGiven() {
        MyXml xml = new MyXml("<root/>");
        xml.addNode("root", "title", "R&D <draft>");
        xml.addAttri("root/title", "note", "a&b");
        // Text is stored as given; only serialisation escapes &, < and >.
        assertEquals("R&D <draft>", xml.getNodeInfo("root/title", null));
        assertEquals("a&b", xml.getNodeInfo("root/title", "note"));
        assertTrue(MyXml.xmlToString(xml.rootEl.getDocument(), "utf-8").contains("<title note=\"a&amp;b\">R&amp;D &lt;draft&gt;</title>"));
    }

    @Test
    public void textFileIsReadAndClosedAndAMissingOneReadsEmpty() throws Exception {
        File f = new File("target/core-rules/lines.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), " one \ntwo\n".getBytes("UTF-8"));
        // Lines are trimmed and joined with no separator: " one " and "two" give "onetwo".
        assertEquals("onetwo", Parm.readTextFile(f.getPath(), 0, "UTF-8"));
        // With 2 the first line is left out.
        assertEquals("two", Parm.readTextFile(f.getPath(), 2, null));
        // A missing file, like an unknown charset on the next line, reads as an empty string
        // instead of throwing.
        assertEquals("", Parm.readTextFile("target/core-rules/missing.txt", 0, "UTF-8"));
        assertEquals("", Parm.readTextFile(f.getPath(), 0, "no-such-charset"));
        // /proc/self/fd lists open handles only on Linux; elsewhere the check is skipped.
        Assume.assumeTrue(new File("/proc/self/fd").isDirectory());
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(f.getCanonicalPath(), fd.getCanonicalPath()); // no handle on the file is left open
    }

    @Test
    public void aFailedConnectionIsThrownNotAnsweredWithTheLastOne() throws Exception {
        // A Connection proxy that answers null to every call.
        Connection first = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class}, (p, m, a) -> null);
        int[] calls = {0};
        // The counter sits in an array so the lambda can change it: the first getConnection
        // returns first, every later one throws.
        DataSource ds = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DataSource.class}, (p, m, a) -> {
            if (calls[0]++ > 0) throw new SQLException("database down");
            return first;
        });
        // Binds the source under java:comp/env/jdbc/SqlServer.
        new InitialContext().createSubcontext("java:comp/env").createSubcontext("jdbc").bind("SqlServer", ds); // the container's JNDI
        DataAccess access = new DataAccess();
        assertSame(first, access.getConnection());
        // The second call must pass on the SQLException and its message instead of handing back
        // the first connection.
        assertEquals("database down", assertThrows(SQLException.class, access::getConnection).getMessage());
    }

    @Test
    public void passwordCodecRoundTrips() {
        String enc = EnString.encodePwd("口令 a&b/c");
        // Encoded text holds only upper-case hex digits.
        assertTrue(enc, enc.matches("[0-9A-F]+"));
        assertEquals("口令 a&b/c", EnString.decodePwd(enc));
        // Input that is not hex comes back unchanged.
        assertEquals("plain/url.jsp", EnString.decodePwd("plain/url.jsp"));
    }
}
