/*
 * Processes one submit of a document workflow form. disPatchForm loads session values into fields
 * through fromSessionToVar, checks them against the GWLIST row, gathers extra column assignments
 * in tempsqlbt, stores the uploaded body, then switches on actiontype to one handler. Handlers
 * usually save the form, update the gwlist row, extend its handler column with signHaveDown, alert
 * the receiver with signHaveTask and log a step with saveControlData. They share state only
 * through fields such as currentListId, currentStep, clerkid, actionid and limitdate, so the order
 * of calls matters. CreateTab builds year-suffixed tables on demand, and static helpers parse the
 * serial co-sign marker kept in the handler text.
 */
package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.admin.PermitOP;
import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.gw.GWInnerAdvice;
import com.hr.gw.GWSetZBR;
import com.hr.gw.GwList;
import com.hr.gw.WFAdvancedConfig;
import com.hr.gw.XMLDataToDB;
import com.hr.io.BinaryIO;
import com.hr.message.ContentType;
import com.hr.message.M102;
import com.hr.message.MsgFactory;
import com.hr.message.MsgInterface;
import com.hr.message.MsgParmBean;
import com.hr.oa.expand.GWControlOP;
import com.hr.oa.expand.WFormSaveData;
import com.hr.path.Path;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.Str;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.wsgw.FormatUtil;
import com.hr.wsgw.GwToQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

//公文操作
/**
 * 一般公文和收发公文提交处理类
 * 
 */
public class SaveFormData extends HrDB {    
	//存放错误信息，一般需要返回给用户看
	public String errorInfo = "";
	/**
	 * Read only by insertFj. When true, new attachment rows get the flag "1"; otherwise they get
	 * "n".
	 */
	public boolean isZL = false;
	/**
	 * Set by sendToQueueForClerks and sendToQueueForNode. It holds the exception message, or a
	 * note when no recipient or node was found. The empty-recipient case throws nothing, so
	 * disPatchForm still returns success and only this field shows the problem.
	 */
	public String sendToQueueError = "";
	
	private String gwSendTarget = null;
	private int gwNodeId = -1;
	
	private int gwFlowId = -1;
	private int gwPageId = -1;
	private int gwStepId = -1;
	private int gwOwnerId = -1;
	private int gwPrevId = -1;
	
	private String gwNoteText = null;
	private int gwSortNo = -1;
	private int gwCopyNo = -1;
	
	private String gwFormCode = null;
	private String gwFormName = null;
	private int gwVersion = -1;
	private int gwRevision = -1;
	private int gwStatusCode = -1;
	private int gwDefaultLevel = 1;
	
	private String gwRemark = "";
	private String gwSourceTag = "";
	private String gwExtraInfo = "";
	//公文起始年份，默认为当前年份
	public int gwStartNd = IncString.formatInt(Md5.date("yyyy"));
	
	private String gwSignature = "";
	private int gwPendingCount = 0;
	private int gwReadCount = 0;
	
    /**
     * 用于存放页面表单修改操作之后的信息，在数据提交之后，统一处理相关的辅助信息。
     * 该对象中保存的 int[]格式为：{ workflowId, listId, sortNum, newCurrActorId,
     * action_type, toTaskId, -1 };
     */
	List gwlistModifyInfo = new ArrayList();
	  
	int dateTime = 0;
	
	/**
	 * Target task id taken from the request parameter "actiontotaskid". The value -2 means no
	 * value has been parsed yet. Batch submits, runActionSetup, returnNoModi and finishHuiqian may
	 * replace it. updateGwList and writeProcessStep write it as the new currenttaskid and
	 * receiveTask.
	 */
	int actiontotaskid = -2;
	
	/**
	 * Chooses the branch of the switch in disPatchForm. A batch submit can replace it with the
	 * batch's normal action type. sendBatch 2 and merge actions in runActionSetup set it to -1,
	 * and -1 falls through to the default branch, so no handler runs.
	 */
	int actiontype = -2; //动作的类型
	
	/**
	 * Each handler overwrites this id with its own code (0, 1, 3, 6, 9, 16, 17, 18, 20, 21 …) or
	 * negates it. writeProcess_step treats a negative value as a normal transition and looks up
	 * the task and action names under its absolute value.
	 */
	int actionid = -2;   //动作的ID
	
	/**
	 * Single receiver of the action: the next actor written to gwlist.actorid and to the process
	 * log. It is -2 until it is parsed from "clerkid". Handlers such as sendFormFromSender,
	 * returnNoModi and seriousProcess recompute it themselves.
	 */
	int clerkid  = -2;   //动作的操作员ID
	
	/**
	 * Raw '_'-separated receiver list. disPatchForm fills it for the multi-receiver action types
	 * 9, 17, 20, 23, 233 and 234; all other action types parse the request value into clerkid
	 * instead.
	 */
	String sClerkid = "";
	
	/**
	 * Ids of the custom actions run before (bAction) and after (eAction) the main handler.
	 * runActionSetup parses them from the action row's interface text "b;e", so "12;0" gives 12
	 * and 0. A value of 0 means none. 301 is the id saveNewGw uses for its infoSign hook.
	 */
	int bAction=0;
	int eAction=0;
	/**
	 * Extra ", column=value" assignments that are appended to gwlist update statements, for
	 * example ",title='…',filenumber='…',levelflag='1'". Every piece must begin with a comma,
	 * because saveForm places the fragment straight after "set id=id".
	 */
	String tempsqlbt = "";
	
	String localfilename = "";//上传之后的本地存储名
	String remotefn = "";		//页面上传的远端文件名	
	String SpMess = "";//存储签片的记录信息
	/**
	 * Seven values handed to CustomAction: [0] personal advice, [1] buqi, [2] zhongzhiqixian, [3]
	 * SPJG, [4] target task name, [5] current body name from the upload, [6] localfilename.
	 * saveNewGw puts infoSign into slot 0 for its hook.
	 */
	String[] SpInfo = new String[7];
	String departmentadvice = "";
	
	/**
	 * Request value "sendall". With "yes" or "group" on action 9, disPatchForm skips the body
	 * upload and handleSend skips saveForm. With "yes", handleSend also resets currentTaskId from
	 * the archive row.
	 */
	String sendall = null;

	/**
	 * saveNewGw sets this when the form has a "gongwenfujian" control. ensureGwfjTab then links
	 * the uploaded attachments to the new document id.
	 */
	boolean ifHaveFj = false;
	
	/**
	 * Computed once when the instance is built. Every sendtime, writetime and log timestamp
	 * written during this submit therefore carries the same minute.
	 */
	String nowtime = getNowDayStr();
	/**
	 * Row read by disPatchForm: actorid, currenttaskid, step, year, status, limitdate.
	 * sendToClerks reads gwInfo[0] as the current actor. sfDeleteCopy replaces it with a
	 * title/sender row.
	 */
	String[] gwInfo = null;
	/**
	 * Cache behind getGwYear(String). The value -1 means not loaded. disPatchForm fills it from
	 * GWLIST.year, so later table names use the document's year and not the current one.
	 */
	int gwBeginYear = -1;
	String biaoti = "";
	
	
	//*************************************
	//紧急程度，默认为 1
	int levelflag = 1;
	//处理时限
	String limitdate = "";
	//原始编号
	String filenumber = "";
	//原定处理时限
	String currGwDblimitdate = "";
	
	//***************************
	boolean piShiUseHandWrite = UserVar.getbVal("piShiUseHandWrite");// 是否批示使用手写
	MyHash pishihash = new MyHash();

	/**
	 * Department and company written with new gwlist rows. fromSessionToVar fills them and falls
	 * back to lookups when the session has none.
	 */
	int deptId_sess=-1;
	int orgId_sess=-1;
	/**
	 * Department chosen on the page. It is read only for new documents (listid < 1). When
	 * positive, fromSessionToVar uses it instead of the session department and clears orgId_sess
	 * so that the company is looked up again.
	 */
	int myselfDeptId = -1;

    /**
     * The fields from here down to rootRealPath are copied from Session_Bean by fromSessionToVar.
     * currentListId 0 means a new document. currentSortnum 0 is the main gwlist row, and larger
     * values are copy or parallel rows. currentManagerId is the actor id the session expects to
     * find in gwlist.actorid.
     */
    private String currentSess = null;
    private int currentTaskId = -1;
    private int currentWorkflowId = -1;
    private int currentRoleId = -1;
    private int userId = -1;
    private int currentListId = -1;
    private int currentStatus = -1;
    private String userFromWhere = null;
    private int currentFormId = -1;
    private int currentStep = -1;
    private String cnName = null;
    private String userName = null;
    private int currentSortnum = -1;
    private int currentManagerId = -1;
    private int historyYear = -1;
    /**
     * When 1, the body control "doccontent" is not written to the snapshot (always in saveNewGw,
     * and in updateSnapshot for free workflows).
     */
    private int currentDocReadonly = 1;
    /**
     * "free" makes updateSnapshot update every snapshot control instead of only those the role may
     * write.
     */
    private String workFlowType = "";
    private String ftpUrl = "";
    private String infoSign = "";
    private String rootRealPath = "";
	/**
	 * Starts empty, and nothing shown here sets it. GwToQueue receives it as it stands.
	 */
	private String queueName="";  //消息队列的名称

	/**
	 * newListID and newWorkflowID stay 0 unless transferWorkflow gets them back from gwTogw.
	 */
	/*
	 * newListID--在该表单中所建的文件列表的个数
	 * newWorkflowID--新建的文件类型ID
	 */
	private int newListID=0;
	private int newWorkflowID=0;

    /**
     * The connection pool goes to HrDB. Every helper object built later (FormatUtil, TableIndex,
     * CustomAction …) is created from the same pool.
     */
    public SaveFormData(Object pool) {
        super(pool);
    }

    /**
     * *************************************************
     * 公用函数区间
     **************************************************
     */

    //检测同一流程下公文编号是否重复，重复时抛出异常
    //laiwenBHCtrl 要检测编号的字段名, laiwen_bianhao 要检测的编号值, CurrentWorkflowID 流程ID
    public static void checkBianhaoIsDoubleErr(String laiwenBHCtrl, String laiwen_bianhao, int CurrentWorkflowID, BaseDataOP op) throws Exception {
        // Builds a LIKE filter on controlvalue and looks for another document of the same workflow
        // in this year's snapshot table. If one is found it throws an Exception whose message
        // names that document's title. An empty number skips the check.
        String errorInfo = "";
        
    	// Only fir is used. It decides whether the number is matched whole or piece by piece
    	// around '['.
    	int fir = laiwen_bianhao.indexOf("[");
    	int sec = laiwen_bianhao.indexOf("]");
    	
        String sqlStr = " ";
        if (!laiwen_bianhao.equals("")) {
        	sqlStr = " and controlvalue like '" + quoteSqlText(laiwen_bianhao) + "' ";
        	// Each '['-separated piece becomes its own LIKE. The first must be a prefix, the last
        	// a suffix and the middle ones anywhere. For pieces p0, p1, p2 this gives "like 'p0%'
        	// and like '%p1%' and like '%p2'". The y==0 branch replaces the whole-number clause
        	// that was set above.
        	if(fir!=-1){//含"["的编号按"["分段模糊匹配
        		String[] arrBh = Md5.split(laiwen_bianhao, "[");
        		if(arrBh!=null){
        			int arrLen = arrBh.length;
        			for(int y=0 ;y < arrLen; y++){
        				String Str = quoteSqlText(arrBh[y]);
        				if(y ==0){
        					sqlStr = " and controlvalue like '" + Str + "%' ";
        				}else if(y == arrLen-1){
        					sqlStr = sqlStr + " and controlvalue like '%" + Str + "' ";
        				}else{
        					sqlStr = sqlStr + " and controlvalue like '%" + Str + "%' ";
        				}
        			}
        		} 
        	}
	
            //判断是否重复，记录在哪个表
            String shotTab = "GWBROWSESHOT_" + Md5.date("yyyy");
            String sqlDoble = "select listid from " + tab.get(shotTab,"runoffice") + " where " + " workflowid=" + CurrentWorkflowID
                                + sqlStr + " and controlname='" + quoteSqlText(laiwenBHCtrl) + "'";
            // Any listid above 0 is treated as a duplicate. The check does not exclude the current
            // document's own id.
            int oldListid = IncString.formatInt(op.querySingleData(sqlDoble));

            if (oldListid > 0) {//已存在相同编号的公文，取其标题用于提示

                // Reads the colliding document's "biaoti" control so that the error message can
                // name it.
                sqlDoble = "select controlvalue from " + tab.get(shotTab,"runoffice") + " where listid=" + oldListid + " and controlname like 'biaoti'";
                String add = IncString.formatNull(op.querySingleData(sqlDoble));
                if (add != null && !add.equals("")) {
                    add = "与（" + add + "）";
                }

                errorInfo = "公文编号" + add + "重复，不允许再次录入！！  ";
                throw new Exception(errorInfo);
            }

        }


    }

    //将文本中的单引号转义后用于SQL字符串常量
    private static String quoteSqlText(String s) {
        // Doubles every single quote so the text can sit inside a quoted SQL literal; "O'K"
        // becomes "O''K". Null stays null.
        return s == null ? null : s.replace("'", "''");
    }

