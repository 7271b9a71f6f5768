/*
 * Drives special document moves (changing the handler, transfer and return from transfer, jump,
 * restart, append and copy sends) and reads a document's progress history for display. Each move
 * reads state from gwlist or from the per-workflow, per-year process table
 * GWPROCESS_<workflowid>_<gwnd>. It then hands the send to a new GWSetZBR built for the same
 * document and workflow, passing one of the control codes declared here. The return from a
 * transfer, execSendToGwZhuanbanSender, reads and deletes the newest transfer record (controlid
 * -102) in that table. getGWProcessInfo and getCopyReceive share the copyTrace<gwnd> table, which
 * getGWProcessInfo creates when it is missing.
 */
package com.hr.oa.expand;

import com.hr.basic.Parm;
import com.hr.gw.GWSetZBR;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 公文控制操作类
 */
public class GWControlOP extends BaseDataOP{

	/**
	 * Control codes passed as the control argument of GWSetZBR sends; getGWProcessInfo gives the
	 * same numbers display labels. GwZhuanbanStatus is the exception: it is passed as a status,
	 * not as a control code.
	 */
	public static final int modifyDealUser=101;
	/**文件转办*/
	public static final int GwZhuanban=102;
	/**文件转办返回*/
	public static final int GwZhuanbanOnBack=106;
	/**转办反馈*/
	public static final int GwZhuanbanStatus=30;
	/**文件跳转*/
	public static final int GwJump=103;
	/**文件重新办理*/
	public static final int GwResetDeal=104;
	/**文件退回经办人员*/
	public static final int GwTuiHuiJinBanRen=105;

	public GWControlOP(Object pool) {
		super(pool);
	}
	
	
	/**
	 * Reassigns the document to receiveId and keeps the task and status read from the gwlist row
	 * with sortnum 0; nothing is sent when that row is missing.
	 */
	public void execModifyDealUser(int gwid,int workflowid,int gwnd,int receiveId,int UserId){
		String sql=new StringBuffer()
		.append("select actorid,currenttaskid,status from gwlist where id=").append(gwid)
		.append(" and sortnum=0")
		.toString();
		String[][] temp=queryRowAndCol(sql);
		int len=temp==null?0:temp.length;
		if(len>0){
			GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
			int actorid=IncString.formatInt(temp[0][0]);
			int currenttaskid=IncString.formatInt(temp[0][1]);
			int status=IncString.formatInt(temp[0][2]);
			actorid=SqlSet.getFormatUserId(actorid);
			sendop.sendGWToUser(receiveId, currenttaskid, status, modifyDealUser, UserId);
		}
	}
	

	/**
	 * Transfers the document to receiveId at its current task, but sends status GwZhuanbanStatus
	 * in place of the stored status; nothing happens when the gwlist row is missing.
	 */
	public void execGwZhuanban(int gwid,int workflowid,int gwnd,int receiveId,int UserId){
		String sql=new StringBuffer()
		.append("select actorid,currenttaskid,status from gwlist where id=").append(gwid)
		.append(" and sortnum=0")
		.toString();
		String[][] temp=queryRowAndCol(sql);
		int len=temp==null?0:temp.length;
		if(len>0){
			GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
			int actorid=SqlSet.getFormatUserId(IncString.formatInt(temp[0][0]));
			int currenttaskid=IncString.formatInt(temp[0][1]);
			int status=IncString.formatInt(temp[0][2]);
			sendop.sendGWToUser(receiveId, currenttaskid, GwZhuanbanStatus, GwZhuanban, UserId);
			
		}
	}
	
	/**
	 * Returns the controlvalue of the newest transfer record (controlid -102, highest step), the
	 * same value execSendToGwZhuanbanSender uses as the receiver of the return.
	 */
	public int getGwZhuanbanSendId(int gwid,int workflowid,int gwnd){
		String sql=new StringBuffer()
		.append(" select controlvalue from GWPROCESS_")
		.append(workflowid).append("_").append(gwnd)
		.append(" where listid=").append(gwid)
		.append(" and controlid=-").append(GwZhuanban)
		.append(" order by step desc")
		.toString();
		return IncString.formatInt(querySingleData(sql));
	}
	
