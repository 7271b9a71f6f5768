/*
 * Keeps one shared pool of JDBC connections wrapped in PreparedConnection, split between an idle
 * list and a busy list. getPool builds the single instance, which opens initialSize connections at
 * once. getConnection moves an idle connection to busy, growing the pool up to maxSize or waiting
 * for a free one, and free takes it back according to its bad-connection value. A version counter
 * marks each generation of the pool: resetPool raises it and rebuilds both lists, and free closes
 * any connection whose stamped version no longer matches.
 */
package com.hr.util;

import com.hr.basic.UserVar;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

public class ConnectionPool implements HighrunConnectionPool  {
  private int initialSize = 15;
  private int maxSize = 20;
  private String driverClass = null;
  private String url = null;//数据库连接位置、
  private String username = null;//登入数据库用户名
  private String password = null;//登入数据库密码
  private Vector busyConns;//当前被占用的连接
  private Vector idleConns;//当前未占用的连接
  private boolean debug = false;
  private static ConnectionPool instance = null;
  private int version = 0;
  public static Object localobj=new Object();//连接池同步锁
  //去掉开头的$符号
  private static String stripDollar(String str) {
    if (!str.startsWith("$")) return str;
    str = str.substring(1);
    return str;
  }
  /**
   * Runs once, from getPool under localobj; version goes from 0 to 1, and any failure is only
   * logged, so the pool can start with fewer connections.
   */
  private ConnectionPool() {
    try {
      //通过类参数设置数据库连接池的信息
      driverClass = PoolConfig.currentDriver;
      url = stripDollar(PoolConfig.currentURL);
      username = stripDollar(PoolConfig.USERNAME);
      password = stripDollar(PoolConfig.PASSWORD);
      version++;
      //按设定信息连同数据库，初始化连接池
      initPool();
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.error("new ConnectionPool()", ex);
    }
  }

  private void initPool() throws Exception {
    busyConns = new Vector();
    idleConns = new Vector();
    for (int i = 0; i < initialSize; i++) {
      //进行连接
      addConnection();
    }
  }

  /**
   * Each new connection is stamped with the current version and goes straight to the idle list; it
   * becomes busy only in takeConnection.
   */
  private void addConnection() throws Exception{
    //创建数据库连接
    Connection conn=null;
    //通过JDBC连接数据库
    conn = createConnection();
    //将数据库连接进行装配与修改
    if (conn != null) {
      PreparedConnection pconn = new PreparedConnection(conn);//对数据库自带连接类进行重新封装
      pconn.setPool(instance);
      pconn.setPoolVersion(version);//记录所属连接池版本
      //将处于闲置状态的数据库连接添加闲置状态连接池中
      releaseConnection(pconn,true,false);
      if (debug) {
        System.out.println(Md5.date("yyyy-MM-dd HH:mm:ss") +
                           ">>poolVersion=" + version +
                           ";call makeConnection()-->getPoolSize()=" +
                           getPoolSizeDesc()); }

    }
  }

