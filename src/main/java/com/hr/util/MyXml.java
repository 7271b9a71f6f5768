/*
 * Parses XML from a string or a file into a JDOM document, with external entities turned off, and
 * keeps its root element for slash-separated path lookups, small edits and serialization back to
 * text. The path methods split on "/" and never look up the first segment, which stands for the
 * root whatever its name; some walk from the root's first matching child, others from the root
 * itself. The static helpers escape text for XML and build a nested element tree from flat rows of
 * parent id, id and name, each level found by matching parent ids. The edit methods change the
 * shared document in place, and the lookups return null when parsing failed and no root was set.
 */
package com.hr.util;

import com.hr.message.MsgParmBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class MyXml {

    /**
     * Parsed when the constructor gets something other than a String or File, so such input yields
     * an empty root element.
     */
    private String xmlText = "<root/>";

    private Document document = null;

    /**
     * Left null if parsing fails; the lookup and edit methods start from it, and getCurrentEl
     * returns null while it is unset.
     */
    public Element rootEl = null;

    /**
     * Used only to turn a string into bytes for the parser, so it should agree with any encoding
     * named in the string's XML declaration.
     */
    private String encoding = "utf-8";

    private final static String QUOT = "&quot;"; // 引号

    private final static String AMP = "&amp;"; // &

    private final static String LT = "&lt;"; // <

    private final static String GT = "&gt;"; // >

    private final static String APOS = "&apos;";// 单引号

    /**
     * A String is parsed as XML text and a File is read from disk; a null charset or an empty one
     * keeps utf-8.
     */
    public MyXml(Object xmlStr, String charset) {
        if (xmlStr != null && xmlStr instanceof String) {
            xmlText = (String) xmlStr;
        }
        if (charset != null && charset.length() > 0) {
            encoding = charset;
        }

        try {

            if (xmlStr instanceof File) {
                document = buildDocument((File) xmlStr);
            } else {
                document = buildDocument(xmlText);
            }
            // A failed parse gives a null document, so this call throws; the catch below logs it
            // and rootEl stays null.
            rootEl = document.getRootElement();

        } catch (Exception ex) {

            ex.printStackTrace();
            Log.error(ex);
        }
    }

    public MyXml(Object xmlStr) {
        this(xmlStr, null);
    }

    /**
     * el must belong to a document; the wrapper takes that document's root, not el, and keeps the
     * default text and encoding.
     */
    public MyXml(Element el) {
        document = el.getDocument();
        rootEl = document.getRootElement();
    }

    /**
     * Escapes &, <, > and " for XML. With isValue false an empty result is replaced by a usable
     * element name, since the builders below also pass names through here.
     */
    public static String formatXml(String str, boolean isValue) {

        if (str == null || str.equals("")) {
            if (isValue) {
                return "";
            } else {
                return "nullNode";// 用于生成xml时的空节点名
            }
        }
        // The four entities are first swapped for placeholders so the bare-& pass does not
        // double-escape them. For example, "a&b &lt;" becomes "a&amp;b &lt;".
        if (str.indexOf("&") != -1) {

            String tempStr = str;

            tempStr = IncString.str_Replace(tempStr, QUOT,
                    "^^$$^^shuangyinhao^^$i$^^");
            tempStr = IncString.str_Replace(tempStr, AMP,
                    "^^$$^^yuhuosign^^$i$^^");
            tempStr = IncString.str_Replace(tempStr, LT,
                    "^^$$^^leftjinkuohao^^$i$^^");
            tempStr = IncString.str_Replace(tempStr, GT,
                    "^^$$^^rightjinkuohao^^$i$^^");

            // Runs only when a bare & is left after the known entities are set aside; a string
            // whose & all belong to those entities keeps them unchanged.
            if (tempStr.indexOf("&") != -1) {
                tempStr = IncString.str_Replace(tempStr, "&", AMP);
                tempStr = IncString.str_Replace(tempStr,
                        "^^$$^^shuangyinhao^^$i$^^", QUOT);
                tempStr = IncString.str_Replace(tempStr,
                        "^^$$^^yuhuosign^^$i$^^", AMP);
                tempStr = IncString.str_Replace(tempStr,
                        "^^$$^^leftjinkuohao^^$i$^^", LT);
                tempStr = IncString.str_Replace(tempStr,
                        "^^$$^^rightjinkuohao^^$i$^^", GT);
                str = tempStr;
            }
        }

        // This runs after the & handling so the &amp; it produces is not escaped again.
        str = IncString.str_Replace(str, "<", LT);
        str = IncString.str_Replace(str, ">", GT);
        // The apostrophe is not escaped, so the result suits element text and double-quoted
        // attributes.
        str = IncString.str_Replace(str, "\"", QUOT);

        return str;

    }

    /**
     * 功能描述：用于返回指定节点/节点属性的值 ***
     * 
     * @param nodeStr:
     *            指定节点
     * @param attribute:
     *            指定节点属性
     */
    public String getNodeInfo(String nodeStr, String attribute) {

        Element tEle = null;
        String returnStr = "";
        // Returns "" when the path is not found or the attribute is missing, never null.
        tEle = getNodeObj(nodeStr);

        if (tEle == null) {
            return "";
        }

        // A null attribute name or an empty one selects the element's own text instead.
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
        String[] arry = null;
        nodeList = getNodeObjS(nodeStr);

        return null;
    }

    /**
     * 功能描述：用于返回指定节点对象 ***
     * 
     * @param nodeStr:
     *            指定节点
     */
    public Element getNodeObj(String nodeStr) {
        Element tEle = null;

        // 以/分开字符串
        String[] temp = Md5.split(nodeStr, "/");
        int len = temp.length;
        // Index 0 is skipped, so "root/items/item" resolves to
        // root.getChild("items").getChild("item"), the first match at each step; a one-segment
        // path gives null rather than the root.
        if (len >1) {

            tEle = rootEl.getChild(temp[1]); 
        }

        for (int i = 2; i < len; i++) {
            if (tEle != null) {
                tEle = tEle.getChild(temp[i] );
            } else {
                // Stops at the first missing step and returns null.
                return tEle;
            }
        }

        return tEle;

    }

    /**
     * Returns every child that carries the last segment's name. The segments in between pick the
     * first match at each level, and a path with fewer than two segments gives null.
     */
    public List getNodeObjS(String nodeStr) {
        Element tEle = null;
        List nodeList = null;

        // 以/分开字符串
        String[] temp = Md5.split(nodeStr, "/");
        int len = temp.length;
        if (len > 1) {
            // With "root/item" the list comes from the root itself; with "root/items/item" it
            // comes from the root's first "items" child.
            tEle = len > 2 ? rootEl.getChild(temp[1]) : rootEl;
        }

        for (int i = 2; i < len - 1; i++) {
            if (tEle != null) {
                tEle = tEle.getChild(temp[i]);
            } else {
                return nodeList;
            }
        }
        if (tEle != null) {
            nodeList = tEle.getChildren(temp[len - 1]);
        }

        return nodeList;
    }

    /**
     * Both builders turn off external general and parameter entities, so entity references cannot
     * pull in outside content.
     */
    private Document buildDocument(String str) {
        SAXBuilder saxBuilder = new SAXBuilder();
        // 禁止解析外部实体
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try {
            // read in your XML using SAX
            doc = saxBuilder.build(new ByteArrayInputStream(str
                    .getBytes(encoding)));

        } catch (IOException je) {
            je.printStackTrace();
        } catch (JDOMException e) {
            e.printStackTrace();

        }
        // The exception is only printed, so a parse error shows up to the caller as a null
        // document.
        return doc;
    }

    /**
     * Unlike the string version, this one catches every exception and also logs its message.
     */
    private Document buildDocument(File f) {

        SAXBuilder saxBuilder = new SAXBuilder();
        // 禁止解析外部实体
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try {
            // read in your XML using SAX
            doc = saxBuilder.build(f);
        } catch (Exception je) {

            je.printStackTrace();
            Log.error(je.getMessage());

        }

        return doc;

    }

    public String getThisXmlString() {

        // Always serializes as gb2312, whatever charset was used for parsing.
        return xmlToString(document, "gb2312");
    }

    /**
     * 取当前节点
     * 
     * @param nodeStr
     * @return:Element
     */
    public Element getCurrentEl(String nodeStr) {
        Element tEle = null;

        String[] temp = Md5.split(nodeStr, "/");

        int len = temp.length;
        if (rootEl == null) {
            return null;
        }

        // Starts at the root, so a one-segment path such as "root" returns the root, where
        // getNodeObj would return null.
        tEle = rootEl;

        for (int i = 1; i < len; i++) {
            if (tEle != null) {
                tEle = tEle.getChild(temp[i]);
            } else {
                return tEle;
            }
        }
        return tEle;
    }

    /**
     * One row per child of the path's element: its name and its own text.
     */
    public String[][] ChildNodeAndValueArr(String nodeParent) {
        return getNodeValues(nodeParent, "", "", "self");
    }

    /**
     * One row per child: its name and the text of its grandchild named childNodeName, or null
     * where there is none.
     */
    public String[][] childListOneNodeAndValue(String nodeParent,
            String childNodeName) {
        return getNodeValues(nodeParent, childNodeName, "", "child");
    }

    /**
     * One row per child: its name and its AttriName attribute value, or "" where it is missing.
     */
    public String[][] ChildNodeAttriAndValue(String nodeParent, String AttriName) {
        return getNodeValues(nodeParent, AttriName, "attri", "");
    }

    /**
     * type "attri" (any case) reads an attribute named signChild; any other type reads the text of
     * a grandchild named signChild.
     */
    public String[][] getNodeArr(String nodeParent, String signChild, String type) {
        return getNodeValues(nodeParent, signChild, type, "child");
    }

    /**
     * Returns null when the path does not resolve. For <p><a x="1">t</a><b/></p>, attri mode with
     * "x" gives {{"a","1"},{"b",""}} and self mode gives {{"a","t"},{"b",""}}.
     */
    private String[][] getNodeValues(String nodeParent, String signChild,
            String type, String valueType) {

        Element tEle = null;
        String returnStr = "";
        String[][] getNodeArr = null;
        tEle = getCurrentEl(nodeParent);

        if (tEle == null) {
            return null;
        }
        List childList = tEle.getChildren();
        if (childList != null) {
            int NodeNum = childList.size(); // 父节点下的子节点数
            // Each row holds the child's name and a value, in document order.
            getNodeArr = new String[NodeNum][2];
            for (int j = 0; j < NodeNum; j++) {
                Element childEl = (Element) childList.get(j);
                if (childEl != null) {
                    String tempNode = childEl.getName();
                    getNodeArr[j][0] = tempNode;
                    // type must not be null.
                    if (type.equalsIgnoreCase("attri")) {
                        if (childEl.getAttribute(signChild) != null) {
                            getNodeArr[j][1] = childEl.getAttribute(signChild)
                                    .getValue();
                        } else {
                            getNodeArr[j][1] = "";
                        }

                    } else {
                        if (valueType != null && valueType.equals("self")) {
                            getNodeArr[j][1] = childEl.getText();
                        } else {
                            // getChildText gives null when the grandchild is missing, so rows can
                            // hold null here.
                            getNodeArr[j][1] = childEl.getChildText(signChild);
                        }
                    }
                }
            }
        }
        return getNodeArr;
    }

    /**
     * 为某节点添加属性
     * 
     * @param nodeParent
     *            节点路径
     * @param attriName
     *            节点属 性名
     * @param attriVal
     *            属性值
     * @return Document
     */
    public Document addAttri(String nodeParent, String attriName, String attriVal) {
        // Returns the owning document, or null when the path does not resolve.
        Document mydoc = null;
        Element curEl = getCurrentEl(nodeParent);
        attriName = formatXml(attriName, false);
        attriVal = attriVal == null ? "" : attriVal;

        if (curEl != null && attriName != null) {
            // An attribute that already exists keeps its value; this only adds new ones.
            if (curEl.getAttributeValue(attriName) == null) {
                curEl.setAttribute(attriName, attriVal);
            }
            mydoc = curEl.getDocument();
        }
        return mydoc;
    }

    /**
     * Appends text after any existing content rather than replacing it; the path must resolve,
     * since the element is used without a null check.
     */
    public void setNodeText(String nodeStr, String text) {
        Element curEl = getCurrentEl(nodeStr);
        curEl.addContent(text);

    }

    /**
     * 在某节点下添加节点元素， 如果改节点元素已经存在，则不添加，
     * 
     * @param nodeParent
     * @param nodename
     * @param nodeText
     * @return
     */
    public Document addNode(String nodeParent, String nodename, String nodeText) {
        // Adds the child only if no child with that name exists yet, and returns the document, or
        // null when the path does not resolve.
        Document mydoc = null;
        Element curEl = getCurrentEl(nodeParent);
        nodename = formatXml(nodename, false);
        if (curEl != null) {
            Element e = curEl.getChild(nodename);
            if (e == null) {
                nodeText = nodeText == null ? "" : nodeText;
                Element E = new Element(nodename);
                E.setText(nodeText);
                curEl.addContent(E);
            }
            mydoc = curEl.getDocument();
        }
        return mydoc;
    }

    // 将一个document对象转换成Xml格式的字符串 ***
    public static String xmlToString(Document domObj, String encoding) {

        if (domObj == null) {
            return "";
        }
        try {
            // No indent, new lines on, and the given charset for output.
            XMLOutputter outputter = new XMLOutputter("", true, encoding);
            ByteArrayOutputStream strTmp = new ByteArrayOutputStream();
            // Only the root element is written, and the XML declaration is added by hand below, so
            // content outside the root element is left out.
            outputter.output(domObj.getRootElement(), strTmp);
            return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>"
                    + strTmp.toString(encoding);
        } catch (IOException e) {

            Log.error(e.getMessage());
        }
        // Reached only after an IOException, which is logged; a null document gives "" instead.
        return null;

    }

    // /////////组织结构共用方法
    public static Element getStrus(Element parentNode, String[][] itemArr,
            String parentSuper) {
        // Builds the tree without permission children.
        return getStrus(parentNode, itemArr, parentSuper, null, null);
    }

    /**
     * itemArr rows are {parentId, id, name}. Each row whose parent id is parentSuper becomes a
     * child element of parentNode, then gets its own children in turn, or permission children if
     * it is a leaf.
     */
    public static Element getStrus(Element parentNode, String[][] itemArr,
            String parentSuper, String[][] permitArr, MsgParmBean mb) {
        Element El = parentNode;
        if (parentNode == null) {
            return null;
        }
        if (itemArr == null) {
            return parentNode;
        }
        // Returns parentNode unchanged when nothing has parentSuper as its parent.
        String[][] tempItemArr = getChildArr(itemArr, parentSuper);
        if (tempItemArr == null) {
            return parentNode;
        }
        String itemIdStr = "";
        try {
            for (int j = 0; j < tempItemArr.length; j++) {
                String tempID = tempItemArr[j][1];
                String tempName = tempItemArr[j][2];
                tempName = formatXml(tempName, false);
                // The item's escaped name becomes the element name.
                Element E = new Element(tempName);
                El.addContent(E);
                // 得到下级项的数组
                String[][] tempArr = getChildArr(itemArr, tempID);
                if (tempArr != null && tempArr.length > 0) {
                    Element subEl = E;
                    El = getStrus(subEl, itemArr, tempID, permitArr, mb);
                    // The recursive call returns the element it was given, so stepping to its
                    // parent restores El to this level's parent before the next sibling is added.
                    El = El.getParent();
                } else if (permitArr != null && permitArr.length > 0) {
                    Element subEl = E;
                    for (int p = 0; p < permitArr.length; p++) {
                        String permitName = permitArr[p][1];
                        permitName = formatXml(permitName, false);
                        Element cE = new Element(permitName);
                        if (mb != null) {
                            // For item id "12" and permission row {"3", "view"} the key is
                            // "A12-3"; the child gets "true" only when mb holds the permission's
                            // escaped name under that key.
                            String tempSign = "A" + tempID + "-"
                                    + permitArr[p][0];
                            if (mb.get(tempSign).equals(permitName)) {
                                cE.setText("true");
                            }
                        }
                        subEl.addContent(cE);
                    }
                }
            }
        } catch (Exception ex) {
            // Whatever was added before the error stays in the tree, and El is still returned.
            ex.printStackTrace();
            Log.error("形成权限xml错误!!!  ");
        }
        return El;
    }

    /**
     * Returns the rows of parentArr whose first cell equals parentSuper; each row's first cell
     * must not be null.
     */
    public static String[][] getChildArr(String[][] parentArr,
            String parentSuper) {

        String ids = "";
        if (parentArr == null) {
            return null;
        }
        for (int j = 0; j < parentArr.length; j++) {
            String tempSuper = parentArr[j][0];
            if (tempSuper.equals(parentSuper)) {
                // Matching row indexes are joined, so matches at rows 0 and 2 give ",0,2", which
                // is split and parsed back below.
                ids = ids + "," + j;
            }
        }

        String[] bArr = Md5.split(ids, ",");

        if (bArr == null) {
            return null;
        }
        // Sized by the split, so a slot that is not filled keeps a fresh row of three nulls.
        String[][] returnArr = new String[bArr.length][3];
        for (int j = 0; j < bArr.length; j++) {
            int num = IncString.formatInt(bArr[j]);
            if (num >= 0) {
                // The row array is shared with parentArr, not copied.
                returnArr[j] = parentArr[num];
            }
        }

        return returnArr;
    }

    public static Element setVal(Element El, MsgParmBean md) {
        return El;
    }

    // 测试解析xml
    public static void main(String[] args) throws Exception {

        String s = "<?xml version=\"1.0\" encoding=\"gb2312\"?><root><items><item><zctitle><![CDATA[纪念品]]></zctitle><zcmoney><![CDATA[2800]]></zcmoney></item><item><zctitle><![CDATA[钢笔]]></zctitle><zcmoney><![CDATA[299]]></zcmoney></item><item><zctitle><![CDATA[其它(纸、电影票)]]></zctitle><zcmoney><![CDATA[2000]]></zcmoney></item></items></root>";

        MyXml xm = new MyXml(s, "gb2312");
        // Resolves the three item elements under items; each child's CDATA content reads back as
        // plain text.
        List items = xm.getNodeObjS("root/items/item");
        for (int jj = 0; jj < items.size(); jj++) {
            Element el = (Element) items.get(jj);
            List childItem = el.getChildren();
            for (int ii = 0; ii < childItem.size(); ii++) {
                Element itemEl = (Element) childItem.get(ii);

                System.out.print(itemEl.getName());
                System.out.println("=" + itemEl.getTextTrim());
            }

        }

    }

}
