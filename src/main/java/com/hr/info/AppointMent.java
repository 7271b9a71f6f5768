/*
 * Manages a user's calendar appointments in p_Appointment, their reminders in p_RemindInfo and
 * their categories in p_Catalog, using the SQL helpers inherited from BaseDataOP (ExecSql,
 * queryLine, queryRowAndCol). addMessage, updateMessage and deleteMsg change an appointment and
 * keep its reminder row in step, and they pass reminder changes on to MessageAlert. The view
 * builders fetch a day's all-day and timed entries through getOneDayMessage and work out end times
 * with getDurationDate from "y-MM-dd-HH-mm" start strings. BuildOneDayView and BuildRangeDayView
 * return HTML, and getShowCalendar returns a JavaScript array. BuildRangeDayView leaves
 * f_StartDate, f_EndDate and the static count set, and getNextDate reads count, so getNextDate
 * depends on a range view having been built first.
 */
package com.hr.info;

import com.hr.oa.MessageAlert;
import com.hr.oa.PermitManager;
import com.hr.servlet.LoginPlus;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.Calendar;
import java.util.StringTokenizer;

public class AppointMent extends BaseDataOP {
	/**
	 * First day shown by the last view built, as a zero-padded y-MM-dd string; in the range view
	 * it replaces every "s_calendar" token.
	 */
	public String f_StartDate="";
	/**
	 * Last day shown. BuildRangeDayView overwrites it on every loop pass, so it ends up holding
	 * the final rendered day and replaces every "end_calendar" token.
	 */
	public String f_EndDate="";
	/**
	 * Static, so one value is shared by every instance and caller. BuildRangeDayView resets it to
	 * 0 and isEnd adds 1 per call, so afterwards it equals the number of days rendered;
	 * getNextDate uses it as a day offset.
	 */
	public  static  int count=0;
	/**
	 * Set to 1 for the month view and to 0 otherwise at the start of each BuildRangeDayView call.
	 */
	public int f_Type=0;
	
	public  AppointMent(Object pool){
		// The pool passed here is the inherited pool later handed to TableIndex and MessageAlert.
		super(pool);
	}
	
	public static boolean isAdmin(int UserId_sess,Object pool){
		new PermitManager(pool);
		// The result comes from LoginPlus.isSuperUser for the given session user id.
		return new LoginPlus(pool).isSuperUser(UserId_sess);
	}
	
	public static MyHash getzcr_cjzval(String valstr){
		// Records are split on ";" and fields on ":". A record whose third field is "1" becomes
		// zcrtxtid/zcrtxt, and one whose fourth field is "1" becomes zbcstxtid/zbcstxt; a later
		// match overwrites an earlier one. Records with neither flag are joined, ids with "," into
		// cjztxtids and texts with ";" into cjztxt. Example: "5:Li:1:0;7:Wang:0:0;8:Zhao:0:0"
		// gives zcrtxtid=5, zcrtxt=Li, cjztxtids="7,8", cjztxt="Wang;Zhao".
		MyHash hash=new MyHash();
		String val=null,ids=null;
		try{
			// Null or empty input returns an empty hash that has none of the keys.
			if(valstr!=null&&valstr.length()>0){
				String[] temp=Md5.split(valstr,";");
				for(int i=0;i<temp.length;i++){
					String[] val1=IncString.formatNull(Md5.split(temp[i],":"));
					int addflag=0;
					// An exception while checking a flag is swallowed, and the record then counts
					// as unflagged for that role.
					try{
						if(val1[2].equals("1")){
							hash.set("zcrtxtid",val1[0]);
							hash.set("zcrtxt",val1[1]);
							addflag=1;
						}
					}catch(Exception ex1){}
					
					try{
						if(val1[3].equals("1")){
							hash.set("zbcstxtid",val1[0]);
							hash.set("zbcstxt",val1[1]);
							addflag=1;
						}
					}catch(Exception ex2){}
					
					if(addflag==0){
						ids=(ids==null)?val1[0]:ids+","+val1[0];
						val=(val==null)?val1[1]:val+";"+val1[1];
					}
				}
				
				// When every record was flagged, the cjz keys are still set, to empty strings.
				if(ids==null)ids="";
				
				if(val==null)val="";
				
				hash.set("cjztxtids",ids);
				hash.set("cjztxt",val);
			}
		}catch(Exception ex){
		}
		return hash;
	}
	
	//测试
	public static void main(String[] args) {         
		Object pool=ConnectionPool.getPool();
		AppointMent appointment=new AppointMent(pool);
		// Manual check that prints the super-user result for one session id, using the shared
		// pool.
		System.out.println(AppointMent.isAdmin(10389,pool));
	}
		
	/*记录备忘信息*/
	public void  addMessage(String[] inStr){	
		// inStr layout: 0 UserID_sess, 1 Subject, 2 Place, 3 CatalogID, 4 StartDate, 5
		// IsAllDayEvent, 6 Duration (minutes), 7 isRemind; 8-11 are reminder count, time, type and
		// interval; 12 and 13 go to yuliou2 and yuliou3. At least 14 entries are needed. Only the
		// first eight are quote-doubled here, and in place in the caller's array. 12 and 13 go
		// through escapeSql, and 8-11 are escaped later in setMesToRemind.
		for(int i=0;i<8;i++){
			inStr[i]=str_Replace(inStr[i],"'","''");
		}
		String sql="";
		// The insert time in milliseconds is stored in yuliou1 so the reminder step can find this
		// row again. In this branch AppointmentID is not part of the insert.
		long state=System.currentTimeMillis();    //写入yuliou1,用于查回新记录
		if(ConfigInfo.currentDBType==2){
			 sql="insert into "+tab.get("p_Appointment","RunInfo")+"(UserID_sess,Subject,Place,CatalogID,StartDate,IsAllDayEvent,Duration,isRemind,yuliou1,yuliou2,yuliou3)values('";
			for(int i=0;i<8;i++){
				// Each of the eight values is followed by "','", so the last one leaves a quote
				// open for the yuliou1 value. Example: values a..h give "'a','b',...,'h','"
				// followed by state.
				sql+=inStr[i]+"','";
			}
			sql+=state+"','"+escapeSql(inStr[12])+"','"+escapeSql(inStr[13])+"')";
		}else if(ConfigInfo.currentDBType ==1){
			//oracle
			TableIndex tableIndex = new TableIndex(pool);
			// For DB type 1 the key is supplied explicitly, taken from TableIndex.getOkMaxID on
			// the AppointmentID column.
			int Maxid = tableIndex.getOkMaxID(tab.get("p_Appointment","RunInfo"), "RunInfo", "AppointmentID");
			 sql="insert into "+tab.get("p_Appointment","RunInfo")+"(AppointmentID,UserID_sess,Subject,Place,CatalogID,StartDate,IsAllDayEvent,Duration,isRemind,yuliou1,yuliou2,yuliou3)values('";
			// The key comes first, then each of the eight inputs is prefixed with "','"; the first
			// quote comes from the opening "values('".
			sql=sql+Maxid+"','"+inStr[0];
			for(int i=1;i<8;i++){
				sql+="','"+inStr[i];
			}
			sql+="','"+state+"','"+escapeSql(inStr[12])+"','"+escapeSql(inStr[13])+"')";			
		}
		ExecSql(sql);
		// A reminder row is written only when isRemind is exactly "1". The lookup uses the same
		// user, Duration and timestamp as the insert and takes the first matching AppointmentID.
		if(inStr[7].equals("1")){
			//开启提醒时写入提醒信息
			sql="select AppointmentID from "+tab.get("p_Appointment","RunInfo")+" where UserID_sess='"+inStr[0]+"' and Duration='"+inStr[6]+"' and yuliou1='"+state+"'";
		    String[] appid=queryLine(sql);
			// The order count, time, type, interval matches the remindCount, remindTime,
			// remindType, intervalTime columns in setMesToRemind.
			String[] values={inStr[8],inStr[9],inStr[10],inStr[11]};
			setMesToRemind(appid[0],values);
		}
	}
	/*end*/
	
