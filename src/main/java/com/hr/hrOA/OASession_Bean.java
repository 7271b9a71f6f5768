package com.hr.hrOA;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

import java.util.Properties;

/**
 * Holds one user's OA working state as plain fields, plus a Properties bag for extra keys.
 * Extending BaseDataOP lets the constructor query the database through the pool it is given. Int
 * fields read 0 and String fields read null until their setter runs; every getter returns the
 * stored value unchanged.
 */
public class OASession_Bean extends BaseDataOP {
	/**
	 * 用于保存OA系统用户工作相关的session变量，一般登录后修改的变量
	 */
	private String userFromWhere;
	private String username;
	private String cnname;
	private String current;
	private String workFlowType;
	private int userid;
	private int currentServiceID;
	private int currentClassID;
	private int todoWorkflows;
	private int currentWorkflowID;
	private int todoTasks;
	private int currentFormID;
	private int currentRoleID;
	private int currentSortnum;
	private int currentStatus;
	private int currentTaskID;
	private int currentStep;
	private int currentListID;
	private int currentManagerID;
	private int historyYear;
	private String currentFtpUrl;
	private int currentDocReadonly;
	private int deptId;
	private int currentItemID;
	private String rootHttpPath;
	private String rootRealPath;

	/**
	 * Loads the form id of one list entry. t chooses the table through tab.get(t, "runoffice"),
	 * which is joined to the workflow table. ListID and workflowID are written into the SQL as
	 * plain integers.
	 */
	public OASession_Bean(String t, int workflowID, int ListID, Object pool) {
		super(pool);
		String sql;
		String[] gwArr;
		sql = "select wf.formid,gw.actorid,gw.status,gw.step,gw.startorid,gw.year from "
				+ tab.get(t, "runoffice")
				+ " gw,"
				+ tab.get("workflow", "runoffice")
				+ " wf"
				+ " where wf.id=gw.workflowid and gw.id="
				+ ListID
				+ " and gw.workflowid="
				+ workflowID + " and gw.sortnum=0";
		// Six columns are selected, but only column 0 (the workflow's form id) is kept. Actor,
		// status, step, starter and year are fetched and then dropped.
		gwArr = queryLine(sql);

		// When queryLine returns null, the form id stays at its default of 0.
		if (gwArr != null) {
			int formId = IncString.formatInt(gwArr[0]);
			setCurrentFormID_Sess(formId);
		}
	}

	/**
	 * Starts at -10, not 0 like the other int fields, and keeps that value until setCurOwnerID is
	 * called.
	 */
	private int curOwnerID = -10;

	public String getOtherPro(String name) {
		// A missing key returns "" rather than null, so callers can compare the result without a
		// null check.
		return otherPro.getProperty(name, "");
	}

	public void setOtherPro(String name, String val) {
		// Properties is backed by Hashtable, so a null name or a null val throws
		// NullPointerException instead of being stored.
		otherPro.setProperty(name, val);
	}

	/**
	 * 其它一些参数，将需要保存的内容以 key ,value放入
	 */
	private Properties otherPro = new Properties(); // 其它一些参数容器

	/**
	 * 访问 Sess.userFromWhere 属性 该参数用于单点登录
	 * 
	 * @return String
	 */
	public String getUserfromwhere_Sess() {
		return userFromWhere;
	}

	/**
	 * 设置 Sess.userFromWhere 属性
	 * 
	 * @param userfromwhere_Sess
	 *            String
	 */
	public void setUserfromwhere_Sess(String userfromwhere_Sess) {
		userFromWhere = userfromwhere_Sess;
	}

	/**
	 * 设置当前用户名session变量
	 * 
	 * @param username_Sess
	 *            String
	 */
	public void setUsername_Sess(String username_Sess) {
		username = username_Sess;
	}

	/**
	 * 获取当前用户名session变量
	 * 
	 * @return String
	 */
	public String getUsername_Sess() {
		return username;
	}

	/**
	 * 设置当前用户ID session变量
	 * 
	 * @param userid_Sess
	 *            int
	 */
	public void setUserid_Sess(int userid_Sess) {
		userid = userid_Sess;
	}

