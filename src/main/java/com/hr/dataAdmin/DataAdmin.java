/*
 * Maintains one table from a field definition held as a JDOM tree, either loaded from an XML file
 * or built from a field array. The table and database names come from the tab and db attributes of
 * the field element. insert walks the field elements in order and picks each value from the
 * MyList. It fills empty keys from TableIndex and runs a parameterized insert through the
 * inherited ESql. The static helpers turn field descriptions into column types for this database
 * and rebuild request parameters as a URL query string.
 */
package com.hr.dataAdmin;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyXml;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 按表定义XML维护一张表的数据. XML格式：
 * <pre>
 * &lt;root&gt;
 *   &lt;field tab="表名" db="数据库名"&gt;
 *     &lt;字段名 type="varchar" len="50" null="1" key="0" cname="中文名"/&gt; ...
 *   &lt;/field&gt;
 *   &lt;list&gt;&lt;field value="列表字段,..."/&gt;&lt;/list&gt;
 * &lt;/root&gt;
 * </pre>
 */
public class DataAdmin extends BaseDataOP {
	private MyXml myXml = null;

	private String tabName = "";

	private String dbName = "";

	/**
	 * Fails early when the file is missing or has no root, so the other methods can rely on myXml
	 * holding a root element.
	 */
	public DataAdmin(String xml, Object pool) throws Exception {
		super(pool);
		File f = new File(xml);
		if (!f.isFile()) {
			throw new Exception("配置文件不存在：" + xml);
		}
		myXml = new MyXml(f);
		if (myXml.rootEl == null) {
			throw new Exception("配置文件格式不对：" + xml);
		}
		tabName = myXml.getNodeInfo("root/field", "tab");
		dbName = myXml.getNodeInfo("root/field", "db");
	}

	/**
	 * vals给出tabName、dbName、field（列表字段），fields为{字段名, 类型, 长度, 可为空, 主键, 中文名}.
	 */
	public DataAdmin(MyHash vals, String[][] fields, Object pool) {
		super(pool);
		tabName = vals.get("tabName");
		dbName = vals.get("dbName");
		Element root = new Element("root");
		// Makes root the root element of a new JDOM document, giving the tree the same shape as
		// one parsed from a file.
		new Document(root);
		Element fieldEl = new Element("field");
		fieldEl.setAttribute("tab", tabName);
		fieldEl.setAttribute("db", dbName);
		// Each row needs five entries; a sixth, when present, becomes the cname attribute. Field
		// names become element names, so they must be valid XML names.
		for (int i = 0; i < fields.length; i++) {
			Element f = new Element(fields[i][0]);
			f.setAttribute("type", fields[i][1]);
			f.setAttribute("len", fields[i][2]);
			f.setAttribute("null", fields[i][3]);
			f.setAttribute("key", fields[i][4]);
			if (fields[i].length > 5) {
				f.setAttribute("cname", fields[i][5]);
			}
			fieldEl.addContent(f);
		}
		root.addContent(fieldEl);
		Element list = new Element("list");
		Element listField = new Element("field");
		listField.setAttribute("value", vals.get("field"));
		list.addContent(listField);
		root.addContent(list);
		myXml = new MyXml(root);
	}

	public MyXml getMyXml() {
		return myXml;
	}

	public String getTabName() {
		return tabName;
	}

	public String getDbName() {
		return dbName;
	}

	/**
	 * Passes dbName to tab.get only when it is not empty.
	 */
	private String getFullTabName() {
		return dbName.equals("") ? tab.get(tabName) : tab.get(tabName, dbName);
	}

	/**
	 * 插入一行：各字段的值取自vals中的"F_字段名"，没有时取"H_字段名"；vals中没有的字段不插入.
	 * 主键无值时取TableIndex的下一个编号；可为空的字段空串存为NULL.
	 */
	public void insert(MyList vals) throws Exception {
		Element fieldEl = myXml.getNodeObj("root/field");
		if (fieldEl == null) {
			throw new Exception(tabName + "没有定义字段");
		}
		List fields = fieldEl.getChildren();
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		List values = new ArrayList();
		for (int i = 0; i < fields.size(); i++) {
			Element f = (Element) fields.get(i);
			String name = f.getName();
			// An F_ value takes precedence over an H_ value; when both are missing, v stays null.
			String v = vals.get("F_" + name, null);
			if (v == null) {
				v = vals.get("H_" + name, null);
			}
			// A key field with no value or an empty one gets the number TableIndex.getOkMaxID
			// returns for this table and field.
			if ((v == null || v.equals("")) && "1".equals(f.getAttributeValue("key"))) {
				v = String.valueOf(new TableIndex(getCurPool()).getOkMaxID(tabName, dbName, name));
			}
			// Fields with no value at all are left out of the column list, so the column's
			// database default applies.
			if (v == null) {
				continue;
			}
			// Only fields marked null="0" keep an empty string; any other or missing null
			// attribute turns "" into SQL NULL.
			if (v.equals("") && !"0".equals(f.getAttributeValue("null"))) {
				v = null;
			}
			// Names and placeholders grow together, so the i-th ? binds values.get(i); e.g. fields
			// id and name give (id,name) values(?,?).
			names.append(names.length() > 0 ? "," : "").append(name);
			marks.append(marks.length() > 0 ? ",?" : "?");
			values.add(v);
		}
		// Raised when every field was skipped, because an empty column list would not be valid
		// SQL.
		if (values.isEmpty()) {
			throw new Exception(tabName + "没有要插入的字段值");
		}
		String sql = "insert into " + getFullTabName() + "(" + names + ") values(" + marks + ")";
		ESql(sql, (String[]) values.toArray(new String[values.size()]));
	}

