/*
 * Groups static helpers for a document-flow module that read and write workflow records, process
 * history, attachments, archive entries, user data and generated serial numbers. Most of them
 * build SQL by string concatenation and run it through BaseDataOP, HrDB or their subclasses, and
 * many return HTML fragments that a page embeds directly. Active documents live in gwlist and
 * older ones in yearly tables such as gwlistY, process rows in GWPROCESS_<workflow>_<year> and
 * copy records in copytraceY, so callers usually resolve the year first. When a query on a yearly
 * table fails, several helpers create that table from a TabField template and carry on with an
 * empty result.
 */
package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.DataBean;
import com.hr.data.SubReadDataOP;
import com.hr.data.SubWriteDataOP;
import com.hr.email.ADbean;
import com.hr.email.ADsslUser;
import com.hr.gw.GWSetZBR;
import com.hr.gw.GwList;
import com.hr.gw.GwSign;
import com.hr.io.BinaryIO;
import com.hr.message.MsgFactory;
import com.hr.message.MsgInterface;
import com.hr.message.MsgParmBean;
import com.hr.mission.Mission;
import com.hr.path.Path;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataDAO;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.DownFile;
import com.hr.util.EnString;
import com.hr.util.FileOP;
import com.hr.util.Folder;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.workCheck.WorkCheck;
import com.hr.wsda.ToArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


/**
 * Holds no state: every member is static, and each call builds its own data helpers from the pool
 * or operator it is given. Numeric ids below 10000 are treated as department ids and larger ones
 * as user ids throughout.
 */
public class SqlSet {
	/**
	 * Decides whether the session user may see a document's form. It returns false only when the
	 * copyGwNotDisplayForm switch is on, the user has at least one copy record with by1=9, none
	 * with by1=18, and no controlid=-1 process row written by them. Every other case returns true.
	 */
	public static boolean isShowGWForm(BaseDataOP op, int listId,
			int workflowId, int UserId_sess, String gwlist) {
		if (UserVar.getbVal("copyGwNotDisplayForm")) {
			String sql = null;
			String gwYear = "";
			// With no table name, the year is read from gwlist. A yearly name such as "gwlistY"
			// yields its year from the text after the six characters of "gwlist".
			if (gwlist == null || gwlist.equals("")) {
				sql = "select year from gwlist where id=" + listId;
				gwlist = "gwlist";
				gwYear = IncString.formatNull(op.querySingleData(sql));
			} else {
				gwYear = gwlist.substring(6);
			}
			// A blank year retries the lookup on the resolved table, limited to the sortnum=0 row,
			// so the copytrace and GWPROCESS names below get a year suffix.
			if (gwYear.equals("")) {
				sql = "select year from " + gwlist + " where id=" + listId
						+ " and sortnum=0";
				gwYear = IncString.formatNull(op.querySingleData(sql));
			}
			// All three counts come back as one row from a derived table. Database type 1 needs
			// the from dual clause for a select that has no real table.
			sql = "select copycount,hqcount,dealcount from "
					+ "( select (select count(gwId) from copytrace" + gwYear
					+ " where gwId=" + listId + " and by1=9 and userid="
					+ UserId_sess + ") as copycount" + " ,(select count(gwId) from copytrace" + gwYear
					+ " where gwId="+ listId + " and by1=18"
					+ " and userid="+ UserId_sess + ") as hqcount"
					+ " ,(select count(listid) from GWPROCESS_" + workflowId
					+ "_" + gwYear + " where listid=" + listId
					+ " and controlid=-1 and writerid=" + UserId_sess
					+ ") as dealcount"
					+ (ConfigInfo.currentDBType == 1 ? " from dual"
							: "") + " )gwreceive1";
			// No row leaves all three counts at 0, so the form stays visible.
			String[] tempinfo = op.queryLine(sql);
			int copycount = 0;
			int hqcount=0;
			int dealcount = 0;
			if (tempinfo != null) {
				copycount = IncString.formatNull(tempinfo[0], 0);
				hqcount = IncString.formatNull(tempinfo[1], 0);
				dealcount = IncString.formatNull(tempinfo[2], 0);
					
			}
			if (copycount > 0 && hqcount == 0 	&& dealcount == 0) {
				return false;
			}
		}

		return true;
	}
	/**
	 * Turns an underscore-separated id list into option tags. For "12_10005", id 12 (below 10000)
	 * is named through ManagerOfDept and 10005 through UserCname; each option value is the parsed
	 * id.
	 */
	public static String listHuiqian(String roleList,Object pool){
		String[] arr=Md5.split(roleList,"_");
		String optionStr="";
		if(arr!=null){
			for(int j=0;j<arr.length;j++){
				int id=IncString.formatInt(arr[j]);
				String text="";
				if(id<10000){
					ManagerOfDept md=new  ManagerOfDept(pool);
					text=md.getManagerOnlyNameOnce(id);
					
				}else{
					text=UserCname(id,pool);
				}
				optionStr+="<option value='"+id+"'>"+text+"</option>";
			}
		}
		return optionStr;
	}

	/**
	 * Probes each storage root from d.getAllGpk in order and returns the first path where prefix
	 * names an existing regular file. It returns null when no root is configured or no root has
	 * the file.
	 */
	public static String findFj(String prefix, BaseDataOP op) {
		String returnPath = null;
		String[][] pathArr = d.getAllGpk(op);
		if (pathArr == null) {
			return null;
		}
		for (int i = 0; i < pathArr.length; i++) {
			String tempPath = pathArr[i][0];
			tempPath = d.addPath(tempPath, prefix);
			File f = new File(tempPath);
			if (f.exists() && f.isFile()) {
				returnPath = tempPath;
				break;
			}
		}
		return returnPath;
	}

	/**
	 * Appends with a comma separator: ("", "a") gives "a" and ("a", "b") gives "a,b". beginStr
	 * must not be null.
	 */
	public static String JoinStr(String beginStr, String addStr) {
		if (beginStr.equals("")) {
			beginStr = addStr;
		} else {
			beginStr += "," + addStr;
		}
		return beginStr;
	}

