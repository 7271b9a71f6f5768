/*
 * Runs a search over users from saved query plans and manages those plans. A plan is a config row
 * plus display-column rows linked by lsh: addResultCol and changeColwidth write them, getResultCol
 * reads the columns in tabindex order, and delResultConf removes both. getSearchResult turns the
 * posted parallel condition arrays into one SQL query with bound values, pages the rows in memory
 * and returns table-row HTML, echoing the conditions and paging state in hidden fields. exportJxl
 * rebuilds the same query from those fields, caps it at the posted rowsum and writes an .xls file,
 * returning its path. Both searches set collen; getSearchResult also sets offset and adds to
 * tablewidth, and these stay readable on the instance afterward.
 */
package com.hr.hrm;

import com.hr.basic.Parm;
import com.hr.hrm.excel.MyJxl;
import com.hr.hrm.excel.WriteJxl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SearchOP extends BaseDataOP {
	/**
	 * Sum of column widths, added to by getSearchResult and never reset in this class, so it grows
	 * with each search on the same instance.
	 */
	public int tablewidth = 0; // 数据表格列宽
	/**
	 * Set by both getSearchResult and exportJxl to the number of display columns in the plan being
	 * used.
	 */
	public int collen = 0; // 总共显示的列数
	/**
	 * The page actually shown after clamping, which is 0 when nothing matches.
	 */
	public int offset = 0; // 当前页码

	/**
	 * The pool is handed to BaseDataOP and is also what addResultCol passes to TableIndex.
	 */
	public SearchOP(Object pool) {
		super(pool);
	}

	/**
	 * 查询
	 * 
	 * @param req
	 *            传入参数，并生成sql查询语句
	 * @return
	 */
	public String getSearchResult(HttpServletRequest req) {
		// 所有参数
		String fieldeename[] = Parm.getValues(req, "fieldeename"); // 字段实体名
		// These arrays are parallel lists, one entry per condition, read with the same index i
		// below; each must have at least as many entries as fieldeename or the loop throws.
		String fieldcname[] = Parm.getValues(req, "fieldcname"); // 字段中文名
		String appendMode[] = Parm.getValues(req, "appendMode"); // 字段值类型表示，其值为1其类型是手工填写，其值为2表示从代码表中选取
		String subsetename[] = Parm.getValues(req, "subsetename"); // 字段的子集实体名
		String subsetcname[] = Parm.getValues(req, "subsetcname"); // 字段的子集中文名
		String opr[] = Parm.getValues(req, "opr"); // 操作符
		String condition_display[] = Parm.getValues(req, "condition_display");
		String condition[] = Parm.getValues(req, "condition"); // 条件值
		// currpage is clamped to the page count later; a rowcount below 1 makes the page count 0,
		// so no rows are shown.
		int currpage = Parm.getValueInt(req, "currpage", 1); // 1:第一页
		int rowcount = Parm.getValueInt(req, "rowcount", 20); // 默认每页显示20条
		int len = fieldeename.length; // 总共的筛选条件数
		int lsh = Parm.getValueInt(req, "confid", 0); // 查询配置序列号
		// A request with no conditions gives null instead of listing every user.
		if (len == 0)
			return null; // 若没有查询条件则返回空
		// Each colinfo row is lsh, id, colname, fieldeename, fieldcname, subsetename, subsetcname,
		// length, align, appendMode in that order, so index 3 is the field, 5 its subset, 7 the
		// width, 8 the alignment and 9 the value type.
		String colinfo[][] = getResultCol(lsh);
		collen = colinfo.length; // 总共显示的列数
		if (collen == 0)
			return null;
		StringBuffer szhtml = new StringBuffer();
		String fields = ""; // 查询的字段列
		szhtml.append("<tr>");
		String fieldtitle[] = new String[colinfo.length];
		for (int i = 0; i < collen; i++) { // 得到所有要显示的列
			String colid = colinfo[i][1];
			String colname = colinfo[i][2];
			String colfieldeename = colinfo[i][3];
			String colsubsetename = colinfo[i][5];
			// A display column whose subset and field are not a defined pair aborts the whole
			// search with null, because both names go straight into the SQL text.
			if (!isField(colsubsetename, colfieldeename))
				return null;

			// 100 is passed as the default width; the summed widths end up in tablewidth.
			int length = IncString.formatNull(colinfo[i][7], 100);
			tablewidth += length;

			fieldtitle[i] = colname;
			String align = colinfo[i][8];
			// cellid carries the display row id, the same id that changeColwidth updates the width
			// by.
			szhtml
					.append("<td width='"
							+ length
							+ "' cellid='"
							+ colid
							+ "' id='celltitle'"
							+ " nowrap name='celltitle' class='leftTitleBgcolor' align='center' onmousemove='on_move()'>"
							+ colname + "</td>");

			if (i != 0) {
				fields += ",";
			}
			// Each display column becomes a subquery on u.id aliased col0, col1 and so on, so one
			// result row per user holds every column in plan order, and msg[n][i] below lines up
			// with colinfo[i].
			fields += "(select " + colfieldeename + " from "
					+ tab.get(colsubsetename, "runinfo") + " where UserId=u.id) as col"
					+ i;
		}

		szhtml.append("</tr>");

		// u is the alias that the column subqueries refer to through u.id.
		String tabname = tab.get("userinfo", "runadmin") + " u";
		// 2>1 is always true, so every condition can be added as " and ..." with no special case
		// for the first one.
		String wheresql = "where 2>1"; // 查询条件
		// vals must get one value per ? in exactly the order the fragments are appended, since
		// values are bound by position.
		List vals = new ArrayList(); // 查询条件中的参数值

		for (int i = 0; i < len; i++) { // 得到所有筛选条件
			String tablename = tab.get(subsetename[i], "runinfo");
			String fieldname = fieldeename[i];
			String oprstr = opr[i];
			String condisplaystr = condition_display[i];
			String condstr = condition[i];
			int append = IncString.formatNull(appendMode[i], 0);
			// Field, table and operator are concatenated into the SQL while only the value is
			// bound, so the field must belong to its subset and the operator must be one of OPRS.
			if (!isField(subsetename[i], fieldname) || !Arrays.asList(OPRS).contains(oprstr))
				return null; // 字段须是信息集中定义的字段，操作符须是查询表单所给的

			// 将条件值的记录放置到隐藏文本域中，便于方便做的SQL操作，一般不手工处理
			szhtml.append(Parm.getTextAreaHidden("fieldeename",fieldeename[i]));
			szhtml.append(Parm.getTextAreaHidden("fieldcname",fieldcname[i]));
			szhtml.append(Parm.getTextAreaHidden("appendMode",appendMode[i]));
			szhtml.append(Parm.getTextAreaHidden("subsetename",subsetename[i]));
			szhtml.append(Parm.getTextAreaHidden("subsetcname",subsetcname[i]));
			szhtml.append(Parm.getTextAreaHidden("opr",opr[i]));
			szhtml.append(Parm.getTextAreaHidden("condition_display",condition_display[i]));
			szhtml.append(Parm.getTextAreaHidden("condition",condition[i]));

			if (append == 2) { // 直接选择对应的代码
				// For a coded value, condstr is a code key; when resourceType has it, codesetid%
				// becomes the first bound value, so only values starting with that set id match.
				String codesetid = queryOne("select codesetid from resourceType"
						+ " where codekey=?", condstr);
				if (codesetid != null) {
					/*
					 * 当查找条件为从代码表中选取时，则认为codekey是唯一的， 这里查找在资源表中唯一
					 */
					vals.add(codesetid + "%");
					// Here the operator is translated rather than passed through: = keeps values
					// starting with condstr, > binds field < condstr, < binds field > condstr and
					// drops values starting with condstr, >= keeps values below condstr or
					// starting with it, <= binds field > condstr, and <> drops values starting
					// with condstr.
					if (oprstr.equals("=")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " like ?)";
						vals.add(condstr + "%");
					} else if (oprstr.equals(">")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " < ?)";
						vals.add(condstr);
					} else if (oprstr.equals("<")) {
						// This branch has three placeholders, so three values are bound for this
						// condition: codesetid%, condstr and condstr%.
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " > ? and "
								+ fieldname + " not like ?)";
						vals.add(condstr);
						vals.add(condstr + "%");
					} else if (oprstr.equals(">=")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and (" + fieldname + " < ? or "
								+ fieldname + " like ?))";
						vals.add(condstr);
						vals.add(condstr + "%");
					} else if (oprstr.equals("<=")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " > ?)";
						vals.add(condstr);
					} else if (oprstr.equals("<>")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname
								+ " not like ?)";
						vals.add(condstr + "%");
					} else {
						// like and not like reach this branch and compare against condstr followed
						// by %, with no leading %; condstr A01 binds A01%.
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " "
								+ oprstr + " ?)";
						vals.add(condstr + "%");
					}
				} else {
					if(oprstr.indexOf("like") != -1) { // 若操作为like，则前后加上"%"
						condstr = "%"+condstr+"%";
					}
					// This lookup uses the raw condition[i], so the % added above changes only the
					// value bound in the comparison.
					codesetid = queryOne("select codesetid from resourceinfo"
							+ " where codekey=?", condition[i]);
					// If neither table has the key, the condition adds no SQL and no values and
					// does not narrow the search.
					if (codesetid != null) { //若在resourcetype表中没有找到相应的条件值，则在resourceinfo表中查找
						wheresql += " and id in(select UserId from "
							+ tablename + " where " + fieldname + " like ? and " + fieldname + " "
							+ oprstr + " ?)";
						vals.add(codesetid + "%");
						vals.add(condstr);
					}
				}
			} else { // 直接填写
				// Hand-typed conditions compare against condition_display, not condition; like
				// with a display value Li binds %Li%.
				if(oprstr.indexOf("like") != -1) {
					condisplaystr = "%"+condisplaystr+"%";
				}
				wheresql += " and id in(select UserId from " + tablename
						+ " where " + fieldname + " " + oprstr + " ?)";
				vals.add(condisplaystr);
			}
		}

		// The full result is fetched and paged in memory, so rowsum is the total number of
		// matches.
		String[][] msg = queryRowAndCol("select " + fields + " from " + tabname + " " + wheresql, (String[]) vals.toArray(new String[vals.size()]));
		int rowsum = msg.length;
		// pagesum is rowsum divided by rowcount, rounded up: 45 rows at 20 per page gives
		// (45+19)/20 = 3 pages.
		int pagesum = rowcount < 1 ? 0 : (rowsum + rowcount - 1) / rowcount;
		// A page past the end moves to the last page; with no rows pagesum is 0 and currpage
		// becomes 0.
		if (currpage > pagesum)
			currpage = pagesum;
		offset = currpage;
		// For page 3 of 45 rows at 20 per page the slice runs from (3-1)*20 = 40 to min(60, 45) =
		// 45, so five rows. A currpage below 1 reads page 1 through Math.max but keeps its own
		// value in the hidden field and the footer.
		msg = pagesum == 0 ? new String[0][0] : Arrays.copyOfRange(msg, (Math.max(currpage, 1) - 1) * rowcount,
				Math.min(Math.max(currpage, 1) * rowcount, rowsum)); // 当前页的数据
		int msglen = msg.length; // 数据的长度
		// These hidden inputs carry the paging state to the next request; exportJxl reads rowsum
		// back to cap its rows.
		szhtml.append("<input type='hidden' id='rowcount' name='rowcount' value='"
				+ rowcount + "'>");
		szhtml.append("<input type='hidden' id='currpage' name='currpage' value='"
				+ currpage + "'>");
		szhtml.append("<input type='hidden' id='rowsum' name='rowsum' value='"
				+ rowsum + "'>");
		for (int n = 0; n < msglen; n++) {
			szhtml.append("<tr>");
			for (int i = 0; i < collen; i++) {
				String colname = colinfo[i][2];
				String colfieldeename = colinfo[i][3];
				String colsubsetename = colinfo[i][5];

				String length = colinfo[i][7];
				String align = colinfo[i][8];

				int appendtype = IncString.formatNull(colinfo[i][9], 1);
				String tdvalue = msg[n][i];

				// For code columns (appendMode 2) a non-empty stored key is replaced by its name
				// from resourceinfo, with one query per such cell; appendMode defaults to 1, which
				// shows the raw value.
				if (appendtype == 2 && !tdvalue.equals("")) {
					tdvalue = IncString.formatNull(queryOne("select name from resourceinfo where codekey =?",
							tdvalue));
				}
				szhtml
						.append("<td width='"
								+ length
								+ "' align='"
								+ align
								+ "' bgcolor='#ffffff'>"
								+ tdvalue
								+ "&nbsp;</td>");
			}
			szhtml.append("</tr>");
		}
		// The footer spans all columns and shows the total rows, the page count and the clamped
		// current page.
		szhtml
				.append("<tr ><td colspan='"
						+ collen
						+ "' align='center' bgcolor='#ffffff'>共有"
						+ rowsum
						+ "条信息，"
						+ pagesum
						+ "页,当前第"
						+ currpage + "页</td></tr>");
		// No opening table tag is written in this method, only the rows and this closing tag.
		szhtml.append("</table>");
		return szhtml.toString();
	}

	/**
	 * 以列表显示结果导出为Excel
	 * 
	 * @param req
	 * @return
	 */
	public String exportJxl(HttpServletRequest req) throws Exception {
		// The sheet name defaults to 查询结果1. The condition arrays below are the hidden fields
		// echoed by getSearchResult, and the SQL is built the same way without header HTML or
		// hidden fields.
		String confName = Parm.getValueStr(req, "confname", "查询结果1");
		// 所有参数
		String fieldeename[] = Parm.getValues(req, "fieldeename"); // 字段实体名
		String fieldcname[] = Parm.getValues(req, "fieldcname"); // 字段中文名
		String appendMode[] = Parm.getValues(req, "appendMode"); // 字段值类型表示，其值为1其类型是手工填写，其值为2表示从代码表中选取
		String subsetename[] = Parm.getValues(req, "subsetename"); // 字段的子集实体名
		String subsetcname[] = Parm.getValues(req, "subsetcname"); // 字段的子集中文名
		String opr[] = Parm.getValues(req, "opr"); // 操作符
		String condition_display[] = Parm.getValues(req, "condition_display");
		String condition[] = Parm.getValues(req, "condition"); // 条件值
		int len = fieldeename.length; // 总共的筛选条件数
		int lsh = Parm.getValueInt(req, "confid", 0); // 查询配置序列号
		if (len == 0)
			return null; // 若没有查询条件则返回空
		// colinfo has the same layout as in getSearchResult; only the name, field, subset and
		// appendMode are used here.
		String colinfo[][] = getResultCol(lsh);
		collen = colinfo.length; // 总共显示的列数
		if (collen == 0)
			return null;
		String fields = ""; // 查询的字段列
		String fieldtitle[] = new String[colinfo.length];
		for (int i = 0; i < collen; i++) { // 得到所有要显示的列
			String colid = colinfo[i][1];
			String colname = colinfo[i][2];
			String colfieldeename = colinfo[i][3];
			String colsubsetename = colinfo[i][5];
			if (!isField(colsubsetename, colfieldeename))
				return null;
			fieldtitle[i] = colname;
			if (i != 0) {
				fields += ",";
			}
			fields += "(select " + colfieldeename + " from "
					+ tab.get(colsubsetename, "runinfo") + " where UserId=u.id) as col"
					+ i;
		}
		// The where clause and bound values below must stay in step with getSearchResult, or the
		// export holds different rows from the list on screen.
		String tabname = tab.get("userinfo", "runadmin") + " u";
		String wheresql = "where 2>1"; // 查询条件
		List vals = new ArrayList(); // 查询条件中的参数值

		for (int i = 0; i < len; i++) { // 得到所有筛选条件
			String tablename = tab.get(subsetename[i], "runinfo");
			String fieldname = fieldeename[i];
			String oprstr = opr[i];
			String condisplaystr = condition_display[i];
			String condstr = condition[i];
			int append = IncString.formatNull(appendMode[i], 0);
			if (!isField(subsetename[i], fieldname) || !Arrays.asList(OPRS).contains(oprstr))
				return null; // 字段须是信息集中定义的字段，操作符须是查询表单所给的

			// This is the same code-key translation as the on-screen search, with the same
			// operator mapping and the same number of bound values per branch.
			if (append == 2) { // 直接选择对应的代码
				String codesetid = queryOne("select codesetid from resourceType"
						+ " where codekey=?", condstr);
				if (codesetid != null) {
					/*
					 * 当查找条件为从代码表中选取时，则认为codekey是唯一的， 这里查找在资源表中唯一
					 */
					vals.add(codesetid + "%");
					if (oprstr.equals("=")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " like ?)";
						vals.add(condstr + "%");
					} else if (oprstr.equals(">")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " < ?)";
						vals.add(condstr);
					} else if (oprstr.equals("<")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " > ? and "
								+ fieldname + " not like ?)";
						vals.add(condstr);
						vals.add(condstr + "%");
					} else if (oprstr.equals(">=")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and (" + fieldname + " < ? or "
								+ fieldname + " like ?))";
						vals.add(condstr);
						vals.add(condstr + "%");
					} else if (oprstr.equals("<=")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " > ?)";
						vals.add(condstr);
					} else if (oprstr.equals("<>")) {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname
								+ " not like ?)";
						vals.add(condstr + "%");
					} else {
						wheresql += " and id in(select UserId from "
								+ tablename + " where " + fieldname + " like ? and " + fieldname + " "
								+ oprstr + " ?)";
						vals.add(condstr + "%");
					}
				} else {
					if(oprstr.indexOf("like") != -1) { // 若操作为like，则前后加上"%"
						condstr = "%"+condstr+"%";
					}
					codesetid = queryOne("select codesetid from resourceinfo"
							+ " where codekey=?", condition[i]);
					if (codesetid != null) { //若在resourcetype表中没有找到相应的条件值，则在resourceinfo表中查找
						wheresql += " and id in(select UserId from "
							+ tablename + " where " + fieldname + " like ? and " + fieldname + " "
							+ oprstr + " ?)";
						vals.add(codesetid + "%");
						vals.add(condstr);
					}
				}
			} else { // 直接填写
				if(oprstr.indexOf("like") != -1) {
					condisplaystr = "%"+condisplaystr+"%";
				}
				wheresql += " and id in(select UserId from " + tablename
						+ " where " + fieldname + " " + oprstr + " ?)";
				vals.add(condisplaystr);
			}
		}
		// rowsum comes from the hidden field written by getSearchResult, so the export is capped
		// at the count shown in the list; when it is missing the default 0 leaves no data rows.
		int rowsum = Parm.getValueInt(req, "rowsum", 0); // 取总记录数
		String[][] msg = queryRowAndCol("select " + fields + " from " + tabname + " " + wheresql, (String[]) vals.toArray(new String[vals.size()]));
		// Math.max keeps a negative rowsum from reaching Arrays.copyOf, which throws on a negative
		// length; with rowsum 45 and 50 rows found, the first 45 are kept.
		msg = Arrays.copyOf(msg, Math.max(Math.min(rowsum, msg.length), 0));
		int msglen = msg.length; // 数据的长度
		for (int n = 0; n < msglen; n++) {
			for (int i = 0; i < collen; i++) {
				int appendtype = IncString.formatNull(colinfo[i][9], 1);
				String tdvalue = msg[n][i];
				if (appendtype == 2 && !tdvalue.equals("")) {
					tdvalue = IncString.formatNull(queryOne("select name from resourceinfo where codekey =?",
							tdvalue));
					// Coded values are replaced in msg itself, so the sheet shows names as the
					// list does.
					msg[n][i] = tdvalue;
				}
			}
		}
		// The file name is Md5.md5(20) plus .xls.
		String saveName = Md5.md5(20) + ".xls";
		String gpk = d.getGpkSavePath(this);
		String workPath = "hrExcel";
		// File.mkdirs creates the directory that savePath is built on and returns false without
		// error when it already exists.
		new java.io.File(d.addPath(gpk, workPath)).mkdirs();
		String savePath = d.addPath(d.addPath(gpk, workPath), saveName);
		// The calls go in this order: sheet name, headers, rows, then close, after which the path
		// to the written file is returned.
		MyJxl mj = new MyJxl(savePath);
		mj.setSheetName(confName);
		mj.setHeaders(fieldtitle);
		mj.write(msg);
		mj.close();
		return savePath;
	}

	/**
	 * 把查询的结果字段保存到数据库
	 * 
	 * @param req
	 */
	public void addResultCol(HttpServletRequest req) {
		// These arrays are parallel, one entry per display column; the count comes from cname, so
		// every other array needs at least that many entries.
		String fieldeename[] = Parm.getValues(req, "fieldeename"); // 字段实体名
		String fieldcname[] = Parm.getValues(req, "fieldcname"); // 字段中文名
		String subsetename[] = Parm.getValues(req, "subsetename"); // 字段的子集实体名
		String subsetcname[] = Parm.getValues(req, "subsetcname"); // 字段的子集中文名
		String td_width[] = Parm.getValues(req, "td_width"); // 字段的宽长度
		String cname[] = Parm.getValues(req, "cname"); // 字段的名称
		String text_align[] = Parm.getValues(req, "text_align"); // 字段的对齐方式
		String appendMode[] = Parm.getValues(req, "appendMode"); // 字段值类型表示，其值为1其类型是手工填写，其值为2表示从代码表中选取
		String confname = Parm.getValueStr(req, "confname", ""); // 配置方案名称
		String confdesc = Parm.getValueStr(req, "confdesc", ""); // 配置方案描述名称
		int len = cname.length;
		int confid = Parm.getValueInt(req, "confid", 0);
		TableIndex index = new TableIndex(pool);
		String sql = "";
		// A confid of 0 or less means a new plan: an id comes from TableIndex.getOkMaxID and a
		// config row is inserted; otherwise the existing row's name and description are updated.
		if (confid <= 0) {
			confid = index.getOkMaxID("hrmcx_config", "runinfo", "id");
			sql = "insert into "
					+ tab.get("hrmcx_config", "runinfo")
					+ "(id,confname,confdesc) values(?,?,?)";
			ExecSql(sql, new String[] { confid + "", confname, confdesc });
		} else {
			sql = "update " + tab.get("hrmcx_config", "runinfo")
				+ " set confname=?,confdesc=? where id=?";
			ExecSql(sql, new String[] { confname, confdesc, confid + "" });
		}
		String tablename = tab.get("hrmcx_display", "runinfo");
		// Whenever confid ends up positive, which includes a new plan given a positive id, the old
		// display rows are deleted and the full column list is written again.
		if (confid > 0) {
			//若方案存在，则先删除掉原有的所有字段信息
			sql = "delete from " + tablename + " where lsh=" + confid;
			ExecSql(sql);
		}
		for (int i = 0; i < len; i++) {
			// Each column gets its own id, and tabindex i+1 records its position, which
			// getResultCol sorts by.
			int id = index.getOkMaxID("hrmcx_display", "runinfo", "id");
			sql = "insert into "
					+ tablename
					+ "(lsh,id,colname,fieldeename,fieldcname,"
					+ "subsetename,subsetcname,length,align,appendMode,tabindex)values("
					+ "?,?,?,?,?,?,?,?,?,?,?" + ")";
			String value[] = { confid + "", id + "", cname[i], fieldeename[i],
					fieldcname[i], subsetename[i], subsetcname[i], td_width[i],
					text_align[i], appendMode[i], (i + 1) + "" };
			ExecSql(sql, value);
		}
	}

	/**
	 * 改变字段的宽度
	 * 
	 * @param req
	 */
	public void changeColwidth(HttpServletRequest req) {
		String tablename = tab.get("hrmcx_display", "runinfo");
		// ids and widths are comma lists paired by position: ids 5,6 with widths 120,80 set row 5
		// to 120 and row 6 to 80. widths needs at least as many entries as ids.
		String ids[] = Md5.split(Parm.getValueStr(req, "ids", ""), ",");
		String widths[] = Md5.split(Parm.getValueStr(req, "widths", ""), ",");
		for (int i = 0; i < ids.length; i++) {
			String sql = "update " + tablename + " set length=? where id=?";
			ExecSql(sql, new String[] { widths[i], ids[i] });
		}
	}

	/**
	 * 根据查询方案序列号获得字段列
	 * 
	 * @param lsh
	 *            查询方案序列号
	 */
	public String[][] getResultCol(int lsh) {
		String tablename = tab.get("hrmcx_display", "runinfo");
		// Columns are selected in the order the other methods index them, from 0 for lsh to 9 for
		// appendMode, and sorted by tabindex. A plan with no rows gives an empty array, which
		// makes both searches return null.
		String sql = "select lsh,id,colname,fieldeename,fieldcname,subsetename,"
				+ "subsetcname,length,align,appendMode  from "
				+ tablename
				+ " where lsh=" + lsh + " order by tabindex";
		return queryRowAndCol(sql);
	}

	/**
	 * 获取某个查询方案配置
	 * 
	 * @param confid
	 * @return
	 */
	public MyHash getConf(int confid) {
		String tablename = tab.get("hrmcx_config", "runinfo");
		// Reads the whole config row for one id; the values come from the Vals of a RowBean built
		// on this query.
		String sql = "select * from " + tablename + " where id=" + confid
				+ " order by id";
		return new RowBean(sql, this).Vals;
	}

	/**
	 * 获得查询配置列表
	 * 
	 * @return
	 */
	public String[][] getResultConfList() {
		String tablename = tab.get("hrmcx_config", "runinfo");
		// Each row is id, confname, confdesc, in id order.
		String sql = "select id,confname,confdesc from " + tablename
				+ " order by id";
		return queryRowAndCol(sql);
	}

	/**
	 * 根据配置ID删除配置表中的一条记录
	 * 
	 * @param id
	 *            配置ID
	 */
	public void delResultConf(int id) {
		String tablename = tab.get("hrmcx_config", "runinfo");
		String sql1 = "delete from " + tab.get("hrmcx_display", "runinfo")
				+ " where lsh=" + id;
		String sql = "delete from " + tablename + " where id=" + id;
		// The display rows are deleted before the config row they belong to.
		ExecSql(sql1);
		ExecSql(sql);
	}
	
	public String exportSubSetValue(int subSetId) throws Exception{
	
		String sql = "select cname, id, fieldType, appendMode from " + tab.get("HRMFieldItem", "runinfo") + " where parentid=" + subSetId;
		
		String fields[][] = queryRowAndCol(sql);
		
		String fieldStr = "userid,";
		
		String values[][] = queryRowAndCol(sql);

		WriteJxl writeJxl = new WriteJxl("");
		writeJxl.write(0, 0, "姓 名");
		writeJxl.write(1, 0, "员工编号");
		for(int i = 0; i < fields.length; i++){
			writeJxl.write(i + 2, 0, fields[i][0]);
			fieldStr += "," + fields[i][2] + "_field_" + subSetId + "_" + fields[i][1];
		}
		
		sql = "select userid," + fieldStr + " from " + tab.get("subset_" + subSetId, "runinfo");
		
		for(int i = 0; i < values.length; i++){
			int row = i + 1;
			for(int j = 0; j < values[i].length; j++){
				int col = j + 2;
			}
		}
		
		return null;
	}
	
	/** 查询表单所给的操作符 */
	private static final String[] OPRS = { "=", ">", "<", ">=", "<=", "<>", "like", "not like" };

	/**
	 * 是否是某个信息集中定义的字段
	 * 
	 * @param subsetename
	 *            信息集的表名
	 * @param fieldeename
	 *            字段名
	 */
	private boolean isField(String subsetename, String fieldeename) {
		// Every field item is loaded on each call, and the searches call this once per display
		// column and once per condition.
		String items[][] = queryRowAndCol("select parentid,id,fieldType from "
				+ tab.get("HRMFieldItem", "runinfo"));
		for (int i = 0; i < items.length; i++) {
			int parentid = IncString.formatInt(items[i][0]);
			// A pair matches when the table name DBControl gives for the item's parentid equals
			// subsetename and the field name it gives for that parentid, id and fieldType equals
			// fieldeename, both ignoring case; the first match returns true.
			if (DBControl.getTableName(parentid).equalsIgnoreCase(subsetename) && DBControl.getFieldName(parentid,
					IncString.formatInt(items[i][1]), items[i][2]).equalsIgnoreCase(fieldeename))
				return true;
		}
		// No match, or no items at all, gives false, which makes both search methods return null.
		return false;
	}

	/** 带一个参数查询，返回第一行的第一个字段值，没有时返回null */
	private String queryOne(String sql, String val) {
		// The value is bound rather than concatenated; only the first column of the first row is
		// read, and any further rows are ignored.
		String rows[][] = queryRowAndCol(sql, new String[] { val });
		return rows.length == 0 ? null : rows[0][0];
	}

	public static void main(String args[]) {
		new SearchOP(null);
	}
}
