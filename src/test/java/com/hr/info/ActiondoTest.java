/*
 * Exercises the upload servlet end to end through the embedded server. Multipart POSTs put files
 * into its store, and GET requests whose FID parameter is download or delfile read or remove them.
 * The server is started once before all tests, each test uses its own client, and the class
 * teardown empties the store.
 */
package com.hr.info;

import static org.junit.Assert.*;

import com.hr.OaServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The upload demo servlet info.Actiondo at /Actiondo: upload, download, delete in its store e:/yanjie/temp/. */
public class ActiondoTest {
    // the store the servlet names, made when the program starts; on this machine it lies under the working directory
    static File store = new File("e:/yanjie/temp");

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
    }

    @AfterClass
    public static void clean() {
        // The store's files go first, because File.delete does nothing to a directory that still
        // has entries; the store and its two enclosing directories are then deleted in turn, each
        // only if it is empty by then.
        for (File f : store.listFiles()) f.delete();
        store.delete();
        store.getParentFile().delete();
        store.getParentFile().getParentFile().delete();
    }

    static void upload(OaServer.Client c, String name, String text) throws Exception {
        // One form part with the short boundary b1; the closing delimiter is the boundary followed
        // by two dashes.
        String body = "--b1\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n"
            + text + "\r\n--b1--\r\n";
        c.send("POST", "/Actiondo", body.getBytes("UTF-8"), "multipart/form-data; boundary=b1");
        // A successful upload answers with a redirect whose Location ends in the upload page, not
        // with a body.
        assertEquals(302, c.status);
        assertTrue(c.location.endsWith("/upfile.jsp"));
    }

    @Test
    public void filesAreUploadedDownloadedAndDeleted() throws Exception {
        OaServer.Client c = new OaServer.Client();
        upload(c, "a.txt", "line one");
        upload(c, "b.txt", "line two");
        assertTrue(new File(store, "a.txt").exists() && new File(store, "b.txt").exists());
        assertEquals("line two", c.get("/Actiondo?FID=download&filename=b.txt"));
        assertEquals(200, c.status);
        // A file name with parent-directory steps is not served; the servlet answers 500 instead
        // of the file.
        c.get("/Actiondo?FID=download&filename=../../x");
        assertEquals(500, c.status);
        c.get("/Actiondo?FID=delfile&filename=a.txt");
        assertEquals(302, c.status);
        assertFalse(new File(store, "a.txt").exists());
    }

    @Test
    public void aLongBoundaryStaysOutOfTheFile() throws Exception {
        OaServer.Client c = new OaServer.Client();
        // This boundary itself begins with dashes, so the delimiter line in the body starts with
        // two more; the stored file must still hold only the text before it.
        String b = "---------------------------9051914041544843365972754266";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"c.txt\"\r\nContent-Type: text/plain\r\n\r\n"
            + "line three\r\n--" + b + "--\r\n";
        c.send("POST", "/Actiondo", body.getBytes("UTF-8"), "multipart/form-data; boundary=" + b);
        assertEquals("line three", c.get("/Actiondo?FID=download&filename=c.txt"));
    }
}