	/**
	 * True only when the action name ends with "会签" and the action type is 18; both conditions
	 * must hold.
	 */
	public static boolean isHuiqian(String actionName, int actionType) {
		if (actionName.endsWith("会签")
				&& actionType == 18) {
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive membership test of the trimmed role id against the entries. The entries are
	 * not trimmed and must be non-null. A null array or a null id yields false.
	 */
	public static boolean isRole(String[] arr, String roleID) {
		boolean isRole = false;
		if (arr == null) {
			return false;
		}
		if (roleID == null) {
			return false;
		}
		roleID = roleID.trim();
		for (int i = 0; i < arr.length; i++) {
			String tempS = arr[i];
			if (tempS.equalsIgnoreCase(roleID)) {
				isRole = true;
				break;
			}
		}
		return isRole;
	}

	/**
	 * Runs its work once per day. A marker file named "sign" plus today's yyyyMMdd is created
	 * after the purge, and finding that marker skips everything on later calls the same day.
	 */
	public static void deleteExpTimeFileOfDOCFILE(String RootRealPath) {
		try {
			String DocFolderName = d.addPath(RootRealPath, "RunOffice"
					+ File.separator + "docfile");
			Folder fl = new Folder();
			String signFile = "sign" + Folder.getCurDate("yyyyMMdd");
			String okSignFile = d.addPath(DocFolderName, signFile);
			File sign = new File(okSignFile);
			if (!sign.exists()) {
				// newdoc.doc and today's marker go on Folder's keep list before the purge, so the
				// blank template and the guard file survive it.
				fl.NotDelFile.set("newdoc.doc", "true");
				fl.NotDelFile.set(signFile, "true");
				fl.delAllExpTimeFile(DocFolderName, 1, "day", "before", null);
				// A failed marker creation is ignored, so the purge and the follow-up jobs simply
				// run again on the next call.
				try {
					sign.createNewFile();
				} catch (Exception ex) {

				}
				// For one configured yhEname value only, the daily pass also triggers automatic
				// archiving, limit-task alerts and work-check alerts, passing null pools and -1 to
				// them.
				if(UserVar.yhEname.toLowerCase().equals("szhbj")){
					GWSetZBR op = new GWSetZBR(null, -1,2);
					op.autoArchive();
					Mission.dealLimitTaskAlert(null);
					WorkCheck.alertWrokCheck(null,-1);
				}
			}
		} catch (Exception e) {
			Log.error("删除临时文件失败!! ");
		}
	}

	/**
	 * Hands the folder to Folder.delAllExpTimeFile with the same one-day "before" arguments as the
	 * docfile purge, plus the ".jsp" argument.
	 */
	public static void exptimeDeal(String RealPath) {
		Folder fl = new Folder();
		fl.delAllExpTimeFile(RealPath, 1, "day", "before", ".jsp");
	}

	/**
	 * Returns the GwDuban rows for a document as dbtime, dbcontent, dbman, receiver, dbtype and
	 * gwtask. If the query throws, the table is created from gwDubanTemple and an empty array
	 * comes back.
	 */
	public static String[][] listDuban(int CurrentListID, BaseDataOP op) {
		String ndTab = "GwDuban";
		String[][] returnArry = {};
		HrDB db = new HrDB(op.getCurPool());
		String sql = "select dbtime,dbcontent,dbman,receiver,dbtype,gwtask from "
				+ ndTab + " where gwid=" + CurrentListID;
		try {
			returnArry = db.myRC(sql);
		} catch (Exception ex) {
			try {
				sql = Constants.BuildCreateTabSql(ndTab,
						TabField.gwDubanTemple);
				db.myExec(sql);
			} catch (Exception ex1) {
			}
		}
		return returnArry;
	}

	/**
	 * Sends one message through channel "102" of the configured MsgInterface; any
	 * InterfaceException reaches the caller.
	 */
	public static void mobileAlert(int clerkID, String msg_title,
			String msg_content) throws InterfaceException {
		MsgParmBean MB = new MsgParmBean();
		MsgInterface MI = MsgFactory.getMsgInterface();
		MB.set("clerkID", clerkID + "");
		MB.set("msg_content", msg_content);
		MB.set("msg_title", msg_title);
		try {
			MI.sendMess(MB, "102");
		} catch (InterfaceException ex) {
			throw ex;
		}
	}

	/**
	 * Sends a reminder about one document through each channel whose request flag holds that
	 * channel's code ("103" for ontimeMess, "101" for email, "102" for mobile), then records it in
	 * GwDuban. Nothing happens when subtype is empty. A failing send throws before the record is
	 * written, so earlier channels may already have sent their messages.
	 */
	public static void duBanGw(HttpServletRequest request, String gwlist,
			int userID,
			int CurrentListID, int CurrentWorkflowID, Object pool)
			throws InterfaceException {
		String subtype = Parm.sVar(request, "subtype");
		String msgContent = Parm.sVar(request, "msgContent");

		String clerkID = Parm.sVar(request, "clerkID");
		String QQ = Parm.sVar(request, "ontimeMess");
		String email = Parm.sVar(request, "email");
		String mobile = Parm.sVar(request, "mobile");
		String sql = "";
		if (!subtype.equals("")) {
			BaseDataOP op = new BaseDataOP(pool);
			MsgInterface MI = MsgFactory.getMsgInterface();
			// Collects the label of each channel used, separated by spaces; the result is stored
			// as dbType.
			String alertType = "";
			if (QQ.equals("103")) {
				MsgParmBean MB = new MsgParmBean();
				MB.set("clerkID", clerkID);
				MB.set("msg_content", msgContent);
				MB.set("msg_title", "文件催督办");
				MB.set("times", "1");
				MB.set("period", "0");
				MB.set("startTime", Md5.date("yyyy-MM-dd HH:mm:ss"));
				alertType = alertType + " 即时消息 ";
				try {
					MI.sendMess(MB, "103");
				} catch (InterfaceException ex) {
					throw ex;
				}

			}
			if (email.equals("101")) {
				MsgParmBean MB = new MsgParmBean();
				MB.set("userID", clerkID);
				MB.set("clerkID", clerkID);
				MB.set("title", "文件催督办");
				MB.set("content", msgContent);
				alertType = alertType + " 邮件 ";
				try {
					MI.sendMess(MB, "101");
				} catch (InterfaceException ex) {
					throw ex;
				}

			}

			if (mobile.equals("102")) {
				MsgParmBean MB = new MsgParmBean();
				MB.set("clerkID", clerkID);
				MB.set("msg_content", msgContent);
				MB.set("msg_title", "文件催督办");
				alertType = alertType + " 手机短讯 ";
				try {
					MI.sendMess(MB, "102");
				} catch (InterfaceException ex) {
					throw ex;
				}
			}
			// The table is created on first use so the insert below always has a target.
			String gwDubanTab = "GwDuban";
			boolean resu = op.ifExistsTab(gwDubanTab);
			if (resu == false) {
				sql = Constants.BuildCreateTabSql(gwDubanTab,
						TabField.gwDubanTemple);
				op.ExecSql(sql);
			}

			DataBean rowbean = DataBean.getEmptyDataBean(TabField.gwDubanTemple);
			MyHash val = getGwInfo(gwlist, CurrentListID,
					CurrentWorkflowID, pool);

			BaseDataDAO DAO = new BaseDataDAO(gwDubanTab, pool);
			TableIndex indexTab = new TableIndex(pool);
			// The serial number is max(lsh)+1: a maximum of 7 gives 8, and an empty table gives 0
			// and so 1.
			int lsh = IncString.formatNull(op.querySingleData("select max(lsh) from "+gwDubanTab), 0);
			lsh++;
			rowbean.setVal("lsh", String.valueOf(lsh));
			rowbean.setVal("workflowid", String.valueOf(CurrentWorkflowID));
			rowbean.setVal("gwid", String.valueOf(CurrentListID));

			rowbean.setVal("gwname", val.get("title"));
			rowbean.setVal("gwnd", val.get("gwnd"));
			rowbean.setVal("gwtask", val.get("taskName"));
			rowbean.setVal("dbtime", Md5.date("yyyy-MM-dd HH:mm:ss"));
			rowbean.setVal("dbcontent", msgContent);

			rowbean.setVal("dbmanid", String.valueOf(userID));
			rowbean.setVal("dbman", UserCname(userID, pool));

			// receiverid comes from the document's current actor via getGwInfo, while the receiver
			// name below comes from the clerkID request parameter.
			rowbean.setVal("receiverid", val.get("clerkID"));
			rowbean.setVal("receiver", UserCname(IncString.formatNull(clerkID,
					0), pool));

			rowbean.setVal("dbType", alertType);
			DAO.insert(rowbean);
		}
	}

	/**
	 * Sends a reminder to every entry of the depts request array through each flagged channel. It
	 * requires subtype "db" and a non-empty depts list, and it writes no record.
	 */
	public static void duBanPlan(HttpServletRequest request,
			Object pool) throws InterfaceException {
		String subtype = Parm.sVar(request, "subtype");
		String msgContent = Parm.sVar(request, "msgContent");
		String[] deptArr = Parm.arrVar(request, "depts");
		if (deptArr == null || deptArr.length == 0) {
			return;
		}
		String QQ = Parm.sVar(request, "ontimeMess");
		String email = Parm.sVar(request, "email");
		String mobile = Parm.sVar(request, "mobile");
		String sql = "";

		if (subtype.equals("db")) {
			BaseDataOP op = new BaseDataOP(pool);
			MsgInterface MI = MsgFactory.getMsgInterface();

			String alertType = "";
			if (QQ.equals("103")) {
				MsgParmBean MB = new MsgParmBean();

				MB.set("msg_content", msgContent);
				MB.set("msg_title", "工作总结催办");
				MB.set("times", "1");
				MB.set("period", "0");
				MB.set("startTime", Md5.date("yyyy-MM-dd HH:mm:ss"));

				alertType = alertType + " 即时消息 ";
				// One message bean is reused and its clerkID replaced for each recipient, so every
				// send carries the same title and content.
				for (int j = 0; j < deptArr.length; j++) {
					MB.set("clerkID", deptArr[j]);
					try {
						MI.sendMess(MB, "103");

					} catch (InterfaceException ex) {
						throw ex;
					}
				}

			}
			if (email.equals("101")) {
				MsgParmBean MB = new MsgParmBean();

				MB.set("title", "工作总结催办");
				MB.set("content", msgContent);

				alertType = alertType + " 邮件 ";
				for (int j = 0; j < deptArr.length; j++) {
					try {
						MB.set("userID", deptArr[j]);
						MB.set("clerkID", deptArr[j]);
						MI.sendMess(MB, "101");
					} catch (InterfaceException ex) {
						throw ex;
					}

				}

			}

			if (mobile.equals("102")) {
				MsgParmBean MB = new MsgParmBean();

				MB.set("msg_content", msgContent);
				MB.set("msg_title", "工作总结催办");
				alertType = alertType + " 手机短讯 ";
				for (int j = 0; j < deptArr.length; j++) {
					try {
						MB.set("clerkID", deptArr[j]);
						MI.sendMess(MB, "102");
					} catch (InterfaceException ex) {
						throw ex;
					}
				}
			}

		}
	}

	/**
	 * Reads the document's sortnum=0 row from the table that tab.get resolves under Runoffice. It
	 * returns title, start and receive times, the year as gwnd, the current task id and name, and
	 * the responsible person as zrz plus clerkID.
	 */
	public static MyHash getGwInfo(String gwlist, int CurrentListID,
			int CurrentWorkflowID, Object pool) {
		ManagerOfDept op = new ManagerOfDept(pool);
		MyHash val = new MyHash();
		String sql = "select * from "
				+ tab.get(gwlist, "Runoffice") + " where workflowid="
				+ CurrentWorkflowID + " and id=" + CurrentListID
				+ " and sortnum=0";
		String[] gwInfo = op.queryLine(sql);
		DataBean myDb = DataBean.myDb(gwInfo, TabField.GWLIST);
		String title = myDb.getVal("Title");
		// An empty, null or literal "null" title becomes the fixed placeholder text.
		if (title == null || title.equals("") || title.equals("null")) {
			title = "[无标题]";
		}
		val.set("title", title);
		val.set("startTime", myDb.getVal("startTime"));
		val.set("receiveTime", myDb.getVal("sendtime"));
		String roleMemberID = myDb.getVal("actorid");
		// The actor id is stripped of 1000000 offsets. A result below 10000 is a department id,
		// and it is replaced by that department's manager's user id before the name lookup.
		int userID = IncString.formatNull(roleMemberID, 0);
		userID = getFormatUserId(userID);
		if (userID < 10000) {
			userID = op.getManagerIdOnlyOnce(userID);
		}
		String UserCname = UserCname(userID, pool);
		val.set("zrz", UserCname);
		val.set("gwnd", myDb.getVal("year"));
		val.set("clerkID", String.valueOf(userID));

		String taskID = myDb.getVal("currenttaskid");
		val.set("taskid", taskID);
		sql = "select name from " + tab.get("task", "Runoffice")
				+ " where workflowid=" + CurrentWorkflowID + " and id="
				+ taskID;

		String taskName = op.querySingleData(sql);
		val.set("taskName", taskName);
		return val;
	}

	/**
	 * Serves an e-mail attachment: url carries the EMAILFJ id, BY1 the stored file name and NAME
	 * the download name. The emailAttachments folder under each storage root is probed and the
	 * first existing file is streamed. If no row or no root is found, nothing is sent.
	 */
	public static void downMailFj(HttpServletRequest request, Object pool,
			HttpServletResponse response) {
		String url = request.getParameter("url");
		MailControl mail = new MailControl(pool);
		String[] realFileName = mail
				.queryLine("SELECT BY1 , NAME FROM EMAILFJ WHERE ID=" + IncString.formatInt(url));
		if (realFileName == null) {
			return;
		}
		String[][] pathArr = Path.getAllGpk(mail);
		String togetherPath = "";
		if (pathArr != null) {
			for (int i = 0; i < pathArr.length; i++) {
				String tempPath = pathArr[i][0];
				tempPath += d.fgh() + "emailAttachments" + d.fgh()
						+ realFileName[0];
				if (FileOP.exists(tempPath)) {
					togetherPath = tempPath;
					break;
				}
			}
			DownFile.downHttpFile(togetherPath, request, response, realFileName[1]);
		}
	}

	/**
	 * Finds which table holds the document, trying gwlist first and then yearly tables. With
	 * current year Y the order is gwlist, gwlistY, gwlistY-1, gwlistY-2. Missing tables are
	 * skipped, and null means none of them has a matching sortnum=0 row.
	 */
	public static String getSourceGWTab(BaseDataOP op, int wfid, int gwid) {
		String sql = "";
		int curND = IncString.formatInt(Md5.date("yyyy"));
		String[] tabs = new String[4];
		tabs[0] = "gwlist";
		for (int j = 1; j <= 3; j++) {
			tabs[j] = "gwlist" + (curND + 1 - j);
		}
		String gwlist = null;
		for (int i = 0; i < tabs.length; i++) {
			gwlist = tabs[i];
			if (op.ifExistsTab(gwlist)) {
				sql = "select year from " + gwlist
						+ " where sortnum=0 and id=" + gwid
						+ " and workflowid=" + wfid;
				if (op.querySingleData(sql) != null) {
					return gwlist;
				}
			}
		}
		return null;
	}

	/**
	 * True when the copy-trace table has a row for this step of the document. If the query throws
	 * and the table does not exist, the table is created and false is returned.
	 */
	public static boolean isHaveCopyOrBf(String tabCopyTrace, int pi_step,
			HrDB hr, int CurrentWorkflowID, int CurrentListID) {
		boolean isHaveCopyOrBf = false;
		String copySQL = "select step from " + tabCopyTrace + " where step="
				+ pi_step + " and workflowID=" + CurrentWorkflowID + " and gwID="
				+ CurrentListID;
		try {
			String sss = hr.myOne(copySQL);
			if (sss != null) {
				isHaveCopyOrBf = true;
			}
		} catch (Exception ex) {
			if (hr.ifExistsTab(tabCopyTrace,"runoffice") == false) {
				String createSQL = Constants.BuildCreateTabSql(tabCopyTrace,
						TabField.copyTrace);
				hr.ExecSql(createSQL);
			}
		}
		return isHaveCopyOrBf;
	}

	/**
	 * Builds the HTML table rows of a document's processing history. It resolves year and status
	 * from gwlist or a yearly table, then lists every controlid=-1 row of
	 * GWPROCESS_<workflow>_<year> in step order. Unless the status is 6, it adds a row for the
	 * step in progress. Mode "toTrack" adds radio buttons plus reminder and recall buttons;
	 * "toQueryHistory" appends HistoryYear to the table name.
	 */
	public static String displayProcess(String Current, int HistoryYear,
			int CurrentTaskID, int CurrentWorkflowID, int CurrentListID,
			int UserId_sess, Object pool) {
		SubReadDataOP read = new SubReadDataOP(pool);
		HrDB hr = new HrDB(read.getCurPool());
		String gwlist = "GWLIST";
		String yearnd = "";
		int curStatus = -1;
		String gwSQL = "";
		gwSQL = "select year as yearnd,status from " + gwlist + " where id="
				+ CurrentListID + " and sortnum=0 and workflowid="
				+ CurrentWorkflowID;
		String[] gwinfo = read.queryLine(gwSQL);
		if (gwinfo != null && gwinfo.length > 0) {
			yearnd = gwinfo[0];
			curStatus = IncString.formatInt(gwinfo[1]);
		}
		// A negative status means no live gwlist row was found. HistoryYear above 1000 names the
		// yearly table directly; otherwise getSourceGWTab searches for it.
		if (curStatus < 0) {
			if (HistoryYear > 1000) {
				gwlist = "gwlist" + HistoryYear;
			} else {
				gwlist = getSourceGWTab(read, CurrentWorkflowID, CurrentListID);
			}
			if (gwlist != null && !gwlist.equals("gwlist")) {
				gwSQL = "select year as yearnd,status from " + gwlist
						+ " where id=" + CurrentListID + " and sortnum=0";
				gwinfo = read.queryLine(gwSQL);
				if (gwinfo != null && gwinfo.length > 0) {
					yearnd = gwinfo[0];
					curStatus = IncString.formatInt(gwinfo[1]);
				}
			}
		}
		// Without a status, or with an unparsable year, the method returns a single message row
		// and reads nothing else.
		if (curStatus < 0 || IncString.formatInt(yearnd) < 0) {
			return "</tr>\r\n<tr>\r\n<td colspan=10 class='bgcolor6'>该公文没有流程数据,无法跟踪!! </td></tr>\r\n";
		}
		StringBuffer s_buff = new StringBuffer("");
		if (Current.equalsIgnoreCase("toTrack")) {
			s_buff.append("<td width='4%'>&nbsp;</td>\r\n");
		}
		s_buff.append("</tr>\r\n");
		if (CurrentListID == 0) {
			s_buff.append("<tr>\r\n");
			s_buff.append("<td align=center colspan=6 class='bgcolor6'>没有历程信息</td>\r\n");
			s_buff.append("</tr>\r\n");
		} else {
			if (Current.equals("toQueryHistory")) {
				gwlist = gwlist + HistoryYear;
			}
			if (yearnd.equals(""))
				yearnd = Md5.date("yyyy");
			String TableProcessName = "GWPROCESS_" + CurrentWorkflowID + "_"
					+ yearnd;
			String tabCopyTrace = "copytrace" + yearnd;
			String SQL_76 = " select tpn.controlvalue as actorid, c2.name as sender, tpn.writetime, "
					+ " tpn.step, tpn.actionstatus, t.id as taskid,t.name as taskname "
					+ " from "
					+ tab.get("userinfo", "runadmin")
					+ "  c2, "
					+ TableProcessName
					+ " tpn, task t "
					+ " where tpn.workflowid="
					+ CurrentWorkflowID
					+ " and tpn.listid="
					+ CurrentListID
					+ " and t.workflowid=tpn.workflowid and tpn.controlid=-1 and c2.id=tpn.writerid "
					+ " and t.id=tpn.controlname order by tpn.step";
			// Only this second query runs. Task names come from taskhash instead of a join, so
			// steps whose task is missing are still listed.
			SQL_76 = " select tpn.controlvalue as actorid, c2.name as sender, tpn.writetime,"
					+ " tpn.step, tpn.actionstatus, tpn.controlname as taskid,'' as taskname from "
					+ tab.get("userinfo", "runadmin")
					+ "  c2, "
					+ TableProcessName
					+ " tpn"
					+ " where tpn.workflowid="
					+ CurrentWorkflowID
					+ " and tpn.listid="
					+ CurrentListID
					+ " and tpn.controlid=-1 and c2.id=tpn.writerid "
					+ " order by tpn.step";
			String[][] return76 = null;
			try {
				return76 = hr.myRC(SQL_76);
			} catch (Exception ex) {
				if (read.ifExistsTab(tabCopyTrace,"runoffice") == false) {
					String createSQL = Constants.BuildCreateTabSql(
							tabCopyTrace, TabField.copyTrace);
					read.ExecSql(createSQL);
				}
				if (read.ifExistsTab(TableProcessName,"runoffice") == false) {
					String createSQL = Constants.BuildCreateTabSql(
							TableProcessName, TabField.processTemple);
					read.ExecSql(createSQL);
				}
			}

			int return76Len = return76 == null ? 0 : return76.length;
			SQL_76 = "select id,name from task where workflowid=" + CurrentWorkflowID;
			MyHash taskhash = new MyHash();
			try {
				String[][] taskarry = hr.myRC(SQL_76);
				for (int i = 0; i < taskarry.length; i++) {
					taskhash.set(taskarry[i][0], taskarry[i][1]);
				}
			} catch (Exception ex) {

			}

			String p76_actorid = "";
			String p76_sender = "";
			String p_writetime = "";
			String p_step = "";
			int pi_step = 0;
			String p76_actionstatus = "";
			int pi76_actionstatus = 0;
			int p76_taskid = -2;
			String p76_taskname = "";
			String p_actor = "";
			ManagerOfDept manager = new ManagerOfDept(pool);
			int i = 0;
			MyHash permithash=new MyHash();
			// Return permissions are computed only when tracking a live document in gwlist.
			// Otherwise permithash stays empty and canBack is false.
			if (Current.equals("toTrack")&& gwlist.equalsIgnoreCase("GWLIST")) {
				permithash = toTrackPermit(CurrentWorkflowID, CurrentListID, 0,
						2, UserId_sess, read);
			}
			while (i < return76Len) {
				boolean haveCopyOrBf = false;
				p76_actorid = return76[i][0];
				// an "@" in the actor id separates the entrusted person's info
				String weituoinfo="";
				// For an actor id such as "10023@text", the part after "@" is shown in parentheses
				// after the task name, and 10023 is used for the name lookup.
				int weituoOffset=p76_actorid.indexOf("@");
				if(weituoOffset!=-1){
					weituoinfo="("+p76_actorid.substring(weituoOffset+1)+")";
					p76_actorid=p76_actorid.substring(0,weituoOffset);
				}
				p76_sender = IncString.formatNull(return76[i][1]);
				p_writetime = IncString.formatNull(return76[i][2]);
				p_step = return76[i][3];
				p76_actionstatus = IncString.formatNull(return76[i][4]);
				p76_taskid = IncString.formatInt(return76[i][5]);
				p76_taskname = taskhash.get(String.valueOf(p76_taskid));
				if (p76_taskname == null || p76_taskname.equals("")) {
					// A task id without a name gets the fixed label when it is 9999, or stays
					// blank.
					switch (p76_taskid) {
					case 9999:
						p76_taskname = "归档";
						break;
					default:
						p76_taskname = "";
					}
				}
				pi_step = IncString.formatInt(p_step);
				pi76_actionstatus = IncString.formatNull(p76_actionstatus, 0);
				String SQL_104 = "";
				// Actor ids below 10000 are looked up in deptInfo, larger ones in userinfo.
				if (IncString.formatInt(p76_actorid) < 10000) {
					SQL_104 = "select name as name1 from   "
							+ tab.get("deptInfo", "runadmin")
							+ "  where id='"
							+ p76_actorid + "'";
				} else {
					SQL_104 = "select name as name1 from   "
							+ tab.get("userinfo", "runadmin")
							+ "  where id='"
							+ p76_actorid + "'";
				}
				p_actor = IncString.formatNull(read.querySingleData("name1",
						SQL_104));
				// The copy-trace lookup uses the step before the process row's step: process step
				// 4 checks copy records of step 3. The same number names the hidden iframe row and
				// the showCopy2 call.
				int taskStep = pi_step - 1;
				haveCopyOrBf = isHaveCopyOrBf(tabCopyTrace, taskStep, hr,
						CurrentWorkflowID, CurrentListID);

				// Rows alternate between two CSS classes by index, and the in-progress row
				// continues the pattern.
				String bg = (i % 2 == 0) ? "bgcolor3" : "bgcolor4";
				s_buff.append("<tr class='" + bg + "'>\r\n");
				s_buff.append("<td align=center >" + p_step + "</td>\r\n");
				s_buff.append("<td >" + p76_taskname+weituoinfo);
				if (haveCopyOrBf) {

					s_buff
							.append("<img src='img/process.gif' alt='点击查看抄送或并行' style='cursor:hand' onclick='showCopy2("
									+ CurrentWorkflowID
									+ ","
									+ CurrentListID
									+ ","
									+ taskStep + "," + yearnd + ")'>");
				}
				s_buff.append("</td>\r\n");
				s_buff.append("<td >"
						+ p76_sender
						+ "<input type='hidden' id='sendername' name='sendername' value='"
						+ p76_sender + "'></td>\r\n");

				String p_actionname = "";
				// canBack starts from the user's permission and is cleared for several status
				// codes below. Codes 0, 1, 3, 4 and 16 and unlisted codes leave it as it is.
				boolean canBack=permithash.getB("canBack");
				// Non-negative codes map to fixed labels. A negative code stores a user-defined
				// action id as its negation, so -12 looks up the name of action 12 in this
				// workflow.
				if (pi76_actionstatus >= 0) {
					switch (pi76_actionstatus) {
					case 0:
						p_actionname = "协商发送";
						break;
					case 1:
						p_actionname = "协商返回";
						break;
					case 3:
						p_actionname = "授权";
						break;
					case 4:
						p_actionname = "委托";
						break;
					case 5:
						p_actionname = "暂存";
						canBack=false;
						break;
					case 6:
						p_actionname = "结束";
						canBack=false;
						break;
					case 7:
						p_actionname = "强制返回";
						canBack=false;
						break;
					case 8:
						p_actionname = "发散";
						canBack=false;
						break;
					case 9:
						p_actionname = "抄送";
						canBack=false;
						break;
					case 10:
						p_actionname = "拒绝";
						canBack=false;
						break;
					case 11:
						p_actionname = "放弃";
						canBack=false;
						break;
					case 16:
						p_actionname = "退发送人";
						break;
					case 23:
						p_actionname = "串行流发送";
						canBack=false;
						break;
					case 232:
						p_actionname = "强制收回";
						canBack=false;
						break;
					default:
					}
				} else {
					// negative status refers to a user-defined action id
					pi76_actionstatus = -pi76_actionstatus;
					String SQL_143 = " select a.name from action a,task t  where a.workflowid= "
							+ CurrentWorkflowID
							+ " and t.workflowid= "
							+ CurrentWorkflowID
							+ " and  a.taskid="
							+ p76_taskid
							+ " and a.id="
							+ pi76_actionstatus;
					SQL_143 = " select name from action where workflowid= "
							+ CurrentWorkflowID + " and id="
							+ pi76_actionstatus;
					p_actionname = IncString.formatNull(read.querySingleData("name", SQL_143));
				}
				s_buff.append("<td >" + p_actionname + "</td>\r\n");
				s_buff.append("<td >" + p_actor);
				s_buff.append("</td>\r\n");
				s_buff.append("<td >" + p_writetime + "</td>\r\n");
				if (Current.equalsIgnoreCase("toTrack")) {
					int traceStep=pi_step;
					// For status 7 the radio value points to the previous step, so step 5 becomes
					// 4.
					if(pi76_actionstatus==7){
						traceStep--;
					}
					s_buff
					.append("<td ><input type='radio' id='stepRadio' name='stepRadio' canBack='"+(canBack?"1":"0")+"' value='"
							+ traceStep + "' onclick='showprocessbody("+traceStep+")'></td>\r\n");
				}
				s_buff.append("</tr>\r\n");
				if (haveCopyOrBf) {
					s_buff
							.append("<tr id='taskStep_"
									+ taskStep
									+ "_tr' style='display:none'>"
									+ "<td colspan='7' style='background-color:#dedede;padding:0px'>"
									+ "<iframe name='taskStep_" + taskStep
									+ "_ifr' id='taskStep_" + taskStep
									+ "_ifr' "
									+ "width='100%' frameborder='0' height='100%'></iframe>"
									+ "</td>" + "</tr>\r\n");
				}
				i++;
			}
			// The in-progress row is numbered pi_step+1, where pi_step comes from the last history
			// row, or is 1 when there is no history.
			if (curStatus != 6) {
				String SQL_165 = " select t.name as taskname, l.actorid as senderid,l.step as curstep "
					+ " from " + gwlist+ " l, task t "
					+ " where l.workflowid=" + CurrentWorkflowID
					+ " and l.id=" + CurrentListID
					+ " and t.workflowid=" + CurrentWorkflowID
					+ " and t.id=" + CurrentTaskID
					+ " and l.sortnum=0";
				String[] return165 = read.queryLine(SQL_165);

				String p165_senderid = "";
				int pi165_senderid = 0;
				String p165_sender = "";
				String p165_taskname = "";
				String p165_pushmail = "";
				p_actor = "&nbsp";
				p_writetime = "正在办理中......";
				pi_step++;
				if (return165 != null) {
					p165_senderid = return165[1];
					pi165_senderid = IncString.formatInt(p165_senderid);
					pi165_senderid = getFormatUserId(pi165_senderid);
					p165_sender = manager.getDeptOrManName(pi165_senderid);
					// The step used for the copy lookup is gwlist's step column, with pi_step as
					// the fallback.
					int curstep=IncString.formatNull(return165[2].trim(),pi_step);
					boolean isHaveCopyOrBf=isHaveCopyOrBf(tabCopyTrace,curstep,hr,CurrentWorkflowID, CurrentListID);
					p165_taskname = IncString.formatNull(return165[0]);
					String bgr = (i % 2 == 0) ? "bgcolor3" : "bgcolor4";
					s_buff.append("<tr class='" + bgr + "'>\r\n");
					s_buff.append("<td align=center>" + pi_step + "</td>\r\n");
					s_buff.append("<td >" + p165_taskname);
					if (isHaveCopyOrBf) {
						s_buff
								.append("<img src='img/process.gif' alt='点击查看抄送或并行' style='cursor:hand' onclick='showCopy2("
										+ CurrentWorkflowID
										+ ","
										+ CurrentListID
										+ ","
										+ curstep + "," + yearnd + ")'>");
					}
					s_buff.append("</td>\r\n");
					s_buff.append("<td >" + p165_sender + "</td>\r\n");
					// For documents outside gwlist, this row shows the fixed finished text instead
					// of the in-progress text.
					if( !gwlist.equalsIgnoreCase("GWLIST"))
						p_writetime="结束";
					s_buff.append("<td colspan=3 >" + p_writetime
							+ "&nbsp;&nbsp;&nbsp;&nbsp;");
					if (Current.equals("toTrack") && gwlist.equalsIgnoreCase("GWLIST")) {
						s_buff
								.append("<input type='button' class='smallbtn' value='催督办' onclick='duban(\""
										+ gwlist + "\")'>");
						// Status and handler are re-read here. Only status 23 can show the recall
						// button, and only when the starter id from SaveFormData.getCurSeriousInfo
						// equals the session user. Any exception there just omits the button.
						String sql = "select status,handler from gwlist  where workflowid="
								+ CurrentWorkflowID
								+ " and id="
								+ CurrentListID
								+ " and  sortnum=0";
						String[] gwInfo = read.queryLine(sql);
						int actionstatus = IncString.formatInt(gwInfo[0]);
						String s_handler = gwInfo[1];

						if (actionstatus == 23) {
							try {
								MyHash mhash = SaveFormData
										.getCurSeriousInfo(s_handler);
								int startID = IncString.formatInt(mhash
										.get("startor"));
								if (startID == UserId_sess) {
									s_buff
											.append("&nbsp;&nbsp;<input type='button' class='smallbtn' value='强行收回' onclick='cancelSerious(\""
													+ gwlist + "\")'>");
								}
							} catch (Exception ex) {

							}

						}
						s_buff.append("</td>\r\n");
						s_buff
								.append("<td><input type='radio' id='stepRadio' name='stepRadio' canBack='0' value='0' onclick='showformbody()'></td>\r\n");
					}
					s_buff.append("</tr>\r\n");
					if (isHaveCopyOrBf) {
						s_buff
								.append("<tr id='taskStep_"
										+ curstep
										+ "_tr' style='display:none'>"
										+ "<td colspan='7' style='background-color:#dedede;padding:0px'>"
										+ "<iframe name='taskStep_" + curstep
										+ "_ifr' id='taskStep_" + curstep + "_ifr' "
										+ "width='100%' frameborder='0' height='100%'></iframe>"
										+ "</td>" + "</tr>\r\n");
					}
					// The forced-return and show-content buttons follow the in-progress row only
					// when toTrackPermit granted canBack.
					if(permithash.getB("canBack")){
						s_buff
						.append("<tr><td colspan='7' align='center' bgcolor='#FFFFFF'><input type='button' class='smallbtn' id='backbut' name='backbut' value='强制返回' onclick='execOK(1)'>&nbsp;"
								+ "<input type='button' class='smallbtn' id='showstepbody' name='showstepbody' value='显示内容' onclick='execOK(2)'>"
								+ "</td></tr>\r\n");
					}
				}
			}
		}
		return s_buff.toString();
	}

	/**
	 * Has an empty body, so calls have no effect.
	 */
	public static void addGWProcessbak(BaseDataOP op, int _workflowid,
			int _gwid, int _gwnd, int _actionId, int _gwstatus,
			int _senderUserId, int _senderTaskId, int _receiveUserId,
			int _receiveTaskId) {
	}

	/**
	 * Advances a document by one step. It reads step and actor from gwlist, then updates gwlist
	 * with sender, actor, task, step+1, send time and, only for a positive status, the status. It
	 * then inserts the controlid=-1 action row for the new step, and
	 * SaveFormData.writeProcess_step records the step details. The gwlist row must exist, since
	 * info[0] is read without a check.
	 */
	public static void addGWProcess(BaseDataOP op, int _workflowid, int _gwid,
			int _gwnd, int _actionId, int _gwstatus, int _senderUserId,
			int _senderTaskId, int _receiveUserId, int _receiveTaskId,
			String limitdate) {
		String TableProcessName = "GWProcess_" + _workflowid + "_" + _gwnd;
		String TableShotName = "GWBROWSESHOT_" + _gwnd;
		String sql = null;
		sql = "select step,actorid from gwlist  where workflowid=" + _workflowid
				+ " and id=" + _gwid + " and sortnum=0";
		String[][] info = op.queryRowAndCol(sql);
		// CurrentStep is computed from the value read before the update, so it equals what
		// step=step+1 stores: a stored 3 gives 4 in both places.
		int CurrentStep = IncString.formatInt(info[0][0]);
		int managerid=IncString.formatInt(info[0][1]);
		CurrentStep += 1;
		String nowtime = Md5.date("yyyy年MM月dd日HH时mm分");
		sql = "update gwlist set senderid=" + _senderUserId + ",actorid="
				+ _receiveUserId + ",currenttaskid=" + _receiveTaskId
				+ ",step=step+1" + ",sendtime='" + nowtime + "'"
				+ ((_gwstatus > 0) ? (",status=" + _gwstatus) : "")
				+ " where workflowid=" + _workflowid + " and id=" + _gwid
				+ " and sortnum=0";
		op.ExecSql(sql);
		sql = "insert into " + TableProcessName + " values(" + _workflowid
				+ "," + _gwid + "," + CurrentStep + "," + _actionId + ",-1,"
				+ _senderTaskId + ",'" + _receiveUserId + "'," + _senderUserId
				+ ",'" + nowtime + "')";
		op.ExecSql(sql);
		SaveFormData.writeProcess_step(op, _workflowid, _gwid, _actionId,
				_senderUserId, managerid,_senderTaskId, _receiveUserId, _receiveTaskId,
				CurrentStep,limitdate,TableProcessName);
		sql = "SELECT controlid FROM " + TableProcessName
				+ " where workflowid=" + _workflowid + " and listid=" + _gwid
				+ " and step=" + CurrentStep + " and controlid <> -1";
		Object someId = op.querySingleData(sql);
		// When the new step has no field rows (controlid other than -1), the document's snlist='0'
		// snapshot rows are copied into it, with the sender id in the fourth column.
		if (someId == null) {
			// copy the form snapshot into this step when no field rows exist yet
			sql = "insert into " + TableProcessName + " select "
					+ _workflowid + "," + _gwid + "," + CurrentStep + ","
					+ _senderUserId + ",controlid,controlname,controlvalue,"
					+ "writerid,writetime" + " from " + TableShotName
					+ " where workflowid=" + _workflowid + " and listid="
					+ _gwid + " and snlist='0'";
			op.ExecSql(sql);
		}
	}

	/**
	 * Returns a hash for the graphical view. It holds "error" when workflowgraph has no XML;
	 * otherwise it holds "rowWorkflowXML" and "gwShowStep", a comma list of task ids to highlight.
	 */
	public static MyHash displayWorkflowGraphProcess(String p_actionstatus,
			int CurrentTaskID, int CurrentWorkflowID, int CurrentListID,
			Object pool) {
		BaseDataOP op2 = new BaseDataOP(pool);

		MyHash hash = new MyHash();

		String WORKFLOWXML_SQL = "select * from workflowgraph where workflowid="
				+ CurrentWorkflowID;
		String rowWorkflowXML = op2
				.querySingleData("workflowxml", WORKFLOWXML_SQL);

		if (rowWorkflowXML == null) {
			hash
					.set(
							"error",
							"<center><br><br><br><font color='red'>没有定义图形流程 !</font></center>");
			return hash;
		}
		rowWorkflowXML = rowWorkflowXML.trim();
		hash.set("rowWorkflowXML", rowWorkflowXML);
		String gwShowStep = "";
		// Without a document, only the workflow's first task is shown, or "1" when the workflow
		// row lacks it.
		if (CurrentListID <= 0) {
			String TASKID_SQL = "select firsttaskid as t_id from workflow where id="
					+ CurrentWorkflowID;
			String rowTaskId = op2.querySingleData("t_id", TASKID_SQL);
			if (rowTaskId == null) {
				gwShowStep = "1";
			} else {
				gwShowStep = rowTaskId;
			}
		} else {
			String YEAR_SQL = "select year as year1 from gwlist where workflowid="
					+ CurrentWorkflowID + " and id=" + CurrentListID
					+ " and sortnum=0";
			String year = op2.querySingleData("year1", YEAR_SQL);
			if (year == null) {
				year = Md5.date("yyyy");
			}
			String TableProcessName = "GWPROCESS_" + CurrentWorkflowID + "_"
					+ year;
			if (op2.ifExistsTab(TableProcessName)) {
				final int ACTORNAME = 0;
				final int WRITETIME = 1;
				final int STEP = 2;
				final int ACTIONSTATUS = 3;
				final int T_ID = 4;

				String PROCESS_SQL = " select tpn.controlvalue as actorname, tpn.writetime, tpn.step, tpn.actionstatus, t.id as t_id "
						+ " from "
						+ TableProcessName
						+ " tpn, task t "
						+ " where tpn.workflowid="
						+ CurrentWorkflowID
						+ " and tpn.listid="
						+ CurrentListID
						+ " and t.workflowid=tpn.workflowid and tpn.controlid=-1 and t.id=tpn.controlname order by tpn.step";

				String[][] rowProcess = op2.queryRowAndCol(PROCESS_SQL);
				int rowProcessLen = rowProcess == null ? 0 : rowProcess.length;

				if (rowProcess != null) {

					// Task ids are appended in step order, so rows for tasks 3, 5 and 5 give
					// "3,5,5".
					for (int i = 0; i < rowProcessLen; i++) {
						if (gwShowStep.trim().equals("")) {
							gwShowStep = IncString.formatNull(rowProcess[i][T_ID]);
						} else {
							gwShowStep = gwShowStep
									+ ","
									+ IncString
											.formatNull(rowProcess[i][T_ID]);

						}
					}

				}
			}
			String TASKID_SQL2;
			String rowTaskId;
			// An empty history falls back to the first task, in the same way as for a new
			// document.
			if (gwShowStep.trim().equals("")) {
				TASKID_SQL2 = "select firsttaskid as t_id from workflow where id="
						+ CurrentWorkflowID;
				rowTaskId = op2.querySingleData("t_id", TASKID_SQL2);
				if (rowTaskId == null) {
					gwShowStep = "1";
				} else {
					gwShowStep = rowTaskId;
				}
			}

			// Unless the status passed in is "6", the current task id is appended when the join
			// finds it, so "3,5" becomes "3,5,8".
			if (!p_actionstatus.equals("6")) {
				TASKID_SQL2 = " select t.id as t_id  from gwlist l, task t "
						+ " where l.workflowid= "
						+ CurrentWorkflowID
						+ " and l.id= "
						+ CurrentListID
						+ " and t.workflowid=l.workflowid"
						+ " and t.id= "
						+ CurrentTaskID;
				String rowTaskId2 = op2.querySingleData("t_id", TASKID_SQL2);
				if (rowTaskId2 != null) {
					gwShowStep = gwShowStep + "," + rowTaskId2;
				}
			}

		}
		hash.set("gwShowStep", gwShowStep);
		return hash;
	}

	/**
	 * Builds option tags from the first column of the dw_qzh table and marks the one equal to
	 * curQzh as selected. A null result gives a single empty option.
	 */
	public static String selectQzh(ToArchive toArchive, String curQzh) {
		String returnStr = "";
		String[][] result_qzh = toArchive.queryRowAndCol("select * from  "+ToArchive.getWsdaTab("dw_qzh", "dagl"));
		if (result_qzh != null) {
			for (int i = 0; i < result_qzh.length; i++) {
				returnStr += "<option value='" + result_qzh[i][0] + "'";
				if (curQzh.equals(result_qzh[i][0])) {
					returnStr += " selected ";
				}
				returnStr += " >" + result_qzh[i][0] + "</option>";
			}
		} else {
			returnStr = "<option value=''>";
		}
		return returnStr;
	}

	/**
	 * Looks up the dwh of the category named ItemVar.kjdaCn and lists each sysinfo entry whose dwh
	 * shares its first three characters, with option value ename_lsh_wjtm. The category must exist
	 * and its dwh must have at least three characters.
	 */
	public static String ArchiveToKJDA(ToArchive toArchive) {
		String returnStr = "";
		String sql_fl = "select dwh from "
				+ ToArchive.getWsdaTab("dafl_tab", "dagl")
				+ " where cname='"
				+ ItemVar.kjdaCn+ "'";
		String kjdwh = toArchive.querySingleData("dwh", sql_fl);
		String pre_dwh = kjdwh.substring(0, 3);

		String[][] return_SHARE = toArchive.queryRowAndCol("select lsh,ename,cname from "
						+ ToArchive.getWsdaTab("sysinfo", "dagl") + " where " + Constants.substr
						+ "(dwh,1,3)='" + pre_dwh + "'");
		if (return_SHARE != null) {
			for (int i = 0; i < return_SHARE.length; i++) {
				String wjname = return_SHARE[i][1] + "_" + return_SHARE[i][0]
						+ "_wjtm";
				returnStr += "<option value='" + wjname + "'";
				returnStr += " >" + return_SHARE[i][2] + "</option>";
			}
		}
		return returnStr;
	}

	/**
	 * Writes edited archive fields to row lsh of wjName, but only when archStatus is "2".
	 * fieldNames must be at least as long as formValues. Null names and the listed flag fields are
	 * skipped, and quotes are doubled. Fields a, dwh, b with values 1, 2, 3 give "update T set
	 * a='1',b='3' where lsh=...".
	 */
	public static void UpdateDA(String[] formValues, String[] fieldNames,
			String wjName, int lsh, String archStatus, BaseDataOP op1) {
		if (archStatus.equals("2")) {
			if (formValues == null)
				return;
			int fLen = formValues.length;
			String inSql = "update " + wjName + " set ";
			for (int j = 0; j < fLen; j++) {
				String tempField = fieldNames[j];
				if (tempField == null
						|| tempField.equals("xgbz")
						|| tempField.equals("dwh")
						|| tempField.equals("jybz")
						|| tempField.equals("cbjgbz")
						|| tempField.equals("ldpsbz")
						|| tempField.equals("d_s_x_bz")) {
				} else {
					// The comma is left out while the statement still ends with " set ", which
					// holds only before the first written field.
					inSql += (inSql.endsWith(" set ") ? "" : ",") + tempField + "='"
							+ String.valueOf(formValues[j]).replace("'", "''") + "'";
				}
			}
			inSql += " where lsh=" + lsh;
			op1.ExecSql(inSql);
		}
	}

	/**
	 * Returns the dwmc name of the unit with this dwh from the yhdm table.
	 */
	public static String MyLjlm(String dwh, Object pool) {
		ToArchive arch = new ToArchive(pool);
		String wsdaUserTab = ToArchive.getWsdaTab("yhdm", "dagl");
		return arch.querySingleData("select dwmc from " + wsdaUserTab
				+ " where dwh='" + dwh + "'");
	}

	/**
	 * Lists units whose dwh starts with "Y2". With daIsUseFlh on, only rows with a non-blank by1
	 * are kept, ordered by by1.
	 */
	public static String selectLJDW(ToArchive toArchive, String curDwh) {

		String returnStr = "";
		String sql ="select * from  "	+ ToArchive.getWsdaTab("yhdm", "dagl")	+ " where "
				+ Constants.substr + "(dwh,1,2)='Y2'";
		if(UserVar.getbVal("daIsUseFlh")){
			sql+=" and (by1 is not null and by1>' ') "
				+" order by by1";
		}
		String[][] row_wsdw = toArchive.queryRowAndCol(sql);

		int row_wsdwLen = row_wsdw.length;
		String dwh1 = "";
		String dwmc1 = "";
		String ifselect = "";
		for (int i = 0; i < row_wsdwLen; i++) {
			// The dwh column is at index 4 when isJavaWsda is set and at index 3 otherwise; the
			// name is always column 0. An empty curDwh selects nothing.
			if(ConfigInfo.isJavaWsda){
				dwh1 = row_wsdw[i][4];
			}else{
				dwh1 = row_wsdw[i][3];
			}
			dwmc1 = row_wsdw[i][0];
			if (curDwh.equals("")) {
				ifselect = "";
			} else {
				if (curDwh.equals(dwh1)) {
					ifselect = "selected";
				} else {
					ifselect = "";
				}
			}
			returnStr += "<option value='" + dwh1 + "' " + ifselect + ">"
					+ dwmc1 + "</option>";

		}
		return returnStr;
	}

	/**
	 * Returns the textList values of this organisation's laiwendanwei select list, in by1 order.
	 */
	public static String[][] selectVal(BaseDataOP op, int orgId_sess) {
		String sql_sel = "select textList from SelectValue where orgid="+orgId_sess+" and ctrlname='laiwendanwei' order by by1";
		return op.queryRowAndCol(sql_sel);
	}

	/**
	 * Returns the user's saved comment texts together with those stored under userid 'all'.
	 */
	public static String[] Advice(int UserId_sess,BaseDataOP op2){
		String tab_name = "personAdvice";
		String sql = "select content from " + tab_name + " where userid='"
				+ UserId_sess + "' or userid='all'";
		return op2.queryColumn(sql);
	}
	
	/**
	 * Handles "save" and "Del" for a user's saved comments. It returns the saved content, or ""
	 * for any other subtype.
	 */
	public static String personAdvice(HttpServletRequest request,
			int UserId_sess, BaseDataOP op2) {
		String returnStr = "";
		String tab_name = "personAdvice";
		String subtype = IncString.formatNull(request.getParameter("subtype"));
		String sql = "";
		int maxid = 0;
		if (subtype.equals("save")) {
			String content = IncString.formatNull(request
					.getParameter("content"));
			returnStr = content;
			String sqlContent = content.replace("'", "''");
			sql = "select content from " + tab_name + " where content='"
					+ sqlContent + "' and userid='" + UserId_sess + "'";
			// The same text is stored once per user. The new id is max(id)+1, and because
			// formatInt gives -1 for an empty table, the first id is 1.
			if (op2.querySingleData(sql) == null) {
				maxid = IncString.formatInt(op2
						.querySingleData("select max(id) as maxid from "
								+ tab_name));
				if (maxid == -1) {
					maxid = 0;
				}
				maxid++;
				sql = "insert into " + tab_name + " values(" + maxid + ",'"
						+ sqlContent + "','" + UserId_sess + "','')";
				op2.ExecSql(sql);
			}
		}
		if (subtype.equals("Del")) {
			String delAdvice = IncString.formatNull(request
					.getParameter("delAdvice"));
			sql = "delete from  " + tab_name + " where content='" + delAdvice.replace("'", "''")
					+ "' and userid='" + UserId_sess + "'";
			op2.ExecSql(sql);
		}
		return returnStr;
	}

	/**
	 * Stores a document in the yearly WJTM_<year> archive table and returns the row's values.
	 * archStatus 0 only returns archStatus and dwmc. A value of 1 inserts a new row with lsh =
	 * max+1, creating the table if needed. Any other value updates the row named by the lsh
	 * parameter. First, the uploaded file, or newdoc.doc when none is named, is copied under a
	 * fresh name md5id.
	 */
	public static MyHash importFile(HttpServletRequest request,
			String CurrentFtpUrl, int UserId_sess, Object pool) {
		int archStatus = 0;
		String sArchStatus = request.getParameter("archStatus");
		if (sArchStatus == null) {
			sArchStatus = "";
		}
		if (!sArchStatus.equals("")) {
			archStatus = IncString.formatInt(sArchStatus);
		}
		String Run_Doc = IncString.formatNull(request.getParameter("Run_Doc"));
	
		String mlh = Md5.date("yyyy");
		String request_Lsh = IncString.formatNull(request.getParameter("lsh"));
		// A missing lsh parameter means row 1.
		int lsh = request_Lsh.equals("") ? 1 : IncString.formatInt(request_Lsh);

		String fwsjy = IncString.formatNull(request.getParameter("fwsjy"));
		String fwsjm = IncString.formatNull(request.getParameter("fwsjm"));
		String fwsjd = IncString.formatNull(request.getParameter("fwsjd"));
		String request_Priv = IncString.formatNull(request.getParameter("priv"));
		String priv = request_Priv.equals("") ? "0" : request_Priv;
		
		String bgqx = IncString.formatNull(request.getParameter("bgqx"));
		String mj = IncString.formatNull(request.getParameter("mj"));
		String ztgg = IncString.formatNull(request.getParameter("ztgg"));
		String wb = IncString.formatNull(request.getParameter("wb"));
		String fz = IncString.formatNull(request.getParameter("fz"));
		String ljlm = IncString.formatNull(request.getParameter("ljlm"));
		String dwh = IncString.formatNull(request.getParameter("dwh"));
		String jh = IncString.formatNull(request.getParameter("jh"));
		String sxh = IncString.formatNull(request.getParameter("sxh"));
		String flh = IncString.formatNull(request.getParameter("flh"));
		String wjbt = IncString.formatNull(request.getParameter("wjbt"));

		String ljh = IncString.formatNull(request.getParameter("ljh"));
		String dagdh = IncString.formatNull(request.getParameter("dagdh"));
		String dagjh = IncString.formatNull(request.getParameter("dagjh"));
		String zrz = IncString.formatNull(request.getParameter("zrz"));
		String wz = IncString.formatNull(request.getParameter("wz"));
		String wjbh = IncString.formatNull(request.getParameter("wjbh"));
		String ztbs = IncString.formatNull(request.getParameter("ztbs"));
		String request_Ztsl = IncString.formatNull(request.getParameter("ztsl"));
		String ztsl = request_Ztsl.equals("") ? "0" : request_Ztsl;
		String ztdw = IncString.formatNull(request.getParameter("ztdw"));
		String ztc = IncString.formatNull(request.getParameter("ztc"));
		String dwmc = IncString.formatNull(request.getParameter("dwmc"));
		String uploadfile = IncString.formatNull(request.getParameter("uploadfile"));
		
		boolean modi = false;
		String wjname = "";
		// The stored file name is the current year, a 30-character Md5.md5 value, and ".doc".
		String	md5id = mlh+Md5.md5(30) + ".doc";
		
		SubReadDataOP read = new SubReadDataOP(pool);
		SubWriteDataOP write = new SubWriteDataOP(pool);
		
		MyHash hash=new MyHash();
		hash.set("archStatus", String.valueOf(archStatus));
		hash.set("dwmc",dwmc);
		if (archStatus != 0) {
			if(uploadfile.equals("")){
				uploadfile="newdoc.doc";
			}else{
				uploadfile=IncString.baseName(uploadfile);
			}
			copyUploadFile(CurrentFtpUrl,uploadfile,md5id,read);
			modi=true;
			wjname = "WJTM_" + mlh;
			hash.set("wjname",wjname);
			if (archStatus == 1) {
				boolean resu = read.ifExistsTab(wjname);
				if (resu == false) {
					String sql_create = Constants.BuildCreateTabSql(wjname, TabField.wjtmTemple);
					read.ExecSql(sql_create);
					lsh = 0;
				}
				String SQL_lsh = "select max(lsh) as mlsh from " + wjname;
				String tempLsh = read.querySingleData(SQL_lsh);
				lsh = tempLsh == null ? 0 : IncString.formatInt(tempLsh);
				lsh++;
				String SQL_IN = " insert into " + wjname + " (lsh, flh, ljlm, nd, dwh," + "ljh, bgqx, jh, sxh, "
						+ " dagdh, dagjh, swh," + "zrz, fwsjy, fwsjm, fwsjd, wjbt, wz, wb, mj," + "wjbh, ztbs, ztsl, ztdw, "
						+ " ztgg, fz, ztc, zwbz, cjwbbz, fjbz, ldpsbz," + "cbjgbz, jybz, d_s_x_bz, xgbz, gdh, priv) " + " values("
						+ lsh + ",'','" + sqlText(ljlm) + "', '" + mlh + "','" + sqlText(dwh) + "','" + "001"
						+ "', '" + sqlText(bgqx) + "','" + sqlText(jh) + "','" + sqlText(sxh) + "', "
						+ "'','','" + sqlText(flh) + "', " + " '',0,0,0,'" + sqlText(wjbt) + "','','','','','',0,'','','','','','','','','','','"
						+ md5id + "',',"+ UserId_sess + ",','','"+sqlText(priv)+"')";
				write.ExecSql(SQL_IN);
				// After an insert, ljh becomes "001", the value written into the row.
				ljh = "001";
			} else {
				// In the update path, the request's flh is stored in the swh column and flh takes
				// the new md5id. The read-back below reverses this by returning swh as flh.
				String SQL_UPDATE_1 = "update "
						+ wjname
						+ " set flh='" + md5id + "', swh='" + sqlText(flh) + "',nd='" + mlh + "',ljlm='"
						+ sqlText(ljlm) + "',bgqx='" + sqlText(bgqx) + "',jh='" + sqlText(jh) + "',sxh='" + sqlText(sxh) + "',wjbt='"
						+ sqlText(wjbt)+ "',priv='"+sqlText(priv)+"'" + " where lsh=" + lsh;
				write.ExecSql(SQL_UPDATE_1);
			}

			// Year, month and day are left-padded with zeros before being stored: year "7" becomes
			// "0007" and month "3" becomes "03".
			while (fwsjy.length() < 4) {
				fwsjy = "0" + fwsjy;
			}
			String SQL_UPDATE_2 = "update "
					+ wjname
					+ " " + "set dagdh='" + sqlText(dagdh)
					+ "',dagjh='" + sqlText(dagjh) + "',zrz='" + sqlText(zrz)
					+ "',fwsjy='" + sqlText(fwsjy) + "' where lsh=" + lsh;
			write.ExecSql(SQL_UPDATE_2);
			while (fwsjm.length() < 2) {
				fwsjm = "0" + fwsjm;
			}
			while (fwsjd.length() < 2) {
				fwsjd = "0" + fwsjd;
			}
			String SQL_UPDATE_3 = "update "
					+ wjname
					+ " set fwsjm='" + sqlText(fwsjm)
					+ "',fwsjd='" + sqlText(fwsjd) + "',wz='" + sqlText(wz)
					+ "',wb='" + sqlText(wb) + "',mj='" + sqlText(mj)
					+ "' " + "where lsh= " + lsh;
			write.ExecSql(SQL_UPDATE_3);
			String SQL_UPDATE_4 = "update "
					+ wjname
					+ " set wjbh='" + sqlText(wjbh)
					+ "',ztbs='" + sqlText(ztbs) + "',ztsl='" + sqlText(ztsl)
					+ "',ztdw='" + sqlText(ztdw) + "',ztgg='" + sqlText(ztgg) + "' where lsh=" + lsh;
			write.ExecSql(SQL_UPDATE_4);
			String SQL_UPDATE_5 = "update "
					+ wjname
					+ " set fz='"
					+ sqlText(fz)
					+ "'," + "ztc='" + sqlText(ztc) + "' where lsh=" + lsh;
			write.ExecSql(SQL_UPDATE_5);
			// The row is re-read so the hash reflects what the table holds rather than only the
			// request. The positions below must follow the column order of the WJTM table, so a
			// change to its layout must be mirrored here.
			String[] row7 = read.queryLine("select * from  "
					+ wjname + " where lsh=" + lsh);
			row7 = IncString.formatNull(row7);
			// column positions in the WJTM table
			int LSH = 0;
			int FLH = 1;
			String md5id2 = "";
			int LJLM = 2;
			int ND = 3;

			int DWH = 4;
			int LJH = 5;
			int WZ = 17;

			int BGQX = 6;
			int WB = 18;
			int JH = 7;
			int MJ = 19;

			int SXH = 8;
			int WJBH = 20;
			int DAGDH = 9;
			int ZTBS = 21;
			int DAGJH = 10;
			int ZTSL = 22;
			int SWH = 11;
			int ZTDW = 23;
			int ZRZ = 12;
			int ZTGG = 24;
			int FWSJY = 13;
			int FZ = 25;
			int FWSJM = 14;
			int ZTC = 26;
			int FWSJD = 15;
			int WJBT = 16;
			int ZWBZ = 27;
			String zwbz = "";
			int CJWBBZ = 28;
			String cjwbbz = "";
			int FJBZ = 29;
			String fjbz = "";
			int LDPSBZ = 30;
			String ldpsbz = "";
			int CBJGBZ = 31;
			String cbjgbz = "";
			int JYBZ = 32;
			int D_S_X_BZ = 33;
			int XGBZ = 34;
			int GDH = 35;
			int PRIV=36;

			if (row7 != null) {
				lsh = IncString.formatInt(row7[LSH]);
				hash.set("lsh", String.valueOf(lsh));
				
				md5id2 = row7[FLH];
				// modi is always true inside this branch, so the newly generated md5id is returned
				// rather than the stored flh.
				if(!modi){
					md5id=md5id2;
				}
				hash.set("md5id",md5id);
				
				ljlm = row7[LJLM];
				hash.set("ljlm",ljlm);
				mlh = row7[ND];
				hash.set("mlh",mlh);
				
				dwh = row7[DWH];
				hash.set("dwh",dwh);

				dagdh = row7[DAGDH];
				ztsl = row7[ZTSL];
				hash.set("dagdh",dagdh);
				hash.set("ztsl",ztsl);
				
				dagjh = row7[DAGJH];
				ztdw = row7[ZTDW];
				hash.set("dagjh",dagjh);
				hash.set("ztdw",ztdw);
				
				flh = row7[SWH];
				ztgg = row7[ZTGG];
				hash.set("flh",flh);
				hash.set("ztgg",ztgg);
				
				bgqx = row7[BGQX];
				ztbs = row7[ZTBS];
				hash.set("bgqx",bgqx);
				hash.set("ztbs",ztbs);
				
				priv= row7[PRIV];
				wz = row7[WZ];
				hash.set("priv",priv);
				hash.set("wz",wz);
				
				jh = row7[JH];
				wb = row7[WB];
				hash.set("jh",jh);
				hash.set("wb",wb);
				
				sxh = row7[SXH];
				fz = row7[FZ];
				hash.set("sxh",sxh);
				hash.set("fz",fz);
				
				mj = row7[MJ];
				ztc = row7[ZTC];
				hash.set("mj",mj);
				hash.set("ztc",ztc);
				
				wjbt = row7[WJBT];
				zwbz = row7[ZWBZ];
				hash.set("wjbt",wjbt);
				hash.set("zwbz",zwbz);
				
				wjbh = row7[WJBH];
				cjwbbz = row7[CJWBBZ];
				hash.set("wjbh",wjbh);
				hash.set("cjwbbz",cjwbbz);
				
				zrz = row7[ZRZ];
				fjbz = row7[FJBZ];
				hash.set("zrz",zrz);
				hash.set("fjbz",fjbz);
				
				fwsjy = row7[FWSJY];
				ldpsbz = row7[LDPSBZ];
				hash.set("fwsjy",fwsjy);
				hash.set("ldpsbz",ldpsbz);
				
				fwsjm = row7[FWSJM];
				cbjgbz = row7[CBJGBZ];
				hash.set("fwsjm",fwsjm);
				hash.set("cbjgbz",cbjgbz);
				
				fwsjd = row7[FWSJD];
				hash.set("fwsjd",fwsjd);
			}
		}
		return hash;
	}
	// doubles single quotes for use inside an SQL string literal
	private static String sqlText(String s) {
		// Null becomes "", and O'Neil becomes O''Neil.
		return s == null ? "" : s.replace("'", "''");
	}
	// copies the uploaded document into gwglfile/<year> under the save path
	private static boolean copyUploadFile(String CurrentFtpUrl,String uploadfile,String md5id,BaseDataOP read){
		// The source is <CurrentFtpUrl>/docfile/<uploadfile> and the target is <save
		// path>/gwglfile/<current year>/<md5id>. Both folders are created when missing, and the
		// copy result is returned.
		uploadfile=Parm.addPath(Parm.addPath(CurrentFtpUrl,"docfile"), uploadfile);
		String path="";
		String filepath1 = "";
		String filepath2 = "";
		String year = Md5.date("yyyy");
		path = Path.getGpkSavePath(read);
		filepath1 = Parm.addPath(path,"gwglfile");
		filepath2 = Parm.addPath(filepath1,year);
		File file_1 = new File(filepath1);
		if (!file_1.exists()) {
			file_1.mkdirs();
		}
		File file_2 = new File(filepath2);
		if (!file_2.exists()) {
			file_2.mkdirs();
		}
		return BinaryIO.copy(uploadfile,Parm.addPath(filepath2,md5id));
		
	}
	/**
	 * Lists non-debug workflows with their type id and name, matching wf.sortnum against the type
	 * id, in tabindex order.
	 */
	public static String[][] getAllWFinfo(BaseDataOP read){
		return read.queryRowAndCol("select wf.id, wf.name,wf.formid,wt.workflowtypeid,wt.workflowtypename "
				+ "from workflow wf join(select workflowtypeid,workflowtypename from workflowtype)wt"
				+ " on wt.workflowtypeid=wf.sortnum where wf.debug=0 order by wf.tabindex");
	} 
	public static String[][] getAllWF(BaseDataOP read,int workflowtypeid){
		return getAllWF(read,workflowtypeid,-1);
	}
	
	
	/**
	 * An orgId above 0 adds an organisation filter; the type filter text comes from
	 * WFType.getWfIdSql. The shorter overloads pass -1 for the ids they lack.
	 */
	public static String[][] getAllWF(BaseDataOP read,int workflowtypeid,int orgId){
		return read.queryRowAndCol("select w.name,w.id,w.sortnum,w.orgid from workflow w where w.debug=0 "
				+((orgId>0)?("and w.orgid="+orgId):"")+" "+WFType.getWfIdSql(read," and w.sortnum",workflowtypeid)+" order by w.tabindex");
	} 
	public static String[][] getAllWF(BaseDataOP read){
		return getAllWF(read,-1);
	}
	/**
	 * Returns the form's permitted controls, except doccontent, ordered by control id.
	 */
	public static String[][] getWFfield(int formid,int workflowid,BaseDataOP read){
		return read.queryRowAndCol(" select fp.controlid, fp.controlname, fp.controlcnname "
								+ "from  gwformpermit fp "
								+   "where fp.formid= "+formid
								+ " and fp.controlname<>'doccontent'"
								+ " order by fp.controlid");
	}
	public static String[] getWFinfo(int workflowid,BaseDataOP read){
		return read.queryLine("select name,formid from workflow where id="+workflowid);		
	}
	public static String[] getGwTab(BaseDataOP op){
		return GwList.getYearTab("GWLIST",op);
	}
	/**
	 * Loads every row of tabName and renders it through buildSelectedSelect, using the given
	 * column indexes for value and label.
	 */
	public static String getOptions(String tabName, int valueFieldNum,
			int displayFieldNum,String CurrentVal, BaseDataOP OP) {
		String[][] vals = OP.queryRowAndCol("select * from " + tabName);
		return buildSelectedSelect(vals, valueFieldNum, displayFieldNum,CurrentVal);
	} 

	/**
	 * Each row becomes one option, marked selected when its value equals CurrentVal. vals must not
	 * be null.
	 */
	public static String buildSelectedSelect(String[][] vals, int valueFieldNum,
			int displayFieldNum,String CurrentVal) {
		String returnStr = "";
		String ifSelectStr = "";
		for (int i = 0; i < vals.length; i++) {
			String tempValue = vals[i][valueFieldNum];
			String tempDisplay = vals[i][displayFieldNum];
			if(tempValue.equals(CurrentVal)){
				ifSelectStr="selected";
			}else{
				ifSelectStr="";
			}
			returnStr += "<option "+ifSelectStr+" value='" + tempValue + "'>" + tempDisplay 
			+ "</option>\r\n";
		}
		return returnStr;
	}
	/**
	 * Moves the document's sortnum=0 row from gwlist into GWLIST<year>, creating that table from
	 * the GWLIST layout first, then deletes the row from gwlist. Without a year nothing moves.
	 */
	public static void noArchive(int CurrentWorkflowID,int CurrentListID,Object pool){
		SaveFormData OP2=new SaveFormData(pool);
		String v="select year as year1 from gwlist where workflowid="+ CurrentWorkflowID
					+" and id="+ CurrentListID+" and sortnum=0";	
		String gwNd=OP2.querySingleData( v);
		if(gwNd!=null){
			String tab_gwlist="GWLIST"+gwNd;
			OP2.CreateTab(tab_gwlist,"GWLIST") ;
			v="insert into "+tab_gwlist+" select * from gwlist "
					 +" where workflowid="+ CurrentWorkflowID
					 +" and id="+ CurrentListID+" and sortnum=0";		
			OP2.ExecSql(v);
			v="delete from  gwlist "
					 +" where workflowid="+ CurrentWorkflowID
					 +" and id="+ CurrentListID+" and sortnum=0";		
			OP2.ExecSql(v);		 
		}
	}
	/**
	 * Returns the user's stored privatekey, decoded by EnString when encodePwd is on. A missing
	 * row gives "" before decoding.
	 */
	public static String getPWD(int UserId_sess, BaseDataOP op) {
		String sql = "SELECT privatekey FROM "+tab.get("UserInfo","runAdmin")+" WHERE id=" + UserId_sess;
		String encodePWD = IncString.formatNull(op.querySingleData(sql));
		String decodePWD=encodePWD;
		if(UserVar.getbVal("encodePwd")){
			decodePWD=EnString.decodePwd(encodePWD);
		}
		return decodePWD;
	}
	/**
	 * Does the same lookup by e-mail; an empty result is returned as is, without decoding.
	 */
	public static String getPWD(String username, BaseDataOP op) {
		String sql = "SELECT privatekey FROM "+tab.get("UserInfo","runAdmin")+" WHERE email='" + sqlText(username)+"'";
		String encodePWD = IncString.formatNull(op.querySingleData(sql));
		String decodePWD=encodePWD;
		if(!decodePWD.equals("")&&UserVar.getbVal("encodePwd")){
			decodePWD=EnString.decodePwd(encodePWD);
		}
		return decodePWD;
	}
	
	/**
	 * With UserADVerify on, the plain new password is first set in the directory over LDAP port
	 * 636, and the database is updated only if that succeeds. The stored value is encoded when
	 * encodePwd is on. The result is the directory outcome, or true when no directory is used.
	 */
	public static boolean updatePWD(int UserId_sess, String newpassword, BaseDataOP op) {
		String decodePWD=newpassword;
		if(UserVar.getbVal("encodePwd")){
			newpassword=EnString.encodePwd( newpassword);
		}
		boolean isSuccess=true;
		
		String UserName=op.querySingleData("select email from "+tab.get("UserInfo","runadmin") + " where id=" + UserId_sess);
		if(UserVar.getbVal("UserADVerify")){
			ADbean ab = new ADbean(op);
			ab.setLdapPort(636);
			ADsslUser ad = new ADsslUser(ab);
			isSuccess = ad.ModifyADPassword(UserName, decodePWD, true);
		}
		if(isSuccess){
			String SQL = "UPDATE "+tab.get("UserInfo","runAdmin")+" SET privatekey='" + sqlText(newpassword)
					+ "' WHERE id=" + UserId_sess;
			op.ExecSql(SQL);
		}
		return isSuccess;
	}
	
	/**
	 * Returns the user's name as querySingleData gives it, so a missing user yields whatever that
	 * call returns for no row.
	 */
	public static String UserCname(int UserId_sess, Object pool) {
		BaseDataOP op2 = new BaseDataOP(pool);
		String SQL = "SELECT name FROM "+tab.get("UserInfo","runAdmin")+" WHERE id=" + UserId_sess;
		return op2.querySingleData(SQL);
	}
	
	
	public static String UserCname(int UserId_sess, BaseDataOP op2) {
		String SQL = "SELECT name FROM "+tab.get("UserInfo","runAdmin")+" WHERE id=" + UserId_sess;
		return op2.querySingleData(SQL);
	}
	
	
	public static String[][] UserInfo(int UserId_sess, Object pool) {
		BaseDataOP op2 = new BaseDataOP(pool);
		String SQL = "SELECT name,email,description,privatekey,mobile FROM "+tab.get("UserInfo","runAdmin")+" WHERE id=" + UserId_sess;
		return op2.queryRowAndCol(SQL);
	}
	
	public static String getWFormBody(int CurrentWorkflowID,BaseDataOP read) {
		return (read.querySingleData("select f.formbody from GWFORM f,workflow w "
				+"where f.id=w.formid and w.id="+CurrentWorkflowID));		
	}

	public static String getDeptOfMan(int UserId_sess, BaseDataOP read) {
		return read.querySingleData("name", 
				"select di.name from  "+tab.get("deptinfo","runadmin")+"  di,  "+tab.get("userinfo","runadmin")+"  ui "
				+" where di.id=ui.dept_id and ui.id="+UserId_sess);
	}
	
	/**
	 * Lists the department's users whose e-mail isn't the deleted-user flag, in tabindex order.
	 */
	public static List ManOfDept(int deptid,BaseDataOP read) {
		String v1 ="select name as clerkname,id as clerkid,status as clerkstatus,tabindex from  "
						+tab.get("userinfo","runadmin")+"  where Dept_ID="+deptid
						+" and email<>'"+GwSign.getdeleteManFlag()
						+"' order by tabindex";		
		return read.queryCtrlList(v1);	
	}
	
	public static String MyDept(int deptid,BaseDataOP read) {
		return IncString.formatNull(read.querySingleData("select name from  "
				+tab.get("deptinfo","runadmin")+"   where id="+deptid));
	}
	/**
	 * A positive list id selects that document's attachments; otherwise the attachments whose
	 * timeflag equals localfilename are selected. Rows with delflag 'y' are left out.
	 */
	public static String[][] getFjList(String gwfjtname,String localfilename,String fujiansign,
			int CurrentWorkflowID,
			int CurrentListID,BaseDataOP read){
		String sql="";
		if (CurrentListID >=1 && CurrentListID !=0){
			sql="select indextab,serverfilename,localcname,timeflag from "
					+gwfjtname+" where WorkflowID="+CurrentWorkflowID
						+ " and listid="+CurrentListID
						+ " and delflag<>'y'  order by indextab";
		}else{
			sql="select indextab,serverfilename,localcname,timeflag from "
				+gwfjtname+" where timeflag='"+localfilename+"'"
						+ " and delflag<>'y' order by indextab";
		}
		return read.queryRowAndCol(sql);
	}
	public static int DeptOfMan(int UserId_sess, BaseDataOP op) {
		String sql="select dept_id from "+tab.get("UserInfo","runadmin")+" where id="+UserId_sess;
		return IncString.formatInt(op.querySingleData( sql));
	}
	
	/**
	 * Returns the next auto number for the user's department and workflow, zero-padded to bhLen. A
	 * maximum of 41 with bhLen 4 gives "0042". Without the AutoNumber table, numbering starts at
	 * 1.
	 */
	public static String getMaxBH(MyHash MH,BaseDataOP op){
		String val="";
		String tab_num = "AutoNumber";
		int autobh=0;
		int CurrentWorkflowID=IncString.formatNull( MH.get("CurrentWorkflowID"),0);
		int UserId_sess=IncString.formatNull( MH.get("UserId_sess"),0);
		if(op.ifExistsTab(tab_num)){
			int deptID=DeptOfMan(UserId_sess, op);
			String sql="select max(number) from "+tab_num
							+" where workflowid="+CurrentWorkflowID
							+" and deptid="+deptID
							+" and bianhaoCtrlID='DeptAutoSerios'";
			autobh=IncString.formatNull( op.querySingleData( sql),0);
		}
		autobh++;
		val=String.valueOf(autobh);
		int len=IncString.formatNull( MH.get("bhLen"),0);
		while ( val.length() < len ){
			val="0"+val;
		}
		return val;
	}
	/**
	 * Returns a script that fills the named control of the parent page's first form with the next
	 * serial number. A bhid containing "shouwen" gets a code-prefixed number; one containing
	 * "fawen" gets a plain number within the same zihao; exactly "bh" gets a plain number per
	 * workflow. A missing ctrlname, zihao or bhid gives "".
	 */
	public static String autoBH(String type,int CurrentWorkflowID,HttpServletRequest request,BaseDataOP read){
		String returnStr = "";
		if(type.equals("autobh")){
			String ctrlName = IncString.formatNull( request.getParameter("ctrlname"));
			if(ctrlName.equals("")){
				return "";
			}
			String zihao = IncString.formatNull( request.getParameter("zihao"));
			zihao=zihao.trim();
			if(zihao.equals("")){
				return "";
			}
			String bhid = IncString.formatNull( request.getParameter("bhid"));
			if(bhid.equals("")){
				return "";
			}
			String sqlZihao = sqlText(zihao);
			String sqlCtrlName = sqlText(ctrlName);
			String sqlBhid = sqlText(bhid);
			String SHOTtab = "GWBROWSESHOT_"+Md5.date("yyyy");
			int maxVal=0;
			int tempVal=0;
			String shouwenbh="";
			HrDB db =new HrDB(read.getCurPool());
			if(bhid.indexOf("shouwen")!=-1){
				// The code prefix is the ctrlvalue stored for this zihao in selectValue. Without
				// one, shouwenbh stays empty and the script writes an empty value.
				String sql = "select ctrlvalue from selectValue where textlist='"+sqlZihao+"' and ctrlname='"+sqlCtrlName+"'";
				String code = null;
				try {
					code = db.myOne(sql);
				} catch (Exception ex1) {
					if (db.ifExistsTab(SHOTtab) == false) {
						sql = Constants.BuildCreateTabSql(SHOTtab,TabField.shotTemple);
						read.ExecSql(sql);
					}
				}
				String tempStr = "";
				if (code != null) {
					if(ConfigInfo.currentDBType == 1){
						int maxLsh=0;
						sql ="select controlvalue from "+SHOTtab
							+" where workflowid="+CurrentWorkflowID
							+"  and controlname='"+sqlBhid+"'"
							+" and listid in(select listid from "
							+SHOTtab+" where controlname='"+sqlCtrlName+"' and "
							+" controlvalue like '"+sqlZihao+"')";
						String[][] arr=read.queryRowAndCol(sql);
						// Only values exactly four characters longer than the code count. With
						// code "AB", the values "AB0012" and "AB0009" give a maximum of 12 and the
						// next number "AB0013"; no rows yield "AB0001".
						if(arr!=null&&arr.length>0){
							// number is the code followed by a four-digit serial
							for(int i=0;i<arr.length;i++){
								String tempBh=arr[i][0];
								if(tempBh!=null&&tempBh.length()==code.length()+4){
									int bh=IncString.formatInt(tempBh.substring(tempBh.length() - 4)); 
									if(bh>maxLsh){
										maxLsh=bh;
									}
								}
							}
							int maxNum = maxLsh + 1;
							String strBh = String.valueOf(maxNum);
							while (strBh.length() < 4) {
								strBh = "0" + strBh;
							}
							shouwenbh = code + strBh;
						}else{
							shouwenbh = code+"0001";
						}
					}
					if(ConfigInfo.currentDBType == 2){
						// The other database type reads the four characters after the code with
						// substr in SQL, so code "AB" starts at position 3. No result gives
						// code+"0001", and an unparsable maximum counts as 0.
						int begin = code.length() + 1;
						sql = "select max(" + Constants.substr + "(controlvalue,"+ begin + ",4)) as maxbh from "
								+ SHOTtab + " where workflowid="+ CurrentWorkflowID
								+ "  and controlname='" + sqlBhid + "'"
								+ " and listid in(select listid from "+ SHOTtab
								+ " where controlname='" + sqlCtrlName+ "' and "
								+ " controlvalue like '" + sqlZihao + "')";
						String sVar = read.querySingleData("maxbh",sql);
						if (sVar == null) {
							shouwenbh = code + "0001";
						} else {
							int nu = IncString.formatInt(sVar);
							if (nu == -1)
								nu = 0;
							int maxNum = nu + 1;
							String strBh = String.valueOf(maxNum);
							while (strBh.length() < 4) {
								strBh = "0" + strBh;
							}
							shouwenbh = code + strBh;
						}
					}
				}
				
				returnStr += "<script language=\"javascript\">\r\n";
				returnStr += "if(parent.document.forms(0)!=null && parent.document.forms(0)[\""+SendForm.escapeJsString(bhid)+"\"]!=null){\r\n";
				returnStr += "  parent.document.forms(0)[\""+SendForm.escapeJsString(bhid)+"\"].value =\""+shouwenbh+"\";\r\n";
				returnStr += "}\r\n";
				returnStr += "</script>\r\n";
			}else if(bhid.indexOf("fawen")!=-1){
				String whereSql=" and listid in(select listid from "+SHOTtab
				+" where workflowid="+CurrentWorkflowID
				+" and controlname='"+sqlCtrlName+"' and "
				+" controlvalue like '"+sqlZihao+"')";
				
				maxVal=maxShotTabValue(SHOTtab,sqlBhid,CurrentWorkflowID,whereSql,read)+1;	
				
				returnStr += "<script language=\"javascript\">\r\n";
				returnStr += "if(parent.document.forms(0)!=null && parent.document.forms(0)[\""+SendForm.escapeJsString(bhid)+"\"]!=null){\r\n";
				returnStr += "  parent.document.forms(0)[\""+SendForm.escapeJsString(bhid)+"\"].value =\""+maxVal+"\";\r\n";
				returnStr += "}\r\n";
				returnStr += "</script>\r\n";
			}else if (bhid.equals("bh")) {
				String whereSql=" and workflowid="+CurrentWorkflowID;
				
				maxVal=maxShotTabValue(SHOTtab,bhid,CurrentWorkflowID,whereSql,read)+1; 
				
				returnStr += "<script language=\"javascript\">\r\n";
				returnStr += "if(parent.document.forms(0)!=null && parent.document.forms(0)."+bhid+"!=null){\r\n";
				returnStr += "  parent.document.forms(0)."+bhid+".value =\""+maxVal+"\";\r\n";
				returnStr += "}\r\n";
				returnStr += "</script>\r\n";
		 
			}
		}
		return returnStr;
	}
	/**
	 * Returns the largest numeric value stored for a control in a snapshot table, limited by
	 * whereSql; callers add 1. If the query fails, the table is created when absent and 0 results.
	 */
	public static int maxShotTabValue(String ShotTab ,String controlName,int workflowid,String whereSql ,BaseDataOP op){
		int returnValue = 0;
		HrDB db=new HrDB(op.getCurPool());
		// For database type 2 it first finds the longest value, then takes the string maximum
		// among values of that length. For digit strings this equals the numeric maximum: "99" and
		// "100" give length 3 and then "100".
		if (ConfigInfo.currentDBType == 2) {
			String sql = "select max(len(convert(varchar, controlvalue))) from "+ShotTab +" "
					+ "where controlname = '"+controlName+"' "+whereSql;
			
			String code = null;
			try{
				code=db.myOne(sql);
			}catch(Exception ex){
				if(db.ifExistsTab(ShotTab)==false){
					sql =Constants.BuildCreateTabSql(ShotTab,TabField.shotTemple);
					op.ExecSql( sql);
				}
			}
			int len=IncString.formatInt(code);
			if(len!=0){
				sql = " select max(convert(varchar, controlvalue)) from "
						+ShotTab +" where (controlname = '"+controlName+"') "
						+ " and (len(convert(varchar,controlvalue))=" +len
						+ ") "+whereSql;
				returnValue=IncString.formatInt(op.querySingleData( sql));
				String cond=  " (controlname = '"+controlName+"') "
						+ " and (len(convert(varchar,controlvalue))=" + len
						+ ") "+whereSql;
				// A non-numeric maximum makes dealErrBianhao rewrite such values to their numeric
				// prefix and return the new longest length, which the final query then uses.
				if(returnValue<0){
					// non-numeric values found: clean them up and use the resulting length
					len=dealErrBianhao(ShotTab,cond,op);
				}
				sql = " select max(convert(varchar, controlvalue)) from "
					+ShotTab +" where (controlname = '"+controlName+"') "
					+ " and (len(convert(varchar,controlvalue))=" +len
					+ ") "+whereSql;
				returnValue = IncString.formatNull(op.querySingleData( sql), 0);
			}
		}
		
		// For database type 1, every value is fetched and the largest one formatInt parses is
		// kept, starting from 0.
		if (ConfigInfo.currentDBType == 1) {
			String sql = "select controlvalue from " + ShotTab
					+ " where controlname='" + controlName + "' "
					+ whereSql;
			String[][] arr = null;
			try {
				arr = db.myRC(sql);
			} catch (Exception ex) {
				if (db.ifExistsTab(ShotTab) == false) {
					sql = Constants.BuildCreateTabSql(ShotTab,
							TabField.shotTemple);
					op.ExecSql(sql);
				}
			}
			returnValue = 0;
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					int j = IncString.formatInt(arr[i][0]);
					if (j > returnValue) {
						returnValue = j;
					}
				}
			}
		}
		return returnValue;
	}
	/**
	 * Pages through matching rows 100 at a time. The page count comes from getPageSum after the
	 * first page, so the loop bound grows to cover all pages. Each unparsable value is replaced by
	 * its numeric prefix, and the longest resulting length is returned.
	 */
	public static int dealErrBianhao(String ShotTab,String cond ,BaseDataOP op){
			int pageNum = 1;
			int rows = 100;
			int maxLen=0;
			String sql="";
			for (int i = 1; i <= pageNum; i++) {
				String[][] arr = op.queryRowAndCol(rows, i,
						"workflowid,listid,controlvalue", "listid",
						ShotTab, " where "+cond, " ");
				if (i == 1) {
					pageNum = op.getPageSum();
				}
				for(int j=0;j<arr.length;j++){
					int wfid=IncString.formatInt(arr[j][0]);
					int listid=IncString.formatInt(arr[j][1]);
					String tempBHstr=IncString.formatNull(arr[j][2]);
					int tempBH=IncString.formatInt(tempBHstr);
					String lastStr="";
					if(tempBH<0){
						lastStr=formatIsNaNbianhao(tempBHstr);
						if(lastStr.equals("0")){
							lastStr="0";
						}
						sql="update "+ShotTab+" set controlvalue='"+lastStr+"'"
							+ " where workflowid="+wfid
							+ " and listid="+listid
							+" and "+cond;
						op.ExecSql( sql);
					}else{
						lastStr=tempBHstr;
					}
					if(maxLen<lastStr.length()){
						maxLen=lastStr.length();
					}
				}
			}
			return maxLen;
	}
	/**
	 * Tests each prefix shorter than the whole string and keeps the last one for which formatInt
	 * returns more than -1. For "12A" the prefixes "1" and "12" parse, so "12" is returned.
	 */
	public static String formatIsNaNbianhao(String tempBHstr){	
		String lastStr="";
		for(int k=0;k< tempBHstr.length();k++){
			String c=tempBHstr.substring(0,k);
			if(IncString.formatInt(c)>-1){
				lastStr=c;
			}
		}
		return lastStr;
	}
	/**
	 * Renders the whole query as a bordered HTML table with a header row of column names.
	 */
	public static String list(String tableName, String fieldStr,
			String countField, String whereSql, String orderby,BaseDataOP op) {
		return list(tableName, fieldStr,
				countField, whereSql,
				 orderby,op, null, true, "", "");
	}
	/**
	 * Returns up to 1000 copy-trace rows for the wfid, gwid, step and gwyear request parameters
	 * where by1 equals flag, creating copyTrace<gwyear> when it is absent.
	 */
	public static String[][] getCopyArr(HttpServletRequest request, int flag,BaseDataOP op) {
		int wfid=Parm.iVar( request,"wfid");
		int gwid=Parm.iVar(request,"gwid");
		int step=Parm.iVar(request,"step");
		int gwyear=Parm.iVar(request,"gwyear");
		String copyTab="copyTrace"+gwyear;
		if(op.ifExistsTab(copyTab, "runoffice")==false){
			String createSQL =Constants.BuildCreateTabSql(copyTab,TabField.copyTrace);
			op.ExecSql( createSQL);
		}
		return op.queryRowAndCol(1000,1,"lsh,workflowID,gwID,gwTitle,senderID,arriveDate,deleteDate,UserID,UserCname,by1,by2","lsh",
		copyTab," where workflowID="+wfid +" and gwID="+gwid+" and step="+step+" and by1="+flag,
		" order by lsh");
	}
	
