/*
 * Resolves a two-level category path in zfobjtype to a node id, creating missing nodes on the way.
 * getTypeId looks up the first name under root 0, then the second name under that result; an empty
 * name at either level stops at the parent's id.
 */
package com.hr.mj;

import com.hr.util.CloseSet;
import com.hr.util.ConnectionPool;
import com.hr.util.MyHash;
import com.hr.util.PreparedConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 执法服务对象树: 类别 RunInfo.zfobjtype (行政区域类型 superid=0, 其下污染源类型), 类别下为服务对象 zfobjectlist
 */
public class ZFObjTree {

	/**
	 * 服务对象所属类别节点的 id; 类别节点按名称查找, 没有时建立; 两个类型都为空时为 0 (根)
	 */
	public static int getTypeId(String xzqytype, String wrytype) {
		return getNodeId(getNodeId(0, xzqytype), wrytype);
	}

	/**
	 * synchronized so that two callers in this JVM cannot both miss the same name and insert it
	 * twice.
	 */
	private static synchronized int getNodeId(int superid, String name) {
		if (name == null || name.trim().equals("")) return superid;
		PreparedConnection pConn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			pConn = ConnectionPool.getPool().getConnection();
			stmt = pConn.getStatement("select id from " + Tablib.tab_zfobjtype + " where superid=? and name=?");
			stmt.setInt(1, superid);
			stmt.setString(2, name.trim());
			rs = stmt.executeQuery();
			if (rs.next()) return rs.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
			// On a query error, and on a failed insert below, the parent id is returned, so the
			// object is filed one level higher.
			return superid;
		} finally {
			CloseSet.closeResultSet(rs);
			CloseSet.closeStatement(stmt);
			if (pConn != null) pConn.close();
		}
		SzhbjUtil util = new SzhbjUtil(ConnectionPool.getPool());
		// The new id is taken from SzhbjUtil.getOkMaxID only after the lookup has released its
		// connection.
		int id = util.getOkMaxID("zfobjtype", "RunInfo", "id");
		MyHash hashValue = new MyHash();
		hashValue.set("id", String.valueOf(id));
		hashValue.set("superid", String.valueOf(superid));
		hashValue.set("name", name.trim());
		return util.insertData("zfobjtype", "RunInfo", hashValue) ? id : superid;
	}
}
