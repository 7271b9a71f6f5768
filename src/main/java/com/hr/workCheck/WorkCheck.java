/*
 * Reads a user's assessment roles from workcheckconfig and sends reminders to people who have not
 * yet written their assessment summary. getRoles and getAdminDeptOfDeptAdmin are plain lookups
 * keyed by memberid. alertWrokCheck chooses the open assessment periods, walks the posts linked to
 * each period and the person ids listed on each post. It skips anyone who already has a report, or
 * who already holds a reminder carrying the same trace number. It then stores one message per
 * remaining person through AlertDialogOP.
 */
package com.hr.workCheck;

import com.hr.message.AlertDialogOP;
import com.hr.message.MessageBean;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

/**
 * 考核角色（表workcheckconfig：deptid,roletype,memberid）及考核总结提醒
 */
public class WorkCheck extends BaseDataOP {

	public WorkCheck(Object pool) {
		super(pool);
	}

	/**
	 * 用户在考核配置中的角色
	 * @return "部门ID,角色ID;部门ID,角色ID;..."
	 */
	public String getRoles(int userid) {
		// Each row is [deptid, roletype], so rows (5,1) and (7,3) give "5,1;7,3". A user with no
		// rows gets "".
		String[][] arr = queryRowAndCol("select deptid,roletype from workcheckconfig where memberid=?", new String[] { userid + "" });
		String roles = "";
		for (int i = 0; i < arr.length; i++) {
			// The separator is added only before the second and later pairs, so the result never
			// starts with ";".
			roles += (roles.equals("") ? "" : ";") + arr[i][0] + "," + arr[i][1];
		}
		return roles;
	}

	/**
	 * 部门考核管理员（roletype=3）管辖的部门ID
	 */
	public String[] getAdminDeptOfDeptAdmin(int userid) {
		// Only rows with deptid above zero count. A user who manages no department gets an empty
		// array, not null.
		String[][] arr = queryRowAndCol("select deptid from workcheckconfig where deptid>0 and roletype=3 and memberid=?", new String[] { userid + "" });
		String[] depts = new String[arr.length];
		for (int i = 0; i < arr.length; i++) {
			depts[i] = arr[i][0];
		}
		return depts;
	}

	/**
	 * 提醒日已到、结束日未过的考核段，给岗位中尚未提交总结的人员发提醒消息
	 * @param checkid 考核ID，小于1时为所有考核段
	 */
	public static void alertWrokCheck(Object pool, int checkid) {
		WorkCheck op = new WorkCheck(pool);
		// Today's date is bound to both placeholders, so a period is chosen when alertdate <=
		// today <= enddate.
		String today = Md5.date("yyyy-MM-dd");
		String sql = "select id,name,periodtype,nd,sortnum,enddate from workcheck where alertdate<=? and enddate>=?";
		String[] vals = { today, today };
		// A checkid below 1 leaves out the id filter. The values array is replaced so that its
		// length matches the three placeholders.
		if (checkid > 0) {
			sql += " and id=?";
			vals = new String[] { today, today, checkid + "" };
		}
		// Columns by index: 0 id, 1 name, 2 periodtype, 3 nd, 4 sortnum, 5 enddate. Later steps
		// read them by these positions.
		String[][] checks = op.queryRowAndCol(sql, vals);
		AlertDialogOP alert = new AlertDialogOP(op.getCurPool());
		for (int i = 0; i < checks.length; i++) {
			// A post belongs to a period when its by4 holds the period id. personids is a
			// comma-separated list of user ids.
			String[][] posts = op.queryRowAndCol("select personids from " + tab.get("postinfo", "RunInfo") + " where by4=?", new String[] { checks[i][0] });
			for (int j = 0; j < posts.length; j++) {
				String[] ids = Md5.splitOnly(posts[j][0], ",");
				// The ids != null check covers an empty or missing personids value.
				for (int k = 0; ids != null && k < ids.length; k++) {
					int userid = IncString.formatInt(ids[k]);
					// Entries that do not give a positive id are skipped. So is anyone for whom
					// isReportAdded, called with this period's type, year and sort number, returns
					// more than zero.
					if (userid <= 0 || WorkCheckConfig.isReportAdded(IncString.formatInt(checks[i][2]), IncString.formatInt(checks[i][3]),
							IncString.formatInt(checks[i][4]), userid, -1, op.getCurPool()) > 0) {
						continue;
					}
					MessageBean msg = new MessageBean();
					msg.setTitle("考核总结提醒");
					// The trace number depends only on the period id. The isContainMessage check
					// below therefore stops a second reminder for the same period reaching the
					// same user when this runs again.
					msg.setTraceNumber("workcheck_alert_" + checks[i][0]);
					msg.setAlertuser(userid);
					msg.setWriteuser(-1);
					msg.setWritedate(today);
					if (alert.isContainMessage(msg.getTraceNumber(), userid)) {
						continue;
					}
					// If the user row is missing, the greeting starts with an empty name instead
					// of failing.
					String[][] name = op.queryRowAndCol("select name from " + tab.get("UserInfo", "RunAdmin") + " where id=?", new String[] { userid + "" });
					msg.setContent((name.length > 0 ? name[0][0] : "") + "同志，" + checks[i][1] + "的考核总结尚未填写，请于"
							+ checks[i][5] + "前填写！");
					alert.addMessage(msg);
				}
			}
		}
	}
}
