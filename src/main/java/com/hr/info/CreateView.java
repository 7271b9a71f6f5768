/*
 * Builds HTML select controls for dates, start times, durations and intervals, and offers small
 * date helpers that format, compare and describe calendar days. Each builder splits or reads its
 * input, then concatenates option tags, marking as selected the option that matches the parsed
 * value, and returns the markup as a string. Date strings are split by AppointMent.getTimeArray;
 * parts 0 to 2 are read as year, month and day, and parts 3 and 4 as hour and minute. The methods
 * are static and share no state, so they can be called in any order.
 */
package com.hr.info;

import java.util.Calendar;

public class CreateView{
	
	/**
	 * 构建返回时间的年,月,日的下拉框
	 * @param szDate 已经确定的日期
	 * @param type 下拉框名称和id的前缀
	 * @return
	 */
	public static String BuildDateSelect( String szDate,String type)
	{
		// The array must hold at least three numeric parts, or the index or parseInt below throws.
		String[] temp = AppointMent.getTimeArray(szDate);
		String returnStr = "";
		int Day,Month,Year;
		Day = Integer.parseInt(temp[2]);
		Month = Integer.parseInt(temp[1]);
		Year = Integer.parseInt(temp[0]); 

		returnStr = "<select name='" + type + "Year' id='"+type+"Year'>"; 
		// The year list spans fourteen years, from eight before to five after the given year, so
		// 2010 offers 2002 through 2015.
		for (int i=Year-8; i<=Year+5; i++){
			
			String onSelect = "";
			if (i == Year) 
				onSelect = " selected";
			else
				onSelect = "";
			
			returnStr += "<option" + onSelect + " value='" + i + "'>" + i + "</option>";
		}

		returnStr += "</select>年";

		

		////////////月
		returnStr += "<select name='" + type + "Month' id='"+type+"Month'>";
		
		for( int i = 1; i <= 12; i++ )
		{
			String onSelect = "";
			if( i == Month ) 
				onSelect = " selected";
			else
				onSelect = "";
			
			String zero = "";
			if( i < 10 ) 
				zero = "0";
			
			// Submitted values are zero-padded to two digits while the label is not, so March is
			// sent as 03 but shown as 3.
			returnStr += "<option" + onSelect + " value='" + zero + i + "'>" + i + "</option>";
		}
			
		returnStr += "</select>月" ;
	
	
		/////////// 日
		returnStr += "<select name='" + type + "Day' id='"+type+"Day'>";
		
		// All 31 days are listed for every month; getFormatDate is where a combination such as
		// 02-30 is rolled over by Calendar.
		for( int i = 1; i <= 31; i++ )
		{
		
			
			String onSelect = "";
			String zero = "";
			if( i<10 ) 
				zero = "0";
			
			if( i == Day ) 
				onSelect = " selected";
			else
				onSelect = "";
			
			returnStr += "<option" + onSelect + " value='" + zero + i + "'>" + i + "</option>";
		}

		returnStr += "</select>日";

		return returnStr;
	}

