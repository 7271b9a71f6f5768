package com.hr.oa;
import com.hr.basic.Parm;
import com.hr.gw.XMLDataToDB;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.wsgw.FormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 一般公文和收发公文提交处理类
 * 
 */
public class SaveFormData extends HrDB {
	private int taskId = -1;// 当前节点id
	private int workflowId = -1;// 流程id
	private int senderId = -1;// 当前操作人编号
	private int gwId = -1;// 当前文件编号
	private int step = -1;// 当前流程步骤
	private int currentManagerId = -1; // 当前填写意见等处人
	private String ftpDir = "";// 文件保存路径
	/**
	 * newListId and newWorkflowId stay 0 unless transferWorkflow gets them back from gwTogw.
	 */
	private int newListId = 0;
	private int newWorkflowId = 0;
	List gwlistModifyInfo = new ArrayList();// 自由签后修改状态变化信息记录
	int actiontotaskid = -2;// 下一节点
	int actionid = -2;// 下一节点
	int clerkid = -2;// 下一节点处理人
	String sClerkid = "";// 下一节点处理人
	String tempsqlbt = "";// 标题记录更新
	/**
	 * The time is taken once at construction, so every record written by one instance carries the
	 * same timestamp.
	 */
	String nowtime = getNowDayStr();// 当前时间
	String biaoti = "";// 标题

