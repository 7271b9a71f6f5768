/*
 * Builds the HTML recipient picker for a workflow task, with one hidden div per outgoing action,
 * each listing the people and departments that action may send to. buildSendDisplay loads the
 * actions and resets the per-action fields for each one. buildActionHeadStr then writes the header
 * buttons and records the action type in allBrance, and buildActionSelectStr chooses a recipient
 * query from actionScope. The person and department row builders render the rows, count selectable
 * recipients into receiveCount, firstReceiveId and firstClickFun, and append ";id#name#dept"
 * entries to idStrByActionID. Throughout the file, ids above 10000 are treated as people and
 * smaller positive ids as departments. Because all of this lives in instance fields, one instance
 * should build one display at a time.
 */
package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.jms.Resources;
import com.hr.jms.RouterResources;
import com.hr.util.BaseDataOP;
import com.hr.util.DeptStrus;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.TempConnectionPool;
import com.hr.util.d;
import com.hr.util.tab;

public class SendForm extends BaseDataOP {

	public SendForm(Object pool) {
		super(pool);
	}

	/**
	 * Query helper used for most recipient-row queries; calls on this object itself
	 * (querySingleData, queryRowAndCol) go through the inherited BaseDataOP methods instead.
	 */
	SubReadDataOP read = new SubReadDataOP(pool);
	ManagerOfDept MD = new ManagerOfDept(pool);

	/**
	 * Action rows from the last buildSendDisplay call, in the column order
	 * id,name,totaskid,selectScope,type,actionType,interface; main reads column 5 as the action
	 * type.
	 */
	public String[][] commonArr = null;
	/**
	 * One row per action, at the same index as commonArr: selectable recipient count, first
	 * selectable id, and first click handler, all as strings.
	 */
	public String[][] sendParm = null;
	private String[][] cachedArr = null;
	// 当前动作中可选收件对象的数量
	private int receiveCount = 0;
	private int firstReceiveId = -1;// 收件人中第一个人员的id
	private String firstClickFun = "";// 收件人中第一个人员点击事件的方法
	/**
	 * selectScope of the action being built; -1 is mapped to 0 so that it falls into the default
	 * role listing of the switch in buildActionSelectStr.
	 */
	private int actionScope = -1;

	private String tempStr1 = "";
	private String tempStr2 = "";
	private String sendSql = "";

	/**
	 * Filled only by switch cases 2, 6 and 7 (values such as "-1" or "-2" when nothing is found)
	 * and turned into SQL by buildDeptFilter; reset to "" for every action.
	 */
	private String deptIdsStr = "";// 限定收件对象的部门id串
	private boolean personFlag = true;
	private boolean deptFlag = true;

	String deptRoleStr = "";
	/**
	 * Rebuilt by buildActionHeadStr for each action; keys are "ID"+toHeader for branch receivers
	 * without an internal user id, and buildBranchSendRows reads them to mark remote nodes as
	 * already sent.
	 */
	MyHash wsgwOutIds = new MyHash();
	/**
	 * Rebuilt per action; keys are "ID"+internal user id of branch receivers, read by both row
	 * builders to mark a person, or a department's manager, as already sent.
	 */
	MyHash wsgwInnerIds = new MyHash();
	/**
	 * Maps "Key"+actionid to that action's actionType string; it is never cleared, and every
	 * builder treats the value "5" as a branch action.
	 */
	MyHash allBrance = new MyHash();
	String personRoleStr = "";

	// 按动作记录发送对象的id串，格式为 ;id#名称#部门名称
	public MyHash idStrByActionID = new MyHash();
	String deptAndPersonRoleStr = "";

	/**
	 * Added as the sortnum filter to every gwlist lookup on the instance and chooses the path in
	 * getSendUserIds; keeps its default of 0 unless setSortNum is called before building.
	 */
	private int sortNum = 0;

	/**
	 * 功能描述:设置排序号
	 */
	public void setSortNum(int _sortnum) {
		sortNum = _sortnum;
	}

	private void appendParentDeptRange(int floor, int CurrentWorkflowID, int CurrentListID, int UserId_sess) {
		DeptStrus st = new DeptStrus(getCurPool());
		int curDeptActorID = getActorId(CurrentWorkflowID, CurrentListID, UserId_sess, "actorid");
		String tempDeptParm = "";

		if (curDeptActorID > 10000) {
			curDeptActorID = SqlSet.DeptOfMan(curDeptActorID, this);
		}
		if (curDeptActorID <= 10000 && curDeptActorID >= 0) {
			// 取出当前部门的上级部门
			String parentIDs = st.getParentDeptsOfDept(curDeptActorID, true);
			String[] arr = Md5.split(parentIDs, ",");
			try {
				int floorParentDept = -1;
				if (arr != null && arr.length == floor) {
					floorParentDept = curDeptActorID;
				} else {
					floorParentDept = IncString.formatInt(arr[floor]);
				}
				tempDeptParm = st.getAllChildDeptStr(floorParentDept);
				if (tempDeptParm != null && !tempDeptParm.trim().equals("")) {
					tempDeptParm += "," + floorParentDept;
				}
			} catch (Exception ex) {
				tempDeptParm = "-99";
				ex.printStackTrace();
			}
			if (tempDeptParm != null && !tempDeptParm.equals("")) {
				if (deptIdsStr != null && !deptIdsStr.trim().equals("")) {
					deptIdsStr += "," + tempDeptParm;
				} else {
					deptIdsStr = tempDeptParm;
				}
			} else {
				deptIdsStr = "-99";
			}
			return;
		}
	}

	/**
	 * Returns the dept_id column of the given user as the raw query string; case 5 passes it the
	 * list's senderid and converts the result with formatInt.
	 */
	public String selfDept(int UserId_sess) {
		String ac_sql;
		// 得到自己的部门id
		ac_sql = "select dept_id from " + tab.get("userInfo", "runadmin") + " where id=" + UserId_sess;
		return querySingleData(ac_sql);
	}

	/**
	 * A CurrentActionId of -1 leaves out the action filter, so every action of the task is
	 * rendered.
	 */
	public String buildSendDisplay(int CurrentWorkflowID, int CurrentTaskID, int CurrentListID, int UserId_sess) {
		return buildSendDisplay(CurrentWorkflowID, CurrentTaskID, CurrentListID, UserId_sess, -1);
	}

	public String buildSendDisplay(int CurrentWorkflowID, int CurrentTaskID, int CurrentListID, int UserId_sess, int CurrentActionId) {
		String returnStr = "";

		// Rows are ordered by by1, which fixes both the order of the divs and the row index used
		// in sendParm; a positive CurrentActionId narrows the result to that single action.
		String sql = "select id,name,totaskid,selectScope,type,actionType,interface from action where workflowid=" + CurrentWorkflowID + " and taskid=" + CurrentTaskID
				+ (CurrentActionId > 0 ? " and id=" + CurrentActionId : "") + "  order by by1";
		String[][] actionRows = read.queryRowAndCol(sql);
		// When this call is true the method returns two spaces before commonArr and sendParm are
		// touched, so both keep whatever an earlier call left in them.
		if (MD.ct()) {
			return "  ";
		}

		commonArr = actionRows;
		int size3 = actionRows.length;
		// Allocated before the authorization check, so when sureLegel fails sendParm exists but
		// all of its rows stay null.
		sendParm = new String[size3][3];
		// 授权校验
		if (!sureLegel()) {
			return "";
		}

		int actionid = -1;
		String actionname = "";
		int nexttaskid = -1;

		for (int j = 0; j < size3; j++) {
			// 循环每一个Action
			receiveCount = 0;

			deptRoleStr = "";
			personRoleStr = "";
			personFlag = true;
			deptFlag = true;
			actionid = IncString.formatInt(actionRows[j][0].toString());
			actionname = actionRows[j][1].toString();

			nexttaskid = IncString.formatInt(actionRows[j][2].toString());
			actionScope = IncString.formatInt(actionRows[j][3].toString());
			if (actionScope == -1) {
				actionScope = 0;
			}
			// Cleared so that a department range computed for one action cannot narrow the next
			// action's queries.
			deptIdsStr = "";

			// 构建一个Div
			returnStr += "<div id=\"div_" + actionid + "\" style=\"position:absolute;display:none;width=100%;\">\r\n";
			// 根据不同action类型，加入附属信息（加签显示信息、串行显示信息、发送提示信息）
			returnStr += buildActionHeadStr(CurrentWorkflowID, CurrentListID, actionname, nexttaskid, actionid);

			// 以下是显示每一个Div的内容
			returnStr += "<table width=\"260\" cellspacing=\"1\" cellpadding=\"4\" bgcolor=\"#999999\">\r\n";
			returnStr += "<tr><td class=\"bgcolor2\" colspan=3 ><font color=white>" + escapeHtml(actionname) + "</font></td></tr>\r\n";
			returnStr += "<div style=\"height:100%;width=260;overflow:auto;\">";

			// Role of the task this action leads to; every role-member and group-role query
			// filters on it.
			int CurrentRoleid = getPrimaryParm(CurrentWorkflowID, CurrentTaskID, actionid);
			// sendSql is passed in, but buildActionSelectStr replaces that parameter with the
			// result of getSendUserIds before using it.
			returnStr += buildActionSelectStr(CurrentWorkflowID, CurrentTaskID, actionid, sendSql, actionname, CurrentListID, UserId_sess, nexttaskid, CurrentRoleid);
			returnStr += "</div>\r\n";
			returnStr += "</table>\r\n";
			returnStr += "</div>\r\n";
			sendParm[j][0] = String.valueOf(receiveCount);
			sendParm[j][1] = String.valueOf(firstReceiveId);
			sendParm[j][2] = firstClickFun;
		}
		return returnStr;
	}