	/*删除备忘信息*/
	public void deleteMsg(String AppointmentID){
		// The same quote-doubled id removes the appointment and then every p_RemindInfo row that
		// references it.
		String id=escapeSql(AppointmentID);
		ExecSql("delete from "+tab.get("p_Appointment","RunInfo")+" where AppointmentID='"+id+"'");
		ExecSql("delete from "+tab.get("p_RemindInfo","RunInfo")+" where AppointmentID='"+id+"'");
		
	}
	/*end*/
	
	/*修改备忘信息*/
		public void updateMessage(String[] inStr,String AppointmentID){
			// Uses the same inStr layout as addMessage. Index 0 (the user) is escaped but not
			// written, so an update keeps the row's owner, and yuliou1 keeps its insert timestamp.
			for(int i=0;i<8;i++){
				inStr[i] = str_Replace(inStr[i],"'","''");				
			}			
			String sql="update "+tab.get("p_Appointment","RunInfo")+" set ";
			sql+="Subject='"+inStr[1]+"',Place='"+inStr[2]+"',CatalogID='"+inStr[3]+"',StartDate='"+inStr[4]+"',IsAllDayEvent='"+inStr[5]+"',Duration='"+inStr[6]+"',isRemind='"+inStr[7]+"',yuliou2='"+escapeSql(inStr[12])+"',yuliou3='"+escapeSql(inStr[13])+"'  where  ";
			sql+="AppointmentID='"+escapeSql(AppointmentID)+"'";
			ExecSql(sql);
			
		// With the reminder on, updateRemindInfo updates or creates the reminder from entries
		// 8-11. With it off, the reminder rows are deleted.
		if(inStr[7].equals("1")){
			updateRemindInfo(AppointmentID,inStr);
		}else{
			//未开启提醒则删除提醒信息
			ExecSql("delete from "+tab.get("p_RemindInfo","RunInfo")+" where AppointmentID='"+escapeSql(AppointmentID)+"'");
		}
	}
	
	/*end*/
	
	/*分类下拉框*/
	public  String getDisplayName(int UserID_sess,String CatalogID){
		// Builds a select named CatalogID whose first option has value 1, followed by system
		// categories with id above 1 and the user's own categories. The option whose id equals
		// CatalogID is marked Selected. CatalogID must be non-null whenever rows exist.
		String returnStr="";
	    String onSelect="";
		String[][]name=queryRowAndCol("select CatalogID,DisplayName from "+tab.get("p_Catalog","RunInfo")+" where (CatalogID>1 And IsSystem=1) or UserID_sess='"+UserID_sess+"'");
		returnStr=" <select name='CatalogID' id='CatalogID'><option value='1'>==无分类==</option>";
		if(name.length==0){
			return returnStr;
		}
		// The outer loop runs exactly once.
		for(int i=0;i<1;i++){
			for(int j=0;j<name.length;j++){
				if(CatalogID.equals(name[j][0])){
					onSelect="Selected";
				}else{
					onSelect="";
				}
			  returnStr+="<option value='"+name[j][0]+"'"+onSelect+">"+name[j][1]+"</option>";
			 
		    }	
		}
			returnStr+="</select>";
			return returnStr;
	}
	
