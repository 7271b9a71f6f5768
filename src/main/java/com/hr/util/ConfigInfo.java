/*
 * Holds application-wide settings: fixed flags, values read through UserVar when the class
 * initializes, and column type strings picked by database type. It also has getters that read the
 * Properties object filled in the static block.
 */
package com.hr.util;

import com.hr.basic.UserVar;

import java.util.Properties;

public class ConfigInfo {
  /**
   * debug
   */
  public static final  boolean isDebug = true;
  public static final  String SQLDRIVER="com.microsoft.jdbc.sqlserver.SQLServerDriver";  //sql server 数据库驱动
  public static final String selectRole="Both";//查看数据角色
  public static final  boolean limitRegister=true;//true禁止新用户注册
  public static  Properties hash=new Properties(); //配置项
  //先载入配置，再初始化依赖配置的常量
  static{
    hash = UserVar.setDefault(hash);
    hash = UserVar.readUserConfigXml(hash);
  }
  public static final String CONN_ERROR="数据库连接失败!";
  public final static String currSource="jdbc/SqlServer";  //数据库连接池名称
  public final static int currentDBType=UserVar.getiVal("currentDBType");//当前连接数据库类型 1 Oracle数据库，0 SQL Server数据库
  public final static int currentPool=UserVar.getiVal("currentPool");//当前连接池类型
  public static final  String oaaaa_user=UserVar.oaaaa_user;
  public static final  boolean isJavaWsda=UserVar.getbVal("isJavaWsda");
  public static final  boolean isAddTag=false;
  public static final  String TEMP_IMG_PATH = "/slave";
  public static final  int MEETING_TYPE=UserVar.getiVal("MEETING_TYPE"); //系统会议编号
  public static final  int PUBLISH_TYPE= UserVar.getiVal("PUBLISH_TYPE"); //系统公文编号
  public static final  int Copy_TYPE=UserVar.getiVal("Copy_TYPE"); //系统抄送编号
  public static final  int TRACE_TYPE=UserVar.getiVal("TRACE_TYPE");   //留痕记录开关
  public static final  int debugLevel=2;   //日志等级
  public static final  String debugTimeFormat = "yyyy-MM-dd HH:mm:ss";   //日志
  public static final  String debugFileName = UserVar.getVal("debugFileName");   //日志
  /**
   * These are DDL fragments for creating tables. When currentDBType is 1 the Oracle forms are
   * used, so fieldTypeInt is NUMBER and fieldIncrease is empty; otherwise they are the SQL Server
   * int and IDENTITY (1, 1).
   */
  public static final  String fieldTypeInt=currentDBType==1?"NUMBER":"int";
  public static final  String fieldTypeNumber=currentDBType==1?"NUMBER":"numeric";
  public static final  String fieldTypetext=currentDBType==1?"CLOB":"text";
  public static final  String fieldTypeImage=currentDBType==1?"BLOB":"image";
  public static final  String fieldIncrease=currentDBType==1?"":"IDENTITY (1, 1)";
  public static final  String fieldDateTime=currentDBType==1?" VARCHAR2(25) ":"datetime";
  public static final  String fieldIncrease2=currentDBType==1?"":"IDENTITY (1, 1)";
  public static final  String databaseName = UserVar.getVal("databaseName");
  public static final  boolean isDevelop=true;
  //读出相应配置文件值
  public static String getVal(String fieldName){
    // An absent key or a null value both come back as an empty string, so callers never get null.
    String tempField=null;
    if(hash.containsKey(fieldName))tempField=(String)hash.get(fieldName);
    if(tempField==null)tempField="";
    return tempField;
  }
  //读出相应配置文件值
  public static int getiVal(String fieldName){
    String tempField=null;
    // An absent key passes null on to IncString.formatInt.
    if(hash.containsKey(fieldName))tempField=(String)hash.get(fieldName);
    return IncString.formatInt(tempField);
  }

  public static String getDwmc() {
    return ConfigInfo.oaaaa_user;
  }
//Properties对象的值转换布尔
  public static boolean getbVal(String fieldName){
    String tempField=null;
    if(hash.containsKey(fieldName))tempField=(String)hash.get(fieldName);
    if(tempField!=null){
      // Only the exact strings true and 1 count as true; TRUE, yes or an absent key all give
      // false.
      if(tempField.equals("true")||tempField.equals("1")){
        return true;
      }else{
        return false;
      }
    }else{
      return false;
    }
  }

}
