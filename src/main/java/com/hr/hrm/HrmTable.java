/*
 * Creates the HR module's database tables on demand. createHrTab checks each table with
 * BaseDataOP.ifExistsTab and calls TabField.createTab only when the table is absent, so a second
 * run leaves existing tables and their data alone. Column definitions are static String[][] arrays
 * of five-element rows, laid out as the comment above hrmfieldset describes. Most tables are
 * qualified with runinfo, and UserInfoDetail with runadmin, while the workcheck tables use the
 * overloads that take only a table name. main gets a pool from ConnectionPool and runs createHrTab
 * once.
 */
package com.hr.hrm;

import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;

/**
 * 创建人力资源模块所需的数据表
 */

public class HrmTable 
{
	/**
	 * A single BaseDataOP serves both the existence checks and as the executor handed to every
	 * createTab call, so all tables are created through the pool given to the constructor.
	 */
	BaseDataOP op = null;

	/**
	 * No database work happens here; tables are only checked and created once createHrTab is
	 * called.
	 */
	public HrmTable(Object pool)
	{
		op = new BaseDataOP(pool);
	}
	/**
	 * Each check-and-create pair stands alone, so only missing tables are built: if trainplan were
	 * the only table absent, the createTab call for trainplan alone would run. Any table that
	 * cannot be created does not alter the result. The method returns true whenever it completes,
	 * so the result does not show which tables were created.
	 */
	public boolean createHrTab()
    {

		// The existence check spells the database as "RunInfo" while createTab receives "runinfo";
		// both names are kept as written.
		if (!op.ifExistsTab("hrmcx_config", "RunInfo")) {
			TabField.createTab("runinfo", "hrmcx_config", configFields, op);
		}
		// In displayFields, lsh is non-null, but only id carries the key flag.
		if (!op.ifExistsTab("hrmcx_display", "RunInfo")) {
			TabField.createTab("runinfo", "hrmcx_display", displayFields, op);
		}
		if (!op.ifExistsTab("hrmmodifylog", "RunInfo")) {
			TabField.createTab("runinfo", "hrmmodifylog", modifyLogFields, op);
		}
		if (!op.ifExistsTab("postinfo", "RunInfo")) {
			TabField.createTab("runinfo", "postinfo", postInfoFields, op);
		}
		if (!op.ifExistsTab("posttype", "RunInfo")) {
			TabField.createTab("runinfo", "posttype", postTypeFields, op);
		}
		if (!op.ifExistsTab("templatefiles", "RunInfo")) {
			TabField.createTab("runinfo", "templatefiles", templateFilesFields, op);
		}
		if (!op.ifExistsTab("traindiscus", "RunInfo")) {
			TabField.createTab("runinfo", "traindiscus", traindiscus, op);
		}
		if (!op.ifExistsTab("trainfj", "RunInfo")) {
			TabField.createTab("runinfo", "trainfj", trainFjFields, op);
		}
		if (!op.ifExistsTab("trainmessage", "RunInfo")) {
			TabField.createTab("runinfo", "trainmessage", trainmessage, op);
		}
		if (!op.ifExistsTab("trainplan", "RunInfo")) {
			TabField.createTab("runinfo", "trainplan", trainplan, op);
		}
		// 绩效考核（workCheck）：考核段、考核角色、总结与加分申请，在当前库中
		if (!op.ifExistsTab("workcheck")) {
			TabField.createTab("workcheck", workCheckFields, op);
		}
		if (!op.ifExistsTab("workcheckconfig")) {
			TabField.createTab("workcheckconfig", workCheckConfigFields, op);
		}
		if (!op.ifExistsTab("WorkCheckReport")) {
			TabField.createTab("WorkCheckReport", workCheckReportFields, op);
		}
		// workCheckScoreAdd is given workCheckReportFields, so its columns are id, nd, sortnum,
		// userid and deptid, the same as WorkCheckReport.
		if (!op.ifExistsTab("workCheckScoreAdd")) {
			TabField.createTab("workCheckScoreAdd", workCheckReportFields, op);
		}
		// 人员详细信息（user.EmployeeExport的统计）
		if (!op.ifExistsTab("UserInfoDetail", "RunAdmin")) {
			TabField.createTab("runadmin", "UserInfoDetail", userInfoDetailFields, op);
		}
		return true;
    }

