/*
 * Manages a tree of resource categories in the resourceType table, linked by Superior_ID, and
 * resources in the resourceInfo table, linked to a category by WZTypeId. Most methods take a type
 * argument where 1 selects the category table and 2 the resource table, build a SQL string and run
 * it through query and execute methods inherited from BaseDataOP. addInfo takes the next id and
 * sort index from getNextId_Index, checks that the code is unique among siblings, derives
 * codesetid, perentcodeid and codekey from the parent category, then inserts. getObjectList and
 * getObjInfoStr render HTML fragments whose buttons call page-side functions such as addnewType,
 * delType, sortType, changeInfo and moveOut. Database text goes through escHtmlText before it is
 * shown, and code values go through escSqlText before they are embedded in SQL.
 */
package com.hr.hrm.resource;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class WuZiManager extends BaseDataOP {

	/**
	 * Holds no fields of its own, so all connection state lives in the BaseDataOP built from pool.
	 */
	public WuZiManager(Object pool) {
		super(pool); // 调用父类的构造方法
	}

	/**
	 * Doubles each single quote so the text can sit inside a '...' SQL literal, for example
	 * O'Brien becomes O''Brien, and null stays null.
	 */
	private static String escSqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Ampersand is replaced first so the ampersands in the entities added later are not escaped
	 * again; for example a<b becomes a&lt;b, and null input returns null.
	 */
	private static String escHtmlText(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * 得到下一个数据类别的ID值和TabIndex值
	 *
	 * @param type
	 *            1.资源类别 2.资源
	 * @return String[0] ID String[1] TabIndex
	 */
	public String[] getNextId_Index(int type) {
		String sql = "";
		String[] value = { "1", "1" };
		if (type == 1)
			sql = "select max(id),max(TabIndex) from " + tab.get("resourceType");
		else if (type == 2)
			sql = "select max(id),max(TabIndex) from " + tab.get("resourceInfo");
		// queryLine returns the single result row as max(id) and max(TabIndex); a null row falls
		// back to the defaults.
		value = queryLine(sql);
		if (value == null)
			return new String[] { "1", "1" };
		// Both maxima are SQL NULL when the table is empty, which also yields {"1","1"}; otherwise
		// each is incremented, so max id 7 and max TabIndex 3 give {"8","4"}.
		if ((value[0] != null) && (value[1] != null)) {
			int id = IncString.formatInt(value[0]);
			int index = IncString.formatInt(value[1]);
			// Negative maxima are clamped to 0, so the returned values are never below 1.
			if (id < 0)
				id = 0;
			if (index < 0)
				index = 0;
			value[0] = (id + 1) + "";
			value[1] = (index + 1) + "";
			return value;
		}
		return new String[] { "1", "1" };
	}

	/**
	 * 添加一个记录信息
	 *
	 * @param type
	 *            1.资源类别 2.资源
	 */
	public String addInfo(int type, String[] value, HttpServletRequest request) {
		String sql = "";
		// The next id and index are computed from the current maxima before any validation, and
		// nothing reserves them between this read and the insert.
		String[] nextid_index = getNextId_Index(type);
		// Returns an error message on failure and an empty string on success, so callers test the
		// result against "".
		String codeitemid = Parm.getValueStr(request, "codeitemid", "").trim();
		if (codeitemid.equals(""))
			return "代码不能为空! ";
		if (type == 1) {
			// For categories, value must hold Superior_ID, Name and Description in that order,
			// because the loop below appends its entries right after Id to match the column list.
			String superid = value[0];
			// Uniqueness is checked only among siblings, meaning rows with the same Superior_ID.
			sql = "select name from " + tab.get("resourceType") + " where codeitemid='" + escSqlText(codeitemid) + "'"
					+ " and Superior_ID='" + superid + "'";
			String typename = querySingleData(sql);
			if (typename != null)
				return "类别代码[" + codeitemid + "]以被(" + typename + ")占用! ";
			// 得到codeset,perent
			String codesetid = codeitemid;
			String perentcodeid = codeitemid;
			String codekey = codeitemid;
			// A parent of "-1" marks a top-level category, where codesetid, perentcodeid and
			// codekey all equal the new code; otherwise codesetid comes from the parent,
			// perentcodeid is the parent's codeitemid, and codekey is parent codesetid plus own
			// code, e.g. "A1" and "05" give "A105".
			if (!superid.equals("-1")) {
				sql = "select codesetid,codeitemid from " + tab.get("resourceType") + " where id='" + superid + "'";
				String[] info = queryLine(sql);
				if ((info == null) || (info[0] == null))
					return "得到父类别代码出错! ";
				codesetid = info[0];
				perentcodeid = info[1];
				codekey = codesetid + "" + codeitemid;
			}
			sql = "insert into " + tab.get("resourceType")
					+ "(Id,Superior_ID,Name,Description,TabIndex,codesetid,codeitemid,perentcodeid,codekey) values('"
					+ nextid_index[0] + "'";
			// Entries are appended verbatim, so value must have exactly three elements or the
			// value count will not match the nine listed columns.
			for (int i = 0; i < value.length; i++) {
				sql += ",'" + value[i] + "'";
			}
			sql += ",'" + nextid_index[1] + "','" + escSqlText(codesetid) + "','" + escSqlText(codeitemid) + "','"
					+ escSqlText(perentcodeid) + "','" + escSqlText(codekey) + "') ";

			ExecSql(sql);
		} else if (type == 2) {
			// For resources, uniqueness is checked among resources of the same category, WZTypeId
			// = value[0].
			sql = "select name from " + tab.get("resourceInfo") + " where codeitemid='" + escSqlText(codeitemid) + "'"
					+ " and WZTypeId='" + value[0] + "'";
			String typename = querySingleData(sql);
			if (typename != null)
				return "资源代码[" + codeitemid + "]以被(" + typename + ")占用! ";
			// 得到父类的codesetid,codeitemid
			String superid = value[0];
			String codesetid = "";
			String perentcodeid = "";
			String codekey = "";
			// A resource must belong to a category, so the top-level marker is rejected here.
			if (superid.equals("-1"))
				return "得到父类别代码出错! ";
			sql = "select codesetid,codeitemid from " + tab.get("resourceType") + " where id='" + superid + "'";
			String[] info = queryLine(sql);
			if ((info == null) || (info[0] == null))
				return "得到父类别代码出错! ";
			codesetid = info[0];
			// For a resource, perentcodeid is its own code rather than the parent's; codekey is
			// still the parent category's codesetid plus the new code.
			perentcodeid = codeitemid;
			codekey = codesetid + "" + codeitemid;
			// parmValue is not trimmed here, unlike in updateInfo.
			String parmValue = Parm.getValueStr(request, "parmValue", "");
			sql = "insert into " + tab.get("resourceInfo")
					+ " (Id,WZTypeId,Name,Description,TabIndex,codesetid,codeitemid,perentcodeid,codekey,parmValue)"
					+ " values('" + nextid_index[0] + "'";
			// value holds WZTypeId, Name and Description, matching the columns after Id.
			for (int i = 0; i < value.length; i++) {
				sql += ",'" + value[i] + "'";
			}
			sql += ",'" + nextid_index[1] + "','" + escSqlText(codesetid) + "','" + escSqlText(codeitemid) + "','"
					+ escSqlText(perentcodeid) + "','" + escSqlText(codekey) + "','" + escSqlText(parmValue) + "' ) ";

			ExecSql(sql);
		}
		// An empty string is also returned when type is neither 1 nor 2, and in that case nothing
		// is written.
		return "";
	}

	/**
	 * 修改一个记录的信息，主要是修改Name和Description值 id：需要修改记录的ID type: 1.资源类别 2.资源
	 */
	public String updateInfo(int type, String[] value, String id, HttpServletRequest request) {
		String sql = "";
		// 修改资源时还要修改资源的values还有codeset
		String codeitemid = Parm.getValueStr(request, "codeitemid", "").trim();
		String parmValue = Parm.getValueStr(request, "parmValue", "").trim();
		// Both arrays map value[0] to Name and value[1] to Description, so here value starts with
		// Name, unlike in addInfo, and needs at least two entries.
		String[] filds1 = { "Name", "Description" };
		String[] filds2 = { "Name", "Description" };
		if (type == 1) {
			// The duplicate check excludes the record itself and compares only against rows
			// sharing its current Superior_ID, read through the subquery.
			sql = "select name from " + tab.get("resourceType") + " where  id<>'" + id + "'" + " and  codeitemid='"
					+ escSqlText(codeitemid) + "'" + " and Superior_ID=(select Superior_ID from resourceType where id='" + id
					+ "')";
			String typename = querySingleData(sql);
			if (typename != null)
				return "类别代码[" + codeitemid + "]以被(" + typename + ")占用! ";

			// For a category only codeitemid, Name and Description are written.
			sql = "update " + tab.get("resourceType") + " set codeitemid='" + escSqlText(codeitemid) + "' ";
			String t_sql = "";
			for (int i = 0; i < filds1.length; i++) {
				t_sql += "," + filds1[i] + "='" + value[i] + "'";
			}
			sql += t_sql + " where id='" + id + "'";
			ExecSql(sql);

		} else if (type == 2) {
			sql = "select name from " + tab.get("resourceInfo") + " where  id<>'" + id + "'" + " and  codeitemid='"
					+ escSqlText(codeitemid) + "'" + " and WZTypeId=(select WZTypeId from resourceInfo where id='" + id + "')";
			String typename = querySingleData(sql);
			if (typename != null)
				return "资源代码[" + codeitemid + "]以被(" + typename + ")占用! ";

			// The record's own codesetid, inherited from its category at insert, prefixes the new
			// codekey; codesetid "A1" with new code "07" gives codekey "A107" and perentcodeid
			// "07".
			sql = "select codesetid from resourceInfo where id='" + id + "'";
			typename = querySingleData(sql);
			if (typename == null)
				return "得到资源代码[" + codeitemid + "]父类出错! ";
			String codekey = typename + "" + codeitemid;
			sql = "update " + tab.get("resourceInfo") + " set codekey='" + escSqlText(codekey) + "',perentcodeid='"
					+ escSqlText(codeitemid) + "',codeitemid='" + escSqlText(codeitemid) + "',parmValue='"
					+ escSqlText(parmValue) + "'";
			String t_sql = "";
			for (int i = 0; i < filds2.length; i++) {
				t_sql += "," + filds2[i] + "='" + value[i] + "'";
			}
			sql += t_sql + " where id='" + id + "'";
			ExecSql(sql);
		}
		return "";
	}

	/**
	 * 修改一个记录的排序号 type: 1.资源类别 2.资源
	 */
	public void updateSort(String id, String index, int type) {
		String sql = "";
		if (type == 1)
			sql = "update " + tab.get("resourceType") + " set TabIndex='" + index + "' " + "where id='" + id + "'";
		else if (type == 2)
			sql = "update " + tab.get("resourceInfo") + " set TabIndex='" + index + "' " + "where id='" + id + "'";
		// index is written as a quoted literal into TabIndex, which getObjectAll and getObjectList
		// sort by.
		ExecSql(sql);
	}

	/**
	 * 修改一个记录的上级ID信息 id:需要修改的资源信息的id superid：上级资源信息的id type:1.资源类别 2.资源
	 */
	public void updateSuperInfo(String id, String superid, int type) {
		// Moves a category under another parent, or a resource into another category; code columns
		// such as codekey keep their old values.
		String sql = "";
		if (type == 1) {
			sql = "update " + tab.get("resourceType") + " set Superior_ID='" + superid + "' where id='" + id + "'";

		} else if (type == 2) {
			sql = "update " + tab.get("resourceInfo") + " set WZtypeid='" + superid + "' where id='" + id + "'";
		}
		ExecSql(sql);
	}

	/**
	 * 删除一个记录的信息 type: 1.资源类别 2.资源
	 */
	public void delInfo(int type, String id) {
		String sql = "";
		// Deletes the category row, then all descendant categories and their resources via
		// deleteSubTypes, then the resources directly in this category.
		if (type == 1) {
			sql = "delete from " + tab.get("resourceType") + "  where id='" + id + "'";
			ExecSql(sql);
			deleteSubTypes(id);
			sql = "delete from " + tab.get("resourceInfo") + "  where WZtypeid='" + id + "'";
			ExecSql(sql);
		} else if (type == 2) {
			sql = "delete from " + tab.get("resourceInfo") + "  where id='" + id + "'";
			ExecSql(sql);
		}
	}

	/**
	 * 递归删除资源类别的子资源类别
	 */
	private void deleteSubTypes(String id) {
		// Works depth-first: for a chain A to B to C, the call for A recurses into B and then C,
		// deletes rows under C and C's resources, then B's children and resources, then finally
		// the rows under A; the Superior_ID links must form a tree for the recursion to end.
		String sql = "select id from " + tab.get("resourceType") + "  where Superior_ID='" + id + "'";
		// Each returned row holds a single id column, read as value[i][0].
		String[][] value = queryRowAndCol(sql);
		for (int i = 0; i < value.length; i++) {
			deleteSubTypes(value[i][0]);
			sql = "delete from " + tab.get("resourceType") + "  where Superior_ID='" + value[i][0] + "'";
			ExecSql(sql);
			sql = "delete from " + tab.get("resourceInfo") + "  where WZtypeid='" + value[i][0] + "'";
			ExecSql(sql);
		}
		sql = "delete from " + tab.get("resourceType") + "  where Superior_ID='" + id + "'";
		ExecSql(sql);
	}

	/**
	 * 得到某资源类别下的子类别或资源的信息 id:资源类别的id type: 1.资源类别 2.资源
	 */
	public String[][] getObjectAll(String id, int type) {
		String sql = "";
		if (type == 1)
			sql = "select ID,Name,Description,TabIndex from " + tab.get("resourceType") + " where superior_id='" + id
					+ "' order by TabIndex";
		else if (type == 2)
			sql = "select ID,Name,Description,TabIndex from " + tab.get("resourceInfo") + " where WZTypeId='" + id
					+ "' order by TabIndex";

		// Rows hold ID, Name, Description and TabIndex, ordered by TabIndex.
		return queryRowAndCol(sql);

	}

	/**
	 * 得到某资源类别下的子类别或资源的信息的列表 id:资源类别的id type: 1.资源类别 2.资源
	 */
	public String getObjectList(String id, int type) {
		// Returns an empty string rather than an empty table when the category has no children of
		// the given type.
		if (!isChild(id, type))
			return "";
		StringBuffer str = new StringBuffer();
		// Each entry pairs header text with a width attribute for the checkbox, sequence, name,
		// remark and code columns.
		String[][] tdinfo = { { "&nbsp;", "width='5%'" }, { "序号", "width='7%'" }, { "类别名称", "width='40%'" },
				{ "备 注", "width='40%'" }, { "代码", "width='10%'" } };
		String[][] tdinfo1 = { { "&nbsp;", "width='5%'" }, { "序号", "width='7%'" }, { "资源名称", "width='40%'" },
				{ "备 注", "width='40%'" }, { "代码", "width='10%'" } };
		String sql = "";
		// These arrays are indexed by type, so slot 0 is unused and a type above 2 throws
		// ArrayIndexOutOfBoundsException.
		String[] titlename = { "", "子类别列表", "资源列表" };
		/** 标题名称 */
		String title = "资源类别";/** 大标题 */
		String[] buname = { "", "子类别", "资源" };/** 按扭名称 */
		String buttonName = buname[type];
		// id always names a category here, so the title is looked up with type 1 even when listing
		// resources.
		if (!id.equals("-1"))
			title = getName(id, 1);

		str.append("<table width='500' border='0' cellspacing='0' cellpadding='0' "
				+ "align='center' height='40' ><tr><td align='center'><font style='font-size:13px'>[" + escHtmlText(title) + "]"
				+ titlename[type] + "</font></td></tr></table>"
				+ "<TABLE class='bgcolor1'  border='0' cellspacing='1' cellpadding='1' align='center' width='500' >");

		if (type == 1) {
			sql = "select ID,Name,Description,codekey from " + tab.get("resourceType")
					+ " where superior_id='" + id + "' order by TabIndex";
			String[][] sResult = queryRowAndCol(sql);

			str.append("<TR class='bgcolor2' >");
			for (int i = 0; i < tdinfo.length; i++) {
				str.append("<td " + tdinfo[i][1] + " >" + tdinfo[i][0] + "</td>");
			}
			str.append("</TR>");

			for (int i = 0; i < sResult.length; i++) {
				// Rows alternate classes: even indexes use bgcolor3 and odd ones use bgcolor4.
				String t_class = "bgcolor3";
				if (i % 2 == 1)
					t_class = "bgcolor4";

				str.append("<tr class='" + t_class + "'>");
				// Checkboxes named ids carry each record's ID, and the sequence cell shows i+1
				// rather than the stored TabIndex.
				str.append("<td><input type='checkbox' name='ids' value='" + sResult[i][0] + "'></td><td align='center'>"
						+ (i + 1) + "</td>");
				// j runs from 1 to 3, so it shows Name, Description and codekey, and it is bounded
				// by the header count minus one.
				for (int j = 1; j < tdinfo.length - 1; j++) {
					str.append("<td>" + escHtmlText(sResult[i][j]) + "</td>");
				}
				str.append("</tr>");
			}
			str.append("</table><br>");
		} else if (type == 2) {
			// The extra wztypeid column is used only to build the edit link for each resource
			// name.
			sql = "select ID,Name,Description,codekey,wztypeid from " + tab.get("resourceInfo")
					+ " where WZTypeId='" + id + "' order by TabIndex";
			String[][] sResult = queryRowAndCol(sql);

			str.append("<TR class='bgcolor2' >");
			for (int i = 0; i < tdinfo1.length; i++) {
				str.append("<td " + tdinfo1[i][1] + " >" + tdinfo1[i][0] + "</td>");
			}
			str.append("</TR>");

			for (int i = 0; i < sResult.length; i++) {
				String t_class = "bgcolor3";
				if (i % 2 == 1)
					t_class = "bgcolor4";

				str.append("<tr class='" + t_class + "'>");
				str.append("<td><input type='checkbox' name='ids' value='" + sResult[i][0] + "'></td><td align='center'>"
						+ (i + 1) + "</td>");
				for (int j = 1; j < tdinfo1.length - 1; j++) {
					// Only the name cell becomes a link to addsubinfo.jsp, carrying the resource's
					// category id and its own id.
					if (j == 1)
						str.append("<td><a href='addsubinfo.jsp?qq=2&update1=yes&fid=2&typeid=" + sResult[i][4] + "&id="
								+ sResult[i][0] + "' >" + escHtmlText(sResult[i][j]) + "</a></td>");
					else
						str.append("<td>" + escHtmlText(sResult[i][j]) + "</td>");
				}
				str.append("</tr>");
			}
			str.append("</table><br>");
		}

		// Each button passes type to the page function, so the same script handles categories and
		// resources.
		str.append("<center><input type='button' class='input' name='addnew1' value='添加" + buttonName
				+ "' onclick='addnewType(" + type + ")'>" + "&nbsp;<input type='button' class='input' "
				+ "name='addnew2' value='删除" + buttonName + "' onclick='delType(" + type + ")'>"
				+ "&nbsp;<input type='button' class='input' " + "name='addnew2' value='排序" + buttonName
				+ "' onclick='sortType(" + type + ")'>" + "</center>");

		return str.toString();
	}

	/**
	 * 得到资源类别或资源的信息 id:记录的id
	 * 	type：1.资源类别 2.资源
	 */
	public String[] getObjectInfo(String id, int type) {
		String sql = "";
		if (type == 1)/**资源类别*/
			sql = "select ID,Name,Description,codekey,codesetid,codeitemid,perentcodeid from "
					+ tab.get("resourceType") + " where id='" + id + "' ";
		else if (type == 2)
			sql = "select ID,Name,Description,codekey,codesetid,codeitemid,perentcodeid from "
					+ tab.get("resourceInfo") + " where id='" + id + "' ";
		return queryLine(sql);
	}

	/**
	 * 得到资源类别或资源的基本信息 id:记录的id
	 * 	type：1.资源类别 2.资源
	 */
	public String getObjInfoStr(String id, int type) {
		StringBuffer str = new StringBuffer();
		// value[j + 1] skips the ID column, so these three labels line up with Name, Description
		// and codekey from getObjectInfo.
		String[] tdinfo = { "类别名称", "备 注", "类别代码" };/**类别基本信息*/
		String[] tdinfo1 = { "资源名称", "备 注", "资源代码" };/**资源基本信息*/
		// Unlike in getObjectList, slot 0 is used here, as the label of the resource move-out
		// button.
		String[] buname = { "资源", "子类别", "资源" };/**按扭名称*/
		String sql = "";
		String title = getName(id, type);/**第一行的标题名称*/
		String[] value = getObjectInfo(id, type);

		str.append("<table width='500' border='0' class='bgcolor1'  cellspacing='1' cellpadding='1' align='center'>"
				+ "<tr class='bgcolor2'><td align='center' colspan=2><font style='font-size:13px'>[" + escHtmlText(title)
				+ "]基本信息</font></td></tr>");
		if (type == 1) {
			for (int j = 0; j < tdinfo.length; j++) {
				String t_class = "bgcolor3";
				if (j % 2 == 1)
					t_class = "bgcolor4";

				str.append("<tr class='" + t_class + "'>");
				str.append("<td width='10%' nowrap >" + tdinfo[j] + "</td>");
				str.append("<td>" + escHtmlText(value[j + 1]) + "</td>");
				str.append("</tr>");
			}
		} else if (type == 2) {
			for (int j = 0; j < tdinfo1.length; j++) {
				String t_class = "bgcolor3";
				if (j % 2 == 1)
					t_class = "bgcolor4";

				str.append("<tr class='" + t_class + "'>");
				str.append("<td width='10%' nowrap>" + tdinfo1[j] + "</td>");
				str.append("<td>" + escHtmlText(value[j + 1]) + "</td>");
				str.append("</tr>");
			}
		}
		str.append("</table><br>");

		// A category view offers adding a subcategory, adding a resource and editing; a resource
		// view offers moving out and editing.
		if (type == 1) {
			str.append("<center><br><input type='button' class='input' name='addnew1' value='添加" + buname[1]
					+ "' onclick='addnewType(1)'>" + "&nbsp;<input type='button' class='input' "
					+ "name='addnew2' value='添加" + buname[2] + "' onclick='addnewType(2)'>"
					+ "&nbsp;<input type='button' class='input' " + "name='addnew3' value='信息修改' onclick='changeInfo(1)'>"
					+ "</center>");
		} else if (type == 2) {
			str.append("<center><br>&nbsp;<input type='button' class='input' " + "name='addnew1' value='调出" + buname[0]
					+ "' onclick='moveOut()'>" + "&nbsp;<input type='button' class='input' "
					+ "name='addnew2' value='信息修改' onclick='changeInfo(2)'>" + "</center>");
		}
		return str.toString();
	}

	/**
	 * 判断资源类别下是否有子类别/资源
	 * @param type 1.资源类别 2.资源
	 */
	public boolean isChild(String id, int type) {
		String sql = "";
		if (type == 1)
			sql = "select count(id) from " + tab.get("resourceType") + " where superior_id='" + id + "'";
		else if (type == 2)
			sql = "select count(id) from " + tab.get("resourceInfo") + " where WZTypeId='" + id + "'";

		// Returns false if there is no row or the count is null, and true only for a count above
		// zero.
		String[] value = queryLine(sql);
		if (value == null)
			return false;
		if (value[0] == null)
			return false;
		if (IncString.formatInt(value[0]) > 0)
			return true;
		else
			return false;
	}

	/**
	 * 得到一条资源的数据信息 id:资源的id type：1.资源类别 2.资源
	 */
	public MyHash getRowInfo(String id, int type) {
		MyHash hash = new MyHash();
		String sql = "";
		if (type == 1)
			sql = "select * from " + tab.get("resourceType") + " where id='" + id + "' ";
		else if (type == 2)
			sql = "select * from " + tab.get("resourceInfo") + " where id='" + id + "' ";

		// The same query runs twice, once for column names and once for the row, and the two are
		// paired by position; values go through formatNull and keys are stored case-insensitively.
		String[] fieldname = queryColumnNames(sql);
		String[] value = queryLine(sql);
		for (int i = 0; i < fieldname.length; i++) {
			hash.setIgnoreCase(fieldname[i], IncString.formatNull(value[i]));
		}
		return hash;
	}

	/**
	 * 得到一个资源的名称 id:资源的id type：1.资源类别 2.资源
	 */
	public String getName(String id, int type) {
		String sql = "";
		if (type == 1)
			sql = "select Name from " + tab.get("resourceType") + " where id='" + id + "' ";
		else if (type == 2)
			sql = "select Name from " + tab.get("resourceInfo") + " where id='" + id + "' ";
		// Returns "" both for a missing row and for a null Name.
		String[] value = queryLine(sql);
		if (value == null)
			return "";
		if (value[0] == null)
			return "";
		return value[0];
	}

	/**
	 * 得到某一个资源类别/资源的父类别的id
	 */
	public String getParentID(String id, int fid) {
		String sql = "";
		// The two-argument tab.get form is used here, and id is concatenated without quotes, so it
		// must be numeric text; fid other than 1 or 2 returns "".
		if (fid == 1)
			sql = "select Superior_ID from " + tab.get("resourcetype", "runoffice") + " where id=" + id;
		else if (fid == 2)
			sql = "select WZTypeId from " + tab.get("resourceinfo", "runinfo") + " where id=" + id;
		else
			return "";
		return querySingleData(sql);
	}

	/**
	 * 得到字段fieldName的不同的数据值 type： 1.按照数目降序排序,变量默认 2.按字段值的升序排序 3.按变量的值降序排序
	 *
	 * @param fieldName
	 *            如果fieldName的值为中间以$yj108$分割的话，那么第二部分的值表示
	 *            只统计字段值中包含该部分字符的记录。
	 */
	public String[][] getDistinctInfo(int page, int count, String fieldName, String tabname, int type) {
		String orderby = "";
		// The part before $yj108$ names the column and the optional part after it becomes a LIKE
		// filter, so "dept$yj108$x" adds dept like '%x%'.
		String[] temp = Md5.splitOnly(fieldName, "$yj108$");
		fieldName = temp[0];
		// Rows with a null value, or a value that sorts below '0', are left out of the grouping.
		String wheresql = " where (" + fieldName + " is not null and " + fieldName + ">='0')";
		if (temp.length > 1) {
			wheresql += " and " + fieldName + " like '%" + temp[1] + "%'";
		}
		// Type 1 orders by group size descending, type 2 by the field value ascending, type 3 by
		// max(num) descending, and any other type leaves the order empty.
		if (type == 1) {
			orderby = "order by cou desc";
		} else if (type == 2) {
			orderby = "order by " + fieldName;
		} else if (type == 3) {
			orderby = "order by t_num desc";
		}
		// Groups by the field and returns the value, its count as cou and max(num) as t_num, so
		// tabname must have a num column; page and count go to the paged queryRowAndCol.
		return queryRowAndCol(count, page, fieldName + ",count(*) as cou,max(num) as t_num", "distinct", tabname,
				wheresql + " group by " + fieldName, orderby);
	}

	public static void main(String[] args) throws Exception {

	}

	/**
	 * Prints each cell of arry to standard output, separated by two spaces, row by row.
	 */
	public static void printarry(BaseDataOP op, String[][] arry) {
		for (int i = 0; i < arry.length; i++) {
			// The insert text is rebuilt from scratch for each row, with every cell quoted in
			// order.
			String sql = "insert into zdy_field values(";
			for (int j = 0; j < arry[i].length; j++) {
				System.out.print(arry[i][j] + "  ");
				if (j == 0)
					sql += "'" + arry[i][j] + "'";
				else
					sql += ",'" + arry[i][j] + "'";
			}

			sql += ")";
		}
	}
}
