/*
 * Renders a user's file area as HTML fragments for a browser file manager: a detail table, a grid
 * of large icons, a search-result listing, or a list of folders other users share. getFileView
 * picks the builder from the search condition and view type. The folder builders resolve the
 * requested folder id, handle moving up one level, list the children through FolderMe and emit
 * rows with sortable headers. Folder ids travel as Base64-encoded paths relative to rootFolder,
 * and each folder row looks up a share property in a database table to choose its icon. The
 * builders leave currFolder, and activeFile when an edited file is listed, set on the instance for
 * the caller to read after getFileView, while setRealPath, setIsNetWorkFile and setCurrShareRoot
 * feed icon lookup and share navigation and so belong before it.
 */
package com.hr.myfolder;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Str;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.util.Arrays;

public class DisplayFolder extends BaseDataOP
{
	/**
	 * CRLF appended after rows and cells so the generated markup stays readable when viewed as
	 * text.
	 */
	private String newline = "\r\n";
	/**
	 * Id of the folder last rendered: "search" after a search, "networkshare" for the shared list,
	 * otherwise an encoded folder id; it is left unchanged when a builder returns the deleted-file
	 * message.
	 */
	public String currFolder = "";
	/**
	 * Encoded id of the user's own folder, used when no folder is requested and when going up
	 * reaches rootFolder or the networkresource folder.
	 */
	private String userFolderId = "";

	/**
	 * Absolute base directory; file ids are made by removing this prefix from absolute paths, and
	 * isInsideRoot rejects anything that resolves outside it.
	 */
	private String rootFolder = "";

	/**
	 * Cell id of the row whose encoded id equals editfile: "td2"+index in the detail table,
	 * "td"+row+index in the icon grid; it keeps its old value when nothing matches.
	 */
	public String activeFile = "";

	public String currpermit = "write";

	private int userId = -1;

	/**
	 * When true and the current folder equals currShareRoot, going up leads to the shared-folder
	 * list instead of a parent directory.
	 */
	private boolean isNetworkFile = false;

	private String currShareRoot = "";

	/**
	 * Directory under which getFileIconName checks that icon image files exist.
	 */
	private String realPath = "";

	

	/**
	 * userId is assigned last, so it still holds -1 while the FolderMe calls run, including
	 * getRootFolder, which receives this instance; the result of getUserFolder is discarded.
	 */
	public DisplayFolder(Object pool,int Userid,String userName)
	{
		super(pool);
		this.userFolderId = FolderMe.getUserFolderId(Userid);

		this.rootFolder = FolderMe.getRootFolder(this);
		
		FolderMe.getUserFolder(this.rootFolder,Userid);

		this.userId = Userid;
	}

	public void setRealPath(String realpath)
	{
		this.realPath = realpath;
	}

	public void setIsNetWorkFile(boolean isNetWorkFile)
	{
		isNetworkFile = isNetWorkFile;
	}

	public void setCurrShareRoot(String currshareroot)
	{
		currShareRoot = currshareroot;
	}

	/**
	 * A non-blank search condition wins over viewtype and isup; otherwise only the exact string
	 * "D" selects the detail table and any other viewtype the icon grid. A null serachCondition
	 * throws NullPointerException at trim.
	 */
	public String getFileView(String parentfile,String viewtype,String isup,
			String editfile,int sortcol,int sorttype,String serachCondition)
	{
		String szhtml = "";

		if (serachCondition.trim().equals(""))
		{
			if (viewtype.equals("D"))
			{
				// 以明细的形式显示,否则以缩微图显示
				szhtml = buildFolderView(parentfile,viewtype,isup,editfile,sortcol,sorttype);
			}
			else
			{
				szhtml = buildIconView(parentfile,viewtype,isup,editfile);
			}
		}
		else
		{
			szhtml = buildSearchView(parentfile,viewtype,sortcol,sorttype,serachCondition);
		}

		return szhtml;
	}

