/*
 * Holds one template item of an information document (its HTML, the variables it uses and an
 * optional repeating list area) and turns it into rendered HTML. buildInfoDocumentItem and toXML
 * read and write the same <item> XML shape. getFormatHtml combines the owning InfoDocument's
 * result sets, record rows and global values into a FreeMarker data model and renders the HTML
 * with it. As a side effect it fills listAreaData for the list area's result set.
 * buildListAreaDataJavaScript turns listAreaData into recordTab calls, so it emits rows only after
 * getFormatHtml has filled them.
 */
package com.hr.plat.common;

import com.hr.util.BaseDataOP;
import com.hr.util.FreeMarkerUtil;
import com.hr.util.IncString;
import com.hr.util.MyHash;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jdom.Element;

public class InfoDocumentItem {
	// 一个模板信息

	private InfoDocument infoDocument; // 引用的模板文档

	private String id;

	private String name;

	private String html;

	/**
	 * Entries are either "<resultSetEname>.<field>" names, which become form controls under that
	 * result set, or plain names looked up in record or global values; null when the XML had no
	 * <vars>.
	 */
	private List varList = null;// 此部分的变量值

	private int listAreaBeginRowIndex; // 列表区开始行

	private int listAreaEndRow; // 列表区结束行

	private int listAreaBeginCol; // 列表区开始列

	private int listAreaEndCol; // 列表区结束列

	private String listAreaResultName; // 列表区对应结果重命名

	private int listAreaMinRow; // 列表区最小可以去列表行的数目

	private int listAreaMaxRow; // 列表区最大可以去列表行的数目

	private List listAreaVarList = null;// 列表区变量

	private boolean listAreaReadOnly; // 列表区是否是只读的

	/**
	 * One row per record row and one column per list-area variable, in listAreaVarList order;
	 * stays null until getFormatHtml finds record rows for the list area.
	 */
	private String[][] listAreaData = null; // 列表中保存的值

	public void setListAreareadOnly(boolean listAreareadOnly) {
		this.listAreaReadOnly = listAreareadOnly;
	}

	/**
	 * False both for a null list and for an empty one.
	 */
	public boolean isListAreaVarList() {
		return (listAreaVarList == null || listAreaVarList.size() <= 0) ? false
				: true;
	}

