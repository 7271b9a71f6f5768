/*
 * Maps a DataBean onto single rows of one table named at construction, building insert, select,
 * update and delete SQL with ? placeholders and binding the bean's values to them. Each method
 * takes a PreparedConnection from the inherited pool and prepares one statement. In finally it
 * closes the statement and returns the connection, passing the pool back when it is a
 * TempConnectionPool. The select, update and delete paths build a WHERE clause from the bean's
 * primaryKey list and stop unless each key has a non-null value. Failures are logged rather than
 * thrown; the write methods report them as false.
 */
package com.hr.util;

import com.hr.data.DataBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.BLOB;

/**
 * 
 * This class help you convent a record to DataBean
 *
 */
public class BaseDataDAO extends BaseDataOP {
	/**
	 * Table name spliced as text into every generated SQL string; it is never bound as a
	 * parameter.
	 */
	private String tableName = "";

	/**
	 * highrunPool goes to the BaseDataOP constructor; the methods below take their connections
	 * from the inherited pool.
	 */
	public BaseDataDAO(String myTabName, Object highrunPool) {
		super(highrunPool);
		this.tableName = myTabName;
	}

	/**
	 * 将指定的DataBean插入到表中
	 * @param rowBean DataBean
	 * @return 插入成功true或失败false
	 */
	public boolean insert(DataBean rowBean) {
		boolean exec = false;
		// An empty field list is rejected before any connection is taken.
		if (rowBean.fieldList.isEmpty())
			return false;
		String fieldStr = rowBean.ListToStringNotContainStr(rowBean.fieldList,
				",", rowBean.fieldIncrease);
		// fieldArry keeps the column order of fieldStr, so index i here is placeholder i + 1 in
		// the binding loop below.
		String[] fieldArry = Md5.split(fieldStr, ",");
		//构建问号
		int len = fieldArry.length;
		String v = "";
		// One ",?" is appended per column and the leading comma is then dropped: three columns
		// give ",?,?,?" and then "?,?,?".
		for (int i = 0; i < len; i++) {
			v = new StringBuffer(String.valueOf(v)).append(",?").toString();
		}
		if (v.startsWith((",")))
			v = v.substring(1);
		String sql = new StringBuffer("insert into ").append(this.tableName)
				.append("(").append(fieldStr).append(")").append(" values(")
				.append(v).append(")").toString();
		PreparedConnection pConn = null;
		try {
			// If no connection can be had, the method returns before a statement exists, so the
			// finally block never sees a null pConn.
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.error(this, "insert()", ex);
			return false;
		}
		PreparedStatement stmt = pConn.getStatement(sql);
		try {
			Object obj;
			for (int i = 0; i < len; i++) {
				obj = rowBean.getObject(fieldArry[i]);
				// The binding call is chosen by the runtime class of each value: Clob, then Blob,
				// otherwise the value is cast to String.
				if (obj instanceof Clob) {
					Clob clobobj = (Clob) obj;
					stmt.setCharacterStream(i + 1, clobobj
							.getCharacterStream(), (int) clobobj.length());
				} else if (obj instanceof Blob) {
					Blob blob = (Blob) obj;
					// 1 表示 Oracle 数据库
					if (ConfigInfo.currentDBType == 1) {
						OutputStream out = null;
						//创建临时blob的方法
						BLOB tempBlob = BLOB.createTemporary(
								pConn.getConnection(), false, 1);
						out = tempBlob.getBinaryOutputStream();
						InputStream in = blob.getBinaryStream();
						// A Blob whose stream is null is bound as SQL NULL of type BINARY, and
						// nothing is copied.
						if (in == null) {
							stmt.setNull(i + 1, Types.BINARY);
						} else {
							try {
								// The copy runs in 5 KB chunks until read returns no bytes; an
								// IOException ends the copy without an error, and whatever was
								// written so far is bound.
								int len2 = 5 * 1024;
								byte[] buf = new byte[len2];
								int n = 0;
								while ((in.available() != -1)
										&& (n = in.read(buf, 0, len2)) > 0)
									out.write(buf, 0, n);
							} catch (IOException ioEx) {

							} finally {
								// Flush and close each have their own try, so a failing flush
								// still lets close run.
								try {
									out.flush();
								} catch (IOException ioEx) {

								}
								try {
									out.close();
								} catch (IOException ioEx) {
								}
							}
							stmt.setBlob(i + 1, tempBlob);
						}
					} else {
						// Other database types stream the Blob directly, with its length cast to
						// int.
						stmt.setBinaryStream(i + 1, blob.getBinaryStream(),
								(int) blob.length());
					}
				}
				else {
					String v1 = (String) obj;
					//解决字段不能为空的问题
					if ((v1 != null) && (v1.length() == 0)) {
						if (!rowBean.notnullfield.contains(fieldArry[i]))
							v1 = null;
					}
					stmt.setString(i + 1, v1);
				}
			}
			// exec becomes true only when executeUpdate returns without an exception.
			stmt.executeUpdate();
			exec = true;
		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			Log.error(this, "insert()", sqlEx);
			Log.error(sql);
		} finally {
			CloseSet.closeStatement(stmt);
			if (pool instanceof TempConnectionPool)
				pConn.close(pool);
			else
				pConn.close();

		}
		return exec;
	}

