/*
 * Creates the tables of several application databases and fills some of them with starting rows.
 * The databases are RunInfo, RunOffice/runOffice, RunMeeting, RunAdmin, RunCar and tracqdata, and
 * for database type 2 the class can also create a database. Each tableOf* method first sets the
 * shared databaseName and reCreateTables fields. It then passes a bare column list per table to
 * createTable, which wraps it in Create Table, checks whether the table exists, drops it when
 * recreation is on, executes it through the inherited ExecDbSql and appends a numbered progress
 * line to f_str. createTable returns true only when it actually ran the CREATE, and callers use
 * that flag to decide whether to insert seed rows, so a run without the recreate flag leaves
 * existing tables and their rows alone. ExeccreateTable chooses a group of table methods by
 * number, and getSqlStr hands back the accumulated log text.
 */
package com.hr.wsda;

import com.hr.table.Constants;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PoolConfig;
import com.hr.util.SimpleConn;
import com.hr.util.tab;

import java.io.File;

/**
 * 功能: RunOffice数据表创建类
 */
public class CreateSYStable extends SimpleConn
{
	/**
	* 逻辑小组定义
	*/
	private final static String RUN_OFFICE = 
        "RUNOFFICE" ;

	/**
	 * These group labels are plain upper-case strings. The table methods below set databaseName
	 * from their own literals, so editing these constants does not change which database a table
	 * is created in.
	 */
	private final static String RUN_INFO = 
        "RUNINFO" ;

	private final static String RUN_MEETING = 
        "RUNMEETING" ;

	private final static String RUN_ADMIN = 
        "RUNADMIN" ;

    /**
     * Target database for the createTable and exec calls that follow. Each tableOf* method
     * overwrites it on entry, so it always reflects the group that started most recently, not
     * anything a caller set earlier.
     */
    private String databaseName ;

    private String dropTableName ;

    /**
     * Static, so the running number in the log keeps counting across every instance and every
     * table group in the same JVM. createTable bumps it on every call, including calls where the
     * table already existed and was skipped, so the numbers count attempts rather than tables
     * created.
     */
    static private int tableCount ;

    /**
     * Read only by createTable when a table already exists. True drops and recreates the table,
     * losing its rows; because createTable then returns true, the caller reinserts the seed rows.
     * False leaves the table as it is and makes createTable return false, so no seed rows are
     * inserted a second time.
     */
    private boolean reCreateTables ;

    /**
     * Progress log shared by createDB and createTable. Lines are only ever appended and the buffer
     * is never reset, so getSqlStr returns the whole history of this instance across every group
     * it has run.
     */
    StringBuffer f_str = new StringBuffer() ;
    /**
     * 和各数据库数据类型定义相对应
     */

    public static String fieldTypeInt =
        Constants.fieldTypeInt ;
    /**
     * These column type strings are copied from Constants when the class is loaded. They are
     * public, static and not final, and the column lists below concatenate them at the moment each
     * tableOf* method runs. Reassigning one of them before calling a table method therefore
     * changes the DDL that method produces, for every instance.
     */
    public static String fieldTypeNumber =
        Constants.fieldTypeNumber ;

    public static String fieldTypetext =
        Constants.fieldTypetext ;

    /**
     * fieldTypeClob takes Constants.fieldTypetext, not a separate constant. Every column declared
     * with fieldTypeClob therefore gets the same type as a text column: InfoList.content,
     * GWFORM.formbody, GROUPLIST.Detail and GROUPUSERLIST.User_list.
     */
    public static String fieldTypeClob =
        Constants.fieldTypetext ;

    public static String fieldTypeImage =
        Constants.fieldTypeImage ;

    /**
     * Inserted between a column's type and its NOT NULL, as in "remindId " + fieldTypeInt + " " +
     * fieldIncrease + " NOT NULL Unique". Its value therefore has to be a clause that is valid in
     * that position for the active database.
     */
    public static String fieldIncrease =
        Constants.fieldIncrease ;

    /**
     * Used for tbl_SpeDate.d_SpeDate, the USERINFO date columns, tbl_alert.msg_startSendTime and
     * tblSJPT.execdatetime.
     */
    public static String fieldDateTime =
        Constants.fieldDateTime ;

    /**
     * fieldIncrease2 appears only on SYSINFO.ID and fieldIncrease10000 only on USERINFO.ID. Both
     * take the same position in the column text as fieldIncrease.
     */
    public static String fieldIncrease2 =
        Constants.fieldIncrease2 ;
    public static String fieldIncrease10000 = 
        Constants.fieldIncrease10000;

    /**
     * 设置数据库 名称
     * @param dbName
     */
    public void setDB( String dbName )
    {
        // Has the same effect as the direct assignments at the top of most table methods.
        // tableOfSJPT and tableOfTracqData go through this setter instead. Any value set here is
        // overwritten by the next tableOf* call.
        this.databaseName = dbName ;
    }

    /**
     * 设置是否删除旧表
     * @param reCreate
     */
    public void setReCreate( boolean reCreate )
    {
        // Sets the flag createTable consults for existing tables. Like setDB, it is overwritten at
        // the start of every tableOf* method, which each store their own parameter.
        this.reCreateTables = reCreate ;
    }

    /**
     * 返回结果数据
     * @return
     */
    public String getSqlStr()
    {
        // Returns every progress line appended by createDB and createTable so far, plus the SQL
        // text when isShowSql is set. The buffer is not cleared here.
        return this.f_str.toString() ;
    }

