/*
 * Builds the HTML for a tree of departments, posts, resource types or salary items, reading rows
 * through the BaseDataOP query helpers. The constructor's itemId chooses which tables feed the
 * tree and what each row's link calls, and the mode field chooses which piece of markup buildTree
 * emits. getNodeStr draws the root row and its first level of folders. getLeafStr draws the
 * contents of one node: its sub-folders and then its leaf rows. Every row comes from a recursive
 * buildTree call made after mode is set, so mode, rootTree, treeExpanded and userInfoStr carry
 * state between calls on one instance.
 */
package com.hr.hrm;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.tab;

public class HRMtree extends BaseDataOP {

	public static void main(String[] args) {

	}

	//参数构造
	public HRMtree(Object pool, int itemId,int UserId_sess, String contextPath) {
		// pool goes to BaseDataOP for all queries. buildTree loads data only when itemId is 10,
		// 11, 12, 13 or 15; with any other value, every row keeps the default id -1 and the
		// placeholder name.
		super(pool);
		this.itemId = itemId;
		this.userId=UserId_sess;
		this.contextPath=contextPath;
	}

	
	/**
	 * Selects the markup buildTree emits: 0 root, 1 contents of a node, 2 folder row, 3 leaf row,
	 * 4 appended sub-tree row, 5 and 6 wrapper folders. Nested calls overwrite it, so each caller
	 * sets it again right before calling buildTree.
	 */
	private int mode = 0;
	/**
	 * Put in the cell to the left of each child container, so every nesting level is indented by
	 * three non-breaking spaces.
	 */
	private String indentStr = "&nbsp;&nbsp;&nbsp;";
	private String contextPath = "/";
	/**
	 * Collects ";id:name:mobile:email" entries for the users rendered under item 10; buildNodeList
	 * empties it before each department row.
	 */
	private String userInfoStr = "";
	/**
	 * When true, buildLeafTable adds a mode-4 row after the leaves. Item 10 sets it false.
	 */
	private boolean appendSubTrees = false;
	/**
	 * When true, getLeafStr puts the sub-folders and the leaves each inside their own open wrapper
	 * folder. Items 10, 13 and 15 set it, and nothing resets it.
	 */
	private boolean treeExpanded = false;
	/**
	 * Set by getNodeStr. Folder rows then use plain quotes instead of backslash-escaped ones.
	 */
	private boolean rootTree = false;
	private int itemId=-1;
	/**
	 * Content of the root cell, set in mode 0. For item 10 it is a full anchor; for the other
	 * items it is plain text.
	 */
	private String rootName = "";
	private int userId=-1;

	/**
	 * Child departments of one parent, ordered by TabIndex, as {id, name} rows.
	 */
	private String[][] queryDeptChildren(String Superior_ID) {
			String sql= "select id,name from " + tab.get("deptInfo","runAdmin") +
	        " where Superior_ID='" + idValue(Superior_ID) + "' order by TabIndex";
		return queryRowAndCol(sql);
	}
	
	/**
	 * Child departments of a parent, keeping only those whose Hierarchy is a code returned by
	 * getHierarchyIds. If there are no codes, it returns an empty array and never builds an empty
	 * IN list.
	 */
	private String[][] queryDeptChildrenByHierarchy(String parentid){
		String hierarchys=getHierarchyIds();		
		if(hierarchys.equals("")){
			return new String[][]{};
		}
		String sql="select id,name from " + tab.get("deptInfo","runAdmin");
		sql+=" where  superior_id="+idValue(parentid);
		sql+=" and Hierarchy in("+hierarchys+")";
		return queryRowAndCol(sql);
	}
	