	// strips the 1000000 offsets added to user ids
	public static int getFormatUserId(int userid) {
		// For example, 2010050 becomes 1010050 and then 10050; values at or below 1000000 pass
		// through unchanged.
		while (userid > 1000000) {
			userid =userid- 1000000;
		}
		return userid;
	}
	/**
	 * For a positive id, returns the id with offsets removed plus a name, taken from deptinfo for
	 * ids below 10000 and from userinfo otherwise. Any other input gives an empty hash.
	 */
	public static MyHash getUserInfo(String userid,BaseDataOP op){
		int UserID = IncString.formatInt(userid);
		MyHash mh = new MyHash();
		if (UserID > 0) {
			UserID=getFormatUserId(UserID);
			mh.set("id", UserID + "");
			if (UserID < 10000) {
				mh.set("name",IncString.formatNull(MyDept(UserID, op)));
			}else {
				mh.set("name",IncString.formatNull(UserCname(UserID,op)));
			}
		}	 
		return  mh;
	}
	/**
	 * Builds the HTML table page by page, 100 rows per page, showing empty cells as &nbsp;. An
	 * empty tabHtml gets a default bordered table tag, and displayField adds a header row from
	 * queryColumnNames.
	 */
	public static String list(String tableName, String fieldStr,
			String countField, String whereSql, String orderby,
			BaseDataOP op, String tabHtml, boolean displayField, String oneRowStyle,
			String twoRowStyle) {
		if (tabHtml == null || tabHtml.equals("")) {
			tabHtml = "<table cellspacing='0' border=2 cellpadding='0' style='border-collapse:collapse;border:1px solid #000000'>";
		}
		if (displayField) {
			String[] fields = op.queryColumnNames(
					"select " + fieldStr + " from " + tableName);
			tabHtml+="<tr>";
			
			for (int k = 0; k < fields.length; k++) {
				tabHtml += "<td>" + fields[k] + "</td>";
			}
			tabHtml+="</tr>";
		}
		int pageNum = 1;

		for (int i = 1; i <= pageNum; i++) {
			String[][] arr = op.queryRowAndCol(100, i, fieldStr, countField,
					tableName, whereSql, orderby);
			if (i == 1) {
				pageNum = op.getPageSum();
			}
			
			
			// The column count comes from the first row, so all rows are read with that width.
			for (int j = 0; j < arr.length; j++) {
				tabHtml += "<tr>";
				for (int k = 0; k < arr[0].length; k++) {
					String val = arr[j][k];
					if (val == null || val.trim().length() == 0) {
						val = "&nbsp;";
					}
					tabHtml += "<td>" + val + "</td>";
				}
				tabHtml+="</tr>";
			}
		}
		tabHtml += "</table>";
		return tabHtml;
	}
	
