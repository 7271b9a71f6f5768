/*
 * Holds a body URI, which defaults to empty, and a DOM document. init parses an XML string with
 * namespaces enabled. setDocument is package-private so that HRMessage.getBody can supply an
 * already-built document.
 */
package com.hr.message;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 公文交换消息的 SOAP 体：一段 XML（如 GWContent/Attachments/Attachment），带类型 URI
 */
public class HRBody {
	private String uri = "";
	private Document document;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void init(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		document = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	void setDocument(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