	public String getHtml() {
		return html;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getListAreaBeginCol() {
		return listAreaBeginCol;
	}

	public int getListAreaBeginRowIndex() {
		return listAreaBeginRowIndex;
	}

	public int getListAreaEndCol() {
		return listAreaEndCol;
	}

	public int getListAreaEndRow() {
		return listAreaEndRow;
	}

	public String getListAreaResultName() {
		return listAreaResultName;
	}

	public int getListAreaMinRow() {
		return listAreaMinRow;
	}

	public int getListAreaMaxRow() {
		return listAreaMaxRow;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setListAreaBeginCol(int listAreaBeginCol) {
		this.listAreaBeginCol = listAreaBeginCol;
	}

	public void setListAreaBeginRowIndex(int listAreaBeginRowIndex) {
		this.listAreaBeginRowIndex = listAreaBeginRowIndex;
	}

	public void setListAreaEndCol(int listAreaEndCol) {
		this.listAreaEndCol = listAreaEndCol;
	}

	public void setListAreaEndRow(int listAreaEndRow) {
		this.listAreaEndRow = listAreaEndRow;
	}

	public void setListAreaResultName(String listAreaResultName) {
		this.listAreaResultName = listAreaResultName;
	}

	public void setListAreavarList(List listAreavarList) {
		this.listAreaVarList = listAreavarList;
	}

	public void setVarList(List varList) {
		this.varList = varList;
	}

	public List getVarList() {
		return this.varList;
	}

	/**
	 * Must be set before getFormatHtml runs on an item with variables, since that method takes the
	 * template directory, keys and data operators from it.
	 */
	public void setInfocDocument(InfoDocument infocDocument) {
		this.infoDocument = infocDocument;
	}

	public void setListAreaMaxRow(int listAreaMaxRow) {
		this.listAreaMaxRow = listAreaMaxRow;
	}

	public void setListAreaMinRow(int listAreaMinRow) {
		this.listAreaMinRow = listAreaMinRow;
	}

	/**
	 * 
	 * 组织列表区的JAVAScript代码
	 * 
	 * @return
	 */

	public String buildListAreaDataJavaScript() {
		// Emits one recordTab.addListAreaControlId call per list-area variable, then one
		// recordTab.addrow call per listAreaData row, each cell an escaped double-quoted argument
		// and each statement ending in \r\n. Example: vars [emp.name] and data [["Ann"]] give
		// addListAreaControlId("emp.name"); then addrow("Ann");.
		StringBuffer javascript = new StringBuffer();
		int listAreavarListLen = listAreaVarList == null ? 0 : listAreaVarList
				.size();
		for (int k = 0; k < listAreavarListLen; k++) {
			String varName = (String) listAreaVarList.get(k);
			javascript.append("recordTab.addListAreaControlId(\""
					+ escapeJavaScript(varName) + "\");\r\n");
		}

		int len = listAreaData == null ? 0 : listAreaData.length;
		for (int i = 0; i < len; i++) {
			javascript.append("recordTab.addrow(");
			for (int j = 0; j < listAreaData[i].length; j++) {
				javascript.append((j > 0 ? "," : "") + "\""
						+ escapeJavaScript(listAreaData[i][j]) + "\"");
			}
			javascript.append(");\r\n");
		}
		return javascript.toString();
	}

	static String escapeJavaScript(String value) {
		// String.valueOf turns a null cell into the text null rather than failing.
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&'
						|| c == 0x2028 || c == 0x2029) {
					String hex = Integer.toHexString(c);
					sb.append("\\u");
					for (int p = hex.length(); p < 4; p++) {
						sb.append('0');
					}
					sb.append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * 将模块HTML代码格式化
	 * 
	 * @return
	 */
	public String getFormatHtml() {
		// With no variables at all, the HTML is returned untouched and no file is written.
		// Otherwise the HTML is written to templ<id>_<uuid>.html in the template directory and run
		// through FreeMarker with map. That file is deleted afterwards in every case. On any
		// exception, the exception message is returned in place of HTML.
		int varlistLen = varList == null ? 0 : varList.size();
		int listAreavarListLen = listAreaVarList == null ? 0 : listAreaVarList
				.size();

		if (varlistLen == 0 && listAreavarListLen == 0)
			return this.html;

		Map map = new HashMap();
		String templName = "templ" + this.getId() + "_" + UUID.randomUUID()
				+ ".html";
		File itemHtmlFile = new File(infoDocument.getTemplateDir(), templName);
		FileWriter fw = null;
		try {
			fw = new FileWriter(itemHtmlFile);

			String appPrimaryKey = infoDocument.getAppPrimaryKey();
			// A null or empty primary key marks a new record: fields start blank and are filled by
			// parseUserDefinField instead of being read from stored rows.
			boolean isnew = appPrimaryKey == null || appPrimaryKey.equals("");

			DBResultSetDataOP dbresultsetop = infoDocument
					.getDbresultsetdataop();
			DocumentEventManager docEventMgr = infoDocument
					.getDocEventManager();
			RequestBean rbop = docEventMgr.getDocContex();
			BaseDataOP dbop = new BaseDataOP(rbop.getPool());

			DBResultSetListBean dbResultSetlist = dbresultsetop
					.getDbresultsetlistbean();

			MyHash[] rowData = null; // 数据组的数据

			MyHash userDefinField = new MyHash(); // 系统请求的数据
			MyHash globalVarHash = dbresultsetop.getVarValueHash(); // 全局值

			if (isnew) {
				String[][] fields = dbresultsetop.getDBFieldArray();
				for (int i = 0; i < fields.length; i++) {
					userDefinField.set(fields[i][0], "");
				}
				dbresultsetop.parseUserDefinField(userDefinField); // 用户自定义的信息
			} else {
				rowData = dbresultsetop.getRowData();
			}

			// rowData stays null for new records, so rowDataLen is 0 and every per-row lookup
			// below is skipped.
			int rowDataLen = rowData == null ? 0 : rowData.length;

			DBResultSetBean[] rsBean = dbResultSetlist.getResultSets();
			int rsLen = rsBean.length;
			TableFieldToControl tableField = new TableFieldToControl(
					dbresultsetop, docEventMgr);
			String[][] defineAdvancfieldsArray = infoDocument
					.getDefineAdvancfields();

			// A non-empty id is passed to toControlHTML as "info_<id>"; a null or empty one is
			// passed unchanged.
			String appUniqueID = infoDocument.getAppUniqueID();
			if (appUniqueID != null && !appUniqueID.equals("")) {
				appUniqueID = "info_" + appUniqueID;
			}
			for (int i = 0; i < rsLen; i++) {
				DBResultSetBean rsSet = rsBean[i];
				String resultSetEName = rsSet.getResultSetEname();
				String tableid = rsSet.getTableId();
				TableBean tableBean = TableBean.buildTableBean(tableid, dbop);
				Map resultSetmap = new HashMap();
				// Only the result set named by listAreaResultName gets list-area handling; for
				// that result set the ordinary varList is not read and no hidden fields are
				// written.
				if (listAreavarListLen > 0
						&& listAreaResultName.equals(resultSetEName)) {
					// 可能有列表区

					if (rowDataLen > 0) {
						// Cell [row][k] is that record row's "tab_"+variable value. With no rows,
						// listAreaData keeps whatever it held before.
						listAreaData = new String[rowDataLen][listAreavarListLen];
						for (int row = 0; row < rowDataLen; row++) {
							for (int k = 0; k < listAreavarListLen; k++) {
								String varName = (String) listAreaVarList.get(k);
								String key = "tab_" + varName;
								String controlValue = (rowData[row]).get(key);
								listAreaData[row][k] = controlValue;
							}
						}
					}

					for (int k = 0; k < listAreavarListLen; k++) {
						String varName = (String) listAreaVarList.get(k);
						// Example: with result set emp, variable emp.salary gives fieldName salary
						// (substring from index 3+1=4), stored in resultSetmap under salary while
						// the control keeps the full name emp.salary.
						if (varName.startsWith(resultSetEName + ".")) {
							// 来自于结果
							String fieldName = varName.substring(resultSetEName
									.length() + 1);
							String controlName = varName;
							String varValue = null;
							// Read-only columns become an empty span with the variable as id and
							// name; editable ones get a control with a null value, because row
							// values travel through listAreaData instead.
							if (this.listAreaReadOnly) {
								varValue = "<span id='" + controlName
										+ "' name='" + controlName + "'></span>";
							} else {
								varValue = tableField.toControlHTML(controlName,
										null, fieldName, tableBean, tableid,
										defineAdvancfieldsArray, appUniqueID);
							}
							resultSetmap.put(fieldName, varValue);

						} else {
							String controlValue = null;
							String key = "tab_" + varName;

							// A user-defined value wins, then the global value; userDefinField is
							// only filled for new records, so existing records fall straight to
							// the global value.
							if (userDefinField.containsParmName(key))
								controlValue = userDefinField
										.get(key);
							if (controlValue == null
									&& globalVarHash.containsParmName(varName)) {
								controlValue = globalVarHash
										.get(varName);
							}
							map.put(varName, controlValue);
						}
					}
				} else {
					// 没有列表区信息

					MyHash excelRsVar = new MyHash();
					for (int k = 0; k < varlistLen; k++) {
						String varName = (String) varList.get(k);
						if (varName.startsWith(resultSetEName + ".")) {
							// 来自于结果
							excelRsVar.set(varName, "1");
							String fieldName = varName.substring(resultSetEName
									.length() + 1);
							String controlName = varName;
							String controlValue = null;
							// Controls take their value from the first record row only; new
							// records pass null.
							if (rowDataLen > 0) {
								String key = "tab_" + varName;
								controlValue = (rowData[0]).get(key);
							}

							String varValue = tableField.toControlHTML(
									controlName, controlValue, fieldName,
									tableBean, tableid, defineAdvancfieldsArray,
									appUniqueID);

							resultSetmap.put(fieldName, varValue);

						} else {
							String controlValue = null;
							String key = "tab_" + varName;
							// New records read user-defined values, existing ones the first record
							// row; either way the global value is the fallback when nothing was
							// found.
							if (isnew) {
								if (userDefinField.containsParmName(key))
									controlValue = userDefinField
											.get(key);
							} else {
								if (rowDataLen > 0
										&& (rowData[0]).containsParmName(key)) {
									controlValue = (rowData[0])
											.get(key);
								}
							}
							if (controlValue == null
									&& globalVarHash.containsParmName(varName)) {
								controlValue = globalVarHash
										.get(varName);
							}

							map.put(varName, controlValue);
						}
					}

					// * 在处理系统自定义字段(隐藏域)

					int defineAdvancfieldsArrayLen = defineAdvancfieldsArray == null ? 0
							: defineAdvancfieldsArray.length;
					for (int k = 0; k < defineAdvancfieldsArrayLen; k++) {
						String defineVarName = defineAdvancfieldsArray[k][0];
						int inputtype = IncString.formatNull(
								defineAdvancfieldsArray[k][6], 0);

						// Only rows whose column 6 parses to 6, that belong to this result set and
						// that are not already in the HTML are rendered here.
						if (inputtype == 6
								&& defineVarName.startsWith(resultSetEName + ".")
								&& !excelRsVar.containsParmName(defineVarName)) {

							String fieldName = defineVarName
									.substring(resultSetEName.length() + 1);
							String controlName = defineVarName;
							String controlValue = null;
							if (rowDataLen > 0) {
								String key = "tab_" + defineVarName;
								controlValue = (rowData[0]).get(key);
							}

							String hiddenhtml = tableField.toControlHTML(
									controlName, controlValue, fieldName,
									tableBean, tableid, defineAdvancfieldsArray,
									appUniqueID);
							// Written to the template file before the item HTML, so these controls
							// precede it in the output and also pass through FreeMarker.
							fw.write(hiddenhtml + "\r\n");
						}
					}

				}
				// Every result set gets an entry, even an empty one, so the template can address
				// fields as ename.field.
				map.put(resultSetEName, resultSetmap);
			}

			fw.write(this.html);
			fw.flush();
			FreeMarkerUtil freemarkerop = new FreeMarkerUtil(infoDocument
					.getTemplateDir());
			// The renderer is rooted at the template directory and finds the temporary file by its
			// generated name.
			return freemarkerop.process(templName, map);
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (Exception ex) {
			}
			// Runs after the writer is closed, so the file handle is released before deletion.
			itemHtmlFile.delete();
		}
	}

	/**
	 * Reads the shape toXML writes: id attribute, trimmed <name> and <html> text, trimmed
	 * <vars>/<var> texts, and an optional <listArea> whose numeric attributes pass through
	 * IncString.formatNull with 0 as fallback; read-only is set only for the value 1.
	 */
	public static InfoDocumentItem buildInfoDocumentItem(Element itemEl) {
		InfoDocumentItem docItem = new InfoDocumentItem();
		docItem.setId(itemEl.getAttributeValue("id"));
		docItem.setName(itemEl.getChildTextTrim("name"));
		docItem.setHtml(itemEl.getChildTextTrim("html"));

		Element varsEl = itemEl.getChild("vars");

		if (varsEl != null) {
			List varElList = varsEl.getChildren("var");
			int varElListLen = varElList.size();
			List tempVarList = new ArrayList();
			for (int i = 0; i < varElListLen; i++) {
				Element varEl = (Element) varElList.get(i);
				tempVarList.add(varEl.getTextTrim());
			}
			docItem.setVarList(tempVarList);
		}

		Element listAreaEl = itemEl.getChild("listArea");

		if (listAreaEl != null) {
			// varsEl is reused here for the list area's own <vars>, separate from the item-level
			// ones read above.
			varsEl = listAreaEl.getChild("vars");
			if (varsEl != null) {
				List varElList = varsEl.getChildren("var");
				int varElListLen = varElList.size();
				List tempVarList = new ArrayList();
				for (int i = 0; i < varElListLen; i++) {
					Element varEl = (Element) varElList.get(i);
					tempVarList.add(varEl.getTextTrim());
				}
				docItem.setListAreavarList(tempVarList);
			}

			docItem.setListAreaBeginCol(IncString
					.formatNull(listAreaEl
							.getAttributeValue("listAreaBeginCol"), 0));
			docItem.setListAreaEndCol(IncString.formatNull(listAreaEl
					.getAttributeValue("listAreaEndCol"), 0));
			docItem.setListAreaBeginRowIndex(IncString
					.formatNull(listAreaEl
							.getAttributeValue("listAreaBeginRowIndex"), 0));
			docItem.setListAreaEndRow(IncString.formatNull(listAreaEl
					.getAttributeValue("listAreaEndRow"), 0));
			docItem.setListAreaMinRow(IncString.formatNull(listAreaEl
					.getAttributeValue("listAreaMinRow"), 0));
			docItem.setListAreaMaxRow(IncString.formatNull(listAreaEl
					.getAttributeValue("listAreaMaxRow"), 0));
			docItem.setListAreaResultName(IncString.formatNull(listAreaEl
					.getAttributeValue("listAreaResultName")));

			docItem.setListAreareadOnly(IncString.formatNull(listAreaEl
					.getAttributeValue("listAreaReadOnly"), 0) == 1);

		}

		return docItem;
	}

	/**
	 * 
	 * 输出XML格式代码
	 * 
	 * @return
	 */
	public String toXML() {
		// Child order is <vars>, <listArea>, <name>, <html>; variable, name and HTML text go in
		// CDATA sections, while id and listAreaResultName are inserted into attributes as they
		// are.
		StringBuffer itemxml = new StringBuffer();

		int varlistLen = varList == null ? 0 : varList.size();
		int listAreavarListLen = listAreaVarList == null ? 0 : listAreaVarList
				.size();

		itemxml.append("<item id=\"" + id + "\">");

		if (varlistLen > 0) {
			itemxml.append("<vars>");
			for (int i = 0; i < varlistLen; i++) {
				itemxml
						.append("<var><![CDATA[" + varList.get(i)
								+ "]]></var>");
			}
			itemxml.append("</vars>");
		}

		// The list area is written only when it has variables, so otherwise its row and column
		// attributes are not written and read back as absent.
		if (listAreavarListLen > 0) {
			itemxml.append("<listArea listAreaBeginRowIndex=\""
					+ this.listAreaBeginRowIndex + "\""
					+ " listAreaEndRow=\"" + this.listAreaEndRow + "\""
					+ " listAreaBeginCol=\"" + this.listAreaBeginCol + "\""
					+ " listAreaEndCol=\"" + this.listAreaEndCol + "\""
					+ " listAreaResultName=\"" + this.listAreaResultName + "\""
					+ " listAreaMinRow=\"" + this.listAreaMinRow + "\""
					+ " listAreaMaxRow=\"" + this.listAreaMaxRow + "\""
					+ " listAreaReadOnly=\"" + (this.listAreaReadOnly ? 1 : 0)
					+ "\"" + " >");
			itemxml.append("<vars>");
			for (int i = 0; i < listAreavarListLen; i++) {
				itemxml.append("<var><![CDATA[" + listAreaVarList.get(i)
						+ "]]></var>");
			}
			itemxml.append("</vars>");
			itemxml.append("</listArea>");
		}
		// A null name or html is concatenated as the text null.
		itemxml.append("<name><![CDATA[" + name + "]]></name>");
		itemxml.append("<html><![CDATA[" + html + "]]></html>");
		itemxml.append("</item>");
		return itemxml.toString();
	}
}
