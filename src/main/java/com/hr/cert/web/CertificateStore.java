/*
 * Defines certificate persistence: paged or string-filtered listing, a total count, lookup by
 * string key and of the root certificate, adding, status and invalid-date updates, deletion,
 * adding to and resetting the revocation list, and the backing directory.
 */
package com.hr.cert.web;

import java.io.File;
import java.util.List;

public abstract interface CertificateStore
{
  public abstract List getCertificateList(int paramInt1, int paramInt2, int paramInt3);

  public abstract List getCertificateList(String paramString, int paramInt1, int paramInt2);

  public abstract int getCertificateSum();

  public abstract Certificate getCertificate(String paramString);

  public abstract Certificate getROOTCertificate();

  public abstract void add(Certificate paramCertificate);

  public abstract void modifyStatus(String paramString, int paramInt);

  public abstract void modifyCertificateInvalidDate(String paramString);

  public abstract void delete(String paramString);

  public abstract void addCertificateTOCRL(String paramString);

  public abstract void resetCRL();

  public abstract File getStoreDir();
}