	/**
	 * id is the only non-null column and carries the key flag. Every date-like column is varchar
	 * of length 10, so dates are kept as text rather than a date type.
	 */
	private static String[][] userInfoDetailFields = {
			{"id", Constants.fieldTypeNumber, "9", "0", "1"},
			{"isNormal", "varchar", "20", "1", "0"},
			{"toWorkbeginDate", "varchar", "10", "1", "0"},
			{"toLocalBureauDate", "varchar", "10", "1", "0"},
			{"toLocalDeptDate", "varchar", "10", "1", "0"},
			{"diploma", "varchar", "50", "1", "0"},
			{"specialities", "varchar", "50", "1", "0"},
			{"professionalTitle", "varchar", "50", "1", "0"},
			{"professionalTitleGainDate", "varchar", "10", "1", "0"},
			{"duties", "varchar", "50", "1", "0"},
			{"dutiesBeginDate", "varchar", "10", "1", "0"},
			{"IdentityNo", "varchar", "20", "1", "0"},
			{"InsuranceNo", "varchar", "30", "1", "0"},
			{"by3", "varchar", "50", "1", "0"}};

	/**
	 * Each row describes one check period: periodtype, nd and sortnum are numbers, while the
	 * begin, alert, end and count dates are varchar(10) text.
	 */
	private static String[][] workCheckFields = {
			{"id", Constants.fieldTypeNumber, "9", "0", "1"},
			{"name", "varchar", "100", "1", "0"},
			{"periodtype", Constants.fieldTypeNumber, "9", "1", "0"},
			{"nd", Constants.fieldTypeNumber, "9", "1", "0"},
			{"sortnum", Constants.fieldTypeNumber, "9", "1", "0"},
			{"begindate", "varchar", "10", "1", "0"},
			{"alertdate", "varchar", "10", "1", "0"},
			{"enddate", "varchar", "10", "1", "0"},
			{"countdate", "varchar", "10", "1", "0"}};

	/**
	 * All three columns besides id are nullable numbers, so a row may record a department, a role
	 * type and a member in any combination.
	 */
	private static String[][] workCheckConfigFields = {
			{"id", Constants.fieldTypeNumber, "9", "0", "1"},
			{"deptid", Constants.fieldTypeNumber, "9", "1", "0"},
			{"roletype", Constants.fieldTypeNumber, "9", "1", "0"},
			{"memberid", Constants.fieldTypeNumber, "9", "1", "0"}};

	/**
	 * The row layout is shared by the WorkCheckReport and workCheckScoreAdd tables, so changing it
	 * changes both.
	 */
	private static String[][] workCheckReportFields = {
			{"id", Constants.fieldTypeNumber, "9", "0", "1"},
			{"nd", Constants.fieldTypeNumber, "9", "1", "0"},
			{"sortnum", Constants.fieldTypeNumber, "9", "1", "0"},
			{"userid", Constants.fieldTypeNumber, "9", "1", "0"},
			{"deptid", Constants.fieldTypeNumber, "9", "1", "0"}};
	
