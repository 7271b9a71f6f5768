/*
 * Opens JDBC connections to an .mdb database file through the JDBC-ODBC bridge driver and reads
 * query results as tables of strings. The constructors only record the connection URL and the
 * credentials. Each queryRowAndColumn call opens its own connection, reads every row, and closes
 * the result set, statement and connection in its finally block. The rows field is instance state,
 * so it holds the count of the most recent query only.
 */
package com.hr.mj;

import com.hr.util.FileOP;
import com.hr.util.IncString;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class AccessDBOP{
    /**
     * Loaded by name in init. If the class cannot be found, the exception is printed and url stays
     * null.
     */
    private final String DRIVER_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";
    private String url;
    private String username;
    private String password;


    /**
     * Row count of the last queryRowAndColumn call. It is set to 0 when that call fails.
     */
    private int rows;

    /**
     * 构造连接对象
     * @param accessFilePath Access的绝对路径，如：c:/hr.mdb
     * @param username Access连接的用户名
     * @param password Access连接的密码
     */
    public AccessDBOP(String accessFilePath, String username, String password) {
        init(accessFilePath, username, password);
    }

    /**
     * 构造连接对象
     * @param accessFilePath Access的绝对路径，如：c:/hr.mdb
     */
    public AccessDBOP(String accessFilePath) {
        // The empty user name and password are passed to DriverManager as they are.
        init(accessFilePath, "", "");
    }

    /**
     * 初始化操作对象(初始化属性变量)
     * @param file Access的绝对路径，如：c:/hr.mdb
     * @param username Access连接的用户名
     * @param password Access连接的密码
     */
    private void init(String file, String username, String password) {
        try {
            // A missing file is only printed as a stack trace. Setup continues and the URL is
            // still built, so the problem shows up later, when a connection is attempted.
            if (!FileOP.exists(file)) {
                try {
                    throw new Exception(file + "文件不存在！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Class.forName(DRIVER_CLASS);
            // The path goes into the DBQ attribute unchanged, so for c:/hr.mdb the URL ends in
            // DBQ=c:/hr.mdb.
            url = "jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ="+ file + "";
            this.username = username;
            this.password = password;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到一个可用的Connection对象
     * @return Connection对象，连接失败时为null
     */
    public Connection getConnection() {
        Connection conn = null;
        try {
            // Each call makes a new connection, which the caller must close. On SQLException the
            // method returns null.
            conn = DriverManager.getConnection(url, username, password);
            // With auto-commit on, each statement commits by itself.
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * 关闭ResultSet
     * @param rs ResultSet对象
     */
    private synchronized void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭Statement
     * @param stm Statement对象
     */
    private synchronized void closeStatement(Statement stm) {
        try {
            if (stm != null) {
                stm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭Connection
     * @param connection Connection对象
     */
    private synchronized void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行sql语句,并返回多行多列数据,返回一个String[][]数组
     *
     * @param sql String
     * @return String[][]
     */
    public String[][] queryRowAndColumn(String sql) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String[][] rowAndCol = null;
        String[][] valueArr;
        try {
            conn = getConnection();
            // A null connection from getConnection makes this line throw. The catch below wraps
            // that like any other failure.
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int cols = metaData.getColumnCount();
            int rowtotal = 0;
            String[] tempValueArr;

            int cur;
            while (rs.next()) {
                rowtotal++;
                // Each row is built as a one-row table so IncString.copyArray can append it to
                // rowAndCol. With no rows, rowAndCol stays null.
                valueArr=new String[1][cols];
                tempValueArr = new String[cols];
                for (int i = 1; i <= cols; i++) {
                    cur = i - 1;
                    // JDBC column indexes start at 1, so the array slot is one lower. Each value
                    // passes through IncString.formatNull.
                    tempValueArr[cur] = IncString.formatNull(readColumn(rs, i));
                }
                valueArr[0]=tempValueArr;
                rowAndCol=IncString.copyArray(rowAndCol,valueArr);
            }
            this.setRows(rowtotal);
        } catch (Exception e) {
            e.printStackTrace();
            this.setRows(0);
            // After the error is logged and rows is zeroed, it is rethrown unchecked, so a failed
            // query never comes back as a normal return value.
            throw new RuntimeException(e);
        } finally {
            // Resources are closed in the reverse order of opening. Each close helper skips null,
            // so a failure at any step still closes whatever was opened.
            this.closeResultSet(rs);
            this.closeStatement(stmt);
            this.closeConnection(conn);
        }
        return rowAndCol;
    }

    private String readColumn(ResultSet rs, int index) throws Exception {
        String returnValue = null;
        try {
            // getString gives null for SQL NULL. A read error is printed and then rethrown to the
            // query's catch.
            returnValue = rs.getString(index);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
        return returnValue;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public static void main(String[] args) {
    }
}