	public String BuildRangeDayView(int UserID_sess,String CurrDate,String enddate,int type){
		// type 1 shows a week, type 2 a month and type 3 the range CurrDate..enddate. Both date
		// strings are split with getTimeArray before the type is checked, so enddate must be
		// non-null even for the week and month views.
		f_Type=0;
		count=0;
		String szHTML="";
		String[] xq = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六" };
		String[] end_temp=getTimeArray(enddate);
		Calendar end_c = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		String[] Temp=getTimeArray(CurrDate);
		int year=Integer.parseInt(Temp[0]);
		int month=Integer.parseInt(Temp[1])-1;
		int day=Integer.parseInt(Temp[2]);
		// Week view steps back to the Sunday on or before CurrDate. Example: day 3 on a Thursday
		// (DAY_OF_WEEK 5) gives day -1, which the lenient Calendar resolves to the second-to-last
		// day of the previous month. When day is 1 no shift is made, so the week starts on the
		// 1st.
		if(type==1){   //周
			if(day!=1){    
				c.set(year,month,day);
				int n = c.get(c.DAY_OF_WEEK);
				day=day-(n-1);
			}
			c.set(year,month,day);
		}else if(type==2){   //月
			// Month view always starts on the 1st.
			f_Type=1;
			day=1;
			c.set(year,month,day);
		}
		else if(type == 3){
			//自定义日期
			c.set(year,month,day);
			int year1 = Integer.parseInt(end_temp[0]);
			int month1 = Integer.parseInt(end_temp[1])-1;
			int day1=Integer.parseInt(end_temp[2]);
			end_c.set(year1,month1,day1);  
			//开始日期不早于结束日期，则调用一日视图
			if(c.equals(end_c) || c.after(end_c)){
				// The start is on or after the end, so f_StartDate and f_EndDate are set to the
				// start and the one-day view is returned. Equal dates take this path: c is created
				// after end_c, so its leftover time of day is never earlier.
				int y = c.get(c.YEAR);
    	   	    int m = c.get(c.MONTH)+1;
				int d = c.get(c.DAY_OF_MONTH);
				String zero3 = "";
    	    	if (d<10){zero3 = "0";}
				String zero4 = "";
    	    	if (m<10){zero4 = "0";}
    	    	f_StartDate = f_EndDate = y +"-"+zero4+m+"-"+zero3+d;
				return BuildOneDayView(UserID_sess,CurrDate);
			}
		}
		
		
	    // The header holds the tokens "s_calendar" and "end_calendar". They are only replaced
	    // after the loop, once the last rendered day is known, so the navigation arrows receive
	    // the real range.
	    szHTML = "<table border='0' cellpadding='2' cellspacing='1' bgcolor='#FFFFFF' width='495px' height='95%'>";
	    szHTML+= "<tr><td colspan='5'>&nbsp;";
	    szHTML+= "<a href=javascript:DoSub3('5','s_calendar')>";
	    szHTML+= "<img src='img/arrow_left2.gif' width='11' height='8' border='0'></a>&nbsp;";
	    szHTML+= "<span class='blackbold'>";
		
		szHTML+= "s_calendar 至 end_calendar";
		szHTML+= "</span>&nbsp;";
		szHTML+= "<a href=javascript:DoSub3('6','end_calendar')>";
	    szHTML+= "<img src='img/arrow_right2.gif' width='11' height='8' border='0'></a><br>";
	    szHTML+= "<hr width='95%' size='1'align='center'>";
	    szHTML+= "</td></tr>";
	    szHTML+= "<tr>";
	    szHTML+= "<td width='10'>&nbsp;</td>";
	    szHTML+= "<td class='ListBluebg' width='80'>时间</td>";
	    szHTML+= "<td class='ListBluebg' align='center'>说明</td>";
	    szHTML+= "<td class='ListBluebg' width='50'>分类</td>";
	    szHTML+= "<td width='10'>&nbsp;</td>";
	    szHTML+= "</tr>";
		
		int y = c.get(c.YEAR);
        int m = c.get(c.MONTH)+1;
        int d = c.get(c.DAY_OF_MONTH);
        String zero111 = "";
		String zero22 = "";
        if (m<10){zero111 = "0";}
		if (d<10){zero22 = "0";}
		//y-mm-dd格式
		f_StartDate = y +"-"+zero111+m+"-"+zero22+d;
		// Each pass renders one day: a heading with the weekday name (DAY_OF_WEEK 1 is Sunday, so
		// xq[0]), then all-day entries covering the day, then timed entries that start on it.
		do{
			y = c.get(c.YEAR);
			m = c.get(c.MONTH)+1;
			d = c.get(c.DAY_OF_MONTH);
			String zero11 = "";
        	String zero2 = "";
			if (m<10){zero11 = "0";}
			if (d<10){zero2 = "0";}
			String date = y +"-"+zero11+m+"-"+zero2+d;
			int n = c.get(c.DAY_OF_WEEK);       //1:星期日,7:星期六

		    szHTML += "<tr><td></td><td colspan='3' class='gray'><a href=javascript:DoSub2('"+date+"')>";
		 
			szHTML += date+"  "+xq[n-1];
			szHTML+= "</a></td><td>&nbsp;</td></tr>";
			//y-mm-dd格式
			String zero ="";
        	if (d<10){zero = "0";}
		
		    String zero1 ="";
       		if (m<10){zero1 = "0";}
			String startDate=y +"-"+zero1+m+"-"+zero+d;
			
			f_EndDate = y +"-"+zero1+m+"-"+zero+d;	
			//显示整天事务
			String[][] OneDayMsg=getOneDayMessage(UserID_sess,startDate,1);
			for(int i=0;i<OneDayMsg.length;i++){
				 // For a duration of 1440 minutes or more the end is a date only; under that it is
				 // a full timestamp whose first three fields still give the date.
				 String Durationdate=getDurationDate(OneDayMsg[i][2],OneDayMsg[i][3]);				
					if (Date_Max(OneDayMsg[i][2],startDate,Durationdate)){
			              szHTML+="<tr><td>&nbsp</td><td class='gray2'>全天&nbsp;</td>"; 
			              
						  String css="";
						  // Entries with isRemind "1" are drawn with the gray3 class.
						  if (OneDayMsg[i][5].equals("1")){
						  	css="gray3";
						  }
						  szHTML+="<td class='gray2' nowrap><a href=javascript:goEdit('"+OneDayMsg[i][0]+"','s_calendar','end_calendar')><font class='"+css+"'>"+OneDayMsg[i][1]+"</font></a>&nbsp;</td><td class='gray2' nowrap>"+OneDayMsg[i][4]+"</td></tr>";
			}		
		    }
			//显示非整天事务
			OneDayMsg=getOneDayMessage(UserID_sess,startDate,0);
				for(int j=0;j<OneDayMsg.length;j++){
					
					String Durationdate=getDurationDate(OneDayMsg[j][2],OneDayMsg[j][3]);
					String[] tempForm=getTimeArray(OneDayMsg[j][2]);
					// The time range uses fields 3 and 4 of the start and of the computed end.
					// Example: start "..-09-30" with Duration 90 shows "09:30-11:00".
					String[] tempTo=getTimeArray(Durationdate);
					szHTML+="<tr><td>&nbsp</td><td class='gray2' nowrap>"+tempForm[3]+":"+tempForm[4]+"-"+tempTo[3]+":"+tempTo[4]+"</td>";
			    	 
					  String css="";
					  if (OneDayMsg[j][5].equals("1")){
						  	css="gray3";
						  }
					  szHTML+="<td class='gray2' nowrap><a href=javascript:goEdit('"+OneDayMsg[j][0]+"','s_calendar','end_calendar')><font class='"+css+"'>"+OneDayMsg[j][1]+"</font></a>&nbsp;</td><td class='gray2' nowrap>"+OneDayMsg[j][4]+"</td></tr>";	  
			    }
		    
			
          // The day count goes past the month end and relies on the lenient Calendar. Example: day
          // 32 of a 31-day month becomes the 1st of the next month.
          day++;
		  c.set(year,month,day);
		}while(isEnd(c,type,end_c));
		szHTML += "<tr colspan='5' height='20'><td></td></tr>";
		szHTML += "</table>";
		szHTML = str_Replace(szHTML,"s_calendar",f_StartDate);
        szHTML = str_Replace(szHTML,"end_calendar",f_EndDate);
		return szHTML;
	}

	public boolean isEnd(Calendar c,int type,Calendar end_c){
		// Returns true to keep looping. The week view stops on reaching the next Sunday, and the
		// month view on reaching the next month's 1st.
		boolean end=true;
		// Called once per rendered day, so count ends equal to the number of days shown.
		count++;
		if(type==1){             //周模式
		     if(c.get(c.DAY_OF_WEEK)==Calendar.SUNDAY){
				 end=false;
			 }
		}else if(type==2){       //月
			if(c.get(c.DAY_OF_MONTH)==1){
				end=false;
			}
		}else if(type == 3){
			// Compares dates as year*10000 + zero-based month*100 + day. Example: month index 11,
			// day 31 gives ...1131, which is below the next year's ...0001 because the year term
			// dominates.
			end = c.get(c.YEAR)*10000+c.get(c.MONTH)*100+c.get(c.DAY_OF_MONTH) <= end_c.get(end_c.YEAR)*10000+end_c.get(end_c.MONTH)*100+end_c.get(end_c.DAY_OF_MONTH);
		}
		return end;
	}
	