	/**
	 * Three columns, MonthFlag, userID and itemID, are non-null and carry the key flag, so a row
	 * is identified by all three together. valueType is also non-null.
	 */
	private static String[][] monthFlagFields={   
		{   "MonthFlag",    Constants.fieldTypeNumber,       "9",       "0",           "1"},    	//日期     
		{   "userID",       Constants.fieldTypeNumber,       "9",       "0",           "1"},//用户
		{   "templeID",    Constants.fieldTypeNumber,       "9",       "1",          "0"},//模板ID
		{   "itemID",  Constants.fieldTypeNumber,       "9",       "0",          "1"},//项目ID
		{   "itemCname",   "varchar",                    "100",     "1",          "0"}, //项目标题
		{   "flag",         Constants.fieldTypeNumber,       "9",       "1",          "0"}, //“Ａ”、“Ｒ”、“Ｅ”等
		{   "valueType",    "varchar",                    "100",     "0",          "0"}, //整体"str","decimal","int
		{   "stringValue",  "varchar",                    "10",      "1",          "0"}, //如果为"str"，记录考勤类型，如为"decimal表示小时，退补，加班等
		{   "MoneyValue",   Constants.fieldTypeNumber,       "9",       "1",          "0"}, //"int"或"decimal"类型时，值保存在这里	
		{   "by1",          Constants.fieldTypeNumber,       "9",       "1",          "0"}, //备用	
		{   "by2",          Constants.fieldTypeNumber,       "9",       "1",          "0"}, //备用 
		{   "by3",          "varchar",                    "50",      "1",          "0"}, //备用	
		{   "by4",          "varchar",                    "50",      "1",          "0"} //备用
	}; 
	
	/**
	 * The old and new values are varchar of length 1000 whatever type the logged column has. Each
	 * change is tied back to its source through tablename, rowid, fieldid and subid.
	 */
	private static String[][] modifyLogFields ={
		{   "id",          Constants.fieldTypeNumber,       "9",       "0",           "1"},    	//修改主键ID
		{   "cellename",    "varchar",                    "100",      "1",          "0"},    	//数据实体字段的英文名称
		{   "cellcname",    "varchar",                    "100",      "1",          "0"},    	//数据实体字段的中文名称
		{   "tablename",     "varchar",                    "100",      "1",          "0"},    	//所属的表名
		{   "oldvalue",     "varchar",                    "1000",     "1",          "0"},    	//修改前的值
		{   "newvalue",     "varchar",                    "1000",     "1",          "0"},    	//修改后的值
		{   "modifydate",   "varchar",                    "100",      "1",          "0"},    	//修改日期
		{   "rowid",       Constants.fieldTypeNumber,       "9",       "1",          "0"},    	//数据对象的主键ID
		{   "fieldid",     Constants.fieldTypeNumber,       "9",       "1",          "0"}, 	//字段ID
		{   "subid",       Constants.fieldTypeNumber,       "9",       "1",          "0"}, 	//子集号
		{   "userid",       Constants.fieldTypeNumber,       "9",       "1",          "0"}, //操作用户
		{   "userId_sess",       Constants.fieldTypeNumber,       "9",       "1",          "0"}  //操作用户的id
	};
	
	//[0]=字段名,[1]=类型,[2]=长度,isNull[3]=是否可以为空 0=非空 1=空,[4]=主键
	//##表id,父表id，字段id，字段英文名称，字段中文名称，类型str、int、numberic、date,字段长度,0是非空1-可空，0不是主键1是主键
	public static String[][] hrmfieldset = {
			{"sysid",Constants.fieldTypeInt, "4", "1", "0"},//序列号,
			{"parentid", Constants.fieldTypeInt, "4", "1", "0"},//父表ID
			{"id", Constants.fieldTypeInt, "4", "0", "1"},//表编号
			{"hrstr", "varchar", "50", "1", "0"},//表名
			{"name", "varchar", "200", "1", "0"},		//表中文名称
			{"description", "varchar", "50", "1", "0"},		//描述
			{"tabindex", Constants.fieldTypeInt, "4", "1", "0"},//索引
			{"by1", Constants.fieldTypeInt, "4", "1", "0"},	//备用1
			{"by2", Constants.fieldTypeInt, "4", "1", "0"},//备用2
			{"by3", "varchar", "150", "1", "0"},//备用3
			{"by4", "varchar", "250", "1", "0"},//备用4  存放grid结构
			{"by5", "varchar", "350", "1", "0"},//备用5  存放表结构
			{"issalary", Constants.fieldTypeInt, "4", "1", "0"},//是否是工资信息 工资信息为1，非工资信息为0
			{"isdefaultsalary", Constants.fieldTypeInt, "4", "1", "0"},	//是否是默认工资信息
			{"flag", Constants.fieldTypeInt, "4", "1", "0"}//是否薪资权限控制
	};
	