	/**
	 * 手写签章保存
	 * 
	 * @param GWID
	 * @param yearnd
	 * @param nowtime
	 * @param request
	 */
	private void savePicSigns(int GWID, String yearnd, String nowtime, HttpServletRequest request) {
		String PicSignInfoTab = "PicSignInfo";
		String sql = "";
		TableIndex index = new TableIndex(pool);
		String[] picvmlvaluearry = Parm.getValues(request, "picvmlvalue");
		String[] vmlimagenamearry = Parm.getValues(request, "vmlimagename");

		String[] picvmlidarry = Parm.getValues(request, "picvmlid");
		// The three request arrays are read in parallel. vmlimagename and picvmlid need at least
		// as many entries as picvmlvalue.
		int picvmlvaluearrylen = picvmlvaluearry.length;
		for (int i = 0; i < picvmlvaluearrylen; i++) {
			String vmlvalue = picvmlvaluearry[i].trim();
			String imgname = vmlimagenamearry[i];
			if (imgname.equals("")) {
				imgname = "nohighrunpic.gif";
			}
			int vmlid = IncString.formatInt(picvmlidarry[i]);
			int maxid = -1;
			// A picvmlid below 1 means a new signature: an empty value is skipped, anything else
			// inserts a row. A positive id names an existing row: an empty value deletes it,
			// anything else rewrites controlvalue.
			if (vmlid < 1) {
				if (vmlvalue.equals(""))
					continue;
				maxid = index.getOkMaxID(PicSignInfoTab, "RunOffice", "lsh");
				sql = new StringBuffer().append("insert into ").append(PicSignInfoTab).append("(lsh,workflowid,listid,step,gwnd,controlname,writerid,writetime)values(").append(maxid).append(",").append(workflowId).append(",").append(GWID).append(",").append(step)
						.append(",").append(yearnd).append(",'").append(imgname.replace("'", "''")).append("',").append(senderId).append(",'").append(nowtime).append("')").toString();
				try {
					// Any earlier rows with the same controlname are removed first, so each image
					// name keeps a single row.
					delSignPic(imgname, this);
					myExec(sql);
				} catch (Exception ex) {
					String[][] PicSignInfoTemple = { { "lsh", ConfigInfo.fieldTypeNumber, "9", "0", "1" }, { "workflowid", ConfigInfo.fieldTypeNumber, "9", "0", "0" }, { "listid", ConfigInfo.fieldTypeNumber, "9", "0", "0" }, { "gwnd", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
							{ "step", ConfigInfo.fieldTypeNumber, "9", "0", "0" }, { "controlname", "varchar", "100", "0", "0" }, { "controlvalue", Constants.fieldTypetext, "16", "1", "0" }, { "sourceimage", Constants.fieldTypeImage, "16", "1", "0" }, { "convertimage", Constants.fieldTypeImage, "16", "1", "0" },
							{ "writerid", ConfigInfo.fieldTypeNumber, "9", "1", "0" }, { "writetime", "varchar", "30", "1", "0" }, };
					ExecSql(Constants.BuildCreateTabSql(PicSignInfoTab, PicSignInfoTemple));
					ExecSql(sql);
				}
				// This drops the first four characters (expected "<DIV") and puts them back with
				// the new row key as dblsh. "<DIV id=a>" with maxid 7 becomes "<DIV dblsh=\"7\"
				// id=a>". The value is non-empty here, but a value shorter than four characters
				// throws.
				vmlvalue = new StringBuffer().append("<DIV dblsh=\"").append(maxid).append("\" ").append(vmlvalue.substring(4)).toString();
			} else {
				maxid = vmlid;
				if (vmlvalue.equals("")) {
					sql = new StringBuffer().append("delete from ").append(PicSignInfoTab).append(" where lsh=").append(vmlid).toString();
					ExecSql(sql);
					continue;
				}
			}
			// controlvalue is written for new and kept rows alike, after the row is known to
			// exist.
			ExecClob(new StringBuffer().append("where lsh=").append(maxid).append("").toString(), PicSignInfoTab, "controlvalue", vmlvalue);

			File docDir = new File(ftpDir, "RunOffice/docfile");
			File sourceFile = new File(ftpDir, new StringBuffer().append("RunOffice/docfile/").append(imgname).toString());
			boolean inDocDir = isWithinDir(docDir, sourceFile);
			// Upload failures are ignored. The row then keeps its text value without image data.
			if (inDocDir && sourceFile.exists()) {
				try {
					FileInputStream in = new FileInputStream(sourceFile);
					UpdateBlob(new StringBuffer().append("where lsh=").append(maxid).append("").toString(), PicSignInfoTab, "sourceimage", in);
					in.close();
				} catch (Exception ex1) {
				}
			}
			// The converted image is the source path plus ".png" and is checked against the
			// document directory again.
			File convertimageFile = new File(new StringBuffer().append(sourceFile.getAbsolutePath()).append(".png").toString());
			if (inDocDir && isWithinDir(docDir, convertimageFile) && convertimageFile.exists()) {
				try {
					FileInputStream in = new FileInputStream(convertimageFile);
					UpdateBlob(new StringBuffer().append("where lsh=").append(maxid).append("").toString(), PicSignInfoTab, "convertimage", in);
					in.close();
				} catch (Exception ex1) {
				}
			}
		}

	}

	/**
	 * 删除手写签章
	 * 
	 * @param imagename
	 *            签章名称
	 * @param op
	 *            数据库访问实例
	 */
	public static void delSignPic(String imagename, BaseDataOP op) {
		try {
			op.ExecSql(new StringBuffer().append("delete from PicSignInfo where controlname='").append(imagename.replace("'", "''")).append("'").toString());
		} catch (Exception ex) {
		}
	}

	/**
	 * 将存贮于数据库中的手写签章转存到硬盘
	 * 
	 * @param imagename
	 *            签章名称
	 * @param dir
	 *            目录
	 * @param op
	 *            数据库访问实例
	 */
	public static void copySignPicToDir(String imagename, String dir, BaseDataOP op) {
		try {
			File sourceFile = new File(dir, imagename);
			// The blobs are fetched only when the file is not already on disk and resolves inside
			// dir. A null dir is checked as "".
			if (!sourceFile.exists() && isWithinDir(new File(dir == null ? "" : dir), sourceFile)) {
				String safeName = imagename.replace("'", "''");
				op.getBlobToFile(new StringBuffer().append("select sourceimage from PicSignInfo where controlname='").append(safeName).append("'").toString(), sourceFile.getAbsolutePath());
				// The converted image is written beside the source as name + ".png", the same
				// naming savePicSigns reads.
				op.getBlobToFile(new StringBuffer().append("select convertimage from PicSignInfo where controlname='").append(safeName).append("'").toString(), new StringBuffer().append(sourceFile.getAbsolutePath()).append(".png").toString());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 保存业务表单数据
	 * 
	 * @param _UserId
	 *            当前操作人编号
	 * @param _WorkFlowId
	 *            当前流程编号
	 * @param _GWID
	 *            当前文件编号
	 * @param _GWYear
	 *            当前文件年份
	 * @param _ReceiveId
	 *            当前工作项接收部门/人
	 * @param _ReceiveTaskId
	 *            当前工作项节点
	 * @param _xmlstr
	 * @param _op
	 *            数据库访问实例
	 */
	public static void saveRelationShipData(int _UserId, int _WorkFlowId, int _GWID, int _GWYear, int _ReceiveId, int _ReceiveTaskId, String[] _xmlstr, BaseDataOP _op) {
		MyHash varhash = new MyHash();
		varhash.set("UserId", String.valueOf(_UserId));
		varhash.set("UserDeptId", String.valueOf(SqlSet.DeptOfMan(_UserId, _op)));
		varhash.set("WorkFlowId", String.valueOf(_WorkFlowId));
		varhash.set("GWID", String.valueOf(_GWID));
		varhash.set("GWYear", String.valueOf(_GWYear));
		// Ids above 10000 are passed through DeptOfMan to get a department. Smaller ids are used
		// as the department directly.
		varhash.set("ReceiveDeptId", _ReceiveId > 10000 ? String.valueOf(SqlSet.DeptOfMan(_ReceiveId, _op)) : String.valueOf(_ReceiveId));
		varhash.set("ReceiveId", String.valueOf(_ReceiveId));
		varhash.set("ReceiveTaskId", String.valueOf(_ReceiveTaskId));

		varhash.set("CurrDate", Md5.date("yyyy-MM-dd"));
		varhash.set("CurrDateTime", Md5.date("yyyy-MM-dd HH:mm:ss"));

		XMLDataToDB xmltodb = new XMLDataToDB(_op.getCurPool());
		xmltodb.setVars(varhash);
		// Each XML string is handled on its own. A failure is logged and the remaining strings are
		// still processed.
		for (int i = 0; i < _xmlstr.length; i++) {
			try {
				xmltodb.xmlDataToDB(_xmlstr[i]);
			} catch (Exception ex1) {
				ex1.printStackTrace();
				Log.error("SaveFromDate.isSaveRelationShipData", ex1);
			}
		}
	}

	/**
	 * web发布路径下的文档目录
	 * 
	 * @return String
	 */
	public static String getFtpDir(String _rootRealPath) {
		// The path is RunOffice/docfile under the given root, built with the platform separator
		// from d.fgh.
		return d.addPath(_rootRealPath, new StringBuffer().append("RunOffice").append(d.fgh()).append("docfile").toString());
	}

	/**
	 * 流程转向
	 * 
	 * @param request
	 * @throws OaException
	 */
	private void transferWorkflow(HttpServletRequest request) throws OaException, Exception {
		loadRequestParams(request);
		FormatUtil ft = new FormatUtil(pool, String.valueOf(workflowId), ftpDir);
		// The move needs an action row of actiontype 8 matching the current task, action and
		// target. A missing or non-positive nextworkflowid ends with error code 24.
		String sql = new StringBuffer().append("select nextworkflowid from action where workflowid=").append(workflowId).append(" and taskid=").append(taskId).append(" and id=").append(actionid).append(" and actiontype=8 and totaskid="
				+ actiontotaskid).toString();
		String toWorkFlowid = querySingleData(sql);
		int i_toWorkFlowid = IncString.formatInt(toWorkFlowid);
		if (i_toWorkFlowid > 0) {
			String gwnd = getGwYear("gwlist");
			try {
				MyHash mh = ft.gwTogw(String.valueOf(gwId), toWorkFlowid, gwnd, clerkid);
				newListId = mh.get("newListID", 0);
				newWorkflowId = mh.get("newWorkflowID", 0);
			} catch (Exception ex) {
				Log.error(new StringBuffer().append(ex).append(toWorkFlowid).append(gwnd).append(clerkid).toString());
				throw new OaException("转流程失败!! ", 24);
			}
		} else {
			throw new OaException("没有设置下一部的工作流,请与系统管理员联系！！  ", 24);
		}
	}

	public static MyHash cancelSeriousHuiqian(int UserId_sess, int wfID, int gwID, Object pool) {
		ManagerOfDept OP = new ManagerOfDept(pool);
		MyHash mh = new MyHash();
		String errIofo = "";

		boolean isSuccess = true;
		// infoArr is read by position, so the column order of this select must match the indexes
		// below.
		String sql = new StringBuffer().append("select handler as handler,year as nd,step,currenttaskid,actorid,status,limitdate from gwlist where workflowid=").append(wfID).append(" and sortnum=0 and id=").append(gwID).toString();

		String[] infoArr = OP.queryLine(sql);

		String s_handler = infoArr[0];
		String yearnd = infoArr[1];
		int CurStep = IncString.formatInt(infoArr[2]);
		int CurTaskID = IncString.formatInt(infoArr[3]);

		int clerkid = IncString.formatInt(infoArr[4]);
		int _clerkid = clerkid;

		int curStatus = IncString.formatInt(infoArr[5]);

		String currlimitdate = infoArr[6];
		// Documents not in status 23 return an empty hash that has no errIofo entry.
		if (curStatus != 23)
			return mh;// 不是串行会签直接返回

		MyHash mhash;
		try {
			mhash = getCurSeriousInfo(s_handler);
			int startID = IncString.formatInt(mhash.get("startor"));
			int preTaskID = IncString.formatInt(mhash.get("preTask"));
			String curTime = getNowDayStr();
			// This returns the document to the starter at preTask with status 2 and bumps step.
			// CurStep is raised in memory to match.
			sql = new StringBuffer().append("update gwlist set status=2,currenttaskid=").append(preTaskID).append(",actorid=").append(startID).append(",step=step+1,sendtime='").append(curTime).append("',receivedate='' where workflowid=").append(wfID).append(
					" and sortnum=0" + " and id=").append(gwID).toString();
			if (OP.ExecSql(sql)) {
				CurStep++;
				mh.set("CurrentTaskID", String.valueOf(preTaskID));
				String TableProcessName = new StringBuffer().append("GWPROCESS_").append(wfID).append("_").append(yearnd).toString();

				// clerkid is replaced only when getManagerIdOnlyOnce gives a value above 10000.
				// _clerkid keeps the stored actor for writeProcess_step.
				if (clerkid < 10000) {
					int tempClerkid = OP.getManagerIdOnlyOnce(clerkid);
					if (tempClerkid > 10000)
						clerkid = tempClerkid;
				}
				String sql_ex = new StringBuffer().append("insert into ").append(TableProcessName).append(" values(").append(wfID).append(",").append(gwID).append(",").append(CurStep).append(",232,-1," + CurTaskID).append(",'").append(UserId_sess).append("',").append(
						clerkid).append(",'").append(curTime).append("')").toString();

				OP.ExecSql(sql_ex);

				writeProcess_step(OP, wfID, gwID, 232, UserId_sess, _clerkid, CurTaskID, startID, preTaskID, CurStep, currlimitdate, TableProcessName);
			}
		} catch (Exception ex) {
			errIofo = "处理失败！！ ";
		}
		mh.set("errIofo", errIofo);
		return mh;
	}

	/*
	 * 是否有串行会签
	 */
	private boolean hasHuiqianSign() {
		boolean isHavedHuiqian = false;
		String sql = "select step,";
		sql = new StringBuffer().append("select  where workflowid=").append(workflowId).append(" and id=").append(gwId).append(" and status=18 and ").toString();
		return isHavedHuiqian;
	}

	/**
	 * 串行会签 OA
	 * 
	 * @param request
	 * @throws OaException
	 */
	public void seriousHuiqian(HttpServletRequest request) throws OaException {
		try {
			actionid = -actionid;

			int seriousAlert = 0;
			if (Parm.sVar(request, "mobileAlert").equals("mobile"))
				seriousAlert = 1;

			loadRequestParams(request);

			String v = new StringBuffer().append("select currenttaskid from gwlist  where workflowid=").append(workflowId).append(" and id=").append(gwId).append(" and sortnum=0").toString();
			String preTask = querySingleData(v);

			MyHash mh = new MyHash();
			mh.set("startor", String.valueOf(senderId));
			mh.set("begin", sClerkid);
			mh.set("end", normalizeClerkList(sClerkid));
			mh.set("preTask", preTask);
			mh.set("mobileAlert", new StringBuffer().append(seriousAlert).append("").toString());
			String addStr = buildSignString(mh);
			String[] arr = Md5.split(sClerkid, "_");

			// Nothing is updated when the list splits to null or holds no id above 0.
			if (arr != null) {
				int beginID = firstValidClerkId(arr);
				clerkid = beginID;
				if (beginID > 0) {
					v = new StringBuffer().append("update gwlist set ").append("senderid='").append(senderId).append("',actorid='").append(beginID).append("',step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate='',status=23 ").append(tempsqlbt)
							.append(",currenttaskid=").append(actiontotaskid).append(" where workflowid=").append(workflowId).append(" and id=").append(gwId).append(" and sortnum=0").toString();
					ExecSql(v);
					signHaveDown(null, addStr);
					int[] intSign = { workflowId, gwId, 0, beginID, 23, actiontotaskid, -1 };
					gwlistModifyInfo.add(intSign);
					String yearnd = getGwYear("GWLIST");
					String TableShotName = new StringBuffer().append("GWBROWSESHOT_").append(yearnd).toString();
					String TableProcessName = new StringBuffer().append("GWPROCESS_").append(workflowId).append("_").append(yearnd).toString();
					CreateTab(TableProcessName, "PROCESS");
					CreateTab(TableShotName, "SNAPSHOT");

					signHaveTask(beginID);

					saveProcessAndShot(request, TableProcessName, TableShotName);
					if (seriousAlert == 1)
						sendSeriousAlert(beginID);
				}
			}
		} catch (Exception ex) {
			throw new OaException(ex.getMessage(), 1);
		}
	}

	private void sendSeriousAlert(int clerkID) throws InterfaceException {
		// The title is wrapped in parentheses only when non-empty, so an empty title leaves no
		// "()" in the message.
		String tempTitle = biaoti;
		if (tempTitle != null && !tempTitle.equals(""))
			tempTitle = new StringBuffer().append("(").append(tempTitle).append(")").toString();
		try {
			SqlSet.mobileAlert(clerkID, "任务提醒", new StringBuffer().append("公文").append(tempTitle).append("待办").toString());
		} catch (InterfaceException ex) {
			throw ex;
		}
	}

	private String appendManagerToEnd(MyHash mh, String sClerkidStr, int CurrentManagerID) {
		String endStr = mh.get("end");
		sClerkidStr = normalizeClerkList(sClerkidStr);

		// The new list and the current manager go in front of the old end list.
		String newStr = new StringBuffer().append(sClerkidStr).append(CurrentManagerID).append("_").toString();

		// A joining "_" is added only when the old end list does not already start with one.
		if (endStr.trim().startsWith("_"))
			endStr = new StringBuffer().append(newStr).append(endStr).toString();
		else
			endStr = new StringBuffer().append(newStr).append("_").append(endStr).toString();
		mh.set("end", endStr);
		return buildSignString(mh);
	}

	/**
	 * 串行会签 再处理 OA
	 * 
	 * @param request
	 * @throws OaException
	 */
	public void seriousProcessAgain(HttpServletRequest request) throws OaException {
		// This method does not call loadRequestParams. workflowId, gwId, sClerkid and the other
		// fields must already be set on this instance.
		actionid = 23;
		String[] arr = Md5.split(sClerkid, "_");
		if (arr != null) {
			int beginID = firstValidClerkId(arr);
			clerkid = beginID;
			if (beginID > 0) {
				String s_Handler = loadHandler(workflowId, gwId, "gwlist");
				String newSignStr = "";
				MyHash mh = new MyHash();
				try {
					mh = getCurSeriousInfo(s_Handler);
				} catch (OaException ex) {
					throw ex;
				}
				newSignStr = appendManagerToEnd(mh, sClerkid, this.currentManagerId);
				int BeginPosition = IncString.formatInt(mh.get("BeginPosition"));
				int seriousAlert = IncString.formatNull(mh.get("mobileAlert"), 0);
				String lastStr = "";
				try {
					lastStr = mh.get("strOfAfterSign");
				} catch (Exception ex) {
				}
				// The current manager and then the sender are appended to the remaining list. With
				// "5,7,", manager 12 and sender 3, the result is "5,7,12,3,". Without the trailing
				// comma, "5,7" gives the same result.
				if (lastStr.endsWith(","))
					lastStr = lastStr + currentManagerId;
				else
					lastStr = lastStr + "," + currentManagerId;
				lastStr = lastStr + "," + senderId + ",";

				// The handler keeps everything before BeginPosition, then the new sign string,
				// then the tail.
				String dealedHandler = new StringBuffer().append(s_Handler.substring(0, BeginPosition)).append(newSignStr).append(lastStr).toString();

				String v = new StringBuffer().append("update gwlist set senderid='").append(senderId).append("',actorid='").append(beginID).append("',step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate=''").append(tempsqlbt).append(
						" where workflowid=").append(workflowId).append(" and id=").append(gwId).append(" and sortnum=0").toString();
				ExecSql(v);

				signHaveDown(dealedHandler, null);

				int[] intSign = { workflowId, gwId, 0, beginID, 23, actiontotaskid, -1 };
				gwlistModifyInfo.add(intSign);
				String yearnd = getGwYear("GWLIST");
				String TableShotName = new StringBuffer().append("GWBROWSESHOT_").append(yearnd).toString();
				String TableProcessName = new StringBuffer().append("GWPROCESS_").append(workflowId).append("_").append(yearnd).toString();
				CreateTab(TableProcessName, "PROCESS");
				CreateTab(TableShotName, "SNAPSHOT");
				signHaveTask(beginID);
				saveSnapshot(request, TableShotName);

				saveProcessAndShot(request, TableProcessName, TableShotName);
				if (seriousAlert == 1) {
					try {
						sendSeriousAlert(beginID);
					} catch (Exception ex) {
						throw new OaException(ex.getMessage(), 1);
					}
				}
			}
		}

	}

	/**
	 * 串行会签 OA
	 * 
	 * @param request
	 * @throws OaException
	 */
	public void seriousProcess(HttpServletRequest request) throws OaException {

		actionid = 23;
		String s_Handler = loadHandler(workflowId, gwId, "gwlist");
		String newSignStr = "";

		MyHash mh = new MyHash();
		try {
			mh = getCurSeriousInfo(s_Handler);
		} catch (OaException ex) {
			throw ex;
		}
		buildSignString(mh);
		int BeginPosition = IncString.formatInt(mh.get("BeginPosition"));
		int seriousAlert = IncString.formatNull(mh.get("mobileAlert"), 0);

		String dealedHandler = s_Handler;
		String endStr = mh.get("end");
		MyHash endMh = parseEndInfo(endStr);
		int nextManID = IncString.formatInt(endMh.get("nextManID"));
		clerkid = nextManID;

		try {
			newSignStr = buildSignStr(mh);
			String lastStr = "";
			try {
				lastStr = mh.get("strOfAfterSign");
			} catch (Exception ex) {
			}
			dealedHandler = new StringBuffer().append(s_Handler.substring(0, BeginPosition)).append(newSignStr).append(lastStr).toString();
			Log.error(new StringBuffer().append(newSignStr).append("=newSignStr").append(s_Handler).append("=s_Handler").append(nextManID).append("=nextManID").append(dealedHandler).append("=dealedHandler").toString());

			// A next man of -1 means the list is used up. The handler then gets no trailing entry.
			if (nextManID != -1)
				dealedHandler = new StringBuffer().append(dealedHandler).append(",").append(nextManID).append(",").toString();

		} catch (Exception ex) {
			Log.error(new StringBuffer().append(ex).append("  串行流发送失败,请与系统管理员联系").toString());
			throw new OaException("串行流发送失败,请与系统管理员联系!!  ", 6);
		}

		String sql = "";
		// When the list is used up, the document goes back to the starter with status 2 at
		// preTask. Otherwise only the actor changes and the status stays.
		if (nextManID == -1) {
			clerkid = IncString.formatInt(mh.get("startor"));
			sql = new StringBuffer().append("update gwlist set ").append("senderid='").append(senderId).append("',actorid=").append(clerkid).append(",step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate='',status=2 ").append(tempsqlbt)
					.append(",currenttaskid=").append(mh.get("preTask")).append(" where workflowid=").append(workflowId).append(" and id=").append(gwId).append(" and sortnum=0").toString();
			// This points the new task and the alert at the starter instead of -1.
			nextManID = clerkid;
		} else
			sql = new StringBuffer().append("update gwlist set ").append("senderid='").append(senderId).append("',actorid='").append(nextManID).append("',step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate='' ").append(tempsqlbt).append(
					" where workflowid=").append(workflowId).append(" and id=").append(gwId).append(" and sortnum=0").toString();

		ExecSql(sql);

		signHaveDown(dealedHandler, null);

		// Each entry is an int[7]: workflow, document, 0, actor, status, task, -1.
		int[] intSign = { workflowId, gwId, 0, clerkid, 2, -1, -1 };
		gwlistModifyInfo.add(intSign);
		String yearnd = getGwYear("GWLIST");
		String TableShotName = new StringBuffer().append("GWBROWSESHOT_").append(yearnd).toString();
		String TableProcessName = new StringBuffer().append("GWPROCESS_").append(workflowId).append("_").append(yearnd).toString();
		CreateTab(TableProcessName, "PROCESS");
		CreateTab(TableShotName, "SNAPSHOT");
		signHaveTask(nextManID);
		saveSnapshot(request, TableShotName);

		saveProcessAndShot(request, TableProcessName, TableShotName);
		if (seriousAlert == 1) {
			try {
				sendSeriousAlert(nextManID);
			} catch (Exception ex) {
				throw new OaException(ex.getMessage(), 1);
			}
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. For example,
	 * docfile/../a.gif becomes RunOffice/a.gif and fails. Any IOException counts as outside, so
	 * callers skip the file.
	 */
	private static boolean isWithinDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// Without the trailing separator, a sibling such as "docfile2/x.gif" would pass the
			// prefix test against "docfile".
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException ex) {
			return false;
		}
	}

	private static String buildSignStr(MyHash mh) {
		String endStr = mh.get("end");
		endStr = normalizeClerkList(endStr);
		mh.set("end", endStr);
		return buildSignString(mh);
	}

}
