/*
 * Loads a list-page definition from XML, keeps its caption, columns, body row settings and cell
 * events, and renders one page of result rows through a FreeMarker template. The constructor
 * parses the XML once into arrays and fields. The result-set part of the XML is turned into a
 * DBResultSetDataOP only when getDbresultsetdataop is called. writeInfoDocument uses both that
 * object and the DocumentEventManager, so setDocEventManager and getDbresultsetdataop must both
 * run before it. It fetches the rows for the requested page and builds one bean per title and per
 * body cell. It also attaches an onclick script to each cell that has a cell or row event.
 */
package com.hr.plat.common;

import com.hr.basic.Parm;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.FreeMarkerUtil;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;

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

public class DataListView {

	private String[][] vars;
	// [name,type,value,saveflag]

	private String[][] titleCells;
	// [cellfieldName,cellText,cellwidth,cellclassName,celltitleAlign,cellbodyAlign]

	private String captionName;

	private String captionAlign;

	private String captionFontFamily;

	private String captionFontSize;

	private int bodyRows;

	private String bodyFontSize;

	private String bodyHeight;

	private String bodyFontFamily;

	private String bodyRowEvent;

	private int tableWidth;

	/**
	 * Stays null until getDbresultsetdataop builds it from the resultsetList element;
	 * writeInfoDocument and fillSearchVars read this field directly.
	 */
	private DBResultSetDataOP dbResultSetDataOP = null;

	private String[][] bodyCellEvent;

	/**
	 * Kept after construction so that getDbresultsetdataop can read resultsetList later.
	 */
	private Element rootElement = null;

	private boolean showNo;

	private String listDocumentTemplate = "ListDocumentTemplate.htm";

	private DocumentEventManager docEventManager;

	/**
	 * Created from the request's connection pool the first time search variables are filled, then
	 * reused.
	 */
	private BaseDataOP baseDataOP;

	private String userDefinaExecDataSettemplCode;

	private String menuString;

	/**
	 * 带XML参数的构造函数
	 * 
	 * @param dataListViewxmlstr
	 */
	public DataListView(String dataListViewxmlstr) {
		// Any exception while parsing, including a missing caption, title or bodyRow element, is
		// logged and swallowed. The object is then left with only the fields set before the
		// failure.
		InputStream in = null;
		try {
			// Drops everything up to and including the first "?>", so an XML declaration naming
			// another encoding does not conflict with the UTF-8 bytes fed to the parser.
			int offset = dataListViewxmlstr.indexOf("?>");
			if (offset != -1) {
				dataListViewxmlstr = dataListViewxmlstr.substring(offset + 2);
			}
			in = new ByteArrayInputStream(dataListViewxmlstr.getBytes("UTF-8"));
			SAXBuilder saxBuilder = new SAXBuilder();
			// do not resolve external entities or DTDs
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = saxBuilder.build(in);
			rootElement = doc.getRootElement();
			parseDisplayDataSet();
		}
		catch (Exception ex) {
			Log.error(ex);
			ex.printStackTrace();
		}
		finally {

			try {
				if (in != null) {
					in.close();
				}
			}
			catch (Exception ex) {
			}

		}
	}

	public static DataListView buildDataListView(String id, BaseDataOP op) {
		// Single quotes are doubled so the id stays inside the SQL literal; for example a'b
		// becomes 'a''b'. A null id is appended by StringBuffer as the text null.
		String safeId = id == null ? null : id.replace("'", "''");
		String sql = new StringBuffer().append("select fielddisplayxml from ").append(
				CommonParm.getDevelopingDataListAppTab()).append(" where id='")
				.append(safeId).append("'").toString();
		String dataListViewxmlstr = op.querySingleData(sql);
		return new DataListView(dataListViewxmlstr);
	}

