/*
 * Parses a PKCS#10 certificate request from a .der or .csr file in the constructor, and the
 * getters only return what it keeps. It keeps the public key, the key algorithm, the subject name
 * as a string, and a signature algorithm name looked up by OID in the table from
 * Const.getSignAlgorithmHash. readPrivatekey loads a matching PKCS#8 DER private key, by default
 * with the request's key algorithm.
 */
package com.hr.cert.basic;

import com.hr.cert.util.Const;
import com.hr.io.BinaryIO;
import com.hr.util.MyList;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 读取证书请求文件
 * 
 */
public class ReadCertificateRequest {

	/**
	 * Holds the public key taken from the request.
	 */
	private PublicKey caPubKey = null;
	String signAlgorithm = "SHA1WITHRSA";
	/**
	 * The constructor replaces this with the request key's algorithm, for example RSA, and the
	 * one-argument readPrivatekey uses it.
	 */
	String keyAlgorithm = "RSA";
	String subjectDN = null;
	private PKCS10CertificationRequest input = null;
	
	
	/**
	 *  获取证书请求
	 * @return
	 */
	public PKCS10CertificationRequest getCertRequest() {
		return input;
	}
	 /**
      * 获取公钥
	 * @return the caPubKey
	 */
	public PublicKey getPublicKey() {
		return caPubKey;
	}
	/**
	 *  获取 subject 名字
	 * @return 
	 */
	public String getReqSubjectDN() {
		return subjectDN;
	}
	
	  /**读取请求文件
	 * @param FileNameWithPath 文件名
	 * @throws Exception
	 */
	public ReadCertificateRequest(String FileNameWithPath) throws Exception{
		 
		  Security.insertProviderAt(new BouncyCastleProvider(), 2);
		  
		  // Takes the text after the last dot, lower-cased: "req.CSR" gives "csr". A path with no
		  // dot yields the whole path, which then fails the der/csr check.
		  String hzmNoDot = FileNameWithPath.substring(FileNameWithPath.lastIndexOf(".")+1);
		  hzmNoDot = hzmNoDot.toLowerCase();
		  if(hzmNoDot==null){
			  throw new Exception("后缀名为空！！ ");
		  }else {
			  hzmNoDot = hzmNoDot.toLowerCase();
			  if(!hzmNoDot.equals("der")&&!hzmNoDot.equals("csr")){
			  	 throw new Exception("后缀名格式错误！！ ");
			  }
		  }
		  File fn = new File(FileNameWithPath);
		  long length = fn.length();
		  if (fn.exists() == false) {
			  throw new Exception("文件不存在！！ ");
		  }
		  Security.insertProviderAt(new BouncyCastleProvider(), 2);
		  // A .der file is parsed from its raw bytes; a .csr file is handed to Const.readCsr.
		  if(hzmNoDot.equals("der")){
			  byte[] bytes = BinaryIO.readBytesFromFile(fn);
			  input = new PKCS10CertificationRequest(bytes);
		  }else{
			  input = Const.readCsr(FileNameWithPath);
		  }
		  caPubKey = input.getPublicKey();
		  
		  keyAlgorithm = caPubKey.getAlgorithm();
		  
		  // The signature algorithm OID is mapped to a name; an OID missing from the table makes
		  // the constructor throw with that OID in the message.
		  String ids = input.getSignatureAlgorithm().getObjectId().getId();
		  MyList SignAlgorithmHash = Const.getSignAlgorithmHash();
		  signAlgorithm = SignAlgorithmHash.get(ids,null);
		  
		  if(signAlgorithm ==null){
	          throw new Exception("算法错误("+ids+")!");
		  }
		  // The subject is converted to its string form for getReqSubjectDN.
		  X509Name SubjectDN = input.getCertificationRequestInfo().getSubject();
		  X509Principal prin = new X509Principal(SubjectDN);
		  subjectDN = prin.getName();

 	  }

	  	
	/**
	 * 读取 PKCS8 DER 格式私钥, 使用请求中公钥的算法
	 * 
	 * @param fileName
	 *            私钥 DER 文件路径
	 * @return
	 * @throws Exception
	 */
	public  PrivateKey readPrivatekey(String fileName) throws Exception {
		return readPrivatekey(fileName,keyAlgorithm);
	}
	  /**
	 * 读取 PKCS8 DER 格式私钥
	 * @param fileName 私钥 DER 文件路径
	 * @param hiskeyAlgorithm 密钥算法
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey readPrivatekey(String fileName,String hiskeyAlgorithm) throws Exception {
		  File fn = new File(fileName);
		  if (fn.exists() == false) {
			  throw new Exception("文件不存在!! ");
		  }
		  // The buffer is sized from available() and filled by a single read call.
		  FileInputStream in = new FileInputStream(fn);
		  byte[] encodedprivateKey;
		  try {
			  encodedprivateKey = new byte[in.available()];
			  in.read(encodedprivateKey);
		  } finally {
			  in.close();
		  }
		  
		  // The bytes are treated as PKCS#8 and decoded by the BC KeyFactory for the given
		  // algorithm name.
		  PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(encodedprivateKey);
		  KeyFactory keyFactory = KeyFactory.getInstance(hiskeyAlgorithm, "BC");
		  return keyFactory.generatePrivate(privKeySpec);
	  }
	  
	  /**测试使用
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	  {
		  // Demo that reads a request and its key, then creates a self-signed PFX with the
		  // request's subject, because no root path is given.
		  ReadCertificateRequest obj = new ReadCertificateRequest("c:\\cer\\ffff.csr");
		  String dn = obj.getReqSubjectDN();
		  PrivateKey pKey = obj.readPrivatekey("c:\\cer\\private.key");
		  PublicKey pbKey = obj.getPublicKey();
		  CreatePfx createPfx1 = new CreatePfx("c:\\cer");
		  createPfx1.setAlias("hi");
		  createPfx1.setPassword("123456");
		  createPfx1.setSubjectDN(new X509Name(dn));
		  createPfx1.create(pbKey, pKey, "csrreq.pfx",null,null);
	  }

}
