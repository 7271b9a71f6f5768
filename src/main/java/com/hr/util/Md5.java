/*
 * Date formatting and parsing over SimpleDateFormat, start and end dates for today, this week and
 * this month, date arithmetic, random lower-case alphanumeric strings, and two string splitters. A
 * new SimpleDateFormat is made on each call, so the only state the static methods share is the
 * Random instance. A null date formats to an empty string, and a null or unparseable string parses
 * to null.
 */
package com.hr.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * 日期、随机串与字符串拆分工具类.
 */
public class Md5 {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    private static final Random random = new Random();

    /**
     * 当前时间按指定格式输出，如 date("yyyy-MM-dd").
     */
    public static String date(String format) {
        return formatDate(new Date(), format);
    }

    /**
     * 时间范围的起止日期 yyyy{sep}MM{sep}dd.
     * @param type 0 今天, 1 本周(周一到周日), 2 本月
     * @return {开始日期, 结束日期}
     */
    public static String[] date(int type, String sep) {
        String format = "yyyy" + sep + "MM" + sep + "dd";
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        if (type == 1) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 5) % 7 is the number
            // of days since Monday: Monday (2) gives 0 and Sunday (1) gives 6, so the week always
            // runs Monday to Sunday.
            int back = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            start.add(Calendar.DATE, -back);
            end.setTime(start.getTime());
            end.add(Calendar.DATE, 6);
        } else if (type == 2) {
            start.set(Calendar.DATE, 1);
            // The month end comes from getActualMaximum, e.g. 30 for April; type 0, or any other
            // value, leaves both bounds on today.
            end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
        }
        return new String[] {formatDate(start.getTime(), format), formatDate(end.getTime(), format)};
    }

    public static String formatDate(Date date, String format) {
        if (date == null) return "";
        return new SimpleDateFormat(format).format(date);
    }

    public static String formatDate(long time, String format) {
        return formatDate(new Date(time), format);
    }

    public static Date formatDate(long time) {
        return new Date(time);
    }

    /**
     * 按格式解析日期，不能解析时返回null.
     */
    public static Date formatDate(String date, String format) {
        if (date == null) return null;
        try {
            // SimpleDateFormat is lenient by default, so month 13 rolls into the next year instead
            // of failing, and parse also accepts text that has extra characters after a matching
            // start.
            return new SimpleDateFormat(format).parse(date.trim());
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * 日期前后推算.
     * @param unit year, month, day, hour, minue, second
     * @param direction "before" 往前，其它往后
     */
    public static Date getDate(Date date, int amount, String unit, String direction) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if ("before".equals(direction)) amount = -amount;
        // Any unit not listed, including day, steps by days; the minute unit is matched only as
        // spelled, "minue", and other spellings fall back to days.
        int field = Calendar.DATE;
        if ("year".equals(unit)) field = Calendar.YEAR;
        else if ("month".equals(unit)) field = Calendar.MONTH;
        else if ("hour".equals(unit)) field = Calendar.HOUR_OF_DAY;
        else if ("minue".equals(unit)) field = Calendar.MINUTE;
        else if ("second".equals(unit)) field = Calendar.SECOND;
        // Calendar.add carries into the larger fields and clamps the day, e.g. adding 1 month to
        // the 31st gives the last day of the next month.
        cal.add(field, amount);
        return cal.getTime();
    }

    public static Date getCurDate() {
        return new Date();
    }

    /**
     * 随机串（数字与小写字母），用于生成文件名和编号.
     */
    public static String md5(int length) {
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            // Each of the 36 characters is equally likely; a length of 0 gives an empty string.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 按分隔字符拆分，delim中每个字符都是分隔符，空串不返回.
     */
    public static String[] split(String str, String delim) {
        if (str == null) return new String[0];
        // Runs of delimiters collapse, so split("a,,b", ",") gives {a, b}.
        StringTokenizer st = new StringTokenizer(str, delim);
        String[] arr = new String[st.countTokens()];
        for (int i = 0; i < arr.length; i++) arr[i] = st.nextToken();
        return arr;
    }

    /**
     * 按整个分隔串拆分，保留空串.
     */
    public static String[] splitOnly(String str, String delim) {
        if (str == null) return new String[0];
        ArrayList list = new ArrayList();
        int begin = 0;
        int pos;
        // An empty delimiter never splits and returns the whole string as one item;
        // splitOnly("a,,b", ",") gives {a, "", b}, and a trailing delimiter adds an empty last
        // item.
        while (delim.length() > 0 && (pos = str.indexOf(delim, begin)) != -1) {
            list.add(str.substring(begin, pos));
            begin = pos + delim.length();
        }
        list.add(str.substring(begin));
        return (String[]) list.toArray(new String[list.size()]);
    }
}
