/*
 * Carries one mail message's sender, recipients, subject, body, flags and attachment list as plain
 * fields with getters and setters, plus a free-form string property map. MailBeanToMessage reads
 * it to fill a javax.mail message, and MailBox declares methods that take and return it.
 */
package com.hr.email;

import java.util.Properties;

public class MailBean{
     private String sendPerson="";           //邮件发送者姓名
     private String sendAddress="";          //邮件发送者地址
     private String sendDate="";             //发送日期
     private String subject="";              //邮件主题
     private String content="";              //邮件主体
     private String recipientTO="";          //邮件接收者
     private String recipientCC="";          //邮件接收者C
     private String recipientBCC="";         //邮件接收者b含密
     /**
      * Copied as-is into the X-Priority header.
      */
     private String mailPriority="";         //邮件优先权
     private boolean saveToOutBox = false;   //是否保存到已经夹中
     /**
      * When true, the From header is echoed into Disposition-Notification-To.
      */
     private boolean readPrompt=false;       //是否阅读回执
     /**
      * Each row holds a file path at index 0 and a display name at index 1; a path starting with
      * eml marks an attachment carried over from an existing message.
      */
     private String[][] attachment=null;     //附件列表
     /**
      * Checked separately from attachment: MailBeanToMessage appends files only when this flag is
      * true.
      */
     private boolean hasAttachment=false;    //是否有附件
     private boolean isRead=false;           //是否已经阅读
     private double mailSize = 0;            //邮件大小
     /**
      * Stays -1 until a position is assigned.
      */
     private int mailIndex = -1;             //邮件号
     /**
      * An empty value makes MailBeanToMessage build a fresh body; any other value makes it edit
      * the message's existing multipart content.
      */
     private String messageID="";            //邮件号
     private boolean saveToDraftbox = false; //是否保存到草稿箱中
     /**
      * Holds extra options such as contentType, where "text" selects a plain-text body and
      * anything else selects HTML.
      */
     private Properties otherPro = new Properties(); //其他属性
     
     public int getMailIndex() {
		return mailIndex;
	 }

	 public void setMailIndex(int mailIndex) {
		this.mailIndex = mailIndex;
	 }

	public String getMessageID() {
 		return messageID;
 	 }

 	 public void setMessageID(String messageID) {
 		this.messageID = messageID;
     }

	public double getMailSize() {
        return mailSize;
     }

     public void setMailSize(double mailSize) {
        this.mailSize = mailSize;
     }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String[][] getAttachment() {
		return attachment;
	}

	public void setAttachment(String[][] attachment) {
		this.attachment = attachment;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public String getMailPriority() {
		return mailPriority;
	}

	public void setMailPriority(String mailPriority) {
		this.mailPriority = mailPriority;
	}

	public String getRecipient_BCC() {
		return recipientBCC;
	}

	public void setRecipient_BCC(String recipient_BCC) {
		this.recipientBCC = recipient_BCC;
	}

	public String getRecipient_CC() {
		return recipientCC;
	}

	public void setRecipient_CC(String recipient_CC) {
		this.recipientCC = recipient_CC;
	}

	public String getRecipient_TO() {
		return recipientTO;
	}

	public void setRecipient_TO(String recipient_TO) {
		this.recipientTO = recipient_TO;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getSendPerson() {
		return sendPerson;
	}

	public void setSendPerson(String sendPerson) {
		this.sendPerson = sendPerson;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isReadPrompt() {
		return readPrompt;
	}

	public void setReadPrompt(boolean readPrompt) {
		this.readPrompt = readPrompt;
	}

	public boolean isSaveToOutBox() {
		return saveToOutBox;
	}

	public void setSaveToOutBox(boolean saveToOutBox) {
		this.saveToOutBox = saveToOutBox;
	}

	public boolean isSaveToDraftbox() {
		return saveToDraftbox;
	}

	public void setSaveToDraftbox(boolean saveToDraftbox) {
		this.saveToDraftbox = saveToDraftbox;
	}

	/**
	 * Returns an empty string rather than null for a missing key, so callers can call string
	 * methods on the result directly.
	 */
	public String getOtherPro(String key) {
		return otherPro.getProperty(key,"");
	}
	
	public void setOtherPro(String key,String value) {
		otherPro.setProperty(key,value);
	}

}
