/*
 * Holds six string fields of a control record: type, permission flag, name, value, writer and
 * write time. Each setter stores its argument unchanged and each getter returns it, with no
 * validation or conversion.
 */
package com.hr.data;

public class CtrlDTO {
	private String ctrltype;
	private String allpermit;
	private String ctrlname;
	private String ctrlvalue;
	private String ctrlwriter;
	/**
	 * The write time is kept as a plain String, so its format is whatever the caller supplies.
	 */
	private String ctrlwritetime;

	public void setCtrltype(String ctrltype){
	this.ctrltype=ctrltype;
	}
	
	public String getCtrltype(){
	return ctrltype;
	}
	
	public void setAllpermit(String allpermit){
	this.allpermit=allpermit;
	}
	
	public String getAllpermit(){
	return allpermit;
	}
	
	public void setCtrlname(String ctrlname){
	this.ctrlname=ctrlname;
	}
	
	public String getCtrlname(){
	return ctrlname;
	}
	
	public void setCtrlvalue(String ctrlvalue){
	this.ctrlvalue=ctrlvalue;
	}
	
	public String getCtrlvalue(){
	return ctrlvalue;
	}
	
	public void setCtrlwriter(String ctrlwriter){
	this.ctrlwriter=ctrlwriter;
	}
	
	public String getCtrlwriter(){
	return ctrlwriter;
	}
	
	public void setCtrlwritetime(String ctrlwritetime){
	this.ctrlwritetime=ctrlwritetime;
	}
	
	public String getCtrlwritetime(){
	return ctrlwritetime;
	}
	
}
