/*
 * Moves official documents, stored as gwlist rows, through a workflow. It creates a new document
 * with a form snapshot, saves edited form values under role write permissions, forwards the
 * original (sortnum 0) to one actor or copies it to several users, reassigns the main handler and
 * archives old read items. The gwId and workflowId fields pick the document each method works on,
 * and autoArchive overwrites gwId as it loops. Forwarding raises gwlist.step, appends the
 * recipient to the comma-delimited handler column, and logs an action row plus a copy of the form
 * snapshot into GWPROCESS_<workflowId>_<year>. Table suffixes come from the year column stored on
 * the row.
 */
package com.hr.gw;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.message.M905;
import com.hr.message.M909;
import com.hr.message.MsgParmBean;
import com.hr.oa.GWDealLimit;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.oa.ToDealUploadFtpFile;
import com.hr.oa.expand.GWControlOP;
import com.hr.path.Path;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.HighrunConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.TempConnectionPool;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.wsgw.WSGWList;

import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends HrDB to use its queryLine, queryRowAndCol, querySingleData, ExecSql and ExecClob helpers
 * against the pool given to the constructor.
 */
public class GWSetZBR extends HrDB {

	/**
	 * Document id shared by all gwlist rows of one document: sortnum 0 is the original and larger
	 * sortnums are copies. autoArchive reassigns it.
	 */
	private int gwId = 0;

	private int workflowId = 0;

	/**
	 * Set only by getHashValue. It stays null until that method has run.
	 */
	private MyHash controlValues = null;

	public GWSetZBR(Object pool, int _gwid, int _workflowid) {
		super(pool);
		this.gwId = _gwid;
		this.workflowId = _workflowid;
	}

	/**
	 * 将公文正本的办理人编号加上1000000，并记录流转步骤
	 */
	public void setGwActorId() {
		// The -1 defaults mean "not read". If the query fails, the empty catch leaves them at -1,
		// which selects the fallback branch below.
		int actorid = -1, currtaskid = -1;
		int touserid = -1, totaskid = -1;
		int status = -1;
		String sql = "select actorid,currenttaskid,status from gwlist where id="
				+ this.gwId + " and sortnum=0";
		try {
			String[] temp = this.queryLine(sql);
			actorid = IncString.formatInt(temp[0]);
			currtaskid = IncString.formatInt(temp[1]);
			status = IncString.formatInt(temp[2]);

			// Adds the 1000000 offset only once. For example, 2500 becomes 1002500, and 1002500 is
			// kept as is, so repeated calls do not add it twice. autoArchive selects only offset
			// originals, and getHashValue ignores them.
			if (actorid < 1000000) {
				touserid = actorid + 1000000;
			} else {
				touserid = actorid;
			}

			totaskid = currtaskid;
		} catch (Exception ex) {
		}

		// With a valid task and status, the offset actor is sent through sendGWToUser as action 5,
		// keeping the current task and status, so the step and process log are recorded. Otherwise
		// a bare update applies the offset, guarded by actorid<1000000 so it stays idempotent.
		if (totaskid > 0 && touserid > 0 && status > 0) {
			sendGWToUser(touserid, totaskid, status, 5, -1);
		} else {
			sql = "update GWLIST set actorid=actorid+1000000 where id="
					+ this.gwId + "" + " and sortnum=0 and actorid<1000000";
			ExecSql(sql);
		}
	}

	/**
	 * 自动归档处理
	 */
	public void autoArchive() {
		int archiveuser = UserVar.getiVal("ArchiveUser");
		// A missing or non-positive ArchiveUser setting falls back to user id 10375.
		if (archiveuser < 1) {
			archiveuser = 10375;
		}
		int archiveday = UserVar.getiVal("ArchiveDay");
		// Any ArchiveDay below 10 becomes 90, so the cutoff is at least 10 days in the past.
		if (archiveday < 10) {
			archiveday = 90;
		}
		Date dateop = Md5.getDate(Md5.getCurDate(), archiveday, "day",
				"before");
		// The cutoff uses the same zero-padded fixed-width pattern as sendtime, so the string
		// comparison in the query follows time order.
		String datestr = Md5.formatDate(dateop, "yyyy年MM月dd日HH时mm分");

		// Selects originals of this workflow still held in offset form that were sent on or before
		// the cutoff.
		String sql = "select id from gwlist where workflowid="
				+ String.valueOf(this.workflowId)
				+ " and actorid>1000000 and sortnum=0"
				+ " and sendtime<='" + datestr + "'";
		String[][] listids = this.queryRowAndCol(sql);
		if (listids != null) {
			int len = listids.length;
			M909 m909 = new M909();
			for (int i = 0; i < len; i++) {
				// Overwrites the gwId field, so after the loop this object points at the last
				// archived document.
				this.gwId = IncString.formatInt(listids[i][0]);
				// Each document goes to the archive user with task 9999, status 6 and action 6,
				// and then M909 runs with the same ids.
				sendGWToUser(archiveuser, 9999, 6, 6, -1);
				MsgParmBean args = new MsgParmBean();
				args.set("gwID", String.valueOf(this.gwId));
				args.set("workflowID", String.valueOf(this.workflowId));
				m909.exec(args);
			}
		}
	}

