/*
 * Builds an address-book tree whose departments and people can be filtered by a personnel type.
 * With no "usertype" parameter, it lists all child departments and each department's people,
 * skipping dept_id -1. With a usertype set, the column of subset_<basic set id> named by
 * "bsourcename" decides which people match. "isNull" matches people with no subset row, or with
 * that column null or below '0'. Any other value is a colon-separated list matched with IN.
 * getNodeValue keeps only departments found from matching people, passed through getDeptList, and
 * getLeafValue applies the same condition to people, so both levels agree.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.hrm.HrmVar;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

/**
 * 通讯录中的树
 */

public class HrmAllDeptUser extends TreeDataImpl {
	protected BaseDataOP op = null;
	private String placeholder = "";

	public HrmAllDeptUser() {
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
		if (parentid.equals("-1")) {
			parentid = "1";
		}
		String sql = "select id,name from " + tab.get("deptinfo", "runadmin") +
				" where Superior_ID=" + IncString.formatInt(parentid) + " order by tabindex";

		// A null or empty usertype leaves the unfiltered query in sql.
		String userType = this.parmHash.get("usertype");

		// 根据人员类型 来决定部门
		if (userType == null || userType.equals("")) {

		}
		else {
			String bSourceName = this.parmHash.get("bsourcename");
			int basicInfoSetID = HrmVar.getBasicInfoSetID(op);
			String fieldName = HrmVar.getSetFieldName(basicInfoSetID,
					bSourceName, op);

			String deptSql = "";
			// If no column name is found for bsourcename, the filter is skipped and every child
			// department is listed.
			if (fieldName != null && fieldName.length() > 0) {
				// isNull表示没有设置的
				if (userType.equalsIgnoreCase("isNull")) {
					// Unlike the branch below, this also matches people with no row at all in the
					// subset table.
					deptSql = " select distinct(dept_ID) from " +
							tab.get("UserInfo", "RunAdmin") +
							" where  email<>'" + GwSign.getdeleteManFlag() +
							"' and  (id  in (select userid from " +
							tab.get("subset_" + basicInfoSetID, "runinfo") +
							" where " + fieldName + " is  null or " +
							fieldName + "<'0') " +
							" or id not in(select userid from " +
							tab.get("subset_" + basicInfoSetID, "runinfo") +
							"))";
				}
				else {
					// The colon list is split, for example "1:3" into two values, and formatted by
					// Parm.getDbQueryStr as strings for the IN clause.
					userType = Parm.getDbQueryStr(Md5.splitOnly(userType,
							":"), "String");
					deptSql = " select distinct(dept_ID) from " +
							tab.get("UserInfo", "RunAdmin") +
							" where   email<>'" + GwSign.getdeleteManFlag() +
							"' and id in (select userid from " +
							tab.get("subset_" + basicInfoSetID, "runinfo") +
							" where " + fieldName + " in (" + userType + "))";
				}
				String[] deptArr = op.queryColumn(deptSql);
				// If no department holds a matching person, the tree is empty.
				if (deptArr == null || deptArr.length == 0) {
					return new String[0][0];
				}
				// The department ids of matching people are formatted as integers and then passed
				// through getDeptList.
				String deptList = Parm.getDbQueryStr(deptArr, "int");
				deptList = this.getDeptList(deptList, op);
				if (deptList == null || deptList.equals("")) {
					return new String[0][0];
				}
				sql = "select id,name from " +
						tab.get("deptinfo", "runadmin") +
						" where Superior_ID=" + IncString.formatInt(parentid) + " and id in(" +
						deptList + ")" + " order by tabindex";
			}
		}
		return op.queryRowAndCol(sql);
	}

	/**
	 * A static wrapper, so the department-list step can be reached without going through HrmVar
	 * directly.
	 */
	public static String getDeptList(String deptStr, BaseDataOP curop) {
		return HrmVar.getDeptList(deptStr, curop);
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
		// Builds subSql from the same parameters and column lookup as getNodeValue, so people
		// match the departments shown.
		String userType = this.parmHash.get("usertype");
		String typeField = "";
		String subSql = "";
		String bSourceName = "";
		// 先根据人员类型 来决定部门
		if (userType == null || userType.equals("")) {

		}
		else {

			bSourceName = this.parmHash.get("bsourcename");
			int basicInfoSetID = HrmVar.getBasicInfoSetID(op);
			String fieldName = HrmVar.getSetFieldName(basicInfoSetID,
					bSourceName, op);

			if (fieldName != null && fieldName.length() > 0) {
				if (userType.equalsIgnoreCase("isNull")) {
					// A person matches if their subset row has the column null or below '0', or if
					// they have no subset row at all.
					subSql = " and (id in (select userid from " +
							tab.get("subset_" + basicInfoSetID, "runinfo") +
							" where  " + fieldName + " is null or " + fieldName +
							"<'0')" + " or id not in(select userid from " +
							tab.get("subset_" + basicInfoSetID, "runinfo") +
							"))";
				}
				else {
					userType = Parm.getDbQueryStr(Md5.splitOnly(userType,
							":"), "String");
					subSql = " and id  in (select userid from " +
							tab.get("subset_" + basicInfoSetID, "runinfo") +
							" where  " + fieldName + " in (" + userType + "))";
				}
			}
		}
		// When no filter applies, subSql is empty and every person in the department except those
		// with dept_id -1 is listed.
		String sql = "select id,name,dept_id from " +
				tab.get("userinfo", "runadmin") + " where dept_id=" + IncString.formatInt(parentid) +
				" and dept_id<>-1 " +
				subSql;

		return op.queryRowAndCol(sql);

	}

}
