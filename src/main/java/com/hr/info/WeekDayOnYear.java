/*
 * Counts the full years from a start date string to the current date, then picks a leave tier from
 * that count.
 */
package com.hr.info;

import com.hr.util.IncString;
import com.hr.util.Md5;

import java.util.Calendar;
import java.util.Date;

/**
 * 公休假（年休假）天数：按参加工作时间算满的工龄，满1年不满10年5天，满10年不满20年10天，满20年15天，不满1年0天.
 */
public class WeekDayOnYear {

    /**
     * @param workStartDate 参加工作时间 yyyy-MM-dd（或只有年份 yyyy）
     * @return 当年应休的公休假天数
     */
    public int getWeekDayOnYear(String workStartDate) {
        String s = IncString.formatNull(workStartDate).trim();
        // Tries the first ten characters as yyyy-MM-dd, then the first four as a bare year, so
        // both a full timestamp and a year alone can parse.
        Date start = Md5.formatDate(s.length() >= 10 ? s.substring(0, 10) : s, "yyyy-MM-dd");
        if (start == null) start = Md5.formatDate(s.length() >= 4 ? s.substring(0, 4) : s, "yyyy");
        // A value that parses neither way, including an empty one, gives 0 days.
        if (start == null) return 0;
        Calendar from = Calendar.getInstance();
        from.setTime(start);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        // Subtracts one year while this year's anniversary is still ahead. A start ten calendar
        // years back, one day after today's month and day, counts as 9 years and gives 5 days.
        if (now.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) years--;
        if (years >= 20) return 15;
        if (years >= 10) return 10;
        if (years >= 1) return 5;
        return 0;
    }
}
