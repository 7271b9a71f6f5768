/*
 * Stores each department's custom form layout as XML in the table named by tab.get and renders
 * that layout as absolutely positioned HTML. getUserViewXMLforTable reads the stored row through
 * getUserView. If no row is stored, it saves a default layout through addUserView. It then parses
 * the XML with DOM in two passes: the first collects field names and the bounding box, and the
 * second writes one div per control. Each successful render replaces currFields and fieldValue,
 * but chaXunStr keeps growing across calls until setChaXunStr replaces it.
 */
package com.hr.goods;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewOP extends BaseDataOP {
	/**
	 * Comma-separated fieldlength values of the non-label controls from the last successful
	 * render, with no leading comma.
	 */
	private String currFields = "";// 当前字段列表

	private String chaXunStr = ""; // 查询字段

	/**
	 * Same list as currFields after IncString.formatNull, set through setField.
	 */
	private String fieldValue = null;

	public ViewOP(Object pool) {
		super(pool);
	}

	public String getCurrFields() {
		return currFields;
	}

	/**
	 * Only builds an instance from the shared pool; no query runs.
	 */
	public static void main(String[] args) {
		Object pool = ConnectionPool.getPool();
		new ViewOP(pool);
	}

	/**
	 * Returns one more than the current max id, or 1 when the query returns no row or a null max
	 * (empty table). For example, a max id of "7" gives 8.
	 */
	private int getMaxId(String tablename) {
		String sql = "select max(id) from " + tablename;
		String value[] = queryLine(sql);
		if (value == null)
			return 1;
		if (value[0] == null)
			return 1;
		// Clamps to 1 so a zero or negative result never becomes an id.
		int id = IncString.formatInt(value[0]) + 1;
		if (id < 1)
			id = 1;
		return id;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal, for example
		// a'b becomes a''b. Null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 取得自定义浏览
	 * 
	 * @param UserId
	 *            int,用户ID
	 * @param DeptId
	 *            int,部门ID
	 * @param typeid
	 *            String,记录类型
	 * @param systemid
	 *            String,系统ID
	 * @return String[]:浏览ID,XML字符串
	 */
	public String[] getUserView(int UserId, int DeptId, String typeid, String systemid) {
		String tablename = tab.get("p_UserView", "runinfo");
		// DeptId is an int and goes in unescaped. The two string filters are escaped first.
		String sql = "select id,ViewXML from " + tablename + " where DeptId='" + DeptId + "' and TypeId='"
				+ escapeSql(typeid) + "' and SystemId='" + escapeSql(systemid) + "'";
		return queryLine(sql);
	}

	/**
	 * 增加用户自定义浏览
	 * 
	 * @param Userid
	 *            int,用户ID
	 * @param DeptId
	 *            int,部门ID
	 * @param typeid
	 *            String,记录类型
	 * @param systemid
	 *            String,系统ID
	 * @param xml
	 *            String,XML字符串
	 */
	public void addUserView(int Userid, int DeptId, String typeid, String systemid, String xml) {
		String tablename = tab.get("p_UserView", "runinfo");
		int maxID = getMaxId(tablename);
		// The new id comes from getMaxId before the insert, and the ViewXML column is left out of
		// the insert.
		String sql = "insert into " + tablename + " (id,DeptId,UserId,TypeId,SystemId)" + "values('" + maxID + "','"
				+ DeptId + "','" + Userid + "','" + escapeSql(typeid) + "','" + escapeSql(systemid) + "')";
		ExecSql(sql);
		// The XML is written afterwards as a CLOB keyed on id=maxID, so the insert above must run
		// first to create that row.
		UpdateClob("where id=" + maxID, tablename, "ViewXML", xml);
	}

	/**
	 * 更新用户自定义浏览
	 * 
	 * @param viewid
	 *            String,浏览ID
	 * @param xml
	 *            String,XML字符串
	 */
	public void updateUserView(String viewid, String xml) {
		String tablename = tab.get("p_UserView", "runinfo");
		// viewid is turned into an int through IncString.formatInt, so only a number reaches the
		// where clause.
		UpdateClob("where id=" + IncString.formatInt(viewid), tablename, "ViewXML", xml);
	}

	/**
	 * 取得自定义浏览内容
	 * 
	 * @param UserId
	 *            int,用户ID
	 * @param DeptId
	 *            int,部门ID
	 * @param typeid
	 *            String,记录类型
	 * @param systemid
	 *            String,系统ID
	 * @return String:内容的HTML字符串
	 */
	public String getUserViewXMLforTable(int UserId, int DeptId, String typeid, String systemid) {
		String temp[] = getUserView(UserId, DeptId, typeid, systemid);
		// temp[1] is ViewXML, the second column selected in getUserView. A missing row becomes an
		// empty string.
		String resultxml = temp == null ? "" : IncString.formatNull(temp[1]);
		// A blank layout triggers saving the built-in default, so the next call finds a stored
		// row.
		if (resultxml.trim().length() == 0) {
			String viewXML = "<root bgcolor=\"#dedede\" border=\"1px\" bordercolor=\"#000040\"><win winid=\"1091510655425\" left=\"106\" top=\"35\" width=\"58\" height=\"26\" title=\"静态文本框\" fieldname=\"物品名称\" fieldlength=\"system1\" zIndex=\"1004\" txtvalue=\"物品名称\" fontsize=\"13px\" fontfamily=\"宋体\" fontcolor=\"#000000\"/><win winid=\"1091510696333\" left=\"106\" top=\"62\" width=\"58\" height=\"26\" title=\"静态文本框\" fieldname=\"数量\" fieldlength=\"system1\" zIndex=\"1006\" txtvalue=\"数量\" fontsize=\"12px\" fontfamily=\"宋体\" fontcolor=\"#000000\"/><win winid=\"1091510699888\" left=\"106\" top=\"89\" width=\"58\" height=\"26\" title=\"静态文本框\" fieldname=\"描述\" fieldlength=\"system1\" zIndex=\"1008\" txtvalue=\"描述\" fontsize=\"12px\" fontfamily=\"宋体\" fontcolor=\"#000000\"/><win winid=\"1091510649196\" left=\"171\" top=\"35\" width=\"388\" height=\"25\" title=\"文本框\"    fieldname=\"物品名称\" fieldlength=\"goodsname\" zIndex=\"1002\" txtvalue=\"\" fontsize=\"12px\" fontfamily=\"宋体\" fontcolor=\"#000000\"/><win winid=\"1091510700970\" left=\"171\" top=\"62\" width=\"30\" height=\"25\" title=\"文本框\"     fieldname=\"数量\" fieldlength=\"goodscount\" zIndex=\"1010\" txtvalue=\"1\" fontsize=\"12px\" fontfamily=\"宋体\" fontcolor=\"#000000\"/><win winid=\"1091510708881\" left=\"171\" top=\"89\" width=\"395\" height=\"194\" title=\"文本域\"   fieldname=\"描述\" fieldlength=\"description\" zIndex=\"1012\" txtvalue=\"\" fontsize=\"12px\" fontfamily=\"宋体\" fontcolor=\"#000000\"/></root>";
			addUserView(UserId, DeptId, typeid, systemid, viewXML);
			resultxml = viewXML;
		}
		StringBuffer buf = new StringBuffer();
		// The extremes start outside any real coordinate so the first win replaces them. With the
		// default layout the box ends up left 106, top 35, right 566, bottom 283.
		int f_Left = 100000, f_width = -1, f_top = 100000, f_height = -1;
		String f_bgcolor = "#ffffff", f_border = "0", f_bordercolor = "#000000";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE makes parse throw, which falls into the catch and returns the error
			// text.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The XML string is encoded as UTF-8 bytes before parsing, which keeps the Chinese
			// title text intact.
			Document doc = db.parse(new ByteArrayInputStream(resultxml.getBytes("utf-8")));
			Element root = doc.getDocumentElement();
			NodeList pagedives = root.getElementsByTagName("win");
			// Root attributes override the initial defaults. A missing attribute gives an empty
			// string from getAttribute.
			f_bgcolor = root.getAttribute("bgcolor");
			f_border = root.getAttribute("border");
			f_bordercolor = root.getAttribute("bordercolor");

			String fields = "", t_str;
			String bgcolor = f_bgcolor;

			// First pass: collects field names and grows the bounding box over every win, labels
			// included.
			for (int i = 0; i < pagedives.getLength(); i++) {
				Element pagediv = (Element) pagedives.item(i);
				String winid = pagediv.getAttribute("winid");
				int left = IncString.formatInt(pagediv.getAttribute("left"));
				int top = IncString.formatInt(pagediv.getAttribute("top"));
				int width = IncString.formatInt(pagediv.getAttribute("width"));
				int height = IncString.formatInt(pagediv.getAttribute("height"));
				String title = pagediv.getAttribute("title");
				String zIndex = pagediv.getAttribute("zIndex");
				String txtvalue = pagediv.getAttribute("txtvalue");
				String fontsize = pagediv.getAttribute("fontsize");
				String fontfamily = pagediv.getAttribute("fontfamily");
				String fontcolor = pagediv.getAttribute("fontcolor");
				String fieldlength = pagediv.getAttribute("fieldlength");
				String fieldname = pagediv.getAttribute("fieldname");

				String inputstr = "";
				// Label controls titled 静态文本框 contribute no field and no search entry.
				if (!title.equals("静态文本框")) {
					fields += "," + fieldlength;
					// The entry is skipped when fieldlength already occurs anywhere in chaXunStr,
					// including entries left by earlier calls.
					if (chaXunStr.indexOf(fieldlength) == -1) {
						t_str = "0";
						// The flag is "0" when fieldlength contains "by" and "1" otherwise.
						if (fieldlength.indexOf("by") == -1) {
							t_str = "1";
						}
						if (chaXunStr.length() == 0)
							chaXunStr += fieldname + "@@@@" + fieldlength + "@@@@" + t_str;
						else
							chaXunStr += "****" + fieldname + "@@@@" + fieldlength + "@@@@" + t_str;
					}
				}
				// f_width and f_height hold the right and bottom edges, not sizes. For example,
				// 171+395 gives 566.
				if (left < f_Left)
					f_Left = left;
				if (left + width > f_width)
					f_width = left + width;
				if (top < f_top)
					f_top = top;
				if (top + height > f_height)
					f_height = top + height;
			}

			// Second pass: the box is now known, so each control is placed relative to it.
			for (int i = 0; i < pagedives.getLength(); i++) {
				Element pagediv = (Element) pagedives.item(i);
				String winid = pagediv.getAttribute("winid");
				int left = IncString.formatInt(pagediv.getAttribute("left"));
				int top = IncString.formatInt(pagediv.getAttribute("top"));
				int width = IncString.formatInt(pagediv.getAttribute("width"));
				int height = IncString.formatInt(pagediv.getAttribute("height"));
				String title = pagediv.getAttribute("title");
				String zIndex = pagediv.getAttribute("zIndex");
				String txtvalue = pagediv.getAttribute("txtvalue");
				String fontsize = pagediv.getAttribute("fontsize");
				String fontfamily = pagediv.getAttribute("fontfamily");
				String fontcolor = pagediv.getAttribute("fontcolor");
				String fieldlength = pagediv.getAttribute("fieldlength");
				String inputstr = "";
				// Text boxes and lists use only the width; the textarea branch rebuilds this
				// string to add the height.
				String stylestr = "style='color:" + fontcolor + ";font-size:" + fontsize + ";font-family:"
						+ fontfamily + ";width:" + width + "'";
				// 横纵坐标
				buf.append("<div style='background-color:" + bgcolor + ";left:" + (left - f_Left + 5) + ";top:"
						+ (top - f_top + 5) + ";position:absolute;cursor:default'>");
				// The title picks the HTML control. A title matching none of the branches leaves
				// inputstr empty, so an empty div is written.
				if (title.equals("文本框")) {
					inputstr = "<input type='text' name='" + fieldlength + "' id='" + fieldlength + "' " + stylestr
							+ " value='" + txtvalue + "'>";
				} else if (title.equals("文本域")) {
					stylestr = "style='color:" + fontcolor + ";font-size:" + fontsize + ";font-family:" + fontfamily
							+ ";width:" + width + ";height:" + height + "'";
					inputstr = "<textarea name='" + fieldlength + "' id='" + fieldlength + "' " + stylestr + " >"
							+ txtvalue + "</textarea>";
				} else if (title.equals("下拉列表框")) {
					inputstr = "<select name='" + fieldlength + "' id='" + fieldlength + "' " + stylestr + " >";
					// Each piece of txtvalue split on "+" becomes both the value and the label of
					// one option.
					String options[] = Md5.split(txtvalue, "+");
					for (int j = 0; j < options.length; j++) {
						inputstr += "<option value='" + options[j] + "'>" + options[j] + "</option>";
					}
					inputstr += "</select>";
				} else if (title.equals("静态文本框")) {
					inputstr = "<font " + stylestr + " >" + txtvalue + "</font>";
				}
				buf.append(inputstr);
				buf.append("</div>\r\n");
			}
			// The outer frame is inserted in front only after the loop, once every child div is
			// written. Its size is the box plus 15: with the default layout, 566-106+15=475 wide
			// and 283-35+15=263 high. Children sit at left-f_Left+5 inside it, so 171 maps to 70.
			buf.insert(0, "<div id='yj1981' style='border:" + f_border + " solid " + f_bordercolor
					+ ";background-color:" + f_bgcolor + ";left:" + f_Left + ";top:" + f_top + ";width:"
					+ (f_width - f_Left + 15) + ";height:" + (f_height - f_top + 15)
					+ ";position:absolute;cursor:default' >\r\n");
			buf.append("</div>\r\n");
			// Drops the comma added before the first field. When there are no fields, both values
			// become empty.
			if (fields.startsWith(",")) {
				currFields = fields.substring(1);
				setField(currFields);
			} else {
				currFields = fields;
				setField(fields);
			}
		} catch (Exception e) {
			// Any parse or DOM failure is logged and the user gets a message instead of HTML.
			// currFields keeps its previous value in that case.
			Log.error(e.getMessage() + "  XML解析错误!!viewOP.java fro method getUserViewXMLforTable(int userID)");
			return "XML解析错误请与管理员连系!";
		}
		return buf.toString();
	}

	public void setField(String val) {
		fieldValue = IncString.formatNull(val);
	}

	/**
	 * Returns the list stored by setField; the argument is not used.
	 */
	public String getField(String val) {
		return fieldValue;
	}

	public String getChaXunStr() {
		return chaXunStr;
	}

	public void setChaXunStr(String instr) {
		chaXunStr = instr;
	}

}
