/*
 * Each service method builds a helper on the shared ConnectionPool and returns its result;
 * getGwList passes userId on as a string.
 */
package com.hr.kgj;

import com.hr.util.ConnectionPool;

/**
 * 移动办公 SOAP 服务 (Axis: services/MobileWork): 待办列表、公文信息、回写处理结果
 */
public class MobileWork {

	public String[][] getGwList(int rows, int offset, int userId) {
		return new TaskAdmin(ConnectionPool.getPool()).getGwList(rows, offset, String.valueOf(userId));
	}

	public String getGwInfo(String gwSign) throws Exception {
		return ExportToMobileXml.getGwInfo(gwSign, ConnectionPool.getPool());
	}

	public String sendToOA(String xml) {
		return new XmlImportToDb(ConnectionPool.getPool()).sendToOA(xml);
	}
}
