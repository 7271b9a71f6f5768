// Stand-in for the com.ralvodex.sms serial SMS terminal library: the listener interface that
// message/TyoaMobile implements.
package com.ralvodex.sms;

public interface SmsListenerInterface {
	void receiveSms(int index);

	void receiveStatusReport(int reference, String phone, String status);
}