	/**
	 * 发送给文件转办人
	 * @param gwid
	 * @param workflowid
	 * @param gwnd
	 * @param taskid
	 * @param sortnum
	 * @param userid
	 * @param request
	 */
	public void execSendToGwZhuanbanSender(int gwid,int workflowid,int gwnd,int taskid,int sortnum,int userid,HttpServletRequest request){
		GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
		// The form is saved first; if saving fails, nothing is sent and no record is deleted.
		boolean saveOK=sendop.saveGwInfo(sortnum, gwnd, taskid, userid, request);
		if(!saveOK){
			return;
		}
		String sql=new StringBuffer()
		.append(" select step,actionstatus,controlid,controlname,controlvalue from GWPROCESS_")
		.append(workflowid).append("_").append(gwnd)
		.append(" where listid=").append(gwid)
		.append(" and controlid=-").append(GwZhuanban)
		.append(" order by step desc")
		.toString();
		// Transfer records come newest first, and only the first row is acted on.
		String[][] zhuanbaninfo=queryRowAndCol(sql);
		int len=zhuanbaninfo==null?0:zhuanbaninfo.length;
		if(len>0){
			int send_step=IncString.formatInt(zhuanbaninfo[0][0]);
			int send_actionstatus=IncString.formatInt(zhuanbaninfo[0][1]);
			int send_controlid=IncString.formatInt(zhuanbaninfo[0][2]);
			int sendTask_controlname=IncString.formatInt(zhuanbaninfo[0][3]);
			int senderId_controlvalue=IncString.formatInt(zhuanbaninfo[0][4]);
			// Example: with two transfer records, the newest record's controlvalue user gets
			// status 30 and that record is deleted; the next call finds one record and sends
			// status 2.
			int status=len==1?2:GwZhuanbanStatus;
			sendop.sendGWToUser(senderId_controlvalue, taskid, status, 16, userid);
			//删除步骤
			sql=new StringBuffer()
			.append(" delete  from GWPROCESS_").append(workflowid).append("_").append(gwnd)
			.append(" where listid=").append(gwid)
			.append(" and step=").append(send_step)
			.append(" and actionstatus=").append(send_actionstatus)
			.append(" and controlid=").append(send_controlid)
			.append(" and controlname=").append(sendTask_controlname)
			.toString();
			// Deleting the record just used lets the next call reach the next older transfer.
			ExecSql(sql);
		}
	}

	/**
	 * A target task qualifies when an action with actiontype 3, or a name starting with 归档, leads
	 * to it, and an action of type 6 has that task as its taskid. In that case the send uses
	 * status 6 and task 9999, which getCurrDealInfo reports as having no active handler. Otherwise
	 * it uses status 2 and the given task.
	 */
	public void execGwJumpSend(int gwid,int workflowid,int gwnd,int receiveId,int receiveTaskId,int UserId){
		GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
		//检测是否是 归档、传阅、已阅
		String sql=new StringBuffer()
		.append("select t.id from Task t")
		.append(" join(select id,name,totaskid from Action where workflowid=").append(workflowid)
		.append(" and (actiontype=3 or name like '归档%')")
		.append(") a1 on a1.totaskid=t.id")
		.append(" join(select id,name,taskid from Action where workflowid=").append(workflowid)
		.append(" and type=6) a2 on a2.taskid=t.id")
		.append(" where t.workflowid=").append(workflowid).append(" and t.id=").append(receiveTaskId)
		.toString();
		int status=2;
		if(querySingleData(sql)!=null){
			status=6;
			receiveTaskId=9999;
		}
		sendop.sendGWToUser(receiveId, receiveTaskId, status, GwJump, UserId);
		
	}
	
	/**
	 * Sends to each id in the comma-separated receiveIds, with control code 18 and the given sort
	 * number.
	 */
	public void execGwAppendSend(int gwid,int workflowid,int gwnd,String receiveIds,int receiveTaskId,int UserId,int sournum){
		GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
		sendop.sendGWToUsers(Md5.split(receiveIds,","), receiveTaskId, 18, UserId, sournum);
	}
	
