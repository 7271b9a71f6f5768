// Stand-in for the cn.com.bmcc SMS web service client (an outside service): the locator that
// message/smssender asks for the port.
package cn.com.bmcc.sms.webservice;

public class SMsgLocator {
	public SMsgSoap getSMsgSoap() {
		return new SMsgSoap();
	}
}
