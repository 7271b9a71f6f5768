/*
 * Client for a remote webmail service's account and mail operations. Each operation puts an action
 * name and the needed fields into a Hashtable, sends it with DataCommit.commitData to url, then
 * strips CR, LF and spaces from the reply. Boolean calls succeed only when what remains is exactly
 * ##OK##, while getMailcount and getPasswd return the reply with its ## markers removed. setUrl
 * and setDomainName, plus setPostmasterPwd for the user add, modify and delete calls, must be
 * called before the matching operation.
 */
package com.ralvodex.mail;

import com.hr.util.Log;

import java.util.Hashtable;

public class MailInterface {
  private String userName;
  private String fullName;
  private String passWord;
  /**
   * Used by addUser and modUser unless changed through the five-argument constructor or the
   * setters.
   */
  private String mailboxSize="100";
  private String storeSize="100";
  private String url;
  private String domainName;
  private String postmasterPwd;
  public MailInterface() {

  }

  public MailInterface(String userName) {
    this.userName = userName;
  }

  /**
   * fullName is set to the user name.
   */
  public MailInterface(String userName, String passWord) {
    this.userName = userName;
    this.fullName = userName;
    this.passWord = passWord;
  }

  public MailInterface(String userName, String fullName, String passWord,
                       String mailboxsize, String storesize) {
    this.userName = userName;
    this.fullName = fullName;
    this.passWord = passWord;
    this.mailboxSize = mailboxsize;
    this.storeSize = storesize;

  }

  public boolean SendMail(String to, String cc, String bcc, String subject,
                          String body) {
    String commitResult = "";
    // Hashtable rejects null values, so userName, domainName and each of to, cc, bcc, subject and
    // body must be non-null; a null throws NullPointerException here, outside the try.
    Hashtable parameters = new Hashtable();
    parameters.put("action", "interfacesendmail");
    parameters.put("userName", userName);
    parameters.put("domainName", domainName);
    parameters.put("to", to);
    parameters.put("cc", cc);
    parameters.put("bcc", bcc);
    parameters.put("subject", subject);
    parameters.put("body", body);

    try{
    // A failed send is logged and leaves commitResult empty, so the method returns false rather
    // than throwing.
    commitResult = DataCommit.commitData(parameters,url);
    } catch(Exception ex){
      Log.error(ex);
    }
    // Line breaks and spaces are removed so a reply such as "##OK##\r\n" still compares equal to
    // ##OK##, the only reply counted as success.
    commitResult = commitResult.replaceAll("\r\n", "");
    commitResult = commitResult.replaceAll("\n", "");
    commitResult = commitResult.replaceAll("\r", "");
    commitResult = commitResult.replaceAll(" ", "");
    if (commitResult.equals("##OK##")) {
      return true;
    } else {
      return false;
    }
  }

