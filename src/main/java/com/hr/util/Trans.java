/*
 * Runs a batch of SQL updates as one database transaction on a connection taken from the pool held
 * by BaseDataOP. begin() takes the connection, turns off auto-commit and resets the queue and
 * result text, addStmt() queues statements, ExecTrans() runs them in order, and end() commits or
 * rolls back and gives the connection back. Failures are never thrown: each one is appended to the
 * shared result buffer, and end() rolls back whenever that buffer holds any text. Calls must come
 * in that order, and end() must run or the connection stays taken.
 */
package com.hr.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>Title: 事务处理</p>
 * <p>Description: 提供事务处理服务，可随时回滚,提交,并释放数据库连接</p>
 * <p>Trans对象从连接池中独立取得数据库连接来执行各项操作，并提交事务处理。</p>
 * <p>使用完trans对象后,必须调用trans.end()，否则占据的数据库连接不会释放</p>
 * <p>使用示例: Trans tran = new Trans(pool); // 建立事务 <br>
 * 		tran.begin(); <br>
 * 		tran.addStmt(SQLString1); <br>
 * 		tran.addStmt(SQLString2); <br>
 * 		tran.ExecTrans(); //执行事务 <br>
 * 		tran.end();       //提交事务,并释放连接</p>
 */
public final class Trans extends BaseDataOP
{
    private long startTime;    //事务开始时间
    /**
     * Default is 30*60*1000 = 1,800,000 ms, i.e. 30 minutes; end() rolls back if more time than
     * this has passed since begin().
     */
    private long timeout    =   30*60*1000;     //事务超时时间(毫秒)，从begin()起计算
    private boolean closed; //是否已经关闭

    /**
     * Checked first in end(), so when set it wins over the timeout and error checks.
     */
    private boolean forceRollback;

    /**
     * Holds either String (plain SQL) or String[] (parameterized SQL) entries; created only in
     * begin(), so addStmt before begin() has no list to add to.
     */
    private Vector stmts; // 存放stmt的数组
    private Connection conn;
    /**
     * Doubles as the error flag: stays empty until something fails, and end() commits only while
     * it is still empty.
     */
    private StringBuffer result; // 执行成功返回”success”，失败返回失败原因
    private int errorCount;
    private PreparedConnection pooledConn = null;

    /**
     * 事务初始化,输入连接池对象
     * @param pool 连接池实例(ConnectionPool)
     */
    public Trans(Object pool)
    {
        super(pool);
    }

    /**
     * 开始事务
     */
    public synchronized void begin() {
        // A fresh buffer and queue per begin() drop any text and statements from an earlier run of
        // this object.
        result = new StringBuffer();
        stmts = new Vector();

        startTime = System.currentTimeMillis();
        conn = null;
        pooledConn = null;
        try
        {
            // Keeps the pooled wrapper as well as the raw connection, because end() must hand the
            // wrapper back to pool.free().
            pooledConn = pool.getConnection();
            conn = pooledConn.getConnection();
            // With auto-commit off, every statement run by ExecTrans stays pending until end()
            // commits or rolls back.
            conn.setAutoCommit(false);

        }
        catch (SQLException e)
        {
            // On failure conn may stay null; ExecTrans then does nothing and end() only frees the
            // wrapper and returns this text.
            result.append("\r\n失败原因" + ++errorCount + " Trans--begin " + e);
        }
    }

    /**
     * 将SQL语句加入栈中
     * @param SQL String 单条SQl语句
     */
    public synchronized void addStmt(String SQL) {
        // Statements run in the order added.
        stmts.add(SQL);
    }
    /**
     * 将SQL语句加入栈中
     * @param SQL2 String[] 第一个元素必须是预编译语句，其它是参数
     */

    public synchronized void addStmt(String[] SQL2) {
        // Example {"update t set a=? where id=?", "x", "5"} binds "x" to parameter 1 and "5" to
        // parameter 2; every value is bound as a string.
        stmts.add(SQL2);
    }


