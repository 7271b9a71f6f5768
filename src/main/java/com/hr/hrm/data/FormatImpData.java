/*
 * Prepares an Excel sheet for import: the constructor opens it through WriteJxl, finds the title
 * row and maps each space-stripped title to its column in CnFieldToCol. writeKey reads name,
 * identifier and primary key triples from the database through Key, matches them to sheet rows by
 * name and identifier, and writes each match's primary key into a key column it appends when the
 * title lacks one. writeTime rewrites chosen date columns into a standard form. Per-row problems
 * are gathered in writeKeydbErrorInfo and writeTimedbErrorInfo rather than thrown, and nothing
 * reaches the file until close saves it.
 */
package com.hr.hrm.data;

import com.hr.hrm.HrmVar;
import com.hr.hrm.excel.ReadJxl;
import com.hr.hrm.excel.WriteJxl;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.io.File;

import jxl.Cell;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;

/**
 * excel 文件中的数据预处理 1.设定Excel 的Rs中"识别码" 2.根据"识别码"设定Excel的Rs中"主键"
 * 3.统一日期的格式
 */

public class FormatImpData {

  /**
   * Defaults until locateTitleRow sets the title row and makes the data start on the row right
   * after it.
   */
  int cnFieldRow = 0, dataFieldRow = 1;

  String[] cnField = null;

  WriteJxl WJ = null;

  /**
   * Title text with spaces removed maps to its column index as a string; lookups must use the
   * space-free form.
   */
  MyHash CnFieldToCol = new MyHash();

  public String writeKeydbErrorInfo = "";

  public String writeTimedbErrorInfo = "";

  /**
   * Appended after every collected message so the texts can be shown as separate lines.
   */
  public String newNowFlag = "<br>";

  public FormatImpData(String fileName) throws Exception {
    File f = new File(fileName);
    if (!f.exists()) {
      throw new Exception("excel\u6587\u4ef6\u4e0d\u5b58\u5728\uff01\uff01\uff01");
    }
    WJ = new WriteJxl(fileName); // 构造WriteJxl类
    // The shared cell style is set before any write so cells changed later use it.
    WJ.cellStyle.setBackground(Colour.RED);
    WJ.cellStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
    if (WJ == null) {
      f.delete();
      throw new Exception("\u6784\u9020WriteJxl\u5bf9\u8c61\u5931\u8d25\uff01\uff01\uff01");
    }
    // Must run last, since it reads rows through WJ and fills cnField and CnFieldToCol, which
    // every other method depends on.
    locateTitleRow(); // 定位标题行和标题列
  }

  /**
   * 设置Key在title的中文字段和数据的字段
   * 
   * @throws Exception
   */
  public void writeKeyTitle() throws Exception {
    if (WJ == null || cnField == null) {
      throw new Exception("\u6784\u9020\u7684WriteJxl\u4e3a\u7a7a\uff01\uff01\uff01 ");
    }
    // A negative result is treated as the title having no key column.
    int keyCol = IncString.formatInt(CnFieldToCol.get(HrmVar.PrimaryKey)); // 定位Key的位置
    if (keyCol >= 0) {
      CnFieldToCol.set(HrmVar.PrimaryKey, keyCol + "");
    } else {
      // The new key title goes just past the last title cell, e.g. titles in columns 0 to 5 put
      // the key in column 6.
      int col = cnField.length;
      WJ.write(cnFieldRow, col, HrmVar.PrimaryKey); // 在标题列增加Key
      CnFieldToCol.set(HrmVar.PrimaryKey, col + "");
    }
  }