	/**
	 * 文件从新办理操作
	 * @param gwid
	 * @param workflowid
	 * @param gwnd
	 * @param receiveId
	 * @param receiveTaskId
	 * @param UserId
	 */
	public void execGwResetDeal(int gwid,int workflowid,int gwnd,int receiveId,int receiveTaskId,int UserId){
		//将文件移到正式库
		String sql=new StringBuffer()
		.append("select id from GWLIST where id=").append(gwid)
		.append(" and sortnum=0")
		.toString();
		// With no sortnum 0 row in GWLIST, the document is moved from the yearly table
		// GWLIST<gwnd>; the insert runs before the delete, so the row is copied before it leaves
		// that table.
		if(querySingleData(sql)==null){
			sql=new StringBuffer().append("insert into GWLIST select * from GWLIST").append(gwnd).append(" where id=").append(gwid).toString();
			ExecSql(sql);
			sql=new StringBuffer().append("delete from GWLIST").append(gwnd).append(" where id=").append(gwid).toString();
			ExecSql(sql);
		}
		GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
		// Restarts at receiveTaskId with status 2 under control 104.
		sendop.sendGWToUser(receiveId, receiveTaskId, 2, GwResetDeal, UserId);
	}
	
	public void execGwCopySend(int gwid,int workflowid,int gwnd,String receiveIds,int receiveTaskId,int UserId,int sournum){
		// Works like execGwAppendSend, but uses control 9 and also passes the year to GWSetZBR.
		GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
		sendop.sendGWToUsers(Md5.split(receiveIds,","), receiveTaskId, 9, UserId, sournum, gwnd);
	}
	
	
	/**
	 * 获取公文是年份
	 * @param gwid
	 * @return
	 */
	public int getGwYear(int gwid){
		String sql=new StringBuffer().append("select year from GWLIST WHERE id=").append(gwid).toString();
		int gwYear=IncString.formatInt(querySingleData(sql));
		// A result of -1 starts a scan of the yearly tables for the current year and the three
		// years before it, skipping any table that does not exist. The first positive year is
		// returned; failing that, the last lookup result is returned.
		if(gwYear==-1){
			//在当年及前3年的年度表中查找
			int currYear=IncString.formatInt(Md5.date("yyyy"));
			for(int i=currYear;i>=currYear-3;i--){
				if(ifExistsTab(new StringBuffer().append("GWLIST").append(i).toString())){
					sql=new StringBuffer().append("select year from GWLIST").append(i).append(" WHERE id=").append(gwid).toString();
					gwYear=IncString.formatInt(querySingleData(sql));
					if(gwYear>0){
						return gwYear;
					}
				}
			}
		}
		return gwYear;
	}
	
	/**
	 * Sends the document back to the writer of the newest step whose actionstatus is 16, 105 or
	 * negative, at that step's task (controlname), with status 10 and control 16. The loop breaks
	 * after the first row, so older matches are ignored and nothing is sent when none match.
	 */
	public void sendGWToSendUser(int gwid,int workflowid,int gwnd,int UserId){
		String sql=new StringBuffer()
		.append("select controlname as taskid,writerid as senduser ")
		.append("from gwprocess_").append(workflowid).append("_").append(gwnd)
		.append(" where listid=").append(gwid)
		.append(" and controlid=-1 and (actionstatus in(16,105) or actionstatus<0)")
		.append(" order by step desc")
		.toString();
		String[][] stepInfo=queryRowAndCol(sql);
		int stepInfoLen=stepInfo==null?0:stepInfo.length;
		for(int i=0;i<stepInfoLen;i++){
			int totaskid=IncString.formatInt(stepInfo[i][0]);
			int touser=IncString.formatInt(stepInfo[i][1]);
			GWSetZBR sendop=new GWSetZBR(pool,gwid,workflowid);
			sendop.sendGWToUser(touser, totaskid, 10, 16, UserId);
			break;
		}
	}
	
