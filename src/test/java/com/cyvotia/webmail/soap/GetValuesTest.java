/*
 * Runs the GetValues client against a local SOAP HTTP server that is started once for the class
 * and stopped afterwards. Each test builds clients that point at the worg and wuser WSDL URLs with
 * a chosen organisation password. The tests check that a user appears only after the first
 * getvals, that ids are given out in order of first use, and that a wrong organisation password
 * yields empty strings.
 */
package com.cyvotia.webmail.soap;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** GetValues calls the webmail SOAP interface (stand-in) through soaprun. */
public class GetValuesTest {
    static HttpServer server;
    static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back on the next
        // line.
        server = standin.WebmailSoapServer.start(0, "admin@corp.example", "org-secret");
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice/";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Taking the organisation password as a parameter lets a test build either a valid client or a
     * refused one.
     */
    static GetValues client(String orgpass) {
        GetValues g = new GetValues();
        g.org = base + "worg.php?wsdl";
        g.endpoint = base + "wuser.php?wsdl";
        g.orgpass = orgpass;
        return g;
    }

    @Test
    public void usersAreMadeOnFirstUseAndGetKeyAndBoxInfo() throws Exception {
        GetValues g = client("org-secret");
        // Before any getvals the user does not exist, so the lookup returns "".
        assertEquals("", g.getuser("zhao", "p1"));
        String first = g.getvals("zhao", "p1");
        // A 36-character key of hex digits and dashes comes first, followed by the mailbox counts,
        // which are all zero for a new box.
        assertTrue(first, first.matches("[-0-9a-f]{36};mailnum=0;newmailnum=0;size=0"));
        assertEquals("id=1;name=zhao;mail=zhao@corp.example", g.getuser("zhao", "p1"));
        assertTrue(g.getvals("qian", "p2").endsWith(";mailnum=0;newmailnum=0;size=0"));
        // The lookup here succeeds even with a different user password, "x".
        assertEquals("id=2;name=qian;mail=qian@corp.example", g.getuser("qian", "x"));
        // the password is synced on each getvals
        assertTrue(g.getvals("zhao", "new").endsWith("size=0"));
        assertEquals("", g.getmails("zhao", "p1"));
    }

    @Test
    public void wrongOrganisationPasswordGetsNothing() {
        assertEquals("", client("wrong").getuser("zhao", "p1"));
        assertEquals("", client("wrong").getkey("zhao", "p1"));
    }
}
