/*
 * Builds the database schema and seed data for the office system. Each String[][] field describes
 * one table as rows of five strings: column name, type, size and two "0"/"1" flags, which
 * Constants.BuildCreateTabSql turns into CREATE TABLE text. The Create* methods go through one
 * database each, call createTab only when BaseDataOP.ifExistsTab reports a table missing, and run
 * that table's *Init seeder right after creating it, so seed rows are written once. init drives
 * the whole build and, on ConfigInfo.currentDBType 2, first creates the physical databases with
 * createDB. Several seeders branch on the same type and leave auto-numbered ID columns out of
 * their INSERT on type 2.
 */
package com.hr.table;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.io.File;

/**
 * Every member is static, so the class is used without instances. The column tables are public,
 * non-final arrays, so code elsewhere can read or replace their rows before createTab turns them
 * into SQL.
 */
public class TabField{
	/*******************RunAdmin库********************/
	/***创建中间件库***/
	public static void CreateRunAdmin(BaseDataOP op){
		/**程序用过渡表***/
		//1)
		if(!op.ifExistsTab("TableIndex","runadmin")){
			// TableIndex is created and seeded first in this method. Its seed rows only name other
			// tables as strings, so DEPTINFO, USERINFO and the runInfo tables p_Catalog and
			// UserPage do not need to exist yet.
			createTab("runadmin","TableIndex",TableIndex,op);
			// Each seeder in this method runs only inside the branch that has just created its
			// table. A second run of CreateRunAdmin skips both steps for existing tables and
			// inserts no duplicate seed rows. By the same rule, a table that exists but is empty
			// is not seeded again.
			TableIndexInit(op);
		} 
		//2)
		if(!op.ifExistsTab("DEPTINFO","runadmin")){
			// DEPTINFO gets its one root department row from DEPTINFOInit. That row's ID, 1 on
			// type 1, is why TableIndexInit stores MaxId 2 for DEPTINFO.
			createTab("runadmin","DEPTINFO",DEPTINFO,op);
			DEPTINFOInit(op);
		}
		//3)
		if(!op.ifExistsTab("GRANTCOPY","runadmin")) createTab("runadmin","GRANTCOPY",GRANTCOPY,op);
		//4)
		if(!op.ifExistsTab("GRANTINFO","runadmin")) createTab("runadmin","GRANTINFO",GRANTINFO,op);
		//5)
		if(!op.ifExistsTab("GRANTINFOBAK","runadmin")) createTab("runadmin","GRANTINFOBAK",GRANTINFOBAK,op);
		//6)
		if(!op.ifExistsTab("GROUPINFO","runadmin")) createTab("runadmin","GROUPINFO",GROUPINFO,op);
		//7)
		if(!op.ifExistsTab("GROUPLIST","runadmin")) createTab("runadmin","GROUPLIST",GROUPLIST,op);
		//8)
		if(!op.ifExistsTab("GROUPUSERINFO","runadmin")) createTab("runadmin","GROUPUSERINFO",GROUPUSERINFO,op);
		//9)
		if(!op.ifExistsTab("GROUPUSERLIST","runadmin")) createTab("runadmin","GROUPUSERLIST",GROUPUSERLIST,op);
		// FUNCTIONINFO is checked and seeded between GROUPUSERLIST and INCHARGEDEFINE. Its
		// Service_ID values 1 to 6 are the same numbers that SYSINFOInit and USERACTIONINFOInit
		// write into their own Service_ID columns, so the three seeders describe one set of
		// functions.
		if(!op.ifExistsTab("FUNCTIONINFO","runadmin")){
			createTab("runadmin","FUNCTIONINFO",FUNCTIONINFO,op);
			FUNCTIONINFOInit(op);
		}
		//10) 
		if(!op.ifExistsTab("INCHARGEDEFINE","runadmin")) createTab("runadmin","INCHARGEDEFINE",INCHARGEDEFINE,op);
		//11)
		if(!op.ifExistsTab("INFORTYPE","runadmin")) createTab("runadmin","INFORTYPE",INFORTYPE,op);
		//12) 
		if(!op.ifExistsTab("INFORTYPEVALUE","runadmin")) createTab("runadmin","INFORTYPEVALUE",INFORTYPEVALUE,op);
		//13)
		if(!op.ifExistsTab("INFORTYPEVALUEYPE","runadmin")) createTab("runadmin","INFORTYPEVALUEYPE",INFORTYPEVALUEYPE,op);
		//14) 
		if(!op.ifExistsTab("LOGINFO","runadmin")) createTab("runadmin","LOGINFO",LOGINFO,op);
		//15)
		if(!op.ifExistsTab("ManagerOfDept","runadmin")) createTab("runadmin","ManagerOfDept",ManagerOfDept,op);
		//16)
		if(!op.ifExistsTab("personGroupList","runadmin")) createTab("runadmin","personGroupList",personGroupList,op);
		//17)
		if(!op.ifExistsTab("personGroupUserList","runadmin")) createTab("runadmin","personGroupUserList",personGroupUserList,op);
		//18)
		if(!op.ifExistsTab("SESSION_TEMP","runadmin")) createTab("runadmin","SESSION_TEMP",SESSION_TEMP,op);
		//19)
		if(!op.ifExistsTab("SYS_DEFINE","runadmin")) createTab("runadmin","SYS_DEFINE",SYS_DEFINE,op);
		//20)
		if(!op.ifExistsTab("SYS_MAPPING","runadmin")) createTab("runadmin","SYS_MAPPING",SYS_MAPPING,op);
		//21)
		if(!op.ifExistsTab("SYSINFO","runadmin")){
			// SYSINFO's ID column is auto-numbered in its definition, yet SYSINFOInit supplies IDs
			// from 101 upward on every database type except 2.
			createTab("runadmin","SYSINFO",SYSINFO,op);
			SYSINFOInit(op);
		}
		//22)
		if(!op.ifExistsTab("USERACTIONINFO","runadmin")) {
			// USERACTIONINFO is seeded with fixed Class_ID values 1 to 8 on types other than 2.
			// USERACTIONINFOInit shows why skipped optional modules leave gaps in those numbers.
			createTab("runadmin","USERACTIONINFO",USERACTIONINFO,op);
			USERACTIONINFOInit(op);
		}
		//23)
		if(!op.ifExistsTab("SYSTEMINFORMATION","runadmin")) createTab("runadmin","SYSTEMINFORMATION",SYSTEMINFORMATION,op);
		//24)
		if(!op.ifExistsTab("USERINFO","runadmin")){
			// USERINFO is created last and seeded with one account row. Its ID 10001 on type 1 is
			// one below the MaxId 10002 that TableIndexInit records for USERINFO.
			createTab("runadmin","USERINFO",USERINFO,op);
			USERINFOInit(op);
		}
	}
	//DEPTINFO(部门表)
	public static String[][] DEPTINFO={ 
			{"Superior_ID", Constants.fieldTypeNumber,"10","0","0"},//上级ID~~~~~~~~~
			{"ID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},//ID（自动编号）
			{"Hierarchy", "varchar","255","1","0"},//层次~~~~~~~~~~~~~
			{"Name", "varchar","120","0","0"},//单位名称~~~~~~~~~~~~~~~~~~~~~~
			{"Description", Constants.fieldTypetext,"16","1","0"},//单位简介
			{"Country", "varchar","20","1","0"},
			{"State", "varchar","20","1","0"},
			{"City", "varchar","20","1","0"},
			{"ZipCode", "varchar","6","1","0"},
			{"Address", "varchar","255","1","0"},
			{"Office", "varchar","255","1","0"},
			{"Manager", "varchar","255","1","0"},
			{"Assistant", "varchar","255","1","0"},
			{"Phone", "varchar","20","1","0"},
			{"Fax", "varchar","20","1","0"},
			{"Photo", Constants.fieldTypeImage,"16","1","0"},//头像
			{"PhotoType", "varchar","10","1","0"},
			{"TabIndex", Constants.fieldTypeNumber,"10","1","0"},//排序号~~~~~~~~~~
			{"isinnersysorg", Constants.fieldTypeInt,"10","1","0"}//1 单位内部机构, 2 公司
	};	
	/**
	 * Inserts the single root row of DEPTINFO: Superior_ID -1, Hierarchy '0000', TabIndex 1, and a
	 * Name taken from ConfigInfo.oaaaa_user. Type 1 writes ID 1 explicitly. Type 2 lists no ID
	 * column, so the auto-numbered ID declared in DEPTINFO supplies it. The table name is resolved
	 * through tab.get with the runadmin database, unlike the runoffice seeders, which use bare
	 * names.
	 */
	public static void DEPTINFOInit(BaseDataOP op){
		String sql="";
		// The two branches differ only in the ID column. Column list and VALUES list must stay in
		// step: the type 1 statement has five columns and five values, the type 2 one four of
		// each.
		if(ConfigInfo.currentDBType==1)
			sql="insert into "+tab.get("DEPTINFO", "runadmin")+" ( Superior_ID , id ,Hierarchy, Name , TabIndex ) "+
			"values( -1 , 1 ,'0000', '"+ConfigInfo.oaaaa_user+"' , 1 ) ";
		if(ConfigInfo.currentDBType==2)
			sql="insert into "+tab.get("DEPTINFO", "runadmin")+" ( Superior_ID ,Hierarchy, Name , TabIndex ) "+
			"values( -1 ,'0000', '"+ConfigInfo.oaaaa_user+"' , 1 ) ";			
		// Runs the one statement chosen above; only types 1 and 2 assign it.
		op.ExecSql(sql);
	}
	//GRANTCOPY， 9
	public static String[][] GRANTCOPY={
		{"Type", Constants.fieldTypeNumber,"10","0","1"},
		{"ID",Constants.fieldTypeNumber,"10","0","1"},
		{"IsService", Constants.fieldTypeNumber,"10","0","1"},
		{"Item_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"Class_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"FromEmployee", Constants.fieldTypeNumber,"10","0","0"},
		{"FromDepartment", Constants.fieldTypeNumber,"10","0","0"},
		{"FromGroup", Constants.fieldTypeNumber,"10","0","0"},
		{"FromSupervise", Constants.fieldTypeNumber,"10","0","0"}};
	//GRANTINFO , 9
	public static String[][] GRANTINFO={
		{"Type", Constants.fieldTypeNumber,"10","0","1"},
		{"ID",Constants.fieldTypeNumber,"10","0","1"},
		{"IsService", Constants.fieldTypeNumber,"10","0","1"},
		{"Item_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"Class_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"FromEmployee", Constants.fieldTypeNumber,"10","0","0"},
		{"FromDepartment", Constants.fieldTypeNumber,"10","0","0"},
		{"FromGroup", Constants.fieldTypeNumber,"10","0","0"},
		{"FromSupervise", Constants.fieldTypeNumber,"10","0","0"}};
	//GRANTINFOBAK  ， 9
	public static String[][] GRANTINFOBAK={
		{"Type", Constants.fieldTypeNumber,"10","0","1"},
		{"ID",Constants.fieldTypeNumber,"10","0","1"},
		{"IsService", Constants.fieldTypeNumber,"10","0","1"},
		{"Item_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"Class_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"FromEmployee", Constants.fieldTypeNumber,"10","0","0"},
		{"FromDepartment", Constants.fieldTypeNumber,"10","0","0"},
		{"FromGroup", Constants.fieldTypeNumber,"10","0","0"},
		{"FromSupervise", Constants.fieldTypeNumber,"10","0","0"}};
	//GROUPINFO  用户组定义，3
	public static String[][] GROUPINFO={
		{"Group_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"Group_Name", "varchar","200","0","0"},
		{"Detail", Constants.fieldTypetext,"16","1","0"}};
	//GROUPLIST  部门组定义，3
	public static String[][] GROUPLIST={
		{"Group_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"Group_Name", "varchar","200","0","0"},
		{"Detail", Constants.fieldTypetext,"16","1","0"},
		{"tabindex", Constants.fieldTypeNumber,"10","1","0"},
		{"orgid", Constants.fieldTypeNumber,"10","1","0"},
		{"by0", "varchar","200","1","0"},
		{"by1", "varchar","200","1","0"}};
	//GROUPUSERINFO 2
	public static String[][] GROUPUSERINFO={
		{"Group_ID", Constants.fieldTypeNumber,"10","0","0"},
		{"User_list", Constants.fieldTypetext,"16","1","0"}};
	//GROUPUSERLIST 2
	public static String[][] GROUPUSERLIST={
		{"Group_ID", Constants.fieldTypeNumber,"10","0","0"},
		{"User_list", Constants.fieldTypetext,"16","1","0"}};
	//FUNCTIONINFO(功能定义) 5
	public static String[][] FUNCTIONINFO={
		{"Service_ID",Constants.fieldTypeNumber,"10","0","1"},// 功能ID
		{"Name", "varchar","100","0","0"},//功能名~~~~~~~~
		{"Description", "varchar","1000","1","0"},//功能说明
		{"TabIndex",Constants.fieldTypeInt,"9","0","0"},//排列次序
		{"Url", "varchar","50","1","0"}}; //url地址
	/**
	 * Seeds the function list. Rows 1 to 3 are written on every run; rows 4 to 6 only when the
	 * MEETING, CAR or MAINPAGE flag in UserVar is on. TabIndex equals Service_ID in every row, for
	 * example '4' and '4' in the meeting row. The IDs are quoted strings although Service_ID is
	 * numeric, so the conversion is left to the database.
	 */
	public static void FUNCTIONINFOInit(BaseDataOP op){
		String sql="";
		sql="insert into "+tab.get("FUNCTIONINFO", "runadmin")+"(Service_ID,Name,TabIndex)"+
			"values('1','公文管理系统','1')";
		// Each statement is executed as soon as it is built, because the same sql variable is
		// overwritten for the next row.
		op.ExecSql(sql);
		sql="insert into "+tab.get("FUNCTIONINFO", "runadmin")+"(Service_ID,Name,TabIndex)"+
			"values('2','信息发布系统','2')";
		op.ExecSql(sql);
		sql="insert into "+tab.get("FUNCTIONINFO", "runadmin")+"(Service_ID,Name,TabIndex)"+
			"values('3','公文管理员','3')";	
		op.ExecSql(sql);
		// The same three flags gate rows in SYSINFOInit and USERACTIONINFOInit. With MEETING on,
		// all three tables get a Service_ID 4 row; with it off, none do. Each seeder reads the
		// flag itself.
		if(UserVar.getbVal("MEETING")){
			sql="insert into "+tab.get("FUNCTIONINFO", "runadmin")+"(Service_ID,Name,TabIndex)"+
			"values('4','会议管理系统','4')";
		// ExecSql sits inside the braces. Outside them, a disabled module would run the previous
		// row's statement again and insert a duplicate.
		op.ExecSql(sql);
		}
		// CAR adds Service_ID 5. The flags are independent, so a run with CAR on and MEETING off
		// yields Service_IDs 1, 2, 3 and 5.
		if(UserVar.getbVal("CAR")){
			sql="insert into "+tab.get("FUNCTIONINFO", "runadmin")+"(Service_ID,Name,TabIndex)"+
			"values('5','车辆管理系统','5')";
		op.ExecSql(sql);
		}
		// MAINPAGE adds Service_ID 6, the highest ID this seeder can write. That is one less than
		// the MaxId 7 that TableIndexInit stores for FUNCTIONINFO, whether or not the optional
		// rows were written.
		if(UserVar.getbVal("MAINPAGE")){
			sql="insert into "+tab.get("FUNCTIONINFO", "runadmin")+"(Service_ID,Name,TabIndex)"+
			"values('6','部门主页','6')";
		op.ExecSql(sql);
		}
		
	} 
	//INCHARGEDEFINE(人员定义)  2
	public static String[][] INCHARGEDEFINE={
		{"Employee_ID", Constants.fieldTypeNumber,"10","0","1"},//人员ID
		{"Department_ID",Constants.fieldTypeInt,"10","0","1"}};//部门ID
	//INFORTYPE(信息分类定义)  3
	public static String[][] INFORTYPE={
		{"Class_ID",Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},//类别ID(自动编号)~~~~~~~~
		{"Type_Name", "varchar","100","0","0"},//类别名~~~~~~~~
		{"Detail", Constants.fieldTypetext,"16","1","0"}};//详细说明
	//INFORTYPEVALUE(值类型定义表)  4
	public static String[][] INFORTYPEVALUE={
		{"Class_ID",Constants.fieldTypeInt,"10","0","1"},//类别ID~~~~~~~~
		{"Value_ID",Constants.fieldTypeInt,"10","0","1"},//值ID~~~~~~~~
		{"Name", "varchar","100","0","0"},//值名称~~~~~~~~
		{"Detail", Constants.fieldTypetext,"16","1","0"}};//详细说明
	//INFORTYPEVALUEYPE(值数据定义) 4
	public static String[][] INFORTYPEVALUEYPE={
		{"Class_ID",Constants.fieldTypeInt,"10","0","1"},//类别ID~~~~~~~~
		{"Value_ID",Constants.fieldTypeInt,"10","0","1"},//值ID~~~~~~~~
		{"Name", "varchar","100","0","0"},//值名称~~~~~~~~
		{"Detail", "varchar","4000","1","0"}};//详细说明
	//LOGINFO(操作记录表) 11
	public static String[][] LOGINFO={
		{"IP", "varchar","16","0","0"},//操作记录表~~~~~~~~~~~~
		{"Account", "varchar","50","0","0"},//操作记录表~~~~~~~~~~~~~
		{"Password", "varchar","50","1","0"},//操作记录表~~~~~~~~~~~~~
		{"LogYear", Constants.fieldTypeInt,"5","0","0"},//操作记录表~~~~~~~~~~~~~
		{"LogMonth", Constants.fieldTypeInt,"2","0","0"},//操作记录表~~~~~~~~~~~~~
		{"LogDay", Constants.fieldTypeInt,"2","0","0"},//操作记录表~~~~~~~~~~~~~
		{"LogHour", Constants.fieldTypeInt,"2","0","0"},//操作记录表~~~~~~~~~~~~~
		{"LogMinute", Constants.fieldTypeInt,"2","0","0"},//操作记录表~~~~~~~~~~~~~
		{"LogSecond", Constants.fieldTypeInt,"2","0","0"},//操作记录表~~~~~~~~~~~~~
		{"AccessFile", "varchar","50","0","0"},//操作记录表~~~~~~~~~~~~~
		{"Finish", Constants.fieldTypeInt,"10","1","0"}};
	//用户组主管表
	public static String[][] ManagerOfDept={ 
		{"lsh", Constants.fieldTypeNumber+"(9) "+Constants.fieldIncrease,"9","0","1"},
		{"dept_id", Constants.fieldTypeNumber,"9","0","0"},
		{"user_id", Constants.fieldTypeNumber,"9","1","0"},
		{"devolve_id", "varchar","9","1","0"},
		{"bz", "varchar","50","1","0"},
		{"starttime", Constants.fieldTypeNumber,"18","1","0"},
		{"endtime", Constants.fieldTypeNumber,"18","1","0"},
		{"by1", Constants.fieldTypeNumber,"9","1","0"}};

	//personGroupList 个人用户组定义，4
	public static String[][] personGroupList={
		{"Group_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"Group_Name", "varchar","200","0","0"},
		{"Detail", Constants.fieldTypetext,"16","1","0"},
		{"userid", "varchar","10","1","0"}
	};
	//2
	public static String[][] personGroupUserList={
		{"Group_ID", Constants.fieldTypeNumber,"10","0","1"},
		{"User_list", Constants.fieldTypetext,"16","1","0"}};	
	/*
	 * 会话临时表 
	 * 1,session_id   2,conn_id  3,user_id  4,loginIP  5,loginTime 6，by1  7,by2  8,by3  9,by4  10,by5  11,by6  12,by7
	 * 
	 */
	public static String[][] SESSION_TEMP={
		{"session_id", "varchar","50","0","1"},
		{"conn_id", "varchar","50","1","0"},
		{"user_id", Constants.fieldTypeNumber,"18","0","0"},
		{"loginIP", "varchar","50","1","0"},
		{"loginTime", "varchar","50","1","0"},
		{"by1", "varchar","50","1","0"},
		{"by2", "varchar","50","1","0"},
		{"by3", "varchar","50","1","0"},
		{"by4", "varchar","50","1","0"},
		{"by5", "varchar","50","1","0"},
		{"by6", "varchar","50","1","0"},
		{"by7", "varchar","50","1","0"}
	};

/********************  系统扩展表   *******************************/

	/* 系统定义表-- 扩展系统定义表(整个系统中要和第三方合作的系统定义) 
	 * 1）ID 2) URL 3) 功能模块名称  4)	FORM_USERNAME
	 * 5)	FORM_USERPWD 6)	DESCRIPTION  7)	DBNAME  8)	POLICY
	 */
	public static String[][] SYS_DEFINE={ 
				{"ID", Constants.fieldTypeNumber, "10", "0", "1"},
				
				{"URL", "varchar", "500", "1", "0"},//调用URL  POLICY=拥有权限(逗号分隔,优先级别1客户端),ID号
				{"NAME", "varchar", "50", "1", "0"},
				
				{"FORM_USERNAME", "varchar", "500", "1", "0"},//登录名称
				{"FORM_USERPWD", "varchar", "500", "1", "0"},//登录密码
				
				{"DESCRIPTION", "varchar", "500", "1", "0"},//简要介绍
				{"DBNAME", "varchar", "50", "1", "0"},
				{"POLICY",Constants.fieldTypeNumber, "10", "1", "0"},//默认值访问权限,逗号分隔,
				
				//拥有权限(逗号分隔,优先级别1客户端,2部门,3个人),ID号						
				{"BY1", Constants.fieldTypeNumber, "10", "1", "0"},					
				{"BY2", Constants.fieldTypeNumber, "10", "1", "0"},
				
				{"BY3", Constants.fieldTypeNumber, "18", "1", "0"},//创建时间
				{"BY4", "varchar", "500", "1", "0"},//存储路径
				{"BY5", "varchar", "1000", "1", "0"},
				{"BY6", "varchar", "1000", "1", "0"}
	};
	
	/*
	 *系统映射表    扩展系统定义表(整个系统中要和第三方合作的系统定义) 
	 * 1）ID 2)  SYS_ID  3) USER_ID 4)	USERNAME   5)	USERPWD 
	 * 6)	BY1   7)	BY2    8)	BY3  9)BY4  10)BY5   11)BY6
	 *(为用户对应的相应系统的信息值如用户在第三方系统中的相应号码用户名和认证密码)	 
	 */
	public static String[][] SYS_MAPPING={ 
				{"ID", Constants.fieldTypeNumber, "10", "0", "1"},
				
				{"SYS_ID", Constants.fieldTypeNumber, "10", "0", "0"},//系统ID
				{"USER_ID", Constants.fieldTypeNumber, "10", "0", "0"},//用户ID
				
				{"USERNAME", "varchar", "500", "1", "0"},
				{"USERPWD", "varchar", "500", "1", "0"},

				{"BY1", Constants.fieldTypeNumber, "10", "1", "0"},//预留
				{"BY2", Constants.fieldTypeNumber, "10", "1", "0"},

				{"BY3", Constants.fieldTypeNumber, "18", "1", "0"},//预留
				{"BY4", Constants.fieldTypeNumber, "18", "1", "0"},

				{"BY5", "varchar", "1000", "1", "0"},
				{"BY6", "varchar", "1000", "1", "0"}

	};

	//SYSINFO表
	public static String[][] SYSINFO={
		{"Service_ID", Constants.fieldTypeNumber,"9","0","0"},
		{"Superior_ID", Constants.fieldTypeNumber,"10","0","0"},
		{"ID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},
		{"Name", "varchar","100","0","0"},
		{"Description", Constants.fieldTypetext,"16","1","0"},
		{"Node", "varchar","255","1","0"},
		{"NodeType", Constants.fieldTypeNumber,"10","1","0"},
		{"IsExpanded", Constants.fieldTypeNumber,"10","1","0"},
		{"Target", "varchar","20","1","0"},
		{"TabIndex", Constants.fieldTypeInt,"10","0","0"},
		{"orgId", Constants.fieldTypeInt,"10","1","0"}//所属单位
	};
	/**
	 * Seeds the SYSINFO menu rows: seven under Service_ID 1, two under Service_ID 3, and one each
	 * for Service_IDs 4, 5 and 6 when MEETING, CAR or MAINPAGE is on. Every row has Superior_ID 0,
	 * NodeType 1 and IsExpanded 0, and TabIndex starts again at 1 within each Service_ID. Each
	 * insert is built from the shared field and valStr strings, so the ID column and its value
	 * appear or disappear together.
	 */
	public static void SYSINFOInit(BaseDataOP op){
		// This default column list is for type 2, where the auto-numbered column fills ID. The
		// VALUES order of every insert must follow this list.
		String field="Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex";
		String valStr="";
		// ID counter. It is incremented before each insert, so the first row gets 101 and the nine
		// fixed rows use 101 to 109.
		int val=100;
		// Any type other than 2, not only type 1, lists ID explicitly. It is placed third to match
		// where valStr is spliced into each VALUES list.
		if(ConfigInfo.currentDBType!=2)
			field="Service_ID,Superior_ID,ID,Name,NodeType,IsExpanded,TabIndex";
		String sql="";
		val+=1;
		// valStr carries its own leading comma, e.g. ',101', so it drops into
		// VALUES('1','0'<here>,'新业务',...) right after Superior_ID.
		valStr=","+val;
		// On type 2 the ID value is removed together with the column, leaving six columns and six
		// values. Leaving ',101' in would give seven values for six columns.
		if(ConfigInfo.currentDBType==2) valStr="";
		// First row, type 1 example: values('1','0',101,'新业务','1','0','1') against
		// Service_ID,Superior_ID,ID,Name,NodeType,IsExpanded,TabIndex.
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('1','0'"+valStr+",'新业务','1','0','1')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('1','0'"+valStr+",'待办任务','1','0','2')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('1','0'"+valStr+",'任务跟踪','1','0','3')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('1','0'"+valStr+",'文件录入','1','0','4')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('1','0'"+valStr+",'文件查询','1','0','5')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('1','0'"+valStr+",'文件维护','1','0','6')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('1','0'"+valStr+",'文件归档','1','0','7')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		// The Service_ID 3 rows start TabIndex again at 1. Their IDs are 108 and 109.
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('3','0'"+valStr+",'超级','1','0','1')";
		op.ExecSql(sql);
		val+=1;
		valStr=","+val;
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('3','0'"+valStr+",'部门','1','0','2')";
		op.ExecSql(sql);
		// val moves only inside an enabled branch, so optional IDs stay consecutive. All three
		// flags on gives 110, 111 and 112; only CAR on gives the CAR row 110.
		if(UserVar.getbVal("MEETING")){
			val+=1;
			valStr=","+val;
			if(ConfigInfo.currentDBType==2) valStr="";
			// The Name here is a value read from ItemVar and placed between quotes, not a literal.
			// The CAR and MAINPAGE rows below follow the same pattern.
			sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('4','0'"+valStr+",'"+ItemVar.meetingVerify+"','1','0','1')";
			op.ExecSql(sql);
		}	
		if(UserVar.getbVal("CAR")){
			val+=1;
			valStr=","+val;
			if(ConfigInfo.currentDBType==2) valStr="";
			sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('5','0'"+valStr+",'"+ItemVar.carVerify+"','1','0','2')";
			op.ExecSql(sql);
		}
		// The MAINPAGE row takes the next val after any enabled MEETING and CAR rows, so its ID is
		// at most 112.
		if(UserVar.getbVal("MAINPAGE")){
			val+=1;
			valStr=","+val;
			if(ConfigInfo.currentDBType==2) valStr="";
			sql="insert into "+tab.get("SYSINFO", "runadmin")+" ("+field+") values('6','0'"+valStr+",'"+ItemVar.deptHomePermitModi+"','1','0','2')";
			op.ExecSql(sql);		
		}
	}  
	//USERACTIONINFO(用户操作定义表)
	public static String[][] USERACTIONINFO={ 
				{"Service_ID", Constants.fieldTypeInt, "10", "0", "1"},
				//class_id
				{"Class_ID", Constants.fieldTypeInt+" "+Constants.fieldIncrease, "10", "0", "1"},
				{"Name", "varchar", "200", "0", "0"},
				{"Description", Constants.fieldTypetext, "16", "1", "0"}
	};
	/**
	 * Seeds the actions each function offers. Service_ID 1 gets '处理', Service_ID 2 gets three
	 * actions, Service_ID 3 one, and Service_IDs 4 to 6 one each when their flag is on. Unlike
	 * SYSINFOInit, the Class_ID values are fixed per row rather than counted, so they do not shift
	 * when optional rows are skipped. The database name passed to tab.get is written 'RUNADMIN'
	 * here, while the other runadmin seeders pass 'runadmin'.
	 */
	public static void USERACTIONINFOInit(BaseDataOP op){
		String sql="";
		String field="Service_ID,Name";
		String valStr="";
		// Same rule as SYSINFOInit: any type but 2 writes Class_ID explicitly. It sits second in
		// the column list, where valStr is spliced into VALUES.
		if(ConfigInfo.currentDBType!=2)
			field="Service_ID,Class_ID,Name";
		// ',1' becomes the Class_ID value after Service_ID '1'. On type 2 the next line empties
		// it, so two columns meet two values.
		valStr=",1";
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('1'"+valStr+",'处理')";
		op.ExecSql(sql);
		valStr=",2";
		if(ConfigInfo.currentDBType==2) valStr="";
		// Service_ID 2 has three action rows, with Class_IDs 2, 3 and 4, all sharing the same
		// Service_ID.
		sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('2'"+valStr+",'发布')";
		op.ExecSql(sql);	
		valStr=",3";
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('2'"+valStr+",'审核')";
		op.ExecSql(sql);	
		valStr=",4";
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('2'"+valStr+",'清理')";
		op.ExecSql(sql);	
		valStr=",5";
		if(ConfigInfo.currentDBType==2) valStr="";
		sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('3'"+valStr+",'处理')";
		op.ExecSql(sql);
		// The optional Class_IDs are hard-coded as 6, 7 and 8. With MEETING off and CAR on, the
		// CAR row gets 7 and no row has 6. On type 2 the column's auto-number picks the value
		// instead.
		if(UserVar.getbVal("MEETING")){
			valStr=",6";
			if(ConfigInfo.currentDBType==2) valStr="";
			sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('4'"+valStr+",'处理')";
			op.ExecSql(sql);
		}
		if(UserVar.getbVal("CAR")){
			valStr=",7";
			if(ConfigInfo.currentDBType==2) valStr="";
			sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('5'"+valStr+",'处理')";
			op.ExecSql(sql);
		}
		if(UserVar.getbVal("MAINPAGE")){
			valStr=",8";
			if(ConfigInfo.currentDBType==2) valStr="";
			sql="insert into "+tab.get("USERACTIONINFO", "RUNADMIN")+" ("+field+") values('6'"+valStr+",'处理')";
			op.ExecSql(sql);
		}
	}
	//SYSTEMINFORMATION(系统默认值)
	public static String[][] SYSTEMINFORMATION={ 
				{"Class_ID", Constants.fieldTypeNumber, "10", "0", "0"},

				{"Value_ID", Constants.fieldTypeNumber, "10", "0", "0"},//数值ID
				{"Description", Constants.fieldTypetext, "16", "1", "0"}
	};
	//公用临时表   表名   最大id
	//TableIndex
	public static String[][] TableIndex={ 
				{"TableName","varchar","30","1","0"},//表名
				{"MaxId","varchar","30","1","0"},//最大id
				{"description","varchar","30","1","0"}};
	 /**
	  * Records a MaxId for each table, stored as a string. Each value is one more than the largest
	  * ID the matching seeder writes on type 1: DEPTINFO 1 gives 2, USERINFO 10001 gives 10002,
	  * p_Catalog 1 to 7 gives 8, UserPage 1 gives 2, FUNCTIONINFO up to 6 gives 7. Changing a
	  * seeder's IDs means changing the number here too.
	  */
	 public static void TableIndexInit(BaseDataOP op){
		String sql="";
		// Pairs of table name and MaxId. Names are upper-cased before insertion, so 'deptInfo' is
		// stored as 'DEPTINFO' and 'p_Catalog' as 'P_CATALOG'.
		String[][] tabinfo={{"deptInfo","2"},{"userInfo","10002"},{"p_Catalog","8"},
				{"UserPage","2"},{"FUNCTIONINFO","7"}}; 
		for(int i=0;i<tabinfo.length;i++){
			sql="insert into "+tab.get("TableIndex", "RunAdmin")+
				" (TableName,MaxId) Values('"+tabinfo[i][0].toUpperCase()+"','"+tabinfo[i][1]+"')";
		    // One insert per pair, five in all, each run as soon as it is built.
		    op.ExecSql(sql);	
		}
	 }
	 
	//USERINFO
	public static String[][] USERINFO={ 
				{"Dept_ID", Constants.fieldTypeInt, "10", "0", "0"},
				{"Name", "varchar", "20", "0", "0"},
				{"ID", Constants.fieldTypeInt+" "+Constants.fieldIncrease10000, "10", "0", "1"},
				{"Description", Constants.fieldTypetext, "16", "1", "0"},
				{"Email", "varchar", "60", "0", "0"},
				{"Headship", "varchar", "50", "1", "0"},
				{"ProfessionalTitle", "varchar", "60", "1", "0"},
				{"Status", "varchar", "20", "1", "0"},
				{"Sex", "varchar", "2", "1", "0"},
				{"Birthday", Constants.fieldDateTime, "23", "1", "0"},
				{"BirthPlace", "varchar", "500", "1", "0"},
				{"Country", "varchar", "20", "1", "0"},
				{"Nation", "varchar", "20", "1", "0"},
				{"Province", "varchar", "20", "1", "0"},
				{"City", "varchar", "20", "1", "0"},
				{"OfficeAddress", "varchar", "500", "1", "0"},
				{"OfficePhone", "varchar", "20", "1", "0"},
				{"OfficeZipCode", "varchar", "6", "1", "0"},
				{"Fax", "varchar", "20", "1", "0"},
				{"HomePhone", "varchar", "20", "1", "0"},
				{"HomeAddress", "varchar", "500", "1", "0"},
				{"Mobile", "varchar", "20", "1", "0"},
				{"BP", "varchar", "20", "1", "0"},//寻呼机
				{"PublicKey", "varchar", "20", "1", "0"},	
				{"PrivateKey", "varchar", "20", "1", "0"},
				{"PoliticStatus", "varchar", "50", "1", "0"},//政治面貌
				{"MacAddress", "varchar", "17", "1", "0"},//mac地址
				{"AcademicTitle", "varchar", "30", "1", "0"},//职称
				{"EducationRecord", "varchar", "10", "1", "0"},//学历
				{"Photo", Constants.fieldTypeImage, "16", "1", "0"},//头像
				{"PhotoType", "varchar", "10", "1", "0"},
				{"TabIndex", Constants.fieldTypeInt, "10", "1", "0"},
	            {"PartyTime", Constants.fieldDateTime, "23", "1", "0"},
	            {"WorkTime",Constants.fieldDateTime, "23", "1", "0"},
	            {"School",  "varchar", "50", "1", "0"},
	            {"Speciality",  "varchar", "50", "1", "0"},
	            {"ngw",  Constants.fieldTypeInt, "10", "1", "0"},//常看公文目录id
	            {"nbbs",  Constants.fieldTypeInt, "10", "1", "0"},//常看论坛目录id
	            {"nemail",  Constants.fieldTypeInt, "10", "1", "0"},//常看email目录id
	            
	            {"by1",  "varchar", "50", "1", "0"},//添加人的sid
	            {"by2",  "varchar", "50", "1", "0"},//添加日期
	            {"by3",  "varchar", "50", "1", "0"},//修改人的sid
	            {"by4",  "varchar", "50", "1", "0"},//修改日期
	            {"by5",  "varchar", "50", "1", "0"},//审核人的sid
	            {"by6",  "varchar", "200", "1", "0"},//审核日期
	            {"by7",  "varchar", "200", "1", "0"},//绑定OA人员Id
	            {"by8",  "varchar", "200", "1", "0"},//绑定OA部门Id
	            {"by9",  "varchar", "200", "1", "0"},
	            {"by10",  "varchar", "200", "1", "0"}
	};
	/**
	 * Inserts one account with Dept_ID -1 and 'su' in Name, Email and PrivateKey. On type 1 its ID
	 * is written as 10001. On type 2 the ID column, declared with Constants.fieldIncrease10000,
	 * numbers the row itself.
	 */
	public static void USERINFOInit(BaseDataOP op){
		String sql="";
		// As in DEPTINFOInit, only types 1 and 2 build a statement, and the two differ only in the
		// ID column and its value.
		if(ConfigInfo.currentDBType==1)
			sql="insert into "+tab.get("USERINFO", "runadmin")+" ( Dept_ID , ID , NAME , EMAIL , PRIVATEKEY ) "+
			"VALUES (-1 , 10001 , 'su' , 'su' , 'su' )";
		if(ConfigInfo.currentDBType==2)
			sql="insert into  "+tab.get("USERINFO", "runadmin")+" ( Dept_ID , NAME , EMAIL , PRIVATEKEY ) "+
			"VALUES (-1 , 'su' , 'su' , 'su' )";
		op.ExecSql(sql);
	}
	//--------------------------OA----------------------------
	/*******************RunOffice库********************/
	/***创建公文库***/
	public static void CreateRunOffice(BaseDataOP op){
		//1)
		if(!op.ifExistsTab("ACTION","runoffice")) createTab("ACTION",ACTION,op);
		//2)
		if(!op.ifExistsTab("copyTrace","runoffice")) createTab("copyTrace",copyTrace,op);
		//3)
		if(!op.ifExistsTab("ACTIONTYPE","runoffice")){
			// This method uses the two-argument createTab, which runs in whatever database op is
			// currently using, while ifExistsTab is asked about runoffice. On type 2, init calls
			// this method only after confirming that runoffice exists. The seeders called here
			// also insert into bare table names.
			createTab("ACTIONTYPE",ACTIONTYPE,op);
			// ACTIONTYPE gets seven fixed type rows right after creation. Like every seeder here,
			// it is skipped when the table already exists.
			ACTIONTYPEInit(op);
		} 
		//4)
		if(!op.ifExistsTab("BGQXK","runoffice")){
			createTab("BGQXK",BGQXK,op);
			// BGQXKInit inserts without a column list, so BGQXK's column order, bgqx then
			// tabindex, is part of what the seed rows rely on.
			BGQXKInit(op);
		}
		//5)
		if(!op.ifExistsTab("dubanAndmission","runoffice")) createTab("dubanAndmission",dubanAndmission,op);
		//6)
		if(!op.ifExistsTab("EMAIL","runoffice")) createTab("EMAIL",EMAIL,op);
		//7)
		if(!op.ifExistsTab("EMAILFJ","runoffice")) createTab("EMAILFJ",EMAILFJ,op);
		//8)
		if(!op.ifExistsTab("EMAILHIS","runoffice")) createTab("EMAILHIS",EMAILHIS,op);
		//9)
		if(!op.ifExistsTab("EmailSpecialInfo","runoffice")) createTab("EmailSpecialInfo",EmailSpecialInfo,op);
		//10)
		if(!op.ifExistsTab("GW_ID","runoffice")) createTab("GW_ID",GW_ID,op);
        //11)
		if(!op.ifExistsTab("GWDOCS","runoffice")) createTab("GWDOCS",GWDOCS,op);
        //12)
		if(!op.ifExistsTab("GWFJ","runoffice")) createTab("GWFJ",GWFJ,op);
        //13)
		if(!op.ifExistsTab("GWFORM","runoffice")) createTab("GWFORM",GWFORM,op);
        //14)
		if(!op.ifExistsTab("GWFORMPERMIT","runoffice")) createTab("GWFORMPERMIT",GWFORMPERMIT,op);
        //15)
		if(!op.ifExistsTab("GWLIST","runoffice")) createTab("GWLIST",gwlistTemple,op);
        //16)
		if(!op.ifExistsTab("mess","runoffice")) createTab("mess",mess,op);
		//17)
		if(!op.ifExistsTab("wsGwlist","runoffice")) createTab("wsGwlist",wsGwlist,op);
        //18)
		if(!op.ifExistsTab("MESSAGETYPE","runoffice")){ 
			createTab("MESSAGETYPE",MESSAGETYPE,op);
			// MESSAGETYPE is seeded with four type rows, IDs 101 to 104, only when it was just
			// created.
			MESSAGETYPEInit(op);
		}
        //19)
		if(!op.ifExistsTab("MISSION","runoffice")) createTab("MISSION",MISSION,op);
        //20)
		if(!op.ifExistsTab("MISSIONTYPE","runoffice")) {
			createTab("MISSIONTYPE",MISSIONTYPE,op);
			// MISSIONTYPE receives four mission types with IDs 0 to 3 right after creation.
			MISSIONTYPEInit(op);
		}
        //21)
		if(!op.ifExistsTab("MJK","runoffice")) {
			createTab("MJK",MJK,op);
			// MJKInit uses positional inserts, so the MJK array's column order must match its
			// VALUES tuples.
			MJKInit(op);
		}
        //22)
		if(!op.ifExistsTab("mobileInfo","runoffice")) {
			// mobileInfo, MSG_GW_RELATION and OAConfigInfo are created empty; no seeder follows
			// them.
			createTab("mobileInfo",mobileInfo,op);
		}
        //23)
		if(!op.ifExistsTab("MSG_GW_RELATION","runoffice")) {
			createTab("MSG_GW_RELATION",MSG_GW_RELATION,op);
		}
        //24)
		if(!op.ifExistsTab("OAConfigInfo","runoffice")) {
			createTab("OAConfigInfo",OAConfigInfo,op);
		}
		//添加人员意见
		if(!op.ifExistsTab("personAdvice","runoffice"))  createTab("personAdvice",personAdvice,op);
        //25)
		if(!op.ifExistsTab("PRIV","runoffice")) createTab("PRIV",PRIV,op);
        //27)
		if(!op.ifExistsTab("ROLE","runoffice")) createTab("ROLE",ROLE,op);
        //28)
		if(!op.ifExistsTab("ROLEMEMBER","runoffice")) createTab("ROLEMEMBER",ROLEMEMBER,op);
		//29)
		if(!op.ifExistsTab("SELECTSCOPE","runoffice")){ 
			createTab("SELECTSCOPE",SELECTSCOPE,op);
			// SELECTSCOPE gets six scope rows with IDs 1 to 6 right after creation.
			SELECTSCOPEInit(op);
		}
		//30)
		if(!op.ifExistsTab("SelectValue","runoffice")) createTab("SelectValue",SelectValue,op);
		//31)
		if(!op.ifExistsTab("SysTemInfo","runoffice")) createTab("SysTemInfo",SysTemInfo,op);
        //32)
		if(!op.ifExistsTab("TASK","runoffice")) createTab("TASK",TASK,op);
        //33)
		if(!op.ifExistsTab("tbl_SpeDate","runoffice")) createTab("tbl_SpeDate",tbl_SpeDate,op);
        //34)
		if(!op.ifExistsTab("tblSJPT","runoffice")) createTab("tblSJPT",tblSJPT,op);
		//workflow settings read by gw.WFAdvancedConfig and oa.SaveFormData
		String[] wfTabs={"WFEvents","WFVars","WFRoleForm","WFRoleActions","WFActionConfig"};
		// wfTabs and wfFields are parallel arrays: entry i of one names the table built from entry
		// i of the other. When a table is added, both arrays must keep the same order and length.
		String[][][] wfFields={WFEvents,WFVars,WFRoleForm,WFRoleActions,WFActionConfig};
		// Each workflow table is checked and created on its own, so a partly built set is
		// completed on a later run.
		for(int i=0;i<wfTabs.length;i++) if(!op.ifExistsTab(wfTabs[i],"runoffice")) createTab(wfTabs[i],wfFields[i],op);
       
		//35)
		String tempTab="OAtempSession";
		// When UserVar.yhEname equals "Dxswj", the session table is named tempSession; otherwise
		// it is OAtempSession.
		if(UserVar.yhEname.equals("Dxswj")) tempTab="tempSession";
		// Both names use the OAtempSession columns. The existence check uses the chosen name, so a
		// different yhEname on a later run would create the other table.
		if(!op.ifExistsTab(tempTab,"runoffice")) createTab(tempTab,OAtempSession,op);
		// toDealExpTime has only updateTime and userName columns and gets no seed rows.
		if(!op.ifExistsTab("toDealExpTime","runoffice")) createTab("toDealExpTime",toDealExpTime,op);//登录时间
		//pishi
		if(!op.ifExistsTab("w_pishi","runoffice")) {
			createTab("w_pishi",w_pishi,op);
			// w_pishi gets four phrase rows, IDs 1 to 4, right after creation.
			w_pishiInit(op);
		}
		//指导套打
		if(!op.ifExistsTab("w_receiveFileType","runoffice")) createTab("w_receiveFileType",w_receiveFileType,op);
        //意见
		if(!op.ifExistsTab("w_yijian","runoffice")) {
			createTab("w_yijian",w_yijian,op);
			// w_yijian is seeded with seven opinion words, IDs 1 to 7.
			w_yijianInit(op);
		}
        //wbk
		if(!op.ifExistsTab("WBK","runoffice")) {
			createTab("WBK",WBK,op);
			// WBKInit uses positional inserts that depend on WBK's declared order, wb then
			// tabindex.
			WBKInit(op);
		}
        //wblxk
		if(!op.ifExistsTab("wblxk","runoffice")) {
			createTab("wblxk",wblxk,op);
			// wblxk receives twelve file kind rows, inserted by position.
			wblxkInit(op);
		}
		//40)
		if(!op.ifExistsTab("WORKFLOW","runoffice")) createTab("WORKFLOW",WORKFLOW,op);
        //41)
		if(!op.ifExistsTab("WORKFLOWGRAPH","runoffice")) createTab("WORKFLOWGRAPH",WORKFLOWGRAPH,op);
        //42)
		if(!op.ifExistsTab("workFlowType","runoffice")){
			createTab("workFlowType",workFlowType,op);
			// workFlowType gets two rows, 0 and 1, right after creation.
			workFlowTypeInit(op);
		}
        //43)
		if(!op.ifExistsTab("WSDA_GPK","runoffice")) createTab("WSDA_GPK",WSDA_GPK,op);
		//证书库（org.bouncycastle.exp.CertificateStoreDBImpl）
		if(!op.ifExistsTab("Certificate","runoffice")) createTab("Certificate",Certificate,op);
		//任务管理（taskmgr.TaskMgrOP）及公文拆分（distribute.GwSplit）
		if(!op.ifExistsTab("taskMrglist","runoffice")) createTab("taskMrglist",taskMrglist,op);
		// taskMrglist, taskbljg and taskmgrtype use varchar(50) id columns rather than numeric
		// ones, and none of them is seeded.
		if(!op.ifExistsTab("taskbljg","runoffice")) createTab("taskbljg",taskbljg,op);
		if(!op.ifExistsTab("taskmgrtype","runoffice")) createTab("taskmgrtype",taskmgrtype,op);
		if(!op.ifExistsTab("GWSplit","runoffice")) createTab("GWSplit",GWSplit,op);
        //44)
		if(!op.ifExistsTab("WSDA_GPK_TEMP","runoffice")) createTab("WSDA_GPK_TEMP",WSDA_GPK_TEMP,op);
        //45)
		if(!op.ifExistsTab("WZK","runoffice")) {
			createTab("WZK",WZK,op);
			// WZK receives eighteen document kinds, inserted by position.
			WZKInit(op);
		}
		
        //ZTGGK
		if(!op.ifExistsTab("ZTGGK","runoffice")) {
			createTab("ZTGGK",ZTGGK,op);
			// ZTGGK gets fifteen carrier size rows right after creation.
			ZTGGKInit(op);
		}
        //ztlxk
		if(!op.ifExistsTab("ztlxk","runoffice")) {
			createTab("ztlxk",ztlxk,op);
			// ztlxk gets ten carrier material rows right after creation.
			ztlxkInit(op);
		}
		// gwFormMustWrite is the last table created here and has no seeder.
		if(!op.ifExistsTab("gwFormMustWrite","runoffice")) createTab("gwFormMustWrite",gwFormMustWrite,op);
		
	}
	
	//xmlArchive
    public static String[][] xmlArchive={
		{"gwid", Constants.fieldTypeNumber,"9","0","1"},
		{"workflowid", Constants.fieldTypeNumber,"9","0","0"},
		{"gwnd", Constants.fieldTypeNumber,"9","0","0"},
		{"userid", Constants.fieldTypeNumber,"9","1","0"},//当前节点
		{"flag", Constants.fieldTypeNumber,"9","1","0"},//是否建立xml,1：已建立，0：未建立
        {"xmlinfo", Constants.fieldTypetext,"9","1","0"},
        {"adviceinfo", Constants.fieldTypetext,"16","1","0"}//任务一起归档、意见
	};
	//copyTrace
    public static String[][] copyTrace={
		{"lsh", Constants.fieldTypeNumber,"9","0","1"},
		{"workflowID", Constants.fieldTypeNumber,"15","0","0"},
		{"gwID", Constants.fieldTypeNumber,"15","0","0"},
		{"gwTitle", "varchar","250","1","0"},
		{"senderID",  "varchar","15","1","0"},//发布人id
		{"arriveDate", "varchar","30","1","0"},//到达时间
		{"deleteDate", "varchar","30","1","0"},//删除时间
		{"UserID", Constants.fieldTypeNumber,"9","1","0"},
		{"UserCname", "varchar","30","1","0"},
		{"by1","varchar","100","1","0"},//如果是多个意见联结
		{"by2","varchar","100","1","0"},//意见的type值
	    {"step", Constants.fieldTypeNumber,"9","1","0"},
		{"sendSortnum", Constants.fieldTypeNumber,"9","1","0"},
		{"sendTaskId", Constants.fieldTypeNumber,"9","1","0"},
		{"receiveTaskId", Constants.fieldTypeNumber,"9","1","0"},
		{"limitdate", "varchar","30","1","0"},
		{"levelflag", Constants.fieldTypeNumber,"9","1","0"},
		{"by10", "varchar","100","1","0"},//处理结果
		{"by11", "varchar","50","1","0"},//处理方式
	    {"by12", Constants.fieldTypeNumber,"9","1","0"},//阅读期限
		{"by13",Constants.fieldTypeNumber,"9","1","0"}
		
	};
	//gwFormMustWrite
    public static String[][] gwFormMustWrite={
		{"lsh", Constants.fieldTypeNumber,"15","0","1"},
		{"workflowid",Constants.fieldTypeNumber,"15","0","0"},
		{"roleid",Constants.fieldTypeNumber,"10","0","0"},
		{"mustWriteField", "varchar","500","0","0"},
		{"formid",Constants.fieldTypeNumber,"15","1","0"},//表单id
		{"version", "varchar","500","1","0"},//版本号
		{"by1","varchar","150","1","0"},
		{"by2","varchar","150","1","0"},
		{"by3","varchar","150","1","0"}
	};
	//webservice
    public static String[][] wsGwlist={
		{"TraceNumber", "varchar","150","0","1"},
		{"workflowid",Constants.fieldTypeNumber,"9","0","0"},
		{"gwid",Constants.fieldTypeNumber,"9","0","0"},
		{"taskid",Constants.fieldTypeNumber,"9","0","0"},
		{"title","varchar","400","0","0"},
		{"addTime","varchar","50","0","0"},
		{"contentType","varchar","50","0","0"},//类型
		{"formHeader","varchar","50","0","0"},//来自那里
		{"toHeader","varchar","50","0","0"},
		{"msgtype",Constants.fieldTypeNumber,"9","0","0"},//公文的状态
		{"soapmsg",Constants.fieldTypeImage,"16","1","0"},
		{"by1","varchar","50","1","0"},//归档
		{"by2","varchar","50","1","0"},//业务类型 familyname
		{"by3","varchar","50","1","0"},//业务类型 linename
		{"by4","varchar","50","1","0"},//序号---去接收平台中 查收
		{"by5","varchar","150","1","0"},
		{"by6","varchar","150","1","0"},
		{"by7","varchar","150","1","0"},
		{"by8","varchar","150","1","0"},
		{"by9","varchar","150","1","0"},
		{"by10","varchar","150","1","0"},
		{"by11","varchar","150","1","0"},//政务编号---
		{"by12","varchar","150","1","0"},//文件字号---
		{"by13","varchar","1000","1","0"},//虚拟公文信息
		{"by14","varchar","50","1","0"},
		{"by15","varchar","500","1","0"}
	};
	//messAge
	 public static String[][] mess={
		{"message", "varchar","200","1","0"},
		{"flag",Constants.fieldTypeInt,"10","1","0"},//是否发送短信息
		{"userid",Constants.fieldTypeInt,"10","1","0"},
		{"gwid",Constants.fieldTypeInt,"10","1","0"},
		{"workflowid",Constants.fieldTypeInt,"10","1","0"}
	};
	//ACTION 表
	public static String[][] ACTION={
				{"workflowid",Constants.fieldTypeInt, "10", "0", "1"},
				{"taskid",Constants.fieldTypeInt, "10", "0", "0"},
				{"id",Constants.fieldTypeInt, "10", "0", "1"},
				{"name","varchar", "100", "0", "0"},
				{"type", Constants.fieldTypeInt, "10", "0", "0"},
				{"totaskid",Constants.fieldTypeInt, "10", "1", "0"},
				{"actiontype",Constants.fieldTypeInt, "10", "1", "0"},
				{"condition","varchar", "200", "1", "0"},
				{"interface","varchar", "20", "1", "0"},
				{"selectscope",Constants.fieldTypeInt, "9", "1", "0"},
				{"nextworkflowid",Constants.fieldTypeInt, "10", "1", "0"},//当前节点可能运行的下一个流程号,可以多个
				{"by1",Constants.fieldTypeInt, "10", "1", "0"},
				{"by2",Constants.fieldTypeInt, "10", "1", "0"},
				{"by3","varchar", "50", "1", "0"},
				{"by4","varchar", "60", "1", "0"},
				{"by5","varchar", "500", "1", "0"}
	};
	
	//ACTIONTYPE (流程控制点类型)
	public static String[][] ACTIONTYPE={
				{"id",Constants.fieldTypeInt,"10","0","1"},
				{"name", "varchar","20","1","0"}
	};
	/**
	 * Seeds the flow control point types with IDs 0 to 5 and 7; no row uses 6. The table name is
	 * bare, so the rows go into ACTIONTYPE in the database op is connected to.
	 */
	public static void ACTIONTYPEInit(BaseDataOP op){
		String sql="";
		// The trailing spaces in each string come after the closing parenthesis and do not change
		// the statement.
		sql="INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (0,'串行')   ";
		op.ExecSql(sql);
		sql="INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (1,'并行')   ";
		op.ExecSql(sql);
		sql="INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (2,'自动')   ";
		op.ExecSql(sql);
		sql="INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (3,'归档')   ";
		op.ExecSql(sql);
		sql="INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (4,'空结点') ";
		op.ExecSql(sql);
		sql="INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (5,'分流') ";
		op.ExecSql(sql);
		sql="INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (7,'串行流') ";
		op.ExecSql(sql);
	}
	//bgqx
	public static String[][] BGQXK={
		{"bgqx","varchar","8","0","0"},
		{"tabindex",Constants.fieldTypeInt,"8","0","0"}
		};
	/**
	 * Inserts three retention periods with tabindex 1 to 3. The INSERT has no column list, so
	 * values are matched by position to BGQXK's order, bgqx then tabindex. Reordering BGQXK or
	 * adding a column to it would break these statements.
	 */
	public static void BGQXKInit(BaseDataOP op){
		String sql="";
		sql="insert into bgqxk values('永久',1)";
		op.ExecSql(sql);
		sql="insert into bgqxk values('长期',2)";
		op.ExecSql(sql);
		sql="insert into bgqxk values('短期',3)";
		op.ExecSql(sql);
		
	}
	
	//审批任务和督办表
	public static String[][] dubanAndmission={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"missionid", Constants.fieldTypeInt,"10","0","0"},
		{"dubanid", "varchar","100","0","0"},//领导id
		{"dubanName", "varchar","100","1","0"},
		{"dubanTime", "varchar","50","1","0"},//督办截止时间
		{"yb1", "varchar","50","1","0"},
		{"yb2", "varchar","50","1","0"},
		{"yb3", "varchar","50","1","0"}
	};
	
	//发送邮件表 ---system表
	public static String[][] EMAIL={
		{"ID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"18","0","1"},
		{"sender", "varchar","500","0","0"},
		{"sendtime", "varchar","30","0","0"},
		{"receiver", Constants.fieldTypetext,"16","1","0"},	
		{"title", "varchar","1000","1","0"},
		{"content", Constants.fieldTypetext,"16","1","0"},
		{"size1", Constants.fieldTypeInt,"10","0","0"},
		{"hasfj", "varchar","1100","0","0"},	//格式:ename_cname_id ...
		{"fjsize", Constants.fieldTypeInt,"10","0","0"},
		{"importance", Constants.fieldTypeInt,"10","1","0"},
		{"bindingFjStr", "varchar","32","0","0"}	//格式:"_fjid_fjid2_fjid3..." 与会议,任务,公文,会商等绑定的附件id字符串
	};		
	
	//邮件附件表 ---system表
	public static String[][] EMAILFJ={
		{"id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"18","0","1"},
		{"mail_id", Constants.fieldTypeInt,"18","1","0"},
		{"mailhis_id", "varchar","50","1","0"},
		{"user_id", Constants.fieldTypeInt,"18","0","0"},
		{"name", "varchar","200","0","0"},
		{"file_size", Constants.fieldTypeInt,"10","0","0"},
		{"by1", "varchar","200","1","0"},
		{"by2", "varchar","200","1","0"},
		{"by3", Constants.fieldTypeInt,"18","1","0"},
		{"isHis", Constants.fieldTypeInt,"10","0","0"},
		{"bindingFjStr", "varchar","32","0","0"}	//格式:"_fjid_fjid2_fjid3..."
	};		

	//--runOffice--邮件历史表
	public static String[][] EMAILHIS={	
		{"ID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"18","0","1"},
		{"mail_id", Constants.fieldTypeInt,"18","0","0"},
		{"sender", "varchar","50","0","0"},
		{"sendtime", "varchar","30","0","0"},
		{"receiver", Constants.fieldTypetext,"16","1","0"},
		{"title", "varchar","1000","1","0"},
		{"content", Constants.fieldTypetext,"16","1","0"},
		{"size1", Constants.fieldTypeInt,"10","0","0"},
		{"hasfj", "varchar","1100","1","0"},
		{"flag", Constants.fieldTypeInt,"10","0","0"},
		{"importance", Constants.fieldTypeInt,"10","1","0"},
		{"user_id", Constants.fieldTypeInt,"10","0","0"},
		{"bindingFjStr", "varchar","32","0","0"}	//格式:"_fjid_fjid2_fjid3..."
	};

	//个人邮箱系统扩展信息表
	public static String[][] EmailSpecialInfo={
		{"user_id",Constants.fieldTypeInt,"10","0","1"},
		{"mailboxSize", Constants.fieldTypeInt,"10","1","0"},
		{"uploadLimitSize", Constants.fieldTypeInt,"10","1","0"}, //多少M
		{"by1", "varchar","50","1","0"},
		{"by2", "varchar","50","1","0"},
		{"by3", "varchar","50","1","0"},
		{"by4", "varchar","50","1","0"},
		{"by5", "varchar","50","1","0"},
		{"by6", "varchar","200","1","0"}
	};

	//GW_ID 1
	public static String[][] GW_ID={
		{"maxid", Constants.fieldTypeInt,"9","0","1"}
	};
	
	
	//目前存:内部通知模板
	public static String[][] GWDOCS={
		{"md5id", "varchar","50","0","0"},
		{"doc", Constants.fieldTypeImage,"16","1","0"}	
	};
	
	//GWFJ
	public static String[][] GWFJ={
		{"workflowid", Constants.fieldTypeInt,"9","0","0"},
		{"listid", Constants.fieldTypeInt,"10","0","0"},
		{"indextab", Constants.fieldTypeInt,"10","0","0"},
		{"timeflag", "varchar","40","0","0"},
		{"cname", "varchar","40","1","0"},
		{"serverfilename", "varchar","40","1","0"},
		{"localcname", "varchar","150","1","0"},
		{"delflag", "varchar","40","1","0"},
		{"step", "varchar","40","1","0"}
		
	}; 
	//GWFORM
	public static String[][] GWFORM={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"name", "varchar","100","0","0"},
		{"formbody", Constants.fieldTypetext,"16","1","0"},
		{"workflowid", Constants.fieldTypeInt,"10","1","0"}
	};
	//GWFORMPERMIT
	public static String[][] GWFORMPERMIT={
		{"formid", Constants.fieldTypeInt,"10","0","0"},
		{"controlid", Constants.fieldTypeInt,"10","0","0"},
		{"controlname", "varchar","100","0","0"},
		{"controlcnname", "varchar","100","0","0"},
		{"controltype", "varchar","40","0","0"},
		{"permission", "varchar","1000","1","0"},
		{"workflowid", Constants.fieldTypeInt,"9","1","0"},
		{"by1", "varchar","50","1","0"},
		{"by2", "varchar","1000","1","0"}
	};
	//GWLIST
	public static String[][] GWLIST={
		{"workflowid", Constants.fieldTypeInt,"9","0","1"},
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"sortnum", Constants.fieldTypeInt,"9","0","1"},
		{"step", Constants.fieldTypeInt,"9","0","1"},
		{"startorid", Constants.fieldTypeInt,"9","1","0"},
		{"starttime", "varchar","30","1","0"},
		{"senderid", Constants.fieldTypeInt,"9","0","0"},
		{"sendtime", "varchar","30","1","0"},
		{"actorid", Constants.fieldTypeInt,"9","1","0"},
		{"title", "varchar","400","1","0"},
		{"currenttaskid", Constants.fieldTypeInt,"9","1","0"},
		{"status", Constants.fieldTypeInt,"2","1","0"},
		{"year", "varchar","4","1","0"},
		{"handler",  Constants.fieldTypetext,"16","1","0"}
	};

	//MESSAGETYPE
	public static String[][] MESSAGETYPE={
		{"id",Constants.fieldTypeInt,"10","0","0"},
		{"name","varchar","20","0","0"}
	};
	/**
	 * Seeds four message types with IDs 101 to 104. The \t escapes and padding spaces fall outside
	 * the quoted names, so the database reads them as whitespace between tokens.
	 */
	public static void MESSAGETYPEInit(BaseDataOP op){
		String sql="";
		sql="INSERT INTO MESSAGETYPE (id , name) VALUES( 101\t, '发送邮件'        )";
		op.ExecSql(sql);
		sql="INSERT INTO MESSAGETYPE (id , name) VALUES( 102\t, '发送手机短讯'    )";
		op.ExecSql(sql);
		sql="INSERT INTO MESSAGETYPE (id , name) VALUES( 103\t, '邮件和手机短讯'  )";
		op.ExecSql(sql);
		sql="INSERT INTO MESSAGETYPE (id , name) VALUES( 104\t, '即时通讯信息'  )";
		op.ExecSql(sql);
	}
		
	//MISSION
	public static String[][] MISSION={
		{"ID", Constants.fieldTypeInt,"10","0","1"},
		{"NAME", "varchar","500","0","0"},//事务内容
		{"MTYPE", "varchar","100","0","0"},
		{"joinIds", "varchar","4000","1","0"},
		{"secondIds", "varchar","4000","1","0"},
		{"description", "varchar","4000","1","0"},
		{"ENDTIME", "varchar","50","0","0"},
		{"mState", Constants.fieldTypeInt,"1","1","0"},
		{"readyIds", "varchar","50","1","0"},//已阅id
		{"addTime", "varchar","50","1","0"},
		{"validity", Constants.fieldTypeInt,"1","1","0"},//有效标志
		{"BY1", "varchar","50","1","0"},//时间
		{"BY2", "varchar","50","1","0"},//创建人id
		{"BY3", "varchar","2000","1","0"},
		{"BY4", "varchar","3000","1","0"}
	};
	
	//MISSIONTYPE****项目类型	
	public static String[][] MISSIONTYPE={
		{"ID",Constants.fieldTypeInt,"10","0","1"},
		{"NAME", "varchar","500","0","0"},//项目类型
		{"tabindex", Constants.fieldTypeInt,"10","0","0"},
		{"BY1", "varchar","50","1","0"},
		{"BY2", "varchar","50","1","0"},
	    {"BY3", "varchar","200","1","0"},
		{"BY4", "varchar","300","1","0"}//创建人
	};
	/**
	 * Seeds four mission types with IDs 0 to 3. tabindex is always the ID plus one, e.g. ID 2 has
	 * tabindex 3. BY1 to BY4 are not set.
	 */
	public static void MISSIONTYPEInit(BaseDataOP op){
		String sql="";
		sql="insert into MISSIONTYPE(id,name,tabindex)values(0,'折子工程',1)";
		op.ExecSql(sql);
		sql="insert into MISSIONTYPE(id,name,tabindex)values(1,'领导交办',2)";
		op.ExecSql(sql);
		// The space inside '信 访' here and '提 案' below is part of the stored name.
		sql="insert into MISSIONTYPE(id,name,tabindex)values(2,'信 访',3)";
		op.ExecSql(sql);
		sql="insert into MISSIONTYPE(id,name,tabindex)values(3,'提 案',4)";
		op.ExecSql(sql);
	}
	//MJK
	public static String[][] MJK={
		{"mj","varchar","10","0","0"},
		{"tabindex", Constants.fieldTypeInt,"10","1","0"}
		};
	/**
	 * Four levels with tabindex 1 to 4, inserted by position into mj then tabindex, so MJK's
	 * column order must stay as declared.
	 */
	public static void MJKInit(BaseDataOP op){
		String sql="";
		sql="insert into mjk values('普通',1)";
		op.ExecSql(sql);
		sql="insert into mjk values('秘密',2)";
		op.ExecSql(sql);
		sql="insert into mjk values('机密',3)";
		op.ExecSql(sql);
		sql="insert into mjk values('绝密',4)";
		op.ExecSql(sql);
	}
	
	//mobileInfo
	public static String[][] mobileInfo={
		{ "lsh", Constants.fieldTypeNumber,"9","0","1"},
		{ "senderid", "varchar","50","1","0"},
		{ "sendername", "varchar","50","1","0"},
		{ "sendphone", "varchar","4000","1","0"},
		{ "sendcontent", "varchar","500","1","0"},
		{ "flag", "varchar","10","1","0"},
		{ "by1", "varchar","200","1","0"},
		{ "by2", "varchar","50","1","0"},
		{ "by3", "varchar","50","1","0"}
	};
	
	//MSG_GW_RELATION
	public static String[][] MSG_GW_RELATION={
		{ "num", Constants.fieldTypeInt,"18","0","0"},
		{ "step_id", Constants.fieldTypeInt,"18","0","0"},
		{ "list_id", Constants.fieldTypeInt,"18","0","0"},
		{ "XML_content", Constants.fieldTypetext,"16","0","0"},
		{ "SN", "varchar","200","1","0"},
		{ "PN", "varchar","200","1","0"},//是否是主办机关
		{ "contentType", "varchar","50","1","0"},
		{ "RECEIVE_TIME", "varchar","50","0","0"},
		{ "by1", "varchar","200","1","0"},
		{ "by2", "varchar","200","1","0"},
		{ "by3", "varchar","200","1","0"},
		{ "by4", Constants.fieldTypeInt,"18","1","0"},
		{ "by5", Constants.fieldTypeInt,"18","1","0"}
		
	};
	
	//OAConfigInfo
	public static String[][] OAConfigInfo={
		{ "id", Constants.fieldTypeNumber,"18","0","1"},
		{ "ctrlname", "varchar","100","1","0"},
		{ "ctrlvalue", "varchar","600","1","0"},
		{ "version", "varchar","50","1","0"},
		{ "by1", "varchar","50","1","0"},
		{ "by2", "varchar","50","1","0"},
		{ "by3", "varchar","50","1","0"},
		{ "num1", Constants.fieldTypeNumber,"18","1","0"},
		{ "num2", Constants.fieldTypeNumber,"18","1","0"}
	};

	
    //addAdvice
	public static String[][] personAdvice={
		{ "id", Constants.fieldTypeInt,"9","0","1"},
       	 {"content", "varchar","400","1","0"},
       	 {"userid", "varchar","10","1","0"},
       	 {"bz", "varchar","10","1","0"}
	};
	//PRIV
	public static String[][] PRIV={
		{"priv", Constants.fieldTypeInt,"2","0","1"},
		{"priv_name", "varchar","10","0","0"}
	};
	
	//ROLE 流程和角色关系
	public static String[][] ROLE={
		{"workflowid", Constants.fieldTypeInt,"10","0","0"},
		{"id", Constants.fieldTypeInt,"10","0","0"},
		{"name", "varchar","100","0","0"}//角色名称
	};
	
	//ROLEMEMBER 角色和人员关系
	public static String[][] ROLEMEMBER={
		{"workflowid", Constants.fieldTypeInt,"10","0","1"},
		{"roleid", Constants.fieldTypeInt,"9","0","1"},
		{"id", Constants.fieldTypeNumber,"18","0","1"},//角色对应人员
		{"sortnum", Constants.fieldTypeInt,"9","0","0"}
	};
	//SELECTSCOPE  选择人员范围
	public static String[][] SELECTSCOPE={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"name", "varchar","20","1","0"},//名称
		{"remark", "varchar","50","1","0"},
		{"C1", Constants.fieldTypeInt,"10","1","0"},
		{"C2", Constants.fieldTypeInt,"10","1","0"}
	};
	/**
	 * Seeds selection scopes with IDs 1 to 6 through an explicit column list, so the order of
	 * SELECTSCOPE's columns does not matter here. remark, C1 and C2 get '' in every row.
	 */
	public static void SELECTSCOPEInit(BaseDataOP op){
		String sql="";
		sql="INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) VALUES(1,'全部人员','','','')";
		op.ExecSql(sql);
		// The \t after the remark literal is outside the quotes and acts only as whitespace before
		// the next value.
		sql="INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) VALUES(2,'本部门',''\t,'','')";
		op.ExecSql(sql);
		sql="INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) VALUES(3,'发起人',''\t,'','')";
		op.ExecSql(sql);
		sql="INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) VALUES(4,'发起人单位负责人','','','')";
		op.ExecSql(sql);
		sql="INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) VALUES(5,'发送人单位负责人','','','')";
		op.ExecSql(sql);
		sql="INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) VALUES(6,'发起人部门','','','')";
		op.ExecSql(sql);
	}
	//SelectValue 	公文控件选择数据表
	public static String[][] SelectValue={
		{"id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"18","0","1"},
		{"ctrlName", "varchar","50","1","0"},
		{"textList", "varchar","50","1","0"},//公章选择项
		{"ctrlvalue", "varchar","50","1","0"},
		{"by1",Constants.fieldTypeInt,"18","1","0"},//控件的pageid(每一页相应控件的pageid必须唯一)
		{"by2", "varchar","50","1","0"},//内容页面控件的pageid
		{"by3", "varchar","50","1","0"},
		{"formid", Constants.fieldTypeInt,"9","1","0"}
	};

	
	//SysTemInfo
	public static String[][] SysTemInfo={
		{"dwmc", "varchar","100","1","0"},
		{"hostname", "varchar","50","1","0"},
		{"ip", "varchar","50","1","0"},
		{"mac", "varchar","50","1","0"},
		{"produceId", "varchar","50","1","0"},//生产ID
		{"lasttime", Constants.fieldTypeInt,"18","1","0"},//密匙密码次数
		{"by1", 	  Constants.fieldTypeInt,"10","1","0"},//录入完成提示开关
        {"by2", Constants.fieldTypeInt,"18","1","0"}//录入完成提示开关
		};
	//TASK
	public static String[][] TASK={
		{"workflowid", Constants.fieldTypeInt,"9","0","1"},
		{"id", Constants.fieldTypeInt,"9","0","1"},
		{"name", "varchar","100","0","0"},
		{"roleid", Constants.fieldTypeInt,"9","1","0"},//任务默认角色(可以选多个)
		{"SelectScope", Constants.fieldTypeInt,"10","1","0"},
		{"TimeOut", Constants.fieldTypeInt,"10","1","0"},
		{"subtype", Constants.fieldTypeInt,"10","1","0"}//任务类型 1:文件 2:图片 3:表单 4:文件管理器
	};
	//WFEvents 流程事件: type 1 流程/2 角色/3 动作, eventsource 为角色或动作ID, eventtype 为 class 或公式类型
	public static String[][] WFEvents={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"workflowid", Constants.fieldTypeInt,"10","0","0"},
		{"type", Constants.fieldTypeInt,"10","0","0"},
		{"eventsource", Constants.fieldTypeInt,"10","0","0"},
		{"eventname", "varchar","100","0","0"},
		{"eventtype", "varchar","50","0","0"},
		{"eventvalue", "varchar","2000","1","0"}
	};
	//WFVars 流程变量: type 1 全局/2 角色/3 动作
	public static String[][] WFVars={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"workflowid", Constants.fieldTypeInt,"10","0","0"},
		{"type", Constants.fieldTypeInt,"10","0","0"},
		{"roleid", Constants.fieldTypeInt,"10","0","0"},
		{"varname", "varchar","100","0","0"},
		{"vartype", "varchar","50","1","0"},
		{"varvalue", "varchar","2000","1","0"}
	};
	//WFRoleForm 角色表单
	public static String[][] WFRoleForm={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"workflowid", Constants.fieldTypeInt,"10","0","0"},
		{"roleid", Constants.fieldTypeInt,"10","0","0"},
		{"formurl", "varchar","500","1","0"},
		{"formtype", Constants.fieldTypeInt,"10","1","0"},
		{"conditionflag", Constants.fieldTypeInt,"10","1","0"},
		{"conditiontype", "varchar","50","1","0"},
		{"conditionvalue", "varchar","2000","1","0"},
		{"sendtype", Constants.fieldTypeInt,"10","1","0"},
		{"sendformurl", "varchar","500","1","0"},
		{"sendformtype", Constants.fieldTypeInt,"10","1","0"},
		{"sendconditionflag", Constants.fieldTypeInt,"10","1","0"},
		{"sendconditiontype", "varchar","50","1","0"},
		{"sendconditionvalue", "varchar","2000","1","0"},
		{"by11", Constants.fieldTypeInt,"10","1","0"}//处理类型
	};
	//WFRoleActions 角色动作范围
	public static String[][] WFRoleActions={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"workflowid", Constants.fieldTypeInt,"10","0","0"},
		{"roleid", Constants.fieldTypeInt,"10","0","0"},
		{"actionname", "varchar","100","0","0"},
		{"actionscope", "varchar","2000","1","0"}
	};
	//WFActionConfig 动作配置
	public static String[][] WFActionConfig={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"workflowid", Constants.fieldTypeInt,"10","0","0"},
		{"actionid", Constants.fieldTypeInt,"10","0","0"},
		{"actionformurl", "varchar","500","1","0"},
		{"actionformtype", Constants.fieldTypeInt,"10","1","0"},
		{"conditionflag", Constants.fieldTypeInt,"10","1","0"},
		{"conditiontype", "varchar","50","1","0"},
		{"conditionvalue", "varchar","2000","1","0"},
		{"showflag", Constants.fieldTypeInt,"10","1","0"},
		{"showconditiontype", "varchar","50","1","0"},
		{"showconditionvalue", "varchar","2000","1","0"}
	};
  //tbl_SpeDate
	public static String[][] tbl_SpeDate={
		{"d_SpeDate", Constants.fieldDateTime,"23","0","0"},
		{"b_WorkDay", Constants.fieldTypeInt,"1","0","0"},//1工作日2假日3其他
		{"detail", "varchar","50","1","0"}
		
	};
  //tblSJPT
	public static String[][] tblSJPT={
		{"id", Constants.fieldTypeInt,"10","0","0"},
		{"execdatetime", Constants.fieldDateTime,"23","1","0"},
		{"filename", "varchar","100","1","0"},
		{"xmldata", Constants.fieldTypetext,"16","1","0"},
		{"errinfo", "varchar","1000","1","0"}
	};
	//会话临时表
	public static String[][] OAtempSession={
		{"sessionID", "varchar","50","0","1"},
		{"UserName", "varchar","50","0","0"},//用户名
		{"dwh", "varchar","50","0","0"},//dwh
		{"priv", "varchar","50","1","0"},//权限标示
		{"logonDate", "varchar","50","1","0"},
		{"other", "varchar","200","1","0"},//其它，定时刷新
		{"by1", "varchar","50","1","0"},//ID
		{"by2", "varchar","500","1","0"},//权限
		{"by3", "varchar","50","1","0"},//用户ID
		{"permit", Constants.fieldTypetext,"16","1","0"}
	};
	//目前存:过期时间
	public static String[][] toDealExpTime={
		{"updateTime", "varchar","20","1","0"},
		{"userName", "varchar","50","1","0"}//用户名
	};
	/**
	 * Same three-column layout as w_yijian. Each of the two tables is seeded by its own init
	 * method with its own phrases.
	 */
	public static String[][] w_pishi={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"content", "varchar","50","1","0"},
		{"bz", "varchar","50","1","0"}
	};
	/**
	 * Inserts four phrases with IDs 1 to 4 and BZ NULL. The column list is explicit, so unlike
	 * WBKInit these rows do not depend on w_pishi's column order. The \t escapes sit between
	 * tokens.
	 */
	public static void w_pishiInit(BaseDataOP op){
		String sql="";
		sql="INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES(1 ,\t'已阅' ,\tNULL)        ";
		op.ExecSql(sql);
		sql="INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES(2 ,\t'同意' ,\tNULL)        ";
		op.ExecSql(sql);
		sql="INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES(3 ,\t'请局领导传阅' ,\tNULL)";
		op.ExecSql(sql);
		sql="INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES(4 ,\t'不同意'\t, NULL)      ";
		op.ExecSql(sql);
	}
	//指导套打
	public static String[][] w_receiveFileType={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"bh", "varchar","4","1","0"},
		{"name", "varchar","50","1","0"},
		{"bz", "varchar","50","1","0"}
	};
	//意见
	public static String[][] w_yijian={
		{"id", Constants.fieldTypeInt,"10","0","1"},
		{"content", "varchar","50","1","0"},
		{"bz", "varchar","50","1","0"}
	};
	/**
	 * Seven one- or two-character opinion words with IDs 1 to 7 and BZ NULL, inserted through an
	 * explicit column list.
	 */
	public static void w_yijianInit(BaseDataOP op){
		String sql="";
		sql="INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES(1 ,\t'阅'\t,NULL)";
		op.ExecSql(sql);
		sql="INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES(2 ,\t'示'\t,NULL)";
		op.ExecSql(sql);
		sql="INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES(3 ,\t'办'\t,NULL)";
		op.ExecSql(sql);
		sql="INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES(4 ,\t'督办'\t,NULL)";
		op.ExecSql(sql);
		sql="INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES(5 ,\t'办理'\t,NULL)";
		op.ExecSql(sql);
		sql="INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES(6 ,\t'批示'\t,NULL)";
		op.ExecSql(sql);
		sql="INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES(7 ,\t'商'\t,NULL)";
		op.ExecSql(sql);
	}
	
	//wbk
	public static String[][] WBK={
	{"wb","varchar","10","0","1"},
	{"tabindex",Constants.fieldTypeNumber,"9","1","0"}
	};
	/**
	 * Four version types with tabindex 1 to 4, inserted by position into wb then tabindex, so the
	 * WBK array order must not change.
	 */
	public static void WBKInit(BaseDataOP op){
		String sql="";
		sql="insert into wbk values('副本',1)";
		op.ExecSql(sql);
		sql="insert into wbk values('定稿',2)";
		op.ExecSql(sql);
		sql="insert into wbk values('送审稿',3)";
		op.ExecSql(sql);
		sql="insert into wbk values('草稿',4)";
		op.ExecSql(sql);
	}
	
	//wblxk
	public static String[][] wblxk={
		{"name", "varchar","16","0","0"},
		{"wblx", Constants.fieldTypeNumber,"5","0","1"},
		{"hz", "varchar","16","0","0"},
		{"tabindex", Constants.fieldTypeNumber,"9","0","0"}
		};
	/**
	 * Twelve file kinds inserted by position, so each VALUES tuple follows wblxk's order: name,
	 * wblx, hz, tabindex. wblx and tabindex carry the same number in every row, 1 to 12, quoted
	 * although both columns are numeric. hz holds the matching extension pattern, such as '*.DOC'
	 * for row 2.
	 */
	public static void wblxkInit(BaseDataOP op){
		String sql="";
		// Statement and execution share a line, so each row is executed before sql is overwritten
		// by the next.
		sql="insert into wblxk values('文本正文(TXT)','1','*.TXT','1')";op.ExecSql(sql);
		sql="insert into wblxk values('WORD型文本(DOC)','2','*.DOC','2')";op.ExecSql(sql);
		sql="insert into wblxk values('EXCEL型文本(XLS)','3','*.XLS','3')";op.ExecSql(sql);
		sql="insert into wblxk values('位图型文本(BMP)','4','*.BMP','4')";op.ExecSql(sql);
		sql="insert into wblxk values('音像型文本(AVI)','5','*.AVI','5')";op.ExecSql(sql);
		sql="insert into wblxk values('录音型文本(WAV)','6','*.WAV','6')";op.ExecSql(sql);
		sql="insert into wblxk values('音乐型文本(MID)','7','*.MID','7')";op.ExecSql(sql);
		sql="insert into wblxk values('图片型文本(PCX)','8','*.PCX','8')";op.ExecSql(sql);
		sql="insert into wblxk values('图片型文本(JPG)','9','*.JPG','9')";op.ExecSql(sql);
		sql="insert into wblxk values('图片型文本(TIF)','10','*.TIF','10')";op.ExecSql(sql);
		sql="insert into wblxk values('领导签名(TRA)','11','*.TRA','11')";op.ExecSql(sql);
		sql="insert into wblxk values('图片型文本(GIF)','12','*.GIF','12')";op.ExecSql(sql);
	}
	
	//WORKFLOW
	public static String[][] WORKFLOW={
		{"id", Constants.fieldTypeInt,"9","0","1"},//流程id
		{"name", "varchar","100","0","0"},//流程中文名
		{"firsttaskid", Constants.fieldTypeInt,"9","0","0"},
		{"sortnum", Constants.fieldTypeInt,"9","0","0"},
		{"debug", Constants.fieldTypeInt,"9","0","0"},
		{"formid", Constants.fieldTypeInt,"9","1","0"},//对应表单
		{"workflowtype", "varchar","10","1","0"},    //二表单bc/合同bch/预算bs
		{"spbh", "varchar","50","1","0"},//审批编号
		{"tabindex", Constants.fieldTypeInt,"9","1","0"},//排序
		{"orgid", Constants.fieldTypeInt,"9","1","0"},//所属单位
		{"by1", Constants.fieldTypeInt,"9","1","0"},
		{"by2", "varchar","50","1","0"},
		{"by3", "varchar","100","1","0"}
	};

	//WORKFLOWGRAPH
	public static String[][] WORKFLOWGRAPH={
		{"workflowid", Constants.fieldTypeInt,"9","0","1"},
		{"workflowxml", Constants.fieldTypetext,"16","1","0"}
	};
	
	//工作流类型表
	public static String[][] workFlowType={
		{"workflowTypeId", Constants.fieldTypeInt,"10","0","1"},
		{"workflowTypeName", "varchar","50","1","0"}
	};
	/**
	 * Two workflow types, 0 and 1, inserted through an explicit column list; the \t escapes are
	 * whitespace between tokens.
	 */
	public static void workFlowTypeInit(BaseDataOP op){
		String sql="";
		sql="INSERT INTO WORKFLOWTYPE(workflowtypeid , workflowtypename) VALUES(0,\t'公文')";
		op.ExecSql(sql);
		sql="INSERT INTO WORKFLOWTYPE(workflowtypeid , workflowtypename) VALUES(1,\t'审批')";
		op.ExecSql(sql);
	}
	
	//WSDA_GPK 共盘库
	//taskMrglist
	public static String[][] taskMrglist={
		{"id", "varchar","50","0","1"},
		{"superid", "varchar","50","1","0"},
		{"typeid", "varchar","50","1","0"},
		{"taskname", "varchar","500","1","0"},
		{"taskstartdate", "varchar","20","1","0"},
		{"taskenddate", "varchar","20","1","0"},
		{"jbr", Constants.fieldTypeInt,"4","1","0"},
		{"jbrname", "varchar","100","1","0"},
		{"zrr", Constants.fieldTypeInt,"4","1","0"},
		{"zrrdept", "varchar","100","1","0"},
		{"zrrname", "varchar","100","1","0"},
		{"xbr", "varchar","500","1","0"},
		{"xbrname", "varchar","1000","1","0"},
		{"zbr", Constants.fieldTypeInt,"4","1","0"},
		{"zbrname", "varchar","100","1","0"},
		{"tasktype", Constants.fieldTypeInt,"4","1","0"},
		{"descstr", "varchar","2000","1","0"},
		{"taskflag", Constants.fieldTypeInt,"4","1","0"},
		{"writeruser", Constants.fieldTypeInt,"4","1","0"},
		{"writedate", "varchar","20","1","0"},
		{"orgid", Constants.fieldTypeInt,"4","1","0"},
		{"handler", "varchar","2000","1","0"},
		{"finishdate", "varchar","20","1","0"},
		{"gwid", Constants.fieldTypeInt,"4","1","0"},
		{"wfid", Constants.fieldTypeInt,"4","1","0"},
		{"gwnd", Constants.fieldTypeInt,"4","1","0"},
		{"by1", "varchar","200","1","0"},
		{"by2", "varchar","200","1","0"},
		{"by3", "varchar","200","1","0"},
		{"by4", "varchar","200","1","0"},
		{"by5", "varchar","200","1","0"},
		{"by6", "varchar","200","1","0"},
		{"by7", "varchar","200","1","0"}
	};
	//taskbljg
	public static String[][] taskbljg={
		{"taskid", "varchar","50","1","0"},
		{"id", "varchar","50","0","1"},
		{"bljg", Constants.fieldTypetext,"16","1","0"},
		{"rolename", "varchar","100","1","0"},
		{"userid", Constants.fieldTypeInt,"4","1","0"},
		{"writedate", "varchar","30","1","0"},
		{"finishdate", "varchar","20","1","0"}
	};
	//taskmgrtype
	public static String[][] taskmgrtype={
		{"id", "varchar","50","0","1"},
		{"name", "varchar","100","1","0"},
		{"type", Constants.fieldTypeInt,"4","1","0"},
		{"tabindex", Constants.fieldTypeInt,"4","1","0"}
	};
	//GWSplit
	public static String[][] GWSplit={
		{"id", Constants.fieldTypeInt,"4","0","1"},
		{"title", "varchar","400","1","0"},
		{"fromgwid", Constants.fieldTypeInt,"4","1","0"},
		{"fromworkflowid", Constants.fieldTypeInt,"4","1","0"},
		{"fromgwnd", Constants.fieldTypeInt,"4","1","0"},
		{"fromnode", "varchar","50","1","0"},
		{"fromgwstatus", Constants.fieldTypeInt,"4","1","0"},
		{"fromgwstep", Constants.fieldTypeInt,"4","1","0"},
		{"fromtaskid", Constants.fieldTypeInt,"4","1","0"},
		{"fromsortnum", Constants.fieldTypeInt,"4","1","0"},
		{"senduser", Constants.fieldTypeInt,"4","1","0"},
		{"senduserName", "varchar","200","1","0"},
		{"sendtime", "varchar","30","1","0"},
		{"receivenode", "varchar","50","1","0"},
		{"receiveuser", Constants.fieldTypeInt,"4","1","0"},
		{"flag", Constants.fieldTypeInt,"4","1","0"},
		{"gwtype", Constants.fieldTypeInt,"4","1","0"},
		{"returnUser", "varchar","20","1","0"},
		{"receivetime", "varchar","30","1","0"},
		{"returnAdvice", "varchar","2000","1","0"}
	};
	//Certificate 证书
	public static String[][] Certificate={
		{"id", Constants.fieldTypeNumber,"9","0","1"},
		{"userId", Constants.fieldTypeNumber,"9","1","0"},
		{"userName", "varchar","50","1","0"},
		{"serialNumber", "varchar","50","1","0"},
		{"aliasName", "varchar","100","1","0"},
		{"dn", "varchar","500","1","0"},
		{"certificateReq", Constants.fieldTypetext,"16","1","0"},
		{"certificatePrivate", Constants.fieldTypetext,"16","1","0"},
		{"certificateType", Constants.fieldTypeNumber,"9","1","0"},
		{"reqDate", "varchar","20","1","0"},
		{"statusflag", Constants.fieldTypeNumber,"9","1","0"},
		{"auditDate", "varchar","20","1","0"},
		{"keyStorePrivate", "varchar","200","1","0"},
		{"revokeDate", "varchar","20","1","0"},
		{"invalidDate", "varchar","10","1","0"}
	};
	/**
	 * Four columns. path is a varchar(200) and the only column here with "1" in the fifth
	 * position. CreateRunOffice creates this table empty.
	 */
	public static String[][] WSDA_GPK={
		{"path", "varchar","200","0","1"},
		{"mmgz", "varchar","40","1","0"},
		{"flag", "varchar","40","1","0"},
		{"tabindex", Constants.fieldTypeNumber,"9","1","0"}
	};
	//共盘临时表
	 public static String[][] WSDA_GPK_TEMP={
		{"name", "varchar","40","0","0"},
		{"y", "varchar","40","0","0"},
		{"m", "varchar","3","0","0"},
		{"d", "varchar","3","0","0"},
		{"fen", "varchar","10","0","0"}
	};
	//WZK 文种库
	public static String[][] WZK={
		{"wz", "varchar","8","0","1"},
		{"tabindex",Constants.fieldTypeNumber,"9","0","0"}
		};
	
	/**
	 * Eighteen document kinds with tabindex '1' to '18', inserted by position into wz then
	 * tabindex. Each name must fit wz's declared size of 8.
	 */
	public static void WZKInit(BaseDataOP op){
		String sql="";
		// tabindex is quoted here, as in all 18 rows, although the column is declared numeric.
		sql="insert into WZK values('命令','1')";
		op.ExecSql(sql);
		sql="insert into WZK values('通知','2')";
		op.ExecSql(sql);
		sql="insert into WZK values('报告','3')";
		op.ExecSql(sql);
		sql="insert into WZK values('请示','4')";
		op.ExecSql(sql);
		sql="insert into WZK values('批复','5')";
		op.ExecSql(sql);
		sql="insert into WZK values('期刊','6')";
		op.ExecSql(sql);
		sql="insert into WZK values('指示','7')";
		op.ExecSql(sql);
		sql="insert into WZK values('函','8')";
		op.ExecSql(sql);
		sql="insert into WZK values('通报','9')";
		op.ExecSql(sql);
		sql="insert into WZK values('计划','10')";
		op.ExecSql(sql);
		sql="insert into WZK values('议案','11')";
		op.ExecSql(sql);
		sql="insert into WZK values('决定','12')";
		op.ExecSql(sql);
		sql="insert into WZK values('决议','13')";
		op.ExecSql(sql);
		sql="insert into WZK values('意见','14')";
		op.ExecSql(sql);
		sql="insert into WZK values('公告','15')";
		op.ExecSql(sql);
		sql="insert into WZK values('条例','16')";
		op.ExecSql(sql);
		sql="insert into WZK values('规定','17')";
		op.ExecSql(sql);
		sql="insert into WZK values('纪要','18')";
		op.ExecSql(sql);
	}
	//ZTGGK
	public static String[][] ZTGGK={
		{"ztgg", "varchar","8","0","1"},
		{"tabindex",Constants.fieldTypeNumber,"9","0","0"}
		};
	/**
	 * Fifteen carrier size entries ordered '1' to '15', inserted by position into ztgg then
	 * tabindex. ztgg is declared with size 8.
	 */
	public  static void ZTGGKInit(BaseDataOP op){
		String sql="";
		// The paper sizes come first, tabindex 1 to 7, then the other carriers up to '180分钟' at
		// 15.
		sql="insert into ZTGGK values('B5','1')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('16开','2')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('A0','3')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('A1','4')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('A2','5')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('A3','6')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('A4','7')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('画面','8')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('3寸盘','9')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('5寸盘','10')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('30分钟','11')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('60分钟','12')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('90分钟','13')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('120分钟','14')";
		op.ExecSql(sql);
		sql="insert into ZTGGK values('180分钟','15')";
		op.ExecSql(sql);
	}

	//ztlxk
	public static String[][] ztlxk={
		{"ztlx", "varchar","40","0","1"},
		{"tabindex",Constants.fieldTypeNumber,"9","1","0"}
		};
	/**
	 * Ten carrier materials with tabindex 1 to 10, inserted by position into ztlx then tabindex.
	 */
	public  static void ztlxkInit(BaseDataOP op){
		String sql="";
		// Unlike WZK and ZTGGK, tabindex here is written as an unquoted number.
		sql="insert into ZTLXK values('纸',1)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('胶片',2)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('磁盘',3)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('磁带',4)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('龟甲',5)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('兽骨',6)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('竹简',7)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('木牍',8)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('丝织',9)";
		op.ExecSql(sql);
		sql="insert into ZTLXK values('帛',10)";
		op.ExecSql(sql);
	}
	
	
	/*****************RunInfo库*********************/
	/***创建共享信息库***/
	public static void CreateRunInfo(BaseDataOP op){
		//1
		if(!op.ifExistsTab("ADDRESSBOOK","runInfo")) createTab("runInfo","ADDRESSBOOK",ADDRESSBOOK,op);
		//2
		if(!op.ifExistsTab("InfoAdvice","runInfo")) createTab("runInfo","InfoAdvice",InfoAdvice,op);
		//2
		if(!op.ifExistsTab("BRIEFING","runInfo")) createTab("runInfo","BRIEFING",BRIEFING,op);
		//3
		if(!op.ifExistsTab("DOCUMENT","runInfo")) createTab("runInfo","DOCUMENT",DOCUMENT,op);
		//4
		if(!op.ifExistsTab("InfoConfig","runInfo")) createTab("runInfo","InfoConfig",InfoConfig,op);
		//5
		if(!op.ifExistsTab("InfoList","runInfo")) createTab("runInfo","InfoList",InfoList,op);
		// InfoList_1 is built from the same InfoList array as InfoList, so an edit to that array
		// changes the definition of both tables for future creation.
		if(!op.ifExistsTab("InfoList_1","runInfo")) createTab("runInfo","InfoList_1",InfoList,op);
		//6
		if(!op.ifExistsTab("LEADERACTIVITY","runInfo")) createTab("runInfo","LEADERACTIVITY",LEADERACTIVITY,op);
		//7
		if(!op.ifExistsTab("msgId","runInfo")) createTab("runInfo","msgId",msgId,op);
		//8
		if(!op.ifExistsTab("p_Appointment","runInfo")) createTab("runInfo","p_Appointment",p_Appointment,op);
		//8
		if(!op.ifExistsTab("p_bookgoods","runInfo")) createTab("runInfo","p_bookgoods",p_bookgoods,op);
		//9
		if(!op.ifExistsTab("p_Catalog","runInfo")){
			createTab("runInfo","p_Catalog",p_Catalog,op);
			// p_Catalog is seeded with seven system catalogs. Their IDs 1 to 7 on type 1 fit the
			// MaxId 8 that TableIndexInit stores for P_CATALOG.
			p_CatalogInit(op);
		}
		//10
		if(!op.ifExistsTab("p_friend","runInfo")) createTab("runInfo","p_friend",p_friend,op);
		//11
		if(!op.ifExistsTab("p_Goodslend","runInfo")) createTab("runInfo","p_Goodslend",p_Goodslend,op);
		//12
		if(!op.ifExistsTab("p_goodsType","runInfo")) createTab("runInfo","p_goodsType",p_goodsType,op);

		//14
		if(!op.ifExistsTab("p_message","runInfo")) createTab("runInfo","p_message",p_message,op);
		//15
		if(!op.ifExistsTab("p_MyGroup","runInfo")) createTab("runInfo","p_MyGroup",p_MyGroup,op);
		//16
		if(!op.ifExistsTab("p_Note","runInfo")) createTab("runInfo","p_Note",p_Note,op);
		//17
		if(!op.ifExistsTab("p_ProvinceInfo","runInfo")) createTab("runInfo","p_ProvinceInfo",p_ProvinceInfo,op);
		//18
		if(!op.ifExistsTab("p_RemindInfo","runInfo")) createTab("runInfo","p_RemindInfo",p_RemindInfo,op);
		//19
		if(!op.ifExistsTab("p_Task","runInfo")) createTab("runInfo","p_Task",p_Task,op);
		//20
		if(!op.ifExistsTab("p_UserView","runInfo")) createTab("runInfo","p_UserView",p_UserView,op);
		//21
		if(!op.ifExistsTab("POLICY","runInfo")) createTab("runInfo","POLICY",POLICY,op);
	
		//23
		if(!op.ifExistsTab("TRAIN","runInfo")) createTab("runInfo","TRAIN",TRAIN,op);
		//uploadImg//图片上传
		if(!op.ifExistsTab("uploadImg","runInfo")) createTab("runInfo","uploadImg",uploadImg,op);
		//UserPage;
		if(!op.ifExistsTab("UserPage","runInfo")) { 
			createTab("runInfo","UserPage",UserPage,op);
			// UserPage gets one template row. Its id 1 on type 1 fits TableIndexInit's MaxId 2 for
			// USERPAGE.
			UserPageInit(op);
		}
		// VoteInfo, P_share and newInfo are created empty. P_share takes its columns from
		// shareTab, not from an array of its own name.
		if(!op.ifExistsTab("VoteInfo","runInfo")) createTab("runInfo","VoteInfo",VoteInfo,op);
		if(!op.ifExistsTab("P_share","runInfo")) createTab("runInfo","P_share",shareTab,op);
		if(!op.ifExistsTab("newInfo","runInfo")) createTab("runInfo","newInfo",newInfo,op);
		if(!op.ifExistsTab("UserFolderPerporty","runInfo")){
			createTab("runInfo","UserFolderPerporty",UserFolderPerporty,op);
			 // UserFolderPerporty receives ten default property rows right after creation.
			 UserFolderPerportyInit(op);
		}
		//登录锁定（SzhbjLogCheck）及档案系统用户表
		if(!op.ifExistsTab("userlock","runInfo")) createTab("runInfo","userlock",userlock,op);
		// USERINFO is also created in DAGLADMIN from the same USERINFO columns, but without
		// USERINFOInit, so that copy gets no 'su' row. Both the check and the creation name
		// DAGLADMIN rather than runInfo.
		if(!op.ifExistsTab("USERINFO","DAGLADMIN")) createTab("DAGLADMIN","USERINFO",USERINFO,op);
	}
	//userlock(登录锁定)
	public static String[][] userlock={
		{"id",Constants.fieldTypeInt,"9","0","1"},
		{"userid","varchar","20","1","0"},
		{"username","varchar","50","1","0"},
		{"createtime","varchar","30","1","0"},
		{"unlocktime","varchar","30","1","0"},
		{"status","varchar","2","1","0"}
	};
	/**
	 * Column layout behind the runInfo table P_share. id is the only column with "1" in the fifth
	 * position.
	 */
	public static String[][] shareTab={
		{"id",Constants.fieldTypeInt,"4","0","1"},//shareid
		{"userid",Constants.fieldTypeNumber,"9","0","0"},//共享人员id
		{"shareIds",Constants.fieldTypetext,"16","1","0"},//共享人员Ids
		{"isAll",Constants.fieldTypeInt,"4","1","0"},//共享全部人员标示
		{"deflaultShare",Constants.fieldTypetext,"16","1","0"},//默认共享文件夹Ids
		{"flag",Constants.fieldTypeInt,"4","1","0"},//共享启用标示
		{"by1","varchar","50","1","0"},//无用,预留字段
		{"by2","varchar","50","1","0"},//无用,预留字段
		{"by3","varchar","50","1","0"}//无用,预留字段
	};
	/**
	 * Fifteen columns, in which id is the only one with "1" in the fifth position. issalary,
	 * isdefaultsalary and flag follow the reserved columns by1 to by5.
	 */
	public static String[][] HRMFieldset={
		{"sysid",Constants.fieldTypeInt,"4","1","0"},//table
		{"parentid",Constants.fieldTypeInt,"4","1","0"},//parentid
		{"id",Constants.fieldTypeInt,"4","0","1"},//auto id
		{"hrstr","varchar","50","1","0"},//hrstr*******
		{"name","varchar","200","1","0"},//name************
		{"description","varchar","500","1","0"},//description***************
		{"tabindex",Constants.fieldTypeInt,"4","1","0"},//order
		{"by1",Constants.fieldTypeInt,"4","1","0"},//无用,预留字段
		{"by2",Constants.fieldTypeInt,"4","1","0"},//无用,预留字段
		{"by3","varchar","150","1","0"},//无用,预留字段
		{"by4","varchar","250","1","0"},//无用,预留字段
		{"by5","varchar","350","1","0"},//无用,预留字段
		{"issalary",Constants.fieldTypeInt,"4","1","0"},  //是否是工资字段
		{"isdefaultsalary",Constants.fieldTypeInt,"4","1","0"},//是否是工资默认模板字段
		{"flag",Constants.fieldTypeInt,"4","1","0"}        //删除标志
	};
