/*
 * Static helpers for certificate handling. getDS builds a distinguished-name string, and
 * decodeX509Subject reorders it, passing each value through decodeField to unpack '#'-prefixed
 * hex. The other helpers format bytes as upper-case hex, generate key pairs, read a PEM-style CSR
 * file or a certificate file, and map signature OIDs to algorithm names. None of them keep state
 * between calls.
 */
package com.hr.cert.util;

import com.hr.util.MyList;
import com.sun.mail.util.BASE64DecoderStream;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Const {

  public static int getUpdateUrlPeriod() {
    return 1;
  }

  public static String getCRLSignatureAlgorithm() {
    return "SHA1WITHRSA";
  }

  /**
   * Public and mutable; getDS uses it as the email attribute name, but decodeX509Subject only
   * recognises the literal "EmailAddress", so any other value makes the email drop out of the
   * result.
   */
  public static String EmailAddress = "EmailAddress";

  /**
   * A non-empty "DS" entry is used as is; otherwise the name is built from the separate fields.
   * Either way decodeX509Subject then reorders it. Empty fields produce tokens such as "ST=" that
   * have no value, and these are skipped. For example, with only C=CN and CN=Bob set, the result
   * is "C=CN, CN=Bob".
   */
  public static String getDS(MyList li) {
    String DS = li.get("DS","");
    if (DS.equals("")) {
      DS = "C=" + li.get("C",
                         "") + ", ST=" +
          li.get("ST", "") +
          ", L= " +
          li.get("L", "") + ", O=" +
          li.get("O", "") +
          ", " + EmailAddress + "=" + li.get("EmailAddress", "") + ", OU=" +
          li.get("OU", "") + ", CN=" + li.get("CN", "");
    }
    return Const.decodeX509Subject(DS);
  }

  public Const() {

  }

  public static void main(String[] args) throws Exception{
    Security.insertProviderAt(new BouncyCastleProvider(), 2);
    Const.readCsr("c:\\cer\\ffff.csr");
  }

  public static KeyPair getKeyPair(int algorithmSize, String algorithm) throws
      Exception {
    KeyPair tempKeyPair = null;
    try {
      KeyPairGenerator tempKeyPairGenerator =
          KeyPairGenerator.getInstance(algorithm);
      tempKeyPairGenerator.initialize(algorithmSize, new SecureRandom()); //设定随机数
      tempKeyPair = tempKeyPairGenerator.generateKeyPair(); //产生密匙对
      return tempKeyPair;
    }
    catch (Exception e) {
      throw e;
    }
  }

  /**
   * Expects a non-empty string, since charAt(0) is read first. A '#' value loses its first five
   * characters, and the rest is read as hex pairs and decoded as UTF-8; for example "#0C024142"
   * leaves "4142", giving bytes 0x41 0x42 and the string "AB". An odd trailing digit is dropped
   * because the length is halved with integer division.
   */
  public static String decodeField(String codigo) {
    if (codigo.charAt(0) == '#') {
      codigo = codigo.substring(5);
      byte[] b = new byte[codigo.length() / 2];
      for (int i = 0; i < b.length; i++) {
        Integer tmpInteger = Integer.decode("0x" + codigo.substring(0, 2));
        byte tmpByte = tmpInteger.byteValue();
        b[i] = tmpByte;

        // On the last pass the string may be shorter than two characters, and the guard keeps
        // substring from failing.
        if (codigo.length() >= 2) {
          codigo = codigo.substring(2);
        }
      }
      try {
        // UTF-8 is always available, so the empty catch leaves the hex string unchanged only in
        // theory.
        codigo = new String(b, "UTF-8");
      }
      catch (UnsupportedEncodingException ex) {

      }
    }
    return codigo;
  }

  /**
   * Splits on commas, then takes only the text between the first and second '=' as the value, so
   * values holding a comma or '=' are cut short. Unknown attribute names are ignored, and a
   * repeated name keeps its last value.
   */
  public static String decodeX509Subject(String x509Subject) {
    String postalcode = null;
    String pais = null;
    String ciudad = null;
    String organizacion = null;
    String departamento = null;
    String nombre = null;
    String email = null;

    StringTokenizer stX509Subject = new StringTokenizer(x509Subject, ",");

    while (stX509Subject.hasMoreTokens()) {
      StringTokenizer stTmp = new StringTokenizer(stX509Subject.nextToken(),
                                                  "=");
      String nom = stTmp.nextToken().trim();
      if (!stTmp.hasMoreTokens()) {
        continue;
      }
      String val = stTmp.nextToken().trim();
      if (nom.equals("C"))
            {

        postalcode = val;
      }
      else if (nom.equals("ST")) {
        pais = val;
      }
      else if (nom.equals("L"))
      {
        ciudad = val;
      }
      else if (nom.equals("O")) {
        organizacion = val;
      }
      else if (nom.equals("OU")) {
        departamento = val;
      }
      else if (nom.equals("CN")) {
        nombre = val;
      }
      else if (nom.equals("EmailAddress")) {
        email = val;
      }
    }
    // The output order is fixed at C, L, ST, O, EmailAddress, OU, CN, whatever the input order;
    // "CN=a, O=b, C=CN" becomes "C=CN, O=b, CN=a".
    String newSubject = new String("");
    if (postalcode != null) {
      newSubject += (newSubject.equals("") ? "" : ", ") + "C=" +
          decodeField(postalcode);
    }
    if (ciudad != null) {
      newSubject += (newSubject.equals("") ? "" : ", ") + "L=" +
          decodeField(ciudad);
    }
    if (pais != null) {
      newSubject += (newSubject.equals("") ? "" : ", ") + "ST=" +
          decodeField(pais);
    }
    if (organizacion != null) {
      newSubject += (newSubject.equals("") ? "" : ", ") + "O=" +
          decodeField(organizacion);
    }
    if (email != null) {
      newSubject += (newSubject.equals("") ? "" : ", ") + "EmailAddress=" +
          decodeField(email);
    }
    if (departamento != null) {
      newSubject += (newSubject.equals("") ? "" : ", ") + "OU=" +
          decodeField(departamento);
    }
    if (nombre != null) {
      newSubject += (newSubject.equals("") ? "" : ", ") + "CN=" +
          decodeField(nombre);
    }

    return newSubject;
  }

  /*
   *   将字节数组转换为大写的十六进制字符串
   */
  public static String toHex(byte[] in) {

    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < in.length; i++) {
      buf.append(toHex(in[i]));
    }
    return buf.toString();
  }

  /**
   * Masking with 0xf removes the sign extension of negative bytes. Nibbles 10–15 add 0x37 to give
   * 'A'–'F', and 0–9 add 0x30 to give '0'–'9'; for example, byte -1 gives "FF".
   */
  public static char[] toHex(byte in) {

    char[] out = new char[2];
    int h = 0;
    h = (in >> 4) & 0xf;
    out[0] = (char) (h > 9 ? h + 0x37 : h + 0x30);
    h = in & 0xf;
    out[1] = (char) (h > 9 ? h + 0x37 : h + 0x30);
    return out;
  }

  /**
   * Lines that start and end with "--" (the PEM BEGIN/END markers) are dropped, and the remaining
   * lines are joined without separators. The joined text is Base64-decoded into DER and parsed as
   * a PKCS#10 request. Bytes are read in the platform default charset.
   */
  public static PKCS10CertificationRequest readCsr(String csrFile) throws
      Exception {
    FileInputStream in = null;
    InputStreamReader inr = null;
    LineNumberReader line = null;
    try {
      in = new FileInputStream(csrFile);

      inr = new InputStreamReader(in);
    }
    catch (Exception ex) {
      throw ex;
    }
    //获取文件中的签证请求
    StringBuffer s_buff = new StringBuffer();
    line = new LineNumberReader(inr);
    int len = 0;
    String str = "";
    // The loop ends only after readLine returns null; the continue skips that final null instead
    // of appending it.
    while (str != null) {
      str = line.readLine();
      if (str == null
             || (str.trim().startsWith("--") && str.trim().endsWith("--"))) {
        continue;
      }
      s_buff.append(str);
    }
    line.close();
    //获取签证请求内容
    ByteArrayInputStream ins = new ByteArrayInputStream(s_buff.toString().
        getBytes());
    new BASE64DecoderStream(ins);
    byte[] sbuff = BASE64DecoderStream.decode(s_buff.toString().getBytes());
    return new PKCS10CertificationRequest(sbuff);
  }

  /**
   *  签名算法OID与算法名称的对应表
   */
  public static MyList getSignAlgorithmHash() {
    // A new table is built on each call, so callers may change it without affecting each other.
    MyList li = new MyList();
    li.set("1.2.840.113549.1.1.5", "SHA1WITHRSA");
    li.set("1.2.840.113549.1.1.2", "MD2WITHRSA");
    li.set("1.2.840.113549.1.1.4", "MD5WITHRSA");
    li.set("1.2.840.10040.4.3", "SHA1WITHDSA");
    li.set("1.2.840.113549.1.1.11", "SHA256WITHRSA");
    return li;
  }

  public static X509Certificate getCertOfCerFile(String fileNameofcert) throws
      Exception {
    InputStream inStream = null;
    X509Certificate cert = null;
    try {
      inStream = new FileInputStream(fileNameofcert);
      CertificateFactory cf = CertificateFactory.getInstance("X.509");

      // CertificateFactory accepts both binary DER and Base64 text with header lines.
      cert = (X509Certificate) cf.generateCertificate(inStream);

    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      // An error while closing is ignored, so a parsed certificate is still returned.
      try {
        if (inStream != null) {
          inStream.close();
        }
      }
      catch (Exception ex) {
      }
    }
    return cert;
  }

  /**
   * Gives the same value as BigInteger.valueOf, by way of the decimal string.
   */
  public static BigInteger formatBigInteger(long num) throws Exception {
    return new BigInteger(Long.toString(num));
  }

}
