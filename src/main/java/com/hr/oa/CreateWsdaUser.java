/*
 * Subclasses Logon with only a pool constructor; main just builds an instance and does nothing
 * more.
 */
package com.hr.oa;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.wsda.Logon;

public class CreateWsdaUser extends Logon {

	public CreateWsdaUser(Object pool) {
		super(pool);
	}
	public static void main(String[] args) {
		CreateWsdaUser u=new CreateWsdaUser(ConnectionPool.getPool());
		if (u instanceof BaseDataOP) {}
	}

}