	/**
	 * 按主键读取一条记录，并将各字段值写入dataBean
	 * @param dataBean DataBean
	 */
	public void getLineObject(DataBean dataBean) {
		boolean exec = false;
		if (dataBean.fieldList.isEmpty() || dataBean.primaryKey.isEmpty()) {
			Log.error(this, "delete", new Exception(new StringBuffer(String
					.valueOf(this.tableName)).append("没有设置主键").toString()));
		}
		// Each key with a non-null value appends key=? and adds its value to whereVals in the same
		// order, so the binding loop can use index i + 1.
		String whereSql = "";
		List<String> whereVals = new ArrayList<String>();
		int keycount = 0;
		//关键点，所在主键值的迭代
		int primaryKeyLen = dataBean.primaryKey.size();
		for (int i = 0; i < primaryKeyLen; i++) {
			String key = dataBean.primaryKey.get(i);
			String v = dataBean.getVal(key, null);
			if (v != null) {
				if (whereSql.length() > 0)
					whereSql = new StringBuffer(String.valueOf(whereSql))
							.append(" and ").append(key).append("=?").toString();
				else
					whereSql = new StringBuffer(String.valueOf(key)).append(
							"=?").toString();
				whereVals.add(v);
				keycount++;
			}
		}
		// A missing key value is logged and nothing is read.
		if (keycount != primaryKeyLen) {
			Log.error(this, "delete", new Exception("主键信息不足"));
			return;
		}//判断主键是否提供齐全
		if (whereSql.length() > 0)
			whereSql = new StringBuffer(" where ").append(whereSql).toString();
		String fieldstr = dataBean.ListToString(dataBean.fieldList, ",");
		String[] fieldArry = Md5.split(fieldstr, ",");
		int len = fieldArry.length;
		// Columns are selected in fieldList order, so result column i + 1 matches fieldArry[i].
		String sql = new StringBuffer("select ").append(fieldstr).append(
				" from ").append(this.tableName).append("").append(whereSql)
				.toString();
		PreparedConnection pConn = null;
		try {
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			Log.error(this, "select()", ex);
			return;
		}
		PreparedStatement stmt = pConn.getStatement(sql);
		try {
			for (int i = 0; i < whereVals.size(); i++)
				stmt.setString(i + 1, whereVals.get(i));
			ResultSet rs = stmt.executeQuery();
			// Only the first row is read; if no row matches, the bean is left unchanged.
			if (rs.next()) {

				for (int i = 0; i < len; i++) {
					String fieldname = fieldArry[i];
					// Both the JDBC type code and the database type name are checked, so a column
					// named text or image is handled like CLOB or BLOB.
					int type = rs.getMetaData().getColumnType(i + 1);
					String tempstr;

					//大字段和大文本类型
					String colname = rs.getMetaData().getColumnTypeName(i + 1);
					// CLOB and text columns are read as a character stream in 1024-char chunks and
					// stored as one string.
					if ((Types.CLOB == type)
							|| colname.equalsIgnoreCase("text")
							|| colname.equalsIgnoreCase("clob")) {

						StringBuffer clobStr = new StringBuffer();
						//大字段类型
						char[] buf = new char[1024];
						Reader in = rs.getCharacterStream(i + 1);
						int n = 0;
						// A null reader leaves the field set to an empty string.
						while ((in != null) && ((n = in.read(buf)) > 0))
							clobStr.append(buf, 0, n);
						dataBean.setVal(fieldname, clobStr.toString());

					} else if (Types.BLOB == type
							|| colname.equalsIgnoreCase("image")
							|| colname.equalsIgnoreCase("blob")) {

						// Binary columns are not read; the field holds the string "Unsupported"
						// instead.
						dataBean.setObject(fieldname, "Unsupported");
					} else {
						tempstr = rs.getString(i + 1);
						dataBean.setVal(fieldname, IncString.formatNull(tempstr));
					}
				}
			}
		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			Log.error(this, "select()", sqlEx);
			Log.error(sql);
		} catch (IOException ioEx) {
			// This exception can come only from reading a character stream, and the bean may
			// already hold values for earlier columns.
			ioEx.printStackTrace();
			Log.error(this, "select()", ioEx);
			Log.error(sql);
		} finally {
			CloseSet.closeStatement(stmt);
			if (pool instanceof TempConnectionPool)
				pConn.close(pool);
			else
				pConn.close();

		}

	}
	

