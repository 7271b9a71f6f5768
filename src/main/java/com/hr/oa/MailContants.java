/*
 * Constants shared by the mail classes: table names, the first three resolved through tab.get when
 * the interface is first initialised; size and send limits; page size; and four distinct mailbox
 * view-mode codes.
 */
package com.hr.oa;

import com.hr.util.tab;

public interface MailContants {
    
     
    boolean debug = true;
    String ln = "\r\n";    
    final boolean inRuntimeCreateTable=false;
    
    String TAB_FUNC = tab.get("FunctionInfo", "RunAdmin");
    String TAB_SYS=tab.get("SysInfo", "RunAdmin");   
    String TAB_USERAC =tab.get("UserActionInfo", "RunAdmin");        
    String TAB_EMAIL=  "email"; 
    String TAB_EMAILHIS="emailhis";
    String TAB_EMAILFJ = "emailfj";
    
    int mailBoxSize = 50000000;
    String sendLimit = "无限制";
    String mailSizeLimit="无限制";
    int fjSizeLimit = 50000000;
    
    int MailsInPage=10;
    int NORMAL_MODE = 1;
    int DRAFT_MODE = 2;
    int GARBAGE_MODE = 3;
    int AFTERSEND_MODE=4;
    
    int pages=1;
}
