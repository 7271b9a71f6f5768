/*
 * Keeps department work records in a per-year table p_WorkList_<year> under runinfo, created by
 * the constructor if absent. It offers insert, update, delete and lookup by id or by month and
 * department. It also builds an XML department tree for a selection page and checks whether a user
 * may register or lead this work. Every write goes through string-built SQL, with values escaped
 * by doubling single quotes.
 */
package com.hr.message;

import com.hr.basic.ItemVar;
import com.hr.data.SubReadDataOP;
import com.hr.oa.ManagerOfDept;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

public class DeptWorkManager extends BaseDataOP {
	private String year="";
	private String placeholder="";
	/**
	 * Column order used by every read and write. id comes first; callers pass the other nine
	 * values, BeginTime through BeginMonth, in this order.
	 */
	private String fieldList="id,BeginTime,NameOrPlace,GueiMo,ChanJiaRen,Result," +
			"HowMoney,Deptid,UserId,BeginMonth";
	
	public DeptWorkManager(Object pool,String Year1){
		super(pool);
		year=Year1;
		createTableIfNotExists();
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * The ampersand is replaced first so the entities added afterwards are not escaped twice.
	 */
	private static String escapeXml(String s) {
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	/**
	 * Type 1 looks up a user name and type 2 a department name. A missing row or a null name gives
	 * "".
	 */
	public String getName(String id,int type){
		String sql="";
		if(type==1){
			sql="select Name from "+tab.get("UserInfo","runadmin")+" where id ='"+escapeSql(id)+"'";
		}
		else if(type==2){
			sql="select Name from "+tab.get("DeptInfo","runadmin")+" where id ='"+escapeSql(id)+"'";
		}
		String[] value=queryLine(sql);
		if(value==null)
			return "";
		if(value[0]==null)
			return "";
		return value[0];
	}
	/**
	 * value supplies the nine non-id columns in fieldList order; the id comes from nextId. For
	 * example, with max id 7, the row gets '8'.
	 */
	public void addWorkInfo(String[] value){
		String tablename=tab.get("p_WorkList_"+year,"runinfo");
		String sql="insert into "+tablename+"("+fieldList+")Values(";
		sql+="'"+nextId(tablename)+"'";
		for(int i=0;i<value.length;i++){
			sql+=",'"+escapeSql(value[i])+"'";
		}
		sql+=")";
		ExecSql(sql);
	}
	public void UpdateWorkInfo(String id,String[] Value){
		String tablename=tab.get("p_WorkList_"+year,"runinfo");
		String[] fieldarry=Md5.split(fieldList,",");
		String sql="update "+tablename+" set ";
		// Starting at 1 skips id, so Value[0] goes to BeginTime and Value[8] to BeginMonth. Only
		// the first pair is written without a leading comma.
		for(int i=1;i<fieldarry.length;i++){
			if(i==1){
				sql+=fieldarry[i]+"='"+escapeSql(Value[i-1])+"'";
			}	
			else{
				sql+=","+fieldarry[i]+"='"+escapeSql(Value[i-1])+"'";
			}
		}
		sql+=" where id='"+escapeSql(id)+"'";
		ExecSql(sql);
	}
	public void DeleteWork(String id){
		String tablename=tab.get("p_WorkList_"+year,"runinfo");
		String sql="delete "+tablename+" where id='"+escapeSql(id)+"'";
		ExecSql(sql);
	}
	public String[] getOneWorkInfo(String id){
		String tablename=tab.get("p_WorkList_"+year,"runinfo");
		String sql="select "+fieldList+" from "+tablename+" where id='"+escapeSql(id)+"'";
		return queryLine(sql);
	}
	public String[][] getOneMonthWorkInfo(String month,int deptId){
		String tablename=tab.get("p_WorkList_"+year,"runinfo");
		String sql="select "+fieldList+" from "+tablename+" where BeginMonth='"+escapeSql(month)+"' And Deptid='"+deptId+"'";
		return queryRowAndCol(sql);
	}
	/**
	 * Returns max(id)+1. An empty table (null max) gives 1, and any result below 1 is raised to 1.
	 */
	private int nextId(String tablename) {
		String sql = "select max(id) from " + tablename;
		String[] value = queryLine(sql);
		if (value == null)
			return 1;
		if (value[0] == null)
			return 1;
		int id = IncString.formatInt(value[0]) + 1;
		if (id < 1)
			id = 1;
		return id;
	}
	private void createTableIfNotExists() {
		// ifExistsTab is given the base name and schema, while the DDL uses the resolved name from
		// tab.get.
		if (ifExistsTab("p_WorkList_"+year, "runinfo"))
			return;
		String tablename = tab.get("p_WorkList_"+year, "runinfo");
		String sql = "CREATE TABLE " + tablename + " ("
				+ "       id int NOT NULL ,"
				+ "       BeginTime varchar (100) , "
				+ "       NameOrPlace varchar (1000) , "
				+ "       GueiMo varchar (100) ,"
				+ "       ChanJiaRen varchar (1000) , "
				+ "       Result varchar (1000)   ,"
				+ "       HowMoney varchar (100)  ,"
				+ "       Deptid int  ,"
				+ "       UserId int  ,"
				+ "       BeginMonth varchar (50)  ,"
				+ "       by1 varchar (100) ,"
				+ "       by2 varchar (100) , "
				+ "       by3 varchar (200) ,"
				+ "       by4 varchar (200) ,"
				+ "       by5 varchar (500) , "
				+ "       by6 varchar (500) , "
				+ "       by7 varchar (50) , "
				+ "       by8 varchar (50) ,"
				+ "       by9 varchar (50) , "
				+ "       primary key (id) ) ";

		ExecSql(sql);
	}
	public boolean isMessageAudit(int userId){
		SubReadDataOP sbuop=new SubReadDataOP(pool);
		return sbuop.queryOneItemPermit(ItemVar.workServiceCn, ItemVar.workRegister, ItemVar.permitName, userId);
	}
	public boolean isLingdao(int userId){
		SubReadDataOP sbuop=new SubReadDataOP(pool);
		ManagerOfDept md=new ManagerOfDept(pool);
		// Short-circuit: the permission lookup runs only for users who are not department
		// managers.
		return md.ifDeptManager(userId)||sbuop.queryOneItemPermit(ItemVar.workServiceCn, ItemVar.workHeader, ItemVar.permitName, userId);		
	}
	/**
	 * Recursively emits a List element for each child of the given department, ordered by
	 * tabindex. Columns 1 and 3 of select * are read as id and name, so this depends on DeptInfo's
	 * column order. A department without children becomes a self-closing element; otherwise its
	 * subtree is nested inside.
	 */
	public String getDeptNode(String strParentDeptId) {
		String sql = "select * from "
				+ tab.get("DeptInfo", "runadmin")
				+ " where superior_id='"
				+ escapeSql(strParentDeptId)
				+ "' order by tabindex";
		String sDeptXml = "";
		String[][] sResult = queryRowAndCol(sql);
		for (int i = 0; i < sResult.length; i++) {
			String deptId = sResult[i][1];
			String deptName = escapeXml(sResult[i][3]);
			String t_xml = getDeptNode(deptId);
			if (t_xml.length() == 0) {
				sDeptXml += "<List id='" + deptId + "' Name='" + deptName + "' URL='SelectYear.jsp?DeptId="+deptId+"' />";
			} else {
				sDeptXml += "<List id='" + deptId + "' Name='" + deptName + "' URL='SelectYear.jsp?DeptId="+deptId+"' >";
				sDeptXml += t_xml;
				sDeptXml += "</List>";
			}
		}
		return sDeptXml;
	}
	public String getDeptTree() {
		StringBuffer UserTree = new StringBuffer("<?xml version='1.0'?>");
		String sql = "select id,name from "
				+ tab.get("DeptInfo", "runadmin")
				+ " where superior_id='-1' order by tabindex";
		// queryLine takes one top-level department, the one with superior_id '-1', as the root.
		// Its name labels the root element and its id seeds the recursion.
		String[] sResult = queryLine(sql);
		UserTree.append("<root Name='" + escapeXml(sResult[1]) + "' URL='javascript:void(0)'>");
		UserTree.append(getDeptNode(sResult[0]));
		return UserTree.append("</root>").toString();
	}
	public static void main(String[] args) {
		// Constructing the manager is enough to create the year table if it does not exist.
		Object pool=ConnectionPool.getPool();
		new DeptWorkManager(pool,null);
	}
}
