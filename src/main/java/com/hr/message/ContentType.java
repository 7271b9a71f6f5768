/*
 * Each constant's name is its content type, its URI is urn:hr-message: followed by that name, and
 * every constant reports version 1.0.
 */
package com.hr.message;

/**
 * 公文交换消息的类型：A 公文，B 公文汇合，C-H 状态（wsgwlist.msgtype 5,6,7,8,9,1），I 删除记录
 */
public enum ContentType {
	GW01A, GW01B, GW01C, GW01D, GW01E, GW01F, GW01G, GW01H, GW01I;

	public String getContentType() {
		return name();
	}

	public String getVersion() {
		return "1.0";
	}

	public String getUri() {
		return "urn:hr-message:" + name();
	}
}
