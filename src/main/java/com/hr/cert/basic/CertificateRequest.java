/*
 * Generates a new key pair and a PKCS#10 certificate signing request for a subject name. It writes
 * the request as DER or as PEM-style text, and the private key as raw bytes, into a save
 * directory. The constructor registers BouncyCastle and creates that directory. The algorithm, key
 * size and signature setters only take effect if called before buildCertificationRequest. Both
 * save methods need that build to have run, because req and caPrivKey start as null.
 */
package com.hr.cert.basic;

import com.hr.cert.util.Const;
import com.hr.util.MyList;
import com.hr.util.d;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertificateRequest {

	private PKCS10CertificationRequest req = null;
	private KeyPair parClavesCA = null;
	private PrivateKey caPrivKey = null;
	private PublicKey caPubKey = null;
	private String SavePath = "" ;
	private String reqDS = "";
	private String algorithmName = "RSA";
	private int    keySize       = 2048 ;
	private String signAlgorithmName = "SHA256WithRSA";
	
	public KeyPair getKeyPair(){return parClavesCA;}
	
	public void setAlgorithm(String algorithmParm){this.algorithmName=algorithmParm;}
	public void setKeySize(int keySizeParm){this.keySize=keySizeParm;}
	/**
	 * 
	 * @param signAlgorithmNameParm
	 * 签名算法参照下面：
	SHA1withRSA
	SHA1withDSA
	MD2withRSA
	MD5withRSA
	SHA256withRSA
	SHA384withRSA
	SHA512withRSA
	 */
	public void setSignAlgorithmName(String signAlgorithmNameParm){this.signAlgorithmName=signAlgorithmNameParm;}
	
	public CertificateRequest(MyList li, String ParmSavePath) {
		// The subject string is taken from the list through Const.getDS.
		this(Const.getDS(li),ParmSavePath);
	}
	
	public CertificateRequest(String DS, String ParmSavePath) {
		// insertProviderAt leaves the provider list unchanged when a provider of the same name is
		// already installed, so repeated construction does not add copies.
		Security.insertProviderAt(new BouncyCastleProvider(),2);
		SavePath = ParmSavePath ;
		reqDS = DS ;		
		createDir(SavePath) ;
	}

	public void buildCertificationRequest() throws Exception {
		int duracionMesesCACertificate = 0 ;
		// The stored subject is replaced by its decoded form, so a second build decodes the
		// already decoded string again.
		reqDS=Const.decodeX509Subject(reqDS) ;
		String algorithm = algorithmName ;
		int tamClave = keySize ;
		parClavesCA = Const.getKeyPair(tamClave,algorithm);
		caPrivKey = parClavesCA.getPrivate();
		caPubKey = parClavesCA.getPublic();
		// 指定证书请求的签名算法
		String signAlgorithm = signAlgorithmName ;
		// The request is signed with the newly generated private key and carries an empty
		// attribute set.
		req = new PKCS10CertificationRequest(signAlgorithm, new X509Name(reqDS), caPubKey, new DERSet(), caPrivKey);

	}

	public String saveCertificationRequest(String FileName) throws Exception {
		// For "ffff.csr" the suffix is "csr". With no dot, lastIndexOf gives -1, so the whole name
		// becomes the suffix and is rejected unless it is der or csr, ignoring case.
		String hzmNoDot = FileName.substring(FileName.lastIndexOf(".") + 1);
		String saveF = null ;
		if (hzmNoDot == null) {
			throw new Exception("后缀名为空！！ ");
		}
		hzmNoDot = hzmNoDot.toLowerCase() ;
		if (!hzmNoDot.equals("der") && !hzmNoDot.equals("csr")) {
			throw new Exception("后缀名格式错误！！ ");
		}

		if (hzmNoDot.equals("der")) {
			saveF = d.addPath(SavePath,FileName) ;
			FileOutputStream derOut = null ;
			try {
				derOut = new FileOutputStream(saveF);
				derOut.write(req.getEncoded());
				derOut.flush();
			} catch (Exception ex) {
				throw ex;
			} finally {
				try {
					if (derOut != null)
						derOut.close();
				} catch (IOException e) {
				}
			}
		} else {
			saveF = d.addPath(SavePath,FileName) ;
			byte[] encoded = req.getEncoded();
			FileOutputStream derOut = new FileOutputStream(saveF);
			BASE64EncoderStream base64 = new BASE64EncoderStream(derOut) ;
			try {
			derOut.write("-----BEGIN CERTIFICATE REQUEST-----\r\n".getBytes());
			base64.write(encoded);
			// The encoder must be flushed before the footer so that all encoded text is written
			// ahead of the END line.
			base64.flush() ;
			derOut.write("\r\n-----END CERTIFICATE REQUEST-----".getBytes());
			derOut.flush();
			base64.close() ;
			} finally {
			if (derOut != null) derOut.close();
			}
		}
		return saveF ;
	}
	public String savePrivateKey(String FileName) throws Exception {
		String saveF = null ;
		// A name containing the string returned by d.fgh() is rejected before any file is opened.
		if(FileName.indexOf(d.fgh())!=-1) throw new Exception("不能带路径，只需要文件名！！ ") ;
		saveF = d.addPath(SavePath,FileName) ;
		// The key's default encoding is written as is, with no password or wrapping.
		byte[] keyBytes = caPrivKey.getEncoded();
		FileOutputStream derOut = new FileOutputStream(saveF);
		try {
			derOut.write(keyBytes);
			derOut.flush();
		} finally {
			derOut.close();
		}
		return saveF ;
	}
	/**
	 * 建立保存目录
	 */
	private void createDir(String SavePath){
		File fn = new File(SavePath) ;
		if(fn.exists()) {return;}
		fn.mkdirs() ;
	}
	/**
	 * Decodes a Base64 text file with one read into a 2048-byte buffer, so the output holds at
	 * most 2048 decoded bytes.
	 */
	public static void testCer() throws Exception {
		String fn = "c:\\123.cer.txt";
		FileInputStream fn2 = new FileInputStream(fn);
		FileOutputStream fout = new FileOutputStream("c:\\tes.cer");
		BASE64DecoderStream base64 = new BASE64DecoderStream(fn2);
		byte []buff = new byte[2048] ;
		int n = base64.read(buff);
		// 只写入实际解码的字节
		if (n > 0) fout.write(buff, 0, n);
		fout.flush() ;
		fout.close() ;
	}

	public static void main(String[] args) throws Exception {
		MyList li =new MyList() ;
		li.set("DS","CN = 张三,L=北京,ST= cn,OU=示例单位") ;
		li.set("alias","张三") ;
		CertificateRequest re = new CertificateRequest(li,"c:\\cer") ;
		re.buildCertificationRequest() ;
		re.saveCertificationRequest("ffff.csr") ;
		re.savePrivateKey("private.key") ;
			
	}

}
