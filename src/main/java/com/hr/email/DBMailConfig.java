/*
 * Builds mail properties for one user, starting from the server settings in UserPOP3. Username and
 * password come from the stored POP3 record or, on first use, from the user table's email and
 * PrivateKey, which are then saved. mailaddress and cname come from by6 and Name.
 */
package com.hr.email;

import com.hr.util.IncString;
import com.hr.util.tab;

import java.util.Properties;

public class DBMailConfig extends MailConfig{
	UserPOP3 op=null;
	public DBMailConfig(Object pool){
		op=new UserPOP3(pool);
	}

	public Properties getMailConfigPro(int UserId) {
		Properties userpro=op.getMailServerConfigPro();
		String sql="select email,Name,PrivateKey,by6 from "+tab.get("userInfo","runadmin")+" where id='"+UserId+"'";
		// Indexes follow the select list: 0 email, 1 Name, 2 PrivateKey, 3 by6.
		String[] temp=IncString.formatNull(op.queryLine(sql));
		String[] value=op.getUserAndPasswd(UserId);
		String email=value[0];
		String password="";
		// An empty stored username is taken to mean that no record exists yet.
		if(email.length()==0){//尚无记录时取人员表中的帐号和密码并保存
			email=temp[0];
			password=temp[2];
			op.addUserAndPasswd(UserId,email,password);
		}//end if
		else password=value[1];
		String mailaddress=temp[3];
		String cname=temp[1];
		userpro.setProperty("username", email);
		userpro.setProperty("password", password);
		userpro.setProperty("mailaddress", mailaddress);
		userpro.setProperty("cname", cname);
		return userpro;
	}
	public static void main(String[] args) {


	}

}
