/*
 * Turns one javax.mail Message into a MailBean: it decodes the headers, walks the MIME tree to
 * collect HTML and plain-text bodies plus one record per attachment, and rewrites Content-ID
 * references in the HTML into showRes.jsp links. setupMessage first clears the per-message fields,
 * then descends through handleContent, handleMultipart and handlePart, which end in parseTextPart
 * or saveAttachment and recurse into nested parts. The setters configure behaviour that
 * setupMessage reads, so call them before it. Without saving to disk, the attachment whose
 * position equals the requested index is streamed to the HTTP response, and setupMessage then
 * returns null.
 */
package com.hr.email;

import com.hr.basic.Parm;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.Str;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletResponse;

/**
 * The per-message fields are overwritten by each setupMessage call, so one instance works on one
 * message at a time.
 */
class GetMail {

	/**
	 * 附件标志
	 */
	private String attachmentFlag = "";

	/**
	 * 含有附件的正文.
	 */
	private String hasContentIdPart = "";

	/**
	 * 邮件的发件人昵称
	 */
	private String sendPerson = "";

	/**
	 * 邮件的发件人邮件地址
	 */
	private String sendAddress = "";

	/**
	 * 邮件主题
	 */
	private String subject = "";

	/**
	 * 邮件的发送日期
	 */
	private String sendDate = "";

	/**
	 * 邮件的收件人
	 */
	private String recipientTo = "";

	/**
	 * 邮件的抄送人
	 */
	private String recipientCc = "";

	/**
	 * 邮件的密送
	 */
	private String recipientBcc = "";

	/**
	 * 邮件的优先级 1: 最高 5: 最低 3: 普通
	 */
	private String mailPriority = "3";

	/**
	 * 邮件的大小
	 */
	private int mailSize = 0;

	/**
	 * 邮件的html内容
	 */
	private String htmlContent = "";

	/**
	 * 邮件的文本内容
	 */
	private String textContent = "";

	/**
	 * 邮件是否已经读取
	 */
	private boolean read = false;

	/**
	 * 未知邮件类型
	 */
	private boolean unknownContentType = false;

	/**
	 * 用户写响应的时候用
	 */
	private HttpServletResponse response = null;
	/**
	 * 获取数据.
	 */
	private boolean getContent = false;

	/**
	 * 附件计数器
	 */
	private int attachmentCount = 0;

	/**
	 * 是否开始下载，不用再处理其它的了
	 */
	private boolean downloadStarted = false;

	/**
	 * 要找的一个附件的索引
	 */
	private int findAttachmentIndex = -1;

	/**
	 * 附件列表
	 */
	private List attachments = null;
	/**
	 * 需要读取邮件提示当前邮件已读，执行邮件总数
	 */
	private boolean readPrompt = false;

	/**
	 * 邮件所在的文件夹名
	 */
	private String folderName = "";

	/**
	 * 是否保存附件
	 */
	private boolean saveAttachments = false;

	/**
	 * 保存附件的路径
	 */
	private String savePath = "";