	/**
	 * 解析
	 */
	private void parseDisplayDataSet() {
		// The vars element is optional, but caption, title and bodyRow are read without null
		// checks, so each must be present.
		Element displayDataSetEl = rootElement.getChild("displayDataSet");
		// vars
		Element varsEl = displayDataSetEl.getChild("vars");
		if (varsEl != null) {
			List varsList = varsEl.getChildren();
			int varsLen = varsList.size();
			vars = new String[varsLen][4];
			for (int i = 0; i < varsLen; i++) {
				Element varEl = (Element) varsList.get(i);
				String varName = varEl.getAttributeValue("name");
				String varType = varEl.getAttributeValue("type");
				String varsaveflag = IncString.formatNull(varEl.getAttributeValue("saveflag"));
				String varValue = varEl.getTextTrim();
				vars[i][0] = varName;
				vars[i][1] = varType;
				vars[i][2] = varValue;
				vars[i][3] = varsaveflag;
			}
		}
		// caption
		Element captionEl = displayDataSetEl.getChild("caption");
		captionName = captionEl.getTextTrim();
		captionAlign = captionEl.getAttributeValue("align");
		captionFontFamily = captionEl.getAttributeValue("fontfamily");
		captionFontSize = captionEl.getAttributeValue("fontsize");
		// title
		Element titleEl = displayDataSetEl.getChild("title");
		List cellList = titleEl.getChildren();
		int cellLen = cellList.size();
		titleCells = new String[cellLen][6];
		for (int i = 0; i < cellLen; i++) {
			Element celleEl = (Element) cellList.get(i);
			String cellwidth = celleEl.getAttributeValue("width");
			String cellclassName = celleEl.getAttributeValue("className");
			String cellbodyAlign = celleEl.getAttributeValue("bodyAlign");
			String celltitleAlign = celleEl.getAttributeValue("titleAlign");
			String cellfieldName = celleEl.getAttributeValue("fieldName");
			String cellText = celleEl.getTextTrim();
			titleCells[i][0] = cellfieldName;
			titleCells[i][1] = cellText;
			titleCells[i][2] = cellwidth;
			titleCells[i][3] = cellclassName;
			titleCells[i][4] = celltitleAlign;
			titleCells[i][5] = cellbodyAlign;
			// Only a trailing px is stripped before the width is parsed with a default of 0. For
			// example, widths 80px and 120px add up to a tableWidth of 200.
			if (cellwidth != null && cellwidth.endsWith("px")) {
				cellwidth = cellwidth.substring(0, cellwidth.length() - 2);
			}
			tableWidth += IncString.formatNull(cellwidth, 0);
		}
		// bodyRow
		Element bodyRowEl = displayDataSetEl.getChild("bodyRow");
		// Body rows default to 15 when the attribute is absent. showNo defaults to 1, so the
		// number column is shown unless the attribute is set to some other value.
		bodyRows = IncString.formatNull(bodyRowEl.getAttributeValue("rows"), 15);
		showNo = IncString.formatNull(bodyRowEl.getAttributeValue("showNo"), 1) == 1 ? true : false;
		bodyFontSize = bodyRowEl.getAttributeValue("fontsize");
		bodyHeight = bodyRowEl.getAttributeValue("height");
		bodyFontFamily = bodyRowEl.getAttributeValue("fontfamily");
		bodyRowEvent = bodyRowEl.getChildText("rowEvent");

		// Each row is [ename, cname, script]. writeInfoDocument looks the script up by ename,
		// matching it against a title cell's fieldName.
		List cellEventList = bodyRowEl.getChildren("cellEvent");
		int cellEventLen = cellEventList == null ? 0 : cellEventList.size();
		bodyCellEvent = new String[cellEventLen][3];
		for (int i = 0; i < cellEventLen; i++) {
			Element bodyCellEventEl = (Element) cellEventList.get(i);
			String ename = bodyCellEventEl.getAttributeValue("ename");
			String cname = bodyCellEventEl.getAttributeValue("cname");
			String eventstr = bodyCellEventEl.getTextTrim();
			bodyCellEvent[i][0] = ename;
			bodyCellEvent[i][1] = cname;
			bodyCellEvent[i][2] = eventstr;
		}
	}

