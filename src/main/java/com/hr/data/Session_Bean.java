/*
 * Holds per-user state as a serializable JavaBean: a fixed set of string and int fields, each read
 * and written only through its own getter and setter, plus an open-ended Properties map for extra
 * keyed values. No method does more than store or return a value, so there is no call order to
 * respect. A getter called before its setter returns the field's default, which is null for
 * strings, 0 for most ints and -10 for curOwnerID.
 */
package com.hr.data;

import java.io.Serializable;
import java.util.Properties;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it and makes instances serialized earlier unreadable.
 */
public class Session_Bean implements Serializable
{private String userfromwhere_Sess;
 private String username_Sess;
 private String cnname_Sess;
 private String current_Sess;
 private String workFlowType_Sess;
 /**
  * This and every other int field without an initializer reads as 0 until its setter runs, so an
  * unset id cannot be told apart from an explicit 0.
  */
 private int userid_Sess;
 private int currentServiceID_Sess;
 private int currentClassID_Sess;
 private int todoWorkflows_Sess;
 private int currentWorkflowID_Sess;
 private int todoTasks_Sess;
 private int currentFormID_Sess;
 private int currentRoleID_Sess;
 private int currentSortnum_Sess;
 private int currentStatus_Sess;
 private int currentTaskID_Sess;
 private int currentStep_Sess;
 private int currentListID_Sess;
 private int currentManagerID_Sess;
 private int historyYear_Sess;
 private String currentFtpUrl_Sess;
 private int currentDocReadonly_Sess;
 private int deptId_Sess;
 private int currentItemID_Sess;
 private String rootHttpPath_Sess;
 private String rootRealPath_Sess;
 /**
  * Starts at -10 rather than 0, unlike every other int field, so getCurOwnerID returning -10 means
  * setCurOwnerID was never called or was called with -10.
  */
 private int curOwnerID = -10;
 private String infoSign;
 /**
  * Bag for values that have no dedicated field; it is created eagerly so getOtherPro and
  * setOtherPro work on a fresh bean without setPro being called first.
  */
 private Properties pro = new Properties();
 private String userpwd_Sess;
 private String pri_Sess;
 private String dwmc_Sess;
 private String notes_user_Sess;
 private String num_sort_Sess;
 private String dwh_sess;
 
 /**
  * Public no-argument constructor required of a JavaBean; Session_BeanBeanInfo also calls it to
  * obtain this class. It sets nothing, so every field keeps the defaults above.
  */
 public Session_Bean()
 {
 }
  /**
   * Uses the two-argument getProperty, so a missing key yields the empty string instead of null,
   * e.g. getOtherPro("x") on a fresh bean gives ""; the lookup also consults any defaults table
   * the Properties object was built with.
   */
  public String getOtherPro(String key){
      return pro.getProperty(key,"");
  }
  /**
   * Properties is a Hashtable underneath, so a null key or value throws NullPointerException;
   * callers must pass non-null strings.
   */
  public void setOtherPro(String key,String value){
      pro.setProperty(key,value);
  }
  /**
   * Returns the live map, not a copy, so entries a caller adds through it are seen by getOtherPro
   * and vice versa.
   */
  public Properties getPro(){
    return pro;
  }
  /**
   * Replaces the whole map, so every entry set before is gone; the caller's object is kept, so its
   * later edits show up here, and passing null makes later getOtherPro and setOtherPro calls throw
   * NullPointerException.
   */
  public void setPro(Properties otherPro){
    this.pro = otherPro;
  }
  public String getUserfromwhere_Sess() {
    return userfromwhere_Sess;
  }
  public void setUserfromwhere_Sess(String userfromwhere_Sess) {
    this.userfromwhere_Sess = userfromwhere_Sess;
  }
  public void setUsername_Sess(String username_Sess)
  {
    this.username_Sess=username_Sess;
  } 
  public java.lang.String getUsername_Sess()
  {
    return username_Sess;
  } 
  public void setUserid_Sess(int userid_Sess)
  {
    this.userid_Sess=userid_Sess;
  } 
  public int getUserid_Sess()
  {
    return userid_Sess;
  } 
  public void setCnname_Sess(String cnname_Sess)
  {
    this.cnname_Sess=cnname_Sess;
  } 
  public java.lang.String getCnname_Sess()
  {
    return cnname_Sess;
  } 
  public void setCurrentServiceID_Sess(int currentServiceID_Sess)
  {
    this.currentServiceID_Sess=currentServiceID_Sess;
  } 
  public int getCurrentServiceID_Sess()
  {
    return currentServiceID_Sess;
  } 
  public void setCurrentClassID_Sess(int currentClassID_Sess)
  {
    this.currentClassID_Sess=currentClassID_Sess;
  } 
  public int getCurrentClassID_Sess()
  {
    return currentClassID_Sess;
  } 
  public void setCurrent_Sess(String current_Sess)
  {
    this.current_Sess=current_Sess;
  } 
  public java.lang.String getCurrent_Sess()
  {
    return current_Sess;
  } 
  public void setTodoWorkflows_Sess(int todoWorkflows_Sess)
  {
    this.todoWorkflows_Sess=todoWorkflows_Sess;
  } 
  public int getTodoWorkflows_Sess()
  {
    return todoWorkflows_Sess;
  } 
  public void setCurrentWorkflowID_Sess(int currentWorkflowID_Sess)
  {
    this.currentWorkflowID_Sess=currentWorkflowID_Sess;
  } 
  public int getCurrentWorkflowID_Sess()
  {
    return currentWorkflowID_Sess;
  } 
  public void setCurrentTaskID_Sess(int currentTaskID_Sess)
  {
    this.currentTaskID_Sess=currentTaskID_Sess;
  } 
  public int getCurrentTaskID_Sess()
  {
    return currentTaskID_Sess;
  } 
  public void setCurrentFormID_Sess(int currentFormID_Sess)
  {
    this.currentFormID_Sess=currentFormID_Sess;
  } 
  public int getCurrentFormID_Sess()
  {
    return currentFormID_Sess;
  } 
  public void setCurrentRoleID_Sess(int currentRoleID_Sess)
  {
    this.currentRoleID_Sess=currentRoleID_Sess;
  } 
  public int getCurrentRoleID_Sess()
  {
    return currentRoleID_Sess;
  } 
  public void setCurrentListID_Sess(int currentListID_Sess)
  {
    this.currentListID_Sess=currentListID_Sess;
  } 
  public int getCurrentListID_Sess()
  {
    return currentListID_Sess;
  } 
  public void setCurrentStatus_Sess(int currentStatus_Sess)
  {
    this.currentStatus_Sess=currentStatus_Sess;
  } 
  public int getCurrentStatus_Sess()
  {
    return currentStatus_Sess;
  } 
  public void setCurrentStep_Sess(int currentStep_Sess)
  {
    this.currentStep_Sess=currentStep_Sess;
  } 
  public int getCurrentStep_Sess()
  {
    return currentStep_Sess;
  } 
  public void setCurrentSortnum_Sess(int currentSortnum_Sess)
  {
    this.currentSortnum_Sess=currentSortnum_Sess;
  } 
  public int getCurrentSortnum_Sess()
  {
    return currentSortnum_Sess;
  } 

