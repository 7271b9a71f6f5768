/*
 * Builds a picker tree of departments and people. Every clickable label, the root included, calls
 * parent.customAddrole with an id and a name as two quoted arguments. The request parameter
 * "noroot" can re-root the tree at another department. In that case getRootNode shows that
 * department's name from SqlSet.MyDept, and getNodeValue lists its children in place of department
 * 1's. A "selectscope" of 1 hides people, so only departments can be picked.
 */
package com.hr.tree;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * 部门或人员树
 */

public class DeptOrMan extends TreeDataImpl {
	protected BaseDataOP op = null;
	private String placeholder = "";
	/**
	 * Set from the request on every getLeafValue call rather than once.
	 */
	private int selectScope = 0; //树的选择范围，为1时只显示部门

	public DeptOrMan() {
		op = new BaseDataOP(null);
	}

	// 叶子节点的事件
	public String getLeafEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"javascript:parent.customAddrole('");
		br.append(fields[0]).append("','").append(fields[1]).append("')\">");
		br.append(fields[1]).append("</a>");
		return br.toString();
	}

	// 树节点的数据
	public String[][] getNodeValue(String parentid) {
		if (parentid.equals("-1")) {
			parentid = "1";
		}
		// The default here is 0 and in getRootNode it is 1, but only values above 1 re-root. With
		// noroot=5, a request for "-1" becomes "1" and then "5", so the children of department 5
		// are listed.
		int noroot = IncString.formatNull(parmHash.get("noroot"), 0);
		if (IncString.formatInt(parentid) == 1 && noroot > 1) {
			parentid = String.valueOf(noroot);
		}
		String sql = "select id,name from " +
				tab.get("DeptInfo", "RunAdmin") + " where Superior_ID=" +
				IncString.formatInt(parentid) + " order by tabindex";
		return op.queryRowAndCol(sql);
	}

	// 非叶子节点的事件
	public String getNodeEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"javascript:parent.customAddrole('");
		br.append(fields[0]).append("','").append(fields[1]).append("')\">");
		br.append(fields[1]).append("</a>");
		return br.toString();
	}

	// 根节点
	public String getRootNode() {
		// A missing noroot or a value of 1 gives the UserVar.oaaaa_user label; any other value
		// looks up that department's name.
		int noroot = IncString.formatNull(parmHash.get("noroot"), 1);
		String rootname = "";
		if (noroot == 1) {
			rootname = UserVar.oaaaa_user;
		} else {
			rootname = SqlSet.MyDept(noroot, op);
		}
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"javascript:parent.customAddrole('");
		// The root link always passes id "1", even when the tree has been re-rooted.
		br.append("1").append("','").append(rootname).append("')\">");
		br.append(rootname).append("</a>");
		return br.toString();

	}

	// 叶子节点的数据
	public String[][] getLeafValue(String parentid) {
		selectScope = IncString.formatNull(parmHash.get("selectscope"), 0);
		String sql = "select id,name,dept_id from " +
				tab.get("UserInfo", "RunAdmin") + " where dept_id=" + IncString.formatInt(parentid) +
				" and dept_id!=-1  and email<>'" + GwSign.getdeleteManFlag() +
				"'" + " order by tabindex";
		// The person query is built even when selectScope is 1, but it only runs when people are
		// to be shown.
		if (selectScope != 1) {
			return op.queryRowAndCol(sql);
		} else {
			return new String[0][0];
		}
	}

}
