/*
 * Internal mail store for the office module: it writes, lists, reads, moves to trash and purges
 * messages kept in the EMAIL table (live inbox rows), the EMAILHIS table (FLAG 2 rows that
 * sendMail writes for drafts, FLAG 3 trash rows owned by user_id, FLAG 4 sender copies) and the
 * EMAILFJ attachment table, all linked by a per-message binding string. A receiver list is stored
 * as repeated ";id,s" entries where s is 1 while unread and 0 once read, and most methods find a
 * user by searching for ";id,". sendMail fills these tables and the emailAttribute table.
 * EmailList and turnPage render one HTML page of rows and share the row count through the HTTP
 * session. deleteMails, isDeleteFj and deleteFj2 run in that order to drop rows and then files.
 * Other methods hand mail to an outside server through MailBoxOP, import outside mail, or maintain
 * directory accounts over LDAP.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.email.LDAP_OP;
import com.hr.email.MailBoxOP;
import com.hr.path.Path;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.DateTime;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.XMLOp;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 邮件控制类
 */
public class MailControl extends BaseDataOP implements com.hr.oa.MailContants
{
    // 是否阅读提示
    private boolean readPrompt = false;
    /**
     * Id of the EMAIL row written by the last non-draft sendMail call that got past its receiver
     * check, read back by its binding string after the insert; draft sends and early returns leave
     * it as it was.
     */
    public int saveEmailId;
    /**
     * Binding string of that same last sent mail, set together with saveEmailId.
     */
    public String bindingfjS;

    /**
     * Every instance runs initTables, so constructing one can issue CREATE TABLE statements the
     * first time it meets a database that lacks the tables.
     */
    public MailControl(Object pool)
    {
        super(pool);

        initTables();
    }

    /**
     * 设置发送外部邮件时是否要求阅读回执
     */
    public void setReadPrompt(boolean r)
    {
        // The flag is copied into each outgoing MailBoxOP message built by sendOutMail and by the
        // outside-server branch of sendMail(int, String[], String, String).
        readPrompt = r;
    }

    /**
     * Written only by the outside-server branch of sendMail(int, ...): each receiver overwrites it
     * with that send's MailBoxOP error or with the unknown-user message, so after the loop it
     * holds whatever the final receiver left.
     */
    public String errorInfo = "";

    /** 传送到某个文件
     */
    public void forward(
        HttpServletRequest request,
        HttpServletResponse response,
        String userName)
       {
        try
        {
            // The path is relative, so the dispatcher resolves frame1.jsp against the current
            // request's directory; any failure is only logged and nothing is written to the
            // response.
            request.getRequestDispatcher("frame1.jsp").forward(
                request,
                response);
        } catch (Exception err)
        {
            Log.error(err);
        }
    }

    /** 该用户是否有浏览、维护邮件的权限
     */
    public MailBean hasGrant(HttpSession session)
    {
        // Rights are set on the bean only when one of the two grant queries below returns a row.
        MailBean mail = new MailBean();
        String SQL = null;

        // The session must hold a Session_Bean under "bean_sess"; both queries take the user id,
        // the current item id and the current service id from it.
        Session_Bean bean_sess =
            (Session_Bean) session.getAttribute("bean_sess");
        int i = 0;
        // Matches a type-0, non-service grant for this user and item whose class has the action
        // named 浏览 under the current service; any row found means browsing is allowed.
        SQL = " select g.type from " 
          + tab.get("GrantInfo","RunAdmin") 
          + " g, "
          + tab.get("UserActionInfo","RunAdmin")
          + " u "
          + " where g.type=0 and g.id="
          + bean_sess.getUserid_Sess()
          + " and g.isservice=0 and g.item_id="
          + bean_sess.getCurrentItemID_Sess()
          + " and g.class_id=u.class_id and u.name='"
          + "浏览"
          + "' "
          + "and u.service_id="
          + bean_sess.getCurrentServiceID_Sess();

        if (querySingleData("type", SQL) != null)
        {
            mail.setCanBrowse(true);
        }

        // Same join for the action named 维护; a match turns on both deleting and modifying, which
        // this method never grants separately.
        SQL = " select g.type from " 
            + tab.get("GrantInfo","RunAdmin") 
            + " g, "
            + tab.get("UserActionInfo","RunAdmin")
            + " u "
            + " where g.type=0 and g.id="
            + bean_sess.getUserid_Sess()
            + " and g.isservice=0 and g.item_id="
            + bean_sess.getCurrentItemID_Sess()
            + " and g.class_id=u.class_id and u.name='"
            + "维护"
            + "' "
            + "and u.service_id="
            + bean_sess.getCurrentServiceID_Sess();

        if (querySingleData("type", SQL) != null)
        {
            mail.setCanDelete(true);
            mail.setCanModify(true);
        }

        return mail;
    }

    /**
     * 删除邮件  注意： 参数 isPersistence 如果为 true  则条件为永久删除  否则 为移至废件箱 mode 参数： 1 为收件箱 2 为发件箱 3 为废件箱 4 为窥视
     */
    public void delete(
        HttpServletRequest request,
        String realPathRoot,
        int userId,
        boolean isPersistence,
        int mode)
        {
        // Ids come from the checkbox inputs named gid@ that EmailList writes for each row; with no
        // boxes checked the array is null, which deleteMails treats as zero mails.
        String[] wantDeleteArray = request.getParameterValues("gid@");
        deleteMails(
            wantDeleteArray,
            realPathRoot,
            userId,
            isPersistence,
            mode);
    }

    /** 批量删除邮件 mode 只在  非 收件箱的情况下应用，表示 该邮件属于 哪个服务 *
     */
    private void deleteMails(
        String[] wantDeleteArray,
        String realPathRoot,
        int userId,
        boolean isPersistence,
        int mode)
    {
        // Receiver lists hold entries like ";12,1;34,0"; the leading ";" and trailing "," keep a
        // search for user 12 from matching ids such as 112 or 123.
        String strToFind = ";" + userId + ",";
        int totalEmail = 0;
        // A null array gives zero iterations, so the method does nothing for it.
        totalEmail = wantDeleteArray != null ? wantDeleteArray.length : 0;
        int delId = -1;
        String SQL = "", status = "", fileName = "";
        String[] everyMail = null;
        String[] fjList = null;
        int pos = -1, pos2 = -1;
        for (int i = 0;i < totalEmail;i++)
        {
            // Ids that formatInt turns into -1, such as non-numeric text, are skipped.
            delId = IncString.formatInt(wantDeleteArray[i]);
            if (delId == -1)
                continue;

            //首先是获取该封邮件的信息
            
            int isHis = 0;
            // 对应  EMAIL 表和 EMAILHIS 表中的 RECEIVER 字段  HASFJ 字段  SENDER 字段
            int RECEIVER = 0 , HASFJ = 1 ,  SENDER = 2;
            // 首先 看其  mode   
            if (mode == 1)
            {
                isHis = 0;
                // Mode 1 reads the live inbox table; every other mode reads EMAILHIS and adds
                // user_id and flag as columns 3 and 4 for the ownership check below.
                SQL = "select receiver,hasfj,sender from email where id=" + delId ;        

            } else 
            {
                isHis = 1;
                SQL =
                    "select receiver,hasfj,sender,user_id,flag from emailhis where id="
                        + delId;
            }

            // A mail that no longer exists gives a null row and is skipped, so an id listed twice
            // only acts once.
            everyMail = IncString.formatNull(queryRow(SQL));

            if (everyMail == null)
            {
                // 若该封邮件已不存在
                continue;
            }

            // 附加的属性
            int ID = 0 , MAIL_ID = 1 , USER_ID = 2 , NAME = 3 , FILE_SIZE = 4 , BY1 = 5 , BY2 = 6 , BY3 = 7;
           
            boolean execflag = false;
            // For history rows, execflag marks a trash row (flag 3) owned by someone other than
            // its sender; such a row skips the shared-receiver branch and is handled as a whole
            // row below.
            if (mode != 1)
            {   
                if (!everyMail[SENDER].equals(everyMail[3]))
                {
                    if (everyMail[4].equals("3"))
                        execflag = true;
                }
            }

            // Shared case: the receiver text is longer than one ";id,s" entry, so other receivers
            // are listed too, and the user is not the sender unless this is the inbox. Only this
            // user's entry is removed; the row itself stays for the others.
            if (everyMail[RECEIVER].length() > strToFind.length() + 1 && (!everyMail[SENDER].equals(String.valueOf(userId)) || mode == 1) && execflag == false)//收件人名单中包含有自己
            {
                // Example: userId 12 and receiver ";12,1;34,0" give strToFind ";12," (length 4),
                // pos 0, pos2 4, status "1", and tempStr ";34,0" once the user's entry is cut out.
                pos = everyMail[RECEIVER].indexOf(strToFind);
                pos2 = pos + strToFind.length();
                status = "" ;
                // When the list is too short to hold a status digit at pos2, status falls back to
                // "0" (read).
                if( everyMail[RECEIVER] != null && everyMail[RECEIVER].length() >= pos2 + 1 ){
                    status = everyMail[RECEIVER].substring(pos2, pos2 + 1);    
                }else {
                    status = "0";
                }
                
                // Replacing strToFind plus its status digit strips exactly this user's entry and
                // leaves the other receivers' entries untouched.
                String tempStr = IncString.str_Replace(everyMail[RECEIVER], 
                                                         strToFind + status, "");

                if (!isPersistence)
                {
                    if (mode == 1)
                    {
                        isHis = 0;
                        // 首先将值放进 发件箱中	绑定字符串也要插入进去
                        if (com.hr.util.ConfigInfo.currentDBType == 1){
                        	TableIndex tI = new TableIndex(pool);
                        	int maxid = tI.getOkMaxID("emailhis","RunOffice","id");
	                        SQL =
	                            " insert into emailhis select "+maxid
	                                  + " , id , sender , sendtime , '"
	                                + strToFind 
	                                + status 
	                                + "' , title , content , size1 , hasfj , 3 , importance , "
	                                + userId
	                                + ", bindingFjStr "
	                                + " from email where id="
	                                + delId;
                        }
                        if (com.hr.util.ConfigInfo.currentDBType == 2){
	                        SQL =
	                            " insert into emailhis select"
	                                + " id , sender , sendtime , '"
	                                + strToFind 
	                                + status 
	                                + "' , title , content , size1 , hasfj , 3 , importance , "
	                                + userId
	                                + ", bindingFjStr "
	                                + " from email where id="
	                                + delId;
                        }
                        
                        ExecSql(SQL);

                        // 修改 收件箱的数据  即将其从收件人名单中去除掉
                        SQL =
                            "update email set receiver='" + tempStr + "' where id=" + delId;
                        // After the copy, the EMAIL row stays for the other receivers with this
                        // user's entry removed from its list.
                        ExecSql(SQL);
                    } else
                    {
                        // A shared EMAILHIS row becomes trash (FLAG 3) with the user's entry
                        // removed; the FLAG=mode condition leaves the row unchanged when it is not
                        // in the box being shown.
                        SQL = "UPDATE EMAILHIS SET FLAG=3 , RECEIVER='"
                            + tempStr + "' WHERE FLAG="
                            + mode + " AND ID=" + delId;
                        ExecSql(SQL);
                    }

                } else
                {
                    //首先将该处要删除的邮件   从收件人名单中脱离
                    if (mode == 1)
                    {
                        // Permanent delete of a shared mail only drops the user's entry; the row
                        // and its attachments remain because other receivers still list it.
                        SQL =
                            "update email set receiver='" + tempStr + "' where id=" + delId;
                        ExecSql(SQL);  
                    } else {
                        SQL = "UPDATE EMAILHIS SET RECEIVER='" + tempStr + "' WHERE ID=" + delId;
                        ExecSql(SQL);
                    }

                }
            } else
            {
                // Sole-receiver or own-mail case: the whole row belongs to this user, so it is
                // moved or removed rather than edited.
                if (!isPersistence)//是否没有永久删除的意图
                {
                    if (mode == 1)
                    {
                        isHis = 0;
                        // 首先将值放进 发件箱中	绑定字符串也要插入进去
                        if (com.hr.util.ConfigInfo.currentDBType == 1){
                        	// Same copy as in the shared branch, except the full receiver list is
                        	// kept, since nobody else shares the row.
                        	TableIndex tI = new TableIndex(pool);
                        	int maxid = tI.getOkMaxID("emailhis","RunOffice","id");
	                        SQL =
	                            "insert into emailhis select "+maxid
	                                + " , id , sender , sendtime , receiver , title , content , size1 , hasfj , 3 , importance , "
	                                + userId
	                                + ", bindingFjStr "
	                                + " from email where id="
	                                + delId;
                        }
                        if (com.hr.util.ConfigInfo.currentDBType == 2){
	                        SQL =
	                            "insert into emailhis select"
	                                + " id , sender , sendtime , receiver , title , content , size1 , hasfj , 3 , importance , "
	                                + userId
	                                + ", bindingFjStr "
	                                + " from email where id="
	                                + delId;
                        }
                            
                        ExecSql(SQL);

                        // The EMAIL row is deleted only after its copy is written to EMAILHIS, so
                        // the message lives on in trash.
                        SQL = "delete from email where id=" + delId;
                        ExecSql(SQL);
                        
                        this.getSequence("emailhis");
                        // Attachments of the moved mail get isHis 1 and mail_id -1, detaching them
                        // from the deleted EMAIL id while their binding string still ties them to
                        // the trash copy.
                        String sql = "update emailfj set isHis=1 , mail_id=-1 where mail_id=" + delId;
                        this.ExecSql(sql);
                    } else
                    {
                        isHis = 1;

                        // An EMAILHIS row from any box just gets FLAG 3, which is what the trash
                        // listing and hasMails count.
                        SQL =
                            "UPDATE EMAILHIS SET FLAG=3 WHERE ID=" + delId;
                        ExecSql(SQL);
                    }

                } else //永久删除 //将其对应的附件删除  真正意义上的删除
                { 
                    // Permanent delete: isDeleteFj deletes the row (mode 2 for EMAIL, 3 for
                    // EMAILHIS) and returns the binding strings no other row still uses; deleteFj2
                    // then removes those files and their EMAILFJ rows.
                    if (mode == 1)
                        deleteFj2(isDeleteFj(delId, 2), realPathRoot);
                    else 
                        deleteFj2(isDeleteFj(delId, 3), realPathRoot);
                }
            }
        }
    }