	/**
	 * Returns "" with no header at all when the folder has no children; editfile must be non-null
	 * because its length is read for each row.
	 */
	private String buildFolderTable(String parentfile,String editfile,int sortcol,int sorttype)
	{
		StringBuffer szhtml = new StringBuffer();

		File[] flist = FolderMe.getChildFiles(this.rootFolder,parentfile,0);
		int len = flist.length;
		if (len == 0) return "";

		Arrays.sort(flist,new FileComparatorImpl(sortcol,sorttype));

		// 设置排序标记
		String sortico = "<SPAN style='FONT: 10pt Webdings' disabled >" + sorttype + "</SPAN>";

		szhtml.append("<table border=0 cellspacing='0' cellpadding='0' width='100%'>");

		szhtml.append("<tr>" + newline);
		// 名称

		szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");

		// onsort gets the column number and 11 - sorttype, so each click flips between two
		// complementary codes, for example 5 becomes 6 and 6 becomes 5.
		szhtml.append("<td valign=\"middle\" onclick=\"onsort(1,"
				+ (11 - sorttype)
				+ ")\" style=\"cursor:hand;width:200;height:25;font-size:12px\" background='img/tdbak.jpg' colspan=2 >&nbsp;&nbsp;&nbsp; "
				+ "名&nbsp;&nbsp;称" + (sortcol == 1 ? sortico : "") + " </td>" + newline);
		// 大小
		szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");

		szhtml
				.append("<td valign=\"middle\" onclick=\"onsort(2,"
						+ (11 - sorttype)
						+ ")\" style=\"cursor:hand;width:80;height:25;font-size:12px\" background='img/tdbak.jpg'>&nbsp;&nbsp;&nbsp;"
						+ "大&nbsp;&nbsp;小" + " "
						+ (sortcol == 2 ? sortico : "") + "</td>" + newline);
		// 修改时间
		szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");

		szhtml
				.append("<td valign=\"middle\" onclick=\"onsort(3,"
						+ (11 - sorttype)
						+ ")\" style=\"cursor:hand;height:25;font-size:12px\" background='img/tdbak.jpg'>&nbsp;&nbsp;&nbsp;"
						+ "修改日期" + " " + (sortcol == 3 ? sortico : "")
						+ "</td>" + newline);
		szhtml.append("</tr>" + newline);

		for (int i = 0;i < len;i++)
		{
			szhtml.append("<tr>" + newline);

			String fileid = flist[i].getAbsolutePath();
			fileid = IncString.str_Replace(fileid,this.rootFolder,"");
			fileid = Base64.encode(fileid);

			String share = "";
			// An empty editfile never matches; otherwise the comparison is against the encoded id
			// in exactly this form.
			if (editfile.length() > 0 && editfile.equals(fileid))
			{
				activeFile = "td2" + i;
			}

			String name = flist[i].getName();

			// Integer division truncates, so a 1023-byte file shows 0 KB and a 2047-byte file
			// shows 1 KB.
			long size = flist[i].length() / 1024;

			long time = flist[i].lastModified();
			// java.sql.Date and Time print yyyy-mm-dd and hh:mm:ss in the local time zone, giving
			// "yyyy-mm-dd hh:mm:ss".
			String datestr = new Date(time).toString() + " ";
			datestr += new Time(time).toString();

			String ondblclick = "";
			String pic = "img/";

			boolean flag = flist[i].isDirectory();
			if (flag == true)
			{
				// 取回share属性
				String tabname = tab.get("UserFolderPerporty","runinfo");
				// The PropertyName returned is spliced into the icon name img/folder<share>.jpg
				// and into the span's share attribute, so a folder with the share property gets a
				// different image.
				share = IncString.formatNull(querySingleData("select PropertyName from "
						+ tabname + " where folderid='" + fileid + "' and userId='" + this.userId + "' and PropertyName='share'"));

				// The first handler lets the image pass itself to changeFolder; it is then
				// rewritten for the name span, which reaches the same image through its cell's
				// previous sibling.
				ondblclick = "ondblclick=\"changeFolder(this)\"";
				pic = "<img highrun='1' " + ondblclick + " onmousedown=\"selectfile(this.parentElement.nextSibling.firstChild)\" style=\"width:16;height:16\" src='img/folder" + share + ".jpg'>";
				ondblclick = "ondblclick=\"changeFolder(this.parentElement.previousSibling.firstChild)\"";
			}
			else
			{
				String hz = "";
				// Only text after a dot at position 1 or later counts, so "notes" and ".profile"
				// both give an empty extension, which getFileIconName turns into "none".
				int len1 = name.lastIndexOf(".");
				if (len1 > 0) hz = name.substring(len1 + 1);

				hz = getFileIconName(hz,null);

				ondblclick = "ondblclick=\"godownfile()\"";
				pic = "<img highrun='1' " + ondblclick + "  onmousedown=\"selectfile(this.parentElement.nextSibling.firstChild)\" style=\"background:#ffffff;width:16;height:16\" src='img/" + hz + ".gif'>";
			}

			// TD1
			szhtml.append("<td> </td>");
			// The image's onmousedown walks to the next cell's first child, so the name cell must
			// directly follow this one with the span as its first child.
			szhtml.append("<td  id=\"td1" + i	+ "\" style=\"background:#ffffff;text-align:left;width:16;height:16;\" >" + newline);
			szhtml.append(pic);
			szhtml.append("</td>" + newline);

			// TD2
			szhtml.append("<td  id=\"td2"
					+ i
					+ "\" style=\"background:#ffffff;width:150;text-align:left\"  fileId=\""
					+ fileid + "\" title=\"" + escapeHtml(name) + "\">" + newline);
			// flag is 1 for a folder and 0 for a file; the shown name is cut by Str.substring at
			// 22 while the full escaped name stays in the cell title.
			szhtml.append("<span id=\"filenamespan\" highrun='1' share=\""
					+ share + "\" flag=\"" + (flag ? 1 : 0) + "\" " + ondblclick + " onmousedown=\"selectfile(this)\" style=\"height:15;background:#ffffff;font-size:12px;cursor:default\">"
					+ escapeHtml(Str.substring(name,22,"...")) + "</span>" + newline);
			szhtml.append("</td>" + newline);

			// TD3
			szhtml.append("<td> </td>");
			// Folders get an empty size cell, since File.length is not a content size for a
			// directory.
			if (flag == true)
			{
				szhtml.append("<td>&nbsp;</td>");
			}
			else
			{
				szhtml.append("<td style='font-size:12px;text-align:right'>"
						+ size + " KB </td>");
			}

			// TD4
			szhtml.append("<td> </td>");
			szhtml.append("<td style='font-size:12px'>&nbsp;" + datestr
					+ "</td>");
			szhtml.append("</tr>" + newline);
		}
		szhtml.append("</table>");

		return szhtml.toString();
	}

