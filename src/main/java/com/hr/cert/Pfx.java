/*
 * Loads a PKCS#12 keystore from binary or Base64 bytes and exposes the first key entry's private
 * key, encoded certificate and public key through public fields. The constructor runs its steps in
 * a fixed order and raises an error code before each one, so a MessageSignException carries the
 * code and message of the step that failed. Static helpers read a keystore file into memory and
 * write bytes to a file, and main shows the intended call sequence.
 */
package com.hr.cert;

import com.hr.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import org.bouncycastle.util.encoders.Base64;

public class Pfx {
	// 公钥证书
	public Certificate MyCert = null;
	public byte[] Bcert = null;
	// 公钥
	public PublicKey pub = null;
	// 私钥
	public PrivateKey priv = null;

	Certificate storecert;
	KeyStore ksin;
	String m_alias;
	String m_password;
	CertStore certs;
	Certificate[] certChain;
	ArrayList certList;
	static int lenerror = 6001;
	static int initerror = 1000;
	static int SignError = 2000;

	public Pfx(byte[] pkcs12, String password) throws MessageSignException {
		// Codes by step: 1001 decode, 1002 keystore instance, 1003 load, 1004 alias scan, 1005 no
		// key alias, 1006 private key, 1007 certificate, 1008 public key.
		int ErrorCode = initerror;
		String errormsg = "";
		byte[] p12 = (byte[]) null;
		try {
			ErrorCode++;
			errormsg = "p12数据base64解码";
			// Byte 77 is ASCII 'M', the first Base64 character of a DER SEQUENCE (0x30); any other
			// first byte is taken as binary. An empty array fails here with code 1001.
			if (pkcs12[0] == 77) {
				p12 = Base64.decode(pkcs12);
			} else {
				p12 = pkcs12;
			}
			ErrorCode++;
			errormsg = "keystore得到实例";
			ksin = KeyStore.getInstance("PKCS12");
			ErrorCode++;
			errormsg = "装入keystore";
			try {
				ksin.load(new ByteArrayInputStream(p12), password
						.toCharArray());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			ErrorCode++;
			errormsg = "得到key的描述";
			Enumeration en = ksin.aliases();
			while (en.hasMoreElements()) {
				String alias = (String) en.nextElement();
				// Only key entries qualify, and the first one the enumeration returns wins, so a
				// file with several keys yields just one.
				if (ksin.isKeyEntry(alias)) {
					m_alias = alias;
					break;
				}
			}
			ErrorCode++;
			errormsg = "查找密钥";
			if (m_alias == null) {
				throw new MessageSignException(errormsg, ErrorCode);
			}

			// 得到私钥
			ErrorCode++;
			errormsg = "得到" + m_alias + "私钥";
			priv = (PrivateKey) ksin.getKey(m_alias, password.toCharArray());
			// 得到证书
			ErrorCode++;
			errormsg = "得到" + m_alias + "签名证书";
			storecert = ksin.getCertificate(m_alias);
			if (storecert != null) {
				Bcert = storecert.getEncoded();
			}
			ErrorCode++;
			errormsg = "得到" + m_alias + "公钥";
			pub = storecert.getPublicKey();
		} catch (Exception e) {
			// The exception thrown for a missing alias is caught here as well and rethrown with
			// the same code 1005.
			throw new MessageSignException(errormsg + "出错", ErrorCode);
		}

	}

	public static boolean saveBytesToFile(byte[] buf, String fileName) {
		FileOutputStream fos = null;
		boolean ifOK = false;
		try {
			fos = new FileOutputStream(fileName);
			fos.write(buf);
			ifOK = true;
		} catch (Exception ex) {
			Log.error(ex);
		} finally {
			try {
				fos.close();
			} catch (Exception ex1) {
			}
		}
		return ifOK;
	}

	public static byte[] getBytes(String PfxFile) {
		int fLength = 0;
		if (!PfxFile.toLowerCase().endsWith(".pfx")
				&& !PfxFile.toLowerCase().endsWith(".p12")) {
			System.out.println("证书的格式无法读取！！ ");
		}
		byte[] buf = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(PfxFile);
			// The buffer size comes from available() and is filled by a single read; if the file
			// cannot be opened, null is returned.
			fLength = fis.available();
			buf = new byte[fLength];
			fis.read(buf, 0, fLength);
		} catch (Exception ex) {
			System.out.println("证书文件不存在！！ ");
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception ex1) {
			}
		}
		return buf;

	}

	public static void main(String[] args) {
		try {
			Pfx pfx = new Pfx(getBytes("c:\\test.pfx"), "testme");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
