/*
 * Keeps named text parameters in a Properties map; the getters pass stored values through
 * IncString.formatNull, and toString lists each pair.
 */
package com.hr.message;

import com.hr.util.IncString;

import java.util.Enumeration;
import java.util.Properties;

public class MsgParmBean {
    Properties hash = new Properties();
    public Object pool = null;
    public void set(String parmName,String parmValue){
        hash.setProperty(parmName,parmValue);
    }
    public String get(String parmName){
       return IncString.formatNull(hash.getProperty(parmName));
    }
   public int get(String parmName,int defaultVal){
       return IncString.formatNull(hash.getProperty(parmName),defaultVal);
    }
    public String toString(){
        StringBuffer val = new StringBuffer();
        Enumeration en = hash.keys();
        while(en.hasMoreElements()){
            String key = (String)en.nextElement();
            String value = get(key);
            // Each pair is written as key=value plus CRLF, in the map's key enumeration order
            // rather than insertion order.
            val.append(key+"="+value+"\r\n");
        }
        return val.toString();
    }
    public MsgParmBean() {
    }

    public static void main(String[] args) {
        new MsgParmBean();
    }
}