	/** 
	 * Description: 构建开始的时间
	 *     
	 */ 
	public static String BuildStartTime( String szDate )
	{
		String returnStr = "";
		int iTemp,theHour,theMinute;
		String szSelected = "";
		

		// The current clock time is the default, and it is kept when szDate is empty or splits
		// into fewer than five parts.
		Calendar c = Calendar.getInstance();
		theHour = c.get(Calendar.HOUR_OF_DAY);
		theMinute = c.get(Calendar.MINUTE);
		if( szDate.length() > 0 ){
			String[] temp = AppointMent.getTimeArray(szDate);
			if( temp.length >= 5 ){
				theHour = Integer.parseInt(temp[3]);
				theMinute = Integer.parseInt(temp[4]);
			}
		}

		returnStr += "<Select Name='StartHour' id='StartHour'>";

		for ( iTemp=0; iTemp<=23; iTemp++ ){
			
 			if( iTemp == theHour )
				szSelected = " Selected ";
			else
				szSelected = "";

			String zero = "";
			if( iTemp < 10 ) 
				zero = "0";

			returnStr += "<option " + szSelected + " value=" + zero + iTemp + ">";
			returnStr += zero + iTemp + "点</option>";
		}

		returnStr += " </select> ";

		returnStr += " <Select Name='StartMinute' id='StartMinute'> ";
 
 		// The minute is rounded down to its quarter hour for preselection, so 14:37 selects 30;
 		// the four ranges do not overlap, so at most one option is marked.
 		if( theMinute>=0 && theMinute<15)
	 		returnStr += "<option selected value='00'>00分</option>";
		else
 			returnStr += "<option value='00'>00分</option>";
 
		if( theMinute>=15 && theMinute<30)
 			returnStr += "<option selected value='15'>15分</option>";
		else
 			returnStr += "<option value='15'>15分</option>";
	 
 		if( theMinute>=30 && theMinute<45)
 			returnStr += "<option selected value='30'>30分</option>";
		else
 			returnStr += "<option value='30'>30分</option>";

 		if( theMinute>=45 && theMinute<60)
 			returnStr += "<option selected value='45'>45分</option>";
		else
 			returnStr += "<option value='45'>45分</option>";
 		
		returnStr += " </select> ";
		return returnStr;
	}

	public static String BuildDuration( String Duration )
	{
		int iTemp     = 0;
		int DurationHours = 0;
		// Duration is a whole number of minutes; null or empty keeps the default of one day, zero
		// hours and 30 minutes.
		int DurationDays  = 1;
		int DurationMinutes = 30;
		String returnStr = "";
		String szSelected = "";
		
		if(Duration == null )
			Duration = "";

		if(Duration.length() > 0 )
		{
			int t = Integer.parseInt(Duration);
			// Below one day the value splits into hours and minutes, so 90 gives 0 days, 1 hour and 30
			// minutes. From 1440 up the day count is set and the rest splits into hours and
			// minutes.
			if( t < 1440 )
			{
				DurationDays = 0;
				DurationHours = t/60;
				DurationMinutes = t % 60;
			}
			else
			{
				// For example, 1530 gives 1 day, 1 hour and 30 minutes.
				DurationDays = t/1440;
				DurationHours = (t % 1440)/60;
				DurationMinutes = t % 60;
			}
		}

		
		returnStr = "<Select name='DurationDays' id='DurationDays'>";
 		for( iTemp = 0; iTemp <= 30; iTemp++)
		{
			if( iTemp == DurationDays )
				szSelected=" Selected ";
			else
				szSelected="" ;

			// Option values are in minutes, days times 1440 here and hours times 60 below, so the
			// three submitted parts can be summed back into one minute count.
			returnStr += "<option "+szSelected+" value='"+iTemp * 1440 +"'>"+iTemp+"天</option>";
		}
		
		returnStr += "</select>";

		returnStr += "<Select name='DurationHours' id='DurationHours'>";

		for( iTemp = 0; iTemp <= 23; iTemp++)
		{
			if( iTemp == DurationHours )
				szSelected=" Selected ";
			else
				szSelected="" ;

			returnStr += "<option "+szSelected+" value='"+iTemp*60+"'>"+iTemp+"小时</option>";
		}
			
		returnStr += "</select>";

		returnStr += "<Select name='DurationMinutes' id='DurationMinutes'>";

		for( iTemp = 0; iTemp <= 3; iTemp++)
		{
			// Only 0, 15, 30 or 45 can be preselected; a remainder such as 20 marks no option.
			if( iTemp * 15 == DurationMinutes )
				szSelected=" Selected ";
			else
				szSelected="" ;

			returnStr += "<option "+szSelected+" value='"+ 15*iTemp +"'>"+15*iTemp+"分钟</option>";
		}
			
		returnStr += "</select>";

		return returnStr;
	}

