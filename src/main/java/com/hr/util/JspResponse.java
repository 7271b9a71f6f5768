/*
 * Fetches the body of a URL as text, line by line.
 */
package com.hr.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class JspResponse {
	public String dir = "d:\\dir";

	/**
	 * Rejects any content type that does not contain "text", and treats a missing header as
	 * text/plain. Each line gets CR LF appended, and the reader uses the platform default charset.
	 * Malformed URLs and I/O errors are rethrown as plain Exceptions that name the URL.
	 */
	public String getText(String strurl) throws Exception {
		URL url;
		StringBuffer document = new StringBuffer();
		try {
			url = new URL(strurl);
			URLConnection conn = url.openConnection();
			String contentType = conn.getContentType();
			if (contentType == null)
				contentType = "text/plain";
			if (contentType.toLowerCase().indexOf("text") == -1) {
				throw new Exception("不是text/plain格式");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String line = null;
			try {
				while ((line = reader.readLine()) != null)
					document.append(line + "\r\n");
			} finally {
				reader.close();
			}
		} catch (MalformedURLException e) {
			throw new Exception("Unable to connect to URL: " + strurl);
		} catch (IOException e) {
			throw new Exception("IOException when connecting to URL: " + strurl);
		}
		return document.toString();
	}

	public String[] ansi(String html) {
		return null;
	}

	public void saveToFile(String helpLinkUrl, String html) {
	}

	public static void main(String[] args) throws Exception {
		JspResponse jsp = new JspResponse();
		long start = System.currentTimeMillis();
		String s = jsp
				.getText("http://lucene.apache.org/java/docs/api/index.html");

		System.out.println(s);
	}

}
