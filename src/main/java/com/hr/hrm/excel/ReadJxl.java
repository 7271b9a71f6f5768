/*
 * Reads an Excel sheet through the jxl library and hands its cells back as strings, hashes or
 * arrays. A constructor opens one sheet and records its row count. putFieldToHash then matches the
 * wanted field names against the header in row 0 and stores each field's column index in
 * fieldHash. getRowHash, parseExcel and getDataToArr use that index to pull values from data rows,
 * which start at row 1, while next moves a row cursor held in curRow. parseExcel, getDataToArr and
 * getData close the workbook when they finish, so each instance serves one such bulk read. Static
 * helpers turn cells into text and rewrite date cells and date-like strings as yyyy-MM-dd, and
 * getAllSameFields matches salary template items against the header names.
 */
package com.hr.hrm.excel;

import com.hr.hrm.HrmVar;
import com.hr.hrm.salary.MonthSalary;
import com.hr.hrm.salary.PhoneExlListener;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * excel读取类
 */
public class ReadJxl {
    /**
     * 当前行
     */
    private int curRow = 0;

    /**
     * 读写excel workbook
     */
    Workbook workbook;
    Sheet sheet;
    File file;

    /**
     * 字段列所在的hash表
     */
    private MyHash excelHash = new MyHash();
    /**
     * Number of rows in the opened sheet, set by openSheet; it stays 0 if no sheet was opened, and
     * next then returns false on its first call.
     */
    private int rowCount = 0;

    /**
     * @param filepath
     *            excel路径
     * @param num
     *            int sheet索引
     */
    public ReadJxl(String filepath, int num) {
        // Failures are only logged here, so the object can be left with a null sheet; callers
        // should check getSheet before reading.
        try {
            openSheet(filepath, num);
        } catch (Exception e) {
            Log.error(e.getMessage());
            if (workbook != null)
                workbook.close();
        }
    }

    public Sheet getSheet() {
        return sheet;
    }

