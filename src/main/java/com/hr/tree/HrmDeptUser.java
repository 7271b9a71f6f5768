/*
 * Builds a tree for setting in-house staff information. It lists departments level by level from
 * department 1, each ordered by tabindex. Under each department it shows the people with ngw>0 who
 * lack the deleted-person email flag. Both people and departments link to RunHR/subadd/submain.jsp
 * in the hrmmain frame, with the dept id and, for people, the user id. HrmAddGZ reuses op and this
 * leaf query.
 */
package com.hr.tree;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * 设置内勤信息 树
 */

public class HrmDeptUser extends TreeDataImpl {
	/**
	 * Protected so that subclasses such as HrmAddGZ can run their own queries through it.
	 */
	protected BaseDataOP op = null;
	private String placeholder = "";

	public HrmDeptUser() {
		// pool is inherited from TreeDataImpl.
		op = new BaseDataOP(pool);
	}

	// 叶子节点的事件
	public String getLeafEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"").append(contextpath).append(
				"RunHR/subadd/submain.jsp?deptid=").append(fields[2]).append(
				"&userid=");
		br.append(fields[0]).append("\" target='hrmmain' >");
		br.append(fields[1]).append("</a>");
		return br.toString();
	}

	// 树节点的数据
	public String[][] getNodeValue(String parentid) {
		// The root request "-1" is answered with the children of department 1.
		if (parentid.equals("-1")) {
			parentid = "1";
		}
		String sql = "select id,name from " + tab.get("deptinfo", "runadmin") +
				" where Superior_ID=" + IncString.formatInt(parentid) + " order by tabindex";
		return op.queryRowAndCol(sql);
	}

	// 非叶子节点的事件
	public String getNodeEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"").append(contextpath).append(
				"RunHR/subadd/submain.jsp?deptid=").append(fields[0]).append(
				"\" target='hrmmain'>");
		br.append(fields[1]).append("</a>");
		return br.toString();
	}

	// 根节点
	public String getRootNode() {
		return UserVar.oaaaa_user;
	}

	// 叶子节点的数据
	public String[][] getLeafValue(String parentid) {
		// 只显示 ngw>0 的人员
		String sql =
				"select id,name,dept_id from " + tab.get("userinfo", "runadmin") +
				" where dept_id=" + IncString.formatInt(parentid) + " and dept_id!=-1 and ngw>0 and email<>'" + GwSign.getdeleteManFlag() + "' ";

		// The rows come back as id, name and dept_id; subclass leaf links read dept_id as
		// fields[2].
		return op.queryRowAndCol(sql);

	}

}
