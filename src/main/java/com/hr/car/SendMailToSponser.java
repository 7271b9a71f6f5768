/*
 * Sends one internal mail through MailControl to the sponser alone, with a fixed subject. The
 * auditor id, converted by IncString.formatInt, is passed as the first argument. Fields are set
 * only by the four-argument constructor.
 */
package com.hr.car;

import com.hr.oa.MailControl;
import com.hr.util.IncString;

public class SendMailToSponser{ 
	private String sponser = "";
	private String auditor = "";
	private String text = "";
	private Object pool;
	
	public SendMailToSponser(){
		
	}
	
	public SendMailToSponser(String sponser,String auditor,String text,Object pool){
		this.sponser = sponser;
		this.auditor = auditor;
		this.text = text;
		this.pool = pool;
	}
	
	public void SendMail(){
		String actors[] = new String[1];
		actors[0] = sponser;
		MailControl Mc = new MailControl(pool);
		
		Mc.sendMail(IncString.formatInt(auditor),actors,"车辆申请反馈",text);
	}
	
	public static void main(String[] args) {
		
	}
}
