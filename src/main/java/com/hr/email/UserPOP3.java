/*
 * Stores a user's external POP3 mailboxes, the global mail server settings and each user's local
 * mail login, all in the single UserMailInfo table, which the constructor creates on first use.
 * Rows are told apart by column values. Mailbox rows carry the owner's id in UserId. Settings rows
 * carry UserId '-100', with the setting name in MailServer and its value in UserName. Login rows
 * have MailServer 'email_UserName_Password'. User names and passwords are base64 encoded through
 * Parm when written and decoded when read. execAction is the request entry point and checks
 * ownership before any update or delete.
 */
package com.hr.email;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserPOP3 extends BaseDataOP {
	/**
	 * Resolved table name used in every SQL statement; ifExistsTab takes the logical name instead.
	 */
	private String tableName = "";

	public UserPOP3(Object ubean) {
		super(ubean);
		
		tableName = tab.get("UserMailInfo","runAdmin");
		createTableIfNotExists();

	}

	private void createTableIfNotExists() {
		// Only when the table is missing is the DDL built from the TabField.UserMailInfo column
		// list.
		if (!ifExistsTab("UserMailInfo", "runAdmin")) {
			String sql = Constants.BuildCreateTabSql(tableName,
					TabField.UserMailInfo);
			this.ExecSql(sql);
		}
	}

	/**
	 * 邮件操作
	 * 
	 * @param UserId
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void execAction(int UserId, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// fid selects the action: 1 saves a mailbox, 2 deletes the checked ones, and any other
		// value does nothing.
		int fid = Parm.getValueInt(request, "fid", 0);
		if (fid == 1) {
			int boxid = Parm.getValueInt(request, "boxid", -1);
			// A boxid of -1 (absent) means a new mailbox. Otherwise the update runs only if the
			// row belongs to this user; a non-owner's request is silently skipped before the
			// redirect.
			if (boxid == -1)
				addPOP3Server(UserId, request);
			else if (isOwner(UserId, String.valueOf(boxid)))
				updatePOP3Server(boxid, request);
			response.sendRedirect("POP3Info.jsp");
		} else if (fid == 2) {
			// Several checked boxes arrive as repeated boxid values, and each one is checked for
			// ownership on its own. This branch sends no redirect.
			String ids[] = Parm.getValues(request, "boxid");
			for (int i = 0; i < ids.length; i++) {
				if (isOwner(UserId, ids[i]))
					deletePOP3Server(ids[i]);
			}
		}
	}

	private boolean isOwner(int UserId, String id) {
		String box[] = getPOP3Server(id);
		// Column 1 of the row is UserId, and trimming lets padded stored values match. A missing
		// row gives false.
		return box != null && box.length > 1 && box[1] != null
				&& String.valueOf(UserId).equals(box[1].trim());
	}

	/**
	 * Replaces the five HTML special characters with entities; null passes through as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 添加pop3邮箱,供用户手工
	 * 
	 * @param UserId
	 * @param request
	 */
	public void addPOP3Server(int UserId, HttpServletRequest request) {
		// The new id comes from Parm.getNewIndex, while the form values are bound as parameters
		// rather than spliced into the SQL.
		int id = Parm.getNewIndex(tableName, "id", this);
		String sql = "insert into " + tableName
				+ "(id,UserId,MailServer,UserName,Pwd,AutoDownLoad,AutoDel)"
				+ " values(" + id + "," + UserId + ",?,?,?,?,?)";
		String value[] = { "MailServer", "UserName", "Pwd", "AutoDownLoad",
				"AutoDel" };
		value[0] = Parm.getValueStr(request, value[0], "");
		// The name and password are stored base64 encoded, and the two flags default to "0" when
		// absent.
		value[1] = Parm.base64Encoder(Parm.getValueStr(request, value[1], ""));
		value[2] = Parm.base64Encoder(Parm.getValueStr(request, value[2], ""));
		value[3] = Parm.getValueStr(request, value[3], "0");
		value[4] = Parm.getValueStr(request, value[4], "0");
		ExecSql(sql, value);
	}

	/**
	 * 邮件服务器配置
	 * 
	 * @param request
	 */
	public void addMailServerConfig(HttpServletRequest request) {
		// Only fid 2 saves, so other requests, such as the first display of the form, leave the
		// settings untouched.
		if (Parm.getValueInt(request, "fid", -1) != 2) return;
		String sql = "";
		String value[] = { "smtpserver", "pop3server", "imapserver", "domain",
				"mailboxsize", "attachmentsize" };
		// All old settings rows are deleted first, so the loop rewrites the full set of six
		// instead of adding duplicates.
		sql = "delete from " + tableName + " where UserId='-100'";
		ExecSql(sql);
		
		for (int i = 0; i < value.length; i++) {
			int id = Parm.getNewIndex(tableName, "id", this);
			sql = "insert into "
					+ tableName
					+ "(id,UserId,MailServer,UserName,Pwd,AutoDownLoad,AutoDel)"
					+ " values(" + id + ",'-100'" + ",?,?,?,?,?)";
			// The setting name goes in MailServer and its value in UserName; the other three
			// columns are filled with -100.
			String temp[] = { "", "", "-100", "-100", "-100" };
			temp[0] = value[i];
			// size settings are entered in MB and stored in bytes
			if (i > 3)
				temp[1] = (Parm.getValueInt(request, value[i], 10) * 1024L
						* 1024 + "");
			else
				temp[1] = Parm.getValueStr(request, value[i], "");
			// Indexes 4 and 5 (mailboxsize, attachmentsize) are multiplied as long. The default 10
			// MB is stored as 10485760, and 4096 MB becomes 4294967296 without int overflow.
			ExecSql(sql, temp);
		}
	}

	/**
	 * 读取邮件服务器配置信息
	 * 
	 * @return
	 */
	public Properties getMailServerConfigPro() {
		String value[][] = queryRowAndCol("select MailServer,UserName from "
				+ tableName + " where UserId='-100'");
		Properties pro = new Properties();
		for (int i = 0; i < value.length; i++) {
			// Keys are setting names and values are the stored strings, so the two sizes come back
			// in bytes.
			pro.setProperty(value[i][0], value[i][1]);
		}
		return pro;
	}

	/**
	 * 保存用户的本地邮件的用户名和密码
	 * 
	 * @param UserId
	 * @param username
	 * @param passwd
	 */
	public void addUserAndPasswd(int UserId, String username, String passwd) {

		String sql = "";
		// Deleting before inserting keeps a single login row per user for this marker.
		sql = "delete from " + tableName + " where UserId='" + UserId
				+ "' and MailServer='email_UserName_Password'";
		ExecSql(sql);
		int id = Parm.getNewIndex(tableName, "id", this); 
		sql = "insert into "
				+ tableName
				+ "(id,UserId,MailServer,UserName,Pwd,AutoDownLoad,AutoDel)"
				+ " values(" + id + ",'" + UserId + "',?,?,?,?,?)";
		String temp[] = { "email_UserName_Password", "", "", "-100", "-100" };
		temp[1] = Parm.base64Encoder(username);
		temp[2] = Parm.base64Encoder(passwd);
		ExecSql(sql, temp);
	}

	/**
	 * 读取用户的本地邮件用户名和密码
	 * 
	 * @param UserId
	 * @return
	 */
	public String[] getUserAndPasswd(int UserId) {
		String sql = "select UserName,Pwd from " + tableName
				+ " where UserId='" + UserId
				+ "' and MailServer='email_UserName_Password'";
		// The columns are UserName then Pwd, and both are decoded before returning.
		String value[] = IncString.formatNull(queryLine(sql));
		value[0] = Parm.base64Decoder(value[0]);
		value[1] = Parm.base64Decoder(value[1]);
		return value;
	}

	/**
	 * 删除POP3邮箱
	 * 
	 * @param id
	 */
	public void deletePOP3Server(String id) {
		// Quotes are doubled so the id stays inside the string literal.
		String safeId = id == null ? null : IncString.str_Replace(id, "'", "''");
		String sql = "delete from " + tableName + " where id='" + safeId + "'";
		ExecSql(sql);
	}

	/**
	 * 更新POP3邮箱
	 * 
	 * @param id
	 * @param request
	 */
	public void updatePOP3Server(int id, HttpServletRequest request) {
		// Binds the same five values as addPOP3Server and re-encodes the name and password.
		// Callers here check ownership first.
		String sql = "update "
				+ tableName
				+ " set MailServer=?,UserName=?,Pwd=?,AutoDownLoad=?,AutoDel=?"
				+ " where id='" + id + "'";
		String value[] = { "MailServer", "UserName", "Pwd", "AutoDownLoad",
				"AutoDel" };
		value[0] = Parm.getValueStr(request, value[0], "");
		value[1] = Parm.base64Encoder(Parm.getValueStr(request, value[1], ""));
		value[2] = Parm.base64Encoder(Parm.getValueStr(request, value[2], ""));
		value[3] = Parm.getValueStr(request, value[3], "0");
		value[4] = Parm.getValueStr(request, value[4], "0");
		ExecSql(sql, value);
	}

	/**
	 * 返回指定id的POP3邮箱信息
	 * 
	 * @param id
	 * @return
	 */
	public String[] getPOP3Server(String id) {
		String safeId = id == null ? null : IncString.str_Replace(id, "'", "''");
		String sql = "select id,UserId,MailServer,UserName,Pwd,AutoDownLoad,AutoDel from "
				+ tableName + " where id='" + safeId + "'";
		// Columns come back in select order: id, UserId, MailServer, UserName, Pwd, AutoDownLoad,
		// AutoDel. The name and password are still encoded.
		return queryLine(sql);
	}

	/**
	 * 得到所有自动收取邮件的信箱
	 * 
	 * @param UserId
	 * @return
	 */
	public String[][] getAutoDownEmail(int UserId) {
		// Returns only mailboxes flagged AutoDownLoad=1, with the same column order and encoding
		// as getPOP3Server.
		String sql = "select id,UserId,MailServer,UserName,Pwd,AutoDownLoad,AutoDel from "
				+ tableName
				+ " where AutoDownLoad=1 and UserId='"
				+ UserId
				+ "'";
		return queryRowAndCol(sql);
	}

	/**
	 * 
	 * 返回的配置参数 列名: [MailServer][UserName][Pwd][AutoDownLoad][AutoDel]
	 * 
	 * @param id
	 * @return
	 */

	public Properties getPOP3ServerPro(String id) {
		String value[] = getPOP3Server(id);
		Properties pro = new Properties();
		// Indexes 2 to 6 follow getPOP3Server's column order, and only UserName and Pwd need
		// decoding.
		pro.setProperty("MailServer", value[2]);
		pro.setProperty("UserName", Parm.base64Decoder(value[3]));
		pro.setProperty("Pwd", Parm.base64Decoder(value[4]));
		pro.setProperty("AutoDownLoad", value[5]);
		pro.setProperty("AutoDel", value[6]);
		return pro;
	}

	/**
	 * 返回某个用户的所有POP3邮箱
	 * @param UserId
	 * @return
	 */
	public String[][] getPOP3Servers(int UserId) {
		String sql = "select id,UserId,MailServer,UserName,Pwd,AutoDownLoad,AutoDel from "
				+ tableName + " where UserId='" + UserId + "'";
		return queryRowAndCol(sql);
	}

	/**
	 * 返回某个用户的所有POP3邮箱的HTML文本
	 * 
	 * @param UserId
	 * @return
	 */
	public String getPOP3ServersTab(int UserId) {
		// Builds one table row per mailbox: a checkbox carrying the id for deletion, a link to the
		// edit page, the decoded user name, then the two flags. Each flag is shown as 是 when it is
		// "1" and as 否 otherwise.
		String info[][] = getPOP3Servers(UserId);
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < info.length; i++) {
			str.append("<tr>");
			str
					.append("<td class='td2'><input type='checkbox' id='boxid' name='boxid' value='"
							+ info[i][0] + "'></td>");
			str
					.append("<td class='td2'><a href='addPOP3.jsp?boxid="
							+ info[i][0] + "'>" + escapeHtml(info[i][2]) + "</a></td>");
			str.append("<td class='td2'>" + escapeHtml(Parm.base64Decoder(info[i][3]))
					+ "</td>");
			str.append("<td class='td2'>"
					+ (info[i][5].equals("1") ? "是" : "否") + "</td>");
			str.append("<td class='td2'>"
					+ (info[i][6].equals("1") ? "是" : "否") + "</td>");
			str.append("</tr>");
		}
		return str.toString();
	}

	public static void main(String[] args) {
		
		
	}
}