	/**
	 * id is the only non-null column and carries the key flag; the others are nullable, including
	 * formula at up to 1000 characters and description at up to 500.
	 */
	private static String[][] fieldDefFields = {
			{"parentid",   Constants.fieldTypeInt, "4",   "1",   "0"},//所属表 
			{"id",   Constants.fieldTypeInt, "4",   "0",   "1"},////字段编号
			{"cname",   "varchar", "100",   "1",   "0"},//字段名称
			{"fieldLen",   Constants.fieldTypeInt, "4",   "1",   "0"},//长度 
			{"fieldType",   "varchar", "50",   "1",   "0"},//类型 
			{"nullflag",   Constants.fieldTypeInt, "4",   "1",   "0"},//可空
			{"uniqueflag",   Constants.fieldTypeInt, "4",   "1",   "0"},//唯一标识
			{"inputType",   "varchar", "50",   "1",   "0"},//Grid中数据源计算公式
			{"defalutvalue",   "varchar", "100",   "1",   "0"},//默认值
			{"appendMode",   Constants.fieldTypeInt, "4",   "1",   "0"},//append模式
			{"description",   "varchar", "500",   "1",   "0"},//说明
			{"colwidth",   "varchar", "50",   "1",   "0"},//Grid中列宽
			{"resourceId",  Constants.fieldTypeInt, "4",   "1",   "0"},//资源条目ID
			{"selecttype",   Constants.fieldTypeInt, "4",   "1",   "0"},//数据类型
			{"tabindex",   Constants.fieldTypeInt, "4",   "1",   "0"},//索引
			{"formula",   "varchar", "1000",   "1",   "0"},//公式
			{"by1",   "varchar", "50",   "1",   "0"},//长度1
			{"by2",   Constants.fieldTypeNumber, "9",   "1",   "0"},//saveresource
			{"by3",   Constants.fieldTypeNumber, "9",   "1",   "0"}//外键标识
	};
	
