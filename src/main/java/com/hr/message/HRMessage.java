/*
 * Axis request message whose SOAP header carries an HRHeader element and whose body carries one
 * HRBody element, both in the urn:hr-message namespace. setHeader and setBody replace any existing
 * header or body. getHeader and getBody read them back into new HRHeader and HRBody objects, and
 * return null when the element is absent.
 */
package com.hr.message;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MimeHeaders;

import org.apache.axis.Message;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 公文交换的 SOAP 消息（带附件）：头为 HRHeader，体为 HRBody
 */
public class HRMessage extends Message {
	static final String NS = "urn:hr-message";

	public HRMessage() {
		super(new SOAPEnvelope());
		setMessageType(Message.REQUEST);
	}

	/**
	 * Parses the stream, which may hold a multipart message with attachments, according to the
	 * given MIME headers.
	 */
	public HRMessage(InputStream in, MimeHeaders headers) {
		super(in, false, headers);
		setMessageType(Message.REQUEST);
	}

	public HRHeader createHRHeader() {
		return new HRHeader();
	}

	public HRBody createHRBody() {
		return new HRBody();
	}

	public void setHeader(HRHeader header) throws Exception {
		SOAPEnvelope env = getSOAPEnvelope();
		// Removes the previous HRHeader, so repeated calls leave only one.
		SOAPHeaderElement old = env.getHeaderByName(NS, "HRHeader");
		if (old != null)
			env.removeHeader(old);
		SOAPHeaderElement he = new SOAPHeaderElement(NS, "HRHeader");
		for (int i = 0; i < HRHeader.NAMES.length; i++) {
			// Null values are skipped, so only fields that were set become child elements.
			if (header.values[i] != null)
				he.addChildElement(new MessageElement(NS, HRHeader.NAMES[i])).addTextNode(header.values[i]);
		}
		env.addHeader(he);
	}

	public HRHeader getHeader() throws Exception {
		SOAPHeaderElement he = getSOAPEnvelope().getHeaderByName(NS, "HRHeader");
		if (he == null)
			return null;
		HRHeader header = new HRHeader();
		// Matches children by local name, so their order and prefix do not matter. An empty
		// element reads as "", and a field missing from the header stays null.
		for (Node n = he.getAsDOM().getFirstChild(); n != null; n = n.getNextSibling()) {
			for (int i = 0; i < HRHeader.NAMES.length; i++) {
				if (HRHeader.NAMES[i].equals(n.getLocalName()))
					header.values[i] = n.getFirstChild() == null ? "" : n.getFirstChild().getNodeValue();
			}
		}
		return header;
	}

	public void setBody(HRBody body) throws Exception {
		SOAPEnvelope env = getSOAPEnvelope();
		// Clears the body first, so the message ends up with only this HRBody element.
		env.clearBody();
		// The wrapper comes from the body's own document, so its root can be cloned in without
		// importing.
		Element be = body.getDocument().createElementNS(NS, "hr:HRBody");
		be.setAttribute("uri", body.getUri());
		be.appendChild(body.getDocument().getDocumentElement().cloneNode(true));
		env.addBodyElement(new SOAPBodyElement(be));
	}

	public HRBody getBody() throws Exception {
		SOAPBodyElement be = getSOAPEnvelope().getBodyByName(NS, "HRBody");
		if (be == null)
			return null;
		Element e = be.getAsDOM();
		HRBody body = new HRBody();
		body.setUri(e.getAttribute("uri"));
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().newDocument();
		// Copies only the first element child into a fresh document; text nodes and later elements
		// are ignored.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				doc.appendChild(doc.importNode(n, true));
				break;
			}
		}
		body.setDocument(doc);
		return body;
	}
}