	//日历视图
	//UserID_sess用户ID
	// StartDate 日历的当前日期，格式为y-MM-dd格式
    public  String getShowCalendar(int UserID_sess,String StartDate){
    	// Produces JavaScript that fills pFtv["y-MM-dd"] for each day of the month. Entries are
    	// separated by "Q108Q", and within an entry the id and text are separated by "QIDQ". Keys
    	// reuse the year and month parts of StartDate as given, so the month must be zero-padded
    	// to match stored dates.
    	StringBuffer sb=new StringBuffer();
    	sb.append("var pFtv = new Array();");
		String t_Date[]=Md5.split(StartDate,"-");
		int year = IncString.formatInt(t_Date[0]);
		int month = IncString.formatInt(t_Date[1]);
        int day = IncString.formatInt(t_Date[2]);
    	Calendar cal2 = Calendar.getInstance();
    	// month is 1-based here, so it acts as the next month's index, and day 0 rolls back to the
    	// last day of the given month. DAY_OF_MONTH therefore gives the month's length; for
    	// February in a non-leap year, set(year, 2, 0) yields 28.
    	cal2.set(year,month,0);
    	
    	String [][]OneDayMsgall=null;  // 存放所有整天事务数据
    	for(int nn=1;nn<=cal2.get(cal2.DAY_OF_MONTH);nn++)
    	{
    		if(nn<10){
    			StartDate=t_Date[0]+"-"+t_Date[1]+"-0"+nn;
    		}else{
    			StartDate=t_Date[0]+"-"+t_Date[1]+"-"+nn;
    		}
    		sb.append("pFtv[\""+StartDate+"\"]=\"");
    		String ls="";
    		//显示整天事务
			if(OneDayMsgall==null){
			// The all-day query ignores the date, so it runs once on the first day and is reused
			// for the rest of the month.
			OneDayMsgall=getOneDayMessage(UserID_sess,StartDate,1);
			
			}
			for(int i=0;i<OneDayMsgall.length;i++){
				 //OneDayMsgall[i][0] ID号
				 //OneDayMsgall[i][1] 主题
				 //OneDayMsgall[i][2] 开始时间
				 //OneDayMsgall[i][3] 持续时间
				 //OneDayMsgall[i][4] 分类显示名称
				 //OneDayMsgall[i][5] 是否提醒
			     String Durationdate=getDurationDate(OneDayMsgall[i][2],OneDayMsgall[i][3]);
				// Both tests are string comparisons on zero-padded dates. A start on the same day
				// sorts lower than StartDate+"23-59" because the digit after the date is greater
				// than the "-" that follows the date in a stored start. The day is kept while it
				// is not after the entry's end date.
				if(new StringBuffer().append(StartDate).append("23-59").toString().compareTo(OneDayMsgall[i][2])>=0)	
				if(StartDate.compareTo(Durationdate)<=0)
					{
					// ls records that an entry was already written, so separators appear only
					// between entries.
					if(ls.length()>0)sb.append("Q108Q");  //分割符
			       sb.append(OneDayMsgall[i][0]+"QIDQ"+OneDayMsgall[i][1]+"");
			        ls="add";
			    }
			}
			//显示非整天事务
			String[][] OneDayMsg=getOneDayMessage(UserID_sess,StartDate,0);
			for(int i=0;i<OneDayMsg.length;i++){
				 String Durationdate=getDurationDate(OneDayMsg[i][2],OneDayMsg[i][3]);
				if(ls.length()>0)sb.append("Q108Q");
				// A timed entry is written as "HH:mm-HH:mm subject", taken from fields 3 and 4 of
				// its start and end.
				String[] lstime=Md5.split(OneDayMsg[i][2],"-");
				String strtime=lstime[3]+":"+lstime[4];
				lstime=Md5.split(Durationdate,"-");
				strtime+="-"+lstime[3]+":"+lstime[4];
				sb.append(new StringBuffer().append(OneDayMsg[i][0]).append("QIDQ").append(strtime).append(" ").append(OneDayMsg[i][1]).toString());
				  ls="add";
       		} 				    
    		sb.append("\";");
    		}
 		return sb.toString();
		
	}
	// UserID_sess用户ID
	// StartDate 日历点击日期或者当天日期
	public String BuildOneDayView(int UserID_sess,String StartDate){
		// Both range fields are set to the clicked day, and the arrows link to gotoNextDay(-1) and
		// gotoNextDay(+1).
		f_StartDate = StartDate;
		f_EndDate = StartDate;
		String szHTML="";
		szHTML = "<table border='0' cellpadding='2' cellspacing='1' bgcolor='#FFFFFF' width='495px' height='95%'>";
	    szHTML+= "<tr><td colspan='5'>&nbsp;";
	    szHTML+= "<a href=javascript:DoSub2('"+gotoNextDay(StartDate,-1)+"')>";
	    szHTML+= "<img src='img/arrow_left2.gif' width='11' height='8' border='0'></a>&nbsp;";
	    szHTML+= "<span class='blackbold'>";
      	szHTML+= StartDate;
		szHTML+= "</span>&nbsp;";
		szHTML+= "<a href=javascript:DoSub2('"+gotoNextDay(StartDate,1)+"')>";
	    szHTML+= "<img src='img/arrow_right2.gif' width='11' height='8' border='0'></a><br>";
	    szHTML+= "<hr width='95%' size='1'align='center'>";
	    szHTML+= "</td></tr>";
	    szHTML+= "<tr>";
	    szHTML+= "<td nowrap width='10'>&nbsp;</td>";
	    szHTML+= "<td nowrap class='ListBluebg' width='80'>时间</td>";
	    szHTML+= "<td nowrap class='ListBluebg' align='center'>说明</td>";
	    szHTML+= "<td nowrap class='ListBluebg' width='50'>分类</td>";
	    szHTML+= "<td nowrap width='10'>&nbsp;</td>";
	    szHTML+= "</tr>";
		//显示整天事务
		String[][] OneDayMsg=getOneDayMessage(UserID_sess,StartDate,1);
		for(int i=0;i<OneDayMsg.length;i++){
			String Durationdate=getDurationDate(OneDayMsg[i][2],OneDayMsg[i][3]);
			if (Date_Max(OneDayMsg[i][2],StartDate,Durationdate)){
				szHTML+="<tr><td nowrap>&nbsp</td><td class='gray2'>全天&nbsp;</td>";
			   
			    String css="";
				if (OneDayMsg[i][5].equals("1")){
					css="gray3";
				}
				szHTML+="<td class='gray2' nowrap><a href=javascript:goEdit('"+OneDayMsg[i][0]+"','"+StartDate+"','"+StartDate+"')><font class='"+css+"'>"+OneDayMsg[i][1]+"</font></a>&nbsp;</td><td class='gray2'>"+OneDayMsg[i][4]+"</td></tr>";
			}
		}
		//显示非整天事务
		OneDayMsg=getOneDayMessage(UserID_sess,StartDate,0);
		// A day with no timed entries shows empty rows from 08:00 to 18:00.
		if(OneDayMsg.length<1){
			for(int i=8;i<=18;i++){
			
				String t=""+i;
				if(i<10){
					t="0"+t;
				}
				
				szHTML+="<tr><td nowrap>&nbsp;</td><td class='gray2' nowrap>"+t+":00&nbsp;</td><td class='gray2' nowrap>&nbsp;</td><td class='gray2' nowrap>&nbsp;</td><td nowrap>&nbsp;</td><td></td></tr>";
			}
		}else{
			// Collects the hour of each entry that starts on the hour, separated by spaces.
			// Example: starts at 09:00 and 14:30 give "09 ".
			String full="";
			for(int i=0;i<OneDayMsg.length;i++){
				 String[] tempForm=getTimeArray(OneDayMsg[i][2]);
				 if(tempForm[4].equals("00")){   //全小时
					 full+=tempForm[3]+" ";
				 }
		    }
				
			// For each hour from 08 to 18 with no on-the-hour entry, one empty "HH:00" row is
			// written first. Then every entry whose start hour matches is listed. Example: an
			// entry at 09:30 yields an empty 09:00 row followed by its own row, while an entry at
			// 09:00 yields only its row. Hours outside 8-18 show only their entries.
			for(int i=0;i<24;i++){
				
				boolean writeLine=false;
				for(int j=0;j<OneDayMsg.length;j++){
				    String Durationdate=getDurationDate(OneDayMsg[j][2],OneDayMsg[j][3]);
				    String[] tempForm=getTimeArray(OneDayMsg[j][2]);
				    String[] tempTo=getTimeArray(Durationdate);
				   //没有整点事务的工作时间显示空行
					if(i>=8 && i<=18 && writeLine==false && !isTrue(""+i,full)){
						writeLine=true;
						String t=""+i;
						if(i<10){
							t="0"+t;
						}
				    	szHTML+="<tr><td>&nbsp;</td><td class='gray2' nowrap>"+t+":00&nbsp;</td><td class='gray2' nowrap>&nbsp;</td><td class='gray2'>&nbsp;</td><td>&nbsp;</td><td></td></tr>";
                     }
				    String t=""+i;
					if(i<10){
						t="0"+t;
					}
					//该小时开始的事务
					if(tempForm[3].equals(t)){
						writeLine=true;
				     
						szHTML+="<tr><td>&nbsp</td><td class='gray2' nowrap>"+t+":"+tempForm[4]+"-"+tempTo[3]+":"+tempTo[4]+"</td>";
						String css="";
					    if (OneDayMsg[j][5].equals("1")){
						  	css="gray3";
						}
						
						szHTML+="<td class='gray2'><a href=javascript:goEdit('"+OneDayMsg[j][0]+"','"+StartDate+"','"+StartDate+"')><font class='"+css+"'>"+OneDayMsg[j][1]+"</font></a>&nbsp;</td><td class='gray2'>"+OneDayMsg[j][4]+"</td></tr>";
			    	}
				}
			}
		}
		szHTML += "<tr colspan='5' height='20'><td></td></tr>";
		szHTML += "</table>";
		return szHTML;
	}
	public boolean isTrue(String s1,String s2){
		// s1 is left-padded to two digits and must equal a whole whitespace-separated token of s2.
		// Example: ("9", "09 14 ") is true, while ("1", "10 ") is false because substrings do not
		// count.
		boolean have=false;
		if(s1.length()<2)
		{
			s1="0"+s1;
		}
		
		StringTokenizer s=new StringTokenizer(s2);
		while(s.hasMoreTokens()){
			if(s1.equals(s.nextToken())){
				have=true;
			}
	}
		return have;
	}
	