  private Connection createConnection() throws Exception {
    //通过JDBC连接数据库
    Connection conn = null;
    Class.forName(driverClass);
    // A URL that already carries password= is used alone; otherwise the stripped username and
    // password are passed separately.
    if ( url.trim().indexOf( "password=" ) != -1 ) {
      conn = DriverManager.getConnection( url );
    } else {
      conn = DriverManager.getConnection(url, username, password);
    }
    return conn;
  }
  public static ConnectionPool getPool() {
    synchronized (localobj) {
      if (instance == null)
        instance = new ConnectionPool();
      return instance;
    }
  }
  /**
   * Locks the pool object itself, not localobj. Other getConnection callers therefore queue while
   * one of them waits, but free, which doesn't lock this, can still put connections back on the
   * idle list during the sleeps.
   */
  public synchronized PreparedConnection getConnection() throws
      SQLException {
    PreparedConnection conn = null;
    //count 记录等待可用连接的次数
    int count = 0;
    //连接池中没有空闲连接时
    while(idleCount() == 0 ){
      //空闲连接数等于0
      if (getPoolSize() < maxSize) {
        // Below maxSize one connection is opened and the loop then finds it idle; if opening
        // fails, it is rethrown as an SQLException carrying only the message.
        try {
          //数据库连接总数小于最大连接数，可用addConnection()方法创建一个数据库连接
          addConnection();
        } catch (Exception ex1) {
          if (debug)
            ex1.printStackTrace();SQLException ex = new SQLException(ex1.
                getMessage());throw ex;
        }
        //循环至count > 60
      } else if ( count > 60 ){
        // At maxSize each round sleeps 200 ms and count only rises after a completed sleep, so the
        // throw comes after 61 sleeps, about 12.2 seconds.
        SQLException ex = new SQLException(Thread.currentThread().getName() +
                                           ">>waitGetConnection:" + count +
                                           "次，放弃等待！！！");
        if (debug)ex.printStackTrace();throw ex;
      }else {
        //未生成连接
        try {
          //等待200毫秒后重试
          if (debug)System.out.println(Thread.currentThread().getName() +
                                       ">>Thread.sleep(200);count=" + count);
          Thread.sleep(200);
          count++;
        } catch (InterruptedException ex1) {
        }
      }
    }
    // The oldest idle connection, at index 0, moves to busy; with the testConn option on, its
    // underlying connection may be replaced before it is returned.
    conn = takeConnection();//从空闲连接中移动到正在服务的连接集合的方法
    //检验连接池可用性 获取连接后进行检测
    if(UserVar.getbVal("testConn"))testConnection(conn);
    return conn;
  }
  //重置连接池：关闭全部连接并重新初始化
  public void resetPool() {
    // Version is raised first, so connections still held by callers no longer match it and free
    // will close them instead of returning them to idle.
    Log.error("(" + Thread.currentThread().getPriority() + ")" +
              Thread.currentThread().getName()+">>version:"+version+
              ",池失效,准备重启连接池。version:"+(version+1));
      version++;
    //处理Busy中的连接。如果Busy中还有存在，清除掉。
    try {
      //遍历正忙的连接并关闭
      Iterator iter = busyConns.iterator();
      while (iter.hasNext()) {
        // An error closing one connection is swallowed so the rest still get closed.
        try {
          PreparedConnection pconn = (PreparedConnection) iter.next();
          if (pconn != null)
            //重置连接池中，先关闭全部的连接
            pconn.closeConnection();
        }catch(Exception ex){
          if(debug)ex.printStackTrace();
        }
      }//旧的连接清除关闭
      busyConns.removeAllElements();
    }catch(Exception ex){}
    try {
      //处理Idle 中的连接。
      Iterator iter = idleConns.iterator();
      while (iter.hasNext()) {
        try {
          PreparedConnection pconn = (PreparedConnection) iter.next();
          if (pconn != null)
            pconn.closeConnection();
        } catch (Exception ex) {}
      }
      idleConns.removeAllElements();//全都关闭处理
    }catch(Exception ex){}
    //重新创建 list
    try {
      // Opens initialSize new connections stamped with the new version; if this fails, the lists
      // may stay short, and getConnection grows them again on demand.
      initPool();
      Log.error("(" + Thread.currentThread().getPriority() + ")" +
                Thread.currentThread().getName() + ">>重启池完毕,version:" +
                version+ "。");
    }catch(Throwable ex){
      if (debug)
        ex.printStackTrace();
      Log.error("(" + Thread.currentThread().getPriority() + ")" +
              Thread.currentThread().getName() + ">>重启池完毕失败！" +
                ex.getMessage());
    }
  }
  //PreparedConnection连接池方法 清理/回收连接
  public void free(PreparedConnection pconn)
  {
    //判断版本异常
    if (pconn.getPoolVersion() == version){
      // A value of 1 treats the whole pool as broken, 2 discards only this connection, and any
      // other value returns it to idle.
      int badval = pconn.getBadConnVal();
      //如果检测到是坏连接
      if (badval == 1) {
        // The connection leaves busy without going back to idle. Version is checked again under
        // localobj because another thread may have reset the pool meanwhile, so a burst of
        // failures rebuilds it only once.
        releaseConnection(pconn, false, true);
        //启动同步锁
        synchronized (localobj) {
          //连接池刷新
          if (pconn.getPoolVersion() == version) {
            //提高线程优先级
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            //初始化连接池resetPool()
            resetPool();
          }
        }
      }
      //一般错误的坏连接，移出并丢弃
      else if (badval == 2) {
        releaseConnection(pconn, false, true);
        try {
          //关闭连接
          pconn.closeConnection();
        } catch (Exception ex) {}
        Log.error(Thread.currentThread().getName() + ">>坏连接(一般错误) 丢弃这个连接！");
      }
      //正常连接按正常流程处理
      else {
        releaseConnection(pconn, true, true);
      }
    }else{
      // Removing a connection from busy does nothing when resetPool has already cleared that list.
      releaseConnection(pconn, false, true);
      try {
        pconn.closeConnection();
      }
      catch (Exception ex) {
      }
      Log.error(Thread.currentThread().getName() + ">>丢弃" +
              pconn.getPoolVersion() + "==" + version + ">>失效池中的连接！");
    }
  }
  //设置当前数据库
  public void setDatabase(String databaseName, PreparedConnection pConn) {
    try {
      // Errors from setCatalog are only printed in debug mode.
      pConn.getConnection().setCatalog(databaseName);
    }catch(Exception ex){
      if(debug)ex.printStackTrace();
    }
  }
  //返回连接池状态描述
  public String getPoolSizeDesc() {
    synchronized (localobj) {
      return "可用:" + idleConns.size() + ";在用:" + busyConns.size() + "；版本：" + version;
    }
  }
  //Pool返回总数
  public int getPoolSize() {
    synchronized (localobj) {
      return idleConns.size() + busyConns.size();
    }
  }
  //占用数
  private int busyCount() {
    synchronized (localobj) {
      return busyConns.size();
    }
  }
  //闲置数
  private int idleCount() {
    synchronized (localobj) {
      return idleConns.size();
    }
  }
  //释放可用连接,依据布尔值转移列表属性
  private void releaseConnection(PreparedConnection pConn,
                                 boolean addIdleConn, boolean removeBusyConn)
  {
    //代码块同步
    synchronized (localobj) {
      //true清除busy中的连接
      if(removeBusyConn)busyConns.remove(pConn);
      //true加入idle中的连接
      if(addIdleConn)idleConns.add(pConn);
    }
  }
  //取出一个空闲连接
  private PreparedConnection takeConnection() {
    //同步块
    synchronized (localobj) {
      //将idle连接转至busy
      PreparedConnection conn = (PreparedConnection) idleConns.
          remove(0);//从空闲队列移除一个数据库连接对象
      // getConnection calls this only after its loop has seen an idle connection, so remove(0) has
      // something to take.
      busyConns.add(conn);//已被使用的数据库连接
      return conn;
    }
  }
  //测试连接可用性，失败时重建底层连接
  private void testConnection(PreparedConnection conn) {
    Connection dbconn=null;
    Statement stm=null;
    ResultSet rs=null;
    try {
      dbconn=conn.getConnection();
      stm = dbconn.createStatement();
      // The testConnSql setting overrides the probe query; when it is blank, a lookup of id 1 in a
      // table resolved through tab is used.
      String testsql=UserVar.getVal("testConnSql");
      if(testsql==null||testsql.trim().equals(""))testsql="select id from "+tab.get("DeptInfo","RunAdmin")+" where id=1";
      rs = stm.executeQuery(testsql);
    }catch(Exception ex){
      ex.printStackTrace();
      Log.error("测试当前连接为坏连接重新建立！",ex);
      try{
       // The result set and statement are closed and nulled so finally won't close them again. The
       // wrapped connection is then replaced with a fresh one; if that also fails, the wrapper
       // keeps its old, closed connection.
       if(rs != null){
        try {
          rs.close();
          rs = null;
        } catch (Exception ex1) {
        }
      }
      if(stm != null){
        try {
          stm.close();
          stm=null;
        } catch (Exception ex1) {
        }
      }
      if(dbconn != null){
        try {
          dbconn.close();
        } catch (Exception ex1) {
        }
      }
      conn.replaceCurrentDBConnection(createConnection());
      }catch(Exception ex2){}
    }finally{
      if(rs != null){
        try {rs.close();}catch (Exception ex1) { }
      }
      if(stm != null){
        try {stm.close();}catch (Exception ex1) { }
      }
    }
  }
  public static void main(String[] args) {
  }
}