	//  公式;公式;公式;0（查询或计算时不显示）、1（查询时显示，计算不显示）、2（计算时显示，查询不显示）
	private static String[][] displayFields = {
			{"lsh",  Constants.fieldTypeNumber,   "9",   "0",   "0"},	//自增ID
			{"id",  Constants.fieldTypeNumber,   "9",   "0",   "1"},	//关联id号
			{"colname",  "varchar",   "150",   "1",   "0"},	    //列名
			{"fieldeename",  "varchar",   "50",   "1",   "0"},	//字段名
			{"fieldcname",  "varchar",   "150",   "1",   "0"},	//字段中文名
			{"subsetename",  "varchar",   "50",   "1",   "0"},	//子集名
			{"subsetcname",  "varchar",   "150",   "1",   "0"},	//子集些中文名
			{"length",  "varchar",   "20",   "1",   "0"},	//所在子集类型
			{"align",  "varchar",   "20",   "1",   "0"},	//对齐方式
			{"appendMode",  Constants.fieldTypeNumber,   "9",   "1",   "0"},	//append模式 0,整体仅仅append到一列中；
			{"tabindex",  Constants.fieldTypeNumber,   "9",   "1",   "0"},	//显示顺序
			{"ss1",  "varchar",   "20",   "1",   "0"},					//查询 使用否/0不使用/1使用
			{"ss2",  "varchar",   "20",   "1",   "0"},					//查询 组合方式/Or/And
	};
	//标志哪种个人信息显示状态
	private static String[][] configFields = {
			{"id",  Constants.fieldTypeNumber,   "9",   "1",   "0"},	//自增ID
			{"confname",  "varchar",   "50",   "1",   "0"},	//配置名
			{"confdesc",  "varchar",   "500",   "1",   "0"},	//配置描述
			{"isDefault",  Constants.fieldTypeInt,   "1",   "1",   "0"},//自动分组 1自动分组，0不自动分组
			{"flag",  Constants.fieldTypeInt,   "1",   "1",   "0"},//唯一标识
			{"by1",  "varchar",   "100",   "1",   "0"},//备用
			{"by2",  "varchar",   "300",   "1",   "0"},//备用
    };
    /**
     * Four columns: id, a non-null number carrying the key flag, then nullable tableName,
     * description and tabindex.
     */
    private static String[][] tableNameFields = {
    	//id,表名，描述
    	{"id",  Constants.fieldTypeNumber,   "9",   "0",   "1"},
		{"tableName",  "varchar",   "150",   "1",   "0"},
		{"description",  "varchar",   "500",   "1",   "0"},
		{"tabindex",  Constants.fieldTypeNumber,   "9",   "1",   "0"},
    };
    /**
     * ID is the key and NAME is also non-null. The spare columns split into BY1 to BY4 as numbers
     * and BY5 to BY10 as varchar(100). The HIERARCHY example in the comment above it gives the
     * text form stored in that 200-character column.
     */
    private static String[][] postTypeFields = {
    	{"ID",  Constants.fieldTypeNumber,   "9",   "0",   "1"},//主键
		{"NAME",  "varchar",   "100",   "0",   "0"},//岗位类型名称
		{"DEPTID", Constants.fieldTypeNumber, "9", "1", "0"},//部门主管岗位类型属性
		{"USERID", Constants.fieldTypeNumber, "9", "1", "0"},//所属人员
		{"HIERARCHY", "varchar", "200", "1", "0"},//所属人层次结构 
		//0-1-0-0-0;0-1-1-0-0;0-1-1-1-0;0-1-2-0-0
		{"PARENTID", Constants.fieldTypeNumber, "9", "1", "0"},//上级岗位类型
		{"BEIZHU", "varchar", "500", "1", "0"},//备注
		{"TABINDEX", Constants.fieldTypeNumber, "9", "1", "0"},//排序号
		{"BY1", Constants.fieldTypeNumber, "9", "1", "0"},
		{"BY2", Constants.fieldTypeNumber, "9", "1", "0"},
		{"BY3", Constants.fieldTypeNumber, "9", "1", "0"},
		{"BY4", Constants.fieldTypeNumber, "9", "1", "0"},
		{"BY5", "varchar", "100", "1", "0"},
		{"BY6", "varchar", "100", "1", "0"},
		{"BY7", "varchar", "100", "1", "0"},
		{"BY8", "varchar", "100", "1", "0"},
		{"BY9", "varchar", "100", "1", "0"},
		{"BY10","varchar", "100", "1", "0"}
    };
    
