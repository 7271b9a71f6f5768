/*
 * Reads and saves a two-level tree of NodeInfo nodes and LeafInfo leaves, scoped by sysId and
 * filtered by orgId only when orgId is positive. orgId starts at -1, so by default getNodes and
 * getLeafs ignore the organisation. execAction reads parallel request arrays: objid gives one
 * entry per form row, and each name listed in dbfields gives a value array indexed the same way.
 * Positive ids are updated and others inserted, all inside one Trans. setTableName redirects both
 * getTableInfos and execAction to one table.
 */
package com.hr.goods;

import com.hr.basic.Parm;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.Trans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LXNodeLeaf {
	private HrDB db = null;
	// 系统
	private int sysId = 1;
	// 机构Id
	private int orgId = -1;
	private String tableName = null;

	/**
	 * 初始化
	 * 
	 * @param Object
	 *            pool --- 链接池
	 * @param int sysid--- 系统标识
	 * @param int userid--- 未使用
	 */
	public LXNodeLeaf(Object pool, int sysId, int userid) {
		// userid is accepted but not kept.
		this.db = new HrDB(pool);
		this.sysId = sysId;

	}

	/**
	 * <b>默认节点表为NodeInfo，工具表直接操作叶子表，如果是单表节点，通过此方法设定<b>
	 * 
	 * @param _tablename
	 */
	public void setTableName(String _tablename) {
		this.tableName = _tablename;
	}

	/**
	 * <b>获取节点信息,通过id指定<b>
	 * 
	 * @param nodeid
	 *            节点id
	 * @return 数组
	 */
	public String[] getNode(int nodeid) {
		String sql = "select id,nodename,descstr,by1,by2,by3 from NodeInfo"
				+ " where id=" + nodeid;
		return db.queryLine(sql);
	}

	/**
	 * <b>获取节点信息,通过superid指定<b>
	 * 
	 * @param superid
	 *            节点父id
	 * @return 数组
	 */
	public String[][] getNodes(int superid) {
		String sql = "select id,nodename,descstr,by1,by2,by3 from NodeInfo"
				+ " where superid=" + superid + " and sysid=" + sysId;
		if (orgId > 0) {
			sql += " and orgid=" + orgId;
		}
		sql += " order by tabindex";
		return db.queryRowAndCol(sql);
	}

	/**
	 * <b>返回工具表列表，直接操作工具表使用 <b>
	 */
	public List getTableInfos() {
		// tableName must be set through setTableName first; with orgId still -1, only rows whose
		// orgid is -1 are returned.
		String sql = "select * from " + tableName + " where orgid=" + orgId;
		String fieldnames[] = db.queryColumnNames(sql);
		String values[][] = db.queryRowAndCol(sql);
		List vallist = new ArrayList();
		if (values != null) {
			int _len = values.length;
			for (int i = 0; i < _len; i++) {
				MyHash hash = new MyHash();
				for (int j = 0; j < fieldnames.length; j++) {
					// Column j of each row lines up with fieldnames[j] because both come from the
					// same SQL.
					hash.setIgnoreCase(fieldnames[j], values[i][j]);
				}
				vallist.add(hash);
			}
		}
		return vallist;
	}

	/**
	 * <b>获取叶子信息,通过superid指定<b>
	 * 
	 * @param nodeid
	 *            叶子父id
	 * @return 数组
	 */
	public String[][] getLeafs(int nodeid) {
		String sql = "select id,leafname,descstr,price,by1,by2,by3,by4,by5 from LeafInfo"
				+ " where superid=" + nodeid + " and sysid=" + sysId;
		if (orgId > 0) {
			sql += " and orgid=" + orgId;
		}
		sql += " order by tabindex";
		return db.queryRowAndCol(sql);
	}

	/**
	 * <b>根据请求删除、更新或新增节点/叶子记录<b>
	 * 
	 * @param request
	 */
	public void execAction(HttpServletRequest request) {
		int superid = Parm.getValueInt(request, "superid", -1);
		String objids[] = Parm.getValues(request, "objid");
		String delobjid[] = Parm.getValues(request, "delobjid");
		String dbfields = Parm.getValueStr(request, "dbfields", "");
		int nodeId = Parm.getValueInt(request, "nodeId", -1);
		String tablename = null;
		// An explicit tableName wins; otherwise a positive nodeId means leaves under that node are
		// being edited.
		if (tableName == null) {
			tablename = nodeId > 0 ? "LeafInfo" : "NodeInfo";
		} else {
			tablename = tableName;
		}

		// nodeId replaces superid, so rows inserted here attach to that node.
		if (nodeId > 0) {
			superid = nodeId;
		}
		String splitFields[] = Md5.split(dbfields, ",");
		List fieldList = new ArrayList();
		// Only names that pass isColumnName are kept, so other entries in dbfields are dropped
		// silently.
		for (int i = 0; i < splitFields.length; i++) {
			// 只接受合法的字段名
			if (isColumnName(splitFields[i])) {
				fieldList.add(splitFields[i]);
			}
		}
		String fields[] = (String[]) fieldList.toArray(new String[fieldList.size()]);// 数据库字段
		int _fieldLen = fields.length;
		int objLen = objids.length;
		String delObjids = null;
		// For delobjid ["3","8"] this builds "3,8" for the IN clause.
		for (int i = 0; i < delobjid.length; i++) {
			// 只接受数字id
			String delId = String.valueOf(IncString.formatInt(delobjid[i]));
			delObjids = delObjids == null ? delId : delObjids + ","
					+ delId;
		}
		String sql = null;
		TableIndex ti = new TableIndex(db.getCurPool());
		Trans trans = new Trans(db.getCurPool());
		// All statements are queued and then run together by ExecTrans.
		trans.begin();
		// 删除对象
		if (delObjids != null) {
			trans.addStmt("delete from " + tablename + " where id in("
					+ delObjids + ")");
			// Deleting nodes also deletes the leaves beneath them.
			if (tablename.equals("NodeInfo")) {
				trans.addStmt("delete from LeafInfo where superid in("
						+ delObjids + ")");
			}
		}
		for (int j = 0; j < objLen; j++) {// 具体对象循环
			int objid = IncString.formatInt(objids[j]);
			String vals = null;

			// tabindex follows the form order: row j=0 gets tabindex 1.
			if (objid > 0) {
				// 主干部分更新,
				sql = "update " + tablename + " set tabindex=" + (j + 1);
			} else {
				// 主干部分插入
				sql = "insert into " + tablename
						+ "(superid,id,tabindex,sysid,orgid";
				// Each inserted row gets a fresh id from TableIndex before its values are built.
				int id = ti.getOkMaxID(tablename, "RunOffice", "id");
				vals = superid + "," + id + "," + (j + 1) + "," + sysId + ","
						+ orgId;
			}

			for (int i = 0; i < _fieldLen; i++) {// 字段循环
				String fieldname = fields[i];
				String fieldVals[] = Parm.getValues(request, fieldname);// 字段值
				// 转义单引号
				String fieldVal = fieldVals[j] == null ? null : fieldVals[j].replace("'", "''");
				if (objid > 0) {
					// 主干部分更新
					sql += "," + fieldname + "='" + fieldVal + "'";
				} else {
					// 主干部分插入
					sql += "," + fieldname;
					vals += ",'" + fieldVal + "'";
				}
			}

			if (objid > 0) {
				// 主干部分
				sql += " where id=" + objid;
			} else {
				// 主干部分插入
				sql += ")values(" + vals + ")";
			}

			// For example, "update LeafInfo set tabindex=2,leafname='A' where id=5" or "insert
			// into LeafInfo(superid,id,tabindex,sysid,orgid,leafname)values(...)".
			trans.addStmt(sql);// 增加SQL处理语句
		}
		trans.ExecTrans();
		trans.end();
	}

	/**
	 * Checks the trimmed name against Java identifier rules: "by1" passes, while "by1;x" and ""
	 * fail.
	 */
	private static boolean isColumnName(String name) {
		if (name == null) {
			return false;
		}
		String n = name.trim();
		if (n.length() == 0 || !Character.isJavaIdentifierStart(n.charAt(0))) {
			return false;
		}
		for (int i = 1; i < n.length(); i++) {
			if (!Character.isJavaIdentifierPart(n.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static void main(String[] args) {

	}
}