	/**
	 * 获取当前用户ID session变量
	 * 
	 * @return int
	 */
	public int getUserid_Sess() {
		return userid;
	}

	/**
	 * 设置用户中文名session变量
	 * 
	 * @param cnname_Sess
	 *            String
	 */
	public void setCnname_Sess(String cnname_Sess) {
		cnname = cnname_Sess;
	}

	/**
	 * 获取用户中文名session变量
	 * 
	 * @return String
	 */
	public String getCnname_Sess() {
		return cnname;
	}

	/**
	 * 设置当前工作类别session变量
	 * 
	 * @param currentServiceID_Sess
	 *            int
	 */
	public void setCurrentServiceID_Sess(int currentServiceID_Sess) {
		currentServiceID = currentServiceID_Sess;
	}

	/**
	 * 获取当前工作类别session变量
	 * 
	 * @return int
	 */
	public int getCurrentServiceID_Sess() {
		return currentServiceID;
	}

	/**
	 * 设置当前工作子类session变量
	 * 
	 * @param currentClassID_Sess
	 *            int
	 */
	public void setCurrentClassID_Sess(int currentClassID_Sess) {
		currentClassID = currentClassID_Sess;
	}

	/**
	 * 获取当前工作子类session变量
	 * 
	 * @return int
	 */
	public int getCurrentClassID_Sess() {
		return currentClassID;
	}

	/**
	 * 设置当前部门名称session变量
	 * 
	 * @param current_Sess
	 *            String
	 */
	public void setCurrent_Sess(String current_Sess) {
		current = current_Sess;
	}

	/**
	 * 获取当前部门名称session变量
	 * 
	 * @return String
	 */
	public String getCurrent_Sess() {
		return current;
	}

	/**
	 * 设置当前代办工作总数session变量
	 * 
	 * @param todoWorkflows_Sess
	 *            int
	 */
	public void setTodoWorkflows_Sess(int todoWorkflows_Sess) {
		todoWorkflows = todoWorkflows_Sess;
	}

	/**
	 * 获取当前代办工作总数session变量
	 * 
	 * @return int
	 */
	public int getTodoWorkflows_Sess() {
		return todoWorkflows;
	}

	/**
	 * 设置当前流程ID session变量
	 * 
	 * @param currentWorkflowID_Sess
	 *            int
	 */
	public void setCurrentWorkflowID_Sess(int currentWorkflowID_Sess) {
		currentWorkflowID = currentWorkflowID_Sess;
	}

	/**
	 * 获取当前流程ID session变量
	 * 
	 * @return int
	 */
	public int getCurrentWorkflowID_Sess() {
		return currentWorkflowID;
	}

	/**
	 * 设置当前任务ID session变量
	 * 
	 * @param currentTaskID_Sess
	 *            int
	 */
	public void setCurrentTaskID_Sess(int currentTaskID_Sess) {
		currentTaskID = currentTaskID_Sess;
	}

	/**
	 * 获取当前任务ID session变量
	 * 
	 * @return int
	 */
	public int getCurrentTaskID_Sess() {
		return currentTaskID;
	}

	/**
	 * 设置当前表单ID session变量
	 * 
	 * @param currentFormID_Sess
	 *            int
	 */
	public void setCurrentFormID_Sess(int currentFormID_Sess) {
		currentFormID = currentFormID_Sess;
	}

	/**
	 * 获取当前表单ID session变量
	 * 
	 * @return int
	 */
	public int getCurrentFormID_Sess() {
		return currentFormID;
	}

	/**
	 * 设置当前角色ID session变量
	 * 
	 * @param currentRoleID_Sess
	 *            int
	 */
	public void setCurrentRoleID_Sess(int currentRoleID_Sess) {
		currentRoleID = currentRoleID_Sess;
	}

	/**
	 * 获取当前角色ID session变量
	 * 
	 * @return int
	 */
	public int getCurrentRoleID_Sess() {
		return currentRoleID;
	}

	/**
	 * 设置当前工作列表ID session变量
	 * 
	 * @param currentListID_Sess
	 *            int
	 */
	public void setCurrentListID_Sess(int currentListID_Sess) {
		currentListID = currentListID_Sess;
	}

