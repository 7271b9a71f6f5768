/*
 * Reads the import settings for one sysid from a gb2312 XML file into public fields. These are the
 * dbname, name and primarykey attributes of the dbtable element, the name attribute of the import
 * element, and the TitleRowIndex and canAddNew texts. If the file does not exist, every field
 * keeps its default.
 */
package com.hr.mj;

import com.hr.util.IncString;
import com.hr.util.Log;

import java.io.File;
import java.util.Hashtable;

import org.dom4j.Element;

public class ParseExcelConfigXML
{
	public String appName = "";
	public String dbName = "";
	public String tabName = "";
	public String primarykey = "";
	/**
	 * The value stays -1 unless a TitleRowIndex element is read.
	 */
	public int titleRowIndex = -1;
	public String canAddNew = "";

	public ParseExcelConfigXML(String xmlFile,int sysid)
	{
		Dom4jReadXML dom4j = null;

		File xml = new File(xmlFile);

		if (!xml.exists())
		{
			Log.debug("系统找不到" + xml + "文件。");
			return;
		}

		// Fields are assigned in the order shown. If the TitleRowIndex or canAddNew element is
		// missing, getStringValue on null throws. The exception is logged, and the fields after
		// that point keep their defaults while earlier ones keep the values already read.
		try
		{
			dom4j = new Dom4jReadXML(xmlFile, "gb2312");

			Element element_dbtable = dom4j
					.getSingleElement("root/import_" + sysid + "/dbtable");

			Hashtable dbtableHash = dom4j
					.getElementAttributeNameAndValue(element_dbtable);

			Element element_import = dom4j
					.getSingleElement("root/import_" + sysid);

			Hashtable importHash = dom4j
					.getElementAttributeNameAndValue(element_import);

			dbName = IncString.formatNull((String) dbtableHash.get("dbname"));
			tabName = IncString.formatNull((String) dbtableHash.get("name"));
			primarykey = IncString.formatNull((String) dbtableHash.get("primarykey"));

			// Unlike the other strings, appName does not pass through formatNull, so it is null
			// when the import element has no name attribute.
			appName = (String) importHash.get("name");

			Element element_titlerowindex = dom4j
					.getSingleElement("root/import_" + sysid + "/TitleRowIndex");
			titleRowIndex = IncString.formatInt(element_titlerowindex
					.getStringValue());

			Element element_canaddnew = dom4j
					.getSingleElement("root/import_" + sysid + "/canAddNew");
			canAddNew = IncString
					.formatNull(element_canaddnew.getStringValue());
		} catch (Exception e)
		{
			Log.debug(e, "解析配置文件出错,请检查XML文件[" + xmlFile + "]是否合法.");
		} finally
		{
			if (dom4j != null)
			{
				dom4j.closeAll();
			}
		}
	}

	public static void main(String[] args)
	{

	}
}