	/**
	 * Collects the Hierarchy codes of departments that own a post type or a post, plus every
	 * ancestor code of each. It returns them as a quoted, comma-separated list for an SQL IN
	 * clause.
	 */
	private String getHierarchyIds(){
		String sql="select distinct Hierarchy from "+tab.get("deptInfo","runAdmin")+" where id in(select deptid from "+tab.get("posttype","runinfo")+")";
		sql+=" or id in(select deptid from "+tab.get("postinfo","runinfo")+")";
		String[] temp=queryColumn(sql);
		int len=temp.length;
		// Starts with a comma so that the ",'code'," lookup also matches the first entry; the
		// duplicate test depends on that form.
		String ids=",";
		for(int i=0;i<len;i++){
			String Hierarchy=temp[i];
			
			if(ids.indexOf(",'"+Hierarchy+"',")==-1){
				ids+="'"+Hierarchy+"',";
			}
			// Builds ancestors by dropping 4 characters at a time until 8 remain. Example: a
			// 16-character code adds itself, then its first 12 characters, then its first 8.
			while(Hierarchy.length()>8){
				Hierarchy=Hierarchy.substring(0,Hierarchy.length()-4);
				if(ids.indexOf(",'"+Hierarchy+"',")==-1){
					ids+="'"+Hierarchy+"',";
				}
			}					
		}
		// Removes the leading and trailing commas. Example: ",'a','b'," becomes "'a','b'". An
		// empty result stays "".
		if(ids.startsWith(","))
			ids=ids.substring(1);
		if(ids.endsWith(","))
			ids=ids.substring(0,ids.length()-1);
		return ids;
	}

	/**
	 * Renders the contents of parentId. Which tables are read depends on itemId; the returned rows
	 * are not wrapped in an outer table unless treeExpanded wraps them.
	 */
	public String getLeafStr(String parentId) {
		mode = 1;
		return buildTree(parentId, null);
	}

	private String tableEnd() {
		return "</table>";
	}

	private String tableStart() {
		return "<table border='0' width='200' cellspacing='1' cellpadding='1'>";
	}

	/**
	 * One leaf table row: a fixed icon and then the linked name.
	 */
	private String buildLeafRow(String id, String displayName, String function,
			String target) {
		StringBuffer str = new StringBuffer();
		str.append("<tr>");
		str.append("<td width='14'>");
		str.append("<img src='img/d2.gif'>");
		str.append("</td>");
		str.append("<td width='186' style='cursor:hand' >");
		// The Java escapes write backslash-quote sequences, which become plain quotes only when
		// the markup is placed inside a double-quoted script string.
		str.append("<a href=\\\"" + function + "\\\" " + target + ">");
		str.append(displayName);
		str.append("</a>");
		str.append("</td>");
		str.append("</tr>");
		return str.toString();
	}

	/**
	 * Renders each row as a leaf row inside one table. Returns "" for no rows, so getLeafStr skips
	 * the leaf wrapper folder.
	 */
	private String buildLeafTable(String[][] arry) {
		int len = arry.length;
		if (len == 0) {
			return "";
		}
		StringBuffer str = new StringBuffer();
		str.append(tableStart());
		for (int i = 0; i < len; i++) {
			str.append(buildLeafItem(arry[i]));
		}
		if (appendSubTrees) {
			mode = 4;
			str.append(buildTree(null, null));
		}

		str.append(tableEnd());
		return str.toString();
	}

	/**
	 * Renders the root. Each item overrides the parentId passed here: items 10, 11 and 12 use "1",
	 * items 13 and 15 use "-1".
	 */
	public String getNodeStr() {
		mode = 0;
		rootTree = true;
		return buildTree("-1", null);
	}

	/**
	 * Renders each row as a closed folder inside the table_0 table. Returns "" for no rows, so
	 * callers can test for emptiness.
	 */
	private String buildNodeList(String[][] arry) {
		int len = arry.length;
		if (len == 0) {
			return "";
		}
		StringBuffer str = new StringBuffer();		
		str.append(nodeTableStart());
			for (int i = 0; i < len; i++) {
				userInfoStr="";
				str.append(buildDeptItem(arry[i]));
			}
		str.append(nodeTableEnd());
		return str.toString();
	}