  /**
   * 从XLS中获得数据
   * 
   * @param cnFieldStr
   *          中文列名组
   * @return
   * @throws Exception
   */
  public String[][] getXlsData(String cnFieldStr) throws Exception {
    String[] arr = Md5.splitOnly(cnFieldStr, ","); // 分解基本字段表，中间有,的都要分開
    if (arr == null || arr.length == 0) {
      throw new Exception("\u4e2d\u6587\u5217\u8bbe\u7f6e\u9519\u8bef\uff01\uff01\uff01 ");
    }
    int len = arr.length;
    int[] colArr = new int[len]; // 存放数据库字段取得数据后,对应XLS中的列值
    int dataRows = WJ.getRowCount();
    // Allocates one row more than the loop fills, e.g. titles on row 0 and 10 counted rows give 10
    // rows with 9 filled; the last row keeps null entries, which writeKey skips because its name
    // is null.
    int rowLen = dataRows - dataFieldRow + 1;
    String[][] xlsData = new String[rowLen][len + 1]; // 存放数据库从XLS定位出来即将返回的数据,最后一列放行值
    for (int p = 0; p < len; p++) {
      String tempCn = arr[p].trim();
      // Every requested title must already be in CnFieldToCol, so the key column has to be
      // registered by writeKeyTitle before a key lookup here.
      int col = IncString.formatInt(CnFieldToCol.get(tempCn));
      if (col < 0) {
        throw new Exception("\u4e2d\u6587\u5217[" + tempCn + "]\u5728XLS\u4e2d\u4e0d\u5b58\u5728\uff01\uff01\uff01");
      }
      colArr[p] = col;
    }

    int cur = 0;
    for (int k = dataFieldRow; k < dataRows; k++) { // 从数据行开始
      for (int j = 0; j < len; j++) {
        int col = colArr[j];
        xlsData[cur][j] = WJ.getOneCell(k, col);
      }
      // The sheet row index is stored after the data columns, so with three requested columns it
      // sits at index 3.
      xlsData[cur][len] = k + ""; // 最后一列放行值
      cur++;
    }

    return xlsData;

  }

  /**
   * 从系统中获取已经存在的数据
   * 
   * @param cnFieldStr
   *          中文列名组
   * @return
   */
  public String[][] getDBData(Object pool, String cnFieldStr) throws Exception {
    Key kk = new Key(pool);

    // A blank argument leaves Key with its own column list.
    if (cnFieldStr != null && !cnFieldStr.trim().equals("")) {
      kk.cnFieldStr = cnFieldStr;
    }
    String[][] arr = kk.getUserInfoArr(); // 从数据库中取得
    cnFieldStr = kk.cnFieldStr;
    return arr;
  }

