/*
 * Builds HTML fragments for the supervision pages from rows that DcDbOP returns. Each public
 * method creates a fresh DcDbOP with the stored pool and user id, fetches an array of rows and
 * formats it. Attachment lists and advice lists become small tables. getInfoListHTML picks a query
 * by the request's viewtype, lays out columns from LineDataOP's field array, pads short pages with
 * blank rows and appends a pager row. Viewtype 4 is handed to DisplayFormat instead. Text from the
 * data passes through escapeHtml before it is placed in the markup.
 */
package com.hr.dcdb;

import com.hr.basic.Parm;
import com.hr.util.IncString;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

/**
 * 督查督办显示处理
 * 
 */
public class DcDbView {

	/**
	 * Passed to each DcDbOP created here, together with pool.
	 */
	private int userId = 0;

	private Object pool;

	public DcDbView(Object pool, int userId) {
		this.pool = pool;
		this.userId = userId;
	}

	/**
	 * Each row must hold savename, filename, size in bytes and flag, at indexes 0 to 3; an empty
	 * array yields just the empty table tags.
	 */
	public static String getFjtabHTML(String[][] fjlist) {
		StringBuffer html = new StringBuffer();
		html.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' >");
		for (int i = 0; i < fjlist.length; i++) {
			String savename = fjlist[i][0];
			String filename = fjlist[i][1];
			double filesize = IncString.formatDouble(fjlist[i][2], 0.0);
			// Sizes under 1 KB display as 1; larger ones are truncated to two decimals, e.g.
			// 123456 bytes gives 120.5625, then 12056 / 100.0 = 120.56.
			filesize = filesize / 1024;
			if (filesize < 1) {
				filesize = 1;
			} else {
				filesize = (int) (filesize * 100) / 100.0;
			}
			// A flag of 1 appends the body-file note after the name; a missing flag counts as 0.
			int flag = IncString.formatNull(fjlist[i][3], 0);
			html.append("<tr filename='" + escapeHtml(filename) + "' savename='" + savename
					+ "' >");
			html.append("<td width='3%'>" + (i + 1) + "、</td>");
			html
					.append("<td width='72%'><label onclick='downfj(this.parentElement.parentElement)' style='cursor:hand'>"
							+ escapeHtml(filename)
							+ ""
							+ (flag == 1 ? " <font color='blue'> 【注：信息正文】 </font> "
									: "") + "</label></td>");
			html.append("<td width='15%' align='right'>" + filesize + "KB</td>");
			// The delete and download handlers receive the row element and read its filename and
			// savename attributes.
			html
					.append("<td width='30%' id='delEventtd' align='center'  onclick='deletefj(this.parentElement)' style='cursor:hand'><u>删 除</u></td>");
			html.append("</tr>");
		}
		html.append("</table>");
		return html.toString();
	}

	/**
	 * 获取督查督办附件
	 * 
	 * @param dcid
	 * @return 附件列表HTML
	 */
	public String getdcFjtabHTML(int dcid) {
		DcDbOP op = new DcDbOP(pool, userId);
		// The fixed 3 selects the attachment kind passed to DcDbOP; the rows share the four-column
		// layout used above.
		String[][] fjlist = op.getfjList(3, dcid);
		return getFjtabHTML(fjlist);
	}

	public String getfeedbackFjTabHTML(int deptid, int id, int dcid,
			int dubancount) {
		DcDbOP op = new DcDbOP(pool, userId);
		// The same rendering is applied to feedback attachments selected by department, id, dcid
		// and supervision count.
		String[][] fjlist = op.getfeedbackfjList(deptid, id, dcid, dubancount);
		return getFjtabHTML(fjlist);
	}

	public String getfeedbackFjTabHTML(HttpServletRequest request) {
		DcDbOP op = new DcDbOP(pool, userId);
		String[][] fjlist = op.getfeedbackfjList(request);
		return getFjtabHTML(fjlist);
	}

