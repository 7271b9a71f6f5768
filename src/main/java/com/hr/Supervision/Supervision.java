/*
 * Creates and writes the supervision task tables. The column arrays hold one row per column: name,
 * type, length and two further flags read by Constants.BuildCreateTabSql, which createTable turns
 * into DDL. createSupTable builds three tables from these arrays in order, then the DeptFeedback
 * and DeptxxInfo tables from literal SQL. addSupervision inserts or updates a task, delectSup
 * removes a task with its department, feedback and attachment rows, and addDepartment records one
 * feedback row. Each writer queues string-built statements on a MyTransaction in the order begin,
 * addStmt, ExecTrans, commit, with rollback on failure and end in finally, and passes every
 * caller-supplied value through quote or number.
 */
package com.hr.Supervision;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyTransaction;
import com.hr.util.tab;

public class Supervision {
  /**
   * createTable and addSupervision pass these names through tab.get with ConfigInfo.databaseName,
   * while delectSup and addDepartment put the bare names straight into their statements.
   */
  public static final String TABLE_Supervision="Supervision";            //督查督办任务表
  public static final String TABLE_SupFJ="SupFJ";                       //督查督办附件表
  public static final String TABLE_Department="Department";             //督查督办部门表
  /**
   * No column array exists for this table; createSupTable creates it from a literal CREATE TABLE
   * string, and in this class it is written only by addDepartment and cleared by delectSup.
   */
  public static final String TABLE_DeptFeedback="DeptFeedback";         //督查督办反馈表


//Supervision                                                         //督查督办任务表结构
  public static final String[][] CREATE_TABLE_Supervision=
  {{"xid", Constants.fieldTypeInt,"0", "0","0"}                                    //所属督查（X）
  ,{"yy", Constants.fieldTypeInt,"0", "0","0"}                                     //年份
  ,{"id","varchar","50","0","0"}                                                   //PK
  ,{"tname","text","0","1","0"}                                                     //任务名称
  ,{"tcategory","varchar","50","1","0"}                                                  //任务类型（A:重点工作1；B:重点工作2；C:重点工作3；D:重点工作4；E:重点工作5；F:重点工作6；W:其他事项）
  ,{"tclass","varchar","50","1","0"}                                                    //任务重要性（特重点；重点；一般）
  ,{"cperson",Constants.fieldTypeInt,"0", "1","0"}                                 //有任务时的信息人（userId）
  ,{"cway","varchar","50","1","0"}                                                    //信息人batm
  ,{"text","varchar","4000","1","0"}                                                  //领导意见
  ,{"startime","varchar","30","1","0"}                                                //开始时间
  ,{"endtime","varchar","30","1","0"}                                                 //完成时间
  ,{"ttime","varchar","30","1","0"}                                                   //提交时间
  ,{"flag", Constants.fieldTypeInt,"0", "1","0"}                                    //轮回标识(每次反馈后置1;每次保存后置2)
  ,{"ifDispatch", Constants.fieldTypeInt,"0", "1","0"}                             //是否为督查办发任务(否：0,是：1)
  ,{"by1", Constants.fieldTypeInt,"0", "1","0"}
  ,{"by2","varchar","200","1","0"}
  ,{"by3","varchar","200","1","0"}};
//SupFJ                                                              //督查督办附件表结构
  public static final String[][] CREATE_TABLE_SupFJ=     // 附件表
  {{"parentid","varchar","50","0","0"}                             //所属任务PK
  ,{"flag", Constants.fieldTypeInt,"0", "0","0"}                        //flag：1转办；10新建时附件；20反馈回复(部门附件deptid)；30被督办人反馈附件
  ,{"fjname","varchar","150","1","0"}                                //附件名称
  ,{"fjsavename","varchar","50","1","0"}                            //以时间代整数存入服务器(存路径用)(yyyyMMddHHmmssS)
  ,{"sessionid","varchar","200","1","0"}
  ,{"by1", Constants.fieldTypeInt,"0", "1","0"}
  ,{"by2","varchar","200","1","0"}
  ,{"by3","varchar","200","1","0"}};
//Department                                                        //督查督办部门表结构
    public static final String[][] CREATE_TABLE_Department=      //督查督办部门表
  {{"parentid","varchar","50","0","0"}                        //所属任务PK
  ,{"deptid",Constants.fieldTypeInt,"0", "0","0"}             //部门id;
  ,{"flag", Constants.fieldTypeInt,"0", "1","0"}       //flag：2督办单位(部门)；
  ,{"content","text","0","1","0"}                              //反馈内容
  ,{"userid",Constants.fieldTypeInt,"0", "1","0"}              //反馈人
  ,{"writetime","varchar","50","1","0"}                         //反馈时间
  ,{"status", Constants.fieldTypeInt,"0", "1","0"}          //量化分数(1:100分;2:60分;3:不及格;0:为轮回－默认为100;没反馈前为0分;第一次保存或反馈分数默认值为100分)
  ,{"statusdate","varchar","50","1","0"}                       //量化日期
  ,{"name","varchar","50","1","0"}                              //被督办单位名称
  ,{"person","varchar","50","1","0"}                            //被督办人
  ,{"way","varchar","50","1","0"}                                //被督办人联系方式(电话batm)
  ,{"oneflag","varchar","50","1","0"}                              //默认部门
  ,{"by1", Constants.fieldTypeInt,"0", "1","0"}
  ,{"by2","varchar","200","1","0"}
  ,{"by3","varchar","200","1","0"}
  };

