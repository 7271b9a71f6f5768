/*
 * Builds, reads and edits flat XML strings made of a root element whose children hold plain text.
 * getXMLOneValue and getXMLValues parse through parseXML and read the children's text. getXML
 * builds a string from parallel name and value arrays. setChildValue parses the input, sets or
 * appends one child and writes it back through DomToStr, which outputs only the root name and its
 * direct children's escaped text. Parse errors come back as null or an empty string rather than
 * being thrown.
 */
package com.hr.car;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLInfo {

    /**
     * Each call starts from the same empty root. The first returns it unchanged because the name
     * is null, and the next two each return it with one appended child.
     */
    public static void main(String[] args) {
        XMLInfo n=new XMLInfo();
        String s="<newActor></newActor>";
        System.out.println(n.setChildValue(s, null, ""));
        System.out.println(n.setChildValue(s, "id_10007", "userone,usertwo"));
        System.out.println(n.setChildValue(s, "userone", "1234567"));
    }

    /**
     * Returns the text of the first direct child with that name, null if parsing fails, and per
     * JDOM also null when no such child exists.
     */
    public String  getXMLOneValue(String inXML,String name){
        Document domXML=null;//存放完整XML
        Element rootEl=null;//根节点
        domXML=parseXML(inXML);//获取dom对象
        if(domXML==null){
            return null;
        }
        rootEl=domXML.getRootElement();//取得根节点
        return rootEl.getChildText(name);
    }
    /**
     * 传入XML转换为String[][] ，注：里面存放的String[i][0]是字段名，String[i][1]字段值
     */
    public String[][] getXMLValues(String inXML){
        Document domXML=null;//存放完整XML
        Element rootEl=null;//根节点
        // Any failure, including the null document from a parse error, returns null. Rows keep
        // child order and hold only each child's direct text; attributes and nested elements are
        // ignored.
        try {
            domXML=parseXML(inXML);//获取dom对象
            rootEl=domXML.getRootElement();//取得根节点
            List list = rootEl.getChildren();
            int len=list.size();
            String [][]temp=new String[len][2];
            for(int i=0;i<len;i++){
                Element el=(Element)list.get(i);
                temp[i][0]=el.getName();
                temp[i][1]=el.getText();
            }
            return temp;
        } catch (Exception e) {
            return (String[][])null;
        }
    }

    /**
     * 生成xml字符串
     * @param names 要生成标签的字段名
     * @param values 要生成标签的值
     */
    public String getXML(String rootname,String[] names,String []values){
        // Mismatched lengths return "". The caller's values array is rewritten in place with the
        // escaped text.
        if(names.length!=values.length){
            return "";
        }
        StringBuffer szXML=new StringBuffer();
        szXML.append("<"+rootname+">");
        for(int i=0;i<names.length;i++){
            // Quotes are doubled, and & is escaped before < and >, so the entities added by later
            // steps are not escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b". Tag names are
            // inserted as given.
            values[i]=Manager.str_Replace(values[i], "'", "''");//字符串进行对单引号处理
            values[i]=Manager.str_Replace(values[i], "&", "&amp;");
            values[i]=Manager.str_Replace(values[i], "<", "&lt;");
            values[i]=Manager.str_Replace(values[i], ">", "&gt;");
            szXML.append("<"+names[i]+">");
            szXML.append(values[i]);
            szXML.append("</"+names[i]+">");
        }
        szXML.append("</"+rootname+">");
        return szXML.toString();
    }


    /**
     * dom解析XML字符串为Document
     * @param xml XML字符串
     * @return 解析出错则返回null
     */
    private Document parseXML(String xml){
        SAXBuilder saxBuilder = new SAXBuilder();
        // 不解析外部实体
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc =null;
        try {
            // A swallowed IOException leaves doc null, so both kinds of failure return null.
            doc=saxBuilder.build(new ByteArrayInputStream(xml.getBytes("utf-8")));
        }catch(IOException je){
        }catch (JDOMException e){
            return null;
        }
        return doc;
    }

    /**
     * dom对象转换为String 串
     * @param domXML  dom对象
     */
    public String DomToStr(Document domXML){
        // Rebuilds the XML by hand without a declaration, attributes or deeper nesting. Unlike
        // getXML it does not double single quotes.
        StringBuffer returnXML=new StringBuffer();
        if(domXML==null){
            return "";
        }
        Element rootEl=null;//根节点
        String rootName="";
        try {
            rootEl=domXML.getRootElement();//取得根节点
            rootName=rootEl.getName();

            returnXML.append("<"+rootName+">");
            List list = rootEl.getChildren();
            int len=list.size();
            String [][]temp=new String[len][2];
            for(int i=0;i<len;i++){
                Element el=(Element)list.get(i);
                String childName=el.getName();
                returnXML.append("<"+childName+">");
                returnXML.append(Manager.str_Replace(Manager.str_Replace(Manager.str_Replace(el.getText(), "&", "&amp;"), "<", "&lt;"), ">", "&gt;"));
                returnXML.append("</"+childName+">");
            }
        } catch (Exception e) {
            return "";
        }
        returnXML.append("</"+rootName+">");
        return returnXML.toString();
    }

    /**
     * 设置xml里面的字段值
     * @param inXML 原XML字符串
     * @param childName 子字段名
     * @param childValue 子字段值
     * @return 修改后的XML字符串
     */
    public String setChildValue(String inXML,String childName,String childValue){
        if(inXML==null){
            return "";
        }
        // A null input returns "". A null or empty name returns the input unchanged without
        // parsing.
        if(childName==null || childName.equals("")){
            return inXML;
        }
        Document domXML=parseXML(inXML);//获取dom对象
        if(domXML==null){
            return "";
        }
        Element rootEl=domXML.getRootElement();//取得根节点
        // Only the first child with that name is changed. A missing child is appended after the
        // existing ones.
        Element childEl=rootEl.getChild(childName);
        if(childEl==null){//没有指定名称子节点
            childEl=new Element(childName);
            childEl.setText(childValue);
            rootEl.addContent(childEl);
        } else{//已存在
            childEl.setText(childValue);
        }
        return DomToStr(domXML);
    }
}
