/*
 * Works out the handling deadline of an official document, tells whether it is overdue, and lists
 * overdue documents for reports. The constructor loads task timeouts into timeoutHash.
 * parseListDealLimit can prefetch each document's limit value and write time into dealLimitHash;
 * after that, getDealLimitDate reads only from that hash and stops querying per document.
 * getDealLimitDate takes the limit from the stored control value, read according to limitValType,
 * or falls back to the task timeout, then shifts it by scrollWorkDay working days. isLimit
 * compares the result with today, so the value-type and shift setters must be called before any
 * date is computed.
 */
package com.hr.oa;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class GWDealLimit extends BaseDataOP {

	//任务超时天数，键为 workflowid_taskid_timeout
	private MyHash timeoutHash=null;
	/**
	 * Control name under which the limit is stored in the yearly snapshot tables; every query in
	 * this class filters on it.
	 */
	public static String limitcontrolname="deallimit";
	//期限值类型：1 为日期，0 为天数
	private int limitValType=1;
	//批量解析的办理期限，键为 listid_dealday 和 listid_sendtime
	private MyHash dealLimitHash=null;
	
	//期限顺延的工作日数，负数为提前
	private int scrollWorkDay=0;
	
	/**
	 * Passes -1, so the timeouts of the tasks of all workflows are loaded.
	 */
	public GWDealLimit(Object pool){
		this(pool,-1);
	}
	
	/**
	 * 设置期限顺延的工作日数，负数为提前
	 * @param val
	 */
	public void setScrollWorkDay(int val){
		scrollWorkDay=val;
	}
	
	public void setlimitvaltype(int _limitvaltype){
		limitValType=_limitvaltype;
	}
	
	public GWDealLimit(Object pool,int workflowid){
		super(pool);
		loadTimeouts(workflowid);
	}
	
	public static String getLimitControlName(){
		return limitcontrolname;
	}
	
	private void loadTimeouts(int workflowid){
		// 0 leaves timeoutHash null, which getDealLimitDate treats as having no task timeout.
		if(workflowid==0) return;
		
		timeoutHash=new MyHash();
		
		//小于 0 时读取全部流程的任务
		String sql="select workflowid,id,name,timeout " +
				   "from task"+
				   (workflowid>0?" where workflowid="+workflowid:"");
		String[][] value=queryRowAndCol(sql);
		int len=value.length;
		for(int i=0;i<len;i++){
			String _workflowid=value[i][0];
			String _taskid=value[i][1];
			String _taskname=value[i][2];
			String _timeout=value[i][3];
			// For workflow 3 and task 12 the key is 3_12_timeout, the same key getDealLimitDate
			// rebuilds from its arguments.
			timeoutHash.set(_workflowid+"_"+_taskid+"_timeout",_timeout);
			
		}
		value=null;
	}
	
	public void parseListDealLimit(MyHash parm){
		// Replaces any earlier batch. parm maps a year key to a comma-separated id list, and each
		// year's snapshot table is queried once for all of its ids.
		dealLimitHash=new MyHash();
		//键为公文年度，值为公文id列表
		String[][] value=new String[0][0];
		Enumeration en=parm.getKeys();
		while(en.hasMoreElements()){
			String gwnd=(String) en.nextElement();
			String gwids=toIdList(parm.get(gwnd));
			// Parsing the year normalizes the table suffix, so key 007 selects gwbrowseshot_7; a
			// non-numeric key throws NumberFormatException.
			String gwyear=String.valueOf(Integer.parseInt(gwnd.trim()));
			String sql="select glist.id,gshot.controlvalue,gshot.writetime"+
			" from gwlist glist,gwbrowseshot_"+gwyear+" gshot"+
			" where glist.id in("+gwids+")"+
			" and status<>6 and status<>9"+
			" and glist.id=gshot.listid"+
			" and controlname='"+limitcontrolname+"'";
			// The query that runs reads listid, control value and write time straight from the
			// year's snapshot table, so unlike the single-document path no gwlist status filter
			// applies.
			sql="select gshot.listid,gshot.controlvalue,gshot.writetime"+
			" from gwbrowseshot_"+gwyear+" gshot"+
			" where gshot.listid in("+gwids+")"+
			" and controlname='"+limitcontrolname+"'";
			
			value=IncString.copyArray(value,queryRowAndCol(sql));
		}
		
		int len = value.length;
		for(int i=0;i<len;i++){
			String listid=value[i][0];
			String dealday=value[i][1];
			String sendtime=value[i][2];
			// Both values are stored as text keyed by listid, matching the gwid+"_dealday" and
			// gwid+"_sendtime" lookups in getDealLimitDate.
			dealLimitHash.set(listid+"_dealday",dealday);
			dealLimitHash.set(listid+"_sendtime",sendtime);
		}
	}
	
	/**
	 * 是否已超过办理期限
	 */
	public boolean isLimit(int workflowid,int gwid,int gwnd,int taskid){
		String limitdate=getDealLimitDate(workflowid, gwid, gwnd, taskid);
		if(limitdate!=null){
			String today=Md5.date("yyyy-MM-dd");
			// For zero-padded yyyy-MM-dd values, string order is date order, so only a day
			// strictly after the limit counts as overdue; the limit day itself does not.
			return today.compareTo(limitdate)>0?true:false;
		}
		return false;
	}
	
	/**
	 * 获取办理期限日期，gwid 公文id，gwnd 公文年度，taskid 当前任务id
	 */
	public String getDealLimitDate(int workflowid,int gwid,int gwnd,int taskid){
		String dealday="";
		String dealLimitdate=null;
		String senddate=null;
		
		// Once parseListDealLimit has run, values come only from the batch hash and no query is
		// made for this gwid.
		if(dealLimitHash!=null){//已批量解析
			dealday=dealLimitHash.get(gwid+"_dealday").trim();
			senddate=dealLimitHash.get(gwid+"_sendtime");
		}else{
			String sql="select gshot.controlvalue,gshot.writetime"+
			" from gwlist glist,gwbrowseshot_"+gwnd+" gshot"+
			" where (glist.id = "+gwid+")"+
			" and status<>6 and status<>9"+
			" and glist.id=gshot.listid"+
			" and controlname='"+limitcontrolname+"'";
			
			// An exception here leaves dealday empty, so the task-timeout fallback below is used
			// instead.
			try {
				String[] temp=queryLine(sql);
				dealday=IncString.formatNull(temp[0]).trim();
				senddate=IncString.formatNull(temp[1]);
			} catch (Exception e) {}
		}
		
		//未设置办理期限时使用任务的超时天数
		if(dealday.equals("")){
			// Needs timeouts loaded by the constructor. The timeout is counted from the document's
			// gwlist send time; a timeout of 5 passes that send day and 5 to WorkDate.getEndDate.
			int limitDays=timeoutHash==null?0:timeoutHash.get(workflowid+"_"+taskid+"_timeout",0);
			if(limitDays>0){
				senddate=IncString.formatNull(querySingleData("select sendtime from gwlist where id="+gwid));
				long sendtime=DateToTime(senddate,"yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206");
				String senddatestr=Md5.formatDate(sendtime,"yyyy-MM-dd");
				dealLimitdate=new WorkDate(pool).getEndDate(senddatestr,limitDays);
			}
		
		}else{
			// Any limitValType other than 1 or 0 leaves the result null.
			if(limitValType==1){//期限值为日期
				dealLimitdate=dealday;
			}else if(limitValType==0){//期限值为天数
				
				int limitDays=IncString.formatNull(dealday,0);
				if(limitDays>0){
					// Here the start is the snapshot write time, not the gwlist send time used in
					// the fallback; an unparseable value becomes time 0 through DateToTime.
					long sendtime=DateToTime(senddate,"yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206");
					String senddatestr=Md5.formatDate(sendtime,"yyyy-MM-dd");
					dealLimitdate=new WorkDate(pool).getEndDate(senddatestr,limitDays);
				}
				
			}
		}
		// The shift applies to whichever date was chosen above; for example, scrollWorkDay -2
		// calls getBeforeDate with 2.
		if(scrollWorkDay>0){
			dealLimitdate=new WorkDate(pool).getEndDate(dealLimitdate,scrollWorkDay);
		}else if(scrollWorkDay<0){
			dealLimitdate=new WorkDate(pool).getBeforeDate(dealLimitdate, Math.abs(scrollWorkDay));
		}
		return dealLimitdate;
	}	
	
	/**
	 * Rebuilds a comma-separated list from parsed longs and drops blanks, so " 5, ,7" becomes
	 * "5,7"; a non-numeric part throws NumberFormatException, and all-blank input gives an empty
	 * string.
	 */
	private static String toIdList(String ids){
		StringBuffer buf=new StringBuffer();
		String[] parts=IncString.formatNull(ids).split(",");
		for(int i=0;i<parts.length;i++){
			String part=parts[i].trim();
			if(part.equals("")) continue;
			if(buf.length()>0) buf.append(",");
			buf.append(Long.parseLong(part));
		}
		return buf.toString();
	}
	
	/**
	 * Returns epoch milliseconds, or 0 after printing the stack trace when the text does not match
	 * the pattern.
	 */
	public long DateToTime(String datestr,String dateformat){
		try {
			SimpleDateFormat op=new SimpleDateFormat(dateformat);
			Date resultdate=op.parse(datestr);
			return resultdate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 查询已超过办理期限的公文
	 * @param workflowids
	 */
	public String[][] getDealRoleDealLimit(String workflowids,String startdate,String enddate){
		String[][] returnArray=new String[0][0];
		
		//先查出涉及的公文年度，再按年度逐表查询
		String sql="select distinct year from GWLIST where status<>6 and status<>9"+
					(workflowids!=null && !workflowids.trim().equals("")?" and workflowid in("+toIdList(workflowids)+")":"")+
					(startdate!=null && !startdate.trim().equals("")?" and starttime>='"+Md5.formatDate(Md5.formatDate(startdate, "yyyy-MM-dd"),"yyyy\u5e74MM\u6708dd\u65e5")+"00\u65f600\u5206"+"'":"")+
					(enddate!=null && !enddate.trim().equals("")?" and starttime<='"+Md5.formatDate(Md5.formatDate(enddate, "yyyy-MM-dd"),"yyyy\u5e74MM\u6708dd\u65e5")+"24\u65f600\u5206"+"'":"");
		String controlvalue=null;
		// controlvalue is cast to text before it is compared; currentDBType 2 uses convert, and
		// any other type uses to_char.
		if(ConfigInfo.currentDBType==2){
			controlvalue="convert(varchar,controlvalue)";
		}else{
			controlvalue="to_char(controlvalue)";
		}
		String[][] gwYearArry= queryRowAndCol(sql);
		int yearLen=gwYearArry==null?0:gwYearArry.length;
		String currDate= Md5.date("yyyy-MM-dd");
		for(int i=0;i<yearLen;i++){
			String gwyear=gwYearArry[i][0];
			// Returns only limit values that contain '-' (stored as dates) and sort before today's
			// yyyy-MM-dd; day-count limits are not evaluated here. The columns are workflowid,
			// workflow name, id, title, sendtime, deallimit, actorid, dept_id, currentTaskid, task
			// name and user name.
			sql= "select gw.workflowid,wf.wfname,gw.id,gw.title,gw.sendtime,gwbro.deallimit,gw.actorid,u.dept_id,gw.currentTaskid,gwtask.taskname,u.username from GWLIST gw"+
						" left join(select id,dept_id,name as username from "+tab.get("UserInfo", "RunAdmin")+") u on u.id=gw.actorid"+
						" join(select id,name as wfname from workflow) wf on wf.id=gw.workflowid"+
						" left join(select workflowid,id,name as taskname from task) gwtask on gwtask.workflowid=gw.workflowid and gwtask.id=gw.currentTaskid"+
						" join("+
						" select listid,"+controlvalue+" as deallimit"+
						" from GWBROWSESHOT_"+gwyear+" where  controlname='"+limitcontrolname+"'"+
						" and ("+controlvalue+" like '%-%') and "+controlvalue+"<'"+currDate+"'"+
						") gwbro on gwbro.listid=gw.id"+
						" where gw.status<>9 and gw.status<>6 and gw.year='"+gwyear+"'"+
						" and gw.actorid<1000000"+
						(workflowids!=null && !workflowids.trim().equals("")?" and gw.workflowid in("+toIdList(workflowids)+")":"")+
						(startdate!=null && !startdate.trim().equals("")?" and gw.starttime>='"+Md5.formatDate(Md5.formatDate(startdate, "yyyy-MM-dd"),"yyyy\u5e74MM\u6708dd\u65e5")+"00\u65f600\u5206"+"'":"")+
						(enddate!=null && !enddate.trim().equals("")?" and gw.starttime<='"+Md5.formatDate(Md5.formatDate(enddate, "yyyy-MM-dd"),"yyyy\u5e74MM\u6708dd\u65e5")+"24\u65f600\u5206"+"'":"");
			// Rows from all years are combined into one array, following the order of the years
			// query.
			returnArray=IncString.copyArray(returnArray,queryRowAndCol(sql));
		}
		return returnArray;
	}

	/**
	 * Prints the result of comparing a fixed limit with today, the same string comparison that
	 * isLimit uses.
	 */
	public static void main(String[] args) {
		
			String limitdate="2007-12-13";
			String today=Md5.date("yyyy-MM-dd");
			System.out.println(limitdate+"-->"+limitdate.compareTo(today));
	}
	
}
