/*
 * A mutable record of one certificate that implements Certificate. It holds the owner's id and
 * name, the subject DN and alias, the key pair and PKCS12 key store, the request, audit, expiry
 * and revocation dates, the serial number, the type and status codes, and the store password.
 * Setters assign and getters return the stored reference without checking or copying it. Two
 * static factories return instances prefilled with fixed client or root values. toString prints
 * every field except the password, one per line, and masks the password.
 */
package org.bouncycastle.exp;

import com.hr.cert.basic.CertificateRequest;
import com.hr.cert.web.Certificate;
import com.hr.util.Md5;

import java.security.KeyPair;
import java.security.KeyStore;
import java.util.Date;

public class CertificateDBImpl implements Certificate {
  private String certificateAlias;
  private Date certificateAuditDate;
  private String certificateDN;
  private Date certificateInvalidDate;
  private KeyPair certificateKeyPair;
  private KeyStore certificatePKCS12;
  private Date certificateReqDate;
  private Date certificateRevokeDate;
  private String certificateSerialNumber;
  private int certificateType;
  private int certificateStatus;
  private String storePassword;
  /**
   * Both id fields start at -1 and keep it until their setters run, so -1 marks an id not yet
   * assigned; type and status start at the int default 0.
   */
  private int userId = -1;
  private String userName;
  private int certificateID = -1;

  // This method is for test
  public static CertificateDBImpl getClientTestBean() {
    // Fills the fields a client record needs: owner id and name, alias, store password, subject
    // DN, expiry date, status and type. The expiry string is turned into a Date by Md5.formatDate
    // with the pattern "yyyy-MM-dd". Key pair, key store, serial and the other dates stay null.
    CertificateDBImpl bean = new CertificateDBImpl();
    bean.setUserId(10035);
    bean.setUserName("clientuser");
    bean.setCertificateAlias("test");
    bean.setStorePassword("123456");
    bean
        .setCertificateDN("CN=test,OU=开发部,O=示例科技,L=北京,ST=北京,C=CN,EmailAddress=clientuser@example-corp.example");
    bean.setCertificateInvalidDate(Md5.formatDate("2008-08-08",
        "yyyy-MM-dd"));
    bean
        .setCertificateStatus(Certificate.CERTIFICATE_STATUS_PASS);
    bean
        .setCertificateType(Certificate.CERTIFICATE_CLIENT);
    return bean;
  }

  // This method is for test
  public static CertificateDBImpl getROOTTestBean() {
    // Builds a record the same way as the client factory. It differs only in the owner id and
    // name, the alias, the DN and the type, which is CERTIFICATE_ROOT instead of
    // CERTIFICATE_CLIENT.
    CertificateDBImpl bean = new CertificateDBImpl();
    bean.setUserId(10000);
    bean.setUserName("rootuser");
    bean.setCertificateAlias("示例科技");
    bean.setStorePassword("123456");
    bean
        .setCertificateDN("CN=示例科技,OU=示例科技,O=示例科技,L=北京,ST=北京,C=CN,EmailAddress=rootuser@example-corp.example");
    bean.setCertificateInvalidDate(Md5.formatDate("2008-08-08",
        "yyyy-MM-dd"));
    bean
        .setCertificateStatus(Certificate.CERTIFICATE_STATUS_PASS);
    bean
        .setCertificateType(Certificate.CERTIFICATE_ROOT);
    return bean;
  }

  public int getCertificateID() {
    return certificateID;
  }

  /**
   * The parameter's capital letter does not matter here, because the assignment goes through this
   * and so still reaches the lower-case field.
   */
  public void setCertificateID(int CertificateID) {
    this.certificateID = CertificateID;
  }

  public String getCertificateAlias() {
    return certificateAlias;
  }

  public String getCertificateDN() {
    return certificateDN;
  }

  public Date getCertificateAuditDate() {
    return certificateAuditDate;
  }

  public Date getCertificateInvalidDate() {
    return certificateInvalidDate;
  }

  public KeyPair getCertificateKeyPair() {
    return certificateKeyPair;
  }

