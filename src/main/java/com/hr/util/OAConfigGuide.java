/*
 * Sets up and initialises a database server for the system. setConfig must run first: it picks the
 * JDBC driver and builds the connection URL from host, port and database, and stores the admin
 * account. testConnection, createOADBUser and initDataBase then connect through openConnection
 * with those values. On SQL Server, initDataBase creates two databases with createDB, loads each
 * from struct and dump scripts in the database folder, resets the WSDA_GPK row, and copies a
 * per-system folder into the working directory. registerWF and testSysConnection can instead use
 * the running system's PoolConfig connection settings.
 */
package com.hr.util;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.io.BinaryIO;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;

public class OAConfigGuide {
  private String sqlServerDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  private String oracleDriver = "oracle.jdbc.driver.OracleDriver";
  /**
   * Starts as the SQL Server driver, matching the default dbType of 2, with an empty url until
   * setConfig fills both.
   */
  private String driverClass = sqlServerDriver;
  private String url = "";
  private String dbInfo = "";

  /**
   * 数据库的类型，1为oracle; 2为sql server.
   */
  private int dbType = 2;
  /**
   * Admin account read by testConnection, createOADBUser and initDataBase; setConfig sets it.
   */
  private String userName = "";
  private String userPwd = "";
  /**
   * Prefix of the script file names and of the folder that initDataBase copies.
   */
  private String sysName = "tyoa";

  public OAConfigGuide() {

  }

  /**
   * 创建对象前，首先调用此方法设置对应参数.
   * @param type int 数据库的类型，1为oracle;2为sql server
   * @param serverip String IP地址
   * @param port int 端口号
   * @param masterDB String 数据库对应 sql库
   * @param userName String 用户名
   * @param usrPwd String 登录口令
   */
  public void setConfig(int type, String serverip, int port, String masterDB, String userName, String usrPwd, String _sysname) {
    // Only 1 selects Oracle; any other value takes the SQL Server branch below, but createOADBUser
    // and initDataBase act only when the value is exactly 2.
    dbType = type;
    this.userName = userName;
    this.userPwd = usrPwd;
    sysName = _sysname;
    // A null or empty host falls back to localhost.
    if (serverip == null || serverip.equals("")) {
      serverip = "localhost";
    }
    // Used only by the Oracle branch, as the default service or database name.
    String dbname = UserVar.getVal("databaseName");
    if (type == 1) {
      if (masterDB == null || masterDB.equals("")) {
        masterDB = dbname;
      }
      // Only a negative port takes the default, so 0 is kept as given; port -1 becomes 1521 for
      // Oracle.
      if (port < 0) {
        port = 1521;
      }
      driverClass = oracleDriver;
      // Example: type 1, host "", port -1, masterDB "orcl" gives
      // jdbc:oracle:thin:@localhost:1521:orcl.
      url = new StringBuffer().append("jdbc:oracle:thin:@").append(serverip).append(":")
          .append(port).append(":").append(masterDB).toString();
    }
    else {
      if (port < 0) {
        port = 1433;
      }
      // An empty database name falls back to master, which every SQL Server instance has, so this
      // URL works before the application database exists.
      if (masterDB == null || masterDB.equals("")) {
        masterDB = "master";
      }
      driverClass = sqlServerDriver;
      url = new StringBuffer().append("jdbc:sqlserver://").append(serverip).append(":").append(
              port).append(";DatabaseName=").append(masterDB).append(";selectMethod=cursor;")
              .
              toString();
    }
  }