  /**
   * 保存主键到excel中
   * 
   * @param xlsIndexCnField
   *          标识列中文
   * @param isLong
   *          是否是长整形，如果是，去掉后边的.号
   * @throws Exception
   */
  public void writeKey(Object pool, String xlsIndexCnField, boolean isLong) throws Exception {// 两个字段都是中文的
    if (xlsIndexCnField.equals(HrmVar.PrimaryKey)) {
      throw new Exception("\u6807\u8bc6\u5df2\u7ecf\u662f\u4e3b\u952e\uff0c\u4e0d\u7528\u5904\u7406\uff01\uff01\uff01");
    }
    if (xlsIndexCnField.equals("\u59d3\u540d")) {
      throw new Exception("\u6807\u8bc6\u4e0d\u80fd\u662f[\u59d3\u540d]\uff01\uff01\uff01");
    }
    // PrimaryKey放在最后
    String cnFieldStr = "\u59d3\u540d," + xlsIndexCnField + ","
        + HrmVar.PrimaryKey; // 如：姓名，工号，主键
    // 先把Key的列加上
    writeKeyTitle();

    // 从系统中获取已经存在数据
    String[][] sourceDBArr = getDBData(pool, cnFieldStr); // System Base Data

    // 从XLS中获取已经存在数据 excelArr=从excel里导的数据，比普通的多了一维
    String[][] excelArr = getXlsData(cnFieldStr); // XLS Base Data
    // sourceDBArr excelArr 得到的数据如：{姓名,工号,主键}行值
    // 把系统(除主键)和单位填写的工号进行对应，得到主键在单位中工号
    // 保存数据：键为"姓名_工号"，值为主键
    String dbErrorInfo = "";
    // 系统数据和excel数据的比对
    MyHash dbValue = new MyHash(); // 保存数据

    for (int r = 0; r < sourceDBArr.length; r++) {
      String name = sourceDBArr[r][0]; // 姓名
      String xlsIndex = sourceDBArr[r][1]; // 单位的工号
      String primaryIndex = sourceDBArr[r][2]; // key值

      // Database rows without a name are skipped silently; missing identifier or key is reported
      // but does not stop the run.
      if (name == null || name.trim().equals("")) {
        continue;
      }
      if (xlsIndex == null || xlsIndex.trim().equals("")) {
        dbErrorInfo += "[" + name + "]\u672a\u8bbe\u7f6e[" + xlsIndexCnField + "];" + newNowFlag;
        continue;
      }
      if (primaryIndex == null || primaryIndex.trim().equals("")) {
        dbErrorInfo += "[" + name + "]" + xlsIndexCnField
            + "\u4e3a[" + xlsIndex + "]\u7684[" + HrmVar.PrimaryKey
            + "]\u672a\u8bbe\u7f6e;" + newNowFlag;
        continue;
      }
      String tempSign = name + "_" + xlsIndex;
      // Two database rows with the same name and identifier abort the whole run, since the match
      // would be ambiguous.
      if (!dbValue.get(tempSign).equals("")) {
        throw new Exception("[" + name + "(" + xlsIndexCnField
            + ":" + xlsIndex + ")]\u5b9a\u4e49\u91cd\u590d\uff01\uff01\uff01\r\n" + newNowFlag);
      }
      dbValue.set(tempSign, primaryIndex); // 形式如xxx_wgh:主键
    }
    int primaryKeyCol = IncString.formatInt(CnFieldToCol.get(HrmVar.PrimaryKey));
    if (primaryKeyCol < 0) {
      throw new Exception("\u4e3b\u952e\u5217\u9519\u8bef\uff01\uff01\uff01");
    }
    for (int k = 0; k < excelArr.length; k++) {
      String name = excelArr[k][0];
      String xlsIndex = excelArr[k][1];

      if (name == null || name.trim().equals("")) {
        continue;
      }
      if (xlsIndex == null || xlsIndex.trim().equals("")) {
        continue;
      }
      // 去掉工号中的小数部分
      if (isLong) {
        // Strips from the last dot, so a numeric cell read as "1001.0" matches a stored "1001".
        int num = xlsIndex.lastIndexOf(".");
        if (num != -1) {
          xlsIndex = xlsIndex.substring(0, num);
        }
      }
      // The sheet name is trimmed here but the database name is not, so only an exact database
      // name matches.
      String tempSign = name.trim() + "_" + xlsIndex;
      String sign = dbValue.get(tempSign);
      if (sign == null || sign.equals("")) {
        dbErrorInfo += tempSign + "\u672a\u5f97\u5230\u503c;" + newNowFlag;
        continue;
      }
      // Index 3 holds the sheet row appended by getXlsData, not a data column.
      int rowNum = IncString.formatInt(excelArr[k][3]);
      if (rowNum < 0) {
        continue;
      }
      // Writes into the original sheet row, so rows that were skipped keep an empty key cell.
      WJ.write(rowNum,
          primaryKeyCol, sign);
    }
    writeKeydbErrorInfo = dbErrorInfo;

  }

  /**
   * 将所有的日期字段统一为标准格式的字符串
   * 
   * @param timeFieldArr
   * @throws Exception
   */
  public void writeTime(String[] timeFieldArr) throws Exception {
    if (timeFieldArr == null || timeFieldArr.length == 0) {
      return;
    }
    // 找到列
    String colStr = "";
    // Unknown date titles are reported and skipped, so the remaining columns are still formatted.
    for (int i = 0; i < timeFieldArr.length; i++) {
      String tempCN = timeFieldArr[i];
      int col = IncString.formatInt(CnFieldToCol.get(tempCN));
      if (col < 0) {
        writeTimedbErrorInfo += tempCN + "\u4e0d\u5b58\u5728,\u9519\u8bef!!!" + newNowFlag;
        continue;
      }
      if (colStr.equals("")) {
        colStr = col + "";
      } else {
        colStr += "," + col;
      }
    }
    // 逐行格式化日期列
    if (!colStr.equals("")) {
      String[] colArr = Md5.split(colStr, ",");

      int dataRows = WJ.getRowCount();
      for (int i = dataFieldRow; i < dataRows; i++) {
        for (int j = 0; j < colArr.length; j++) {
          int col = IncString.formatInt(colArr[j]);
          Cell cel = WJ.getCell(i, col);
          String tempDate = cel.getContents();
          try {
            // Cells are only rewritten when the standard form differs from the text shown in the
            // sheet.
            String stdDate = ReadJxl.getCelValue(cel, true, 1);
            if (stdDate != null && !stdDate.equals(tempDate)) {
              WJ.write(i, col, stdDate);
            }
          } catch (Exception ex) {
            // Reports positions 1-based, e.g. row index 4 and column index 2 give row 5, column 3.
            writeTimedbErrorInfo += (i + 1) + "\u884c" + (col + 1)
                + "\u5217\u7684\u6570\u636e\u65e0\u6cd5\u5904\u7406!!!! " + newNowFlag;
          }
        }
      }

    }// if
  }

