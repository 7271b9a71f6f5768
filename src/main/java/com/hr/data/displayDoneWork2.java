/*
 * Builds the HTML page listing documents a user has finished handling, searching the current
 * gwlist table together with per-year archive tables. getToSearchFinishGWlist joins a title clause
 * from getTitleSQL and a workflow clause from buildWorkflowFilter into one where clause per table.
 * It hands these to the inherited DataArr for paging, looks up copy recipients for the returned
 * rows, and writes each row, the paging bar and a search form.
 */
package com.hr.data;

import com.hr.gw.GWSearchResult;
import com.hr.gw.GWWaitList;
import com.hr.gw.Style;
import com.hr.oa.SqlSet;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.util.List;

public class displayDoneWork2 extends MutiQuery {

	public displayDoneWork2(Object pool) {
		super(pool);
	}

	/**
	 * Same year probe as displayDoneWork, using the inherited ifExistsTab.
	 */
	public int getUserGwBeginYear() {
		String gwlist = "";
		int returnInt = 0;
		int ThisYear = IncString.formatInt(Md5.date("yyyy"));
		for (int k = ThisYear - 1; k > 0; k--) {
			gwlist = new StringBuffer().append("gwlist").append(k).toString();
			if (!ifExistsTab(gwlist, "runoffice")) {
				returnInt = k + 1;
				break;
			}
		}
		return returnInt;
	}

	/**
	 * Returns the bare gwlist table first, then one table per year from this year down to the
	 * begin year; with this year Y and begin year Y-2 the length is Y-(Y-2)+2 = 4.
	 */
	public String[] getGwlist() {
		int beginYear = getUserGwBeginYear();

		int ThisYear = IncString.formatInt(Md5.date("yyyy"));
		int YearNum = ThisYear - beginYear + 2;
		String[] allGwlit = new String[YearNum];
		allGwlit[0] = "gwlist";
		int pp = 1;
		String gwlist = "";
		for (int k = ThisYear; k >= beginYear; k--) {
			gwlist = new StringBuffer().append("gwlist").append(k).toString();
			allGwlit[pp] = gwlist;
			pp++;
		}
		return allGwlit;
	}

	/**
	 * Returns an SQL fragment starting with ' and ': an equality test for a positive id, or for -2
	 * an exclusion of every workflow whose name matches either pattern. Any other id, or a lookup
	 * with no ids, gives an empty string. For ids 3 and 7 the result is ' and  workflowid not
	 * in(3,7) '.
	 */
	private String buildWorkflowFilter(int workflowID) {
		String sqlNotIn = "";
		if (workflowID > 0) {
			sqlNotIn = new StringBuffer().append(" and  workflowid=").append(workflowID).append(" ").toString();
		} else if (workflowID == -2) {
			String sql = "select id from workflow where (name LIKE '%文'  or name LIKE '%呈批件%')";
			String[] IDs = queryColumn(sql);
			if (IDs != null) {
				for (int num = 0; num < IDs.length; num++) {
					if (sqlNotIn.equals("")) {
						sqlNotIn = IDs[num];
					} else {
						sqlNotIn = new StringBuffer().append(sqlNotIn).append(",").append(IDs[num]).toString();
					}
				}
				if (!sqlNotIn.equals("")) {
					sqlNotIn = new StringBuffer().append(" and  workflowid not in(").append(sqlNotIn).append(") ")
							.toString();
				}
			}
		}
		return sqlNotIn;
	}

