/*
 * Writes uploaded streams to files under a storage root, returns File objects for download, and
 * can push a stored file to another application server. The gpk methods take their root from
 * d.getGpkSavePath and the web app methods take it from the caller. Each method that builds a path
 * runs it through isInside before using it and rejects names that resolve outside the root with
 * IllegalArgumentException. sendFileToWebSiteGpkDir reuses getGpkDirFile and sends the file
 * through ExecJwsClient only when websiteAppUrl is set.
 */
package com.hr.util;

import com.hr.basic.UserVar;
import com.hr.io.BinaryIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

/**
 * 
 * <p>
 * Description:将文件保存到服务器目录下，并可将文件发送到另一台应用服务器。
 * </p>
 * 
 */
public class SendFileToServer {

	/**
	 * 数据库操作对象
	 */
	private BaseDataOP dataOp = null;

	public SendFileToServer(Object pool) {
		dataOp = new BaseDataOP(pool);
	}

	/**
	 * 保存文件到分隔gpk的目录下
	 * 
	 * @param parentdir
	 *            String 子路径，相对于根目录（分隔gpk）
	 * @param filename
	 *            String 所保存的文件名称
	 * @param in
	 *            InputStream 数据流
	 */
	public void saveFileToGpkDir(String parentdir, String filename,
			InputStream in) throws Exception {

		// 获取所分隔gpk的根路径
		String gpkdir = d.getGpkSavePath(dataOp);
		File savedir = new File(gpkdir, parentdir);
		// Checked before mkdirs, so a parentdir such as ../x cannot create folders outside the
		// root.
		if (!isInside(gpkdir, savedir)) {
			throw new IllegalArgumentException(parentdir);
		}
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			File savefile = new File(savedir, filename);
			if (!isInside(gpkdir, savefile)) {
				throw new IllegalArgumentException(filename);
			}
			out = new FileOutputStream(savefile);
			// Any failure while writing is logged and rethrown, and out is still closed in
			// finally.
			BinaryIO.pump(in, out);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error(parentdir + ">sendGpkDirFile", ex);
			throw ex;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 获取特定文件的对象，以便下载
	 * 
	 * @param parentdir
	 *            String
	 * @param file
	 *            String
	 * @return File
	 */
	public File getGpkDirFile(String parentdir, String file) {
		// 获取所分隔gpk的根路径
		String gpkdir = d.getGpkSavePath(dataOp);
		File target = new File(gpkdir, d.addPath(parentdir, file));
		if (!isInside(gpkdir, target)) {
			throw new IllegalArgumentException(file);
		}
		return target;
	}

	private static boolean isInside(String parent, File target) {
		try {
			// Both sides are canonical, so .. and symbolic links are resolved before comparing.
			// With root /data/gpk, /data/gpk/a/b.txt passes, /data/gpk/../etc fails, and
			// /data/gpkx fails because the separator is appended to the prefix. An IOException
			// counts as outside.
			String base = new File(parent, ".").getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.equals(base)
					|| path.startsWith(base.endsWith(File.separator) ? base
							: base + File.separator);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * 保存文件到Web应用程序的目录下
	 * 
	 * @param webAppSaveDir
	 *            String所在的webapp底下的保存路径，格式：/upFiles/...(路径前加斜杠)
	 * @param filename
	 *            String保存后的文件名（为防止同名，务必加上用户的ID或者编号）
	 * @param in
	 *            InputStream文件输入流
	 * @throws Exception
	 */
	public void saveFiletoWebAppDir(String webAppSaveDir, String filename,
			InputStream in) throws Exception {

		File savedir = new File(webAppSaveDir);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			File savefile = new File(webAppSaveDir, filename);
			if (!isInside(webAppSaveDir, savefile)) {
				throw new IllegalArgumentException(filename);
			}
			out = new FileOutputStream(savefile);
			BinaryIO.pump(in, out);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error(webAppSaveDir + ">sendGpkDirFile", ex);
			throw ex;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 获取Web应用目录下特定文件的对象，以便下载
	 * 
	 * @param webAppSaveDir
	 *            String
	 * @param filename
	 *            String
	 * @return File
	 */
	public File getWebAppDirFile(String webAppSaveDir, String filename) {
		File target = new File(webAppSaveDir, filename);
		if (!isInside(webAppSaveDir, target)) {
			throw new IllegalArgumentException(filename);
		}
		return target;
	}

	public static void main(String[] args) {
		SendFileToServer sendfiletoserver = new SendFileToServer(null);
		sendfiletoserver.sendFileToWebSiteGpkDir("yhglAttach", "test.txt");
	}

	public void sendFileToWebSiteWebAppDir(String parentdir, String filename) {
		//把该功能暂时屏蔽
		String websiteAppUrl = null;
	}

	/**
	 * 发送Gpk目录下的某个文件到另外一台应用服务器的Gpk目录
	 * 
	 * @param parentdir
	 *            String
	 * @param filename
	 *            String
	 */
	public void sendFileToWebSiteGpkDir(String parentdir, String filename) {
		String websiteAppUrl = UserVar.getVal("websiteAppUrl");
		File file = getGpkDirFile(parentdir, filename);
		// Nothing is sent when websiteAppUrl is null or blank or the file is missing; remote
		// errors are printed and not rethrown.
		if (websiteAppUrl != null && !websiteAppUrl.trim().equals("")
				&& file.exists()) {
			FileDataSource ds = new FileDataSource(file);
			DataHandler dh = new DataHandler(ds);
			try {
				ExecJwsClient execService1 = new ExecJwsClient();
				execService1.Http = websiteAppUrl;
				execService1.Exec("upLoadFileToGpk", new Object[] { parentdir,
						filename, dh });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
