/*
 * Manages yearly target tasks in the MissionTask table and older missions in the "mission" table,
 * and renders several mission lists as HTML. Tasks form a tree through supertask: top-level
 * targets have child tasks, and the list queries filter on type (mtype), year (nd), department,
 * due month or the to-do condition built by Mission. Mission rows keep roles in comma-separated
 * strings: joinIds holds "role-id" entries and secondIds holds per-user duty entries. The HTML
 * list methods parse these strings to show names and roles. tasknamestr and showbutton are
 * instance state that callers set before calling the methods that read them. Task inserts and
 * updates each end by recomputing the by8 reminder date from enddate.
 */
package com.hr.mission;

import com.hr.oa.ManagerOfDept;
import com.hr.oa.WorkDate;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 年度目标管理
 */

public class MissionManager extends BaseDataOP {
	/**
	 * The 28 MissionTask columns read by the list queries, in order; queryHashList and
	 * getWaitDealMissionList use the same order to key each row's values.
	 */
	public static String selectFields = "id,supertask,taskname,mtype,nd,userid,addDate,principaluser,principaldept,rolelist," +
			"zrrstr,jbrstr,enddatestr,enddate,descstr,zbr,zbrid,by1,by2,by3,by4,by5,by6,by7,by8,by9,by10,finishflag";
	/**
	 * When true, getAllMissionList renders checkboxes or row numbers plus the supervise and
	 * new-task buttons; when false it renders plain numbered rows and no buttons.
	 */
	public boolean showbutton=true;
	/**
	 * Looks up users and departments through the same pool, for name, department and manager
	 * resolution.
	 */
	UserInfo userInfo1=null;
    public MissionManager(Object pool) {
        super(pool);
        userInfo1=new UserInfo(pool);
    }
    
    /**
     * Optional task-name filter read by both getMissionTaskListOfUser overloads; a blank or
     * whitespace-only value adds no filter.
     */
    public String tasknamestr="";
    
    /**
     * Builds a manager on the shared pool and runs getName_Dept; the input "B-125" contains no
     * comma, so that call returns two empty strings without querying.
     */
    public static void main(String[] args) {
		MissionManager op=new MissionManager(ConnectionPool.getPool());
		op.getName_Dept("B-125","B");
	}
    
    //获取年目标
    public List getMissionTaskList(int types,int nd,int supertask) {
    	// A deptid of -1 fails the deptid>0 test, so no department filter is applied; month is
    	// then 0.
    	return getMissionTaskList( types, nd, supertask, -1);
    }
    
    public void getWaitTodoTaskList(){

    }
    
    /**
     * Runs sql and turns each row into a MyHash keyed by the names in fields, by column position,
     * so the SELECT list must name the same columns in the same order as fields.
     */
    private List queryHashList(String sql,String fields){
    	String[][] value =queryRowAndCol( sql);
		List l=new ArrayList();
		String[] fieldarry=Md5.split(fields, ",");
		for(int i=0;i<value.length;i++){
		    MyHash hash=new MyHash();
		    for(int j=0;j<fieldarry.length;j++){
		    	hash.set(fieldarry[j], value[i][j]);
		    }
		    l.add(hash);
		}
		value=null;
		return l;    	
    }
    
    //待办任务分页列表
	public List getWaitDealMissionList(int page,int rows,int userid,int type){
		List ll=new ArrayList();
		// "2>1" is always true, so every later filter can be appended beginning with "and".
		String wheresql="where 2>1 ";
		wheresql+=new Mission(pool).getWaitTodoWhereSQL(userid);
		// Dates are compared as yyyy-MM-dd strings, and that format sorts in the same order as the
		// dates.
		String today=Md5.date("yyyy-MM-dd");
		// 1 = past due (a non-blank enddate before today); 2 = within the supervision window
		// (enddate not yet passed, and today on or after the by8 reminder date); 3 = not due (no
		// enddate or enddate still ahead, and no by8 or by8 after today). Any other type adds no
		// date filter.
		switch(type){		
			case 1://已到期
				wheresql+=" and (enddate is not null and enddate>' ') and enddate<'"+today+"'";
				break;
			case 2://在督办期
				wheresql+="and enddate>='"+today+"' and '"+today+"'>=by8";
				break;
			case 3://未到期
				wheresql+=" and (enddate='' or enddate is null or enddate>='"+today+"')"
						+" and (by8='' or by8 is null or by8>'"+today+"')";
				break;				
		}
		// Fetches only page number page of size rows, ordered by enddate, through the paged
		// queryRowAndCol overload with id as the key column.
		String[][] val=queryRowAndCol(rows,page,selectFields,"id","missiontask",wheresql," order by enddate");
		if(val!=null){
			String[] fieldarry=Md5.split(selectFields,",");
			int len=fieldarry.length;
			MyHash hop;
			int valLen=val.length;
			for(int i=0;i<valLen;i++){
				hop=new MyHash();
				for(int j=0;j<len;j++)hop.set(fieldarry[j],val[i][j]);
				ll.add(hop);
			}
		}
		return ll;
	}
    
  //主责任人、具体负责人、主管人员
	public List getMissionTaskListForUser(int types,int nd,int supertask,int userid) {
    	String fields=selectFields;
		// Keeps children of supertask where the user is principal user, the zbrid user, or listed
		// in rolelist; the LIKE needs commas around each id, so 7 matches ",3,7,9," but not
		// ",17,".
		String sql="SELECT "+fields+" FROM MissionTask where 2>1"+" and supertask="+supertask
		   +"  and (principaluser="+userid+" or zbrid="+userid+" or rolelist like '%"+","+userid+","+"%')";    
		
		// nd is only filtered when positive; 0 or a negative value lists all years.
		if (nd>0) sql+=" and nd='"+nd+"'";		
		// A negative types lists every mission type.
		if (types>=0)
			sql+=" and mtype='"+types+"'";
		return queryHashList(sql, fields);			
	}
	//返回其子任务包含userid待办的任务
	public List getMissionTaskListOfUser(int types,int nd,int supertask,int userid) {
    	String fields=selectFields;
    	
		// The inner query collects the parents of tasks of this type that are on the user's to-do
		// list, so the result is the parent tasks and not the to-do tasks.
		String childSQL="select supertask from MissionTask  where mtype='"+types+"'";
		childSQL+=new Mission(pool).getWaitTodoWhereSQL(userid);
		// The name filter applies to the child tasks, not to the parents that are returned.
		if(!tasknamestr.trim().equals("")){
			childSQL+=" and taskname like '%"+quoteText(tasknamestr)+"%' ";
		}
		if (nd>0) childSQL+=" and nd='"+nd+"' ";
		// The outer query also requires the parent to have the same mtype as its children.
		String sql="SELECT "+fields+" FROM MissionTask where mtype='"+types+"'"+" and id in("+childSQL+") order by  id";
		return queryHashList(sql, fields);			
	}	
	
	//supertask下UserId_sess待办的任务列表
	public List getMissionTaskListOfUser(int types,int supertask,int UserId_sess){
    	String fields=selectFields;
		// Returns the children of supertask that are on UserId_sess's to-do list, narrowed by
		// tasknamestr when that field is set.
		String sql="SELECT "+fields+" FROM MissionTask where mtype='"+types+"'";
		sql+=" and supertask="+supertask+new Mission(pool).getWaitTodoWhereSQL(UserId_sess);
		if(!tasknamestr.trim().equals("")){
			sql+=" and taskname like '%"+quoteText(tasknamestr)+"%' ";
		}
		return queryHashList(sql, fields);					
	}
	
