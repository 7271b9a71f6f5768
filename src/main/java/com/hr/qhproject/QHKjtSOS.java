/*
 * Answers a portal request for one user's pending-work summary as XML. getUserPendingTask first
 * passes the session id to checkUser, which asks the configured PortalAuthURL and accepts only the
 * reply "1". It then maps the portal username to an internal user id through the userUidField
 * column and counts open and archived documents in GWLIST plus matching mail rows. It wraps each
 * count in a pendingtask element linking to gotoSys.jsp. All SQL runs through the one
 * ManagerOfDept built in the constructor.
 */
package com.hr.qhproject;

import com.hr.basic.UserVar;
import com.hr.oa.ManagerOfDept;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.tab;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class QHKjtSOS {

	private ManagerOfDept managerOfDept = null;

	/**
	 * This is the UserInfo column compared against the portal username; it is public, static and
	 * not final.
	 */
	public static String userUidField = "OFFICEZIPCODE";

	public QHKjtSOS() {
		managerOfDept = new ManagerOfDept(null);
	}

	public String getUserAlterInfo(String username, String sid) {

		// Returns null for every input.
		return null;
	}

	public String getUserPendingTask(String username, String sid) {
		if (!checkUser(sid)) {
			Log.error(username + "(得到用户待办事宜),用户身份不合法！");
			return null;
		}
		// Single quotes in username are doubled for the SQL literal, and only users with dept_id
		// above 1 match.
		int userId = IncString
				.formatInt(managerOfDept
						.querySingleData("select id from "
								+ tab.get("UserInfo", "RunAdmin")
								+ " where "
								+ userUidField
								+ "='"
								+ (username == null ? null : username.replace("'", "''"))
								+ "' and dept_id>1"));

		if (userId < 0) {
			Log.error(username + "(得到用户待办事宜),用户不存在！");
			return null;
		}
		// When OAAddress is configured, it is put in front of the user folder in every link.
		String oaAddress = UserVar.getVal("OAAddress");
		String userfolder = UserVar.getFolder();
		if (!oaAddress.equals("")) {
			userfolder = oaAddress + "/" + userfolder;
		}
		// username and sid are added to every link as given, without encoding.
		String parms = "&uid=" + username + "&sid=" + sid + "";

		String actorids = null;

		// Ids above 10000 are replaced by the department id string from queryManagerDeptIdStr. Ids
		// 2 to 10000 are used directly, and ids 0 or 1 leave actorids null, which puts the text
		// null into the in(...) lists below.
		if (userId > 10000) {
			String managerdeptids = managerOfDept.queryManagerDeptIdStr(userId);
			actorids = (actorids == null) ? managerdeptids : actorids + ","
					+ managerdeptids;
		} else if (userId > 1) {
			actorids = (actorids == null) ? String.valueOf(userId) : actorids
					+ "," + userId;
		}
		// Counts non-archived documents (status other than 6) per workflow. The column order id,
		// name, count is what the loop below reads.
		String sql = "select w.id,w.name,count(gw.id) as gwcount from GWLIST gw"
				+ " join(select id,name from workflow) w on w.id=gw.workflowid "
				+ "where gw.actorid in("
				+ actorids
				+ ") and gw.status<>6"
				+ " group by w.id,w.name";

		String[][] infos = managerOfDept.queryRowAndCol(sql);

		// Status 6 is counted separately and shown as archived documents.
		sql = "select count(gw.id) as gwcount from GWLIST gw "
				+ "where gw.actorid in("
				+ actorids
				+ ") and gw.status=6";
		int gdgwcount = IncString.formatInt(managerOfDept.querySingleData(sql));

		int len = infos == null ? 0 : infos.length;

		StringBuffer pendingtaskxml = new StringBuffer();

		pendingtaskxml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		pendingtaskxml.append("<root>");

		// The document section is written only when a workflow row or an archived document exists,
		// while the mail section that follows is always written.
		if (len + gdgwcount > 0) {
			pendingtaskxml.append("<funcname id=\"1\"  name=\"公文管理系统\">");// 功能名

			// 公文
			for (int i = 0; i < len; i++) {
				int wfid = IncString.formatInt(infos[i][0]);// id
				String wfname = IncString.formatNull(infos[i][1]);// name
				int gwcount = IncString.formatInt(infos[i][2]);// gwcount
				pendingtaskxml.append("<pendingtask>");// 公文
				pendingtaskxml
						.append("<url><![CDATA["
								+ userfolder
								+ "gotoSys.jsp?sysid=1&workflowid="
								+ wfid
								+ ""
								+ parms
								+ "]]></url>");
				pendingtaskxml.append("<name><![CDATA[" + wfname
						+ "]]></name>");
				pendingtaskxml.append("<statusname><![CDATA[" + wfname
						+ "]]></statusname>");
				pendingtaskxml.append("<number>" + gwcount + "</number>");
				pendingtaskxml.append("</pendingtask>");
			}
			// 归档公文
			if (gdgwcount > 0) {
				pendingtaskxml.append("<pendingtask>");// 公文
				pendingtaskxml.append("<url><![CDATA[" + userfolder
						+ "gotoSys.jsp?sysid=1&viewtype=300" + parms
						+ "]]></url>");
				pendingtaskxml.append("<name><![CDATA[归档公文]]></name>");
				pendingtaskxml
						.append("<statusname><![CDATA[归档公文]]></statusname>");
				pendingtaskxml.append("<number>" + gdgwcount + "</number>");
				pendingtaskxml.append("</pendingtask>");
			}

			pendingtaskxml.append("</funcname>");
		}

		// 电子邮件
		sql = "select count(e.id) as mailcount from EMAIL e where e.receiver like '%;"
				+ userId + ",1%'";
		int mailcount = IncString.formatInt(managerOfDept.querySingleData(sql));
		pendingtaskxml.append("<funcname id=\"2\" name=\"电子邮件系统\">");// 功能名
		pendingtaskxml.append("<pendingtask>");
		pendingtaskxml.append("<url><![CDATA[" + userfolder
				+ "gotoSys.jsp?sysid=2" + parms + "]]></url>");
		pendingtaskxml.append("<name>未读邮件</name>");
		pendingtaskxml.append("<statusname>未读邮件</statusname>");
		pendingtaskxml.append("<number>" + mailcount + "</number>");
		pendingtaskxml.append("</pendingtask>");
		pendingtaskxml.append("</funcname>");

		pendingtaskxml.append("</root>");

		return pendingtaskxml.toString();
	}

	/**
	 * Returns true only when the trimmed reply body is exactly "1". A missing URL, any other reply
	 * or any exception gives false, and the stream is closed in finally.
	 */
	public boolean checkUser(String sid) {
		InputStream in = null;
		String PortalAuthURL = UserVar.getVal("PortalAuthURL");
		if (PortalAuthURL.equals("")) {// 没有认证地址时视为不合法
			return false;
		}
		try {
			// sid is URL-encoded as UTF-8 and sent as the sid query parameter.
			PortalAuthURL = PortalAuthURL + "?sid="
					+ (sid == null ? null : URLEncoder.encode(sid, "UTF-8"));

			URL url = new URL(PortalAuthURL);
			in = url.openStream();

			StringBuffer responsetext = new StringBuffer();
			int n = 0;
			int buflen = 1024;// 每次读取1k
			byte[] buf = new byte[buflen];
			while (in.available() != -1) {
				// Reads in 1 KB chunks until read returns 0 or -1; each chunk is decoded with the
				// platform default charset.
				n = in.read(buf, 0, buflen);
				if (n > 0)
					responsetext.append(new String(buf, 0, n));
				else
					break;
			}
			String message = responsetext.toString().trim();

			if (message.equals("0")) {
				return false;
			} else if (message.equals("1")) {
				return true;
			} else {
				Log.error(PortalAuthURL + "用户认证返回值错误！" + message);
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error("PortalAuthURL=" + PortalAuthURL);
			Log.error(ex);

			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {

			}
		}

	}

	public static void main(String[] args) {
		QHKjtSOS qhkjtsos = new QHKjtSOS();
		System.out.println(qhkjtsos.checkUser("123456"));
		System.out.println(qhkjtsos.getUserPendingTask("demo_user", "123456"));

	}
}
