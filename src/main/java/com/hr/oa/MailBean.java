/*
 * Holds one mail's fields for display and transfer: addressing, content, attachment summary, flags
 * for what the viewer may do, timestamps and server names. It has no logic beyond getters and
 * setters, plus a copy constructor that moves every property across through those accessors.
 */
package com.hr.oa;

import java.util.Vector;

public class MailBean {

  public MailBean() {}
  
  /**
   * Copies each property through the accessors. The fjComponent Vector is passed by reference, so
   * both beans share one list and a change to it shows in both. Strings and primitives are
   * unaffected by later setter calls on either bean.
   */
  public  MailBean(MailBean mb){
     setCanDelete(mb.isCanDelete()) ;
     setCanBrowse(mb.isCanBrowse()) ;
     setCanModify(mb.isCanModify()) ;
     setAfterread(mb.isAfterread());
     setBindingFjStr(mb.getBindingFjStr());
     setContent(mb.getContent());
     setDraft(mb.isDraft());
     setFjComponent(mb.getFjComponent());
     setFjlist(mb.getFjlist());
     setFjSize(mb.getFjSize());
     setHasFj(mb.isHasFj());
     setId(mb.getId());
     setImportance(mb.getImportance());
     setItemNum(mb.getItemNum());
     setReceiverlist(mb.getReceiverlist());
     setSendActionTime(mb.getSendActionTime());
     setSender(mb.getSender());
     setSenderName(mb.getSenderName());
     setSendtime(mb.getSendtime());
     setSendTime(mb.getSendTime());
     setSize(mb.getSize());
     setTitle(mb.getTitle());
     setHisId(mb.getHisId());
     setSmptServer(mb.getSmptServer());
     setPop3Server(mb.getPop3Server());
  }
  
  /**
   * Unlike the other String fields, which start as null, the two server names default to empty
   * strings, so a new bean returns "" for them.
   */
  private String smptServer="";
  private String pop3Server="";
  
  public void setSmptServer(String serverName){
      this.smptServer=serverName;
  }
  
  public void setPop3Server(String serverName){
      this.pop3Server=serverName;
  }
  
  
  public String getSmptServer(){
      return this.smptServer;
  }
  
  public String getPop3Server(){
      return this.pop3Server;
  }

  /**
   * The permission flags default to false for a bean built with the no-argument constructor.
   */
  private boolean canDelete;

  public boolean isCanDelete() {
    return canDelete;
  }

  public void setCanDelete(boolean canDelete) {
    this.canDelete = canDelete;
  }

  private boolean canModify;

  public void setCanModify(boolean canModify) {
    this.canModify = canModify;
  }

  public boolean isCanModify() {
    return canModify;
  }

  private boolean canBrowse;

  public void setCanBrowse(boolean canBrowse) {
    this.canBrowse = canBrowse;
  }

  public boolean isCanBrowse() {
    return canBrowse;
  }
  
  /**
   * Starts at 2 rather than 0 when never set.
   */
  private int itemNum = 2;

  public void setItemNum(int itemNum) {
    this.itemNum = itemNum;
  }

  public int getItemNum() {
    return itemNum;
  }
  
  private boolean hasFj;//has mail attachment file or not
  public void setHasFj(boolean hasFj){
      this.hasFj=hasFj;
  }
  public boolean isHasFj(){
      return this.hasFj;
  }
  
  private int fjSize;//size of the mail attachments
  public void setFjSize(int fjSize){
      this.fjSize=fjSize;
  }
  public int getFjSize(){
      return this.fjSize;
  }
  
  private String receiverlist;
  public void setReceiverlist(String receiverlist) {
    this.receiverlist = receiverlist;
  }
  public String getReceiverlist() {
    return receiverlist;
  }
  
  private int id;
  public void setId(int id) {
    this.id = id;
  }
  public int getId() {
    return id;
  }
  
  /**
   * Holds the sender as an int; senderName holds the readable name for the same sender.
   */
  private int sender;
  public void setSender(int sender) {
    this.sender = sender;
  }
  public int getSender() {
    return sender;
  }
  
  /**
   * String form of the send time, kept separately from the long sendTime below. The two names
   * differ only in case, and the copy constructor copies both.
   */
  private String sendtime;
  public void setSendtime(String sendtime) {
    this.sendtime = sendtime;
  }
  public String getSendtime() {
    return sendtime;
  }
  
  // the definations of mail contents
  private String title;
  public void setTitle(String title) {
    this.title = title;
  }
  public String getTitle() {
    return title;
  }
  
  private String content;
  public void setContent(String content) {
    this.content = content;
  }
  public String getContent() {
    return content;
  }
  
  private String fjlist;
  public void setFjlist(String fjlist) {
    this.fjlist = fjlist;
  }
  public String getFjlist() {
    return fjlist;
  }
  
  /**
   * Defaults to 1 rather than 0 when never set.
   */
  private int size = 1;
  public void setSize(int size) {
    this.size = size;
  }
  public int getSize() {
    return size;
  }
  
  private String senderName;
  public void setSenderName(String senderName) {
    this.senderName = senderName;
  }
  public String getSenderName() {
    return senderName;
  }
  
  private boolean afterread;//已经读取
  public void setAfterread(boolean afterread) {
    this.afterread = afterread;
  }
  public boolean isAfterread() {
    return afterread;
  }
  
  private boolean draft;
  
  public void setDraft(boolean draft) {
    this.draft = draft;
  }
  
  public boolean isDraft() {
    return draft;
  }
  
  private int importance;
  
  public void setImportance(int importance) {
    this.importance = importance;
  }
  
  public int getImportance() {
    return importance;
  }
  
  /**
   * Numeric counterpart of the String sendtime; nothing in this class keeps the two in step.
   */
  private long sendTime;
  
  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }
  
  public long getSendTime() {
    return sendTime;
  }
  
  private long sendActionTime;
  
  public void setSendActionTime(long sendActionTime) {
    this.sendActionTime = sendActionTime;
  }
  
  public long getSendActionTime() {
    return sendActionTime;
  }
  
  /**
   * A raw Vector with no element type; the setter stores the given reference as it is.
   */
  private Vector fjComponent;
  
  public void setFjComponent(Vector fjComponent) {
    this.fjComponent = fjComponent;
  }
  
  public Vector getFjComponent() {
    return fjComponent;
  }
  
  /**
   * The same key appears on the attachment rows in emailFj handled by MailToDeal, where it groups
   * all attachment files of one mail.
   */
  private String bindingFjStr;
  
  public void setBindingFjStr(String bindingFjStr) {
    this.bindingFjStr = bindingFjStr;
  }
  
  public String getBindingFjStr() {
    return bindingFjStr;
  }
  
  private String hisId;
  
  public void setHisId(String hisId) {
    this.hisId = hisId;
  }
  
  public String getHisId() {
    return hisId;
  }
  
}
