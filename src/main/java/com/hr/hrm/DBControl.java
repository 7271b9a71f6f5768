/*
 * Builds and runs DDL for the subset tables described in HRMFieldItem. Each subset parentid maps
 * to table subset_<parentid>, and each item maps to a column named type_field_parentid_objid, with
 * an optional unique constraint named after the column plus "_unique". Create and alter statements
 * are only returned as strings; exec runs them. isHaveUnique and isHaveColumn look up the same
 * names through JDBC metadata. Each database call borrows a connection from the constructor's
 * pool, or from ConnectionPool.getPool() when that is null, and releases it in a finally block.
 */
package com.hr.hrm;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.HighrunConnectionPool;
import com.hr.util.IncString;
import com.hr.util.PoolConfig;
import com.hr.util.PreparedConnection;
import com.hr.util.TempConnectionPool;
import com.hr.util.tab;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBControl{

  /**
   * Used in this class only by getFieldCreateTabSql to read the item definitions.
   */
  BaseDataOP op=null;
  /**
   * Must be a ConnectionPool or null, since each database method casts it; null falls back to the
   * global pool.
   */
  Object pool=null;
  public DBControl(Object pool){
    this.pool=pool;
    op=new BaseDataOP(pool);
  }

  public String getFieldCreateTabSql(int parentid){
      String tablename=tab.get(getTableName(parentid),"runinfo");
      return getFieldCreateTabSql(parentid,tablename);
  }

    /**
     * 根据子集的属性项创建表的创建SQL语句
     * @param parentid int
     * @param destinctTab String
     * @return String
     */
    public String getFieldCreateTabSql(int parentid,String destinctTab) {
      // Reads every item row of the subset; the indexes below follow HRMFieldItem's column order
      // and skip index 0.
      String sql=
      "select * From "+tab.get("HRMFieldItem","runinfo")+" where parentid="+parentid;

      String[][] value=op.queryRowAndCol(sql);
      String tablename = destinctTab;
      sql = "create table " + tablename + "(";
      // DeptId, UserId and id lead every generated table, and id becomes the primary key at the
      // end.
      sql=sql+" DeptId "+ConfigInfo.fieldTypeNumber+"(9),";
      sql=sql+" UserId "+ConfigInfo.fieldTypeNumber+"(9),";
      sql=sql+" id "+ConfigInfo.fieldTypeNumber+"(9)";
      for (int i = 0; i < value.length; i++) {
        int objid=IncString.formatInt(value[i][1]);
        String cname=value[i][2];
        // The stored length is doubled, so a stored 50 becomes varchar(100).
        int fieldLen=IncString.formatInt(value[i][3])*2;
        String fieldType=value[i][4];
        int nullflag=IncString.formatInt(value[i][5]);
        int uniqueflag=IncString.formatInt(value[i][6]);
        String controlType=value[i][7];
        String defalutvalue=value[i][8];
        String appendMode=value[i][9];
        String controlName=getFieldName(parentid,objid,fieldType);
        String fieldattr="";
        if(fieldType.equals("money")){
          // Doubled lengths over 30 drop to 15: stored 20 gives 40, then fieldTypeNumber(15,2); 30
          // or less is kept.
          if(fieldLen>30) fieldLen=15;
          fieldattr=" "+ConfigInfo.fieldTypeNumber+"(" + fieldLen + ",2)";
        }else
          if(fieldType.equals("int")){
            // Over 20 drops to 15, so a stored 11 gives 22 and then 15.
            if(fieldLen>20) fieldLen=15;
            fieldattr=" "+ConfigInfo.fieldTypeNumber+"(" + fieldLen + ")";
          }
          else
          if(fieldType.equals("text")){
            fieldattr=" "+ConfigInfo.fieldTypetext+"";
          }
          else{
          // Any type other than money, int or text becomes varchar of the doubled length.
          fieldattr=" varchar(" + fieldLen + ")";
        }
        // Only a flag of exactly 0 adds not null; any other value leaves the column nullable.
        if(nullflag==0){
          fieldattr=fieldattr+" not null ";
        }
        if(uniqueflag==1){
          // This constraint name is what isHaveUnique looks for and what getAlterTabSql types 4
          // and 5 drop and add.
          fieldattr=fieldattr+" CONSTRAINT "+controlName+"_unique UNIQUE ";
        }
        sql = sql + "," + controlName +fieldattr ;
      }
      sql = sql + ",primary key(id))";
      return sql;
    }

  /**
   * type selects the change: 1 adds the column, 2 changes its definition, 3 drops it, 4 drops its
   * unique constraint, 5 adds that constraint. Any other value returns just "alter table <name>".
   * fieldInfo holds the type, length, null flag and unique flag, converted as in
   * getFieldCreateTabSql.
   */
  public String getAlterTabSql(int type,int parentid,int objid,String[] fieldInfo) {
      String tablename=tab.get(getTableName(parentid),"runinfo");
      String sql="";
      sql = "alter table " + tablename ;
      String fieldType=fieldInfo[0];
      // The column name includes fieldInfo[0], so changing or dropping a column needs the type it
      // was created with.
      String fieldname=getFieldName(parentid,objid,fieldType);
      int fieldLen=IncString.formatInt(fieldInfo[1])*2;
      int nullflag=IncString.formatInt(fieldInfo[2]);
      int uniqueflag=IncString.formatInt(fieldInfo[3]);
      String fieldattr="";
      if(fieldType.equals("money")){
        if(fieldLen>30) fieldLen=15;
        fieldattr=" "+ConfigInfo.fieldTypeNumber+"(" + fieldLen + ",2)";
      }else
        if(fieldType.equals("int")){
          if(fieldLen>20) fieldLen=15;
          fieldattr=" "+ConfigInfo.fieldTypeNumber+"(" + fieldLen + ")";
        }
        else
        if(fieldType.equals("text")){
          fieldattr=" "+ConfigInfo.fieldTypetext+"";
        }
        else{
          fieldattr=" varchar(" + fieldLen + ")";
        }
      if(nullflag==0){
          fieldattr=fieldattr+" not null ";
      }
      // The unique clause is added only with a new column; type 2 leaves any constraint as it is.
      if(type==1){
      if(uniqueflag==1){
        fieldattr=fieldattr+" CONSTRAINT "+
        fieldname+"_unique UNIQUE (" + fieldname + ") ";
      }
        sql = sql + " add "+ fieldname +" "+fieldattr;
      }else if(type==2){
        // ConfigInfo.currentDBType 2 uses alter column syntax; every other value uses modify
        // column.
        if(ConfigInfo.currentDBType==2){
           sql = sql + " alter column "+ fieldname +" "+fieldattr;
        }else{
           sql = sql + " modify column "+ fieldname +" "+fieldattr;
        }
      }else if(type==3){
           sql = sql + " drop column "+ fieldname;
      }else if(type==4){
           sql = sql + " drop CONSTRAINT  "+ fieldname+"_unique ";
      }else if(type==5){
           sql = sql + " add CONSTRAINT "+ fieldname+"_unique UNIQUE ("+fieldname+")";
      }
      return sql;
    }

  /**
   * Returns true only when a unique index on fieldName is named fieldName_unique; any exception is
   * swallowed and gives false.
   */
  public boolean isHaveUnique(String dataBaseName,String tabname,String fieldName){
    /**
     * 判断字段是否是唯一属性
     * @param fieldName String
     */
    HighrunConnectionPool conpool = (ConnectionPool) pool;
    if (conpool == null) {
      conpool = ConnectionPool.getPool();
    }
    PreparedConnection pConn = null;
    ResultSet rs= null;
    boolean yes=false;
    try{

        pConn = conpool.getConnection();
        Connection con = pConn.getConnection();
        DatabaseMetaData dbm = con.getMetaData();
        String schema="dbo";
        // For PoolConfig.currentDBType 1, the catalog and table are upper-cased and the schema is
        // the pool user. Otherwise the schema is dbo, and a null database name falls back to
        // ConfigInfo.databaseName.
        if(PoolConfig.currentDBType==1){
          dataBaseName=ConfigInfo.databaseName.toUpperCase();
          schema=PoolConfig.USERNAME.toUpperCase();
          tabname=tabname.toUpperCase();
        }else if(dataBaseName==null){
          dataBaseName=ConfigInfo.databaseName;
        }
        // unique=true limits the rows to unique indexes; approximate=true allows statistics values
        // that are not exact.
        rs=dbm.getIndexInfo(dataBaseName, schema, tabname, true, true);
        while(rs.next()){
          // In getIndexInfo results, column 9 is COLUMN_NAME and column 6 is INDEX_NAME;
          // COLUMN_NAME can be null for statistics rows.
          String fieldValue=rs.getString(9);
          String uniqueName=rs.getString(6);
          if(fieldValue!=null&&fieldValue.equalsIgnoreCase(fieldName)&&uniqueName.equalsIgnoreCase(fieldName+"_unique")){
            yes=true;
            break;
          }
        }
      }catch(Exception err){

      }finally {
       try{
         if(rs!=null)
        rs.close();
       }catch(Exception err){
       }
       if(pConn!=null){
       // Resets the connection's database to ConfigInfo.databaseName before release;
       // TempConnectionPool connections go back through close(conpool).
       conpool.setDatabase(ConfigInfo.databaseName,pConn);
       if(conpool instanceof TempConnectionPool)
        pConn.close(conpool);
        else
        pConn.close();
       }
      }
    return yes;
  }

        /**
         * Uses the same connection handling as isHaveUnique. Returns true when getColumns yields
         * at least one row for the name, and false on any exception.
         */
        public boolean isHaveColumn(String dataBaseName,String tabname,String fieldname1){
    /**
     * 判断表中是否存在该字段
     * @param fieldname1 String
     */
    HighrunConnectionPool conpool = (ConnectionPool) pool;
    if (conpool == null) {
      conpool = ConnectionPool.getPool();
    }
    PreparedConnection pConn = null;
    ResultSet rs= null;
    boolean yes=false;
    try{

        pConn = conpool.getConnection();
        Connection con = pConn.getConnection();
        DatabaseMetaData dbm = con.getMetaData();
        String schema="dbo";
        if(PoolConfig.currentDBType==1){
          dataBaseName=ConfigInfo.databaseName.toUpperCase();
          schema=PoolConfig.USERNAME.toUpperCase();
          tabname=tabname.toUpperCase();
          // The column name goes to getColumns as a pattern rather than through equalsIgnoreCase,
          // so it is upper-cased together with the table.
          fieldname1=fieldname1.toUpperCase();
        }else if(dataBaseName==null){
          dataBaseName=ConfigInfo.databaseName;
        }
        rs=dbm.getColumns(dataBaseName, schema, tabname, fieldname1);
        yes=rs.next();
      }catch(Exception err){

      }finally {
       try{
         if(rs!=null)
        rs.close();
       }catch(Exception err){
       }
       if(pConn!=null){
       conpool.setDatabase(ConfigInfo.databaseName,pConn);
       if(conpool instanceof TempConnectionPool)
        pConn.close(conpool);
        else
        pConn.close();
       }
      }
    return yes;
  }

  public boolean exec(String sql) throws Exception {
      return exec(sql,null);
  }

    /**
     * Binds the value entries in order as strings to parameters 1..n; a null array binds nothing.
     * Returns execute's result, which is true only when the first result is a ResultSet, so DDL
     * and updates give false.
     */
    public boolean exec(String sql,String[] value) throws Exception {
    HighrunConnectionPool conpool = (ConnectionPool) pool;
    if (conpool == null) {
      conpool = ConnectionPool.getPool();
    }
    PreparedConnection pConn = null;
    PreparedStatement pstm = null;
    boolean yes = false;
    try {
      pConn = conpool.getConnection();
      Connection con = pConn.getConnection();
      pstm = con.prepareStatement(sql);
      if(value!=null){
        for(int i=0;i<value.length;i++){
          pstm.setString(i+1,value[i]);
        }
      }
      yes = pstm.execute();
     }
    catch(Exception err){
    // The error is rethrown after the finally block closes the statement and releases the
    // connection.
    throw err;
    }finally {
    if(pstm!=null)
      try {
        pstm.close();
      }catch(Exception err){

      }
      conpool.setDatabase(ConfigInfo.databaseName,pConn);
      if(conpool instanceof TempConnectionPool)
      pConn.close(conpool);
      else
      pConn.close();
    }
    return yes;
  }

  /**
   * For example, type int, parentid 12 and objid 3 give int_field_12_3.
   */
  public static String getFieldName(int parentid,int objid,String type){
    return type+"_field_"+parentid+"_"+objid;
  }

  public static String getTableName(int parentid){
    return "subset_"+parentid;
  }

  /**
   * Prints the add-column statement for a nullable, unique varchar item with stored length 3 in
   * subset 12: column varchar_field_12_1 as varchar(6) with constraint varchar_field_12_1_unique.
   */
  public static void main(String[] args) {
    DBControl dbc=new DBControl(ConnectionPool.getPool());
    String result="";
    String[] fieldInfo=new String[]{
      "varchar","3","1","1"
    };
    result=dbc.getAlterTabSql(1,12,1,fieldInfo);
    System.out.println(result);
  }

}
