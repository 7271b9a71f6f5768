// Stand-in for the cn.com.bmcc SMS web service port, with the members message/smssender calls.
// Nothing is sent out: each message is recorded by standin.SmsOutbox and "0" (success) returned.
package cn.com.bmcc.sms.webservice;

import java.security.SecureRandom;
import java.util.UUID;

import standin.SmsOutbox;

public class SMsgSoap {
	private static final SecureRandom RANDOM = new SecureRandom();

	public String getRandom() {
		return Long.toHexString(RANDOM.nextLong());
	}

	public String getNewBatchSendID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Returns the error code, "0" when the message was taken. */
	public String sendWithBatchSendID(String corpCode, String user, String random, String hash, String content,
			String phones, String sendTime, String senderCode, String ext, String batchSendID) throws Exception {
		SmsOutbox.record("bmcc", phones, content);
		return "0";
	}
}
