/*
 * Wraps one JDBC connection and keeps the statements and result sets made by its query and
 * addPreparedStatement methods in two vectors, so a single close can release them and hand the
 * wrapper back to a pool. Queries prepare a new statement, append it, execute it and record its
 * result set; updates instead run the last statement added by addPreparedStatement. Failures are
 * classified into badConnVal, exposed through getBadConnVal. close and close(pool) release results
 * before statements and only then free the connection.
 */
package com.hr.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

// *****************************************************************************
// Public - Class
// *****************************************************************************
public class PreparedConnection {
	// *************************************************************************
	// Private - Instance Fields
	// *************************************************************************

	private boolean commitOnAvailable = true;
	private boolean valid = true;
	private boolean available = true;
	private long createDate;
	private long checkoutTime;
	private Vector statements;
	private Vector results;
	private Connection connection;
	private String lock = new String();
	private HighrunConnectionPool pool = null;
	/**
	 * -1 means no error recorded, 1 a connection or IO failure, 2 any other failure; it is set
	 * only by recordError and nothing here resets it.
	 */
	private int badConnVal = -1;
	private int poolVersion = -1;
	/**
	 * Holds the exception from the most recent failed prepare, so the query methods can rethrow it
	 * after a null statement was appended.
	 */
	private SQLException lastPrepareError = null;

	public PreparedConnection(Connection conn) throws SQLException {
		statements = new Vector();
		results = new Vector();
		available = true;
		createDate = -1L;
		checkoutTime = -1L;
		badConnVal = -1;
		connection = conn;
		createDate = System.currentTimeMillis();
	}

	public void replaceCurrentDBConnection(Connection conn) {
		connection = conn;
	}

	public int getPoolVersion() {
		return poolVersion;
	}

	public void setPoolVersion(int poolVersion) {
		this.poolVersion = poolVersion;
	}

	public int getBadConnVal() {
		return badConnVal;
	}

	private void recordError(Exception ex) {

		// Because && binds tighter than ||, a message counts as a link failure if it has both io
		// and 异常, or just connection or socket: Connection reset gives 1, Invalid column name
		// gives 2.
		String errormsg = ex.getMessage().toLowerCase();
		// IO异常
		if (errormsg.indexOf("io") != -1 && errormsg.indexOf("异常") != -1
				|| errormsg.indexOf("connection") != -1
				|| errormsg.indexOf("socket") != -1) {
			badConnVal = 1;
		} else { // SQLException
			badConnVal = 2;
		}
	}

	/**
	 * set the pool of PreparedConnection
	 * 
	 * @param pool
	 */
	public void setPool(HighrunConnectionPool pool) {
		this.pool = pool;
	}

	/**
	 * add the new prepared statement
	 * 
	 * @param sql
	 * @exception SQLException
	 */
	public void addPreparedStatement(String sql) throws SQLException {
		statements.add(connection.prepareStatement(sql));
	}

	/**
	 * set prepared statement
	 * 
	 * @param sql
	 *            the prepared statement
	 * @return PreparedStatement
	 */
	public PreparedStatement getStatement(String sql) {
		PreparedStatement stmt = null;
		try {
			// The statement made here is not added to statements, so close does not release it; on
			// failure null is returned and the error is recorded.
			stmt = getConnection().prepareStatement(sql);
		} catch (Exception ex) {
			recordError(ex);
			ex.printStackTrace();
		}
		return stmt;
	}

	/**
	 * get prepared statements
	 * 
	 * @return the prepared statements of the connection
	 */
	public Iterator getStatements() {
		return statements.iterator();
	}

	/**
	 * 执行更新
	 * 
	 * @throws SQLException
	 * @return boolean
	 */
	public boolean ExecUpdate() throws SQLException {
		boolean returnB = false;
		try {
			ExecNewUpdate();
			returnB = true;
		} catch (SQLException ex) {
			// 不标记坏链接，直接抛出
			throw ex;
		}
		return returnB;
	}

	public int ExecNewUpdate() throws SQLException {
		// Runs the statement added last with addPreparedStatement; at least one must have been added.
		PreparedStatement stmt = (PreparedStatement) statements.lastElement();
		int failFlag = 0;
		try {
			// The affected row count from executeUpdate is returned as is; any failure is recorded
			// and rethrown as a SQLException carrying only the message.
			failFlag = stmt.executeUpdate();
		} catch (Exception ex) {
			recordError(ex);
			throw new SQLException(ex.getMessage());
		}
		return failFlag;
	}