//	人员的工资
	public static String[][] HrmSalaryTemple={
			{"id",Constants.fieldTypeNumber,"9","0","1"},//对应于数据库里的sid.
			{"userID",Constants.fieldTypeNumber,"9","0","0"},
			{"templeID",Constants.fieldTypeNumber,"9","1","0"},//归属哪个模板的id,1默认是人事的模板
			{"itemID",Constants.fieldTypeNumber,"10","1","0"},//filesetid
			{"itemCname",Constants.fieldTypeNumber,"9","1","0"},//哪个字段
			{"MonthFlag",Constants.fieldTypeNumber,"9","0","0"},//月份
			{"flag",Constants.fieldTypeNumber,"9","1","0"},//是否有效
			{"valueType",Constants.fieldTypeNumber,"15","0","0"},//此时的type值, 从fields里的filetype得到
			{"stringValue","varchar","300","1","0"},//对应的值,字符型
			{"MoneyValue",Constants.fieldTypeNumber,"9,2","1","0"},//对应的值,货币型
			{"writeTime","varchar","50","1","0"},
			{"lockflag",Constants.fieldTypeNumber,"9","1","0"},
			{"by1",Constants.fieldTypeNumber,"9","1","0"}, //无用,预留字段
			{"by2",Constants.fieldTypeNumber,"9,2","1","0"},//无用,预留字段
			{"by3","varchar","50","1","0"},//无用,预留字段
			{"by4","varchar","200","1","0"}
	};
	/**
	 * Columns of the runInfo newInfo table. Every audit and publisher column has "0" in the fourth
	 * position, unlike by1 and by2.
	 */
	public static String[][] newInfo={
		{"infoID", Constants.fieldTypeInt,"9","0","1"},
		{"auditID", Constants.fieldTypeInt,"9","0","0"},
		{"auditDeptID", Constants.fieldTypeInt,"9","0","0"},
		{"auditDate","varchar","20","0","0"},
		{"publisherID", Constants.fieldTypeInt,"9","0","0"},
		{"publisherDeptID", Constants.fieldTypeInt,"9","0","0"},
		{"publisherDate","varchar","20","0","0"},
		{"by1", Constants.fieldTypeInt,"9","1","0"},//无用,预留字段
		{"by2", Constants.fieldTypeInt,"9","1","0"}//无用,预留字段
	};

	/**
	 * Three leading columns carry "1" in the fifth position: folderid, userId and PropertyName.
	 * UserFolderPerportyInit writes every row with folderid 'systemporperty' and userId -1, so
	 * PropertyName is what tells its ten rows apart.
	 */
	public static String[][] UserFolderPerporty={
		{"folderid","varchar","500","0","1"},//表单唯一标识poolsysid
		{"userId",Constants.fieldTypeInt,"9","0","1"},
		{"PropertyName","varchar","100","0","1"},
		{"PropertyValue",Constants.fieldTypetext,"16","1","0"},
		{"PropertyFlag",Constants.fieldTypeInt,"9","1","0"},
		{"tabindex",Constants.fieldTypeInt,"9","1","0"},//排列次序
		{"by1","varchar","50","1","0"},//字段类型  hr,check,radio.textarea,select=text
		{"by2","varchar","100","1","0"},//字段初始值
		{"by3","varchar","250","1","0"},//空值
		{"by4","varchar","250","1","0"},//下拉框名称
		{"by5",Constants.fieldTypeInt,"9","1","0"}//是否是hr可排序
		
	};
	/**
	 * Inserts ten default properties for folderid 'systemporperty', userId '-1' and PropertyFlag
	 * '1'. by1 holds the control kind (text, textarea or hr). tabindex runs from 0 to 9 with no
	 * repeats, although the inserts are not in tabindex order: '主题' is 0, '作者' 1, '标题' 2, and the
	 * three '分隔线' rows take 3, 7 and 9.
	 */
	public static void UserFolderPerportyInit(BaseDataOP op){
		String sql="";
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,PropertyFlag,tabindex,by1)"+
		"values('systemporperty','-1','备注','','1','6','textarea')   ";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','标题','','1','2','text')\t";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','分隔线1','','1','3','hr')\t";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','分隔线2','','1','7','hr')\t";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','分隔线3','','1','9','hr')\t";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','关键字','','1','5','text')\t";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','类别','','1','4','text')\t";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','正文','','1','8','textarea')   ";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','主题','','1','0','text')\t";	
		op.ExecSql(sql);
		
		sql="insert into "+tab.get("UserFolderPerporty", "runinfo")+
		"(folderid,userId,PropertyName,PropertyValue,Propertyflag,tabindex,by1)"+
		"values('systemporperty','-1','作者','','1','1','text')\t";	
		op.ExecSql(sql);
	}
	//投票
	public static String[][] VoteInfo={
		{"infoid","varchar","50","0","1"},
		{"voteoption","varchar","50","0","1"},
		{"votenumber",Constants.fieldTypeNumber,"9","1","0"},
		{"beginTime","varchar","50","1","0"},
		{"lasterTime","varchar","50","1","0"},
		{"by1",Constants.fieldTypeNumber,"9","1","0"},
		{"by2","varchar","50","1","0"},
		{"by3","varchar","50","1","0"},
		{"by4","varchar","50","1","0"},
		{"by5","varchar","150","1","0"}
	};
	//信息管理中地址管理
	public static String[][] ADDRESSBOOK={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"type",  "varchar","30","1","0"},
			{"name",  "varchar","200","0","0"},
			{"funct",  "varchar","500","1","0"},
			{"principal",  "varchar","30","1","0"},
			{"prin_phone",  "varchar","30","1","0"},
			{"offi_phone",  "varchar","30","1","0"},
			{"fax",  "varchar","30","1","0"},
			{"address",  "varchar","100","1","0"},
			{"memo",Constants.fieldTypetext,"16","1","0"}
	};
	//通告表
	public static String[][] BRIEFING={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"type", "varchar","40","0","0"},
			{"num", Constants.fieldTypeInt,"10","0","0"},
			{"title", "varchar","100","0","0"},
			{"dept", "varchar","100","0","0"},
			{"publisher", "varchar","40","0","0"},
			{"publishdate", "varchar","40","0","0"},
			{"content", Constants.fieldTypetext,"16","1","0"},
			{"sendto", "varchar","200","1","0"},
			{"qianfa", "varchar","10","1","0"},
			{"shenhe", "varchar","10","1","0"},
			{"nigao", "varchar","10","1","0"},
			{"copys", Constants.fieldTypeInt,"10","1","0"}
	};
	//DOCUMENT
	public static String[][] DOCUMENT={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"title", "varchar","100","0","0"},
			{"dept", "varchar","100","0","0"},
			{"publisher", "varchar","40","0","0"},
			{"publishdate", "varchar","40","0","0"},
			{"content", Constants.fieldTypetext,"16","1","0"}
	};
	//信息分类表
	//InfoConfig
	public static String[][] InfoConfig={
		{"tabMaxId", Constants.fieldTypeInt,"10","1","0"},
		{"InfoMaxId", Constants.fieldTypeInt,"18","1","0"},
		{"erasePeriod", Constants.fieldTypeInt,"10","1","0"},
		{"ListMaxNum", Constants.fieldTypeInt,"10","1","0"},
		{"LastModifyTime","varchar","50","1","0"},
		{"delNopassTime", Constants.fieldTypeInt,"10","1","0"},
		{"everyMaxNum", Constants.fieldTypeInt,"10","1","0"}
	};
	
	/**
	 * Forty-one columns shared by InfoList and InfoList_1. The comma after the last row is legal
	 * in a Java array initializer and adds no element.
	 */
	public static String[][] InfoList={ 
				{"id", Constants.fieldTypeInt,"9","0","1"},
				{"title", "varchar","100","0","0"},
				{"TitleColor", "varchar","10","1","0"},
				{"sOrigin", "varchar","150","1","0"},//来源
				{"sKeyWords", "varchar","150","1","0"},//关键字
				{"deptname", "varchar","100","1","0"},
				{"publisherid", Constants.fieldTypeInt,"9","0","0"},
				{"publisherSid", "varchar","40","1","0"},
				{"publisher", "varchar","40","1","0"},
				{"startTime", "varchar","40","1","0"},//有效期开始时间   
				{"content", Constants.fieldTypetext,"16","1","0"},
				{"InfoScope", "varchar","200","1","0"},
			    {"shenheresult", "varchar","500","1","0"},
				{"shenheren", "varchar","10","1","0"},
				{"publishdate", "varchar","40","1","0"},
				{"by1", "varchar","200","1","0"},//图片是存放的id，有多少个就要通过‘_’来标示，多的时候可以大开发
				{"by2", Constants.fieldTypeInt,"18","1","0"},//置顶标志（如果置顶标志大于0，那么就是置顶的信息）
				{"by3", "varchar","40","1","0"},//siteid
				{"by4", "varchar","40","1","0"},//操作id
				{"by5", "varchar","2000","1","0"},//选中的图片路径，待调试
				{"by6", "varchar","40","1","0"},//浏览量（可以采用年开头字段，当达到某个数值后降低这个权重）
				{"countnum", Constants.fieldTypeInt,"18","1","0"},//排序字段
				{"setscopeflag", Constants.fieldTypeInt,"18","1","0"},//设置范围的标志，用于过滤
				{"by7", "varchar","50","1","0"},//附件分割的空格
				{"by8", "varchar","50","1","0"},//作者id
				{"by9", "varchar","50","1","0"},//部门id
				{"by10", "varchar","50","1","0"},
				{"by11", "varchar","500","1","0"},
				{"by12", Constants.fieldTypeInt,"18","1","0"},
				{"step", Constants.fieldTypeInt,"18","1","0"},
				{"userid", Constants.fieldTypeInt,"18","1","0"},//用户id
				{"deptid", Constants.fieldTypeInt,"18","1","0"},//部门
				{"actorid", Constants.fieldTypeInt,"18","1","0"},//部门id
				{"itemid", Constants.fieldTypeInt,"18","1","0"},//子部门id
				{"orgid", Constants.fieldTypeInt,"18","1","0"},//机构id
				{"senduser", Constants.fieldTypeInt,"18","1","0"},//用户id
				{"sendtime", "varchar","30","1","0"},
				{"currflow",Constants.fieldTypeInt,"18","1","0"},//当前流程
				{"currflag",Constants.fieldTypeInt,"18","1","0"},//获取方式 1:专递 2:接收
				{"handler", "varchar","2000","1","0"},//处理方式：办理、阅、核
				{"permitstr", Constants.fieldTypetext,"16","1","0"},
	};
	//领导活动记录
	public static String[][] LEADERACTIVITY={
			{"id", Constants.fieldTypeInt,"10","0","0"},
			{"name", "varchar","20","0","0"},
			{"datetime", "varchar","40","1","0"},
			{"activity", "varchar","500","1","0"},
			{"memo", Constants.fieldTypetext,"16","1","0"}
	};
	//msgId
	public static String[][] msgId={
		   {"id",Constants.fieldTypeInt,"10","0","1"},
		   {"curryear",Constants.fieldTypeInt,"10","1","0"},
		   {"flag",Constants.fieldTypeInt,"10","1","0"}//修改标示	0不允许修改,1允许修改ID			
	};
	//appointment表
	public static String[][] p_Appointment={
			{"AppointmentID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","0"},
			{"UserID_sess", "varchar","50","0","0"},
			{"Subject", "varchar","500","0","0"},
			{"Place", "varchar","500","1","0"},
			{"CatalogID", Constants.fieldTypeInt,"10","1","0"},
			{"IsAllDayEvent", Constants.fieldTypeInt,"10","1","0"},//是全天 1
			{"IsPublic", Constants.fieldTypeInt,"10","1","0"},//不公开
			{"StartDate", "varchar","50","1","0"},//开始时间
			{"Duration", Constants.fieldTypeInt,"10","1","0"},//minutes长
			{"isRemind", "varchar","50","0","0"},//0不提醒1提醒
			{"MeetingId", "varchar","50","1","0"},
			{"gwId", "varchar","50","1","0"},//公文id
			{"importType", "varchar","50","1","0"},//重要程度
			{"yuliou1", "varchar","100","1","0"},//ms
			{"yuliou2", "varchar","50","1","0"},
			{"yuliou3", "varchar","50","1","0"},
			{"yuliou4", "varchar","50","1","0"},
			{"yuliou5", "varchar","50","1","0"}
	};
	/**
	 * Columns of the runInfo booking table. id is the only column with "1" in the fifth position,
	 * and every other column has "1" in the fourth.
	 */
	public static String[][] p_bookgoods={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"goodsid", Constants.fieldTypeInt,"10","1","0"},//物品id
			{"bookcount", Constants.fieldTypeInt,"10","1","0"},
			{"bookdept", Constants.fieldTypeInt,"10","1","0"},//部门
			{"bookuser", Constants.fieldTypeInt,"10","1","0"},
			{"bookDate", "varchar","50","1","0"},
		 	{"bookTime", "varchar","50","1","0"},//开始时间
			{"bookuse", "varchar","1000","1","0"},
			{"by1", Constants.fieldTypeInt,"10","1","0"},
			{"by2", "varchar","500","1","0"},
			{"by3", "varchar","100","1","0"},
			{"by4", "varchar","200","1","0"},
			{"by5", "varchar","50","1","0"}
	};

	//p_Catalog
	public static String[][] p_Catalog={
		{"CatalogID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},
		{"UserID_sess", "varchar","50","1","0"},

		{"DisplayName", "varchar","200","1","0"},

		{"IsSystem", Constants.fieldTypeInt,"1","1","0"}
	};
	/**
	 * Seeds seven system catalogs, all with IsSystem 1. Type 1 writes CatalogID 1 to 7 explicitly,
	 * matching TableIndexInit's MaxId 8 for P_CATALOG. Every other type, not only type 2, takes
	 * the else branch and omits CatalogID so the auto-numbered column fills it.
	 */
	public static void p_CatalogInit(BaseDataOP op){
		String sql="";
		if(ConfigInfo.currentDBType==1){
		sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(CatalogID,UserID_sess, DisplayName,IsSystem) VALUES (1,' ', '',  1)";
		op.ExecSql(sql);
		sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(CatalogID,UserID_sess,DisplayName,IsSystem) VALUES (2,' ', '生日', 1)";
		op.ExecSql(sql);
		sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(CatalogID,UserID_sess, DisplayName, IsSystem) VALUES (3,' ', '纪念日', 1)";
		op.ExecSql(sql);
		sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(CatalogID,UserID_sess, DisplayName, IsSystem) VALUES (4,' ', '购物', 1)";
		op.ExecSql(sql);
		sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(CatalogID,UserID_sess, DisplayName, IsSystem) VALUES (5,' ', '会议', 1)";
		op.ExecSql(sql);
		sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(CatalogID,UserID_sess, DisplayName, IsSystem) VALUES (6,' ', '商务', 1)";
		op.ExecSql(sql);
		sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(CatalogID,UserID_sess, DisplayName, IsSystem) VALUES (7,' ', '假日', 1)";
		op.ExecSql(sql);
		}
		else {
			// Without explicit IDs, the catalog numbers come from the auto-numbered column and
			// need not equal the 1 to 7 of the type 1 branch.
			sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+" (UserID_sess, DisplayName,IsSystem) VALUES ('', '',  1)";
			op.ExecSql(sql);
			sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(UserID_sess,DisplayName,IsSystem) VALUES ('', '生日', 1)";
			op.ExecSql(sql);
			sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(UserID_sess, DisplayName, IsSystem) VALUES ('', '纪念日', 1)";
			op.ExecSql(sql);
			sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(UserID_sess, DisplayName, IsSystem) VALUES ('', '购物', 1)";
			op.ExecSql(sql);
			sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(UserID_sess, DisplayName, IsSystem) VALUES ('', '会议', 1)";
			op.ExecSql(sql);
			sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(UserID_sess, DisplayName, IsSystem) VALUES ('', '商务', 1)";
			op.ExecSql(sql);
			sql="INSERT  INTO "+tab.get("p_Catalog", "runinfo")+"(UserID_sess, DisplayName, IsSystem) VALUES (' ', '假日', 1)";
			op.ExecSql(sql);
			}
	}

	//p_friend
	public static String[][] p_friend={
			{"friendID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},
			{"UserID_sess", Constants.fieldTypeInt,"10","0","0"},
			{"from_name", "varchar","50","1","0"},
			{"from_UserID_sess", Constants.fieldTypeInt,"10","1","0"},
			{"To_name", "varchar","50","1","0"},
			{"To_UserID_sess", Constants.fieldTypeInt,"10","1","0"}
	};
	//p_Goodslend
	public static String[][] p_Goodslend={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"goodsid", Constants.fieldTypeInt,"10","1","0"},//物品id
			{"goodsname", "varchar","200","1","0"},//物品中文名
			{"lendUser", Constants.fieldTypeInt,"10","1","0"},
		 	{"lendUserName", "varchar","50","1","0"},
			{"lendDept", Constants.fieldTypeInt,"10","1","0"},
			{"lendDeptName", "varchar","100","1","0"},
			{"disposeUser", Constants.fieldTypeInt,"10","1","0"},
			{"disposeUserName", "varchar","50","1","0"},
			{"lendTime", "varchar","50","1","0"},
			{"lendCount", Constants.fieldTypeInt,"10","1","0"},
			{"backTime", "varchar","50","1","0"},
			{"by1", "varchar","200","1","0"},
			{"by2", "varchar","1000","1","0"},
			{"by3", "varchar","50","1","0"},
			{"by4", "varchar","50","1","0"},
			{"by5", "varchar","500","1","0"}
	};
	//p_goodsType
	public static String[][] p_goodsType={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"superid", Constants.fieldTypeInt,"10","0","0"},//上级类型
			{"Name", "varchar","100","1","0"},
			{"description", "varchar","3000","1","0"},
			{"DeptId", Constants.fieldTypeInt,"10","1","0"},
		 	{"UserId", Constants.fieldTypeInt,"10","1","0"},
			{"typestate", "varchar","50","1","0"},
			{"TabIndex", Constants.fieldTypeInt,"10","1","0"},
			{"by1", "varchar","50","1","0"},
			{"by2", "varchar","500","1","0"},
			{"by3", "varchar","50","1","0"},
			{"by4", Constants.fieldTypeInt,"10","1","0"}
	};
	//
	public static String[][] p_message={
			{"UserID_sess", "varchar","50","0","0"},
			{"userID", "varchar","60","0","0"},
			{"Name", "varchar","100","0","0"},
			{"Sex", "varchar","50","1","0"},
			{"age", "varchar","50","1","0"},
			{"Tel", "varchar","100","1","0"},
			{"moveTel", "varchar","100","1","0"},
			{"gsTel", "varchar","100","1","0"},
			{"gsName", "varchar","200","1","0"},
			{"Bumen", "varchar","100","1","0"},
			{"Zhiwu", "varchar","100","1","0"},
			{"Country", "varchar","100","1","0"},
			{"Address", "varchar","300","1","0"},
			{"groupID", "varchar","50","1","0"},
			{"Email", "varchar","200","1","0"},
			{"Youb", "varchar","100","1","0"},
			{"QQ", "varchar","100","1","0"},
			{"Msn", "varchar","100","1","0"},
			{"Wangzhi", "varchar","100","1","0"},
			{"Beiwang", "varchar","500","1","0"},
			{"yuliou1", "varchar","100","1","0"},
			{"yuliou2", "varchar","100","1","0"},
			{"yuliou3", "varchar","500","1","0"},
			{"yuliou4", "varchar","40","1","0"},
	};
	//
	public static String[][] p_MyGroup={
			{"groupID", "varchar","50","0","0"},
			{"userID", "varchar","50","0","0"},
			{"groupName", "varchar","100","0","0"},
			{"Beiwang", "varchar","500","1","0"}
	};
	//p_Note
	public static String[][] p_Note={
			{"NoteID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},
			{"UserID_sess", "varchar","50","0","0"},
			{"Subject", "varchar","255","0","0"},
			{"CatalogID", Constants.fieldTypeInt,"10","1","0"},
			{"theContent", "varchar","4000","1","0"},
			{"ModifyDate", "varchar","50","0","0"}
	};

//	p_ProvinceInfo
	public static String[][] p_ProvinceInfo={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"ProvinceName", "varchar","200","1","0"},
			{"sysid", Constants.fieldTypeInt,"10","1","0"},
			{"by1", Constants.fieldTypeInt,"10","1","0"},
			{"by2", "varchar","50","1","0"}
	};
	//p_RemindInfo
	public static String[][] p_RemindInfo={
			{"remindId", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},
			{"AppointmentID", "varchar","50","1","0"},
			{"remindCount", "varchar","50","1","0"},
			{"remindTime", "varchar","50","1","0"},
			{"remindType", "varchar","50","1","0"},
			{"intervalTime", "varchar","50","1","0"},
			{"yuliou1", "varchar","50","1","0"},
			{"yuliou2", "varchar","50","1","0"}
	};
	//
	public static String[][] p_Task={
			{"TaskID", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},
			{"UserID_sess", "varchar","50","0","0"},
			{"Subject", "varchar","500","0","0"},
			{"Priority", Constants.fieldTypeInt,"10","0","0"},
		 	{"State", Constants.fieldTypeInt,"10","0","0"},
			{"CatalogID", Constants.fieldTypeInt,"10","1","0"},
			{"AllocateDate", Constants.fieldDateTime,"16","1","0"},
			{"StartDate", "varchar","50","1","0"},
			{"FinishDate", "varchar","50","1","0"},
			{"AllocateGUID", "varchar","32","1","0"}
	};
	
	//p_UserView
	public static String[][] p_UserView={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"ViewXML", Constants.fieldTypetext,"16","1","0"},
			{"DeptId", Constants.fieldTypeInt,"10","1","0"},
			{"UserId", Constants.fieldTypeInt,"10","1","0"},
			{"TypeId", "varchar","50","1","0"},
			{"SystemId", "varchar","50","1","0"},
			{"by1", "varchar","50","1","0"}
	};
	//policy
	public static String[][] POLICY={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"title", "varchar","100","0","0"},
			{"dept", "varchar","100","0","0"},
			{"publisher", "varchar","40","0","0"},
			{"publishdate", "varchar","40","0","0"},
			{"content", Constants.fieldTypetext,"16","1","0"}
	};
	//TRAIN
	public static String[][] TRAIN={
			{"id", Constants.fieldTypeInt,"10","0","1"},
			{"name", "varchar","20","0","0"},
			{"sta_from", "varchar","20","0","0"},
			{"sta_to", "varchar","20","0","0"},
			{"time_from", "varchar","5","0","0"},
			{"time_to", "varchar","5","0","0"},
			{"memo", "varchar","100","1","0"}
	};
	//uploadImg
	public static String[][] uploadImg={
		{"id", Constants.fieldTypeInt,"18","0","1"},
		{"ename", "varchar","200","1","0"},
		{"cname", "varchar","100","1","0"},
		{"userid", "varchar","100","1","0"}
	}; 
	/**
	 * id is auto-numbered. UserPageInit supplies every other column in its seed row.
	 */
	public static String[][] UserPage={
			{"id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},
			{"user_id", Constants.fieldTypeInt,"10","0","0"},
			{"homepage_xml", Constants.fieldTypetext,"16","0","0"},
			{"homepage_name", "varchar","20","0","0"},
			{"maxHeight", Constants.fieldTypeInt,"10","0","0"},
			{"maxWidth", Constants.fieldTypeInt,"10","0","0"},
			{"defaultID", Constants.fieldTypeInt,"1","0","0"},
			{"flag", "varchar","500","1","0"} //大行转行标示
	};
	/**
	 * Seeds one page for user_id -1 named '新建模板', with homepage_xml '<root/>', maxHeight and
	 * maxWidth 10, defaultID 0 and flag 'all'. Type 1 adds id '1'; every other type omits id and
	 * lets the auto-number fill it.
	 */
	public static void UserPageInit(BaseDataOP op){
		String sql="";
		if(ConfigInfo.currentDBType==1) {		
			sql="insert into "+tab.get("UserPage", "runinfo")+
			"(id,user_id,homepage_xml,homepage_name,maxHeight,maxWidth,defaultID,flag)"+
			"values('1','-1','<root/>','新建模板','10','10','0','all')";
			op.ExecSql(sql);
		}else{
			sql="insert into "+tab.get("UserPage", "runinfo")+
			"(user_id,homepage_xml,homepage_name,maxHeight,maxWidth,defaultID,flag)"+
			"values('-1','<root/>','新建模板','10','10','0','all')";
			op.ExecSql(sql);
		}
	}
	
	

 //runinfo--最后一张

	/************meeting库**************/
		/***创建会议库***/
		public static void CreateRunmeeting(BaseDataOP op){
			//1
			if(!op.ifExistsTab("p_hall","runmeeting")) createTab("runmeeting","p_hall",p_hall,op);
			//2
			if(!op.ifExistsTab("p_Meeting","runmeeting")) createTab("runmeeting","p_Meeting",p_Meeting,op);
		}	
		/***p_hall***/
		public static String[][] p_hall={
			{"id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","0"},//,--编号
			{"name", "varchar","50","0","0"},//名称
			{"area", Constants.fieldTypeInt,"10","1","0"},
			{"location", "varchar","50","1","0"},//位置
			{"contain", Constants.fieldTypeInt,"10","1","0"},
			{"tel", "varchar","50","1","0"},//电话
			{"bNet", Constants.fieldTypeInt,"10","1","0"},//,是否有网络
			{"bProjection", Constants.fieldTypeInt,"10","1","0"},
			{"validity", Constants.fieldTypeInt,"10","1","0"},//,无效标志
			{"yuliou1", "varchar","50","1","0"},
			{"yuliou2", "varchar","50","1","0"},
		};
		
		/***p_Meeting***/
		public static String[][] p_Meeting={
			{"id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"10","0","1"},//,--编号
			{"title", "varchar","50","0","0"},
			{"content", "varchar","3500","1","0"},
			{"hall", Constants.fieldTypeInt,"10","0","0"},
			{"startTime", "varchar","50","0","0"},
			{"endTime", "varchar","50","0","0"},
			{"sponser", Constants.fieldTypeInt,"10","1","0"},
			{"actor", "varchar","4000","1","0"},
			{"zhihuizhe", "varchar","255","1","0"},
		 	{"auditor",Constants.fieldTypeInt,"10","1","0"},
			{"auditstate", Constants.fieldTypeInt,"10","1","0"},//审核状态 1同意状态 2不同意状态 默认为0
			{"audit_note", "varchar","255","1","0"},//,审核说明
			{"writer", Constants.fieldTypeInt,"10","1","0"},//,起草人
			{"memo", "varchar","500","1","0"},
			{"validity", Constants.fieldTypeInt,"10","1","0"},//,有效标志
			{"auditTime", "varchar","50","1","0"},//,审核时间
			{"newActor", "varchar","4000","1","0"},//,添加的参会人员
			{"yuliou1", "varchar","50","1","0"},
			{"yuliou2", "varchar","50","1","0"},
		};
		
	/************car库**************/
	/***创建车辆库***/
	public static void CreateRunCar(BaseDataOP op){
		//1
		if(!op.ifExistsTab("p_CarMessage","runCar")) createTab("runCar","p_CarMessage",p_CarMessage,op);
		//2
		if(!op.ifExistsTab("p_DriverMessage","runCar")) createTab("runCar","p_DriverMessage",p_DriverMessage,op);
	}
	/***p_CarMessage***/
	public static String[][] p_CarMessage={
		{"id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"9","0","1"},//车辆id
		{"CarType", "varchar","50","0","0"},//车型
		{"CarNum", "varchar","50","0","0"},//车牌
		{"CarMaster", "varchar","50","0","0"},
		{"buyCarTime", "varchar","50","0","0"},//购买日期
		{"storepeople", "varchar","50","0","0"},
		{"CarColor", "varchar","50","1","0"},
		{"isUse", Constants.fieldTypeInt,"9","0","0"},//是否可用
		{"description", "varchar","3500","0","0"},//简要说明
		{"yuliou1", "varchar","50","1","0"},
		{"yuliou2", "varchar","50","1","0"},
	};
	
	/***p_DriverMessage***/
	public static String[][] p_DriverMessage={
		{"id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"9","0","1"},//id
		{"name", "varchar","50","0","0"},
		{"sex", "varchar","50","0","0"},
		{"Age", "varchar","50","0","0"},
		{"lxType", "varchar","50","0","0"},
		{"address", "varchar","50","0","0"},
		{"isUse", Constants.fieldTypeInt,"9","0","0"},//是否可用
		{"AccidentNote", "varchar","4000","1","0"},//事故记录
		{"description", "varchar","3500","1","0"},//简要说明
		{"yuliou1", "varchar","50","1","0"},
		{"yuliou2", "varchar","50","1","0"}
	};
	
	//服务器配置
	
	//duban
	 public static String[][] gwDubanTemple={
		{"lsh",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"workflowid",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"gwname","varchar","600","0","0"},
		{"gwid",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"gwnd",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"gwtask","varchar","40","0","0"},
		{"dbtime","varchar","40","0","0"},
		{"dbcontent","varchar","1000","0","0"},
		{"dbmanid",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"dbman","varchar","200","0","0"},
		{"receiverid",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"receiver","varchar","200","0","0"},
		{"dbType","varchar","100","0","0"},//督办类型...活动号等等
		{"by1","varchar","100","0","0"},
		{"by2","varchar","100","0","0"},
		{"by3","varchar","100","0","0"},
		{"by4","varchar","100","0","0"}
	};

	/**
	 * Nine-column layout whose types come from ConfigInfo rather than Constants. Its first six
	 * columns all carry "1" in the fifth position.
	 */
	public static String[][] processTemple={
		{"workflowid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"listid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"step",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"actionstatus",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"controlid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"controlname","varchar","100","0","1"},
		{"controlvalue",ConfigInfo.fieldTypetext,"16","1","0"},
		{"writerid",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"writetime","varchar","30","1","0"}
	};
	/**
	 * Nineteen-column layout that main prints under the table name GWLIST. workflowid has "0" in
	 * the fifth position, while listid, step, actionid, receive and sendTime have "1".
	 */
	public static String[][] gwSetpprocessTemple={
		{"workflowid",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"listid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"step",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"actionid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"sendUser",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"sendActor",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"sendTask",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"receive",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"receiveTask",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"sendTime","varchar","30","0","1"},
		{"limitdate","varchar","30","1","0"},
		{"backdate","varchar","30","1","0"},
		{"sendTaskName","varchar","50","1","0"},
		{"actionName","varchar","50","1","0"},
		{"receiveTaskName","varchar","50","1","0"},
		{"by1",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"by2",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"by3","varchar","50","1","0"},
		{"by4","varchar","100","1","0"}
	};
	/**
	 * These are the columns CreateRunOffice uses for the GWLIST table. The first fourteen names
	 * repeat those of the GWLIST array in the same order, with ConfigInfo types and smaller sizes,
	 * and fourteen more follow, for 28 in all. handler alone takes its type from Constants.
	 */
	public static String[][] gwlistTemple={
		{"workflowid",ConfigInfo.fieldTypeNumber,"5","0","1"},
		{"id",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"sortnum",ConfigInfo.fieldTypeNumber,"5","0","1"},
		{"step",ConfigInfo.fieldTypeNumber,"5","0","1"},
		{"startorid",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"starttime","varchar","30","1","0"},
		{"senderid",ConfigInfo.fieldTypeNumber,"5","0","0"},
		{"sendtime","varchar","30","1","0"},
		{"actorid",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"title","varchar","400","1","0"},
		{"currenttaskid",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"status",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"year","varchar","4","1","0"},
		{"handler",Constants.fieldTypetext,"16","1","0"},
		{"deptid",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"orgid",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"levelflag",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"limitdate","varchar","30","1","0"},
		{"filenumber","varchar","50","1","0"},
		{"receivedate","varchar","50","1","0"},//发文日期
		{"firstlimitdate","varchar","30","1","0"},//第一期限
		{"firstlimitrole",ConfigInfo.fieldTypeNumber,"5","1","0"},//第一期限
	    {"firstlimitsend",ConfigInfo.fieldTypeNumber,"5","1","0"},
	    {"firstlimitreceive",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"by1",ConfigInfo.fieldTypeNumber,"5","1","0"},
		{"by2",ConfigInfo.fieldTypeNumber,"5","1","0"},//把平台里接收到的任务号
		{"by3","varchar","50","1","0"},
		{"by4","varchar","100","1","0"}
		};
	/**
	 * Eight columns. snlist, a varchar(1000), is among the five leading columns with "1" in the
	 * fifth position.
	 */
	public static String[][] shotTemple={
		{"workflowid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"listid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"snlist","varchar","1000","0","1"},//发文 
		{"controlid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"controlname","varchar","100","0","1"},
		{"controlvalue",Constants.fieldTypetext,"16","1","0"},
		{"writerid",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"writetime","varchar","30","1","0"}
	};
	//gwfj
    public static String[][] gwfjTemple={
		{"workflowid",ConfigInfo.fieldTypeNumber,"5","0","1"},
		{"listid",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"indextab",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"timeflag","varchar","40","0","1"},
		{"cname","varchar","40","1","0"},
		{"serverfilename","varchar","40","1","0"},
		{"localcname","varchar","150","1","0"},
		{"delflag","varchar","40","1","0"},
		{"step","varchar","40","1","0"}
	};
	//wjtm
	public static String[][] wjtmTemple={
		{"lsh",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"flh","varchar","40","1","0"},//分类号
		{"ljlm","varchar","90","1","0"},//路径 
		{"nd","varchar","10","0","0"},
		{"dwh","varchar","10","0","0"},
		{"ljh","varchar","8","1","0"},
		{"bgqx","varchar","6","0","0"},
		{"jh","varchar","10","0","0"},
		{"sxh","varchar","8","1","0"},
		{"dagdh","varchar","20","1","0"},//档案柜号
		{"dagjh","varchar","20","1","0"},//档案柜隔
		{"swh","varchar","20","1","0"},
		{"zrz","varchar","60","1","0"},
		{"fwsjy",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"fwsjm",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"fwsjd",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"wjbt","varchar","240","0","0"},
		{"wz","varchar","8","1","0"},
		{"wb","varchar","8","1","0"},
		{"mj","varchar","8","1","0"},
		{"wjbh","varchar","50","1","0"},
		{"ztbs","varchar","8","1","0"},
		{"ztsl",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"ztdw","varchar","8","1","0"},//载体
		{"ztgg","varchar","8","1","0"},
		{"fz","varchar","100","1","0"},
		{"ztc","varchar","120","1","0"},
		{"zwbz","varchar","1","1","0"},
		{"cjwbbz","varchar","1","1","0"},
		{"fjbz","varchar","1","1","0"},
		{"ldpsbz","varchar","20","1","0"},
		{"cbjgbz","varchar","1","1","0"},
		{"jybz","varchar","250","1","0"},
		{"d_s_x_bz","varchar","100","1","0"},
		{"xgbz",ConfigInfo.fieldTypetext,"16","1","0"},
		{"gdh","varchar","6","1","0"},
		{"priv",ConfigInfo.fieldTypeNumber,"9","0","0"}
	};
	/**
	 * Seven columns, none with "1" in the fifth position. Userid, MessageId, MailId and downTime
	 * carry "0" in the fourth.
	 */
	public static String[][] OutMailInfo={
		{"Userid",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"MessageId","varchar","100","0","0"},
		{"MailId",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"downTime","varchar","50","0","0"},
		{"by1","varchar","150","1","0"},
		{"by2","varchar","250","1","0"},
		{"by3","varchar","250","1","0"}
	};
	/**
	 * Twelve columns, of which only id carries "1" in the fifth position. Numeric types come from
	 * ConfigInfo.
	 */
	public static String[][] UserMailInfo={
		{"id",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"UserId",ConfigInfo.fieldTypeNumber,"9","0","0"},
		{"MailServer","varchar","150","0","0"},
		{"UserName","varchar","150","0","0"},
		{"Pwd","varchar","150","1","0"},
		{"AutoDownLoad",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"AutoDel",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"by1",ConfigInfo.fieldTypeNumber,"9","1","0"},
		{"by2","varchar","100","1","0"},
		{"by3","varchar","200","1","0"},
		{"by4","varchar","300","1","0"},
		{"by5","varchar","400","1","0"}
	};
	/**
	 * Columns of the runInfo InfoAdvice table. by1 is noted as pid, and egg and flower are
	 * declared through ConfigInfo.fieldTypeInt.
	 */
	public static String[][] InfoAdvice={
		{"id",ConfigInfo.fieldTypeNumber,"9","0","1"},
		{"infoId","varchar","50","0","0"},
		{"UserId",ConfigInfo.fieldTypeInt,"9","0","0"},
		{"UserName","varchar","100","0","0"},
		{"DeptName","varchar","100","0","0"},
		{"addTime","varchar","50","0","0"},
		{"remoteIp","varchar","50","0","0"},
		{"egg",ConfigInfo.fieldTypeInt,"9","0","0"},
		{"flower",ConfigInfo.fieldTypeInt,"9","0","0"},
		{"adviceNode",ConfigInfo.fieldTypetext,"16","1","0"},
		{"by1",ConfigInfo.fieldTypeNumber,"9","1","0"},//pid
		{"by2","varchar","100","1","0"},
		{"by3","varchar","200","1","0"},
		{"by4","varchar","300","1","0"},
		{"by5","varchar","400","1","0"}
	};
	/**
	 * Its five names repeat the first five of ManagerOfDept in order. Here, though, lsh is a plain
	 * number of size 5 without the fieldIncrease suffix and carries "0" in the fifth position.
	 */
	public static String[][] ManagerOfKjda={
		{"lsh",Constants.fieldTypeNumber,"5","0","0"},
		{"dept_id",Constants.fieldTypeNumber,"5","0","0"},
		{"user_id",Constants.fieldTypeNumber,"5","1","0"},
		{"devolve_id","varchar","9","1","0"},
		{"bz","varchar","50","1","0"}		
	};
	
	//tracq
	public static String[][] tbl_alert={
		{"msg_id", Constants.fieldTypeInt+" "+Constants.fieldIncrease,"9","0","1"},
		{"user_id", Constants.fieldTypeNumber,"9","0","0"},
		{"user_email","varchar","50","0","0"},
		{"user_name","varchar","50","0","0"},
		{"msg_title","varchar","50","0","0"},
		{"msg_content",Constants.fieldTypetext,"16","0","0"},
		{"read_flag",Constants.fieldTypeInt,"2","0","0"},
		{"msg_startSendTime",Constants.fieldDateTime,"8","0","0"},//TZDBTime dt
		{"msg_times",Constants.fieldTypeInt,"18","0","0"},//发送次数
		{"msg_interval",Constants.fieldTypeInt,"18","0","0"}//间隔时间 单位：秒  
	};

	// 字段名以逗号连接
	public static String getSqlFieldStr(String[][] fields){
		// Joins the first element of each row with commas; for example, BGQXK gives
		// 'bgqx,tabindex' and an empty array gives ''. The first name goes in without a leading
		// comma because returnStr is still empty at that point.
		String returnStr="";
		for(int i=0;i<fields.length;i++){
			String tempField=fields[i][0];
			if(returnStr.equals("")) returnStr=tempField;
			else returnStr+=","+tempField;
		}
		return returnStr;
	}
	//在指定库中建表
	public static void createTab(String dbName,String tabName,String[][] fields,BaseDataOP op){
		// Builds the CREATE TABLE text through Constants.BuildCreateTabSql and runs it against
		// dbName through ExecDbSql. No result is returned to the caller.
		String sql="";
		sql=Constants.BuildCreateTabSql(tabName, fields);
		op.ExecDbSql(sql,dbName);
	}
	//在当前库中建表
	public static boolean createTab(String tabName,String[][] fields,BaseDataOP op){
		// Same SQL, but run by ExecSql in op's current database, and ExecSql's boolean is
		// returned. The CreateRunOffice calls do not read it.
		String sql="";
		sql=Constants.BuildCreateTabSql(tabName, fields);
		return op.ExecSql(sql);
	}
	//创建数据库
	public static boolean createDB(String dbName,String filePath,int fileSize,BaseDataOP op){
		// Only type 2 does any work. For every other type the switch has no matching case and the
		// method returns true. isSuccess starts as true, so a database that already exists also
		// counts as success.
		String sql=null;
		boolean isSuccess=true;
		switch(ConfigInfo.currentDBType){
			case 2:
				// Looks the name up in master's sysdatabases catalog; a null single value means no
				// such database.
				sql="select name from "+tab.get("sysdatabases","master")+" where name='"+dbName+"'";
				// Creation is attempted only when the lookup finds nothing. An existing database
				// is left as it is.
				if(op.querySingleData(sql)==null){
					// The data file directory is created, with any missing parents, when it does
					// not exist.
					File f=new File(filePath);
					if(!f.exists())
						f.mkdirs();
					// The data file name is dbName plus '.mdf', joined to filePath by
					// Parm.addPath; e.g. createDB("runinfo", ...) targets runinfo.mdf.
					String fileName=Parm.addPath(filePath,dbName+".mdf");
					File f2=new File(fileName);
					// If that file is already on disk, the string returned by Md5.md5(10) is
					// inserted before '.mdf', so the new database does not reuse the existing file
					// name.
					if(f2.exists()) fileName=Parm.addPath(filePath,dbName+Md5.md5(10)+".mdf");
					// SIZE takes fileSize as a bare number; init passes 30, 30, 10, 5 and 5.
					String sqlExec="create database "+dbName+" ON"+
								   "(  name='"+dbName+"',"+
								   "   FILENAME = '"+fileName+"',"+
								   "   SIZE = "+fileSize+" )";
					op.ExecSql(sqlExec);
					// Success is judged by repeating the catalog lookup, not by ExecSql's return
					// value.
					if(op.querySingleData(sql)==null) isSuccess=false;
				}
				break;
		}
		return isSuccess;
	}
	// 初始化sql数据库
	public static String init(BaseDataOP op){
		// Builds every database's tables in a fixed order and returns one message. Failures are
		// collected as text rather than thrown.
		String sql,returnStr="";
		boolean ifExec=true;
		// Type 2 first requires an existing runoffice database.
		if(ConfigInfo.currentDBType==2){
			sql="select filename from "+tab.get("sysdatabases","master")+" where name='runoffice'";
			String officePath=op.querySingleData(sql);
			// The message is returned before any database or table is touched.
			if(officePath==null) return "必须先创建runoffice库!!!! ";
			// The runoffice tables are built first, in op's current database, before any other
			// database is created.
			CreateRunOffice(op);
			// savePath is derived from runoffice's data file name through IncString.basePath and
			// passed as filePath to each createDB call below.
			String savePath=IncString.basePath(officePath);
			// Each database is created with its own size and, only if that succeeds, filled with
			// its tables. A failure appends a message and the remaining databases are still
			// attempted: a failed runCar adds 'runCar 创建失败!! ' while tracqData and RunMeeting are
			// still built.
			if(createDB("runadmin",savePath,30,op))
				CreateRunAdmin(op);
			else returnStr+="runadmin 创建失败!! ";
			if(createDB("runinfo",savePath,30,op))
				CreateRunInfo(op);
			else returnStr+="runinfo 创建失败!! ";
			if(createDB("runCar",savePath,10,op))
				CreateRunCar(op);
			else returnStr+="runCar 创建失败!! ";
			if(createDB("tracqData",savePath,5,op))
				CreateTracqData(op);
			else returnStr+="TracqData 创建失败!! ";
			if(createDB("RunMeeting",savePath,5,op))
				CreateRunmeeting(op);
			else returnStr+="Runmeeting 创建失败!! ";
			
		}else{
			// Other types skip database creation and build all six groups of tables, starting with
			// runoffice.
			CreateRunOffice(op);
			CreateRunAdmin(op);
			CreateRunInfo(op);
			CreateRunCar(op);
			CreateTracqData(op);
			CreateRunmeeting(op);
		}
		// An empty message means no failure was recorded and is replaced by the success text. On
		// types other than 2 nothing appends to returnStr, so this is always the result.
		if(returnStr.equals("")) returnStr="恭喜您,生成数据库和表完成!!!  ";
		return returnStr;
	}
	
	/*****************tracqdata库*********************/
	/***创建tracqdata库***/
	public static void CreateTracqData(BaseDataOP op){
		// tracqdata holds the single table tbl_alert, created through the createTab form that
		// names a database.
		if(!op.ifExistsTab("tbl_alert","tracqdata")) createTab("tracqdata","tbl_alert",tbl_alert,op);
	}
	/**
	 * Prints the CREATE statement that BuildCreateTabSql makes for gwSetpprocessTemple under the
	 * name GWLIST. It then prints the column names, each preceded by a comma, e.g.
	 * ',workflowid,listid,step,...'. Nothing is run against a database.
	 */
	public static void main(String[] args){
		System.out.println(Constants.BuildCreateTabSql("GWLIST",gwSetpprocessTemple));
		for(int i=0;i<gwSetpprocessTemple.length;i++){
			System.out.print(","+gwSetpprocessTemple[i][0]);
		}
	}
}
