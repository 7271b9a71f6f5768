/*
 * Manages meeting-room bookings stored in the p_meeting table, which is located through tab.get.
 * It creates, edits, audits, cancels and deletes bookings, detects time clashes within one hall,
 * sends notices (mail through SendMeeting, optional SMS, on-time alerts through CustomAction), and
 * renders paged HTML lists. ConfigInfo.MEETING_TYPE controls booking. Type 1 checks for clashes,
 * inserts the row already approved (auditstate 2) and notifies at once; other types insert it
 * pending (0), and type 2 also alerts the permitted auditors. auditMeeting then sends state 1 to
 * sendToSponser, which also deletes the row, and state 2 to sendToActor. The MeetingService field
 * must be set before addNewMeeting or updateMeeting, because both write it into the yuliou1
 * column.
 */
package com.hr.meeting;

import com.hr.basic.UserVar;
import com.hr.info.MessageImport;
import com.hr.oa.CustomAction;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.user.SdzxMobileSms;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.PermitSelect;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 会议表的字段：
 * title 会议名称
 * content 会议内容
 * hall 开会地点,对应会议室表的id
 * startTime 会议开始时间
 * endTime  会议结束时间
 * sponser  申请人,用户ID
 * actor 参与人
 * zhihuizhe 主席团
 * writer 书记员
 * auditor 审核人
 */
public class Meeting extends BaseDataOP {
	/**
	 * Comma-separated ids of service units; it is written into yuliou1 on insert and update, and
	 * passed to sendInfotoMeetService after a type-1 insert, so leaving it empty clears the stored
	 * service list.
	 */
	public String MeetingService="";
	public Meeting(Object pool) {
		super(pool);
	}

	/**
	 * Expects "start--end" with both parts shaped like "yyyy-MM-dd HH:mm:ss"; same-day ranges
	 * become the formatted start plus "--" and the raw end time, e.g. a same-day "… 09:00:00--…
	 * 11:00:00" gives "…日 09:00--11:00:00", which callers then trim by three characters.
	 */
	public String getMeetingTime(String time) {
		String szHtml = time;
		try {
			int n = time.indexOf("--");
			String endTime = time.substring(n + 2);
			String s1 = time.substring(0, n);
			// The last space in the whole string lies inside the end part, so s2 is the end's
			// clock time.
			int n2 = time.lastIndexOf(" ");
			String s2 = time.substring(n2 + 1);
			// Raw input is the fallback: a string with no "--", or one shorter than ten characters
			// on either side, throws inside the try and the unchanged input is returned.
			szHtml = formatDate(s1);
			// Only the first ten characters, the yyyy-MM-dd date, are compared to decide whether
			// the range stays within one day.
			if (s1.substring(0, 10).equals(endTime.substring(0, 10))) {
				szHtml += "--" + s2;
			} else {
				// Meetings spanning several days are returned in raw form, so the callers'
				// three-character trim removes only the end's seconds.
				szHtml = time;
			}
		} catch (Exception ex) {
		}
		return szHtml;
	}
	
	/**
	 * Builds a ten-row list box with one option per comma-separated entry; option values are the
	 * positions 0..n-1, not the entries themselves, and null or blank input yields an empty
	 * string.
	 */
	public String getActorsNames(String ids) {
		if (ids == null) {
			return "";
		}
		if (ids.trim().length() == 0) {
			return "";
		}
		String[] names = Md5.split(ids, ",");
		String szHTML = "<select id='names' name='names' size='10' style='width:100'>";
		for (int i = 0; i < names.length; i++) {
			// Entries are inserted as given, without HTML escaping.
			szHTML += "<option value=" + i + ">" + names[i] + "</option>";
		}
		szHTML += "</select>";
		return szHTML;
	}
	
	/**
	 * Returns id/name rows for a comma list of user ids; the list must not be null, and anything
	 * of three characters or fewer (for example ",5,") returns an empty array without querying.
	 */
	public String[][] getUserInfo(String ids){
		String returnArry[][]=new String[0][0];
		if(ids.length()>3){
		// One leading and one trailing comma are stripped; sqlList also drops empty tokens, so
		// these two steps do not change the resulting id list.
		if(ids.startsWith(","))
			ids=ids.substring(1);
		if(ids.endsWith(","))
		   ids=ids.substring(0,ids.length()-1);
		String sql="select id,name from "+tab.get("userInfo","runAdmin")+" where id in("+sqlList(ids)+")";
		returnArry=queryRowAndCol(sql);
	}
	return returnArry;
	}
	/**
	 * 添加审核意见
	 */
public void addAudit_note(String meetid,String text){
	   // Doubling single quotes lets the note sit inside the SQL string literal below.
	   text=str_Replace(text,"'","''");
       ExecSql("update "+tab.get("p_meeting","runmeeting")+" set audit_note='"+text+"'where id='"+sqlText(meetid)+"'");
	}
	
