/*
 * Keeps a database table in step with a custom table's field configuration, found through a config
 * id. The constructor resolves the table and database names once, and every later method reuses
 * them through tab.get. alertTableStrus compares the configured field rows with the table's actual
 * field rows. It then runs at most one statement per field through toDealWithDifferent, which
 * builds the SQL with getAlterTabSql and checks number lengths with getLenType. updateTableXmlInfo
 * renames changed columns and then saves the edited field XML inside one transaction.
 */
package com.hr.plat.strus;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataItem;
import com.hr.dataAdmin.TableFields;
import com.hr.plat.common.TableBean;
import com.hr.table.AlertTable;
import com.hr.table.Constants;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyTransaction;
import com.hr.util.PreparedConnection;
import com.hr.util.TempConnectionPool;
import com.hr.util.tab;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * 根据自定义表的字段配置信息，建立/修改数据库中对应的表 功能模块：建表＋修改自定义表的字段信息＋修改对应的数据表的字段信息　总共3个功能，一个都不能少　通过传入的configID来确定配置信息和数据库相关表配置信息
 */
public class TableAlert extends HrDB {
  /**
   * 配置信息的ID定义
   */
  private String configId = "-1";

  /**
   * @param pool
   * @param configIDParm
   * @throws Exception
   */
  public TableAlert(Object pool, String configIDParm) throws Exception {
    super(pool);
    configId = configIDParm;
    // The field initializer that sets item to null runs right after super(pool) returns and before
    // this line, so this assignment is the value that survives.
    item = new DataItem(this.getCurPool());
    // getCustomTabAndDB gives the table name at index 0 and the database name at index 1; every
    // later method builds its table reference from these two.
    String[] arr = item.getCustomTabAndDB(configId);
    tableName = arr[0];
    dbName = arr[1];
  }

  /**
   * 数据项目信息的bean定义
   */
  DataItem item = null;
  /**
   * 对应的表明
   */
  private String tableName = null;
  /**
   * 对应的数据库名
   */
  private String dbName = null;

  /**
   * 根据配置信息创建表
   * @param by3sidstr
   * @throws Exception
   */
  public void createTable(String by3sidstr) throws Exception {
    // The configuration string becomes a bean whose standard type rows drive the generated CREATE
    // statement.
    TableBean ta = TableBean.buildTableBean(by3sidstr, this);
    String[][] definedTableStrus = ta.getStandardTypeArr();
    String createSQL = Constants.BuildCreateTabSql(tab.get(tableName, dbName), definedTableStrus);
    myExec(createSQL);
  }

  /**
   * 根据数据项目名删除对应的表
   * @throws Exception
   */
  public void deleteTable()throws Exception {
    // Uses the same tab.get table reference that createTable builds.
    String sql = "drop table " + tab.get(tableName, dbName);
    myExec(sql);
  }

  /**
   * 更新有修改字段名称的表的XML配置信息对应的配置文件
   * @param request HttpServletRequest
   * @param itemId String
   * @throws Exception
   */
  public void updateTableXmlInfo(HttpServletRequest request, String itemId) throws Exception {
    // fieldename and oldfieldename are parallel arrays; the loop below indexes oldfieldename by
    // fieldename's positions, so both must have the same length.
    String[] fieldename = Parm.getValues(request, "fieldename");
    String[] oldfieldename = Parm.getValues(request, "oldfieldename");
    String fieldXml = Parm.getValueStr(request, "tableXML", "");
    MyTransaction trans = new MyTransaction(pool); //开始事物
    try {
      trans.begin();
      PreparedConnection pConn = null;
      try {
        pConn = pool.getConnection();
      }
      catch (SQLException e) {
        throw e;
      }
      catch (NullPointerException e) {
        throw e;
      }
      // The connection is switched to dbName only when it is set and its tab.get name does not
      // start with the running database name; the finally block switches it back before the
      // connection is closed.
      boolean isSetDB = false;
      if (dbName != null && !dbName.equals("")) {
        String LowerRunOfficeName = ConfigInfo.databaseName.toLowerCase();
        String tabN = tab.get("testTab", dbName).toLowerCase();
        if (! (tabN.startsWith(LowerRunOfficeName))) {
          isSetDB = true;
        }
      }
      if (isSetDB) {
        pool.setDatabase(dbName, pConn);
      }
      try {
        // An empty old name marks a field with nothing to rename, and a difference only in case is
        // skipped too; for example old "Amt" and new "amt" issue nothing, while old "amt" and new
        // "total" issue one rename.
        for (int i = 0; i < fieldename.length; i++) {
          if (oldfieldename[i].equals("")) {
            continue;
          }
          if (fieldename[i].equalsIgnoreCase(oldfieldename[i])) {
            continue;
          }
          String modifyColNameSql = AlertTable.getAlertColumnNameSQL(oldfieldename[i], fieldename[i], tableName, dbName);
          pConn.addPreparedStatement(modifyColNameSql);
          pConn.ExecNewUpdate();
        }
      }
      catch (Exception ex_) {
        throw ex_;
      }
      finally {
        if (isSetDB) {
          pool.setDatabase(ConfigInfo.databaseName, pConn);
        }
        // Connections from a TempConnectionPool are closed through the pool, others are closed
        // directly.
        if (pool instanceof TempConnectionPool) {
          pConn.close(pool);
        }
        else {
          pConn.close();
        }
      }
      // 转义单引号，防止拼接到where条件中的SQL注入
      String safeItemId = itemId == null ? null : itemId.replace("'", "''");
      // After the renames have run, the field XML is written as a CLOB into the xmlInfo column of
      // the developing table's row whose id matches itemId.
      trans.addClobStmt("where id=\'" + safeItemId + "\'",
                        CommonParm.getDevelopingTab(), "xmlInfo",
                        fieldXml);
      trans.ExecTrans();
      trans.commit();
    }
    catch (Exception ex) {
      // On any failure the transaction is rolled back, a failed rollback is only logged, and the
      // error is rethrown with its message wrapped.
      try {
        trans.rollback();
      }
      catch (Exception ex2) {
        Log.error(" 无法完成事务回滚" + ex);
      }
      Log.error(ex);
      throw new Exception("保存字段信息错误(" + ex.getMessage() + ")！！ ");
    }
    finally {
      trans.end();
    }
  }

