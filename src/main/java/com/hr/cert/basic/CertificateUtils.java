package com.hr.cert.basic;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * 关于创建证书的公用函数 </p>
 * 
 */
public class CertificateUtils {

	/**
	 * Shared by every method here. Each build calls reset() first so fields from the previous
	 * certificate do not carry over.
	 */
	static X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();

	/**
	 * 通过证书的公共密钥取得 主题证书标示符
	 * 
	 * @param pubKey 公共密钥
	 * @return 主题证书标示符
	 */
	public static SubjectKeyIdentifier createSubjectKeyId(PublicKey pubKey) {
		// Re-parses the encoded key as SubjectPublicKeyInfo, which the identifier is built from.
		// Any failure is printed and null is returned instead of an exception.
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(pubKey.getEncoded());
			SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(bIn).readObject());
			return new SubjectKeyIdentifier(info);
		}
		catch (Exception e) {
			System.out.println("Excepcion: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过证书签发者的公共密钥,主体名,和序列号创建 权威性密钥标示符
	 * 
	 * @param pubKey
	 *            签发者的公共密钥
	 * @param name
	 *            签发者的名字
	 * @param sNumber
	 *            签发者的序列号
	 * @return
	 */
	public static AuthorityKeyIdentifier createAuthorityKeyId(PublicKey pubKey, X509Name name, int sNumber) {
		// Holds the issuer key, the issuer name as one GeneralName, and the issuer serial. sNumber
		// is an int, so only serials in int range fit. On any failure it prints and returns null.
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(pubKey.getEncoded());
			SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(bIn).readObject());

			GeneralName genName = new GeneralName(name);
			ASN1Sequence seq = new DERSequence(genName);
			return new AuthorityKeyIdentifier(info, new GeneralNames(seq), BigInteger.valueOf(sNumber));
		}
		catch (Exception e) {
			System.out.println("Excepcion: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过证书签发者的公共密钥创建 权威性密钥标示符
	 * 
	 * @param pubKey
	 *            签发者的公共密钥
	 * @return
	 */
	public static AuthorityKeyIdentifier createAuthorityKeyId(PublicKey pubKey) {
		// Key-only form used by both certificate builders. It returns null on failure like the
		// other factories.
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(pubKey.getEncoded());
			SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(bIn).readObject());

			return new AuthorityKeyIdentifier(info);
		}
		catch (Exception e) {
			System.out.println("Excepcion: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 创建自签名证书
	 * @param pubKey 证书发放机构的公钥
	 * @param privKey  证书发放机构的私钥 
	 * @param firmante 证书发放机构的名称
	 * @param serial 序列号
	 * @param duracionMeses 有效期（月数）
	 * @return
	 * @throws Exception
	 */
	 public static X509Certificate crearCertMaestro(PublicKey pubKey,
	            PrivateKey privKey, String firmante, long serial,
	            int duracionMeses,String signAlgoritm) throws Exception { 
	        // Months count as 30 days. The 30L keeps the product in long: 12 months is
	        // 31,104,000,000 ms, beyond int range.
	        Date invalidDate=new Date(System.currentTimeMillis() + (duracionMeses * 30L * 24 * 60 * 60 * 1000));
	        return crearCertMaestro(pubKey, privKey, firmante, serial,invalidDate,signAlgoritm);
	 }

	/**
	 * 创建自签名证书
	 * 
	 * @param pubKey
	 * @param privKey
	 *            发证机构私钥
	 * @param firmante
	 *            发证机构名
	 * @param serial
	 *            序列号
	 * @param invalidDate 过期日期
	 * @return
	 * @throws Exception
	 */
	public static synchronized X509Certificate crearCertMaestro(PublicKey pubKey,
			PrivateKey privKey, String firmante, long serial,
			Date invalidDate,String signAlgoritm) throws Exception {
		// Issuer and subject are the same principal, which makes the certificate self-signed.
		X509Principal autoridadX509 = new X509Principal(firmante);
		v3CertGen.reset();
		v3CertGen.setSerialNumber(BigInteger.valueOf(serial));
		v3CertGen.setIssuerDN(autoridadX509);
		v3CertGen.setNotBefore(new Date(System.currentTimeMillis()));
		v3CertGen.setNotAfter(invalidDate);
		v3CertGen.setSubjectDN(autoridadX509);
		v3CertGen.setPublicKey(pubKey);
		v3CertGen.setSignatureAlgorithm(signAlgoritm);
		/*
		 * identifica el x509 que contiene la clave publica a certificar
		 * SubjectKeyIdentifier identifica claves públicas que llevan certificadsar
		 */
		v3CertGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,createSubjectKeyId(pubKey));
		/*
		 * identifica la clave pública de la entidad que firmó el x509
		 * AuthorityKeyIdentifier identifica claves públicas  para verificar la firma en el certificado
		 */
		v3CertGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,createAuthorityKeyId(pubKey));

		/*
		 * Denota si la clave del x509 (clave pública en el certificado) puede
		 * ser usada para firmar  otros certificados.
		 */
		v3CertGen.addExtension(X509Extensions.BasicConstraints, false,new BasicConstraints(true));
		/*
		 * identifica cuánta finalidad la clave pública tiene: firma, encrypttion, control de acceso, etc.
		 * KeyUsage identifica el uso de claves en certificado
		 */
		v3CertGen.addExtension(X509Extensions.KeyUsage, false, new KeyUsage(KeyUsage.cRLSign| KeyUsage.keyCertSign));
		// Signed with privKey, which must pair with pubKey or the verify below throws.
		X509Certificate cert = v3CertGen.generate(privKey, "BC");
		// notBefore is now, so this throws only when invalidDate has already passed.
		cert.checkValidity(new Date()); //valida fecha de expiracion cert
		// The certificate is self-signed, so its own key checks the signature.
		cert.verify(pubKey);
		return cert;
	} 
	
	
	/*
	 * @param pubKey 用户的公钥
	 * 
	 * @param caPrivKey   证书发放机构的私钥
	 * 
	 * @param caPubKey 证书发放机构的公钥
	 * 
	 * @param caIssue 证书发放机构的名称
	 * @param userIssue 用户证书的名称
	 * 
	 * @param serial 序列号
	 * 
	 * @param duracion 有效期（月数）
	 * 
	 * @return 通过证书发放机构的证书产生用户证书
	 * 
	 * @throws Exception
	 */
	public static X509Certificate crearCert(PublicKey pubKey,
			PrivateKey caPrivKey, PublicKey caPubKey, String caIssue,
			String userIssue, long serial, int duracion,String signAlgoritm) throws Exception {
		// Uses the same 30-day months as crearCertMaestro: 36 months gives 1,080 days.
		Date invalidDate=new Date(System.currentTimeMillis() + (duracion * 30L * 24 * 60 * 60 * 1000));
		return crearCert(pubKey, caPrivKey, caPubKey, caIssue, userIssue, serial, invalidDate,signAlgoritm);
	}

	/**
	 * 通过证书发放机构的证书产生用户证书
	 * 
	 * @param pubKey
	 *            用户的公钥
	 * @param caPrivKey
	 *            证书发放机构的私钥
	 * @param caPubKey
	 *            证书发放机构的公钥
	 * @param caIssue
	 *            证书发放机构的名称
	 * @param userIssue
	 *            用户证书的名称
	 * @param serial
	 *            序列号
	 * @param invalidDate 过期日期
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static synchronized X509Certificate crearCert(PublicKey pubKey,
			PrivateKey caPrivKey, PublicKey caPubKey, String caIssue,
			String userIssue, long serial, Date invalidDate,String signAlgoritm) throws Exception {
		Hashtable extensionDN = new Hashtable();
		Vector attriList = new Vector();
		Hashtable attriDN = new Hashtable();
		Vector attrOrden = new Vector();
		v3CertGen.reset();
		v3CertGen.setSerialNumber(BigInteger.valueOf(serial));
		System.out.println("serial="+BigInteger.valueOf(serial));
		// The issuer string must match the CA certificate's subject for a verifier to link the
		// chain.
		v3CertGen.setIssuerDN(new X509Name(caIssue));
		v3CertGen.setNotBefore(new Date(System.currentTimeMillis()));
		v3CertGen.setNotAfter(invalidDate);
		v3CertGen.setSubjectDN(new X509Name(userIssue));
		v3CertGen.setPublicKey(pubKey);
		v3CertGen.setSignatureAlgorithm(signAlgoritm);
		/*
		 * identifica el x509 que contiene la clave publica a certificar
		 * SubjectKeyIdentifier identifica claves públicas que llevan certificadsar
		 */
		v3CertGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,createSubjectKeyId(pubKey));
		/*
		 * identifica la clave pública de la entidad que firmó el x509
		 * AuthorityKeyIdentifier identifica claves públicas  para verificar la firma en el certificado
		 */
		v3CertGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,createAuthorityKeyId(caPubKey));
		/*Denota si la clave del x509 (clave pública en el certificado) puede
		 * ser usada para firmar  otros certificados.
		 */
		v3CertGen.addExtension(X509Extensions.BasicConstraints, false,new BasicConstraints(false));
		/*
		 * identifica cuánta finalidad la clave pública tiene: firma, encrypttion, control de acceso, etc.
		 * KeyUsage identifica el uso de claves en certificado
		 */
        v3CertGen.addExtension(X509Extensions.KeyUsage, false,new KeyUsage(KeyUsage.digitalSignature | KeyUsage.dataEncipherment));
		// Signed with the CA key. The result is an end entity (BasicConstraints false), limited to
		// digitalSignature and dataEncipherment.
		X509Certificate cert = v3CertGen.generate(caPrivKey, "BC", new SecureRandom());
		cert.checkValidity(new Date());
		// Throws unless caPrivKey and caPubKey form a pair.
		cert.verify(caPubKey);
		return cert;
	}
}
