package com.hr.oa;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.gw.GWInnerAdvice;
import com.hr.gw.GWSetZBR;
import com.hr.gw.WFAdvancedConfig;
import com.hr.io.BinaryIO;
import com.hr.message.M102;
import com.hr.message.MsgFactory;
import com.hr.message.MsgInterface;
import com.hr.message.MsgParmBean;
import com.hr.oa.expand.WFormSaveData;
import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.Str;
import com.hr.wsgw.FormatUtil;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public class SaveFormData extends HrDB {
	public String errorInfo = "";

	private String sessionOperation = null;

	private int sessionTaskId = -1;

	private int workflowId = -1;

	private int sessionUserId = -1;

	private int sessionManId = -1;

	private int gwListId = -1;

	private int sessionStep = -1;

	private int sortNum = -1;

	private int sessionActorId = -1;

	private String webPath = "";

	private String formatParam = "";

	public int disPatchForm(Session_Bean bean_sess,
			HttpServletRequest request) {
		PermitManager pm = new PermitManager(pool);
		if (!pm.abc()) {
			errorInfo = "正文上传不成功，可能网络有问题，请重新修改正文再发送！！";
			return -1;
		}
		int trueGwID = Parm.iVar(request, "listid");
		
		if (trueGwID < 1) {
			myselfDeptId=Parm.getValueInt(request, "myselfDept", -1);
		}
		fromSessionToVar(bean_sess);

		boolean sessionError = false;
		String SQL;
		if (trueGwID > 0) {
			if (trueGwID != gwListId) {
				Log.error((new StringBuffer()).append(trueGwID).append("!=")
						.append(gwListId).toString());
				sessionError = true;
			} else if (!sessionOperation.equals("toModify")) {
				SQL = (new StringBuffer())
						.append(
								"select actorid,currenttaskid,step,year,status,limitdate from GWLIST where workflowid=")
						.append(workflowId).append(" and id=").append(trueGwID)
						.append(" and sortnum=").append(sortNum).toString();
				gwInfo = queryLine(SQL);
				if (gwInfo != null) {
					int curDbActorid = IncString.formatInt(gwInfo[0]);
					int curDbTaskid = IncString.formatInt(gwInfo[1]);
					int curStep = IncString.formatInt(gwInfo[2]);
					int curstatus = IncString.formatInt(gwInfo[4]);
					if (curDbActorid != sessionActorId && curstatus != 6) {
						sessionError = true;
						Log
								.error((new StringBuffer())
										.append("错误处理 : 当前db中记录(")
										.append(curDbActorid).append(
												") 与下面相同吗?").append(
												"session中").append(
												sessionActorId).append(
												"当前db中任务ID记录(").append(curDbTaskid)
										.append(") 是否等于:").append(
												"session中").append(sessionTaskId)
										.toString());
					} else if (sessionStep != curStep) {
						sessionStep = curStep;
					}

					currGwDblimitdate = IncString.formatNull(gwInfo[5]);
					gwBeginYear = IncString.formatInt(gwInfo[3]);
				} else {
					Log.error((new StringBuffer()).append(SQL).append(
							"没有找到对应信息").toString());
					sessionError = true;
				}
			}
			if (sessionError) {
				errorInfo = "session错误或当前公文已被别人处理！！  ";
				return -21;
			}
		}
		boolean isExecNormalSend = true;
		boolean fileUpLoad = true;
		int returnvalue = 0;

		String ifHaveDmtZw = "";
		String temptClerkid = "";
		String CurrentZw = "";
		String sactiontotaskid = request.getParameter("actiontotaskid");
		String sactiontype = request.getParameter("actiontype");
		String sactionid = request.getParameter("actionid");
		temptClerkid = request.getParameter("clerkid");
		biaoti = request.getParameter("biaoti");
		if (sactiontotaskid == null && sactiontype == null && sactionid == null) {
			errorInfo = "session错误，请重新处理！！ ";
			return -22;
		}
		if (!sactiontotaskid.equals(""))
			actiontotaskid = IncString.formatInt(sactiontotaskid);
		if (!sactiontype.equals("")) {
			actiontype = IncString.formatInt(sactiontype);
		}
		if (!sactionid.equals("")) {
			actionid = IncString.formatInt(sactionid);

		}
		SpMess = IncString.formatNull(request.getParameter("personaladvice"));
		SpInfo[0] = SpMess;
		SpInfo[1] = IncString.formatNull(request.getParameter("buqi"));
		SpInfo[2] = IncString.formatNull(request.getParameter("zhongzhiqixian"));
		SpInfo[3] = IncString.formatNull(request.getParameter("SPJG"));

		SQL = (new StringBuffer()).append("select name from task where workflowid=")
				.append(workflowId).append(" and id=").append(sessionTaskId)
				.toString();
		String sql_task1 = (new StringBuffer())
				.append("select t.name,w.dealtype from task t left join(select roleid,by11 as dealtype from WFRoleForm where workflowid=")
				.append(workflowId).append(" and roleid=").append(
						actiontotaskid).append(") w on w.roleid=t.id").append(
						" where t.workflowid=").append(workflowId).append(
						" and t.id=").append(actiontotaskid).toString();
		String taskname = "";
		int filedealtype = 0;
		String vals[][] = queryRowAndCol(sql_task1);
		int valsLen = vals == null ? 0 : vals.length;
		if (valsLen > 0) {
			taskname = vals[0][0];
			filedealtype = IncString.formatNull(vals[0][1], 0);
		} else {
			taskname = IncString.formatNull(querySingleData(SQL));
		}

		SpInfo[4] = taskname;
		MyHash reqHash = buildRequestHash(request);
		FormatUtil fu = new FormatUtil(pool, String.valueOf(workflowId),
				formatParam);
		MyHash mappingResultHash = fu.getGwMappingHash(reqHash);

		levelflag = 1;
		limitdate = Parm.getValueStr(request, "gwdellimitdateval", "");
		filenumber = mappingResultHash.get("文件编号");
		String jinjichengdu = mappingResultHash.get("紧急程度");
		if (filedealtype == 3
				|| actiontype == 9
				|| (filedealtype == 0 && taskname.indexOf("阅") != -1)) {
			levelflag = 0;
		} else if (jinjichengdu.indexOf("急") != -1) {
			levelflag = 2;
		}
		String titleValue = mappingResultHash.get("标题");
		if (!titleValue.trim().equals(""))
			biaoti = titleValue;

		if (biaoti != null) {
			if (!biaoti.trim().equals("null")) {
				biaoti = Str.substring(biaoti, 400);
				tempsqlbt = (new StringBuffer()).append(",title='").append(
						biaoti.replace("'", "''")).append("'").toString();
			}
		} else {
			biaoti = "";
		}

		if (!filenumber.trim().equals("")) {

			tempsqlbt = (new StringBuffer()).append(tempsqlbt).append(
					",filenumber='").append(filenumber.replace("'", "''")).append("' ").toString();

		}

		if (actiontype != 17 && actiontype != 9) {
			tempsqlbt = (new StringBuffer()).append(tempsqlbt).append(
					",levelflag='").append(levelflag).append("'").toString();
		}

		int sendBatch = Parm.getValueInt(request, "sendBatch", -1);
		if (sendBatch == 1) {
			String batchsendxml = Parm.getValueStr(request, "batchsendxml", "");
			try {
				BathSubmit bathSubmit = new BathSubmit(pool, batchsendxml);

				String[] AllParallelActionSendto = bathSubmit
						.getAllParallelActionSendto();
				MyHash useridToActiontotaskid = bathSubmit
						.getHashOfUseridToActiontotaskid();
				if (AllParallelActionSendto != null) {
					int tempLevelFlag = levelflag;
					sendParallelActions(request, AllParallelActionSendto,useridToActiontotaskid, true, false);
					levelflag = tempLevelFlag;
				}

				String[] allcopySendto = bathSubmit.getAllCopyActionSendto();
				if (allcopySendto != null) {

					GWSetZBR op = new GWSetZBR(pool, gwListId, workflowId);

					try {
						op.sendGWToUsers(allcopySendto, sessionUserId, 9,
								sessionManId, sortNum);
					} catch (Exception ex2) {
						ex2.printStackTrace();
						errorInfo = (new StringBuffer()).append(
								"批量发送(抄送)错误！ ").append(ex2.getMessage())
								.toString();
						return -1;
					}
				}

				String alertUsers[][] = bathSubmit.getAlertUserInfo();
				if (alertUsers != null) {
					for (int i = 0; i < alertUsers.length; i++) {
						int msgtype = IncString.formatInt(alertUsers[i][0]);
						if (msgtype == 102) {
							M102 m12op = new M102();
							String alertuser = alertUsers[i][1];
							String alertmsg = alertUsers[i][2];
							if (!alertmsg.equals(""))
								m12op.sendMessage(m12op.getphoneNumbers(Md5
										.split(alertuser, ","), pool), alertmsg);
						} else {
							System.out.println("不支持信息类型：msgtype="
									+ msgtype);
						}
					}
				}

				boolean notNormalActionHiddengw = false;
				String parms[][] = bathSubmit.getParmInfo();
				if (parms != null) {
					for (int i = 0; i < parms.length; i++) {
						String parmname = parms[i][0];
						String parmvalue = parms[i][1];
						request.setAttribute(parmname, parmvalue);

						if (parmname.equals("notNormalActionHidden"))
							notNormalActionHiddengw = true;
					}
				}

				int tempToTaskid = bathSubmit.getNormalTotaskid();
				if (tempToTaskid > 0) {
					actiontype = bathSubmit.getNormalActionType();
					actiontotaskid = tempToTaskid;
					actionid = bathSubmit.getNormalActionid();
					temptClerkid = (new StringBuffer()).append(
							bathSubmit.getNormalActorid()).append("")
							.toString();
				} else {
					isExecNormalSend = false;
					sendNotNormal(request);
					if (notNormalActionHiddengw)
						(new GWSetZBR(pool, gwListId, workflowId))
								.setGwActorId();

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				errorInfo = (new StringBuffer()).append("批量发送错误！ ").append(
						ex.getMessage()).toString();
				return -1;
			}
		} else if (sendBatch == 2) {
			actiontype = -1;
		}
		if (actiontype == 2 || actiontype == 17) {
			if (levelflag != 0) {
				if (sortNum > 0) {
					if (limitdate.equals("")) {
						limitdate = currGwDblimitdate;
					}
				} else {
					limitdate = calcLimitDate(this,workflowId, gwListId, gwBeginYear, sessionTaskId,
							actiontotaskid, currGwDblimitdate, limitdate);
				}
			} else {
				limitdate = "";
			}

			if (actiontype == 2) {
				tempsqlbt = (new StringBuffer()).append(tempsqlbt).append(
						",limitdate='").append(limitdate.replace("'", "''")).append("' ")
						.toString();
			} else if (actiontype == 17) {
				if (currGwDblimitdate.equals("")) {
					tempsqlbt = (new StringBuffer()).append(tempsqlbt).append(
							",limitdate='").append(limitdate.replace("'", "''")).append("' ")
							.toString();
				}
			}

		} else if (levelflag == 0) {
			limitdate = "";
			tempsqlbt = (new StringBuffer()).append(tempsqlbt).append(
					",limitdate='").append(limitdate).append("' ").toString();

		}
		if (actiontype == 9 || actiontype == 17 || actiontype == 20
				|| actiontype == 23 || actiontype == 233 || actiontype == 234) {
			sClerkid = temptClerkid;
		} else {
			if (temptClerkid != null) {
				clerkid = IncString.formatInt(temptClerkid);
			}
		}
		localfilename = request.getParameter("localfilename");
		remotefn = request.getParameter("md5id");
		ifHaveDmtZw = request.getParameter("ifHaveDmtZw");
		sendall = request.getParameter("sendall");

		// 部门号流程自动编号的，需要进行控制。
		int DeptAutoSerios = IncString.formatNull(request
				.getParameter("DeptAutoSerios"), 0);
		if (DeptAutoSerios > 0) {
			String sql = "";
			int deptID = SqlSet.DeptOfMan(sessionManId, this);
			String tab_num = "AutoNumber";
			String autobh = null;
			if (!ifExistsTab(tab_num)) {
				// bianhaoCtrlID，普通编号用DeptAutoSerios
				sql = (new StringBuffer()).append("create table ").append(
						tab_num).append("(").append("deptid ").append(
						Constants.fieldTypeNumber).append("(15,0) not null,")
						.append("bianhaoCtrlID varchar(30) not null,").append(
								"workflowid ").append(
								Constants.fieldTypeNumber).append("(9,0) not null,").append("number ").append(
								Constants.fieldTypeNumber).append("(15,0) not null,")
						.append("curentBh varchar(10) null,").append(
								"by1 varchar(8) null,").append(
								"primary Key(deptid,number,workflowid)").append(")")
						.toString();
				ExecSql(sql);
			}
			sql = (new StringBuffer())
					.append("select max(number) from ").append(tab_num).append(" where workflowid=")
					.append(workflowId).append(" and deptid=").append(deptID)
					.append(" and bianhaoCtrlID='DeptAutoSerios'").toString();
			autobh = querySingleData(sql);
			if (autobh == null) {
				sql = (new StringBuffer())
						.append("insert into ").append(tab_num).append(" (deptid,bianhaoCtrlID,workflowid,number) values(")
						.append(deptID).append(",'DeptAutoSerios',")
						.append(workflowId).append(",").append(DeptAutoSerios)
						.append(")").toString();
				ExecSql(sql);
			} else {
				int curMax = IncString.formatNull(autobh, 0);
				if (DeptAutoSerios > curMax) {
					sql = (new StringBuffer()).append(" update ").append(
							tab_num).append(" ").append("set number=").append(
							DeptAutoSerios).append(" ").append(
							"where workflowid=").append(workflowId).append(
							" and deptid=").append(deptID).append(
							" and bianhaoCtrlID='DeptAutoSerios' ").toString();

					ExecSql(sql);
				}

			}

		}

		if (actiontype != 7 && actiontype != 10 && actiontype != 11
				&& !(actiontype == 9 && sendall != null && (sendall
						.equals("yes") || sendall.equals("group")))) {
			if (ifHaveDmtZw != null) {
				if (ifHaveDmtZw.equals("yes")) {
					ToDealUploadFtpFile upLoad = new ToDealUploadFtpFile();
					fileUpLoad = upLoad.SaveAsFile(getGpkSavePath(), webPath,
							actiontype, localfilename, remotefn);
					CurrentZw = upLoad.CurrentZw;
				}

			}
		}

		if (!isExecNormalSend) {
			if (!fileUpLoad) {
				errorInfo = "文件正文处理不成功！！  ";
				return -1;
			} else {
				return 0;
			}
		}

		if (fileUpLoad) {

			try {
				preSaveProcess(request);
			} catch (Exception ex) {
			}

			SpInfo[5] = IncString.formatNull(CurrentZw);
			SpInfo[6] = localfilename;

			if (bAction != 0 && bAction != 301) {
				try {
					ExecBeforeAction(request);
				} catch (InterfaceException ex) {
					errorInfo = ex.getMessage();
					returnvalue = -23;
				}
			}

			boolean execactiontype = true;
			// 只有 21、23 两种动作之后才检查会签
			boolean execHuiqian = false;
			switch (actiontype) {
			case 0:
				try {
					handleAction0(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -1;
				}
				break;
			case 7:
				try {
					handleAction7(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -7;
				}
				execactiontype = false;
				break;

			case 10:
				try {
					handleAction10(request, false);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -7;
				}
				break;
			case 11:
				handleAction11(request);
				execactiontype = false;
				break;
			case 16:
				try {
					handleAction10(request, true);
				} catch (Exception ex) {
					ex.printStackTrace();
					errorInfo = ex.getMessage();
					returnvalue = -16;
				}
				break;
			case 14:
				handleAction14(request);
				execactiontype = false;
				break;

			case 17:
				try {
					handleAction17(request);
					if (sortNum == 0) {
						updateGwStatus(1);
					}
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -17;
				}
				break;
			case 18:
				handleAction18(request,bean_sess);
				updateGwStatus(2);
				break;

			case 1:

				try {
					handleAction1(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -1;
				}
				break;

			case 23:
				execHuiqian = true;
				break;
			case 20:
				try {
					handleAction20(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -10;
				}
				break;
				
			case 21: // 公文发送
				try {
					handleAction21(request);
				} catch (Exception ex) {
					returnvalue = -10;
					errorInfo = "公文发送失败,请重新发送!  ";
				}
				execHuiqian = true;
				break;
			case 24:
				execactiontype = false;
				try {
					handleAction24(request);
				} catch (OaException ex) {
					returnvalue = -24;
					errorInfo = ex.getMessage();
				} catch (Exception ex1) {
					returnvalue = -24;
					errorInfo = ex1.getMessage();
				}

				break;
			case 3:
				try {
					handleAction3(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -5;
				}
				break;
			case 233:

				try {
					seriousProcessAgain(request);
				} catch (OaException ex) {
					returnvalue = -231;
					errorInfo = ex.getMessage();
				}
				break;

			case 2:
				

				 String actionName=null;
				 int oldActionid=actionid;
				 if(actionid>0){
					 String sql="select name from action where workflowid="+workflowId+" and id="+actionid;
					 actionName=querySingleData("name", sql);
					 
				 }
				 if(actionName!=null && actionName.endsWith("归档")){
					 actionid=6;
					 try {
							archiveAction(request, true);
						} catch (Exception ex3) {
							ex3.printStackTrace();
							errorInfo = ex3.getMessage();
							returnvalue = -6;
						}
				 }else{
				     actionid = -actionid;
				    try {
					   handleAction2Normal(request);
				   } catch (Exception ex) {
					ex.printStackTrace();
					errorInfo = ex.getMessage();
					returnvalue = -24;
				}
			}
				break;

			case 6: // 归档
				try {
					archiveAction(request, false);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -6;
				}
				break;
			case 5:
				try {
					sendNotNormal(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -5;
				}
				break;
			case 9:
				try {
					doFileAction(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -9;
				}
				execactiontype = false;
				break;

			case 4:
			case 12:
			case 13:
			case 8:
			case 15:
				break;
			case 234:

				try {
					doFileAction(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -9;
				}
				execactiontype = false;
				break;
			case 231:

				try {
					seriousProcess(request);
				} catch (OaException ex) {
					returnvalue = -231;
					errorInfo = ex.getMessage();
				}
				break;
			default:
				execactiontype = false;
			}

			if (execHuiqian) {
				if (!(isSeriousDone()))
					try {
						seriousHuiqian(request);
					} catch (OaException ex) {
						returnvalue = -23;
						errorInfo = ex.getMessage();
					}
			}

			if (execactiontype) {
				int gwNd = IncString.formatInt(getGwYear("GWLIST"));
				if (gwNd > 0) {
					SQL = "update GWLIST set firstlimitdate=?,firstlimitrole=?,firstlimitsend=?,firstlimitreceive=? where id="
							+ gwListId + " and sortnum=0";
					String values[] = { null, null, null, null };
					MyHash hash = getGWLimitInfo(this, workflowId, gwListId,
							gwNd);
					if (hash != null) {
						String firstSetLimitdate = hash
								.get("firstSetLimitdate");
						int firstSetLimitdateTask = hash.get(
								"firstSetLimitdateTask", -1);
						int firstSetLimitdateSendUser = hash.get(
								"firstSetLimitdateSendUser", -1);
						int firstSetLimitdateReceiveUser = hash.get(
								"firstSetLimitdateReceiveUser", -1);
						values = new String[] {
								firstSetLimitdate,
								String.valueOf(firstSetLimitdateTask),
								String.valueOf(firstSetLimitdateSendUser),
								String.valueOf(firstSetLimitdateReceiveUser) };
					}
					ExecSql(SQL, values);
				}
			}

			if (eAction != 0) {
				try {
					ExecEndAction(request);
				} catch (InterfaceException ex) {
					returnvalue = -1;
					errorInfo = ex.getMessage();
				}
			}

			if (piShiUseHandWrite && actiontype != 7 && actiontype != 11) {

				String yearnd = Md5.date("yyyy");
				if (trueGwID > 0) {
					yearnd = getGwYear("GWLIST");
				}
				String[] vmlvaluearry = Parm.getValues(request, "vmlvalue");
				int len = vmlvaluearry.length;
				String vmlvalue = "";
				for (int i = 0; i < len; i++) {
					vmlvalue = (new StringBuffer()).append(vmlvalue).append(
							vmlvaluearry[i]).toString();
				}

				writePersonAdvice(gwListId, yearnd, "piShiUseHandWrite", -1,
						vmlvalue, nowtime);

				writeVmlAdvice(gwListId, yearnd, nowtime, request);
			}

			// 处理套红前正文附件。
			File addreadbeforDoc = new File(Parm.addPath(webPath,
					(new StringBuffer()).append("docfile/addreadbefor").append(
							remotefn).toString()));
			if (addreadbeforDoc.exists()) {
				String fjfileSavePath = Parm.addPath(this.getGpkSavePath(),
						(new StringBuffer()).append("gwfj").append(Parm.fgh())
								.append(gwBeginYear).toString());

				String fjename = (new StringBuffer()).append(
						addreadbeforDoc.getName()).append(".dat").toString();
				String addreadbeforDoctargetFjFile = Parm.addPath(
						fjfileSavePath, fjename);
				if (BinaryIO.copy(addreadbeforDoc.getAbsolutePath(),
						addreadbeforDoctargetFjFile)) {
					if (UserVar.getbVal("AddRedBakToGWFJ")) {
						String gwfjtname = (new StringBuffer()).append("GWFJ_")
								.append(gwBeginYear).toString();
						insertFj(gwfjtname, -1, workflowId, gwListId,
								localfilename, fjename, "套红头前正文.doc");
					}
				}
			}

			if (bean_sess.getCurrentListID_Sess() < 1) {
				bean_sess.setCurrentListID_Sess(gwListId);
			}

			bean_sess.setOtherPro("bAction", String.valueOf(bAction));
			bean_sess.setOtherPro("eAction", String.valueOf(eAction));
			WFAdvancedConfig wfconfop = new WFAdvancedConfig(pool, workflowId,
					gwListId, 0, sessionManId);
			Object eventImplObj = wfconfop.execWFEvent("更新表单", 1, -1);
			if (eventImplObj != null
					&& (eventImplObj instanceof WFormSaveData)) {
				String gwYear = getGwYear("GWLIST");
				bean_sess.setOtherPro("gwYear", gwYear);
				try {
					((WFormSaveData) eventImplObj).exec(bean_sess, request,
							pool);
				} catch (Exception ex3) {
					ex3.printStackTrace();
					Log.error(ex3);
					returnvalue = -11;
					errorInfo = (new StringBuffer()).append("处理表单更新实现类错误 ！！  ")
							.append(ex3.getMessage()).toString();
				}
			}

			String innerAdviceContent = Parm.getValueStr(request,
					"innerAdviceContent", "").trim();
			if (!innerAdviceContent.equals("")) {
				int innerAdviceViewPermit = Parm.getValueInt(request,
						"innerAdviceViewPermit", 3);
				GWInnerAdvice innerbbs = new GWInnerAdvice(pool, workflowId,
						gwListId);
				innerbbs.writeGwAdvice(sessionStep, deptId_sess,
						orgId_sess, sessionManId, sessionUserId, clerkid,
						actiontotaskid, innerAdviceViewPermit,
						innerAdviceContent);
			}

			
			int issendsms = Parm.getValueInt(request,
					"sendsmstoreceiveuser", -1);
			if (issendsms == 1){

				try {
					String msg_content = Parm.getValueStr(request,
							"sendsmstoreceiveusercontent", "").trim();
					if (!msg_content.equals("")) {
						MsgParmBean MB = new MsgParmBean();
						MsgInterface MI = MsgFactory.getMsgInterface();
						String receives[] = null;
						if (actiontype == 2) {
							receives = new String[] { String.valueOf(clerkid) };
						} else {
							receives = Md5.split(sClerkid, "_");
						}
						int receiveLen = receives == null ? 0 : receives.length;
						MB.set("msg_content", msg_content);
						MB.set("msg_title", "公文待办提示");
						for (int i = 0; i < receiveLen; i++) {
							MB.set("clerkID", receives[i]);
							MI.sendMess(MB, "102");
						}
					}
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}

			}

			if (Parm.getValueInt(request, "isSaveRelationShipData", -1) == 1) {
				if (Parm.getValueInt(request, "eventActionId", -1) == 0
						|| Parm.getValueInt(request, "eventActionId", -1) == IncString
								.formatNull(sactionid, 0)) {

					String[] xmlstr = Parm.getValues(request,
							"relationShipXMLData");
					saveRelationShipData(sessionManId, workflowId, gwListId,
							gwBeginYear, clerkid, actiontotaskid, xmlstr, this
					);
				}
			}
			return returnvalue;

		} else {
			returnvalue = -1;
			errorInfo = "文件正文处理不成功！！  ";
			return returnvalue;
		}

	}
	
	int actiontotaskid = -2;

	int actiontype = -2;

	int actionid = -2;

	int clerkid = -2;

	String sClerkid = "";

	int bAction = 0;

	int eAction = 0;
 
	String tempsqlbt = "";

	String localfilename = "";

	String remotefn = "";

	String SpMess = "";

	String SpInfo[] = new String[7];

	String sendall = null;

	String nowtime = getNowDayStr();

	String gwInfo[] = null;

	int gwBeginYear = IncString.formatInt(Md5.date("yyyy"));

	String biaoti = "";

	int levelflag = 1;

	String limitdate = "";

	String filenumber = "";
 
	String currGwDblimitdate = "";

	boolean piShiUseHandWrite = UserVar.getbVal("piShiUseHandWrite");
	
	int deptId_sess=-1;
	
	int orgId_sess=-1;
	
	int myselfDeptId=-1;

}