	public String getAudit_note(String meetid){
	    // Returns the first column of the matched row, the stored audit note.
	    String[] s=queryLine("select audit_note from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(meetid)+"'");
	    return s[0];
	}
	
	/**
	 * 检查是否有时间上的冲突
	 * @param sStartTime 要检查的会议时间
	 * @return 存在时间冲突返回true,否则返回false
	 */
	public boolean checkTime(String sStartTime,String sEndTime,
			String hallId,String meetid){
		// Reports a clash when an existing booking in the same hall, other than meetid, strictly
		// covers the new start, strictly covers the new end, or lies entirely inside the new
		// range. Back-to-back bookings pass: an existing 09:00–10:00 booking against a new
		// 10:00–11:00 one fails all three tests, because the end is not greater than 10:00.
		boolean returnV=false;
		
		String sql="select count(id) from "+tab.get("p_meeting","runmeeting")+" where ("+
			"(startTime<'"+sqlText(sStartTime)+"' and  endTime>'"+sqlText(sStartTime)+"')"+
			" or (startTime<'"+sqlText(sEndTime)+"' and  endTime>'"+sqlText(sEndTime)+"')"+
			" or (startTime>='"+sqlText(sStartTime)+"' and endTime<='"+sqlText(sEndTime)+"')"+
			") and hall= '"+sqlText(hallId)+"'";
		// An empty meetid, as passed by addNewMeeting, checks against every booking; a real id
		// keeps an edited meeting from clashing with itself; null would throw here.
		if(meetid.length()>0)
			sql+=" and id<>'"+sqlText(meetid)+"'";
		// A null count is read as 0, meaning no clash.
		int count=IncString.formatNull(querySingleData(sql),0);
		if(count>0){
			returnV=true;
		}
		return returnV;
	}
	
	/**
	 * 返回已经有会议的会议室名称
	 */
	public String[][] getRegistInfo(String hallid,String date){
		// Lists bookings in one hall that have started before the given timestamp and not ended
		// before it (start < date <= end), joined to the hall name and the sponsor's user name;
		// the joins are inner joins, so a booking whose hall or sponsor row is missing is left
		// out.
		String sql="SELECT meet.id, meet.title, u.Name sponsername, hall.name hallname,meet.startTime,meet.endTime FROM "+
				tab.get("p_meeting","runmeeting")+" meet ,"+
				" "+tab.get("p_hall","runmeeting")+" hall,"+
				" "+tab.get("USERINFO","runadmin")+" u"+
			" WHERE (meet.startTime < '"+sqlText(date)+"') AND"+
				" (meet.endTime >= '"+sqlText(date)+"') AND (meet.hall = '"+sqlText(hallid)+"')"+
				" and (meet.hall = hall.id and  meet.sponser = u.ID)";
  return queryRowAndCol(sql);
	}
	/**
	 * 功能描述：申请新会议
	 * 输入参数：会议主题、会议内容、会议地点id、开始时间、结束时间、申请人、参与人、会议主席团id、书记员
	 * 返回值：是否申请成功
	 */
	public boolean addNewMeeting(String sTitle,String sContent,int iHallId,
			String sStartTime,String sEndTime,String sponser,String actors,String zhihuizhe,String writer){
		// Only type 1 checks for clashes here, because those rows are stored already approved; for
		// other types the clash is shown to the auditor by getAuditMeetingList.
		if(ConfigInfo.MEETING_TYPE==1){
			if(checkTime(sStartTime,sEndTime,iHallId+"","")){
				return false;
			}
		}
		// A null or empty writer falls back to the sponsor, so the writer column is never blank
		// after this point.
		if(writer==null){
			writer=sponser;
		}
		if(writer.equals(""))
			writer=sponser;
		// The unescaped title is kept for the notice texts, which are not SQL.
		String rawTitle=sTitle;
		sTitle=str_Replace(sTitle,"'","''");
		sContent=str_Replace(sContent,"'","''");
		// Wrapping in commas lets the LIKE '%,id,%' filters in getAllMeet_1 and getMyMeetingList
		// match the first and last ids too; unlike updateMeeting, the wrap is unconditional.
		actors=","+actors+",";
		// auditstate 2 means approved and 0 means pending, matching the states handled by
		// auditMeeting and listed by getAuditMeetingList.
		int audit1=0;
		if(ConfigInfo.MEETING_TYPE==1){
			audit1=2;
		}
		String sql="";
		// DB type 2 leaves id to the database, DB type 1 takes it from TableIndex.getOkMaxID, and
		// any other value leaves sql empty.
		if(ConfigInfo.currentDBType==2){
			sql="INSERT INTO "+tab.get("p_meeting","runmeeting")+"(title,content,";
			sql+="hall,startTime,endTime,sponser,actor,zhihuizhe,writer,auditstate,validity,yuliou1)";
			sql+=" values('"+sTitle+"','"+sContent+"',";
			sql+="'"+iHallId+"','"+sqlText(sStartTime)+"','"+sqlText(sEndTime)+"','"+sqlText(sponser)
			+"','"+sqlText(actors)+"','"+sqlText(zhihuizhe)+"','"+sqlText(writer)+"',"+audit1+",1,'"+sqlText(MeetingService)+"')";
		}else if(ConfigInfo.currentDBType==1){
			TableIndex index=new TableIndex(this.pool);
			int MaxId=index.getOkMaxID(tab.get("p_meeting","runmeeting"),"runmeeting","id");
			sql="INSERT INTO "+tab.get("p_meeting","runmeeting")+"(id,title,content,";
			sql+="hall,startTime,endTime,sponser,actor,zhihuizhe,writer,auditstate,validity,yuliou1)";
			sql+=" values('"+MaxId+"','"+sTitle+"','"+sContent+"',";
			sql+="'"+iHallId+"','"+sqlText(sStartTime)+"','"+sqlText(sEndTime)+"','"+sqlText(sponser)
			+"','"+sqlText(actors)+"','"+sqlText(zhihuizhe)+"','"+sqlText(writer)+"',"+audit1+",1,'"+sqlText(MeetingService)+"')";
		}

		// Notices are sent only after a successful insert, so a failed insert notifies no one.
		boolean yes=ExecSql(sql);
		if(yes){
			if(ConfigInfo.MEETING_TYPE==1){
			String hallName=getHallName(iHallId+"");
			// The sponsor id string is passed as the sender to SendMeeting; it is not a display
			// name.
			String sponserName=sponser;
			String stime=formatDate(sStartTime);
			String endtime=formatDate(sEndTime);
            String title="会议通知("+stime+")";
            String content="兹定于 "+stime+" 至 "+endtime+"在("+hallName+")召开关于("+rawTitle+")的会议,届时请您参加。";
            //是否需要发送短信息
            if(UserVar.getVal("isUserWaterSms").equals("1")){
            	SdzxMobileSms sendSms=new SdzxMobileSms(pool);
            	sendSms.SendSms(actors,content,pool,"");
            }
            SendMeeting send=new SendMeeting(title,content,actors,sponserName,pool);
            send.SendMail();
            //发送给下属单位
            sendInfotoMeetService(MeetingService,stime,endtime,hallName,rawTitle,sponserName);
			}else if(ConfigInfo.MEETING_TYPE==2){
				// Type 2 rows are pending, so instead of notifying actors, each owner of the audit
				// permission gets an on-time alert.
				PermitSelect ps=new PermitSelect(pool);
				String[][] value=ps.getPermitServiceOwner("会议管理系统","审核","处理");
				CustomAction ca=new CustomAction(this.pool);
				for(int i=0;i<value.length;i++){
					ca.msg_title="审核提醒";
			        ca.msg_content="有会议申请要审核!!";
					// Each alert has its own try so one failing recipient is logged and the loop
					// continues with the rest.
					try {
						ca.AllOnTimeMessAlert(IncString.formatInt(value[i][0]));
					} catch (Exception ex) {
						Log.error(ex);
					}
				}
			}
		}
		return yes;
	}

//发送给子单位
public void sendInfotoMeetService(String serviceid,String stime,String endtime,String hallName,String sTitle,String sponserName){
	// Null or empty service lists send nothing.
	if(serviceid==null||serviceid.length()==0)
        return ;
	new Hall(pool);
	// The -1 padding becomes separate '-1' tokens when serviceid is comma-wrapped such as ",3,5,";
	// without outer commas, "3,5" would fuse into the tokens "-13" and "5-1".
	String sql="select Name,deptid from "+tab.get("p_MeetingService","runmeeting")+" where id in("+sqlList("-1"+serviceid+"-1")+")";
	String[][] t_v=queryRowAndCol(sql);
	// Maps each department id to the comma-joined names of the selected services that need it. For
	// example, service A with deptid "7,9" and service B with deptid "9" give 7→"A" and 9→"A,B".
	Properties pro=new Properties();
	for(int i=0;i<t_v.length;i++){
	   String[] key1=Md5.split(t_v[i][1],",");
	   for(int jj=0;jj<key1.length;jj++){
		  if(pro.containsKey(key1[jj])){
			  String ts=pro.getProperty(key1[jj]);
			  pro.setProperty(key1[jj],ts+","+t_v[i][0]);
		  }else{
			  pro.setProperty(key1[jj],t_v[i][0]);
		  }
	   }
	}
	// Properties is a Hashtable, so departments are notified in no fixed order.
	Object[] t_v1=pro.keySet().toArray();
	CustomAction ca=new CustomAction(this.pool);
	for(int i=0;i<t_v1.length;i++){
	String deptid=(String)t_v1[i];	
	String deptMainid=getDeptMainId(deptid);
	// Departments with no resolvable manager are skipped, and processing continues with the next
	// department.
	if(deptMainid==null||deptMainid.length()==0||deptMainid.equals("-1"))
       continue;
	String title=sTitle+"会议安排";;
	String content="兹定于 "+stime+" 至 "+endtime+
	"在("+hallName+")召开关于("+sTitle+")的会议,需要: "+pro.getProperty(deptid)+" 请您安排!";
	// Mail and alert each have their own try, so a failed mail still lets the alert and the
	// remaining departments go through.
	try {
        SendMeeting send=new SendMeeting(title,content,deptMainid,sponserName,pool);
        send.SendMail();
	} catch (Exception ex) {
		Log.error(ex);
	}
	ca.msg_title="会议提醒";
	ca.msg_content=content;
	try {
		ca.AllOnTimeMessAlert(IncString.formatInt(deptMainid));
	} catch (Exception ex) {
		Log.error(ex);
	}
}
}

/**
 * Resolves a department id to the user id of its manager, or "-1" when none is found; ids that
 * parse above 10000 are returned unchanged without a lookup.
 */
private String getDeptMainId(String deptid){
	String returnstr="-1";
	if(IncString.formatInt(deptid)>10000)
		return deptid;
	String sql="select user_id from "+tab.get("ManagerOfDept","runadmin")+" where dept_id='"+sqlText(deptid)+"'";
	String[] temp=queryLine(sql);
	// Only the first column of the first matching row is used, so with several managers one is
	// picked by database row order.
	if(temp!=null&&temp[0]!=null){
		returnstr=temp[0];
	}
	return returnstr;
}
	
	/**
	 * 功能描述：修改会议
	 * 输入参数：会议ID、会议主题、会议内容、会议地点id、开始时间、结束时间、参与人、会议主席团id、书记员
	 * 返回值：是否修改成功
	 */
	public boolean updateMeeting(int iMeetingId,String sTitle,String sContent,
			int iHallId,String sStartTime,String sEndTime,
			String actor,String zhihuizhe,String writer){
		// Wraps the actor list in commas unless it already starts and ends with one: "3,4" becomes
		// ",3,4,", ",3,4," is kept, and ",3,4" becomes ",,3,4,".
		if(!actor.startsWith(",")||!actor.endsWith(","))
			actor=","+actor+",";
		
		sTitle=str_Replace(sTitle,"'","''");
		sContent=str_Replace(sContent,"'","''");

		// This update does not run checkTime and leaves auditstate, sponser and validity as they
		// were.
		String sql="update "+tab.get("p_meeting","runmeeting")+" set title='"+sTitle+"',content='"+sContent+"',";
		sql+="hall='"+iHallId+"',startTime='"+sqlText(sStartTime)+"',endTime='"+sqlText(sEndTime)+"',";
		// yuliou1 is overwritten with the current MeetingService, so that field must hold the
		// intended list before this call.
		sql+="actor='"+sqlText(actor)+"',zhihuizhe='"+sqlText(zhihuizhe)+"',writer='"+sqlText(writer)+"',yuliou1='"+sqlText(MeetingService)+"'";
		sql+=" where id='"+iMeetingId+"'";
		return ExecSql(sql);
	}
	/*
	 * 删除特定日期以前已审核通过的会议纪录
	 */
	public void delMeetingToDate(String countdate,String date){
        // Computes a cutoff of today minus countdate units and removes approved meetings starting
        // before it, together with their files.
        Calendar cal=Calendar.getInstance();
        int y=cal.get(Calendar.YEAR);
        int m=cal.get(Calendar.MONTH)+1;
        int d=cal.get(Calendar.DATE);
        // A non-numeric count throws NumberFormatException before anything is deleted.
        int count=Integer.parseInt(countdate);
        // Unit codes: "0" is days, "1" is 7-day weeks, "2" is 30-day months and "3" is 365-day
        // years; any other code leaves the cutoff at today.
        if(date.equals("0")){
        d=d-count;
        }
        else if(date.equals("1")){
          int n1=7*count;
          d=d-n1;	
        }
        else if(date.equals("2")){	
        int n1=30*count;
        d=d-n1;
        }
        else if(date.equals("3")){
        int n1=365*count;
        d=d-n1;	
        }
        // Calendar is lenient by default, so a negative day rolls back across months and years:
        // day 5 minus 10 days normalizes to ten days before the 5th.
        cal.set(y,m-1,d);
        y=cal.get(Calendar.YEAR);
        m=cal.get(Calendar.MONTH)+1;
        d=cal.get(Calendar.DATE);
        // Zero-padding yields a fixed-width yyyy-MM-dd string that compares correctly against the
        // stored startTime values.
        String zero1="";
        if(m<10){
        	zero1="0";
        }
        String zero2="";
        if(d<10){
        	zero2="0";
        }
        String dates=y+"-"+zero1+m+"-"+zero2+d;
        // The cutoff is a bare date, so meetings on the cutoff day itself are kept.
        String[][] meetid=queryRowAndCol("select id from "+tab.get("p_meeting","runmeeting")+" where auditstate=2 And startTime<'"+dates+"'");
        if(meetid.length>0){
        	// Files are removed through Upfile.delFile before the rows are deleted, while the
        	// meeting ids can still be read.
        	Upfile up=new Upfile(pool);
        for(int i=0 ;i<meetid.length;i++){
        	up.delFile(meetid[i][0],"");
        }
        }
        // Uses the same condition as the select above, so the rows deleted are the ones whose
        // files were removed.
        ExecSql("delete from "+tab.get("p_meeting","runmeeting")+" where auditstate=2 And startTime<'"+dates+"'");
	}
	/**
	 * 功能描述：删除会议
	 * 输入参数：要删除的会议ID列表
	 * 返回参数：无
	 */
	public void delMeeting(String[] ids){
		// Deletes each id separately and ignores the results; unlike delMeetingToDate it removes
		// no files and sends no notice.
		if(ids==null)
			return;
		for(int i=0;i<ids.length;i++){
			ExecSql("delete from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(ids[i])+"'");
		}
	}
	
	/**
	 * Returns false only for auditstate "0" (pending) or "1" (rejected); approved meetings, any
	 * other value and a missing row count as audited. getMeetingList uses this to lock rows.
	 */
	public boolean hadAudit(int iMeetingId){
		String sql="select auditstate from "+tab.get("p_meeting","runmeeting")+" where id='"+iMeetingId+"'";
		String tmpValue=querySingleData("auditstate",sql);
		if(tmpValue!=null){
			if(tmpValue.equals("0")){	
				return false;
			}
			else if(tmpValue.equals("1")){
				return false;
			}
			else{		
			return true;
			}
		}
		return true;
	}
	
	/**
	 * False only when validity is "0" or no value is returned; any other stored value counts as
	 * valid.
	 */
	public boolean isValidity(int iMeetingId){
		String sql="select validity from "+tab.get("p_meeting","runmeeting")+" where id='"+iMeetingId+"'";
		String tmpValue=querySingleData("validity",sql);
		if(tmpValue!=null){
		if(tmpValue.equals("0"))	
			return false;
		else
			return true;
	}
	return false;
	}
	
	/**
	 * The SQL returns twice the number of whole hours from now until the start (datediff/getdate),
	 * and the result is true when that is below the limit or no row exists. For example, a start
	 * three hours ahead gives 6: limit 5 returns false and limit 8 returns true.
	 */
	public boolean hadBegin(int TimeLimit1,int iMeetingId){
		int iTimeLimit=TimeLimit1;
		String sql="select timedistance=datediff(hh,getdate(),starttime)*2 from "+tab.get("p_meeting","runmeeting")+" where id='"+iMeetingId+"'";
		String tmpValue=querySingleData("timedistance",sql);
		if(tmpValue!=null){
		// A non-numeric value makes Integer.parseInt throw.
		if(Integer.parseInt(tmpValue)<iTimeLimit)	
			return true;
		else
			return false;
	}
	return true;
}
	
	/**
	 * 功能描述：审核会议。
	 * 输入参数：会议ID，会议状态(1:不通过,2:通过)，审核人。
	 */
	public void auditMeeting(String[] ids,String state,int UserId){
		// Stamps every listed meeting with the auditor, the new state and the current date and
		// time, then notifies according to the state; a null id array does nothing.
		if(ids==null)
			return;
		// java.sql.Date prints yyyy-mm-dd and java.sql.Time prints hh:mm:ss, so the stored
		// auditTime reads "yyyy-mm-dd hh:mm:ss".
		java.sql.Date  auditime=new java.sql.Date(System.currentTimeMillis());
		Time time=new Time(System.currentTimeMillis());
		for(int i=0;i<ids.length;i++){
			String sql="update "+tab.get("p_meeting","runmeeting")+" set ";
				sql+="auditor='"+UserId+"',auditstate='"+sqlText(state)+"',auditTime='"+auditime+" "+time+"'";
			sql+=" where id='"+sqlText(ids[i])+"'";
			ExecSql(sql);
		}
		// Notices go out only after all rows are updated; states other than "1" and "2" are stored
		// without any notice.
		if(state.equals("1"))
			sendToSponser(ids,UserId);
		else if(state.equals("2")){
			sendToActor(ids);
		}
	}
	/**
	 * 功能描述：发送给申请人
	 * 输入参数：会议ID
	 * 返回参数：无
	 */
	public void sendToSponser(String[] ids,int UserId){
		// Tells each sponsor that a meeting was rejected and then deletes that meeting; the row
		// must be read before the delete because the message needs its title, hall, times and
		// audit note.
		String[] temp=null;
		String sendMess="";
		// Collects every sponsor as ",a,b," for one combined SMS after the loop.
		String sponsers=",";
		for(int i=0;i<ids.length;i++){
			temp=IncString.formatNull(queryLine("select title,hall,startTime,endTime,sponser,actor,audit_note from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(ids[i])+"'"));
			String hallName=getHallName(temp[1]);
			String sponserName=temp[4];
			String stime=formatDate(temp[2]);
			String endtime=formatDate(temp[3]);
            String title="会议审核没有通过("+stime+")";
            String content=stime+" 至 "+endtime+"在会议室："+hallName+" 召开关于 "+temp[0]+" 的会议申请没有通过审核";
            // Only the last meeting's text is kept for the SMS, and it is taken before the audit
            // note is added.
            sendMess=content;
            sponsers+=temp[4]+",";
            // The audit note is added to the mail only when it is non-empty.
            if(temp[6].length()>0){
            	content=content+"\r\n 审核意见："+temp[6];
            }
            // The auditor's id is the sender of the rejection mail.
            SendMeeting send=new SendMeeting(title,content,sponserName,UserId+"",pool);
            send.SendMail();
            // Rejected meetings are removed right after their mail, so a state of 1 set by
            // auditMeeting does not remain in the table.
            ExecSql("delete "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(ids[i])+"'");
		}
	    //是否需要发送短信息
	    if(UserVar.getVal("isUserWaterSms").equals("1")){
	    	SdzxMobileSms sendSms=new SdzxMobileSms(pool);
		    String actors=sponsers;
	    	sendSms.SendSms(actors,sendMess,pool,"");
	    }
	}
	/**
	 * 功能描述：发送给参与人
	 * 输入参数：会议ID
	 * 返回参数：无
	 */
	public void sendToActor(String[] ids){
		// For each approved meeting, mails the actors and then, with different wording, the writer
		// (each with optional SMS), and finally notifies the service units stored in yuliou1.
		String[] temp=null;
		for(int i=0;i<ids.length;i++){
			temp=queryLine("select title,hall,startTime,endTime,sponser,actor,yuliou1,writer from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(ids[i])+"'");
			String hallName=getHallName(temp[1]);
			String sponserName=temp[4];
			String stime=formatDate(temp[2]);
			String endtime=formatDate(temp[3]);
            String title="会议通知("+stime+")";
            String content="兹定于 "+stime+" 至 "+endtime+"在("+hallName+")召开关于("+temp[0]+")的会议,届时请您参加。";
            // The stored actor list is comma-wrapped, which is how SendMeeting and SMS receive it.
            String actors=temp[5];
            SendMeeting send=new SendMeeting(title,content,actors,sponserName,pool);
            send.SendMail();
            //是否需要发送短信息
            if(UserVar.getVal("isUserWaterSms").equals("1")){
            	SdzxMobileSms sendSms=new SdzxMobileSms(pool);
            	sendSms.SendSms(actors,content,pool,"");
            }
            //给会议记要人发布通知
            String writer=temp[7];
            content="兹定于 "+stime+" 至 "+endtime+"在("+hallName+")召开关于("+temp[0]+")的会议,您负责会议记要,届时请您参加。";
            send=new SendMeeting(title,content,writer,sponserName,pool);
            send.SendMail();
            //是否需要发送短信息
            if(UserVar.getVal("isUserWaterSms").equals("1")){
            	SdzxMobileSms sendSms=new SdzxMobileSms(pool);
            	sendSms.SendSms(writer,content,pool,"");
            }
            //发送给下属单位
            sendInfotoMeetService(temp[6],stime,endtime,hallName,temp[0],sponserName);
		}
	}
	/**
	 * 功能描述：获取会议信息。
	 * 输入参数：会议ID
	 * 返回参数：title,hall,content,startTime,endTime,actor,zhihuizhe,writer,memo,auditor,sponser,newActor,yuliou1,auditstate
	 */
	public String[] getMeetingMessage(String meetId){
		// Callers index the result by this column order, so reordering the select changes what
		// every caller reads.
		String sql="select title,hall,content,startTime,endTime,actor,zhihuizhe,writer,memo,auditor,sponser,newActor,yuliou1,auditstate from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(meetId)+"'";
		return queryLine(sql);
	}
	/**
	 * 功能描述：申请的会议列表
	 * 输入参数：用户
	 * 返回参数：msg会议列表的表格
	 */
	public String getMeetingList(String UserId_sess,int currpage){
		// Renders the user's own bookings, ten per page, with checkboxes for deleting and links
		// for editing.
		String sql=" where sponser='"+sqlText(UserId_sess)+"'";
		String fieldnames="id,title,hall,startTime,endTime,auditor,auditstate";
		String tablename=tab.get("p_meeting","runmeeting");
		String orderby=" ORDER BY hall,auditstate,auditTime desc";
		int Count=10;
		if(currpage <1)
			currpage=1;
		// getRowSum is read right after this paged query and gives the total number of matching
		// rows, not the number on this page.
		String[][]  msg=queryRowAndCol(Count,currpage,fieldnames,"id",tablename,sql,orderby);
		if(msg.length==0){
			return "";
		}
		int len=getRowSum();
		// Rounds the page count up: 25 rows give 25/10+1 = 3 pages, while 20 rows give 3 and then
		// drop to 2 because 20%10 is 0.
		int PageCount=len/Count+1;
		if(len%Count==0)
			PageCount-- ;
		if(currpage <1)
			currpage=1;
		if(currpage > PageCount)
			currpage=PageCount;
		int begin=(currpage-1)*Count;
		int end=begin+Count;
		if(end >len)
			end=len;
		int i=0;
		StringBuffer szHTML=new StringBuffer();
		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
	    szHTML.append(
	    		new StringBuffer()
	    		.append("<tr><td colspan=5 align='left'><font class=3dFont>您总共有")
	    		.append(len)
	    		.append("条申请会议信息</font></td>")
	    		.append("<td align='right' colspan=2><font style='font-size:12px'>共")
	    		.append(PageCount)
	    		.append("页 当前第")
	    		.append(currpage)
	    		.append("页</font> ")
	    		.append("</td></tr></table>").toString());
		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\" style='border:1px solid buttonshadow'>");
		szHTML.append("<tr>");
		szHTML.append("<td width='3%'  align='center' class='bgcolor2'>"+"<input type='checkbox'id='chkAll' name='chkAll' value='ON' onclick='chkAllItem()'>"+"</td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\">会议主题</td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\">开会地点</td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\">开始时间</td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\">结束时间</td>");
		szHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\">审核人</td>");
		szHTML.append("<td nowrap width=\"11%\" align=\"center\" class=\"bgcolor2\">审核意见</td>");
		szHTML.append("<td nowrap width=\"8%\" align=\"center\" class=\"bgcolor2\">状态</td>");
		szHTML.append("</tr>");
		for(i=0;i<msg.length;i++){
			szHTML.append("<tr>");
			int id=IncString.formatInt(msg[i][0]);
			 String ondisabled="";
			 // Approved meetings get a disabled checkbox and an unlinked title, so only pending or
			 // rejected bookings can be selected or edited; hadAudit costs one query per row each
			 // time it is called.
			 if(hadAudit(id)){
					ondisabled="disabled";
				} 
		    szHTML.append(new StringBuffer().append("<td align='center' class='bgcolor4'><font size='2'>"+
		    		""+"<input "+ondisabled+" type='checkbox' id='chkItem' name='chkItem' value="+id+">"+"").append("</font>").append("</td>").toString());
			if(hadAudit(id)){
				szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"left\">"+htmlText(msg[i][1])+"</td>").toString());
			}
			else{
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"left\"><a href='meetingUpdate.jsp?page1=").append(currpage).append("&pa=list&meetId=").append(msg[i][0]).append("'>").append(htmlText(msg[i][1])).append("</a></td>").toString());
			}
			String auditor="";
			// The code treats "&nbsp;" as an empty auditor cell and shows no name for it.
			if(!msg[i][5].equals("&nbsp;")){
				auditor=getUserName(msg[i][5]);
			}
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(getHallName(msg[i][2])).append("</font></td>").toString());
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(formatDate(msg[i][3])).append("</font></td>").toString());
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(formatDate(msg[i][4])).append("</font></td>").toString());
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(auditor).append("</font></td>").toString());
			String audit="未审核";
			if(msg[i][6].equals("1")){
				audit="审核未通过";
			}
			else if(msg[i][6].equals("2")){
				audit="审核通过";
			}
			// The audit-note link appears only once the meeting has been audited (state not "0").
			if(!msg[i][6].equals("0"))
			szHTML.append(new StringBuffer().append("<td class='bgcolor4' align=\"center\"><font class='font-b'><a href='javascript:writeaudit_note(\"").append(msg[i][0]).append("\")'>查看</a></font></td>").toString());
			else szHTML.append(new StringBuffer().append("<td class='bgcolor4' align=\"center\"><font class='font-b'>&nbsp;</font></td>").toString());
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(audit).append("</font></td>").toString());
			szHTML.append("</tr>");
		}
		szHTML.append("<tr><td  colspan='8' align='right' class='bgcolor4'>"+"<input type='button' id='cancel' name='cancel' value='申请新会议' class='loginlong' onClick='javascript:Doadd()'>"+"&nbsp;"+"<input type='button' value='删除所选会议' name='btnSave' class='loginlong' onClick='javascript:onSubmit()'></td></tr>");
		szHTML.append("</table>");
		
		if(PageCount>1){
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'><tr><td align='right'>");
			// The previous button targets currpage-1 and the next button currpage+1; ++currpage
			// changes the local value only after it is no longer needed.
			if(currpage>1){
				int n=currpage;
				szHTML.append(new StringBuffer().append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('").append(--n).append("')>").toString());
				}
			if(currpage<PageCount){
				szHTML.append(new StringBuffer().append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('").append(++currpage).append("')>").toString());
				}
			szHTML.append(new StringBuffer().append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font>  "+"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2(").append(PageCount).append(")'></td>").append("</tr>").append("</table>").toString());
		}
		return szHTML.toString();
	}
	/**
	 * 功能描述：返回同一会议室中与指定时间段冲突的其他会议
	 * 输入参数：meetid-排除的会议ID,sStartTime-会议开始时间,sEndTime-会议结束时间,hallId-会议室ID
	 */
	public String[][] getRegistInfo(String meetid,String sStartTime,String sEndTime,
			String hallId){
		// Lists other meetings in the same hall that overlap the range, using inclusive bounds
		// (<=, >=); meetings that only touch the range appear here even though checkTime, which
		// uses strict bounds, does not count them as clashes.
		String sql="SELECT meet.id, meet.title, u.Name sponsername, hall.name hallname,meet.startTime,meet.endTime FROM "+
		tab.get("p_meeting","runmeeting")+" meet ,"+
	" "+tab.get("p_hall","runmeeting")+" hall,"+
	" "+tab.get("USERINFO","runadmin")+" u"+
    " WHERE ("+
    " (startTime<='"+sqlText(sStartTime)+"' and  endTime>='"+sqlText(sStartTime)+"')"+
	" or (startTime<='"+sqlText(sEndTime)+"' and  endTime>='"+sqlText(sEndTime)+"')"+
	" or (startTime>='"+sqlText(sStartTime)+"' and endTime<='"+sqlText(sEndTime)+"')"+
		") AND (meet.hall = '"+sqlText(hallId)+"')"+
	    " and (meet.hall = hall.id and  meet.sponser = u.ID) and meet.id<>'"+sqlText(meetid)+"'";
		return queryRowAndCol(sql);
	}
	/**
	 * Renders pending meetings (auditstate '0') inside a form posting to MeetAudit.jsp, flagging
	 * rows that clash with another booking in the same hall.
	 */
	public String getAuditMeetingList(int currpage){
		if(currpage <1)
			currpage=1;
		String sql=" where auditstate='0' ";
		String fieldnames="id,title,hall,startTime,endTime,sponser,auditstate,auditTime";
		String tablename=tab.get("p_meeting","runmeeting");
		String orderby="order by auditstate,startTime desc";
		int Count=10;
		if(currpage <1)
			currpage=1;
		String[][] msg=queryRowAndCol(Count,currpage,fieldnames,"id",tablename,sql,orderby);
		if(msg.length==0){
			return "";
		}
		int len=getRowSum();
		int PageCount=len/Count+1;
		if(len%Count==0)
			PageCount-- ;
		if(currpage > PageCount)
			currpage=PageCount;
		int begin=(currpage-1)*Count;
		int end=begin+Count;
		if(end >len)
			end=len;
		int i=0;
		StringBuffer szHTML=new StringBuffer();
		// The hidden state field starts at 2; the two buttons below pass 2 (approve) or 1 (reject)
		// to onSubmit, matching the states handled by auditMeeting.
		szHTML.append(new StringBuffer().append("<form action='MeetAudit.jsp' method='post' name='frmAudit' id='frmAudit' onsubmit='javascript:submit2(").append(PageCount).append(")''>").append("<input type='hidden' name='state' value='2'><input type='hidden' name='page1'>").append("<table border=\"0\" nowrap cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">").toString());
		szHTML.append(new StringBuffer().append("<tr><td colspan=5 align='left'><font class=3dFont>您总共有").append(len).append("条待审核的会议信息</font></td>").append("<td align='right' colspan=2><font style='font-size:12px'>共").append(PageCount).append("页 当前第").append(currpage).append("页</font> ").append("</td></tr></table>").toString());
		szHTML.append("<table border=\"0\" nowrap cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\" style='border:1px solid buttonshadow'>"); 
		szHTML.append("<tr>");
		szHTML.append("<td width='3%'  align='center' class='bgcolor2'>"+"<input type='checkbox'id='chkAll' name='chkAll' value='ON' onclick='chkAllItem()'>"+"</td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\"><font class=3dFont>会议主题</font></td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\"><font class=3dFont>开会地点</font></td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\"><font class=3dFont>开始时间</font></td>");
		szHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\"><font class=3dFont>发起人</font></td>");
		szHTML.append("<td nowrap width=\"11%\" align=\"center\" class=\"bgcolor2\"><font class=3dFont>状态</font></td>");
		szHTML.append("<td nowrap width=\"12%\" align=\"center\" class=\"bgcolor2\"><font class=3dFont>审核意见</font></td>");
		szHTML.append("<td nowrap width=\"17%\" align=\"center\" class=\"bgcolor2\"><font class=3dFont>审核时间</font></td>");
		szHTML.append("</tr>");
		for(i=0;i<msg.length;i++){
			//会议时间冲突？
			getRegistInfo(msg[i][0],msg[i][3],msg[i][4],msg[i][2]);
			// The meeting's own id is excluded so it is not reported as clashing with itself; a
			// clash sets the "img" marker used by buildAuditRow.
			boolean isRegist=checkTime(msg[i][3],msg[i][4],msg[i][2],msg[i][0]);
			String tinfo=isRegist?"img":"";
			szHTML.append(buildAuditRow(tinfo,msg[i],currpage));
		}
		szHTML.append("<tr><td  colspan='8' align='right' class='bgcolor4'>"+"<input type='button' id='cancel' name='cancel' value='审核通过' class='loginlong' onClick='javascript:onSubmit(2)'>"+"&nbsp;"+"<input type='button' value='审核不通过' name='btnSave' class='loginlong' onClick='javascript:onSubmit(1)'></td></tr>");
		szHTML.append("</table>");
		if(PageCount>1){//跳转到新的页面
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'><tr><td align='right'>");
			if(currpage>1){
				int n=currpage;
				szHTML.append(new StringBuffer().append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('").append(--n).append("')>").toString());
				}
			if(currpage<PageCount){
				szHTML.append(new StringBuffer().append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('").append(++currpage).append("')>").toString());
				}
			szHTML.append(new StringBuffer().append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font>  "+"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2(").append(PageCount).append(")'></td>").append("</tr>").append("</table></form>").toString());
		}
		return szHTML.toString();
	}
	
	/**
	 * Builds one audit row from the getAuditMeetingList columns (0 id, 1 title, 2 hall, 3 start, 4
	 * end, 5 sponsor, 6 state, 7 auditTime). The first argument is a marker: "regist…" makes a
	 * hidden row with that id, "img" becomes a clash icon, and any other text is placed before the
	 * title.
	 */
	private String buildAuditRow(String ids,String[] msg,int currpage){
		StringBuffer szHTML=new StringBuffer();
		String classname=" class='bgcolor4' ";
		if(ids.startsWith("regist")){
			szHTML.append(new StringBuffer().append("<tr id='").append(ids).append("' style='display:none'>").toString());
			ids="";
			classname=" class='bgcolor6' ";
		}
		else{
			szHTML.append("<tr>");
			// The icon calls showRegistList with start, end, meeting id and hall, the same values
			// getRegistInfo needs to list the clashing bookings.
			if(ids.equals("img")){
			   ids=new StringBuffer()
				.append("<img src=\"images/more.gif\" style='cursor:hand' title=\"会议时间冲突,点击查看!\" onclick=\"showRegistList('")
				.append(msg[3])//startTime
				.append("','")
				.append(msg[4])//endTime
				.append("','")
				.append(msg[0])//meetid
				.append("','")
				.append(msg[2])//hall
				.append("')\">").toString();
			}
		}
		szHTML.append(new StringBuffer().append("<td align='center'").append(classname).append(">" +
				"<font size='2'>"+"<input type='checkbox' id='chkItem' name='chkItem' value='")
		.append(msg[0]).append("'>"+"</font>").append("</td>").toString());
		szHTML.append(new StringBuffer()
				.append("<td nowrap ").append(classname).append(" align=\"left\">")
				.append(ids)
				.append("<a href='meetingUpdate.jsp?page1=")
				.append(currpage)
				.append("&pa=audit&meetId=")
				.append(msg[0])
				.append("'>")
				.append(htmlText(msg[1]))//meetingname
				.append("</a></td>").toString());
		szHTML.append(new StringBuffer().append("<td nowrap ").append(classname).append(" align=\"center\"><font class='font-b'>").append(getHallName(msg[2])).append("</font></td>").toString());
		szHTML.append(new StringBuffer().append("<td nowrap ").append(classname).append(" align=\"center\"><font class='font-b'>").append(formatDate(msg[3])).append("</font></td>").toString());
		szHTML.append(new StringBuffer().append("<td nowrap ").append(classname).append(" align=\"center\"><font class='font-b'>").append(getUserName(msg[5])).append("</font></td>").toString());
		String audit="未审核";
		if(msg[6].equals("1")){
			audit="审核未通过";
		}
		else if(msg[6].equals("2")){
			audit="审核通过";
		}
		szHTML.append(new StringBuffer().append("<td nowrap ").append(classname).append(" align=\"center\"><font class='font-b'>").append(audit).append("</font></td>").toString());
		szHTML.append(new StringBuffer().append("<td ").append(classname).append(" align=\"center\"><a href='javascript:writeaudit_note(\"").append(msg[0]).append("\")'>查看</a></td>").toString());
		// An empty auditTime has no colon, so formatDate shows it as blank.
		szHTML.append(new StringBuffer().append("<td nowrap ").append(classname).append(" align=\"center\"><font class='font-b'>").append(formatDate(msg[7])).append("</font></td>").toString());
		szHTML.append("</tr>");
		return szHTML.toString();
	}
	/**
	 * 功能描述：格式化日期：xxxx年xx月xx日 xx:xx。
	 */
	public String formatDate(String date){
		//2005-03-10 08:00:00
		int index=date.lastIndexOf(":",date.length());
		if(index==-1)
			return "";
		String[] s=getTimeArray(date.substring(0,index));
		return s[0]+"年"+s[1]+"月"+s[2]+"日 "+s[3];		
	}
	/**
	 * Splits on both '-' and space; StringTokenizer skips runs of delimiters, so a double space
	 * makes no empty token.
	 */
	public static String[] getTimeArray(String date){                
        StringTokenizer s = new StringTokenizer(date, "- ");                
        String[] newDate = new String[s.countTokens()];                
        for (int i=0; s.hasMoreTokens(); i++) { 
        	newDate[i] = s.nextToken(); 
        }
        return newDate;        
    }
	/**
	 * 功能描述：获取会议室的名称。
	 * 输入参数：会议室id
	 * 返回参数：会议室名称。
	 */
	public String getHallName(String id){
		// Null or empty ids return "" without querying; otherwise the first column of the hall row
		// is returned.
		if(id==null||id.equals(""))
			return "";
		String[] msg=queryLine("select name from "+tab.get("p_hall","runmeeting")+" where id='"+sqlText(id)+"'");
		return msg[0];
	}
	/**
	 * Returns "" when the query yields no row or a null name.
	 */
	public String getUserName(String UserID_sess){
		String[] msg=queryLine("select Name from "+tab.get("UserInfo","runadmin")+" where ID='"+IncString.formatNull(UserID_sess,-7)+"'");	
		if(msg==null)
			return "";
		if(msg[0]==null)
			return "";
		return msg[0];
	}
	/**
	 * Lists approved meetings starting up to the end of today. Meeting admins see all of them,
	 * ordered by start time and hall; other users see only meetings whose comma-wrapped actor list
	 * contains them, ordered by end time.
	 */
	public String getAllMeet_1(String t_sql,String userid,int currpage){
		java.sql.Date  date=new java.sql.Date(System.currentTimeMillis());
		String fieldnames="id,title,hall,startTime,endTime,sponser,zhihuizhe,writer,actor,memo";
		String tablename=tab.get("p_meeting","runmeeting");
		String sql=" where  startTime <'"+date+
		" 23:59:59' and auditstate='2' ";
		String orderby="order by startTime DESC,hall";
		MeetCheck check=new MeetCheck(pool);
		// userid must be numeric, or Integer.parseInt throws before any query.
		if(!check.isMeetAdmini(Integer.parseInt(userid))){
		    sql=" where startTime <'"+date+
		   " 23:59:59' and actor LIKE '%,"+userid+",%' and auditstate='2' ";
		    orderby="order by endTime DESC";
		}
		// t_sql is appended to the WHERE clause as is, so it has to start with a connector such as
		// " and ".
		sql+=t_sql;
		int Count=10;
		if(currpage <1)
			currpage=1;
		String[][] msg=queryRowAndCol(Count,currpage,fieldnames,"id",tablename,sql,orderby);
		if(msg.length==0){
			return "";
		}
		int len=getRowSum();
		int PageCount=len/Count+1;
		if(len%Count==0)
			PageCount-- ;
		if(currpage <1)
			currpage=1;
		if(currpage > PageCount)
			currpage=PageCount;
		int begin=(currpage-1)*Count;
		int end=begin+Count;
		if(end >len)
			end=len;
		int i=0;
		StringBuffer saHTML=new StringBuffer();
		saHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
		saHTML.append(new StringBuffer()
				.append("<tr><td colspan=4 align='left'><font style='font-size:12px'>总共有").append(len)
				.append("条会议信息</font></td>")
				.append("<td align='right' colspan=2><font style='font-size:12px'>共").append(PageCount)
				.append("页 当前第").append(currpage).append("页</font> ")
				.append("</td></tr></table>").toString());
		saHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\" style='border:1px solid buttonshadow'>"); 
		saHTML.append("<tr>");
		saHTML.append("<td nowrap width=\"2%\" align=\"center\" class=\"bgcolor2\">&nbsp;</td>");
		saHTML.append("<td nowrap width=\"23%\" align=\"center\" class=\"bgcolor2\">会议主题</td>");
		saHTML.append("<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">开会地点</td>");
		saHTML.append("<td nowrap width=\"25%\" align=\"center\" class=\"bgcolor2\">会议时间</td>");
		saHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\">申请人</td>");
		saHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\">书记员</td>");
		saHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\">会议纪要</td>");
		saHTML.append("</tr>");

		for(i=0;i<msg.length;i++){
			saHTML.append("<tr>");
			// Row numbers continue across pages because begin starts at (currpage-1)*10: page 2
			// starts at 11.
			saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"left\">").append(++begin).append("</td>").toString());
			IncString.formatInt(msg[i][0]);
			saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"left\"><a href='showMessage_1.jsp?list=2&page1=").append(currpage).append("&meetId=").append(msg[i][0]).append("'>").append(htmlText(msg[i][1])).append("</a></td>").toString());
			String sponser="";
			if(!msg[i][5].equals("&nbsp;")){
				sponser=getUserName(msg[i][5]);
			}
			String Timer=getMeetingTime(new StringBuffer().append(msg[i][3]).append("--").append(msg[i][4]).toString());
			// Removes the trailing ":SS", so a same-day "…--11:00:00" shows as "…--11:00".
			Timer=Timer.substring(0,Timer.length()-3);
		    saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(getHallName(msg[i][2])).append("</font></td>").toString());
			saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(Timer).append("</font></td>").toString());
			saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(sponser).append("</font></td>").toString());
			String writer="";
			if(!msg[i][7].equals("&nbsp;")){
				writer=getUserName(msg[i][7]);
			}
			saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(writer).append("</font></td>").toString());
			// The minutes link appears only when memo is exactly "1".
			if(!msg[i][9].equals("1"))
			saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>&nbsp;").append("</font></td>").toString());
			else saHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'><a href='showMessage_1.jsp?list=2&page1=").append(currpage).append("&meetId=").append(msg[i][0]).append("'>查看</a></font></td>").toString());
			saHTML.append("</tr>");
		}
		saHTML.append("</table>");
		if(PageCount>1){//跳转到新的页面
			saHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'><tr><td align='right'>");
			if(currpage>1){
				int n=currpage;
				saHTML.append(new StringBuffer().append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('").append(--n).append("')>").toString());
				}
			if(currpage<PageCount){
				saHTML.append(new StringBuffer().append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('").append(++currpage).append("')>").toString());
				}
			saHTML.append(new StringBuffer().append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font>  "+"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2(").append(PageCount).append(")'></td>").append("</tr>").append("</table>").toString());
		}
		return saHTML.toString();
	}
	/**
	 * Lists approved and pending meetings, newest end time first, with t_sql appended to the WHERE
	 * clause; the status column is computed from the current time.
	 */
	public String getAllMeet(String t_sql,String userid,int currpage){
		String sql="where (auditstate=2 or auditstate=0) ";
		String fieldnames="id,title,hall,startTime,endTime,auditor,zhihuizhe,writer,actor,auditstate";
		String tablename=tab.get("p_meeting","runmeeting");
		String orderby="order by endTime DESC";
    	new MeetCheck(pool);
		sql+=t_sql;
		int Count=10;
		if(currpage <1)
			currpage=1;
		String[][] msg=queryRowAndCol(Count,currpage,fieldnames,"id",tablename,sql,orderby);
		if(msg.length==0){
			return "";
		}
		int len=getRowSum();
		int PageCount=len/Count+1;
		if(len%Count==0)
			PageCount-- ;
		if(currpage <1)
			currpage=1;
		if(currpage > PageCount)
			currpage=PageCount;
		int begin=(currpage-1)*Count;
		int end=begin+Count;
		if(end >len)
			end=len;
		int i=0;
		StringBuffer szHTML=new StringBuffer();
		szHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"820\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
		szHTML.append(new StringBuffer()
				.append("<tr><td colspan=4 align='left'><font style='font-size:12px'>总共有").append(len)
				.append("条会议信息</font></td>")
				.append("<td align='right' colspan=2><font style='font-size:12px'>共").append(PageCount)
				.append("页 当前第").append(currpage).append("页</font> ")
				.append("</td></tr></table>").toString());
		szHTML.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"820\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\" style='border:1px solid buttonshadow'>"); 
		szHTML.append("<tr>");
		szHTML.append("<td nowrap width=\"2%\" align=\"center\" class=\"bgcolor2\">&nbsp;</td>");
		szHTML.append("<td nowrap width=\"18%\" align=\"center\" class=\"bgcolor2\">会议主题</td>");
		szHTML.append("<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">开会地点</td>");
		szHTML.append("<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">开始时间</td>");
		szHTML.append("<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">结束时间</td>");
		szHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\">会议审核人</td>");
		szHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\">书记员</td>");
		szHTML.append("<td nowrap width=\"10%\" align=\"center\" class=\"bgcolor2\">状态</td>");
		szHTML.append("</tr>");

		for(i=0;i<msg.length;i++){
			szHTML.append("<tr>");
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"left\">").append(++begin).append("</td>").toString());
			IncString.formatInt(msg[i][0]);
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"left\"><a href='meetingMessage.jsp?page1=").append(currpage).append("&meetId=").append(msg[i][0]).append("'>").append(htmlText(msg[i][1])).append("</a></td>").toString());
			String auditor="";
			if(!msg[i][5].equals("&nbsp;")){
				auditor=getUserName(msg[i][5]);
			}
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(getHallName(msg[i][2])).append("</font></td>").toString());
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(formatDate(msg[i][3])).append("</font></td>").toString());
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(formatDate(msg[i][4])).append("</font></td>").toString());
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(auditor).append("</font></td>").toString());
			String writer="";
			if(!msg[i][7].equals("&nbsp;")){
				writer=getUserName(msg[i][7]);
			}
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\"><font class='font-b'>").append(writer).append("</font></td>").toString());
			String status="<font class='font-b' style='color:blue' >未审核</font>";
			// A null state defaults to 1, which is not 2, so it shows as not audited.
			int auditstate=IncString.formatNull(msg[i][9],1);
			if(auditstate == 2){
				// Compares strings: "yyyy-MM-dd HH:mm:ss" sorts the same way as time, so this
				// works as long as the stored times use the same fixed-width format.
				String currtime = Md5.date("yyyy-MM-dd HH:mm:ss");
				String startTime = msg[i][3];
				String endTime = msg[i][4];
			    if(currtime.compareTo(startTime)>=0 && currtime.compareTo(endTime)<=0){
			    	status="<font class='font-b' style='color:green' >进行中</font>";
			    }else if(currtime.compareTo(startTime)<0){
			    	status="<font class='font-b' style='color:black' >未开始</font>";
			    }else if(currtime.compareTo(endTime)>0){
			    	status="<font class='font-b' style='color:red' >已结束</font>";
			    }
			}
			szHTML.append(new StringBuffer().append("<td nowrap class='bgcolor4' align=\"center\">").append(status).append("</td>").toString());
			szHTML.append("</tr>");
		}
		szHTML.append("</table>");
		if(PageCount>1){//跳转到新的页面
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='820' align='center'><tr><td align='right'>");
			if(currpage>1){
				int n=currpage;
				szHTML.append(new StringBuffer().append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('").append(--n).append("')>").toString());
				}
			if(currpage<PageCount){
				szHTML.append(new StringBuffer().append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('").append(++currpage).append("')>").toString());
				}
			szHTML.append(new StringBuffer().append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font>  "+"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2(").append(PageCount).append(")'></td>").append("</tr>").append("</table>").toString());
		}
		return szHTML.toString();
	}
	
	/**
	 * True when id equals a whole comma-separated token of auditor or zhihuizhe, or equals writer
	 * exactly; "1" does not match "12". A null auditor or zhihuizhe makes StringTokenizer throw.
	 */
	public boolean isIn(String id,String auditor,String zhihuizhe,String writer){
		String temp="";
		StringTokenizer s = new StringTokenizer(auditor,",");
        while (s.hasMoreTokens()) { 
        	temp = s.nextToken(); 
        	if(temp.equals(id))
        		return true;
        }
		s = new StringTokenizer(zhihuizhe,",");
        while (s.hasMoreTokens()) { 
        	temp = s.nextToken(); 
        	if(temp.equals(id))
        		return true;
        }
        if(id.equals(writer))
        	return true;
	  return false;
	}
	public void addMeetMemo(String meetId,String mometext){
		// Doubling single quotes lets the memo sit inside the SQL string literal.
		mometext=str_Replace(mometext,"'","''");
		ExecSql("update "+tab.get("p_meeting","runmeeting")+" set memo='"+mometext+"'where id='"+sqlText(meetId)+"'");
	}
	/**
	 * Lists every approved meeting starting after today's date, fetches all rows, and pages in
	 * Java by slicing rows begin..end. Actors, meeting admins and the writer get a clickable
	 * title; other users see it greyed out.
	 */
	public String getMeetingList_1(String UserId_sess,int currpage){
		Date date=new Date(System.currentTimeMillis());
		// The comparison is against a bare date, so "yyyy-MM-dd HH…" values for later today sort
		// after it and are included.
		String sql="select id,title,hall,startTime,endTime,sponser,actor,writer from "+tab.get("p_meeting","runmeeting")+" where startTime >'"+date+
		"' and auditstate='2' order by hall,startTime desc";
		String[][]  msg=queryRowAndCol(sql);
		if(msg.length==0){
			return "";
		}
		int Count=10;
		int len=msg.length;
		int PageCount=len/Count+1;
		if(len%Count==0)
			PageCount-- ;
		if(currpage <1)
			currpage=1;
		if(currpage > PageCount)
			currpage=PageCount;
		// Slicing example: 23 rows on page 3 give begin 20 and end 30, capped to 23.
		int begin=(currpage-1)*Count;
		int end=begin+Count;
		if(end >len)
			end=len;
		int i=0;
		String szHTML="<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">";
		szHTML+="<tr><td colspan=5 align='left'>"+
       	"<font class=3dFont'>总共有"+len+"条已定会议信息</font></td>"+
		"<td align='right' colspan=2><font style='font-size:12px'>共"+PageCount+"页 当前第"+currpage+"页</font> "+
		"</td></tr></table>"; 
		szHTML+="<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\" style='border:1px solid buttonshadow'>";
		szHTML+="<tr>";
		szHTML+="<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">会议主题</td>";
		szHTML+="<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">开会地点</td>";
		szHTML+="<td nowrap width=\"138\" nowrap align=\"center\" class=\"bgcolor2\">开会时间</td>";
		szHTML+="<td nowrap width=\"15%\" align=\"center\" class=\"bgcolor2\">申请人</td>";
		szHTML+="<td nowrap width=\"25%\" align=\"center\" class=\"bgcolor2\">主办处室</td>";
		szHTML+="</tr>";
		MeetCheck mc=new MeetCheck(pool);
		for(i=begin;i<end;i++){
			String bg="<font class='font-b'>";
			szHTML+="<tr>";
			// Wrapping both sides in commas makes the membership test match whole ids: ",12," does
			// not contain ",1,".
			String tempStr=","+msg[i][6]+",";
			if(tempStr.indexOf(","+UserId_sess+",")==-1){
				bg="<font style='font-size:12' color='buttonshadow'>";//灰色
				// Non-actors still get a link if they are meeting admins or the meeting's writer.
				if(mc.isMeetAdmini(IncString.formatInt(UserId_sess))||msg[i][7].equals(UserId_sess)){
					szHTML+="<td nowrap class='bgcolor4' align=\"left\"><a href='javascript:showinfo(1,"+
				currpage+","+msg[i][0]+")'>"+htmlText(msg[i][1])+"</a></td>";
				}
		        else szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+htmlText(msg[i][1])+"</font></td>";
			}
			else szHTML+="<td nowrap class='bgcolor4' align=\"left\"><a href='javascript:showinfo(1,"+
		    currpage+","+msg[i][0]+")'>"+htmlText(msg[i][1])+"</a></td>";
			String sponser="";
			if(!msg[i][5].equals("&nbsp;")){
				sponser=getUserName(msg[i][5]);
			}
			String dw="";
			if(!msg[i][5].equals("&nbsp;")){
				// The organising department is the sponsor's department from deptName.
				dw=deptName(msg[i][5]);
			}
			String Timer=getMeetingTime(new StringBuffer().append(msg[i][3]).append("--").append(msg[i][4]).toString());
			Timer=Timer.substring(0,Timer.length()-3);
			szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+getHallName(msg[i][2])+"</font></td>";
			szHTML+="<td nowrap class='bgcolor4' width=\"138\"  align=\"center\">"+bg+Timer+"</font></td>";
			szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+sponser+"</font></td>";
			szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+dw+"</font></td>";
			szHTML+="</tr>";
		}
		szHTML+="</table>";
		if(PageCount>1){//跳转到新的页面
			szHTML+="<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'>"+
					"<tr>"+
						"<td align='right'>";
			if(currpage>1){
				int n=currpage;
				szHTML+="<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('"+(--n)+"')>";
				}
			if(currpage<PageCount){
				szHTML+="<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)+"')>";
				}
			szHTML+="<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font>  "+
					"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'></td>";
			szHTML+="</tr>"+
					"</table>";
		}
		return szHTML;
	}
	/**
	 * Lists approved upcoming meetings where the user is an actor, with checkboxes for importing
	 * them into the schedule.
	 */
	public String getMyMeetingList(String UserId_sess,int currpage){
		Date date=new Date(System.currentTimeMillis());
		String sql="select id,title,hall,startTime,endTime,sponser,actor from "+tab.get("p_meeting","runmeeting")+" where auditstate='2' and startTime >'"+date+
		"' and actor like '%,"+sqlText(UserId_sess)+",%'  order by hall,startTime desc";
		String[][]  msg=queryRowAndCol(sql);
		if(msg.length==0){
			return "";
		}
		int Count=10;
		int len=msg.length;
		int PageCount=len/Count+1;
		if(len%Count==0)
			PageCount-- ;
		if(currpage <1)
			currpage=1;
		if(currpage > PageCount)
			currpage=PageCount;
		int begin=(currpage-1)*Count;
		int end=begin+Count;
		if(end >len)
			end=len;
		int i=0;
		String szHTML="<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">";
		szHTML+="<tr><td colspan=5 align='left'>"+
       	"<font style='font-size:12px'>总共有"+len+"条您要参加的会议信息</font></td>"+
		"<td align='right' colspan=2><font style='font-size:12px'>共"+PageCount+"页 当前第"+currpage+"页</font> "+
		"</td></tr></table>"; 
		szHTML+="<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\" style='border:1px solid buttonshadow'>";
		szHTML+="<tr>";
		szHTML+="<td width='3%'  align='center' class='bgcolor2'>"+"<input type='checkbox'id='chkAll' name='chkAll' value='ON' onclick='chkAllItem()'>"+"</td>";
		szHTML+="<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">会议主题</td>";
		szHTML+="<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">开会地点</td>";
		szHTML+="<td nowrap width=\"20%\" align=\"center\" class=\"bgcolor2\">开会时间</td>";
		szHTML+="<td nowrap width=\"15%\" align=\"center\" class=\"bgcolor2\">申请人</td>";
		szHTML+="<td nowrap width=\"25%\" align=\"center\" class=\"bgcolor2\">主办处室</td>";
		szHTML+="</tr>";
		// Meetings already imported into the user's future appointments (ImportType '1') get a
		// disabled checkbox, so they cannot be chosen twice.
		String[][] RemindMeet=queryRowAndCol("select meetingID from "+tab.get("p_Appointment","RunInfo")+" where ImportType='1' and UserID_sess='"+sqlText(UserId_sess)+"' and StartDate>'"+date+"'");
		for(i=begin;i<end;i++){
			String bg="<font class='font-b'>";
			szHTML+="<tr>";
			String MeetisRemind="";
			if(RemindMeet!=null){
			for(int j=0;j<RemindMeet.length;j++){
			  if(msg[i][0].equals(RemindMeet[j][0])){
				  MeetisRemind="disabled";
			  }
		    }
			}
			szHTML+="<td nowrap class='bgcolor4' align='center'><input  type='checkbox' id='chkItem' name='chkItem' "+MeetisRemind+" value="+msg[i][0]+"></td>";
			szHTML+="<td nowrap class='bgcolor4' align=\"left\"><a href='MeetingEdit.jsp?list=2&page1="+currpage+"&meetId="+msg[i][0]+"'>"+htmlText(msg[i][1])+"</a></td>";
			String sponser="";
			if(!msg[i][5].equals("&nbsp;")){
				sponser=getUserName(msg[i][5]);
			}
			String dw="";
			if(!msg[i][5].equals("&nbsp;")){
				dw=deptName(msg[i][5]);
			}
			String Timer=getMeetingTime(new StringBuffer().append(msg[i][3]).append("--").append(msg[i][4]).toString());
			Timer=Timer.substring(0,Timer.length()-3);
			szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+getHallName(msg[i][2])+"</font></td>";
			szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+Timer+"</font></td>";
			szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+sponser+"</font></td>";
			szHTML+="<td nowrap class='bgcolor4' align=\"center\">"+bg+dw+"</font></td>";
			szHTML+="</tr>";
		}
		szHTML+="<tr>"+
		"<td  colspan='6' align='right' class='bgcolor4'>"+
		"<input type='button' id='add' name='add' value='导入日程安排' class='loginlong' onClick='javascript:onSubmit()'>"+
		"</tr>";
		szHTML+="</table>";
		if(PageCount>1){//跳转到新的页面
			szHTML+="<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'>"+
					"<tr>"+
						"<td align='right'>";
			if(currpage>1){
				int n=currpage;
				szHTML+="<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('"+(--n)+"')>";
				}
			if(currpage<PageCount){
				szHTML+="<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)+"')>";
				}
			szHTML+="<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font>  "+
					"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'></td>";
			szHTML+="</tr>"+
					"</table>";
		}
		return szHTML;
	}
	/**
	 * For each meeting id, adds an entry through MessageImport carrying user id, title, hall name,
	 * start, end and the meeting id; a null array does nothing.
	 */
	public void setMessageToCalendar(int Userid,String[] ids){
		if(ids==null){
			return;
		}
		MessageImport im=new MessageImport(pool);
		for(int i=0;i<ids.length;i++){
			String[][] msg=queryRowAndCol("select title,hall,startTime,endTime from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(ids[i])+"'");
			for(int j=0;j<msg.length;j++){
				// Timestamps are rejoined with '-' by formatDate(date, delim) before being passed
				// on.
				String startTime=formatDate(msg[j][2],"- :");
				String endTime=formatDate(msg[j][3],"- :");
				String[] values1={Userid+"",msg[j][0],getHallName(msg[j][1]),startTime,endTime,ids[i]};
				im.AddMessage(0,1,values1,null);
			}
		}
	}
	
	/**
	 * Joins the pieces that Md5.split returns for the given delimiter back together with '-',
	 * starting from the first piece.
	 */
	public String formatDate(String date,String delim){
		String[] s=Md5.split(date,delim);
		String returnstr=s[0];
		if(s==null) 
			return "";
		for(int i=1;i<s.length;i++){
			returnstr+="-"+s[i];
		}
		return returnstr;
	}
	
	/**
	 * Looks up the user's department name through UserInfo.Dept_ID = DeptInfo.ID and returns the
	 * first column.
	 */
	public String deptName(String userid){
		String sql="SELECT a.Name FROM "+tab.get("DeptInfo","runadmin")+" a,"+
		tab.get("UserInfo","runadmin")+" b where " +
		"(a.ID = b.Dept_ID) and (b.ID = '"+sqlText(userid)+"')";
		String[] msg=queryLine(sql);
		return msg[0];
	}
	
	public String str_Replace(String str,String oldS,String newS){
		return IncString.str_Replace(str,oldS,newS);
	}
	
	/**
	 * Null passes through; otherwise single quotes are doubled, so "a'b" becomes "a''b" for use
	 * inside a quoted SQL literal.
	 */
	private static String sqlText(String value){
		if(value==null)
			return null;
		return IncString.str_Replace(value,"'","''");
	}
	
	/**
	 * Escapes & < > " and ' for HTML, so "a<b" becomes "a&lt;b"; null and the "&nbsp;" placeholder
	 * are returned unchanged so the placeholder still renders as a space.
	 */
	private static String htmlText(String value){
		if(value==null||value.equals("&nbsp;"))
			return value;
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			if(c=='&') sb.append("&amp;");
			else if(c=='<') sb.append("&lt;");
			else if(c=='>') sb.append("&gt;");
			else if(c=='"') sb.append("&quot;");
			else if(c=='\'') sb.append("&#39;");
			else sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Turns a comma list into quoted SQL values, trimming tokens and dropping empty ones: " 3, ,5"
	 * becomes "'3','5'". An empty result becomes NULL, so "in(NULL)" still parses and matches no
	 * row.
	 */
	private static String sqlList(String ids){
		StringBuffer list=new StringBuffer();
		StringTokenizer st=new StringTokenizer(ids==null?"":ids,",");
		while(st.hasMoreTokens()){
			String token=st.nextToken().trim();
			if(token.length()==0)
				continue;
			if(list.length()>0)
				list.append(",");
			list.append("'").append(sqlText(token)).append("'");
		}
		return list.length()>0?list.toString():"NULL";
	}
	
	public String getNameList(String ids){
		if(ids==null){
			return "";
		}
		// Ids with no comma return "", so a single bare id needs the surrounding commas.
		if(ids.indexOf(",")==-1)
			return "";
		String returnStr="";
		// Padding with -1 keeps the outer commas from producing empty tokens; the inner join
		// leaves out users with no department row.
		ids="-1"+ids+"-1";
		String sql="select a.name,b.name from "+tab.get("UserInfo","runadmin") +" a,"
				+tab.get("DeptInfo","runadmin")+" b "+
				"where a.id in("+sqlList(ids)+") AND a.dept_id=b.id  order by b.id";
		
		String[][] s=queryRowAndCol(sql);
        if(s==null)
           return "";
		for(int i=0;i<s.length;i++){
		// Each line reads "name [ department ]", ordered by department id.
		returnStr+=s[i][0]+" [ "+s[i][1]+" ]\r\n";		
		}
		return returnStr;
	}
	/**
	 * The row is read before anything changes because the cancellation mail needs its details.
	 * Type 1 deletes the meeting; any other type resets it to pending with a blank auditTime. The
	 * actors are mailed in both cases, with the sponsor id as sender.
	 */
	public void CancelMeeting(int type,String meetid){
	    String[] temp=queryLine("select title,hall,starttime,endtime ,sponser ,actor from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(meetid)+"'");
		if(type==1){
		ExecSql("delete from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(meetid)+"'");
		}else{
		ExecSql("update "+tab.get("p_meeting","runmeeting")+" set auditstate='0',auditTime='' where id='"+sqlText(meetid)+"'");	
		}
		String sTitle=temp[0];
		String hallName=getHallName(temp[1]);
		String stime=formatDate(temp[2]);
		String endtime=formatDate(temp[3]);					
		String sponserName=temp[4];
		String actors =temp[5];
        String title="取消会议通知";
        String content="原定于 "+stime+" 至 "+endtime+"在("+hallName+")召开关于("+sTitle+")的会议已被取消";
        SendMeeting send=new SendMeeting(title,content,actors,sponserName,pool);
        send.SendMail();
	}
    /**
     * The one-argument form always deletes.
     */
    public void CancelMeeting(String meetid){
    	CancelMeeting(1,meetid);
    }
	/**
	 * Mails the newly added actor with the current user as sender, appends that actor to the actor
	 * list, and adds "user name : text" to the newActor log. newActorId is expected without
	 * surrounding commas, e.g. ",3,4," plus "7" gives ",3,4,7,".
	 */
	public void addNewActor(String userid_sess,String meetId,String newActorId,String returnStr){
		String sql="select actor,newActor,hall,sponser,startTime,endTime,title from "+tab.get("p_meeting","runmeeting")+" where id='"+sqlText(meetId)+"'";
	    String[] msg=queryLine(sql);
	    if(!newActorId.equals(""))
		{
		    String hallName=getHallName(msg[2]);
		    String sponserName=userid_sess;
		    String stime=formatDate(msg[4]);
		    String endtime=formatDate(msg[5]);
		    String title="会议通知("+stime+")";
		    String content="兹定于 "+stime+" 至 "+endtime+"在("+hallName+")召开关于("+msg[6]+")的会议,届时请您参加。";
	        SendMeeting send=new SendMeeting(title,content,newActorId,sponserName,pool);			
	        send.SendMail();
	    }
	    if(msg[0]==null)
	    	msg[0]="";
      // A null or comma-less actor value is reset to "," so the appended id still ends up
      // comma-wrapped.
      if(msg[0].indexOf(",")==-1)
    	  msg[0]=",";
      if(!newActorId.equals(""))	    
	     newActorId=msg[0]+newActorId+",";
      else newActorId=msg[0];
	  String userName=getUserName(userid_sess);
	  // A blank returnStr keeps the existing log unchanged.
	  if(returnStr.trim().equals(""))
	     returnStr=msg[1];
	  else returnStr=msg[1]+userName+" : "+returnStr+"\r\n";
      sql="update "+tab.get("p_meeting","runmeeting")+" set newActor='"+sqlText(returnStr)+"',actor='"+sqlText(newActorId)+"' "+
	  "where id='"+sqlText(meetId)+"'";
	  ExecSql(sql);	
	}
	//会议室管理(RunOffice)与会议通知报名(RunMeeting)用表：{字段名,类型,长度,可为空,主键}
	private static final String I=Constants.fieldTypeInt, V="varchar";
	public static String[][] hysInfo={{"id",I,"10","0","1"},{"superid",I,"10","1","0"},{"hysname",V,"100","0","0"},
		{"hysarea",V,"50","1","0"},{"hyslocation",V,"100","1","0"},{"hysrs",I,"10","1","0"},{"hyslxdy",V,"100","1","0"},
		{"tyyflag",I,"10","1","0"},{"netflag",I,"10","1","0"},{"useflag",I,"10","1","0"},{"bzdesc",V,"500","1","0"},
		{"auditflag",I,"10","1","0"},{"audittime",I,"10","1","0"},{"writecompany",I,"10","1","0"},{"tabindex",I,"10","1","0"},
		{"by1",V,"100","1","0"},{"by2",V,"100","1","0"},{"by3",V,"100","1","0"},{"by4",V,"100","1","0"},{"by5",V,"100","1","0"},
		{"by6",V,"100","1","0"},{"by7",V,"100","1","0"},{"by8",V,"100","1","0"},{"by9",V,"100","1","0"}};
	public static String[][] hysydInfo={{"id",I,"10","0","1"},{"hysid",I,"10","0","0"},{"hysubject",V,"500","1","0"},
		{"hycontent",Constants.fieldTypetext,"16","1","0"},{"hystartdate",V,"30","0","0"},{"hyenddate",V,"30","0","0"},
		{"zcridname",V,"100","1","0"},{"zjridname",V,"100","1","0"},{"hytype",V,"50","1","0"},{"hyzycd",V,"50","1","0"},
		{"hyserviceids",V,"500","1","0"},{"otherhyservice",V,"500","1","0"},{"hyflag",I,"10","1","0"},{"auditflag",I,"10","1","0"},
		{"writeuser",I,"10","1","0"},{"writeuserdept",I,"10","1","0"},{"writecompany",I,"10","1","0"},{"adddate",V,"30","1","0"},
		{"writeTime",V,"30","1","0"},{"by1",V,"100","1","0"},{"by2",V,"100","1","0"},{"by3",V,"500","1","0"},{"by4",V,"500","1","0"},
		{"by5",V,"500","1","0"}};
	public static String[][] hysActorInfo={{"id",I,"10","0","1"},{"hyid",I,"10","0","0"},{"actorid",I,"10","0","0"},
		{"flag",I,"10","1","0"},{"returnflag",I,"10","1","0"},{"returnMsg",I,"10","1","0"},{"writeuser",I,"10","1","0"},
		{"writecompany",I,"10","1","0"},{"tabindex",I,"10","1","0"}};
	/**
	 * A type string may carry extra column clauses, such as the default getdate() on adddate.
	 */
	public static String[][] hyAdviceInfo={{"id",I,"10","0","1"},{"hyid",I,"10","0","0"},{"advicecontent",V,"2000","1","0"},
		{"flag",I,"10","1","0"},{"writeuser",I,"10","1","0"},{"adddate",Constants.fieldDateTime+" default getdate()","23","1","0"}};
	/**
	 * Here and in the arrays below, Constants.fieldIncrease is appended to the id type, while the
	 * other arrays use a plain int id.
	 */
	public static String[][] hysServiceInfo={{"id",I+" "+Constants.fieldIncrease,"10","0","1"},{"hysservicename",V,"100","0","0"},
		{"hysscope",V,"500","1","0"},{"managerid",I,"10","1","0"},{"by1",V,"50","1","0"}};
	public static String[][] hyAttachment={{"id",I+" "+Constants.fieldIncrease,"10","0","1"},{"hyid",I,"10","1","0"},
		{"sessionid",V,"100","1","0"},{"upfilename",V,"255","1","0"},{"savefilename",V,"255","1","0"},{"filesize",I,"10","1","0"},
		{"flag",I,"10","1","0"}};
	public static String[][] p_meetInfo={{"id",I,"10","0","1"},{"subject",V,"500","1","0"},{"flag",I,"10","1","0"},
		{"UserId",I,"10","1","0"},{"addDate",V,"30","1","0"},{"AuditpassDate",V,"30","1","0"},{"workflowid",I,"10","1","0"},
		{"gwlist",I,"10","1","0"},{"gwnd",I,"10","1","0"},{"sysid",I,"10","1","0"}};
	public static String[][] p_hybm={{"id",I+" "+Constants.fieldIncrease,"10","0","1"},{"parentid",I,"10","0","0"},
		{"userdeptid",I,"10","0","0"},{"flag",I,"10","1","0"},{"backtime",V,"30","1","0"},{"by1",V,"30","1","0"},
		{"by2",V,"100","1","0"},{"by3",V,"100","1","0"},{"by4",V,"2000","1","0"}};
	public static String[][] p_hybmlist={{"id",I+" "+Constants.fieldIncrease,"10","0","1"},{"hyid",I,"10","0","0"},
		{"deptid",I,"10","0","0"},{"val1",V,"100","1","0"},{"val2",V,"100","1","0"},{"tabindex",I,"10","1","0"}};
	public static String[][] p_hybmfj={{"id",I+" "+Constants.fieldIncrease,"10","0","1"},{"hyid",I,"10","0","0"},
		{"deptid",I,"10","0","0"},{"savename",V,"100","1","0"},{"filename",V,"255","1","0"},{"filesize",I,"10","1","0"},
		{"flag",I,"10","1","0"}};
	/**
	 * No row in p_hyAdvice has the primary-key flag set, so this table is defined without a
	 * primary key.
	 */
	public static String[][] p_hyAdvice={{"id",I,"10","0","0"},{"content",V,"4000","1","0"},{"addDate",V,"30","1","0"},
		{"deptid",I,"10","1","0"}};
	public static String[][] szmeet={{"id",I,"10","0","1"},{"actorid",I,"10","1","0"},{"conferee",V,"2000","1","0"},
		{"title",V,"500","1","0"},{"huiyi_date",V,"50","1","0"},{"huiyididian",V,"200","1","0"},{"shouwen_date",V,"50","1","0"},
		{"laiwendanwei",V,"200","1","0"},{"zhuchiren",V,"100","1","0"},{"huiyiyaoqiu",V,"2000","1","0"},{"huiyileixing",V,"100","1","0"},
		{"sourcegwid",I,"10","1","0"},{"sourcegwnd",I,"10","1","0"},{"sourceworkflowid",I,"10","1","0"},{"targetgwid",I,"10","1","0"},
		{"targetgwnd",I,"10","1","0"},{"targetworkflowid",I,"10","1","0"},{"writeid",I,"10","1","0"},{"writedate",V,"30","1","0"},
		{"flag",I,"10","1","0"}};

	/** 安装时建会议用表，已有的表不变 */
	public static void createTabs(BaseDataOP op){
		// Each entry is {schema, table name, field array}; a table is created only when
		// ifExistsTab reports it missing, and an existing table is not altered even if its columns
		// differ.
		Object[][] tabs={{"runoffice","hysInfo",hysInfo},{"runoffice","hysydInfo",hysydInfo},{"runoffice","hysActorInfo",hysActorInfo},
			{"runoffice","hyAdviceInfo",hyAdviceInfo},{"runoffice","hysServiceInfo",hysServiceInfo},{"runoffice","hyAttachment",hyAttachment},
			{"runmeeting","p_meetInfo",p_meetInfo},{"runmeeting","p_hybm",p_hybm},{"runmeeting","p_hybmlist",p_hybmlist},
			{"runmeeting","p_hybmfj",p_hybmfj},{"runmeeting","p_hyAdvice",p_hyAdvice},{"runmeeting","szmeet",szmeet}};
		for(int i=0;i<tabs.length;i++){
			if(!op.ifExistsTab((String)tabs[i][1],(String)tabs[i][0]))
				TabField.createTab((String)tabs[i][0],(String)tabs[i][1],(String[][])tabs[i][2],op);
		}
	}
	/**
	 * Prints a sample notice; formatDate needs no pool, so a null pool is enough here.
	 */
	public static void main(String args[]){
	   Meeting m=new Meeting(null);
	   String stime=m.formatDate("2006-02-09 10:00:00");
	   String endtime=m.formatDate("2006-02-09 11:00:00");
	   int offset1=endtime.indexOf(" ");
       // When both ends share the same date text, the end is cut down to its time after the first
       // space, e.g. "…日 11:00" becomes "11:00".
       if(offset1!=-1){
           if(stime.startsWith(endtime.substring(0,offset1)))
            endtime=endtime.substring(offset1+1);
       }
       String hallName="";
       String ss="";
       String title="会议通知("+stime+")";
       String content="兹定于 "+stime+" 至 "+endtime+"在("+hallName+")召开关于("+ss+")的会议,届时请您参加。";
       System.out.println(content);
	}
	/**
	 * Looks up the owners of a fixed permission through the shared ConnectionPool and prints the
	 * first owner's id when there is one.
	 */
	public void aa(){
		  PermitSelect ps=new PermitSelect(ConnectionPool.getPool());
		  String[][] value=ps.getPermitServiceOwner("群众信箱","接收邮件","处理");
		  if(value.length>0){
			  System.out.println(">>>"+value[0][0]);
		  }		
	}
}
