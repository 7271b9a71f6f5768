/*
 * Issues a certificate for a given key pair and saves it, together with the private key, as a
 * PKCS12 file under a directory fixed at construction. Callers set the subject name, alias,
 * password and an optional serial and expiry, then call create. With a root PFX path, create reads
 * the root's key and certificate through ReadPfx and has CertificateUtils.crearCert sign a non-CA
 * certificate. Without one, CertificateUtils.crearCertMaestro makes a self-signed CA certificate
 * from the given key pair. The new certificate and its issuer form a two-element chain stored
 * under the alias, and createPfxByRequest feeds create from a request file and a private key file.
 */
package com.hr.cert.basic;

import com.hr.cert.util.Const;
import com.hr.util.d;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CreatePfx { 
	
	/**
	 * 随着签发的证书 . pfx 证书保存路径
	 * 
	 */
	private String pfxPath = null;
	/**
	 * 根证书
	 * 
	 */
	private Certificate caRoot = null;
	/**
	 * . pfx 访问的别名
	 * 
	 */
	private String alias = null;
	/**
	 *  pfx 访问的密码
	 * 
	 */
	private String password = "1";
	/**
	 *  密钥长度
	 * 
	 */
	private int keySize = 2048;
	/**
	 * 令牌过期时间
	 */
	Date invalidDate = null;
	/**
	 * 发放证书的主体
	 */
	private X509Name IssuerDN = null;
	/**
	 * 申请证书的主体
	 */
	private X509Name SubjectDN = null;
	/**
	 * 默认签名算法类型
	 */
	private String signatureAlgorithm = "SHA256WithRSA";
	
	
	private static X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
	/**
	 * When left null, create falls back to generateX509SerialNumber; either way the value goes
	 * through Long.parseLong, so a serial above the long range makes create fail with
	 * NumberFormatException, which create prints instead of throwing.
	 */
	private BigInteger serialNumber = null;
	/**
	 * The output directory is created here, before any setter runs.
	 */
	public CreatePfx(String PfxPathParm){
		pfxPath =  PfxPathParm;
		createDir(pfxPath);
	}
    /**
     * 设置令牌过期时间
     * @param invalidDate
     */
	public void setInvalidDate(Date invalidDate) {
		// When this stays null, create stores a default into this field: 1080 days for a
		// root-signed certificate, 360 days for a self-signed one. Later create calls on the same
		// object then reuse that first computed date.
		this.invalidDate = invalidDate;
	}
	/**
	 * 设置. pfx 访问的别名
	 * @param aliasParm
	 */
     public void setAlias(String aliasParm){
    	 // Name of the key entry create writes; the private key and the two-certificate chain go
    	 // under it.
    	 this.alias = aliasParm;
     }
     /**
 	*  设置. pfx 访问的密码
 	* @param passwordParm
 	*/
     public void setPassword(String passwordParm){
    	 // Protects the whole PKCS12 file when create stores it; the key entry itself is added
    	 // with a null password.
    	 this.password = passwordParm;
     }
     /**
 	 * 设置默认签名算法类型
 	* @param signatureAlgorithmParm
 	*/
     public void setSignatureAlgorithm(String signatureAlgorithmParm){
    	 this.signatureAlgorithm = signatureAlgorithmParm;
     }
     /**
 	 * 设置发放证书的主体
 	* @param IssuerDNParm
 	*/
      public void setIssuerDN(X509Name IssuerDNParm){
     this.IssuerDN = IssuerDNParm;
     }
     /**
 	 * 设置申请证书的主体
 	* @param SubjectDNParm
 	*/
      public void setSubjectDN(X509Name SubjectDNParm){
     // Required by create, which turns it into a string through X509Principal and uses it as the
     // subject, and in the self-signed case also as the issuer.
     this.SubjectDN = SubjectDNParm;
     }
      /**设置序列号
       * @param serialNumber
       */
      public  void setSerialNumber(BigInteger serialNumber) {
    	  this.serialNumber = serialNumber;
     }
      public void setKeySize(int keySizeParm){
    	  this.keySize = keySizeParm;
      }
      /**
       * 根据当前时间(秒)产生序列号
       * @return
       */
      static public BigInteger generateX509SerialNumber(){
    	  // Whole seconds since the epoch, so a call at 123,456,789 ms yields 123456; two
    	  // certificates made within the same second get the same serial.
    	  return  new BigInteger(Long.toString(System.currentTimeMillis()/1000));
      }
      /**
     * 
     * <p>
     * 功能描述：
     * </p>
     *1.先创建CreatePfx对象
     *2.调用setXXXX
     *3.调用create创建. pfx 证书
     * @param publickey 申请该证书的主体的公钥
     * @param privatekey 申请该证书的主体的私钥
     * @param savePfxName  创建证书的名称
     * @param rootPfxpath 根证书的位置
     * @param rootPfxPassword 根证书的解密密码
     * @throws Exception 
     * 
     */
    public void create(PublicKey publickey, PrivateKey privatekey, String savePfxName,String rootPfxpath,String rootPfxPassword)
             throws Exception {
        // Registers Bouncy Castle at position 2 because the KeyStore and certificate generation
        // below ask for provider "BC"; if it is already installed, the provider list stays as it
        // is.
        Security.insertProviderAt(new BouncyCastleProvider(), 2);
        Certificate cer = null;
        Certificate rootCA = null;
        try {
           
            //收集根证书的信息
            if(rootPfxpath!=null){ 
            	// The root file must exist; otherwise the exception raised here is caught and
            	// printed at the end of create.
            	File cerF = new File(rootPfxpath);
            	if (cerF.exists() == false) {
            		 throw new Exception("根证书不存在!! ");
            	}
            	// ReadPfx takes the first entry with a private key; that certificate's issuer name
            	// becomes the new certificate's issuer, which equals the root's subject only when
            	// the root is self-signed.
            	ReadPfx pfxInfo = new ReadPfx(rootPfxpath,rootPfxPassword);
            	PrivateKey rootCAprivateKey = pfxInfo.getCertPrivateKey();
            	String rootIssue = pfxInfo.getHisIssueDN();
            	rootCA = pfxInfo.getHistCertificate();
            	PublicKey rootCApublicKey = rootCA.getPublicKey(); 
                if (invalidDate == null) {
                    invalidDate = new Date(System.currentTimeMillis() +(36*30L * 24 * 60 * 60 * 1000));// 36个月
                }
            	// The new certificate is signed with the root private key and is checked against
            	// the root public key inside crearCert.
            	cer = CertificateUtils.crearCert(publickey,rootCAprivateKey, rootCApublicKey, rootIssue, new X509Principal(SubjectDN).getName(), Long.parseLong(String.valueOf(serialNumber==null?generateX509SerialNumber():serialNumber)), invalidDate,signatureAlgorithm);          
            }else{
            	 if (invalidDate == null) {
                     invalidDate = new Date(System.currentTimeMillis()+(12*30L * 24 * 60 * 60 * 1000));// 1年
                 }
            	 // Without a root, the supplied private key signs its own certificate, with the
            	 // subject name as both issuer and subject.
            	 cer = CertificateUtils.crearCertMaestro(publickey, privatekey, new X509Principal(SubjectDN).getName(), Long.parseLong(String.valueOf(serialNumber==null?generateX509SerialNumber():serialNumber)), invalidDate,signatureAlgorithm);
            }
            // In the self-signed case, the chain's second slot repeats the certificate itself.
            if(rootCA == null){
            	rootCA = cer;
            }
            // The chain is ordered leaf first, then issuer, as setKeyEntry expects.
            Certificate[] cadPfx = new Certificate[2];
            cadPfx[0] = cer;
            cadPfx[1] = rootCA;
            //执行创建. pfx 证书
            KeyStore store = KeyStore.getInstance("PKCS12", "BC");
            store.load(null, null);
            // Only a self-signed file gets the extra trusted-certificate entry named CA.
            if(rootPfxpath ==null){
            	store.setCertificateEntry("CA", cer);
            }
            store.setKeyEntry(alias, privatekey, null, cadPfx);
            FileOutputStream pfxOut = new FileOutputStream(d.addPath(pfxPath,savePfxName));
            store.store(pfxOut, password.toCharArray());
            pfxOut.close();
        }
        catch (Exception e) {
        	// Every failure in create, including a missing root file, ends here and is only
        	// printed, so create returns normally and the caller cannot tell whether a file was
        	// written.
        	e.printStackTrace();
        }
    }
    
    /** 增加对目录的检查和创建！
     * @param SavePath
     */
    private void createDir(String SavePath){
    	  // mkdirs also creates missing parent directories; its result is not checked, so a
    	  // failure only shows when a file is later written there.
    	  File fn = new File(SavePath);
          if (fn.exists() == false) {
        	  fn.mkdirs();
          }
    }
    
    /**
     * 输出任何类型的文件
     * @param hisByte
     * @param FileName 文件名(不能带路径)
     * @return 保存的文件路径
     * @throws Exception
     */
	public String saveToFile(byte[] hisByte , String FileName)
			throws Exception {
		String saveF = null;
		if(FileName.indexOf(d.fgh())!=-1){
			throw new Exception("不能带路径，只需要文件名！！ ");
		}
		saveF = d.addPath(pfxPath,FileName);
		// The finally block closes the stream even when write throws.
		FileOutputStream derOut = new FileOutputStream(saveF);
		try {
			derOut.write(hisByte);
		} finally {
			derOut.close();
		}
		return saveF;
	}
	
	 /**
	  * The public key comes from the request, but the subject name still comes from setSubjectDN
	  * rather than the request, so it must be set before this call.
	  */
	 public void createPfxByRequest(String requestFile,String requestPrivateKeyDerFile,String PrivateAlgorithmName ,String pfxName,String rootPfxpath,String rootPfxPassword) throws Exception{
		 ReadCertificateRequest read = new ReadCertificateRequest(requestFile);
		 PrivateKey key = ReadCertificateRequest.readPrivatekey(requestPrivateKeyDerFile, PrivateAlgorithmName);
		 create(read.getPublicKey(), key, pfxName,rootPfxpath,rootPfxPassword);
	 }
    
    /**
     * 测试用
     * 
     */
	public static void main(String[] args) throws Exception {
		// Demo that issues a child certificate signed by a root PFX kept in the same directory.
		CreatePfx createPfx1 = new CreatePfx("c:\\cer");
		createPfx1.setAlias("demo_child");
		createPfx1.setPassword("123456");
		KeyPair pair = Const.getKeyPair(2048, "RSA");
		createPfx1.setSubjectDN(new X509Name("CN=demo_child,OU=示例单位4,L=北京,ST=北京,C=cn"));
		createPfx1.create(pair.getPublic(), pair.getPrivate(), "demo_child.pfx", "c:\\cer\\demoROOT.pfx", "123456");
	}

	
}