	//从Appointment中得到isAllDay的日期数据 整天事务为1,非整天事务为0
	public String[][] getOneDayMessage(int UserID_sess, String StartDate,int isAllDayEvent){
		// Columns come back as id, subject, start, duration, category DisplayName, isRemind, and
		// callers read them by index. Because of the inner join with p_Catalog, entries whose
		// CatalogID has no catalog row are left out.
		String sql="";
		String[][] OneDayMsg = null;
		if(isAllDayEvent ==0){
		// Timed entries match StartDate followed by "-" anywhere in the stored start, which
		// selects starts on that day.
		sql ="SELECT a.AppointmentID,a.Subject,a.StartDate,a.Duration ,b.DisplayName,a.isRemind FROM "+tab.get("p_Appointment","RunInfo")+" a, "+tab.get("p_Catalog","RunInfo")+" b WHERE (a.CatalogID = b.CatalogID AND a.IsAllDayEvent='0' And a.UserID_sess='"+UserID_sess+"' and a.StartDate like'%"+StartDate+"-%' )order by a.StartDate"; 
		}else {
		//整天事务按照时间的升序排序，然后再次在程序中进行判断。
		sql ="SELECT a.AppointmentID,a.Subject,a.StartDate,a.Duration ,b.DisplayName,a.isRemind FROM "+tab.get("p_Appointment","RunInfo")+" a, "+tab.get("p_Catalog","RunInfo")+" b WHERE (a.CatalogID = b.CatalogID AND a.IsAllDayEvent='1' And a.UserID_sess='"+UserID_sess+"' ) order by a.StartDate"; 
		}
		// Any isAllDayEvent other than 0 takes the all-day branch, which returns all of the user's
		// all-day rows, oldest first, and leaves date filtering to the caller.
		OneDayMsg = queryRowAndCol(sql);	
		return OneDayMsg;
	}
	//计算结束时间y-MM-dd-HH-mm格式
	//输入FromDate 开始时间，Duration 持续时间
	//返回 结束时间
	public static String getDurationDate(String FromDate,String Duration){
		// Duration is in minutes, and a non-numeric value throws NumberFormatException. The output
		// format depends on the branch: "y-MM-dd-HH-mm" below one day, "y-MM-dd" otherwise.
		String FormatDate="";
		Calendar cal = Calendar.getInstance();
		String[] Temp=getTimeArray(FromDate);
		int duration=Integer.parseInt(Duration);
		int year=Integer.parseInt(Temp[0]);
		int month=Integer.parseInt(Temp[1])-1;
		int day=Integer.parseInt(Temp[2]);
		if(duration<1440){
			//持续时间1440分钟为一天
			int hour=Integer.parseInt(Temp[3]);
			// FromDate needs hour and minute fields here. Adding minutes to the minute field lets
			// the Calendar carry over. Example: "..-23-30" plus 90 gives 01-00 on the next day.
			int minute=Integer.parseInt(Temp[4]);
			//持续事务
			cal.set(year,month,day,hour,minute+duration);
			year = cal.get(cal.YEAR);
    	    month = cal.get(cal.MONTH)+1;
			day = cal.get(cal.DAY_OF_MONTH);
			hour=cal.get(cal.HOUR_OF_DAY);
		    minute=cal.get(cal.MINUTE);

			String zero="";
			if(day<10){
				zero="0";
			}
			String zero1="";
			if(month<10){
				zero1="0";
			}
			String zero2="";
			if(hour<10){
				zero2="0";
			}
			String zero3="";
			if(minute<10){
				zero3="0";
			}
			FormatDate=year+"-"+zero1+month+"-"+zero+day+"-"+zero2+hour+"-"+zero3+minute;
		}else{
			//计算超过1天的持续事务
			int tday=(duration/1440)-1;
			cal.set(year,month,day+tday);
			year = cal.get(cal.YEAR);
    	    month = cal.get(cal.MONTH)+1;
			day = cal.get(cal.DAY_OF_MONTH);
			String zero="";
			if(day<10){
				zero="0";
			}
			String zero1="";
			if(month<10){
				zero1="0";
			}
			FormatDate=year+"-"+zero1+month+"-"+zero+day;
		}
		return FormatDate;
	}
	
