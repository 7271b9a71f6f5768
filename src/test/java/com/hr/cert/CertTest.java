/*
 * Runs the in-house certificate authority inside a started OaServer. Class setup issues a root
 * certificate and two client certificates through CACertReq, then revokes the first client
 * certificate and adds it to the CRL. The tests open the issued PFX files from the store directory
 * with ReadPfx, and verify certificates and the CRL against the root key. They also sign data with
 * BouncyCastle and check it through SVM, and hand certificates to Parm's client-certificate checks
 * through a request wrapper. The static fields are shared by all tests, and the assertions rely on
 * setup leaving exactly one issued and one revoked client certificate.
 */
package com.hr.cert;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.cert.basic.ReadPfx;
import com.hr.cert.web.CACertReq;
import com.hr.cert.web.CertConfig;
import com.hr.cert.web.Certificate;
import com.hr.cert.web.CertificateStore;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.d;

/** The in-house CA, PKCS#7 verification, the client-certificate check, on certificates the CA issued. */
public class CertTest {
    static BaseDataOP op;
    static CertificateStore store;
    /**
     * Holds the last URL passed to sendRedirect on any response built by response(); it is not
     * cleared between calls.
     */
    static String redirect;

    /**
     * Takes alternating names and values: req("a", "1", "b", "2") sets a=1 and b=2. An odd count
     * fails on the last name with ArrayIndexOutOfBoundsException.
     */
    static HRHttpReq req(String... kv) {
        HRHttpReq r = new HRHttpReq();
        for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
        return r;
    }

    /**
     * A dynamic proxy: sendRedirect is recorded, and every call returns null.
     */
    static HttpServletResponse response() {
        return (HttpServletResponse) Proxy.newProxyInstance(CertTest.class.getClassLoader(), new Class[] {HttpServletResponse.class},
            (p, m, a) -> {
                if (m.getName().equals("sendRedirect")) redirect = (String) a[0];
                return null;
            });
    }

    /**
     * Scans the first ten certificates in status 2 (issued) for the alias, then reloads the match
     * by serial number to get the full record. It returns null when the alias is not among them.
     */
    static Certificate issued(String alias) {
        for (Object o : store.getCertificateList(2, 1, 10))
            if (((Certificate) o).getCertificateAlias().equals(alias)) return store.getCertificate(((Certificate) o).getCertificateSerialNumber());
        return null;
    }

    /**
     * The PFX name is the certificate id, an underscore, the type and ".pfx", so id 12 of type 3
     * is 12_3.pfx. pwd must be the store password given when the certificate was issued.
     */
    static X509Certificate x509(Certificate c, String pwd) throws Exception {
        File pfx = new File(store.getStoreDir(), c.getCertificateID() + "_" + c.getCertificateType() + ".pfx");
        return (X509Certificate) new ReadPfx(pfx.getPath(), pwd).getHistCertificate();
    }

    @BeforeClass
    public static void start() throws Exception {
        OaServer.start();
        op = new BaseDataOP(null);
        // When getGpkSavePath yields "/", an active archive path under target/cert-gpk is inserted
        // before the CA writes any files.
        if (d.getGpkSavePath(op).equals("/"))
            op.ExecSql("insert into runoffice.dbo.wsda_gpk(path,flag,tabindex,mmgz) values(?,'Y',1,0)", new String[] {new File("target/cert-gpk").getAbsolutePath()});
        // Ids 10301 and 10302 match the userId parameters below, and Parm later reports them as
        // the certificate owner's id.
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(10301,'张三','zs',1)");
        op.ExecSql("insert into runadmin.dbo.userinfo(id,name,email,dept_id) values(10302,'李四','ls',1)");
        store = CertConfig.getCertificateStore();
        CACertReq ca = new CACertReq();
        // certType 1 issues the root; "rootpw" is the password the tests later use to open the
        // root PFX.
        ca.exec(req("certType", "1", "O", "示例单位", "C", "CN", "capwd", "rootpw"), response());
        Thread.sleep(1100); // serial numbers are the issue time in seconds
        // certType 3 issues a client certificate bound to userId 10301.
        ca.exec(req("certType", "3", "CN", "张三", "O", "示例单位", "EMAIL", "zs@example.com", "capwd", "pw1", "userId", "10301"), response());
        Thread.sleep(1100);
        ca.exec(req("certType", "3", "CN", "李四", "O", "示例单位", "EMAIL", "ls@example.com", "capwd", "pw2", "userId", "10302"), response());
        // The root is not in the status-2 list, so only the two client certificates count.
        assertEquals(2, store.getCertificateList(2, 1, 10).size());
        String zs = issued("张三").getCertificateSerialNumber();
        // Status 3 marks the certificate revoked, and the CRL update writes the download.crl that
        // the tests read.
        store.modifyStatus(zs, 3);
        store.addCertificateTOCRL(zs);
    }