    /**
     * 执行事务操作
     */
    public synchronized void ExecTrans()
    {
        PreparedStatement stmt = null;
        boolean sqlFlag;
        // Nothing to run if begin() failed to get a connection; the error text from begin() is
        // already in result.
        if (conn == null) {
            return;
        }

        // The queue is not cleared here, so calling ExecTrans twice runs every queued statement
        // again.
        for (int i = 0; i < stmts.size(); i++)
        {
            String SQL = null;
            String[] SQL2 = null;
            sqlFlag = true;
            stmt = null;

            try {
                // The entry's type is found by trying the String cast; a ClassCastException means
                // it is a String[].
                SQL = (String) stmts.get(i);
                sqlFlag = true;
            } catch (ClassCastException e) {
                SQL2 = (String[]) stmts.get(i);
                sqlFlag = false;
            } catch (Exception e) {
                result.append("\r\n失败原因" + ++errorCount +
                              " Trans--ExecTrans,SQL队列中有不能识别的类型 " + e);
            }
            if (sqlFlag) {
                try
                {
                    stmt = conn.prepareStatement(SQL);
                }
                catch (SQLException e)
                {
                    result.append("\r\n失败原因" + ++errorCount +
                                  " Trans--ExecTrans " + e + " and SQL is " +
                                  stmts.get(i).toString());
                }

            } else {

                try {
                    // Element 0 is the SQL; elements 1..n go to placeholders 1..n, so k is both
                    // array index and parameter index.
                    stmt = conn.prepareStatement(SQL2[0]);
                    for (int k = 1; k < SQL2.length; k++) {
                        stmt.setString(k, SQL2[k]);
                    }
                } catch (SQLException e) {
                    result.append("\r\n失败原因" + ++errorCount +
                                  " Trans--ExecTrans " + e + " and SQL is " +
                                  SQL2[0]);
                }
            }
            // A statement that failed to prepare is skipped; its error is already recorded, which
            // makes end() roll back.
            if (stmt == null) {
                continue;
            }
            try {
                // A failed update is logged and the loop moves on, so later statements still run
                // on the same connection but the whole transaction will be rolled back.
                stmt.executeUpdate();
            } catch (SQLException e) {
                result.append("\r\n失败原因" + ++errorCount +
                              " Trans--ExecTrans " + e + " SQL: " +
                              (sqlFlag ? SQL : SQL2[0]));
                continue;

            } finally {
                // Runs for both success and failure so every prepared statement is closed before
                // the next one is prepared.
                try {
                    stmt.close();
                } catch (SQLException e) {

                }
            }


        }
    }

    /**
     * 返回事务处理结果
     * @return String
     */
    public synchronized String end(){
    		// Time is read once at entry, so the timeout check measures from begin() to the call
    		// of end().
    		long currTime = System.currentTimeMillis();
        // No connection means begin() failed; nothing to commit, only the wrapper (if any) is
        // freed.
        if (conn == null) {
            try {
                if (pooledConn != null) {
                    pool.free(pooledConn);
                }
            } catch(Exception e1) {
                result.append("\r\n失败原因" + ++errorCount +
                              " Trans--end free connection " + e1);
            }
            return result.toString();
        }
        try {
            // Order of checks: forced rollback, then timeout, then recorded errors, then commit.
            // Example: begin at t and end at t+1,800,001 ms with default timeout gives "overtime
            // rollback".
            if (forceRollback) {
                result.append("force rollback");
                conn.rollback();
            } else if ((currTime - startTime) > timeout) {
                result.append("overtime rollback");
                conn.rollback();
            }else if (!result.toString().equals("")) {
                conn.rollback();
            } else {
                result.append("success");
                conn.commit();
            }
        } catch (SQLException e) {
            result.append("\r\n失败原因" + ++errorCount +
                          " Trans--end " + e);
        } finally {
            try {
                // Restores auto-commit before the connection goes back to the pool, so the next
                // borrower does not inherit a pending transaction mode.
                conn.setAutoCommit(true);
            } catch (SQLException e) {
                result.append("\r\n失败原因" + ++errorCount +
                              " Trans--end " + e);
            } finally {
                try {
                    // In a nested finally so the connection is returned even when rollback, commit
                    // or setAutoCommit threw.
                    pool.free(pooledConn);

                } catch(Exception e1) {
                    result.append("\r\n失败原因" + ++errorCount +
                                  " Trans--end free connection " + e1);
                }
            }
        }
        return result.toString();
    }

    /**
     * 提供强制回滚接口，可以强制事务回滚
     * @param forceRollback boolean
     */
    public void setForceRollback(boolean forceRollback) {
		this.forceRollback = forceRollback;
	}

    /**
     * 超时时间
     * @param interval 间隔时间，单位:毫秒
     */
    public void setInterval(long interval)
    {
        // Takes milliseconds; it is compared against the time since begin(), so setting it after
        // begin() still applies to that transaction.
        this.timeout = interval;
   }


	public static void main(String[] args)
	{
	}
}
