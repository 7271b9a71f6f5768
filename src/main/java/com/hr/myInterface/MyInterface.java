/*
 * Reflection helpers that use this class's own loader to test whether a class loads and to create
 * an instance through its no-argument constructor; main uploads one local file through FtpOP.
 */
package com.hr.myInterface;

import com.hr.io.FtpOP;

import java.lang.reflect.Method;

public class MyInterface {
	
	/**
	 * 根据classname判断一个类是否存在，使用类加载器加载
	 * 返回boolean值
	 * */
	public boolean isExists(String className){
		boolean isExists = false;
		ClassLoader classLoader = getClass().getClassLoader();  //得到类加载器对象
		Class classObj = null;
		Method methodObj = null;
	    try{
	    	classObj = classLoader.loadClass(className);
	    	isExists = true;
	       
	    }catch (ClassNotFoundException ex){
	     
	    } catch (Exception e) {
	    	
		}
		return isExists;
	}
	
	/**
	 * 根据classname反射加载实例化一个对象，如果存在则得实例化之;不存在则返回null
	 * */
	public Object getClass(String className){
		boolean isExists = false;
		ClassLoader classLoader = getClass().getClassLoader();  //得到类加载器对象
		Class classObj = null;
		Method methodObj = null;
	    try{
	    	classObj = classLoader.loadClass(className);
	    	isExists = true;
	    	return classObj.newInstance(); //通过类对象得到模块实例
	    }catch (ClassNotFoundException ex){
	     
	    } catch (Exception e) {
	    	
		}
		return null;
	}
	
	
	public static void main(String[] args) throws Exception {
				FtpOP op=new FtpOP("10.160.10.49",21,"ftp_user","ftp_password","data","");
				op.putFile("c:\\12.jpg");
	}

}