    @Test
    public void caIssuesListsRevokesAndHandsOut() throws Exception {
        List revokedList = store.getCertificateList(3, 1, 10);
        assertEquals(1, revokedList.size());
        Certificate zs = store.getCertificate(((Certificate) revokedList.get(0)).getCertificateSerialNumber());
        // The DN lists CN, O and the EMAIL parameter, the last as E=.
        assertEquals("CN=张三,O=示例单位,E=zs@example.com", zs.getCertificateDN());
        X509Certificate root = x509(store.getROOTCertificate(), "rootpw");
        X509Certificate cert = x509(zs, "pw1");
        // verify throws unless the certificate was signed by the root's key.
        cert.verify(root.getPublicKey());

        X509CRL crl = com.hr.cert.basic.CRL.getCRL(new File(store.getStoreDir(), "download.crl").getPath());
        crl.verify(root.getPublicKey());
        assertTrue(crl.isRevoked(cert));
        assertFalse(crl.isRevoked(x509(issued("李四"), "pw2")));
        // After the revocation in setup, only the second client certificate is still in status 2.
        assertEquals(1, store.getCertificateList(2, 1, 10).size());

        // Asking for the PFX redirects to the DownHttpFj download URL for the <id>_3.pfx file
        // instead of writing the file to the response.
        new CACertReq().execdownfile(req("fid", "downpfx", "certid", "" + zs.getCertificateID(), "certificateType", "3"), response(), null);
        assertTrue(redirect, redirect.contains("DownHttpFj?fileName=") && redirect.contains(zs.getCertificateID() + "_3.pfx"));
    }

