/*
 * Wraps dom4j for reading, querying, editing and writing XML. A constructor parses a file, a
 * string or an HTTP response into document, and rootElement is taken from it. Parsing goes through
 * a SAXReader with external entities and external DTD loading turned off. XPath helpers query that
 * document or any element, and the collectors walk element trees depth-first into the shared
 * lists. The writers emit pretty-printed XML to files or strings using the encoding field, which
 * writeXMLtoFile may overwrite. Most I/O and parse failures are printed and turned into null,
 * false or an empty result instead of being thrown.
 */
package com.hr.mj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Holds one parsed document, its root element, and two lists that getElements and getAttributes
 * keep appending to across calls; the name and value collectors clear them first.
 */
public class Dom4jReadXML {
    /**
     * Absolute path of the file given to initXML; apart from its setter nothing else sets it, and
     * it is only read for the not-found message.
     */
    private String               xmlFilePath = null;
    
    /**
     * Parser used by the file and URL reads. Every constructor that takes arguments creates it
     * through createReader, and closeAll sets it to null. getDocument(String) and
     * convertStringToElement build their own reader instead.
     */
    SAXReader reader = null;
    private Document document = null;
    private Element rootElement = null;
    /**
     * Charset for decoding files and URL streams, and the default for getXMLToString(Object) and
     * writeXMLtoFile; the String constructor never sets it, so it stays null there.
     */
    private String encoding = null;
    private ArrayList attributeList;
    private ArrayList elementList;
    
