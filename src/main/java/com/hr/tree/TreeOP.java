/*
 * Builds the HTML for a collapsible department tree, as one root fragment and then one fragment
 * per expanded node. getNodeStr renders the root row and the first level of departments, each with
 * an empty placeholder div. getLeafStr(parentId) renders one node's children: sub-departments and
 * users, or post types and posts for the post trees. Both go through buildNode, which reads the
 * shared mode field twice: first, with itemType, to pick queries, labels, link target and click
 * function, then to pick the HTML shape. Row builders set mode and extend selectedInfo before
 * calling buildNode again, so each call sequence on one instance must finish before the next one
 * starts.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.budget.CommFunc;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * Database access comes from BaseDataOP: queryRowAndCol and queryColumn run the SQL strings built
 * here.
 */
public class TreeOP extends BaseDataOP {
	/**
	 * Emitted in the spacer cell before each nested block, so each tree level is shifted right by
	 * one non-breaking space.
	 */
	private String indent = "&nbsp;";// 缩进
	/**
	 * Set once in the constructor; buildNode switches on it to choose labels, queries and what
	 * each row links to. A value with no case keeps all defaults and runs no query, so getNodeStr
	 * yields only the root shell with an empty label.
	 */
	private int itemType = -1; // 树的用途类型，决定各节点的链接函数

	/**
	 * Every caller of buildNode assigns it immediately before the call. Nested row builds
	 * overwrite it, so after buildNode returns it holds whatever the last nested call set.
	 */
	private int mode = 0;// 0:根节点;1：部门的字节点;2：显示部门项；3：显示人员；4：显示全部；5:显示子部门；6：显示人员；
	private int userId = -1;
	/**
	 * Collects the users rendered in mode 3, and the mode 4 row passes the list to its click
	 * function. Item types 1, 2 and 10 join 'id:name:mobile:email' entries with ';'; the other
	 * types join id and name with ':' throughout. buildNodeList clears it before each department
	 * row.
	 */
	private String selectedInfo = "";// 用于onclick=javascript:getInfo1_4(?)中"?"的参数值
	/**
	 * Label beside the root icons, plain text or a link; set only in mode 0.
	 */
	private String rootLabel = "";
	/**
	 * Stays true once getNodeStr has run on this instance and makes nodeHtml write plain double
	 * quotes. While false, the initial value, nodeHtml writes backslash-escaped quotes.
	 */
	private boolean doubleQuote = false;
	private String contextPath = "/";// 上下文路径,用于转发所要访问的页面

	/**
	 * When true, buildLeafList adds one mode 4 row after the users. Every item type assigns it on
	 * each buildNode call except 11 and 12, which keep the previous value.
	 */
	private boolean showAllItem = false;// 是否显示全部
	/**
	 * Only item types 1 and 10 set it true. A child listing then wraps its sub-departments and
	 * users in two pre-expanded group rows (modes 5 and 6) instead of listing them directly.
	 */
	private boolean expandChildren = false;// 根节点打开时是否打开第一级子节点 默认为false

	/**
	 * Comma-separated user ids left out of user queries. A null or empty value turns the filter
	 * off.
	 */
	public String noinclude = "0"; // 不予显示的用户编号

	public static void main(String args[]) {

	}

	/**
	 * pool goes to BaseDataOP for the queries. UserId_sess is read only by item type 7, which
	 * roots the tree at that user's department. contextPath is prefixed to page links.
	 */
	public TreeOP(Object pool, int itemId, int UserId_sess, String contextPath) {
		super(pool);
		itemType = itemId;
		userId = UserId_sess;
		this.contextPath = contextPath;
	}

	/**
	 * Takes effect only for queryUsers calls made afterwards, because the SQL reads the field when
	 * it is built.
	 */
	public void setNoinclude(String noincludeParm) {
		noinclude = noincludeParm;
	}

	/**
	 * 页面调用，取得树结构
	 * 
	 * @return
	 */
	public String getNodeStr() {
		// buildNode replaces the '-1' with the item type's root department id, '1' or the user's
		// department for type 7, before it queries the children.
		mode = 0;
		doubleQuote = true;// 因在oncilck里直接属性双引号
		return buildNode("-1", null);
	}

