/*
 * Builds submission statistics for the yearly run-info tables, grouped either by department or by
 * submitter, and renders them as an HTML table. getInfoTjObjarrys works out a date range from the
 * request and picks the matching yearly tables. It then merges per-column counts from
 * getCaiYong_ItemInfo with adopted, not-adopted and grade totals (and department names) from
 * getCaiYong_NoCaiYong_Num into one TJOP per group key, and sorts the result. getTjHTML calls it
 * and writes header and body rows, one extra column for each kanwuList entry the constructor
 * loaded.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.CloseSet;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.SortObject;
import com.hr.util.tab;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class InfoTongji extends BaseDataOP {
	/**
	 * Suffixes joined to a group key with "_" to form MyHash keys, and also the count names passed
	 * to TJOP; e.g. department 12's adopted total is stored under "12_caiyong".
	 */
	static String CAIYONG = "caiyong";// 采用
	static String NOCAIYONG = "nocaiyong";// 没采用
	static String GRADE = "grade";// 分数
	/**
	 * Yearly tables are named with this prefix plus a four-digit year; its 13 characters are what
	 * substring(13) strips to recover the year.
	 */
	private String tablePrefix = "";
	/**
	 * Rows of [id, name] for the extra columns; index jj pairs with sort code 200+jj and with the
	 * TJOP count key "kanwu_"+id.
	 */
	private String[][] kanwuList = null;

	/**
	 * 投稿统计用到的信息
	 * 
	 * @param pool
	 * @param sysid
	 */
	public InfoTongji(Object pool, int sysid) {
		// sysid is ignored; the single-argument constructor does all the setup.
		this(pool);
	}

	public InfoTongji(Object pool) {
		super(pool);
		tablePrefix = "p_infosubmit_";
		// Any failure loading the column list leaves it empty, so no extra columns are drawn and
		// sortcol values of 200 and above match nothing.
		try {
			String[][] temp = (new ZWXXGrade(pool))
					.getGradeInfoList(1);
			int Len = temp.length;
			kanwuList = new String[Len][2];
			for (int i = 0; i < Len; i++) {
				kanwuList[i][0] = temp[i][0];
				kanwuList[i][1] = temp[i][1];
			}
		} catch (Exception ex) {
			kanwuList = new String[0][2];
		}

	}

	public static void main(String[] args) {
		ResultSet rs = null;

		CloseSet.closeResultSet(rs);
	}

	/**
	 * 
	 * 获得信息统计结果
	 * 
	 * @param request
	 *            参数：type 时间范围 ：0 -- 今天 1 -- 本周 2 -- 本月 3 -- 任意
	 * 
	 *            startdate 时间范围 type 为3时： 开始时间
	 * 
	 * 
	 *            enddate 时间范围 type 为3时： 结束时间
	 * 
	 *            handerone 用户名or岗位编号
	 * 
	 *            sortcol 排序字段
	 * 
	 *            sorttype 排序方向
	 * 
	 * @return
	 */
	public TJOP[] getInfoTjObjarrys(HttpServletRequest request) {
		Properties pro = new Properties();
		// 表名
		String tabs = "";
		// 年份
		String nds = "";
		String whereSql = "";

		// Types 0–2 take their start and end from Md5.date, and 3 reads them from the request. Any
		// other value leaves both dates empty, which falls into the all-tables branch below.
		int type = Parm.getValueInt(request, "type", 2);
		String startdate = "";
		String enddate = "";
		if (type == 0 || type == 1 || type == 2) {
			String[] temp = Md5.date(type, "-");
			startdate = temp[0];
			enddate = temp[1];
		} else if (type == 3) {
			startdate = Parm.getValueStr(request, "startdate", "");
			enddate = Parm.getValueStr(request, "enddate", "");
		}

		// With no dates at all, every existing runinfo table with the prefix is used and no date
		// filter is applied.
		if (startdate.equals("") && enddate.equals("")) {
			String[] tabarry = InfoOP.getTabArry(tablePrefix, "runinfo", this);
			for (int i = 0; i < tabarry.length; i++) {
				String tname = tabarry[i];
				tabs = tabs + (i == 0 ? "" : ",");
				tabs += tab.get(tname, "runinfo");
				nds = nds + (i == i ? "" : ",");
				nds += tname.substring(13);
			}
		} else {
			// The first four characters of each date give the year span, and a missing date
			// borrows the other one. For example, only enddate in year Y gives bnd = end = Y.
			// Reversed years are swapped.
			int bnd = IncString.formatInt((startdate.equals("") ? enddate : startdate).substring(0, 4));
			int end = IncString.formatInt((enddate.equals("") ? startdate : enddate).substring(0, 4));
			if (end < bnd) {
				int temp = end;
				end = bnd;
				bnd = temp;
			}
			// Walks from the newest year down and keeps only years whose table exists, so tabs
			// lists the newest table first.
			for (int i = end; i >= bnd; i--) {
				if (ifExistsTab(tablePrefix + i, "runinfo")) {
					tabs = tabs + (tabs.equals("") ? "" : ",");
					tabs += tab.get(tablePrefix + i, "runinfo");
					nds = nds + (tabs.equals("") ? "" : ",");
					nds += i;
				}
			}
			// 日期来自请求参数，转义单引号后再拼入SQL
			whereSql = (startdate.equals("") ? "" : " and pinfo.addDate>='" + startdate.replace("'", "''") + " 00:00'")
					+ (enddate.equals("") ? "" : " and pinfo.addDate<='" + enddate.replace("'", "''") + " 23:59'");
		}

		// 按部门还是按人员划分统计结果：小于等于0按部门统计，大于0按报送人统计
		int handerone = Parm.getValueInt(request, "handerone", 0);
		String[][] value = new String[0][0];
		String[] tabarry = Md5.split(tabs, ",");
		Md5.split(nds, ",");
		// key,栏目id,计数
		value = getCaiYong_ItemInfo(tabarry, whereSql, handerone);

		// 如果为部门统计信息，则传入部门的信息进行的重排序
		if (handerone <= 0) {

			// In department mode, rows are reordered by the DeptInfo list (superior_id>=1, by
			// hierarchy then tabindex); sorttype minus 5 is passed, so the default 6 becomes 1.
			String sql = "select id,name,hierarchy,tabindex from "
					+ tab.get("DeptInfo", "RunAdmin")
					+ " where superior_id>=1  order by hierarchy,tabindex";

			SortObject sortobject = new SortObject(this, sql, 2, 3);
			sortobject.execSortArray(value, Parm.getValueInt(request,
					"sorttype", 6) - 5);
		}

		// The hash holds key_caiyong, key_nocaiyong and key_grade sums, plus department id to name
		// in department mode.
		MyHash hash = getCaiYong_NoCaiYong_Num(tabarry, whereSql, handerone);

		String keys = null;
		// Each row (key, column id, count) is folded into the TJOP already stored under key, or
		// null on first sight. keys records first-seen order without repeats: with keys "3,7" and
		// key 7, ",3,7," already contains ",7,".
		for (int j = 0; j < value.length; j++) {
			String key = value[j][0].trim();// 分组用的key

			int kanwuid = IncString.formatNull(value[j][1], 0);
			String kanwuname = "kanwu_" + String.valueOf(kanwuid);// 栏目
			int count = IncString.formatNull(value[j][2], 0);// 栏目的计数
			TJOP obj = (TJOP) pro.get(key);
			int id = 0;
			// Only department keys are numeric ids; submitter rows keep id 0.
			if (handerone <= 0) {
				id = IncString.formatNull(key, 0);
			}

			TJOP tjop = new TJOP(obj, id, key, count, kanwuname);
			pro.put(key, tjop);
			if (keys == null) {
				keys = key;
			} else {
				if (("," + keys + ",").indexOf("," + key + ",") == -1)
					keys += "," + key;
			}
		}
		String[] key = null;
		int len = 0;
		if (keys != null) {
			key = Md5.split(keys, ",");
			len = key.length;
		}
		TJOP[] tjop = new TJOP[len];

		// The name each TJOP reports is used as the hash key. Missing totals default to 0, and in
		// department mode the name is then replaced by the department name.
		for (int i = 0; i < len; i++) {
			tjop[i] = (TJOP) pro.get(key[i]);
			String keystr = tjop[i].getName();
			if (handerone <= 0) {
				tjop[i].setName(hash.get(keystr));
			}
			tjop[i].setCount(CAIYONG, hash.get(keystr + "_" + CAIYONG, 0));
			tjop[i]
					.setCount(NOCAIYONG, hash.get(keystr + "_" + NOCAIYONG, 0));
			tjop[i].setCount(GRADE, hash.get(keystr + "_" + GRADE, 0));
		}

		hash = null;
		pro.clear();
		pro = null;
		// tjop排序
		int sortcol = Parm.getValueInt(request, "sortcol", 2);
		String comkey = "";
		if (sortcol >= 200) {
			for (int jj = 0; jj < kanwuList.length; jj++) {
				if (sortcol == (200 + jj)) {
					comkey = "kanwu_" + kanwuList[jj][0];
					break;
				}
			}
		}

		// Department mode with sortcol 0 keeps the SortObject order; every other case sorts with
		// the comparator.
		if (handerone > 0 || sortcol != 0) {
			Arrays.sort(tjop, new OPComparatorImpl(sortcol, Parm.getValueInt(
					request, "sorttype", 6), comkey));
		}
		return tjop;
	}

	/**
	 * Renders the statistics from getInfoTjObjarrys, called with the same request, as one header
	 * row plus one row per group; sortcol here defaults to 0 while getInfoTjObjarrys defaults it
	 * to 2.
	 */
	public String getTjHTML(HttpServletRequest request) {
		TJOP[] tjop = getInfoTjObjarrys(request);
		int len = tjop.length;
		StringBuffer str = new StringBuffer();
		int sortcol = Parm.getValueInt(request, "sortcol", 0);
		int sorttype = Parm.getValueInt(request, "sorttype", 6);
		int handerone = Parm.getValueInt(request, "handerone", 0);
		int sysid = Parm.getValueInt(request, "sysid", 1);
		// The current direction digit is shown in a Webdings span beside the sorted header; each
		// header's onclick passes 11 - sorttype, so clicks alternate between 5 and 6.
		String sortico = "<SPAN style='FONT: 10pt Webdings' disabled >"
				+ sorttype + "</SPAN>";

		str
				.append("<table border=0 width='450' align='center'  cellpadding='1' cellspacing='1' style='border:1px solid #84B2EF;'>\r\n");
		str.append("<tr >\r\n");

		// Only handerone 0 gets the department label; any other value, including negatives, shows
		// the submitter label.
		if (handerone == 0) {
			str
					.append("<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:120' nowrap onclick=\"onsort(0,"
							+ (11 - sorttype)
							+ ")\">报送单位"
							+ (sortcol == 0 ? sortico : "") + "</td>\r\n");
		} else {
			str
					.append("<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:120' nowrap onclick=\"onsort(0,"
							+ (11 - sorttype)
							+ ")\">报送人"
							+ (sortcol == 0 ? sortico : "") + "</td>\r\n");
		}

		str
				.append("<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:60' nowrap onclick=\"onsort(1,"
						+ (11 - sorttype)
						+ ")\">上报数"
						+ (sortcol == 1 ? sortico : "") + "</td>\r\n");

		str
				.append("<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:60' nowrap onclick=\"onsort(2,"
						+ (11 - sorttype)
						+ ")\">采用数"
						+ (sortcol == 2 ? sortico : "") + "</td>\r\n");

		str
				.append("<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:50' nowrap onclick=\"onsort(3,"
						+ (11 - sorttype)
						+ ")\">分数"
						+ (sortcol == 3 ? sortico : "") + "</td>\r\n");

		// Extra column headers appear only when sysid is 1, each sending sort code 200+jj so it
		// matches getInfoTjObjarrys.
		if (sysid == 1) {
			for (int jj = 0; jj < this.kanwuList.length; jj++) {
				str
						.append("<td class='leftTitleBgcolor' style='cursor:hand;text-align:center;width:80' nowrap onclick=\"onsort("
								+ (200 + jj)
								+ ","
								+ (11 - sorttype)
								+ ")\"> "
								+ htmlEncode(kanwuList[jj][1])
								+ ((sortcol == (200 + jj)) ? sortico : "")
								+ "</td>\r\n");
			}
		}
		str.append("</tr>\r\n");

		String bgcolor = "";
		int baosongsum = 0;
		int caiyongsum = 0;
		// Rows alternate white and grey. The reported count is not-adopted plus adopted, and zero
		// counts render as blank cells.
		for (int i = 0; i < len; i++) {
			bgcolor = ((i % 2) == 0 ? "bgcolor='#FFFFFF' " : "bgcolor='#dedede' ");
			int userid = tjop[i].getId();
			String rawName = tjop[i].getName();
			String name = htmlEncode(rawName);
			int count1 = tjop[i].getCount(NOCAIYONG)
					+ tjop[i].getCount(CAIYONG);
			int count2 = tjop[i].getCount(CAIYONG);
			int grade = tjop[i].getCount(GRADE);
			String count1str = count1 > 0 ? String.valueOf(count1) : "";
			String count2str = count2 > 0 ? String.valueOf(count2) : "";
			baosongsum += count1;
			caiyongsum += count2;

			// Clickable counts call showinfo with code 1/2 in department mode and 3/4 otherwise,
			// carrying the row id and the HTML-encoded name as attributes.
			if (handerone == 0) {
				// 报送数1 采用数2
				if (count1 > 0) {
					count1str = "<span style='width:100%;cursor:hand' handerone='"
							+ userid
							+ "' fromObjname='"
							+ name
							+ "' onclick='showinfo(1,this)'>&nbsp;"
							+ count1str + "&nbsp;</span>";
				}
				if (count2 > 0) {
					count2str = "<span style='width:100%;cursor:hand' handerone='"
							+ userid
							+ "' fromObjname='"
							+ name
							+ "' onclick='showinfo(2,this)'>&nbsp;"
							+ count2str + "&nbsp;</span>";
				}

			} else {
				if (count1 > 0) {
					count1str = "<span style='width:100%;cursor:hand' handerone='"
							+ userid
							+ "' fromObjname='"
							+ name
							+ "' onclick='showinfo(3,this)'>&nbsp;"
							+ count1str + "&nbsp;</span>";
				}
				if (count2 > 0) {
					count2str = "<span style='width:100%;cursor:hand' handerone='"
							+ userid
							+ "' fromObjname='"
							+ name
							+ "' onclick='showinfo(4,this)'>&nbsp;"
							+ count2str + "&nbsp;</span>";
				}
			}
			// The name is HTML-encoded for display, but the raw name is jsEncode'd when it goes
			// inside the quoted showsbrtj argument in the href.
			str
					.append("<tr height='23'>\r\n")
					.append("<td ")
					.append(
							bgcolor
									+ ">&nbsp;"
									+ (handerone == 0 ? "<a href='javascript:showsbrtj("
											+ userid
											+ ",\""
											+ jsEncode(rawName)
											+ "\")'>"
											+ name + "</a>"
											: name)).append("</td>\r\n")
					.append("<td ").append(bgcolor + ">&nbsp;")
					.append(count1str).append("</td>\r\n").append("<td ")
					.append(bgcolor + ">&nbsp;").append(count2str).append(
							"</td>\r\n").append("<td ").append(
							bgcolor + ">&nbsp;").append(grade).append(
							" </td>\r\n");
			// One cell per extra column, read from the TJOP count "kanwu_"+id; showinfo gets 200
			// in department mode and 201 for submitters.
			if (sysid == 1) {
				for (int jj = 0; jj < this.kanwuList.length; jj++) {
					String kanwuid = kanwuList[jj][0];
					String key = "kanwu_" + kanwuid;
					String kanwuname = htmlEncode(kanwuList[jj][1]);
					int lxcount = tjop[i].getCount(key);
					String tdstr = "";
					int showtype = 200;
					if (handerone > 0) {
						showtype = 201;
					}
					if (lxcount > 0) {
						tdstr = "<span style='width:100%;cursor:hand' kanwuname='"
								+ kanwuname
								+ "' kanwuid='"
								+ htmlEncode(kanwuid)
								+ "' handerone='"
								+ userid
								+ "' fromObjname='"
								+ name
								+ "' onclick='showinfo("
								+ showtype
								+ ",this)'> "
								+ lxcount
								+ "</span>";
					}
					str.append("<td ").append(bgcolor + ">&nbsp;")
							.append(tdstr).append(" </td>\r\n");
				}

			}
			str.append("</tr>\r\n");
		}

		str.append("</table>");

		return str.toString();
	}

	/**
	 * Escapes the five HTML-special characters so the text fits element bodies and quoted
	 * attributes; null becomes the text "null" through String.valueOf.
	 */
	private static String htmlEncode(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String jsEncode(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the textList values of the SelectValue rows for this control, ordered by by1; a null
	 * result becomes an empty array.
	 */
	public String[] getDanWuLx() {
		String sql_sel = "select textList from SelectValue where ctrlname='tab_ganwuleixing' order by by1";
		String[] rArray = queryColumn(sql_sel);
		if (rArray == null) {
			rArray = new String[0];
		}
		return rArray;
	}

	public String[][] getCaiYong_ItemInfo(String[] tabs, String wheresql,
			int handerone) {
		String[][] val = null;
		String colname = null;
		String _sql = null;
		// handerone 1–9999 filters workflowid and groups by fromperson, 10000 and above filters
		// pinfo.handerone, and 0 or less groups by workflowid. The value is an int, so it
		// concatenates as a plain number.
		if (handerone > 0 && handerone < 10000) {
			colname = "fromperson";
			_sql = " and pinfo.workflowid=" + handerone;
		} else if (handerone >= 10000) {
			_sql = " and pinfo.handerone=" + handerone;
			colname = "fromperson";
		} else {
			colname = "workflowid";
			_sql = "";
		}
		for (int i = 0; i < tabs.length; i++) {
			// Counts rows per group key and column id, joining each table's infoids through
			// groupmember to zwxxgradevals by groupid.
			String sql = "select pinfo."
					+ colname
					+ ",gradetab.gradeid,count(gradetab.gradeid)"
					// 分组字段 栏目 数量
					+ " from "
					+ tabs[i]
					+ " pinfo,"
					+ tab.get("groupmember", "RunInfo")
					+ " me"
					+ " join"
					+ " ("
					+ " select groupid,gradeid from "
					+ tab.get("zwxxgradevals", "RunInfo")
					+ " ) gradetab on gradetab.groupid=me.groupid"
					+ " where pinfo.infoid=me.infoid" + _sql + wheresql
					+ " group by pinfo." + colname + ",gradetab.gradeid"
					+ " order by pinfo." + colname + "";
			val = IncString.copyArray(val, queryRowAndCol(sql));

			// 记录没有栏目的数据信息记录
			sql = "select distinct pinfo." + colname + ",'0','0'" + " from "
					+ tabs[i] + " pinfo" + " where 2>1 " + _sql + wheresql
					+ " order by pinfo." + colname + "";

			val = IncString.copyArray(val, queryRowAndCol(sql));
		}

		// Rows from all tables are appended in table order; with no rows at all an empty array is
		// returned.
		return val == null ? new String[0][0] : val;
	}

	public MyHash getCaiYong_NoCaiYong_Num(String[] tabs, String wheresql,
			int handerone) {
		String[][] returnVal = null;
		MyHash hash = new MyHash();
		// 分组字段名
		String colname = null;
		String ids = null;
		String _sql = "";
		if (handerone > 0 && handerone < 10000) {
			colname = "fromperson";
			_sql = " and pinfo.workflowid=" + handerone;
		} else if (handerone >= 10000) {
			colname = "fromperson";
			_sql = " and pinfo.handerone=" + handerone;
		} else {
			colname = "workflowid";
		}
		for (int i = 0; i < tabs.length; i++) {
			// 计算采用数以及分数
			String sql = "select pinfo." + colname
					+ ",count(pinfo.infoid),sum(pinfo.groupid)" + " from "
					+ tabs[i] + " pinfo" + " where pinfo.flag=5" + _sql + wheresql
					+ " group by pinfo." + colname + "";
			returnVal = queryRowAndCol(sql);
			for (int n = 0; n < returnVal.length; n++) {
				String dept_person_name = returnVal[n][0];
				String key = dept_person_name + "_" + CAIYONG;
				int count_num = IncString.formatNull(returnVal[n][1], 0);
				int grade_sum = IncString.formatNull(returnVal[n][2], 0);

				hash.set(key, String.valueOf(count_num + hash.get(key, 0)));
				// Only positive numeric keys are collected for the department-name lookup; this
				// loop appends without checking for repeats, and a repeated value in the IN list
				// matches the same rows.
				if (handerone <= 0) {// 按部门统计
					if (IncString.formatInt(dept_person_name) > 0) {
						if (ids == null) {
							ids = dept_person_name;
						} else {
							ids += "," + dept_person_name;
						}
					}
				}
				// 记录分数
				key = dept_person_name + "_" + GRADE;
				hash.set(key, String.valueOf(grade_sum + hash.get(key, 0)));
			}
			// 计算没有采用的数
			sql = "select pinfo." + colname
					+ ",count(pinfo.infoid),'0'"
					+ " from " + tabs[i] + " pinfo"
					+ " where pinfo.flag<>5" + _sql
					+ wheresql + " group by pinfo." + colname + "";
			returnVal = queryRowAndCol(sql);
			for (int n = 0; n < returnVal.length; n++) {
				String dept_person_name = returnVal[n][0];
				String key = dept_person_name + "_" + NOCAIYONG;
				int count_num = IncString.formatNull(returnVal[n][1], 0);
				hash.set(key, String.valueOf(count_num + hash.get(key, 0)));
				if (handerone <= 0) {// 按部门统计
					if (IncString.formatInt(dept_person_name) > 0) {
						if (ids == null) {
							ids = dept_person_name;
						} else {
							if (("," + ids + ",").indexOf(","
									+ dept_person_name + ",") == -1) {
								ids += "," + dept_person_name;
							}
						}
					}
				}
			}
		}
		// Department names are stored under the bare id key, which getInfoTjObjarrys then reads
		// back as the display name.
		if (ids != null && !ids.equals("")) {
			String sql = "select id,name from "
					+ tab.get("deptinfo", "runadmin") + " where id in(" + ids
					+ ")";
			returnVal = queryRowAndCol(sql);
			for (int i = 0; i < returnVal.length; i++) {
				hash.set(returnVal[i][0], returnVal[i][1]);
			}
		}
		return hash;
	}
}