	/**
	 * 功能描述:获取收信人的id
	 */
	private String getSendUserIds(String actionname, int CurrentWorkflowID, int CurrentListID, int actionid, int nextTaskID) {
		String returnStr = "";
		String deal_str = "";
		if (actionname.startsWith("退")) {
			String sql_1 = "select year as year1,actorid,senderid from GWLIST where " + "workflowid=" + CurrentWorkflowID + " and id=" + CurrentListID + " and sortnum=" + sortNum;
			String[][] varry = read.queryRowAndCol(sql_1);

			int year1 = -1;
			int actorid = -1;
			int gwsenderid = -1;
			// With no gwlist row the year stays -1, the year1 > 1 test fails, and the method
			// returns "".
			if (varry.length > 0) {
				year1 = IncString.formatInt(varry[0][0]);
				actorid = IncString.formatInt(varry[0][1]);
				gwsenderid = IncString.formatInt(varry[0][2]);
			}
			if (year1 > 1) {
				// The convert(varchar(30), ...) form is used when currentDBType is 2 and to_char
				// otherwise; both turn controlvalue into text so that it can be compared with the
				// quoted department ids below.
				String controlvalue = (PoolConfig.currentDBType == 2 ? "convert(varchar(30),controlvalue)" : "to_char(controlvalue)");
				String processtable = "GWPROCESS_" + CurrentWorkflowID + "_" + year1;
				if (sortNum == 0) {
					int sendId = -1;// 发起人id
					int sendStep = -1;// 发起人发出公文时的步骤号
					// Process rows with controlid -1 whose controlname equals the target task are
					// the steps where someone handed work to that task; sorting by step descending
					// puts the most recent one first.
					String sql_2 = "select writerid as dealorid,step  from " + processtable + " where workflowid=" + CurrentWorkflowID + " and listid=" + CurrentListID + " and controlid=-1"
							+ " and controlname='" + nextTaskID + "'" + " order by step desc";
					String[][] stepRows = read.queryRowAndCol(sql_2);
					String dealid;
					int stepRowsLen = stepRows.length;
					// A "退one" name keeps only the first row, which is the newest writer, together
					// with its step and then stops; other names join every writer, e.g. rows 10021
					// and 10007 give "10021,10007".
					for (int r = 0; r < stepRowsLen; r++) {

						dealid = stepRows[r][0].toString();
						int deal_ID = IncString.formatNull(dealid, 0);
						if (actionname.startsWith("退one")) {
							sendId = deal_ID;
							sendStep = IncString.formatNull(stepRows[r][1], 0);
							break;
						}
						if (deal_str.equals("")) {
							deal_str = dealid;
						} else {
							deal_str += "," + dealid;
						}

					}
					// 根据这个id，找到他所在的、管理的部门，再往上找经过部门的负责人
					if (sendId > 0 && sendStep > 0) {
						ManagerOfDept dept = new ManagerOfDept(pool);

						String deptIDs = dept.queryManagerDeptIdStr(sendId);
						// queryManagerDeptIdStr returning the user's own id is treated, as in case
						// 7 of buildActionSelectStr, as managing no department, so the lookup is
						// skipped.
						if (!deptIDs.equals(sendId + "")) {
							String whereSql = null;
							String[] aa = Md5.split(deptIDs, ",");

							for (int k = 0; k < aa.length; k++) {
								int _deptId = IncString.formatInt(aa[k]);
								// Only values from 1 to 9999 are treated as department ids when
								// building the OR list.
								if (_deptId > 0 && _deptId < 10000) {
									if (whereSql == null) {
										whereSql = controlvalue + "='" + _deptId + "'";
									} else {
										whereSql += " or " + controlvalue + "='" + _deptId + "'";
									}
								}
							}
							if (whereSql != null) {
								// Looks at the step just before the sender's step; if that row's
								// controlvalue is one of the sender's managed departments, that
								// department id becomes the return target instead of the person.
								sql_2 = "select " + controlvalue + " from " + processtable + " where listid=" + CurrentListID + " and controlid=-1" + " and step=" + (sendStep - 1) + " and ("
										+ whereSql + ")";

								int tempsendId = IncString.formatInt(read.querySingleData(sql_2));
								if (tempsendId > 0) {
									sendId = tempsendId;
								}
							}
						}
						deal_str = String.valueOf(sendId);
					}

					// With sortNum 0 the method always returns here, even when deal_str is still
					// empty.
					return deal_str;
				}

				// For sortNum other than 0, looks for an active (flag=1) SpecialHuiQian record
				// addressed to the list's current actor.
				sql_1 = "select senduser,receivedept,tabindex,sendstep from SpecialHuiQian where " + "gwlistid=" + CurrentListID + " and receiveUser=" + actorid + " and flag=1";
				String[][] temp = read.queryRowAndCol(sql_1);

				int _senduser = -1;// 发送人
				int _receivedept = -1;// 被会签人节点被设置的人
				int _tabindex = -1;// 发送人tabindex
				int _sendstep = -1;
				if (temp != null && temp.length > 0) {
					_receivedept = IncString.formatInt(temp[0][1]);
					_tabindex = IncString.formatInt(temp[0][2]);
					// A tabindex above 1 sends the action back to the stored receivedept;
					// otherwise the record's sendstep is used to look up the sender in the process
					// table.
					if (_tabindex > 1) {
						_senduser = _receivedept;
					} else {
						_sendstep = IncString.formatInt(temp[0][3]);
					}
				} else {
					// With no SpecialHuiQian record, the step is read from the year's copytrace
					// table for the current actor.
					_sendstep = IncString.formatInt(read.querySingleData("SELECT step FROM copytrace" + year1 + " where gwid=" + CurrentListID + " and UserID=" + actorid));
				}

				if (_sendstep > 0) {
					String sql_2 = "select " + controlvalue + " from " + processtable + " where listid=" + CurrentListID + " and controlid=-1" + " and step=" + _sendstep;
					_senduser = IncString.formatInt(read.querySingleData(sql_2));
				}

				// Falls back to the senderid stored in gwlist when neither lookup yields a
				// positive id.
				if (_senduser > 0) {
					deal_str = String.valueOf(_senduser);
				} else {
					deal_str = String.valueOf(gwsenderid);
				}
			}
		}
		return deal_str;
	}

	/**
	 * 功能描述:根据条件获取处理人id
	 */
	private int getActorId(int CurrentWorkflowID, int CurrentListID, int UserId_sess, String manType) {
		int startorid = 0;
		String sql_id = "";
		if (CurrentListID > 0) {
			sql_id = "select " + manType + " as stid" + " from gwlist" + " where workflowid=" + CurrentWorkflowID + " and id=" + CurrentListID + " and sortnum=" + sortNum;

			startorid = IncString.formatInt(read.querySingleData("stid", sql_id));
		} else {
			startorid = UserId_sess;
		}
		return startorid;
	}

	private void appendDeptAboutHim(int floor, int CurrentWorkflowID, int CurrentListID, int UserId_sess) {
		DeptStrus st = new DeptStrus(getCurPool());
		int curDeptActorID = getActorId(CurrentWorkflowID, CurrentListID, UserId_sess, "actorid");
		String tempDeptParm = "";
		if (curDeptActorID < 10000) {
			tempDeptParm = st.getDeptAboutHim(curDeptActorID, floor);
		} else {
			int hisDeptID = SqlSet.DeptOfMan(curDeptActorID, this);
			if (hisDeptID > 0) {
				tempDeptParm = st.getDeptAboutHim(hisDeptID, floor);
			}
		}

		if (!tempDeptParm.equals("")) {
			if (deptIdsStr != null && !deptIdsStr.trim().equals("")) {
				deptIdsStr = deptIdsStr + "," + tempDeptParm;
			} else {
				deptIdsStr = tempDeptParm;
			}
		}
	}

