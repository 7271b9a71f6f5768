/*
 * Tracks work missions in database tables and turns them into HTML fragments, SQL filters and
 * reminder notices. Every query runs through the BaseDataOP methods Mission inherits, on the pool
 * given to the constructor. Many helpers are static and take a BaseDataOP, so other code can call
 * them without a Mission. Reminders follow one path: dealLimitTaskAlert finds overdue and soon-due
 * tasks, then a background thread calls getCBBH, getMissionCBTZContent and sendMissionMessage.
 * sendMissionMessage bumps the yearly reminder counter through addCBBH only after the notice text
 * has used the current number. Tables are created either up front (createTab,
 * createMissionAdviceYearTable, createMissionMessageTable) or after a query on them fails
 * (getMissionMessageList, getFjList).
 */
package com.hr.mission;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.data.DataGridValue;
import com.hr.data.SubReadDataOP;
import com.hr.info.ViewDesign;
import com.hr.message.AlertDialogOP;
import com.hr.message.MessageBean;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.PermitManager;
import com.hr.oa.SqlSet;
import com.hr.oa.WorkDate;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.FreeMarkerUtil;
import com.hr.util.FupLoadBase;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Mission
	extends BaseDataOP {
	private static final int STATE_NONE   = 0;
	private static final int STATE_FIRST  = 1;
	private static final int STATE_SECOND = 2;

	/**
	 * Chinese numeral words indexed by digit value, so dxDigi[3] is the word for three;
	 * digitoUpperCase and datetoUpperCase read from it.
	 */
	public static final String[] dxDigi={"○","一","二","三","四","五","六","七","八","九","十"};

	/**
	 * The pool object is handed to BaseDataOP and used by every query this instance runs.
	 */
	public Mission(Object pool) {
		super(pool);
	}

	/**
	 * Validates the add form and builds a composite participant string in sbuf; the result is true
	 * only when hid_madd is present and mname, mtype and mendtime are all non-empty. The
	 * department lookups run before that check, so they hit the database even when the method
	 * returns false.
	 */
	public boolean add(HttpServletRequest request) {
		boolean rs = false;
		String isAdd = request.getParameter("hid_madd");
		String mname = request.getParameter("mname");
		String mtype = request.getParameter("mtype");

		StringBuffer sbuf = new StringBuffer(30);
		String temp = "";
		String sql = "";
		// Groups 1 to 4 get prefixes "A", ",B", ",C" and ",D". Each prefix is followed by the raw
		// param_N value, then by a department id for each change of department among that group's
		// users.
		for (int i = 0; i < 4; i++) {
			switch (i + 1) {
				case 1:
					temp = "A";
					break;
				case 2:
					temp = ",B";
					break;
				case 3:
					temp = ",C";
					break;
				case 4:
					temp = ",D";
					break;
			}
			sbuf.append(temp);
			String tempId = request.getParameter("param_" + (i + 1));
			if (tempId != null) {
				sbuf.append(tempId);
				String[] userIds = Md5.split(tempId, ",");
				String deptId = null;
				String deptId1 = null;
				// Only consecutive repeats of a department are skipped. For example, with users 5
				// and 6 in department 3 under param_2, the group appends ",B5,6,3". Users in
				// departments 3, 4, 3 would append ",3,4,3".
				for (int j = 0; j < userIds.length; j++) {
					sql = "select dept_id from " +
						  tab.get("userinfo", "runAdmin") + " where id="
						  + IncString.formatInt(userIds[j]);
					deptId1 = IncString.formatNull(querySingleData("dept_id",
						sql));
					// A user whose dept_id comes back empty adds nothing and leaves deptId
					// unchanged for the next comparison.
					if (!deptId1.equals("")) {
						if (deptId == null) {
							deptId = deptId1;
							sbuf.append(",");
							sbuf.append(deptId);
						}
						else if (deptId.equals(deptId1)) {
							continue;
						}
						else {
							deptId = deptId1;
							sbuf.append(",");
							sbuf.append(deptId);
						}
					}
				}
			}
		}
		String mendtime = request.getParameter("mendtime");
		if (isAdd != null && mname != null && !mname.equals("") && mtype != null &&
			!mtype.equals("") && mendtime != null && !mendtime.equals("")) {
			String[] param = new String[] {
				request.getParameter("mname"), request.getParameter("mtype"),
				sbuf.toString(), request.getParameter("mendtime")
			};
			rs = true;
		}
		return rs;
	}

	/**
	 * Removes a single MISSION row by numeric id.
	 */
	public void del(int mId) {
		String sql = "DELETE FROM MISSION WHERE id=" + mId;
		ExecSql(sql);
	}

	/**
	 * Each params_values row is {column, value}. The row values are joined as column='value' with
	 * commas between them, then the ID condition is appended. For example,
	 * {{"NAME","x"},{"MTYPE","2"}} yields NAME='x',MTYPE='2' before WHERE.
	 */
	public void modi(int mId, String[][] params_values, boolean isAdd) {
		int len = params_values != null ? params_values.length : 0;
		String sql = "UPDATE MISSION SET ";
		for (int i = 0; i < len; i++) {
			sql += params_values[i][0] + "='" + params_values[i][1] + "'" +
				 ( (i < len - 1) ? "," : "");
		}
		sql += "WHERE ID=" + mId;
		ExecSql(sql);
	}

	/**
	 * Applies the same column updates to every id in mIds, one UPDATE per id; ids are converted
	 * with IncString.formatInt.
	 */
	public void modi(String[] mIds, String[][] params_values, boolean isAdd) {
		int len = mIds != null ? mIds.length : 0;
		for (int i = 0; i < len; i++) {
			modi(IncString.formatInt(mIds[i]), params_values, isAdd);
		}
	}

	/**
	 * The always-true "2>1" lets an optional condition be appended with a leading AND whether or
	 * not one is given. A null need selects all columns.
	 */
	public String[][] items(String need, String condition) {
		if (need == null) {
			need = "*";
		}
		String sql = "SELECT " + need + " FROM MISSION WHERE 2>1 ";
		if (condition != null) {
			sql += " AND " + condition;
		}
		return queryRowAndCol(sql);
	}

	/**
	 * DIDS holds department ids wrapped in one delimiter character at each end. Stripping the
	 * first and last character turns ",3,5," into "3,5" for the IN list. A value of length 2 or
	 * less, or null, gives null.
	 */
	public String[][] listCarryDept(int mId) {
		String sql = "SELECT DIDS FROM MISSION WHERE ID=" + mId;
		String deptIds = querySingleData("DIDS", sql);

		if (deptIds != null && deptIds.length() > 2) {
			deptIds = deptIds.substring(1, deptIds.length() - 1);
			return queryRowAndCol(
				"SELECT ID , NAME FROM " +
				tab.get("DEPTINFO", "RunAdmin") + " WHERE ID IN (" + deptIds
				+ ")");
		}
		return null;
	}

	/**
	 * Appends new undertaker groups to the existing UNDERTAKER text and sets BY1 to 1. Each
	 * non-empty group contributes ",fzr," followed by its ids joined by commas. For example,
	 * ids1={4,5} with fzr1=9 and ids2={7} with fzr2=2 gives ",9,4,5,2,7". Groups with null or
	 * empty ids, together with their fzr, are left out entirely.
	 */
	public void carryDept(String mId, String[] ids1, String fzr1, String[] ids2,
						  String fzr2, String[] ids3, String fzr3) {
		StringBuffer sbuf = new StringBuffer(30);
		int len1 = ids1 != null ? ids1.length : 0;
		if (len1 > 0) {
			sbuf.append(",").append(fzr1).append(",");
		}
		for (int i = 0; i < len1; i++) {
			sbuf.append(ids1[i]);
			if (i < len1 - 1) {
				sbuf.append(",");
			}
		}
		int len2 = ids2 != null ? ids2.length : 0;
		if (len2 > 0) {
			sbuf.append(",").append(fzr2).append(",");
		}
		for (int i = 0; i < len2; i++) {
			sbuf.append(ids2[i]);
			if (i < len2 - 1) {
				sbuf.append(",");
			}
		}
		int len3 = ids3 != null ? ids3.length : 0;
		if (len3 > 0) {
			sbuf.append(",").append(fzr3).append(",");
		}
		for (int i = 0; i < len3; i++) {
			sbuf.append(ids3[i]);
			if (i < len3 - 1) {
				sbuf.append(",");
			}
		}

		String sql = null;
		sql = "UPDATE MISSION SET UNDERTAKER=UNDERTAKER+'" + sbuf.toString() +
			  "' , BY1=1 WHERE ID=" +
			  mId;
		System.out.println("carry___" + sql);
		ExecSql(sql);
	}

	/**
	 * The LIKE pattern needs commas on both sides of the id, so for dept 3 the row ",3,5," matches
	 * but ",13," does not. DIDS must therefore keep its leading and trailing commas.
	 */
	public String[] getMIdByDept(int deptId) {
		String sql = "SELECT ID FROM MISSION WHERE DIDS LIKE '%," + deptId +
			",%'";
		return IncString.formatNull(queryColumn(sql));
	}

	/**
	 * Works in two steps: it collects the ids of missions whose DIDS contains the department, then
	 * fetches the requested columns for those ids with IN. It returns null when no mission
	 * matches.
	 */
	public String[][] getMissionByDept(String need, int deptId) {
		String sql = "SELECT ID FROM MISSION WHERE DIDS LIKE '%," + deptId +
			",%'";
		String[] mIds = IncString.formatNull(queryColumn(sql));
		StringBuffer sbuff = new StringBuffer(20);
		int len = mIds != null ? mIds.length : 0;
		for (int i = 0; i < len; i++) {
			if (mIds[i] != null && !mIds.equals("")) {
				sbuff.append(mIds[i]);
				if (i < len - 1) {
					sbuff.append(",");
				}
			}
		}
		if (need == null) {
			need = "*";
		}
		String temp = sbuff.toString();
		if (!temp.equals("")) {
			sql = "SELECT " + need + " FROM MISSION WHERE ID IN (" + temp +
				")";
			return queryRowAndCol(sql);
		}
		return null;
	}

	/**
	 * Extracts one value each for markers B, C and D from a comma list. After a marker, the first
	 * "*" token is taken, and the token after it becomes that marker's value. Tracing
	 * "A,1,B,x,*,7,C,*,9": B reaches "*" at index 4 and takes 7; C reaches "*" at index 7 and
	 * takes 9; D never appears and stays null.
	 */
	public static String[] personParse(String strComma) {
		char[] constArray = {
			'B', 'C', 'D'};
		if (strComma == null) {
			return null;
		}
		String[] strArray = Md5.split(strComma, ",");
		int iLen = constArray.length;
		String[] returnValue = new String[iLen];
		int jLen = strArray != null ? strArray.length : 0;
		boolean inIt = false;
		for (int i = 0; i < iLen; i++) {
			for (int j = 0; j < jLen; j++) {
				// inIt stays true across tokens after the marker is seen, so tokens between the
				// marker and "*" are skipped without ending the search.
				if ( (constArray[i] + "").equals(strArray[j]) || inIt) {
					inIt = true;
					if (strArray[j].equals("*")) {
						if ( (j + 1) < jLen) {
							returnValue[i] = strArray[j + 1];
						}
						inIt = false;
						break;
					}
				}
				// Meeting the next marker (C while looking for B, D while looking for C) ends the
				// search for the current marker. A section with no "*" before the next marker
				// therefore yields null.
				if ( (i + 1) < iLen && (constArray[i + 1] + "").equals(strArray[j])) {
					inIt = false;
					break;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Runs both queries on the calling thread and then sends alerts and reminders from a new
	 * thread. The caller returns as soon as that thread starts, and nothing waits for it to
	 * finish. A null op is replaced by a BaseDataOP built with a null pool.
	 */
	public static void dealLimitTaskAlert(BaseDataOP op) {
		if (op == null) {
			op = new BaseDataOP(null);
		}
		// Overdue tasks are unfinished rows with a principal department other than -1 and an end
		// date before today. They are ordered by principal user so the thread can count each
		// user's tasks in one pass.
		String sql =
			"select mt.taskname, mt.enddate, mt.principaluser, mt.principaldept,ui.name,"
			+
			"(select name from missiontype where id=mt.mtype) as typename from missiontask mt,"
			+ tab.get("UserInfo", "RunAdmin") + " ui"
			+ " where  mt.principaluser=ui.id and mt.finishflag<>1 and  mt.principaldept<>-1"
			+ " and  mt.enddate is not null and mt.enddate<'" +
			Md5.date("yyyy-MM-dd") + "'"
			+ " order by  mt.principaluser";
		WorkDate wd = new WorkDate(op.getCurPool());
		String currentdate = Md5.date("yyyy-MM-dd");
		// The day offset passed to WorkDate.getEndDate is 9 when today is a work date and 10
		// otherwise. The result is the upper bound of the soon-due window.
		String endworkdate = wd.getEndDate(currentdate,
										   wd.isWorkDate(currentdate) ? 9 : 10);
		final String[][] vals = op.queryRowAndCol(sql);

		// Soon-due tasks are unfinished, not type 5, and not top-level type-0 tasks. They have an
		// end date from today up to endworkdate and an adddate whose first character is not a
		// space. cbcount is the number of existing MissionMessage rows for the task, and workday
		// is the type's by2.
		sql = "select mt.id,mm.cbcount,mtype.workday,mt.enddate,mt.taskname from MissionTask mt "
			+
			"join(select id,by2 as workday from missiontype) mtype on mtype.id=mt.mtype "
			+
			"left join(select missionid, count(missionid) as cbcount  from MissionMessage group by missionid) mm on mt.id=mm.missionid "
			+
			"where (finishflag is null or finishflag<>1) and((mtype=0 and supertask<>-1 ) or (mtype<>0)) and mtype<>5 and "
			+
			"(enddate>='" + currentdate + "' and enddate<='" + endworkdate +
			"')"
			+ " and (" + Constants.substr + "(adddate,1,1)<>' ')";
		final String[][] tasklist = op.queryRowAndCol(sql);

		final Object pool = op.getCurPool();
		// Captures vals, tasklist, pool, wd and currentdate from the enclosing call. The thread
		// opens its own AlertDialogOP and Mission on that pool.
		Thread sendT = new Thread(new Runnable() {
			public void run() {
				if (vals != null) {
					int beforuser = -1;
					String beforusername = null;
					int len = vals.length;
					int _index = 0;
					// Groups consecutive rows per principal user and sends one alert per user with
					// that user's overdue count. For users [7,7,8]: rows 0 and 1 count to 2; row 2
					// is last and differs, so user 7 gets 2, then i is stepped back; the repeat of
					// row 2 sends user 8 with 1. A single row [7] sends user 7 with 1.
					for (int i = 0; i < len; i++) {
						String taskname = vals[i][0];
						String enddate = vals[i][1];
						int principaluser = IncString.formatInt(vals[i][2]);
						int principaldept = IncString.formatInt(vals[i][3]);
						String principalusername = vals[i][4];
						String typename = vals[i][5];
						if (beforuser == -1) {
							beforuser = principaluser;
							beforusername = principalusername;
						}
						// A group is flushed when the user changes or the last row is reached.
						// When the last row belongs to the current user, it is counted before the
						// flush.
						if (beforuser != principaluser || i == len - 1) {
							boolean lastDiffers = i == len - 1 && beforuser != principaluser;
							if (i == len - 1 && !lastDiffers) {
								_index++;
								beforuser = principaluser;
								beforusername = principalusername;
							}
							String content = "<a href=\"javascript:HrefS('miss',0,true)\">" +
											 beforusername +
								"同志，您有" + _index +
								"项任务已超期，请尽快办理！";
							AlertDialogOP alertdialogop = new AlertDialogOP(pool);

							String currfulldate = Md5.date("yyyy-MM-dd");
							MessageBean msgbean = new MessageBean();
							msgbean.setTitle("任务过期提醒");
							msgbean.setContent(content);
							msgbean.setTraceNumber("mission_alert_" +
								beforuser);
							msgbean.setAlertuser(beforuser);
							msgbean.setWriteuser( -1);
							msgbean.setWritedate(currfulldate);

							// The trace number "mission_alert_<user>" is checked first, so a user
							// who already has this alert is not sent a second one.
							if (!alertdialogop.isContainMessage(msgbean.
								getTraceNumber(), msgbean.getAlertuser())) {
								alertdialogop.addMessage(msgbean);
							}
							_index = 0;
							beforuser = principaluser;
							beforusername = principalusername;
							// When the final row starts a new user, the loop revisits that row so
							// the new user gets a flush of their own.
							if (lastDiffers) {
								i--;
								continue;
							}
						}
						_index++;
					}
				}
				if (tasklist != null) {
					int len = tasklist.length;
					if (len > 0) {
						Mission _mis = new Mission(pool);

						FreeMarkerUtil freemarkerutil = null;
						for (int i = 0; i < len; i++) {
							int missionid = IncString.formatInt(tasklist[i][0]);
							int cbcount = IncString.formatNull(tasklist[i][1], 0);
							int alertworkday = IncString.formatNull(tasklist[i][2], 3);
							String enddate = tasklist[i][3];
							String taskname = tasklist[i][4];
							// Only tasks with fewer than two earlier reminders qualify. With none,
							// a reminder goes out when the type's alert days (default 3) are at
							// least the remaining work days; for example, 3 alert days and 2 days
							// left sends one. With one earlier reminder, another goes out only at
							// one work day or less.
							if (cbcount<2) {
								boolean exec=false;
								int workday = wd.getWorkDays(currentdate,enddate);
								if (cbcount==1) {
									if (workday<=1)
										exec = true;
								}
								else if (alertworkday>=workday)
									exec = true;
								if (exec){
									// Each task is wrapped separately, so a task that
									// getMissionCBTZContent rejects (no end date, no department,
									// unsupported type) is logged and the loop continues.
									try{
										// The number is read before sendMissionMessage increments
										// the counter through addCBBH, so the rendered notice and
										// the stored by1 carry the same number.
										String cbnumber=getCBBH(wd);
										if (freemarkerutil==null) {
											freemarkerutil = new FreeMarkerUtil();
										}
										String tzcontent = Mission.getMissionCBTZContent(missionid, wd, freemarkerutil);
										_mis.sendMissionMessage(1,missionid, -1, cbnumber,tzcontent);
									}catch(Exception ex){
										ex.printStackTrace();
										Log.error("Mission.dealLimitTaskAlert()", ex);
									}
								}
							}
						}
					}
				}

			}
		});
		sendT.start();
	}

	/**
	 * Returns the id of a user row with dept_id -2, or 10001 when the query yields nothing usable.
	 */
	public static int getszepbadminID(BaseDataOP op)
	{
		String sql="select id from "+tab.get("UserInfo", "RunAdmin")+" where dept_id=-2";
		return IncString.formatNull(op.querySingleData(sql),10001);
	}
	/**
	 * Runs the alert job once with a pool-less BaseDataOP.
	 */
	public static void main(String[] args) throws Exception {
		dealLimitTaskAlert(null);
	}

	/**
	 * Builds an HTML table for one year nd: a header from title, then one row per record of
	 * duban_<nd>, repeated for each matching mission. tableDefine is the opening markup. When
	 * duban_<nd> does not exist, a single "no task information for this year" row is appended and
	 * the result is returned without a closing tag or pager.
	 */
	public String getChengbanList(String missionid, String[] title, int offset,
								  String tableDefine, int deptId,
								  String mtype,
								  String nd) {
		int index_ = 1;
		char[] likeCondition = {
			'A', 'B', 'C', 'D', 'E'};
		String sql = "";
		String returnValue = tableDefine;
		int len1 = title.length;
		returnValue += "<tr>\r\n";
		for (int xx = 0; xx < len1; xx++) {
			returnValue += title[xx] + "\r\n";
		}
		returnValue += "</tr>\r\n";

		ManagerOfDept manager = new ManagerOfDept(pool);
		String str = "<tr><td align=center colspan=" + len1 +
					 "><font style='font-size:12px;color:red'>没有该年度任务信息!</font><br></td></tr>";
		if (!ifExistsTab("duban_" + nd)) {
			returnValue += str;
			return returnValue;
		}

		String readySplitStr = manager.getManagerID(deptId);
		int managerId = -1;
		int len = 0;
		sql = "select id , name,endtime from mission where addTime='" + nd +
			  "' ";
		if (mtype != null && !mtype.equals("")) {
			sql += " and mtype=" + mtype;
		}
		// For a department with a manager entry, the manager string is split on ":", and missions
		// are limited to joinIds containing one of A- to E- followed by the department id. For
		// dept 12, the patterns run from '%A-12%' to '%E-12%'.
		if (readySplitStr != null && !readySplitStr.equals("")) {
			managerId = IncString.formatInt(Md5.split(readySplitStr, ":")[1]);
			sql += " and (joinIds like ";
			int likeLen = likeCondition.length;
			for (int idx = 0; idx < likeLen; idx++) {
				sql += " '%" + likeCondition[idx] + "-" + deptId + "%' ";
				if (idx < likeLen - 1) {
					sql += " or joinIds like ";
				}
			}
			sql += ")";
		}
		// An empty missionid lists every matching mission for the year; otherwise only that id is
		// kept.
		if (missionid.length() > 0) {
			sql += " and id=" + missionid;
		}
		String[][] mission = queryRowAndCol(sql);
		len = mission != null ? mission.length : 0;
		for (int i = 0; i < len; i++) {
			String dbChangeCol = "";
			// For database types 1 and 2, the mission name is selected as a literal column named
			// bbb, so each duban row shows which mission it was listed under; the mission's
			// endtime is added as the last literal column.
			if (ConfigInfo.currentDBType == 1) {
				dbChangeCol = "'" + mission[i][1] + "' as bbb ";
			}
			if (ConfigInfo.currentDBType == 2) {
				dbChangeCol = "'" + mission[i][1] + "' as bbb ";
			}
			sql = "select id , " + dbChangeCol +
				  " , taskEvolve , TaskQuestion , description ,'" +
				  mission[i][2] + "' from " +
				  tab.get("duban_" + nd);
			String[][] dubanInfo = queryRowAndCol(sql);

			for (int j = 0; j < dubanInfo.length; j++) {
				// The first column is overwritten with a running number that continues across
				// missions, so rows are numbered 1, 2, 3 through the whole table.
				dubanInfo[j][0] = (index_++) + "";
				int dubanInfoLen = dubanInfo != null ? dubanInfo[0].length : 0;
				returnValue += "<tr>";
				String toShow = "";
				for (int k = 0; k < dubanInfoLen; k++) {
					// Empty cells are rendered as a non-breaking space, which keeps the cell from
					// collapsing in the table.
					if (!dubanInfo[j][k].equals("")) {
						toShow = (dubanInfo[j][k]);
					}
					else {
						toShow = "&nbsp;";
					}
					returnValue += "<td valign='top' bgcolor='#FFFFFF' ><font style='font-size:12px'>" +
						toShow +
						"</font></td>\r\n";
				}
				returnValue += "</tr>";
			}
		}
		returnValue += "</table>";
		if (offset != -1) {
			DataGridValue da = new DataGridValue();
			// Paging uses 10 per page, and its total is the number of missions, not the number of
			// rendered rows.
			returnValue += da.turnPage(10, offset, len, tableDefine);
			returnValue += "</form>";
		}
		return returnValue;
	}

	/**
	 * Renders rows into an existing table. The caller supplies the opening table markup, and only
	 * the first title.length columns of each row are shown. Each title entry is inserted as-is, so
	 * it must already contain its header cell markup.
	 */
	protected String getTable(String[] title, String[][] sysDefine,
							  int offset,
							  String tableDefine) {
		String returnValue = "";
		int len = sysDefine != null ? sysDefine.length : 0;
		int len1 = title.length;
		returnValue += "<tr>\r\n";
		for (int xx = 0; xx < len1; xx++) {
			returnValue += title[xx] + "\r\n";
		}
		returnValue += "</tr>\r\n";
		for (int i = 0; i < len; i++) {
			returnValue += "<tr>\r\n";
			for (int j = 0; j < len1; j++) {
				returnValue += "<td nowrap>" + sysDefine[i][j] + "</td>\r\n";
			}
			returnValue += "</tr>\r\n";
		}
		returnValue += "</table>\r\n";
		if (offset != -1) {
			DataGridValue da = new DataGridValue();
			returnValue += da.turnPage(10, offset, len, tableDefine);
		}
		return returnValue;
	}

	/**
	 * Same layout as the array overload, but it opens its own table tag and loads the rows from
	 * sql first.
	 */
	protected String getTable(String[] title, String sql, int offset,
							  String tableDefine) {
		String returnValue = "<table>\r\n";
		String[][] sysDefine = queryRowAndCol(sql);
		int len = sysDefine != null ? sysDefine.length : 0;
		int len1 = title.length;
		returnValue += "<tr>\r\n";
		for (int xx = 0; xx < len1; xx++) {
			returnValue += title[xx] + "\r\n";
		}
		returnValue += "</tr>\r\n";
		for (int i = 0; i < len; i++) {
			returnValue += "<tr>\r\n";
			for (int j = 0; j < len1; j++) {
				returnValue += "<td nowrap>" + sysDefine[i][j] + "</td>\r\n";
			}
			returnValue += "</tr>\r\n";
		}
		returnValue += "</table>\r\n";
		if (offset != -1) {
			DataGridValue da = new DataGridValue();
			returnValue += da.turnPage(10, offset, len, tableDefine);
		}
		return returnValue;
	}


	/**
	 * Wraps the options IncString.getOptions builds from the mission type list in a select named
	 * type.
	 */
	public String getTypeSelect() {
		return "<select name='type' id='type'> " +
							 IncString.getOptions(new MissionType(pool).
												   getMissionTypeList(), "", 0,1) +
							 " </select>";
	}

	/**
	 * The nd rows are passed on, but the two-dimensional getSelect builds its options from the
	 * current year, so this returns a year dropdown named nd.
	 */
	public String getNdSelect() {
		String[][] nd = new String[][] {
			{
			"2003", "2003"}, {"2004", "2004"}, {"2005", "2005"}};
		return getSelect(nd, null, "nd");
	}

	/**
	 * Option values are array positions (0, 1, 2 and so on), not the texts. An optional first row
	 * uses value -1.
	 */
	protected String getSelect(String[] sysDefine, String firstRow,
							   String idAndName) {
		String returnValue = "<select id='" + idAndName + "' name='" +
			idAndName + "'>\r\n";
		if (firstRow != null) {
			returnValue += "<option value='-1'>" + firstRow + "\r\n";
		}
		int len = sysDefine != null ? sysDefine.length : 0;
		for (int i = 0; i < len; i++) {
			returnValue += "<option value=" + i + ">" + sysDefine[i] + "\r\n";
		}
		returnValue += "</select>\r\n";
		return returnValue;
	}

	/**
	 * Builds a year dropdown from the clock: for current year Y it lists Y-5 through Y+8, 14
	 * options, with Y selected and the character for year after the select. The year is the part
	 * before the first "-" in java.sql.Date.toString().
	 */
	protected String getSelect(String[][] sysDefine, String firstRow,
							   String idAndName) {
		String date = "";
		if (date.length() == 0) {
			String currtime = new Date(System.currentTimeMillis()).toString();
			String[] temp = Md5.split(currtime, "-");
			date = temp[0];
		}
		String returnStr = "";
		int Year = IncString.formatInt(date);
		returnStr = "<select name='" + idAndName + "' id='" + idAndName +
			"'>";
		for (int i = Year - 5; i <= Year + 8; i++) {
			String onSelect = "";
			if (i == Year) {
				onSelect = " selected";
			}
			else {
				onSelect = "";
			}
			returnStr += "<option" + onSelect + " value='" + i + "'>" + i +
				"</option>";
		}
		returnStr += "</select>年";
		return returnStr;
	}

	/**
	 * Runs the query, then renders through the two-dimensional overload, which builds its options
	 * from the current year.
	 */
	protected String getSelect(String sql, String firstRow, String idAndName) {
		String[][] sysDefine_ = queryRowAndCol(sql);
		return getSelect(sysDefine_, firstRow, idAndName);
	}

	/**
	 * Each row describes one MISSIONTASK column as name, type, size and two flag fields, in the
	 * form Constants.BuildCreateTabSql expects. The table is created only when it is absent, so
	 * repeated calls leave an existing table unchanged.
	 */
	public void createMissionTask() {
		String[][] MISSIONTASK = {
			{
			"SUPERTASK", Constants.fieldTypeNumber, "18", "0", "0"},
			{
			"ID", Constants.fieldTypeNumber, "18", "0", "1"},
			{
			"TASKNAME", "varchar", "500", "0", "0"},
			{
			"MTYPE", Constants.fieldTypeNumber, "18", "0", "0"},
			{
			"ND", "varchar", "50", "1", "0"},
			{
			"USERID", Constants.fieldTypeNumber, "18", "0", "0"},
			{
			"ADDDATE", "varchar", "50", "1", "0"},
			{
			"PRINCIPALUSER", Constants.fieldTypeNumber, "18", "1", "0"},
			{
			"PRINCIPALDEPT", Constants.fieldTypeNumber, "18", "1", "0"},
			{
			"ROLELIST", "varchar", "100", "1", "0"},
			{
			"ZRRSTR", "varchar", "100", "1", "0"},
			{
			"JBRSTR", "varchar", "500", "1", "0"},
			{
			"ENDDATESTR", "varchar", "500", "1", "0"},
			{
			"ENDDATE", "varchar", "50", "1", "0"},
			{
			"DESCSTR", "varchar", "200", "1", "0"},
			{
			"ZBR", "varchar", "50", "1", "0"},
			{
			"ZBRID", Constants.fieldTypeNumber, "18", "1", "0"},
			{
			"BY1", "varchar", "100", "1", "0"},
			{
			"BY2", "varchar", "100", "1", "0"},
			{
			"BY3", "varchar", "100", "1", "0"},
			{
			"BY4", "varchar", "150", "1", "0"},
			{
			"BY5", "varchar", "150", "1", "0"},
			{
			"BY6", "varchar", "150", "1", "0"},
			{
			"BY7", "varchar", "200", "1", "0"},
			{
			"BY8", "varchar", "200", "1", "0"},
			{
			"BY9", "varchar", "200", "1", "0"},
			{
			"finishflag", Constants.fieldTypeNumber, "18", "1", "0"},
			{
			"BY10", Constants.fieldTypeNumber, "9", "1", "0"},
		};
		if (!ifExistsTab("MISSIONTASK")) {
			String sql = Constants.BuildCreateTabSql("MISSIONTASK",
				MISSIONTASK);
			ExecSql(sql);
		}
	}

	/**
	 * Reads one advice row from the year table MissionAdvice_<nd>; nd selects the table, not a
	 * column.
	 */
	public MyHash getAdviceInfo(int adviceid, int nd) {
		String MissionAdvice_ = "MissionAdvice_" + nd;
		String sql =
			"select id,content,role,adviceflag,writetime,writerid,missionid,"
			+ "submitflag,finishdate,qustr from "
			+ MissionAdvice_ + " where id=" + adviceid;

		return new RowBean(sql, this).Vals;
	}

	/**
	 * Advice is split into one table per year, named MissionAdvice_<year>. saveAdvice calls this
	 * before every write, so the year's table exists by the time a row is inserted.
	 */
	public void createMissionAdviceYearTable(int year) {
		String tabName = "MissionAdvice_" + year;
		if (!ifExistsTab(tabName)) {
			String MissionAdvice_fields[][] = {
				{
				"id", Constants.fieldTypeNumber, "9", "0", "1"},
				{
				"missionID", Constants.fieldTypeNumber, "9", "0", "0"},
				{
				"writerid", Constants.fieldTypeNumber, "9", "1", "0"},
				{
				"adviceflag", Constants.fieldTypeNumber, "9", "1", "0"},
				{
				"writetime", "varchar", "50", "1", "0"},
				{
				"role", "varchar", "10", "1", "0"},
				{
				"replytouser", Constants.fieldTypeNumber, "9", "1", "0"},
				{
				"replytoadviceid", Constants.fieldTypeNumber, "9", "1", "0"},
				{
				"content", Constants.fieldTypetext, "16", "1", "0"},
				{
				"finishdate", "varchar", "50", "1", "0"},
				{
				"qustr", Constants.fieldTypetext, "16", "1", "0"},
				{
				"submitflag", Constants.fieldTypeNumber, "9", "1", "0"},
				{
				"by1", "varchar", "50", "1", "0"},
				{
				"by2", "varchar", "150", "1", "0"},
				{
				"by3", "varchar", "150", "1", "0"},
				{
				"by4", "varchar", "100", "1", "0"},
				{
				"by5", Constants.fieldTypeNumber, "9", "1", "0"}
			};
			String sql = Constants.BuildCreateTabSql(tabName, MissionAdvice_fields);
			ExecSql(sql);
		}
	}

	/**
	 * Any failure of the query, including a missing table, triggers creation of MissionMessage and
	 * a null result. The first call on a fresh database therefore returns null rather than an
	 * empty array.
	 */
	public String[][] getMissionMessageList(int msgtype, int missionid){
		String sql="select id,missionID,writerid,writetime,msgtype,alerttype,content from MissionMessage where missionID="+missionid+" and msgtype="+msgtype;
		try{
			return qRowAndColumn(sql);
		}catch(Exception ex){
			createMissionMessageTable();
		}
		return null;
	}

	/**
	 * Message type 1 takes its content from rwcbcontent and type 2 from xbcontent. Any other type
	 * leaves the content null, and the overload then throws.
	 */
	public void sendMissionMessage(int msgtype, int missionid, int userid, HttpServletRequest request){
		String cbnumber=Parm.getValueStr(request, "cbnumber","");
		String contentval=null;
		if (msgtype==1) contentval=Parm.getValueStr(request, "rwcbcontent","");
		else if (msgtype==2) contentval=Parm.getValueStr(request, "xbcontent","");
		sendMissionMessage(msgtype, missionid, userid, cbnumber, contentval);
	}

	/**
	 * Ensures the table exists, takes the next id, and then applies the type's side effect. Type 1
	 * advances the yearly reminder counter; type 2 marks the task finishflag 2. Any other type
	 * throws before anything is inserted. The number goes into by1 and by2 starts at '0'.
	 */
	public void sendMissionMessage(int msgtype,int missionid, int userid,String cbnumber,String contentval){
		createMissionMessageTable();
		TableIndex inop = new TableIndex(pool);
		int id = inop.getMaxID("MissionMessage");
		if (id==1)inop.sysInfo("MissionMessage","2");
		String sql=null;
		String alerttype="";
		if (msgtype==1){
			addCBBH(this);
		}else if (msgtype==2) {
			sql="update MissionTask set finishflag=2 where id="+missionid;
			ExecSql(sql);
		}else{
			throw new RuntimeException("未知信息类型："+msgtype);
		}
		sql="insert into MissionMessage(id,missionID,writerid,writetime,msgtype,alerttype,by1,by2)values("+id+
			","+missionid+","+userid+
			",'"+Md5.date("yyyy-MM-dd HH:mm:ss")+"',"+msgtype+",'"+
			alerttype+"','"+quoteText(cbnumber)+"','0'"+")";
		ExecSql(sql);
		// The content is written after the insert because UpdateClob locates the row by its id,
		// which must already exist.
		UpdateClob("where id="+id,"MissionMessage","content",contentval);
	}

	/**
	 * Creates MissionMessage only when it is absent. sendMissionMessage calls it before each
	 * insert, and getMissionMessageList calls it after a failed read.
	 */
	public void createMissionMessageTable() {
		String tabName = "MissionMessage";
		if (!ifExistsTab(tabName)) {
			String MissionMsg_fields[][] = {
				{
				"id", Constants.fieldTypeNumber, "9", "0", "1"},
				{
				"missionID", Constants.fieldTypeNumber, "9", "0", "0"},
				{
				"writerid", Constants.fieldTypeNumber, "9", "1", "0"},
				{
				"writetime", "varchar", "50", "1", "0"},
				{
				"content", Constants.fieldTypetext, "16", "1", "0"},
				{
				"msgtype", Constants.fieldTypeNumber, "9", "1", "0"},
				{
				"alerttype", "varchar", "20", "1", "0"},
				{
				"by1", "varchar", "50", "1", "0"},
				{
				"by2", "varchar", "150", "1", "0"},
				{
				"by3", "varchar", "150", "1", "0"},
				{
				"by4", "varchar", "100", "1", "0"},
				{
				"by5", Constants.fieldTypeNumber, "9", "1", "0"}
			};
			String sql = Constants.BuildCreateTabSql(tabName, MissionMsg_fields);
			ExecSql(sql);
		}
	}

	/**
	 * Saves a user's advice into the year table of the mission's nd and returns the advice id
	 * used, or -1 when the mission's nd is negative. A new advice (adviceid below 1) is inserted
	 * with a fresh id. An existing one has its flags, finishdate and qustr updated. The content is
	 * written last, keyed by id and mission.
	 */
	public int saveAdvice(HttpServletRequest request,int UserId_sess, int missionID,
						  String role) {
		MyHash missionInfo = getMissionInfo(missionID, this);
		int nd=IncString.formatInt(missionInfo.get("nd").trim());
		int adviceflag = IncString.formatInt(Parm.sVar(request, "status").trim());
		int submitflag = IncString.formatInt(Parm.sVar(request, "submitflag").trim());
		if (nd<0) return -1;
		String MissionAdvice_ = "MissionAdvice_" + nd;
		createMissionAdviceYearTable(nd);
		String content = Parm.sVar(request, "zrrResult");
		int adviceID = Parm.iVar(request, "adviceid");
		int maxID=adviceID;
		// For an unsubmitted new advice, rows with that sub-1 id are deleted from the year table,
		// and its attachments in missionFJ are deleted too, before a fresh row is inserted.
		if (submitflag==0 && adviceID < 1) {
			String sql="delete from "+MissionAdvice_+" where id="+adviceID;
			ExecSql(sql);
			sql="delete from missionFJ where adviceid="+adviceID+" and missionid="+missionID;
			ExecSql(sql);
		}
		if (adviceID < 1) {
			TableIndex index = new TableIndex(getCurPool());
			maxID =
				index.getOkMaxID(MissionAdvice_, "RunOffice", "id");
			String SQL = "insert into " + MissionAdvice_ +
				"(id,missionID,writerid,adviceflag,writetime,role,submitflag,"
				+
				"replytouser,replytoadviceid,finishdate,qustr)" +
				" values(" +
				maxID + "," + missionID + "," +
				UserId_sess +
				"," + adviceflag + ",'" + Md5.date("yyyy-MM-dd HH:mm:ss") +
				"','" +
				role + "'," + submitflag +
				",-1,-1,?,?)";
			// finishdate and qustr are bound as parameters rather than concatenated into the SQL
			// text.
			String[] vals={Parm.getValueStr(request, "finishdate",""),Parm.getValueStr(request, "qustr","")};
			ExecSql(SQL, vals);
		}
		else {
			String SQL = "update " + MissionAdvice_ + " set submitflag=" +
				submitflag + ",adviceflag=" + adviceflag + ",finishdate=?,qustr=?" +
				" where id=" + adviceID;
			String[] vals={Parm.getValueStr(request, "finishdate",""),Parm.getValueStr(request, "qustr","")};
			ExecSql(SQL, vals);
		}
		// An advice that is both agreed (adviceflag 1) and submitted (submitflag 1) closes the
		// task by setting finishflag 1.
		if (adviceflag==1 && submitflag==1) {
			String sql="update MissionTask set finishflag=1 where id="+missionID;
			ExecSql(sql);
		}
		UpdateClob("where id=" + maxID + " and missionID=" + missionID,MissionAdvice_,"content",content);
		return maxID;
	}

	public String getAdvice(int id){
		return null;
	}

	/**
	 * MISSIONTYPE.by1 decides whether the type has periods (1) or not; it is forwarded as
	 * isHavePeriod, with 0 when missing.
	 */
	public void AddFieldAndXml(int sysID, String xmlTemplePath) {
		String sql = "select by1 from MISSIONTYPE where id="+sysID;
		writeDesignInfo(sysID, xmlTemplePath,IncString.formatNull(querySingleData(sql),0));
	}

	/**
	 * Runs at most once per sysid for each table. A DESIGNVIEW row is added and filled from an XML
	 * template only when none exists. DESIGNFIELDS rows are added only when the sysid has none
	 * there.
	 */
	private void writeDesignInfo(int sysid, String xmlTemplePath,int isHavePeriod) {
		String whereSql = " where sysid=" + sysid;
		String sql = "select sysid from " + tab.get("DESIGNVIEW", "RunInfo") +
			" where sysid=" + sysid;
		String taskName="工作任务";
		if (querySingleData(sql) == null) {
			sql = "insert into " + tab.get("DESIGNVIEW", "RunInfo") +
				"(sysid) values(" +
				sysid + ")";
			ExecSql(sql);
			String xmlTemple = d.addPath(xmlTemplePath,
										 "zlmainnoperiod.xml");
			// Types with periods use zlmain.xml and a different label for the taskname field; all
			// other types use zlmainnoperiod.xml.
			if (isHavePeriod==1){
				taskName="任务名称";
				xmlTemple = d.addPath(xmlTemplePath,
										 "zlmain.xml");
			} 
			
			// A failure to load the template is logged with its path and not thrown. The
			// DESIGNVIEW row inserted just before then stays with an empty viewxml.
			try {
				SqlSet.writeTextFileToDBTextField(xmlTemple, this, whereSql,
					tab.get("DESIGNVIEW", "RunInfo"),
					"viewxml");
			}
			catch (Exception ex) {
				Log.error(ex.getMessage() + xmlTemple);
			}

		}
		sql = "select sysid from " + tab.get("DESIGNFIELDS", "RunInfo") +
			" where sysid=" + sysid;
		if (querySingleData(sql) == null) {
			// New field ids continue from the table-wide maximum, so they never collide with other
			// sysids. An empty table starts at 1. The inserts below use 15 consecutive ids.
			int id = IncString.formatNull(querySingleData("select max(id) from " + tab.get("DESIGNFIELDS", "RunInfo")+""), 0) + 1;
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '"+taskName+"', 'taskname', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备注', 'descstr', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '责任人', 'zrrstr', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '主办人', 'zbr', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '协办人', 'jbrstr', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '办理期限', 'enddatestr', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
			" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
			sysid + "," + (id++) + ", '办结日期', 'enddate', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备用1', 'by1', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备用2', 'by2', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备用3', 'by3', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备用4', 'by4', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备用5', 'by5', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备用6', 'by6', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '备用7', 'by7', '')";
			ExecSql(sql);
			sql = "INSERT INTO " + tab.get("DESIGNFIELDS", "RunInfo") +
				" ( SYSID, ID, CNAME, ENAME,DEFAULTCONTROLTYPE ) VALUES ( " +
				sysid + "," + (id++) + ", '办结日期前多少天填报', 'by10', '')";
			ExecSql(sql);
		}
	}

	/**
	 * Always returns false; the mission id and op are not read.
	 */
	public static boolean getFinishDate(int missionid, BaseDataOP op) {
		return false;
	}

	/**
	 * Always returns an empty MyHash.
	 */
	public static MyHash getFinishDate(String missionids, BaseDataOP op) {
		return new MyHash();
	}

	/**
	 * MISSIONTYPE.by2 holds a type's alert days, with 0 when it is unset. dealLimitTaskAlert reads
	 * the same column but defaults it to 3.
	 */
	public static int getDefaultAlertDays(int sysid, BaseDataOP op) {
		return IncString.formatNull( op.querySingleData(
			"select by2 from MISSIONTYPE " +
			"where id=" + sysid), 0);
	}

	/**
	 * Maps a getStatus code to a colour name: -1 to buttonface, 1 to green, 2 to orange, 3 to red,
	 * and anything else, including 0, to an empty string.
	 */
	public static String getDisplayColor(int hisStatus) {
		String hisColor = "";
		if (hisStatus == -1) {
			hisColor = "buttonface";
		}
		if (hisStatus == 1) {
			hisColor = "green";
		}
		if (hisStatus == 2) {
			hisColor = "orange";
		}
		if (hisStatus == 3) {
			hisColor = "red";
		}
		return hisColor;
	}

	/**
	 * Looks up the task's supertask and returns its id and taskname under "id" and "name". The
	 * hash is empty when there is no parent row.
	 */
	public MyHash getParentInfo(int curPeriod) {
		String sql =
			"select id,taskname from missionTask where id in(select supertask from missionTask where id=" +
			curPeriod + ")";
		String[] arr = queryLine(sql);
		MyHash hs = new MyHash();
		if (arr == null || arr.length == 0 || arr[0] == null) {
			return hs;
		}
		hs.set("id", arr[0]);
		hs.set("name", arr[1]);
		return hs;
	}

	/**
	 * Counts the tasks that would appear in the user's to-do list, applying the same filter as
	 * getWaitTodoWhereSQL with flag 1.
	 */
	public int getWaitToCount(int UserId_sess) {
		String whereSqls = " where 2>1 " + getWaitTodoWhereSQL(UserId_sess);
		return IncString.formatNull(querySingleData(
			"select count(id) from MissionTask " + whereSqls), 0);
	}

	/**
	 * Returns 1 when the task is finished by flag or by isFinishInFact. It returns -1 without an
	 * end date and 0 when the alert start date by8 is still in the future. Otherwise it returns 3
	 * when the end date has passed and 2 when it has not. The yyyy-MM-dd strings compare correctly
	 * as text. An empty by8 sorts before today, so it counts as already started.
	 */
	public static int getStatus(MyHash missionhash, boolean isFinishInFact,
								int defaultAlertDays) {
		int isFinish = IncString.formatNull(missionhash.get("finishflag"), 0);
		if (isFinish == 1) {
			return 1;
		}
		if (isFinishInFact) {
			return 1;
		}

		String alertBeginDate = "";
		String mustEndDate = missionhash.get("enddate");
		if (mustEndDate.trim().equals("")) {
			return -1;
		}

		String curDateS = Md5.date("yyyy-MM-dd");
		alertBeginDate = missionhash.get("by8");
		if (alertBeginDate.compareTo(curDateS) > 0) {
			return 0;
		}
		isFinish = 2;
		if (mustEndDate.compareTo(curDateS) < 0) {
			isFinish = 3;
		}
		return isFinish;
	}

	/**
	 * Lists only the types that have at least one of the user's open to-do tasks, ordered by
	 * tabindex.
	 */
	public String[][] getMissionTypeListByUser(int UserId_sess) {
		String sql =
			"select id,name,by1,by2 from missiontype where id in(select distinct mtype from missionTask " +
			" where 2>1" + getWaitTodoWhereSQL(UserId_sess) + ") order by tabindex";
		return queryRowAndCol(sql);
	}

	public String getWaitTodoWhereSQL(int UserId_sess) {
		return getWaitTodoWhereSQL(UserId_sess, 1);
	}

	/**
	 * Builds an AND clause for open tasks, excluding top-level type-0 tasks. With flag 1 or 2, an
	 * admin or view-all user sees every type except the department task type. Anyone else sees
	 * only tasks where they are principal user or zbr, or are listed in rolelist. rolelist must
	 * wrap ids in commas, because the pattern is ',<id>,'.
	 */
	public String getWaitTodoWhereSQL(int UserId_sess, int flag) {
		String whereSQL =
			" and ((mtype=0 and supertask<>-1 ) or (mtype<>0))";

		SubReadDataOP SubDataOP_ = new SubReadDataOP(pool);
		if ( (flag == 1 || flag == 2) &&
			(isAdmin(UserId_sess, pool) ||
			 isViewAll(UserId_sess, pool))) {
			int depttaskid = getDeptTaskID(this);
			whereSQL += " and mtype<>" + depttaskid;
		}
		else {

			whereSQL += " and (principaluser=" + UserId_sess +
				" or zbrid=" + UserId_sess + " or rolelist like '%," +
				UserId_sess +
				",%')";
		}
		return " and (finishflag is null or finishflag<>1)" + whereSQL;
	}

	/**
	 * Gets the default FreeMarker setup for the request and renders through the main overload.
	 */
	public static String getMissionCBTZContent(int missionid, BaseDataOP op, HttpServletRequest request) throws Exception
	{
		FreeMarkerUtil freemarkerutil = FreeMarkerUtil.getDefaultFreeMarker(request);
		return getMissionCBTZContent(missionid, op, freemarkerutil);
	}

	/**
	 * Renders the reminder notice for one mission from template mission_<mtype>.htm; only types 0
	 * to 4 have templates. It throws with a message when the end date is unset or already passed,
	 * or when no principal department is set. The remaining work days, the end date, the send date
	 * and the reminder ordinal are written as Chinese numerals.
	 */
	public static String getMissionCBTZContent(int missionid, BaseDataOP op,FreeMarkerUtil freemarkerutil) throws Exception{
		MyHash missionhash=getMissionInfo(missionid, op);
		String title=missionhash.get("taskname");
		String enddate=missionhash.get("enddate");
		if (enddate.equals("")) throw new Exception("没有设置截止日期，督办通知无法发送！ ");
		String currdate = Md5.date("yyyy-MM-dd");
		if (enddate.compareTo(currdate)<0) throw new Exception("当前任务已超期，系统自动会发催办通知！ ");
		WorkDate wd=new WorkDate(op.getCurPool());
		int _workday=wd.getWorkDays(currdate, enddate);
		// A zero or negative work-day count is shown as one day, so the notice never states zero
		// days.
		if (_workday<=0) _workday=1;
		enddate = datetoUpperCase(enddate);
		int principaldeptid = missionhash.get("principaldept", 0);
		if (principaldeptid<1) throw new Exception("请指定责任单位！ ");
		String principaldept = SqlSet.MyDept(principaldeptid, op);
		// cbflag is the count of earlier type-1 messages, so the first reminder is numbered one,
		// the next two, and so on.
		String cbcount = digitoUpperCase(missionhash.get("cbflag", 0) + 1);
		String cbnumber=getCBBH(op);
		int mtype=missionhash.get("mtype", 0);
		String by1 = missionhash.get("by1");
		String workday = missionhash.get("cbflag", 0)>0 ? digitoUpperCase(_workday) : digitoUpperCase(_workday);
		String senddate = datetoUpperCase(currdate);
		String dbtzcontent=null;
		Map map=new HashMap();
		try{
			switch(mtype){
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				{
					map.put("title", "<a href='javascript:showMissionInfo("+missionid+")'>"+title+"</a>");
					map.put("enddate", enddate);
					map.put("principaldept", principaldept);
					map.put("cbcount", cbcount);
					map.put("cbnumber", cbnumber);
					map.put("workday", workday);
					map.put("senddate", senddate);
					map.put("by1", by1);
					dbtzcontent = freemarkerutil.process("mission_" + mtype + ".htm", map);
					break;
				}
				default:{
					throw new Exception("该任务无需催办！");
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
			Log.error("Mission.getMissionCBTZContent",ex);
			throw ex;
		}
		return dbtzcontent;
	}

	/**
	 * Selects every column listed in MissionManager.selectFields with an mt. prefix, plus cbflag
	 * and xbflag. cbflag and xbflag are the counts of type-1 and type-2 MissionMessage rows,
	 * joined per mission; a mission with no messages of a type gets no joined row for it.
	 */
	public static MyHash getMissionInfo(int missionID, BaseDataOP op) {
		String fields="m1.msgtype as cbflag,m2.msgtype as xbflag";
		String[] array=Md5.split(MissionManager.selectFields, ",");
		for (int i=0;i<array.length;i++){
			fields+=",mt."+array[i];
		}
		String sql =
			"select " + fields + " from missionTask mt"+
			" left join(select count(missionID) as msgtype,missionID from MissionMessage where msgtype=1 group by missionID)m1 on m1.missionID=mt.id"+
			" left join(select count(missionID) as msgtype ,missionID from MissionMessage where msgtype=2 group by missionID)m2 on m2.missionID=mt.id"+
			" where mt.id=" + missionID;
		return new RowBean(sql, op).Vals;
	}

	/**
	 * The yearly counter row is named MissionCBBH<year>, so numbering restarts each calendar year.
	 * It is incremented only after a type-1 message is sent, not when the number is read.
	 */
	public static void addCBBH(BaseDataOP op){
		String tabname=tab.get("TableIndex", "RunAdmin");
		op.ExecSql("update "+tabname+" set MaxId=MaxId+1 where TableName='MissionCBBH"+Md5.date("yyyy")+"'");
	}

	/**
	 * Reads the current reminder number without incrementing it; when the year's row is missing or
	 * below 1, it inserts the row with 1. The result is the year followed by the number padded to
	 * four digits, so 7 becomes the year then 0007. Numbers of five or more digits are not padded
	 * or cut.
	 */
	public static String getCBBH(BaseDataOP op){
		String nd=Md5.date("yyyy");
		String tabname=tab.get("TableIndex", "RunAdmin");
		String sql="select MaxId from "+tabname+" where TableName='MissionCBBH"+nd+"'";
		int num=IncString.formatInt(op.querySingleData(sql));
		if (num<1) {
			sql="insert into "+tabname+"(TableName,MaxId)values('MissionCBBH"+nd+"','1')";
			op.ExecSql(sql);
			num=1;
		}
		String numstr=String.valueOf(num);
		int len=numstr.length();
		for (int i=len;i<4;i++){
			numstr="0"+numstr;
		}
		return nd+numstr;
	}

	/**
	 * Builds role codes in the order "1" (principal user), "3" (listed in rolelist), then "2"
	 * (zbr). A user who is both principal and zbr gets "12". Both list checks wrap the stored
	 * value and the user id in commas, so user 5 does not match 15.
	 */
	public static String getRole(MyHash missionhash, int UserId_sess) {
		String roles = "";
		String compS = "," + UserId_sess + ",";
		String zrrstr = "," + missionhash.get("PRINCIPALUSER".toLowerCase()).trim() +
			",";
		if (zrrstr.indexOf(compS) != -1) {
			roles += "1";
		}
		String jbrstr = "," + missionhash.get("rolelist").trim() + ",";
		if (jbrstr.indexOf(compS) != -1) {
			roles += "3";
		}
		int zbrID = IncString.formatInt(missionhash.get("zbrid"));
		if (UserId_sess == zbrID) {
			roles += "2";
		}
		return roles;
	}

	/**
	 * Checks the mission-verify permission for the user with PermitManager, using the names held
	 * in ItemVar.
	 */
	public static boolean isAdmin(int UserId_sess, Object pool) {
		PermitManager per = new PermitManager(pool);
		return per.queryOnceManPermit(UserId_sess + "", ItemVar.missionServiceCn,
									  ItemVar.missionVerify, ItemVar.permitName);
	}

	/**
	 * Checks the "view all" permission within the task management system.
	 */
	public static boolean isViewAll(int UserId_sess, Object pool) {
		PermitManager per = new PermitManager(pool);
		return per.queryOnceManPermit(UserId_sess + "",
									  "任务管理系统", "查看全局", "处理"
									  );
	}

	/**
	 * Maps role codes to Chinese labels: 0 leader, 1 responsible person, 2 host, 3 co-handler, 4
	 * administrator.
	 */
	public static MyHash getRoleToCn() {
		MyHash hs = new MyHash();
		hs.set("0", "领导");
		hs.set("1", "责任者");
		hs.set("2", "主办人");
		hs.set("3", "协办人");
		hs.set("4", "管理员");
		return hs;
	}

	/**
	 * isHeader is set independently, but only one of isZrr, isZbr and isXbr is set, in the
	 * precedence 1, then 2, then 3. Role "12" gives isZrr only.
	 */
	public static MyHash getRoleInfo(String role) {
		MyHash hs = new MyHash();
		if (role.indexOf("0") != -1) {
			hs.set("isHeader", "true");
		}
		if (role.indexOf("1") != -1) {
			hs.set("isZrr", "true");
		}
		else if (role.indexOf("2") != -1) {
			hs.set("isZbr", "true");
		}
		else if (role.indexOf("3") != -1) {
			hs.set("isXbr", "true");
		}
		return hs;
	}

	/**
	 * Column layout for missionFJ; getFjList uses it to create the table after a failed read.
	 */
	private String[][] missionFjColumns = {
		{
		"id", Constants.fieldTypeNumber, "9", "0", "1"},
		{
		"Missionid", Constants.fieldTypeNumber, "9", "1", "0"},
		{
		"adviceid", Constants.fieldTypeNumber, "9", "1", "0"},
		{
		"savename", "varchar", "200", "1", "0"},
		{
		"realname", "varchar", "200", "1", "0"},
		{
		"writetime", "varchar", "50", "1", "0"},
		{
		"nd", "varchar", "10", "1", "0"},
	};

	public void deleteFj(int fjid){
		String sql="delete from MissionFJ where id="+fjid;
		ExecSql(sql);
	}

	/**
	 * Returns savename, realname and nd for one attachment. Candidate paths come from each row
	 * d.getAllGpk returns, followed by MissionFJ, the year and the saved name. At the first one
	 * that exists on disk, arr[0] becomes that full path. When none exists, the saved name is left
	 * as is. Any exception, or a null list from d.getAllGpk, yields null.
	 */
	public String[] getFjInfo(int fjid){
		String[] arr=null;
		try{
			HrDB hr=new HrDB(pool);
			arr=hr.myRow("select savename,realname,nd from MissionFJ where id="+fjid);

			String savePath = arr[0];
			String[][] hispath = d.getAllGpk(this);
			if (hispath==null) return null;
			for (int i = 0; i < hispath.length; i++) {
				String tempPath = hispath[i][0];
				String fileP = d.addPath(tempPath, "MissionFJ" + d.fgh()+arr[2]+
										 d.fgh()+arr[0]);
				if (new File(fileP).exists()) {
					arr[0]=fileP;
					return arr;
				}
			}
		}catch(Exception ex){
			return null;
		}
		return arr;
	}

	/**
	 * Stores one uploaded file under MissionFJ and the year nd, creating the directories as
	 * needed. Its name without extension comes from Md5.md5(20). The row is recorded only after
	 * the upload succeeds. Servlet and IO failures surface as a plain Exception whose message is
	 * just the exception kind.
	 */
	public void uploadAndSaveFJ(HttpServletRequest request, HttpServletResponse response, String nd) throws Exception {
		int missionID=Parm.iVar(request,"missionid");
		int adviceID=Parm.iVar(request,"adviceid");
		FupLoadBase fload = new FupLoadBase();
		String gpk = d.getGpkSavePath(this);
		String path = d.addPath(gpk,
								"MissionFJ" + d.fgh() +
								nd);
		File f = new File(path);
		f.mkdirs();
		fload.setPath(path);
		String saveFileName = Md5.md5(20);
		fload.setFileNameNoExt(saveFileName);
		try {
			fload.getOneFile(request, response);
		}catch(ServletException e){
			throw new Exception("ServletException");
		}catch (IOException e){
			throw new Exception("IOException");
		}
		writeFJ(missionID, adviceID, nd,fload.getFilename(),fload.getSourceName());
	}

	/**
	 * The saved name and year are written unescaped, while the user-supplied original name goes
	 * through quoteText.
	 */
	public void writeFJ(int missionID,int adviceID,String nd,String saveName,String realname){
		TableIndex index = new TableIndex(pool);
		int maxID = index.getOkMaxID("missionFJ", "RunOffice", "id");
		String sql="insert into missionFJ (id,Missionid,adviceid,savename,realname,writetime,nd) values("+maxID+
				","+missionID+","+adviceID+",'"+saveName+"','"+
				quoteText(realname)+"','"+Md5.date("yyyy-MM-dd HH:mm:ss")+"','"+nd+"'"+")";
		ExecSql(sql);
	}

	/**
	 * Lists an advice's attachments in upload order. A failed query creates missionFJ when it is
	 * missing and then returns null, so the first call on a fresh database gives null.
	 */
	public String[][] getFjList(int missionID,int adviceID){
		HrDB hr=new HrDB(pool);
		try{
			String sql="select id,realname from missionFJ where missionID="+missionID+" and adviceID="+adviceID+" order by writetime ";
			return hr.myRC(sql);
		}catch(Exception ex){
			if (!ifExistsTab("missionFJ")){
				String SQL = Constants.BuildCreateTabSql("missionFJ",
					missionFjColumns);
				ExecSql(SQL);
			}
		}
		return null;
	}
	public int getDeptTaskID() {
		return getDeptTaskID(this);

	}

	/**
	 * Looks up the type id by its fixed Chinese name for department tasks; 0 when no such type
	 * exists.
	 */
	public static int getDeptTaskID(BaseDataOP op) {
		String sql = "select ID from missiontype where name='部门任务'";
		return IncString.formatNull(op.querySingleData(sql), 0);
	}
	public int getLDJBTaskID() {
		return getLDJBTaskID(this);

	}

	/**
	 * Looks up the type id by its fixed name for leader-assigned tasks; 0 when absent.
	 */
	public static int getLDJBTaskID(BaseDataOP op) {
		String sql = "select ID from missiontype where name='领导交办'";
		return IncString.formatNull(op.querySingleData(sql), 0);
	}
	public int getGWTaskID() {
		return getGWTaskID(this);

	}

	/**
	 * Looks up the type id by its fixed name for incoming-document handling; 0 when absent.
	 */
	public static int getGWTaskID(BaseDataOP op) {
		String sql = "select ID from missiontype where name='收文办理'";
		return IncString.formatNull(op.querySingleData(sql), 0);
	}

	/**
	 * Converts a number to Chinese numeral words. Values up to 10 come straight from dxDigi. For
	 * larger values: 30 gives three-ten, 15 gives ten-five, and 42 gives four-ten-two. Values of
	 * 100 and above return an "unsupported" message instead of a numeral.
	 */
	public static String digitoUpperCase(int digival){
		String valstr=null;
		if (digival<=10)
			valstr=dxDigi[digival];
		else{
			if (digival%10==0 && digival<100) 
				valstr=dxDigi[digival/10]+"十";
			else if (digival>10 && digival<20)
				valstr="十"+dxDigi[digival%10];
			else if (digival>20 && digival<100)
				valstr=dxDigi[digival/10]+"十"+dxDigi[digival%10];
			else 
				valstr="不支持大于100的数字转换";	
		}
		return valstr;
	}

	/**
	 * Writes a yyyy-MM-dd date in Chinese: each year digit separately (with 0 as the circle
	 * numeral), then month and day through digitoUpperCase, with the characters for year, month
	 * and day after them. Month 12 becomes ten-two.
	 */
	public static String datetoUpperCase(String date){
		String datestr="";
		java.util.Date date1=Md5.formatDate(date, "yyyy-MM-dd");
		Calendar cal=Calendar.getInstance();
		cal.setTime(date1);
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String tempstr=String.valueOf(year);
		int len=tempstr.length();
		for (int i=0;i<len;i++)
		{
			datestr+=dxDigi[IncString.formatInt(String.valueOf(tempstr.charAt(i)))];
		}
		datestr+="年";
		datestr+=digitoUpperCase(month);
		datestr+="月";
		datestr+=digitoUpperCase(day);
		datestr+="日";
		return datestr;
	}

	/**
	 * Creates MISSIONTASK and the three design tables when they are missing; each step checks for
	 * its own table, so calling this again is harmless.
	 */
	public void createTab() {
		createMissionTask();
		createDesignViewTable();
		createDesignUseFieldsTable();
		createDesignFieldsTable();
	}

	private void createDesignViewTable() {
		String[][] DESIGNVIEW = {
			{
			"SYSID", Constants.fieldTypeNumber, "18", "0", "1"},
			{
			"VIEWXML", Constants.fieldTypetext, "18", "1", "0"}};
		if (!ifExistsTab("DESIGNVIEW", "RunInfo")) {
			String sql = Constants.BuildCreateTabSql(tab.get("DESIGNVIEW",
				"RunInfo"),
				DESIGNVIEW);
			ExecSql(sql);
		}
	}

	private void createDesignFieldsTable() {
		String[][] DESIGNFIELDS = {
			{
			"SYSID", Constants.fieldTypeNumber, "18", "0", "0"},
			{
			"ID", Constants.fieldTypeNumber, "18", "0", "0"},
			{
			"CNAME", "varchar", "100", "0", "0"},
			{
			"ENAME", "varchar", "100", "0", "0"},
			{
			"DEFAULTCONTROLTYPE", "varchar", "100", "0", "0"}};
		if (!ifExistsTab("DESIGNFIELDS", "RunInfo")) {
			String sql = Constants.BuildCreateTabSql(tab.get("DESIGNFIELDS",
				"RunInfo"),
				DESIGNFIELDS);
			ExecSql(sql);
		}
	}

	private void createDesignUseFieldsTable() {
		String[][] DESIGNUSEFIELDS = {
			{
			"SYSID", Constants.fieldTypeNumber, "18", "0", "0"},
			{
			"ENAME", "varchar", "100", "0", "0"},
			{
			"CNAME", "varchar", "100", "0", "0"},
			{
			"SEARCHSHOW", Constants.fieldTypeNumber, "18", "1", "0"},
			{
			"RESULTSHOW", Constants.fieldTypeNumber, "18", "1", "0"},
			{
			"COLWIDTH", "varchar", "50", "1", "0"},
			{
			"TABINDEX", Constants.fieldTypeNumber, "18", "1", "0"}};
		if (!ifExistsTab("DESIGNUSEFIELDS", "RunInfo")) {
			String sql = Constants.BuildCreateTabSql(tab.get("DESIGNUSEFIELDS",
				"RunInfo"),
				DESIGNUSEFIELDS);
			ExecSql(sql);
		}
	}

	/**
	 * Sets the finish flag and records the current time in by4. The id is compared as a quoted
	 * value.
	 */
	public static void setTaskFinishFlag(int taskid,int flag,BaseDataOP op){
		String sql="update missiontask set by4='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"'"+
		",finishflag="+flag+" where id='"+taskid+"'";
		op.ExecSql(sql);
	}

	/**
	 * For each type-4 task, by9 holds three ":"-separated parts: workflow id, document id and
	 * year. The year names the GWBROWSESHOT_<year> table, and the three control values found there
	 * are copied into by1 (laiwen_date), by2 (laiwendanwei) and by3 (laiwenzihao). A control that
	 * is not found is passed as whatever getIgnoreCase returns for a missing key.
	 */
	public static void tobuvalus(BaseDataOP op){
		String sql="select id,by9 from missiontask where mtype=4";
		String[][] value=op.queryRowAndCol(sql);
		for (int i=0;i<value.length;i++){
			String taskid=value[i][0];
			String[] gwsign=Md5.split(value[i][1],":");
			String workflowid=gwsign[0];
			String gwid=gwsign[1];
			String gwnd=gwsign[2];
			sql="select controlname,controlvalue from  GWBROWSESHOT_"+gwnd+" where listid="+gwid+
			" and ("+
			" controlname='laiwendanwei' or controlname='laiwenzihao'"+
			" or controlname='laiwen_date'"+
			" )";
			String[][] temp=op.queryRowAndCol(sql);
			MyHash hash=new MyHash();
			for (int j=0;j<temp.length;j++){
				hash.setIgnoreCase(temp[j][0],temp[j][1]);
			}
			sql="update missiontask set by1=?,by2=?,by3=? where id="+taskid;
			op.ExecSql(sql,new String[]{hash.getIgnoreCase("laiwen_date"),hash.getIgnoreCase("laiwendanwei"),hash.getIgnoreCase("laiwenzihao")});
		}
	}

	// The read state is kept as a leading or trailing space on adddate
	public void setGWReadFlag(int missionid,int type){
		String sql=null;
		int dbtype = PoolConfig.currentDBType;
		if (type == 1) {
			sql = "update missiontask set adddate=adddate" +
				(dbtype == 1 ? " || ' '" : "+' '") +
				" where id=" + missionid;
		}
		else if (type == 2) {
			sql = "update missiontask set adddate=RTRIM(adddate) where id=" +
				missionid;
		}
		else if (type == 3) {
			sql =
				"update missiontask set adddate=" +
				(dbtype == 1 ? "' ' || " : "' '+") +
				"adddate where id="+
				missionid;
		}
		else if (type == 4) {
			sql =
				"update missiontask set adddate=LTRIM(adddate) where id=" +
				missionid;
		}
		ExecSql(sql);
	}

	/**
	 * Returns the raw by9 value, the workflow:document:year form tobuvalus splits.
	 */
	public static String getTaskGwSign(int taskid,BaseDataOP op) {
		String sql="select by9 from missiontask where id="+taskid;
		return IncString.formatNull(op.querySingleData(sql));
	}

	/**
	 * Counts unfinished tasks whose end date is before today; a negative typeid counts every type.
	 */
	public static int getTaskLimit(BaseDataOP op,int typeid) {
		String sql="select count(id) from missiontask where enddate IS NOT NULL and enddate<'"+Md5.date("yyyy-MM-dd")+"' and finishflag<>1";
		if (typeid>=0) sql+=" and mtype="+typeid;
		return IncString.formatNull(op.querySingleData(sql),0);
	}

	/**
	 * Builds the statistics query for one year and one type. Selected extra columns come from
	 * attributes_<type> and are aliased col0, col1 and so on. Each task is joined to its
	 * department and to the responsible person's agreed, submitted advice from that year's advice
	 * table. The filters that follow depend on the type's design fields and the request values.
	 * Rows are ordered by principal department.
	 */
	public static String[][] getTaskTjInfo(BaseDataOP op,HttpServletRequest request){
		// The year is passed through an integer conversion before it is used in table names and
		// the WHERE clause.
		String nd=String.valueOf(IncString.formatInt(Parm.getValueStr(request, "StartYear", Md5.date("yyyy")).trim()));
		int missiontype=Parm.getValueInt(request,"missiontype",-1);
		String[] attributes=Parm.getValues(request, "attributes_"+missiontype);
		
		String cols="";
		for (int i=0;i<attributes.length;i++){
			// Only names made of letters, digits or underscore are accepted as columns; anything
			// else aborts with an IllegalArgumentException.
			if (!isColumnName(attributes[i])) {
				throw new IllegalArgumentException("attributes_"+missiontype);
			}
			cols+=",mt."+attributes[i]+" as col"+i;
		}
		
		String whereSql=" where mt.nd="+nd;
		String sql="select mt.id,mt.finishflag,mt.principaldept,de.deptname,mt.taskname,mt.by4,tadvice.finishdate,tadvice.content,mt.enddate"+cols+
		(missiontype<0?",tasktype.typename" : ",'' as typename")+" from missiontask mt"+
		" join(select id,name as deptname ,tabindex from "+tab.get("deptinfo","runadmin")+")de on de.id=mt.principaldept"+
		" left join(select missionID,finishdate,content from MissionAdvice_"+nd+" where role=1 and adviceflag=1 and submitflag=1)tadvice on tadvice.missionID=mt.id";
		// For type 0 or all types, only leaf tasks are kept, meaning those with no child row. Type
		// 0 keeps only mtype 0. All types (negative) excludes the department-task type and adds
		// each task's type name. Positive types filter on mtype alone.
		if (missiontype<=0){
			sql+=" left join(select supertask,id from missiontask)childtask on childtask.supertask=mt.id";
			if (missiontype==0){
				whereSql+=" and mtype="+missiontype+" and childtask.id is null";
			}else{
				sql+=" left join(select id,name as typename from missiontype)tasktype on tasktype.id=mt.mtype";
				int depttaskid = Mission.getDeptTaskID(op);
				String typeSql =
					" and mtype<>" + depttaskid;
				whereSql+=typeSql+" and childtask.id is null";
			}
		}else{
			whereSql+=" and mtype="+missiontype;
		}
		// Without a specific type, the filters are fixed to task name, responsible unit and
		// deadline. With a type, its design fields from ViewDesign are used.
		String[][] useFields={
			{"taskname","任务名称","1","1","1","1"},
			{"zrrstr","责任单位","1","1","1","1"},
			{"enddate","完成时限","1","1","1","1"},
		};
		if (missiontype>=0){
			ViewDesign vd = new ViewDesign(op.getCurPool(), missiontype);
			useFields = vd.getDesignUseFields();
		}
		for (int i = 0; i < useFields.length; i++) {
			// Fields whose fourth column is 0 are skipped entirely, so they add no filter.
			int resultshow = IncString.formatNull(useFields[i][3], 0);
			if (resultshow == 0)
				continue;
			String ename = useFields[i][0];
			String cname = useFields[i][1];
			String parmName=null;
			// Request parameter names carry a _<type> suffix whenever a type of 0 or more is
			// chosen, as in taskname_3.
			if (missiontype >= 0) {
				parmName = ename + "_" + missiontype;
			}
			else {
				parmName = ename;
			}
			// The responsible-unit filter takes a comma list of department ids and matches
			// principaldept against the integer list toIdList builds.
			if (ename.equals("zrrstr")) {
				if (!Parm.getValueStr(request, parmName,"").equals(""))
					whereSql += " and mt.principaldept in(" +
						toIdList(Parm.getValueStr(request, parmName,"")) + ")";
			}
			else if (ename.equals("enddate")) {
				String startdate = Parm.getValueStr(request, "startdate","");
				String enddate = Parm.getValueStr(request, "enddate","");
				if (missiontype >= 0) {
					startdate = Parm.getValueStr(request,
						"startdate_" + missiontype,"");
					enddate = Parm.getValueStr(request,
						"enddate_" +
						missiontype,"");
				}
				startdate = quoteText(startdate);
				enddate = quoteText(enddate);
				// Both bounds give BETWEEN, one bound gives >= or <=, and neither adds no
				// condition. The date strings are compared as text.
				if (!startdate.equals("") && !enddate.equals("")) {
					whereSql += " and mt.enddate between '" + startdate +
						"' and '" +
						enddate + "'";
				}
				else if (!startdate.equals("")) {
					whereSql += " and mt.enddate >= '" + startdate +
						"'";
				}
				else if (!enddate.equals("")) {
					whereSql += " and mt.enddate <='" + enddate +
						"'";
				}
			}
			else if (cname.equals("来文日期") || cname.equals("收文日期")) {
				String startdate = Parm.getValueStr(request, "shouwenstartdate","");
				String enddate = Parm.getValueStr(request, "shouwenenddate","");
				if (missiontype >= 0) {
					startdate = Parm.getValueStr(request,
						"shouwenstartdate_" + missiontype,"");
					enddate = Parm.getValueStr(request,
						"shouwenenddate_" +
						missiontype,"");
				}
				startdate = quoteText(startdate);
				enddate = quoteText(enddate);
				if (!startdate.equals("") && !enddate.equals("")) {
					whereSql += " and mt."+ename+" between '" + startdate +
						"' and '" +
						enddate + "'";
				}
				else if (!startdate.equals("")) {
					whereSql += " and mt."+ename+" >= '" + startdate +
						"'";
				}
				else if (!enddate.equals("")) {
					whereSql += " and mt."+ename+" <='" + enddate +
						"'";
				}
			}
			else {
				if (!Parm.getValueStr(request, parmName,"").equals("")) {
					whereSql += " and mt." + ename + " like '%" +
						quoteText(Parm.getValueStr(request, parmName,"")) + "%'";
				}
			}
		}
		sql+=whereSql+" order by mt.principaldept";
		return op.queryRowAndCol(sql);
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null stays null.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Null and empty names fail. Character.isLetterOrDigit also accepts non-ASCII letters and
	 * digits.
	 */
	private static boolean isColumnName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rebuilds a comma list with each trimmed piece converted by IncString.formatInt, so "3, 5"
	 * becomes "3,5". A null split result yields an empty string.
	 */
	private static String toIdList(String value) {
		String[] ids = Md5.split(value, ",");
		StringBuffer sbuf = new StringBuffer();
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (i > 0) {
				sbuf.append(",");
			}
			sbuf.append(IncString.formatInt(ids[i].trim()));
		}
		return sbuf.toString();
	}
}
