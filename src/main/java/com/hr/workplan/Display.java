/*
 * Reads one plan row, turns a type-3 record's begin and end dates into epoch milliseconds, and
 * offers date helpers that work on yyyy-MM-dd strings with weeks running Monday to Sunday.
 * getWeeks builds on getFirst_Last_DateOfThisWeek, which parses its input through getCal, so all
 * three share the same string format.
 */
package com.hr.workplan;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;

import java.util.Calendar;
import java.util.Date;

public class Display extends BaseDataOP
{
 private Object pool = null;
 public Display(Object pool)
 {
  //调用其父类构造函数
  super(pool);

  //保存数据库连接池
  this.pool = pool;
 }

 /*
  * @param :num 计划表序号,planID 计划 id，以获得此的行数据
  * @return: MyHash PlanList 的行数据解包
  */
 public MyHash getDataBean(int num,int planID)
 {
  // WorkVar.getTab picks the PlanList table for the table set num, and the row is chosen by its
  // ID.
  String sql = "select * from " + WorkVar.getTab("PlanList",num) + " where ID=" + planID;
  // RowBean maps the selected row onto the field list from WorkVar.getPlanList(), and Vals holds
  // the result as a MyHash.
  return new RowBean(sql,WorkVar.getPlanList(),this).Vals;
 }