    public MyHash getExcelHash() {
        return excelHash;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * excel字段标示的列字符数组
     */
    public static String[] indexArr = HrmVar.indexArr;

    /**
     * 数据表主键key index
     *
     * @return String
     */
    public String getDataIndexField() {
        String returnStr = null;
        String tempN = HrmVar.PrimaryKey;
        // excelHash gets entries only from getAllSameFields, which stores header names lowercased
        // and trimmed with the value "1"; before that call this returns null.
        String val = excelHash.get(tempN);
        if ((val != null) && (val.equals("1")))
            returnStr = tempN;
        return returnStr;
    }

    /**
     * @param filepath
     *            excel路径
     */
    public ReadJxl(String filepath) throws Exception {
        // A failure is logged and then passed on to the caller.
        try {
            openSheet(filepath, 0);
        } catch (Exception e) {
            Log.error("读取文件错误" + e.getMessage());
            throw e;
        }
    }

    /**
     * 打开指定的sheet
     *
     * @param filepath
     *            String 文件路径
     * @param num
     *            int sheet索引
     * @throws Exception
     *             excel
     *             sheet操作错误
     */
    private void openSheet(String filepath, int num) throws Exception {
        try {
            file = new File(filepath);
            workbook = Workbook.getWorkbook(file);
            // A sheet index past the last sheet throws IndexOutOfBoundsException, which is
            // reported below as a missing worksheet.
            sheet = workbook.getSheet(num);
            if (sheet != null)
                rowCount = sheet.getRows();
        } catch (FileNotFoundException e) {
            // 捕获文件未找到异常
            throw new Exception("文件无法找到，请重新上传");
        } catch (IndexOutOfBoundsException ex) {
            throw new java.lang.Exception(" 您选择的工作表在excel文件中不存在");
        } catch (IOException ioe) {
            // 捕获io异常
            throw new java.lang.Exception("无法打开文件,请重新上传");
        } catch (BiffException be) {
            throw new java.lang.Exception("无法打开文件，可能是文件格式不正确");
        }
    }

    /**
     * Maps each matched field name, and the key field, to its column index as a string; null
     * before the first match attempt and after a failed one.
     */
    public MyHash fieldHash;

    /**
     * 把字段名称放入固定的字段
     *
     * @param fields
     *            String[] 字段数组
     * @param keyField
     *            String 主键字段
     * @return boolean
     */
    public boolean putFieldToHash(String[] fields, String keyField) {
        fieldHash = new MyHash();
        int rowNum = sheet.getRows();
        boolean haveField = false;

        // Header names are always read from row 0, and matching ignores case and surrounding
        // spaces. Only a match on a non-key field sets haveField, so a header holding just the key
        // column counts as no match. Example: fields {"name","dept"}, key "id", header "ID | Name
        // | Age" gives id→0, name→1 and returns true.
        for (int k = 0; k < 5; k++) {
            // 字段名称取自第一行
            Cell[] cells = sheet.getRow(0);
            for (int i = 0; i < cells.length; i++) {
                // 取单元格内容转小写对比
                String cellname = cells[i].getContents();
                if (cellname.toLowerCase().trim().equals(keyField.toLowerCase().trim())) {

                    fieldHash.set(keyField, cells[i].getColumn() + "");
                } else {
                    for (int j = 0; j < fields.length; j++) {
                        if (fields[j].toLowerCase().trim().equals(cellname.toLowerCase().trim())) {
                            fieldHash.set(fields[j], cells[i].getColumn()
                                    + "");
                            haveField = true;
                        }
                    }
                }
            }
            if (haveField)
                break;
        }
        if (!haveField) { // 如果没有找到字段那么结果集清空
            fieldHash = null;
            return false;
        }
        return true;
    }

    /**
     * 设置当前读取数据的行号
     *
     * @param num
     *            int
     */
    public void setRowNum(int num) {
        // Sets the cursor used by getCellContents and getRowHash; row 0 is the header and data
        // begins at row 1.
        curRow = num;
    }

    /**
     * 得到当前读取数据的行号
     *
     * @return int
     */
    public int getRowNum() {
        return curRow;
    }

    /**
     * 判断执行到下一行是否超过数量
     *
     * @return boolean
     */
    public boolean next() {
        // The cursor is advanced before the check, so from the initial row 0 the first call lands
        // on row 1, the first data row; while (next()) visits rows 1 to rowCount-1.
        curRow++;
        if (curRow >= rowCount)
            return false;
        else
            return true;
    }

    /**
     * 取指定列的值
     *
     * @param colNum
     * @return
     */
    public String getCellContents(int colNum) {
        String returnStr = "";
        // Outside 0..rowCount-1 the result is an empty string rather than a library error; colNum
        // itself is not checked.
        if ((curRow >= 0) && (curRow < rowCount)) {
            returnStr = sheet.getCell(colNum, curRow).getContents();
        }
        return returnStr;
    }

    /**
     * 得到当前row的hash
     *
     * @param field
     *            String[] 字段数组形式
     * @param keyField
     *            String 主键字段名
     * @return MyHash
     */
    public MyHash getRowHash(String[] field, String keyField) {
        // fieldHash is built on first use and then kept, so later calls reuse the first column
        // matches even if a different field array is passed.
        if ((fieldHash == null) && (!putFieldToHash(field, keyField)))
            return null;
        Cell cell = null;
        MyHash hashValue = new MyHash();
        boolean ifHaveValue = false;
        // The loop runs one step past the field array, and the last pass reads the key column, so
        // the result holds every field plus keyField. A field with no matched column, or with a
        // column past the sheet width, gets an empty string.
        for (int i = 0; i <= field.length; i++) {
            int col;
            if (i == field.length)
                col = IncString.formatNull(fieldHash.get(keyField.trim()), -1);
            else
                col = IncString.formatNull(fieldHash.get(field[i].trim()), -1);
            String content = "";
            if ((col >= 0) && (col < sheet.getColumns())) {
                cell = sheet.getCell(col, curRow);
                content = cell.getContents().trim();
                ifHaveValue = true;
            }
            hashValue.set(i == field.length ? keyField : field[i], content);
        }

        return hashValue;
    }

    /**
     * 利用回调函数逐行读取数据
     *
     * @param rowlistener
     * @throws Exception
     */
    public void parseExcel(ReadRowListener rowlistener) throws Exception {
        Cell[] cells = null;
        try {
            String[] fields = rowlistener.getColNames();
            // The key column only has to match here; it is read into values only if it is also
            // listed in getColNames.
            if (!putFieldToHash(fields, rowlistener.getPrimaryKeyColName())) {
                throw new Exception("没有匹配的主键列：" + rowlistener.getPrimaryKeyColName() + "！");
            }
            int rowLen = sheet.getRows();
            int colLen = sheet.getColumns();
            int fieldLen = fields.length;
            // One array is reused for every row, so its contents are overwritten on the next row;
            // a listener that keeps values must copy them.
            String[] values = new String[fieldLen];
            for (int row = 1; row < rowLen; row++) {
                for (int col = 0; col < fieldLen; col++) {
                    String val = "";
                    int colnum = IncString.formatNull(fieldHash.get(fields[col]), -1); // 取得字段名对应的列
                    cells = sheet.getRow(row);
                    // The bound uses this row's own cell array, which can be shorter than the
                    // sheet width, so missing trailing cells yield an empty string.
                    if ((colnum >= 0) && (colnum < cells.length)) {
                        val = IncString.formatNull(cells[colnum].getContents()).trim(); // 字段对应的数据
                    }
                    values[col] = val;// 把值设置到数组中
                }
                rowlistener.onRow(values); // 相当于一行完了
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // The workbook is closed whether the rows succeed or fail, including when no key
            // column matches.
            close();
        }
    }

    /**
     * 根据传入的string[] 读出每列对应的数据保存到String[][]
     *
     * @param fields
     *            String[]
     * @param keyField
     *            String
     * @return String[][]
     */
    public String[][] getDataToArr(String[] fields, String keyField) {
        Cell[] cells = null;
        int count = sheet.getRows();
        int len = sheet.getColumns();
        if (!putFieldToHash(fields, keyField))
            return new String[0][0];
        // 去除title行
        String[][] values = new String[count - 1][fields.length];
        for (int i = 0; i < fields.length; i++) {
            int col = IncString.formatNull(fieldHash.get(fields[i]), -1);
            if ((col >= 0) && (col <= len))
                cells = sheet.getColumn(col);
            for (int j = 0; j < count - 1; j++) {
                // Result row j comes from sheet row j+1; a field with no column, or a column
                // shorter than the sheet, is filled with empty strings.
                values[j][i] = (col >= 0) && (col < len) && (j + 1 < cells.length) ? cells[j + 1]
                        .getContents()
                        : "";
            }

        }
        close();
        return values;
    }

    /**
     * 以二维数组的形式返回数据
     *
     * @return String[][]
     */
    public String[][] getData() {
        if (sheet == null)
            return (String[][]) null;
        int len = sheet.getColumns();
        MyHash hash = new MyHash();

        String[][] returnValues = (String[][]) null;
        List returnValue = new ArrayList();
        // Every row, the header included, is copied into a matrix of rowCount by column count;
        // slots beyond a row's last cell stay null.
        returnValues = new String[rowCount][len];
        for (int i = 0; i < rowCount; i++) {
            Cell[] cells = sheet.getRow(i);
            for (int j = 0; j < cells.length; j++)
                returnValues[i][j] = cells[j].getContents();
            returnValue.add(returnValues);
        }
        close();
        return returnValues;
    }

    /**
     * 返回标题数组
     *
     * @return String[]
     */
    public String[] getHeaders(int rowNum) {
        // Values go through getCelsValues, so date cells come back as yyyy-MM-dd and a cell whose
        // conversion fails is left null.
        if (sheet.getRows() > 0) {
            Cell[] cels = sheet.getRow(rowNum);
            return getCelsValues(cels);
        }
        return new String[0];
    }

    /**
     * Fixed layout: data starts at row 1 and field names sit in row 0, the same rows that
     * putFieldToHash and parseExcel use.
     */
    public int getDataBeginRow() {
        return 1;
    }

    public int getFieldRow() {
        return 0;
    }

    // "Sun Dec 10 00:00:00 CST 2007"
    public static Date formatDate(String CSTstr) throws Exception {
        // Trace for the example above: splitting on spaces gives Sun, Dec, 10, 00:00:00, CST,
        // 2007, and parts 1, 2 and 5 become "Dec-10-2007", which is parsed with English month
        // names. The time part only serves as a format check and the zone is dropped, so the Date
        // is midnight in the default time zone.
        Date returnStr = null;
        String[] arr = Md5.splitOnly(CSTstr, " ");
        if ((arr == null) || (arr[3].indexOf(":") == -1)) {
            throw new Exception("数据格式不正确!! ");
        }
        CSTstr = arr[1] + "-" + arr[2] + "-" + arr[5];
        Date time = null;
        SimpleDateFormat d = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
        try {
            time = d.parse(CSTstr);
            returnStr = time;
        } catch (Exception ex) {
            throw ex;
        }
        return returnStr;
    }

    public static String getCelValue(Cell cel, boolean isDate, int defaultDay)
    throws Exception {
        CellType TP = cel.getType();
        String val = cel.getContents();
        int year, month, day;
        // Date-typed cells are read through their date value, whatever their display format.
        if (TP == jxl.CellType.DATE) { // 以日期方式读取的话
            Date da = ((jxl.DateCell) cel).getDate();
            // The library gives the date at midnight GMT, so it is formatted in GMT.
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd");
            gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            val = gmt.format(da);
        } else if (isDate) {
            // The value must split into two or three parts; anything else is rejected before any
            // part is read.
            String[] arr = Md5.split(val, "\\.-_—/"); // 分隔符 . - _ — /
            int len = arr.length;
            if ((len < 2) || (len > 3))
                throw new Exception("时间数据(" + val + ")格式错误！！ ");
            year = 0;
            month = 0;
            day = 0;
            // defaultDay only fills the day of a two-part value that starts with a four-digit
            // year, and it is raised to 1 if lower.
            if (defaultDay < 1)
                defaultDay = 1;
            /*
             * 首段为四位年份时按 年-月[-日] 解析，缺日取默认日；
             * 否则按 月-年 或 月-日-年 解析
             */
            String newStr = "";
            int tempInt = IncString.formatInt(arr[0]);
            if (tempInt < 0) {
                throw new Exception("时间数据(" + val + ")格式错误！！ ");
            } else if ((tempInt >= 1000) && (tempInt <= 9999)) {
                // Example: "2007.3" gives year 2007, month 3 and the default day, so "2007-03-01"
                // when defaultDay is 1; "2007-3-5" gives "2007-03-05".
                year = tempInt;
                month = IncString.formatInt(arr[1]);
                if ((month > 12) || (month < 1))
                    throw new Exception("时间数据(" + val + ")格式错误！！ ");
                if (len == 3) {
                    day = IncString.formatInt(arr[2]);
                    if ((day > 31) || (day < 1))
                        throw new Exception("时间数据(" + val + ")格式错误！！ ");
                } else {
                    day = defaultDay;
                }
            } else {
                if (len == 2) {
                    year = IncString.formatInt(arr[1]);
                    if ((year < 1000) || (year > 9999))
                        throw new Exception("时间数据(" + val + ")格式错误！！ ");
                    month = IncString.formatInt(arr[0]);
                    if ((month > 12) || (month < 1))
                        throw new Exception("时间数据(" + val + ")格式错误！！ ");
                } else {
                    // Example: "3/15/2007" reads month 3, day 15 and year 2007 and becomes
                    // "2007-03-15".
                    year = IncString.formatInt(arr[2]);
                    if ((year < 1000) || (year > 9999))
                        throw new Exception("时间数据(" + val + ")格式错误！！ ");
                    month = IncString.formatInt(arr[0]);
                    if ((month > 12) || (month < 1))
                        throw new Exception("时间数据(" + val + ")格式错误！！ ");
                    day = IncString.formatInt(arr[1]);
                    if ((day > 31) || (day < 1)) {
                        throw new Exception("时间数据(" + val + ")格式错误！！ ");
                    }
                }
            }
            String s_month = month + "";
            while (s_month.length() < 2) {
                s_month = "0" + s_month;
            }
            String s_day = day + "";
            while (s_day.length() < 2) {
                s_day = "0" + s_day;
            }
            val = year + "-" + s_month + "-" + s_day;
        }
        return val;
    }

    /**
     * Converts with isDate false, so only date-typed cells are reformatted and all other cells
     * keep their displayed text.
     */
    public static String getCelValue(Cell cel) throws Exception {
        String dateValue = "";
        try {
            dateValue = getCelValue(cel, false, 1);
        } catch (Exception ex) {
            throw ex;
        }
        return dateValue;
    }

    public static String[] getCelsValues(Cell[] cels) {
        String[] reValue = new String[cels.length];
        for (int i = 0; i < cels.length; i++) {
            Cell cel = cels[i];
            // A cell whose conversion throws leaves null at its index instead of stopping the rest
            // of the row.
            try {
                reValue[i] = getCelValue(cel);
            } catch (Exception ex) {

            }
        }
        return reValue;
    }

    public static String transDate() {
        return null;
    }

    /**
     * 取得Excel各个模板的交叉字段
     *
     * @param temples
     * @param op
     * @param colNo
     *            int 取字段名称的行编号
     * @reture final MyHash map=new MyHash();<br>
     *         map.set("模板ID","全部交叉字段List");<br>
     *         map.set("1","1,2,3,4,5,6....");<br>
     *         map.set("2","1,2,3...");
     * @throws Exception
     */
    public MyHash getAllSameFields(String[][] temples, BaseDataOP op, int colNo) throws Exception {
        // Header names from row colNo are lowercased, trimmed and stored with "1", and this hash
        // also replaces excelHash, which getDataIndexField reads afterwards. Each template row
        // whose column 0 parses to an id above 0 gets an entry keyed by that id that holds the
        // list from getSameFieldList; other rows are skipped.
        MyHash sameFieldArrHash = new MyHash();
        String[] ExcelCels = getHeaders(colNo); // 取Excel指定行的所有列
        List li = new ArrayList();
        int k = 0;
        // 取不到Excel字段即报错
        if (ExcelCels == null)
            throw new Exception("excel取字段错误！！！ ");
        int Len = ExcelCels.length;

        MyHash ExcelFieldHash = new MyHash(); // Excel所有列全部做成Hash表,做为读取模板字段用于去匹配Excel列

        for (int i = 0; i < Len; i++) {
            String tempField = ExcelCels[i].toLowerCase().trim();
            ExcelFieldHash.set(tempField, "1");
        }
        excelHash = ExcelFieldHash;

        if (temples == null)
            throw new Exception("没有设置模板！！！ ");

        Len = temples.length;
        // 1:循环模板
        for (int i = 0; i < Len; i++) {
            // 2:取模板明细
            int TempleID = IncString.formatInt(temples[i][0]);
            if (TempleID > 0) {// 通过ID取单一模板
                li = getSameFieldList(TempleID, op, ExcelFieldHash); // 取某模板与Excel的交叉字段
                sameFieldArrHash.set(TempleID + "", li);
            }
        }
        return sameFieldArrHash;
    }

    /**
     * 取一个模板与Excel的交叉字段
     *
     * @param templeID
     * @param op
     * @param ExcelFieldHash
     * @return
     * @throws Exception
     */
    private List getSameFieldList(int templeID, BaseDataOP op, MyHash ExcelFieldHash)
    throws Exception {
        // 2:取模板明细
        List l_li = new ArrayList();
        // For each item row, column 6 gives the field name and column 2 the append mode; if the
        // template yields a null item array, the whole call fails.
        String[][] templeItemArr = MonthSalary.getItemArr(templeID, op); // 通过模板取模板细项arr
        if (templeItemArr == null)
            throw new Exception("模板没有设置！！ ");
        for (int j = 0; j < templeItemArr.length; j++) {
            String tempField = templeItemArr[j][6]; // 取细项的列属性
            int appendMode = IncString.formatInt(templeItemArr[j][2]);
            // Key columns and items with append mode 4 are left out. The rest are kept only if the
            // header hash has their name, where header names are stored lowercased and trimmed
            // while the template name is looked up as given.
            if (!(tempField.trim().equals(HrmVar.PrimaryKey))
                    && (appendMode != 4)) 
            {   // 不是主键 取硬匹配列
                String val = ExcelFieldHash.get(tempField);
                if ((val != null) && (val.equals("1"))) { // Excel有该列
                    l_li.add(tempField); // 把该列加入列表
                }
            }
        }

        return l_li;
    }

    /**
     * 关闭打开着的各种对象
     */
    public void close() {
        // Called at the end of parseExcel, getDataToArr and getData, so the sheet should not be
        // read again after those calls.
        if (workbook != null) {
            workbook.close();
        }
    }

    /**
     * Demo run: feeds a fixed local file to parseExcel with a PhoneExlListener and prints any
     * error.
     */
    public static void main(String[] args) {
        try {
            ReadJxl rj = new ReadJxl("D:/gpk/temp/phone.xls");
            rj.parseExcel(new PhoneExlListener(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
