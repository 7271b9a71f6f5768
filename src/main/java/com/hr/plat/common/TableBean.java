/*
 * Describes one table by parsing an XML description with JDOM: English and Chinese names, table
 * type, primary key and a 10-column field matrix. The three buildTableBean factories differ in
 * where the XML comes from: a stored row looked up by sign, a string passed in, or XML synthesized
 * from live column metadata. Each factory that returns a bean fills it through parseXml. Field
 * types pass through convertToMyType into internal names. getStandardTypeArr and
 * getHisTrueFieldType map internal or alias names back to the Constants type names.
 */
package com.hr.plat.common;

import com.hr.dataAdmin.TableFields;
import com.hr.plat.strus.CommonParm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p> Description: 通过表格的XML描述获取该表的字段信息,
 * String[][]{ename,cname,fieldtype,fieldlen,dotlen,nullflag,inputtype,primaryKey,datasource,autofill}</p>
 */
public class TableBean {
    private String tableEname;
    private String tableCname;
    private String primaryKey;
    private int tableType;
    /**
     * One row per field element in document order, with columns as listed in the class comment. It
     * is only assigned by parseXml.
     */
    private String[][] fields;

    /**
     * Private, so beans come only from the buildTableBean factories.
     */
    private TableBean() {

    }

    /**
     * Returns null when the query yields no xmlInfo; otherwise it returns a parsed bean, even if
     * parsing fails partway.
     */
    public static TableBean buildTableBean(String tablesignstr, BaseDataOP op) {
        // Doubles each single quote so the sign stays inside the quoted SQL literal, e.g. a'b
        // becomes a''b. A null sign is concatenated as the text null.
        String safeSign = tablesignstr == null ? null : tablesignstr.replace("'", "''");
        String tablexmlstr = op.querySingleData("select xmlInfo from " +
                                                CommonParm.getDevelopingTab() +
                                                " where by3='" + safeSign +
                                                "'");
        if (tablexmlstr != null)
            return buildTableBean(tablexmlstr);
        else
            return null;
    }

    /**
     *
     * @param typeInDB
     * @param type int 2转换成中文(如不存在默认不转换), 其他值转换成内部类型名称(如不存在默认不转换)
     * @return
     */
    public static String convertToMyType(String typeInDB, int type) {
        // First maps four Constants type names, compared case-insensitively, to blob, number, text
        // and datatime. Any other name passes through unchanged, and a null typeInDB throws
        // NullPointerException at the first comparison.
        String myType = "";
        String myCN = "";
        myType = typeInDB;
        if (typeInDB.equalsIgnoreCase(Constants.fieldTypeImage)) {
            myType = "blob";
        } else if (typeInDB.equalsIgnoreCase(Constants.fieldTypeNumber)) {
            myType = "number";
        } else if (typeInDB.equalsIgnoreCase(Constants.fieldTypetext)) {
            myType = "text";
        } else if (typeInDB.equalsIgnoreCase(Constants.fieldDateTime)) {
            myType = "datatime";
        }
        // Mode 2 then scans the CommonParm.fieldTypeArr rows of label and internal name and
        // returns the label of the first row whose second column matches exactly. With no match,
        // or in any other mode, the internal name is returned.
        if (type == 2) {
            String[][] signArr = CommonParm.fieldTypeArr;
            for (int i = 0, len = signArr.length; i < len; i++) {
                String tempCN = signArr[i][0];
                String tempEN = signArr[i][1];
                if (myType.equals(tempEN)) {
                    return tempCN;
                }
            }
        }
        return myType;
    }

    /**
     * Maps internal or alias type names back to storage names, case-insensitively: text and clob
     * both become Constants.fieldTypetext, blob and image become Constants.fieldTypeImage, and
     * varchar2 becomes varchar. Unknown names come back unchanged.
     */
    public static String getHisTrueFieldType(String typename) {
        String fieldType = typename;
        if (typename.equalsIgnoreCase("number")) {
            fieldType = Constants.fieldTypeNumber;
        }
        else if (typename.equalsIgnoreCase("text") ||
                 typename.equalsIgnoreCase("clob")) {
            fieldType = Constants.fieldTypetext;
        }
        else if (typename.equalsIgnoreCase("varchar2")) {
            fieldType = "varchar";
        }
        else if (typename.equalsIgnoreCase("int")) {
            fieldType = Constants.fieldTypeInt;
        }
        else if (typename.equalsIgnoreCase("blob") ||
                 typename.equalsIgnoreCase("image")) {
            fieldType = Constants.fieldTypeImage;
        }
        return fieldType;
    }

