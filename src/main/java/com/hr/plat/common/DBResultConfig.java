/*
 * Runs metadata queries through one HrDB made from the given pool: database entries of type 12,
 * table entries of type 121 under a parent id, and the fields of one table.
 */
package com.hr.plat.common;

import com.hr.plat.strus.CommonParm;
import com.hr.util.HrDB;

/**
 *
 * <p>Description: 数据表字段查询服务类</p>
 *
 */
public class DBResultConfig {

  private HrDB hrDb=null;
  public DBResultConfig(Object pool) {
    hrDb=new HrDB(pool);
  }
  public String[][] getAllDBInfo(){
    String sql="SELECT id,cname FROM "+CommonParm.getDevelopingTab()+" WHERE (type = 12)";
    return hrDb.queryRowAndCol(sql);
  }
  public String[][] getDBAllTableInfo(String parentId){
    // quotes are doubled so the id stays inside the string literal
    String safeId=parentId==null?null:parentId.replace("'","''");
    String sql="SELECT id,cname,ename FROM "+CommonParm.getDevelopingTab()+" WHERE parentid='" + safeId + "' and (type = 121)";
    return hrDb.queryRowAndCol(sql);
  }
  /**
   * Each row becomes its index followed by columns 1, 0 and 2 of the source row; e.g. a field
   * {a,b,c} at position 0 becomes {0,b,a,c}. Any failure leaves fields null, and the result is
   * then an empty array.
   */
  public String[][] getTableAllFieldInfo(String tableId){
    String[][] fields=null;
    try{
      fields=TableBean.buildTableBean(tableId,hrDb).getFields();
    }catch(Exception ex){
    }
    int fieldsLen=fields==null?0:fields.length;
    String[][] returnField=new String[fieldsLen][4];
    for (int i = 0; i < fieldsLen; i++) {
     returnField[i][0]=String.valueOf(i);
     returnField[i][1]=fields[i][1];
     returnField[i][2]=fields[i][0];
     returnField[i][3]=fields[i][2];
    }
    return returnField;
  }

    public static void main(String[] args) {
        new DBResultConfig(null);
    }
}
