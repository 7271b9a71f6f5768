/*
 * Turns the submitted-information group linked to the current document into a new publication
 * group for a new workflow and list, then builds that document's body and attachments. It reads
 * the old group, collects each member as "infoid:year", and deletes the old group and member rows.
 * It then creates the new group and copies a blank Word template as the body. Group attachments
 * flagged "1" are merged into that body and the others are stored as attachments. Finally it
 * updates the new document's snapshot controls, repoints the group and archives the old document.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.infosubmit.InfoOP;
import com.hr.io.BinaryIO;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.win32.Word;

/**
 * 送拟办
 * 将原刊物信息转换成新公文的刊物、正文和附件
 * */
public class M304{
	public void exec(MsgParmBean args) {
		int CurrentListID = args.get("gwID",0);
		int CurrentWorkflowID = args.get("workflowID",0);
		SaveFormData op = new SaveFormData(args.pool);
		String yearnd = op.getGwYear("gwlist",CurrentListID);
		int userid = args.get("userID",0);
		int clerkid = args.get("clerkID",0);
		
		int newListID = args.get("newListID",0);
		int newWorkflowID = args.get("newWorkflowID",0);
		// newListID and newWorkflowID default to 0 when absent, so a missing target makes this a
		// silent no-op before anything is read or deleted.
		if((newWorkflowID==0)||(newListID==0)){
			return;
		}
		String grouptab = tab.get("infosubmitGroup","runinfo");
		String membertab = tab.get("groupmember","runinfo");
		String publicationinfo = AddRedHead.getGwControlValue(CurrentListID, yearnd, op, "tab_ganwuleixing");
		//查找本议案对应的刊物信息
		int nibangroupid = IncString.formatInt(op.querySingleData(
			"select id from " + grouptab + " where workflowid='" + CurrentWorkflowID +
			"' and gwlist='" + CurrentListID + "'" +
			" and gwnd='" + yearnd + "'"));
		// A negative parse result is taken as "no group for this workflow, list and year".
		if (nibangroupid<0) {
			throw new RuntimeException("送拟办没有对应的刊物信息！");
		}
		//以下是将原有的刊物记录转换成组记录
		String sql = "select infoid,infotab from " + membertab + 
			" where groupid=" + nibangroupid;
		String[][] infoarry = op.queryRowAndCol(sql);
		if ((infoarry==null)||(infoarry.length==0)) {
			throw new RuntimeException("送拟办没有包含任何信息！");
		}
		int infoLen = infoarry.length;
		String[] infoids = new String[infoLen];
		for (int i = 0; i < infoLen; i++) {
			String infoid = infoarry[i][0];
			String infotab = infoarry[i][1];
			// The year defaults to the current calendar year and is replaced by the text after the
			// last underscore of the member's table name. For example "p_infosubmit_2006" gives
			// "2006". With no underscore, lastIndexOf gives -1 and the whole name is used; a null
			// name throws, is swallowed, and keeps the default.
			String infond = Md5.date("yyyy");
			try	{
				int index = infotab.lastIndexOf("_");
				infond = infotab.substring(index + 1);
			}
			catch(Exception ex)	{}	
			// Each entry has the form "15:2006", which is the format handed to createnibangroup.
			infoids[i] = infoid+":"+infond;
		}
		//删除原有的组记录
		sql = "delete from " + grouptab + " where id=" + nibangroupid;
		op.ExecSql(sql);
		sql = "delete from " + membertab  + 
			" where groupid=" + nibangroupid;
		op.ExecSql(sql);
		//生成新刊物
		InfoOP infoop = new InfoOP(args.pool,1,userid);	
		int newgroupid = IncString.formatInt(infoop.createnibangroup(infoids,1, publicationinfo));
		if (newgroupid<0) {
			throw new RuntimeException("生成刊物出错！");
		}
		//将原正文模板，以及附件，转换成新刊物的正文和附件
		//将附件和正文复制到刊物目录下
		//删除现有的附件
		sql = "delete gwfj_"+yearnd+" where listid='"+newListID + "'";
		op.ExecSql(sql);
		String fjdir = "infosubmitfj";//送审fj目录
		// The same generated body name is stored with every attachment row and in the doccontent
		// control below.
		String localfilename = yearnd + Md5.md5(20)+".doc";
		String CurrentFtpUrl = args.get("ftpurl");
		// An empty ftpurl falls back to RootRealPath/RunOffice, where docfile/newdoc.doc is read.
		if(CurrentFtpUrl == null || CurrentFtpUrl.equals("")){		
			String rootRealPath = Parm.getConfigInfo("RootRealPath",op);			
			CurrentFtpUrl = d.addPath(rootRealPath,"RunOffice"); 		
		}
		//################取发文附件
		MsgMapping map = new MsgMapping(args.pool);
		// Columns used: [0] and [1] are joined with a full-width colon as the display name, [2] is
		// the file under infosubmitfj, and [3] equal to "1" marks a body part.
		String[][] fjArr = map.getfj("xxbsworkflow_"+newgroupid);				
		// This table name uses the current calendar year, while the attachment copies and the
		// table cleared above use yearnd.
		String gwfjtname = "gwfj_"+Md5.date("yyyy");	
		//复制文件				
		SaveFormData sf = new SaveFormData(args.pool);
		String gpkPath = sf.getGpkSavePath();		
		String oaZW =  d.addPath(CurrentFtpUrl,"docfile/newdoc.doc");	
		String targetFile = Parm.addPath(gpkPath,"gwglfile/"+yearnd+"/"+localfilename);			
		// The template copy becomes the body that the body parts are merged into. Failure is
		// logged with both paths and aborts.
		boolean exec = BinaryIO.copy(oaZW,targetFile);				
		if(exec==false){
			RuntimeException rex = new RuntimeException("复制正文模板出错！");
			Log.error(this,"oaZW="+oaZW+";targetFile="+targetFile,rex);
			throw rex;
		}
		String savePath = Parm.addPath(gpkPath,"gwfj"+Parm.fgh()+yearnd);
		String baosongepath = d.addPath(gpkPath,fjdir);//送审fj目录	
		String zwpaths = "";				
		for(int j=0;j<fjArr.length;j++){
			String fjFullPath = d.addPath(baosongepath,fjArr[j][2]);
			String gwfj_name = fjArr[j][0]+"："+fjArr[j][1];
			// Body parts build a '?'-prefixed list such as "?a.doc?b.doc". Other files get a
			// random .dat name, and a failed copy skips that attachment silently.
			if(fjArr[j][3].equals("1"))
				zwpaths = zwpaths+"?"+fjFullPath;
			else{
				String fjename	 = yearnd+Md5.md5(25)+".dat";
				String t_targetFile = Parm.addPath(savePath,fjename);//转储路径										
				if(BinaryIO.copy(fjFullPath,t_targetFile)){
					sf.CreateTab(gwfjtname,"GWFJ");
					sf.insertFj(gwfjtname,1,newWorkflowID,newListID,localfilename,fjename,gwfj_name);
				}
			}
		}
		//开始合并正文		
		if(!(zwpaths.equals(""))){			
			// Md5.split on "?" turns the list back into paths for merging into targetFile.
			Word.InsertFileToWrod(Md5.split(zwpaths,"?"),targetFile,true);					
		}
		//加入正文附件
		String fjename	 = yearnd+Md5.md5(25)+".dat";
		String gwfj_name = "信息原稿.doc";
		// The merged body is also saved as an attachment, with isZL set on sf just before this
		// insert.
		if(BinaryIO.copy(targetFile,Parm.addPath(savePath,fjename))){
			sf.isZL = true;
			sf.insertFj(gwfjtname,1,newWorkflowID,newListID,localfilename,fjename,gwfj_name);
		}
		sql = "update GWBROWSESHOT_"+yearnd+" set controlvalue='" + localfilename + "'"+
			" where listid='"+newListID + "' and controlname='doccontent'";
		op.ExecSql(sql);
		//源自
		String infosource = op.querySingleData(
			"select by4 from " + grouptab + " where id=" + newgroupid);
		// String.valueOf turns a null by4 into the text "null".
		sql = "update GWBROWSESHOT_"+yearnd+" set controlvalue=?"+
			" where listid='"+newListID + "' and controlname='infosource'";
		op.ExecSql(sql,new String[]{String.valueOf(infosource)});
		// The group is repointed so that a lookup by the new workflow, list and year, like the one
		// above, finds it.
		sql = "update  " + grouptab + 
			" set workflowid=" + newWorkflowID +
			",gwlist=" + newListID +
			",gwnd=" + yearnd +
			" where id=" + newgroupid;
		op.ExecSql(sql);
		//将原有的公文归档
		SqlSet.noArchive(CurrentWorkflowID,CurrentListID,args.pool);
		
	}
	
	/**
	 * Prints "2006", showing the table-name year parsing used in exec.
	 */
	public static void main(String[] args) {
		new M304();
		String str = "p_infosubmit_2006";
		int index = str.lastIndexOf("_");
		System.out.println(str.substring(index+1));
	}

}
