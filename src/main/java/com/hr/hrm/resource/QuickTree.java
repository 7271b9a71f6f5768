/*
 * Generates JavaScript that fills a client-side tree array named dir, and edits the flk
 * classification table behind it. Two modes share one set of queries: a classification tree of flk
 * rows scoped by daflId, and, when isResource is set, a resource tree of resourceType nodes with
 * resourceInfo leaves. setResource, setDAflId and setDAflCname must be called before building,
 * since the queries and the root label read those fields. buildTree writes the root line and walks
 * children through buildTreeNodes, getPeopleNewTree emits one further level under a given index
 * path, and execAction applies add, delete, update and copy requests to flk.
 */
package com.hr.hrm.resource;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

import javax.servlet.http.HttpServletRequest;

public class QuickTree extends BaseDataOP {
	private String subDeptLabel = "子部门";
	private String peopleLabel = "人员";
	private boolean flag = false;
	/**
	 * Classification set id; every flk query, insert and id calculation is limited to rows whose
	 * daflid equals it.
	 */
	private String daflId = "";
	/**
	 * Label written on the root entry of the generated tree.
	 */
	private String daflCname = "";
	/**
	 * Switches queries and script output from flk classification rows to resourceType nodes plus
	 * resourceInfo leaves.
	 */
	private boolean isResource = false;

	public QuickTree(Object pool) {
		super(pool);
	}

	public void setResource(boolean inp0) {
		isResource = inp0;
	}

	public void setDAflId(String daflid) {
		daflId = daflid;
	}

	public void setDAflCname(String daflcname) {
		daflCname = daflcname;
	}

	public static void main(String[] args) {

	}

	/**
	 * Rows come back as parentid, id, fldm, flmc, with a fifth 'node' or 'leaf' column only in
	 * resource mode. The id "-2" is not queried: it yields one synthetic root row whose id is "-1"
	 * and whose label is daflCname.
	 */
	private String[][] queryChildren(String id) {
		String[][] returnArry = null;
		if (id.equals("-2")) {
			returnArry = new String[][] { {
							"-2", "-1", "root", daflCname } };
			return returnArry;
		}
		String sql = "";
		if (isResource) {
			sql = new StringBuffer().append(
					"select Superior_ID as parentid,id,Name as fldm,Name as flmc," +
					"'node' from resourceType where Superior_ID='").append(
					sqlText(id)).append("' order by TabIndex").toString();
		} else {
			// Classification mode: direct children of id within the current daflId, sorted by
			// code.
			sql = new StringBuffer().append(
							"select parentid,id,fldm,flmc from flk where parentid='").append(
							sqlText(id)).append("' and daflid='").append(sqlText(daflId)).append(
							"' order by fldm").toString();
		}
		returnArry = queryRowAndCol(sql);
		// In resource mode the child type rows and the item rows under the same id are combined
		// through IncString.copyArray, so one call covers both nodes and leaves.
		if (isResource) {
			returnArry = IncString.copyArray(returnArry, queryLeaves(id));
		}
		return returnArry;
	}

	/**
	 * Resource mode returns only the items under id, while classification mode returns the same
	 * rows as queryChildren.
	 */
	private String[][] queryNodes(String id) {
		String[][] returnArry = null;
		if (isResource) {
			returnArry = queryLeaves(id);
		} else {
			returnArry = queryChildren(id);
		}
		return returnArry;
	}

	/**
	 * Items whose WZTypeId is id, tagged 'leaf' in column 4 and ordered by TabIndex.
	 */
	private String[][] queryLeaves(String id) {
		String sql = new StringBuffer().append(
				"select WZTypeId as parentid,id,Name as fldm, Name as flmc,'leaf' from " +
				"resourceInfo where WZTypeId='").append(sqlText(id)).append("' order by TabIndex")
				.toString();
		return queryRowAndCol(sql);
	}

	public String getDeptNewTree() {
		// Format 4 with no child department nodes and no people; each entry's id is written as a
		// trailing numeric argument.
		return buildTree(4, false, false);
	}