 public MyHash getSpecial(MyHash source)
 {
  MyHash res = new MyHash();
  int Type = IncString.formatInt(source.getIgnoreCase("type"));
  int ID = IncString.formatInt(source.getIgnoreCase("ID"));
  // Only type 3 records get dates filled in; any other type returns an empty hash.
  if(Type == 3)
  {
   String s_startTime = source.getIgnoreCase("begindate");
   String s_endTime = source.getIgnoreCase("enddate");
   Date beginDate = Md5.formatDate(s_startTime,"yyyy-MM-dd");
   Date endDate = Md5.formatDate(s_endTime,"yyyy-MM-dd");
   res.setIgnoreCase("title" , source.getIgnoreCase("titlePrefix"));
   // If either parsed date is null, the caller gets null instead of a hash that holds only a
   // title.
   if(beginDate == null || endDate == null)
   {
    res = null;
   }
   else
   {
    // Both dates are stored as millisecond epoch values in string form.
    res.setIgnoreCase("beginDate",String.valueOf(beginDate.getTime()));
    res.setIgnoreCase("endDate",String.valueOf(endDate.getTime()));
   }
  }
  return res;
 }
 public static Calendar getCal(String startDate)
 {
  Calendar cal = Calendar.getInstance();
  // The input needs three numeric parts; a non-number makes parseInt throw NumberFormatException.
  String[] temp = Md5.split(startDate,"-");
  int year = Integer.parseInt(temp[0]);
  int month = Integer.parseInt(temp[1]);
  int day = Integer.parseInt(temp[2]);
  // Calendar months are zero-based, so "2006-01-09" becomes set(2006, 0, 9); the time-of-day
  // fields keep the current time.
  cal.set(year,month - 1,day);
  return cal;
 }
 /*
  * @param :startDate 开始日期，格式 yyyy-MM-dd,endDate 结束日期，格式 yyyy-MM-dd
  * @return: 开始日期到结束日期的整周数
  */
 public static long getWeeks(String startDate,String endDate)
 {
  //在计算的时候，按整周计算：星期一为第一天，星期日为最后一天
  //获取有效的开始时间
  String[][] oneWeek = getFirst_Last_DateOfThisWeek(startDate,0);
  // Row 0 of the week table is the Monday of the start date's week.
  String trueStartDate = oneWeek[0][0];
  //获取有效的结束时间： 结束日期所在周的星期日
  oneWeek = getFirst_Last_DateOfThisWeek(endDate,0);
  // Row 6 is the Sunday of the end date's week.
  String trueEndDate = oneWeek[6][0];

  //计算秒数
  long periods = Md5.formatDate(trueEndDate,"yyyy-MM-dd").getTime() / 1000 - Md5.formatDate(trueStartDate,"yyyy-MM-dd").getTime() / 1000 + 24 * 60 * 60;
  long second_of_week = 7 * 24 * 60 * 60;
  return periods / second_of_week;
 }
 /*
  * @param :startDate : 任意一个日期( 格式 yyyy-MM-dd),sDistance:相对于该日期所在周的周数偏移
  * @return: 该周七天的日期和星期名称,[i][0] 为日期,[i][1] 为星期名称
  */
 public static String[][] getFirst_Last_DateOfThisWeek(String startDate,int sDistance)
 {
  String[][] weekDay = new String[7][2];
  String[] week = {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
  Calendar cal = Calendar.getInstance();
  // "1-1-1" is a marker that keeps the current date instead of parsing.
  if (!startDate.equals("1-1-1"))
  {
   cal = getCal(startDate);
  }
  if (sDistance == 0 && startDate.equals("1-1-1"))
  {
   cal = Calendar.getInstance();
   sDistance = 0;
  }
  int year = cal.get(Calendar.YEAR);
  int month = 1 + cal.get(Calendar.MONTH);
  int day = cal.get(Calendar.DAY_OF_MONTH);
  int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
  // This steps back to Monday: Sunday goes back 6 days, Monday 0, and Saturday 5. For 2006-02-04,
  // a Saturday, day becomes -1.
  day = day - (dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2);
  //每次向前递进一周,相差的天数
  int shift = 7 * sDistance;
  day += shift;
  int startDay = day; //星期一的日

  int startMonth = month;
  int startYear = year;
  for (int i = 0; i < 7; i++)
  {
   // Each day is set from the Monday fields, so the lenient Calendar rolls day values that
   // overflow or go below one into the next or previous month. For example, set(2006, 1, -1) gives
   // 2006-01-30.
   cal.set(startYear,startMonth - 1,startDay + i);
   year = cal.get(Calendar.YEAR);
   month = 1 + cal.get(Calendar.MONTH);
   day = cal.get(Calendar.DAY_OF_MONTH);
   String zero = "";
   String zero1 = "";
   if (month < 10)
   {
    zero = "0";
   }
   if (day < 10)
   {
    zero1 = "0";
   }
   // Month and day are zero-padded to two digits.
   weekDay[i][0] = year + "-" + zero + month + "-" + zero1 + day;
   weekDay[i][1] = week[i];
  }
  return weekDay;
 }
 public static long[] getArr(int Type,int year,int recordID)
 {
  String s_startTime = "";
  String s_endTime = "";
  switch (Type)
  { //每月
   case 1:
    String m = (recordID) + "";
    if (m.length() < 2)
    {
     m = "0" + m;
    }
    s_startTime = year + "-" + m + "-01";
    break;
  }
  return null;
 }
 /*
  * @param :FirstDAY_OF_MONTH : 某一月份的一日
  * @return: 一个月的天数
  */
 public static int getDAYS_OF_MONTH(String FirstDAY_OF_MONTH)
 {
  Calendar cal = getCal(FirstDAY_OF_MONTH);
  // getActualMaximum accounts for month length and leap years, for example 28 for 2006-02.
  return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
 } //拼成 yyyy-MM-dd 格式
 public static String buildDate(int year,int month,int day)
 {
  String s_m = month + "";
  String s_d = day + "";
  if (month < 10)
  {
   s_m = '0' + s_m;
  }
  if (day < 10)
  {
   s_d = '0' + s_d;
  }
  // For example, buildDate(2006, 2, 4) gives "2006-02-04"; the year is not padded.
  return year + "-" + s_m + "-" + s_d;
 }
 public static void main(String[] args)
 {
  // This prints 4, as traced in getWeeks.
  System.out.println(getWeeks("2006-01-09","2006-02-4"));
 }
}
