/*
 * Sends text messages through a serial-port SMS terminal and registers itself as the terminal's
 * listener, whose callbacks are empty. One shared instance comes from getInstance, which builds a
 * new one whenever none exists or the last one failed to open its terminal. The port defaults to
 * COM1 unless the smsTerminalPort setting is non-empty. Sends are serialised on lockobj, the same
 * lock getInstance uses, so no send overlaps a rebuild.
 */
package com.hr.message;

import com.ralvodex.sms.SmsListenerInterface;
import com.ralvodex.sms.SmsTerminal;
import com.hr.basic.UserVar;

public class TyoaMobile implements SmsListenerInterface{
   
	private String comPort="COM1"; 
	public static Object lockobj=new Object();
	 
	static TyoaMobile mobileapp=null;
	
	SmsTerminal sms=null;
   
	private TyoaMobile(){
		  try {
			 String _smsTerminalPort=UserVar.getVal("smsTerminalPort");
			 if(_smsTerminalPort!=null&&!_smsTerminalPort.equals("")){
				this.comPort=_smsTerminalPort;
			 }
			 
			 // If this throws, sms stays null and sends on this instance fail with the
			 // not-initialised exception; getInstance tries again on its next call.
			 sms = new SmsTerminal(comPort, this);
			 
		  } catch (Exception e) {
			e.printStackTrace();
		  }   
		  
		 
	 } 
	public static TyoaMobile getInstance(){
		synchronized(lockobj){
			if(mobileapp==null||mobileapp.sms==null){
				mobileapp=new TyoaMobile();
			}
		}
		return mobileapp;
	}
	 
	/**
	 * Numbers are sent to one after another; an exception on one stops the remaining numbers.
	 */
	public void sendMessage(String[] sendnumarry,String text1) throws Exception{
		for(int i=0;i<sendnumarry.length;i++){
			sendMessage(sendnumarry[i],text1);
		}
	}
	public void sendMessage(String number,String message) throws Exception{
		synchronized(lockobj){
			try{
			  if(sms==null){
			 	 throw new Exception("SmsTerminal没有初始化！");
			  }
			  // Numbers without the leading 86 country code get it prefixed, so "13800000001"
			  // becomes "8613800000001".
			  if(!number.startsWith("86")){
			 	 number="86"+number;
			  }
			  String msg=null;
			  int msgLen=60;//发送的手机短信的最大长度
			  int _len=message.length();
			  // Text is split into 60-character chunks. A 130-character text gives partLen 2 and
			  // chunks 0-60, 60-120 and 120-130; a 59-character text gives partLen 0 and is sent
			  // whole.
			  int partLen=_len/msgLen;
			  if(partLen>0){
			 	 for(int i=0;i<=partLen;i++){
				 	int start=(i)*msgLen;
				 	int end=start+msgLen;
				 	if(end>_len){end=_len;}
				 	msg=message.substring(start,end);
				 	
				 	//长度正好为整倍数时最后一段为空，不发送
				 	if(!msg.equals("")){
					 	sms.sendMessage(number,msg);
				   }
				   
				   
				 }
			  }
			  else{
				 	sms.sendMessage(number,message);
			  }
		   
			 
			  
			  try {
			 		// The pause runs while the lock is still held, so each message is followed by
			 		// a half-second gap before any thread can send again.
			 		Thread.sleep(500);//程序休眠0.5秒
			  } catch (Exception e) {}
			}catch(Exception ex){
				throw ex;
			}
			
		}
		  
	 }
	 
	
	public void receiveSms(int arg0) {

	}
	 
 
	public void receiveStatusReport(int arg0, String arg1, String arg2) {
		 
	}

	public static void main(String[] args) throws Exception{
		TyoaMobile tyoamobile=new TyoaMobile();
		
		String text="我们了解北京美食,寻觅贵州美味,畅谈贵州饮食文化法鳄沙宣耐克等时尚品牌限时特卖正品2折起,有工作不等于有好工作，51job帮你找到好工作  ";
		
		tyoamobile.sendMessage("13800000001",text);
 

	}

}
