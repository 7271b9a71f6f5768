/*
 * Builds a DETree over the fixed tables Office.dbo.DeptInfo and Office.dbo.UserInfo instead of
 * resolving them with tab.get. Department rows carry id, name, state and isinnersysorg. Person
 * rows carry id, name and a constant third column. The two *ss event methods render a span that
 * alerts the clicked id.
 */
package com.hr.tree;

import com.hr.admin.DETree;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.util.IncString;

public class DeptTree extends DETree {

	// 叶子节点的事件
	public String getLeafEventss(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<span onclick=\"alert(");
		br.append(fields[0]).append(");\">").append(fields[1]).append("</span>");
		return br.toString();
	}

	// 树节点的数据
	public String[][] getNodeValue(String parentid) {
		// This uses formatInt rather than a string compare, so any parentid that parses to -1 maps
		// to the top department 1.
		if (IncString.formatInt(parentid) == -1) {
			parentid = "1";
		}

		String tabname = "Office.dbo.DeptInfo";

		// The extra state and isinnersysorg columns go to DETree along with id and name.
		String sql = "select id,name,state,isinnersysorg from " + tabname + " where Superior_ID=" +
				IncString.formatInt(parentid) + " order by tabindex";
		return op.queryRowAndCol(sql);
	}

	// 非叶子节点的事件
	public String getNodeEventss(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<span onclick=\"alert(");
		br.append(fields[0]).append(");\">").append(fields[1]).append("</span>");
		return br.toString();
	}

	// 根节点
	public String getRootNode() {
		return UserVar.oaaaa_user;
	}

	// 叶子节点的数据
	public String[][] getLeafValue(String parentid) {
		if (IncString.formatInt(parentid) == -1) {
			// A -1 parent gives null here, not an empty array as the node query does.
			return null;
		}

		String tabname = "Office.dbo.UserInfo";

		// A literal '0' fills the third column where the other trees select dept_id.
		String sql = "select id,name,'0' from " + tabname + " where dept_id=" + IncString.formatInt(parentid) +
				" and  email<>'" + GwSign.getdeleteManFlag() + "'  order by tabindex";
		return op.queryRowAndCol(sql);
	}

	// 树节点后面不添加内容
	public String getNodeowner() {
		return null;
	}

	// 叶子节点后面不添加内容
	public String getLeafowner() {
		return null;
	}

	// 不添加所有成员行
	public String getLeafall() {
		return null;
	}

	/**
	 * Has an empty body; running the class does nothing.
	 */
	public static void main(String[] args) {

	}

}