	/**
	 * Emits two rows: a header row whose onclick calls displaymember with the id, and a container
	 * row whose divmem_ div holds the node's contents. When show is false, both start hidden and
	 * use the close images.
	 */
	private String buildFolderRow(String id, String displayName,
			String function, String target, boolean show) {
		StringBuffer str = new StringBuffer();
		String none = show ? "" : "none";
		String close_open = show ? "open" : "close";
		str.append("<tr style='color: #000099;'>");
		// The two branches differ only in quote escaping, so that non-root markup can sit inside a
		// double-quoted script string.
		if(rootTree){
			str.append("<td width='36'  nowrap valign='top' onclick='displaymember(\"" + id + "\")'>");
		}else{
			str.append("<td width='36'  nowrap valign='top' onclick='displaymember(\\\"" + id + "\\\")'>");
		}
		
		str.append("<img id='img_" + id + "' src='img/" + close_open
				+ ".gif' style='cursor:hand' >");
		str.append("<img id='folder_" + id + "' src='img/folder_" + close_open
				+ ".gif' style='cursor:hand'>");
		str.append("</td>");

		str.append("<td width='196' style='cursor:hand' >");
		if(rootTree){
			str.append("<a href=\""+function+"\" "+target+" >");
		}else{
			str.append("<a href=\\\""+function+"\\\" "+target+" >");
		}		
		str.append(displayName);
		str.append("</a>");
		str.append("</td>");

		str.append("</tr>");

		str.append("<tr  id='tr_" + id + "' style='display:" + none + "'>");
		str.append("<td width='230' colspan='2'> ");
		str.append("<table width='100%' cellspacing='0' cellpadding='0'>");
		str.append("<td>" + indentStr + "</td>");
		str.append("<td>");
		// This is the only div in the folder markup, so getLeafStr inserts content in front of its
		// closing tag.
		str.append("<div id=divmem_" + id + " style='display:" + none + "'>");
		str.append("</div>");
		str.append("</td>");
		str.append("</table>");
		str.append("</td>");
		str.append("</tr>");

		return str.toString();
	}
	/**
	 * Child posts of a post, as {id, postname} rows.
	 */
	private String[][] queryPostsByParent(String parentpostid) {
		String sql = "select id,postname from "+tab.get("postinfo","runinfo")+" where parentid='"
		+ idValue(parentpostid) + "'  order by TabIndex";
		return queryRowAndCol(sql);
	}

	/**
	 * Child post types of a post type. Only the first two columns are used by the folder rows.
	 */
	private String[][] queryPostTypes(String parentpostid, String userid) {
		String sql = "select id,name,deptid,Hierarchy from "+tab.get("posttype","runinfo")+" where parentid='"
				+ idValue(parentpostid) + "'  order by TabIndex";

		return queryRowAndCol(sql);
	}
	
	/**
	 * Resources of one resource type, as {id, name, wztypeid}; the third column feeds
	 * editresource.
	 */
	private String[][] queryResources(String parentid){
		String sql = "select id,name,wztypeid from "+tab.get("resourceinfo","runoffice")+" where WZTypeId='"+idValue(parentid)+"' order by tabindex";
		return queryRowAndCol(sql);
	}
	
	private String[][] queryResourceTypes(String parentid){
		String sql="select id,name from "+tab.get("resourcetype","runoffice")+" where superior_id='"+idValue(parentid)+"' order by tabindex";
		return queryRowAndCol(sql);
	}

	/**
	 * Top-level posts of a department, meaning those whose parentid is '-1'.
	 */
	private String[][] queryPostsByDept(String deptid) {
		String sql = "select id,postname from "+tab.get("postinfo","runinfo")+" where parentid='-1' " +
		" and deptid='" + idValue(deptid) + "' order by TabIndex";
		return queryRowAndCol(sql);
	}

	/**
	 * Top-level post types of a department, added to the department's folder list.
	 */
	private String[][] queryPostTypesByDept(String deptid,String userid) {
		String sql = "select id,name,deptid,Hierarchy from "+tab.get("posttype","runinfo")+" where parentid='-1' and " +
		           " deptid='" + idValue(deptid) + "' order by TabIndex";
		
		return queryRowAndCol(sql);
	}
	/**
	 * 获取资源类别树
	 */
	public String[][] getRootTypeTree(String parentID){
		String sql="select id,name from "+tab.get("resourcetype","runoffice")+" where Superior_ID='"+
		        idValue(parentID)+"' order by tabindex";
		return queryRowAndCol(sql);
	}

	
	private String nodeTableEnd() {
		return "</table>";
	}

