/*
 * Builds and signs X.509 version 2 certificate revocation lists using a root CA key pair read from
 * a PKCS#12 file. The constructor loads that key pair and certificate, then createCRLInit prepares
 * a single generator with issuer, validity dates and signature algorithm. addCRLObj, addCRLEntry
 * and addNewEntryToCRL add entries to this shared generator, and createCRLFinal or saveCRL signs
 * whatever has accumulated. Static helpers read a CRL file and check whether the current time lies
 * inside its validity window.
 */
package com.hr.cert.basic;

import com.hr.cert.util.Const;
import com.hr.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V2CRLGenerator;

public class CRL {
	private int nextUpdateDay = -1;
	private String m_crlPath;
	private String m_pfxpwd;
	public String m_err;

	private PublicKey m_rootpubkey;
	private PrivateKey m_rootprikey;
	private X509Certificate m_rootcert;

	private X509V2CRLGenerator crlGen;
	private String m_certidstr;
	private String m_certdn;
	private PKCS10CertificationRequest req;

	public CRL(String rootCApath, String rootCApassword, String crlPath)
			throws Exception {
		// The validity period in days defaults to Const.getUpdateUrlPeriod().
		this(rootCApath, rootCApassword, crlPath, Const.getUpdateUrlPeriod());
	}

	public CRL(String rootCApath, String rootCApassword, String crlPath,
			int _nextUpdateDay) throws Exception {
		ReadPfx readpfx = new ReadPfx(rootCApath, rootCApassword);
		m_rootpubkey = readpfx.getHisPublicKey();
		m_rootprikey = readpfx.getCertPrivateKey();
		m_rootcert = (X509Certificate) readpfx.getHistCertificate();
		m_crlPath = crlPath;
		nextUpdateDay = _nextUpdateDay;
		// Construction fails if init reports failure.
		if (!createCRLInit())
			throw new Exception("CRL初始化失败!! ");
	}

