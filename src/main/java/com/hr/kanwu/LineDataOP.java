/*
 * Defines column layouts for the list views and turns raw row arrays into MyHash maps plus per-row
 * cell markup. Each layout row is {key, header, visible "1"/"0", width, cell HTML override, select
 * expression}. getFields builds the select list from the expression or the key. getLineHashVal
 * maps values to keys by position, escapes them, turns flag into a state name and writes per-row
 * HTML into the override slot. getFieldArry returns this same array, so callers must read the
 * overrides after converting a row and before converting the next one.
 */
package com.hr.kanwu;

import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

class LineDataOP {
	/**
	 * Stays null when no layout matches the view and system combination.
	 */
	private String[][] fieldArry = null;
	private int viewType = 0;
	private int sysId = 0;

	public LineDataOP(int sysid, int viewtype) {
		viewType = viewtype;
		sysId = sysid;
		initFields();
	}

	/**
	 * Chooses the layout by viewType, and for views 2 and 3 also by sysId.
	 */
	private void initFields() {
		switch (viewType) {
		case 1:
			fieldArry = new String[][] {
					{ "id", "信息组id", "0", "0", "", "" },
					{ "subject", "刊物主题", "1", "40%", "", "" },
					{ "publicationinfo", "所属刊物", "1", "10%", "", "" },
					{ "publicationNum", "期刊号", "1", "10%", "", "" },
					{ "flag", "刊物状态", "1", "10%", "", "" },
					{ "addDate", "建立时间", "1", "15%", "", "" },
					{
							"userid",
							"登记人",
							"1",
							"10%",
							"",
							"(select name from "
									+ tab.get("userinfo", "runadmin")
									+ " where id=userid) as userid" },
					{ "by5", "是否发布到专网", "0", "10%", "", "" }, };
			break;
		case 2:
		case 3:
			switch (sysId) {
			case 1:
				fieldArry = new String[][] {
						{ "infoid", "信息id", "0", "0", "", "" },
						{ "subject", "标题", "1", "45%", "",
								"title as subject" },
						{ "infotype", "信息类型", "1", "12%", "", "" },
						{ "addDate", "报送时间", "1", "18%", "", "" },
						{ "fromdept", "报送部门", "1", "20%", "", "" } };
				break;
			case 2:
				fieldArry = new String[][] {
						{ "infoid", "信息id", "0", "0", "", "" },
						{ "subject", "信息标题", "1", "65%", "",
								"title as subject" },
						{ "ganhead", "刊 头", "0", "", "", "" },
						{ "infotype", "信息类别", "1", "12%", "", "" },
						{ "addDate", "上报时间", "1", "18%", "", "" } };
				break;
			case 3:
				// System 3 keys rows by id, which matches the primary key chosen in
				// getLineHashVal.
				fieldArry = new String[][] {
						{ "id", "信息id", "0", "0", "", "" },
						{ "subject", "单位名称", "1", "35%", "",
								"deptname as subject" },
						{
								"dubanname",
								"所属督办",
								"1",
								"20%",
								"",
								"(select subject from "
										+ tab.get("DcdbInfo", "runinfo")
										+ " where id=dcid)as dubanname" },
						{ "addDate", "督办时间", "1", "20%", "", "" },
						{ "feedbackDate", "反馈时间", "1", "20%", "", "" } };
				break;
			}
			break;
		case 4:
			fieldArry = new String[][] {
					{ "id", "信息组id", "0", "0", "", "" },
					{ "subject", "刊物主题", "1", "55%", "", "" },
					{ "publicationinfo", "所属刊物", "1", "20%", "", "" },
					{ "addDate", "建立时间", "1", "20%", "", "" }, };
			break;
		case 1234:
			fieldArry = new String[][] {
					{ "id", "信息组id", "0", "0", "", "" },
					{ "subject", "标  题", "1", "65%", "", "" },
					{ "addDate", "送拟办时间", "1", "20%", "", "" },
					{ "publicationinfo", "所属刊物", "0", "", "", "" },
					{ "publicationNum", "期刊号", "0", "", "", "" },
					{ "flag", "刊物状态", "0", "", "", "" },
					{
							"userid",
							"登记人",
							"1",
							"10%",
							"",
							"(select name from "
									+ tab.get("userinfo", "runadmin")
									+ " where id=userid) as userid" }, };
			break;
		}

	}

	/**
	 * 获得数据表格的字段名
	 */
	public String[][] getFieldArry() {
		return fieldArry;
	}