    /** 供 AttList 页面使用的函数 mode 参数 不在这里使用
     */
    public void deleteFj2(Vector bindingFjStrArr, String realPathRoot)
    {
        // 获取存放附件的绝对路径
        String gpkPath = Path.getGpkSavePath(this);
        // Files sit in the emailAttachments folder under the path Path.getGpkSavePath returns;
        // EMAILFJ.BY1 holds each file's name relative to that folder.
        gpkPath = Parm.addPath(gpkPath,"emailAttachments");

        // An empty vector does nothing; a binding string with no EMAILFJ rows still runs its
        // DELETE, which then removes nothing.
        for (int i = 0;i < bindingFjStrArr.size();i++)
        {
            String SQL = "SELECT BY1 FROM EMAILFJ WHERE BINDINGFJSTR='" + bindingFjStrArr.get(i).toString() + "'";
            String[][] fjInfoSet = queryRowAndCol(SQL);
            int fjNameSetLen = fjInfoSet != null ? fjInfoSet.length : 0;
            File fileToDelete = null;
            for (int k = 0; k < fjNameSetLen; k++)
            {
                String togetherPath = Parm.addPath(gpkPath, fjInfoSet[k][0]);
                fileToDelete = new File(togetherPath);
                // Files already missing are skipped; the result of File.delete is not checked, and
                // the EMAILFJ rows are removed below either way.
                if (fileToDelete.exists())
                {
                    fileToDelete.delete();
                }
            }

            SQL = "DELETE FROM EMAILFJ WHERE BINDINGFJSTR='" + bindingFjStrArr.get(i).toString() + "'";
            ExecSql(SQL);
        }

    }
    
     /** 供删除附件使用 *
     */
    public Vector isDeleteFj(int id, int mode)
    {
        // Column positions of the mode-1 query. The id argument is a user id in mode 1 and a mail
        // id in modes 2 and 3.
        int BINDINGFJSTR = 0 , RECEIVER = 1 , ID = 2 , USERID = 3 , SENDER = 4;
        String SQL = "";
        String bindingFjStr = "" ;
        String curBindingFjStr = ";" + String.valueOf(id) + ",";
        // 该数组中存放可以删除附件的绑定字符串，该参数用以返回以便删除
        Vector newBindingFjStrArr = new Vector();
        switch (mode)
        {
            case 1:
                //清空垃圾箱
                SQL = "SELECT BINDINGFJSTR , RECEIVER , ID , user_id , sender FROM EMAILHIS WHERE user_id = '" + id + "' AND FLAG = 3";
                String[][] hisInfoSet = queryRowAndCol(SQL);
                int hisInfoSetLen = hisInfoSet != null ? hisInfoSet.length : 0;
                for (int i = 0; i < hisInfoSetLen; i++)
                {
                    if (hisInfoSet[i][USERID].equals(String.valueOf(id)))
                    {
                        newBindingFjStrArr.add(hisInfoSet[i][BINDINGFJSTR]);
                        SQL = "SELECT BINDINGFJSTR , RECEIVER , ID FROM EMAILHIS WHERE BINDINGFJSTR='"
                              + hisInfoSet[i][BINDINGFJSTR] + "'";
                        String[][] bindingFjStrArr2 = queryRowAndCol(SQL);
                        int bindingFjStrArr2Len = bindingFjStrArr2 != null ? bindingFjStrArr2.length : 0;
                        for (int j = 0; j < bindingFjStrArr2Len; j++)
                        {
                            // Another EMAILHIS row with the same binding string but a different ID
                            // means another copy still needs the files, so the candidate is
                            // withdrawn; the else branch withdraws it when a live EMAIL row still
                            // uses the string.
                            if (hisInfoSet[i][BINDINGFJSTR].equals(bindingFjStrArr2[j][BINDINGFJSTR]) &&
                                 !hisInfoSet[i][ID].equals(bindingFjStrArr2[j][ID]))
                            {
                                newBindingFjStrArr.remove(hisInfoSet[i][BINDINGFJSTR]);
                                break;
                            }else if (querySingleData("ID",
                                            "SELECT * FROM EMAIL WHERE BINDINGFJSTR = '" +
                                             hisInfoSet[i][BINDINGFJSTR] +"'") != null)
                            {
                                newBindingFjStrArr.remove(hisInfoSet[i][BINDINGFJSTR]);
                                break;
                            }
                        }
                        SQL = "SELECT ID FROM EMAIL WHERE BINDINGFJSTR='"
                              + hisInfoSet[i][BINDINGFJSTR] + "'";
                        // The live-inbox test is repeated here so it also runs when the sibling
                        // query returns no rows and the loop above never executes.
                        if (querySingleData("ID", SQL) != null)
                        {
                            newBindingFjStrArr.remove(hisInfoSet[i][BINDINGFJSTR]);
                        }
                        // Deletes all of the user's trash rows; it runs inside the loop, after the
                        // checks of the current row.
                        SQL = "DELETE FROM EMAILHIS WHERE USER_ID = " + id +" AND FLAG = 3";
                        ExecSql(SQL);
                    }
                }
                break;
            case 2:
				//收件箱情况
                SQL = "SELECT BINDINGFJSTR FROM EMAIL WHERE ID = " + id;
                bindingFjStr = querySingleData("BINDINGFJSTR",SQL);
                SQL = "SELECT ID FROM EMAILHIS WHERE BINDINGFJSTR = '" + bindingFjStr + "'";
                if (querySingleData("ID", SQL) == null)
                    newBindingFjStrArr.add(bindingFjStr);
                SQL = "DELETE FROM EMAIL WHERE ID=" + id;
                ExecSql(SQL);
                break;
            case 3:
				//EMAILHIS 中邮件的情况
                SQL = "SELECT BINDINGFJSTR FROM EMAILHIS WHERE ID=" + id;
                bindingFjStr = querySingleData("BINDINGFJSTR",SQL);
                SQL = "SELECT * FROM EMAILHIS WHERE BINDINGFJSTR = '" + bindingFjStr + "'";
                String[][] emailhisArr = queryRowAndCol(SQL);
                int emailhisArrLen = emailhisArr != null ? emailhisArr.length : 0;
                if (emailhisArrLen == 1 )
                {
                    SQL = "SELECT * FROM EMAIL WHERE BINDINGFJSTR = '" + bindingFjStr + "'";
                    String[][] emailArr = queryRowAndCol(SQL);
                    int emailArrLen = emailArr != null ? emailArr.length : 0;
                    if (emailArrLen == 0){
                        newBindingFjStrArr.add(bindingFjStr);
                    }
                }
                SQL = "DELETE FROM EMAILHIS WHERE ID=" + id;
                ExecSql(SQL);
                break;
        }

        // Returns binding strings whose attachments nothing references any more; an unknown mode
        // deletes nothing and returns an empty vector.
        return newBindingFjStrArr;
    }
    

    /** 获取某个用户的邮箱的相关信息  参数为 用户编号
     */
    public String[] getPrivateUserInfo(int UserId)
    {
        // Result slots: 0 Email, 1 PrivateKey, 2 Name, 3 by6; the outside-server sendMail reads
        // slots 0, 2 and 3.
        String sql =
            "select  Email,PrivateKey,Name,by6 from "
                + tab.get("UserInfo","runadmin") + " where id='"
                + UserId
                + "'";
        return queryLine(sql);
    }
    
    /** 获取邮件附件的唯一绝对路径
     */
    private String getEmailAttachmentPath()
    {
        String gpk = Path.getGpkSavePath(this);
        // Same folder that deleteFj2 builds.
        return Parm.addPath(gpk,"emailAttachments");
    }

    /**
     * 获取单封邮件的附件列表 参数为 绑定字符串 bindingFjStr
     */
    private String[][] getAttachmentList(String bdStr)
    {
        // Each row becomes [absolute file path, display name]; the method returns null when the
        // base path is empty and the raw query result when no rows match.
        String SQL ="SELECT  by1,NAME FROM EMAILFJ WHERE BINDINGFJSTR='" + bdStr + "'";
        String[][] fjlist = queryRowAndCol(SQL);
        if( fjlist !=null && fjlist.length > 0 ){ 
            String gpk = getEmailAttachmentPath();
            if( gpk.length() == 0 )
                return null;    
            // 添加绝对路径
            for( int i = 0 ; i < fjlist.length ; i ++ ){
                fjlist[i][0] = Parm.addPath(gpk,fjlist[i][0]);
            }
        }
        
        return fjlist;
    }
    
    /** 发送邮件 包括对存储 以及 邮箱容量的验证
     */
    public void sendMail(MailBean mailBean) throws Exception
    {
        // The default send also keeps a FLAG 4 sender copy in EMAILHIS.
        sendMail( mailBean , true); 
    } 

    /** 发送邮件 包括对存储 以及 邮箱容量的验证
     */
    public void sendMail(MailBean mailBean, boolean isSendHis) throws Exception
    {
        // Passes no options, so the three-argument form creates an empty MyHash and the mail type
        // falls back to 2.
        sendMail(mailBean,isSendHis,null);
    } 
    