	//静态
	public static String[] getTimeArray(String date){
		//截取的时候以“-”截取
		StringTokenizer s=new StringTokenizer(date,"-");
		// StringTokenizer skips empty tokens, so consecutive hyphens produce no empty entries. A
		// stored start splits into year, month, day, hour and minute.
		String[] newDate=new String[s.countTokens()];
		int i=0;
		while(s.hasMoreTokens()){
			newDate[i]=s.nextToken();
			i++;
		}
		return newDate;
	}
	//当前日期
	public String getCurrTime(){
			// Today's date in the default time zone, zero-padded.
			Calendar c = Calendar.getInstance();
        	int d = c.get(c.DAY_OF_MONTH);
        	int m = c.get(c.MONTH)+1;
      		int y = c.get(c.YEAR);
			String zero="";
			if (d<10){zero = "0";}
			String zero1 = "";
			if (m<10){zero1 = "0";}
        	return y +"-"+zero1+m+"-"+zero+d;           //yyyy-mm-dd 格式
	}
	//字符串替换
	public String str_Replace(String str,String oldS,String newS){
		   return IncString.str_Replace( str, oldS, newS);
		   
	}
	
	private String escapeSql(String value){
		// Single quotes are doubled and null is passed through unchanged.
		return value==null ? null : str_Replace(value,"'","''");
	}
	
	public boolean Date_Max(String s1,String s2,String s3){

		// Returns true when date s2 lies between s1 and s3, both ends included, comparing year,
		// month and day only. The three Calendars keep the time of day at which each was created,
		// and inclusiveness on equal dates depends on creating cal1, cal2 and cal3 in that order.
		String[] Temp1=getTimeArray(s1);
		String[] Temp2=getTimeArray(s2);
		String[] Temp3=getTimeArray(s3);
		
		int year=Integer.parseInt(Temp1[0]);
		int month=Integer.parseInt(Temp1[1])-1;
		int day=Integer.parseInt(Temp1[2]);
		
		Calendar cal1 = Calendar.getInstance();
		cal1.set(year,month,day);
		
		year=Integer.parseInt(Temp2[0]);
		month=Integer.parseInt(Temp2[1])-1;
		day=Integer.parseInt(Temp2[2]);
		
		Calendar cal2 = Calendar.getInstance();
		cal2.set(year,month,day);
		
		year=Integer.parseInt(Temp3[0]);
		month=Integer.parseInt(Temp3[1])-1;
		day=Integer.parseInt(Temp3[2]);
		
		Calendar cal3 = Calendar.getInstance();
	
		cal3.set(year,month,day);
	//s2在s1与s3之间返回true
		return !cal2.after(cal3) && !cal2.before(cal1);
	}
	
   /*返回要修改的备忘信息*/
	public String[] getAppointMentMsg(String AppointmentID){
		// The column order here (Subject, Place, StartDate, Duration, CatalogID, IsAllDayEvent,
		// isRemind, yuliou2, yuliou3) differs from the inStr order used for writes.
		String sql ="SELECT Subject,Place,StartDate,Duration,CatalogID,IsAllDayEvent,isRemind,yuliou2,yuliou3 from "+tab.get("p_Appointment","RunInfo")+" where AppointmentID='"+escapeSql(AppointmentID)+"'";
		return queryLine(sql);
	}
	/*end*/
	
	/*获得系统分类displayname*/
	public String getSystemDisplayName(){
		String szHTML="";
		// Lists only system categories with id above 1, as bold table rows without their ids.
		String[][] name=queryRowAndCol("select CatalogID,DisplayName from "+tab.get("p_Catalog","RunInfo")+" where (CatalogID>1 And IsSystem=1)");
		
		for(int i=0;i<name.length;i++){
			szHTML+="<tr class='gray2'><td><b>"+name[i][1]+"</b></td></tr>";
		}
		return szHTML;
	}
	/*end*/
	
	/*获得个人分类displayname*/
	public String getPersonDisplayName(int UserID_sess){
		String szHTML="";
		
		// Option elements for the user's own categories, without a selected one or a leading empty
		// choice.
		String[][] name=queryRowAndCol("select CatalogID,DisplayName from "+tab.get("p_Catalog","RunInfo")+" where UserID_sess='"+UserID_sess+"'");
		for(int i=0;i<name.length;i++){
			szHTML+="<option value='"+name[i][0]+"'>"+name[i][1]+"</option>";
		}
		
		return szHTML;
	}
	/*end*/
	
	/*删除分类*/
	public void delDisplayName(int UserId_sess,String CatalogID){
		// The user's tasks, appointments and notes in this category are first moved to category 1,
		// which getDisplayName offers as "no category". Only then is the category row deleted. The
		// user filter on the delete means only the user's own categories are removed.
		String cid=escapeSql(CatalogID);
		ExecSql("update "+tab.get("p_Task","RunInfo")+" set CatalogID=1 where UserID_sess='"+UserId_sess+"' And CatalogID='"+cid+"'");
		ExecSql("update "+tab.get("p_Appointment","RunInfo")+" set CatalogID=1 where UserID_sess='"+UserId_sess+"' And CatalogID='"+cid+"'");
		ExecSql("update "+tab.get("p_Note","RunInfo")+" set CatalogID=1 where UserID_sess='"+UserId_sess+"' And CatalogID='"+cid+"'");
		ExecSql("delete from "+tab.get("p_Catalog","RunInfo")+" where UserID_sess='"+UserId_sess+"'And CatalogID='"+cid+"'");
	}
	/*end*/
	
	/*新建分类*/
	public void addDisplayName(int UserID_sess,String name){
		// Blank names are ignored. The trim is used only for this test, so the name is stored
		// untrimmed.
		if(name.trim().length()==0){
			return;
		}
		name=str_Replace(name,"'","''");
		String[] temp=queryLine("select DisplayName from "+tab.get("p_Catalog","RunInfo")+" where UserID_sess='"+UserID_sess+"' And DisplayName='"+name+"'");
		// A name this user already has is not added a second time.
		if(temp!=null&&temp[0]!=null){
			return;
		}
	    if (ConfigInfo.currentDBType == 2){

			ExecSql("insert into "+tab.get("p_Catalog","RunInfo")+"(UserID_sess,DisplayName,IsSystem)"+
					"values('"+UserID_sess+"','"+name+"',0)");

		}else if(ConfigInfo.currentDBType==1){

			// On DB type 1 the CatalogID is taken from TableIndex; on type 2 it is left out of the
			// insert.
			TableIndex tableIndex = new TableIndex(pool);
			int Maxid = tableIndex.getOkMaxID(tab.get("p_Catalog","RunInfo"), "RunInfo", "CatalogID");

			ExecSql("insert into "+tab.get("p_Catalog","RunInfo")+"(CatalogID,UserID_sess,DisplayName,IsSystem)"+
					"values('"+Maxid+"','"+UserID_sess+"','"+name+"',0)");
		}

	}
	/*end*/
	
