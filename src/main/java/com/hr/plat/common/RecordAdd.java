/*
 * Renders an HTML data-entry form for the application named by appUniqueID and handles the button
 * events posted back from it. doGet reads the session and request, then loads the list settings
 * and event dispatcher. It builds an InfoDocument, either from posted XML plus an Excel file in
 * test-view mode or from the stored definition, and evaluates the document variables into one
 * shared value hash. When a button id is posted, the dispatcher's submit hooks and button handler
 * run and may end the request with a message or a redirect. Otherwise the page is written with
 * hidden state fields, the document body and a per-control permission script. The private helpers
 * feed that script and the permission setup bar.
 */
package com.hr.plat.common;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.oa.GroupManager;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class RecordAdd extends HttpServlet {

	/**
	 * The same GBK charset is used to decode request parameters and is declared on the response.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// POST and GET share one handler; the rendered form posts back to this servlet.
		doGet(req, res);
	}

	/**
	 * Process the HTTP Get request
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Must run before any parameter is read, or non-ASCII values are decoded with the wrong
		// charset.
		request.setCharacterEncoding("GBK");
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		Session_Bean bean_sess = (Session_Bean) request.getSession()
				.getAttribute("bean_sess");
		// Without the session bean no user or pool is known, so a bare text message is written
		// instead of a page.
		if (bean_sess == null) {
			out.println("bean_sess is null!");
			return;
		}

		// isDevelop switches to the "_develop" table and class save name, to per-user Excel file
		// names, and to a user-specific document build.
		String sign = bean_sess.getOtherPro("isDevelop");
		boolean isDevelop = sign.equals("true");

		File ExecDataSettemplCodeFile = null;
		FileWriter ExecDataSettemplCodeFileWite = null;
		try {

			String appPrimaryKey = Parm.getValueStr(request, "appPrimaryKey",
					"");
			String appPrimaryKeyName = Parm.getValueStr(request,
					"appPrimaryKeyName", "");

			String subtype = Parm.getValueStr(request, "subtype", "");
			String appUniqueID = request.getParameter("appUniqueID");
			// A missing parameter gives 1, so setday.js is left out only when the request passes a
			// value that formats to something else.
			int isIncludeSetDayJS = IncString.formatNull(request.getParameter("isIncludeSetDayJS"), 1);
			// -1 is normal mode and 1 is permission-setup mode. Other values, e.g. 0, load
			// addSetPermit.js like setup mode but still get the runtime permit script, because
			// that script is skipped only for 1.
			int permitset = Parm.getValueInt(request, "permitset", -1);
			String eventSourceButtonId = Parm.getValueStr(request,
					"eventSourceButtonId", "");

			StringBuffer otherHTML = new StringBuffer();
			RequestBean reqBean = new RequestBean(request);
			String RootRealPath = reqBean.getRootRealPath();
			String RootHttpPath = reqBean.getRootHttpPath();
			Object pool = reqBean.getPool();
			int UserId_sess = reqBean.getUserId_sess();

			// 获取数据设置模板代码
			BaseDataOP op = new BaseDataOP(pool);
			String tabName = CommonParm.getDevelopingDataListAppTab();

			if (isDevelop) {
				tabName = tabName + "_develop";
			}

			// Columns of infoArr used below: 5 is custom template code, 6 is the package, 7 is the
			// class name and 9 is the class save name.
			String[] infoArr = RecordList.getListSet(appUniqueID, tabName, op,
					UserId_sess);
			String javaPackageName = infoArr[6];
			String javaClassName = infoArr[7];
			String classSaveName = infoArr[9];
			if (isDevelop) {
				classSaveName = classSaveName + "_develop";
			}
			String ExecDataSettemplCode = IncString.formatNull(infoArr[5])
					.trim();

			File appDir = new File(RootRealPath, "RunPlat");

			// The dispatcher is later cast to InfoDocumentEventDispatcher when a button event is
			// posted, so it must be of that type for button requests.
			DocumentEventDispatcher docEventDispatcher = RecordList
					.getDocumentEventDispatcher(1, classSaveName,
							javaPackageName, javaClassName,
							appDir.getAbsolutePath(), appUniqueID, op,
							UserId_sess);
			DocumentEventManager docEventManager = new DocumentEventManager(
					reqBean, docEventDispatcher);

			InfoDocument docop = null;

			// One hash holds all variable values. System variables go in first, then request
			// parameters overwrite same-named entries, then document variables, then appPrimaryKey
			// after a button event, and currUserGroupRoleStr before the permit script.
			MyHash globalVar_valueHash = new MyHash();
			// 赋值系统全局变量及请求参数
			CommonParm.setSysVarValue(globalVar_valueHash, reqBean);
			Enumeration en = request.getParameterNames();
			while (en.hasMoreElements()) {
				String reqName = (String) en.nextElement();
				String reqValue = Parm.getValueStr(request, reqName, "");
				globalVar_valueHash.set(reqName, reqValue);
			}

			// Test-view mode builds the document from the posted display and result-set XML plus
			// an Excel file. The hidden fields carry that XML back so a post from this form stays
			// in test-view mode.
			if ("datainfotestview".equals(subtype)) {
				String infoexcelFileName = appUniqueID + "_infoExcel.xls";
				if (isDevelop) {

					infoexcelFileName = appUniqueID + "_infoExcel_"
							+ UserId_sess + ".xls";
				}
				File excelFile = new File(request.getSession()
						.getServletContext().getRealPath("RunOffice/docfile"),
						infoexcelFileName);
				String displayDataSetVal = Parm.getValueStr(request,
						"displayDataSetVal", "");
				String resultsetListVal = Parm.getValueStr(request,
						"resultsetListVal", "");

				otherHTML.append("<input type='hidden' id='subtype' name='subtype' value='"
						+ Parm.htmlEncode(subtype) + "'>\r\n");
				otherHTML
						.append("<input type='hidden' id='displayDataSetVal' name='displayDataSetVal' value='"
								+ Parm.htmlEncode(displayDataSetVal) + "'>\r\n");
				otherHTML
						.append("<input type='hidden' id='resultsetListVal' name='resultsetListVal' value='"
								+ Parm.htmlEncode(resultsetListVal) + "'>\r\n");
				docop = new InfoDocument();
				docop.setTemplateDir(appDir);

				docop.setDisplayDataSetXML(displayDataSetVal);
				docop.setResultListXML(resultsetListVal);
				// init runs once after the XML is set and again after the Excel items are loaded.
				docop.init();
				docop.setInfoDocumentItemForExcel(excelFile);
				docop.init();
			} else {
				// Outside develop mode -1 is passed instead of the user id.
				docop = InfoDocument.buildInfoDocument(isDevelop ? UserId_sess
						: -1, appUniqueID, op);
				if (docop == null) {
					out.println(Parm.htmlEncode(appUniqueID) + "功能不存在！");
					return;
				}
				docop.setTemplateDir(appDir);
			}

			docop.setAppUniqueID(appUniqueID);
			docop.setAppPrimaryKey(appPrimaryKey);
			docop.setDocEventManager(docEventManager);

			DBResultSetDataOP dbresultsetdataop = docop
					.getDbresultsetdataop();
			dbresultsetdataop.setPool(pool);
			dbresultsetdataop.setDocEventManager(docop.getDocEventManager());
			dbresultsetdataop.setVarValueHash(globalVar_valueHash);

			// Each variable row holds name, type, expression and save flag. The expression is
			// parsed, then evaluated by type, and the result is stored in the same hash object
			// given to dbresultsetdataop above.
			String[][] varArray = docop.getVars();
			int varLen = varArray == null ? 0 : varArray.length;
			for (int i = 0; i < varLen; i++) {
				String varName = varArray[i][0];
				String varType = varArray[i][1];
				String varExpression = varArray[i][2];

				String varValue = dbresultsetdataop.evalVar(varType,
						dbresultsetdataop.parseVars(varExpression));
				globalVar_valueHash.set(varName, varValue);
			}

			// A non-empty message from submitBefore or submitAfter ends the request with only that
			// message. The handler can change the primary key, so it is read back and stored as a
			// request attribute, which jsRequestValues prefers over the parameter, and in the
			// hash.
			if (!eventSourceButtonId.equals("")) {
				InfoDocumentEventDispatcher infodocEventDispatcher = (InfoDocumentEventDispatcher) docEventDispatcher;
				String submitBeforeMsg = infodocEventDispatcher
						.submitBefore(reqBean);
				if (submitBeforeMsg != null && !submitBeforeMsg.equals("")) {
					out.println(submitBeforeMsg);
					return;
				}
				String eventSourceButtonforward = infodocEventDispatcher
						.dispatchButtonEvent(eventSourceButtonId, docop,
								reqBean);
				appPrimaryKey = docop.getAppPrimaryKey();
				request.setAttribute("appPrimaryKey", appPrimaryKey);
				String submitAfterMsg = infodocEventDispatcher
						.submitAfter(reqBean);
				if (submitAfterMsg != null && !submitAfterMsg.equals("")) {
					out.println(submitAfterMsg);
					return;
				}
				globalVar_valueHash.set("appPrimaryKey", appPrimaryKey);
				if (eventSourceButtonforward != null
						&& !eventSourceButtonforward.equals("")) {
					// A forward beginning with "javascript:" is emitted inside a script tag as is;
					// any other forward becomes a location.replace. In both cases no form is
					// rendered.
					if (eventSourceButtonforward.startsWith("javascript:")) {
						out.println("<script>" + eventSourceButtonforward
								+ "</script>");
					} else {
						out.println("<script>window.location.replace('"
								+ eventSourceButtonforward + "')</script>");
					}
					return;
				}
			}

			// loadBefore runs only when no button forward ended the request; a non-empty result
			// replaces the whole page.
			String loadBeforeMsg = docEventDispatcher.loadBefore(reqBean);
			if (loadBeforeMsg != null && !loadBeforeMsg.equals("")) {
				out.println(loadBeforeMsg);
				return;
			}

			out.println("<html>");
			out.println("<head>");
			out.println("<title>信息录入</title>");

			out.println("<LINK rel='stylesheet' href='" + RootHttpPath
					+ "RunPlat/css/DataInfoView.css' type='text/css'>");
			// Normal mode loads util.js, plus setday.js unless it was turned off; any other mode
			// loads only addSetPermit.js.
			if (permitset == -1) {
				if(isIncludeSetDayJS == 1) {
					out.println("<script src='" + RootHttpPath
							+ "RunPlat/js/setday.js'></script>");
				}
				out.println("<script src='" + RootHttpPath
						+ "RunPlat/js/util.js'></script>");
			} else {
				out.println("<script src='" + RootHttpPath
						+ "RunPlat/js/addSetPermit.js'></script>");
			}
			out.println("</head>");
			out.println("<body leftmargin='0' topmargin='0'>");
			// Setup mode adds a bar with a default-permit choice and a role list whose option
			// values have the form group_<id>.
			if (permitset == 1) {
				out.println("<div style='margin:3px;padding:0px;font-size:14px;border-bottom:1px solid buttonface'>默认权限：对所有人<select id='defaultpermit' name='defaultpermit'><option value='write'>可写</option><option  value='readonly'>只读</option></select><select onchange='showpermitconfigdiv()' id='rolelistsel' name='rolelistsel'>"
						+ buildRoleOptions(appUniqueID, pool)
						+ "</select>"
						+ "<input type='button' id='setpermitbut' onclick='gosetpermit()' value='设置权限' style='margin-left:80px'>"
						+ "<input type='button' onclick='cancel1()' value='返回配置界面' style='margin-left:3px'>"
						+ "</div>"
						+ "<div id='permitconfigdiv' style='height:25px;margin:3px;padding:0px;font-size:14px'></div>"
						+ "<div id='permitsetdiv' style='display:none;left:0px;top:0px;border:2px solid outset;background-color:white;position:absolute;width:100px;height:100px;z-index:1111' ></div>");
			}

			// The form posts back here; eventSourceButtonId is rendered empty.
			out.println("<form style='margin:0px;padding:0px' id='f' name='f' method='post' action='"
					+ d.addHttpPath(RootHttpPath, "plat/RecordAdd") + "' >");

			out.println(otherHTML.toString());
			out.println("<input type='hidden' id='appPrimaryKey' name='appPrimaryKey' value='"
					+ Parm.htmlEncode(appPrimaryKey) + "'>");
			out.println("<input type='hidden' id='appPrimaryKeyName' name='appPrimaryKeyName' value='"
					+ Parm.htmlEncode(appPrimaryKeyName) + "'>");
			out.println("<input type='hidden' id='eventSourceButtonId' name='eventSourceButtonId' value=''>");
			out.println("<input type='hidden' id='appUniqueID' name='appUniqueID' value='"
					+ Parm.htmlEncode(appUniqueID) + "'>");

			// Only variables with save flag 1 are round-tripped as hidden fields. On the next
			// request they arrive as parameters and seed the hash before the variables are
			// re-evaluated.
			for (int i = 0; i < varLen; i++) {
				String varName = varArray[i][0];
				String varType = varArray[i][1];
				String varExpression = varArray[i][2];
				int varsaveflag = IncString.formatInt(varArray[i][3]);
				if (varsaveflag == 1) {
					String varValue = globalVar_valueHash.get(varName);
					out.println("<input type='hidden' name='" + Parm.htmlEncode(varName)
							+ "' id='" + Parm.htmlEncode(varName) + "' value='" + Parm.htmlEncode(varValue)
							+ "'>");
				}
			}

			// Custom template code goes to a uniquely named temp file in appDir. The document is
			// given only the file name, resolved against the template directory set earlier, and
			// the file is deleted in finally.
			if (!ExecDataSettemplCode.trim().equals("")) {
				// 自定义模板代码写入临时模板文件，输出后删除
				ExecDataSettemplCodeFile = File.createTempFile(appUniqueID
						+ "singleInfoDocumentTemplate", ".htm", appDir);
				String singleInfoDocumentTemplate = ExecDataSettemplCodeFile
						.getName();
				ExecDataSettemplCodeFileWite = new FileWriter(
						ExecDataSettemplCodeFile);
				ExecDataSettemplCodeFileWite.write(ExecDataSettemplCode);
				ExecDataSettemplCodeFileWite.flush();
				docop.setUserDefineDocumentTemplate(singleInfoDocumentTemplate);
			}

			docop.writeInfoDocument(out);
			out.println("</form>");

			// In setup mode (permitset 1) no permit script is written.
			if (permitset != 1) {
				String currUserGroupRoleStr = getUserGroupRoleStr(appUniqueID,
						UserId_sess, op);

				MyHash controlHashcache = new MyHash();
				out.println("<script>");
				Element permitSetEl = docop.getPermitSetEl();

				// For each control the script starts as readonly with exec=true. A true write test
				// sets write and stops. The readonly and hidden tests run only while exec is true,
				// and a false readonly test resets exec to true. Example: write false, readonly
				// false, hidden true gives hidden. Any exception in a test gives readonly and
				// stops the remaining tests.
				if (permitSetEl != null) {
					globalVar_valueHash.set("currUserGroupRoleStr",
							currUserGroupRoleStr);

					String defaultpermit = IncString.formatNull(permitSetEl
							.getAttributeValue("defaultpermit"));
					List controlList = permitSetEl.getChildren("control");
					int controlListLen = controlList == null ? 0 : controlList
							.size();
					for (int i = 0; i < controlListLen; i++) {
						Element controlEl = (Element) controlList.get(i);
						String controlname = controlEl.getAttributeValue("name");

						controlHashcache.set(controlname, "1");

						Element writePermitEl = controlEl.getChild("write");
						Element readonlyPermitEl = controlEl.getChild("readonly");
						Element hiddenPermitEl = controlEl.getChild("hidden");

						String writePermitExp = null;
						String readonlyPermitExp = null;
						String hiddenPermitExp = null;
						StringBuffer permitJavaScript = new StringBuffer(
								"  var permitstr='readonly'; var exec=true;");

						// 可写表达式
						if (writePermitEl != null) {
							writePermitExp = getPermitExpression(writePermitEl);
							if (!isBlank(writePermitExp)) {
								// Request values are substituted first, escaped twice because they
								// sit inside an eval('...') string literal and are then run as
								// code; parseVars then fills the remaining variables.
								writePermitExp = dbresultsetdataop.parseVars(jsRequestValues(writePermitExp, request));
								permitJavaScript.append("\r\n try{if(eval('"
												+ writePermitExp
												+ "')){permitstr='write';exec=false;}}catch(ex){permitstr='readonly';exec=false;}");
							}
						}
						// 只读表达式
						if (readonlyPermitEl != null) {
							readonlyPermitExp = getPermitExpression(readonlyPermitEl);
							if (!isBlank(readonlyPermitExp)) {
								readonlyPermitExp = dbresultsetdataop.parseVars(jsRequestValues(readonlyPermitExp, request));
								permitJavaScript.append("\r\n try{if(exec && eval('"
												+ readonlyPermitExp
												+ "')){permitstr='readonly';exec=false;}else{exec=true;}}catch(ex){permitstr='readonly';exec=false;}");
							}

						}
						// 隐藏表达式
						if (hiddenPermitEl != null) {
							hiddenPermitExp = getPermitExpression(hiddenPermitEl);
							if (!isBlank(hiddenPermitExp)) {
								hiddenPermitExp = dbresultsetdataop.parseVars(jsRequestValues(hiddenPermitExp, request));
								permitJavaScript.append("\r\n try{if(exec && eval('"+ hiddenPermitExp+ "')){permitstr='hidden';exec=false;}else{exec=true;}}catch(ex){permitstr='readonly';exec=false;}");
							}

						}

						// A control whose expressions are all missing or blank gets no script, so
						// setControlStatus is never called for it.
						boolean isNullCondition = isBlank(writePermitExp)
								&& isBlank(readonlyPermitExp)
								&& isBlank(hiddenPermitExp);
						if (!isNullCondition) {
							permitJavaScript
									.append("\r\n setControlStatus('"
											+ controlname
											+ "',permitstr);");
							out.println(permitJavaScript.toString());
						}
					}
					// setOtherControlsStatus receives the default permit from the permitset
					// element and is written once after all control scripts.
					out.println("setOtherControlsStatus('"+defaultpermit+"');");
				}
				out.println("</script>");
			}
			out.println("</body>");
			out.println("</html>");

			// loadAfter runs after the closing html tag, so any message it returns is appended
			// after the page.
			String loadAfterMsg = docEventDispatcher.loadAfter(reqBean);
			if (loadAfterMsg != null && !loadAfterMsg.equals("")) {
				out.println(loadAfterMsg);
				return;
			}

		} catch (Exception ex) {
			Log.error(ex);
			ex.printStackTrace();
		} finally {
			// The writer is closed before the delete so the file is not deleted while still open.
			try {
				if (ExecDataSettemplCodeFileWite != null) {
					ExecDataSettemplCodeFileWite.close();
				}
			} catch (Exception ex) {
			}
			if (ExecDataSettemplCodeFile != null) {
				ExecDataSettemplCodeFile.delete();
			}
		}
		out.flush();
	}

	/**
	 * Returns the express text of the first permitexp child whose isuse is 1, or null when there
	 * is no such child.
	 */
	private String getPermitExpression(Element permitEl) {
		String permitExpStr = null;

		List permitexpList = permitEl.getChildren("permitexp");
		int permitexpListLen = permitexpList == null ? 0 : permitexpList
				.size();

		for (int i = 0; i < permitexpListLen; i++) {
			Element permitExpEl = (Element) permitexpList.get(i);
			int isuse = IncString.formatInt(permitExpEl
					.getAttributeValue("isuse"));

			if (isuse == 1) {
				permitExpStr = permitExpEl.getChildText("express");
				break;
			}
		}

		return permitExpStr;
	}

	/**
	 * Top-level groups come from getSysGroupInfo(-1, 1, -1) and their children from
	 * getSysGroupInfo(-1, 2, topId). Only top groups that have children produce an optgroup.
	 * Option values use the group_<id> form that getUserGroupRoleStr also builds.
	 */
	private String buildRoleOptions(String appId, Object pool) {
		StringBuffer html = new StringBuffer();
		// 列出各顶层群组下的子群组
		int groupOrgId = -1;
		GroupManager groupManager = new GroupManager(pool);

		/**
		 * 获取顶层群组
		 */
		String[][] rArraytop = groupManager.getSysGroupInfo(groupOrgId,
				1, -1);
		int rArraytopLen = rArraytop == null ? 0 : rArraytop.length;
		for (int n = 0; n < rArraytopLen; n++) {
			int topgroupid = IncString.formatInt(rArraytop[n][0]);
			String topgroupname = rArraytop[n][1];
			String[][] rArray = groupManager.getSysGroupInfo(groupOrgId,
					2, topgroupid);
			int rArrayLen = rArray == null ? 0 : rArray.length;
			if (rArrayLen > 0) {
				html.append("<optgroup label='" + topgroupname + "'>");
				for (int k = 0; k < rArrayLen; k++) {
					String val = rArray[k][0];
					html.append("<option value='group_" + val + "'>"
							+ rArray[k][1] + "</option>");

				}
				html.append("</optgroup>");
			}
		}

		return html.toString();

	}

	/**
	 * Matches rows whose user_list contains ",<id>,". For user 12 the pattern is '%,12,%', which a
	 * comma-delimited list holding 112 does not match. Group ids 3 and 7 give ",group_3,group_7,",
	 * so every entry is wrapped in commas; no match gives "".
	 */
	private String getUserGroupRoleStr(String appId, int userId, BaseDataOP op) {
		String userIds = "," + userId + ",";
		String rolestrgroup = "";

		String sql = "select group_id from "
				+ tab.get("GroupUserList", "RunAdmin") + " where user_list"
				+ " like '%" + userIds + "%'";

		String[][] vals = op.queryRowAndCol(sql);
		int valsLen = vals == null ? 0 : vals.length;
		if (valsLen > 0) {
			for (int i = 0; i < valsLen; i++) {
				rolestrgroup += ",group_" + vals[i][0];
			}
			rolestrgroup = rolestrgroup + ",";
		}
		return rolestrgroup;
	}

	private boolean isBlank(String str) {
		return (str == null || str.trim().equals(""));
	}

	// request values go into the eval('...') strings of the permit script: escaped for that string and for the code eval runs
	private String jsRequestValues(String exp, HttpServletRequest request) {
		// A String request attribute of the same name wins over the parameter, so values changed
		// during the button event, such as appPrimaryKey, are the ones substituted.
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String reqName = (String) en.nextElement();
			Object att = request.getAttribute(reqName);
			String value = att instanceof String ? (String) att : IncString.formatNull(request.getParameter(reqName));
			exp = IncString.str_Replace(exp, "${" + reqName + "}", InfoDocumentItem.escapeJavaScript(InfoDocumentItem.escapeJavaScript(value)));
		}
		return exp;
	}

}