	/**
	 * Returns 0 on success. Early exits return -1 (permit check, upload or batch failure), -21
	 * (session or row mismatch) and -22 (no action parameters). Each handler branch stores its own
	 * negative code and message in errorInfo. Later steps may overwrite both, so the last failure
	 * wins.
	 */
	public int disPatchForm(Session_Bean bean_sess,
			HttpServletRequest request) {
		// When pm.abc() returns false the method stops with -1 and nothing is read or written.
		PermitManager pm = new PermitManager(pool);
		if (!pm.abc()) {
			errorInfo = "正文上传不成功，可能网络有问题，请重新修改正文再发送！！";
			return -1;
		}
		// The listid from the request. Values below 1 mean a new document, the only case that
		// reads the page's myselfDept.
		int trueGwID = Parm.iVar(request, "listid");
		
		if (trueGwID < 1) {
			myselfDeptId=Parm.getValueInt(request, "myselfDept", -1);
		}
		// Must run after myselfDeptId is set, because fromSessionToVar uses it to choose
		// deptId_sess.
		fromSessionToVar(bean_sess);

		boolean sessionError = false;
		String SQL;
		if (trueGwID > 0) {
			// A listid that differs from the session's list means the page belongs to another
			// document, so the submit is refused with -21.
			if (trueGwID != currentListId) {
				Log.error((new StringBuffer()).append(trueGwID).append("!=")
						.append(currentListId).toString());
				sessionError = true;
			} else if (!currentSess.equals("toModify")) {
				SQL = (new StringBuffer())
						.append(
								"select actorid,currenttaskid,step,year,status,limitdate from GWLIST where workflowid=")
						.append(currentWorkflowId).append(" and id=").append(trueGwID)
						.append(" and sortnum=").append(currentSortnum).toString();
				gwInfo = queryLine(SQL);
				if (gwInfo != null) {
					int curDbActorid = IncString.formatInt(gwInfo[0]);
					int curDbTaskid = IncString.formatInt(gwInfo[1]);
					int curStep = IncString.formatInt(gwInfo[2]);
					int curstatus = IncString.formatInt(gwInfo[4]);
					// The row's actor must be the session's currentManagerId unless the status is
					// 6, the status setLimitDate writes. Otherwise someone else has taken the
					// document and -21 is returned.
					if (curDbActorid != currentManagerId && curstatus != 6) {
						sessionError = true;
						Log
								.error((new StringBuffer())
										.append("错误处理 : 当前db中记录(")
										.append(curDbActorid).append(
												") 与下面相同吗?").append(
												"session中").append(
												currentManagerId).append(
												"当前db中任务ID记录(").append(curDbTaskid)
										.append(") 是否等于:").append(
												"session中").append(currentTaskId)
										.toString());
					} else if (currentStep != curStep) {
						currentStep = curStep;
					}

					// The stored deadline is kept for the action 2/17 rules below. The year is
					// cached so that getGwYear does not query again.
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
		// The -22 exit is taken only when all three action parameters are missing.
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

		// Fallback query: the name of the current task, used when the target task row is not
		// found.
		SQL = (new StringBuffer()).append("select name from task where workflowid=")
				.append(currentWorkflowId).append(" and id=").append(currentTaskId)
				.toString();
		// Name of the target task plus its dealtype (WFRoleForm.by11). The left join keeps the
		// name when no role form row exists.
		String sql_task1 = (new StringBuffer())
				.append("select t.name,w.dealtype from task t left join(select roleid,by11 as dealtype from WFRoleForm where workflowid=")
				.append(currentWorkflowId).append(" and roleid=").append(
						actiontotaskid).append(") w on w.roleid=t.id").append(
						" where t.workflowid=").append(currentWorkflowId).append(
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
		MyHash reqHash = getRequestParams(request);
		FormatUtil fu = new FormatUtil(pool, String.valueOf(currentWorkflowId),
				rootRealPath);
		// FormatUtil maps the request parameters to named fields. The code below reads "文件编号",
		// "紧急程度" and "标题" from that mapping.
		MyHash mappingResultHash = fu.getGwMappingHash(reqHash);

		levelflag = 1;
		limitdate = Parm.getValueStr(request, "gwdellimitdateval", "");
		filenumber = mappingResultHash.get("文件编号");
		String jinjichengdu = mappingResultHash.get("紧急程度");
		// Urgency rule. dealtype 3, action 9, or dealtype 0 with a task name containing "阅" gives
		// 0. Otherwise an urgency text containing "急" gives 2, and anything else keeps 1. For
		// example, dealtype 0 with a task named "传阅" gives 0.
		if (filedealtype == 3
				|| actiontype == 9
				|| (filedealtype == 0 && taskname.indexOf("阅") != -1)) {
			levelflag = 0;
		} else if (jinjichengdu.indexOf("急") != -1) {
			levelflag = 2;
		}
		String titleValue = mappingResultHash.get("标题");
		// A non-blank mapped title takes the place of the raw "biaoti" parameter.
		if (!titleValue.trim().equals(""))
			biaoti = titleValue;

		// The literal text "null" is not written. Other titles are cut by Str.substring to 400,
		// quote-doubled and added to tempsqlbt as ",title='…'".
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

		// Copy sends (9) and parallel sends (17) create their own rows, so the main row's
		// levelflag is not changed for them.
		if (actiontype != 17 && actiontype != 9) {
			tempsqlbt = (new StringBuffer()).append(tempsqlbt).append(
					",levelflag='").append(levelflag).append("'").toString();
		}

		int sendBatch = Parm.getValueInt(request, "sendBatch", -1);
		// Batch mode 1 reads an XML plan with BathSubmit: parallel receivers, copy receivers, text
		// alerts and request attributes, plus an optional normal send that continues below.
		if (sendBatch == 1) {
			String batchsendxml = Parm.getValueStr(request, "batchsendxml", "");
			try {
				BathSubmit bathSubmit = new BathSubmit(pool, batchsendxml);

				String[] AllParallelActionSendto = bathSubmit
						.getAllParallelActionSendto();
				MyHash useridToActiontotaskid = bathSubmit
						.getHashOfUseridToActiontotaskid();
				if (AllParallelActionSendto != null) {
					// sendToClerks can lower levelflag to 0 for reading tasks. The value is
					// restored so that the main row's own send keeps its level.
					int tempLevelFlag = levelflag;
					// forceNew true makes each receiver's target task come from
					// useridToActiontotaskid. isinSaveTemp false skips the form save inside
					// sendToClerks.
					sendToClerks(request, AllParallelActionSendto,useridToActiontotaskid, true, false);
					levelflag = tempLevelFlag;
				}

				String[] allcopySendto = bathSubmit.getAllCopyActionSendto();
				if (allcopySendto != null) {

					GWSetZBR op = new GWSetZBR(pool, currentListId, currentWorkflowId);

					try {
						// Copy receivers get action type 9 through GWSetZBR. A failure ends the
						// whole submit with -1.
						op.sendGWToUsers(allcopySendto, currentRoleId, 9,
								userId, currentSortnum);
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
						// Only message type 102 is sent, as an M102 message to the phone numbers
						// of the comma-separated users. Other types are printed and skipped.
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
						// Each batch parameter becomes a request attribute for the later steps.
						// The name "notNormalActionHidden" also asks for setGwActorId when there
						// is no normal send.
						request.setAttribute(parmname, parmvalue);

						if (parmname.equals("notNormalActionHidden"))
							notNormalActionHiddengw = true;
					}
				}

				int tempToTaskid = bathSubmit.getNormalTotaskid();
				// A positive normal target task replaces the action type, target, action id and
				// receiver with the batch's normal send, which then runs like a single submit.
				if (tempToTaskid > 0) {
					actiontype = bathSubmit.getNormalActionType();
					actiontotaskid = tempToTaskid;
					actionid = bathSubmit.getNormalActionid();
					temptClerkid = (new StringBuffer()).append(
							bathSubmit.getNormalActorid()).append("")
							.toString();
				} else {
					// Without a normal send only the form is saved, and isExecNormalSend false
					// makes the method return right after the upload check.
					isExecNormalSend = false;
					saveForm(request);
					if (notNormalActionHiddengw)
						(new GWSetZBR(pool, currentListId, currentWorkflowId))
								.setGwActorId();

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				errorInfo = (new StringBuffer()).append("批量发送错误！ ").append(
						ex.getMessage()).toString();
				return -1;
			}
		} else if (sendBatch == 2) {
			// Batch mode 2 sets actiontype to -1, which reaches the switch's default branch, so no
			// handler runs.
			actiontype = -1;
		}
		// Deadlines for send (2) and parallel send (17). A level of 0 clears the deadline.
		// Parallel rows use the request value or the stored one. The main row goes through
		// resolveLimitdate, which prefers the request value and otherwise reuses the deadline
		// recorded for the target task.
		if (actiontype == 2 || actiontype == 17) {
			if (levelflag != 0) {
				if (currentSortnum > 0) {
					if (limitdate.equals("")) {
						limitdate = currGwDblimitdate;
					}
				} else {
					limitdate = resolveLimitdate(this,currentWorkflowId, currentListId, IncString.formatInt(getGwYear("GWLIST")), currentTaskId,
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
				// Parallel sends write a deadline only when the row has none, so an existing
				// deadline is kept.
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
		// These action types take several receivers, so the raw '_' list is kept. The other types
		// take one numeric receiver.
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
			int deptID = SqlSet.DeptOfMan(userId, this);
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
					.append(currentWorkflowId).append(" and deptid=").append(deptID)
					.append(" and bianhaoCtrlID='DeptAutoSerios'").toString();
			autobh = querySingleData(sql);
			// A null max means no row exists yet for this department and workflow, so the first
			// number is inserted.
			if (autobh == null) {
				sql = (new StringBuffer())
						.append("insert into ").append(tab_num).append(" (deptid,bianhaoCtrlID,workflowid,number) values(")
						.append(deptID).append(",'DeptAutoSerios',")
						.append(currentWorkflowId).append(",").append(DeptAutoSerios)
						.append(")").toString();
				ExecSql(sql);
			} else {
				int curMax = IncString.formatNull(autobh, 0);
				if (DeptAutoSerios > curMax) {
					sql = (new StringBuffer()).append(" update ").append(
							tab_num).append(" ").append("set number=").append(
							DeptAutoSerios).append(" ").append(
							"where workflowid=").append(currentWorkflowId).append(
							" and deptid=").append(deptID).append(
							" and bianhaoCtrlID='DeptAutoSerios' ").toString();

					ExecSql(sql);
				}

			}

		}

		// Back-step (7), refuse (10), abandon (11) and whole-group copy sends do not store a body.
		// For the rest, ToDealUploadFtpFile copies the uploaded file when ifHaveDmtZw is "yes".
		// fileUpLoad stays true when nothing is uploaded.
		if (actiontype != 7 && actiontype != 10 && actiontype != 11
				&& !(actiontype == 9 && sendall != null && (sendall
						.equals("yes") || sendall.equals("group")))) {
			if (ifHaveDmtZw != null) {
				if (ifHaveDmtZw.equals("yes")) {
					ToDealUploadFtpFile upLoad = new ToDealUploadFtpFile();
					fileUpLoad = upLoad.SaveAsFile(getGpkSavePath(), ftpUrl,
							actiontype, localfilename, remotefn);
					CurrentZw = upLoad.CurrentZw;
				}

			}
		}

		// Batch submits without a normal send stop here, and only the upload result decides the
		// return value.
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
				// Exceptions are ignored here. runActionSetup sets bAction and eAction, and for
				// merge actions it saves and logs the form itself and sets actiontype to -1.
				runActionSetup(request);
			} catch (Exception ex) {
			}

			SpInfo[5] = IncString.formatNull(CurrentZw);
			SpInfo[6] = localfilename;

			// 301 is skipped because saveNewGw uses that id for its own infoSign hook. A failure
			// stores -23 but the main action still runs.
			if (bAction != 0 && bAction != 301) {
				try {
					ExecBeforeAction(request);
				} catch (InterfaceException ex) {
					errorInfo = ex.getMessage();
					returnvalue = -23;
				}
			}

			// When still true after the switch, the first-deadline columns of GWLIST are
			// refreshed. Branches that move the document by other routes (7, 9, 11, 14, 24, 234,
			// default) turn it off.
			boolean execactiontype = true;
			// 只有 21、23 两种动作之后才检查会签
			boolean execHuiqian = false;
			// Action codes: 0 submit, 1 back to drafter, 2 send (archive when the action name ends
			// in "归档"), 3 return, 5 save, 6 archive, 7 step back, 9/234 copy send, 10 refuse, 11
			// abandon, 14 edit snapshot, 16 refuse with save, 17 parallel send, 18 finish co-sign,
			// 20/21 queue, 23/231/233 serial co-sign, 24 workflow transfer.
			switch (actiontype) {
			case 0:
				try {
					submitForm(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -1;
				}
				break;
			case 7:
				try {
					handleBackStep(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -7;
				}
				execactiontype = false;
				break;

			case 10:
				try {
					saveGwProcess(request, false);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -7;
				}
				break;
			case 11:
				handleAbandon(request);
				execactiontype = false;
				break;
			case 16:
				try {
					saveGwProcess(request, true);
				} catch (Exception ex) {
					ex.printStackTrace();
					errorInfo = ex.getMessage();
					returnvalue = -16;
				}
				break;
			case 14:
				saveShotControls(request);
				execactiontype = false;
				break;

			case 17:
				try {
					sendToSelectedClerks(request);
					// After a parallel send from the main row, updateActorAfterSend(1) may add the
					// 1000000 offset to the main row's actor.
					if (currentSortnum == 0) {
						updateActorAfterSend(1);
					}
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -17;
				}
				break;
			case 18:
				// Closes this parallel branch first, then lets updateActorAfterSend(2) give the
				// main row back when no branch is left.
				finishHuiqian(request,bean_sess);
				updateActorAfterSend(2);
				break;

			case 1:

				try {
					sendFormFromSender(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -1;
				}
				break;

			// Only sets the flag. seriousHuiqian runs after the switch.
			case 23:
				execHuiqian = true;
				break;
			case 20:
				try {
					sendToQueueForClerks(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -10;
				}
				break;
				
			case 21: // 公文发送
				try {
					sendToQueueForNode(request);
				} catch (Exception ex) {
					returnvalue = -10;
					// The caught message is replaced by a fixed text. The detail stays in
					// sendToQueueError.
					errorInfo = "公文发送失败,请重新发送!  ";
				}
				execHuiqian = true;
				break;
			case 24:
				execactiontype = false;
				try {
					transferWorkflow(request);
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
					returnForm(request);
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
					 String sql="select name from action where workflowid="+currentWorkflowId+" and id="+actionid;
					 actionName=querySingleData("name", sql);
					 
				 }
				 // An action named "…归档" archives the document with isGudang true (currenttaskid
				 // 9999). Any other action id is negated so that writeProcess_step records its
				 // task and action names.
				 if(actionName!=null && actionName.endsWith("归档")){
					 actionid=6;
					 try {
							setLimitDate(request, true);
						} catch (Exception ex3) {
							ex3.printStackTrace();
							errorInfo = ex3.getMessage();
							returnvalue = -6;
						}
				 }else{
				     actionid = -actionid;
				    try {
					   sendForm(request);
				   } catch (Exception ex) {
					ex.printStackTrace();
					errorInfo = ex.getMessage();
					returnvalue = -24;
				}
			}
				break;

			case 6: // 归档
				try {
					setLimitDate(request, false);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -6;
				}
				break;
			case 5:
				try {
					saveForm(request);
				} catch (Exception ex) {
					errorInfo = ex.getMessage();
					returnvalue = -5;
				}
				break;
			case 9:
				try {
					handleSend(request);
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
					handleSend(request);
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

			// Set for actions 21 and 23. seriousHuiqian starts a serial co-sign when
			// hasHuiqianSign() reports none.
			if (execHuiqian) {
				if (!(hasHuiqianSign()))
					try {
						seriousHuiqian(request);
					} catch (OaException ex) {
						returnvalue = -23;
						errorInfo = ex.getMessage();
					}
			}

			if (execactiontype) {
				// Copies the deadline first set on the document, with its task and users from the
				// step table, into the main row. When getGWLimitInfo finds no deadline, all four
				// columns are set to null.
				int gwNd = IncString.formatInt(getGwYear("GWLIST"));
				if (gwNd > 0) {
					SQL = "update GWLIST set firstlimitdate=?,firstlimitrole=?,firstlimitsend=?,firstlimitreceive=? where id="
							+ currentListId + " and sortnum=0";
					String values[] = { null, null, null, null };
					MyHash hash = getGWLimitInfo(this, currentWorkflowId, currentListId,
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

			// Handwritten notes. All "vmlvalue" parts are joined into one text and stored as
			// personal advice "piShiUseHandWrite" with control id -1. savePicSigns then stores the
			// drawn signatures. A new document uses the current year.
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

				writePersonAdvice(currentListId, yearnd, "piShiUseHandWrite", -1,
						vmlvalue, nowtime);

				savePicSigns(currentListId, yearnd, nowtime, request);
			}

			// 处理套红前正文附件。
			File addreadbeforDoc = new File(Parm.addPath(ftpUrl,
					(new StringBuffer()).append("docfile/addreadbefor").append(
							remotefn).toString()));
			// A pre-letterhead copy of the body ("addreadbefor" + md5id) is copied into the gwfj
			// year folder as a .dat file. It is registered as an attachment only when
			// AddRedBakToGWFJ is set. isWithinDir keeps the source under the docfile folder.
			if (addreadbeforDoc.exists() && isWithinDir(new File(Parm.addPath(ftpUrl, "docfile")), addreadbeforDoc)) {
				String fjfileSavePath = Parm.addPath(this.getGpkSavePath(),
						(new StringBuffer()).append("gwfj").append(Parm.fgh())
								.append(getGwYear("GWLIST")).toString());

				String fjename = (new StringBuffer()).append(
						addreadbeforDoc.getName()).append(".dat").toString();
				String addreadbeforDoctargetFjFile = Parm.addPath(
						fjfileSavePath, fjename);
				if (BinaryIO.copy(addreadbeforDoc.getAbsolutePath(),
						addreadbeforDoctargetFjFile)) {
					if (UserVar.getbVal("AddRedBakToGWFJ")) {
						String gwfjtname = (new StringBuffer()).append("GWFJ_")
								.append(getGwYear("GWLIST")).toString();
						insertFj(gwfjtname, -1, currentWorkflowId, currentListId,
								localfilename, fjename, "套红头前正文.doc");
					}
				}
			}

			// A newly created document's id is put into the session so the next page works on it.
			if (bean_sess.getCurrentListID_Sess() < 1) {
				bean_sess.setCurrentListID_Sess(currentListId);
			}

			bean_sess.setOtherPro("bAction", String.valueOf(bAction));
			bean_sess.setOtherPro("eAction", String.valueOf(eAction));
			WFAdvancedConfig wfconfop = new WFAdvancedConfig(pool, currentWorkflowId,
					currentListId, 0, userId);
			// The workflow may configure a "更新表单" event class. If it is a WFormSaveData, it runs
			// with the document's year in the session. Its failure sets -11.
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
			// A non-empty internal note is written with the view permission from the request,
			// which defaults to 3.
			if (!innerAdviceContent.equals("")) {
				int innerAdviceViewPermit = Parm.getValueInt(request,
						"innerAdviceViewPermit", 3);
				GWInnerAdvice innerbbs = new GWInnerAdvice(pool, currentWorkflowId,
						currentListId);
				innerbbs.writeGwAdvice(currentStep, deptId_sess,
						orgId_sess, userId, currentRoleId, clerkid,
						actiontotaskid, innerAdviceViewPermit,
						innerAdviceContent);
			}

			
			int issendsms = Parm.getValueInt(request,
					"sendsmstoreceiveuser", -1);
			// Optional SMS to the receivers: the single clerkid for action 2, otherwise each
			// '_'-separated id in sClerkid. Send failures are only printed.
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
				// Related data is saved when eventActionId is 0 (any action) or equals the
				// submitted action id.
				if (Parm.getValueInt(request, "eventActionId", -1) == 0
						|| Parm.getValueInt(request, "eventActionId", -1) == IncString
								.formatNull(sactionid, 0)) {

					String[] xmlstr = Parm.getValues(request,
							"relationShipXMLData");
					saveRelationShipData(userId, currentWorkflowId, currentListId,
							IncString.formatInt(getGwYear("GWLIST")), clerkid, actiontotaskid, xmlstr, this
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

	/**
	 * 手写签章保存
	 * 
	 * @param GWID
	 * @param yearnd
	 * @param nowtime
	 * @param request
	 */
	private void savePicSigns(int GWID, String yearnd, String nowtime, HttpServletRequest request) {
		// "picvmlvalue", "vmlimagename" and "picvmlid" are parallel arrays indexed together. An id
		// below 1 with a value inserts a new row. An id below 1 with no value is skipped. An
		// existing id with an empty value deletes that row.
		String PicSignInfoTab = "PicSignInfo";
		String sql = "";
		TableIndex index = new TableIndex(pool);
		String[] picvmlvaluearry = Parm.getValues(request, "picvmlvalue");
		String[] vmlimagenamearry = Parm.getValues(request, "vmlimagename");

		String[] picvmlidarry = Parm.getValues(request, "picvmlid");
		int picvmlvaluearrylen = picvmlvaluearry.length;
		for (int i = 0; i < picvmlvaluearrylen; i++) {
			String vmlvalue = picvmlvaluearry[i].trim();
			String imgname = vmlimagenamearry[i];
			if (imgname.equals("")) {
				// Images without a name get "nohighrunpic.gif" as the stored control name.
				imgname = "nohighrunpic.gif";
			}
			int vmlid = IncString.formatInt(picvmlidarry[i]);
			int maxid = -1;
			if (vmlid < 1) {
				if (vmlvalue.equals(""))
					continue;
				maxid = index.getOkMaxID(PicSignInfoTab, "RunOffice", "lsh");
				sql = new StringBuffer().append("insert into ").append(PicSignInfoTab).append("(lsh,workflowid,listid,step,gwnd,controlname,writerid,writetime)values(").append(maxid).append(",").append(currentWorkflowId).append(",").append(GWID).append(",").append(currentStep)
						.append(",").append(yearnd).append(",'").append(imgname.replace("'", "''")).append("',").append(userId).append(",'").append(nowtime).append("')").toString();
				try {
					// Removes any older signature with the same image name before inserting. If
					// the insert fails, the PicSignInfo table is created from the template and the
					// insert runs once more.
					delSignPic(imgname, this);
					myExec(sql);
				} catch (Exception ex) {
					String[][] PicSignInfoTemple = { { "lsh", ConfigInfo.fieldTypeNumber, "9", "0", "1" }, { "workflowid", ConfigInfo.fieldTypeNumber, "9", "0", "0" }, { "listid", ConfigInfo.fieldTypeNumber, "9", "0", "0" }, { "gwnd", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
							{ "step", ConfigInfo.fieldTypeNumber, "9", "0", "0" }, { "controlname", "varchar", "100", "0", "0" }, { "controlvalue", Constants.fieldTypetext, "16", "1", "0" }, { "sourceimage", Constants.fieldTypeImage, "16", "1", "0" }, { "convertimage", Constants.fieldTypeImage, "16", "1", "0" },
							{ "writerid", ConfigInfo.fieldTypeNumber, "9", "1", "0" }, { "writetime", "varchar", "30", "1", "0" }, };
					ExecSql(Constants.BuildCreateTabSql(PicSignInfoTab, PicSignInfoTemple));
					ExecSql(sql);
				}
				// The first four characters are replaced so the stored markup carries the new row
				// id. "<DIV style=…" becomes "<DIV dblsh=\"57\" style=…" for id 57.
				vmlvalue = new StringBuffer().append("<DIV dblsh=\"").append(maxid).append("\" ").append(vmlvalue.substring(4)).toString();
			} else {
				maxid = vmlid;
				if (vmlvalue.equals("")) {
					sql = new StringBuffer().append("delete from ").append(PicSignInfoTab).append(" where lsh=").append(vmlid).toString();
					ExecSql(sql);
					continue;
				}
			}
			// The markup is written for both new and existing rows.
			ExecClob(new StringBuffer().append("where lsh=").append(maxid).append("").toString(), PicSignInfoTab, "controlvalue", vmlvalue);

			File docDir = new File(rootRealPath, "RunOffice/docfile");
			File sourceFile = new File(rootRealPath, new StringBuffer().append("RunOffice/docfile/").append(imgname).toString());
			// The image is read only when its path, once resolved, lies under RunOffice/docfile.
			// The same check applies to the ".png" version below. Read errors are ignored.
			boolean inDocDir = isWithinDir(docDir, sourceFile);
			if (inDocDir && sourceFile.exists()) {
				try {
					FileInputStream in = new FileInputStream(sourceFile);
					UpdateBlob(new StringBuffer().append("where lsh=").append(maxid).append("").toString(), PicSignInfoTab, "sourceimage", in);
					in.close();
				} catch (Exception ex1) {
				}
			}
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
			// Removes every PicSignInfo row with this control name. Errors are ignored.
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
			// Rebuilds the image and its ".png" version from the stored blobs only when the file
			// is missing and its path stays inside dir.
			if (!sourceFile.exists() && isWithinDir(new File(dir == null ? "" : dir), sourceFile)) {
				String safeName = imagename.replace("'", "''");
				op.getBlobToFile(new StringBuffer().append("select sourceimage from PicSignInfo where controlname='").append(safeName).append("'").toString(), sourceFile.getAbsolutePath());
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
		// Variables that the XML mappings can refer to. Each XML string is processed on its own,
		// so one failure is logged and the rest still run.
		MyHash varhash = new MyHash();
		varhash.set("UserId", String.valueOf(_UserId));
		varhash.set("UserDeptId", String.valueOf(SqlSet.DeptOfMan(_UserId, _op)));
		varhash.set("WorkFlowId", String.valueOf(_WorkFlowId));
		varhash.set("GWID", String.valueOf(_GWID));
		varhash.set("GWYear", String.valueOf(_GWYear));
		// Ids above 10000 are treated as users and mapped to their department; smaller ids are
		// used as department ids. 10025 becomes DeptOfMan(10025), while 37 stays "37".
		varhash.set("ReceiveDeptId", _ReceiveId > 10000 ? String.valueOf(SqlSet.DeptOfMan(_ReceiveId, _op)) : String.valueOf(_ReceiveId));
		varhash.set("ReceiveId", String.valueOf(_ReceiveId));
		varhash.set("ReceiveTaskId", String.valueOf(_ReceiveTaskId));

		varhash.set("CurrDate", Md5.date("yyyy-MM-dd"));
		varhash.set("CurrDateTime", Md5.date("yyyy-MM-dd HH:mm:ss"));

		XMLDataToDB xmltodb = new XMLDataToDB(_op.getCurPool());
		xmltodb.setVars(varhash);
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
		return d.addPath(_rootRealPath, new StringBuffer().append("RunOffice").append(d.fgh()).append("docfile").toString());
	}

	/**
	 * 流程转向
	 * 
	 * @param request
	 * @throws OaException
	 */
	private void transferWorkflow(HttpServletRequest request) throws OaException, Exception {
		// Saves the form first, then looks for the next workflow on the matching action row of
		// type 8. FormatUtil.gwTogw copies the document into that workflow. The new ids are kept
		// for the custom action maps. Any failure becomes OaException code 24.
		saveForm(request);
		FormatUtil ft = new FormatUtil(pool, String.valueOf(currentWorkflowId), rootRealPath);
		String sql = new StringBuffer().append("select nextworkflowid from action where workflowid=").append(currentWorkflowId).append(" and taskid=").append(currentTaskId).append(" and id=").append(actionid).append(" and actiontype=8 and totaskid="
				+ actiontotaskid).toString();
		String toWorkFlowid = querySingleData(sql);
		int i_toWorkFlowid = IncString.formatInt(toWorkFlowid);
		if (i_toWorkFlowid > 0) {
			String gwnd = getGwYear("gwlist");
			try {
				MyHash mh = ft.gwTogw(String.valueOf(currentListId), toWorkFlowid, gwnd, clerkid);
				newListID = mh.get("newListID", 0);
				newWorkflowID = mh.get("newWorkflowID", 0);
			} catch (Exception ex) {
				Log.error(new StringBuffer().append(ex).append(toWorkFlowid).append(gwnd).append(clerkid).toString());
				throw new OaException("转流程失败!! ", 24);
			}
		} else {
			throw new OaException("没有设置下一部的工作流,请与系统管理员联系！！  ", 24);
		}
	}

	/**
	 * Cancels a running serial co-sign. The main row goes back to the starter, with status 2 and
	 * the task recorded before the co-sign, and the step advances. A 232 log row is written. The
	 * returned hash holds CurrentTaskID on success and errIofo.
	 */
	public static MyHash cancelSeriousHuiqian(int UserId_sess, int wfID, int gwID, Object pool) {
		ManagerOfDept OP = new ManagerOfDept(pool);
		MyHash mh = new MyHash();
		String errIofo = "";

		boolean isSuccess = true;
		String sql = new StringBuffer().append("select handler as handler,year as nd,step,currenttaskid,actorid,status,limitdate from gwlist where workflowid=").append(wfID).append(" and sortnum=0 and id=").append(gwID).toString();

		String[] infoArr = OP.queryLine(sql);

		String s_handler = infoArr[0];
		String yearnd = infoArr[1];
		int CurStep = IncString.formatInt(infoArr[2]);
		int CurTaskID = IncString.formatInt(infoArr[3]);

		int clerkid = IncString.formatInt(infoArr[4]);
		// Keeps the actor id as stored, because clerkid may be replaced by a department manager
		// for the log row below.
		int _clerkid = clerkid;

		int curStatus = IncString.formatInt(infoArr[5]);

		String currlimitdate = infoArr[6];
		// Only status 23, the serial co-sign state, is cancelled. Any other status returns an
		// empty hash.
		if (curStatus != 23)
			return mh;// 不是串行会签直接返回

		MyHash mhash;
		try {
			mhash = getCurSeriousInfo(s_handler);
			int startID = IncString.formatInt(mhash.get("startor"));
			int preTaskID = IncString.formatInt(mhash.get("preTask"));
			String curTime = getNowDayStr();
			sql = new StringBuffer().append("update gwlist set status=2,currenttaskid=").append(preTaskID).append(",actorid=").append(startID).append(",step=step+1,sendtime='").append(curTime).append("',receivedate='' where workflowid=").append(wfID).append(
					" and sortnum=0" + " and id=").append(gwID).toString();
			if (OP.ExecSql(sql)) {
				// Keeps CurStep in line with the step=step+1 just written.
				CurStep++;
				mh.set("CurrentTaskID", String.valueOf(preTaskID));
				String TableProcessName = new StringBuffer().append("GWPROCESS_").append(wfID).append("_").append(yearnd).toString();

				// Ids below 10000 are departments. The log records the department's manager when
				// getManagerIdOnlyOnce returns a user id above 10000.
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
		sql = new StringBuffer().append("select  where workflowid=").append(currentWorkflowId).append(" and id=").append(currentListId).append(" and status=18 and ").toString();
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
			// Negated so that the step log resolves the chosen action's names.
			actionid = -actionid;

			int seriousAlert = 0;
			if (Parm.sVar(request, "mobileAlert").equals("mobile"))
				seriousAlert = 1;

			saveForm(request);

			// The task the document is on before the co-sign is saved as preTask. The document
			// returns to it when the chain ends.
			String v = new StringBuffer().append("select currenttaskid from gwlist  where workflowid=").append(currentWorkflowId).append(" and id=").append(currentListId).append(" and sortnum=0").toString();
			String preTask = querySingleData(v);

			MyHash mh = new MyHash();
			mh.set("startor", String.valueOf(userId));
			mh.set("begin", sClerkid);
			// begin keeps the raw '_' list and end keeps the version rebuilt by normalizeSign.
			// seriousProcess later takes the next signer from end.
			mh.set("end", normalizeSign(sClerkid));
			mh.set("preTask", preTask);
			mh.set("mobileAlert", new StringBuffer().append(seriousAlert).append("").toString());
			String addStr = buildSignString(mh);
			String[] arr = Md5.split(sClerkid, "_");

			if (arr != null) {
				// The first positive id in the list becomes the first signer. With no positive id,
				// nothing is written.
				int beginID = firstValidClerkId(arr);
				clerkid = beginID;
				if (beginID > 0) {
					v = new StringBuffer().append("update gwlist set ").append("senderid='").append(userId).append("',actorid='").append(beginID).append("',step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate='',status=23 ").append(tempsqlbt)
							.append(",currenttaskid=").append(actiontotaskid).append(" where workflowid=").append(currentWorkflowId).append(" and id=").append(currentListId).append(" and sortnum=0").toString();
					ExecSql(v);
					// The marker "#startor--…#" is appended after the ids already in the handler
					// column. getCurSeriousInfo later reads it back from there.
					signHaveDown(null, addStr);
					int[] intSign = { currentWorkflowId, currentListId, 0, beginID, 23, actiontotaskid, -1 };
					gwlistModifyInfo.add(intSign);
					String yearnd = getGwYear("GWLIST");
					String TableShotName = new StringBuffer().append("GWBROWSESHOT_").append(yearnd).toString();
					String TableProcessName = new StringBuffer().append("GWPROCESS_").append(currentWorkflowId).append("_").append(yearnd).toString();
					CreateTab(TableProcessName, "PROCESS");
					CreateTab(TableShotName, "SNAPSHOT");

					signHaveTask(beginID);

					saveControlData(request, TableProcessName, TableShotName);
					if (seriousAlert == 1)
						sendSeriousAlert(beginID);
				}
			}
		} catch (Exception ex) {
			throw new OaException(ex.getMessage(), 1);
		}
	}

	private void sendSeriousAlert(int clerkID) throws InterfaceException {
		String tempTitle = biaoti;
		// A non-empty title is wrapped in parentheses inside the alert text.
		if (tempTitle != null && !tempTitle.equals(""))
			tempTitle = new StringBuffer().append("(").append(tempTitle).append(")").toString();
		try {
			SqlSet.mobileAlert(clerkID, "任务提醒", new StringBuffer().append("公文").append(tempTitle).append("待办").toString());
		} catch (InterfaceException ex) {
			throw ex;
		}
	}

	/**
	 * Puts the current manager at the front of the remaining chain so the document comes back
	 * after the new signers. normalizeSign("_…") yields, say, "_301_", so with manager 55 and end
	 * "_202_" the result is "_301_55__202_".
	 */
	private String appendManagerToEnd(MyHash mh, String sClerkidStr, int CurrentManagerID) {
		String endStr = mh.get("end");
		sClerkidStr = normalizeSign(sClerkidStr);

		String newStr = new StringBuffer().append(sClerkidStr).append(CurrentManagerID).append("_").toString();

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
		// This method does not call saveForm. currentWorkflowId, currentListId, sClerkid and the other
		// fields must already be set on this instance.
		actionid = 23;
		// Asks the current signer's chosen people to sign next, then returns the document to the
		// current manager. gwlist status and currenttaskid are left unchanged.
		String[] arr = Md5.split(sClerkid, "_");
		if (arr != null) {
			int beginID = firstValidClerkId(arr);
			clerkid = beginID;
			if (beginID > 0) {
				String s_Handler = getHandler(currentWorkflowId, currentListId, "gwlist");
				String newSignStr = "";
				MyHash mh = new MyHash();
				try {
					mh = getCurSeriousInfo(s_Handler);
				} catch (OaException ex) {
					throw ex;
				}
				newSignStr = appendManagerToEnd(mh, sClerkid, this.currentManagerId);
				// BeginPosition marks where the current marker starts. Everything before it is
				// kept, and the rebuilt marker and the ids after it follow.
				int BeginPosition = IncString.formatInt(mh.get("BeginPosition"));
				int seriousAlert = IncString.formatNull(mh.get("mobileAlert"), 0);
				String lastStr = "";
				try {
					lastStr = mh.get("strOfAfterSign");
				} catch (Exception ex) {
				}
				// The manager id and then the user id are appended to the ids after the marker,
				// comma-closed. "" becomes ",55,100," for manager 55 and user 100.
				if (lastStr.endsWith(","))
					lastStr = lastStr + currentManagerId;
				else
					lastStr = lastStr + "," + currentManagerId;
				lastStr = lastStr + "," + userId + ",";

				String dealedHandler = new StringBuffer().append(s_Handler.substring(0, BeginPosition)).append(newSignStr).append(lastStr).toString();

				String v = new StringBuffer().append("update gwlist set senderid='").append(userId).append("',actorid='").append(beginID).append("',step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate=''").append(tempsqlbt).append(
						" where workflowid=").append(currentWorkflowId).append(" and id=").append(currentListId).append(" and sortnum=0").toString();
				ExecSql(v);

				signHaveDown(dealedHandler, null);

				int[] intSign = { currentWorkflowId, currentListId, 0, beginID, 23, actiontotaskid, -1 };
				gwlistModifyInfo.add(intSign);
				String yearnd = getGwYear("GWLIST");
				String TableShotName = new StringBuffer().append("GWBROWSESHOT_").append(yearnd).toString();
				String TableProcessName = new StringBuffer().append("GWPROCESS_").append(currentWorkflowId).append("_").append(yearnd).toString();
				CreateTab(TableProcessName, "PROCESS");
				CreateTab(TableShotName, "SNAPSHOT");
				signHaveTask(beginID);
				updateSnapshot(request, TableShotName);

				saveControlData(request, TableProcessName, TableShotName);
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

		// Passes a serial co-sign to the next signer. When none is left, the document returns to
		// the starter with status 2 on the task saved as preTask.
		actionid = 23;
		String s_Handler = getHandler(currentWorkflowId, currentListId, "gwlist");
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
		// The next signer comes from end as stored, before buildSignStr rewrites end below.
		MyHash endMh = getNextManInfo(endStr);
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

			// The next signer's id is added between commas so the containment checks in
			// signHaveDown match it.
			if (nextManID != -1)
				dealedHandler = new StringBuffer().append(dealedHandler).append(",").append(nextManID).append(",").toString();

		} catch (Exception ex) {
			Log.error(new StringBuffer().append(ex).append("  串行流发送失败,请与系统管理员联系").toString());
			throw new OaException("串行流发送失败,请与系统管理员联系!!  ", 6);
		}

		String sql = "";
		// No next signer: the starter becomes the actor and status 2 ends the co-sign.
		if (nextManID == -1) {
			clerkid = IncString.formatInt(mh.get("startor"));
			sql = new StringBuffer().append("update gwlist set ").append("senderid='").append(userId).append("',actorid=").append(clerkid).append(",step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate='',status=2 ").append(tempsqlbt)
					.append(",currenttaskid=").append(mh.get("preTask")).append(" where workflowid=").append(currentWorkflowId).append(" and id=").append(currentListId).append(" and sortnum=0").toString();
			nextManID = clerkid;
		} else
			sql = new StringBuffer().append("update gwlist set ").append("senderid='").append(userId).append("',actorid='").append(nextManID).append("',step=step+1,").append(" sendtime='").append(nowtime).append("',receivedate='' ").append(tempsqlbt).append(
					" where workflowid=").append(currentWorkflowId).append(" and id=").append(currentListId).append(" and sortnum=0").toString();

		ExecSql(sql);

		signHaveDown(dealedHandler, null);

		// The modify record carries status 2 in both cases.
		int[] intSign = { currentWorkflowId, currentListId, 0, clerkid, 2, -1, -1 };
		gwlistModifyInfo.add(intSign);
		String yearnd = getGwYear("GWLIST");
		String TableShotName = new StringBuffer().append("GWBROWSESHOT_").append(yearnd).toString();
		String TableProcessName = new StringBuffer().append("GWPROCESS_").append(currentWorkflowId).append("_").append(yearnd).toString();
		CreateTab(TableProcessName, "PROCESS");
		CreateTab(TableShotName, "SNAPSHOT");
		signHaveTask(nextManID);
		updateSnapshot(request, TableShotName);

		saveControlData(request, TableProcessName, TableShotName);
		if (seriousAlert == 1) {
			try {
				sendSeriousAlert(nextManID);
			} catch (Exception ex) {
				throw new OaException(ex.getMessage(), 1);
			}
		}

	}

	/**
	 * Compares canonical paths and ends the base with a separator, so "/r/docfile2/x" does not
	 * match the base "/r/docfile". Paths that resolve outside through "..", or any IOException,
	 * give false.
	 */
	private static boolean isWithinDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException ex) {
			return false;
		}
	}

	private static String buildSignStr(MyHash mh) {
		String endStr = mh.get("end");
		endStr = normalizeSign(endStr);
		mh.set("end", endStr);
		return buildSignString(mh);
	}


	/*
       * 规范串中的人员ID个数
        */
	private static String normalizeSign(String sign) {
		// Drops the first element and puts '_' before and after every remaining one. Elements [a,
		// b, c] give "_b_c_". Null input or a single element gives "_".
		String tempS = "_";
		if (sign != null) {
			String[] arr = Md5.splitOnly(sign, "_");
			if ((arr != null) && (arr.length > 1)) {
				for (int j = 1; j < arr.length; j++) {
					if(tempS.endsWith("_")){
						tempS = tempS + arr[j] + "_";
					}
					else{
						tempS = tempS + "_" + arr[j] + "_";
					}
				}
			}
		}
		return tempS;
	}


	/**
	 * 处理s_Handler串临时串
	 *
	 * @param mh
	 * return String
	 */
	private static String buildSignString(MyHash mh) {
		String AlertSign="0";
		// Serializes the marker. startor 100, preTask 5, mobileAlert 0, begin "_201_202_" and end
		// "_202_" give "#startor--100:preTask--5:mobileAlert--0:begin--_201_202_:end--_202_#".
		return "#startor--"+(mh.get("startor"))+":"+
				"preTask--" + (mh.get("preTask"))+":"+
				"mobileAlert--" + (mh.get("mobileAlert"))+":"+
				"begin--" + (mh.get("begin"))+":"+
				"end--" + (mh.get("end"))+
				"#";
	};

	/* 原样返回处理串
       */
	private static String passThrough(String s_handler) {
		return s_handler;
	}
	
	public static MyHash getCurSeriousInfo(String s_Handler)
	throws com.hr.oa.OaException {
		MyHash mh = new MyHash();
		int startorID = 0;
		int preTaskID = 0;
		// Takes the last '#' segment that starts with "startor--" as the current marker. If the
		// handler is A#S#B with S that marker, strOfAfterSign is B and BeginPosition equals A's
		// length (minus 2 for the two '#'). So A + new marker + B rebuilds the text.
		String[] arr = Md5.splitOnly(s_Handler, "#");
		String curStr = "";
		int lastStrLen = 0;
		int lastSignBeginPosition = 0;
		String strOfAfterSign = "";
		try{
		if (arr != null) {
			for (int j = arr.length - 1; j >= 0; j--) {
				String tempS = arr[j];
				if (tempS != null) {
					if (tempS.startsWith("startor--")) {
						//取得当前一级签名
						curStr = tempS;
						break;
					}
					lastStrLen += tempS.length();
				}
			}
			strOfAfterSign = s_Handler.substring(s_Handler.length() - lastStrLen);
			mh.set("strOfAfterSign", strOfAfterSign);
			// Without a marker, BeginPosition is not set and the callers' substring starts from
			// the value formatInt gives for it.
			if (curStr.length() > 0) {
				lastSignBeginPosition = s_Handler.length() - (lastStrLen + curStr.length()) - 2;
				mh.set("BeginPosition", String.valueOf(lastSignBeginPosition));
			}
			String[] curArr = Md5.splitOnly(curStr, ":");
			if (curArr != null) {
				for (int i = 0; i < curArr.length; i++) {
					String tempS = curArr[i];
					//取签名主送人员ID
					if ((tempS != null) && (tempS.startsWith("startor--"))) {
						tempS = IncString.str_Replace(tempS, "startor--", "");
						startorID = IncString.formatInt(tempS);
						// startor, preTask and mobileAlert are stored only when they parse above
						// 0. begin and end are stored as text.
						if(startorID > 0){
							mh.set("startor", (tempS));
						}
					}
					//取签名上一任务ID
					if ((tempS != null) && (tempS.startsWith("preTask--"))) {
						tempS = IncString.str_Replace(tempS, "preTask--", "");
						preTaskID = IncString.formatInt(tempS);
						if (preTaskID > 0) {
							mh.set("preTask", (tempS));
						}
					}
					//取签名手机提醒
					if ((tempS != null) && (tempS.startsWith("mobileAlert--"))) {
						tempS = IncString.str_Replace(tempS, "mobileAlert--", "");
						preTaskID = IncString.formatInt(tempS);
						if (preTaskID > 0) {
							mh.set("mobileAlert", (tempS));
						}
					}

					//取签名开始时间,结束时间
					if ((tempS != null) && (tempS.startsWith("begin--"))) {
						tempS = IncString.str_Replace(tempS, "begin--", "");
						mh.set("begin", (tempS));
					}
					if ((tempS != null) && (tempS.startsWith("end--"))) {
						tempS = IncString.str_Replace(tempS, "end--", "");
						mh.set("end", (tempS));
					}
				}
			}
			return mh;
		}
	
		}catch(Exception ex){
			// Any failure while parsing becomes OaException code 3.
			throw new OaException(ex.getMessage(),3);
		}
		return mh;
	}

	/* 批示串中取得有效的人员ID列表中的第一个ID
         * 负责人ID=MyHash().get("nextManID");
       */
	private MyHash getNextManInfo(String endStr) {
		// Returns nextManID as the first positive id in end, or -1 when there is none. Parse
		// errors are logged and leave the key unset.
		MyHash mh = new MyHash();
		if ((endStr != null)) {
			try {
				String[] arr = Md5.splitOnly(endStr, "_");
				int nextManID = firstValidClerkId(arr);
				mh.set("nextManID", String.valueOf(nextManID));
			}
			catch (Exception ex) {
				Log.error(ex);
			}
		}
		return mh;
	}

	/* 取出ID串中第一个有效的人员ID值
        */
	private int firstValidClerkId(String[] clerkArr) {
		// Returns -1 when no element parses above 0. ["", "0", "201"] gives 201.
		int clerkID = -1;
		for (int j = 0; j < clerkArr.length; j++) {
			int iVal= IncString.formatInt(clerkArr[j]);
			if (iVal > 0) {
				clerkID = iVal;
				break;
			}
		}
		return clerkID;
	}

	/***
               *执行发文前的自定义函数
        ***/
	public boolean ExecBeforeAction(HttpServletRequest request) throws InterfaceException{
		// The map handed to the custom action holds the workflow transfer results and, when a
		// request is present, the title. saveNewGw calls this with null, so no title is passed
		// then. whenAlert 0 marks the run before the action.
		MyHash mh = new MyHash();
		mh.set("newListID",String.valueOf(newListID));
		mh.set("newWorkflowID",String.valueOf(newWorkflowID));
		if(request != null){
		  mh.set("title",Parm.sVar(request, "biaoti"));
		}
		CustomAction cA = new CustomAction(pool);
		try{
      cA.whenAlert = 0;
	    cA.ExecAction(currentWorkflowId,currentListId,currentTaskId,userId,clerkid,mh,bAction,SpInfo,request);
	  }
	  catch(InterfaceException ex){
	    throw ex;
	  }
	  return true;
	}


	/***
        *执行截止点前的自定义函数
	***/
	public boolean ExecEndAction(HttpServletRequest request) throws InterfaceException{
		CustomAction cA = new CustomAction(pool);
		MyHash mh = new MyHash();
		mh.set("newListID",String.valueOf(newListID));
		mh.set("newWorkflowID",String.valueOf(newWorkflowID));
		// The end-of-action run receives every gwlist change recorded during this submit.
		// whenAlert 1 marks the run after the action.
		if(gwlistModifyInfo != null){
			cA.gwlistModifyInfo = gwlistModifyInfo;
		}
		try{
      cA.whenAlert = 1;
      cA.ExecAction(currentWorkflowId,currentListId,currentTaskId,userId,clerkid,mh,eAction,SpInfo,request);
		}
		catch(InterfaceException ex){
	    throw ex;
		}
		return true;
	}

	/***
        *发送到指定人员
        ***/
	private void sendToQueueForClerks(HttpServletRequest request) throws Exception {
		// Saves the form, then puts one GW01A message on the queue, addressed to the raw sClerkid
		// list and tagged with the current task.
		actionid = 20;
		saveForm(request);
		try {
			
			String t_Tostr = sClerkid;  //消息接受人ID(串)
			int    t_userid = userId;//消息发送人
			String t_workflowId = String.valueOf(currentWorkflowId);//受文公文格式
			String t_gwId = String.valueOf(currentListId);//收文公文ID
			String t_taskId = String.valueOf(currentTaskId);//挂起的任务ID
			
			if(t_Tostr.length()>0){
				GwToQueue queue = new GwToQueue(pool,queueName);
				queue.send(t_userid, t_workflowId, t_gwId, t_taskId, t_Tostr,
				(ContentType.GW01A));
			}
			else{
				sendToQueueError = "\u4ece\u4eba\u5458\u5217\u8868\u4e2d\u53d6\u4e0d\u5230\u8282\u70b9\u4fe1\u606f!";
			}
		}
		catch (Exception e) {
			sendToQueueError = "" + e.getMessage();
			throw e;
		}
	}

	/***
        *发送到指定节点
        ***/
	private void sendToQueueForNode(HttpServletRequest request) throws Exception {
		// Saves the form, then asks GwToQueue for the target node of this document and sends a
		// GW01B message there.
		actionid = 21;
		saveForm(request);

		int         t_userid = userId;//消息发送人
		String      t_workflowId = String.valueOf(currentWorkflowId);//受文公文格式
		String      t_gwId = String.valueOf(currentListId);//收文公文ID
		String      t_taskId = String.valueOf(currentTaskId);//挂起的任务ID

		try {
			GwToQueue   queue = new GwToQueue(pool,queueName);
			//根据发文创建服务接口选择发送节点
			java.lang.String to = queue.getFormGWNode(t_workflowId, t_gwId);
			if(to.length()>0){
				queue.send(t_userid, t_workflowId, t_gwId, t_taskId, to,
				(ContentType.GW01B));
			}
			else{
				sendToQueueError = "\u4ece\u8282\u70b9\u5217\u8868\u4e2d\u53d6\u4e0d\u5230\u8282\u70b9\u4fe1\u606f!";
			}
		}
		catch (Exception e) {
			sendToQueueError = "" + e.getMessage();
			throw e;
		}
	}

	/**
         * 读取动作信息：系统动作时取得开始与截止动作接口ID，归并动作时直接完成流转
         */
	private int runActionSetup(HttpServletRequest request)throws Exception // Exception
	{
		String strSql = "";
		int atype = 0;
		int aatype = 0;
		int returnInt= 0;
		String acond = "";
		String ainterface = "0;0";
		// 动作的相关信息

		// 判断是否存在动作的相关信息
		strSql = "select * from action where workflowid=" + currentWorkflowId + " and id=" +
		actionid;
		
		String [] rArray = queryLine(strSql);
		if (rArray[4]!=null) { //  动作的类型
			atype = IncString.formatInt(rArray[4]);
		}
		if (rArray[6]!=null) {
			aatype = IncString.formatInt(rArray[6]);
		}
		if (rArray[7]!=null) { // 判断条件
			acond = rArray[7];
		}
		if (rArray[8]!=null) { // 动作的所对应的执行接口
			ainterface = rArray[8];
		}

		// System actions (type 2) with a real action id other than 9999 set bAction and eAction.
		// "12;0" gives bAction 12 and eAction 0, and an empty value means "0;0".
		if (atype == 2 && actionid > 0 && actionid != 9999) {
			// 设置开始与截止动作接口
			if (ainterface == null || ainterface.equals("")) {
				ainterface = "0;0";
			}
			String[] splitIntegerface = Md5.split(ainterface, ";");
			if (splitIntegerface == null || splitIntegerface.length != 2) {
				splitIntegerface = Md5.split(ainterface, ";");
			}
			bAction = IncString.formatInt(splitIntegerface[0]);
			eAction = IncString.formatInt(splitIntegerface[1]);
			returnInt= 1;
		}
		//归并发文
		if(aatype == 4){
			actiontype = -1;
			int	gwnd = IncString.formatInt(getGwYear("GWLIST"));
			String TableShotName = "GWBROWSESHOT_" +gwnd;
			String TableProcessName = "GWPROCESS_"+ currentWorkflowId + "_" + gwnd;
			actionid = -actionid;
			clerkid = userId;
			actiontotaskid = currentTaskId;
			tempsqlbt += ",step=step+1";

			saveForm(request);
			saveControlData(request,TableProcessName,TableShotName);
			return returnInt;
		}
		return returnInt ;
	}



	/**
         * 删除副本
         */
	public void sfDeleteCopy(Session_Bean bean_sess,Object pool)
	{
		/**************变量初始化**********************/
		fromSessionToVar(bean_sess);
		String sFlag = "";
		String yearnd = "";
		String TableShotName = "";
		String TableProcessName = "";
		String querySQL = "";
		String str = "";
		String sql = "";
		String v = "";
		String SQL = "";
		String traceTab = "";
		/**************变量初始化**********************/

		yearnd = getGwYear("GWLIST");

		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ currentWorkflowId + "_" +  yearnd;

		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		ManagerOfDept md = new ManagerOfDept(pool);
		str = md.queryManagerDeptIdStr(userId);
		str = " actorid in("+str+") ";
		md.close();

		// 检索是不是归档
		traceTab = "copyTrace" + yearnd;
		querySQL = "select lsh from "+ tab.get(traceTab,"runoffice") +" where workflowID=" + currentWorkflowId + " and gwID=" + currentListId +
		" and step=" + currentStep+" and by2='"+currentSortnum+"'";
		sFlag = querySingleData( querySQL );
		if (sFlag == null) {
			//    成为归档
			SQL = "select title,senderid,sendtime from gwlist where workflowid="+currentWorkflowId+" and id="+currentListId+" and sortnum="+currentSortnum+" and step="+currentStep;
			String[] tarr = queryLine(SQL);
			gwInfo = tarr;
			if(tarr!=null){
			//		取划拨流转表id
			TableIndex ind = new TableIndex(pool);
			int maxID = ind.getOkMaxID(traceTab,"runoffice","lsh");
			sql = "insert into " + traceTab + "(lsh,workflowID,gwID,gwTitle,senderID,arriveDate,deleteDate,UserID,UserCname) values("+ maxID + "," + currentWorkflowId + "," + currentListId +
			",'" + (tarr[0] == null ? null : tarr[0].replace("'", "''")) + "','" + (tarr[1] == null ? null : tarr[1].replace("'", "''")) +
			"','" + (tarr[2] == null ? null : tarr[2].replace("'", "''")) + "'" + ",'" + Md5.date("yyyy-MM-dd HH:mm") +"',"+userId+",'"+userId+"'" +")";
			ExecSql( sql );
			}
		} else{
			// 已经归档
			sql = "update " + tab.get(traceTab,"runoffice") +
			" set deleteDate='" + Md5.date("yyyy-MM-dd HH:mm")+"',UserCname='"+userId+"'"+
			" where workflowID=" + currentWorkflowId + " and gwID=" + currentListId +
			" and by2='"+currentSortnum+"' and step="+currentStep+" and (deleteDate is null or deleteDate<'0')";
			ExecSql( sql );
		}

		// Adds the current manager and user to the main row's handler list before the copy row is
		// deleted.
		signHaveDown(null,null);

		v ="delete from gwlist where workflowid=" + currentWorkflowId + " and id=" +
		currentListId + " and  status=9  " + " and sortnum=" + currentSortnum;
		ExecSql( v );

	}

	/**
          * 投递公文
       */
	private void submitForm(HttpServletRequest request)throws Exception // Exception
	{

		String yearnd = "";
		String TableShotName = "";
		String TableProcessName = "";
		// Action 0 saves the form and passes the document to clerkid on actiontotaskid.
		// updateGwList stores status 0 on the main row, and saveControlData logs the step.
		actionid = 0;

		saveForm(request);
		signHaveTask(clerkid);
		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ currentWorkflowId + "_" +  yearnd;
		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");
		updateGwList(request,"");
		saveControlData(request,TableProcessName,TableShotName);
	}


	/**
          * 发起拟稿人
       */
	private void sendFormFromSender(HttpServletRequest request)//Exception
	{

		String yearnd = "";
		String TableShotName = "";
		String TableProcessName = "";
		String v = "";
		actionid = 1;
		String sclerkid = "";

		
		// The original sender of the main row becomes the receiver. A missing row gives 0. The row
		// keeps its current task and gets status 1.
		sclerkid = querySingleData("senderid","select senderid from gwlist where workflowid=" + currentWorkflowId + " and id=" + currentListId + " and sortnum=0");
		if(sclerkid==null) sclerkid = "0";
		clerkid = IncString.formatInt(sclerkid);
		signHaveTask(clerkid);
		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ currentWorkflowId + "_" +  yearnd;
		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		v = "update gwlist set senderid='" + userId +
		"',actorid='" + clerkid + "',step=step+1," +
		" sendtime='" + nowtime +
		"',receivedate=''," +
    "status=" + actionid + tempsqlbt +
		" where workflowid=" + currentWorkflowId + " and id=" + currentListId + " and sortnum=0";

		ExecSql( v );
		signHaveDown(null,null);
		int[] tempSignInt = {currentWorkflowId,currentListId,0,clerkid,actionid,-1,-1};
		gwlistModifyInfo.add(tempSignInt);

		updateSnapshot(request,TableShotName);
		saveControlData(request,TableProcessName,TableShotName);
	}

	/**
          设置串中已阅处理人ID
       */
	public void signHaveDown(String s_Handler,String addIDs)
	{
		String gwlistTab = "gwlist";

		boolean isExec = false;

		if(s_Handler != null && !s_Handler.trim().equals("") ){
			isExec = true;
		}
		else{
			s_Handler = getHandler(currentWorkflowId,currentListId,gwlistTab);
		}

		if (s_Handler == null || s_Handler.equals("")){
			String[] gwlistTabArr = GwList.getYearTab("gwlist",this);
			String[][] arr = queryRowAndCol(1, 1, "id", "id"
			, gwlistTabArr
			, " where sortnum=0 and id="+currentListId+" and workflowid="+currentWorkflowId
			," ",gwlistTabArr);
			// When no year table holds the main row, nothing is written.
			if(arr==null){
				return;
			}
			else{
				gwlistTab = arr[0][1];
				s_Handler = getHandler(currentWorkflowId,currentListId,gwlistTab);
			}
		}
		if (s_Handler == null) {
			s_Handler = ",";
		}
		// Appends addIDs, then the current manager and the user when they are missing. ",5,7" with
		// manager 9 and user 7 becomes ",5,7,9,". The leading comma in compStr lets the first id
		// match too.
		if (!s_Handler.endsWith(",")) {
			s_Handler = s_Handler + ",";
		}
		String startIDs = s_Handler;
		if (addIDs != null) {
			s_Handler += (addIDs + ",");
		}
		if (currentManagerId != -1) {
			String compStr = "," + s_Handler;
			if (compStr.indexOf("," + currentManagerId + ",") == -1) {
				s_Handler = s_Handler + currentManagerId + ",";
			}
		}
		if (userId != -1) {
			String compStr = "," + s_Handler;
			if (compStr.indexOf("," + userId + ",") == -1) {
				s_Handler = s_Handler + userId + ",";
			}
		}
		// A loaded list that did not change is not written back. A list that was passed in is
		// always written.
		if (startIDs.equals(s_Handler) && isExec==false) {
			return;
		} else {
			String whereSql = " where workflowid=" + currentWorkflowId + " and id=" + currentListId + " and sortnum=0";
			ExecClob(whereSql, gwlistTab,"handler",s_Handler);
		}
	}

	/**
          * 创建拟稿和发出公文
       */
	private void sendForm(HttpServletRequest request)throws Exception
	{

		String yearnd = "";
		String TableShotName = "";
		String TableProcessName = "";
		new IncString();

		// A new document is created by saveNewGw(false), which already writes the first step. An
		// existing one moves to status 2 on actiontotaskid.
		if( currentListId == 0){
			// 新建公文数据
			saveNewGw(request,false);
		}
		else{
			yearnd = getGwYear("GWLIST");
			TableShotName = "GWBROWSESHOT_"+ yearnd;
			TableProcessName = "GWPROCESS_"+ currentWorkflowId + "_" +  yearnd;

			CreateTab(TableProcessName,"PROCESS");
			CreateTab(TableShotName,"SNAPSHOT");

			updateGwList(request,"sfSendForm");
			signHaveTask(clerkid);
			updateSnapshot(request,TableShotName);
			saveControlData(request,TableProcessName,TableShotName);
		}
	}

	/**
            退回公文
         */
	private void returnForm(HttpServletRequest request)throws Exception
	{
		String yearnd = "";
		String TableShotName = "";
		String TableProcessName = "";
		// Action 3 saves the form and gives the document to clerkid on actiontotaskid with status
		// 3.
		actionid = 3;

		saveForm(request);
		signHaveTask(clerkid);
		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ currentWorkflowId + "_" +  yearnd;

		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		updateGwList(request,"");

		saveControlData(request,TableProcessName,TableShotName);

	}

	/**
           *   设置截止日期
        */
	private void setLimitDate(HttpServletRequest request,boolean isGudang)throws Exception
	{
		
		String sql = "";
		String sql_ex = "";
		String yearnd = "";
		String TableShotName = "";
		String TableProcessName = "";
		// Archives with status 6. Through the "归档" send (isGudang) the task becomes 9999;
		// otherwise the starter becomes the actor again. The deadline is reset to the first
		// deadline found by getGWLimitInfo.
		actionid = 6;
		if (currentListId == 0) {
			// 新建公文数据
			saveNewGw(request,false);
		}
		
		
		signHaveTask(clerkid);

		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ currentWorkflowId + "_" +  yearnd;

		//    检查流程表与快照表是否存在
		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		updateGwList(request,"");

		//    重新刷新流转时间
		MyHash _hash = getGWLimitInfo(this,currentWorkflowId,currentListId,IncString.formatInt(yearnd));
		if (_hash != null) {
			_hash.get("firstSetLimitdateTask", -1);
			limitdate = _hash.get("firstSetLimitdate");
		} else {
			limitdate = "";
		}

		//    在当前状态中重新设定截止时间
		if (isGudang) {
			sql = "update gwlist set limitdate='" + (limitdate == null ? null : limitdate.replace("'", "''"))  +
			"',currenttaskid=9999,status=6 where " +
			" workflowid=" + currentWorkflowId +
			"  and id=" + currentListId + " and sortnum=0";
		} else {
			sql = "update gwlist set limitdate='" + (limitdate == null ? null : limitdate.replace("'", "''"))  +
			"',actorid=startorid,status=6 where " +
			" workflowid=" + currentWorkflowId +
			"  and id=" + currentListId + " and sortnum=0";
		}
    ExecSql(sql);

    //    记录流程日志
    updateSnapshot(request,TableShotName);

    // The step is advanced before the log rows, so the control row and the copied snapshot rows
    // share the new step.
    currentStep++;
    sql_ex = "insert into " + TableProcessName +
    	" values(" +
    	currentWorkflowId + "," +
    	currentListId + "," +
      currentStep + "," +
      actionid + "," +
     - 1 + "," +
      currentTaskId + "," +
    	"'" + clerkid + "'" + "," +
      userId + "," +
    	"'" + nowtime + "'" +
    	")";
    ExecSql(sql_ex);

    // 更新主键
    writeProcessStep(TableProcessName);

    if (currentListId > 0) {
    	sql_ex = "insert into " + TableProcessName +
      	"  select " + currentWorkflowId + "," + currentListId +
      	"," + currentStep + "," + actionid + "," +
      	"          controlid,controlname,controlvalue,writerid,writetime" +
      	"  from " + TableShotName +
      	" where workflowid=" + currentWorkflowId + " and listid=" +
      	currentListId + " and snlist='0'";
      ExecSql(sql_ex);
    } else {
    	sql_ex = "insert into " + TableProcessName +
      	"  select " + currentWorkflowId + "," + currentListId +
      	"," + currentStep + "," + actionid + "," +
      	"          controlid,controlname,controlvalue,writerid,writetime" +
      	"  from " + TableShotName +
      	" where workflowid=" + currentWorkflowId + " and listid=" +
      	currentListId + " and snlist='0'";
      ExecSql(sql_ex);
    }
  }

    private void handleBackStep(HttpServletRequest request) {
        // Sends the document back to step backStepId. The current task comes from that step's
        // control row. When the step is above 1, the receiver and sender come from the step before
        // it, so the person who held the document then gets it again. A step of 0 does nothing.
        actionid = 7; // 回退动作

        int backStepId = Parm.getValueInt(request, "backStepId", 0);

        if (backStepId > 0) {
            String yearnd = getGwYear("GWLIST");

            String TableProcessName = "GWProcess_" + currentWorkflowId + "_"
                                      + yearnd;
            String TableShotName = "GWBROWSESHOT_" + yearnd;

            int _gwlisttaskid = 0;
            int _receiveid = 0;
            int _senderid = 0;
            int _processtaskid = 0;

            String sql = null;
            try {
                // 获取到需要review的那一个节点信息
                sql = "select  controlname as taskid,controlvalue actorid,writerid as senderid from "
                      + TableProcessName
                      + " where listid="
                      + currentListId
                      + " and controlid='-1' and step=" + backStepId;
                String[] value = queryLine(sql);
                if (value != null) {
                    _gwlisttaskid = IncString.formatInt(value[0]);
                    _receiveid = IncString.formatInt(value[1]);
                    _senderid = IncString.formatInt(value[2]);
                    // 交给节点的发送人
                    _receiveid = _senderid;
                }

                // 获取目标节点前一步的信息
                if (backStepId > 1) {
                    sql = "select  controlname as taskid,controlvalue actorid,writerid as senderid from "
                          + TableProcessName
                          + " where listid="
                          + currentListId
                          + " and controlid='-1' and step=" + (backStepId - 1);
                    value = queryLine(sql);
                    if (value != null) {
                        _processtaskid = IncString.formatInt(value[0]);
                        _receiveid = IncString.formatInt(value[1]);
                        _senderid = IncString.formatInt(value[2]);
                    }
                } else { // 原起草
                    // Going back to step 1 uses step 1's own task for the log.
                    _processtaskid = _gwlisttaskid;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // All three ids must be positive. Otherwise only an error is logged and nothing
            // changes.
            if (_senderid > 0 && _receiveid > 0 && _gwlisttaskid > 0) {
                // C 、复制当前待办 -当前发起人-当前节点（处理后）
                sql = "update gwlist set senderid="
                      + _senderid
                      + ",actorid="
                      + _receiveid
                      + ",currenttaskid="
                      + _gwlisttaskid
                      + ",step=step+1,"
                      + " sendtime='"
                      + nowtime
                      + "',receivedate='',status=2 "
                      + " where workflowid="
                      + currentWorkflowId
                      + " and id="
                      + currentListId
                      + " and sortnum=0";
                ExecSql(sql);

                // D、更新步骤序号
                currentStep++;

                // E、记录回退，同时标记为回退的目标节点
                sql = "insert into "
                      + TableProcessName
                      + " values("
                      + currentWorkflowId
                      + ","
                      + currentListId
                      + ","
                      + currentStep
                      + ",7,-1," + _processtaskid + ",'"
                      + _receiveid
                      + "',"
                      + userId
                      + ",'"
                      + nowtime
                      + "')";

                ExecSql(sql);

                writeProcessStep(TableProcessName);

                // F、记录后步骤内容没有变化步继续使用上一步模板快照
                sql = "SELECT controlid FROM " + TableProcessName
                      + " where workflowid=" + currentWorkflowId
                      + " and listid=" + currentListId + " and step="
                      + currentStep + " and controlid <> -1";

                // When no data rows exist for the new step, this year's snapshot is copied in, so
                // the step still shows the form as it stands.
                if (querySingleData(sql) == null) {
                    sql = "insert into " + TableProcessName + " select "
                          + currentWorkflowId + "," + currentListId + ","
                          + currentStep + "," + actionid + ",controlid,"
                          + "controlname,controlvalue,writerid,writetime" + " from "
                          + TableShotName + " where workflowid="
                          + currentWorkflowId + " and listid=" + currentListId
                          + " and snlist='0'";
                    ExecSql(sql);
                }

            } else {
                Log.error("无法获取步骤信息，强制返回出错：" + sql);
            }
        }
    }

    private void handleSend(HttpServletRequest request)
        throws Exception {
        // Copy send. Each receiver gets a status-9 row cloned from the main row. The form is saved
        // only for a single send from the main row.
        actionid = 9; // 发送动作

        String flag = "";
        sendall = sendall == null ? "" : sendall;
        if (!sendall.equals("yes") && !sendall.equals("group")
            && actionid == 9 && currentSortnum == 0) {
            saveForm(request);
        }

        String yearnd = getGwYear("GWLIST");
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + currentWorkflowId + "_"
                                  + yearnd; // 获取公文处理步骤的表格 命名为 GWPROCES_流程编号_年度
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");

        String sqlText = "";
        sqlText = "select max(sortnum) as msn from gwlist where workflowid="
                  + currentWorkflowId + " and id=" + currentListId;
        String msnText = querySingleData("msn", sqlText);

        int msn = 0;
        if (msnText == null) {
            msn = 0;
        } else {
            msn = IncString.formatInt(msnText);
        }
        // New copy rows are numbered after the highest sortnum. With max 3 and two receivers they
        // get 4 and 5.
        msn++;

        int cstep = 0; // 获取当前数据节点current step
        int cstartorid = 0;
        String cstarttime = "";
        String ctitle = "";
        String cyear = "";
        String chandler = "";
        sqlText = "select step,startorid,starttime,title,year as year1,handler from gwlist where workflowid="
                  + currentWorkflowId
                  + " and sortnum=0 and id="
                  + currentListId;
        String[] rArray = queryLine(sqlText);
        // When the main row's step is missing, the values are taken from the row at the current
        // sortnum.
        if (rArray == null || rArray[0] == null) // 数据异常了 从子步骤中恢复
        {
            sqlText = "select step,startorid,starttime,title,year as year1,handler from gwlist where workflowid="
                      + currentWorkflowId
                      + " and sortnum='"
                      + currentSortnum
                      + "' and id="
                      + currentListId;
            rArray = queryLine(sqlText);
        }

        cstep = IncString.formatInt(rArray[0]);
        cstartorid = IncString.formatInt(rArray[1]); // 发起人
        cstarttime = rArray[2];
        ctitle = rArray[3];
        cyear = rArray[4];
        chandler = rArray[5];
        String IDs = "";
        if (chandler == null) {
            chandler = ",";
        } else if (!chandler.endsWith(",")) {
            chandler += ",";
        }

        // 获取当前节点下流程
        String TabProcess = "GWPROCESS_" + currentWorkflowId + "_" + cyear;
        String traceTab = "copyTrace" + cyear;

        String[] rClerkid = null;
        String steptask_sql = "";
        String steptask = "";
        int cid = 0;
        rClerkid = Md5.split(sClerkid, "_");
        // 全部发送时确定当前处理节点
        if (sendall.equals("yes")) {
            steptask_sql = "select controlname as steptask from "
                           + TabProcess
                           + " where workflowid="
                           + currentWorkflowId
                           + " and listid=" + currentListId
                           + "  and controlid=-1 and actionstatus=6";

            steptask = querySingleData("steptask", steptask_sql);
            if (IncString.formatInt(steptask) == -1) {
                String s_task;
                if (currentTaskId == 9999 || currentTaskId == -1
                    || currentTaskId == 0) {
                    s_task = querySingleData("select firsttaskid from workflow where id="
                                             + currentWorkflowId);
                    currentTaskId = IncString.formatInt(s_task);
                }
            } else {
                currentTaskId = IncString.formatInt(steptask); // 将下一步节点作为当前handle节点
            }
        }

        TableIndex ind = new TableIndex(pool);
        // 逐个接收人发送
        for (int j = 0; j < rClerkid.length; j++) {

            cid = IncString.formatInt(rClerkid[j]);
            int sortnum = msn + j;

            // With Copy_TYPE 1 a row is always inserted. Otherwise a receiver who already has a
            // status-9 row at this step is skipped.
            if (ConfigInfo.Copy_TYPE == 1) {

                signHaveTask(cid);

                // 记录需要更新的gwlist信息
                int[] intSign = {currentWorkflowId, currentListId, sortnum,
                                 IncString.formatInt(rClerkid[j]), 9,
                                 currentTaskId, cstep};
                gwlistModifyInfo.add(intSign);

                // 添加状态为9的gwlist记录
                sqlText = "insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)"
                          + "values("
                          + currentWorkflowId
                          + ","
                          + currentListId
                          + ","
                          + sortnum
                          + ","
                          + cstep
                          + ","
                          + cstartorid
                          + ",'"
                          + escapeSql(cstarttime)
                          + "',"
                          + userId
                          + ",'"
                          + nowtime
                          + "','"
                          + cid
                          + "','"
                          + escapeSql(ctitle)
                          + "',"
                          + currentTaskId
                          + ",9,'"
                          + cyear
                          + "','"
                          + escapeSql(chandler)
                          + "'"
                          + ","
                          + deptId_sess
                          + ","
                          + orgId_sess
                          + ","
                          + levelflag
                          + ",'"
                          + escapeSql(limitdate)
                          + "','"
                          + escapeSql(filenumber) + "'" + ")";
                ExecSql(sqlText);
            } else { // 同一步骤尚未发送给该用户时才插入

                steptask_sql = "select id from gwlist where workflowid="
                               + currentWorkflowId + " and id=" + currentListId
                               + " and actorid=" + cid
                               + " and status=9 and step=" + cstep;

                if (querySingleData("id", steptask_sql) == null) {
                    signHaveTask(cid);

                    // 添加状态为9的gwlist记录
                    sqlText = "insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)"
                              + "values("
                              + currentWorkflowId
                              + ","
                              + currentListId
                              + ","
                              + sortnum
                              + ","
                              + cstep
                              + ","
                              + cstartorid
                              + ",'"
                              + escapeSql(cstarttime)
                              + "',"
                              + userId
                              + ",'"
                              + nowtime
                              + "','"
                              + cid
                              + "','"
                              + escapeSql(ctitle)
                              + "',"
                              + currentTaskId
                              + ",9,'"
                              + cyear
                              + "','"
                              + escapeSql(chandler)
                              + "'"
                              + ","
                              + deptId_sess
                              + ","
                              + orgId_sess
                              + ","
                              + levelflag
                              + ",'"
                              + escapeSql(limitdate)
                              + "','"
                              + escapeSql(filenumber) + "')";

                    ExecSql(sqlText);

                    // 记录需要更新的gwlist信息
                    int[] intSign = {currentWorkflowId, currentListId, sortnum,
                                     IncString.formatInt(rClerkid[j]), 9,
                                     currentTaskId, cstep};
                    gwlistModifyInfo.add(intSign);
                }
            }

            if (cid > 0) {
                IDs += cid + ",";
            }

            // 判断是否插入成功
            String successSendSql = "select id from gwlist where workflowid="
                                    + currentWorkflowId + " and id="
                                    + currentListId + " and sortnum="
                                    + sortnum + " and status=9 and step="
                                    + cstep;

            // The trace row is written only when the copy row can be read back. Action 234 tags
            // the title with ":234:manager:target task".
            if (querySingleData(successSendSql) != null) {
                // 发送后写入轨迹表
                int maxID = ind.getOkMaxID(traceTab, "runoffice", "lsh");
                String temptitle;
                if (this.actiontype == 234)
                {
                    temptitle = ctitle + ":234:" + this.currentManagerId + ":"
                                + this.actiontotaskid;
                } else {
                    temptitle = ctitle;
                }
                String sql = "insert into "
                             + tab.get(traceTab, "runoffice")
                             + "(lsh,workflowID,gwID,gwTitle,senderID,arriveDate,UserID,step,by1,by2) values("
                             + maxID + "," + currentWorkflowId + ","
                             + currentListId + ",'" + escapeSql(temptitle) + "',"
                             + userId + ",'" + getNowDayStr()
                             + "'," + cid + "," + cstep + ",9,'" + sortnum
                             + "')";
                ExecSql(sql);
                // 紧急程度和办结日期插入轨迹表
                upTraceTabInfo(this,maxID, traceTab, currentSortnum, currentTaskId,currentTaskId,limitdate,levelflag);
            }

        }

        // The snapshot is copied to snlist=cstep as the copy's version. Step 0 uses -1 so the copy
        // stays separate from the live '0' rows.
        if (ConfigInfo.Copy_TYPE == 1) {
            // 更新当前的快照信息
            // 将snlist为step的数据删除
            if (cstep == 0) {
                cstep = -1;
            }
            String copystep_sql = "select count(workflowid) as copynum from "
                                  + TableShotName
                                  + " where workflowid="
                                  + currentWorkflowId + " and snlist='" + cstep
                                  + "' and listid=" + currentListId;

            String copynum = querySingleData("copynum", copystep_sql);
            if (copynum == null) {
                copynum = "0";
            }
            if (!copynum.equals("0")) {
                String deleteSql = "delete from " + TableShotName
                                   + " where workflowid=" + currentWorkflowId
                                   + " and snlist='" + cstep + "' and listid="
                                   + currentListId;
                ExecSql(deleteSql);
            }

            String copySql = "insert into " + TableShotName
                             + " select workflowid,listid," + cstep
                             + ",controlid,controlname,controlvalue,writerid,writetime "
                             + "  from " + TableShotName + "  where workflowid="
                             + currentWorkflowId + " and snlist='0' and listid="
                             + currentListId;
            ExecSql(copySql);
        }

        // The receivers are added to the handler list so they count as having held the document.
        if (!IDs.equals(""))
        {
            if (!chandler.endsWith(",")) {
                chandler += ",";
            }
            // 插入待办转已办人员名单
            signHaveDown(chandler, IDs);
        }
    }

    /**
     * 处理异常任务，str为查询gwlist的条件，
     * 例如 "currentread=1" ,"id=1" ,"1=1"等。
     */
    public void toDealErrorTask(int workflowId, String str) {
        String sq = "";
        // 找出当前任务的状态、公文id及序号
        sq = "select status,id,sortnum from gwlist l where " + str
             + " and workflowid=" + workflowId;
        String[] gwxx = queryLine(sq);
        if (gwxx != null && gwxx[1] != null) {

            int sta = IncString.formatInt(gwxx[0]);
            int lid = IncString.formatInt(gwxx[1]);
            int sor = IncString.formatInt(gwxx[2]);
            if (sta == 9) { // 修正当前节点
                sq = "select currenttaskid from gwlist where workflowid="
                     + workflowId
                     + " and sortnum=0 and id="
                     + lid
                     + " and currenttaskid in(select id from task where workflowid="
                     + workflowId + ")";
                String trueTaskid = querySingleData(sq);
                if (trueTaskid == null) { // 节点无效时取流程的第一步
                    sq = "select firsttaskid from workflow where id="
                         + workflowId;
                    trueTaskid = querySingleData(sq);
                }
                sq = "update gwlist set currenttaskid=" + trueTaskid
                     + " where workflowid=" + workflowId
                     + " and  id=" + lid + " and sortnum=" + sor;
                ExecSql(sq);
            }
            if (sor == 0 && sta != 6) { // 主记录且状态不为6时直接退回
                returnNoModi(lid);
            }
        }
    }

    /**
     * 事务区拒绝业务功能，非编辑中业务 简单拒绝
     */
    public void sfRefuseForm(int CurrentListID) {
        // Refusal (action 10) has no form and goes straight to returnNoModi.
        this.actionid = 10; // 拒绝业务

        // 拒绝函数
        returnNoModi(CurrentListID);
    }

    /**
     * 直接返回给当前节点的上一步实际处理者，不增加用户处理界面
     */
    public void returnNoModi(int CurrentListID) {
        String[] rVar = null;
        String sqlText = "select year as year1,senderid as senderid1,WorkflowID as CurrentWorkflowID,step as CurrentStep,actorid as UserId_sess,currentTaskid  from gwlist where id="
                         + CurrentListID + " and sortnum=0";
        // Reloads workflow, step, task and users from the main row and overwrites the instance
        // fields. The stored actor becomes the sender, and department ids below 10000 are replaced
        // by their manager.
        rVar = queryLine(sqlText);

        String yearnd = rVar[0];
        clerkid = IncString.formatInt(rVar[1]);
        currentWorkflowId = IncString.formatInt(rVar[2]);
        currentStep = IncString.formatInt(rVar[3]);
        userId = IncString.formatInt(rVar[4]);
        currentTaskId = IncString.formatInt(rVar[5]);
        if (userId < 10000) { // 取该用户对应的部门经理
            ManagerOfDept manager = new ManagerOfDept(pool);
            userId = manager.getManagerIdOnlyOnce(userId);
        }

        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + currentWorkflowId + "_"
                                  + yearnd;
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");

        // The receiver is the starter at step 1 and the previous step's receiver later on. With no
        // value, the current actor keeps the document.
        if (currentStep >= 1) {
            String sclerkid = "-1";
            if (currentStep == 1) {
                sqlText = "select startorid from gwlist where workflowid="
                          + currentWorkflowId + " and id=" + CurrentListID;
                sclerkid = querySingleData("startorid", sqlText);
            } else {
                int BeforeStep = currentStep - 1;

                sqlText = "select controlvalue from "
                          + TableProcessName
                          + "  where workflowid="
                          + currentWorkflowId
                          + " and listid="
                          + CurrentListID
                          + " and controlid=-1"
                          + "  and step=" + BeforeStep;
                sclerkid = querySingleData("controlvalue", sqlText);
            }

            if (sclerkid != null) {
                clerkid = IncString.formatInt(sclerkid);
            } else {
                clerkid = userId;
            }
        }

        sqlText = "select controlname from "
                  + TableProcessName
                  + "    where workflowid="
                  + currentWorkflowId
                  + " and listid="
                  + CurrentListID
                  + " and controlid=-1"
                  + "     and step=" + currentStep;

        String sactiontotaskid = querySingleData("controlname", sqlText);

        // The current step's control row gives the task to return to. Without it the task is left
        // unchanged. Both paths set status 10.
        if (sactiontotaskid != null) {
            this.actiontotaskid = IncString.formatInt(sactiontotaskid);

            // C 、复制当前待办 至回退目标发起人
            sqlText = "update gwlist set senderid=" + userId
                      + ",actorid=" + clerkid + ",currenttaskid="
                      + actiontotaskid + ",step=step+1,"
                      + " sendtime='" + nowtime
                      + "',receivedate='',status=10 "
                      + " where workflowid=" + currentWorkflowId
                      + " and id=" + CurrentListID + " and sortnum=0";

            int[] intSign = {currentWorkflowId, CurrentListID, 0, clerkid, 10,
                             actiontotaskid, -1};
            gwlistModifyInfo.add(intSign);

        } else { // 上一节点为空，不改当前节点
            sqlText = "update gwlist set senderid=" + userId
                      + ",actorid=" + clerkid + ",step=step+1,"
                      + " sendtime='" + nowtime
                      + "',receivedate='',status=10"
                      + " where workflowid=" + currentWorkflowId
                      + " and id=" + CurrentListID + " and sortnum=0";

            int[] intSign = {currentWorkflowId, CurrentListID, 0, clerkid, 10,
                             actiontotaskid, -1};
            gwlistModifyInfo.add(intSign);
        }
        ExecSql(sqlText);

        // 待办转已办
        signHaveDown(null, null);

        signHaveTask(clerkid); // 记录发送给谁的待办信息

        // D、更新步骤序号
        currentStep++;

        // E、记录回退
        sqlText = "insert into " + TableProcessName + " values("
                  + currentWorkflowId + "," + CurrentListID + ","
                  + currentStep + "," + this.actionid + ",-1," + currentTaskId
                  + ",'" + clerkid + "'," + userId + ",'" + nowtime + "')";
        ExecSql(sqlText);
        writeProcessStep(TableProcessName);

        // F、记录后步骤内容没有变化步继续使用上一步模板快照
        String sql_ex = "SELECT controlid FROM " + TableProcessName
                        + " where workflowid=" + currentWorkflowId
                        + " and listid=" + CurrentListID + " and step="
                        + currentStep + " and controlid <> -1";

        if (querySingleData("controlid", sql_ex) == null) {
            sql_ex = "insert into " + TableProcessName + "  select "
                     + currentWorkflowId + "," + CurrentListID + ","
                     + currentStep + "," + this.actionid + ","
                     + "          controlid,controlname,controlvalue,writerid,writetime"
                     + "  from " + TableShotName + " where workflowid="
                     + currentWorkflowId + " and listid=" + CurrentListID
                     + " and snlist='0'";
            ExecSql(sql_ex);
        }
    }

    private void handleAbandon(HttpServletRequest request) {
        this.actionid = 11;           // 废弃动作
        // Deletes the whole document by list id: gwlist, the year gwlist, process, step, snapshot,
        // copy trace and GWMYDOCUMENT rows. The "删除公文" event fires first, and a fresh SaveFormData
        // finds the year without this instance's cached value.
        sfForceAbandon(currentWorkflowId, currentListId, userId, pool);
    }

    /**
     * 从待办界面，在同状态下直接废弃
     */
    public static void sfForceAbandon(int CurrentWorkflowID,
                                      int CurrentListID,
                                      int UserId_sess,
                                      Object pool) {
    	WFAdvancedConfig wfconfop = new WFAdvancedConfig(pool, CurrentWorkflowID, CurrentListID, 0, UserId_sess);
    	wfconfop.execWFEvent("删除公文", 1, -1);

        SaveFormData sf = new SaveFormData(pool);
        String yearnd = sf.getGwYear("GWLIST", CurrentListID);
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + CurrentWorkflowID + "_"
                                  + yearnd;
        sf.CreateTab(TableProcessName, "PROCESS");
        sf.CreateTab(TableShotName, "SNAPSHOT");

        String sqlText = "delete from gwlist where  id=" + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from gwlist" + yearnd + " where  id=" + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from " + TableProcessName + " where  listid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from GWPROCESS" + yearnd + "_step where  listid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from " + TableShotName + " where  listid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from copyTrace" + yearnd + " where  gwid="
                  + CurrentListID;
        sf.ExecSql(sqlText);

        sqlText = "delete from GWMYDOCUMENT where LISTID=" + CurrentListID;
        sf.ExecSql(sqlText);

    }

    /**
     * 将字符串中的单引号转义，用于拼入SQL字符串常量
     */
    private static String escapeSql(String value) {
        // Doubles single quotes for SQL literals. Null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 执行拟稿状态下表单控件内容的修改操作
     *
     * @param request
     */
    private void saveShotControls(HttpServletRequest request) {
        // Action 14 edits the draft snapshot in place. Each writable control is compared with its
        // snlist '0' value, and only changed values are updated. Advice controls are left out in
        // the draft state.
        actionid = 14; // 修改表单
        // 取出该流程所对应的所有表单控件，主要用于判断表单控件内容是否已改变
        String query = "";

        // 由公文列表所在年度，拼接出对应的SNAPSHOT表名，
        String yearnd = this.getGwYear("GWLIST"); // 公文列表年度

        int[] intSign = { currentWorkflowId, currentListId, 0, -1, -1, -1, -1 };
        gwlistModifyInfo.add(intSign);
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        this.CreateTab(TableShotName, "SNAPSHOT");

        query = "select gwfp.controlname,gwfp.controlid,tsn.controlvalue "
                + " from gwformpermit gwfp," + TableShotName + " tsn"
                + " where gwfp.formid=" + currentFormId + " and tsn.workflowid="
                + currentWorkflowId + " and tsn.listid=" + currentListId
                + " and tsn.controlid=gwfp.controlid and tsn.snlist='0'";
        if (UserVar.getbVal(ItemVar.modiFormPermit)) {
            query += " and gwfp.workflowid=tsn.workflowid";
        }
        String[][] rows = null;
        rows = queryRowAndCol(query);
        int len = rows.length;
        String ctrvalue = ""; // request中的控件值
        String oldctrvalue = ""; // 数据库中的原控件值
        String ctrname = "";
        int ctrid = -3;
        for (int j = 0; j < len; j++) {
            ctrname = rows[j][0];
            ctrid = IncString.formatInt(rows[j][1]);
            oldctrvalue = rows[j][2];
            ctrvalue = IncString.formatNull(request.getParameter(ctrname));
            ctrvalue = IncString.ConvSqtoDq(ctrvalue);
            if (ctrname.startsWith("departmentadvice")
                    || ctrname.startsWith("personaladvice")) {
                //公文起草状态下不能修改意见。
                continue;
            }
            // 当提交内容为个人意见时要转换为部门意见的名称、控件id、值，并写入个人意见库
            String tempctrname = ctrname;
            if (ctrname.startsWith("personaladvice")) {
                String deptstr = "departmentadvice"
                        + ctrname.substring(14);
                String deptAdvice = this.lookupRowValue(rows, deptstr);
                if (ctrvalue.trim().length() > 0) {
                    this.writePersonAdvice(currentListId, yearnd, ctrname, ctrid,
                            ctrvalue, nowtime);
                    if (deptAdvice.trim().length() > 0) {
                        deptAdvice = deptAdvice + "\r\n" + ctrvalue;
                    } else {
                        deptAdvice = ctrvalue;
                    }
                }
                ctrid = this.getControlId(rows, deptstr);
                ctrname = deptstr;
                ctrvalue = deptAdvice;
            }

            // -------END 个人意见结束--------------------------
            // 控件内容未改变时不更新
            if (ctrvalue.equals(oldctrvalue)) {
                continue;
            }
            String sql = "update " + TableShotName + " set controlvalue='"
                    + ctrvalue + "',writerid=" + userId + ",writetime='"
                    + nowtime + "' where workflowid=" + currentWorkflowId
                    + " and listid=" + currentListId + " and controlname='" + ctrname
                    + "' and snlist='0'";
            this.ExecSql(sql);
        }
    }

    /**
     * 部门意见对应的个人意见暂存表模板
     *
     * @see #writePersonAdvice(int, String, String, int, String, String)
     */
    public static String PersonAdviceTemple[][] = {
            { "lsh", ConfigInfo.fieldTypeNumber, "9", "0", "1" },
            { "workflowid", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
            { "listid", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
            { "snlist", "varchar", "1000", "0", "1" },
            { "controlid", ConfigInfo.fieldTypeNumber, "9", "0", "0" },
            { "controlname", "varchar", "100", "0", "0" },
            { "controlvalue", Constants.fieldTypetext, "16", "1", "0" },
            { "writerid", ConfigInfo.fieldTypeNumber, "9", "1", "0" },
            { "writetime", "varchar", "30", "1", "0" } };

    /**
     * 获取业务处理单中对应deptAdviceControlName的个人意见值
     *
     * @param op
     *            用于查询个人意见的BaseDataOP
     */
    public static String[][] getMutiAdvice(String gwnd, int WorkflowID,
                                           int GWID,
                                           String deptAdviceControlName, BaseDataOP op) {
        // The personal-advice name is built by replacing the 16-character "departmentadvice"
        // prefix: "departmentadvice3" becomes "personaladvice3". Rows come back oldest first by
        // lsh. Invalid ids, a short name or a year that is not 4 characters give null.
        if (deptAdviceControlName == null || deptAdviceControlName.length() < 16) {
            return null;
        }
        String personAdviceCtrname = "personaladvice"
                + deptAdviceControlName.substring(16);
        // 个人意见暂存表名称
        String perAdviceTab = "GWPersonAdvice_" + gwnd;
        if (GWID <= 0 || WorkflowID <= 0) {
            return null;
        }
        if (gwnd == null || gwnd.length() != 4) {
            return null;
        }
        String sql = "select controlvalue,writerid,writetime from "
                + perAdviceTab + " where workflowid=" + WorkflowID
                + " and listid=" + GWID + " and controlname='"
                + personAdviceCtrname + "'" + " order by lsh";
        return op.queryRowAndCol(sql);
    }

    /**
     * 写入一条个人意见
     */
    public void writePersonAdvice(int GWID, String yearnd, String ctrname,
                                  int ctrid, String ctrvalue, String nowtime) {
        // Blank advice is not stored. The row is inserted with a placeholder value and currentStep
        // in the snlist column, and the text is then written as a CLOB. If the insert fails, the
        // table is created and the insert runs once more.
        if (ctrvalue == null || ctrvalue.trim().equals("")) {
            return;
        }
        // 个人意见暂存表名称
        String perAdviceTab = "GWPersonAdvice_" + yearnd;
        String sql = "";

        TableIndex index = new TableIndex(this.pool);
        int maxid = index.getOkMaxID(perAdviceTab, "RunOffice", "lsh");
        sql = "insert into " + perAdviceTab + " values(" + maxid + ","
                + currentWorkflowId + "," + GWID + "," + currentStep + "," + ctrid + ",'"
                + ctrname + "',' '," + userId + ",'" + nowtime + "')";

        try {
            this.myExec(sql);
        } catch (Exception ex) {
            // 表不存在时先建表再写入
            this.ExecSql(Constants.BuildCreateTabSql(perAdviceTab, PersonAdviceTemple));
            this.ExecSql(sql);
        }

        this.ExecClob("where lsh=" + maxid + "", perAdviceTab, "controlvalue",
                ctrvalue);
    }

    // 存储操作的更新操作:
    private void saveGwProcess(HttpServletRequest request, boolean isSave)
            throws Exception {
        // Refusal (10) and refusal with save (16) both send the document back to whoever sent it.
        // The source is the last step-table transition (a normal action or a 转办) whose sender and
        // receiver differ. Without one, it is the process log.
        actionid = 16; // 发送操作
        // 首先：获取公文列表的处理人员ClerkId
        String[] line = null;
        String query = "select year as year1,senderid as senderid1  from gwlist where workflowid="
                + currentWorkflowId + " and id=" + currentListId + " and sortnum=0";
        line = queryLine(query);
        String yearnd = line[0];
        clerkid = IncString.formatInt(line[1]);

        // 根据工作流的年度创建GWBROWSESHOT表和GWPROCESS表
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + currentWorkflowId + "_" + yearnd;
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");
        // 查询GWPROCESS拟稿（发文）或者上次转发（传阅核稿等情况）填写的收文人员ID
        // -1代表拟稿或者是上次办理人员的填写信息
        String sactiontotaskid = null;
        if (currentStep >= 1)// 说明流程已经开始执行
        {
            String sclerkid = null;// 表示信息表GWPROCESS中存储的接收人员
            query = "select actionid,sendactor,sendtask,receive,sendTime,step,limitdate,receiveTask from GWPROCESS"
                    + yearnd
                    + "_step where listid="
                    + currentListId
                    + " and(actionid<0 or actionid in("
                    + GWControlOP.GwZhuanban + ")) and senduser!=receive" + // 限定发送人与接收人不同
                    " order by step desc";

            String[][] vv = this.queryRowAndCol(query);
            int vvlen = (vv == null) ? 0 : vv.length;

            if (vvlen > 0) {// 拟稿或者上次办理完毕
                int _currstepsendactionid = IncString.formatInt(vv[0][0]);
                int _currstepsendactor = IncString.formatInt(vv[0][1]);
                int _currstepsendtask = IncString.formatInt(vv[0][2]);
                int _stepreceive = IncString.formatInt(vv[0][3]);
                String _stepsendTime = IncString.formatNull(vv[0][4]);
                int _stepstep = IncString.formatInt(vv[0][5]);
                // 取回限办时间
                if (vvlen > 1) {
                    limitdate = IncString.formatNull(vv[1][6]);
                } else {
                    limitdate = "";
                }

                if (tempsqlbt.indexOf(",limitdate=") == -1) {
                    tempsqlbt += ",limitdate='" + limitdate + "' ";
                }

                // 更新该步骤的处理状态
                if (_currstepsendactionid == GWControlOP.GwZhuanban) {
                    query = "update GWPROCESS"
                            + yearnd
                            + "_step"
                            + " set actionid="
                            + GWControlOP.GwZhuanbanOnBack
                            + " where listid="
                            + currentListId
                            + " and actionid="
                            + _currstepsendactionid
                            + " and step="
                            + _stepstep
                            + " and sendactor="
                            + _currstepsendactor
                            + " and sendtask="
                            + _currstepsendtask
                            + " and receive="
                            + _stepreceive
                            + " and sendTime='" + _stepsendTime + "'";
                    this.ExecSql(query);

                }

                sclerkid = String.valueOf(_currstepsendactor);
                sactiontotaskid = String.valueOf(_currstepsendtask);
            } else {// 拟稿之后
                int actionstatus = 0;
                query = "select controlname,writerid,actionstatus from "
                        + TableProcessName
                        + " where workflowid="
                        + currentWorkflowId
                        + " and listid="
                        + currentListId
                        + " and controlid=-1 and step="
                        + currentStep;
                try {
                    String[] temp = this.queryLine(query);
                    sactiontotaskid = temp[0];// 获得发文人去向
                    actionstatus = IncString.formatInt(temp[2]);
                } catch (Exception ex) {
                }

                if (currentStep == 1) {
                    query = "select startorid from gwlist where workflowid="
                            + currentWorkflowId + " and id=" + currentListId;
                    sclerkid = querySingleData("startorid", query);
                } else {
                    // After a step-back (actionstatus 7) the previous receiver is not used, so the
                    // receiver stays as read from the sender above.
                    if (actionstatus != 7)
                    {
                        int BeforeStep = currentStep - 1;
                        query = "select controlvalue from "
                                + TableProcessName
                                + " where workflowid="
                                + currentWorkflowId
                                + " and listid="
                                + currentListId
                                + " and controlid=-1 and step="
                                + BeforeStep;

                        sclerkid = this.querySingleData(query);
                    }
                }
            }

            if (sclerkid != null) {
                clerkid = IncString.formatInt(sclerkid);
            }

        } else {
            clerkid = userId;
        }

        // With a known task the document returns to it; otherwise the task is unchanged. tempsqlbt
        // is applied only for the save variant.
        if (sactiontotaskid != null) {
            actiontotaskid = IncString.formatInt(sactiontotaskid);
            query = "update gwlist set senderid=" + userId + ",actorid="
                    + clerkid + ",currenttaskid=" + actiontotaskid + ",step=step+1,"
                    + " sendtime='" + nowtime + "',receivedate='',status=10 "
                    + (isSave ? tempsqlbt : "")
                    + " where workflowid="
                    + currentWorkflowId
                    + " and id=" + currentListId + " and sortnum=0";
            int[] intSign = { currentWorkflowId, currentListId, 0, clerkid, 10,
                    actiontotaskid, -1 };
            gwlistModifyInfo.add(intSign);
        } else {
            query = "update gwlist set senderid=" + userId + ",actorid="
                    + clerkid + ",step=step+1," + " sendtime='" + nowtime
                    + "',receivedate='',status=10"
                    + (isSave ? tempsqlbt : "")
                    + " where workflowid="
                    + currentWorkflowId
                    + " and id=" + currentListId + " and sortnum=0";
            int[] intSign = { currentWorkflowId, currentListId, 0, clerkid, 10,
                    actiontotaskid, -1 };
            gwlistModifyInfo.add(intSign);
        }
        this.ExecSql(query);
        signHaveDown(null, null);

        signHaveTask(clerkid);

        // The save variant records delegation ("X委托Y") when the actual user is not the assigned
        // receiver and logs the form. The plain variant only writes a control row.
        if (isSave) {// 上次公文处理上下文环境的标识在此处处理
            // 公文转发或传阅之后用户的委托
            int gwlistactorid = -1;
            if (currentManagerId < 10000) {
                String[] _value = new PermitOP(this.pool)
                        .getGWReceivePermitUserName(this.currentManagerId);
                if (_value != null) {
                    gwlistactorid = IncString.formatInt(_value[0]);
                } else {
                    String sql = "select user_id from ManagerOfDept where dept_id="
                            + currentManagerId
                            + " and (devolve_id is null or devolve_id='')";
                    gwlistactorid = IncString.formatInt(this
                            .querySingleData(sql));
                }
            } else {
                gwlistactorid = currentManagerId;
            }
            // 如果为有效的权限用户，且userId与收文人不同时，表单显示委托信息
            // 委托信息条形为：“原始收文人”委托“登录用户”
            if (gwlistactorid > 10000
                    && userId != gwlistactorid) {
                String weituo = SqlSet.UserCname(gwlistactorid, this) + "委托"
                        + SqlSet.UserCname(userId, this);
                request.setAttribute("weituo", weituo);
            }
            this.updateSnapshot(request, TableShotName);
            this.saveControlData(request, TableProcessName, TableShotName);
        } else {
            currentStep = currentStep + 1;
            query = "insert into " + TableProcessName + " values(" + currentWorkflowId
                    + ",";
            query = query + currentListId + "," + currentStep + "," + actionid + ",";
            query = query + -1 + "," + currentTaskId + ",'" + clerkid + "',"
                    + userId + "," + "'" + nowtime + "')";
            this.ExecSql(query);
            this.writeProcessStep(TableProcessName);
        }
    }

    // 普通选人接收
    private void sendToSelectedClerks(HttpServletRequest request)
            throws Exception {
        String[] rClerkid;
        rClerkid = Md5.split(sClerkid, "_");
        this.sendToClerks(request, rClerkid, null, false);
    }

    /**
     * 发送到下一个环节之后拟稿人或者其他相关人员的权限更新
     *
     * @param type
     *            更新操作的类型，处理 1 和 2 两种
     */
    private void updateActorAfterSend(int type) {
        // Type 1 marks the main row's actor as waiting by adding 1000000 (10025 becomes 1010025)
        // when the target task has an action of type 10. Type 2 removes that mark once no parallel
        // branch is left and, depending on the task, reopens the sender's advice or sends the
        // document on.
        String sql = null;
        if (type == 1) {
            // 取出该任务关联的toTaskId，存在时将公文的actorid加上1000000，以免与其他的userid混淆
            sql = "select toTaskid from action where workflowid=" + currentWorkflowId
                    + " and taskid=" + actiontotaskid + " and actiontype="
                    + 10;
            int toTaskid = IncString.formatInt(this.querySingleData(sql));
            if (toTaskid > 0) {
                sql = "update GWLIST set actorid=actorid+"
                        + 1000000 + " where id="
                        + currentListId + " and sortnum=" + currentSortnum
                        + " and actorid<" + 1000000;
                this.ExecSql(sql);
            }
        } else if (type == 2 && currentSortnum > 0) {
            // 传阅/核稿送所承办权限调整（普通节点去往承办/核稿节点）
            sql = "select id,totaskid,selectscope from action where workflowid="
                    + currentWorkflowId
                    + " and taskid="
                    + currentTaskId
                    + " and actiontype="
                    + 10;
            int _actionid = -1;
            int _toTaskid = -1;
            int _actionscope = -1;
            String[][] actionArry = this.queryRowAndCol(sql);
            int actionLen = (actionArry == null) ? 0 : actionArry.length;
            if (actionLen > 0) {
                _actionid = IncString.formatInt(actionArry[0][0]);
                _toTaskid = IncString.formatInt(actionArry[0][1]);
                _actionscope = IncString.formatInt(actionArry[0][2]);
            }

            if (_toTaskid > 0) {
                sql = "select year from GWLIST where id=" + currentListId;
                String gwYear = this.querySingleData(sql);
                if (gwYear != null) {
                    String traceTab = "copyTrace" + gwYear;

                    // 按删除时间取出最后一条接收权限的信息
                    sql = "select sendSortnum,sendTaskId from "
                            + traceTab
                            + " where workflowid="
                            + currentWorkflowId
                            + " and gwid="
                            + currentListId
                            + " and by2='"
                            + currentSortnum
                            + "'"
                            + " and receivetaskid="
                            + currentTaskId
                            + " and deleteDate is not null order by deleteDate desc";
                    int sendSortnum = -1;
                    int sendTaskId = -1;
                    String[][] sendcopyarry = this.queryRowAndCol(sql);
                    int sendcopyLen = (sendcopyarry == null) ? 0
                            : sendcopyarry.length;
                    if (sendcopyLen > 0) {
                        sendSortnum = IncString.formatInt(sendcopyarry[0][0]);
                        sendTaskId = IncString.formatInt(sendcopyarry[0][1]);
                    }

                    // Only branches sent from the main row (sendSortnum 0) are handled. hqcount 0
                    // means this was the last open branch.
                    if (sendSortnum == 0) {
                        sql = "select count(lsh) from "
                                + traceTab
                                + " where workflowid="
                                + currentWorkflowId
                                + " and gwid="
                                + currentListId
                                + " and sendSortnum="
                                + sendSortnum
                                + " and receivetaskid="
                                + currentTaskId
                                + " and (deleteDate is null or deleteDate<'0')";
                        int hqcount = IncString.formatInt(this
                                .querySingleData(sql));
                        if (hqcount == 0) {

                            sql = "select actorid from  GWLIST  where id="
                                    + currentListId
                                    + " and sortnum="
                                    + sendSortnum
                                    + " and actorid>"
                                    + 1000000;
                            int _currgwActorid = IncString
                                    .formatInt(this.querySingleData(sql));
                            if (_currgwActorid > 0) {
                                _currgwActorid = SqlSet
                                        .getFormatUserId(_currgwActorid);
                                sql = "update GWLIST set actorid="
                                        + _currgwActorid
                                        + ",receivedate='',sendtime='" + nowtime
                                        + "' where id=" + currentListId
                                        + " and sortnum=" + sendSortnum
                                        + " and actorid>"
                                        + 1000000;
                                this.ExecSql(sql);

                                if (sendSortnum == 0) {
                                    if (_toTaskid == sendTaskId) {
                                        // The restored user's positive advice rows are negated (4
                                        // becomes -4) when the target task is the task that sent
                                        // the branches.
                                        sql = "update GWPersonAdvice_"
                                                + gwYear
                                                + " set snlist=snlist*-1"
                                                + " where listid=" + currentListId
                                                + " and writerid="
                                                + _currgwActorid
                                                + " and snlist>0";
                                        this.ExecSql(sql);
                                    } else {
                                        // 给相应的接收人员发送一份公文
                                        String TableProcessName = "GWPROCESS_"
                                                + currentWorkflowId + "_" + gwYear;
                                        sql = "select distinct writerid from "
                                                + TableProcessName
                                                + " where listid=" + currentListId
                                                + " and controlname='"
                                                + _toTaskid + "' "
                                                + "and controlid=-1";
                                        int _receiveUserId = IncString
                                                .formatInt(this
                                                        .querySingleData(sql));
                                        // The earlier receiver of the target task is taken from
                                        // the process log. Without one, the first member of the
                                        // task's role is used.
                                        if (_receiveUserId < 0) {// 未找到原接收人时取角色成员
                                            BathSend bathsendop = new BathSend(
                                                    this.pool);
                                            String[][] members = bathsendop
                                                    .getRolsMembers(currentWorkflowId,
                                                            _toTaskid,
                                                            _actionscope,
                                                            userId, currentListId);
                                            int memberLen = (members == null) ? 0
                                                    : members.length;
                                            if (memberLen > 0) {
                                                _receiveUserId = IncString
                                                        .formatInt(members[0][0]);
                                            }
                                        }
                                        if (_receiveUserId > 0) {
                                            GWSetZBR gwsendop = new GWSetZBR(
                                                    this.pool, currentListId,
                                                    currentWorkflowId);
                                            // 执行发送公文，actionId取负数传入
                                            gwsendop.sendGWToUser(
                                                    _receiveUserId, _toTaskid,
                                                    2, _actionid * -1,
                                                    _currgwActorid);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String sql1 = new String();

                sql = "select actorid from  GWLIST  where id=" + currentListId
                        + " and sortnum=0" + " and actorid>"
                        + 1000000;
                int _currgwActorid = IncString.formatInt(this
                        .querySingleData(sql));
                // Without a type-10 action, the main row's mark is removed once no status-18 row
                // remains.
                if (_currgwActorid > 0) {
                    sql1 = "select count(id) from  GWLIST  where id=" + currentListId
                            + " and sortnum>0" + " and status="
                            + 18;
                    int bxcount = IncString.formatInt(this.querySingleData(sql1));
                    if (bxcount == 0) {
                        _currgwActorid = SqlSet.getFormatUserId(_currgwActorid);
                        sql = "update GWLIST set actorid=" + _currgwActorid
                                + ",receivedate='' where id=" + currentListId
                                + " and sortnum=0" + " and actorid>"
                                + 1000000;
                        this.ExecSql(sql);
                    }
                }
            }
        }
    }

    /**
     * 传阅/核稿送选定的处理人
     *
     * @param rClerkid
     *            送选定的收文人员ID
     * @param useridToActiontotaskid
     *            设定的收文人员ID对应的事务ID
     * @param isBatchSend
     *            是否为批量发送
     */
    private void sendToClerks(HttpServletRequest request, String[] rClerkid,
                              MyHash useridToActiontotaskid, boolean isBatchSend)
            throws Exception {
        // Single parallel sends save the form inside sendToClerks.
        sendToClerks(request, rClerkid, useridToActiontotaskid, isBatchSend,
                true);
    }

    private void sendToClerks(HttpServletRequest request, String rClerkids[],
                                 MyHash userid2ActionId,
                                 boolean forceNew, boolean isinSaveTemp) throws
            Exception
    {
        // Parallel send (status 18). Each receiver gets a new gwlist row and a copyTrace row with
        // by1=18. Sending from an existing branch reuses that branch's row and allows one receiver
        // only.
        int rClerkidsLen = rClerkids == null ? 0 : rClerkids.length;
        if (rClerkidsLen == 0)
        {
            // 收件人为空,不用往下进行;
            return;
        }

        String yearnd = getGwYear("GWLIST");
        String TableShotName = "GWBROWSESHOT_" + yearnd;
        String TableProcessName = "GWPROCESS_" + currentWorkflowId + "_" +
                                  yearnd;
        CreateTab(TableProcessName, "PROCESS");
        CreateTab(TableShotName, "SNAPSHOT");

        if (currentSortnum > 0)
        {
            if (rClerkidsLen > 1)
            {
                throw new Exception("并行往后再办理不支持多个接收人员！");
            }
            //当前处理人为公司时不保存表单数据
            int curDbActorid = IncString.formatInt(gwInfo[0]);
            // When the branch holder is a company (id below 10000 and isCompany), the form is not
            // saved.
            if (curDbActorid > 0 && curDbActorid < 10000)
            {
                OrgnizationImpl orgop = new OrgnizationImpl(pool);
                if (orgop.isCompany(curDbActorid))
                {
                    isinSaveTemp = false;
                }
            }
        }

        if (isinSaveTemp)
        {
            // From the main row, the sender's own step is logged first: the action id is negated,
            // the user receives from themselves and the step advances. A new document is saved
            // twice, once to create it and once to apply tempsqlbt.
            if (currentSortnum == 0)
            {
                actionid = -actionid; //当前动作
                clerkid = userId;
                tempsqlbt = tempsqlbt + ",step=step+1";
                if (currentListId == 0)
                {
                    saveForm(request);
                }
                //处理表单数据
                saveForm(request);
                saveControlData(request, TableProcessName,
                                     TableShotName);
                clerkid = -2;
            }
            else
            {
                saveForm(request);
            }
        }

        actionid = 17; //下接任务
        //取出当前环节的步骤数
        String v = "select max(sortnum) as msn from gwlist where workflowid=" +
                   currentWorkflowId + " and id=" + currentListId;
        String sVar = querySingleData("msn", v);
        int msn = 0;
        if (sVar == null)
        {
            msn = 0;
        }
        else
        {
            msn = IncString
                  .formatInt(sVar);
        }

        int cstep = 0, cstartorid = 0;
        String cstarttime = "", ctitle ="", cyear = "";
        String dbchandler = null;
        v = "select step,startorid,starttime,title,year as year1,handler from gwlist where workflowid=" + currentWorkflowId + " and id=" + currentListId +
            " and sortnum=" + currentSortnum + " and actorid=" + currentManagerId;
        String[] rArray = queryLine(v);
        // The row must still be held by currentManagerId. Otherwise the send is refused as ended.
        if (rArray == null || rArray[0] == null)
        {
            throw new Exception("该公文已经结束,不允许再发送!!! ");
        }

        cstep = IncString
                .formatInt(rArray[0].toString());

        if(cstep < 1) cstep = 1;
        cstartorid = IncString
                     .formatInt(rArray[1].toString());
        cstarttime = rArray[2].toString();
        ctitle = rArray[3].toString();
        cyear = rArray[4].toString();
        if (currentSortnum <= 0)
        {
            dbchandler = rArray[5].toString();
        }
        String processTab = "GWPROCESS_" + currentWorkflowId + "_" + cyear;
        String traceTab = "copyTrace" + cyear;
        String steptask_sql = "", steptask = "";
        int sortnum = msn;
        int cid = 0;
        String huiqianIDs = "";
        int thisActiontotaskid = -1;
        // A batch send looks up each receiver's target task and caches its name and dealtype under
        // "<task>.name" and "<task>.filedealtype". Once levelflag drops to 0 it stays 0 for the
        // remaining receivers.
        if (!forceNew)
        {
            thisActiontotaskid = actiontotaskid;
        }
        GroupManager gm = null;
        TableIndex ind = new TableIndex(pool);
        MyHash cacheHash = new MyHash();
        for (int j = 0; j < rClerkidsLen; j++)
        {
            cid = IncString
                  .formatInt(rClerkids[j]);
            if (forceNew)
            {
                //得到实际的任务环节ID
                thisActiontotaskid = IncString.formatInt(userid2ActionId.get(cid + ""));
                String taskname = cacheHash.get(thisActiontotaskid + ".name");
                int filedealtype = cacheHash.get(thisActiontotaskid + ".filedealtype", 0);
                if (taskname.equals(""))
                {
                    String sql_task = "select name from task where workflowid=" + currentWorkflowId + " and id=" +
                                  currentTaskId;
                    // The left join keeps the task name when no WFRoleForm row exists. If the task
                    // row itself is missing, the name of the current task currentTaskId is used.
                    String sql_task1 = "select t.name,w.dealtype from task t left join(select roleid,by11 as dealtype from WFRoleForm where workflowid=" +
                                      currentWorkflowId + " and roleid=" + thisActiontotaskid + ") w on w.roleid=t.id" +
                                      " where t.workflowid=" + currentWorkflowId + " and t.id=" + thisActiontotaskid;

                    String[][] _vals = queryRowAndCol(sql_task1);
                    int _valsLen = _vals == null ? 0 : _vals.length;
                    if (_valsLen > 0)
                    {
                        taskname = _vals[0][0];
                        filedealtype = IncString.formatNull(_vals[0][1], 0);
                    }
                    else
                    {
                        taskname = IncString.formatNull(querySingleData(sql_task));
                    }
                    cacheHash.set(thisActiontotaskid + ".name", taskname);
                    cacheHash.set(thisActiontotaskid + ".filedealtype", filedealtype + "");
                }
                if (filedealtype == 3 || (filedealtype == 0 && taskname.indexOf("阅") != -1))
                {
                    levelflag = 0;
                }
            }

            String receiveIds[] = new String[]{};
            // Ids of 1000000 and above are groups, expanded to their positive member ids. An empty
            // group adds no one.
            if (cid >= 1000000)
            {
                //根据用户组取用户集合;
                if (gm == null)
                {
                    gm = new GroupManager(pool);
                }
                String users[] = gm.getAllUsers(cid);
                if (users != null)
                {
                    String userstr = "";
                    for (int n = 0; n < users.length; n++)
                    {
                        if (IncString
                            .formatInt(users[n]) > 0)
                        {
                            userstr = userstr + "," + users[n];
                        }
                    }
                    if (!userstr.equals(""))
                    {
                        userstr = userstr.substring(1);
                        receiveIds = Md5.split(userstr,
                                ",");
                    }
                }
            }
            else
            {
                receiveIds = new String[]
                             {
                             cid + ""};
            }

            for (int k = 0; k < receiveIds.length; k++)
            {
                cid = IncString
                      .formatInt(receiveIds[k]);
                // Sortnums go on from the highest existing one, one per receiver, starting at
                // max+1.
                sortnum = sortnum + 1;
                signHaveTask(cid);
                if (cid > 0)
                {
                    huiqianIDs = huiqianIDs + "," + cid;
                }
                //流程表中存在发送人与接收人都相同的部分,所以判断条件,避免重复;
                boolean addnew = false;
                //更改gwlist的步骤号
                int sendSortnum = currentSortnum;
                // A parallel branch rewrites its existing row at currentSortnum in place. sendSortnum
                // becomes the lsh of the branch's trace record; if none is found, the branch
                // counts as ended.
                if (currentSortnum > 0)
                {
                    sortnum = currentSortnum;
                    //查找当前并行在traceTab中的记录
                    String _vv = "select lsh from " + traceTab + " where workflowid=" +
                                 currentWorkflowId + " and gwid=" + currentListId +
                                 " and UserId=" + currentManagerId + " and by2='" +
                                 currentSortnum + "' and by1=18 and step=" + currentStep +
                                 " and (deleteDate is null or deleteDate<'0')";
                    sendSortnum = IncString.formatInt(querySingleData(_vv));
                    if (sendSortnum < 1)
                    {
                        Log.error("并行往后再办理没有找到当前并行在traceTab中的信息:" + _vv);
                        throw new Exception("该公文已经结束,不允许再发送2!!! ");
                    }

                    _vv = "update GWLIST set senderid=" + userId +
                          ",actorid=" + cid + ",receivedate='',limitdate='" + sqlText(limitdate) + "',sendtime='" + nowtime +
                          "'"
                             + " where workflowid=" + currentWorkflowId + " and id=" + currentListId +
                             " and sortnum=" +
                          currentSortnum + " and actorid=" + currentManagerId;
                    ExecSql(_vv);
                    addnew = true;
                }
                else
                {
                    // A receiver who already holds a status-18 row of this document is skipped.
                    // The handler column of the new row is ",id,".
                    v = "select startorid from gwlist where workflowid=" +
                        currentWorkflowId + " and id=" + currentListId + " and actorid=" + cid +
                        " and status=18";
                    if (querySingleData("startorid", v) == null)
                    {
                        v =
                           "insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)values(" +
                           currentWorkflowId + "," + currentListId + "," + sortnum + "," +
                           cstep + "," + cstartorid + ",'" + sqlText(cstarttime) +
                           "'," + userId + ",'" + nowtime + "'," +
                           cid + ",'" + sqlText(ctitle) + "'," +
                           thisActiontotaskid + ",18,'" + sqlText(cyear) + "','" +
                           "," + cid + ",'" + "," + deptId_sess + "," +
                           orgId_sess + "," + levelflag + ",'" + sqlText(limitdate) + "','" + sqlText(filenumber) + "'" + ")";
                        ExecSql(v);
                        addnew = true;
                        //workflowid,id,sortnum,handler,action,currenttaskid,dealtaskid
                        int[] intSign = { currentWorkflowId, currentListId, sortnum, cid, 18, thisActiontotaskid, -1};
                        gwlistModifyInfo.add(intSign);
                    }
                }

                // sendSortnum is 0 from the main row and the branch's trace lsh otherwise.
                // finishHuiqian later uses it to find the parent branch. From a branch the loop
                // stops after the first row.
                if (addnew)
                {
                    int maxID = ind.getOkMaxID(traceTab, "RunOffice",
                            "lsh");
                    String sql = "insert into " + traceTab +
                                 "(lsh,workflowID,gwID,gwTitle,senderID,arriveDate,UserID,step,by1,by2) values(" +
                                 maxID + "," +
                                 currentWorkflowId + "," + currentListId + ",'" + sqlText(ctitle) +
                                 "'," + userId + ",'" + getNowDayStr() +
                                 "'," + cid + "," + cstep + ",18,'" + sortnum +
                                 "')";
                    ExecSql(sql);

                    upTraceTabInfo(this, maxID, traceTab, sendSortnum, currentTaskId,
                                   thisActiontotaskid, limitdate, levelflag);

                    if (sendSortnum > 0)
                    {
                        break;
                    }

                }
            }
        }
        if (!huiqianIDs.equals(""))
        {
            if (dbchandler != null && !dbchandler.endsWith(","))
            {
                dbchandler = dbchandler + ",";
            }
            signHaveDown(dbchandler, huiqianIDs);
        }

    }

    public static void upTraceTabInfo(HrDB op, int traceLsh, String _traceTab,
                                      int _CurrentSortnum, int _CurrentTaskID, int _receiveTaskId, String limitdate, int levelflag)
    {
        // When the update fails, the extra trace columns are added and the update runs once more.
        String sql = null;
        try
        {
            sql =
                //执行下一环节时的sortnum
                "update " + _traceTab + " set sendSortnum=" +
                _CurrentSortnum +
                //执行下一环节时的TaskID
                ",sendTaskId=" + _CurrentTaskID + ",receiveTaskId=" +
                _receiveTaskId + ",limitdate='" + sqlText(limitdate) + "'" +
                ",levelflag=" + levelflag
                + " where lsh=" + traceLsh;

            op.myExec(sql);
        }
        catch (Exception ex)
        {
            String altersql = null;
            altersql = "alter table " + _traceTab + " add sendSortnum int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add sendTaskId int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add receiveTaskId int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add limitdate varchar(30)";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add levelflag int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by10 varchar(100)";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by11 varchar(50)";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by12 int";
            op.ExecSql(altersql);

            altersql = "alter table " + _traceTab + " add by13 int";
            op.ExecSql(altersql);

            op.ExecSql(sql);
        }
    }

    private void finishHuiqian(HttpServletRequest request, Session_Bean bean_sess)
    {

        // Closes this parallel branch. Its trace row is marked deleted. A nested branch goes back
        // to its parent's holder with the parent's deadline and sending task; a first-level branch
        // row is deleted.
        actionid = 18; // 当前行为变成【会签完成】
        String[] rVar = null;
        String v = "select year as year1,senderid as senderid1 from gwlist where workflowid=" + currentWorkflowId +
                   " and id=" + currentListId + " and sortnum=" + currentSortnum;
        rVar = queryLine(v);
        String yearnd = rVar[0];
        int senderid = IncString.formatInt(rVar[1]);
        String update_sql = "";
        //处理进行中的公文
        if (IncString.formatInt(yearnd) != -1 && yearnd.length() == 4)
        {
            // A co-sign body is attached only for first-level branches whose role may write
            // "doccontent". The file name uses cnName, or the department name for ids below 1000.
            boolean copyqhzw = !UserVar.getbVal("NotAddZwWhenHuiQian"); //会签时是否添加会签正文
            String traceTab = "copyTrace" + yearnd;

            String _vv = "select c2.lsh,c1.senderID,c2.userId,c2.limitdate,c1.sendTaskId from " + traceTab + " c1" +
                        " left join(select lsh,userId,limitdate from " + traceTab + ") c2 on c2.lsh=c1.sendsortnum" +
                        " where c1.workflowid=" +
                         currentWorkflowId + " and c1.gwid=" + currentListId + " and c1.UserId=" + currentManagerId + " and c1.by2='" +
                         currentSortnum + "' and c1.by1=18 and c1.step=" + currentStep +
                         " and (deleteDate is null or deleteDate<'0')";

            String _copyinfo[][] = queryRowAndCol(_vv);
            //删除会签提交的信息
            int copyinfoLen = _copyinfo == null ? 0 : _copyinfo.length;
            int parentCopyTraceLsh = 0;
            int newActorid = senderid;
            if (copyinfoLen > 0)
            {
                parentCopyTraceLsh = IncString.formatInt(_copyinfo[0][0]);
                newActorid = IncString
                             .formatInt(_copyinfo[0][2]);
                limitdate = _copyinfo[0][3];
                actiontotaskid = IncString
                                 .formatInt(_copyinfo[0][4]);
            }
            update_sql = "update " + traceTab + " set deleteDate='" +
                         Md5.date("yyyy-MM-dd HH:mm") +
                         "'"
                            + " where workflowid=" + currentWorkflowId +
                            " and gwid=" + currentListId +
                            " and UserId=" + currentManagerId + " and by2='" + currentSortnum +
                            "' and by1=18 and step=" + currentStep + " and (deleteDate is null or deleteDate<'0')";
            ExecSql(update_sql);

            if (parentCopyTraceLsh > 0)
            {
                //回到会签完成的状态
                if (newActorid == -1)
                {
                    newActorid = senderid; //会签收件人;
                }
                update_sql = "update GWLIST set senderid=" + userId + ",actorid=" + newActorid +
                             ",receivedate='',limitdate='" + sqlText(limitdate) + "',sendtime='" + nowtime + "'"
                             + " where workflowid=" + currentWorkflowId +
                             " and id=" + currentListId + " and sortnum=" + currentSortnum +
                             " and actorid=" + currentManagerId;
                copyqhzw = false;
            }
            else
            {
                update_sql = "delete from  gwlist where workflowid=" +
                             currentWorkflowId + " and id=" + currentListId + " and sortnum=" +
                             currentSortnum + " and status=18";
            }
            ExecSql(update_sql);
            if (copyqhzw)
            {
                //查出在表单上该角色可写的字段和字段名
                String[][] CanWriteFields = getCanWriteFields();
                MyHash fieldToID = new MyHash();
                if (CanWriteFields != null)
                {
                    for (int i = 0; i < CanWriteFields.length; i++)
                    {
                        fieldToID.set(CanWriteFields[i][0],
                                      "true");
                    }
                }
                //会签正文
                if (fieldToID.getB("doccontent") == true)
                {
                    String gwfjtname = "GWFJ_" + yearnd;
                    String gwfj_name = cnName + "会签正文.doc";
                    // Actor ids below 1000 name the file after SqlSet.MyDept; other ids use the
                    // user name cnName.
                    if (currentManagerId < 1000)
                    {
                        gwfj_name = SqlSet.MyDept(currentManagerId, this) +
                                    "会签正文.doc";
                    }
                    String localfn = "##会签附件##";
                    String uploadFile = localfilename;
                    gwStartNd = IncString
                                .formatInt(yearnd);
                    fjUploadDeal(gwfjtname,
                                 uploadFile, gwfj_name, localfn, bean_sess);
                }
            }

            String TableShotName = "GWBROWSESHOT_" + yearnd;
            CreateTab(TableShotName, "SNAPSHOT");
            saveHuiqianAdvice(request, TableShotName);
        }
        signHaveDown(null, null); //多方回签处理;

    } //finishHuiqian

    private void saveHuiqianAdvice(HttpServletRequest request, String  TableShotName)
    {
        // For each writable "personaladvice…" control the text is stored as personal advice and,
        // when not blank, added on a new line to the matching department advice in the snapshot.
        String[][] CanWriteFields = getCanWriteFields();
        MyHash fieldToID = new MyHash();
        if (CanWriteFields != null)
        {
            for (int i = 0; i < CanWriteFields.length; i++)
            {
                fieldToID.set(CanWriteFields[i][0], CanWriteFields[i][1]);
            }
        }
        MyList ml = getAdvicePairs(CanWriteFields);
        String yearnd = getYearOfTable(TableShotName);
        String[][] signArr = ml.getArr();
        String nowtime = getNowDayStr();
        if (signArr != null)
        {
            for (int kk = 0; kk < signArr.length; kk++)
            {
                String personAdviceField = signArr[kk][0];
                String pAdvice = IncString.formatNull(request.
                        getParameter(personAdviceField));
                int ctrid = IncString
                            .formatInt(fieldToID.get(personAdviceField));
                writePersonAdvice(currentListId, yearnd, personAdviceField, ctrid, pAdvice,
                                  nowtime);
                String deptAdviceField = IncString.formatNull(signArr[kk][1]);
                if (pAdvice.trim().length() == 0)
                {
                    continue;
                }
                String sql_dd = "select controlvalue from " + TableShotName +
                                " where listid=" + currentListId + " and workflowid=" +
                                currentWorkflowId + " and controlname='" + sqlText(deptAdviceField) + "'";
                String curDeptAdvice = IncString.formatNull(querySingleData(sql_dd));
                if (curDeptAdvice.trim().length() > 0)
                {
                    curDeptAdvice = curDeptAdvice + "\r\n" + pAdvice;
                }
                else
                {
                    curDeptAdvice = pAdvice;
                }
                String sql = "update " + TableShotName +
                             " set controlvalue='" + curDeptAdvice.replace("'", "''") +
                             "' where workflowid=" +
                             currentWorkflowId + " and listid=" + currentListId + " and controlname='" +
                             sqlText(deptAdviceField) + "'";
                ExecSql(sql);
            }
        }
    } //saveHuiqianAdvice

    private static String sqlText(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }

    private MyList getAdvicePairs(String[][] CanWriteFields)
    {
        // Pairs each "personaladvice" control with its department field by swapping the
        // 14-character prefix: "personaladvice2" becomes "departmentadvice2".
        MyList mL = new MyList();
        for (int jj = 0; CanWriteFields != null && jj < CanWriteFields.length; jj++)
        {
            String tempControlName = CanWriteFields[jj][0];
            String tempControlID = CanWriteFields[jj][1];
            if (tempControlName == null || tempControlName.trim().length() == 0)
            {
                continue;
            }
            if (tempControlName.startsWith("personaladvice"))
            {
                String zonghe = "departmentadvice" +
                                tempControlName.substring(14);
                mL.set(tempControlName, zonghe);
            }
        }

        return mL;
    }

    /**
     * Controls of form currentFormId whose permission list has the ';'-separated entry "<roleid>,可写",
     * e.g. "7,可写" for role 7. Each row is [controlname, controlid].
     */
    private String[][] getCanWriteFields()
    {
        String strtofind = currentRoleId + ",可写";
        String strtofind2 = "";
        String sql =
                "select controlname,       controlid from gwformpermit  where formid=" +
                currentFormId + "       and " +
                Constants.getLikeSql("permission", strtofind, ";");
        return queryRowAndCol(sql);
    }

    /**
     * Document id 0 is saved through saveNewGw. Otherwise tempsqlbt is applied to the start row;
     * "id=id" keeps the update valid when tempsqlbt is empty, and a non-empty tempsqlbt must begin
     * with a comma.
     */
    private void saveForm(HttpServletRequest request) throws Exception
    {
        // Passed to saveCAsign: the current year for a new document, the document's year
        // otherwise.
        String hisGWND = Md5.date("yyyy");
        if (currentListId == 0)
        {
            try
            {
                saveNewGw(request, true);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        else
        {
            String yearnd = getGwYear("GWLIST");
            String TableShotName = "GWBROWSESHOT_" + yearnd;
            String TableProcessName = "GWPROCESS_" + currentWorkflowId + "_" +
                                      yearnd;
            CreateTab(TableProcessName, "PROCESS");
            CreateTab(TableShotName, "SNAPSHOT");
            hisGWND = yearnd;
            String sql = "update gwlist set id=id " + tempsqlbt +
                         " where workflowid=" + currentWorkflowId + " and id=" + currentListId +
                         " and sortnum=0";
            ExecSql(sql);
            updateSnapshot(request, TableShotName);
        }
        if (UserVar.getbVal("isUseCASignInForm"))
        {
            saveCAsign(request, hisGWND);
        }
    }

	public static MyHash getAllValues(int workflow, int listid, String gwnd, BaseDataOP op) {
		// Name-to-value map of every snapshot row of the document, used to fill the CA signature
		// XML.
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
		String sql = "update " + casignTab + " set isvalid=0 where id=" + id;
		op.ExecSql(sql);
	}

	public void saveCAsign(HttpServletRequest request, String gwnd) throws Exception {
		// CAsignInfo is "name:$:left:$:top:$:user", with an optional fifth id. Fewer than four
		// parts throws. The name "isdeleteControl" with an id above 1 marks that signature deleted
		// instead of adding one.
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
		String CAcontents = FormSpecail.getSignContentOfCA(CAsignControlName, currentWorkflowId, this);
		if (CAcontents == null) {
			return;
		}
		// The signed fields named by the CA control are stored as
		// "<root><f><![CDATA[value]]></f>…</root>" in contentxml. The row's year, name, position
		// and user go in as bound parameters.
		String[] CAarr = Md5.splitOnly(CAcontents, ",");
		MyHash vals = getAllValues(currentWorkflowId, currentListId, gwnd, this);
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
				+ currentWorkflowId + "," + currentListId + "," + currentStep + "," + currentSortnum
				+ "," + currentTaskId + ",?," + userId + ",'"
				+ cnName + "',0,1,'" + Md5.date("yyyy-MM-dd HH:mm:ss") + "'" + ","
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
		// sfSendForm sets status 2 and records delegation when the real user is not the receiver's
		// manager. Other callers use the current actionid as status. The main row then moves to
		// clerkid and actiontotaskid, and clerkid is added to the handler list.
		if (subType.equals("sfSendForm")) {
			status = 2;
			int gwlistactorid = -1;
			// ids below 10000 are departments, the actor is the department's manager
			if (currentManagerId < 10000) {
				String[] _value = new PermitOP(pool).getGWReceivePermitUserName(currentManagerId);
				if (_value != null) {
					gwlistactorid = IncString.formatInt(_value[0]);
				} else {
					sql = "select user_id from ManagerOfDept where dept_id=" + currentManagerId
							+ " and (devolve_id is null or devolve_id='')";
					gwlistactorid = IncString.formatInt(querySingleData(sql));
				}
			} else {
				gwlistactorid = currentManagerId;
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
				+ tempsqlbt + " where workflowid=" + currentWorkflowId + " and id=" + currentListId
				+ " and sortnum=0";
		ExecSql(sql);
		signHaveDown(null, "," + clerkid + ",");
		int[] intSign = {currentWorkflowId, currentListId, 0, clerkid, status, actiontotaskid, -1};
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
		// Creates a document with a new id from GW_ID in this year's tables. isTemp gives a step-0
		// draft held by the user. Otherwise step 1 goes to clerkid with log rows. The snapshot
		// then gets one row per form control.
		int size1 = 0;
		int maxid = -2;
		String ctrvalue = "";
		String oldctrvalue = "";
		String ctrname = "";
		int ctrid = -3;
		try {
			maxid = getMaxidInternal();
		} catch (Exception ex) {
			throw new Exception("\u65b0\u516c\u6587\u4fdd\u5b58\u5931\u8d25\uff08"
					+ maxid + "\uff09\uff01\uff01 ");
		}
		String thisYear = getNowYear();
		String TableShotName = "GWBROWSESHOT_" + thisYear;
		String TableProcessName = "GWPROCESS_" + currentWorkflowId + "_" + thisYear;
		CreateTab(TableProcessName, "PROCESS");
		CreateTab(TableShotName, "SNAPSHOT");
		String insertgwlistv;
		if (isTemp) {
			insertgwlistv = "insert into gwlist(workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber,receivedate)values("
					+ currentWorkflowId + "," + maxid + ",0,0," + userId + ",'"
					+ nowtime + "'" + "," + userId + ",'" + nowtime + "',"
					+ userId + ",'" + sqlText(biaoti) + "'" + "," + currentTaskId + ",2,'"
					+ thisYear + "',',"  + userId + ",'" + "," + deptId_sess
					+ "," + orgId_sess + "," + levelflag + ",'" + sqlText(limitdate)
					+ "','" + sqlText(filenumber) + "'" + ",'" + Md5.date("yyyy-MM-dd HH:mm:ss")
					+ "'" + ")";
		} else {
			insertgwlistv = "insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid,sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate,filenumber)values("
					+ currentWorkflowId + "," + maxid + ",0,1," + userId + ",'"
					+ nowtime + "'," + userId + ",'" + nowtime + " ',"
					+ clerkid + ",'" + sqlText(biaoti) + "'," + actiontotaskid + ",2,'"
					+ thisYear + "',',"  + userId + ",'" + "," + deptId_sess
					+ "," + orgId_sess + "," + levelflag + ",'" + sqlText(limitdate)
					+ "','" + sqlText(filenumber) + "'" + ")";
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
		gwINFO.set("workflowid", currentWorkflowId + "");
		gwINFO.set("listid", maxid + "");
		gwINFO.set("startorid", userId + "");
		gwINFO.set("biaoti", biaoti);
		saveGwRecord(gwINFO);
		// From here on every helper works on the new document.
		currentListId = maxid;
		int[] intSign = {currentWorkflowId, maxid, 0, -1, -1, -1, -1};
		gwlistModifyInfo.add(intSign);
		signHaveTask(clerkid);
		if (!isTemp) {
			currentStep = 1;
			String v = "insert into " + TableProcessName + " values("
					+ currentWorkflowId + "," + maxid + ",1," + actionid + ",-1,"
					+ currentTaskId + ",'" + clerkid + "'," + userId + ",'"
					+ nowtime + "')";
			ExecSql(v);
			writeProcessStep(TableProcessName);
		}
		String v = "select controlname,controlid from gwformpermit where formid=" + currentFormId;
		if (UserVar.getbVal(ItemVar.modiFormPermit)) {
			v = v + " and workflowid=" + currentWorkflowId;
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
			// Advice controls are stored under their partner's name. "departmentadvice1" becomes
			// an empty "personaladvice1" row, and the request value of "personaladvice1" is stored
			// as "departmentadvice1".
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
			// The body control is skipped when the document is read-only (1).
			if (!ctrname.equals("doccontent") || currentDocReadonly != 1) {
				v = "insert into " + TableShotName + " values(" + currentWorkflowId
						+ "," + maxid + ",0," + ctrid + ",'" + ctrname
						+ "','" + ctrvalue + "'," + userId + ",'" + nowtime
						+ "')";
				ExecSql(v);
				if (!isTemp) {
					v = "insert into " + TableProcessName + " values ("
							+ currentWorkflowId + "," + maxid + ",1,2," + ctrid + ",'"
							+ ctrname + "','" + ctrvalue + "'," + userId + ",'"
							+ nowtime + "')";
					ExecSql(v);
				}
			}
		}
		if (ifHaveFj) {
			ensureGwfjTab(maxid, localfilename);
		}
		if (infoSign != null && !infoSign.equals("")) {
			// A pending info marker runs custom action 301 once with SpInfo[0] set to it. The
			// original bAction is restored afterwards.
			int tempbAction = bAction;
			bAction = 301;
			SpInfo[0] = infoSign;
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
		// Keeps one GWRecord row per workflow and document: it deletes any existing row and
		// inserts a fresh one. Workflows without a form id (wfArr[1]) are skipped. A failing
		// delete creates the table.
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
		// Free workflows update every live snapshot control. Other workflows update only the
		// controls whose permission lists "<role>,可写".
		if (workFlowType.equals("free")) {
			sql = "select controlname,controlid,controlvalue from  " + TableShotName
					+ "  where workflowid=" + currentWorkflowId + " and   listid=" + currentListId
					+ " and  snlist='0'";
		} else {
			String strtofind = currentRoleId + ",\u53ef\u5199";
			String strtofind2 = "";
			sql = "select gwfp.controlname,gwfp.controlid,tsn.controlvalue from gwformpermit gwfp,"
					+ TableShotName + " tsn " + " where gwfp.formid=" + currentFormId + " and "
					+ " tsn.workflowid=" + currentWorkflowId + " and " + " tsn.listid=" + currentListId
					+ " and " + " tsn.listid=" + currentListId + " and "
					+ " tsn.controlname=gwfp.controlname and " + " tsn.snlist='0'" + " and "
					+ Constants.getLikeSql("gwfp.permission", strtofind, ";");
			if (UserVar.getbVal(ItemVar.modiFormPermit)) {
				sql = sql + " and gwfp.workflowid=" + currentWorkflowId;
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
			// Department advice is not taken from the request. On parallel rows only personal
			// advice is saved.
			if (!ctrname.startsWith("departmentadvice") && (currentSortnum <= 0 || ctrname.startsWith("personaladvice"))) {
				ctrvalue = IncString.ConvSqtoDq(ctrvalue);
				// a personal advice is appended to the matching department advice
				if (ctrname.startsWith("personaladvice")) {
					String deptstr = "departmentadvice" + ctrname.substring(14);
					String deptAdvice = lookupRowValue(aVar, deptstr);
					// On the main row the stored department advice first goes through FormSpecail
					// before the personal text is added on a new line.
					if (currentSortnum == 0) {
						deptAdvice = FormSpecail.getHQControlJavaScriptSetValue(gwStartNd, deptstr, deptAdvice, currentListId,
								currentSortnum, currentStep, userId, 2, this);
					}
					if (deptAdvice.trim().length() > 0 && ctrvalue.trim().length() > 0) {
						deptAdvice = deptAdvice + "\r\n" + ctrvalue;
					} else {
						deptAdvice = ctrvalue;
					}
					ctrid = getControlId(aVar, ctrname);
					writePersonAdvice(currentListId, yearnd, ctrname, ctrid, ctrvalue, nowtime);
					ctrid = getControlId(aVar, deptstr);
					ctrname = deptstr;
					ctrvalue = deptAdvice;
				}
				// Only changed values are written. "doccontent" is skipped only for a read-only
				// free workflow.
				if ((!workFlowType.equals("free") || !ctrname.equals("doccontent") || currentDocReadonly != 1)
						&& !ctrvalue.equals(oldctrvalue)) {
					String sql_ex = "update " + TableShotName
							+ " set controlvalue='" + ctrvalue + "',writerid=" + userId
							+ ",writetime='" + nowtime + " ' where workflowid=" + currentWorkflowId
							+ " and listid=" + currentListId + " and controlname='" + ctrname
							+ "' and snlist='0'";
					ExecSql(sql_ex);
				}
			}
		}
	}

	private static String getYearOfTable(String TableNDName) {
		// Returns the text after the first '_': "GWBROWSESHOT_2023" gives "2023". A name without
		// '_' comes back whole.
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
		// Matches names case-insensitively, ignoring the stored name's spaces, and parses column
		// 1. A missing name gives formatInt("").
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


    private String lookupRowValue(String[][] arr, String deptstr) {
        // Returns column 2 (the value) of the first row whose name matches case-insensitively, or
        // "" when none does.
        String val = "";
        int len = arr.length;
        if (len > 0) {
            for (int kp = 0; kp < len; kp++) {
                String tempName = arr[kp][0];
                if (tempName != null && tempName.equalsIgnoreCase(deptstr)) {
                    val = arr[kp][2];
                    return val;
                }
            }
        } else {
            return val;
        }
        return val;
    }

    /**
     * 每往下推进一步，记录下相关步骤
     * 
     * @param TableProcessName
     *            String
     */
    private void writeProcessStep(String TableProcessName) {
        writeProcess_step(this, currentWorkflowId, currentListId, actionid,
                userId, currentManagerId, currentTaskId, clerkid, actiontotaskid, currentStep,
                limitdate, TableProcessName);
    }
    
    /**
     *  根据公文获得设置截止时间
     * @param op
     * @param wfid
     * @param _CurrentListID
     * @param gwNd
     * @return
     * com.hr.util.MyHash
     */
    public static MyHash getGWLimitInfo(BaseDataOP op,int wfid, int _CurrentListID, int gwNd) {
		// Walks the document's step rows in step order. The first row with a deadline sets the
		// base. Later rows from the same sending task replace it, and an empty one from that task
		// clears everything. Rows (3→4, D1), (4→5, empty), (3→6, D2) give base D2 on task 3.
		MyHash hash = null;
		String TableProcessStepName = new StringBuffer().append("GWPROCESS").append(gwNd).append("_step").toString();
		String sql = new StringBuffer().append("select sendtask,receivetask,limitdate,sendUser,receive from ")
				.append(TableProcessStepName).append(" where listid=").append(_CurrentListID).append(" order by step").toString();
		String[][] values = op.queryRowAndCol(sql);
		int len = (values == null) ? 0 : values.length;
		if (len > 0) {
			String firstSetLimitdate = null;
			int firstSetLimitdateTask = -1;
			for (int i = 0; i < len; i++) {
				int sendtask = IncString.formatInt(values[i][0]);
				int receivetask = IncString.formatInt(values[i][1]);
				String limitdate = IncString.formatNull(values[i][2]).trim();
				int sendUser = IncString.formatInt(values[i][3]);
				int receiveUser = IncString.formatInt(values[i][4]);
				if (!limitdate.equals("")) {
					if (firstSetLimitdate == null) {
						firstSetLimitdate = limitdate;
						firstSetLimitdateTask = sendtask;
						hash = new MyHash();
						hash.set("firstSetLimitdateTask", String.valueOf(firstSetLimitdateTask));
						hash.set("firstSetLimitdate", firstSetLimitdate);
						hash.set("firstSetLimitdateSendUser", String.valueOf(sendUser));
						hash.set("firstSetLimitdateReceiveUser", String.valueOf(receiveUser));
					} else {
						if (firstSetLimitdateTask == sendtask) {
							firstSetLimitdate = limitdate;
							hash = new MyHash();
							hash.set("firstSetLimitdateTask", String.valueOf(firstSetLimitdateTask));
							hash.set("firstSetLimitdate", firstSetLimitdate);
							hash.set("firstSetLimitdateSendUser", String.valueOf(sendUser));
							hash.set("firstSetLimitdateReceiveUser", String.valueOf(receiveUser));
						}
					}
					// Per-task keys are also kept: "<send>.setlimitdate",
					// "<receive>.receivelimitdate" and the matching task ids. resolveLimitdate
					// reads them.
					String key1 = new StringBuffer().append(sendtask).append(".setlimitdate").toString();
					String key2 = new StringBuffer().append(receivetask).append(".receivelimitdate").toString();
					String key3 = new StringBuffer().append(sendtask).append(".receivetask").toString();
					String key4 = new StringBuffer().append(receivetask).append(".sendtask").toString();
					hash.set(key1, limitdate);
					hash.set(key2, limitdate);
					hash.set(key3, String.valueOf(receivetask));
					hash.set(key4, String.valueOf(sendtask));
				} else {
					if (firstSetLimitdateTask == (-1) || (firstSetLimitdateTask != (-1) && firstSetLimitdateTask != sendtask)) {
						continue;
					} else {
						firstSetLimitdate = null;
						firstSetLimitdateTask = -1;
						hash = null;
					}
				}
			}
		}
		return hash;
	}
    private String resolveLimitdate(BaseDataOP op,int wfid, int _CurrentListID, int gwNd, int sendTaskId, int toTaskId, String db_GWLISTLimitdate, String requestLimitdate) {
		// A deadline from the request wins. Otherwise, when the sending task is not the one that
		// set the base deadline and the target task has been a receiver, its recorded deadline is
		// used, or the base when that is empty.
		if (requestLimitdate != null && !requestLimitdate.equals("")) {
			return requestLimitdate;
		}
		MyHash hash = getGWLimitInfo(op,wfid, _CurrentListID, gwNd);
		if (hash != null) {
			String firstSetLimitdate = hash.get("firstSetLimitdate");
			int firstSetLimitdateTask = hash.get("firstSetLimitdateTask", -1);
			if (sendTaskId != firstSetLimitdateTask) {
				if (hash.containsParmName(new StringBuffer().append(toTaskId).append(".receivetask").toString())) {
					requestLimitdate = hash.get(new StringBuffer().append(toTaskId).append(".receivelimitdate").toString());
					if (requestLimitdate.equals("")) {
						requestLimitdate = firstSetLimitdate;
					}
				}
			}
		}
		return requestLimitdate;
	}
    public static void writeProcess_step(BaseDataOP op,int _CurrentWorkflowID,int _CurrentListID,int _actionid,int _senduser,int _CurrentManagerID,int _sendTaskID,int _receiveuser,int _receivetaskid,int _CurrentStep,String _limitdate,String TableProcessName) {
		String datetime1 = Md5.date("yyyy-MM-dd HH:mm:ss");
		String sql_ex = "";
		
		// The step table name keeps the year suffix: "GWPROCESS_12_YYYY" becomes
		// "GWPROCESSYYYY_step".
		String stepTabName = new StringBuffer().append("GWPROCESS").append(TableProcessName.substring(new StringBuffer().append("GWPROCESS_").append(_CurrentWorkflowID).append("_").toString().length())).append("_step")
				.toString();
		// Gives the previous step its back date when it has none, then inserts the new step.
		// Negative action ids are normal transitions whose task and action names are looked up.
		if (_CurrentStep > 1) {
			sql_ex = new StringBuffer().append("update ").append(stepTabName).append(" set backdate='").append(datetime1).append("'").append(" where listid=").append(_CurrentListID)
					.append(" and backdate is null").append(" and step=").append(_CurrentStep - 1).toString();
			op.ExecSql(sql_ex);
		}
		String sendTaskName = "";
		String actionName = "";
		String receiveTaskName = "";
		if (_actionid < 0) { // 正常传递
			sql_ex = new StringBuffer().append("select t0.name,a.name,t1.name  from action a left join(select id,name from task where workflowid=")
					.append(_CurrentWorkflowID).append(") t0 on t0.id=a.taskid").append(" left join(select id,name from task where workflowid=").append(_CurrentWorkflowID)
					.append(") t1 on t1.id=a.totaskid").append(" where a.workflowid=").append(_CurrentWorkflowID).append(" and a.id=").append(Math.abs(_actionid)).toString();
			String[][] values = op.queryRowAndCol(sql_ex);
			int valueslen = (values == null) ? 0 : values.length;
			if (valueslen > 0) {
				sendTaskName = values[0][0];
				actionName = values[0][1];
				receiveTaskName = values[0][2];
			}
		}
		sql_ex = new StringBuffer().append("insert into ").append(stepTabName).append(
				"(workflowid,listid,step,actionid,sendUser,sendActor,sendTask,receive,receiveTask,sendTime,limitdate,sendTaskName,actionName,receiveTaskName)")
				.append("values").append("(").append(_CurrentWorkflowID).append(",").append(_CurrentListID).append(",").append(_CurrentStep).append(",").append(_actionid).append(",")
				.append(_senduser).append(",").append(_CurrentManagerID).append(",").append(_sendTaskID).append(",").append(_receiveuser).append(",").append(_receivetaskid).append(",'")
				.append(datetime1).append("','").append(quoteText(_limitdate)).append("',").append("'").append(quoteText(sendTaskName)).append("','").append(quoteText(actionName)).append("','").append(quoteText(receiveTaskName))
				.append("')").toString();
		op.ExecSql(sql_ex);
	}
    /**
     * 保存控制数据
     * 
     * @param request
     *            HttpServletRequest
     * @param TableProcessName
     *            String
     * @param TableShotName
     *            String
     */
    private void saveControlData(HttpServletRequest request,
            String TableProcessName, String TableShotName) {

        // Advances the step and writes the control row: task in controlname, receiver in
        // controlvalue (with "@delegation" added when set) and sender in writerid. Then the step
        // table is written. The snapshot is copied in only when this step has no data rows yet.
        currentStep = currentStep + 1;
        String _controlvalue = String.valueOf(clerkid);
        try {
            String weituo = (String) request.getAttribute("weituo");
            if (weituo != null && !weituo.equals("")) {
                _controlvalue = _controlvalue + "@" + weituo;
            }
        } catch (Exception ex) {
        }

        String sql_ex = new StringBuffer()
                .append("insert into ")
                .append(TableProcessName)
                .append(" values(")
                .append(currentWorkflowId)
                .append(",")
                .append(currentListId)
                .append(",")
                .append(currentStep)
                .append(",")
                .append(actionid)
                .append(",-1,")
                .append(currentTaskId)
                .append(",'")
                .append(_controlvalue)
                .append("',")
                .append(userId)
                .append(",'")
                .append(nowtime)
                .append("')")
                .toString();
        this.ExecSql(sql_ex);

        // 写流程向导步骤表
        writeProcessStep(TableProcessName);

        sql_ex = new StringBuffer()
                .append("SELECT controlid FROM ")
                .append(TableProcessName)
                .append(" where workflowid=")
                .append(currentWorkflowId)
                .append(" and listid=")
                .append(currentListId)
                .append(" and step=")
                .append(currentStep)
                .append(" and controlid <> -1")
                .toString();
        String gpkp = this.querySingleData("controlid", sql_ex);
        if (gpkp == null) {
            sql_ex = new StringBuffer()
                    .append("insert into ")
                    .append(TableProcessName)
                    .append("  select ")
                    .append(currentWorkflowId)
                    .append(",")
                    .append(currentListId)
                    .append(",")
                    .append(currentStep)
                    .append(",")
                    .append(actionid)
                    .append(",")
                    .append("  controlid,controlname,controlvalue,writerid,writetime")
                    .append("  from ")
                    .append(TableShotName)
                    .append(" where workflowid=")
                    .append(currentWorkflowId)
                    .append(" and listid=")
                    .append(currentListId)
                    .append(" and snlist='0'")
                    .toString();

            this.ExecSql(sql_ex);
        }

    }

    private void ensureGwfjTab(int maxid, String localfilename) {
        // Attachments uploaded before the document existed are found by their timeflag
        // (localfilename) and given the new id. -2 means no id was allocated.
        String nd = Md5.date("yyyy");
        String gwfjtname = new StringBuffer().append("Gwfj_").append(nd)
                .toString();
        if (!this.ifExistsTab(gwfjtname)) {
            String sql = Constants.BuildCreateTabSql(gwfjtname,
                    TabField.gwfjTemple);
            this.ExecSql(sql);
        }
        if (maxid != -2) {
            String fjsql = new StringBuffer().append(" update ")
                    .append(gwfjtname).append(" set listid=").append(maxid)
                    .append(" where timeflag='").append(quoteText(localfilename))
                    .append("'").toString();

            this.ExecSql(fjsql);
        }

    }

    public String getGpkSavePath() {
        return Path.getGpkSavePath(this);
    }

    /** *********************** 一些函数 **************************** */

    public void fromSessionToVar(Session_Bean bean_sess) {
        // A null session leaves the fields as they are. Department and company fall back to
        // lookups and are written back to the session. The info marker is cleared in the session
        // so it is used only once.
        if (bean_sess == null) {
            return;
        }
        currentSess = bean_sess.getCurrent_Sess();
        currentTaskId = bean_sess.getCurrentTaskID_Sess();
        currentWorkflowId = bean_sess.getCurrentWorkflowID_Sess();
        currentRoleId = bean_sess.getCurrentRoleID_Sess();
        userId = bean_sess.getUserid_Sess();
        currentListId = bean_sess.getCurrentListID_Sess();
        currentStatus = bean_sess.getCurrentStatus_Sess();
        userFromWhere = bean_sess.getUserfromwhere_Sess();
        currentFormId = bean_sess.getCurrentFormID_Sess();
        currentStep = bean_sess.getCurrentStep_Sess();
        cnName = bean_sess.getCnname_Sess();
        userName = bean_sess.getUsername_Sess();
        currentSortnum = bean_sess.getCurrentSortnum_Sess();
        currentManagerId = bean_sess.getCurrentManagerID_Sess();
        historyYear = bean_sess.getHistoryYear_Sess();
        currentDocReadonly = bean_sess.getCurrentDocReadonly_Sess();
        workFlowType = IncString.formatNull(bean_sess.getWorkFlowType_Sess()); // 工作流的类型
        ftpUrl = bean_sess.getCurrentFtpUrl_Sess();
        rootRealPath = bean_sess.getRootRealPath_Sess();
        infoSign = bean_sess.getInfoSign(); // 公共信息标记
        if (myselfDeptId > 0) { // 如果存在
            deptId_sess = myselfDeptId;
            orgId_sess = -1;
        } else {
            deptId_sess = bean_sess.getDeptId_Sess(); // 当前用户所属的部门ID
            orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId")); // 当前用户所属的公司ID
        }

        if (deptId_sess < 1) {
            deptId_sess = SqlSet.DeptOfMan(userId, this);
            bean_sess.setDeptId_Sess(deptId_sess);
        }
        if (orgId_sess < 1) {
            if (UserVar.getbVal("OAIsBigFrameWork")) { // 还没有公司id,使用程序获取属于哪个公司
                OrgnizationImpl orgop = new OrgnizationImpl(pool);
                String[] companyinfo = orgop.getDeptCompany(Math.abs(deptId_sess));
                if (companyinfo != null) {
                    orgId_sess = IncString.formatInt(companyinfo[1]);
                }
            } else {
                orgId_sess = 1;
            }
            bean_sess.setOtherPro("orgId", orgId_sess + "");
        }

        if (infoSign != null && !infoSign.equals("")) {
            bean_sess.setInfoSign("");
        }
    }

    /**
     * 获取系统当前年份
     * 
     * @return String
     */
    public String getNowYear() { // 得到现在的年份
        long l_time = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String thisYear = "";
        thisYear = df.format(new Date(l_time));
        return thisYear;

    }

    /**
     * 把当前工作流之后的ID加一、之前的ID减一
     */
    public void errorTodo() {
        String sk = new StringBuffer().append("update workflow set id=id+1 where id>").append(currentWorkflowId).toString();
        this.ExecSql(sk);
        sk = "update workflow set id=id-1 where id<" + currentWorkflowId;
        this.ExecSql(sk);
    }

    /**
     * 取得公文所归属的年度
     * 
     * @param gwTab
     *            String
     * @return String
     */
    public String getGwYear(String gwTab) {
        // The year is loaded once. After that the cached value is returned whatever gwTab is.
        if (gwBeginYear == -1) {
            gwBeginYear = IncString.formatInt(getGwYear(gwTab, currentListId));    
        }
        return String.valueOf(gwBeginYear);
    }

    public String getGwYear(String gwTab, int gwid) {
        String thisYear = null;
        String[] tabs = GwList.getYearTab("gwlist", this);
        String sql;
        // Checks each year table from GwList.getYearTab in order, and the first row found gives
        // the year. With none, the current year is used.
        for (int i = 0; i < tabs.length; i++) {
            sql = new StringBuffer().append("select year as nd from ").append(
                    tabs[i]).append(" where id=").append(gwid).toString();
            thisYear = querySingleData(sql);
            if (thisYear != null) {
                break;
            }
        }
        if (thisYear == null) {
            thisYear = getNowYear();
        }
        return thisYear;
    }

    /**
     * 获取当前时间，精确到分钟
     * 
     * @return String
     */
    public static String getNowDayStr() {
        long l_time = System.currentTimeMillis();
        // Minute-precision text such as "…年…月…日…时…分" is used for every timestamp column.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
        String thisDay = "";
        thisDay = df.format(new Date(l_time));
        return thisDay;
    }

    public String getClerkName(int clerkid) {
        String vvv = new StringBuffer().append("select email,id from  ")
                .append(tab.get("userinfo", "runadmin")).append("  where id=")
                .append(clerkid).toString();
        return querySingleData("Email", vvv);
    }

    public void signHaveTask(int clerkid) {
        // Sends "您有新公文待处理！" to the receiver. Failures are only logged, so a send never fails
        // because of an alert.
        CustomAction obj = new CustomAction(pool);
        try {
            obj.msg_title = "公文提醒";
            obj.msg_content = "您有新公文待处理！";
            obj.AllOnTimeMessAlert(clerkid);
        } catch (InterfaceException ex) {
            Log.error(ex);
        }
    }

    // /** 以下为获取公文ID号的代码 *****//////////////////////////////////////////////////////

    /**
     * 返回公文加号用
     * 
     * @return int
     */
    public int getMaxid() {
        // Returns -1 when no id can be allocated.
        int maxID = -1;
        try {
            maxID = this.getMaxidInternal();
        } catch (Exception ex) {
            Log.error(ex);
        }
        return maxID;
    }

    private int getMaxidInternal() throws Exception {
        // Returns stored max + 1 and adds 1 to the stored value, so with 41 stored it returns 42
        // and leaves 42. A failed read is retried three times and accepted only when all three
        // succeed.
        String tabName = "GW_ID";
        int maxid = 0;
        int maxid2 = 0;
        String sql = "";
        String error = "";
        HrDB db = new HrDB(pool);
        if (!this.ifExistsTab(tabName, "runoffice")) {
            sql = new StringBuffer().append("CREATE table ").append(tabName)
                    .append("(maxid numeric(9))").toString();
            this.ExecSql(sql);
        }

        sql = "select max(maxid) from GW_ID";
        try {
            maxid2 = IncString.formatInt(db.myOne(sql));
        } catch (Exception ex) {
            int priID = 0;
            int moreNum = 0;
            for (int i = 0; i < 3; i++) {
                try {
                    priID = IncString.formatInt(db.myOne(sql));
                    if (priID > 0) {
                        moreNum++;
                    }
                } catch (Exception exi) {
                }
            }
            if (moreNum == 3) {
                maxid2 = priID;
            } else {
                errorInfo = new StringBuffer()
                        .append(errorInfo)
                        .append(
                                "数据连接发现问题，请与系统管理员联系！！ ").toString();
            }
        }
        // With no usable stored value, an empty gwlist resets GW_ID to a single 0 row, and the id
        // 1 is returned.
        if (maxid2 < 1) {
            try {
                int gwlistMaxid = IncString.formatInt(db
                        .myOne("select max(id) from gwlist "));
                if (gwlistMaxid < 0) {
                    sql = new StringBuffer().append("delete from ").append(
                            tabName).toString();
                    this.ExecSql(sql);
                    sql = new StringBuffer().append("insert into ").append(
                            tabName).append(" values(0)").toString();
                    this.ExecSql(sql);
                }
                maxid2 = 1;
            } catch (Exception ex) {
                Log.error("得到公文的最大ID错误！！ ");
                throw ex;
            }
        } else {
            maxid2++;
        }
        sql = new StringBuffer().append("update ").append(tabName).append(
                " set maxid=maxid +1").toString();
        db.myExec(sql);
        return maxid2;
    }

    /**
     * 将FTP服务器上的文件转换成数据库中存储
     * 
     * @param gwfjtname
     *            String
     * @param ftpFile
     *            String
     * @param gwfj_name
     *            String
     * @param localfilename
     *            String
     * @param bean_sess
     *            Session_Bean
     * @return boolean
     */
    public boolean fjUploadDeal(String gwfjtname, String ftpFile, String gwfj_name, String localfilename, Session_Bean bean_sess) {
        this.fromSessionToVar(bean_sess);
        // Copies a file from ftpUrl/docfile into the gwfj year folder under a new ".dat" name and
        // records it with insertFj. The year comes from gwStartNd or from the table suffix after
        // "Gwfj_". The return value reflects only the copy.
        String ftpfile = Parm.addPath(ftpUrl,"docfile"+Parm.fgh()+ftpFile);
        File f = new File(ftpfile);

        if (!f.exists() || !isWithinDir(new File(Parm.addPath(ftpUrl, "docfile")), f)) {
            return false;
        }

        String gpkPath = null;
        boolean returnValue = false;
        gpkPath = getGpkSavePath();
        String tempNd = "";
        if (gwStartNd <= 0) {
            try {
                tempNd = gwfjtname.substring("Gwfj_".length());
            } catch (Exception ex) {
                tempNd = Md5.date("yyyy");
            }
        } else {
            tempNd = String.valueOf(gwStartNd);
        }
        String savePath = Parm.addPath(gpkPath,"gwfj"+Parm.fgh()+tempNd);
        // 得到fjename
        String fjename = new StringBuffer().append(tempNd).append(
                Md5.md5(25)).append(".dat").toString();
        // 保存到数据库
        this.CreateTab(gwfjtname, "GWFJ");

        String targetFile = Parm.addPath(savePath,fjename);
        if (BinaryIO.copy(ftpfile, targetFile)) {
            returnValue = true;
        } else {
            returnValue = false;
        }

        insertFj(gwfjtname, currentStep, currentWorkflowId, currentListId,
                localfilename, fjename, gwfj_name);

        return returnValue;
    }

    public boolean insertFj(String gwfjtname, int CurrentStep,
            int CurrentWorkflowID, int CurrentListID, String localfilename,
            String fjename, String gwfj_name) {
        // indextab is the current max plus 1. The row stores the next step (CurrentStep+1) and
        // flag "1" or "n" from isZL.
        int maxindextab = 0;
        // 得到maxindextab
        String sql = new StringBuffer().append(
                "select max(indextab) as maxindextab from ")
                .append(gwfjtname).toString();
        String sMax = this.querySingleData("maxindextab", sql);
        if (sMax != null) {
            maxindextab = IncString.formatInt(sMax);
        }

        maxindextab++;
        int newstep = CurrentStep + 1;
        String flag = "n";
        if (this.isZL) {
            flag = "1";
        }
        sql = new StringBuffer().append("insert into ").append(gwfjtname)
                .append(" values(").append(CurrentWorkflowID).append(",")
                .append(CurrentListID).append(",").append(maxindextab).append(
                        ",'").append(quoteText(localfilename)).append("','").append("','").append(
                        quoteText(fjename)).append("','").append(quoteText(gwfj_name)).append(
                        "','").append(flag).append("',").append(newstep)
                .append(")").toString();
        return this.ExecSql(sql);
    }

    private static String quoteText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /*************************************** 以下为全新的建表函数 **************************************************************/
    public void CreateTab(String tname, String type) {
        String sql = "";
        // Nothing happens when the table exists. A new snapshot table also creates that year's
        // step, personal-advice and copyTrace tables, with the year taken from the name after
        // "GWBROWSESHOT_".
        if (!this.ifExistsTab(tname)) {
            if (type.equals("PROCESS")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.processTemple);
                this.ExecSql(sql);
            }
            if (type.equals("GWFJ")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.gwfjTemple);
                this.ExecSql(sql);
            }
            if (type.equals("SNAPSHOT")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.shotTemple);
                this.ExecSql(sql);

                String gwNd = tname.substring("GWBROWSESHOT_".length());

                sql = Constants.BuildCreateTabSql(new StringBuffer().append(
                        "GWPROCESS").append(gwNd).append("_step").toString(),
                        TabField.gwSetpprocessTemple);
                this.ExecSql(sql);
                sql = Constants.BuildCreateTabSql(new StringBuffer().append(
                        "GWPersonAdvice_").append(gwNd).toString(),
                        PersonAdviceTemple);
                this.ExecSql(sql);
                sql = Constants.BuildCreateTabSql(new StringBuffer().append(
                        "copyTrace").append(gwNd).toString(),TabField.copyTrace); 
                this.ExecSql(sql);

            }
            if (type.equals("GWLIST")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.gwlistTemple);
                this.ExecSql(sql);
            }

        }
    }

	

	public static void main(String[] args) {
		System.out.println(3750);
		System.out.println(3900);
	}
}
