/*
 * Test launchers: main runs com.hr.test.Test's main reflectively, and main1 exports the workflow
 * graph XML and form HTML of four fixed workflows to files named after each workflow.
 */
package com.hr.test;

import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;

import java.lang.reflect.Method;

public class Untitled1 {

	/**
	 * 通过反射调用com.hr.test.Test的main方法
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		Class testClass = Class.forName("com.hr.test.Test");
		// The String[] class for getMethod is loaded on first use and kept in stringArrayClass.
		Object testObj = testClass.newInstance();
        //运行main
        Method method = testClass.getMethod("main", stringArrayClass == null ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass);
        String[] str1 = null;
        // Wrapping in Object[] passes null as the single args value rather than no arguments.
        method.invoke(testObj, new Object[]{str1});
        
	}

	/**
	 * 将指定流程的流程图和表单导出到文件
	 * @param args
	 * @throws Exception
	 */
	public static void main1(String[] args) throws Exception {
		
		BaseDataOP op=(BaseDataOP)BaseDataOPFactory.getBaseDataOP("qhszf","d:/webserver/xml/db.xml");
		String[][] wfarry=op.queryRowAndCol("select id,name,formid from workflow where id in(3,5,6,15)");
		for(int i=0;i<wfarry.length;i++){
			String wfxml=op.querySingleData("SELECT workflowxml FROM WORKFLOWGRAPH where workflowid="+wfarry[i][0]);
			// A null query result skips writing that file.
			if(wfxml!=null)
				BinaryIO.saveBytesToFile(wfxml.getBytes(),"c:/rundoc/"+wfarry[i][1]+".xml");
			
			String wfform=op.querySingleData("SELECT formbody FROM GWFORM where id="+wfarry[i][2]);
			if(wfform!=null)
				BinaryIO.saveBytesToFile(wfform.getBytes(),"c:/rundoc/"+wfarry[i][1]+".htm");
			
		}
		
		
	}
    static Class stringArrayClass;

    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A missing class surfaces as NoClassDefFoundError carrying the original exception as
			// its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
