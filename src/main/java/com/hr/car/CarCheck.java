/*
 * Reports whether a user holds the car-service verify permission, which marks a car administrator.
 */
package com.hr.car;

import com.hr.basic.ItemVar;
import com.hr.data.SubReadDataOP;

public class CarCheck extends SubReadDataOP {
	public CarCheck(Object pool) {
		super(pool);
	}
	
	/*
	*是否车辆管理员
	 */
	public boolean isCarAdmini(int userId) {
		return queryOneItemPermit(ItemVar.carServiceCn,ItemVar.carVerify,
				ItemVar.carPermitDeal, userId);
	}
}
