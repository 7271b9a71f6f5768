/*
 * Reads and sets up the YHDM user table for login. getLoginInfo fetches a user's password, unit
 * code and privilege, createTable builds the table with two seeded accounts, and isTable checks
 * whether a table exists.
 */
package com.hr.wsda;

import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;

public class Welcome extends BaseDataOP {

	public Welcome(Object pool) {
		super(pool);
	}

	public static void main(String[] args) {
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public String[] getLoginInfo(String UserManagerType, String userid, String jyzh) {
		String sql = "";
		// When UserManagerType is "yes", the notes_user column must match jyzh as well.
		if (UserManagerType.equals("yes"))
			sql = "select userpwd,dwh,priv from YHDM where userid='" + escapeSql(userid) + "' and notes_user='"
					+ escapeSql(jyzh) + "'";
		else
			sql = "select userpwd,dwh,priv from YHDM where userid='" + escapeSql(userid) + "'";
		String values[] = queryLine(sql);
		// No row, or a null password in the first column, gives an empty array, so callers test
		// its length rather than null.
		if (values == null)
			return new String[0];
		if (values[0] == null)
			return new String[0];
		return values;
	}

	public void createTable() {
		String sql = "create table YHDM (dwmc varchar(40) not null,userid varchar(30) not null,userpwd varchar(30) null,dwh varchar(10) not null,num_sort numeric(4) null,notes_user varchar(50) null,priv "
				+ ConfigInfo.fieldTypeNumber + "(1) null )";
		ExecSql(sql);
		// The seeded passwords come from UserVar and are bound as parameters, not joined into the
		// SQL text.
		sql = "insert into YHDM values('系统管理员','SYSTEM',?,'Y100000000',0,'','0')";
		ExecSql(sql, new String[] {UserVar.getVal("daglSystemPwd")});
		sql = "insert into YHDM values('档案处','dac',?,'Y600010000',0,'','0')";
		ExecSql(sql, new String[] {UserVar.getVal("daglDacPwd")});
	}

	/**
	 * Synchronized, so existence checks on one instance run one at a time.
	 */
	public synchronized boolean isTable(String tablename, String dataBase) {
		return ifExistsTab(tablename, dataBase);
	}
}
