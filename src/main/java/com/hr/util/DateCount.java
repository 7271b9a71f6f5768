/*
 * Date helpers that turn yyyy-MM-dd strings into Calendars and build lists of date and
 * weekday-name pairs for a range, a week or a month. getCal parses the text, getWeekName and
 * getWeekAsInt remap Calendar's Sunday-first day numbers to a Monday-first order, and formatDate
 * writes dates back with zero padding. All working methods are static and share only the weekday
 * name arrays.
 */
package com.hr.util;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * 计算日期差
 */
public class DateCount {
	/**
	 * 
	 * @param date1
	 *            java.util.Date
	 * @param date2
	 *            java.util.Date
	 * @return long
	 */
	static public long getDays(Date date1, Date date2) {
		// Adds the local zone offset to each instant, so the difference is taken between
		// wall-clock times. It is absolute, so argument order does not matter, and integer
		// division drops partial days. Example: 2009-04-13 00:00 to 2009-04-14 23:00 is 47 hours,
		// which gives 1.
		TimeZone tz = TimeZone.getDefault();
		long t1 = date1.getTime() + tz.getOffset(date1.getTime());
		long t2 = date2.getTime() + tz.getOffset(date2.getTime());
		long cha = Math.abs(t2 - t1);
		return cha / 60 / 60 / 1000 / 24;
	}

	/**
	 * 取得一个时间段内的日期
	 * 
	 * @param date1
	 *            String
	 * @param date2
	 *            String
	 * @return String[][]
	 */
	static public String[][] getThisPeriod(String date1, String date2) {

		// Swaps the arguments so that date1 is never after date2.
		if (Md5.formatDate(date2, "yyyy-MM-dd").compareTo(
				Md5.formatDate(date1, "yyyy-MM-dd")) < 0) {
			String tempS = date2;
			date2 = date1;
			date1 = tempS;
		}
		Date begin = Md5.formatDate(date1, "yyyy-MM-dd");
		Date end = Md5.formatDate(date2, "yyyy-MM-dd");
		int days = (int) getDays(begin, end);
		// The span is capped at 365 days. Adding 1 includes both ends, so 2009-04-13 to 2009-04-15
		// gives 2 + 1 = 3 rows, and there are at most 366 rows.
		if (days > 365) {
			days = 365;
		}
		days = days + 1;
		Calendar c = getCal(date1);
		String[][] returnArr = new String[days][2];
		for (int i = 0; i < days; i++) {
			String s_date = formatDate(c);
			String s_week = getWeekName(c);
			returnArr[i][0] = s_date;
			returnArr[i][1] = s_week;
			c.add(Calendar.DATE, 1);
		}
		return returnArr;
	}

	/**
	 * 获得日期的数组
	 * 
	 * @param date
	 *            String yyyy-MM-dd
	 * @return
	 */
	public static int[] getDateArray(String date) throws Exception {
		StringTokenizer s = new StringTokenizer(date, "-");
		if (s == null) {
			throw new Exception("日期为空!! ");
		}
		// Needs exactly three parts. A month above 12, a day above 31 or a negative part throws,
		// but 0 passes. Example: 2009-4-13 gives {2009, 4, 13}.
		int le = s.countTokens();
		if (le != 3) {
			throw new Exception("日期格式错误(" + date + ")!! ");
		}
		int[] newDate = new int[le];
		int i = 0;
		while (s.hasMoreTokens()) {
			int i_temp = IncString.formatInt(s.nextToken());
			if (i_temp < 0) {
				throw new Exception("Date错误");
			}
			if ((i_temp > 12) && (i == 1)) {
				throw new Exception("月份错误");
			}
			if ((i_temp > 31) && (i == 2)) {
				throw new Exception("日期错误");
			}
			newDate[i] = i_temp;
			i++;
		}
		return newDate;
	}