    /**
     * Leaves every field null, including both lists, so it only suits calls that touch no state,
     * as main does with getURL.
     */
    public Dom4jReadXML(){
        
    }
    /**
     * Parses XML text with a fresh reader; a parse failure leaves document null, and
     * getRootElement then prints the resulting exception and returns null.
     */
    public Dom4jReadXML(String content){
        this.reader = this.createReader();
        this.document = this.getDocument(content);
        this.rootElement = this.getRootElement(this.document);
        this.attributeList = new ArrayList();
        this.elementList = new ArrayList();
    }
    public Dom4jReadXML(String xmlfile,String charset){
        this.initXML(xmlfile,charset);
    }
    /**
     * Can be called again on an existing object to load another file; it replaces the reader and
     * both lists, so results collected earlier are dropped. When the file is missing, the
     * exception is thrown and caught at once, so only a trace is printed. document and rootElement
     * then keep their previous values, null on a fresh object.
     */
    public void initXML(String xmlfile,String charset){
    	File xml = new File(xmlfile);
    	this.setEncoding(charset);
        this.setXmlFilePath(xml.getAbsolutePath());
        this.reader = this.createReader();
        this.attributeList = new ArrayList();
        this.elementList = new ArrayList();
        if (xml.exists()) {
            this.document = this.getDocument(xml);
            this.rootElement = this.getRootElement(this.document);
        }else{
            try {
                throw new FileNotFoundException("系统找不到"+this.getXmlFilePath()+"文件。");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads an HTTP resource in steps, each guarded by a null check on the step before. A failed
     * connect, a failed read or an unsupported charset therefore just skips the later steps and
     * leaves document null. The reader and the stream are both closed in finally whether parsing
     * worked or not.
     */
    public Dom4jReadXML(URL url,String charset){
        this.reader = this.createReader();
        this.attributeList = new ArrayList();
        this.elementList = new ArrayList();
        this.setEncoding(charset);
        HttpURLConnection connection = null;
        InputStream inputstream = null;
        InputStreamReader inputstreamreader = null;
        
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (connection != null) {
                inputstream = connection.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (inputstream != null) {
                inputstreamreader = new InputStreamReader(inputstream,this.getEncoding());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.reader.setEncoding(this.getEncoding());
        try {
            if (inputstreamreader != null) {
                this.document = this.reader.read(inputstreamreader);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } finally {
            if (inputstreamreader != null) {
                try {
                    inputstreamreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Runs even when reading failed; a null document yields a printed exception and a null
        // root.
        this.rootElement = this.getRootElement(this.document);
    }
    /**
     * Turns off external general and parameter entities and the loading of external DTDs, so
     * parsing does not pull in content from outside the input. If a feature is rejected, the
     * exception is printed and the reader is returned with whichever features were set before it.
     */
    private SAXReader createReader() {
        SAXReader saxReader = new SAXReader();
        try {
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return saxReader;
    }
    /**
     * @return Returns the encoding.
     */
    public String getEncoding() {
        return encoding;
    }
    /**
     * @param encoding The encoding to set.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    /**
     * @return Returns the xmlFilePath.
     */
    public String getXmlFilePath() {
        return xmlFilePath;
    }
    /**
     * @param xmlFilePath The xmlFilePath to set.
     */
    public void setXmlFilePath(String xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }
    /**
     * 获得URL实例
     * @param url
     * @return URL的实例
     */
    public URL getURL(String url){
        // Returns null for a malformed address after printing the exception.
        URL return_url = null;
        try {
            return_url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return return_url;
    }
    /**
     * 获得Document实例
     * @param file
     * @return Document实例
     */
    public Document getDocument(File file){
        // Decodes the bytes with the encoding field through an InputStreamReader, so that field
        // must be set before the call, as initXML does. Both streams are closed in finally; a
        // parse failure prints the exception and returns null.
        Document doc = null;
    	InputStream ifile = null;
		try {
			ifile = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
    	InputStreamReader ir = null;
		try {
			ir = new InputStreamReader(ifile,this.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        try {
            this.reader.setEncoding(this.getEncoding());
			doc = this.reader.read(ir);
		} catch (DocumentException e) {
			e.printStackTrace();
		}finally {
			if (ir != null) {
				try {
					ir.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ifile != null) {
				try {
					ifile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return doc;
    }
    /**
     * 获得Document实例
     * @param content
     * @return Document实例
     */
    public Document getDocument(String content){
        // Uses a new reader from createReader, so it works even when this.reader is null, and
        // returns null when the text is not well-formed.
        Document doc = null;
        try {
            doc = this.createReader().read(new StringReader(content));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return doc;
    }
    /**
     * 格式化xml文件数据，可以考虑开发一个XML模板
     * 产生一种格式的文件(XHTML,xml...)
     * @param document
     * @param stylesheet
     * @return Document
     * @throws Exception
     */
    public Document getStyleDocument(Document document,String stylesheet) throws Exception {
        // load the transformer using JAXP
        TransformerFactory factory = TransformerFactory.newInstance();
        // The stylesheet string is the system identifier of the XSLT source, such as a file path
        // or URI. DocumentSource and DocumentResult let the JAXP transformer read the dom4j tree
        // and build the output as a new dom4j Document. Unlike most methods here, errors are
        // thrown to the caller.
        Transformer transformer = factory.newTransformer(new StreamSource(stylesheet));
  
        // now lets style the given document
        DocumentSource source = new DocumentSource(document);
        DocumentResult result = new DocumentResult();
        transformer.transform(source, result);
  
        // return the transformed document
        return result.getDocument();
    }
    /**
     * 获得Element实例
     * @param document
     * @return Element实例
     */
    public Element getRootElement(Document document){
        
        Element rootElement = null;
        try {
            // A null document makes this call throw; the catch prints it and the method returns
            // null, which is how the constructors end up with a null root when reading fails.
            rootElement = document.getRootElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootElement;
    }
    
    /**
     * 获得XMLWriter实例
     * @param xmlfile
     * @param encoding
     * @return XMLWriter实例
     */
    public XMLWriter getXMLWriter(File xmlfile,String encoding){
        // Pretty-prints with the given encoding. On success the open FileOutputStream belongs to
        // the returned writer, and the caller must close that writer. The finally block closes the
        // stream only when the writer could not be built.
        XMLWriter xmlwriter = null;
        FileOutputStream fw = null;
        OutputFormat format = OutputFormat.createPrettyPrint();
        try {
            format.setEncoding(encoding);
            fw = new FileOutputStream(xmlfile);
            xmlwriter = new XMLWriter(fw,format);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (xmlwriter == null && fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return xmlwriter;
    }
    /**
     * 获得XMLWriter实例
     * @param stringwrite
     * @param encoding
     * @return XMLWriter实例
     */
    public XMLWriter getXMLWriter(StringWriter stringwrite,String encoding){
        
        // Closing a StringWriter has no effect, so the returned writer still writes into
        // stringwrite after the finally block runs.
        XMLWriter xmlwriter = null;
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding(encoding);
        try {
            xmlwriter = new XMLWriter(stringwrite,format);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(stringwrite != null){
                try {
                    stringwrite.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return xmlwriter;
    }
    /**
     * 存储字符串到文件中
     * @param fileName
     * @param content
     */
    public void saveStringToFile(String fileName,String content){
        // content.getBytes() uses the platform default charset, not the encoding field. The file
        // is created or truncated; if opening fails, nothing is written.
        File file = new File(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (out != null) {
                out.write(content.getBytes(),0,content.getBytes().length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 把XML写入文件
     * @param saveFilePath
     * @param document
     * @param encoding
     */
    public boolean writeXMLtoFile(String saveFilePath,Document document,String encoding) throws IOException{
    	File f = new File(saveFilePath);
    	return writeXMLtoFile(f,document,encoding);
    	
    }
    /**
     * 把XML写入文件
     * @param xmlfile
     * @param document
     * @param encoding 新指定的编码
     */
    public boolean writeXMLtoFile(File xmlfile,Document document,String encoding) throws IOException{
        // Pretty-prints document to xmlfile. A null or blank encoding keeps the current encoding
        // field. Any other value replaces that field for later calls as well: passing UTF-8 here
        // makes a later getXMLToString(Object) use UTF-8.
        XMLWriter xmlwriter = null;
        FileOutputStream fw = null;
        boolean succeed = false;
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            // The blank check trims first, so "  " counts as blank and the stored encoding is
            // used.
            if (encoding == null || "".equals(encoding.trim())) {
  
            }else{
                this.setEncoding(encoding);
            }
            format.setEncoding(this.getEncoding());
            fw = new FileOutputStream(xmlfile);
            xmlwriter = new XMLWriter(fw, format);
            xmlwriter.write(document);
            // An IOException while opening or writing is printed and the method returns false;
            // only an IOException from closing in finally reaches the caller.
            succeed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if (xmlwriter != null) {
                xmlwriter.close();
            }
            if (fw != null) {
                fw.close();
            }
        }
        return succeed;
    }
    /**
     * 把XML写入文件
     * @param saveFilePath
     * @param document
     * @throws IOException
     */
    public boolean writeXMLtoFile(String saveFilePath,Document document) throws IOException{
    	// Passing null keeps the stored encoding; see the File overload.
    	return this.writeXMLtoFile(saveFilePath,document,null);
    }
    /**
     * 把XML写入文件
     * @param xmlfile
     * @param document
     * @throws IOException
     */
    public boolean writeXMLtoFile(File xmlfile,Document document) throws IOException{
        return this.writeXMLtoFile(xmlfile,document,null);
    }
    /**
     * 把对象转换成XML字符串
     * @param obj
     * @param encoding
     * @return 转换后的XML字符串
     */
    public String getXMLToString(Object obj,String encoding){
        
        // XMLWriter.write(Object) chooses how to write by the object's type, so a Document, an
        // Element, a String or a List of nodes can be passed. The result is read back from the
        // StringWriter, and a failure leaves a partial or empty string.
        StringWriter writer = new StringWriter();
        XMLWriter xmlwriter  = this.getXMLWriter(writer,encoding);
        try {
            xmlwriter.write(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (xmlwriter != null) {
                try {
                    xmlwriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The close in finally flushes any buffered output into writer, so the buffer is complete
        // when it is read here.
        return writer.getBuffer().toString();
    }
    /**
     * 把对象转换成XML字符串(字符串编码采用默认的)
     * 注意：有些类型的对象不能正确转换，详情请参考XMLWriter类
     * @param obj
     * @return 转换后的XML字符串
     */
    public String getXMLToString(Object obj){
        return this.getXMLToString(obj, this.getEncoding());
    }
    
    /**
     * 获取元素的子元素数量
     * @param element 元素
     * @return 数量
     */
    public int getElementCount(Element element){
        // Counts direct child elements only; text and other node kinds are not included.
        return element.elements().size();
    }
    /**
     * 对Document对象使用xpath来读取定位元素
     * @param nodeString
     * @return List
     */
    public List getElementList(String nodeString){
        // Evaluates the XPath against the whole parsed document, so it needs a document loaded by
        // one of the constructors.
        return this.document.selectNodes(nodeString);
    }
    /**
     * 对Element对象使用xpath来读取定位元素
     * @param element
     * @param nodeString
     * @return List
     */
    public List getElementList(Element element,String nodeString){
        // An absolute path such as /rss/channel/item still starts at the document root; a relative
        // path starts at element.
        return element.selectNodes(nodeString);
    }
        /**
     * 对Element对象使用xpath来读取定位元素
     * 获取相同路径下的第一个元素
     * @param element
     * @param nodeString
     * @return 如果获取不到元素对象，则返回null
     */
    public Element getSingleElement(Element element,String nodeString){
        // Takes the first match in document order; the cast expects that match to be an element.
        return (Element)element.selectSingleNode(nodeString);
    }
    /**
     * 对Document对象使用xpath来读取定位元素
     * 获取相同路径下的第一个元素
     * @param nodeString
     * @return 如果获取不到元素对象，则返回null
     */
    public Element getSingleElement(String nodeString){
        return (Element)this.document.selectSingleNode(nodeString);
    }
    /**
     * 获取元素属性
     * @param element
     * @return List
     */
    public ArrayList getAttributes(Element element){
        // Adds the element's own attributes, then those of every descendant depth-first, to the
        // shared attributeList without clearing it. Two calls on the same element therefore return
        // a list holding each attribute twice.
        List att = element.attributes();
        for (int i = 0; i < att.size(); i++) {
            Attribute attr = (Attribute)att.get(i); 
            this.attributeList.add(attr);
        }
        this.getXMLAttributes(element);
        return this.attributeList;
    }
    /**
     * 迭代元素
     * @param element
     */
    public void getXMLAttributes(Element element){
        // Recursive helper: for each child it adds the child's attributes and then descends into
        // it, so a parent's attributes always come before those of its children.
        List element_el = element.elements();
        for (int i = 0; i < element_el.size(); i++) {
            Element el = (Element)element_el.get(i);
            List att = el.attributes();
            for (int j = 0; j < att.size(); j++) {
                Attribute attr = (Attribute)att.get(j);
                this.attributeList.add(attr);
            }
            this.getXMLAttributes(el);
        }
    }
    /**
     * 获得子元素
     * @param element
     */
    public void getXMLElements(Element element){
        // Adds only leaves, the descendants that have no child elements, and never element itself.
        // Called on a in <a><b/><c><d/></c></a>, it adds b, skips c but descends into it, and adds
        // d, giving [b, d].
        List el = element.elements();
        for (int i = 0; i < el.size(); i++) {
            Element ell = (Element)el.get(i);
            
            List att = ell.elements();
            if (att.size() == 0) {
                this.elementList.add(ell);
            }
            this.getXMLElements(ell);
        }
    }
    
    /**
     * 获得子元素
     * @param element
     * @return ArrayList 如果没有子元素，则返回空的ArrayList
     */
    public ArrayList getElements(Element element){
        // Returns the shared elementList itself, which still holds leaves from earlier calls
        // unless a caller cleared it.
        this.getXMLElements(element);
        return this.elementList;
    }
    /**
     * 获得元素子元素
     * @param nodeString xpath路径
     * @return ArrayList 如果没有子元素，则返回空的ArrayList
     */
    public ArrayList getElements(String nodeString){
        // Collects the leaves under every element the XPath selects into the shared list; the
        // inner call returns that same list, so its return value is not needed here.
        List list_el = this.getElementList(nodeString);
        this.getElements(list_el);
        return this.elementList;
    }
    /**
     * 获得子元素(不包括有子元素的元素)
     * @param element List
     * @return ArrayList
     */
    public ArrayList getElements(List element){
        
        // Each item is cast to Element, so the list should hold only elements.
        Element el_temp;
        for (int i = 0; i < element.size(); i++) {
            el_temp = (Element)element.get(i);
            this.getElements(el_temp);
        }
        return this.elementList;
    }
    
    /**
     * 获得子元素的节点名和节点值
     * @param element List
     * @return Hashtable
     */
    public Hashtable getElementNodeNameAndValue(List element){
        // Maps each leaf's name to its text. Keys are names alone, so if two leaves are both named
        // title, under one element or several, only the text of the last one visited is kept.
        Hashtable hash = new Hashtable();
        Element el_temp;
        for (int i = 0; i < element.size(); i++) {
            el_temp = (Element)element.get(i);
            // ellist is the shared elementList; it is cleared first so it holds only the leaves
            // of el_temp.
            this.elementList.clear();
            ArrayList ellist = this.getElements(el_temp); // 获取不包含子元素的子元素
            Element element_temp;
            for (int j = 0; j < ellist.size(); j++) {
                element_temp = (Element)ellist.get(j);
                String key = element_temp.getName();
                String value = element_temp.getText();
                hash.put(key,value);
            }
        }
        return hash;
    }
    /**
     * 获得子元素的节点名和节点值
     * @param element Element
     * @return Hashtable
     */
    public Hashtable getElementNodeNameAndValue(Element element){
        // Wraps the single element in a list so that it goes through the same clearing and
        // collecting path.
        List el_list = new ArrayList();
        el_list.add(element);
        return this.getElementNodeNameAndValue(el_list);
    }
    /**
     * 获得子元素的节点名和节点值
     * @param nodeString XPath节点
     * @return Hashtable
     */
    public Hashtable getElementNodeNameAndValue(String nodeString){
        return this.getElementNodeNameAndValue(this.getElementList(nodeString));
    }
    /**
     * 获得元素及其子元素的属性名和属性值
     * @param element List
     * @return Hashtable
     */
    public Hashtable getElementAttributeNameAndValue(List element){
        // For each element, the shared attributeList is cleared and then filled with the
        // attributes of that element and its descendants. Each pair is also printed to standard
        // output. A later attribute with the same name replaces an earlier one in the table.
        Hashtable hash = new Hashtable();
        Element element_temp;
        for (int i = 0; i < element.size(); i++) {
            
            element_temp = (Element)element.get(i);
            this.attributeList.clear();
            ArrayList att_list = this.getAttributes(element_temp);
            Attribute attri;
            for (int j = 0; j < att_list.size(); j++) {
                
                attri = (Attribute)att_list.get(j);
                String key = attri.getName();
                String value = attri.getValue();
                System.out.println(key+">>"+value);
                hash.put(key,value);
            }
        }
        return hash;
    }
    /**
     * 获得元素的属性名和属性值
     * @param element Element
     * @return Hashtable 不含子元素
     */
    public Hashtable getElementAttributeNameAndValue(Element element){
        // Covers only the element's own attributes, not its descendants', and does not touch
        // attributeList; a null element gives an empty table.
        Hashtable hash = new Hashtable();
        if (element == null) {
            return hash;
        }
        List attrs;
        attrs=element.attributes();
        for (int j = 0; j < attrs.size(); j++) {
            Attribute attri = (Attribute)attrs.get(j);
            String key = attri.getName();
            String value = attri.getValue();
            hash.put(key,value);
        }
        return hash;
    }
    /**
     * 获得元素及其子元素的属性名和属性值
     * @param nodeString XPath节点
     * @return Hashtable
     */
    public Hashtable getElementAttributeNameAndValue(String nodeString){
        return this.getElementAttributeNameAndValue(
            this.getElementList(nodeString));
    }
    /**
     * 把字符转换为Element对象
     * @param elementString
     * @return Element
     */
    public Element convertStringToElement(String elementString){
        
        Element el_temp = null;
        try {
            // Parses the string as a whole document with a fresh reader and returns its root,
            // which still belongs to that new document.
            el_temp = this.getRootElement(this.createReader().read(new StringReader(elementString)));
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return el_temp;
    }
    /**
     * 释放内存
     */
    public void closeAll(){
        // Empties the root and the document and drops the reader. Afterwards, queries on this
        // object find nothing, and initXML has to recreate the reader before another file read.
        try {
            if (this.rootElement != null) {
                
                this.rootElement.clearContent();
            }
            if (this.document != null) {
                
                this.document.clearContent();
            }
            if (this.reader != null) {
                
                this.reader = null;
            }
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    /**
     * @param outfile
     * @param document
     * @return boolean
     */
    public boolean createXMLFile(File outfile,Document document,String charset){
        
        try {
            // Same as writeXMLtoFile, except that an IOException, including one from closing, is
            // printed and reported as false.
            return this.writeXMLtoFile(outfile,document,charset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 创建一个Document对象
     * @param rootElementName
     * @return Document实例
     */
    public Document createDocument(String rootElementName){
        // The new root is reachable through getRootElement on the returned document.
        Document document = DocumentHelper.createDocument();
        document.addElement( rootElementName );
        return document;
    }
    
    /**
     * 向一个元素对象添加一个新的元素
     * @param element
     * @param elementName
     * @return Element
     */
    public Element addElement(Element element,String elementName){
        return element.addElement(elementName);
    }
    
    /**
     * 把一个Element对象添加到另一个Element中
     * @param sourceElement
     * @param newElement
     * @return Element
     */
    public Element addElement(Element sourceElement,Element newElement){
        
        try {
            sourceElement.add(newElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceElement;
    }
    
    /**
     * 把一个Element对象添加到另一个Element中
     * @param sourceElement
     * @param sourceElementNodeString
     * @param newElement
     * @return Element
     */
    public Element addElement(Element sourceElement,String sourceElementNodeString,Element newElement){
        
        // Adds newElement to the first element under sourceElement that the XPath selects, and
        // returns sourceElement, not that target. When nothing matches, el is null; the resulting
        // exception is caught together with any other from add, and the tree is left unchanged.
        Element el = this.getSingleElement(sourceElement,sourceElementNodeString);
        try {
            el.add(newElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceElement;
    }
    
    /**
     * 向元素添加一个属性
     * @param element
     * @param attributeName
     * @param attributeValue
     * @return Element
     */
    public Element addAttribute(Element element,String attributeName,String attributeValue){
        return element.addAttribute(attributeName,attributeValue);
    }
    /**
     * 向元素中配置CDATA码来避免某些字符被过滤掉
     * @param element
     * @param text
     * @return Element
     */
    public Element addCDATA(Element element,String text){
        return element.addCDATA(text);
    }
    /**
     * 向元素中添加文本
     * @param element
     * @param text
     * @return Element
     */
    public Element addText(Element element,String text){
        return element.addText(text);
    }
        
    /**
     * 向Document添加注释
     * @param document
     * @param text
     */
    public void addComment(Document document,String text){
        document.addComment(text);
    }
        
    /**
     * 向元素中添加注释
     * @param element
     * @param text
     */
    public void addComment(Element element,String text){
        element.addComment(text);
    }
    
    /**
     * 向Document添加DTD
     * @param document
     * @param beans
     * @param pub
     * @param url
     */
    public void addDocType(Document document,String beans,String pub,String url){
        document.addDocType(beans,pub,url);
    }
    /**
     * 移除一个元素中的属性
     * @param element
     * @param attributeName
     * @return boolean
     */
     public boolean removeAttribute(Element element,String attributeName){
        Attribute attr = element.attribute(attributeName);
         return element.remove(attr);
     }
    /**
     * 移除多个Element对象中一个相同的属性
     * @param element
     * @param attributeName
     * @return int 删除的属性总数
     */
    public int removeAttribute (List element, String attributeName){
        // Counts only the elements where removal returned true, so elements without the attribute
        // add nothing.
        int count = 0;
        Element element_temp;
        boolean isremove = false;
        for (int i = 0; i < element.size(); i++) {
            element_temp = (Element)element.get(i);
            isremove = this.removeAttribute(element_temp,attributeName);
            if (isremove) {
                count++;
            }
        }
        return count;
    }
     /**
      * 判断Element元素中的属性名和值是否与元素中的一致，如果是则删除属性
      * @param element
      * @param attributeName
      * @param attributeValue
      * @return boolean
      */
      public boolean removeAttribute(Element element,String attributeName,String attributeValue){
          boolean isremove = false;
          Attribute attr = element.attribute(attributeName);
          if (attr == null) {
              return isremove;
          }
          String attr_value = attr.getValue();
          // A null value is compared as the empty string; the comparison is exact and
          // case-sensitive, so the value "1" does not match " 1".
          attr_value = attr_value == null ? "" : attr_value;
          if (attr_value.equals(attributeValue)) {
              isremove = element.remove(attr);
          }
          
          return isremove;
      }
     /**
      * 判断多个Element元素中的属性名和值是否与元素中的一致，如果是则删除属性
      * @param element
      * @param attributeName
      * @param attributeValue
      * @return int 删除的属性总数
      */
     public int removeAttribute(List element,String attributeName,String attributeValue){
         int count = 0;
         Element element_temp;
         boolean isremove = false;
         for (int i = 0; i < element.size(); i++) {
             element_temp = (Element)element.get(i);
             isremove = this.removeAttribute(element_temp,attributeName,attributeValue);
              
             if (isremove) {
                 count++;
             }
         }
         return count;
     }
     /**
      * 删除一个元素
      * @param element 父元素
      * @param removeElement 将要被删除的元素
      * @return boolean
      */
     public boolean removeElement(Element element,Element removeElement){
         // remove returns false when removeElement is not among element's content.
         return element.remove(removeElement);
     }
  
    /**
     * @param args
     */
    public static void main(String[] args) {

        String url = "http://rss.sina.com.cn/sports/global/photo.xml";
        
        Dom4jReadXML xml = new Dom4jReadXML();
        URL url_ = xml.getURL(url);
        
        // Replaces the empty object with one that has fetched the feed and parsed it as UTF-8; the
        // first instance was only needed for getURL.
        xml = new Dom4jReadXML(url_,"utf-8");
        Element el = null;
        // The absolute XPath is evaluated from the document root even though rootElement is
        // passed.
        List list = xml.getElementList(xml.rootElement,"/rss/channel/item/title");
        
        for (int i = 0; i < list.size(); i++) {
            el = (Element)(list.get(i));
        }
        // Prints the whole document, pretty-printed in the encoding set by the constructor.
        System.out.println(xml.getXMLToString(xml.document));
    }

}
