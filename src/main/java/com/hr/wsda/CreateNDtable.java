/*
 * Builds and runs CREATE TABLE statements for archive and workflow tables, using the database
 * access it inherits from BaseDataOP. tableOfwsda first checks whether tableName already exists in
 * dbName and returns if it does. Otherwise tabClass picks one layout (WJTM, PROCESS, SNAPSHOT,
 * GWLIST or GWFJ), and the statement runs through ExecDbSql in dbName. Numeric and long-text
 * column types come from ConfigInfo.fieldTypeNumber and ConfigInfo.fieldTypetext, so they follow
 * that configuration rather than a fixed SQL type. main creates the WJTM table wjtm_2004 in
 * RUNOFFICE.
 */
package com.hr.wsda;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;

/**
 *办公系统 创建流程表*/
public class CreateNDtable extends BaseDataOP {
	private String messageAwakeSuffix;

	public CreateNDtable(Object pool) {
		super(pool);
	}

	/**
	 * tabClass must not be null, since toUpperCase is called on it. Only WJTM is matched
	 * case-insensitively; PROCESS, SNAPSHOT, GWLIST and GWFJ must be upper case. The class names
	 * differ, so at most one branch runs, and an unknown class runs nothing and returns without
	 * error.
	 */
	public   void tableOfwsda(String tableName, String tabClass, String dbName) {
		// The existence check comes first so an existing table is never recreated, and its columns
		// stay as they are even when they differ from the layouts below.
		if(this.ifExistsTab(tableName, dbName)){
			return;
		}
		// SQL stays null when no branch matches; it reaches ExecDbSql only from inside a branch.
		String SQL = null;

		if (tabClass.toUpperCase().equals("WJTM")) {
			// One row per archived document, keyed by lsh. The sending date is split into three
			// numeric columns for year, month and day rather than kept in one date column.
			SQL = " CREATE TABLE " + tableName + "("
					+ "lsh "
					+ ConfigInfo.fieldTypeNumber
					+ " NOT NULL ,"
					+ // 流水号
					"flh varchar (40)  NULL ,      "
					+ // 分类号
					"ljlm varchar (90)  NULL ,     "
					+ // 类代理名
					"nd varchar (10)  NOT NULL ,   "
					+ // 年度
					"dwh varchar (10)  NOT NULL ,  "
					+ // 全宗号，单位号
					"ljh varchar (8)  NULL ,       "
					+ // 类关键词，类代号
					"bgqx varchar (6)  NOT NULL ,  "
					+ // 保管期限
					"jh varchar (10)  NOT NULL ,   "
					+ // 件号
					"sxh varchar (8)  NULL ,       "
					+ // 顺序号
					"dagdh varchar (20)  NULL ,    "
					+ // 档案盒号
					"dagjh varchar (20)  NULL ,    "
					+ // 档案管番号
					"swh varchar (20)  NULL ,      "
					+ // 收文号
					"zrz varchar (60)  NULL ,      "
					+ // 责任者
					"fwsjy "
					+ ConfigInfo.fieldTypeNumber
					+ " NULL ,    "
					+ // 发文时间――所在的纪年
					"fwsjm "
					+ ConfigInfo.fieldTypeNumber
					+ " NULL ,    "
					+ // 发文时间

					"fwsjd "
					+ ConfigInfo.fieldTypeNumber
					+ " NULL ,    "
					+ // 发文时间--日
					"wjbt varchar (240)  NOT NULL ,"
					+ // 文件标题
					"wz varchar (8)  NULL ,        "
					+ // 位置
					"wb varchar (8)  NULL ,        "
					+ // 文本
					"mj varchar (8)  NULL ,        "
					+ // 密级
					"wjbh varchar (50)  NULL ,     "
					+ // 文件编号

					"ztbs varchar (8)  NULL ,      "
					+ // 载体标识---纸张（张）、电子（MB）
					"ztsl " + ConfigInfo.fieldTypeNumber + " NULL ,     "
					+ // 载体数量
					"ztdw varchar (8)  NULL ,      "
					+ // 载体单位
					"ztgg varchar (8)  NULL ,      "
					+ // 载体格式
					"fz varchar (100)  NULL ,      "
					+ // 附注
					"ztc varchar (120)  NULL ,     "
					+ // 存贮路径

					"zwbz varchar (1)  NULL ,      "
					+ // 在位标志
					"cjwbbz varchar (1)  NULL ,    "
					+ // 纯文本标志
					"fjbz varchar (1)  NULL ,      "
					+ // 附件标志

					"ldpsbz varchar (20)  NULL ,   "
					+ // 领导批示标志＋领导人姓名
					"cbjgbz varchar (1)  NULL ,    "
					+ // 传阅处理
					"jybz varchar (250)  NULL ,    "
					+ // 交由标志
					"d_s_x_bz varchar (100)  NULL ,"
					+ // 上级文件标志
					"xgbz "
					+ ConfigInfo.fieldTypetext
					+ "  NULL ,    "
					+ // 相关标志

					"gdh varchar (6)  NULL ,       "
					+ // 挂单号
					"priv "
					+ ConfigInfo.fieldTypeNumber
					+ " NOT NULL,"
					+ "primary Key(lsh)" + ") ";

			// The WJTM table is created through ExecDbSql in dbName. The other classes are created
			// in dbName the same way, matching the existence check above.
			this.ExecDbSql(SQL, dbName);
		}

		/*
		 * 如果是process，则生成流程控制数据表
		 */
		if (tabClass.equals("PROCESS")) {
			// The key includes step and controlname, so the same control in the same list row can
			// hold a different value at each step. Here writetime is varchar(30).
			SQL = "create table "
					+ tableName
					+ " (workflowid "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,"
					+ // 流水号
					" listid "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,         "
					+ // 行号，GWlist的关联项
					" step "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,            "
					+ // 步骤号
					" actionstatus "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,    "
					+ // 动作状态
					" controlid "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,       "
					+ // 控件的id
					" controlname varchar(100) not null,   "
					+ // 控件中唯一的name标示
					" controlvalue " + ConfigInfo.fieldTypetext + " null,              "
					+ // 控件的value 可能会很长
					" writerid "
					+ ConfigInfo.fieldTypeNumber
					+ " null,            "
					+ // 办理人
					" writetime varchar(30) null,          "
					+ // 处理时间
					" primary key(listid,workflowid,controlid,step,controlname))";

			this.ExecDbSql(SQL, dbName);
		}

		// 如果为快照，则生成一个快照的数据表
		if (tabClass.equals("SNAPSHOT")) {
			// Unlike PROCESS, the key has no step, so a control keeps one value per snapshot row
			// snlist. Here writetime is numeric rather than text.
			SQL = "create table "
					+ tableName
					+ " ( workflowid "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,"
					+ // 流水号
					" listid "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,       "
					+ // 行号，GWlist的关联项
					" snlist varchar(1000) not null,     "
					+ // 快照控件所在的快照行
					" controlid "
					+ ConfigInfo.fieldTypeNumber
					+ " not null,     "
					+ // 控件id
					" controlname varchar(100) not null, "
					+ // 控件名称
					" controlvalue "
					+ ConfigInfo.fieldTypetext
					+ " null,            "
					+ // 控件内容
					" writerid "
					+ ConfigInfo.fieldTypeNumber
					+ " null,          "
					+ // 办理人
					" writetime " + ConfigInfo.fieldTypeNumber
					+ " null,        "
					+ // 办理时间
					" primary key(listid,workflowid,snlist,controlid))";

			this.ExecDbSql(SQL, dbName);
		}

		// 如果是办公表，则生成公文列表
		if (tabClass.equals("GWLIST")) {
			// Rows are keyed by workflowid, id and sortnum, so the same id may appear with
			// different sortnum values. Outside the key, only step and senderid are declared not
			// null.
			SQL = "create table " + tableName + " (" + " workflowid "
					+ ConfigInfo.fieldTypeNumber + " not null," + // 流水号
					" id " + ConfigInfo.fieldTypeNumber
					+ " not null,       "
					+ // ID，GWWDDJ 的关联项
					" sortnum " + ConfigInfo.fieldTypeNumber
					+ " not null,   "
					+ // sortnum，GWWDDJ 的关联项
					" step " + ConfigInfo.fieldTypeNumber
					+ " not null,      "
					+ // 步骤号
					" startorid " + ConfigInfo.fieldTypeNumber
					+ " null,     "
					+ // 创建人
					" starttime varchar(30) null,    "
					+ // 创建时间
					" senderid " + ConfigInfo.fieldTypeNumber
					+ " not null,  "
					+ // 发送人，上一位办理人
					" sendtime varchar(30) null,     "
					+ // 发送时间
					" actorid " + ConfigInfo.fieldTypeNumber
					+ " null,       "
					+ // 当前办理人
					" title varchar(400) null,       "
					+ // 公文标题
					" currenttaskid " + ConfigInfo.fieldTypeNumber
					+ " null, "
					+ // 当前任务的id
					" status " + ConfigInfo.fieldTypeNumber
					+ " null,        "
					+ // 当前公文状态
					" year varchar(4) null,          "
					+ // 年份
					" handler " + ConfigInfo.fieldTypetext
					+ " null,     " + // 记录每一个步骤中的办理人
					" primary key(workflowid,id,sortnum))";
			this.ExecDbSql(SQL, dbName);
		}
		// 创建附件表
		if (tabClass.equals("GWFJ")) {
			// No primary key is declared, so the table does not reject duplicate attachment rows.
			// step is varchar(40) here, unlike the numeric step in PROCESS and GWLIST.
			SQL = "create table " + tableName + "(" + " workflowid "
					+ ConfigInfo.fieldTypeNumber + " not null,  " + " listid "
					+ ConfigInfo.fieldTypeNumber + " not null,     "
					+ // 列表关联id
					" indextab " + ConfigInfo.fieldTypeNumber
					+ " not null,   "
					+ // 操作流程
					" timeflag varchar(40) not null,   "
					+ // 上传标识时间戳
					" cname varchar(40) null,          "
					+ // 文件名称
					" serverfilename varchar(40) null, "
					+ // 服务器保存的文件名称
					" localcname varchar(150) null,    "
					+ // 页面显示的文件名称
					" delflag varchar(40) null,        "
					+ // 删除标识
					" step varchar(40) null            " + // 步骤标识
					")";
			this.ExecDbSql(SQL, dbName);
		}
	}