	/**
	 * 返回公文传阅信息
	 * @param gwid
	 * @param workflowid
	 * @param gwnd
	 * @param step
	 * @return
	 */
	public String[][] getCopyReceive(int gwid,int workflowid,int gwnd,int step){
		// Trace rows are left-joined to both users and departments on userid, which gives separate
		// user-name and department-name columns for the same id; a step of zero or below returns
		// every step.
		String traceTab=new StringBuffer().append("copyTrace").append(gwnd).toString();
		String sql=new StringBuffer()
		.append("select copy1.userid,u.name,d.name,copy1.deletedate ,copy1.by1 ")
		.append("from ").append(traceTab).append(" copy1")
		.append(" left join(select id,name from ").append(tab.get("UserInfo","RunAdmin")).append(")u on u.id=copy1.userid")
		.append(" left join(select id,name from ").append(tab.get("DeptInfo","RunAdmin")).append(")d on d.id=copy1.userid")
		.append(" where gwid=").append(gwid).append(step>0?new StringBuffer().append(" and step=").append(step).append("").toString():"")
		.toString();
		return queryRowAndCol(sql);
	}
	
	
	
	/**
	 * 返回公文流转信息
	 * @param gwid
	 * @param workflowid
	 * @param gwnd
	 * @return
	 */
	public String[][] getGWProcessInfo(int gwid,int workflowid,int gwnd){
		String traceTab=new StringBuffer().append("copyTrace").append(gwnd).toString();
		// Created on demand because the copycount join below reads this table.
		if(!ifExistsTab(traceTab)){
			String createSQL=Constants.BuildCreateTabSql(traceTab, TabField.copyTrace);
			ExecSql(createSQL);
		}
		String controlvalue=null;
		// DB type 2 uses convert and other types use to_char, so controlvalue is read as text for
		// the '@' split below.
		if(ConfigInfo.currentDBType==2){
			controlvalue="convert(varchar(50),g.controlvalue)";
		}else{
			controlvalue="to_char(g.controlvalue)";
		}
		// Labels are keyed 'action.' plus actionstatus. Workflow actions are stored under their
		// negated id, so a status of -12 finds action 12, while the fixed non-negative codes
		// below, including this class's control codes, get built-in labels.
		MyHash cacheHash=new MyHash();
		String actionsql=new StringBuffer().append("select id,name from action where workflowid=").append(workflowid).toString();
		String actionvalue[][]=queryRowAndCol(actionsql);
		int actionvaluelen=actionvalue==null?0:actionvalue.length;
		for(int i=0;i<actionvaluelen;i++){
			String actionId=actionvalue[i][0];
			String actionName=actionvalue[i][1];
			cacheHash.set(new StringBuffer().append("action.-").append(actionId).toString(), actionName);
		}
		cacheHash.set("action.0", "协商发送");
		cacheHash.set("action.1", "协商返回");
		cacheHash.set("action.3", "授权");
		cacheHash.set("action.4", "委托");
		cacheHash.set("action.5", "暂存");
		cacheHash.set("action.6", "结束");
		cacheHash.set("action.7", "强制返回");
		cacheHash.set("action.8", "发散");
		cacheHash.set("action.9", "抄送");
		cacheHash.set("action.10", "拒绝");
		cacheHash.set("action.11", "放弃");
		cacheHash.set("action.16", "退发送人");
		cacheHash.set("action.23", "串行流发送");
		cacheHash.set("action.232", "强制收回");
		
		cacheHash.set("action.101", "更改办理人");
		cacheHash.set("action.103", "文件跳转");
		cacheHash.set("action.106", "文件转办");
		cacheHash.set("action.102", "文件转办");
		cacheHash.set("action.104", "文件重新办理");
		cacheHash.set("action.105", "退回经办人员");
	
		// Per-year step detail table; it supplies the deadline and fallback task and action names.
		String gwsteptab=new StringBuffer().append("GWPROCESS").append(gwnd).append("_step").toString();
		String sql=new StringBuffer()
		.append("select g.step,g.actionstatus,'' as actionname,g.controlname as taskid,w.taskname,")
		.append(controlvalue).append(" as receiveid,'' as receivename")
		.append(",g.writerid as sendid,u.name as sendname,g.writetime as sendtime")
		.append(",copy1.copycount,gwstep.limitdate,gwstep.sendtaskname,gwstep.actionname,gwstep.receivetaskname")
		.append(" from gwprocess_").append(workflowid).append("_").append(gwnd).append(" g")
		.append(" left join(select listid,step,limitdate,backdate,sendtaskname,actionname,receivetaskname from ").append(gwsteptab).append(") gwstep")
		.append(" on gwstep.listid=g.listid and gwstep.step=g.step")
		.append(" left join(select id,name from ").append(tab.get("userinfo", "RunAdmin")).append(") u on u.id=g.writerid")
		.append(" left join(select id,name as taskname from task where workflowid=").append(workflowid).append(") w on w.id=g.controlname")
		
		.append(" left join(select gwid,step,count(gwid) as copycount from ").append(traceTab).append(" group by gwid,step ) copy1 on copy1.step=g.step and copy1.gwid=g.listid")
		
		.append(" where g.listid=").append(gwid)
		.append(" and g.controlid=-1")
		.append(" order by g.step")
		.toString();
		String value[][]=queryRowAndCol(sql);
		int len=value==null?0:value.length;
		// With no rows and no step table, the table is created and the query is run again, because
		// the first query joins that table.
		if(len==0&&!ifExistsTab(gwsteptab)){
			ExecSql(Constants.BuildCreateTabSql(gwsteptab, TabField.gwSetpprocessTemple));
			value=queryRowAndCol(sql);
			len=value==null?0:value.length;
		}
		
		for(int i=0;i<len;i++){
			String step=value[i][0];	
			String actionid=value[i][1];
			// Columns 2, 4 and 6 are overwritten in place, so the returned array carries the
			// resolved names. An empty label falls back to column 13 (the step table's action
			// name), and an empty task name falls back to column 12 (its send task name).
			String actionname=value[i][2]=cacheHash.get(new StringBuffer().append("action.").append(actionid).toString());
			String taskid=value[i][3];
			String taskname=value[i][4];
			if(actionname.equals("")){
				actionname=value[i][2]=value[i][13];
			}
			if(taskname.equals("")){
				taskname=value[i][4]=value[i][12];
			}
			
			//处理委托信息
			String receiveinfo=value[i][5];
			int receiveid=-1;
			String weituoinfo="";
			// controlvalue may have the form 'id@text': '10384@abc' gives receiver 10384 and
			// appends '(abc)' to the task name.
			int weituoOffset=receiveinfo.indexOf("@");
			if(weituoOffset!=-1){
				weituoinfo=new StringBuffer().append("(").append(receiveinfo.substring(weituoOffset+1)).append(")").toString();
				receiveid=IncString.formatInt(receiveinfo.substring(0, weituoOffset));
				taskname=value[i][4]=new StringBuffer().append(taskname).append(weituoinfo).toString();
			}else{
				receiveid=IncString.formatInt(receiveinfo);
			}
			String receivename=null;
			// Ids above 10000 are looked up as users and others as departments; getCurrDealInfo
			// uses the same split.
			if(receiveid>10000){
				receivename=value[i][6]=SqlSet.UserCname(receiveid,this);
			}else{
				receivename=value[i][6]=SqlSet.MyDept(receiveid,this);
			}
			String sendid=value[i][7];
			String sendname=value[i][8];
			String sendtime=value[i][9];
		}
		return value;
	}
	