    /**
     * Creates the personal-information tables in RunInfo: contacts, groups, reminders,
     * appointments, notes, friends, tasks, catalogs, bulletin and document tables, home page
     * templates, goods management and a message id table. Only UserPage receives a seed row. The
     * flag is written to reCreateTables before any createTable call because createTable reads the
     * field, not a parameter.
     */
    public void tableOfInfo(boolean reCreate)
    {
        // The database name is fixed here; whatever setDB stored before is overwritten.
        databaseName = "RunInfo" ;
        reCreateTables = reCreate ;
        String tablename = "p_message" ;
        String sql = null ;
        // The column lists carry neither the table name nor the parentheses; createTable adds
        // "Create Table name (" before and ") " after. Commas between columns must be part of the
        // strings, and the last column has none, because the closing parenthesis follows the text
        // directly.
        sql = " USERID_SESS   VARCHAR(50) NOT NULL," +
            "USERID        VARCHAR(60) NOT NULL," +
            "NAME          VARCHAR(50) NOT NULL," +
            "SEX           VARCHAR(50) ," +
            "AGE           VARCHAR(50) ," +
            "TEL           VARCHAR(50) ," +
            "MOVETEL       VARCHAR(50) ," +
            "GSTEL         VARCHAR(50) ," +
            "GSNAME        VARCHAR(50) ," +
            "BUMEN         VARCHAR(50) ," +
            "ZHIWU         VARCHAR(50) ," +
            "COUNTRY       VARCHAR(50) ," +
            "ADDRESS       VARCHAR(200)," +
            "GROUPID       VARCHAR(50) ," +
            "EMAIL         VARCHAR(50) ," +
            "YOUB          VARCHAR(50) ," +
            "QQ            VARCHAR(50) ," +
            "MSN           VARCHAR(50) ," +
            "WANGZHI       VARCHAR(50) ," +
            "BEIWANG       VARCHAR(3500)," +
            "YULIOU1       VARCHAR(50)," +
            "YULIOU2       VARCHAR(50)," +
            "YULIOU3       VARCHAR(50)," +
            "YULIOU4       VARCHAR(50)" ;
        // The result is ignored. p_message gets no seed rows, so it makes no difference here
        // whether the table was created now or already existed.
        createTable(databaseName , tablename , sql);

        tablename = "p_MyGroup" ;
        sql = " GROUPID      varchar(50) NOT NULL  ," +
            "USERID       varchar(50) NOT NULL  ," +
            "GROUPNAME    varchar(100) NOT NULL ," +
            "BEIWANG      varchar(3500)" ;
        createTable(databaseName , tablename , sql);

        tablename = "p_RemindInfo" ;
        // The Java comments between the string pieces are not part of the SQL. The pieces join
        // into one line such as "remindId <int type> <increase clause> NOT NULL
        // Unique,AppointmentID varchar(50),...". remindId is the only column with a constraint;
        // the reminder times and counts are stored as varchar(50).
        sql = " remindId " + fieldTypeInt + " " + fieldIncrease +
                " NOT NULL Unique," +
                //定义一条约会
                "AppointmentID varchar(50)," +
                //提醒次数
                "remindCount varchar(50)," +
                //第一次提醒时间
                "remindTime varchar(50)," +
                //提醒方式
                "remindType varchar(50)," +
                //提醒间隔
                "intervalTime varchar(50)," +
                //自留字1
                "yuliou1 varchar(50) ," +
                //自留字2
                "yuliou2 varchar(50)" ;
        createTable(databaseName , tablename , sql);

        tablename = "p_Appointment" ;
        // CatalogID, IsAllDayEvent, IsPublic and Duration use fieldTypeInt, while StartDate,
        // isRemind, MeetingId and gwId are varchar(50). isRemind is NOT NULL, so every insert into
        // p_Appointment must give it a value.
        sql = " AppointmentID " + fieldTypeInt + " " + fieldIncrease +
            " NOT NULL Unique," +
            //约会属主，公司编号，
            "UserID_sess varchar(50) NOT NULL," +
            //约会主题
            "Subject varchar(500) NOT NULL ," +
            //约会地点
            "Place varchar(500),"+
            //约会类型，0为约会，1为会议，2为其他
            "CatalogID " + fieldTypeInt + " ," +
            //是否日程安排
            "IsAllDayEvent " + fieldTypeInt + " ," +
            //是否为公开日程
            "IsPublic " + fieldTypeInt + " ," +
            //开始时间
            "StartDate varchar(50)," +
            //为持续时间，如标记日程安排
            "Duration " + fieldTypeInt + " ," +
            //是否设置提醒，0为否，1为是
            "isRemind varchar(50) NOT NULL," +
            //关联的会议的编号
            "MeetingId varchar(50) ," +
            //关联请示公文
            "gwId varchar(50) ," +
            //重要程度
            "importType varchar(50) ," +
            "yuliou1 varchar(100) ," +
            "yuliou2 varchar(50) ,"+
            "yuliou3 varchar(50) ,"+
            "yuliou4 varchar(50),"+
            "yuliou5 varchar(50)" ;
        createTable(databaseName , tablename , sql);

        tablename = "p_Note" ;
        // NoteID gets fieldIncrease and NOT NULL but no Unique or primary key clause. ModifyDate
        // is the last column and is also NOT NULL.
        sql = "NoteID " + fieldTypeInt + " " + fieldIncrease + " NOT NULL," +
           "UserID_sess varchar(50)  NOT NULL ," +
           "Subject varchar(200)  NOT NULL ," +
           "CatalogID " + fieldTypeInt + " ," +
           "theContent varchar(4000),"+
           "yuliou1 varchar(50) ," +
           "yuliou2 varchar(50)," +
           "ModifyDate varchar(50) NOT NULL" ;
        createTable(databaseName , tablename , sql);

        tablename = "p_friend" ;
        // In this table the user columns (UserID_sess, from_UserID_sess, To_UserID_sess) use
        // fieldTypeInt, while p_Task and p_Note declare UserID_sess as varchar(50).
        sql = " friendID "+fieldTypeInt+" "+fieldIncrease+" NOT NULL," +
                "UserID_sess "+fieldTypeInt+" ,"+
                "from_name varchar(50) ,"+
                "from_UserID_sess "+fieldTypeInt+" ,"+
                "To_name varchar (50) ,"+
                "To_UserID_sess "+fieldTypeInt+","+
                "yuliou1 varchar(50) ,"+
                "yuliou2 varchar(50)" ;
        createTable(databaseName , tablename , sql);
        tablename = "p_Task" ;
        // Priority, State and CatalogID are integers and the four date-like columns are
        // varchar(50). The table has no primary key clause beyond the fieldIncrease on TaskID.
        sql = " TaskID " + fieldTypeInt + " " + fieldIncrease + " NOT NULL," +
            "UserID_sess varchar(50)   NOT NULL ," +
            "Subject varchar(500)   NOT NULL," +
            "Priority " + fieldTypeInt + " ," +
            "State " + fieldTypeInt + " ," +
            "CatalogID " + fieldTypeInt + " ," +
            "AllocateDate varchar(50) ," +
            "StartDate varchar(50) ," +
            "FinishDate varchar(50) ," +
            "AllocateGUID varchar(50) ," +
            "yuliou1 varchar(50) ," +
            "yuliou2 varchar(50)" ;
        createTable(databaseName , tablename , sql);

        tablename = "p_Catalog";
        sql = "CatalogID "+fieldTypeInt+" "+fieldIncrease+" NOT NULL Unique,"+
              "UserID_sess varchar(50),"+
              "DisplayName varchar(200),"+
              "IsSystem "+fieldTypeInt+" ,"+
              "yuliou1 varchar(50) ,"+
              "yuliou2 varchar(50)";
        // The flag from creating p_Catalog alone decides whether the six sysInfo calls below run.
        // They therefore run only when p_Catalog is created or recreated in this call, even though
        // five of them name other tables created earlier in this method.
        boolean isinsert = createTable(databaseName , tablename , sql);
        if (isinsert)
        {
            // Each call pairs a table name with a string value: p_Catalog gets "8" and the other
            // five get "1". The names are passed exactly as written.
            sysInfo("p_Catalog" , "8");
            sysInfo("p_Appointment" , "1");
            sysInfo("p_Friend" , "1");
            sysInfo("p_Task" , "1");
            sysInfo("p_Note" , "1");
            sysInfo("p_RemindInfo" , "1");
        }

        tablename = "ADDRESSBOOK" ;
        // ADDRESSBOOK, BRIEFING, DOCUMENT, POLICY and TRAIN declare id as NOT NULL with PRIMARY
        // KEY but no fieldIncrease, so every insert into them has to supply a distinct id. The tab
        // characters inside the strings are ordinary whitespace in the SQL.
        sql = "id "+ fieldTypeInt+" NOT NULL ,       "+
                "	type varchar (30)  NULL ,                   "+
                "	name varchar (200)  NOT NULL ,              "+
                "	funct varchar (500)  NULL ,                 "+
                "	principal varchar (30)  NULL ,              "+
                "	prin_phone varchar (30)  NULL ,             "+
                "	offi_phone varchar (30)  NULL ,             "+
                "	fax varchar (30)  NULL ,                    "+
                "	address varchar (100)  NULL ,               "+
                "	memo "+ fieldTypetext+"  NULL ,       "+
                " PRIMARY KEY(id) " ;
        createTable(databaseName , tablename , sql);

        tablename = "BRIEFING" ;
        // Besides id, the columns type, num, title, dept, publisher and publishdate are NOT NULL,
        // so an insert must provide all seven. content uses fieldTypetext and may be null.
        sql = "id "+ fieldTypeInt+" NOT NULL ,       "+
                "type varchar (40)  NOT NULL ,               "+
                "	num "+ fieldTypeInt+" NOT NULL ,      "+
                "	title varchar (100)  NOT NULL ,             "+
                "	dept varchar (100)  NOT NULL ,              "+
                "	publisher varchar (40)  NOT NULL ,          "+
                "	publishdate varchar (40)  NOT NULL ,        "+
                "	content "+ fieldTypetext+"  NULL ,    "+
                "	sendto varchar (200)  NULL ,                "+
                "	qianfa varchar (10)  NULL ,                 "+
                "	shenhe varchar (10)  NULL ,                 "+
                "	nigao varchar (10)  NULL ,                  "+
                "	copys "+ fieldTypeInt+" NULL ,        "+
                " PRIMARY KEY(id) " ;
        createTable(databaseName , tablename , sql);

        tablename = "DOCUMENT" ;
        sql = " id "+ fieldTypeInt+" NOT NULL ,     "+
                "	title varchar (100)  NOT NULL ,             "+
                "	dept varchar (100)  NOT NULL ,              "+
                "	publisher varchar (40)  NOT NULL ,          "+
                "	publishdate varchar (40)  NOT NULL ,        "+
                "	content "+ fieldTypetext+"  NULL ,                        "+
                " PRIMARY KEY(id) " ;
        createTable(databaseName , tablename , sql);

        tablename = "InfoList" ;
        // fieldTypeNumber is followed here by a literal precision and scale, (9, 0) for id and
        // publisherid and (18, 0) for countnum. Its value therefore has to be a bare type name
        // that accepts those arguments. content uses fieldTypeClob, which holds the same string as
        // fieldTypetext.
        sql = "id "+ fieldTypeNumber+"(9, 0) NOT NULL ,                 "+
                "	title varchar (100)  NOT NULL ,             "+
                "	TitleColor varchar (10)  NULL ,         "+
                "	sOrigin varchar (150)  NULL ,               "+
                "	sKeyWords varchar (150)  NULL ,             "+
                "	deptname varchar (100)  NULL ,              "+
                "	publisherid "+ fieldTypeNumber+"(9, 0) NOT NULL , "+
                "	publisherSid varchar (40)  NULL ,           "+
                "	publisher varchar (40)  NULL ,              "+
                "	startTime varchar (40)  NULL ,              "+
                "	content " + fieldTypeClob + "  NULL ,      " +
                "	InfoScope varchar (200)  NULL ,             "+
                "	shenheresult varchar (500)  NULL ,          "+
                "	shenheren varchar (10)  NULL ,              "+
                "	publishdate varchar (40)  NULL ,            "+
                "	by1 varchar (100)  NULL ,                   "+
                "	by2 varchar (40)  NULL ,                    "+
                "	by3 varchar (40)  NULL ,                    "+
                "	by4 varchar (40)  NULL ,                    "+
                "	by5 varchar (1000)  NULL ,                    "+
                "	by6 varchar (40)  NULL ,                    "+
                "	countnum "+ fieldTypeNumber+"(18, 0) NULL," +
                "  PRIMARY KEY(id)" ;
        createTable(databaseName , tablename , sql);

        tablename = "InfoConfig";
        // InfoConfig has no key and is created empty. It mixes literal int columns with one
        // fieldTypeNumber(18, 0) column, so only InfoMaxId follows changes to the number type
        // string.
        sql = "tabMaxId int,                 InfoMaxId "+fieldTypeNumber+"(18, 0)  ,   "+
              "erasePeriod int  ,            "+
              "ListMaxNum int  ,             "+
              "LastModifyTime varchar (50)  ,"+
              "delNopassTime int  ,          "+
              "everyMaxNum int               ";
        createTable(databaseName , tablename , sql);

        tablename = "POLICY" ;
        sql = "id "+ fieldTypeInt+" NOT NULL ,                           "+
                "	title varchar (100)  NOT NULL ,             "+
                "	dept varchar (100)  NOT NULL ,              "+
                "	publisher varchar (40)  NOT NULL ,          "+
                "	publishdate varchar (40)  NOT NULL ,        "+
                "	content " + fieldTypetext + "  NULL  ,                       "+
                "     PRIMARY KEY(id) " ;
        createTable(databaseName , tablename , sql);

        tablename = "TRAIN" ;
        sql = "id "+ fieldTypeInt+" NOT NULL ,                           "+
                "	name varchar (20)  NOT NULL ,               "+
                "	sta_from varchar (20)  NOT NULL ,           "+
                "	sta_to varchar (20)  NOT NULL ,             "+
                "	time_from varchar (5)  NOT NULL ,           "+
                "	time_to varchar (5)  NOT NULL ,             "+
                "	memo varchar (100)  NULL ,                  "+
                "     PRIMARY KEY(id) " ;
        createTable(databaseName , tablename , sql);

        tablename = "UserPage" ;
        // UserPage.id uses fieldIncrease and has no primary key or Unique clause. homepage_xml is
        // a NOT NULL text column, so every row needs some XML, even an empty root.
        sql = " id "+fieldTypeInt+" "+fieldIncrease+" NOT NULL ,           "+
                "	user_id "+fieldTypeInt+" NOT NULL ,                      "+
                "	homepage_xml "+fieldTypetext+"  NOT NULL ,               "+
                "	homepage_name varchar (20)  NOT NULL ,      "+
                "	maxHeight "+fieldTypeInt+" NOT NULL ,                    "+
                "	maxWidth "+fieldTypeInt+" NOT NULL ,                     "+
                "	defaultID "+fieldTypeInt+" NOT NULL ,                    "+
                "	flag varchar (500)  NULL  " ;
        // The flag is kept in isinsert so the single template row below is inserted only when
        // UserPage was created in this call; an existing table is not given a duplicate.
        isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           // Database type 1 gets an explicit id of '1', while every other type leaves id out of
           // the column list. Both statements set user_id -1, homepage_xml '<root/>', maxHeight
           // and maxWidth 10, defaultID 0 and flag 'all', with all numbers written as quoted
           // literals.
           if (ConfigInfo.currentDBType==1)
           {
               sql = "insert into UserPage(id,user_id,homepage_xml,homepage_name,maxHeight,"+
               "maxWidth,defaultID,flag)values('1','-1','<root/>','新建模板','10','10','0','all')";
                  exec(sql,databaseName);
           }
           else
           {
               sql = "insert into UserPage(user_id,homepage_xml,homepage_name,maxHeight,"+
                    "maxWidth,defaultID,flag)values('-1','<root/>','新建模板','10','10','0','all')";
               exec(sql,databaseName);
           }
        }
        // Runs on every call, whether or not UserPage was just created, unlike the p_Catalog group
        // above, which depends on the create result.
        sysInfo("UserPage" , 2);

        tablename = "uploadImg" ;
        // uploadImg.id is fieldTypeNumber(18, 0) and the primary key without fieldIncrease, so
        // callers must supply the id themselves.
        sql = "id "+ fieldTypeNumber+"(18, 0) NOT NULL , "+
                "	ename varchar (200)  NULL ,  "+
                "	cname varchar (100)  NULL ,  "+
                "	userid varchar (100)  NULL ,  "+
                "      PRIMARY KEY(id) " ;
        createTable(databaseName , tablename , sql);

        //物品管理表
        tablename = "p_GoodsManager";
        // The goods tables from here to msgId write int, and text for p_UserView.ViewXML,
        // literally instead of using fieldTypeInt or fieldTypetext, so changing those type strings
        // does not affect them. Apart from p_ProvinceInfo, their id columns are NOT NULL without
        // fieldIncrease, so inserts must always provide an id.
        sql = "id int NOT NULL ,                  "+
                "goodstypeid int NULL ,             "+//物品类别编号
                "goodsname varchar (200)  NOT NULL ,"+//物品名称
                "goodscount int NULL ,              "+//数量
                "description varchar (3000)  ,      "+//描述
                "deptid int NULL ,                  "+//所属部门
                "userid int NULL ,                  "+//所属员工
                "GoodsState int NULL ,              "+//物品状态 0表示未借出，1表示借出
                "TabIndex int NULL ,                "+//序号
                "by10 varchar (50)  ,               "+
                "by11 varchar (50)  ,               "+
                "by12 varchar (50)  ,               "+
                "by13 varchar (50)  ,               "+
                "by14 varchar (50)  ,               "+
                "by15 varchar (50)  ,               "+
                "by16 varchar (50)  ,               "+
                "by17 varchar (50)  ,               "+
                "by18 varchar (50)  ,               "+
                "by19 varchar (50)  ,               "+
                "by20 varchar (150)  ,              "+
                "by21 varchar (150)  ,              "+
                "by22 varchar (150)  ,              "+
                "by23 varchar (150)  ,              "+
                "by24 varchar (150)  ,              "+
                "by25 varchar (150)  ,              "+
                "by26 varchar (150)  ,              "+
                "by27 varchar (150)  ,              "+
                "by28 varchar (150)  ,              "+
                "by29 varchar (150)  ,              "+
                "by30 varchar (350)  ,              "+
                "by31 varchar (350)  ,              "+
                "by32 varchar (350)  ,              "+
                "by33 varchar (350)  ,              "+
                "by34 varchar (350)  ,              "+
                "by35 varchar (350)  ,              "+
                "by36 varchar (350)  ,              "+
                "by37 varchar (350)  ,              "+
                "by38 varchar (350)  ,              "+
                "by39 varchar (350)  ,              "+
                "primary key(id)                    ";
        createTable(databaseName, tablename, sql);

