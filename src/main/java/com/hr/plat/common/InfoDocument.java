/*
 * Holds an application's dataInfoView definition, an XML document with displayDataSet,
 * documentItems, resultsetList and permitSet sections, both as section strings and as parsed
 * arrays and items. The buildInfoDocument factories load the XML, preferring a user's checked-out
 * copy in the _develop table over the main table, and parseDataInfoView splits it into the fields.
 * init and saveInfoDocument reassemble the XML from the current section strings and item list.
 * writeInfoDocument renders the items through FreeMarker, so templateDir must be set first. The
 * data operator derived from the result-list XML is built lazily and cached.
 */
package com.hr.plat.common;

import com.hr.plat.excel.ParseExcel;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.FreeMarkerUtil;
import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class InfoDocument
{
    /**
     * Default template names; writeInfoDocument chooses between them by item count unless
     * userDefineTemplate is set.
     */
    private String complexTemplateName="ComplexInfoDocumentTemplate.htm";
    private String singleTemplateName="SingleInfoDocumentTemplate.htm";
    private String userDefineTemplate = null;

    private File templateDir = null;
    /**
     * Built from resultListXML on first use by getDbresultsetdataop and then reused, so changing
     * resultListXML afterwards does not rebuild it.
     */
    private DBResultSetDataOP dbResultSetDataOp = null;
    private String appPrimaryKey;
    private DocumentEventManager docEventManager;
    private String resultListXML = "";
    private String displayDataSetXML = "";
    private String permitSetXML = "";
    private Element permitSetEl = null;
    private List documentItems;
    /**
     * Rows of [name, type, value, saveflag] from displayDataSet/vars; saveflag goes through
     * IncString.formatNull.
     */
    private String[][] vars;
    /**
     * Rows of [action name, forward URL] read by the button dispatcher to choose where to go next.
     */
    private String[][] actionForwards;
    /**
     * Rows of [area text, resultName, beginRow, beginCol, endRow, endCol, minRow, maxRow] from
     * each listarea element; the Excel import reads them.
     */
    private String[][] listAreas;
    /**
     * Ten columns per field: ename, cname, four always-empty type columns, inputtype, an
     * always-empty primary key, the serialized datasource <select>, and the autofill formula text.
     */
    private String[][] defineAdvancFields;
    private String appUniqueID;
    
    public static void main(String[] args) throws Exception {
        
    }

    private static String escapeSql(String value)
    {
        return value == null ? value : value.replaceAll("'", "''");
    }
    
    /**
     * Returns an empty string when there are no items, so the assembled dataInfoView has no
     * documentItems element at all.
     */
    public String getDocumentItemsXML()
    {
        StringBuffer documentItemsxml = new StringBuffer();
        int itemLen = documentItems == null ? 0 : documentItems.size();
        if (itemLen > 0)
        {
            documentItemsxml.append("<documentItems>");
            for (int i = 0; i < itemLen; i++)
            {
                documentItemsxml
                        .append(((InfoDocumentItem) documentItems.get(i))
                                .toXML());
            }
            documentItemsxml.append("</documentItems>");
        }
        return documentItemsxml.toString();
    }

    /**
     * Rebuilds the document from its own section strings and current items and parses it again, so
     * items serialized with toXML come back as new InfoDocumentItem objects. Sections absent from
     * the XML leave their earlier parsed values in place.
     */
    public void init()
    {
        StringBuffer fielddisplayxml = new StringBuffer();
        fielddisplayxml.append("<dataInfoView>");
        fielddisplayxml.append(getDisplayDataSetXML());
        fielddisplayxml.append(getDocumentItemsXML());
        fielddisplayxml.append(getResultListXML());
        fielddisplayxml.append(getPermitSetXML());
        fielddisplayxml.append("</dataInfoView>");
        parseDataInfoView(fielddisplayxml.toString());
    }

    /**
     * Updates only the _develop row for this id that is checked out by userid; the sections are
     * written in the same order init uses.
     */
    public void saveInfoDocument(int userid, String id, BaseDataOP op)
    {
        StringBuffer fielddisplayxml = new StringBuffer();
        fielddisplayxml.append("<dataInfoView>");
        fielddisplayxml.append(getDisplayDataSetXML());
        fielddisplayxml.append(getDocumentItemsXML());
        fielddisplayxml.append(getResultListXML());
        fielddisplayxml.append(getPermitSetXML());
        fielddisplayxml.append("</dataInfoView>");
        op.ExecClob("where id='" + escapeSql(id) + "' and checkoutuser=" + userid,
                CommonParm.getDevelopingDataListAppTab() + "_develop",
                "fielddisplayxml", fielddisplayxml.toString());
    }

    /**
     * Passes -1 as the user, which skips the _develop lookup and reads the main table.
     */
    public static InfoDocument buildInfoDocument(String id, BaseDataOP op)
    {
        return buildInfoDocument(-1, id, op);
    }

    public static InfoDocument buildInfoDocument(int userid, String id,
            BaseDataOP op)
    {
        String sql = "select fielddisplayxml from "
                + CommonParm.getDevelopingDataListAppTab()
                + "_develop where id='" + escapeSql(id) + "' and checkoutuser=" + userid;
        // Only a positive userid reads the checked-out copy. The fallback below runs only on null,
        // so an empty string from the _develop row yields an empty document.
        String dataInfoViewxml = userid > 0 ? op.querySingleData(sql) : null;
        if (dataInfoViewxml == null)
        {
            sql = "select fielddisplayxml from "
                    + CommonParm.getDevelopingDataListAppTab() + " where id='"
                    + escapeSql(id) + "'";
            dataInfoViewxml = op.querySingleData(sql);
        }
        return buildInfoDocument(dataInfoViewxml);
    }

    /**
     * An empty or null string gives an InfoDocument with all sections unset rather than failing.
     */
    public static InfoDocument buildInfoDocument(String dataInfoViewxml)
    {
        InfoDocument infoDoc = new InfoDocument();
        if (dataInfoViewxml != null && !dataInfoViewxml.equals(""))
        {
            infoDoc.parseDataInfoView(dataInfoViewxml);
        }
        return infoDoc;
    }

    /**
     * Each section is handled only if present: displayDataSet sets its string and arrays,
     * resultsetList and permitSet set their strings, and documentItems builds item objects. An
     * exception is logged with the raw XML, and the fields set before the failure stay set.
     */
    private void parseDataInfoView(String dataInfoViewxml)
    {
        Element dataInfoViewEl = null;
        InputStream in = null;
        try
        {
            // Drops any XML declaration before re-encoding as UTF-8, so the declared encoding
            // cannot disagree with the bytes.
            int offset = dataInfoViewxml.indexOf("?>");
            if (offset != -1)
            {
                dataInfoViewxml = dataInfoViewxml.substring(offset + 2);
            }
            in = new ByteArrayInputStream(dataInfoViewxml.getBytes("UTF-8"));
            SAXBuilder saxBuilder = new SAXBuilder();
            // keep external entities from being resolved
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = saxBuilder.build(in);
            dataInfoViewEl = doc.getRootElement();
            Element displayDataSetEl = dataInfoViewEl
                    .getChild("displayDataSet");
            if (displayDataSetEl != null)
            {
                setDisplayDataSetXML(CommonParm.getXmlString(displayDataSetEl));
                parseDisplayDataSet(displayDataSetEl);
            }
            Element resultsetListEl = dataInfoViewEl.getChild("resultsetList");
            if (resultsetListEl != null)
            {
                setResultListXML(CommonParm.getXmlString(resultsetListEl));
            }
            Element documentItemsEl = dataInfoViewEl
                    .getChild("documentItems");
            if (documentItemsEl != null)
            {
                parseDocumentItems(documentItemsEl);
            }
            // Assigned even when absent, so getPermitSetEl returns null for a document without a
            // permitSet, while permitSetXML keeps its previous value.
            permitSetEl = dataInfoViewEl.getChild("permitSet");
            if (permitSetEl != null)
            {
                setPermitSetXML(CommonParm.getXmlString(permitSetEl));
            }
        } catch (Exception ex)
        {
            Log.error(dataInfoViewxml);
            Log.error(ex);
            ex.printStackTrace();
        } finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            } catch (Exception ex)
            {
            }
        }
    }

    /**
     * listAreas is always replaced, with a zero-length array when there are no listarea children.
     * vars, actionForwards and defineAdvancFields are replaced only when their container element
     * exists.
     */
    private void parseDisplayDataSet(Element displayDataSetEl) throws Exception
    {
        List listareaList = displayDataSetEl.getChildren("listarea");
        int listareaLen = listareaList.size();
        listAreas = new String[listareaLen][8];
        for (int i = 0; i < listareaLen; i++)
        {
            Element listareaoneEl = (Element) listareaList.get(i);
            String resultName = listareaoneEl.getAttributeValue("resultName");
            String beginRow = listareaoneEl.getAttributeValue("beginRow");
            String beginCol = listareaoneEl.getAttributeValue("beginCol");
            String endRow = listareaoneEl.getAttributeValue("endRow");
            String endCol = listareaoneEl.getAttributeValue("endCol");
            String minRow = listareaoneEl.getAttributeValue("minRow");
            String maxRow = listareaoneEl.getAttributeValue("maxRow");
            String listAreaName = listareaoneEl.getTextTrim();
            listAreas[i][0] = listAreaName;
            listAreas[i][1] = resultName;
            listAreas[i][2] = beginRow;
            listAreas[i][3] = beginCol;
            listAreas[i][4] = endRow;
            listAreas[i][5] = endCol;
            listAreas[i][6] = minRow;
            listAreas[i][7] = maxRow;
        }
        Element varsEl = displayDataSetEl.getChild("vars");
        if (varsEl != null)
        {
            List varsList = varsEl.getChildren();
            int varsLen = varsList.size();
            vars = new String[varsLen][4];
            for (int i = 0; i < varsLen; i++)
            {
                Element varEl = (Element) varsList.get(i);
                String varName = varEl.getAttributeValue("name");
                String varType = varEl.getAttributeValue("type");
                String varsaveflag = IncString.formatNull(varEl
                        .getAttributeValue("saveflag"));
                String varValue = varEl.getTextTrim();
                vars[i][0] = varName;
                vars[i][1] = varType;
                vars[i][2] = varValue;
                vars[i][3] = varsaveflag;
            }
        }
        Element actionmappingsEl = displayDataSetEl.getChild("actionmappings");
        if (actionmappingsEl != null)
        {
            // Every child counts as a mapping whatever its tag name, and the text is trimmed into
            // the URL column.
            List actionList = actionmappingsEl.getChildren();
            int actionListLen = actionList.size();
            actionForwards = new String[actionListLen][2];
            for (int i = 0; i < actionListLen; i++)
            {
                Element actionEl = (Element) actionList.get(i);
                String actionName = actionEl.getAttributeValue("name");
                String forwardUrl = actionEl.getTextTrim();
                actionForwards[i][0] = actionName;
                actionForwards[i][1] = forwardUrl;
            }
        }
        Element fieldAdvancDefineEl = displayDataSetEl
                .getChild("fieldAdvancDefine");
        if (fieldAdvancDefineEl != null)
        {
            List fieldList = fieldAdvancDefineEl.getChildren();
            int fieldListLen = fieldList.size();
            defineAdvancFields = new String[fieldListLen][10];
            for (int i = 0; i < fieldListLen; i++)
            {
                Element fieldEl = (Element) fieldList.get(i);
                String ename = fieldEl.getAttributeValue("ename");
                String cname = fieldEl.getChildTextTrim("cname");
                String fieldtype = "";
                String fieldlen = "";
                String dotlen = "";
                String nullflag = "";
                String inputtype = fieldEl.getAttributeValue("inputtype");
                String primarykey = "";
                String datasource = "";
                String autofill = "";
                Element datasourceEl = fieldEl.getChild("datasource");
                if (datasourceEl != null)
                {
                    Element selectEl = datasourceEl.getChild("select");
                    if (selectEl != null)
                    {
                        datasource = CommonParm.getXmlString(selectEl);
                    }
                }
                Element autofillEl = fieldEl.getChild("autofill");
                if (autofillEl != null)
                {
                    Element formulaEl = autofillEl.getChild("formula");
                    if (formulaEl != null)
                    {
                        autofill = formulaEl.getTextTrim();
                    }
                }
                defineAdvancFields[i][0] = ename;
                defineAdvancFields[i][1] = cname;
                defineAdvancFields[i][2] = fieldtype;
                defineAdvancFields[i][3] = fieldlen;
                defineAdvancFields[i][4] = dotlen;
                defineAdvancFields[i][5] = nullflag;
                defineAdvancFields[i][6] = inputtype;
                defineAdvancFields[i][7] = primarykey;
                defineAdvancFields[i][8] = datasource;
                defineAdvancFields[i][9] = autofill;
            }
        }
    }

    private void parseDocumentItems(Element documentItemsEl)
    {
        List itemlist = documentItemsEl.getChildren("item");
        int itemlistLen = itemlist == null ? 0 : itemlist.size();
        // A documentItems element with no item children leaves the existing list untouched instead
        // of clearing it.
        if (itemlistLen > 0)
        {
            documentItems = new ArrayList();
            for (int i = 0; i < itemlistLen; i++)
            {
                Element itemEl = (Element) itemlist.get(i);
                documentItems.add(InfoDocumentItem
                        .buildInfoDocumentItem(itemEl));
            }
        }
    }

    /**
     * Replaces the items with those parsed from the spreadsheet using the current list areas, so a
     * displayDataSet must already have been parsed for listAreas to be set.
     */
    public void setInfoDocumentItemForExcel(File excelFile)
    {
        ParseExcel excelop = new ParseExcel();
        excelop.setListArea(listAreas);
        documentItems = excelop.parse(excelFile);
    }

    public Element getPermitSetEl()
    {
        return permitSetEl;
    }

    public String getPermitSetXML()
    {
        return permitSetXML;
    }

    public String getDisplayDataSetXML()
    {
        return displayDataSetXML;
    }

    public List getDocumentItems()
    {
        return documentItems;
    }

    /**
     * Parses resultListXML only on the first call and caches the result for later calls.
     */
    public DBResultSetDataOP getDbresultsetdataop()
    {
        if (dbResultSetDataOp == null)
        {
            dbResultSetDataOp = DBResultSetDataOP
                    .parseResultSetList(getResultListXML());
        }
        return dbResultSetDataOp;
    }

    public String getResultListXML()
    {
        return resultListXML;
    }

    public DocumentEventManager getDocEventManager()
    {
        return docEventManager;
    }

    public File getTemplateDir()
    {
        return templateDir;
    }

    public String getAppPrimaryKey()
    {
        return appPrimaryKey;
    }

    public String[][] getVars()
    {
        return vars;
    }

    public String[][] getActionforward()
    {
        return actionForwards;
    }

    public String[][] getListAreas()
    {
        return listAreas;
    }

    public String[][] getDefineAdvancfields()
    {
        return defineAdvancFields;
    }

    public String getAppUniqueID()
    {
        return appUniqueID;
    }

    public void setPermitSetXML(String permitSetXML)
    {
        this.permitSetXML = permitSetXML;
    }

 
    public void setDisplayDataSetXML(String displayDataSetXML)
    {
        this.displayDataSetXML = displayDataSetXML;
    }

    public void setDocumentItems(List documentItems)
    {
        this.documentItems = documentItems;
    }

    public void setResultListXML(String resultListXML)
    {
        this.resultListXML = resultListXML;
    }

    public void setDocEventManager(DocumentEventManager docEventManager)
    {
        this.docEventManager = docEventManager;
    }

    public void setTemplateDir(File templateDir)
    {
        this.templateDir = templateDir;
    }

    public void setAppPrimaryKey(String appPrimaryKey)
    {
        this.appPrimaryKey = appPrimaryKey;
    }

    public void setAppUniqueID(String appUniqueID)
    {
        this.appUniqueID = appUniqueID;
    }

    public void setUserDefineDocumentTemplate(String userDefineInfoDocumentTemplate)
    {
        userDefineTemplate = userDefineInfoDocumentTemplate;
    }
    
    /**
     * Writes nothing when there are no items. Otherwise it links each item back to this document
     * and renders the template with appPrimaryKey, the request variables from the data operator,
     * and the item list.
     */
    public void writeInfoDocument(PrintWriter writer) throws Exception
    {
        try
        {
            FreeMarkerUtil freemarkerop = new FreeMarkerUtil(templateDir);
            Map map = new HashMap();
            map.put("appPrimaryKey", IncString.formatNull(getAppPrimaryKey()));
            map.put("reqParm", getDbresultsetdataop().getVarValueHash());
            int itemLen = documentItems == null ? 0 : documentItems.size();
            if (itemLen > 0)
            {
                for (int i = 0; i < itemLen; i++)
                {
                    InfoDocumentItem documentItem = (InfoDocumentItem) documentItems
                            .get(i);
                    documentItem.setInfocDocument(this);
                }
                map.put("InfoDocumentItems", documentItems);
                // After this assignment both names refer to the complex template, so single- and
                // multi-item documents render with it unless a user-defined template is set. The
                // field stays changed for later calls.
                singleTemplateName = complexTemplateName;
                freemarkerop.process(userDefineTemplate!=null?userDefineTemplate:itemLen == 1 ? singleTemplateName
                        : complexTemplateName, writer, map);
            }
            map.clear();
            map = null;
        } catch (Exception ex)
        {
            throw ex;
        }
    }
}