	/**
	 * 返回当前办理人信息
	 * @param gwid
	 * @param workflowid
	 * @return
	 */
	public String[] getCurrDealInfo(int gwid,int workflowid,int gwnd){
		String[] values=null;
		String sql=new StringBuffer()
		.append("select actorid,currenttaskid,status from gwlist where id=").append(gwid)
		.append(" and sortnum=0")
		.toString();
		String[][] temp=queryRowAndCol(sql);
		int len=temp==null?0:temp.length;
		if(len>0){
			int actorid=IncString.formatInt(temp[0][0]);
			String actorName=null;
			int currenttaskid=IncString.formatInt(temp[0][1]);
			int status=IncString.formatInt(temp[0][2]);
			// The actor id is normalised by SqlSet.getFormatUserId before the user or department
			// split at 10000.
			actorid=SqlSet.getFormatUserId(actorid);
			if(actorid>10000){
				actorName=SqlSet.UserCname(actorid,this);
			}else{
				actorName=SqlSet.MyDept(actorid,this);
			}
			String statusname="";
			// Values are returned only for an active handler: a positive task other than 9999, a
			// non-negative status other than 6, and a positive actor. Otherwise the method returns
			// null. The result holds the actor id, task id, status and an in-progress text.
			if(currenttaskid!=9999&&status!=6&&actorid>0&&status>=0&&currenttaskid>0){
				statusname=new StringBuffer().append(actorName).append("，正在办理中……").toString();
				values=new String[]{String.valueOf(actorid),String.valueOf(currenttaskid),String.valueOf(status),statusname};
			}
		}
		return values;
	}
	
	
	