	/**
	 * PERSONIDS and partPersonids are each capped at 2000 characters, which bounds how many ids a
	 * post can hold: with five-digit ids plus a comma, 2000 / 6 gives about 333 ids per column. ID
	 * is the key and POSTNAME is non-null.
	 */
	private static String[][] postInfoFields = {
			{ "ID", Constants.fieldTypeNumber, "9", "0", "1" },// 主键
					{ "POSTNAME", "varchar", "100", "0", "0" },// 岗位名称
					{ "DEPTID", Constants.fieldTypeNumber, "9", "1", "0" },// 所在部门
					{ "PARENTID", Constants.fieldTypeNumber, "9", "1", "0" },// 所属岗位
					{ "PERSONIDS","varchar", "2000", "1", "0" },// 岗位任职人员ID,以逗号分隔
					{ "PRONUMBER",Constants.fieldTypeNumber, "9", "1", "0" },// 专业人数
					{ "ARTNUMBER",Constants.fieldTypeNumber, "9", "1", "0" },// 技术人员
					{ "POSTGRADE",Constants.fieldTypeNumber, "9","1", "0" },// 岗位等级
					{ "DESCRIB","varchar", "2000", "1", "0" },// 岗位描述//关于岗位的具体描述
					{ "BEIZHU", "varchar", "1000", "1", "0" },// 备注
					{ "TABINDEX", Constants.fieldTypeNumber, "9", "1", "0" },// 排序号 
					{ "BY1", Constants.fieldTypeNumber, "9", "1", "0" }, 
					{ "BY2", Constants.fieldTypeNumber, "9", "1", "0" }, 
					{ "BY3", Constants.fieldTypeNumber, "9", "1", "0" }, 
					{ "BY4",Constants.fieldTypeNumber, "9", "1", "0" }, 
					{ "BY5", "varchar", "100","1", "0" }, 
					{ "BY6", "varchar", "100", "1", "0" }, 
					{ "BY7", "varchar", "100",	"1", "0" }, 
					{ "BY8", "varchar", "100",	"1", "0" }, 
					{ "BY9", "varchar", "100",	"1", "0" }, 
					{ "BY10", "varchar","100",	"1", "0" }, 
					{ "partPersonids", "varchar", "2000","1", "0" }// 岗位任职人员ID,以逗号分隔

	};

	/**
	 * PERSONIDS uses Constants.fieldTypetext with length 16 instead of varchar, and SETPERSONS is
	 * varchar(2000). ID is the key and TITLE is non-null. FLAG, BY3 and BY4 hold the status codes
	 * listed beside them.
	 */
	public static String[][] trainplan = {

			{ "ID", Constants.fieldTypeNumber, "9", "0", "1" },// 主键
			{ "TITLE", "varchar", "100", "0", "0" },// 标题
			{ "PERSONTOTAL", Constants.fieldTypeNumber, "9", "1", "0" },// 培训人数
			{ "STARTTIME", "varchar", "10", "1", "0" },// 开始时间
			{ "TYPEID", "varchar", "50", "1", "0" },// 培训类型
			{ "ENDTIME", "varchar", "100", "1", "0" },// 结束时间
			{ "PERSONIDS", Constants.fieldTypetext, "16", "1", "0" },// 培训人员ID
			{ "TEACHER", "varchar", "50", "1", "0" },// 授课老师名称
			{ "ADDRESS", "varchar", "10", "1", "0" },// 培训地点
			{ "COUST", Constants.fieldTypeNumber, "9", "1", "0" },// 培训费用
			{ "TELEPHONE", "varchar", "20", "1", "0" },// 合作单位电话
			{ "CONTENT", "varchar", "20", "1", "0" },// 内容
			{ "RELEASETIME", "varchar", "20", "1", "0" },// 时间
			{ "days", Constants.fieldTypeInt, "10", "1", "0" },// 培训天数
			{ "INTENTION", "varchar", "20", "1", "0" },// 培训意向
			{ "APPLICANT", "varchar", "20", "1", "0" },// 申请人
			{ "TABINDEX", Constants.fieldTypeNumber, "9", "1", "0" },// 排序量
			{ "ND", Constants.fieldTypeNumber, "9", "1", "0" },// 年度
			{ "FLAG", Constants.fieldTypeNumber, "9", "1", "0" },// 考核标志 1已考核
																	// 0未考核
																	// 2调考核水平已经达成
																	// 3个人已经取消报名
																	// 4考核维持现状
																	// 证书补办或 5
																	// 延期考核
																	// 9主管已意见填写
																	// 8在数据库插入信息错误
																	// 6在培训计划选择状态中预备到状态
																	// 7在培训计划选择状态中处于培训状态
																	// 12在培训计划选择状态中处于脱岗状态
																	// 13在培训计划选择状态中处于已经终止状态
																	// 14单位有决定不同意申请
																	// 15已经提出申请
																	// 16不同意提出申请
																	// 培训分数（99分是直接跳过的 没有培训分数）
			{ "BY1", Constants.fieldTypeNumber, "9", "1", "0" },// 单位计算费用多少
			{ "BY2", Constants.fieldTypeNumber, "9", "1", "0" },// 个人实际费用
			{ "BY3", Constants.fieldTypeNumber, "9", "1", "0" },// 第一级考核状态 2完全同意
																	// 1不完全同意
																	// 0不同意
			{ "BY4", Constants.fieldTypeNumber, "9", "1", "0" },// 第二级考核状态 2完全同意
																	// 1不完全同意
																	// 0不同意
			{ "BY5", "varchar", "100", "1", "0" },
			{ "BY6", "varchar", "100", "1", "0" },
			{ "BY7", "varchar", "100", "1", "0" },
			{ "BY8", "varchar", "100", "1", "0" },
			{ "BY9", "varchar", "100", "1", "0" },
			{ "BY10", "varchar", "100", "1", "0" },
			{ "SETPERSONS", "varchar", "2000", "1", "0" } };// 参训人员

