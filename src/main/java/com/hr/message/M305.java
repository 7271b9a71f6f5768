/*
 * Issues a supervision task from the current document to the departments in todeptids. The ids are
 * validated and resolved to comma-joined id and name lists, and the document's title and
 * doccontent file are read. A supervision record is created with adddclx. When it gets a positive
 * id, the body file is copied into dcdbxxfj, optionally converted to .sep, and registered as its
 * attachment. The receiving departments are then added and the document is archived.
 */
package com.hr.message;

import com.hr.basic.UserVar;
import com.hr.dcdb.DcDbOP;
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

import java.io.File;

/**
 * 下发督查督办
 */
public class M305 {
	public void exec(MsgParmBean args) {
		int CurrentListID = args.get("gwID",0);
		int CurrentWorkflowID = args.get("workflowID",0);
		SaveFormData op = new SaveFormData(args.pool);
		String yearnd = op.getGwYear("gwlist",CurrentListID);
		int userid = args.get("userID",0);
		String todeptids = args.get("todeptids");
		if(todeptids.trim().equals(""))
			throw new RuntimeException("M305--下发督办通知没有接收单位！");
		//得到主题
		MsgMapping msg = new MsgMapping(args.pool);
		String sysname = msg.getMapping("workflow"+CurrentWorkflowID,"sysname");
		//得到要写入的表名	
		String titlename = "";
		DcDbOP dcdb = new DcDbOP(args.pool,userid);
		//来源
		String source = "公文文件";
		String subject = ""; //主题
		String cname = ""; //制定人
		String lixiangren = "";
		String deptnames ="";
		String deptids = null;
		String names = null;
		// toIdList passes each id through Long.parseLong, so only numbers reach the IN list. For
		// example " 3, ,12" becomes "3,12".
		String[][] deptarry = dcdb.queryRowAndCol(
			"select id,name from " + tab.get("deptinfo","runadmin") +
			" where id in(" + toIdList(todeptids) + ")"
		);
		// Ids and names are joined in row order. Rows (3,A) and (12,B) give "3,12" and "A,B". If
		// no ids match, deptids stays null and the throw below fires.
		if(deptarry != null){
			int len = deptarry.length;
			for(int i=0;i<len;i++){
				if(i==0){
					deptids = deptarry[i][0];
					names = deptarry[i][1];
				}
				else{
					deptids = deptids + "," + deptarry[i][0];
					names = names + "," + deptarry[i][1];					
				}
			}
		}
		if(deptids == null){
			throw new RuntimeException("M305--下发督办通知没有接收单位222！");
		}	
		//添加督查
		subject =  AddRedHead.getGwControlValue(CurrentListID,yearnd, op,"biaoti");		
		File doccontent = new File(AddRedHead.getGwControlValue(CurrentListID,yearnd, op,"doccontent"));
		// yearnd is passed as an int. Every later step depends on dcid being positive.
		int dcid = dcdb.adddclx(source,subject,cname,lixiangren,CurrentWorkflowID,CurrentListID,IncString.formatInt(yearnd));
		// 添加附件
		if(dcid>0){
			if(doccontent.exists() && doccontent.isFile()){
				//复制附件到指定路径
				String savepath = d.getGpkSavePath(op);
				// Two 10-character random parts form the stored file name.
				String savename = Md5.md5(10) + Md5.md5(10) + ".doc";
				String fjsavepath = d.addPath(savepath,"dcdbxxfj");
				File tempf = new File(fjsavepath);
				// Creates dcdbxxfj on first use so the copy has a target directory.
				if(!tempf.exists()){
					tempf.mkdirs();
				}
				fjsavepath = d.addPath(fjsavepath,savename);
				String fjname = "正文.doc";
				if(BinaryIO.copy(doccontent.getAbsolutePath(),fjsavepath)){
					
					//转换成sep
					if(UserVar.getbVal("CovertToSep")){
						String sepfile = d.addPath(IncString.basePath(fjsavepath),Md5.md5(10) + Md5.md5(10) + ".sep");
						try
						{
							int returnv = Word.ToSep(fjsavepath,sepfile,true);
							if (returnv==0) {
								fjname = "正文.sep";
								fjsavepath = sepfile;
							}
							else {
								Log.error(this,new Exception("M305-->转换sep文件错误,用word文件替换!"));
							} 
						}
						catch (Exception e)	{
							Log.error(this,"M305-->toseperror!",e);
						}
					}
				}

				//保存到数据库
				tempf = null;
				// Re-checking the final path means a failed copy inserts no row.
				tempf = new File(fjsavepath);
				if (tempf.exists() && tempf.isFile()) {
					String sql = "insert into " + tab.get("DcdbInfofj","runinfo") + 
						" (parentid,savename,filename,filesize,sysid,userid,flag)" + 
						" values(?,?,?,?,?,?,?)";
					// The row stores the on-disk name, the display name, the size in bytes, sysid
					// "7" and flag "1".
					String[] v = new String[]{ 
						String.valueOf(dcid),
						tempf.getName(),
						fjname,
						String.valueOf(tempf.length()),
						"7",
						String.valueOf(userid),
						"1"
					}; 
					op.ExecSql(sql,v);
				}									
			}
		}				
		// If dcid is not positive, no departments are added, the document is not archived, and
		// nothing is reported.
		if(dcid>0){
			//添加督查接收单位
			dcdb.addDcDeptLists(dcid, deptids, names);
			//归档当前公文
			SqlSet.noArchive(CurrentWorkflowID,CurrentListID,args.pool);
		}
	}
	/**
	 * Blank entries are skipped, a non-numeric entry throws NumberFormatException, and an
	 * all-blank input throws.
	 */
	private static String toIdList(String ids) {
		StringBuffer sb = new StringBuffer();
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Long.parseLong(p));
		}
		if (sb.length() == 0)
			throw new RuntimeException("M305--下发督办通知没有接收单位！");
		return sb.toString();
	}
	/**
	 * 工具
	 */
	public static void main(String[] args) {
		// The loop runs for i = 4 to 9, so it prints six zeros.
		int len = 4;
		String str = "";
		for(int i=len;i<10;i++)
			str=str+"0";
		System.out.println(str);
	}

}
