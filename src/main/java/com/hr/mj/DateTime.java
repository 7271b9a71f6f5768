/*
 * Date helpers for the mj module built on the Md5 date functions: the current time, reformatting a
 * date string, a SQL range condition over a date column, and every day of a month. Md5.formatDate
 * returns null for an unparseable string, and these methods turn that into an empty string or
 * leave out the matching condition.
 */
package com.hr.mj;

import com.hr.util.Md5;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>Description: mj 模块用的日期函数</p>
 */
public class DateTime extends com.hr.util.DateTime {

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDateTime() {
		return Md5.date("yyyy-MM-dd HH:mm:ss");
	}

	/** 把 style1 格式的日期串转成 style2 格式，不能解析时返回空串 */
	public static String formatDate(String datetime, String style1, String style2) {
		Date date = Md5.formatDate(datetime, style1);
		return date == null ? "" : Md5.formatDate(date, style2);
	}

	/** compareField 在 startTime 与 endTime (yyyy-MM-dd) 之间的条件，两者都无效时返回空串 */
	public static String getDateCompareWhereSql(String startTime, String endTime, String compareField) {
		Date start = Md5.formatDate(startTime, "yyyy-MM-dd");
		Date end = Md5.formatDate(endTime, "yyyy-MM-dd");
		// A start later than the end is swapped, so the condition never asks for an empty range;
		// with only one valid bound, only that side is written.
		if (start != null && end != null && start.compareTo(end) > 0) {
			Date third = start;
			start = end;
			end = third;
		}
		String whereSql = "";
		if (start != null) {
			whereSql = compareField + ">='" + Md5.formatDate(start, "yyyy-MM-dd") + " 00:00:00'";
		}
		// The end bound covers the whole day up to 23:59:59, and " and " is put in front only when
		// a start condition already exists.
		if (end != null) {
			whereSql += (whereSql.equals("") ? "" : " and ") + compareField + "<='"
					+ Md5.formatDate(end, "yyyy-MM-dd") + " 23:59:59'";
		}
		return whereSql;
	}

	/** 某年某月每一天的日期 yyyy-MM-dd */
	public static String[] getDateArrayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time-of-day fields so every generated day is at midnight;
		// month is 1-based here while Calendar counts from 0, hence month - 1.
		cal.clear();
		cal.set(year, month - 1, 1);
		// The array length is the real number of days in that month, e.g. 29 for February in a
		// leap year, and the loop adds one day per slot.
		String[] days = new String[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = Md5.formatDate(cal.getTime(), "yyyy-MM-dd");
			cal.add(Calendar.DATE, 1);
		}
		return days;
	}
}