	/**
	 * 设置要保存附件的路径
	 * 
	 * @param path
	 */
	public void setSaveFj(String path) {
		// From now on saveAttachment writes every attachment under path instead of streaming one,
		// and inline links point at the saved file name.
		this.saveAttachments = true;
		this.savePath = path;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * The index is compared with attachmentCount, which advances for each part given to
	 * saveAttachment in traversal order, inline Content-ID parts included; the default -1 never
	 * matches.
	 */
	public void setfind_Attachment_Index(int index) {
		findAttachmentIndex = index;
	}

	/**
	 * When false, setupMessage never reads the body, so content, attachments and the read-receipt
	 * flag stay empty.
	 */
	public void setGetContent(boolean getContent) {
		this.getContent = getContent;
	}

	/**
	 * 需要读取邮件提示当前邮件已读，执行邮件总数
	 */
	public boolean getExecReadPrompt() {
		// True only when the body was read, the message lacked the SEEN flag and it carries a
		// Disposition-Notification-To header.
		return this.readPrompt;
	}

	/**
	 * 重置邮件信息
	 */
	private void resetFields() {
		// Clears only per-message results; the setter-driven configuration, folderName,
		// attachmentCount and downloadStarted keep their values.
		readPrompt = false;
		attachmentFlag = ""; //附件标志
		hasContentIdPart = ""; //含有附件的正文
		htmlContent = ""; //邮件的html内容
		textContent = ""; //邮件的文本内容
		sendPerson = ""; //邮件的发件人昵称
		sendAddress = ""; //邮件的发件人邮件地址
		subject = ""; //邮件主题
		recipientTo = ""; //邮件的收件人
		recipientCc = ""; // 邮件的抄送人
		recipientBcc = ""; //邮件的密送
		mailPriority = "3";//邮件的优先级 1: 最高 5: 最低 3: 普通
		mailSize = 0; //邮件大小
		unknownContentType = false;
		read = false;
		attachments = new ArrayList();
	}

	/**
	 * 根据索引取邮件内容
	 * 
	 * @param folderName
	 * @param message1
	 * @return
	 * @throws Exception
	 */
	public MailBean setupMessage(String folderName, Message message1) throws Exception {
		// Kept for the showRes.jsp links built in replaceAttachmentLinks.
		this.folderName = folderName;
		this.resetFields();
		MailBean mailbean = null;
		Object conObj = null;
		//邮件主题
		this.subject = myDecodeStr(message1.getSubject());
		// A missing subject decodes to "" in myDecodeStr, which the check below then replaces with
		// the placeholder.
		subject = Str.substring(this.subject, 40, "...");
		if (subject.length() == 0) {
			subject = "无主题";
		}
		// 邮件的优先级 1: 最高 5: 最低 3: 普通
		if (message1.getHeader("X-Priority") != null) {
			// Only the first header value and its first character are kept, e.g. "1 (Highest)"
			// becomes "1".
			this.mailPriority = message1.getHeader("X-Priority")[0];
			if (mailPriority.length() > 0) {
				this.mailPriority = mailPriority.substring(0, 1);
			}
		}

		// Any failure while reading addresses is logged, and the address fields not yet filled
		// keep their reset value "".
		try {
			//发件人
			InternetAddress ia = new InternetAddress();
			// With no From address the empty InternetAddress is used; its null parts become ""
			// through formatNull and myDecodeStr.
			Address[] tempaddre = message1.getFrom();
			if (tempaddre != null && tempaddre.length > 0) {
				ia = (InternetAddress) tempaddre[0];
			}
			this.sendPerson = myDecodeStr(IncString.formatNull(ia.getPersonal()));
			this.sendAddress = myDecodeStr(ia.getAddress());
			//收件人
			this.recipientTo =
				joinAddresses(message1.getRecipients(Message.RecipientType.TO));
			//抄送人
			this.recipientCc =
				joinAddresses(message1.getRecipients(Message.RecipientType.CC));
			//暗送人
			this.recipientBcc =
				joinAddresses(message1.getRecipients(Message.RecipientType.BCC));
		} catch (Exception e) {
			Log.error(this, "得到邮件地址错误!", e);
		}
		// 邮件是否已读(只是判断有没有SEEN标志)
		this.read = message1.isSet(Flags.Flag.SEEN);

		// If the message has no sent date, the current time is formatted instead.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		//邮件发送时间
		Date t_date = message1.getSentDate();
		if (t_date == null) {
			t_date = new Date();
		}
		this.sendDate = sf.format(t_date);
		//邮件大小
		this.mailSize = message1.getSize();

		// The message number goes into the bean and into the showRes.jsp links.
		int mid = message1.getMessageNumber();

		// A failing getContent leaves conObj null and puts the error text in htmlContent.
		try {
			if (getContent) {
				conObj = message1.getContent();
			}
		} catch (Exception e) {
			this.htmlContent =
				message1
					+ "未知邮件主体1!"
					+ e.getMessage();
		}
		// conObj is null when getContent is false or reading failed, which skips all body and
		// attachment handling.
		if (conObj != null) {

			//获取邮件正文
			if (!read) {
				//需要返回邮件已读标志
				String[] Notification = message1.getHeader("Disposition-Notification-To");
				if (Notification != null && Notification.length > 0) {
					this.readPrompt = true;
				}
			}

			//如果存在附件(当前节点为附件),获取邮件附件
			String fj_name = myDecodeStr(message1.getFileName());
			// If the message itself has a filename, the whole body becomes one attachment; the new
			// MimeBodyPart carries only the name, and the stream is passed separately so
			// saveAttachment reads it instead of the empty part.
			if (fj_name.length() > 0) {
				InputStream in = this.toInputStream(conObj);
				if (in != null) {
					MimeBodyPart mb = new MimeBodyPart();
					mb.setFileName(fj_name);
					saveAttachment(mb, in);
				}
			} else {
				handleContent(conObj);
			}
		}
		// showAttachment has already written this response, so no bean is built.
		if (downloadStarted) {
			return null;
		}
		mailbean = new MailBean();

		// HTML wins when both kinds were collected; the contentType property tells the caller
		// which one was used.
		if (htmlContent.length() == 0) {
			htmlContent = this.myDecodeStr(textContent);
			mailbean.setOtherPro("contentType", "text");

		} else {
			htmlContent = this.myDecodeStr(htmlContent);
			if (hasContentIdPart.length() > 0) {
				//有路径的要改
				//替换有ID标的部分
				replaceAttachmentLinks(mid);
				// Renaming <BASE tags stops the page's base URL from redirecting the rewritten
				// relative showRes.jsp links.
				htmlContent = IncString.str_Replace(htmlContent, "<BASE", "<highrun");
			}
			mailbean.setOtherPro("contentType", "html");
		}
		//打包
		mailbean.setSendPerson(this.sendPerson);
		mailbean.setSendAddress(this.sendAddress);
		mailbean.setMailPriority(this.mailPriority);
		mailbean.setRecipient_BCC(this.recipientBcc);
		mailbean.setRecipient_CC(this.recipientCc);
		mailbean.setRecipient_TO(this.recipientTo);
		mailbean.setSendDate(this.sendDate);
		mailbean.setSubject(this.subject);
		mailbean.setContent(this.htmlContent);
		mailbean.setRead(this.read);
		mailbean.setMailIndex(mid);
		String[] msgid = message1.getHeader("Message-ID");
		if (msgid != null && msgid.length > 0) {
			mailbean.setMessageID(msgid[0]);
		}

		// Bytes become kilobytes as a double, e.g. 3072 gives 3.0.
		mailbean.setMailSize(mailSize / 1024.0);
		// Taken only from the top-level MIME type, independent of the attachment records.
		mailbean.setHasAttachment(
			message1.isMimeType("multipart/mixed"));
		// attachmentFlag is set only by parts without a Content-ID, but once set the array holds
		// every record, inline ones too.
		if (attachmentFlag.length() > 0) {
			//有附件
			String[][] attac = new String[attachments.size()][];
			for (int i = 0; i < attac.length; i++) {

				attac[i] = (String[]) attachments.get(i);
			}
			mailbean.setAttachment(attac);
		}

		return mailbean;
	}

	/**
	 * 合并邮件地址
	 * 
	 * @param arry 邮件地址对象
	 * @return 合并后的邮件列表
	 */
	private String joinAddresses(Address[] arry) {
		String returnStr = "";
		if (arry != null) {
			for (int i = 0; i < arry.length; i++) {
				returnStr +=
					";" + myDecodeStr(arry[i].toString());
			}
			// Each address is prefixed with ";" and the first one is dropped, e.g. two addresses
			// give "a;b".
			returnStr = returnStr.substring(1);
		}
		return returnStr;
	}

	/**
	 * 替换附件ID
	 * 
	 * @param mid 邮件序号
	 */
	private void replaceAttachmentLinks(int mid) {
		// For each record with a Content-ID, the ID's first occurrence is located and the nearest
		// "=" before it is found; the text between that "=" (plus an opening quote) and the ID is
		// dropped, and every later occurrence of the ID is replaced by a link. Example:
		// src="cid:img1" becomes src="showRes.jsp?...&attachmentIndex=0".
		for (int i = 0; i < attachments.size(); i++) {
			String[] zy2 = (String[]) attachments.get(i);
			String t_id = zy2[0]; //id
			if (t_id != null) {
				//替换ID为文件分离后的路径
				String saveFjname = zy2[4];
				String contype = zy2[2];
				int t_len = this.htmlContent.indexOf(t_id);
				if (t_len > 0) {
					// 要替换ID的直接正文

					String t_str1 = htmlContent.substring(0, t_len);
					// 向前查找引用该ID的属性赋值位置
					for (int yj = t_str1.length() - 1; yj >= 0; yj--) {
						char c = t_str1.charAt(yj);
						if (c == 61) { //如果碰到 "=" 
							char t_cc2 = t_str1.charAt(yj + 1);
							boolean yes = false;
							// Without a quote, the text after "=" is cut too, so src=cid:img1
							// becomes src=showRes.jsp?...
							if (t_cc2 == 34 || t_cc2 == 39) { //如果 = 后面是" 或者是 '
								yes = true;
							}
							String t_str22 = this.htmlContent.substring(t_len);
							String t_src = "";
							// Saved files are linked by their stored name and trimmed type;
							// otherwise the part is identified by folder, message number and its
							// position i in attachments.
							if (this.saveAttachments) {
								t_src = "showRes.jsp?filename1=" + saveFjname + "&contentType=" + contype;
							} else {
								t_src = "showRes.jsp?folderName=" + this.folderName + "&mid=" + mid + "&attachmentIndex=" + i;
							}
							if (yes) {
								t_str1 = t_str1.substring(0, yj + 2);
								t_str22 = IncString.str_Replace(t_str22, t_id, t_src);
								htmlContent = t_str1 + t_str22;
							}
							else {
								t_str1 = t_str1.substring(0, yj + 1);
								t_str22 = IncString.str_Replace(t_str22, t_id, t_src);
								htmlContent = t_str1 + t_str22;
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Content is appended, so several text parts accumulate; text subtypes other than html and
	 * plain are ignored.
	 */
	private void parseTextPart(MimeBodyPart mb) throws Exception {
		// getContent decodes the text in the charset the part declares
		String lstype = mb.getContentType().toLowerCase();
		if (lstype.startsWith("text/html")) {
			htmlContent += mb.getContent();
		} else if (lstype.startsWith("text/plain")) {
			textContent += mb.getContent();

		}
	}

	/**
	 * A filename or octet-stream type makes the part an attachment even if it is text; any other
	 * type is recursed into through getContent, e.g. a nested multipart.
	 */
	private void handlePart(MimeBodyPart mb) throws Exception {
		String lstype = mb.getContentType().toLowerCase();
		//先判断是否为附件
		if (lstype.startsWith("application/octet-stream") || mb.getFileName() != null) {
			this.saveAttachment(mb);
		} else if (lstype.startsWith("text/html") || lstype.startsWith("text/plain")) {
			parseTextPart(mb);
		} else {
			handleContent(
				mb.getContent());
		}
	}

	private void handleMultipart(MimeMultipart mm)
		throws Exception {
		// Mixed and related containers get the same handling: every part goes to handlePart.
		String contentType = mm.getContentType().toLowerCase();
		Object obj;
		int len;
		MimeBodyPart mb;
		String lstype;
		if (contentType.startsWith("multipart/mixed")) {
			//处理文件
			len = mm.getCount();
			for (int i = 0; i < len; i++) {
				mb = (MimeBodyPart) mm.getBodyPart(i);
				this.handlePart(mb);
			}

		} else if (contentType.startsWith("multipart/related")) {
			//处理文件
			len = mm.getCount();
			for (int i = 0; i < len; i++) {
				mb = (MimeBodyPart) mm.getBodyPart(i);
				this.handlePart(mb);
			}

		} else if (contentType.startsWith("multipart/alternative")) {
			// Starts at 0 so that if getCount fails the loop is skipped after the parent's raw
			// stream has been appended to htmlContent.
			len = 0;
			try {
				len = mm.getCount();
			} catch (Exception e) {
				Part part = mm.getParent();
				this.htmlContent +=
					this.readStream(part.getInputStream());
			}

			// All alternatives are processed, so HTML and text can both fill; setupMessage then
			// prefers the HTML.
			for (int i = 0; i < len; i++) {
				mb = (MimeBodyPart) mm.getBodyPart(i);
				this.handlePart(mb);
			}

		} else if (contentType.startsWith("multipart/report")) {
			// Only the text parts of a report are kept.
			len = mm.getCount();
			for (int i = 0; i < len; i++) {
				mb = (MimeBodyPart) mm.getBodyPart(i);
				lstype = mb.getContentType().toLowerCase();
				if (lstype.startsWith("text/html") || lstype.startsWith("text/plain")) {
					this.handlePart(mb);
				}
			}
		} else {
			// For any other multipart subtype the text parts are read raw and tagged with a
			// marker; other parts only set unknownContentType.
			len = mm.getCount();
			for (int i = 0; i < len; i++) {
				mb = (MimeBodyPart) mm.getBodyPart(i);
				lstype = mb.getContentType().toLowerCase();

				if (lstype.indexOf("text/plain") != -1) {
					obj = mb.getInputStream();
					textContent += this.readStream(obj);
					textContent += "\n\r未知邮件类型CCC!!" + contentType;
				} else if (lstype.indexOf("text/html") != -1) {
					obj = mb.getInputStream();
					htmlContent += this.readStream(obj);
					htmlContent += "<br>未知邮件类型DDD!!" + contentType;
				} else {
					unknownContentType = true;
					Log.error("未知邮件类型EEE!!" + contentType);
				}
			}
		}

	}

	private void handleContent(Object content) throws Exception {
		String contentType = "";
		// Once a download has begun, the rest of the tree is skipped.
		if (downloadStarted) {
			return;
		}
		if (content instanceof String) {
			//文本信件
			this.textContent += content.toString();
		} else if (content instanceof InputStream) {
			//js，css，gif，jpg等
			this.htmlContent += this.readStream(content);

		} else if (content instanceof MimeMultipart) {
			MimeMultipart mm = (MimeMultipart) content;
			this.handleMultipart(mm);

		} else if (content instanceof MimeBodyPart) {
			MimeBodyPart mb = (MimeBodyPart) content;
			this.handlePart(mb);

		} else {
			// Content of any other type is stringified into the text body with a marker and
			// logged.
			this.textContent +=
				content
					+ "===未知邮件正文类型666666!!==============";
			Log.error(content + "===未知邮件正文类型7777777!!==============");
			unknownContentType = true;
			return;
		}
	}

	/**
	 * 
	 * 解码MIME编码的字符串
	 * 
	 * @param instr
	 *                  原始字符串
	 * @return 正常字符串
	 */
	public static String myDecodeStr(String instr) {
		// null or empty input gives ""; if decodeText fails, the undecoded input is used.
		if (instr == null || instr.length() == 0) {
			return "";
		}

		String returnStr = "";
		try {
			returnStr = MimeUtility.decodeText(instr);
		} catch (Exception e) {
			returnStr = instr;
		}

		//判断该字符串是否有乱码
		if (isGarbled(returnStr)) {
			try {
				//先计算出乱码数
				int count1 = countQuestionMarks(returnStr);
				String lsStr = returnStr;

				// Chars are reread as ISO-8859-1 bytes and decoded as GBK; the result is kept
				// unless it has more "?", e.g. counts 0 then 3 restore the original.
				returnStr = new String(returnStr.getBytes("ISO-8859-1"), "GBK");
				int count2 = countQuestionMarks(returnStr);
				if (count2 > count1) {
					returnStr = lsStr;
				}

			} catch (Exception e) {

			}
		}
		return returnStr;
	}

	/**
	 * 
	 * 判断该字符串是否有乱码
	 * 
	 * @param instr
	 * @return
	 */
	private static boolean isGarbled(String instr) {
		// Writes the text with the default charset to a temp file, reads it back and compares "?"
		// counts; characters that charset cannot encode turn into "?", so a changed count means
		// garbled.
		FileInputStream in = null;
		FileOutputStream out = null;

		StringBuffer str = new StringBuffer();

		String filename = null;
		try {
			filename = File.createTempFile("luanma", ".txt").getPath();
			out = new FileOutputStream(filename);
			out.write(instr.getBytes());
			in = new FileInputStream(filename);
			byte[] buf = new byte[1024];
			// available() never returns -1, so the loop really ends on read returning -1.
			while (in.available() != -1) {
				int n = in.read(buf);
				if (n < 0)
					break;
				str.append(new String(buf, 0, n));
			}
		} catch (Exception e) {

		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			// The temp file is deleted even if reading failed; a failure leaves str partial, which
			// can change the count.
			if (filename != null) {
				File f = new File(filename);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		int count1 = countQuestionMarks(instr);
		int count2 = countQuestionMarks(str.toString());

		if (count1 == count2) {
			return false;
		}
		return true;

	}

	/**
	 * 计算过乱码中的?，以判断是否乱码
	 * 
	 * @param aa
	 * @return
	 */
	private static int countQuestionMarks(String aa) {
		// Counts every "?", e.g. "a?b?" gives 2.
		int index1 = aa.indexOf("?");
		int count1 = 0;
		while (index1 != -1) {
			index1 = aa.indexOf("?", index1 + 1);
			count1++;
		}
		return count1;
	}

	/**
	 * 将流类型的Object对象转换为输入流
	 * 
	 * @param obj
	 * @return
	 */
	private InputStream toInputStream(Object obj) {
		InputStream in = null;
		if (obj instanceof InputStream) {
			in = (InputStream) obj;
		} else {
			// Non-stream objects give null, which makes readStream return "".
			Log.error(obj + "===未知类型流5!!==============");
		}
		return in;
	}

	/**
	 * 将流转为文本
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	private String readStream(Object obj) throws Exception {
		// Reads to end of stream in 1024-byte chunks and decodes the bytes with the platform
		// default charset.
		StringBuffer t_Html = new StringBuffer();
		InputStream in = this.toInputStream(obj);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		if (in != null) {
			while (in.available() != -1) {
				byte[] buf = new byte[1024];
				int na = in.read(buf);
				if (na < 0) {
					break;
				}
				bout.write(buf, 0, na);
			}
		}
		t_Html.append(new String(bout.toByteArray()));
		return t_Html.toString();
	}

	/**
	 * 保存附件
	 */
	private void saveAttachment(Object obj) throws Exception {
		saveAttachment(obj, null);
	}

	/**
	 * 保存附件
	 */
	@SuppressWarnings("rawtypes")
	private void saveAttachment(Object obj, InputStream inStream) throws Exception {
		if (downloadStarted) {
			return;
		}

		// Callers pass only MimeBodyPart objects, so the cast holds.
		MimeBodyPart mb = (MimeBodyPart) obj;
		//附件名
		String fname = mb.getFileName();

		// The raw name goes to showAttachment, while the decoded fname1 is used for the record and
		// the saved name.
		if (fname == null || fname.length() == 0) {
			fname = "noname";
		}
		String fname1 = "";

		fname1 = myDecodeStr(fname);
		//附件大小
		int filesize = mb.getSize();
		//附件内ID
		String t_id = mb.getContentID();
		// 附件各种文件类型..
		String contype = mb.getContentType();
		String saveFjname = "";
		String[] attachmentInfo = new String[5];
		//附件 CONTENT ID ，附件名又可能乱码，需要得到正确的变量.
		if (t_id == null) {
			//不含ID的附件
			attachmentFlag = "yes";
		} else {
			//含ID的附件，不在附件列表显示在正文
			//去头尾的<>
			if (t_id.startsWith("<")) {
				// Stripping the angle brackets lets the ID match "cid:" references in the HTML.
				t_id = t_id.substring(1);
			}
			if (t_id.endsWith(">")) {
				t_id = t_id.substring(0, t_id.length() - 1);
			}
			String type1[] = Md5.split(contype, ";");
			// Keeps the piece before the first ";", e.g. "image/png; name=a.png" gives
			// "image/png"; parts without an ID keep the full type.
			contype = type1[0];
			hasContentIdPart = "yes"; //有 CONTENT ID

		}
		if (this.saveAttachments) {
			//如果要将附件保存到硬盘
			saveFjname = Md5.md5(8) + baseName(fname1);
			InputStream in = null;
			FileOutputStream fout = null;
			try {
				if (inStream == null) {
					in = mb.getInputStream();
				} else {
					in = inStream;
				}
				///判断路径是否存在
				File f11 = new File(this.savePath);
				if (!f11.exists()) {
					f11.mkdirs();
				}
				fout = new FileOutputStream(Parm.addPath(this.savePath, saveFjname));
				File f1 = new File(this.savePath);
				if (!f1.exists()) {
					f1.mkdirs();
				}

				byte b[] = new byte[2048];

				while (in.available() != -1) {
					int na = in.read(b);
					if (na < 0) {
						break;
					}
					fout.write(b, 0, na);
				}
			} catch (Exception e) {
				// Write errors are only logged, and the record below is still added.
				Log.error(this, "文件保存到硬盘", e);
			} finally {
				if (fout != null) {
					fout.close();
				}
				if (in != null) {
					in.close();
				}
			}
		} else {
			// Only the part at the requested position is streamed; the others are just recorded.
			if (findAttachmentIndex == attachmentCount) {
				//如果是要找一个附件
				InputStream in = inStream != null ? inStream : mb.getInputStream();
				showAttachment(t_id, fname, in, contype);
			}
		}
		// Record layout read by replaceAttachmentLinks and MailBean: ID or null, decoded name,
		// type, size text (-1 when unknown), saved name or "".
		attachmentInfo[0] = t_id; //附件ID
		attachmentInfo[1] = fname1; //附件名
		attachmentInfo[2] = contype; //附件类型
		attachmentInfo[3] = filesize + ""; //附件大小
		attachmentInfo[4] = saveFjname;//保存后的文件名
		attachments.add(attachmentInfo);
		attachmentCount++;
	}

	/**
	 * 取文件名中最后一个路径分隔符之后的部分
	 * 
	 * @param name
	 * @return
	 */
	private static String baseName(String name) {
		// Cuts at the last slash or backslash, e.g. "dir\\a/b.txt" gives "b.txt".
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return idx >= 0 ? name.substring(idx + 1) : name;
	}

	/**
	 * 下载文件(没对中文处理)
	 * 
	 * @param isdownFile
	 * @param filename
	 * @param input
	 * @param contentType
	 */
	private void showAttachment(String isdownFile, String filename,
		InputStream input, String contentType) {
		try {
			// Set first so the remaining traversal and setupMessage stop, even if writing fails.
			downloadStarted = true;
			response.reset();
			// isdownFile is the Content-ID: without one the browser is told to download, with one
			// the part is shown inline with its own type.
			if (isdownFile == null) {
				response.setContentType("application/x-msdownload");
				response.addHeader("Content-Type",
						"application/octet-stream");
				response.addHeader("Content-Disposition",
						"attachment;filename="
								+ new String(filename.getBytes(),
										"ISO8859_1"));
			} else {
				response.setContentType(contentType);
			}

			byte[] fileBuf = new byte[2048];

			int filecount = 0;

			while (filecount != -1) {
				filecount = input.read(fileBuf, 0, 2048);
				// check for end of file
				if (filecount == -1)
					break;
				response.getOutputStream().write(fileBuf, 0, filecount);
				// Each 2048-byte chunk is flushed right away.
				response.flushBuffer();
			}
			input.close();
		} catch (Exception e) {

			Log.error(this, " show(boolean isdownFile,HttpServletResponse response1,String filename,InputStream input,String contentType) ", e);

		}
	}

	//测试

	public static void main(String[] args) throws Exception {
		// Prints Str.substring with a limit longer than the input, as a standalone check.
		System.out.println(Str.substring("123456789", 55));

	}
}
