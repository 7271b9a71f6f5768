/*
 * Holds connection settings as static constants, computed once when the class is loaded. Server,
 * port, database name and credentials are read from UserVar. currentDriver and currentURL pick the
 * Oracle pair when currentDBType is 1 and the SQL Server pair for any other value.
 */
package com.hr.util;

import com.hr.basic.UserVar;

public class PoolConfig {
	public final static int currentDBType = ConfigInfo.currentDBType; // 0-SQL
																		// Server,
																		// 1-Oracle
	public final static int currentPool = ConfigInfo.currentPool;
	public final static boolean isDebug = true;// 调式模式
	public final static String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
	public final static String SQLDRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	public final static String SQLURL = "jdbc:sqlserver://"
			+ UserVar.getVal("Dbserver") + ":" + UserVar.getVal("Dbport")
			+ ";DatabaseName=" + UserVar.getVal("databaseName")
			+ ";selectMethod=cursor;";
	public final static String ORACLE_URL = "jdbc:oracle:thin:@"
			+ UserVar.getVal("Dbserver") + ":" + UserVar.getVal("Dbport") + ":"
			+ UserVar.getVal("databaseName");
	public final static String USERNAME = UserVar.getVal("USERNAME");
	public final static String PASSWORD = UserVar.getVal("PASSWORD");

	public final static int INITCONN = 4;
	public final static int MAXCONN = 30;
	public final static boolean ISWAIT = true;
	public final static String CONN_ERROR = "数据库连接失败!";
	public final static String currSource = "jdbc/SqlServer";

	public final static String currentDriver = (currentDBType == 1) ? ORACLE_DRIVER
			: SQLDRIVER;
	public final static String currentURL = (currentDBType == 1) ? ORACLE_URL
			: SQLURL;
}
