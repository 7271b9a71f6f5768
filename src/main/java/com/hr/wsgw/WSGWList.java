/*
 * Keeps the wsgwlist table of official documents that arrive or leave as SOAP messages. It lists
 * them by state, requeues or deletes them, and pushes them into a local workflow. exec picks one
 * of five actions from the FID request parameter. sendToWorkflow needs ExtractSOAPMSG to fill
 * controlPro from the stored message first. It then writes one snapshot row per form control into
 * GWBROWSESHOT_<year>, copies body and attachment files under gpkPath, adds the gwlist header row
 * and marks the wsgwlist row with msgtype 3. The other methods query the same tables through the
 * inherited BaseDataOP helpers.
 */
package com.hr.wsgw;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.data.SubReadDataOP;
import com.hr.io.BinaryIO;
import com.hr.jms.QueueSenderOP;
import com.hr.message.ContentType;
import com.hr.message.HRMessage;
import com.hr.message.HRMessageFactory;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SaveFormData;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class WSGWList extends BaseDataOP{
private String columnNames="TraceNumber,workflowid,gwid,taskid,title,addTime,contentType,formHeader,toHeader,msgtype,by1,by2,by3";
/**
 * Created on the first sendToWorkflow call and then reused by this instance, so controlPro holds
 * whatever the latest extract call left in it.
 */
private ExtractSOAPMSG extractor=null;
private String realPath="";
/**
 * Root folder for stored document bodies (gwglfile) and attachments (gwfj), resolved once in the
 * constructor.
 */
private String gpkPath="";
protected Object curPool=null;
public  WSGWList(Object pool,String realPath){
	super(pool);
	this.realPath=realPath;
	gpkPath=d.getGpkSavePath(this);
	this.curPool=pool;
}
 
public static void main(String args[]){
	WSGWList list=new WSGWList(null,"D:/webserver/webapps/ROOT");
	list.sendToWorkflow("2","457d21:116f616f01f:-7ffa@172.18.15.236",10391);

} 
/**
 * Each wsgwid request value is a TraceNumber of a wsgwlist row; an FID matching none of the
 * branches does nothing.
 */
public void exec(HttpServletRequest request,int userid){
	String fid=Parm.getValueStr(request,"FID","");
	if(fid.equals("inWorkflow")){
		String workflowlist=Parm.getValueStr(request,"workflowlist","");
		String []wsgwid=Parm.getValues(request,"wsgwid");
		// Every selected row goes into the same chosen workflow; a false result from
		// sendToWorkflow is ignored.
		for (int i=0;i<wsgwid.length;i++)
			sendToWorkflow(workflowlist,wsgwid[i],userid);
	}else if(fid.equals("deletegw")){
		 String []wsgwid=Parm.getValues(request,"wsgwid");
		 String delcontent=Parm.getValueStr(request,"delcontent","");
		 GwToQueue toqueue=new GwToQueue(pool,realPath);
		 for (int i=0;i<wsgwid.length;i++){
			String traceNumber=wsgwid[i];
			// The row is read before anything is deleted; temp[1] is formHeader, temp[2] by2,
			// temp[3] by5, temp[4] workflowid, temp[5] gwid and temp[6] by4, the year.
			String sql=new StringBuffer().append("select TraceNumber,formHeader,by2,by5,workflowid,gwid,by4 from wsgwlist where traceNumber='").append(traceNumber.replace("'","''")).append("'").toString();
		    String []temp=queryLine(sql );
			String toid=IncString.formatNull(temp[2]);
			// When by2 is not "-1" the cancel notice goes to by2 under the trace number kept in
			// by5; when by2 is "-1" it goes to formHeader under the row's own trace number.
			if(!toid.equals("-1"))
				traceNumber=temp[3];
			else
				toid=temp[1];
			try {
				// The GW01C notice is sent first; if it throws, the catch skips every delete for
				// this row and the loop moves on.
				toqueue.send(userid,"-1","-1",traceNumber,toid,ContentType.GW01C) ;
				sql="delete from wsgwlist where traceNumber=?";
				// Deletes by wsgwid[i], not traceNumber, because traceNumber may already have been
				// swapped for by5.
				ExecSql(sql,new String[]{wsgwid[i]});
				//将在workflow中删除的公文同步删除
				String CurrentWorkflowID=temp[4];
				String CurrentListID=temp[5];
				String yearnd=temp[6];
				String TableShotName=new StringBuffer().append("GWBROWSESHOT_").append(yearnd).toString();
				// Table names are built from by4, which sendToWorkflow sets to the year string nd;
				// workflow 12 with year nd gives GWPROCESS_12_<nd>.
				String TableProcessName = new StringBuffer().append("GWPROCESS_").append(CurrentWorkflowID).append("_").append(yearnd).toString();
				 sql=new StringBuffer().append("delete from gwlist where workflowid=").append(CurrentWorkflowID).append(" and id=").append(CurrentListID).toString();
				ExecSql(sql);
				sql=new StringBuffer().append("delete from ").append(TableProcessName).append(" where workflowid=").append(CurrentWorkflowID).append(" and listid=").append(CurrentListID).toString();
				ExecSql(sql);
			    sql=new StringBuffer().append("delete from ").append(TableShotName).append(" where workflowid=").append(CurrentWorkflowID).append(" and listid=").append(CurrentListID).toString();
				ExecSql(sql);
				//将删除说明记入发件人的记录
				if(!toid.equals("-1")){
					 sql="update  wsgwlist set by13=? where traceNumber=?";
					// Here traceNumber is the by5 value, so the delete note lands on the sender's
					// row, not the row just removed.
					ExecSql(sql,new String[]{delcontent,traceNumber});
				}
			} catch (Exception e) {	
				Log.error(this,e);
			}
		}
	}else if(fid.equals("delete123")){
		String wsgwid=Parm.getValueStr(request,"wsgwid","");
		String sql="delete from wsgwlist where traceNumber=?";
		ExecSql(sql,new String[]{wsgwid});
	}else if(fid.equals("send123")){
	    File f=null;
	    FileInputStream in=null;
	    QueueSenderOP op=null;
		try {
				// Temporary copy of the stored blob in java.io.tmpdir, named from Md5.md5(8) plus
				// SOAP.dat; the finally block removes it.
				f  = new File(System.getProperty("java.io.tmpdir", ""), new StringBuffer().append(Md5.md5(8)).append("SOAP.dat").toString());
				String wsgwid=Parm.getValueStr(request,"wsgwid","");
				super.getBlobToFile(new StringBuffer().append("select soapmsg from wsGwlist where traceNumber='").append(wsgwid.replace("'","''")).append("'").toString(),f.getAbsolutePath());
			    in=new FileInputStream(f);
			    // The soapmsg blob is rebuilt into an HRMessage and queued; msgtype becomes 1 only
			    // after the send returns without error.
			    HRMessage msg=(HRMessage) new HRMessageFactory().createMessage(null,in);
			    op=new QueueSenderOP();
			    op.send(msg);
				String sql="update wsgwlist set msgtype='1' where traceNumber=?";
				ExecSql(sql,new String[]{wsgwid});
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(this,e);
			}finally{ 
				// Stream and sender are closed in separate try blocks so a failure in one still
				// lets the other close before the file is deleted.
				try{
				    if(in!=null) in.close();
				}catch(Exception e){}
				try{
				    if(op!=null) op.close();
				}catch(Exception e){}
				if(f!=null) f.delete();
			}
	}else  if(fid.equals("gwheliu")) {
		try {
			    String wsgwid=Parm.getValueStr(request,"wsgwid","");
				String sql=new StringBuffer().append("select workflowid,gwid,formHeader,toHeader,by2,by1 from  wsgwlist  where traceNumber='").append(wsgwid.replace("'","''")).append("'").toString();
				String []value=queryLine(sql);
				String to="";
				String formHeader=value[2];
				String by2=value[4];
				String by1=value[5];
				// The GW01B reply goes to formHeader when by2 is "-1" and to by1 otherwise; the
				// local row is deleted only in the second case.
				if(by2.equals("-1"))
					to=formHeader;
				else
					to=by1;
			    String t_workflowid=value[0];
			    String t_gwid=value[1];
			    GwToQueue queue=new GwToQueue(pool,realPath);
			    if(to.length()>0) queue.send(userid,t_workflowid,t_gwid,"",to,ContentType.GW01B) ;
			    if(!by2.equals("-1")){
			    	sql="delete from  wsgwlist  where traceNumber=?";
			    	ExecSql(sql,new String[]{wsgwid});
			    }
		} catch (Exception e) {
			Log.error(this,e);
		}
	}
}
/***
 *将公文流入到 workflow
 */
 private boolean sendToWorkflow(String workflowid,String wsgwid,int userid){
     // workflowid is appended unquoted to SQL below, so anything Long.parseLong rejects stops
     // here.
     if(!isNumeric(workflowid)) return false;
     if(extractor==null) extractor=new ExtractSOAPMSG(pool,realPath);
	   try {
		// Extraction errors are logged and not rethrown; the controlPro size check below decides
		// whether to continue.
		extractor.extract(wsgwid,workflowid);

	} catch (Exception e) {
		Log.error(this,e);
		e.printStackTrace();
	}
 
		 // An empty controlPro ends the call before any row or file is written.
		 if (extractor.controlPro.size()==0) return false;
        String gwid=new StringBuffer().append(new SaveFormData(pool).getMaxid()).append("").toString();
        String firsttaskid=this.querySingleData(new StringBuffer().append("select firsttaskid from workflow where id=").append(workflowid).toString());
        // nowdate is the display timestamp stored on every row; nd is the four-digit year that
        // names the per-year tables.
        String nowdate=Md5.date("yyyy年MM月dd日HH时mm分");
        String nd=Md5.date("yyyy");
		String sql="";
		String []v=null;
		String title="";
		String [][]controlname=getFormControls(workflowid);
		if(controlname.length==0) return false;
		 Properties standarpro1=null;
	    for (int i=0;i<controlname.length;i++){
	    	  sql=new StringBuffer().append("insert into GWBROWSESHOT_").append(nd).append("(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)").append(" values(?,?,?,?,?,?,?,?)").toString();
	    	  String tname=controlname[i][0];
	    	  String tv="";
	    	  // Each control's value comes from the property set stored under this key, looked up
	    	  // by the upper-cased control name and trimmed; a missing key gives "".
	    	  standarpro1=(Properties)extractor.controlPro.get("公文XML规范");//全局参数值
	  		  if(standarpro1!=null)
	  			  tv=standarpro1.getProperty(tname.toUpperCase(),"").trim();;
	  		  if(tname.equalsIgnoreCase("BIAOTI"))
	  		  	   title=tv;
	  		  else if(tname.equalsIgnoreCase("doccontent")&&(tv.length()>0)){
	  			//复制到公文正文的相应目录中
	  			   
	  			     File tempfj=new File(tv);
	  			     // The doccontent value is a temporary file path; the file is copied to
	  			     // gpkPath/gwglfile/<nd>/<nd><Md5.md5(20)>.doc, the source is deleted, and
	  			     // only the new file name is stored.
	  			     String realpath = d.addPath(gpkPath, "gwglfile");
	  			   	 	        	 realpath=d.addPath(realpath,nd);
	  			   	 	        	String zwfilename= new StringBuffer().append(nd).append(Md5.md5(20)).append(".doc").toString();
	  			   	 	        	realpath=d.addPath(realpath,zwfilename);
	  			   	 	        	BinaryIO.copy(tempfj.getAbsolutePath(),realpath);
	  			   	 	        	tempfj.delete();
	  			   	 	            tv=zwfilename;
	  			} else if(tname.equalsIgnoreCase("gongwenfujian")&&(tv.length()>0)){
	  				//复制到公文附件表和附件目录中
	  				String att[]=Md5.split(tv,"*");
	  				String gwfjTab=new StringBuffer().append("gwfj_").append(nd).toString();
	  				//取得附件索引编号
	  				 TableIndex tx=new TableIndex(pool);
	  				for(int nn=0;nn<att.length;nn++){
	  					 // One index is fetched for each attachment and incremented by one before
	  					 // use.
	  					 int maxLsh=tx.getOkMaxID(gwfjTab,"runoffice","indextab");
	  					  maxLsh++;
	  					  String key=att[nn];
	  						File tempfj=new File(key);
	  						// Paths that are missing or not plain files are skipped, but nn still
	  						// advances, so default names keep the list position.
	  						if(tempfj.exists()&&tempfj.isFile()){
	  							String stroename= new StringBuffer().append(nd).append(tempfj.getName()).toString();
	  							String cname=new StringBuffer().append("附件").append(nn).toString();
	  							// Since nd prefixes the name, any underscore in the file name is
	  							// found; nd+"a_report.pdf" gives cname "report.pdf", and a name
	  							// without one keeps "附件"+nn.
	  							int len=stroename.indexOf("_");
	  							if(len>0)
	  								cname=stroename.substring(len+1);
	  							stroename= new StringBuffer().append(nd).append(Md5.md5(20)).append(".dat").toString();
	  							String fjsql=new StringBuffer().append("insert into gwfj_").append(nd).append("(workflowid,listid,indextab,timeflag,cname,").append("serverfilename,localcname,delflag,step)").append("values(?,?,?,?,?,?,?,?,?)").toString();
	  							// timeflag and serverfilename both get the random .dat name, cname
	  							// is a blank, localcname gets the display name, delflag is "n" and
	  							// step is "1".
	  							v = new String[]{
	  									workflowid,
	  									gwid,
	  									new StringBuffer().append(maxLsh).append("").toString(),
	  									stroename,
	  									" ",
	  									stroename,
	  									cname,
	  									"n",
	  									"1"
	  							};
	  							 ExecSql(fjsql,v);
	  							 String realpath = d.addPath(gpkPath,  "gwfj");
			  			   	 	        	 realpath=d.addPath(realpath,nd);
			  			   	 	        	realpath=d.addPath(realpath,stroename);
			  			   	 	        	BinaryIO.copy(key,realpath);
			  			   	 	        tempfj.delete();
	  						}
	  				}
	  				// Attachments live in the gwfj table, so the snapshot row for this control
	  				// stores an empty value.
	  				tv="";
	  		      }
	    	  // snlist is "0" and controlid is the 1-based position in the controlid-ordered
	    	  // control list.
	    	  v = new String[]{
	    			workflowid ,
	    			gwid,
	    			"0",
	    			new StringBuffer().append(i+1).append("").toString(),
	    			tname,
	    			tv,
	    			new StringBuffer().append(userid).append("").toString(),
	    			nowdate,
	    		};
	    	  ExecSql(sql,v);
	    }
	// Header row for the new document: sortnum and step are 0, status is "2", currenttaskid is the
	// workflow's first task, and handler is the user id wrapped in commas.
	sql = "insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid, sendtime,actorid,title,currenttaskid,status,year,handler) "
			+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	v = new String[]{
			workflowid ,
			gwid,
			"0" ,
			"0" ,
			new StringBuffer().append(userid).append("").toString() ,
			nowdate,
			new StringBuffer().append(userid).append("").toString(),
			nowdate,
			new StringBuffer().append(userid).append("").toString(),
			title,
			new StringBuffer().append("").append(firsttaskid).append("").toString(),
			"2",
			nd,
			new StringBuffer().append(",").append(userid).append(",").toString()
	};
	ExecSql(sql, v);
	// msgtype 3 puts the row in the type 3 pending list of getWSGWList; by4 keeps nd so deletegw
	// can find the year tables.
	sql = "update wsgwlist set workflowid=?,gwid=?,taskid=?,msgtype='3',by4=? where TraceNumber=?";
	ExecSql(sql, new String[]{
			workflowid,
			gwid,
			new StringBuffer().append("").append(firsttaskid).toString(),
			nd,
			wsgwid
	});
		return true;
}

private static boolean isNumeric(String value){
	if(value==null) return false;
	try{
		// Accepts anything Long.parseLong accepts after trimming, including a leading sign; null,
		// empty or out-of-range text gives false.
		Long.parseLong(value.trim());
		return true;
	}catch(NumberFormatException e){
		return false;
	}
}

/** 取流程表单的控件
 * @param workflowid
 * @return
 */
 public String[][]getFormControls(String workflowid){
	 return WSGWList.getFormControls(workflowid,this);
 }
 /**
  * Static so any BaseDataOP can reuse it; each row is {controlname, controlcnname} in controlid
  * order, and a non-numeric workflowid returns an empty array.
  */
 public static String[][]getFormControls(String workflowid,BaseDataOP op){
	if(!isNumeric(workflowid)) return new String[0][0];
	String sql=new StringBuffer().append("select f.controlname,f.controlcnname from GWFORMPERMIT f,workflow w where f.formid=w.formid and w.id=").append(workflowid).append(" order by f.controlid").toString();
	   return op.queryRowAndCol(sql);
}

/** 根据workflowid,gwid,addTime取得要发送公文的状态
* @param workflowid
* @param gwid
* @param addtime
* @return
 */
public String[][]getSendGWStatus(String workflowid,String gwid,String addtime){
	// Returns TraceNumber, by3, msgtype and by13 of outgoing rows (msgtype 1, 4, 5, 6, 7) matching
	// all three values exactly; a null argument is appended as the text null.
	String sql=new StringBuffer().append("select TraceNumber,by3,msgtype,by13 from wsgwlist where msgtype in(1,4,5,6,7) and workflowid='").append(workflowid==null?null:workflowid.replace("'","''")).append("' and gwid='").append(gwid==null?null:gwid.replace("'","''")).append("' and addTime='").append(addtime==null?null:addtime.replace("'","''")).append("'").toString();
	return queryRowAndCol(sql);
}
public int getGWStatus(String gwid){
	int Status=1;
	String status=querySingleData(new StringBuffer().append("select status from gwlist where ").append(" id='").append(gwid==null?null:gwid.replace("'","''")).append("' and sortnum='0'").toString());
	// Gives 6 when no sortnum 0 row exists or its status is "6", and 1 in every other case.
	if(status==null)
		Status=6;
	else if(status.equals("6"))
		Status=6;
	return Status;
}
/***查询公文
  @param type 公文类型
* @return
 */
public String[][]getWSGWList(int type,int page,int pagecount,int userid){
	String wheresql="";
	String orderby=" order by addTime desc";
	String tempfield="";
	String primarykey="TraceNumber";
	// Type 1 selects outgoing states, type 3 pending states 3, 8 and 9, and any other type matches
	// msgtype to the number itself.
	if(type==1){//待发
		tempfield="workflowid,gwid,title,addTime,TraceNumber,by3,msgtype";
		wheresql=" where msgtype in(1,4,5,6,7)";
		
	}else if(type==3){//待处理
		tempfield="workflowid,gwid,title,addTime,TraceNumber,by3,msgtype";
		wheresql=" where msgtype in(3,8,9)";
	}else{
		tempfield="workflowid,gwid,title,addTime,TraceNumber,by3,msgtype";
		wheresql=new StringBuffer().append(" where msgtype=").append(type).toString();
	}
	// Type 1 keeps rows whose by1 is the user; other types keep rows whose by2 is the user, and
	// users holding the receive permission also see rows whose by2 is "-1".
	switch(type){
	case 1:
		wheresql=new StringBuffer().append(wheresql).append(" and by1='").append(userid).append("'").toString();
		break;
	default:
		 boolean isadmin=new SubReadDataOP(pool).queryOneItemPermit(ItemVar.gwServiceCn,ItemVar.gwReceivePermit,ItemVar.permitName,userid);
		//取是否有公文收发权限
		if(isadmin){
			wheresql=new StringBuffer().append(wheresql).append(" and (by2='").append(userid).append("' or by2='-1')").toString();
			break;
		}else
			wheresql=new StringBuffer().append(wheresql).append(" and by2='").append(userid).append("'").toString();
	}
	   // Paged through the inherited helper keyed on TraceNumber, newest addTime first.
	   return queryRowAndCol(pagecount,page,tempfield,primarykey,"wsgwlist",wheresql,orderby);
}
/***
 * 取某一公文流程的信息
 * @param workflowid
 * @return
 */
public String[][]getWorkflow(String workflowid){
	String wheresql="";
	// Null or empty workflowid lists every workflow; a non-numeric one returns an empty array.
	if(workflowid!=null&&workflowid.length()>0){
		if(!isNumeric(workflowid)) return new String[0][0];
		wheresql=new StringBuffer().append(" and w.id=").append(workflowid).toString();
	}
	return queryRowAndCol(new StringBuffer().append("select w.id,w.name,t.workflowTypeName from workflow w,workFlowType t where t.workflowTypeId=w.sortnum ").append(wheresql).append(" order by w.sortnum").toString());
}
/**
 * 取某人作为发起人可发起的工作流程
 */
public String[][] getWFWhereIsStartor(int userId) {
	ManagerOfDept manager = new ManagerOfDept(pool);
	String deptIds = manager.queryManagerDeptIdStr(userId);
	String groupids=manager.getGroupIdStr(userId);
	String userIdStr = "";

	// The comma is added only when group ids exist; with dept ids "3,4" and group ids "9" the list
	// becomes "3,4,9".
	if (!groupids.equals("")) deptIds+=",";

	deptIds+=groupids;
	// When manager.ct() returns true the id list is replaced by 0.
	if (!manager.ct()) {
		userIdStr = new StringBuffer().append(" rm.id in(").append(deptIds).append(") ").toString();
	} else {
		userIdStr = " rm.id in(0) ";
	}

	String q = "";
	// Keeps only non-debug workflows whose first task has a role member in the id list; the user
	// id is returned as a constant column on each row.
	q = new StringBuffer().append(" select distinct wf.id as id1, wf.name as name1,wft.workflowtypename,wf.sortnum,'").append(userId).append("'").append(" from workflow wf, task t, rolemember rm,workflowtype wft ").append(" where wf.id=t.workflowid and wf.firsttaskid=t.id ").append(" and  wft.workflowtypeid=wf.sortnum and t.workflowid=rm.workflowid and t.roleid=rm.roleid ").append(" and wf.debug=0 and ").append(userIdStr).append(" order by wf.sortnum").toString();
	return queryRowAndCol(q);
}

public String getName(String email){
	// The user table name is resolved through tab.get and the email is compared with its quotes
	// doubled.
	return querySingleData(new StringBuffer().append("select name from ").append(tab.get("UserInfo","runadmin")).append(" where email='").append(email==null?null:email.replace("'","''")).append("'").toString());
}
 

}
