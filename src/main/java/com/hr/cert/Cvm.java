/*
 * Checks X.509 certificates against a set of CA certificates and a CRL, and returns one of the CS_
 * status codes. Each constructor or CVMInit loads the CAs, either from '#'-separated files or from
 * a license through CKCert, and loads a CRL from a file, a URL or the shared crlCache. initCrl
 * runs before initCerts, so a CRL failure throws before any CA is kept. verifyCertificate checks
 * the signature, the validity period and revocation, and downloads a new CRL when the one held is
 * out of date. The config-file constructor reports problems through the static errorInfo and
 * errorID instead; these, like crlFilePath and crlCache, are shared by every instance.
 */
package com.hr.cert;

import com.hr.basic.UserVar;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.d;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <p>Description: 证书合法性验证 ： 过期，吊销</p>
 */

public class Cvm
{
    /**
     * 当前crl
     */
    public X509CRL thisCrl = null;

    /**
     * 错误原因
     */
    public static String errorInfo = null;
    /**
     * 索引号
     */
    public static int errorID = 1;
    /**
     * 根公钥
     */
    public PublicKey rootPublicKey = null;

    /**
     * 证书状态 有效
     */
    public final int CS_VALID = 1;
    /**
     * 证书状态 未有效
     */
    public final int CS_PENDING = 2;
    /**
     * 证书状态 已过期
     */
    public final int CS_EXPIRED = 3;
    /**
     * CRL过期
     */
    public final int CS_CRL_EXPIRED = 4;

    /**
     * 证书状态 吊销状态不知
     */
    public final int CS_REVOCATION_UNKNOWN = 5;
    /**
     * 证书状态 已吊销
     */
    public final int CS_REVOKED = 6;
    /**
     * 证书状态 签名错误
     */
    public final int CS_BAD_SIGNATURE = 7;

    /**
     * CA certificates used to check issuer signatures. While this is null, verifyCertificate
     * returns CS_BAD_SIGNATURE for every certificate.
     */
    Collection cvmcerts;

    /**
     * The URL used to download a replacement CRL, and also the key into crlCache. When it is null,
     * an expired CRL cannot be refreshed, and a missing CRL counts as CS_VALID.
     */
    String cvmcrlurl;
    private String rootCertPath = "";
    /**
     * Static, so when the config-file or path constructor sets it, the value changes for every
     * instance.
     */
    private static String crlFilePath = "";

    String cvmoscp;
    //当前路径
    String rootRealPath = "";

    /**
     * The CRL used for revocation checks. verifyCertificate may swap it for a newly downloaded
     * one.
     */
    X509CRL cvmcrl;
    /**
     * new String() creates a distinct object, so this lock is not shared with any interned string
     * literal.
     */
    private static String cvmLock = new String();
    /**
     * Maps a CRL URL to its CRL for all instances, so a second instance built with the same URL
     * reuses the first one's download instead of fetching it again.
     */
    private static Hashtable crlCache = new Hashtable();