	/**
	 * Its FLAG column carries the same code list as trainplan. The spare varchar columns BY5 to
	 * BY10 are 50 characters here against 100 in trainplan.
	 */
	public static String[][] trainmessage = {

			{ "TRAIN_ID", Constants.fieldTypeNumber, "9", "1", "0" },// 计划的ID，外键
			{ "USER_ID", Constants.fieldTypeNumber, "9", "1", "0" },// 报名人的ID
			{ "ID", Constants.fieldTypeNumber, "9", "1", "0" },// 主键
			{ "REGTIME", "varchar", "10", "1", "0" },// 报名时间
			{ "REGCONTENT", "varchar", "2000", "1", "0" },// 报名内容
			{ "EXAMTIME", "varchar", "10", "1", "0" },// 考核时间
			{ "EXAMOPTION", "varchar", "2000", "1", "0" },// 考核内容
			{ "FLAG", Constants.fieldTypeNumber, "9", "1", "0" },// 考核标志 1已考核
																	// 0未考核
																	// 2调考核水平已经达成
																	// 3个人已经取消报名
																	// 4考核维持现状
																	// 证书补办或
																	// 5延期考核
																	// 9主管已意见填写
																	// 8在数据库插入信息错误
																	// 6在培训计划选择状态中预备到状态
																	// 7在培训计划选择状态中处于培训状态
																	// 12在培训计划选择状态中处于脱岗状态
																	// 13在培训计划选择状态中处于已经终止状态
																	// 14单位有决定不同意申请
																	// 15已经提出申请
																	// 16不同意提出申请
																	// 培训分数（99分是直接跳过的 没有培训分数）
			{ "SCORE", Constants.fieldTypeNumber, "9", "1", "0" },// 考核得分
			{ "ND", Constants.fieldTypeNumber, "9", "1", "0" },// 申请时间的年
			{ "TABINDEX", Constants.fieldTypeNumber, "9", "1", "0" },// 排序量
			{ "BY1", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "BY2", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "BY3", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "BY4", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "BY5", "varchar", "50", "1", "0" },
			{ "BY6", "varchar", "50", "1", "0" },
			{ "BY7", "varchar", "50", "1", "0" },
			{ "BY8", "varchar", "50", "1", "0" },
			{ "BY9", "varchar", "50", "1", "0" },
			{ "BY10", "varchar", "50", "1", "0" } };

			
	/**
	 * ID is the key. TRAIN_ID, REALNAME and SAVEFILENAME are non-null, so an attachment row cannot
	 * be stored without a plan id and both file names. RETIME is 10 characters long and CREATETIME
	 * is 20.
	 */
	private  static  String[][] trainFjFields ={				
			{"ID",Constants.fieldTypeNumber,   "9",   "0",   "1"},//主键			
		    {"TRAIN_ID",Constants.fieldTypeNumber,"9","0","0"},//培训计划			
		    {"TRAINMESS_ID",Constants.fieldTypeNumber,"9","1","0"},//培训报名内容			
		    {"USERID",Constants.fieldTypeNumber,"9","1","0"},//上传人			
		    {"REALNAME","varchar","100","0","0"},//原文件名			
		    {"SAVEFILENAME","varchar","100","0","0"},//存储文件名 
			{"TYPE",Constants.fieldTypeNumber,"9","1","0"},//文件类型 0-培训计划 
            //1-学员培训报名 
			{"TABINDEX",Constants.fieldTypeNumber,"9","1","0"},//排序号			
			{"RETIME","varchar","10","1","0"},//上传日期			
			{"CREATETIME","varchar","20","1","0"},//创建日期 												   					  							    
			{"BY1",Constants.fieldTypeNumber,"9","1","0"},				
			{"BY2",Constants.fieldTypeNumber,"9","1","0"},							
			{"BY3","varchar","50","1","0"},				
			{"BY4","varchar","50","1","0"},				
						 																							   
			};																							   
																								   
																						   

