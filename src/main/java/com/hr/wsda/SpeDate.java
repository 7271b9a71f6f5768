/*
 * Keeps a table of special dates, holidays and weekends worked in their place, in the table that
 * tab.get("tbl_spedate", "runoffice") names. dealRequest picks an action from the request's
 * actionType: add, modify, delete, or rebuild the whole table from a Spring Festival date in
 * yyyy-MM-dd form. Each row stores b_WorkDay, where 0 is a day off and 1 is a weekend day worked,
 * plus a detail label. The weekday index from getIdxOfWeek (Sunday 0 to Saturday 6) decides which
 * dates become rows and how they are flagged.
 */
package com.hr.wsda;

import com.hr.util.BaseDataOP;
import com.hr.util.DateTime;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class SpeDate extends BaseDataOP {
	public SpeDate(Object pool) {
		super(pool);
	}

	/**
	 * Indexed by the getIdxOfWeek result, so the first entry is Sunday and valid indexes run 0 to
	 * 6.
	 */
	private static String weekNames[] = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// A null value comes back as null rather than as an empty string.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs only the branch whose actionType matches; any other value changes nothing.
	 */
	public void dealRequest(HttpServletRequest request) throws Exception {
		String actionType = IncString.formatNull(request.getParameter("actionType"));
		String sql = "";
		String txtdate = "";
		if (actionType.equals("add")) {
			txtdate = IncString.formatNull(request.getParameter("txtdate"));
			sql = "select d_SpeDate from " + tab.get("tbl_spedate", "runoffice") + " where d_SpeDate='"
					+ escapeSql(txtdate) + "'";
			// A date already in the table rejects the add, so one date never gets two rows this
			// way.
			if (querySingleData("d_SpeDate", sql) != null)
				throw new Exception("日期" + txtdate + "已存在！");
			String ifWorkday = "0";
			String dayname = IncString.formatNull(request.getParameter("dayname"));
			int ifSunSat = getIdxOfWeek(txtdate);
			// A weekend date added by hand is stored as a worked day (1); a weekday is stored as a
			// day off (0).
			if (ifSunSat == 0 || ifSunSat == 6)
				ifWorkday = "1";
			sql = "insert into " + tab.get("tbl_spedate", "runoffice") + " (d_SpeDate,b_WorkDay,detail) values('"
					+ escapeSql(txtdate) + "','" + ifWorkday + "','" + escapeSql(dayname) + "')";
			ExecSql(sql);
		}
		if (actionType.equals("modi")) {
			String olddate = IncString.formatNull(request.getParameter("olddate"));
			String dayname = IncString.formatNull(request.getParameter("dayname"));
			// Only the label changes; the row is found by olddate and its date stays the same.
			sql = "update " + tab.get("tbl_spedate", "runoffice") + " set detail='" + escapeSql(dayname)
					+ "' where d_SpeDate='" + escapeSql(olddate) + "'";
			ExecSql(sql);
		}
		if (actionType.equals("del")) {
			// Each checked date is deleted with its own statement; if none were sent, nothing is
			// deleted.
			String[] toDelDate = request.getParameterValues("toDelDate");
			if (toDelDate != null) {
				for (int i = 0; i < toDelDate.length; i++) {
					sql = "delete from " + tab.get("tbl_spedate", "runoffice") + " where d_SpeDate='"
							+ escapeSql(toDelDate[i]) + "'";
					ExecSql(sql);
				}
			}
		}
		if (actionType.equals("refresh")) {
			String chunjieDate = request.getParameter("chunjieDate");
			refreshSpecialDays(chunjieDate);
		}
	}

	private void refreshSpecialDays(String chunjieDate) {
		// Empties the table first, so dates added by hand are lost on every refresh.
		ExecSql("delete from " + tab.get("tbl_spedate", "runoffice"));
		String arr[] = Md5.split(chunjieDate, "-");
		// From the Spring Festival date only the year is kept, and the other three holidays are
		// built in that year.
		int currYear = IncString.formatInt(arr[0]);
		IncString.formatInt(arr[1]);
		IncString.formatInt(arr[2]);
		String[][] dateArray = { { chunjieDate, "春节" }, { currYear + "-05-01", "五一节" }, { currYear + "-10-01", "国庆节" },
				{ currYear + "-01-01", "元旦节" } };
		String[] dayname = { "初一", "初二", "初三", "初四", "初五", "初六", "初七" };
		int currYear1;
		int currMonth1;
		int currDay1;
		for (int i = 0; i < dateArray.length; i++) {
			arr = Md5.split(dateArray[i][0], "-");
			currYear1 = IncString.formatInt(arr[0]);
			currMonth1 = IncString.formatInt(arr[1]);
			currDay1 = IncString.formatInt(arr[2]);
			// Walks seven days from the start; the lenient Calendar rolls day overflow into the
			// next month, so January 28 plus 6 becomes February 3.
			for (int j = 0; j < 7; j++) {
				Calendar cal = Calendar.getInstance();// 当前日期
				cal.set(currYear1, currMonth1 - 1, currDay1 + j);
				java.util.Date date = cal.getTime();
				String t_str = new java.sql.Date(date.getTime()).toString();
				int n = getIdxOfWeek(t_str);
				// Only weekdays become day-off rows, since weekend days in the holiday week are
				// already off.
				if (n != 0 && n != 6) {
					String t_s1 = dateArray[i][1];
					// Spring Festival rows get the day name for offset j, from the first day to
					// the seventh.
					if (t_s1.equals("春节"))
						t_s1 += "(" + dayname[j] + ")";
					insertSpeDate(t_str, 0, t_s1);
				}
				// New Year's Day covers only its first day.
				if (i == 3)
					break;
			}
			// 倒休信息
			int monday = getIdxOfWeek(dateArray[i][0]);
			// A New Year's Day on a weekend moves the day off to January 2 if it falls on Sunday
			// or January 3 if on Saturday; no weekend is worked.
			if (i == 3) {
				if (monday == 0 || monday == 6) {
					String t_date = dateArray[i][0];
					String aa[] = Md5.split(t_date, "-");
					if (monday == 0)
						t_date = aa[0] + "-01-02";
					else
						t_date = aa[0] + "-01-03";
					insertSpeDate(t_date, 0, dateArray[i][1] + "倒休");
				}
			} else {
				String[][] sunDayArray = getWeekBoundaries(currYear1, currMonth1, currDay1);
				// A Monday start works the weekend just before; a Sunday start works the Saturday
				// before it and the Sunday a week later (a Sunday the 7th gives the 6th and 14th);
				// any other start works the next week's weekend.
				if (monday == 1) {
					insertSpeDate(sunDayArray[0][0], 1, dateArray[i][1] + "倒休");
					insertSpeDate(sunDayArray[0][1], 1, dateArray[i][1] + "倒休");
				} else if (monday == 0) {
					insertSpeDate(sunDayArray[1][0], 1, dateArray[i][1] + "倒休");
					insertSpeDate(sunDayArray[2][1], 1, dateArray[i][1] + "倒休");
				} else {
					insertSpeDate(sunDayArray[2][0], 1, dateArray[i][1] + "倒休");
					insertSpeDate(sunDayArray[2][1], 1, dateArray[i][1] + "倒休");
				}
			}
		}
	}

	public String[][] getDateList(String fieldname) {
		return queryRowAndCol(
				"select * from " + tab.get("tbl_spedate", "runoffice") + " order by " + fieldname);
	}

	public String[] getOneDayInfo(String dateValue) {
		String sql = "select * from " + tab.get("tbl_spedate", "runoffice") + " where d_SpeDate='"
				+ escapeSql(dateValue) + "'";
		// Runs the query through a new SpeDate on the same pool.
		return IncString.formatNull(new SpeDate(pool).queryRow(sql));
	}

	/**
	 * 新增日期
	 * 
	 * @param t_str1 日期
	 * @param type   是否倒休(1为倒休上班)
	 * @param t_str2 说明
	 */
	private void insertSpeDate(String t_str1, int type, String t_str2) {
		String sql = "";
		sql = "insert into " + tab.get("tbl_spedate", "runoffice") + " (d_SpeDate,b_WorkDay,detail) values('" + t_str1
				+ "','" + type + "','" + t_str2 + "')";
		ExecSql(sql);
	}

	/**
	 * 返回上周、本周、下周的星期六和星期日日期
	 */
	private static String[][] getWeekBoundaries(int year, int month, int day) {
		// Rows 0, 1 and 2 are the previous, current and next week; column 0 is Saturday and column
		// 1 is Sunday.
		String[][] date = new String[3][2];
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		int t_n = cal.get(Calendar.DAY_OF_WEEK);
		// Turns Calendar's Sunday=1 to Saturday=7 into an offset from Monday: Monday 0 through
		// Sunday 6.
		if (t_n == Calendar.SUNDAY)
			t_n = 6;
		else
			t_n = t_n - 2;
		// For a Wednesday the 10th, t_n is 2 and monday is 8, giving 6/7, 13/14 and 20/21; a zero
		// or negative monday rolls back into the previous month.
		int monday = day - t_n;
		cal.set(year, month - 1, monday - 2);
		date[0][0] = new java.sql.Date(cal.getTime().getTime()).toString();
		cal.set(year, month - 1, monday - 1);
		date[0][1] = new java.sql.Date(cal.getTime().getTime()).toString();
		cal.set(year, month - 1, monday + 5);
		date[1][0] = new java.sql.Date(cal.getTime().getTime()).toString();
		cal.set(year, month - 1, monday + 6);
		date[1][1] = new java.sql.Date(cal.getTime().getTime()).toString();
		cal.set(year, month - 1, monday + 5 + 7);
		date[2][0] = new java.sql.Date(cal.getTime().getTime()).toString();
		cal.set(year, month - 1, monday + 6 + 7);
		date[2][1] = new java.sql.Date(cal.getTime().getTime()).toString();
		return date;
	}

	/**
	 * Rebuilds the table another way: for May 1, October 1 and the Spring Festival it writes a
	 * window running from a Saturday before the holiday to the Monday after its seven days.
	 */
	public void refreshYear123(String chunjieDate) {
		String arr[] = Md5.split(chunjieDate, "-");
		String currYear = arr[0];
		String detail = "";
		boolean begin = false;
		String sql = "";
		String d_SpeDate = "";
		String b_WorkDay = "0";
		sql = "delete from " + tab.get("tbl_spedate", "runoffice");
		ExecSql(sql);
		// i is the month, 5 and then 10; j is the day of that month from -6 to 14 around the 1st.
		for (int i = 5; i <= 10; i += 5) {
			for (int j = -6; j <= 14; j++) {
				b_WorkDay = "0";
				if (i == 5 && j == 1) {
					detail = "劳动节";
				} else if (i == 10 && j == 1) {
					detail = "国庆节";
				} else if (j > 0 && j <= 7) {
					if (i == 5)
						detail = "劳动节中";
					if (i == 10)
						detail = "国庆节中";
				} else {
					detail = "倒休";
				}
				int[] day = DateTime.parse(currYear + "-" + i + "-" + j, "yyyy-MM-dd");
				d_SpeDate = day[0] + "-" + day[1] + "-" + day[2];
				int ifSunSat = getIdxOfWeek(d_SpeDate);
				// Rows start being written once a Saturday on or before the 1st is reached.
				if (j <= 0) {
					if (ifSunSat == 6)
						begin = true;
				}
				// A Monday after the seventh day ends the window and resets begin for the next
				// month.
				if (j > 7) {
					if (ifSunSat == 1) {
						begin = false;
						break;
					}
				}
				// Weekends inside the seven holiday days are skipped; weekends outside them are
				// written as worked days (1).
				if (ifSunSat == 6 || ifSunSat == 0) {
					if (j >= 1 && j <= 7) {
						continue;
					} else
						b_WorkDay = "1";
				}
				if (begin) {
					sql = "insert into " + tab.get("tbl_spedate", "runoffice")
							+ " (d_SpeDate,b_WorkDay,detail) values('" + d_SpeDate + "','" + b_WorkDay + "','" + detail
							+ "')";
					ExecSql(sql);
				}
			}
		}
		// The Spring Festival pass uses the same window rules over the days from 7 before to 14
		// after, in its own month.
		begin = false;
		int day = IncString.formatInt(arr[2]);
		int x = 7;
		int y = 14;
		for (int i = day - x; i <= day + y; i++) {
			b_WorkDay = "0";
			int[] day1 = DateTime.parse(arr[0] + "-" + arr[1] + "-" + i, "yyyy-MM-dd");
			d_SpeDate = day1[0] + "-" + day1[1] + "-" + day1[2];
			int ifSunSat = getIdxOfWeek(d_SpeDate);
			if (i < day) {
				if (ifSunSat == 6)
					begin = true;
			}
			if (i >= day + 7) {
				if (ifSunSat == 1) {
					begin = false;
					break;
				}
			}
			if (ifSunSat == 6 || ifSunSat == 0) {
				if (i >= day && i < day + 7) {
					continue;
				} else
					b_WorkDay = "1";
			}
			// The day before the festival is labelled as its eve.
			if (i == day - 1)
				detail = "除夕";
			else if (i == day)
				detail = "春节";
			else if (i > day && i < day + 7)
				detail = "春节中";
			else {
				detail = "倒休";
			}
			if (begin) {
				sql = "insert into " + tab.get("tbl_spedate", "runoffice")
						+ " (d_SpeDate,b_WorkDay,detail) values('" + d_SpeDate + "','" + b_WorkDay + "','" + detail
						+ "')";
				ExecSql(sql);
			}
		}
	}

	/**
	 * 传入一个日期,返回星期几(0开始,星期日为0,星期一为1...)
	 * 
	 * @param dateStr
	 * @return
	 */
	public static int getIdxOfWeek(String dateStr) {
		// If the string does not parse, the calendar keeps the current time and today's weekday is
		// returned instead of an error.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		try {
			c.setTime(d.parse(dateStr));
		} catch (Exception e) {
		}
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 根据星期几的索引返回名称
	 * 
	 * @param idx
	 * @return
	 */
	public static String getDateOfWeek(int idx) {
		// idx must be 0 to 6, or the array lookup throws.
		return "星期" + SpeDate.weekNames[idx];
	}

	/**
	 * 根据日期返回是星期几
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String getDateOfWeek(String dateStr) {
		return "星期" + SpeDate.weekNames[getIdxOfWeek(dateStr)];
	}

	public static void main(String[] args) {
	}
}
