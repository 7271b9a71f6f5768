/*
 * Provides one embedded Jetty server for the whole test run, serving a fresh copy of the web
 * application on a loopback port. The first start() clears the database directory and the copied
 * webapp, then starts the server. Every later call returns the cached base URL without resetting
 * anything, so data persists from one test class to the next. Client sends HTTP requests through
 * start(), keeping a session cookie between calls. testCertificate creates a self-signed key store
 * and makes the JVM trust it.
 */
package com.hr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * The program as the tests use it: one embedded Jetty per test run with the real web.xml, on a copy of
 * src/main/webapp under target/, against a fresh stand-in database that the program installs at start.
 */
public class OaServer {

    /**
     * Null until the first start(). The null test runs under the class lock, so the server is
     * started only once.
     */
    private static Server server;

    private static String base;

    public static final File WEBAPP = new File("target/test-webapp");

    /**
     * Only the first call resets state. Tests that share the JVM see each other's rows, which is
     * why seed helpers guard against seeding twice.
     */
    public static synchronized String start() throws Exception {
        if (server == null) {
            File db = new File("target/test-db");
            // The old database is removed before oa.db.dir is set and before the server starts, so
            // the webapp finds an empty directory.
            delete(db.toPath());
            System.setProperty("oa.db.dir", db.getPath());
            // Deleting before copying means files removed from src/main/webapp do not linger in
            // the copy.
            delete(WEBAPP.toPath());
            copy(Paths.get("src/main/webapp"), WEBAPP.toPath());
            server = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext ctx = new WebAppContext(WEBAPP.getPath(), "/");
            // Classes are looked up in the test class path before the webapp's own, so the webapp
            // uses the classes the tests compile and load.
            ctx.setParentLoaderPriority(true);
            ctx.setConfigurations(new Configuration[] {new AnnotationConfiguration(), new WebInfConfiguration(),
                new WebXmlConfiguration()});
            // Only container jars named apache-jsp-*.jar are scanned, which keeps the scan to the
            // JSP support.
            ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
            server.setHandler(ctx);
            server.start();
            // The port chosen by the system for port 0 is read from the first connector.
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return base;
    }

    private static void delete(Path p) throws Exception {
        // A missing path is a no-op.
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order places children before their parents, so each directory is empty when
            // it is deleted. Results of File.delete are not checked.
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk yields the root first and parents before children, so each directory is
            // created before the files inside it. The root relativizes to "", which resolves to
            // the target itself.
            for (Path f : (Iterable<Path>) s::iterator) {
                Files.copy(f, to.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** A browser: keeps its session cookie between requests. */
    public static class Client {
        /**
         * Holds only the name=value part of the last Set-Cookie seen, and is sent on every later
         * request.
         */
        private String cookie;
        public int status;
        public String location;

        public String get(String path) throws Exception {
            return send("GET", path, null, null);
        }

        public String post(String path, String form) throws Exception {
            return send("POST", path, form.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8");
        }

        /**
         * Each request calls start(), so the first request of a run also starts the server.
         */
        public String send(String method, String path, byte[] body, String type) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
            // Redirects are not followed, so tests can read the 3xx status and Location
            // themselves.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body);
                }
            }
            status = c.getResponseCode();
            location = c.getHeaderField("Location");
            String set = c.getHeaderField("Set-Cookie");
            // Attributes after the first ";" such as Path are dropped, and the stored cookie is
            // replaced whenever a response sets one.
            if (set != null) cookie = set.split(";")[0];
            String ct = c.getContentType();
            // The charset is the text after "charset=", so "text/html; charset=GBK" gives "GBK",
            // which is trimmed when decoding. Without one, UTF-8 is used.
            String cs = ct != null && ct.contains("charset=") ? ct.substring(ct.indexOf("charset=") + 8) : "UTF-8";
            // Error responses are read from the error stream. When there is no body at all, "" is
            // returned.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return new String(out.toByteArray(), cs.trim());
        }

        /** Logs in through /logcheck as the program's seed user su (or another user). */
        public String login(String user, String pwd) throws Exception {
            // User and password are placed into the form unencoded.
            return post("/logcheck", "username1=" + user + "&userpwd=" + pwd);
        }
    }

    /** A self-signed certificate for 127.0.0.1 in a new key store, made the JVM's trust store; the SSLUtil serves it. */
    public static SSLUtil testCertificate(String keyStore) throws Exception {
        File ks = new File(keyStore);
        // Any earlier file at that path is removed, so the key store is created anew.
        ks.delete();
        ManageCertificates.main((InputStream) null, null, null, "generate-self-signed-certificate", "--keystore", ks.getPath(),
                "--keystore-password", "changeit", "--keystore-type", "JKS", "--alias", "ldap", "--subject-dn", "CN=127.0.0.1",
                "--subject-alternative-name-ip-address", "127.0.0.1");
        // the JVM reads its trust store once, at the first TLS connection
        System.setProperty("javax.net.ssl.trustStore", ks.getPath());
        // The trust store password is the same one the key store was created with above.
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The key manager serves the certificate under the alias given when it was generated. With
        // a null trust manager, the default one is used.
        return new SSLUtil(new KeyStoreKeyManager(ks, "changeit".toCharArray(), "JKS", "ldap"), null);
    }
}
