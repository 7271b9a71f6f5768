/*
 * A checked exception carrying a message and an integer error code; two further string fields
 * default to empty.
 */
package com.hr.oa;

public class InterfaceException extends Exception
{
	
	int errorcode;
	String sqlException="";
	String displayErrorInfo="";
	public InterfaceException()
	{
		
		
	}
	public InterfaceException(String msg,int errcode) 
	{
		super(msg);
    errorcode = -1;
    errorcode = errcode;
  }
	
  public static void main(String[] args)
  {
    InterfaceException ec = new InterfaceException();
  }
}
