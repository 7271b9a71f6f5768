/*
 * Wraps one javax.mail Folder taken from an IMAP store (type 1) or a POP3 store (type 2). The
 * constructor creates the folder if it is missing and opens it, so the other methods assume an
 * open folder2. Paging, search, prefetch, append, close and delete all delegate to that folder.
 * The static strings hold folder display names.
 */
package com.hr.email;

import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3Store;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.search.FlagTerm;
import javax.mail.search.SearchTerm;

public class FolderOp {
	public static String inbox="收件箱";
	public static String outbox="发件箱";
	public static String sendbox="已发送邮件";
	public static String garbagebox="已删除邮件";
	public static String draftbox="草稿";//草稿箱	

	private IMAPStore imapStore=null;	//pop和imap分开保存
	private POP3Store pop3Store=null;
	public Folder folder2=null;
	private String folderName="";
	private int openType=Folder.READ_WRITE;
	public static void main(String[] args) throws Exception{
		MailBean bean=new MailBean();
		MailBoxOP op=new MailBoxOP("127.0.0.1","my","1");
	}

	public String getFoldername(){
		return this.folderName;
	}
	
	/**
	 *@param type 定义操作类型 取值为1 imap 取值为2 pop
	 */
	public FolderOp(int type,Store store,String foldername,int opentype) throws Exception{
		this.folderName=foldername;
		// Type must be 1 or 2; otherwise folder2 stays null when exists() is called.
		if(type==1){
			imapStore=(IMAPStore)store;
			folder2=imapStore.getFolder(foldername);
		}		
		else if(type==2){
			pop3Store=(POP3Store)store;
			folder2=pop3Store.getFolder(foldername);
		}	
		if(!folder2.exists()) folder2.create(Folder.HOLDS_MESSAGES);//不存在新建文件夹
		this.openType=opentype;
		// A folder that is already open keeps its current mode and is not reopened with opentype.
		if(!folder2.isOpen()) folder2.open(openType);//打开文件夹		
	}

	/*有新邮件时按已读标记查询 返回邮件的数组对象*/
	public Message[] getFoldernewMessage() throws Exception{
		Message[] me=new Message[0];//不指向对象
		if(folder2.hasNewMessages()){
			// Matches messages whose SEEN flag is false, and only when the folder reports new
			// messages.
			SearchTerm st=new FlagTerm(new Flags(Flags.Flag.SEEN),false);
			me=seachMessage(st);
		}
		return me;
	}

	/* 调用getFolderMessage(begin,end)实现分页查看 返回邮件的数组对象*/
	public Message[] getFolderMessages(int page,int rowNum) throws Exception{
		// With 25 messages and rowNum 10, PageCount is 3, and page 3 gives begin 20 and end 30,
		// which is clamped to 25. With exactly 20 messages, PageCount is 20/10+1=3, then reduced
		// to 2. A page outside 1..PageCount is clamped.
		int Count=rowNum;//每页邮件数
		int len=getMessageCount();//总邮件数
		if(len==0) return new Message[0];
		int PageCount=len/Count+1;//总页数
		if(len%Count==0)PageCount--;
		if(page<1) page=1;
		if(page>PageCount) page=PageCount;
		int begin=(page-1)*Count;
		int end=begin+Count;
		if(end>len) end=len;
		// Shifts to the 1-based message numbers javax.mail uses, so page 3 above fetches 21 to 25.
		begin++;
		return getFolderMessage(begin,end);//调用
	}

	/*获得文件夹所有邮件 返回邮件的数组对象*/
	public Message[] getFolderMessages() throws Exception{
		return folder2.getMessages();
	}

	/*返回指定区间的邮件*/
	public Message[] getFolderMessage(int start,int end) throws Exception{
		return folder2.getMessages(start,end);
	}

	/*获得文件夹中某个邮件 返回邮件对象 某一个被删除则序号转变*/
	public Message getFolderOneMessage(int index) throws Exception{
		// Index is a 1-based message number.
		return folder2.getMessage(index);
	}

	/**add messages into this folder*/
	public void setMessageToFolder(Message[] me) throws Exception{
		folder2.appendMessages(me);
	}
	
	/**add one message into this folder*/
	public void setMessageToFolder(Message me) throws Exception{
		Message[] msg={me};
		folder2.appendMessages(msg);
	}

	/*关闭文件夹 在POP和IMAP时不关闭文件夹 会使得被删除的邮件重新回来*/
	public void FolderClose(boolean isdel) throws Exception{
		// Passing true expunges messages flagged as deleted when the folder closes.
		folder2.close(isdel);
	}

	/*邮件按条件查询  返回操作后的邮件的队列一般为数组*/
	public Message[] seachMessage(SearchTerm st) throws Exception{
		return folder2.search(st);
	}

	/*按指定内容预取邮件*/
	public void folderRetch(Message[] me,FetchProfile fp) throws Exception{
		folder2.fetch(me,fp);
	}

	public int getMessageCount() throws Exception{
		return folder2.getMessageCount();
	}

	public int getnewMessageCount() throws Exception{
		return folder2.getNewMessageCount();
	}
	
	public int getFolderSize() throws Exception{
		// Loads every message and adds their sizes; javax.mail reports -1 for a size it cannot
		// determine.
		Message[] msg=this.getFolderMessages();
		int sum=0;
		for(int i=0;i<msg.length;i++){
			sum+=msg[i].getSize();
		}
		return sum;
	}	
	
	public boolean deleteFolder(boolean isDelete) throws Exception{
		// The flag is passed as delete's recurse argument.
		return folder2.delete(isDelete);
	}	
	
}
