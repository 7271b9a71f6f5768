/*
 * Manages meeting attachments and hall pictures under a Meeting folder inside the save path.
 * Attachments sit in one subfolder per meeting id; uploads, listing, deletion and download all
 * resolve paths from that folder. The p_meeting memo flag follows whether a meeting has files: set
 * to 1 on upload, back to 0 when the last single file is deleted.
 */
package com.hr.meeting;

import com.hr.basic.Parm;
import com.hr.path.Path;
import com.hr.util.BaseDataOP;
import com.hr.util.FupLoadBase;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Upfile extends  BaseDataOP {
	private String savePath="";
	public Upfile(Object pool) {
		super(pool);
		savePath=Parm.addPath(Path.getGpkSavePath(this),"Meeting");
	}

	public static void main(String[] args) {
		String aa =",1,2,3,4,5,,,,,,,";
		
		System.out.println(aa.indexOf(","));
	}

	public void fileUp(HttpServletRequest request,HttpServletResponse response){
		try {
			int f_n = 2048 ;
			File f1 = new File(savePath);    
			f1.mkdir();
			// The meeting id comes from the session, not the request.
			String meetid=(String)request.getSession().getAttribute("meetid");
			String path1=Parm.addPath(savePath,meetid);
			File f = new File(path1);
			f.mkdir();
			FupLoadBase fup = new FupLoadBase();
			fup.setPath(path1);
			fup.getOneFile(request, response);
			// Marks the meeting as having attachments once the upload returns without error.
			ExecSql("update "+tab.get("p_meeting","runmeeting")+" set memo='1' where id"+"="+meetid);
		} catch (Exception e) {
			e.printStackTrace();		
		}finally{
			try{
				// The redirect in finally runs whether or not the upload succeeded.
				response.sendRedirect("upfile.jsp");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void fileUptu(HttpServletRequest request,HttpServletResponse response){
		try {
			int f_n = 2048 ;
			String hallid=request.getParameter("hallid");
			String path1=savePath;
			File f = new File(path1);
			f.mkdirs();
			FupLoadBase fup = new FupLoadBase();
			fup.setPath(path1);
			fup.getOneFile(request, response);
			// Hall pictures are stored directly in the Meeting folder; each is renamed to a
			// ten-character prefix, an underscore and the uploaded name, and that new name is
			// saved in the hall's yuliou1 column.
			String fname=fup.getSourceName();
			String newname=Md5.md5(10)+"_"+fname;
			f=new File(fup.getFileNameWithPath());
			f.renameTo(new File(f.getParent(),newname));
			ExecSql("update "+tab.get("p_hall","runmeeting")+" set yuliou1='"+newname+"' where id="+hallid);
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}

	public String[] getfileList(String meetid){
		File f=null;
		String[] filelist=null;
		try{
			f=new File(Parm.addPath(savePath,meetid));
			// list returns null when the meeting folder does not exist.
			filelist=f.list();
			f=null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return filelist;
	}
	
	public void delFile(String meetid,String filename){
		File f=null;
		try{
			// An empty name clears the meeting folder: files are deleted first because a directory
			// is only removed once empty.
			if(filename.equals("")){
				f=new File(Parm.addPath(savePath,meetid));
				File[] file=f.listFiles();
				if(file!=null){
					for(int j=0;j<file.length;j++){
						file[j].delete();
					}
				}
				f.delete();
			}else{
				f=new File(Parm.addPath(savePath,meetid+Parm.fgh()+filename));
				// Deletion is skipped unless the resolved file lies inside this meeting's folder.
				if(!isInsideDir(new File(Parm.addPath(savePath,meetid)),f)) return;
				f.delete();
				f=new File(Parm.addPath(savePath,meetid));
				// Once the folder is empty the meeting's memo flag returns to 0.
				if(f.list()!=null && f.list().length==0){
					ExecSql("update "+tab.get("p_meeting","runmeeting")+" set memo='0' where id"+"="+meetid);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void downFile(HttpServletRequest request,HttpServletResponse response , String meetID){
		try {
			String fileName = request.getParameter("filename");
			// The download name drops everything up to the first underscore: "ab12_report.doc"
			// becomes "report.doc"; with no underscore indexOf gives -1 and the whole name is
			// kept.
			int len = fileName.indexOf("_");
			String fileName1 = fileName.substring(len + 1);
			String filePath = Parm.addPath(savePath,meetID+Parm.fgh()+fileName);
			if(!isInsideDir(new File(Parm.addPath(savePath,meetID)),new File(filePath))) return;
			FileInputStream input = new FileInputStream(filePath);
			response.reset();
			response.setContentType("application/x-msdownload");
			response.addHeader("Content-Type", "application/octet-stream");  
			// The name's bytes in the platform charset are reread as ISO8859_1 so they pass
			// unchanged into the header.
			response.addHeader("Content-Disposition","attachment;filename="+ new String(fileName1.getBytes(),"ISO8859_1"));
			byte[] fileBuf = new byte[2048];
			int filecount= 0;
			// The file is copied in 2 KB chunks, flushing after each, until read returns -1.
			while (true) {
				filecount = input.read(fileBuf, 0, 2048);
				if (filecount == -1)break;
				response.getOutputStream().write(fileBuf, 0, filecount);
				response.flushBuffer();
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isInsideDir(File dir,File target) throws IOException{
		String base=dir.getCanonicalPath();
		// The trailing separator stops a sibling such as folder 123 matching base folder 12;
		// canonical paths also resolve any ".." segments before the prefix test.
		if(!base.endsWith(File.separator)) base=base+File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
}
