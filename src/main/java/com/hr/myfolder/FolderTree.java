/*
 * Builds the HTML markup for a folder tree: the user's own folder with its child folders, a fixed
 * shared-directory entry, and one entry per system row under a service found by name. The private
 * field mode picks what buildNode does. The public entry points and the private helpers set mode
 * before each call, so the field is shared, mutable state. buildNode first loads or derives the
 * node data for the current mode, then renders it with a second switch on mode. Child and leaf
 * lists call back into buildNode once per row.
 */
package com.hr.myfolder;

import com.hr.util.BaseDataOP;
import com.hr.util.DateTime;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class FolderTree extends BaseDataOP {
	/**
	 * Three non-breaking spaces placed in the left cell of each sub-level table, so nested levels
	 * render indented.
	 */
	private String indent = "&nbsp;&nbsp;&nbsp;";

	/**
	 * Chooses the data source in buildNode; only the value 1 loads folders or fills node fields,
	 * and any other value keeps the placeholder defaults.
	 */
	private int itemType = -1;

	/**
	 * Render selector read by both switches in buildNode: 0 whole tree, 1 child list, 2 folder
	 * row, 3 and 4 link rows, 5 and 6 opened folder rows; helpers overwrite it, so its value after
	 * any call reflects the last nested step.
	 */
	private int mode = 0;

	private int userId = -1;

	private String pendingHtml = "";

	/**
	 * Clickable root caption, written only when mode 0 loads data and read by the mode 0 render
	 * just after.
	 */
	private String rootLabel = "";

	/**
	 * True makes buildFolderRow emit plain double quotes in its onclick attributes; false emits
	 * backslash-escaped quotes instead. Only getNodeStr sets it and nothing resets it, so a later
	 * getLeafStr on the same instance keeps plain quotes.
	 */
	private boolean plainQuotes = false;

	private String contextPath = "/";

	private String userFolderId = "";

	private String rootFolder = "";

	/**
	 * Append an extra link row after the leaf rows
	 */
	private boolean includeExtra = false;

	/**
	 * Expand the children of node
	 */
	private boolean expandChildren = false;

	public FolderTree(int itemId, int UserId_sess, String contextPath,
			Object pool) {
		super(pool);
		this.itemType = itemId;

		this.userId = UserId_sess;
		this.contextPath = contextPath;
		// Both lookups run once here; mode 0 replaces the requested parent with userFolderId, and
		// the network resource folders are created under rootFolder.
		this.userFolderId = FolderMe.getUserFolderId(UserId_sess);
		rootFolder = FolderMe.getRootFolder(this);

	}

	/**
	 * Prints Calendar's day of week minus one (Sunday 0 to Saturday 6) and the whole days between
	 * two dates, found by dividing the millisecond difference by 86,400,000 and truncating.
	 */
	public static void main(String[] args) {
		int[] aa = DateTime.parse("2005-12-12", "yyyy-MM-dd");
		for (int i = 0; i < aa.length; i++) {
		}
		Calendar cal = Calendar.getInstance();
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		System.out.println(weekday - 1);

		Date date1 = Md5.formatDate("2005-12-12", "yyyy-MM-dd");
		Date date2 = Md5.formatDate("2006-12-12", "yyyy-MM-dd");
		long l = (date2.getTime() - date1.getTime());

		System.out.println(l / (24 * 60 * 60 * 1000));
	}

	/**
	 * Renders the complete tree with plain quotes; the -1 parent passed here is ignored because
	 * mode 0 uses userFolderId instead.
	 */
	public String getNodeStr() {

		mode = 0;

		plainQuotes = true;

		return buildNode(String.valueOf(-1), null);
	}

	/**
	 * Makes a name fit inside quoted attributes and script: trims it, turns a double quote into a
	 * typographic quote, and deletes single quotes, colons and semicolons; " a:b'c " becomes
	 * "abc", and null becomes an empty string.
	 */
	private String cleanName(String dispalyName) {
		if (dispalyName == null)
			return "";
		dispalyName = dispalyName.trim();
		dispalyName = IncString.str_Replace(dispalyName, "\"", "“");
		dispalyName = IncString.str_Replace(dispalyName, "'", "");
		dispalyName = IncString.str_Replace(dispalyName, ":", "");
		dispalyName = IncString.str_Replace(dispalyName, ";", "");
		return dispalyName;
	}

	/**
	 * parentId is used only by modes 0 and 1; arry holds [id, name] and is read only by modes 2
	 * and 3, so it may be null in the other modes.
	 */
	private String buildNode(String parentId, String[] arry) {
		StringBuffer str = new StringBuffer();

		String id = "-1";
		String displayName = "未定义";
		String functionName = "javascript:void(0)";
		String target = "";
		String[][] nodevalue = new String[0][0];
		String[][] lefavalue = new String[0][0];
		switch (itemType) {
			case 1:
				switch (mode) {
					case 0:
						// The caller's parent is overridden, so the root caption and the first
						// child level always come from the user's own folder.
						parentId = userFolderId;
						rootLabel = new StringBuffer()
								.append(
										"<span id=\"treeroot\" style='cursor:hand;background:highlight;color:#ffffff' onclick=\"javascript:showfiles('")
								.append(parentId).append("',this)\">").append(
										"我的文件夹").append("</span>").toString();
						nodevalue = FolderMe.getChildFilesArry(this, parentId,
								1);
						break;
					case 1:
						nodevalue = FolderMe.getChildFilesArry(this, parentId,
								1);
						break;
					case 2:
						id = arry[0];
						// Folder names are HTML-escaped for display, while leaf names in mode 3 go
						// through cleanName instead.
						displayName = DisplayFolder.escapeHtml(arry[1]);
						functionName = new StringBuffer().append(
								"javascript:showfiles('").append(id).append(
								"',this)").toString();
						break;
					case 3:
						id = arry[0];
						displayName = arry[1];
						displayName = cleanName(displayName);
						break;
				}
				break;
		}
		// The switch value is read once, so helpers that change mode inside a case do not move
		// control to another case.
		switch (mode) {
			case 0: {
				str
						.append("<table id='table_0' name='table_0' border='0' width='336' cellspacing='0' cellpadding='0' >");

				str.append("<tr style='color: #000099;'>");
				str
						.append("<td width='36'  nowrap valign='top' onclick='displaymember(0)'>");
				str
						.append("<img id='img_0' src='img/close.gif' style='cursor:hand' >");
				str
						.append("<img id='folder_0' src='img/home_close.gif' style='cursor:hand'>");
				str.append("</td>");
				str.append("<td width='300'  style='cursor:hand' >");
				str.append(rootLabel);
				str.append("</td>");
				str.append("</tr>");

				str.append("<tr  id='tr_0' style='display:none'>");
				str.append("<td width='336' colspan='2'> ");
				str.append("<table width='100%' cellspacing='0' cellpadding='0'>");
				str.append(new StringBuffer().append("<td>").append(indent)
						.append("</td>").toString());
				str.append("<td>");
				str.append("<div id=divmem_0 style='display:none'>");
				// Child rows go inside the hidden divmem_0 block, which displaymember(0) on the
				// root icon cell targets by that id.
				str.append(buildNodeList(nodevalue));
				str.append("</div>");
				str.append("</td>");
				str.append("</table>");
				str.append("</td>");
				str.append("</tr>");
				str.append("</table>");

				// shared directory
				str
						.append("<table id='table_1' name='table_1' border='0' width='336' cellspacing='0' cellpadding='0' >");
				str.append("<tr style='color: #000099;'>");
				str.append("<td width='36'  nowrap valign='top'>");
				str
						.append("<img  src='img/open.gif' style='cursor:hand'>");
				str
						.append("<img  src='img/shareresources.gif' style='cursor:hand'>");
				str.append("</td>");
				str.append("<td width='264'>");
				str
						.append("<span style='cursor:hand;background:#ffffff;color:#000000' onclick=\"javascript:showfiles('networkshare',this)\"  >共享目录<span/>");

				str.append("</td>");
				str.append("</tr>");
				str.append("<tr style='display:none'>");
				str.append("<td width='300' colspan='2'> ");
				str
						.append("<table width='100%' cellspacing='0' cellpadding='0'><td>&nbsp;&nbsp;&nbsp;</td><td><div style='display:none'></div></td>");

				str.append("</table>");
				str.append("</td>");
				str.append("</tr>");
				str.append("</table>");
				// Finds services whose name contains the quoted text; with no match the whole
				// network-resource section is left out.
				String sql = new StringBuffer().append(
						"select service_id,name from ").append(
						tab.get("functioninfo", "runadmin")).append(
						" where name like'%公共资源%'").toString();
				String[][] temp = queryRowAndCol(sql);
				int len = temp.length;
				if (len > 0) {
					// Only the first matching row is used, even if the query returns several.
					String serviceid = temp[0][0];
					String servicename = temp[0][1];
					// make sure the local directory exists
					String sysfolder = d.addPath(rootFolder, "networkresource");
					File f = new File(sysfolder);
					if (!f.exists())
						f.mkdirs();

					str
							.append("<table id='table_3' name='table_3' border='0' width='336' cellspacing='0' cellpadding='0' >");
					str.append("<tr style='color: #000099;'>");
					str.append("<td width='36'  nowrap valign='top'>");
					str
							.append("<img  src='img/open.gif' style='cursor:hand'>");
					str
							.append("<img  src='img/shareresources.gif' style='cursor:hand'>");
					str.append("</td>");
					str.append("<td width='264'>");
					str
							.append(new StringBuffer()
									.append(
											"<span style='cursor:hand;background:#ffffff;color:#000000' >")
									.append(servicename).append("<span/>")
									.toString());

					str.append("</td>");
					str.append("</tr>");
					str.append("<tr style='display:'>");
					str.append("<td width='300' colspan='2'> ");
					str
							.append("<table width='100%' cellspacing='0' cellpadding='0'><td>&nbsp;&nbsp;&nbsp;</td><td><div style='display:'>");
					sql = new StringBuffer().append("select id,name from ")
							.append(tab.get("sysinfo", "runadmin")).append(
									" where service_id=").append(serviceid)
							.toString();
					String[][] sysinfo = queryRowAndCol(sql);
					// Each system row gets its own directory, named networkresource followed by
					// the row id, and a clickable row pointing at it.
					for (int i = 0; i < sysinfo.length; i++) {
						int sysid = IncString.formatInt(sysinfo[i][0]);
						sysfolder = d.addPath(rootFolder, (new StringBuffer())
								.append("networkresource\\networkresource")
								.append(sysid).toString());
						f = new File(sysfolder);
						if (!f.exists())
							f.mkdirs();

						// The rootFolder text is removed from the absolute path and any leading
						// separator dropped, so the id is relative: for rootFolder plus
						// \networkresource\networkresource7, networkresource\networkresource7 is
						// Base64-encoded and passed to showfiles.
						String fileid = IncString.str_Replace(f
								.getAbsolutePath(), rootFolder, "");
						if (fileid.startsWith(File.separator))
							fileid = fileid.substring(1);
						fileid = Base64.encode(fileid);

						str
								.append("<table id='table_0' name='table_0' border='0' width='300' cellspacing='0' cellpadding='0' >");
						str.append("<tr style='color: #000099;'>");
						str.append("<td width='36'  nowrap valign='top'>");
						str
								.append("<img  src='img/open.gif' style='cursor:hand' >");
						str
								.append("<img  src='img/folder_open.gif' style='cursor:hand'>");
						str.append("</td>");
						str.append("<td width='264'>");
						str
								.append(new StringBuffer()
										.append(
												"<span style='cursor:hand;background:#ffffff;color:#000000' typename='networkresource' onclick=\"javascript:showfiles('")
										.append(fileid).append("',this)\"  >")
										.append(sysinfo[i][1]).append(
												"<span/>").toString());
						str.append("</td>");
						str.append("</tr>");
						str.append("<tr  style='display:none'>");
						str.append("<td width='300' colspan='2'>");
						str.append("<table width='100%' cellspacing='0' cellpadding='0'>");
						str.append("<td>&nbsp;&nbsp;&nbsp;</td>");
						str.append("<td>");
						str.append("<div style='display:none'>");
						str.append("</div>");
						str.append(" </td>");
						str.append("</table>");
						str.append("</td>");
						str.append("</tr>");
						str.append("</table>");

					}
					// Closes the visible div, cell and table opened before the loop, then the row
					// and the table_3 table.
					str.append("</div></td></table>");
					str.append("</td>");
					str.append("</tr>");
					str.append("</table>");
				}
				break;
			}

			case 1: {
				// Renders the children of parentId as rows of a new table; with no children the
				// result is an empty string.
				String temp = buildNodeList(nodevalue);
				StringBuffer tempnodestr = new StringBuffer();
				boolean exec = false;
				if (expandChildren && !temp.equals("")) {
					exec = true;
					mode = 5;
					tempnodestr.append(buildNode(parentId, arry));
					tempnodestr.insert(tempnodestr.indexOf("</div>"), temp);
					temp = tempnodestr.toString();
				}
				str.append(temp);
				temp = buildLeafList(lefavalue);
				tempnodestr = new StringBuffer();
				if (expandChildren && !temp.equals("")) {
					exec = true;
					mode = 6;
					tempnodestr.append(buildNode(parentId, arry));
					tempnodestr.insert(tempnodestr.indexOf("</div>"), temp);
					temp = tempnodestr.toString();
				}
				str.append(temp);
				if (exec) {
					str.insert(0, openTable());
					str.append(closeTable());
				}
				break;
			}
			case 2:
				str.append(buildFolderRow(id, displayName, functionName, target,
						false));
				break;
			case 3:
				str.append(buildLinkRow(id, displayName, functionName, target));
				break;
			case 4:
				str.append(buildLinkRow(id, displayName, functionName, target));
				break;
			case 5:
				// parent folder
				str.append(buildFolderRow(new StringBuffer().append(id).append(
						"_dept").toString(), displayName, functionName, target,
						true));
				break;
			case 6:
				str.append(buildFolderRow(new StringBuffer().append(id).append(
						"_person").toString(), displayName, functionName,
						target, true));
				break;
		}

		return str.toString();
	}

	/**
	 * Returns only the child rows of the given folder, for loading one level of the tree at a
	 * time.
	 */
	public String getLeafStr(String parentId) {
		mode = 1;
		return buildNode(parentId, null);

	}

	/**
	 * Build a folder node
	 * 
	 * @param arry
	 *            node data as [id][display name]
	 * @return the folder row markup
	 */
	private String buildChildNode(String[] arry) {
		// Setting mode here leaves it at 2 after the list is built.
		mode = 2;
		return buildNode(null, arry);
	}

	private String buildLeafNode(String[] arry) {
		mode = 3;
		return buildNode(null, arry);
	}

	/**
	 * Returns an empty string rather than an empty table when there are no rows, so callers can
	 * test the result against "".
	 */
	private String buildNodeList(String[][] arry) {
		int len = arry.length;
		if (len == 0) {

			return "";
		}
		StringBuffer str = new StringBuffer();

		// Every child list opens a table with the id table_0, so these ids repeat across the page.
		str.append(openTable());

		for (int i = 0; i < len; i++) {
			pendingHtml = "";
			str.append(buildChildNode(arry[i]));
		}
		str.append(closeTable());
		return str.toString();
	}

	/**
	 * Leaf structure is different from parent structure
	 * 
	 * @param arry
	 *            leaf data as [id][display name]
	 * @return the leaf table markup
	 */
	private String buildLeafList(String[][] arry) {
		int len = arry.length;
		if (len == 0) {
			return "";
		}

		StringBuffer str = new StringBuffer();
		// Leaf lists use a narrower table with cell spacing and padding of 1, unlike the folder
		// tables.
		str.append(openSubTable());
		for (int i = 0; i < len; i++) {
			str.append(buildLeafNode(arry[i]));
		}
		if (includeExtra) {
			mode = 4;
			str.append(buildNode(null, null));
		}
		str.append(closeSubTable());
		return str.toString();
	}

	private String openTable() {
		StringBuffer str = new StringBuffer();
		str
				.append("<table id='table_0' name='table_0' border='0' width='300' cellspacing='0' cellpadding='0' >");
		return str.toString();
	}

	private String closeTable() {
		return "</table>";
	}

	/**
	 * Emits two rows: a caption row, and a sub-level row holding an empty divmem div. The ids
	 * img_, folder_, tr_ and divmem_, each followed by the given id, tie the icons to the block
	 * that displaymember toggles.
	 */
	private String buildFolderRow(String id, String displayName,
			String function, String target, boolean show) {
		StringBuffer str = new StringBuffer();
		// show true opens the sub-level (empty display style, open icons); false hides it and
		// shows closed icons.
		String none = show ? "" : "none";
		String close_open = show ? "open" : "close";

		// folder display name
		str.append("<tr style='color: #000099;'>");
		// Escaped quotes let the markup sit inside a double-quoted script string; plain quotes
		// suit markup inserted directly.
		if (plainQuotes)
			str
					.append(
							new StringBuffer()
									.append(
											"<td width='36'  nowrap valign='top' onclick='displaymember(\"")
									.append(id).append("\")'>").toString());
		else
			str
					.append(
							new StringBuffer()
									.append(
											"<td width='36'  nowrap valign='top' onclick='displaymember(\\\"")
									.append(id).append("\\\")'>").toString());

		str
				.append(
						new StringBuffer().append(
								"<img id='img_").append(id).append(
								"' src='img/").append(close_open).append(
								".gif' style='cursor:hand' >").toString());
		str.append(new StringBuffer().append(
				"<img id='folder_").append(id).append("' src='img/folder_")
				.append(close_open).append(".gif' style='cursor:hand'>")
				.toString());
		str.append("</td>");

		str.append("<td width='264'>");

		if (plainQuotes)
			str
					.append(
							new StringBuffer()
									.append(
											"<span style='cursor:hand;background:#ffffff;color:#000000' onclick=\"")
									.append(function).append("\" ").append(
											target).append(" >").toString());
		else
			str
					.append(
							new StringBuffer()
									.append(
											"<span style='cursor:hand;background:#ffffff;color:#000000' onclick=\\\"")
									.append(function).append("\\\" ").append(
											target).append(" >").toString());
		str.append(displayName);
		str.append("<span/>");
		str.append("</td>");
		str.append("</tr>");

		// sub-level table
		str.append(new StringBuffer().append("<tr  id='tr_").append(id)
				.append("' style='display:").append(none).append("'>")
				.toString());
		str.append("<td width='300' colspan='2'> ");
		str
				.append("<table width='100%' cellspacing='0' cellpadding='0'>");
		str.append(new StringBuffer().append("<td>").append(indent).append(
				"</td>").toString());
		str.append("<td>");
		str.append(new StringBuffer().append(
				"<div id=divmem_").append(id)
				.append(" style='display:").append(none).append("'>")
				.toString());
		// The div is left empty, so its closing tag is the first "</div>" in the row, the point
		// where child markup can be inserted.
		str.append("</div>");
		str.append("</td>");
		str.append("</table>");
		str.append("</td>");
		str.append("</tr>");

		return str.toString();

	}

	private String openSubTable() {
		return "<table border='0' width='200' cellspacing='1' cellpadding='1'>";
	}

	private String closeSubTable() {
		return "</table>";
	}

	/**
	 * Build a link row
	 * 
	 * @return the link row markup
	 */
	private String buildLinkRow(String id, String displayName, String function,
			String target) {
		StringBuffer str = new StringBuffer();

		// link level table
		str.append("<tr>");
		str.append("<td width='14'>");
		str.append("<img src='img/d2.gif'>");
		str.append("</td>");

		str.append("<td width='186' style='cursor:hand' >");
		// The href quotes are always backslash-escaped, whatever plainQuotes is set to.
		str
				.append(new StringBuffer().append("<a href=\\\"").append(
						function).append("\\\" ").append(target).append(">")
						.toString());
		str.append(displayName);
		str.append("</a>");
		str.append("</td>");

		str.append("</tr>");

		return str.toString();

	}

}