	/**
	 * Defaults flag to "n", which selects attachments not flagged as deleted.
	 */
	public static String[][] getDaFj(String gwfjtname, String localfilename,String fujiansign,
			int CurrentWorkflowID, int CurrentListID, BaseDataOP read) {
		return getDaFj(gwfjtname,localfilename,fujiansign,
			CurrentWorkflowID, CurrentListID, read,"n");
	}
	
	public static String[][] getDaFj(String gwfjtname, String localfilename,String fujiansign,
			int CurrentWorkflowID, int CurrentListID, BaseDataOP read,String flag) {
		String sql = "";
		// A fujiansign of the form workflowid:listid:year overrides the table and keys: "12:340:Y"
		// reads gwfj_Y for workflow 12 and list 340. Any other number of parts returns null. This
		// branch adds no ordering.
		if(!fujiansign.equals("")){
			// fujiansign has the form workflowid:listid:year
			String[] rArray = null;
			Md5 m = new Md5();
			int wfid=-1;
			int gwid=-1;
			String nd="";
			rArray = m.split(fujiansign, ":");
			if(rArray.length!=3){
				return null;
			}
			wfid=IncString.formatInt(rArray[0].toString());
			gwid=IncString.formatInt(rArray[1].toString());
			nd=rArray[2];
			gwfjtname = "gwfj_"+nd;
			sql = "select indextab,serverfilename,localcname,timeflag,step from "+gwfjtname
			+ " where WorkflowID="+wfid
		    + " and listid="+gwid
		    + " and delflag='"+flag+"'";
		}else{			
			if (CurrentListID >= 1 && CurrentListID != 0) {
				sql = "select indextab,serverfilename,localcname,timeflag,step from "
						+ gwfjtname + " where WorkflowID="+CurrentWorkflowID
						+ " and listid="+CurrentListID
						+ " and delflag='"+flag+"'  order by indextab";
			} else {
				sql = "select indextab,serverfilename,localcname,timeflag,step from "
					+gwfjtname	+ " where timeflag='"+localfilename+"'"
					+ " and delflag='"+flag+"' order by indextab";
			}
		}
		return read.queryRowAndCol(sql);
	}
	
