// Stand-in for the com.ralvodex.sms serial SMS terminal (a device on a COM port), with the members
// message/TyoaMobile calls. No port is opened: a sent message is recorded by standin.SmsOutbox.
package com.ralvodex.sms;

import standin.SmsOutbox;

public class SmsTerminal {
	public SmsTerminal(String port, SmsListenerInterface listener) {
	}

	public void sendMessage(String phone, String text) throws Exception {
		SmsOutbox.record("ralvodex", phone, text);
	}
}
