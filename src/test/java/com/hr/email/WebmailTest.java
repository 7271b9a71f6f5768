/*
 * Runs GreenMail SMTP and POP3 servers on free loopback ports, publishes those ports as system
 * properties, seeds OA users with mail addresses and stores the mail server configuration, then
 * checks sending, listing, reading and deleting webmail, importing POP3 mail into internal mail
 * once, per-user POP3 accounts, and mailbox provisioning over HTTP. start runs once before all
 * tests and stop shuts GreenMail down after them; GreenMail keeps its mailboxes across tests.
 */
package com.hr.email;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.message.MsgMapping;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Webmail against GreenMail (SMTP, POP3) and mail-server provisioning, all on 127.0.0.1. */
public class WebmailTest {
    static GreenMail mail;
    static BaseDataOP op;

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // Port 0 with dynamicPort lets GreenMail choose free ports, readable only after start.
        mail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(),
            new ServerSetup(0, "127.0.0.1", "pop3").dynamicPort()});
        mail.start();
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        System.setProperty("mail.pop3.port", String.valueOf(mail.getPop3().getPort()));
        mail.setUser("wu@oa.test", "wu", "pw-wu");
        mail.setUser("zheng@oa.test", "zheng", "pw-zheng");
        user(10301, "wu", "pw-wu", "wu@oa.test");
        user(10302, "zheng", "pw-zheng", "zheng@oa.test");
        HRHttpReq req = new HRHttpReq();
        // fid 2 of addMailServerConfig stores the server hosts, domain and size limits taken from
        // request parameters.
        String[][] cfg = {{"fid", "2"}, {"smtpserver", "127.0.0.1"}, {"pop3server", "127.0.0.1"}, {"imapserver", "127.0.0.1"},
            {"domain", "oa.test"}, {"mailboxsize", "50"}, {"attachmentsize", "10"}};
        for (String[] kv : cfg) req.setParameter(kv[0], kv[1]);
        new UserPOP3(null).addMailServerConfig(req);
    }

    @AfterClass
    public static void stop() {
        mail.stop();
    }

    static void user(int id, String email, String pwd, String address) {
        // Deletes and reinserts the user by id; by6 holds the mail address and tabindex reuses the
        // id.
        op.ExecSql("delete from runadmin.dbo.userinfo where id=" + id);
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,privatekey,by6,dept_id,tabindex) values(" + id + ",'"
                + email + "','" + email + "','" + pwd + "','" + address + "',1," + id + ")");
    }

    static MailBoxOP box(int userId) {
        // Builds a mailbox from getMailConfigPro for that user id.
        return new MailBoxOP(MailConfig.newInstance(null).getMailConfigPro(userId));
    }

    @Test
    public void sendListReadAndDeleteMail() throws Exception {
        MailBean mb = new MailBean();
        mb.setSubject("季度报表");
        mb.setRecipient_TO("zheng@oa.test");
        mb.setContent("请查收报表");
        assertTrue(box(10301).sendEmail(mb));
        // The same bean is sent twice; its message id is reset between the sends.
        mb.setMessageID("");
        mb.setSubject("第二封");
        assertTrue(box(10301).sendEmail(mb));
        MailBoxOP zheng = box(10302);
        MailBean[] inbox = zheng.getEmail("INBOX");
        // Both mails reach zheng, with the sender address and the sender person wu.
        assertEquals(2, inbox.length);
        assertEquals("wu@oa.test", inbox[0].getSendAddress());
        assertEquals("wu", inbox[0].getSendPerson());
        // A single mail is read by index, folder and message id together.
        MailBean read = zheng.getEmail(inbox[0].getMailIndex(), "INBOX", inbox[0].getMessageID());
        assertEquals("季度报表", read.getSubject());
        assertTrue(read.getContent(), read.getContent().contains("请查收报表"));
        assertTrue(zheng.deleteEmail(inbox[1].getMessageID(), "INBOX"));
        assertEquals(1, zheng.getEmail("INBOX").length);
        // Moving to the garbage box is expected to return false.
        assertFalse(zheng.moveEmail(inbox[0].getMessageID(), "INBOX", FolderOp.garbagebox));
    }

    @Test
    public void anEmptyInboxListsNoMail() throws Exception {
        mail.setUser("qian@oa.test", "qian", "pw-qian");
        user(10304, "qian", "pw-qian", "qian@oa.test");
        // Paged listing, first page of ten: an empty inbox gives an empty array, not null.
        assertEquals(0, box(10304).getEmail(1, 10, "INBOX").length);
    }

    @Test
    public void wrongPasswordFailsToSend() {
        // Host, user and password are given directly instead of coming from stored configuration.
        MailBoxOP bad = new MailBoxOP("127.0.0.1", "wu", "nope");
        MailBean mb = new MailBean();
        mb.setSendAddress("wu@oa.test");
        mb.setSubject("x");
        mb.setRecipient_TO("zheng@oa.test");
        mb.setContent("x");
        assertFalse(bad.sendEmail(mb));
        // After a false return errorInfo carries the failure text.
        assertTrue(bad.errorInfo.contains("发送邮件未成功"));
    }

    @Test
    public void pop3MailIsImportedIntoInternalMailOnce() throws Exception {
        MailBean mb = new MailBean();
        mb.setSubject("外部来信");
        mb.setRecipient_TO("wu@oa.test");
        mb.setContent("导入内部邮件");
        assertTrue(box(10302).sendEmail(mb));
        MailBoxOP wu = box(10301);
        // Importing twice from the same inbox is expected to leave one EMAIL row with that title
        // and receiver, and the mail stays on the POP3 server.
        wu.getEmailToDB(10301, "INBOX", false, false, null);
        wu.getEmailToDB(10301, "INBOX", false, false, null);
        assertEquals("1", op.querySingleData("select count(*) from runoffice.dbo.EMAIL where title='外部来信' and receiver=';10301,1'"));
        assertEquals(1, wu.getEmail("INBOX").length);
    }

    @Test
    public void userKeepsPop3AccountsOfItsOwn() throws Exception {
        UserPOP3 pop = new UserPOP3(null);
        HRHttpReq req = new HRHttpReq();
        String[][] form = {{"fid", "1"}, {"MailServer", "127.0.0.1"}, {"UserName", "wu"}, {"Pwd", "pw-wu"},
            {"AutoDownLoad", "1"}, {"AutoDel", "0"}};
        for (String[] kv : form) req.setParameter(kv[0], kv[1]);
        HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletResponse.class}, (p, m, a) -> null);
        // fid 1 saves an account with automatic download on, found by getAutoDownEmail; fid 2 with
        // its boxid removes it.
        pop.execAction(10301, req, resp);
        String[][] auto = pop.getAutoDownEmail(10301);
        assertEquals(1, auto.length);
        Properties pro = pop.getPOP3ServerPro(auto[0][0]);
        assertEquals("wu", pro.getProperty("UserName"));
        assertEquals("pw-wu", pro.getProperty("Pwd"));
        req.setParameter("fid", "2");
        req.setParameter("boxid", auto[0][0]);
        pop.execAction(10301, req, resp);
        assertEquals(0, pop.getPOP3Servers(10301).length);
    }

    @Test
    public void mailServerAccountsAreProvisionedAndMailIsSent() throws Exception {
        URL url = new URL(new MsgMapping(null).getMapping("mailserver", "url"));
        // An HTTP server is started on the port of the mapped mail-server URL and stopped in
        // finally.
        HttpServer server = standin.MailFrontController.start(url.getPort(), "POSTMASTER_PASSWORD");
        try {
            user(10303, "feng", "1", "");
            QHMailImp qh = new QHMailImp(null);
            // Asking twice checks that a repeated count for feng still answers 0.
            assertEquals(0, qh.getnewEmailcount("feng"));
            assertEquals(0, qh.getnewEmailcount("feng"));
            com.ralvodex.mail.MailInterface box = new com.ralvodex.mail.MailInterface("feng");
            box.setUrl(url.toString());
            box.setDomainName("mail.example");
            assertNotEquals("the mailbox password is not its address", "feng", box.getPasswd());
            // GreenMail gets the mailbox password so the SMTP login made by sendEmail matches.
            mail.setUser("feng@mail.example", "feng", box.getPasswd()); // SMTP takes the mailbox's password
            // A name with no OA user is not added.
            assertFalse(qh.addUser("nobody"));
            assertTrue(qh.sendEmail("冯", "feng", "wu", "开通邮箱", "邮箱已开通", null));
            MimeMessage[] got = mail.getReceivedMessagesForDomain("wu@mail.example");
            // The last mail received by wu in the mail.example domain must carry the subject sent.
            assertEquals("开通邮箱", got[got.length - 1].getSubject());
        } finally {
            server.stop(0);
        }
    }
}
