/*
 * Issues meeting minutes from the current document to the departments in todeptids. The ids are
 * resolved to a comma-joined list, and the meeting record is found by workflow, list and year. The
 * meeting is marked with flag 3 and linked to the departments through addMeetJY. Then the body
 * file is copied into meetingfj, optionally converted to .sep, and stored as the meeting's
 * attachment row for deptid -10.
 */
package com.hr.message;

import com.hr.basic.UserVar;
import com.hr.io.BinaryIO;
import com.hr.meeting.MeetManager;
import com.hr.oa.SaveFormData;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.win32.Word;

import java.io.File;

/**
 * 下发会议纪要
 */
public class M309{
	public void exec(MsgParmBean args) {
		int CurrentListID = args.get("gwID",0);
		int CurrentWorkflowID = args.get("workflowID",0);
		SaveFormData op = new SaveFormData(args.pool);
		String yearnd = op.getGwYear("gwlist",CurrentListID);
		int userid = args.get("userID",0);
		String todeptids = args.get("todeptids");
		if(todeptids.trim().equals(""))
			throw new RuntimeException("M309--下发会议纪要失败没有接收单位！");
		MeetManager mop = new MeetManager(args.pool,userid,5);
		String deptids = null;
		String names = null;
		// toIdList reduces todeptids to numeric ids; " 7,9 " becomes "7,9". Only the ids are
		// passed on, and an empty result throws below.
		String[][] deptarry = op.queryRowAndCol(
			"select id,name from " + tab.get("deptinfo","runadmin") +
			" where id in(" + toIdList(todeptids) + ")"
		);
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
			throw new RuntimeException("M309--下发会议纪要失败没有接收单位222！");
		}	
		//通过流程GLIS得到会议纪要ID				
		String tablename = tab.get("p_meetInfo","runmeeting");
		// A parse result below 1 means no meeting matches this document and aborts before the flag
		// update.
		int meetid = IncString.formatInt(op.querySingleData("select id from "+tablename+" where workflowid='" + CurrentWorkflowID +
		"' and gwlist='" + CurrentListID + "'"+
		" and gwnd='" + yearnd + "'"));
		if(meetid<1)
			throw new RuntimeException("M309下发会议纪要失败:找不到对应会议纪要100");
		// 设置状态改为已分发
		mop.ExecSql("update "+ tablename +" set flag='"+3+"'" + " where workflowid='" + CurrentWorkflowID +
		"' and gwlist='" + CurrentListID + "'"+
		" and gwnd='" + yearnd + "'");
		//关联表
		mop.addMeetJY(deptids,String.valueOf(meetid));
		// The doccontent control holds the body file path. If it is missing or not a file, no
		// attachment is written, but the flag and links above stay in place.
		File doccontent = new File(AddRedHead.getGwControlValue(CurrentListID,yearnd, op,"doccontent"));
		// 添加附件
		if(meetid>0){
			if(doccontent.exists() && doccontent.isFile()){
				//复制附件到指定路径
				String savepath = d.getGpkSavePath(op);
				// Two 10-character random parts form the stored file name.
				String savename = Md5.md5(10) + Md5.md5(10) + ".doc";
				String fjsavepath = d.addPath(savepath,"meetingfj");
				File tempf = new File(fjsavepath);
				// Creates meetingfj on first use so the copy has a target directory.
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
								Log.error(this,new Exception("M309-->转换sep文件错误,用word文件替换!"));
							} 
						}
						catch (Exception e)	{
							Log.error(this,"M309-->toseperror!",e);
						}
					}
				}
				tempf = null;
				// Re-checking the final path means a failed copy leaves the existing row
				// untouched.
				tempf = new File(fjsavepath);
				if (tempf.exists() && tempf.isFile()) {
					// The earlier deptid -10 row for this meeting is removed first, so repeated
					// runs keep one such row.
					mop.ExecSql("delete "+tab.get("p_hybmfj","runmeeting")+" where hyid="+meetid+" and deptid=-10");
					String sql = "insert into " + tab.get("p_hybmfj","runmeeting") + 
						" (hyid,deptid,savename,filename,filesize,flag)" + 
						"values(?,?,?,?,?,?)";
					// Values are the meeting id, deptid -10, the on-disk name, the display name,
					// the size in bytes and flag "1".
					String[] v = new String[]{ 
						String.valueOf(meetid),
						"-10",
						tempf.getName(),
						fjname,
						tempf.length()+"",
						"1"
					}; 
					mop.ExecSql(sql,v);
				}						
			}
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
			throw new RuntimeException("M309--下发会议纪要失败没有接收单位！");
		return sb.toString();
	}
	/**
	 * 工具
	 */
	public static void main(String[] args) {
		
	}

}
