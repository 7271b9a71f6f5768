/*
 * Maps single-table rows held in a DataBean to SQL insert, select-by-key, delete and update
 * statements on the table named at construction. Each method builds its SQL text from the bean's
 * field and primary-key lists and binds values as PreparedStatement parameters. It takes one
 * connection from the inherited pool and gives it back in a finally block. The key-based methods
 * need a non-null value for every primary-key field, and they join the key conditions with and.
 * Insert rethrows statement errors, delete and update log them and return false, and getLineObject
 * only logs them.
 */
package com.hr.util;

import com.hr.data.DataBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DAO extends BaseDataOP {
	/**
	 * Concatenated unquoted into every generated SQL string.
	 */
	private String tableName = "";

	/**
	 * highrunPool goes to BaseDataOP's constructor, and every method below takes its connections
	 * from the pool field.
	 */
	public DAO(String myTabName, Object highrunPool) {
		super(highrunPool);
		this.tableName = myTabName;
	}


	/**
	 * Writes one row from rowBean and returns true once executeUpdate finishes; SQL errors are
	 * logged with the statement text and rethrown.
	 */
	public boolean insert(DataBean rowBean) throws Exception {
		boolean exec = false;

		// With no fields there is nothing to insert, so false is returned before any connection is
		// taken.
		if (rowBean.fieldList.isEmpty()) {
			return exec;
		}

		// The column list excludes entries according to fieldIncrease, and fieldArry keeps the
		// same order so that parameter i+1 matches column i.
		String fieldStr = rowBean.ListToStringNotContainStr(rowBean.fieldList, ",", rowBean.fieldIncrease);
		String[] fieldArry = Md5.split(fieldStr, ",");

		int len = fieldArry.length;
		Object obj = null;
		String tempv = null;

		String v = "";
		// One placeholder per column: for three columns the loop yields ",?,?,?" and dropping the
		// leading comma leaves "?,?,?".
		for (int i = 0; i < len; i++) {
			v += ",?";
		}
		if (v.startsWith(","))
			v = v.substring(1);

		String sql = "";
		sql += "insert into " + tableName + "(" + fieldStr + ")";
		sql += " values(" + v + ")";

		PreparedConnection pConn = null;
		try {
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			throw ex;
		}

		PreparedStatement stmt = null;

		Blob blob;
		Clob clobobj;
		try {
			stmt = pConn.getStatement(sql);
			for (int i = 0; i < len; i++) {
				obj = rowBean.getObject(fieldArry[i]);
				// LOB values are streamed with their declared length cast to int; every other
				// value is bound as a String.
				if (obj instanceof java.sql.Clob) {
					clobobj = (java.sql.Clob) obj;
					stmt.setCharacterStream(i + 1, clobobj.getCharacterStream(), (int) clobobj.length());
				}
				else if (obj instanceof Blob) {
					blob = (java.sql.Blob) obj;
					stmt.setBinaryStream(i + 1, ((java.sql.Blob) obj).getBinaryStream(), (int) blob.length());
				}
				else {
					tempv = (String) obj;

					if (tempv != null) {
						// An empty string is stored as SQL NULL unless the field is listed in
						// notnullfield, where it stays empty.
						if (tempv.length() == 0 && !rowBean.notnullfield.contains(fieldArry[i]))
							tempv = null;
					}

					stmt.setString(i + 1, tempv);
				}
			}

			stmt.executeUpdate();
			exec = true;
		} catch (SQLException ex1) {
			Log.error(sql);
			throw ex1;
		} finally {
			if (stmt != null) {
				CloseSet.closeStatement(stmt);
			}
			// TempConnectionPool connections are handed back through the pool itself; other
			// connections close themselves.
			if (pool instanceof TempConnectionPool) {
				pConn.close(pool);
			} else {
				pConn.close();
			}
		}

		return exec;
	}

	/**
	 * 按照主键获得整行信息
	 * 
	 * @param dataBean
	 */
	public void getLineObject(DataBean dataBean) {
		// Fills dataBean's fields from the row whose primary-key columns equal the bean's key
		// values.
		ResultSet rs;
		boolean exec = false;

		if (dataBean.fieldList.isEmpty() || dataBean.primaryKey.isEmpty()) {
			Log.error(this, "delete", new Exception(tableName + "没有设置主键"));
		}

		String whereSql = "";
		String key;
		String v;
		List<String> keyValues = new ArrayList<String>();
		int keycount = 0;
		int primaryKeyLen = dataBean.primaryKey.size();
		// Each key with a value adds "key=?" and its value in the same order; for keys a and b
		// this gives "a=? and b=?".
		for (int i = 0; i < primaryKeyLen; i++) {
			key = dataBean.primaryKey.get(i);

			v = dataBean.getVal(key, null);

			if (v != null) {
				if (whereSql.length() > 0) {
					whereSql += " and " + key + "=?";
				} else {
					whereSql = key + "=?";
				}
				keyValues.add(v);

				keycount++;
			}
		}

		// A missing key value is logged and nothing is read.
		if (keycount != primaryKeyLen) {
			Log.error(this, "delete", new Exception("主键信息不足"));
			return;
		}

		if (whereSql.length() > 0) {
			whereSql = " where " + whereSql;
		}

		String fieldstr = dataBean.ListToString(dataBean.fieldList, ",");

		String[] fieldArry = Md5.split(fieldstr, ",");

		int len = fieldArry.length;
		String fieldname;
		int type;
		String colname;

		String sql = "";
		// Columns are selected in fieldArry order, so result column i+1 belongs to fieldArry[i].
		sql = "select " + fieldstr + " from " + tableName + "" + whereSql;

		PreparedConnection pConn = null;

		try {
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			Log.error(this, "select()", ex);
			return;
		}

		PreparedStatement stmt = null;
		try {
			stmt = pConn.getStatement(sql);
			for (int i = 0; i < keyValues.size(); i++) {
				stmt.setString(i + 1, keyValues.get(i));
			}
			rs = stmt.executeQuery();

			// Only the first matching row is read; if none matches, the bean keeps its current
			// values.
			if (rs.next()) {
				for (int i = 0; i < len; i++) {
					fieldname = fieldArry[i];

					type = rs.getMetaData().getColumnType(i + 1);
					colname = rs.getMetaData().getColumnTypeName(i + 1);

					// Type names "text" and "clob" are matched as well.
					if (java.sql.Types.CLOB == type || colname.equalsIgnoreCase("text") || colname.equalsIgnoreCase("clob")) {
						// 大文本类型字段
						StringBuffer clobStr = new StringBuffer();
						// Text is copied in 1024-char chunks until read returns no characters; a
						// null reader leaves an empty string.
						char[] buf = new char[1024];
						Reader in = rs.getCharacterStream(i + 1);

						while (in != null) {
							int n = in.read(buf);
							if (n > 0) {
								clobStr.append(buf, 0, n);
							} else {
								break;
							}
						}

						dataBean.setVal(fieldname, clobStr.toString());
					} else if (java.sql.Types.BLOB == type || colname.equalsIgnoreCase("image") || colname.equalsIgnoreCase("blob")) {
						// Binary columns are not read, and the field receives the string
						// "Unsupported" instead of data.
						dataBean.setObject(fieldname, "Unsupported");
					} else {
						dataBean.setVal(fieldname, IncString.formatNull(rs.getString(i + 1)));
					}
				}
			}
		} catch (SQLException ex1) {
			ex1.printStackTrace();
			Log.error(this, "select()", ex1);
			Log.error(sql);
		} catch (IOException ex1) {
			ex1.printStackTrace();
			Log.error(this, "select()", ex1);
			Log.error(sql);
		} finally {
			if (stmt != null) {
				CloseSet.closeStatement(stmt);
			}
			if (pool instanceof TempConnectionPool) {
				pConn.close(pool);
			} else {
				pConn.close();
			}
		}
	}

	/**
	 * Deletes the rows matching every primary-key value in dataBean. Missing keys or key values
	 * throw an Exception before any connection is taken.
	 */
	public boolean delete(DataBean dataBean) throws Exception {
		boolean exec = false;

		if (dataBean.fieldList.isEmpty() || dataBean.primaryKey.isEmpty()) {
			throw new Exception("DELETE " + tableName + "没有设置主键");
		}

		String whereSql = "";
		String key;
		String v;
		List<String> keyValues = new ArrayList<String>();
		int keycount = 0;
		int primaryKeyLen = dataBean.primaryKey.size();
		for (int i = 0; i < primaryKeyLen; i++) {
			key = dataBean.primaryKey.get(i);

			v = dataBean.getVal(key, null);

			if (v != null) {
				if (whereSql.length() > 0) {
					whereSql += " and " + key + "=?";
				} else {
					whereSql = key + "=?";
				}
				keyValues.add(v);

				keycount++;
			}
		}

		// A key with a null value is left out of the WHERE clause, so the counts differ and the
		// delete is refused rather than widened.
		if (keycount != primaryKeyLen) {
			throw new Exception("Delete 主键信息不足");
		}

		if (whereSql.length() > 0) {
			whereSql = " where " + whereSql;
		}

		String sql = "delete from " + tableName + "" + whereSql;

		PreparedConnection pConn = null;
		try {
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			throw ex;
		}

		PreparedStatement stmt = null;

		try {
			stmt = pConn.getStatement(sql);
			for (int i = 0; i < keyValues.size(); i++) {
				stmt.setString(i + 1, keyValues.get(i));
			}

			// exec becomes true only after executeUpdate succeeds; a logged SQLException leaves
			// the method returning false.
			stmt.executeUpdate();
			exec = true;
		} catch (SQLException ex1) {
			Log.error(this, "delete()", ex1);
			Log.error(sql);
		} finally {
			if (stmt != null) {
				CloseSet.closeStatement(stmt);
			}
			if (pool instanceof TempConnectionPool) {
				pConn.close(pool);
			} else {
				pConn.close();
			}
		}

		return exec;
	}

	/**
	 * Updates the non-key fields of the row identified by the bean's primary-key values.
	 */
	public boolean update(DataBean updateDataBean) throws Exception {
		boolean exec = false;
		if (updateDataBean.fieldList.isEmpty() || updateDataBean.primaryKey.isEmpty()) {
			throw new Exception(tableName + "没有设置主键");
		}

		String fieldStr = updateDataBean.ListToStringNotContainStr(updateDataBean.fieldList, ",", "****NOT<->UPDATE****");

		String whereSql = "";
		String key;
		String v;
		List<String> keyValues = new ArrayList<String>();
		int keycount = 0;
		int primaryKeyLen = updateDataBean.primaryKey.size();

		for (int i = 0; i < primaryKeyLen; i++) {
			key = updateDataBean.primaryKey.get(i);

			v = updateDataBean.getVal(key, null);

			if (v != null) {
				if (whereSql.length() > 0) {
					whereSql += " and " + key + "=?";
				} else {
					whereSql = key + "=?";
				}
				keyValues.add(v);

				keycount++;
			}

			// Each key field's value is overwritten with the marker so that the column list leaves
			// the keys out of SET. The caller's bean keeps these marker values after the call.
			updateDataBean.setVal(key, "****NOT<->UPDATE****");
		}

		if (keycount != primaryKeyLen) {
			throw new Exception("主键信息不足");
		}

		// Rebuilt after the keys are marked, so only non-key columns remain.
		fieldStr = updateDataBean.ListToStringNotContainStr(updateDataBean.fieldList, ",", "****NOT<->UPDATE****");
		String[] fieldArry = Md5.split(fieldStr, ",");

		int len = fieldArry.length;

		// When only key fields were given, nothing is left to set and the update is refused.
		if (len == 0 || fieldStr.length() == 0) {
			throw new Exception("没有对要更新的列赋值");
		}

		if (whereSql.length() > 0) {
			whereSql = " where " + whereSql;
		}

		String sql = "update " + tableName + " set ";
		String valStr = "";

		String temp;
		for (int i = 0; i < len; i++) {
			temp = fieldArry[i];

			if (valStr.equals("")) {
				valStr = temp + "=?";
			} else {
				valStr += "," + temp + "=?";
			}
		}

		sql += valStr + "" + whereSql;

		PreparedConnection pConn = null;

		try {
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			Log.error(this, "update()", ex);
			throw ex;
		}

		PreparedStatement stmt = null;

		Object obj;
		Blob blob;

		try {
			stmt = pConn.getStatement(sql);
			for (int i = 0; i < len; i++) {
				obj = updateDataBean.getObject(fieldArry[i]);
				if (obj instanceof java.sql.Clob) {
					stmt.setClob(i + 1, (Clob) obj);
				}
				else if (obj instanceof Blob) {
					blob = (java.sql.Blob) obj;
					stmt.setBinaryStream(i + 1, ((java.sql.Blob) obj).getBinaryStream(), (int) blob.length());
				}
				else {
					// Unlike insert, empty strings are bound as they are rather than turned into
					// NULL.
					stmt.setString(i + 1, (String) obj);
				}
			}
			for (int i = 0; i < keyValues.size(); i++) {
				// Key parameters follow the SET parameters: with two SET columns and two keys, the
				// keys bind to positions 3 and 4.
				stmt.setString(len + i + 1, keyValues.get(i));
			}

			stmt.executeUpdate();
			exec = true;
		} catch (SQLException ex1) {
			Log.error(this, "update()", ex1);
			Log.error(sql);
		} finally {
			if (stmt != null) {
				CloseSet.closeStatement(stmt);
			}
			if (pool instanceof TempConnectionPool) {
				pConn.close(pool);
			} else {
				pConn.close();
			}
		}

		return exec;
	}

	public static void main(String[] args) throws Exception {
	}
}
