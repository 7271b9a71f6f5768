/*
 * Finds stored workflow documents and attachments and copies them to an FTP location, a slave
 * folder or an HTTP response. Each entry point that opens a SubReadDataOP from the pool looks up
 * the path and closes the reader before it returns. ExecDownDaZw and ExecDownFtp look for a source
 * file under a year folder of each root that Path.getAllGpk returns, in order, and copy it to
 * url/localFileName. When FileOP.existsFtpFile still reports that target missing, a final copy
 * follows. DisplayGwfj and copyToSlave find an attachment through getGwFileFullName, and isInside
 * keeps the joined names within their base folder.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.data.SubReadDataOP;
import com.hr.io.BinaryIO;
import com.hr.path.Path;
import com.hr.servlet.AddSessionToDB;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.FileOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrepareDownFtpFile {
	public PrepareDownFtpFile() {
	}

	// 在转ftp文件之前的准备工作
	// 把档案正文拷贝到ftp上
	public static boolean ExecDownDaZw(int lsh, String year, String url,
			String localFileName, Object pool) {
		SubReadDataOP read = new SubReadDataOP(pool);
		delTemptFile("ZWZW", "", url, read);
		String path;
		String[][] tempPath = null;
		String fullPath = "";
		String fullName = "";
		String myfn = "";
		int found = 0;
		String oldmd5id = year+Md5.md5(20)+".doc";
		String sql = "select " + "*" + " from WJTM" + "_" + year + " "
				+ "where lsh=" + lsh;
		// The document name comes from the d_s_x_bz column of the WJTM row for lsh, in the table
		// suffixed with year. An empty name skips the search, and the method returns false.
		String daDocName = IncString.formatNull(read.querySingleData(
				"d_s_x_bz", sql));
		boolean ifSuccess = false;
		int nowyear = IncString.formatInt(Md5.date("yyyy"));
		int nowmonth = IncString.formatInt(Md5.date("MM"));
		int nowday = IncString.formatInt(Md5.date("dd"));
		int nowhour = IncString.formatInt(Md5.date("HH"));
		int nowminute = IncString.formatInt(Md5.date("mm"));

		if (!daDocName.equals("")) {
			tempPath = Path.getAllGpk(read);
			// The roots are tried in order and the first hit wins. With roots A and B and the file
			// only under B, A's path fails the exists test and B's file is copied.
			for (int gg = 0; gg < tempPath.length; gg++) {
				fullPath = Parm.addPath(tempPath[gg][0], "gwglfile" + Parm.fgh()
						+ year);
				fullName = Parm.addPath(fullPath, daDocName);

				if (FileOP.exists(fullName)) {
					myfn = fullName;
					FileOP.ExecCopyToFtp(fullName, url, localFileName);
					found = 1;
					break;
				}
			}
		}

		// Here found means myfn holds the matched path. The second copy runs only if the FTP
		// target is still missing after the copy inside the loop.
		if (found == 1) {
			int fen = nowminute + nowhour * 60;
			// 	此处有条件复制
			if (!FileOP.existsFtpFile(url, localFileName)) {
				FileOP.ExecCopyToFtp(myfn, url, localFileName);
			}
			ifSuccess = true;
		}
		read.close();
		return ifSuccess;
	}



	// 把表单的内容拷贝到ftp上
	// 此方法启动进行拷贝工作
	public static boolean ExecDownFtp(ParamSet param) {
		Object pool;
		String url;
		String md5id;
		String localFileName;
		int listid;
		int step;
		int workflowid;
		String FileType;
		int DmtSaveType;
		pool = param.getPool();
		url = param.getUrl();
		md5id = param.getMd5id();
		localFileName = param.getLocalFileName();
		listid = param.getListid();
		step = param.getStep();
		workflowid = param.getWorkflowid();
		FileType = param.getFileType();
		// DmtSaveType is fixed at 1 and is not taken from the ParamSet.
		DmtSaveType = 1;
		String yeardir = "";
		try {
			// The first four characters of md5id name the year folder. A shorter or null md5id
			// throws, and the year from Md5.date is used instead.
			yeardir = md5id.substring(0, 4);
		}
		catch (Exception e) {
			Log.error(e.getMessage());
			yeardir = Md5.date("yyyy");
		}
		int found = 0;
		String GLOBALS = "";
		int nowyear = IncString.formatInt(Md5.date("yyyy"));
		int nowmonth = IncString.formatInt(Md5.date("MM"));
		int nowday = IncString.formatInt(Md5.date("dd"));
		int nowhour = IncString.formatInt(Md5.date("HH"));
		int nowminute = IncString.formatInt(Md5.date("mm"));
		SubReadDataOP read = new SubReadDataOP(pool);
		String myfn = "";
		String fullName = "";
		// The literal name newdoc.doc chooses the template branch. It looks for the workflow's
		// name plus .doc on the control path built from url, and copies it to the docfile path
		// unless a copy is already there.
		if (md5id.equals("newdoc.doc")) {
		    String wfName =read.querySingleData("select name from WORKFLOW where id="+workflowid);
		    // A null name from the WORKFLOW query leaves found at 0, so nothing is copied and the
		    // method returns false.
		    if(wfName!=null){
			myfn = wfName + ".doc";
			String fullPath = d.addPath(url,
			    "control" + d.fgh() + myfn);
			String destinctFile=d.addPath(url,
				"docfile" + d.fgh() + myfn);
			boolean isExists=false;
			if (FileOP.exists(fullPath)) {
			    isExists = true;
			    if (!FileOP.exists(destinctFile)) {
				BinaryIO.copy(fullPath, destinctFile);
			    }
			}
			if (isExists) {
			    FileOP.ExecCopyFtpToFtp(url, myfn, localFileName);
			    found = 1;
			} else {
			    myfn = "newdoc.doc";
			    destinctFile=d.addPath(url,
				"docfile" + d.fgh() + myfn);
			    if (!FileOP.exists(destinctFile)) {
				fullPath = d.addPath(url,
				    "control" + d.fgh() + myfn);
				if (FileOP.exists(fullPath)) {
				    BinaryIO.copy(fullPath, destinctFile);
				}
			    }				
			    FileOP.ExecCopyFtpToFtp(url, "newdoc.doc",
				    localFileName);
			    found = 1;
			}
			 Log.debug(fullPath);
			 Log.debug(destinctFile);
		    }
		} else {
			String path = null;
			String[][] tempPath = null;
			String fullPath = "";
			// 从当前目录开始查找文件,以前所有的目录中，都能找到文件
			if (found == 0) {
				tempPath = Path.getAllGpk(read);
				for (int gg = 0; gg < tempPath.length; gg++) {
					fullPath = Parm.addPath(tempPath[gg][0], "gwglfile"
							+ Parm.fgh() + yeardir);
					fullName = Parm.addPath(fullPath, md5id);
					// isInside rejects an md5id that resolves outside the year folder, such as one
					// with parent-directory steps. Such a name counts as not found.
					if (isInside(fullPath, new File(fullName)) && FileOP.exists(fullName)) {
						myfn = fullName;
						found = 1;
						break;
					}
				}
			}

			// A doc file not stored directly is looked for through earlier steps, using the
			// doccontent control value that names a previous document.
			if (found == 0 && FileType.equals("doc")) {
				String oldmd5id = "";
				String oldfn = "";
				String year = "";
				String TableProcessName = "GWPROCESS" + "_" + workflowid
						+ "_" + yeardir;
				// 找到复制的表单的原来的nodeid，例如第一个expressDoc是3，那么maxstep就=3
				if (step == 0) {
					String maxstep = read.querySingleData(
							"maxstep",
							"select max(step) as maxstep from "
									+ TableProcessName + " where listid='"
									+ listid + "'");
					if (maxstep != null)
						step = IncString.formatInt(maxstep);
				}
				// 如果没有找到，就按step向上搜索
				String ctrlValue;
				while (step-- > 0) {
					ctrlValue = read.querySingleData("controlvalue",
							"select controlvalue from " + TableProcessName
									+ " where listid='" + listid + "' "
									+ "and step='" + step + "' "
									+ "and controlname='doccontent'");
					if (ctrlValue != null) {
						oldmd5id = ctrlValue;
						// tempPath is the root list loaded above. Each root is tried for
						// oldmd5id.doc, and a hit also ends the step loop.
						for (int gg = 0; gg < tempPath.length && found == 0; gg++) {
							oldfn = Parm
									.addPath(tempPath[gg][0], "gwglfile" + Parm.fgh()
											+ yeardir + Parm.fgh() + oldmd5id
											+ ".doc");
							if (FileOP.exists(oldfn)) {
								myfn = oldfn;
								found = 1;
							}
						}
						if (found == 1)
							break;
					}
				}
			}
			// A doc with no source left falls back to a copy of newdoc.doc on the FTP side, and
			// myfn is not set on this path.
			if (found == 0) {
				if (FileType.equals("doc")) {
					FileOP.ExecCopyFtpToFtp(url, "newdoc.doc", localFileName);
					found = 1;
				}
			}
		}

		if (found == 1) {
			int fen = nowminute + nowhour * 60;
			// 此处有条件复制
			if (!FileOP.existsFtpFile(url, localFileName))
				FileOP.ExecCopyToFtp(myfn, url, localFileName);
		} 
		read.close();
		// The result reports whether a source or a fallback was chosen. It does not report whether
		// the final copy worked.
		return found == 1;
	}



	public static String getGwFjFullName(Object pool,String CurrentFtpUrl,String fjName,SubReadDataOP read) {
		// The attachment is looked up in the gwfj folder tree.
		return getGwFileFullName(fjName,read,"gwfj");
	}
	
	
	/**
	 * Returns the first existing path for fjName under a root's dir/year folder. The year is the
	 * first four characters of fjName, or the year from Md5.date if the name is shorter. Each root
	 * is tried for that year and then the year before, so 2023ab.doc is checked in dir/2023 and
	 * then dir/2022 of the first root before the next root. Returns an empty string when nothing
	 * matches or getAllGpk gives null.
	 */
	public static String getGwFileFullName(String fjName,BaseDataOP op,String dir){
		String fullName="";
		String nd="";
		try {
			nd = fjName.substring(0, 4);
		} catch (Exception e) {
			nd = Md5.date("yyyy");
		}
		String[][] sArray = Path.getAllGpk(op);
		String path = "";
		File f = null;
		if (sArray!=null) {
			for (int i = 0; i < sArray.length; i++) {
				String gpkpath = sArray[i][0];
				path = Parm.addPath(gpkpath, dir+Parm.fgh() + nd);
				f = new File(path, fjName);
				if (isInside(path, f) && f.exists()) {
					fullName = Parm.addPath(path, fjName);
					return fullName;
				}
				
				// 这里看一下前一年的目录下是否存在文件
				String priNd = String.valueOf(IncString.formatInt(nd)-1);
				path = Parm.addPath(gpkpath, dir+Parm.fgh() + priNd);
				f = new File(path, fjName);
				if (isInside(path, f) && f.exists()) {
					fullName = Parm.addPath(path, fjName);
					return fullName;
				}
			}
		}
		return fullName;
	}

	private static boolean isInside(String dir, File f) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = f.getCanonicalPath();
			// Canonical paths resolve .. segments and symbolic links before the prefix test. The
			// trailing separator stops a sibling such as files2 from matching a base of files, and
			// an IOException counts as outside.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	//显示公文附件
	public static boolean DisplayGwfj(Object pool,String fjName,String fileType, HttpServletRequest request, HttpServletResponse response) {
		String CurrentFtpUrl = "";
		// ifHaveFile turns true whenever fileType is non-null, whether or not the attachment was
		// found. Any exception while copying or writing sets it back to false.
		boolean ifHaveFile = false;
		SubReadDataOP read = new SubReadDataOP(pool);
		String fjname = getGwFjFullName(pool,CurrentFtpUrl,fjName,read);
		try {
			String realName = fileType;
			if (realName != null) {
				ifHaveFile = true;
				String rootRealPath = Parm.getConfigInfo("RootRealPath", read);
				// A form attachment is copied to Runoffice/docfile under RootRealPath with a name
				// from Md5.md5(8) plus .html. The response then carries a script that opens that
				// copy. Other types go to DownFile.downHttpFile with fileType as the name.
				if (realName.endsWith("[公文表单]表单.html")) {
					new AddSessionToDB(pool);
					String tfname = Md5.md5(8) + ".html";
					String tempf = d.addPath(rootRealPath, "Runoffice")
							+ File.separator + "docfile" + File.separator + tfname;
					BinaryIO.copy(fjname, tempf);
					response.getOutputStream().write(("<script>window.open('docfile/" + tfname + "')</script>").getBytes());
					response.flushBuffer();
				}else {
					DownFile.downHttpFile(fjname, request, response, realName);
				}
			}
		}
		catch (Exception e) {
			Log.error(e.getMessage());
			ifHaveFile = false;
		}
		read.close();
		return ifHaveFile;
	}

	public static String copyToSlave(Object pool,String CurrentFtpUrl,String fjName,String fileType) {
		String returnStr = "";
		SubReadDataOP read = new SubReadDataOP(pool);
		String fjname = getGwFjFullName(pool, CurrentFtpUrl, fjName, read);
		// The reader is needed only for the path lookup, so it is closed before the copy.
		read.close();
		String md5Str = Md5.md5(25) + fileType;
		String herfname = Parm.addPath(CurrentFtpUrl, "slave"+ Parm.fgh() + md5Str);
		// The generated name, Md5.md5(25) followed by fileType, is returned only when
		// BinaryIO.copy reports success. Otherwise the result stays empty.
		if (BinaryIO.copy(fjname, herfname))returnStr = md5Str;
		return returnStr;
	}

	public static void delTemptFile(String prefix,String tempPath,String url,SubReadDataOP read) {
		// The current date parts are read into locals, and the method does nothing more.
		int nowyear = IncString.formatInt(Md5.date("yyyy"));
		int nowmonth = IncString.formatInt(Md5.date("MM"));
		int nowday = IncString.formatInt(Md5.date("dd"));
		int nowhour = IncString.formatInt(Md5.date("HH"));
		int nowminute = IncString.formatInt(Md5.date("mm"));
	}

	public static void main(String[] args) {
	}

}