    /** 发送邮件 包括对存储 以及 邮箱容量的验证
     */
    public void sendMail(MailBean mailBean, boolean isSendHis,MyHash hash) throws Exception
    {
        if( hash == null )
        	hash = new MyHash();
        
    	String SQL = "" ;
        int maxId = 0 ;
        String receiverlist = mailBean.getReceiverlist();
        String MailboxAddress = "", MailboxStr = "";
        String receiver = "";
        String fjPathAndName = "";
        String fileNewPathAndName = null ;
        int mailSendID = mailBean.getSender();
        // The bean's receiver list is colon-separated user ids, for example "12:34:56".
        String[] tempStr = Md5.split(receiverlist, ":");
        
        int tempStrLen = tempStr != null ? tempStr.length : 0; // 看邮箱是否满   如果满  通知收发双方
        String fullBoxIdStr = "";
  
        // Each receiver's free space is getMailboxSize minus getTotalUsedNumber. Example: quota
        // 1000 and usage 1200 give -200, so the id goes into fullBoxIdStr; a receiver with room is
        // appended as an unread ";id,1" entry. Input "12:34" with user 34 full yields receiver
        // ";12,1" and fullBoxIdStr "34".
        for( int i = 0 ; i < tempStrLen ; i ++ ){         
            int calcSize = getMailboxSize( IncString.formatInt(tempStr[i]) );
            int usedSize = getTotalUsedNumber( IncString.formatInt(tempStr[i]) );
            calcSize = calcSize - usedSize ;
            if( calcSize <=0 ){
            	if( fullBoxIdStr.equals("") )
            		fullBoxIdStr = tempStr[i];
            	else 
            		fullBoxIdStr += ";"+tempStr[i];
            }else {
            	int receId = IncString.formatInt(tempStr[i]);
            	if( receId > 0 )
            		receiver += ";"+receId+",1";
            }
        }
        String newTitle = mailBean.getTitle();
        String newContent = mailBean.getContent();
        // The content may carry the two-character text sequences \r and \n; they become real CR
        // and LF characters before storing.
        newContent = IncString.str_Replace(newContent, "\\r", "\r");
        newContent = IncString.str_Replace(newContent, "\\n", "\n");
		// Doubling single quotes lets title and content sit inside the quoted SQL literals built
		// below.
		newTitle = IncString.str_Replace(newTitle,"'","''");
        newContent = IncString.str_Replace(newContent,"'","''");
        
        int isHis = 0 ;
        // 是否带有附件  默认是没有 
        boolean hasFj = false;
        int mailId = 0;
        int mailhisId = 0;
        // Drafts are stored only in EMAILHIS with FLAG 2, mail_id -1 and user_id set to the
        // sender; no EMAIL row, receiver notice or emailAttribute row is written for them.
        if (mailBean.isDraft())
        { // 草稿直接放 到了 EMAILHIS 中
            isHis = 1;
            if (MailboxStr.length() > 0)
                receiver += MailboxStr;
            if (com.hr.util.ConfigInfo.currentDBType == 1){
                TableIndex tIdx = new TableIndex(pool);
        		int maxid = tIdx.getOkMaxID("emailhis","RunOffice","id");
            	SQL = "INSERT INTO EMAILHIS VALUES ( "+maxid+" , -1 , '"
	                     + mailBean.getSender() + "' , '"  + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
	                     + receiver + "' , '"  + newTitle + "' , '"
	                     + newContent + "' , " + mailBean.getSize() + " , '"
	                     + (hasFj ? 1 : 0) + "', 2 , "+ mailBean.getImportance() + " , "
	                     + mailBean.getSender() + ",'"+ mailBean.getBindingFjStr() + "' ) ";	
	        }
	        
            if (com.hr.util.ConfigInfo.currentDBType == 2){
            	SQL = "INSERT INTO EMAILHIS VALUES ( -1 , '"
	                     + mailBean.getSender() + "' , '"  + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
	                     + receiver + "' , '"  + newTitle + "' , '"
	                     + newContent + "' , " + mailBean.getSize() + " , '"
	                     + (hasFj ? 1 : 0) + "', 2 , "+ mailBean.getImportance() + " , "
	                     + mailBean.getSender() + ",'"+ mailBean.getBindingFjStr() + "' ) ";
            }
            
            ExecSql(SQL);
            //获取其中的ID
            mailhisId = IncString.formatInt(querySingleData("ID","SELECT ID FROM EMAILHIS WHERE bindingFjStr='" + mailBean.getBindingFjStr() + "'"));
        } else
        {
            // When no receiver has room, a non-draft send stops here: nothing is stored, and
            // neither the attachment update nor the full-mailbox notices below are reached.
            if (receiver.length() == 0){
            	return;
            }    
            // 放进 收件箱中去
            isHis = 0 ;
            if (com.hr.util.ConfigInfo.currentDBType == 1){
            	TableIndex tIdx = new TableIndex(pool);
        		int maxid = tIdx.getOkMaxID("email","RunOffice","id");
            	SQL = "INSERT INTO EMAIL VALUES ( "+maxid+" ,'"
	                     + mailBean.getSender() + "' , '"  + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
	                     + receiver + "' , '"  + newTitle + "' , '"
	                     + newContent + "' , " + mailBean.getSize() + " , '"
	                     + (hasFj ? 1 : 0) + "' , " + mailBean.getFjSize() + " , "
	                     + mailBean.getImportance() + ",'"+ mailBean.getBindingFjStr() + "' ) ";
	        }
            if (com.hr.util.ConfigInfo.currentDBType == 2){
	            SQL = "INSERT INTO EMAIL VALUES ( '"
	                     + mailBean.getSender() + "' , '"  + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
	                     + receiver + "' , '"  + newTitle + "' , '"
	                     + newContent + "' , " + mailBean.getSize() + " , '"
	                     + (hasFj ? 1 : 0) + "' , " + mailBean.getFjSize() + " , "
	                     + mailBean.getImportance() + ",'"+ mailBean.getBindingFjStr() + "' ) ";
	        }
			// Each receiver is notified before the EMAIL insert runs; t[0] is the id part of a
			// ";id,1" entry, and a failed notice is logged without stopping the send.
			String[] temp = Md5.split(receiver,";");
			for ( int yj = 0 ; yj < temp.length ; yj++){
				String[] t = Md5.split(temp[yj],",");
				try{
					this.sendMessageToQQ(t[0]);
				}catch(Exception ex ){
					Log.error(ex);
				}	
			}				
            ExecSql(SQL);
            String BindStr = mailBean.getBindingFjStr();
            // The new EMAIL id is read back through the binding string and kept in saveEmailId and
            // bindingfjS for the caller.
            mailId = IncString.formatInt(querySingleData("ID","SELECT ID FROM EMAIL WHERE bindingFjStr='" + BindStr+ "'"));
            saveEmailId = mailId;
            bindingfjS = BindStr ;
            // The sender copy is an EMAILHIS row with FLAG 4 whose mail_id points at the new EMAIL
            // id; EmailList mode 4 and slot 4 of hasMails read these rows.
            if( isSendHis ){  // 发件箱
                if( MailboxStr.length() > 0 )
                    receiver += MailboxStr;
                if (com.hr.util.ConfigInfo.currentDBType == 1){
                	TableIndex tIdx = new TableIndex(pool);
        			int maxid = tIdx.getOkMaxID("emailhis","RunOffice","id");
	                SQL = "INSERT INTO EMAILHIS VALUES (" + maxid +", "  + mailId
		                      + " , '"   + mailBean.getSender() + "' , '" + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
	                          + receiver + "' , '"  + newTitle + "' , '"
	                          + newContent + "' , " + mailBean.getSize() + " , '"
	                          + (hasFj ? 1 : 0) + "', 4 , "+ mailBean.getImportance() + " , "
	                          + mailBean.getSender() + ",'"+ mailBean.getBindingFjStr() + "' ) ";
	       		}
	       		if (com.hr.util.ConfigInfo.currentDBType == 2){
	                SQL = "INSERT INTO EMAILHIS VALUES ( "  + mailId
	                         + " , '"   + mailBean.getSender() + "' , '" + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
	                          + receiver + "' , '"  + newTitle + "' , '"
	                          + newContent + "' , " + mailBean.getSize() + " , '"
	                          + (hasFj ? 1 : 0) + "', 4 , "+ mailBean.getImportance() + " , "
	                          + mailBean.getSender() + ",'"+ mailBean.getBindingFjStr() + "' ) ";
	       		}
                ExecSql(SQL);
                mailhisId = IncString.formatInt(querySingleData("ID","SELECT ID FROM EMAILHIS WHERE bindingFjStr='" + mailBean.getBindingFjStr() + "'"));
            }
            // 记录邮件类型及各收件人
            int mailtype = hash.get("mailtype", 2);
            String sql = "insert into emailAttribute(mailid,atttype,attval1)values(" + mailId + ",1," + mailtype + ")";
            ExecSql(sql);
            String[] receiverArray = Md5.split(receiver, ";");
            for ( int yj = 0 ; yj < receiverArray.length ; yj++){
                String[] t = Md5.split(receiverArray[yj], ",");
                sql = "insert into emailAttribute(mailid,atttype,attval1)values(" + mailId + ",2," + t[0] + ")";
                ExecSql(sql);
            }
        }
        
        receiverlist = IncString.str_Replace(receiverlist, ":", ",");
        if (!mailBean.isDraft()) {}
        // 对邮件附件文件表进行处理，将草稿附件和正式发送的邮件附件进行区别
        MailToDeal MTD = new MailToDeal(pool);
        // Attachment rows are updated with the sender, the new mail id (0 for a draft) and the
        // binding string.
        MTD.updateMailFj(mailBean.getSender(),mailId,mailBean.getBindingFjStr());
        
		/* 对于没有发送邮件的用户进行邮箱满的信息发送 -start */  
		if( !fullBoxIdStr.equals("") ){ 
			// Full mailboxes trigger two notices through DirectWriteToEmailDB: each full receiver
			// is told the sender's mail was refused, then the sender is told which receivers were
			// full. Neither is written when the sender's name cannot be found.
			String tempSql = "";
            String[] tempArr = Md5.split(fullBoxIdStr,";");
            int senderID = mailSendID;
            tempSql = "select name from "+tab.get("UserInfo","runAdmin")+" where id="+String.valueOf(senderID);		
            String senderName = querySingleData(tempSql);
            if( senderName != null ){
            	String fullMailTitle = "邮件接收失败信息";
            	String fullMailContent ="您的的收件箱已满！"+senderName+"发送给您的信件"+newTitle+"接受失败！";
            	DirectWriteToEmailDB(senderID,tempArr,fullMailTitle,fullMailContent);
            	String idStr = "";
            	// Rejoins the full ids with commas for the IN list, so "34;56" becomes "34,56".
            	for( int p = 0; p < tempArr.length ; p ++ ){
            		if( idStr.equals("") )
            			idStr = tempArr[p];
            		else 
            			idStr += ","+tempArr[p];
            	}
            	String nameStr = "";
            	if( !idStr.equals("") ){
            		tempSql = "select name from "+tab.get("UserInfo","runAdmin")
            					+" where id in("+idStr+")";
            		String[] receiverName = queryColumn(tempSql);
            		for( int g = 0 ; g < receiverName.length ; g ++ ){
            			if( nameStr.equals("") )
            				nameStr = receiverName[g];
            			else
            				nameStr += ","+receiverName[g];
            		}
            		String nameFlag = "他";
            		// The pronoun switches to the plural form when more than one name was found.
            		if( receiverName.length > 1 ) nameFlag = "他们";

            		fullMailTitle = "邮件发送失败信息";
            		fullMailContent = "由于("+nameStr+")的的收件箱已满！您发送给"
            						+ nameFlag + "的信件" + newTitle + "发送失败！";

					String[] selfArr = new String[1];
					selfArr[0] = String.valueOf(senderID);
					DirectWriteToEmailDB(senderID,selfArr,fullMailTitle,fullMailContent);	
            	}            			            
            }
			
		}
		/* 对于没有发送邮件的用户进行邮箱满的信息发送 -end */ 
		
    } 
    
