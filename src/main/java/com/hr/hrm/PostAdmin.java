/*
 * Manages job posts and post categories kept in database tables, building SQL text and running it
 * through the inherited BaseDataOP query and exec helpers. Request handlers (save, update,
 * insertPostType, sort) read form values with Parm and write rows. The path builders and
 * checkInPost turn the department and category hierarchy into HTML fragments. Deletes are routed
 * by id range, and category deletes walk the tree from parent to children. Text values pass
 * through sqlText before being embedded in SQL and through htmlText before being shown; fieldDefs
 * describes the post table for both RowBean reads and createTab.
 */
package com.hr.hrm;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.hrm.tools.HrmTool;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.tab;
import com.hr.workplan.StatusException;
import com.hr.workplan.WorkVar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PostAdmin extends BaseDataOP
{
	/**
	 * Pool given to the constructor, kept so save can build its TableIndex; insertPostType and the
	 * permission checks use the inherited pool instead.
	 */
	protected Object curPool = null;
	
	/**
	 * Default passed to IncString.formatNull and to WorkVar.getTab in this class.
	 */
	private static final int ZERO = 0;
	
	public PostAdmin(Object pool)
	{
		super(pool);
		curPool = pool;
	}

	/**
	 * Reads the post's deptid and name, builds the container path through getPathByClassID and
	 * appends the escaped post name in red; returns "" when the post row does not exist, and
	 * appends the name only when the container path is non-empty.
	 */
	public String getPathByPostID(int postID)
	{
		String sql = "select deptid,postname from " + tab.get("postInfo","RunInfo") + " where id=" + postID;
		String[][] arr = queryRowAndCol(sql);
		if (arr == null || arr.length == 0)
			return "";
		else
		{
			// The deptid column is passed on as a class id, so its sign decides which branch of
			// getPathByClassID builds the path.
			int classID = IncString.formatNull(arr[0][0],ZERO);
			String path = getPathByClassID(classID);
			if (!path.equals(""))
				path += "><font color=red>" + htmlText(arr[0][1]) + "</font>";
			return path;
		}
	}


	/**
	 * Positive ids go straight to the department path; zero or negative ids are read as a posttype
	 * row id by absolute value.
	 */
	public String getPathByClassID(int classID)
	{
		String path = "";
		String className = "";
		String sql = "";
		if (classID > 0)
			path = HrmVar.getAllSuperDeptPath(classID,this);
		else
		{
			// Example: classID -7 reads posttype row 7, then returns the path of that row's
			// department followed by its escaped name in blue with the 班组 tag.
			sql = "select deptid,name from " + tab.get("posttype","RunInfo") + " where id=" + Math.abs(classID);
			String[] arr = queryLine(sql);
			className = arr[1];
			int deptid = IncString.formatInt(arr[0]);
			path = HrmVar.getAllSuperDeptPath(deptid,this) + "><font color=blue>" + htmlText(className) + "[班组]</font>";
		}
		return path;
	}

	/**
	 * One entry point for the post edit form: action "save" inserts or updates and returns the
	 * stored row, "delete" removes the post, type 3 loads the row for display, and every other
	 * case returns only deptid and parentID.
	 */
	public MyHash save(HttpServletRequest request,int type) throws StatusException
	{
		int id = Parm.iVar(request,"id");
		int checkid = Parm.iVar(request,"checkid");
		int roleid = Parm.iVar(request,"role");
		String action = Parm.sVar(request,"action");
		String sql = "";
		int deptID = Parm.iVar(request,"deptid");
		int parentID = Parm.getValueInt(request,"parentid",-1);
		// A deptid above 2000000 is treated as a category id, as in insertPostType: it becomes
		// parentID and the real department is read from that posttype row. Example: deptid 2000012
		// gives parentID 2000012 and deptID taken from posttype 2000012.
		if (deptID > 2000000)
		{
			parentID = deptID;
			deptID = getDeptId(deptID,2);
		}
		if (action.equals("save"))
		{
			String personids = Parm.sVar(request,"postPersonids");
			String partPersonids = Parm.sVar(request,"partPersons");
			int actNumber = IncString.formatNull(Parm.sVar(request,"actNumber"),0);
			int proNumber = IncString.formatNull(Parm.sVar(request,"proNumber"),0);
			int postGrade = IncString.formatNull(Parm.sVar(request,"postgrade"),0);
			String beizhu = Parm.sVar(request,"beizhu");
			String postname = Parm.sVar(request,"postname");
			String describ = Parm.sVar(request,"describ");
			// An id below 1 means a new row: the id comes from TableIndex and is also used as the
			// starting tabindex; the form's actNumber goes to the artnumber column, role to by3
			// and checkid to by4.
			if (id < 1)
			{
				TableIndex index = new TableIndex(this.curPool);
				id = index.getOkMaxID(WorkVar.getTab("postinfo",0),"runinfo","ID");
				int tabindex = id;
				sql = "insert into " + tab.get("postinfo","runinfo") + "(id,postname,deptid,parentid,personids,pronumber,artnumber,"
					+ "postgrade,beizhu,describ,tabindex,partPersonids,by3,by4) values(" + id + ",'" + sqlText(postname) + "',"
					+ deptID + "," + parentID + ",'" + sqlText(personids) + "'," + proNumber + "," + actNumber + "," + postGrade + ",'"
					+ sqlText(beizhu) + "','" + sqlText(describ) + "'," + tabindex + ",'" + sqlText(partPersonids) + "'," + roleid + "," + checkid + ")";
			}
			else
			{
				// Updates leave deptid, parentid and tabindex unchanged, so this path never moves
				// a post to another container or changes its sort position.
				sql = "update " + tab.get("postinfo","runinfo") + " set postname='" + sqlText(postname) + "',by3=" + roleid + ",by4=" + checkid
					+ ",personids='" + sqlText(personids) + "',pronumber=" + proNumber + ",artnumber="
					+ actNumber + ",postgrade=" + postGrade + ",beizhu='" + sqlText(beizhu) + "',describ='" + sqlText(describ) +"',partPersonids='" + sqlText(partPersonids)
					+ "' where id=" + id;
			}
			this.ExecSql(sql);
			// Re-reads the row through RowBean with fieldDefs, so the caller receives the stored
			// values, including an id that was just generated.
			sql	= "select * from " + tab.get("postinfo","runinfo") + " where ID = " + id;
			return new RowBean(sql,fieldDefs,this).Vals;
		}
		else if (action.equals("delete"))
		{
			// Falls through to the deptid/parentID hash below, which tells the caller which
			// container the post was in.
			deletePost(id,3);
		}
		else if (type == 3)
		{
			sql	= "select * from " + tab.get("postinfo","runinfo") + " where ID=" + id;
			return new RowBean(sql,fieldDefs,this).Vals;
		}
		// Result for delete and for plain navigation: only the resolved container ids, as strings.
		MyHash mh = new MyHash();
		mh.setIgnoreCase("deptid",deptID + "");
		mh.setIgnoreCase("parentID",parentID + "");
		return mh;
	}

	/**
	 * Stores the row count of arr as the post's artnumber and returns it; no write happens when
	 * the count already equals curNumber, and a null arr returns 0 without touching the row.
	 * Example: curNumber 3 and five rows writes artnumber=5 and returns 5.
	 */
	public int updateActNumber(String[][] arr,int curNumber,int id)
	{
		int uNumber = 0;
		if (arr != null)
		{
			uNumber = arr.length;
			if(curNumber != uNumber)
			{
				String sql = "update " + tab.get("postInfo","RunInfo") + " set artnumber=" + uNumber + " where id=" + id;
				this.ExecSql(sql);
			}
		}
		return uNumber;
	}


	/**
	 * Builds table rows for one user: the full posts first, then the part-time posts, each shown
	 * as its path. The first post shares a row with the user name and label, later posts get empty
	 * leading cells, and every post row is followed by a separator row; an empty list still emits
	 * one empty cell and its separator.
	 */
	public String checkInPost(int userId)
	{
		MyHash hash = getUserPost(userId);
		String post = hash.get("postIds");
		String partPost = hash.get("partIds");
		String reStr = "";
		//定义宏标记$HRM$为" >> "
		String userName = getName(userId,1);
		StringBuffer bStr = new StringBuffer();
		bStr.append("<TR><TD class=td1>" + userName +"</TD>");
		bStr.append("<TD class=td2>[定岗岗位]</TD>");
		if (post == null || post.equals(""))
		{
			//用户没定岗
			bStr.append("<TD class=td3 vAlign=center></TD></TR>");
			bStr.append("<TR><TD width=140></TD><TD class=tdbg colSpan=2></TD></TR>");
		}
		else
		{
			String[] postArr = Md5.split(post,",");
			for (int i = 0 ; i < postArr.length ; i ++)
			{
				reStr = this.getPathByPostID(IncString.formatNull(postArr[i],0));
				if (i == 0)
				{
					bStr.append("<TD class=td3 vAlign=center>" + reStr + "</TD>");
					bStr.append("</TR>");
					bStr.append("<TR><TD width=140></TD><TD class=tdbg colSpan=2></TD></TR>");
				}
				else
				{
					bStr.append("<TR> <TD class=td1></TD><TD class=td2></TD>");
					bStr.append("<TD class=td3 vAlign=center>" + reStr + "</TD>");
					bStr.append("</TR>");
					bStr.append("<TR><TD width=140></TD><TD class=tdbg colSpan=2></TD></TR>");
				}
			}
		}
		bStr.append("<TR><TD class=td1></TD><TD class=td2>[兼职岗位]</TD>");
		if (partPost == null || partPost.equals(""))
		{
			//用户没有兼职岗位
			bStr.append("<TD class=td3 vAlign=center></TD></TR>");
			bStr.append("<TR><TD width=140></TD><TD class=tdbg colSpan=2></TD></TR>");
		}
		else
		{
			String[] partArr = Md5.split(partPost,",");
			for (int i = 0 ; i < partArr.length ; i ++)
			{
				reStr = this.getPathByPostID(IncString.formatNull(partArr[i],0));
				if (i == 0)
				{
					bStr.append("<TD class=td3 vAlign=center>" + reStr + "</TD>");
					bStr.append("</TR>");
					bStr.append("<TR><TD width=140></TD><TD class=tdbg colSpan=2></TD></TR>");
				}
				else
				{
					bStr.append("<TR> <TD class=td1></TD><TD class=td2></TD>");
					bStr.append("<TD class=td3 vAlign=center>" + reStr + "</TD>");
					bStr.append("</TR>");
					bStr.append("<TR><TD width=140></TD><TD class=tdbg colSpan=2></TD></TR>");
				}
			}
		}					
		// The replacement runs once over the whole buffer, so it covers every path fragment
		// appended above.
		reStr = IncString.str_Replace(bStr.toString(),"$HRM$"," >> ");
		return reStr;
	}

	/**
	 * Concatenates the checkInPost rows for each id in the comma-separated list, in list order.
	 */
	public String getUsersPostHtml(String ids)
	{
		String[] userIdArr = Md5.split(ids,",");
		StringBuffer sbStr = new StringBuffer();
		String uesrHtml = "";
		for(int i=0;i<userIdArr.length;i++)
		{
			uesrHtml = checkInPost(IncString.formatInt(userIdArr[i]));
			sbStr.append(uesrHtml);
		}
		return sbStr.toString();
	}


	/**
	 * Returns the department names, then the category names, each followed by $HRM$, ending in a
	 * link to the post's edit page.
	 */
	public String getDeptAndPostName(String postID)
	{
		//根据定岗岗位列出所属的岗位类别与所在部门的路径，并用$HRM$分割
		//首先，根据岗位ID查询出父岗位类型与所在的部门
		String[] parentid = queryLine("select parentid,deptid from " + tab.get("postinfo","runinfo") + " where id=" + postID);
		String contectStr = "";
		// The concatenation operator in the LIKE pattern depends on the database type: || when
		// currentDBType is 1, + otherwise.
		int data = UserVar.getiVal("currentDBType");
		if(data==1)
		{
			contectStr = " || ";
		}else
		{
			contectStr = " + ";
		}
		if(parentid == null || parentid.equals(""))
		{
			return "";
		}
		String hierarchy = querySingleData("select HIERARCHY from "+tab.get("posttype","runinfo")+" where id="+parentid[0]);
		//查询出岗位类别
		String sql = "select name from "+tab.get("posttype","runinfo")+" where '"+hierarchy+"' LIKE HIERARCHY"+contectStr+"'%' order by HIERARCHY desc";
		String[] parents = queryColumn(sql);
		String returnStr = "";
		if(parents != null &&parents.length>0)
		{
			// Rows come deepest first, and prepending reverses them. Example: C, B, A gives
			// A$HRM$B$HRM$C$HRM$, so the root ends up on the left.
			for(int i=0;i<parents.length;i++)
			{
				returnStr = parents[i]+"$HRM$"+returnStr;
			}
		}
		//查询部门
		String deptid = parentid[1];
		hierarchy = querySingleData("select HIERARCHY from "+tab.get("deptinfo","runadmin")+" where id="+deptid);
		// The same ancestor lookup for the department, skipping ids 1 and below; its names are
		// prepended, so they end up in front of the category names.
		sql = "select name from "+tab.get("deptinfo","runadmin")+" where '"+hierarchy+"' LIKE HIERARCHY"+contectStr+"'%' and id>1 order by HIERARCHY desc";
		String[] depts = queryColumn(sql);
		if(depts != null &&depts.length>0)
		{
			for(int i=0;i<depts.length;i++)
			{
				returnStr = depts[i]+"$HRM$"+returnStr;
			}
		}
		returnStr += "<a href=\" editPost.jsp?type=3&id="+postID+"\" >"+getName(IncString.formatInt(postID),4)+"</a>";
		return returnStr;
	}


	/**
	 * Collects user ids from the posts under a category and all its descendants, keeping only ids
	 * that are found in the user table.
	 */
	public String[] getAllUser(String postTypeId)
	{
		//首先查询出指定岗位类别的所有子岗位类别ID
		String hierarchy = querySingleData("select HIERARCHY from "+tab.get("posttype","runinfo")+" where id="+postTypeId);
		// The prefix match on HIERARCHY selects the category itself and every descendant.
		String sql = "SELECT id FROM "+tab.get("POSTTYPE","runinfo")+" WHERE (HIERARCHY LIKE '"+hierarchy+"%')";
		String[] postTypeArr = queryColumn(sql);
		String postTypeIds = HrmTool.contectIds(postTypeArr,"','");
		//查询以上岗位类别下的所有定岗岗位类别的用户ID串(personids)
		sql = "select personIds from "+tab.get("postinfo","runinfo")+" where parentid in ('"+postTypeIds+"')";
		String[] personIdArr = queryColumn(sql);
		String personids = HrmTool.contectIds(personIdArr,"','");
		//查询用户表中存在的这些用户
		sql = "select id from "+tab.get("userinfo","runadmin")+" where id in ('"+personids+"')";
		return queryColumn(sql);
	}
	/**
	 * Returns the ids of posts listing the user in personids under "postIds" and in partpersonids
	 * under "partIds", each as a comma-joined string.
	 */
	public MyHash getUserPost(int userId)
	{
		MyHash reHash = new MyHash();
		// The four patterns match the id at the start, at the end, in the middle or as the whole
		// list, so 12 matches "3,12,40" through '%,12,%' but not "112" or "123".
		String sql = "SELECT ID FROM " + tab.get("postinfo","runinfo")
			+ " where personids like '" + userId + ",%' or personids like '%,"
			+ userId + "' or personids like '%,"
			+ userId + ",%' or personids like '" + userId + "'";
		String[] idArr = queryColumn(sql);
		sql = "SELECT ID FROM " + tab.get("postinfo","runinfo")
			+ " where partpersonids like '" + userId + ",%' or partpersonids like '%,"
			+ userId + "' or partpersonids like '%,"
			+ userId + ",%' or partpersonids like '" + userId + "'";
		String[] partIds = queryColumn(sql);
		String ids = "";
		ids = HrmTool.contectIds(idArr,",");
		reHash.set("postIds",ids);
		ids = HrmTool.contectIds(partIds,",");
		reHash.set("partIds",ids);
		return reHash;
	}


	/**
	 * Doubles single quotes so the value stays inside its SQL string literal: it's becomes it''s.
	 */
	private static String sqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Ampersand is replaced first so the entities added by the later replacements are not escaped
	 * again; "<b>" becomes "&lt;b&gt;".
	 */
	private static String htmlText(String value)
	{
		return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * The hierarchy is the parent's hierarchy string followed directly by the new id, so every
	 * descendant starts with its ancestors' strings, which the prefix LIKE queries rely on.
	 */
	private String buildHierarchy(int parentid,int id)
	{
		String parenthierarchy = IncString.formatNull(querySingleData("select hierarchy from "+tab.get(WorkVar.getTab("posttype",ZERO),"runinfo")+" where id="+parentid));
		return parenthierarchy + id;
	}

	/**
	 * Type 1 gives -1 (no parent), type 2 reads the posttype row, type 3 reads the postinfo row,
	 * and any other type returns id unchanged.
	 */
	private int getParentId(int id,int type)
	{
		int parentID = id;
		if (type == 1)
		{
			// type==1当然就是没有ParentID
			parentID = -1;   //用-1表示无父节点的状态
		}
		else if (type == 2)
		{
			// type==2,那么根据岗位类型ID直接去取即可
			parentID = IncString.formatInt(querySingleData("select parentid from " + tab.get("posttype","runinfo") + " where id=" + id));
		}
		else if (type == 3)
		{
			//type==3，根据岗位ID直接去取即可
			parentID = IncString.formatInt(querySingleData("select parentid from " + tab.get("postinfo","runinfo") + " where id=" + id));
		}
		return parentID;
	}


	/**
	 * Types 1 and 2 read posttype, 3 and 4 read postinfo; odd types select top-level rows of a
	 * department, even types select children of a parent. An unknown type leaves the result empty,
	 * which formatNull turns into -1.
	 */
	private int getMaxTabIndex(int id,int type) throws StatusException
	{
		String sql = "";
		String returnstr = "";
		if (type == 1)
		{
		sql = "select max(tabindex) from " + tab.get("postType","runinfo") + " where deptid=" + id + " and parentid=-1";
		returnstr = querySingleData(sql);
		}
		else if (type == 2)
		{
		sql = "select max(tabindex) from " + tab.get("postType","runinfo") + " where parentid=" + id;
		returnstr = querySingleData(sql);
		}
		else if (type == 3)
		{
			sql = "select max(tabindex) from " + tab.get("postinfo","runinfo") + " where deptid=" + id + " and parentid=-1";
			returnstr = querySingleData(sql);
		}
		else if (type == 4)
		{
			sql = "select max(tabindex) from " + tab.get("postinfo","runinfo") + " where parentid=" + id;
			returnstr = querySingleData(sql);
		}
		return IncString.formatNull(returnstr,-1);
	}
	/**
	 * Strips one leading and one trailing comma so ",3,5," becomes "3,5" for the IN list; null or
	 * empty input returns an empty array without querying.
	 */
	public String[][] getPostPerson(String ids) throws StatusException
	{
		if (ids == null || ids.equals(""))
		{
			return new String[0][0];
		}
		ids = ids.trim();
		if (ids.startsWith(","))
		{
			ids = ids.substring(1);
		}
		if (ids.endsWith(","))
		{
			ids = ids.substring(0,ids.length() - 1);
		}
		String sql = "select id,name from " + tab.get("userinfo","runadmin") + " where id in(" + ids  + ")";
		String[][] temp = new String[0][0];
		temp = IncString.copyArray(temp,queryRowAndCol(sql));
		return temp;
	}


	/**
	 * Changes only the category's name, note and number (by5); hierarchy, parent and department
	 * stay as they are.
	 */
	public void update(HttpServletRequest request) throws StatusException
	{
		String sql = "";
		int id = Parm.iVar(request,"upid");
		String typeNumber = Parm.sVar(request,"typenumber");
		String name =Parm.sVar(request,"posttypename");
		String beizhu = Parm.sVar(request,"beizhu");
		sql = "update " + tab.get("posttype","runinfo") + " set name='" + sqlText(name) + "',beizhu='" + sqlText(beizhu) + "',by5='" + sqlText(typeNumber) +"' where id=" + id;
		this.ExecSql(sql);
	}


	/**
	 * Removes every post whose deptid equals the argument.
	 */
	public void deleteAllPost(int deptIDorClassID)
	{
		String sql = "delete from " + tab.get("postInfo","RunInfo") + " where deptid=" + deptIDorClassID;
		this.ExecSql(sql);
	}
	
	public void deletePostType(int id) throws StatusException
	{
		deletePostTypeRecursive(id);
	}
	
	/**
	 * Ids of 3000000 or more are deleted as single post rows; all others are deleted as category
	 * trees.
	 */
	public void delete(String[] ids) throws StatusException
	{
		for (int i = 0 ; i < ids.length ; i ++)
		{
			if (IncString.formatInt(ids[i]) >= 3000000)
				deletePost(IncString.formatInt(ids[i]),1);
			else
				deletePostTypeRecursive(IncString.formatInt(ids[i]));
		}
	}
	/**
	 * Moves each checked row one place up or down within its parent and returns ",id1,id2,"
	 * listing the checked ids. Any table value other than posttype or postinfo returns "," without
	 * any change.
	 */
	public String sort(HttpServletRequest request)
	{
		int type = Parm.iVar(request,"type"); //为1时按部门下的顶层节点排序
		int parentid = Parm.iVar(request,"id");
		String returnstr = ",";
		String sql = "";
		String sorttype = Parm.sVar(request,"sorttype");
		String[] checkstr = Parm.getValues(request,"objids");
		String[][] list = new String[0][0];
		String table = Parm.sVar(request,"table");
		if (!"posttype".equalsIgnoreCase(table) && !"postinfo".equalsIgnoreCase(table))
			return returnstr;
		String parent = "parentid";
		// With type 1 the condition becomes "parentid=-1 and deptid=<id>", the top-level rows of a
		// department.
		if (type == 1)
			parent = "parentid=-1 and deptid";
		if (sorttype.equals("up"))
		{
			sql = "select id,tabindex from " + tab.get(table,"runinfo") + " where " + parent + "=" + parentid + " order by tabindex";
			list = this.queryRowAndCol(sql);
			String temp = "";
			for (int i = 0 ;i < checkstr.length ; i++)
			{
				returnstr += checkstr[i] + ",";
				for (int j = 0 ; j < list.length ; j ++)
				{
					// Swaps ids between positions j and j-1 while the tabindex values stay in
					// place, then writes both rows. Example: [(A,1),(B,2)] with B checked becomes
					// B=1 and A=2. The swap is also made in list, so later checked ids see the new
					// order.
					if(IncString.formatInt(list[j][0]) == IncString.formatInt(checkstr[i]) && j > 0)
					{
						temp = list[j][0];
						list[j][0] = list[j - 1][0];
						list[j - 1][0] = temp;
						updateTabIndex(table,list[j][0],list[j][1]);
						updateTabIndex(table,list[j - 1][0],list[j - 1][1]);
					}
				}
			}
		}
		else if (sorttype.equals("down"))
		{
			sql = "select id,tabindex from " + tab.get(table,"runinfo") + " where " + parent + "=" + parentid + " order by tabindex desc";
			list = this.queryRowAndCol(sql);
			String temp = "";
			// Checked ids are walked in reverse over a descending list, so moving a row one step
			// here raises its tabindex, and adjacent checked rows keep their relative order.
			for (int i = checkstr.length - 1 ;i >= 0 ; i --)
			{
				returnstr += checkstr[i] + ",";
				for (int j = 0 ; j < list.length ; j ++)
				{
					if(IncString.formatInt(list[j][0]) == IncString.formatInt(checkstr[i]) && j > 0)
					{
						temp = list[j][0];
						list[j][0] = list[j - 1][0];
						list[j - 1][0] = temp;
						updateTabIndex(table,list[j][0],list[j][1]);
						updateTabIndex(table,list[j - 1][0],list[j - 1][1]);
					}
				}
			}
		}
		return returnstr;
	}
	private void updateTabIndex(String table,String id,String index)
	{
		String sql = "update " + tab.get(table,"runinfo") + " set tabindex=" + index + " where id=" + id;
		this.ExecSql(sql);
	}

	/**
	 * Order: posts under the category, then the category row, then each child category
	 * recursively; children are found by parentid, so deleting the parent row first does not hide
	 * them.
	 */
	private void deletePostTypeRecursive(int id) throws StatusException
	{
		if (ifHasPost(id))
		{
			deletePost(id,2);
		}
		this.ExecSql("delete from " + tab.get("posttype","runinfo") + " where id=" + id);
		if (ifHasPostType(id))
		{	
			String sql = "";
			String[] childType = queryColumn("select id from "	+ tab.get("posttype","runinfo") + " where parentid=" + id);
			for (int i = 0 ;i < childType.length ; i ++)
			{
				deletePostTypeRecursive(IncString.formatInt(childType[i]));
			}
		}
	}

	/**
	 * Type 2 deletes every post whose parentid is id; any other type deletes the single post with
	 * that id.
	 */
	public void deletePost(int id,int type) throws StatusException
	{
		String sql = "";
		if (type == 2)
		{
			sql = "delete from " + tab.get("postinfo","runinfo") + " where parentid=" + id;
		}
		else
		{
			sql = "delete from " + tab.get("postinfo","runinfo") + " where id=" + id;
		}
		this.ExecSql(sql);
	}
	/**
	 * Ids below 2000000 are taken as departments and checked for top-level posts (parentid -1);
	 * larger ids are checked for posts with that parentid.
	 */
	public boolean ifHasPost(int id)
	{
		String sql = "";
		if (id < 2000000)
		{
			sql = "select id from " + tab.get("postinfo","runinfo") + " where deptid=" + id + " and parentid=-1";

		}
		else
		{
			sql = "select id from " + tab.get("postinfo","runinfo") + " where parentid=" + id;
		}
		String[] str = queryColumn(sql);
		return str.length > 0;
	}
	/**
	 * Same split as ifHasPost, but over the posttype table.
	 */
	public boolean ifHasPostType(int id)
	{
		String sql = "";
		if (id < 2000000)
		{
			sql = "select * from " + tab.get("posttype","runinfo") + " where deptid=" + id + " and parentid=-1";

		}
		else
		{
			sql = "select * from " + tab.get("posttype","runinfo") + " where parentid=" + id;
		}
		String[] str = queryColumn(sql);
		return str.length > 0;
	}
	/**
	 * Called here with type 1 for a user id and type 4 for a post id.
	 */
	public String getName(int id,int type)
	{
		return HrmVar.MyName(id,type,this);
	}

	/**
	 * Type 1 returns id itself, type 2 reads deptid from posttype, and any other type reads it
	 * from postinfo.
	 */
	private int getDeptId(int id,int type)
	{
		int deptid = 0;
		String sql = "";
		String table = (type == 2)?"posttype":"postinfo";
		if (type == 1)
			deptid = id;
		else
		{
			deptid = IncString.formatInt(querySingleData("select deptid from " + tab.get(table,"runinfo") + " where id=" + id));
		}
		return deptid;
	}

	public boolean ifCanCreate(int id)
	{
		return true;
	}

	/**
	 * A typeid above 2000000 nests the new category under that category and takes its department;
	 * otherwise typeid is the department and parentID stays -1. The generated id also becomes the
	 * tabindex and the last part of the hierarchy.
	 */
	public void insertPostType(HttpServletRequest request)
	{
		int typeid = Parm.iVar(request,"id");
		int type = Parm.iVar(request,"type");
		String typeNumber = Parm.sVar(request,"typenumber");
		String name = Parm.sVar(request,"posttypename");
		String beizhu = Parm.sVar(request,"beizhu");
		String sql = "";
		int id = 0;
		int deptid = 0;
		int parentID = -1;
		if (typeid > 2000000)
		{
			//岗位类别
			parentID = typeid;
			deptid = getDeptId(typeid,2);
		}
		else
		{
			//部门
			deptid = typeid;
		}
		TableIndex index = new TableIndex(pool);
		id = index.getOkMaxID("posttype","runinfo","ID");
		int tabindex = id;
		String hierarchy = buildHierarchy(parentID,id);
		sql = "insert into " + tab.get("posttype","runinfo") + "(id,name,deptid,hierarchy,parentID,tabindex,beizhu,by5) values("
			+ id + ",'" + sqlText(name) + "'," + deptid + ",'" + sqlText(hierarchy) + "'," + parentID + "," + tabindex + ",'" + sqlText(beizhu) + "','" + sqlText(typeNumber) + "')";
		this.ExecSql(sql);
	}

	/**
	 * One row per postinfo column: name, type and length, then two flag values; RowBean reads with
	 * it and createTab builds the table from it.
	 */
	private static String[][] fieldDefs = {
			{"ID", Constants.fieldTypeNumber, "10", "0", "1"},
			{"postname", "varchar", "10", "0", "1"},
			{"deptID", Constants.fieldTypeNumber, "100", "0", "0"},
			{"parentid", Constants.fieldTypeNumber, "10", "1", "0"},
			{"personids", "varchar", "100", "1", "0"},
			{"pronumber", Constants.fieldTypeNumber, "10", "1", "0"},
			{"artnumber", Constants.fieldTypeNumber, "10", "1", "0"},
			{"postgrade", Constants.fieldTypeNumber, "10", "1", "0"},
			{"describ", "varchar", "2000", "1", "0"},
			{"beizhu", "varchar", "500", "1", "0"},
			{"tabindex", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by1", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by2", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by3", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by4", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by5", "varchar", "100", "1", "0"},
			{"by6", "varchar", "100", "1", "0"},
			{"by7", "varchar", "100", "1", "0"},
			{"by8", "varchar", "100", "1", "0"},
			{"by9", "varchar", "100", "1", "0"},
			{"by10", "varchar", "100", "1", "0"},
			{"partPersonids", "varchar", "2000", "1", "0"}
		};

	public boolean isSysAdmin(int userid)
	{
		//判断是不是系统管理员
		SubReadDataOP sub = new SubReadDataOP(pool);
		// Checks the "处理" permission on HrmVar.FunGwwh, while isLocalAdmin checks the literal
		// "岗位维护" item.
		return sub.queryOneItemPermit(HrmVar.HrSysName,HrmVar.FunGwwh,"处理",userid);
	}

	public boolean isLocalAdmin(int userid)
	{
		//判断是不是局部管理员
		SubReadDataOP sub = new SubReadDataOP(pool);
		return sub.queryOneItemPermit(HrmVar.HrSysName,"岗位维护","处理",userid);
	}


	/**
	 * Drops any existing postinfo table before recreating it from fieldDefs, so all post rows are
	 * lost.
	 */
	public static void createTab(BaseDataOP op,int num)
	{
		if (op.ifExistsTab("postinfo","runinfo"))
		{
			String sql = "drop table " + tab.get("postinfo","runinfo");
			op.ExecSql(sql);
		}
		String sql = Constants.BuildCreateTabSql("runInfo.dbo.PostInfo",fieldDefs);
		op.ExecSql(sql);
	}



	public static void ge(HttpServletRequest request,HttpServletResponse response)
	{
	}


	/**
	 * Builds a PostAdmin on the shared ConnectionPool pool and prints a blank line; it runs no
	 * queries.
	 */
	public static void main(String[] args)
	{
		PostAdmin maa = new PostAdmin(ConnectionPool.getPool());
			
		System.out.println();
	}

}