	public static boolean flagDeleted(String gwfjtname, int fjid,BaseDataOP op){
		String sql="update "+gwfjtname +" set delflag='y' where indextab="+fjid;
		return op.ExecSql( sql);
	}
	/**
	 * Marks an attachment deleted and appends ":删除人" plus the user id to its step text.
	 */
	public static boolean flagDeleted(String gwfjtname, int fjid,int listid,int UserId_sess,BaseDataOP op){
		String sql="select step from "+gwfjtname +" where indextab="+fjid+" and listid="+listid;
		String step=op.querySingleData( sql);
		step +=":删除人"+UserId_sess;
		sql="update "+gwfjtname +" set delflag='y',step='"+step+"'" +
				"  where indextab="+fjid+" and listid="+listid;
		return op.ExecSql( sql);
	}
	
	public static String getWorkflowType(int CurrentWorkflowID, BaseDataOP op) {
		return IncString.formatNull(op.querySingleData( "select workflowtype from workflow where id="+ CurrentWorkflowID));
	}
	public static String getWorkflowTypeName(int workflowtypeid, BaseDataOP op) {
		String v="select workflowtypeName from workflowtype where workflowtypeid="
			+ workflowtypeid;
		return IncString.formatNull(op.querySingleData(  v));
	}
	/**
	 * Grants canBack and canDel. GW managers of the document's organisation or department get
	 * both. The starter gets them while the status isn't 6, unless startorNoDeletePermit or
	 * startorNoReturnPermit is on. Users of the same organisation get canBack with gwBackPermit,
	 * or both with gwSuperAdmin. Checks run in that order and the first match wins; haveStartor is
	 * set whenever a starter id exists.
	 */
	public static MyHash toTrackPermit(int CurrentWorkflowID,int CurrentListID,int CurrentSortnum,int CurrentStatus,int UserId_sess,SubReadDataOP read){
		MyHash permit=new MyHash();
		boolean isdel=false;
		boolean isback=false;
		String[] gwInfo = getGWInfo(CurrentWorkflowID,CurrentListID,read);
		if (gwInfo == null) {
			return permit;
		}
		String s_startorid =gwInfo[0];
		int gwDeptId=IncString.formatInt(gwInfo[1]);
		int gwOrgId=IncString.formatInt(gwInfo[2]);
		if(s_startorid==null||s_startorid.equals("")){
			return permit;
		} 
		permit.set("haveStartor", "true");
		int startorid = IncString.formatInt(s_startorid);
		boolean ifSuperManager = isGWManger(gwOrgId,UserId_sess,read)||isGWManger(gwDeptId,UserId_sess,read);
		int userorgId=-1;
		if(!ifSuperManager){  
			OrgnizationImpl orgop=new OrgnizationImpl(read.getCurPool());
			String[] companyinfo=orgop.getUserCompany(UserId_sess);
			if(companyinfo!=null){
				userorgId=IncString.formatInt(companyinfo[1]);
			}
		}
		if(ifSuperManager){  
			isback=true;
			isdel=true;
		}else if(startorid==UserId_sess  &&  CurrentStatus != 6){
			if(!UserVar.getbVal("startorNoDeletePermit")){
				isdel=true;
			}
			if(!UserVar.getbVal("startorNoReturnPermit")){
				isback=true;
			}	
		}else if(userorgId==gwOrgId
				&& read.queryOneItemPermit(ItemVar.gwAdminCn,  ItemVar.gwBackPermit, 
						ItemVar.gwPermitDeal, UserId_sess)){
			isback=true;
			isdel=false;
		}else if(userorgId==gwOrgId
				&& read.queryOneItemPermit(ItemVar.gwAdminCn,  ItemVar.gwSuperAdmin, 
						ItemVar.gwPermitDeal, UserId_sess)){
			isback=true;
			isdel=true;
		}
		if(isback){
			permit.set("canBack", "true");
		}
		if(isdel){
			permit.set("canDel", "true");
		}
		return permit;
	}
	/**
	 * Tries gwlist, then gwlist<year> for the current year and the four years before it, stopping
	 * at the first hit. Nothing found gives 0.
	 */
	public static int getStartorID(int CurrentWorkflowID,int CurrentListID,BaseDataOP OP){
		String sql_edit="select startorid from gwlist where workflowid="+CurrentWorkflowID+" and id="+CurrentListID;	
		String s_startorid = OP.querySingleData( sql_edit);
		if(s_startorid==null){
			// look in the yearly archive tables of the last five years
			int year=IncString.formatInt(Md5.date("yyyy"));
			for(int i= year;i>year-5;i--){
				sql_edit="select startorid from gwlist"+i+" where workflowid="+CurrentWorkflowID+" and id="+CurrentListID;	
				s_startorid = OP.querySingleData( sql_edit);
				if(s_startorid!=null){
					break;
				}		
			}
		}
		return 	IncString.formatNull(s_startorid,0);
	}
	/**
	 * Uses the same yearly fallback as getStartorID and returns the first row's startorid, deptid
	 * and orgId, or null.
	 */
	public static String[] getGWInfo(int CurrentWorkflowID,int CurrentListID,BaseDataOP OP){
		String sql_edit="select startorid,deptid,orgId from gwlist where workflowid="+CurrentWorkflowID+" and id="+CurrentListID;	
		String[][] temp = OP.queryRowAndCol(sql_edit);
		int tempLen = temp == null ? 0:temp.length;
		if(tempLen==0){
			int year=IncString.formatInt(Md5.date("yyyy"));
			for(int i= year;i>year-5;i--){
				sql_edit="select startorid,deptid,orgId from gwlist"+i+" where workflowid="+CurrentWorkflowID+" and id="+CurrentListID;	
				temp = OP.queryRowAndCol(sql_edit);
				tempLen = temp == null ? 0:temp.length;
				if(tempLen>0){
					break;
				}	
			}
		}
		return (tempLen>0)?temp[0]:null;
	}
	
