/*
 * Parses a date-time string with a caller-supplied SimpleDateFormat pattern and splits the result
 * into year, month, day, hour, minute and second. Both public methods parse the same way, log any
 * parse failure and rethrow it as IllegalArgumentException. They then read the fields through a
 * Calendar in the default time zone; one returns ints and the other strings padded to two digits.
 */
package com.hr.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Title: OA开发项目</p>
 *
 * <p>Description: 操作日期的函数</p>
 */
public class DateTime {

   /**
    * 将字符串 近日类型返回INT变形
    * @param dateStr 日期的字符串
    * @param pattern 解析模式 如果为yyyy/MM/dd HH:mm
    * @return int 六种类型的int
    */
   public static int[] parse(String dateStr, String pattern) {
     // Slots 0 to 5 hold year, month, day, hour (0 to 23), minute and second. Time fields the
     // pattern lacks read as zero, so "yyyy/MM/dd HH:mm" always leaves slot 5 at 0.
     int[] returnValue = new int[6];
     SimpleDateFormat sformat = new SimpleDateFormat(pattern);
     Date date=null;
     try {
       date = sformat.parse(dateStr);
     } catch (Exception ex) {
       Log.error("日期格式错误造成转换异常", ex);
       Log.error("您的日期为："+dateStr + " 目前格式为：" + pattern);
       throw new IllegalArgumentException("您的日期为："+dateStr + " 目前格式为：" + pattern, ex);
     }

     Calendar cal=Calendar.getInstance();
     cal.setTime(date);
     returnValue[0]=cal.get(Calendar.YEAR);
     // Calendar.MONTH counts from 0, so the +1 gives the calendar month: July is read as 6 and
     // stored as 7.
     returnValue[1]=cal.get(Calendar.MONTH)+1;
     returnValue[2]=cal.get(Calendar.DATE);
     returnValue[3]=cal.get(Calendar.HOUR_OF_DAY);
     returnValue[4]=cal.get(Calendar.MINUTE);
     returnValue[5]=cal.get(Calendar.SECOND);

     return returnValue;
   }

   /**
    * 将字符串 近日类型返回字符串变形
    * @param dateStr 日期的字符串
    * @param pattern 解析模式 如果为yyyy/MM/dd HH:mm
    * @return String 六种类型的 string[]， 例如 1999 01 01 01 01 01
    */
   public static String[] parseToStringArr(String dateStr, String pattern) {
     String[] returnValue = new String[6];
     SimpleDateFormat sformat = new SimpleDateFormat(pattern);
     Date date = null;
     try {
       date = sformat.parse(dateStr);
     } catch (Exception ex) {
       Log.error("日期格式错误造成转换异常", ex);
       Log.error("您的日期为："+dateStr + " 目前格式为：" + pattern);
       throw new IllegalArgumentException("您的日期为："+dateStr + " 目前格式为：" + pattern, ex);
     }

     Calendar cal = Calendar.getInstance();
     cal.setTime(date);
     returnValue[0] = String.valueOf(cal.get(Calendar.YEAR));
     // Every field but the year is left-padded to two digits, so "1980/7/31 23:34" becomes
     // {"1980","07","31","23","34","00"}.
     int dateValue = (cal.get(Calendar.MONTH) + 1);
     if (dateValue < 10) {
       returnValue[1] = "0"+String.valueOf( dateValue );
     }
     else {
       returnValue[1] = (String.valueOf( dateValue));
     }
     dateValue = cal.get(Calendar.DATE);
     if (dateValue < 10) {
       returnValue[2] = "0"+String.valueOf( dateValue );
     }
     else {
       returnValue[2] = (String.valueOf( dateValue));
     }
     dateValue = cal.get(Calendar.HOUR_OF_DAY);
     if (dateValue < 10) {
       returnValue[3] = "0"+String.valueOf( dateValue);
     }
     else {
       returnValue[3] = (String.valueOf( dateValue));
     }
     dateValue = cal.get(Calendar.MINUTE);
     if (dateValue < 10) {
       returnValue[4] = "0"+String.valueOf( dateValue);
     }
     else {
       returnValue[4] = (String.valueOf( dateValue));
     }
     dateValue = cal.get(Calendar.SECOND);
     if (dateValue < 10) {
       returnValue[5] = "0"+String.valueOf( dateValue );
     }
     else {
       returnValue[5] = (String.valueOf( dateValue));
     }

     return returnValue;
   }

   public static void main(String[] args) {
     // With this pattern the printed values are 1980, 7, 31 and 23; minute and second are not
     // printed.
     int[] time=DateTime.parse("1980/7/31 23:34","yyyy/MM/dd HH:mm");
     System.out.println(time[0]);
     System.out.println(time[1]);
     System.out.println(time[2]);
     System.out.println(time[3]);
   }
}
