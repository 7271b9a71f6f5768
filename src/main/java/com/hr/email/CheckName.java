/*
 * Abstract name-to-address conversion; newInstance always returns a DBCheckName built on the given
 * pool.
 */
package com.hr.email;

import javax.servlet.http.HttpServletRequest;

public abstract class CheckName{
 	public abstract String getJavaScript(HttpServletRequest request);//多 name转换	
	public abstract String getEmails(String name);//得到存库的字串   
	public static CheckName newInstance(Object pool){
		CheckName checkname=null;
		checkname=new DBCheckName(pool);
		return checkname;
	}

}
