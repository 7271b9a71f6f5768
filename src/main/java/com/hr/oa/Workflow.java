/*
 * Keeps workflow definitions in database tables: it creates, copies, renames, orders and deletes
 * workflows, and keeps their roles, tasks, actions and role members in step. It also binds a form
 * to each workflow, stored as an HTML body in gwform. The body is parsed for input, select and
 * textarea controls, which drive the per-control permission rows in gwformpermit and the
 * must-write rules in gwFormMustWrite. Many methods return JavaScript or HTML text for pages, such
 * as option-adding snippets, control arrays and labels placed beside controls. The modiFormPermit
 * setting decides in most permission queries whether rows are scoped to one workflow, by adding a
 * workflowid condition or column. The constructor first adds missing columns to the workflow
 * table, and the public fields isEmpty and MyLocalfilename carry state between calls on the same
 * instance.
 */
package com.hr.oa;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.gw.SaveDmtToFileOrDB;
import com.hr.io.BinaryIO;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.ConfigInfo;
import com.hr.util.FileOP;
import com.hr.util.FupLoadBase;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Workflow extends HrDB{
	/**
	 * Set by getJavaString: true when no stored permission rows were given and the control list
	 * was parsed from the form body instead.
	 */
	public   boolean  isEmpty=false;//gwform is empty.
	public Workflow(Object _pool)
	{
		super(_pool);
		// Runs on every construction, so later queries that sort or filter on tabindex or orgid
		// find those columns.
		checkTabIndexColumn();
	}
	
	
	/**
	 * 复制流程
	 * @param workflowid 复制的流程
	 * @param CurrentWorkflowID 目标流程
	 */
	public void copyWorkflow(int workflowid,int CurrentWorkflowID,int wforgId,int orgId_sess)
	{
		//1.删除所有CurrentWorkflow下的action,role,task,rolemember,workflowgraph
		ExecSql("delete from action where workflowid="+CurrentWorkflowID);
		// Each core table is cleared for the target and refilled from the source with only
		// workflowid swapped. Task, role and action ids keep their values, so taskid, totaskid and
		// roleid references in the copy stay consistent.
		ExecSql("insert into action(workflowid,taskid,id,name,type,totaskid,actiontype,condition,interface,selectscope) "+
			"select "+CurrentWorkflowID+",taskid,id,name,type,totaskid,actiontype,condition,interface,selectscope from action where workflowid="+workflowid);
		ExecSql("delete from role where workflowid="+CurrentWorkflowID);
		ExecSql("insert into role(workflowid,id,name) select "+CurrentWorkflowID+",id,name from role where workflowid="+workflowid);
		ExecSql("delete from task where workflowid="+CurrentWorkflowID);
		ExecSql("insert into task(workflowid,id,name,roleid) select "+CurrentWorkflowID+",id,name,roleid from task where workflowid="+workflowid);
		ExecSql("delete from rolemember where workflowid="+CurrentWorkflowID);
		  // Role members are copied only when the workflow's org equals the session org. Otherwise
		  // the target keeps its copied roles but has no members after the delete above.
		  if (wforgId==orgId_sess) {
		ExecSql("insert into rolemember(workflowid,roleid,id,sortnum) select "+CurrentWorkflowID+",roleid,id,sortnum from rolemember where workflowid="+workflowid);
		  }

		// workflowgraph is optional, and its insert has no column list, so it relies on the
		// table's columns being workflowid then workflowxml.
		if (ifExistsTab("workflowgraph")){
			ExecSql("delete from workflowgraph where workflowid="+CurrentWorkflowID);
			ExecSql("insert into workflowgraph select "+CurrentWorkflowID+",workflowxml from workflowgraph where workflowid="+workflowid);
		}

		
		String sql=null;
		// These tables are copied row by row through their column names read at run time, so no
		// column list is hard-coded here.
		String[] WFAdvicestab = {"WFActionConfig","WFEvents","WFRoleActions","WFRoleForm","WFVars"};
		TableIndex ti=new TableIndex(pool);
		for(int i=0; i< WFAdvicestab.length; i++){
			sql="select * from "+WFAdvicestab[i]+" where workflowid="+workflowid;
			String values[][]=queryRowAndCol(sql);
			// A null result counts as zero rows. Target rows are deleted only when the source has
			// rows, so the target keeps its own rows for any table where the source has none.
			int valuesLen=values==null?0:values.length;
			if (valuesLen>0){
				// The names come from the same select *, so index f lines up with values[r][f].
				String[] fieldsname=queryColumnNames(sql);
				sql="delete from "+WFAdvicestab[i]+" where workflowid="+CurrentWorkflowID;
				this.ExecSql(sql);
				//再开始插入数据
				for(int r = 0; r< valuesLen; r++){
					String[] insertvals=new String[fieldsname.length];
					sql= "insert into " + WFAdvicestab[i] +" values(";
					for(int f=0;f<fieldsname.length;f++){
						String fieldname=fieldsname[f];
						String value=values[r][f];
						if(fieldname.equalsIgnoreCase("workflowid")){//该字段值设置为目标流程值
							value=CurrentWorkflowID+"";
						}else if (fieldname.equalsIgnoreCase("id")){//该字段值根据目标流程值对应的主要字段来生成
							// Each copied row gets a fresh id from TableIndex for that table, so
							// copied ids differ from the source ids.
							value=""+ti.getOkMaxID(WFAdvicestab[i],"RunOffice","id");
						}else if(value.equals("")){
							value=null;
						}
						// Builds one placeholder per column with no column list, so the insert
						// relies on select * order; three columns give "values(?,?,?)".
						sql+=(f==0?"":",")+"?";
						insertvals[f]=value;
					}
					sql+=")";
					this.ExecSql(sql,insertvals);
				}
			}
		}
		
		//增加对流程对应表单的处理
		
		//--------1.复制表单部分--------//
		int sourceWFfirsttaskid=0;
		// newWFformid stays 0 when the source has no form, and the final update then sets the
		// target's formid to 0.
		int sourceWFformid=0,newWFformid=0;//源流程及目标流程的formId
		sql="select firsttaskid,formid from workflow where id="+workflowid;
		String[][] rVar=this.queryRowAndCol(sql);
		if(rVar!=null&&rVar.length>0){
			sourceWFfirsttaskid=IncString.formatInt(rVar[0][0]);
			sourceWFformid=IncString.formatInt(rVar[0][1]);
		}
		if (sourceWFformid>0){
			// The new form id is taken before the target's old gwform row is deleted, and it is
			// used both for the form copy and its permission rows.
			newWFformid=ti.getOkMaxID("gwform","RunOffice","id");
			ExecSql("delete from gwform where workflowid="+CurrentWorkflowID);
			ExecSql("insert into gwform(id,name,formbody,workflowid)"+
				"select "+newWFformid+",name,formbody,"+CurrentWorkflowID+" from gwform where id="+sourceWFformid);	
			//复制对应的表单权限
			ExecSql("delete from gwformpermit where workflowid="+CurrentWorkflowID);
			// Only permission rows that match both the source form and the source workflow are
			// copied, and they are rebound to the new form and the target workflow.
			ExecSql("insert into gwformpermit("+
				"formid,controlid,controlname,controlcnname,controltype,permission,workflowid"+
				")"+
				"select "+newWFformid+",controlid,controlname,controlcnname,controltype,permission,"+CurrentWorkflowID+" from gwformpermit"+
				" where formid="+sourceWFformid + " and workflowid="+workflowid);
		}
		// The target always ends with debug=0, the source's first task (0 if the source row is
		// missing) and the new form id.
		ExecSql("update workflow set debug=0,firsttaskid="+sourceWFfirsttaskid+",formid="+newWFformid+" where id="+CurrentWorkflowID);
		return;
	}
	
	/**
	 * 表单部分处理模板
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean toDealUploadForm(HttpServletRequest request, HttpServletResponse response,String RootRealPath,String tablename){
		// Resolves the upload directory under the given root; the same path is passed on so the
		// saved file can be read back.
		String CurUrl=SaveDmtToFileOrDB.getDocFilePath(RootRealPath,new MyHash(),null);
		String formname=IncString.formatNull(request.getParameter("formname1"));
		FupLoadBase fup = new FupLoadBase();
		boolean returnVar = false;
		try{
			fup.setPath(CurUrl);//附件上传目录
			fup.getOneFile(request, response);
			String formfile=fup.getSaveNameWithoutPath();//表单文件名
			// replaceform=1 overwrites the body of the workflow's current form; any other value
			// inserts a new form row.
			int replaceform=Parm.getValueInt(request,"replaceform",0);
			int workflowid=Parm.getValueInt(request,"workflowid",0);
			if (replaceform==1)
				returnVar = updateFormContent(tablename,workflowid,formname,CurUrl,formfile);
			else
				returnVar = insertIntoGwForm(tablename, formname, CurUrl, formfile,workflowid);
			
			return returnVar;
		}catch(Exception ex){
			Log.debug(ex);
			return false;
		}
	}
	/**
	 * 新增form内容
	 * @param formname
	 * @param CurUrl
	 * @param formfile
	 * @param workflowid
	 * @return
	 */
	public boolean insertIntoGwForm(String tablename,String formname,String CurUrl,String formfile,int workflowid){
		int formID=0;
		int mid=0;
		boolean returnVal=false;
		String v="";
		String smid="";
		// The new id is max(id)+1 from the given table, with an empty table treated as 0, so the
		// first form gets 1; for example, a max of 41 gives 42.
		v="select max(id) as mid from "+tablename;
		smid = querySingleData("mid",v);
		mid = IncString.formatNull(smid, 0);
		mid++;
		formID=mid;
		String ftpUrl=CurUrl;
		formfile=Parm.addPath(ftpUrl,formfile);	
		// If the uploaded file is not found, nothing is inserted and false is returned.
		if (FileOP.exists(formfile)){
			File fn=new File(formfile);
			byte[] bytes=null;
			try {
				bytes=BinaryIO.readBytesFromFile(fn);
			} catch (IOException e) {
				Log.error(e);
				return false;
			}
			// The bytes are decoded with the platform default charset before being stored as text.
			String sBytes=new String(bytes);
			//插入空字符实现插入数据库的初始化
			v="insert into "+ tablename +" values("+formID+",?,?," + workflowid +")";
			String[] vAlue=new String[2];
			vAlue[0]=formname;
			vAlue[1]=" ";
			this.ExecSql(v,vAlue);
			UpdateClob("where id="+formID,tablename,"formbody",sBytes);
			returnVal=true;
		}
		return returnVal;
	}
	
	/***返回所有封装好的数据。
	 * roleid1:必须填写权限1
	 * roleid2:必须填写权限2
	 * ..........................
	 * 
	 * **/
	public MyHash getAllMustWriteSet(int workflowid)
	{
		// Rows are ordered by roleid, so one role's rules are contiguous. str resets when the key
		// changes and grows with ';' joins. For example, rows (3,a), (3,"b,c"), (5,d) give
		// role_3="a;b,c" and role_5="d". The key is set again on every row, so it ends holding the
		// full joined string.
		MyHash mh=new MyHash();
		String sql="select roleid,mustWriteField from gwFormMustWrite where workflowid="+workflowid+" order by roleid";
		String[][] arr=queryRowAndCol(sql);
		if(arr!=null&&arr.length>0){
		    String compSign="";
		    boolean isAll=false;
		    String str="";
		    for(int j=0;j<arr.length;j++){
		    	String tempSign="role_"+arr[j][0];
		        if(!compSign.equals(tempSign)){
		        	compSign=tempSign;
		        	str="";
		        }
		    	if(str.equals("")){
		    		str=IncString.formatNull(arr[j][1]);
		    	}else{
		    		str=str+";"+IncString.formatNull(arr[j][1]);
		    	}
		    	mh.set(tempSign,str);
		    }
		}
		return mh;
	}

	/**
	 * Each returned entry is one rule, either a single control name or a comma-separated group of
	 * names.
	 */
	public String[] getOneMustWriteSet(int workflowid,int roleid)
	{
		String sql="select mustWriteField from gwFormMustWrite where workflowid="+workflowid+" and roleid="+roleid;
		return queryColumn(sql);
	}
	public String saveMustWrite(HttpServletRequest request,int CurrentWorkflowID,int CurrentFormID)
	{
		// Replaces all must-write rules of the role chosen in rolelist; allv holds one rule per
		// ';'-separated part.
		int roleid=Parm.iVar(request,"rolelist");
		String sql="delete from gwFormMustWrite where workflowid="+CurrentWorkflowID+" and roleid="+roleid;
		this.ExecSql(sql);
		String allv=Parm.sVar(request,"allv");
		String[] arr=Md5.splitOnly(allv,";");
		if(arr!=null&&arr.length>0){
			for(int j=0;j<arr.length;j++){
				String tempSet=arr[j];
				if(tempSet.trim().length()>0){
					// lsh is computed for each insert, so each row sees the max left by the
					// previous insert; an empty table yields 1.
					int maxLsh=IncString.formatNull(querySingleData("select max(lsh) from gwFormMustWrite"),0)+1;
					sql="insert into gwFormMustWrite(lsh,workflowid,roleid,mustWriteField,formid) "+
					    "values("+maxLsh+","+
					    CurrentWorkflowID+","+
					    roleid+",?,"+
					    CurrentFormID+")";
					this.ExecSql(sql,new String[]{tempSet});
				}
			}
		}
		// Always returns an empty string.
		return "";
	}
	
	/**
	 * Builds a comma-separated list of double-quoted strings, one per rule, and adds ":【label】"
	 * after each name that has a label. For example, rules "title" and "a,b" where only a has
	 * label X give "title","a:【X】,b".
	 */
	public String getScriptArrayStr(int workflowid,int roleid)
	{
		String str="";
		
		try{
		//get on one role must write set.
		String[] arr=getOneMustWriteSet(workflowid,roleid);
		//get control names of the workflow's form
		MyHash mh=getFormPermitMap(workflowid);
		
		if(arr!=null&&arr.length>0){
		    for(int j=0;j<arr.length;j++){
		    	String eName=arr[j];
		    	String lastName=eName;
		    	if(eName.indexOf(",")==-1){
		    		String cnSign=this.getCnNameSign(mh,eName);
		    		if(cnSign!=null) lastName=eName+":"+cnSign;
		    		str=this.appendQuoted(str,lastName);
		    	}else{
		    		String newStr="";
		    		String[] fieldArr=Md5.split(eName,",");
		    		for(int p=0;p<fieldArr.length;p++){
		    			String tempFieldName=fieldArr[p];
		    			String cnSign=this.getCnNameSign(mh,tempFieldName);
		    			if(cnSign!=null) {
		    				tempFieldName=tempFieldName+":"+cnSign;
		    			}
		    			newStr=this.appendComma(newStr,tempFieldName);
		    		}
		    		str=this.appendQuoted(str,newStr);
		    	}
		    }
		}
		
		}catch(Exception ex){
			// On any error the string built so far is logged and returned.
			Log.error(ex);
		}
		return str;
	}
	
	/**
	 * Joins with commas and adds no leading comma: "" plus "a" gives "a", and "a" plus "b" gives
	 * "a,b".
	 */
	private String appendComma(String beginStr,String addStr){
		if(beginStr.equals("")) beginStr=addStr;
		else beginStr=beginStr+","+addStr;
		return beginStr;
	}
	/**
	 * Wraps each part in double quotes: "" plus a gives "a", then adding b gives "a","b".
	 */
	private String appendQuoted(String beginStr,String addStr)
	{
		if(beginStr.equals("")) beginStr="\""+addStr+"\"";
		else beginStr=beginStr+",\""+addStr+"\"";
		return beginStr;
	}
	/**
	 * Maps control names to their labels for the form now bound to the workflow; with
	 * modiFormPermit only that workflow's rows are used.
	 */
	private MyHash getFormPermitMap(int workflowid)
	{
		String sql="select controlname,controlcnname from GWFORMPERMIT gf,workflow wf where gf.formid=wf.formid  and wf.id="+workflowid;
		if(UserVar.getbVal(ItemVar.modiFormPermit)){
			sql+=" and gf.workflowid=wf.id ";
		}
		String [][] gwformArr=queryRowAndCol(sql);
		MyHash mh=new MyHash();
		if(gwformArr!=null&&gwformArr.length>0){
			for(int k=0;k<gwformArr.length;k++){
				mh.set(gwformArr[k][0],gwformArr[k][1]);
			}
		}
		return mh;
	}
	/**
	 * Returns the label in 【】 brackets, or null when the name has no label or the label is blank.
	 */
	private String getCnNameSign(MyHash mh,String ename)
	{
		String cnSign=null;
		String tempSign=mh.get(ename);
		if(tempSign!=null&&tempSign.trim().length()>0){
			cnSign="【"+tempSign+"】";
		}
		return cnSign;
	}
	/**
	 * Joins rules with ';' and appends the label straight after a name, with no colon. A group
	 * rule is looked up as one whole string, so it gets a label only if the map holds that exact
	 * key.
	 */
	public String getOneMustWriteStr(int workflowid,int roleid)
	{
		String[] arr=getOneMustWriteSet(workflowid,roleid);
		MyHash mh=getFormPermitMap(workflowid);
		
		
		String str="";
		if(arr!=null&&arr.length>0){
			for(int j=0;j<arr.length;j++){
				String tempName=arr[j];
				String tempCname=mh.get(tempName);
				if(str.equals("")){
					str=tempName;
				}else{
					str=str+";"+tempName;
				}
				if(tempCname!=null&&tempCname.trim().length()>0) str=str+"【"+tempCname+"】";
			}
		}
		
		return str;
	}
	/**
	 * Emits one option per rule: the value is the raw rule text and the shown text has labels
	 * added to each name.
	 */
	public String getMustWriteOption(String formName,String ctrlname,int workflowid,int roleid)
	{
		String returnVar="";
		String[] arr=getOneMustWriteSet(workflowid,roleid);
		//get form permit info for one workflow
		MyHash mh=getFormPermitMap(workflowid);
		
		
		String text="";
		if(arr!=null&&arr.length>0){
			for(int j=0;j<arr.length;j++){
				String value=arr[j];
				
				if(value.indexOf(",")==-1){//只有一个字段
					text=value;
					String cname=this.getCnNameSign(mh,value);
					if(cname!=null) text+=cname;
				}
				else
				{
					String[] fieldArr=Md5.split(value,",");
					String newStr="";
					for(int p=0;p<fieldArr.length;p++){
						String tempField=fieldArr[p];
						String cname=this.getCnNameSign(mh,tempField);
						if(cname!=null) tempField=tempField+cname;
						newStr=this.appendComma(newStr,tempField);
					}
					text=newStr;
				}
				returnVar=returnVar+this.javaAddOption(formName,ctrlname,value,text);
			}
		}
		
		
		
		return returnVar;
	}
	
	/**
	 * 返回可写的字段有哪些
	 * **/
	public  String[][] getCanWriteFields(int workflowid,int roleid)
	{
		// permission holds ';'-separated entries; this matches the entry made of the role id and
		// the writable marker, through Constants.getLikeSql.
		String strtofind=roleid+",可写";
		String strtofind2="";
		 
		// The result rows are controlname, controlcnname, controlid; getCanWriteFieldOption and
		// cleanMustWriteForRole read column 0 as the name.
		String sql="select gf.controlname,gf.controlcnname,gf.controlid from gwformpermit gf,workflow wf where gf.formid=wf.formid  and wf.id="+workflowid+
				"       and "+Constants.getLikeSql("permission",strtofind,";");
		if(UserVar.getbVal(ItemVar.modiFormPermit)){
			sql+=" and gf.workflowid=wf.id ";
		}
		return queryRowAndCol(sql);
		
	}
	
	/**
	 * Expects rows laid out as from getCanWriteFields. The option value is the control name and
	 * the text adds 【label】 when a label exists.
	 */
	public String getCanWriteFieldOption(String[][] fields,String formName,String ctrlname)
	{
		String returnVar="";
		String str="";
		if(fields!=null&&fields.length>0){
		    for(int k=0;k<fields.length;k++){
		    	str=fields[k][0];
		    	String tempS=fields[k][1];
		    	if(tempS!=null&&tempS.trim().length()>0){
		    		str=str+"【"+tempS+"】";
		    	}
		    	returnVar=returnVar+this.javaAddOption(formName, ctrlname, fields[k][0], str);
		    }
		}
		return returnVar;
	}
	
	/**
	 * Returns JavaScript that creates an option and adds it to formName.ctrlname. Value and text
	 * are placed inside single quotes exactly as given.
	 */
	public String javaAddOption(String formName,String ctrlname,String value,String text){
		String returnVar="";
		returnVar=returnVar+"\r\n"+
		"    newoption=document.createElement('option');\r\n";
		returnVar=returnVar+"    newoption.value='"+value+"';\r\n";
		returnVar=returnVar+"    newoption.text='"+text+"';\r\n";
		returnVar=returnVar+"    "+formName+"."+ctrlname+".options.add(newoption);\r\n";
		return returnVar;
	}
	
	/**
	 * 保存数字签名控件
	 */	
	  public void updateCASign(HttpServletRequest request,int formid,int workfowid)
	  {
		  String selectCtrl=Parm.sVar(request,"ctrlename");
		  // Nothing is saved when no control is selected.
		  if(selectCtrl==null||selectCtrl.equals("")) return;
		  String by1="";
		  int isCheck=IncString.formatNull(Parm.sVar(request,"isCASign"),0);
		  int isHandSign=IncString.formatNull(Parm.sVar(request,"isHandSign"),0);
		  // by1 packs the flags: "1" for CA signing, "2" for hand signing, "12" for both and ""
		  // for neither.
		  if(isCheck>0) by1="1";
		  if(isHandSign>0) by1+="2";
		  
		  String sql="update gwformpermit set by1=?,by2=?,controlcnname=?"+
		  " where workflowid="+workfowid+" and formid="+formid+" and controlname=?";
		  // Only the selected control's row for this workflow and form is updated; by2 takes the
		  // contentCtrl parameter and the label is replaced too.
		  this.ExecSql(sql,new String[]{by1,Parm.sVar(request,"contentCtrl"),Parm.sVar(request,"ctrlcnname"),selectCtrl});
		  return;
	  }
	  
	public String[][] getCtrlNameArray(int CurrentFormID,int CurrentWorkflowID)
	{
		// Returns seven columns per control, ending with by1 and by2, in controlid order.
		String v=" select controlid,controlname,controlcnname,controltype,permission,by1,by2  from gwformpermit where formid=" + CurrentFormID;
		if (UserVar.getbVal(ItemVar.modiFormPermit))
			v+=" and workflowid="+CurrentWorkflowID;
		v+=" order by controlid";
		return queryRowAndCol(v);
	}
	public String buildJavaCtrlNameArray(int CurrentFormID,int CurrentWorkflowID,String formbody){
		String[][] sArray=this.getCtrlNameArray(CurrentFormID, CurrentWorkflowID);
		// Cursors 0 to 4 pick controlid, controlname, controlcnname, controltype and permission,
		// leaving out by1 and by2.
		return getJavaString(sArray,"0,1,2,3,4",formbody);
	}
	public String getJavaString(String[][] sArray,String displayDataCursors,String formbody)
	{
		String returnVar="";
		int ctrlid=0;
		int cpmlen=0;
		String ctrlname="";
		String ctrlcnname="";
		String ctrltype="";
		String ctrlpermit="";
		int k=0;
		String str="";
		int len=sArray.length;
		// When rows exist, isEmpty is reset to false, so a value from an earlier call does not
		// linger.
		if(len!=0) this.isEmpty=false;
		else{//get form control from form's body
			this.isEmpty=true;
			// Parsed rows have only five columns in the same order, so cursors above 4 are valid
			// only when stored rows were given.
			sArray=this.getFormInfo_HTML(formbody);
			len=sArray.length;
		} 
		// displayDataCursors lists column indexes. For example, "0,1" on row {3,title} emits
		// cpm[cpmlen]=new cpmelement('3','title'); then cpmlen++;.
		String[] cursorArr=Md5.splitOnly(displayDataCursors,",");
		for (k=0; k<len;k++ )
		{
			str="";
			for(int j=0;j<cursorArr.length;j++){
				int cur=IncString.formatInt(cursorArr[j]);
				if(str.equals("")){
					str="'"+sArray[k][cur]+"'";
				}
				else{
					str=str+",'"+sArray[k][cur]+"'";
				}
			}
			returnVar=returnVar+"cpm[cpmlen]=new cpmelement("+str+");\r\n";
			returnVar=returnVar+"cpmlen++;\r\n";
		}
		return returnVar;
	}
	
	/**
	 * 根据流程Id重新更新表单权限设置
	 * @param newFormId
	 * @param wrokFlowId
	 */
	public void updateFormInfo(String newFormId,String wrokFlowId){
		// By default the new form's _menu_ controls lose their stored permission rows along with
		// all the others.
		updateFormInfo(newFormId,wrokFlowId,true);
		return;
	}
	
	/**
	 * 根据流程Id重新更新表单权限设置
	 * ——新表单中与原表单同名的控件沿用原有的中文名称及权限设置
	 * @param newFormId
	 * @param wrokFlowId
	 * @param isDelAddctrl 为false时保留名称含_menu_的附加控件的权限信息
	 */
	public void updateFormInfo(String newFormId,String wrokFlowId,boolean isDelAddctrl){
		String v="";
		//查找原由FormID;
		v="select formid from workflow where id="+wrokFlowId;
		String oldFormId = querySingleData(v);
		
		if(oldFormId!=null){
			v=" select controlid,controlname,controlcnname,controltype,permission  from gwformpermit where formid=" + oldFormId;
			if (UserVar.getbVal(ItemVar.modiFormPermit))
				v+=" and workflowid="+wrokFlowId;
			v+=" order by controlid";
			String[][] oldArray=queryRowAndCol(v);		
			// If the old form has no permission rows, or the new body has no controls, permissions
			// are left as they are, but the workflow is still rebound at the end.
			int oldLen=oldArray.length;
			if(oldLen>0){
				String formbody=querySingleData("select formbody from gwform where id='"+newFormId+"'");
				String newArray[][]=getFormInfo_HTML(formbody);
				int newLen=newArray.length;
				if(newLen>0){
					v="delete from gwformpermit where formid="+newFormId;
					if (UserVar.getbVal(ItemVar.modiFormPermit))
						v+=" and workflowid="+wrokFlowId;
					//不重新增加附加控件时保留其原权限信息
					if(!isDelAddctrl){
						// In LIKE, underscore matches any single character, so this keeps rows
						// whose name has "menu" with at least one character on each side.
						v+=" and controlname not like '%_menu_%'";
					}
					ExecSql(v);
					for(int i=0;i<newLen;i++){
						boolean isHave=false;
						String newcontrolId=newArray[i][0];
						String ctrlname=newArray[i][1];
						String ctrlcnname=newArray[i][2];
						String ctrltype=newArray[i][3];
						String ctrlpermit=newArray[i][4];
						//比较新的标签是否在原表单中出现
						for(int j=0;j<oldLen;j++){
							String oldctrlname=oldArray[j][1];
							
							if(ctrlname.equalsIgnoreCase(oldctrlname)){
								ctrlcnname=oldArray[j][2];
								ctrlpermit=oldArray[j][4];
								break;
							}
						}
						//重新插入权限表信息
						if((ctrlcnname==null||ctrlcnname.trim().length()==0)&&(ConfigInfo.currentDBType==1)){
							ctrlcnname=" ";
						}
						v="insert into gwformpermit(formid,controlid,controlname,controlcnname,controltype,permission) values('"
						+newFormId+"','"+newcontrolId+"',?,?,?,?)";
						if (UserVar.getbVal(ItemVar.modiFormPermit))
							v="insert into gwformpermit(formid,controlid,controlname,controlcnname,controltype,permission,workflowid) values('"
								+newFormId+"','"+newcontrolId+"',?,?,?,?,"+wrokFlowId+")";
						ExecSql(v,new String[]{ctrlname,ctrlcnname,ctrltype,ctrlpermit});
					}
				}
			}		
		}
		
		v="update workflow set formid="+newFormId+" where id="+wrokFlowId;
		ExecSql(v);		
	}

/**
 * 获取表单里面的控件属性
 * 将ArrayList用二维数组输出简单
 * @param formBodyHtml
 * @return
 */
    public String[][] getFormInfo_HTML(String formBodyHtml){
    	// A null or empty body gives a zero-row array, so callers can read length safely.
    	if(formBodyHtml==null||formBodyHtml.length()==0) return new String[0][0];
    	String returnVar="";
		int ctrlid=0;
		int cpmlen=0;
		String ctrlname="";
		String ctrlcnname="";
		String ctrltype="";
		String ctrlpermit="";
		int k=0;
		String str="";
		int offsetpos=0;
		String stridlf="ID=";
		int lenID=stridlf.length();
		ArrayList cotrolArray=new ArrayList();
		int idpos=-1,equ=-1,ltpos=-1;
		int beginnum=-1;
		String tempStr="";
		String[] tempPart=null;
		String tempPartTok="";
		String sign="";
		int endnum=-1;
		// Each pass takes the text from the next '<' up to the following '>', splits it on spaces
		// and reads the tag name from the first token.
		while(formBodyHtml.indexOf("<",offsetpos)!=-1){
			sign="";
			ctrlcnname="";ctrlname="";
			beginnum=formBodyHtml.indexOf("<",offsetpos);
			endnum=formBodyHtml.indexOf(">",beginnum);
			// A tag with no closing '>' ends the scan.
			if(endnum==-1) break;
			tempStr=formBodyHtml.substring(beginnum,endnum);
			tempPart=Md5.split(tempStr," ");
			ctrltype=tempPart[0].substring(1).trim().toLowerCase();
			if(ctrltype.equals("input")||ctrltype.equals("select")||ctrltype.equals("textarea")){
			}else{
				offsetpos=endnum;
				continue;
			}
			
			for(k=0; k<tempPart.length; k++ ){
				tempPartTok=tempPart[k].trim().toUpperCase();
				// Tokens are upper-cased, so "id=" matches in any case; substring(3) drops "ID=",
				// and then quotes and '>' are stripped. For example, id="title" gives title. If a
				// tag has several ID= tokens, the last one wins.
				if(tempPartTok.startsWith(stridlf)){//ID=
					ctrlname=tempPart[k].trim().substring(3);
					ctrlname=IncString.conv(ctrlname);
					ctrlname=IncString.str_Replace(ctrlname,"\"","").trim();
					ctrlname=IncString.str_Replace(ctrlname,">","").trim();
					sign="yes";
				}
			}	
			offsetpos=endnum;
			// Tags with no id, and ids ending in DIV in any case, are skipped without using up a
			// control number.
			if(!sign.equals("yes")||ctrlname.toUpperCase().endsWith("DIV")) continue;
			//for exemption：复杂控件的中文名称。
			if(ctrlname.equals("biaoti")){
				ctrlcnname="标题";
			}
			if(ctrlname.equals("gongwenfujian")&&ctrltype.equals("input")){
				ctrltype="gwfj";
				ctrlcnname="附件";
			}
			if(ctrlname.equals("gongwenscan")&&ctrltype.equals("input")){
				ctrltype="gwscan";
				ctrlcnname="扫描件";
			}
			if(ctrlname.equals("gongwenzhengwen")&&ctrltype.equals("input")){
				//the gongwenzhengwen control is always registered as doccontent
				ctrlname="doccontent";
				ctrltype="gwdoc";
				ctrlcnname="公文正文";
			}
			//end for exemption
			ctrlid++;
			// Row layout: id, name, label, type, permission; permission is always empty here.
			String[] temp={ctrlid+"",ctrlname,ctrlcnname,ctrltype,ctrlpermit};
			cotrolArray.add(temp); 
		}
		int tempLen=cotrolArray.size();
		String[][] returnArry=new String[tempLen][];
		for(int i=0;i<tempLen;i++){
			returnArry[i]=(String[])cotrolArray.get(i);
		}
		return returnArry;
    }
	
	
	public MyHash firstTask(int CurrentWorkflowID)
	{
		String v="select w.firsttaskid,t.name,w.workflowtype from workflow w,task t "
            +" where w.id="+CurrentWorkflowID
			+" and t.workflowid=w.id and t.id=w.firsttaskid";
		// Joins the workflow with its first task. firsttaskid is stored as a string and becomes 0
		// when the value is empty.
		String[] rVar=queryLine(v);
		int firsttaskid=IncString.formatNull(rVar[0], 0);
		String firsttaskname=IncString.formatNull(rVar[1]);	
		String WorkflowType=IncString.formatNull(rVar[2]);
		MyHash val=new MyHash();
		val.set("firsttaskid",String.valueOf(firsttaskid));
		val.set("firsttaskname",firsttaskname);
		val.set("WorkflowType",WorkflowType);
		return val;
	}
	
	public MyHash wfForm(int CurrentWorkflowID)
	{
		MyHash val=new MyHash();
		String v=" select w.formid,g.name "+ 
						" from workflow w,gwform g "+ 
						" where w.id="+CurrentWorkflowID+
						" and g.id=w.formid ";
		// Returns the bound form's id and name, with an empty value turned into 0 for formid.
		String[] rVar=queryLine(v);
		int formid=IncString.formatNull(rVar[0], 0);
		String formname=IncString.formatNull(rVar[1]);
		val.set("formid",String.valueOf(formid));
		val.set("formname",formname);
		return val;
	}
	
	public boolean updateFormContent(String tablename,int workflowid,String formname,String CurUrl,String formfile){
		// Overwrites the body of the workflow's current form; a formid of 0 or none gives false
		// without reading the file.
		int formID=IncString.formatInt(querySingleData("select formid from workflow where id="+workflowid));
		//数据库中已存在formbody字段值
		boolean returnVal=false;
		if(formID>0){
			formfile=Parm.addPath(CurUrl,formfile);
			if (FileOP.exists(formfile)){
				File fn=new File(formfile);
				byte[] bytes=null;
				try {
					bytes=BinaryIO.readBytesFromFile(fn);
				} catch (IOException e) {
					Log.error(e);
					return false;
			}
				// Decoded with the platform default charset, like insertIntoGwForm.
				String sBytes=new String(bytes);
				UpdateClob("where id="+formID,tablename,"formbody",sBytes);
				returnVal=true;
			}
		}
		return returnVal;
	}
	public int delWF(HttpServletRequest request,int CurrentWorkflowID)
	{
		String returnStr="";
		String userdz=IncString.formatNull(request.getParameter("userdz"));//流程动作
		// Deletes only when userdz is DelWorkflow and returns 1; any other value returns 0 so the
		// caller can ask first. The bound gwform and gwformpermit rows are not touched here.
		if (userdz.equals("DelWorkflow")){
			String v="delete from workflow  where id="+CurrentWorkflowID;
			ExecSql(v);
			v="delete from task  where workflowid="+CurrentWorkflowID;
			ExecSql(v);
			v="delete from role  where workflowid="+CurrentWorkflowID;
			ExecSql(v);
			v="delete from rolemember  where workflowid="+CurrentWorkflowID;
			ExecSql(v);
			v="delete from action  where workflowid="+CurrentWorkflowID;
			ExecSql(v);
			v="delete from workflowgraph  where workflowid="+CurrentWorkflowID;
			ExecSql(v);
			// Must-write rows are removed only when the formMustWrite feature is on.
			if (UserVar.getbVal(ItemVar.formMustWrite)){
				v="delete from gwFormMustWrite  where workflowid="+CurrentWorkflowID;
				ExecSql(v);	
			}
			
			return 1;
		}else{ 
			//出现提示操作，让用户选
			return 0;
		}
	}
	
	public String renameWF(HttpServletRequest request,int CurrentWorkflowID)
	{
		String userdz=IncString.formatNull(request.getParameter("userdz"));//流程动作
		String newname=IncString.formatNull(request.getParameter("newname"));//新名称
		String v="";
		String workflowname="";
		String returnStr="";
		// Returns two kinds of result: a script that reloads main.jsp in the parent frame after a
		// rename, or otherwise the current name for display.
		if (userdz.equals("RenameWorkflow"))
		{
			v="update workflow set name=? where id="+CurrentWorkflowID;
			ExecSql(v,new String[]{newname});
			returnStr+="<script language='javascript'>\r\n";
			returnStr+="parent.location.replace(\"main.jsp\");\r\n";
			returnStr+=" </script>\r\n";
			return returnStr;
		}
		v="select name from workflow where id="+CurrentWorkflowID;
		workflowname=querySingleData("name",v);
		return workflowname;
	}
	
	public void submitWF(int CurrentWorkflowID)
	{
		String v="update workflow set debug=0  where id="+CurrentWorkflowID;
		ExecSql(v);
	}
	/**
	 * check if the role has member when check out
	 */
	public boolean ifAllRoleHaveMember(int CurrentWorkflowID)
	{
		// Finds roles of the workflow that have no rolemember row; any such role makes the result
		// false.
		String v="select id from role where workflowid="+CurrentWorkflowID+" and id not in(select distinct roleid from rolemember where workflowid="+CurrentWorkflowID+")";
        if(querySingleData(v)!=null) return false;
        return true;
	}
	
	public void registerWF(HttpServletRequest request)
	{
		String subtype=Parm.sVar(request,"subtype");//流程动作
		// Acts only on subtype save. It creates the table if it is absent, then empties it, so it
		// holds one row after each save.
		if (subtype.equals("save")){
			String sql="";
			if (!this.ifExistsTab("systeminfo")){
				sql=Constants.BuildCreateTabSql("systemInfo",TabField.SysTemInfo);
				ExecSql(sql);
			}
			sql="delete from systemInfo";
			ExecSql(sql);
			// Positional insert with fixed literals in the fourth and sixth places; the column
			// order follows TabField.SysTemInfo.
			sql="insert into systemInfo values(?,?,?,'00000000',?,?,'0',?)";
			ExecSql(sql,new String[]{Parm.sVar(request,"dwmcNo"),Parm.sVar(request,"hostname"),Parm.sVar(request,"ip"),
				Parm.sVar(request,"serisNo"),Parm.sVar(request,"timeout"),String.valueOf(Parm.iVar(request,"No"))});
			
		}
	}
	public MyHash addDescription(int CurrentFormID)
	{
		String v="";
		String formbody = null;
		MyHash val=new MyHash();
		StringBuffer s_buff=new StringBuffer("");
		// Returns the form body, or an error entry when it is missing, plus valStr, which holds
		// JavaScript that writes each control's name right after it in form1.
		v="select * from GWFORM where id="+CurrentFormID;
		formbody=querySingleData("formbody",v);	
		if (formbody == null){
			val.set("error","<font style='font-size:14px'>摸板不存在!</font>");
			return val;
		}
		else{
			val.set("formbody",formbody);
		}
		String ctrlname="";
		int idpos=-1,offsetpos=0,equ=-1,ltpos=-1;
		int beginnum=-1;
		String tempStr="";
		String[] tempPart=null;
		String tempPartTok="";
		String sign="";
		int endnum=-1;
		int k=0;
		String ctrltype="";
		String stridlf="ID=";
		
		// Same tag scan as getFormInfo_HTML, without its special cases for biaoti and the gongwen
		// controls.
		while(formbody.indexOf("<",offsetpos)!=-1){
			sign="";
			beginnum=formbody.indexOf("<",offsetpos);
			endnum=formbody.indexOf(">",beginnum);
			if(endnum==-1) break;
			tempStr=formbody.substring(beginnum,endnum);
			tempPart=Md5.split(tempStr," ");
			ctrltype=tempPart[0].substring(1).trim().toLowerCase();
			if(ctrltype.equals("input")||ctrltype.equals("select")||ctrltype.equals("textarea")){
			}else{
				offsetpos=endnum;
				continue;
			}
			for(k=0; k<tempPart.length; k++ ){
				tempPartTok=tempPart[k].trim().toUpperCase();
				if(tempPartTok.startsWith(stridlf)){//ID=
					ctrlname=tempPart[k].trim().substring(3);
					ctrlname=IncString.conv(ctrlname);
					ctrlname=IncString.str_Replace(ctrlname,"\"","").trim();
					ctrlname=IncString.str_Replace(ctrlname,">","").trim();
					sign="yes";
				}
			}	
			offsetpos=endnum;
			if(!sign.equals("yes")||ctrlname.toUpperCase().endsWith("DIV")) continue;
			// For control title this emits
			// if(form1.title!=null)form1.title.insertAdjacentHTML('AfterEnd',...title...);
			s_buff.append("if(form1."+ctrlname+"!=null)"+"form1."+ctrlname+".insertAdjacentHTML('AfterEnd','<font color=#000000 size=-2>"+ctrlname+"</font>');\r\n");
		}
		val.set("valStr",s_buff.toString());
		return val;
	}
	
	public String setWFPermit(HttpServletRequest request,int CurrentFormID,int CurrentWorkflowID)
	{
		String v="";
		String userdz=Parm.sVar(request,"userdz");//流程动作
		String allv=Parm.sVar(request,"allv");//权限设置
		// Permission rows are rewritten only for the SetPermission action; the must-write cleanup
		// and the returned body apply either way.
		if (userdz.equals("SetPermission")){
			// by1 and by2 are saved by control name before the delete, so the rewrite keeps the
			// signature settings of controls that keep their name.
			String sql="select controlname,by1,by2 from gwformpermit where  formid="+CurrentFormID;
			if (UserVar.getbVal(ItemVar.modiFormPermit)){
				sql+=" and workflowid="+CurrentWorkflowID;
			}
			String[][] byArr=queryRowAndCol(sql);
			MyHash nameToBy1=new MyHash();
			MyHash nameToBy2=new MyHash();
			if(byArr!=null&&byArr.length>0){
			   for(int j=0;j<byArr.length;j++){
			      String tempN=byArr[j][0];
			      String tempby1=byArr[j][1];
			      String tempby2=byArr[j][2];
			      nameToBy1.set(tempN,tempby1);
			      nameToBy2.set(tempN,tempby2);
			   }
			}
			v="delete from gwformpermit where formid="+CurrentFormID;
			if (UserVar.getbVal(ItemVar.modiFormPermit))
				v+=" and workflowid="+CurrentWorkflowID;
			ExecSql(v);
			// allv is split on '*', and the part before the first '*' is skipped. Each group of
			// five tokens is controlid, name, label, type, permission. For example,
			// "*1*title*T*input*w" fills tempValue at g=1..5 and inserts at g=5; a trailing
			// partial group is never inserted.
			String[] tempStr=Md5.split(allv,"*");
			String[] tempValue=new String[5];
			int num=0;
			for(int g=1;g<tempStr.length;g++){
				tempValue[num]=tempStr[g];
				num++;
				if (g%5==0) {
					String tempN=tempValue[1];
					String cnname=tempValue[2];
					if((cnname==null||cnname.trim().length()==0)&&(ConfigInfo.currentDBType==1)){
						cnname=" ";
					}
					String By1=nameToBy1.get(tempN);
					String By2=nameToBy2.get(tempN);
					v="insert into gwformpermit(formid,controlid,controlname,controlcnname,controltype,permission,by1,by2) values("
					+CurrentFormID+","+IncString.formatInt(tempValue[0])+",?,?,?,?,?,?)";
					// The workflowid column is written only when modiFormPermit is on and the
					// workflow id is positive.
					if (UserVar.getbVal(ItemVar.modiFormPermit)&&CurrentWorkflowID>0)
						v="insert into gwformpermit(formid,controlid,controlname,controlcnname,controltype,permission,by1,by2,workflowid) values("
						+CurrentFormID+","+IncString.formatInt(tempValue[0])+",?,?,?,?,?,?,"+CurrentWorkflowID+")";
					ExecSql(v,new String[]{tempValue[1],cnname,tempValue[3],tempValue[4],By1,By2});
					num=0;
				}
			}
		}
		//clean 不可写的 月 必须写的。
		if (UserVar.getbVal(ItemVar.formMustWrite)){
			//clean the ,must write set where, array is false.
			this.cleanMustWriteForForm(CurrentFormID);
		}
		v="select formbody from GWFORM where id="+CurrentFormID;
		return querySingleData("formbody",v);
	}
	
	private void cleanMustWriteForForm(int CurrentFormID)
	{
		// Checks every workflow bound to the form and each of its roles, comparing their
		// must-write rules with the fields now writable.
		String[] wfIDs=this.queryColumn("select id from workflow where formid="+CurrentFormID);
		if(wfIDs!=null&&wfIDs.length>0){
		   for(int p=0;p<wfIDs.length;p++){
		      int wfID=IncString.formatInt(wfIDs[p]);
		      String[] roleIDs=this.queryColumn("select id from role where workflowid="+wfID);
		      if(roleIDs!=null&&roleIDs.length>0){
		    	  for(int pp=0;pp<roleIDs.length;pp++){
		    		  int roleID=IncString.formatInt(roleIDs[pp]);
		    		  //get must write info from a worklow for a role.
		    		  String[][] canWriteField=this.getCanWriteFields(wfID,roleID);
		    		  String[] mustWriteField=getOneMustWriteSet(wfID,roleID);
		    		  this.cleanMustWriteForRole(canWriteField,mustWriteField,wfID,roleID);
		    	  }
		      }
		   }
		}
	}
	
	private void cleanMustWriteForRole(String[][] canWriteField,String[] mustWriteField,int wfid,int roleid)
	{
	    MyHash mh=new MyHash();	
	    try{
		// With no rules there is nothing to check; writable control names go into a lookup set.
		if(mustWriteField==null||mustWriteField.length==0) return;
		String sql="";
		if(canWriteField!=null&&canWriteField.length>0){
			for(int k=0;k<canWriteField.length;k++){
			   String tempField=canWriteField[k][0];
			   if(tempField!=null&&tempField.length()>0) mh.set(tempField,"1");
			}
		}
		for(int q=0;q<mustWriteField.length;q++){
			String tempField=mustWriteField[q];
			if(tempField==null) continue;
			// A single-name rule is deleted when the name is not writable.
			if(tempField.indexOf(",")==-1){
				String info=mh.get(tempField);
				if(info==null||(!info.equals("1"))){
					//should clean.
					sql="delete from gwFormMustWrite where roleid="+roleid+
					" and workflowid="+wfid+
					" and mustWriteField='"+tempField+"'";
					this.ExecSql(sql);
				}
			}else{
				// A group rule is rebuilt from its writable parts and deleted unless every part
				// stays writable. For example, "a,b" with only a writable gives "a", which
				// differs, so it is deleted.
				String[] fieldArr=Md5.split(tempField,",");
				String newValStr="";
				for(int j=0;j<fieldArr.length;j++){
					String partField=fieldArr[j];
					String info=mh.get(partField);
					if(info!=null&&info.equals("1")){
						newValStr=appendComma(newValStr,partField);
					}
				}
				if(!newValStr.equals(tempField)){
			        sql="delete from gwFormMustWrite where roleid="+roleid+
			        " and workflowid="+wfid+
			        " and mustWriteField='"+tempField+"'";
			        this.ExecSql(sql);
				}
			}
		}
	    }catch(Exception ex){
	    	Log.error(ex);
	    }
	}
	
	public String[][] waitSelectWF(int CurrentWorkflowID)
	{
		return this.waitSelectWF(CurrentWorkflowID,-1);
	}
	
	public String[][] waitSelectWF(int CurrentWorkflowID,int orgid)
	{
		// Lists every other workflow; an orgid of 0 or less applies no org filter.
		return queryRowAndCol("select id,name from workflow where id<>"+CurrentWorkflowID+(orgid>0 ? " and orgid="+orgid: ""));
	}
	
	
	public String workflowName(int CurrentWorkflowID)
	{
		String v= "select name from workflow where id="+CurrentWorkflowID;
		return querySingleData(v);
	}
	
	public String[][] workflowInfo(int CurrentWorkflowID)
	{
		String v= "select id,name from role where workflowid="+CurrentWorkflowID;
		return queryRowAndCol(v);
	}
	public String[][] getworkflowType(){
		return queryRowAndCol("select * from workflowType");
	}
	public String[][] getWrokFlowList(){
		return this.getWrokFlowList(-1);
	}
	public String[][] getWrokFlowList(int orgid){
		// Each workflow's type name is found by matching sortnum to workflowtypeid; the list is
		// ordered by tabindex, which updateWorkflowSort sets.
		String v="select wf.id,wf.name,wf.debug,wt.workflowtypename,wf.workflowtype"  
			+" from WORKFLOW wf,workflowtype wt" 
			+" where wt.workflowtypeid=wf.sortnum"+(orgid>0 ? " and wf.orgid="+orgid : "")+" order by wf.tabindex";
		return queryRowAndCol(v);
	}
	public int addWorkFlow(String wfname,String wftype,String workflowtype){
	    // Without an org argument, new workflows go to orgid 1.
	    return this.addWorkFlow(wfname,wftype,workflowtype,1);	
	}
	public int addWorkFlow(String wfname,String wftype,String workflowtype,int orgid){
		String v0="select max(id) as maxid from workflow";
		String smaxid=querySingleData("maxid",v0);
		String sql="";
		// The new id is max(id)+1, and a negative parse is clamped to 0 first, so the first id is
		// at least 1.
		int maxid=IncString.formatInt(smaxid);
        if (maxid < 0)  maxid=0;
		maxid++;
		int wfid=maxid;
		// A new workflow starts in debug mode (debug=1), with no form and firsttaskid 0.
		v0="insert into workflow(id,name,firsttaskid,sortnum,debug,formid,workflowtype,orgid) values("+maxid+",'"+
			wfname+"',0,"+wftype+",1,0,'"+workflowtype+"',"+orgid+")";		
		ExecSql(v0);
		// A "free" workflow gets role 1 and task 1 owned by that role, and task 1 is made the
		// first task.
		if (workflowtype.equals("free")){
			sql="insert into role(workflowid,id,name) values("+maxid+",1,'"+"拟稿人"+"')";
			ExecSql(sql);
			sql="insert into task(workflowid,id,name,roleid) values("+maxid+",1,'拟稿',1)";
			ExecSql(sql);
			sql="update workflow set firsttaskid = 1 where id ="+maxid;
			ExecSql(sql);
		}
		return wfid;
	}
	
	public String[] getWorkFlowInfo(String workflowid){
		return queryLine("select * from workflow where id="+workflowid);
	}
	
	public String getWorkFlowXML(String CurrentWorkflowID)
	{
		return querySingleData("select workflowxml from workflowgraph where workflowid="+CurrentWorkflowID);
	}
	public String[][] getAllGwForm(){
		return getAllGwForm(-1);
	}
	public String[][] getAllGwForm(int workflowid){
		String wheresql=workflowid>0 ? " where workflowid="+workflowid : ""; 
		String v="select gf.id,gf.name from gwform gf"+wheresql;
		String[][] rVar=null;
		try{
			// If the query fails, the workflowid column is added to gwform and the query runs
			// again with queryRowAndCol.
			rVar=myRC(v);
		}catch(Exception ex){
			String altersql="alter table gwform add workflowid int";
			this.ExecSql(altersql);
			rVar=this.queryRowAndCol(v);
		}
		return rVar;
	}
	
	public void deldetGwForm(String formlist){
		String v="";		
		// Workflows using the form are unbound first, then the form and its permission rows are
		// removed.
		v="update workflow set formid=0 where formid="+formlist;
		ExecSql(v);		
		v="delete from gwform where id="+formlist;
		ExecSql(v);
		v="delete from gwformpermit where formid="+formlist;
		ExecSql(v);
	}
	
	public String[][] getWorkFlowRoleList(String workflow_id){
		String v="select distinct r.id,r.name,t.name as taskname "
		+" from role r,task t "
		+" where r.workflowid="+workflow_id
		+" and t.workflowid=r.workflowid and t.roleid=r.id "
		+" order by r.id";
		return queryRowAndCol(v);
	}
	
	public String[][] getWorkFlowRoleMember(String workflow_id,String roleid,int type){
		String v="";
		// type 1 lists department names, type 2 lists group names, and any other value lists user
		// names, each ordered by sortnum.
		if(type==1){ //部门
			v="select u.name,rm.id from rolemember rm,"+tab.get("Deptinfo","runadmin")+" u"
			+"  where rm.workflowid="+workflow_id+" and  rm.roleid="+roleid+" and"
			+"  u.id=rm.id order by rm.sortnum";
		}
		else if(type==2){ //多岗
			v="select u.group_name,rm.id  from rolemember rm,"+tab.get("GROUPLIST","RunAdmin")
			+" u where rm.workflowid="+workflow_id+" and rm.roleid="+roleid
			+" and u.group_id=rm.id order by rm.sortnum";
		}
		else{//个人
		 	v="select u.name,rm.id  from rolemember rm,"+tab.get("Userinfo","runadmin")+" u"
		 	+" where rm.workflowid="+workflow_id+" and rm.roleid="+roleid
		 	+" and u.id=rm.id order by rm.sortnum";	
		}
		
		return queryRowAndCol(v);
	}
	
	
	public void addRoleMember(int workflow_id,HttpServletRequest request){
		String okcp=IncString.formatNull(request.getParameter("okcp"));
		String v_role=IncString.formatNull(request.getParameter("v_role"));
		String rolelist=IncString.formatNull(request.getParameter("rolelist"));
		String v="";
		// Only for okcp "cp". It replaces the role's members with the ':'-separated ids in v_role,
		// and each id's position (from 0) becomes its sortnum. The insert assumes the column order
		// workflowid, roleid, id, sortnum.
		if(okcp.equals("cp")){
			String[] tempStr=Md5.split(v_role,":");
		    v="delete from rolemember where workflowid="+workflow_id
		    +" and roleid=?";
		    ExecSql(v,new String[]{rolelist});
		    String id="";
		    for(int j=0;j < tempStr.length;j++){
		    	id=tempStr[j];
		    	v="insert into rolemember values("+workflow_id
		    	+",?,?,"+j+")";
		    	ExecSql(v,new String[]{rolelist,id});
		    }	
		}
	}

	public String getTaskName(int workFlowID,int taskID){
		   String sql="select name from task where workflowid="+workFlowID+" and id="+taskID;
		   return IncString.formatNull(this.querySingleData(sql));
	}

	
//从流程设计器中获得同意时的id表，当找不到时为null
public String[] getCanNextOnHuiQian(int workFlowID,int CurrentTaskID){
  String sql="select id from action where taskid="+CurrentTaskID+" and (actiontype=9 or actiontype=1) and workflowid="+workFlowID;
  String[] arr=this.queryColumn(sql);
  // Returns null when no action of type 1 or 9 exists or the first id is negative.
  if(arr==null||arr.length==0||IncString.formatInt(arr[0])<0) return null;
  return arr;
}

//判断是否显示会签批件
public boolean isDisplayConferAdviceButton(int workFlowID,int listID,int sortnum,int UserId_sess){
	boolean exec=false;
	// The advice table is named from the document's year in gwlist; true when the user wrote an
	// entry or appears as its controlid.
	String sql="select year from gwlist where id='"+listID+"'";
	String gwyear=querySingleData(sql);	
	String perAdviceTab="GWPersonAdvice_"+gwyear;
	sql="select listid from "+perAdviceTab+" where listid="+listID+" and (writerid="+UserId_sess+" or  controlid='"+UserId_sess+"')";
	return querySingleData(sql)!=null; 
}



//获得拟稿人
public int getWhoSendToMeForConfer(int listID,int UserId_sess){
	  // Reads the sender of the user's own row for this document with status 0 and sortnum 0; an
	  // empty result goes through formatInt.
	  String sql="select senderid from gwlist where    id="+listID+" and actorid="+
	  UserId_sess+" and status=0 and sortnum=0 ";
	  return IncString.formatInt(querySingleData(sql));
}

/**
 * Must be set before getConferAdvice is called with gwid 0; there it replaces the listid filter
 * with an snlist match.
 */
public String MyLocalfilename=null;
public String[][] getConferAdvice(int gwid,String gwnd,int sortnum,String controlname,int CurrentStatus,int userid){
	String addSQL=" gwp.listid="+gwid;
	if(gwid==0){//gwid为0时按snlist查询
		// With gwid 0 and no file name set, there is nothing to match and null is returned.
		if(MyLocalfilename==null) return null;
		addSQL="   snlist='"+MyLocalfilename+"'";
	}
	String perAdviceTab="GWPersonAdvice_"+gwnd;
	String sql="SELECT gwp.controlname, gwp.controlvalue, gwp.writetime, gwp.writerid, uinfo.Name FROM "+perAdviceTab+" gwp,"+tab.get("USERINFO","RunAdmin")+" uinfo"+
	" where gwp.writerid = uinfo.ID"+
	" and "+addSQL+
	" and gwp.controlname='"+controlname+"'"+
	" and (gwp.writerid="+userid+" or gwp.controlid="+userid+") ";
	sql+=" order by gwp.writetime";
	return this.queryRowAndCol(sql);
	
}

//是否是有权阅览批件的用户
public boolean isViewAdvice(int workFlowID,int listID,int sortnum,int UserId_sess){
	boolean exec=false;
	String sql="select year from gwlist where id='"+listID+"'";
	String gwyear=querySingleData(sql);
	try{
     	// True only when copyTrace for that year has a row for this document sent by the user with
     	// ":234:" in gwTitle.
     	if(gwyear!=null){
			sql="select gwID from copyTrace"+gwyear+" where gwID='"+listID+"'"+" and senderID='"+UserId_sess+"'"+
			" and gwTitle like '%:234:%'";
			if(querySingleData(sql)!=null){
		      exec=true;
			}
     	}
	}catch(Exception ex){
		Log.error(this,ex);
	}
	return exec;
}

//获得是否有权添加批件
public boolean isCanAddAdvice(int workFlowID,int listID,int sortnum,int UserId_sess){
	boolean  exec=false;
	String sql="select year from gwlist where id='"+listID+"'";
	String gwyear=querySingleData(sql);
	try{
      if(gwyear!=null){
		 sql="select gwTitle from copyTrace"+gwyear+" where gwID='"+listID+"'"+" and by2='"+sortnum+"'"+
		 " and UserID='"+UserId_sess+"'"+" and gwTitle like '%:234:%'";
		 String gwTitle=querySingleData(sql);
		 // A missing row raises an exception, which the catch below wraps again and rethrows.
		 if(gwTitle==null) throw new RuntimeException("不是并行办理！");
		 // gwTitle is read as title:actiontype:sender:totaskid; the result is true when the
		 // document's current actor is that sender.
		 String[] temp=Md5.split(gwTitle,":");
		 String title=temp[0];
		 String actiontype=temp[1];
		 String sender=temp[2];
		 String totaskid=temp[3];

		 sql="select id from gwlist where id='"+listID+"' and actorid='"+sender+"'";
		 if(querySingleData(sql)!=null) exec=true;
       }
	   return exec;
	}catch(Exception ex){
		throw new RuntimeException(ex);
	}
}


//用于签发批件和阅览批件控件
public String[][] getCopyAdvice(int gwid,String gwnd,int sortnum,String controlname,int CurrentStatus,int userid){
	String perAdviceTab="GWPersonAdvice_"+gwnd;
	String copytrace="copytrace"+gwnd;
	String sql="SELECT gwp.controlname, gwp.controlvalue, gwp.writetime, gwp.writerid, uinfo.Name FROM "+perAdviceTab+" gwp,"+tab.get("USERINFO","RunAdmin")+" uinfo"+
	" where gwp.writerid = uinfo.ID"+
	" and gwp.listid="+gwid+
	" and gwp.controlname='"+controlname+"'";
	// At status 9, the advice shown is from the user who sent this copy and everyone that sender
	// copied to; otherwise it is from the user and everyone the user copied to.
	if(CurrentStatus==9){
		int sendid=IncString.formatInt(querySingleData("select senderid from "+copytrace+
		" where gwID="+gwid+" and by2="+sortnum+" and UserID="+userid));
		sql+=" and(  gwp.writerid="+sendid+" or gwp.writerid in("+" select UserID from "+copytrace+" where gwID="+gwid+" and senderid="+sendid+"))";
	}else{
		sql+=" and (  gwp.writerid="+userid+" or gwp.writerid in("+" select UserID from "+copytrace+" where gwID="+gwid+" and senderid="+userid+") )";
	}
	sql+=" order by gwp.lsh";
	return queryRowAndCol(sql);
}	

public static void main(String[] args)throws Exception{
	// Prints the absolute form of a fixed path.
	System.out.println(new File("/home/log20011").getAbsoluteFile());
}


public void updateWorkflowSort(String[] ids){
	// Stores each workflow's position, counting from 1, as its tabindex; ids {"7","3"} give 7
	// tabindex 1 and 3 tabindex 2.
	for(int i=0;i<ids.length;i++){
		ExecSql("update workflow set tabindex="+(i+1)+" where id='"+ids[i]+"'");
	}
}

//adds the tabindex, orgid and spare columns to older workflow tables
private void checkTabIndexColumn(){
	String sql="select * from WORKFLOW";
	String[] fields=this.queryColumnNames(sql);
	boolean exec=true;
	// Only tabindex is checked: if it exists, none of the five columns are added, and if it is
	// missing, all five alter statements run.
	for(int i=0;i<fields.length;i++){
		if("tabindex".equalsIgnoreCase(fields[i])){
			exec=false;
			break;
		}
	}
	if(exec){
		sql="alter table workflow add tabindex int";
		this.ExecSql(sql);
		sql="alter table workflow add orgid int";
		this.ExecSql(sql);
		sql="alter table workflow add by1 int";
		this.ExecSql(sql);		
		sql="alter table workflow add by2 varchar(50)";
		this.ExecSql(sql);
		sql="alter table workflow add by3 varchar(100)";
		this.ExecSql(sql);
	}
}
}