	/**
	 * 获取当前工作列表ID session变量
	 * 
	 * @return int
	 */
	public int getCurrentListID_Sess() {
		return currentListID;
	}

	/**
	 * 设置当前列表状态session变量
	 * 
	 * @param currentStatus_Sess
	 *            int
	 */
	public void setCurrentStatus_Sess(int currentStatus_Sess) {
		currentStatus = currentStatus_Sess;
	}

	/**
	 * 获取当前列表状态session变量
	 * 
	 * @return int
	 */
	public int getCurrentStatus_Sess() {
		return currentStatus;
	}

	/**
	 * 设置当前节点session变量
	 * 
	 * @param currentStep_Sess
	 *            int
	 */
	public void setCurrentStep_Sess(int currentStep_Sess) {
		currentStep = currentStep_Sess;
	}

	/**
	 * 获取当前节点session变量
	 * 
	 * @return int
	 */
	public int getCurrentStep_Sess() {
		return currentStep;
	}

	/**
	 * 设置其他部门/公司收的session排序变量
	 * 
	 * @param currentSortnum_Sess
	 *            int
	 */
	public void setCurrentSortnum_Sess(int currentSortnum_Sess) {
		currentSortnum = currentSortnum_Sess;
	}

	/**
	 * 获取其他部门/公司收的session排序变量
	 * 
	 * @return int
	 */
	public int getCurrentSortnum_Sess() {
		return currentSortnum;
	}

	/**
	 * 设置当前文档看似权限
	 * 
	 * @param currentDocReadonly_Sess
	 *            int
	 */
	public void setCurrentDocReadonly_Sess(int currentDocReadonly_Sess) {
		currentDocReadonly = currentDocReadonly_Sess;
	}

	/**
	 * 获取当前文档看似权限
	 * 
	 * @return int
	 */
	public int getCurrentDocReadonly_Sess() {
		return currentDocReadonly;
	}

	/**
	 * 设置工作流类型
	 * 
	 * @param workFlowType_Sess
	 *            String
	 */
	public void setWorkFlowType_Sess(String workFlowType_Sess) {
		workFlowType = workFlowType_Sess;
	}

	/**
	 * 获取工作流类型
	 * 
	 * @return String
	 */
	public String getWorkFlowType_Sess() {
		return workFlowType;
	}

	/**
	 * 设置系统各状态的待办事宜总数
	 * 
	 * @param todoTasks_Sess
	 *            int
	 */
	public void setTodoTasks_Sess(int todoTasks_Sess) {
		todoTasks = todoTasks_Sess;
	}

	/**
	 * 获取系统各状态的待办事宜总数
	 * 
	 * @return int
	 */
	public int getTodoTasks_Sess() {
		return todoTasks;
	}

	/**
	 * 设置当前主管部门ID Session变量
	 * 
	 * @param currentManagerID_Sess
	 *            int
	 */
	public void setCurrentManagerID_Sess(int currentManagerID_Sess) {
		currentManagerID = currentManagerID_Sess;
	}

	/**
	 * 获取当前主管部门ID Session变量
	 * 
	 * @return int
	 */
	public int getCurrentManagerID_Sess() {
		return currentManagerID;
	}

	/**
	 * 设置当前VOD节点文件库历史文档归档年度，即归档前几年的数据，默认为0当前库
	 * 
	 * @param historyYear_Sess
	 *            int
	 */
	public void setHistoryYear_Sess(int historyYear_Sess) {
		// Per the doc above, 0 means the current library; no range is checked, so any int is
		// stored as given.
		historyYear = historyYear_Sess;
	}

	/**
	 * 访问 Session变量 VOD节点文件库历史文档归档年度
	 * 
	 * @return int
	 */
	public int getHistoryYear_Sess() {
		return historyYear;
	}

	/**
	 * 设置Sessiong变量当前Ftpurl
	 * 
	 * @param currentFtpUrl_Sess
	 *            String
	 */
	public void setCurrentFtpUrl_Sess(String currentFtpUrl_Sess) {
		currentFtpUrl = currentFtpUrl_Sess;
	}

