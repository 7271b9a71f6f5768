/*
 * Resolves the advanced workflow settings for one document and the current user. The constructor
 * reads the document's GWLIST row into a hash of default variables, then evaluates the global
 * variables from WFVars. Role and action variables are loaded on demand. Form URLs, send URLs,
 * action visibility and events are read from WFRoleForm, WFActionConfig and WFEvents. Their
 * conditions and URLs have ${name} placeholders filled by replaceVars and are evaluated by
 * parseFormula, where a scope of 0 to 3 decides how many variable layers apply. Role and action
 * hashes are cached by id, so the last loaded role or action stays in effect until a different id
 * is requested.
 */
package com.hr.gw;

import bsh.Interpreter;

import com.hr.oa.SqlSet;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;

import java.util.Enumeration;

/**
 *<p>Function: WFAdvancedConfig.java</p>
 *<p>Description: 流程高级配置中的功能函数</p>
 */
public class WFAdvancedConfig {
	/**
	 * These names are compared with the eventname column of WFEvents when passed to execWFEvent.
	 */
	public final static String EventName_DeleteGW = "删除公文";//删除类事件
	public final static String EventName_FormLoad = "表单加载";//打开表单事件
	public final static String EventName_UpdateData = "更新表单";//保存数据事件

	private HrDB db = null;
	/**
	 * Filled only by the constructor; replaceVars substitutes these keys first, at every scope.
	 */
	private MyHash gwHash = null;//作为检查条件时用的公文数据
	private MyHash globalHash = null;//全局参数散列表
	/**
	 * Besides its variables, holds GWRoleId, which loadRoleVars compares to decide whether to
	 * reload.
	 */
	private MyHash roleHash = null;//角色参数散列表
	private MyHash actionHash = null;//动作对应的参数散列表
	
	/**
	 * Goes into the WHERE clause of every configuration query, so all lookups are limited to one
	 * workflow.
	 */
	private int wfId = -1;
	/**构造函数 
	 * @param pool 基础层数据库连接池
	 * @param WFId 流程ID号
	 * @param gwId 公文ID号
	 * @param sortnum 公文索引号
	 * @param UserId 当前登录人
	 */
	public WFAdvancedConfig(Object pool, int WFId, int gwId, int sortnum, int UserId) {
		this.db = new HrDB(pool);
		
		wfId = WFId;
		gwHash = new MyHash();
		gwHash.set("WorkFlowId", String.valueOf(wfId));
		gwHash.set("GWID", String.valueOf(gwId));
		gwHash.set("GWSortNum", String.valueOf(sortnum));
		// When gwId is not positive, only WorkFlowId, GWID, GWSortNum, UserId and UserDeptId are
		// set, and placeholders such as ${GWStep} are left unreplaced.
		if(gwId>0){
			//查询公文信息
			String[][] gwInfo = db.queryRowAndCol("select STEP,STARTORID,SENDERID,ACTORID,CURRENTTASKID," +
			"STATUS,YEAR,deptId,orgId,levelflag,limitdate  from GWLIST where id=" + gwId+" and sortnum="+sortnum);
			// Only the first row is read; the indexes follow the column order of the select list.
			if(gwInfo.length>0){
				String STEP = gwInfo[0][0];
				String STARTORID = gwInfo[0][1];
				String SENDERID = gwInfo[0][2];
				String ACTORID = gwInfo[0][3];
				String CURRENTTASKID = gwInfo[0][4];
				String STATUS = gwInfo[0][5];
				String YEAR  = gwInfo[0][6];
				String deptId  = gwInfo[0][7];
				String orgId  = gwInfo[0][8];
				String levelflag  = gwInfo[0][9];
				String limitdate  = gwInfo[0][10];
				
				gwHash.set("GWStep", STEP);
				gwHash.set("GWStartorId", STARTORID);
				gwHash.set("GWSendId", SENDERID);
				gwHash.set("GWActorId", ACTORID);
				gwHash.set("GWTaskId", CURRENTTASKID);
				gwHash.set("GWStatus", STATUS);
				gwHash.set("GWYear", YEAR);

				gwHash.set("deptId", deptId);
				gwHash.set("orgId", orgId);
				gwHash.set("levelflag", levelflag);
				gwHash.set("limitdate", limitdate);
			}
		}
		gwHash.set("UserId", String.valueOf(UserId));
		gwHash.set("UserDeptId", String.valueOf(SqlSet.DeptOfMan(UserId,db)));
		
		// Runs last so that global variable formulas can already use every default variable set
		// above.
		loadGlobalVars();
	}
	
