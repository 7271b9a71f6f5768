/*
 * Resolves recipient entries against the user table. The part of each entry before "@" is looked
 * up by email, and a user with a well-formed by6 address is replaced by their name and that
 * address. getJavaScript builds one script per To, CC and BCC field that calls parent.addrole and
 * puts unresolved entries back into the field. getEmails instead returns the comma-joined
 * addresses.
 */
package com.hr.email;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class DBCheckName extends CheckName{
	BaseDataOP op=null;
	public DBCheckName(Object pool){
		op=new BaseDataOP(pool);
	}
	public String getJavaScript(HttpServletRequest request) {
		String ToAddress=IncString.formatNull(request.getParameter("ToAddress"));
		String CCAddress=IncString.formatNull(request.getParameter("CCAddress"));
		String BCCAddress=IncString.formatNull(request.getParameter("BCCAddress"));
		StringBuffer returnStr=new StringBuffer();
		String[] temp=Md5.split(ToAddress,";, ");
		returnStr.append(buildScript(temp,"ToAddress",1));
		temp=Md5.split(CCAddress,";, ");
		returnStr.append(buildScript(temp,"CCAddress",1));
		temp=Md5.split(BCCAddress,";, ");
		returnStr.append(buildScript(temp,"BCCAddress",1));	
		return returnStr.toString();
	}

	private String buildScript(String[] temp,String controlname,int type){
		String txt="";
		String val="";
		String oldstr="";
		String valuestr="";
		for(int i=0;i<temp.length;i++){
			String address1=temp[i];
			String email=Md5.split(address1,"@")[0];
			// Single quotes are doubled before the value is placed inside the SQL literal.
			String sql="select name,by6 from "+tab.get("Userinfo","runAdmin")+" where email='"+email.replace("'","''")+"'";
			String[] userinfo=op.queryLine(sql);
			// A null name is taken to mean that no user matched.
			if(userinfo[0]!=null){
				// A known user whose by6 is not an address keeps the raw entry, so it goes back
				// into the field.
				if(isEmailFormat(userinfo[1])){
					txt=txt+":"+userinfo[0];
					val=val+":"+userinfo[1];
					valuestr=valuestr+","+userinfo[1];
				}else{
					oldstr=oldstr+";"+address1;
					valuestr=valuestr+","+address1;
				}
			}else{
				if(isEmailFormat(address1)){
					txt=txt+":"+address1;
					val=val+":"+address1;
				}else oldstr=oldstr+";"+address1;
				valuestr=valuestr+","+address1;				
			}
		}//end for
		if(valuestr.startsWith(",")) valuestr=valuestr.substring(1);
		if(type==2) return valuestr;
		if(txt.startsWith(":"))txt=txt.substring(1);
		if(val.startsWith(":"))val=val.substring(1);
		if(oldstr.startsWith(";"))oldstr=oldstr.substring(1);
		StringBuffer returnStr=new StringBuffer();
		returnStr.append("<script>");
		returnStr.append("var txt=\""+escapeJs(txt)+"\";");
		returnStr.append("var val=\""+escapeJs(val)+"\";");
		returnStr.append("parent.addrole(val,txt,'"+controlname+"Div','"+controlname+"Val');");
		// The field is cleared first, then refilled with the leftover entries joined by ";".
		returnStr.append("parent.document.all."+controlname+".value=\"\";");
		if(oldstr.length()>0)	returnStr.append("parent.document.all."+controlname+".value=\""+escapeJs(oldstr)+"\";");
		returnStr.append("</script>");			
		return returnStr.toString();
	}

	/*转义后放入脚本的双引号字串中*/
	private String escapeJs(String str){
		// Backslashes are escaped first so the backslashes added later are not doubled. Writing
		// "<" as \x3C keeps a "</script>" inside a value from ending the block.
		return str.replace("\\","\\\\").replace("\"","\\\"").replace("'","\\'").replace("<","\\x3C");
	}
	
	public String getEmails(String emails){
		StringBuffer returnStr=new StringBuffer();
		String[] temp=Md5.split(emails,";, ");
		returnStr.append(buildScript(temp,"",2));
		return returnStr.toString();
	}

	private boolean isEmailFormat(String str){
		int len0=str.length();
		int len1=str.indexOf("@");
		int len2=str.indexOf(".",len1);
		if(len1<1||len2<1||len1==len0-1||len2==len0-1||len2<len1||len1+1==len2) return false;
		return true;
	}	
	public static void main(String[] args) throws Exception{
		int mailboxsize=1024*1024*50;
		System.out.println(mailboxsize);
	}
}
