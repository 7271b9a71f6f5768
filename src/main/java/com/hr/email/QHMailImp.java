/*
 * Connects HR user records to an external mail service. The service URL comes from message
 * mappings, and the constructor falls back to fixed defaults when it cannot. Mailboxes are created
 * through MailInterface, using names looked up in the user and department tables. getnewEmailcount
 * reports new mail, and both it and addbgtusers pass addresses to addUser, so a mailbox is created
 * the first time a count lookup finds none. sendEmail asks the mail service for the sender's
 * password, keeps it in the postmasterPassword field, and then uses it to log in over SMTP with
 * JavaMail.
 */
package com.hr.email;

import com.ralvodex.mail.MailInterface;
import com.hr.message.MsgMapping;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.tab;

import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * 关于收发邮件
 */

public class QHMailImp extends BaseDataOP {
	private String mailServerUrl = "";
	/**
	 * Mailbox quota, passed as both mailbox size and store size when a user is created.
	 */
	private String mailboxSize = "100";
	private String domainName = "mail.example";
	private String mailHost = "";
	private String postmasterPassword = null;

	public QHMailImp(Object obj) {
		super(obj);

		// A missing mapping or malformed URL leaves these fields empty, and the checks below then
		// substitute fixed defaults.
		try {
			postmasterPassword = null;
			mailServerUrl = new MsgMapping(obj).getMapping("mailserver", "url");
			URL url = new URL(mailServerUrl);
			mailHost = url.getHost();
		} catch (Exception ex) {

		}

		if (mailServerUrl.equals("")) {
			mailServerUrl = "http://203.0.113.17:8000";
		}
		if (mailHost.equals("")) {
			mailHost = "203.0.113.17";
		}
	}

	/**
	 * 判断该用户新邮件的数量
	 * 
	 * @param email
	 * @return
	 * @throws Exception
	 */
	public int getnewEmailcount(String email) throws Exception {
		int newcount = 0;
		try {
			MailInterface mailtool = new MailInterface();
			mailtool.setUrl(mailServerUrl);
			mailtool.setDomainName(domainName);
			mailtool.setUserName(email);
			String mailcount = mailtool.getMailcount();
			// An empty reply means the user has no mailbox yet, so one is created and the count
			// stays 0.
			if (mailcount == null || mailcount.equals("")) {
				addUser(email);
			} else {
				try {
					// Keeps the text after the first comma, so "12,3" becomes "3" and the result
					// is 3. With no comma, indexOf returns -1 and substring(0) keeps the whole
					// string.
					mailcount = mailcount.substring(mailcount.indexOf(",") + 1);
				} catch (Exception ex) {

				}
				newcount = IncString.formatNull(mailcount, 0);
			}

		} catch (Exception ex) {
			String msg = ex.getMessage();
			// A missing mailbox is created before the exception is rethrown, so this call still
			// fails but the next one can succeed.
			if (msg != null && msg.indexOf("No Such Object") != -1) {
				addUser(email);
			}
			throw ex;
		}
		return newcount;
	}

	/**
	 * 该用户是否存在
	 * 
	 * @param email
	 * @return
	 */
	public boolean isHaveUser(String email) {
		return true;
	}

	/**
	 * 增加相关用户
	 * 
	 * @param email
	 * @return
	 */
	public boolean addUser(String email) {
		boolean yes = true;
		// escape single quotes so the address cannot break out of the SQL literal
		String safeEmail = email == null ? null : IncString.str_Replace(email, "'", "''");
		// The first two columns are the department name and the user name. The quotes were doubled
		// above so that an address containing a quote is matched literally.
		String sql = "select d.name,u.name,u.by6,u.Mobile from "
			+ tab.get("UserInfo", "runadmin")
			+ " u,"+ tab.get("DeptInfo", "runadmin") +" d"
			+ " where  u.Dept_ID=d.id and email='" + safeEmail + "'";
		String[] temp = queryLine(sql);
		// Without a matching user row there is no full name to set, so no mailbox is created.
		if (temp == null || temp[0] == null)
			return false;
		MailInterface mailtool = new MailInterface();
		mailtool.setUrl(mailServerUrl);
		mailtool.setDomainName(domainName);
		mailtool.setPostmasterPwd("POSTMASTER_PASSWORD");
		try {
			String deptname = "", username = "";
			deptname = temp[0];
			username = temp[1];
			mailtool.setUserName(email);
			mailtool.setFullName(username);
			// The initial password is 80 random bits written in base 36, which gives at most 16
			// characters.
			mailtool.setPassword(new BigInteger(80, new SecureRandom()).toString(36));
			mailtool.setMailboxSize(mailboxSize);
			mailtool.setStoreSize(mailboxSize);
			mailtool.addUser();
		} catch (Exception ex) {
			// A failure from the mail service is reported only through the false result.
			yes = false;
		}
		return yes;
	}