	/**
	 * 获得List列表中的每行一条记录的MyHash
	 */
	public MyHash getLineHashVal(String[] values) {
		MyHash hash = new MyHash();
		int subjectcol = -1;
		int flag = -1;
		int qkxx = -1;
		for (int i = 0, len = fieldArry.length; i < len; i++) {
			String key = fieldArry[i][0];
			String val = values[i];
			// flag is kept as a number for the branch below, and its display name is stored
			// unescaped.
			if (key.equalsIgnoreCase("flag")) {
				flag = IncString.formatInt(val);
				val = KanWuOP.getStateCname(flag);
			} else {
				if (key.equalsIgnoreCase("subject")) {
					subjectcol = i;
				} else if (key.equalsIgnoreCase("publicationinfo")) {
					qkxx = i;
				}
				val = escapeHtml(val);
			}
			hash.set(key, val);

		}
		switch (viewType) {
		// Falls through on purpose: layout 1234 treats every row as state auditing, then runs the
		// view 1 markup.
		case 1234:
			flag = KanWuOP.auditing;/* 按状态101处理 */
		case 1: {

			String atts = "infogroupid='" + hash.get("id") + "'";
			/* 状态为101、103、104时点击标题显示刊物正文 */
			if (flag == KanWuOP.auditing
					|| flag == KanWuOP.caiyong
					|| flag == KanWuOP.caiyongandfabu) {
				String subject = hash.get("subject");
				if (subject.trim().equals(""))
					subject = "无标题";

				// subject is already escaped in the hash, so it can be embedded directly.
				fieldArry[subjectcol][4] = "<span  style='cursor:hand;' onclick='parent.showgwbody("
						+ sysId
						+ ","
						+ hash.get("id")
						+ ")'><u>"
						+ subject
						+ "</u></span>";

				fieldArry[qkxx][4] = "<span title='点击查看期刊包含的上报信息内容' "
						+ atts
						+ " style='cursor:hand;' onclick='showgroup(this)'><u>"
						+ hash.get("publicationinfo") + "</u></span>";

			} else {
				String subject = hash.get("subject");
				if (subject.trim().equals(""))
					subject = "无标题";

				fieldArry[subjectcol][4] = "<span "
						+ atts
						+ " style='cursor:hand;' onclick='showgroup(this)'><u>"
						+ subject + "</u></span>";

				// The reset is needed because the array persists across rows. Without it, an
				// earlier row's publication link would be shown.
				fieldArry[qkxx][4] = "";
			}
			break;
		}
		case 2:
		case 3: {
			String primarykey = "";
			if (sysId == 3) {
				primarykey = "id";
			} else {
				primarykey = "infoid";
			}
			String id = hash.get(primarykey);

			// The table name comes from the trailing value past the layout columns.
			String tabname = escapeHtml(values[values.length - 1]);
			fieldArry[subjectcol][4] = "<span primarykey='" + primarykey
					+ "' infoid='" + id + "' tabname='" + tabname
					+ "' style='cursor:hand;' onclick='showmessage(this)'><u>"
					+ hash.get("subject") + "</u></span>";
			break;
		}
		case 4: {
			String subject = hash.get("subject");
			if (subject.trim().equals(""))
				subject = "无标题";

			// View 4 renders a radio selector carrying the group id, all sharing the name kanwuid.
			fieldArry[subjectcol][4] = "<input type='radio' id='kanwuid' name='kanwuid' groupid='"
					+ hash.get("id") + "'>" + subject + "";
			break;
		}
		}
		return hash;
	}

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
	 * 传入字符串数组,用分隔符拼接成一个字符串
	 */
	public static String arrayToStr(String[] values, String split) {
		String result = "";
		for (int i = 0; i < values.length; i++) {
			result += (i == 0 ? "" : split);
			result += values[i];
		}
		return result;
	}

	/**
	 * 将逗号分隔的字段名与值数组拼接成hash
	 */
	public static MyHash getLineHashVal(String fields, String[] values) {
		// Splits the comma list with Md5.split, then maps by position.
		String[] temp = Md5.split(fields, ",");
		return getLineHashVal(temp, values);
	}

	/**
	 * 两String数组拼成一个表,用值和键绑定
	 */
	public static MyHash getLineHashVal(String[] fields, String[] values) {
		MyHash hash = new MyHash();
		for (int i = 0; i < fields.length; i++) {
			String key = fields[i];
			String val = IncString.formatNull(values[i]);
			hash.setIgnoreCase(key, val);
		}
		return hash;
	}

	/**
	 * 拼接逗号分隔的查询字段列表,有字段表达式时用表达式,否则用字段名
	 */
	public String getFields() {
		String fields = "";
		for (int i = 0; i < fieldArry.length; i++) {
			fields += i == 0 ? "" : ",";
			if (!fieldArry[i][5].equals("")) {
				fields += fieldArry[i][5];
			} else {
				fields += fieldArry[i][0];
			}
		}
		return fields;
	}
}