	/**
	 * 执行一条查询语句
	 * 
	 * @param sql
	 *            the query sql string
	 * @exception SQLException
	 * @return ResultSet
	 */
	public synchronized ResultSet ExecQuery(String sql) throws SQLException {
		// The method is synchronized with ExecQuery_SCROLL, so two queries on this object cannot
		// interleave between appending a statement and reading it back as the last element.
		addStatementForQuery(sql);
		if (statements.lastElement() == null) {
			throw lastPrepareError;
		}
		// The statement just added for this sql is executed; close() clears the list.
		PreparedStatement stmt = (PreparedStatement) statements.lastElement();
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
		} catch (SQLException ex) {
			recordError(ex);
			throw ex;
		} finally {
			// Added in finally, so a failed execution stores null; closeResult skips null entries.
			results.add(rs);
		}
		return rs;
	}

	private void addStatementForQuery(String sql) {
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(sql);
		} catch (SQLException ex) {
			recordError(ex);
			lastPrepareError = ex;
		}
		statements.add(stmt);
	}

	/**
	 * 释放结果集
	 */
	public void closeResult() {
		// Close errors are swallowed so one bad result set does not stop the others; the list is
		// emptied afterwards in any case.
		Iterator iter = results.iterator();
		ResultSet rs;
		while (iter.hasNext()) {
			try {
				rs = (ResultSet) iter.next();
				if (rs != null) {
					rs.close();
				}
				rs = null;
			} catch (Exception ex) {
			}
		}
		results.removeAllElements();
	}

	/**
	 * 关闭所有statement
	 */
	public void closeStatement() {
		Iterator iter = statements.iterator();
		Statement stmt;
		while (iter.hasNext()) {
			stmt = (Statement) iter.next();
			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
		statements.removeAllElements();
	}

	public void closeConnection() throws Exception {
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (SQLException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * 关闭结果集和statement，并将连接归还连接池
	 */
	public void close() {
		// Results are closed before their statements, then the wrapper is freed to its own pool if
		// setPool was called, otherwise to ConnectionPool.getPool().
		synchronized (lock) {
			closeResult();
			closeStatement();
			if (pool != null) {
				pool.free(this);
			} else {
				ConnectionPool.getPool().free(this);
			}
		}
	}

	/**
	 * 关闭结果集和statement，并将连接归还指定的连接池
	 * 
	 * @param pool
	 *            the Pool to be freed
	 */
	public void close(HighrunConnectionPool pool) {
		synchronized (lock) {
			closeResult();
			closeStatement();
			pool.free(this);
		}
	}

	public long getCheckoutTime() {
		return checkoutTime;
	}

	/**
	 * @return Connection
	 */
	public Connection getConnection() {
		return connection;
	}

	public long getCreateDate() {
		return createDate;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAutoCommit(boolean isAuto) {
		try {
			connection.setAutoCommit(isAuto);
			System.out.println("DEBUG: autoCommit is "
					+ connection.getAutoCommit());
		} catch (SQLException e) {
			System.err.println("设置是否自动提交时出现异常！" + e);
		}
	}

	public void setAvailable(boolean available) {
		this.available = available;
		// Marking it unavailable stamps checkoutTime with the current time. Marking it available
		// commits pending work, because commitOnAvailable is true. A null connection or a commit
		// error is only printed.
		if (!available) {
			setCheckoutTime(System.currentTimeMillis());
		}

		if (commitOnAvailable && available) {
			// commit changes since connection is available for public use
			try {
				connection.commit();
			} catch (NullPointerException e) {
				System.err
						.println("in PreparedConnection setAvailable connection is null!");
			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}

	public boolean isClosed() {
		// Starts as true, so a null connection or a failing isClosed check reports the connection
		// as closed.
		boolean returnValue = true;
		try {
			returnValue = connection.isClosed();
		} catch (SQLException e) {
			System.err.println(e);
		} catch (NullPointerException ex) {
			System.err
					.println("in PreparedConnection method isClose connection is null!");
		}
		return returnValue;
	}

	public void setCheckoutTime(long checkoutTime) {
		this.checkoutTime = checkoutTime;
	}

	/**
	 * 创建TYPE_SCROLL_INSENSITIVE类型的Statement并执行一条查询语句
	 * 
	 * @param sql
	 *            要执行查询的sql。
	 * @exception SQLException
	 * @return ResultSet
	 */
	public synchronized ResultSet ExecQuery_SCROLL(String sql)
			throws SQLException {
		// Same flow as ExecQuery, but the statement comes from prepareCall with a
		// scroll-insensitive, read-only result type so the result set can be positioned freely.
		addScrollStatement(sql);
		PreparedStatement stmt = (PreparedStatement) statements.lastElement();
		if (stmt == null) {
			throw lastPrepareError;
		}
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
		} catch (SQLException ex) {
			recordError(ex);
			throw ex;
		} finally {
			// 即使出现异常也记录结果集，以便统一释放
			results.add(rs);
		}
		return rs;
	}

	private void addScrollStatement(String sql) {
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareCall(sql,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException ex) {
			recordError(ex);
			lastPrepareError = ex;
		}
		statements.add(stmt);
	}

}
