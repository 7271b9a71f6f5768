// Stand-in for the org.csapi.www SMS gateway web service client (an outside service), with the
// members message/M102 calls. Nothing is sent out: each message is recorded by standin.SmsOutbox.
package org.csapi.www;

import standin.SmsOutbox;

public class SendSmsOP {
	public SendSmsOP(String address, String appId) {
	}

	public void sendMsg(String phone, String text) throws Exception {
		SmsOutbox.record("csapi", phone, text);
	}
}