    /**
     * Fills this bean from the XML text. Any exception is logged and swallowed, leaving members
     * assigned before the failure and the rest at their defaults; for example, fields stays null
     * if the root could not be read.
     */
    private void parseXml(String tablexmlstr) {
        Element tableEl = null;
        InputStream in = null;
        try {

            // Drops everything through the first ?> so that the UTF-8 bytes built below are not
            // read under an encoding named in a declaration.
            int offset = tablexmlstr.indexOf("?>");
            if (offset != -1) {
                tablexmlstr = tablexmlstr.substring(offset + 2);
            }
            in = new ByteArrayInputStream(tablexmlstr.getBytes("UTF-8"));

            SAXBuilder saxBuilder = new SAXBuilder();
            // 不解析外部实体
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = saxBuilder.build(in);
            tableEl = doc.getRootElement();
            this.tableEname = tableEl.getAttributeValue("ename");
            this.tableType = IncString.formatNull(tableEl.getAttributeValue(
                "tabletype"), 1);
            this.tableCname = tableEl.getChildTextTrim("cname");
            List fieldList = tableEl.getChildren("field");
            // A table with no field children yields an empty array, not null.
            int fieldSize = fieldList == null ? 0 : fieldList.size();
            this.fields = new String[fieldSize][10];
            for (int i = 0; i < fieldSize; i++) {

                Element fieldEl = (Element) (fieldList.get(i));

                String ename = fieldEl.getAttributeValue("ename");
                String cname = fieldEl.getChildTextTrim("cname");
                String fieldtype = fieldEl.getAttributeValue("fieldtype");
                String fieldlen = fieldEl.getAttributeValue("fieldlen");
                String dotlen = fieldEl.getAttributeValue("dotlen");
                String nullflag = fieldEl.getAttributeValue("nullflag");
                String inputtype = fieldEl.getAttributeValue("inputtype");
                String primarykey = fieldEl.getAttributeValue("primarykey");
                String datasource = "";
                String autofill = "";
                // Only the select child of datasource is kept, turned back into text by
                // CommonParm.getXmlString. Fields without it get an empty string, not null.
                Element datasourceEl = fieldEl.getChild("datasource");
                if (datasourceEl != null) {
                    Element selectEl = datasourceEl.getChild("select");
                    if (selectEl != null) {
                        datasource = CommonParm.getXmlString(selectEl);
                    }
                }
                // Likewise only the trimmed formula text under autofill is kept, and it is empty
                // when absent.
                Element autofillEl = fieldEl.getChild("autofill");
                if (autofillEl != null) {
                    Element formulaEl = autofillEl.getChild("formula");
                    if (formulaEl != null) {
                        autofill = formulaEl.getTextTrim();
                    }
                }
                // Each flagged field overwrites primaryKey, so with several flagged fields the
                // last one wins; with none it stays null.
                if (IncString.formatInt(primarykey) == 1) {
                    this.primaryKey = ename;
                }
                this.fields[i][0] = ename;
                this.fields[i][1] = cname;
                // Stored in internal form, e.g. the Constants number type becomes number, which is
                // the name getStandardTypeArr compares against.
                this.fields[i][2] = convertToMyType(fieldtype, 1);
                this.fields[i][3] = fieldlen;
                this.fields[i][4] = dotlen;
                this.fields[i][5] = nullflag;
                this.fields[i][6] = inputtype;
                this.fields[i][7] = primarykey;
                this.fields[i][8] = datasource;
                this.fields[i][9] = autofill;
            }
        } catch (Exception ex) {
            Log.error(ex);
            ex.printStackTrace();
        } finally {
            try { if (in != null) in.close();
            } catch (Exception ex1) {
            }
        }

    }