	/**
	 * Replaces the five HTML-special characters with entities, so 'a<b' becomes 'a&lt;b'; null is
	 * returned unchanged.
	 */
	private static String htmlEncode(String s) {
		if (s == null) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a title filter beginning with ' and ', or an empty string for blank input; single
	 * quotes are doubled for the SQL literal.
	 */
	public static String getTitleSQL(String fieldName, String titleStr, String sepStr) {
		String addSql = "";
		if (titleStr != null && !titleStr.trim().equals("")) {
			titleStr = IncString.str_Replace(titleStr, "'", "''");
			// Wrapping '[' as '[[]' makes LIKE match a literal bracket instead of opening a
			// character class.
			if (ConfigInfo.currentDBType == 2) {// sqlserver找[ ，需这样处理
				titleStr = IncString.str_Replace(titleStr, "[", "[[]");
			}
			if (titleStr != null && !titleStr.trim().equals(""))
				if (sepStr == null || sepStr.equals("")) {
					addSql = new StringBuffer().append(" and ").append(fieldName).append(" like '%").append(titleStr)
							.append("%' ").toString();
				} else {
					// With 'and' or 'or' and several space-separated words, each word gets its own
					// LIKE, joined by sepStr as passed; 'budget plan' with 'or' gives ' and
					// ((title like '%budget%')  or (title like '%plan%') ) '. Any other separator
					// uses one LIKE over the whole text.
					String low = sepStr.toLowerCase().trim();
					if (low.equals("or") || low.equals("and")) {
						String[] arr = Md5.split(titleStr, " ");
						if (arr.length == 1) {
							addSql = new StringBuffer().append(" and ").append(fieldName).append(" like '%").append(
									titleStr).append("%' ").toString();
						} else {
							for (int i = 0; i < arr.length; i++) {
								if (addSql.equals("")) {
									addSql = new StringBuffer().append("(").append(fieldName).append(" like '%").append(
											arr[i]).append("%') ").toString();
								} else {
									addSql = new StringBuffer().append(addSql).append(" ").append(sepStr).append(
											" (").append(fieldName).append(" like '%").append(arr[i]).append("%') ")
											.toString();
								}
							}

							if (!addSql.equals("")) {
								addSql = new StringBuffer().append(" and (").append(addSql).append(") ").toString();
							}
						}
					} else {
						addSql = new StringBuffer().append(" and ").append(fieldName).append(" like '%").append(
								titleStr).append("%' ").toString();
					}
				}
		} else {
			addSql = "";
		}
		return addSql;
	}

	// 根据公文标题查询已办公文列表
	public String getToSearchFinishGWlist(String titleStr, String sepStr, int workflowID, int userId, int rows,
			int offset) {
		if (offset < 1)
			offset = 1;
		// Table names come from SqlSet; index 0 is treated as the current table and gets the
		// stricter where clause below.
		String[] allGwlit = SqlSet.getGwTab(this);

		int ThisYear = IncString.formatInt(Md5.date("yyyy"));
		int YearNum = allGwlit.length;

		int tempNum = 0;
		String userIds = "";
		String gwlist1 = "";

		String t_sql = displayDoneWork2.getTitleSQL("title", titleStr, sepStr);

		userIds = "";
		String tabletitlename = null;
		// Header text is the workflow's name for a positive id, with fixed captions for -2 and for
		// all other values.
		if (workflowID > 0) {
			tabletitlename = new StringBuffer().append(
					IncString
							.formatNull(querySingleData(new StringBuffer().append("select name from workflow where id=")
									.append(workflowID).toString()))).append(" > 公文列表").toString();
		} else if (workflowID == -2) {
			tabletitlename = "其它公文列表";
		} else {
			tabletitlename = "所有公文列表";
		}

		String statusStr = "";

		StringBuffer returnValue = new StringBuffer();

		GWSearchResult gwsearchresult = new GWSearchResult(workflowID);
		String titletdstr = gwsearchresult.getTitles();
		// A positive column count from GWSearchResult switches rendering to its configured cells,
		// with colspan on full-width rows; zero falls back to a single title column.
		int colLen = gwsearchresult.getCellsLen();
		int cellspacing = 0;
		if (colLen > 0){
			cellspacing = 1;
		}

		returnValue.append(new StringBuffer().append("<form id=findex><table  width='95%' cellspacing='").append(cellspacing).append("' cellpadding='0' class='outTable' align='center'>\r\n").append("<tr>").append(
				"<td class='tdTitle' ").append((colLen > 0) ? new StringBuffer().append("colspan='").append(colLen).append("'").toString() : "").append(">").append("<img src='img/term.gif'  align='absmiddle'/>\r\n").append(tabletitlename)
				.append("</td>").append("</tr>\r\n").toString());
		
		if (colLen > 0){
			returnValue.append(new StringBuffer().append("<tr>").append(titletdstr).append("</tr>").toString());
		}
				
		userIds = " actorid not in(-1) ";
		DataGridValue DG = new DataGridValue();
		DG.setDevolveManNotAllowed(true); // 委托关联人
		String HandleIds = DG.buildHandleIdStr(userId, pool);

		String[] FieldArr = null;
		String[] countID = null;
		String[] orderBy = null;
		FieldArr = new String[YearNum];
		countID = new String[YearNum];
		orderBy = new String[YearNum];

		// The workflow fragment is used twice: inside the join subquery and, after the loop, in
		// each where clause.
		String sql1 = buildWorkflowFilter(workflowID);
		// 排除当前用户在 gwlist 中作为办理人的公文
		for (int i = 0; i < allGwlit.length; i++) {
			// Each table becomes 'name parentgw' left-joined to the gwlist ids where the user is
			// actor; rows with a match are then dropped by 'gw2.gwid is null'.
			allGwlit[i] = new StringBuffer().append(allGwlit[i]).append(
					" parentgw left join(select  id as gwid from gwlist where actorid=").append(userId).append(" ")
					.append(sql1).append(")gw2 on gw2.gwid=parentgw.id").toString();
		}
		// This must follow the loop; appended earlier, the subquery would refer to its own alias
		// gw2.
		sql1 = new StringBuffer().append(sql1).append(" and gw2.gwid is null ").toString();

		String[] whereSql = new String[YearNum];
		// 第一张表只取 status=6 的记录
		whereSql[0] = new StringBuffer().append(" where  ").append(userIds).append(" and ").append(HandleIds).append(
				"  and status=6 and sortnum=0 ").append(t_sql).append(" ").append(sql1).toString();
		FieldArr[0] = "sortnum, id, title,step,actorid,currenttaskid,workflowid,year";
		countID[0] = "id";
		orderBy[0] = " order by starttime desc";

		// Archive tables skip the actor and status tests and keep the handler, sortnum, title and
		// workflow conditions.
		for (int i = 1; i < YearNum; i++) {
			whereSql[i] = new StringBuffer().append(" where  ").append(HandleIds).append("  and  sortnum=0 ").append(
					t_sql).append(" ").append(sql1).toString();
			FieldArr[i] = "sortnum, id, title,step,actorid,currenttaskid,workflowid,year";
			countID[i] = "id";
			orderBy[i] = " order by starttime desc";
		}

		// Inherited paging settings, set before DataArr runs; the form id matches the form opened
		// above.
		formID = "findex";
		isUseButton = true;
		imgPath = "images/";

		// Returned rows are read by column position: 1 id, 2 title, 6 workflowid, 7 year, with the
		// last column used as the source table below.
		String[][] returnArr = DataArr(rows, offset, FieldArr, countID, allGwlit, whereSql, orderBy);

		// A null result becomes an empty array, so only the header, paging row and form are
		// written.
		if (returnArr == null) {
			returnArr = new String[0][0];
		}

		// 查询抄送
		String ids = null;
		// Collects 'year:id' pairs for one copy-recipient lookup; rows with id 15 and 22 and year
		// value 5 give '5:15,5:22'.
		for (int i = 0; i < returnArr.length; i++) {
			int listId = IncString.formatInt(returnArr[i][1]);
			int gwnd = IncString.formatInt(returnArr[i][7]);
			if (ids == null) {
				ids = new StringBuffer().append(gwnd).append(":").append(listId).toString();
			} else {
				ids = new StringBuffer().append(ids).append(",").append(gwnd).append(":").append(listId).toString();
			}
		}
		MyHash copyHash = new MyHash();
		if (ids != null) {
			copyHash = new GWWaitList(pool).getGWBingXingInfo(ids, -1);
		}
		// 查询抄送结束

		for (int i = 0; i < returnArr.length; i++) {
			int listId = IncString.formatInt(returnArr[i][1]);
			String title = returnArr[i][2];
			String workflowId = returnArr[i][6];
			int gwnd = IncString.formatInt(returnArr[i][7]);
			String gwlist = returnArr[i][returnArr[i].length - 1];
			// Copy recipient names are keyed by list id alone and shown in small blue text after
			// the title.
			String copyusernames = copyHash.get(String.valueOf(listId));
			if (!copyusernames.equals("")) {
				copyusernames = new StringBuffer().append("<font style='color:blue;font-size:10px'>").append(
						copyusernames).append("</font>").toString();
			}
			// Cutting one character before 'parentgw' removes the space and join, leaving the bare
			// table name passed to hrefTo.
			int index1 = gwlist.indexOf("parentgw");
			if (index1 != -1) {
				gwlist = gwlist.substring(0, index1 - 1);
			}

			if (title == null) {
				title = "";
			}
			
			String hrefTDattribute = new StringBuffer().append( "style='cursor:hand' onclick=\"hrefTo('").append(
					workflowId).append("','").append(listId).append("','").append(gwlist).append("')\"").toString();
			returnValue.append("<tr>\r\n");
			// Only cell 0 carries the click handler, icon and copy names; the other cells are
			// plain.
			if (colLen > 0){
				List celllist = gwsearchresult.getCellsVal(this, listId, gwnd);
				for (int cell = 0; cell < colLen; cell++){
					if (cell == 0){
						returnValue.append(new StringBuffer().append("<td height=22 class=pagemenu ").append(hrefTDattribute).append(">&nbsp;").append(Style.getGwlistPic()).append(
								"\r\n").toString());
						
						returnValue.append(new StringBuffer().append(celllist.get(cell)).append(copyusernames).toString());
						
						returnValue.append("</td>");
					}else{
						returnValue.append("<td height=22>\r\n");
						returnValue.append(celllist.get(cell));
						returnValue.append("</td>");
					}
				}
			}else{
				// Blank titles get a placeholder, and the title is HTML-escaped before output.
				if (title.trim().equals("")) {
					title = "[无标题]";
				}
				
				// 公文名称
				returnValue.append(new StringBuffer().append("<td height=22 class=pagemenu ").append(hrefTDattribute).append(">&nbsp;").append(Style.getGwlistPic()).append("\r\n").toString());
				
				returnValue.append(new StringBuffer().append(htmlEncode(title)).append(copyusernames).toString());
				
				returnValue.append("</td>\r\n");
			}

			returnValue.append("</tr>\r\n");
			returnValue.append(new StringBuffer().append("<tr>\r\n<td background=images/pageline.gif ").append(
					(colLen > 0) ? new StringBuffer().append("colspan='").append(colLen).append("'").toString() : "").append(" height=1></td></tr>\r\n").toString());
		}

		int len1 = returnArr.length;
		String ndsel = "";
		String monthsel = "";
		// pageInfo and buttonInfo are inherited values read after DataArr has run.
		returnValue.append(new StringBuffer().append("<tr><td class=tdPage ").append((colLen > 0) ? new StringBuffer().append("colspan='").append(colLen).append("'").toString() : "").append(" >").append(pageInfo).append(
				buttonInfo).append("</td></tr>").toString());
		returnValue.append("</table>");

		returnValue.append(new StringBuffer().append("<input type=hidden id=workflowId name='workflowId' value='")
				.append(workflowID).append("'>").toString());
		// The search form echoes the escaped keyword and preselects the current separator; the
		// submit handler resets offset to 1 so a new search starts on the first page, and ignores
		// the error when there is no offset field.
		returnValue.append(new StringBuffer().append(
				"<br><center><table cellpadding='0' cellspacing='1' width='400' bgcolor=\"#666666\"><tr><td height=25 class='color2'> &nbsp;请您输入公文标题包含的关键字:</td></tr><tr><td  class='color2' height='25'>&nbsp;&nbsp;<input type='text' id='titlestr' name='titlestr' size='40' value='").append(
				htmlEncode(titleStr)).append("'>").append("<select name='seleTitle' id='seleTitle'>").append(
				" <option value='and' ").append(sepStr.equals("and") ? "selected" : "").append(" >与</option>").append(
				" <option value='or' ").append(sepStr.equals("or") ? "selected" : "").append(" >或</option>").append(
				" </select>").append(
				"&nbsp;<input type='submit' value='查询' onclick='try{findex.offset.value=1;}catch(e){}'></td></tr></table></center> ")
				.toString());
		returnValue.append("</form>\r\n");
		return returnValue.toString();
	}

}
