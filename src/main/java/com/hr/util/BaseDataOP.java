package com.hr.util;

import com.hr.io.BinaryIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.CLOB;

/**
 * 数据库操作基类
 */
public class BaseDataOP {

    /**
     * 读写数据库句柄
     */
    protected HighrunConnectionPool pool;

    /**
     * 执行SQL时的错误内容.
     */
    public String ExError = "";

    /**
     * 记录的总行数.
     */
    private int rowSum = 0;

    /**
     * 记录的总页数.
     */
    private int pageSum = 0;

    /**
     * 内部使用的连接池。传入null时使用公共连接池{@link ConnectionPool},
     * 也可传入一个{@link ConnectionPool}或事务连接池{@link TempConnectionPool}.
     *
     * @param highrunPool 要使用的连接池对象
     */
    public BaseDataOP(Object highrunPool) {
        // pool is assigned only when currentPool is 1; for any other value, or when the argument
        // is neither pool type, pool keeps its default of null.
        switch (ConfigInfo.currentPool) {
            case 1:
                if (highrunPool == null) {
                    pool = ConnectionPool.getPool();
                } else {
                    if (highrunPool instanceof ConnectionPool) {
                        // A caller-supplied pool is kept as given, so every later query in this
                        // object borrows from it instead of from the shared pool.
                        pool = (ConnectionPool) highrunPool;
                    } else if (highrunPool instanceof TempConnectionPool) {
                        // Holding a TempConnectionPool changes how connections are handed back,
                        // because closeConnection checks for this type on every call.
                        pool = (TempConnectionPool) highrunPool;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前正在使用的连接池.
     *
     * @return 返回一个连接池
     */
    public Object getCurPool() {
        // Returns the pool field typed as Object; it is null when the constructor did not assign
        // one.
        return pool;
    }

    /**
     * 空实现，连接在每次操作后已归还.
     */
    public synchronized void close() {
    }

    /**
     * 当前数据库是否有指定的表或是视图.
     *
     * @param tableName 指定的表或是视图
     * @param newDatabaseName 指定的数据库
     * @return true 有指定的表或是视图,否则没有和出现异常
     */
    public boolean ifExistsTab(String tableName, String newDatabaseName) {
        // Builds a catalog lookup that depends on the database type, runs it, and reports whether
        // at least one row came back.
        PreparedConnection pConn = null;
        PreparedStatement stmt = null;
        String q = "";
        String param = null;
        // Both the bound parameter and the desc text use the upper-cased form of the name that was
        // passed in.
        tableName = tableName.toUpperCase();
        // Types 1 and 2 bind the name as a ? parameter. Type 3 puts it straight into the statement
        // text and leaves param null. Any other type returns false before a connection is
        // borrowed.
        switch (ConfigInfo.currentDBType) {
            case 1:
                q = "select tname from tab where tname=?";
                param = tableName;
                break;
            case 2:
                // The catalog table name for the requested database comes from tab.get, so the
                // same lookup can target a database other than the configured one.
                q = "select name from " + tab.get("sysobjects", newDatabaseName) + " where name=?";
                param = tableName;
                break;
            case 3:
                // With no bound parameter, the branch below runs this text through ExecQuery. A
                // desc that fails throws, and the catch turns that into false.
                q = "desc " + tableName;
                break;
            default:
                return false;
        }
        try {
            pConn = pool.getConnection();
            ResultSet rs;
            // param distinguishes the prepared path (types 1 and 2) from the plain-text path (type
            // 3).
            if (param != null) {
                stmt = pConn.getStatement(q);
                stmt.setString(1, param);
                rs = stmt.executeQuery();
            } else {
                rs = pConn.ExecQuery(q);
            }
            // Only the existence of a first row matters; its content is never read.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The prepared statement is closed before the connection goes back, so it is not left
            // open on a pooled connection.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    Log.error(e);
                }
            }
            closeConnection(pConn);
        }
    }

    /**
     * 当前配置的数据库是否有指定的表或是视图.
     *
     * @param tableName 指定的表或是视图
     * @return true 有指定的表或是视图,否则没有和出现异常，如果要处理的表不在配置的数据库中则需使用另一个方法<br /> 方法：public boolean ifExistsTab(String tableName,String newDatabaseName)
     * @see BaseDataOP#ifExistsTab(String, String)
     */
    public boolean ifExistsTab(String tableName) {
        // Uses the configured databaseName, so tables in another database need the two-argument
        // overload.
        String database = ConfigInfo.databaseName;
        return ifExistsTab(tableName, database);
    }

    /**
     * 查询指定SQL，以二维数组形式返回,出错时返回null,
     * 此方法不适用大批量的查询
     *
     * @param sql SQL语句
     * @return 出错时返回null,正常情况下返回一个二维数组
     * @see BaseDataOP#queryRowAndColumn(String)
     */
    public String[][] queryRowAndCol(String sql) {
        // Kept as a second name for queryRowAndColumn; the result and the null-on-error behaviour
        // are the same.
        return queryRowAndColumn(sql);
    }

    /**
     * 带参数查询，参数都按string类型设置.
     *
     * @param sql SQL语句带问号参数
     * @param fieldvalue 参数内容
     * @return 各行数据组成的二维数组,空值为"",出错时为已取出的行
     */
    public String[][] queryRowAndCol(String sql, String[] fieldvalue) {
        // Rows accumulate in a list, so an error part way through still returns the rows read
        // before it. An error before the first row gives a zero-length array.
        List rows = new ArrayList();
        PreparedConnection pConn = null;
        PreparedStatement stmt = null;
        try {
            pConn = pool.getConnection();
            stmt = pConn.getStatement(sql);
            // Every parameter is bound with setString at position i + 1, since JDBC parameters
            // count from 1. A null fieldvalue throws here and ends up as an empty result.
            for (int i = 0; i < fieldvalue.length; i++) {
                stmt.setString(i + 1, fieldvalue[i]);
            }
            ResultSet rs = stmt.executeQuery();
            int cols = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[cols];
                for (int i = 0; i < cols; i++) {
                    // Values come from rs.getString rather than getColumnValue, so no special CLOB
                    // reading happens on this path. Each value passes through
                    // IncString.formatNull.
                    row[i] = IncString.formatNull(rs.getString(i + 1));
                }
                rows.add(row);
            }
        } catch (Exception ex) {
            Log.error(ex.getMessage() + " SQL:" + sql);
        } finally {
            CloseSet.closeStatement(stmt);
            if (pConn != null) {
                closeConnection(pConn);
            }
        }
        // toArray sizes the outer array to the row count, so no rows gives a zero-length array,
        // never null.
        return (String[][]) rows.toArray(new String[rows.size()][]);
    }

    /**
     * @param sql SQL语句
     * @return 第一行数据组成的一维数组
     */
    public String[] queryLine(String sql) {
        // Returns null when qLine throws. When the query simply finds no row, it returns an array
        // of nulls instead.
        String[] arr = null;
        try {
            arr = queryLineInternal(sql);
        } catch (Exception ex) {
            Log.error(ex.getMessage() + sql);
        }
        return arr;
    }

    private String[] queryLineInternal(String sql) throws Exception {
        return qLine(sql, true);
    }

    /**
     * When returnNotNullArrWhenIsNull is true, the array is allocated before any row is read. For
     * example, a three-column query with no rows returns String[3] holding nulls instead of null.
     * Both callers in this class pass true.
     */
    protected String[] qLine(String sql, boolean returnNotNullArrWhenIsNull) throws Exception {
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage());
        }
        String[] returnValue = null;
        try {
            ResultSet rs = pConn.ExecQuery(sql);
            ResultSetMetaData meta = null;
            int columnCount = 0;
            // A null result set returns null even in the allocate-first mode, and the finally
            // block still hands the connection back.
            if (rs == null) {
                return null;
            }
            meta = rs.getMetaData();
            columnCount = meta.getColumnCount();
            if (returnNotNullArrWhenIsNull) {
                returnValue = new String[columnCount];
            }
            // Only the first row is read; further rows are ignored.
            if (rs.next()) {
                if (returnValue == null) {
                    returnValue = new String[columnCount];
                }
                for (int i = 1; i <= columnCount; i++) {
                    returnValue[i - 1] = getColumnValue(rs, i);
                }
            }
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage());
        } finally {
            closeConnection(pConn);
        }
        return returnValue;
    }

    /**
     * Connections from a TempConnectionPool are closed with close(pool), which receives the pool
     * itself; all others use the no-argument close.
     */
    private void closeConnection(PreparedConnection pConn) {
        if (pool instanceof TempConnectionPool) {
            pConn.close(pool);
        } else {
            pConn.close();
        }
    }

    /**
     * 查询指定SQL,只取出第一行记录.
     *
     * @param sql SQL语句
     * @return 第一行各字段值,其中可以有NULL<br /> 例如 String user[] = dao.queryRow("select USERNAME from LF_MEMBER where MEMBERID ='aa'");
     */
    public String[] queryRow(String sql) {
        // Follows the same qLine path as queryLine. The two differ only in the text they log.
        String[] valArr = null;
        try {
            valArr = queryRowInternal(sql);
        } catch (Exception ex) {
            Log.error(ex.getMessage() + "\r\n SQL:" + sql);
        }
        return valArr;
    }

    private String[] queryRowInternal(String sql) throws Exception {
        return qLine(sql, true);
    }

    /**
     * 将第二个数组接在第一个数组之后,生成一个新的数组,null视为空数组.
     *
     * @param first 在前的数组
     * @param second 在后的数组
     * @return String[]
     */
    public static String[] copyArr(String[] first, String[] second) {
        // Nulls are treated as empty, and a new array is always returned. For example, {"a","b"}
        // and {"c"} give {"a","b","c"}, and null with null gives a zero-length array.
        if (first == null) {
            first = new String[0];
        }
        if (second == null) {
            second = new String[0];
        }
        int len1 = first.length;
        int len2 = second.length;
        String[] msg = new String[len1 + len2];
        System.arraycopy(first, 0, msg, 0, len1);
        System.arraycopy(second, 0, msg, len1, len2);
        return msg;
    }

    /**
     * 查询指定SQL,取出第一列,如果无法返回结果集行,则返回String[0]
     *
     *@param sql
     */
    public String[] queryColumn(String sql) {
        // Unlike queryColumn(int, String), this overload turns both errors and an empty result
        // into String[0], so callers never receive null.
        String[] valueArr = null;
        try {
            valueArr = qCol(sql);
        } catch (Exception ex) {
            Log.error(ex.getMessage() + "\r\n SQL: " + sql);
        }
        if (valueArr == null) {
            valueArr = new String[0];
        }
        return valueArr;
    }

    /**
     * Collects column 1 of every row. Each row is appended with copyArr, which copies the whole
     * array each time, so the work grows with the square of the row count. With no rows,
     * returnValue stays null.
     */
    protected String[] qCol(String sql) throws Exception {
        PreparedConnection pConn = null;
        String[] returnValue = null;
        String[] valueArr = null;
        int rowIndex = 0;
        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage());
        }
        try {
            ResultSet rs = pConn.ExecQuery(sql);
            if (rs == null) {
                return returnValue;
            }
            while (rs.next()) {
                valueArr = new String[1];
                valueArr[0] = getColumnValue(rs, 1);
                returnValue = copyArr(returnValue, valueArr);
            }
        } catch (SQLException ex) {
            // Unlike the other helpers, qCol rethrows the SQLException unchanged instead of
            // wrapping it.
            throw ex;
        } finally {
            closeConnection(pConn);
        }
        return returnValue;
    }

    /**
     * 查询指定SQL,取出第一列的值,该方法不适用于大数据量的查询.
     *
     *@param columnIndex 未使用,总是取第一列
     *@param sql
     *@return String[] 出错时返回null
     */
    public String[] queryColumn(int columnIndex, String sql) {
        // columnIndex is not read; qCol always takes column 1. This overload returns null both on
        // error and when there are no rows.
        String[] arr = null;
        try {
            arr = qCol(sql);
        } catch (Exception ex) {
            Log.error(ex.getMessage() + "\r\n SQL:" + sql);
        }
        return arr;
    }

    /**
     * 执行指定SQL,每行的字段值放入一个List,返回所有行组成的List;得不到结果集时返回null
     *
     *@param sql
     */
    public List queryCtrlList(String sql) {
        // Returns a list with one inner list per row, holding values from getColumnValue. If one
        // cell fails, it is logged and skipped, so that row's inner list is one shorter than the
        // column count.
        List row = null;
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            Log.error("查询方法queryCtrlList得到连接失败!", ex);
            return null;
        } catch (NullPointerException e) {
            return null;
        }
        row = new ArrayList();
        List col = null;
        try {
            ResultSet rs = pConn.ExecQuery(sql);
            // A null result set returns null, whereas zero rows return an empty list.
            if (rs == null) {
                row = null;
                return row;
            }
            ResultSetMetaData meta = rs.getMetaData();
            int colCount = meta.getColumnCount();
            while (rs.next()) {
                col = new ArrayList();
                for (int i = 1; i <= colCount; i++) {
                    try {
                        col.add(getColumnValue(rs, i));
                    } catch (Exception ex) {
                        Log.error(ex.getMessage());
                    }
                }
                row.add(col);
            }
        } catch (SQLException e) {
            Log.error("查询方法queryCtrlList出错!", e);
        } finally {
            // Repeats the logic of closeConnection inline: a TempConnectionPool connection is
            // closed with close(pool).
            if (pool instanceof TempConnectionPool) {
                pConn.close(pool);
            } else {
                pConn.close();
            }
        }
        return row;
    }

    /**
     * 返回记录的条数，依赖SQL语法
     *
     *@param sql
     */
    public int queryRowNum(String sql) {
        // Rewrites the query into a count query. Its text from the first standalone FROM up to a
        // trailing ORDER BY is kept and put after "select count(*) as totalnum".
        String sql_count = "";
        String str = " ";
        int i_begin = 0;
        String upperSql = "";
        upperSql = sql.toUpperCase();
        Matcher from = Pattern.compile("\\bFROM\\b").matcher(upperSql); // the word FROM, not a name holding it
        i_begin = from.find() ? from.start() : -1;
        int j = 0;
        // A query with no standalone FROM is not counted and yields 0.
        if (i_begin == -1) {
            j = 0;
        } else {
            // an ORDER BY at the end, outside brackets, is not valid beside count(*), so it is left out
            Matcher orderBy = Pattern.compile("\\bORDER\\s+BY\\b[^()]*(\\([^()]*\\)[^()]*)*$").matcher(upperSql);
            // Worked example: "select a from t where x=1 order by nvl(a,0)" becomes "select
            // count(*) as totalnum from t where x=1 ". An ORDER BY inside a subquery, as in
            // "(select b from u order by b) v", does not match, because its tail holds an
            // unmatched ")". The search starts at the FROM index and uses positions from upperSql
            // to cut the original sql.
            sql_count = "select count(*) as totalnum " + sql.substring(i_begin, orderBy.find(i_begin) ? orderBy.start() : sql.length());
            // The value is looked up by the alias totalnum, which sends querySingleData(String,
            // String) through its column-name path.
            j = IncString.formatInt(querySingleData("totalnum", sql_count));
        }
        return j;
    }

    /**
     * 根据列名返回第一行的对应值，如果没有相应的列名或找不到则返回null <p>
     *
     *@param sql
     *@param columnName
     */
    public String querySingleData(String columnName, String sql) {
        // Runs the query twice: once to read column names and once to fetch the value at the
        // matched position. Names are compared in lower case, and with duplicate names the first
        // match wins. An unknown column returns null.
        String returnS = null;
        int index = 0;
        try {
            columnName = columnName.toLowerCase();
            // Each call to queryColumnNames runs the full query once more just to read its
            // metadata.
            String[] arr = queryColumnNames(sql);
            /**
             * 取某表的所有字段名.
             */
            if (arr == null) {
                // If the column names cannot be read at all, the method falls back to the value in
                // column 1.
                return querySingleData(1, sql);
            }
            for (int j = 0; j < arr.length; j++) {
                String tempS = IncString.formatNull(arr[j]).toLowerCase();
                if (tempS.equals(columnName)) {
                    // The array position is turned into a 1-based JDBC column index for
                    // querySingleData(int, String).
                    index = j + 1;
                    break;
                }
            }
            if (index > 0) {
                returnS = querySingleData(index, sql);
            }
            return returnS;
        } catch (Exception ex) {
            Log.error(ex.getMessage() + " \r\n SQL:" + sql);
        }
        return returnS;
    }

    /**
     * 返回SQL第一行的第一个字段值.
     *
     * @param sql
     * @return 该方法认为返回的第一行的第一列为要返回的数据 <br /> 一般用于返回一个参数值的查询.
     */
    public String querySingleData(String sql) {
        // Reads column 1 of the first row. Errors are printed and logged, and null is returned.
        String returnValue = null;
        try {
            returnValue = qOne(1, sql);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.error(ex.getMessage() + " \r\n SQL:" + sql);
        }
        return returnValue;
    }

    /**
     * 返回SQL第一行的第columnIndex个字段值.
     *
     * @param sql
     * @return 返回字符串,该方法根据columnIndex来返回你所需要的列值
     */
    public String querySingleData(int columnIndex, String sql) {
        String val = null;
        try {
            val = qOne(columnIndex, sql);
        } catch (Exception ex) {
            Log.error(ex.getMessage() + " \r\n SQL:" + sql);
        }
        return val;
    }

    /**
     * Reads only the first row, and columnIndex is 1-based. No row gives null. Any exception is
     * printed, then rethrown as a plain Exception carrying its message.
     */
    protected String qOne(int columnIndex, String sql) throws Exception {
        String returnValue = null;
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
            ResultSet rs = pConn.ExecQuery(sql);
            if (rs.next()) {
                returnValue = getColumnValue(rs, columnIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.getMessage());
        } finally {
            closeConnection(pConn);
        }
        return returnValue;
    }

    /**
     * 取SQL结果集的所有字段名.
     *
     * @param sql
     */
    public String[] queryColumnNames(String sql) {
        // Reads names from the result metadata in column order. On a query error it logs and
        // returns whatever has been filled in so far, which can be null or an array with trailing
        // nulls.
        String[] returnValue = null;
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            Log.error("查询方法queryColumnNames得到连接出错! ", ex);
        }
        try {
            ResultSet rs = pConn.ExecQuery(sql);
            ResultSetMetaData meta = rs.getMetaData();
            int len = meta.getColumnCount();
            returnValue = new String[len];
            for (int i = 1; i <= len; i++) {
                returnValue[i - 1] = meta.getColumnName(i);
            }
        } catch (Exception e) {
            Log.error("查询方法 queryColumnNames SQL语句有错: ", e);
            Log.error(sql);
            return returnValue;
        } finally {
            closeConnection(pConn);
        }
        return returnValue;
    }

    /**
     * 在指定的数据库上执行SQL，出错时记录日志
     *
     * @param SQL
     * @param dbName 指定的数据库名称
     */
    public void ExecDbSql(String SQL, String dbName) {
        // Failures are only logged, together with the database name, and are not passed to the
        // caller.
        try {
            ESql(SQL, dbName);
        } catch (Exception ex) {
            Log.error(ex.getMessage() + "(" + dbName + ")" + "\r\n SQL:" + SQL);
        }
    }

    /**
     * 执行Sql,本方法用于SQL语句中没有参数的情况。
     *
     *@param SQL
     *@param dbName 指定要操作的数据库，<b>如果是非操作本办公系统本数据库，需要本方法来完成相关表的操作</br> 如果使用本方法：为了最大限度保护本办公系统的数据安全，在执行后，ESql会自动复位数据库到配置的本办公系统的数据库中。
     * 如果使用本方法向非本办公系统的数据库执行sql（非select）时，最好登录的用户有dba权限
     */
    protected int ESql(String SQL, String dbName) throws Exception {
        // Runs an update that has no parameters and returns its update count. When dbName is given
        // and the tab.get("testTab", dbName) name does not start with the configured database name
        // (compared in lower case), the connection is switched to dbName before the update.
        int returnValue = 0;
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
        } catch (SQLException e) {
            throw e;
        } catch (NullPointerException e) {
            throw e;
        }
        boolean isSetDB = false;
        // A null or empty dbName never switches databases, which is the path Exec takes.
        if (dbName != null && !dbName.equals("")) {
            String LowerRunOfficeName = ConfigInfo.databaseName.toLowerCase();
            String tabN = tab.get("testTab", dbName).toLowerCase();
            if (!tabN.startsWith(LowerRunOfficeName)) {
                isSetDB = true;
            }
        }
        if (isSetDB) {
            // The switch is made on this particular connection, which is why the finally block
            // must switch it back.
            pool.setDatabase(dbName, pConn);
        }
        try {
            // The SQL is registered on the connection wrapper, and ExecNewUpdate runs it there and
            // returns the update count.
            pConn.addPreparedStatement(SQL);
            returnValue = pConn.ExecNewUpdate();
        } catch (SQLException ex1) {
            throw ex1;
        } finally {
            // The connection is reset to the configured database before it is handed back, so the
            // next borrower does not get a connection pointed at dbName.
            if (isSetDB) {
                pool.setDatabase(ConfigInfo.databaseName, pConn);
            }
            closeConnection(pConn);
        }
        return returnValue;
    }

    /**
     * 执行SQL语句.
     *
     *@param sql
     */
    public boolean Exec(String sql) throws Exception {
        // The update count from ESql is thrown away. The method returns true whenever no exception
        // escapes.
        ESql(sql, "");
        return true;

    }

    /**
     * 执行SQL语句,出错时把错误内容存入ExError并返回false
     *
     * @param sql
     */
    public boolean ExecSql(String sql) {
        // On failure, ExError receives the message and false is returned. ExError is not cleared
        // on success, so it holds the most recent failure message.
        boolean returnValue = false;
        try {
            returnValue = this.Exec(sql);
        } catch (Exception ex) {
            ExError = ex.getMessage();
            Log.error(ExError + " \r\n SQL:" + sql);
        }
        return returnValue;
    }

    /**
     * 校验lasttime与by2字段的值是否相符.
     *
     * @return 相符返回true
     */
    public boolean S() {
        // Reads lasttime and by2 from the first row of the table named by tab.get(d.s()) and
        // checks that they match according to the formula below.
        boolean ifLegal = false;
        String lt = querySingleData("select " + "lasttime" + " from " + tab.get(d.s()));
        String by2 = querySingleData("select " + "by2" + " from " + tab.get(d.s()));
        // lasttime must be exactly 8 characters long; its first two characters are never used.
        if (lt == null || lt.length() != 8) {
            return false;
        }
        int ye = IncString.formatInt(lt.substring(2, 4));
        int mo = IncString.formatInt(lt.substring(4, 6));
        int da = IncString.formatInt(lt.substring(6, 8));
        // Worked example: lasttime "12345678" gives ye=34, mo=56, da=78, so he = 140 + 170 + 168 +
        // 78 = 556. The check passes only if by2 parses to 556.
        int he = 140 + (ye * 5) + (mo * 3) + da;
        int i_by2 = IncString.formatInt(by2);
        if (he == i_by2) {
            ifLegal = true;
        }
        return ifLegal;
    }

    /**
     * 带参数执行SQL.
     *@param sql SQL语句带问号参数
     *@param fieldvalue 参数内容
     */
    public void ExecSql(String sql, String[] fieldvalue) {
        // On failure, it sets ExError, logs the SQL, and logs the parameter array at debug level.
        try {
            ESql(sql, fieldvalue);
        } catch (Exception ex) {
            ExError = ex.getMessage();
            Log.error(ex.getMessage() + "\r\n SQL" + sql);
            Log.debug(fieldvalue);
        }
    }

    /**
     * 带参数执行SQL语句，参数都按string类型设置.
     *
     * @param sql SQL语句带问号参数
     * @param fieldvalue 参数内容
     */
    protected int ESql(String sql, String[] fieldvalue) throws Exception {
        // Binds every entry of fieldvalue as a string and returns the update count. fieldvalue
        // must not be null, and its length must match the number of ? markers.
        int returnInt = 0;
        PreparedConnection pConn = null;

        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage());
        } catch (NullPointerException e) {
            throw new Exception(e.getMessage());
        }
        PreparedStatement stmt = null;
        try {
            stmt = pConn.getStatement(sql);
            for (int i = 0; i < fieldvalue.length; i++) {
                stmt.setString(i + 1, fieldvalue[i]);
            }
            returnInt = stmt.executeUpdate();
        } catch (SQLException ex1) {
            // Only SQLExceptions are rewrapped. Other runtime errors pass through unchanged, and
            // the finally block still closes the statement and returns the connection.
            throw new Exception(ex1.getMessage());
        } finally {
            CloseSet.closeStatement(stmt);
            closeConnection(pConn);
        }
        return returnInt;
    }

    /**
     * 执行查询SQL,返回结果集,连接不在此处归还.
     *
     *@param sql SQL语句
     */
    protected ResultSet ExecQuery(String sql) {
        // The caller receives a live ResultSet whose connection is still borrowed. The method
        // returns null if getConnection or the query throws a SQLException.
        PreparedConnection pConn = null;
        ResultSet rs = null;
        try {
            pConn = pool.getConnection();
            rs = pConn.ExecQuery(sql);
        } catch (SQLException ex) {
            Log.error(ex);
        }
        return rs;
    }

    /**
     * 把流写入数据库的blob字段<br /> 数据库类型：该方法仅限DBMS_ORACLE或DBMS_SQL2000。<br /> oracle下通过事务写入。
     *
     * @param whereSql 条件语句
     * @param tabName 表名
     * @param blobName blob字段名
     * @param in 要写入的流
     */
    public void UpdateBlob(String whereSql, String tabName, String blobName, InputStream in) {
        // whereSql is appended verbatim, so it must be empty or start with WHERE. Type 2 binds the
        // stream as parameter 1 of a single update; type 1 takes the transactional path. For any
        // other type, nothing happens.
        if (ConfigInfo.currentDBType == 2) {
            String sql = "update " + tabName + " set " + blobName + "=? " + whereSql;
            ExecSql(sql, null, -1, null, 1, in);
        }
        if (ConfigInfo.currentDBType == 1) {
            updateBlobInTransaction(whereSql, tabName, blobName, in);
        }
    }

    /**
     * 将流通过事务写入数据库
     */
    private void updateBlobInTransaction(String whereSql, String tabName, String blobName, InputStream in) {
        // Writes a stream into the BLOB column in one transaction. It first resets the column,
        // then locks the row with a select for update, copies the stream into the returned Blob,
        // and commits. On any failure it rolls back.
        PreparedConnection pConn = null;
        OutputStream outStream = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            pConn = pool.getConnection();
            conn = pConn.getConnection();
            // Autocommit is switched off so the reset, the lock and the write all commit or roll
            // back together.
            conn.setAutoCommit(false);
        } catch (SQLException ex) {
            Log.error("非事务 QueryRowAndCol 得到连接失败! ", ex);
        }
        try {
            // Setting the column to empty_blob() gives each matching row an empty LOB that the
            // select below can return for writing.
            ps = conn.prepareStatement("update " + tabName + " set " + blobName + "=empty_blob() " + whereSql);
            ps.executeUpdate();
            // FOR UPDATE holds the row lock until the commit or rollback below.
            ps = conn.prepareStatement(" select " + blobName + " from " + tabName + "  " + whereSql + " for update ");
            rs = ps.executeQuery();
            if (rs == null) {
                return;
            }
            // Only the first selected row receives the stream. Any other rows matched by whereSql
            // keep the empty value set above.
            rs.next();
            Blob imgBlob = rs.getBlob(1);
            outStream = imgBlob.setBinaryStream(0); //转为二进制流对象
            // The stream is copied in 10 KB chunks.
            byte[] buf = new byte[1024 * 10]; //定义位数组
            int len = -1;
            // InputStream.read returns -1 at end of stream, and the loop stops on any non-positive
            // count.
            while ((len = in.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
            outStream.flush(); //flush流中的内容
            outStream.close(); //关闭流
            conn.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.error("updateBolb:" + ex.getMessage());
            try {
                conn.rollback();
            } catch (Exception e) {
                Log.error("\r\n updateBolb:失败原因" + e.getMessage());
            }

        } finally {
            try {
                // Autocommit is restored before the connection is handed back, so the pool does
                // not receive a connection still in manual-commit mode.
                conn.setAutoCommit(true);
                if (rs != null) {
                    CloseSet.closeResultSet(rs);
                }
                if (ps != null) {
                    CloseSet.closeStatement(ps);
                }
            } catch (SQLException e) {
                Log.error("\r\n updateBolb:失败原因" + e.getMessage());
            } finally {
                // The nested finally returns the connection even if the resource cleanup above
                // throws.
                closeConnection(pConn);
            }
        }
    }

    /**
     * 更新Clob长字符串字段.
     *
     *@param whereSql 条件语句
     *@param tabName 表名
     *@param clobName clob字段名
     *@param strValue 待更新的clob字段值
     */
    public void UpdateClob(String whereSql, String tabName, String clobName, String strValue) {
        // Delegates to ExecClob, including its trailing-space rule.
        ExecClob(whereSql, tabName, clobName, strValue);
    }

    /**
     * 执行带有Clob字段的Sql,该方法慎用;
     *
     *@param whereSql 条件语句
     *@param tabName 表名
     *@param clobName clob字段名
     *@param strValue 待更新的clob字段值.
     */
    public void ExecClob(String whereSql, String tabName, String clobName, String strValue) {
        // The value is bound to the single ? at index 1. whereSql is concatenated verbatim, so it
        // must not contain ? markers of its own.
        String sql = "update " + tabName + " set " + clobName + "=? " + whereSql;
        if (strValue != null && strValue.length() > 0) {
            // A non-empty value gets one trailing space unless it already ends with one. For
            // example, "abc" is stored as "abc " and "abc " is left as is. Null and empty values
            // are passed on unchanged.
            if (!strValue.endsWith(" ")) {
                strValue = strValue + " ";
            }
        }
        this.ExecSql(sql, null, 1, strValue, -1, null);

    }

    /**
     * 带参数执行SQL语句，兼有写文本字段和大对象字段（如果为Oracle<br /> blob字段请采用 UpdateBlob方法）<br /> 数据库类型：该方法可适用于不同类型的数据库<br />.
     *
     * @param sql SQL语句
     * @param fieldvalue 参数内容
     * @param clobIndex clob字段参数的序号,-1为无此字段
     * @param clobStr clob字段参数内容
     * @param blobIndex blob字段参数的序号,-1为无此字段
     * @param blobIn 流，如没有则为空
     */
    public void ExecSql(String sql, String[] fieldvalue, int clobIndex, String clobStr, int blobIndex, InputStream blobIn) {
        try {
            ESql(sql, fieldvalue, clobIndex, clobStr, blobIndex, blobIn);
        } catch (Exception ex) {
            Log.error(ex + "\r\n SQL=" + sql);
        }
    }

    /**
     * Binding order is the string parameters at 1..n, then the CLOB at clobIndex, then the BLOB at
     * blobIndex. The indexes must not collide. An index of 0 or less, or a null value, skips that
     * binding.
     */
    protected int ESql(String sql, String[] fieldvalue, int clobIndex, String clobStr, int blobIndex, InputStream blobIn) throws Exception {
        int returnInt = 0;
        PreparedConnection pConn = null;
        PreparedStatement pstm = null;

        try {
            pConn = pool.getConnection();
            pstm = pConn.getStatement(sql);
            if (fieldvalue != null) {
                for (int i = 0; i < fieldvalue.length; i++) {
                    pstm.setString(i + 1, fieldvalue[i]);
                }
            }
            if (clobIndex > 0 && clobStr != null) {
                // For type 1, the text is written into a temporary oracle.sql.CLOB created on the
                // same connection as the statement, and that CLOB is bound.
                if (ConfigInfo.currentDBType == 1) {
                    Clob javaclob = null;
                    CLOB oracleclob = CLOB.createTemporary(pConn.getConnection(), true, 1);
                    BufferedWriter br = new BufferedWriter(oracleclob.getCharacterOutputStream());
                    br.write(clobStr);
                    br.flush();
                    javaclob = oracleclob;
                    // The writer is flushed and closed before setClob, so the whole string is in
                    // the CLOB when it is bound.
                    br.close();
                    pstm.setClob(clobIndex, javaclob);
                } else {
                    // Other database types bind the text as a character stream whose length is the
                    // string length.
                    StringReader read = new StringReader(clobStr);
                    pstm.setCharacterStream(clobIndex, read, clobStr.length());
                }

            }

            // A BLOB is bound only for type 2, with blobIn.available() as its length, so the
            // stream must report its full remaining size. Type 1 BLOBs go through UpdateBlob
            // instead.
            if (blobIndex > 0 && blobIn != null) {
                if (ConfigInfo.currentDBType != 1) {
                    if (ConfigInfo.currentDBType == 2) {
                        pstm.setBinaryStream(blobIndex, blobIn, blobIn.available());
                    }
                }
            }
            returnInt = pstm.executeUpdate();
        } catch (Exception e) {
            throw e;
        } finally {
            CloseSet.closeStatement(pstm);
            closeConnection(pConn);
        }
        return returnInt;
    }

    /**
     * 判断是否Clob字段，然后取其字段值;oracle下Blob字段返回null.
     */
    private String getColumnValue(ResultSet rs, int colIdx) throws Exception {
        // For type 1, reads a CLOB fully into a String, gives "" for a null CLOB, gives null for a
        // BLOB, and passes other values through IncString.formatNull. For other types, it returns
        // rs.getString unchanged, so SQL NULL stays null.
        String returnValue = null;
        Clob clob = null;
        Blob blob = null;
        BufferedReader br = null;
        if (ConfigInfo.currentDBType == 1) {
            try {
                if (java.sql.Types.CLOB == rs.getMetaData().getColumnType(colIdx)) {
                    clob = rs.getClob(colIdx);
                    if (clob != null) {
                        StringBuffer str = new StringBuffer();
                        br = new BufferedReader(clob.getCharacterStream());
                        long Len = clob.length();
                        long t_sum = 0;
                        char[] buf = new char[1024];

                        // Reads in chunks of 1024 chars until clob.length() chars are gathered or
                        // the reader reports end of data. For example, 2500 chars might arrive as
                        // 1024, 1024 and 452.
                        while (t_sum < Len) {
                            int n = br.read(buf);
                            if (n < 0) {
                                break;
                            }
                            t_sum += n;
                            str.append(new String(buf, 0, n));
                        }
                        returnValue = str.toString();
                    } else {
                        returnValue = "";
                    }

                } else if (java.sql.Types.BLOB != rs.getMetaData().getColumnType(colIdx)) {
                    returnValue = IncString.formatNull(rs.getString(colIdx));
                }
            } catch (SQLException e) {
                throw new Exception(e.getMessage());
            } catch (IOException e) {
                throw new Exception(e.getMessage());
            } finally {
                // The reader is closed even when reading fails. A failure to close is itself
                // rethrown as an Exception.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        throw new Exception(e.getMessage());
                    }
                }
            }
        } else {
            try {
                returnValue = rs.getString(colIdx);
            } catch (SQLException e) {
                throw e;
            }
        }
        return returnValue;
    }

    /**
     * Looks up a column by name. For type 1, the names are matched ignoring case and the value
     * comes from getColumnValue(rs, int); an unknown name or a null rs gives null. Other types
     * call rs.getString(columnName) and return null on a SQLException.
     */
    private String getColumnValue(ResultSet rs, String columnName) {
        String returnValue = null;
        int colIndex = 1;
        boolean ifHaveCol = false;
        if (ConfigInfo.currentDBType == 1) {

            try {
                if (rs != null) {
                    // The loop breaks with colIndex on the match. ifHaveCol guards against using
                    // colIndex after the loop has run past the last column.
                    for (colIndex = 1; colIndex <= rs.getMetaData().getColumnCount(); colIndex++) {
                        if (rs.getMetaData().getColumnName(colIndex).equalsIgnoreCase(columnName)) {
                            ifHaveCol = true;
                            break;
                        }
                    }
                    if (ifHaveCol) {
                        return getColumnValue(rs, colIndex);
                    }
                }
            } catch (Exception e) {
                Log.error(e);
            }
        } else {
            try {
                returnValue = rs.getString(columnName);
            } catch (SQLException e) {
                Log.error(e);
            }
        }
        return returnValue;
    }

    /**
     * 返回记录有多少行.
     *
     * @param sql
     * @return 行数
     */
    public int getResultRowCount(String sql) {
        // Counts rows with a scrollable result: last() moves to the final row and getRow() gives
        // its number, which is 0 when there are no rows. Every error also gives 0.
        PreparedConnection pConn = null;
        int rowLen = 0;
        try {
            pConn = pool.getConnection();

            if (pConn == null) {
                return 0;
            }
            ResultSet rs = pConn.ExecQuery_SCROLL(sql);
            if (rs == null) {
                return 0;
            }
            rs.last();
            rowLen = rs.getRow();
        } catch (Exception e) {
            Log.error(e.getMessage() + "\n" + sql);
        } finally {
            closeConnection(pConn);
        }
        return rowLen;
    }

    /**
     * 该方法是从指定位置开始取一定条数的记录.
     *
     * @param number 从指定的位置取number条记录.
     * @param begin 从那个位置开始
     * @return 返回是一个二维数组类型,取出开端记录的起始为1,到结束的记录 end
     */
    public String[][] queryRowAndCol(int begin, int number, String sql) {
        // When PoolConfig.currentDBType is 3, the slice is done in SQL instead. For example, begin
        // 11 and number 10 append " limit 10,10" and rely on queryRowAndCol(String).
        if (PoolConfig.currentDBType == 3) {
            if (begin < 1) {
                begin = 1;
            }
            sql = sql + " limit " + (begin - 1) + "," + number;
            return queryRowAndCol(sql);
        }
        // A request for fewer than one row returns an empty array without borrowing a connection.
        if (number < 1) {
            return new String[0][0];
        }
        String[][] strArr = null;
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            Log.error("非事务 QueryRowAndCol 得到连接失败! ", ex);
        }
        String[][] rowAndCol = null;
        try {
            ResultSet rs = pConn.ExecQuery_SCROLL(sql);
            if (rs == null) {
                return new String[0][0];
            }
            ResultSetMetaData meta = null;
            List col = new ArrayList();
            int p = 0;
            int rowLen = 0;
            String temp = null;
            int colCount = rs.getMetaData().getColumnCount();
            // Moving to the last row gives the total, which is used to clamp the request.
            // Beginning past the end returns an empty array.
            rs.last();
            rowLen = rs.getRow();
            if (begin > rowLen) {
                return new String[0][0];
            }
            //取出开端的记录
            if (begin < 1) {
                begin = 1;
            }
            // Worked example: 25 rows, begin 21, number 10 gives rowsun = 25 - 20 = 5, so number
            // becomes 5 and the result holds rows 21 to 25.
            int rowsun = rowLen - (begin - 1);
            if (number > rowsun) {
                number = rowsun;
            }
            rowAndCol = new String[number][colCount];
            if (begin > 1) {
                // Positioning on row begin - 1 makes the first next() land on row begin.
                // beforeFirst covers begin 1.
                rs.absolute(begin - 1);
            } else {
                rs.beforeFirst();
            }
            int index1 = 0;
            lable:
            while (rs.next()) {
                for (int i = 1; i <= colCount; i++) {

                    temp = IncString.formatNull(getColumnValue(rs, i));
                    rowAndCol[index1][i - 1] = temp;
                }
                index1++;
                // number counts down to zero. rowAndCol was sized to the clamped number, so index1
                // stays within bounds.
                if (--number <= 0) {
                    break lable;
                }
            }
        } catch (Exception e) {
            Log.error("非事务 QueryRowAndCol 执行 SQL出错! ", e);
            Log.error(sql);
        } finally {
            closeConnection(pConn);
        }
        // A connection or query failure before allocation leaves rowAndCol null, and an empty
        // array is returned in its place.
        if (rowAndCol == null) {
            return new String[0][0];
        }
        return rowAndCol;
    }

    /**
     * 该方法是从指定位置开始取一定条数的记录.
     *
     * @param rows 每页显示的行数
     * @param offset 页码
     * @param fieldNames 字段名称
     * @param countName 作计算用的字段名称
     * @param tabname 表名
     * @param whereSql 条件语句
     * @param orderby 排序语句
     * @param value 其它的字段名称
     * @return 返回是一个二维数组类型,取出开端记录的起始为1,到结束的记录<br /> 注意:该方法仅限DBMS_ORACLE,DBMS_SQL2000
     */
    public String[][] queryRowAndCol(int rows, int offset, String fieldNames, String countName, String tabname, String whereSql, String orderby, String value) {
        // Wraps each single value in a one-element array. A single value is applied only when qRC
        // sees exactly one table, where it becomes an extra constant column.
        String[] tabnames = {tabname};
        String[] values = {value};
        return queryRowAndCol(rows, offset, new String[]{fieldNames}, new String[]{countName}, tabnames, new String[]{whereSql}, new String[]{orderby}, values);
    }

    /**
     * 该方法是从指定位置开始取一定条数的记录.
     *
     * @param rows 每页显示的行数
     * @param offset 页码
     * @param fieldNames 字段名称
     * @param countName 作计算用的字段名称
     * @param tabname 表名
     * @param whereSql 条件语句
     * @param orderby 排序语句
     * @return 返回是一个二维数组类型,取出开端记录的起始为1,到结束的记录<br /> 注意:该方法仅限DBMS_ORACLE,DBMS_SQL2000
     */
    public String[][] queryRowAndCol(int rows, int offset, String fieldNames, String countName, String tabname, String whereSql, String orderby) {
        String[] tabnames = {tabname};
        // A null value means no extra constant column is appended.
        return queryRowAndCol(rows, offset, new String[]{fieldNames}, new String[]{countName}, tabnames, new String[]{whereSql}, new String[]{orderby}, null);
    }

    /**
     * 该方法是从指定位置开始取一定条数的记录.
     *
     * @param rows 每页显示的行数
     * @param offset 页码
     * @param fieldNames 字段名称
     * @param countName 作计算用的字段名称
     * @param tabnames 表名
     * @param whereSql 条件语句
     * @param orderby 排序语句
     * @return 返回是一个二维数组类型,取出开端记录的起始为1,到结束的记录<br /> 注意:该方法仅限DBMS_ORACLE,DBMS_SQL2000
     */
    public String[][] queryRowAndCol(int rows, int offset, String fieldNames, String countName, String[] tabnames, String whereSql, String orderby) {

        // The other settings are each applied to all of the tables in tabnames, because qRC keeps
        // reusing the last array entry.
        return queryRowAndCol(rows, offset, new String[]{fieldNames}, new String[]{countName}, tabnames, new String[]{whereSql}, new String[]{orderby}, null);
    }

    /**
     * 该方法是从指定位置开始取一定条数的记录.
     *
     * @param rows 每页显示的行数
     * @param offset 页码
     * @param fieldNames 字段名称
     * @param countName 作计算用的字段名称
     * @param tabnames 表名
     * @param whereSql 条件语句
     * @param orderby 排序语句
     * @param value 其它的字段名称
     * @return 返回是一个二维数组类型,取出开端记录的起始为1,到结束的记录 注意:该方法仅限DBMS_ORACLE,DBMS_SQL2000
     */
    public String[][] queryRowAndCol(int rows, int offset, String fieldNames, String countName, String[] tabnames, String whereSql, String orderby, String[] value) {
        return queryRowAndCol(rows, offset, new String[]{fieldNames}, new String[]{countName}, tabnames, new String[]{whereSql}, new String[]{orderby}, value);
    }

    public String[][] queryRowAndCol(int rows, int offset, String[] fieldNames, String[] countName, String[] tabnames, String[] whereSql, String[] orderby, String[] value) {

        // Passes 0 for Absrow, so no leading rows are skipped.
        return queryRowAndCol(rows, offset, fieldNames, countName, tabnames, whereSql, orderby, value, 0);
    }

    /**
     * 该方法是从指定位置开始取一定条数的记录.
     *
     * @param rows 每页显示的行数
     * @param offset 页码
     * @param fieldNames 字段名称
     * @param countName 作计算用的字段名称
     * @param tabnames 表名
     * @param whereSql 条件语句
     * @param orderby 排序语句
     * @param value 字段名称
     * @param Absrow 忽略的数量
     * @return 返回是一个二维数组类型,取出开端记录的起始为1,到结束的记录<br /> 注意:该方法仅限DBMS_ORACLE,DBMS_SQL2000
     */
    public String[][] queryRowAndCol(int rows, int offset, String[] fieldNames, String[] countName, String[] tabnames, String[] whereSql, String[] orderby, String[] value, int Absrow) {
        // Errors from qRC are logged and null is returned.
        String[][] arr = null;
        try {
            arr = qRC(rows, offset, fieldNames, countName, tabnames, whereSql, orderby, value, Absrow);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return arr;
    }

    /**
     * Treats the tables as one combined list. It counts each table's rows, works out the global
     * row range of the requested page, and then fetches only the overlapping part of each table.
     */
    protected String[][] qRC(int rows, int offset, String[] fieldNames, String[] countName, String[] tabnames, String[] whereSql, String[] orderby, String[] value, int Absrow) throws Exception {
        String[][] rArray = new String[0][0];
        // Nothing is counted when rows is below 1 or when tables or field lists are missing. In
        // that case rowSum and pageSum keep their previous values.
        if (rows < 1) {
            return rArray;
        }
        if (tabnames == null || tabnames.length == 0) {
            return rArray;
        }
        if (offset < 1) {
            offset = 1;
        }
        if (fieldNames == null || fieldNames.length == 0) {
            return rArray;
        }
        //拆屏功能
        int tabnum = tabnames.length;
        int[] tabcount = new int[tabnum];
        int[] tabmovecount = new int[tabnum];
        int sum = 0;
        String countStr = "";
        // <editor-fold desc="由于不知道在那个表为起点，所以必须从表头开始计算">
        String fieldstr = "";
        String sqlStr = "";
        String orderbystr = "";

        for (int i = 0; i < tabnum; i++) {
            int t_count1 = 0;
            // When one of the per-table arrays is shorter than tabnames, the value read for an
            // earlier table is reused.
            if (i < countName.length) {
                countStr = countName[i];
            }

            if (i < fieldNames.length) {
                fieldstr = fieldNames[i];
            }

            if (i < whereSql.length) {
                sqlStr = whereSql[i];
            }

            if (i < orderby.length) {
                orderbystr = orderby[i];
            }
            // The check is case-sensitive. Only a lowercase "distinct" switches to running the
            // full select and counting its rows with getResultRowCount, instead of count().
            if (countStr.indexOf("distinct") == -1) {
                String t_sql = "select count(" + countStr + ") as cu from " + tabnames[i] + " " + sqlStr;
                //各个表条数
                t_count1 = IncString.formatNull(qOne(1, t_sql), 0);
            } else {
                String t_sql = "select " + fieldstr + " from " + tabnames[i] + " " + sqlStr + " " + orderbystr;
                //各个表条数
                t_count1 = getResultRowCount(t_sql);
            }

            // Absrow removes leading rows across tables. For example, with Absrow 3 and tables of
            // 7 and 8 rows, table 0 counts 4 and records an offset of 3 in tabmovecount. A table
            // smaller than the remaining Absrow counts 0 and passes the rest on to the next table.
            if (Absrow > 0) {
                if (t_count1 > Absrow) {
                    t_count1 = t_count1 - Absrow;
                    tabmovecount[i] = Absrow;
                    Absrow = 0;
                } else {
                    Absrow = Absrow - t_count1;
                    t_count1 = 0;
                }
            }
            tabcount[i] = t_count1;
            sum = sum + tabcount[i];
        }
        // </editor-fold>

        // <editor-fold desc="定义变量">
        int len1 = sum;
        // This is a ceiling division. For example, 15 rows at 5 per page gives 15/5+1 = 4, reduced
        // to 3 because there is no remainder. With 0 rows, pages becomes 0.
        int pages = len1 / rows + 1;//页数
        if (len1 % rows == 0) {
            pages = pages - 1;
        }
        // offset is clamped to the last page. With 0 rows it becomes 0, to becomes 0, and no table
        // is in range, so the result is empty.
        if (offset > pages) {
            offset = pages;
        }
        // Worked example: rows 5 and offset 2 give from = 6 and to = 10, both global 1-based row
        // numbers.
        int from = (offset - 1) * rows + 1;
        int to = (offset * rows) > len1 ? len1 : (offset * rows);
        //</editor-fold>
        pageSum = pages;
        int DBType = PoolConfig.currentDBType;
        // <editor-fold desc="分析计算从想要的各个表那取值">
        for (int i = 0; i < tabnum; i++) {

            int lsnum = 0;
            // lsnum is the number of rows in all earlier tables, i.e. the global position just
            // before this table.
            for (int yj = 0; yj < i; yj++) {
                lsnum = lsnum + tabcount[yj];
            }
            if (this.isPageInRange(from, to, lsnum, tabcount[i])) {

                int lsfrom = from;
                if (i > 0) {
                    // Worked example: with tables of 7 and 8 rows, table 0 starts at local row 6
                    // and fills 2 rows. Table 1 gets 6 - 7 = -1, which is raised to 1 below, and
                    // fetches the remaining 5 - 2 = 3 rows.
                    lsfrom = from - lsnum;
                }
                // count1 is the number of rows still missing from the page, so later tables fill
                // only what earlier tables left.
                int count1 = rows - rArray.length;
                if (lsfrom < 1) {
                    lsfrom = 1;
                }
                if (tabmovecount[i] > 0) {
                    // Rows removed by Absrow in this table are skipped by moving the local start
                    // forward.
                    lsfrom = lsfrom + tabmovecount[i];
                }

                String finalStr = "";
                if (value != null && value.length == tabnum) {
                    // The value becomes a quoted constant column with single quotes doubled; for
                    // example, O'Neil becomes ,'O''Neil'. A null entry concatenates as the text
                    // null inside the quotes.
                    finalStr = ",'" + (value[i] == null ? null : value[i].replace("'", "''")) + "'";
                }

                String temp[][] = new String[0][0];

                if (i < fieldNames.length) {
                    fieldstr = fieldNames[i];
                }

                if (i < whereSql.length) {
                    sqlStr = whereSql[i];
                }

                if (i < orderby.length) {
                    orderbystr = orderby[i];
                }

                String t_sql = "select " + fieldstr + finalStr + " from " + tabnames[i] + " " + sqlStr + " " + orderbystr;

                // The scrollable slice method does the local fetch and clamps count1 to the rows
                // that exist.
                temp = queryRowAndCol(lsfrom, count1, t_sql);
                // This table's rows are added after those taken from earlier tables.
                rArray = IncString.copyArray(rArray, temp);
            }

        }
        // </editor-fold>
        rowSum = sum;
        return rArray;
    }

    /**
     * 该方法是从指定位置开始取一定条数的记录.
     *
     * @param rows 每页显示的行数
     * @param offset 页码
     * @param fieldNames 字段名称
     * @param countName 作计算用的字段名称
     * @param tabname 表名
     * @param whereSql 条件语句
     * @param orderby 排序语句
     * @param absrow 忽略的数量
     * @return 返回是一个二维数组类型,取出开端记录的起始为1,到结束的记录<br /> 注意:该方法仅限DBMS_ORACLE,DBMS_SQL2000
     */
    public String[][] queryRowAndCol(int rows, int offset, String fieldNames, String countName, String tabname, String whereSql, String orderby, int absrow) {
        String[] fieldNames1 = {fieldNames};
        String[] countName1 = {countName};
        String[] tabnames = {tabname};
        String[] whereSql1 = {whereSql};
        String[] orderby1 = {orderby};
        return queryRowAndCol(rows, offset, fieldNames1, countName1, tabnames, whereSql1, orderby1, null, absrow);
    }

    /**
     * 判断某分屏是否在此范围.
     *
     */
    private boolean isPageInRange(int from, int to, int tableStart, int tableRows) {
        // The table covers global rows tableStart+1 to tableStart+tableRows. It is in range unless
        // the page starts after its end or ends at or before its start. For example, from 6, to
        // 10, start 7 and 8 rows is in range.
        if (from > (tableStart + tableRows)) {
            return false;
        }
        if (to <= tableStart) {
            return false;
        }
        return true;
    }

    /**
     * 返回记录总行数
     *
     * @return int
     */
    public int getRowSum() {
        // Holds the total from the most recent qRC run that got past its early checks. Rows
        // skipped through Absrow are not included.
        return rowSum;
    }

    /**
     * 返回总分页数
     *
     * @return int
     */
    public int getPageSum() {
        // Set from the page count in qRC before any rows are fetched; it is 0 when no rows were
        // counted.
        return pageSum;
    }

    /**
     * 返回一个二维数组.
     *
     *@param sql SQL语句
     *@return String[][] 是一个二维数组类型
     */
    public String[][] queryRowAndColumn(String sql) {
        // Returns null on error, while a query with no rows gives a zero-length array.
        String[][] arr = null;
        try {
            arr = qRowAndColumn(sql);
        } catch (Exception ex) {
            Log.error(ex.getMessage() + " \r\n SQL:" + sql);
        }
        return arr;
    }

    /**
     * Each row is wrapped in a one-row array and appended with IncString.copyArray. Values pass
     * through getColumnValue and then formatNull.
     */
    protected String[][] qRowAndColumn(String sql) throws Exception {
        String[][] strArr = null;
        PreparedConnection pConn = null;
        try {
            pConn = pool.getConnection();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage());
        }

        String[][] rowAndCol = null;
        try {
            ResultSet rs = pConn.ExecQuery(sql);
            if (rs == null) {
                return new String[0][0];
            }
            ResultSetMetaData meta = null;
            int p = 0;
            int rowLen = 0;
            String temp = null;
            int colCount = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[][] valueArr = new String[1][colCount];
                String[] tempValueArr = new String[colCount];
                for (int i = 1; i <= colCount; i++) {
                    int cur = i - 1;
                    tempValueArr[cur] = IncString.formatNull(getColumnValue(rs, i));
                }
                valueArr[0] = tempValueArr;
                // rowAndCol starts as null, and the first call to copyArray receives that null.
                rowAndCol = IncString.copyArray(rowAndCol, valueArr);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            closeConnection(pConn);
        }
        // A query with no rows returns String[0][0] rather than null.
        if (rowAndCol == null) {
            return new String[0][0];
        } else {
            return rowAndCol;
        }
    }

    /**
     * 取SQL第一行第一列的二进制数据并保存到指定文件.
     *
     * @param sql String
     * @param filename 保存的文件名
     */
    public void getBlobToFile(String sql, String filename) throws Exception {
        // Streams column 1 of the first row to the named file through BinaryIO.saveStreamToFile.
        // With no row, or a null stream, no file is written. Errors are logged and rethrown.
        PreparedConnection pConn = null;
        InputStream returnIn = null;
        try {
            pConn = pool.getConnection();
            ResultSet rs = pConn.ExecQuery(sql);
            if (rs.next()) {
                returnIn = rs.getBinaryStream(1);
                if (returnIn != null) {
                    BinaryIO.saveStreamToFile(returnIn, filename);
                }
            }
        } catch (Exception ex) {
            Log.error("查询blob字段有错: ", ex);
            Log.error(sql);
            throw ex;
        } finally {
            // Same pool-aware close as closeConnection, written out inline.
            if (pool instanceof TempConnectionPool) {
                pConn.close(pool);
            } else {
                pConn.close();
            }
        }

    }

    /**
     * Sample run: inserts one row with two string parameters through the shared pool, using the
     * parameterised ExecSql.
     */
    public static void main(String[] args) throws Exception {
        Object pool = null;
        pool = ConnectionPool.getPool();
        BaseDataOP op = new BaseDataOP(pool);
        op.ExecSql("insert into aaa(a1,a2)values(?,?)", new String[]{"1", "11"});

    }

}