	/**
	 * 构建查找的结果
	 */
	private String buildSearchView(String parentfile,String viewtype,
			int sortcol,int sorttype,String serachCondition)
	{
		StringBuffer szhtml = new StringBuffer();

		// No early return on an empty result: the detail mode still emits its header row, and
		// currFolder becomes "search" either way.
		File[] flist = FolderMe.getSerachFiles(this,this.userId,serachCondition);
		int len = flist.length;

		if (viewtype.equals("D"))
		{
			// 排序
			Arrays.sort(flist,new FileComparatorImpl(sortcol,sorttype));

			szhtml.append("<table border=0 cellspacing='0' cellpadding='0' width='100%'>");

			String sortico = "<SPAN style='FONT: 10pt Webdings' disabled >" + sorttype + "</SPAN>";

			szhtml.append("<tr>" + newline);
			// 名称
			szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");
			szhtml.append("<td valign=\"middle\" onclick=\"onsort(1,"
					+ (11 - sorttype)
					+ ")\" style=\"cursor:hand;width:200;height:25;font-size:12px\" background='img/tdbak.jpg' colspan=2 >&nbsp;&nbsp;&nbsp; "
					+ "名&nbsp;&nbsp;称" + (sortcol == 1 ? sortico : "")
					+ " </td>" + newline);
			// 大小
			szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");
			szhtml
					.append("<td valign=\"middle\" onclick=\"onsort(2,"
							+ (11 - sorttype)
							+ ")\" style=\"cursor:hand;width:80;height:25;font-size:12px\" background='img/tdbak.jpg'>&nbsp;&nbsp;&nbsp;"
							+ "大&nbsp;&nbsp;小" + " "
							+ (sortcol == 2 ? sortico : "") + "</td>" + newline);
			// 修改时间
			szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");
			szhtml
					.append("<td valign=\"middle\" onclick=\"onsort(3,"
							+ (11 - sorttype)
							+ ")\" style=\"cursor:hand;width:130;height:25;font-size:12px\" background='img/tdbak.jpg'>&nbsp;&nbsp;&nbsp;"
							+ "修改日期" + " " + (sortcol == 3 ? sortico : "")
							+ "</td>" + newline);
			// 所在文件路径
			szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");
			szhtml
					.append("<td valign=\"middle\" onclick=\"onsort(4,"
							+ (11 - sorttype)
							+ ")\" style=\"cursor:hand;height:25;font-size:12px\" background='img/tdbak.jpg'>&nbsp;&nbsp;&nbsp;"
							+ "所在文件夹" + " " + (sortcol == 4 ? sortico : "")
							+ "</td>" + newline);

			szhtml.append("</tr>" + newline);

			for (int i = 0;i < len;i++)
			{
				szhtml.append("<tr>" + newline);

				String fileid = flist[i].getAbsolutePath();
				String filepath = "";
				// Location text: paths under rootFolder/networkresource get a name from FolderMe;
				// otherwise the user's folder prefix is replaced by the label 我的文件夹, and anything
				// still starting with rootFolder gets that prefix replaced by 个人文件夹.
				if (fileid.indexOf(d.addPath(this.rootFolder,"networkresource")) != -1)
				{
					filepath = FolderMe.getnetworkResourceFolderName(fileid,this);
				}
				else
				{
					filepath = IncString.str_Replace(fileid,d.addPath(
							this.rootFolder,FolderMe.getUserFoldName(userId)),"我的文件夹");
				}

				if (filepath.startsWith(this.rootFolder))
				{
					filepath = IncString.str_Replace(filepath,this.rootFolder,"个人文件夹");
				}

				// The id is stripped and encoded only after the location text is derived, since
				// that text needs the full absolute path.
				fileid = IncString.str_Replace(fileid,this.rootFolder,"");
				fileid = Base64.encode(fileid);

				String share = "";

				String name = flist[i].getName();

				long size = flist[i].length() / 1024;

				long time = flist[i].lastModified();
				String datestr = new Date(time).toString() + " ";
				datestr += new Time(time).toString();

				String ondblclick = "";
				String pic = "img/";

				boolean flag = flist[i].isDirectory();
				if (flag == true)
				{
					// 取回share属性
					String tabname = tab.get("UserFolderPerporty","runinfo");
					// In detail search the queried id keeps its leading separator, while the grid
					// branch below strips it first, so the same folder is looked up under two
					// different ids.
					share = IncString.formatNull(querySingleData("select PropertyName from "
							+ tabname + " where folderid='" + fileid + "' and userId='" + this.userId + "' and PropertyName='share'"));

					ondblclick = "ondblclick=\"changeFolder(this)\"";
					pic = "<img highrun='1' " + ondblclick + " onmousedown=\"selectfile(this.parentElement.nextSibling.firstChild)\" style=\"width:16;height:16\" src='img/folder" + share + ".jpg'>";
					ondblclick = "ondblclick=\"changeFolder(this.parentElement.previousSibling.firstChild)\"";
				}
				else
				{
					String hz = "";
					int len1 = name.lastIndexOf(".");
					if (len1 > 0) hz = name.substring(len1 + 1);

					hz = getFileIconName(hz,null);

					ondblclick = "ondblclick=\"godownfile()\"";
					pic = "<img highrun='1' " + ondblclick + "  onmousedown=\"selectfile(this.parentElement.nextSibling.firstChild)\" style=\"background:#ffffff;width:16;height:16\" src='img/" + hz + ".gif'>";
				}

				// TD1
				szhtml.append("<td> </td>");
				szhtml.append("<td  id=\"td1" + i	+ "\" style=\"background:#ffffff;text-align:left;width:16;height:16;\" >" + newline);
				szhtml.append(pic);
				szhtml.append("</td>" + newline);

				// TD2
				szhtml.append("<td  id=\"td2"
						+ i
						+ "\" style=\"background:#ffffff;width:150;text-align:left\"  fileId=\""
						+ fileid + "\" title=\"" + escapeHtml(name) + "\">" + newline);
				szhtml.append("<span id=\"filenamespan\" highrun='1' share=\""	+ share + "\" flag=\"" + (flag ? 1 : 0)
						+ "\" " + ondblclick + " onmousedown=\"selectfile(this)\" style=\"height:15;background:#ffffff;font-size:12px;\">"
						+ escapeHtml(Str.substring(name,22,"...")) + "</span>" + newline);
				szhtml.append("</td>" + newline);

				// TD3
				szhtml.append("<td> </td>");
				if (flag == true)
				{
					szhtml.append("<td>&nbsp;</td>");
				}
				else
				{
					szhtml.append("<td style='font-size:12px;text-align:right'>"+ size + " KB </td>");
				}

				// TD4
				szhtml.append("<td> </td>");
				szhtml.append("<td style='font-size:12px'>&nbsp;" + datestr + "</td>");

				szhtml.append("<td> </td>");
				szhtml.append("<td style='font-size:12px'  >&nbsp;" + escapeHtml(filepath) + "</td>");
				szhtml.append("</tr>" + newline);
			}

			szhtml.append("</table>");
		}
		else
		{
			// The grid always sorts by column 4 whatever sortcol was requested; only sorttype is
			// passed through.
			Arrays.sort(flist,new FileComparatorImpl(4,sorttype));
			szhtml.append("<br><table border=0 cellspacing='0' cellpadding='0'>");

			// Five cells per row: a new row opens at i = 0, 5, 10 and trcount counts rows, so the
			// seventh item (i = 6) lands in row 2 with id td26.
			int linefile = 5;
			int endtr = 0;
			int trcount = 0;
			for (int i = 0;i < len;i++)
			{
				if (i % linefile == 0)
				{
					szhtml.append("<tr>" + newline);
					endtr = i + 5;
					trcount++;
				}

				String fileid = flist[i].getAbsolutePath();
				fileid = IncString.str_Replace(fileid,this.rootFolder,"");
				// Stripping the separator before encoding matches the id form used by
				// buildIconView.
				if (fileid.startsWith(File.separator))
				{
					fileid = fileid.substring(1);
				}

				fileid = Base64.encode(fileid);

				String share = "";

				String name = flist[i].getName();

				String pic = "img/";

				boolean flag = flist[i].isDirectory();

				String ondblclick = "";
				if (flag == true)
				{
					ondblclick = "ondblclick=\"changeFolder(this)\"";

					// 取回share属性
					String tabname = tab.get("UserFolderPerporty","runinfo");
					share = IncString.formatNull(querySingleData("select PropertyName from "
							+ tabname + " where folderid='" + fileid + "' and userId='" + this.userId + "' and PropertyName='share'"));

					// Grid images are named folder_<viewtype><share>.jpg for folders and
					// <ext>_<viewtype>.jpg for files, where the extension was checked against that
					// same viewtype-specific image.
					pic = "<img highrun='1' " + ondblclick + "  onmousedown=\"selectfile(this.nextSibling.nextSibling.nextSibling)\" style=\"width:96;height:96\" src='img/folder_" + viewtype + share + ".jpg'>";
				}
				else
				{
					String hz = "";
					int len1 = name.lastIndexOf(".");
					if (len1 > 0) hz = name.substring(len1 + 1);

					hz = getFileIconName(hz,viewtype);

					ondblclick = "ondblclick=\"godownfile()\"";
					pic = "<img  highrun='1' " + ondblclick + "  onmousedown=\"selectfile(this.nextSibling.nextSibling.nextSibling)\" style=\"background:#ffffff;width:96;height:96\" src='img/" + hz + "_" + viewtype + ".jpg'>";
				}

				szhtml.append("<td  valign='top' id=\"td" + trcount + "" + i
						+ "\" style=\"background:#ffffff;width:150;height:150;text-align:center;\" fileId=\""
						+ fileid + "\" title=\"" + escapeHtml(name) + "\" >" + newline);
				szhtml.append(pic + newline);
				szhtml.append("<br>");
				szhtml.append("<span id=\"filenamespan\" highrun='1' share=\""
						+ share
						+ "\" flag=\""
						+ (flag ? 1 : 0)
						+ "\" "
						+ ondblclick
						+ "  onmousedown=\"selectfile(this)\" style=\"background:#ffffff;font-size:12px;width:96;height:24;text-align:center;TABLE-LAYOUT: fixed; WORD-BREAK: break-all\">"
						+ escapeHtml(Str.substring(name,38,"...")) + "</span>" + newline);
				szhtml.append("</td>" + newline);
				if (i == endtr)
				{
					szhtml.append("</tr>" + newline);
				}
			}
			szhtml.append("</table>");
		}

		currFolder = "search";

		return szhtml.toString();
	}

