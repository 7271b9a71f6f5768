/*
 * Handles Base64-encoded PKCS#7 signed data with BouncyCastle: checking a detached signature over
 * caller bytes, returning the first signer's certificate, or returning embedded content. The
 * verify and certificate methods share one sequence: decode Base64, parse a ContentInfo, build
 * CMSSignedData, get a CertStore by reflection, take the first signer and look up its certificate
 * by signer id. Reflection uses BouncyCastle's own CertStore classes when java.version starts with
 * 1.3, and the JDK ones otherwise. msgstr names the current step, so the catch-all wraps any
 * failure in a CMSException naming that step and the Java version.
 */
package com.hr.cert;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class CMS {
	static {
		// Registering the provider lets the name BC resolve in getCertificatesAndCRLs and
		// signer.verify; addProvider appends it at the lowest priority and does not add it twice.
		Security.addProvider(new BouncyCastleProvider());
	}
	
	public static String javaver;
	public static void logwrite(String filename,String strLog)
	{
		
	}
	/**
	 * 验证数字签名
	 * @param pkcs7 -- p7base64编码数据
	 * @param data -- 被验证的数据
	 * @throws CMSException
	 */
	public static boolean verifySignature(String pkcs7,byte[] data) throws CMSException{
		String msgstr="";
		X509Certificate cert=null;
		// These checks sit outside the catch-all, so null arguments and undecodable Base64 throw
		// with their own messages.
		if(pkcs7==null || data==null)
			throw new CMSException("参数(pkcs7,data)不能为null");
		
		byte[] der_pkcs7=Base64.decode(pkcs7);
		if(der_pkcs7==null)
			throw new CMSException("参数(pkcs7)解码(Base64)错误");
		try{
			msgstr="得到JAVA的版本";
			boolean ver14=true;
			if (System.getProperty("java.version").startsWith("1.3")) ver14=false;
				
			Object certs=null;
			
			//加载p7
			msgstr="装入pkcs7数据流";
			ByteArrayInputStream der=new ByteArrayInputStream(der_pkcs7);
			ContentInfo cinfo=readContentInfo(der);
			msgstr="得到签名实例";
			// Parsing as SignedData fails early with this step's message when the ContentInfo
			// holds another content type.
			SignedData sdthis=SignedData.getInstance(cinfo.getContent());
			//得到原文
			msgstr="装入签名原数据";
			CMSProcessable processable=new CMSProcessableByteArray(data);
			msgstr="新建签名数据对象";
			// Supplying data as the content makes the check detached: the signature is verified
			// over the caller's bytes, not over content inside the PKCS#7.
			CMSSignedData cmssigneddata=new CMSSignedData(processable,cinfo);
			//得到证书集
			msgstr="调用org.bouncycastle.cms.CMSSignedData的getCertificatesAndCRLs函数";
			Class signedDataClass=Class.forName("org.bouncycastle.cms.CMSSignedData");
	        Class[] argTypes = { "".getClass(), "".getClass() };
	        // getCertificatesAndCRLs(String, String) is called by name, and its result is kept as
	        // Object because ver14 decides below which CertStore class it is invoked through.
	        Method meth = signedDataClass.getMethod("getCertificatesAndCRLs",argTypes);
	        Object[] invokeArgs={"Collection","BC"};

	        certs=meth.invoke(cmssigneddata, invokeArgs);
	        msgstr="获得签名数据集";
			//取第一个签名者
			SignerInformationStore signers=cmssigneddata.getSignerInfos();
			Collection c=signers.getSigners();
			
			Iterator it=c.iterator();
			SignerInformation signer=null;
			int signerNum=1;
			// Only the first signer is examined; any further SignerInfos are ignored.
			if(it.hasNext()){
				msgstr="得到第"+signerNum+"签名信息";
				signer=(SignerInformation)it.next();

				Collection certCollection=null;

		        if (ver14)
		        {
		        	msgstr="调用java.security.cert.CertStore的getCertificates "+
					"得到第"+signerNum+"证书";
		        	Class ksa=Class.forName("java.security.cert.CertStore");
		        	Class CertSelector=Class.forName("java.security.cert.CertSelector");
		        	Class[] selector={ CertSelector };
		        	meth=ksa.getMethod("getCertificates",selector);
		        	Object[] sid={signer.getSID()};
		        	// The signer id is passed as the CertSelector, so only certificates matching
		        	// that signer are returned.
		        	certCollection=(Collection)meth.invoke(certs, sid); 
		        }
		        else
		        {
		        	msgstr="调用org.bouncycastle.jce.cert.CertStore的getCertificates "+
					"得到第"+signerNum+"证书";
		        	Class ksa=Class.forName("org.bouncycastle.jce.cert.CertStore");
		        	Class Cst=Class.forName("org.bouncycastle.jce.cert.CertSelector");
		        	Class[] CstC={Cst};
		        	meth=ksa.getMethod("getCertificates",CstC);
		        	Object[] poSid={signer.getSID()};
		        	certCollection=(Collection)meth.invoke(certs, poSid); 
		        }
				
				
				msgstr="得到第"+signerNum+"签名信息中的证书";
				Iterator certIt=certCollection.iterator();
				// An empty result makes next() throw NoSuchElementException, which is reported
				// with this step's message.
				cert=(X509Certificate)certIt.next();

			}
			msgstr="验证第"+signerNum+"签名";
			try{
				// verify returns false on a signature mismatch and throws on other failures.
				boolean verify_ret=signer.verify(cert,"BC");
				signerNum++;
				return verify_ret;
			}catch(Exception e){
				e.printStackTrace();
				// This CMSException is itself caught by the outer handler, so callers see the
				// message built from msgstr instead.
				throw new CMSException("PKCS7签名错误");
			}
			
		}catch(Exception e){
			e.printStackTrace();
			throw new CMSException(msgstr+"出错"+"   java版本为:"+System.getProperty("java.version"));
		}
	}
	
	/**
	 * 验证数字签名
	 * @param pkcs7
	 * @param data
	 * @throws CMSException
	 */
	public static boolean verifySignautre(String pkcs7,byte[] data) throws CMSException{
		return verifySignature(pkcs7,data);
	}
	
	/**
	 * 得到p7中的证书信息
	 * @param pkcs7
	 * @param data
	 * @throws CMSException
	 */
	public static X509Certificate getSignerCertificate(String pkcs7,byte[] data) throws CMSException{
		String msgstr="";
		X509Certificate cert=null;
		Object certsobj=null;
		
		logwrite("c:\\cms.log","pkcs7=[");
		logwrite("c:\\cms.log",pkcs7);
		logwrite("c:\\cms.log","]FFFFFFFFFF\r\n");
		
		logwrite("c:\\cms.log","data=[");
		logwrite("c:\\cms.log",new String(data));
		logwrite("c:\\cms.log","]FFFFFFFFFF\r\n");


		// Only nulls are rejected; data becomes detached content, and this method makes no
		// signature check, so callers verify separately.
		if(pkcs7==null || data==null)
			throw new CMSException("参数(pkcs7,data)不能为null");
		
		byte[] der_pkcs7=Base64.decode(pkcs7);
		logwrite("c:\\cms.log","errordebug1");
		if(der_pkcs7==null)
			throw new CMSException("参数(pkcs7)解码(Base64)错误");
		logwrite("c:\\cms.log","errordebug1\r\n");
		
		try{
			msgstr="得到JAVA的版本";
			boolean ver14=true;
			if (System.getProperty("java.version").startsWith("1.3")) ver14=false;
			logwrite("c:\\cms.log","errordebug2\r\n");

			Object certs=null;
				
			//加载p7
			msgstr="装入pkcs7数据流";
			ByteArrayInputStream der=new ByteArrayInputStream(der_pkcs7);
			ContentInfo cinfo=readContentInfo(der);
			msgstr="得到签名实例";
			SignedData sdthis=SignedData.getInstance(cinfo.getContent());
			//得到原文
			msgstr="装入签名原数据";
			CMSProcessable processable=new CMSProcessableByteArray(data);
			msgstr="新建签名数据对象";
			CMSSignedData cmssigneddata=new CMSSignedData(processable,cinfo);
			logwrite("c:\\cms.log","errordebug3");
			//得到证书集
			msgstr="调用org.bouncycastle.cms.CMSSignedData的getCertificatesAndCRLs函数";
			Class signedDataClass=Class.forName("org.bouncycastle.cms.CMSSignedData");
	        Class[] argTypes = { "".getClass(), "".getClass() };
	        Method meth = signedDataClass.getMethod("getCertificatesAndCRLs",argTypes);
	        Object[] invokeArgs={"Collection","BC"};

	        certs=meth.invoke(cmssigneddata, invokeArgs);
	        msgstr="获得签名数据集";

			//取第一个签名者
			SignerInformationStore signers=cmssigneddata.getSignerInfos();
			Collection c=signers.getSigners();
			
			Iterator it=c.iterator();
			SignerInformation signer=null;
			logwrite("c:\\cms.log","errordebug3\r\n");
			int signerNum=1;
			if(it.hasNext()){
				msgstr="得到第"+signerNum+"签名信息";
				logwrite("c:\\cms.log","errordebug4\r\n");
				
				Collection certCollection=null;

		        signer = (SignerInformation)it.next();

				if (ver14)
		        {
		        	msgstr="调用java.security.cert.CertStore的getCertificates "+
					"得到第"+signerNum+"证书";
		        	Class ksa=Class.forName("java.security.cert.CertStore");
		        	Class CertSelector=Class.forName("java.security.cert.CertSelector");
		        	Class[] selector={ CertSelector };
		        	meth=ksa.getMethod("getCertificates",selector);
		        	Object[] sid={signer.getSID()};
		        	certCollection=(Collection)meth.invoke(certs, sid); 
		        }
		        else
		        {
		        	msgstr="调用org.bouncycastle.jce.cert.CertStore的getCertificates "+
					"得到第"+signerNum+"证书";
		        	Class ksa=Class.forName("org.bouncycastle.jce.cert.CertStore");
		        	Class Cst=Class.forName("org.bouncycastle.jce.cert.CertSelector");
		        	Class[] CstC={Cst};
		        	meth=ksa.getMethod("getCertificates",CstC);
		        	Object[] poSid={signer.getSID()};
		        	certCollection=(Collection)meth.invoke(certs, poSid); 
		        }
				
				
				msgstr="得到第"+signerNum+"签名信息中的证书";
				Iterator certIt=certCollection.iterator();
				cert=(X509Certificate)certIt.next();
				signerNum++;
			}
			logwrite("c:\\cms.log","errordebug5\r\n");
			// cert stays null when the PKCS#7 has no signer, and null is then returned.
			if (cert!=null)
			{
				CertificateFactory cf=CertificateFactory.getInstance("X.509");
				// Re-encoding through CertificateFactory returns a certificate built by the
				// highest-priority X.509 provider rather than the object taken from the store.
				cert=(X509Certificate)cf.generateCertificate(
						new ByteArrayInputStream(cert.getEncoded()));			
			}
			logwrite("c:\\cms.log","errordebug6\r\n");
			return cert;
		}catch(Exception e){
			e.printStackTrace();
			throw new CMSException(msgstr+"出错"+"   java版本为:"+System.getProperty("java.version"));

		}
	}
	
	/**
	 * 从输入流读取ContentInfo
	 * @param envelopedData
	 */
	private static ContentInfo readContentInfo(InputStream envelopedData) throws Exception {
        // readObject reads one top-level ASN.1 object; any bytes after it are left unread.
        ASN1InputStream in = new ASN1InputStream(envelopedData);

        return ContentInfo.getInstance(in.readObject());
	}

	/**
	 * 取PKCS7的原文
	 * @param pkcs7
	 * @return byte[]
	 * @throws CMSException
	 */
	public static byte[] getP7OriginalText(String pkcs7) throws CMSException{
		String msgstr=null;
		
		try{
			// These checks run inside the try, so their CMSExceptions are rewrapped by the handler
			// below with the msgstr message.
			if(pkcs7==null )
				throw new CMSException("参数(pkcs7,data)不能为null");
			
			byte[] der_pkcs7=Base64.decode(pkcs7);
			if(der_pkcs7==null)
				throw new CMSException("参数(pkcs7)解码(Base64)错误");
			
			msgstr="加载p7";
			//加载p7
			CMSSignedData csd=new CMSSignedData(der_pkcs7); 
            
			msgstr="取原文对象";
			// For a detached PKCS#7 getSignedContent gives null and the getContent call below
			// fails into the handler; the cast also requires a CMSProcessableByteArray.
			CMSProcessableByteArray cpb= 
					(CMSProcessableByteArray)csd.getSignedContent(); 
			SignerInformationStore signers = csd.getSignerInfos();
			
            msgstr="得到原文数据";
            // The content is returned without verifying any signature.
            return (byte[])cpb.getContent();
		}catch(Exception e){
			e.printStackTrace();
			throw new CMSException(msgstr+"出错"+"   java版本为:"+System.getProperty("java.version"));

		}
	}
	
	/**
	 * 得到p7中的证书信息
	 * @param pkcs7
	 * @return X509Certificate
	 * @throws CMSException
	 */
	public static X509Certificate getSignerCertificate(String pkcs7) throws CMSException{
		String msgstr="";
		X509Certificate cert=null;
		Object certsobj=null;
		
		if(pkcs7==null )
			throw new CMSException("参数(pkcs7)不能为null");
		
		byte[] der_pkcs7=Base64.decode(pkcs7);
		logwrite("c:\\cms.log","errordebug1");
		if(der_pkcs7==null)
			throw new CMSException("参数(pkcs7)解码(Base64)错误");
		logwrite("c:\\cms.log","errordebug1\r\n");
		
		try{
			Object certs=null;

			msgstr="得到JAVA的版本";
			boolean ver14=true;
			if (System.getProperty("java.version").startsWith("1.3")) ver14=false;
				
			//加载p7
			msgstr="加载p7";
			ByteArrayInputStream der=new ByteArrayInputStream(der_pkcs7);
			ContentInfo cinfo=readContentInfo(der);
			// No content is supplied, so only signer infos and certificates are read and no
			// signature is verified.
			CMSSignedData cmssigneddata=new CMSSignedData(null,cinfo);
			
			msgstr="获得签名数据集";
			SignerInformationStore signers=cmssigneddata.getSignerInfos();
			//得到证书集
			msgstr="调用org.bouncycastle.cms.CMSSignedData的getCertificatesAndCRLs函数";
			Class signedDataClass=Class.forName("org.bouncycastle.cms.CMSSignedData");
	        Class[] argTypes = { "".getClass(), "".getClass() };
	        Method meth = signedDataClass.getMethod("getCertificatesAndCRLs",argTypes);
	        Object[] invokeArgs={"Collection","BC"};

	        certs=meth.invoke(cmssigneddata, invokeArgs);

			//取第一个签名者
			Collection c=signers.getSigners();
			
			Iterator it=c.iterator();
			SignerInformation signer=null;
			logwrite("c:\\cms.log","errordebug3\r\n");
			int signerNum=1;
			if(it.hasNext()){
				msgstr="得到第"+signerNum+"签名信息";
				
				Collection certCollection=null;

		        signer = (SignerInformation)it.next();

		        if (ver14)
		        {
		        	msgstr="调用java.security.cert.CertStore的getCertificates "+
					"得到第"+signerNum+"证书";
		        	Class ksa=Class.forName("java.security.cert.CertStore");
		        	Class CertSelector=Class.forName("java.security.cert.CertSelector");
		        	Class[] selector={ CertSelector };
		        	meth=ksa.getMethod("getCertificates",selector);
		        	Object[] sid={signer.getSID()};
		        	certCollection=(Collection)meth.invoke(certs, sid); 
		        }
		        else
		        {
		        	msgstr="调用org.bouncycastle.jce.cert.CertStore的getCertificates "+
					"得到第"+signerNum+"证书";
		        	Class ksa=Class.forName("org.bouncycastle.jce.cert.CertStore");
		        	Class Cst=Class.forName("org.bouncycastle.jce.cert.CertSelector");
		        	Class[] CstC={Cst};
		        	meth=ksa.getMethod("getCertificates",CstC);
		        	Object[] poSid={signer.getSID()};
		        	certCollection=(Collection)meth.invoke(certs, poSid); 
		        }

				msgstr="得到第"+signerNum+"签名信息中的证书";
				Iterator certIt=certCollection.iterator();
				cert=(X509Certificate)certIt.next();
				signerNum++;
			}
			logwrite("c:\\cms.log","errordebug5\r\n");
			if (cert!=null)
			{
				// The same re-encoding as in the two-argument overload; null is returned when
				// there is no signer.
				CertificateFactory cf=CertificateFactory.getInstance("X.509");
				cert=(X509Certificate)cf.generateCertificate(
						new ByteArrayInputStream(cert.getEncoded()));			
			}
			logwrite("c:\\cms.log","errordebug6\r\n");
			return cert;
		}catch(Exception e){
			e.printStackTrace();
			throw new CMSException(msgstr+"出错"+"   java版本为:"+System.getProperty("java.version"));

		}
	}

}
