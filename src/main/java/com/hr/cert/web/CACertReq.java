/*
 * Servlet-side handlers for a small certificate authority. Each one gets a new CertificateStore
 * from CertConfig. Key files live in the store directory under the name "<certificate
 * id>_<certificate type>.pfx", a scheme shared by the download, upload and root-certificate paths.
 * exec records a new certificate request, uppfxfile installs an uploaded root keystore, and
 * execdownfile serves keystores, the CRL and the root certificate.
 */
package com.hr.cert.web;

import com.hr.basic.Parm;
import com.hr.cert.basic.ReadPfx;
import com.hr.io.BinaryIO;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.EnString;
import com.hr.util.FileUpload;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CACertReq {
    public static MyHash getUserInfo(int userid, BaseDataOP op) {
        MyHash hash = new MyHash();
        String tab1 = tab.get("UserInfo", "RunAdmin");
        // userid is an int, so only a number can end up in the concatenated SQL.
        String sql = "select * from " + tab1 + " where id=" + userid;
        String[] fields = op.queryColumnNames(sql);
        String[] values = op.queryLine(sql);
        // Pairs each column name with the value at the same position in the row returned for the
        // same query.
        for (int i = 0; i < fields.length; i++) {
            hash.setIgnoreCase(IncString.formatNull(fields[i]), IncString.formatNull(values[i]));
        }
        String deptname = SqlSet.MyDept(hash.get("dept_id", 1), op);
        hash.setIgnoreCase("deptname", deptname);
        return hash;
    }
    
    public static String[][] getDeptCert(int deptid, BaseDataOP op) {
        String tab1 = tab.get("UserInfo", "RunAdmin");
        // The left join keeps users with no approved certificate, whose certificate columns come
        // back null; a user with several approved certificates appears once per certificate.
        String sql = "select u.id,u.name,u.email,u.by6,c.certid,c.serialNumber,c.reqDate,c.statusflag,c.auditDate,c.revokeDate,c.invalidDate" +
                " from " + tab1 +
                " u"
                + " left join("
                + "select id as certid,serialNumber,userid,reqDate,statusflag,auditDate,revokeDate,invalidDate from Certificate where statusflag=" + Certificate.CERTIFICATE_STATUS_PASS
                + ") c on u.id=c.userId" + " where u.dept_id=" + deptid + " order by tabindex";
        return op.queryRowAndCol(sql);
    }
    
    public static MyHash parseDN(String dn) {
        MyHash hash = new MyHash();
        // Only the exact separator ", " splits parts, so attributes joined by a bare comma stay in
        // one part.
        String[] arry = Md5.split(dn, ", ");
        for (int i = 0; i < arry.length; i++) {
            String[] str1 = Md5.split(arry[i], "=");
            hash.set(str1[0], str1[1]);
        }
        return hash;
    }

    public void execdownfile(HttpServletRequest request, HttpServletResponse response, Object pool) {
        String fid = Parm.getValueStr(request, "fid", "");
        CertificateStore store = CertConfig.getCertificateStore();
        // Serves the stored keystore "<certid>_<certificateType>.pfx" under the requested alias
        // name, with "个人证书.pfx" as the default; nothing is sent when certid is missing or not
        // positive.
        if (fid.equals("downpfx")) {
            String pfxname = Parm.getValueStr(request, "alias", "个人证书") + ".pfx";
            int certid = Parm.getValueInt(request, "certid",  -1);
            int certificateType = Parm.getValueInt(request, "certificateType",  -1);
            if(certid>0){
                String savepfxName = certid + "_" + certificateType + ".pfx";
                File pfxFile = new File(store.getStoreDir(), savepfxName);
                DownFile.downHttpFile(pfxFile.getAbsolutePath(), request, response, pfxname);
            }
        }
        else if (fid.equals("downcrl")) {
            // The CRL file name comes from configuration, with "download.crl" as the default, and
            // the same name is used on disk and for the download.
            String downloadcrlname = CertConfig.getConfigValue("Certificate.CRL.DownLoadName", "download.crl");
            File crlFile = new File(store.getStoreDir(), downloadcrlname);
           
            DownFile.downHttpFile(crlFile.getAbsolutePath(), request, response, downloadcrlname);
        }
        else if (fid.equals("downrootcer")) {//download CA cer
             FileOutputStream derOut = null;
            try {
                Certificate cert = store.getROOTCertificate();
                int certid = cert.getCertificateID();
                int certType = cert.getCertificateType();
                String pwd = cert.getStorePassword();
                File storedir = store.getStoreDir();
                File pfxFile = new File(storedir, certid + "_" + certType + ".pfx");
                // The root certificate is taken out of its keystore once and cached as a .cer file
                // next to it; later requests reuse that file. Nothing is sent if the root keystore
                // file is absent.
                if (pfxFile.exists()) {
                    File cerFile = new File(storedir, certid + "_" + certType + ".cer");
                    if (!cerFile.exists()) {
                        ReadPfx readPfx = new ReadPfx(pfxFile.getAbsolutePath(), pwd);
                        X509Certificate root_cert = (X509Certificate) readPfx.getHistCertificate();
                        derOut = new FileOutputStream(cerFile);
                        derOut.write(root_cert.getEncoded());
                        derOut.flush();
                    }
                    DownFile.downHttpFile(cerFile.getAbsolutePath(), request, response, "ROOT.cer");
                }
            }
            catch (Exception ex) {
                // Failures are only logged, so the client gets no file and no error page.
                Log.error(this, ex);
            }
            finally {
                try {
                    if (derOut != null) {
                        derOut.close();
                    }
                }
                catch (Exception e) {
                }
            }
        }
    }

    public void uppfxfile(HttpServletRequest request, HttpServletResponse response, Object pool) {
        FileUpload up = new FileUpload();
        CertificateStore store = CertConfig.getCertificateStore();
        String pfxpwd = Parm.getValueStr(request, "pfxpwd", "");
        // Uploads go into a "tempup" subdirectory under a generated name, and the finally block
        // below deletes that file.
        File f = new File(store.getStoreDir(), "tempup");
        if (!f.exists()) {
            f.mkdirs();
        }
        up.setSavePath(f.getAbsolutePath());
        String savename = Md5.md5(10) + Md5.md5(10) + ".dat";
        File uppfx = new File(f, savename);
        up.setNewname(savename);
        try {
            // A failed upload stops here, before any keystore is read or any row is written.
            up.doUpload(request, response);
        }
        catch (Exception e) {
            Log.error(this, e);
            throw new RuntimeException("证书上失败!", e);
        }
        try {
            ReadPfx fx = new ReadPfx(uppfx.getAbsolutePath(), pfxpwd);
            X509Certificate c = (X509Certificate) fx.getHistCertificate();
            String serialNumber = String.valueOf(c.getSerialNumber());
            String aliasName = fx.getAlias();
            //更新证书
            String dn = c.getSubjectDN().getName();
            // An uploaded keystore is always recorded as the root certificate, already approved,
            // with user id -1. Its validity start becomes both the request and audit time, and its
            // end date becomes the expiry date.
            int certificateType =Certificate.CERTIFICATE_ROOT;
            int status = Certificate.CERTIFICATE_STATUS_PASS;
            String reqDate = Md5.formatDate(c.getNotBefore(), "yyyy-MM-dd HH:mm:ss");
            String auditDate = reqDate;
            String keyStorePrivate = EnString.encodePwd(pfxpwd);
            String invalidDate = Md5.formatDate(c.getNotAfter(),"yyyy-MM-dd");
            // The old root is read before the insert, so the new row cannot be mistaken for it.
            Certificate oldrootcert=store.getROOTCertificate();
            String sql = "insert into Certificate(id,userId,userName,serialNumber,aliasName,dn,certificateReq,certificatePrivate,certificateType,reqDate,statusflag,auditDate,keyStorePrivate,revokeDate,invalidDate)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            TableIndex op = new TableIndex(pool);
            int cerId = op.getMaxID("Certificate");
            // When the returned id is 1 or less, the row gets id 1 and the table's counter is set
            // to "2" through sysInfo.
            if (cerId <= 1) {
                op.sysInfo("Certificate", "2");
                cerId = 1;
            }
            String[] values = {String.valueOf(cerId), "-1", "", serialNumber, aliasName, dn, null, null, String.valueOf(certificateType), reqDate, String.valueOf(status),
                auditDate, keyStorePrivate, null, invalidDate};
            op.ExecSql(sql, values);
            String pfxName = cerId + "_" + certificateType + ".pfx";
            File rootpfx = new File(store.getStoreDir(), pfxName);
            // The previous root is deleted only after the upload is copied under the new id's
            // name, so a failed copy leaves the old root in place.
            if(BinaryIO.copy(uppfx.getAbsolutePath(), rootpfx.getAbsolutePath()) && oldrootcert != null){
                store.delete(oldrootcert.getCertificateSerialNumber());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("读取上传证书失败!", ex);
        }
        finally {
            try{uppfx.delete();}
            catch(Exception ex){}
        }
    }


    public  void exec(HttpServletRequest request, HttpServletResponse response) {
        CertificateStore store = CertConfig.getCertificateStore();
        String capwd = Parm.getValueStr(request, "capwd", "");
        int userId = Parm.getValueInt(request, "userId", -1);
        String userName = Parm.getValueStr(request, "userName", "");
        int certType = Parm.getValueInt(request, "certType", Certificate.CERTIFICATE_CLIENT);
        String CN = Parm.getValueStr(request, "CN", "");
        Parm.getValueStr(request, "OU", "");
        String O = Parm.getValueStr(request, "O", "");
        Parm.getValueStr(request, "L", "");
        Parm.getValueStr(request, "ST", "");
        Parm.getValueStr(request, "C", "");
        String EMAIL = Parm.getValueStr(request, "EMAIL", "");
        // Requesting a root certificate uses the organisation as its common name and deletes any
        // existing root before the new one is added.
        if (certType == Certificate.CERTIFICATE_ROOT) {
            CN = O;
            Certificate rootcert=store.getROOTCertificate();
            if(rootcert!=null){
                store.delete(rootcert.getCertificateSerialNumber());
            }
        }
        // The name is CN first, then each non-empty OU, O, L, ST and C in that order, then E for
        // an email, joined by bare commas; CN=Alice, O=Acme, C=CN gives "CN=Alice,O=Acme,C=CN".
        String ND = "CN=" + CN;
        String[] parms = {"OU", "O", "L", "ST", "C"};
        for (int i = 0; i < parms.length; i++) {
            String key = parms[i];
            String val = Parm.getValueStr(request, key, "");
            if (!val.equals("")) {
                ND += "," + key + "=" + val;
            }
        }
        if (!EMAIL.equals("")) {
            ND += "," + "E" + "=" + EMAIL;
        }
        Certificate cert = CertConfig.getCertificate();
        cert.setCertificateAlias(CN);
        cert.setCertificateDN(ND);
        // Request mode 1, the configured default, approves the certificate at once; any other mode
        // leaves it as a pending request.
        if (CertConfig.getCertificateReqMode() == 1) {
            cert.setCertificateStatus(Certificate.CERTIFICATE_STATUS_PASS);
        }
        else {
            cert.setCertificateStatus(Certificate.CERTIFICATE_STATUS_REQUEST);
        }
        cert.setCertificateType(certType);
        cert.setStorePassword(capwd);
        cert.setUserId(userId);
        cert.setUserName(userName);
        store.add(cert);
        // Set before forwarding so the target page can read the certificate that was just added.
        request.setAttribute("cert", cert);
        try {
            if (certType == Certificate.CERTIFICATE_ROOT) {
                request.getRequestDispatcher("rootCAInfo.jsp").forward(request, response);
            }
            else {
                request.getRequestDispatcher("message.jsp").forward(request, response);
            }
        }
        catch (Exception ex) {
            Log.error(this, ex);
        }
    }
    
    public static void main(String[] args)throws Exception {
       new CACertReq();
        System.out.println(parseDN("CN=姓氏, OU=组织单位名称, O=组织名称,L=城市或区域名称, ST=州或省份名称, C=国家代码,E=test@mail.example"));
    }

}
