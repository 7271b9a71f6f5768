/*
 * Runs Apache FtpServer on a free loopback port with one writable user whose home lies under
 * target, then drives FtpOP against it: upload, rename, list, download, directory flags and a
 * refused login. The same class checks the Base64 helper with streams that return at most five
 * bytes per read, and checks that ZipUtility reports missing inputs as FileNotFoundException. The
 * server starts once for the class and stops after it, and the tests share its home folder.
 */
package com.hr.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FtpOP against Apache FtpServer on 127.0.0.1. */
public class FtpOPTest {
    static FtpServer server;
    static int port;
    /**
     * home is the server-side root; local holds the files to upload.
     */
    static File home = new File("target/ftp-test/home"), local = new File("target/ftp-test/local");

    @BeforeClass
    public static void start() throws Exception {
        // xmlDir must exist before FtpOP opens it as its remote folder.
        new File(home, "xmlDir").mkdirs();
        local.mkdirs();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the real one is read back after start.
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftpadmin");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission allows the upload, rename and delete steps.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        sf.getUserManager().save(user);
        server = sf.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void putRenameListGetAndDelete() throws Exception {
        File a = new File(local, "a.txt"), b = new File(local, "b.xml");
        Files.write(a.toPath(), "hello A".getBytes("UTF-8"));
        Files.write(b.toPath(), "<b/>".getBytes("UTF-8"));
        File down = new File("target/ftp-test/down");
        FtpOP ftp = new FtpOP("127.0.0.1", port, "ftpadmin", "secret", "xmlDir", down.getPath());
        ftp.putFile(a.getPath());
        ftp.putFile(b.getPath());
        ftp.renameFile("a.txt", "a2.txt");
        String[][] list = ftp.getFileList();
        assertEquals(2, list.length);
        assertEquals("a2.txt", list[0][0]);
        // A regular file is listed with type "1", and a2.txt sorts first.
        assertEquals("1", list[0][1]);
        ftp.getAllFile(true);
        assertEquals("hello A", new String(Files.readAllBytes(new File(down, "a2.txt").toPath()), "UTF-8"));
        assertEquals("<b/>", new String(Files.readAllBytes(new File(down, "b.xml").toPath()), "UTF-8"));
        // getAllFile(true) downloads every file and removes it from the server, which leaves
        // xmlDir empty.
        assertEquals(0, new File(home, "xmlDir").list().length);
        try {
            ftp.getFile("missing.txt");
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }
        ftp.closeFtp();
    }

    @Test
    public void base64IsDecodedFromShortReads() throws Exception {
        byte[] text = new Base64().encode("hello A, hello B".getBytes("UTF-8")).getBytes("US-ASCII");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new Base64().decode(new java.io.ByteArrayInputStream(text) {
            // Capping each read at five bytes splits four-character base64 groups across reads, so
            // the decoder must carry partial groups over.
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        }, out);
        assertEquals("hello A, hello B", out.toString("UTF-8"));
    }

    @Test
    public void base64IsEncodedFromShortReads() throws Exception {
        byte[] data = "hello A, hello B".getBytes("UTF-8");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new Base64().encode(new java.io.ByteArrayInputStream(data) {
            public synchronized int read(byte[] b, int off, int len) {
                // Here the encoder's three-byte groups are split across reads; the stream output
                // must equal the one-shot encoding of the same data.
                return super.read(b, off, Math.min(len, 5));
            }
        }, out);
        assertEquals(new Base64().encode(data), out.toString("US-ASCII"));
    }

    @Test
    public void base64EncodesAnEmptyArrayToAStream() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new Base64().encode(new byte[0], out);
        assertEquals(0, out.size());
    }

    @Test
    public void base64DecodesTextWithLineBreaks() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // 5000 bytes covering every byte value, encoded and broken every 76 characters with a
        // trailing newline. Both the string and the stream decoders must skip the line breaks.
        String text = new Base64().encode(data).replaceAll("(.{76})", "$1\n") + "\n";
        assertArrayEquals(data, new Base64().decode(text));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new Base64().decode(new java.io.ByteArrayInputStream(text.getBytes("US-ASCII")), out);
        assertArrayEquals(data, out.toByteArray());
    }

    @Test(expected = java.io.FileNotFoundException.class)
    public void unzipReportsAMissingArchive() throws Exception {
        ZipUtility.unzip("target/ftp-test/missing.zip", "target/ftp-test/unzipped");
    }

    @Test(expected = java.io.FileNotFoundException.class)
    public void zipReportsAMissingFile() throws Exception {
        ZipUtility.zip(new String[] {"target/ftp-test/missing.txt"}, "target/ftp-test/out.zip");
    }

    @Test
    public void unixListingFlagsDirectories() throws Exception {
        new File(home, "listDir/sub").mkdirs();
        Files.write(new File(home, "listDir/z.txt").toPath(), "z".getBytes("UTF-8"));
        FtpOP ftp = new FtpOP("127.0.0.1", port, "ftpadmin", "secret", "listDir", "");
        String[][] list = ftp.getFileList();
        // The subfolder is listed with type "0" and sorts before z.txt.
        assertEquals(2, list.length);
        assertEquals("sub", list[0][0]);
        assertEquals("0", list[0][1]);
        assertEquals("z.txt", list[1][0]);
        assertEquals("1", list[1][1]);
    }

    @Test(expected = java.io.IOException.class)
    public void wrongPasswordIsRefused() throws Exception {
        // The constructor logs in, and a refused password surfaces as an IOException.
        new FtpOP("127.0.0.1", port, "ftpadmin", "wrong", "xmlDir", "");
    }
}
