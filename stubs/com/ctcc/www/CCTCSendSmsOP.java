// Stand-in for the com.ctcc.www SMS gateway web service client (an outside service), with the
// members message/M102 calls. Nothing is sent out: each message is recorded by standin.SmsOutbox.
package com.ctcc.www;

import standin.SmsOutbox;

public class CCTCSendSmsOP {
	public CCTCSendSmsOP(String address, String appId) {
	}

	public void sendMsg(String phone, String text) throws Exception {
		SmsOutbox.record("ctcc", phone, text);
	}
}