	/**
	 * Renders recipients for scopes 2, 6, 7, 8, 9, 10 and anything above 11, and returns "" for
	 * every other scope. Role members are filtered by deptIdsStr and the group-role members by the
	 * same range; people come first, then departments.
	 */
	private String buildSpecialSelectStr(int actScope, int CurrentWorkflowID, int CurrentTaskID, int CurrentRoleid, String sqlstr_person, String sqlstr_dept, int actionid, int nexttaskid) {
		String returnStr = "";

		if (actScope == 2 || actScope == 6 || actScope == 7 || actScope == 8 || actScope == 9 || actScope == 10 || actScope > 11) {
			String sql_special_person = " select c.id,c.name,c.status as clerkstatus,d.name as deptname from "
					+ tab.get("UserInfo", "runadmin") + " c,"
					+ tab.get("DeptInfo", "runadmin")
					+ " d,ROLEMEMBER rm "
					+ " where rm.workflowid="
					+ CurrentWorkflowID
					+ " and rm.roleid="
					+ CurrentRoleid
					+ "  and c.id=rm.id" + "   and  d.id =c.dept_id " + sqlstr_person + buildDeptFilter(deptIdsStr, "c.dept_id") + " order by rm.sortnum";

			returnStr = buildPersonSelectObjectStr(sql_special_person, actionid, nexttaskid);

			String sql_special_dept = " select d.id,d.name from " + tab.get("DeptInfo", "runadmin") + " d,ROLEMEMBER rm "
					+ " where rm.workflowid=" + CurrentWorkflowID + " and rm.roleid=" + CurrentRoleid + " and rm.id=d.id "
					+ buildDeptFilter(deptIdsStr, "d.id") + sqlstr_dept + " order by rm.sortnum";

			returnStr += buildDeptSelectObjectStr(sql_special_dept, actionid, nexttaskid);

			// 加入组角色的条件和显示
			String[] groupAll = queryGroupPersonAndDeptStr(CurrentWorkflowID, CurrentTaskID, actionid, CurrentRoleid);
			String personStr = groupAll[0];
			String deptStr = groupAll[1];

			// 处理组角色里的人员
			if (!personStr.equals("")) {
				// Group-role people are ordered here by department and tabindex, unlike
				// buildRoleSelectStr, which keeps the order of the group list.
				sql_special_person = " select c.id,c.name,c.status as clerkstatus,d.name as deptname from "
						+ tab.get("UserInfo", "runadmin")
						+ " c,"
						+ tab.get("DeptInfo", "runadmin")
						+ " d"
						+ " where c.id in ("
						+ personStr
						+ ")"
						+ "  and  d.id =c.dept_id " + buildDeptFilter(deptIdsStr, "c.dept_id") + sqlstr_person + " order by c.dept_id,c.tabindex";
				returnStr += buildPersonSelectObjectStr(sql_special_person, actionid, nexttaskid);
			}

			// 处理组角色里的部门
			if (!deptStr.trim().equals("")) {
				// The raw id string goes through Parm.getDbQueryStr; an empty or null result skips
				// the department query altogether.
				deptStr = Parm.getDbQueryStr(deptStr, ",");
				if (deptStr != null && !deptStr.equals("")) {
					// "2>1" is always true and only gives the appended filters, which all begin
					// with "and", a condition to follow.
					sql_special_dept = " select id,name from " + tab.get("DeptInfo", "runadmin") + " d" + " where 2>1 " + buildDeptFilter(deptIdsStr, "d.id")
							+ " and d.id in(" + deptStr
							+ ")" + sqlstr_dept;

					returnStr += buildDeptSelectObjectStr(sql_special_dept, actionid, nexttaskid);
				}
			}

		}
		return returnStr;
	}

	/**
	 * 功能描述:分支动作时生成其他节点的选择行
	 */
	private String buildBranchSendRows(int actionid, int nexttaskid) {
		StringBuffer s_buff = new StringBuffer("");

		String signKey = "Key" + actionid;
		boolean isBrance = false;

		String clickFun = "";

		if (allBrance.get(signKey).equals("5")) {
			isBrance = true;
		}

		if (isBrance && UserVar.getbVal(ItemVar.UserJMS)) {
			String[] nodeArr = RouterResources.getAllNodeIdArry();

			String nodeCode;
			String localNode = Resources.getLocalNode();
			if (nodeArr != null) {
				for (int pp = 0; pp < nodeArr.length; pp++) {
					nodeCode = nodeArr[pp];
					if (nodeCode == null || nodeCode.equals(localNode)) {
						continue;
					}
					String nodeName = RouterResources.getNodeName(nodeCode);

					boolean isSended = false;
					String idSign = "ID" + nodeCode;
					if (!wsgwOutIds.get(idSign).equals("")) {
						isSended = true;
					}

					s_buff.append("<tr style=\"color: #000099; background-color: #e3e3e3\">\r\n");
					if (isSended) {
						s_buff.append("<td width=\"15%\">");
					} else {
						// The node name is passed as both the receiver name and the department
						// name, and the node code takes the place of the receiver id.
						clickFun = "\"jsSendGW(" + actionid + ",'" + escapeJsString(nodeName) + "','" + escapeJsString(nodeCode) + "','" + nexttaskid + "','" + escapeJsString(nodeName) + "');\"";
						s_buff.append("<td class=\"cxgwpeople\"   onclick=" + clickFun + "  onmouseover=style.cursor=\"hand\">");
					}
					s_buff.append(escapeHtml(nodeName) + "\r\n");
					s_buff.append("</td>\r\n");
					// 第二栏显示已经发送的标志
					if (isSended) {
						s_buff.append("<td width=\"65%\">" + escapeHtml(nodeName) + "<font color=red>(已发送)</font>\r\n");
					} else {
						s_buff.append("<td width=\"65%\">" + escapeHtml(nodeName) + "\r\n");
					}
					s_buff.append("</td>\r\n");
					s_buff.append("<td width=\"15%\">&nbsp;\r\n");
					s_buff.append("</td>\r\n");
					s_buff.append("</tr>\r\n");
				}
			}
		}
		return s_buff.toString();
	}