	private String nodeTableStart() {
		StringBuffer str = new StringBuffer();
		str.append("<table id='table_0' name='table_0' border='0' width='230' cellspacing='0' cellpadding='0' >");
		return str.toString();
	}

	/**
	 * Users of one department. Item 10 reads columns 0 to 3 as id, name, mobile and email.
	 */
	private String[][] queryUsersByDept(String deptId) {
		String sql="select id,name,Mobile,email,by6 from "+ tab.get("UserInfo","runAdmin")+
				" where Dept_ID='"+idValue(deptId)+"' order by TabIndex";
		return queryRowAndCol(sql);
	}
	
	/**
	 * Runs in two passes. The itemId switch fills the queried rows, id, name, link and target for
	 * the current mode. The mode switch then turns those values into markup, and it recurses for
	 * each row and each wrapper folder.
	 */
	private String buildTree(String parentId, String[] arry) {
		StringBuffer str = new StringBuffer();
		String id = "-1";
		String dispalyName = "未定义";
		String functionName = "javascript:void(0)";
		String target = "";
		String[][] nodevalue = {};
		String[][] lefavalue = {};
		String rootFunc="";
		switch (itemId) {
		case 10:{//员工列表
			appendSubTrees = false;
			treeExpanded = true;
			target = "target='main'";
			switch (mode) {
				case 0:{
					// Item 10 always roots at department "1", and its root cell links to
					// ddir_list.jsp.
					parentId="1";
					rootName=new StringBuffer().append("<a href='").append(contextPath)
					.append("ddir_list.jsp?dept_id=")
					.append(parentId).append("' ").append(target)
					.append(" >").append(ConfigInfo.oaaaa_user)
					.append("</a>").toString();				
					nodevalue = queryDeptChildren(parentId);
				}break;
				case 1: {
					nodevalue = queryDeptChildren(parentId);
					lefavalue = queryUsersByDept(parentId);
				}break;
				case 2: {
					id = arry[0];
					dispalyName = arry[1];
					functionName = new StringBuffer().append(contextPath).append(
							"/runAdmin/Dep&Emp/datamodi/dept_disp.jsp?dept_id=")
					.append(id).toString();
				}break;
				case 3: {
					id = arry[0];
					dispalyName = arry[1];
					// The name was already HTML-escaped by buildLeafItem. Here ':' and ';' are
					// removed so each userInfoStr entry still splits on those separators.
					dispalyName=cleanDisplayName(dispalyName);
					
					String Mobile=arry[2];
					Mobile=cleanDisplayName(Mobile);
					
					String email=arry[3];
					email=cleanDisplayName(email);					
					userInfoStr=new StringBuffer().append(userInfoStr)
					.append(";").append(id).append(":").append(dispalyName).append(":").append(Mobile).append(":")
					.append(email).toString();
					
					functionName = new StringBuffer().append(contextPath).append(
							"/runhr/user_dept_frameset.jsp?user_id=")
					.append(id).toString();
				}break;				
				case 5: {
					id = parentId;
					dispalyName = "子部门";
					functionName = new StringBuffer().append(contextPath).append(
							"/runAdmin/Dep&Emp/LimModi/ddir_disp.jsp?dept_id=")
					.append(id).toString();
				}break;
				case 6: {
					id = parentId;
					dispalyName = "人员";
					functionName = new StringBuffer().append(contextPath).append(
							"/runAdmin/Dep&Emp/LimModi/edir_disp.jsp?dept_id=")
					.append(id).toString();
				}break;
				default :{
					
				}break;
			}
		}break;
		case 11://岗位列表
			int tempid;
			switch (mode) {
				case 0:{
					rootName = ConfigInfo.oaaaa_user;
					parentId="1";
					nodevalue = queryDeptChildren(parentId);
				}break;
				case 1: {
					tempid = IncString.formatInt(parentId);
					// Ids below 2000000 take the department branch: sub-departments plus that
					// department's post types as folders, and top-level posts as leaves. Other ids
					// read post types and posts under that parent.
					if (tempid < 2000000) {
						nodevalue = queryDeptChildren(parentId);
						nodevalue = IncString.copyArray(nodevalue,
								this.queryPostTypesByDept(parentId, ""));	
						lefavalue = queryPostsByDept(parentId);
					} else {
						nodevalue = this.queryPostTypes(parentId, "");
						lefavalue = queryPostsByParent(parentId);
					}
				}break;
				case 2: {
					id = arry[0];
					tempid = IncString.formatInt(id);
					dispalyName = arry[1];
					// Ids below 1000000 call clickDept and the rest call clickPostType. Example:
					// id "12" calls clickDept('12','name').
					if (tempid < 1000000) {
						functionName = new StringBuffer().append(
								"javascript:clickDept('").append(id).append("','")
								.append(dispalyName).append("')").toString();
					} else {
						functionName = new StringBuffer().append(
								"javascript:clickPostType('").append(id).append(
								"','").append(dispalyName).append("')").toString();
					}
				}break;
				case 3: {
					id = arry[0];
					dispalyName = arry[1];
					functionName = new StringBuffer().append(
							"javascript:clickPost('").append(id).append("','")
					.append(dispalyName).append("')").toString();
				}break;
				default :{
					
				}break;
			}break;
		case 12://岗位阅览
			switch (mode){
				case 0:{
					rootName = ConfigInfo.oaaaa_user;
					parentId="1";
					// Same as item 11, except departments are filtered by the hierarchy codes from
					// getHierarchyIds.
					nodevalue=queryDeptChildrenByHierarchy(parentId);
				}break;
				case 1: {
					tempid = IncString.formatInt(parentId);
					if (tempid < 2000000) {
						nodevalue=queryDeptChildrenByHierarchy(parentId);
						//查询岗位列为部门			
						nodevalue = IncString.copyArray(nodevalue,
								this.queryPostTypesByDept(parentId, ""));	
						lefavalue = queryPostsByDept(parentId);
					} else {
						nodevalue = this.queryPostTypes(parentId, "");
						lefavalue = queryPostsByParent(parentId);
					}
				}break;
				case 2: {
					id = arry[0];
					tempid = IncString.formatInt(id);
					dispalyName = arry[1];
					if (tempid < 1000000) {
						functionName = new StringBuffer().append(
								"javascript:clickDept('").append(id).append("','")
								.append(dispalyName).append("')").toString();
					} else {
						functionName = new StringBuffer().append(
								"javascript:clickPostType('").append(id).append(
								"','").append(dispalyName).append("')").toString();
					}
				}break;
				case 3: {
					id = arry[0];
					dispalyName = arry[1];
					functionName = new StringBuffer().append(
							"javascript:clickPost('").append(id).append("','")
					.append(dispalyName).append("')").toString();
				}break;
				default :{
					
				}break;
			}
			break;
		case 13://资源类别管理
			treeExpanded = true;
			switch(mode){
				case 0:{
					rootName = "资源类别管理";
					parentId="-1";
					nodevalue = getRootTypeTree(parentId);
					// Example: parentId "-1" gives the root onclick "clickRoot(-1)".
					rootFunc=new StringBuffer().append("clickRoot(").append(parentId).append(")").toString();
				}break;
				
				case 1:{
					tempid = IncString.formatInt(parentId);
					nodevalue=queryResourceTypes(parentId);
					lefavalue=queryResources(parentId);					
				}break;
				case 2:{
					id = arry[0];
					tempid = IncString.formatInt(id);
					dispalyName = arry[1];					
					functionName=new StringBuffer().append("javascript:edittype('").append(id).append("','").append(dispalyName).append("')").toString();
				}break;
				case 3:{
					id = arry[0];
					tempid = IncString.formatInt(id);
					dispalyName = arry[1];
					// The third column, wztypeid, is passed as the resource's type argument.
					functionName = new StringBuffer().append(
							"javascript:editresource('").append(id).append("','")
					.append(dispalyName).append("','").append(arry[2]).append("')").toString();								
				}break;
				case 5:{
					id = parentId;
					dispalyName = "子 类";
					functionName=new StringBuffer()
					.append("javascript:clicktype('").append(id).append("','")
					.append(dispalyName).append("')").toString();					
				}break;
				case 6:{
					id = parentId;
					dispalyName = "资 源";
					functionName = new StringBuffer().append("javascript:clickresource('").append(id).append("','")
					.append(dispalyName).append("')").toString();	
				}break;
				default :{
					
				}
			}break;
		case 15://工资项目管理
			treeExpanded = true;
			
			switch(mode){
				case 0:{
					rootName = "工资项目管理";
					parentId="-1";
					// Salary field sets exist only at the root; querySalaryFieldSets returns no
					// rows for any other parent.
					nodevalue = querySalaryFieldSets(parentId);
					rootFunc=new StringBuffer().append("clickRoot(").append(parentId).append(")").toString();
				}break;
				
				case 1:{
					tempid = IncString.formatInt(parentId);
					nodevalue=querySalaryFieldSets(parentId);
					lefavalue=querySalaryFieldItems(parentId);					
				}break;
				case 2:{
					id = arry[0];
					tempid = IncString.formatInt(id);
					dispalyName = arry[1];					
					// An empty link, so folder rows for field sets have an empty href.
					functionName="";
				}break;
				case 3:{
					id = arry[0];
					tempid = IncString.formatInt(id);
					dispalyName = arry[1];
					functionName = new StringBuffer().append(
							"javascript:choseItem('").append(id).append("','")
					.append(dispalyName).append("','").append(arry[2]).append("')").toString();			
				}break;
				case 5:{
					id = parentId;
					dispalyName = "子 类";
					functionName=new StringBuffer()
					.append("javascript:clicktype('").append(id).append("','")
					.append(dispalyName).append("')").toString();					
				}break;
				case 6:{
					id = parentId;
					dispalyName = "资 源";
					functionName = new StringBuffer().append("javascript:clickresource('").append(id).append("','")
					.append(dispalyName).append("')").toString();	
				}break;
				default :{
					
				}
			}break;
			
		default :{
			
		}break;
		}

		switch (mode) {
		case 0:// 树头
			// Root markup uses the fixed suffix _0 and starts expanded, with the first-level
			// folders placed inside divmem_0.
			str
					.append("<table id='table_0' name='table_0' border='0' width='230' cellspacing='0' cellpadding='0' >");
			str.append("<tr style='color: #000099;'>");
			str
					.append("<td width='36'  nowrap valign='top' onclick='displaymember(0)'>");
			str
					.append("<img id='img_0' src='img/open.gif' style='cursor:hand' >");
			str
					.append("<img id='folder_0' src='img/home_open.gif' style='cursor:hand'>");
			str.append("</td>");
			
			// rootFunc stays "" for items 10, 11 and 12, so their root cell's onclick is empty.
			str.append("<td width='230'  style='cursor:hand' onclick='");
			str.append(rootFunc);
			str.append("'>");
			str.append(rootName);
			str.append("</td>");
			
			str.append("</tr>");

			str.append("<tr  id='tr_0' style='display:'>");
			str.append("<td width='230' colspan='2'> ");
			str.append("<table width='100%' cellspacing='0' cellpadding='0'>");
			str.append("<td>" + indentStr + "</td>");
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
		case 1:
			// Renders the child folders first. If they are non-empty and treeExpanded is set, a
			// mode-5 folder labelled for sub-items is built and the list is put inside it.
			String tempstr = buildNodeList(nodevalue);
			StringBuffer tempnodestr = new StringBuffer();
			boolean exec = false;
			if (treeExpanded && !tempstr.equals("")) {
				exec = true;
				mode = 5;			
				tempnodestr.append(buildTree(parentId, arry));
				// The wrapper comes from buildFolderRow, whose only closing div belongs to its
				// divmem_ container, so the children land inside that container.
				tempnodestr.insert(tempnodestr.indexOf("</div>"), tempstr);
				tempstr = tempnodestr.toString();
			}
			str.append(tempstr);

			// Leaves follow the same pattern, using a mode-6 wrapper folder.
			tempstr = buildLeafTable(lefavalue);
			tempnodestr = new StringBuffer();
			if (treeExpanded && !tempstr.equals("")) {
				exec = true;
				mode = 6;
				tempnodestr.append(buildTree(parentId, arry));
				tempnodestr.insert(tempnodestr.indexOf("</div>"), tempstr);
				tempstr = tempnodestr.toString();
			}
			str.append(tempstr);
			// Wrapper folders are bare table rows, so the output gets an outer node table when at
			// least one wrapper was built.
			if (exec) {
				str.insert(0, nodeTableStart());
				str.append(nodeTableEnd());
			}
			break;
		case 2:
			str.append(buildFolderRow(id, dispalyName, functionName, target,
					false));
			break;
		case 3:
			str.append(buildLeafRow(id, dispalyName, functionName, target));
			break;
		case 4:
			str.append(buildLeafRow(id, dispalyName, functionName, target));
			break;
		case 5:
			// The _dept and _person suffixes keep the element ids of the two wrapper folders under
			// one parent distinct.
			str.append(buildFolderRow(id + "_dept", dispalyName, functionName,
					target, true));
			break;
		case 6:
			str.append(buildFolderRow(id + "_person", dispalyName,
					functionName, target, true));
			break;
		}

		return str.toString();
	}
	