	/**取得默认变量值
	 * @param varname
	 * @return
	 */
	public String getDefaultVarValue(String varname){
		// Looks only in the default variables, not in the global, role or action layers.
		return gwHash.get(varname);
	}
	public int getDefaultVarValue(String varname,int defaultval){
		return gwHash.get(varname,defaultval);
	}
	
	/**根据流程ID,角色ID,取得其配置信息
	 * @param roleid 角色ID
	 * @return 
	 * String[][]={{actionname,actionscope}}
	 */
	public String[][] getWFActionScope(int roleid){
		String sql = "select actionname,actionscope from WFRoleActions where workflowid="+wfId +
				" and roleid=" + roleid + " order by id";
		
		return db.queryRowAndCol(sql);
	}
	
	/**根据执行参数中的参数名称，执行参数中预置的方法。
	 * @param eventname 事件名称
	 * @param type=2指表单操作事件 type=3指动作操作事件
	 * @param eventsourceid 事件源ID
	 * @return 如果是调用类,返回对象引用;如果调用方法，则返回null;
	 */
	public Object execWFEvent(String eventname,int type, int eventsourceid){
		Object eventObj = null;
		String[][] events = getEventList(eventsourceid,type);
		int eventLen=events!=null ? events.length : 0;
		if(eventLen>0){
			// Types other than 2 and 3 run at global scope and load no role or action variables.
			int scope=1;
			if(type==2) {
				scope=2;
				loadRoleVars(eventsourceid);
			}else if(type==3) {
				scope=3;
				loadActionVars(eventsourceid);
			}
			// Every row whose name matches is run in id order. If several rows are "class" rows,
			// the object created last is the one returned.
			for(int i=0;i<eventLen;i++){
				String _eventname = events[i][0];
				String _eventtype = events[i][1];
				String _eventvalue = events[i][2];
				if(_eventname.equals(eventname)){
					if(_eventtype.equalsIgnoreCase("class")){
						if(!isEmpty(_eventvalue)){
							try {
								ClassLoader classLoader = this.getClass().getClassLoader();
								// Needs a public no-argument constructor; on failure the error is
								// logged and eventObj keeps its earlier value, possibly null.
								eventObj = classLoader.loadClass(_eventvalue).newInstance();
							} catch (Exception ex) {
								ex.printStackTrace();
								Log.error("Class.forName("+ _eventvalue + ")");
								Log.error(ex);
							}
						}
					}else{
						parseFormula(_eventtype+"://"+_eventvalue , scope);
					}
				}
			}
		}
		return eventObj;
	}

	/**取得事件列表
	 * @param objid 事件源对象的ID号：type==2时是角色id号;type==3时是动作id号
	 * @param type 事件类型
	 * @return String[][]={{eventname,eventtype,eventvalue}}
	 */
	public String[][] getEventList(int objid,int type){
		String sql = "select eventname,eventtype,eventvalue from WFEvents where type="+type+" and workflowid="+wfId +
		" and eventsource=" + objid + " order by id";
		return db.queryRowAndCol(sql);
	}

	/**取得工作流变量列表
	 * @param objid 对象的ID号，范围=1时为-1，范围=2时是roleid号，范围=3时是actionid号
	 * @param vartype 范围 1==全局；2==角色；3==动作
	 * @return String[][]={{varname,vartype,varvalue}}
	 */
	public String[][] getVarsList(int objid,int vartype){
		// The id is matched against the roleid column for every scope: -1 for global variables,
		// the role id for scope 2 and the action id for scope 3.
		String sql = "select varname,vartype,varvalue from WFVars where type="+vartype+" and workflowid="+wfId +
		" and roleid=" + objid + " order by id";
		return db.queryRowAndCol(sql);
	}
	
	/**取得工作流变量,结果为Hash类型,key=varname
	 * @param objid 对象的ID号，范围=1时为-1，范围=2时是roleid号，范围=3时是actionid号
	 * @param vartype 范围 1==全局；2==角色；3==动作
	 * @return key=varname,value=varvalue
	 */
	public MyHash getVarsHash(int objid,int vartype){
		MyHash hash = new MyHash();
		String[][]vals =getVarsList(objid,vartype);
		int len=vals==null ? 0 : vals.length;
		for(int i=0;i<len;i++){
			// Stores the raw varvalue (column 2) without evaluating it, unlike the load methods.
			hash.set(vals[i][0], vals[i][2]);
		}
		return hash;
	}
	