	/**
	 * Creates a new original with step 0 and status 2, held by the creator. The handler is
	 * ",uid,uid,", and the snapshot goes into the current year's GWBROWSESHOT table. Throws before
	 * any insert when the workflow has no form controls. Returns the new id without changing the
	 * gwId field.
	 */
	public int saveNewGWInfo(int firsttaskid, int UserId_sess, MyHash controlHash)
			throws Exception {
		String[][] formControls = WSGWList.getFormControls(String
				.valueOf(this.workflowId), this);
		int formcontrolLen = (formControls == null ? 0 : formControls.length);
		if (formcontrolLen == 0) {
			throw new Exception("没有获取控键信息！ ");
		}

		// The id comes from SaveFormData.getMaxid before the insert, so the gwlist row and every
		// snapshot row share it.
		int GWID = new SaveFormData(pool).getMaxid();
		String biaoti = controlHash.getIgnoreCase("biaoti");
		String nowdate = Md5.date("yyyy年MM月dd日HH时mm分");
		String nd = Md5.date("yyyy");
		String sql = "insert into GWLIST (workflowid,id,sortnum,step,startorid,starttime,senderid, sendtime,actorid,title,currenttaskid,status,year,handler) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String[] gwlistvals = { String.valueOf(this.workflowId),
				String.valueOf(GWID), "0", "0", String.valueOf(UserId_sess),
				nowdate, String.valueOf(UserId_sess), nowdate,
				String.valueOf(UserId_sess), biaoti,
				String.valueOf(firsttaskid),
				String.valueOf(2),
				nd, "," + UserId_sess + "," + UserId_sess + "," };
		ExecSql(sql, gwlistvals);

