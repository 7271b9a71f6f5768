/*
 * Holds one message's data as a plain mutable bean: content, writer and alert user ids with their
 * dates kept as strings, a status flag, a trace number and spare by1 to by5 slots. Each value is
 * read and written through its own getter and setter, with no checks.
 */
package com.hr.message;

public class MessageBean {
	
	private int id;

	private String traceNumber;
	/**
	 * The title starts as a fixed prompt string, so a bean that never has setTitle called still
	 * carries that text.
	 */
	private String title="信息提示";
	private String content;
	private int writeuser;
	private String writedate;
	private int alertuser;
	private String alertdate;
	/**
	 * A new bean starts with flag 1; setFlag stores any int without a range check.
	 */
	private int flag=1;//状态
	
	/**
	 * by1 is an int while by2 to by5 are strings, so their getters and setters take different
	 * types.
	 */
	private int by1;
	private String by2;
	private String by3;
	private String by4;
	private String by5;
	public MessageBean(){
		
	}
	
	/**
	 * Only builds an instance and does nothing with it.
	 */
	public static void main(String[] a){
		MessageBean M=new MessageBean();
		
	}

 

	public String getAlertdate() {
		return alertdate;
	}


	public int getAlertuser() {
		return alertuser;
	}


	public String getContent() {
		return content;
	}


	public int getFlag() {
		return flag;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}


	public String getWritedate() {
		return writedate;
	}


	public int getWriteuser() {
		return writeuser;
	}


	public int getBy1() {
		return by1;
	}


	public String getBy2() {
		return by2;
	}


	public String getBy3() {
		return by3;
	}


	public String getBy4() {
		return by4;
	}


	public String getBy5() {
		return by5;
	}
 

 
 
 
	public String getTraceNumber() {
		return traceNumber;
	}


	public void setAlertdate(String alertdate) {
		this.alertdate = alertdate;
	}


	public void setAlertuser(int alertuser) {
		this.alertuser = alertuser;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}


	public void setId(int id) {
		this.id = id;
	}


	 


	public void setTitle(String title) {
		this.title = title;
	}


	public void setWritedate(String writedate) {
		this.writedate = writedate;
	}


	public void setWriteuser(int writeuser) {
		this.writeuser = writeuser;
	}


	public void setBy1(int by1) {
		this.by1 = by1;
	}


	public void setBy2(String by2) {
		this.by2 = by2;
	}


	public void setBy3(String by3) {
		this.by3 = by3;
	}


	public void setBy4(String by4) {
		this.by4 = by4;
	}


	public void setBy5(String by5) {
		this.by5 = by5;
	}

 

	/**
	 * The capitalized parameter is still assigned to the lowercase traceNumber field.
	 */
	public void setTraceNumber(String TraceNumber) {
		this.traceNumber = TraceNumber;
	}

	
 
	
	
 
	
 
}