  public boolean addUser() {
    String commitResult = "";
    // postmasterPwd, domainName, passWord and fullName must all be set; the default constructor
    // leaves them null, which makes put throw.
    Hashtable parameters = new Hashtable();
    parameters.put("action", "interfaceadduser");
    parameters.put("userName", userName);
    parameters.put("postmasterpwd", postmasterPwd);
    parameters.put("domainName", domainName);
    parameters.put("passWord", passWord);
    parameters.put("fullName", fullName);
    parameters.put("mailboxsize", mailboxSize);
    parameters.put("storesize", storeSize);
    try{
      commitResult = DataCommit.commitData(parameters,url);
    } catch(Exception ex){
      Log.error(ex);
    }

    commitResult = commitResult.replaceAll("\r\n", "");
    commitResult = commitResult.replaceAll("\n", "");
    commitResult = commitResult.replaceAll("\r", "");
    commitResult = commitResult.replaceAll(" ", "");

    if (commitResult.equals("##OK##")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Unlike the other calls, a transport failure is rethrown to the caller instead of being logged.
   */
  public String getMailcount() throws Exception {
    String commitResult = "";
    Hashtable parameters = new Hashtable();
    parameters.put("action", "interfacemailcount");
    parameters.put("userName", userName);
    parameters.put("domainName", domainName);
    try{
    commitResult = DataCommit.commitData(parameters,url);
    } catch (Exception ex) {
      throw ex;
    }
    commitResult = commitResult.replaceAll("\r\n", "");
    commitResult = commitResult.replaceAll("\n", "");
    commitResult = commitResult.replaceAll("\r", "");
    commitResult = commitResult.replaceAll(" ", "");
    // After whitespace removal the ## markers are dropped too, so a reply of "##12##\n" returns
    // "12"; the text is not checked or parsed as a number.
    commitResult = commitResult.replaceAll("##", "");

    return commitResult;
  }

  /**
   * On failure the error is logged and an empty string is returned, the same value an empty reply
   * would give.
   */
  public String getPasswd() {
    String commitResult = "";
    Hashtable parameters = new Hashtable();
    parameters.put("action", "interfacegetpasswd");
    parameters.put("userName", userName);
    parameters.put("domainName", domainName);
    try{
    commitResult = DataCommit.commitData(parameters,url);
    }catch(Exception ex){
      Log.error(ex);
    }
    commitResult = commitResult.replaceAll("\r\n", "");
    commitResult = commitResult.replaceAll("\n", "");
    commitResult = commitResult.replaceAll("\r", "");
    commitResult = commitResult.replaceAll(" ", "");
    commitResult = commitResult.replaceAll("##", "");
    return commitResult;
  }

  /**
   * Sends the same fields as addUser under a different action name, so the same non-null rules
   * apply.
   */
  public boolean modUser() {
    String commitResult = "";
    Hashtable parameters = new Hashtable();
    parameters.put("action", "interfacemoduser");
    parameters.put("userName", userName);
    parameters.put("postmasterpwd", postmasterPwd);
    parameters.put("domainName", domainName);
    parameters.put("passWord", passWord);
    parameters.put("fullName", fullName);
    parameters.put("mailboxsize", mailboxSize);
    parameters.put("storesize", storeSize);
    try{
    commitResult = DataCommit.commitData(parameters,url);
    } catch(Exception ex){
      Log.error(ex);
    }
    commitResult = commitResult.replaceAll("\r\n", "");
    commitResult = commitResult.replaceAll("\n", "");
    commitResult = commitResult.replaceAll("\r", "");
    commitResult = commitResult.replaceAll(" ", "");

    if (commitResult.equals("##OK##")) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Needs only userName, postmasterPwd and domainName, all non-null.
   */
  public boolean delUser() {
    String commitResult = "";
    Hashtable parameters = new Hashtable();
    parameters.put("action", "interfacedeluser");
    parameters.put("userName", userName);
    parameters.put("postmasterpwd", postmasterPwd);
    parameters.put("domainName", domainName);
    try{
    commitResult = DataCommit.commitData(parameters,url);
    } catch(Exception ex){
      Log.error(ex);
    }
    commitResult = commitResult.replaceAll("\r\n", "");
    commitResult = commitResult.replaceAll("\n", "");
    commitResult = commitResult.replaceAll("\r", "");
    commitResult = commitResult.replaceAll(" ", "");

    if (commitResult.equals("##OK##")) {
      return true;
    }
    else {
      return false;
    }
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return this.userName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getFullName() {
    return this.fullName;
  }

  public void setPassword(String passWord) {
    this.passWord = passWord;
  }

  public String getPassword() {
    return this.passWord;
  }

  public void setMailboxSize(String mailboxsize) {
    this.mailboxSize = mailboxsize;
  }

  public String getMailboxSize(){
    return this.mailboxSize;
  }

  public void setStoreSize(String storesize) {
    this.storeSize = storesize;
  }

  public String getStoreSize(){
    return this.storeSize;
  }

  public void setUrl(String url){
    // Stores the base address with /webmail/FrontController appended, so getUrl returns the full
    // path and passing it back to setUrl appends the path a second time.
    this.url = url + "/webmail/FrontController";
  }
  public String getUrl(){
    return this.url;
  }

  public void setDomainName(String domainName){
    this.domainName = domainName;
  }
  public String getDomainName(){
    return this.domainName;
  }

public void setPostmasterPwd(String postmasterPwd) {
    this.postmasterPwd = postmasterPwd;
}

public String getPostmasterPwd() {
    return this.postmasterPwd;
}

}
