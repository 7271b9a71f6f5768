/*
 * Loads one class straight from a .class file given to setClassFile, so a fresh loader can define
 * a class built at run time. The matching BeanInfo name resolves to SimpleBeanInfo's class, and
 * every other name goes to Class.forName. Failures are printed, and findClass returns null.
 */
package com.hr.plat.common;

import java.beans.SimpleBeanInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 主要是为用户在开发时自定义的一些类来实现执行时重载
 */
class HRClassLoader extends ClassLoader {
  private File classFile = null;
  private String className = null;

  /**
   * Call before loading, because findClass compares against className and reads classFile.
   */
  public void setClassFile(File javaClassFile,String javaClassName) {
    classFile = javaClassFile;
    className = javaClassName;
  }

  public Class findClass(String name) {
    try{
      if( name.equals( className ) ){
        byte[] b = readClassBytes();
        return defineClass(name, b,0,b.length);
      }else if( name.equals( className + "BeanInfo" ) ){
        SimpleBeanInfo beaninfo = new SimpleBeanInfo();
        return beaninfo.getClass();
      }else{
        return Class.forName(name);
      }
    }catch(Throwable ex){
      ex.printStackTrace();
    }
    return null;
  }

  private byte[] readClassBytes(){
    // Stays empty if the file cannot be opened or read.
    byte[] classBytes = new byte[0];
    FileInputStream in = null;
    ByteArrayOutputStream out = null;
    try{
      out = new ByteArrayOutputStream();
      in = new FileInputStream(classFile);

      int bufLen = 1024;
      byte[] buf = new byte[bufLen];
      while( in.available() != -1 ){
        int n = in.read(buf,0,bufLen);
        // Reading stops at the first read that returns no bytes, which covers end of file.
        if( n <= 0 )break;
        out.write(buf,0,n);
      }
      out.flush();
      classBytes = out.toByteArray();
    }catch(Exception ex){
      ex.printStackTrace();
    }finally{
      try{if( in != null ){in.close();}}catch(Exception ex){}
      try{if( out != null ){out.close();}}catch(Exception ex){}
    }

    return classBytes;
  }

}