    /**
     * Inserts a notice straight into EMAIL, skipping capacity checks, attachments and
     * emailAttribute rows; every receiver gets an unread ";id,1" entry. Title and content go into
     * quoted literals as given, so callers must already have doubled any single quote. Fixed
     * values are size1 10, hasfj '0', fjsize 4, importance 0 and an empty binding string.
     */
    public void DirectWriteToEmailDB(int senderID,String[] receiverList,String newTitle,String newContent){
    	int receiverListLen = receiverList != null ? receiverList.length : 0;
    	String toSetReceiverList = "";
    	String receiver = "";
    	String SQL = "";
    	int mailId = 0;
    	for( int i = 0 ; i < receiverListLen ; i ++ ){
    		receiver +=";"+receiverList[i]+",1";
    	}
    	if (com.hr.util.ConfigInfo.currentDBType == 1){
        	TableIndex tIdx = new TableIndex(pool);
			int maxid = tIdx.getOkMaxID("email","RunOffice","id");
            SQL = "INSERT INTO EMAIL (id,sender, sendtime, receiver, title, content, size1, hasfj, fjsize, importance,bindingFjStr) VALUES ( '"+maxid+"','"
                 	 + senderID + "' , '"  + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
                     + receiver + "' , '"  + newTitle + "' , '"
                     + newContent + "' ,10 , '0', 4 , 0,'' ) ";
    	}
    	if (com.hr.util.ConfigInfo.currentDBType == 2){
    		 SQL = "INSERT INTO EMAIL (sender, sendtime, receiver, title, content, size1, hasfj, fjsize, importance,bindingFjStr) VALUES ( '"
                 	 + senderID + "' , '"  + Md5.date("yyyy年MM月dd日HH时mm分ss秒") + "' , '"
                     + receiver + "' , '"  + newTitle + "' , '"
                     + newContent + "' ,10 , '0', 4 , 0,'' ) ";	
    	}
    	
         ExecSql(SQL);	
    }

    // 删除接受人列表中的单个接受人的信息
    public MailBean delOnceReceiver(MailBean mailBean, int receiverId)
    {
        // This works on the colon-separated form used before sending. Example: "12:34:56" minus 34
        // becomes "12:56" through the "34:" replacement, while a last id such as 56 is matched
        // only by ":56".
        String receiverStr = mailBean.getReceiverlist();
        String newRecStr = "";
        if (receiverStr.indexOf(receiverId + ":") !=  - 1)
        {
            newRecStr = IncString.str_Replace(receiverStr, receiverId + ":", "");
            mailBean.setReceiverlist(newRecStr);
        }
        if (receiverStr.indexOf(":" + receiverId) !=  - 1)
        {
            newRecStr = IncString.str_Replace(receiverStr, ":" + receiverId, "");
            mailBean.setReceiverlist(newRecStr);
        }
        return mailBean;
    }

    // 完成获取邮件的任务
    public MailBean getMailBean(int id, int isHis)
    {
        String SQL = null;
        String[] everyEmail = null;
        String[][] everyEmailBindingFJ = null;
        // isHis 0 reads EMAIL and returns 0 as the tenth column; any other value reads EMAILHIS,
        // whose mail_id becomes the bean id while its own id is kept as the history id.
        if (isHis == 0)
        {
            //选择收件箱
            SQL =
                "select e.id,e.title,e.content,e.sendtime,e.receiver,e.hasfj,e.sender,e.sender,e.bindingFjStr,0 from email e where e.id="+ id +" ";
        } else
        {
            // 选择 EMAILHIS
            SQL =
                "select e.mail_id,e.title,e.content,e.sendtime,e.receiver,e.hasfj,e.sender,e.sender,e.bindingFjStr , e.id from emailhis e where e.id=" + id+"";
        }
        
        everyEmail = queryRow(SQL);
        MailBean bean = new MailBean();

        // The sender is selected twice so slot 6 can be replaced by the user's name while slot 7
        // keeps the numeric id.
        int MAIL_ID=0,TITLE=1,CONTENT=2,SENDTIME=3,RECEIVER=4,HASFJ=5,NAME=6,SENDER=7 , BINDINGFJSTR = 8;
        int EMAILHISID = 9;
        if (everyEmail != null)
        {	
        	// Only a positive numeric sender is looked up; an outside sender string such as the
        	// "address(person)" form that InsertToEmailDB writes stays as it is.
        	int t_id = IncString.formatInt(everyEmail[NAME]);
        	if( t_id > 0 ){
	       		everyEmail[NAME] = querySingleData("select name from "+ tab.get("userinfo","runadmin")+" where id='"+everyEmail[NAME]+"'");
        	}
            //内容不是空的情况下
            everyEmail = IncString.formatNull(everyEmail);
            bean.setTitle(everyEmail[TITLE]);
            // Draft rows carry mail_id -1, so their bean id is -1.
            bean.setId(IncString.formatNull(everyEmail[MAIL_ID],-1));
            bean.setContent(everyEmail[CONTENT]);
            bean.setSender(IncString.formatNull(everyEmail[SENDER],-1));
            bean.setSendtime(everyEmail[SENDTIME]);
            bean.setSenderName(everyEmail[NAME]);
            bean.setReceiverlist(everyEmail[RECEIVER]);
            if(EMAILHISID <= everyEmail.length) bean.setHisId(everyEmail[EMAILHISID]);
            // 每封邮件的附件
            String fjList = "";
            // Attachments are listed as attDown.jsp links by EMAILFJ id, with the file name passed
            // through SendForm.escapeHtml and each link ending in CR LF.
            SQL = "SELECT ID , NAME FROM EMAILFJ WHERE BINDINGFJSTR='" +everyEmail[BINDINGFJSTR] + "'";
            everyEmailBindingFJ = queryRowAndCol(SQL);
            int fjLen2 = everyEmailBindingFJ.length;
            for (int i = 0;i < fjLen2;i++)
                if(everyEmailBindingFJ[i][0]!=null)
                    fjList += "<a href='attDown.jsp?url="
                              + everyEmailBindingFJ[i][0] + "'>"
                              + SendForm.escapeHtml(everyEmailBindingFJ[i][1]) + "</a>\r\n";
            
            bean.setFjlist(fjList);
        }
        return bean;
    } 

    /**
     * String form of getMailBean; both values go through IncString.formatInt first.
     */
    public MailBean getMailBean(String id, String isHis)
    {
        return getMailBean(IncString.formatInt(id),
                           IncString.formatInt(isHis));
    }

    /** 阅读完后标记
     */
    public void markAfterRead(int UserId_sess, MailBean mailBean, int mode)
    {
        // Only an unread entry ";uid,1" counts; if the user has none, because it is already read
        // or the user is not a receiver, nothing changes. Example: ";12,1;34,1" for user 12
        // becomes ";12,0;34,1".
        String strToFind = ";" + UserId_sess + ",";
        String receiverListStr = mailBean.getReceiverlist();
        int offset =
            receiverListStr.indexOf(strToFind + "1");
        if (offset ==  - 1)
            return;

        String receiver = "";
        if (
            receiverListStr != null
                && receiverListStr.length() >= strToFind.length())
        {
            receiver =
                IncString.str_Replace(receiverListStr, strToFind + "1", strToFind + "0");
        }

        mailBean.setAfterread(true);
        String SQL = "";
        // Inbox mode writes the same list to the EMAIL row and to the sender's EMAILHIS copy, so
        // the sender sees the read state; other modes rewrite the reader's own trash copy, whose
        // list holds only that user.
        if( mode == 1 ){
            SQL = "update email set receiver= '" + receiver + "' where id= " + mailBean.getId();
            ExecSql(SQL);
            SQL = "update emailhis set receiver= '"+receiver+"' where mail_id= "+ mailBean.getId()+" and user_id='"+mailBean.getSender()+"'";
            ExecSql(SQL);
        }else {
            SQL = "update emailhis set receiver= '" + strToFind + "0' where mail_id= " + mailBean.getId() + " and user_id='"+UserId_sess+"' and flag=3";
            ExecSql(SQL);
        }     
        
        // Stamps the read time into attval2 of this receiver's atttype 2 row; getAllReceiverNames
        // treats an empty attval2 as unread.
        SQL = "update  emailAttribute set attval2='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"' where mailid="+mailBean.getId()+" and atttype=2 and attval1="+UserId_sess;
        ExecSql(SQL);
    }

    /**
     * 被退回邮件发回  邮件存入 session 后转到发信页面
     */
    public void sendBack( HttpServletRequest request, HttpServletResponse response, MailBean mailBean)
    {
        // The bean reaches PublishEmail.jsp through the session attribute "backBean"; forward
        // errors are ignored.
        HttpSession session = request.getSession(true);
        session.setAttribute("backBean",mailBean);
        try
        {
            request.getRequestDispatcher("PublishEmail.jsp").forward(request,response);
        }catch(Exception err ){}
    }
    
    /**
     * 获取相关邮箱的信息  SourceID  邮件的编号    MailServId 邮件的所属       
     */
    public String[] getSourceMailInfo(int sourceMailID , int MailServId ){
        // Mode values 2, 3 and 4 name EMAILHIS boxes, and any other value reads EMAIL; every
        // column of the row is returned.
        String tab = "email";
        if( MailServId == 2 || MailServId == 3 || MailServId == 4 ){
            tab = "emailHis";
        }
        String sql = "select * from "+ tab +" where id="+sourceMailID;
        return queryLine(sql);
    }
    
    public void sendOther(HttpServletRequest request , HttpServletResponse response , MailBean mailBean ){
        try
        {
            // The forwarded request carries sendType=Transfer; forward errors are ignored.
            request.getRequestDispatcher("PublishEmail.jsp?sendType=Transfer").forward(request,response);
        }catch(Exception err ){}
    }

    /** 搜索有无邮件
     */
    public String[] hasMails( int userId ){
        // Slots: 1 inbox mails whose receiver list holds ";id,", 2 FLAG 2 rows sent by the user, 3
        // the user's trash, 4 FLAG 4 sender copies; slot 0 always stays "0", and a count query
        // that returns nothing leaves its slot at "0".
        String[] returnValue = new String[]{"0","0","0","0","0"} ;
        String SQL = "select count(id) id from EMAIL where receiver like'%;"+userId+",%'";
        String temp = querySingleData("id",SQL);
        if (temp!=null) returnValue[1] = temp ;
        SQL = "select count(id) id from EMAILHIS where sender='"+userId+"' and flag=4 ";
        temp = querySingleData("id",SQL);
        if (temp!=null) returnValue[4] = temp ;
        SQL = "select count(id) id from EMAILHIS where sender='"+userId+"' and flag=2 ";
        temp = querySingleData("id",SQL); 
        if (temp!=null) returnValue[2] = temp ;
        SQL = "select count(id) id from EMAILHIS where user_id ='"+userId+"' and flag=3 ";
        temp = querySingleData("id",SQL);
        if (temp!=null) returnValue[3] = temp ;   
        return returnValue;
    }
    
    /** 拼接列表的排序子句  列名只接受标识符  排序类型只接受 ASC / DESC
     */
    private static String buildOrderBy(String sortColName, String sortType)
    {
        // Example: ("title", "asc") gives " order by e.title ASC"; a value such as "title desc"
        // fails the identifier pattern and falls back to sendtime, and any direction other than
        // ASC becomes DESC.
        String col = "sendtime";
        if (sortColName != null && sortColName.matches("[A-Za-z_][A-Za-z0-9_]*"))
            col = sortColName;
        String dir = "DESC";
        if (sortType != null && sortType.trim().equalsIgnoreCase("ASC"))
            dir = "ASC";
        return " order by e." + col + " " + dir;
    }

