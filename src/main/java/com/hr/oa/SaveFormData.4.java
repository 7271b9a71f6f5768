package com.hr.oa;
import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.gw.GwList;
import com.hr.message.ContentType;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;
import com.hr.wsgw.GwToQueue;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SaveFormData extends HrDB
{
	/* 全局公用变量 */

	public  String sendToQueueError="";
	private int taskID=-1;
	private int workflowID=-1;
	private int userID=-1;
	private int gwID=-1;
	private int step=-1;
	private int sortNum=-1;
	/**
	 * -1 means unset; signHaveDown adds startorID and userID only when they are not -1.
	 */
	private int startorID = -1;
	private String queueName="";  //消息队列的名称


	/*
	 * newListID--在该表单中所建的文件列表的个数
	 * newWorkflowID--新建的文件类型ID
	 */
	private int newListID=0;
	private int newWorkflowID=0;
	/**
	 * The current year, used to look up the limit-date info.
	 */
	public int gwStartNd = IncString.formatInt(Md5.date("yyyy"));


	List gwlistModifyInfo = new ArrayList();

	int actiontotaskid = -2;  // 要流转到的任务ID
	int actiontype = -2;  // 要动作的类型
	int actionid = -2;   // 动作号
	int clerkid  = -2; // 动作操作人

	String sClerkid = "";  // 以字符串形式存放的流转到的人员
	int bAction=0;
	int eAction=0;
        String tempsqlbt = "";
	String SpInfo[] = new String[7];
	/**
	 * Taken once at construction, so every timestamp written by one object is the same.
	 */
	String nowtime = getNowDayStr();
	String[] gwInfo = null;
	String limitdate = "";

	/*
       * 规范串中的人员ID个数
        */
	private static String normalizeSign(String sign) {
		// Drops the first "_" field and rebuilds the rest as "_a_b_". Example: "x_12_34" gives
		// "_12_34_". A null or single-field sign gives "_".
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
		// Builds the "#startor--..:preTask--..:mobileAlert--..:begin--..:end--..#" section that
		// getCurSeriousInfo reads back.
		String AlertSign="0";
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
		String[] arr = Md5.splitOnly(s_Handler, "#");
		String curStr = "";
		int lastStrLen = 0;
		int lastSignBeginPosition = 0;
		String strOfAfterSign = "";
		try{
		if (arr != null) {
			// Sections are scanned from the end, so the last "startor--" section is the current
			// signature, and lastStrLen counts only the sections after it, not their "#" marks.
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
			// With no "startor--" section, curStr stays empty and BeginPosition is never set.
			if (curStr.length() > 0) {
				// The "- 2" steps back over the two "#" marks around the current section. Example:
				// "#startor--5:preTask--3#" is 23 long, the section is 21, nothing follows it, so
				// BeginPosition is 23 - 21 - 2 = 0, the opening "#".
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
						// startor and preTask are kept only when they parse above zero; begin and
						// end are kept as given.
						startorID = IncString.formatInt(tempS);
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
						// preTaskID is reused here only to test the value; mobileAlert is kept
						// only if it parses above zero.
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
			// Any failure while parsing is rethrown as an OaException with code 3.
			throw new OaException(ex.getMessage(),3);
		}
		return mh;
	}

	/* 批示串中取得有效的人员ID列表中的第一个ID
         * 负责人ID=MyHash().get("nextManID");
       */
	private MyHash getNextManInfo(String endStr) {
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
		// bAction stays 0 unless runActionSetup has read it. whenAlert 0 marks the before-action
		// call.
		MyHash mh = new MyHash();
		mh.set("newListID",String.valueOf(newListID));
		mh.set("newWorkflowID",String.valueOf(newWorkflowID));
		if(request != null){
		  mh.set("title",Parm.sVar(request, "biaoti"));
		}
		CustomAction cA = new CustomAction(pool);
		try{
      cA.whenAlert = 0;
	    cA.ExecAction(workflowID,gwID,taskID,userID,clerkid,mh,bAction,SpInfo,request);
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
		// whenAlert 1 and eAction mark the end call. It also receives the gwlist changes collected
		// during this request.
		CustomAction cA = new CustomAction(pool);
		MyHash mh = new MyHash();
		mh.set("newListID",String.valueOf(newListID));
		mh.set("newWorkflowID",String.valueOf(newWorkflowID));
		if(gwlistModifyInfo != null){
			cA.gwlistModifyInfo = gwlistModifyInfo;
		}
		try{
      cA.whenAlert = 1;
      cA.ExecAction(workflowID,gwID,taskID,userID,clerkid,mh,eAction,SpInfo,request);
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
		actionid = 20;
		prepareRequest(request);
		try {
			
			String t_Tostr = sClerkid;  //消息接受人ID(串)
			int    t_userid = userID;//消息发送人
			String t_workflowId = String.valueOf(workflowID);//受文公文格式
			String t_gwId = String.valueOf(gwID);//收文公文ID
			String t_taskId = String.valueOf(taskID);//挂起的任务ID
			
			// An empty recipient string only records an error and does not throw. Real failures
			// record the message and are rethrown.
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
		actionid = 21;
		prepareRequest(request);

		int         t_userid = userID;//消息发送人
		String      t_workflowId = String.valueOf(workflowID);//受文公文格式
		String      t_gwId = String.valueOf(gwID);//收文公文ID
		String      t_taskId = String.valueOf(taskID);//挂起的任务ID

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
		strSql = "select * from action where workflowid=" + workflowID + " and id=" +
		actionid;
		
		String [] rArray = queryLine(strSql);
		// Columns 4, 6, 7 and 8 of the action row hold the type, the merge type, the condition and
		// the "begin;end" interface IDs.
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

		// Only system actions (type 2) with a positive ID other than 9999 set the interfaces.
		// Example: "12;15" gives bAction 12 and eAction 15, and an empty value gives 0 and 0.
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
			String TableProcessName = "GWPROCESS_"+ workflowID + "_" + gwnd;
			actionid = -actionid;
			clerkid = userID;
			actiontotaskid = taskID;
			// This is appended, so each merge in the same object adds another step increment.
			tempsqlbt += ",step=step+1";

			prepareRequest(request);
			finishAction(request,TableProcessName,TableShotName);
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
		TableProcessName = "GWPROCESS_"+ workflowID + "_" +  yearnd;

		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		ManagerOfDept md = new ManagerOfDept(pool);
		str = md.queryManagerDeptIdStr(userID);
		str = " actorid in("+str+") ";
		md.close();

		// 检索是不是归档
		traceTab = "copyTrace" + yearnd;
		querySQL = "select lsh from "+ tab.get(traceTab,"runoffice") +" where workflowID=" + workflowID + " and gwID=" + gwID +
		" and step=" + step+" and by2='"+sortNum+"'";
		sFlag = querySingleData( querySQL );
		// With no trace row yet, a new one is inserted using the next free lsh. Otherwise only a
		// row whose deleteDate is still empty gets the delete time.
		if (sFlag == null) {
			//    成为归档
			SQL = "select title,senderid,sendtime from gwlist where workflowid="+workflowID+" and id="+gwID+" and sortnum="+sortNum+" and step="+step;
			String[] tarr = queryLine(SQL);
			gwInfo = tarr;
			if(tarr!=null){
			//		取划拨流转表id
			TableIndex ind = new TableIndex(pool);
			int maxID = ind.getOkMaxID(traceTab,"runoffice","lsh");
			sql = "insert into " + traceTab + "(lsh,workflowID,gwID,gwTitle,senderID,arriveDate,deleteDate,UserID,UserCname) values("+ maxID + "," + workflowID + "," + gwID +
			",'" + (tarr[0] == null ? null : tarr[0].replace("'", "''")) + "','" + (tarr[1] == null ? null : tarr[1].replace("'", "''")) +
			"','" + (tarr[2] == null ? null : tarr[2].replace("'", "''")) + "'" + ",'" + Md5.date("yyyy-MM-dd HH:mm") +"',"+userID+",'"+userID+"'" +")";
			ExecSql( sql );
			}
		} else{
			// 已经归档
			sql = "update " + tab.get(traceTab,"runoffice") +
			" set deleteDate='" + Md5.date("yyyy-MM-dd HH:mm")+"',UserCname='"+userID+"'"+
			" where workflowID=" + workflowID + " and gwID=" + gwID +
			" and by2='"+sortNum+"' and step="+step+" and (deleteDate is null or deleteDate<'0')";
			ExecSql( sql );
		}

		// This runs before the copy is deleted so the current user and starter are recorded in the
		// main row's handler.
		signHaveDown(null,null);

		v ="delete from gwlist where workflowid=" + workflowID + " and id=" +
		gwID + " and  status=9  " + " and sortnum=" + sortNum;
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
		actionid = 0;

		prepareRequest(request);
		signHaveTask(clerkid);
		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ workflowID + "_" +  yearnd;
		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");
		recordSubmit(request,"");
		finishAction(request,TableProcessName,TableShotName);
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

		
		// The clerk is the drafter of the main row (sortnum 0). If the drafter is missing, clerkid
		// becomes 0.
		sclerkid = querySingleData("senderid","select senderid from gwlist where workflowid=" + workflowID + " and id=" + gwID + " and sortnum=0");
		if(sclerkid==null) sclerkid = "0";
		clerkid = IncString.formatInt(sclerkid);
		signHaveTask(clerkid);
		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ workflowID + "_" +  yearnd;
		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		v = "update gwlist set senderid='" + userID +
		"',actorid='" + clerkid + "',step=step+1," +
		" sendtime='" + nowtime +
		"',receivedate=''," +
    "status=" + actionid + tempsqlbt +
		" where workflowid=" + workflowID + " and id=" + gwID + " and sortnum=0";

		ExecSql( v );
		signHaveDown(null,null);
		// The entries are {workflow, gw, sortnum, clerk, action, -1, -1}. ExecEndAction passes
		// them on to the custom action.
		int[] tempSignInt = {workflowID,gwID,0,clerkid,actionid,-1,-1};
		gwlistModifyInfo.add(tempSignInt);

		updateSnapshot(request,TableShotName);
		finishAction(request,TableProcessName,TableShotName);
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
			s_Handler = getHandlerStr(workflowID,gwID,gwlistTab);
		}

		if (s_Handler == null || s_Handler.equals("")){
			// If the current gwlist has no handler, the year tables are searched. If none has the
			// main row, the method returns without writing.
			String[] gwlistTabArr = GwList.getYearTab("gwlist",this);
			String[][] arr = queryRowAndCol(1, 1, "id", "id"
			, gwlistTabArr
			, " where sortnum=0 and id="+gwID+" and workflowid="+workflowID
			," ",gwlistTabArr);
			if(arr==null){
				return;
			}
			else{
				gwlistTab = arr[0][1];
				s_Handler = getHandlerStr(workflowID,gwID,gwlistTab);
			}
		}
		if (s_Handler == null) {
			s_Handler = ",";
		}
		if (!s_Handler.endsWith(",")) {
			s_Handler = s_Handler + ",";
		}
		String startIDs = s_Handler;
		if (addIDs != null) {
			// addIDs is appended without checking for duplicates.
			s_Handler += (addIDs + ",");
		}
		if (startorID != -1) {
			// A leading comma is added so that the first ID also matches ",id,". Example: handler
			// "3,5" and userID 7 become "3,5,7,".
			String compStr = "," + s_Handler;
			if (compStr.indexOf("," + startorID + ",") == -1) {
				s_Handler = s_Handler + startorID + ",";
			}
		}
		if (userID != -1) {
			String compStr = "," + s_Handler;
			if (compStr.indexOf("," + userID + ",") == -1) {
				s_Handler = s_Handler + userID + ",";
			}
		}
		// If the handler was read from the table and nothing was added, nothing is written. A
		// non-blank handler passed in is always written.
		if (startIDs.equals(s_Handler) && isExec==false) {
			return;
		} else {
			String whereSql = " where workflowid=" + workflowID + " and id=" + gwID + " and sortnum=0";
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

		// A new form (gwID 0) is only created here. No process or snapshot entry is written for
		// it.
		if( gwID == 0){
			// 新建公文数据
			createTempForm(request,false);
		}
		else{
			yearnd = getGwYear("GWLIST");
			TableShotName = "GWBROWSESHOT_"+ yearnd;
			TableProcessName = "GWPROCESS_"+ workflowID + "_" +  yearnd;

			CreateTab(TableProcessName,"PROCESS");
			CreateTab(TableShotName,"SNAPSHOT");

			recordSubmit(request,"sfSendForm");
			signHaveTask(clerkid);
			updateSnapshot(request,TableShotName);
			finishAction(request,TableProcessName,TableShotName);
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
		actionid = 3;

		prepareRequest(request);
		signHaveTask(clerkid);
		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ workflowID + "_" +  yearnd;

		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		recordSubmit(request,"");

		finishAction(request,TableProcessName,TableShotName);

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
		actionid = 6;
		if (gwID == 0) {
			// 新建公文数据
			createTempForm(request,false);
		}
		
		
		signHaveTask(clerkid);

		yearnd = getGwYear("GWLIST");
		TableShotName = "GWBROWSESHOT_"+ yearnd;
		TableProcessName = "GWPROCESS_"+ workflowID + "_" +  yearnd;

		//    检查流程表与快照表是否存在
		CreateTab(TableProcessName,"PROCESS");
		CreateTab(TableShotName,"SNAPSHOT");

		recordSubmit(request,"");

		//    重新刷新流转时间
		MyHash _hash = getGWLimitInfo(this,workflowID,gwID,gwStartNd);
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
			" workflowid=" + workflowID +
			"  and id=" + gwID + " and sortnum=0";
		} else {
			sql = "update gwlist set limitdate='" + (limitdate == null ? null : limitdate.replace("'", "''"))  +
			"',actorid=startorid,status=6 where " +
			" workflowid=" + workflowID +
			"  and id=" + gwID + " and sortnum=0";
		}
    ExecSql(sql);

    //    记录流程日志
    updateSnapshot(request,TableShotName);

    // step is advanced first so the log row and the copied snapshot rows share the new step.
    step++;
    sql_ex = "insert into " + TableProcessName +
    	" values(" +
    	workflowID + "," +
    	gwID + "," +
      step + "," +
      actionid + "," +
     - 1 + "," +
      taskID + "," +
    	"'" + clerkid + "'" + "," +
      userID + "," +
    	"'" + nowtime + "'" +
    	")";
    ExecSql(sql_ex);

    // 更新主键
    updateProcessStep(TableProcessName);

    if (gwID > 0) {
    	sql_ex = "insert into " + TableProcessName +
      	"  select " + workflowID + "," + gwID +
      	"," + step + "," + actionid + "," +
      	"          controlid,controlname,controlvalue,writerid,writetime" +
      	"  from " + TableShotName +
      	" where workflowid=" + workflowID + " and listid=" +
      	gwID + " and snlist='0'";
      ExecSql(sql_ex);
    } else {
    	sql_ex = "insert into " + TableProcessName +
      	"  select " + workflowID + "," + gwID +
      	"," + step + "," + actionid + "," +
      	"          controlid,controlname,controlvalue,writerid,writetime" +
      	"  from " + TableShotName +
      	" where workflowid=" + workflowID + " and listid=" +
      	gwID + " and snlist='0'";
      ExecSql(sql_ex);
    }
  }

}