	public boolean sendEmail(String SendPerson, String email, String toemail,
			String title, String content, String[][] fjarry) {
		boolean yes = true;

		String username = "";
		{
			MailInterface mailtool = new MailInterface();
			mailtool.setUrl(mailServerUrl);
			// The mail service identifies users by the local part, so "user1@host" gives "user1".
			// A bare name is used as it is.
			int len = email.indexOf("@");
			if (len == -1) {
				username = email;
				mailtool.setUserName(email);
			} else {
				username = email.substring(0, len);
				mailtool.setUserName(email.substring(0, len));
			}
			mailtool.setDomainName(domainName);
			// The fetched password is stored in the instance field and read by the SMTP login
			// below.
			postmasterPassword = mailtool.getPasswd();
		}
		// Bare names get the service domain appended, so "user1" becomes "user1@" followed by
		// domainName.
		if (toemail.indexOf("@") == -1)
			toemail = toemail + "@" + domainName;
		if (email.indexOf("@") == -1)
			email = email + "@" + domainName;

		Transport tr = null;
		try {
			Properties props = System.getProperties();
			// getDefaultInstance returns the JVM-wide default session, so these system properties
			// configure every send.
			Session session = Session.getDefaultInstance(props, null);
			tr = session.getTransport("smtp");

			// 打开传输连接：一个到SMTP服务器的连接
			tr.connect(mailHost, username, postmasterPassword);

			MailBean mb = new MailBean();

			mb.setSendAddress(email);
			mb.setSendPerson(SendPerson);
			mb.setSubject(title);
			mb.setRecipient_TO(toemail);
			mb.setContent(content);
			mb.setAttachment(fjarry);
			Message msg = new MimeMessage(
					session);
			// The bean is handed to MailBeanToMessage together with msg, and msg is then sent as
			// built.
			new MailBeanToMessage().getMessage(msg, mb);

			tr.sendMessage(msg, msg.getAllRecipients());
		} catch (Exception ex) {
			yes = false;
			Log.error(this, "发送邮件错误!", ex);
		} finally {
			// The transport is closed even after a failure. Errors from close are ignored so they
			// cannot change the result.
			if (tr != null) {
				try {
					tr.close();
				} catch (Exception ex) {
				}
			}
		}
		return yes;
	}

	/**
	 * 将数据库的已有人员 批量 加入.
	 * 
	 */
	public void addbgtusers() {
		// Selects the email of every user whose department hierarchy does not start with 00000048.
		// Each address goes to addUser and its result is discarded, so one failure does not stop
		// the loop.
		String sql = "SELECT email"
			+ " FROM "+tab.get("USERINFO","runadmin")
			+ " WHERE (Dept_ID IN"
			+ " (SELECT id"
			+ " FROM "+tab.get("deptinfo","runadmin")+" WHERE hierarchy not like'00000048%')) ";
		String[][] userarry = queryRowAndCol(sql);
		for (int i = 0; i < userarry.length; i++) {
			String email = userarry[i][0];
			addUser(email);
		}
	}

	/**
	 * Manual check: sends one test message through MailInterface and prints the elapsed
	 * milliseconds.
	 */
	public static void main(String[] args) throws Exception {
		MailInterface mailtool = new MailInterface();
		mailtool.setUrl("http://203.0.113.17:8000");
		mailtool.setDomainName("mail.example");
		mailtool.setUserName("testuser");
		mailtool.setPassword("1");
		long l = System.currentTimeMillis();
		System.out.println(l);
		System.out.println(mailtool.SendMail("testuser@mail.example", "", "",
				"测试邮件13", "邮件正文13"));
		System.out.println(System.currentTimeMillis() - l);
	}
}
