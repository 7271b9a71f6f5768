/*
 * A string-keyed map over Properties with two kinds of access. set and get use keys exactly, while
 * the IgnoreCase methods lower-case the key on both write and read. String getters pass results
 * through IncString.formatNull, so a missing key reads as an empty string or as the given int
 * default.
 */
package com.hr.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * 系统Map对象
 */
public class MyHash {
  Properties hash;
 public Object pool = null;
  /**
   * 构造函数
   */
  public MyHash() {
    hash = new Properties();
  }

  /**
   * 初始化
   */
  public void set(String parmName, Object parmValue) {
    if (parmName == null)
      return;
    // This overload stores any object. getProperty returns null for a non-String value, so the
    // String getters read it as an empty string and only get(Object) returns it.
    hash.put(new String(parmName), parmValue);
  }


  /**
   * 读取
   */
  public Object get(Object parmName) {
    return hash.get(parmName);
  }

  /**
   * 初始化忽略大小写
   */
  public void setIgnoreCase(String parmName, String parmValue) {
    if (parmName == null)
      return;
    hash.setProperty(parmName.toLowerCase(), parmValue);
  }

  /**
   * 读取忽略大小写
   */
  public String getIgnoreCase(String parmName) {
    return IncString.formatNull(hash.getProperty(parmName.toLowerCase()));
  }
  /**
   * 初始化
   */
  public void set(String parmName, String parmValue) {
    if (parmName == null)
      return;
    hash.setProperty(parmName, parmValue);
  }

  /**
   * 读取
   */
  public String get(String parmName) {
    return IncString.formatNull(hash.getProperty(parmName));
  }
  /**
   * 读取
   */
  public boolean getB(String parmName) {
	  String val =IncString.formatNull(hash.getProperty(parmName));
	  // Only the exact lower-case text "true" counts; "TRUE", "yes" or a missing key give false.
	  if(val.equals("true")){
		  return true;
	  }
	  return false;
  }  
  /**
   * 读取
   */
  public int get(String parmName,int defaultVal) {
    return IncString.formatNull(hash.getProperty(parmName),defaultVal);
  }  
  /**
   * 读取所有Key
   */
  public Enumeration getKeys() {
    return hash.keys();
  }

  /**
   * 读取所有Key数组
   */
  public Object[] getKeysArray() {
    return hash.keySet().toArray();
  }
  /**
   * 判断有无Key
   */
  public boolean containsParmName(String parmName) {
    return hash.containsKey(parmName);
  }
  /**
   *判断有无Key忽略大小写
   */
  public boolean containsParmNameIgnoreCase(String parmName){
	  return hash.containsKey(parmName.toLowerCase());
  }
  //* 移除
  public String remove(String key){
	  // A value stored as a non-String object is removed and null is returned for it.
	  Object value = hash.remove(key);
	  return value instanceof String ? (String)value : null;
  }
  /**
   * Writes one key=value line per entry in hash order; non-String values print as empty.
   */
  public String toString(){
		StringBuffer val = new StringBuffer();
		Enumeration en = getKeys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String value = get(key);
			val.append(key+"="+value+"\r\n");
		}
		return val.toString();
  }
  public static void main(String[] args) {
	
}
}