	/**
	 * Lists role members: first people, then departments, both ordered by rm.sortnum and narrowed
	 * by the given person and department filters. Group-role people then follow in the order of
	 * the group list, and group-role departments in list order with nameless entries dropped.
	 */
	private String buildRoleSelectStr(int CurrentWorkflowID, int CurrentTaskID, int CurrentRoleid, String sqlstr_person, String sqlstr_dept, int actionid, int nexttaskid) {
		String returnStr = "";
		// 处理角色里的人员
		String sql_special_person = " select c.id,c.name,c.status as clerkstatus,d.name as deptname from "
				+ tab.get("UserInfo", "runadmin") + " c,"
				+ tab.get("DeptInfo", "runadmin")
				+ " d,ROLEMEMBER rm "
				+ " where rm.workflowid="
				+ CurrentWorkflowID
				+ " and rm.roleid="
				+ CurrentRoleid
				+ "  and c.id=rm.id"
				+ "   and  d.id =c.dept_id " + sqlstr_person + " order by rm.sortnum";

		returnStr = buildPersonSelectObjectStr(sql_special_person, actionid, nexttaskid);

		String sql_special_dept = " select d.id,d.name from " + tab.get("DeptInfo", "runadmin") + " d,ROLEMEMBER rm "
				+ " where rm.workflowid=" + CurrentWorkflowID + " and rm.roleid=" + CurrentRoleid + " and d.id=rm.id " + sqlstr_dept + " order by rm.sortnum";

		returnStr += buildDeptSelectObjectStr(sql_special_dept, actionid, nexttaskid);

		String[] groupAll = queryGroupPersonAndDeptStr(CurrentWorkflowID, CurrentTaskID, actionid, CurrentRoleid);
		String groupPersonStr = groupAll[0];
		String groupDeptStr = groupAll[1];

		if (!groupPersonStr.equals("")) {
			sql_special_person = " select c.id,c.name,c.status as clerkstatus,d.name as deptname from " + tab.get("UserInfo", "runadmin") + " c,"
					+ tab.get("DeptInfo", "runadmin") + " d" + " where c.id in (" + groupPersonStr + ")" + "  and  d.id =c.dept_id " + sqlstr_person
					+ "  order by c.dept_id,c.tabindex";

			String[][] tempA = queryRowAndCol(sql_special_person);
			String[] spArr = Md5.split(groupPersonStr, ",");
			int len = spArr.length;
			String[][] parmArr = new String[len][4];
			// The empty branch covers a null query result; spArr.length has already been read
			// above, so spArr is not null by this point.
			if (tempA == null || spArr == null || spArr.length <= 0) {
			} else {
				// 按组角色中的顺序排列人员
				for (int t = 0; t < len; t++) {
					parmArr[t][0] = spArr[t];
					for (int jj = 0; jj < tempA.length; jj++) {
						String tempIdStr = tempA[jj][0];
						if (tempIdStr.equals(parmArr[t][0])) {
							parmArr[t][1] = tempA[jj][1];
							parmArr[t][2] = tempA[jj][2];
							parmArr[t][3] = tempA[jj][3];
						}
					}
				}
				returnStr += buildPersonSelectObjectStrByArr(parmArr, actionid, nexttaskid);
			}
		}

		// 处理组角色里的部门
		if (!groupDeptStr.equals("")) {
			sql_special_dept = " select d.id,d.name from " + tab.get("DeptInfo", "runadmin") + " d" + " where d.id in (" + groupDeptStr
					+ ")"
					+ sqlstr_dept;

			String[][] tempA = queryRowAndCol(sql_special_dept);
			String[] spArr = Md5.split(groupDeptStr, ",");
			int maxLen = spArr.length;
			String[][] maxArr = new String[maxLen][2];
			int len = spArr.length;
			if (tempA == null || spArr == null || spArr.length <= 0) {

			} else {
				String[][] parmArr = null;
				int p = tempA.length;
				String tempIdStr;
				// Maps "role"+id to the department name so that each id in the group list can be
				// looked up in list order.
				MyHash tempMh = new MyHash();
				for (int jj = 0; jj < p; jj++) {
					tempIdStr = "role" + tempA[jj][0];
					tempMh.set(tempIdStr, tempA[jj][1]);
				}
				// Ids with no name stay with a null name and are removed by compactDeptArr, e.g.
				// list "12,15" where only 12 exists leaves just department 12.
				for (int t = 0; t < maxLen; t++) {
					maxArr[t][0] = spArr[t];
					String tempAll = "role" + spArr[t];
					String val = tempMh.get(tempAll);
					if (val == null || val.trim().length() <= 0) {
						continue;
					}
					maxArr[t][1] = val;
				}
				parmArr = compactDeptArr(maxArr);
				if (parmArr != null) {
					returnStr += buildDeptSelectObjectStrByArr(parmArr, actionid, nexttaskid);

				}
			}
		}
		return returnStr;
	}

