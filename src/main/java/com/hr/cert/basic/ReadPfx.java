/*
 * Opens a PKCS12 file with the Bouncy Castle provider on construction and keeps the first entry
 * that holds a private key: its alias, key, certificate, public key and issuer name, all read back
 * through getters. If no entry has a private key, these fields stay null and no exception is
 * raised. Load failures are rethrown as plain exceptions carrying short messages. checkSign
 * verifies one certificate's signature with another certificate's public key.
 */
package com.hr.cert.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 读取 P12 格式的证书 (也就是 . pfx 格式)
 * 
 */
public class ReadPfx {
	

	
	/**
	 * Throws when the file cannot be read or the password is wrong.
	 */
	public ReadPfx(String pfx,String password) throws Exception {
		read(pfx,password);
	}
	/**
	 * Stays null after construction when the file has no entry with a private key.
	 */
	PrivateKey privateKey = null;


	Certificate hisCertificate = null;
	String certAlias = null;

	
	PublicKey hisPublicKey = null;
	
	/**  
	 *本证书签发者的名字
	 */
	String hisIssueDN = null;
	
	/**获取 私钥别名
	 * PKCS12证书使用别名
	 */
	public String getAlias() {
		return certAlias;
	}
	/**
	 *  本证书签发者的名字
	 */
	public String getHisIssueDN() {
		return hisIssueDN;
	}
   
	/** 通过PFX 获取 Certificate
	 */
	public Certificate getHistCertificate() {
		return hisCertificate;
	}
    
	/** 获取PFX 公钥
	 * @return
	 */
	public PublicKey getHisPublicKey() {
		return hisPublicKey;
	}
	
	
	
	public PrivateKey getCertPrivateKey() {
		return privateKey;
	}
	

    /**
     * <p>
     * 功能描述：
     * 由bc实现, 读取第一个带私钥的条目
     * </p>
     *@param pfx Pfx格式证书路径
     *@param password 证书解密密码
     * @throws Exception 
     * 
     */
    private void read(String pfx,String password) throws Exception {
        // Needed because the keystore below is requested from provider "BC".
        Security.insertProviderAt(new BouncyCastleProvider(), 2);
        FileInputStream fis = null;

        try {
            String pfxFileName = pfx;
            String pfxPassword = password;


            //选择PFX 证书文件
            File fPkcs12 = null;
            if (pfxFileName != null) {
                fPkcs12 = new File(pfxFileName);

            }

            // 打开读取文件
            fis = new FileInputStream(fPkcs12);
            KeyStore keyStore = null;
            try {
                // Provider problems are reported with new messages only; the original exception is
                // not attached.
                keyStore = KeyStore.getInstance("PKCS12", "BC");
            }
            catch (KeyStoreException ex) {
                throw new Exception(" 不能正确解释pfx文件! ");
            }
            catch (NoSuchProviderException ex) {
                throw new Exception(" Security Provider配置有误! ");
            }

            // The handlers below turn load errors into messages for the caller.
            try {
                // The same password opens the file here and each key entry below; per the
                // constructor's note, a wrong password ends in one of the messages below.
                keyStore.load(fis, pfxPassword.toCharArray());

            }
            catch (CertificateException ex) {
                throw new Exception(" 证书格式问题! ");
            }
            catch (NoSuchAlgorithmException ex) {
                throw new Exception(" 算法不支持! ");
            }
            catch (FileNotFoundException ex) {
                // This handler has to come before the IOException one, its superclass, or it would
                // be unreachable and the code would not compile.
                throw new Exception(" pfx文件没找到 ");
            }
            catch (IOException ex) {
                throw new Exception(" 读取pfx有误! ");
            } 
    
             Enumeration em =  keyStore.aliases();
             while(em.hasMoreElements()){
                 String alias = (String)em.nextElement();
                 // getKey returns null for certificate-only entries, which are skipped; the first
                 // alias holding a key wins, and the break ends the loop.
                 privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
                 if (privateKey == null) {
                     continue;
                 } else {
                     certAlias = alias;
                 }
            	 
                 hisCertificate = keyStore.getCertificate(alias);
                 hisPublicKey = hisCertificate.getPublicKey();
                 // This is the issuer of the key's certificate, which CreatePfx uses as the issuer
                 // of certificates it signs with this key.
                 hisIssueDN =  ((X509Certificate)hisCertificate).getIssuerDN().getName();
                 break;
             }
           
           fis.close();
  
        } catch (Exception e) {
            // The exception is rethrown unchanged, and the finally block still closes the stream.
            throw e;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	

	
	
	/**用ca 验证用户证书签名
	 * @param userCert
	 * @param caCert
	 * @throws Exception
	 */
	public static void checkSign(Certificate userCert,Certificate caCert) throws Exception{
		// Throws when userCert was not signed by the key in caCert; returns normally otherwise.
		userCert.verify(caCert.getPublicKey());
	}
	
	public static void main(String[] args) throws Exception {
	}
}
