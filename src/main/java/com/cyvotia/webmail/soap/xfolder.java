/*
 * Describes one mail folder by name, id, message count, unread count and size, all kept as
 * unparsed strings. Each field has a lowercase get/set pair, and toString flattens them into
 * semicolon-separated key=value pairs.
 */
package com.cyvotia.webmail.soap;

public class xfolder extends anyItem{
    /**
     * The explicit null initialisers match Java's defaults, so the no-arg constructor yields an
     * all-null folder.
     */
    public String name=null;
    public String id=null;
    public String mailnum=null;
    public String newmailnum=null;
    public String size=null;






    public xfolder() {
    }

    public xfolder(String name,String id,String mailnum,String newmailnum,String size){
      this.name=name;
      this.id=id;
      this.mailnum=mailnum;
      this.newmailnum=newmailnum;
      this.size=size;
    }
    public String getname(){
      return this.name;
    }
    public void setname(String value ){
      this.name=value;
    }

    public String getsize(){
      return this.size;
    }
    public void setsize(String value){
      this.size=value;
    }

    public String getid(){
      return this.id;
    }
    public void setid(String value){
      this.id=value;
    }

    public String getmailnum(){
      return this.mailnum;
    }
    public void setmailnum(String value){
      this.mailnum=value;
    }

    public String getnewmailnum(){
      return this.newmailnum;
    }

    public void setnewmailnum(String value ){
      this.newmailnum=value;
    }


  public String toString()
  {
      // Prints unset fields as null. For example, a folder named Inbox with id 1 and nothing else
      // gives name=Inbox;id=1;mailnum=null;newmailnum=null;size=null.
      return "name="+this.name+
                          ";id="+this.id+
                          ";mailnum="+this.mailnum+
                          ";newmailnum="+this.newmailnum+
                          ";size="+this.size
                          ;

  }


}
