/*
 * Its entry point only creates an Untitled1 instance and does nothing else.
 */
package com.hr.test.test;

public class Untitled1{
	public static void main(String[] args){
		Untitled1 test=new Untitled1();
	}
}