	// 构造消息提醒表的建表语句

	public  void tableOfMessageAwake() {
		new StringBuffer()
				.append("CREATE TABLE dbo.MessageAwake")
				.append(messageAwakeSuffix)
				.append("\tworkflowid ")
				.append(ConfigInfo.fieldTypeNumber)
				.append(" NOT NULL , ")
				.append("\tlistid ")
				.append(ConfigInfo.fieldTypeNumber)
				.append(" NOT NULL ,     ")
				.append("\tactorid ")
				.append(ConfigInfo.fieldTypeNumber)
				.append(" NOT NULL ,    ")
				.append("\tbiaoti varchar (240)  NOT NULL ,    ")
				.append("\tflag varchar (2)  NOT NULL ,        ")
				.append("\tby1 varchar (20)  NOT NULL ,        ")
				.append("\tby2 varchar (20)  NOT NULL ,        ")
				.append("   PRIMARY KEY (workflowid , listid , actorid) ")
				.append(")                                      ").toString();

	}

	/**
	 * Running this again does nothing, because wjtm_2004 then exists and tableOfwsda returns
	 * early.
	 */
	public static void main(String[] args) {

		CreateNDtable cnd = new CreateNDtable(ConnectionPool.getPool());
		cnd.tableOfwsda("wjtm_2004", "WJTM", "RUNOFFICE"); // 办公业务表
	}
}
