/*
 * Keeps a picture or video library, chosen by sysId, in three tables (types, entries, attachments)
 * that the constructor creates when the type table is missing, and files uploads under FTPDIRNAME
 * in the GPK save path. Adding or updating an entry writes its row, takes the session's temp_
 * folder from getFtpPath, renames it to a numbered folder and passes it to saveAttachments, which
 * filters, renames and records each file and then builds small_ thumbnails on a background thread.
 * getPicLibAttachments rebuilds each file's folder from its savename prefix and reports the
 * thumbnail name once it exists.
 */
package com.hr.piclib;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PicLibOP extends BaseDataOP {
	/**
	 * 1 means images and 2 means video: it picks the file filter, the thumbnail tool and name, and
	 * is stored as sysid in new rows.
	 */
	private int sysId = 1;
	//ftp根目录下，存放附件的文件夹名称
	public static final String FTPDIRNAME="PicLibImages";

	public PicLibOP(int sysid, Object pool) {
		super(pool);
		this.sysId = sysid;
		// Only fileLibType is checked, so if it exists the other two tables are assumed to exist
		// too.
		if (!ifExistsTab("fileLibType", "RunInfo")) {
			createTabs();
		}
	}

	/**
	 * 建类型、图库(视频库)条目与附件表
	 */
	private void createTabs() {
		// Spare by1 to by4 columns, appended to the type and entry tables but not to attachments.
		String by = ", by1 varchar (200), by2 varchar (200), by3 varchar (200), by4 varchar (200)";
		ExecSql("CREATE TABLE " + tab.get("fileLibType", "RunInfo") + " (objid int NOT NULL, sysid int, superid int,"
				+ " name varchar (200), descstr varchar (2000), userid int, adddate varchar (30), tabindex int" + by
				+ ", primary key(objid))");
		ExecSql("CREATE TABLE " + tab.get("fileLibInfo", "RunInfo") + " (objid int NOT NULL, writeuser int, adddate varchar (30),"
				+ " sysid int, tabindex int, typeid int, subject varchar (500), place varchar (200), startdate varchar (30),"
				+ " leader varchar (200), deptinfo varchar (500), actors varchar (2000), syzstr varchar (500),"
				+ " descstr " + ConfigInfo.fieldTypetext + by + ", primary key(objid))");
		ExecSql("CREATE TABLE " + tab.get("fileLibAttachments", "RunInfo") + " (sysid int, parentid int, objid int NOT NULL,"
				+ " filename varchar (200), filesize int, savename varchar (200), userid int, tabindex int, primary key(objid))");
	}
	
	/**
	 * Returns the absolute path of this session's upload folder, temp_<sessionid>, under
	 * FTPDIRNAME, or under FTPDIRNAME plus the objid when objid is positive, creating folders as
	 * needed. Before that it purges temp_ folders in the same parent last modified more than
	 * 86400000 ms (24 hours) ago.
	 */
	public String getFtpPath(int objid,String _sessionid){
		String RootRealPath=d.getGpkSavePath(this);
		String childdir=PicLibOP.FTPDIRNAME;
		if(objid>0)
			childdir+=d.fgh()+objid;
		File ftpdir=new File(RootRealPath,childdir);
		if(!ftpdir.exists())
		{
			ftpdir.mkdirs();
		}
		
		File[] templist = ftpdir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return (file.isDirectory())
						&& (file.getName().startsWith("temp_"));
			}
		});
		long currtime = System.currentTimeMillis();
		if (templist != null) {
			int len = templist.length;
			long createtime = 0L;
			for (int i = 0; i < len; i++) {
				createtime = templist[i].lastModified();
				if (currtime - createtime > 86400000L) {
					System.out.println("currtime="+currtime);
					System.out.println("createtime="+createtime);
					System.out.println("currtime-createtime="+(currtime - createtime));
					File[] tempfile = templist[i].listFiles();
					// A directory must be emptied before File.delete can remove it; only its
					// direct files are deleted here.
					for (int j = 0; j < tempfile.length; j++) {
						tempfile[j].delete();
					}
					templist[i].delete();
					tempfile = null;
				}
			}
		}
		templist = null;
		ftpdir=null;
		// The temp_ prefix is what the purge above matches, so an abandoned upload folder is
		// cleared a day later.
		File tempftpdir=new File(RootRealPath,childdir+d.fgh()+"temp_"+_sessionid);
		if(!tempftpdir.exists())
		{
			tempftpdir.mkdirs();
		}
		return tempftpdir.getAbsolutePath();
	}
	
	/**
	 * Reorders rows from the checked ids in rowcheck: fid 1 targets attachments of the request's
	 * objid, 2 types, 3 entries, anything else does nothing. Each id gets tabindex equal to its
	 * 1-based position, so rowcheck ["7","3"] sets 7 to 1 and 3 to 2; an entry below 1 is skipped
	 * but still uses up its position.
	 */
	public void sortObjects(HttpServletRequest request) {
		int fid = Parm.getValueInt(request, "fid", 0);
		String[] rowcheck = Parm.getValues(request, "rowcheck");
		String ids = null;
		boolean isdelete = false;
		String tsql = "";
		String tabname = null;
		if (fid == 1) {
			isdelete = true;
			tabname = tab.get("fileLibAttachments", "RunInfo");

			int parentid = Parm.getValueInt(request, "objid", 0);
			tsql = " and parentid=" + parentid;
		} else if (fid == 2) {
			tabname = tab.get("fileLibType", "RunInfo");
		} else {
			if (fid != 3) {
				return;
			}
			tabname = tab.get("fileLibInfo", "RunInfo");
		}
		for (int i = 0; i < rowcheck.length; i++) {
			int objid = IncString.formatInt(rowcheck[i]);
			if (objid >= 1) {
				if (isdelete) {
					if (ids == null)
						ids = String.valueOf(objid);
					else
						ids = new StringBuffer().append(ids).append(",")
								.append(objid).toString();
				}
				ExecSql(new StringBuffer().append("update ").append(tabname)
						.append(" set tabindex=").append(i + 1)
						.append(" where objid=").append(objid).toString());
			}
		}
		// For attachments, rows of this parent missing from the list are deleted; with no valid id
		// the always-true "2>1" condition deletes all of the parent's attachment rows.
		if (isdelete) {
			String sql = new StringBuffer().append("delete from ")
					.append(tabname).append("  where ").toString();
			if (ids == null)
				sql = new StringBuffer().append(sql).append("2>1").toString();
			else
				sql = new StringBuffer().append(sql).append("objid not in(")
						.append(ids).append(")").toString();
			ExecSql(new StringBuffer().append(sql).append(tsql).toString());
		}
	}

	public String[][] getPicLibAttachments(int parentid) {
		String sql = new StringBuffer().append(
				"select sysid,parentid,objid,filename,filesize,savename,"+
				"userid,tabindex,'' as smallsavename from ").append(
				tab.get("fileLibAttachments", "RunInfo")).append(
				" where parentid=").append(parentid).append(
				" order by tabindex").toString();
		String[][] images = queryRowAndCol(sql);
		if (images != null) {
			// Column positions follow the select list: objid is 2, savename 5, and the empty
			// smallsavename slot 8 is filled below.
			int savenamecol = 5;
			int objidcol = 2;
			String gpk = d.getGpkSavePath(this);
			for (int i = 0; i < images.length; i++) {
				String objid = images[i][objidcol];
				String savename = images[i][savenamecol];
				String parentdir = null;
				// Files saved as new_ live directly in FTPDIRNAME/parentid; update_ files and
				// their small_ copies live one level down, in a folder named by the number after
				// the prefix.
				if ((!savename.startsWith("update_"))
						&& (!savename.startsWith("small_update_"))) {
					parentdir = d.addPath(gpk, new StringBuffer().append(
							PicLibOP.FTPDIRNAME).append(d.fgh()).append(
							parentid).toString());
				} else {
					int childdir1 = 0;
					int index1 = -1;
					String tempsavename = savename;
					if (tempsavename.startsWith("update_"))
						tempsavename = tempsavename.substring("update_"
								.length());
					else if (tempsavename.startsWith("small_update_")) {
						tempsavename = tempsavename
								.substring("small_update_".length());
					}
					// Example: "update_12_40.jpg" becomes "12_40.jpg", the first "_" is at 2, and
					// the folder is FTPDIRNAME/parentid/12.
					index1 = tempsavename.indexOf("_");
					if (index1 != -1)
						childdir1 = IncString.formatInt(tempsavename.substring(
								0, index1));
					parentdir = d.addPath(gpk, new StringBuffer().append(
							PicLibOP.FTPDIRNAME).append(d.fgh()).append(
							parentid).append(d.fgh()).append(childdir1)
							.toString());
				}
				String smallfile = null;
				// These names match what the thumbnail thread in saveAttachments writes:
				// small_<savename>.jpg for video, small_<savename> for images.
				if (this.sysId == 2)
					smallfile = new StringBuffer().append("small_").append(
							savename).append(".jpg").toString();
				else {
					smallfile = new StringBuffer().append("small_").append(
							savename).toString();
				}
				File smallsavename = new File(parentdir, smallfile);
				// Until the background thumbnail exists, the original savename is reported
				// instead.
				if (smallsavename.exists())
					images[i][8] = smallsavename.getName();
				else {
					images[i][8] = savename;
				}
				smallsavename = null;
			}
		}
		return images;
	}

	/**
	 * Returns every entry of the type, without a sysid filter or ORDER BY, so row order is up to
	 * the database.
	 */
	public String[][] getPicLibList(int typeid) {
		String fields =
		 "objid,writeuser,adddate,sysid,tabindex,typeid,subject,place,"+
		 "startdate,leader,deptinfo,actors,syzstr,descstr,by1,by2,by3,by4";
		String sql = new StringBuffer().append("select ").append(fields).append(
				" from ").append(tab.get("fileLibInfo", "RunInfo")).append(
				" where typeid=").append(typeid).toString();
		return queryRowAndCol(sql);
	}

	public MyHash getPicLibInfo(int objid) {
		String fields ="objid,writeuser,adddate,sysid,tabindex,typeid,subject,"+
		    "place,startdate,leader,deptinfo,actors,syzstr,descstr,by1,by2,by3,by4";
		String sql = new StringBuffer().append("select ").append(fields).append(
				" from ").append(tab.get("fileLibInfo", "RunInfo")).append(
				" where objid=").append(objid).toString();
		String[] value = queryLine(sql);
		MyHash hash = new MyHash();
		// The same fields string drives both the select and the keys, so names and values stay
		// aligned by position.
		String[] fieldarry = Md5.split(fields, ",");
		for (int i = 0; i < fieldarry.length; i++) {
			hash.set(fieldarry[i], IncString.formatNull(value[i]));
		}
		return hash;
	}

	/**
	 * The first five columns are set here: objid, the user, the current time, sysId, and tabindex
	 * starting equal to objid; the rest come from hash by case-insensitive name.
	 */
	public void addPicLibInfo(MyHash hash, String _sessionid, int UserId) {
		TableIndex ti = new TableIndex(this.pool);
		String fields =
		  "objid,writeuser,adddate,sysid,tabindex,typeid,subject,place,startdate,"+
		  "leader,deptinfo,actors,syzstr,descstr,by1,by2,by3,by4";
		String[] fieldsarry = Md5.split(fields, ",");
		int _len = fieldsarry.length;
		String sql = new StringBuffer().append("insert into ").append(
				tab.get("fileLibInfo", "RunInfo")).append("(").append(fields)
				.append(")values(").toString();
		for (int i = 0; i < _len; i++)
			sql = new StringBuffer().append(sql).append(i == 0 ? "?" : ",?")
					.toString();
		sql = new StringBuffer().append(sql).append(")").toString();

		int filelibobjid = ti.getMaxID("fileLibInfo");
		// As with every id in this class, a getMaxID result of 1 or less is taken as id 1 and
		// sysInfo is given "2" for that table.
		if (filelibobjid <= 1) {
			ti.sysInfo("fileLibInfo", "2");
			filelibobjid = 1;
		}
		String[] vals = new String[_len];
		vals[0] = String.valueOf(filelibobjid);
		vals[1] = String.valueOf(UserId);
		vals[2] = Md5.date("yyyy-MM-dd HH:mm:ss");
		vals[3] = String.valueOf(this.sysId);
		vals[4] = String.valueOf(filelibobjid);
		for (int i = 5; i < _len; i++) {
			vals[i] = hash.getIgnoreCase(fieldsarry[i]);
		}
		this.ExecSql(sql, vals);

		// objid -1 gives the session folder directly under FTPDIRNAME; renaming it to the new
		// objid turns it into FTPDIRNAME/<objid>, where getPicLibAttachments looks for new_ files.
		// Attachments are saved only if that rename succeeds.
		String tempdir = getFtpPath(-1,_sessionid);
		File tempftpdir = new File(tempdir);
		File ftpdir = new File(tempftpdir.getParent(), String.valueOf(filelibobjid));
		boolean isdirRename = tempftpdir.renameTo(ftpdir);
		if (isdirRename) {
			saveAttachments(ftpdir,filelibobjid, UserId,0);
		}
	}

	/**
	 * Updates only the twelve descriptive columns; objid, owner, date, sysid, type and tabindex
	 * keep their values.
	 */
	public void updatePicLibInfo(int objid, MyHash hash, String _sessionid, int UserId) {
		String fields =
			"subject,place,startdate,leader,deptinfo,actors,syzstr,descstr,by1,by2,by3,by4";
		String[] fieldsarry = Md5.split(fields, ",");
		int _len = fieldsarry.length;
		String sql = new StringBuffer().append("update ").append(
				tab.get("fileLibInfo", "RunInfo")).toString();
		for (int i = 0; i < _len; i++)
			sql = new StringBuffer().append(sql)
					.append(
							i == 0 ? new StringBuffer().append(" set ").append(
									fieldsarry[i]).append("=?").toString()
									: new StringBuffer().append(",").append(
											fieldsarry[i]).append("=?")
											.toString()).toString();
		sql = new StringBuffer().append(sql).append(" where objid=").append(
				objid).toString();
		String[] vals = new String[_len];
		for (int i = 0; i < _len; i++) {
			vals[i] = hash.getIgnoreCase(fieldsarry[i]);
		}
		this.ExecSql(sql, vals);

		// The session folder sits under FTPDIRNAME/<objid> and is renamed to a number drawn from
		// the attachment id sequence, giving each upload batch its own subfolder and the
		// update_<tempid>_ prefix that getPicLibAttachments parses.
		String tempdir = getFtpPath(objid,_sessionid);
		File tempftpdir = new File(tempdir);
		TableIndex ti = new TableIndex(this.pool);
		int tempid = ti.getMaxID("fileLibAttachments");
		if (tempid <= 1) {
			ti.sysInfo("fileLibAttachments", "2");
			tempid = 1;
		}
		File ftpdir = new File(tempftpdir.getParent(), String.valueOf(tempid));
		boolean isdirRename = tempftpdir.renameTo(ftpdir);
		if (isdirRename) {
			saveAttachments(ftpdir, objid, UserId, tempid);
		}
	}

	/**
	 * Listing with PicLibFileFilter also deletes files of the wrong kind from ftpdir. tempid 0
	 * names files new_0_<attachid>.<ext>, a positive tempid update_<tempid>_<attachid>.<ext>.
	 */
	private void saveAttachments(File ftpdir, int parentid, int UserId,
			int tempid) {
		String sql = null;
		String[] vals = null;
		TableIndex ti = new TableIndex(this.pool);

		File[] templist = ftpdir.listFiles(new PicLibFileFilter(this.sysId));
		if (templist != null) {
			int attachid = 0;
			int attachLen = templist.length;
			File tempf = null;
			String filename = null;
			String exp = null;
			long filesize = 0L;
			String savename = null;
			File newfile = null;
			boolean isimgRename = false;
			final List cmdList = new ArrayList();
			for (int i = 0; i < attachLen; i++) {
				attachid = ti.getMaxID("fileLibAttachments");
				if (attachid <= 1) {
					ti.sysInfo("fileLibAttachments", "2");
					attachid = 1;
				}
				tempf = templist[i];
				filename = tempf.getName();
				// The extension is everything after the first dot: "a.b.jpg" gives "b.jpg", and a
				// name without a dot gives the whole name, since indexOf returns -1.
				exp = filename.substring(filename.indexOf(".") + 1);
				filesize = tempf.length();
				savename = null;
				if (tempid > 0)
					savename = new StringBuffer().append("update_").append(
							tempid).append("_").append(attachid).append(".")
							.append(exp).toString();
				else {
					savename = new StringBuffer().append("new_0_").append(
							attachid).append(".").append(exp).toString();
				}

				newfile = new File(ftpdir, savename);
				isimgRename = tempf.renameTo(newfile);
				// A row is written, and a thumbnail queued, only for files whose rename succeeded;
				// tabindex starts equal to the attachment id.
				if (isimgRename) {
					sql = new StringBuffer().append("insert into ").append(
							tab.get("fileLibAttachments", "RunInfo")).append(
							"(sysid,parentid,objid,filename,filesize,savename,"
									+ "userid,tabindex)").append(
							"values(?,?,?,?,?,?,?,?)").toString();

					vals = new String[] { String.valueOf(this.sysId),
							String.valueOf(parentid), String.valueOf(attachid),
							filename, String.valueOf(filesize), savename,
							String.valueOf(UserId), String.valueOf(attachid) };
					this.ExecSql(sql, vals);

					cmdList.add(newfile.getAbsolutePath());
				}
			}
			try {
				// Thumbnails are built one file at a time on a separate thread, so they may appear
				// after this method and its callers have returned.
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							ImageUtil ui = new ImageUtil();
							int size = cmdList.size();
							String sourcefile = null;
							String path = null;
							String filename = null;
							String targetfile = null;
							File mediaimg = null;
							for (int i = 0; i < size; i++) {
								sourcefile = (String) cmdList.get(i);
								path = IncString.basePath(sourcefile);
								filename = IncString.baseName(sourcefile);
								// Images get a 100x100 small_ copy beside the original; for video
								// one frame is grabbed into a folder named by Md5.md5(8), copied
								// to small_<name>.jpg, and then the frame file and that folder are
								// removed.
								if (PicLibOP.this.sysId == 1) {
									targetfile = d.addPath(path,
											new StringBuffer().append("small_")
													.append(filename)
													.toString());
									ui.convertImages(sourcefile, targetfile,
											100, 100);
								} else if (PicLibOP.this.sysId == 2) {
									targetfile = d.addPath(path,
											new StringBuffer().append("small_")
													.append(filename).append(
															".jpg").toString());
									mediaimg = ui.mediaToImage(sourcefile, Md5
											.md5(8));
									if (mediaimg == null) {
										continue;
									}
									if (mediaimg.exists()) {
										BinaryIO.copy(mediaimg
												.getAbsolutePath(), targetfile);
									}
									mediaimg.delete();
									mediaimg.getParentFile().delete();
								}
							}
							ui = null;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				t.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only the entry row is removed here; attachment rows and folders are not touched.
	 */
	public void deletePicLibInfo(int objid) {
		String sql = new StringBuffer().append("delete from ").append(
				tab.get("fileLibInfo", "RunInfo")).append(" where objid=")
				.append(objid).toString();
		this.ExecSql(sql);
	}

	/**
	 * Ordered by tabindex, the column sortObjects sets with fid 2.
	 */
	public String[][] getFileLibTypes() {
		String sql = new StringBuffer().append(
				"select objid,name,descstr,by1,by2,by3,by4 from ").append(
				tab.get("fileLibType", "RunInfo")).append(" where sysid=")
				.append(this.sysId).append("  order by tabindex").toString();
		return queryRowAndCol(sql);
	}

	public MyHash getFileLibTypeInfo(int objid) {
		String fields = "objid,name,descstr,by1,by2,by3,by4";
		String sql = new StringBuffer().append("select ").append(fields).append(" from ").append(tab.get("fileLibType", "RunInfo")).append(" where objid=").append(objid).toString();
		String[] value = queryLine(sql);
		MyHash hash = new MyHash();
		String[] fieldarry = Md5.split(fields, ",");
		for (int i = 0; i < fieldarry.length; i++) {
			hash.set(fieldarry[i], IncString.formatNull(value[i]));
		}
		return hash;
	}

	/**
	 * Entry rows with this typeid are not touched.
	 */
	public void deleteFileLibType(int objid) {
		String sql = new StringBuffer().append("delete from ").append(tab.get("fileLibType", "RunInfo")).append(" where objid=").append(objid).toString();
		this.ExecSql(sql);
	}

	/**
	 * Sets the six editable columns from the keys name, descstr and by1 to by4; sysid, superid and
	 * tabindex are left as they are.
	 */
	public void updateFileLibType(int objid, MyHash vals) {
		String sql = new StringBuffer().append("update ").append(tab.get("fileLibType", "RunInfo")).append(" set name=?,descstr=?,by1=?,by2=?,by3=?,by4=?").append(" where objid=").append(objid).toString();
		String[] arry = { vals.get("name"), vals.get("descstr"),vals.get("by1"), vals.get("by2"), vals.get("by3"), vals.get("by4") };
		this.ExecSql(sql, arry);
	}

	/**
	 * superid is read with -1 passed as its fallback, and tabindex starts equal to the new objid.
	 */
	public void addFileLibType(int UserID_sess, MyHash vals) {
		TableIndex in = new TableIndex(this.pool);
		int objid = in.getMaxID("fileLibType");
		if (objid <= 1) {
			in.sysInfo("fileLibType", "2");
			objid = 1;
		}
		String sql = new StringBuffer().append("insert into ").append(tab.get("fileLibType", "RunInfo")).append("(objid,sysid,superid,name,descstr,userid,adddate,tabindex,by1,by2,by3,by4)").append("values(?,?,?,?,?,?,?,?,?,?,?,?)").toString();

		String[] arry = { String.valueOf(objid), String.valueOf(this.sysId),
				String.valueOf(vals.get("superid", -1)), vals.get("name"), vals.get("descstr"),
				String.valueOf(UserID_sess), Md5.date("yyyy-MM-dd HH:mm:ss"),
				String.valueOf(objid), vals.get("by1"), vals.get("by2"), vals.get("by3"), vals.get("by4") };
		this.ExecSql(sql, arry);
	}

	public static void main(String[] args) {
	}
}