	private String buildActionSelectStr(int CurrentWorkflowID, int CurrentTaskID, int actionid, String sqlstring, String actionname, int CurrentListID, int UserId_sess, int nexttaskid, int CurrentRoleid) {
		String returnStr = "";
		String newStr = "";
		String sql_special_dept = "";
		String sql_special_person = "";
		String sqlstr_person = "";
		String sqlstr_dept = "";
		String groupPersonStr = "";
		String groupDeptStr = "";
		// The sqlstring argument is replaced here; for action names starting with "退" it becomes
		// the ids to send back to, and otherwise it is empty and no filter is added.
		sqlstring = getSendUserIds(actionname, CurrentWorkflowID, CurrentListID, actionid, nexttaskid);

		// When return ids exist, people are limited to those ids and departments to the
		// departments those people manage, collected with queryManagerDeptIdStr for each id.
		if (!sqlstring.trim().equals("")) {
			sqlstr_person = " and c.id in(" + sqlstring + ")";
			String[] userArr = Md5.split(sqlstring, ",");
			ManagerOfDept dept = new ManagerOfDept(pool);

			String deptIDs;

			String allDeptIDs = "";
			if (userArr != null && userArr.length > 0) {
				int curUser;
				for (int k = 0; k < userArr.length; k++) {
					curUser = IncString.formatInt(userArr[k]);
					deptIDs = dept.queryManagerDeptIdStr(curUser);

					if (allDeptIDs.equals("")) {
						allDeptIDs = deptIDs;
					} else {
						allDeptIDs += "," + deptIDs;
					}
				}
			}
			if (!allDeptIDs.trim().equals("")) {
				sqlstr_dept = " and d.id in(" + allDeptIDs + ")";
			}
		}

		int startorid = 0;
		boolean isExec = false;
		// Cases 2, 6 and 7 only compute deptIdsStr and set isExec, so buildSpecialSelectStr
		// renders them after the switch; -2 renders nothing but branch rows; 30 returns at once; 0
		// and any unlisted scope use the role listing.
		switch (actionScope) {
			case -2:
				break;
			case 2:// 当前处理人所在部门
				int currDeptId = getActorId(CurrentWorkflowID, CurrentListID, UserId_sess, "actorid");
				// An actor id above 10000 is a person, so the range becomes the departments of
				// UserId_sess (not of the actor), or "-1" when that user has none.
				if (currDeptId > 10000) {
					// 如果是人id，取当前用户所在的各部门
					String[][] sArr = OrgnizationImpl.getUserDepts(this, "id", UserId_sess);
					int sArrlen = (sArr == null ? 0 : sArr.length);
					deptIdsStr = "-1";
					for (int i = 0; i < sArrlen; i++) {
						if (i == 0) {
							deptIdsStr = sArr[i][0];
						} else {
							deptIdsStr += "," + sArr[i][0];
						}
					}
				} else {
					// 如果是部门id，就把部门id写为字符
					deptIdsStr = String.valueOf(currDeptId);

				}
				isExec = true;
				break;
			case 3:// 只有发起人
				// Only the list's starter is offered; sqlstr_person and sqlstr_dept are ignored in
				// this case.
				startorid = getActorId(CurrentWorkflowID, CurrentListID, UserId_sess, "startorid");
				sqlstring = " ";
				sql_special_person = " select c.id,c.name,c.status as clerkstatus,d.name as deptname from " + tab.get("UserInfo", "runadmin") + " c,"
						+ tab.get("DeptInfo", "runadmin") + " d" + " where c.id=" + startorid + "" + " and  d.id =c.dept_id ";

				returnStr = buildPersonSelectObjectStr(sql_special_person, actionid, nexttaskid);
				break;
			case 4:// 发起人所在部门

				// With a list, the single department stored as deptid on the gwlist row; without a
				// list, every department of the session user, taken from id,name rows.
				if (CurrentListID > 0) {

					String startdeptsql4 = "select deptid from GWLIST where  id=" + CurrentListID + " and sortnum=" + sortNum + "";
					int dept_ID = IncString.formatInt(querySingleData(startdeptsql4));
					sql_special_dept = " select id,name from " + tab.get("DeptInfo", "runadmin") + " where id=" + dept_ID + "";

					returnStr += buildDeptSelectObjectStr(sql_special_dept, actionid, nexttaskid);
				} else {
					// 多部门人员
					String[][] sArr = OrgnizationImpl.getUserDepts(this, "id,name", UserId_sess);
					int sArrlen = (sArr == null ? 0 : sArr.length);
					if (sArrlen > 0) {
						returnStr += buildDeptSelectObjectStrByArr(sArr, actionid, nexttaskid);
					}
				}
				break;
			case 5:// 发送人所在部门
				// Chains three lookups: the list's senderid, or the session user when there is no
				// list, then that user's dept_id, then that department's row.
				int dept_ID = IncString.formatInt(selfDept(getActorId(CurrentWorkflowID, CurrentListID, UserId_sess, "senderid")));
				sql_special_dept = " select id,name from " + tab.get("DeptInfo", "runadmin") + " where id=" + dept_ID + "";

				returnStr += buildDeptSelectObjectStr(sql_special_dept, actionid, nexttaskid);
				break;
			case 6:// 公文登记的部门
				String startdeptsql6 = "select deptid from GWLIST where  id=" + CurrentListID + " and sortnum=" + sortNum + "";
				// The registered department is forced through formatInt, so the range is always
				// one number and buildDeptFilter emits an "=" filter.
				deptIdsStr = "" + IncString.formatInt(querySingleData(startdeptsql6));
				isExec = true;
				break;
			case 7:// 当前处理人所在或主管的部门及其全部下级部门
				// An actor below 10000 is itself the department; otherwise the session user's
				// managed departments are used, or "-2" when the user manages none.
				int curDeptActorID = getActorId(CurrentWorkflowID, CurrentListID, UserId_sess, "actorid");
				if (curDeptActorID < 10000) {
					deptIdsStr = String.valueOf(curDeptActorID);
				} else {
					ManagerOfDept man = new ManagerOfDept(getCurPool());
					String ids = man.queryManagerDeptIdStr(UserId_sess);
					if (ids.equals(String.valueOf(UserId_sess))) {
						// 不主管任何部门
						deptIdsStr = "-2";
					} else {
						deptIdsStr = Parm.getDbQueryStr(ids, ",");
					}
				}

				String _sql = "select hierarchy from " + tab.get("deptinfo", "RunAdmin") + " where id in(" + deptIdsStr + ")";
				String[] deptArry = queryColumn(_sql);

				if (deptArry != null && deptArry.length > 0) {
					// 按hierarchy前缀取出这些部门及其全部下级部门
					for (int i = 0; i < deptArry.length; i++) {
						if (i == 0) {
							_sql = " hierarchy like '" + deptArry[i] + "%'";
						} else {
							_sql += " or hierarchy like '" + deptArry[i] + "%'";
						}
					}
					_sql = "select id from " + tab.get("deptinfo", "RunAdmin") + " where " + _sql;
					deptArry = queryColumn(_sql);
					deptIdsStr = Parm.getDbQueryStr(deptArry, "int");
				} else {
					// No hierarchy found, so the range falls back to "-1".
					deptIdsStr = "-1";
				}
				isExec = true;
				break;
			case 11:// 只有当前用户
				sqlstring = " ";
				sql_special_person = " select c.id,c.name,c.status as clerkstatus,d.name as deptname from " + tab.get("UserInfo", "runadmin") + " c,"
						+ tab.get("DeptInfo", "runadmin") + " d" + " where c.id=" + UserId_sess + "" + " and  d.id =c.dept_id ";

				returnStr = buildPersonSelectObjectStr(sql_special_person, actionid, nexttaskid);
				break;

			case 22:// 退给发送人
				// The "退one" prefix makes getSendUserIds return only the latest sender, whatever
				// this action's own name is.
				String _senduserinfostr = getSendUserIds("退one" + actionname, CurrentWorkflowID, CurrentListID, actionid, nexttaskid);
				int _senduserinfo = IncString.formatInt(_senduserinfostr);
				if (_senduserinfo > 0) {
					// A person id filters people to that id; a department id filters people to
					// that dept_id and departments to that id, e.g. 42 yields members of
					// department 42 and department 42 itself.
					if (_senduserinfo > 10000) {
						sqlstr_person = " and c.id=" + _senduserinfo;
					} else {
						sqlstr_person = " and c.dept_id=" + _senduserinfo;
						sqlstr_dept = " and d.id=" + _senduserinfo;
					}
				}

				returnStr = buildRoleSelectStr(CurrentWorkflowID, CurrentTaskID, CurrentRoleid, sqlstr_person, sqlstr_dept, actionid, nexttaskid);
				break;

			case 30:
				// Returns at once, so no branch rows are appended for this scope.
				return buildReceiveIframe(actionid, nexttaskid, CurrentWorkflowID);
			case 31:// 返回此节点在静办这里被接收待办人员
				sqlstring = " ";
				returnStr = "";
				// Rows hold writerid, name, status, dept name, task id and task name; a year of -1
				// makes getJingBanRunList look the year up.
				String[][] _temp = getJingBanRunList(CurrentWorkflowID, CurrentListID, -1);
				String receiveinfo = "";
				String _receiveInfo;// 接收人id:环节id
				int _receiveid, _receiveTaskid;

				int _tempLen = (_temp == null ? 0 : _temp.length);
				for (int k = 0; k < _tempLen; k++) {
					_receiveid = IncString.formatInt(_temp[k][0]);
					_receiveTaskid = IncString.formatInt(_temp[k][4]);
					_receiveInfo = "," + _receiveid + ":" + _receiveTaskid + ",";
					// Skips a repeated id:task pair, e.g. a second row for ",10021:7," adds
					// nothing; each kept row is labelled with its task name and targets its own
					// task id instead of nexttaskid.
					if (receiveinfo.indexOf(_receiveInfo) == -1) {
						receiveinfo += _receiveInfo;
						_temp[k][1] = "" + _temp[k][1] + "(" + _temp[k][5] + ")";
						String[][] receives = { _temp[k] };
						returnStr += buildPersonSelectObjectStrByArr(receives, actionid, _receiveTaskid);
					}
				}
				sql_special_person = "";
				break;

			// 主管范围
			case 32:
				sqlstring = " ";
				sql_special_person = "";
				// 分别考虑此人是否是人或者部门
				int cuDBActorID = UserId_sess;// 确定的流程处理人
				if (CurrentListID > 0) {
					cuDBActorID = getActorId(CurrentWorkflowID, CurrentListID, UserId_sess, "Actorid");
				}
				String cuDBActorDeptID = null;
				if (cuDBActorID < 10000) {
					cuDBActorDeptID = String.valueOf(cuDBActorID);
				} else {
					ManagerOfDept man = new ManagerOfDept(getCurPool());
					String ids = man.queryManagerDeptIdStr(UserId_sess);
					// A user who manages departments gets those; one who manages none falls back
					// to the departments the user belongs to, or "-1" when there are none.
					if (!ids.equals(String.valueOf(UserId_sess))) {
						cuDBActorDeptID = Parm.getDbQueryStr(ids, ",");
					} else {
						String[][] sArr = OrgnizationImpl.getUserDepts(this, "id", UserId_sess);
						int sArrlen = (sArr == null ? 0 : sArr.length);
						cuDBActorDeptID = "-1";
						for (int i = 0; i < sArrlen; i++) {
							if (i == 0) {
								cuDBActorDeptID = sArr[i][0];
							} else {
								cuDBActorDeptID += "," + sArr[i][0];
							}
						}
					}
				}

				// 把这些部门以及它下面的所有部门的人员都选出来
				String _seldeptsql = "select hierarchy from " + tab.get("deptinfo", "RunAdmin") + " where id in(" + cuDBActorDeptID + ")";
				String[] _deptHierarchyArry = queryColumn(_seldeptsql);

				if (_deptHierarchyArry != null && _deptHierarchyArry.length > 0) {
					// 按hierarchy前缀匹配下级部门
					for (int i = 0; i < _deptHierarchyArry.length; i++) {
						if (i == 0) {
							_seldeptsql = " d.hierarchy like '" + _deptHierarchyArry[i] + "%'";
						} else {
							_seldeptsql += " or d.hierarchy like '" + _deptHierarchyArry[i] + "%'";
						}
					}
					// Lists every person in those departments and all their descendants, ordered
					// by hierarchy, then tabindex, with no role filter.
					_seldeptsql = "select u.id,u.name,u.status as clerkstatus,d.name as deptName from " + tab.get("UserInfo", "RunAdmin") + " u," + tab.get("DeptInfo", "RunAdmin") + " d"
							+ " where u.dept_id=d.id and (" + _seldeptsql + ")" + " order by d.hierarchy,u.tabindex";
					returnStr = buildPersonSelectObjectStr(_seldeptsql, actionid, nexttaskid);
				}
				break;
			default: {
				// 直接读取：获取所有给定角色的发送对象。若是分支就剔除已分发或已发起的人或部门。
				returnStr = buildRoleSelectStr(CurrentWorkflowID, CurrentTaskID, CurrentRoleid, sqlstr_person, sqlstr_dept, actionid, nexttaskid);
				break;
			}
		}
		// For cases 2, 6 and 7 the switch produced no rows, so this assignment provides all of
		// them.
		if (isExec) {
			returnStr = buildSpecialSelectStr(actionScope, CurrentWorkflowID, CurrentTaskID, CurrentRoleid, sqlstr_person, sqlstr_dept, actionid, nexttaskid);
		}
		// 加上分支动作的其他节点
		returnStr += buildBranchSendRows(actionid, nexttaskid);
		return returnStr;
	}

	/**
	 * The second parameter is the list id; a negative year makes the method read the list's year
	 * through SaveFormData.getGwYear. It returns process rows with controlid -1 and a negative
	 * actionstatus, newest step first, joined to their task, writer and the writer's department.
	 */
	public String[][] getJingBanRunList(int _workflowid, int _gwnd_gwid_unused_guard_dummy, int _gwnd) {
		int _gwid = _gwnd_gwid_unused_guard_dummy;
		// 未给出年度时取公文年度
		if (_gwnd < 0) {
			_gwnd = IncString.formatInt(
					new SaveFormData(pool).getGwYear("gwlist", _gwid)
				);
		}

		String sql_special_person = "select gw.writerid,u.name,u.status,d.name,gw.controlname as taskid,task.name from "
				+ "GWPROCESS_" + _workflowid + "_" + _gwnd + " gw" +
				" join(select id,name from task where workflowid=" + _workflowid + ") task on task.id=gw.controlname" +
				" join(select id,name,status,dept_id from " + tab.get("UserInfo", "RunAdmin") + ") u on u.id=gw.writerid" +
				" join(select id,name from " + tab.get("DeptInfo", "RunAdmin") + ") d on d.id=u.dept_id" +
				" where gw.listid=" + _gwid + " and gw.controlid=-1 and gw.actionstatus<0"
				+ " order by gw.step desc";

		return queryRowAndCol(sql_special_person);
	}