	/**
	 * ini method
	 * 
	 * @return boolean
	 */
	public boolean createCRLInit() throws Exception {
		// Calling this again replaces the generator and drops every entry added so far. The update
		// dates are fixed at this moment, so every later CRL signed from this generator carries
		// them unchanged.
		try {
			if (m_rootcert == null || m_rootpubkey == null
					|| m_rootprikey == null)
				throw new Exception("根证书的公钥和私钥没有设置!! ");
			// 新加入一个CRLGenerator
			crlGen = new X509V2CRLGenerator();
			if (crlGen == null)
				throw new Exception("CRLGenerator错误!! ");

			Date now = new Date();
			// nextUpdateDay is passed to Md5.getDate with the unit "day" and the direction
			// "after", relative to the current date.
			Date nextUpdate = Md5.getDate(Md5.getCurDate(), nextUpdateDay,
					"day", "after");
			// 填入发布者
			crlGen.setIssuerDN(m_rootcert.getIssuerX500Principal());
			// 填入日期
			crlGen.setThisUpdate(now);
			crlGen.setNextUpdate(nextUpdate);
			// 设置签名算法
			crlGen.setSignatureAlgorithm(Const.getCRLSignatureAlgorithm());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void addCRLObj(X509CRL curCrl) throws Exception {
		// Copies the revoked entries of an already issued CRL into the generator, so the next
		// signed list includes them.
		crlGen.addCRL(curCrl);
	}

	/**
	 * 加入新的Entry，撤销原因为 cessation_of_operation(5)
	 * 
	 * @param certid
	 *            BigInteger 撤销证书的序列号
	 * @param removedate
	 *            Date 撤销日期
	 */
	public void addCRLEntry(BigInteger certid, Date removedate) {
		try {
			// Without a generator, the entry is dropped silently rather than reported.
			if (crlGen == null)
				return;
			// Uses reason code 5 for every entry. Failures propagate as unchecked exceptions.
			crlGen.addCRLEntry(certid, removedate, 5);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * reason:
	 * 
	 * key_compromise(1), ca_compromise(2), affiliation_changed(3),
	 * superseded(4), cessation_of_operation(5), certificate_hold(6),
	 * remove_from_crl(8), privilege_withdrawn(9), aa_compromise(10)
	 */
	/**
	 * 生成CRL的方法
	 * 
	 * @return byte[]
	 */
	public byte[] createCRLFinal() throws Exception {
		try {
			if (crlGen == null)
				throw new Exception("CRLGenerator为空，请设定其初始值!! ");

			// Signed with the root private key. Any failure is thrown to the caller.
			X509CRL crl = crlGen.generate(m_rootprikey);
			// Entries remain in the generator after signing, so a second call yields the same
			// entries plus any added since.
			return crl.getEncoded();
		} catch (Exception e) {
			throw e;
		}
	}

	public static X509CRL getCRL(String crlFileName) throws Exception {
		X509CRL crl = null;
		String str = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(crlFileName);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// CertificateFactory accepts DER or PEM CRL data here. The stream is closed in finally
			// whether parsing succeeds or fails.
			crl = (X509CRL) cf.generateCRL(in);
			return crl;
		} catch (Exception ex) {
			throw ex;

		} finally {
			if (in != null)
				in.close();
		}
	}

	/**
	 *判断CRL列表是否在有效期内
	 *return :true —表示在有效期
	 *       :false—表示无效或已经过期
	 */
	public static boolean isCrlExpired(X509CRL crl) {
		Date beforedate = crl.getThisUpdate();
		Date lastdate = crl.getNextUpdate();
		Date nowdate = new Date();
		// With thisUpdate at day 0 and nextUpdate at day 7, a check on day 3 returns true and one
		// on day 8 returns false. Both boundary instants count as valid because before and after
		// are strict comparisons.
		if (nowdate.before(beforedate) || nowdate.after(lastdate))
			return false;
		else
			return true;
	}

	/**
	 * @param cerPath
	 *            String
	 * @return BigInteger
	 * @throws Exception
	 * 获得证书ID
	 */
	public BigInteger getCertIDOfCerFile(String cerPath) throws Exception {
		X509Certificate cer = Const.getCertOfCerFile(cerPath);
		return cer.getSerialNumber();
	}

	public BigInteger getCertIDOfPfxFile(String certPath, String certPassaword)
			throws Exception {
		// Opens the whole PKCS#12 file only to read its certificate's serial number.
		ReadPfx fx = new ReadPfx(certPath, certPassaword);
		return ((X509Certificate) fx.getHistCertificate()).getSerialNumber();

	}

	/**
	 * 生成一个新的CRL列表
	 * 
	 */
	public void saveCRL() throws Exception {
		FileOutputStream derOut = null;
		try {
			// The CRL is generated before the file is opened; errors are passed to the caller.
			byte[] crlData = createCRLFinal();
			if (crlData == null)
				throw new Exception("CRL生成失败!! ");
			// Because signing happens first, a signing failure leaves any existing file at this
			// path untouched.
			derOut = new FileOutputStream(m_crlPath);
			derOut.write(crlData);
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (derOut != null)
					derOut.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 *向已存在的CRL列表中添加一个Entry
	 */
	public void addNewEntryToCRL(String CurCRLPath, String destinctCRLpath,
			BigInteger certid, Date removedate) throws Exception {
		File fn = new File(CurCRLPath);
		if (!fn.exists()) {
			throw new Exception("当前的CRL文件不存在 ");
		}
		// Order: existing entries are merged first, then the new entry is added, then the set is
		// signed and written. The source is fully read beforehand, so the destination may be the
		// same path.
		X509CRL curCrl = getCRL(CurCRLPath);
		crlGen.addCRL(curCrl);
		addCRLEntry(certid, removedate);
		byte[] crlData = createCRLFinal();
		if (crlData == null)
			throw new Exception("CRL生成失败!! ");
		FileOutputStream derOut = new FileOutputStream(destinctCRLpath);
		try {
			derOut.write(crlData);
			derOut.flush();
		} finally {
			derOut.close();
		}
	}

	public static void main(String[] args) throws Exception {
		// Prints the alias, serial number, subject and validity dates of a sample PKCS#12
		// certificate.
		ReadPfx fx = new ReadPfx("C:/testca/sample.pfx", "123456");
		X509Certificate ccc = (X509Certificate) fx.getHistCertificate();
		System.out.println(fx.getAlias());
		System.out.println(ccc.getSerialNumber());
		System.out.println(ccc.getSubjectDN().getName());
		System.out.println(Md5.formatDate(ccc.getNotAfter(),
				"yyyy-MM-dd HH:mm:ss"));
		System.out.println(Md5.formatDate(ccc.getNotBefore(),
				"yyyy-MM-dd HH:mm:ss"));
	}

}
