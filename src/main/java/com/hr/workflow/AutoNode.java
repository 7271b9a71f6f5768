/*
 * Decides where an automatic workflow node sends a document by evaluating an if{...} expression
 * with the Formula logic it extends. initAutoSendTo substitutes the given [name] values, evaluates
 * the expression to an action name and loads that action's row for the node's task. It then builds
 * the send panel HTML with SendForm and picks a client script from the action's type. The getters
 * return -1 or empty values until initAutoSendTo has succeeded. getVarsOfWorkflowScript lists the
 * variable names an expression uses.
 */
package com.hr.workflow;

import com.hr.hrm.salary.Formula;
import com.hr.oa.SendForm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyList;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动节点：根据表达式计算结果确定自动发送的动作
 */
public class AutoNode extends Formula {

	public AutoNode(Object pool) {
		super(pool);
		// baseData and curPool share the same pool; loadActionInfo queries through baseData.
		this.curPool = pool;
		baseData = new BaseDataOP(this.curPool);
	}

	/**
	 * Passed to SendForm.buildSendDisplay; stays -1 unless setUserId_sess is called first.
	 */
	private int sessUserId = -1;

	public void setUserId_sess(int userid) {
		this.sessUserId = userid;
	}

	public Object curPool = null;

	private BaseDataOP baseData = null;

	private int sendToTaskId = -1;

	private int sendToActionId = -1;

	private int actionType = -1;

	private String actionName = "";

	private int sendToType = -1;

	private String sendHtml = "";

	private String script = "";

	public int getTaskIDOfSendTo() {
		return this.sendToTaskId;
	}

	public int getActionIDOfSendTo() {
		return this.sendToActionId;
	}

	public String getScript() {
		return this.script;
	}

	public String getSendHtml() {
		return this.sendHtml;
	}

	/**
	 * 检查表达式和参数是否符合条件
	 * 
	 * @param wfScript
	 * @param args
	 * @throws Exception
	 */
	private void checkWfScript(String wfScript, MyList args) throws Exception {
		// Evaluates the expression on a fresh Formula and discards the result, so only an
		// exception reports a problem; args is not read.
		Formula fa = new Formula(this.curPool);
		fa.replaceAllIF(wfScript);
	}

	/**
	 * 获取表达式中的可变变量 if{[money]>=1000,100,if{[money]>=10000,200,if{[money]>=100000,300,if{[money]>=1000000,400,500}}}}
	 * 
	 * @param wfScript
	 * @return
	 * @throws Exception
	 */
	public List getVarsOfWorkflowScript(String wfScript) throws Exception {
		// Takes the first [ each time, checks that its ] comes before any next [, records the
		// name, and replaces [name] with 0 before searching again.
		List vars = new ArrayList();

		int p = wfScript.indexOf("["); // 第一个位置：
		if (p == -1) {
			return vars;
		}

		while (p != -1) {
			int pL = wfScript.indexOf("[", p + 1);
			int q = wfScript.indexOf("]", p + 1); // 第一个位置：

			if (q == -1) {
				throw new Exception("表达式中有变量无]结束符");
			}

			// e.g. "[a[b]" fails here because the second [ comes before the ].
			if (pL < q && pL != -1) {
				throw new Exception("表达式中两个[ 针对一个 ]结束符");
			}

			String ItemCname = wfScript.substring(p + 1, q);

			String val = "0";
			wfScript = IncString.str_Replace(wfScript, "[" + ItemCname + "]",
					val);

			vars.add(ItemCname);

			p = wfScript.indexOf("["); // 第一个位置：
		}

		return vars;
	}