	/**
	 * TITLE_ID, ID and USER_ID are non-null, with ID as the key. CONTENT allows up to 4000
	 * characters and SENDTIME up to 19.
	 */
	public static String[][] traindiscus = {
					{ "TITLE_ID", Constants.fieldTypeNumber, "9", "0", "0" },// 主题ID
							{ "ID", Constants.fieldTypeNumber, "9", "0", "1" },// 主键
							{ "USER_ID", Constants.fieldTypeNumber, "9", "0","0" },// 用户ID
							{ "CONTENT", "varchar", "4000", "1", "0" },// 内容
							{ "SENDTIME", "varchar", "19", "1", "0" },// 发表时间
							{ "TABINDEX", Constants.fieldTypeNumber, "9", "1","0" },// 排序量
							{ "BY1", Constants.fieldTypeNumber, "9", "1","0" },// 没有应用
							{ "BY2", Constants.fieldTypeNumber, "9", "1","0" },// 没有应用
							{ "BY3", "varchar", "50", "1", "0" },
							{ "BY4", "varchar", "50", "1", "0" },
							{ "BY5", "varchar", "50", "1", "0" } };
	

	
	/**
	 * This table uses Constants.fieldTypeInt with length 4 for its numeric columns, as hrmfieldset
	 * and fieldDefFields do, rather than the fieldTypeNumber length 9 used by the workcheck and
	 * training tables. id is the key and parentid is non-null.
	 */
	private static String[][] templateFilesFields = {
			{"id",  Constants.fieldTypeInt,   "4",   "0",   "1"},		//模板ID
			{"parentid",  Constants.fieldTypeInt,   "4",   "0",   "0"},		//父模板ID
    		{"savename",  "varchar",   "50",   "1",   "0"},		//存储名
    		{"Templatename",  "varchar",   "200",   "1",   "0"},		//模板文件名
    		{"filesize",  Constants.fieldTypeInt,   "4",   "1",   "0"},		//文件大小
    		{"addDate",  "varchar",   "50",   "1",   "0"},					//添加时间			
			{"description",  "varchar",   "1000",   "1",   "0"},		//描述
			{"tabindex",  Constants.fieldTypeInt,   "4",   "1",   "0"},		//索引
			{"classimpl",  "varchar",   "100",   "1",   "0"},				//实现类
			{"by1",  Constants.fieldTypeInt,   "4",   "1",   "0"},					//备用
			{"by2",  "varchar",   "50",   "1",   "0"},						//备用
			{"by3",  "varchar",   "150",   "1",   "0"},						//备用
			{"by4",  "varchar",   "250",   "1",   "0"}						//备用
	};

	/**
	 * Running it against a database that already has every table creates nothing, because each
	 * create is guarded by its existence check.
	 */
	public static void main(String[] args)
    {      
		 Object pool=ConnectionPool.getPool();
	     HrmTable ht = new HrmTable(pool);
	     ht.createHrTab();
	}
	
}
