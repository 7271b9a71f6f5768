/*
 * Wraps one mail account for the web layer. It connects a JavaMail store (IMAP when storeType is
 * 1, POP3 when 2) and an SMTP transport with the same credentials, and turns folder messages into
 * MailBean objects through GetMail. Most public methods first call changeFolder, which connects
 * the store lazily and replaces the shared folderOp whenever another folder is needed. Delete
 * flags take effect only when FolderClose(true) expunges them, which is why sending, deleting and
 * clearing close the folder afterwards. It also stores uploaded attachments under the web root and
 * copies mail into the database.
 */
package com.hr.email;

import com.hr.basic.Parm;
import com.hr.oa.MailControl;
import com.hr.util.FupLoadBase;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.Str;
import com.sun.mail.smtp.SMTPMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.NotTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MailBoxOP implements MailBox {
	// 邮箱用户名
	private String userName = "";

	// 邮箱密码
	private String password = "";

	// POP3文件服务器
	private String pop3Server = "";

	// IMAP文件服务器
	private String imapServer = "";

	// SMTP发送服务器
	private String smtpServer = "";

	// 邮件系统的连接类型：1=imap, 2=pop3
	private int storeType = 2;

	// 邮件系统的发信类型：0=smtp
	private int sendType = 0;

	// 获得邮件的快速读取类型
	private int boxReadType = Folder.READ_WRITE;

	// 连接邮箱
	private Store store = null;

	// 邮箱所打开的文件夹
	private FolderOp folderOp = null;

	// 发信人地址
	private String mailAddress = "masterpost@mailhost.example";

	// 发信人姓名
	private String personName = "系统管理员";

	// 可上传附件最大值
	private long attachmentSize = 1024 * 1024 * 10;

	// 邮箱总容量
	private long mailboxSize = 1024 * 1024 * 50;

	/**
	 * Set to a fixed message when sendEmail fails; no method here resets it, so it holds the last
	 * failure.
	 */
	public String errorInfo = "";

	// 邮箱构造函数,所有协议使用同一台服务器
	public MailBoxOP(String server, String userName, String pwd) {
		pop3Server = server;
		imapServer = server;
		smtpServer = server;
		this.userName = userName;
		this.password = pwd;
	}

	// 邮箱构造函数,根据配置读取服务器与账号信息
	public MailBoxOP(Properties pro) {
		// Missing keys fall back to empty strings, except cname, which becomes null, and the two
		// size limits, which keep their field defaults; a non-numeric size throws
		// NumberFormatException.
		smtpServer = pro.getProperty("smtpserver", "");
		pop3Server = pro.getProperty("pop3server", "");
		imapServer = pro.getProperty("imapserver", "");
		userName = pro.getProperty("username", "");
		password = pro.getProperty("password", "");
		mailAddress = pro.getProperty("mailaddress", "");
		if (mailAddress.trim().length() == 0) {
			mailAddress = userName + "@" + pro.getProperty("domain", "");
		}
		personName = pro.getProperty("cname");
		attachmentSize = Long.parseLong(pro.getProperty("attachmentsize",
				attachmentSize + ""));
		mailboxSize = Long.parseLong(pro.getProperty("mailboxsize",
				mailboxSize + ""));
	}

	/**
	 * Affects only folders opened after the call; an open folder keeps its mode until changeFolder
	 * reopens it.
	 */
	public void setBoxReadType(int type) {
		this.boxReadType = type;
	}

	/**
	 * Returns a connected service for a type code: 0 is the SMTP transport, 1 an IMAP store, 2 a
	 * POP3 store. Any other code returns null without connecting. The default session is built
	 * from the JVM-wide system properties that createMessage also writes to.
	 */
	private Service getService(int type) throws Exception {
		Properties props = System.getProperties();
		Session session = Session.getDefaultInstance(props, null);
		Service service = null;
		if (type == 0) {
			service = session.getTransport("smtp");
			service.connect(smtpServer, userName, password);
		} else if (type == 1) {
			service = session.getStore("imap");
			service.connect(imapServer, userName, password);
		} else if (type == 2) {
			service = session.getStore("pop3");
			service.connect(pop3Server, userName, password);
		}
		return service;
	}

	/*
	 * 打开文件夹
	 */
	public void changeFolder(String folderName) throws Exception {
		if (store == null)
			connectStore();
		// Reopens when nothing is open, a different folder is asked for, or the last folder was
		// closed, e.g. by FolderClose after a delete; repeated reads of one folder reuse the open
		// one.
		if (folderOp == null || (!folderOp.getFoldername().equals(folderName))
				|| !folderOp.folder2.isOpen()) {
			folderOp = new FolderOp(this.storeType, store, folderName,
					this.boxReadType);
		}
	}

	/*
	 * 打开并返回邮箱中的一个文件夹
	 */
	public FolderOp getFolder(String folderName) throws Exception {
		changeFolder(folderName);
		return folderOp;
	}

	/*
	 * 发送邮件或保存草稿信
	 */
	public boolean sendEmail(MailBean mainBean) {
		boolean yes = true;
		String msgid = mainBean.getMessageID();
		MimeMessage msg = null;
		try {
			msg = null;
			// An empty MessageID means a new message; otherwise an existing message is looked up
			// and edited.
			if (msgid.length() == 0) {
				msg = createMessage();
			} else {
				// Editing a draft reads from the draft box and flags the old copy deleted;
				// forwarding (editaction FW) reads from the caller's folder and leaves the
				// original untouched. Only the first match is used.
				String folderinfo = FolderOp.draftbox;
				if (mainBean.getOtherPro("editaction").equals("FW")) {
					folderinfo = mainBean.getOtherPro("folderName");
				}
				Message[] arrymsg = searchMessages(folderinfo, "MessageID",
						msgid);
				for (int i = 0; i < arrymsg.length; i++) {
					// A copy is made because messages read from a folder cannot be modified
					// directly.
					msg = new SMTPMessage((MimeMessage) arrymsg[i]);
					if (!mainBean.getOtherPro("editaction").equals("FW"))
						arrymsg[i].setFlag(Flags.Flag.DELETED, true);
					break;
				}
			}
			if (mainBean.getSendAddress() == null
					|| mainBean.getSendAddress().equals(""))
				mainBean.setSendAddress(mailAddress);
			if (mainBean.getSendPerson() == null
					|| mainBean.getSendPerson().equals(""))
				mainBean.setSendPerson(personName);
			// A false result from the bean conversion skips sending and both saves below.
			yes = new MailBeanToMessage().getMessage(msg, mainBean);
			// Drafts are stored without being sent; the transport is connected for this one send
			// and closed in finally.
			if (yes && !mainBean.isSaveToDraftbox()) {
				Transport tran = (Transport) getService(this.sendType);
				try {
					tran.sendMessage(msg, msg.getAllRecipients());
				} finally {
					tran.close();
				}
			}
		} catch (Exception e) {
			this.errorInfo = "发送邮件未成功！！ ";
			Log
					.error(
							this,
							"sendEmail(MailBean mainBean)smtpserver=" + smtpServer + ", userName=" + userName,
							e);
			yes = false;
			e.printStackTrace();
		}
		// Closing with expunge removes the old draft flagged above; searchMessages left folderOp
		// pointing at that folder.
		if (msgid.length() > 0 && yes) {
			// 修改了已有邮件，关闭文件夹以提交删除标记
			try {
				folderOp.FolderClose(true);
			} catch (Exception e) {
				Log.error(this, "f_Folder.FolderClose", e);
			}
		}
		// The new Message-ID is written back into the bean so the next edit finds this copy of the
		// draft.
		if (yes && mainBean.isSaveToDraftbox()) {
			try {
				changeFolder(FolderOp.draftbox);
				folderOp.setMessageToFolder(msg);
				mainBean.setMessageID(msg.getMessageID());
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(this, "changeFolder", e);
			}
		}
		// A sent copy goes to the send box only for a real send, never for a draft.
		if (yes && mainBean.isSaveToOutBox() && !mainBean.isSaveToDraftbox()) {
			try {
				changeFolder(FolderOp.sendbox);
				folderOp.setMessageToFolder(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(this, "changeFolder", e);
			}
		}
		return yes;
	}

	/*
	 * 连接邮箱
	 */
	private void connectStore() throws Exception {
		store = (Store) getService(this.storeType);
	}

	/**
	 * Streams one message, or the attachment chosen by attachment_index, to the HTTP response
	 * through GetMail; errors are only logged.
	 */
	public void show(String folderName, HttpServletResponse response,
			int msg_index, int attachment_index) {
		try {
			changeFolder(folderName);
			GetMail gm = new GetMail();
			gm.setGetContent(true);
			gm.setResponse(response);
			gm.setfind_Attachment_Index(attachment_index);
			gm.setupMessage(folderOp.getFoldername(), folderOp
					.getFolderOneMessage(msg_index));
		} catch (Exception e) {
			Log.error(this, "getEmail(int index, String folderName)", e);
		}
	}

	/**
	 * Reads by position first, then checks the Message-ID. If index is 0 or less, the read fails,
	 * or the message at that position has a different ID, it falls back to a Message-ID search.
	 */
	public MailBean getEmail(int index, String folderName, String message_id)
			throws Exception {
		MailBean returnBean = null;
		try {
			changeFolder(folderName);
			GetMail gm = new GetMail();
			gm.setGetContent(true);
			try {
				if (index > 0) {
					returnBean = gm.setupMessage(folderOp.getFoldername(),
							folderOp.getFolderOneMessage(index));
					// A read receipt goes back to the sender when GetMail reports that one was
					// requested.
					if (gm.getExecReadPrompt()) {
						sendReadReceipt(returnBean.getSendAddress(),
								returnBean.getSubject());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (returnBean == null
					|| !returnBean.getMessageID().equals(message_id)) {
				returnBean = getMailBean(folderName, "MessageID", message_id,
						true);
			}
			return returnBean;
		} catch (Exception e) {
			Log.error(this, "getEmail(int index, String folderName)", e);
			throw e;
		}
	}

	/**
	 * The subject wraps the original one, cut by Str.substring with a limit of 24 and a "..."
	 * suffix; sending goes through sendEmail, so a failure shows only in errorInfo and the log.
	 */
	private void sendReadReceipt(String toAddress, String subject) {
		MailBean bean = new MailBean();
		bean.setSendAddress(mailAddress);
		bean.setSendPerson(personName);
		bean.setRecipient_TO(toAddress);
		bean.setSubject("已阅("
				+ Str.substring(subject, 24, "...")
				+ ")回执");
		bean.setContent("您的邮件已阅！！");
		sendEmail(bean);
	}

	/*
	 * 按条件查询邮件
	 */
	private MailBean[] getMailBeans(String folderName, String seachType,
			String value, boolean isContent) throws Exception {
		// Prefetches headers for all matches in one batch before converting each one; isContent
		// sets whether bodies are loaded. Any lookup through here can also send read receipts.
		Message[] msg = searchMessages(folderName, seachType, value);
		MailBean[] returnBean = new MailBean[0];
		GetMail gm = new GetMail();
		gm.setGetContent(isContent);
		fetchMessages(msg);
		int len = msg.length;
		returnBean = new MailBean[len];
		for (int i = 0; i < len; i++) {
			returnBean[i] = gm.setupMessage(folderOp.getFoldername(), msg[i]);
			if (gm.getExecReadPrompt()) {
				sendReadReceipt(returnBean[i].getSendAddress(),
						returnBean[i].getSubject());
			}
		}
		return returnBean;
	}

	private Message[] searchMessages(String folderName, String seachType,
			String value) throws Exception {
		SearchTerm st = null;
		// Opening the folder here leaves folderOp on folderName, which deleteEmail relies on to
		// close the right folder.
		changeFolder(folderName);
		st = createSearchTerm(seachType, value);
		return folderOp.seachMessage(st);
	}

	/**
	 * Maps the type name, ignoring case, to a JavaMail term; an unknown type yields null.
	 */
	private SearchTerm createSearchTerm(String seachType, String value) {
		Object o = null;
		if (seachType.equalsIgnoreCase("MessageID")) {
			o = new MessageIDTerm(value);
		} else if (seachType.equalsIgnoreCase("Body")) {
			o = new BodyTerm(value);
		} else if (seachType.equalsIgnoreCase("Subject")) {
			o = new SubjectTerm(value);
		}
		return (SearchTerm) o;
	}

	/**
	 * Builds one term per value, wraps each in NotTerm when not is non-empty, and joins them with
	 * OrTerm or AndTerm; any other or_and value falls back to AND. With not and "and", ids a and b
	 * become NOT a AND NOT b, matching messages that have neither id.
	 */
	private SearchTerm createSearchTerm(String seachType, String[] value,
			String or_and, String not) {
		int len = value.length;
		Object o = null;
		SearchTerm[] st = new SearchTerm[len];
		for (int i = 0; i < len; i++) {
			st[i] = createSearchTerm(seachType, value[i]);
		}
		if (not != null && not.length() > 0) {
			for (int i = 0; i < len; i++) {
				st[i] = new NotTerm(st[i]);
			}
		}
		if (or_and != null && or_and.length() > 0) {
			if (or_and.equalsIgnoreCase("or"))
				o = new OrTerm(st);
			else if (or_and.equalsIgnoreCase("and"))
				o = new AndTerm(st);
		}
		if (o == null) {
			o = new AndTerm(st);
		}
		return (SearchTerm) o;
	}

	/**
	 * Direction 0 loads the previous id, any other value the next, clamped to the ends: with 3 ids
	 * and the current one at index 2, next loads index 2 again. Returns null when currmsgid is not
	 * in the list.
	 */
	public MailBean getNextMail(String folderName, String[] messageids,
			String currmsgid, int direction) throws Exception {
		int num = messageids.length;
		MailBean returnBean = null;
		for (int i = 0; i < num; i++) {
			String tempmsgid = messageids[i];
			if (tempmsgid.equals(currmsgid)) {
				int jjj = 0;
				if (direction == 0) {
					jjj = i - 1;
				} else {
					jjj = i + 1;
				}
				if (jjj < 0) {
					jjj = 0;
				} else if (jjj >= num) {
					jjj = num - 1;
				}
				returnBean = getMailBean(folderName, "MessageID", messageids[jjj], true);
				break;
			}
		}
		return returnBean;
	}

	private MailBean getMailBean(String folderName, String seachType,
			String value, boolean isContent) throws Exception {
		MailBean returnBean = null;
		MailBean[] temp = getMailBeans(folderName, seachType, value, isContent);
		if (temp != null && temp.length > 0)
			returnBean = temp[0];
		return returnBean;
	}

	/**
	 * The result is as long as messageids. Only the requested page is loaded from the server;
	 * other slots hold beans carrying just the Message-ID, so positions stay aligned. E.g. 25 ids,
	 * count 10, page 3 loads indexes 20 to 24.
	 */
	public MailBean[] getListArr(String folderName, String[] messageids, int count,
			int currPage) throws Exception {
		int num = messageids.length;
		MailBean[] returnBean = new MailBean[num];
		int from = getPageBegin(num, currPage, count);
		int end = from + count;
		if (end > num)
			end = num;
		for (int i = 0; i < from; i++) {
			returnBean[i] = new MailBean();
			returnBean[i].setMessageID(messageids[i]);
		}
		for (int i = from; i < end; i++) {
			returnBean[i] = getMailBean(folderName, "MessageID", messageids[i],
					false);
		}
		for (int i = end; i < num; i++) {
			returnBean[i] = new MailBean();
			returnBean[i].setMessageID(messageids[i]);
		}
		return returnBean;
	}

	/**
	 * Rows below 1 become 1 and the page is clamped into 1..page count. Page count is
	 * total/rows+1, less one on an exact multiple: 20 mails at 10 rows give 2 pages, 0 mails give
	 * 1, and page 5 of 20 mails returns 10.
	 */
	private int getPageBegin(int totalNum, int currPage, int rows) {
		int mailLen = totalNum;
		int count = rows;
		if (count < 1)
			count = 1;
		int PageCount = mailLen / count + 1;
		if (mailLen % count == 0 && PageCount > 1)
			PageCount--;
		if (currPage < 1) {
			currPage = 1;
		}
		if (currPage > PageCount) {
			currPage = PageCount;
		}
		return (currPage - 1) * count;
	}

	/*
	 * 获得文件夹中按指定顺序列出所有邮件
	 */
	public MailBean[] getEmailOnSort(String folderName, String sortAttr,
			String sortDesc) throws Exception {
		// Loads the whole folder and sorts in memory.
		MailBean[] returnBean = this.getEmail(folderName);
		Arrays.sort(returnBean, new MailComparator(sortAttr, sortDesc));
		return returnBean;
	}

	private void fetchMessages(Message msg) throws Exception {
		Message[] msgarry = new Message[] { msg };
		fetchMessages(msgarry);
	}

	/**
	 * Fetches envelope, flags and the receipt-request, Message-ID and priority headers in one
	 * batch rather than per message.
	 */
	private void fetchMessages(Message[] msg) throws Exception {
		FetchProfile fp = new FetchProfile();
		fp.add(FetchProfile.Item.ENVELOPE);
		fp.add(FetchProfile.Item.FLAGS);
		fp.add("Disposition-Notification-To");
		fp.add("Message-ID");
		fp.add("X-Priority");
		folderOp.folderRetch(msg, fp);
	}

	/*
	 * 获得文件夹中的所有邮件
	 */
	public MailBean[] getEmail(String folderName) throws Exception {
		// Closes the folder with expunge in finally, so pending delete flags are committed and the
		// next call reopens it.
		MailBean[] returnBean = null;
		try {
			changeFolder(folderName);
			GetMail gm = new GetMail();
			Message[] msg = folderOp.getFolderMessages();
			fetchMessages(msg);
			int len = msg.length;
			returnBean = new MailBean[len];
			for (int i = 0; i < len; i++) {
				returnBean[i] = gm.setupMessage(folderOp.getFoldername(),
						msg[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this, "getEmail(String folderName)", e);
			throw e;
		} finally {
			try {
				folderOp.FolderClose(true);
			} catch (Exception e2) {
			}
		}
		return returnBean;
	}

	/**
	 * Unlike the full listing, this leaves the folder open after reading the page.
	 */
	public MailBean[] getEmail(int page, int count, String folderName)
			throws Exception {
		MailBean[] returnBean = null;
		try {
			changeFolder(folderName);
			GetMail gm = new GetMail();
			Message[] msg = folderOp.getFolderMessages(page, count);
			fetchMessages(msg);
			int len = msg.length;
			returnBean = new MailBean[len];
			for (int i = 0; i < len; i++) {
				returnBean[i] = gm.setupMessage(folderOp.getFoldername(),
						msg[i]);
			}
		} catch (Exception e) {
			Log.error(this, "getEmail(String folderName)", e);
			throw e;
		} 
		return returnBean;
	}

	/*
	 * 清空文件夹中的邮件
	 */
	public boolean clearFolder(String folderName) {
		// Flags every message deleted, then closes with expunge only when all flags were set; on
		// failure it closes without expunging.
		boolean yes = true;
		try {
			changeFolder(folderName);
			Message[] msgs = folderOp.getFolderMessages();
			for (int i = 0; i < msgs.length; i++) {
				msgs[i].setFlag(Flags.Flag.DELETED, true);
			}
		} catch (Exception e) {
			yes = false;
		} finally {
			try {
				folderOp.FolderClose(yes);
			} catch (Exception e) {
			}
		}
		return yes;
	}

	/*
	 * 删除邮件
	 */
	public boolean deleteEmail(String msgid, String folderName) {
		// Same close rule as clearFolder, applied to messages matching the Message-ID.
		boolean yes = true;
		try {
			Message[] msgs = searchMessages(folderName, "MessageID", msgid);
			for (int i = 0; i < msgs.length; i++) {
				msgs[i].setFlag(Flags.Flag.DELETED, true);
			}
		} catch (Exception e) {
			yes = false;
		} finally {
			try {
				folderOp.FolderClose(yes);
			} catch (Exception e) {
			}
		}
		return yes;
	}

	public boolean moveEmail(String msgid, String fromfolderName,
			String tofolderName) {
		// Finds the messages by Message-ID in the source folder, then switches folderOp to the
		// target and stores them there.
		boolean yes = true;
		try {
			Message[] msg = searchMessages(fromfolderName, "MessageID", msgid);
			changeFolder(tofolderName);
			folderOp.setMessageToFolder(msg);
		} catch (Exception e) {
			Log.error(this, " moveEmail(String msgid, String fromfolderName, String tofolderName) ", e);
			yes = false;
		}
		return yes;
	}

	private MimeMessage createMessage() {
		Properties props = System.getProperties();
		// These settings go into the JVM-wide system properties, so they are visible to every
		// later default session.
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.auth", "true");
		Session session = Session.getDefaultInstance(props, null);
		return new MimeMessage(session);
	}

	/*
	 * 上传附件
	 */
	public String upEmailAttachment(HttpServletResponse response,
			HttpServletRequest request) throws Exception {
		// Works in a subfolder named by tempfolder under the web root's OutMail/files directory.
		// execup "yes" stores one upload under a generated name (current millis, Md5.md5(8), .dat)
		// and returns that name, a colon and the original name. An execup starting with "eml"
		// deletes that file. Any other value returns an empty string.
		String execup = IncString.formatNull(request.getParameter("execup"));
		String tempfolder = IncString.formatNull(request
				.getParameter("tempfolder"));
		File f = null;
		String fileinfo = "";
		String basepath = request.getSession().getServletContext().getRealPath("")
				+ "OutMail" + File.separator + "files";
		String savepath = basepath + File.separator + tempfolder;
		// A tempfolder resolving outside the base directory, such as one containing "..", returns
		// an empty string.
		if (!isWithin(new File(basepath), new File(savepath))) {
			return fileinfo;
		}
		if (execup.equals("yes")) {
			FupLoadBase up = new FupLoadBase();
			 f = new File(savepath);
			up.setPath(savepath);
			 fileinfo = System.currentTimeMillis() + "" + Md5.md5(8)
					+ ".dat";
			up.setOnlyFileName(fileinfo);
			up.getOneFile(request, response);
			fileinfo = fileinfo + ":" + up.getSourceName();
		} else if (execup.startsWith("eml")) {
			f = new File(savepath + File.separator + execup);
			// The file name gets the same containment check against the subfolder, and only
			// regular files are deleted.
			if (isWithin(new File(savepath), f) && f.isFile()) {
				f.delete();
			}
		}
		return fileinfo;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
	 * the base so /files2 is not inside /files; the base itself counts as inside.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String b = base.getCanonicalPath();
		String t = target.getCanonicalPath();
		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
		return t.equals(b) || t.startsWith(prefix);
	}

	public void getEmailToDB(int UserId, String folderName, boolean readnew,
			boolean isdel, Object pool) throws Exception {
		MailBean bean = null;
		try {
			// With IMAP it reads new or all messages; otherwise it searches for messages whose
			// Message-ID matches none already stored for the user, so repeated runs skip saved
			// mail.
			changeFolder(folderName);
			Message[] msg = null;
			MailControl mc = new MailControl(pool);
			String[] msgids = mc.getMailMessageids(UserId);
			GetMail gm = new GetMail();
			gm.setGetContent(true);
			gm.setSaveFj(Parm.addPath(Parm.getGpkSavePath(mc), "emailAttachments"));
			if (storeType == 1) {
				if (readnew) {
					msg = folderOp.getFoldernewMessage();
				} else {
					msg = folderOp.getFolderMessages();
				}
			} else {
				// 只取数据库中尚未保存的邮件
				msg = folderOp.seachMessage(createSearchTerm("MessageID",
						msgids, "and", "not"));
			}
			// A failed conversion or insert is logged and the loop goes on; only messages that
			// succeeded are flagged deleted, and only when isdel is set.
			for (int i = 0; i < msg.length; i++) {
				boolean exec = true;
				try {
					fetchMessages(msg[i]);
					bean = gm.setupMessage(folderName, msg[i]);
					mc.InsertToEmailDB(bean, UserId);
				} catch (Exception e) {
					Log.error(this, "getEmailToDB-->setupMessage", e);
					exec = false;
				}
				if (exec && isdel) {
					msg[i].setFlag(Flags.Flag.DELETED, true);
				}
			}
		} catch (Exception e) {
			Log.error(this, "getEmailToDB", e);
			throw e;
		} finally {
			try {
				// Expunges only when isdel is true, so flags set above are committed.
				if (folderOp != null)
					folderOp.FolderClose(isdel);
			} catch (Exception e2) {
			}
		}
	} 
 
    /** 
     * 调试用：输出文件夹中邮件的信息并另存为eml文件
     * @param folderOP 
     */  
    public void readMail(FolderOp folderOP) throws Exception{  
         
        // Each message's content is cast to a multipart. Parts print their decoded file name, or
        // Content-MD5 when there is none. The folder is closed with expunge at the end.
        Message msg[]=folderOP.getFolderMessages();  
        for(int i=0;i<msg.length;i++){  
         
        	MimeMessage aa= (MimeMessage) msg[i];
        	System.out.println(aa.getSize()/(double)1024+":"+i+":"+aa.getSubject());
        	aa=new SMTPMessage(aa);
        	MimeMultipart mm=(MimeMultipart) aa.getContent();
        	for(int j=0;j<mm.getCount();j++){
        		MimeBodyPart mbp=(MimeBodyPart) mm.getBodyPart(j);
        		String ttt=mbp.getFileName();
        		System.out.print(mbp.getContentType()+"   ");
        		if(ttt!=null)
        			System.out.println(j+"  " +MimeUtility.decodeText(ttt));
        			else
        				System.out.println(j+"  " +mbp.getContentMD5());
        	}
        	FileOutputStream emlOut = new FileOutputStream("c:\\oa\\"+i+".eml");
        	try {
        		aa.writeTo(emlOut);
        	} finally {
        		emlOut.close();
        	}
             
        	   System.out.println("1---");
        	  
        	   aa=new SMTPMessage(aa);
        	   System.out.println("2---");
        	   
        	 aa.setSubject("新名字");
        	 System.out.println("3---");
        	   System.out.println(aa.getMessageID()+":"+i+":"+aa.getSubject());
        	   FileOutputStream testOut = new FileOutputStream("c:\\test.eml");
        	   try {
        		   aa.writeTo(testOut);
        	   } finally {
        		   testOut.close();
        	   }
        	   new SMTPMessage(aa);
        	   aa.setSubject("333333333333333");
        	   System.out.println(aa.getMessageID()+":"+i+":"+aa.getSubject());
        	  
          }  
         
        folderOP.FolderClose(true);  
      
         
    }

	
    public static void main(String[] args) throws Exception{
    	
    	// Sends one test message through the three-argument constructor.
    	MailBoxOP boxop=new MailBoxOP("172.18.227.12","Postmaster","PASSWORD_PLACEHOLDER");
    	MailBean mb=new MailBean();
    	mb.setSendAddress("postmaster@office.example");
    	mb.setSendPerson("综合办公室");
    	mb.setSubject("how are you");
    	mb.setRecipient_TO("recipient@office.example");
    	mb.setContent("content");
    	boxop.sendEmail(mb);
	
    }
	
}
