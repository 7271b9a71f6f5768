/*
 * Declares only an empty main method.
 */
package com.hr.oa.expand;

public class WFListenerReger {
	
	
	public static void main(String[] args){
	}
	
}