	//列表(不作权限过滤)
    public List getMissionTaskList(int types,int nd,int supertask,int deptid) {
    	// Month 0 skips both month branches, so the list is filtered only by type, parent,
    	// department and year.
    	return getMissionTaskList( types, nd, supertask, deptid, 0);
	}	
    
	//任务列表
    public List getMissionTaskList(int types,int nd,int supertask,int deptid,int month) {
    	String fields=selectFields;
		// deptid filters on principaldept only when positive.
		String sql="SELECT "+fields+" FROM MissionTask"+" where mtype='"+types+"'"+" and supertask="+supertask+
    	(deptid>0?(" and principaldept="+deptid):"");
		if (nd>0) sql+=" and nd='"+nd+"' "; //当年年度目标
		
		// For month > 0, characters 6-7 of enddate (the MM of a yyyy-MM-dd date) must equal the
		// zero-padded month; month 3 becomes "03".
		if (month>0){
			//子任务列表----年度目标下某个月份的子任务
			sql+=" and "+Constants.substr + "(enddate,6,2)='"+(Math.abs(month)>=10?""+month:"0"+month)+"' "; //月完成目标
		} else if (month<0){
			//任务列表--有月完成目标的年度目标
			sql+=" and id in(select supertask from MissionTask where mtype='"+types+"'";
			// For month < 0, the query keeps tasks that have at least one child due in month
			// |month|; -4 matches children whose enddate month is "04".
			sql+=" and enddate is not null and "+Constants.substr+"(enddate,6,2)='"+(Math.abs(month)>=10?""+Math.abs(month):"0"+Math.abs(month))+"'";
			sql+=")";
		}		
    	// Lists the newest tasks first.
    	sql+=" order by adddate desc";
    	return queryHashList(sql, fields);
	}

	public MyHash getMissionTaskInfo(int taskid) {
		// Delegates to Mission.getMissionInfo, passing this manager for its queries.
		return Mission.getMissionInfo(taskid,this);
	}

	//更新任务信息
	public void updateMissionTask(int taskid,MyHash hash) {
		// Only these 19 columns are rewritten; supertask, mtype, nd, userid, addDate, by8, by9 and
		// finishflag keep their stored values.
		String fields="taskname,principaluser,principaldept,rolelist,zrrstr,jbrstr,enddatestr,enddate,descstr," +
				"zbr,zbrid,by1,by2,by3,by4,by5,by6,by7,by10";
		String[] fieldarray=Md5.split(fields,",");
		int fieldLen=fieldarray.length;
		String sql="update MissionTask set ";
		String[] val=new String[fieldLen];
		// Builds "col=?" pairs and the matching value array in the same order; hash.get supplies
		// each value.
		for(int i=0;i<fieldLen;i++){
			if (i>0) sql+=",";	
			sql+=fieldarray[i]+"=?";			
			val[i]=hash.get(fieldarray[i]);
		}
		// The id is appended as an int, while the field values are bound as parameters.
		sql+=" where id="+taskid;
		ExecSql(sql,val);
		// Runs after the update so by8 is recomputed from the new enddate.
		updateBeforeDate(hash,taskid);
	}
	//删除任务信息
	public void deleteMissionTask(int taskid) {
		// Deletes the task and then its direct children; deeper descendants are not removed by
		// these two statements.
		String sql="delete from MissionTask where id="+taskid;
		ExecSql(sql);
		sql="delete from MissionTask where supertask="+taskid;
		ExecSql(sql);
	}

	//新增任务信息
	public void addMissionTask(MyHash hash) {
		// The 26 inserted columns; by8 is left out here and filled afterwards by updateBeforeDate.
		String fields="supertask,taskname,mtype,nd,userid,addDate,principaluser,principaldept,rolelist,"+
    	"zrrstr,jbrstr,enddatestr,enddate,descstr,zbr,zbrid,by1,by2,by3,by4,by5,by6,by7,by9,by10,finishflag";
		String[] fieldarray=Md5.split(fields,",");
		int fieldLen=fieldarray.length;
		TableIndex tin=new TableIndex(pool);
		// The new row's id comes straight from TableIndex.getMaxID for the MissionTask table.
		int taskid=tin.getMaxID("MissionTask");
		// When that id is 1, sysInfo is called with the table name and "2" before the insert.
		if(taskid==1) tin.sysInfo("MissionTask","2");
		String startsql="insert into MissionTask(id,"+fields+")values(";
		String endsql=String.valueOf(taskid);
		// Adds one "?" per field after the literal id, so the placeholder count matches val.
		for(int i=0;i<fieldLen;i++) endsql+=",?";		
		endsql+=")";
		String[] val=new String[fieldLen];
		for(int i=0;i<fieldLen;i++){
			val[i]=hash.get(fieldarray[i]);
		}
		ExecSql(startsql+endsql,val);
		// Must follow the insert, because updateBeforeDate may read this row's mtype and then
		// updates the row by id.
		updateBeforeDate(hash,taskid);
	}
	
	//保存enddate前是否关注日 by8 字段
	private void updateBeforeDate(MyHash hash,int taskid){
		// With no enddate the reminder date by8 is left untouched.
		if (!hash.get("enddate").equals("")){
			String sql=null;
			// by10 is the number of days before enddate for the reminder; a missing value gives 0.
			int by10=hash.get("by10",0);
			if (by10<=0){
				sql="SELECT mtype.BY2 FROM MISSIONTYPE mtype,missiontask mtask where mtype.id=mtask.mtype and mtask.id="+taskid;
				// When the task carries no positive by10, it falls back to BY2 of the task's
				// MissionType row, again defaulting to 0.
				by10=IncString.formatNull(querySingleData(sql),0);
			}
			if (by10>0){
				// Any failure from WorkDate or the update is swallowed, leaving by8 as it was.
				try{

					String by8=null;
					WorkDate wd=new WorkDate(pool);
					// getBeforeDate takes enddate and the day count; its result is stored as by8,
					// which getWaitDealMissionList uses as the start of the supervision window.
					by8=wd.getBeforeDate(hash.get("enddate"),by10);
					sql="update MissionTask set by8='"+by8+"' where id="+taskid;
					ExecSql(sql);
				}catch(Exception ex){}

			}
		}
	}

