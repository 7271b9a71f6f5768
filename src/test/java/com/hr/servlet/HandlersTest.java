package com.hr.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import com.hr.OaServer;
import com.hr.util.BaseDataOP;

import org.junit.BeforeClass;
import org.junit.Test;

/** ImageCheck, SaveAjaxFile, TalkServlet, Struts' FrmAction and the other handlers, over HTTP. */
public class HandlersTest {

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
    }

    @Test
    public void imageMissingOnDiskIsWrittenFromImagesListThenRedirected() throws Exception {
        BaseDataOP op = new BaseDataOP(null);
        byte[] gif = Files.readAllBytes(new File("src/main/webapp/RunTree/img/open.gif").toPath());
        File upload = new File("target/" + ImageCheck.getImageName() + ".gif");
        Files.write(upload.toPath(), gif);
        ImageCheck.insertIntoImagesList(op, "图片", "open.gif", upload, 1, 0);
        OaServer.Client browser = new OaServer.Client();
        browser.get("/" + upload.getName() + ".hrimg");
        assertEquals(302, browser.status);
        assertTrue(browser.location, browser.location.endsWith("/" + upload.getName()));
        assertArrayEquals(gif, Files.readAllBytes(new File(OaServer.WEBAPP, upload.getName()).toPath()));
        // an image ImagesList does not hold: still redirected, nothing written
        browser.get("/nosuch.gif.hrimg");
        assertTrue(browser.location.endsWith("/nosuch.gif"));
        assertFalse(new File(OaServer.WEBAPP, "nosuch.gif").exists());
    }

    @Test
    public void ajaxUploadIsDecodedIntoDocfile() throws Exception {
        String b64 = Base64.getEncoder().encodeToString("正文 第一段\n第二段".getBytes("UTF-8"));
        String xml = "<?xml version=\"1.0\"?><root><name>C:\\docs\\ajax1.txt</name><segment>" + b64.substring(0, 8)
            + "</segment><segment>" + b64.substring(8) + "</segment></root>";
        OaServer.Client browser = new OaServer.Client();
        browser.send("POST", "/SaveAjaxFile", xml.getBytes("UTF-8"), "text/xml");
        File docfile = new File(OaServer.WEBAPP, "RunOffice/docfile");
        assertEquals("正文 第一段\n第二段", new String(Files.readAllBytes(new File(docfile, "ajax1.txt").toPath()), "UTF-8"));
        // no <name>: refused, nothing left behind
        int before = docfile.list().length;
        browser.send("POST", "/SaveAjaxFile", ("<root><segment>" + b64 + "</segment></root>").getBytes("UTF-8"), "text/xml");
        assertEquals(before, docfile.list().length);
        assertEquals(500, browser.status);
    }

    @Test
    public void chatSendThenPoll() throws Exception {
        OaServer.Client nobody = new OaServer.Client();
        assertEquals("", nobody.get("/TalkServlet?fid=1&talkuser=1"));
        OaServer.Client su = new OaServer.Client();
        su.login("su", "su");
        String me = new BaseDataOP(null).querySingleData("select id from runadmin.dbo.userinfo where name='su'");
        su.get("/TalkServlet?fid=1&talkuser=" + me); // the first poll creates talkMessage
        for (String text : new String[] {"你好", "下午开会"})
            su.send("POST", "/TalkServlet", ("fid=2&receiveuser=" + me + "&msgcontent=" + URLEncoder.encode(text, "GBK")).getBytes("GBK"),
                "application/x-www-form-urlencoded");
        String xml = su.get("/TalkServlet?fid=1&talkuser=" + me);
        assertTrue(xml, xml.startsWith("<root type=\"2\"><msglist id=\"" + me + "\" name=\"su\"><content>你好</content>"));
        assertTrue(xml, xml.contains("<content>下午开会</content>"));
    }

    @Test
    public void strutsForwardsToThePageNamedLikeThePath() throws Exception {
        OaServer.Client browser = new OaServer.Client();
        browser.login("su", "su");
        assertTrue(browser.get("/a.do").contains("<span id=\"user\">su</span>"));
        browser.get("/nosuch.do");
        assertEquals(404, browser.status);
    }

    @Test
    public void dataGridListsTheQueriedRows() throws Exception {
        new BaseDataOP(null).ExecSql("insert into runoffice.dbo.gwlist(workflowid,id,sortnum,step,senderid,title) values(3,501,0,1,1,'Budget & plan')");
        String page = new OaServer.Client().get("/DataGrid");
        assertTrue(page, page.contains("<a href=\"frame2archive.php?listid=501&sortnum=0\" target=\"main\">1结束:   Budget &amp; plan</a>"));
    }

    @Test
    public void messageServerHandsAMessageToTheWaitingRequest() throws Exception {
        final String[] got = new String[1];
        Thread waiting = new Thread(() -> {
            try {
                got[0] = new OaServer.Client().get("/MessageServer?fid=1&email=a");
            } catch (Exception e) {
                got[0] = e.toString();
            }
        });
        waiting.start();
        Thread.sleep(1000);
        new OaServer.Client().get("/MessageServer?fid=2&email=b&toemail=a");
        waiting.join(20000);
        assertTrue(got[0], got[0].startsWith("bsay hello!"));
        OaServer.Client browser = new OaServer.Client();
        assertTrue(browser.get("/DataGrid").contains("<title>DataGrid</title>"));
        browser.get("/MyFilter"); // the filter hands the request on, and no page stands at that path
        assertEquals(404, browser.status);
    }
}
