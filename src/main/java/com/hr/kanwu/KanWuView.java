/*
 * Builds HTML table fragments for a publication list page: an attachment table from a plain row
 * array, and a paged record list. getInfoListHTML chooses a KanWuOP query from the request's
 * viewtype and gets the column layout from LineDataOP. For each row, LineDataOP.getLineHashVal
 * fills a MyHash and also writes that row's cell markup into the shared column array, so the cells
 * are emitted only after that call. Row and page totals are read from the same KanWuOP after the
 * query call.
 */
package com.hr.kanwu;

import com.hr.basic.Parm;
import com.hr.util.IncString;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

public class KanWuView {
	private int userId = 0;
	private Object dataSource;
	private int sysId = 0;

	public KanWuView(Object source, int sysid, int UserId_sess) {
		dataSource = source;
		this.userId = UserId_sess;
		this.sysId = sysid;
	}

	/**
	 * Each fjlist row is {savename, filename, size, flag}. The size is divided by 1024 and shown
	 * as KB, floored to 1 and truncated to two decimals: 2560 gives 2.5, 1536.7 gives 1.5
	 * (150/100.0), and 500 gives 1.
	 */
	public static String getFjtabHTML(String[][] fjlist) {
		StringBuffer sb = new StringBuffer();
		sb
				.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' >");
		for (int i = 0; i < fjlist.length; i++) {
			// Both names go into single-quoted attributes and label text, so quotes and angle
			// brackets must be escaped.
			String savename = escapeHtml(fjlist[i][0]);
			String filename = escapeHtml(fjlist[i][1]);
			double filesize = IncString.formatDouble(fjlist[i][2], 0);
			filesize = filesize / 1024;
			if (filesize < 1)
				filesize = 1;
			else
				filesize = ((int) (filesize * 100)) / 100.0;
			// A flag of 1 appends the body-text note to the file label.
			int flag = IncString.formatNull(fjlist[i][3], 0);
			sb.append("<tr filename='" + filename + "' savename='" + savename
					+ "' >");
			sb.append("<td width='3%'>" + (i + 1) + "、" + "</td>");

			sb
					.append("<td width='72%'><label onclick='downfj(this.parentElement.parentElement)' style='cursor:hand'>"
							+ filename
							+ ""
							+ ((flag == 1) ? " <font color='blue'> 【注：信息正文】 </font> "
									: "")
							+ "</label></td>");
			sb.append("<td width='15%' align='right'>" + filesize
					+ "KB</td>");
			sb
					.append("<td width='30%' id='delEventtd' align='center'  onclick='deletefj(this.parentElement)' style='cursor:hand'><u>删 除</u></td>");

			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns null unchanged.
	 * LineDataOP holds an identical copy.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Returns the index of the first column whose name is by5, compared case-insensitively, or -1
	 * when there is none.
	 */
	public int getFlag(String[][] colarry) {
		int flagCol = -1;
		for (int index = 0; index < colarry.length; index++) {
			String fieldName = colarry[index][0];
			if (fieldName != null && fieldName.equalsIgnoreCase("by5")) {
				flagCol = index;
				break;
			}
		}
		return flagCol;
	}

	public String getInfoListHTML(int currpage, int rowcount,
			HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		KanWuOP op = new KanWuOP(dataSource, sysId, userId);
		int viewtype = Parm.getValueInt(request, "viewtype", 0);
		String[][] value = null;
		int width = 750;
		// Views 1 and 4 list publication groups, 2 and 3 list submitted items, and 4 also narrows
		// the table to 500. Any unlisted viewtype returns an error text instead of a table.
		switch (viewtype) {
		case 1:
			value = op.getInfoGroupArry(currpage, rowcount, request);
			break;
		case 2:
		case 3:
			value = op.infolist(currpage, rowcount, request);
			break;
		case 4:
			width = 500;
			value = op.getInfoGroupArry(currpage, rowcount, request);
			break;
		case 5:
			break;
		default:
			return "未知显示类型";
		}

		LineDataOP lineop = new LineDataOP(sysId, viewtype);
		// For system 1, a msgstate equal to KanWuOP.noflag swaps in the 1234 layout, even though
		// the data came from the viewtype query.
		if (sysId == 1
				&& Parm.getValueInt(request, "msgstate", -2) == KanWuOP.noflag) {
			lineop = new LineDataOP(sysId, 1234);
		}

		String[][] colarry = lineop.getFieldArry();
		int colnum = 0;
		sb
				.append(
						"<table width='" + width
								+ "' border='0' cellpadding='1' cellspacing='1' class='blueborder'>\r\n")
				.append("<tr>\r\n").append(
						"<td class='leftTitleBgcolor' width='5%' nowrap >序号</td>\r\n");
		// Only columns whose visible flag ([2]) is "1" get a header. colnum counts them for the
		// padding rows and the footer colspan.
		for (int i = 0; i < colarry.length; i++) {
			if (colarry[i][2].equals("1")) {
				colnum += 1;
				sb
						.append(
								"<td class='leftTitleBgcolor' width='"
										+ colarry[i][3]
										+ "'><a href=\"javascript:sortfield('"
										+ colarry[i][0] + "')\">" + colarry[i][1]
										+ "</a></td>\r\n");
			}
		}
		sb.append("</tr>\r\n");
		int len = op.getRowSum();
		int PageCount = op.getPageSum();
		// begin is the zero-based offset of the page's first record and is incremented as the row
		// serial. For example, page 3 with 10 rows gives 20, so the first row is numbered 21.
		int begin = (currpage - 1) * rowcount;
		if (begin < 0) {
			begin = 0;
		}
		int end = begin + rowcount;
		if (end > len)
			end = len;
		// The clamped page is used only in the footer text and links.
		if (currpage > PageCount) {
			currpage = PageCount;
		}
		int i = 0;
		if (value == null)
			value = new String[0][0];
		int arrylen = value.length;
		for (; i < arrylen; i++) {
			String gray = "gray";
			if (i % 2 == 0)
				gray = "gray2";
			sb.append("<tr height='20px' title=''>\r\n");

			// Must run before this row's cells, because it rewrites colarry[][4] for this row.
			MyHash rowhash = lineop.getLineHashVal(value[i]);
			sb.append("<td class='" + gray + "' align='center'>" + (++begin)
					+ "</td>\r\n");

			boolean isSendToZhuangwang = false;
			// by5 is "1" only in layouts that fetch it. A null result leaves the row in the
			// default colour.
			String sflag = rowhash.get("by5");
			if (sflag != null && sflag.equals("1")) {
				isSendToZhuangwang = true;
			}

			for (int col = 0; col < colarry.length; col++) {
				if (colarry[col][2].equals("1")) {
					String stylestr = "";
					if (isSendToZhuangwang) {
						stylestr = "style='color:blue'";
					}
					sb.append("<td class='" + gray + "' " + stylestr
							+ " >");
					// An empty override ([4]) shows the escaped field value. Otherwise the
					// prebuilt markup replaces it.
					if (colarry[col][4].equals("")) {
						sb.append(rowhash.get(colarry[col][0]));
					} else {
						sb.append(colarry[col][4]);
					}
					sb.append("</td>\r\n");
				}
			}

			sb.append("</tr>\r\n");
		}

		// Pads with blank rows, continuing the index until rowcount or index 15. For example, 5
		// data rows and a rowcount of 20 add 11 blanks (16 rows in all), while a rowcount of 10
		// adds 5.
		for (; i < rowcount && i <= 15; i++) {
			String gray = "gray";
			if (i % 2 == 0)
				gray = "gray2";
			sb.append("<tr height='20px'>\r\n");
			sb.append("<td class='" + gray + "' >&nbsp;</td>\r\n");
			for (int col = 0; col < colnum; col++) {
				sb.append("<td class='" + gray + "' >&nbsp;</td>\r\n");
			}

			sb.append("</tr>\r\n");
		}

		sb.append("<tr height='23px' >\r\n");
		sb.append("<td colspan='" + (colnum + 1) + "' align='center'>\r\n");
		// The pager is drawn only when there are records. Previous appears after page 1, and next
		// appears when not on the last page.
		if (len > 0) {
			sb.append("<font style='font-size:12px'>共" + PageCount + "页,"
					+ len + "条信息,第" + currpage + "页" + "</font>");
			if (currpage > 1)
				sb.append("&nbsp;<a href='javascript:nextpage(-1)'>上一页</a>");

			if (PageCount > 1 && currpage != PageCount)
				sb.append("&nbsp;<a href='javascript:nextpage(1)'>下一页</a>");

			if (PageCount > 1)
				sb
						.append("&nbsp <a href='javascript:gopage(document.all.topage.value)'>转到</a>"
								+ "<input type='text' class='text'  size=2 id='topage' name='topage'>"
								+ "页");
			sb
					.append("&nbsp 第" + "页显示"
							+ "<input type='text' class='text' size=2 id='pcount' onkeydown='setpage(this)' value='"
							+ rowcount + "' name='pcount'>条信息");
		}
		sb.append("</td>\r\n");
		sb.append("</tr>\r\n");
		sb.append("</table>\r\n");
		return sb.toString();
	}

	/**
	 * Prints the suffix from the last underscore, "_0".
	 */
	public static void main(String[] args) {
		String tname = "asd_0";
		int index1 = tname.lastIndexOf("_");
		System.out.println(tname.substring(index1));
	}
}
