/*
 * Loads mail settings by email set id; newInstance returns a DBMailConfig built on the given pool.
 */
package com.hr.email;

import java.util.Properties;

public abstract class MailConfig{

	public abstract Properties getMailConfigPro(int emailSetId);
	
	public static MailConfig newInstance(Object pool){
		MailConfig cfg=null;
		cfg=new DBMailConfig(pool);
		return cfg;
	}
	
	
	public static void main(String[] args) {

	}

}
