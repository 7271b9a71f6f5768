/*
 * Gives short names to BaseDataOP query and update calls, and adds two standalone routines. Every
 * myRC overload feeds qRC, wrapping single strings into one-element arrays and passing null and 0
 * for its last two arguments.
 */
package com.hr.util;

public class HrDB extends BaseDataOP {
    public HrDB(Object pool) {
        super(pool);
    }

    public String myOne(String sql) throws Exception {
        return this.qOne(1, sql);
    }

    public String[] myCol(String sql) throws Exception {
        return this.qCol(sql);
    }

    public String[] myRow(String sql) throws Exception {
        return this.qLine(sql, false);
    }

    public int myExec(String sql) throws Exception {
        // An empty database name is passed here, while the two-argument overload passes the
        // caller's name through.
        return this.ESql(sql, "");
    }

    public int myExec(String sql, String dbName) throws Exception {
        return this.ESql(sql, dbName);
    }

    public String[][] myRC(String sql) throws Exception {
        return this.qRowAndColumn(sql);
    }

    public String[][] myRC(int rows, int offset, String fieldNames, String countName, String tabnames, String whereSql,
                           String orderby) throws Exception {
        // Each single value becomes a one-element array, so this overload can share qRC with the
        // array form below.
        String[] fieldArr = {
                fieldNames};
        String[] countArr = {
                countName};
        String[] tabArr = {
                tabnames};
        String[] whereArr = {
                whereSql};
        String[] orderArr = {
                orderby};
        return this.qRC(rows, offset, fieldArr, countArr, tabArr, whereArr, orderArr, null, 0);
    }

    public String[][] myRC(int rows, int offset, String fieldNames, String countName, String[] tabnames,
                           String whereSql,
                           String orderby) throws Exception {
        String[] fieldArr = {
                fieldNames};
        String[] countArr = {
                countName};
        String[] whereArr = {
                whereSql};
        String[] orderArr = {
                orderby};
        return this.qRC(rows, offset, fieldArr, countArr, tabnames, whereArr, orderArr, null, 0);
    }

    public String[][] myRC(int rows, int offset, String[] fieldNames, String[] countName, String[] tabnames,
                           String[] whereSql,
                           String[] orderby) throws Exception {
        return this.qRC(rows, offset, fieldNames, countName, tabnames, whereSql, orderby, null, 0);
    }


    /**
     * Reads all wsda_yj rows through the shared ConnectionPool, ordered by nd and dwh, and inserts
     * them into wsda_yj of a second database whose pool is configured from a file, one insert
     * statement per row.
     */
    public static void slbYjtoYj() throws Exception {
        Object slbpool = new TempConnectionPool("zhOA", "h:\\wsdaConfig.xml");
        BaseDataOP slbOP = new BaseDataOP(slbpool);
        Object pool = ConnectionPool.getPool();
        BaseDataOP op = new BaseDataOP(pool);
        String[][]
                arr = op.queryRowAndCol("select * from slbdagl.dbo.wsda_yj order by nd,dwh");
        // Each source row must have at least six columns, and columns 0 to 5 bind the six
        // placeholders in that order.
        for (int i = 0; i < arr.length; i++) {
            String sql = " insert into wsda_yj values(?,?,?,?,?,?)";
            slbOP.ExecSql(sql, new String[] {arr[i][0], arr[i][1], arr[i][2],
                                             arr[i][3], arr[i][4], arr[i][5]});
        }

    }

    /**
     * With a BaseDataOP built on a null pool, runs the same parameterized update twenty times,
     * setting b2 to tester0 through tester19 with a five-second pause after each run.
     */
    public static void main(String args[]) throws Exception {
        BaseDataOP op = new BaseDataOP(null);
        String sql = "update aaa set b2=? where a1=1";
        for (int i = 0; i < 20; i++) {
            op.ExecSql(sql, new String[] {"tester" + i});
            Thread.sleep(1000 * 5);
        }

    }
}
