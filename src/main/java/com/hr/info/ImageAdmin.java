/*
 * Static helpers for uploaded images and for the site-root placeholder in stored content.
 * insertPortalPicture saves a file under RunPortal/design/data and records it in the uploadImg
 * table with the next id. insertInfoPicture saves into a per-year folder and returns a script that
 * hands the image URL back through window.returnValue; when pictureToDB is set, it also registers
 * the image through ImageCheck. The Convert methods swap the site root and the
 * "--OASystemRootHttpPath--" placeholder in either direction. Every result meant for the browser
 * is an inline script string.
 */
package com.hr.info;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.servlet.ImageCheck;
import com.hr.util.BaseDataOP;
import com.hr.util.FileUpload;
import com.hr.util.FupLoadBase;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageAdmin {

	public static void main(String[] args) {
	}

	/**
	 * Escapes text for a double-quoted JavaScript string inside a script block. Null becomes "".
	 * Angle brackets and & become hex escapes so the text cannot close the script tag, and
	 * U+2028/U+2029 are escaped because JavaScript treats them as line breaks.
	 */
	private static String jsEscape(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '&': sb.append("\\x26"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 插入门户上面的照片到数据库
	 * @param wjtype 文件类型
	 * @param pool 连接池
	 * @param UserId_sess 系统的用户号
	 * @param response
	 * @param request
	 * @param filename  文件名  String
	 * @param savePath  保存路径  String
	 * @return 提示上传结果的脚本
	 */
	public  static String insertPortalPicture(String wjtype, Object pool, int UserId_sess,
			HttpServletResponse response, HttpServletRequest request, String filename,
			String savePath) {
		// The millisecond clock is used as a prefix so repeated uploads of one name differ; the
		// 50-character trim only applies to a longer string, keeping its last 50 characters.
		String t_time = "" + System.currentTimeMillis();
		int t_len = t_time.length();
		if (t_len > 50)
			t_time = t_time.substring(t_len - 50);

		// The stored name is prefix + filename + wjtype; prefix "123", "logo" and ".gif" give
		// "123logo.gif".
		String filename11 = t_time + filename + wjtype;
		try {
			FileUpload upload = new FileUpload();
			String path = Parm.addPath(savePath, "RunPortal" + Parm.fgh() + "design" + Parm.fgh()
					+ "data" + Parm.fgh());
			upload.setSavePath(path);
			upload.setNewname(filename11);
			upload.doUpload(request, response);
		} catch (Exception e) {
			// Upload failure returns an alert and writes no database row; the exception message is
			// escaped first.
			return "<script>alert(\"上传文件失败!" + jsEscape(e.getMessage()) + "\");</script>";
		}

		// The database keeps this path relative to the design folder as ename, while cname keeps
		// the name as given.
		String fileename = "data/" + filename11;
		// Locking on the class keeps the max(id) read and the insert from interleaving between
		// threads in this JVM.
		synchronized (ImageAdmin.class) {
		int Maxid = 1;
		String sql = "select max(id) as maxid from " + tab.get("uploadImg", "runinfo");
		BaseDataOP dataOp = new BaseDataOP(pool);
		String sMaxid = dataOp.querySingleData("maxid", sql);
		// An empty table gives a null max, so the first id is 2. A negative value is reset to 1
		// before the increment, and a max of 7 gives 8.
		if (sMaxid != null) {
			Maxid = IncString.formatInt(sMaxid);
			if (Maxid < 0) {
				Maxid = 1;
			}
		}
		Maxid = Maxid + 1;
		sql = "insert into  " + tab.get("uploadImg", "runinfo") + " (id,cname,"
				+ "ename,userid) values(" + Maxid + ",?,?,?)";
		String[] val = {filename, fileename, UserId_sess + ""};

		dataOp.ExecSql(sql, val);
		}
		return "<script>alert(\"上传文件成功!\");</script>";
	}

	/**
	 * 上传信息图片，返回设置窗口返回值的脚本
	 * @param RootHttpPath
	 * @param RootRealPath
	 * @param request
	 * @param response
	 * @return
	 */
	public static String insertInfoPicture(String RootHttpPath, String RootRealPath,
			HttpServletRequest request, HttpServletResponse response) {
		String returnStr = "";
		String httpUrl = RootHttpPath;
		// The URL and the disk folder below follow the same RunPortal/design/data/<year>/ layout,
		// so the returned URL points at the saved file.
		httpUrl = Parm.addHttpPath(RootHttpPath, "RunPortal/design/data/" + Md5.date("yyyy")
				+ "/");
		Parm.addPath(RootRealPath, "RunOffice" + Parm.fgh() + "docfile"
				+ Parm.fgh());
		
		
		String CurUrl = Parm.addPath(RootRealPath, "RunPortal" + Parm.fgh() + "design" + Parm.fgh()
				+ "data" + Parm.fgh() + Md5.date("yyyy") + Parm.fgh());
		String[] parm = new String[2];
		File dir = new File(CurUrl);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		parm[0] = "--IMG--";
		parm[1] = CurUrl;
		String returnS = "";
		try {
			FupLoadBase fileUpload = new FupLoadBase();
			fileUpload.setPath(CurUrl);
			
			
			try{
				long size=0;
				try{
					// An unreadable or missing pictureSize setting leaves size at 0, and no
					// maximum file size is set.
					size=Long.parseLong(UserVar.getVal("pictureSize"));
				}catch(Exception e){}
				if(size>0){
					fileUpload.setFileSizeMax(size);
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				Log.error(ex.getMessage() + "\r\n" + " 将图片缩小error");

			}

			// With pictureToDB on, the base name is the year plus a name from ImageCheck; the URL
			// then gets ImageCheck.imagehz as its extension and the file is registered in the
			// images list.
			if(UserVar.getbVal("pictureToDB")){
				fileUpload.setFileNameNoExt(Md5.date("yyyy")+ImageCheck.getImageName());		
			}
			fileUpload.getOneFile(request, response);
			String upfilename=fileUpload.getSourceName();
			String imagename = fileUpload.getFilename();
			String destfile = httpUrl + imagename;
			if(UserVar.getbVal("pictureToDB")){
				destfile=destfile+"."+ImageCheck.imagehz;
				File imageFile = new File(CurUrl, imagename);
				ImageCheck.insertIntoImagesList(
						new BaseDataOP(null)
						, "infolist", upfilename, imageFile, -1, 0);				
			}
			// The script hands the URL to the opener through window.returnValue and closes the
			// window.
			returnStr = returnStr + "<script language=\"javascript\">\r\n";
			returnStr = returnStr + "window.returnValue =\"" + destfile 
					+ "\";\r\n";
			returnStr = returnStr + "window.close();\r\n";
			returnStr = returnStr + "</script>\r\n";
		} catch (Exception ex) {
			ex.printStackTrace();
			String errorInfo = ex.getMessage();
			Log.error("insertInfoPicture",ex);
			
			// Only exception messages containing "失败原因" are shown to the user, wrapped in
			// parentheses; other messages are logged but hidden.
			if (errorInfo == null || errorInfo.indexOf("失败原因") == -1) {
				errorInfo = "";
			} else {
				errorInfo = "(" + errorInfo + ")";
			}
			returnStr = returnStr + "<script language=\"javascript\">\r\n";
			returnStr = returnStr + "alert(\"上传失败" + errorInfo + "!!  \");\r\n";
			returnStr = returnStr + "</script>\r\n";
		}
		return returnStr;
	}

	/**
	 * When RootHttpPath is non-null and does not start with "http:", content is returned
	 * unchanged, even null; otherwise formatNull is applied.
	 */
	public static String ConvertPathToStr(String sContent, String RootHttpPath) {
		if (RootHttpPath != null && !RootHttpPath.startsWith("http:")) {
			return sContent;
		} else {
			return IncString.formatNull(sContent);
		}
	}

	/**
	 * The site root is replaced first, then RootHttpPath plus "runportal/data", both by the
	 * placeholder; a null RootSite only applies formatNull.
	 */
	public static String ConvertImgHttpToStr(String sContent, String RootSite, String RootHttpPath) {
		
		if(RootSite == null){
			return IncString.formatNull(sContent);
		}
		String str = Parm.addHttpPath(RootHttpPath, "runportal/data");
		
		sContent = IncString.str_Replace(sContent, RootSite, "--OASystemRootHttpPath--");
		sContent = IncString.str_Replace(sContent, str, "--OASystemRootHttpPath--runportal/data");
		return sContent;
	}

	/**
	 * A null root counts as "/"; roots starting with neither "/" nor "http:" leave placeholders in
	 * place, and otherwise each placeholder becomes the root.
	 */
	public static String ConvertStrToPath(String sContent, String RootHttpPath) {
		if(RootHttpPath == null){
			RootHttpPath = "/";
		}
		if (!RootHttpPath.startsWith("/") && !RootHttpPath.startsWith("http:")) {
			return IncString.formatNull(sContent);
		} else {
			sContent = IncString.str_Replace(sContent, "--OASystemRootHttpPath--", RootHttpPath);
			return sContent;
		}
	}
}
