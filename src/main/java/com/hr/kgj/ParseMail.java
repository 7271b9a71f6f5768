/*
 * Reads one mail message given as GB2312 XML into fields exposed by getters, so parse must run
 * before any getter returns data. setFilesaveDir should be called before parse, because attachment
 * files are written under that directory. Each attachment's base64 text is written to a temporary
 * file, decoded by ParserXMLOP.DecoderFile into a target file, and recorded as name, size and
 * absolute path. toString dumps the parsed state for inspection.
 */
package com.hr.kgj;

import com.hr.io.BinaryIO;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.ParserXMLOP;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ParseMail {
	private String mailSign; // 邮件标识符

	private String sendUser; // 邮件发件人

	private String[] receiveUsers; // 邮件收件人

	private String sendDate; // 发送时间

	private String mailSubject; // 邮件主题

	private String mailPriority; // 邮件优先级

	private String mailContent; // 邮件内容

	private String[][] mailAttachments; // 邮件附件

	private String mailSize;

	private String filesaveDir = ""; // 附件存放的本地路径

	/*
	 * <?xml version="1.0" encoding="GB2312"?>
	 * <邮件 标识符="..." 紧急程度="非常紧急" >
	 * 	<发件人>用户甲</发件人>
	 * 	<收件人>用户甲,用户乙</收件人>
	 * 	<主题>标题主题内容</主题>
	 * 	<发送时间>2004-12-09 23:23:34</发送时间>
	 * 	<邮件大小>125</邮件大小>
	 * 	<邮件正文>邮件正文内容</邮件正文>
	 * 	<邮件附件><附件><文件名称>文档.doc</文件名称>
	 * 	<文件大小>234</文件大小>
	 * 	<文件内容>AAAAGGFKSFKSLKF</文件内容>
	 * 	</附件><附件><文件名称>图片.gif</文件名称>
	 * 	<文件大小>234</文件大小>
	 * 	<文件内容>AAAAGGFKSFKSLKF</文件内容>
	 * 	</附件></邮件附件>
	 * </邮件>
	 */

	public void parse(String xmlstr) throws Exception{

		try {
			Document mDoc = toDocument(xmlstr);
			Element root = mDoc.getRootElement();

			// Each lookup has its own try, so a failure leaves only that field null and parsing
			// goes on.
			try {
				mailPriority = root.getAttributeValue("紧急程度");
			} catch (Exception ex2) {
			}
			
			try {
				mailSign = root.getAttributeValue("标识符");
			} catch (Exception ex2) {
			}

			try {
				sendUser = root.getChildTextTrim("发件人");
			} catch (Exception ex1) {
			}

			try {
				String receiveUsersstr = root.getChildTextTrim("收件人");
				// A missing recipient element yields null, the equals call throws, the catch
				// swallows it, and receiveUsers stays null.
				if (!receiveUsersstr.equals("")) {
					receiveUsers = Md5.split(receiveUsersstr, ",");
				}
			} catch (Exception ex3) {
			}

			try {
				mailSubject = root.getChildTextTrim("主题");
			} catch (Exception ex1) {
			}

			try {
				sendDate = root.getChildTextTrim("发送时间");
			} catch (Exception ex1) {
			}
			// A missing or blank send time is replaced by the current time from Md5.date with this
			// pattern.
			if(sendDate==null||sendDate.trim().equals(""))sendDate = Md5.date("yyyy-MM-dd HH:mm:ss");

			try {
				mailSize = root.getChildTextTrim("邮件大小");
			} catch (Exception ex1) {
			}

			try {
				mailContent = root.getChildTextTrim("邮件正文");
			} catch (Exception ex1) {
			}

			

			Element attsEl = root.getChild("邮件附件");
			if (attsEl != null) {
				List atts = attsEl.getChildren("附件");
				int attlen = atts == null ? 0 : atts.size();
				if (attlen > 0) {
					// Rows are indexed by attachment position k; an attachment that is skipped or
					// fails leaves its row all null, so callers must check each row.
					mailAttachments = new String[attlen][3]; //[0]附件名 [1]附件大小 [2]附件路径
					// One prefix per parse call: for prefix P, attachment 0 named a.doc uses
					// P.attach.0.base64 as its temporary file and P.attach.0.a.doc as its target.
					String tempgwSign = Md5.md5(10);
					for (int k = 0; k < attlen; k++) {
						Element attach = (Element) atts.get(k);
						String filename = attach.getChildTextTrim("文件名称");
						String filesize = attach.getChildTextTrim("文件大小");
						
						File targetFile = new File(filesaveDir, tempgwSign + ".attach." + k + "." + filename);
						String coding = "base64";
						if ("base64".equalsIgnoreCase(coding)) {
							String base64val = attach.getChildTextTrim("文件内容");
							// Empty content is skipped before any file is written.
							if (base64val == null || base64val.equals(""))continue;
							File sourceFile = new File(filesaveDir, tempgwSign + ".attach." + k + ".base64");
							try {
								// A filename with path parts such as ../x resolves outside
								// filesaveDir, so its canonical parent differs from the temporary
								// file's and the attachment is logged and skipped.
								if (!isSameDirectory(targetFile, sourceFile)) {
									Log.error("attachment name not allowed: " + filename);
									continue;
								}
								writeTxtFile(sourceFile, base64val);
								ParserXMLOP.DecoderFile(sourceFile
										.getAbsolutePath(), targetFile
										.getAbsolutePath());
								// Recorded only if decoding produced the target; a missing size
								// falls back to whole kilobytes, e.g. 3000 bytes gives "2".
								if (targetFile.exists()) {
									if (filesize == null||filesize.equals("")) filesize = String.valueOf(targetFile.length()/1024);

									mailAttachments[k][0] = filename;
									mailAttachments[k][1] = filesize;
									mailAttachments[k][2] = targetFile.getAbsolutePath();
								}
							} catch (Exception ex1) {
								// A failure on one attachment is printed and the loop moves on to
								// the next one.
								ex1.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.error(ex);
			// Logged and rethrown, so fields set before the failure stay in place.
			throw ex;
		}
	}

	// //////////// util-method //////////

	private static boolean isSameDirectory(File file, File reference) throws IOException {
		// Canonical paths resolve .. and symbolic links; a null parent makes the check false.
		File dir = file.getCanonicalFile().getParentFile();
		File refDir = reference.getCanonicalFile().getParentFile();
		return dir != null && dir.equals(refDir);
	}

	private Document toDocument(String str) {
		SAXBuilder saxBuilder = new SAXBuilder();
		// 不加载外部实体
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = null;
		try {
			doc = saxBuilder.build(new ByteArrayInputStream(str
					.getBytes("GB2312")));
		} catch (Exception e) {
			// Parse errors are wrapped unchecked and reach parse's outer catch, which logs and
			// rethrows them.
			throw new RuntimeException(e);
		}
		return doc;
	}

	public void writeTxtFile(File file, String filecontent) throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Base64 text is plain ASCII, so encoding it with the default charset keeps it byte
			// for byte.
			out.write(filecontent.getBytes());
			out.flush();
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				out.close();
			} catch (Exception ex) {
			}
		}
	}

	public String toString() {
		String str = "mailSign=" + mailSign + ";\r\n" + "sendUser=" + sendUser
				+ ";\r\n" + "sendDate=" + sendDate + ";\r\n" + "mailSubject="
				+ mailSubject + ";\r\n" + "mailPriority=" + mailPriority
				+ ";\r\n" + "mailSize=" + mailSize + ";\r\n" + "filesaveDir="
				+ filesaveDir;
		// Recipients and attachment rows are each printed on their own line, with a marker when
		// the array is null or empty.
		if (receiveUsers != null && receiveUsers.length > 0) {
			str += ";\r\nreceiveUsers=";
			for (int i = 0; i < receiveUsers.length; i++) {
				str += "\r\n" + receiveUsers[i];
			}
		} else {
			str += ";\r\nreceiveUsers= is null";
		}
		if (mailAttachments != null && mailAttachments.length > 0) {
			str += ";\r\nmailAttachments=";
			for (int i = 0; i < mailAttachments.length; i++) {
				str += "\r\n" + mailAttachments[i][0] + ";"
						+ mailAttachments[i][1] + ";" + mailAttachments[i][2];
			}
		} else {
			str += ";mailAttachments= is null";
		}
		str += "\r\n-------------------------------mailContent---------------------------------\r\n"
				+ mailContent;
		return str;
	}

	public static void main(String[] args) throws Exception {
		ParseMail parsemail = new ParseMail();
		parsemail.setFilesaveDir("C:/testexcel");
		String xmlstr = new String(BinaryIO.readBytesFromFile("C:/testexcel/sendmailinfo.xml"));
		parsemail.parse(xmlstr);
		System.out.println(parsemail.toString());
	}

	public void setFilesaveDir(String filesaveDir) {
		this.filesaveDir = filesaveDir;
	}

	public String[][] getMailAttachments() {
		return mailAttachments;
	}

	public String getMailContent() {
		return mailContent;
	}

	public String getMailPriority() {
		return mailPriority;
	}

	public String getMailSign() {
		return mailSign;
	}

	public String getMailSize() {
		return mailSize;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public String[] getReceiveUsers() {
		return receiveUsers;
	}

	public String getSendDate() {
		return sendDate;
	}

	public String getSendUser() {
		return sendUser;
	}
}