	/**取得向指定角色传调单据时的URL,如果没有则为null
	 * @param roleid 角色id
	 * @param actionid 动作的id
	 * @return 
	 */
	public String getActionSendFormURL(int roleid,int actionid){
		return resolveActionURL(roleid,actionid,1);
	}

	/**取得向指定动作是否显示,如果不显示，则返回false
	 * @param roleid 角色id
	 * @param actionid 动作的id
	 * @return 
	 */
	public boolean actionIsShow(int roleid,int actionid){
		return resolveActionURL(roleid,actionid,2)!=null;
	}

	/**解析动作的URL
	 * @param roleid 角色id
	 * @param actionid 动作ID 
	 * @param type 1取actionformurl 2取showconditionvalue
	 * @return
	 */
	private String resolveActionURL(int roleid,int actionid,int type){
		String sql = "select id,workflowid,actionid,actionformurl," +
				"actionformtype,conditionflag,conditiontype," +
				"conditionvalue,showflag,showconditiontype," +
				"showconditionvalue from  WFActionConfig " +
				" where workflowid=" + wfId + " and actionid=" + actionid;
		
		String url=null;
		// Only the first configuration row is used, even if several match.
		String[][] values = db.queryRowAndCol(sql);
		int len = values==null ? 0 : values.length;
		if(len>0){
			// Both layers are loaded before evaluation because scope 3 substitutes role variables
			// as well as action variables.
			loadRoleVars(roleid);
			loadActionVars(actionid);
			int i=0;
			String _id = values[i][0];
			String _workflowid = values[i][1];
			String _actionid = values[i][2];
			String _actionformurl = values[i][3];
			int _actionformtype = IncString.formatInt(values[i][4]);
			int _conditionflag = IncString.formatInt(values[i][5]);
			String _conditiontype = values[i][6];
			String _conditionvalue = values[i][7];
			int _showflag = IncString.formatInt(values[i][8]);
			String _showconditiontype = values[i][9];
			String _showconditionvalue = values[i][10];
			if(type==1){
				url = evalConditionURL(_actionformurl,_actionformtype , _conditionflag, 
					_conditiontype, _conditionvalue,3);
			}else if(type==2){
				// "true" acts as a dummy URL: a non-null result means the show condition passed,
				// and actionIsShow tests only for non-null.
				url=evalConditionURL("true",1 , _showflag, 
					_showconditiontype, _showconditionvalue,3);
			}
		}else{
			//如果没有配置,在流程显示时是全部显示,在发送时是不发送的,即为null
			if(type==2) url="true";
		}
		return url;
	}
	
	/*取得角色配置页面
	 * @param roleid 角色id
	 * @return
	 */
	public String getFormURL(int roleid){
		return resolveRoleURL(roleid,1);
	}
	
	/*取得角色配置页面,为所有流程传单使用
	 * @param roleid 角色id
	 * @return
	 */
	public String getSendFormURL(int roleid){
		return resolveRoleURL(roleid,2);
	}
	
	/*取得角色配置列表
	 * @param roleid 角色id
	 * @param type 类型=1;返回角色表单页面; 类型=2;返回角色发送表单页面;
	 * @return
	 */
	private String resolveRoleURL(int roleid,int type){
		String sql = "select id,workflowid,roleid,formurl," +
				"formtype,conditionflag,conditiontype," +
				"conditionvalue,sendtype" +
				",sendformurl,sendformtype,sendconditionflag," +
				"sendconditiontype,sendconditionvalue from  WFRoleForm " +
				" where workflowid=" + wfId + " and roleid=" + roleid;
		
		String url=null;
		String[][] values = db.queryRowAndCol(sql);
		int len = values==null ? 0 : values.length;
		if(len>0){
			// Only role variables are loaded, matching the scope 2 used for evaluation below.
			loadRoleVars(roleid);
			int i=0;
			String _id = values[i][0];
			String _workflowid = values[i][1];
			String _roleid = values[i][2];
			String _formurl = values[i][3];
			int _formtype = IncString.formatInt(values[i][4]);
			int _conditionflag = IncString.formatInt(values[i][5]);
			String _conditiontype = values[i][6];
			String _conditionvalue = values[i][7];
			int _sendtype = IncString.formatInt(values[i][8]);
			String _sendformurl = values[i][9];
			int _sendformtype = IncString.formatInt(values[i][10]);
			int _sendconditionflag = IncString.formatInt(values[i][11]);
			String _sendconditiontype = values[i][12];
			String _sendconditionvalue = values[i][13];
			if(type==1){
				url = evalConditionURL(_formurl,_formtype , _conditionflag, 
					_conditiontype, _conditionvalue,2);
			}else if(type==2){
				// A send form URL is produced only when sendtype is 2; otherwise the result stays
				// null.
				if(_sendtype==2){
					url = evalConditionURL(_sendformurl,_sendformtype , _sendconditionflag, 
						_sendconditiontype, _sendconditionvalue,2);
				}
			}
		}
		return url;
	}
	
