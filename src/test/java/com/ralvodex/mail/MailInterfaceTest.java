/*
 * Tests MailInterface against one local HTTP server that standin.MailFrontController starts for
 * the whole class with the postmaster password "pm-secret". The account helper points each
 * MailInterface at that server and the oa.local domain, so both tests share the server and any
 * accounts left on it. One test takes an account from creation to deletion; the other shows that a
 * wrong postmaster password gets nothing done.
 */
package com.ralvodex.mail;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** MailInterface posts its forms through DataCommit to the mail server's HTTP interface (stand-in). */
public class MailInterfaceTest {
    static HttpServer server;
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, so the URL is built from the port actually
        // bound.
        server = standin.MailFrontController.start(0, "pm-secret");
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static MailInterface account(String user, String pwd, String postmasterPwd) {
        MailInterface m = new MailInterface(user, "全名" + user, pwd, "50", "60");
        m.setUrl(url);
        m.setDomainName("oa.local");
        m.setPostmasterPwd(postmasterPwd);
        return m;
    }

    @Test
    public void accountsAreMadeChangedMailedAndDeleted() throws Exception {
        MailInterface zhang = account("zhang", "pw1", "pm-secret");
        MailInterface li = account("li", "pw2", "pm-secret");
        assertTrue(zhang.addUser());
        assertTrue(li.addUser());
        // Adding the same user a second time returns false.
        assertFalse(zhang.addUser());
        assertTrue(zhang.SendMail("li,wang@example.org", "", "zhang", "subject", "body"));
        assertEquals("1,1", li.getMailcount());
        assertEquals("1,1", zhang.getMailcount());
        zhang.setPassword("pw9");
        assertTrue(zhang.modUser());
        assertEquals("pw9", zhang.getPasswd());
        assertTrue(zhang.delUser());
        assertEquals("", zhang.getMailcount());
        assertFalse(zhang.delUser());
    }

    @Test
    public void wrongPostmasterPasswordIsRefused() throws Exception {
        assertFalse(account("zhao", "pw", "wrong").addUser());
        assertEquals("", account("zhao", "pw", "wrong").getPasswd());
    }
}