	private String buildNetworkView(String parentfile,String viewtype,int sortcol,int sorttype)
	{
		StringBuffer szhtml = new StringBuffer();

		// Each row carries at least five strings: id, permission string, name, description and
		// owner name; ordering is left to FolderMe, which receives sortcol and sorttype.
		String flist[][] = FolderMe.getNetWorkFiles(this,this.userId,sortcol,sorttype);
		int len = flist.length;

		if (viewtype.equals("D"))
		{
			szhtml.append("<table border=0 cellspacing='0' cellpadding='0' width='100%'>");

			String sortico = "<SPAN style='FONT: 10pt Webdings' disabled >" + sorttype + "</SPAN>";

			szhtml.append("<tr>" + newline);
			// 名称
			szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");
			szhtml.append("<td valign=\"middle\" onclick=\"onsort(1,"
					+ (11 - sorttype)
					+ ")\" style=\"cursor:hand;width:200;height:25;font-size:12px\" background='img/tdbak.jpg' colspan=2 >&nbsp;&nbsp;&nbsp; "
					+ "名&nbsp;&nbsp;称" + (sortcol == 1 ? sortico : "")
					+ " </td>" + newline);
			// 位置
			szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");

			szhtml.append("<td valign=\"middle\" onclick=\"onsort(2,"
					+ (11 - sorttype)
					+ ")\" style=\"cursor:hand;width:200;height:25;font-size:12px\" background='img/tdbak.jpg'>&nbsp;&nbsp;&nbsp;"
					+ "位&nbsp;&nbsp;置" + " " + (sortcol == 2 ? sortico : "")
					+ "</td>" + newline);

			// 描述
			szhtml.append("<td style=\"width:5\"><img src='img/tdsplit.jpg'></td>");

			szhtml.append("<td valign=\"middle\" onclick=\"onsort(3,"
					+ (11 - sorttype)
					+ ")\" style=\"cursor:hand;;height:25;font-size:12px\" background='img/tdbak.jpg'>&nbsp;&nbsp;&nbsp;"
					+ "描&nbsp;&nbsp;述" + " " + (sortcol == 3 ? sortico : "")
					+ "</td>" + newline);
			szhtml.append("</tr>" + newline);

			for (int i = 0;i < len;i++)
			{
				szhtml.append("<tr>" + newline);

				String fileid = flist[i][0];
				String permitstr = flist[i][1];
				// Write access needs ";<userId>:write" or ";all:write" in the string; for
				// ";12:write;all:read" user 12 gets write and user 7 read, and an entry without
				// its leading semicolon is never matched.
				String permit = (permitstr.indexOf(";" + this.userId + ":write") != -1 ? "write" : (permitstr.indexOf(";all:write") != -1 ? "write" : "read"));
				String name = flist[i][2];
				String description = flist[i][3];
				String username = flist[i][4];

				szhtml.append("<td style=\"width:5\"></td>");
				szhtml.append("<td  id=\"td1" + i	+ "\" style=\"background:#ffffff;text-align:left;width:20;height:19\" >" + newline);
				szhtml.append("<img highrun='1' ondblclick=\"changeFolder(this)\" onmousedown=\"selectfile(this.parentElement.nextSibling.firstChild)\" style=\"width:19;height:20\" src='img/shareresources.gif'>");
				szhtml.append("</td>" + newline);
				// TD2
				szhtml.append("<td id=\"td2" + i + "\" style=\"background:#ffffff;width:150;text-align:left;height:19\" permit=\"" + permit + "\" shareroot=\"" + fileid + "\" fileId=\"" + fileid + "\" title=\"" + escapeHtml(name) + "\">" + newline);
				szhtml.append("<span id=\"filenamespan\" highrun='1' ondblclick=\"changeFolder(this.parentElement.previousSibling.firstChild)\" onmousedown=\"selectfile(this)\" style=\"background:#ffffff;font-size:12px;\">"	+ escapeHtml(Str.substring(name,20,"...")) + "</span>" + newline);
				szhtml.append("</td>" + newline);

				szhtml.append("<td style=\"width:5\"></td>");
				// The location column shows the owner's name in blue followed by 的文件夹中.
				szhtml.append("<td style='font-size:12px'>&nbsp;<font color=blue>" + escapeHtml(username) + "</font>"+ "的文件夹中" + "</td>");

				szhtml.append("<td style=\"width:5\"></td>");
				szhtml.append("<td style='font-size:12px'>&nbsp;" + escapeHtml(description) + "</td>");
				szhtml.append("</tr>" + newline);
			}

			szhtml.append("</table>");
		}
		else
		{
			szhtml.append("<table border=0 cellspacing='0' cellpadding='0'>");

			int linefile = 5;
			int endtr = 0;
			int trcount = 0;
			for (int i = 0;i < len;i++)
			{
				if (i % linefile == 0)
				{
					szhtml.append("<tr>" + newline);
					endtr = i + 5;
					trcount++;
				}

				String fileid = flist[i][0];
				String permitstr = flist[i][1];
				String permit = (permitstr.indexOf(";" + this.userId + ":write") != -1 ? "write" : (permitstr.indexOf(";all:write") != -1 ? "write" : "read"));
				String name = flist[i][2];
				String description = flist[i][3];
				String username = flist[i][4];

				// The grid has no location column, so the owner's name is folded into the cell
				// title instead.
				szhtml.append("<td  id=\"td" + trcount + ""	+ i+ "\" style=\"background:#ffffff;width:150;height:150;text-align:center;\" permit=\"" + permit + "\" shareroot=\"" + fileid + "\" fileId=\"" + fileid + "\" title=\"" + escapeHtml(name) + "(在" + escapeHtml(username) + "的文件夹中)\" >" + newline);
				szhtml.append("<img highrun='1' ondblclick=\"changeFolder(this)\" onmousedown=\"selectfile(this.nextSibling.nextSibling.nextSibling)\" style=\"width:96;height:96\" src='img/share_" + viewtype + ".jpg'>" + newline);
				szhtml.append("<br>");
				szhtml.append("<span id=\"filenamespan\" highrun='1' ondblclick=\"changeFolder(this.previousSibling.previousSibling.previousSibling)\" onmousedown=\"selectfile(this)\" style=\"background:#ffffff;font-size:12px;width:130;height:30;text-align:center;TABLE-LAYOUT: fixed; WORD-BREAK: break-all\">" + escapeHtml(Str.substring(name,38,"...")) + "</span>" + newline);
				szhtml.append("</td>" + newline);
				if (i == endtr)
				{
					szhtml.append("</tr>" + newline);
				}
			}
			szhtml.append("</table>");
		}

		return szhtml.toString();
	}

