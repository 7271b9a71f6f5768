/*
 * Holds a named in-memory table, with titles as [fieldname, fieldtype] rows and data as rows of
 * values in title order. It can expose the rows as hashes or describe the columns as an EMSRSList
 * XML fragment. Both methods read the name, titles and datas set through the setters, so those
 * should be set before either is called.
 */
package com.hr.plat.common;

import com.hr.util.MyHash;

import javax.swing.SwingUtilities;

public class EMSTabelData {
	private String name;

	private String[][] titles;

	private String[][] datas;

	public static final String DataType_varchar = "varchar";

	public static final String DataType_number = "int";

	public static void main(String[] args) {

		SwingUtilities.computeStringWidth(null, "");
	}

	/**
	 * Each row becomes a hash keyed by tab_<name>.<field>; for example, table emp with field age
	 * gives the key tab_emp.age. Every data row needs at least as many values as there are titles.
	 */
	public MyHash[] getDatas() {
		int datasLen = datas == null ? 0 : datas.length;
		int titleLen = titles == null ? 0 : titles.length;
		MyHash[] datasHash = new MyHash[datasLen];
		for (int r = 0; r < datasLen; r++) {
			datasHash[r] = new MyHash();
			for (int i = 0; i < titleLen; i++) {
				String fieldname = titles[i][0];
				String value = datas[r][i];
				datasHash[r].set(new StringBuffer().append("tab_").append(name)
						.append(".").append(fieldname).toString(), value);
			}
		}

		return datasHash;
	}

	/**
	 * Returns null when there are no titles. Otherwise it builds one resultset whose ename and
	 * cname are both the table name, with one search field per title. Each field's CDATA text is
	 * the field name in square brackets, such as [age].
	 */
	public String getEMSRSListXML(String methodname) {
		int titleLen = titles == null ? 0 : titles.length;
		if (titleLen == 0)
			return null;
		StringBuffer xml = new StringBuffer();
		xml.append(new StringBuffer().append("<EMSRSList methodname=\"")
				.append(methodname).append("\">").toString());
		xml
				.append(new StringBuffer()
						.append("<resultset isdistinct=\"0\" ename=\"")
						.append(name).append("\" cname=\"").append(name)
						.append("\">").toString());
		xml.append("<dbinfo id=\"\" ename=\"\"/>");
		xml.append("<tableinfo id=\"\" ename=\"\" type=\"\"/>");
		xml.append("<searchfields>");
		for (int i = 0; i < titleLen; i++) {
			String fieldname = titles[i][0];
			String fieldtype = titles[i][1];
			xml
					.append(new StringBuffer().append("<field fieldtype=\"")
							.append(fieldtype)
							.append("\" funcName=\"\" ename=\"").append(
									fieldname).append("\"><![CDATA[[").append(
									fieldname).append("]]]></field>").toString());
		}
		xml.append("</searchfields>");
		xml.append("</resultset>");
		xml.append("</EMSRSList>");
		return xml.toString();
	}

	public String getName() {
		return name;
	}

	public void setDatas(String[][] datas) {
		this.datas = datas;
	}

	public void setTitles(String[][] titles) {
		this.titles = titles;
	}

	public void setName(String name) {
		this.name = name;
	}
}