    /** 获取列表   mode 参数用于区别  收件箱 发件箱 废件箱  草稿箱
     */
    public String EmailList(
        HttpServletRequest request,
        HttpServletResponse response,
        String realPathRoot,
        int mode,
        String sortColName, // 排序的列的名称
        String sortType)                // 排序的类型
    {
        String returnValue = "";
        String SQL = null;
        // getSession(false) means the session and its "bean_sess" attribute must already exist.
        HttpSession session = request.getSession(false);
        Session_Bean bean_sess =
            (Session_Bean) session.getAttribute("bean_sess");
        int userId = bean_sess.getUserid_Sess();
        String strToFind = ";" + userId + ",";
        // 对应于 EMAIL 表的字段
        int ID = 0
          , TITLE = 1 
          , SENDTIME = 2 
          , RECEIVER = 3
          , SIZE=4 , HASFJ = 5 
          , NAME = 6 
          , IMPORTANCE = 7 
          , BINDINGFJSTR = 8
          ,SENDER = 9 ;
          
        int pos2 = 0 , isHis = 0;
        
        String userdz = "";
        String status = "";


		// A mailtype parameter adds a join on emailAttribute atttype 1 rows; EMAILHIS boxes (modes
		// 2 to 4) join through mail_id, because their own id is not the EMAIL id.
		int  mailtype = Parm.getValueInt(request,"mailtype",-1)	;
		 // 邮件标题
		 String mailtitle = Parm.getValueStr(request,"mailtitle","");
         String searchsql= "";
         // The title search doubles single quotes before placing the text in the LIKE pattern.
         if( !mailtitle.equals("") ) searchsql += " and e.title like '%"+IncString.str_Replace(mailtitle,"'","''")+"%'";    
         String joinsql = "" ; 
         if( mailtype != -1 ){
         	  joinsql += " join(select mailid from emailAttribute where atttype=1 and attval1="+mailtype+")"
                      +"att on att."+ "mailid="+(mode >= 2 && mode <=4 ? "e.mail_id":"e.id")+"";
         }
         	
        // Column 6 holds the sender id in modes 1 to 3 and the joined user name in mode 4 and the
        // default; the display loop looks up a name only when that value is a positive number.
        switch (mode)
        {
            case 1: // 收件箱
                // 该模式直接读 收件箱  
                // 而不用去读  发件箱 
                isHis = 0;
                // Inbox rows are those whose receiver text contains this user's ";id," entry.
                SQL = " select e.id,e.title,e.sendtime,e.receiver,e.size1,e.hasfj,e.sender,e.importance , e.bindingFjStr , e.sender from email e "
                											  +joinsql
                  											  + " WHERE (e.receiver LIKE '%"+ strToFind+ "%')"+searchsql
                                                 			  + buildOrderBy(sortColName, sortType);
                break;
            case 2: // 发件箱
                isHis = 1;
                SQL = " select e.id,e.title,e.sendtime,e.receiver,e.size1,e.hasfj,e.sender,e.importance , e.bindingFjStr , e.sender from emailhis e "                
                												+joinsql
                												+" where e.sender='"
                												+ userId+ "'  " 
                												+ "and e.flag=2"+searchsql
                												+ buildOrderBy(sortColName, sortType);
                break;
            case 3: // 废件箱  标志为3
                isHis = 1;
                SQL = " select e.id,e.title,e.sendtime,e.receiver,e.size1,e.hasfj,e.sender,e.importance , e.bindingFjStr , e.sender from emailhis e "
                												+joinsql
                												+" where ( ( e.user_id = "
                                                 			  	+ userId+" ) ) "
                                                           		+ " and e.flag=3" +searchsql
                                                           		+ buildOrderBy(sortColName, sortType);
                break;
            case 4: // 窥视  标志为4
                isHis = 1;
                SQL = " select e.id,e.title,e.sendtime,e.receiver,e.size1,e.hasfj,u.name,e.importance , e.bindingFjStr , e.sender from emailhis e "
                												+ "join(select id,name from "
												                + tab.get("UserInfo","RunAdmin") 
												                +") "
												                + "u on u.id=e.sender"
												                +joinsql
                												+" where e.sender='"
                												+ bean_sess.getUserid_Sess()
                                                           		+"' and e.flag=4"+searchsql
                                                           		+buildOrderBy(sortColName, sortType);
                break;
            default: // 收件箱
                isHis = 0;
                SQL = " select e.id,e.title,e.sendtime,e.receiver,e.size1,e.hasfj,u.name,e.importance , e.bindingFjStr , e.sender from email e "
                											+ "join(select id,name from "
												                + tab.get("UserInfo","RunAdmin") 
												                +") "
												                + "u on u.id=e.sender"
												                +joinsql
                                                  			  	+ " WHERE (receiver LIKE '%"+ strToFind+ "%')"+searchsql
                                                           		+ buildOrderBy(sortColName, sortType);
                break;
        }


        userdz =
            IncString.formatNull(request.getParameter("userdz"));

        // Delete actions from the posted form run before the list query, so the rows shown already
        // reflect them; DeleteEmail moves to trash and PersistenceDelete removes for good.
        if (userdz.equals("DeleteEmail")){ // 删除
            delete(request, realPathRoot, userId, false , mode );
        }

        if (userdz.equals("PersistenceDelete"))
        // 永久删除
        { delete(request, realPathRoot, userId, true , mode );
        }
        // A null query result is treated as zero rows.
        String[][] mailInfoSet = queryRowAndCol(SQL);
        String turnTable = "";
        int mailInfoSetLen = (mailInfoSet != null ? mailInfoSet.length : 0);
        // The full row count is left in the session for turnPage, which therefore has to run after
        // this method in the same session.
        session.setAttribute("mailInfoSetLen",new Integer(mailInfoSetLen));
        // Paging: rows defaults to 10 and offset to 1, and from and to are then recomputed from
        // them. Example: 23 mails, rows 10 and offset 3 give from 21 and to 23, so the loop covers
        // indexes 20 to 22.
        int rows =
            IncString.formatNull(request.getParameter("rows"), 10);
        int offset =
            IncString.formatNull(request.getParameter("offset"), 1);
        int pages =
            IncString.formatNull(request.getParameter("pages"),
                                 mailInfoSetLen / 10
                                     + 1);
        int from =
            IncString.formatNull(request.getParameter("from"), 1);
        int to =
            IncString.formatNull(request.getParameter("to"),
                                 rows > mailInfoSetLen ? mailInfoSetLen : rows);
        from = (offset - 1) * rows + 1;
        to =
            (offset * rows) > mailInfoSetLen ? mailInfoSetLen : (offset
                * rows);

        // 显示列表的模式
        for (int i = Math.abs(from - 1); i < ((to > mailInfoSetLen) ? mailInfoSetLen : to); i++)
        { 
        	// Names are fetched with one query per displayed row whose column 6 is numeric.
        	int t_id = IncString.formatInt(mailInfoSet[i][NAME].trim());
        	if( t_id > 0 )
	        	mailInfoSet[i][NAME] = querySingleData("select name from "+ tab.get("userinfo","runadmin")+" where id='"+t_id+"'");
            returnValue += "<tr class=" + ((i % 2 == 0) ? "Tr_1" : "Tr_2") + " >" + "\r\n";
            // 需要重新计算位置      发件箱除外
            pos2 = mailInfoSet[i][RECEIVER].lastIndexOf(strToFind) + strToFind.length(); 
            if( mailInfoSet[i][RECEIVER] != null && mailInfoSet[i][RECEIVER].length() >= pos2 + 1 ){
                status = mailInfoSet[i][RECEIVER].substring(pos2, pos2 + 1);    
            }else {
                status = "0";
            }

            returnValue += "  <td><input type=checkbox name=gid@ id=gid value="+ mailInfoSet[i][ID] +" onclick='oneCheckClk()'></td>" + "\r\n";
            returnValue += "  <td><center><SPAN style='color:red ; font-size:11px'>"; 
            
            if (status.equals("1") && mode != 4)
                returnValue += "未";
            returnValue += "</SPAN></center></td>\r\n";
            
            // The attachment icon depends on EMAILFJ rows existing for the binding string, not on
            // the hasfj column.
            String hasAttachment = null ; 
            if( mailInfoSet[i][BINDINGFJSTR] != null ){
            	hasAttachment = querySingleData("id","select id from emailfj where bindingFjStr='"+mailInfoSet[i][BINDINGFJSTR]+"'");
            }	
            
            returnValue += "  <td><center>" + (hasAttachment!=null ? "<img src='images/img/attachment.gif'>" : "&nbsp;") + "</center></td>" + "\r\n";
            // Importance 1 shows a red "!", 3 a grey "L", and any other value a dash.
            returnValue += "  <td><center>"+( mailInfoSet[i][IMPORTANCE].equals("1") ? "<SPAN style='color:red'><B>!</B></SPAN>" :  (
                           mailInfoSet[i][IMPORTANCE].equals("3") ? "<SPAN style='color:gray'><B>L</B></SPAN>" : 
                           "<SPAN style='color:yellow; font-size:8px'><B>&#151;</B></SPAN>" ) ) + "</center></td>" + "\r\n";
            
            // Mode 4 lists each receiver in a drop-down. Entries whose id part formatInt reads as
            // negative, such as outside addresses, are shown as they are; numeric ids join an IN
            // list seeded with -99 so it is never empty. Names whose status is 0 (read) are drawn
            // blue; a missing status defaults to "1".
            if( mode==4  ){
            	returnValue += "  <td><select style='width:140'>";
            	String receiverS = querySingleData("select receiver from "+tab.get("emailHis")+" where id="+mailInfoSet[i][ID]);           	
            	if( receiverS!=null ){
            		String[] recStr = Md5.split(receiverS,";");
            		String lastStr = "-99";
            		String[] everyS = null;
            		Properties isreaad = new Properties();
            		String tempStr = "";
            		for( int num = 0 ; num < recStr.length ; num ++ ){
            			tempStr = recStr[num];
            			everyS = Md5.split(tempStr,",");
            			if( everyS!=null&& everyS.length>0){
            				isreaad.setProperty(everyS[0] , everyS[1]);
	            			int t_id1 = IncString.formatInt(everyS[0]);
	            			if( t_id1 < 0 ){
	            				returnValue += "<option>"+everyS[0]+"</option>";
	            			}
	            			else lastStr += ","+t_id1;
            			}
	            	}
	            	String sq = "select name ,id from "+tab.get("userInfo","runadmin")+" where id in("+lastStr+")";
	            	String[][] returnA = queryRowAndCol(sq);
	            	if( returnA!=null && returnA.length > 0 ) {
	            		for( int yy = 0 ; yy < returnA.length ; yy ++ ) {
	            			String style = " style='color:#000000'";
	            			if( isreaad.getProperty(returnA[yy][1],"1").equals("0") ) style = " style='color:blue'";
	            			returnValue+="<option "+style+">"+returnA[yy][0]+"</option>";	
	            		}
	            		
	            	}
            	}
            	returnValue += "</select ></td>\r\n";	
            	
            }else	
            	returnValue += "  <td><center>" + mailInfoSet[i][NAME] + "</center></td>" + "\r\n";   
            String title = IncString.formatNull(mailInfoSet[i][TITLE]);
            // The link carries the row id, the isHis flag, the box mode and the page offset; the
            // title is HTML-escaped, and an empty title is shown as [无标题].
            returnValue += "  <td><a href=\"ShowEmail2.jsp?nid="
                + mailInfoSet[i][ID]
                + "&inside=1&isHis="
                + isHis
                + "&MailServId="
                + mode 
                + "&offset="
                + offset
                + "\">"
                + (title.equals("")?"[无标题]":SendForm.escapeHtml(title))
                + "</a></td>"
                + "\r\n";

            // Send times are cut to their first 16 characters for display.
            String lstime = mailInfoSet[i][SENDTIME];
            if (lstime.length() > 16)
                lstime = lstime.substring(0, 16);
            returnValue += "  <td><center>"
                + lstime
                + "</center></td>"
                + "\r\n"; 

            // size1 is printed as stored with a K suffix.
            returnValue += "  <td><center>"
                + mailInfoSet[i][SIZE]
                + "K</center></td>"
                + "\r\n";
            returnValue += "</tr>\r\n";
        }

        return returnValue;
    } 
      
