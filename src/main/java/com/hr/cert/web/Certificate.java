/*
 * Defines a certificate record: its ID, a type code and a status code, serial number, key pair,
 * distinguished name, alias, request/audit/revoke/invalid dates, the originating request, a PKCS12
 * key store with its password, and the owning user's id and name. Getters expose the whole record.
 * Setters exist only for alias, DN, status, type, store password and user fields, so the other
 * values must come from the implementation.
 */
package com.hr.cert.web;

import com.hr.cert.basic.CertificateRequest;

import java.security.KeyPair;
import java.security.KeyStore;
import java.util.Date;

public abstract interface Certificate
{
  /**
   * Type codes are used with get/setCertificateType. Their values 1–3 collide with the status
   * codes below, so a type and a status must never be compared or stored interchangeably.
   */
  public static final int CERTIFICATE_ROOT = 1;
  public static final int CERTIFICATE_WEBSERVER = 2;
  public static final int CERTIFICATE_CLIENT = 3;
  /**
   * Status codes are used with get/setCertificateStatus. Delete is 0, request 1, pass 2 and revoke
   * 3.
   */
  public static final int CERTIFICATE_STATUS_REQUEST = 1;
  public static final int CERTIFICATE_STATUS_DELETE = 0;
  public static final int CERTIFICATE_STATUS_PASS = 2;
  public static final int CERTIFICATE_STATUS_REVOKE = 3;

  public abstract int getCertificateID();

  public abstract int getCertificateType();

  public abstract int getCertificateStatus();

  public abstract String getCertificateSerialNumber();

  public abstract KeyPair getCertificateKeyPair();

  public abstract String getCertificateDN();

  public abstract String getCertificateAlias();

  public abstract Date getCertificateReqDate();

  public abstract Date getCertificateAuditDate();

  public abstract Date getCertificateRevokeDate();

  public abstract CertificateRequest getCertificateRequest();

  public abstract Date getCertificateInvalidDate();

  public abstract String getStorePassword();

  public abstract KeyStore getCertificatePKCS12();

  public abstract int getUserId();

  public abstract String getUserName();

  public abstract void setCertificateAlias(String paramString);

  public abstract void setCertificateDN(String paramString);

  public abstract void setCertificateStatus(int paramInt);

  public abstract void setCertificateType(int paramInt);

  public abstract void setStorePassword(String paramString);

  public abstract void setUserId(int paramInt);

  public abstract void setUserName(String paramString);
}
