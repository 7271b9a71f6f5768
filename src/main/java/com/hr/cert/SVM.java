/*
 * Static facade over CMS for verifying PKCS#7 signatures, extracting the signer certificate and
 * recovering the signed content. The static block registers the BouncyCastle provider under the
 * name BC, only if it is absent, before any of these calls run.
 */
package com.hr.cert;

import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SVM {
	static {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private SVM() {
	}

	public static boolean verifySignature(String pkcs7, byte signedOriginalData[])
			throws CMSException {
		return CMS.verifySignature(pkcs7 , signedOriginalData);
	}

	public static X509Certificate getSignerCertificate(String pkcs7, byte signedOriginalData[])
			throws CMSException {
		return CMS.getSignerCertificate(pkcs7,signedOriginalData);
	}

	public static X509Certificate getSignerCertificate(String pkcs7)
			throws CMSException {
		return CMS.getSignerCertificate(pkcs7);
	}

	public static byte[] getP7OriginalText(String pkcs7) throws CMSException {
		return CMS.getP7OriginalText(pkcs7);
	}
}
