/*
 * Data-access class for information submission that only hands its pool to HrDB.
 */
package com.hr.infosubmit;

import com.hr.util.HrDB;

/**
 * 信息报送数据类
 * 
 */
public class XXBSOP extends HrDB {
	public XXBSOP(Object pool) {
		super(pool);
	}

	public static void main(String[] args) {
		XXBSOP xxbsOP = new XXBSOP(null);

	}

}