	/**
	 * Returns rows only for the root "-1": every field set flagged issalary=1, with no nesting
	 * below them.
	 */
	private String[][] querySalaryFieldSets(String parentid){
		if(!"-1".equals(parentid)){
			return new String[][]{};
		}
		String sql="select id,name from "+tab.get("hrmfieldset","runinfo")+" where issalary=1";		
		return queryRowAndCol(sql);
	}
	/**
	 * Field items of one field set, as {id, cname}.
	 */
	private String[][] querySalaryFieldItems(String parentid){
		String sql="select id,cname from "+tab.get("hrmfielditem","runinfo")+" where parentid="+idValue(parentid);		
		return queryRowAndCol(sql);
	}

	/**
	 * Passes the id through IncString.formatInt and back to text, so only an integer's digits are
	 * put into the SQL.
	 */
	private String idValue(String id) {
		return String.valueOf(IncString.formatInt(id));
	}

	private String buildLeafItem(String[] arry) {
		// Escapes the name in place in the row array before buildTree reads it, then renders the
		// row as a leaf.
		arry[1] = escapeDisplayName(arry[1]);
		mode = 3;
		return buildTree(null, arry);
	}

	private String buildDeptItem(String[] arry) {
		// Escapes the name in place, then renders the row as a closed folder.
		arry[1] = escapeDisplayName(arry[1]);
		mode = 2;
		return buildTree(null, arry);
	}

