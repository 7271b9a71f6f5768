/*
 * Checked exception carrying a message and an integer error code; the no-argument form leaves the
 * code at 0.
 */
package com.hr.oa;

public  class OaException extends Exception {
	int errorcode;
	String sqlException="";
	String displayErrorInfo="";
	public OaException(){
		sqlException="";
		displayErrorInfo="";
	}
	public OaException(String err,int ret){
		super(err);	
		errorcode=-1;
		errorcode=ret;
	}
	public static void main(String[] args) 
	{	
		OaException OaE=new OaException();	
	}
}
