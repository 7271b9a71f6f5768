/*
 * Imports two kinds of provident-fund workbooks into database tables. getData opens a file with
 * jxl and keeps the workbook in a field. importNhdqc and importGrzhqk each create their table if
 * it is absent, map the titles in row 0 to column positions, and read every later row by looking
 * up each target field's title. They insert the rows they accept as escaped string literals.
 * importNhdqc drops rows with an empty account and skips accounts already recorded in nhdqc.
 * importGrzhqk normalises the two money columns and stops entirely if the year-month of its first
 * accepted row already exists in grylb.
 */
package com.hr.gjj;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ImportExcel extends BaseDataOP {
    static Object pool = null;
    private Workbook workbook;
    /**
     * These title-to-column maps are filled from row 0. They are instance fields that are never
     * cleared, so a later import on the same object keeps titles from earlier files unless they
     * are overwritten.
     */
    private MyHash nhdqcTitleIndex = new MyHash();
    private MyHash grylbTitleIndex = new MyHash();
    public String lastTitle = "";
    public String[] ExcelCol = null;

    public ImportExcel(Object pool) {
        super(pool);
    }


    /**
     * 作用：删除字符串中间的所有空格字符
     *
     * @param str 字符串
     * @return 返回去除所有空格后的字符串
     */
    public static String allTrim(String str) {
        // Null or empty input returns "". Otherwise the string is split on spaces with Md5.split
        // and the pieces are joined, so "a b c" becomes "abc". Only the plain space is removed;
        // tabs stay.
        if (str == null || str.length() == 0) {
            return "";
        }
        if (str.indexOf(" ") != -1) {
            String[] strArr = Md5.split(str, " ");
            str = "";
            for (int i = 0; i < strArr.length; i++) {
                str = str + strArr[i];
            }
        }
        return str;
    }

    /**
     * 作用：得到指定文件中的Recordset数据集
     *
     * @param excelFile 带路径的文件名，当前工作簿
     * @return 指定Sheet的Recordset数据集
     */
    public Sheet getData(String excelFile) throws Exception {
        return getData(excelFile, 0);
    }

    /**
     * 作用：得到指定文件中的Recordset数据集
     *
     * @param excelFile 带路径的文件名，当前工作簿
     * @param sheetID 指定的Sheet(工作簿)ID号（从0开始）
     * @return 指定Sheet的Recordset数据集，无法解析时抛出异常
     */
    public Sheet getData(String excelFile, int sheetID) throws Exception {
        // Parses the file into the workbook field, which every call overwrites, and returns the
        // requested sheet, or null when no workbook or sheet is obtained. The stream is closed in
        // the finally block once getWorkbook has returned or failed.
        Sheet curRS = null;
        InputStream is = null;
        File f = new File(excelFile);
        try {
            try {
                is = new FileInputStream(f);
                workbook = Workbook.getWorkbook(is);
            } catch (BiffException e) {
                try {
                    is.close();
                } catch (Exception ex) {
                    throw ex;
                }
                throw e;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (workbook == null) {
                return null;
            }
            curRS = workbook.getSheet(sheetID);
            if (curRS != null) {
                return curRS;
            }
            return null;
        } catch (Exception ex) {
            throw ex;
        }
    }

    // pghdcount 拼音辅助代码,
    // sn 顺序号,
    // pagein 转入住房基金的年月,
    // grzh 新的个人账号,
    // xm 职工姓名,
    // sfzh 身份证号,
    // yje
    // zfxz 个人的身份性质
    String[] NhdqcFields = {
            "pghdcount", "sn", "pagein", "grzh", "xm", "sfzh", "yje", "zfxz",
    };

    /**
     * 作用：导入内部职工情况表到数据表里
     *
     * @param excelFile 带路径的文件名，当前工作簿
     */
    public void importNhdqc(String excelFile) throws Exception {
        // 创建nhdqc表
        createNhdqcTable();
        int dataLen = 8;
        int kk = 0;
        String[] DataArr;
        Sheet rs = getData(excelFile);
        int rowsLen = rs.getRows();
        // 用户账号的查询
        MyHash userInfo = new MyHash();
        String zh = "";
        String xm = "";
        // Existing nhdqc accounts are loaded into userInfo, keyed by grzh and ignoring case, so
        // insertNhdqc can skip them. Pairs with an empty account or name are left out of the map,
        // so they do not block a new insert.
        String[][] arr = queryRowAndCol("select grzh,xm from " + tab.get("nhdqc", "runinfo"));
        for (int p = 0; p < arr.length; p++) {
            zh = arr[p][0];
            xm = arr[p][1];
            if (xm == null || xm.equals("") || zh == null || zh.equals("")) {
                continue;
            }
            userInfo.setIgnoreCase(zh, xm);
        }
        /** 获取excel列标题开始 */
        int curLen = 0;
        // Row 0 is the title row. Each non-empty title maps to its column number as a string; for
        // example, a title grzh in column 3 stores "3".
        Cell[] cells = rs.getRow(0);
        try {
            curLen = cells.length;
            for (int p = 0; p < curLen; p++) {
                String rowSign = cells[p].getContents();
                if (rowSign == null || rowSign.equals("")) {
                    continue;
                }
                nhdqcTitleIndex.setIgnoreCase(rowSign, p + "");
            }
        } catch (Exception ex) {
            throw ex;
        }
        /** 获取excel列标题结束 */
        // 导入的代码
        for (kk = 1; kk < rowsLen; kk++) {
            DataArr = new String[NhdqcFields.length];
            cells = rs.getRow(kk);
            if (cells != null) {
                boolean isValid = true;
                for (int u = 0; u < NhdqcFields.length; u++) {
                    String tempField = NhdqcFields[u];
                    int r = IncString.formatInt(nhdqcTitleIndex.getIgnoreCase(tempField));
                    String tempContent = "";
                    // If reading the cell fails, for example because the row is shorter than that
                    // column, the exception is printed and the field stays "".
                    try {
                        tempContent = IncString.formatNull(cells[r].getContents());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A row whose grzh is empty is dropped before any insert.
                    if ((tempField.equals("grzh") || tempField.equals("grzh") ||
                         tempField.equals("grzh")) && tempContent.equals("")) {
                        isValid = false;
                        break;
                    }
                    DataArr[u] = tempContent;
                }
                if (isValid) {
                    insertNhdqc(DataArr, userInfo);
                }
            }
        }
    }

    /**
     * 作用：导入内部职工情况表到数据表里
     */
    private void insertNhdqc(String[] DataArr, MyHash userInfo) {
        if (DataArr == null) {
            return;
        }
        String sql = "insert into " + tab.get("nhdqc", "runinfo") + "" +
                     "(pghdcount,sn,pagein,grzh,xm,sfzh,yje,zfxz) values(";
        // 验证职工是否存在个人系统中
        String zh = DataArr[3];
        // The lookup uses getIgnoreCase to match how userInfo was filled, and an insert happens
        // only when no name is recorded for the account.
        String xm = userInfo.getIgnoreCase(zh);
        if (xm == null || xm.equals("")) {
            // Every value, numeric columns included, is written as a quoted literal with its
            // single quotes doubled.
            sql += "'" + escapeSql(DataArr[0]) + "'";
            for (int k = 1; k < DataArr.length; k++) {
                sql += ",'" + escapeSql(DataArr[k]) + "'";
            }
            sql += ")";
            ExecSql(sql);
        }
    }

    /**
     * 作用：个人帐户情况表
     */
    //zgxm 职工姓名,
    //gjjzh 公积金账号,
    //yyje 月应汇数,
    //dqye 本期余额,
    //ny 年月
    private String[] grylbFields = {
            "zgxm", "gjjzh", "yyje", "dqye", "ny",
    };

    /**
     * 作用：导入个人账户情况表到数据表里
     *
     * @param excelFile 带路径的文件名，当前工作簿
     */
    public void importGrzhqk(String excelFile) throws Exception {
        // 创建grylb表
        createGrylbTable();
        int dataLen = grylbFields.length;
        int jj = 0;
        int kk = 0;
        String tempContent = "";
        String tempField = "";
        String[] DataArr;
        Sheet rs = getData(excelFile);
        int rowsLen = rs.getRows();
        System.out.println(rowsLen);
        // Holds the ny of the first accepted row. It is set once and used for the duplicate-period
        // check.
        String curNY = "";
        /** 获取excel列标题开始 */
        int len = 0;
        Cell[] cells = rs.getRow(0);
        try {
            len = cells.length;
            for (int p = 0; p < len; p++) {
                String rowSign = cells[p].getContents();
                if (rowSign == null || rowSign.equals("")) {
                    continue;
                }
                grylbTitleIndex.setIgnoreCase(rowSign, p + "");
            }
        } catch (Exception ex) {
            throw ex;
        }
        /** 获取excel列标题结束 */
        for (kk = 1; kk < rowsLen; kk++) {
            DataArr = new String[grylbFields.length];
            cells = rs.getRow(kk);
            if (cells != null) {
                boolean isValid = true;
                for (jj = 0; jj < grylbFields.length; jj++) {
                    tempField = grylbFields[jj];
                    int r = IncString.formatInt(grylbTitleIndex.getIgnoreCase(tempField));
                    tempContent = "";
                    try {
                        // A missing cell leaves the field as "" without any message.
                        tempContent = IncString.formatNull(cells[r].getContents());
                    } catch (Exception ex) {
                        // 该行缺少此列时按空值处理
                    }
                    // Indexes 2 and 3 are yyje and dqye. They pass through formatMoney, which
                    // turns an empty value into "0" and, for example, "1,234.50" into "1234.5".
                    if (jj == 2 || jj == 3) {
                        tempContent = formatMoney(tempContent, "") + "";
                    }
                    if ((jj == 2 || jj == 3) && tempContent.equals("")) {
                        isValid = false;
                        break;
                    }
                    DataArr[jj] = tempContent;
                }
                if (isValid) {
                    // 该年月的数据已导入过则不再导入
                    if (curNY.equals("")) {
                        curNY = DataArr[4];
                        String count = querySingleData("select COUNT(ny) from " + tab.get("grylb", "runinfo") +
                                " where ny='" + escapeSql(curNY) + "'");
                        if (IncString.formatInt(count) > 0) {
                            return;
                        }
                    }
                    insertGrylb(DataArr);
                }
            }
        }
    }

    /**
     * 作用：导入个人账户情况表到数据表里
     */
    private void insertGrylb(String[] DataArr) {
        if (DataArr == null) {
            return;
        }
        String sql = "insert into " + tab.get("grylb", "runinfo") + "" + "(zgxm,gjjzh,yyje,dqye,ny) values(";
        String zgxm = DataArr[0];
        // A row with an empty employee name is not inserted, even though it passed the money
        // checks.
        if(zgxm==null||zgxm.equals("")){
            return;
        }
        sql += "'" + escapeSql(zgxm) + "'";
        for (int k = 1; k < grylbFields.length; k++) {
            sql += ",'" + escapeSql(DataArr[k]) + "'";
        }
        sql += ")";
        ExecSql(sql);
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * 作用：格式化金额，去除"$"、"￥"、","、"，"
     *
     * @param moneyStr 字符形式的金额
     * @param unit 机器里的存在形式(当前单位)
     * @return 字符串形式的有效金额
     */
    private static String formatMoney(String moneyStr, String unit) {
        // Null or empty input returns "0". Otherwise separators and currency signs are removed and
        // the text is parsed with IncString.formatDouble. With unit 万 the amount is multiplied by
        // 10000 and made a whole number, so "1.5" gives "15000". Any other unit returns the
        // double's string form, so "￥2,000" gives "2000.0".
        if (moneyStr == null || moneyStr.equals("")) {
            return "0";
        }else{
            // 排除","
            moneyStr = IncString.str_Replace(moneyStr, ",", "");
            // 排除"，"
            moneyStr = IncString.str_Replace(moneyStr, "，", "");
            // 排除"$"
            moneyStr = IncString.str_Replace(moneyStr, "$", "");
            // 排除"￥"
            moneyStr = IncString.str_Replace(moneyStr, "￥", "");
            moneyStr = IncString.str_Replace(moneyStr, "\"￥\"", "");
            String returnM = "";
            double theMoney = IncString.formatDouble(moneyStr);
            if (unit != null && unit.equals("万")) {
                theMoney = theMoney * 10000;
                // longValue drops any fraction left after scaling, rounding toward zero.
                Double du = new Double(theMoney);
                returnM = String.valueOf(du.longValue());
            } else {
                returnM = String.valueOf(theMoney);
            }
            return returnM;
        }
    }
    /**
     * 作用：创建nhdqc表
     */
    private void createNhdqcTable() {
        // The table is created on the runinfo connection only when ifExistsTab reports it missing.
        // The yje column uses Constants.fieldTypeNumber with precision (15,2).
        if (!ifExistsTab("nhdqc", "runinfo")) {
            String sql = "create table nhdqc" + "(pghdcount int not null," +
                         "sn int not null, " +
                         "pagein int not null," +
                         "grzh varchar(40) not null," +
                         "xm varchar(50) not null," +
                         "sfzh varchar(50) not null," +
                         "yje " + Constants.fieldTypeNumber +
                         "(15,2) null," +
                         "zfxz varchar(50) null)";
            ExecDbSql(sql, "runinfo");
        }
    }

    /**
     * 作用：创建grylb表
     */
    private void createGrylbTable() {
        if (!ifExistsTab("grylb", "runinfo")) {
            // Every grylb column is varchar, so the money values are stored as the text
            // formatMoney produced.
            String sql =  "create table grylb(zgxm varchar(100),gjjzh varchar(50),yyje varchar(50),dqye varchar(50),ny varchar(20))";
            Log.debug(sql);
            ExecDbSql(sql, "runinfo");
        }
    }

    public static void main(String[] args) {
        // Runs importGrzhqk on a fixed local path with ConnectionPool.getPool(). It prints any
        // exception and then prints the completion message in either case.
        ImportExcel ie = new ImportExcel(ConnectionPool.getPool());
        try {
            ie.importGrzhqk("C:\\1.xls");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("导入数据完成!");
    }
}
