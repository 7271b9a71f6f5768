/*
 * Gives each user a mailbox size read from EmailSpecialInfo. When a user has none, it falls back
 * to a default that starts at MailContants.mailBoxSize and can be changed per instance with
 * setVIPmailboxSize.
 */
package com.hr.oa;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class MailVipControl extends BaseDataOP implements MailContants{
    public MailVipControl(Object obj){
        super(obj);
    }
     
    private   int vipMailboxSize=MailContants.mailBoxSize;
    /**
     * Holds the DDL text for EmailSpecialInfo, keyed by user_id; getMailBoxSizeByOneUser reads its
     * mailboxSize column.
     */
    public void create(){
        //创建特帐户表单
        String sql=
            "CREATE TABLE EmailSpecialInfo( "+
            "user_id int , "+
            "mailboxSize int , "+
            "uploadLimitSize int , "+
            "by1 varchar(50), "+
            "by2 varchar(50), "+
            "by3 varchar(50), "+
            "by4 varchar(50), "+
            "by5 varchar(50), "+
            "by6 varchar(200), "+
            "primary key(user_id))";
    }
    
    
  
    //！！！注意  -1 和不合法的数据;
    public   int   getMailBoxSizeByOneUser(int userId){
        String sql=(new StringBuffer()).append("select mailboxSize from ")
        .append(tab.get("EmailSpecialInfo","runOffice"))
        .append(" where user_id=").append(userId)
        .toString();
        int returnValue=IncString.formatInt(querySingleData("mailboxSize",sql));
        // Only -1 triggers the fallback; 0 or any other negative value is returned as it is.
        if(returnValue==-1){
          return this.vipMailboxSize;
        }else{
         return returnValue;  
        }

    }
    
    public void  setVIPmailboxSize(int  VIPmailboxSize){
             this.vipMailboxSize=VIPmailboxSize;
    }
}