	public String[][] getBodyCellEvent() {
		return bodyCellEvent;
	}

	public String getBodyFontFamily() {
		return bodyFontFamily;
	}

	public String getBodyFontSize() {
		return bodyFontSize;
	}

	public String getBodyHeight() {
		return bodyHeight;
	}

	public int getBodyRows() {
		return bodyRows;
	}

	public String getCaptionAlign() {
		return captionAlign;
	}

	public String getCaptionFontFamily() {
		return captionFontFamily;
	}

	public String getCaptionFontSize() {
		return captionFontSize;
	}

	public String getCaptionName() {
		return captionName;
	}

	public String[][] getTitle() {
		return titleCells;
	}

	public String getBodyRowEvent() {
		return bodyRowEvent;
	}

	/**
	 * Lazily parses the resultsetList element on the first call and caches the result, so every
	 * later call returns the same instance.
	 */
	public DBResultSetDataOP getDbresultsetdataop() {
		if (dbResultSetDataOP == null) {
			Element resultsetListEl = rootElement.getChild("resultsetList");
			dbResultSetDataOP = DBResultSetDataOP.parseResultSetList(resultsetListEl);
		}
		return dbResultSetDataOP;
	}

	public int getTableWidth() {
		return tableWidth;
	}

	public boolean isShowNo() {
		return showNo;
	}

	public String[][] getVars() {
		return vars;
	}

	public DocumentEventManager getDocEventManager() {
		return docEventManager;
	}

	/**
	 * Nothing happens without a template code. Otherwise each template variable named
	 * cx_<resultSetEname>_cx_<field> becomes the HTML of a control for that field of the result
	 * set's table, stored in the map under the variable name. For example, cx_emp_cx_name with
	 * result set emp yields a control for field name.
	 */
	private void fillSearchVars(Map map) {
		if (userDefinaExecDataSettemplCode == null
				|| userDefinaExecDataSettemplCode.equals("")) {
			return;
		}
		List searchVars = DBResultSetDataOP.getVars(userDefinaExecDataSettemplCode);
		int searchVarsLen = searchVars == null ? 0 : searchVars.size();
		if (searchVarsLen > 0) {
			if (baseDataOP == null) {
				baseDataOP = new BaseDataOP(docEventManager.getDocContex().getPool());
			}
			DBResultSetBean[] rsBean = dbResultSetDataOP.getDbresultsetlistbean()
					.getResultSets();
			int rsLen = rsBean.length;
			TableFieldToControl tableField = new TableFieldToControl(dbResultSetDataOP,
					docEventManager);
			for (int i = 0; i < rsLen; i++) {
				DBResultSetBean rsSet = rsBean[i];
				String resultSetEName = rsSet.getResultSetEname();
				String tableid = rsSet.getTableId();
				TableBean tableBean = TableBean.buildTableBean(tableid, baseDataOP);
				for (int k = 0; k < searchVarsLen; k++) {
					String varName = (String) searchVars.get(k);
					String pix = new StringBuffer().append("cx_")
							.append(resultSetEName).append("_cx_").toString();
					if (varName.startsWith(pix)) {
						String fieldName = varName.substring(pix.length());
						String controlName = varName;
						String varValue = tableField.toControlHTML(controlName, null,
								fieldName, tableBean, tableid);
						map.put(varName, varValue);
					}
				}
			}
		}

	}

