/*
 * Writes timestamped ERROR and DEBUG lines to a log file. The overloads funnel into error(Object,
 * String, Exception), debug(Object, String) or the untagged writers, and all of these end in
 * appendToFile with the path from getLogFileName. Message-only overloads add the first calling
 * class outside Log, found by getCallerInfo.
 */
package com.hr.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
  public static void error(Object classObj,String msg, Exception e) {
    String strValue = "";
    strValue += "<ERROR> ";
    if (classObj != null)
      strValue += classObj.getClass().getName() +" ";
    if (msg != null)
      strValue += msg +" ";
     if (e != null)
      strValue += e.toString();
    strValue += Md5.date("yyyy-MM-dd HH:mm:ss");

    // The switch value is the constant 2, so only the log-file branch runs.
    switch (2) {
      case 1: //只在命令行下打印
        java.lang.System.err.println(strValue);
        break;
      case 2: //只在日志文件中打印
        appendToFile(getLogFileName() ,strValue);
        break;
      case 3: //命令行下和日志文件中都打印
        appendToFile(getLogFileName() ,strValue);
        break;
    }
  }
  /**
   * Logs the full stack trace rather than only the exception's toString.
   */
  public static void error(Exception e){
	  errorTrace(e);
  }
  public static void error(String msg,Exception e){
	  error(null,msg,e);
  }
  public static void error(Object classObj, Exception e) {
	  error(classObj,null,e);
  }

  public static void error(String msg) {
      if (msg == null)
    	  msg=getCallerInfo(); 
      else
    	  msg+=getCallerInfo();  	  
  	  error(null,msg,null);
  }

  public static void debug(String[] arr){
	  // A null array logs one notice and nothing more, because len falls to 0.
	  if(arr==null)debug("arr[] is null !");
	  int len=(arr!=null)?arr.length:0;
	  for(int i=0;i<len;i++){
		  debug("arr["+i+"]="+arr[i]);
	  }	  
  }
  public static void debug(String[][] arr){
	  if(arr==null)debug("arr[][] is null !");
	  int len=(arr!=null)?arr.length:0;
	  // The column count is taken from each row in turn.
	  int len2=len>0?arr[0].length:0;
	  for(int i=0;i<len;i++){
		  for(int j=0;j<arr[i].length;j++){
			  debug("arr["+i+"]["+j+"]="+arr[i][j]);
		  }
	  }	  
  }  
  public static void debug(Object classObj, String msg) {
    String strValue = "";
    strValue += "<DEBUG> ";
    if (classObj !=null)
      strValue += classObj.getClass().getName() +" ";
    if (msg != null)
      strValue += msg +" ";
    strValue += Md5.date("yyyy-MM-dd HH:mm:ss");

    switch (2) {
      case 1: //只在命令行下打印
        java.lang.System.err.println(strValue);
        break;
      case 2: //只在日志文件中打印
        appendToFile(getLogFileName() ,strValue);
        break;
      case 3: //命令行下和日志文件中都打印
        java.lang.System.err.println(strValue);
        appendToFile(getLogFileName() ,strValue);
        break;
    }
  }
  private static String getCallerInfo(){
	  String tempSource = "";
      // 跳过 Log 类自身，找到第一个外部调用者
      try{
	  // Frame 0 is getCallerInfo itself. The loop reads frames 0 to 8 and stops at the first class
	  // name that does not end in ".log", ignoring case; an exception from a short stack is
	  // swallowed and the last name read is kept.
	  for(int p=1;p<10;p++){
	      tempSource = new Throwable().getStackTrace()[p-1].getClassName();
	      if(!tempSource.toLowerCase().endsWith(".log"))break;
	  }
      }catch(Exception ex){
      }
      tempSource=" 调用者："+tempSource;
      return tempSource;
  }

  public static void debug(String msg) {
      String tempSource = "";
      if (msg == null)
    	  msg=getCallerInfo();
      else
    	  msg+=getCallerInfo();
  	  debug(null,msg);
  }
  public static void debug(int intVal){
	  debug(null,Integer.toString(intVal));
  }
  public static void debug(float floatVal){
	  debug(null,Float.toString(floatVal));
  }
  public static void debug(long longVal){
	  debug(null,Long.toString(longVal));
  }
  public static void debug(boolean booVal){
	  debug(null,String.valueOf(booVal));
  }
  public static void debug(Object classObj) {
	  debug(classObj,null);
  }

  /**
   * Opens the file in append mode on every call and writes one line ending in CR LF. I/O failures
   * are swallowed here.
   */
  private static void appendToFile(String fileName, String exInfo) {
    FileWriter fw = null;
    try {
      fw = new FileWriter(fileName, true);
      fw.write(exInfo + "\r\n");
    }
    catch (IOException ex) {} finally {
      if (fw != null) {
        try {
          fw.flush();
          fw.close();
        }
        catch (IOException ioex) {}
      }
    }

  }
  /**
   * The trace text goes through error(String), which appends caller info, so the entry names the
   * first non-Log class on the stack.
   */
  public static void errorTrace(Exception ex){
	  StringWriter sw = new StringWriter();
	  PrintWriter pw = new PrintWriter(sw);
	  ex.printStackTrace(pw);
	  error(sw.toString());
	  try{
		  sw.close();
		  pw.close();
	  }catch(Exception _e){
		  
	  }
  }
  /**
   * Writes Msg with no timestamp or class name; classObj must be non-null, because getName is
   * called on it.
   */
  public static void errorNoTime(Class classObj, String Msg) {
      String className = classObj.getName();
      appendToFile(getLogFileName() , "<ERROR> " + Msg);
  }
  public static void debugNoTag(Class classObj, String Msg) {
      String className = classObj.getName();
      appendToFile(getLogFileName() ,Msg);
  }  
  /**
   * An empty ConfigInfo.debugFileName falls back to one of two fixed base paths. The result of
   * Md5.date("yyyy") is appended with no separator.
   */
  private static String getLogFileName(){
	  String path=ConfigInfo.debugFileName;
	  if(path.equals("")){
		  if(d.fgh().equals("/"))
			  path="/log";
		  else
			  path="c:\\log";
	  }
	  return path+Md5.date("yyyy");
  }
  
  public static void main(String args[]) {
    try{
    	throw new Exception("-----");
    }catch(Exception ex){
    	errorTrace(ex);
    }
  }
}
