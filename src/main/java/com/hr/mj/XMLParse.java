/*
 * Parses one XML data file into a DOM when constructed and lets callers pull the text of named
 * elements from it. A parse failure is logged and leaves doc null, after which getXMLData returns
 * an empty array instead of failing.
 */
package com.hr.mj;

import com.hr.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 读取一个交换数据 XML 文件中各字段的值
 */
public class XMLParse {
    private Document doc;

    public XMLParse(String xmlFileName) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External general and parameter entities and external DTD loading are switched off,
            // so parsing reads nothing outside the given file.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            doc = dbf.newDocumentBuilder().parse(new File(xmlFileName));
        } catch (Exception e) {
            Log.error("XMLParse " + xmlFileName, e);
        }
    }

    /**
     * @param nodeArr 每行 {字段名, 中文名}
     * @return 每行 {字段名, 值}: 值取数据文件中以字段名或中文名为名的第一个元素的文本; 两者都没有时该行为 {null, null}
     */
    public String[][] getXMLData(String[][] nodeArr) {
        // A null nodeArr or an unparsed document both give length 0 and so an empty result.
        int len = nodeArr == null || doc == null ? 0 : nodeArr.length;
        String[][] dataArr = new String[len][2];
        for (int i = 0; i < len; i++) {
            // The loop stops at the first name that matches, so the field name is tried before the
            // Chinese name; the result key is always the field name, even when only the second
            // name matched.
            for (int j = 0; j < 2 && dataArr[i][0] == null; j++) {
                if (nodeArr[i][j] == null || nodeArr[i][j].equals("")) continue;
                NodeList list = doc.getElementsByTagName(nodeArr[i][j]);
                if (list.getLength() > 0) {
                    dataArr[i][0] = nodeArr[i][0];
                    dataArr[i][1] = list.item(0).getTextContent();
                }
            }
        }
        return dataArr;
    }
}
