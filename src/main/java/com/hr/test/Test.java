/*
 * Holds small demo methods: a greeting that prefixes the name with "sayHello:", a DataHandler
 * receiver and two mains that only print.
 */
package com.hr.test;

import javax.activation.DataHandler;

public class Test {  
	public String sayHello(String name) {  
		return "sayHello:" + name;  
	}  
  
	public void sendXMLFile(DataHandler dataHandler) {  
		System.out.println("-----sendXMLFile------OK---------");
	}  
	
	public void main(String[][] args)throws Exception {  
		System.out.println("------main2222-----OK---------");  
	}  
	
	public static void main(String[] args) throws Exception {  
		System.out.println("------main-----OK---------");  
	}  
}
