/*
 * Stores a digital signature sent by the client for a form in a per-year signature table, creating
 * the table from FormSpecail.CAtabTemple when it is absent. The request parameter CAsignInfo is
 * split on ":$:" into control name, left, top and userN. The control name isdeleteControl with a
 * fifth part instead marks that signature row deleted. Otherwise the signed control's field names
 * are looked up, their saved values are wrapped into XML, and a new row is inserted. The XML then
 * goes into its contentxml CLOB. setCAsignNotValid separately clears isvalid on one row.
 */
package com.hr.test;

import com.hr.basic.Parm;
import com.hr.oa.FormSpecail;
import com.hr.oa.SaveFormData;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;

import javax.servlet.http.HttpServletRequest;

public class Untitled3 {
	/**
	 * Sets isvalid to 0 on one row of that year's signature table.
	 */
	public static void setCAsignNotValid(String gwnd ,int id,BaseDataOP op){
		String CAtabName=FormSpecail.getCAsignTabName(gwnd);
		
		String sql="update "+CAtabName+" set isvalid=0 where id="+id;
		op.ExecSql(sql);

	}
	public void saveCAsign( SaveFormData saveFd, int CurrentWorkflowID, int CurrentListID, 
			int CurrentStep, int CurrentSortnum, int CurrentTaskID, int UserId_sess, String cnname,HttpServletRequest request,String gwnd)throws Exception{
		//用于公文表单保存时获取客户端传输的数据签名信息
		String CAsignInfo=Parm.sVar(request,"CAsignInfo");
		
		String tabName="GWBROWSESHOT"+"_"+gwnd;
		// An empty parameter means nothing was signed; this returns before the year check, so a
		// bad gwnd goes unreported in that case.
		if(CAsignInfo.equals(""))
			return;
		if(gwnd==null||!gwnd.matches("\\d+"))throw new Exception("公文年度的格式错误");
		
		
		//判断数字签名记录表存在与否
		String CAtabName=FormSpecail.getCAsignTabName(gwnd);
		if(!saveFd.ifExistsTab(CAtabName)){
			String createSQL=Constants.BuildCreateTabSql(CAtabName,FormSpecail.CAtabTemple);
			saveFd.ExecSql(createSQL);
		}
		
		String[] dataArr=Md5.splitOnly(CAsignInfo,":$:");
		// At least four parts are required; extra parts are ignored unless this is a deletion.
		if(dataArr.length<4)throw new Exception("数据签名的格式错误");
		String  CAsignControlName,left,top,userN;
		CAsignControlName=dataArr[0];
		left=dataArr[1];
		top=dataArr[2];
		userN=dataArr[3];
		if(dataArr.length>4&&CAsignControlName.equals("isdeleteControl")){//撤消签名
			int signID=IncString.formatInt(dataArr[4]);
			if(signID>1)//根纪录永不删除
			{
				String deleteSQL="update  "+CAtabName+" set isdelete=1 where id="+signID;
				saveFd.ExecSql(deleteSQL);
			}
			return;
		}
				
		String CAcontents=FormSpecail.getSignContentOfCA(CAsignControlName, CurrentWorkflowID,saveFd);
		if(CAcontents==null)//不存在将要签名的控件
			return;
		// CAcontents is a comma-separated list of field names whose values are signed.
		String[] CAarr=Md5.splitOnly(CAcontents,",");
		
		//根据控件名字取值
		MyHash vals=SaveFormData.getAllValues(CurrentWorkflowID, CurrentListID, gwnd, saveFd);
		String xmlString="<root>";
		if(CAarr!=null&&CAarr.length>0)
		for(int j=0;j<CAarr.length;j++){
			String tempN=CAarr[j];
			
			String val=vals.get(tempN);
				System.out.println(val);
			// With fields "a,b" the result is
			// <root><a><![CDATA[x]]></a><b><![CDATA[y]]></b></root>; a missing value is
			// concatenated as the text "null".
			xmlString=xmlString+"<"+tempN+"><![CDATA["+val+"]]></"+tempN+">";
		}
		xmlString+="</root>";
		
		TableIndex index=new TableIndex(saveFd.getCurPool());
		// maxID is both the new row's id and the key of the later CLOB update, so the insert must
		// run before UpdateClob.
		int maxID=index.getOkMaxID(CAtabName, "RunOffice", "id");
		
		String sql="insert into "+CAtabName;
		sql=sql+"(id,workflowid,listid,step,sortnum,taskid,nd"+
		",userid,usercn,isdelete,isvalid,writetime"+
		",controlname,controlcname,caleft,catop,caemail";
		sql=sql+") values(";
		sql=sql+maxID+","+CurrentWorkflowID+","+CurrentListID+","+CurrentStep+","+CurrentSortnum+","+CurrentTaskID+","+gwnd;
		// A new signature starts with isdelete 0 and isvalid 1, stamped with the current time.
		sql=sql+","+UserId_sess+",'"+escapeSql(cnname)+"',0,1,'"+Md5.date("yyyy-MM-dd HH:mm:ss")+"'";
		sql=sql+",'"+escapeSql(CAsignControlName)+"','','"+escapeSql(left)+"','"+escapeSql(top)+"','"+escapeSql(userN)+"'";
		sql=sql+")";
		saveFd.ExecSql(sql);
		
		saveFd.UpdateClob("where id="+maxID,CAtabName,"contentxml",xmlString);

	}
	
	//单引号转义，用于拼接SQL字符串常量
	private static String escapeSql(String s){
		// For example O'Neil becomes O''Neil; a null input stays null and is then concatenated as
		// 'null'.
		return s==null?null:s.replace("'","''");
	}
	
	public static void main(String[] args) {
		new Untitled3();
	}
}