	/**
	 * Renders the page whose number is given by offset, with the page size taken from bodyRows or
	 * the request.
	 */
	public void writeInfoDocument(PrintWriter writer, File templateDir, int offset)
			throws Exception {
		FreeMarkerUtil freemarkerop = new FreeMarkerUtil(templateDir);
		Map map = new HashMap();
		String RootHttpPath = docEventManager.getDocContex().getRootHttpPath();

		map.put("classImpl", docEventManager.getDocEventDispatcher());
		map.put("reqParm", dbResultSetDataOP.getVarValueHash());

		map.put("RootHttpPath", RootHttpPath);
		fillSearchVars(map);

		String caption = this.getCaptionName();
		int tableWidth = this.getTableWidth();
		int rows = getBodyRows();
		// A negative row count falls back to 15.
		if (rows < 0) {
			rows = 15;
		}
		try {
			// The linerows request parameter can only raise the page size, never lower it; if it
			// cannot be read, the configured size is kept.
			int linerows = Parm.getValueInt(getDocEventManager().getDocContex()
					.getHttpServletRequest(), "linerows", -1);
			if (linerows > rows) {
				rows = linerows;
			}
		}
		catch (Exception ex) {
		}
		boolean showno = this.isShowNo();
		String tBodyHeight = this.getBodyHeight();
		String tBodyFontSize = this.getBodyFontSize();
		// Adds 30 to the width to make room for the number column when it is shown.
		map.put("tableWidth", String.valueOf(showno ? tableWidth + 30 : tableWidth));
		caption = dbResultSetDataOP.parseVars(caption);
		map.put("caption", caption);
		map.put("menuString", dbResultSetDataOP.parseVars(IncString.formatNull(menuString)));
		map.put("tBodyHeight", tBodyHeight);
		map.put("tBodyFontSize", tBodyFontSize);
		String[][] title = getTitle();
		int titleLen = title.length;
		// title
		List titlebeans = new ArrayList();
		for (int i = 0; i < titleLen; i++) {
			String cellfieldName = title[i][0];
			String cellText = title[i][1];
			String cellwidth = title[i][2];
			String cellclassName = title[i][3];
			String celltitleAlign = title[i][4];
			String cellbodyAlign = title[i][5];
			String cellId = new StringBuffer().append("title").append(i).toString();
			ListCellBean cellbean = new ListCellBean();
			cellbean.setId(cellId);
			cellbean.setAlign(celltitleAlign);
			cellbean.setWidth(cellwidth);
			cellbean.setValue(cellText);
			cellbean.setClassName(cellclassName);
			titlebeans.add(cellbean);
		}// for title
		String rowEventstr = IncString.formatNull(getBodyRowEvent()).trim();
		rowEventstr = appendPrimaryKeyName(rowEventstr);
		String[][] cellEventArray = getBodyCellEvent();
		int cellEventLen = cellEventArray == null ? 0 : cellEventArray.length;
		MyHash cellEventHash = new MyHash();
		for (int i = 0; i < cellEventLen; i++) {
			cellEventHash.set(cellEventArray[i][0], cellEventArray[i][2]);
		}
		map.put("titlebeans", titlebeans);
		map.put("isShowNo", showno ? "1" : "0");
		// Offsets below 1 are raised to 1 before rows are fetched.
		if (offset < 1) {
			offset = 1;
		}
		MyHash[] rowsdata = dbResultSetDataOP.getRowData(rows, offset);
		int rowLen = rowsdata == null ? 0 : rowsdata.length;
		// This clamp runs after getRowData, so it only limits the currentOffset value given to the
		// template to at most pageLen.
		if (offset > dbResultSetDataOP.getPageLen()) {
			offset = dbResultSetDataOP.getPageLen();
		}
		map.put("pageLen", new Integer(dbResultSetDataOP.getPageLen()));
		map.put("rowLen", new Integer(dbResultSetDataOP.getRowLen()));
		map.put("currentOffset", new Integer(offset));
		map.put("currentRows", new Integer(rows));
		map.put("colspan", String.valueOf(showno ? titleLen + 1 : titleLen));
		map.put("rowsdata", rowsdata);
		List rowbeans = new ArrayList();
		for (int j = 0; j < rowLen; j++) {
			MyHash rowHash = rowsdata[j];
			List cellbeans = new ArrayList();
			for (int i = 0; i < titleLen; i++) {
				String cellfieldName = title[i][0];
				String cellText = title[i][1];
				String cellwidth = title[i][2];
				String cellclassName = title[i][3];
				String celltitleAlign = title[i][4];
				String cellbodyAlign = title[i][5];
				// The id puts the column index after R and the row index after C; for example,
				// column 2 of row 0 gets cellR2C0.
				String cellId = new StringBuffer().append("cellR").append(i).append("C")
						.append(j).toString();
				// Row values are keyed by tab_ followed by the field name. Null or empty values
				// are shown as a non-breaking space so the cell keeps its height.
				String cellDBValue = rowHash.get(new StringBuffer().append("tab_").append(
						cellfieldName).toString());
				if (cellDBValue == null || cellDBValue.equals("")) {
					cellDBValue = "&nbsp;";
				}
				ListCellBean cellbean = new ListCellBean();
				cellbean.setId(cellId);
				cellbean.setAlign(cellbodyAlign);
				cellbean.setWidth(cellwidth);
				cellbean.setValue(cellDBValue);
				cellbean.setClassName(cellclassName);
				String href = null;
				// A cell event for this field takes priority. The row event is used only when no
				// cell event produced an href.
				String celleventstr = cellEventHash.get(cellfieldName).trim();
				if (!celleventstr.equals("")) {
					href = dbResultSetDataOP.parseVars(celleventstr, jsRowHash(celleventstr, rowHash));
				}
				if (href == null && !rowEventstr.equals("")) {
					href = dbResultSetDataOP.parseVars(rowEventstr, jsRowHash(rowEventstr, rowHash));
				}
				if (href != null && !href.trim().equals("")) {
					StringBuffer eventScript = new StringBuffer();
					eventScript.append("<script> ");
					eventScript.append(new StringBuffer().append(" document.all.").append(
							cellId).append(".onclick=function(){ ").toString());
					// A javascript: event becomes the body of the onclick handler. Any other href
					// is submitted through form f, with its action set to the URL and its target
					// taken from the URL's target parameter, defaulting to _self.
					if (href.toLowerCase().startsWith("javascript:")) {
						eventScript.append(href.substring("javascript:".length()));
					}
					else {
						eventScript.append(new StringBuffer().append("f.action='").append(
								escapeJsString(href)).append("'; ").toString());
						String target = getUrlParam(href, "target");
						if (target == null || target.trim().equals("")) {
							target = "_self";
						}
						eventScript.append(new StringBuffer().append("f.target='").append(
								escapeJsString(target)).append("'; ").toString());
						eventScript.append("f.submit();");
					}
					eventScript.append(" } ");
					eventScript.append("</script>");
					cellbean.setEventScript(eventScript.toString());
				}
				cellbeans.add(cellbean);
			}
			rowbeans.add(cellbeans);
		}
		map.put("bodybeans", rowbeans);
		freemarkerop.process(listDocumentTemplate, writer, map);
		rowbeans.clear();
		titlebeans.clear();
		map.clear();
		rowbeans = null;
		titlebeans = null;
		map = null;
	}

