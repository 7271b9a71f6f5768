/*
 * Builds the JavaScript that fills an outlook-style navigation bar with workflows, and answers two
 * small lookups used alongside it. queryWFByUserIds picks one of four queries from the service
 * name, runs it, then walks the rows in sort order, emitting one title per workflow type and one
 * item per workflow. The public JavascriptInsertString, AddNum and JavascriptAppendString fields
 * must be set before that call: the prefix is emitted first, AddNum shifts the title indices, and
 * the suffix gets its placeholders filled from the final title count.
 */
package com.hr.hrOA;

import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class SubReadDataOP2 extends BaseDataOP {
	/**
	 * Must not be null, since it is compared with equals; when it is non-empty it is emitted first
	 * and AddNum and JavascriptAppendString take effect.
	 */
	public String JavascriptInsertString = ""; // 这个值是需要插入的javascript的开始代码，如遇则置
	public int AddNum = 0; // 如上变量有值，这个值置，为那个变量共有插入条数
	public int copyNum = 0;
	/**
	 * May hold the placeholders *one* to *six*, which are replaced by the six title indices after
	 * the last generated title. The field itself is overwritten by that replacement.
	 */
	public String JavascriptAppendString = ""; // 这个值是需要插入的javascript另外结束代码

	public SubReadDataOP2(Object pool) {
		super(pool);
	}

	/*
	 * 根据流程ID取流程名称
	 */
	public String queryWFNameById(int wfId) {
		// Reads the name of the workflow whose id is wfId.
		String GWNAME = "select w.name from  " + tab.get("workflow", "runOffice")
				+ "  w where w.id = " + wfId;
		return this.querySingleData("name", GWNAME);
	}

	/*
	 * 根据用户id得到菜单所需的流程javascript代码
	 */
	public String queryWFByUserIds(int userId, String servName) {
		String returnVar = "";
		// servName must not be null. If it matches none of the four names, q stays empty.
		String servName2 = servName.toUpperCase();
		ManagerOfDept manager = new ManagerOfDept(pool);
		String cSign = ""; // 显示的方向
		String q = "";
		int flag = -1;
		String userIdStr = "";
		String herf = "";
		String target = "";

		int i = 0;
		int j = -1;
		int sourceid = 0;
		// 新建
		if (servName2.equals("STARTNEW")) {
			// 取得用户主管的部门及所在组
			String deptIds = manager.queryManagerDeptIdStr(userId);
			String groupids = manager.getGroupIdStr(userId);
			// Group ids are appended only when present, so the IN list never gets an empty
			// trailing item.
			if (!groupids.equals("")) {
				deptIds += "," + groupids;
			}
			if (!manager.ct()) {
				userIdStr = " rm.id in(" + deptIds + ") ";
			} else {
				userIdStr = " rm.id in(0) ";
			}
			q = " select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'"
					+ userId
					+ "'"
					+ " from workflow wf, task t, rolemember rm,workflowtype wft "
					+ " where wf.id=t.workflowid and wf.firsttaskid=t.id "
					+ " and  wft.workflowtypeid=wf.sortnum and t.workflowid=rm.workflowid and t.roleid=rm.roleid "
					+ " and wf.debug=0 and " + userIdStr
					+ " order by wf.sortnum";
			target = "main";
			cSign = "新";
			herf = "<a href=\"frame2.jsp?listid=0&sortnum=0&gwstep=0&workflowId=";
			flag = 1;
		}
		// 待办
		if (servName2.equals("TODEAL")) {
			String deptIds = manager.queryManagerDeptIdStr(userId);
			userIdStr = " l.actorid in(" + deptIds + ")"; // 待办，个人的任务
			q = " select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'"
					+ userId
					+ "'"
					+ " from gwlist l, workflow wf,workflowtype wft"
					+ " where wf.id=l.workflowid and "
					+ " wft.workflowtypeid=wf.sortnum and l.status<>6 and wf.debug=0 and "
					+ userIdStr + "  order by wf.sortnum,wf.id";
			target = "tasklist";
			cSign = "待办";
			herf = "<a href=\"tasklist.jsp?workflowId=";
			flag = 2;
		}
		// 跟踪
		if (servName2.equals("TOTRACK")) {
			// TRACE_TYPE为2时跟踪所有流程，不按发起人区分
			if (UserVar.getiVal("TRACE_TYPE") == 2) {
				// This predicate is always true, so every workflow with a matching status is
				// listed, whoever started it.
				userIdStr = " 2>1 ";
				userIdStr = " (" + userIdStr + ") ";
				q = " select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'"
						+ userId
						+ "'"
						+ " from gwlist l, workflow wf,workflowtype wft"
						+ " where wf.id=l.workflowid and wf.debug=0 "
						+ " and wft.workflowtypeid=wf.sortnum and l.status<>6 and l.status<>9 and l.status<>18"
						+ " and " + userIdStr + " order by wf.sortnum,wf.id";
			} else {
				String deptIds = manager.queryManagerDeptIdStr(userId);
				userIdStr = " l.startorid in(" + deptIds + ")";
				q = " select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'"
						+ userId
						+ "'"
						+ " from gwlist l, workflow wf,workflowtype wft"
						+ " where wf.id=l.workflowid and wf.debug=0 "
						+ " and wft.workflowtypeid=wf.sortnum and l.status<>6 and l.status<>9 and l.status<>18"
						+ " and " + userIdStr + " order by wf.sortnum,wf.id";
			}
			target = "tasklist";
			cSign = "跟踪";
			herf = "<a href=\"toTracktasklist.jsp?workflowId=";
			flag = 3;
		}

		// 归档
		if (servName2.equals("TOARCHIVE")) {
			String deptIds = manager.queryManagerDeptIdStr(userId);
			userIdStr = " l.actorid in(" + deptIds + ")";
			// These rows are ordered by wf.sortnum, then wf.id, so rows of one workflow type stay
			// together and each type title is emitted once.
			q = " select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'"
					+ userId
					+ "'"
					+ " from gwlist l, workflow wf ,workflowtype wft"
					+ " where wf.id=l.workflowid and wf.debug=0 and "
					+ userIdStr
					+ " and wft.workflowtypeid=wf.sortnum and l.sortnum=0 and l.status=6 "
					+ "order by wf.sortnum,wf.id";
			target = "gwlist";
			cSign = "归档";
			herf = "<a href=\"toArchivegwlist.jsp?workflowId=";
			flag = 4;
		}

		int tempTypeid = -1;
		int wfTypeId = 0;
		// Each row holds the workflow id, workflow name, type id, type name and the quoted userId.
		String[][] rVar = this.queryRowAndCol(q);
		if (!(this.JavascriptInsertString.equals(""))) {
			// j starts at -1, so titles added here are numbered from AddNum. With AddNum=2 and two
			// types, j goes 1, 2, 3.
			j = j + AddNum;
			returnVar += JavascriptInsertString; // 初始javascript
		}
		boolean ifHaveWorkToDo = false;
		for (i = 0; i < rVar.length; i++) {
			wfTypeId = IncString.formatInt(rVar[i][2]);
			// A new title is emitted only when the type id changes. This relies on the query
			// ordering rows by wf.sortnum, which keeps each type's rows together.
			if (tempTypeid != wfTypeId) {
				ifHaveWorkToDo = true;
				returnVar += "t=outlookbar.addtitle('" + cSign + rVar[i][3]
						+ "');\r\n";
				tempTypeid = wfTypeId;
				j += 1; // 有多少类别
			}
			// Each item gets its title index j and a running position i+1 that does not restart
			// under each title. The sourceid in the link is the userId column echoed by the query.
			returnVar += "additem('"
					+ "<table class=\"navigation\" ><tr><td class=\"normal\" "
					+ "onmouseover=this.className=\"over\" onmousedown=this.className=\"down\" onmouseup=this.className=\"over\" onmouseout=this.className=\"normal\""
					+ ">"
					+ herf
					+ rVar[i][0]
					+ "&sourceid="
					+ rVar[i][4]
					+ "\""
					+ " target=\"" + target + "\">"
					+ "<img src=\"images/icon_" + (i + 2) + ".gif\" "
					+ "border=\"0\" ></a></td></tr></table>"

					+ rVar[i][1] + "\'," + j + "," + (i + 1) + ")\r\n";

		}
		if (!(this.JavascriptInsertString.equals(""))) {
			// With j=3 after the loop, *one* becomes 4 and *six* becomes 9, the next free title
			// indices.
			JavascriptAppendString = IncString.str_Replace(
					JavascriptAppendString, "*one*", String.valueOf(j + 1));
			JavascriptAppendString = IncString.str_Replace(
					JavascriptAppendString, "*two*", String.valueOf(j + 2));
			JavascriptAppendString = IncString.str_Replace(
					JavascriptAppendString, "*three*", String.valueOf(j + 3));
			JavascriptAppendString = IncString.str_Replace(
					JavascriptAppendString, "*four*", String.valueOf(j + 4));
			JavascriptAppendString = IncString.str_Replace(
					JavascriptAppendString, "*five*", String.valueOf(j + 5));
			JavascriptAppendString = IncString.str_Replace(
					JavascriptAppendString, "*six*", String.valueOf(j + 6));
			returnVar += JavascriptAppendString;// 结束的javascript
		}
		// This flag is true exactly when rows exist, so rVar[0] is present. The bar then opens on
		// the first row's type title.
		if (ifHaveWorkToDo) {
			String mc = IncString.formatNull(rVar[0][3]);
			returnVar += "locatefold('" + cSign + mc + "');\r\n";
			returnVar += "outlookbar.show();\r\n";
		} else {
			// With no rows, a placeholder title is still added so that locatefold has a title to
			// open.
			returnVar += "t=outlookbar.addtitle('" + cSign + "业务');\r\n";
			returnVar += "locatefold('" + cSign + "业务');\r\n";
			returnVar += "outlookbar.show();\r\n";
		}
		return returnVar;
	}

	// 返回用户所在部门ID及该部门所有用户ID，以逗号分隔
	public String returnSelfDeptIdStr(int userId) {
		String selfDeptId = "";
		String deptIds = "";
		// The result starts with the user's own dept_id, followed by the ids of every user in that
		// department. For example, dept 5 with users 7 and 9 gives "5,7,9".
		selfDeptId = querySingleData("select dept_id from "
				+ tab.get("userInfo", "runadmin") + " where id=" + userId);
		String[] selfDeptManIds = queryColumn("select id from "
				+ tab.get("userInfo", "runadmin") + " where dept_id="
				+ IncString.formatInt(selfDeptId));
		deptIds = selfDeptId;
		for (int h = 0; h < selfDeptManIds.length; h++) {
			deptIds += "," + selfDeptManIds[h];
		}
		return deptIds;
	}

	public static void main(String[] args) {
	}

}
