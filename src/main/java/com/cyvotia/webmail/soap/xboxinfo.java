/*
 * Holds mailbox totals (message count, unread count, size) as strings. GetValues.getmails
 * registers this class for the returned type.
 */
package com.cyvotia.webmail.soap;

public class xboxinfo extends anyItem{
    public String mailnum;
    public String newmailnum;
    public String size;


    public xboxinfo() {
    }

    public xboxinfo(String mailnum,String newmailnum,String size){
      this.mailnum=mailnum;
      this.newmailnum=newmailnum;
      this.size=size;
    }

    public String toString()
    {
        // Gives, for example, mailnum=12;newmailnum=3;size=4096. This is the text that getmails
        // returns when the call yields this type.
        return "mailnum="+this.mailnum+
                            ";newmailnum="+this.newmailnum+
                            ";size="+this.size
                            ;
    }

}