  /**
   * 创建督查督办表
   * @param op BaseDataOP
   */
  public void createSupTable(BaseDataOP op){
    // Each createTable returns true when its table already exists or was just made, so the chain
    // goes on only while every earlier table is in place; one false stops all later tables,
    // including the two built from literal SQL below. These three use ConnectionPool.getPool(),
    // while the last two go through op.
    if (createTable(TABLE_Supervision, null, CREATE_TABLE_Supervision, ConnectionPool.getPool())){
      if(createTable(TABLE_SupFJ, null, CREATE_TABLE_SupFJ, ConnectionPool.getPool())){
        if(createTable(TABLE_Department, null, CREATE_TABLE_Department, ConnectionPool.getPool())){
            // Uses SQL Server syntax (IDENTITY, a CLUSTERED primary key) and a bare table name, so
            // it lands in whatever database op is connected to. Its id column is generated by the
            // server, which is why addDepartment leaves id out of its insert.
            String dfsql = "CREATE TABLE DeptFeedback("+
                "id int IDENTITY(1,1) NOT NULL,"+                          //反馈表ID(自动增长),仅为了添加附件方便
                "parentid "+"  varchar(50) NOT NULL,"+                    //所属任务PK
                "deptid int NOT NULL,"+                                   //部门id--参考部门表
                "flag int NULL,"+                                          //flag：1被督办部门；2被督办人员；3反馈部门；4反馈人员；5反馈国志处；
                "content text NULL,"+                                        //反馈内容
                "userid int NULL,"+                                        //反馈人
                "writetime varchar(50) NULL,"+                                //反馈时间
                "status int NULL,"+                                        //量化分数(1:100分;2:60分;3:不及格;null:没反馈前;0为部门轮回－默认为100)
                "statusdate varchar(50) NULL,"+                               //量化日期
                "xxinfo text NULL,"+                                         //反馈部门或个人的内容进行后期信息整合
                "name varchar(50) NULL,"+                                      //被督办单位名称
                "person varchar(50) NULL,"+                                    //被督办人
                "way varchar(50) NULL,"+                                       //被督办人联系方式(电话batm)
                "oneflag varchar(50) NULL,"+                                   //默认部门
                "by1 int NULL,"+
                "by2 varchar(50) NULL,"+
                "by3 varchar(50) NULL"+
                " CONSTRAINT PK_DeptFeedback PRIMARY KEY CLUSTERED (id ASC))";
            // Same pattern as DeptFeedback: identity id, task PK in parentid and a department id,
            // plus xid; nothing else in this class writes to it.
            String disql = "CREATE TABLE DeptxxInfo("+
                "id int IDENTITY(1,1) NOT NULL,"+                          //反馈表ID(自动增长),仅为了添加附件方便
                "parentid "+"  varchar(50) NOT NULL,"+                    //所属任务PK
                "deptid int NOT NULL,"+                                   //部门id--参考部门表
                "writetime varchar(50) NULL,"+                                //时间
                "xxinfo text NULL,"+                                         //反馈部门或个人的内容进行后期信息整合
                "xid int NULL,"+                                         //所属督查（X）
                "by1 int NULL,"+
                "by2 varchar(50) NULL,"+
                "by3 varchar(50) NULL"+
                " CONSTRAINT PK_DeptxxInfo PRIMARY KEY CLUSTERED (id ASC))";
            try{
              // Each table is checked and created on its own. Errors go to the debug log and
              // the method returns normally.
              if(!op.ifExistsTab("DeptFeedback")){
                // The DDL is logged before it runs, so a failed create still shows which statement
                // was tried; an exception from the DeptFeedback step ends the try and skips the
                // DeptxxInfo check.
                Log.debug(dfsql);
                op.ExecSql(dfsql);
              }
              if(!op.ifExistsTab("DeptxxInfo")){
                Log.debug(disql);
                op.ExecSql(disql);
              }
            }catch (Exception e) {
              Log.debug(e);
            }
        }
      }
    }
  }