	/**
	 * Names later go inside single-quoted JavaScript arguments and into selectedInfo, where ':'
	 * and ';' separate fields. So those characters and single quotes are removed and double quotes
	 * become a full-width quote. Example: " O'Neil;Jr " becomes "ONeilJr". Null yields an empty
	 * string.
	 */
	private String cleanName(String dispalyName) {
		// 去除不必要的分号,引号等
		if (dispalyName == null)
			return "";
		dispalyName = dispalyName.trim();
		dispalyName = IncString.str_Replace(dispalyName, "\"", "“");// 双引号
		dispalyName = IncString.str_Replace(dispalyName, "'", "");// 单引号
		dispalyName = IncString.str_Replace(dispalyName, ":", "");
		dispalyName = IncString.str_Replace(dispalyName, ";", "");
		return dispalyName;
	}

	/**
	 * parentId is the node whose children are listed (modes 0, 1, 5, 6) and arry is one query row
	 * (modes 2, 3); each call returns an HTML fragment. The first switch fills id, dispalyName,
	 * functionName, target and the two child arrays, and the second switch renders them. Rows are
	 * read by position: arry[0] is the id and arry[1] the name, and user rows also carry Mobile,
	 * email and by6 at 2 to 4.
	 */
	private String buildNode(String parentId, String arry[]) {
		StringBuffer str = new StringBuffer();
		String id = "-1";
		String dispalyName = "未定义";
		String functionName = "javascript:void(0)";// 一个空函数
		String target = "";
		// Child rows for modes 0 and 1. They stay empty in the other modes, so nothing is listed
		// for them.
		String nodevalue[][] = {};
		String lefavalue[][] = {};
		switch (itemType) {
		case 1:
			showAllItem = false;
			expandChildren = true;// 根节点打开时要打开第一级子节点
			// Only item types 1, 2 and 10 set a frame target; the other types keep an empty target
			// and link to JavaScript functions.
			target = "target='right'";
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				// The root id is fixed before rootLabel is built, so the root link opens
				// department 1.
				parentId = "1";
				rootLabel = "<a href='" + contextPath + "/RunAdmin/Dep&Emp/datamodi/ddir_disp.jsp?dept_id=" + parentId + "' " + target + " >"
						+ ConfigInfo.oaaaa_user + "</a>";
				nodevalue = queryDepts(parentId);
				break;
			case 1:// 上级子节点的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				functionName = contextPath + "/RunAdmin/Dep&Emp/datamodi/dept_disp.jsp?dept_id=" + id;
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				String Mobile = arry[2];
				Mobile = cleanName(Mobile);// 清除无效字符
				String email = arry[3];
				email = cleanName(email);// 清除无效字符
				// Example: id 7, name Li, mobile m and email e append ';7:Li:m:e' to the list.
				selectedInfo = selectedInfo + ";" + id + ":" + dispalyName + ":" + Mobile + ":" + email;
				functionName = contextPath + "/RunAdmin/Dep&Emp/datamodi/emp_disp.jsp?user_id=" + id;
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				// Strips the separator left before the first entry, e.g. ';7:Li:m:e;8:Wang:m:e'
				// becomes '7:Li:m:e;8:Wang:m:e'.
				if (selectedInfo.startsWith(";")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:getInfo1_4('" + selectedInfo + "')";
				break;
			case 5:// 显示子部门，是部门的二级树，与其父节点同级
				// arry is null in this mode, so the group row takes the listed department's id.
				// nodeHtml appends '_dept' to keep its element ids apart from that department's
				// own row.
				id = parentId;
				dispalyName = "子部门";
				functionName = contextPath + "/RunAdmin/Dep&Emp/datamodi/ddir_disp.jsp?dept_id=" + id;
				break;
			case 6:// 显示人员，是部门的二级树，与其父节点同级
				id = parentId;
				dispalyName = "人员";
				functionName = contextPath + "/RunAdmin/Dep&Emp/datamodi/edir_disp.jsp?dept_id=" + id;
				break;
			}
			break;
		case 2:
			showAllItem = false;
			expandChildren = false;
			target = "target='right'";
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:// 上级子节点的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				functionName = contextPath + "/RunAdmin/Dep&Emp/LimModi/dept_disp.jsp?dept_id=" + id;
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				String Mobile = arry[2];
				Mobile = cleanName(Mobile);// 清除无效字符
				String email = arry[3];
				email = cleanName(email);// 清除无效字符
				selectedInfo = selectedInfo + ";" + id + ":" + dispalyName + ":" + Mobile + ":" + email;
				functionName = contextPath + "/RunAdmin/Dep&Emp/LimModi/emp_disp.jsp?user_id=" + id;
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				if (selectedInfo.startsWith(";")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:getInfo1_4('" + selectedInfo + "')";
				break;
			case 5:// 显示子部门，是部门的二级树，与其父节点同级
				id = parentId;
				dispalyName = "子部门";
				functionName = contextPath + "/RunAdmin/Dep&Emp/LimModi/ddir_disp.jsp?dept_id=" + id;
				break;
			case 6:// 显示人员，是部门的二级树，与其父节点同级
				id = parentId;
				dispalyName = "人员";
				functionName = contextPath + "/RunAdmin/Dep&Emp/LimModi/edir_disp.jsp?dept_id=" + id;
				break;
			}
			break;
		case 3:
			showAllItem = true;// 是否显示全部用户
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// 那些上级子节点 的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				functionName = "javascript:addrole('" + id + ":" + dispalyName + "')";
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				// Fields and entries share the ':' separator here, so users 5 Li and 7 Wang give
				// ':5:Li:7:Wang'. The all-users row strips the first ':' and calls
				// addrole('5:Li:7:Wang').
				selectedInfo = selectedInfo + ":" + id + ":" + dispalyName;
				functionName = "javascript:addrole('" + id + ":" + dispalyName + "')";
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				if (selectedInfo.startsWith(":")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:addrole('" + selectedInfo + "')";
				break;
			}
			break;
		case 4:

			showAllItem = true;// 是否显示全部用户
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// 那些上级子节点 的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				// Department rows keep the void default link, so only the user rows and the
				// all-users row call a function.
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				selectedInfo = selectedInfo + ":" + id + ":" + dispalyName;
				functionName = "javascript:addrole('" + id + ":" + dispalyName + "')";
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				if (selectedInfo.startsWith(":")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:addrole('" + selectedInfo + "')";
				break;
			}
			break;
		case 5:
			showAllItem = false;// 是否显示全部用户
			expandChildren = false;
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// 那些上级子节点 的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				selectedInfo = selectedInfo + ":" + id + ":" + dispalyName;
				functionName = "javascript:showPerson('" + id + ":" + dispalyName + "')";
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				if (selectedInfo.startsWith(":")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:showPerson('" + selectedInfo + "')";
				break;
			}
			break;

		case 6:
			showAllItem = true;// 是否显示全部用户
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// 那些上级子节点 的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				break;
			case 3:
				id = arry[4];// 取by6列
				dispalyName = arry[1];// 显示user--name
				dispalyName = cleanName(dispalyName);// 清除无效字符

				selectedInfo = selectedInfo + ":" + id + ":" + dispalyName;
				functionName = "javascript:addrole('" + id + ":" + dispalyName + "')";
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				if (selectedInfo.startsWith(":")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:addrole('" + selectedInfo + "')";
				break;
			}
			break;
		case 7:// 以当前用户所在部门为根
			showAllItem = true;// 是否显示全部用户
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				// The result is read as [department id, department name]. When it is null, the
				// tree falls back to root '1' and the configured label.
				String orgInfo1[] = CommFunc.getOrgInfo(this, userId);
				if (orgInfo1 != null) {
					rootLabel = orgInfo1[1];// 部门名称
					parentId = orgInfo1[0];// 部门id
				}
				else {
					rootLabel = ConfigInfo.oaaaa_user;
					parentId = "1";
				}
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// 那些上级子节点 的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				functionName = "javascript:addadivcerole('" + id + ":" + dispalyName + "')";
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				selectedInfo = selectedInfo + ":" + id + ":" + dispalyName;
				functionName = "javascript:addadivcerole('" + id + ":" + dispalyName + "')";
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				if (selectedInfo.startsWith(":")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:addadivcerole('" + selectedInfo + "')";
				break;
			}
			break;
		case 8:
			showAllItem = false;// 是否显示全部用户
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// 那些上级子节点 的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				// Only sub-departments are listed; lefavalue stays empty, so this tree shows no
				// users.
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				functionName = "javascript:addrole('" + id + ":" + dispalyName + "')";
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				selectedInfo = selectedInfo + ":" + id + ":" + dispalyName;
				functionName = "javascript:addadivcerole('" + id + ":" + dispalyName + "')";
				break;
			case 4:// 全部人员
				id = "-1";
				dispalyName = "<font style='color:red'>全部人员</font>";
				if (selectedInfo.startsWith(":")) {
					selectedInfo = selectedInfo.substring(1);
				}
				functionName = "javascript:addadivcerole('" + selectedInfo + "')";
				break;
			}
			break;
		case 9:// 修改密码

			showAllItem = false;// 是否显示全部用户
			expandChildren = false;
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// 那些上级子节点 的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				functionName = "javascript:changepwd('" + id + ":" + dispalyName + "')";
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				selectedInfo = selectedInfo + ":" + id + ":" + dispalyName;
				functionName = "javascript:changepwd('" + id + ":" + dispalyName + "')";
				break;
			}
			break;
		case 10:
			showAllItem = false;
			expandChildren = true;// 根节点打开时要打开第一级子节点
			target = "target='main'";
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				parentId = "1";
				rootLabel = "<a href='" + contextPath + "ddir_list.jsp?dept_id=" + parentId + "' " + target + " >" + ConfigInfo.oaaaa_user + "</a>";
				nodevalue = queryDepts(parentId);
				break;
			case 1:// 上级子节点的声明
				nodevalue = queryDepts(parentId);// 所有的子部门
				lefavalue = queryUsers(parentId);// 所有的子用户
				break;
			case 2:
				id = arry[0];
				dispalyName = arry[1];
				functionName = contextPath + "/RunAdmin/Dep&Emp/datamodi/dept_disp.jsp?dept_id=" + id;

				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				String Mobile = arry[2];
				Mobile = cleanName(Mobile);// 清除无效字符
				String email = arry[3];
				email = cleanName(email);// 清除无效字符
				selectedInfo = selectedInfo + ";" + id + ":" + dispalyName + ":" + Mobile + ":" + email;
				functionName = contextPath + "user_dept_frameset.jsp?user_id=" + id;
				break;
			case 5:// 显示子部门，是部门的二级树，与其父节点同级
				id = parentId;
				dispalyName = "子部门";
				functionName = contextPath + "/RunAdmin/Dep&Emp/LimModi/ddir_disp.jsp?dept_id=" + id;
				break;
			case 6:// 显示人员，是部门的二级树，与其父节点同级
				id = parentId;
				dispalyName = "人员";
				functionName = contextPath + "/RunAdmin/Dep&Emp/LimModi/edir_disp.jsp?dept_id=" + id;
				break;
			}
			break;

		case 11:// 岗位关系树
			int tempid;
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				nodevalue = queryDepts(parentId);
				break;
			case 1:
				// The node id chooses the child queries. A department gets its sub-departments
				// plus its top-level post types (parentid '-1') as expandable nodes, and its
				// top-level posts as leaves. Any other id gets the post types and posts whose
				// parentid is that id.
				tempid = IncString.formatInt(parentId);
				if (tempid < 2000000) {// <2000000 部门ID，否则为岗位ID
					nodevalue = queryDepts(parentId);// 子部门
					// Post type rows carry deptid and Hierarchy in extra columns, which the
					// department-row rendering does not read.
					nodevalue = IncString.copyArray(nodevalue, this.queryPostTypes(parentId, ""));// 岗位类型
					lefavalue = queryPostsByDept(parentId);// 岗位
				}
				else {
					nodevalue = queryPostTypesByParent(parentId, "");// 子级大分类
					lefavalue = queryPostsByParent(parentId);// 子级大分类下的岗位
				}
				break;
			case 2:// 部门，小分类
				id = arry[0];
				tempid = IncString.formatInt(id);
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				// This row check uses 1000000, a threshold separate from the 2000000 above. Below
				// it the click calls clickDept, otherwise clickPostType, each with id and name as
				// two arguments.
				if (tempid < 1000000) {
					functionName = "javascript:clickDept('" + id + "','" + dispalyName + "')";
				}
				else {
					functionName = "javascript:clickPostType('" + id + "','" + dispalyName + "')";
				}
				break;
			case 3:// 岗位
				id = arry[0];
				dispalyName = arry[1];
				dispalyName = cleanName(dispalyName);// 清除无效字符
				functionName = "javascript:clickPost('" + id + "','" + dispalyName + "')";
				break;
			}
			break;
		case 12:// 下级岗位
			switch (mode) {
			case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；
				rootLabel = ConfigInfo.oaaaa_user;
				parentId = "1";
				// Root children are limited to the departments whose Hierarchy codes
				// getHierarchyIds collects.
				nodevalue = queryDeptsUnderSuperior(parentId);
				break;
			case 1:
				tempid = IncString.formatInt(parentId);
				if (tempid < 2000000) {// <2000000 部门ID，否则为岗位ID
					nodevalue = queryDeptsUnderSuperior(parentId);// 子部门
					nodevalue = IncString.copyArray(nodevalue, queryPostTypes(parentId, ""));// 岗位类型
					lefavalue = queryPostsByDept(parentId);// 岗位
				}
				else {
					nodevalue = queryPostTypesByParent(parentId, "");// 子级大分类
					lefavalue = queryPostsByParent(parentId);// 子级大分类下的岗位
				}
				break;
			case 2:
				id = arry[0];
				tempid = IncString.formatInt(id);
				dispalyName = arry[1];
				if (tempid < 1000000) {
					functionName = "javascript:clickDept('" + id + "','" + dispalyName + "')";
				}
				else {
					functionName = "javascript:clickPostType('" + id + "','" + dispalyName + "')";
				}
				break;
			case 3:
				id = arry[0];
				dispalyName = arry[1];
				functionName = "javascript:clickPost('" + id + "','" + dispalyName + "')";
				break;
			}
			break;

		}
		// Nested buildNode calls happen only inside these cases, after the branch is chosen, so
		// changing mode inside a case does not redirect the current call.
		switch (mode) {
		case 0:// 根节点;1：部门的字节点;2：显示部门项；3：显示人员；4:显示全部

			// Root element ids end in 0 to match the displaymember(0) handler argument. The
			// first-level department rows are written straight into divmem_0.
			str.append("<table id='table_0' name='table_0' border='0' width='100%' cellspacing='0' cellpadding='0' >");
			str.append("<tr style='color: #000099;'>");
			str.append("<td width='10%'  nowrap valign='top' onclick='displaymember(0)'>");
			str.append("<img id='img_0' src='img/open.gif' style='cursor:hand' >");
			str.append("<img id='folder_0' src='img/home_open.gif' style='cursor:hand'>");
			str.append("</td>");
			str.append("<td width='100%%'  style='cursor:hand' >");
			str.append(rootLabel);
			str.append("</td>");
			str.append("</tr>");
			str.append("<tr  id='tr_0' style='display:'>");

			str.append("<td width='100%' colspan='2'> ");

			// 表现层
			str.append("<table width='100%' cellspacing='0' cellpadding='0'>");

			str.append("<td>" + indent + "</td>");

			str.append("<td>");

			str.append("<div id=divmem_0 style='display:'>");
			str.append(buildNodeList(nodevalue));
			str.append("</div>");
			str.append("</td>");
			str.append("</table>");
			str.append("</td>");
			str.append("</tr>");
			str.append("</table>");
			break;
		case 1:// 上级子节点的声明

			boolean exec = false;
			// buildNodeList leaves mode at 2, so mode is set again before each group-row call
			// below.
			String tempstr = buildNodeList(nodevalue);
			StringBuffer tempnodestr = new StringBuffer();
			// 将其插入上边的子节点层
			if (expandChildren && !tempstr.equals("")) {// 是否在开始时要展开下一级子节点
				exec = true;
				mode = 5; // 表现层:显示子部门
				tempnodestr.append(buildNode(parentId, arry));
				// The department list goes before the first '</div>', the closing tag of the group
				// row's only, empty divmem div. Example: with parentId 12 the rows end up inside
				// divmem_12_dept.
				tempnodestr.insert(tempnodestr.indexOf("</div>"), tempstr);
				tempstr = tempnodestr.toString();
			}
			str.append(tempstr);

			tempstr = buildLeafList(lefavalue);
			tempnodestr = new StringBuffer();

			// 将其插入上边的子节点层
			if (expandChildren && !tempstr.equals("")) {// 是否在开始时要展开下一级子节点
				exec = true;
				mode = 6; // 表现层：显示第二级人员
				tempnodestr.append(buildNode(parentId, arry));
				// Users, and the all-users row when showAllItem is set, are nested the same way
				// inside divmem_<parentId>_person.
				tempnodestr.insert(tempnodestr.indexOf("</div>"), tempstr);
				tempstr = tempnodestr.toString();
			}
			str.append(tempstr);

			// nodeHtml returns bare table rows, so when a group row was built the whole output is
			// wrapped in one table. Without group rows, buildNodeList and buildLeafList already
			// return complete tables.
			if (exec) {
				str.insert(0, openTable());
				str.append(closeTable());
			}
			break;

		case 2:// 显示部门项
			// Department rows render collapsed, with an empty div that is left for that
			// department's own child listing.
			str.append(nodeHtml(id, dispalyName, functionName, target, false));
			break;
		case 3:// 显示人员
			str.append(leafHtml(id, dispalyName, functionName, target));
			break;
		case 4:// 显示全部人员
			str.append(leafHtml(id, dispalyName, functionName, target));
			break;
		case 5:// 显示子部门
			// The '_dept' and '_person' suffixes keep the group rows' element ids distinct from
			// the department row, which uses the bare id.
			str.append(nodeHtml(id + "_dept", dispalyName, functionName, target, true));
			break;
		case 6:// 显示人员
			str.append(nodeHtml(id + "_person", dispalyName, functionName, target, true));
			break;
		}
		return str.toString();
	}

	/**
	 * Doubles each single quote so the value stays inside the quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null.
	 */
	private String escapeSql(String value) {
		// 单引号转义，防止拼接SQL时被注入
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns one [id, name] row per child department, ordered by TabIndex. Mode 2 reads these
	 * columns by position.
	 */
	private String[][] queryDepts(String Superior_ID) {
		String sql = "select id,name from " + tab.get("deptInfo", "RunAdmin") + " where Superior_ID='" + escapeSql(Superior_ID) + "' order by TabIndex";
		return queryRowAndCol(sql);
	}

	/**
	 * Rows are [id, name, Mobile, email, by6], the positions read in mode 3. Users whose email
	 * equals GwSign.getdeleteManFlag() are left out.
	 */
	private String[][] queryUsers(String deptId) {
		String sql = "select id,name,Mobile,email,by6 from " + tab.get("UserInfo", "RunAdmin") + " where Dept_ID='" + escapeSql(deptId) + "' and email<>'"
				+ GwSign.getdeleteManFlag() + "' ";
		// 去除不应显示的用户
		if (noinclude != null && !noinclude.equals("")) {
			// The formatted string replaces the field, so a later call on this instance formats
			// the already formatted value again.
			noinclude = Parm.getDbQueryStr(noinclude, ",");// 被剔除的编号
			sql = sql + " and id not in(" + noinclude + ")";
		}
		sql = sql + " order by TabIndex";
		return this.queryRowAndCol(sql);
	}

	/**
	 * Returns the rows for the children of parentId. doubleQuote is not set here, so nodeHtml
	 * writes backslash-escaped quotes unless getNodeStr already ran on this instance.
	 */
	public String getLeafStr(String parentId) {
		mode = 1; // 表现层 上级子节点的声明
		return buildNode(parentId, null);
	}

	// =============表现层===============

	private String buildDeptRow(String[] arry) {// 第二级部门
		mode = 2;// 表现层 显示自节点项
		return buildNode(null, arry);
	}

	/**
	 * Rendering a user also appends it to selectedInfo, and the trailing all-users row depends on
	 * that.
	 */
	private String buildUserRow(String[] arry) {
		mode = 3;// 表现层：显示第二级人员
		return buildNode(null, arry);
	}

	/**
	 * Returns an empty string when there are no rows, and mode 1 uses that to skip the group row.
	 */
	private String buildNodeList(String[][] arry) {// mode=1&mode=0组合
		int len = arry.length;
		if (len == 0)
			return "";
		StringBuffer str = new StringBuffer();
		str.append(openTable());
		for (int i = 0; i < len; i++) {
			selectedInfo = "";
			str.append(buildDeptRow(arry[i]));
		}
		str.append(closeTable());
		return str.toString();
	}

	/**
	 * Users are rendered first, so selectedInfo already holds all of them when the mode 4 row is
	 * built last.
	 */
	private String buildLeafList(String[][] arry) {
		int len = arry.length;
		if (len == 0)
			return "";
		StringBuffer str = new StringBuffer();
		str.append(openLeafTable());
		for (int i = 0; i < len; i++)
			str.append(buildUserRow(arry[i]));
		if (showAllItem) {
			mode = 4;// 表现层：显示全部人员
			str.append(buildNode(null, null));
		}
		str.append(closeLeafTable());
		return str.toString();
	}

	private String openTable() {
		StringBuffer str = new StringBuffer();
		str.append("<table id='table_0' name='table_0' border='0' width='100%' cellspacing='0' cellpadding='0' >");
		return str.toString();
	}

	private String closeTable() {
		return "</table>";
	}

	/**
	 * Renders an expandable node as two rows: a header with toggle and folder images and the link,
	 * and a row holding an empty divmem_<id> div. show=true gives 'open' images and visible rows
	 * (used for group rows); false gives 'close' images and display:none.
	 */
	private String nodeHtml(String id, String displayName, String function, String target, boolean show) {
		StringBuffer str = new StringBuffer();
		String none = show ? "" : "none";
		String close_open = show ? "open" : "close";

		str.append("<tr style='color: #000099;'>");
		if (doubleQuote) {
			str.append("<td width='10%'  nowrap valign='top' onclick='displaymember(\"" + id + "\")'>");
		}
		else {
			// Puts a backslash before each double quote, the form needed when the markup sits
			// inside a double-quoted JavaScript string.
			str.append("<td width='10%'  nowrap valign='top' onclick='displaymember(\\\"" + id + "\\\")'>");
		}
		str.append("<img id='img_" + id + "' src='img/" + close_open + ".gif' style='cursor:hand' >");
		str.append("<img id='folder_" + id + "' src='img/folder_" + close_open + ".gif' style='cursor:hand'>");

		str.append("</td>");

		str.append("<td width='60%' style='cursor:hand' >");
		if (doubleQuote) {
			str.append("<a href=\"" + function + "\" " + target + " >");
		}
		else {
			str.append("<a href=\\\"" + function + "\\\" " + target + " >");
		}
		str.append(displayName);
		str.append("</a>");
		str.append("</td>");
		str.append("</tr>");

		str.append("<tr  id='tr_" + id + "' style='display:" + none + "'>");

		str.append("<td width='100%' colspan='2'> ");

		// 表现层
		str.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");

		str.append("<td>" + indent + "</td>");

		str.append("<td>");
		str.append("<div id=divmem_" + id + " style='display:" + none + "'>");
		str.append("</div>");

		str.append("</td>");
		str.append("</table>");
		str.append("</td>");

		str.append("</tr>");
		return str.toString();

	}

	private String openLeafTable() {
		return "<table border='0' width='70%' cellspacing='1' cellpadding='1'>";
	}

	private String closeLeafTable() {
		return "</table>";
	}

	/**
	 * Returns the child departments of parentid whose Hierarchy is in the getHierarchyIds set.
	 * When that set is empty it returns an empty array without querying, so no empty IN list is
	 * built.
	 */
	private String[][] queryDeptsUnderSuperior(String parentid) {// 有岗位的部门

		String hierarchys = this.getHierarchyIds();// 取得上级、首级
		if (hierarchys.equals(""))
			return new String[0][0];

		String sql = "select id,name from " + tab.get("deptInfo", "RunAdmin") + " " + " where  superior_id='" + escapeSql(parentid) + "'";
		sql = sql + " and Hierarchy in(" + hierarchys + ")";
		return queryRowAndCol(sql);
	}

	/**
	 * Top-level post types (parentid '-1') of a department, as [id, name, deptid, Hierarchy].
	 */
	private String[][] queryPostTypes(String deptid, String userid) {// 大分类

		String sql = "select id,name,deptid,Hierarchy from " + tab.get("posttype", "runinfo") + " where parentid='-1' and deptid='" + escapeSql(deptid) + "' order by TabIndex";
		return queryRowAndCol(sql);
	}

	/**
	 * Child resource types of parentid, as [id, name].
	 */
	private String[][] queryResourceTypes(String parentid) {// 资源分类

		String sql = "select id,name from " + tab.get("resourcetype", "runoffice") + " where superior_id='" + escapeSql(parentid) + "'";
		return queryRowAndCol(sql);
	}

	/**
	 * Resource rows whose WZTypeId is parentid, as [id, name].
	 */
	private String[][] queryResourceInfos(String parentid) {// 资源信息

		String sql = "select id,name from " + tab.get("resourceinfo", "runoffice") + " where WZTypeId='" + escapeSql(parentid) + "'";
		return queryRowAndCol(sql);
	}

	/**
	 * Builds a quoted, comma-separated list for an SQL IN clause. It takes each distinct Hierarchy
	 * of a department that has post types or posts, plus each prefix left by cutting four
	 * characters while the code is longer than eight. Example: '000100020003' adds itself and
	 * '00010002', then stops, giving '000100020003','00010002'. No rows give an empty string.
	 */
	private String getHierarchyIds() {// 取得有岗位的所有部门
		String sql = "select distinct Hierarchy from " + tab.get("deptInfo", "RunAdmin") + " where id in(select deptid from " + tab.get("posttype", "runinfo")
				+ ")" + " or id in(select deptid from " + tab.get("postinfo", "runinfo") + ")";
		String temp[] = queryColumn(sql);// 有岗位的部门层级码

		int len = temp.length;
		String Hierarchy = "";
		String ids = ",";
		for (int i = 0; i < len; i++) {
			Hierarchy = temp[i];
			// ids keeps a comma at both ends while building, so searching for ,'code', matches
			// whole entries only and skips duplicates.
			if (ids.indexOf(",'" + Hierarchy + "',") == -1) {
				ids = ids + "'" + Hierarchy + "',";
			}
			// 逐级截去4位，补上各级上级部门
			while (Hierarchy.length() > 8) {
				Hierarchy = Hierarchy.substring(0, Hierarchy.length() - 4);
				if (ids.indexOf(",'" + Hierarchy + "',") == -1) {
					ids = ids + "'" + Hierarchy + "',";
				}
			}
		}
		// Removes the boundary commas once all codes are added.
		if (ids.startsWith(",")) {
			ids = ids.substring(1);
		}
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	/**
	 * Child post types of a post type, with the same four columns as queryPostTypes.
	 */
	private String[][] queryPostTypesByParent(String parentpostid, String userid) {// 大分类的子级

		String sql = "select id,name,deptid,Hierarchy from " + tab.get("posttype", "runinfo") + " where parentid='" + escapeSql(parentpostid) + "' "
				+ " order by TabIndex";
		return queryRowAndCol(sql);
	}

	/**
	 * Top-level posts of a department as [id, postname]; postname sits in the name position that
	 * mode 3 reads.
	 */
	private String[][] queryPostsByDept(String deptid) {// 岗位的第一层

		String sql = "select id,postname from " + tab.get("postinfo", "runinfo") + " where parentid='-1' " + " and deptid='" + escapeSql(deptid)
				+ "' order by TabIndex";
		return queryRowAndCol(sql);
	}

	private String[][] queryPostsByParent(String parentpostid) {// 岗位的子级

		String sql = "select id,postname from " + tab.get("postinfo", "runinfo") + " where parentid='" + escapeSql(parentpostid) + "' " + " order by TabIndex";
		return queryRowAndCol(sql);
	}

	/**
	 * A leaf row has a fixed icon, a link and no child container. Unlike nodeHtml, its href always
	 * uses backslash-escaped quotes, whatever doubleQuote holds.
	 */
	private String leafHtml(String id, String displayName, String function, String target) {
		StringBuffer str = new StringBuffer();
		str.append("<tr>");
		str.append("<td width='10%'>");
		str.append("<img src='img/d2.gif'>");
		str.append("</td>");
		str.append("<td width='90%' style='cursor:hand' >");
		str.append("<a href=\\\"" + function + "\\\" " + target + ">");
		str.append(displayName);
		str.append("</a>");
		str.append("</td>");
		str.append("</tr>");
		return str.toString();
	}
}
