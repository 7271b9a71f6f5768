/*
 * Creates or alters a database table so that it matches the field definitions configured for one
 * config ID. The constructor looks up the target table name and database through DataItem, and
 * every generated statement addresses that table through tab.get. alertTableStrus reads the
 * configured rows and the live columns (via TableFields) and passes both to toDealWithDifferent.
 * That method builds at most one statement per configured column with getAlterTabSql and runs it
 * at once with myExec. Each row is laid out as name, type, length, null flag ("0" not null) and
 * unique flag ("1" unique).
 */
package com.hr.dataAdmin;

import com.hr.table.Constants;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class AlertTable extends HrDB{
  private String configID="-1";
  /**
   * Resolves customTab and customDB once from the config ID, so the table name cannot change for
   * the life of the object.
   */
  public AlertTable(Object pool,String configIDParm)throws Exception{
    super(pool);
    this.configID=configIDParm;
    this.item=new DataItem(this.getCurPool());
    String[] arr=this.item.getCustomTabAndDB(configID);
    this.customTab=arr[0];
    this.customDB=arr[1];
  }
  DataItem item=null;
  private String customTab=null;
  private String customDB=null;
  /**
   * Builds the CREATE statement from the configured rows alone and ignores any existing table.
   */
  public void createTable()throws Exception{
    String[][] definedTableStrus=this.item.getDefinedTableStrus(this.configID);
    String createSQL=Constants.BuildCreateTabSql(tab.get(this.customTab,this.customDB),definedTableStrus);
    myExec(createSQL);
  }
  public void deleteTable()throws Exception{
    String sql="drop table "+tab.get(this.customTab,this.customDB);
    myExec(sql);
  }
  /**
   * Compares the configured structure with the live columns; when fields.getFieldArr yields null,
   * toDealWithDifferent creates the table instead of altering it.
   */
  public void alertTableStrus()throws Exception{
    String[][] definedTableStrus=this.item.getDefinedTableStrus(this.configID);
    TableFields fields=new TableFields(this.getCurPool());
    String[][] trueTableStrus=fields.getFieldArr(this.customTab,this.customDB);
    toDealWithDifferent(definedTableStrus,trueTableStrus);
  }
  //解析长度定义，"n"返回[n]，"n,m"返回[n,m]
  public int[] getLenType(String s_len)throws Exception{
      int[] i_Arr=new int[1];
      // Examples: "12" gives [12], "10,2" gives [10,2], "20" throws because precision is capped at
      // 18; a negative result from formatInt counts as non-numeric.
      if(s_len.indexOf(",")==-1){
          int i_len=IncString.formatInt(s_len);
          if(i_len<0)throw new Exception("长度不是数字！！ ");
          if(i_len>18)throw new Exception("数字长度太长！！ ");
          i_Arr=new int[1];
          i_Arr[0]=i_len;
      }
      else{
          // The scale after the comma is only checked for being non-negative; it has no upper
          // bound.
          String[] arr=Md5.splitOnly(s_len,",");
          if(arr==null){throw new Exception("数字长度格式不正确("+s_len+")！！ ");}
          if(arr.length!=2){throw new Exception("数字长度格式不正确("+s_len+")！！ ");}
          int i_pre=IncString.formatInt(arr[0]);
          int i_end=IncString.formatInt(arr[1]);
          if(i_pre<0)throw new Exception("数字长度,号前不是数字！！ ");
          if(i_pre>18)throw new Exception("数字长度太长！！ ");
          if(i_end<0)throw new Exception("数字长度,号后不是数字！！ ");
          i_Arr=new int[2];
          i_Arr[0]=i_pre;
          i_Arr[1]=i_end;
      }
      return i_Arr;
  }
  /**
   * Columns present in the live table but absent from the configuration are left alone, since type
   * 3 (drop) is never requested here.
   */
  public void toDealWithDifferent(String[][] definedTableStrus,String[][] trueTableStrus)throws Exception{
    //1:添加新字段,2:字段类型变化,3删除字段（当前不提供删除字段得功能）,4取消唯一索引,5添加唯一索引
    if (definedTableStrus==null){
      throw new Exception("配置文件错误!");
    }
    // With no live structure there is nothing to compare, so the whole table is created and no
    // ALTER is run.
    if (trueTableStrus==null){
      String createSQL=Constants.BuildCreateTabSql(tab.get(this.customTab,this.customDB),definedTableStrus);
      myExec(createSQL);
      return;
    }
    MyHash c_nameToType=new MyHash();
    MyHash c_nameToLen=new MyHash();
    MyHash c_nameToisNull=new MyHash();
    MyHash c_nameToisKey=new MyHash();
    MyHash c_nameToJD=new MyHash();
    MyHash true_nameTotype=new MyHash();
    MyHash true_nameToLen=new MyHash();
    MyHash true_nameToisNull=new MyHash();
    MyHash true_nameToisKey=new MyHash();
    MyHash true_nameToJD=new MyHash();
    //完全准备好了真实表结构
    boolean isSix=false;
    // Only the first live row decides whether a sixth (scale) column exists; when it does not,
    // every live scale is taken as 0.
    if(trueTableStrus[0]!=null){
        if(trueTableStrus[0].length>=6){
            isSix=true;
        }
    }
    // Live attributes are keyed case-insensitively by column name, so "Age" in the configuration
    // matches "AGE" in the database.
    for (int i=0;i<trueTableStrus.length;i++){
      String tempN=trueTableStrus[i][0];
      String tempT=trueTableStrus[i][1];
      String tempL=trueTableStrus[i][2];
      String tempNull=trueTableStrus[i][3];
      String tempKey=trueTableStrus[i][4];
      int tempJD=0;
      if(isSix){
        tempJD=IncString.formatNull(trueTableStrus[i][5],0);
      }
      true_nameTotype.setIgnoreCase(tempN,tempT);
      true_nameToLen.setIgnoreCase(tempN,tempL);
      true_nameToisNull.setIgnoreCase(tempN,tempNull);
      true_nameToisKey.setIgnoreCase(tempN,tempKey);
      true_nameToJD.setIgnoreCase(tempN,tempJD+"");
    }
    //生成了真实数据库表的内存结构,便于接下来的操作
    int defineTabLen=definedTableStrus.length;//配置表的长度
    String sql="";
    for (int i= 0;i<definedTableStrus.length;i++){
      sql="";
      String tempN=definedTableStrus[i][0];
      String tempT=definedTableStrus[i][1];
      String tempTrueT=true_nameTotype.getIgnoreCase(tempN);
      String tempL=definedTableStrus[i][2];
      isSix=false;
      int i_pre=-1;
      int i_jd=0;
      // Number lengths are split so that precision and scale are compared separately: defined
      // "10,2" against a live length "10" with scale 0 leaves tempL "10", which matches, and the
      // scale check at the end of the chain then issues a modify.
      if(tempT.equals("number")){
          int[] i_lenArr=this.getLenType(tempL);
          i_pre=i_lenArr[0];
          tempL=i_pre+"";
          if(i_lenArr.length>1){
              i_jd=i_lenArr[1];
          }
      }
      String tempTrueL=true_nameToLen.getIgnoreCase(tempN);
      String tempNull=definedTableStrus[i][3];
      String tempTrueNull=true_nameToisNull.getIgnoreCase(tempN);
      String tempKey=definedTableStrus[i][4];
      String tempTrueKey=true_nameToisKey.getIgnoreCase(tempN);
      int tempJD=i_jd;
      int tempTrueJD=IncString.formatNull(true_nameToJD.getIgnoreCase(tempN),0);
      // Only the first difference in this chain produces SQL: missing column, type, nullability,
      // unique flag, length, then number scale. A column differing in both type and length gets
      // one modify, which rebuilds the full definition anyway.
      if (tempTrueT.equals("")){
        sql=getAlterTabSql(tab.get(this.customTab,this.customDB),1,definedTableStrus[i]);
      }
      else if(!tempT.equalsIgnoreCase(tempTrueT)){
        sql=getAlterTabSql(tab.get(this.customTab,this.customDB),2,definedTableStrus[i]);
      }
      else if((!tempNull.equals(tempTrueNull))){
        //0：不允许为空，1：允许为空
        if(tempNull.equals("0")){
          // Before making a column not-null, any row that is null aborts the whole
          // run, and no ALTER is sent for this column.
          sql="select "+tempN+" from "+tab.get(this.customTab,this.customDB)+" where (";
          sql+=tempN+" is null )";
          if(myOne(sql)!=null){
            throw new Exception(tempN+"在表中有数据为空，所以不能设置为“不为空”，请手工修改数据库！！");
          }
          sql=getAlterTabSql(tab.get(this.customTab,this.customDB),2,definedTableStrus[i]);
        }
        else{
          sql=getAlterTabSql(tab.get(this.customTab,this.customDB),2,definedTableStrus[i]);
        }
      }
      else if(!tempKey.equalsIgnoreCase(tempTrueKey)){
        //判断唯一索引的改变
        if((tempKey.equals("1"))){
          // A unique constraint is refused for text columns, and the exception stops all remaining
          // columns.
          if(tempT.equalsIgnoreCase("text")){
            throw new Exception("大文本字段不能为索引！！ ");
          }
          else{
            sql=getAlterTabSql(tab.get(this.customTab,this.customDB),5,definedTableStrus[i]);
          }
        }
        else{
          sql=getAlterTabSql(tab.get(this.customTab,this.customDB),4,definedTableStrus[i]);
        }
      }
      else if(!tempL.equalsIgnoreCase(tempTrueL)){
        sql=getAlterTabSql(tab.get(this.customTab,this.customDB),2,definedTableStrus[i]);
      }
      else if(tempJD!=tempTrueJD&&tempT.equals("number")){
        sql=getAlterTabSql(tab.get(this.customTab,this.customDB),2,definedTableStrus[i]);
      }
      Log.debug(sql);
      // Statements run one column at a time; a failure is logged and rethrown, so columns after it
      // are not processed.
      try{
          if(!sql.equals("")){
              myExec(sql);
          }
      }
      catch(Exception ex){
        Log.error(ex);
        throw ex;
      }
    }
  }
  /**
   * Builds one ALTER statement for the table. The column attribute is rebuilt from the whole
   * definition row for add and modify, while type 3 needs only the name and types 4 and 5 only the
   * name and the derived constraint name.
   */
  public String getAlterTabSql(String tablename,int type,String[] fieldInfo)throws Exception{
    //1为添加字段2为修改字段3删除字段4取消唯一索引，5添加唯一索引
    String sql="alter table "+tablename;
    String fieldType=fieldInfo[1];
    String fieldname=fieldInfo[0];
    String tempLen=fieldInfo[2];
    int i_len=0;
    int fieldLen=IncString.formatInt(fieldInfo[2]);
    int nullflag=IncString.formatInt(fieldInfo[3]);
    int uniqueflag=IncString.formatInt(fieldInfo[4]);
    String fieldattr="";
    // For {"amt","number","8,2",...} the attribute becomes fieldTypeNumber(8,2); with "8" or "8,0"
    // it becomes fieldTypeNumber(8).
    if (fieldType.equalsIgnoreCase("number")){
        int[] i_arr=this.getLenType(fieldInfo[2]);
        int i_jd=0;
        fieldLen=i_arr[0];
        if(i_arr.length>1){
            i_jd=i_arr[1];
        }
        fieldattr=" "+ConfigInfo.fieldTypeNumber+"("+fieldLen+")";
        if(i_jd>0){
            fieldattr=" "+ConfigInfo.fieldTypeNumber+"("+fieldLen+","+i_jd+")";
        }
    }
    else if (fieldType.equals("int")){
      fieldattr=" "+ConfigInfo.fieldTypeInt;
    }else if (fieldType.equals("text")){
      fieldattr=" "+ConfigInfo.fieldTypetext+"";
    }
    else {
      // Any type other than number, int or text falls back to varchar, using the integer parsed
      // from the length field.
      fieldattr=" varchar("+fieldLen+")";
    }
    if(nullflag==0){
      fieldattr+=" not null ";
    }
    if (type==1){
      if(uniqueflag==1){
        // The constraint is named "<field>_unique", the same name that types 4 and 5 drop and add.
        fieldattr+=" CONSTRAINT "+fieldname+"_unique "+"UNIQUE ("+fieldname+") ";
      }
      sql+=" add "+fieldname+" "+fieldattr;
    }
    else if(type==2){
      //此处不同数据库修改字段的语法不同
        if(ConfigInfo.currentDBType==2){
            // Database type 2 takes "alter column"; every other type gets "modify column".
            sql+=" alter column "+fieldname+" "+fieldattr;
        }
        else{
            sql+=" modify column "+fieldname+" "+fieldattr;
        }
    }
    else if(type==3){
      sql+=" drop column "+ fieldname;
    }
    else if(type==4){
      sql+=" drop CONSTRAINT  "+ fieldname+"_unique ";
    }
    else if(type==5){
      sql+=" add CONSTRAINT "+ fieldname+"_unique UNIQUE ("+fieldname+")";
    }
    return sql;
  }
  public static void main(String[] args)throws Exception{
    // Runs a structure sync for config ID "11" with a null pool.
    AlertTable alert=new AlertTable(null,"11");
    alert.alertTableStrus();
  }
}