	public static String getActionType(int CurrentWorkflowID,int actionid,BaseDataOP OP){
		String sql_5 = "select actionType from action where workflowid="
				+ CurrentWorkflowID + " and id=" + actionid;
		return IncString.formatNull(OP.querySingleData( sql_5));
	}

	/**
	 * Returns the rows of secondArr whose column 3 equals parent_ID, packed at the front of an
	 * array as large as the input. Trailing slots stay null, and getAllArrDeptStr treats them as
	 * the end. A null input returns null; an empty one throws.
	 */
	public static String[][] getChildArr(String[][] secondArr, String parent_ID) {
		if(secondArr==null){
			return null;
		}
		int fieldNum = secondArr[0].length;
		int rowNum = secondArr.length;
		String[][] arr = new String[rowNum][fieldNum];
		int curArrBH = 0;
		for (int j = 0; j < rowNum; j++) {
			String superior_ID = secondArr[j][3];
			if ((superior_ID != null) && (superior_ID.equals(parent_ID))) {
				arr[curArrBH] = secondArr[j];
				curArrBH++;
			}
		}
		return arr;
	}

	/**
	 * Lists the departments directly under the root (superior_ID=-1). With fewer than 20 of them,
	 * and all level-two departments (Hierarchy length 12) fitting one 200-row page, each is
	 * followed by its children. Otherwise only the first level is listed.
	 */
	public static String getAllDept(BaseDataOP OP){
		String divStr = "";
		StringBuffer s_buff = new StringBuffer("");
		String sql_5 = "select name as deptname,id,Hierarchy,superior_ID from "+tab.get("deptinfo","runadmin")
							+" where superior_ID=(select id from "+tab.get("deptinfo","runadmin")+" where superior_ID=-1) order by tabindex "; 
		String[][] arr = OP.queryRowAndCol( sql_5);
		if(arr!=null&&arr.length>0){
			String[] onDept;
			if(arr.length<20){
				String fields=" name,id,Hierarchy,superior_ID";
				String countField=  "id";
				String whereSql = " where "+Constants.len+"(Hierarchy)=12 ";
				String orderSql = " order by "+Constants.substr+"(Hierarchy,4,4),tabindex ";
				String[][] secondArr = OP.queryRowAndCol(200,1,fields,countField,tab.get("deptinfo","runadmin"),whereSql, orderSql);
				int totalPage = OP.getPageSum();
				if(totalPage==1){
					for(int p=0;p<arr.length;p++){
						onDept=arr[p];
						s_buff.append(getDeptStr(onDept));
						String tempID=onDept[1];
						String[][] childDeptArr=getChildArr(secondArr,tempID);
						s_buff.append(getAllArrDeptStr(childDeptArr));
					} 
				}else{
					s_buff=getAllArrDeptStr(arr);
				}
			}else{
				s_buff=getAllArrDeptStr(arr);
			}
		}
		return s_buff.toString();
	}
	/**
	 * Stops at the first null or empty row, which matches the padding left by getChildArr.
	 */
	public static StringBuffer getAllArrDeptStr(String[][] AlldeptInfo) {
		StringBuffer s_buff = new StringBuffer("");
		if (AlldeptInfo == null || AlldeptInfo.length == 0)
			return s_buff;
		for (int k = 0; k < AlldeptInfo.length; k++) {
			String[] oneDeptInfo = AlldeptInfo[k];
			if (oneDeptInfo == null || oneDeptInfo.length == 0)
				break;
			s_buff.append(getDeptStr(oneDeptInfo));
		}
		return s_buff;
	}
	public static int getBHlen(int deptid,BaseDataOP read){
		String sql="select "+Constants.len+"(Hierarchy) from "+tab.get("deptinfo","runadmin")+" where id="+deptid;
		return IncString.formatNull(read.querySingleData( sql), 0);	
	}
	/**
	 * Renders one department row with a clickable name, indented by Hierarchy depth. Hierarchy
	 * length 12 gives len 2 and one indent; length 16 gives two indents.
	 */
	public static StringBuffer getDeptStr(String[] deptInfo) {
		StringBuffer s_buff = new StringBuffer("");
		if (deptInfo == null || deptInfo.length == 0)
			return s_buff;
		String clerkdeptname = deptInfo[0];
		String clerkdeptid = deptInfo[1];
		if(clerkdeptid==null)
			return s_buff;
		String Hierarchy =IncString.formatNull(deptInfo[2]);
		String uid = "iframe_" + clerkdeptid;
		String divmem_id = "divmem_" + clerkdeptid;
		s_buff.append("<tr id='deptids0' deptid='"+ clerkdeptid
				+ "' style='color: #000099; background-color: #e3e3e3'>");
		// indent by hierarchy depth (four characters per level)
		int len = Hierarchy.length() / 4 -1;
		for (int kk = 1; kk < len; kk++) {
			clerkdeptname = "&nbsp;&nbsp;" + clerkdeptname;
		}
		s_buff.append("<td><label  style='cursor:hand'  onclick='displaymember("
				+ clerkdeptid + ")'>" + clerkdeptname + "</label>");
		s_buff.append("<div id=" + divmem_id
				+ " style='display:none'></div></td></tr>");
		return s_buff;
	}
	
