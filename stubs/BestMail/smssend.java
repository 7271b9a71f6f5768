// Stand-in for the BestMail GSM modem driver (class smssend), with the members message/Moble_qh
// calls. No modem is driven: a sent message is recorded by standin.SmsOutbox.
package BestMail;

import java.nio.charset.StandardCharsets;

import standin.SmsOutbox;

public class smssend {
	private boolean connected = false;
	private String errorMsg = "";

	/** The text as UCS-2 (UTF-16BE) bytes, the form sent with data coding 8. */
	public static byte[] getUNIByteArray(String text) {
		return text.getBytes(StandardCharsets.UTF_16BE);
	}

	public boolean GSMModemIsConn() {
		return connected;
	}

	public boolean GSMModemInitNew(String port, String settings, String pin, String smsc, boolean log, String code) {
		connected = true;
		errorMsg = "";
		return true;
	}

	public boolean GSMModemSMSsend(String smsc, int coding, byte[] text, String phone, boolean report) {
		if (!connected) {
			errorMsg = "modem not connected";
			return false;
		}
		try {
			SmsOutbox.record("BestMail", phone, new String(text, coding == 8 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1));
			return true;
		} catch (Exception e) {
			errorMsg = e.toString();
			return false;
		}
	}

	public String GSMModemGetErrorMsg() {
		return errorMsg;
	}

	public void GSMModemRelease() {
		connected = false;
	}
}
