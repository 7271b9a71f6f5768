/*
 * Wraps a JDOM document built from an XML string or a File, and reads and edits it through
 * slash-separated paths. Paths are split on "/", the first segment is taken to be the root and is
 * never checked, and each later segment picks the first child with that name. If parsing fails the
 * error is logged and rootEl stays null, so lookups return "" or null. The static helpers escape
 * text, serialize a document, and build a nested permission tree from flat rows; they do not use
 * any instance state.
 */
package com.hr.util;

import com.hr.message.MsgParmBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class HrXml {

    /**
     * Parsed whenever the constructor argument is not a String, so a null or other object yields a
     * document holding only an empty root element.
     */
    private String xmlString = "<root/>";

    private Document doc = null;

    /**
     * Stays null when parsing failed; every path lookup starts from here.
     */
    public Element rootEl = null;

    /**
     * A string is encoded with this charset into bytes before parsing, so it should agree with any
     * encoding the XML text declares.
     */
    private String charset = "utf-8";
    /**
     * Normal &#034; is replaced with &quot;
     */
    private static final String QUOT = "&quot;";

    /**
     * Normal &#038; is replaced with &amp;
     */
    private static final String AMP = "&amp;";

    /**
     * Normal &#060; is replaced with &lt;
     */
    private static final String LT = "&lt;";

    /**
     * Normal &#062; is replaced with &gt;
     */
    private static final String GT = "&gt;";

    /**
     * For apostrophe or single quote. &#039; or &#x27; is replaced with &apos;
     */
    private static final String APOS = "&apos;";

    public HrXml(Object xmlStr, String charset) {
        if (xmlStr != null && xmlStr instanceof String) {
            this.xmlString = (String) xmlStr;
        }
        if (charset != null && charset.length() > 0) {
            this.charset = charset;
        }
        try {
            // A File is parsed directly and leaves xmlString at its default; any other object,
            // null included, parses xmlString.
            if (xmlStr instanceof File) {
                doc = buildDocument((File) xmlStr);
            } else {
                doc = buildDocument(this.xmlString);
            }
            // buildDocument returns null on a parse error, so this line then throws a
            // NullPointerException, which the catch below logs, and rootEl stays null.
            rootEl = doc.getRootElement();
        } catch (Exception ex) {
            Log.error(ex);
        }

    }

    public HrXml(Object xmlStr) {
        this(xmlStr, null);
    }

    /**
     * Uses the root of the document that el belongs to, not el itself, so passing a nested element
     * still gives access to the whole tree; charset and xmlString keep their defaults.
     */
    public HrXml(Element el) {
        doc = el.getDocument();
        rootEl = doc.getRootElement();
    }

    /**
     * Escapes text for XML. Null or empty input gives "" for a value and "nullNode" for a name, so
     * a name is never empty. Example: "a&b&lt;" becomes "a&amp;b&lt;".
     */
    public static String formatXml(String str, boolean isValue) {
        if (str == null || str.equals("")) {
            if (isValue) {
                return "";
            } else {
                return "nullNode";
            }
        } else {
            // Existing &quot; &amp; &lt; &gt; are parked under placeholders so the global &
            // replacement does not turn them into &amp;lt; and the like.
            if (str.indexOf("&") != -1) {
                String tempStr = str;
                tempStr = IncString.str_Replace(tempStr, "&quot;",
                                           "^^$$^^shuangyinhao^^$i$^^");
                tempStr = IncString.str_Replace(tempStr, AMP,
                                           "^^$$^^yuhuosign^^$i$^^");
                tempStr = IncString.str_Replace(tempStr, LT,
                                           "^^$$^^leftjinkuohao^^$i$^^");
                tempStr = IncString.str_Replace(tempStr, GT,
                                           "^^$$^^rightjinkuohao^^$i$^^");
                // The text is rewritten only when a bare & is left after parking; otherwise str
                // keeps its original entities unchanged. Only the four parked entities are
                // protected, so with a bare & present "&apos;" becomes "&amp;apos;".
                if (tempStr.indexOf("&") != -1) {
                    tempStr = IncString.str_Replace(tempStr, "&", AMP);
                    tempStr = IncString.str_Replace(tempStr, "^^$$^^shuangyinhao^^$i$^^",
                                               QUOT);
                    tempStr = IncString.str_Replace(tempStr, "^^$$^^yuhuosign^^$i$^^",
                                               AMP);
                    tempStr = IncString.str_Replace(tempStr, "^^$$^^leftjinkuohao^^$i$^^",
                                               LT);
                    tempStr = IncString.str_Replace(tempStr,
                                               "^^$$^^rightjinkuohao^^$i$^^", GT);

                    str = tempStr;
                }
            }
            // These run on every non-empty input, after the & handling, so no new < > or " can be
            // escaped twice; single quotes are left as they are.
            str = IncString.str_Replace(str, "<", LT);
            str = IncString.str_Replace(str, ">", GT);
            str = IncString.str_Replace(str, "\"", QUOT);

            return str;
        }
    }

    /**
     * Returns the named attribute's value when an attribute name is given, and the element's own
     * text otherwise; gives "" when the path does not resolve or the attribute is absent.
     */
    public String getNodeInfo(String nodeStr, String attribute) {
        Element tEle = null;
        String returnStr = "";

        tEle = getNodeObj(nodeStr);
        if (tEle == null) {
            return "";
        }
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
     * For "root/a/b" this returns root.getChild("a").getChild("b"). A one-segment path returns
     * null here, whereas getCurrentEl returns the root for it.
     */
    public Element getNodeObj(String nodeStr) {
        Element tEle = null;
        int len;
        String[] temp = Md5.split(nodeStr, "/");
        len = temp.length;
        if (len > 1 && rootEl != null) {
            tEle = rootEl.getChild(temp[1]);
        }
        for (int i = 2; i < len && tEle != null; i++) {
            tEle = tEle.getChild(temp[i]);
        }
        return tEle;
    }

    /**
     * Walks to the parent of the last segment and returns all of that parent's children named by
     * the last segment. For "root/a/b" that is every b under the first a. Returns null for a
     * one-segment path or for a parent that does not resolve.
     */
    public List getNodeObjS(String nodeStr) {
        Element tEle = null;
        List nodeList = null;
        int len;
        String[] temp = Md5.split(nodeStr, "/");
        len = temp.length;
        if (len > 1 && rootEl != null) {
            tEle = rootEl;
        }
        if (tEle != null) {
            for (int i = 1; i < len - 1 && tEle != null; i++) {
                tEle = tEle.getChild(temp[i]);
            }
            if (tEle != null) {
                nodeList = tEle.getChildren(temp[len - 1]);
            }
        }
        return nodeList;
    }

    /**
     * On an I/O or parse error, which includes an unsupported charset name since that is an
     * IOException, the stack trace is printed and null is returned.
     */
    private Document buildDocument(String str) {
        SAXBuilder saxBuilder = new SAXBuilder();
        // 不解析外部实体
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try {
            doc = saxBuilder.build(new ByteArrayInputStream(str.getBytes(charset)));
        } catch (IOException je) {
            je.printStackTrace();
        } catch (JDOMException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Unlike the string form, a failure here logs only the exception message.
     */
    private Document buildDocument(File f) {
        SAXBuilder saxBuilder = new SAXBuilder();
        // 不解析外部实体
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try {
            doc = saxBuilder.build(f);
        } catch (Exception je) {
            Log.error(je.getMessage());
        }

        return doc;
    }

    /**
     * Same walk as getNodeObj, except that a one-segment path such as "root" returns the root
     * element itself.
     */
    public Element getCurrentEl(String nodeStr) {
        Element tEle = null;
        int len;
        String[] temp = Md5.split(nodeStr, "/");
        len = temp.length;
        if (rootEl == null) {
            return null;
        }
        tEle = rootEl;
        for (int i = 1; i < len && tEle != null; i++) {
            tEle = tEle.getChild(temp[i]);
        }
        return tEle;
    }

    /**
     * Pairs each child's name with its own text.
     */
    public String[][] ChildNodeAndValueArr(String nodeParent) {
        return queryNodes(nodeParent, "", "", "self");
    }

    /**
     * Pairs each child's name with the text of that child's first child named childNodeName.
     */
    public String[][] childListOneNodeAndValue(String nodeParent,
                                               String childNodeName) {
        return queryNodes(nodeParent, childNodeName, "", "child");
    }

    /**
     * Because type is "attri", the attribute branch of queryNodes is always taken, and the empty
     * valueType is ignored.
     */
    public String[][] ChildNodeAttriAndValue(String nodeParent,
                                             String AttriName) {
        return queryNodes(nodeParent, AttriName, "attri", "");
    }

    /**
     * Any type other than "attri", in any letter case, falls into child-text mode.
     */
    public String[][] getNodeArr(String nodeParent, String signChild,
                                 String type) {
        return queryNodes(nodeParent, signChild, type, "child");
    }

    /**
     * Builds one [name, value] row for each direct child of the node at nodeParent, in document
     * order, or returns null when that node is missing. type must not be null. The value is an
     * attribute when type is "attri", the child's own text when valueType is "self", and otherwise
     * the text of the child's first child named signChild, which is null when there is no such
     * child.
     */
    private String[][] queryNodes(String nodeParent, String signChild,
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
            int NodeNum = childList.size();
            getNodeArr = new String[NodeNum][2];
            for (int j = 0; j < NodeNum; j++) {
                Element childEl = (Element) childList.get(j);
                if (childEl != null) {
                    String tempNode = childEl.getName();
                    getNodeArr[j][0] = tempNode;
                    if (type.equalsIgnoreCase("attri")) {
                        if (childEl.getAttribute(signChild) != null) {
                            getNodeArr[j][1] = childEl.getAttribute(signChild).
                                               getValue();
                        } else {
                            getNodeArr[j][1] = "";
                        }
                    } else {
                        if (valueType != null && valueType.equals("self")) {
                            getNodeArr[j][1] = childEl.getText();
                        } else {
                            getNodeArr[j][1] = childEl.getChildText(signChild);
                        }
                    }
                }
            }
        }
        return getNodeArr;
    }

    /**
     * Returns "" both when the path does not resolve and when the attribute is missing, so callers
     * cannot tell those two cases apart.
     */
    public String myNodeAttri(String nodeStr, String attriName) {
        Element tEle = null;
        String returnStr = "";

        tEle = getNodeObj(nodeStr);
        if (tEle == null) {
            return "";
        }
        Attribute att = tEle.getAttribute(attriName);
        if (att != null) {
            returnStr = att.getValue();
        }
        return returnStr;
    }

    /**
     * Returns [name, text] for each direct child of the node at nodeStr, or null when the node is
     * missing. Because it resolves through getNodeObj, a one-segment path such as "root" gives
     * null rather than the root's children.
     */
    public String[][] myChildNodeAndValue(String nodeStr) {
        String[][] arr = null;
        Element tEle = null;
        String returnStr = "";

        tEle = getNodeObj(nodeStr);
        List li = new ArrayList();

        if (tEle != null) {
            li = tEle.getChildren();
            if (li == null) {
                return null;
            }
            arr = new String[li.size()][2];
            int i = 0;
            for (i = 0; i < li.size(); i++) {
                Element ecl = (Element) li.get(i);
                if (ecl != null) {
                    String Node = ecl.getName();
                    String val = ecl.getText();
                    arr[i][0] = Node;
                    arr[i][1] = val;
                }
            }
        }
        return arr;
    }

    /**
     * 得到nodeStr下 名为nodeStr的全部节点值
     */
    public String[] myNodeValues(String nodeStr) {
        // Splits at the last "/": for "root/a/b" it lists the children of root/a and keeps the
        // texts of those named b, in document order. Gives null when there is no "/", when the
        // parent is not found, or when nothing matches, never an empty array.
        String parentNode = "";
        String[] valArr = null;
        int posi = nodeStr.lastIndexOf("/");
        if (posi < 0) {
            return null;
        }
        parentNode = nodeStr.substring(0, posi);
        String signNodeName = nodeStr.substring(posi + 1);
        String sign;
        String val;
        String[][] arr = myChildNodeAndValue(parentNode);
        if (arr == null) {
            return null;
        }
        List vals = new ArrayList();
        for (int i = 0; i < arr.length; i++) {
            sign = arr[i][0];
            val = arr[i][1];
            if (sign != null && sign.equals(signNodeName)) {
                vals.add(val);
            }
        }
        int valLen = vals.size();
        if (valLen > 0) {
            valArr = new String[valLen];
            for (int j = 0; j < valLen; j++) {
                valArr[j] = (String) vals.get(j);
            }
        }

        return valArr;
    }

    /**
     * Returns "" when the path does not resolve.
     */
    public String myNodeValue(String nodeStr) {
        Element tEle = null;
        String returnStr = "";

        tEle = getNodeObj(nodeStr);
        String returnValue = "";
        if (tEle != null) {
            returnValue = tEle.getText();
        }

        return returnValue;
    }

    /**
     * An existing attribute is never overwritten. The name is escaped first. The result is
     * null when the parent path does not resolve.
     */
    public Document addAttri(String nodeParent, String attriName,
                             String attriVal) {
        Document mydoc = null;
        Element curEl = getCurrentEl(nodeParent);
        attriName = formatXml(attriName, false);
        // A null value is stored as an empty attribute.
        attriVal = attriVal == null ? "" : attriVal;
        if (curEl != null && attriName != null) {
            if (curEl.getAttributeValue(attriName) == null) {
                curEl.setAttribute(attriName, attriVal);
            }
            mydoc = curEl.getDocument();
        }
        return mydoc;
    }

    /**
     * Appends text after any content the element already has instead of replacing it. The path
     * must resolve, since a missing node makes curEl null and addContent then throws.
     */
    public void setNodeText(String nodeStr, String text) {
        Element curEl = getCurrentEl(nodeStr);
        curEl.addContent(text);
    }

    /**
     * Adds a child with the escaped name and the given text, or "" when the text is null, only
     * when no child of that name exists yet; an existing child is left untouched. Returns the
     * owning document, or null when the parent path does not resolve.
     */
    public Document addNode(String nodeParent, String nodename, String nodeText) {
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

    /**
     * 把DOM对象的根节点输出为带xml声明的字符串.
     * @param domObj DOM对象.
     * @param encoding 输出编码.
     */

    public static String xmlToString(Document domObj, String encoding) {
        if (domObj == null) {
            return "";
        }
        try {
            // Indentation is empty and new lines are turned on, so each element starts on its own
            // line without leading spaces.
            XMLOutputter outputter = new XMLOutputter("", true, encoding);
            ByteArrayOutputStream strTmp = new ByteArrayOutputStream();
            outputter.output(domObj.getRootElement(), strTmp);
            // Only the root element is written out, so the declaration is added here by hand, and
            // the bytes are decoded with the same encoding they were written in. Returns "" for a
            // null document and null on an I/O error.
            return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" +
                    strTmp.toString(encoding);
        } catch (IOException e) {
            Log.error(e.getMessage());
            return null;
        }
    }

    /**
     * With no permission rows and no bean, only the nested item elements are built, without any
     * permission leaves.
     */
    public static Element getStrus(Element parentNode, String[][] itemArr,
                                   String parentSuper) {
        return getStrus(parentNode, itemArr, parentSuper, null, null);
    }

    /**
     * 形成权限xml结构
     * @para parentNode 父节点
     * @para itemArr 权限所有栏目项数组
     * @para parentSuper 父节点id
     * @return Element 封装后的节点
     */
    public static Element getStrus(Element parentNode, String[][] itemArr,
                                   String parentSuper,
                                   String[][] permitArr, MsgParmBean mb) {
        if (parentNode == null) {
            return null;
        }
        String[][] tempArr;
        String[][] tempItemArr;
        Element El = parentNode;
        if (itemArr == null) {
            return parentNode;
        }
        tempItemArr = getChildArr(itemArr, parentSuper);
        if (tempItemArr == null) {
            return parentNode;
        }
        String itemIdStr = "";
        String tempID = "";
        String tempName = "";
        String tempSign = "";
        try {
            // itemArr rows are read as [0] parent id, [1] id, [2] name. Each child of parentSuper
            // becomes an element named by its escaped name.
            for (int j = 0; j < tempItemArr.length; j++) {
                tempID = tempItemArr[j][1];
                tempName = tempItemArr[j][2];
                tempName = formatXml(tempName, false);
                Element E = new Element(tempName);
                El.addContent(E);
                tempArr = getChildArr(itemArr, tempID);
                Element subEl;
                if (tempArr != null && tempArr.length > 0) {
                    subEl = E;
                    // The recursive call always ends up returning the element it was given, so
                    // taking its parent restores El to the current parent before the next sibling
                    // is added.
                    El = getStrus(subEl, itemArr, tempID, permitArr, mb);
                    El = El.getParent();
                }else {
                    // Only leaf items get permission children: one element per permitArr row,
                    // named by its escaped [1].
                    if (permitArr != null && permitArr.length > 0) {
                        subEl = E;
                        for (int p = 0; p < permitArr.length; p++) {
                            String permitName = permitArr[p][1];
                            permitName = formatXml(permitName, false);

                            Element cE = new Element(permitName);
                            if (mb != null) {
                                // For item id 12 and permission code 3 the key is "A12-3"; the
                                // leaf is set to "true" when mb holds the escaped permission name
                                // under that key.
                                tempSign = "A" + tempID + "-" + permitArr[p][0];
                                if (mb.get(tempSign).equals(permitName)) {
                                    cE.setText("true");
                                }
                            }
                            subEl.addContent(cE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.error("形成权限xml错误!!!  ");
        }
        return El;
    }

    /**
     * Collects the rows whose [0] equals parentSuper, keeping their order. For rows at indexes 1
     * and 3 with parent "0", ids becomes ",1,3" and those two rows are returned. The rows are
     * shared with parentArr, not copied. Every row needs a non-null [0], and a null result means
     * no children to getStrus.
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
                ids = ids + "," + (j + "");
            }
        }
        String[] bArr = Md5.split(ids, ",");
        if (bArr == null) {
            return null;
        }
        String[][] returnArr = new String[bArr.length][3];
        for (int j = 0; j < bArr.length; j++) {
            int num = IncString.formatInt(bArr[j]);
            // An index that formatInt does not turn into a non-negative number leaves that row
            // null.
            if (num >= 0) {
                returnArr[j] = parentArr[num];
            }
        }
        return returnArr;
    }

    public static Element setVal(Element El, MsgParmBean md) {

        return El;
    }

    /**
     * Parses a gb2312 sample held in a Java string, encoding it with the same charset, and logs
     * the values of both 公文标题 nodes under 基本信息.
     */
    public static void main(String args[]) throws Exception {

        String s = "<?xml version=\"1.0\" encoding=\"gb2312\"?><root><公文><基本信息 name='中国'><公文标识/><主办单位/><流程类型><流程1/><流程2/></流程类型><公文标题>系统测试</公文标题><公文标题>系统测试2</公文标题><发送时间/></基本信息><表单/><正文/><附件部分/><流程相关/></公文></root>";
        HrXml xm = new HrXml(s, "gb2312");
        Log.debug(xm.myNodeValues("root/公文/基本信息/公文标题"));

    }

}