        //物品借用表
        tablename = "p_Goodslend";
        // p_Goodslend is keyed by id alone, so one goods item can have any number of lend rows.
        // goodsname, lendUserName and lendDeptName store copies of names next to the numeric ids.
        sql = "id int NOT NULL ,         "+
        	 "goodsid int NULL ,            "+//物品编号
        	 "goodsname varchar (200)  ,    "+//物品名称
        	 "lendUser int NULL ,           "+//借用员工编号
        	 "lendUserName varchar (50)  ,  "+//借用员工名字
        	 "lendDept int NULL ,           "+//借用部门编号
        	 "lendDeptName varchar (100)  , "+//借用部门名字
        	 "disposeUser int NULL ,        "+//经办人编号
        	 "disposeUserName varchar (50), "+//经办人名字
        	 "lendTime varchar (50)  ,      "+//借用时间
        	 "lendCount int NULL ,          "+//借用数量
        	 "backTime varchar (50)  ,      "+
        	 "by1 varchar (200)  ,          "+
        	 "by2 varchar (100)  ,          "+
        	 "by3 varchar (50)  ,           "+
        	 "by4 varchar (50)  ,           "+
        	 "by5 varchar (50)  ,           "+
        	 "primary key(id)               ";
        createTable(databaseName, tablename, sql);
        //物品预定表
        tablename = "p_bookgoods";
        // p_bookgoods stores the booking date and time as two separate varchar(50) columns. by1 is
        // the only int among its spare columns.
        sql = "id int NOT NULL ,      "+//编号
        	"goodsid int NULL ,     "+//物品编号
        	"bookcount int NULL ,   "+//预定数量
        	"bookdept int NULL ,    "+//预定部门
        	"bookuser int NULL ,    "+//预定人
        	"bookDate varchar (50), "+//预定日期
        	"bookTime varchar (50), "+//预定时间
        	"bookuse varchar (1000),"+//预定用途
        	"by1 int NULL ,         "+
        	"by2 varchar (500)  ,   "+
        	"by3 varchar (100)  ,   "+
        	"by4 varchar (200)  ,   "+
        	"by5 varchar (50)  ,    "+
        	"primary key(id)        ";
        createTable(databaseName, tablename, sql);
        tablename = "p_UserView";
        // p_UserView.ViewXML is declared with the literal type text. SystemId is varchar(50), and
        // the inline comment lists 2 and 1 as its values.
        sql = "id int NOT NULL ,       "+
        	"ViewXML text  ,         "+//保存用户组视图设置的XML文档
        	"DeptId int NULL ,       "+//部门ID
        	"UserId int NULL ,       "+//用户ID
        	"TypeId varchar (50)  ,  "+//视图对应的物品类别ID
        	"SystemId varchar (50) , "+//SystemId系统定义视图为2；用户自定义视图为1
        	"by1 varchar (50)  ,     "+
        	"primary key(id)         "	;
        createTable(databaseName, tablename, sql);
        tablename="p_goodsType";
        // The blank source line between by4 and the key only affects the Java layout; the pieces
        // still join as "...by4 int NULL ,          primary key(id)". superid is NOT NULL, so
        // every goods type row must name a parent id.
        sql="id int NOT NULL ,          "+
        	"superid int NOT NULL ,     "+
        	"Name varchar (100)  ,      "+
        	"description varchar (3000),"+//类别描述
        	"DeptId int NULL ,          "+
        	"UserId int NULL ,          "+
        	"typestate varchar (50),    "+//类别状态,0表示启用，1表示停用
        	"TabIndex int NULL ,        "+
        	"by1 varchar (50)  ,        "+
        	"by2 varchar (500)  ,       "+
        	"by3 varchar (50)  ,        "+
        	"by4 int NULL ,             "+

        	"primary key(id)            "	;
        createTable(databaseName, tablename, sql);

        tablename="p_ProvinceInfo";
        // p_ProvinceInfo has no key and allows a null id, so duplicate or id-less rows are
        // accepted by this DDL.
        sql="id int NULL ,               "+
        	"ProvinceName varchar (200), "+
        	"sysid int NULL ,            "+
        	"by1 int NULL ,              "+
        	"by2 varchar (50)            ";
        createTable(databaseName, tablename, sql);