	/**
	 * Null becomes "". Otherwise the text is trimmed, double quotes become a typographic quote,
	 * and ', : and ; are removed. Example: "138:1;" becomes "1381".
	 */
	private String cleanDisplayName(String dispalyName) {
		if(dispalyName==null){
			return "";
		}		
		dispalyName=dispalyName.trim();
		dispalyName = IncString.str_Replace(dispalyName, "\"", "“");
		dispalyName = IncString.str_Replace(dispalyName, "'", "");
		dispalyName = IncString.str_Replace(dispalyName, ":", "");
		dispalyName = IncString.str_Replace(dispalyName, ";", "");
		return dispalyName;
	}

	private String escapeDisplayName(String name) {
		if(name==null){
			return "";
		}
		// & is replaced first; otherwise the & in later &lt; and &gt; would be turned into &amp;.
		name = IncString.str_Replace(name, "&", "&amp;");
		name = IncString.str_Replace(name, "<", "&lt;");
		name = IncString.str_Replace(name, ">", "&gt;");
		// Quotes and backslashes become non-ASCII look-alikes, so a name put into the quoted
		// arguments of the javascript: links contains no ASCII quote or backslash.
		name = IncString.str_Replace(name, "\"", "“");
		name = IncString.str_Replace(name, "'", "’");
		name = IncString.str_Replace(name, "\\", "＼");
		return name;
	}
}