  /**
   * 构造中文到字段的映照
   * 
   * @return
   */
  private MyHash buildCnFieldToCol() {
    MyHash getCnFieldToCol = new MyHash();
    if (cnField != null) {
      for (int j = 0; j < cnField.length; j++) {
        String sign = cnField[j];
        // Blank title cells get no entry, so they can never be looked up.
        if (sign == null || sign.trim().equals("")) {
          continue;
        }
        getCnFieldToCol.set(sign, j + "");

      }
    }
    return getCnFieldToCol;
  }

  /**
   * 定位标题行
   */
  private void locateTitleRow() throws Exception {
    boolean isFind = false;
    // Scans the first five rows; the break leaves only the inner loop, so a later matching row
    // overrides an earlier one.
    for (int j = 0; j < 5; j++) {
      String[] tempArr = WJ.getRowData(j);
      if (tempArr != null && tempArr.length > 0) {
        for (int i = 0; i < tempArr.length; i++) {
          String tempS = tempArr[i];
          if (tempS == null || tempS.trim().length() == 0) {
            continue;
          }
          tempS = tempS.trim();
          if (tempS.indexOf(" ") != -1) {
            tempS = allTrim(tempS);
          }

          // A row counts as the title row when any of its cells, with spaces removed, equals the
          // fixed name title or the primary key title.
          if (tempS.equalsIgnoreCase("\u59d3\u540d")
              || tempS.equalsIgnoreCase(HrmVar.PrimaryKey)) { // 标题行须含姓名或主键
            isFind = true;
            cnFieldRow = j;
            break;
          }
        }
      }
    }
    if (isFind) {
      cnField = WJ.getRowData(cnFieldRow);
      cnField = allTrim(cnField);
      dataFieldRow = cnFieldRow + 1;
      CnFieldToCol = buildCnFieldToCol();
    } else {
      throw new Exception("\u5728\u4e09\u884c\u5185\u672a\u627e\u5230\u6807\u8bc6\u5217!!! ");
    }
  }

  public void close() throws Exception {
    // All writes made through WJ stay unsaved until this is called.
    WJ.save();
  }

  /**
   * 去掉所有空格
   * 
   * @param cnField
   * @return
   */
  public static String[] allTrim(String[] cnField) {
    // Changes the given array in place and returns the same array.
    if (cnField == null) {
      return null;
    }
    for (int i = 0; i < cnField.length; i++) {
      cnField[i] = allTrim(cnField[i]);
    }
    return cnField;
  }

  public static String allTrim(String str) {
    // Null or empty input becomes an empty string, so callers never get null back.
    if (str == null || str.length() == 0) {
      return "";
    }
    if (str.indexOf(" ") != -1) {
      // Only the plain space character is removed; tabs and other whitespace stay.
      String[] strArr = Md5.split(str, " ");
      str = "";
      for (int i = 0; i < strArr.length; i++) {
        str += strArr[i];
      }
    }
    return str;
  }

  public static void main(String[] args) throws Exception {
    FormatImpData fd = new FormatImpData("c:\\1.xls");
    // Adds the key column to a sample file, matching on one identifier column, then saves and
    // prints the collected problems.
    fd.writeKey(ConnectionPool.getPool(), "\u793e\u4f1a\u4fdd\u969c\u53f7", true);// 引号内是xls中的字段名称
    fd.close();
    System.err.println(fd.writeKeydbErrorInfo);
  }


}