	/**
	 * Renders every department in Hierarchy order, indented len-1 times where len is the Hierarchy
	 * length / 4; length 8 gives one indent.
	 */
	public static String displayCopyDiv(BaseDataOP read) {
		StringBuffer s_buff = new StringBuffer("");
		String[][] deptArr=read.queryRowAndCol("select name,id,superior_ID,Hierarchy from "+tab.get("deptinfo","runadmin")+" order by Hierarchy");
		int deptCount=deptArr.length;
		for(int p=0;p<deptCount;p++){
			String clerkdeptname =deptArr[p][0].toString() ;
			String clerkdeptid = deptArr[p][1].toString();
			int len = deptArr[p][3].toString().length() / 4 ;
			String uid = "iframe_" + clerkdeptid;
			String divmem_id = "divmem_" + clerkdeptid;
			s_buff.append("<tr style=\" color: #000099; background-color: #e3e3e3\"><td colspan=2>");
			for (int kk = 1; kk < len; kk++) {
				clerkdeptname = "&nbsp;&nbsp;" + clerkdeptname;
			}
			s_buff.append("<label  style=\"cursor:hand\"  onclick=\"displaymember('"
					+ clerkdeptid + "')\">" + clerkdeptname + "</label>");
			s_buff.append("<div id=" + divmem_id + " style='display:none'></div></td></tr>");
		}
		return s_buff.toString();
	}
	/**
	 * True when PermitMapping maps the user to this id with OrgGWManager or DeptGWManager.
	 */
	public static boolean isGWManger(int gworgId,int UserId_sess,BaseDataOP op){
		String sql = "select targetId from PermitMapping " +
				" where sourceId=" + UserId_sess
				+ " and targetId=" + gworgId
				+ " and (permitname='"+"OrgGWManager"+"' " 
				+ " or permitname='"+"DeptGWManager"+"')";
		Object someId = op.querySingleData( sql);
		return (someId != null);
	}
	/**
	 * True for GW managers of the document's organisation or department, or for users of the same
	 * organisation who hold gwSuperAdmin. False when the document isn't found.
	 */
	public static boolean isCanModi(int CurrentWorkflowID,int CurrentListID,
			int UserId_sess,Object pool) {
		PermitManager permit=new PermitManager(pool);
		boolean ifSuperManager=false;
		String[] gwInfo = getGWInfo(CurrentWorkflowID,CurrentListID,permit);
		if (gwInfo != null) {
			int gwDeptId=IncString.formatInt(gwInfo[1]);
			int gwOrgId=IncString.formatInt(gwInfo[2]);
			ifSuperManager = isGWManger(gwOrgId,UserId_sess,permit)||isGWManger(gwDeptId,UserId_sess,permit);
			if(!ifSuperManager){
				OrgnizationImpl orgop=new OrgnizationImpl(pool);
				String[] companyinfo=orgop.getUserCompany(UserId_sess);
				if(companyinfo!=null){
					int userorgId=IncString.formatInt(companyinfo[1]);
					if(userorgId==gwOrgId){
						ifSuperManager=permit.queryOnceManPermit(String.valueOf(UserId_sess), ItemVar.gwAdminCn, 
								ItemVar.gwSuperAdmin, ItemVar.gwPermitDeal);
					}
				}
			}
		}
		return ifSuperManager;
	}