	/**
	 * Returns an empty string when there is no advice; otherwise each row uses index 0 as the
	 * escaped content and index 1 as the date.
	 */
	public String getAdvicetabHTML(HttpServletRequest request) {
		DcDbOP op = new DcDbOP(pool, userId);
		String[][] advicelist = op.getdbAdvice(request);
		int len = advicelist.length;
		StringBuffer html = new StringBuffer();
		if (len > 0) {
			html
					.append("<table width='100%' border='0' cellspacing='1' cellpadding='1' bgcolor='#dedede'>");
			for (int i = 0; i < len; i++) {
				String content = advicelist[i][0];
				String adddate = advicelist[i][1];
				html.append("<tr>");
				html
						.append("<td width='3%'  bgcolor='#ffffff' valign='top'>"
								+ (i + 1) + "、</td>");
				html
						.append("<td width='72%' bgcolor='#ffffff' valign='top' style='word-wrap:break-word'>"
								+ escapeHtml(content) + "</td>");
				html
						.append("<td width='20%' bgcolor='#ffffff' valign='top'>"
								+ adddate + "</td>");
				html.append("</tr>");
			}
			html.append("</table>");
		}
		return html.toString();
	}

	/**
	 * 按请求中的 viewtype 生成信息列表HTML（含分页行）
	 * 
	 * @param currpage
	 *            当前页
	 * @param rowcount
	 *            每页条数
	 * @param request
	 * @return 列表HTML
	 */
	public String getInfoListHTML(int currpage, int rowcount,
			HttpServletRequest request) {
		StringBuffer html = new StringBuffer();
		DcDbOP op = new DcDbOP(pool, userId);
		int viewtype = Parm.getValueInt(request, "viewtype", 0);
		if (viewtype == 0)
			return "未知显示模式";
		String[][] value = null;
		int width = 750;
		LineDataOP lineop = new LineDataOP(viewtype);
		// Each column entry holds a field key, title, visibility ("1" shows the column), width and
		// an optional fixed cell text.
		String colarry[][] = lineop.getFieldArry();
		boolean isSpecailFormat = false;
		switch (viewtype) {
		case 1:
			value = op.getInfoList(currpage, rowcount, request);
			break;
		case 2:
		case 3:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
			value = op.getDaibanKanWu(currpage, rowcount, request);
			break;
		// Viewtype 4 uses a 900-pixel width and returns DisplayFormat's HTML, so the header,
		// padding and pager below are skipped.
		case 4:
			width = 900;
			value = op.getDbDeptInfoList(currpage, rowcount, request);
			isSpecailFormat = true;
			break;
		case 5:
		case 6:
			value = op.getduchadaiban(currpage, rowcount, request);
			break;
		default:
			return "未知显示模式";
		}
		if (isSpecailFormat) {
			DisplayFormat DF = new DisplayFormat();
			return DF.buildHtml(lineop, op, value, currpage, rowcount, request,
					"dbsubject");
		}
		// Counts the visible columns, which sets the number of blank cells in padding rows and the
		// pager colspan.
		int colnum = 0;
		// 创建表格
		html
				.append("<table width='"
						+ width
						+ "' border='0' cellpadding='1' cellspacing='1' class='blueborder'>\r\n");
		html.append("<tr>\r\n");
		html
				.append("<td class='leftTitleBgcolor' width='5%' >序号</td>\r\n");
		for (int i = 0; i < colarry.length; i++) {
			if (colarry[i][2].equals("1")) {
				colnum++;
				html
						.append("<td class='leftTitleBgcolor' width='"
								+ colarry[i][3]
								+ "'>"
								+ "<a href=\"javascript:sortfield('"
								+ colarry[i][0] + "')\">" + colarry[i][1]
								+ "</a></td>\r\n");
			}
		}
		html.append("</tr>\r\n");
		// Totals come from the same op instance that ran the query selected above.
		int len = op.getRowSum();
		int PageCount = op.getPageSum();
		// Clamps the page and start index; for example, if getPageSum returns 3 with rowcount 20
		// and page 5 is requested, currpage becomes 3 and begin 40. An empty result can make begin
		// negative, so it is reset to 0.
		if (currpage > PageCount) {
			currpage = PageCount;
		}
		int begin = (currpage - 1) * rowcount;
		if (begin < 0) {
			begin = 0;
		}
		int end = begin + rowcount;
		if (end > len) {
			end = len;
		}
		// /----------------信息列表------------------
		// 1:判断处理未分组的信息
		boolean waitgrouplist = false;
		// Checkboxes for joining a group appear only when a group id is given and onfiltergroup is
		// 0.
		int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
		if (infogroupid > 0) {
			int onfiltergroup = Parm.getValueInt(request, "onfiltergroup", 0);
			waitgrouplist = onfiltergroup == 0 ? true : false;
		}
		int i = 0;
		int arrylen = value.length;
		for (; i < arrylen; i++) {
			String gray = "gray";
			// Rows alternate styles, with even indexes getting gray2.
			if (i % 2 == 0) {
				gray = "gray2";
			}
			html.append("<tr height='20px' title=''>\r\n");
			// 获取信息
			MyHash rowhash = lineop.getLineHashVal(value[i]);

			if (waitgrouplist) {
				html.append("<td class='" + gray + "' align='right'>"
						+ (++begin) + "<input type='checkbox' onclick='joinGroup("
						+ rowhash.get("infoid") + ")'></td>\r\n");
			} else {
				html
						.append("<td class='" + gray + "' align='center'>"
								+ (++begin) + "</td>\r\n");

			}
			for (int col = 0; col < colarry.length; col++) {
				if (colarry[col][2].equals("1")) {
					// An empty fifth entry shows the escaped row value; otherwise the fixed text
					// is written as it stands.
					if (colarry[col][4].equals("")) {
						html.append("<td class='" + gray + "' >"
								+ escapeHtml(rowhash.get(colarry[col][0])) + "</td>\r\n");

					} else {
						html.append("<td class='" + gray + "' >"
								+ colarry[col][4] + "</td>\r\n");
					}
				}
			}
			html.append("</tr>\r\n");
		}
		// Pads with blank rows up to rowcount but never past index 15; with 3 rows and rowcount
		// 20, rows 3 to 15 are blank, 16 rows in all.
		for (; i < rowcount && i <= 15; i++) {
			String gray = "gray";
			if (i % 2 == 0) {
				gray = "gray2";
			}
			html.append("<tr height='20px'>\r\n");
			html.append("<td class='" + gray + "' >&nbsp;</td>\r\n");
			for (int col = 0; col < colnum; col++) {
				html.append("<td class='" + gray + "' >&nbsp;</td>\r\n");
			}
			html.append("</tr>\r\n");
		}
		// -------创建分页行------------------------
		html.append("<tr height='23px' >\r\n");
		// The extra column covers the serial-number cell.
		html.append("<td colspan='" + (colnum + 1) + "' align='center'>\r\n");
		// With no rows the pager row stays empty; previous, next and go-to links appear only where
		// a move is possible.
		if (len > 0) {
			html.append("<font style='font-size:12px'>共" + PageCount + "页,"
					+ len + "条信息,第" + currpage + "页</font>");
			if (currpage > 1) {
				html
						.append("&nbsp;<a href=\'javascript:nextpage(-1)\'>上一页</a>");
			}
			if (PageCount > 1 && currpage != PageCount) {
				html.append("&nbsp;<a href=\'javascript:nextpage(1)\'>下一页</a>");
			}
			if (PageCount > 1) {
				html
						.append("&nbsp <a href=\'javascript:gopage(document.all.topage.value)\'>转到</a><input type='text' class='text'  size=2 id='topage' name='topage'>页");
			}
			html
					.append("&nbsp 第页显示<input type='text' class='text' size=2 id='pcount' onkeydown='setpage(this)' value='"
							+ rowcount + "' name='pcount'>条信息");

		}
		html.append("</td>\r\n");
		html.append("</tr>\r\n");
		html.append("</table>\r\n");
		return html.toString();

	}

	/**
	 * Handles any object through String.valueOf, so null becomes the text "null"; for example, a<b
	 * becomes a&lt;b, and both quote styles are escaped for use in attributes.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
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

	public static void main(String[] args) {

	}
}
