/*
 * Sends SMS through a GSM modem handle held in one static smssend object, reached through the
 * lazily created singleton from init. Text longer than 60 characters is cut into 60-character
 * parts, sent one by one with a half-second pause between them. Each part goes through sendOne,
 * which connects the modem when needed and, on any failure, releases the modem and rethrows.
 */
package com.hr.message;

import BestMail.smssend;

public class Moble_qh {
	/**
	 * The modem handle is static, so it is created once no matter how the instance is reached.
	 */
	private static smssend smsModem = null;
	private static String modemCode = "YOUR-MODEM-LICENSE-KEY";
	private static String modemPort = null;
	private static String modemSettings = null;
	
	private static Moble_qh instance = null;
	/**
	 * The constructor is private, so instances come only from init.
	 */
	private Moble_qh() {
		if (smsModem == null){
			smsModem = new smssend();
		}
	}
	/**
	 * Any error raised while releasing is ignored.
	 */
	public void release(){
		try{
			smsModem.GSMModemRelease();
		}catch(Exception ex){
			
		}
	}
	/**
	 * 获取短信发送器的本地实例。
	 * @return Moble_qh
	 */
	public synchronized static Moble_qh init() {
		// Synchronized, so concurrent first calls still create only one instance.
		if (instance == null)
			instance = new Moble_qh();
		return instance;
	}
	
	/**
	 * 多个用户给发短信。
	 * @param sendnumarry String[] 短信接收人号码数组。
	 * @param text1 String 发送内容。
	 * @throws Exception
	 */
	public synchronized void sendMessage(String[] sendnumarry,String text1)throws Exception{
		for(int i=0;i<sendnumarry.length;i++){
			this.sendMessage(sendnumarry[i],text1);
		}
	}
	/**
	 * 给某个用户发送短信。
	 * @param sendnum String 接收人号码。
	 * @param text1 String 发送内容，超出字节的自动按60字分段。
	 * @throws Exception
	 */
	public synchronized void sendMessage(String sendnum,String text1) throws Exception{
		int msgLen=60;
		int _len=text1.length();
		// For 130 characters partLen is 2 and the parts are 0-60, 60-120 and 120-130. For exactly
		// 120 the third pass starts at 120 and breaks. Text under 60 characters gives partLen 0
		// and is sent whole.
		int partLen=_len/msgLen;
		if(partLen>0){
			for(int i=0;i<=partLen;i++){
				int start=i*msgLen;
				if(start>=_len){
					break;
				}
				int end=start+msgLen;
				if(end>_len){
					end=_len;
				}
				String msg=text1.substring(start,end);
				sendOne(sendnum,msg);
				try{
					// An interrupted pause is ignored and sending goes on.
					Thread.sleep(500);
				}catch(Exception ex){
					
				}
			}
			
		}else{
			this.sendOne(sendnum,text1);
		}
	}
	private synchronized void sendOne(String sendnum,String text1) throws Exception{
		boolean exec = false;
		byte[] sendtest = smssend.getUNIByteArray(text1);
		try {
			// When not connected it tries to initialize; a failed init throws, and after a
			// successful init the connection is checked again before sending.
			if (!smsModem.GSMModemIsConn() && !smsModem.GSMModemInitNew(modemPort, modemSettings, null, null, false, modemCode)) {
				throw new Exception("短信息设备连接失败!");
			} else {
				if (!smsModem.GSMModemIsConn()) {
					throw new Exception("短信息设备连接失败!");
				}
			}
			
			//　调用短信发送子程序
			exec = smsModem.GSMModemSMSsend(null, 8, sendtest, sendnum, false);
			if (!exec) {
				throw new Exception("发送短信失败!原因："+smsModem.GSMModemGetErrorMsg());
			}
		} catch (Exception e) {
			// The modem is released before the error is rethrown, so the next send starts from a
			// released modem.
			release();
			throw e;
		}
	}
	public static void main(String[] args) throws Exception {
		// Builds a long sample text but sends nothing.
		String str="我们了解北京美食,寻觅贵州美味1解北京美食,寻觅贵州美味1解北京美食,寻觅贵州美味1解北京美食,寻觅贵州美味1解北京美食,寻觅贵州美味1解北京美食,寻觅贵州美味1解北京美食,寻觅贵州美味1解北京美食,寻觅贵州美味123455667889009887655,畅谈贵州饮食文化";
	}
	

}
