/*
 * Carries a workflow document's position (workflow id, list id, sort number, step, and optionally
 * year and table name) as string pairs in one shared MyList. The pairs can come from an int array,
 * a colon-joined sign string, a MyHash, or request parameters prefixed "Sess". From that list the
 * class emits hidden form inputs or a "SessKey=value&..." query string, and it copies recognised
 * keys into a Session_Bean. Static helpers build and split the colon-joined sign and work out a
 * document's year, from the sign or by a database lookup.
 */
package com.hr.gw;

import com.hr.data.Session_Bean;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.tab;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class GwSign {
	/**
	 * Keys that initParms and the sign-string constructor write into li.
	 */
	String[] varNames = { "CurrentWorkflowID","CurrentListID", "CurrentSortnum", "CurrentStep","CurrentGwnd","CurrentGwTab" };
	/**
	 * Sentinel for a missing or unparsed number; getAsInt returns it when a key is absent, and
	 * getParmStr drops any value that parses below zero.
	 */
	private static  int NOT_SET = -9;
	/**
	 * Single store for every key/value pair; each constructor, setVar, getMyListHiddens and
	 * getParmStr read or write it.
	 */
	MyList li = new MyList();

	public GwSign(int[] values) throws Exception {
		initParms(values);
	}
	public String setSessionBean(Session_Bean requestSess){
		return   getParmStr(requestSess);
	}
	public static String getdeleteManFlag()
	{
		return "delete^^flag";
	}
	/**
	 * Keeps only parameters whose name is longer than "Sess" and starts with it, stored without
	 * the prefix, so "SessCurrentStep=3" becomes key "CurrentStep", value "3". getMyListHiddens
	 * adds the prefix back, so the values survive a form round trip.
	 */
	public GwSign(HttpServletRequest request) {
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String val = request.getParameter(key);
			if (key.startsWith("Sess") && key.length() > 4) {
				if (val == null) {
					continue;
				}
				key = key.substring(4);
				li.set(key, val);
			}
		}

	}

	public String getMyListHiddens() {
		StringBuffer hiddens = new StringBuffer();
		String[][] vals = li.getArr();
		int len = vals.length;
		for (int i = 0; i < len; i++) {
			String key = "Sess" + vals[i][0];
			String val = vals[i][1];
			// Key and value are escaped because both are written inside single-quoted attributes.
			hiddens.append("<input type='hidden' name='" + escapeHtml(key) + "' id='" + escapeHtml(key)
					+ "' value='" + escapeHtml(val) + "'>");
		}
		return hiddens.toString();
	}

	/**
	 * Encodes both quote characters as well as &, < and >, so the result fits an attribute quoted
	 * either way; null becomes an empty string.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&#39;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void setVar(String parmName, String parmVal) {
		// A null name is ignored; a value goes through IncString.formatNull before it is stored.
		if (parmName == null) {
			return;
		}
		parmVal = IncString.formatNull(parmVal);
	
		li.set(parmName, parmVal);
	}

	public int getAsInt(String parmName) {
		return li.get(parmName, NOT_SET);
	}

	public String getAsString(String parmName) {
		return li.get(parmName, "");
	}

	public String getParmStr(Session_Bean gwsess) {
		String returnStr = "";
		
		// With no bean passed, a fresh one is filled and then dropped, so only the returned string
		// is of use.
		if (gwsess == null) {
			gwsess = new Session_Bean();
		}
		
		String[][] arr=li.getArr();
		if (arr==null) return "";
	
		for (int i =0; i <arr.length; i++) {
			String var=IncString.formatNull(arr[i][0]);
			if (var.equals("")){
				continue;
			}
			String parm = "Sess" + var;
			String s_val=IncString.formatNull(arr[i][1]);		
			// "Current" and "InfoSign" go to the bean only when non-empty; an empty one falls into
			// the numeric branch below and is skipped if it parses below zero. "WorkFlowType" is
			// copied even when empty.
			if(var.equals("Current") && !s_val.equals("")){
				gwsess.setCurrent_Sess(s_val);
			}else if(var.equals("WorkFlowType") ){
				gwsess.setWorkFlowType_Sess(s_val);
			}else if(var.equals("InfoSign") && !s_val.equals("")){
				gwsess.setInfoSign(s_val);
			}else{				
				int val = IncString.formatNull(arr[i][1], NOT_SET);		
				// Negative numbers are left out of both the bean and the string. Non-negative
				// values under keys not listed below still reach the string, written as the parsed
				// int, so "007" is emitted as "7".
				if (val < 0) {
					continue;
				}
				if (var.equals("CurrentTaskID")){
					gwsess.setCurrentTaskID_Sess(val);
				}				
				if (var.equals("CurrentServiceID")){
					gwsess.setCurrentServiceID_Sess(val);
				}
				if (var.equals("CurrentClassID")){
					gwsess.setCurrentClassID_Sess(val);
				}
				if (var.equals("CurrentWorkflowID")){
					gwsess.setCurrentWorkflowID_Sess(val);
				}
				if (var.equals("CurrentRoleID")){
					gwsess.setCurrentRoleID_Sess(val);
				}
				if (var.equals("CurrentListID")){
					gwsess.setCurrentListID_Sess(val);
				}
				if (var.equals("CurrentStatus")){
					gwsess.setCurrentStatus_Sess(val);
				}
				if (var.equals("CurrentFormID")){
					gwsess.setCurrentFormID_Sess(val);
				}
				if (var.equals("CurrentStep")){
					gwsess.setCurrentStep_Sess(val);
				}
				if (var.equals("CurrentSortnum")){
					gwsess.setCurrentSortnum_Sess(val);
				}
				if (var.equals("CurrentManagerID")){
					gwsess.setCurrentManagerID_Sess(val);
				}	
				if (var.equals("HistoryYear")){
					gwsess.setHistoryYear_Sess(val);
				}
				if (var.equals("CurrentDocReadonly")){
					gwsess.setCurrentDocReadonly_Sess(val);
				}
				if (var.equals("TodoTasks")){
					gwsess.setTodoTasks_Sess(val);
				}
				if (var.equals("TodoWorkflows")){
					gwsess.setTodoWorkflows_Sess(val);
				}
				s_val=val+"";
			}
			if (returnStr.equals("")) {
				returnStr = parm + "=" + s_val;
			} else {
				returnStr += "&" + parm + "=" + s_val;
			}
		}	
		return returnStr;
	}	
	
	
	/**
	 * Expects "workflow:list:sort:step[:gwnd[:table]]". With six or more parts the sixth must
	 * start with "gwlist" (any case) or an Exception is thrown. For "12:34:2:5:7:gwlistA" li gets
	 * CurrentGwTab "gwlistA", and CurrentWorkflowID 12, CurrentListID 34, CurrentSortnum 2,
	 * CurrentStep 5.
	 */
	public GwSign(String gwsignStr) throws Exception {
		String[] arr = splitGwSign(gwsignStr);
		int len = arr.length;		
		if (len >= 6) {
			gwTab=arr[5];
			if (gwTab!=null && gwTab.toLowerCase().startsWith("gwlist") ){			
				li.set("CurrentGwTab",gwTab);
				len = 5;
			}else{
				throw new Exception("表参数错误！！ ");
			}
			
		} 
				
		int[] iArr = new int[len];
		for (int i = 0; i < len; i++) {
			iArr[i] = IncString.formatNull(arr[i], NOT_SET);
		}
		initParms(iArr);

	}

	public GwSign(MyHash gwsignHash) throws Exception {
		// A null from formatGWSign (workflowid missing or not positive) makes splitGwSign throw.
		this(formatGWSign(gwsignHash));
	}

	/**
	 * Empty input or a first value not above zero throws. Because the try swallows errors, an
	 * array shorter than four sets only the fields before the first missing index. A list id of 0
	 * also stores the year from Md5.date("yyyy") as CurrentGwnd and marks Current as "StartNew".
	 */
	private void initParms(int[] values) throws Exception {
		if (values == null || values.length == 0) {
			throw new Exception("参数为空！！ ");
		}
		int len = values.length;
		if (values[0] <= 0) {
			throw new Exception("参数为空！！ ");
		}
		try {
			workflowId = values[0];
			li.set("CurrentWorkflowID", workflowId + "");
			listId = values[1];
			li.set("CurrentListID", listId + "");
			
			if(listId==0){//表示起草文
			this.gwnd=IncString.formatInt(Md5.date("yyyy"));
				li.set("CurrentGwnd", gwnd+"");
				li.set("Current","StartNew");
				
			}
			
			sortNum = values[2];
			li.set("CurrentSortnum", sortNum + "");
			
			step = values[3];
			
			li.set("CurrentStep", step + "");
		} catch (Exception ex) {
		}
	}

	public void setUser(int UserId_sess) {
		this.userId = UserId_sess;
	}

	

	private int step = NOT_SET;

	private int listId = NOT_SET;

	private int workflowId = NOT_SET;

	private int sortNum = NOT_SET;

	private int gwnd = NOT_SET;
	
	private String gwTab = null;

	private String extraStr1 = "";

	private String extraStr2 = "";

	private int userId = -1;

	private int extraInt1 = NOT_SET;

	private int extraInt2 = NOT_SET;

	private int extraInt3 = NOT_SET;

	private int extraInt4 = NOT_SET;

	private int extraInt5 = NOT_SET;

	private int extraInt6 = NOT_SET;

	private int extraInt7 = NOT_SET;

	private int extraInt8 = NOT_SET;

	private int extraInt9 = NOT_SET;

	private int extraInt10 = NOT_SET;

	private String extraStr3;

	private String extraStr4;

	private String extraStr5;

	// gwsign:workflowid:listid:sortnum:step:gwnd:gwlist

	private static String[] splitGwSign(String gwSign) throws Exception {
		if (gwSign == null) {
			throw new Exception("参数错误(" + gwSign + ")");
		}
		String[] arr = Md5.splitOnly(gwSign, ":");
		if (arr == null) {
			throw new Exception("参数错误(" + gwSign + ")");
		}

		return arr;
	}

	/**
	 * Expects the table token at index 4. A suffix after "gwlist" is read as the year and must be
	 * at least 1000, so "gwlist1500" gives 1500 and "gwlist12" throws. Bare "gwlist" returns the
	 * current year when the workflow id is below 1; otherwise it queries the year from the gwlist
	 * table and throws if no row matches.
	 */
	public static int getGWND(String gwSign, BaseDataOP op) throws Exception {
		String[] arr = splitGwSign(gwSign);
		String t = arr[4];
		if (t == null || !(t.toLowerCase().startsWith("gwlist"))) {
			throw new Exception("参数错误(" + t + ")");
		}
		int curND = IncString.formatInt(Md5.date("yyyy"));
		int nd = 0;
		if (t.length() > "gwlist".length()) {
			nd =IncString.formatInt(t.substring("gwlist".length()));
			if (nd < 1000) {
				throw new Exception("参数错误(" + nd + ")");
			}
		} else {
			int currentWorkflowID = IncString.formatInt(arr[0]);
			int currentListID = IncString.formatInt(arr[1]);
			int currentSortnum = IncString.formatInt(arr[2]);
			if (currentWorkflowID < 1) {
				return curND;
			}
			String s_nd = op
					.querySingleData("select year as nd from " + tab.get("gwlist")
							+ " where workflowid=" + currentWorkflowID
							+ " and id=" + currentListID + " and sortnum="
							+ currentSortnum);
			if (s_nd == null) {
				throw new Exception("公文不存在！！ ");
			}
			nd = IncString.formatInt(s_nd);
		}
		return nd;
	}

	public Session_Bean setSessionBeanByGWSign(String gwSign,
			Session_Bean sess, Object pool) throws Exception {
		if (gwSign == null) {
			return sess;
		}
		String[] arr = Md5.splitOnly(gwSign, ":");
		if (arr == null) {
			return sess;
		}

		// Exactly five parts are required; a null sign, or a null result from splitOnly, returns
		// the bean unchanged. Only the first four parts are copied.
		if (arr.length != 5) {
			throw new Exception("参数错误(" + gwSign + ")");
		}

		sess.setCurrentWorkflowID_Sess(IncString.formatInt(arr[0]));
		sess.setCurrentListID_Sess(IncString.formatInt(arr[1]));
		sess.setCurrentSortnum_Sess(IncString.formatInt(arr[2]));
		sess.setCurrentStep_Sess(IncString.formatInt(arr[3]));

		return sess;
	}

	/**
	 * Appends parts in order and stops at the first absent or invalid one, returning the prefix
	 * built so far. workflowid 12, listid 0 and no sortnum give "12:0". workflowid and gwnd must
	 * be above zero, while listid, sortnum and step may be zero.
	 */
	public static String formatGWSign(MyHash parm) throws Exception {
		String gwSign = null;
		int workflowID = parm.get("workflowid", NOT_SET);
		if (workflowID <= 0) {
			return null;
		}
		gwSign = workflowID + "";
		int listid = parm.get("listid", NOT_SET);
		if (listid < 0) {
			return gwSign;
		}
		gwSign += ":" + listid;
		int sortnum = parm.get("sortnum", NOT_SET);
		if (sortnum < 0) {
			return gwSign;
		}
		gwSign += ":" + sortnum;
		int step = parm.get("step", NOT_SET);
		if (step < 0) {
			return gwSign;
		}
		gwSign += ":" + step;

		int gwnd = parm.get("gwnd", NOT_SET);
		if (gwnd <= 0) {
			return gwSign;
		}
		gwSign += ":" + gwnd;
		
		String gwlist = parm.get("gwlist");
		if (gwlist.equals("")) {
			return gwSign;
		}
		gwSign += ":" + gwlist;
		return gwSign;
	}
	public static MyHash getGWSign(String GWSign) {
		return null;
	}
	
	

	public static void main(String[] args) {

	}

}
