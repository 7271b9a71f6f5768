/*
 * Checks the web filters and the DWR bean through the server started by OaServer.start(), sending
 * GET and POST requests with OaServer.Client and reading status, redirect location and body.
 * start() seeds receipts 3 and 4 with numbers ZF-001 and ZF-002, which the DWR test looks up,
 * while the log test reads the current month's sysloginfo table.
 */
package com.hr.mj;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;

/** Filters and the DWR bean, through the started program. */
public class MjWebTest {
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        op.ExecSql("insert into RunInfo.dbo.zfjd_receipt(id,bianhao,deptid) values(3,'ZF-001',1)");
        op.ExecSql("insert into RunInfo.dbo.zfjd_receipt(id,bianhao,deptid) values(4,'ZF-002',1)");
    }

    @Test
    public void parameterFilterTurnsAwayMarkup() throws Exception {
        OaServer.Client c = new OaServer.Client();
        // %3Cb%3E is an encoded "<b>"; a parameter carrying markup gets a 302 redirect to
        // null.htm.
        c.get("/RunOffice/list.jsp?title=%3Cb%3Ex");
        assertEquals(302, c.status);
        assertTrue(c.location, c.location.endsWith("/null.htm"));
        c.get("/RunOffice/list.jsp?title=plain");
        // The same page with plain text passes the filter without a redirect.
        assertNotEquals(302, c.status);
    }

    @Test
    public void systemTotalFilterLogsTheVisit() throws Exception {
        OaServer.Client c = new OaServer.Client();
        c.login("su", "su");
        // The visit log is split into one table per month, named by yyyyMM.
        String log = "RunAdmin.dbo.sysloginfo_" + Md5.date("yyyyMM");
        c.get("/RunInfo/InfoDisplay.jsp?nID=12");
        c.get("/Loginplus/go.jsp?sysId=9");
        c.get("/Loginplus/go.jsp?sysId=5");
        String[][] rows = op.queryRowAndCol("select sysid,by3 from " + log + " order by sysid");
        // Three requests leave two rows, ordered by sysid.
        assertEquals(2, rows.length);
        assertEquals("2", rows[0][0]);
        // The InfoDisplay visit is logged under sysid 2 with its nID, 12, in by3.
        assertEquals("12", rows[0][1]);
        assertEquals("7", rows[1][0]);
    }

    @Test
    public void systemTotalFilterPassesOnAVisitorWithoutLogin() throws Exception {
        OaServer.Client c = new OaServer.Client();
        c.get("/Loginplus/go.jsp?sysId=5");
        // Without a login the filter must let the request through rather than fail with a server
        // error.
        assertNotEquals(500, c.status);
    }

    @Test
    public void dwrFindsTheReceiptNumber() throws Exception {
        // A known number makes the bean answer with its receipt id, 4; an unknown one with -1.
        assertTrue(dwr("ZF-002"), dwr("ZF-002").contains("4"));
        assertTrue(dwr("ZF-009"), dwr("ZF-009").contains("-1"));
    }

    static String dwr(String bianhao) throws Exception {
        // DWR plain-call body: one call to MyDWR.getIfExistsBianhao with one string parameter, one
        // field per line.
        return new OaServer.Client().post("/dwr/call/plaincall/MyDWR.getIfExistsBianhao.dwr",
            "callCount=1\npage=/RunZfjd/receipt.jsp\nhttpSessionId=\nscriptSessionId=1\nc0-scriptName=MyDWR\n"
            + "c0-methodName=getIfExistsBianhao\nc0-id=0\nc0-param0=string:" + bianhao + "\nbatchId=0\n");
    }
}
