/*
 * Prepares and checks a database install, and compares table structures between two configured
 * connections. setDbType picks the driver class and builds the JDBC URL that testAdminConn uses to
 * try a login. getInstallDir searches upward for the data folder and stores it in installDir,
 * which getF and getDbArr then need, so it must succeed before them. attachDB and createHighRun
 * run stored procedures through the shared ConnectionPool. start reads two pool definitions from
 * the XML file given to the constructor, opens both connections and prints the tables and columns
 * that are missing or differ, using getTableArray, existTable and getTableInfo.
 */
package com.hr.util;

import com.hr.basic.UserVar;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataBaseCompare {
	private String xmlPath = null;
	private int dbType = 2;
	private Connection adminConnection = null;

	private String sqlServerDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private String oracleDriver = "oracle.jdbc.driver.OracleDriver";
	private String driverClass = sqlServerDriver;

	private String url = "";

	private Object reservedObject = null;
	private String installDir = "";

	public void setDbType(int iType, String ipAddress, int iPort, String masterName) {
		this.dbType = iType;

		String ip = ipAddress;
		String masterDB = masterName;
		// The port text is taken from iPort before the default check, so the defaults below only
		// replace it when iPort is negative.
		String port = iPort + "";
		if ((ipAddress == null) || (ipAddress.equals("")))
			ip = "localhost";
		if (iType == 1) {
			if ((masterName == null) || (masterName.equals("")))
				masterDB = "orcl";
			if (iPort < 0)
				port = "1521";
			this.driverClass = this.oracleDriver;
			this.url = ("jdbc:oracle:thin:@" + ip + ":" + port + ":" + masterDB);
		}
		else {
			if (iPort < 0)
				port = "1433";
			if ((masterName == null) || (masterName.equals("")))
				masterDB = "master";
			this.driverClass = this.sqlServerDriver;
			this.url = ("jdbc:microsoft:sqlserver://" + ip + ":" + port + ";DatabaseName=" + masterDB + ";selectMethod=cursor;");
		}
	}

	/**
	 * 测试用户名和密码是否正确
	 * 
	 * @throws Exception
	 */
	public void testAdminConn(String username, String password)
			throws Exception {
		// Driver or login failures propagate to the caller. On success the connection is closed
		// again right away.
		this.adminConnection = openConnection(this.driverClass, this.url,
				username, password);
		this.adminConnection.close();
	}

	/**
	 * 创建 用户
	 * 
	 * @throws Exception
	 */
	public void createHighRun(String username, String password)
			throws Exception {
	
		String sql = "";
		// For this user name, compared ignoring case, the supplied password is replaced by the
		// setting HighrunPassword (userconfig.xml).
		if ((username.equalsIgnoreCase("Highrun"))) {
			password = UserVar.getVal("HighrunPassword");
		}
		{
			// The login must exist before it can be added to the sysadmin role, so the two
			// statements run in this order on the same HrDB. They use the pool, not
			// adminConnection.
			sql = " EXEC sp_addlogin '" + escapeSql(username) + "', '" + escapeSql(password) + "'";
			HrDB op = new HrDB(ConnectionPool.getPool());
			op.myExec(sql);
			sql = "exec sp_addsrvrolemember '" + escapeSql(username) + "','sysadmin'";
			op.myExec(sql);
		}
	}

	// doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeSql(String value) {
		// String.valueOf turns a null value into the text null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 获取数据文件 预备安装使用
	 * 
	 * @throws Exception
	 */
	public String getInstallDir(String currentDir, String otherDir) throws Exception {
		// Tries otherDir under a growing prefix of currentDir's pieces: first under the first
		// piece, then under the first two, and so on. It returns the first candidate that exists,
		// which is also stored in installDir for getF.
		String[] arr = Md5.split(currentDir, "\\/");
		if (arr == null)
			throw new Exception("目录错误！！ ");

		String preDir = "";
		for (int i = 0; i < arr.length; i++) {
			if ((preDir != null) && (!preDir.trim().equals(""))) {
				preDir = d.addPath(preDir, arr[i]);
			} else {
				preDir = arr[i];
			}
			this.installDir = d.addPath(preDir, otherDir);
			if (new File(this.installDir).exists()) {
				return this.installDir;
			}
		}

		// Reached only when no candidate existed, so this throws. With zero pieces the loop never
		// runs, and the check falls on whatever installDir held before.
		if (!new File(this.installDir).exists()) {
			throw new Exception("目录不存在！！ ");
		}

		return this.installDir;
	}

	/**
	 * 获取数据文件 预备安装使用
	 * 
	 * @throws Exception
	 */
	public String getF(String f)
			throws Exception {
		// Needs installDir set by an earlier successful getInstallDir. Before that it is empty and
		// this throws.
		if ((this.installDir == null) || (this.installDir.equals("")))
			throw new Exception("目录不存在！！ ");
		return d.addPath(this.installDir, f);
	}

	/**
	 * 获取数据文件 预备安装使用
	 * 
	 * @throws Exception
	 */
	public String[] getDbArr(String dbName) throws Exception {
		// Returns one row in the shape attachDB expects: name, data file, log file. Example:
		// dbName HR gives HR, installDir joined with HR_data.mdf, and installDir joined with
		// HR_Log.ldf.
		String[] arr = new String[3];
		arr[0] = dbName;

		String str1 = dbName + "_data.mdf";
		arr[1] = getF(str1);

		str1 = dbName + "_Log.ldf";
		arr[2] = getF(str1);

		return arr;
	}

	/**
	 * 附加数据库
	 * 
	 * @throws Exception
	 */
	public void attachDB(String[][] dbArr) throws Exception {
		// Each row is checked and attached on its own. A failure in one row is caught, its message
		// is appended to errorInfo, and the loop goes on. Rows that succeed stay attached even
		// when the method throws at the end. A null array throws before any work.
		HrDB op = new HrDB(ConnectionPool.getPool());
		if (dbArr == null) {
			throw new Exception("没有数据库！！ ");
		}

		int len = dbArr.length;
		String errorInfo = "";
		String sql = "";
		for (int i = 0; i < len; i++)
			try {
				int arrLen = dbArr[i].length;
				if (arrLen != 3) {
					throw new Exception("数据库参数错误！！ ");
				}

				String dbName = dbArr[i][0];
				String dbFile = dbArr[i][1];
				String dbLog = dbArr[i][2];

				// A database whose name is already listed is reported as an error for that row
				// rather than attached a second time.
				sql = "select name from " + tab.get("sysdatabases", "master") + " where name='" + escapeSql(dbName) + "'";
				if (op.myOne(sql) != null) {
					throw new Exception(dbName + "已存在,无需再次附加！！ ");
				}
				// Both files must exist before sp_attach_db is run.
				if (!new File(dbFile).exists())
					throw new Exception(dbFile + "不存在！！ ");
				if (!new File(dbLog).exists())
					throw new Exception(dbLog + "不存在！！ ");
				sql = " EXEC  sp_attach_db  @dbname  =  N'" + escapeSql(dbName) + "'," + " @filename1  =  N'" + escapeSql(dbFile) + "'," + " @filename2  =  N'"
						+ escapeSql(dbLog) + "' ";
				op.myExec(sql);
			} catch (Exception ex) {
				errorInfo = errorInfo + ex.getMessage();
			}

		if (!errorInfo.equals(""))
			throw new Exception(errorInfo + "！！ ");
	}

	public DataBaseCompare(String xmlpath) {
		this.xmlPath = xmlpath;
	}

	/**
	 * Loads the driver class by name so that DriverManager can find it, then logs in.
	 */
	private Connection openConnection(String driverclassname, String jdbcurl,
			String username, String password) throws Exception {
		Class.forName(driverclassname);
		return DriverManager.getConnection(jdbcurl, username, password);
	}

	/**
	 * Each pool is read from the XML under root/<pool>/Driver, Url, UserName and PassWord.
	 * Example: sourcepool dev reads root/dev/Url.
	 */
	public void start(String sourcepool, String targetpool, String[] databases)
			throws Exception {
		String sql = "";

		XMLOp dbxml = new XMLOp(new File(this.xmlPath));

		String sorucedriver = dbxml.getNodeInfo("root/" + sourcepool + "/Driver",
				null);
		String soruceurl = dbxml.getNodeInfo("root/" + sourcepool + "/Url",
				null);
		String soruceuser = dbxml.getNodeInfo("root/" + sourcepool
				+ "/UserName", null);
		String sorucepwd = dbxml.getNodeInfo("root/" + sourcepool + "/PassWord",
				null);

		String targetdriver = dbxml.getNodeInfo("root/" + targetpool
				+ "/Driver", null);
		String targeturl = dbxml.getNodeInfo("root/" + targetpool + "/Url",
				null);
		String targetuser = dbxml.getNodeInfo("root/" + targetpool
				+ "/UserName", null);
		String targetpwd = dbxml.getNodeInfo("root/" + targetpool + "/PassWord",
				null);

		// The source is opened before the try. If opening the target fails, the finally block
		// still closes the source.
		Connection source = openConnection(sorucedriver, soruceurl, soruceuser,
				sorucepwd);
		Connection target = null;
		try {
		target = openConnection(targetdriver, targeturl, targetuser,
				targetpwd);

		for (int nn = 0; nn < databases.length; nn++) {
			String database = databases[nn];
			// Both connections switch to the same catalog name, because existTable and
			// getTableArray search the catalog that getCatalog returns.
			source.setCatalog(database);
			target.setCatalog(database);
			System.out.println("----------" + sourcepool + "." + database
					+ "-----Compare------" + targetpool + "." + database
					+ "-------------------------------------");

			// Tables come only from the source, so tables that exist only in the target are never
			// reported.
			String[] tables = getTableArray(source);
			int len = tables.length;
			for (int i = 0; i < len; i++) {
				String tablename = tables[i];

				if (existTable(target, tablename)) {

					HashMap sourceTabInfo = getTableInfo(source, tablename);
					HashMap targetTabInfo = getTableInfo(target, tablename);

					// Each source column is looked up in the target by its lower-cased name. A
					// column missing from the target is reported and skipped.
					Iterator ite = sourceTabInfo.keySet().iterator();
					while (ite.hasNext()) {
						String sourcefieldname = (String) ite.next();
						String sourcefielDdesc = (String) sourceTabInfo
								.get(sourcefieldname);
						String targetfieldDesc = (String) targetTabInfo
								.get(sourcefieldname);
						if (targetfieldDesc == null) {
							System.out.println("[" + sourcepool + "]."
									+ database + "." + tablename + "字段["
									+ sourcefieldname + "]在[" + targetpool
									+ "]." + database + "." + tablename + "不存在!");
							continue;
						}

						// The description includes name, type, length and not null, so a
						// difference in any of these is printed.
						if (!sourcefielDdesc.equals(targetfieldDesc)) {
							System.out.println("[" + sourcepool + "]."
									+ database + "." + tablename + "字段["
									+ sourcefielDdesc + "]!=[" + targetpool
									+ "]." + database + "." + tablename + "字段["
									+ targetfieldDesc + "]!");
						}

						// Matched columns are removed, so whatever is left in targetTabInfo
						// afterwards exists only in the target.
						targetTabInfo.remove(sourcefieldname);
					}

					ite = targetTabInfo.keySet().iterator();
					while (ite.hasNext()) {
						String targetfieldname = (String) ite.next();
						String targetfieldDesc = (String) targetTabInfo
								.get(targetfieldname);

						System.out.println("[" + targetpool + "]." + database
								+ "." + tablename + "多出字段["
								+ targetfieldDesc + "]!");
					}

				} else {
					System.out.println("[" + sourcepool + "]." + database
							+ "表" + tablename + "在." + database + "["
							+ targetpool + "]不存在!");
				}
			}
		}
		} finally {
			// Close errors are ignored so that a failure closing the target does not stop the
			// source from being closed.
			try {
				if (target != null) {
					target.close();
				}
			} catch (SQLException e) {
			}
			try {
				source.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Asks the metadata for a TABLE with the upper-cased name in the connection's current catalog
	 * and any schema. Returns true if at least one row comes back.
	 */
	public boolean existTable(Connection con, String tablename)
			throws Exception {
		boolean exec = false;
		ResultSet rs = null;
		try {

			DatabaseMetaData dm = con.getMetaData();

			String dataBaseName = con.getCatalog();
			String[] tabletypes = { "TABLE" };
			String schemaPattern = null;
			rs = dm.getTables(dataBaseName, schemaPattern, tablename
					.toUpperCase(), tabletypes);
			exec = rs.next();

		} catch (Exception e) {
			throw e;
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
		}
		return exec;
	}

	public String[] getTableArray(Connection con) throws Exception {
		String[] tables = null;
		List val = new ArrayList();
		ResultSet rs = null;
		try {
			DatabaseMetaData dm = con.getMetaData();

			String dataBaseName = con.getCatalog();
			String[] tabletypes = { "TABLE" };
			String schemaPattern = null;
			rs = dm.getTables(dataBaseName, schemaPattern, "%", tabletypes);
			while (rs.next()) {
				// Column 3 of the getTables result is TABLE_NAME, and the pattern % matches every
				// name.
				val.add(rs.getString(3));
			}
		} catch (Exception e) {
			throw e;
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
		}

		int tabLen = val.size();
		tables = new String[tabLen];
		for (int i = 0; i < tabLen; i++) {
			tables[i] = ((String) val.get(i));
		}

		return tables;
	}

	/**
	 * Maps each lower-cased column name to a text like "name type(len) not null". Catalog and
	 * schema are null here, so unlike existTable the search is not narrowed to the current
	 * catalog. A later row with the same lower-cased name replaces the earlier one.
	 */
	public HashMap getTableInfo(Connection con, String tablename)
			throws Exception {
		tablename = tablename.toUpperCase();
		HashMap hash = new HashMap();
		ResultSet rs = null;
		try {
			DatabaseMetaData dm = con.getMetaData();
			rs = dm.getColumns(null, null, tablename, null);

			while (rs.next()) {
				String colname = rs.getString("COLUMN_NAME").toLowerCase();
				String typename = rs.getString("TYPE_NAME").toLowerCase();
				rs.getInt("DATA_TYPE");
				int collen = rs.getInt("COLUMN_SIZE");
				int coljd = rs.getInt("DECIMAL_DIGITS");
				// text and int get no length. Otherwise the length is "size,digits" when
				// DECIMAL_DIGITS is above 0, else just the size. Example: decimal with size 18 and
				// 2 digits gives amount decimal(18,2), and varchar 50 gives (50).
				String fieldLen = !typename.equals("text")
						&& !typename.equals("int") ? coljd > 0 ? String
						.valueOf(collen)
						+ "," + String.valueOf(coljd) : String.valueOf(collen)
						: "";
				// NULLABLE 0 means no nulls are allowed, which adds the not null suffix. Nullable
				// and unknown both count as nullable.
				int nullflag = rs.getInt("NULLABLE") == 0 ? 1 : 0;
				String fielddesc = colname
						+ " "
						+ typename
						+ (fieldLen.equals("") ? "" : "(" + fieldLen + ")")
						+ (nullflag == 1 ? " not null " : "");
				hash.put(colname, fielddesc);
			}

		} catch (Exception e) {
			throw e;
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
		}
		return hash;
	}

	/**
	 * Prints the table names of one connection's current catalog.
	 */
	public static void main(String[] args) throws Exception {
		DataBaseCompare op = new DataBaseCompare("D:/webserver/xml/db.xml");
		Connection conn = op.openConnection(
				"com.microsoft.jdbc.sqlserver.SQLServerDriver",
				"jdbc:sqlserver://172.16.8.234:1531;DatabaseName=RunOffice;selectMethod=cursor;", "highrun",
				UserVar.getVal("HighrunPassword"));

		String[] array = op.getTableArray(conn);
		for (int i = 0; i < array.length; i++){
			System.out.println(array[i]);
		}
	}
}