	/**
	 * Embeds the receiver-selection page in an iframe and defines the callback that page is told
	 * to call by name. The callback joins the chosen ids and names with "_". A type 1 action
	 * stores them in gclerklist and clicks its hui qian button; any other type calls jsSendGW.
	 */
	private String buildReceiveIframe(int actionid, int nexttaskid, int CurrentWorkflowID) {

		String sql_5 = "select actionType,name from action where workflowid=" + CurrentWorkflowID + " and id=" + actionid;
		String[][] actionInfo = queryRowAndCol(sql_5);

		// Reads row 0 without checking, so the action must exist for this workflow.
		int _wActionType = IncString.formatNull(actionInfo[0][0], 0); // = 1 是会签；0 是候签
		String _wActionName = actionInfo[0][1];
		String callFuncName = "execActionSendTo_" + actionid + "_" + _wActionType;

		String funcScript = " function " + callFuncName + "(receiveArray){"
				+ " var len=receiveArray.length;"
				+ " var receiveId='';"
				+ " var receiveName='';"
				+ " for(var k=0;k<len;k++){"
				+ " receiveId+='_'+receiveArray[k][0];"
				+ " receiveName+='_'+receiveArray[k][1];"
				+ (_wActionType == 0 ? "break;" : "") // 若是候签那么只用得到一个人的id(receiveId)和数据（receiveName）
				+ " }"
				+ " receiveId=receiveId.substring(1);"
				+ " receiveName=receiveName.substring(1);"
				+ (_wActionType == 1 ? " gclerklist='_'+receiveId+'_'; document.all.sendHuiQian_" + actionid + "but.onclick();" :
						"jsSendGW(" + actionid + ",receiveName,receiveId,'" + nexttaskid + "','')")
				+ ";"
				+ " }" +

				(_wActionType == 1 ? " document.all.sendHuiQian_" + actionid + "ButtonDiv.style.display='none';" : "");

		return "<tr style='color: #000099; background-color: #e3e3e3'><td style='margin:0px;padding:0px'>"
				+ "<iframe marginwidth=0 marginheight=0 src='exp/receiveIfr.jsp?sysid=0&callFuncName=" + callFuncName + "&workflowid=" + CurrentWorkflowID + "' frameborder='0' id='ifr_" + actionid + "' name='ifr_"
				+ actionid + "' style='width:660px;height:430px'></iframe>"
				+ "</td>"
				+ "</tr>"
				+ "<script>" + funcScript + "</script>";
	}

	/**
	 * Returns "" for null or blank input. A value without commas is used as it stands, e.g. "-99"
	 * gives " and d.id=-99"; a list keeps only ids of 0 or more, e.g. "12,-1,30" gives " and d.id
	 * in(12,30) ", and a list with no such ids gives "".
	 */
	private String buildDeptFilter(String deptIDs, String fieldSign) {
		String deptStr = "";
		if (deptIDs != null && !deptIDs.trim().equals("")) {
			if (deptIDs.indexOf(",") == -1) {
				deptStr = " and " + fieldSign + "=" + deptIDs;
			} else {
				String[] strArr = Md5.splitOnly(deptIDs, ",");
				String tempSql = "";
				int deptID;

				for (int i = 0; i < strArr.length; i++) {
					deptID = IncString.formatInt(strArr[i]);
					if (deptID >= 0) {
						if (tempSql.equals("")) {
							tempSql = deptID + "";
						} else {
							tempSql += "," + deptID;
						}
					}
				}
				if (!tempSql.equals("")) {
					deptStr = " and " + fieldSign + " in(" + tempSql + ") ";
				}
			}
		} else {
			return deptStr;
		}
		return deptStr;
	}

	/**
	 * 按sql查询人员并生成选择行
	 */
	public String buildPersonSelectObjectStr(String sql_special_person, int actionid, int nexttaskid) {
		String[][] personRows = null;
		personRows = read.queryRowAndCol(sql_special_person);
		if (personRows != null && personRows.length > 0) {
			return buildPersonSelectObjectStrByArr(personRows, actionid, nexttaskid);
		} else {
			return "";
		}
	}

	/**
	 * 按人员数组生成选择行
	 */
	public String buildPersonSelectObjectStrByArr(String[][] personRows, int actionid, int nexttaskid) {
		String idstr = IncString.formatNull(idStrByActionID.get("action_" + actionid));
		StringBuffer returnVar = new StringBuffer("");

		String clickFun = "";
		String str1 = "";
		String ty = "";
		String clerkcnname1 = null;
		String clerkcnname = "";
		String clerkusername = "";
		String clerkdeptname = "";
		String clerkdeptid = "";
		String clerkstatus = null;

		int actiontotaskid = -2;
		String tempdisplay = "";

		int clerkid = -1;
		int size5 = personRows.length;
		String signKey = "Key" + actionid;
		boolean isBrance = false;// 默认不是分支
		if (allBrance.get(signKey).equals("5")) {// 如果是分支
			isBrance = true;
		}
		for (int q = 0; q < size5; q++) {

			clerkid = IncString.formatInt(personRows[q][0].toString());
			clerkcnname = personRows[q][1];

			if (clerkcnname == null) {
				continue;
			}
			clerkstatus = IncString.formatNull(personRows[q][2]);
			actiontotaskid = nexttaskid;
			clerkdeptname = IncString.formatNull(personRows[q][3]);
			// 是分支节点就检查是否发送过
			boolean isSended = false;
			if (isBrance) {
				String idSign = "ID" + clerkid;
				if (!wsgwInnerIds.get(idSign).equals("")) {
					isSended = true;
				}
			}
			if (clerkstatus.equals("在职") && !isSended) {
				// Adds an entry such as ";10021#name#dept" to the action's id string, only for
				// selectable people.
				idstr += ";" + clerkid + "#" + clerkcnname + "#" + clerkdeptname;
				returnVar.append("<tr style=\"color: #000099; background-color: #e3e3e3\">\r\n");
				clickFun = "\"jsSendGW(" + actionid + ",'" + escapeJsString(clerkcnname) + "','" + clerkid + "','" + actiontotaskid + "','" + escapeJsString(clerkdeptname) + "');\"";

				returnVar.append("<td nowrap id='receiveObj_" + actionid + "' class=\"cxgwpeople\" clerkID ='" + clerkid + "'  onclick=" + clickFun + "  onmouseover=style.cursor=\"hand\">");
				returnVar.append(escapeHtml(clerkcnname) + "\r\n");
				returnVar.append("</td>\r\n");
				returnVar.append("<td width=\"65%\" nowrap >" + escapeHtml(clerkdeptname) + "\r\n");
				returnVar.append("</td>\r\n");
				returnVar.append("<td width=\"15%\" nowrap >&nbsp;\r\n");
				returnVar.append("</td>\r\n");
				returnVar.append("</tr>\r\n");
				// 收件数量加1
				receiveCount += 1;
				// receiveCount is shared with the department builder for the whole action, so the
				// first selectable recipient of either kind is the one recorded.
				if (receiveCount == 1) {
					// 记录第一个可选收件人
					firstReceiveId = clerkid;
					firstClickFun = clickFun;
				}
			} else {// 不可选的人员显示其状态
				returnVar.append("<tr style=\" color: #330099; background-color: #e3e3e3\">\r\n");
				// first column
				returnVar.append("<td width=\"20%\">" + escapeHtml(clerkcnname) + "\r\n");
				returnVar.append("</td>\r\n");
				// second
				returnVar.append("<td width=\"65%\">" + escapeHtml(clerkdeptname) + "\r\n");

				returnVar.append("</td>\r\n");
				// third column
				returnVar.append("<td width=\"15%\">\r\n");
				if (isSended) {
					returnVar.append("[<font color=red>已发送 </font>]\r\n");
				} else {
					returnVar.append("[<font color=red>" + escapeHtml(clerkstatus) + "</font>]\r\n");
				}
				returnVar.append("</td>\r\n");
				returnVar.append("</tr>\r\n");

			}
		}

		// Writes the extended id string back so that the next builder call for this action
		// continues from it.
		idStrByActionID.set("action_" + actionid, idstr);

		return returnVar.toString();
	}