	/**
	 * 获取Sessiong变量当前Ftpurl
	 * 
	 * @return String
	 */
	public String getCurrentFtpUrl_Sess() {
		return currentFtpUrl;
	}

	/**
	 * 设置换tabal ID sess session变量
	 * 
	 * @param deptId_Sess
	 *            int
	 */
	public void setDeptId_Sess(int deptId_Sess) {
		deptId = deptId_Sess;
	}

	/**
	 * 获取换tabal ID sess session变量
	 * 
	 * @return int
	 */
	public int getDeptId_Sess() {
		return deptId;
	}

	/**
	 * 当前收发文进入查询version号，默认为0为标准收发文版
	 * 
	 * @param currentItemID_Sess
	 *            int
	 */
	public void setCurrentItemID_Sess(int currentItemID_Sess) {
		currentItemID = currentItemID_Sess;
	}

	/**
	 * 当前收发文进入查询version号，默认为0为标准收发文版
	 * 
	 * @return int
	 */
	public int getCurrentItemID_Sess() {
		return currentItemID;
	}

	public void setRootHttpPath_Sess(String rootHttpPath_Sess) {
		rootHttpPath = rootHttpPath_Sess;
	}

	/**
	 * 获取应用根路径rootHttpPath，保存于sess变量中
	 * 
	 * @return String
	 */
	public String getRootHttpPath_Sess() {
		return rootHttpPath;
	}

	/**
	 * 设置启动ftp权限控制时的实际文件夹地址
	 * 
	 * @param rootRealPath_Sess
	 *            String
	 */
	public void setRootRealPath_Sess(String rootRealPath_Sess) {
		rootRealPath = rootRealPath_Sess;
	}

	/**
	 * 获取启动ftp权限控制时的实际文件夹地址
	 * 
	 * @return String
	 */
	public String getRootRealPath_Sess() {
		return rootRealPath;
	}

	/**
	 * @param curOwnerID
	 *            The curOwnerID to set.
	 */
	public void setCurOwnerID(int curOwnerID) {
		this.curOwnerID = curOwnerID;
	}

	/**
	 * @return Returns the curOwnerID.
	 */
	public int getCurOwnerID() {
		return curOwnerID;
	}

	public void setInfoSign(String infoSign) {
		this.infoSign = infoSign;
	}

	private String infoSign;

	public String getInfoSign() {
		return infoSign;
	}

	private String userpwd;
	private String pri;
	private String dwmc;
	private String notes_user; // 用户注册名
	private String num_sort; // 单位代号

	/**
	 * Stored exactly as passed; this class does no hashing or encoding.
	 */
	public void setUserpwd_Sess(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getUserpwd_Sess() {
		return userpwd;
	}

	public void setPri_Sess(String pri) {
		this.pri = pri;
	}

	public String getPri_Sess() {
		return pri;
	}

	public void setDwmc_Sess(String v) {
		dwmc = v;
	}

	public String getDwmc_Sess() {
		return dwmc;
	}

	public void setNotes_user_Sess(String v) {
		notes_user = v;
	}

	public String getNotes_user_Sess() {
		return notes_user;
	}

	/**
	 * @param num_sort_Sess
	 *            The num_sort to set.
	 */
	public void setNum_sort_Sess(String num_sort_Sess) {
		this.num_sort = num_sort_Sess;
	}

	/**
	 * @return Returns the num_sort.
	 */
	public String getNum_sort_Sess() {
		return num_sort;
	}

	/**
	 * The accessors for this field are spelled with a lower-case "_sess", unlike the "_Sess"
	 * pattern used elsewhere. Anything that looks up bean properties by name must use that exact
	 * spelling.
	 */
	private String dwhSess;

	/**
	 * @param dwh_sess
	 *            The dwh to set.
	 */
	public void setDwh_sess(String dwh_sess) {
		this.dwhSess = dwh_sess;
	}

	/**
	 * @return Returns the dwh.
	 */
	public String getDwh_sess() {
		return dwhSess;
	}
}
