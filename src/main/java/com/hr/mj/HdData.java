/*
 * Holds the search fields for each document type and turns request parameters into a search form
 * and a SQL WHERE clause. types maps each type id to a label and a list page. Str1 to Str5 hold
 * one row per search field: label, column name, input width in pixels, type id, and an optional
 * fifth "true" entry. Both public methods find their field table by list page name through
 * getFieldsByType. getQueryCondi returns LIKE conditions, while getWhereSql fills formStr,
 * hiddinStr and typeOption for the page to print.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.util.IncString;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

public class HdData {
	/**
	 * getWhereSql appends to this string, so calling it twice on one instance repeats every input.
	 */
	public String formStr = "";// 页面输入信息
	public String typeOption;
	public String hiddinStr;

	public HdData() {

	}

	public String[][] types = { { "1", "党组发文", "dangzufawenList.jsp" }, { "2", "党组收文", "dangzushouwenList.jsp" },
			{ "3", "行政发文", "xingzhengfawenList.jsp" }, { "4", "系统来文", "xitonglaiwenList.jsp" }, { "5", "会议纪要", "huiyijiyaoList.jsp" } };

	String[][] Str1 = { { "发文日期", "F_QFRQ", "100", "1" }, { "文件编号", "F_FWH", "150", "1", "true" }, { "文件标题", "F_WJBT", "200", "1" }, };
	String[][] Str2 = { { "收文日期", "F_SWRQ", "100", "2" }, { "收文号", "F_SWH", "150", "2", "true" }, { "文件标题", "F_WJBT", "200", "2" }, { "来文单位", "F_FWDW", "200", "2" }, };
	String[][] Str3 = { { "发文日期", "F_QFRQ", "100", "3" }, { "文件编号", "F_FWH", "150", "3", "true" }, { "文件标题", "F_WJBT", "200", "3" }, };
	String[][] Str4 = { { "收文日期", "F_SWRQ", "100", "4" }, { "收文号", "F_SWH", "150", "4", "true" }, { "文件标题", "F_WJBT", "200", "4" }, { "来文单位", "F_FWDW", "200", "4" }, };
	String[][] Str5 = { { "会议日期", "hyrq", "100", "5" }, { "主持人", "zcr", "150", "5", "true" }, { "出席对象", "cxdx", "200", "5" }, { "纪要签发人", "jyqfr", "200", "5", "true" }, { "信息主题", "zt", "300", "5" }, };

	private String[][] getFieldsByType(String sign) {
		String[][] tempStr = null;
		// Any sign other than 1 to 5 leaves tempStr null, and both callers treat null as an
		// unknown type.
		switch (IncString.formatInt(sign)) {
		case 1:
			tempStr = Str1;
			break;
		case 2:
			tempStr = Str2;
			break;
		case 3:
			tempStr = Str3;
			break;
		case 4:
			tempStr = Str4;
			break;
		case 5:
			tempStr = Str5;
			break;
		default:
			break;
		}
		return tempStr;
	}

	/**
	 * @param request
	 * @param typeHref
	 * @return 组织查询条件
	 */
	public String getQueryCondi(HttpServletRequest request, String typeHref) {
		// 根据typeHref得到id
		MyHash actionToID = new MyHash();
		// Page names are keyed case-insensitively, so "DangzufawenList.jsp" still resolves to type
		// 1, and an unknown page ends in an empty condition.
		for (int j = 0; j < this.types.length; j++) {
			String id = this.types[j][0];
			String action = this.types[j][2];
			actionToID.setIgnoreCase(action, id);
		}
		String sign = actionToID.getIgnoreCase(typeHref);
		String[][] arr = getFieldsByType(sign);
		if (arr == null) {
			return "";
		}
		String condi = "";
		// Only fields with a non-empty request value add a condition, and conditions are joined
		// with "and". For example, F_FWH=A'1 alone gives " where F_FWH like'%A''1%'", and no
		// values at all give "".
		for (int i = 0; i < arr.length; i++) {
			String field = arr[i][1];
			String val = Parm.sVar(request, field);
			if (!val.equals("")) {
				// 转义单引号，防止拼接的条件被篡改
				val = val.replace("'", "''");
				if (condi.equals("")) {
					condi = field + " like'%" + val + "%'";
				} else {
					condi = condi + " and " + field + " like'%" + val + "%'";
				}
			}
		}
		if (!condi.equals("")) {
			condi = " where " + condi;
		}
		return condi;
	}

	/**
	 * 生成查询表单的输入框（写入formStr），查询条件始终返回空串
	 */
	public String getWhereSql(HttpServletRequest request, String typeHref) {
		typeOption = Parm.buildSelectedSelect(types, 2, 1, types[0][1]);
		String formValStr = "";
		String[][] tempStr = null;
		String[][] whereSqlValue = null;
		String wheresql = "";

		if (types != null) {
			for (int i = 0; i < types.length; i++) {
				// Here the page name must match exactly, unlike the case-insensitive lookup in
				// getQueryCondi. With no match, tempStr stays null and no inputs are added.
				if (types[i][2].toString().equals(typeHref)) {
					this.hiddinStr = IncString.formatNull(types[i][2]);
					tempStr = getFieldsByType(types[i][0]);
				}
			}
		}
		if (tempStr != null) {
			whereSqlValue = new String[tempStr.length][2];
			for (int i = 0; i < tempStr.length; i++) {
				String[] arr = tempStr[i];
				String fieldName = tempStr[i][1];
				// The request value is HTML-encoded so it can sit inside the single-quoted value
				// attribute.
				String val = Parm.htmlEncode(IncString.formatNull(Parm.sVar(request, fieldName)));

				formStr += "" + IncString.formatNull(tempStr[i][0]) + "：<input type='text' name='" + fieldName + "' style='width:" + tempStr[i][2] + "px' value='" + val + "'>&nbsp;&nbsp;";
				// A row with the fifth entry ends its input with a line break, which splits the
				// form into lines.
				if (arr.length == 5) {
					formStr += "<br>";
				}

				whereSqlValue[i][0] = tempStr[i][1];
				whereSqlValue[i][1] = Parm.getValueStr(request, "" + tempStr[i][1] + "", "");

				if (formValStr.equals("")) {
					formValStr = tempStr[i][1];
				} else {
					formValStr += "," + tempStr[i][1];
				}
			}
		}
		return "";
	}

	public static void main(String[] args) {
		;
	}
}
