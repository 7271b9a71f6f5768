/*
 * Builds a salary-entry tree on HrmDeptUser. It keeps HrmDeptUser's leaf query, which lists people
 * with ngw>0, and points every link at RunHR/salary pages in the hrmmain frame. getNodeValue
 * narrows the departments to those holding people with ngw>0 who lack the deleted-person email
 * flag. That list is passed through HrmVar.getDeptList before being used as an IN filter on the
 * children of the parent.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.hrm.HrmVar;
import com.hr.util.IncString;
import com.hr.util.tab;

public class HrmAddGZ extends HrmDeptUser {
	// 叶子节点的事件
	public String getLeafEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"").append(contextpath);
		// fields[2] is the dept_id column from the inherited leaf query, and action=add is sent
		// with both ids.
		br.append("RunHR/salary/MonthSalary.jsp?deptid=").append(fields[2]).
				append("&action=add&userid=");
		br.append(fields[0]).append("\" target='hrmmain' >");
		br.append(fields[1]).append("</a>");
		return br.toString();
	}

	// 树节点的数据
	public String[][] getNodeValue(String parentid) {
		if (parentid.equals("-1")) {
			parentid = "1";
		}
		String sql = " select dept_id from " + tab.get("userinfo", "runadmin") +
				" where ngw>0  and email<>'" + GwSign.getdeleteManFlag() +
				"' ";
		String[] arr = op.queryColumn(sql);
		// With no qualifying people there are no departments, so an empty tree is returned.
		if (arr == null || arr.length == 0) {
			return new String[0][0];
		}
		String deptstr = Parm.getDbQueryStr(arr, "int");
		deptstr = HrmVar.getDeptList(deptstr, op);

		sql = "select id,name from " + tab.get("deptinfo", "runadmin") +
				" where Superior_ID=" + IncString.formatInt(parentid);
		// If getDeptList returns an empty string, the filter is dropped and every child department
		// is listed.
		if (!deptstr.equals("")) {
			sql += " and id in(" + deptstr + ") ";
		}
		sql += " order by tabindex";

		return op.queryRowAndCol(sql);
	}

	// 非叶子节点的事件
	public String getNodeEvent(String[] fields) {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"").append(contextpath);
		br.append("RunHR/salary/MyDept.jsp?action=add&deptid=").append(fields[0]).
				append("\" target='hrmmain'>");
		br.append(fields[1]).append("</a>");
		return br.toString();
	}

	// 根节点
	public String getRootNode() {
		StringBuffer br = new StringBuffer();
		br.append("<a href=\"").append(contextpath);
		// The title text is the hover tip on the root link to MyAllSalary.jsp.
		br.append("RunHR/salary/MyAllSalary.jsp\" title='点击可导出工资数据' ").
			append("target='hrmmain'>");
		br.append(UserVar.oaaaa_user).append("</a>");

		return br.toString();
	}
}
