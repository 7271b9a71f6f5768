/*
 * Checks the first certificate of a chain and hands its subject DN, or an error message, to
 * UserDTO to build a MsgParmBean. The steps run in order: validity dates, a Cvm built from the
 * Cert directory under the given root, revocation against its CRL, then the signature against its
 * root public key. Each step sets cert_ret to a numeric status. transErrorInfo turns any status
 * other than 1 into a message text.
 */
package com.hr.cert;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.UserDTO;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;

import java.security.cert.X509Certificate;
import java.util.Hashtable;

public class CertCheck {

	public static String rootRealPath="";
	public static String CONFIGFILE = "config.txt";
	Hashtable  table=null;

  public MsgParmBean getCertInfo(X509Certificate[] certSet,String RootRealPath,BaseDataOP op){
  	String getCertInfo="";
	// 1 means passed, and each later step runs only while it stays 1. This method sets 3 when
	// checkValidity throws, Cvm.errorID after construction, 6 when revoked, 12 when verify throws,
	// and 9 when Cvm throws CVMException.
	int cert_ret = 1;
	String certErrorInfo="";
	if(certSet!=null){
        X509Certificate cert=null;
			cert=certSet[0];
			try {
		  	cert.checkValidity();
			} catch (Exception e) {
		 	 	cert_ret = 3;
			}
			if (cert_ret == 1){			
				Cvm cvm=null;
				String path = Parm.addPath(RootRealPath, "Cert");
				try {
					String userEname = UserVar.yhEname;
					// The lock covers both the construction and the read of the static
					// Cvm.errorID, so another thread holding the same lock cannot come between
					// them.
					synchronized (Cvm.class) {
						cvm = new Cvm(path, "certConfig.xml",userEname);
						cert_ret=Cvm.errorID;
					}
      	  	if (cert_ret == 1){
      	  		// Revocation is tested before the signature, so a revoked certificate reports 6
      	  		// whatever its signature.
      	  		if (cvm.thisCrl.isRevoked(cert))
							cert_ret=6;
						else {
							try{
							cert.verify(cvm.rootPublicKey);
							}
							catch(Exception ex){
								cert_ret = 12;
							}
						}		
      	  	}
				} catch (CVMException ex) {
				cert_ret=9;
				}
      }
			// On failure the DN is left empty so UserDTO gets only the error text; on success
			// certErrorInfo is still empty here, so the DN is read.
			if(cert_ret!=1){
	  		certErrorInfo=transErrorInfo(cert_ret);
	  		getCertInfo="";
      }else if(certErrorInfo==null||certErrorInfo.equals("")){ 
      	try{
					getCertInfo=cert.getSubjectDN().getName();
				}
				catch(Exception ex){			    
	    		certErrorInfo=certErrorInfo+"读取证书数据错误！！ ";
				}        
      }
  }

		
	// A null certSet also reaches here, with an empty DN and empty error text.
	UserDTO ud=new UserDTO();
	ud.certErrorInfo=certErrorInfo;
  return ud.getCertInfo(getCertInfo, op);
  }

  /**
   * Codes 1 and any value not listed return an empty string.
   */
  public static String transErrorInfo(int cert_ret){
  	String certErrorInfo="";
		switch (cert_ret) {
      case 1:
      	certErrorInfo="";
        break;
      case 2:
      	certErrorInfo="证书还没有颁发";
        break;
      case 3:
      	certErrorInfo="证书已过期";
        break;
      case 4:
		    certErrorInfo="验证证书的crl已过期,请通知系统管理员更新！！ ";
        break;
      case 5:
      	certErrorInfo="不能确定证书是否吊销，可能原因，证书的crl版发者与证书颁发者不是同一个证书，或是不能从crl的url下载新的crl.";
        break;
      case 6:
      	certErrorInfo="证书已被吊销";
        break;
      case 7:
      	certErrorInfo="根证书不是由指定的颁发者颁发。";
        break;
      case 8:
      	certErrorInfo="Xml配置文件有错！！！";
        break;
      case 9:
				certErrorInfo="连接CA服务器有错！！！";
        break;
      case 10:
      	certErrorInfo="连接CA服务器有错,而且crl文件不存在！！！";
        break;
      case 11:
      	certErrorInfo="连接CA服务器有错,而且crl文件有错！！！";
        break;
      case 12:
      	certErrorInfo="证书的签名错或证书链错，可能是根证书不是由指定的颁发者颁发！！ ";
        break;
      default:
      	
        
	}
	return certErrorInfo;
  }
 /** ========================================= test main ===================================
   * 测试
   */
  public static void main(String[] args) {
  		// Runs getCertInfo on one certificate read from a .cer file and prints the certErrorInfo
  		// and email entries of the result.
  		CertCheck certCheck=new CertCheck();
  		X509Certificate[] certSet=new X509Certificate[1];
  		X509Certificate ce=null;
  		try {
    			ce = com.hr.cert.util.Const.getCertOfCerFile("c:\\1.cer");
  		} catch (Exception ex) {
  			ex.printStackTrace();
  			return;
		}
  certSet[0]=ce;
  BaseDataOP OP=new BaseDataOP(ConnectionPool.getPool());
  MsgParmBean b=certCheck.getCertInfo(certSet,"D:\\1MyResin\\webapps\\Ora",OP);
  System.out.println(b.get("certErrorInfo")+b.get("email"));
  
  }
}
