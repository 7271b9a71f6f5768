/*
 * Looks up a user by Email, keeps the name in cName for later reading, and returns that user's
 * pending-work text from the inherited waitForTodoWork.
 */
package com.hr.info;

import com.hr.util.IncString;
import com.hr.util.tab;

public class OaMess extends InfoAdmin {

	public OaMess(Object pool){
		super(pool);
	}	
	

	
	public  String cName ="";//用来传递中文名得到
	
	/**
	 * 按Email查找人员，返回其待办工作内容。
	 */
	public  String UrlTodo(String username) {
		String returnS = "";
		// Quotes are doubled once and reused by both queries.
		String safeName = username==null ? null : IncString.str_Replace(username,"'","''");
		String sql = "select name from "+tab.get("UserInfo","runadmin")+" where Email='"+safeName+"'";
		cName = IncString.formatNull(querySingleData(sql));
		
		sql = "select id from "+tab.get("UserInfo","runadmin")+" where Email='"+safeName+"'";
		int userID = IncString.formatInt(querySingleData(sql));
		
		// An id of -1 skips the lookup and leaves the result empty.
		if( userID != -1 ) {
			returnS = waitForTodoWork(userID);
		}
		return returnS;
	}

}