	/**
	 * 按sql查询部门并生成选择行
	 */
	public String buildDeptSelectObjectStr(String sql_special_dept, int actionid, int nexttaskid) {
		String[][] sArr = null;
		sArr = read.queryRowAndCol(sql_special_dept);
		if (sArr != null && sArr.length > 0) {
			return buildDeptSelectObjectStrByArr(sArr, actionid, nexttaskid);
		} else {
			return "";
		}

	}

	/**
	 * 按部门数组生成选择行
	 */
	public String buildDeptSelectObjectStrByArr(String[][] sArr, int actionid, int nexttaskid) {
		StringBuffer returnVar = new StringBuffer("");
		String clickFun = "";

		String idstr = IncString.formatNull(idStrByActionID.get("action_" + actionid));

		String ty = "";
		String clerkcnname = "";
		String clerkusername = "";
		String clerkdeptname = "";
		String clerkdeptid = "";
		String clerkstatus = null;
		int actiontotaskid = -2;
		int clerkid = -1;
		String clerkcnname1 = clerkdeptname;
		int len_sArr = sArr.length;
		String signKey = "Key" + actionid;
		boolean isBrance = false;// 默认不是分支
		if (allBrance.get(signKey).equals("5")) {// 如果是分支
			isBrance = true;
		}
		for (int c = 0; c < len_sArr; c++) {
			clerkid = IncString.formatInt(sArr[c][0]);
			String tempdisplay = "";
			actiontotaskid = nexttaskid;
			clerkdeptname = sArr[c][1];
			clerkcnname1 = clerkdeptname;
			// 是分支节点就检查是否发送过
			boolean isSended = false;
			if (isBrance) {
				ManagerOfDept md = new ManagerOfDept(pool);
				int deptManagerID = md.getManagerIdOnlyOnce(clerkid);

				String idSign = "ID" + deptManagerID;
				if (!wsgwInnerIds.get(idSign).equals("")) {
					isSended = true;
				}
			}
			if (clerkcnname1 != null && !clerkcnname1.equals("") && !isSended) {
				// The department name fills both the name and the department parts, e.g.
				// ";12#Office#Office".
				idstr += ";" + clerkid + "#" + clerkcnname1 + "#" + clerkdeptname;
				returnVar.append("<tr style=\" color: #000099; background-color: #e3e3e3\">\r\n");

				clickFun = "\"jsSendGW(" + actionid + ",'" + escapeJsString(clerkcnname1) + "','" + clerkid + "','" + actiontotaskid + "','" + escapeJsString(clerkdeptname) + "');\"";

				returnVar.append("<td colspan='2' width=\"85%\" nowrap class=\"cxgwpeople\" id='receiveObj_" + actionid + "' clerkID ='" + clerkid + "' onclick=" + clickFun
						+ "  onmouseover=style.cursor=\"hand\">\r\n");

				returnVar.append(escapeHtml(clerkcnname1) + "\r\n");
				// 收件数量加1
				receiveCount += 1;
				if (receiveCount == 1) {
					// 记录第一个可选收件对象
					firstReceiveId = clerkid;
					firstClickFun = clickFun;
				}
			} else {
				returnVar.append("<tr style=\" color: #330099; background-color: #e3e3e3\">\r\n");
				returnVar.append("<td width=\"20%\">&nbsp;\r\n");
				returnVar.append("</td>\r\n");
				clerkdeptname = IncString.formatNull(clerkdeptname);
				returnVar.append("<td width=\"65%\">\r\n");
				// 如果发送过了
				if (isSended) {
					tempdisplay = escapeHtml(clerkdeptname) + "(<font color=red>已经发送!</font>)";
				} else {
					tempdisplay = escapeHtml(clerkdeptname) + "(<font color=red>没有负责人!</font>)";
				}
				returnVar.append(tempdisplay + "\r\n");
			}
			// These closing cells are shared by both branches; the clickable cell spans two
			// columns, so each row still ends with three columns' worth.
			returnVar.append("</td>\r\n");
			returnVar.append("<td width=\"15%\">&nbsp;\r\n");
			returnVar.append("</td>\r\n");
			returnVar.append("</tr>\r\n");
		}
		idStrByActionID.set("action_" + actionid, idstr);
		return returnVar.toString();
	}

	/**
	 * 功能描述:获取组角色中的人员id串和部门id串
	 */
	public String[] queryGroupPersonAndDeptStr(int CurrentWorkflowID, int CurrentTaskID, int actionid, int CurrentRoleid) {
		String returnStr = null;

		String sq = "select ul.user_list from " + tab.get("GROUPUSERLIST", "runadmin") + " ul,"
				+ tab.get("ROLEMEMBER")
				+ " rm"
				+ " where rm.workflowid="
				+ CurrentWorkflowID
				+ "  and rm.roleid="
				+ CurrentRoleid
				+ "  and rm.id >1000000 and ul.group_id=rm.id";
		String[] returnStrArr = queryColumn(sq);

		for (int pp = 0; pp < returnStrArr.length; pp++) {
			String tempStr = returnStrArr[pp];
			if (tempStr != null) {
				if (returnStr == null) {
					returnStr = tempStr;
				} else {
					returnStr += tempStr;
				}
			}
		}
		String[] returnArr = new String[2];

		String groupDeptStr = "";
		String groupPersonStr = "";
		int tempRoleId = -2;

		if (returnStr != null) {
			String[] returnArrS = Md5.split(returnStr, ",");
			for (int i = 0; i < returnArrS.length; i++) {
				tempRoleId = IncString.formatInt(returnArrS[i]);
				if (tempRoleId > 10000) {
					if (groupPersonStr.equals("")) {
						groupPersonStr = String.valueOf(tempRoleId);
					} else {
						groupPersonStr += "," + String.valueOf(tempRoleId);
					}
				}
				if (tempRoleId < 10000) {
					if (groupDeptStr.equals("")) {
						groupDeptStr = String.valueOf(tempRoleId);
					} else {
						groupDeptStr += "," + String.valueOf(tempRoleId);
					}
				}
			}
		}
		returnArr[0] = groupPersonStr;
		returnArr[1] = groupDeptStr;
		return returnArr;
	}

	public boolean ifStartorGroupRole() {
		String sq = "select ";
		return true;
	}

	/**
	 * Reads lasttime and by2 from the table named by tab.get(d.s()) and returns true only when
	 * lasttime is exactly 8 characters and by2 equals the number derived from its digits; null or
	 * any other length returns false, and buildSendDisplay then returns "".
	 */
	public boolean sureLegel() {
		boolean ifLegal = false;
		String lt = querySingleData("select lasttime from " + tab.get(d.s()));
		String by2 = querySingleData("select by2 from " + tab.get(d.s()));
		if (lt != null && lt.length() == 8) {
			int ye = IncString.formatInt(lt.substring(2, 4));
			int mo = IncString.formatInt(lt.substring(4, 6));
			int da = IncString.formatInt(lt.substring(6, 8));
			int he = 14000 + ye * 5 + mo * 3 + da * 1 + (mo + da) * 1017;
			int i_by2 = IncString.formatInt(by2);
			if (he == i_by2) {
				ifLegal = true;
			}
		}
		return ifLegal;
	}

	/**
	 * Returns the roleid of the task the action leads to (TotaskID), as converted by formatInt.
	 */
	public int getPrimaryParm(int CurrentWorkflowID, int CurrentTaskID, int actionid) {

		// 取动作目标环节的角色
		String sql_to = "select t.roleid  from action a,task t where t.workflowid=" + CurrentWorkflowID + " and   "
				+ "      a.taskid=" + CurrentTaskID + " and           "
				+ "      a.id=" + actionid + " and                    "
				+ "      a.workflowid =t.workflowid and         "
				+ "      a.TotaskID=t.id  ";

		return IncString.formatInt(querySingleData("roleid", sql_to));
	}

