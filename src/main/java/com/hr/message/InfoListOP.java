/*
 * Publishes an info item: each attachment is copied into an InfoAttachments folder under the
 * resource save path, the Word body is turned into HTML, and InfoAdmin inserts the record. The new
 * row is then updated with the attachment list, scope, publish time and reviewer, and the HTML is
 * written into its content CLOB. wordToHTML can also be called on its own. It reuses or creates
 * the .htm export next to the document, copies the export's images into the portal data folder and
 * rewrites their references in the returned HTML.
 */
package com.hr.message;

import com.hr.info.InfoAdmin;
import com.hr.io.BinaryIO;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.Word;

import java.io.File;
import java.io.FileReader;

public class InfoListOP {

	public static int insertToInfoList(BaseDataOP op, String subject, String origin, File infoContentDocFilePath, String[][] fjlist,
			String infoscopes, int userid, String appPath) {
		String fjstr = "";
		// 将附件转移到资源目录中
		// 取得资源目录
		String gpkpath = d.getGpkSavePath(op);
		String path = gpkpath + File.separator + "InfoAttachments" + File.separator;

		// A null attachment array is treated as empty, so the attachment string stays "". Each row
		// must hold at least three entries: source path, display name and size.
		int fjlistLen = fjlist == null ? 0 : fjlist.length;
		for (int i = 0; i < fjlistLen; i++) {
			String fename = fjlist[i][0];
			String fcname = fjlist[i][1];
			String fsize = fjlist[i][2];
			// The stored file name is the display name with the string from Md5.md5(8) in front,
			// so two attachments with the same display name get different file names.
			String tempname = Md5.md5(8) + "" + fcname;
			// 将附件复制到对应的路径中
			if (BinaryIO.copy(fename, path + tempname)) {
				// Only attachments that copied successfully are recorded, each as
				// "name:size:storedName;". For example, "plan.doc:2048:<prefix>plan.doc;".
				fjstr += fcname + ":" + fsize + ":" + tempname + ";";
			}
		}
		String datestr = Md5.date("yyyy-MM-dd HH:mm:ss");
		String[] fieldValue = new String[9];
		fieldValue[0] = subject;
		fieldValue[1] = "";
		fieldValue[2] = origin;
		fieldValue[3] = "";
		// The HTML is held back here and written by UpdateClob once the row exists. Column 4 gets
		// a single blank for the insert.
		String htmlcontent = wordToHTML(infoContentDocFilePath, appPath);
		fieldValue[4] = " ";
		fieldValue[5] = datestr;
		fieldValue[6] = SqlSet.UserCname(userid, op);
		fieldValue[7] = ""; 
		fieldValue[8] = "";

		// InfoContentDeal returns the new row id as a string, and that id is the key for both the
		// UPDATE and the CLOB write below.
		String id12 = new InfoAdmin(op.getCurPool()).InfoContentDeal("insert", "", userid, fieldValue);
		String v = "";
		String InfoListTabl = tab.get("InfoList", "RunInfo");
		// Only the attachment list and the scope go through sqlText. The date, user id and row id
		// are concatenated as they are, and by2 is always set to '1'.
		v = "update " + InfoListTabl + " set by5='" + sqlText(fjstr) + "'" + ",InfoScope='" + sqlText(infoscopes) + "'" + ",publishdate='" + datestr + "'"
				+ ",shenheren='" + userid + "'" + ",by2='1' where id='" + id12 + "'";
		op.ExecSql(v);
		op.UpdateClob(" where id=" + id12, InfoListTabl, "content", htmlcontent);
		return IncString.formatInt(id12);
	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL literal, e.g. O'Neil becomes
	 * O''Neil. A null stays null and is concatenated as the text "null".
	 */
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public static String wordToHTML(File infoContentDocFilePath, String appPath) {
		MsgParmBean mb = new MsgParmBean();
		File picsavefolder = new File(appPath, "RunPortal" + File.separator + "design" + File.separator + "data" + File.separator);
		if (!picsavefolder.exists()) {
			// On this path the method returns a message text instead of HTML, and insertToInfoList
			// stores that text as the content.
			return picsavefolder.getAbsolutePath() + "路径不存在！";
		}
		String filedir = infoContentDocFilePath.getParent();
		String fileName = infoContentDocFilePath.getName();
		// 去掉扩展名
		String fileNamePre = fileName.substring(0, fileName.length() - 4);
		// 判断对应的html文件是否存在
		File htmlfile = new File(filedir, fileNamePre + ".htm");
		if (!htmlfile.exists()) {
			mb = Word.wordToHtml(infoContentDocFilePath.getAbsolutePath(), filedir);
		} else {
			mb.set("html", htmlfile.getAbsolutePath());
			mb.set("folder", d.addPath(filedir, fileNamePre + ".files"));
		}
		// An empty string comes back when no HTML path was produced, whether the conversion failed
		// or the bean was left unset.
		if (mb.get("html") == null) {
			return "";
		}
		// 其次是 读取 html 和 folder 的内容
		StringBuffer zw = new StringBuffer();
		File f = null;
		String imgfile = mb.get("folder");
		String htmfile = mb.get("html");

		try {
			f = new File(htmfile);
			FileReader read = new FileReader(f);
			char[] buf = new char[500];

			// Reads in 500-character chunks with the platform default charset. An exception is
			// logged and whatever was read before it is kept.
			while (read.ready()) {
				int n = read.read(buf, 0, 500);
				if (n > 0) {
					zw.append(new String(buf, 0, n));
				} else {
					break;
				}

			}
			read.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e);
		}

		String content = zw.toString();

		// 然后是图片转移 并将content中的路径更换为http路径
		if (imgfile != null) {
			f = new File(imgfile);
			if (f.exists()) {
				File[] tf = f.listFiles();
				for (int i = 0; i < tf.length; i++) {
					String fname = tf[i].getName();
					String parent = tf[i].getParentFile().getName();
					String newname = Md5.md5(8) + fname;
					// 复制
					BinaryIO.copy(tf[i].getAbsolutePath(), d.addPath(picsavefolder.getAbsolutePath(), newname));
					// 替换
					String str1 = parent + "/" + fname;
					String str2 = "--OASystemRootHttpPath--RunPortal/design/data/" + newname;

					content = IncString.str_Replace(content, str1, str2);
				}
			}


		}
		return content;
	}

	public static void main(String[] args) {
		new InfoListOP();
	}
}