  /**
   * 根据新的配置信息修改数据表和XML文件对应内容
   * @param request HttpServletRequest
   * @throws Exception
   */
  public void modifyTable(HttpServletRequest request) throws Exception {
    // F_by3 carries the configuration string; AlertTable applies the bean's standard type rows to
    // the existing table, given an empty list.
    String by3sid = Parm.getValueStr(request, "F_by3", "");
    MyList na = new MyList();
    TableBean tb = TableBean.buildTableBean(by3sid, this);
    String[][] definedTableStrus = tb.getStandardTypeArr();
    AlertTable alertTable1 = new AlertTable(tableName, dbName, pool);
    alertTable1._ExecTableUpdate(definedTableStrus, na);
  }

  /**
   * 调整一个表的数据内容　根据配置的字段信息和对应的数据表字段信息　调整数据库对应表的内容
   * @throws Exception
   */
  public void alertTableStrus() throws Exception {
    String[][] definedTableStrus = item.getDefinedTableStrus(configId);
    TableFields fields=new TableFields(this.getCurPool());
    String[][] trueTableStrus = fields.getFieldArr(tableName, dbName);
    toDealWithDifferent(definedTableStrus, trueTableStrus);
  }

  /**
   * 格式化长度信息，如果是数字，返回长度范围，如果是整数，长度在18以内，如果是94,2格式，前面的不能大于18
   * @param s_len 输入长度
   * @throws Exception 如果格式非法就返回异常
   * @return int[]
   */
  public int[] getLenType(String s_len) throws Exception {
    // Without a comma the result has one element; with a comma the split must give exactly two
    // parts. Only the precision is capped at 18, and the scale need only be non-negative. For
    // example "10,2" gives {10,2}, and "19" throws.
    int[] i_Arr = new int[1];
    if (s_len.indexOf(",") == -1) {
      int i_len = IncString.formatInt(s_len);
      if (i_len < 0) {
        throw new Exception("长度不是数字！！ ");
      }
      if (i_len > 18) {
        throw new Exception("数字长度太长！！ ");
      }
      i_Arr = new int[1];
      i_Arr[0] = i_len;
    }
    else {
      String[] arr = Md5.splitOnly(s_len, ",");
      if (arr == null || arr.length != 2) {
        throw new Exception("数字长度格式不正确(" + s_len + ")！！ ");
      }
      int i_pre = IncString.formatInt(arr[0]);
      int i_end = IncString.formatInt(arr[1]);
      if (i_pre < 0) {
        throw new Exception("数字长度,号前不是数字！！ ");
      }
      if (i_pre > 18) {
        throw new Exception("数字长度太长！！ ");
      }
      if (i_end < 0) {
        throw new Exception("数字长度,号后不是数字！！ ");
      }
      i_Arr = new int[2];
      i_Arr[0] = i_pre;
      i_Arr[1] = i_end;
    }
    return i_Arr;
  }

