/*
 * Backs up files from the gpk directory that were modified after a given date, recording each run
 * in the CopyGPKLogList table. backGPKFiles first walks the tree with no target, which only counts
 * matching files, and inserts a log row with that count. It then starts a thread whose fresh
 * instance copies the files, updating the row at most every ten seconds and once more at the end.
 * The instance is its own FileFilter, so filterTime decides which files copyFile visits.
 * getCopyGPKLogList reads the log and creates the table when the query fails and the table is
 * missing.
 */
package com.hr.util;

import com.hr.table.Constants;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtilOP implements FileFilter {
	private String backupId = null; //主键id
	/**
	 * Counts the files copyFile visits; it serves both the pre-count and the progress written to
	 * the log.
	 */
	private int copyFileCount = 0; //范围内的文件数量
	private long lastUpdateTime = 0; //最后一次更新日志的时刻
	private long filterTime = 0; //范围时间
	private boolean logCopyProgress = true; //是否实际拷贝并记录进度到表中(为false时只计数)
	private HrDB db = null;

	/**
	 * Column definitions used to create CopyGPKLogList when it is missing.
	 */
	private String[][] tableColumns = { { "id", "varchar", "50", "0", "1" },
			{ "execdate", "varchar", "50", "0", "0" },
			{ "filedate", "varchar", "50", "0", "0" },
			{ "copyfilecount", Constants.fieldTypeNumber, "18", "0", "0" },
			{ "copyfileokcount", Constants.fieldTypeNumber, "18", "0", "0" },
			{ "copyfileokdate", "varchar", "50", "0", "0" },
			{ "targetDir", "varchar", "200", "0", "0" },
			{ "flag", Constants.fieldTypeNumber, "10", "0", "0" } };

	public FileUtilOP(Object pool) {
		db = new HrDB(pool);
	}

	/**
	 * 
	 * @return
	 */
	public String[][] getCopyGPKLogList() {
		String sql = "select id,execdate,filedate,copyfilecount,copyfileokcount,copyfileokdate,flag,targetDir from CopyGPKLogList order by execdate desc";
		try {
			return db.myRC(sql);
		} catch (Exception ex) {
			// The table is created only after a failed query; this call still returns null, and
			// later calls can read the rows.
			if (!db.ifExistsTab("CopyGPKLogList")) {
				db.ExecSql(Constants.BuildCreateTabSql("CopyGPKLogList", tableColumns));
			}
		}
		return null;
	}

	/**
	 * 文件复制
	 *
	 * @param _sourcefile
	 *            原文件
	 * @param _targetdir
	 *            目标路径
	 * @throws Exception
	 */
	public void copyFile(String _sourcefile, String _targetdir) throws Exception {
		File sourceFile = new File(_sourcefile);
		String sourceFileName = sourceFile.getName();

		if (sourceFile.isDirectory()) {
			/* 目录 */
			String newtargetdir = null;
			// A null target is passed down unchanged, so the whole walk only counts files.
			if (_targetdir != null) {
				File newtargetDir = new File(_targetdir, sourceFileName);
				newtargetdir = newtargetDir.getAbsolutePath();
			}
			// listFiles returns null on an I/O error; that case is treated as an empty directory.
			File[] files = sourceFile.listFiles(this);
			int filesLen = (files == null) ? 0 : files.length;
			for (int i = 0; i < filesLen; i++) {
				File childFile = files[i];
				copyFile(childFile.getAbsolutePath(), newtargetdir);
			}
		} else {
			/* 简单文件 */
			copyFileCount++;
			if (_targetdir != null) {
				File targetDir = new File(_targetdir);
				if (!targetDir.exists()) {
					/* 目标目录不存在时自动建立 */
					targetDir.mkdirs();
				}
				if (this.logCopyProgress) {
					copyStream(sourceFile, new File(_targetdir, sourceFileName));
					// Limits log updates to one per 10,000 ms; lastUpdateTime starts at 0, so the
					// first copied file updates the row at once.
					if ((System.currentTimeMillis() - this.lastUpdateTime) > 10000) {
						this.updateCopyLog(0);
					}
				}
			}
		}
	}

	// 复制文件
	private void copyStream(File _sourcefile, File _targetdir) throws Exception {
		FileInputStream sourcein = null;
		FileOutputStream targetout = null;
		try {
			sourcein = new FileInputStream(_sourcefile);
			targetout = new FileOutputStream(_targetdir);

			int n = -1;
			int buflen = 10240;
			byte[] buf = new byte[buflen];
			while ((n = sourcein.read(buf, 0, buflen)) != -1) {
				targetout.write(buf, 0, n);
				targetout.flush();
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// 关闭流对象
			if (sourcein != null) {
				sourcein.close();
			}
			if (targetout != null) {
				targetout.close();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		FileUtilOP fileutilop = new FileUtilOP(null);
		// d:/gpkbak ==>改成要拷贝到的文件夹
		fileutilop.backGPKFiles("2011-07-01", "d:/gpkbak");
	}

	/**
	 * 根据日期备份文件夹(在后台线程中拷贝)
	 * 
	 * @param datestr
	 *            copy when last modified time>datestr
	 * @param _targetDir
	 *            目标文件夹
	 * @throws Exception
	 */
	public void backGPKFiles(String datestr, final String _targetDir) throws Exception {
		if (datestr != null && !datestr.equals("")) {
			// Without a date, filterTime stays 0, so every file with a positive modification time
			// is accepted.
			this.filterTime = Md5.formatDate(datestr, "yyyy-MM-dd").getTime();
		}
		this.logCopyProgress = false;
		final String gpkdir = d.getGpkSavePath(db);
		final String targetDir = _targetDir;

		this.copyFile(gpkdir, null); // this is a pre-parse of the copy process; in order to get the number of
		// files

		String currdate = Md5.date("yyyy-MM-dd HH:mm:ss");
		backupId = Md5.date("yyyyMMddHHmmssSSSS") + Md5.md5(7);
		String sql = "insert into CopyGPKLogList(id,execdate,filedate,targetDir,copyfilecount,copyfileokcount,copyfileokdate,flag)values('"
				+ backupId
				+ "','"
				+ currdate
				+ "','"
				+ sqlEscape(datestr) // ex. 2011-07-01
				+ "','"
				+ sqlEscape(_targetDir)
				+ "'"
				+ ","
				+ copyFileCount
				+ ","
				+ 0
				+ ",'"
				+ currdate
				+ "',"
				+ 1 // execing
				+ ")";

		db.ExecSql(sql);
		// Resets the counter after the pre-count; the thread's new instance starts its own counter
		// at 0.
		copyFileCount = 0;
		this.logCopyProgress = true;

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// A separate instance receives copies of filterTime and backupId, so its
					// counter and update timing are not shared with the caller.
					FileUtilOP fu = new FileUtilOP(db.getCurPool());
					fu.setFilterTime(filterTime);
					fu.setBackupId(backupId);

					fu.copyFile(gpkdir, targetDir);

					fu.updateCopyLog(1); // execed
				} catch (Exception ex) {
					// Failures are only printed, and the row then keeps its last progress count
					// and flag.
					ex.printStackTrace();
				}
			}
		});
		t.start();

		// The caller returns after one second without waiting for the copy to finish.
		Thread.sleep(1000);
	}

	// 转义SQL字符串中的单引号
	private static String sqlEscape(String value) {
		// Doubles single quotes: a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	private void updateCopyLog(int flag) {
		// Set before the update, so the next progress write waits another 10 seconds.
		this.lastUpdateTime = System.currentTimeMillis();
		String sql = "update  CopyGPKLogList set copyfileokcount="
				+ copyFileCount
				+ ","
				+ "copyfileokdate='"
				+ Md5.date("yyyy-MM-dd HH:mm:ss")
				+ "',"
				+ "flag="
				+ flag
				+ " where id='" + backupId + "'";
		db.ExecSql(sql);
	}

	// 文件过滤器: 目录全部接受, 文件按最后修改时间过滤
	public boolean accept(File fileItem) {
		boolean yes = true;
		if (fileItem.isDirectory()) {
			yes = true;
		} else {
			// A file must be strictly newer than filterTime; directories are always accepted so
			// the walk reaches the files below them.
			yes = fileItem.lastModified() > this.filterTime;
		}
		return yes;
	}

	private void setFilterTime(long createfiletime) {
		this.filterTime = createfiletime;
	}

	private void setBackupId(String primarykey) {
		this.backupId = primarykey;
	}
}
