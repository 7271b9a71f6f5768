/*
 * FTP client that connects, logs in and can change the remote directory in its constructor, then
 * moves files between that remote directory and a local download directory. Each streamed store or
 * retrieve is followed by completePendingCommand, which reads the transfer's final reply before
 * the next command. getAllFile drives bulk downloads: getFileList pairs NLST names with LIST lines
 * by position, entries flagged as files are fetched with getFile, and deletion happens only after
 * the whole download pass.
 */
package com.hr.io;

import com.hr.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FtpOP extends FTPClient {
	/**
	 * Local target folder of getFile; the constructor replaces it with a non-empty localDir.
	 */
	private String downloadDir = "c:\\rundoc";

	public FtpOP(String ftpServer, int ftpPort, String userName, String passWord, String ftpdir, String localDir)
			throws IOException {
		// Remote file names are exchanged in the JVM default charset.
		super.setControlEncoding(java.nio.charset.Charset.defaultCharset().name());
		super.connect(ftpServer, ftpPort);
		// Passive mode means the client opens the data connection for each later transfer.
		super.enterLocalPassiveMode();
		if (!super.login(userName, passWord)) {
			// The server's last reply text becomes the exception message.
			throw new IOException(getReplyString());
		}
		if (null != ftpdir && ftpdir.length() > 0) {
			if (!super.changeWorkingDirectory(ftpdir)) {
				throw new IOException(getReplyString());
			}
		}
		if (null != localDir && localDir.length() > 0) {
			downloadDir = localDir;
		}
		// Binary type keeps file bytes unchanged in transfer.
		super.setFileType(BINARY_FILE_TYPE);
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		FtpOP ftpop = null;

		try {
			ftpop = new FtpOP("localhost", 21, "ftpadmin", "<password>", "xmlDir", null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Printed whether or not the connection succeeded.
			System.out.println("!~OK~!");
		}
	}

	public boolean deleteFile(String fname) throws IOException {
		return super.deleteFile(fname);
	}

	/**
	 * to rename a file
	 * 
	 * @throws Exception
	 */
	public void renameFile(String oldName, String newName) throws Exception {
		if (!super.rename(oldName, newName)) {
			throw new IOException(getReplyString());
		}
	}

	/**
	 * 执行一个FTP命令
	 */
	public void execCommand(String cmd) throws Exception {
		// The reply code from sendCommand is discarded, so a rejected command raises no exception.
		super.sendCommand(cmd);
	}

	/**
	 * 下载所有文件或下载后删除所有文件
	 * 
	 * @param isDel
	 *            true:下载后删除所有文件,false:下载所有文件.
	 */
	public void getAllFile(boolean isDel) throws Exception {
		// Each row is {name, "1"} for a file or {name, "0"} for a directory.
		String[][] filelist = getFileList();
		int len = filelist.length;
		boolean[] read = new boolean[len];
		for (int i = 0; i < filelist.length; i++) {
			try {
				if (filelist[i][1].equals("1")) {
					getFile(filelist[i][0]);
					read[i] = true;
				}
			} catch (Exception e) {
				// A failed download leaves read[i] false, so that file is not deleted and the loop
				// goes on.
				read[i] = false;
				System.out.println("下载文件:" + filelist[i][0] + "出错!");
			}
		}
		// 下载后删除
		for (int i = 0; i < filelist.length; i++) {
			if (read[i] && isDel) {
				// Runs after every download has been tried, so only files fetched without error
				// are removed.
				deleteFile(filelist[i][0]);
			}
		}
	}

	/**
	 * 上传文件至FTP server
	 * 
	 * @param filepath
	 *            文件绝对路径
	 */
	public void putFile(String filepath) throws Exception {
		FileInputStream in = new FileInputStream(filepath);
		try {
		String fileName = "noName";
		// The remote name is the last element Md5.split returns for filepath and the platform
		// separator, or "noName" if it returns nothing.
		String[] fileNameArray = Md5.split(filepath, File.separator);
		if (null != fileNameArray && fileNameArray.length > 0) {
			fileName = fileNameArray[fileNameArray.length - 1];
		}
		OutputStream out = super.storeFileStream(fileName);
		// A null stream means the server refused the store.
		if (out == null) {
			throw new IOException(getReplyString());
		}
		byte[] buf = new byte[5120];
		int len = 0;
		try {
		// The loop ends when read returns -1 at end of file.
		while (in.available() != -1) {
			len = in.read(buf);
			if (len < 0) {
				break;
			}
			out.write(buf, 0, len);
		}
		} finally {
			out.close();
		}
		} finally {
			in.close();
		}
		// Reads the transfer's final reply after the data stream is closed; otherwise the next
		// command would receive that reply.
		super.completePendingCommand();
	}

	/**
	 * 下载文件
	 * 
	 * @param filename
	 *            文件名
	 */
	public void getFile(String filename) throws Exception {
		InputStream in = super.retrieveFileStream(filename);
		if (in == null) {
			throw new FileNotFoundException(filename + ": " + getReplyString());
		}
		try {
		File f = new File(this.downloadDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		// Avoids doubling the separator when downloadDir already ends with one.
		if (this.downloadDir.endsWith(File.separator)) {
			filename = this.downloadDir + filename;
		} else {
			filename = this.downloadDir + File.separator + filename;
		}
		// A trailing separator on the canonical base rejects names that escape it, such as
		// "..\rundoc2\x", whose canonical path does not start with "c:\rundoc\".
		String base = f.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		if (!new File(filename).getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + filename);
		}
		FileOutputStream out = new FileOutputStream(filename);
		byte[] buf = new byte[5120];
		int len = 0;

		try {
		while (in.available() != -1) {
			len = in.read(buf);
			if (len < 0) {
				break;
			}
			out.write(buf, 0, len);
		}
		} finally {
			out.close();
		}
		} finally {
			in.close();
			// Runs even when the local write fails, so the control connection stays in step.
			super.completePendingCommand();
		}
	}

	/**
	 * 获取文件名列表及它属性
	 */
	public String[][] getFileList() throws Exception {
		// NLST returns bare names, one per CRLF-ended line, decoded with the default charset.
		InputStream in = super._openDataConnection_("NLST", ".").getInputStream();

		byte[] buf = new byte[1024];
		String fileInfo = "";
		int len = 0;

		while (in.available() != -1) {
			len = in.read(buf);
			if (len < 0) {
				break;
			}
			fileInfo += new String(buf, 0, len);
		}
		String[] fileName = Md5.split(fileInfo, "\r\n");
		// 获取详细信息
		in.close();
		super.completePendingCommand();
		in = super._openDataConnection_("LIST", null).getInputStream();
		fileInfo = "";
		len = 0;
		while (in.available() != -1) {
			len = in.read(buf);
			if (len < 0) {
				break;
			}
			fileInfo += new String(buf, 0, len);
		}
		String[] fileAllInfo = Md5.split(fileInfo, "\r\n");

		in.close();
		super.completePendingCommand();
		// Names and detail lines are matched by index and the count is cut to the shorter list, so
		// flags are right only if both listings use the same order.
		len = fileName.length;
		if (fileAllInfo.length < len) {
			len = fileAllInfo.length;
			System.out.println("lkjkdkf;asdjfka;sd");
		}
		String[][] returnArry = new String[len][2];
		for (int i = 0; i < len; i++) {
			returnArry[i][0] = fileName[i];
			// A line containing "<DIR>" or starting with "d" (as in "drwxr-xr-x ...") is marked
			// "0"; any other line is marked "1".
			if (fileAllInfo[i].indexOf("<DIR>") == -1 && !fileAllInfo[i].startsWith("d")) {
				returnArry[i][1] = "1";
			} else {
				returnArry[i][1] = "0";
			}
		}
		return returnArry;
	}

	public void closeFtp() throws Exception {
	}
}
