/*
 * Fills a javax.mail Message from a MailBean: sender, recipients, date, subject, priority and an
 * optional read-receipt header, then a multipart body. A bean without a message ID gets a new
 * multipart with one text or HTML part. Otherwise the message's existing multipart is edited in
 * place: its text parts are replaced and attachments not listed in the bean are removed. Files
 * named in the bean's attachment list are then appended, and the result is saved with saveChanges.
 */
package com.hr.email;

import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.Str;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

class MailBeanToMessage{   
	
	public MailBeanToMessage(){
		
	}
	
	/**
	 * Returns false after logging if any step fails; msg may by then be partly filled.
	 */
	public boolean getMessage(Message msg,MailBean mailbean){
		boolean exec = true;		
        try {        	
            InternetAddress address = new InternetAddress();
            address.setAddress(mailbean.getSendAddress());
            address.setPersonal(mailbean.getSendPerson());
            msg.setFrom(address);
            // Non-strict parsing accepts comma-separated lists, and an empty string parses to an
            // empty address array.
            msg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(mailbean.getRecipient_TO(),false));
            msg.setRecipients(
            Message.RecipientType.CC,
            InternetAddress.parse(mailbean.getRecipient_CC(), false));
            msg.setRecipients(
            Message.RecipientType.BCC,
            InternetAddress.parse(mailbean.getRecipient_BCC(), false));
            msg.setSentDate(new Date());
            msg.setSubject(Str.substring(mailbean.getSubject(),40,"..."));
            msg.setHeader("X-Priority",mailbean.getMailPriority());
            if(mailbean.isReadPrompt()){
              // Runs after setFrom, so the From header already exists to copy.
              msg.setHeader("Disposition-Notification-To",msg.getHeader("From")[0]);
            }
            
         
            
            String msgid = mailbean.getMessageID();
            MimeMultipart mm = null;
            if(msgid.length()==0){      
          	  //新邮件
          	   mm = new MimeMultipart();     	
      	       MimeBodyPart mdp = new MimeBodyPart(); 
               // A contentType of "text" in any case selects plain text; every other value,
               // including the empty default, yields HTML. Both use gb2312.
               if(mailbean.getOtherPro("contentType").equalsIgnoreCase("text")){
     	          mdp.setContent(mailbean.getContent(),"text/plain;charset=gb2312");
     	       }
     	       else{
     	          mdp.setContent(mailbean.getContent(),"text/html;charset=gb2312");
     	       }
      	       mm.addBodyPart(mdp);
            }
            else{
            	//回复或转发调用的参数
            	  
            	   mm = (MimeMultipart)msg.getContent();
                   int bodylen = mm.getCount();
                   int fjindex = 0;
                   // Collects ';'-delimited keys of display name followed by path for carried-over
                   // attachments, e.g. row {eml0, a.doc} turns ";" into ";a.doceml0;".
                   String emlfj = ";";
                   String[][] fjList = mailbean.getAttachment();
                   if(fjList!=null){
                       for(int i=0;i<fjList.length;i++){
                    	     if(fjList[i]==null || fjList[i].equals("")){
                    	    	    continue;
                    	     }
                    	     String filepath = fjList[i][0];
  	                         String filename1 = fjList[i][1];
  	                         if(filepath.startsWith("eml")){
  	                             emlfj = new StringBuffer().append(emlfj).append(filename1).append(filepath).append(";").toString();
  	                         }
                       }
                   }
                   String indexstr="";
                   for(int i=0;i<bodylen;i++){
      	              MimeBodyPart mdp = (MimeBodyPart)mm.getBodyPart(i);
      	              String contenttype = mdp.getContentType().toLowerCase(Locale.ENGLISH);
      	              String fjname = mdp.getFileName();       	              
      	              if((contenttype.startsWith("text/html")||contenttype.startsWith("text/plain")) && fjname==null){
      	                   if(mailbean.getOtherPro("contentType").equalsIgnoreCase("text")){
      	          	          mdp.setContent(mailbean.getContent(),"text/plain;charset=gb2312");
      	          	       }
      	          	       else{
      	          	          mdp.setContent(mailbean.getContent(),"text/html;charset=gb2312");
      	          	       }
      	                   continue;
      	              }
      	              else
      	              if(fjname!=null){
		      	    	    	  // The key pairs the part's file name with eml and its position
		      	    	    	  // among attachment parts, so a first attachment named a.doc
		      	    	    	  // matches ";a.doceml0;" and is kept; unmatched parts are queued
		      	    	    	  // for removal.
		      	    	    	  String attachKey = new StringBuffer().append(";").append(fjname).append("eml").append(fjindex).append(";").toString();
		  	                  if(emlfj.indexOf(attachKey)==-1){
		                             //删除不是邮件附件的附件
		                             indexstr = new StringBuffer().append(indexstr).append(",").append(i).toString();
		                      }
		      	    	  // Advances only for parts with a file name, so the index counts
		      	    	  // attachments rather than body parts.
		      	    	  fjindex++;
      	              }
      	          }
                   
                  // indexstr looks like ",2,4"; indices are removed from last to first so that
                  // each removal leaves the lower indices pointing at the same parts.
                  if(indexstr.length()>0){          	
    	                 String[] indexarry =  Md5.split(indexstr,",");
    	                 for(int i=indexarry.length-1;i>=0;i--){
    	                       int nn = IncString.formatInt(indexarry[i]);
    	                       if(nn!=-1){
    	                           mm.removeBodyPart(nn);
    	                       }
    	                 }
    	          }          
            }
       	    // Appends each listed file that exists on disk; a file that fails to attach is printed
       	    // and skipped, so the rest are still added.
       	    if(mailbean.isHasAttachment()){      	      
      	       String[][] fjList = mailbean.getAttachment();            
      	       for(int i=0;i<fjList.length;i++){   
              	     if(fjList[i]==null || fjList[i].equals("")){
            	    	     continue;
            	     }
           	         String filepath = fjList[i][0];
 	                 String filename1 = fjList[i][1];
 	                 if(new File(filepath).exists()){       	                               	      	                 
      	                 try{
      	                     MimeBodyPart fjmdp = this.getAttachmentBodyPart(filename1,filepath);
      	                     mm.addBodyPart(fjmdp);      
      	                 }
      	                 catch(Exception e){
    	      	    		   e.printStackTrace();    
      	                 }
 	                 }                 
      	        }
     	    }
        	 // saveChanges updates the headers derived from the new content before the message is
        	 // sent or stored.
        	 msg.setContent(mm);
        	 msg.saveChanges();            
           
        } catch (Exception e) {
    		    exec = false;
    		    Log.error(this, "构造邮件错误", e);
    		    e.printStackTrace();
        }  
        return exec;
	}
	
	 /**
     * 增加本地附件
     */
    public MimeBodyPart getAttachmentBodyPart(String filename,String filepath)throws Exception{      	
    	MimeBodyPart mdp = new MimeBodyPart();
    	mdp = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(filepath); //得到数据源
        DataHandler dh = new DataHandler(fds);                              
        String ffname = MimeUtility.encodeText(filename);
        mdp.setFileName(ffname);
        mdp.setDataHandler(dh);
        return mdp;
    }
	
	public static void main(String[] args){
		 
	}
}