	/**
	 * Escapes a value for a single- or double-quoted JavaScript string. For example, O'Neil
	 * becomes O\'Neil. The character < becomes \x3c, so a value holding </script> cannot close the
	 * surrounding script element.
	 */
	private static String escapeJsString(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\x3c"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// a javascript: event gets the row's values escaped for a script string
	private static MyHash jsRowHash(String event, MyHash rowHash) {
		if (!event.toLowerCase().startsWith("javascript:")) {
			return rowHash;
		}
		MyHash jsRow = new MyHash();
		Object[] keys = rowHash.getKeysArray();
		for (int i = 0; i < keys.length; i++) {
			jsRow.set((String) keys[i], escapeJsString(rowHash.get((String) keys[i])));
		}
		return jsRow;
	}

	/**
	 * For each appPrimaryKey=${...} parameter, the variable name, minus any tab_ prefix, is
	 * appended as appPrimaryKeyName. For example, list.do?appPrimaryKey=${tab_id} gains
	 * &appPrimaryKeyName=id. A URL without ? is returned unchanged.
	 */
	private String appendPrimaryKeyName(String url) {
		String[][] parmsarry = splitUrlParams(url);
		int parmLen = parmsarry == null ? 0 : parmsarry.length;
		for (int i = 0; i < parmLen; i++) {
			String parmName = parmsarry[i][0];
			String parmValue = parmsarry[i][1];
			if (parmName.equals("appPrimaryKey") && parmValue.startsWith("${")
					&& parmValue.endsWith("}")) {
				String varName = parmValue.substring(2, parmValue.length() - 1);
				if (varName.startsWith("tab_")) {
					varName = varName.substring(4);
				}
				url = new StringBuffer().append(url).append("&appPrimaryKeyName=").append(
						varName).toString();
			}
		}
		return url;
	}

	/**
	 * Returns the raw value of the first parameter with that name, or null when the URL has no ?
	 * or no such parameter.
	 */
	private String getUrlParam(String url, String parmename) {
		int offset = url.indexOf("?");
		String value = null;
		if (offset != -1) {
			String parmsurl = url.substring(offset + 1);
			String[] parmArry = Md5.split(parmsurl, "&");
			int parmArryLen = parmArry.length;
			for (int i = 0; i < parmArryLen; i++) {
				String[] parmInfo = Md5.split(parmArry[i], "=");
				String parmName = parmInfo[0];
				String parmValue = parmInfo[1];
				if (parmename.equals(parmName)) {
					value = parmValue;
					break;
				}
			}
		}
		return value;

	}

	/**
	 * Returns [name, value] pairs in URL order, or null when there is no ?; appendPrimaryKeyName
	 * treats null as no parameters.
	 */
	private String[][] splitUrlParams(String url) {
		int offset = url.indexOf("?");
		String[][] parmsArray = null;
		if (offset != -1) {
			String parmsurl = url.substring(offset + 1);
			String[] parmArry = Md5.split(parmsurl, "&");
			int parmArryLen = parmArry.length;
			parmsArray = new String[parmArryLen][2];
			for (int i = 0; i < parmArryLen; i++) {
				String[] parmInfo = Md5.split(parmArry[i], "=");
				String parmName = parmInfo[0];
				String parmValue = parmInfo[1];
				parmsArray[i][0] = parmName;
				parmsArray[i][1] = parmValue;
			}
		}
		return parmsArray;
	}

	public static void main(String[] args) throws Exception {
	}

	/**
	 * @param listDocumentTemplate
	 *            The listDocumentTemplate to set.
	 */
	public void setListDocumentTemplate(String listDocumentTemplate) {
		// The name is resolved against the templateDir passed to writeInfoDocument; it defaults to
		// ListDocumentTemplate.htm.
		this.listDocumentTemplate = listDocumentTemplate;
	}

	/**
	 * @param docEventManager
	 *            The docEventManager to set.
	 */
	public void setDocEventManager(DocumentEventManager docEventManager) {
		// Must be set before writeInfoDocument, which reads the request context and dispatcher
		// from it.
		this.docEventManager = docEventManager;
	}

	/**
	 * @param userDefinaExecDataSettemplCode
	 *            The userDefinaExecDataSettemplCode to set.
	 */
	public void setUserDefinaExecDataSettemplCode(String userDefinaExecDataSettemplCode) {
		// A non-empty code makes writeInfoDocument fill the search-variable controls through
		// fillSearchVars.
		this.userDefinaExecDataSettemplCode = userDefinaExecDataSettemplCode;
	}

	/**
	 * @param menuString
	 *            The menuString to set.
	 */
	public void setMenuString(String menuString) {
		// Variables in the menu text are substituted before it is handed to the template.
		this.menuString = menuString;
	}
}