	/**
	 * Resolution order: empty id means the user folder; going up from the share root means the
	 * shared list; otherwise the id is decoded, checked, optionally moved to its parent, and its
	 * children listed.
	 */
	private String buildFolderView(String parentfile,String viewtype,String isup,String editfile,int sortcol,int sorttype)
	{
		if (parentfile.length() == 0)
		{
			parentfile = this.userFolderId;
		}

		String szhtml = "";

		// This rewrite must precede the "networkshare" test so that going up from a share root
		// lands on the shared list.
		if (isNetworkFile && this.currShareRoot.equals(parentfile)&& isup.equals("up"))
		{
			parentfile = "networkshare";
		}

		if (parentfile.equals("networkshare"))
		{
			szhtml = buildNetworkView(parentfile,viewtype,sortcol,sorttype);
		}
		else
		{
			// The decoded relative path is joined to rootFolder, and isInsideRoot compares
			// canonical paths so an id that resolves elsewhere gets the same message as a missing
			// file.
			String defolderid = Base64.decode(parentfile);
			File f = new File(d.addPath(this.rootFolder,defolderid));

			// 判断当前文件或者文件夹是否存在
			if (!f.exists() || !isInsideRoot(f))
			{
				String filename = f.getName();
				// The message replaces the HTML, and currFolder is not updated on this path.
				return "当前文件“" + filename + "”已被删除!";
			}

			if (isup.equals("up"))
			{
				f = f.getParentFile();
				// A null parent leaves fileid equal to rootFolder, so the first test
				// short-circuits and isInsideRoot is never called with null; the root test itself
				// is a plain string comparison with rootFolder.
				String fileid = (f == null ? this.rootFolder : f.getAbsolutePath());

				if (fileid.equals(this.rootFolder) || f == null || !isInsideRoot(f))
				{
					// 说明到根目录下
					parentfile = this.userFolderId;
				}
				else if (fileid.equals(d.addPath(this.rootFolder,"networkresource")))
				{
					// 说明到上一层是共享目录
					parentfile = this.userFolderId;
				}
				else
				{
					// The parent id keeps its leading separator, in the same form buildFolderTable
					// gives its rows.
					fileid = IncString.str_Replace(fileid,this.rootFolder,"");
					parentfile = Base64.encode(fileid);
				}
			}

			szhtml = buildFolderTable(parentfile,editfile,sortcol,sorttype);
		}

		// Records the id actually rendered, including "networkshare" and a parent reached by going
		// up.
		currFolder = parentfile;

		return szhtml;
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test; appending the separator keeps
	 * /data/files2 from passing for root /data/files, while the root itself passes by equality. An
	 * IOException yields false, which callers report as a deleted file.
	 */
	private boolean isInsideRoot(File f)
	{
		try
		{
			String base = new File(this.rootFolder).getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Covers the five characters that matter inside text and double- or single-quoted attributes;
	 * for example a<b>&"c' becomes a&lt;b&gt;&amp;&quot;c&#39;, and null becomes "".
	 */
	static String escapeHtml(String s)
	{
		if (s == null) return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0;k < s.length();k++)
		{
			char c = s.charAt(k);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c == '\'') sb.append("&#39;");
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Lowercases the extension and maps aliases (gif, jpg and png to bmp; zip and jar to rar; html
	 * to htm; ini to txt; empty to none), then falls back to none when realPath/RunFileBox/img
	 * lacks the icon. For "PNG" with viewtype "B" it checks bmp_B.jpg; a null viewtype checks
	 * <name>.gif. Callers append the extension again when building the src.
	 */
	private String getFileIconName(String hz,String viewtype)
	{
		hz = hz.toLowerCase();

		if (hz.equals("gif") || hz.equals("jpg") || hz.equals("png"))
		{
			hz = "bmp";
		}
		else if (hz.equals("zip") || hz.equals("jar"))
		{
			hz = "rar";
		}
		else if (hz.equals("html"))
		{
			hz = "htm";
		}
		else if (hz.equals("ini"))
		{
			hz = "txt";
		}
		else if (hz.equals(""))
		{
			hz = "none";
		}

		// 如果不存在就用未知
		File f = null;
		if (viewtype == null)
		{
			f = new File(this.realPath,"RunFileBox/img/" + hz + ".gif");
		}
		else
		{
			f = new File(this.realPath, "RunFileBox/img/" + hz + "_" + viewtype + ".jpg");
		}

		if (!f.exists())
		{
			hz = "none";
		}

		return hz;
	}

	/**
	 * Same navigation rules as buildFolderView, but the grid always sorts with column 1 and -1
	 * whatever the caller asked, and an empty folder returns "" after currFolder has been updated.
	 */
	private String buildIconView(String parentfile,String viewtype,String isup,String editfile)
	{
		StringBuffer szhtml = new StringBuffer();

		if (parentfile.length() == 0)
		{
			parentfile = this.userFolderId;
		}

		if (isNetworkFile && this.currShareRoot.equals(parentfile)
				&& isup.equals("up"))
		{
			parentfile = "networkshare";
		}

		if (parentfile.equals("networkshare"))
		{
			// The shared list in icon mode uses fixed sort arguments 1 and 5.
			szhtml.append(buildNetworkView(parentfile,viewtype,1,5));
			currFolder = parentfile;
			return szhtml.toString();
		}

		String defolderid = Base64.decode(parentfile);

		File f = new File(d.addPath(this.rootFolder,defolderid));

		// 判断当前文件或者文件夹是否存在
		if (!f.exists() || !isInsideRoot(f))
		{
			String filename = f.getName();
			return "当前文件“" + filename + "”已被删除!";
		}

		if (isup.equals("up"))
		{
			f = f.getParentFile();
			String fileid = (f == null ? this.rootFolder : f.getAbsolutePath());

			if (fileid.equals(this.rootFolder) || f == null || !isInsideRoot(f))
			{
				// 说明到根目录下
				parentfile = (this.userFolderId);
			}
			else if (fileid.equals(d.addPath(this.rootFolder,"networkresource")))
			{
				// 说明到上一层是共享目录
				parentfile = (this.userFolderId);
			}
			else
			{
				fileid = IncString.str_Replace(fileid,this.rootFolder,"");
				parentfile = (Base64.encode(fileid));
			}
		}

		// Set before listing, so an empty folder still becomes the current one.
		currFolder = parentfile;

		File[] flist = FolderMe.getChildFiles(this.rootFolder,parentfile,0);
		int len = flist.length;
		if (len == 0) return "";

		Arrays.sort(flist,new FileComparatorImpl(1,-1));

		szhtml.append("<br><table border=0 cellspacing='0' cellpadding='0'>");

		int linefile = 5;
		int endtr = 0;
		int trcount = 0;
		for (int i = 0;i < len;i++)
		{
			if (i % linefile == 0)
			{
				szhtml.append("<tr>" + newline);
				endtr = i + 5;
				trcount++;
			}

			String fileid = flist[i].getAbsolutePath();
			fileid = IncString.str_Replace(fileid,this.rootFolder,"");
			if (fileid.startsWith(File.separator))
			{
				fileid = fileid.substring(1);
			}

			fileid = Base64.encode(fileid);

			String share = "";
			if (editfile.length() > 0 && editfile.equals(fileid))
			{
				// The grid form of the cell id, matching the td<row><index> ids emitted below.
				activeFile = "td" + trcount + "" + i;
			}

			String name = flist[i].getName();

			String pic = "img/";

			boolean flag = flist[i].isDirectory();

			String ondblclick = "";
			if (flag == true)
			{
				ondblclick = "ondblclick=\"changeFolder(this)\"";

				// 取回share属性
				String tabname = tab.get("UserFolderPerporty","runinfo");
				share = IncString.formatNull(querySingleData("select PropertyName from "
								+ tabname
								+ " where folderid='"
								+ fileid
								+ "' and userId='" + this.userId + "' and PropertyName='share'"));

				pic = "<img highrun='1' " + ondblclick + "  onmousedown=\"selectfile(this.nextSibling.nextSibling.nextSibling)\" style=\"width:96;height:96\" src='img/folder_" + viewtype + share + ".jpg'>";
			}
			else
			{
				String hz = "";

				int len1 = name.lastIndexOf(".");
				if (len1 > 0)
				{
					hz = name.substring(len1 + 1);
				}

				hz = getFileIconName(hz,viewtype);
				ondblclick = "ondblclick=\"godownfile()\"";
				pic = "<img  highrun='1' " + ondblclick + "  onmousedown=\"selectfile(this.nextSibling.nextSibling.nextSibling)\" style=\"background:#ffffff;width:96;height:96\" src='img/" + hz + "_" + viewtype + ".jpg'>";
			}

			szhtml.append("<td  valign='top' id=\"td" + trcount + "" + i + "\" style=\"background:#ffffff;width:150;height:150;text-align:center;\" fileId=\"" + fileid + "\" title=\"" + escapeHtml(name) + "\" >" + newline);
			szhtml.append(pic + newline);
			szhtml.append("<br>");
			szhtml.append("<span id=\"filenamespan\" highrun='1' share=\"" + share + "\" flag=\"" + (flag ? 1 : 0) + "\" " + ondblclick +"  onmousedown=\"selectfile(this)\" style=\"background:#ffffff;font-size:12px;width:96;height:24;text-align:center;TABLE-LAYOUT: fixed; WORD-BREAK: break-all;cursor:default\">"
					+ escapeHtml(Str.substring(name,38,"...")) + "</span>" + newline);
			szhtml.append("</td>" + newline);

			if (i == endtr)
			{
				szhtml.append("</tr>" + newline);
			}
		}
		szhtml.append("</table>");

		return szhtml.toString();
	}

	/**
	 * Prints the directory two levels above the path of the class loader's root resource; it
	 * touches no instance state and plays no part in rendering.
	 */
	public static void main(String args[])
	{
		String classesurl = Thread.currentThread().getContextClassLoader().getResource("").getPath();// 得到WEB-INF/classes/的地址
		String RootRealPath = new File(classesurl).getParentFile().getParent();// 得到工程根目录
		System.out.println(RootRealPath);
	}
}
