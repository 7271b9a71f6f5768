/*
 * Parses XML from a String or a File into a JDOM document and answers lookups by slash-separated
 * paths below the root element. The constructor picks the source, encodes a String with the chosen
 * charset and parses it with a SAXBuilder that does not load external entities or DTDs; parse
 * failures surface as IllegalArgumentException. getNodeObj walks single children along a path,
 * getNodeObjS collects all same-named children at its end, and getNodeInfo reads a text or
 * attribute value from the getNodeObj result.
 */
package com.hr.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 功能主要读取XML等操作
 */
public class XMLOp {
	/**
	 * Fallback document used when the argument is neither a String nor a File, including null.
	 */
	private String xmlString = "<root/>";
	private Document document = null;
	private Element rootElement = null;
	/**
	 * Used only to turn a String into bytes before parsing; a File is parsed by the builder
	 * directly.
	 */
	private String charset = "utf-8";

	public XMLOp(Object xmlStr, String charset) {
		if (xmlStr != null && xmlStr instanceof String) {
			xmlString = (String) xmlStr;
		}

		if (charset != null && charset.length() > 0) {
			this.charset = charset;
		}

		if (xmlStr instanceof File) {
			document = buildDocument((File) xmlStr);
		} else {
			document = buildDocument(xmlString);
		}

		// buildDocument throws IllegalArgumentException carrying the cause when parsing fails.
		rootElement = document.getRootElement();
	}

	public XMLOp(Object xmlStr) {
		this(xmlStr, null);
	}

	/**
	 * 获取节点的信息
	 * 
	 * @param nodeStr
	 *            String
	 * @param attribute
	 *            String
	 * @return String
	 */
	public String getNodeInfo(String nodeStr, String attribute) {
		Element tEle = null;
		String returnStr = "";

		tEle = getNodeObj(nodeStr);

		if (tEle == null) {
			return "";
		}

		// A null or empty attribute name means the element's text is wanted instead; a missing
		// attribute yields "".
		if (attribute != null && attribute.length() > 0) {
			Attribute att = tEle.getAttribute(attribute);
			if (att != null) {
				returnStr = att.getValue();
			}
		} else {
			returnStr = tEle.getText();
		}
		return returnStr;
	}
	public String[] getNodeInfoArry(String nodeStr, String attribute) {
		List nodeList = null;
		String[] arry=null;
		nodeList = getNodeObjS(nodeStr);
    
		return null;
	}
	/**
	 * 查找节点对象
	 * 
	 * @param nodeStr
	 *            String
	 * @return Element
	 */
	public Element getNodeObj(String nodeStr) {
		Element tEle = null;
		// The first piece stands for the root and is never compared with the root's name; lookup
		// starts at piece 1. With pieces DataBase and pool, the root's child pool is returned.
		String[] temp = Md5.split(nodeStr, "/");
		int len = temp.length;

		// A path with only one piece returns null, not the root.
		if (len > 1) {
			tEle = rootElement.getChild(temp[1]);
		}

		// getChild takes the first child with that name, so later same-named siblings are never
		// reached.
		for (int i = 2; i < len && tEle != null; i++) {
			tEle = tEle.getChild(temp[i]);
		}
		return tEle;
	}
     
	public List getNodeObjS(String nodeStr) {
		Element tEle = null;
		List nodeList = null;
		String[] temp = Md5.split(nodeStr, "/");
		int len = temp.length;

		if (len > 1) {
			// With exactly two pieces the last piece names the root's own children; with more,
			// walking starts at the child named by piece 1.
			tEle = len > 2 ? rootElement.getChild(temp[1]) : rootElement;
		}

		for (int i = 2; i < (len-1) && tEle != null; i++) {
			tEle = tEle.getChild(temp[i]);
		}
		if(tEle!=null){
			// Example: pieces root, a, b give every child named b of the root's child a; the
			// result is null when any step along the way is missing.
			nodeList=tEle.getChildren(temp[len - 1]);
		}
		return nodeList;
	}

	// 关闭外部实体与外部DTD的加载
	private static SAXBuilder newSaxBuilder() {
		SAXBuilder saxBuilder = new SAXBuilder();
		// Turning off external entities and external DTD loading means parsing reads only the
		// bytes or file it is given.
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxBuilder;
	}

	private Document buildDocument(String xml) {
		SAXBuilder saxBuilder = newSaxBuilder();
		Document doc = null;
		try {
			doc = saxBuilder.build(new ByteArrayInputStream(xml
					.getBytes(charset)));
		} catch (IOException je) {
			throw new IllegalArgumentException("Cannot read XML", je);
		} catch (JDOMException e) {
			throw new IllegalArgumentException("Cannot parse XML", e);
		}
		return doc;
	}

	private Document buildDocument(File file) {
		SAXBuilder saxBuilder = newSaxBuilder();
		Document doc = null;
		try {
			doc = saxBuilder.build(file);
		} catch (IOException je) {
			throw new IllegalArgumentException("Cannot read XML", je);
		} catch (JDOMException e) {
			throw new IllegalArgumentException("Cannot parse XML", e);
		}
		return doc;
	}

	public static void main(String[] args) {
		XMLOp op = new XMLOp(new File("d:\\db.xml"));
		System.out.println(op.getNodeInfo("DataBase/pool", "Name"));
	}
}
