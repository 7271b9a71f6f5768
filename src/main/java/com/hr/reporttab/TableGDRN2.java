/*
 * Counts people from one query over a user table, grouped by post code and by education level, and
 * serves each count as a string for one cell of a fixed grid. The constructor runs the query and
 * passes each result record to countRecord, which adds to counters in Row objects held in rowMap.
 * Those rows are keyed by three summary keys or by the record's own post code. getCellValue turns
 * a grid row number into a map key and a column number into one counter. The four bound getters
 * return fixed numbers whose spans, 12 rows and 13 columns, match the cases of getCellValue's two
 * switches.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

import java.util.Properties;

public class TableGDRN2 extends CellDataAbstract {

  /**
   * Used as a plain map from key to Row. It holds the three summary rows plus one row for each
   * distinct post code seen.
   */
  private Properties rowMap = new Properties();
  private BaseDataOP dataOp = null;

  private String zgzsKey = "zgzs";
  private String jsgwKey = "jsgw";
  private String scgwKey = "scgw";

  public TableGDRN2() {
    // pool comes from CellDataAbstract, and dataOp must be set before initData runs the query.
    dataOp = new BaseDataOP(pool);
    this.initData();
  }

  private void initData() {
    // The column order here fixes the indexes countRecord reads: 0 is the post code, 1 the
    // education code, 2 the code tested against "BS88".
    String sql = "select " + SQLConstant.HV + "," + SQLConstant.AM + "," + SQLConstant.BS +
                 " from " + tab.get("UserInfo", "RunAdmin") + " u";

    String[][] value = dataOp.queryRowAndCol(sql);

    int len = value.length;

    // The summary rows must exist before the loop, because countRecord fetches and increments them
    // without a null check. With no records, every counter stays zero.
    rowMap.put(zgzsKey, new Row());
    rowMap.put(jsgwKey, new Row());
    rowMap.put(scgwKey, new Row());

    for (int i = 0; i < len; i++) {
      this.countRecord(value[i]);
    }

  }

  public String getCellValue(int row, int col) {
    String key = "";
    Row rowdata = null;
    int value = 0;

    // Rows 1, 2 and 7 read summary rows; the others read literal post codes. A row number outside
    // 1 to 12 leaves key as "", which finds no Row.
    switch (row) {
      case 1:
        key = zgzsKey;
        break;
      case 2:
        key = jsgwKey;
        break;
      case 3:
        key = "HV101";
        break;
      case 4:
        key = "HV102";
        break;
      case 5:
        key = "HV103";
        break;
      case 6:
        key = "HV104";
        break;
      case 7:
        key = scgwKey;
        break;
      case 8:
        key = "HV201";
        break;
      case 9:
        key = "HV202";
        break;
      case 10:
        key = "HV203";
        break;
      case 11:
        key = "HV3";
        break;
      case 12:
        key = "HV9";
        break;
    }
    rowdata = (Row) rowMap.get(key);
    // A post code with no records, or an unknown key, gets a zeroed Row, so every column of that
    // grid row comes back blank.
    if (rowdata == null) {
      rowdata = new Row();
    }

    switch (col) {
      case 1:
        value = rowdata.getSum();
        break;
      case 2:
        value = rowdata.getBoshi();
        break;
      case 3:
        value = rowdata.getBoshi_qrz();
        break;
      case 4:
        value = rowdata.getShuoshi();
        break;
      case 5:
        value = rowdata.getShuoshi_qrz();
        break;
      case 6:
        value = rowdata.getBengke();
        break;
      case 7:
        value = rowdata.getBengke_qrz();
        break;
      case 8:
        value = rowdata.getZhuanke();
        break;
      case 9:
        value = rowdata.getZhuanke_qrz();
        break;
      case 10:
        value = rowdata.getZhongzhuan();
        break;
      case 11:
        value = rowdata.getJixiao();
        break;
      case 12:
        value = rowdata.getGaozhong();
        break;
      case 13:
        value = rowdata.getChuzong();
        break;
    }

    // A zero count is shown as an empty cell. A count of 3 gives "3".
    return value == 0 ? "" : String.valueOf(value);
  }

  /**
   * Each record adds 1 to sum in the total row, in at most one group row, and in its own post code
   * row. It also adds 1 to exactly one education counter in each of those rows.
   */
  private void countRecord(String[] value) {
    // Unlike the other two columns, this value is used as is. It must be non-null for startsWith
    // and for use as a Properties key.
    String postcode = value[0];

    Row zgzsrow = (Row) rowMap.get(zgzsKey);
    zgzsrow.setSum(1);

    Row jsgw_scgw = null;

    // For example, "HV101" starts with "HV10" and counts in the jsgw row. "HV3" matches neither
    // prefix, so jsgw_scgw stays null and only the total row and its own row change.
    if (postcode.startsWith("HV10")) {
      jsgw_scgw = (Row) rowMap.get(jsgwKey);
      jsgw_scgw.setSum(1);
    } else if (postcode.startsWith("HV20")) {
      jsgw_scgw = (Row) rowMap.get(scgwKey);
      jsgw_scgw.setSum(1);
    }
    // An existing row is reused, so several records with the same post code add up in one Row.
    Row row = (Row) rowMap.get(postcode);
    String xlcode = IncString.formatNull(value[1]);
    String xxxs = IncString.formatNull(value[2]);

    if (row == null) {
      row = new Row();
    }
    // The education code is compared with exact equals, so any code not listed below falls to the
    // last else.
    if (xlcode.equals("AM10")) {
      row.setBoshi(1);
      zgzsrow.setBoshi(1);
      if (jsgw_scgw != null) {
        jsgw_scgw.setBoshi(1);
      }

      // The full-time counter is counted on top of the level counter, not instead of it. It exists
      // only for the first four levels.
      if (xxxs.equals("BS88")) {
        row.setBoshi_qrz(1);
        zgzsrow.setBoshi_qrz(1);
        if (jsgw_scgw != null) {
          jsgw_scgw.setBoshi_qrz(1);
        }
      }
    } else if (xlcode.equals("AM11") || xlcode.equals("AM19")) {
      row.setShuoshi(1);
      zgzsrow.setShuoshi(1);
      if (jsgw_scgw != null) {
        jsgw_scgw.setShuoshi(1);
      }
      if (xxxs.equals("BS88")) {
        row.setShuoshi_qrz(1);
        zgzsrow.setShuoshi_qrz(1);
        if (jsgw_scgw != null) {
          jsgw_scgw.setShuoshi_qrz(1);
        }
      }
    } else if (xlcode.equals("AM21") || xlcode.equals("AM28") ||
               xlcode.equals("AM29") || xlcode.equals("AM2A")) {
      row.setBengke(1);
      zgzsrow.setBengke(1);
      if (jsgw_scgw != null) {
        jsgw_scgw.setBengke(1);
      }
      if (xxxs.equals("BS88")) {
        row.setBengke_qrz(1);
        zgzsrow.setBengke_qrz(1);
        if (jsgw_scgw != null) {
          jsgw_scgw.setBengke_qrz(1);
        }
      }
    } else if (xlcode.equals("AM31") || xlcode.equals("AM38") ||
               xlcode.equals("AM39")) {
      row.setZhuanke(1);
      zgzsrow.setZhuanke(1);
      if (jsgw_scgw != null) {
        jsgw_scgw.setZhuanke(1);
      }
      if (xxxs.equals("BS88")) {
        row.setZhuanke_qrz(1);
        zgzsrow.setZhuanke_qrz(1);
        if (jsgw_scgw != null) {
          jsgw_scgw.setZhuanke_qrz(1);
        }
      }
    } else if (xlcode.equals("AM41") || xlcode.equals("AM42") ||
               xlcode.equals("AM48") || xlcode.equals("AM49")) {
      // The lower levels have no full-time counter, so the third column is ignored here.
      row.setZhongzhuan(1);
      zgzsrow.setZhongzhuan(1);

      if (jsgw_scgw != null) {
        jsgw_scgw.setZhongzhuan(1);
      }
    } else if (xlcode.equals("AM51") || xlcode.equals("AM59")) {
      row.setJixiao(1);
      zgzsrow.setJixiao(1);
      if (jsgw_scgw != null) {
        jsgw_scgw.setJixiao(1);
      }
    } else if (xlcode.equals("AM61") || xlcode.equals("AM62") ||
               xlcode.equals("AM63") || xlcode.equals("AM68") ||
               xlcode.equals("AM69")) {
      row.setGaozhong(1);
      zgzsrow.setGaozhong(1);

      if (jsgw_scgw != null) {
        jsgw_scgw.setGaozhong(1);
      }
    } else {
      // Any education code that matches none of the lists above is counted here.
      row.setChuzong(1);
      zgzsrow.setChuzong(1);

      if (jsgw_scgw != null) {
        jsgw_scgw.setChuzong(1);
      }
    }
    // This sum is added after the branch, while the total and group sums were added at the start.
    row.setSum(1);
    // The put is needed when the row was just created. For an existing row it stores the same
    // object again.
    rowMap.put(postcode, row);
  }

  /**
   * Per-key counters. Every setter adds its argument rather than assigning it, so setX(1) counts
   * one record.
   */
  class Row {

    private int sum = 0; //总记录
    private int boshi = 0; //博士
    private int boshi_qrz = 0; //博士人员全日制
    private int shuoshi = 0; //硕士
    private int shuoshi_qrz = 0; //硕士人员全日制
    private int bengke = 0; //本科
    private int bengke_qrz = 0; //本科人员全日制
    private int zhuanke = 0; //专科
    private int zhuanke_qrz = 0; //专科人员全日制
    private int zhongzhuan = 0; //中专
    private int jixiao = 0; //技校
    private int gaozhong = 0; //高中
    private int chuzong = 0; //初中

    public int getGaozhong() {
      return gaozhong;
    }

    public void setGaozhong(int gaozhong) {
      this.gaozhong += gaozhong;
    }

    public int getShuoshi() {
      return shuoshi;
    }

    public void setShuoshi(int shuoshi) {
      this.shuoshi += shuoshi;
    }

    public int getShuoshi_qrz() {
      return shuoshi_qrz;
    }

    public void setShuoshi_qrz(int shuoshi_qrz) {
      this.shuoshi_qrz += shuoshi_qrz;
    }

    Row() {
    }

    public int getSum() {
      return sum;
    }

    /**
     * For example, with sum at 2, setSum(1) leaves 3.
     */
    public void setSum(int sum) {
      this.sum += sum;
    }

    public int getZhongzhuan() {
      return zhongzhuan;
    }

    public void setZhongzhuan(int zhongzhuan) {
      this.zhongzhuan += zhongzhuan;
    }

    public int getZhuanke() {
      return zhuanke;
    }

    public void setZhuanke(int zhuanke) {
      this.zhuanke += zhuanke;
    }

    public int getZhuanke_qrz() {
      return zhuanke_qrz;
    }

    public void setZhuanke_qrz(int zhuanke_qrz) {
      this.zhuanke_qrz += zhuanke_qrz;
    }

    public int getBengke() {
      return bengke;
    }

    public void setBengke(int bengke) {
      this.bengke += bengke;
    }

    public void setBengke_qrz(int bengke_qrz) {
      this.bengke_qrz += bengke_qrz;
    }

    public int getBengke_qrz() {
      return bengke_qrz;
    }

    public int getBoshi() {
      return boshi;
    }

    public int getBoshi_qrz() {
      return boshi_qrz;
    }

    public void setBoshi(int boshi) {
      this.boshi += boshi;
    }

    public void setBoshi_qrz(int boshi_qrz) {
      this.boshi_qrz += boshi_qrz;
    }

    public int getChuzong() {
      return chuzong;
    }

    public void setChuzong(int chuzong) {
      this.chuzong += chuzong;
    }

    public int getJixiao() {
      return jixiao;
    }

    public void setJixiao(int jixiao) {
      this.jixiao += jixiao;
    }

  }

  /**
   * Together with getEndRow's 20, this spans 12 rows, one for each row case in getCellValue.
   */
  public int getBeginRow() {
    return 9;
  }

  /**
   * Together with getEndCol's 15, this spans 13 columns, one for each column case.
   */
  public int getBeginCol() {
    return 3;
  }

  public int getEndRow() {
    return 20;
  }

  public int getEndCol() {
    return 15;
  }
}
