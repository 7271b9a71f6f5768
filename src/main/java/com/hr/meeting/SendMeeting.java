/*
 * Holds one meeting notice and sends it through MailControl as mail from the sponsor to each
 * listed actor.
 */
package com.hr.meeting;

import com.hr.oa.MailControl;
import com.hr.util.IncString;
import com.hr.util.Md5;

public class SendMeeting {
	private String title="";
	private String content="";
	private String[] actorList=null;
	private String sponsor="";
	private Object pool;
	public SendMeeting(){
		
	}
	
	public SendMeeting(String title,String content,String actors,String sponser,Object pool){
		this.title=title;
		this.content=content;
		// The actors string is split on commas into recipient ids.
		this.actorList=Md5.split(actors, ",");
		this.sponsor=sponser;
		this.pool=pool;
	}
	
	public void SendMail(){
		MailControl Mc=new MailControl(this.pool);
		// The sponsor is stored as text and converted to an int sender id here.
		Mc.sendMail(IncString.formatInt(this.sponsor),this.actorList,title,content);
	}
	
	public static void main(String[] args){
		SendMeeting test=new SendMeeting();
	}
}
