/*
 * Stores, queries and summarizes tasks kept in the taskMrglist table, where a top-level task has
 * superid '-1' and its subtasks point to it through superid, and keeps result records in taskbljg.
 * Each row holds a handler string of comma-wrapped user ids such as ",5,7,8,9,". The save methods
 * rebuild it from zrr, zbr and xbr, and the list, pending-count and statistics queries search it
 * with like '%,id,%'. Saving a project task (tasktype 1) writes the parent, then each subtask,
 * deletes subtasks no longer submitted and finally writes the combined handler to the parent.
 * Recording a final result can mark a subtask done and, once no sibling is pending, the parent
 * too.
 */
package com.hr.taskmgr;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.car.CarInfoOP;
import com.hr.data.Session_Bean;
import com.hr.data.SubReadDataOP;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

/**
 * Database access class for the task module; the constructor hands the connection pool to HrDB,
 * and getRole and getManagerDepts build SubReadDataOP objects from that same pool.
 */
public class TaskMgrOP extends HrDB{
	public TaskMgrOP(Object pool){
		super(pool);
	}
	/**
	 * 审批角色，处理角色 
	 * @param UserId
	 * @return
	 */
	public int getRole(int UserId){
		// Returns 2 when getManagerDepts finds at least one department, otherwise 1 when the user
		// holds the handle permission for the registration item, otherwise 0; getTaskCountTj uses
		// 2 to widen its per-person statistics to all users of those departments.
		String[][] depts = getManagerDepts(UserId);
		int deptsLen = depts==null?0:depts.length;
		if(deptsLen>0)
			return 2;
		boolean yes =  new SubReadDataOP(pool).queryOneItemPermit("任务管理系统", "登记", "处理", UserId);
		if(yes)
			return 1;
		return 0;
	}
	/**
	 * 保存任务指派信息
	 * @param request 
	 * @throws Exception
	 */
	public void saveZbrXbrInfo(HttpServletRequest request)throws Exception{
		// Reassigns zbr and xbr on a task and on each submitted subtask, and rebuilds every
		// handler list; zrr is not taken from the request but read back from the stored rows.
		String primarykeyval = Parm.getValueStr(request, "objid", "");
		int _zbr = Parm.getValueInt(request, "zbr", -1);
		String _zbrname = Parm.getValueStr(request, "zbrname", "");
		String _xbr = Parm.getValueStr(request, "xbr", "");
		String _xbrname = Parm.getValueStr(request, "xbrname", "");
		
		String[] _processobjids = Parm.getValues(request, "processobjid");
		String[] _processxbr = Parm.getValues(request, "processxbr");
		String[] _processxbrname = Parm.getValues(request, "processxbrname");
		String[] _processzbr = Parm.getValues(request, "processzbr");
		String[] _processzbrname = Parm.getValues(request, "processzbrname");
		
		MyHash mainTask = getoneTaskInfo(primarykeyval);
		int _zrr =	mainTask.get("zrr", -1);
		
		// Handler lists are comma-wrapped so a user id can be matched as ',id,': zrr 5, zbr 7 and
		// xbr "8,9" give ",5,7,8,9,"; a zrr or zbr of zero or less is left out.
		String handler=",";//新的处理人队列
		
		if(_zrr>0)handler=handler+_zrr+",";
		if(_zbr>0)handler=handler+_zbr+",";
		if(_xbr!=null&&!_xbr.equals(""))handler=handler+_xbr+",";
		
		// The processobjid, processzbr, processzbrname, processxbr and processxbrname arrays are
		// read by the same index, so each must have at least as many entries as processobjid.
		int parmLen = _processobjids.length;
		for(int i=0;i<parmLen;i++){
			String processprimarykeyval = _processobjids[i];
			
			int _processzbrid = IncString.formatInt(_processzbr[i]);
			String _processzbrcname =_processzbrname[i];
			String _processxbrids =_processxbr[i];
			String _processxbrcname =_processxbrname[i];
			
			int _processzrrid = getoneTaskInfo(processprimarykeyval).get("zrr", -1);
			String _processhandler=",";
			if(_processzrrid>0)_processhandler=_processhandler+_processzrrid+",";
			if(_processzbrid>0)_processhandler=_processhandler+_processzbrid+",";
			if(_processxbrids!=null&&!_processxbrids.equals(""))_processhandler=_processhandler+_processxbrids+",";
				
			// Each subtask's list is appended to the parent's, so the parent row also matches
			// every subtask handler; the join gives a double comma such as ',5,,3,', which the
			// like pattern still matches. A list holding only the leading comma adds nothing.
			if(_processhandler.length()>1){
				handler = handler + _processhandler;
			}
			String sql="update taskMrglist set zbr="+_processzbrid+",zbrname=?,xbr=?,xbrname=?,handler=?";
				   sql=sql+" where id=?";
			// Each subtask row receives only its own handler list, not the parent's.
			ExecSql(sql,new String[]{_processzbrcname,_processxbrids,_processxbrcname,_processhandler,processprimarykeyval});
		}
		
		
		// The parent is written last so its handler includes the lists gathered from every subtask
		// in the loop.
		String sql="update taskMrglist set zbr="+_zbr+",zbrname=?,xbr=?,xbrname=?,handler=?";
		   sql=sql+" where id=?";
	    ExecSql(sql,new String[]{_zbrname,_xbr,_xbrname,handler,primarykeyval});
	}
	/**
	 * 保存任务信息和其子任务信息
	 * @param UserId
	 * @param orgId
	 * @param request
	 * @throws Exception
	 */
	public void saveInfo(int UserId,int orgId,HttpServletRequest request) throws Exception{
		// Inserts or updates a task from the request, then its by1 to by7 fields, then its
		// subtasks when tasktype is 1, then removes stale subtasks and finally sets the parent's
		// handler list. An empty objid means a new task.
		String typeid = Parm.getValueStr(request, "typeid", "");
		String primarykeyval = Parm.getValueStr(request, "objid", "");
		// The sixteen values line up with the sixteen placeholders of the insert, taskname through
		// orgid; the update path binds only the first twelve.
		String[] values = new String[16];
		
		String _taskname = Parm.getValueStr(request, "taskname", "");
		values[0] =_taskname;
		String _taskStartDate = Parm.getValueStr(request, "taskStartDate", "");
		values[1] =_taskStartDate;
		String _taskEndDate = Parm.getValueStr(request, "taskEndDate", "");
		values[2] =_taskEndDate;
		int _jbr = Parm.getValueInt(request, "jbr", -1);
		values[3] =String.valueOf(_jbr);
		String _jbrname = Parm.getValueStr(request, "jbrname", "");
		values[4] =_jbrname;
		int _zrr = Parm.getValueInt(request, "zrr", -1);
		values[5] =String.valueOf(_zrr);
		String _zrrdept = Parm.getValueStr(request, "zrrdept", "");
		values[6] =_zrrdept;
		String _zrrname = Parm.getValueStr(request, "zrrname", "");
		values[7] =_zrrname;
		String _xbr = Parm.getValueStr(request, "xbr", "");
		values[8] =_xbr;
		String _xbrname = Parm.getValueStr(request, "xbrname", "");
		values[9] =_xbrname;
		int _tasktype = Parm.getValueInt(request, "tasktype", -1);
		values[10] =String.valueOf(_tasktype);
		String _descstr = Parm.getValueStr(request, "descstr", "");
		values[11] =_descstr;
		// A saved task is written with taskflag 0 on insert, so it starts unfinished.
		String _taskflag ="0";
		values[12] =_taskflag;
		String _writeruser = String.valueOf(UserId);
		values[13] =_writeruser;
		String _writedate = Md5.date("yyyyMMddHHmmss");
		values[14] =_writedate;
		String _orgid = String.valueOf(orgId);
		values[15] =_orgid;
		
		int _zbr = Parm.getValueInt(request, "zbr", -1);
		String _zbrname = Parm.getValueStr(request, "zbrname", "");
		
		
		String sql = null;
		if(primarykeyval.equals("")){
			// The new id is the fourteen-character timestamp followed by Md5.md5(6); subtask ids
			// reuse it as their prefix, and other methods take the first 20 characters of an id as
			// its parent id. New top-level rows get superid '-1'.
			primarykeyval = _writedate+Md5.md5(6);
			sql="insert into taskMrglist(zbr,zbrname,typeid,superid,id,taskname,taskstartdate,taskenddate,jbr,jbrname,zrr,zrrdept,zrrname,xbr,xbrname,tasktype,descstr,taskflag,writeruser,writedate,orgid)"
			+"values('"+_zbr+"','"+escapeSql(_zbrname)+"','"+escapeSql(typeid)+"','-1','"+primarykeyval+"',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}else{
			sql="update taskMrglist set zbr='"+_zbr+"',zbrname='"+escapeSql(_zbrname)+"',taskname=?,taskstartdate=?,taskenddate=?,jbr=?,jbrname=?,zrr=?,zrrdept=?,zrrname=?,xbr=?,xbrname=?,tasktype=?,descstr=?";
			sql=sql+" where id='"+escapeSql(primarykeyval)+"'";
			// subArray takes inclusive bounds, so end 11 gives 11-0+1 = 12 values, taskname
			// through descstr, matching the update's twelve placeholders; taskflag, writeruser,
			// writedate and orgid keep their stored values.
			values = subArray(values,0,values.length-5);
		}
		ExecSql(sql,values);
		
		values = new String[7];
		// Builds 'update taskMrglist set by1=?,by2=?,...,by7=?' with the seven request values
		// bound in order; the row exists by now because the previous statement inserted or updated
		// it.
		sql="update taskMrglist set ";
		for(int i=1;i<=7;i++){
			String reqname="by"+i;
			
			if(i==1){
				sql=sql+""+reqname+"=?";
			}else{
				sql=sql+","+reqname+"=?";
			}
			values[i-1] = Parm.getValueStr(request, reqname, "");
		}
		
		int gwid = Parm.getValueInt(request, "gwid", -1);
		int wfid = Parm.getValueInt(request, "wfid", -1);
		int gwnd = Parm.getValueInt(request, "gwnd", -1);
		
		// gwid, wfid and gwnd are written only when all three are positive, so a request without
		// them keeps any stored values.
		if(gwid>0&&wfid>0&&gwnd>0){
			sql = sql+",gwid="+gwid+",wfid="+wfid+",gwnd="+gwnd;
		}
		sql = sql+" where  id='"+escapeSql(primarykeyval)+"'";
		ExecSql(sql,values);
		
		// The parent's handler list starts from the submitted zrr, zbr and xbr and grows with each
		// subtask's list below.
		String handler=",";
		
		if(_zrr>0)handler=handler+_zrr+",";
		if(_zbr>0)handler=handler+_zbr+",";
		if(_xbr!=null&&!_xbr.equals(""))handler=handler+_xbr+",";
		
		String delobjids=null;
		// Subtasks are processed only for project tasks; the process* arrays are indexed in step
		// with processobjid.
		if(_tasktype==1){
			String[] _processobjids = Parm.getValues(request, "processobjid");
			int parmLen = _processobjids.length;
			String[] _processtaskname = Parm.getValues(request, "processtaskname");
			String[] _processStartDate = Parm.getValues(request, "processStartDate");
			String[] _processEndDate = Parm.getValues(request, "processEndDate");
			String[] _processzrrname   = Parm.getValues(request, "processzrrname");
			String[] _processxbrname   = Parm.getValues(request, "processxbrname");
			String[] _processzrr   = Parm.getValues(request, "processzrr");
			String[] _processzrrdept   = Parm.getValues(request, "processzrrdept");
			String[] _processxbr   = Parm.getValues(request, "processxbr");
			String[] _processzbr   = Parm.getValues(request, "processzbr");
			String[] _processzbrname   = Parm.getValues(request, "processzbrname");
			
			for(int i=0;i<parmLen;i++){
				String processprimarykeyval = _processobjids[i];
				
				values = new String[8];
				values[0] =_processtaskname[i];
				values[1] =_processStartDate[i];
				values[2] =_processEndDate[i];
				values[3] =_processzrrname[i];
				values[4] =_processxbrname[i];
				// zrr and zrrdept are passed through IncString.formatInt before binding, while xbr
				// is bound as submitted.
				values[5] =String.valueOf(IncString.formatInt(_processzrr[i]));
				values[6] =String.valueOf(IncString.formatInt(_processzrrdept[i]));
				values[7] =_processxbr[i];
				
				int _processzrrid = IncString.formatInt(_processzrr[i]);
				int _processzbrid = IncString.formatInt(_processzbr[i]);
				String _processxbrids =_processxbr[i];
				String _processzbrcname =_processzbrname[i];
				
				String _processhandler=",";
				if(_processzrrid>0)_processhandler=_processhandler+_processzrrid+",";
				if(_processzbrid>0)_processhandler=_processhandler+_processzbrid+",";
				if(_processxbrids!=null&&!_processxbrids.equals(""))_processhandler=_processhandler+_processxbrids+",";
				
				if(_processhandler.length()>1){
					handler = handler + _processhandler;
				}
						   
				// A subtask without an id is inserted with the parent id, an underscore and
				// Md5.md5(6) as its id, superid set to the parent, tasktype 1, taskflag 0, and the
				// parent's type, writer, date and org.
				if(processprimarykeyval.equals("")){
					processprimarykeyval = primarykeyval+"_"+Md5.md5(6);
					sql="insert into taskMrglist(handler,typeid,zbr,zbrname,superid,id,tasktype,taskflag,writeruser,writedate,orgid,taskname,taskstartdate,taskenddate,zrrname,xbrname,zrr,zrrdept,xbr)"
						+"values('"+escapeSql(_processhandler)+"','"+escapeSql(typeid)+"',"+_processzbrid+",'"+escapeSql(_processzbrcname)+"','"+escapeSql(primarykeyval)+"','"+escapeSql(processprimarykeyval)+"',1,0,'"
						+_writeruser+"','"+_writedate+"','"+_orgid+"'"+",?,?,?,?,?,?,?,?)";
				}else{
					sql="update taskMrglist set handler='"+escapeSql(_processhandler)+"',zbr="+_processzbrid+",zbrname='"+escapeSql(_processzbrcname)+"',taskname=?,taskstartdate=?,taskenddate=?,zrrname=?,xbrname=?,zrr=?,zrrdept=?,xbr=?";
					sql=sql+" where id='"+escapeSql(processprimarykeyval)+"'";
				}
				ExecSql(sql,values);
				
				// Collects every saved subtask id, new or existing, as a quoted list for the
				// cleanup delete.
				delobjids = delobjids==null?("'"+escapeSql(processprimarykeyval)+"'"):(delobjids+",'"+escapeSql(processprimarykeyval)+"'");
			}
			
		}
		//删除子任务
		if(delobjids!=null){
			// Subtasks of this parent that were not submitted are removed; when no subtask was
			// saved, including every non-project task, all rows with this superid are deleted.
			sql="delete from taskMrglist where superid='"+escapeSql(primarykeyval)+"' and id not in("+delobjids+")";
		}else{
			sql="delete from taskMrglist where superid='"+escapeSql(primarykeyval)+"'";
		}
		ExecSql(sql);
		//更新处理人队列
		sql="update taskMrglist set handler=? where id=?";
	    // This runs last because neither the parent insert nor the parent update sets handler.
	    ExecSql(sql,new String[]{handler,primarykeyval});
	}
	/**
	 * 删除任务信息
	 * @param id
	 */
	public void deletetask(String id){
		// Deletes the direct subtasks first, then the task itself; only rows whose superid equals
		// the id are removed, so deeper levels are not reached.
		String sql = "delete from taskMrglist where superid=?";
		ExecSql(sql,new String[]{id});
		sql="delete from taskMrglist where id=?";
		ExecSql(sql,new String[]{id});
	}
	/**
	 * 截取部分数组
	 * @param sources
	 * @param start
	 * @param end
	 * @return
	 */
	public String[] subArray(String[] sources,int start,int end){
		// Copies sources[start..end] with end inclusive: start 0 and end 11 yield 12 elements.
		// Indexes outside sources throw ArrayIndexOutOfBoundsException.
		int len = end-start+1;
		String[] newArry = new String[len];
		for(int i=0;i<len;i++){
			newArry[i] = sources[start+i];
		}
		return newArry;
	}
	/**
	 * 获取任务信息
	 * @param request
	 * @return
	 */
	public MyHash getTaskInfo(HttpServletRequest request){
		// Offset and rows of -1 select the single-row path of getTaskList, which looks the task up
		// by the request's objid and ignores the view filters; with no matching row, reading
		// taskList[0] throws ArrayIndexOutOfBoundsException.
		MyHash[] taskList = getTaskList(-1,-1,-1,-1,-1,request);
		return taskList[0];
	}
	/**
	 * 获取任务列表
	 * @param viewtype 
	 * @param UserId
	 * @param orgId
	 * @param offset
	 * @param rows
	 * @param request
	 * @return
	 */
	public MyHash[] getTaskList(int viewtype,int UserId,int orgId,int offset,int rows,HttpServletRequest request){
		
		// Builds a where clause for top-level rows of the given org, narrowed by view type, dates
		// and title words, then loads subtasks for each project task found.
		String startdate = Parm.getValueStr(request, "startdate", "");
		String enddate = Parm.getValueStr(request, "enddate", "");
		String title = Parm.getValueStr(request, "title", "");
		String orderby = "";
		
	    String wheresql = "where t.superid='-1' and t.orgId="+orgId;
		String typeid = Parm.getValueStr(request, "typeid", "");
		
		// View 1 lists tasks registered under one typeid; for depttask and grtask only the user's
		// own entries are shown, and missing dates default to the whole current year, Y-01-01 to
		// Y-12-31.
		if(viewtype==1){//登记查看
			wheresql= wheresql+" and typeid='"+escapeSql(typeid)+"'";
			if(typeid.equals("depttask")||typeid.equals("grtask")){
				wheresql  = wheresql+" and writeruser='"+UserId+"'";
			}
			orderby = "order by t.id desc";
			String currdate = Md5.date("yyyy-MM-dd");
			String currYear = currdate.substring(0,4);
			if(startdate.equals("")){
				startdate = currYear + "-01-01";
			}
			if(enddate.equals("")){
				enddate = currYear + "-12-31";
			}
		}else if(viewtype==2){//待办的
			// View 2 lists unfinished tasks whose handler list contains ',UserId,'.
			wheresql= wheresql + " and taskflag=0 and handler like '%,"+UserId+",%'";
			if(!typeid.equals("")){
				wheresql= wheresql+" and typeid='"+escapeSql(typeid)+"'";
			}
			orderby = "order by t.taskstartdate";
		}else if(viewtype==3){//查询我参与的任务
			// View 3 lists tasks the user wrote or handles, optionally limited by taskflag; -1
			// means any state.
			wheresql= wheresql + " and (writeruser='"+UserId+"' or handler like '%,"+UserId+",%')";
			if(!typeid.equals("")){
				wheresql= wheresql+" and typeid='"+escapeSql(typeid)+"'";
			}
			int taskflag = Parm.getValueInt(request, "taskflag", -1);
			if(taskflag!=-1){
				wheresql= wheresql + " and taskflag="+taskflag;
			}
			orderby = "order by t.taskstartdate";
		}else{
	        // Any other view type uses a condition that is never true, so the paged query returns
	        // no rows.
	        wheresql = "where 1>2";
		}
		
		// With both dates, the overlap condition comes from CarInfoOP.getBeginEndDateSql; with
		// only one date, a single start or end bound is added.
		if(!startdate.equals("")&&!enddate.equals("")){//任务日期间段
			wheresql = wheresql+" and "+CarInfoOP.getBeginEndDateSql("t.taskstartdate","t.taskenddate",escapeSql(startdate),escapeSql(enddate));
		}else if(!startdate.equals("")){
	        wheresql = wheresql+" and t.taskstartdate>='"+escapeSql(startdate)+"'";
		}else if(!enddate.equals("")){
			wheresql = wheresql+" and t.taskenddate<='"+escapeSql(enddate)+"'";
		}
		
		if(!title.equals("")){//如果检索了标题
	        // The title is split on spaces and any word may match: 'plan review' becomes
	        // (t.taskname like '%plan%' or t.taskname like '%review%').
	        String[] titlearry = Md5.split(title," ");
	        int titlearryLen =  titlearry.length;
	        if(titlearryLen>1){
		        String _tsql = null;
		        for(int i=0;i<titlearryLen;i++){
		        	if(_tsql==null){
		        		_tsql = "t.taskname like '%"+escapeSql(titlearry[i])+"%'";
		        	}else{
		        		_tsql = _tsql+" or t.taskname like '%"+escapeSql(titlearry[i])+"%'";
		        	}
		        }
		        wheresql = wheresql+" and("+_tsql+")";
	        }else{
		        wheresql = wheresql+" and t.taskname like '%"+escapeSql(title)+"%'";
	        }
		}
		
		String[][] values = null;
		// Offset and rows both -1 mean a single lookup by objid; the id is cut to 20 characters,
		// so a subtask id returns its parent's row.
		if(offset==-1&&rows==-1){//查询单个信息
			
			String objid = Parm.getValueStr(request, "objid", "");
			if(objid.length()>20){
				objid = objid.substring(0,20);
			}
			
			values = queryRowAndCol("select * from taskMrglist where id='"+escapeSql(objid)+"'");
		}else{
			values = queryRowAndCol(rows,offset,"t.*","t.id","taskMrglist t",wheresql,orderby);
		}
		
		int len = values==null?0:values.length;
		
		MyHash[] taskList = new MyHash[len];
		if(len>0){
			// The column names come from a query that returns no rows, and their order must match
			// select * so array2hash can pair each value with its column.
			String[] fields = queryColumnNames("select * from taskMrglist where 1>2");
			int fieldLen = fields==null?0:fields.length;
			for(int i=0;i<len;i++){
				MyHash row = array2hash(values[i], fields);
				taskList[i] = row;
				//如果是项目任务，找子任务
				int tasktype = row.get("tasktype", 0);
				// Project tasks get their subtasks, ordered by start date, under the key
				// task.childs; in view 2 only unfinished subtasks are included.
				if(tasktype==1){
					String[][] childvals = queryRowAndCol("select * from taskMrglist where superid='"+escapeSql(row.get("id"))+"'"+(viewtype==2?" and taskflag=0":"")+" order by taskstartdate");
					int childLen = childvals==null?0:childvals.length;
					MyHash[] taskchilds = new MyHash[childLen];
					for(int j=0;j<childLen;j++){
						MyHash childhash = array2hash(childvals[j], fields);
						taskchilds[j] = childhash;
					}
					row.set("task.childs", taskchilds);
				}
			}
		}
		return taskList;
	}
	/**
	 * 统计待办任务
	 * @param UserId
	 * @return
	 */
	public MyHash getToTaskCount(int UserId){
		// Maps each typeid to the count, as a string, of unfinished top-level tasks whose handler
		// list contains the user; types with no such task are absent.
		MyHash hash = new MyHash();
		String sql = "select typeid,count(id) from taskmrglist where superid='-1' and taskflag=0"
					+" and handler like '%,"+UserId+",%'"+" group by typeid";
		String[][] values = queryRowAndCol(sql);
		int len = values==null?0:values.length;
		for(int i=0;i<len;i++){
			String typeid =	values[i][0];
			String _count =	values[i][1];
			hash.set(typeid, _count);
		}
		return hash;
	}
	/**
	 * 取单条任务明细信息
	 * @param id
	 * @return
	 */
	public MyHash getoneTaskInfo(String id){
		// Expects the id to exist: with no matching row, values[0] cannot be read and an exception
		// is thrown.
		String[][] values = queryRowAndCol("select * from taskMrglist where id='"+escapeSql(id)+"'");
		String[] fields = queryColumnNames("select * from taskMrglist where 1>2");
		return array2hash(values[0],fields);
	}
	/**
	 * 将查询到的字段和值转出hash
	 * @param values
	 * @param fields
	 * @return
	 */
	public MyHash array2hash(String[] values,String[] fields){
		 // Pairs values and fields by index under lower-cased column names, so callers can read
		 // 'tasktype' whatever case the database reports; values must be at least as long as
		 // fields.
		 MyHash row = new MyHash();
		 int fieldLen = fields.length;
		//取一行数据
		for(int j=0;j<fieldLen;j++){
			String fieldname = fields[j].toLowerCase();
			String fieldvalue = values[j];
			
			 row.set(fieldname, fieldvalue);
		}
		return row;
	}
	/**
	 * 添加任务最终办理结果
	 * @param userId
	 * @param request
	 */
	public void addTaskResult(int userId,HttpServletRequest request){
		// Stores one result record for a task. When taskflag is 1, the default, it also marks the
		// task finished and, for a subtask, checks whether the parent can be closed.
		String taskid  = Parm.getValueStr(request,"objid","");
		String rolename = Parm.getValueStr(request,"rolename","");
		String finishdate = Parm.getValueStr(request,"finishdate","");
		String bljg = Parm.getValueStr(request,"bljg","");
		int taskflag = Parm.getValueInt(request,"taskflag",1);
		
		String _writedate = Md5.date("yyyyMMddHHmmss");
		
		String sql = "insert into taskbljg(taskid,id,bljg,rolename,userid,writedate,finishdate)values(?,?,?,?,?,?,?)";
		
		// The result id is the timestamp followed by Md5.md5(6), the same scheme as top-level task
		// ids.
		String id = _writedate+""+Md5.md5(6);
		
		// The bljg column receives a fixed placeholder here, and the submitted text is then passed
		// to ExecClob for the row with this id; writedate uses a 'yyyy-MM-dd HH:mm:ss' stamp,
		// unlike task rows.
		String[] value = new String[]{taskid,id,"bljg",rolename,String.valueOf(userId),Md5.date("yyyy-MM-dd HH:mm:ss"),finishdate};
		 ExecSql(sql,value);
		//更新 生成的操作结果
		 ExecClob("where id='"+id+"'","taskbljg","bljg",bljg);
		 
		 //更新任务进度
		 if(taskflag==1){
			 sql="update taskMrglist set taskflag=1,finishdate=? where id=?";
			 ExecSql(sql,new String[]{finishdate,taskid});
			 // Ids longer than 20 characters are subtasks whose first 20 characters are the parent
			 // id; once that parent has 0 unfinished subtasks, the parent gets taskflag 1 with the
			 // same finishdate.
			 if(taskid.length()>20){//子任务，来检测项目任务
				 //检测所有子任务完成的状态
				 String roottaskid = taskid.substring(0,20);
				 sql = "select count(id) from taskMrglist where superid='"+escapeSql(roottaskid)+"' and taskflag=0";
				 if(IncString.formatInt(querySingleData(sql))==0){
					 //更新项目任务为完成
					 sql = "update taskMrglist set taskflag=1,finishdate=? where id=?";
					 ExecSql(sql,new String[]{finishdate,roottaskid});
				 }
			 }
		 }
	}
	/**
	 * 获取任务的最终办理结果
	 * @param taskid
	 * @return
	 */
	public String[][] getTaskResultList(String taskid){
		// Returns the result rows for one task, newest writedate first, each with the writer's
		// name from the user table in the last column; the left join keeps rows whose user is not
		// found.
		String sql = "select b.taskid,b.id,b.bljg,b.rolename,b.userid,b.writedate,b.finishdate,u.name" 
                     +" from taskbljg b"
                     +" left join(select id,name from "+tab.get("UserInfo","RunAdmin")+") u on u.id=b.userid"
                     +" where b.taskid='"+escapeSql(taskid)+"'"
                     +" order by b.writedate desc";
		return queryRowAndCol(sql);
	}
	