	/**
	 * Deletes the rows matching every primary key value of dataBean. Returns true whenever
	 * executeUpdate finishes, including when no row matched.
	 */
	public boolean delete(DataBean dataBean) {
		boolean exec = false;
		if (dataBean.fieldList.isEmpty() || dataBean.primaryKey.isEmpty()) {
			Log.error(this, "delete", new Exception(new StringBuffer(String
					.valueOf(this.tableName)).append("没有设置主键").toString()));
			return false;
		}
		String whereSql = "";
		List<String> whereVals = new ArrayList<String>();
		int keycount = 0;
		//关键点，所在主键值的迭代
		int primaryKeyLen = dataBean.primaryKey.size();
		for (int i = 0; i < primaryKeyLen; i++) {
			String key = dataBean.primaryKey.get(i);
			String v = dataBean.getVal(key, null);
			if (v != null) {
				if (whereSql.length() > 0)
					whereSql = new StringBuffer(String.valueOf(whereSql))
							.append(" and ").append(key).append("=?").toString();
				else
					whereSql = new StringBuffer(String.valueOf(key)).append(
							"=?").toString();
				whereVals.add(v);
				keycount++;
			}
		}
		// Keys [id, dept] with values 5 and A give " where id=? and dept=?"; if either value is
		// null, nothing is deleted.
		if (keycount != primaryKeyLen) {
			Log.error(this, "delete", new Exception("主键信息不足"));
			return false;
		}//判断主键是否提供齐全
		if (whereSql.length() > 0)
			whereSql = new StringBuffer(" where ").append(whereSql).toString();
		String sql = new StringBuffer("delete from ").append(this.tableName)
				.append("").append(whereSql).toString();
		PreparedConnection pConn = null;
		try {
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			Log.error(this, "delete()", ex);
			return false;
		}
		PreparedStatement stmt = pConn.getStatement(sql);
		try {
			for (int i = 0; i < whereVals.size(); i++)
				stmt.setString(i + 1, whereVals.get(i));
			stmt.executeUpdate();
			exec = true;
		} catch (SQLException sqlEx) {
			Log.error(this, "delete()", sqlEx);
			Log.error(sql);
		} finally {
			CloseSet.closeStatement(stmt);
			if (pool instanceof TempConnectionPool)
				pConn.close(pool);
			else
				pConn.close();
		}
		return exec;
	}

