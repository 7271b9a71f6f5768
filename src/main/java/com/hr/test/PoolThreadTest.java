/*
 * Manual console tests for ConnectionPool. main takes one connection and reads commands: "close"
 * closes it, "go" runs a query and prints the first column of the first row, and "exit" or end of
 * input stops the loop. main1 starts 2000 threads, each running 1000 queries through BaseDataOP on
 * the pool and printing the time, thread name, result and pool size description.
 */
package com.hr.test;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Md5;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class PoolThreadTest
{
    public static void main(String[] args) throws Exception
    {
        ConnectionPool pool = ConnectionPool.getPool();
        // This one connection serves the whole session; after "close", later "go" commands fail,
        // and the exception is printed while the loop goes on.
        Connection conn = pool.getConnection().getConnection();
        BufferedReader bufread = new BufferedReader(new InputStreamReader(System.
                in));
        String str = "";
        while (true)
        {
            if(!str.equals("")) break;
            System.out.print(">>");
            str= bufread.readLine();
            // readLine returns null at end of input, which ends the session like "exit".
            if (str == null)
                break;
            str= str.trim();
            if (str.equals("exit"))
                break;
            if (str.equals("close"))
            {
                try
                {
                    conn.close();
                }
                catch (Exception ex3)
                {
                    ex3.printStackTrace();
                }
            }
            else if (str.equals("go"))
            {
                Statement stm = null;
                ResultSet rs = null;
                try
                {
                    stm = conn.createStatement();
                    rs = stm.executeQuery("select tname from tab");
                    // Only the first row is printed, even if the query returns more.
                    if (rs.next())
                    {
                        System.out.println(rs.getString(1));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    // Each close has its own try, so a failure closing rs still lets stm close;
                    // when createStatement failed, both are null, and the resulting
                    // NullPointerException is swallowed.
                    try
                    {
                        rs.close();
                    }
                    catch (Exception ex1)
                    {
                    }
                    try
                    {
                        stm.close();
                    }
                    catch (Exception ex2)
                    {
                    }
                };
            }
            // Resetting str lets the check at the top of the loop pass, so the next prompt is
            // shown.
            str="";
        }
    }

    /**
     * The threads are never joined: main1 returns right after starting them, and they keep running
     * on their own.
     */
    public static void main1(String[] args) throws Exception
    {
        System.out.println("-----------begin----------------");
        for (int i = 0; i < 2000; i++)
        {
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        ConnectionPool pool = ConnectionPool.getPool();
                        BaseDataOP op = new BaseDataOP(pool);
                        for (int i = 0; i < 1000; i++)
                        {
                            System.out.println(Md5.date("HH:mm:ss") + ">>" +
                                    Thread.currentThread().getName() + ">>" +
                                    op.querySingleData("select name from deptInfo") +
                                    ">>" + pool.getPoolSizeDesc());
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            t.start();
        }
    }
}