		// 将表单信息插入到GWBROWSESHOT表中
		for (int i = 0; i < formcontrolLen; i++) {
			sql = "insert into GWBROWSESHOT_"
					+ nd
					+ "(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)"
					+ " values(?,?,?,?,?,?,?,?)";
			String controlname = formControls[i][0];
			String controlvalue = controlHash.getIgnoreCase(controlname);
			String[] brosetshotVals = { String.valueOf(this.workflowId),
					String.valueOf(GWID), "0", (i + 1) + "", controlname,
					controlvalue, String.valueOf(UserId_sess), nowdate };
			ExecSql(sql, brosetshotVals);
		}
		return GWID;
	}

	/**
	 * Saves the form from request parameters, optionally after uploading an attached body file.
	 * Returns false, without saving anything, when the upload fails.
	 */
	public boolean saveGwInfo(int _sortnum, int gwYear, int CurrentRoleID,
			int UserId_sess, HttpServletRequest request) {
		String ifHaveDmtZw = Parm.getValueStr(request, "ifHaveDmtZw", "");
		boolean fileUpLoad = true;
		if (ifHaveDmtZw.equals("yes")) {
			String localfilename = Parm.getValueStr(request, "localfilename",
					"");
			String remotefn = Parm.getValueStr(request, "md5id", "");
			String RootRealPath = Parm.getConfigInfo("RootRealPath", this);
			String CurrentFtpUrl = Parm.addPath(RootRealPath, "RunOffice")
					+ d.fgh();
			ToDealUploadFtpFile upLoad = new ToDealUploadFtpFile();
			// The upload uses action type 18 for a copy (sortnum > 0) and 0 for the original.
			int actiontype = _sortnum > 0 ? 18 : 0;
			fileUpLoad = upLoad.SaveAsFile(Path.getGpkSavePath(this),
					CurrentFtpUrl, actiontype, localfilename, remotefn);
		}
		if (fileUpLoad) {
			// Every request parameter is copied, not only form controls. saveGWInfo uses only
			// names that match permitted controls.
			Enumeration en = request.getParameterNames(); // 获取控件的名称
			MyHash controlHash = new MyHash();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String value = Parm.getValueStr(request, key, "");
				controlHash.set(key, value);
			}
			this.saveGWInfo(_sortnum, gwYear, CurrentRoleID, UserId_sess,
					controlHash);
		}
		return fileUpLoad;
	}

	/**
	 * Writes changed form values into the snapshot, limited to controls the role may write. The
	 * gwYear argument is replaced by the year stored on the row. If the query itself fails, the
	 * trace is printed and the passed year and step 1 are used.
	 */
	public void saveGWInfo(int _sortnum, int gwYear, int CurrentRoleID,
			int UserId_sess, MyHash controlHash) {
		int actorid = -1, gwstep = 1, dbtaskid = -1;
		try {
			String sql = "select actorid,year,step,currenttaskid from gwlist where id="
					+ this.gwId + " and sortnum=" + _sortnum;
			String[] temp = this.queryLine(sql);
			actorid = IncString.formatInt(temp[0]);
			gwYear = IncString.formatInt(temp[1]);
			gwstep = IncString.formatInt(temp[2]);
			dbtaskid = IncString.formatInt(temp[3]);
			// A readable row whose actor is not a number ends the method without writing anything.
			if (actorid == -1) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SaveFormData sfop = new SaveFormData(getCurPool());
		Session_Bean bean_sess = new Session_Bean();
		bean_sess.setUserid_Sess(UserId_sess);
		bean_sess.setCurrentWorkflowID_Sess(this.workflowId);
		bean_sess.setCurrentStep_Sess(gwstep);
		// The session bean gives SaveFormData the user, workflow and step context used by
		// writePersonAdvice.
		sfop.fromSessionToVar(bean_sess);

		String nowtime = Md5.date("yyyy年MM月dd日HH时mm分");
		String TableShotName = "GWBROWSESHOT_" + gwYear;
		String WorkflowType = "";
		String sql = null;
		int CurrentFormID = IncString.formatInt(querySingleData("SELECT FORMID FROM WORKFLOW where Id="
				+ this.workflowId));
		if (WorkflowType.equals("free")) {
			sql = "select controlname,controlid,controlvalue from  "
					+ TableShotName + "  where workflowid=" + this.workflowId
					+ " and listid=" + this.gwId + " and  snlist='0'";
		} else {
			// Permission match: the role id followed by ",可写" inside the ';'-separated permission
			// column. For example, role 12 needs "12,可写". The matching SQL comes from
			// Constants.getLikeSql.
			String strtofind = CurrentRoleID + ",可写";
			sql = "select gwfp.controlname,gwfp.controlid,tsn.controlvalue from gwformpermit gwfp,"
					+ TableShotName
					+ " tsn "
					+ " where gwfp.formid="
					+ CurrentFormID
					+ " and  tsn.workflowid="
					+ this.workflowId
					+ " and  tsn.listid="
					+ this.gwId
					+ " and  tsn.controlid=gwfp.controlid"
					+ " and  tsn.snlist='0'"
					+ " and "
					+ Constants.getLikeSql("gwfp.permission", strtofind, ";");

			// When the modiFormPermit option is on, only permission rows for this workflow count.
			if (UserVar.getbVal(ItemVar.modiFormPermit)) {
				sql += " and gwfp.workflowid=" + this.workflowId;
			}
		}

		String[][] controls = this.queryRowAndCol(sql);
		int len = (controls == null ? 0 : controls.length);

		// The first pass records each department advice control's id and stored value under
		// "<name>.controlid" and "<name>.dbcontrolvalue". This lets the second pass find them in
		// any row order.
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				String controlname = controls[i][0];
				String controlid = controls[i][1];
				String dbcontrolvalue = controls[i][2];
				if (controlname.startsWith("departmentadvice")) {
					controlHash.set(controlname + ".controlid", controlid);
					controlHash.set(controlname + ".dbcontrolvalue",
							dbcontrolvalue);
				}
			}
			for (int i = 0; i < len; i++) {
				String controlname = controls[i][0];
				String controlid = controls[i][1];
				String dbcontrolvalue = controls[i][2];
				// Only controls present in the hash are handled. Department advice controls are
				// never written straight from the hash; they change only through personal advice.
				if (controlHash.containsParmName(controlname)) {
					String parmControlVal = controlHash.get(controlname);
					if (!controlname.startsWith("departmentadvice")) {
						// 个人意见同时追加到对应的部门意见中
						if (controlname.startsWith("personaladvice")) {
							if (parmControlVal.equals("")) {
								continue;
							}
							sfop.writePersonAdvice(this.gwId, String
									.valueOf(gwYear), controlname, IncString
									.formatInt(controlid), parmControlVal, nowtime);
							controlname = "departmentadvice"
									+ controlname.substring(14);
							dbcontrolvalue = controlHash.get(controlname
									+ ".dbcontrolvalue");
							controlid = controlHash.get(controlname
									+ ".controlid");
							if (!dbcontrolvalue.equals("")) {
								parmControlVal = dbcontrolvalue + "\r\n"
										+ parmControlVal;
							}
						}
						// Updates only changed values. The original (sortnum <= 0) may change any
						// permitted control, but a copy may change only department advice.
						if (!dbcontrolvalue.equals(parmControlVal)
								&& (_sortnum <= 0 || controlname
										.startsWith("departmentadvice"))) {
							sql = "update " + TableShotName
									+ " set controlvalue=?,writerid="
									+ UserId_sess + ",writetime='" + nowtime
									+ "'" + " where workflowid="
									+ this.workflowId + " and listid="
									+ this.gwId + " and controlname='"
									+ controlname + "' and snlist='0'";
							String[] vals = { parmControlVal };
							ExecSql(sql, vals);
						}
					}
				}
			}
		} else {
			System.out.println("没有可写的控键！");
		}
	}

	/**
	 * Hands the original to toUserid as one workflow step. Returns without changes when no
	 * original row exists. An unreadable actor falls back to senduserid.
	 */
	public void sendGWToUser(int toUserid, int totaskid, int status,
			int actionid, int senduserid) {
		int actorid = -1, gwyear = -1, gwstep = 1, dbtaskid = -1;
		String handler = "";
		String date = Md5.date("yyyy年MM月dd日HH时mm分");
		String limitdate = "";
		String sql = "select actorid,year,step,currenttaskid,handler,sendtime,id,limitdate from gwlist where id="
				+ this.gwId + " and sortnum=0";
		try {
			String[] temp = this.queryLine(sql);
			actorid = IncString.formatInt(temp[0]);
			gwyear = IncString.formatInt(temp[1]);
			gwstep = IncString.formatInt(temp[2]);
			dbtaskid = IncString.formatInt(temp[3]);
			handler = IncString.formatNull(temp[4]);
			int dbGwId = IncString.formatInt(temp[6]);
			if (dbGwId == -1) {
				return;
			}

			if (actorid == -1) {
				actorid = senduserid;
			}
			limitdate = temp[7];
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// One step per send. For example, stored step 3 becomes 4 in gwlist and in every process
		// row written here.
		gwstep++;

		// Without an explicit sender, the sender is derived from the current actor via
		// SqlSet.getFormatUserId. Results below 10000 are replaced by
		// ManagerOfDept.getManagerIdOnlyOnce.
		if (senduserid == -1) {
			senduserid = SqlSet.getFormatUserId(actorid);
			if (senduserid < 10000) {
				ManagerOfDept manager = new ManagerOfDept(pool);
				senduserid = manager.getManagerIdOnlyOnce(senduserid);
			}
		}

		sql = "update gwlist set step=" + gwstep + ",actorid=" + toUserid
				+ ",status=" + status + ",currenttaskid=" + totaskid
				+ ",sendtime='" + date + " '" + " where id=" + this.gwId
				+ " and sortnum=0";
		ExecSql(sql);

		// Formatted only after the gwlist update, so gwlist.actorid keeps the raw id, possibly
		// offset, while the handler list and process rows get the formatted one.
		toUserid = SqlSet.getFormatUserId(toUserid);
		String whereSql = " where  id=" + this.gwId + " and sortnum=0";
		// Appends ",id," to the handler CLOB, keeping it a comma-delimited list of everyone who
		// held the document.
		ExecClob(whereSql, "gwlist", "handler", handler + "," + toUserid + ",");

		String TableShotName = "GWBROWSESHOT_" + gwyear;
		String TableProcessName = "GWPROCESS_" + this.workflowId + "_" + gwyear;

		/*
		 * 当前处理此公文的操作信息加入到GWPROCESS表
		 */
		sql = "insert into "
				+ TableProcessName
				+ " values("
				+ this.workflowId
				+ ","
				+ this.gwId
				+ ","
				+ gwstep
				+ ","
				+ actionid
				+ ",-1,"
				+ dbtaskid
				+ ",'"
				+ toUserid
				+ "',"
				+ senduserid + ",'" + date + "')";
		ExecSql(sql);

		SaveFormData.writeProcess_step(this, this.workflowId, this.gwId,
				actionid, senduserid, actorid, dbtaskid, toUserid, totaskid,
				gwstep, limitdate, TableProcessName);

		// For GwZhuanban, a second action row records the previous actor, with controlid set to
		// the negated action id.
		if (actionid == GWControlOP.GwZhuanban) {
			sql = "insert into " + TableProcessName + " values("
					+ this.workflowId + "," + this.gwId + "," + gwstep + ","
					+ actionid + "," + (-actionid) + "," + dbtaskid + ",'"
					+ actorid + "'," + senduserid + ",'" + date
					+ "')";
			ExecSql(sql);
		}

		// 将表单信息插入到GWPROCESS表
		sql = "insert into "
				+ TableProcessName
				+ " select workflowid,listid,"
				+ gwstep
				+ ","
				+ actionid
				+ ",controlid,controlname,controlvalue,writerid,writetime"
				+ " from " + TableShotName + " where listid=" + this.gwId;

		ExecSql(sql);
	}

	public void sendGWToUsers(String[] toUsers, int taskid, int status,
			int UserId_sess) {
		// Defaults to the original (sortnum 0).
		sendGWToUsers(toUsers, taskid, status, UserId_sess, 0);
	}

	public void sendGWToUsers(String[] toUsers, int taskid, int status,
			int UserId_sess, int currentsortnum) {
		// Defaults to no archived table suffix.
		sendGWToUsers(toUsers, taskid, status, UserId_sess, currentsortnum, -1);
	}

	/**
	 * 发送给其它用户
	 * 
	 * @param toUsers
	 *            发给哪些用户
	 * @param taskid
	 *            更改为那个任务
	 * @param status
	 *            发送的状态
	 * @param UserId_sess
	 *            发送者id
	 * @param currentsortnum
	 *            公文序号 0 为正本，大于0 为复印件
	 * @param gwnd
	 *            以前的表的后缀，仅在status为9且大于0时使用
	 */
	public void sendGWToUsers(String[] toUsers, int taskid, int status,
			int UserId_sess, int currentsortnum, int gwnd) {
		// Defaults to keeping the stored level flag and limit date.
		sendGWToUsers(toUsers, taskid, status, UserId_sess, currentsortnum,
				gwnd, -1, null);
	}

	/**
	 * 发送给其它用户
	 * 
	 * @param toUsers
	 *            发给哪些用户
	 * @param taskid
	 *            更改为那个任务
	 * @param status
	 *            发送的状态
	 * @param UserId_sess
	 *            发送者id
	 * @param currentsortnum
	 *            公文序号 0 为正本，大于0 为复印件
	 * @param gwnd
	 *            以前的表的后缀，仅在status为9且大于0时使用
	 * @param levelflag
	 *            公文等级，小于0 则沿用原值
	 * @param limitdate
	 *            限阅时间，为空则沿用原值
	 */
	public void sendGWToUsers(String[] toUsers, int taskid, int status,
			int UserId_sess, int currentsortnum, int gwnd, int levelflag,
			String limitdate) {
		// Starts from the live table. It switches to GWLIST<gwnd> only when finishing (status 9) a
		// document missing from the live table.
		String GWLIST = "GWLIST";
		int userLen = 0;
		if (toUsers != null) {
			userLen = toUsers.length;
		}
		if (userLen == 0) {
			return;
		}

		String v = "select step,startorid,starttime,title,year as year1,workflowid,handler,actorid,currenttaskid,status,deptId,orgId,levelflag,limitdate,filenumber from "
				+ GWLIST
				+ ""
				+ " where id="
				+ this.gwId + " and sortnum=" + currentsortnum;
		String[] rArray = this.queryLine(v);
		// A missing source row throws unless status is 9, gwnd > 0 and the row exists in the
		// suffixed table. For example, gwnd 2009 reads GWLIST2009.
		if (rArray == null || rArray[0] == null) {
			boolean exec = true;
			if (status == 9 && gwnd > 0) {
				GWLIST = "GWLIST" + gwnd;
				v = "select step,startorid,starttime,title,year as year1,workflowid,handler,actorid,currenttaskid,status,deptId,orgId,levelflag,limitdate,filenumber from "
						+ GWLIST
						+ ""
						+ " where id="
						+ this.gwId + " and sortnum=" + currentsortnum;
				rArray = this.queryLine(v);
				if (rArray != null && rArray[0] != null) {
					exec = false;
				} else {
					exec = true;
				}
			}
			if (exec) {
				throw new RuntimeException("该公文已经结束,不允许再发送!!! ");
			}
		}
		int cstep = IncString.formatInt(rArray[0]);
		int cstartorid = IncString.formatInt(rArray[1]);
		String cstarttime = rArray[2];
		String ctitle = rArray[3];
		String cyear = rArray[4];
		int CurrentWorkflowID = IncString.formatInt(rArray[5]);
		String chandler = rArray[6];
		int caid = IncString.formatInt(rArray[7]);
		int currenttaskid = IncString.formatInt(rArray[8]);
		int cstatus = IncString.formatInt(rArray[9]);
		String start_deptId = rArray[10];
		String start_orgId = rArray[11];
		int currlevelflag = IncString.formatInt(rArray[12]);
		if (levelflag < 0) {// 只有小于0 ，则按默认处理
			levelflag = currlevelflag;
		}
		String currlimitdate = rArray[13];
		if (limitdate == null || limitdate.equals("")) {
			limitdate = currlimitdate;
		}
		String currfilenumber = rArray[14];

		// Finishing with a negative task keeps the current task and clears the level flag and
		// limit date.
		if (taskid < 0 && status == 9) {// 办结 ,taskid == -1
			taskid = currenttaskid;
			levelflag = 0;
			limitdate = "";
		}
		// Level 0 always means no limit date.
		if (levelflag == 0) {
			limitdate = "";
		}

		if (taskid < 0) {
			throw new RuntimeException("目标角色id，不允许<0!!! ");
		}

		String nowtime = Md5.date("yyyy年MM月dd日HH时mm分");

		// A copy takes the handler list from the original, first in the same table and then in
		// GWLIST<year>.
		if (currentsortnum != 0) {
			String _handler = this.querySingleData("select handler from "
					+ GWLIST + " where id=" + this.gwId + " and sortnum=0");
			if (_handler == null) {
				_handler = this.querySingleData("select handler from GWLIST"
						+ cyear + "  where id=" + this.gwId + " and sortnum=0");
			}
			if (_handler != null) {
				chandler = _handler;
			}
		}

		// The highest sortnum of the document, with 100 passed as the fallback. New copies are
		// numbered after it.
		v = "select max(sortnum) as msn from GWLIST where workflowid="
				+ CurrentWorkflowID + " and id=" + this.gwId;
		int sortnum = IncString.formatNull(this.querySingleData(v), 100);
		TableIndex ind = new TableIndex(pool);
		String traceTab = "copyTrace" + cyear;
		for (int i = 0; i < userLen; i++) {
			// Each recipient gets the next sortnum, even when skipped below. For example, a max of
			// 3 gives 4, 5 and 6 for three recipients.
			sortnum++;
			String cid = toUsers[i];
			v = "select startorid from GWLIST where id=" + this.gwId
					+ " and actorid=" + IncString.formatInt(cid)
					+ " and status=" + status;
			// Skips a recipient who already has a row of this document with the same status.
			if (this.querySingleData("startorid", v) == null) {
				v = "insert into GWLIST"
						+ "(workflowid,id,sortnum,step,startorid,starttime,senderid,"
						+ "sendtime,actorid,title,currenttaskid,status,year,handler,"
						+ "deptid,orgid,levelflag,limitdate,filenumber)values("
						+ CurrentWorkflowID + "," + this.gwId + ","
						+ sortnum + "," + cstep + "," + cstartorid + ","
						+ "?," + UserId_sess + ",?,?,?,"
						+ taskid + "," + status + ",?,?"
						+ "," + start_deptId + ","
						+ start_orgId + "," + levelflag + ",?,?)";
				// Bound in placeholder order: starttime, sendtime, actorid, title, year, handler,
				// limitdate, filenumber. The copy's handler is just the recipient id.
				String[] listVals = { cstarttime, nowtime + " ", cid, ctitle,
						cyear, cid, limitdate, currfilenumber };
				try {
					this.ExecSql(v, listVals);
					// A trace row is written in copyTrace<year>, with its id from TableIndex and
					// by1/by2 holding the status and new sortnum.
					int maxID = ind.getOkMaxID(traceTab, "runoffice", "lsh");
					// 记录跟踪信息
					String sql = "insert into "
							+ tab.get(traceTab, "runoffice")
							+ "(lsh,workflowID,gwID,gwTitle,senderID,"
							+ "arriveDate,UserID,step,by1,by2) values("
							+ maxID
							+ ","
							+ CurrentWorkflowID
							+ ","
							+ this.gwId
							+ ",?,"
							+ UserId_sess
							+ ","
							+ "?,?," + cstep + "," + status
							+ ",?)";
					String[] traceVals = { ctitle, nowtime + " ", cid,
							String.valueOf(sortnum) };
					this.ExecSql(sql, traceVals);
					// 修改公文流转信息
					SaveFormData.upTraceTabInfo(this, maxID, traceTab,
							currentsortnum, currenttaskid, taskid, limitdate,
							levelflag);
					// Only recipients whose inserts succeed join the handler list. A failure is
					// printed, and the loop goes on with the next user.
					chandler = chandler + "," + cid;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		String whereSql = " where workflowid=" + CurrentWorkflowID + " and id="
				+ this.gwId + " and sortnum=0";
		// The extended handler list is written back to the original in the table the source row
		// came from.
		ExecClob(whereSql, GWLIST, "handler", chandler + ",");
	}

	/**
	 * Makes zbrid the main handler of the original. Does nothing when zbrid already holds it, and
	 * throws when no original is found. Logs action 232, writes the deadline control value if
	 * given, and sends an M905 message.
	 */
	public void setZBR(int zbrtaskid, int zbrid, int readtaskid, int Userid,
			MyHash hash) {
		int actorid = -1, gwyear = -1, step = 1;
		String sql = "select actorid,year,step from gwlist where id=" + this.gwId
				+ " and sortnum=0";
		try {
			String[] temp = this.queryLine(sql);
			actorid = IncString.formatInt(temp[0]);
			gwyear = IncString.formatInt(temp[1]);
			step = IncString.formatInt(temp[2]);
		} catch (Exception ex) {
		}

		if (actorid == zbrid) {
			return;
		}

		if (gwyear == -1 || actorid == -1) {
			throw new RuntimeException("重新设置主办人失败！没有找到对应公文正本！");
		}

		step++;

		sql = "select max(sortnum) from gwlist where id=" + this.gwId 
				+ "";
		// A fresh sortnum, one above the current maximum, used to park the current original as a
		// copy.
		int sortnum = IncString.formatNull(this.querySingleData(sql), 0) + 1;

		String date = Md5.date("yyyy年MM月dd日HH时mm分");

		// If the current actor is not in offset form, the original is parked as a status 18 copy
		// at the new sortnum. The new handler's other copies are deleted, and a new original is
		// cloned from the parked row. The clone gets the new step, sender, time, actor and task,
		// with status 2. The update must come first so the insert can select the parked row.
		if (actorid < 1000000) {
			sql = "update gwlist set status='18',sortnum="
					+ sortnum + ",currenttaskid=" + readtaskid + " where id="
					+ this.gwId + " and sortnum=0";
			this.ExecSql(sql);

			sql = "delete gwlist where  id="
					+ this.gwId + " and actorid=" + zbrid
					+ " and sortnum>0 and sortnum<>" + sortnum;
			this.ExecSql(sql);

			sql = "insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,"
					+ "currenttaskid,status,year,handler) select "
					+ " workflowid,id,0,'"
					+ step
					+ "',startorid,starttime,"
					+ Userid
					+ ",'"
					+ date
					+ "','"
					+ zbrid
					+ "',title,"
					+ zbrtaskid
					+ ",2,year,handler" + " from gwlist"
					+ " where id=" + this.gwId 
					+ " and sortnum=" + sortnum;
			this.ExecSql(sql);

		} else {
			// An offset original is simply reassigned in place.
			sql = "update gwlist set currenttaskid="
					+ zbrtaskid + ",step=" + step + ",actorid=" + zbrid
					+ " where id=" + this.gwId 
					+ " and sortnum=0";
			this.ExecSql(sql);
		}

		String TableShotName = "GWBROWSESHOT_" + gwyear;
		String TableProcessName = "GWPROCESS_" + this.workflowId + "_" + gwyear;

		/*
		 * 当前处理此公文的操作信息加入到GWPROCESS表
		 */
		sql = "insert into " + TableProcessName + " values(" + this.workflowId
				+ "," + this.gwId + "," + step + ","
				+ 232 + ",-1," + zbrtaskid + ",'" + zbrid + "',"
				+ Userid + ",'" + date + "')";
		this.ExecSql(sql);

		// 将表单信息插入到GWPROCESS表
		sql = "insert into " + TableProcessName + " select workflowid,listid,'"
				+ step + "'," + 232
				+ ",controlid,controlname,controlvalue,writerid,writetime"
				+ " from " + TableShotName + " where listid=" + this.gwId;

		this.ExecSql(sql);

		// A non-empty deadline value from the hash overwrites the limit control in the snapshot.
		String limitcontrol = GWDealLimit.getLimitControlName();
		String enddate = hash.get(limitcontrol);
		if (!enddate.equals("")) {
			sql = "update " + TableShotName + " set controlvalue=?"
					+ " where listid=" + this.gwId + " and controlname='"
					+ limitcontrol + "'";
			String[] vals = { enddate };
			this.ExecSql(sql, vals);
		}
		MsgParmBean parm = new MsgParmBean();
		parm.pool = pool;
		parm.set("gwID", String.valueOf(this.gwId));
		parm.set("workflowID", String.valueOf(this.workflowId));
		parm.set("misstype", hash.get("misstype"));
		// The clerk is the manager of the new handler when one is found. Any error here is
		// ignored, and the message is still sent.
		try {
			ManagerOfDept md = new ManagerOfDept(pool);
			int clerkID = md.getManagerIdOnlyOnce(zbrid);
			if (clerkID > 0)
				parm.set("clerkID", String.valueOf(clerkID));
		} catch (Exception ex) {
		}
		parm.set("userID", String.valueOf(Userid));
		new M905().exec(parm);
	}

	/**
	 * Returns null until getHashValue has run.
	 */
	public MyHash getControlValues() {
		return this.controlValues;
	}

	/**
	 * Groups current holders of the document (status 18, 2 or 10) by "taskname_taskid", with names
	 * joined by commas. For example, two holders on task Review with id 5 give "Review_5" ->
	 * "A,B". Ids above 10000 take the user name, and smaller ones the department name. Offset
	 * actors are left out.
	 */
	public MyHash getHashValue() throws Exception {
		String sql = "select gw.workflowid,gw.id,gw.sortnum,gw.actorid,"
				+ "gw.currenttaskid,gw.status,gw.year,u.name as uname,d.name as dname,"
				+ "(select name from task where workflowid="
				+ this.workflowId
				+ " and id=gw.currenttaskid) as taskname"
				+ ",gw.year"
				+ " from gwlist gw "
				+ " left join (select id,name from "+tab.get("userinfo","runadmin")+") u on u.id=gw.actorid"
				+ " left join (select id,name from "+tab.get("deptinfo","runadmin")+") d on d.id=gw.actorid"
				+ " where gw.id="
				+ this.gwId
				+ " and (gw.status=18 or gw.status=2 or gw.status=10)"
				+ " order by sortnum";
		String[][] value = this.queryRowAndCol(sql);
		MyHash roles = new MyHash();
		// The year comes from the last row read. It defaults to 2007 when there are no rows or the
		// value is empty.
		int _sortnum = -1, year = 2007;
		if (value != null) {
			int len = value.length;
			for (int i = 0; i < len; i++) {
				int workflowid = IncString.formatNull(value[i][0], 0);
				int gwid = IncString.formatNull(value[i][1], 0);

				int sortnum = IncString.formatNull(value[i][2], 0);
				if (sortnum == 0) {
					_sortnum = 0;
				}

				int actorid = IncString.formatNull(value[i][3], 0);
				String taskid = value[i][4];
				String uname = value[i][7];
				String dname = value[i][8];
				String taskname = value[i][9];
				year = IncString.formatNull(value[i][10], 2007);

				String key = taskname + "_" + taskid;
				if (actorid > 0 && actorid < 1000000) {
					String vals = roles.get(key);
					if (vals != null && !vals.trim().equals("")) {
						vals += ",";
					}
					vals += (actorid > 10000 ? uname : dname);
					roles.set(key, vals);
				}
			}

			// Rows exist but none is the original (sortnum 0), so the document counts as archived
			// and the method throws.
			if (_sortnum != 0) {
				throw new Exception("公文已归档(办结)，不能指定主办单位！");
			}
		}

		// Loads the form snapshot of that year into controlValues for getControlValues.
		this.controlValues = new GWSearchResult(this.workflowId)
				.getGWBrowseshot(this, this.gwId, year);
		return roles;
	}

	/**
	 * Entry point with an empty body.
	 */
	public static void main(String[] args) throws Exception {

	}

	/**
	 * Opens a TempConnectionPool from a config file and counts offset originals still at step 1.
	 * It then scans GWPROCESS_2_2009 for step-2 action 232 records that lack an action 5 record,
	 * and sets writerid to 10385 on step-2 action rows whose writerid is -1.
	 */
	public static void main1(String[] args) throws Exception {
		HighrunConnectionPool pool = new TempConnectionPool("oracle10",
				"d:/webserver/xml/db.xml");

		System.out.println(pool.getConnection().getConnection());

		String sql = "select id,workflowid,sendtime from gwlist where actorid>1000000 and step=1 and sortnum=0 order by sendtime desc";
		BaseDataOP dbop = new BaseDataOP(pool);
		String[][] arry = dbop.queryRowAndCol(sql);
		System.out.println(arry.length + "个，阅件待自动归档的公文加上王主任的操作步骤！");
		for (int i = 0; i < arry.length; i++) {
			new GWSetZBR(pool, IncString.formatInt(arry[i][0]),
					IncString.formatInt(arry[i][1]));
		}

		String[] tables = { "GWPROCESS_2_2009" };
		for (int j = 0; j < tables.length; j++) {
			sql = "select workflowid,listid,step,actionstatus,writerid,writetime from "
					+ tables[j]
					+ " where step=2"
					+ " and controlid=-1"
					+ " and actionstatus=232" + " order by listid,step";
			arry = dbop.queryRowAndCol(sql);
			int n = 0;
			for (int i = 0; i < arry.length; i++) {
				int workflowid = IncString.formatInt(arry[i][0]);
				int listid = IncString.formatInt(arry[i][1]);
				int step = IncString.formatInt(arry[i][2]);
				int actionstatus = IncString.formatInt(arry[i][3]);
				int writerid = IncString.formatInt(arry[i][4]);

				sql = "select workflowid,listid,step,actionstatus,writerid from "
						+ tables[j]
						+ " where step=2 and controlid=-1 and actionstatus=5"
						+ " and listid=" + listid;
				if (dbop.querySingleData(sql) == null) {
					sql = "insert into "
							+ tables[j]
							+ " select workflowid,listid,step,'5' as actionstatus,"
							+ "controlid,'3' as controlname,'44' as controlvalue,'10385' as writerid,"
							+ "writetime from " + tables[j]
							+ " where workflowid=" + workflowid
							+ " and listid=" + listid + " and step=" + step
							+ " and actionstatus=" + actionstatus
							+ " and writerid=" + writerid;
					n++;
				}
			}
			System.out.println(tables[j] + "中" + n
					+ "个，阅件已被重设主办处室的公文加上王主任的操作步骤！");

			sql = "select workflowid,listid,step,actionstatus,writerid from "
					+ tables[j] + " where step=2" + " and writerid=-1"
					+ " and controlid=-1" + " order by listid,step";
			arry = dbop.queryRowAndCol(sql);

			System.out.println(tables[j] + "中" + arry.length + "个，公文自动归档writerid=-1！");
			for (int i = 0; i < arry.length; i++) {
				int workflowid = IncString.formatInt(arry[i][0]);
				int listid = IncString.formatInt(arry[i][1]);
				int step = IncString.formatInt(arry[i][2]);
				int actionstatus = IncString.formatInt(arry[i][3]);
				int writerid = IncString.formatInt(arry[i][4]);
				sql = "update "
						+ tables[j]
						+ " set writerid=10385"
						+ " where workflowid=" + workflowid + " and listid="
						+ listid + " and step=" + step + " and actionstatus="
						+ actionstatus + " and writerid=" + writerid;
				dbop.ExecSql(sql);
			}
		}
	}
}
