/*
 * Holds the SQL null-function name chosen once from the configured database type, along with
 * shared SQL substring and length names. It also supplies default event hooks: formatWhereSql
 * returns the where clause unchanged, and both load hooks return null.
 */
package com.hr.plat.common;

import com.hr.table.Constants;
import com.hr.util.ConfigInfo;

import java.lang.reflect.Method;

public class DocumentEventDispatcher {

	private String eventName;

	public static String isNull = null;

	public static String substr = Constants.substr;

	public static String length = Constants.len;

	static {

		// Database type 1 uses NVL; type 2 and every other value use isNull.
		switch (ConfigInfo.currentDBType) {
		case 1:
			isNull = "NVL";
			break;
		case 2:
			isNull = "isNull";
			break;
		default:
			isNull = "isNull";
			break;
		}
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
	}

	private String[] declaredMethodNames() {
		Method[] methods = this.getClass().getDeclaredMethods();
		int len = methods == null ? 0 : methods.length;
		for (int i = 0; i < len; i++) {
			Method method = methods[i];
		}
		return null;
	}

	// parse where

	public String formatWhereSql(String resultName, String resultAlias,
			String whereSql, RequestBean context) {
		return whereSql;
	}

	public String loadBefore(RequestBean context) throws Exception {
		return null;
	}

	public String loadAfter(RequestBean context) throws Exception {
		return null;
	}

}