	/**
	 * 得到符合系统格式的日期
	 * @param year
	 * @param month
	 * @param Day
	 * @return 
	 */
	public static String getFormatDate(String year, String month, String Day) {
  		Calendar cal   = Calendar.getInstance();
  		int y = Integer.parseInt(year);
		// Calendar months start at 0, so one is subtracted here and added back after reading.
		int m = Integer.parseInt(month)-1;
		int d = Integer.parseInt(Day);
		
		// Calendar is lenient by default, so out-of-range parts roll over: 2010, 2, 30 becomes
		// 2010-03-02, which is why the fields are read back before formatting.
		cal.set( y,m,d);

 		y = cal.get(Calendar.YEAR);
		m = cal.get(Calendar.MONTH)+1;
		d = cal.get(Calendar.DAY_OF_MONTH);

		// Month and day are zero-padded to give the yyyy-MM-dd form.
		String zero = "";
		if( m<10 ) 
			zero = "0";

		String zero1 = "";
		if( d<10 ) 
			zero1 = "0";

 		return y + "-"+zero+m+"-"+zero1+d;
	}

	/**
	 * 比较两个日期的早晚
	 * @param s1
	 * @param s2
	 * @return true:s1在s2之后;false:s1在s2之前或相等
	 */
	public static boolean Date_Max(String s1,String s2){
		String[] Temp1 = AppointMent.getTimeArray(s1);
		String[] Temp2 = AppointMent.getTimeArray(s2);
		
		int year  = Integer.parseInt(Temp1[0]);
		int month = Integer.parseInt(Temp1[1])-1;
		int day   = Integer.parseInt(Temp1[2]);

		// Only year, month and day are set; the time of day is the moment each Calendar was
		// created, and any hour or minute in s1 and s2 is not compared.
		Calendar cal1   = Calendar.getInstance();
		cal1.set( year,month,day);

		year   = Integer.parseInt(Temp2[0]);
		month  = Integer.parseInt(Temp2[1])-1;
		day    = Integer.parseInt(Temp2[2]);

		Calendar cal2   = Calendar.getInstance();
		cal2.set( year,month,day);

		return cal1.after(cal2);

	}

	/**
	 * 返回系统的日期和星期
	 * @return
	 */
	public static String getCurrDayMsg(){
		String[] xq = {"星期日", "星期一", "星期二","星期三", "星期四", "星期五", "星期六"};
		 
		Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DAY_OF_MONTH);
		int m = c.get(Calendar.MONTH)+1;
		int y = c.get(Calendar.YEAR);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes xq,
		// which starts with Sunday.
		int wek = c.get(Calendar.DAY_OF_WEEK);
		return y+"年"+m+"月"+d+"日"+"&nbsp&nbsp"+xq[wek-1];
	}

	public static String BuildInterval( String Duration )
	{
		int iTemp     = 0;
		int DurationHours = 0;
		int DurationDays  = 1;
		int DurationMinutes = 10;
		String returnStr = "";
		String szSelected = "";
		
		if(Duration == null )
			Duration = "";

		if(Duration.length() > 0 )
		{
			// Below one day the value splits into hours and minutes, so 95 selects 1 hour and 35
			// minutes; from 1440 up only the day count is computed, and hours and minutes stay at
			// 0 and 10.
			int t = Integer.parseInt(Duration);
			if( t < 1440 )
			{
				DurationHours = t/60;
				DurationMinutes = t % 60;
			}
			else
				DurationDays = t/1440;
		}

		returnStr += "<Select name='IntervalHours' id='IntervalHours'>";

		for( iTemp = 0; iTemp <= 23; iTemp++)
		{
			if( iTemp == DurationHours )
				szSelected=" Selected ";
			else
				szSelected="" ;

			returnStr += "<option "+szSelected+" value='"+iTemp*60+"'>"+iTemp+"小时</option>";
		}
			
		returnStr += "</select>";

		returnStr += "<Select name='IntervalMinutes' id='IntervalMinutes'>";

		// Minute options run from 0 to 50 in steps of 5; a remainder such as 55 or 7 marks no
		// option.
		for( iTemp = 0; iTemp <= 10; iTemp++)
		{
			if( iTemp * 5 == DurationMinutes )
				szSelected=" Selected ";
			else
				szSelected="" ;

			returnStr += "<option "+szSelected+" value='"+ 5*iTemp +"'>"+5*iTemp+"分钟</option>";
		}
			
		returnStr += "</select>";

		return returnStr;
	}

}
