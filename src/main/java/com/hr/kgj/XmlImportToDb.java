/*
 * Applies a document-processing decision sent as GB2312 XML to the workflow tables, and lists or
 * deletes stored XML files in an error folder. sendToOA parses the identifier
 * "workflow:doc:sortnum:year:actor", checks the matching gwlist row and picks one of three
 * handlers. saveAction covers forward-sign and single-line send, returnDoc covers return-to-sender
 * and parallelReturn covers parallel return. Each handler queues SQL on the shared Trans, runs
 * addModifyAdvice inside that transaction, and calls updateClobs only after the transaction ends
 * with "success". Form values reach updateClobs through the instance list clobList, and leaderSign
 * must be set by sendToOA before addModifyAdvice reads it.
 */
package com.hr.kgj;

import com.hr.io.BinaryIO;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.ExecJwsClient;
import com.hr.util.Folder;
import com.hr.util.HrXml;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.Trans;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-call state in fields, so one instance should not process two documents at the same
 * time.
 */
public class XmlImportToDb {
	/**
	 * Connection pool handed to every BaseDataOP and Trans; the type is left as Object and passed
	 * through unchanged.
	 */
	private Object pool = null;
	/**
	 * One transaction object shared by all three handlers; each handler brackets its work with
	 * begin and end on it.
	 */
	private Trans trans = null;
	private BaseDataOP baseDataOp = null;
	/**
	 * Captured once in the constructor, so every timestamp this instance writes uses the
	 * construction-time day, however long the instance lives.
	 */
	private String nowDay = "";
	/**
	 * Pairs of control name and value queued by addModifyAdvice and written by updateClobs; it is
	 * appended to, and nothing in this class empties it.
	 */
	private List clobList = new ArrayList();
	/**
	 * Two spaces, the leader's name, a space and the current date, appended to non-blank advice
	 * fields.
	 */
	private String leaderSign = "";

	public XmlImportToDb() {
		this(null);
	}