  /**
   * 处理两个字段信息数组之间的差异，保持新的设计和旧的真实数据一致
   * @param definedTableStrus String[][]
   * @param trueTableStrus String[][]
   * @throws Exception
   */
  public void toDealWithDifferent(String definedTableStrus[][],
                                  String trueTableStrus[][]) throws Exception {
    if (definedTableStrus == null) {
      throw new Exception("配置文件错误!");
    }
     // When there is no actual structure, the table is created from the configured rows and no
     // per-field comparison runs.
     if (trueTableStrus == null) {
       String createSQL = Constants.BuildCreateTabSql(tab.get(tableName,
           dbName), definedTableStrus);
       myExec(createSQL);
       return;
     }
    MyHash defined_nameTotype = new MyHash();
    MyHash defined_nameToLen = new MyHash();
    MyHash defined_nameToisNull = new MyHash();
    MyHash defined_nameToisKey = new MyHash();
    MyHash defined_nameToJD = new MyHash();
    MyHash true_nameTotype = new MyHash();
    MyHash true_nameToLen = new MyHash();
    MyHash true_nameToisNull = new MyHash();
    MyHash true_nameToisKey = new MyHash();
    MyHash true_nameToJD = new MyHash();
    boolean isSix = false;
    // Actual rows carry decimal places in a sixth element only when the first row has at least
    // six; otherwise every actual scale counts as 0.
    if (trueTableStrus[0] != null && trueTableStrus[0].length >= 6) {
      isSix = true;
    }
    // Each actual attribute is stored in its own map keyed by column name, so configured fields
    // are matched by name and not by position.
    for (int i = 0; i < trueTableStrus.length; i++) {
      String tempN = trueTableStrus[i][0];
      String tempT = trueTableStrus[i][1];
      String tempL = trueTableStrus[i][2];
      String tempNull = trueTableStrus[i][3];
      String tempKey = trueTableStrus[i][4];
      int tempJD = 0;
      if (isSix) {
        tempJD = IncString.formatNull(trueTableStrus[i][5], 0);
      }
      true_nameTotype.set(tempN, tempT);
      true_nameToLen.set(tempN, tempL);
      true_nameToisNull.set(tempN, tempNull);
      true_nameToisKey.set(tempN, tempKey);
      true_nameToJD.set(tempN, tempJD + "");
    }
    int defineTabLen = definedTableStrus.length;
    String sql = "";
    for (int i = 0; i < definedTableStrus.length; i++) {
      sql = "";
      String tempN = definedTableStrus[i][0];
      String tempT = definedTableStrus[i][1];
      String tempTrueT = true_nameTotype.get(tempN);
      String tempL = definedTableStrus[i][2];
      isSix = false;
      int i_pre = -1;
      int i_jd = 0;
      //判断是否设置了小数点后几位
      if (tempT.equals("number")) {
        int i_lenArr[] = getLenType(tempL);
        i_pre = i_lenArr[0];
        tempL = i_pre + "";
        if (i_lenArr.length > 1) {
          i_jd = i_lenArr[1];
        }
      }
      String tempTrueL = true_nameToLen.get(tempN);
      String tempNull = definedTableStrus[i][3];
      String tempTrueNull = true_nameToisNull.get(tempN);
      String tempKey = definedTableStrus[i][4];
      String tempTrueKey = true_nameToisKey.get(tempN);
      int tempJD = i_jd;
      int tempTrueJD = IncString.formatNull(true_nameToJD.get(tempN), 0);
      // Only the first difference found is acted on, checked in this order: an empty actual type
      // (add the column), then type, nullability, key flag, length and scale. For example a
      // configured number "12,2" against an actual length of 12 with scale 0 passes the length
      // check and reaches the scale branch, giving one modify.
      if(tempTrueT.equals("") ) {
	 sql = getAlterTabSql(tab.get(tableName, dbName), 1, definedTableStrus[i]); //add update		  
      }else if (!tempT.equalsIgnoreCase(tempTrueT)) {
        sql = getAlterTabSql(tab.get(tableName, dbName), 2, definedTableStrus[i]); //update
      }
      else if (!tempNull.equals(tempTrueNull)) {
        // Before a column is made not null, the table is queried for any row where it is null or
        // below zero; if such a row exists the change is refused.
        if (tempNull.equals("0")) { //设置为不能为空
          sql = "select " + tempN + " from " + tab.get(tableName, dbName) +
              " where ((" + tempN
              + " is null ) or (" + tempN + "<0))";
          if (myOne(sql) != null) {
            throw new Exception(tempN +
                                "在表中有数据为空，所以不能设置为“不为空”，请手工修改数据库！！");
          }
          sql = this.getAlterTabSql( tab.get(tableName, dbName), 2, definedTableStrus[i]); //update
        }
        else {
          sql = this.getAlterTabSql( tab.get(tableName, dbName), 2, definedTableStrus[i]); //update
        }
      }
      else if (! tempKey.equalsIgnoreCase(tempTrueKey)) {
        // A key flag of 1 adds the unique constraint and any other value drops it; text fields
        // cannot be given one.
        if (tempKey.equals("1")) {
          if(tempT.equalsIgnoreCase("text"))throw new Exception("大文本字段不能为索引！！ "); 
          sql = this.getAlterTabSql( tab.get(tableName, dbName), 5, definedTableStrus[i]); //add key
        }
        else {
          sql = this.getAlterTabSql( tab.get(tableName, dbName), 4, definedTableStrus[i]); //delete key
        }

      }
      else if (! tempL.equalsIgnoreCase(tempTrueL)) {
        sql = this.getAlterTabSql( tab.get(tableName, dbName), 2, definedTableStrus[i]); //update
      }
      else if (tempJD != tempTrueJD && tempT.equals("number")) {
        sql = this.getAlterTabSql( tab.get(tableName, dbName), 2, definedTableStrus[i]); //update
      }
      // Each field's statement runs as soon as it is built, so a failure on a later field leaves
      // earlier changes applied.
      try {
        if (! sql.equals("")) {
          myExec(sql); //更新表结构
        }
      }
      catch (Exception ex) {
        Log.error(ex);
        throw ex;
      }
    }
  }

