/*
 * Holds only a main method, which creates an instance and then drops it.
 */
package com.hr.hrm.salary;

public class CountWork {



	public static void main(String[] args) {
	  
	  new CountWork();
	 
	}
}