	/**
	 * fromIdx selects one of two output formats, 3 or 4, and is also the first array index used
	 * for children, so they sit at dir[fromIdx], dir[fromIdx+1] and so on. Any other value
	 * produces no header and no node lines.
	 */
	private String buildTree(int fromIdx, boolean hasChildBmNode,
			boolean isAddPeople) {
		StringBuffer returnValue = new StringBuffer();
		String[][] root = queryChildren("-2");
		try {
			if (fromIdx == 3) {
				returnValue.append(new StringBuffer().append(
						"var dir=new Array('").append(jsText(root[0][3])).append(
						"','',1);\r\n").toString());
			}
			// For the synthetic root this writes var dir=new Array('<daflCname>','root',1,-1);
			// because its id column is "-1".
			if (fromIdx == 4) {
				returnValue.append(new StringBuffer().append(
						"var dir=new Array('").append(jsText(root[0][3])).append(
						"','root',1,").append(root[0][1]).append(");\r\n")
						.toString());
			}
		} catch (Exception e) {
			// Any exception while writing the header abandons the whole tree and returns an empty
			// string.
			return "";
		}
		// 资源树时，以设置的分类ID作为根节点
		if (isResource) {
			// Done after the header is written, so the header still shows -1 while the walk below
			// starts from daflId.
			root[0][1] = daflId;
		}
		returnValue.append(buildTreeNodes(root[0][1], "", true, hasChildBmNode,
				fromIdx, isAddPeople));
		return returnValue.toString();
	}

	/**
	 * Appends one line per child of deptId, where other is the index path of deptId itself.
	 * Example with fromIdx 4 and other "[4]": the second child (xx 1) gets tempOther "[4][5]" and
	 * the line dir[4][5]=new Array(...); that path becomes the prefix when recursion descends into
	 * it.
	 */
	private String buildTreeNodes(String deptId, String other,
			boolean hasHref, boolean hasChildBmNode, int fromIdx,
			boolean isAddPeople) {
		StringBuffer returnValue = new StringBuffer();
		int ID = 1;
		int peopleSize = 0;
		String[][] result = queryChildren(deptId);
		String dept_ht = "";
		if (result != null) {
			/* 通过ID获取部门相关数据 */
			String tempGetPeople[] = null;
			String tempOther = "";
			for (int xx = 0; xx < result.length; xx++) {
				int yjadd = 0;
				// peopleSize is never raised in this method, so yjadd stays 0 and each index is
				// simply xx + fromIdx.
				if (!hasChildBmNode && peopleSize > 0) {
					yjadd = peopleSize + 1;
				}
				tempOther = new StringBuffer().append(other).append(dept_ht)
						.append("[").append(yjadd + xx + fromIdx).append("]")
						.toString();
				// Format 3: name, optional 'code:id' text and a 0 flag.
				if (fromIdx == 3) {
					returnValue
							.append(new StringBuffer().append("dir").append(
									tempOther)
									.append("=new Array('").append(
											jsText(result[xx][3]))
									.append("','").append(
											hasHref ? (new StringBuffer()
													.append(jsText(result[xx][2]))
													.append(":").append(
															result[xx][1])
													.toString()) : "").append(
											"',0);\r\n").toString());
				}
				// Format 4 adds the row id as a fourth argument, then decides whether the entry
				// can expand.
				if (fromIdx == 4) {
					returnValue
							.append(new StringBuffer().append("dir").append(
									tempOther)
									.append("=new Array('").append(
											jsText(result[xx][3]))
									.append("','").append(
											hasHref ? (new StringBuffer()
													.append(jsText(result[xx][2]))
													.append(":").append(
															result[xx][1])
													.toString()) : "").append(
											"',0,").append(result[xx][1])
									.append(");\r\n").toString());
					int childcount = 0;
					if (isResource) { // 当为资源树时候，才需要递归
						// Column 4 exists only in resource rows, so this test has to stay inside
						// the isResource branch. A type with subtypes is expanded at once by
						// recursion; a type without subtypes counts its items instead, and 'leaf'
						// rows keep a count of 0.
						if (result[xx][4].equals("node")) {
							childcount = IncString.formatInt(querySingleData(
									new StringBuffer().append("select count(id) from resourceType where Superior_ID='")
											.append(sqlText(result[xx][1])).append("'")
											.toString()));
							if (childcount > 0) {
								returnValue.append(buildTreeNodes(result[xx][1],
										tempOther, hasHref, hasChildBmNode,
										fromIdx, isAddPeople));
							}
							if (childcount == 0) {
								childcount = IncString
										.formatInt(querySingleData(new StringBuffer()
												.append("select count(id) from resourceInfo where WZTypeId='")
												.append(sqlText(result[xx][1]))
												.append("'").toString()));
							}
						}
					} else {
						// Classification entries are not expanded here; only their child count
						// within daflId is taken.
						childcount = IncString
								.formatInt(querySingleData(new StringBuffer()
										.append(
												"select count(id) from flk where parentid='")
										.append(sqlText(result[xx][1])).append(
												"' and daflid='")
										.append(sqlText(daflId)).append("'")
										.toString()));
					}
					// Entries with no children are added to the page's nullNodes array by their
					// raw id.
					if (childcount < 1) {
						returnValue.append(new StringBuffer().append(
								" nullNodes[nullNodes.length] =").append(
								result[xx][1]).append(";\r\n").toString());
					}
				}
			}
		}
		return returnValue.toString();
	}