	public static String[] weekSign = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	/**
	 * Index 0 is Monday, matching the remapped numbers used by getWeekName, getThisWeek and
	 * getFirst_Last_DateOfThisWeek.
	 */
	public static String[] week = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
			"星期日" };

	/**
	 * 输入一个日期,返回对应那个星期
	 * 
	 * @param dateTime
	 *            String
	 * @return String
	 */
	public static String getWeekAsString(String dateTime) {
		Calendar c = getCal(dateTime);
		return getWeekName(c);
	}

	private static String getWeekName(Calendar c) {
		int n = c.get(Calendar.DAY_OF_WEEK);

		// Calendar.DAY_OF_WEEK 以星期日为第一天
		// 减2转换为以星期一为0,为负则加7
		n = n - 2;
		if (n < 0) {
			n = n + 7;
		}

		// Example: Sunday is DAY_OF_WEEK 1, then -1, then 6, which selects week[6], Sunday.
		return week[n];
	}

	/**
	 * 输入一个日期,返回对应那个星期[1到7]
	 * 
	 * @param dateTime
	 *            String
	 * @return int
	 */
	public static int getWeekAsInt(String dateTime) {
		Calendar c = getCal(dateTime);
		return getWeekAsInt(c);
	}

	public static int getWeekAsInt(Calendar c) {
		int n = c.get(Calendar.DAY_OF_WEEK);

		// Calendar.DAY_OF_WEEK 以星期日为第一天
		// 减2转换为以星期一为0,为负则加7
		n = n - 2;
		if (n < 0) {
			n = n + 7;
		}
		// Shifts the range to 1 for Monday through 7 for Sunday.
		n = n + 1;

		return n;
	}

	/**
	 * 取得当前日期的本周(星期一到星期日），或者本周到本日期
	 * 
	 * @param CurrDate
	 *            String
	 * @param isAll
	 *            boolean true获取本周的日期(星期一到星期日)，false取得本周到本日期
	 * @return String[][]
	 */
	public static String[][] getThisWeek(String CurrDate, boolean isAll) {
		String[][] returnArr = null;
		try {
			// 取得本日期的星期[1到7]
			int current = getWeekAsInt(CurrDate);
			// 取得本日日期的日历
			Calendar c = getCal(CurrDate);
			// num - 6 - current equals 1 - current. Example: Wednesday (3) moves back 2 days to
			// Monday. When isAll is false, num becomes current, so the rows run from Monday
			// through the given date. Any exception is logged and null is returned.
			int num = 7;
			// 转换为到本周一的天数
			int periodToMonday = num - 6 - current;
			// 加到本周一
			c.add(Calendar.DATE, periodToMonday);
			if (!isAll) {
				num = current;
			}
			returnArr = new String[num][2];
			for (int i = 0; i < num; i++) {
				returnArr[i][0] = formatDate(c);
				returnArr[i][1] = week[i];
				c.add(Calendar.DATE, 1);
			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return returnArr;
	}

	/**
	 * 
	 * @param CurrDate
	 *            String
	 * @param isAll
	 *            boolean true 取得当前月的 全部日期，否则取当前月份到本日期
	 * @return String[][]
	 */
	public static String[][] getThisMonth(String CurrDate, boolean isAll) {
		String[][] returnArr = null;
		try {
			// Only the date fields are set below, so the time of day stays at the current time.
			// Any exception is logged and null is returned.
			Calendar c = Calendar.getInstance();
			int[] Temp = getDateArray(CurrDate);
			int year = Temp[0];
			int month = Temp[1] - 1;
			int curDAY = Temp[2];
			int day = 1;
			c.set(year, month, day);
			// 本月的日期最大值
			int num = curDAY;
			if (isAll) {
				// With isAll, the row count is the month's real length, for example 28 or 29 for
				// February. Otherwise it runs from day 1 through the given day.
				num = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			returnArr = new String[num][2];
			for (int i = 0; i < num; i++) {
				String s_time = formatDate(c);
				String s_week = getWeekName(c);

				returnArr[i][0] = s_time;
				returnArr[i][1] = s_week;
				c.add(c.DATE, 1);
			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return returnArr;
	}

	/**
	 * 格式化日期 0000-00-00
	 * 
	 * @param c
	 *            Calendar
	 * @return String
	 */
	private static String formatDate(Calendar c) {
		// Calendar months start at 0, hence the +1. Example: year 2009, month index 3, day 5 gives
		// 2009-04-05.
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DATE);

		String monthZero = "";
		String dayZero = "";
		if (m < 10) {
			monthZero = "0";
		}
		if (d < 10) {
			dayZero = "0";
		}
		return y + "-" + monthZero + m + "-" + dayZero + d;

	}

	/**
	 * The input must have three numeric parts, or parsing throws. The time of day is left at the
	 * current time.
	 */
	public static Calendar getCal(String startDate) {
		Calendar cal = Calendar.getInstance();
		String[] temp = Md5.split(startDate, "-");
		int year = Integer.parseInt(temp[0]);
		// 由于Calendar的月份是0基
		int month = Integer.parseInt(temp[1]);
		int day = Integer.parseInt(temp[2]);
		cal.set(year, month - 1, day);
		return cal;
	}

	/**
	 * 参数为指定日期的所在星期起始日期
	 * 
	 * @param startDate
	 *            String
	 * @param step
	 *            int
	 * @return String[][]
	 */
	public static String[][] getFirst_Last_DateOfThisWeek(String startDate,
			int step) {
		// The text 1-1-1 stands for today, and step moves by whole weeks, with negative values
		// going back. The day d can drop below 1 or pass the month's end. Calendar's default
		// lenient mode rolls it into the next or previous month: Wednesday 2009-04-01 gives n=2
		// and d=-1, which Calendar.set turns into Monday 2009-03-30.
		String[][] weekDay = new String[7][2];
		Calendar cal = Calendar.getInstance();
		if (!startDate.equals("1-1-1")) {
			cal = getCal(startDate);
		}
		if (step == 0 && startDate.equals("1-1-1")) {
			cal = Calendar.getInstance();// 当前时间
			step = 0;
		}
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		int n = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK 以星期日为第一天
		// 减2转换为以星期一为0,星期日归入本周
		n = n - 2;
		if (n < 0) {
			n = n + 7;
		}
		d = d - n;

		int n1 = step * 7;
		d = d + n1;

		int d1 = d;
		int m1 = m;
		int curry = y;

		for (int i = 0; i < 7; i++) {
			cal.set(curry, m1 - 1, d1 + i);
			formatDate(cal);
			weekDay[i][0] = formatDate(cal);
			weekDay[i][1] = week[i];
		}
		return weekDay;
	}

	public DateCount() {
	}

	public static void main(String[] args) throws Exception {
		Log.debug(getThisWeek("2009-4-13", false));
}
}
