/*
 * Handles one submitted contact message. It reads the title, name, email, phone, address, zipcode
 * and content fields from the request. The contact details are appended to the content as HTML,
 * and the mail goes out through MailControl.sendOutMail under a Header sign node. It returns a
 * success text, or a failure text when sending reports false.
 */
package com.hr.kgj;

import com.hr.basic.Parm;
import com.hr.message.MsgParmBean;
import com.hr.oa.MailControl;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

public class MainageChild extends BaseDataOP {
	public MainageChild(Object pool) {
		super(pool);
	}
	
	//  提交留言并发送邮件
	public String jzxx(
			HttpServletRequest request	, MyHash args) {
		
		new MsgParmBean();
		
		String returnInfo = "邮件发送成功！！ ";
		
		
		String title = Parm.sVar(request , "title");
		String name = Parm.sVar(request , "name");
		String email = Parm.sVar(request , "email");
		String phone = Parm.sVar(request , "phone");
		String address = Parm.sVar(request , "address");
		String zipcode = Parm.sVar(request , "zipcode");

		String content = Parm.sVar(request , "content");
		// Address, phone and zipcode are added to the body after a horizontal rule; name and email
		// go into the sender fields instead.
		content = content + "<hr>"
			+ "<br>联系地址：" + address
			+ "<br>联系电话：" + phone
			+ "<br>邮政编码：" + zipcode;
		
		MailControl Mc = new MailControl(this.pool);

		MyHash mh = new MyHash();
		
		mh.set("xmlSignNode","Header");
		mh.set("SendMan",name);              //发件人	
		mh.set("SendAddress",email);         //发件地址
		mh.set("title",title);             //邮件主题
		mh.set("content",content);         //邮件内容
		
		// The result is a message string, never an exception; a false return from sendOutMail only
		// swaps the text.
		if(!Mc.sendOutMail(mh)) returnInfo = "发送邮件失败！！  ";
		
		return returnInfo;
	}	
	
	
	public static void main(String[] args) {
	}	
}