  /**
   * 修改表结构方法
   * @param tablename String
   * @param type int 更新的类型：1代表新增字段，2代表修改字段，3代表删除字段，4:取消唯一索引含义 5:设置唯一索引
   * @param fieldInfo String[]
   * @throws Exception
   * @return String
   */
  public String getAlterTabSql(String tablename, int type, String[] fieldInfo) throws
      Exception {
    // Type codes are 1 add, 2 alter, 3 drop, 4 drop unique and 5 add unique. For example {amt,
    // number, "10,2", "0", "0"} with type 2 and currentDBType 2 gives "alter table T alter column
    // amt" followed by the configured number type with (10,2) and not null.
    String sql = "alter table " + tablename;
    String fieldType = fieldInfo[1];
    String fieldname = fieldInfo[0];
    String tempLen = fieldInfo[2];
    int i_len = 0;
    int fieldLen = IncString.formatInt(fieldInfo[2]);
    int nullflag = IncString.formatInt(fieldInfo[3]);
    int uniqueflag = IncString.formatInt(fieldInfo[4]);
    String fieldattr = "";
    if (fieldType.equalsIgnoreCase("number")) {
      int[] i_arr = getLenType(fieldInfo[2]);
      int i_jd = 0;
      fieldLen = i_arr[0];
      if (i_arr.length > 1) {
        i_jd = i_arr[1];
      }
      fieldattr = " " + ConfigInfo.fieldTypeNumber + "(" + fieldLen + ")";
      if (i_jd > 0) {
        fieldattr = " " + ConfigInfo.fieldTypeNumber + "(" + fieldLen + "," +
            i_jd + ")";
      }
    }
    else if (fieldType.equals("int")) {
      fieldattr = " " + ConfigInfo.fieldTypeInt;
    }
    else if (fieldType.equals("text")) {
      fieldattr = " " + ConfigInfo.fieldTypetext;
    }
    else {
      // Any type other than number, int or text becomes varchar of the parsed length.
      fieldattr = " varchar(" + fieldLen + ")";
    }
    // A null flag of 0 means not null. The unique constraint is named after the field plus
    // _unique, so types 4 and 5 address the same constraint.
    if (nullflag == 0) { //if notnull...
      fieldattr += " not null ";
    }
    if (type == 1) { //ADD
      if (uniqueflag == 1) {
        fieldattr += " CONSTRAINT " + fieldname + "_unique UNIQUE (" +
            fieldname + ") ";
      }
      sql += " add " + fieldname + " " + fieldattr;
    }
    else if (type == 2) { //ALTER
      // currentDBType 2 uses the alter column syntax; every other database type uses modify
      // column.
      if (ConfigInfo.currentDBType == 2) {
        sql += " alter column " + fieldname + " " + fieldattr;
      }
      else {
        sql += " modify column " + fieldname + " " + fieldattr;
      }
    }
    else if (type == 3) { //DROP
      sql += " drop column " + fieldname;
    }
    else if (type == 4) { //if delete unique key
      sql += " drop CONSTRAINT  " + fieldname + "_unique ";
    }
    else if (type == 5) {
      sql += " add CONSTRAINT " + fieldname + "_unique UNIQUE (" + fieldname +
          ")";
    }
    return sql;
  }

  /**
   * @param args String[]
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {

  }

}
