/*
 * Sends a form POST and returns the reply body as text. Every Hashtable entry is URL-encoded in
 * UTF-8 as key=value, and the pairs are joined with "&". The body is written, the status is
 * checked, and the response is read fully and decoded as UTF-8. The connection is disconnected in
 * finally whether the call returns or throws.
 */
package com.ralvodex.mail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 把参数以表单(application/x-www-form-urlencoded, UTF-8)POST到url,返回应答正文.
 */
public class DataCommit {
  public static String commitData(Hashtable parameters, String url) throws Exception {
    StringBuffer form = new StringBuffer();
    for (Enumeration keys = parameters.keys(); keys.hasMoreElements();) {
      // Keys must be Strings or the cast fails. Pair order follows Hashtable enumeration, not
      // insertion order.
      String key = (String) keys.nextElement();
      if (form.length() > 0) form.append("&");
      form.append(URLEncoder.encode(key, "UTF-8")).append("=")
          .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
    }
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      OutputStream out = conn.getOutputStream();
      out.write(form.toString().getBytes("UTF-8"));
      out.close();
      // Any status other than 200, including other 2xx codes, becomes an Exception carrying the
      // url, the code and the reason text.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new Exception(url + ": " + conn.getResponseCode() + " " + conn.getResponseMessage());
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // Reading stops when read returns -1 at end of stream.
      for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
      in.close();
      return body.toString("UTF-8");
    } finally {
      conn.disconnect();
    }
  }
}