  /**
   * 测试使用SQL连接是否正确，若不正确，立即抛出错误
   * @throws Exception
   */
  public void testConnection() throws Exception {
    Connection conn = null;
    try {
      // Opening the connection is the whole test: a failure to load the driver or to connect
      // reaches the caller, and the connection is closed straight away with close errors ignored.
      conn = openConnection(driverClass, url, userName, userPwd);
    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      try {
        conn.close();
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * 测试系统本身数据库连接
   */
  public boolean testSysConnection() {
    Connection conn = null;
    ResultSet rs = null;
    try {
      // Uses PoolConfig's current driver, URL and account rather than the setConfig values, so
      // this checks the system's own database.
      conn = openConnection(PoolConfig.currentDriver, PoolConfig.currentURL,
                            PoolConfig.USERNAME, PoolConfig.PASSWORD);
      // Counts as success only if the metadata lists a table named USERINFO of type TABLE.
      rs = conn.getMetaData().getTables(null, null, "USERINFO", new String[] {"TABLE"});
      return rs.next();
    }
    catch (Exception ex) {
      // Any failure, including a missing driver, is reported as false instead of an exception.
      return false;
    }
    finally {
      try {
        rs.close();
      }
      catch (Exception ex) {
      }
      try {
        conn.close();
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * 创建 SQL数据库用户
   * @throws Exception
   */
  public void createOADBUser() throws Exception {
    // The login to create comes from UserVar, while the connection itself uses the admin account
    // given to setConfig.
    String USERNAME = UserVar.getVal("USERNAME");
    String PASSWORD = UserVar.getVal("PASSWORD");
    String sql = "";
    Connection conn = null;
    try {
      conn = openConnection(driverClass, url,
                            userName, userPwd);
      // Nothing is done for Oracle; only dbType 2 creates a login.
      if (dbType == 1) {
      }
      else if (dbType == 2) {
        // 确定是否已经存在此用户
        sql = new StringBuffer().append("select name from syslogins where name='").append(
            USERNAME).append("'").toString();
        // The login is added only when syslogins has no row with that name, so a repeat call adds
        // nothing and an existing login keeps its current roles.
        if (querySingle(conn, sql) == null) {
          sql = " EXEC sp_addlogin ?, ?";
          // After the login is added it is given the sysadmin server role.
          execSql(conn, sql, new String[] {USERNAME, PASSWORD});
          // 增加sysadmin权限
          sql = new StringBuffer().append("exec sp_addsrvrolemember '").append(USERNAME).append(
              "','sysadmin'").toString();
          execSql(conn, sql);
        }
      }
    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      try {
        // conn stays null when openConnection fails, hence the check before closing.
        if (conn != null) conn.close();
      }
      catch (SQLException ex1) {
      }
    }
  }

  /**
   * 创建并初始化数据库
   * @param inittype int
   * @return String
   * @throws Exception
   */
  public String initDataBase(int inittype) throws Exception {
    String info = "";
    boolean exec = false;
    Connection conn = null;
    // dbname names the application database; dbdir is the database folder in the parent of the
    // working directory, from getDataBaseDir.
    String dbname = UserVar.getVal("databaseName");
    String dbdir = getDataBaseDir().getAbsolutePath();
    try {
      // 创建数据库
      conn = openConnection(driverClass, url, userName, userPwd);
      if (dbType == 1) {
      }
      else if (dbType == 2) {
        try {
          // The application database gets size 50 and zhda size 30; because of &&, zhda is not
          // created when the first call returns false.
          exec = createDB(dbname, dbdir, 50, conn);
          exec = exec && createDB("zhda", dbdir, 30, conn);
        }
        catch (Exception ex2) {
          throw ex2;
        }
      }
      // For Oracle exec stays false, so this throws before any script runs; on SQL Server it
      // throws when createDB reports either database missing after creation.
      if (!exec) {
        throw new Exception("新建数据库失败！");
      }
      // 初始化数据库
      DBInstall install = new DBInstall();
      String  structScript = new StringBuffer().append(dbdir).append("/").append(sysName).
          append("_db_struct.sql").toString();
      String dumpScript = new StringBuffer().append(dbdir).append("/").append(sysName).
          append("_db_data_dump.xml").toString();
      // Only the system's own two files are checked, named from sysName: with tyoa they are
      // tyoa_db_struct.sql and tyoa_db_data_dump.xml. The zhda files are not checked.
      if (new File(structScript).exists() && new File(dumpScript).exists()) {
        //放案卷积材料的库结构
        conn.setCatalog("zhda");
         install.execStructScript(conn, new StringBuffer().append(dbdir).append(
                                            "/zhda_db_struct.sql").toString());
         install.execDumpScript(conn, new StringBuffer().append(dbdir).append(
                                           "/zhda_db_data_dump.xml").toString());
         // WSDA_GPK is emptied and then given one row holding the gpk folder path, flag Y and
         // tabindex 1.
         String sql = "delete from WSDA_GPK";
         execSql(conn, sql);
         sql = new StringBuffer().append("insert into WSDA_GPK(path,flag,tabindex,mmgz)values('").
          append(getGpkDir()).append("','Y',1,' ')").toString();
         execSql(conn, sql);

         // The same steps are repeated on the application database after the catalog is switched
         // to it on the same connection.
         conn.setCatalog(dbname);
         install.execStructScript(conn, structScript);
         install.execDumpScript(conn, dumpScript);
         sql = "delete from WSDA_GPK";
         execSql(conn, sql);
         sql = new StringBuffer().append("insert into WSDA_GPK (path,flag,tabindex,mmgz)values('").
             append(getGpkDir()).append("','Y',1,' ')").toString();
         execSql(conn, sql);
      }
      else {
        throw new Exception("数据库初始化角本不存在！");
      }
      // 拷贝到系统本身目录
       copyDir(new StringBuffer().append(dbdir).append("/").append(sysName).
                            toString(), new File("").getAbsolutePath());
    }
    catch (Exception ex) {
      // The error is printed and rethrown; finally still closes the connection.
      ex.printStackTrace();
      throw ex;
    }
    finally {
      try {
        if (conn != null) conn.close();
      }
      catch (SQLException ex1) {
      }
    }
    // info is never changed, so the result is always an empty string.
    return info;
  }

  /**
   * 根据请求参数注册单位信息
   *
   * @param request HttpServletRequest
   * @throws Exception
   */
  public void registerWF(HttpServletRequest request) throws Exception {
    String sql = "";
    Connection conn = null;
    try {
      String USERNAME = UserVar.getVal("USERNAME");
      String PASSWORD = UserVar.getVal("PASSWORD");
      String from = Parm.getValueStr(request, "from", "");
      // When the from parameter is reset, the running system's PoolConfig connection is used;
      // otherwise it connects with the setConfig URL and the UserVar account that createOADBUser
      // creates.
      if (from.equals("reset")) {
        conn = openConnection(PoolConfig.currentDriver, PoolConfig.currentURL,
                              PoolConfig.USERNAME, PoolConfig.PASSWORD);
      }
      else {
        conn = openConnection(driverClass, url, USERNAME, PASSWORD);
      }
      // 更新DEPTINFO 机构名
      sql = new StringBuffer().append("update ").append(tab.get("deptInfo", "RunAdmin")).append(
          " set name='").append(ConfigInfo.oaaaa_user).append("' where id=1").
          toString();
      // Renames the department row with id 1 to ConfigInfo.oaaaa_user.
      execSql(conn, sql);
      sql = new StringBuffer().append("select dwmc from ").append(tab.get("systemInfo", "RunOffice")).
          toString();
      // The stored unit name is read before the rows are deleted below, so it can be compared with
      // the submitted one.
      String _dbDWMC = IncString.formatNull(querySingle(conn, sql));
      String dwmcNo = Parm.sVar(request, "dwmcNo");
      String by1 = "0";
      // True only when dwmcNo is non-empty and equals the stored name: resubmitting the same name
      // keeps the stored by1, while a changed or empty name resets by1 to 0.
      if (! (dwmcNo.equals("") || !dwmcNo.equals(_dbDWMC))) { // 单位名称未改变时保留原有by1
        sql = new StringBuffer().append("select by1 from ").append(tab.get("systemInfo", "RunOffice")).
            toString();
        by1 = IncString.formatNull(querySingle(conn, sql)).trim();
        // A blank stored by1 also becomes 0.
        if (by1.equals(""))
          by1 = "0";
      }
      sql = new StringBuffer().append("delete from ").append(tab.get("systemInfo", "RunOffice")).
          append("").toString();
      // The table is cleared and then refilled with one row, so after this it holds only the
      // submitted values.
      execSql(conn, sql);
      sql = new StringBuffer().append("insert into ").append(tab.get("systemInfo", "RunOffice")).
          append(" values(?,?,?,?,?,?,?,?)").toString();
      // Eight values fill the columns by position: dwmcNo, hostname, ip, a fixed 00000000,
      // serisNo, timeout, by1 and No, all bound as strings.
      execSql(conn, sql, new String[] {Parm.sVar(request, "dwmcNo"), Parm.sVar(request, "hostname"),
          Parm.sVar(request, "ip"), "00000000", Parm.sVar(request, "serisNo"),
          Parm.sVar(request, "timeout"), by1, String.valueOf(Parm.iVar(request, "No"))});
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
    finally {
      try {
        conn.close();
      }
      catch (SQLException ex1) {
      }
    }
  }

  /**
   * 根据配置数据库数据测试数据库连接
   * @param dbArr String[][] 配置数据库信息，为 null 时抛出异常
   * @return String 错误信息
   * @throws Exception
   */
  public String createDataBase(String[][] dbArr) throws Exception {
    // A null array fails at once; past this check the array is not read, and the method only opens
    // and closes a connection with the UserVar account, returning an empty string.
    if (dbArr == null) {
      throw new Exception("没有数据库信息！！ ");
    }
    int len = dbArr.length;
    String errorInfo = "";
    String sql = "";
    Connection conn = null;
    try {
      String USERNAME = UserVar.getVal("USERNAME");
      String PASSWORD = UserVar.getVal("PASSWORD");
      conn = openConnection(driverClass, url, USERNAME, PASSWORD);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
    finally {
      try {
        conn.close();
      }
      catch (Exception ex) {
      }
    }
    return errorInfo;
  }

  public boolean createDB(String dbName, String filePath, int fileSize, Connection conn) throws Exception {
    String sql = null;
    boolean isSuccess = true;
   // Branches on ConfigInfo.currentDBType, not this object's dbType; for any value but 2 nothing
   // runs and true is returned.
   switch(ConfigInfo.currentDBType){
      case 2: // 创建sqlServer库
        sql = new StringBuffer().append("select name from sysdatabases where name='").append(dbName).append("'").toString();
        // A database already listed in sysdatabases is left alone and counts as success.
        if (this.querySingle(conn, sql) == null) {
          //创建数据库文件
          File f = new File(filePath);
          if (!f.exists()) {
            // Creates the folder and any missing parents so the data file can be placed there.
            f.mkdirs();
          }
          String fileName = Parm.addPath(filePath, new StringBuffer().append(dbName).append(".mdf").toString());
          File f2 = new File(fileName);
          if (f2.exists()) {
            // If dbName.mdf already exists, Md5.md5(10) is inserted before .mdf to get a different
            // file name.
            fileName = Parm.addPath(filePath, new StringBuffer().append(dbName).append(Md5.md5(10)).append(".mdf").toString());
          }
          //创建配置库
          String sqlExec = new StringBuffer().append("create database ").append(dbName).append(" ON")
              .append(" (  name='").append(dbName).append("'")
              .append(" ,FILENAME = '").append(fileName).append("'")
              .append(" ,SIZE = ").append(fileSize).append(" )").toString();
          // Creates the database with one data file; SQL Server reads a SIZE without a unit as
          // megabytes.
          execSql(conn, sqlExec);
          //查询是否已经存在.
          if (querySingle(conn, sql) == null) {
            // Success is judged by running the sysdatabases query again, not by the result of
            // execSql.
            isSuccess = false;
          }
        }
        break;
      default:
        break;
    }
    return isSuccess;
  }

  public String getGpkDir() {
    // Example: with the working directory at X/bin, rootPath is X and the result is X/gpk.
    String rootPath = new File(new File("").getAbsolutePath()).getParentFile().getAbsolutePath();
    File gpkdir = new File(rootPath,"gpk");
    if(!gpkdir.exists()){
      // mkdir creates only the last level, which is enough because rootPath already exists.
      gpkdir.mkdir();
    }
    return gpkdir.getAbsolutePath();
  }

  public File getDataBaseDir() {
   // Builds X/database for a working directory at X/bin; unlike getGpkDir it does not create the
   // folder.
   String rootPath= new File(new File("").getAbsolutePath()).getParentFile().getAbsolutePath();
        File databasefile=new File(rootPath,"database");
      return databasefile;
  }

  public boolean isImportDataBase() {
    // Checks for a database folder in the working directory, then one level up; the second is the
    // place getDataBaseDir points to.
    if (new File("database").exists())
      return true;
    if (new File("../database").exists())
      return true;
    return false;
  }

  public File getDBFile(String fileName) throws Exception {
    return new File(this.getDataBaseDir(), fileName);
  }

  /**
   * 连接 基本SQL连接
   * @param driver String
   * @param url String
   * @param username String
   * @param password String
   * @throws Exception
   * @return Connection
   */
  private Connection openConnection(String driver, String url, String username,
                                    String password) throws
      Exception {
    // Loads the driver class by name before asking DriverManager for a connection; a missing
    // driver ends in ClassNotFoundException.
    Class.forName(driver);
    return DriverManager.getConnection(url, username, password);
  }

  /**
   * 执行SQL语句.
   * @param conn Connection   java.sql.*
   * @param sql String
   * @return int
   * @throws Exception
   */
  private int execSql(Connection conn, String sql) throws Exception {
    // Runs the text as a prepared statement with nothing bound.
    return execSql(conn, sql, null);
  }

  /**
   * 执行预定SQL语句. 自增字段不要设置值
   * @param conn Connection   java.sql.*
   * @param sql String
   * @return int
   * @throws Exception
   */
  private int execSql(Connection conn, String sql, String[] value) throws Exception {
    PreparedStatement stm = null;
    int n = 0;
    try {
      stm = conn.prepareStatement(sql);
      if (value != null) {
        // Values bind in order to parameters 1 to n, all as strings; for example {name, pwd} fills
        // the first and second '?'.
        for (int i = 0; i < value.length; i++) {
          int colindex = i + 1;
          stm.setString(colindex, value[i]);
        }
      }
      // Returns the row count from executeUpdate to the caller.
      n = stm.executeUpdate();
    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      try {
        if (stm != null) stm.close();
      }
      catch (SQLException ex2) {
      }
    }
    return n;
  }

  /**
   * 根据SQL 查询一个字段
   * @param conn Connection
   * @param sql String
   * @throws Exception
   * @return String
   */
  private String querySingle(Connection conn, String sql) throws Exception {
    Statement stm = null;
    ResultSet rs = null;
    try {
      stm = conn.createStatement();
      rs = stm.executeQuery(sql);
      // Only the first column of the first row is read; a query with no rows returns null, which
      // callers treat as not found.
      if (rs != null && rs.next()) {
        return IncString.formatNull(rs.getString(1));
      }
      return null;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
    finally {
      try {
        if (rs != null) rs.close();
      }
      catch (SQLException ex1) {
      }
      try {
        stm.close();
      }
      catch (SQLException ex2) {
      }
    }
  }
 /**
  * Copies recursively: a file goes to targetdir through BinaryIO.copy, while a directory recurses
  * into each child, with a target made by d.addPath from targetdir and the child's name. A source
  * that lists as null copies nothing.
  */
 private void copyDir(String sourcedir,String targetdir) {
   File sourceFile = new File(sourcedir);
   File targetFile = new File(targetdir);
   if (sourceFile.isFile()) {
     BinaryIO.copy(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
   }
   else {
     File[] files = sourceFile.listFiles();
     int filesLen = (files == null ? 0 : files.length);
     for (int i = 0; i < filesLen; i++) {
       this.copyDir(files[i].getAbsolutePath(),
                    d.addPath(targetdir, files[i].getName()));
     }
   }
 }
  /**
   * Runs copyDir once on two fixed paths.
   */
  public static void main(String[] args) {
      OAConfigGuide oaconfigguide=new OAConfigGuide();
      oaconfigguide.copyDir("E:/ant_12disk1/database/database/nrbz","E:/ant_12disk1/OAsrv/OAsrv");
    }

}
