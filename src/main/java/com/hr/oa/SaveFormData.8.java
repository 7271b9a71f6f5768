package com.hr.oa;
import com.hr.admin.PermitOP;
import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SaveFormData extends HrDB {
	public String errorInfo = "";
	private int taskId = -1;
	private int workflowId = -1;
	private int permitTaskId = -1;
	private int userId = -1;
	private int listId = -1;
	private int formId = -1;
	private int step = -1;
	private String userCn = null;
	private int sortNum = -1;
	private int receiverId = -1;
	private int docContentFlag = 1;
	private String flowMode = "";
	private String beforeActionInfo = "";
	public int gwStartNd = IncString.formatInt(Md5.date("yyyy"));
	List gwlistModifyInfo = new ArrayList<>();
	int actiontotaskid = -2;
	int actionid = -2;
	int clerkid = -2;
	int bAction = 0;
	String tempsqlbt = "";
	String localfilename = "";
	String[] SpInfo = new String[7];
	boolean ifHaveFj = false;
	String nowtime = getNowDayStr();
	String biaoti = "";
	int levelflag = 1;
	String limitdate = "";
	String filenumber = "";
	int deptId_sess = -1;
	int orgId_sess = -1;

	public static MyHash getAllValues(int workflow, int listid, String gwnd, BaseDataOP op) {
		MyHash valHash = new MyHash();
		String TableShotName = "GWBROWSESHOT_" + gwnd;
		String sql = "select controlname,controlvalue from  " + TableShotName
				+ " where listid=" + listid + " and workflowid=" + workflow;
		String[][] arr = op.queryRowAndCol(sql);
		int len = 0;
		if (arr != null && arr.length > 0) {
			len = arr.length;
		}
		for (int i = 0; i < len; i++) {
			String tempN = arr[i][0];
			String tempV = arr[i][1];
			valHash.set(tempN, tempV);
		}
		return valHash;
	}

	public static void setCAsignNotValid(String gwnd, int id, BaseDataOP op) {
		String casignTab = FormSpecail.getCAsignTabName(gwnd);
		String sql = "update " + casignTab + " set isvalid=1 where id=" + id;
		op.ExecSql(sql);
	}

	public void saveCAsign(HttpServletRequest request, String gwnd) throws Exception {
		String CAsignInfo = Parm.sVar(request, "CAsignInfo");
		String TableShotName = "GWBROWSESHOT_" + gwnd;
		if (CAsignInfo.equals("")) {
			return;
		}
		String casignTab = FormSpecail.getCAsignTabName(gwnd);
		if (!ifExistsTab(casignTab)) {
			String createSQL = Constants.BuildCreateTabSql(casignTab, FormSpecail.CAtabTemple);
			ExecSql(createSQL);
		}
		String[] dataArr = Md5.splitOnly(CAsignInfo, ":$:");
		if (dataArr.length < 4) {
			throw new Exception("\u6570\u636e\u7b7e\u540d\u7684\u683c\u5f0f\u9519\u8bef");
		}
		String CAsignControlName = dataArr[0];
		String left = dataArr[1];
		String top = dataArr[2];
		String userN = dataArr[3];
		// a fifth item on "isdeleteControl" marks an existing signature as deleted
		if (dataArr.length > 4 && CAsignControlName.equals("isdeleteControl")) {
			int signID = IncString.formatInt(dataArr[4]);
			if (signID > 1) {
				String deleteSQL = "update  " + casignTab + " set isdelete=1 where id=" + signID;
				ExecSql(deleteSQL);
			}
			return;
		}
		String CAcontents = FormSpecail.getSignContentOfCA(CAsignControlName, workflowId, this);
		if (CAcontents == null) {
			return;
		}
		String[] CAarr = Md5.splitOnly(CAcontents, ",");
		MyHash vals = getAllValues(workflowId, listId, gwnd, this);
		String xmlString = "<root>";
		if (CAarr != null && CAarr.length > 0) {
			for (int j = 0; j < CAarr.length; j++) {
				String tempN = CAarr[j];
				String val = vals.get(tempN);
				System.out.println(val);
				xmlString = xmlString + "<" + tempN + "><![CDATA[" + val + "]]></" + tempN + ">";
			}
		}
		xmlString = xmlString + "</root>";
		TableIndex index = new TableIndex(getCurPool());
		int maxID = index.getOkMaxID(casignTab, "RunOffice", "id");
		String sql = "insert into " + casignTab
				+ "(id,workflowid,listid,step,sortnum,taskid,nd"
				+ ",userid,usercn,isdelete,isvalid,writetime"
				+ ",controlname,controlcname,caleft,catop,caemail" + ") values(" + maxID + ","
				+ workflowId + "," + listId + "," + step + "," + sortNum
				+ "," + taskId + ",?," + userId + ",'"
				+ userCn + "',0,1,'" + Md5.date("yyyy-MM-dd HH:mm:ss") + "'" + ","
				+ "?,'',?,?,?" + ")";
		ExecSql(sql, new String[] { gwnd, CAsignControlName, left, top, userN });
		UpdateClob("where id=" + maxID, casignTab, "contentxml", xmlString);
	}

	private String getHandler(int workflowID, int gwID, String gwTab) {
		String sql = "select handler from " + gwTab + " where workflowid="
				+ workflowID + " and sortnum=0 and id=" + gwID;
		return IncString.formatNull(querySingleData(sql));
	}

	private void updateGwList(HttpServletRequest request, String subType) {
		String sql = "";
		String sql_ex = "";
		int status = 0;
		if (subType.equals("sfSendForm")) {
			status = 2;
			int gwlistactorid = -1;
			// ids below 10000 are departments, the actor is the department's manager
			if (receiverId < 10000) {
				String[] _value = new PermitOP(pool).getGWReceivePermitUserName(receiverId);
				if (_value != null) {
					gwlistactorid = IncString.formatInt(_value[0]);
				} else {
					sql = "select user_id from ManagerOfDept where dept_id=" + receiverId
							+ " and (devolve_id is null or devolve_id='')";
					gwlistactorid = IncString.formatInt(querySingleData(sql));
				}
			} else {
				gwlistactorid = receiverId;
			}
			if (gwlistactorid > 10000 && userId != gwlistactorid) {
				String weituo = SqlSet.UserCname(gwlistactorid, this) + "\u59d4\u6258"
						+ SqlSet.UserCname(userId, this);
				request.setAttribute("weituo", weituo);
			}
		} else {
			status = actionid;
		}
		sql = "update gwlist set senderid=" + userId + ",actorid="
				+ clerkid + ",currenttaskid=" + actiontotaskid + ",step=step+1,"
				+ " sendtime='" + nowtime + "',receivedate='',status=" + status + " "
				+ tempsqlbt + " where workflowid=" + workflowId + " and id=" + listId
				+ " and sortnum=0";
		ExecSql(sql);
		signHaveDown(null, "," + clerkid + ",");
		int[] intSign = {workflowId, listId, 0, clerkid, status, actiontotaskid, -1};
		gwlistModifyInfo.add(intSign);
	}

	private MyHash getRequestParams(HttpServletRequest request) {
		MyHash hash = new MyHash();
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			hash.set(key, Parm.getValueStr(request, key, ""));
		}
		return hash;
	}

	private void saveNewGw(HttpServletRequest request, boolean isTemp) throws Exception {
		String[][] aVar = (String[][]) null;
		int size1 = 0;
		int maxid = -2;
		String ctrvalue = "";
		String oldctrvalue = "";
		String ctrname = "";
		int ctrid = -3;
		try {
			maxid = getNewListId();
		} catch (Exception ex) {
			throw new Exception("\u65b0\u516c\u6587\u4fdd\u5b58\u5931\u8d25\uff08"
					+ maxid + "\uff09\uff01\uff01 ");
		}
		String thisYear = getNowYear();
		String TableShotName = "GWBROWSESHOT_" + thisYear;
		String TableProcessName = "GWPROCESS_" + workflowId + "_" + thisYear;
		CreateTab(TableProcessName, "PROCESS");
		CreateTab(TableShotName, "SNAPSHOT");
		String insertgwlistv;
		if (isTemp) {
			insertgwlistv = "insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber,receivedate)values("
					+ workflowId + "," + maxid + ",0,0," + userId + ",'"
					+ nowtime + "'" + "," + userId + ",'" + nowtime + "',"
					+ userId + ",'" + biaoti + "'" + "," + taskId + ",2,'"
					+ thisYear + "',',"  + userId + ",'" + "," + deptId_sess
					+ "," + orgId_sess + "," + levelflag + ",'" + limitdate
					+ "','" + filenumber + "'" + ",'" + Md5.date("yyyy-MM-dd HH:mm:ss")
					+ "'" + ")";
		} else {
			insertgwlistv = "insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)values("
					+ workflowId + "," + maxid + ",0,1," + userId + ",'"
					+ nowtime + "'," + userId + ",'" + nowtime + " ',"
					+ clerkid + ",'" + biaoti + "'," + actiontotaskid + ",2,'"
					+ thisYear + "',',"  + userId + ",'" + "," + deptId_sess
					+ "," + orgId_sess + "," + levelflag + ",'" + limitdate
					+ "','" + filenumber + "'" + ")";
		}
		HrDB db = new HrDB(getCurPool());
		try {
			db.myExec(insertgwlistv);
		} catch (Exception ex) {
			// retry once with an id above the highest one already in use
			String sql = "select max(id) from GWLIST ";
			String s_maxID = null;
			try {
				s_maxID = db.myOne(sql);
				if (s_maxID != null) {
					sql = "select max(listid) from " + TableShotName;
					int maxShotID = IncString.formatInt(db.myOne(sql));
					int maxID = IncString.formatNull(s_maxID, 0);
					if (maxID < maxShotID) {
						maxID = maxShotID;
					}
					if (++maxID > maxid) {
						sql = "update GW_ID set maxid=" + maxID + " where maxid<" + maxID;
						db.myExec(sql);
						maxid = maxID;
						db.myExec(insertgwlistv);
					}
				}
			} catch (Exception ex2) {
				throw new Exception("\u65b0\u516c\u6587\u63d2\u5165\u5931\u8d25("
						+ maxid + ")\uff01\uff01 ");
			}
		}
		MyHash gwINFO = new MyHash();
		gwINFO.set("workflowid", workflowId + "");
		gwINFO.set("listid", maxid + "");
		gwINFO.set("startorid", userId + "");
		gwINFO.set("biaoti", biaoti);
		saveGwRecord(gwINFO);
		listId = maxid;
		int[] intSign = {workflowId, maxid, 0, -1, -1, -1, -1};
		gwlistModifyInfo.add(intSign);
		signHaveTask(clerkid);
		if (!isTemp) {
			step = 1;
			String v = "insert into " + TableProcessName + " values("
					+ workflowId + "," + maxid + ",1," + actionid + ",-1,"
					+ taskId + ",'" + clerkid + "'," + userId + ",'"
					+ nowtime + "')";
			ExecSql(v);
			syncProcessTable(TableProcessName);
		}
		String v = "select controlname,controlid from gwformpermit where formid=" + formId;
		if (UserVar.getbVal(ItemVar.modiFormPermit)) {
			v = v + " and workflowid=" + workflowId;
		}
		aVar = queryRowAndCol(v);
		size1 = aVar.length;
		for (int j = 0; j < size1; j++) {
			ctrname = aVar[j][0].toString();
			if (ctrname.equals("gongwenfujian")) {
				ifHaveFj = true;
			}
			ctrid = IncString.formatInt(aVar[j][1].toString());
			ctrvalue = request.getParameter(ctrname);
			if (ctrvalue == null) {
				ctrvalue = "";
			}
			ctrvalue = IncString.ConvSqtoDq(ctrvalue);
			boolean isSelf = true;
			if (ctrname.startsWith("departmentadvice")) {
				ctrname = "personaladvice" + ctrname.substring(16);
				ctrid = getControlId(aVar, ctrname);
				ctrvalue = "";
				writePersonAdvice(maxid, thisYear, ctrname, ctrid, ctrvalue, nowtime);
				isSelf = false;
			}
			if (ctrname.startsWith("personaladvice") && isSelf) {
				ctrvalue = IncString.ConvSqtoDq(Parm.sVar(request, ctrname));
				String deptstr = "departmentadvice" + ctrname.substring(14);
				ctrname = deptstr;
				ctrid = getControlId(aVar, ctrname);
			}
			if (!ctrname.equals("doccontent") || docContentFlag != 1) {
				v = "insert into " + TableShotName + " values(" + workflowId
						+ "," + maxid + ",0," + ctrid + ",'" + ctrname
						+ "','" + ctrvalue + "'," + userId + ",'" + nowtime
						+ "')";
				ExecSql(v);
				if (!isTemp) {
					v = "insert into " + TableProcessName + " values ("
							+ workflowId + "," + maxid + ",1,2," + ctrid + ",'"
							+ ctrname + "','" + ctrvalue + "'," + userId + ",'"
							+ nowtime + "')";
					ExecSql(v);
				}
			}
		}
		if (ifHaveFj) {
			saveAttachment(maxid, localfilename);
		}
		if (beforeActionInfo != null && !beforeActionInfo.equals("")) {
			int tempbAction = bAction;
			bAction = 301;
			SpInfo[0] = beforeActionInfo;
			try {
				ExecBeforeAction(null);
			} catch (InterfaceException ex) {
				errorInfo = ex.getMessage();
			}
			bAction = tempbAction;
		}
	}

	private void saveGwRecord(MyHash parm) {
		HrDB hr = new HrDB(getCurPool());
		int startorid = IncString.formatInt(parm.get("startorid"));
		String startname = SqlSet.UserCname(startorid, this);
		int wfID = IncString.formatInt(parm.get("workflowid"));
		if (wfID <= 0) {
			return;
		}
		String tabName = "GWRecord";
		String[] wfArr = SqlSet.getWFinfo(wfID, this);
		int fID = -1;
		int listid = IncString.formatInt(parm.get("listid"));
		if (wfArr != null && wfArr.length >= 2) {
			fID = IncString.formatInt(wfArr[1]);
		}
		if (fID <= 0) {
			return;
		}
		String sql = "";
		String[] vals = {wfID + "", listid + "", fID + "", startorid + "", startname, Md5.date("yyyy"),
				parm.get("biaoti")};
		String insSQL = "insert into " + tabName
				+ "(workflowid,listid,formid,startorid,startorName,gwnd,title)values(" + "?,?,?,?,?,?,?"
				+ ")";
		try {
			sql = "delete from " + tabName + " where workflowid=" + wfID
					+ " and listid=" + listid;
			hr.myExec(sql);
		} catch (Exception ex) {
			// the delete fails when the table is missing, so create it
			Log.error(ex);
			String[][] gwRecordStruct = {{"workflowid", Constants.fieldTypeNumber, "10", "0", "1"},
					{"listid", Constants.fieldTypeNumber, "10", "0", "1"},
					{"formid", Constants.fieldTypeNumber, "10", "0", "1"},
					{"startorid", Constants.fieldTypeNumber, "10", "0", "0"},
					{"startorName", "varchar", "200", "0", "0"}, {"gwnd", Constants.fieldTypeNumber, "4", "0", "0"},
					{"title", "varchar", "500", "0", "0"}, {"by1", "varchar", "200", "1", "0"},
					{"by2", "varchar", "200", "1", "0"}, {"by3", "varchar", "200", "1", "0"}};
			if (!ifExistsTab(tabName)) {
				String createSQL = Constants.BuildCreateTabSql(tabName, gwRecordStruct);
				ExecSql(createSQL);
			}
		}
		ExecSql(insSQL, vals);
	}

	private void updateSnapshot(HttpServletRequest request, String TableShotName) {
		String[][] aVar = (String[][]) null;
		int size1 = 0;
		String ctrvalue = "";
		String oldctrvalue = "";
		String ctrname = "";
		int ctrid = -3;
		String sql;
		if (flowMode.equals("free")) {
			sql = "select controlname,controlid,controlvalue from  " + TableShotName
					+ "  where workflowid=" + workflowId + " and   listid=" + listId
					+ " and  snlist='0'";
		} else {
			String strtofind = permitTaskId + ",\u53ef\u5199";
			String strtofind2 = "";
			sql = "select gwfp.controlname,gwfp.controlid,tsn.controlvalue from gwformpermit gwfp,"
					+ TableShotName + " tsn " + " where gwfp.formid=" + formId + " and "
					+ " tsn.workflowid=" + workflowId + " and " + " tsn.listid=" + listId
					+ " and " + " tsn.listid=" + listId + " and "
					+ " tsn.controlname=gwfp.controlname and " + " tsn.snlist='0'" + " and "
					+ Constants.getLikeSql("gwfp.permission", strtofind, ";");
			if (UserVar.getbVal(ItemVar.modiFormPermit)) {
				sql = sql + " and gwfp.workflowid=" + workflowId;
			}
		}
		aVar = queryRowAndCol(sql);
		size1 = aVar.length;
		String yearnd = getYearOfTable(TableShotName);
		for (int h = 0; h < size1; h++) {
			ctrname = aVar[h][0];
			ctrid = IncString.formatInt(aVar[h][1].toString());
			oldctrvalue = aVar[h][2];
			ctrvalue = Parm.sVar(request, ctrname);
			if (!ctrname.startsWith("departmentadvice") && (sortNum <= 0 || ctrname.startsWith("personaladvice"))) {
				ctrvalue = IncString.ConvSqtoDq(ctrvalue);
				// a personal advice is appended to the matching department advice
				if (ctrname.startsWith("personaladvice")) {
					String deptstr = "departmentadvice" + ctrname.substring(14);
					String deptAdvice = getControlValue(aVar, deptstr);
					if (sortNum == 0) {
						deptAdvice = FormSpecail.getHQControlJavaScriptSetValue(gwStartNd, deptstr, deptAdvice, listId,
								sortNum, step, userId, 2, this);
					}
					if (deptAdvice.trim().length() > 0 && ctrvalue.trim().length() > 0) {
						deptAdvice = deptAdvice + "\r\n" + ctrvalue;
					} else {
						deptAdvice = ctrvalue;
					}
					ctrid = getControlId(aVar, ctrname);
					writePersonAdvice(listId, yearnd, ctrname, ctrid, ctrvalue, nowtime);
					ctrid = getControlId(aVar, deptstr);
					ctrname = deptstr;
					ctrvalue = deptAdvice;
				}
				if ((!flowMode.equals("free") || !ctrname.equals("doccontent") || docContentFlag != 1)
						&& !ctrvalue.equals(oldctrvalue)) {
					String sql_ex = "update " + TableShotName
							+ " set controlvalue='" + ctrvalue + "',writerid=" + userId
							+ ",writetime='" + nowtime + " ' where workflowid=" + workflowId
							+ " and listid=" + listId + " and controlname='" + ctrname
							+ "' and snlist='0'";
					ExecSql(sql_ex);
				}
			}
		}
	}

	private static String getYearOfTable(String TableNDName) {
		int posi = TableNDName.indexOf("_");
		String yearnd = Md5.date("yyyy");
		try {
			yearnd = TableNDName.substring(posi + 1);
		} catch (Exception ex) {
			Log.error("\u53d6\u5e74\u5ea6\u8868\u4e2d\u7684\u5e74\u5ea6\u9519\u8bef!! ");
		}
		return yearnd;
	}

	private int getControlId(String[][] arr, String ctrlName) {
		String val = "";
		int len = arr.length;
		if (len > 0) {
			for (int kp = 0; kp < len; kp++) {
				String tempName = arr[kp][0];
				if (tempName != null && tempName.trim().equalsIgnoreCase(ctrlName)) {
					val = arr[kp][1];
					break;
				}
			}
		}
		return IncString.formatInt(val);
	}
}
