/*
 * Tests the program's outbound web-service and HTTP clients. start() launches the server and keeps
 * its base URL. One test points ExecJwsClient, ToWebservice, JspResponse and HRHTTPClient at the
 * program's own LoginInfo service, passing a session id from a fresh login. The other two tests
 * start a local HttpServer as a recorder that saves each request body in the shared static
 * received, and then assert on what was sent. received holds only the latest request.
 */
package com.hr.util;

import static org.junit.Assert.*;

import com.hr.OaServer;
import com.hr.basic.UserVar;
import com.hr.html.HRHTTPClient;
import com.hr.test2.OAXMLDataServiceServiceLocator;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/** The outbound SOAP/HTTP clients, with the program's own Axis service (or a recording endpoint) as far end. */
public class SoapClientsTest {
    static String base;
    static String received;

    @BeforeClass
    public static void start() throws Exception {
        base = OaServer.start();
    }

    static String loginSid() throws Exception {
        // Logs in as su through logcheck and takes the session id from the Set-Cookie header.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/logcheck?username1=su&userpwd=su").openConnection();
        assertEquals(200, c.getResponseCode());
        String cookie = c.getHeaderField("Set-Cookie");
        // Keeps the text after the first '=' up to the first '.' or ';'; for "SID=abc.n1; Path=/"
        // it returns "abc".
        return cookie.substring(cookie.indexOf('=') + 1).split("[.;]")[0];
    }

    /** A far end that keeps the last request it got and answers with an empty SOAP response. */
    static HttpServer recorder() throws Exception {
        // Port 0 lets the system pick a free port, which callers read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
            // ISO-8859-1 maps each byte to one character, so attachment bytes survive and contains
            // checks on ASCII text still work.
            received = body.toString("ISO-8859-1");
            byte[] reply = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<ns1:r xmlns:ns1=\"urn:r\"/></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            // Closing the exchange finishes the reply so the client's call can return.
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void clientsCallTheProgramsOwnService() throws Exception {
        ExecJwsClient client = new ExecJwsClient();
        client.Http = base + "/services/LoginInfo?wsdl";
        // The ?wsdl URL is used to look up operations; Http is then switched to the bare endpoint
        // for the actual calls.
        assertTrue(client.haveOperationMethod("getLoginUserName"));
        assertFalse(client.haveOperationMethod("noSuchMethod"));
        client.Http = base + "/services/LoginInfo";
        assertEquals("su", client.Exec("getLoginUserName", new Object[] {loginSid()}));
        // ToWebservice gets the same call with one string parameter named sid; loginSid makes a
        // second, fresh login for it.
        assertEquals("su", new ToWebservice().exec(base + "/services/LoginInfo", "getLoginUserName",
            new Object[] {loginSid()}, new String[][] {{"sid", "string"}}));
        assertTrue(new JspResponse().getText(base + "/services/LoginInfo?wsdl").contains("getFCUserNameRequest"));
        assertTrue(HRHTTPClient.getResponseText(base + "/services/LoginInfo?wsdl").contains("importFileFromFC"));
        // An operation the service lacks must surface as an AxisFault.
        try {
            client.Exec("noSuchMethod", new Object[] {"x"});
            fail();
        } catch (org.apache.axis.AxisFault expected) {
        }
    }

    @Test
    public void aCallGoesOutInTheNamespaceItNames() throws Exception {
        HttpServer far = recorder();
        try {
            // The namespace is passed as an argument, and the recorder must see it as a quoted
            // value in the outgoing envelope.
            new ToWebservice().exec("http://127.0.0.1:" + far.getAddress().getPort() + "/service", "http://qinghai/", "jslm", null, (String[][]) null);
            assertTrue(received, received.contains("\"http://qinghai/\""));
        } finally {
            far.stop(0);
        }
    }

    @Test
    public void filesGoOutAsAttachments() throws Exception {
        HttpServer far = recorder();
        File gpk = new File(d.getGpkSavePath(new BaseDataOP(null)));
        try {
            String url = "http://127.0.0.1:" + far.getAddress().getPort() + "/";
            // The file sits in folder yhglAttach under gpk, the folder and name later passed to
            // sendFileToWebSiteGpkDir.
            File xml = new File(gpk, "yhglAttach/test.xml");
            xml.getParentFile().mkdirs();
            Files.write(xml.toPath(), "<data>数据交换</data>".getBytes("UTF-8"));
            // The file goes as a DataHandler attachment, so the recorded body must hold both the
            // operation name and the file's XML.
            new OAXMLDataServiceServiceLocator().getOAXMLDataService(new URL(url)).sendXMLData(new DataHandler(new FileDataSource(xml)));
            assertTrue(received, received.contains("sendXMLData") && received.contains("<data>"));
            // Points SendFileToServer at the recorder; the setting is removed in finally.
            UserVar.hash.setProperty("websiteAppUrl", url);
            // Cleared so the next assert sees only the request that follows.
            received = null;
            SendFileToServer send = new SendFileToServer(null);
            send.sendFileToWebSiteGpkDir("yhglAttach", "test.xml");
            assertTrue(received, received.contains("upLoadFileToGpk") && received.contains("yhglAttach") && received.contains("<data>"));
            try {
                // A folder of "../.." must be refused with IllegalArgumentException before
                // anything is sent.
                send.sendFileToWebSiteGpkDir("../..", "pom.xml");
                fail();
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            UserVar.hash.remove("websiteAppUrl");
            far.stop(0);
        }
    }
}