    @Test
    public void aPendingRequestIsReadBackAndIssuedOnA2048BitKey() throws Exception {
        // Waits past one second, as in setup, so that this certificate's serial differs from the
        // earlier ones.
        Thread.sleep(1100);
        Certificate req = CertConfig.getCertificate();
        req.setCertificateAlias("王五");
        req.setCertificateDN("CN=王五,O=示例单位");
        req.setCertificateStatus(Certificate.CERTIFICATE_STATUS_REQUEST);
        req.setCertificateType(Certificate.CERTIFICATE_CLIENT);
        req.setStorePassword("pw3");
        // Stored in request status, so nothing is issued until the status changes.
        store.add(req);
        // Taking get(0) assumes this is the only pending request.
        String serial = ((Certificate) store.getCertificateList(Certificate.CERTIFICATE_STATUS_REQUEST, 1, 10).get(0)).getCertificateSerialNumber();
        try {
            // Moving the request to pass status issues it, which writes the PFX that is opened
            // next.
            store.modifyStatus(serial, Certificate.CERTIFICATE_STATUS_PASS);
            X509Certificate cert = x509(store.getCertificate(serial), "pw3");
            cert.verify(x509(store.getROOTCertificate(), "rootpw").getPublicKey());
            assertEquals(2048, ((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        } finally {
            // Deleted in finally so the extra certificate does not change the counts other tests
            // assert.
            store.delete(serial);
        }
    }

    @Test
    public void aWrongPfxPasswordIsReported() throws Exception {
        try {
            x509(store.getROOTCertificate(), "wrong");
            fail();
        } catch (Exception expected) {
            // The message is matched exactly, including its leading and trailing spaces.
            assertEquals(" 读取pfx有误! ", expected.getMessage());
        }
    }

    @Test(expected = RuntimeException.class)
    public void aServerCertificateIsNotIssued() {
        // certType 2, a server certificate, is refused with a RuntimeException.
        new CACertReq().exec(req("certType", "2", "CN", "www", "capwd", "pw"), response());
    }

    @Test
    public void signatureOverChosenDataVerifies() throws Exception {
        Pfx pfx = new Pfx(Files.readAllBytes(new File(store.getStoreDir(), issued("李四").getCertificateID() + "_3.pfx").toPath()), "pw2");
        byte[] data = "收文 第3号".getBytes("UTF-8");
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        X509Certificate signer = CPM.parseCertificate(pfx.Bcert);
        // SHA-1 digest. The signer's certificate goes into the message, and generate(..., true,
        // ...) encapsulates the data, which is what getP7OriginalText returns.
        gen.addSigner(pfx.priv, signer, CMSSignedDataGenerator.DIGEST_SHA1);
        gen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(Collections.singleton(signer)), "BC"));
        String p7 = new String(Base64.encode(gen.generate(new CMSProcessableByteArray(data), true, "BC").getEncoded()));

        assertTrue(SVM.verifySignature(p7, data));
        assertEquals("李四", CPM.getSubjectNames(SVM.getSignerCertificate(p7, data)).getItem("CN").getValue());
        assertEquals(signer.getSerialNumber(), SVM.getSignerCertificate(p7).getSerialNumber());
        assertArrayEquals(data, SVM.getP7OriginalText(p7));
        // For data other than what was signed, verifySignature throws CMSException rather than
        // returning false.
        try {
            SVM.verifySignature(p7, "收文 第4号".getBytes("UTF-8"));
            fail();
        } catch (CMSException expected) {
        }
    }

    @Test
    public void signatureVerifiesOnATwoDigitJavaVersion() throws Exception {
        String version = System.getProperty("java.version");
        // Sets a version string without dots for the length of the signature test, and restores
        // the real value in finally.
        System.setProperty("java.version", "21");
        try {
            signatureOverChosenDataVerifies();
        } finally {
            System.setProperty("java.version", version);
        }
    }

    @Test
    public void clientCertificateIsChecked() throws Exception {
        File root = OaServer.WEBAPP.getAbsoluteFile();
        File crl = new File(store.getStoreDir(), "download.crl");
        new File(root, "Cert").mkdirs();
        new File(root, "cert").mkdirs();
        byte[] rootCer = x509(store.getROOTCertificate(), "rootpw").getEncoded();
        // Writes the root certificate under both Cert and cert, along with the CRL copy and a
        // certConfig.xml, so that Parm's checks can read them from the webapp root.
        try (FileOutputStream o = new FileOutputStream(new File(root, "Cert/" + UserVar.yhEname + "Root.cer"))) {
            o.write(rootCer);
        }
        try (FileOutputStream o = new FileOutputStream(new File(root, "cert/root.cer"))) {
            o.write(rootCer);
        }
        Files.copy(crl.toPath(), new File(root, "cert/ca.crl").toPath());
        String y = UserVar.yhEname;
        // The config element is named after yhEname. It points crlurl at the store's download.crl
        // and names the root certificate file and the CRL file.
        Files.write(new File(root, "Cert/certConfig.xml").toPath(), ("<root><" + y + "><crlurl>" + crl.toURI() + "</crlurl><RootCert>" + y
            + "Root.cer</RootCert><crlfile>" + y + "LatestCRL.crl</crlfile></" + y + "></root>").getBytes("UTF-8"));

        X509Certificate valid = x509(issued("李四"), "pw2");
        // A valid certificate gives an empty certErrorInfo and the owner's user id, 10302, set at
        // issue.
        MsgParmBean ok = Parm.getCertInfo(withCert(valid), root.getPath(), op);
        assertEquals("", ok.get("certErrorInfo"));
        assertEquals("10302", ok.get("id"));
        assertEquals("10302", Parm.getZJCertInfo(withCert(valid), root.getPath(), op).get("id"));

        X509Certificate revoked = x509(store.getCertificate(((Certificate) store.getCertificateList(3, 1, 10).get(0)).getCertificateSerialNumber()), "pw1");
        MsgParmBean bad = Parm.getCertInfo(withCert(revoked), root.getPath(), op);
        // The revoked certificate gives the text for error code 6 and an empty id, while
        // getZJCertInfo reports CS_REVOKED.
        assertEquals(CertCheck.transErrorInfo(6), bad.get("certErrorInfo"));
        assertEquals("", bad.get("id"));
        assertTrue(Parm.getZJCertInfo(withCert(revoked), root.getPath(), op).get("certErrorInfo").contains("CS_REVOKED"));
        // A request with no certificate attribute makes getCertInfo return null.
        assertNull(Parm.getCertInfo(new HRHttpReq(), root.getPath(), op));
    }

    static HttpServletRequest withCert(final X509Certificate c) {
        return new HttpServletRequestWrapper(new HRHttpReq()) {
            public Object getAttribute(String name) {
                // The certificate array is returned only under the standard servlet attribute
                // name; every other attribute reads as null.
                return name.equals("javax.servlet.request.X509Certificate") ? new X509Certificate[] {c} : null;
            }
        };
    }
}