  /**
   * 创建表
   * @param tabName 表名称(常量)
   * @param tabStructs 表结构
   * @param pool 连接池名称
   * @return boolean true:创建成功或者已存在;false:失败
   */
  public boolean createTable(String tabName,String dbName,String tabStructs[][],Object pool)
  {
    // Stays false unless the table is found or the create statement runs without an exception;
    // failures are logged, never thrown.
    boolean succeed = false;
    HrDB hrDB =new HrDB(pool);
    // A null or empty dbName falls back to the configured database; createSupTable always passes
    // null, so its tables always go there.
    if (dbName==null || dbName.equals(""))
      dbName = ConfigInfo.databaseName;
    //判断表是否存在
    if (hrDB.ifExistsTab(tabName,dbName))
      //表已经存在
      succeed = true;
    else
    {
      // The existence check uses the bare name with dbName, while the DDL targets the name tab.get
      // builds from the two.
      String destTab = tab.get(tabName, dbName);
      try{
        hrDB.Exec(Constants.BuildCreateTabSql(destTab, tabStructs));
        succeed = true;
      }catch(Exception e){
        Log.error("创建"+destTab+"表失败");
        Log.error(e);
      }
    }
    return succeed;
  }

  /**
   * 新增督查督办任务
   * @param parmsHash MyHash
   * @param op BaseDataOP
   * @param xbdepts1 String[]                       //部门单位(主办单位)
   * @param xbdepts2 String[]                       //部门单位(协办单位)
   * @return String
   */
  public String addSupervision(MyHash parmsHash, BaseDataOP op,String[] xbdepts1,String[] xbdepts2) throws Exception{
    // Statements are only queued on tran until ExecTrans, so the lookup below sees the table as it
    // was before this call.
    MyTransaction tran=new MyTransaction(op.getCurPool());
    String xid = parmsHash.get("xid");
    String yy = parmsHash.get("yy");
    String id = parmsHash.get("id");
    String tname = parmsHash.get("tname");
    String tcategory = parmsHash.get("tcategory");
    String tclass = parmsHash.get("tclass");
    String uname = parmsHash.get("uname");
    String cway = parmsHash.get("cway");
    String text = parmsHash.get("text");
    String endtime = parmsHash.get("endtime");
    String ifDispatch = parmsHash.get("ifDispatch");
    // Starttime (date only) and ttime (date and time) come from the clock and are stored only by
    // the insert; the update branch leaves startime, ttime, xid, yy and flag unchanged.
    String Starttime = Md5.date("yyyy-MM-dd");
    String ttime = Md5.date("yyyy-MM-dd HH:mm:ss");
    String msg = "";
    String sql = "";
    try{
      tran.begin();
      // This lookup runs through op directly, not as a queued transaction statement. Tables
      // resolve in the configured database, where createSupTable makes them.
      sql = "select * from "+tab.get(Supervision.TABLE_Supervision, ConfigInfo.databaseName)+" where id='"+quote(id)+"'";
      Log.debug(sql);
      String sidayy[][] = op.queryRowAndCol(sql);                      //判断是新建还是修改
      Log.debug("sidayy.length"+sidayy.length);
      // An empty result means no task with this id exists yet, so a new task is inserted; any row
      // at all takes the update branch.
      if(sidayy.length == 0){                                                                           //新建
        // flag starts at 1 for a new task. number() writes SQL null for a missing or "null" value
        // and throws on anything that is not an integer, which lands in the catch below, rolls
        // back and rethrows before any row is written.
        tran.addStmt("insert into "
                  +tab.get(Supervision.TABLE_Supervision,ConfigInfo.databaseName)
                  + "(xid,yy,id,tname,tcategory,tclass,cperson,cway,text,startime,endtime,ttime,flag,ifDispatch) values("
                  + number(xid) + ","
                  + number(yy) + ","
                  + "'" + quote(id) + "',"
                  + "'" + quote(tname) + "',"
                  + "'" + quote(tcategory) + "',"
                  + "'" + quote(tclass) + "',"
                  + number(uname) + ","
                  + "'" + quote(cway) + "',"
                  + "'" + quote(text) + "',"
                  + "'" + quote(Starttime) + "',"
                  + "'" + quote(endtime) + "',"
                  + "'" + quote(ttime) + "',"
                  + 1 + ","
                  + number(ifDispatch) + ")");
        // Both arrays must be non-null; an empty one adds no rows. Lead units get flag 1 and
        // assisting units flag 2, each with status 1: xbdepts1 {"3","7"} and xbdepts2 {"9"} queue
        // three Department rows, (id,3,1,1), (id,7,1,1) and (id,9,2,1).
        for(int i =0;i<xbdepts1.length;i++){                                //(主办)被督办单位信息
          tran.addStmt("insert into "
                    +tab.get(Supervision.TABLE_Department,ConfigInfo.databaseName)
                    + "(parentid,deptid,flag,status) values("
                    + "'" + quote(id) + "',"
                    + number(xbdepts1[i]) + ","
                    + 1 + ","
                    + "1" + ")");
        }
        for(int i =0;i<xbdepts2.length;i++){                                //(协办)被督办单位信息
          tran.addStmt("insert into "
                    +tab.get(Supervision.TABLE_Department,ConfigInfo.databaseName)
                    + "(parentid,deptid,flag,status) values("
                    + "'" + quote(id) + "',"
                    + number(xbdepts2[i]) + ","
                    + 2 + ","
                    + "1" + ")");
        }
      }else{                                  //修改
        // Editing changes only the task row; the department arrays are not used here, so existing
        // Department rows stay as they were.
        tran.addStmt("update "
                  +tab.get(Supervision.TABLE_Supervision,ConfigInfo.databaseName)
                  + " set tname='" + quote(tname) + "',"
                  + "tcategory='" + quote(tcategory) + "',"
                  + "tclass='" + quote(tclass) + "',"
                  + "cperson=" + number(uname) + ","
                  + "cway='" + quote(cway) + "',"
                  + "text='" + quote(text) + "',"
                  + "endtime='" + quote(endtime) + "',"
                  + "ifDispatch=" + number(ifDispatch)
                  + " where id='" + quote(id) + "'");
      }

      // msg is set before execution, but on any failure the catch overwrites it and then throws,
      // so callers only ever receive the success text as a return value.
      msg = "成功";
      tran.ExecTrans();
      tran.commit();
    } catch (Exception e){
      Log.error(" 事务提交数据出错: " + e);
      msg = "任务布置失败，请与系统管理员联系！";
      try {
        tran.rollback();
      }
      catch (Exception ex) {
        Log.error(" 无法完成事务回滚" + ex);
      }
      // The underlying exception is only logged; callers get this generic message after the
      // rollback attempt.
      throw new Exception("任务布置失败，请与管理员联系！");
    } finally {
      // end() runs on success and failure alike, after commit or rollback.
      tran.end();
    }
    return msg;
  }

/**
 * 删除督查督办任务
 * @param op BaseDataOP
 * @return String
 * @param id String
 */
    public String delectSup(BaseDataOP op,String id)throws Exception {
      // All four deletes share one transaction, so either the task and every row keyed to it by
      // parentid go, or none do; an id with no matching rows deletes nothing and still returns the
      // success text.
      MyTransaction tran=new MyTransaction(op.getCurPool());
      Log.debug(id);
      String msg = "";
      try{
        tran.begin();
        tran.addStmt("delete from " +Supervision.TABLE_Supervision
                  + " where id="+"'"+quote(id)+"'");
        tran.addStmt("delete from " +Supervision.TABLE_Department
                  + " where parentid="+"'"+quote(id)+"'");
        tran.addStmt("delete from " +Supervision.TABLE_DeptFeedback
                  + " where parentid="+"'"+quote(id)+"'");
        tran.addStmt("delete from " +Supervision.TABLE_SupFJ
                  + " where parentid="+"'"+quote(id)+"'");
        msg = "改任务已删除！";
        tran.ExecTrans();
        tran.commit();
      }catch(Exception e){
        Log.error(" 事务删除数据出错: " + e);
        msg = "任务布置失败，请与系统管理员联系！";
        try {
          tran.rollback();
        }
        catch (Exception ex) {
          Log.error(" 无法完成事务回滚" + ex);
        }
        throw new Exception("任务删除失败，请与管理员联系！");
      } finally {
        tran.end();
      }
      return msg;
    }