    //更新任务的职责分工和已阅人员
    public void updateMission(String id,String secondids,String UserId_sess,String roletype,
    		String childtype){
    		
		//先找出 表 mission
		String sql="select secondIds ,readyIds from "+tab.get("mission","runoffice")+" where id='"+quoteText(id)+"'";
		// Reads the current duty string (secondIds) and reader list (readyIds) of the mission;
		// temp is null when no row is found.
		String[] temp=queryLine(sql);
		String secondId1="";
		// readyIds1 is kept starting with a comma, so a stored "5,8," becomes ",5,8,".
		String readyIds1=",";
		if (temp!=null){
			if (temp[0]!=null) secondId1=temp[0];
			if (temp[1]!=null){
				if (temp[1].startsWith(",")) readyIds1=temp[1];
					else readyIds1=readyIds1+temp[1];
			}
		}
		
		
		//职责分工框内的原值
		String f_s="";
		// secondids must have at least three "-" parts; the third part identifies whose entries
		// get replaced.
		String[] lsuserid=Md5.split(secondids,"-");
		String[] ls1=Md5.split(secondId1,",");
		// Drops this session user's existing A and B entries for the same third part, so re-saving
		// does not duplicate them.
		for (int i=0;i<ls1.length;i++){
			if (ls1[i].indexOf(UserId_sess+"-"+roletype+"A-"+lsuserid[2])!=-1) ls1[i]="";//清空掉主责人
			else if (ls1[i].indexOf(UserId_sess+"-"+roletype+"B-"+lsuserid[2])!=-1) ls1[i]="";
				
			if (!ls1[i].equals("")) f_s=f_s+","+ls1[i];
				
		}
		
		if (!f_s.equals("")) secondId1=f_s+",";
		// From here secondId1 holds only the surviving entries, each preceded by a comma.
		secondId1=f_s;
		f_s="";
		
		// For childtype "A", an existing A entry of this user is replaced in place; otherwise the
		// new entry is placed in front of the old ones.
		if (childtype.equals("A")){
			// With no A entry of this user left, the new entry is wrapped in commas and the
			// surviving entries follow it.
			if (secondId1.indexOf(UserId_sess+"-"+roletype+"A-")==-1){//原值中没有此人，直接加到前面
				secondids=","+secondids+",";
			 	secondids=secondids+secondId1; //note:各行之间可能缺","
			} else{ //否则替换掉
				String[] ls=Md5.split(secondId1,",");
				for (int i=0;i<ls.length;i++){
					
					// The matching entry is overwritten with the new one, and the surviving list
					// is rebuilt with a trailing comma.
					if (ls[i].indexOf(UserId_sess+"-"+roletype+"A-")!=-1) ls[i]=secondids;//替换掉主责人
					
					if (!ls[i].equals("")) f_s=f_s+","+ls[i];
				}
				
				if (!f_s.equals("")) secondids=f_s+",";
			}
		} else{
			// Other child types are put in front of the existing entries without removing anything
			// further.
			secondids=","+secondids+",";
			secondids=secondids+secondId1; //note:各行之间可能缺","
		}
		
		//readyIds
		if (readyIds1.indexOf(""+UserId_sess)==-1){
			readyIds1=readyIds1+UserId_sess+",";
		}
		
		
		sql="update "+tab.get("mission","runoffice")+" set " +
			" secondIds=?," +
			"readyIds=?" +
			" where id=?";
		// Both strings and the id are bound as parameters.
		ExecSql(sql,new String[]{secondids,readyIds1,id});
    }
    public String[] getMissionInfo(String missionId){
    	// Returns one row of the mission as an array, or whatever queryLine yields when the id
    	// matches no row.
    	String sql="select id,name,mtype,joinids,endTime,description,secondIds,mState from "+tab.get("mission","runoffice")+" where id='"+quoteText(missionId)+"'";
		return queryLine(sql);
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal; null is passed
     * through as null.
     */
    private static String quoteText(String s){
    	return s==null?null:s.replace("'","''");
    }

    /**
     * Expects at least eight values, bound in order to name, mtype, joinIds, endTime, description,
     * addTime, mState and by1.
     */
    public void addMission(String[] Values){
    	for(int i=0;i<Values.length;i++){
    		// Each value is HTML-escaped and its quotes turned into backticks by replaceStr before
    		// binding.
    		Values[i]=replaceStr(Values[i],"'","''");
    	}
    	
    	SuperintendManager sua=new SuperintendManager(pool);
    	// Values[5], the addTime value, is passed to SuperintendManager.createTable before the row
    	// is inserted.
    	sua.createTable(Values[5]);
    	// The id comes from getId; validity is set to '1' and readyids starts empty.
    	String sql="insert into "+tab.get("mission","runoffice")+"(id,name,mtype,joinIds,endTime,description,addTime,mState,validity," +
    			"readyids,by1)" +
    				"values('"+getId()+"',?,?,?,?,?,?,?,'1','',?)";
		ExecSql(sql,Values);
    }
    /**
     * Expects at least seven values, in the same order as addMission, without by1.
     */
    public void updateMission(String missionid,String[] Values){
    	for(int i=0;i<Values.length;i++){
    		Values[i]=replaceStr(Values[i],"'","''");
    	}
    	SuperintendManager sua=new SuperintendManager(pool);
    	sua.createTable(Values[5]);
    	
    	String sql="update "+tab.get("mission","runoffice")+" set name=?," +
    			"mtype=?,joinIds=?,endTime=?,description=?," +
    			"addTime=?,mState=?,validity='1',readyids='' where id=?";
		// Resets readyids to empty, so after any edit every user shows as not having read the
		// mission.
		ExecSql(sql,new String[]{Values[0],Values[1],Values[2],Values[3],Values[4],Values[5],Values[6],missionid});
    }
    /**
     * Returns TableIndex's current max id for "mission" plus one, calling sysInfo with "2" first
     * when that max is 1.
     */
    public int getId(){
    	TableIndex tin=new TableIndex(pool);
    	int lsid=tin.getMaxID("mission");
    	if(lsid==1){
    		tin.sysInfo("mission","2");
    	}
    	return lsid+1;
    }
    /**
     * Turns &, < and > into HTML entities, then ' into a backtick; & is replaced first so the
     * entities it produces are not escaped again.
     */
    public String replaceStr(String Str,String oldStr,String newStr){
		Str=IncString.str_Replace(Str,"&","&amp;");
		Str=IncString.str_Replace(Str,"<","&lt;");
		Str=IncString.str_Replace(Str,">","&gt;");
		return IncString.str_Replace(Str,"'","`");
    }
    
    /**
     * Takes the first part of each "x-y" entry for type "A" and the second part for any other
     * type; "12-34,56-78" gives "A-12,A-56" for A and "B-34,B-78" for B.
     */
    public String getFormatId(String id,String type){
    	String returnStr="";
    	String[] ids=Md5.split(id,",");
    	for(int i=0;i<ids.length;i++){
    		String[] ids1=Md5.split(ids[i],"-");
    		if(type.equals("A")){
    			if(returnStr.length()==0){
    				returnStr=returnStr+type+"-"+ids1[0];
    			}else{
    				returnStr=returnStr+","+type+"-"+ids1[0];
    			}
    		}else{
				if(returnStr.length()==0){
    				returnStr=returnStr+type+"-"+ids1[1];
				}else{
					returnStr=returnStr+","+type+"-"+ids1[1];
				}
    		}
    	}
    	return returnStr;
    }

	/**
	 * 辅助办公菜单---待办项目
	 * @param currpage
	 * @param userId_sess
	 * @return
	 */
	public String getMissionList(int currpage,int userId_sess){
		// Page numbers below 1 are raised to 1; the upper bound is applied once the row count is
		// known.
		if(currpage < 1){
			currpage =1 ;
		}
		StringBuffer szHTML=new StringBuffer();
		// Lists missions for every department this user manages, as returned by
		// getUserManagerDept.
		String[] deptids=userInfo1.getUserManagerDept(userId_sess+"");
		
		String sql="";
		String[][] msg=null;
		for(int i=0;i<deptids.length;i++){
			// Each row carries the matched department id as a seventh column, so the role can
			// later be found for that department; a mission joined by two managed departments
			// appears twice.
			sql="select id,name,mtype,joinIds,endTime,addTime,'"+deptids[i]+"' from "+tab.get("mission","runoffice")+" where joinIds like '%-"+deptids[i]+",%' " +
				"and validity='1'  order by addTime,mtype";
			// Results of every department after the first are appended after the rows already
			// gathered.
			if(msg!=null){
				String[][] Temps1 = null;
				String[][] Temps2 = null;
				Temps1=msg;
				Temps2=queryRowAndCol(sql);
				int len1=Temps1.length;
				int len2=Temps2.length;
				msg=new String[len1+len2][6];
				System.arraycopy(Temps1, 0, msg, 0, len1);
				System.arraycopy(Temps2, 0, msg, len1, len2);
			}else if(msg==null){
				msg=queryRowAndCol(sql);
			}
		}
		if(msg==null){
			return "";
		}
		// With no matching missions the method returns an empty string instead of an empty table.
		if(msg.length==0){return "";}
		
		int Count = 10; //每页显示条数
		int len = msg.length;
		// Ceiling division: 23 rows give 23/10+1 = 3 pages, while 20 rows give 3 and then drop to
		// 2 because 20%10 == 0.
		int PageCount = len / Count + 1;
		if (len % Count == 0) {
			PageCount--;
		}

		// Requests past the last page show the last page.
		if (currpage > PageCount) {
			currpage = PageCount;
		}

		// Page 2 of 23 rows covers indexes 10 to 19; page 3 covers 20 to 22, because end is capped
		// at len.
		int begin = (currpage - 1) * Count;
		int end = begin + Count;
		if (end > len) {
			end = len;
		}
		
		szHTML.append("<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"90%\" bordercolordark=\"#FFFFFF\" " +
				"bordercolorlight=\"#000000\" align=\"center\" >");
		szHTML.append("<tr><td colspan=5 align='left'><font style='font-size:13px'>总共有"+len+"条待办任务</font></td>"
				+"<td align='right' colspan=2><font style='font-size:13px'>共"+PageCount+"页 当前第"+currpage+"页</font> "
				+"</td></tr></table>");
		
		szHTML.append("<table border='0' cellpadding='1' cellspacing='1' bgcolor='buttonface' " +
				"align='center' width='90%'>");
		szHTML.append("<tr><td nowrap class='bgcolor2' width='3%' align='center'><font style='font-size:12px'" +
				"color='#000000'>&nbsp;</font></td><td nowrap class='bgcolor2' width='47%'align='center'><font style='font-size:12px'" +
				"color='#000000'>任务名称</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>任务类型</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>开始年度</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>完成时限</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>担当角色</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>督 办</font></td></tr>");
		// Maps each mission type id, as a string, to its display name for the type column.
		MyHash typehash=new MissionType(pool).getMissionTypePro();
		for(int i=begin;i<end;i++){
			String roleName="";
			String role="";
			// The role tests run in the order D, C, B, A, E and each match overwrites the one
			// before, so E wins over A, A over B, and so on; in "A-5,E-12," department 12 is shown
			// as E.
			if(msg[i][3].indexOf("D-"+msg[i][6])!=-1){
				roleName="协 办";
				role="D";
			}
			if(msg[i][3].indexOf("C-"+msg[i][6])!=-1){
				roleName="承 办";
				role="C";
			}
			if(msg[i][3].indexOf("B-"+msg[i][6])!=-1){
				roleName="主 管";
				role="B";
			}
			if(msg[i][3].indexOf("A-"+msg[i][6])!=-1){
				roleName="牵头领导";
				role="A";
			}
			if(msg[i][3].indexOf("E-"+msg[i][6])!=-1){
				roleName="负 责";
				role="E";
			}
			// A positive supervision count for this user adds a view link and a "new" icon to the
			// row.
			int number=SuperintendManager.getDuBanCount(IncString.formatNull(msg[i][0],0),userId_sess,this);
			String hrefs="";
			String newimg="";
			if(number>0){
				hrefs="<a href='missionList.jsp?viewtype=3&asktype=1&missionid="+msg[i][0]+"'>查 看</a>";
				newimg="<img src='images/newPoster.gif'>";
			}
			// A negative mission type is shown as type 0.
			int index1=IncString.formatInt(msg[i][2]);
			if(index1<0){
				index1=0;
			}
			szHTML.append("<tr><td   class='bgcolor3'  align='center'><font style='font-size:12px'>"+(i+1)+""+newimg+"</font></td>"
					+"<td  class='bgcolor3' valign='top' align='left' >" +
					"<font style='font-size:12px'><a href='missionEdit.jsp?page1="+currpage+"&missionid="+msg[i][0]+"&deptid="+msg[i][6]+"'>"+msg[i][1]+"</a></font></td>"
					+"<td  class='bgcolor3' valign='top' align='center' ><font style='font-size:12px'>"+typehash.get(index1+"")+"</font></td>"	
					+"<td  class='bgcolor3' valign='top' align='center' ><font style='font-size:12px'>"+msg[i][5]+"年"+
					"</font></td>"
					+"<td  nowrap class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+msg[i][4]
					+"</font></td>"
					+"<td  nowrap class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+roleName
					+"</font></td>"
					+"<td  nowrap class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+hrefs
					+"</font></td>"
					+"</tr>");
		}
		szHTML.append("</table>");
		if(PageCount>1){
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='750' align='center'>");
			szHTML.append("<tr><td align='right'>");
			if(currpage>1){
				// --n prints the previous page number without changing currpage.
				int n=currpage;
				szHTML.append("<input type='button'  name='back' value='上一页' class='login' " +
						"onClick=javascript:nextpage('"+(--n)+"')>");
			}
			// ++currpage changes currpage itself, which is safe here because the page header has
			// already been written.
			if(currpage<PageCount ){/////下一页
				szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)
						+"')>");
			}
			szHTML.append("<font style='font-size:13px'>跳转到 <input type=text size='2' name=goPage style='height:16px'/> 页</font>  "+
					"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'>" +
							"</td>");
	   		szHTML.append("</tr>"); 
			szHTML.append("</table>");
		}
		return szHTML.toString();
	}
	
	/**
	 * 待阅任务
	 * @param currpage
	 * @param userId_sess
	 * @return
	 */
	public String getReadyMissionList(int currpage,int userId_sess)
	{
		if(currpage < 1){
			currpage =1 ;
		}
		StringBuffer szHTML=new StringBuffer();
		// Matches missions whose secondIds contain "-" followed by the user id, and only rows with
		// validity '1'.
		String sql="select id,name,mtype,secondIds,endTime,mState,addTime from "+tab.get("mission","runoffice")
					+" where secondIds like '%-"+userId_sess+"%' " +
				 		" and validity='1'" +
					"  order by addTime ,mtype";
		String[][] msg=queryRowAndCol(sql);
			
		// With no rows an empty string is returned, so the paging below never runs with zero rows.
		if(msg.length==0){return "";}
		
		int Count = 10; //每页显示条数
		int len = msg.length;
		int PageCount = len / Count + 1;
		if (len % Count == 0) {
			PageCount--;
		}

		if (currpage > PageCount) {
			currpage = PageCount;
		}

		int begin = (currpage - 1) * Count;
		int end = begin + Count;
		if (end > len) {
			end = len;
		}
			
		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"90%\" bordercolordark=\"#FFFFFF\" " +
				"bordercolorlight=\"#000000\" align=\"center\">");
		szHTML.append("<tr><td colspan=5 align='left'><font style='font-size:13px'>总共有"+len+"条任务信息</font></td>"
				+"<td align='right' colspan=2><font style='font-size:13px'>共"+PageCount+"页 当前第"+currpage+"页</font> "
				+"</td></tr></table>");
		
		szHTML.append("<table border='0' cellpadding='1' cellspacing='1' bgcolor='buttonface' " +
				"align='center' width='90%'>");
		szHTML.append("<tr><td nowrap class='bgcolor2' width='3%'align='center'><font style='font-size:12px'" +
				"color='#000000'>&nbsp;</font></td><td nowrap class='bgcolor2' width='47%'align='center'><font style='font-size:12px'" +
				"color='#000000'>任务名称</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>任务类型</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>开始年度</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>完成时限</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>担当角色</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'" +
				"color='#000000'>督 办</font></td></tr>");
		MyHash typehash=new MissionType(pool).getMissionTypePro();
		for(int i=begin;i<end;i++){
			String roleName="";
			String roleType="";
			
			// The B test runs first and the A test second, so an A match overrides the role and
			// its type.
			int len_1=msg[i][3].indexOf("B-"+userId_sess);
			if(len_1!=-1){
				roleName="任务参加者";
				// roleType is the character just before the match; in the entry "3-EA-1024" for
				// user 1024, "A-1024" starts at the A and the character before it is E.
				roleType=msg[i][3].substring(len_1-1,len_1);
			}
			
			len_1=msg[i][3].indexOf("A-"+userId_sess);
			if(len_1!=-1){
				roleName="任务主办人";
				roleType=msg[i][3].substring(len_1-1,len_1);
			}
			
			int index1=IncString.formatInt(msg[i][2]);
			if(index1<0){
				index1=0;
			}
			int number=SuperintendManager.getDuBanCount(IncString.formatNull(msg[i][0],0),userId_sess,this);
			String hrefs="";
			String newimg="";
			if(number>0){
				hrefs="<a href='missionList.jsp?viewtype=3&asktype=3&missionid="+msg[i][0]+"'>查 看</a>";
				newimg="<img src='images/newPoster.gif'>";
			}
			szHTML.append("<tr><td  class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+(i+1)+""+newimg+"</font></td>"
					+"<td  class='bgcolor3' valign='top' align='left'><font style='font-size:12px'>" 
					+"<a href='ReadymissionView.jsp?page1="+currpage+"&roleType="+roleType+"&missionid="+msg[i][0]+"'>"+msg[i][1]+"</a></font></td>"
					+"<td  class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+typehash.get(index1+"")+"</font>" +
							"</td>"
					+"<td  class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+msg[i][6]+"年" +
							"</font></td>"
					+"<td  nowrap class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+msg[i][4]
					+"</font></td>"
					+"<td  nowrap class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+roleName
					+"</font></td>"
					+"<td  nowrap class='bgcolor3' valign='top' align='center'><font style='font-size:12px'>"+hrefs
					+"</font></td>"
					+"</tr>");
		}
		szHTML.append("</table>");
		if(PageCount>1){
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='750' align='center'>");
			szHTML.append("<tr><td align='right'>");
			if(currpage>1){
				int n=currpage;
				szHTML.append("<input type='button'  name='back' value='上一页' class='login' " +
						"onClick=javascript:nextpage('"+(--n)+"')>");
			}
			if(currpage<PageCount ){/////下一页
				szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)
						+"')>");
			}
			szHTML.append("<font style='font-size:13px'>跳转到 <input type=text size='2' name=goPage style='height:16px'/> 页</font>  "+
					"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'>" +
							"</td>");
	   		szHTML.append("</tr>"); 
			szHTML.append("</table>");
		}
		return szHTML.toString();
	}
    
	/**
	 * 根据 任务 和 类型 显示任务列表
	 * @param currpage
	 * @param userId_sess
	 * @param missiontype，部门 和 开始年度
	 * @return
	 */
	public String getAllMissionList(int currpage,int userId_sess,String missiontype,
			String deptid,String startYear)
	{
		// Collects "missionid-managerIds," for each active mission; it is emitted as a hidden
		// field for the supervise-all button.
		String dubanTaskid="";//可督办的任务id
		if(currpage < 1){
			currpage =1 ;
		}
		StringBuffer szHTML=new StringBuffer();
		String sql="";
		// A given deptid keeps only missions whose joinIds contain "E-" plus that department; null
		// lists every mission of the year and type.
		if(deptid!=null){
			sql="select id,name,mtype,joinIds,endTime,mState,description,addTime,secondIds from "+tab.get("mission","runoffice")+
			" where  addTime='"+quoteText(startYear)+"' and joinIds like '%E-"+quoteText(deptid)+"%' And mtype='"+quoteText(missiontype)+"'"+" order by mState desc,addTime ";
		}else{
			sql="select id,name,mtype,joinIds,endTime,mState,description,addTime,secondIds from "+tab.get("mission","runoffice")+
			" where  addTime='"+quoteText(startYear)+"' and mtype='"+quoteText(missiontype)+"'"+" order by mState desc,addTime ";	
		}
		// Rows with mState '1' are sorted first, because the sort is by mState in descending
		// order.
		String[][] msg=queryRowAndCol(sql);
		int Count = 15; //每页显示条数
		int len = msg.length;
		int PageCount = len / Count + 1;
		if (len % Count == 0) {
			PageCount--;
		}

		if (currpage > PageCount) {
			currpage = PageCount;
		}

		int begin = (currpage - 1) * Count;
		int end = begin + Count;
		if (end > len) {
			end = len;
		}
		// With no rows PageCount and currpage are 0 and begin would be -15, so the loop bounds are
		// reset to 0 to skip it.
		if(msg.length==0){
			begin=0;
			end=0;
		}
		MyHash typehash=new MissionType(pool).getMissionTypePro();
		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"98%\"  align=\"center\">");
		// The title shows the year and the type name taken from typehash.
		szHTML.append("<tr><td  colspan='2' align='center'><font color='#000000' " +
				"style='font-family: 黑体; font-weight: bold;font-size:12pt'>"+startYear+"年度["+typehash.get(missiontype)+"]信息列表</font></td></tr>");
		szHTML.append("<tr><td  align='left'><font style='font-size:12px;color:#000000'>总共有"+len+"条任务信息" +
				"  (灰色表示该任务不用督办)</font></td>"
				+"<td align='right' ><font  style='font-size:12px;color:#000000'>共"+PageCount+"页 当前第"+currpage+"页</font> "
				+"</td></tr></table>");
		
		szHTML.append("<table border='0' cellpadding='1' cellspacing='1' bgcolor='buttonface' " +
				"align='center' width='98%'>");
		szHTML.append("<tr>");
		// The department view gets a select-all checkbox column; the all-missions view gets a
		// blank numbering column.
		if(deptid==null){
			szHTML.append("<td nowrap class='bgcolor2' width='3%' align='center'>&nbsp;</td>");
		}else{
		    szHTML.append("<td nowrap class='bgcolor2' width='3%' align='left'><input type='checkbox' id='chkAll' name='chkAll' " +
		    		"value='ON' onclick='chkAllItem()'></td>");
		}
		
		szHTML.append("  <td nowrap class='bgcolor2' width='50%' align='center'>年度目标</td>" +
				"<td nowrap class='bgcolor2' width='10%' align='center'>完成时限</td>" +
				"<td nowrap class='bgcolor2' width='8%' align='center'>责任人</td>" +
				"<td nowrap class='bgcolor2' width='12%' align='center'>经办人</td>" +
				"<td nowrap class='bgcolor2' width='20%' align='center'>备  注</td>" +
				"</tr>");
		
		for(int i=begin;i<end;i++){
			String missionid=msg[i][0];
			String name=msg[i][1];
			String mtype=msg[i][2];
			String joinIds=msg[i][3];
			String endTime=msg[i][4];
			String mState=msg[i][5];
			String description=msg[i][6];
			String addTime=msg[i][7];
			String secondIds=msg[i][8];
			
			String secondnames="";
			// Reads the "EB" entries of secondIds; each returned row is an id and a name.
			String[][] temp=getsecondRoleNames(secondIds,"E"+"B");
		 				if(temp!=null){
		 					int secondlen=temp.length;
		 					for(int n=0;n<secondlen;n++){
		 						String _strs=IncString.formatNull(temp[n][1]);
		 						// Keeps only the text after the first colon of each name.
		 						if(_strs.indexOf(":")!=-1){
		 							_strs=_strs.substring(_strs.indexOf(":")+1);
		 						}
		 						if(n>0){
		 							secondnames+=",";
		 						}
		 						secondnames+=_strs;
		 					}
		 				}
		 			// roleNameA keeps the text between the first colon and the last character;
		 			// without a colon, indexOf gives -1, so only the trailing character is cut.
		 			String roleNameA=getNameList(joinIds,"A",-1);
					if(roleNameA!=null){
						int StrLen=roleNameA.length();
						if(StrLen>0){
							roleNameA=roleNameA.substring(roleNameA.indexOf(":")+1,roleNameA.length()-1);
						}
					}		 					
					
						
		 			// Names of the E-role managers are shown in the responsible-person column.
		 			String roleNameE=getNameList(joinIds,"E",-1);
		 			String bg="<font style='font-size:12' color='buttonshadow'>";
		 			String ondisable="disabled";
		 			// Only missions with mState "1" can be supervised: they get normal text and an
		 			// enabled checkbox, while the others stay grey and disabled.
		 			if(mState.equals("1")){
		 				// Manager ids come back as ",5,7,"; the leading comma is dropped, so
		 				// mission 12 adds "12-5,7," to dubanTaskid.
		 				String M_id=getTaskManagerIds(joinIds,"E",-1);
		 				if(M_id.startsWith(",")){
		 					M_id=M_id.substring(1);
		 				}
		 				//可以督办的任务
		 				dubanTaskid+=missionid+"-"+M_id;
		 				// Adds the trailing comma when the manager list was empty, for example
		 				// "12-" becomes "12-,".
		 				if(!dubanTaskid.endsWith(",")){
		 					dubanTaskid+=",";
		 				}
		 				bg="<font style='font-size:12px'>";
		 				ondisable="";
		 			}

		 			String hrefs="";
					szHTML.append("<tr>");
					// Each row's first cell depends on showbutton and on whether a department was
					// given.
					if(showbutton){
						if(deptid==null){
							hrefs="f_type=1&page1="+currpage+"&missionid="+missionid;
							szHTML.append("<td  class='bgcolor3' align='center'><font style='font-size:12px'>"+(i+1)+"</font></td>");
						}else{
							hrefs="f_type=2&page1="+currpage+"&missionid="+missionid+"&deptid="+deptid;
							szHTML.append("<td  class='bgcolor3' align='left'><input  type='checkbox' id='chkItem' name='chkItem' "+ondisable+" " +
									"value="+msg[i][0]+">"
									+"</td>");
						}	
					}else{
						hrefs="f_type=7&page1="+currpage+"&missionid="+missionid;
						szHTML.append("<td  class='bgcolor3' align='center'>"+(i+1)+"</td>");
					}
					szHTML.append("<td  class='bgcolor3' align='left'><a href='javascript:editMission("+missionid+")'>"+bg+name+"</font></a></td>"
									+"<td   class='bgcolor3' valign='top' >"+bg+endTime+"</font></td>"
									+"<td   class='bgcolor3' valign='top' align='center'>"+bg+roleNameE+"</font></td>");
					szHTML.append(""
									+"<td   class='bgcolor3' valign='top' >"+bg+secondnames+"</font></td>"
									+"<td   class='bgcolor3' valign='top' >"+bg+description+"</font></td>");
					szHTML.append("</tr>");
				
		}
		String newTaskLabel="新建任务";
		
		// The button row uses the first row's E managers as taskMain in the department view, and
		// the dubanTaskid list in the all-missions view.
		if(showbutton){
			szHTML.append("<tr><td  colspan='8' align='center' class='bgcolor3'>");				
			if(deptid!=null){	
				if(msg!=null&&msg.length>0){
					String Eid=getTaskManagerIds(msg[0][3],"E",-1);
					szHTML.append("<input type='hidden' name='taskMain' value='"+Eid+"'>");
				}
				szHTML.append("<input type='button' id='duban1' name='duban1' value='督办所选任务' class='loginlong' " +
						"onClick='javascript:dubanSelect()'>");
			}else{
				szHTML.append("<input type='hidden' name='dubanTask' value='"+dubanTaskid+"'>");
				szHTML.append("<input type='button' id='duban1' name='duban1' value='督办所有任务' class='loginlong' " +
						"onClick='javascript:dubanAll()'>");
				szHTML.append("&nbsp;&nbsp;<input type='button' id='cancel' name='cancel' value='"+newTaskLabel+"' class='loginlong' " +
						"onClick='javascript:Doadd()'>");
			}
			szHTML.append("</td></tr>");
		}
		szHTML.append("</table>");
		if(PageCount>1){
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='90%' align='center'>");
			szHTML.append("<tr><td align='right'>");
			if(currpage>1){
				int n=currpage;
				szHTML.append("<input type='button'  name='back' value='上一页' class='login' " +
						"onClick=javascript:nextpage('"+(--n)+"')>");
			}
			if(currpage<PageCount ){/////下一页
				szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)
						+"')>");
			}
			szHTML.append("<font style='font-size:13px'>跳转到 <input type=text size='2' name=goPage style='height:16px'/> 页</font>  "+
					"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'>" +
							"</td>");
	   		szHTML.append("</tr>"); 
			szHTML.append("</table>");
		}
		return szHTML.toString();
	}
	
	/**
	 * 根据ID，获得责任人和经办人名称
	 * @param ids，经办人ID和部门ID
	 * @param type，角色
	 * @param UserId，获得部门名称,ID=-1，都获得
	 *@return
	 */
	public String getNameList(String ids,String type,int UserId)
	{
		String sql="";
		// Returns "" for null input or for input without a comma, so a single entry needs a
		// trailing comma, for example "A-125,".
		if(ids==null) return "";
		if(ids.indexOf(",")==-1) return "";
		String[] tempid=Md5.split(ids,",");
		ids="";
		// A one-letter type matches entries starting with it: A entries give a user id directly,
		// while other types give the id that userInfo1.getDempMain returns for the department id.
		if(type.length()==1){
			for(int i=0;i<tempid.length;i++){
				if(tempid[i].startsWith(type)){
					String[] lstmep=Md5.split(tempid[i],"-");
					if(type.equals("A")) ids+=","+lstmep[1];
					else ids+=","+userInfo1.getDempMain(lstmep[1]);
					
				}
			}
		}else{
			// A longer type is compared with the second "-" part of each entry, and the third part
			// is collected.
			for(int i=0;i<tempid.length;i++){
				String[] lsstr=Md5.split(tempid[i],"-");
				if(lsstr[1].equals(type)){
					ids+=","+lsstr[2];
				}
			}
		}
		
		String returnStr="";
		// Wrapping in -1 keeps the IN list valid when nothing matched: ",5,7" becomes "-1,5,7,-1",
		// and "" becomes "-1,-1".
		ids="-1"+ids+",-1";//防出错
		sql="select a.name,b.name from "+tab.get("UserInfo","runadmin")+" a,"+tab.get("DeptInfo","runadmin")
				+" b where a.id in("+ids+") AND a.dept_id=b.id  order by b.id";
		String[][] s=queryRowAndCol(sql);
		if(s==null){
			return "";
		}
		// Each name is followed by a space and CRLF, ordered by department id.
		for(int i=0;i<s.length;i++){
			if(type.equals("A")) returnStr+=s[i][0]+" \r\n";
			else{
				returnStr+=s[i][0]+" \r\n";
			}
		}
		return returnStr;
		
	}
	/**
	 * 根据ID，获得责任人和经办人名
	 * @param ids，经办人ID和部门ID
	 * @param type，角色
	 * @param UserId，获得部门名称,ID=-1，都获得
	 *@return
	 */
	public String getTaskManagerIds(String ids,String type,int UserId)
	{
		// Parses the entries exactly as getNameList does, but returns the collected ids instead of
		// looking up names.
		if(ids==null) return "";
		if(ids.indexOf(",")==-1) return "";
		String[] tempid=Md5.split(ids,",");
		ids="";
		if(type.length()==1){
			for(int i=0;i<tempid.length;i++){
				if(tempid[i].startsWith(type)){
					String[] lstmep=Md5.split(tempid[i],"-");
					if(type.equals("A")) ids+=","+lstmep[1];
					else {
						ids+=","+userInfo1.getDempMain(lstmep[1]);
					}
					
				}
			}
		}else{
			for(int i=0;i<tempid.length;i++){
				String[] lsstr=Md5.split(tempid[i],"-");
				if(lsstr[1].equals(type)){
					ids+=","+lsstr[2];
				}
			}
		}
		
		// A non-empty result gets a trailing comma, giving ",5,7,"; with no match it returns "".
		if(ids.length()>0){
			ids+=",";
		}
		return ids;
		
	}
	/**
	 * 职责分工
	 * @return
	 */
	public String getTaskManagerXML(){
		return "";
		
	}
	/**
	 * 创建日期日拉选框
	 * @param date
	 * @return
	 */
	public static String BuildDateSelect(String date,String type,String disabled)
	{
		// An empty date takes the year from the current java.sql.Date, whose text form starts with
		// the year before the first "-".
		if(date.length()==0){
			String currtime=new Date(System.currentTimeMillis()).toString();
			String[] temp=Md5.split(currtime,"-");
			date=temp[0];
		}
		String returnStr="";
		int Year=IncString.formatInt(date);
		returnStr="<select name='"+type+"Year' id='"+type+"Year' "+disabled+" >";
		// Offers 14 years, from five before the base year to eight after it, and preselects the
		// base year.
		for(int i=Year-5;i<=Year+8;i++){
   		  String onSelect="";
   		  if(i==Year) onSelect=" selected";
   		  else onSelect="";
   		returnStr+="<option"+onSelect+" value='"+i+"'>"+i+"</option>";
   	  }
   	  returnStr+="</select>年";
   	
   		return returnStr;
	}
	
	/**
	 * 创建日期日拉选框
	 * @param date
	 * @return
	 */
	public String BuildDateSelectOptions(String date,String type){
		// Builds options from the distinct years (nd) used in MissionTask, together with date.
		String sql="select distinct nd from missionTask order by nd";
		return IncString.getOptions(queryRowAndCol(sql),date,0,0);
	}
	/**
	 * 创建部门下拉选框
	 * @param date
	 * @return
	 */
	public String BuildDeptSelectOptions(String date,String type){
		// Lists only departments that appear as principaldept of some task.
		String sql="select id,name from "+tab.get("DeptInfo","RunAdmin")+" where id in(select distinct PRINCIPALDEPT from missionTask)";
		return IncString.getOptions(queryRowAndCol(sql),date,0,1);
	}
	/**
	 * 创建任务状态日拉选框
	 * @param date
	 * @return
	 */
	public String BuildStaus(String status){
		// The status codes are 1, 2 and 4, with no 3.
		String[][] statusArr={{"1","完成"},{"2","办理中"},{"4","过期未办结"}};
		return IncString.getOptions(statusArr,status,0,1);
	}
	/**
	 * 取得任务各角色姓名
	 * @param missionId 任务Id
	 * @return 返回String查询数组
	 */
	public String[] getTaskRoleName(String missionId){
		// Reads the mission's name, type, role string, dates, description and state as one row.
		String sql="select name,mtype,joinids,addTime,endTime,description,mState from "+tab.get("mission","runoffice")+" where id='"+quoteText(missionId)+"'";
		return queryLine(sql);
	}
	/**
	 * 取得姓名和部门名称
	 * @param ids 传递的对象id
	 * @param type 对象职责标识
	 * @return returnArray 返回组好的结果数组
	 */
	public String[] getName_Dept(String ids,String type){
		String[] returnArray={"",""};
		String sql="";
		String returnStr="";
		String returnStr1="";
		if(ids==null) return returnArray;
		// Entries need a trailing comma, as in getNameList; otherwise two empty strings are
		// returned.
		if(ids.indexOf(",")==-1) return returnArray;
		String[] tempid=Md5.split(ids,",");
		ids="";
		if(type.length()==1){
			for(int i=0;i<tempid.length;i++){
				if(tempid[i].startsWith(type)){
					String[] lstmep=Md5.split(tempid[i],"-");
					String ls_id="";
					String ls_deptid="";
					// For A the entry holds a user id and the department is looked up; for other
					// types it holds a department id and the user is that department's id from
					// getDempMain.
					if(type.equals("A")){
						ls_id=lstmep[1];
						ls_deptid=userInfo1.getDeptID(IncString.formatInt(ls_id));
					}else{
						ls_id=userInfo1.getDempMain(lstmep[1]);
						ls_deptid=lstmep[1];
					}
					// A missing user or department is shown with a placeholder name instead of
					// null.
					sql="select name from "+tab.get("UserInfo","runadmin")+" where id='"+quoteText(ls_id)+"'";
					String[] ls_1=queryLine(sql);
					String username="查无此人";
					if((ls_1!=null)&&(ls_1[0]!=null)){
						username=ls_1[0];
					}
					sql="select name from "+tab.get("DeptInfo","runadmin")+" where id='"+quoteText(ls_deptid)+"'";
					String[] ls_2=queryLine(sql);
					String deptname="部门不存在";
					if((ls_2!=null)&&(ls_2[0]!=null)){
						deptname=ls_2[0];
					}
					// The first element lists names, with the department added for non-A types;
					// the second lists "user-dept," pairs.
					if(type.equals("A")) returnStr+=username+" ";
					else{
						returnStr+=deptname+":"+username+" ";
					}
					returnStr1+=ls_id+"-"+ls_deptid+",";
				}
			}
		}
		returnArray[0]=returnStr;
		returnArray[1]=returnStr1;
		return returnArray;
	}
	
	 public String[][] getsecondRoleNames(String ids,String type){
		    // Returns null for null or blank input, and also when no entry contains the type.
		    if(ids==null||ids.trim().equals("")){
		    	return null;
		    }
		    String[][] returnArray=null;
			String[] idarray=Md5.split(ids,",");
			String userids=null;
			type=IncString.formatNull(type);
			for(int i=0;i<idarray.length;i++){
				String id=idarray[i];
				// Keeps the text after the last "type-"; with type "EB", "3-EB-1024" yields
				// "1024".
				int index=id.lastIndexOf(type+"-");
				if(index!=-1){
					index=index+type.length()+1;
					id=id.substring(index);
					userids=(userids==null)?id:userids+","+id; 
				}
			}
			// Matched ids are queried as one IN list of user id and name rows.
			if(userids!=null){
				String sql="select id,name from "+tab.get("UserInfo","RunAdmin")+
						" where id in("+userids+")";
				returnArray=queryRowAndCol(sql);
			}
			return returnArray;
	}
	/**
	 * 取得姓名和部门名称
	 * @param ids 传递的对象id
	 * @param type 对象职责标识
	 * @return returnArray 返回组好的结果数组
	 */
	public String[][] getRoleNames(String ids,String type){
		String[][] returnArray=new String[0][0];
		String sql="";
		String returnStr="";
		String returnStr1="";
		// Returns an empty 0x0 array, not null, when ids is null.
		if(ids==null) return returnArray;
		String[] tempid=Md5.split(ids,",");
		ids="";
		 ManagerOfDept mod=new ManagerOfDept(pool);
		if(type.length()==1){
			for(int i=0;i<tempid.length;i++){
				if(tempid[i].startsWith(type)){
					String[] lstmep=Md5.split(tempid[i],"-");
					int id=IncString.formatInt(lstmep[1]);
					String[][] temp=null;
					// An id of -1 is skipped; ids above 10000 are read as users, and the others as
					// departments.
					if(id!=-1){
						if(id>10000){
							sql="select id,name from "+tab.get("UserInfo","runadmin")
							+" where id='"+id+"'";
							temp=queryRowAndCol(sql);
						}else{
							sql="select id,name from "+tab.get("DeptInfo","runadmin")
							+" where id='"+id+"'";
							temp=queryRowAndCol(sql);
							for(int j=0;j<temp.length;j++){
								// Department names get ":" plus the department's manager name from
								// ManagerOfDept.
								temp[j][1]=temp[j][1]+":"+mod.getManagerOnlyNameOnce(IncString.formatInt(temp[j][0]));
							}
						}
							
							
					}
					// Each lookup result is merged into returnArray through IncString.copyArray.
					returnArray=IncString.copyArray(temp,returnArray);
				}
			}
		}
		
		
		return returnArray;
	}
	/**
	 * 辅助办公
	 * 判断用户是否是牵头领导
	 * @param userid
	 * @return
	 */
	public boolean isQianTou(int userid){
		// Counts missions whose joinids contain "A-" plus the user id followed by a comma.
		String sql="select count(id) from "+tab.get("mission","runoffice")+
				" where joinids like '%A-"+userid+",%'";
		String[] value=queryLine(sql);
		if(IncString.formatInt(value[0])>0){
			return true;
		}
		return false;
	}
	public String getQianTouList(int currpage,int userId_sess){
		String dubanTaskid="";
		if(currpage < 1){
			currpage =1 ;
		}
		StringBuffer szHTML=new StringBuffer();
		String sql="";
		// Lists missions where the user holds the A role, active ones first.
		sql="select id,name,mtype,joinIds,endTime,mState,description,addTime from "+tab.get("mission","runoffice")+
		" where  joinIds like '%A-"+userId_sess+"%' order by mState desc,addTime ";
		
		String[][] msg=queryRowAndCol(sql);
		int Count = 10; //每页显示条数
		int len = msg.length;
		int PageCount = len / Count + 1;
		if (len % Count == 0) {
			PageCount--;
		}

		if (currpage > PageCount) {
			currpage = PageCount;
		}

		int begin = (currpage - 1) * Count;
		int end = begin + Count;
		if (end > len) {
			end = len;
		}
		// Resets the bounds for zero rows, since begin would otherwise be -10.
		if(msg.length==0){
			begin=0;
			end=0;
		}
		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"90%\" bordercolordark=\"#FFFFFF\" " +
				"bordercolorlight=\"#000000\" align=\"center\">");
		szHTML.append("<tr><td  align='left'><font style='font-size:12px;color:#000000'>总共有"+len+"条任务信息 " +
				"</font></td>"
				+"<td align='right' ><font  style='font-size:12px;color:#000000'>共"+PageCount+"页 当前第"+currpage+"页</font> "
				+"</td></tr></table>");
		
		szHTML.append("<table border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' " +
				"align='center' width='90%'>");
		szHTML.append("<tr>");
		szHTML.append("<td nowrap class='bgcolor2' width='5' align='center'><font style='font-size:12px'" +
				"color='#000000'>&nbsp;</font></td>");
		szHTML.append("<td nowrap class='bgcolor2' width='50%'align='center'><font style='font-size:12px'" +
				"color='#000000'>任务名称</font></td>" +
				"<td nowrap class='bgcolor2' width=''align='center'><font style='font-size:12px'" +
						"color='#000000'>负责科室</font></td>" +
						"<td nowrap class='bgcolor2' width=''align='center'><font style='font-size:12px'" +
						"color='#000000'>协办科室</font></td>" +
						"<td nowrap class='bgcolor2' width=''align='center'><font style='font-size:12px'" +
					"color='#000000'>完成时限</font></td>" +
					"</tr>");
		for(int i=begin;i<end;i++){
			
			String missionid=msg[i][0];
			
			// The A-role names are computed here with the same trimming as in getAllMissionList.
			String roleNameA=getNameList(msg[i][3],"A",-1);
			if(roleNameA.length()>0){
				roleNameA=roleNameA.substring(roleNameA.indexOf(":")+1,roleNameA.length()-1);
			}
			
			
			// The row shows the E names (responsible department), the D names (assisting
			// department) and the end time.
			String roleNameB=getNameList(msg[i][3],"B",-1);
			String roleNameC=getNameList(msg[i][3],"C",-1);
			String roleNameD=getNameList(msg[i][3],"D",-1);
		    String roleNameE=getNameList(msg[i][3],"E",-1);
		    
		    
		    
		 				
		 			
		 			String bg="<font style='font-size:12px'>";
		 			String ondisable="disabled";
		 			
		 			
		 			String hrefs="";
					szHTML.append("<tr>");
					hrefs="f_type=6&page1="+currpage+"&missionid="+msg[i][0];
					szHTML.append("<td  class='bgcolor3' align='center'><font style='font-size:12px'>"+(i+1)+"</font></td>");
					// The task name links to editMission with the mission id.
					szHTML.append("<td  class='bgcolor3' align='left'><font style='font-size:12px'>" +
							"<a href='javascript:editMission("+missionid+")'>"+msg[i][1]+"</a>" +
									"</font></td>"
									+"<td  class='bgcolor3' valign='top' align='center'>"+bg+roleNameE+"</font></td>"
									+"<td  class='bgcolor3' valign='top' align='left'>"+bg+roleNameD+"</font></td>"
									+"<td  class='bgcolor3' valign='top' align='left'>"+bg+msg[i][4]+"</font></td>");
					szHTML.append("</tr>");
		
		}
		
	
		szHTML.append("</table>");
		if(PageCount>1){
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='750' align='center'>");
			szHTML.append("<tr><td align='right'>");
			if(currpage>1){
				int n=currpage;
				szHTML.append("<input type='button'  name='back' value='上一页' class='login' " +
						"onClick=javascript:nextpage('"+(--n)+"')>");
			}
			if(currpage<PageCount ){/////下一页
				szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)
						+"')>");
			}
			szHTML.append("<font style='font-size:13px'>跳转到 <input type=text size='2' name=goPage style='height:16px'/> 页</font>  "+
					"<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'>" +
							"</td>");
	   		szHTML.append("</tr>"); 
			szHTML.append("</table>");
		}
		return szHTML.toString();
		
	}

}
