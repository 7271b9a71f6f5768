/*
 * Builds a department and person tree that shows only colleagues who share with the current user.
 * A colleague counts if their share row's shareIds contains ";<userid>:" or has isAll=1. The
 * current user and people whose email equals the deleted-person flag are left out.
 * getAllSuperDeptID collects those colleagues' departments and then climbs Superior_ID to gather
 * every ancestor, so getNodeValue can limit each level to departments on a path to a visible
 * colleague. getLeafValue repeats the same sharing filter, so the leaves agree with the
 * departments shown.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.calendar.ShareOP;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class CanlendarBrowseTree extends TreeDataImpl {
	protected BaseDataOP op = null;
	private String placeholder = "";

	public CanlendarBrowseTree() {
		// The pool and userid used by the queries come from TreeDataImpl.
		op = new BaseDataOP(pool);
	}

	// 叶子节点的事件
	public String getLeafEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"javascript:customAddrole('");
		br.append(fields[0]).append(":").append(fields[1]).append("')\">");
		br.append(fields[1]).append("</a>");
		return br.toString();
	}

	// 树节点的数据
	public String[][] getNodeValue(String parentid) {
		// A parent of "-1" is a request for the top level, which is department 1.
		if (parentid.equals("-1")) {
			parentid = "1";
		}

		String superDeptIds = getAllSuperDeptID();
		// If no colleague shares with this user, the tree has no departments at all.
		if (superDeptIds == null || superDeptIds.trim().equals("")) {
			return new String[0][0];
		}

		String sql = "select id,name from " + tab.get("deptinfo", "runadmin") +
				" where Superior_ID=" + IncString.formatInt(parentid) + "  and id in(" + superDeptIds +
				" ) order by tabindex";

		return op.queryRowAndCol(sql);
	}

	/**
	 * Returns a comma list of the shared colleagues' departments and all their ancestors, or null
	 * when there are none.
	 */
	public String getAllSuperDeptID() {
		String sql =
				"  select distinct(dept_id) from " +
				tab.get("UserInfo", "RunAdmin") + "  where  email<>'" +
				GwSign.getdeleteManFlag() + "' and  id in (select userid from " +
				tab.get(ShareOP.shareTabName, "RunInfo") + "  where shareIds like '%;" +
				userid + ":%' or isAll=1)" + " and id<>" + userid +
				" order by dept_id";
		String[] deptArr = op.queryColumn(sql);
		if (deptArr == null) {
			return null;
		}

		String deptStr = Parm.getDbQueryStr(deptArr, "int");
		if (deptStr == null || deptStr.trim().equals("")) {
			return null;
		}

		String newDeptStr = deptStr;
		// Each pass asks for the parents of the current set and loops until Parm.getDbQueryStr
		// turns the answer into an empty list. For example, with a colleague in department 7 under
		// 3 under 1, the passes see 7, then 3, then 1, and each is added.
		while (deptStr != null && !deptStr.equals("")) {
			// On the first pass the starting list is appended a second time, so the result holds
			// those ids twice before the final Parm.getDbQueryStr call.
			newDeptStr += "," + deptStr;
			sql = " select distinct(Superior_ID) from " + tab.get("deptinfo", "runadmin") +
					" where id in(" + deptStr + ")";
			deptArr = op.queryColumn(sql);
			deptArr = IncString.formatNull(deptArr);

			deptStr = Parm.getDbQueryStr(deptArr, "int");
		}
		newDeptStr = Parm.getDbQueryStr(newDeptStr, ",");
		return newDeptStr;
	}

	// 非叶子节点的事件
	public String getNodeEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"javascript:displaymember(");
		br.append(fields[0]).append(")\">").append(fields[1]).append("</a>");
		return br.toString();
	}

	// 根节点
	public String getRootNode() {
		return UserVar.oaaaa_user;
	}

	// 叶子节点的数据
	public String[][] getLeafValue(String parentid) {
		// Keeps the same sharing, deleted-flag and self exclusions as getAllSuperDeptID, and also
		// skips dept_id -1.
		String sql = "select id,name,dept_id from " + tab.get("userinfo", "runadmin") +
				" where dept_id=" + IncString.formatInt(parentid) + " and dept_id!=-1 and  email<>'" +
				GwSign.getdeleteManFlag() + "' " + " and id<>" + userid +
				" and id in (select userid from " +
				tab.get(ShareOP.shareTabName, "RunInfo") + "  where shareIds like '%;" +
				userid + ":%' or isAll=1)";
		return op.queryRowAndCol(sql);
	}

}
