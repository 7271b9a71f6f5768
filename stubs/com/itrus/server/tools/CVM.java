// Stand-in for the com.itrus certificate-verification SDK (CVM), with the members com.hr.basic
// (icaCvmBean, Parm.getZJCertInfo) call. It does the work with the JDK: the CA certificates
// (*.cer, *.crt, *.pem; DER or PEM) and CRLs (*.crl) in the given directory are loaded, and a
// certificate is checked for validity dates, a CA signature and revocation.
package com.itrus.server.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CVM {
	private final List<X509Certificate> cas = new ArrayList<X509Certificate>();
	private final List<X509CRL> crls = new ArrayList<X509CRL>();

	public CVM(String certDir) throws Exception {
		File[] files = new File(certDir).listFiles();
		if (files == null) throw new IOException("not a directory: " + certDir);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (File f : files) {
			String name = f.getName().toLowerCase();
			boolean crl = name.endsWith(".crl");
			if (!crl && !name.endsWith(".cer") && !name.endsWith(".crt") && !name.endsWith(".pem")) continue;
			InputStream in = new FileInputStream(f);
			try {
				if (crl) {
					for (CRL c : cf.generateCRLs(in)) crls.add((X509CRL) c);
				} else {
					for (Certificate c : cf.generateCertificates(in)) cas.add((X509Certificate) c);
				}
			} finally {
				in.close();
			}
		}
	}

	/** 1 = ok, 3 = outside its validity, 7 = no loaded CA signed it, 6 = revoked by a loaded CRL. */
	public int verifyCertificate(X509Certificate cert) {
		try {
			cert.checkValidity();
		} catch (Exception e) {
			return 3;
		}
		boolean signed = false;
		for (X509Certificate ca : cas) {
			if (!ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) continue;
			try {
				cert.verify(ca.getPublicKey());
				signed = true;
				break;
			} catch (Exception e) {
			}
		}
		if (!signed) return 7;
		for (X509CRL crl : crls) {
			if (crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal()) && crl.isRevoked(cert)) return 6;
		}
		return 1;
	}
}