	/**
	 * Renders each Obj under OBJECT in the workflow graph XML as an absolutely positioned div at
	 * its X and y, showing images/<ImageID>.gif, the name in element role_<ID> and a selRole(ID)
	 * click; objects with ImageID '1' are skipped. Empty or unparsable XML yields an empty string,
	 * and every attribute value is HTML-encoded.
	 */
	public String getWorkFlowRoleDisplay(int wfid){
		String sql=new StringBuffer().append("select workflowxml from workflowgraph where workflowid=").append(wfid).toString();
		String workflowxml=IncString.formatNull(querySingleData(sql));
		StringBuffer html=new StringBuffer();
		if(!workflowxml.equals("")){
			Document doc=parseXml(workflowxml);
			if(doc==null){
				return html.toString();
			}
			Element root=doc.getRootElement();
			
			Element objectEl = root.getChild("OBJECT");
			List ObjList= objectEl.getChildren("Obj");
			int ObjSize= ObjList==null?0:ObjList.size();
			for(int i=0;i<ObjSize;i++){
			      Element roleEl=(Element)ObjList.get(i);
			      String ID=roleEl.getAttributeValue("ID");
			      String Name=roleEl.getAttributeValue("Name");
			      String Task=roleEl.getAttributeValue("Task");
			      String ImageID=roleEl.getAttributeValue("ImageID");
			      String X=roleEl.getAttributeValue("X");
			      String y=roleEl.getAttributeValue("y");
			      if(!ImageID.equals("1")){
				      html.append(new StringBuffer()
					  .append("<div onclick='selRole(").append(Parm.htmlEncode(ID)).append(")' class=\"tddefault\" onmouseover=\"this.className='tdover'\" onmouseout=\"this.className='tddefault'\" style='position:absolute;left:").append(Parm.htmlEncode(X)).append(";top:").append(Parm.htmlEncode(y)).append(";'>")
					  .append("<div><img src='images/").append(Parm.htmlEncode(ImageID)).append(".gif'></div>")
					  .append("<div id='role_").append(Parm.htmlEncode(ID)).append("'>").append(Parm.htmlEncode(Name)).append("</div>")
					  .append("<div>").append(Parm.htmlEncode(Task)).append("</div>")
					  .append("</div>").toString());
			      }
			}
		}
		return html.toString();
	}
	
	private Document parseXml(String xml){
		InputStream in=null;
		try{
			// Everything up to and including the declaration's '?>' is dropped, so the text is
			// parsed as UTF-8 bytes whatever encoding the declaration names.
			int offset=xml.indexOf("?>");
			if(offset!=-1){
				xml=xml.substring(offset+2);
			}
			in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			SAXBuilder saxBuilder = new SAXBuilder();
			//不加载外部实体
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return saxBuilder.build(in);
		}catch(Exception ex){
			// A parse error is printed and returned as null, which getWorkFlowRoleDisplay turns
			// into empty output.
			ex.printStackTrace();
			return null;
		}  finally  {
			try {
				in.close();
			} catch (Exception ex1) {
			}
		}
	}
	
	/**
	 * Manual entry point that runs sendGWToSendUser with fixed ids and a null pool.
	 */
	public static void main(String[] args){
		GWControlOP gwcontrolop=new GWControlOP(null);
		gwcontrolop.sendGWToSendUser(14329, 19, 2010, 10384);
	}

}
