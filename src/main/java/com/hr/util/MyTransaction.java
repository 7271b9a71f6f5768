/*
 * Queues SQL work and runs it as one manual-commit transaction on a pooled connection. The call
 * order is begin, then the addStmt, addClobStmt and addBlobStmt calls that queue work, then
 * ExecTrans to run the queue in order, then commit or rollback, and finally end in a finally
 * block. begin takes the connection and turns auto-commit off, while end restores auto-commit and
 * returns the connection to the pool. Queued items are told apart by Java type: a String is plain
 * SQL, a Vector is SQL plus string parameters, a String[] is a CLOB update, and any other List is
 * a BLOB update. commit rolls back instead when setRollbackOnly was called or the timeout has
 * passed since begin.
 */
package com.hr.util;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * <p>Title: 事务批处理</p>
 */
public class MyTransaction extends BaseDataOP implements TransInterface {

  /** 连接 */
  private Connection connection;
  /** sql批量语句 */
  private Vector statements;
  /**
   * Set by setRollbackOnly and never cleared, so every later commit on this instance rolls back.
   */
  private boolean rollbackOnly;
  /**
   * True after a successful commit and false after a rollback; getStatus reports it.
   */
  private boolean committed;
  /** 事务开始时间 */
  private long startTime;
  /** 复原前超时秒数 */
  private int timeout;
  /**
   * Taken from the pool in begin and handed back in end.
   */
  private PreparedConnection pooledConn = null;

  /**
   * The default timeout is 1800 seconds, or 30 minutes.
   */
  public MyTransaction(Object pool) {
    super(pool);
    timeout = 1800;
  }

  /**
   * Always throws; the connection comes from the pool in begin instead.
   */
  public void init(Connection connection) {
    throw new RuntimeException("摒弃的方法！！ ");
  }

  public void begin ( ) throws SystemException, NotSupportedException {
    try {
      pooledConn = super.pool.getConnection(); //获取访问对象
      connection = pooledConn.getConnection();
      // The queue is created here, so every add method requires begin to have been called first.
      statements = new Vector();
      // With auto-commit off, nothing ExecTrans runs becomes durable until commit.
      connection.setAutoCommit(false); //关闭自动提交
    } catch (SQLException e) {
      throw new SystemException(e.getMessage());
    }
    // Taken after the connection is obtained, so the commit timeout counts from here.
    startTime = System.currentTimeMillis();
  }

  public void commit() throws SystemException, IllegalStateException, SecurityException, HeuristicRollbackException, HeuristicMixedException, RollbackException {
    long currTime = System.currentTimeMillis();
    // The L suffix makes the product a long, e.g. 1800 * 1000L = 1,800,000 ms. Once past the
    // timeout, the transaction is rolled back and a RollbackException is thrown.
    if (rollbackOnly || (currTime - startTime) >= timeout * 1000L) {
      rollback();
      throw new RollbackException("transaction timed out or marked rollback-only.");
    } else {
      try {
        connection.commit(); //执行
        committed = true;
      } catch (SQLException e) {
        // A failed commit is rolled back and reported as RollbackException; the SQLException's
        // message is not carried over.
        rollback();
        throw new RollbackException("commit fail.");
      }
    }
  }

  public void end() {
    try {
      // The finally block returns the connection to the pool even when restoring auto-commit
      // fails, so end must follow every successful begin.
      connection.setAutoCommit(true);
    } catch (Exception ex) {
      Log.error(ex);
    } finally {
      super.pool.free(pooledConn);
    }
  }

  public void rollback() throws SystemException, SecurityException, IllegalStateException {
    try {
      connection.rollback();
      committed = false;
    } catch (SQLException e) {
      throw new IllegalStateException("rollback fail.");
    }
  }

  public void setRollbackOnly() throws SystemException, IllegalStateException {
    rollbackOnly = true;
  }

  public int getStatus() {
    // Returns 2 after a successful commit and 1 otherwise.
    return (committed ? 2 : 1);
  }

  /**
   * The value is in seconds and is checked only in commit.
   */
  public void setTransactionTimeout(int parm1) throws SystemException {
    timeout = parm1;
  }

  public void addStmt(String sql) throws SQLException {
    statements.addElement(sql);
  }