	public static boolean isSuperManager(int CurrentWorkflowID,int CurrentListID,
			int UserId_sess, Object pool) {
		return isCanModi(CurrentWorkflowID,CurrentListID,UserId_sess,pool);
	}
	/**
	 * Always false for a string id.
	 */
	public static boolean isSuperManager(String UserId_sess, Object pool) {
		return false;
	}

	/**
	 * Returns formid, status, step and the first task's role only for a row whose status is 6;
	 * otherwise the query finds no row.
	 */
	public static String[] initArchive(int CurrentWorkflowID, int listId, int sortNum, BaseDataOP op2) {
		String SESSION_SQL = " select w.formid, l.status, l.step, t.roleid "
				+ " from workflow w, gwlist l, task t "
				+ " where w.id=" + CurrentWorkflowID
				+ " and l.workflowid=" + CurrentWorkflowID
				+ " and l.id=" + listId
				+ " and l.sortnum=" + sortNum
				+ " and t.workflowid=l.workflowid"
				+ " and t.id=w.firsttaskid and l.status=6";
		return op2.queryLine(SESSION_SQL);
	}

	public static String[] searchDone(String gwlist, int workflowId, int listId, int sortNum, Object pool) {
		SubReadDataOP read = new SubReadDataOP(pool);
		String sql2 = " select w.formid,l.status,l.step,l.currenttaskid from workflow w,"
				+ gwlist + " l "
				+ " where w.id=" + workflowId + " and "
				+ " l.workflowid=w.id and "
				+ " l.id=" + listId + " and "
				+ " l.sortnum=" + sortNum;
		return read.queryLine(sql2);
	}

	/**
	 * Deletes session rows whose logon date isn't today, then returns the row for this session id.
	 * One yhEname value switches to the tempSession table.
	 */
	public static String[] getTempSession(String sessionid, BaseDataOP op) {
		String tempTab = "OAtempSession";
		String logonDate = Md5.date("yyyyMMdd");
		if (UserVar.yhEname.equals("Dxswj")) {
			tempTab = "tempSession";
		}
		// drop sessions from earlier days
		String sql = "delete from " + tempTab + " where logonDate<>'" + logonDate + "'";
		op.ExecSql(sql);
		return op.queryLine("select * from " + tempTab + " where sessionID='" + sqlText(sessionid) + "'");
	}

	public static String[] initSearch(String gwlist, int CurrentWorkflowID, int listId, int sortNum, BaseDataOP op) {
		String sql2 = " select w.formid,l.status,l.step  from workflow w,"
				+ gwlist + " l "
				+ " where w.id=" + CurrentWorkflowID + " and "
				+ " l.workflowid=w.id and "
				+ " l.id=" + listId + " and "
				+ " l.sortnum=" + sortNum;
		return op.queryLine(sql2);
	}

	/**
	 * Finds a role and task of the workflow whose role members include a department the user
	 * manages; only the first row is returned.
	 */
	public static String[] initSearchRole(int UserId_sess, int CurrentWorkflowID, Object pool, BaseDataOP op) {
		ManagerOfDept manager = new ManagerOfDept(pool);
		String deptIds = manager.queryManagerDeptIdStr(UserId_sess);
		String str = "";
		str = " rm.id in(" + deptIds + ")";
		String qRoleAndTaskIds = " select t.roleid, t.id from task t, rolemember rm "
				+ " where t.workflowid=" + CurrentWorkflowID
				+ " and t.roleid=rm.roleid and"
				+ " rm.workflowid=t.workflowid and " + str;
		return op.queryLine(qRoleAndTaskIds);
	}

	/**
	 * Writes the text in gb2312, 1000 characters at a time. 2500 characters go out as 1000, 1000
	 * and 500, with the last chunk taken in the substring exception path. An unopenable file
	 * throws RuntimeException, while write errors are only printed.
	 */
	public static void writeTextFieldToFile(String Str, String outfile) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outfile);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		// write in chunks of 1000 characters
		while (Str.length() > 0) {
			String tempStr = "";
			try {
				tempStr = Str.substring(0, 1000);
				Str = Str.substring(1000);
			} catch (Exception ex) {
				tempStr = Str;
				Str = "";
			}
			try {
				out.write(tempStr.getBytes("gb2312"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		}
	}

	public static void writeTextFileToDBTextField(String fileName, BaseDataOP op, String whereSql, String instab,
			String insField) throws Exception {
		// Reads the whole file in gb2312 and stores it through ExecClob; the reader is closed even
		// when reading fails.
		LineNumberReader line = readTextFile(fileName, "gb2312");
		StringBuffer buff = new StringBuffer("");
		try {
			char[] chars = new char[1024];
			int n;
			while ((n = line.read(chars)) != -1) {
				buff.append(chars, 0, n);
			}
		} finally {
			line.close();
		}
		op.ExecClob(whereSql, instab, insField, buff.toString());
	}

	/**
	 * A null charset means gb2312 and a blank one the platform default. An unopenable file is
	 * logged and then throws IllegalArgumentException.
	 */
	public static LineNumberReader readTextFile(String filename, String charset) {
		FileInputStream in = null;
		InputStreamReader inr = null;
		LineNumberReader line = null;
		if (charset == null) {
			charset = "gb2312";
		}
		try {
			in = new FileInputStream(filename);
			if (charset != null && charset.trim().length() > 0) {
				inr = new InputStreamReader(in, charset);
			} else {
				inr = new InputStreamReader(in);
			}
		} catch (Exception ex) {
			Log.error(ex.getMessage());
			throw new IllegalArgumentException("Cannot open text file: " + filename, ex);
		}
		line = new LineNumberReader(inr);
		return line;
	}

	/**
	 * Returns the next number. Values are left-padded to six digits so the string maximum is the
	 * numeric one: "9" and "12" become "000009" and "000012", giving 13. With a condition name and
	 * value, only documents whose condition control has that value count; "no" or blank disables
	 * the filter.
	 */
	public static int getBHVal(int workflowid, int gwid, String bhControlname, String condtionName,
			String conditionValue, BaseDataOP op) {
		boolean isnull = condtionName == null || condtionName.trim().equals("") || condtionName.trim().equals("no")
				|| conditionValue == null || conditionValue.trim().equals("") || conditionValue.trim().equals("no");
		String SHOTtab = "GWBROWSESHOT_" + Md5.date("yyyy");
		String sql = "select max(lpad(to_char(gw1.controlvalue),6,'0')) as bhval from "
				+ SHOTtab + " gw1"
				+ (isnull ? ""
						: " left join (select listid,controlname,to_char(controlvalue) as conditionValue from  "
								+ SHOTtab + " where controlname='" + condtionName
								+ "')  gw2 on gw1.listid=gw2.listid")
				+ " where gw1.workflowid=" + workflowid
				+ " and gw1.controlname='" + bhControlname + "'"
				+ (isnull ? ""
						: " and gw2.controlname='" + condtionName
								+ "' and gw2.conditionValue='" + conditionValue + "'");
		return IncString.formatNull(op.querySingleData(sql), 0) + 1;
	}

	/**
	 * Only builds a BaseDataOP from the global pool.
	 */
	public static void main(String[] args) {
		new BaseDataOP(ConnectionPool.getPool());
	}
}
