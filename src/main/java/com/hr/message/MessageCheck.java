/*
 * Answers three permission questions about a user on the news service by passing ItemVar keys to
 * the inherited queryOneItemPermit. The three checks share the service and action keys and differ
 * only in the item key: edit, register or header.
 */
package com.hr.message;

import com.hr.basic.ItemVar;
import com.hr.data.SubReadDataOP;

public class MessageCheck extends SubReadDataOP {
	public static void main(String[] args) {

	}

	public MessageCheck(Object pool) {
		super(pool);
	}

	public boolean isMessageAudit(int userId) {//判断审核权限
		return this.queryOneItemPermit(ItemVar.getVal("newsServiceCn"), ItemVar
				.getVal("newsEdit"), ItemVar.getVal("newsPermitDeal"), userId);
	}

	public boolean isMessageDenji(int userId) {//判断登记权限
		return this.queryOneItemPermit(ItemVar.getVal("newsServiceCn"), ItemVar
				.getVal("newsRegister"), ItemVar.getVal("newsPermitDeal"),
				userId);
	}

	public boolean isMessageLindao(int userId) {//判断接受批示权限
		return this.queryOneItemPermit(ItemVar.getVal("newsServiceCn"), ItemVar
				.getVal("newsHeader"), ItemVar.getVal("newsPermitDeal"), userId);
	}

}