        //消息ID表
        tablename="msgId";
        // msgId has three int columns and no key; id is NOT NULL while curryear and flag may be
        // null.
        sql="id int NOT NULL , curryear int NULL,flag int NULL     ";
        createTable(databaseName, tablename, sql);
    }

    /**
     * 创建表email及其相关表
     */
    public void tableOfMail(boolean reCreate)
    {
        // The mail tables go to RunOffice. EMAIL, EMAILHIS and EMAILFJ take their ID from
        // fieldIncrease on a fieldTypeNumber(18, 0) column, while EmailSpecialInfo is keyed by
        // user_id with no increase clause.
        databaseName = "RunOffice" ;
        reCreateTables = reCreate ;
        String sql = null ;
        String tablename = "EMAIL" ;
        // bindingFjStr varchar(32) is NOT NULL in EMAIL, EMAILHIS and EMAILFJ, so every insert
        // into any of the three must provide it. content is a plain VARCHAR(4000) here rather than
        // a text type, which caps the body length at the column size.
        sql = "ID "+ fieldTypeNumber+"(18, 0) "+ fieldIncrease+" NOT NULL ," +
           "	sender varchar (50)  NOT NULL ,             "+
           "	sendtime varchar (30)  NOT NULL ,           "+
           "	receiver varchar (2000)  NOT NULL ,         "+
           "	title varchar (1000)  NULL ,                "+
           "	content VARCHAR(4000)  NOT NULL , "+
           "	size1 "+ fieldTypeInt+" NOT NULL ,   "+
           "	hasfj varchar (1100)  NOT NULL ,            "+
           "	fjsize "+ fieldTypeInt+" NOT NULL , "+
           "	importance "+ fieldTypeInt+" NULL , "+
           "	bindingFjStr varchar (32)  NOT NULL ,       "+
           "   PRIMARY KEY (ID)    " ;
        createTable(databaseName , tablename , sql);

        tablename = "EMAILHIS" ;
        // EMAILHIS repeats the EMAIL columns and adds mail_id, flag and user_id, all NOT NULL.
        // Unlike EMAIL, hasfj may be null here.
        sql = "	ID "+ fieldTypeNumber+"(18, 0) "+ fieldIncrease+" NOT NULL ,"+
           "	mail_id "+ fieldTypeNumber+"(18, 0) NOT NULL ,           "+
           "	sender varchar (50)  NOT NULL ,             "+
           "	sendtime varchar (30)  NOT NULL ,           "+
           "	receiver varchar (2000)  NOT NULL ,         "+
           "	title varchar (1000)  NULL ,                "+
           "	content VARCHAR(4000)  NOT NULL ,                    "+
           "	size1 "+ fieldTypeInt+" NOT NULL ,                         "+
           "	hasfj varchar (1100)  NULL ,                "+
           "	flag "+ fieldTypeInt+" NOT NULL ,                         "+
           "	importance "+ fieldTypeInt+" NULL ,                       "+
           "	user_id "+ fieldTypeInt+" NOT NULL ,                      "+
           "	bindingFjStr varchar (32)  NOT NULL ,       "+
           "   PRIMARY KEY (ID)                            " ;
        createTable(databaseName , tablename , sql);

        tablename = "EMAILFJ" ;
        // EMAILFJ links an attachment through mail_id (number) or mailhis_id (varchar), both
        // nullable. isHis, user_id, name and file_size are required.
        sql = "id "+ fieldTypeNumber+"(18, 0) "+ fieldIncrease+" NOT NULL ,"+
           "	mail_id "+ fieldTypeNumber+"(18, 0) NULL , "+
           "	mailhis_id varchar (50)  NULL ,         "+
           "	user_id "+ fieldTypeNumber+"(18, 0) NOT NULL , "+
           "	name varchar (200)  NOT NULL ,              "+
           "	file_size "+ fieldTypeInt+" NOT NULL , "+
           "	by1 varchar (200)  NULL ,                   "+
           "	by2 varchar (200)  NULL ,                   "+
           "	by3 "+ fieldTypeNumber+"(18, 0) NULL , "+
           "	isHis "+ fieldTypeInt+" NOT NULL ,     "+
           "	bindingFjStr varchar (32)  NOT NULL ,       "+
           "   PRIMARY KEY (ID)                            " ;
        createTable(databaseName , tablename , sql);
       //邮件特别信息表
       //描述：用户的邮箱大小已经，发信的附件大小。
       tablename = "EmailSpecialInfo" ;
       // user_id is the primary key here, so each user has at most one row of mailbox and upload
       // limits.
       sql = "user_id int , "+
              "mailboxSize int , "+
              "uploadLimitSize int , "+
              "by1 varchar(50), "+
              "by2 varchar(50), "+
              "by3 varchar(50), "+
              "by4 varchar(50), "+
              "by5 varchar(50), "+
              "by6 varchar(200), "+
              "primary key(user_id)";
       createTable(databaseName, tablename, sql);

       // These three sysInfo calls run on every call of tableOfMail, whether the tables were
       // created now or already existed.
       sysInfo("EMAIL", "1");
       sysInfo("EMAILHIS", "1");
       sysInfo("EMAILFJ", "1");
    }

    /**
     * 创建OA中的表
     */
    public void tableOfOA(boolean isAddData)
    {
        // The parameter is named isAddData but is stored in reCreateTables exactly like the
        // reCreate flag of the other methods. True therefore drops and recreates existing OA
        // tables and reinserts their seed rows.
        databaseName = "RunOffice" ;
        reCreateTables = isAddData ;
        String tablename = null ;
        String sql = null ;
        tablename = "ACTION" ;
        // ACTION uses a three-part key (workflowid, taskid, id), so an action id only has to be
        // unique within one task of one workflow. Most ids are fieldTypeNumber(4, 0), which limits
        // them to four digits.
        sql = "  workflowid "+ fieldTypeNumber+"(4, 0) NOT NULL ," +
                    "	taskid "+ fieldTypeNumber+"(4, 0) NOT NULL ,    "+
                    "	id "+ fieldTypeNumber+"(4, 0) NOT NULL ,        "+
                    "	name varchar (100)  NOT NULL ,     "+
                    "	type "+ fieldTypeNumber+"(4, 0) NOT NULL ,      "+
                    "	totaskid "+ fieldTypeNumber+"(4, 0) NULL ,      "+
                    "	actiontype "+ fieldTypeInt+" NULL ,              "+
                    "	condition varchar (200)  NULL ,    "+
                    "	interface varchar (20)  NULL ,     "+
                    "	selectscope "+ fieldTypeInt+" NULL ,             "+
                    "   PRIMARY KEY(workflowid , taskid , id)" ;
        createTable(databaseName , tablename , sql);

        tablename = "ACTIONTYPE" ;
        sql = "id "+ fieldTypeInt+" NOT NULL ,         "+
                "	name varchar (20)  NULL , "+
                "	PRIMARY KEY (id)          " ;
        // The five ACTIONTYPE rows, ids 0 to 4, are inserted only when the table was created in
        // this call. The trailing spaces in each string do not change the SQL.
        boolean isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           sql = "INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (0,'串行')" +
              "   ";
           exec(sql,databaseName);
           sql = "INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (1,'并行')" +
              "   ";
           exec(sql,databaseName);
           sql = "INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (2,'自动')" +
              "   ";
           exec(sql,databaseName);
           sql = "INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (3,'归档')" +
              "   ";
           exec(sql,databaseName);
           sql = "INSERT INTO ACTIONTYPE(ID , NAME ) VALUES (4,'空结点')" +
              " ";
           exec(sql,databaseName);
        }
        tablename = "BBS" ;
        // BBS and NEWS below share the same column layout: ID key, modifier, modifytime, title, a
        // NOT NULL text content, a publish flag and ip. Neither has fieldIncrease on ID.
        sql = "ID "+ fieldTypeInt+" NOT NULL ,                  "+
                "	modifier varchar (50)  NOT NULL ,  "+
                "	modifytime varchar (30)  NOT NULL ,"+
                "	title varchar (1000)  NULL ,       "+
                "	content "+ fieldTypetext+"  NOT NULL ,           "+
                "	publish "+ fieldTypeInt+" NOT NULL ,             "+
                "	ip varchar (30)  NULL ,            "+
                "   PRIMARY KEY (ID)                   " ;
        createTable(databaseName , tablename , sql);

        tablename = "GWFJ" ;
        // GWFJ has no primary key. Its three numeric columns are fieldTypeNumber with precisions
        // 9, 10 and 10.
        sql = "workflowid "+ fieldTypeNumber+"(9, 0) NOT NULL , "+
                "	listid "+ fieldTypeNumber+"(10, 0) NOT NULL ,    "+
                "	indextab "+ fieldTypeNumber+"(10, 0) NOT NULL ,  "+
                "	timeflag varchar (40)  NOT NULL ,   "+
                "	cname varchar (40)  NULL ,          "+
                "	serverfilename varchar (40)  NULL , "+
                "	localcname varchar (150)  NULL ,    "+
                "	delflag varchar (40)  NULL ,        "+
                "	step varchar (40)  NULL             " ;
        createTable(databaseName , tablename , sql);

        tablename = "GWFORM" ;
        // formbody uses fieldTypeClob, which holds the same string as fieldTypetext.
        sql = "id "+ fieldTypeNumber+"(4, 0) NOT NULL ,   "+
                "	name varchar (100)  NOT NULL ,"+
                "	formbody " + fieldTypeClob + "  NULL ,         "+
                "   PRIMARY KEY (id)              " ;
        createTable(databaseName , tablename , sql);

        tablename = "GWFORMPERMIT" ;
        // The key (formid, controlid) allows one permission row per control on each form.
        sql = "formid "+ fieldTypeNumber+"(4, 0) NOT NULL ,        "+
                "	controlid "+ fieldTypeNumber+"(4, 0) NOT NULL ,     "+
                "	controlname varchar (100)  NOT NULL ,  "+
                "	controlcnname varchar (100)  NOT NULL ,"+
                "	controltype varchar (40)  NOT NULL ,   "+
                "	permission varchar (200)  NULL ,       "+
                "   PRIMARY KEY (formid , controlid)       " ;
        createTable(databaseName , tablename , sql);

        tablename = "GWLIST" ;
        // The key is (workflowid, id, sortnum), so the same document id can hold several rows in
        // one workflow as long as sortnum differs. handler is a text column.
        sql = "workflowid "+ fieldTypeNumber+"(9, 0) NOT NULL ,"+
                "	id "+ fieldTypeNumber+"(10, 0) NOT NULL ,       "+
                "	sortnum "+ fieldTypeNumber+"(9, 0) NOT NULL ,   "+
                "	step "+ fieldTypeNumber+"(9, 0) NOT NULL ,      "+
                "	startorid "+ fieldTypeNumber+"(9, 0) NULL ,     "+
                "	starttime varchar (30)  NULL ,     "+
                "	senderid "+ fieldTypeNumber+"(9, 0) NOT NULL ,  "+
                "	sendtime varchar (30)  NULL ,      "+
                "	actorid "+ fieldTypeNumber+"(9, 0) NULL ,       "+
                "	title varchar (400)  NULL ,        "+
                "	currenttaskid "+ fieldTypeNumber+"(9, 0) NULL , "+
                "	status "+ fieldTypeNumber+"(2, 0) NULL ,        "+
                "	year varchar (4)  NULL ,           "+
                "	handler "+ fieldTypetext+"  NULL , "+
                "   PRIMARY KEY (workflowid , id , sortnum) " ;
        createTable(databaseName , tablename , sql);

        tablename = "GW_ID" ;
        // GW_ID has a single NOT NULL column, no key and no seed row, so it starts empty.
        sql = "maxid "+ fieldTypeNumber+"(9, 0) NOT NULL " ;
        createTable(databaseName , tablename , sql);

        tablename = "MESSAGETYPE" ;
        sql = "id "+ fieldTypeInt+" NOT NULL ,          "+
                "	name varchar (20)  NOT NULL,"+
                "   PRIMARY KEY (id) " ;
        // The four base message types 101 to 104 are inserted only on a fresh create. The tab
        // character after each id inside VALUES is ordinary whitespace.
        isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 101	, '发送邮件'        " +
              ")";
           exec(sql,databaseName);
           sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 102	, '发送手机短讯'    " +
              ")";
           exec(sql,databaseName);
           sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 103	, '邮件和手机短讯'  " +
              ")";
           exec(sql,databaseName);
           sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 104	, '即时通讯信息'  " +
           ")";
           exec(sql,databaseName);

           // Eleven extra message types (204 to 212, 214 and 216) are inserted only when
           // ConfigInfo.oaaaa_user contains one fixed organisation name, because indexOf returns
           // -1 for any value without it. oaaaa_user must not be null at this point, or indexOf
           // throws NullPointerException.
           if(ConfigInfo.oaaaa_user.indexOf("北京市水务局")!=-1)
           {
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 204	, '受理通知书'      " +
                                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 205	, '不受理通知书'    " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 206	, '补齐补正通知书'  " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 207	, '中止审批通知书'  " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 208	, '告知通知书'      " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 209	, '办结通知书'      " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 210	, '无效申报'        " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 211	, '超时申报'        " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 212	, '内部环节办理情况'" +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 214	, '网下申报'        " +
                 ")";
              exec(sql,databaseName);
              sql = "INSERT INTO MESSAGETYPE (id , name) VALUES( 216	, '互联办结通知书'  " +
              ")";
              exec(sql,databaseName);
           }

        }

        tablename = "NEWS" ;
        sql = "  ID "+ fieldTypeInt+" NOT NULL ,                  "+
                "	modifier varchar (50)  NOT NULL ,  "+
                "	modifytime varchar (30)  NOT NULL ,"+
                "	title varchar (1000)  NULL ,       "+
                "	content "+ fieldTypetext+"  NOT NULL ,           "+
                "	publish "+ fieldTypeInt+" NOT NULL ,             "+
                "	ip varchar (30)  NULL ,            "+
                "   PRIMARY KEY (ID)                   " ;
        createTable(databaseName , tablename , sql);

        tablename = "ROLE" ;
        sql = "workflowid "+ fieldTypeNumber+"(4, 0) NOT NULL ,"+
                "	id "+ fieldTypeNumber+"(4, 0) NOT NULL ,        "+
                "	name varchar (100)  NOT NULL ,     "+
                "   PRIMARY KEY (workflowid , id)      " ;
        createTable(databaseName , tablename , sql);

        tablename = "ROLEMEMBER" ;
        sql = "workflowid "+ fieldTypeNumber+"(4, 0) NOT NULL , "+
                "	roleid "+ fieldTypeNumber+"(4, 0) NOT NULL ,     "+
                "	id "+ fieldTypeNumber+"(9, 0) NOT NULL ,         "+
                "	sortnum "+ fieldTypeNumber+"(9, 0) NOT NULL ,    "+
                "   PRIMARY KEY (workflowid , roleid , id)" ;
        createTable(databaseName , tablename , sql);

        tablename = "SELECTSCOPE" ;
        // SELECTSCOPE.C1 and C2 are fixed-width char(10). The seed rows below fill both with empty
        // strings.
        sql = "id "+ fieldTypeInt+" NOT NULL ,          "+
                "	name varchar (20)  NULL ,  "+
                "	remark varchar (50)  NULL ,"+
                "	C1 char (10)  NULL ,       "+
                "	C2 char (10)  NULL ,       "+
                "   PRIMARY KEY (id)            " ;
        isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           // The keyword is split as "V" + "ALUES", and as "VA" + "LUES" for id 5. These are
           // constant strings, so Java joins them at compile time and the executed statement reads
           // VALUES as usual. The six rows use ids 1 to 6 and are inserted only on a fresh create.
           sql = "INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) " +
              "V" +
              "ALUES(1,'全部人员','','','')";
           exec(sql,databaseName);
           sql = "INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) " +
              "V" +
              "ALUES(2,'本部门',''	,'','')";
           exec(sql,databaseName);
           sql = "INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) " +
              "V" +
              "ALUES(3,'发起人',''	,'','')";
           exec(sql,databaseName);
           sql = "INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) " +
              "V" +
              "ALUES(4,'发起人单位负责人','','','')";
           exec(sql,databaseName);
           sql = "INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) " +
              "VA" +
              "LUES(5,'发送人单位负责人','','','')";
           exec(sql,databaseName);
           sql = "INSERT INTO SELECTSCOPE (id , name , remark , C1 , C2) " +
              "V" +
              "ALUES(6,'发起人部门','','','')";
           exec(sql,databaseName);
        }
        tablename = "SelectValue" ;
        // formid is written with a space, fieldTypeNumber + " (9,0)", which is still a valid
        // precision clause after the type name. ctrlvalue is the only required column besides id.
        sql = "id "+ fieldTypeNumber+"(18, 0) "+ fieldIncrease+" NOT NULL ," +
                "	ctrlName varchar (50)  NULL ,               "+
                "	textList varchar (50)  NULL ,               "+
                "	ctrlvalue varchar (50)  NOT NULL ,          "+
                "	by1 "+ fieldTypeNumber+"(18, 0) NULL ,                   "+
                "	by2 varchar (50)  NULL ,                    "+
                "	by3 varchar (50)  NULL ,                    "+
                "	formid "+ fieldTypeNumber+" (9,0)  NULL  " ;
        createTable(databaseName , tablename , sql);
        // Runs on every call, independent of whether SelectValue was just created.
        sysInfo("SelectValue",1);

        tablename = "TASK" ;
        // TASK is keyed by (workflowid, id), matching the first two parts of the ACTION key.
        // roleid points into ROLE, which is keyed by (workflowid, id).
        sql = "  workflowid "+ fieldTypeNumber+"(4, 0) NOT NULL , "+
                "	id "+ fieldTypeNumber+"(4, 0) NOT NULL ,         "+
                "	name varchar (100)  NOT NULL ,      "+
                "	roleid "+ fieldTypeNumber+"(4, 0) NULL ,         "+
                "	SelectScope "+ fieldTypeInt+" NULL ,              "+
                "	TimeOut "+ fieldTypeInt+" NULL ,                  "+
                "	subtype "+ fieldTypeInt+" NULL ,                  "+
                "   PRIMARY KEY (workflowid , id)       " ;
        createTable(databaseName , tablename , sql);

        tablename = "personAdvice" ;
        sql = "id "+ fieldTypeNumber+"(9, 0) NOT NULL ,"+
                "content varchar (400)  ,"+
                "userid varchar (10)  ,"+
                "bz varchar (10)  ,"+
                "PRIMARY key(id)" ;
        createTable(databaseName , tablename , sql);

        tablename = "SysTemInfo" ;
        // SysTemInfo has no key and no NOT NULL columns; lasttime and by2 are fieldTypeNumber(9,
        // 0).
        sql = " dwmc varchar (100)  ,"+
                "hostname varchar (50)  ,"+
                "ip varchar (50)  ,"+
                "mac varchar (50)  ,"+
                "produceId varchar (50),"+
                "  lasttime " +fieldTypeNumber+"(9, 0),"+
                "by1 varchar (50),"+
                "by2 " +fieldTypeNumber+"(9, 0)" ;
        createTable(databaseName , tablename , sql);

        tablename = "WORKFLOW" ;
        // tabindex, orgid, by1, by2 and by3 are packed into one string piece, and each still ends
        // with its own comma before the PRIMARY KEY clause. firsttaskid, sortnum and debug are
        // required on every workflow row.
        sql = "id "+ fieldTypeNumber+"(4, 0) NOT NULL ,         "+
                "	name varchar (100)  NOT NULL ,      "+
                "	firsttaskid "+ fieldTypeNumber+"(4, 0) NOT NULL ,"+
                "	sortnum "+ fieldTypeNumber+"(4, 0) NOT NULL ,    "+
                "	debug "+ fieldTypeNumber+"(4, 0) NOT NULL ,      "+
                "	formid "+ fieldTypeNumber+"(4, 0) NULL ,         "+
                "	workflowtype varchar (10)  NULL ,   "+
                "	spbh varchar (50)  NULL ,           "+
                "	tabindex "+ fieldTypeInt+" NULL , orgid "+ fieldTypeInt+" NULL , by1 "+ fieldTypeInt+" NULL , by2 varchar (50) NULL , by3 varchar (100) NULL ,"+
                "   PRIMARY KEY (id)                    " ;
        createTable(databaseName , tablename , sql);

        tablename = "WORKFLOWGRAPH" ;
        // WORKFLOWGRAPH has no key and stores the workflow XML in a text column, one or more rows
        // per workflowid.
        sql = "workflowid "+ fieldTypeNumber+"(4, 0) NOT NULL ,"+
                "	workflowxml "+ fieldTypetext+"" ;
        createTable(databaseName , tablename , sql);

        tablename = "WSDA_GPK_TEMP" ;
        // Every column is NOT NULL and the table has no key. y, m and d hold date parts as strings
        // of length 40, 3 and 3.
        sql = "name varchar (40)  NOT NULL ,"+
                "	y varchar (40)  NOT NULL ,   "+
                "	m varchar (3)  NOT NULL ,    "+
                "	d varchar (3)  NOT NULL ,    "+
                "	fen varchar (10)  NOT NULL   " ;
        createTable(databaseName , tablename , sql);

        tablename = "mess" ;
        // mess has no key and every column allows null; workflowid is the last column and so has
        // no trailing comma.
        sql = "message varchar (200)  NULL ,"+
                "	flag "+ fieldTypeInt+" NULL ,              "+
                "	userid "+ fieldTypeInt+" NULL ,            "+
                "	gwid "+ fieldTypeInt+" NULL ,              "+
                "	workflowid "+ fieldTypeInt+"" ;
        createTable(databaseName , tablename , sql);

        tablename = "tbl_SpeDate" ;
        // d_SpeDate is the primary key, so each calendar day can appear once. b_WorkDay is INT NOT
        // NULL and receives 0 or 1 in the seed rows below.
        sql = "d_SpeDate "+ fieldDateTime+" NOT NULL , "+
                "	b_WorkDay INT NOT NULL ,      "+
                "   detail varchar(50),"+
                "   PRIMARY KEY (d_SpeDate)       " ;
        isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           // The year is read once from Md5.date("yyyy"), so every row below shares it. Each value
           // has the form '<year>-MM-DD 00:00:00' with a fixed month and day, and a b_WorkDay of 0
           // or 1. Because the rows are inserted only when the table is created in this call, a
           // table kept across later runs keeps the year it was seeded with.
           String thisYear = Md5.date( "yyyy" ) ;
           // The table and column names are split across appended pieces ("D_SPE" then "DATE"),
           // which join into D_SPEDATE. Each statement differs from the next only in the month-day
           // text and the final 0 or 1.
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-01-01 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-01-02 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-01-03 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-01-04 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-01-05 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-02-15 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-02-16 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-02-19 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-02-20 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-02-21 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-02-24 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-02-25 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-04-26 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-04-27 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-05-01 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-05-02 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-05-05 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-05-06 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-05-07 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-09-27 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-09-28 00:00:00' , 1) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-10-01 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-10-02 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-10-03 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-10-06 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
           sql = new StringBuffer().append( "INSERT INTO TBL_SPEDATE( D_SPE" )
              . append( "DATE , B_WORKDAY ) VALUES('" )
              . append( thisYear ) . append( "-10-07 00:00:00' , 0) " )
              . toString() ;
           exec(sql,databaseName);
        }
        tablename = "w_pishi" ;
        // w_pishi gets four rows (ids 1 to 4) with bz left NULL, only on a fresh create. The tabs
        // inside VALUES are whitespace.
        sql = "	id "+ fieldTypeInt+" NOT NULL ,           "+
                "	content varchar (50)  NULL ,"+
                "	bz varchar (50)  NULL ,     "+
                "   PRIMARY KEY (id)            " ;
        isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           sql = "INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES" +
              "(1 ,	'已阅' ,	NULL)" +
              "        ";
           exec(sql,databaseName);
           sql = "INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES" +
              "(2 ,	'同意' ,	NULL)" +
              "        ";
           exec(sql,databaseName);
           sql = "INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES(3 ," +
              "	'请局领导传阅' ,	NULL)";
           exec(sql,databaseName);
           sql = "INSERT INTO W_PISHI (ID , CONTENT , BZ ) VALUES(4 ,	'" +
              "不同意'	, NULL)      ";
           exec(sql,databaseName);
        }
        tablename = "w_yijian" ;
        // w_yijian gets seven single-word rows, ids 1 to 7, with bz NULL, under the same
        // fresh-create condition.
        sql = "id "+ fieldTypeInt+" NOT NULL ,  "+
                "	content varchar (50)  NULL ,"+
                "	bz varchar (50)  NULL ,     "+
                "   PRIMARY KEY (id)            " ;
        isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           sql = "INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES" +
              "(1 ,	'阅'	,NULL)";
           exec(sql,databaseName);
           sql = "INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES" +
              "(2 ,	'示'	,NULL)";
           exec(sql,databaseName);
           sql = "INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES" +
              "(3 ,	'办'	,NULL)";
           exec(sql,databaseName);
           sql = "INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES" +
              "(4 ,	'督办'	,NULL)";
           exec(sql,databaseName);
           sql = "INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES" +
              "(5 ,	'办理'	,NULL)";
           exec(sql,databaseName);
           sql = "INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES" +
              "(6 ,	'批示'	,NULL)";
           exec(sql,databaseName);
           sql = "INSERT INTO W_YIJIAN (ID , CONTENT , BZ ) VALUES" +
              "(7 ,	'商'	,NULL)";
           exec(sql,databaseName);
        }
        tablename = "w_receiveFileType" ;
        // w_receiveFileType is keyed by id and has no seed rows; bh is limited to four characters.
        sql = "id "+ fieldTypeInt+" NOT NULL ,                "+
                "	bh varchar (4)  NULL ,           "+
                "	name varchar (50)  NULL ,        "+
                "	bz varchar (50)  NULL ,          "+
                "   PRIMARY KEY (id)                 " ;
        createTable(databaseName , tablename , sql);

        tablename = "workFlowType" ;
        // workFlowType has no primary key. The two seed rows use ids 0 and 1 and are inserted only
        // on a fresh create.
        sql = "workflowTypeId "+ fieldTypeInt+" NOT NULL ,      "+
                "	workflowTypeName varchar (50)  NULL" ;
        isinsert = createTable(databaseName , tablename , sql);
        if(isinsert)
        {
           sql = "INSERT INTO WORKFLOWTYPE(workflowtypeid , workflowtypename) " +
              "VALUES(0,	'公文')";
           exec(sql,databaseName);
           sql = "INSERT INTO WORKFLOWTYPE(workflowtypeid , workflowtypename) " +
              "VALUES(1,	'审批')";
           exec(sql,databaseName);
        }
        tablename = "W_QZH" ;
        // W_QZH is keyed by the six-character qzh, and all three columns are required.
        sql = "qzh varchar (6)  NOT NULL ,  "+
                "	qzmc varchar (40)  NOT NULL ,"+
                "	dwh varchar (10)  NOT NULL ,    "+
                "PRIMARY KEY (qzh)            " ;
        createTable(databaseName , tablename , sql);

        tablename = "PRIV" ;
        // PRIV is keyed by the pair (priv, priv_name), so the same number may appear with
        // different names. priv is fieldTypeNumber(2, 0).
        sql = "priv "+ fieldTypeNumber+"(2, 0) NOT NULL ,   "+
                "	priv_name varchar (10)  NOT NULL ,"+
                "   PRIMARY KEY (priv , priv_name)  " ;
        createTable(databaseName , tablename , sql);

    }

    /**
     * 创建会议管理模块中的表
     */
    public void tableOfMeeting(boolean reCreate)
    {
        // Meeting tables go to RunMeeting. p_Meeting and p_hall declare id with fieldIncrease and
        // primary key (id) but without NOT NULL in the column text.
        databaseName = "RunMeeting" ;
        reCreateTables = reCreate ;
        String tablename = "p_Meeting" ;
        String sql = null ;
        // hall, title, startTime and endTime are NOT NULL, so a meeting row cannot be stored
        // without a room and a time range. actor and newActor are varchar(4000) lists held in one
        // column.
        sql = " id " + fieldTypeInt + " " + fieldIncrease + "," +
                //会议主题
                "title varchar(50) NOT NULL ,"+
                //会议内容
                "content varchar(3500),"+
                //会议大厅
                "hall "+fieldTypeInt+" NOT NULL,"+
                //会议开始时间
                "startTime varchar(50) NOT NULL,"+
                //会议结束时间
                "endTime varchar(50) NOT NULL,"+
                //会议发起人
                "sponser "+fieldTypeInt+","+
                //会议参与人
                "actor varchar(4000) ,"+
                //会议主持人
                "zhihuizhe varchar(255),"+
                //会议申请审批人
                "auditor "+fieldTypeInt+","+
                //会议申请审批状态
                "auditstate "+fieldTypeInt+","+
                //申请会议审批意见
                "audit_note varchar(255),"+
                //会议申请人
                "writer "+fieldTypeInt+","+
                //会议通知单留言
                "memo varchar(500),"+
                //满足3种情况，会议有效，无效：1未开会;2会议取消;3会议申请拒绝
                "validity "+fieldTypeInt+","+

                "auditTime varchar(50),"+

                "newActor varchar(4000),"+
                "yuliou1 varchar(50) ,"+
                "yuliou2 varchar(50),"+
                "primary key (id)" ;
        createTable(databaseName , tablename , sql);

        tablename = "p_hall" ;
        // bNet, bProjection and validity are integers holding the room's features and state. name
        // is the only required text column.
        sql = " id " + fieldTypeInt + " " + fieldIncrease + "," +
            //大厅名称
            "name varchar(50)   NOT NULL ," +
            //面积
            "area "+fieldTypeInt+" ,"+
            //位置
            "location varchar(50) ,"+
            //容纳人数
            "contain "+fieldTypeInt+" ,"+
            //电话
            "tel varchar(50) ,"+
            "bNet "+fieldTypeInt+" ,"+
            //是否投影
            "bProjection "+fieldTypeInt+" ,"+
            //有效性
            "validity "+fieldTypeInt+" ,"+
            //自留字1
            "yuliou1 varchar(50) ,"+
            //自留字2
            "yuliou2 varchar(50),"+
            "primary key (id)" ;

        createTable(databaseName , tablename , sql);

        // Both sysInfo calls run on every call of tableOfMeeting, regardless of what createTable
        // returned.
        sysInfo("p_Meeting" , "1");
        sysInfo("p_Hall" , "1");

    }

    //创建管理中心的表
    public void tableOfAdmin(boolean reCreate)
    {
        // Administration tables go to RunAdmin: groups, table index, departments, functions,
        // grants, logs, sessions, the menu tree, user actions, users and system mappings. Seed
        // rows are inserted for DEPTINFO, FUNCTIONINFO, SYSINFO, USERACTIONINFO and USERINFO.
        databaseName = "RunAdmin" ;
        reCreateTables = reCreate ;
        String tablename = "personGroupList" ;
        String sql = "" ;

        /*
         * 个人组定义信息
         */
        sql=	"Group_ID " + fieldTypeNumber + "(10, 0) NOT NULL ," +
              "Group_Name varchar (200)  NOT NULL ," +
              "Detail " + fieldTypetext + "   ," +
              "userid varchar (10)" ;
        // personGroupList has no key. Its Group_ID is fieldTypeNumber(10, 0) and its Detail uses
        // fieldTypetext.
        createTable(databaseName , tablename , sql);

        tablename = "personGroupUserList" ;
        sql = "Group_ID " + fieldTypeNumber + "(10, 0) NOT NULL ," +
            "User_list " + fieldTypetext ;
        createTable(databaseName , tablename , sql);

        //各个表索引
        tablename = "TableIndex" ;
        // TableName is Unique, so each table name can have at most one MaxId row. All three
        // columns are varchar(30).
        sql = "TableName varchar(30) Unique,"+
              "MaxId     varchar(30),"+
              "description varchar(30)";
        createTable(databaseName , tablename , sql);

        tablename = "DEPTINFO" ;
        // DEPTINFO.ID carries fieldIncrease and is the primary key. Superior_ID and Name are
        // required, so every department row names its parent.
        sql = "Superior_ID " + fieldTypeInt + " NOT NULL ,  " +
                "     ID " + fieldTypeInt + " " + fieldIncrease +
                " NOT NULL ,  " +
                "	Hierarchy varchar (255)  NULL ,    " +
                "	Name varchar (120)  NOT NULL ,     " +
                "	Description VARCHAR(4000)  NULL ,    " +
                "	Country varchar (20)  NULL ," +
                "	State varchar (20)  NULL ,  " +
                "	City varchar (20)  NULL ,   " +
                "	ZipCode varchar (6)  NULL , " +
                "	Address varchar (255)  NULL ,      " +
                "	Office varchar (255)  NULL ," +
                "	Manager varchar (255)  NULL ,      " +
                "	Assistant varchar (255)  NULL ,    " +
                "	Phone varchar (20)  NULL ,  " +
                "	Fax varchar (20)  NULL ,    " +
                "	Photo " + fieldTypeImage + " NULL ,  " +
                "	PhotoType varchar (10)  NULL ,     " +
                "	TabIndex " + fieldTypeInt + " NULL , " +
                "	PRIMARY KEY (ID)    " ;
        boolean isinsert = createTable(databaseName , tablename , sql);
        if (isinsert)
        {
            // Database type 1 inserts the root department with an explicit ID of 1, and type 2
            // leaves ID out of the column list. Both set Superior_ID -1, Hierarchy '0000' and
            // TabIndex 1, and use the value of ConfigInfo.oaaaa_user as the department Name,
            // placed between single quotes.
            if (ConfigInfo.currentDBType == 1)
            {
                sql =
                    new StringBuffer()
                    .append(
                        "insert into DEPTINFO ( Superior_ID , id ,Hierarchy, Name , TabIndex ) values( -1 , 1 ,'0000', '")
                    .append(
                        ConfigInfo.oaaaa_user).
                    append("' , 1 ) ")
                    .toString();
            }
            if (ConfigInfo.currentDBType == 2)
            {
                sql =
                    new StringBuffer()
                    .append(
                        "insert into DEPTINFO ( Superior_ID , Hierarchy ,Name, TabIndex ) values( -1 ,'0000', '")
                    .append(
                        ConfigInfo.oaaaa_user).
                    append("' , 1 ) ")
                    .toString();
            }

            exec(sql, databaseName);
        }
        // Runs on every call, whether or not DEPTINFO was just created.
        sysInfo("DEPTINFO" , 2);

        tablename = "FUNCTIONINFO" ;
        // FUNCTIONINFO is keyed by Service_ID without fieldIncrease, so the seed rows below supply
        // ids 1 to 3 themselves.
        sql = "Service_ID " + fieldTypeInt + " NOT NULL ,   " +
            "	Name varchar (100)  NOT NULL ,     " +
            "	Description VARCHAR(4000)   ,    " +
            "	TabIndex " + fieldTypeInt + " NOT NULL ,     " +
            "	Url varchar (50)  NULL ,    " +
            "	PRIMARY KEY (Service_ID)    " ;
        isinsert = createTable(databaseName , tablename , sql);
        // This sysInfo call comes before the seed check, so it runs on every call. The three rows
        // with Service_ID 1 to 3 and TabIndex 1 to 3 are inserted only when the table was created
        // now.
        sysInfo("FUNCTIONINFO" , 4);
        if (isinsert)
        {
            sql = "insert into FUNCTIONINFO(Service_ID,Name,TabIndex)values('1','公文管理系统','1')";
            exec(sql, databaseName);
            sql = "insert into FUNCTIONINFO(Service_ID,Name,TabIndex)values('2','信息发布系统','2')";
            exec(sql, databaseName);
            sql = "insert into FUNCTIONINFO(Service_ID,Name,TabIndex)values('3','公文管理员','3')";
            exec(sql, databaseName);
        }

        tablename = "GRANTCOPY" ;
        // GRANTCOPY writes its columns as literal int, while GRANTINFO and GRANTINFOBAK below
        // declare the same nine columns with fieldTypeInt. All three share the five-part key
        // (Type, ID, IsService, Item_ID, Class_ID).
        sql = " Type int NOT NULL , " +
            "ID int NOT NULL , " +
            "IsService int NOT NULL , " +
            "Item_ID int NOT NULL , " +
            "Class_ID int NOT NULL , " +
            "FromEmployee int NOT NULL , " +
            "FromDepartment int NOT NULL , " +
            "FromGroup int NOT NULL , " +
            "FromSupervise int NOT NULL , " +
            "PRIMARY KEY  (Type,ID,IsService,Item_ID,Class_ID)";
        createTable(databaseName , tablename , sql);

        tablename = "GRANTINFO" ;
        sql = "Type " + fieldTypeInt + " NOT NULL , " +
                "	ID " + fieldTypeInt + " NOT NULL ,   " +
                "	IsService " + fieldTypeInt + " NOT NULL ,    " +
                "	Item_ID " + fieldTypeInt + " NOT NULL ,      " +
                "	Class_ID " + fieldTypeInt + " NOT NULL ,     " +
                "	FromEmployee " + fieldTypeInt + " NOT NULL , " +
                "	FromDepartment " + fieldTypeInt + " NOT NULL ,      " +
                "	FromGroup " + fieldTypeInt + " NOT NULL ,    " +
                "	FromSupervise " + fieldTypeInt + " NOT NULL ," +
                "	PRIMARY KEY (Type,ID,IsService,Item_ID,Class_ID)      " ;
        createTable(databaseName , tablename , sql);

        tablename = "GRANTINFOBAK" ;
        // Same layout and key as GRANTINFO, so rows can be copied between the two tables column
        // for column.
        sql = "Type " + fieldTypeInt + " NOT NULL , " +
                "	ID " + fieldTypeInt + " NOT NULL ,   " +
                "	IsService " + fieldTypeInt + " NOT NULL ,    " +
                "	Item_ID " + fieldTypeInt + " NOT NULL ,      " +
                "	Class_ID " + fieldTypeInt + " NOT NULL ,     " +
                "	FromEmployee " + fieldTypeInt + " NOT NULL , " +
                "	FromDepartment " + fieldTypeInt + " NOT NULL ,      " +
                "	FromGroup " + fieldTypeInt + " NOT NULL ,    " +
                "	FromSupervise " + fieldTypeInt + " NOT NULL ," +
                "	PRIMARY KEY (Type,ID,IsService,Item_ID,Class_ID)      " ;
        createTable(databaseName , tablename , sql);

        tablename = "GROUPLIST" ;
        // GROUPLIST is keyed by Group_ID, and Detail uses fieldTypeClob, the same type string as
        // fieldTypetext.
        sql = "Group_ID " + fieldTypeNumber + "(10, 0) NOT NULL , " +
            "	Group_Name varchar (200)  NOT NULL ,  " +
            "	Detail " + fieldTypeClob + "  NULL , " +
            "	PRIMARY KEY (Group_ID)      " ;
        createTable(databaseName , tablename , sql);
        // Runs on every call, with the value 1000000.
        sysInfo("GROUPLIST" , 1000000);

        tablename = "GROUPUSERLIST" ;
        // GROUPUSERLIST has no key, so a Group_ID may appear on several rows. User_list uses
        // fieldTypeClob.
        sql = "Group_ID " + fieldTypeNumber + "(10, 0) NOT NULL , " +
                "	User_list " + fieldTypeClob + "  NULL" ;
        createTable(databaseName , tablename , sql);

        tablename = "INCHARGEDEFINE" ;
        // The key (Employee_ID, Department_ID) lets one employee be in charge of several
        // departments, each pair stored once.
        sql = "Employee_ID " + fieldTypeInt + " NOT NULL ,  " +
                "	Department_ID " + fieldTypeInt + " NOT NULL ," +
                "	PRIMARY KEY(Employee_ID,Department_ID)" ;
        createTable(databaseName , tablename , sql);

        tablename = "INFORTYPE" ;
        // INFORTYPE.Class_ID uses fieldIncrease and is the key; sysInfo for it runs on every call.
        sql = "Class_ID " + fieldTypeInt + " " + fieldIncrease +
            " NOT NULL ,       " +
            "	Type_Name varchar (100)  NOT NULL ," +
            "	Detail VARCHAR(4000)  NULL , " +
            "	PRIMARY KEY(Class_ID)       " ;
        createTable(databaseName , tablename , sql);
        sysInfo("INFORTYPE" , 1);

        tablename = "INFORTYPEVALUEYPE" ;
        // Keyed by (Class_ID, Value_ID), so value ids only need to be unique within one class.
        sql = "Class_ID " + fieldTypeInt + " NOT NULL ,     " +
                "	Value_ID " + fieldTypeInt + " NOT NULL ,     " +
                "	Name varchar (100)  NOT NULL ,     " +
                "	Detail  VARCHAR(4000)  NULL , " +
                "	PRIMARY KEY(Class_ID,Value_ID)     " ;
        createTable(databaseName , tablename , sql);

        tablename = "LOGINFO" ;
        // LOGINFO stores the log time split into char columns: four characters for the year and
        // two each for month, day, hour, minute and second. It has no key.
        sql = "IP varchar (16)  NOT NULL , " +
            "	Account varchar (50)  NOT NULL ,   " +
            "	Password varchar (50)  NULL ,      " +
            "	LogYear char (4)  NOT NULL ," +
            "	LogMonth char (2)  NOT NULL ,      " +
            "	LogDay char (2)  NOT NULL , " +
            "	LogHour char (2)  NOT NULL ," +
            "	LogMinute char (2)  NOT NULL ,     " +
            "	LogSecond char (2)  NOT NULL ,     " +
            "	AccessFile varchar (50)  NOT NULL ," +
            "	Finish " + fieldTypeInt + " NULL     " ;
        createTable(databaseName , tablename , sql);

        tablename = "ManagerOfDept" ;
        // lsh carries fieldIncrease on a fieldTypeNumber(9, 0) column. devolve_id is varchar(9),
        // not a number like dept_id and user_id.
        sql = "lsh " + fieldTypeNumber + "(9, 0) " + fieldIncrease +
            " NOT NULL ,  " +
            "	dept_id " + fieldTypeNumber + "(9, 0) NOT NULL ,   " +
            "	user_id " + fieldTypeNumber + "(9, 0) NULL ," +
            "	devolve_id varchar (9)  NULL ,     " +
            "	bz varchar (50)  NULL       " ;
        createTable(databaseName , tablename , sql);
        sysInfo("ManagerOfDept" , 1);

              /*
             *各字段说明：session_id 唯一标识一个用户得session表示字符串
             *conn_id  连接时的连接表示字符串
             *user_id  用户在用户信息表中的用户ID
             *loginIP   用户登陆机的IP
             *loginTime 加入时间
             */
        tablename = "SESSION_TEMP";
        // SESSION_TEMP has no key. session_id and user_id are required and every other column may
        // be null.
        sql = "session_id varchar (50)  NOT NULL ,"+
        		"	conn_id varchar (50)  NULL ,"+
        		"	user_id " + fieldTypeNumber + "(18, 0) NOT NULL ,  " +
        		"     loginIP varchar (50)  NULL ,"+
        		"     loginTime varchar (50)  NULL ,"+
        		"     by1 varchar (50)  NULL ,"+
        		"     by2 varchar (50)  NULL ,"+
        		"     by3 varchar (50)  NULL ,"+
        		"	by4 varchar (50)  NULL ,    " +
        		"     by5 varchar (50)  NULL ,"+
        		"	by6 varchar (50)  NULL ,    " +
        		"	by7 varchar (50)  NULL      " ;
        createTable(databaseName ,tablename,sql);

        tablename = "SYSINFO" ;
        // SYSINFO.ID uses fieldIncrease2 and is the primary key. NodeType, IsExpanded and TabIndex
        // are required, so every menu row must set them.
        sql = "Service_ID " + fieldTypeInt + " NOT NULL ,   " +
                "	Superior_ID " + fieldTypeInt + " NOT NULL ,  " +
                "	ID " + fieldTypeInt + " " + fieldIncrease2 +
                " NOT NULL , " +
                "	Name varchar (100)  NOT NULL ,     " +
                "	Description  VARCHAR(4000)  NULL ,    " +
                "	Node varchar (255)  NULL ,     " +
                "	NodeType " + fieldTypeInt + " NOT NULL ,     " +
                "	IsExpanded " + fieldTypeInt + " NOT NULL ,   " +
                "	Target varchar (20)  NULL ,    " +
                "	TabIndex " + fieldTypeInt + " NOT NULL ,     " +
                "	PRIMARY KEY(ID)     " ;
        isinsert = createTable(databaseName , tablename , sql);
        // This sysInfo call comes before the seed check and runs on every call, with the value
        // 100.
        sysInfo("SYSINFO" , 100);

        // Nine menu rows are inserted on a fresh create: seven with Service_ID 1 and TabIndex 1 to
        // 7, then two with Service_ID 3 and TabIndex 1 and 2. All use Superior_ID 0, NodeType 1
        // and IsExpanded 0. ID is left out of every insert, so these rows depend on the
        // fieldIncrease2 clause to fill the NOT NULL key.
        if (isinsert)
        {
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('1','0','新业务','1','0','1')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('1','0','待办任务','1','0','2')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('1','0','任务跟踪','1','0','3')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('1','0','文件录入','1','0','4')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('1','0','文件查询','1','0','5')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('1','0','文件维护','1','0','6')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('1','0','文件归档','1','0','7')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('3','0','超级','1','0','1')";
            exec(sql, databaseName);
            sql =
                "insert into SYSINFO (Service_ID,Superior_ID,Name,NodeType,IsExpanded,TabIndex) values('3','0','部门','1','0','2')";
            exec(sql, databaseName);
        }

        tablename = "SYSTEMINFORMATION" ;
        sql = "Class_ID " + fieldTypeInt + " NOT NULL ,     " +
            "	Value_ID " + fieldTypeInt + " NOT NULL ,     " +
            "	Description  VARCHAR(4000)  NULL      " ;
        createTable(databaseName , tablename , sql);

        tablename = "USERACTIONINFO" ;
        // USERACTIONINFO.Class_ID uses fieldIncrease and is the key. Service_ID and Name are
        // required.
        sql = "Service_ID " + fieldTypeInt + " NOT NULL ,   " +
            "	Class_ID " + fieldTypeInt + " " + fieldIncrease +
            " NOT NULL ,       " +
            "	Name varchar (200)  NOT NULL ,     " +
            "	Description  VARCHAR(4000)  NULL ,    " +
            "	PRIMARY KEY (Class_ID)      " ;
        isinsert = createTable(databaseName , tablename , sql);
        // Runs on every call, before the seed check, with the value 6.
        sysInfo("USERACTIONINFO" , 6);

        // Five actions are seeded on a fresh create: one for Service_ID 1, three for Service_ID 2
        // and one for Service_ID 3. Class_ID is omitted, so fieldIncrease supplies it.
        if (isinsert)
        {
            sql =
                "insert into USERACTIONINFO (Service_ID,Name) values('1','处理')";
            exec(sql, databaseName);
            sql =
                "insert into USERACTIONINFO (Service_ID,Name) values('2','发布')";
            exec(sql, databaseName);
            sql =
                "insert into USERACTIONINFO (Service_ID,Name) values('2','审核')";
            exec(sql, databaseName);
            sql =
                "insert into USERACTIONINFO (Service_ID,Name) values('2','清理')";
            exec(sql, databaseName);
            sql =
                "insert into USERACTIONINFO (Service_ID,Name) values('3','处理')";
            exec(sql, databaseName);
        }

        tablename = "USERINFO" ;
        // USERINFO.ID uses fieldIncrease10000 and is the key. Dept_ID, Name and Email are
        // required; Photo uses fieldTypeImage and the dates use fieldDateTime.
        sql = "Dept_ID " + fieldTypeInt + " NOT NULL ,      " +
                "	Name varchar (20)  NOT NULL ,      " +
                "	ID " + fieldTypeInt + " " + fieldIncrease10000 +
                " NOT NULL ,  " +
                "	Description  VARCHAR(4000)  NULL ,    " +
                "	Email varchar (60)  NOT NULL ,     " +
                "	Headship varchar (50)  NULL ,      " +
                "	ProfessionalTitle varchar (60)  NULL ," +
                "	Status varchar (20)  NULL , " +
                "	Sex varchar (2)  NULL ,     " +
                "	Birthday " + fieldDateTime + " NULL ,    " +
                "	BirthPlace varchar (300)  NULL ,     " +
                "	Country varchar (20)  NULL ," +
                "	Nation varchar (20)  NULL , " +
                "	Province varchar (20)  NULL ,      " +
                "	City varchar (20)  NULL ,   " +
                "	OfficeAddress  varchar (300)  NULL ,  " +
                "	OfficePhone varchar (20)  NULL ,   " +
                "	OfficeZipCode varchar (6)  NULL ,  " +
                "	Fax varchar (20)  NULL ,    " +
                "	HomePhone varchar (20)  NULL ,     " +
                "	HomeAddress  varchar (300)  NULL ,    " +
                "	Mobile varchar (20)  NULL , " +
                "	BP varchar (20)  NULL ,     " +
                "	PublicKey varchar (20)  NULL ,     " +
                "	PrivateKey varchar (20)  NULL ,    " +
                "	PoliticStatus varchar (50)  NULL , " +
                "	MacAddress varchar (17)  NULL ,    " +
                "	AcademicTitle varchar (30)  NULL , " +
                "	EducationRecord varchar (10)  NULL ,  " +
                "	Photo " + fieldTypeImage + " NULL ,  " +
                "	PhotoType varchar (10)  NULL ,     " +
                "	TabIndex " + fieldTypeInt + " NULL , " +
                "	PartyTime " + fieldDateTime + " NULL ,   " +
                "	WorkTime " + fieldDateTime + " NULL ,    " +
                "	School varchar (50)  NULL , " +
                "	Speciality varchar (50)  NULL ,    " +
                "	ngw " + fieldTypeInt + " NULL ,      " +
                "	nbbs " + fieldTypeInt + " NULL ,     " +
                "	nemail " + fieldTypeInt + " NULL ,   " +
                "	by1 varchar (50)  NULL ,    " +
                "	by2 varchar (50)  NULL ,    " +
                "	by3 varchar (50)  NULL ,    " +
                "	by4 varchar (50)  NULL ,    " +
                "	by5 varchar (50)  NULL ,    " +
                "	by6 varchar (200)  NULL ,   " +
                "	by7 varchar (200)  NULL ,   " +
                "	by8 varchar (200)  NULL ,   " +
                "	by9 varchar (200)  NULL ,   " +
                "	by10 varchar (200)  NULL ,  " +
                "	PRIMARY KEY(ID)     " ;
        isinsert = createTable(databaseName , tablename , sql);
        // Runs on every call, before the seed check, with the value 10010.
        sysInfo("USERINFO" , 10010);
        if (isinsert)
        {
            // One initial user row is inserted only on a fresh create, with Dept_ID -1 and the
            // same literal in NAME, EMAIL and PRIVATEKEY. Type 1 supplies ID 10001 explicitly;
            // type 2 omits ID and relies on the column definition to fill it.
            if (ConfigInfo.currentDBType == 1)
            {
                sql =
                    "insert into USERINFO ( Dept_ID , ID , NAME , EMAIL , PRIVATEKEY ) VALUES (-1 , 10001 , 'su' , 'su' , 'su' )";
            }
            if (ConfigInfo.currentDBType == 2)
            {
                sql =
                    "insert into USERINFO ( Dept_ID , NAME , EMAIL , PRIVATEKEY ) VALUES (-1 , 'su' , 'su' , 'su' )";
            }

            exec(sql, databaseName);
        }

        //系统定义表创建
        tablename = "SYS_DEFINE";
        // SYS_DEFINE is keyed by ID without fieldIncrease. BY3 and BY4 use fieldTypeNumber with no
        // precision, unlike most number columns in this class.
        sql = "ID "+fieldTypeInt+" NOT NULL , "+
                "URL varchar (50)  NULL ,          "+
                "NAME varchar (50)  NULL ,         "+
                "FORM_USERNAME varchar (50)  NULL ,"+
                "FORM_USERPWD varchar (50)  NULL , "+
                "DESCRIPTION varchar (50)  NULL ,  "+
                "DBNAME varchar (50)  NULL ,       "+
                "POLICY  "+fieldTypeInt+" NULL ,"+
                "BY1  "+fieldTypeInt+" NULL ,"+
                "BY2  "+fieldTypeInt+" NULL ,"+
                "BY3  "+fieldTypeNumber+" NULL ,"+
                "BY4  "+fieldTypeNumber+" NULL ,"+
                "BY5  VARCHAR(1000) NULL ,"+
                "BY6  VARCHAR(1000) NULL ,"+
                "PRIMARY KEY(ID)";
        createTable(databaseName , tablename , sql);

        //系统应用对应表
        tablename = "SYS_MAPPING";
        // SYS_MAPPING links SYS_ID and USER_ID pairs to their own username and password columns.
        // It is keyed by ID alone, so the same pair can appear on several rows.
        sql = "ID "+fieldTypeInt+" NOT NULL ,     "+
                "SYS_ID "+fieldTypeInt+" NOT NULL , "+
                "USER_ID "+fieldTypeInt+" NOT NULL ,"+
                "USERNAME varchar (50)  NULL ,    "+
                "USERPWD varchar (50)  NULL,      "+
                "BY1  "+fieldTypeInt+" NULL ,"+
                "BY2  "+fieldTypeInt+" NULL ,"+
                "BY3  "+fieldTypeNumber+" NULL ,"+
                "BY4  "+fieldTypeNumber+" NULL ,"+
                "BY5  VARCHAR(1000) NULL ,"+
                "BY6  VARCHAR(1000) NULL ,"+
                "PRIMARY KEY(ID)";
        createTable(databaseName , tablename , sql);

    }

    //添加数据库
    public boolean createDB(String dbName , String fileName , int fileSize)
    {
        // Only database type 2 is handled: any other type returns false without touching the
        // filesystem. For type 2 the method returns true both when it issues a create and when the
        // name is already listed, so true means either that the database was there or that a
        // create statement was executed.
        String sql = null ;
        switch (ConfigInfo.currentDBType)
        {
            case 2:
                // Builds "select name from <table> where name='<dbName>'", with the table name
                // taken from tab.get("sysdatabases", "master") and dbName placed between single
                // quotes.
                sql = new StringBuffer().append("select name from ")
                    .append(tab.
                            get("sysdatabases" , "master"))
                    .append(" where name='")
                    .append(dbName)
                    .append("'")
                    .toString();
                // A null result from querySingleData for the name column is treated as "no such
                // database", which leads to the create path.
                if (querySingleData("name" , sql) == null)
                {
                    // The target directory is created together with any missing parents before the
                    // CREATE DATABASE names a file inside it. The result of mkdirs is not checked.
                    File f = new File(fileName) ;
                    if (!f.exists())
                    {
                        f.mkdirs() ;
                    }
                    // A backslash is appended when missing. For example, fileName "dbdir" becomes
                    // "dbdir\", so the data file for dbName RunOffice is dbdir\RunOffice.mdf; a
                    // name already ending in a backslash is left as it is.
                    if (!fileName.endsWith("\\"))
                    {
                        fileName = new StringBuffer().append(fileName)
                            .append("\\")
                            .toString() ;
                    }
                    // For dbName RunOffice, fileName "dbdir" and fileSize 10 this builds: create
                    // database RunOffice ON(  name='RunOffice',   FILENAME =
                    // 'dbdir\RunOffice.mdf',   SIZE = 10 ). SIZE is written as the bare integer
                    // with no unit.
                    sql = new StringBuffer().append("create database ")
                        .append(dbName).append(" ON")
                        .append("(  name='")
                        .append(dbName)
                        .append("',")
                        .append(
                            "   FILENAME = '")
                        .append(fileName)
                        .append(dbName)
                        .append(
                            ".mdf',")
                        .append(
                            "   SIZE = ")
                        .append(
                            fileSize)
                            .append(
                            " )")
                            .toString();
                    // The progress line is appended before the statement runs, so it appears in
                    // the log even if the create then fails.
                    f_str.append(new StringBuffer().append(
                        "正在创建Database...")
                        .
                        append(dbName)
                        .append("\n")
                        .toString())
                        ;
                    // Uses ExecDB with no database argument, unlike the ExecDbSql calls that take
                    // a database name.
                    ExecDB(sql) ;
                    // Leaves the switch, and the method then returns true.
                    break ;
                } else
                {
                    f_str.append(new StringBuffer().append("Database...")
                        .
                        append(dbName)
                        .
                        append(" 已存在 ~!1\n")
                        .toString());
                    // The database already exists: the method logs it and returns true without
                    // creating a directory or running any SQL.
                    return true ;
                }
            // Any database type other than 2 lands here.
            default:
                return false ;
        }
        return true ;
    }

    //枚举并返回一些有用的数据库信息
    public String[] getDBInfo(String dbName)
    {
        // For type 2 this asks sysdatabases for the name and file path of dbName, with the name
        // placed between single quotes. For any other type sql stays null and is passed to
        // queryRow as it is.
        String sql = null ;
        switch (ConfigInfo.currentDBType)
        {
            case 2:
                sql = new StringBuffer().append("select name , filename from ")
                    .append(tab.
                            get("sysdatabases" , "master"))
                    .append(" where name='")
                    .append(dbName)
                    .
                    append("'")
                    .toString();
                break ;
            default:
                break ;
        }
        // Returns whatever queryRow yields for the statement, presumably the name and filename
        // values of the matching row.
        return queryRow(sql) ;
    }

    //执行更新
    public void exec(String sql , String dataname)
    {
        // Runs the statement against the given database through ExecDbSql. The seed inserts in
        // this class go through here, while createTable calls ExecDbSql directly.
        ExecDbSql(sql , dataname);
    }

    //创建表
    public boolean createTable(String dbname , String tablename , String sql)
    {
        // Starts as true and becomes false only when the table exists and reCreateTables is false.
        // Callers use this result to decide whether to insert seed rows.
        boolean isinsert = true;
        tableCount++ ;
        // For tablename p_MyGroup and column text "GROUPID varchar(50) NOT NULL ,..." this yields
        // "Create Table p_MyGroup (GROUPID varchar(50) NOT NULL ,...) ". The same string is used
        // for both the fresh create and the recreate.
        sql = new StringBuffer().append("Create Table ").append(tablename).
            append(" ").append("(").append(sql)
            .append(") ").toString();
        // Existence is checked by table name within dbname through ifExistsTab.
        if (!ifExistsTab(tablename , dbname))
        {
            // Fresh table: runs the CREATE, then logs "<n>. 正在创建 <db>.<table> 表...". isinsert
            // stays true.
            ExecDbSql(sql,dbname);
            f_str.append(new StringBuffer().append(tableCount)
                .append(
                ". 正在创建 ")
                .append(dbname)
                .append(".")
                .append(tablename)
                .append(" 表...\r\n")
                .toString());

        } else
        {
            // The table exists and recreation is on: DROP TABLE with the bare table name, then the
            // same CREATE. The old rows are lost and the caller reinserts its seed rows because
            // isinsert stays true.
            if (reCreateTables)
            {
                ExecDbSql(new StringBuffer().append("DROP TABLE ").append(tablename).toString(),dbname);
                ExecDbSql(sql,dbname);
                f_str.append(new StringBuffer().append(tableCount).
                        append(". 删除旧表 正在创建 ")
                        .append(dbname)
                        .append(".").append(tablename).append(" 表...\r\n")
                        .toString());

            } else
            {
                // The table exists and recreation is off: nothing is executed, the "already
                // exists" line is logged and false is returned, so callers skip their seed
                // inserts.
                isinsert=false;
                f_str.append(new StringBuffer().append(tableCount).append(
                ". ").append(dbname).append(".").append(
                                     tablename).append("表已存在！！\r\n")
                            .toString());
            }
        }
        // When the inherited isShowSql flag is set, the generated CREATE is also appended to the
        // log. It goes through IncString.str_Replace(sql, ",", ",\n"), whose arguments put a line
        // break after each comma. This happens even when the table was skipped and no SQL was run.
        if (isShowSql)
            f_str.append(new StringBuffer ( ).append(IncString.str_Replace(sql,",",",\n")).append(
                    "\n"
                    ).toString( ));
        // True means a CREATE was executed in this call, either a fresh create or a
        // drop-and-create.
        return isinsert;
    }

    //创建表
    public void tableOfMission(boolean reCreate)
        {
            // The database name is written "runOffice" and passed to createTable and ExecDbSql as
            // written.
            databaseName = "runOffice" ;
            reCreateTables = reCreate ;
            String tablename = "MISSION" ;
            // MISSION.id has no fieldIncrease, so callers must supply it. NAME, MTYPE and ENDTIME
            // are required; mState and validity are single characters.
            String sql = "ID int NOT NULL ,              "+
                    "	NAME varchar (500)  NOT NULL ,   "+
                    "	MTYPE varchar (100)  NOT NULL ,  "+
                    "	joinIds varchar (4000)  ,        "+
                    "	secondIds varchar (4000)  ,      "+
                    "	description varchar (4000)  ,    "+
                    "	ENDTIME varchar (50)  NOT NULL , "+
                    "	mState char (1)  ,               "+
                    "	readyIds varchar (50)  ,         "+
                    "	addTime varchar (50)  ,          "+
                    "	validity char (1)  ,             "+
                    "	BY1 varchar (50)  ,              "+
                    "	BY2 varchar (50)  ,              "+
                    "	BY3 varchar (2000)  ,            "+
                    "	BY4 varchar (3000)  ,            "+
                    "	primary key(id)                  " ;
            createTable(databaseName, tablename, sql);
            tablename = "dubanAndmission" ;
            // The key (id, missionid, dubanid) allows the same id to appear for different missions
            // or supervisors.
            sql = " id int NOT NULL ,                  "+
                    "	missionid int NOT NULL ,         "+
                    "	dubanid varchar (100) NOT NULL , "+
                    "	dubanName varchar (100)  ,       "+
                    "	dubanTime varchar (50)  ,        "+
                    "	yb1 varchar (50)  ,              "+
                    "	yb2 varchar (50)  ,              "+
                    "	yb3 varchar (50)  ,              "+
                    "	primary key(id,missionid,dubanid)" ;
            createTable(databaseName, tablename, sql);


        }
        /**
         * Creates tblSJPT and APPRUN in runOffice, going through setDB and setReCreate rather than
         * assigning the fields directly; the effect on createTable is the same.
         */
        public void tableOfSJPT(boolean bakFlag)
        {
            setDB("runOffice");
             setReCreate(bakFlag);
             String tablename="tblSJPT";
             // For database type 2 the execdatetime column gets " DEFAULT GETDATE()" right after
             // fieldDateTime; for any other type no default is added. Type 2 thus yields
             // "execdatetime <date type> DEFAULT GETDATE(),", while other types yield
             // "execdatetime <date type>,".
             String sql=new StringBuffer().append("id int ").append(fieldIncrease).append(" NOT NULL ,  ")
                 .append("execdatetime ").append(fieldDateTime).append(ConfigInfo.currentDBType==2?" DEFAULT GETDATE()":"").append(",")
                 .append("filename varchar (100)  NULL ,     ")
                  .append("xmldata ").append(fieldTypetext).append("  NULL ,    ")
                  .append("errinfo varchar (1000)")
                 .toString();
            createTable(databaseName,tablename,sql);

            //运行环境表
            tablename="APPRUN";
            // APPRUN.TIMELONG is fieldTypeNumber(9) with precision only. The table has no key and
            // no seed rows.
            sql=new StringBuffer().append("ID int NOT NULL ,RUNTIME varchar (50) NULL ,TIMELONG ").append(fieldTypeNumber).append("(9) NULL ")
                    .toString();

            createTable(databaseName,tablename,sql);
        }
    //创建表
    public void tableOfK(boolean reCreate)
    {
        // Creates the lookup tables in RunOffice that feed the document and archive forms: text
        // types, versions, media, sizes, document kinds, path flags, secrecy levels and retention
        // periods. Each lookup gets its fixed rows only when its table was created in this call.
        this.databaseName = "RunOffice" ;
        this.reCreateTables = reCreate ;
        String sql = null ;
        // isAddData only copies reCreate; the seed decisions below use the createTable results
        // held in yes and isinsert.
        boolean isAddData = reCreate ;
        // wblxk is keyed by wblx, a fieldTypeNumber(2, 0) code, so the seed codes 1 to 11 must
        // each be used once.
        String tablename = "wblxk" ;
        sql = new StringBuffer().append("name varchar (30)  NOT NULL ,	wblx ")
                    .append(fieldTypeNumber)
                    .append("(2, 0) NOT NULL ,").append("	hz varchar (16)  NOT NULL ,")
                    .append(" primary key (wblx)")
                    .toString() ;
        boolean yes = createTable(this.databaseName , tablename , sql) ;
        if (yes)
        {
            // The inserts name no columns, so the values must follow the declared order name,
            // wblx, hz. For example, the first row puts the label text in name, 1 in wblx and
            // '*.TXT' in hz. The table name in each INSERT comes from tab.get, while createTable
            // used the bare name.
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('文本正文(TXT)'      , 1   , '*.TXT')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('WORD型文本(DOC) '   , 2   , '*.DOC')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('EXCEL型文本(XLS)'   , 3   , '*.XLS')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('位图型文本(BMP) 稿' , 4   , '*.BMP')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('音像型文本(AVI)'    , 5   , '*.AVI')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('录音型文本(WAV)'    , 6   , '*.WAV')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('音乐型文本(MID)'    , 7   , '*.MID')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('图片型文本(PCX)'    , 8   , '*.PCX')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('图片型文本(JPG)'    , 9   , '*.JPG')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('图片型文本(TIF)'    , 10  , '*.TIF')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wblxk"))
                        .append(" values('领导签名(TRA)dd'    , 11  , '*.TRA')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
        }

        tablename = "wbk" ;
        // wbk has one column that is also its key, so each of the five version labels below can be
        // stored once. Reinserting them into a kept table is avoided because the inserts run only
        // when yes is true.
        sql = "wb varchar (10)  NOT NULL ,	primary key (wb)" ;
        yes = createTable(this.databaseName , tablename , sql) ;
        if (yes)
        {
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wbk")).append(" values('草稿')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wbk")).append(" values('定稿')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wbk")).append(" values('副本')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wbk")).append(" values('送审稿')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wbk")).append(" values('正本')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
        }
        tablename = "ztlxk" ;
        // ztlxk is again a single key column of up to eight characters, seeded with ten media
        // names on a fresh create.
        sql = "ztlx varchar (8)  NOT NULL ,     	primary key (ztlx)               " ;
        yes = createTable(databaseName , tablename , sql) ;
        if (yes)
        {
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('帛')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('磁带')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('磁盘')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('龟甲')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('胶片')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('木牍')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('兽骨')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('丝织')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('纸')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztlxk")).append(" values('竹简')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
        }

        tablename = "ztggk" ;
        // ztggk holds nineteen single-column rows of size and duration labels. Each value must fit
        // varchar(8) and be distinct because the column is the key.
        sql = " ztgg varchar (8)  NOT NULL ,     	primary key (ztgg)                " ;
        yes = createTable(databaseName , tablename , sql) ;
        if (yes)
        {
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('120分钟')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('16开')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('180分钟')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('30分钟')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('3寸盘')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('5寸盘')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('60分钟')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('90分钟')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('A0')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('A1')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('A2')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('A3')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('A4')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('A5')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('B5')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('画面')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('议案')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('意见')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("ztggk")).append(" values('指示')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
        }

        tablename = "wzk" ;
        // wzk is seeded with nineteen document kind names; the one key column is varchar(8).
        sql = "wz varchar (8)  NOT NULL ,    primary key (wz)          " ;
        yes = createTable(databaseName , tablename , sql) ;
        if (yes)
        {
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('报告')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('公告')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('规定')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('函')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('计划')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('纪要')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('决定')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('决议')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('命令')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('批复')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('期刊')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('请示')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('条例')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('通报')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('通知')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('议案')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('意见')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("wzk")).append(" values('指示')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
        }

        tablename = "wsda_gpk" ;
        // wsda_gpk is keyed by path and gets no seed rows. yes is simply overwritten by the next
        // createTable call.
        sql = "path varchar (40)  NOT NULL ,       	flag varchar (40)  NOT NULL ,       	remark varchar (40)  NULL ,        primary key (path)" ;
        yes = createTable(databaseName , tablename , sql) ;

        tablename = "mjk" ;
        // mjk gets four secrecy level labels on a fresh create, each unique under the key on mj.
        sql = "mj varchar (10)  NOT NULL ,        primary key (mj)" ;
        yes = createTable(databaseName , tablename , sql) ;
        if (yes)
        {
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("mjk")).append(" values('机密')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("mjk")).append(" values('绝密')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("mjk")).append(" values('秘密')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("mjk")).append(" values('普通')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
        }

        tablename = "bgqxk" ;
        // bgqxk uses a separate isinsert flag with the same meaning as yes and gets three
        // retention labels on a fresh create.
        sql = " bgqx varchar (8)  NOT NULL ,      	primary key (bgqx)  " ;
        boolean isinsert = createTable(databaseName , tablename , sql) ;
        if (isinsert)
        {
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("bgqxk")).append(" values('长期')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("bgqxk")).append(" values('短期')")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
            sql = new StringBuffer().append("insert into ")
                        .append(tab.get("bgqxk"))
                        .append(" values('永久') ")
                        .toString() ;
            this.exec(sql , this.databaseName) ;
        }
    }

    /**
     * 创建 TracqData 数据库中的表
     */
    public void tableOfTracqData(boolean reCreate)
    {
       // The name "tracqdata" is set through setDB, so the createTable and sysInfo calls below use
       // that database.
       this.setDB("tracqdata");
       this.setReCreate(reCreate);
       String tablename = "tbl_alert" ;
       // tbl_alert.msg_id carries fieldIncrease but no key clause. Every column is NOT NULL, so an
       // alert row needs user details, title, text content, read flag, start time, count and
       // interval.
       String sql = new StringBuffer()
          .append( "	msg_id int " ).append( fieldIncrease )
          .append( " NOT NULL ," )
          . append( "	user_id int NOT NULL ,               " )
          . append( "	user_email varchar (50)  NOT NULL ,  " )
          . append( "	user_name varchar (50)  NOT NULL ,   " )
          . append( "	msg_title varchar (50)  NOT NULL ,   " )
          . append( "	msg_content " ).append( fieldTypetext )
          . append( "  NOT NULL ,         " )
          . append( "	read_flag int NOT NULL ,             " )
          . append( "	msg_startSendTime " ).append( fieldDateTime )
          . append(" NOT NULL ," )
          . append( "	msg_times int NOT NULL ,             " )
          . append( "	msg_interval int NOT NULL            " ) .toString();
       this.createTable(this.databaseName,tablename,sql);
       // Runs on every call, with the value "1".
       this.sysInfo("tbl_alert","1") ;
    }

    //执行建表语句
    public void ExeccreateTable(int n,boolean reCreate)
    {
        // Selects a group of tables by n: 0 runs the RunOffice groups, 1 admin, 2 meeting, 3 car,
        // 4 info and 5 tracqdata. Any other value does nothing. The same reCreate flag goes to
        // every method in a group.
        if (n == 0)
        {
            // Group 0 runs OA, mail, lookup, mission and SJPT tables in that order. Each method
            // sets databaseName and reCreateTables itself, so the order only affects the numbering
            // and order of the log lines.
            this.tableOfOA(reCreate) ;
            this.tableOfMail(reCreate) ;
            this.tableOfK(reCreate);
            this.tableOfMission(reCreate);
            this.tableOfSJPT(reCreate);
        } else if (n == 1)
        {
            this.tableOfAdmin(reCreate) ;
        } else if (n == 2)
        {
        	this.tableOfMeeting(reCreate) ;
        } else if (n == 3)
        {
        	this.tableOfCar(reCreate) ;
        }
        else if(n==4)
        {
        	this.tableOfInfo(reCreate);
        }
        else if ( n == 5 )
        {
           this.tableOfTracqData( reCreate ) ;
        }
    }

    //创建车辆管理表
public void tableOfCar(boolean reCreate)
    {
        // Car management tables go to RunCar. Both tables use fieldIncrease on id and have no
        // primary key clause.
        databaseName = "RunCar" ;
        reCreateTables = reCreate ;
        String sql = null ;
        String tablename = "p_CarMessage" ;
        // The Java comments at the ends of the lines are not part of the SQL. The pieces join into
        // one column list that ends with yuliou2 varchar(50) and no comma. isUse and TabIndex are
        // the only integer columns besides id.
        sql = "id "+fieldTypeInt+" "+fieldIncrease+" NOT NULL,"+
                      "CarType   varchar(50),  "+               //车型
                         "CarNum   varchar(50),   "+               //车号
                         "CarMaster   varchar(50),  "+             //车主
                         "buyCarTime   varchar(50), "+             //购车时间
                         "storepeople   varchar(50),    "+          //存车人
                         "CarColor   varchar(50),   "+             //颜色
                         "isUse "+fieldTypeInt+" ,"+               //是否启用
                         "description   varchar(3500) ,"+          //描述
                         "TabIndex "+fieldTypeInt+" ," +           //排序索引
                         "yuliou1 varchar(50) ,"+                  //自留字1
                         "yuliou2 varchar(50)" ;                   //自留字2

              createTable(databaseName, tablename, sql);
              tablename = "p_DriverMessage";
              // p_DriverMessage stores age and licence type as varchar(50). AccidentNote allows up
              // to 4000 characters in a single column.
              sql = "id "+ fieldTypeInt +" "+ fieldIncrease +" NOT NULL," +
              		"name   varchar(50), "+
              		"sex   varchar(50), "+
              		"Age   varchar(50), "+
              		"lxType   varchar(50), "+
              		"address   varchar(50),"+
              		"isUse   "+fieldTypeInt+" ,"+
              		"AccidentNote   varchar(4000),"+
              		"description   varchar(3500) ,"+
              		"yuliou1 varchar(50) ,"+
              		"yuliou2 varchar(50)" ;
              createTable(databaseName,tablename,sql);


    	// Both sysInfo calls run on every call of tableOfCar, independent of the createTable
    	// results.
    	sysInfo("p_DriverMessage","1");
    	sysInfo("p_CarMessage","1");

    }
        public static void main(String[] args)
        {
        	// Prints the pool URL before doing anything else, so a run shows which connection the
        	// tables would go to.
        	System.out.println(PoolConfig.currentURL);
            CreateSYStable obj = new CreateSYStable( );
            // setExec(false) is called before any table method, so it is in effect for every
            // statement this instance runs.
            obj.setExec(false);
            // The loop starts at 1 and stops before 2, so it calls ExeccreateTable(1, false)
            // exactly once. That creates only the RunAdmin tables and leaves existing tables in
            // place.
            for(int i=1;i<2;i++)
            	obj.ExeccreateTable(i,false);

        }


}
