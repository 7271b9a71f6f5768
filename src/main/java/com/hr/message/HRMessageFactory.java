/*
 * Creates an empty HRMessage, or parses one from a stream. When no MIME headers are given, it
 * infers them from the first 1024 bytes or fewer.
 */
package com.hr.message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * 建立 HRMessage：新消息，或从 writeTo 写出的字节流读回（无 MIME 头时从流中第一条分隔行取分隔符）
 */
public class HRMessageFactory extends MessageFactory {

	public SOAPMessage createMessage() throws SOAPException {
		return new HRMessage();
	}

	public SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException {
		if (headers == null) {
			in = new BufferedInputStream(in);
			// Marks the stream before peeking, so reset returns it to the start for HRMessage.
			in.mark(1024);
			byte[] b = new byte[1024];
			int n = 0, r;
			// Loops because a single read may return fewer bytes; stops when the buffer is full or
			// the stream ends.
			while (n < b.length && (r = in.read(b, n, b.length - n)) > 0)
				n += r;
			in.reset();
			String first = new String(b, 0, n, "ISO-8859-1");
			// start is 0 both when the data begins with -- and when no line starting with -- is
			// found.
			int start = first.startsWith("--") ? 0 : first.indexOf("\n--") + 1;
			headers = new MimeHeaders();
			// Data that starts with < after trimming is read as plain SOAP XML. Otherwise the rest
			// of the -- line becomes the multipart boundary; e.g. a first line --abc gives
			// boundary abc.
			if (start >= 0 && !first.trim().startsWith("<")) {
				int end = first.indexOf('\n', start);
				String boundary = first.substring(start + 2, end < 0 ? first.length() : end).trim();
				headers.addHeader("Content-Type", "multipart/related; type=\"text/xml\"; boundary=\"" + boundary + "\"");
			} else {
				headers.addHeader("Content-Type", "text/xml; charset=UTF-8");
			}
		}
		return new HRMessage(in, headers);
	}
}