	/**
	 * 更新一Line由updateDataBean代表的记录
	 * @param updateDataBean DataBean
	 * @return 更新成功true或失败false
	 */
	public boolean update(DataBean updateDataBean) {
		boolean exec = false;
		if (updateDataBean.fieldList.isEmpty()
				|| updateDataBean.primaryKey.isEmpty()) {
			Log.error(this, "update", new Exception(new StringBuffer(String
					.valueOf(this.tableName)).append("没有设置主键").toString()));
			return false;
		}
		String fieldStr = updateDataBean.ListToStringNotContainStr(
				updateDataBean.fieldList, ",", "****NOT<->UPDATE****");
		//fieldList包含有主键
		int primaryKeyLen = updateDataBean.primaryKey.size();
		//关键点，所在主键值的迭代
		String whereSql = "";
		int keycount = 0;
		String newFieldStr = "";
		List<String> whereVals = new ArrayList<String>();
		// Each key value is read first, then overwritten in the bean with the marker
		// "****NOT<->UPDATE****", which is then passed to ListToStringNotContainStr for the SET
		// columns. The caller's bean keeps the marker afterwards, even when the method returns
		// false.
		for (int i = 0; i < primaryKeyLen; i++) {
			String key = updateDataBean.primaryKey.get(i);
			String v = updateDataBean.getVal(key, null);
			if (v != null) {
				if (whereSql.length() > 0)
					whereSql = new StringBuffer(String.valueOf(whereSql))
							.append(" and ").append(key).append("=?").toString();
				else
					whereSql = new StringBuffer(String.valueOf(key)).append(
							"=?").toString();
				whereVals.add(v);
				keycount++;
			}
			//在fieldArry中找到对应的值，将此值设置为notupdate
			//对指定的key值设置成永远不更新的标志
			updateDataBean.setVal(key, "****NOT<->UPDATE****");
		}//判断主键是否提供齐全
		if (keycount != primaryKeyLen) {
			Log.error(this, "update", new Exception("主键信息不足"));
			return false;
		}
		fieldStr = updateDataBean.ListToStringNotContainStr(
				updateDataBean.fieldList, ",", "****NOT<->UPDATE****");
		String[] fieldArry = Md5.split(fieldStr, ",");
		int len = fieldArry.length;
		if (len == 0 || fieldStr.length() == 0) {
			Log.error(this, "update", new Exception("没有对要更新的列赋值"));
			return false;
		}
		if (whereSql.length() > 0)
			whereSql = new StringBuffer(" where ").append(whereSql).toString();
		String sql = new StringBuffer("update ").append(this.tableName).append(
				" set ").toString();
		String temp, valStr = "";
		// Columns name and age give "name=?,age=?".
		for (int i = 0; i < len; i++) {
			temp = fieldArry[i];
			if (valStr.equals(""))
				valStr = new StringBuffer(String.valueOf(temp)).append("=?")
						.toString();
			else
				valStr = new StringBuffer(String.valueOf(valStr)).append(",")
						.append(temp).append("=?").toString();
		}
		sql = new StringBuffer(String.valueOf(sql)).append(valStr).append("")
				.append(whereSql).toString();
		PreparedConnection pConn = null;
		try {
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			Log.error(this, "update()", ex);
			return false;
		}
		PreparedStatement stmt = pConn.getStatement(sql);
		try {
			Object obj;
			// SET values take indexes 1 to len and key values follow from len + 1: with two SET
			// columns and key id, id is bound at index 3.
			for (int i = 0; i < len; i++) {
				obj = updateDataBean.getObject(fieldArry[i]);
				if (obj instanceof Clob) {
					// Unlike insert, a Clob is bound with setClob and a Blob always by stream,
					// whatever the database type.
					stmt.setClob(i + 1, (Clob) obj);
				} else if (obj instanceof Blob) {
					//Blob or image type
					Blob blob = (Blob) obj;
					stmt.setBinaryStream(i + 1, blob.getBinaryStream(),
							(int) blob.length());
				} else {
					stmt.setString(i + 1, (String) obj);
				}
			}
			for (int j = 0; j < whereVals.size(); j++)
				stmt.setString(len + j + 1, whereVals.get(j));
			stmt.executeUpdate();
			exec = true;
		} catch (SQLException sqlEx) {
			Log.error(this, "update()", sqlEx);
			Log.error(sql);
		} finally {
			CloseSet.closeStatement(stmt);
			if (pool instanceof TempConnectionPool)
				pConn.close(pool);
			else
				pConn.close();

		}
		return exec;
	}

	//====================================================
	//Testing
	//====================================================
	public static void main(String[] args) throws Exception {
		// Only builds a DAO for table tempSession on the shared ConnectionPool; no SQL is run.
		BaseDataDAO d = new BaseDataDAO("tempSession", ConnectionPool.getPool());
	}
}
