/*
 * Reads a license text from config.txt under a directory, verifies its PKCS#7 signature through
 * CMS, and parses the certificates it lists. CheckCert(Collection, String[]) then tests whether
 * each certificate in a collection is matched by one of a set of encoded certificates. The two
 * split flags are static and are read at call time.
 */
package com.hr.cert;

import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class CKCert
{
	static String Licensefile="cvmconfig"; 

	/**
	 * 获取证书
	 * @param license
	 */
	public static Collection GetLicenseCerts(String license)
	{
		Collection certs=null;
		

		String[] bufs=(String[])null;
		String[] Certbufs=(String[])null;

		int i=0;
		Collection tcerts=null;

		// bufs[0] is used as the Base64 PKCS#7 and bufs[1] as the certificate list, so fewer than
		// two parts returns null.
		bufs=Md5.splitOnly(license, SplitSignFlag);
		
		if (bufs==null || bufs.length<2)
		{
			return null;
		}
		
		try
		{
			// The signature is checked over bufs[1] encoded in the platform default charset.
			if (CMS.verifySignature(bufs[0], bufs[1].getBytes()) == false)
			{
				System.out.println("GetLicenseCerts00 验证签名错");
				return null;//签名出错退出
			}
			//得到签名者证书
			X509Certificate Certtmp=CMS.getSignerCertificate(bufs[0]);
			tcerts=new Vector();
			tcerts.add(Certtmp);
			Certbufs=Md5.splitOnly(bufs[1], SplitCertFlag);
			if (Certbufs==null)
			{
				System.out.println("GetLicenseCerts01");
				return null;
			}
			Collection c=new Vector();
			for (i=0; i<Certbufs.length; i++)
			{
				// If parsing throws, the handler below returns null for the whole list.
				c.add(CPM.parseCertificate(Certbufs[i]));
			}
			return c;
		} catch (Exception e)
		{
			System.out.println("GetLicenseCerts02"+e.getMessage());
			return null;
		}
	}
	
	/**
	 * 验证证书
	 */
	public static int CheckCert(Collection cvmcerts)
	{
		

		return 0;
	}
	
	/**
	 * 读取某目录下文件内容并以byte数组形式返回
	 * @param filepath
	 */
	public static byte[] getBytesFromFile(String filepath) throws IOException{
		File f=new File(filepath);
		InputStream in=null;
		in=new FileInputStream(f);
		long len=f.length();
		byte[] data=new byte[(int)len];
		int offset=0;
		int n=0;
		// read may return fewer bytes than asked, so offset advances until the array is full or
		// read returns -1 at end of file.
		while(offset<data.length&&(n=in.read(data,offset,data.length-offset))>=0){
			offset+=n;
		}
		// A file that shrank while being read leaves offset short and throws here.
		if(offset<data.length){
			throw new IOException("Could not completely read file "+f.getName());
		}
		in.close();
		return data;
	}
	/**
	 * 读取path目录下config.txt的内容
	 * @param path
	 */
	public static String GetLicense(String path)
	{
		String configfile=null;
		
		configfile = path+d.fgh()+"config.txt";
		System.out.println(configfile);
		String tmp=null;
		try
		{
			try
			{
				File file = new File(configfile);
		 		if(!file.isFile()){
		 			return null;
		 			}
			} catch (Exception e)
			{
				Log.error("error Getlicense error ");
				return null;
			}
			// Bytes are decoded with the platform default charset.
			tmp=new String(getBytesFromFile(configfile));
			
			return tmp;
			
		} catch (Exception e)
		{
			Log.error("Getlicense Exception ");
			return null;
		}
	}

	public static int CheckCert(Collection cvmcerts,String[] certbuf)
	{
		// xflag counts certificates examined and flag counts those matched, where a match is an
		// equal public key or cert1 verifying under the entry's key. For example, if the first of
		// two certificates shares a key and the second verifies under none, xflag is 2, flag is 1
		// and the result is 0; an empty collection returns 1.
		Iterator iter=cvmcerts.iterator();
		int flag=0;
		int xflag=0;
		int certnums=certbuf.length;

		while (iter.hasNext())
		{
			xflag++;
			try
			{
				X509Certificate cert1=(X509Certificate)iter.next();

				CertificateFactory cf=CertificateFactory.getInstance("X.509");

				for (int i=0; i<certnums;i++)
				{
					X509Certificate cert=CPM.parseCertificate(certbuf[i]);
					if (cert1.getPublicKey().equals(cert.getPublicKey()))
					{
						flag++;
						break;
					}
					else
					{
						try{
							cert1.verify(cert.getPublicKey());
							flag++;
							break;
						}
						catch(Exception e)
						{
						}
							
					}
						
				}
				if (xflag!=flag)
				{
					return 0;
				}
				

			} catch (Exception e)
			{
				// A parse failure or an element that is not an X509Certificate also yields 0.
				System.out.println("验证第"+xflag+"出错");
				e.printStackTrace();
				return 0;
			}
		}
		if (xflag!=flag)
		{
			return 0;
		}
		return 1;
	}

	public static int certnums=16;
	public static String[] SignCerts;
	public static String[] certbufs;

	public static String SplitSignFlag="&";
	public static String SplitCertFlag="#";

}