  public void setCurrentDocReadonly_Sess(int currentDocReadonly_Sess)
  {
    this.currentDocReadonly_Sess=currentDocReadonly_Sess;
  } 
  public int getCurrentDocReadonly_Sess()
  {
    return currentDocReadonly_Sess;
  } 

  public void setWorkFlowType_Sess(String workFlowType_Sess)
  {
    this.workFlowType_Sess=workFlowType_Sess;
  } 
  public String getWorkFlowType_Sess()
  {
    return workFlowType_Sess;
  } 
  public void setTodoTasks_Sess(int todoTasks_Sess)
  {
    this.todoTasks_Sess=todoTasks_Sess;
  } 
  public int getTodoTasks_Sess()
  {
    return todoTasks_Sess;
  } 
  public void setCurrentManagerID_Sess(int currentManagerID_Sess)
  {
    this.currentManagerID_Sess=currentManagerID_Sess;
  } 
  public int getCurrentManagerID_Sess()
  {
    return currentManagerID_Sess;
  } 
  public void setHistoryYear_Sess(int historyYear_Sess)
  {
    this.historyYear_Sess=historyYear_Sess;
  } 
  public int getHistoryYear_Sess()
  {
    return historyYear_Sess;
  } 
  public void setCurrentFtpUrl_Sess(String currentFtpUrl_Sess)
  {
    this.currentFtpUrl_Sess=currentFtpUrl_Sess;
  } 
  public String getCurrentFtpUrl_Sess()
  {
    return currentFtpUrl_Sess;
  } 
  public void setDeptId_Sess(int deptId_Sess)
  {
    this.deptId_Sess=deptId_Sess;
  } 
  public int getDeptId_Sess()
  {
    return deptId_Sess;
  }
  public void setCurrentItemID_Sess(int currentItemID_Sess)
  {
    this.currentItemID_Sess=currentItemID_Sess;
  } 
  public int getCurrentItemID_Sess()
  {
    return currentItemID_Sess;
  }

  public void setRootHttpPath_Sess(String rootHttpPath_Sess)
  {
    this.rootHttpPath_Sess=rootHttpPath_Sess;
  } 
  public String getRootHttpPath_Sess()
  {
    return rootHttpPath_Sess;
  }
  public void setRootRealPath_Sess(String rootRealPath_Sess)
  {
    this.rootRealPath_Sess=rootRealPath_Sess;
  }
  public String getRootRealPath_Sess()
  {
    return rootRealPath_Sess;
  }

  public void setCurOwnerID(int curOwnerID)
  {
    this.curOwnerID = curOwnerID;
  }
  public int getCurOwnerID()
  {
    return curOwnerID;
  }
  public void setInfoSign(String infoSign)
  {
    this.infoSign = infoSign;
  }
  public String getInfoSign()
  {
    return infoSign;
  }
  public void setUserpwd_Sess(String userpwd_Sess)
   {
     this.userpwd_Sess = userpwd_Sess;
   }
   public String getUserpwd_Sess()
   {
     return userpwd_Sess;
   }
  public void setPri_Sess(String pri_Sess)
   {
     this.pri_Sess = pri_Sess;
   }
  public String getPri_Sess()
   {
     return pri_Sess;
   }
     public void setDwmc_Sess(String dwmc_Sess)
   {
     this.dwmc_Sess = dwmc_Sess;
   }
     public String getDwmc_Sess()
   {
     return dwmc_Sess;
   }
  public void setNotes_user_Sess(String notes_user_Sess)
   {
     this.notes_user_Sess = notes_user_Sess;
   }
  public String getNotes_user_Sess()
   {
     return notes_user_Sess;
   } 
  public void setNum_sort_Sess(String num_sort_Sess)
  {
    this.num_sort_Sess = num_sort_Sess;
  }
  public String getNum_sort_Sess()
  {
    return num_sort_Sess;
  } 
  public void setDwh_sess(String dwh_sess)
   {
     this.dwh_sess = dwh_sess;
   }
   public String getDwh_sess()
   {
     return dwh_sess;
   }  
    
}