	/**	检验字符串是否为空
	 * @param str 被检验字符串
	 * @return true 为空 false 不为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().equals("");
	}

	/**
	 * Runs a sample lookup with fixed ids and prints the send URL and visibility for one role and
	 * action.
	 */
	public static void main(String args[]){
		WFAdvancedConfig wfconfigop = 
			new WFAdvancedConfig(null, 1, 1,0, 10377);
		int roleid=4;
		int actionid=25;
		System.out.println(wfconfigop.getActionSendFormURL(roleid, actionid));
		System.out.println(wfconfigop.actionIsShow(roleid, actionid));
	}
	
	/**执行URL主表逻辑,根据主表逻辑配置确定其值
	 * @param urlStr
	 * @param urltype
	 * @param conditionflag
	 * @param conditontype
	 * @param conditionval
	 * @return
	 */
	private String evalConditionURL(String urlStr,int urltype,int conditionflag
		,String conditontype,String conditionval,int scope){
		String url=null;
		if (!isEmpty(urlStr)) {
			boolean exec = false;
			// Only urltype 1 is handled; any other type prints a message and returns null.
			if (urltype == 1) {
				// A conditionflag of 1 means unconditional, and the condition value is ignored.
				if (conditionflag == 1) {
					exec = true;
				} else if (!isEmpty(conditionval)) {
					// For example, type "formula" with value "${GWStep}>2" and GWStep "3" becomes
					// "3>2", which evaluates to "true".
					String result = parseFormula(conditontype+"://"+conditionval, scope);
					if (!isEmpty(result)) {
						// For sql conditions any non-empty result passes, so a select returning
						// "0" still enables the URL. Other types must yield "true", ignoring case.
						if(conditontype.equals("sql")||"true".equalsIgnoreCase(result)){
							exec = true;
						}
					}
				}
			}else{
				System.out.println("未实现urltype="+urltype+"!");
			}
			// The URL gets the same placeholder substitution at the same scope as its condition.
			if(exec) url = replaceVars(urlStr,scope);
		}
		return url;
	}
	
	/**加载全局变量
	 */
	private void loadGlobalVars(){
		int scope=1;
		String[][] globalvars = getVarsList(-1,scope);
		int len = globalvars==null ? 0 : globalvars.length;
		// Assigned before the loop, so each variable's formula can use global variables from
		// earlier rows (ordered by id).
		globalHash = new MyHash();
		for(int i=0;i<len;i++){
			String varName = globalvars[i][0];
			String vartype = globalvars[i][1];
			String varVal = globalvars[i][2];
			String formula = vartype + "://"+varVal;
			varVal = IncString.formatNull(parseFormula(formula,scope));
			globalHash.set(varName, varVal);
		}
	}
	
	/**加载角色变量
	 */
	private void loadRoleVars(int roleid){
		int scope=2;
		if( roleHash==null || roleHash.get("GWRoleId",0)!=roleid){
			// Replaced before evaluation, so later role variables can use earlier ones. GWRoleId
			// is set first, so formulas can reference ${GWRoleId} too.
			roleHash = new MyHash();
			roleHash.set("GWRoleId", String.valueOf(roleid));
			String[][] vars = getVarsList(roleid,scope);
			int len = vars==null ? 0 : vars.length;
			for(int i=0;i<len;i++){
				String varName = vars[i][0];
				String vartype = vars[i][1];
				String varVal = vars[i][2];
				String formula = vartype + "://"+varVal;
				varVal = IncString.formatNull(parseFormula(formula,scope));
				roleHash.set(varName, varVal);
			}
		}
	}
	
