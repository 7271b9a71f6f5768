/*
 * Holds one table row as field names mapped to values, stored under lower-cased keys. It also
 * keeps the field order, the primary keys, the not-null fields and the identity column, all taken
 * from a field description array. The static factories differ only in the start value given to
 * non-key fields and in where later values come from. Key fields start with no value, so callers
 * set them.
 */
package com.hr.data;

import com.hr.util.DataBeanHash;
import com.hr.util.IncString;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 一行记录：字段表、主键表和字段值（字段名不分大小写），供BaseDataDAO/DAO的insert、update、delete、getLineObject使用.
 * 字段描述为TabField的格式 {字段名, 类型, 长度, 可为空("1")否("0"), 主键("1")否("0")}.
 */
public class DataBean extends DataBeanHash {
	/** update时值为此标志的列不更新 */
	public static final String NOT_UPDATE = "****NOT<->UPDATE****";

	/** 全部字段名，按字段描述的顺序 */
	public List<String> fieldList = new ArrayList<String>();

	/**
	 * Names of fields whose fifth description entry is "1"; newBean gives these no start value.
	 */
	public List<String> primaryKey = new ArrayList<String>();

	/** 不可为空的字段：insert时空串照存，不转为NULL */
	public List<String> notnullfield = new ArrayList<String>();

	/** 自动编号（IDENTITY）字段名，insert时不列出；没有时为null */
	public String fieldIncrease = null;

	/**
	 * 供insert用：主键无值，其余字段为空串.
	 */
	public static DataBean getEmptyDataBean(String[][] fields) {
		return newBean(fields, "");
	}

	/**
	 * 供update用：主键无值，其余字段为NOT_UPDATE，只有setVal过的列被更新.
	 */
	public static DataBean getUpdateDataBean(String[][] fields) {
		return newBean(fields, NOT_UPDATE);
	}

	/**
	 * 取请求中与字段同名的参数值.
	 */
	public static DataBean getDataBean(HttpServletRequest request, String[][] fields) {
		DataBean bean = newBean(fields, "");
		for (int i = 0; i < fields.length; i++) {
			String v = request.getParameter(fields[i][0]);
			if (v != null) {
				bean.setVal(fields[i][0], v);
			}
		}
		return bean;
	}

	/**
	 * 一行查询结果（列与字段描述同序）转为DataBean.
	 */
	public static DataBean myDb(String[] values, String[][] fields) {
		DataBean bean = newBean(fields, "");
		bean.setVals(values);
		return bean;
	}

	/**
	 * Each description row needs at least a name and a type. A row shorter than five entries
	 * counts as non-key, and one shorter than four counts as nullable. A type that contains
	 * IDENTITY in any case, e.g. "int identity", makes that field fieldIncrease; if several rows
	 * do, the last one wins.
	 */
	private static DataBean newBean(String[][] fields, String initVal) {
		DataBean bean = new DataBean();
		for (int i = 0; i < fields.length; i++) {
			String name = fields[i][0];
			bean.fieldList.add(name);
			if (fields[i].length > 4 && "1".equals(fields[i][4])) {
				bean.primaryKey.add(name);
			} else {
				bean.setVal(name, initVal);
			}
			if (fields[i].length > 3 && "0".equals(fields[i][3])) {
				bean.notnullfield.add(name);
			}
			if (fields[i][1] != null && fields[i][1].toUpperCase().indexOf("IDENTITY") != -1) {
				bean.fieldIncrease = name;
			}
		}
		return bean;
	}

	/**
	 * val为null时去掉该字段的值.
	 */
	public void setVal(String key, String val) {
		if (val == null) {
			// Removes by the lower-cased key, the same form setObject and getObject use.
			getProperties().remove(key.toLowerCase());
		} else {
			super.setVal(key, val);
		}
	}

	/**
	 * 存Blob、Clob等非字符串值.
	 */
	public void setObject(String key, Object val) {
		if (val == null) {
			getProperties().remove(key.toLowerCase());
		} else {
			getProperties().put(key.toLowerCase(), val);
		}
	}

	public Object getObject(String key) {
		return getProperties().get(key.toLowerCase());
	}

	/**
	 * 按fieldList的顺序设置值，NULL存为空串.
	 */
	public void setVals(String[] values) {
		if (values == null) {
			return;
		}
		// Stops at the shorter of values and fieldList, so extra columns are ignored and missing
		// ones keep their start value; e.g. 3 values for 5 fields set only the first three.
		for (int i = 0; i < values.length && i < fieldList.size(); i++) {
			setVal(fieldList.get(i), IncString.formatNull(values[i]));
		}
	}

	/**
	 * Joins every name in list, because a null str skips nothing.
	 */
	public String ListToString(List list, String split) {
		return ListToStringNotContainStr(list, split, null);
	}

	/**
	 * 用split连接list中的字段名，略去名为str或值为str的字段.
	 */
	public String ListToStringNotContainStr(List list, String split, String str) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String name = (String) list.get(i);
			// Skips a field when its name equals str ignoring case, or when its value equals str
			// exactly. With str set to NOT_UPDATE, this leaves out the columns never set on an
			// update bean.
			if (str != null && (name.equalsIgnoreCase(str) || str.equals(getVal(name)))) {
				continue;
			}
			if (buf.length() > 0) {
				buf.append(split);
			}
			buf.append(name);
		}
		return buf.toString();
	}
}