      // 翻页模块的显示
      public String turnPage( HttpServletRequest request )
      { 	
      		String returnValue = "";
        	// 实现翻页的功能  具体的信息存放在 session 中
        	HttpSession session = request.getSession(false);
        	int selIdx =
            IncString.formatNull(request.getParameter("selIdx"), 1);
	        // Reads the count EmailList stored; without an earlier EmailList call in this session
	        // the attribute is null and the unboxing throws.
	        int mailInfoSetLen = ((Integer)session.getAttribute("mailInfoSetLen")).intValue();
	        int rows =
	            IncString.formatNull(request.getParameter("rows"), 10);
	        int offset =
	            IncString.formatNull(request.getParameter("offset"), 1);
	        // pages defaults to count/10+1, so 23 mails give 3 pages; rows plays no part in this
	        // default, and the label always says 10 per page.
	        int pages =
	            IncString.formatNull(request.getParameter("pages"),
	                                 mailInfoSetLen / 10
	                                     + 1);
	        int from =
	            IncString.formatNull(request.getParameter("from"), 1);
	        int to =
	            IncString.formatNull(request.getParameter("to"),
	                                 rows > mailInfoSetLen ? mailInfoSetLen : rows);
	        int MailServId = Math.abs(IncString.formatNull(request.getParameter("MailServId"),1));
	        
	        from = (offset - 1) * rows + 1;
	        to = (offset * rows) > mailInfoSetLen ? mailInfoSetLen : (offset
            	* rows);
	        if (offset < 1)
            offset = 1;

	        if (to == 0)
            from = 0;

            int prev = (offset > 1) ? (offset - 1) : 1, next = (offset < mailInfoSetLen) ? offset + 1 : mailInfoSetLen;

            String pagesStr = "";
            // One option per page; the script below selects option offset-1 so the current page
            // shows as chosen.
            for (int i = 1;i <= pages;i++)
                pagesStr += "<option value=" + i + ">第" + i + "页";

            // Both script functions write the chosen page into offset and selIdx and resubmit the
            // form to EmailList2.jsp, carrying rows, pages and MailServId as hidden fields.
            returnValue += "<form method='post' action='EmailList2.jsp' name='gridform' id='gridform'>\r\n"
            	 +"<td align=\"right\">共"+pages+"页(每页"+10+"封):"
                + "<a onclick='commit(1) ;' style='cursor:hand'>首页</a>\r\n"
                + "<font color=blue><select id='selectPages' name='selectPages' onchange='commit2(this);'>"+pagesStr+"</select></font>\r\n"
                + "<a onclick='commit("+pages+") ;' style='cursor:hand'>末页</a></td>\r\n"
                + "<input type=hidden name=rows value="+rows+">\r\n"
                + "<input type=hidden name=pages value="+pages+">\r\n"
                + "<input type=hidden name=offset value="+offset+">\r\n"
                + "<input type=hidden name='MailServId' id='MailServId' value='"+MailServId+"'>"
                + "<input type=hidden name=selIdx value=\"\">\r\n"
                + "</form>"

                + "<script language='javascript'>\r\n"
                + "   gridform.selectPages.selectedIndex = "+(offset-1)+" ;"

                + "   function commit(pageNumber)\r\n"
                // 实际调用的函数
                + "   {\r\n"
                + "       "
                + "       gridform.offset.value= pageNumber ;"
                + "       gridform.selIdx.value = pageNumber ;"
                + "       gridform.submit() ;\r\n"
                + "   }\r\n"

                +"   function commit2( selObj ){\r\n"
                +"       gridform.offset.value = selObj.options[selObj.selectedIndex].value ; \r\n"
                +"       gridform.selIdx.value = selObj.options[selObj.selectedIndex].value ; \r\n"
                + "       gridform.submit() ;\r\n"
                +"   }\r\n"
                + "</script>\r\n";
                
            	return returnValue;
      }
     
    /*  返回邮箱剩余空间的描述  */
    public String getTotalUsedInfo( int userId )
    { 
        // Mode 0 of formatUsedInfo describes remaining space, not used space.
        return formatUsedInfo( getTotalUsedNumber( userId ) , userId , 0 );
    } 
    
    /** 获取某用户邮箱的总使用情况 */
    public int getTotalUsedNumber( int userId ){
        // Usage is attachment file_size sums plus 1024 per message, over inbox mails listing the
        // user and over the user's FLAG 2, 3 and 4 EMAILHIS rows. Example: 3 inbox mails without
        // attachments and 2 sender copies, one with a 5000 attachment, give 3072 + 5000 + 2048 =
        // 10120.
        int totalUsed = 0 ;
        int temp = 0;
        String sql_str = "";
        
        // 收件箱 文件
        sql_str = "SELECT sum(fj.file_size) FROM EMAILFJ fj,EMAIL el where " 
		          	+ "(fj.bindingFjStr=el.bindingFjStr " 
		          	+ "and el.RECEIVER LIKE '%;" + userId + ",%')";
		
		// A null sum, when no rows match, counts as 0.
		temp = IncString.formatNull(querySingleData(sql_str),0);
		totalUsed += temp;
		// 字数 
		sql_str = "SELECT count(*) FROM EMAIL where " 
		          	+ "(RECEIVER LIKE '%;" + userId + ",%')";
		temp = IncString.formatNull(querySingleData(sql_str),0);
		temp *= 1024;
		totalUsed += temp;
		
        // 发件箱  废件箱   窥视箱
        sql_str = "SELECT sum(fj.file_size) FROM EMAILFJ fj,EMAILHIS el where " 
		          +"(fj.bindingFjStr=el.bindingFjStr) and (" 
		          +"(el.sender='" + userId + "' and  el.flag=2) "				
		          +" or (el.user_id = '" + userId + "' and flag=3)"
		          //-- 废件箱
		          +" or (el.sender = '" + userId + "' and  el.flag=4))"; 
		          //--  窥视箱    
		temp = IncString.formatNull(querySingleData(sql_str),0);
		totalUsed += temp;
		// 字数 
		sql_str = "SELECT count(*) FROM EMAILHIS  where " 
		          +"((sender='" + userId + "' and flag=2) "				
		          +" or (user_id = '" + userId + "' and flag=3)"
		          //-- 废件箱
		          +" or (sender = '" + userId + "' and  flag=4))"; 
		          //--  窥视箱
		temp = IncString.formatNull(querySingleData(sql_str),0);
		temp *= 1024;
		totalUsed += temp;
        
        return totalUsed;
    }
    
    
     /**
      * isDeleteFj mode 1 deletes the user's FLAG 3 rows and returns the binding strings no one
      * else uses; deleteFj2 then removes those files and attachment rows.
      */
     public void doEmptyGarbage( int userId , String realPathRoot )
     {  	
     	// 删除该用户所有废件箱中附件
     	deleteFj2( isDeleteFj( userId , 1 ) , realPathRoot );
     }

    /** 根据对列进行排序  参数 columnNameAndSortType 的格式如下：  { << 列名 >> << 排序类型 >> } [ m ][ n ] 优先级自前向后
     */
    public String appendOrderBy(String[][] columnNameAndSortType)
    {
        // Example: {{"sendtime","DESC"},{"title","ASC"}} gives " Order By sendtime DESC , title
        // ASC "; an empty array gives just " Order By ".
        StringBuffer buffer = new StringBuffer() ;
        buffer.append(" Order By ");
        int len = columnNameAndSortType.length ;
        for (int i = 0 ; i < len ; i ++ ){
            buffer.append(columnNameAndSortType[i][0]+" "+columnNameAndSortType[i][1]+(i== len-1 ? " " :" , ")) ;
        }
        return buffer.toString();
    }

    public void refresh(HttpServletResponse response, String url)
    {
        try
        {
            // An IOException from the redirect is ignored.
            response.sendRedirect(url);
        } catch (IOException e)
        {}
    }
    
    public void refreshJS(HttpServletResponse response, String url)
    {
        PrintWriter writer = null;
        try
        {
            // The url sits inside a single-quoted script string, so it must not contain a single
            // quote; closing the writer ends the response body.
            writer = response.getWriter();
            writer.println("<script language='javascript'>");
            writer.println("window.location.replace('" + url + "')");
            writer.println("</script>");
        } catch (IOException e)
        {}finally
        {
            if (writer != null)
                writer.close();
        }
    }

    /** 获取数据的序列  参数为数据库表和表名 eg. int number = getSequence( RunInfusion.patientinfo ) 
      */
    public synchronized int getSequence(String DBAndTableName)
    {
        // Gives the row count plus one, so 7 rows give 8 and an empty table 1, while a null result
        // gives 0; synchronized only serializes calls on the same instance.
        String SQL = "select COUNT(id)+1 max from " + DBAndTableName;
        return IncString.formatNull(querySingleData("max",SQL),0);
    } 

    /** 获取数据的序列  参数为数据库表和表名 eg. int number = getSequence( RunInfusion.patientinfo ) 
      */
    public synchronized int getSequence(String DBAndTableName,String fieldName)
    {
        // Same as the one-argument form, but counts the non-null values of fieldName.
        String SQL = "select COUNT("+fieldName+")+1 max from " + DBAndTableName;
        return IncString.formatNull(querySingleData("max",SQL),0);
    }    
    
    
	public  boolean sendOutMail( MyHash args ){
		String curErr =null;
		// The config is resolved against the JVM working directory as xml/mail.xml; without that
		// file nothing is sent and false is returned.
		String rootpath = new File("").getAbsolutePath();
		String configXml = rootpath+File.separator+"xml"+File.separator+"mail.xml";
		File f = new File(configXml);
		if( f.exists() ){
			XMLOp xmlop = new XMLOp(f);
			// 邮箱服务器
			String mailserver = xmlop.getNodeInfo("root/mailServer","");
			// 用户名
			String user = xmlop.getNodeInfo("root/userName","");
			// 密码
			String pwd = xmlop.getNodeInfo("root/passWord","");
			// 邮件操作对象
			MailBoxOP op = new MailBoxOP(mailserver,user,pwd);
			
			com.hr.email.MailBean mb = new com.hr.email.MailBean();
			// 发件人地址
			mb.setSendAddress(args.get("SendAddress"));
			// 发件人的签名
			mb.setSendPerson(args.get("SendMan"));
			// 邮件主题
			mb.setSubject(args.get("title"));
			// 邮件内容
			mb.setContent(args.get("content"));
			// A receiver without "@" gets the text of the node named by xmlSignNode in the same
			// file appended; if the result still lacks "@", nothing is sent.
			String receiveManEmail = args.get("receiveManEmail");
			if( receiveManEmail==null || receiveManEmail.trim().indexOf("@")==-1 ){
				String xmlSignNode = args.get("xmlSignNode");
				if( xmlSignNode != null && xmlSignNode.trim().length() > 0 )
					receiveManEmail = (receiveManEmail == null ? "" : receiveManEmail) + xmlop.getNodeInfo("root/"+xmlSignNode,"");
			}
			if( receiveManEmail == null || receiveManEmail.trim().indexOf("@") == -1 )
				return false;
			// 收件人地址
			mb.setRecipient_TO(receiveManEmail);
			// 阅读提示
			mb.setReadPrompt(readPrompt);

			// 发件
			op.sendEmail(mb);
			// Success means MailBoxOP left errorInfo empty; otherwise the error is logged and
			// false is returned.
			curErr = op.errorInfo;
			if( curErr == null || curErr.trim().length() ==0 ){
				return true;
			}
			Log.error(curErr);
		}
		
		return false;
	}  
    
