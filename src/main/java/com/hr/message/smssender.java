/*
 * Sends SMS text through a SOAP web-service client, splitting long text into pieces of up to 140
 * characters under one batch ID. Each send first fetches a random string from the service and
 * builds a login token from it with hash(), which reads the account password and writes the shared
 * static hash and rand_str fields. Building the token and sending every piece happen inside a lock
 * on the class, so concurrent senders cannot mix tokens. The result is a message text reporting
 * success or the service's error code.
 */
package com.hr.message;

import cn.com.bmcc.sms.webservice.SMsgLocator;
import cn.com.bmcc.sms.webservice.SMsgSoap;

import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;

import java.security.MessageDigest;

public class smssender {
	public String user="sms_user";// 你帐户名
	public String pwd="YOUR_PASSWORD";//你帐户密码
	public static  String enCode="YOUR_ENTERPRISE_CODE";// 你注册是填的企业代码
	public static  String senderCode=null;//短信发送号码        

	public String send(String content,String Phones){
	if(enCode==null)return "企业代码不能为空!  ";
    // senderCode is static, so defaulting it to the enterprise code here also holds for every
    // later send.
    if(senderCode==null||senderCode.equals(""))senderCode=enCode;
	String send="";
	String returnVal="";
	String sendStr="";
	try {
		SMsgSoap soap =(new SMsgLocator()).getSMsgSoap();
		
		synchronized(smssender.class){
		rand_str =soap.getRandom();
		// hash() appends to hash, so it is cleared before each computation.
		hash = "";
		hash();
		
		// All pieces of one send share this batch ID and send time.
		String bID = soap.getNewBatchSendID();
		String sendtime = Md5.date("yyyy-MM-dd HH:mm:ss");	
		
		content=IncString.formatNull(content);
		String remaining=content;
		int maxNum=140;
		// Content is trimmed before counting: 300 characters give pieces of 140, 140 and 20, and
		// empty content sends nothing.
		remaining=remaining.trim();
		int len=remaining.length();
		int otherLen=len;
		while(otherLen>0){
			len=otherLen;
			if(len>maxNum){
				sendStr=remaining.substring(0,maxNum);
				remaining=remaining.substring(maxNum);
			}else{
				sendStr=remaining;
				remaining="";
			}			
			otherLen=remaining.length();
			
			//返回的String是错误代码，当值为0时短信下发成功
			returnVal=soap.sendWithBatchSendID(enCode, user, rand_str, hash, sendStr, Phones, sendtime, senderCode, "",bID);
			// A non-zero code stops the loop, so later pieces are not sent.
			if(!returnVal.equals("0"))break;
			 
		}
		}

	} catch (Exception e) {
		Log.error(e);
		
	}finally{
		// The first failing chunk's code, else the last chunk's, is reported. Empty content, or an exception before any send,
		// leaves it "", which reports failure.
		if(returnVal.equals("0")){
			send="发送成功！！";

		}else{
			send="发送不成功,错误码是（"+returnVal+"）！！";
		}
	}
	return send;
	
}

	// 下面是生成安全推送口令的方法
	public static String hash = ""; // 用于接收生成口令
	public static String rand_str = ""; // 从WebService获取的随机字符串

	/**
	 * When rand_str is empty the method returns at once, and hash keeps the empty string that send
	 * set just before.
	 */
	public void hash() throws Exception{
	
		// 如果随机字符串为空，直接退出方法
		if (rand_str.length() == 0)
			return;

		// 第一步：对登录密码进行哈希运算
		byte[] plainText = pwd.getBytes("UTF8"); // 注意此处必须设置为UTF8编码

		// The MD5 digest of the UTF-8 password is rendered below as 32 hex digits: each byte is
		// mapped to 0-255 and padded to two digits, so 10 becomes "0a".
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(plainText);
		byte[] buf = messageDigest.digest();

		// 转换成32位小写的16进制数据
		for (int i = 0; i < buf.length; i++) {
			int temp;
			if (buf[i] < 0)
				temp = 256 + buf[i];
			else
				temp = buf[i];

			if (temp < 16)
				hash += "0";
			hash += Integer.toString(temp, 16);

		}
		// The upper-cased hex of the password digest is appended after rand_str and hashed again.
		hash = hash.toUpperCase(); // 登录密码第一重加密

		// 第二步：连接用户登录密码的哈希值和WebService获取的随机字符串
		plainText = (rand_str + hash).getBytes("UTF-8"); // 这里也需要设置成UTF-8编码

		// 第三步：对第二步中的字符串进行哈希计算
		messageDigest.update(plainText);
		// digest() resets the same MessageDigest, so this second digest covers only rand_str plus
		// the first hash.
		buf = messageDigest.digest();

		// 转换成32位大写的16进制数据
		hash = "";
		for (int i = 0; i < buf.length; i++) {
			int temp;
			if (buf[i] < 0)
				temp = 256 + buf[i];
			else
				temp = buf[i];

			if (temp < 16)
				hash += "0";
			hash += Integer.toString(temp, 16);

		}
		hash = hash.toUpperCase();
	}


	public static void main(String [] args) throws Exception{
		String sm="服务器错误连接服务器错误连接服务器错误连接";
		
		smssender smssender=new smssender();
		System.out.println(sm.length());
		
		System.out.println(smssender.send(sm,"13800000002"));
	}
}