	/*根据需要返回DoSub2的参数值*/
	public String  gotoNextDay(String date1,int type){
		// type 1 moves one day forward and any other value one day back. Month edges rely on the
		// lenient Calendar: day 1 minus 1 becomes the last day of the previous month.
		String[] Temp=getTimeArray(date1);
		if(type==1){  //1表示下一天
			Temp[2]=""+(Integer.parseInt(Temp[2])+1);
		}else{     //否则为-1,表示上一天
			Temp[2]=""+(Integer.parseInt(Temp[2])-1);
		}
		int year=Integer.parseInt(Temp[0]);
		int month=Integer.parseInt(Temp[1])-1;
		int day=Integer.parseInt(Temp[2]);
		
		Calendar cal = Calendar.getInstance();
		cal.set(year,month,day);
		
		year = cal.get(cal.YEAR);
    	month = cal.get(cal.MONTH)+1;
	    day = cal.get(cal.DAY_OF_MONTH);
		String zero1 = "";
		String zero2 = "";
        	
		if (month<10){zero1 = "0";}
		if (day<10){zero2 = "0";}

		return year+"-"+zero1+month+"-"+zero2+day;

	}
	/*end*/
	
	/*得到周模式下的开始时间和结束时间 */
	public String[] getNextDate(int action,String startdate){
		// newValue[0] is the day after or before startdate. newValue[1] is startdate shifted by
		// count days, without zero padding. Example: count 7, action 1, day 3 gives day 10.
		String[] newValue=new String[2];
		String[] Temp=getTimeArray(startdate);
		int year=Integer.parseInt(Temp[0]);
		int month=Integer.parseInt(Temp[1])-1;
		int day=0;
		if(action==1){
			newValue[0]=gotoNextDay(startdate,1);
			day=Integer.parseInt(Temp[2])+count;
		}else{
			newValue[0]=gotoNextDay(startdate,-1);
			day=Integer.parseInt(Temp[2])-count;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.set(year,month,day);
		
		year = cal.get(cal.YEAR);
    	month = cal.get(cal.MONTH)+1;
	    day = cal.get(cal.DAY_OF_MONTH);
		newValue[1]=year+"-"+month+"-"+day;
		
		return newValue;
	}
	/*end*/
	
	/*由Index中点击查看提醒过后得到所有的提醒信息*/
	public String getRemindView(int userId_sess,String Appointmentid){
		StringBuffer szHTML=new StringBuffer();
		// Type ids are compared as strings in the range '100' to '200'. Of these, only 102 and 103
		// are offered as checkboxes.
		String sql="select id,name from "+tab.get("MessageType","runOffice")+" WHERE (id BETWEEN '100' AND '200')";
		String[][] msg=queryRowAndCol(sql);
		
		if(Appointmentid==null||Appointmentid.equals("")){
			Appointmentid="-100";
		}
		//从p_remindInfo中获取具体提醒信息
		 sql="select remindId,AppointmentID,remindCount,remindTime,remindType,intervalTime from "+tab.get("p_RemindInfo","RunInfo")+" where AppointmentID='"+escapeSql(Appointmentid)+"'";
		String[][] remindmsg=queryRowAndCol(sql);
		// If either query returns null, a "no reminder function set up" message is returned
		// instead of the form.
		if(msg==null||remindmsg==null){
			return "系统没有设置提醒功能";
		}
		
	
		String remindType[]=null;
		String remindTime=getCurrTime();
		String remindCount="1";
		String intervalTime="";
		

		// With no stored reminder the defaults are today's date, the current time, a count of 1
		// and an empty interval.
		if(remindmsg.length>0){
			remindCount=remindmsg[0][2];
			remindTime=remindmsg[0][3];
			remindType=Md5.split(remindmsg[0][4],",");
			intervalTime=remindmsg[0][5];
		}
		
		//根据remindTime生成页面的日期显示标签，注意截取前面的年月日
		String lsTime=remindTime;
		// Strips the trailing "-HH-mm" (6 characters) from a stored time, so "y-MM-dd-HH-mm" (16
		// characters) becomes the 10-character date. Values of 12 characters or fewer, such as
		// getCurrTime's date, are kept as they are.
		if(remindTime.length()>12){
			lsTime=remindTime.substring(0,remindTime.length()-6);
		}
		szHTML.append("提醒日期：&nbsp;<input id='txtdate' name='txtdate' class='textCalendar' size='17' value='"+lsTime+"'onfocus='this.blur();'>"+
	              "<input class='combo-btn' type='button' value='6' onclick='setday(this,txtdate)' onfocus='this.blur();'>");
		szHTML.append("<br>");
		szHTML.append("提醒时间：&nbsp;"+AppointMent.BuildStartTime(remindTime));
		szHTML.append("<br>");
		szHTML.append("提醒方式：&nbsp;");
		//建立要显示的提醒备注信息
		if(msg.length>0){
			for(int i=0;i<msg.length;i++){
				String oncheck="";
				// The stored remindType is a comma-separated list of type ids, and each listed id
				// is pre-checked.
				if(remindType!=null){
					for(int j=0;j<remindType.length;j++){
						if(remindType[j].equals(msg[i][0])){
							oncheck="checked";
						}
					}
				}
				//只显示102和103两种提醒方式
				if (msg[i][0].equals("102")||msg[i][0].equals("103")){
					szHTML.append(msg[i][1]+"<input  type='Checkbox' name='remindType' id='remindType' "+oncheck+" value='"+msg[i][0]+"'>&nbsp;&nbsp;");
				}
			}
			
			szHTML.append("<br>\t");
			//提醒次数用的是文本框
			szHTML.append("提醒次数：&nbsp;<input type='text' class='text' style='border-top:0px;border-left:0px;border-right:0px;text-align:center' name='count' id='count' value='"+remindCount+"' size='2' style='hight:5' maxlength='1'>次 &nbsp;&nbsp;"+
					" 间隔时间：&nbsp;"+CreateView.BuildInterval(intervalTime)+"");
			return szHTML.toString();
		}else{
			return "系统没有设置提醒功能";
		}
	}
	/*end*/
	
	/*form表单提交信息时的开始提醒时间*/
	public static String BuildStartTime(String date){
        // Builds an hour select from 00 to 23 and a minute select in 5-minute steps. Fields 3 and
        // 4 of date preselect them when at least five fields exist; otherwise the current time is
        // used. A minute that is not a multiple of 5 marks no option as selected.
        String returnStr = "";
        String szSelected = "";
        Calendar c = Calendar.getInstance();
        int theHour = c.get(Calendar.HOUR_OF_DAY);
        int theMinute = c.get(Calendar.MINUTE);
        
        if(date.length()>0){
        	String[] temp=getTimeArray(date);
        	if(temp.length>=5){
        		theHour=Integer.parseInt(temp[3]);
        		theMinute=Integer.parseInt(temp[4]);
        	}
        }
        returnStr += "<Select Name='RemindHours' id='RemindHours'>";
        for (int iTemp = 0; iTemp <= 23; iTemp++){
                if (iTemp == theHour){
                        szSelected = " Selected ";
                }else{
                        szSelected = "";
                }
                        
                        String zero = "";
    	            	if (iTemp<10){zero = "0";}
                        returnStr += "<option "+szSelected +" value="+zero+iTemp+">" ;
                        returnStr += zero+iTemp +"点</option>";
        }
        returnStr+=" </select> ";
        
        returnStr+=" <Select Name='RemindMinutes' id='RemindMinutes'> ";
        for (int i =0; i < 60;i+=5){
                String zero = "";
                String Onselect="";
       	            if (i<10){zero = "0";}
                    if(theMinute==i){
                    	
                    	Onselect="selected";
                    }
                    returnStr +="<option value='"+zero+i+"' "+Onselect+" >"+zero+i+"分</option>";
                
         } 
        
        returnStr+=" </select> ";
        return returnStr;
    }
	/*end*/
	
	
	//提前提醒
	public void setMesToRemind(String appointmentid,String[] Values){
		// Values holds count, time, type and interval. The SQL gets quote-doubled copies, while
		// MessageAlert receives the unescaped array with flag 1 after the insert.
		String sql="";
		String id=escapeSql(appointmentid);
		String v0=escapeSql(Values[0]);
		String v1=escapeSql(Values[1]);
		String v2=escapeSql(Values[2]);
		String v3=escapeSql(Values[3]);
		if(ConfigInfo.currentDBType==2){
			sql="insert into "+tab.get("p_RemindInfo","RunInfo")+"(AppointmentID,remindCount,remindTime,remindType,intervalTime)"+
			" Values ('"+id+"','"+v0+"','"+v1+"','"+v2+"','"+v3+"')";
		}else if(ConfigInfo.currentDBType==1){
			TableIndex tableIndex = new TableIndex(pool);
			// On DB type 1, remindId is taken from TableIndex; on type 2 the database assigns it.
			int Maxid = tableIndex.getOkMaxID(tab.get("p_RemindInfo","RunInfo"), "RunInfo", "remindId");
			sql="insert into "+tab.get("p_RemindInfo","RunInfo")+"(remindId,AppointmentID,remindCount,remindTime,remindType,intervalTime)"+
			" Values ('"+Maxid+"','"+id+"','"+v0+"','"+v1+"','"+v2+"','"+v3+"')";
		}
		ExecSql(sql);
		//同步提醒消息
		MessageAlert messageAlert = new MessageAlert(pool);
		messageAlert.judgeUpdateFileWithSelectAlert(1, appointmentid, Values);
		
	}
	/*end*/
	
	public void updateRemindInfo(String appointmentid,String[] Values){
		// Values is the full inStr array from updateMessage, and only entries 8-11 are used.
		String[] values1={Values[8],Values[9],Values[10],Values[11]};
		//先查看在数据库中是否有此提醒
		String sql="";
		String id=escapeSql(appointmentid);
		sql="select count(*) from "+tab.get("p_RemindInfo","RunInfo")+" where AppointmentID='"+id+"'";
		String[] ls=queryLine(sql);
		// A null result or a count of 0 falls through to an insert through setMesToRemind.
		if(ls!=null&&!ls[0].equals("0")){
			//更新提醒，先把此提醒的所有信息删除
			MessageAlert messageAlert = new MessageAlert(pool);
			// MessageAlert is called with flag 0 before the update and flag 1 after it, bracketing
			// the row change.
			messageAlert.judgeUpdateFileWithSelectAlert(0, appointmentid, values1);
			
			sql="update "+tab.get("p_RemindInfo","RunInfo")+" set "+
			"remindCount='"+escapeSql(Values[8])+"',remindTime='"+escapeSql(Values[9])+"',remindType='"+escapeSql(Values[10])+"',intervalTime='"+escapeSql(Values[11])+"'"+
			" where AppointmentID='"+id+"'";
			ExecSql(sql);
			messageAlert.judgeUpdateFileWithSelectAlert(1, appointmentid, values1);

		}else{
			setMesToRemind(appointmentid,values1);
		}
		
	}
	//事务面板查询语句
	public void getSql(String startdate,String enddate){
		String startdate_todate=null;
		String enddate_todate=null;
		String enddatesql=null;
		
		// Builds the database-specific expression for an entry's end time, start plus duration.
		// Oracle adds duration/(60*24) days to the parsed start.
		if (ConfigInfo.currentDBType ==1){
			//oracle不用转日期
			startdate_todate=startdate;
			enddate_todate=enddate;
			//to_date(startdate,'yyyy-MM-dd-HH24-MI')返回的就是date类型 to_char(date类型)返回的就是'yyyy-MM-dd-HH24-MI'类型变量
			enddatesql="to_char(to_date(startdate,'yyyy-MM-dd-HH24-MI')+duration/(60*24),'yyyy-MM-dd-HH24-MI')";
		}else if(ConfigInfo.currentDBType ==2){
			//Sqlserver数据库convert的类型 转换
			startdate_todate="convert(datetime,'"+startdate+"')";
			enddate_todate="convert(datetime,'"+enddate+"')";
			//dateadd函数参数：【加单位】【增加时间数字】【增加的事件类型（原始数据）】
			//converrt函数参数：【要转换成什么类型】【类型转换的原始数据】
			//sub函数参数：【字符串】【开始位数】【截取个数】
			enddatesql="dateadd(minute,duration+substring(startdate,12,2) * 60+substring(startdate,15,2),convert(datetime,substring(startdate,1,10)))";
		}
		
		String sql="";
		sql="select p.appointmentid,p.startdate,p.duration,p2.enddate,p.subject"+
			"from "+tab.get("P_APPOINTMENT","RunInfo")+"  p"+
			"left join("+
				"select appointmentid"+","+enddatesql+" as enddate"+"from "+tab.get("P_APPOINTMENT","RunInfo")+""+
			") p2 on p2.appointmentid=p.appointmentid "+
			"where"+
			"("+
				"(p.startdate<'"+startdate+"-59-59' and  p2.enddate>'"+startdate_todate+"')"+
				"or (p.startdate<'"+enddate+"-59-59' and  p2.enddate>'"+enddate_todate+"') "+
				"or (p.startdate>'"+startdate+"' and p2.enddate<'"+enddate_todate+"-59-59') "+
			") "+
			"order by startdate";
	}
}