    /** 从某个人发信给某个人
     */
    public boolean sendMail(
        int senderId,
        String[] receiverList,
        String title,
        String content)    {
        
        boolean delivered = true;
        // 看是否是发送到外部邮件服务器
        if( UserVar.getbVal("isSendToSmtpMail") ){
	        String rootpath = new File("").getAbsolutePath();
	        String usetXml = rootpath+File.separator+"xml"+File.separator+UserVar.yhEname+"Mail.xml";
	        File f = new File(usetXml);
	        if( !f.exists() ){
	        	String configXml = rootpath+File.separator+"xml"+File.separator+"mail.xml";
	        	delivered = new File(configXml).exists();
	        	f = new File(configXml);	
	        }
			if( f.exists() ){
				XMLOp xmlop = new XMLOp(f);
				String mailserver = xmlop.getNodeInfo("root/mailServer","");
				String user = xmlop.getNodeInfo("root/userName","");
				String pwd = xmlop.getNodeInfo("root/passWord","");
				MailBoxOP op = new MailBoxOP(mailserver,user,pwd);
		        String[] temp1 = this.getPrivateUserInfo(senderId);
		        // getPrivateUserInfo slots: by6 (3) serves as a full address when it holds "@",
		        // Name (2) as the display name, and Email (0) plus the suffix otherwise.
		        String SendAddress = temp1[3] ,SendMan = temp1[2];
		        
		        // The address suffix comes from UserVar first and then from the XML; with neither,
		        // the whole send returns false.
		        String endSite = com.hr.basic.UserVar.getVal("endOfmail");
		        if( endSite == null || endSite.equals("") )
		        	endSite = xmlop.getNodeInfo("root/endOfmail","");
		        
		        if( endSite == null || endSite.equals("") ){
		        	Log.error("没有设置邮件的后缀，无法发送邮件!! ");
		        	return false;
		        }	
		        // 如果发送人的邮箱地址没有设置
		        String email = temp1[0]+endSite;
				for (int i = 0; i < receiverList.length; i++){
					int receiveID = IncString.formatNull(receiverList[i],-1);
					if( receiveID < 0 ){
						this.errorInfo = "用户不存在,邮件发送失败！！！  ";
						continue;
					}
					
					// Ids below 10000 are replaced by ManagerOfDept.getManagerIdOnlyOnce before
					// the address lookup.
					if( receiveID < 10000 ){
						ManagerOfDept manager = new ManagerOfDept(pool);
						receiveID = manager.getManagerIdOnlyOnce(receiveID);
					}	

					com.hr.email.MailBean mb = new com.hr.email.MailBean();
					String[] temp = this.getPrivateUserInfo(receiveID);
					// 发件人地址
					if( SendAddress==null || SendAddress.indexOf("@")==-1 )
						SendAddress=email;
					mb.setSendAddress(SendAddress);
					// 发件人的签名
					mb.setSendPerson(SendMan);
					// 邮件主题
					mb.setSubject(title);
					// email is rebuilt for each receiver as its Email value plus the suffix and is
					// used when by6 lacks "@".
					email = temp[0]+endSite;// 收件人地址
					
					String receiveManEmail = temp[3];
					if( receiveManEmail==null || receiveManEmail.indexOf("@")==-1 )
						receiveManEmail = email;
					mb.setRecipient_TO(receiveManEmail);
					// 邮件内容
					mb.setContent(content);
					// 阅读提示
					mb.setReadPrompt(readPrompt);

					// 发件
					op.sendEmail(mb);
					errorInfo = op.errorInfo;
					// Any receiver error clears delivered; an unknown id only sets errorInfo and
					// leaves delivered as it was.
					if( errorInfo != null && errorInfo.trim().length() > 0 )
						delivered = false;
				}	
			}	
        }else {
	        // Internal path: a fresh binding string and a colon-joined list, so {"12","34"} gives
	        // "12:34", then the default sendMail, which also keeps a sender copy; any exception
	        // returns false.
	        MailBean bean = new MailBean();
	        bean.setSender(senderId);
	        bean.setContent(content);
	        bean.setTitle(title);
	        bean.setBindingFjStr(getBindingStr());
	
	        int receiverListLen = (receiverList == null) ? 0 : receiverList.length;
	        String toSetReceiverList = "";
	        for (int i = 0; i < receiverListLen; i++)
	        {
	            toSetReceiverList += receiverList[i]
	                + ((i < receiverListLen - 1) ? ":" : "");
	        }
	        bean.setReceiverlist(toSetReceiverList);
	        try
	        {
	            sendMail(bean);
	        } catch (Exception e)
	        {
	            return false;
	        }
        } 
        return delivered;
    }
    
    /** 根据发件人删除其对应的信件  item 为 邮箱的位置编号 */
    public void delBySenders( int UserId_sess , String[] senderIdArray , int item , boolean forever  ){
        // A null array does nothing.
        if( senderIdArray == null )
            return;

        String sql = null ;
        for( int i = 0 ; i < senderIdArray.length ; i ++ ){
            int senderId = IncString.formatInt(senderIdArray[i]);
            String findStr = ";"+UserId_sess+","; 
            // Box 1 selects inbox mails from this sender that list the user; other boxes select
            // the user's EMAILHIS rows with FLAG equal to item.
            if( item == 1 )
                sql = "SELECT id FROM "+ tab.get("EMAIL")+" WHERE sender = '"+senderId+"' AND receiver like '%"+findStr+"%'";
            else sql = "SELECT id FROM "+ tab.get("EMAILHIS")+" WHERE sender = '"+senderId+"' AND user_id ="+UserId_sess+" AND FLAG = "+item;
            String[] mailIdCol = queryColumn(1,sql);
            // deleteMails gets the box number as its mode, and forever selects permanent deletion.
            deleteMails( mailIdCol , null , UserId_sess , forever , item );
        }
    }
    
    
    public void delByDate( int UserId_sess , String date , int item , boolean forever , boolean dateBefore ){
        if( date == null || date.equals("") )
            return;
        // sendtime is stored as text in the yyyy年MM月dd日HH时mm分ss秒 pattern that sendMail uses, so
        // both bounds are built in that form and compared as strings. dateBefore picks mails
        // before 00时00分00秒 of the day, otherwise those after 23时59分59秒, so mail from that day
        // itself is never chosen.
        String[] time = DateTime.parseToStringArr(date,"yyyy-MM-dd");
        String begintimeStr = time[0]+"年"+time[1]+"月"+time[2]+"日00时00分00秒";
        String endtimeStr = time[0]+"年"+time[1]+"月"+time[2]+"日"+23+"时"+59+"分"+59+"秒";
        String findStr = ";"+UserId_sess+","; 
        int ID = 0 , RECEIV = 1 ;
        String sql = null;
        
        if( item == 1 )
            sql = "SELECT id FROM "+ tab.get("EMAIL")+" WHERE receiver like '%"+findStr+"%' AND " +
                  (dateBefore ? "SENDTIME<'"+begintimeStr+"'":"SENDTIME>'"+endtimeStr+"'") ;
        else sql = "SELECT id FROM "+ tab.get("EMAILHIS")+" WHERE user_id ="+UserId_sess+" AND FLAG = "+item+" AND "  +
                   (dateBefore ? "SENDTIME<'"+begintimeStr+"'":"SENDTIME>'"+endtimeStr+"'");
                   
       String[] mailIdCol = queryColumn(1,sql);
       deleteMails( mailIdCol , null , UserId_sess , forever , item );
    }
    
    // 将字节大小转换为 M K
    public String sizeToString( int byteValue , String unit ){
        // Negative input counts as 0 and units are decimal. Example: 2500000 gives "2MB" for "M"
        // and "2500KB" for any other unit; unit must not be null.
        if( byteValue < 0 )
            byteValue = 0 ;
        unit = unit.toUpperCase() ;
        if( unit.equals("M") ){
            return ( byteValue / 1000000 ) + "MB" ;
        }
            return ( byteValue / 1000 ) + "KB" ;
    }
    
    //      获取当前的绑定字符串 []
    public static String getBindingStr(){
        // A timestamp to the second followed by Md5.md5(8). sendMail and InsertToEmailDB read ids
        // back through this string, so no two mails may share one.
        return (Md5.date("yyyyMMddHHmmss")+Md5.md5(8));
    }
    
    public String getAllReceiverNames(MailBean bean , int UserId_sess , int mode ){ 
        if( bean == null )
            return "";
        String returnVal = "" ;
        // Mode 1, and mails the user did not send, show only the user's own name. For the sender,
        // atttype 2 rows in emailAttribute list each receiver as (未读) when attval2 is empty or
        // (已阅) once stamped; mails without such rows fall back to parsing the receiver list.
        switch( mode ){
            case 1 :
                returnVal = queryUserName( UserId_sess	);          
                
                break;
            default:
            	if( bean.getSender() != UserId_sess ){
            		returnVal = queryUserName( UserId_sess	); 
            		break;
            	}
            	String _sql = "select a.attval1,u.name,a.attval2 from emailAttribute a left join(select id,name from "+tab.get("UserInfo","RunAdmin")+")"
            			+"u on u.id=a.attval1"
            			+" where a.mailid="+bean.getId()+" and a.atttype=2";
            	String[][] vals =  queryRowAndCol( _sql );
            	int valsLen = vals == null ? 0 : vals.length;
            	if( valsLen > 0 ){
            		for( int i = 0 ; i < valsLen ; i ++ ){
            			String uid = vals[i][0];
            			String uname = vals[i][1];
            			String ureaddate = vals[i][2];
            			String display = "" ;
            			if( ureaddate.equals("") )
            				display="<font color='blue'>"+uname+"(未读)</font>";
            			else display = "<font color='black'>"+uname+"(已阅)</font>";
            			returnVal+="<div style='float:left'><nobr>"+(i>0?"、":"")+display+"</nobr></div>";
            		}
            		break;
            	}
            	
                String[] aReceiver = parseReceiverList( bean.getReceiverlist() );
                for( int i = 0 ; i < aReceiver.length ; i ++ ){
                    // Cuts off the status part, so "12,0" becomes "12" before the name lookup.
                    int pos = aReceiver[ i ].indexOf(",");
                    if( pos != -1 )
                    	aReceiver[ i ] = aReceiver[ i ].substring(0,pos);   
                    returnVal += ((IncString.formatNull(
                                        queryUserName( aReceiver[ i ] ) )) + " " );
                }              
                
                break;  
            
        }
        
        return returnVal;
        
    }
    
    public static String[] parseReceiverList( String allReceiverStr ){
        return Md5.split( allReceiverStr , ";" );
    }
    
     /** 解析收件人名单    0 --> id  1 --> name */
    public String[][] getReceiverList(String allReceiverStr){
        // Example: ";12,1;34,0" gives the IN list "12,34" and rows of [id, name]. Entries whose id
        // part is not a positive number are gathered as plain strings and appended with that
        // string in both columns; empty input returns a 0x0 array.
        String[][] returnArr = null;
        String[] returnVal = Md5.split(allReceiverStr , ";" );
      	String str = "";
      	String address1 = "";
      	for( int k = 0 ; k < returnVal.length ; k ++ ){
      		String tempV = returnVal[k];
      		if( tempV != null && !tempV.trim().equals("") ){
      			String[] tempV2 = Md5.split(tempV,",");
      			String tempS = tempV2[0];
      			int id1 = IncString.formatInt(tempS);
      			if( id1 > 0 )
      				if( str.equals("") ) str = tempS;
      				else str += ","+tempS;
      			else address1 += ","+tempS;
      		}
      	}

      	if( !str.equals("") ){ 
      		String sql = "select id,name from "+tab.get("UserInfo","runAdmin")+" where id in("+str+")";
      		returnArr = queryRowAndCol(sql);
      	}

      	String[][] temp  = null ;
      	if( address1.length() > 0 ){
      		String[]  addre = Md5.split(address1,",");
      		int returnArrLen = returnArr != null ? returnArr.length : 0;
      		temp = new String[ returnArrLen + addre.length ][2] ;
      		int index1 = 0 ;
      		for( int i = 0 ; i < returnArrLen ; i ++ ){
      			temp[ index1 ][ 0 ] = returnArr[ i ][ 0 ] ;
      			temp[ index1 ][ 1 ] = returnArr[ i ][ 1 ] ;
      			index1 ++ ;
      		}
      		for( int i = 0 ; i < addre.length ; i ++ ){
      			temp[ index1 ][ 0 ] = addre[ i ] ;
      			temp[ index1 ][ 1 ] = addre[ i ] ;
      			index1 ++ ;
      		}
      	}
      	
      	if( temp == null )
      		return returnArr != null ? returnArr : new String[0][0];
      	
        return temp;    
    }
    
    public String queryUserName( String userId ){
    	
    	// Ids that formatInt reads as negative, such as outside addresses, are returned unchanged
    	// instead of being queried.
    	if(  IncString.formatInt(userId) < 0 )
    		return userId ;
    	
    	if( userId == null || userId.equals("") )
    		return "";
    		
        return IncString.formatNull( querySingleData( "name" , "select name from " 
        											+ tab.get("UserInfo","runAdmin")     
        											+ " where id=" + userId )
        											);
    }
    
     public String queryUserName( int userId ){
    
    	  return IncString.formatNull(querySingleData("name" , "select name from " 
        											+ tab.get("UserInfo","runAdmin")     
        											+ " where id=" + userId )
        											);
        		
    }

    
    private String formatUsedInfo( int byteValue , int userId , int mode )
    {
        switch( mode ){
            case 1 :
                // Mode 1 describes used space, in KB under 1000 and in MB otherwise. Mode 0, the
                // default, describes quota minus used: when usage exceeds 49000000 the remainder
                // is shown in KB, otherwise in MB.
                if( byteValue < 1000 )
                    return sizeToString(byteValue,"K");
                return sizeToString(byteValue,"M");
            default :
                if( byteValue > 49000000 )
                    return sizeToString( getMailboxSize( userId ) - byteValue , "K" );
                return sizeToString( getMailboxSize( userId ) - byteValue , "M" );
        }
    }
    
