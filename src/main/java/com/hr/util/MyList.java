/*
 * A small string map over Properties that can be read back as key-value pairs or as ints.
 */
package com.hr.util;

import java.util.Properties;

public class MyList {
  Properties hash;
 public Object pool = null;
  /**
   * 构造函数
   */
  public MyList() {
    hash = new Properties();
  }
  /**
   * Neither name nor value may be null, since Properties rejects null. Setting an existing name
   * replaces its value, as the second "my1" in main does.
   */
  public void set(String parmName, String parmValue) {
    hash.setProperty(parmName, parmValue);
  }
  public String get(String parmName,String defaultVal) {
    return hash.getProperty(parmName,defaultVal);
  }
  /**
   * Each row holds a key and its value; rows follow hash order and are not sorted.
   */
  public String[][] getArr(){
	  Object key[] = this.hash.keySet().toArray();
	  int len = key.length;
	  String[][] returnArr = new String[len][2];
	  for(int i=0;i<len;i++){
		  String tempS = (String)key[i];
		  returnArr[i][0] = tempS;
		  returnArr[i][1] = this.get(tempS,"" );
	  }
	  return returnArr;
  }  
  public int get(String parmName,int defaultVal) {
	    return IncString.formatNull(hash.getProperty(parmName),defaultVal);
	  }  
  public static void main(String[] args) {
    MyList MyList1 = new MyList();
    MyList1.set("my1", "1");
    MyList1.set("my2", "2");
    MyList1.set("my3", "3");
    MyList1.set("my4", "4");
    MyList1.set("my5", "5");
    MyList1.set("my6", "6");
    MyList1.set("my1", "333");
  }
}
