/*
 * Looks up database table names beginning with a given name, using Oracle's tab view or,
 * otherwise, the catalogue named by tab.get, and returns them with the exact match first.
 */
package com.hr.plat.common;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.Md5;
import com.hr.util.tab;

/**
 * 列表文档事件分派器,父类见 {@link DocumentEventDispatcher}
 * 
 */
public class ListDocumentEventDispatcher extends DocumentEventDispatcher {
	/**
	 * 
	 * 查找以tableName为前缀的表名，与tableName相同的表名排在最前
	 * 
	 */
	public String[] formatTableName(String dbId, String dbName, String tableId,
			String tableName, RequestBean context) {
		String preFix = tableName.toUpperCase();
		String sysObj = null;
		String field = null;
		if (ConfigInfo.currentDBType == 1) { // oracle
			sysObj = "tab";
			field = "tname";
		} else {
			sysObj = tab.get("sysobjects", dbName);
			field = "name";
		}
		// 转义单引号，防止SQL注入
		String sqlPreFix = preFix.replace("'", "''");
		// Example: tableName emp gives where name like 'EMP%' or name='EMP' order by name desc.
		String sql = "select " + field + " from " + sysObj + " where " + field
				+ " like '" + sqlPreFix + "%' or " + field + "='" + sqlPreFix
				+ "' order by " + field + " desc";
		BaseDataOP op = new BaseDataOP(context.getPool());
		String[] arr = op.queryColumn(sql);
		String str = "";
		boolean addpreFix = false;
		// The exact match, compared ignoring case, is pulled out and prepended; the rest keep
		// descending order. Example: rows EMP_X and EMP give "EMP;;EMP_X" before splitting.
		for (int i = 0; i < arr.length; i++) {
			String _tablename = arr[i];
			if (_tablename.equalsIgnoreCase(preFix)) {
				addpreFix = true;
			} else
				str += ";" + arr[i];
		}
		if (addpreFix)
			str = preFix + ";" + str;
		return Md5.split(str, ";");
	}

	public static void main(String[] args) {

	}

}