  /**
   * The valArr elements are bound in order to placeholders 1..n, always as strings.
   */
  public void addStmt(String sql, String[] valArr) throws SQLException {
    Vector muti = new Vector();
    muti.add(sql);
    muti.add(valArr);
    statements.addElement(muti);
  }

  /**
   * whereSql is appended verbatim after "set column=?", so it must carry its own where keyword, as
   * in "where id=1".
   */
  public void addClobStmt(String whereSql , String tabName , String clobName , String strValue) throws SQLException{
       String[] _clob = new String[4];
       _clob[0] = whereSql;
       _clob[1] = tabName;
       _clob[2] = clobName;
       _clob[3] = strValue;
       statements.addElement( _clob);
  }

  /**
   * The stream is read only when ExecTrans runs, so it must stay open until then, and the caller
   * remains responsible for closing it.
   */
  public void addBlobStmt(String whereSql , String tabName , String blobName , InputStream in) throws SQLException{
     List li = new ArrayList();
     li.add(whereSql);
     li.add(tabName);
     li.add(blobName);
     li.add(in);
     statements.addElement(li);
  }

  //批量执行
  public synchronized void ExecTrans() throws SQLException {
    // Runs items in insertion order; the first failure stops the loop and throws, leaving earlier
    // updates uncommitted so the caller can roll back.
    Iterator it = statements.iterator();
    PreparedStatement stmt = null;
    while (it.hasNext()) {
      String currSQL = null;
      Object _obj = it.next();
      boolean isExecSQLOrClob = false;
      if (_obj instanceof String) { //直接执行SQL
        currSQL = _obj.toString();
        stmt = connection.prepareStatement(currSQL);
        isExecSQLOrClob = true;
      } else if (_obj instanceof Vector) { //有参数的SQL
        Vector muti = (Vector) _obj;
        String sql = (String) muti.get(0);
        currSQL = sql;
        String[] valArr = (String[]) muti.get(1);
        stmt = connection.prepareStatement(sql);
        for (int i = 0; i < valArr.length; i++) { //参数设置
          stmt.setString(i + 1, valArr[i]);
        }
        isExecSQLOrClob = true;
      }else if(_obj instanceof String[]){//CLOB类型
        String[] parms = (String[]) _obj;
        // For example, ("where id=1", "T", "C", "x") gives "update T set C=? where id=1".
        String sql = "update " +parms[1]+" set "+parms[2]+"=? "+parms[0];
        currSQL = sql;
        String clobStr = IncString.formatNull(parms[3]);
        try{
        stmt = connection.prepareStatement(sql);
        // Type 1 writes the text into a temporary Oracle CLOB; any other type binds it as a
        // character stream whose length is the string's char count.
        if(ConfigInfo.currentDBType == 1){
           CLOB oracleclob;
           Clob javaclob = null;
           oracleclob = CLOB.createTemporary(connection, true, 1);
           BufferedWriter br = new BufferedWriter(oracleclob.getCharacterOutputStream());
           br.write(clobStr);
           br.flush();
           javaclob = oracleclob;
           br.close();
           stmt.setClob(1,javaclob);
        }else{
           StringReader read = new StringReader(clobStr);
           stmt.setCharacterStream(1,read,clobStr.length());
        }
        isExecSQLOrClob = true;
        }catch(Exception ex){
            ex.printStackTrace();
          // The statement is closed here because the shared execute-and-close block below is not
          // reached on this path.
          if (stmt != null) {
            try {
              stmt.close();
            } catch (SQLException sqlexception) {
              Log.error("关闭stmt错误！！ ");
            }
          }
          throw new SQLException("处理clob字段更新时错误！！ " + ex.getMessage());
        }
      }else if(_obj instanceof List){//BLOB类型
         List li = (List)_obj;
         String whereSql = (String)li.get(0);
         String tabName = (String)li.get(1);
         String blobName = (String)li.get(2);
         InputStream in = (InputStream) li.get(3);
         ResultSet rs = null;
       try{
         // For type 2, the stream is read fully into memory, and the update is executed and closed
         // here, so isExecSQLOrClob stays false and the shared block does not run it again.
         if(ConfigInfo.currentDBType == 2){
            String sql = "update "+tabName+" set "+blobName+"=? "+whereSql;
            currSQL = sql;
            stmt = connection.prepareStatement(sql);
            // The whole stream is read first, so the length given is the full byte count.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[10240];
            int n;
            while ((n = in.read(data)) > 0) {
              bos.write(data, 0, n);
            }
            data = bos.toByteArray();
            stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);//设置参数
            try {
              stmt.executeUpdate();
            } finally {
              stmt.close();
            }
        }else if(ConfigInfo.currentDBType == 1){//Oracle
           PreparedStatement ps = null;
           BLOB blob = null;
           OutputStream outStream = null;
           // Setting empty_blob first gives the row a locator, and the select ... for update then
           // locks the row and returns that locator for streaming the bytes in.
           ps = connection.prepareStatement("update "+tabName+" set " + blobName+"=empty_blob() "+whereSql);
           ps.executeUpdate();
           String sql = " select " + blobName + " from "+tabName +"  "+whereSql+" for update ";
           ps = connection.prepareStatement(sql);
           currSQL = sql;
           rs = ps.executeQuery();
           if (rs == null) return;
           rs.next();
           Blob imgBlob = rs.getBlob(1);
           blob = (BLOB)imgBlob;
           outStream = blob.getBinaryOutputStream();
           int len = 0;
           byte[] buf = new byte[10240];
           while ((len = in.read(buf)) > 0) {
             outStream.write(buf,0,len);
           }
           outStream.flush();
           outStream.close();
       }
      }catch(Exception ex){
        ex.printStackTrace();
        throw new SQLException("处理blob字段更新时错误！！ " + ex.getMessage());
      }
    }
      // Shared execution for plain, parameterized and CLOB items: a failure logs the SQL and
      // rethrows, and the statement is closed either way.
      if (isExecSQLOrClob && stmt!=null) {
        try {
          stmt.executeUpdate(); //更新
        } catch (SQLException e) {
          Log.error("执行事务错误！！ " + e.getMessage());
          if (currSQL != null) {
            Log.error("----------------------------------fail SQL: --------------------------------------\r\n" + currSQL + "\r\n----------------------------------------------------------------------------------");
          }
          throw (e);
        } finally {
          if (stmt != null) {
            try {
              stmt.close(); //关闭
            } catch (SQLException sqlexception) {
              Log.error("关闭stmt错误！！ ");
            }
          }
        }
      }
    }
  }

  /**
   * Repeats the whole begin-to-end cycle 50000 times.
   */
  public static void main(String[] args1) throws Exception {
    for (int i = 0; i < 50000; i++) {
      sample();
    }
  }

  /**
   * Counts sample calls; the count is printed when one fails.
   */
  static long num = 0;

  /**
   * Queues 100 rows, each an insert plus CLOB and BLOB updates keyed by the same id, then runs
   * ExecTrans and commit; on any exception it rolls back.
   */
  public static void sample() {
    num++;
    MyTransaction myTran = new MyTransaction(ConnectionPool.getPool());
    String sql = "";
    List streams = new ArrayList();
    try {
      myTran.begin();
      for(int i=0;i<100;i++){
        myTran.addStmt("insert into " + tab.get("ABCd" , "RunOffice") +
                       "(id) values(" + i + ")");
        myTran.addClobStmt("where id=" + i , tab.get("ABC" , "RunOffice") , "clobF" , "中国");
        FileInputStream fis = new FileInputStream("c:\\1.doc");
        // Each stream is kept so the finally block can close it after ExecTrans has consumed it.
        streams.add(fis);
        myTran.addBlobStmt("where id=" + i , tab.get("ABC" , "RunOffice") , "blobF" , fis);
      }
      myTran.ExecTrans();
      myTran.commit();
    } catch (Exception e) {
      System.out.println(num + "错误! ");
      try {
        myTran.rollback();
      } catch (Exception ex2) {
      }
    } finally {
      for (int i = 0; i < streams.size(); i++) {
        try {
          ((InputStream) streams.get(i)).close();
        } catch (Exception ex3) {
        }
      }
      // end runs last, after the streams are closed, whether the run committed or rolled back.
      myTran.end();
    }
  }
}