	/**加载动作变量
	 */
	private void loadActionVars(int actionid){
		int scope=3;
		if( actionHash==null || actionHash.get("GWActionId",0)!=actionid){
			String[][] vars = getVarsList(actionid,scope);
			int len = vars==null ? 0 : vars.length;
			// Evaluated at scope 3, so these formulas also see whatever role was last loaded into
			// roleHash.
			actionHash = new MyHash();
			actionHash.set("GWActionId", String.valueOf(actionid));
			for(int i=0;i<len;i++){
				String varName = vars[i][0];
				String vartype = vars[i][1];
				String varVal = vars[i][2];
				String formula = vartype + "://"+varVal;
				varVal = IncString.formatNull(parseFormula(formula,scope));
				
				actionHash.set(varName, varVal);
			}
		}
	}
	
	/**
	 * Substitution order is default, global, role, then action. If a name exists in two layers,
	 * the earlier layer wins because its placeholder is already gone. For example, "${GWID}" with
	 * GWID 12 becomes "12". A substituted value that itself contains ${x} can still be replaced by
	 * a later layer.
	 */
	private String replaceVars(String formula,int scope){
		//替换平台默认变量
		if(gwHash!=null){
			Enumeration en = gwHash.getKeys();
			while(en.hasMoreElements()){
				String key = (String)en.nextElement();
				String value = gwHash.get(key);
				formula = IncString.str_Replace(formula, "${" + key + "}", value);
			}
		}
		//替换全局变量
		if(scope>0){
			if(globalHash!=null){
				Enumeration en = globalHash.getKeys();
				while(en.hasMoreElements()){
					String key = (String)en.nextElement();
					String value = globalHash.get(key);
					formula = IncString.str_Replace(formula, "${" + key + "}", value);
				}
			}
			
			//替换角色变量
			if(scope>1){
				if(roleHash!=null){
					Enumeration en = roleHash.getKeys();
					while(en.hasMoreElements()){
						String key = (String)en.nextElement();
						String value = roleHash.get(key);
						formula = IncString.str_Replace(formula, "${" + key + "}", value);
					}
				}
				
				//替换动作变量
				if(scope>2){
					if(actionHash!=null){
						Enumeration en = actionHash.getKeys();
						while(en.hasMoreElements()){
							String key = (String)en.nextElement();
							String value = actionHash.get(key);
							formula = IncString.str_Replace(formula, "${" + key + "}", value);
						}
					}
				}
			}
		}
		return formula;
	}
	
	/**解析表达式
	 * @param formula 可以以如下三种方式开始:
	 * 		formula://
	 *      final://
	 *      sql://
	 * @param scope 0:仅取平台默认变量，1：允许取全局自定义变量，2:允许取角色变量，3：允许取动作参数
	 * @return
	 */

	private String parseFormula(String formula, int scope) {
		// Empty input yields null, which the load methods turn into a value through
		// IncString.formatNull.
		if (formula == null || formula.equals(""))
			return null;
		formula = formula.trim();
		// Placeholders are replaced before the prefix is examined, so variable values become part
		// of the script or SQL text.
		formula = replaceVars(formula,scope);
		if (formula.startsWith("formula://")) {
			try {
				formula = formula.substring(10);
				// A new BeanShell Interpreter is created for each call, so no script state carries
				// over between formulas.
				Object res = new Interpreter().eval(formula);
				if (res == null) {
					return null;
				}
				return res.toString();
			} catch (Exception ex) {
				Log.error("parseFormula is error:formula://"+ formula,ex);
				ex.printStackTrace();
				// The error is rethrown unchecked, so a bad global variable formula makes the
				// constructor fail.
				throw new RuntimeException("parseFormula is error:formula://"+ formula);
			}
		}
		if (formula.startsWith("sql://")) {
			formula = formula.substring(6);
			String res = null;
			try {
				// A select returns a single value through myOne; any other statement is executed
				// and its myExec result is returned as text.
				if (formula.toLowerCase().startsWith("select")) {
					res = db.myOne(formula);
				} else {
					res = String.valueOf(db.myExec(formula));
				}
				return res;
			} catch (Exception ex) {
				Log.error("parseFormula is error:sql://" + formula,ex);
				ex.printStackTrace();
				throw new RuntimeException("parseFormula is error:sql://"+ formula);
			}
		}
		if (formula.startsWith("final://")) {
			formula = formula.substring(8);
			return formula;
		}
		// With an unrecognised prefix, the substituted text is returned as is, prefix included.
		return formula;
	}

}
