/*
 * Authenticates users against an LDAP directory through JNDI and can set up a shared
 * administrative binding. The constructor sets the JVM-wide SSL trust store properties and binds a
 * new LDAP_OP into the static OP1 field, so each instance replaces the previous one. verify does
 * not use that state: it opens a fresh context with the given name and password and maps failures
 * to ADException codes 1, 2 and 3.
 */
package com.hr.email;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class ADUser
{
  /**
   * Static, so every constructed ADUser overwrites the binding seen by all code using OP1.
   */
  public static LDAP_OP OP1 = null;
  String adminDn = "";
  
  public ADUser(String ldapSrv, int LdPort, String keyStoreFileName, String keyStorePwd, String adminDN, String adminUser, String adminPwd)
  {
    System.setProperty("javax.net.ssl.trustStore", keyStoreFileName);
    System.setProperty("javax.net.ssl.trustStorePassword", keyStorePwd);
    this.adminDn = adminDN;
    
    OP1 = new LDAP_OP();
    OP1.setLdapServer(ldapSrv);
    OP1.setLdapPort(LdPort);
    OP1.setDN(adminDN);
    OP1.LDAP_OP_Bind(adminUser, adminPwd);
  }
  
  public static boolean verify(String ldapSrv, int LdPort, String UserName, String passWord)
    throws ADException
  {
    // 空口令会变成匿名绑定，不允许
    if (UserName == null || passWord == null || passWord.trim().length() == 0) {
      return false;
    }
    DirContext ctx = null;
    try {
      Hashtable env = new Hashtable();
      env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
      

      String PROVIDER_URL = "ldap://" + ldapSrv + ":" + LdPort;
      

      env.put("java.naming.provider.url", PROVIDER_URL);
      // Only port 636 switches the context to SSL; the URL keeps the ldap scheme either way.
      if (LdPort == 636) {
        env.put("java.naming.security.protocol", "ssl");
      }
      
      env.put("java.naming.security.authentication", "simple");
      env.put("java.naming.security.principal", UserName);
      
      env.put("java.naming.security.credentials", passWord);
      ctx = new InitialDirContext(env);
      

      // Creating the context is the whole check: a completed simple bind means the credentials
      // were accepted.
      return true;
    } catch (CommunicationException ex) {
      throw new ADException("无法连接AD服务器", 1);
    }
    catch (AuthenticationException ex) {
      ex.printStackTrace();
      throw new ADException("AD服务器验证失败", 2);
    }
    catch (Exception ex) {
      // Any other failure maps to code 3.
      throw new ADException("AD服务器验证失败", 3);
    }
    finally {
      // The empty catch also covers the case where the bind failed and ctx was never assigned.
      try {
        ctx.close();
      }
      catch (Exception ex) {}
    }
  }
  
  public static void main(String[] args) {
    boolean isConn = true;
    try {
      System.out.println(verify("10.1.1.101", 389, "exampleuser", "<PASSWORD>"));
    }
    catch (ADException ex) {
      System.out.println(ex.getMessage() + ex.errorcode);
    }
  }
}