	/**
	 * 统计任务记录
	 * @param tjtype 
	 * @param bean_sess
	 * @return
	 */
	public MyHash getTaskCountTj(int tjtype,Session_Bean bean_sess,HttpServletRequest request){
		// Counts tasks overlapping a date window, by default the current year, into keys of the
		// form id.typeid.suffix. tjtype 1 counts the users a manager oversees, or only the current
		// user; tjtype 2 counts per zrr.
		String startdate = Parm.getValueStr(request, "startdate", "");
		String enddate = Parm.getValueStr(request, "enddate", "");
		String currdate = Md5.date("yyyy-MM-dd");
		String currYear = currdate.substring(0,4);
		if(startdate.equals("")){
			startdate = currYear + "-01-01";
		}
		if(enddate.equals("")){
			enddate = currYear + "-12-31";
		}
		
		int userId = bean_sess.getUserid_Sess();
		
	    MyHash tjHash = new MyHash();
		
	    // Role 2 makes tjtype 1 cover all users of the managed departments; otherwise only the
	    // current user is counted.
	    int role = getRole(userId);
	    
	    String wheresql = " where "+CarInfoOP.getBeginEndDateSql("taskstartdate", "taskenddate", escapeSql(startdate), escapeSql(enddate));
	    
	    // Submitted typeid values become a quoted IN list; with none, no type filter is added
	    // here.
	    String[] typeids = Parm.getValues(request, "typeid");
	    String _typeids = null;
	    for(int i=0;i<typeids.length;i++){
	    	if(_typeids==null){
	    		_typeids = "'"+escapeSql(typeids[i])+"'";
	    	}else{
	    		_typeids = _typeids+",'"+escapeSql(typeids[i])+"'";
	    	}
	    }
	    if(_typeids!=null){
	    	wheresql = wheresql+" and typeid in("+_typeids+")";
	    }
	    
	    String[][] users = null;
	    int userlen = 0;
	    String _hands = null;
	    String targetobjids = null;
	    // For tjtype 1, each user's name goes under id.objname, and rows are limited to those
	    // whose handler list contains any of these users.
	    if(tjtype==1){
	    	if(role==2){
		    	String[][] depts = getManagerDepts(userId);
		    	int deptsLen = depts==null?0:depts.length;
		    	String deptIds = null;
		    	for(int nn=0;nn<deptsLen;nn++){
		    		if(deptIds==null){
		    			deptIds = depts[nn][0];
		    		}else{
		    			deptIds = deptIds + ","+depts[nn][0];
		    		}
		    	}
		    	users = OrgnizationImpl.getDeptUsers(this,"id,name",deptIds);
	    	}else{
	    		users = new String[][]{{String.valueOf(userId),bean_sess.getCnname_Sess()}};
	    	}
	    	userlen = users.length;
	    	for(int i=0;i<userlen;i++){
	    		String _id = users[i][0];
	    		String _name = users[i][1];
	    		if(_hands==null){
	    			_hands = "handler like '%,"+_id+",%'";
	    			targetobjids = _id;
	    		}else{
		    		_hands = _hands+" or handler like '%,"+_id+",%'";
		    		targetobjids = targetobjids+","+_id;
	    		}
	    		tjHash.set(_id+".objname", _name);
	    	}
	    	wheresql = wheresql+" and("+_hands+")";
	    }else if(tjtype==2){
	    	
	    	// Without a type filter, tjtype 2 leaves out depttask and grtask rows.
	    	if(_typeids==null)
	    	wheresql = wheresql+" and typeid not in('depttask','grtask')";
	    }
	    String  sql = "select * from taskMrglist "+wheresql;
		String[][] values = queryRowAndCol(sql);
		int len = values==null?0:values.length;
		if(len>0){
			String[] fields = queryColumnNames("select * from taskMrglist where 1>2");
			int fieldLen = fields==null?0:fields.length;
			for(int i=0;i<len;i++){
				MyHash taskinfo = array2hash(values[i], fields);
				
				String superid = taskinfo.get("superid");
				String typeid = taskinfo.get("typeid");
				String id = taskinfo.get("id");
				int taskflag = taskinfo.get("taskflag",0);
				String taskstartdate = taskinfo.get("taskstartdate");
				String taskenddate = taskinfo.get("taskenddate");
				int tasktype = taskinfo.get("tasktype",0);
				
				// Top-level project tasks are skipped. Only their subtasks, which also carry
				// tasktype 1, and plain tasks are counted.
				if(tasktype==1&&superid.equals("-1")){//项目任务不统计
					continue;
				}else{
					String finishdate = taskinfo.get("finishdate");
					int zrr = taskinfo.get("zrr",-1);
					
					if(tjtype==1){//按人
						int zbr = taskinfo.get("zbr",-1);
						String xbr = taskinfo.get("xbr");
						
						for(int k=0;k<userlen;k++){
							int _id = IncString.formatInt(users[k][0]);
							String key = null;
							// Each task counts once per user, under the first role that matches in
							// the order zrr, zbr, xbr; xbr is matched as ',id,' inside the
							// comma-wrapped xbr list.
							if(_id==zrr){
								key = _id+"."+typeid+".zrr";
							}else if(_id==zbr){
								key = _id+"."+typeid+".zbr";
							}else if((","+xbr+",").indexOf(","+_id+",")!=-1){
								key = _id+"."+typeid+".xbr";
							}
							
							if(key!=null){
								tjHash.set(key, String.valueOf(tjHash.get(key,0)+1));
								
								String key2 = null;
								// Status keys compare yyyy-MM-dd strings. A finished task gets
								// yqwc if finishdate sorts after taskenddate, else aswc; an
								// unfinished one gets yq if today sorts after taskenddate, else
								// blz. A finished task with equal dates counts as aswc.
								if(taskflag==1){//完成
									if(finishdate.compareTo(taskenddate)>0){
										key2 = _id+"."+typeid+".yqwc";
									}else{
										key2 = _id+"."+typeid+".aswc";
									}
								}else{//未完成
									if(currdate.compareTo(taskenddate)>0){
										key2 = _id+"."+typeid+".yq";
									}else{
										key2 = _id+"."+typeid+".blz";
									}
								}
								tjHash.set(key2, String.valueOf(tjHash.get(key2,0)+1));
							}
						}
						
					}else if(tjtype==2){//按责任人
						// tjtype 2 counts only by zrr, adding each new zrr once to targetobjids
						// with its name from SqlSet.UserCname; tasks with zrr 0 or less are
						// ignored.
						if(zrr>0){
							if(targetobjids==null){
								targetobjids = String.valueOf(zrr);
								tjHash.set(zrr+".objname", SqlSet.UserCname(zrr, this));
							}else if((","+targetobjids+",").indexOf(","+zrr+",")==-1){
								targetobjids = targetobjids+","+zrr;
								tjHash.set(zrr+".objname", SqlSet.UserCname(zrr, this));
							}
							
							String key2 = null;
							if(taskflag==1){//完成
								if(finishdate.compareTo(taskenddate)>0){
									key2 = zrr+"."+typeid+".yqwc";
								}else{
									key2 = zrr+"."+typeid+".aswc";
								}
							}else{//未完成
								if(currdate.compareTo(taskenddate)>0){
									key2 = zrr+"."+typeid+".yq";
								}else{
									key2 = zrr+"."+typeid+".blz";
								}
							}
							tjHash.set(key2, String.valueOf(tjHash.get(key2,0)+1));
						}
					}
				}
				
			}
		    // targetobjids is stored only when at least one row was read.
		    tjHash.set("targetobjids", targetobjids);
		}
	    
		return tjHash;
	}
	/**
	 * 员工所在本部门的主管部门-如果只是一个主管
	 * @param userId
	 * @return
	 */
	public String[][]  getManagerDepts(int userId){
		// Looks up the departments the user manages with dept_id below 10000. When there are none
		// but the user holds the department-leader permission, the user's own department from
		// SqlSet.DeptOfMan is returned as a single row.
		String q=" select dept_id  from "+tab.get("ManagerOfDept","runadmin")+" where (user_id ="+userId+") and dept_id <10000";
	    String[][] deptids = queryRowAndCol(q);
	    
	    int deptidsLen = deptids==null?0:deptids.length;
	    
	    if(deptidsLen==0){
	    	//是否是部门领导
	    	boolean yes =  new SubReadDataOP(pool).queryOneItemPermit("任务管理系统", "部门领导", "处理", userId);
			if(yes){
				int deptid = SqlSet.DeptOfMan(userId, this);
				deptids = new String[][]{{""+deptid}};
			}
	    }
	    
		return deptids;
	}
	/**
	 * 获取任务类型
	 * @return
	 */
	public String[][] getTaskTypes(){
		return getTaskTypes(-1);
	}
	/**
	 * 获取任务类型
	 * @return
	 */
	public String[][] getTaskTypes(int type){
		// A type greater than 0 filters by type, while getTaskTypes() passes -1 to list all types;
		// rows are ordered by tabindex.
		String sql = "select id,name,type from taskmgrtype "+(type>0?("where type="+type):"")+" order by tabindex";
		return queryRowAndCol(sql);
	}
	/**
	 * 获取任务类型
	 * @return
	 */
	public MyHash getTaskTypesHash(){
		// Keys are id.name and id.type for each type, plus ids holding all ids comma-joined in
		// tabindex order; ids stays null when there are no types.
		MyHash hash = new MyHash();
		String[][] arry = getTaskTypes();
		int len = arry.length;
		String ids=null;
		for(int i=0;i<len;i++){
			String id = arry[i][0];
			String name = arry[i][1];
			String type = arry[i][2];
			hash.set(id+".name", name);
			hash.set(id+".type", type);
			ids = ids==null?id:(ids+","+id);
		}
		hash.set("ids", ids);
		return hash;
	}
	
	
	private static String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil
		// becomes O''Neil. Null stays null.
		return value==null?null:value.replace("'", "''");
	}
	
	public static void main(String[] args){
		// Standalone check that prints the managed department ids for one user and how many users
		// those departments hold.
		int userId = 10008;
		TaskMgrOP taskmgrop = new TaskMgrOP(null);
		ManagerOfDept man = new ManagerOfDept(null);
		String ids = man.queryManagerDeptIdStr(userId);
		String[][] users = OrgnizationImpl.getDeptUsers(taskmgrop,"id,name",Parm.getDbQueryStr(ids,","));
		int len = users==null?0:users.length;
		System.out.println(ids+";usersLen"+len);
	}
	
}
