/*
 * Reads and writes meeting-hall rows and meeting-service rows through the inherited query and
 * execute helpers of BaseDataOP. Each SQL statement is built as a string, and single quotes in
 * text input are doubled before it goes into a quoted literal. Hall queries use the table that
 * tab.get resolves for p_hall. Every service method first calls createServiceTable, so the service
 * table exists before it is read or written, and new service ids come from getnextid. getDeptName
 * turns id lists into names, and getOptions turns query rows into HTML option markup for select
 * lists.
 */
package com.hr.meeting;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.TableIndex;
import com.hr.util.tab;

public class Hall
    extends BaseDataOP {

  public Hall(Object pool) {
    super(pool);
  }

  /**
   * Any stored validity other than "0" counts as valid, and a missing row (null from
   * querySingleData) counts as invalid.
   */
  public boolean isValidity(int iHallId) {
    //是否有效
    String sql = "select validity from " + tab.get("p_hall", "runmeeting") +
        " where id='" + iHallId + "'";
    String tmpValue = this.querySingleData("validity", sql);
    if (tmpValue != null) {
      if (tmpValue.equals("0")) {
        return false;
      }
      else {
        return true;
      }
    }
    else {
      return false;
    }
  }

  public String[][] getHallList() {
    //取出所有会议室
    StringBuffer sql = new StringBuffer("");
    // Sorting by validity descending puts valid halls ahead of those set to 0; a null result from
    // queryRowAndCol is returned unchanged.
    sql.append("SELECT id,name,area,location,contain,validity ")
        .append("FROM " + tab.get("p_hall", "runmeeting")+" order by validity desc");
    return queryRowAndCol(sql.toString());
  }

  public String[][] getHallListisUse() {
    //取出所有有效的会议室
    StringBuffer sql = new StringBuffer("");
    sql.append("SELECT id,name ")
        .append("FROM " + tab.get("p_hall", "runmeeting")+" where validity='1'");
    return queryRowAndCol(sql.toString());
  }

  public String[][] getAllHallInfo() {
    //取出所有有效的会议室
    StringBuffer sql = new StringBuffer("");
    sql.append("SELECT id,name,area,location,contain,tel,bNet,bprojection,yuliou1 ")
        .append("FROM " + tab.get("p_hall", "runmeeting")+" where validity='1'");
    // A null query result becomes a zero-length array, so callers can iterate without a null
    // check.
    String[][] sResult = queryRowAndCol(sql.toString());
    if (sResult == null) {
      return new String[0][0];
    }
    return sResult;
  }

  public String[] getHallInfo(String sID) {
    //取出指定的ID的会议室
    StringBuffer sql = new StringBuffer("");
    sql.append("SELECT id,name,area,location,contain,tel,bNet,bprojection,validity,yuliou1 ")
        .append("FROM " + tab.get("p_hall", "runmeeting")+" where id='"+escapeQuote(sID)+"'");
    // The row comes back in the column order id, name, area, location, contain, tel, bNet,
    // bprojection, validity, yuliou1.
    return queryLine(sql.toString());
  }

  public boolean addNewHall(String sName, int iArea, String sLocation, int iContain,
                            String sTel, int bNet, int bProjection, int validity) {
    //增加一个会议室
    sName = str_Replace(sName, "'", "''");
    sLocation = str_Replace(sLocation, "'", "''");
    sTel = escapeQuote(sTel);

    String sql = "";
    // Type 2 leaves id out of the column list so the database supplies it; type 1 asks TableIndex
    // for the next id and inserts it explicitly; for any other type no statement is built.
    if (ConfigInfo.currentDBType == 2) {
      sql = "INSERT INTO " + tab.get("p_hall", "runmeeting") +
          "(name,area,location,";
      sql = sql + "contain,tel,bNet,bProjection,validity)";
      sql = sql + " values('" + sName + "','" + iArea + "','" + sLocation +
          "',";
      sql = sql + "'" + iContain + "','" + sTel + "','" + bNet + "','" +
          bProjection + "','" + validity + "')";
    }
    else if (ConfigInfo.currentDBType == 1) {
      TableIndex index = new TableIndex(pool);
      int MaxId = index.getOkMaxID(tab.get("p_hall", "runmeeting"),
                                   "runmeeting", "id");
      sql = "INSERT INTO " + tab.get("p_hall", "runmeeting") +
          "(id,name,area,location,";
      sql = sql + "contain,tel,bNet,bProjection,validity)";
      sql = sql + " values('" + MaxId + "','" + sName + "','" + iArea + "','" +
          sLocation + "',";
      sql = sql + "'" + iContain + "','" + sTel + "','" + bNet + "','" +
          bProjection + "','" + validity + "')";
    }
    return this.ExecSql(sql);
  }

  /**
   * Overwrites every editable column of the hall with the given id, including validity, so callers
   * must pass the current values of fields they do not mean to change.
   */
  public boolean updateHall(int iHallId, String sName, int iArea,
                            String sLocation, int iContain, String sTel,
                            int bNet, int bProjection, int bValidity) {
    //更新会议室
    sName = str_Replace(sName, "'", "''");
    sLocation = str_Replace(sLocation, "'", "''");
    sTel = escapeQuote(sTel);
    String sql = "update " + tab.get("p_hall", "runmeeting") + " set name='" +
        sName +
        "',area='" +
        iArea + "',location='" + sLocation + "',";
    sql = sql + "contain='" + iContain + "',tel='" + sTel + "',bNet='" + bNet +
        "',bProjection='" + bProjection + "',validity='" + bValidity + "'";
    sql = sql + " where id='" + iHallId + "'";
    return this.ExecSql(sql);
  }

  public boolean delHall(int iHallId) {
    //只置为无效,不删除记录
    String sql = "update " + tab.get("p_hall", "runmeeting")+" set validity=0";
    sql = sql + " where id='" + iHallId + "'";
    return this.ExecSql(sql);
  }

  public void delHalls(String[] sHallId) {
    //删除没有会议使用的会议室
    String sql = "";
    // Each id is handled on its own: a hall still named by any row in the meeting table is
    // skipped, otherwise its row is removed; results of ExecSql are not reported since the method
    // returns nothing.
    for (int i = 0; i < sHallId.length; i++) {
      String[][] Meets = this.queryRowAndCol("select id from " +
          tab.get("p_meeting", "runmeeting") + " where hall='" +
          escapeQuote(sHallId[i]) + "'");
      if (Meets.length > 0) {
        continue;
      }

      sql = "delete " + tab.get("p_hall", "runmeeting") + " where id='" +
          escapeQuote(sHallId[i]) + "'";
      ExecSql(sql);
    }

  }

  /**
   * Public wrapper over IncString.str_Replace, used throughout the class for quote doubling.
   */
  public String str_Replace(String str, String oldS, String newS) {
    return IncString.str_Replace(str, oldS, newS);
  }

  //转义单引号,null原样返回
  private String escapeQuote(String str) {
    return str == null ? null : str_Replace(str, "'", "''");
  }

  //逗号分隔的ID转为带引号的列表
  private String quoteIdList(String ids) {
    // For example "3, 7" splits into "3" and " 7", each is trimmed, escaped and quoted, giving
    // '3','7' for use inside an IN list.
    String[] parts = ids.split(",");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append("'").append(escapeQuote(parts[i].trim())).append("'");
    }
    return sb.toString();
  }

  /**
   * Expects name, deptid and by1 in that order; a null or shorter array is ignored, but only after
   * the table check has run.
   */
  public void addMeetingService(String value[]) {
    createServiceTable();
    if (value == null) {
      return;
    }
    if (value.length < 3) {
      return;
    }

    String sql = "insert into " + tab.get("p_MeetingService", "runmeeting") +
        "(id,name,deptid,by1)values('" + getnextid() + "','" +
        escapeQuote(value[0]) + "','" + escapeQuote(value[1]) + "','" +
        escapeQuote(value[2]) + "')";
    ExecSql(sql);
  }

  /**
   * Uses the same three-value layout as addMeetingService and matches the row by id.
   */
  public void updateMeetingService(String id, String value[]) {
    createServiceTable();
    if (value == null) {
      return;
    }
    if (value.length < 3) {
      return;
    }

    String sql = "update " + tab.get("p_MeetingService", "runmeeting") +
        "  set name='" + escapeQuote(value[0]) + "',deptid='" +
        escapeQuote(value[1]) + "',by1='" + escapeQuote(value[2]) +
        "' where id='" + escapeQuote(id) + "'";
    ExecSql(sql);
  }

  public void delMeetingService(String id) {
    createServiceTable();
    String sql = "delete " + tab.get("p_MeetingService", "runmeeting") +
        " where id='" + escapeQuote(id) + "'";
    ExecSql(sql);
  }

  public String[] getOneMeetingService(String id) {
    createServiceTable();
    String sql = "select id,name,deptid,by1 from " +
        tab.get("p_MeetingService", "runmeeting") + " where id='" +
        escapeQuote(id) + "'";
    // A missing row gives an empty array; otherwise the values pass through IncString.formatNull.
    String value[] = queryLine(sql);
    if (value == null) {
      return new String[0];
    }
    return IncString.formatNull(value);
  }

  public String[][] getAllMeetingService() {
    createServiceTable();
    String sql = "select id,name,deptid,by1 from " +
        tab.get("p_MeetingService", "runmeeting");
    String value[][] = queryRowAndCol(sql);
    if (value == null) {
      return new String[0][0];
    }
    return value;
  }

  public String[][] getAllMeetingService(String meetid) {
    createServiceTable();
    // Matches services whose by1 holds the meeting id between commas, such as ",5,9,": meetid 5
    // matches it, but 15 does not. Services with empty or null by1 are returned for every meeting.
    String sql = "select id,name,deptid,by1 from " +
        tab.get("p_MeetingService", "runmeeting") + " where by1 like '%," +
        escapeQuote(meetid) + ",%' or by1='' or by1 is null";
    String value[][] = queryRowAndCol(sql);
    if (value == null) {
      return new String[0][0];
    }
    return value;
  }

  /**
   * Takes the current maximum id and adds one; a negative value from formatInt is raised to 0
   * first, so the result is at least 1, and a maximum of 12 gives 13.
   */
  public int getnextid() {
    String sql = "Select max(id) from " +
        tab.get("p_MeetingService", "runmeeting");
    int id = IncString.formatInt(querySingleData(1, sql));
    if (id < 0) {
      id = 0;
    }
    id++;
    return id;
  }

  public String getDeptName(String id) {
    if (id == null || id.length() == 0) {
      return "";
    }
    String sql = "";
    //大于10000或多个ID时按用户查询,否则按部门查询
    if (IncString.formatInt(id) > 10000 || id.indexOf(",") > 0) {
      // Example: "10005" or "3,8" queries userinfo through an IN list built by quoteIdList, while
      // "42" queries deptinfo; a comma at position 0 does not count as a list.
      sql = "select name from " + tab.get("userinfo", "runadmin") +
          " where id in(" + quoteIdList(id) + ")";
    }
    else {
      sql = "select name from " + tab.get("deptinfo", "runadmin") +
          " where id='" + escapeQuote(id) + "'";
    }
    // Names from all matching rows are joined with commas, and the comma added before the first
    // name is stripped afterwards.
    String value[][] = queryRowAndCol(sql);
    String str = "";
    for (int i = 0; i < value.length; i++) {
      str = str + "," + value[i][0];
    }
    if (str.startsWith(",")) {
      str = str.substring(1);
    }
    return str;
  }

  /**
   * Creates the service table only when ifExistsTab reports it absent; id is the primary key, so
   * getnextid has to yield unused values.
   */
  public void createServiceTable() {
    String tablename = tab.get("p_MeetingService", "Runmeeting");
    if (ifExistsTab("p_MeetingService", "runmeeting") == false) {
      String sql = "";
      sql = "CREATE TABLE " + tablename + " (" +
          "id int NOT NULL ," +
          "name varchar (50)  ," +
          "deptid varchar (50)  ," +
          "by1 varchar (50)  ," +
          "by2 varchar (50)  ," +
          "by3 varchar (50)  ," +
          "by4 varchar (50),  " +
          " PRIMARY KEY(id))";
      ExecSql(sql);
    }
  }

  /**
   * Builds one option per row from the chosen value and text columns, HTML-encoding both, and
   * marks selected the row whose value column equals value. value must not be null, since equals
   * is called on it.
   */
  public String getOptions(String v[][], int valueColumn, int textColumn,
                           String value) {
    String str = "";
    for (int i = 0; i < v.length; i++) {
      String onselected = "";
      if (value.equals(v[i][valueColumn])) {
        onselected = "selected";
      }
      str += "<option " + onselected + " value='" + Parm.htmlEncode(v[i][valueColumn]) +
          "' >" + Parm.htmlEncode(v[i][textColumn]) + "</option>";
    }
    return str;
  }

  /**
   * Prints whether the service table exists, using the shared connection pool.
   */
  public static void main(String[] args) {
    Object pool = ConnectionPool.getPool();
    Hall ah = new Hall(pool);
    System.out.println(ah.ifExistsTab("p_MeetingService", "runmeeting"));

  }
}
