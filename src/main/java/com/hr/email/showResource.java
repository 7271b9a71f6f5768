/*
 * Streams an embedded mail resource to the HTTP response from the emailAttachments folder under
 * the configured save path, refusing any name that resolves outside that folder.
 */
package com.hr.email;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class showResource extends BaseDataOP {

	public showResource(Object pool) {
		super(pool);
	}
	/**
	 * 显示邮件内嵌资源
	 * 
	 * 未指定类型时默认 image/gif.
	 * 
	 */
	public void show(HttpServletResponse response, String filename,
			String contentType) {
		// Without a configured save path nothing is written.
		String gpk = Parm.getGpkSavePath(this);
		if (gpk == null) return;
		Md5.split(filename, "_");
		String contype = "image/gif";

		if (contentType != null && contentType.length() > 0)
			contype = contentType;

		String dir = Parm.addPath(gpk, "emailAttachments");
		String path = dir + Parm.fgh() + filename;

		// A name such as "../x" resolves outside the folder and is rejected before any header is
		// set.
		if (!isUnder(dir, path)) {
			Log.error("系统找不到文件!!在显示邮件内嵌资源时.");
			return;
		}

		// Clears any buffered headers or body so that only this content type and file are sent.
		response.reset();

		response.setContentType(contype);
		FileInputStream input = null;		
		try {
			input = new FileInputStream(path);
			
			byte fileBuf[] = new byte[2048];
			int filecount = 0;
			
			while (filecount != -1) {
				filecount = input.read(fileBuf, 0, 2048);
				if (filecount == -1) break;
				// Copies the file in 2048-byte chunks and flushes each one, so the client receives
				// data as it is read.
				response.getOutputStream().write(fileBuf, 0, filecount);
				response.flushBuffer();
			}
			
			
		} catch (Exception e) {
			Log.error("系统找不到文件!!在显示邮件内嵌资源时.");
		}finally{
			try {
				if(input!=null){
					input.close();
				}			
			} catch (Exception e) {				
			}
		}
	}

	private static boolean isUnder(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as "emailAttachments2" from passing the
			// prefix test. An IOException counts as outside.
			return p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Prints a sample string with its single quotes doubled by IncString.str_Replace.
	 */
	public static void main(String[] args) {
		String aa="''t'estuser''s girl    '     '    friend''";
		System.out.println(IncString.str_Replace(aa,"'", "''"));
	}
}
