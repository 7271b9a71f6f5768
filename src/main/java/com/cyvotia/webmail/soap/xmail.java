/*
 * Holds one message header as strings, filled in one step by the constructor and flattened by
 * toString into semicolon-separated key=value pairs in parameter order.
 */
package com.cyvotia.webmail.soap;

public class xmail extends anyItem{
    public String id;
    public String from;
    public String subject;
    public String size;
    public String to;
    public String cc;
    public String time;
    public String att;

    public xmail() {
    }

    public xmail(String id,
              String from,
              String subject,
              String size,
              String to,
              String cc,
              String time,
              String att)
    {
      // The assignment order does not matter; to is set last but still receives the fifth
      // argument.
      this.id=id;
      this.from=from;
      this.subject=subject;
      this.size=size;
      this.cc=cc;
      this.time=time;
      this.att=att;
      this.to=to;
    }

  public String toString()
  {
      // For example, id 5 from a with subject Hi and nothing else set gives
      // id=5;from=a;subject=Hi;size=null;to=null;cc=null;time=null;att=null.
      return "id="+this.id+
                          ";from="+this.from+
                          ";subject="+this.subject+
                          ";size="+this.size+
                          ";to="+this.to+
                          ";cc="+this.cc+
                          ";time="+this.time+
                          ";att="+this.att;
  }
}


/**
 * id: 每封邮件的唯一编号,
from:邮件的发件人,
size:邮件的大小
subject:邮件的主题,
to :邮件的接收者
,cc:邮件的抄送方
,time:邮件被发件人发出的时间
,att:附件个数
 ***/
