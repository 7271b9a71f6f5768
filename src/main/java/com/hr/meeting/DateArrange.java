/*
 * Builds the data behind a weekly meeting-room booking grid. The week's seven dates come from
 * getFirst_Last_DateOfThisWeek, and the meeting queries fetch the meetings of one hall that
 * overlap that week, from p_meeting or from hysydInfo. getSelfMeetingOfThisWeek then normalises
 * each row: it marks the user's own meetings, maps the status to 1 or 2, and turns start and end
 * times into 15-minute grid cell numbers, splitting meetings that cross days into one row per day
 * inside the week. dateSelectType picks the cell numbering, so it has to be set before the grid
 * methods run.
 */
package com.hr.meeting;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class DateArrange extends BaseDataOP {
	/**
	 * 2 numbers cells from midnight; any other value uses getGridIDbak, which numbers them from
	 * 01:00.
	 */
	private int dateSelectType = 1;//日期改变方式1,2
	public DateArrange(Object pool) {
		super(pool);
	}
	public void setDateSelectType(int _dateselectype){
		dateSelectType =_dateselectype;
	}
	public static void main(String[] argv)
    {
        new DateArrange(ConnectionPool.getPool());
        
    }
	/**
	 * The cell id joins the date and the cell number with a hyphen, so each cell in the week grid
	 * has its own id.
	 */
	public String getTDHtml(String sDate,int Num){
		return "<td class='left1' nowrap id='" +sDate+"-"+ Num+"'" 
		+ " meetingname='' meetingcontent=''  meetinghall='' needattend='0' "
		+ " onmouseover=\"showTip(this)\"" 
		+ " onmousedown=\"ondown1(this)\""
		+ " onmouseout=\"clsTip()\"" 
		+ " onclick=\"selTime(this)\""
		+ "></td>";
	}
	/**
	 * Returns seven rows of {yyyy-MM-dd date, weekday name}, Monday first.
	 */
	public String[][] getWeekDayList(String startdate,String sDistance){
		return getFirst_Last_DateOfThisWeek(startdate,sDistance);
	}
    public String getFirstDateOfThisWeek(String startdate,String sDistance)
    {

       String[][] weekCal = getWeekDayList(startdate,sDistance);
       // Row 0 is the Monday and row 6 the Sunday of the chosen week.
       return weekCal[0][0];
    }
    public String getLastDateOfThisWeek(String startdate,String sDistance)
    {

       String[][] weekCal = getWeekDayList(startdate,sDistance);
       return weekCal[6][0];
    }
    // 获取本周起始时间,
    public String[][] getFirst_Last_DateOfThisWeek(String startDate,String sDistance) 
    {
        String[][] weekDay = new String[7][2];
        String[] week = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        Calendar cal = Calendar.getInstance();
        if(!startDate.equals("1-1-1")){
        	String[] temp = getTimeArray111(startDate);
        	int year = Integer.parseInt(temp[0]);
    		int month = Integer.parseInt(temp[1]);
    		int day = Integer.parseInt(temp[2]);
    		cal.set(year,month-1,day);
        }
	   	if(sDistance.equals("0")&&startDate.equals("1-1-1")){
	   		cal = Calendar.getInstance();
	   		sDistance = "0";
		}
        int y=cal.get(Calendar.YEAR);
        int m=(cal.get(Calendar.MONTH) + 1);
        int d=cal.get(Calendar.DAY_OF_MONTH);
        int n=cal.get(Calendar.DAY_OF_WEEK);
        // 星期日算作本周最后一天
        if(n==Calendar.SUNDAY) n = 8;
        
        // With Sunday counted as 8, subtracting n-2 lands on Monday: a Wednesday the 10th has n 4
        // and gives 10-2=8, and a Sunday the 14th gives 14-6=8.
        d = d - (n-2);
        int n1 = Integer.parseInt(sDistance)*7;
        // The week offset is added in days, so sDistance 1 moves to the following Monday.
        d = d + n1;
        int d1 = d,m1=m,curry=y;
        for (int i = 0; i < 7; i++) {
        	// The lenient Calendar rolls day numbers below 1 or past the month's end into the
        	// neighbouring month, so d1 may be 0 or negative; day 0 becomes the last day of the
        	// previous month.
        	cal.set(curry,m1-1,d1+i);
        	y=cal.get(Calendar.YEAR);
	   	    m=(cal.get(Calendar.MONTH) + 1);
	   	    d=cal.get(Calendar.DAY_OF_MONTH);
	   	    String zero = "";
	   	    String zero1 = "";
	   	    // Month and day are padded to two digits so the strings sort in date order when
	   	    // compared as text in the SQL below.
	   	    if(m<10) zero = "0";
	   	 	if(d<10) zero1 = "0";  
            weekDay[i][0] = y+"-"+zero+m+"-"+zero1+d;
            weekDay[i][1] = week[i];
        }
        
        return weekDay;
   }
    // 获取本周会议request
    public String[][] getNewMeetingArrayOfThisWeek(String startdate,String sDistance,String hallId)
    {
    	// Without a user id no row's actor column is rewritten.
    	return getNewMeetingArrayOfThisWeek(startdate,sDistance,hallId,null);
    	
    }
    // 获取本周会议
    public String[][] getNewMeetingArrayOfThisWeek(String startdate,String sDistance,String hallId,String userid){
    	String weekStart = getFirstDateOfThisWeek(startdate,sDistance);
        String weekEnd = getLastDateOfThisWeek(startdate,sDistance);
        // The four OR branches pick meetings that start in the week, lie inside it, are running at
        // the week's start, or are still running at its end; the end bound is pushed to
        // 23:59:59.999 so all of Sunday counts. Columns 2 and 7 are '0' placeholders, and 8 and 9
        // are literal text later matched against user ids.
        String sql = "select hyflag,hystartdate,'0',hyenddate,hysubject,hycontent,hysid,'0',"
			+ "'writeuser','actor',id from  hysydInfo where hysid=" + IncString.formatInt(hallId) + ""
			+ " and ("
			+ " (hystartdate>='" + weekStart + "' and hystartdate<='" + weekEnd + " 23:59:59.999" + "') "
			+ " or "
			+ " (hystartdate>='" + weekStart + "' and hyenddate<='" + weekEnd + " 23:59:59.999" + "') "
			+ " or "
			+ " (hystartdate<='" + weekStart + "' and hyenddate>='" + weekStart + "') "
			+ " or "
			+ " (hystartdate<='" + weekEnd + " 23:59:59.999" + "' and hyenddate>='" + weekEnd + " 23:59:59.999" + "') "
			+ ")";
			String[][] temp = queryRowAndCol(sql);
			for(int i=0;i<temp.length;i++){
				int hyflag = IncString.formatInt(temp[i][0]);
				// Status 2 is kept and any other becomes "0", which getSelfMeetingOfThisWeek later
				// turns into 1 while 2 stays 2.
				if(hyflag !=2){
					//非审核状态
					temp[i][0]="0";
				}
				if(userid!=null){
					// Column 10 holds the meeting id.
					sql = "select hyid from hysActorInfo where hyid=" + temp[i][10] + " and actorid='"+IncString.formatInt(userid)+"'";
					if(querySingleData(sql)!=null){
						// Column 9 becomes ",userid," so the comma-delimited match in
						// getSelfMeetingOfThisWeek flags this row as the user's.
						temp[i][9] = "," + userid + ",";
					}
				}
			}
		return temp;
    }
	//获取一个星期的会议
	public String[][] getMeetingArrayOfThisWeek(String startdate,
			String sDistance, String hallId) {// hallId

		String weekStart = getFirstDateOfThisWeek(startdate, sDistance);
		String weekEnd = getLastDateOfThisWeek(startdate, sDistance);
		// Same column layout as getNewMeetingArrayOfThisWeek, here limited to validity '1', with
		// auditstate as status and sponser and actor as the columns searched for the user.
		String sql = "select auditstate,starttime,'0',endtime,title,content,hall,'0',"
				+ "sponser,actor,id from "
				+ tab.get("p_meeting", "runmeeting")
				+ " where hall="
				+ IncString.formatInt(hallId)
				+ " and validity='1' "
				+ " and ("
				+ " (starttime>='"
				+ weekStart
				+ "' and starttime<='"
				+ weekEnd
				+ " 23:59:59.999"
				+ "') "
				+ " or "
				+ " (endtime>='"
				+ weekStart
				+ "' and endtime<='"
				+ weekEnd
				+ " 23:59:59.999"
				+ "') "
				+ " or "
				+ " (starttime<='"
				+ weekStart
				+ "' and endtime>='"
				+ weekStart
				+ "') "
				+ " or "
				+ " (starttime<='"
				+ weekEnd
				+ " 23:59:59.999"
				+ "' and endtime>='"
				+ weekEnd
				+ " 23:59:59.999" + "') " + ")";
		
		return queryRowAndCol(sql);
	}
	//改成select与option
	public static String getTimeOption(String curTime){
		// Builds 92 options, the quarter hours from 01:00 to 23:45; curTime is cut to its first
		// two colon-separated parts, so "09:30:00" selects 09:30, and a value without a colon
		// selects nothing.
		StringBuffer s_buff = new StringBuffer("");
		String[] arr = curTime.split(":");
		String curVal="";
		if(arr!=null&&arr.length>=2){
			curVal = arr[0]+":"+arr[1];
		}
		for(int i=1;i<24;i++){
			String va = i+"";
			String sel = "";
        	if(i<10) va = "0"+i;
			sel = "";
			if(curVal.equals(va+":00")){
				sel="selected";
			}
			s_buff.append("<option value='"+va+":00"+"' "+sel+">"+va+":00"+"</option>");
			sel = "";
			if(curVal.equals(va+":15")){
				sel="selected";
			}
			s_buff.append("<option value='"+va+":15"+"' "+sel+">"+va+":15"+"</option>");
			sel = "";
			if(curVal.equals(va+":30")){
				sel="selected";
			}
			s_buff.append("<option value='"+va+":30"+"' "+sel+">"+va+":30"+"</option>");
			sel = "";
			if(curVal.equals(va+":45")){
				sel="selected";
			}
			s_buff.append("<option value='"+va+":45"+"' "+sel+">"+va+":45"+"</option>");
		}
		return s_buff.toString();
	}
	//获取用户自己的会议
	public String[][] getSelfMeetingOfThisWeek(String startdate,
			String sDistance, String userid, String hallId) {
		return getSelfMeetingOfThisWeek(1,startdate,sDistance,userid,hallId);
	}
	// 获取本周用户自己会议
	public String[][] getSelfMeetingOfThisWeek(int viewtype,String startdate,
			String sDistance, String userid, String hallId) {
		String weekStart = getFirstDateOfThisWeek(startdate, sDistance);
		String weekEnd = getLastDateOfThisWeek(startdate, sDistance);
		String[][] sMeetingList = null;
		// View type 1 reads p_meeting; other types read hysydInfo and pass userid so actor
		// membership is resolved there.
		if(viewtype==1){
			sMeetingList = getMeetingArrayOfThisWeek(startdate, sDistance,	hallId);
		}else{
			sMeetingList = getNewMeetingArrayOfThisWeek(startdate, sDistance,	hallId,userid);
		}
		 
		// 整理一下

		for (int i = 0, Len = sMeetingList.length; i < Len; i++) {
			// This is a comma-delimited match on the sponsor and actor columns, so column 7 becomes "1"
			// when userid appears as a whole entry in either.
			if (("," + sMeetingList[i][8] + ",").indexOf("," + userid + ",") != -1
					|| ("," + sMeetingList[i][9] + ",").indexOf("," + userid + ",") != -1) {
				sMeetingList[i][7] = "1";
			}
			// 状态0置为1，其余置为2
			if (sMeetingList[i][0].equals("0")) {
				sMeetingList[i][0] = "1";
			} else {
				sMeetingList[i][0] = "2";
			}

			// Len was fixed before the loop, so per-day rows appended at the end are not processed
			// again. Start and end need at least ten characters; their first ten decide whether
			// the meeting stays within one day.
			String tem = sMeetingList[i][1];// start.
			String endTem = sMeetingList[i][3];//end
			String beginYMD = "", endYMD = "";
			if (beginYMD.length() < 10) {
				beginYMD = tem.substring(0, 10);
			}
			if (endYMD.length() < 10) {
				endYMD = endTem.substring(0, 10);
			}
			String[] ls = Md5.split(sMeetingList[i][1], " ");// 时间
			// Column 1 keeps only the date part before the space.
			sMeetingList[i][1] = ls[0];
			ls = null;
			if (!beginYMD.equals(endYMD)) {
				// 跨天的会议，需要分解为几条
				String[][] addArr = null;
				String[][] gridArr = getMeetingGridsByWeek(Md5.formatDate(weekStart, "yyyy-MM-dd"), Md5.formatDate(weekEnd, "yyyy-MM-dd"),tem,endTem,sMeetingList[i]);

				if (gridArr != null) {
					String[] curArr = sMeetingList[i];
					int ArrLen = curArr.length;
					// newArr is the same array as the current row, so each pass overwrites columns
					// 1 to 3 of that row and then copies all of it into a fresh row of addArr.
					String[] newArr = curArr;
					for (int e = 0; e < gridArr.length; e++) {
						newArr[1] = gridArr[e][2];//开始天
						newArr[2] = gridArr[e][0];//开始
						newArr[3] = gridArr[e][1];//结束
						addArr = IncString.copyArray(addArr, new String[1][ArrLen]);
						int curLen = addArr.length;
						for (int k = 0; k < ArrLen; k++) {
							addArr[curLen - 1][k] = newArr[k];
						}
					}
					// The per-day rows go to the end of the list and the original slot is set to
					// null, so callers must skip null rows.
					sMeetingList = IncString.copyArray(sMeetingList, addArr);
					sMeetingList[i] = null;
				}
				
			} else {
				// 同一天。
				ls = Md5.split(tem, "- :");// 时间
				// 起始格子
				sMeetingList[i][2] = getGridID(ls[3],
						ls[4], 1)
						+ "";
				// Splitting on hyphen, space and colon puts the hour at index 3 and the minute at
				// index 4; the end uses type 2, which steps back one cell so it names the last
				// quarter the meeting occupies.
				ls = Md5.split(endTem, "- :");// 时间
				// 结束格子
				sMeetingList[i][3] = getGridID(ls[3],
						ls[4], 2)
					+ "";
			}
			
			

		}
		return sMeetingList;
	}

	/**
	 * 跨天会议在本周内每天产生的格子。
	 * 
	 * @param WeekStartDate 本周第一天
	 * @param WeekEndDate 本周最后一天
	 * @param meetSart 会议开始时间
	 * @param meetEnd 会议结束时间
	 * @param mutiMeet 会议记录
	 * @return 每行为{开始格子,结束格子,日期}
	 */
	private String[][] getMeetingGridsByWeek(Date WeekStartDate,
			Date WeekEndDate, String meetSart, String meetEnd,String[] mutiMeet) {
		return getMeetingGrids(WeekStartDate, WeekEndDate,
				meetSart, meetEnd);
	}

	private String[][] getMeetingGrids(Date WeekStartDate, Date WeekEndDate,
			String meetSart, String meetEnd) {// 会议开始和结束

		// Stays null when the meeting starts after it ends or none of its days falls in the week;
		// the caller then leaves the row as it was.
		String[][] returnArr = null;

		getTimeArray(meetSart);
		getTimeArray(meetEnd);

		Date meetBeginDate = Md5.formatDate(meetSart,
				"yyyy-MM-dd HH:mm:ss");

		Date meetEndDate = Md5.formatDate(meetEnd,
				"yyyy-MM-dd HH:mm:ss");

		if (meetBeginDate.compareTo(meetEndDate) <= 0) {
			String onlyYmd = Md5.formatDate(meetBeginDate, "yyyy-MM-dd");
			Date startYMD = Md5.formatDate(onlyYmd, "yyyy-MM-dd");

			onlyYmd = Md5.formatDate(meetEndDate, "yyyy-MM-dd");
			Date endYMD = Md5.formatDate(onlyYmd, "yyyy-MM-dd");

			Date compDate = startYMD;
			// endD is the day after the last meeting day, so the loop includes the end day.
			Date endD = Md5.getDate(endYMD, 1, "day", "after");
			
			int circles = 0;
			while (compDate.compareTo(endD) < 0) {

				/** 如果当前循环处于起始周之前，把当前时间设为起始周 */
				if (compDate.compareTo(WeekStartDate) < 0) {
					// Days before the week are skipped by jumping straight to its first day.
					compDate = WeekStartDate;
				}
				/** 如果当前时间比起始周迟或相同,比结束周早或相同 */
				int dy=compDate.compareTo(WeekStartDate),xy=compDate.compareTo(WeekEndDate);
				if (dy >= 0 && xy<=0) {
					String[][] tempArr = new String[1][3];
					tempArr[0][2] = Md5.formatDate(compDate, "yyyy-MM-dd");
					// Only the first meeting day gets its real start cell and only the last its
					// real end cell; days between span the whole grid.
					if (compDate.equals(startYMD)) {

						// 小时与分钟
						int hour = IncString
								.formatInt(getDateItem(
										meetBeginDate, "HH"));
						int minue = IncString
								.formatInt(getDateItem(
										meetBeginDate, "mm"));
						
						tempArr[0][0] = getGridID(hour,
								minue, 1)
								+ "";
					} 
					if (compDate.equals(endYMD)) {
						// 小时与分钟
						int hour = IncString
								.formatInt(getDateItem(
										meetEndDate, "HH"));
						int minue = IncString
								.formatInt(getDateItem(
										meetEndDate, "mm"));
						
						tempArr[0][1] = getGridID(hour,
								minue, 2)
								+ "";
					} 
					 if (tempArr[0][0] == null) {// 不是开始日，从第一格开始
						tempArr[0][0] = "0";
					}

					 // With dateSelectType 2 the full-day end cell is 24*4-1=95; with the other
					 // scheme it is (24-1)*4-1=91.
					 if (tempArr[0][1] == null) {// 不是结束日，到最后一格
						// The last cell of the active scheme, ending at 24:00.
						tempArr[0][1] = getGridID(24, 0, 2) + ""; // 最大。
					}

					returnArr = IncString.copyArray(returnArr,
							tempArr);

				}

				compDate = Md5.getDate(compDate, 1, "day",
						"after");
				// Once past the week's last day the cursor jumps to endD, so the loop ends without
				// walking the rest of a long meeting.
				if (compDate.compareTo(WeekEndDate) > 0) {
					compDate = endD;
				}
				if (++circles > 1000) {
					// 防止死循环。
					break;
				}
			}
		}

		return returnArr;
	}

	/**
	 * Parses a full yyyy-MM-dd HH:mm:ss string and formats it with the given pattern, such as "HH"
	 * for the hour.
	 */
	public static String getDateTimeItem(String date,
			String format) {
		Date da = Md5.formatDate(date, "yyyy-MM-dd HH:mm:ss");
		return getDateItem(da, format);
	}

	public static String getDateItem(Date ti, String format) {
		return Md5.formatDate(ti, format);
	}

	public void str(Date WeekDate, String sign) {
		Log.debug(sign
				+ "="
				+ Md5.formatDate(WeekDate,
						"yyyy-MM-dd HH:mm:ss"));
	}

	// 根据小时和分钟，算出格子。
	public int getGridID(String hour,
			String minue, int type) {
		return getGridID(IncString.formatInt(hour), IncString.formatInt(minue), type);
	}
	public int getGridID(int hour,
			int minue, int type) {
		int gridNum = 0;
		// Cells count from midnight, four per hour: 09:00 to 10:00 gives start 36 and end
		// 10*4-1=39. Minutes other than 15, 30 and 45 count as the start of the hour.
		if(dateSelectType==2){
			//1-24小时
			int hh = 0;
			if (hour >= 1) {
				hh = hour * 4;//15分钟一格
			}
			if (type == 2) {// 结束
				hh--;
			}
			int mi = minue;
			if (mi == 15) {
				mi = 1;
			} else if (mi == 30) {
				mi = 2;
			} else if (mi == 45) {
				mi = 3;
			} else {
				mi = 0;
			}
			
			gridNum = hh + mi;
		}else{
			gridNum = getGridIDbak(hour, minue, type);
		}
		return gridNum;
	}
	public int getGridIDbak(int hour,
			int minue, int type) {
		int gridNum = 0;
		// Hours before 01:00 are treated as 01:00, so cell 0 is 01:00; a 09:15 start gives
		// 8*4+1=33 and a 10:00 end gives 9*4-1=35.
		if (hour < 1) {
			hour = 1;
		}

		int hh = (hour - 1) * 4;
		if (type == 2) {// 结束
			hh--;
		}
		int mi = minue;
		if (mi == 15) {
			mi = 1;
		} else if (mi == 30) {
			mi = 2;
		} else if (mi == 45) {
			mi = 3;
		} else {
			mi = 0;
		}
		gridNum = hh + mi;

		return gridNum;
	}
	/**
	 * 03-11-21 09:15 -> {"03-11-21", 格子号}，根据小时和分钟算出格子。
	 */
	public String[] formatDate(String date, int type) {
		// Blank input returns null.
		if (date.trim().length() == 0)
			return null;

		// 形如03-11-21 09:15:23:4
		if (date.length() > 16) {
			// More than 16 characters means seconds are present; cutting at the last colon leaves
			// date, hour and minute, so getTimeArray yields {date, hour, minute}.
			int index = date.lastIndexOf(":", date.length());
			date = date.substring(0, index);
		}

		String[] s = getTimeArray(date);
		int gridID = getGridID(s[1], s[2], type);

		String[] s1 = new String[2];
		s1[0] = s[0];
		s1[1] = gridID + "";
		return s1;
	}
	

	// 1992-09-05 22:31 -> {"1992-09-05","22","31"}
	public static String[] getTimeArray(String date) {
		// Splits on spaces and colons; a value with seconds yields four parts.
		StringTokenizer s = new StringTokenizer(
				date, " :");
		String[] newDate = new String[s.countTokens()];

		int i = 0;
		while (s.hasMoreTokens()) {
			newDate[i] = s.nextToken();
			i++;
		}
		return newDate;
	}
	// 1992-09-05 -> {"1992","09","05"}
	public static String[] getTimeArray111(String date) {
		// Parts keep their zero padding, which Integer.parseInt reads as plain decimal.
		StringTokenizer s = new StringTokenizer(date, "-");
		String[] newDate = new String[s.countTokens()];

		int i = 0;
		while (s.hasMoreTokens()) {
			newDate[i] = s.nextToken();
			i++;
		}
		return newDate;
	}
	//----------------------------
	public String getNewHallName(String hallId){
		return querySingleData("select hysname from hysInfo where id="+IncString.formatInt(hallId));
	}
	public String getHallName(String hallId) {
		String sResult[] = queryLine("select name from "
				+ tab.get("p_hall", "runmeeting") + " where id=" + IncString.formatInt(hallId));
		// Only the first column of the first row is returned.
		return sResult[0];
	}
	
	//--------------------------
	public String getUserName(int UserID_sess){
		String name[] = queryLine("select Name from "+tab.get("UserInfo", "runadmin")+" where ID="+UserID_sess);
		return name[0];
	}
	// 判断s2是否在s1与s3之间
	public boolean Date_Max(String s1,String s2, String s3){
		// Compares whole days of three year-month-day strings. Each Calendar keeps the current
		// time of day and they are created in the order s1, s2, s3, so a date equal to either
		// bound still counts as inside.
		String[] Temp1 = getTimeArray111(s1);
		String[] Temp2 = getTimeArray111(s2);
		String[] Temp3 = getTimeArray111(s3);
	
		int year = Integer.parseInt(Temp1[0]);
		int month = Integer.parseInt(Temp1[1])-1;
		int day = Integer.parseInt(Temp1[2]);
		Calendar cal1 = Calendar.getInstance();
		cal1.set(year,month,day);

		year = Integer.parseInt(Temp2[0]);
		month = Integer.parseInt(Temp2[1])-1;
		day = Integer.parseInt(Temp2[2]);
		Calendar cal2 = Calendar.getInstance();
		cal2.set(year,month,day);

		year = Integer.parseInt(Temp3[0]);
		month = Integer.parseInt(Temp3[1])-1;
		day = Integer.parseInt(Temp3[2]);
		Calendar cal3 = Calendar.getInstance();
		cal3.set(year,month,day);

		if(cal2.after(cal3)||cal2.before(cal1)){
			return false;
		}
		return true;
	}
}
