/*
 * Receives bytes messages from this node's queue, rebuilds each SOAP message with HRMessageFactory
 * and hands it to SoapMsgToDB. Any exception, including a failed cast for a non-bytes message, is
 * logged and not rethrown.
 */
package com.hr.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

import com.hr.message.HRMessageFactory;
import com.hr.util.Log;
import com.hr.wsgw.SoapMsgToDB;

/**
 * 本节点队列的接收者：收到的公文交换消息交给 SoapMsgToDB 存入 WSGWLIST
 */
public class QueueReceiverOP implements MessageListener {

	public void onMessage(Message message) {
		try {
			BytesMessage m = (BytesMessage) message;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// Copies the body in 8 KB chunks until readBytes returns nothing more.
			for (int n; (n = m.readBytes(b)) > 0;)
				out.write(b, 0, n);
			// Null MIME headers make the factory find any multipart boundary in the bytes
			// themselves.
			new SoapMsgToDB().execSoapMsg(new HRMessageFactory().createMessage(null, new ByteArrayInputStream(out.toByteArray())));
		} catch (Exception e) {
			Log.error(this, "接收队列消息时出错!", e);
		}
	}
}
