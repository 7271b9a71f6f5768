/*
 * Supplies data for a department and user tree. Non-leaf nodes are departments found by their
 * parent's Superior_ID, with -1 read as department 1. Leaves are the users whose dept_id matches.
 * Each node is turned into an HTML link: departments call displaymember in the page, and users
 * open manPost.jsp in the postmain frame. Ids go through toNumber before being put into SQL, and a
 * value that does not parse gives an empty result.
 */
package com.hr.hrm;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.tab;

public class PostQueryTree extends TreeDataImpl {

	protected BaseDataOP op = null;

	/**
	 * 缺省构造
	 */
	public PostQueryTree() {
		op = new BaseDataOP(null);
	}

	/**
	 * 获取叶子结点的事件名
	 * 
	 * @param fields
	 *            String[],参数格式 {id,name}
	 * @return String
	 */
	public String getLeafEvent(String[] fields) {
		// fields[0] is used as the user id and fields[1] as the link text.
		String action = "../RunHr/post/manPost.jsp?userids="
				+ fields[0];// 参数为id

		return "<a href=\"" + action + "\" target='postmain'>" + fields[1]
				+ "</a>";

	}

	/**
	 * 获取非叶子结点的值，参数[][0]={id，name}
	 * 
	 * @param parentid
	 *            String 父结点,如果是-1则取编号为1的部门
	 * @return String[][]
	 */
	public String[][] getNodeValue(String parentid) {
		if(parentid.equals("-1"))
			parentid = "1";//取出部门
		parentid = toNumber(parentid);
		if (parentid == null)
			return new String[0][0];
		// Child departments come back in tabindex order.
		return op.queryRowAndCol("select id,name from "
				+ tab.get("deptinfo","runadmin") + " where Superior_ID="
				+ parentid + " order by tabindex");
	}

	/**
	 * 获取非叶子结点的事件名
	 * 
	 * @param fields
	 *            String[],参数格式 {id,name}
	 * @return String
	 */
	public String getNodeEvent(String[] fields) {
		return "<a href=\"javascript:displaymember(" + fields[0] + ")\">"
				+ fields[1] + "</a>";
	}
	private String emptyText="";
	/**
	 * 获取树根
	 * 
	 * @return String
	 */
	public String getRootNode() {
		return UserVar.oaaaa_user;
	}

	/**
	 * 获取叶子结点的值，参数[][0]={id，name，部门ID}
	 * 
	 * @param parentid
	 *            String 部门编号
	 * @return String[][]
	 */
	public String[][] getLeafValue(String parentid) {
		parentid = toNumber(parentid);
		if (parentid == null)
			return new String[0][0];
		// Users with dept_id -1 are excluded even when -1 itself is asked for.
		return op.queryRowAndCol("select id,name,dept_id from "
				+ tab.get("userinfo","runadmin") + " where dept_id=" + parentid + " and dept_id!=-1");
	}

	/**
	 * Normalises a numeric id, so " 012 " becomes "12" and "abc" becomes null.
	 */
	private static String toNumber(String value) {
		try {
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