	// 动态建立树形图时候需要增加这个属主反馈处理
	public String getPeopleNewTree(String deptId, String idxConstruct) {
		// Emits one level below the entry at index path idxConstruct in the parent frame's dir
		// array, starting at index 4 to line up with format 4. Example: idxConstruct "[4][5]" and
		// the first row give parent.dir[4][5][4] = new Array(name,'code:id', 1 ,id);. Returns null
		// when there are no rows, otherwise the accumulated script.
		String[][] userinfo = queryNodes(deptId);
		String returnValue = null;
		String peoplelist = "";
		int len = userinfo != null ? userinfo.length : 0;
		// The buffer starts at "" only when rows exist, so appending to it never produces the text
		// "null"; with no rows the method returns null.
		if (len > 0) {
			returnValue = "";
		}
		for (int i = 0; i < len; i++) {
			returnValue = new StringBuffer().append(returnValue).append(
					"parent.dir").append(idxConstruct).append("[").append(
					i + 4).append("] = new Array('").append(jsText(userinfo[i][3]))
					.append("','").append(jsText(userinfo[i][2])).append(":").append(
							userinfo[i][1]).append("', 1 ,").append(
							userinfo[i][1]).append(");\r\n").toString();
			int childcount = 0;
			// In resource mode childcount stays 0, so every item is also registered in nullNodes.
			if (!isResource) { // 当为资源树时候，不需要这个
				childcount = IncString.formatInt(querySingleData(new StringBuffer().append(
						"select count(id) from flk where parentid='").append(
						sqlText(userinfo[i][1])).append("' and daflid='").append(sqlText(daflId))
						.append("'").toString()));
			}
			if (childcount < 1) {
				returnValue = new StringBuffer().append(returnValue) .append(
								"parent.nullNodes[parent.nullNodes.length] =") .append(
								userinfo[i][1]).append(";\r\n")
						.toString();
			}
		}
		return returnValue;
	}

	// 动作执行
	public String execAction(HttpServletRequest rquest) {
		// FID picks the action; any other value does nothing and returns "". Only add can return a
		// non-empty message.
		String fid = IncString.formatNull(rquest.getParameter("FID"));
		String returnstr = "";
		if (fid.equals("add")) {
			// The parameter names are overwritten in place by their request values, giving fldm,
			// flmc, parentid in the order addFlk reads them.
			String[] invalue = new String[] { "fldm", "flmc", "parentid" };
			for (int i = 0; i < invalue.length; i++) {
				invalue[i] = IncString.formatNull(rquest
						.getParameter(invalue[i]));
			}
			returnstr = addFlk(invalue);
		} else if (fid.equals("del")) {
			// Each selected id is removed together with its whole subtree.
			String id[] = IncString
					.formatNull(rquest.getParameterValues("id"));
			for (int i = 0; i < id.length; i++) {
				deleteFlk(id[i]);
			}
		} else if (fid.equals("update")) {
			String id = IncString.formatNull(rquest.getParameter("id"));
			String[] invalue = new String[] { "fldm", "flmc" };
			for (int i = 0; i < invalue.length; i++) {
				invalue[i] = IncString.formatNull(rquest
						.getParameter(invalue[i]));
			}
			updateFlk(id, invalue);
		} else if (fid.equals("copy")) {
			String selList = IncString.formatNull(rquest.getParameter("selList"));
			// An empty selList leaves the current set untouched. Otherwise the current set is
			// emptied first, so the copy replaces it instead of adding duplicate ids.
			if (selList.length() > 0) {
				String sql = new StringBuffer().append(
						"delete from flk where daflid='")
						.append(sqlText(daflId)).append("'").toString();
				ExecSql(sql);
				// With no column list, the select has to follow the table's own column order; the
				// current daflId takes the source daflid's place while id and parentid are kept,
				// so parent links stay valid inside the new set.
				sql = new StringBuffer().append(
						"insert into flk select fldm,flmc,flevel,id,parentid,'")
						.append(sqlText(daflId)).append(
								"',by1,by2 from flk where daflid='").append(
								sqlText(selList)).append("'").toString();
				ExecSql(sql);
			}
		}
		return returnstr;
	}

	// 获得分类信息
	public String[][] getFlkInfo(String parentid) {
		// Parent ids that format to less than 1, such as 0, are read as the top level "-1".
		if (IncString.formatInt(parentid) < 1) {
			parentid = "-1";
		}
		String sql = new StringBuffer().append(
				"select id,fldm,flmc from flk where parentid='").append(sqlText(parentid))
				.append("' and daflid='").append(sqlText(daflId)).append("'").append(" order by fldm")
				.toString();
		return queryRowAndCol(sql);
	}

