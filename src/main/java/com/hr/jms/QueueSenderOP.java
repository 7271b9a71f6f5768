/*
 * Opens one JMS queue connection and one non-transacted session per instance. Each HRMessage is
 * serialized with writeTo and sent as a bytes message to the queue named by the header's To node.
 * The node must be listed in RouterResources. close releases the connection and ignores any error
 * from closing.
 */
package com.hr.jms;

import java.io.ByteArrayOutputStream;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;

import com.hr.message.HRMessage;

/**
 * 把公文交换消息放入接收节点（消息头 To）的队列
 */
public class QueueSenderOP {
	private Context ctx;
	private QueueConnection connection;
	private QueueSession session;

	/**
	 * Resources.getContext may start the embedded server and register this node's receiver on its
	 * first call.
	 */
	public QueueSenderOP() throws Exception {
		ctx = Resources.getContext();
		QueueConnectionFactory f = (QueueConnectionFactory) ctx.lookup(Resources.getQueueFactoryName());
		connection = f.createQueueConnection();
		session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	public void send(HRMessage msg) throws Exception {
		String to = msg.getHeader().getTo();
		if (RouterResources.getNodeName(to) == null)
			throw new Exception("节点[" + to + "]不在节点表中");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);
		BytesMessage m = session.createBytesMessage();
		m.writeBytes(out.toByteArray());
		// The queue is looked up in JNDI under the node id itself, and a new sender is created and
		// closed for each send.
		QueueSender sender = session.createSender((Queue) ctx.lookup(to));
		try {
			sender.send(m);
		} finally {
			sender.close();
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
}
