/*
 * Reads user, permission and workflow data through SQL queries built as strings and run by the
 * inherited HrDB helpers (querySingleData, queryLine, queryRowAndCol and a pooled connection). The
 * methods cover login checks, grant lookups, permission trees rendered as XML elements, and the
 * navigation script for workflow menus. The menu methods share mutable state: workFlowTypeId,
 * fixed at construction, filters workflows by type, and the public Javascript fields and counters
 * are read and rewritten by the string-building queryWFByUserIds overload, while copyNum is set by
 * the list overload. Text values reach SQL only after escapeSql; numbers are appended directly.
 */
package com.hr.data;

import com.hr.basic.ItemVar;
import com.hr.basic.UserVar;
import com.hr.message.MsgParmBean;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.PermitManager;
import com.hr.oa.SqlSet;
import com.hr.oa.WFType;
import com.hr.table.Constants;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.EnString;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyXml;
import com.hr.util.PreparedConnection;
import com.hr.util.d;
import com.hr.util.tab;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class SubReadDataOP extends HrDB {

	/**
	 * Stays -1 unless the second constructor sets it; getAllWF and the no-result title in
	 * queryWFByUserIds treat any negative value as "no type filter", and the value is also passed
	 * to WFType.getWfIdSql when menu queries are built.
	 */
	private int workFlowTypeId = -1; //工作流类型


	public SubReadDataOP(Object pool) {
		super(pool);
	}

	public SubReadDataOP(Object pool, int _WorkFlowTypeId) {
		super(pool);
		workFlowTypeId = _WorkFlowTypeId;
	}

	/**
	 * Returns null in every case.
	 */
	public PreparedConnection returnConn() {
		return null;
	}



	/**
	 * Script text the caller sets before calling queryWFByUserIds(int, String, boolean); when it
	 * is non-empty it is written before the generated menu and the item counter moves forward by
	 * AddNum.
	 */
	public String JavascriptInsertString = "";
	/**
	 * Number of menu groups that JavascriptInsertString already creates, so generated titles
	 * continue numbering after them.
	 */
	public int AddNum = 0;
	/**
	 * Set only by the List overload of queryWFByUserIds for TASKLIST, to the count of the user's
	 * gwlist rows with status 9 in the given workflow.
	 */
	public int copyNum = 0;
	/**
	 * Template text whose markers *one* to *six* are replaced with group numbers following the
	 * generated groups; the field itself is overwritten, so the markers are gone on any later
	 * call.
	 */
	public String JavascriptAppendString = "";

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// A null value passes through unchanged.
		if (value == null) {
			return null;
		}
		// Doubling each quote keeps the value inside one SQL string literal, so it's becomes
		// it''s.
		return value.replace("'", "''");
	}

	/*
	 * 验证用户存在性和密码正确性的方法
	 * 
	 * @param username String(登陆用户名)，userpwd String(密码)
	 * 
	 * @return int 0为正确；1为不存在该用户名；2为用户名密码错误
	 */
	public int checkUser(String username, String userpwd) throws Exception {
		// Result codes: 0 when the password matches, 1 when no row or no email comes back for the
		// name, 2 when the stored value differs from the supplied password.
		int returnInt = 0;
		// The stored privatekey column is the value compared against the supplied password.
		String USERINFO = new StringBuffer().append("select email,privatekey from ").append(tab.get("UserInfo", "runadmin")).append(" where Email='").append(escapeSql(username)).append("'").toString();
		String password = null;
		String[] userInfo = null;
		try {
			userInfo = this.myRow(USERINFO);
		} catch (Exception ex) {
			// Query failures are passed to the caller instead of being turned into a result code.
			throw ex;
		}
		if (userInfo == null || userInfo.length == 0) {
			return 1;
		}
		String user = userInfo[0];
		if (user == null) {
			return 1;
		} else {
			password = IncString.formatNull(userInfo[1]);
			// 对用户密码进行加密
			if (UserVar.getbVal("encodePwd")) {
				userpwd = EnString.encodePwd(userpwd);
			}
			// Comparison is exact and case-sensitive.
			if (!password.equals(userpwd)) {
				return 2;
			}
		}
		return 0;

	}

	/**
	 * 当前运行环境中，取两个重要的配置项，按着http,file的顺序放在返回值中
	 * @return String[]
	 */
	public String[] getTwoPath() {
		// Index 0 holds the HTTP root and index 1 the file root; either stays null when its row is
		// missing.
		String[] getTwoPath = new String[2];
		// Sorting by ctrlname puts RootHttpPath before RootRealPath, so the first row is expected
		// to be the HTTP path.
		String sql = "select ctrlname,ctrlvalue from OAConfigInfo where ctrlname='RootRealPath' or ctrlname='RootHttpPath' order by ctrlname";
		String[][] arr = this.queryRowAndCol(sql);
		// Both paths are filled only when exactly two rows come back; any other count leaves the
		// array full of nulls.
		if (arr != null && arr.length == 2) {
			if (arr[0][0].equalsIgnoreCase("RootHttpPath")) {
				getTwoPath[0] = arr[0][1];
			}
			if (arr[1][0].equalsIgnoreCase("RootRealPath")) {
				getTwoPath[1] = arr[1][1];
			}
		}
		return getTwoPath;
	}
	/**
	 * 返回当前Session ID是否有效
	 * 
	 * @param session_id
	 *            String
	 * @return boolean
	 */
	public boolean checkSession(String session_id) {
		// Every session id, null included, is reported valid.
		return true;
	}

	/**
	 * 获得一组业务权限组
	 * 
	 * @param itemname
	 *            String[]
	 * @param userid
	 *            int
	 * @param gwid
	 *            int
	 * @return boolean[]
	 */
	public boolean[] getGwItemArray(String itemname[], int userid, int gwid) {
		String sql = "";
		String sqlstr = "";
		int size1 = itemname.length;
		String ssVar = "";
		String grantedName = "";
		// Every slot starts false and is set true only when its name comes back from the grant
		// query.
		boolean[] granted = new boolean[size1];
		for (int i = 0; i < size1; i++) {
			// Builds a quoted, comma-separated IN list, for example {"A","B"} gives 'A','B'.
			if (sqlstr.equals(""))
				sqlstr = new StringBuffer().append(" '").append(escapeSql(itemname[i]))
						.append("'").toString();
			else
				sqlstr = new StringBuffer().append(sqlstr).append(",'").append(
						escapeSql(itemname[i])).append("'").toString();
		}
		// An empty itemname array would leave the IN list empty, so a fixed literal is put in to
		// keep the statement valid; the result is then an empty boolean array.
		if (sqlstr.equals("")) {
			// 不存在的名称，防止sql报错
			sqlstr = "'王小明'";
		}
		// Returns item names under service gwid that have a non-service grant (isservice=0) for
		// userid.
		sql = new StringBuffer().append("select si.name  ").append(
				" from  ").append(tab.get("SysInfo", "runadmin")).append(" si, ")
				.append(tab.get("GrantInfo", "runadmin")).append(" gi")
				.append(" where si.name in(").append(sqlstr).append(
						") and si.Service_ID=").append(gwid).append(
						" and gi.item_id=si.id and gi.id=").append(userid)
				.append(" and gi.isservice=0").toString();
		List list2 = null;
		List list1 = queryCtrlList(sql);
		int p = 0;
		int len2 = list1.size();
		String sName = "";
		// Each granted name marks every matching input position, so duplicate names in itemname
		// are all set; for example {"A","B","C"} with only "B" returned gives {false,true,false}.
		for (int k = 0; k < len2; k++) {
			list2 = (List) list1.get(k);
			// The database value is trimmed but the input names are not, so input with surrounding
			// spaces never matches.
			grantedName = list2.get(0).toString().trim();
			for (p = 0; p < size1; p++) {
				sName = itemname[p];
				if (sName.equals(grantedName)) {
					granted[p] = true;
				}
			}
		}
		return granted;
	}

	/**
	 * 根据用户名得到DTO对象
	 * 
	 * @param username
	 *            String 用户名
	 * @return com.hr.data.UserDTO 用户DTO对象
	 */
	public UserDTO queryUser(String username, String by1, String by2,
			String by3) {
		// Columns are read by position: id, name, email, dept_id, privatekey, ngw, nbbs, nemail;
		// the by1 to by3 arguments play no part in the query.
		String USERINFO = new StringBuffer().append("select id,name,email,dept_id,privatekey,ngw,nbbs,nemail from  ").append(tab.get("UserInfo", "runadmin")).append("  where Email='").append(escapeSql(username)).append("'").toString();
		UserDTO user = new UserDTO();
		// Numeric columns pass through IncString.formatInt before being stored in the DTO.
		String[] returnS = this.queryLine(USERINFO);
		user.setId(IncString.formatInt(returnS[0]));
		user.setName(returnS[1]);
		user.setEmail(returnS[2]);
		user.setDept_id(IncString.formatInt(returnS[3]));
		user.setPrivatekey(returnS[4]);
		user.setNgw(IncString.formatInt(returnS[5]));
		user.setNbbs(IncString.formatInt(returnS[6]));
		user.setNemail(IncString.formatInt(returnS[7]));
		return user;
	}

	/**
	 * 根据用户名得到用户刷新信息DTO对象
	 * 
	 * @param username
	 *            String 用户名
	 * @return com.hr.data.UserDTO 用户DTO对象
	 */
	public UserDTO queryRefreshByUsername(String username) {
		// Reads only the three counter columns, so the other DTO fields keep their defaults.
		String REFRESH = new StringBuffer().append("select ngw,nbbs,nemail from  ").append(tab.get("UserInfo", "runadmin")).append("  where email='").append(escapeSql(username)).append("'").toString();
		UserDTO refreshUser = new UserDTO();
		String[] returnS = this.queryLine(REFRESH);
		refreshUser.setNgw(IncString.formatInt(returnS[0]));
		refreshUser.setNbbs(IncString.formatInt(returnS[1]));
		refreshUser.setNemail(IncString.formatInt(returnS[2]));
		return refreshUser;
	}

	/**
	 * 根据办公流程系统名找到系统号
	 * 
	 * @return int 办公流程系统号
	 */
	public int queryFunctionGwServiceID() {
		String s_serviceid = "";
		int service_id = -1;
		// The service name comes from ItemVar.gwServiceCn rather than from a parameter.
		String qServId = new StringBuffer().append("select service_id from  ").append(tab.get("FunctionInfo", "runadmin")).append("  where name='").append(ItemVar.gwServiceCn).append("'").toString();
		s_serviceid = IncString.formatNull(this.querySingleData("service_id", qServId));
		// An empty result leaves the default -1.
		if (!s_serviceid.equals("")) {
			service_id = IncString.formatInt(s_serviceid);
		}
		return service_id;
	}

	/**
	 * 根据系统名找到系统号
	 * 
	 * @param ServiceName
	 *            String 系统名称
	 * @return int 系统号
	 */
	public int queryFunctionServiceID(String ServiceName) {
		String s_serviceid = "";
		int service_id = -1;
		String qServId = new StringBuffer().append("select service_id from  ").append(tab.get("FunctionInfo", "runadmin")).append("  where name='").append(escapeSql(ServiceName)).append("'").toString();
		s_serviceid = this.querySingleData("service_id", qServId);
		// Both null and empty results leave -1.
		if (s_serviceid != null && !s_serviceid.equals("")) {
			service_id = IncString.formatInt(s_serviceid);
		}
		return service_id;
	}

	/**
	 * 根据权限类名、项目号及用户号判断信息授权情况
	 * 
	 * @param classname
	 *            String 权限类名
	 * @param Item_id
	 *            int 项目号
	 * @param userid
	 *            int 用户号
	 * @return boolean 没有信息授权返回false，有信息授权返回true
	 */
	public boolean queryInfoPermit(String classname, int Item_id, int userid) {
		// True when at least one grant row links this user and item to a permission class with the
		// given name.
		String sql = new StringBuffer().append("select gi.id   from  ").append(
				tab.get("GrantInfo", "runadmin")).append(" gi,").append(
				tab.get("UserActionInfo", "runadmin")).append(" class")
				.append(" where  gi.item_id=").append(Item_id).append(
						" and gi.id=").append(userid).append(
						" and gi.isservice=0 and gi.class_id=class.class_id and class.name='")
				.append(escapeSql(classname)).append("'").toString();
		String permitStr = querySingleData(sql);
		if (permitStr == null)
			return false;
		else {
			return true;
		}
	}

	/**
	 * 判断用户或群组是否拥有某个服务信息中的某个具体权限
	 * 
	 * @param classname
	 *            String
	 * @param Item_id
	 *            int
	 * @param userid
	 *            int
	 * @return boolean
	 */
	public boolean getOnePermitIncludeGroup(String classname, int Item_id,
			int userid) {
		String idStr = String.valueOf(userid);
		// Same check as queryInfoPermit, but limited to permission classes whose service_ID is 2.
		String sql = new StringBuffer().append("select gi.id   from  ").append(
				tab.get("GrantInfo", "runadmin")).append(" gi,").append(
				tab.get("UserActionInfo", "runadmin")).append(" class")
				.append(" where  gi.item_id=").append(Item_id).append(
						" and gi.id in(").append(idStr).append(") ").append(
						" and gi.isservice=0 and gi.class_id=class.class_id and class.name='")
				.append(escapeSql(classname)).append("' and class.service_ID=2 ")
				.toString();
		String permitStr = querySingleData(sql);
		if (permitStr == null)
			return false;
		else {
			return true;
		}
	}

	/**
	 * 给某一Xml文件，写上指定服务下的用户权限
	 * 
	 * @param xmlStr
	 *            String 原有的xml文件
	 * @param servicename
	 *            String
	 * @return String 空串
	 */
	public String addPermitOfServiceToXml(String xmlStr, String servicename) {
		// Ignores its arguments and returns an empty string.
		return "";
	}

	/**
	 * 给某一Xml文件，写上指定服务下的用户权限(不是group里的权限)
	 * 
	 * @param xmlStr
	 *            String 原有的xml文件
	 * @param serviceID
	 *            int
	 * @return String 空串
	 */
	public String addPermitOfServiceToXml(String xmlStr, int serviceID) {
		// A null or empty input is replaced by an empty root document before parsing.
		if (xmlStr == null || xmlStr.equals("")) {
			xmlStr = "<root/>";
		}
		MyXml xml = new MyXml(xmlStr);
		Document doc = null;
		// Adds a child named after the service id to the parsed copy; the method still returns an
		// empty string.
		xml.addNode("root", String.valueOf(serviceID), "");
		return "";
	}

	/**
	 * 根据用户号权限类名，得到该用户该服务下的权限
	 * 
	 * @param dbPermitXML
	 *            String
	 * @param serviceID
	 *            int
	 * @param userID
	 *            int
	 * @return org.jdom.Element
	 */
	public Element getPermit(String dbPermitXML, int serviceID, int userID) {
		// Passes a null charset to the full overload.
		return getPermit(dbPermitXML, serviceID, userID, null);
	}

	/**
	 * Builds the element for one service from three queries: items of the service, permission
	 * classes of the service, and the user's grants on those items. The grants go into a map keyed
	 * "A<item_id>-<class_id>" whose value is the class name, and MyXml.getStrus turns the item
	 * tree, the classes and that map into the returned element. A user with a grant on item 12 for
	 * class 3 named "edit" produces the entry A12-3 -> edit.
	 */
	public Element getPermit(String dbPermitXML, int serviceID, int userID,
			String charset) {
		MsgParmBean mb1 = new MsgParmBean();
		MsgParmBean mb = new MsgParmBean();
		MsgParmBean action = new MsgParmBean();
		MsgParmBean mb2 = new MsgParmBean();
		// The service name is used as the child element name under the XML root.
		String serviceName = this.querySingleData(new StringBuffer().append(
				"select name from ").append(tab.get("FUNCTIONINFO", "runadmin"))
				.append(" where service_id=").append(serviceID).toString());
		MyXml op = new MyXml(new String(dbPermitXML), charset);
		Element returnEl = null;
		// Rows are ordered by superior_id and tabindex, and the tree is built from superior id
		// "0".
		String sql = new StringBuffer().append("select superior_id,id,name from ").append(tab.get("sysinfo", "runadmin")).append(" where service_id=").append(serviceID).append(" order by superior_id,tabindex").toString();
		String[][] arr = this.queryRowAndCol(sql);
		// No item rows means no tree, so null is returned.
		if (arr == null) {
			return null;
		}
		String itemIdStr = "";
		for (int j = 0; j < arr.length; j++) {
			if (itemIdStr.equals("")) {
				itemIdStr = arr[j][1];
			} else {
				itemIdStr = new StringBuffer().append(itemIdStr).append(",").append(arr[j][1]).toString();
			}
		}
		// With no item ids the IN list still needs a value, so -3 is used and matches no grant.
		if (itemIdStr.equals("")) {
			itemIdStr = "-3";
		}
		String perSql = new StringBuffer().append("select class_id,name from ").append(tab.get("USERACTIONINFO", "runadmin")).append(" where service_id=").append(serviceID).toString();
		String[][] perArr = this.queryRowAndCol(perSql);
		// Maps each class_id to its class name for the grant lookup below.
		for (int k = 0; k < perArr.length; k++) {
			action.set(perArr[k][0], perArr[k][1]);
		}
		String ownPermitSql = new StringBuffer().append("select item_id,class_id,isService from ").append(tab.get("grantInfo", "runadmin")).append(" where id=").append(userID).append(" and item_id in(").append(itemIdStr).append(")").toString();
		String[][] myPermitArr = this.queryRowAndCol(ownPermitSql);
		// Every grant row of the user must refer to a class of this service, since its name is
		// looked up in the action map.
		for (int i = 0; i < myPermitArr.length; i++) {
			String tempSign = new StringBuffer().append("A").append(myPermitArr[i][0]).append("-").append(myPermitArr[i][1]).toString();
			mb.set(tempSign, action.get(myPermitArr[i][1]).toString());
		}
		// An existing child for the service is emptied and reused; otherwise a new empty child is
		// added under root.
		Element curE = op.rootEl.getChild(serviceName);
		if (curE == null) {
			op.addNode("root", serviceName, "");
			curE = op.rootEl.getChild(serviceName);
		} else {
			curE = curE.setText("");
		}
		returnEl = MyXml.getStrus(curE, arr, "0", perArr, mb);
		return returnEl;

	}

	/**
	 * 根据服务名、项目名、权限类名来判断该用户是否拥有本次权限
	 * 
	 * @param serviceName
	 *            String
	 * @param ItemName
	 *            String
	 * @param className
	 *            String
	 * @param userid
	 *            int
	 * @return boolean
	 */
	public boolean queryOneItemPermit(String serviceName, String ItemName,
			String className, int userid) {
		// Resolves service, item and class by name and checks for one non-service grant tying all
		// three to the user; any returned id means true.
		String sql = new StringBuffer().append("select si.id   from  ").append(
				tab.get("SysInfo", "runadmin")).append(" si, ").append(
				tab.get("GrantInfo", "runadmin")).append(" gi,").append(
				tab.get("FunctionInfo", "runadmin")).append(" fi,").append(
				tab.get("UserActionInfo", "runadmin")).append(" class")
				.append(" where fi.name='").append(escapeSql(serviceName)).append(
						"' and  si.name='").append(escapeSql(ItemName)).append(
						"' and class.name='").append(escapeSql(className)).append(
						"' and si.Service_ID=fi.Service_ID and  class.Service_ID=fi.Service_ID ")
				.append(" and gi.item_id=si.id and gi.id=").append(userid)
				.append(
						" and gi.isservice=0 and gi.class_id=class.class_id").toString();
		String permitStr = this.querySingleData("id", sql);
		if (permitStr == null)
			return false;
		else {
			return true;
		}
	}

	/**
	 * 查询
	 * 
	 * @param serviceId
	 *            int 服务号
	 * @param userId
	 *            int 个人号
	 * @return GrantInfoDTO
	 */
	public GrantInfoDTO queryGrantInfo1(int serviceId, int userId) {
		// The permission class is found by the gwPermitDeal name within the service; with no match
		// classId stays -1 and the grant query below then looks for class_id=-1.
		String qClassId = new StringBuffer().append("select class_id from  ")
				.append(tab.get("UserActionInfo", "runadmin")).append("  where name='")
				.append(ItemVar.getVal("gwPermitDeal")).append(
						"' and service_id=").append(serviceId).toString();
		int classId = -1;
		GrantInfoDTO grantInfo = null;
		String s_classid = "";
		s_classid = this.querySingleData("class_id", qClassId);
		if (s_classid != null && !s_classid.equals("")) {
			classId = IncString.formatInt(s_classid);
		}
		// Reads the service-level grant (type=0, isservice=1) whose item_id is the service id
		// itself.
		String q = new StringBuffer()
				.append(
						"select type,id,isservice,class_id,item_id,fromemployee,fromdepartment,fromgroup,fromsupervise from  ")
				.append(tab.get("grantinfo", "runadmin")).append("  where type=0 and id=").append(
						userId).append(
						" and isservice=1 and item_id=").append(serviceId)
				.append(" and class_id=").append(classId).toString();
		// Columns map by position onto the DTO in the select order.
		String[] returnS = this.queryLine(q);
		grantInfo = new GrantInfoDTO();
		grantInfo.setType(IncString.formatInt(returnS[0]));
		grantInfo.setId(IncString.formatInt(returnS[1]));
		grantInfo.setIsService(IncString.formatInt(returnS[2]));
		grantInfo.setClassId(IncString.formatInt(returnS[3]));
		grantInfo.setItemId(IncString.formatInt(returnS[4]));
		grantInfo.setFromEmployee(IncString.formatInt(returnS[5]));
		grantInfo.setFromDepartment(IncString.formatInt(returnS[6]));
		grantInfo.setFromGroup(IncString.formatInt(returnS[7]));
		grantInfo.setFromSupervise(IncString.formatInt(returnS[8]));
		return grantInfo;
	}

	/**
	 * 查询
	 * 
	 * @param userId
	 *            int
	 * @param itemId
	 *            int
	 * @param classId
	 *            int
	 * @return GrantInfoDTO
	 */
	public GrantInfoDTO queryGrantInfo0(int userId, int itemId, int classId) {
		// Same column layout as queryGrantInfo1 but for an item-level grant (isservice=0) on a
		// given item and class.
		String q = new StringBuffer()
				.append(
						"select type,id,isservice,class_id,item_id,fromemployee,fromdepartment,fromgroup,fromsupervise  from  ")
				.append(tab.get("grantinfo", "runadmin")).append("  where type=0 and id=").append(
						userId).append(
						" and isservice=0 and item_id=").append(itemId).append(
						" and class_id=").append(classId).toString();
		GrantInfoDTO grantInfo = null;
		grantInfo = new GrantInfoDTO();
		String[] returnS = this.queryLine(q);
		grantInfo = new GrantInfoDTO();
		grantInfo.setType(IncString.formatInt(returnS[0]));
		grantInfo.setId(IncString.formatInt(returnS[1]));
		grantInfo.setIsService(IncString.formatInt(returnS[2]));
		grantInfo.setClassId(IncString.formatInt(returnS[3]));
		grantInfo.setItemId(IncString.formatInt(returnS[4]));
		grantInfo.setFromEmployee(IncString.formatInt(returnS[5]));
		grantInfo.setFromDepartment(IncString.formatInt(returnS[6]));
		grantInfo.setFromGroup(IncString.formatInt(returnS[7]));
		grantInfo.setFromSupervise(IncString.formatInt(returnS[8]));
		return grantInfo;
	}

	/**
	 * 查询新闻
	 * 
	 * @return String[][] 新闻id，标题，发布时间
	 */
	public String[][] queryNews() {
		// Only published rows, newest modifytime first.
		String NEWS = new StringBuffer().append("select id, title, modifytime from  ").
				append(tab.get("news", "runOffice")).
				append("  where publish = 1 order by modifytime DESC").toString();
		return this.queryRowAndCol(NEWS);
	}

	/**
	 * 根据系统id和项目名称得到item_id
	 * 
	 * @param ServiceId
	 *            int 系统号
	 * @param itemName
	 *            ：项目名称
	 * @return int 项目号
	 */
	public int queryItemId(int ServiceId, String itemName) {
		String ITEMID = new StringBuffer().append("select id from  ").append(tab.get("SysInfo", "runadmin")).append("  where service_id=").append(ServiceId).append(" and name='").append(escapeSql(itemName)).append("'").toString();
		int id = -1;
		// The -1 start value is overwritten by whatever formatInt makes of the query result.
		id = IncString.formatInt(this.querySingleData(ITEMID));
		return id;
	}

	/**
	 * 根据工作流id得到工作流name
	 * 
	 * @param wfId
	 *            int 工作流id
	 * @return String 工作流name
	 */
	public String queryWFNameById(int wfId) {
		String GWNAME = new StringBuffer().append("select w.name from  ").
				append(tab.get("workflow", "runOffice")).append("  w where w.id = ").
				append(wfId).toString();
		return this.querySingleData("name", GWNAME);
	}

	/**
	 * 得到起草当前文档所需要的 开始流程号 FirstTaskid 用户 RoleID工作流formid （即页面名称id）
	 * 
	 * @param currWFId
	 * @return id[]
	 */
	public int[] queryIdOfStartNew0(int currWFId) {
		// Joins the workflow with its first task to get the task id, the form id and the role of
		// that first task.
		String QUERY = new StringBuffer()
				.append(
						"select w.firsttaskid,w.formid,t.roleid from workflow w,task t where w.id=")
				.append(currWFId).append(" and t.workflowid=w.id and t.id=w.firsttaskid").toString();
		// Layout is [firsttaskid, formid, roleid]; all three are overwritten from the query row.
		int[] returnValue = { -1, -1, -1 };
		String[] returnS = this.queryLine(QUERY);
		for (int k = 0; k < 3; k++) {
			returnValue[k] = IncString.formatInt(returnS[k]);
		}
		return returnValue;
	}

	/**
	 * 得到gwProcess文件进行处理的所需ID 用户sortnum动态页面名称formid
	 * 
	 * @param currWFId
	 *            int
	 * @param listId
	 * @param gwStep
	 * @param sortNum
	 *            int
	 * @return int[]
	 */
	public int[] queryIdOfStartNewNot0(int currWFId, int listId, int gwStep,
			int sortNum, int currTaskId) {
		// Returns [formid, roleid, status, step] for one gwlist entry, first by joining workflow,
		// gwlist and the entry's current task.
		String QUERY = new StringBuffer().append(
				"select w.formid, t.roleid, l.status, l.step  from  ").append(
				tab.get("workflow", "runOffice")).append(" w").append(",")
				.append(tab.get("gwlist", "runOffice")).append(" l").append(",")
				.append(tab.get("task", "runOffice")).append(" t ").append(
						" where w.id=").append(currWFId)
				.append(" and l.workflowid=w.id").append(" and l.id=").append(
						listId).append(" and l.sortnum=").append(sortNum)
				.append(" and t.workflowid=w.id").append(
						" and t.id=l.currenttaskid ").toString();
		int[] returnValue = { -1, -1, -1, -1 };
		String[] returnS = this.queryLine(QUERY);
		// A usable joined row needs a status value in column 2; otherwise the values are assembled
		// from separate queries.
		if (returnS != null && returnS.length >= 2 && returnS[2] != null) {
			for (int k = 0; k < 4; k++) {
				returnValue[k] = IncString.formatInt(returnS[k]);
			}
		} else {
			// 关联查询无结果时，分别从gwlist和workflow中取值
			String sql = new StringBuffer().append(
					"select currenttaskid,status,step from ").append(
					tab.get("gwlist", "runOffice")).append(" where").append(
					" workflowid=").append(currWFId).append(" and id=").append(
					listId).append(" and step=").append(gwStep).append(
					" and sortnum=").append(sortNum).toString();
			// If even this row is missing, all four values stay -1.
			String[] signArr = this.queryLine(sql);
			if (signArr != null && signArr.length > 0) {
				int curStatus = IncString.formatInt(signArr[1]);
				// 取formID
				int formID = IncString
						.formatInt(this
								.querySingleData(new StringBuffer()
										.append("select formid from ")
										.append(
												tab.get("workflow",
														"runOffice"))
										.append(" where id=")
										.append(currWFId).toString()));
				returnValue[0] = formID;
				// For status 9 no role is looked up and the role id stays -1; for any other status
				// it comes from the current task's roleid.
				if (curStatus != 9) {
					int curTaskID = IncString.formatInt(signArr[0]);
					sql = new StringBuffer().append("select roleid from ")
							.append(tab.get("task", "runOffice")).append(
									" where id=").append(curTaskID).toString();
					returnValue[1] = IncString.formatInt(this.querySingleData(sql));
				}
				returnValue[2] = curStatus;
				returnValue[3] = IncString.formatInt(signArr[2]);
			}
		}
		return returnValue;
	}

	/**
	 * 得到用户拥有的节点和工作流 根据userId和servName
	 * 
	 * @param userId
	 *            int
	 * @param servName
	 *            String
	 * @return String
	 */
	public String queryWFByUserIds(int userId, String servName) {
		// Uses onlySelf = true.
		return queryWFByUserIds(userId, servName, true);
	}

	/**
	 * 得到用户拥有的节点和工作流 根据userId和servName
	 * 
	 * @param userId
	 *            int
	 * @param servName
	 *            String
	 * @param onlySelf
	 *            boolean
	 * @return String
	 */
	public String queryWFByUserIds(int userId, String servName, boolean onlySelf) {
		// Returns JavaScript text that fills an outlook-style menu: one addtitle call per workflow
		// type and one additem call per workflow. servName selects the query (STARTNEW, TODEAL,
		// TOTRACK or TOARCHIVE), and each branch also sets the link page, target frame and title
		// label.
		String returnVar = "";
		// Upper-casing makes the equals checks below case-insensitive.
		servName = servName.toUpperCase();
		ManagerOfDept manager = new ManagerOfDept(pool);
		String deptIds = "";
		String q = "";
		int flag = -1;
		String userIdStr = "";
		String herf = "";
		String target = "";
		int i = 0, j = -1;
		String cSign = "";
		int sourceid = 0;
		// STARTNEW lists workflows whose first task's role the user, a managed department or a
		// group of the user belongs to.
		if (servName.equalsIgnoreCase("STARTNEW")) {
			deptIds = manager.queryManagerDeptIdStr(userId);
			String groupids = manager.getGroupIdStr(userId);
			if (!groupids.equals(""))
				deptIds += ("," + groupids);

			// When manager.ct() returns true the member filter becomes rm.id in(0) instead of the
			// id list.
			if (!manager.ct())
				userIdStr = new StringBuffer().append(" rm.id in(")
						.append(deptIds).append(") ").toString();
			else
				userIdStr = " rm.id in(0) ";
			q = new StringBuffer()
					.append(
							" select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'")
					.append(userId)
					.append("',wf.tabindex")
					.append(
							" from workflow wf, task t, rolemember rm,workflowtype wft ")
					.append(
							" where wf.id=t.workflowid and wf.firsttaskid=t.id ")
					.append(
							" and  wft.workflowtypeid=wf.sortnum and t.workflowid=rm.workflowid and t.roleid=rm.roleid ")
					.append(
							WFType.getWfIdSql(this,
									" and wft.workflowtypeid", workFlowTypeId))
					.append(" and wf.debug=0 and ").append(userIdStr).append(
							" order by wf.sortnum,wf.tabindex").toString();
			target = "main";
			cSign = "新";
			herf = "<a href=\"frame2.jsp?listid=0&sortnum=0&gwstep=0&workflowId=";
			flag = 1;
		}
		// TODEAL lists workflows with gwlist rows whose actor is in the user's id list and whose
		// status is not 6.
		if (servName.equals("TODEAL")) {
			deptIds = manager.queryManagerDeptIdStr(userId);
			userIdStr = new StringBuffer().append(" l.actorid in(").append(
					deptIds).append(")").toString();
			q = new StringBuffer()
					.append(
							" select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'")
					.append(userId).append("',wf.tabindex").append(
							" from gwlist l, workflow wf,workflowtype wft")
					.append(" where wf.id=l.workflowid").append(
							" and wft.workflowtypeid=wf.sortnum").append(
							WFType.getWfIdSql(this,
									" and wft.workflowtypeid", workFlowTypeId))
					.append(" and l.status<>6 and wf.debug=0 and ").append(
							userIdStr).append(" order by wf.sortnum,wf.tabindex").toString();
			target = "tasklist";
			cSign = "待办";
			herf = "<a href=\"tasklist.jsp?workflowId=";
			// 开始--新版本的代码
			if (UserVar.getbVal("UserNewTaskList")) {
				q = new StringBuffer()
						.append(
								" select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'")
						.append(userId).append("',wf.tabindex").append(
								" from gwlist l, workflow wf,workflowtype wft")
						.append(" where wf.id=l.workflowid  ").append(
								" and wft.workflowtypeid=wf.sortnum").append(
								WFType.getWfIdSql(this,
										" and wft.workflowtypeid",
										workFlowTypeId)).append(
								" and l.status<>6 and wf.debug=0 and ").append(
								userIdStr).append(
								" order by wf.sortnum,wf.tabindex").toString();
				herf = "<a href=\"NewTasklist.jsp?workflowId=";
				target = "gwlist";
			}
			// 结束--新版本的代码
			flag = 2;
		}
		// TOTRACK excludes status 6, 9 and 18; TRACE_TYPE 2 matches on the handler column through
		// getSqlStrByUserID, any other value on startorid.
		if (servName.equals("TOTRACK")) {
			if (ConfigInfo.TRACE_TYPE == 2) {
				userIdStr = getSqlStrByUserID(userId, onlySelf);
				userIdStr = new StringBuffer().append(" (").append(userIdStr)
						.append(") ").toString();
				q = new StringBuffer()
						.append(
								" select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'")
						.append(userId).append("',wf.tabindex").append(
								" from gwlist l, workflow wf,workflowtype wft")
						.append(
								" where wf.id=l.workflowid and wf.debug=0 ")
						.append(" and wft.workflowtypeid=wf.sortnum")
						.append(
								WFType.getWfIdSql(this,
										" and wft.workflowtypeid",
										workFlowTypeId)).append(
								" and l.status<>6 and l.status<>9 and l.status<>18")
						.append(" and ").append(userIdStr).append(
								" order by wf.sortnum,wf.tabindex").toString();
			} else { //跟踪模式为根据部门层级关系
				deptIds = manager.queryManagerDeptIdStr(userId);
				userIdStr = new StringBuffer().append(" l.startorid in(")
						.append(deptIds).append(")").toString();
				q = new StringBuffer()
						.append(
								" select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'")
						.append(userId).append("',wf.tabindex").append(
								" from gwlist l, workflow wf,workflowtype wft")
						.append(
								" where wf.id=l.workflowid and wf.debug=0 ")
						.append(" and wft.workflowtypeid=wf.sortnum")
						.append(
								WFType.getWfIdSql(this,
										" and wft.workflowtypeid",
										workFlowTypeId)).append(
								" and l.status<>6 and l.status<>9 and l.status<>18")
						.append(" and ").append(userIdStr).append(
								" order by wf.sortnum,wf.tabindex").toString();
			}
			target = "tasklist";
			cSign = "跟踪";
			// With onlySelf false the label switches to the administrator tracking text.
			if (!onlySelf) {
				cSign = "管理员跟踪";
			}
			herf = "<a href=\"NewTrackTasklist.jsp?workflowId=";
			// This overwrites the tasklist target set a few lines earlier, so tracking links
			// always open in gwlist.
			target = "gwlist";
			flag = 3; //跟踪
		}
		// TOARCHIVE lists workflows with top-level (sortnum 0) rows in status 6 acted on by the
		// user's ids.
		if (servName.equals("TOARCHIVE")) {
			deptIds = manager.queryManagerDeptIdStr(userId);
			userIdStr = new StringBuffer().append(" l.actorid in(").append(
					deptIds).append(")").toString();
			q = new StringBuffer()
					.append(
							" select distinct wf.id as id1, wf.name as name1,wf.sortnum,wft.workflowtypename,'")
					.append(userId).append("',wf.tabindex").append(
							" from gwlist l, workflow wf ,workflowtype wft")
					.append(
							" where wf.id=l.workflowid and wf.debug=0 and ")
					.append(userIdStr).append(
							" and wft.workflowtypeid=wf.sortnum").append(
							WFType.getWfIdSql(this,
									" and wft.workflowtypeid", workFlowTypeId))
					.append(" and l.sortnum=0 and l.status=6").append(
							" order by wf.sortnum,wf.tabindex").toString();
			target = "gwlist";
			cSign = "归档";
			herf = "<a href=\"toArchivegwlist.jsp?workflowId=";
			flag = 4;
		}

		int tempTypeid = -1;
		int wfTypeId = 0;
		// Column layout of each row: 0 workflow id, 1 name, 2 type id (sortnum), 3 type name, 4
		// the user id echoed as a constant, 5 tabindex.
		String[][] rVar = this.queryRowAndCol(q);

		// j starts at -1, so with an insert string and AddNum 2 the first generated group gets
		// number 2.
		if (!this.JavascriptInsertString.equals("")) {
			j = j + this.AddNum;
			returnVar += this.JavascriptInsertString;
		}
		boolean ifHaveWorkToDo = false;
		// Rows are ordered by type, so a title is emitted whenever the type id changes and j then
		// holds that group's number; types 1, 1, 2 give additem group numbers 0, 0, 1 and item
		// positions 1, 2, 3.
		for (i = 0; i < rVar.length; i++) {
			wfTypeId = IncString.formatInt(rVar[i][2]);
			if (tempTypeid != wfTypeId) {
				ifHaveWorkToDo = true;
				returnVar += new StringBuffer().append("t=outlookbar.addtitle('").append(cSign).append(rVar[i][3]).append("');\r\n").toString();
				tempTypeid = wfTypeId;
				j++;
			}

			// The icon file number is the row index plus 2 and the link carries the user id as
			// sourceid.
			returnVar += new StringBuffer().append("additem('<table class=\"navigation\" ><tr><td class=\"normal\" ").append("onmouseover=this.className=\"over\" onmousedown=this.className=\"down\" ").append("onmouseup=this.className=\"over\" onmouseout=this.className=\"normal\">").append(herf).append(rVar[i][0]).append("&sourceid=").append(rVar[i][4]).append("\" target=\"").append(target).append("\">").append("<img src=\"images/icon_").append(i + 2).append(".gif\" border=\"0\" ></a></td></tr></table>").append(rVar[i][1]).append("',").append(j).append(",").append((i + 1)).append(")\r\n").toString();
		}
		if (!this.JavascriptInsertString.equals("")) {
			// The six markers get the six group numbers after the last generated one; with j at 1
			// they become 2 through 7.
			this.JavascriptAppendString = IncString.str_Replace(this.JavascriptAppendString, "*one*", (String.valueOf(j + 1)));
			this.JavascriptAppendString = IncString.str_Replace(this.JavascriptAppendString, "*two*", (String.valueOf(j + 2)));
			this.JavascriptAppendString = IncString.str_Replace(this.JavascriptAppendString, "*three*", (String.valueOf(j + 3)));
			this.JavascriptAppendString = IncString.str_Replace(this.JavascriptAppendString, "*four*", (String.valueOf(j + 4)));
			this.JavascriptAppendString = IncString.str_Replace(this.JavascriptAppendString, "*five*", (String.valueOf(j + 5)));
			this.JavascriptAppendString = IncString.str_Replace(this.JavascriptAppendString, "*six*", (String.valueOf(j + 6)));
			returnVar += this.JavascriptAppendString;
		}
		// When rows exist and onlySelf is true, the menu opens the first group, named from the
		// first row's type; with onlySelf false no locatefold or show call is added.
		if (ifHaveWorkToDo) {
			String mc = IncString.formatNull(rVar[0][3]);
			if (onlySelf) {
				returnVar += new StringBuffer().append("locatefold('").append(cSign).append(mc).append("');\r\n").toString();
				returnVar += new StringBuffer().append("outlookbar.show();\r\n").toString();
			}
		} else {
			// With no rows a single empty group is still written and shown, named after the
			// configured workflow type, or with the generic label when no type is set.
			String str = "业务";
			if (workFlowTypeId >= 0) {
				str = SqlSet.getWorkflowTypeName(workFlowTypeId, this);
			}
			returnVar += new StringBuffer().append("t=outlookbar.addtitle('").append(cSign).append(str).append("');\r\n").toString();
			returnVar += new StringBuffer().append("locatefold('").append(cSign).append(str).append("');\r\n").toString();
			returnVar += new StringBuffer().append("outlookbar.show();\r\n").toString();
		}

		return returnVar;
	}

	/**
	 * 得到所有的工作流;同时根据窗口类型进工作流过滤。
	 * 
	 * @return
	 */
	public String[][] getAllWF() {
		// A negative workFlowTypeId returns every workflow; otherwise only those whose sortnum
		// equals it.
		String sql = "select id,name from workflow ";
		if (workFlowTypeId >= 0) {
			sql = sql + " where sortnum=" + workFlowTypeId;
		}
		sql += " order by tabindex";
		return queryRowAndCol(sql);
	}

	/**
	 * userid只负责跟踪其所属部门的所有流程.
	 * 
	 * @param userId
	 *            int
	 * @return String
	 */
	public String getTraceStrBelongTo(int userId) {
		// Uses onlySelf = true.
		return getTraceStrBelongTo(userId, true);
	}

	/**
	 * userid只负责跟踪其所属部门的所有流程.
	 * 
	 * @param userId
	 *            int
	 * @return String
	 */
	public String getTraceStrBelongTo(int userId, boolean onlySelf) {
		// Returns an empty string for a super administrator, the own department and its users for
		// a department administrator, and otherwise the manager id list; onlySelf true goes
		// straight to the manager id list.
		String str = "";
		ManagerOfDept manager;
		if (!onlySelf) {
			PermitManager permit = new PermitManager(pool);
			boolean ifSuperManager = permit.queryOnceManPermit(String
					.valueOf(userId), ItemVar.getVal("gwAdminCn"), ItemVar
					.getVal("gwSuperAdmin"), ItemVar.getVal("gwPermitDeal"));
			if (ifSuperManager) {
				str = "";
			} else {
				boolean ifDeptManager = permit.queryOnceManPermit(String
						.valueOf(userId), ItemVar.getVal("gwAdminCn"), ItemVar
						.getVal("gwDeptAdmin"), ItemVar
						.getVal("gwPermitDeal"));
				if (ifDeptManager) {
					str = returnSelfDeptIdStr(userId);
				} else {
					manager = new ManagerOfDept(pool);
					str = manager.queryManagerDeptIdStr(userId);
				}
			}
		} else {
			manager = new ManagerOfDept(pool);
			str = manager.queryManagerDeptIdStr(userId);
		}
		return str;
	}

	/**
	 * 得到流程
	 * 
	 * @param userId
	 *            int
	 * @return String like用户拼成的语句
	 */
	public String getSqlStrByUserID(int userId) {
		// Uses onlySelf = true.
		return getSqlStrByUserID(userId, true);
	}

	/**
	 * 得到流程
	 * 
	 * @param userId
	 *            int
	 * @param onlySelf
	 *            boolean
	 * @return String like用户拼成的语句
	 */
	public String getSqlStrByUserID(int userId, boolean onlySelf) {
		// Builds an OR chain of Constants.getLikeSql conditions on the handler column, one for the
		// user and one for each id in the list. For user 7 with ids "3,9" this gives like(7) or
		// like(3) or like(9).
		String userIdStr = "";
		ManagerOfDept manager = new ManagerOfDept(pool);
		if (!onlySelf) {
			PermitManager permit = new PermitManager(pool);
			boolean ifSuperManager = permit.queryOnceManPermit(String
					.valueOf(userId), ItemVar.getVal("gwAdminCn"), ItemVar
					.getVal("gwSuperAdmin"), ItemVar.getVal("gwPermitDeal"));
			if (ifSuperManager) {
				// A super administrator gets an always-true condition, so no rows are filtered
				// out.
				userIdStr = " 2>1 ";
			} else {
				boolean ifDeptManager = false;
				// The EveryOneIsDeptAdmin flag gives every user the department administrator list
				// without a permission check.
				if (UserVar.getbVal("EveryOneIsDeptAdmin")) {
					ifDeptManager = true;
				} else {
					ifDeptManager = permit.queryOnceManPermit(String
							.valueOf(userId), ItemVar.getVal("gwAdminCn"),
							ItemVar.getVal("gwDeptAdmin"), ItemVar
									.getVal("gwPermitDeal"));
				}
				String deptIds = "";
				if (ifDeptManager) {
					deptIds = returnSelfDeptIdStr(userId);
				} else {
					deptIds = manager.queryManagerDeptIdStr(userId);
				}
				String[] tempUserId = Md5.split(deptIds, ",");
				userIdStr = Constants.getLikeSql("handler", String
						.valueOf(userId), ",");
				for (int pp = 0; pp < tempUserId.length; pp++) {
					userIdStr += (" or " + Constants.getLikeSql("handler",
							tempUserId[pp], ","));
				}
			}
		} else {
			String deptIds = manager.queryManagerDeptIdStr(userId);
			String[] tempUserId = Md5.split(deptIds, ",");
			userIdStr = Constants.getLikeSql("handler", String.valueOf(userId),
					",");
			for (int pp = 0; pp < tempUserId.length; pp++) {
				String te = tempUserId[pp];
				userIdStr += (" or " + Constants
						.getLikeSql("handler", te, ","));
			}
		}
		return userIdStr;
	}

	/**
	 * 返回用户所在部门id及该部门所有用户id拼成的字符串
	 * 
	 * @param userId
	 *            int
	 * @return String
	 */
	public String returnSelfDeptIdStr(int userId) {
		// Result starts with the user's dept_id followed by the ids of every user in that
		// department; dept 4 with users 10 and 11 gives "4,10,11".
		String deptIds = "";
		String selfDeptId = this.querySingleData(new StringBuffer().append(
				"select dept_id from ").append(
				tab.get("userInfo", "runadmin")).append(" where id=").append(
				userId).toString());
		String[] selfDeptManIds = this.queryColumn(new StringBuffer().append(
				"select id from ").append(tab.get("userInfo", "runadmin"))
				.append(" where dept_id=").append(
						IncString.formatInt(selfDeptId)).toString());
		deptIds = selfDeptId;
		if (selfDeptManIds != null) {
			for (int h = 0; h < selfDeptManIds.length; h++) {
				deptIds += ("," + selfDeptManIds[h]);
			}
		}
		return deptIds;
	}

	/**
	 * 返回当前用户的创建节点
	 * 
	 * @param userIds
	 *            String
	 * @param servName
	 *            String
	 * @param workFlowId
	 *            int
	 * @return List
	 */
	public List queryWFByUserIds(String userIds, String servName,
			int workFlowId) {
		// Uses onlySelf = true.
		return queryWFByUserIds(userIds, servName, workFlowId, true);
	}

	/**
	 * 返回当前用户的创建节点
	 * 
	 * @param userIds
	 *            String
	 * @param servName
	 *            String
	 * @param workFlowId
	 *            int
	 * @param onlySelf
	 *            boolean
	 * @return List
	 */
	public List queryWFByUserIds(String userIds, String servName,
			int workFlowId, boolean onlySelf) {
		// Returns GWDTO entries (task id, task name, role-member id) for tasks of one workflow;
		// userIds is an SQL fragment, or a comma list that TOTRACKTASKLIST turns into handler
		// conditions.
		PreparedConnection pConn = null;
		String copySQL = "";
		try {
			// A connection is taken before anything else, so every return below must close it.
			pConn = pool.getConnection();
		} catch (SQLException ex) {
			Log.error("查询单行得到连接时出错!原因: ".concat(String.valueOf(String
					.valueOf(ex))));
			return new ArrayList();
		}
		// A null servName yields an empty list after the connection is released.
		if (servName == null) {
			pConn.close();
			return new ArrayList();
		}
		servName = servName.toUpperCase();
		String q = "";
		int flag = -1;
		// TASKLIST appends userIds right after "and", so it must be a complete condition; status 6
		// and 9 rows are excluded.
		if (servName.equalsIgnoreCase("TASKLIST")) {
			q = new StringBuffer()
					.append(
							" select distinct l.currenttaskid as id1, t.name as name1, t.id as id2 from task t, gwlist l, workflow wf ")
					.append(" where l.workflowid=").append(workFlowId).append(
							" and t.workflowid=l.workflowid and t.id=l.currenttaskid and wf.id=l.workflowid and ").append(
							" l.status<>6 and l.status<>9 and wf.debug=0 and ")
					.append(userIds).append(" order by l.currenttaskid ").toString();
			flag = 4;
			// Counts the same user's rows in status 9 for copyNum.
			copySQL = new StringBuffer().append("select count(l.id) from gwlist l where l.workflowid=").append(workFlowId).append(" and ").append(userIds).append(" and l.status=9").toString();
		}
		if (servName.equalsIgnoreCase("TOTRACKTASKLIST")) {
			// With TRACE_TYPE 2 each comma-separated id becomes a handler condition joined by or,
			// so "3,9" becomes like(3) or like(9).
			if (ConfigInfo.TRACE_TYPE == 2) {
				String[] tempUserId = Md5.split(userIds, ",");
				userIds = "";
				for (int pp = 0; pp < tempUserId.length; pp++) {
					if (userIds.equals("")) {
						userIds = Constants.getLikeSql("handler",
								tempUserId[pp], ",");
					} else {
						userIds += (" or " + Constants.getLikeSql("handler",
								tempUserId[pp], ","));
					}
				}
			}
			// An empty id list adds no user filter at all.
			if (!userIds.equals("")) {
				userIds = new StringBuffer().append(" and (").append(userIds)
						.append(") ").toString();
			}
			q = new StringBuffer()
					.append(
							" select distinct l.currenttaskid as id1, t.name as name1, t.id as id2  from task t, gwlist l, workflow wf ")
					.append(" where l.workflowid= ").append(workFlowId).append(
							" and t.workflowid=l.workflowid and wf.id=l.workflowid and ").append(
							" t.id=l.currenttaskid and wf.debug=0 ").append(
							userIds).append(
							" and l.status<>6 and l.status<>9 and l.status<>18 order by l.currenttaskid")
					.toString();
			flag = 5;
		}
		// copyNum is updated only for TASKLIST and keeps its previous value otherwise.
		if (servName.equalsIgnoreCase("TASKLIST")) {
			copyNum = IncString.formatNull(this.querySingleData(copySQL), 0);
		}
		List list = new ArrayList();
		GWDTO gw = null;
		try {
			ResultSet rs = pConn.ExecQuery(q);
			while (rs.next()) {
				gw = new GWDTO();
				gw.setId(rs.getInt("id1"));
				gw.setName(rs.getString("name1"));
				// Both branches of this method set flag 4 or 5, so every entry built here gets its
				// id2 column.
				if (flag == 1 || flag == 4 || flag == 5) {
					gw.setRmId(rs.getInt("id2"));
				}
				list.add(gw);
			}
		} catch (SQLException e) {
			// A query error is printed and the entries read so far are still returned.
			System.err.println(e);
		} finally {
			pConn.close();
		}
		return list;
	}

	/**
	 * 校验授权信息是否合法
	 * 
	 * @return boolean
	 */
	public boolean SL() {
		// True only when the stored lasttime value has exactly eight characters and the number
		// derived from it equals the by2 column.
		boolean ifLegal = false;
		String lt = this.querySingleData(new StringBuffer().append("select lasttime from ").append(tab.get(d.s())).toString());
		String by2 = this.querySingleData(new StringBuffer().append("select by2 from ").append(tab.get(d.s())).toString());
		if (lt != null && lt.length() == 8) {
			int ye = IncString.formatInt(lt.substring(2, 4));
			int mo = IncString.formatInt(lt.substring(4, 6));
			int da = IncString.formatInt(lt.substring(6, 8));

			// With the three two-digit parts 5, 3 and 2 this gives 14000 + 25 + 9 + 2 + 5 * 1017 =
			// 19121.
			int he = 14000 + ye * 5 + mo * 3 + da * 1 + (mo + da) * 1017;
			int i_by2 = IncString.formatInt(by2);
			if (he == i_by2) {
				ifLegal = true;
			}
		}
		return ifLegal;
	}
	/**
	 * 获得RoleId
	 * 
	 * @param CurrentTaskID
	 *            int
	 * @param UserId_sess
	 *            int
	 * @param CurrentRoleID
	 *            int
	 * @param CurrentWorkflowID
	 * @return int
	 */
	public int queryRoleId(int CurrentTaskID, int UserId_sess,
			int CurrentRoleID, int CurrentWorkflowID) {
		// Finds a role the user holds on a task reached by an action from the current task in the
		// same workflow, excluding the current role; the first result of querySingleData decides
		// the value.
		String sql_v = new StringBuffer()
				.append("select distinct rm.roleid from  ")
				.append(tab.get("workflow", "runOffice")).append("  wf, ")
				.append(" ").append(tab.get("task", "runOffice")).append("  t, ")
				.append(" ").append(tab.get("action", "runOffice")).append("  ac, ")
				.append(" ").append(tab.get("role", "runOffice")).append("  r, ")
				.append(" ").append(tab.get("rolemember", "runOffice"))
				.append("  rm ").append(" where ac.workflowid= wf.id and ")
				.append(" ac.taskid=").append(CurrentTaskID).append(" and ")
				.append(" ac.totaskid=t.id and ").append(
						" t.workflowid=ac.workflowid and ").append(
						" t.roleid=rm.roleid and ").append(
						" rm.workflowid=t.workflowid and ").append(" rm.id= ")
				.append(UserId_sess).append(" and ").append(" rm.roleid <> ")
				.append(CurrentRoleID).append(" and ").append(" wf.id= ")
				.append(CurrentWorkflowID).toString();
		int roleid = -1;
		roleid = IncString.formatInt(this.querySingleData(sql_v));
		return roleid;
	}

	/**
	 * Writes a value containing a carriage return and a line feed into one row, reads it back and
	 * prints it with those characters shown as escape text.
	 */
	public static void main(String[] args) {
		Object pool = ConnectionPool.getPool();
		SubReadDataOP read = new SubReadDataOP(pool);

		String sql = "update GWPROCESS_48_2005 set controlvalue='ppppp\rHHHH\nZZZZZZ' where controlid=-1 ";
		read.ExecSql(sql);

		sql = "select controlvalue from GWPROCESS_48_2005 where  controlid=-1";
		String s = read.querySingleData(sql);

		// Each \r and \n is replaced by a visible backslash sequence so the output shows whether
		// the database kept them.
		char[] Arr = s.toCharArray();
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < Arr.length; i++) {
			char c = Arr[i];
			if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\n') {
				sb.append("\\n");
			} else {
				sb.append(c);
			}
		}

		System.out.println(sb.toString());

	}
}
