/*
 * Turns SAX parse events into one HRSaxHandlerEvent.parseNode call per closed element, with start
 * and end calls around the whole document. Three stacks move in step: startElement pushes a fresh
 * text buffer, the element's attributes as a MyHash, and its qualified name, and endElement pops
 * all three. Text from characters always goes to the buffer on top, so each element receives only
 * the text lying directly inside it, not the text of its children.
 */
package com.hr.util;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HRSaxHandler extends DefaultHandler {
    private HRSaxHandlerEvent handlerEvent = null;
    private Stack writerStack = null;
    private Stack attrStack = null;
    private Stack nameStack = null;

    public HRSaxHandler(HRSaxHandlerEvent event) {
        this.handlerEvent = event;
        this.writerStack = new Stack();
        this.attrStack = new Stack();
        this.nameStack = new Stack();
    }

    public void startDocument() throws SAXException {
        this.handlerEvent.start();
    }

    public void endDocument() throws SAXException {
        this.handlerEvent.end();
    }

    public void startElement(String uri, String name, String qName, Attributes attrs) throws SAXException {
        StringWriter strwriter = new StringWriter();
        MyHash nodeAttribute = new MyHash();
        if (attrs != null) {
            int len = attrs.getLength();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    String arrName = attrs.getQName(i);
                    String attvalue = attrs.getValue(i);
                    nodeAttribute.set(arrName, attvalue);
                }
            }
        }
        this.writerStack.push(strwriter);
        this.attrStack.push(nodeAttribute);
        this.nameStack.push(qName);
    }

    public void endElement(String uri, String name, String qName) throws SAXException {
        StringWriter strwriter = (StringWriter) this.writerStack.pop();
        String nodeName = qName;
        // Whitespace around the text, such as indentation between tags, is trimmed away here.
        String nodeValue = strwriter.toString().trim();
        MyHash nodeAttribute = (MyHash) this.attrStack.pop();
        String nodeNamePath = null;
        // Stack enumeration runs from bottom to top, and the current name is still on the stack,
        // so closing b inside <a><b> gives the path a/b.
        Enumeration en = this.nameStack.elements();
        while (en.hasMoreElements()) {
            String _name = (String) en.nextElement();
            if (nodeNamePath == null) {
                nodeNamePath = _name;
            } else {
                nodeNamePath = nodeNamePath + "/" + _name;
            }
        }
        this.nameStack.pop();
        this.handlerEvent.parseNode(nodeNamePath, nodeName, nodeValue, nodeAttribute);
        nodeAttribute = null;
        try {
            strwriter.close();
        } catch (Exception exception) {
        }
        strwriter = null;
    }

    public void characters(char[] buf, int offset, int len) throws SAXException {
        // The parser may split one run of text over several calls, so text is appended to the
        // buffer of the innermost open element.
        StringWriter strwriter = (StringWriter) this.writerStack.peek();
        strwriter.write(buf, offset, len);
        strwriter.flush();
    }

    public static void main(String[] args) {
    }
}