  public KeyStore getCertificatePKCS12() {
    return certificatePKCS12;
  }

  public Date getCertificateReqDate() {
    return certificateReqDate;
  }

  public String getCertificateSerialNumber() {
    return certificateSerialNumber;
  }

  public Date getCertificateRevokeDate() {
    return certificateRevokeDate;
  }

  public int getCertificateStatus() {
    return certificateStatus;
  }

  public int getCertificateType() {
    return certificateType;
  }

  public String getStorePassword() {
    return storePassword;
  }

  public CertificateRequest getCertificateRequest() {
    return null;
  }

  public int getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setCertificateAlias(String certificateAlias) {
    this.certificateAlias = certificateAlias;
  }

  public void setCertificateAuditDate(Date certificateAuditDate) {
    this.certificateAuditDate = certificateAuditDate;
  }

  public void setCertificateDN(String certificateDN) {
    this.certificateDN = certificateDN;
  }

  public void setCertificateInvalidDate(Date certificateInvalidDate) {
    this.certificateInvalidDate = certificateInvalidDate;
  }

  public void setCertificateKeyPair(KeyPair certificateKeyPair) {
    this.certificateKeyPair = certificateKeyPair;
  }

  public void setCertificatePKCS12(KeyStore certificatePKCS12) {
    this.certificatePKCS12 = certificatePKCS12;
  }

  public void setCertificateReqDate(Date certificateReqDate) {
    this.certificateReqDate = certificateReqDate;
  }

  public void setCertificateRevokeDate(Date certificateRevokeDate) {
    this.certificateRevokeDate = certificateRevokeDate;
  }

  public void setCertificateSerialNumber(String certificateSerialNumber) {
    this.certificateSerialNumber = certificateSerialNumber;
  }

  public void setCertificateStatus(int certificateStatus) {
    this.certificateStatus = certificateStatus;
  }

  public void setCertificateType(int certificateType) {
    this.certificateType = certificateType;
  }

  public void setStorePassword(String storePassword) {
    this.storePassword = storePassword;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * 格式化输出
   */
  public String toString() {
    StringBuffer objstr = new StringBuffer();

    // Each entry is written as name=value and ended with CRLF. Concatenating a null String field
    // prints the text "null".
    objstr.append("certificateAlias=" + this.certificateAlias + "\r\n");
    objstr.append("certificateAuditDate="
        + Md5.formatDate(certificateAuditDate, "yyyy-MM-dd HH:mm:ss")
        + "\r\n");
    objstr.append("certificateDN=" + this.certificateDN + "\r\n");
    // The invalid date uses a date-only pattern, while the request, audit and revocation dates
    // also print the time of day.
    objstr.append("certificateInvalidDate="
        + Md5.formatDate(certificateInvalidDate, "yyyy-MM-dd") + "\r\n");
    // The key pair and key store print through their own toString, so the text depends on those
    // library classes.
    objstr.append("certificateKeyPair=" + this.certificateKeyPair + "\r\n");
    objstr.append("certificatePKCS12=" + this.certificatePKCS12 + "\r\n");
    objstr.append("certificateReqDate="
        + Md5.formatDate(certificateReqDate, "yyyy-MM-dd HH:mm:ss")
        + "\r\n");
    objstr.append("certificateRevokeDate="
        + Md5.formatDate(certificateRevokeDate, "yyyy-MM-dd HH:mm:ss")
        + "\r\n");
    objstr
        .append("certificateSerialNumber=" + this.certificateSerialNumber
            + "\r\n");
    objstr.append("certificateType=" + this.certificateType + "\r\n");
    objstr.append("certificateStatus=" + this.certificateStatus + "\r\n");
    // The password itself is never written. A null password prints "null", and any other value,
    // even an empty string, prints as six asterisks.
    objstr.append("storePassword=" + (this.storePassword == null ? null : "******") + "\r\n");
    objstr.append("userId=" + this.userId + "\r\n");
    objstr.append("userName=" + this.userName + "\r\n");

    // StringBuffer is synchronized, but this buffer is local to the call, so that locking has no
    // effect on the result.
    return objstr.toString();
  }
}
