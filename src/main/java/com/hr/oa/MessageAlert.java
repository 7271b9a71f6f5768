/*
 * Sends or files reminders for one appointment. judgeUpdateFileWithSelectAlert reads the stored
 * reminder, appointment and user rows through the pool inherited from BaseDataOP. For place 0 it
 * removes the reminder file written earlier; for any other value it passes the new reminder to
 * selectAlertDbORFile. That method either sends through the message interface or writes a text
 * file under basePath. The file's name encodes start time, phone number, count and interval, and
 * deleteAlertFile rebuilds a name of the same shape to find it again.
 */
package com.hr.oa;

import com.hr.message.MsgFactory;
import com.hr.message.MsgInterface;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.DateTime;
import com.hr.util.FileOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.tab;
import com.hr.wsda.CreateSYStable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MessageAlert extends BaseDataOP{
	/**
	 * Directory that holds the reminder files; it is returned by getPath and created by main
	 * before use.
	 */
	private static String basePath = "c:/MobileMsg";	
	
	 public MessageAlert(Object pool){
		super(pool);  
	 }
	 
	 
	public String getPath(){
		return basePath;
	}
	
	
	/**
	 * Creates the MobileAlert table in the runInfo database; phonenum is the primary key, so the
	 * table holds at most one row per phone number.
	 */
	private void createAlertTable(){
			String sql = "CREATE TABLE MobileAlert (          "+
	        	"\tphonenum varchar (50)  NOT NULL ,"+
				"\tmsg varchar (200)  NULL ,        "+    
	        	"\tsendername varchar (50)  NULL ,  "+
				"\tsendflag char (1)  NULL ,        "+      
	        	"\tsendtime varchar (50)  NULL ,    "+
				"\ttimes int NULL ,                 "+               
	        	"\tintervals int NULL ,             "+           
	        	"\tby1 varchar (100)  NULL ,        "+      
				"\tby2 numeric(18, 0) NULL ,        "+       	
				"\tprimary key(phonenum)            "+   
			    ")                                       ";
			CreateSYStable ct=new CreateSYStable();
    		ct.setExec(true);
    		ct.setDB("runInfo");
    		ct.exec(sql,"runInfo"); 
	}
	
 /**
  * Overwrites the file with info followed by CRLF; IO errors are only logged, so the caller cannot
  * tell whether the write succeeded.
  */
 private static void writeFile(String fileName,String info){
   FileWriter fw=null;
   try{
    fw =new FileWriter(fileName,false);
    fw.write(info+"\r\n");
   }catch(IOException ioe){
   	  Log.error(ioe);
   }finally{
   	try{
   	 // the writer is null when the file could not be opened
   	 if(fw!=null){
   	  fw.flush();
      fw.close();
   	 }
   	}catch(IOException ioe){
   		Log.error(ioe);
   	}
   }
 }

	/**
	 * Sends the reminder through the MsgInterface from MsgFactory: only clerkid and msg are placed
	 * into the bean, under a fixed title, and failures are logged rather than thrown.
	 */
	public void continueAlertToDB(int clerkid,String userEmail,String uname,String msgType,String msg,String msg_startSendTime,String msg_times,String msg_interval){
	    // msg_startSendTime must split into at least five dash-separated fields, or indexing tim
	    // fails.
	    String[] tim = Md5.split(msg_startSendTime,"-");
	    String alertDate = "";
	    alertDate = tim[0] + "-" + tim[1] + "-" + tim[2] +
	             " " + tim[3] + ":" + tim[4];
	    String sql = "";
	    MsgInterface MI = MsgFactory.getMsgInterface();
        MsgParmBean MB = new MsgParmBean();
        MB.pool = pool;
        MB.set("clerkID",String.valueOf(clerkid));
        MB.set("msg_title","日程提醒");
        MB.set("msg_content",msg);
        try {
          // The type code "103" is always used here, whatever msgType holds.
          MI.sendMess(MB, "103");
        }
        catch (InterfaceException ex) {
          Log.error(ex);
        }
	}  
	
	/**
	 * Pads each date field so the name sorts by time, e.g. start "04-8-1-14-5", phone P, times 3,
	 * interval 10 gives path/200408011405_P_3_10.
	 */
	public void continueAlertToFile(int clerkid,String phonenum,String path,String msgType,String msg,String msg_startSendTime,String msg_times,String msg_interval){
			String[] dateStr = Md5.split(msg_startSendTime,"-");
			// A year shorter than four characters gets "20" in front, so "04" becomes "2004".
			if (dateStr[0].length()<4)
				dateStr[0]="20"+dateStr[0];
			if(dateStr[1].length()<2)
				dateStr[1]="0"+dateStr[1];
			if(dateStr[2].length()<2)
				dateStr[2]="0"+dateStr[2];
			if(dateStr[3].length()<2)
				dateStr[3]="0"+dateStr[3];
			if(dateStr[4].length()<2)
				dateStr[4]="0"+dateStr[4];
			String tempDate=dateStr[0]+dateStr[1]+dateStr[2]+dateStr[3]+dateStr[4];
			String tempfileNameStr =tempDate+"_"+phonenum+"_"+msg_times+"_"+msg_interval;
			FileWriter fw = null;
			String middle="/";
			String finalFileName = "";
			finalFileName=path+middle+tempfileNameStr;
			// The directory must exist before FileWriter opens a file inside it, otherwise the
			// write fails and is only logged.
			FileOP.mkdirs(path);
			writeFile(finalFileName,msg);
	}

	/**
	 * Mode 1 writes a file and mode 0 sends a message; any other mode does nothing.
	 */
	public void selectAlertDbORFile(int mode,int clerkid,String userEmail,String uname,String phonenum,String path,String msgType,String msg,String msg_startSendTime,String msg_times,String msg_interval){
		if(mode==1){
			continueAlertToFile(clerkid,phonenum,path,msgType,msg,msg_startSendTime,msg_times,msg_interval);
		}
		if(mode==0){
			continueAlertToDB(clerkid,userEmail,uname,msgType,msg,msg_startSendTime,msg_times,msg_interval);
		}

	}

	/**
	 * Returns quietly when any part of the name is null; File.delete's result is ignored, so a
	 * missing file is not an error.
	 */
	private void deleteAlertFile(String path,String msg_startSendTime,String phonenum,String msg_times,String msg_interval){
		if(msg_startSendTime==null||phonenum==null||msg_times==null||msg_interval==null){
				return  ;
		}
		String finalFileName = path+"/"+compactDate(msg_startSendTime)+"_"+phonenum+"_"+msg_times+"_"+msg_interval;
	   	File f = new File(finalFileName);
	    f.delete();
	}
//--------------------过滤出日期---------------------------
	private static String compactDate(String oldDateStr){
		String[] thisDate = DateTime.parseToStringArr(oldDateStr,"yyyy-MM-dd-HH-mm");
    	StringBuffer returnValue = new StringBuffer(15);
    	int i=0;
    	// Appends every parsed element except the last one, with no separators.
    	while( i < (thisDate.length - 1) ){
			returnValue.append(thisDate[i++]);
		}
	 	return returnValue.toString();
	}

	/**
	 * Needs at least five parsed elements; each one is followed by its unit character from elem,
	 * giving year, month, day, hour and minute text.
	 */
	private static String formatDateChinese(String oldDateStr){
		String[] thisDate = DateTime.parseToStringArr(oldDateStr,"yyyy-MM-dd-HH-mm");
    	StringBuffer returnValue = new StringBuffer(15);
    	String[] elem = new String[]{"年","月","日","时","分"};
    	for(int i=0;i<elem.length;i++){
    		returnValue.append(thisDate[i]);
    		returnValue.append(elem[i]);
    	}
	 	return returnValue.toString();
	}
//--------------------过滤出日期---------------------------

	public void judgeUpdateFileWithSelectAlert(int place,String appointmentid,String[] remindArr){
		//place:0--->删除原来的提醒文件；其他---->按新的提醒值发送提醒
		int appId = IncString.formatInt(appointmentid);
		// Indexes into the four-column reminder row; the order matches both the select in
		// queryRemindInfo and the caller's remindArr.
		final int REMINDCOUNT = 0;
	    final int REMINDTIME =1;
		final int REMINDTYPE = 2;
		final int INTERVALTIME = 3;
		if (place == 0){
		 //-----------更改提醒为空，那么需要删除原来的文件-----------------
		 	String[] oldRemindInfo = queryRemindInfo(appId);
			if (oldRemindInfo!=null){//原来的提醒值中含有手机提醒时删除对应文件
     		    // The type is matched with indexOf, so "102" is found anywhere in a list such as
     		    // ",101,102".
     		    if ( oldRemindInfo[REMINDTYPE].indexOf("102")!=-1){
					String[] appInfo = queryAppointMentInfo(appId);
					if (appInfo != null){
						final int USERID_SESS = 0;
						int userId = IncString.formatInt(appInfo[USERID_SESS]);
						String[] userInfo = queryUserInfo(userId);
						if (userInfo != null){
							final int NAME = 0;final int MOBILE = 1;
							// The file is located using the previously stored values, not
							// remindArr, so it matches the name that was used when the file was
							// written.
							deleteAlertFile(getPath(),oldRemindInfo[REMINDTIME],userInfo[MOBILE],oldRemindInfo[REMINDCOUNT],oldRemindInfo[INTERVALTIME]);
						}
					}
				}
			}
		}else{
			// Only types 102, 103 or 104 lead to sending; any other type skips this whole branch.
			if ( (remindArr[REMINDTYPE].indexOf("102") != -1)||
			(remindArr[REMINDTYPE].indexOf("103") != -1)||
			(remindArr[REMINDTYPE].indexOf("104") != -1)){
			//说明新的提醒值里有需要发送的提醒
				String[] appInfo = queryAppointMentInfo(appId);
				if (appInfo != null){
						final int USERID_SESS = 0;
						final int SUBJECT = 1;
						final int PLACE = 2;
						final int STARTDATE = 3;
						final int MEETID = 4;
						String appFlag = "";
						// A non-empty meeting id makes addUpToMsg build a meeting invitation
						// instead of using the plain subject.
						if (appInfo[MEETID]!=null && !appInfo[MEETID].equals("")){
						   appFlag = "meet";
						}
						int userId = IncString.formatInt(appInfo[USERID_SESS]);
						String[] userInfo = queryUserInfo(userId);
						final int NAME = 0,MOBILE = 1,EMAIL = 2;
						if (userInfo != null){
							// Types 103 and 104 share one send through the message interface.
							if ( (remindArr[REMINDTYPE].indexOf("103") != -1)||
							(remindArr[REMINDTYPE].indexOf("104") != -1)){
								//通过消息接口发送提醒
								selectAlertDbORFile(0,userId,userInfo[EMAIL],userInfo[NAME],userInfo[MOBILE],getPath(),remindArr[REMINDTYPE],addUpToMsg(appInfo,appFlag),remindArr[REMINDTIME],remindArr[REMINDCOUNT],remindArr[INTERVALTIME]);
							}
							// A file is written only when the user has a mobile number; a type
							// like ",102,103" triggers both a message and a file.
							if ( (userInfo[MOBILE] != null && !userInfo[MOBILE].equals("") && !userInfo.equals("")) && remindArr[REMINDTYPE].indexOf("102") != -1){
								selectAlertDbORFile(1,userId,userInfo[EMAIL],userInfo[NAME],userInfo[MOBILE],getPath(),remindArr[REMINDTYPE],addUpToMsg(appInfo,appFlag),remindArr[REMINDTIME],remindArr[REMINDCOUNT],remindArr[INTERVALTIME]);
							}
						}
					}
				}
			}
	}

	/**
	 * Column order must stay in step with the REMINDCOUNT to INTERVALTIME constants.
	 */
	protected String[] queryRemindInfo(int appointmentid ){
			String sql = "select remindCount , remindTime , remindType , intervalTime"+
			" from "+tab.get("p_RemindInfo","runInfo")+
			" where AppointmentID='"+appointmentid+"'";
			return queryRow(sql);
	}

	/**
	 * Column order is relied on by the USERID_SESS to MEETID index constants in the callers.
	 */
	protected String[] queryAppointMentInfo(int appointmentid){
		String sql = "select UserId_sess , Subject , place , StartDate,meetingid"+
		" from "+tab.get("p_Appointment","runInfo")+
		" where AppointmentID='"+appointmentid+"'";
		return queryLine(sql);
	}

	/**
	 * Columns map to the NAME, MOBILE and EMAIL indexes used in judgeUpdateFileWithSelectAlert.
	 */
	public String[] queryUserInfo(int id){
		String sql = "select name , Mobile , email"+
		" from "+tab.get("userinfo","runAdmin")+
		" where ID="+id;
		return queryLine(sql);
	}

	/**
	 *
	 * @return 生成发送消息内容
	 */
	public static String addUpToMsg(String[] appInfo,String mode){
		String returnValue = "";
		String tempStr = " ";
		final int USERID_SESS = 0;
		final int SUBJECT = 1;
		final int PLACE = 2;
		final int STARTDATE = 3;
		// mode must be non-null; "meet" combines place, formatted start date and subject, and any
		// other value returns the subject alone.
		if(mode.equals("meet")){
			tempStr = " 在("+appInfo[PLACE]+")召开";
			returnValue = "兹于 "+formatDateChinese(appInfo[STARTDATE])+tempStr+"关于("+appInfo[SUBJECT]+")的会议,请您参加!";
		}else{
			returnValue = appInfo[SUBJECT];
		}

		return returnValue;
	}
	/**
	 * With place 0, only the delete branch runs, so remindArr is not read.
	 */
	public static void main(String[] args){
		MessageAlert ma = new MessageAlert(ConnectionPool.getPool());
		FileOP.mkdirs(basePath);
		ma.judgeUpdateFileWithSelectAlert(0,"1",new String[]{"99","2004-08-01-14-20",",101,102","3"});

	}
}