	public void delete(int id) throws Exception {
		// Deletes by a column named id, which this table must have.
		ESql("delete from " + getFullTabName() + " where id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 字段配置行{字段名, 类型, 长度, 可为空, 主键}转为建表用的标准字段（类型换为本数据库的类型）.
	 */
	public static String[][] convertFieldToStandField(String[][] arr) throws Exception {
		if (arr == null) {
			return null;
		}
		// Each output row has exactly five entries, and each input row must have at least five.
		String[][] fields = new String[arr.length][5];
		for (int i = 0; i < arr.length; i++) {
			fields[i][0] = arr[i][0];
			fields[i][1] = checkStandardFieldType(arr[i][1], arr[i][2], arr[i][0]);
			fields[i][2] = IncString.formatNull(arr[i][2]);
			// Any value but "0", including null or empty, counts as nullable.
			fields[i][3] = IncString.formatNull(arr[i][3]).equals("0") ? "0" : "1";
			// Only "1" marks a key; any other value gives "0".
			fields[i][4] = IncString.formatNull(arr[i][4]).equals("1") ? "1" : "0";
		}
		return fields;
	}

	/**
	 * 字段类型名（int、number、varchar、text、image、datetime等）转为本数据库的类型；不认识的类型或varchar没有长度时抛出异常.
	 */
	public static String checkStandardFieldType(String type, String len, String fieldCname) throws Exception {
		// Matching ignores case and surrounding spaces, so " VARCHAR2 " is treated as varchar.
		String t = IncString.formatNull(type).trim().toLowerCase();
		if (t.equals("int") || t.equals("integer") || t.equals("smallint")) {
			return Constants.fieldTypeInt;
		} else if (t.equals("number") || t.equals("numeric") || t.equals("decimal") || t.equals("float")) {
			return Constants.fieldTypeNumber;
		} else if (t.equals("text") || t.equals("clob")) {
			return Constants.fieldTypetext;
		} else if (t.equals("image") || t.equals("blob")) {
			return Constants.fieldTypeImage;
		} else if (t.equals("date") || t.equals("datetime")) {
			return Constants.fieldDateTime;
		} else if (t.equals("varchar") || t.equals("varchar2") || t.equals("char")) {
			// Character types need a length above zero, as read by IncString.formatNull(len, 0).
			if (IncString.formatNull(len, 0) <= 0) {
				throw new Exception(fieldCname + "：字符类型没有长度");
			}
			// char stays char, while varchar and varchar2 both map to varchar.
			return t.equals("char") ? "char" : "varchar";
		}
		throw new Exception(fieldCname + "：不支持的字段类型" + type);
	}

	/**
	 * 请求参数拼成"&amp;名=值"串；fullNameOfNotInclude中的参数不要，fullNameOfNeed不为空时只要其中的参数（均以逗号分隔）.
	 */
	public static String getParmString(HttpServletRequest request, String fullNameOfNotInclude, String fullNameOfNeed) {
		// Wrapping the lists in commas lets indexOf match whole names only; e.g. ",a,b," contains
		// ",a," but not ",ab,".
		String notInclude = "," + IncString.formatNull(fullNameOfNotInclude) + ",";
		String need = "," + IncString.formatNull(fullNameOfNeed) + ",";
		// Falls back to GBK when the request declares no encoding.
		String enc = request.getCharacterEncoding() == null ? "GBK" : request.getCharacterEncoding();
		StringBuffer buf = new StringBuffer();
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			// A need string longer than two characters means a need list was given. Otherwise
			// every parameter that is not excluded is kept.
			if (notInclude.indexOf("," + key + ",") != -1 || (need.length() > 2 && need.indexOf("," + key + ",") == -1)) {
				continue;
			}
			String[] vals = request.getParameterValues(key);
			// A multi-valued parameter yields one &key=value pair per value. A non-empty result
			// therefore starts with &.
			for (int i = 0; vals != null && i < vals.length; i++) {
				try {
					buf.append("&").append(key).append("=").append(URLEncoder.encode(vals[i], enc));
				} catch (java.io.UnsupportedEncodingException ex) {
					// If the encoding name is not supported, the raw value is appended without
					// encoding.
					buf.append("&").append(key).append("=").append(vals[i]);
				}
			}
		}
		return buf.toString();
	}
}