	// 获得一个节点的信息
	public String[] getOnFlkInfo(String id) {
		// Looks up one flk row by id, limited to the current classification set.
		String sql = new StringBuffer().append("select id,fldm,flmc from flk where id='")
				.append(sqlText(id)).append("' and daflid='")
				.append(sqlText(daflId)).append("'").append(" order by fldm").toString();
		return queryLine(sql);
	}

	/**
	 * Deletes the row, recurses into each child, then deletes any direct children still left.
	 * Because a row is removed before its children are visited, a parentid chain that loops back
	 * reaches rows already gone and stops.
	 */
	private void deleteFlk(String id) {
		//删除本身数据
		String sql = new StringBuffer().append(
				"delete from flk where id='").append(sqlText(id)).append("' and daflid='")
				.append(sqlText(daflId)).append("'").toString();
		ExecSql(sql);
		String[][] children = queryRowAndCol(new StringBuffer().append(
				"select id from flk where parentid='").append(sqlText(id)).append("' and daflid='")
				.append(sqlText(daflId)).append("'").toString());
		for (int i = 0; children != null && i < children.length; i++) {
			deleteFlk(children[i][0]);
		}
		//删除儿子数据
		sql = new StringBuffer().append(
				"delete from flk where parentid='").append(sqlText(id)).append("' and daflid='")
				.append(sqlText(daflId)).append("'").toString();
		ExecSql(sql);
	}

	// 修改分类信息
	private void updateFlk(String id, String value[]) {
		// Changes code and name of one row in the current set; parentid and level stay as they
		// are.
		String sql = new StringBuffer().append("update flk set fldm='")
				.append(sqlText(value[0])).append("',flmc='").append(sqlText(value[1])).append(
						"'").append(" where id='").append(sqlText(id)).append(
						"' and daflid='").append(sqlText(daflId)).append("'").toString();
		ExecSql(sql);
	}

	// 增加分类信息
	private String addFlk(String invalue[]) {
		String sql = "";
		// A code may appear only once per classification set; a null lookup result means the code
		// is free.
		if (querySingleData(
						new StringBuffer().append("select id from flk where fldm='")
								.append(sqlText(invalue[0])).append(
										"' and daflid='").append(sqlText(daflId)).append("'")
								.toString()) == null) {
			// FLEVEL is always stored as '0' and the id comes from nextId.
			int id = nextId("flk", "id");
			sql = new StringBuffer()
					.append("insert into flk (FLDM,FLMC,PARENTID,DAFLID,ID,FLEVEL) values('")
					.append(sqlText(invalue[0]))
					.append("','").append(sqlText(invalue[1]))
					.append("','").append(sqlText(invalue[2]))
					.append("','").append(sqlText(daflId))
					.append("','").append(id).append("','0'").append(")")
					.toString();
			ExecSql(sql);
			return "";
		}
		// Duplicate code: nothing is inserted and the message begins with the submitted code.
		return new StringBuffer().append(invalue[0]).append("分类代码已存在").toString();
	}

	/**
	 * Returns the largest colname in tab within the current daflId plus one. Example: max 7 gives
	 * 8, and no rows, read as 0 through formatNull's default, give 1. Because the maximum is taken
	 * per daflId, ids are unique only within one classification set.
	 */
	private int nextId(String tab, String colname) {
		String sql = new StringBuffer().append("select max(").append(colname)
				.append(") from ").append(tab).append(
						" where  daflid='").append(sqlText(daflId)).append("'")
				.toString();
		int id = IncString.formatNull(querySingleData(sql), 0);
		id++;
		return id;
	}

	private static String sqlText(String value) {
		// Doubles single quotes so the value stays inside a quoted SQL literal, e.g. it's becomes
		// it''s; null passes through.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Escapes a value for a single-quoted JavaScript string inside a script block; <, > and &
	 * become hex escapes so text such as </script> cannot end the block. Example: it's becomes
	 * it\'s.
	 */
	private static String jsText(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			case '<': sb.append("\\x3C"); break;
			case '>': sb.append("\\x3E"); break;
			case '&': sb.append("\\x26"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// 获得所有分类数据ID
	public String[][] getAllflInfo() {
		// Lists, as dwh and cname pairs, each other classification set that has flk rows, which
		// are the sources the copy action can read from.
		String sql = new StringBuffer()
				.append("select distinct fl1.dwh,fl1.cname from dafl_tab fl1,flk fl2 where fl1.dwh=fl2.daflid and fl2.daflid<>'")
				.append(sqlText(daflId)).append("'").toString();
		return queryRowAndCol(sql);
	}

}
