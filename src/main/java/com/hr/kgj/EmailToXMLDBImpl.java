/*
 * Builds XML documents, each declared as GB2312, for one stored mail and for a page of a user's
 * inbox, and saves a mail that arrives as XML. It reads from the EMAIL and EMAILFJ tables through
 * one shared HrDB. getMailInfo and getReceiveMails both accept only user ids above 10000 and
 * select mails by matching ";userId," inside the receiver column. The list's identifiers take the
 * form "userId:mailId", which getMailInfo parses. If a read fails, the buffer is cut back to the
 * declaration and an empty placeholder element is written instead. sendMail parses the XML with
 * ParseMail, resolves the sender and recipients to ids, and records attachments under a binding
 * string before MailControl sends the mail.
 */
package com.hr.kgj;

import com.hr.io.BinaryIO;
import com.hr.oa.MailBean;
import com.hr.oa.MailControl;
import com.hr.oa.MailToDeal;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EmailToXMLDBImpl extends EmailToXML {
    /**
     * One instance serves every query, so the paging totals read after a paged query belong to
     * that same object.
     */
    private HrDB hrDb = null;
    public EmailToXMLDBImpl() {
        hrDb = new HrDB(null);
    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes so an email can sit inside a quoted SQL literal, e.g. o'neil
        // becomes o''neil; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    //转义XML文本中的特殊字符
    static String escapeXml(String value) {
        // Ampersand is replaced first, otherwise the & in &lt; would be escaped again; "a<b&c"
        // becomes "a&lt;b&amp;c"; quotes are left alone, so this suits element text rather than
        // attribute values.
        return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 根据邮件的标识符决定我应该去指定数据库查询哪个用户的哪个邮件。邮件标识符的构成为：用户ID:邮件ID
     */
    public String getMailInfo(String mailSign) throws Exception {
        StringBuffer mailInfo = new StringBuffer();
        //XML声明 编码GB2312
        mailInfo.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        //---------------------------------------------------------------
        int userId = -1, mailId = -1;
        if (!mailSign.equals("")) {
            // The sign is split at its first colon, so "10001:25" gives userId 10001 and mailId
            // 25, while a sign with no colon leaves both at -1.
            int offset = mailSign.indexOf(":");
            if (offset != -1) {
                userId = IncString.formatInt(mailSign.substring(0, offset));
                mailId = IncString.formatInt(mailSign.substring(offset + 1));
            }
        }
        //验证用户ID和邮件ID
        if (userId <= 10000 || mailId <= 0) {
            // Ids at or below 10000, or a mail id of zero or less, skip the query and get a
            // self-closed element with normal importance.
            mailInfo.append("<邮件信息 标识符=\"");
            mailInfo.append(mailSign);
            mailInfo.append("\" 紧急程度=\"一般\" />");
            Log.error("getMailInfo 不存在用户或邮件mailSign="+mailSign);
        } else {
            //邮件信息
            String sql = new StringBuffer()
                    .append(
                            "select e.id,u.name,e.sendtime,e.title,e.size1,e.receiver,e.importance,e.content from EMAIL e join(select id,name from ")
                    .append(tab.get("UserInfo", "RunAdmin")).append(
                    ") u on u.id=e.sender")
                    .append(" where e.id=")
                    .append(mailId)
                    .append(" and receiver like '%;")
                    .append(userId)
                    .append(",%'").toString();
            //邮件的附件信息
            String fjsql = new StringBuffer().append(
                    "select id,name,file_size,by1 from EMAILFJ where mail_id=")
                    .append(mailId).toString();
            // The declaration's length is kept so the catch block can drop any half-built mail
            // element and leave only the header.
            int xmlHeadLen = mailInfo.length();
            try {
                //查出邮件基本信息
                String[] mailinfo = hrDb.myRow(sql);
                // No row means no mail with this id lists the user in its receiver field; this
                // case and a non-positive id both end in the catch block's placeholder.
                if (mailinfo == null) {
                    throw new Exception("邮件不存在！mailSign=" + mailSign);
                }
                int e_id = IncString.formatInt(mailinfo[0]);
                if (e_id <= 0) {
                    throw new Exception("邮件不存在！mailSign=" + mailSign);
                }
                //查出附件信息
                String[][] fjArray = hrDb.myRC(fjsql);
                //计算附件的数量
                int fjLen = (fjArray == null ? 0 : fjArray.length);
                String u_name = mailinfo[1], e_sendtime = mailinfo[2], e_title = mailinfo[3],
                        e_size1 = mailinfo[4], e_receiver = mailinfo[5],
                        e_importancestr = null;
                //处理时间
                e_sendtime = Md5.formatDate(Md5.formatDate(e_sendtime, "yyyy年MM月dd日HH时mm分ss秒"), "yyyy-MM-dd HH:mm:ss");
                //紧急程度
                int e_importance = IncString.formatInt(mailinfo[6]);
                //根据紧急程度的值,填写紧急程度
                if (e_importance == 1) {
                    // Code 1 maps to high, 2 to normal, and any other value, including 3, to low;
                    // getReceiveMails uses the same mapping.
                    e_importancestr = "高";
                } else if (e_importance == 2) {
                    e_importancestr = "一般";
                } else {
                    e_importancestr = "低";
                }
                //邮件的正文
                String e_content = mailinfo[7];
                mailInfo.append("<邮件信息 标识符=\"");
                mailInfo.append(mailSign);
                mailInfo.append("\" 紧急程度=\"").append(e_importancestr).append("\" >");
                //发件人、主题、发送时间
                mailInfo.append("<发件人>").append(escapeXml(u_name)).append("</发件人>");
                mailInfo.append("<主题>").append(escapeXml(e_title)).append("</主题>");
                mailInfo.append("<发送时间>").append(e_sendtime).append("</发送时间>");
                mailInfo.append("<邮件大小 单位=\"KB\">").append(e_size1).append("</邮件大小>");
                // Each "]]>" in the body becomes "]]]]><![CDATA[>", which closes the section and
                // opens a new one, so "a]]>b" reads back as "a]]>b"; a null body is written as the
                // text null.
                mailInfo.append("<邮件正文><![CDATA[").append(e_content == null ? null : e_content.replace("]]>", "]]]]><![CDATA[>")).append("]]></邮件正文>");
                //如果存在附件，则输出附件信息
                if (fjLen > 0) {
                    // Attachment files are looked up as gpkpath/emailAttachments/ followed by the
                    // stored path from column by1.
                    String gpkpath = d.getGpkSavePath(hrDb);
                    mailInfo.append("<邮件附件>");
                    String fjid = null, fjname = null, file_size = null, by1_savepath = null;
                    File mailAttachment = null;
                    InputStream in = null;
                    ByteArrayOutputStream out = null;
                    for (int i = 0; i < fjLen; i++) {
                        //附件的字段依次为：附件id,文件名称,文件大小,存放路径
                        fjid = fjArray[i][0];
                        fjname = fjArray[i][1];
                        file_size = fjArray[i][2];
                        by1_savepath = fjArray[i][3];
                        mailAttachment = new File(gpkpath, new StringBuffer().append(
                                "emailAttachments/").append(by1_savepath).
                                                  toString());
                        // Rows whose file is missing are skipped without any element, so fewer
                        // attachments can appear than EMAILFJ holds.
                        if (mailAttachment.exists()) {
                            mailInfo.append("<附件>");
                            mailInfo.append("<文件名称>").append(fjname).append("</文件名称>");
                            mailInfo.append("<文件大小 单位=\"KB\">").append(file_size).append(
                                    "</文件大小>");
                            mailInfo.append("<文件内容 编码方式=\"BASE64\">");
                            in = null;
                            out = null;
                            try {
                                in = new FileInputStream(mailAttachment);
                                out = new ByteArrayOutputStream();
                                EncoderFile(in, out);
                                out.flush();
                                mailInfo.append(out.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // One failed attachment aborts the whole mail: the outer catch
                                // discards the partial output and writes the placeholder.
                                throw new Exception("正文处理失败！");
                            } finally {
                                // Close errors are swallowed, including the NullPointerException
                                // raised when the stream was never opened.
                                try {
                                    in.close();
                                } catch (Exception ex1) {
                                }
                                ;
                                try {
                                    out.close();
                                } catch (Exception ex2) {
                                }
                                ;
                            }
                            mailInfo.append("</文件内容>");
                            mailInfo.append("</附件>");
                        }
                    }
                    mailInfo.append("</邮件附件>");
                }
                mailInfo.append("</邮件信息>");
            } catch (Exception ex) {
                // Cuts the buffer back to the declaration so the reply holds just the placeholder
                // and no broken markup.
                mailInfo.setLength(xmlHeadLen);
                mailInfo.append("<邮件信息 标识符=\"");
                mailInfo.append(mailSign);
                mailInfo.append("\" 紧急程度=\"一般\" />");
                Log.error("getMailInfo", ex);
            }
        }
        return mailInfo.toString();
    }

    /**
     * Returns one page of the user's received mails, newest first; rows and offset go straight to
     * HrDB's paged query.
     */
    public String getReceiveMails(String userSign, int rows, int offset) throws
            Exception {
        //用户签名的标识符，可以是用户ID，也可以是用户的Eamil
        StringBuffer maillist = new StringBuffer();
        //用户ID
        int userId = -1;
        //如果用户签名不为空
        if (userSign != null && !userSign.equals("")) {
            //用户ID
            userId = IncString.formatInt(userSign);
            //如果用户签名是邮箱，则用户ID=-1
            if (userId == -1) {
                // A sign that does not parse as a number is treated as an email and looked up in
                // the user table.
                userId = IncString.formatInt(hrDb.querySingleData(new StringBuffer().append(
                        "select id from ")
                        .append(tab.get("UserInfo", "RunAdmin"))
                        .append(" where email='").append(escapeSql(userSign)).append("'").
                        toString()));
            }
        }
        maillist.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        // The same threshold as getMailInfo: only ids above 10000 are queried, anything else
        // yields an empty list with zero totals.
        if (userId > 10000) {
            //要查询的字段：包括e.id,e.title
            String fields = "e.id,u.name,e.sendtime,e.title,e.size1,fj.fjcount,e.receiver,e.sender,e.importance";
            //要查询的表名
            String tabname = new StringBuffer().append("EMAIL e join(select id,name from ")
                    .append(tab.get("UserInfo", "RunAdmin")).append(
                    ") u on u.id=e.sender").append(
                    " left join(select mail_id,count(id) as fjcount from EMAILFJ group by mail_id)fj on fj.mail_id=e.id").
                    toString();
            //条件
            String where = new StringBuffer().append(
                    "where e.receiver like '%;").append(userId).append(",%'")
                    .toString();
            //排序字段
            String orderby = "order by e.sendtime desc";
            int xmlHeadLen = maillist.length();
            try {
                //执行SQL语句
                String[][] vals = hrDb.myRC(rows, offset, fields, "e.id", tabname,
                        where, orderby);
                int len = (vals == null ? 0 : vals.length);
                String e_id, e_title, e_sendtime, e_receiver, e_sender, e_size1,
                        u_name, fj_fjcount,
                        e_importancestr = null;
                int readflag = -1, e_importance;
                maillist.append("<邮件列表 总页数=\"");
                // Page and row totals are read only after myRC has run, because they describe the
                // last paged query on this HrDB.
                maillist.append(hrDb.getPageSum());
                maillist.append("\" 总行数=\"");
                maillist.append(hrDb.getRowSum());
                maillist.append("\">");
                for (int i = 0; i < len; i++) {
                    e_id = vals[i][0];
                    u_name = vals[i][1];
                    e_sendtime = vals[i][2];
                    e_sendtime = Md5.formatDate(Md5.formatDate(e_sendtime, "yyyy年MM月dd日HH时mm分ss秒"), "yyyy-MM-dd HH:mm:ss");
                    e_title = vals[i][3];
                    e_size1 = vals[i][4];
                    fj_fjcount = vals[i][5];
                    // Example: for user 10005 and receiver ";10005,1;10007,0," the search finds
                    // ";10005,1" at index 0, so the mail is marked unread; ";10005,0" would give
                    // -1 and read.
                    e_receiver = vals[i][6];
                    //计算是否已读：收件人中能找到";用户ID,1"就表示未读
                    readflag = e_receiver.indexOf(new StringBuffer().append(";").
                            append(userId).
                            append(",1").toString());
                    e_sender = vals[i][7];
                    e_importance = IncString.formatInt(vals[i][8]);
                    if (e_importance == 1) {
                        e_importancestr = "高";
                    } else if (e_importance == 2) {
                        e_importancestr = "一般";
                    } else {
                        e_importancestr = "低";
                    }
                    // The identifier is written as userId:mailId, the exact form getMailInfo
                    // splits, so a list entry can be passed back to fetch the whole mail; an
                    // attachment count above zero shows 是.
                    maillist.append(new StringBuffer().append("<邮件 标识符=\"").append(userId).append(":")
                                    .append(e_id).
                                    append("\" 紧急程度=\"").append(e_importancestr).append("\" 包含附件=\"")
                                    .append(IncString.formatInt(fj_fjcount) > 0 ? "是" : "否").
                                    append("\" 已读标识=\"")
                                    .append(readflag >= 0 ? "未读" : "已读").
                                    append("\">").toString());
                    maillist.append("<发件人>").append(escapeXml(u_name)).append("</发件人>");
                    maillist.append("<主题>").append(escapeXml(e_title)).append("</主题>");
                    maillist.append("<发送时间>").append(e_sendtime).append("</发送时间>");
                    maillist.append("<邮件大小 单位=\"KB\">").append(e_size1).append("</邮件大小>");
                    maillist.append("</邮件>");
                }
                maillist.append("</邮件列表>");
            } catch (Exception ex) {
                //出错时记录完整的SQL语句
                String sql = new StringBuffer()
                        .append("select ").append(fields).append(" from ").append(tabname)
                        .append(" ").append(where).append(" ").append(orderby).
                        toString();
                Log.error(sql, ex);
                // The partial list is dropped, leaving the declaration plus an empty list with
                // zero totals.
                maillist.setLength(xmlHeadLen);
                maillist.append("<邮件列表 总页数=\"0\" 总行数=\"0\"/>");
            }
        } else {
            maillist.append("<邮件列表 总页数=\"0\" 总行数=\"0\"/>");
        }
        return maillist.toString();
    }

    /**
     * Saves a mail described by XML; the sender comes from the XML if it names one, otherwise from
     * userSign, given either as a numeric id or as an email.
     */
    public void sendMail(String userSign, String mailInfo) throws Exception {
        //用户签名的标识符，可以是用户ID，也可以是用户的Eamil
        //用户ID
        int userId = -1;
        //----参数配置-----------------------------------------
        //配置好ParseMail类的附件存放目录
        ParseMail parsemail = new ParseMail();
        //解析传入的XML
        parsemail.setFilesaveDir(d.addPath(d.getGpkSavePath(hrDb), "emailAttachments"));
        // The save directory is set before parsing; attachment paths read back later are checked
        // with File.exists before use.
        parsemail.parse(mailInfo);
        //----得到发件人---------------------------------------
        //取得XML中的用户签名,如果XML中的用户签名不存在,则使用指定的用户签名
        String sendUser = parsemail.getSendUser();
        if (sendUser != null && !sendUser.equals("")) {
            // A sender named in the XML takes precedence over the userSign argument.
            userSign = sendUser;
        }
        //如果用户签名不为空
        if (userSign != null && !userSign.equals("")) {
            //用户ID
            userId = IncString.formatInt(userSign);
            //如果用户签名是邮箱，则用户ID=-1
            if (userId == -1) {
                userId = IncString.formatInt(hrDb.querySingleData(new StringBuffer().append(
                        "select id from ")
                        .append(tab.get("UserInfo", "RunAdmin"))
                        .append(" where email='").append(escapeSql(userSign)).append("'").
                        toString()));
            }
       }
        //----得到收件人---------------------------------------
        String[] receives = parsemail.getReceiveUsers();
        int receiveLen = (receives == null ? 0 : receives.length);
        // With no recipients nothing is stored, and the exception reaches the caller.
        if(receiveLen==0){
            throw new Exception("没有指定收件人");
        }
        //----得到邮件主题------
        String mailSubject = parsemail.getMailSubject();
        //----得到正文-----------------------------------------
        String mailContent = parsemail.getMailContent();
        //----得到邮件的优先级--------------------------------------
        String mailPriority = parsemail.getMailPriority();
        //----得到邮件的附件信息------------------------------------
        String[][] attachs = parsemail.getMailAttachments();
        int attLen = attachs != null ? attachs.length : 0;
        //----保存---------------------------------------------
        MailControl mc = new MailControl(hrDb.getCurPool());
        //临时附件绑定字符串
        String bindingFjStr = MailControl.getBindingStr();
        MailToDeal mt = new MailToDeal(hrDb.getCurPool());
        File mailAttachment = null;
        //保存附件
        for (int i = 0; i < attLen; i++) {
            mailAttachment = new File(attachs[i][2]);
            // Missing files are skipped; only the file name, not the full path, is recorded as the
            // stored name.
            if (mailAttachment.exists()) {
                //第三个字段是附件存放名称，最后一个字段是绑定字符串
                mt.tempInsertMailFJ(new String[]{attachs[i][0], attachs[i][1],
                                    mailAttachment.getName(), bindingFjStr});
            }
        }
        // Priority 高 becomes 1, 低 becomes 3, and null or any other text becomes 2, the reverse of
        // the mapping used when reading.
        MailBean bean = new MailBean();
        //设置发件人的ID
        bean.setSender(userId);
        String toSetReceiverList = "";
        //如果收件人是邮箱,将其转为用户的ID
        for (int i = 0; i < receiveLen; i++) {
            int receiveUserId = IncString.formatInt(receives[i]);
            if (receiveUserId == -1) {
                receiveUserId = IncString.formatInt(hrDb.querySingleData(new StringBuffer().append(
                        "select id from ")
                        .append(tab.get("UserInfo", "RunAdmin"))
                        .append(" where email='").append(escapeSql(receives[i])).append("'").
                        toString()));
            }
            // Recipients that do not resolve to a positive id are left out; resolved ids are
            // joined with colons, e.g. "10001" and "10002" give "10001:10002".
            if (receiveUserId > 0) {
                toSetReceiverList = toSetReceiverList + receiveUserId +
                                    (i < receiveLen - 1 ? ":" : "");
            }
        }
        //设置收件人
        bean.setReceiverlist(toSetReceiverList);
        //设置邮件内容
        bean.setContent(mailContent);
        //设置邮件主题
        bean.setTitle(mailSubject);
        //设置重要性
        bean.setImportance(mailPriority == null ? 2 :
                           mailPriority.equals("高") ? 1 : mailPriority.equals(
                "低") ? 3 :
                           2);
        //设置绑定字符串
        bean.setBindingFjStr(bindingFjStr);
        //发送邮件
        try {
            // A send failure is printed and then rethrown unchanged to the caller.
            mc.sendMail(bean);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Reads an XML file from local disk and sends it with a fixed user sign, which a sender named
     * inside the XML overrides.
     */
    public static void main(String[] args) throws Exception {
        //读取本地XML测试发送邮件
        EmailToXMLDBImpl mailop = new EmailToXMLDBImpl();
        String xmlstr = new String(BinaryIO.
                                 readBytesFromFile(
                                         "C:/testexcel/sendmailinfo.xml"));
        mailop.sendMail("szhdd", xmlstr);
    }
}
