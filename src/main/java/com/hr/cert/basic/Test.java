/*
 * Builds an X.509 v3 certificate for a fresh RSA key pair and signs it with that pair's own
 * private key, even though the issuer and subject names differ. It writes the DER bytes to the
 * given file, then puts the same certificate into a new PKCS12 keystore saved at a fixed path.
 * main only prints the current time in milliseconds and in seconds.
 */
package com.hr.cert.basic;

import com.hr.cert.util.Const;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class Test {

  public Test() {
  }

  public boolean generateX509Certificate(String certFile) {
    boolean succ = true;
    // Registers Bouncy Castle, which the PKCS12 keystore lookup below needs under the provider
    // name "BC"; adding it again on a later call does not install a second copy.
    Security.addProvider(new BouncyCastleProvider());

    try {
      X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
      // A new 1024-bit RSA pair is made on every call, so no two generated certificates share a
      // key.
      KeyPair KPair = Const.getKeyPair(1024, "RSA");

      certGen.setSerialNumber(BigInteger.valueOf(1));
      certGen.setIssuerDN(new X509Principal(
      "CN=Tester,   OU=com.acme,   O=acme   ,L=SH,   C=CN"));
      // The end of validity is 315360000000 ms after the start, which is 3650 days × 86400000 ms,
      // so leap days are not counted.
      certGen.setNotBefore(new Date(System.currentTimeMillis()));
      //结束时间比开始时间大10年
      certGen.setNotAfter(new Date(System.currentTimeMillis() + 315360000000L));
      certGen.setSubjectDN(new X509Principal(
          "CN=Sample,   OU=com.acme,   O=acme,L=SH,C=CN"));
      certGen.setPublicKey(KPair.getPublic());
      certGen.setSignatureAlgorithm("SHA1WithRSA");

      // The certificate is signed with the private half of the key it certifies, so it verifies
      // against its own public key.
      X509Certificate cert = certGen.generate(KPair.getPrivate());

      FileOutputStream out = new FileOutputStream(certFile);
      try {
        out.write(cert.getEncoded());
      } finally {
        out.close();
      }
      KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
      // Loading from a null stream creates an empty keystore that the entry below is added to.
      ks.load(null, "password".toCharArray());
      // Only a trusted-certificate entry is stored; the private key is not written to the PKCS12
      // file.
      ks.setCertificateEntry("Tester", cert);
      FileOutputStream ksOut = new FileOutputStream("c:\\123456.pfx");
      try {
        ks.store(ksOut,
                 "password".toCharArray());
      } finally {
        ksOut.close();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure, even one after the DER file was written, gives false; a partial output file
      // is not removed.
      succ = false;
    }
    return succ;
  }

  public void listX509CertificateInfo(String certFile) {

  }

  public static void main(String[] args) {
    new Test();

    System.out.println(System.currentTimeMillis());
    System.out.println(new BigInteger(Long.toString(System.currentTimeMillis() / 1000)));
  }

}