    public int getMailboxSize( int userId )
    {
        // The per-user quota comes from MailVipControl; sendMail compares it with
        // getTotalUsedNumber.
        MailVipControl mvc = new MailVipControl(pool);
        return mvc.getMailBoxSizeByOneUser(userId);
    }
    
    public String getSendLimit(int userId)
    { 
        return "无限制";
    }

    public String getSendAttTypeLimit()
    { 
        return "无限制";
    }
    
    // 获取发件人列表
    public String[][] getSenderList( int UserId_sess , int item )
    {
        String sql = null;
        // Box 1 lists distinct senders of inbox mails naming the user; other boxes list the
        // senders of the user's EMAILHIS rows with that FLAG. The user with id -1 is left out.
        if( item == 1 )
            sql = "SELECT distinct e.SENDER , u.NAME FROM EMAIL e , "+tab.get("USERINFO","runAdmin")+" u "
                  + "WHERE u.ID <> -1 AND u.ID = e.SENDER AND RECEIVER LIKE '%;"+UserId_sess+",%'" ;
        else sql = "SELECT distinct e.SENDER , u.NAME FROM EMAILHIS e , "+tab.get("USERINFO","runAdmin")
                   +" u WHERE u.ID <> -1 AND u.ID = e.SENDER AND FLAG="+item+" AND USER_ID = " 
                   + UserId_sess ;
        return queryRowAndCol(sql);
    }
    
    /** 创建相关表  输出邮件表以及邮件属性表 */
    private void initTables()
    {       
        // Each table is created only when ifExistsTab reports it missing, so repeated construction
        // does not recreate it; emailAttribute holds the mail id, attribute type and values that
        // sendMail, markAfterRead and EmailList use.
        if (!ifExistsTab("OutMailInfo"))
        { // 邮件参数
            String sql = Constants.BuildCreateTabSql(
                "OutMailInfo", TabField.OutMailInfo);
            ExecSql(sql);
        }
        
        if( !ifExistsTab("emailAttribute")){
        	String sql = "create table emailAttribute(mailid int,atttype int,attval1 int,attval2 varchar(50),attval3 varchar(50),"
				+"attval4 varchar(100),attval5 varchar(200))";
        	ExecSql(sql);
        }
    } 
    
    
    /** 将外部邮件写入本地邮件库
     */
    public void InsertToEmailDB(com.hr.email.MailBean bean , int UserId_sess )
    {
        // 获取该邮件的详细信息

        String SQL = "";
        // 发件人
        String senderID = bean.getSendAddress() + "(" + bean.getSendPerson()
            + ")";
        // The outside mail goes into this user's inbox as an unread ";uid,1" entry, with the
        // sender kept as the text "address(person)".
        String receiverList = UserId_sess + "";
        String newTitle = bean.getSubject();
        String senddate = bean.getSendDate();
        String mailsize = (int) bean.getMailSize() + "";
        String newContent = bean.getContent();
        
        String receiver = receiverList;
        receiverList = ";" + receiverList + ",1";
        // 生成绑定字符串
 
        String fjstr = Md5.date("yyyyMMddHHmmss") + Md5.md5(8);
        // fjstr has the same form as getBindingStr and links the EMAIL row to its EMAILFJ rows.
        int emailid = -1;
         
        if (com.hr.util.ConfigInfo.currentDBType == 1){
        	TableIndex tIdx = new TableIndex(pool);
						int maxid = tIdx.getOkMaxID("email","RunOffice","id");
						emailid = maxid;
            // Sender, title and content are bound as parameters, while the other values are built
            // into the text; the id is read back through fjstr to link the attachments.
            SQL = "INSERT INTO EMAIL (id,sender, sendtime, receiver, title, content, size1, hasfj, fjsize, importance,bindingFjStr) VALUES ( '"+maxid+"',? , '"  
            + senddate + "' , '" + receiverList + "' , ? , ? ,'"+mailsize+"' , '0', 4 , 0,'" + fjstr + "' ) ";  
  
            String[] vv ={senderID,newTitle,newContent};
            ExecSql(SQL,vv);

          				  int id = IncString.formatInt(querySingleData("ID","SELECT ID FROM EMAIL WHERE bindingFjStr='" + fjstr + "'"));
          				  // 在 emailfj 中登记附件的纪录
					        String[][] fjlist = bean.getAttachment();
					        // Only attachment rows whose column 0 is null are registered, taking
					        // name, size and stored file name from columns 1, 3 and 4, with
					        // mailhis_id -2, by3 -1 and isHis 0 written as fixed values. With
					        // database type 1 their ids run consecutively from one getOkMaxID
					        // value.
					        if( fjlist != null ){ 	
					        	maxid = tIdx.getOkMaxID("emailFj","RunOffice","id");
				            for( int i = 0 ; i < fjlist.length ; i ++ ){ 	 	
				            	if( fjlist[i][0]==null ){	  
					            	  String[] fjvalue = new String[]{fjlist[i][1],fjlist[i][3],fjlist[i][4]};
					                SQL = "INSERT INTO EMAILFJ  (id,mail_id,mailhis_id,user_id,name,file_size,by1,by2,by3,isHis,bindingFjStr) VALUES ('" 
					                       + (maxid+i) + "','" + id + "','-2','" + receiver + "',?,?,?,'','-1','0','" + fjstr + "')";
					                ExecSql(SQL,fjvalue);
				            }
					        } 
				       }
           	}
        	
	        if (com.hr.util.ConfigInfo.currentDBType == 2){
		        SQL = "INSERT INTO EMAIL (sender, sendtime, receiver, title, content, size1, hasfj, fjsize, importance,bindingFjStr) VALUES ( ? , '"  
		            + senddate + "' , '" + receiverList + "' , ? , ? ,'"+mailsize+"' , '0', 4 , 0,'" + fjstr + "' ) ";  
		            
		        String[] vv ={senderID,newTitle,newContent};
		        ExecSql(SQL,vv);
		        Log.debug(newTitle+"  "+newContent);
		
		        int id = IncString.formatInt(querySingleData("ID","SELECT ID FROM EMAIL WHERE bindingFjStr='" + fjstr + "'"));
	            emailid = id;
	        					          		// 在 emailfj 中登记附件的纪录
					        String[][] fjlist = bean.getAttachment();
					        Log.debug(fjlist);
					        if( fjlist != null ){ 		
				            for( int i = 0 ; i < fjlist.length ; i ++ ){ 	 	
				            	if( fjlist[i][0]==null ){	     	
				            
								     	String[] fjvalue = new String[]{fjlist[i][1],fjlist[i][3],fjlist[i][4]};
								       	SQL = "INSERT INTO EMAILFJ  (mail_id,mailhis_id,user_id,name,file_size,by1,by2,by3,isHis,bindingFjStr) VALUES ('" 
										  + id + "','-2','" + receiver + "',?,?,?,'','-1','0','" + fjstr + "')";
										ExecSql(SQL,fjvalue);
					            }
					        } 
				       	}
					}
           
			// java.sql Date and Time print as yyyy-mm-dd and hh:mm:ss, so downTime reads as
			// "yyyy-mm-dd hh:mm:ss" and sorts correctly as text.
			String Timestr = new Date(System.currentTimeMillis()).toString()+" "+ new Time( System.currentTimeMillis() ).toString();
			// OutMailInfo keeps the outside Message-ID per user, with the local mail id and
			// download time, for getMailMessageids to return.
			SQL = "insert into OutMailInfo(Userid,MessageId,MailId,downTime) values('"+UserId_sess+"','"+bean.getMessageID()+"','"+emailid+"','"+Timestr+"')";
			ExecSql(SQL);
			
    } 
    
    public String[] getMailMessageids(int Userid){ 	
    	// Records older than three months are purged first, by text comparison against the same
    	// timestamp form; the remaining Message-IDs are then returned.
    	String sql = "delete from OutMailInfo where Userid='"+Userid+"' and downTime<'"+getThreeMonthsAgo()+"'";
    	ExecSql(sql);    	
    	sql = "select MessageId from OutMailInfo where Userid='"+Userid+"'";   	
    	return queryColumn( sql );
    }
    
    private String getThreeMonthsAgo(){ 
    	Calendar cal = Calendar.getInstance();
    	int yyyy = cal.get(Calendar.YEAR);
    	int mm = cal.get(Calendar.MONTH);
    	int dd = cal.get(Calendar.DAY_OF_MONTH);
    	// Calendar is lenient by default, so a negative month rolls into the previous year: month
    	// index 1 (February) minus 3 becomes November of the year before, and a day past the new
    	// month's end spills into the following month.
    	cal.set( yyyy , mm-3 ,dd);
	    return new Date(cal.getTimeInMillis()).toString()+" "+ new Time( cal.getTimeInMillis() ).toString();
	}
	
    
    
	/**
	 * value layout: 0 trust store path, 1 its password, 2 LDAP server, 3 base DN, 4 user name, 5
	 * password. The trust store is set through system properties, so it applies to the whole JVM;
	 * 636 is the standard LDAPS port.
	 */
	public void Connection_Action(String[] value){
		
		String username = value[4];
		String pwd = value[5];
		
		    System.setProperty("javax.net.ssl.trustStore",value[0]);  
		    System.setProperty("javax.net.ssl.trustStorePassword",value[1]); 
		
		LDAP_OP OP1 = new LDAP_OP();
	 	OP1.setLdapServer(value[2]);
		OP1.setLdapPort(636);
		OP1.setDN(value[3]);
		// After a successful bind as the user, an empty msExchHomeServerName value makes the code
		// close the context, rebind as the admin account and call updateEmailInfo. After a failed
		// bind the admin account decides: an empty userAccountControl means the account is added,
		// otherwise only its password is reset. The context is closed at the end either way.
		boolean isCon = OP1.LDAP_OP_Bind(username,pwd);
		if( isCon ){ //登陆成功
			String exch = OP1.getUserOneInfo(username,"msExchHomeServerName");
			if( exch.length() ==0 ) //尚未设置邮箱信息
			{
				OP1.closeCtx();
				OP1.setLdapPort(636);
				isCon = OP1.LDAP_OP_Bind(UserVar.getVal("LdapAdminUser"),UserVar.getVal("LdapAdminPassword"));
				OP1.updateEmailInfo(username,pwd);
			}
		}else
		{
			OP1.closeCtx();
			OP1.setLdapPort(636);
			isCon = OP1.LDAP_OP_Bind(UserVar.getVal("LdapAdminUser"),UserVar.getVal("LdapAdminPassword"));
			if( isCon ){
				String uac = OP1.getUserOneInfo(username,"userAccountControl");
				if( uac.length()==0 ) //  添加用户
				{
					OP1.addUser(username,pwd);
				}else
					OP1.updatePwd(username,pwd);    // 更新用户密码
			}				
		}	
		OP1.closeCtx();	
	}
	
	public void sendMessageToQQ(String userid){
		
		// Single-id form: a failed alert is logged and not thrown.
		String[] value = new String[]{userid};
		try{
			this.sendMessageToQQ(value);
		}catch(InterfaceException ex ){
			Log.error(ex);
		}
	}	
	
	public void sendMessageToQQ(String[] value) 
		throws InterfaceException
	{
		// One CustomAction is reused with a fixed title and content for each id; the first
		// InterfaceException is rethrown and stops the remaining ids.
		CustomAction ca = new CustomAction(pool);
		for(int i =0;i<value.length;i++){
			ca.msg_title = "邮件提醒";
			ca.msg_content = "您有新邮件!!";
			try{
				ca.AllOnTimeMessAlert(IncString.formatInt(value[i]));
			}
			catch(InterfaceException ex ){
				throw ex;	
			}
		}	
	}


 
    public static void main(String[] args) {
	 }
}
