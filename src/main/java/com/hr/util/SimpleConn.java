/*
 * Runs SQL against a database whose URL and credentials come from PoolConfig. Each public method
 * opens a connection, runs one statement, closes everything in finally and prints any SQLException
 * to standard error instead of throwing it. Updates go through execUpdate or ExecDbSql. These
 * print the SQL while isShowSql is true but execute it only after setExec(true). When ConfigInfo
 * reports database type 2, they first switch databases with a use statement. The query methods
 * read only the first row and return null when nothing matches or an error is caught.
 */
package com.hr.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SimpleConn {
	String USER = PoolConfig.USERNAME;
	String PASSWORD = PoolConfig.PASSWORD;
	/**
	 * Chosen once per instance from PoolConfig.currentDBType: 2 selects SQLURL, and any other
	 * value selects ORACLE_URL.
	 */
	String URL = PoolConfig.currentDBType == 2 ? PoolConfig.SQLURL
			: PoolConfig.ORACLE_URL;

	String driverName = PoolConfig.currentDriver;

	/**
	 * Filled by the no-argument constructor; it stays null for instances built with a pool.
	 */
	Driver jdbcDriver;
	
	/**
	 * Shared by every method. Each one stores its connection here, then closes it and resets the
	 * field to null in finally, so one instance handles one call at a time.
	 */
	Connection conn = null;

	ConnectionPool pool;

	/**
	 * Defaults to true, so statements passed to execUpdate and ExecDbSql are printed unless this
	 * is turned off.
	 */
	protected boolean isShowSql = true;
	/**
	 * Defaults to false. Until setExec(true) is called, execUpdate and ExecDbSql only print their
	 * SQL, and ifExistsTab skips its use statement.
	 */
	protected boolean exec;

	/**
	 * @功能: 是否显示sql
	 */
	public void setShowSql(boolean show) {
		this.isShowSql = show;
	}
	 public boolean isShowSql() {
	        return isShowSql;
	    }
	
	public void setExec(boolean exec) {
		this.exec = exec;
	}

	/**
	 * Loads and registers the driver named by PoolConfig.currentDriver. loadDriver reports its own
	 * errors and returns null, so construction does not fail on a missing driver.
	 */
	public SimpleConn() {
		try {
			if (jdbcDriver == null) {
				jdbcDriver = SimpleConn.loadDriver(PoolConfig.currentDriver);
			}
			System.out.println("Driver loaded successfully: " + driverName);
		} catch (Exception e) {
			System.err.println("ERROR: Unable to load driver: " + driverName);
		}
	}

	/**
	 * Keeps a ConnectionPool for execUpdate and ExecDbSql; any other argument type makes the cast
	 * throw ClassCastException. No driver is loaded here, and the query methods still connect
	 * through DriverManager.
	 */
	public SimpleConn(Object pool) {
		this.pool = (ConnectionPool) pool;
	}

	/**
	 * loadDriver() 负责加载目标JDBC 驱动程序.
	 * 
	 * @param driverClassName
	 *            包含JDBC驱动程序的名字
	 * @return Driver 导入的JDBC Driver
	 */
	private static Driver loadDriver(String driverClassName) {
		Driver driver = null;
		try {
			// Instantiates the driver class reflectively and registers it with DriverManager, so
			// that later getConnection calls for URL can find it.
			driver = (Driver) java.lang.Class.forName(driverClassName)
					.newInstance();
			DriverManager.registerDriver(driver);
		} catch (Exception e) {
			System.err.println(e);
		}
		return driver;
	}

	/**
	 * 添加自增信息
	 * 
	 * @param TableName
	 * @param MinId
	 */
	public void sysInfo(String TableName, int MinId) {
		sysInfo(TableName, String.valueOf(MinId));
	}
	/**
	 * Acts only when ConfigInfo.currentDBType is 1. It upper-cases the name, looks it up in the
	 * table that tab.get gives for TableIndex, and inserts it with MinId as its MaxId if absent.
	 * For example, sysInfo("emp", 100) looks up EMP and, when missing, inserts (EMP, "100"); a
	 * second call finds the row and only prints.
	 */
	public void sysInfo(String TableName, String MinId) {
		// 同步自增表
		if (ConfigInfo.currentDBType == 1) {
			TableName = TableName.toUpperCase();
			Object o = querySingleValue(
					"TableName",
					"select TableName from " + tab.get("TableIndex", "RunAdmin")
							+ " where TableName=?", TableName);
			if (o == null) {
				System.out.println("插入自增表: " + TableName + " ; 值：" + MinId);
				String sql = "insert into " + tab.get("TableIndex", "RunAdmin")
						+ " (TableName,MaxId) Values(?,?)";
				// This branch runs only for type 1, and execUpdate issues use only for type 2, so
				// the RunAdmin name causes no database switch here. The row is written only when
				// exec is true.
				execUpdate(sql, "RunAdmin", new String[] { TableName, MinId });
			} else {
				System.out.println(TableName + "自增已有");
			}
		}
	}

	/**
	 * Binds param to the single placeholder and returns the named column of the first row as a
	 * string. It returns null when no row matches or a SQLException is caught, and it connects
	 * through DriverManager even when a pool is set.
	 */
	private String querySingleValue(String columnName, String sql, String param) {
		PreparedStatement ps = null;
		String returnValue = null;
		try {
			conn = DriverManager.getConnection(URL, USER, PASSWORD);
			if (conn == null) {
				throw new NullPointerException();
			}
			ps = conn.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				returnValue = rs.getString(columnName);
			}
		} catch (SQLException e) {
			System.err.println(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}
		return returnValue;
	}

	/**
	 * params fill the placeholders in order, each bound as a string. When exec is true, params
	 * must be non-null with one entry per placeholder.
	 */
	private void execUpdate(String SQL, String dbName, String[] params) {
		Statement stmt = null;
		PreparedStatement ps = null;
		try {
			if (pool == null) {
				conn = DriverManager.getConnection(URL, USER, PASSWORD);
			} else {
				conn = pool.getConnection().getConnection();
			}
			if (conn == null) {
				throw new NullPointerException();
			}
			stmt = conn.createStatement();
			if (ConfigInfo.currentDBType == 2 && dbName != null) {
				if (isShowSql) {
					System.out.println("use " + dbName + "\r\n");
				}
				if (exec) {
					stmt.executeUpdate("use " + dbName);
				}
			}
			if (isShowSql) {
				System.out.println(SQL + "\r\n");
			}
			if (exec) {
				ps = conn.prepareStatement(SQL);
				for (int i = 0; i < params.length; i++) {
					ps.setString(i + 1, params[i]);
				}
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			System.err.println(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}
	}

	/**
	 * Type 1 upper-cases the name and searches the tab view; type 2 resolves the name with
	 * object_id; any other type returns false without connecting. The result is true when a row is
	 * found, and false when none is found or any exception is caught.
	 */
	public boolean ifExistsTab(String tableName, String databaseName) {
		String q = "";
		switch (ConfigInfo.currentDBType) {
		case 1:
			tableName = tableName.toUpperCase();
			q = "select tname from tab where tname=?";
			break;
		case 2:
			q = "select name from sysobjects where id=object_id(?)";
			break;
		default:
			return false;
		}
		Statement stmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// 得到数据库连接
			conn = DriverManager.getConnection(URL, USER, PASSWORD);
			if (conn == null) {
				throw new NullPointerException();
			}
			stmt = conn.createStatement();
			// Here the database switch is not printed and happens only when exec is true. With
			// exec false, the lookup runs against the connection's default database.
			if (ConfigInfo.currentDBType == 2 && exec) {
				stmt.executeUpdate("use " + databaseName);
			}
			ps = conn.prepareStatement(q);
			ps.setString(1, tableName);
			rs = ps.executeQuery();
			if (rs == null) {
				return false;
			}
			if (rs.next()) {
				return true;
			}
			return false;
		} catch (NullPointerException e_) {
			System.err.println("连接为空！");
		} catch (Exception e_) {
			e_.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e_) {
				}
				rs = null;
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e_) {
				}
				ps = null;
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e_) {
				}
				stmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e_) {
				}
				conn = null;
			}
		}
		return false;
	}

	/*
	 * 关本方法 相当于执行一条SQL 语句.
	 * 
	 * @param 将要执行的SQL语句
	 */
	public void ExecDbSql(String SQL, String dbName) {
		// Runs SQL as a plain Statement with no parameters, after an optional use dbName on type
		// 2. Printing and execution follow isShowSql and exec exactly as in execUpdate.
		Statement stmt = null;
		try {
			// 得到数据库连接
			if (pool == null) {
				conn = DriverManager.getConnection(URL, USER, PASSWORD);
			} else {
				conn = pool.getConnection().getConnection();
			}
			if (conn == null) {
				throw new NullPointerException();
			}
			stmt = conn.createStatement();
			if (ConfigInfo.currentDBType == 2 && dbName != null) {
				if (isShowSql) {
					System.out.println("use " + dbName + "\r\n");
				}
				if (exec) {
					stmt.executeUpdate("use " + dbName);
				}
			}
			// 根据输入的sql ，创建查询语句。
			if (isShowSql) {
				System.out.println(SQL + "\r\n");
			}
			if (exec) {
				stmt.executeUpdate(SQL);
			}
		} catch (SQLException e) {
			System.err.println(e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}
	}

	/**
	 * Defaults the target database to RunOffice.
	 */
	public void ExecDbSql(String SQL) {
		ExecDbSql(SQL, "RunOffice");
	}

	/**
	 * Passes no database name, so no use statement is issued and the connection's default database
	 * applies.
	 */
	public void ExecDB(String SQL) {
		ExecDbSql(SQL, null);
	}

	/**
	 * QuerySingleData() 根据输入的sql，返回查询结果第一行指定列的值
	 * 
	 * @param columnName
	 *            列名
	 * @param sql
	 *            输入的sql 语句
	 * @return 返回第一行该列的值，无结果时为null
	 */
	public String querySingleData(String columnName, String sql) {
		// Same first-row lookup as querySingleValue, but the SQL text runs as given with nothing
		// bound.
		Statement stmt = null;
		String returnValue = null;
		try {
			// 得到数据库连接
			conn = DriverManager.getConnection(URL, USER, PASSWORD);
			if (conn == null) {
				throw new NullPointerException();
			}
			stmt = conn.createStatement();
			// 根据输入的sql ，创建查询语句。
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				returnValue = rs.getString(columnName);
			}
		} catch (SQLException e) {
			System.err.println(e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}
		return returnValue;
	}

	/**
	 * queryRow() 根据输入的sql，返回第一行查询结果字符串数组。
	 * 
	 * @param sql
	 *            输入的sql 语句
	 * @return 返回查询语句第一行结果字符串数组。
	 */
	public String[] queryRow(String sql) {
		Statement stmt = null;
		ResultSetMetaData meta = null;
		int columnCount = 0;
		String[] returnValue = null;
		try {
			// 得到数据库连接
			conn = DriverManager.getConnection(URL, USER, PASSWORD);
			if (conn == null) {
				throw new NullPointerException();
			}
			stmt = conn.createStatement();
			// 根据输入的sql ，创建查询语句。
			ResultSet rs = stmt.executeQuery(sql);
			// The column count is read before rs.next(), so the array length matches the select
			// list. A query with no rows still returns null, not an empty array.
			meta = rs.getMetaData();
			columnCount = meta.getColumnCount();
			if (rs.next()) {
				// JDBC columns are 1-based, so column i is stored at index i - 1.
				returnValue = new String[columnCount];
				for (int i = 1; i <= columnCount; i++) {
					returnValue[i - 1] = rs.getString(i);
				}
			}
		} catch (SQLException e) {
			System.err.println(e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}
		return returnValue;
	}

	/**
	 * Times two identical queryRow calls and prints each duration in milliseconds.
	 */
	public static void main(String[] args) {
		SimpleConn sc = new SimpleConn();
		long l = System.currentTimeMillis();
		sc.queryRow("select * from sysobjects");
		long l1 = System.currentTimeMillis();
		System.out.println(l1 - l);
		sc.queryRow("select * from sysobjects");
		System.out.println(System.currentTimeMillis()-l1);
	}
}