	/**
	 * A null argument makes the instance use the shared pool from ConnectionPool.getPool().
	 */
	public XmlImportToDb(Object pool) {
		if (pool == null) {
			this.pool = ConnectionPool.getPool();
		} else {
			this.pool = pool;
		}
		baseDataOp = new BaseDataOP(this.pool);
		trans = new Trans(this.pool);
		nowDay = SaveFormData.getNowDayStr();
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * 
	 * @param value
	 *            String
	 * @return String
	 */
	private static String escapeSql(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Doubles each quote, so "O'Neil" becomes "O''Neil" inside a SQL literal.
		return value.replace("'", "''");
	}

	/**
	 * 某个公文是否被清走
	 * 
	 * @param GWsign
	 *            [] 公文标识: 流程ID:公文ID:排序号:年度:处理人ID
	 * @return boolean[]
	 */
	public boolean[] isFinished(String[] GWsign) {
		if (GWsign == null) {
			return null;
		}
		int len = GWsign.length;
		boolean[] bs = new boolean[len];
		for (int i = 0; i < len; i++) {
			// Starts as finished, so a sign with fewer than five parts is reported as finished
			// without any query.
			bs[i] = true;
			String tempSign = GWsign[i];
			String[] arr = tempSign.split(":");
			if (arr != null && arr.length > 4) {
				// The year part arr[3] is not part of the lookup; a row with the same workflow,
				// id, sortnum and actor means the document is still pending.
				String sql = "select id from " + tab.get("gwlist", "runoffice")
						+ " where workflowid=" + IncString.formatInt(arr[0])
						+ " and id=" + IncString.formatInt(arr[1])
						+ " and sortnum=" + IncString.formatInt(arr[2])
						+ " and actorid=" + IncString.formatInt(arr[4]);
				if (baseDataOp.querySingleData(sql) != null) {
					bs[i] = false;
				}
			}
		}
		return bs;
	}
	
	/**
	 * Returns null on success, or a message string on any failure; handler exceptions are turned
	 * into messages and never thrown to the caller.
	 */
	public String sendToOA(String xmlString)
	{
		HrXml xml = new HrXml(xmlString, "GB2312");
		String GwSign = xml.getNodeInfo("root/公文/基本信息/公文标识", null);
		// The five parts must be, in order, workflow ID, document ID, sort number, year and actor
		// ID.
		String[] singArr = GwSign.split(":");
		boolean isSuccess = false;
		if (singArr == null || singArr.length < 5)
		{
			return "返回的公文标识错误,处理失败！！ ";
		}
		int wfID = IncString.formatInt(singArr[0]);
		int gwID = IncString.formatInt(singArr[1]);
		int sortNum = IncString.formatInt(singArr[2]);
		int gwND = IncString.formatInt(singArr[3]);
		int actorID = IncString.formatInt(singArr[4]);

		// Sort number 0 is allowed because it marks the main row; all other parts must be at least
		// 1.
		if (!(wfID < 1 || gwID < 1 || gwND < 1 || sortNum < 0 || actorID < 1))
		{
			ManagerOfDept dept = new ManagerOfDept(this.pool);
			String[] arr = dept
					.queryLine("select step,senderid,currenttaskid from gwlist where workflowid="
							+ wfID
							+ " and id="
							+ gwID
							+ " and sortnum="
							+ sortNum
							+ " and actorid=" + actorID);
			// No row for this exact workflow, document, sort number and actor means another
			// handler has already moved the document.
			if (arr == null)
			{
				return "该公文已被别人处理！！ ";
			}
			// The returned columns are step, then sender ID, then current task ID; the sender ID
			// becomes the target of a return-to-sender.
			int CurrentStep = IncString.formatInt(arr[0]), clerkid = IncString
					.formatInt(arr[1]);
			if (CurrentStep < 0)
			{
				return "该公文已被别人处理！！ ";
			}
			// 如果actorID是部门，那么设置其部门负责人为actorID
			if (actorID < 10000)
			{
				// IDs below 10000 count as departments and are replaced by that department's
				// manager; if the result is still below 10000, no manager is set and the call
				// fails.
				actorID = dept.getManagerIdOnlyOnce(actorID);
			}
			if(actorID < 10000)
			{
				return "没有设置负责人,处理失败！！ ";
			}
			
			String leaderName = SqlSet.UserCname(actorID, dept);
			// Must be set before any handler runs, because addModifyAdvice appends it to advice
			// values.
			leaderSign = "  " + leaderName + " " + Md5.date("yyyy年MM月dd日");
			int actionid = IncString.formatInt(xml.getNodeInfo("root/公文/流程相关/Action", "actionid"));
			int actiontype = IncString.formatInt(xml.getNodeInfo("root/公文/流程相关/Action", "actiontype"));
			int totaskID = IncString.formatInt(xml.getNodeInfo("root/公文/流程相关/Action", "totaskid"));
			
			// Each row is a child element of the form node with its text, for example
			// ["personaladvice_ldps", "OK"].
			String[][] modifyAdvice = xml.myChildNodeAndValue("root/公文/表单");

			int taskID = -1;
			// Unlike the check above, this lookup ignores actorid, so it reads the task ID of
			// whichever row matches workflow, id and sortnum.
			taskID = IncString.formatInt(dept
					.querySingleData("select currenttaskid from gwlist where workflowid="
							+ wfID + " and id=" + gwID + " and sortnum="
							+ sortNum));

			// Action ID -1 marks a return; only actiontype 16 on the main row (sortNum 0) and
			// actiontype 18 on a branch row (sortNum > 0) are accepted.
			if (actionid == -1)
			{
				if (actiontype == 16 && sortNum == 0)
				{

					// 表示是退回发送人
					try
					{
						returnDoc(wfID, gwID, gwND, sortNum, modifyAdvice,
								CurrentStep, actorID, taskID, clerkid);
					}
					catch (Exception ex)
					{
						return "退回发送人失败！！ ";
					}
				}
				else if (actiontype == 18 && sortNum > 0)
				{
					try
					{
						// Reached only when sortNum > 0, so the branch row removed is never the
						// main row.
						parallelReturn(wfID, gwID, gwND, sortNum, modifyAdvice);
					}
					catch (Exception ex)
					{
						return "并行处理返回失败！！ ";
					}
				}
				else
				{
					return "动作标识错误,处理失败！！ ";
				}
			}
			else
			{
				try
				{
					// Any other action ID is a forward move; saveAction accepts only actiontype 0
					// or 1.
					saveAction(wfID, gwID, gwND, sortNum, modifyAdvice,
							CurrentStep, actorID, taskID, actiontype, actionid,
							xml, totaskID);
				}
				catch (Exception ex)
				{
					// The message already carries the handler's suffix, such as " 公文处理失败！！ ".
					return ex.getMessage();
				}
			}
		}
		else
		{
			return "返回的公文标识错误,处理失败！！ ";
		}
		
		return null;
	}

	/**
	 * 保存办文办件动作
	 * 
	 * @param CurrentWorkflowID
	 *            int 流程ID
	 * @param CurrentListID
	 *            int 公文ID
	 * @param gwND
	 *            int 公文年度
	 * @param sortNum
	 *            int 排序号
	 * @param modifyAdvice
	 *            String[][] 公文修改内容
	 * @param CurrentStep
	 *            int 当前工作步
	 * @param UserId_sess
	 *            int 当前发送人
	 * @param CurrentTaskID
	 *            int 当前办文环节
	 * @param actiontype
	 *            int
	 * @param actionid
	 *            int
	 * @param xml
	 *            HrXml
	 * @param totaskID
	 *            int 下步办文环节
	 * @return boolean 是否成功
	 */
	private boolean saveAction(int CurrentWorkflowID, int CurrentListID,
			int gwND, int sortNum, String[][] modifyAdvice, int CurrentStep,
			int UserId_sess, int CurrentTaskID, int actiontype, int actionid,
			HrXml xml,int totaskID) throws Exception
	{

		// Snapshot tables are split by year and process-trace tables by workflow and year, for
		// example GWPROCESS_1_2009.
		String TableShotName = "GWBROWSESHOT_" + gwND;
		String TableProcessName = "GWPROCESS_" + CurrentWorkflowID + "_" + gwND;
		String sql = "";
		boolean failed = false;
		try
		{
			trans.begin();
			// Rows are read from the Action children with their id attribute; column 1 is parsed
			// as the target user ID.
			String[][] UserArr = xml.ChildNodeAttriAndValue("root/公文/流程相关/Action","id");
			
			if(UserArr == null || UserArr.length == 0 || UserArr[0][0] == null)
			{
				throw new Exception("发送的对象为空！！ ");
			}
			
			if (actiontype == 1)
			{
				// 前加签
				int cstep = 0, cstartorid = 0;
				String cstarttime = "", ctitle = "", cyear = "", chandler = "";
				// New branch rows take sort numbers after the current maximum: with a maximum of 2
				// and three users, they get 3, 4 and 5.
				String v = "select max(sortnum) as msn from gwlist where workflowid="
						+ CurrentWorkflowID + " and id=" + CurrentListID + "";
				String sVar = baseDataOp.querySingleData("msn", v);
				int msn = 0;
				if (sVar == null)
				{
					msn = 0;
				}
				else
				{
					msn = IncString.formatInt(sVar);
				}
				msn++;

				v = "select step,startorid,starttime,title,year as year1,handler from gwlist where workflowid="
						+ CurrentWorkflowID
						+ " and sortnum=0 and id="
						+ CurrentListID;
				// Header values are copied from the main row (sortnum 0); if it is missing, the
				// document is treated as finished.
				String[] rArray = baseDataOp.queryLine(v);
				if (rArray == null || rArray[0] == null)
				{
					throw new Exception("该公文已经结束,不允许再发送!!! ");
				}
				else
				{

					cstep = IncString.formatInt(rArray[0].toString());
					cstartorid = IncString.formatInt(rArray[1].toString());
					cstarttime = rArray[2].toString();
					ctitle = rArray[3].toString();
					cyear = rArray[4].toString();
					chandler = rArray[5].toString();

				}

				for (int u = 0; u < UserArr.length; u++)
				{

					int clerkID = IncString.formatInt(UserArr[u][1]);
					// Each branch row copies the main row's starter, start time, title and year,
					// records the caller as sender and the user as actor, and stores the constant
					// 18 after the next task ID.
					v = "insert into gwlist values("
							+ CurrentWorkflowID
							+ ","
							+ CurrentListID
							+ ","
							+ (msn + u)
							+ ","
							+ CurrentStep
							+ ","
							+ cstartorid
							+ ",'"
							+ cstarttime
							+ "',"
							+ UserId_sess
							+ ",'"
							+ nowDay
							+ "',"
							+ clerkID
							+ ",'"
							+ escapeSql(ctitle)
							+ "',"
							+ totaskID
							+ ",18,'"
							+ cyear
							+ "','"
							+ clerkID
							+ "')";
					trans.addStmt(v);
				}
			}
			else if (actiontype == 0)
			{
				// 单线发送
				int clerkid = IncString.formatInt(UserArr[0][1]);
				// 执行单签逻辑
				// 验证
				if (clerkid < 0)
				{
					throw new Exception("发送的对象错误！！ ");
				}

				// Advances the main row one step and hands it to the single target; status 2 is
				// written for this send.
				sql = "update gwlist set senderid=" + UserId_sess
						+ ",actorid=" + clerkid + ",currenttaskid="
						+ totaskID
						+ ",step=step+1," + " sendtime='" + nowDay
						+ "',status=2" + " where workflowid="
						+ CurrentWorkflowID + " and id=" + CurrentListID
						+ " and sortnum=0";
				trans.addStmt(sql);

				// The trace row stores -1 as controlid, the task being left as controlname and the
				// target as controlvalue; returnDoc later reads that controlname back as the task
				// to return to.
				int newStep = (CurrentStep + 1);

				// 记录办文的轨迹
				sql = "insert into " + TableProcessName + " values("
						+ CurrentWorkflowID + "," + CurrentListID + ","
						+ newStep + "," + actionid + "," + -1 + ","
						+ CurrentTaskID + ",'" + clerkid + "',"
						+ UserId_sess + ",'" + nowDay + "')";
				trans.addStmt(sql);

				// Looks for form values already copied for the current step, so the snapshot is
				// copied into the trace at most once per step.
				sql = "SELECT controlid FROM " + TableProcessName
						+ " where workflowid=" + CurrentWorkflowID
						+ " and listid=" + CurrentListID + " and step="
						+ CurrentStep + " and controlid<>-1";

				// 当前步骤尚未记录表单内容时，从表单快照复制
				if (baseDataOp.querySingleData(sql) == null)
				{
					sql = "insert into "
							+ TableProcessName
							+ "  select "
							+ CurrentWorkflowID
							+ ","
							+ CurrentListID
							+ ","
							+ CurrentStep
							+ ",16,"
							+ " controlid,controlname,controlvalue,writerid,writetime"
							+ "  from " + TableShotName
							+ " where workflowid=" + CurrentWorkflowID
							+ " and listid=" + CurrentListID
							+ " and snlist='0'";
					trans.addStmt(sql);
				}
			}
			else
			{
				throw new Exception(
						"不支持这种方式(" + actiontype + ")");
			}

			// Queues the title update inside this transaction and fills clobList for the writes
			// made after commit.
			addModifyAdvice(modifyAdvice, CurrentListID, CurrentWorkflowID,
					TableShotName);
			trans.ExecTrans();

		}
		catch (Exception ex)
		{
			// Forces rollback so that end() does not commit the statements queued before the
			// failure.
			failed = true;
			trans.setForceRollback(true);
			throw new Exception(ex.getMessage() + " 公文处理失败！！ ");
		}
		finally
		{
			// A failed end() only raises its own message when no earlier exception is already
			// being thrown.
			if (!trans.end().equals("success"))
			{
				if (!failed)
				{
					throw new Exception("处理公文不成功!!  ");
				}
			}
			else if (!failed)
			{
				// Large form values are written only after a successful commit, each through a
				// separate BaseDataOP outside the transaction.
				updateClobs(CurrentListID, CurrentWorkflowID, TableShotName);
			}
		}

		return true;
	}

	/**
	 * 公文退回操作
	 * 
	 * @param CurrentWorkflowID
	 *            int
	 * @param CurrentListID
	 *            int
	 * @param gwND
	 *            int
	 * @param sortNum
	 *            int
	 * @param modifyAdvice
	 *            String[][]
	 * @param CurrentStep
	 *            int
	 * @param UserId_sess
	 *            int
	 * @param CurrentTaskID
	 *            int
	 * @param clerkid
	 *            int
	 * @return boolean
	 */
	private boolean returnDoc(int CurrentWorkflowID, int CurrentListID,
			int gwND, int sortNum, String[][] modifyAdvice, int CurrentStep,
			int UserId_sess, int CurrentTaskID, int clerkid)
			throws java.lang.Exception
	{
		String TableShotName = "GWBROWSESHOT_" + gwND;
		String TableProcessName = "GWPROCESS_" + CurrentWorkflowID + "_" + gwND;

		// Reads the controlname that the single-line send stored with controlid -1 for this step,
		// which is the task the document came from, so the return restores that task.
		String sql = "select controlname from " + TableProcessName
				+ "    where workflowid=" + CurrentWorkflowID
				+ " and listid=" + CurrentListID + " and controlid=-1"
				+ "     and step=" + CurrentStep;
		int actiontotaskid = IncString.formatInt(baseDataOp
				.querySingleData(sql));
		try
		{
			trans.begin();
			// Sends the main row back to its previous sender (the clerkid passed in); status 10 is
			// written for returns.
			sql = "update gwlist set senderid=" + UserId_sess + ",actorid="
					+ clerkid + ",currenttaskid="
					+ actiontotaskid
					+ ",step=step+1," + " sendtime='" + nowDay
					+ "',status=10" + " where workflowid="
					+ CurrentWorkflowID + " and id=" + CurrentListID
					+ " and sortnum=0";
			trans.addStmt(sql);
			addModifyAdvice(modifyAdvice, CurrentListID, CurrentWorkflowID,
					TableShotName);

			// 记录办文的轨迹
			int newStep = (CurrentStep + 1);
			// The trace row records action 16 in the same layout saveAction uses.
			sql = "insert into " + TableProcessName + " values("
					+ CurrentWorkflowID + "," + CurrentListID + ","
					+ newStep + "," + 16 + "," + -1 + ","
					+ CurrentTaskID + ",'" + clerkid + "',"
					+ UserId_sess + ",'" + nowDay + "')";
			trans.addStmt(sql);

			sql = "SELECT controlid FROM " + TableProcessName
					+ " where workflowid=" + CurrentWorkflowID
					+ " and listid=" + CurrentListID + " and step="
					+ CurrentStep + " and controlid<>-1";

			// 当前步骤尚未记录表单内容时，从表单快照复制
			if (baseDataOp.querySingleData(sql) == null)
			{
				sql = "insert into "
						+ TableProcessName
						+ "  select "
						+ CurrentWorkflowID
						+ ","
						+ CurrentListID
						+ ","
						+ CurrentStep
						+ ",16,"
						+ "          controlid,controlname,controlvalue,writerid,writetime"
						+ "  from " + TableShotName + " where workflowid="
						+ CurrentWorkflowID + " and listid="
						+ CurrentListID + " and snlist='0'";
				trans.addStmt(sql);
			}
			trans.ExecTrans();
		}
		catch (Exception ex)
		{
			trans.setForceRollback(true);
			throw new Exception(ex.getMessage() + " 公文返回失败！！ ");
		}
		finally
		{
			// Unlike saveAction, any unsuccessful end() throws here, even when the catch block has
			// already thrown.
			if (trans.end().equalsIgnoreCase("success"))
			{
				updateClobs(CurrentListID, CurrentWorkflowID, TableShotName);
			}
			else
				throw new Exception("处理公文不成功!!  ");
		}

		return true;
	}

	/**
	 * 在办文成功后执行大字段的批量更新操作
	 * 
	 * @param CurrentListID
	 *            int 公文ID
	 * @param CurrentWorkflowID
	 *            int 流程WorkflowID
	 * @param TableShotName
	 *            String 表单表
	 */
	private void updateClobs(int CurrentListID, int CurrentWorkflowID,
			String TableShotName)
	{
		String controlName = "", controlValue = "";
		String[] arr = null;
		BaseDataOP thisop = null;
		int len = 0;
		// Writes each queued pair to the snapshot row with snlist '0' of the named control.
		if (clobList != null)
		{
			len = clobList.size();
		}
		for (int i = 0; i < len; i++)
		{
			arr = (String[]) clobList.get(i);
			controlName = arr[0];
			controlValue = arr[1];
			// Uses a new BaseDataOP per value, so these writes are not part of the committed
			// transaction.
			thisop = new BaseDataOP(pool);
			thisop.UpdateClob(" where listid=" + CurrentListID
					+ " and workflowid=" + CurrentWorkflowID
					+ " and controlname='" + escapeSql(controlName)
					+ "' and snlist='0'", TableShotName, "controlvalue",
					controlValue);
		}
	}

	/**
	 * 将领导的信息添加到意见中
	 * 
	 * @param modifyAdvice
	 *            String[][]
	 * @param CurrentListID
	 *            int
	 * @param CurrentWorkflowID
	 *            int
	 * @param TableShotName
	 *            String
	 */
	private void addModifyAdvice(String[][] modifyAdvice, int CurrentListID,
			int CurrentWorkflowID, String TableShotName)
	{
		String tempCtrlName = "", tempCtrlValue = "", sql = "";
		String[] one = null;
		if (modifyAdvice != null)
		{
			// For example, personaladvice_ldps with value "OK" and an existing
			// departmentadvice_ldps value "A" queues ["departmentadvice_ldps", "A\r\nOK" +
			// leaderSign].
			for (int p = 0; p < modifyAdvice.length; p++)
			{
				tempCtrlName = modifyAdvice[p][0];
				tempCtrlValue = modifyAdvice[p][1];

				// 追加当时领导签字信息
				if ((tempCtrlName.toLowerCase().endsWith("_pishi") 
						|| tempCtrlName.toLowerCase().endsWith("_advice") 
						|| tempCtrlName.toLowerCase().endsWith("_yijian")
						|| tempCtrlName.toLowerCase().startsWith("personaladvice"))
					&& tempCtrlValue!=null
							&& !tempCtrlValue.trim().equals(""))
				{
					// The suffix test is case-insensitive, but the personaladvice and
					// departmentadvice prefix tests below match exact lowercase text.
					tempCtrlValue = tempCtrlValue + leaderSign;
				}

				// 如果是 personaladvice 开头的 字段
				if (tempCtrlName.toLowerCase().startsWith("personaladvice") && (tempCtrlValue == null || tempCtrlValue.trim().equals("")))
				{
					// 处室意见
					continue;
				}

				// 部室意见不直接更新
				if (tempCtrlName.startsWith("departmentadvice"))
				{
					continue;
				}

				// Personal advice is never stored under its own name; it is appended to the
				// department advice control with the same suffix.
				if (tempCtrlName.startsWith("personaladvice"))
				{
					String departmentadviceCtrl = "departmentadvice"
							+ tempCtrlName.substring("personaladvice".length());
					sql = "select controlvalue from " + TableShotName
							+ " where listid=" + CurrentListID
							+ " and workflowid=" + CurrentWorkflowID
							+ " and controlname='" + escapeSql(departmentadviceCtrl)
							+ "' and snlist='0'";

					String departmentadvice_pishi = IncString.formatNull(
							baseDataOp.querySingleData(sql));
					// formatNull on the query result supplies the stored department text; a blank
					// result leaves the personal advice alone.
					if (departmentadvice_pishi != null
							&& departmentadvice_pishi.trim().length() > 0)
					{
						tempCtrlValue = departmentadvice_pishi + "\r\n"
								+ tempCtrlValue;
					}
					one = new String[2];
					one[0] = departmentadviceCtrl;
					one[1] = tempCtrlValue;
					clobList.add(one);
				}
				else
				{
					one = new String[2];
					one[0] = tempCtrlName;
					one[1] = tempCtrlValue;
					clobList.add(one);

					// The title control also updates the title on the main gwlist row, inside the
					// same transaction.
					if (tempCtrlName.equals("biaoti"))
					{
						sql = " update gwlist set title='" + escapeSql(tempCtrlValue) + "'"
								+ " where sortnum=0 and id=" + CurrentListID
								+ " and workflowid=" + CurrentWorkflowID;
						trans.addStmt(sql);
					}
				}
			}
		}
	}

	/**
	 * 公文返回并行处理
	 * 
	 * @param wfID
	 *            int
	 * @param gwID
	 *            int
	 * @param gwND
	 *            int
	 * @param sortNum
	 *            int
	 * @param modifyAdvice
	 *            String[][]
	 * @return boolean
	 */
	private boolean parallelReturn(int wfID, int gwID, int gwND, int sortNum,
			String[][] modifyAdvice) throws java.lang.Exception
	{
		String TableShotName = "GWBROWSESHOT_" + gwND;
		String sql = "";
		// This local variable refers to the same shared transaction as the field.
		Trans trans = this.trans;
		try
		{
			trans.begin();

			addModifyAdvice(modifyAdvice, gwID, wfID, TableShotName);

			// 从下级的办文环节中删除该公文
			sql = "delete from " + tab.get("gwlist", "runoffice")
					+ " where id=" + gwID + " and workflowid=" + wfID
					+ " and  sortnum=" + sortNum;
			// Only the branch row with this sort number is removed; the main row stays.
			trans.addStmt(sql);

			// 更新copyTrace 表相关的节点信息
			// 更新该办理环节的办理状态及办理时间
			String traceTab = "copytrace" + gwND;
			// Stamps the delete time, to the minute, on open copy-trace rows whose by2 text equals
			// the branch sort number; rows already stamped are left unchanged.
			sql = "update " + traceTab + " set deleteDate='"
					+ Md5.date("yyyy-MM-dd HH:mm") + "'" + " where workflowid="
					+ wfID + " and gwid=" + gwID + " and by2='" + sortNum
					+ "'" + " and (deleteDate is null or deleteDate<'0')";
			trans.addStmt(sql);

			trans.ExecTrans();
		}
		catch (Exception ex)
		{
			trans.setForceRollback(true);
			throw new Exception(ex.getMessage() + " 并行处理失败！！ ");
		}
		finally
		{
			// Any unsuccessful end() throws, and clob writes happen only after a successful
			// commit.
			if (trans.end().equalsIgnoreCase("success"))
			{
				updateClobs(gwID, wfID, TableShotName);
			}
			else
				throw new Exception("处理公文不成功!!  ");
		}

		return true;
	}

	/**
	 * 只初始化连接池，始终返回 false
	 * 
	 * @param xmlString
	 *            String
	 * @return boolean
	 */
	public boolean dealAction(String xmlString)
	{
		// Only makes sure a pool exists; no XML is read and the result is always false.
		if (pool == null)
		{
			pool = ConnectionPool.getPool();
		}

		return false;
	}

	/**
	 * 删除失败文件
	 * 
	 * @param wjName
	 */
	public void delErrorQueue(String wjName)
	{
		if (wjName == null)
		{
			return;
		}
		if (pool == null)
		{
			pool = ConnectionPool.getPool();
		}
		String gpk = d.getGpkSavePath(new BaseDataOP(pool));
		// The file name is joined under the MobileDir folder of the stored save path.
		String errorFile = d.addPath(gpk, "MobileDir" + d.fgh() + wjName);
		File fn = new File(errorFile);
		File errorFolder = new File(d.addPath(gpk, "MobileDir"));
		try
		{
			String folderPath = errorFolder.getCanonicalPath();
			// A trailing separator is added so that a sibling such as MobileDir2 does not pass the
			// prefix test.
			if (!folderPath.endsWith(File.separator))
			{
				folderPath = folderPath + File.separator;
			}
			// Names that resolve outside MobileDir, for example through "..", return without
			// deleting anything.
			if (!fn.getCanonicalPath().startsWith(folderPath))
			{
				return;
			}
		}
		catch (IOException ex)
		{
			// If the path cannot be resolved, the method returns without deleting.
			return;
		}
		if(fn.exists())
		{
			fn.delete();
		}
	}

	public String[][] getErrorQueue()
	{
		String[][] files = null;

		if (pool == null)
		{
			pool = ConnectionPool.getPool();
		}
		String gpk = d.getGpkSavePath(new BaseDataOP(pool));
		String errorFolder = d.addPath(gpk, "MobileDir");
		// Returns null when the listing is null; otherwise there is one row per .xml file, holding
		// its content and its name.
		List li = Folder.fileList(errorFolder, ".xml");
		if (li != null)
		{
			files = new String[li.size()][2];
			for (int i = 0; i < li.size(); i++)
			{
				File error = (File) li.get(i);
				// A file that cannot be read leaves both cells of its row null, and the remaining
				// files are still read.
				try
				{
					// 获取xml的内容
					String xml = new String(BinaryIO.readBytesFromFile(error),
							"gb2312");
					files[i][0] = xml;
					files[i][1] = error.getName();
				}
				catch (Exception ex)
				{

				}

			}
		}
		return files;
	}

	public static void main(String[] args)
	{

		// XML信息

		String xml = ""
				+ "<?xml version=\"1.0\" encoding=\"GB2312\"?>"
				+ "<root>"
				+ "<公文>"
				+ "<基本信息>"
				+ "<公文标识>1:13747:0:2009:10384</公文标识>"
				+ "</基本信息>"
				+ "<表单>"
				+ "<personaladvice_ldps>同意!! </personaladvice_ldps>"
				+ "</表单>"
				+ "<流程相关>"
				+ "<Action name=\"送部门会审\" actionid=\"18\" actiontype=\"1\" type=\"2\" totaskid=\"8\">"
				+ "<User id=\"42\" deptName=\"办公室\">孙甲 </User>"
				+ "<User id=\"43\" deptName=\"人事室\">周乙 </User>"
				+ "<User id=\"47\" deptName=\"财务室\">吴丙 </User>"
				+ "<User id=\"44\" deptName=\"文秘室\">郑丁 </User>"
				+ "<User id=\"41\" deptName=\"信息中心\">冯戊 </User>"
				+ "</Action>"
				+ "</流程相关>"
				+ "</公文>"
				+ "</root>";

		// Sample input with actionid 18 and actiontype 1 takes the forward-sign path and adds one
		// branch row for each of the five users.
		XmlImportToDb db = new XmlImportToDb();
		try
		{
			System.out.println(db.sendToOA(xml));
		}
		catch (Exception ex)
		{
			Log.error(ex);
		}

	}
	/**
	 * The web service client and params are set up but never used; the XML goes to sendToOA
	 * directly.
	 */
	public static void main1(String[] args)
	{

		// WebService地址
		String wsdl = "http://127.0.0.1:8000/Ora/MobileWork.jws?wsdl";
		ExecJwsClient exec = new ExecJwsClient();
		exec.Http = wsdl;
		// 参数信息

		String xml = ""
				+ "<?xml version=\"1.0\" encoding=\"GB2312\"?>"
				+ "<root>"
				+ "<公文>"
				+ "<基本信息>"
				+ "<公文标识>1:13747:0:2009:10384</公文标识>"
				+ "</基本信息>"
				+ "<表单>"
				+ "<personaladvice_ldps>同意!! </personaladvice_ldps>"
				+ "</表单>"
				+ "<流程相关>"
				+ "<Action name=\"处理返回\" actionid=\"-1\" actiontype=\"18\" type=\"-1\" totaskid=\"-1\" />"
				+ "</流程相关>"
				+ "</公文>"
				+ "</root>";

		Object[] params = new Object[1];
		params[0] = xml;


		// With sort number 0, actionid -1 and actiontype 18, neither return branch matches, so if
		// the row check passes, the result is the action-error message.
		XmlImportToDb db = new XmlImportToDb();
		try
		{
			System.out.println(db.sendToOA(xml));
		}
		catch (Exception ex)
		{
			Log.error(ex);
		}

	}
}