    /**
     * ename,fieldtype,fieldlen,isnull,primarykey
     * @return String[][]
     */
    public String[][] getStandardTypeArr() {
        // Produces rows of ename, storage type, length, null flag and primary-key flag, one per
        // field. An empty fields array gives an empty result.
        int len = this.fields.length;
        String[][] tempArr = new String[len][5];
        for (int i = 0; i < len; i++) {
            tempArr[i][0] = this.fields[i][0];
            String fieldtype = this.fields[i][2];
            String fieldlen = this.fields[i][3];
            // Number fields carry precision and scale in one length string. The two ints from
            // IncString.formatNull, called with 9 and 2 as second arguments, are joined by a
            // comma, so lengths 10 and 2 give "10,2".
            if (fieldtype.equals("number")) {
                fieldtype = Constants.fieldTypeNumber;
                int _fieldlen = IncString.formatNull(fieldlen, 9);
                int _dotlen = IncString.formatNull(this.fields[i][4], 2);
                fieldlen = _fieldlen + "," + _dotlen;
            } else if (fieldtype.equals("text")) {
                fieldtype = Constants.fieldTypetext;
            } else if (fieldtype.equals("blob")) {
                fieldtype = Constants.fieldTypeImage;
            }

            tempArr[i][1] = fieldtype;
            tempArr[i][2] = fieldlen;
            tempArr[i][3] = this.fields[i][5];
            tempArr[i][4] = this.fields[i][7];
        }
        return tempArr;
    }

    /**
     * Builds the bean from live column metadata. Each TableFields row is read as name, type,
     * length, null flag, primary-key flag and scale, written into the XML shape parseXml expects,
     * then parsed. No columns gives null.
     */
    public static TableBean buildTableBean(String tablename, String dbname,
                                           Object pool) throws Exception {

        TableFields fieldop = new TableFields(pool);
        String[][] tableFields = fieldop.getFieldArr(tablename, dbname);
        int len = tableFields == null ? 0 : tableFields.length;
        if (len > 0) {
            StringBuffer tablexml = new StringBuffer();
            tablexml.append("<table ename=\"" + tablename + "\" tabletype=\"1\">");
            for (int i = 0; i < len; i++) {
                String fieldname = tableFields[i][0];
                String fieldtype = tableFields[i][1];
                String fieldlen = tableFields[i][2];
                String isnull = tableFields[i][3];
                String primarykey = tableFields[i][4];
                String dotlen = tableFields[i][5];
                // Image and text columns get an empty length attribute, so their fieldlen in the
                // bean is empty.
                if (fieldtype.equalsIgnoreCase("image") ||
                    fieldtype.equalsIgnoreCase("text")) {
                    fieldlen = "";
                }
                // Written once per column at table level, so the root holds repeated identical
                // cname elements. parseXml reads the first one, which is the table name.
                tablexml.append("<cname>" + tablename + "</cname>");
                // inputtype is fixed to 0, and no datasource or autofill child is written, so
                // those bean columns come out empty.
                tablexml.append("<field primarykey=\"" + primarykey + "\"" +
                                " ename=\"" + fieldname + "\"" +
                                " fieldtype=\"" + fieldtype + "\"" +
                                " fieldlen=\"" + fieldlen + "\"" +
                                " dotlen=\"" + dotlen + "\"" +
                                " nullflag=\"" + isnull + "\"" +
                                " inputtype=\"0\">");
                tablexml.append("<cname>" + fieldname + "</cname>");

                tablexml.append("</field>");

            }
            tablexml.append("</table>");
            TableBean bean = new TableBean();
            bean.parseXml(tablexml.toString());
            return bean;
        } else {
            return null;
        }

    }

    /**
     * Always returns a bean, even when the XML cannot be parsed; in that case its members may be
     * null or partly filled.
     */
    public static TableBean buildTableBean(String tablexmlstr) {

        TableBean bean = new TableBean();
        bean.parseXml(tablexmlstr);
        return bean;

    }

    /**
     * Parses a literal sample and prints its name attribute; the other methods do not use it.
     */
    public static void main(String[] args) {
        Element tableEl = null;
        InputStream in = null;
        try {
            String tablexmlstr =
                    "<root  id=\"\" name=\"在要、在\"/>";

            int offset = tablexmlstr.indexOf("?>");
            if (offset != -1) {
                tablexmlstr = tablexmlstr.substring(offset + 2);
            }
            in = new ByteArrayInputStream(tablexmlstr.getBytes("UTF-8"));

            SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(in);
            tableEl = doc.getRootElement();
            System.out.println(tableEl.getAttributeValue("name"));
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Returns the internal array itself, so changes made by callers show in this bean.
     */
    public String[][] getFields() {
        return fields;
    }

    public String getTableCname() {
        return tableCname;
    }

    public String getTableEname() {
        return tableEname;
    }

    public int getTableType() {
        return tableType;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

}