	/**
	 * 初始化自动发送动作
	 * 
	 * @param workFlowid
	 * @param gwid
	 * @param autoNodeTaskID
	 * @param wfScript
	 * @param args
	 * @throws Exception
	 */
	public void initAutoSendTo(int workFlowid, int gwid, int autoNodeTaskID,
			String wfScript, MyList args) throws Exception {
		// Arguments with a blank name are skipped; a named argument with a blank value throws
		// before anything is evaluated.
		String[][] arr = args.getArr();
		if (arr != null) {
			for (int j = 0; j < arr.length; j++) {
				String sign = arr[j][0];

				if (sign == null || sign.trim().equals("")) {

				} else {
					String val = arr[j][1];
					if (val == null || val.trim().equals("")) {
						throw new Exception(sign + "未赋值!! ");
					}
					sign = "[" + sign + "]";
					wfScript = IncString.str_Replace(wfScript, sign, val);
				}

			}
		}

		// A bracket left over means a variable got no argument, so the expression is rejected
		// before evaluation.
		if (wfScript.indexOf("[") != -1 || wfScript.indexOf("]") != -1) {
			throw new Exception(wfScript + "表达式错误！！");
		}

		// The evaluated result is used as the name of the action to look up.
		String ActionName = this.replaceAllIF(wfScript);

		this.loadActionInfo(workFlowid, autoNodeTaskID, ActionName);
		// 获取浮动窗口代码
		SendForm sendForm = new SendForm(pool);
		this.sendHtml = sendForm.buildSendDisplay(workFlowid, autoNodeTaskID,
				gwid, this.sessUserId, sendToActionId);

		// sendToType 6 takes precedence over actionType.
		if (sendToType == 6) { // 财务审批
			script = "ShowClerkList(6, 9999)";
		} else {
			// actionType 2 leaves script unchanged, which is empty on a fresh instance.
			switch (actionType) {
			case 1:
				script = "ShowClerkList(17, " + sendToActionId + ")"; // 指定人
				break;
			case 2:
				break;
			case 4:
				// Backslashes are escaped before quotes so that the name fits inside a
				// single-quoted JavaScript string; e.g. it's becomes it\'s.
				script = "NullNode(" + sendToActionId + ",'"
						+ actionName.replace("\\", "\\\\").replace("'", "\\'")
						+ "')";
				break;
			case 5:
				script = "ShowClerkList(17, " + sendToActionId + ")"; // 指定人
				break;
			case 7:
				script = "ShowClerkList(23, " + sendToActionId + ")"; // 部门经理
				break;
			case 8:
				script = "ShowClerkList(24, " + sendToActionId + ")"; // 区人力资源中层
				break;
			default:
				// If SendForm produced parameters and the first row is marked "1" with a script,
				// jsSendGW in that script becomes directSendGw and the first and last characters
				// are dropped. Otherwise a clerk list for sendToType is shown, or an alert if
				// there are no parameters.
				if (sendForm.sendParm != null && sendForm.sendParm.length > 0) {
					if (sendForm.sendParm[0][0].equals("1")
							&& sendForm.sendParm[0][2] != null) {
						String sendAction = IncString.str_Replace(
								sendForm.sendParm[0][2], "jsSendGW",
								"directSendGw");

						script = sendAction.substring(1, sendAction.length() - 1);
					} else {
						script = "ShowClerkList(" + sendToType + ","
								+ sendToActionId + ")";
					}
				} else {
					script = "alert('没有接收人！');";
				}
			}

		}

	}

	private void loadActionInfo(int workFlowid, int autoNodeTaskID,
			String ActionName) throws Exception {
		// The name is trimmed and its single quotes are doubled so that it can sit inside the SQL
		// literal.
		ActionName = ActionName.trim();

		String sql = "select id,totaskid,actiontype,name,type from action where workflowid='"
				+ workFlowid
				+ "' and taskid="
				+ autoNodeTaskID
				+ " and name='" + ActionName.replace("'", "''") + "'";
		String[][] arr = baseData.queryRowAndCol(sql);
		// Only the first matching row is used.
		if (arr.length == 0) {
			throw new Exception("获取自动发送的动作不存在[" + ActionName + "]！ ");
		}

		this.sendToActionId = IncString.formatInt(arr[0][0]); // 动作id
		this.sendToTaskId = IncString.formatInt(arr[0][1]); // 发往任务的id
		// A negative action id or target task id is treated the same as a missing action.
		if (sendToActionId < 0 || sendToTaskId < 0) {
			throw new Exception("获取自动发送的动作不存在[" + ActionName + "]！ ");
		}

		this.actionType = IncString.formatInt(arr[0][2]); // 动作类型
		this.actionName = IncString.formatNull(arr[0][3]); // 动作名称
		this.sendToType = IncString.formatInt(arr[0][4]);

	}

	public static void main(String[] args) throws Exception {
		// Substitutes 4015 for [day] and prints the result of the nested if expression.
		String wfScript = "if{[day]>=365 && [day]<365*5,5,if{[day]>=365*5 && [day]<365*10,7,if{[day]>=365*10 && [day]<365*20,10,if{[day]>=365*20,14,0}}}}";
		wfScript = IncString.str_Replace(wfScript, "[day]", "4015");
		Object pool = null;
		Formula fa = new Formula(pool);
		System.out.println(fa.replaceAllIF(wfScript));

	}

}