  /**
   * 反馈信息(新)
   * @param parmsHash MyHash
   * @param op BaseDataOP
   * @return String
   */
  public String addDepartment(MyHash parmsHash, BaseDataOP op) throws Exception{
    MyTransaction tran=new MyTransaction(op.getCurPool());
    String id = parmsHash.get("id");
    String deptId = parmsHash.get("deptId");
    String flag = parmsHash.get("flag");
    String content = parmsHash.get("content");
    String userid = parmsHash.get("userid");
    String writetime = parmsHash.get("writetime");
    String statusid = parmsHash.get("statusid");
    String statusdate = "";
    // statusid must be non-null, since equals is called on it when the reference check fails. Only
    // status 2 stores a score date, copied from writetime; every other status stores an empty
    // string.
    if(statusid ==  "2"||statusid.equals("2")){                                   //选择了一般则出现分值
        statusdate = writetime;
    }
    String username = parmsHash.get("username");
    String person = parmsHash.get("personid");
    String way = parmsHash.get("way");
    String msg = "";
    String sql = "";
    try{
      tran.begin();
          // id is left to the DeptFeedback identity column and parentid ties the row to the task.
          // A non-integer deptId, flag, userid or statusid makes number() throw while the
          // statement is built, so nothing is queued and the catch rethrows.
          tran.addStmt("insert into "
                    + TABLE_DeptFeedback
                    + "(parentid,deptid,flag,content,userid,writetime,status,statusdate,name,person,way) values("
                    + "'" + quote(id) + "',"
                    + number(deptId) + ","
                    + number(flag) + ","
                    + "'" + quote(content) + "',"
                    + number(userid) + ","
                    + "'" + quote(writetime) + "',"
                    + number(statusid) + ","
                    + "'" + quote(statusdate) + "',"
                    + "'" + quote(username) + "',"
                    + "'" + quote(person) + "',"
                    + "'" + quote(way) + "')"
                    );

      msg = "提交成功";
      tran.ExecTrans();
      tran.commit();
    } catch (Exception e){
      Log.error(" 事务提交数据出错: " + e);
      msg = "任务布置失败，请与系统管理员联系！";
      try {
        tran.rollback();
      }
      catch (Exception ex) {
        Log.error(" 无法完成事务回滚" + ex);
      }
      throw new Exception("反馈信息失败，请与管理员联系！");
    } finally {
      tran.end();
    }
    return msg;
  }
  /**
   * Doubles single quotes so the value fits inside a SQL string literal, e.g. O'Brien becomes
   * O''Brien. String.valueOf turns null into the text "null", which is then stored as that word.
   */
  private static String quote(String value) {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Accepts only an optional minus sign followed by digits after trimming: " 42 " gives 42 and
   * "-5" stays -5, while null or any case of "null" gives the SQL keyword null. Empty text,
   * decimals such as 4.5 or words throw. The digit count is not limited, so a value too large for
   * the column passes here and fails in the database.
   */
  private static String number(String value) throws Exception {
    if (value == null) {
      return "null";
    }
    String v = value.trim();
    if (v.equalsIgnoreCase("null")) {
      return "null";
    }
    if (!v.matches("-?\\d+")) {
      throw new Exception("invalid number: " + value);
    }
    return v;
  }

/**
 * Prints the current time in the given pattern, then the extension of a sample file name: the last
 * dot in asda.asda.jsp is at index 9, so substring(9) prints .jsp. Nothing else in the class calls
 * it.
 */
public static void main(String[] args) throws Exception {
	String s = Md5.date("yyyy MM dd hh mm ss");
	System.out.println(s);
	s = "asda.asda.jsp";
	int one = s.lastIndexOf(".");
	System.out.println(s.substring(one,s.length()));
}

}