	/**
	 * 功能描述:加签显示、串行加签显示、分支提示
	 */
	private String buildActionHeadStr(int CurrentWorkflowID, int CurrentListID, String actionname, int nexttaskid, int actionid) {
		String returnVar = "";
		String info = "";
		String inf = "";
		String wActionType = "";
		wsgwOutIds = new MyHash();
		wsgwInnerIds = new MyHash();
		String sql_5 = "select actionType from action where workflowid=" + CurrentWorkflowID + " and id=" + actionid;
		wActionType = IncString.formatNull(read.querySingleData(sql_5));
		// 将此id和其分支类型存下来
		String signKey = "Key" + actionid;
		allBrance.set(signKey, wActionType);

		if (wActionType.equals("1")) {
			int k;
			// 得到分发的人的中文名到 结果串
			String limitHisFX = " and currenttaskid in(select totaskid from action where id=" + actionid + " and workflowid=" + CurrentWorkflowID + ")";
			String sql_vv = "select name from " + tab.get("userInfo", "runadmin") + " where id in(select actorid from " + tab.get("gwlist", "runoffice") + " where workflowid=" + CurrentWorkflowID
					+ " and id=" + CurrentListID + " and status='18' " + limitHisFX + ")";
			String[][] userRows = read.queryRowAndCol(sql_vv);
			int userRowsLen = userRows.length;
			for (k = 0; k < userRowsLen; k++) {
				inf = userRows[k][0].toString();
				if (info.equals("")) {
					info = inf;
				} else {
					info += "," + inf;
				}
			}
			// Department holders are appended after the user names, with the same status and task
			// limits.
			sql_vv = "select name from " + tab.get("deptInfo", "runadmin") + " where id in(select actorid from " + tab.get("gwlist", "runoffice") + " where workflowid=" + CurrentWorkflowID + " and id="
					+ CurrentListID + " and status='18'" + limitHisFX + ")";
			userRows = read.queryRowAndCol(sql_vv);
			userRowsLen = userRows.length;
			for (k = 0; k < userRowsLen; k++) {
				inf = userRows[k][0].toString();
				if (info.equals("")) {
					info = inf;
				} else {
					info += "," + inf;
				}
			}
			if (!info.equals("")) {
				info = "<table border='0' width='350'><tr><td>【<font style='color:blue'>" + escapeHtml(info) + "</font>】正在处理！</td></tr></table>";
				returnVar += info;
			}
			returnVar += "<div id='sendHuiQian_" + actionid + "ButtonDiv'>" +
					"<input id='sendHuiQian_" + actionid + "but' type=button class=input value='" + escapeHtml(actionname) + "' onclick=\"jshuiqianSend(" + actionid + "," + nexttaskid + ",'" + escapeJsString(actionname) + "');\"> " + "\r\n";

			String valStr = "&nbsp;&nbsp;<input type=button class=input value='全选' onclick='checkallReceiveObjs(" + actionid + ",1)'>\r\n";
			valStr += "&nbsp;<input type=button class=input value='全消' onclick='checkallReceiveObjs(" + actionid + ",2)'>";

			returnVar += valStr;

			returnVar += "</div>";

		} else if (wActionType.equals("5")) {
			// 分支公文的收件节点
			String sql = "select toHeader,by2,by3 from wsgwlist where msgtype=1 and workflowid=" + CurrentWorkflowID + " and gwid=" + CurrentListID;
			String[][] actorNames = read.queryRowAndCol(sql);
			info = "";
			int num = actorNames.length;

			for (int j = 0; j < num; j++) {
				if (info.equals("")) {
					info = actorNames[j][2];
				} else {
					info += "," + actorNames[j][2];
				}
				int innerUserID = IncString.formatInt(actorNames[j][1]);
				// 如果有内部id存在，则放入内部哈希表中
				if (innerUserID > 0) {
					String idSign = "ID" + actorNames[j][1];
					wsgwInnerIds.set(idSign, actorNames[j][2]);
				} else {// 否则放入外部哈希表中
					String idSign = "ID" + actorNames[j][0];
					wsgwOutIds.set(idSign, actorNames[j][2]);
				}
			}
			if (num > 0) {
				info = "<table width='350'><tr><td>【<font style='color:blue'>" + escapeHtml(info) + "</font>】正在处理！</td></tr></table>";
				returnVar += info;
			}
			String valStr = "&nbsp;&nbsp;<input type=button class=input value='全选' onclick='allSelect(" + actionid + "," + nexttaskid + ")'>\r\n";
			valStr += "&nbsp;<input type=button class=input value='全消' onclick='allErase(" + actionid + "," + nexttaskid + ")'>";
			returnVar += "<input type=button class=input value='" + escapeHtml(actionname) + "' onclick=\"BranceGW(" + actionid + "," + nexttaskid + ",'" + escapeJsString(actionname) + "');\">\r\n" + valStr + "\r\n";
		} else if (wActionType.equals("7")) {// 串行汇签(收件人)
			returnVar += "<input type=button class=input value='" + escapeHtml(actionname) + "' onclick=\"seriousHuiqian(" + actionid + "," + nexttaskid + ",'" + escapeJsString(actionname) + "');\">\r\n";

		} else if (wActionType.equals("9")) {// 传阅汇签(收件人)
			returnVar += "<input type=button class=input value='" + escapeHtml(actionname) + "' onclick=\"HuiqianTodo(" + actionid + "," + nexttaskid + ",'" + escapeJsString(actionname) + "');\">\r\n";
		}

		return returnVar;
	}

	/**
	 * Replaces the five characters that are special in HTML text and attributes, e.g. "A&B<"
	 * becomes "A&amp;B&lt;"; null comes back as null.
	 */
	static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes text placed inside a single-quoted JavaScript string within a double-quoted onclick
	 * attribute: quotes, angle brackets and ampersands become \x escapes, e.g. "O'Neil" becomes
	 * "O\x27Neil", so no raw quote ends the string or the attribute.
	 */
	static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\x27"); break;
				case '"': sb.append("\\x22"); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				case '&': sb.append("\\x26"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 功能描述:压缩部门数组，去掉名称为空的部门
	 */
	private static String[][] compactDeptArr(String[][] arr) {
		String str = null;
		if (arr == null || arr.length < 1) {
			return null;
		}
		for (int j = 0; j < arr.length; j++) {
			if (arr[j][1] == null || arr[j][1].trim().length() <= 0) {
				continue;
			}
			if (str == null) {
				str = "" + j;
			} else {
				str += "," + j;
			}
		}
		if (str != null) {
			String[] newArr = Md5.split(str, ",");
			int newLen = newArr.length;
			String[][] nArr = new String[newLen][2];
			for (int k = 0; k < newLen; k++) {
				int j = IncString.formatInt(newArr[k]);
				nArr[k][0] = arr[j][0];
				nArr[k][1] = arr[j][1];
			}
			return nArr;
		} else {
			return null;
		}
	}

	public String[][] sortDetpOrderByTabIndex(String[][] resourceA) {
		return null;
	}

	/**
	 * Builds the display for workflow 2, task 4, list 16217 with session user 0, then prints the
	 * collected id string of each action whose actionType column is 0, 1 or 3.
	 */
	public static void main(String[] args) throws Exception {

		Object pool = new TempConnectionPool("oracle13", "D:\\webserver\\xml\\db.xml");
		SendForm sF = new SendForm(pool);

		sF.setSortNum(0);

		sF.buildSendDisplay(2, 4, 16217, 0);

		int size1 = sF.commonArr.length;

		for (int i = 0; i < size1; i++) {

			int actionid = IncString.formatInt(sF.commonArr[i][0].toString());
			String actionname = sF.commonArr[i][1].toString();
			int actiontype = IncString.formatInt(sF.commonArr[i][5].toString());

			int actiontotaskid = IncString.formatInt(sF.commonArr[i][2].toString());
			int actionselectScope = IncString.formatInt(sF.commonArr[i][3].toString());
			int actiontype1 = IncString.formatInt(sF.commonArr[i][4].toString());
			if (actiontype == 0 || actiontype == 1 || actiontype == 3) {
				String actionSin = "action_" + actionid;
				String ids = sF.idStrByActionID.get(actionSin);
				System.out.println(actionid + ">>>" + actionname + "--->" + ids);
			}
		}

	}

	public String copySend(String onclickAction) {

		return null;
	}

	/*
	 * 检查当前步骤的发送环节：若当前环节有动作可直接送到该环节则返回false，否则返回true
	 */
	@SuppressWarnings("static-access")
	public static boolean isHaveSendToSendUser(int workflowid, int gwlistid, int currstep, int currtask, BaseDataOP op) {
		if (gwlistid < 1 || currstep < 1) {
			return false;
		}
		int gwnd = IncString.formatInt(op.querySingleData("select year from gwlist where id=" + gwlistid + " and sortnum=0"));
		if (gwnd < 0) {
			return false;
		}

		String sql = "select sendTask from GWPROCESS" + gwnd + "_step" + " where workflowid=" + workflowid + " and listid=" + gwlistid + " and step=" + currstep;
		int sendtaskid = IncString.formatInt(op.querySingleData(sql));
		if (sendtaskid != -1) {
			sql = "select id from action where workflowid=" + workflowid + " and taskid =" + currtask + " and totaskid=" + sendtaskid;
			if (op.querySingleData(sql) != null) {
				return false;
			}
		}

		return true;
	}

}