    /**
     * Registers the BouncyCastle provider once per class load, so the getInstance("X.509", "BC")
     * call in loadCerts(String) can find it.
     */
    static
    {
        if (Security.getProvider("BC") == null)
        {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Reads one certificate per file with the default provider and skips null names. Any failing
     * file aborts the whole load with a CVMException.
     */
    public static Collection loadCerts(String[] filenames)
        throws CVMException
    {
        Collection c = new Vector();
        try
        {
            for (int i = 0; i < filenames.length; i++)
            {
                if (filenames[i] == null)
                {
                    continue;
                }
                FileInputStream fis = new FileInputStream(filenames[i]);
                CertificateFactory cf = CertificateFactory.getInstance(
                    "X.509");
                Certificate cert = cf.generateCertificate(fis);
                c.add( (X509Certificate) cert);
            }
        }
        catch (Exception e)
        {
            throw new CVMException("load pkcs7 error");
        }

        // Callers get null, not an empty collection, when nothing was loaded.
        if (c.size() == 0)
        {
            return null;
        }
        else
        {
            return c;
        }
    }

    /**
     * 加载多张CA根证书
     * @param filenames1 String
     * @return Collection
     * @throws CVMException
     */
    public static Collection loadCerts(String filenames1)
        throws CVMException
    {
        //分割证书文件名称("#")
        String[] filenames = filenames1.split("#");
        // The names come from splitting the argument on '#', so "a.cer#b.cer" gives two files.
        // Unlike the array overload, this one asks for the BC provider explicitly.
        Collection c = new Vector();
        try
        {
            for (int i = 0; i < filenames.length; i++)
            {
                if (filenames[i] == null)
                {
                    continue;
                }
                FileInputStream fis = new FileInputStream(filenames[i]);
                CertificateFactory cf = CertificateFactory.getInstance(
                    "X.509", "BC");
                Certificate cert = cf.generateCertificate(fis);
                c.add( (X509Certificate) cert);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new CVMException("load pkcs7 error");
        }

        if (c.size() == 0)
        {
            return null;
        }
        else
        {
            return c;
        }
    }

    /**
     * Reads certificates one after another from a single file and swallows any exception. It
     * returns whatever was read before the error, or null if nothing was read.
     */
    public static Collection loadCertsPEM(String pem_file)
    {
        Vector v = new Vector();
        try
        {
            FileInputStream fis = new FileInputStream(pem_file);
            BufferedInputStream bis = new BufferedInputStream(fis);

            CertificateFactory cf = CertificateFactory.getInstance(
                "X.509");
            // Each generateCertificate call consumes one certificate from the buffered stream, and
            // the loop ends when available() reports no more bytes.
            while (bis.available() > 0)
            {
                Certificate cert = cf.generateCertificate(bis);
                v.add(cert);
            }
        }
        catch (Exception exception)
        {}

        if (v.size() == 0)
        {
            v = null;
        }

        return v;
    }

    /**
     * Writes the CRL's DER encoding and reports whether the file exists afterwards. Every failure,
     * including the empty-name check, is rethrown with the same generic message.
     */
    public static boolean SaveCRLToFile(X509CRL crl, String filename) throws
        CVMException
    {
        boolean saveFinish = false;
        FileOutputStream fos = null;
        try
        {
            if (filename == null || filename.length() == 0)
            {
                throw new CVMException("文件名不能为空");
            }
            fos = new FileOutputStream(filename);
            fos.write(crl.getEncoded());
            File f = new File(filename);
            saveFinish = f.exists();
        }
        catch (Exception e)
        {
            throw new CVMException("保存crl到文件出错");
        }
        finally
        {
            // fos is still null when the name check failed, and the resulting NullPointerException
            // is dropped here.
            try
            {
                fos.close();
            }
            catch (Exception ex)
            {}

        }
        return saveFinish;
    }

    /**
     * 读取文件
     * @param der_file String
     * @return X509CRL
     */
    public static X509CRL loadCRLFile(String der_file)
    {
        // Returns null for a missing or unparseable file instead of throwing, so callers must
        // treat null as "no CRL".
        X509CRL crl = null;
        try
        {
            FileInputStream fis = new FileInputStream(der_file);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            crl = (X509CRL) cf.generateCRL(fis);
        }
        catch (Exception e)
        {
            return null;
        }

        return crl;
    }

    /**
     * 装载CRL
     * @param urlstr String
     * @return X509CRL
     * @throws CVMException
     */
    public static X509CRL loadCRLURL(String urlstr)
        throws CVMException
    {

        X509CRL crl = null;
        String text = null;
        try
        {
            // A connection or parse failure sets the static errorInfo and throws, so a failed
            // download never passes silently.
            URL url = new URL(urlstr);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            crl = (X509CRL) cf.generateCRL(url.openStream());
        }
        catch (Exception ex)
        {
            errorInfo = "下载CRL出错:连接CA服务器失败！！";
            throw new CVMException("下载CRL出错:连接CA服务器失败！！ ");
        }

        return crl;
    }

    /**
     * 判断CRL是否在有效期内
     * @param crl X509CRL
     * @return boolean
     */
    public static boolean CheckCrlExpired(X509CRL crl)
    {
        // Returns true while the CRL is current, meaning now is between thisUpdate and nextUpdate.
        // A CRL without a nextUpdate makes Date.after(null) throw a NullPointerException.
        Date beforedate = crl.getThisUpdate();
        Date lastdate = crl.getNextUpdate();
        Date nowdate = new Date();
        if (nowdate.before(beforedate) || nowdate.after(lastdate))
        { //crl has expired
            return false;
        }
        return true;
    }

    /**
     * 判断证书是否在有效期内
     * @param cert X509Certificate
     * @return boolean
     */
    public static boolean CheckCertExpired(X509Certificate cert)
    {
        Date beforedate = cert.getNotAfter(); //截止日期 
        Date lastdate = cert.getNotBefore(); //有效日期 
        Date nowdate = new Date();
        if (nowdate.before(beforedate) || nowdate.after(lastdate))
        {
            return (nowdate.equals(lastdate));
        }

        return true;
    }

    /**
     * 初始化   CRL
     * @param certs Collection  证书集合
     * @param crl1 X509CRL
     * @param crl_url String   Crl URL路径
     * @param url_ocsp String
     * @throws CVMException
     */
    private void initCrl(Collection certs, X509CRL crl1, String crl_url,
                         String url_ocsp) throws CVMException
    {
        // Picks the CRL. With no URL it takes crl1, which may be null. With a URL it takes the
        // cached entry for that URL, or downloads one when none is cached.
        X509CRL crl = null;
        int loadcrlflag = 0;
        if (crl_url == null)
        {
            crl = crl1;
        }
        else
        {
            X509CRL tmpcrl = null;
            tmpcrl = (X509CRL) crlCache.get(crl_url);
            if (tmpcrl == null)
            {
                // loadCRLURL throws on failure, so the exception leaves the constructor.
                crl = loadCRLURL(crl_url);
                if (crl == null)
                {
                    throw new CVMException("下载 crl 出错 ");
                }
                loadcrlflag = 1;
            }
            else
            {
                crl = tmpcrl;
            }
        }

        //判断 CRL是否有效
        if (loadcrlflag == 1)
        {
            // Only a CRL just downloaded is checked for currency. An out-of-date download throws
            // before it is cached, while a CRL taken from the cache is kept as it is.
            if (!CheckCrlExpired(crl))
            {
                throw new CVMException("无效的 crl ");
            }
        }

        if (crl_url != null && loadcrlflag == 1)
        {
            crlCache.put(crl_url, crl);
            cvmcrl = crl;
        }
        else
        {
            cvmcrl = crl;
        }

        // Stored even when null. verifyCertificate later reads null as "no refresh source".
        this.cvmcrlurl = crl_url;
    }

    /**
     * 构造函数 ,使用给定的根证书集合
     * @param certs Collection            CA证书集合
     * @param crl1 X509CRL                CRL
     * @param crl_url String              crl url
     * @param url_ocsp String             OCSP url
     * @throws CVMException
     */
    public Cvm(Collection certs, X509CRL crl1, String crl_url,
               String url_ocsp) throws CVMException
    {

        // Clears the fields before initCrl and initCerts fill them. If initCrl throws, the CAs are
        // never set.
        this.cvmcerts = null;

        this.cvmcrlurl = null;
        this.cvmoscp = null;

        this.cvmcrl = null;

        initCrl(certs, crl1, crl_url, url_ocsp);
        initCerts(certs);
    }

    /**
     * 提供原有的 .cer根证书全路径
     * @param flag int
     * @param license String               根公钥
     * @param x509_crl_file String         CRL文件名
     * @param crl_url String               crl url
     * @param url_ocsp String              OCSP url
     * @throws CVMException
     */
    public Cvm(int flag, String license, String x509_crl_file,
               String crl_url, String url_ocsp) throws CVMException
    {

        // The license CAs from CKCert.GetLicenseCerts are assigned directly, without the
        // CKCert.CheckCert filter that initCerts applies.
        this.cvmcerts = null;

        this.cvmcrlurl = null;
        this.cvmoscp = null;

        this.cvmcrl = null;

        X509CRL crl = null;

        //加载crl
        if (x509_crl_file != null)
        {
            // An unreadable file gives null here, leaving initCrl to fall back on crl_url or to
            // keep no CRL.
            crl = loadCRLFile(x509_crl_file);
        }
        Collection certs = CKCert.GetLicenseCerts(license);
        initCrl(certs, crl, crl_url, url_ocsp);

        cvmcerts = certs;
    }

    public void CVMInit(int flag, String license, String x509_crl_file,
                        String crl_url, String url_ocsp) throws CVMException
    {
        // Reinitialises this instance the same way as the license constructor; Cvm(String path)
        // calls it when a license exists.
        X509CRL crl = null;
        if (x509_crl_file != null)
        {
            crl = loadCRLFile(x509_crl_file);
        }
        Collection certs = CKCert.GetLicenseCerts(license);
        initCrl(certs, crl, crl_url, url_ocsp);
        cvmcerts = certs;
    }

    /**
     * 读取PKCS#7文件
     * @param p7_ca_file String
     * @param x509_crl_file String
     * @param crl_url String
     * @param url_ocsp String
     * @throws CVMException
     */
    public Cvm(String p7_ca_file, String x509_crl_file, String crl_url,
               String url_ocsp) throws CVMException
    {

        this.cvmcerts = null;

        this.cvmcrlurl = null;
        this.cvmoscp = null;

        this.cvmcrl = null;

        // loadCerts(String) treats p7_ca_file as a '#'-separated list of single X.509 certificate
        // files.
        Collection certs = null;

        X509CRL crl = null;

        //加载证书
        certs = loadCerts(p7_ca_file);
        //读取crl
        if (x509_crl_file != null)
        {
            crl = loadCRLFile(x509_crl_file);
        }
        initCrl(certs, crl, crl_url, url_ocsp);
        initCerts(certs);
    }

    /**
     * 读取PKCS#7文件
     * @param p7_ca_file String
     * @param x509_crl_file String
     * @param crl_url String
     * @param url_ocsp String
     * @throws CVMException
     */
    public void CVMInit(String p7_ca_file, String x509_crl_file, String crl_url,
                        String url_ocsp) throws CVMException
    {

        // initCrl and initCerts overwrite cvmcrl, cvmcrlurl and cvmcerts, so nothing from an
        // earlier initialisation survives.
        Collection certs = null;
        X509CRL crl = null;
        //加载证书
        certs = loadCerts(p7_ca_file);
        //读取crl
        if (x509_crl_file != null)
        {
            crl = loadCRLFile(x509_crl_file);
        }
        initCrl(certs, crl, crl_url, url_ocsp);
        initCerts(certs);
    }

    /**
     * 初始化根证书
     * @param certs Collection
     */
    private void initCerts(Collection certs)
    {
        // A return of 0 from CKCert.CheckCert discards the whole set, and every later
        // verifyCertificate call then gives CS_BAD_SIGNATURE.
        if (CKCert.CheckCert(certs) == 0)
        {
            cvmcerts = null;
        }
        else
        {
            cvmcerts = certs;
        }
    }

    /**
     * 从配置文件初始化
     * @param path String
     * @param configFile String
     * @param userEname String
     * @throws CVMException
     */
    public Cvm(String path, String configFile, String userEname) throws
        CVMException
    {
        // Reports failures through the static errorInfo and errorID instead of throwing. The codes
        // are 8 for the config, 10 for no server and no file, 4 for an invalid CRL and 7 for the
        // root certificate. The constructor fills thisCrl and rootPublicKey, not cvmcerts or
        // cvmcrl.
        MyHash h = new MyHash();
        /**从配置文件中获取参数*/
        try
        {
            h = getConfig(path, configFile, userEname);
        }
        catch (Exception ex)
        {
            errorInfo = "配置文件" + path + d.fgh() + configFile + "有错！！！ " +
                ex.getMessage();
            errorID = 8;
            return;
        }

        //设置根路径
        rootRealPath = path;
        //设置crl路径
        cvmcrlurl = h.get("crlurl");
        //根证书路径
        rootCertPath = h.get("RootCert");

        //判断是否有path，如果没有，自动添加
        if (rootCertPath.indexOf(path) == -1)
        {
            // The base path is joined on only when the configured value does not already contain
            // it as a substring.
            rootCertPath = d.addPath(path, rootCertPath);
        }

        //CRL文件路径
        crlFilePath = h.get("crlfile");

        //判断是否有path，如果没有，自动添加
        if (crlFilePath.indexOf(path) == -1)
        {
            crlFilePath = d.addPath(path, crlFilePath);
        }

        /*装载crl*/
        try
        {
            //下载CRL；本地文件不存在或日期(yyyyMMdd)不是当天时，重新保存
            thisCrl = loadCRLURL(cvmcrlurl);
            // The download always happens first. The local copy is rewritten only when its
            // last-modified day (yyyyMMdd) differs from today, so a copy written earlier the same
            // day keeps its content.
            File f = new File(crlFilePath);
            if (f.exists())
            {
                //当前日期
                String curDate = Md5.formatDate(new Date(System.currentTimeMillis()),
                    "yyyyMMdd");
                //文件日期
                String fileTime = Md5.formatDate(new Date(f.lastModified()),
                    "yyyyMMdd");
                //判断文件日期与当前 日期 
                if (curDate.equals(fileTime))
                {
                }

                else
                {
                    //如果不相同，那么重新生成一个
                    try
                    {
                        // The old file is deleted before saving, and any save failure is
                        // swallowed.
                        f.delete();
                        SaveCRLToFile(thisCrl, crlFilePath);
                    }

                    catch (Exception ex)
                    {
                        System.out.print("-----");
                    }
                }
            }

            else
            {
                //保存CRL到本地文件
                SaveCRLToFile(thisCrl, crlFilePath);
            }
        }
        catch (CVMException ex)
        {
            // Falls back to the local CRL file when the download fails. If the fallback works,
            // errorInfo keeps this message while errorID is left unchanged.
            errorInfo = "连接CA服务器有错！！！ ";
            File f = new File(crlFilePath);
            if (f.exists())
            {
                try
                {
                    // loadCRLFile returns null for a bad file, which leaves thisCrl null; the
                    // check below reports that as errorID 4.
                    thisCrl = loadCRLFile(crlFilePath);
                }
                catch (Exception exe)
                { //crl文件有错
                    errorInfo = "连接CA服务器有错,而且crl文件有错！！！ ";
                    errorID = 11;
                    return;
                }
            }

            else
            {
                //装载CRL失败,连接CRL服务器失败
                errorInfo = "连接CA服务器有错,而且crl文件不存在！！！ ";
                errorID = 10;
                return;
            }
        }

        //判断CRL是否有效
        boolean isValid = false;
        // isValid stays false when thisCrl is null or when the expiry check throws.
        try
        {
            if (thisCrl != null)
            {
                isValid = CheckCrlExpired(thisCrl);
            }
        }

        catch (Exception ex1)
        {}

        if (!isValid)
        {
            errorInfo = "无效的crl";
            errorID = 4;
            return;
        }
        //校验
        try
        {
            // The CRL must verify against the public key of the root certificate at rootCertPath.
            // An unreadable certificate or a bad signature both end as errorID 7.
            X509Certificate cert1 = com.hr.cert.util.Const.getCertOfCerFile(rootCertPath);
            rootPublicKey = cert1.getPublicKey();
            thisCrl.verify(rootPublicKey);
            return;
        }
        catch (Exception exception)
        {
            errorInfo = "根证书有错！！！ ";
            errorID = 7;
            return;
        }
    }

    /**
     * 获取MyHash
     * @param path String
     * @param configFile String
     * @return MyHash
     * @throws Exception
     */
    public static MyHash getConfig(String path, String configFile,
                                   String userEname) throws Exception
    {
        // Reads the XML file at path/configFile and copies each child of the node built from
        // "root" and userEname into the hash as a name→value pair.
        MyHash hi = new MyHash();
        String fileName = d.addPath(path, configFile);
        Object f = new File(fileName);
        MyXml xml = new MyXml(f);

        String parNode = d.addHttpPath("root", userEname); //父节点路径
        String[][] arr = xml.ChildNodeAndValueArr(parNode);
        for (int i = 0; i < arr.length; i++)
        {
            hi.set(arr[i][0], arr[i][1]);
        }
        return hi;
    }

    /**
     * 此构造函数以CertCheck.CONFIGFILE常量名称为配置文件名
     * @param path String
     * @throws CVMException
     */
    public Cvm(String path) throws CVMException
    {
        // Chooses between two setups. If CKCert.GetLicense returns null, it loads the CA files
        // named in the config; otherwise it loads the license CAs.
        cvmcerts = null;
        cvmcrlurl = null;
        cvmoscp = null;
        cvmcrl = null;
        CVMConfigInfo cfg = new CVMConfigInfo(path);
        String tmp = CKCert.GetLicense(path);
        System.out.print(cfg.GetCrlFile() + "---getCrl-----");
        try
        {
            if (tmp == null)
            {
                CVMInit(cfg.GetCACert(), cfg.GetCrlFile(), cfg.GetCrlUrl(),
                        cfg.GetOcsp());
            }
            else
            {
                // The directory is the CRL file path with its last CertCheck.CONFIGFILE.length()
                // characters removed, so a 30-character path with a 10-character name keeps the
                // first 20. A shorter path throws, and the catch below turns that into a
                // CVMException.
                String CrlFile = cfg.GetCrlFile();
                //从配置文件中获取 所在目录
                String pa = CrlFile.substring(0,
                    (CrlFile.length() - CertCheck.CONFIGFILE.length()));
                //设置绝对路径
                this.crlFilePath = d.addPath(pa, UserVar.yhEname + "LatestCRL.crl");
                this.rootCertPath = d.addPath(pa, UserVar.yhEname + "Root.cer");
                String CrlUrl = cfg.GetCrlUrl();
                System.out.println(CrlUrl + "--CrlUrl--");
                CVMInit(0, tmp, CrlFile, CrlUrl, "ok");
            }
        }
        catch (Exception e)
        {
            // Every failure, including a CVMException from CVMInit, is replaced by this generic
            // message.
            throw new CVMException("创建cvm出错");
        }
    }

    /**
     * 加载证书及crl
     * @param licence String
     * @param p7_ca_file String
     * @param x509_crl_file String
     * @param crl_url String
     * @param url_ocsp String
     * @throws CVMException
     */
    public Cvm(String licence, String p7_ca_file, String x509_crl_file,
               String crl_url, String url_ocsp) throws CVMException
    {

        // Loads the CAs and the CRL the same way as the four-string constructor.
        this.cvmcerts = null;

        this.cvmcrlurl = null;
        this.cvmoscp = null;

        this.cvmcrl = null;

        Collection certs = null;

        X509CRL crl = null;

        //加载证书
        certs = loadCerts(p7_ca_file);
        //读取crl
        if (x509_crl_file != null)
        {
            crl = loadCRLFile(x509_crl_file);
        }
        initCrl(certs, crl, crl_url, url_ocsp);
        initCerts(certs);
    }

    /**
     * 证书合法性验证 ： 过期，吊销
     * @param cert
     *
     * CS_VALID = 1
     * CS_PENDING = 2
     * CS_EXPIRED = 3
     * CS_CRL_EXPIRED = 4
     * CS_REVOCATION_UNKNOWN = 5
     * CS_REVOKED = 6
     * CS_BAD_SIGNATURE = 7
     */
    public int verifyCertificate(X509Certificate cert) throws CVMException
    {
        return verifyCertificate(cert, "ddd");
    }

    /**
     * The checks run in a fixed order: issuer signature, validity period, CRL presence, CRL
     * currency (with a refresh), CRL signature, then revocation. The first check that fails
     * decides the code, so a revoked certificate that has also expired gives CS_EXPIRED.
     */
    public int verifyCertificate(X509Certificate cert, String ddd) throws
        CVMException
    {

        X509CRL crl = null;
        //校验sig
        int sigflag = 0;
        if (cvmcerts == null)
        {
            return CS_BAD_SIGNATURE;
        }

        //验证签名
        Iterator iter = cvmcerts.iterator();
        // Accepts the first CA whose subject DN string equals the certificate's issuer DN and
        // whose public key verifies the signature. A DN mismatch or a failed verify moves on to
        // the next CA, so several CAs with the same DN are all tried.
        while (iter.hasNext())
        {
            X509Certificate cert1 = (X509Certificate) iter.next();
            try
            {
                String issuerdn = CPM.getIssuerDn(cert);
                String subjectdn = CPM.getSubjectDn(cert1);
                if (issuerdn.equals(subjectdn))
                {
                    try
                    {
                        cert.verify(cert1.getPublicKey());
                        sigflag = 1;
                        break;
                    }

                    catch (Exception ec)
                    {
                        continue;
                    }
                }

                else
                {
                    continue;
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
                return CS_BAD_SIGNATURE;
            }

        }
        if (sigflag == 0)
        {
            return CS_BAD_SIGNATURE;
        }

        try
        {
            // checkValidity throws for a certificate that is not yet valid as well as one that has
            // expired, so both give CS_EXPIRED, and this method never returns CS_PENDING.
            cert.checkValidity();
        }
        catch (Exception e)
        {
            return CS_EXPIRED;
        }

        // Without a CRL, a null URL means no revocation source is configured, which gives
        // CS_VALID. A URL with no loaded CRL gives CS_REVOCATION_UNKNOWN.
        if (cvmcrl == null)
        {
            //如果没有CRL, 查看是否设置有URL
            return cvmcrlurl == null ? CS_VALID : CS_REVOCATION_UNKNOWN;
        }

        //验证crl是否过期
        if (!CheckCrlExpired(cvmcrl))
        {
            //如果过期,通过url下载
            if (cvmcrlurl == null)
            {
                return CS_CRL_EXPIRED;
            }
            //装载crl
            System.out.println("装载crl:" + cvmcrlurl);
            // An expired CRL is replaced only by a download that is current and signed by one of
            // the CAs. Otherwise the result is CS_REVOCATION_UNKNOWN, and a failed connection
            // throws a CVMException out of this method.
            crl = loadCRLURL(cvmcrlurl);
            if (crl == null)
            {
                System.out.println("从" + cvmcrlurl + "下装新的crl 失败");
                return CS_REVOCATION_UNKNOWN;
            }
            if (!CheckCrlExpired(crl))
            {
                System.out.println("从" + cvmcrlurl + "下装新的crl 已过期");
                return CS_REVOCATION_UNKNOWN;
            }
            if (!isCrlSignedByCa(crl))
            {
                System.out.println("从" + cvmcrlurl + "下装新的crl 签名错误");
                return CS_REVOCATION_UNKNOWN;
            }
            iter = cvmcerts.iterator();

            // The cache entry and cvmcrl are replaced together under the shared static lock, so
            // instances built later with the same URL get the new CRL from crlCache.
            synchronized (cvmLock)
            {
                crlCache.remove(cvmcrlurl);

                crlCache.put(cvmcrlurl, crl);
                cvmcrl = crl;
            }
        }

        //验证crl签名
        if (!isCrlSignedByCa(cvmcrl))
        {
            // The CRL signature is checked on every call, which covers CRLs that came from a file
            // or from the cache and were never verified in initCrl.
            return CS_REVOCATION_UNKNOWN;
        }

        // isRevoked looks the certificate up among this CRL's revoked entries.
        if (cvmcrl.isRevoked(cert))
        {
            return CS_REVOKED;
        }

        return CS_VALID;
    }

    /**
     * 判断CRL是否由CA证书集合中的某张证书签发
     * @param crl X509CRL
     * @return boolean
     */
    private boolean isCrlSignedByCa(X509CRL crl)
    {
        // Returns true as soon as any CA key verifies the CRL. A failed verify moves on to the
        // next CA, and false means none matched or there are no CAs.
        if (crl == null || cvmcerts == null)
        {
            return false;
        }
        Iterator it = cvmcerts.iterator();
        while (it.hasNext())
        {
            X509Certificate ca = (X509Certificate) it.next();
            try
            {
                crl.verify(ca.getPublicKey());
                return true;
            }
            catch (Exception e)
            {
                continue;
            }
        }
        return false;
    }

    public static void main(String[] args)
    {
        try
        {
            // Runs the config-file constructor against a local directory. Its outcome shows only
            // in the static errorInfo and errorID.
            Cvm c = new Cvm("D:\\1web\\1MyResin\\webapps\\Ora\\Cert",
                            "certConfig.xml", "Kgj");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
