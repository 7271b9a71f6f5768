/*
 * Records a document's distribution between two organisation nodes in the GWSplit table of each
 * node, and keeps the status of both copies in step. execSplit copies the document's GWLIST row
 * into a new GWSplit row on the sender's node (gwtype 1) and on the receiver's node (gwtype 2),
 * both with flag 1. execReceive and returnAdvice read the row by id through the local data access
 * and update it. They then reach the sender's node through the stored fromnode and update its
 * gwtype 1 rows for the same document, sortnum and receiver, to flag 2 and flag 3 respectively.
 */
package com.hr.distribute;

import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;

/**
 * 公文拆分存取数据类
 */
public class GwSplit_DBImpl extends GwSplit
{
  /**
   * Local node data access, used by execReceive and returnAdvice to read and update the row by id.
   */
  private  BaseDataOP  baseDataOp=null;
  
  public GwSplit_DBImpl()
  { 
	 baseDataOp=new BaseDataOP(null);  
  }		
   
  public void convertToWorkflow(int gwid,int WorkFlowId,int userid)
  {
	   
  }
  
  /**
   * 公文分发处理
   * @param gwid 公文Id
   * @param sortnum 子件号
   * @param sendUser 发文用户Id
   * @param receiver 接收用户Id
   */
  public void execSplit(int gwid,int sortnum,int sendUser,int receiver)
  {
	  OrgSynch_DBImpl dbop=new OrgSynch_DBImpl();
	  String sourceNodeCode=IncString.formatNull(OrgSynch_DBImpl.getNodeCode(sendUser,baseDataOp));
	  String targetNodeCode=IncString.formatNull(OrgSynch_DBImpl.getNodeCode(receiver,baseDataOp));
	  
	  // A missing node code becomes an empty string and stops the split here. A sender and
	  // receiver on the same node are also skipped, so nothing is written.
	  if(sourceNodeCode.equals("") || targetNodeCode.equals("") || sourceNodeCode.equals(targetNodeCode)) return;
	  
	  BaseDataOP sourceop=dbop.getNodeBaseDataOP(sourceNodeCode);
	  BaseDataOP targetop=dbop.getNodeBaseDataOP(targetNodeCode);
	  
	  String sql="select WorkflowID,Id,SortNum,Step,SenderId,SendTime,ActorId,Title,CurrentTaskId,Status,Year from GWLIST Where Id="+gwid+" and sortnum="+sortnum;

	  // Only the first row found for the given id and sortnum is used; with no row nothing is
	  // written.
	  String[][]	infos=sourceop.queryRowAndCol(sql);
	  int len=(infos==null)?0:infos.length;
	  
	  if(len>0)
	  {
		int fromworkflowid=IncString.formatInt(infos[0][0]);
		int fromgwid=IncString.formatInt(infos[0][1]);
		int fromsortnum=IncString.formatInt(infos[0][2]);
		int fromgwstep=IncString.formatInt(infos[0][3]);
		int fromsendUserId=IncString.formatInt(infos[0][4]);
		String SendTime=infos[0][5];
		int fromactorId=IncString.formatInt(infos[0][6]);			
		String Title=infos[0][7];
		int fromtaskid=IncString.formatInt(infos[0][8]);
		int fromgwstatus=IncString.formatInt(infos[0][9]);
		int fromgwnd=IncString.formatInt(infos[0][10]);
		
		// Each node's id comes from TableIndex on that node's own pool, so the two copies of one
		// split may have different ids.
		TableIndex  sourceIndex=new TableIndex(sourceop.getCurPool());
		int sourcId=sourceIndex.getOkMaxID("GWSplit","RunOffice","Id");
		
		baseDataOp.querySingleData("");
		sql="select d.name,u.name,d.zipCode from DeptInfo d,UserInfo u where u.id="+sendUser+" and u.dept_id=d.id";
		
		String[][] orgInfo=sourceop.queryRowAndCol(sql);
		int orgLen=(orgInfo!=null)?orgInfo.length:0;
		
		String senduserName=null;
		// The sender name uses backslash separators. It is Dept\User when the department has a
		// zipCode, and otherwise Org\Dept\User, with Org taken from the department whose zipCode
		// equals the source node code. With no department row it falls back to SqlSet.UserCname.
		if(orgLen>0){
			String deptName=orgInfo[0][0];
			String userName=orgInfo[0][1];
			String zipCode=IncString.formatNull(orgInfo[0][2]).trim();
			
			if(zipCode.equals("")){
				String orgname=sourceop.querySingleData("select name from DeptInfo where zipCode='"+sourceNodeCode+"'");
				senduserName=orgname+"\\"+deptName+"\\"+userName;
			}
			else{
				senduserName=deptName+"\\"+userName;
			}
		}
		else{
			senduserName=SqlSet.UserCname(sendUser, sourceop);
		}
		
		
		// One timestamp is shared by both inserted rows.
		String sendtime=Md5.date("yyyy-MM-dd HH:mm:ss");
		String[] values=new String[]{String.valueOf(sourcId),Title,String.valueOf(fromgwid),String.valueOf(fromworkflowid),
									String.valueOf(fromgwnd),sourceNodeCode,String.valueOf(fromgwstatus),
									String.valueOf(fromgwstep),String.valueOf(fromtaskid),String.valueOf(fromsortnum),
									String.valueOf(sendUser),senduserName,sendtime,targetNodeCode,String.valueOf(receiver),"1","1"};
		
		sql="insert into GWSplit(id,title,fromgwid,fromworkflowid,fromgwnd,fromnode,fromgwstatus,fromgwstep,fromtaskid,fromsortnum,senduser,senduserName,sendtime,receivenode,receiveuser,flag,gwtype)"+
		   "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		   
		
		sourceop.ExecSql(sql, values);
		
		
		TableIndex  targetIndex=new TableIndex(targetop.getCurPool());
		int targetId=targetIndex.getOkMaxID("GWSplit","RunOffice","Id");
		
		// The same value array is reused for the target insert; only index 0 (id) and index 16
		// (gwtype, 1 on the source, 2 on the target) change.
		values[0]=String.valueOf(targetId);
		values[16]="2";
		
		targetop.ExecSql(sql, values);
		
	  }
	   
  }
  
  
  /**
   * 办件回复意见
   * @param objid 回复的对象Id
   * @param userId 发回意见的用户Id
   * @param returnAdvice 回复意见
   */
  public void returnAdvice(int objid,int userId,String returnAdvice)
  {
	  String sql="select fromgwid,fromworkflowid,fromgwnd,fromnode,fromgwstatus,fromgwstep,fromtaskid,fromsortnum,senduser,flag,receiveuser from GWSplit where id="+objid;
	                    
	  String[][] vals=baseDataOp.queryRowAndCol(sql);
	  		  
	  int len=(vals==null)?0:vals.length;
	  if(len>0)
	  {
		int fromgwid=IncString.formatInt(vals[0][0]);
		int fromworkflowid=IncString.formatInt(vals[0][1]);
		int fromgwnd=IncString.formatInt(vals[0][2]);
		String fromnode=IncString.formatNull(vals[0][3]);
		int fromgwstatus=IncString.formatInt(vals[0][4]);	
		int fromgwstep=IncString.formatInt(vals[0][5]);
		int fromtaskid=IncString.formatInt(vals[0][6]);
		int fromsortnum=IncString.formatInt(vals[0][7]);
		int senduser=IncString.formatInt(vals[0][8]);
		int flag=IncString.formatInt(vals[0][9]);
		int receiveuser=IncString.formatInt(vals[0][10]);
		
		String returnTime=Md5.date("yyyy-MM-dd HH:mm:ss");
		
		sql="update GWSplit set flag=3,returnUser='"+userId+"',receivetime='"+returnTime+"',returnAdvice=?"+
				" where id="+objid;
		
		baseDataOp.ExecSql(sql, new String[]{returnAdvice});
		
		// Unlike execReceive, this source-node update has no flag condition, so every matching
		// gwtype 1 row is set to 3 whatever its current flag.
		sql="update GWSplit set flag=3,returnUser='"+userId+"',receivetime='"+returnTime+"',returnAdvice=?"+
		" where gwtype=1 and fromgwid="+fromgwid+" and fromsortnum="+fromsortnum+" and receiveuser="+receiveuser;
		
		OrgSynch_DBImpl dbop=new OrgSynch_DBImpl();
		BaseDataOP fromnodeop=dbop.getNodeBaseDataOP(fromnode);
		
		fromnodeop.ExecSql(sql, new String[]{returnAdvice});
		
	  }
		
  }
  
  
  public static void main(String[] args) {
		 GwSplit_DBImpl op=new GwSplit_DBImpl();
		 
		 op.execSplit(14191, 0, 10374, 64);
		 op.execSplit(14200, 0, 10385, 64);
		 
	  }
		
  
  public void execReceive(int objid)
  {
	String sql="select fromgwid,fromworkflowid,fromgwnd,fromnode,fromgwstatus,fromgwstep,fromtaskid,fromsortnum,senduser,flag,receiveuser from GWSplit where id="+objid;
            
	String[][] vals=baseDataOp.queryRowAndCol(sql);
	  		  
	int len=(vals==null)?0:vals.length;
	if(len>0)
	{
		int fromgwid=IncString.formatInt(vals[0][0]);
		@SuppressWarnings("unused")
		int fromworkflowid=IncString.formatInt(vals[0][1]);
		@SuppressWarnings("unused")
		int fromgwnd=IncString.formatInt(vals[0][2]);
		String fromnode=IncString.formatNull(vals[0][3]);
		@SuppressWarnings("unused")
		int fromgwstatus=IncString.formatInt(vals[0][4]);	
		@SuppressWarnings("unused")
		int fromgwstep=IncString.formatInt(vals[0][5]);
		@SuppressWarnings("unused")
		int fromtaskid=IncString.formatInt(vals[0][6]);
		int fromsortnum=IncString.formatInt(vals[0][7]);
		@SuppressWarnings("unused")
		int senduser=IncString.formatInt(vals[0][8]);
		int flag=IncString.formatInt(vals[0][9]);
		int receiveuser=IncString.formatInt(vals[0][10]);
		
		String receivetime=Md5.date("yyyy-MM-dd HH:mm:ss");
		
		// Receipt applies only to a row still at flag 1, so a repeat call, or a call after
		// returnAdvice, changes nothing. The source-node update also requires flag 1.
		if(flag==1)
		{
			sql="update GWSplit set flag=2,receivetime='"+receivetime+"' where id="+objid;
			
			baseDataOp.ExecSql(sql);
			
			sql="update GWSplit set flag=2,receivetime='"+receivetime+"'"+
			" where gwtype=1 and flag=1"+
			" and fromgwid="+fromgwid+" and fromsortnum="+fromsortnum+" and receiveuser="+receiveuser;
	
			OrgSynch_DBImpl dbop=new OrgSynch_DBImpl();
			BaseDataOP fromnodeop=dbop.getNodeBaseDataOP(fromnode);
			
			fromnodeop.ExecSql(sql);

		}
		
	}
  }
}
