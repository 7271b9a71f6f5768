/*
 * A checked exception that carries a message and an integer code; the attachment steps in Work
 * throw it with code 1.
 */
package com.hr.workplan;

/**
 * 泛指一下异常
 */
public class StatusException extends Exception
{
 int errorcode;
 String sqlException = "";
 String displayErrorInfo = "";
 public StatusException()
 {
  super();
  sqlException = "";
  displayErrorInfo = "";
 }
 public StatusException(String err,int ret)
 {
  super(err);
  errorcode = -1;
  errorcode = ret;
 }

 public static void main(String[] args)
 {
  StatusException se = new StatusException();
 }
}
