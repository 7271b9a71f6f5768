/*
 * Loads jms.properties once from the class path, and derives from it the JNDI context, the local
 * node and the queue factory name. When a server config is named, the first getContext call starts
 * an embedded OpenJMS server with one administered queue per node id and creates its database
 * tables. That call then builds an InitialContext from the java.naming.* entries and starts a
 * listener on the local node's queue. Later calls return the cached context.
 */
package com.hr.jms;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.exolab.jms.config.AdministeredDestinations;
import org.exolab.jms.config.AdministeredQueue;
import org.exolab.jms.config.Configuration;
import org.exolab.jms.config.ConfigurationManager;
import org.exolab.jms.config.RdbmsDatabaseConfiguration;
import org.exolab.jms.server.EmbeddedJmsServer;

/**
 * 公文交换的 JMS 设置（类路径上的 jms.properties）：本节点号 localNode，JNDI 参数 java.naming.*，
 * server=OpenJMS 配置文件时在本程序内启动 OpenJMS，每个节点一个同名队列，本节点队列收到的消息存入 WSGWLIST。
 */
public class Resources {
	private static Properties props;

	/**
	 * Created by the first getContext call and returned to every later caller.
	 */
	private static Context context;

	/**
	 * Held in a static field so the connection feeding QueueReceiverOP stays referenced after
	 * receive returns.
	 */
	private static QueueConnection receiving;

	/**
	 * Synchronized lazy load. A missing jms.properties leaves the properties empty, while a read
	 * error becomes a RuntimeException.
	 */
	static synchronized Properties getProperties() {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = Resources.class.getResourceAsStream("/jms.properties");
				if (in != null) {
					props.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				}
			} catch (Exception e) {
				throw new RuntimeException("jms.properties: " + e.getMessage(), e);
			}
		}
		return props;
	}

	public static String getLocalNode() {
		return getProperties().getProperty("localNode");
	}

	public static String getQueueFactoryName() {
		// Falls back to JmsQueueConnectionFactory when no factory name is configured.
		return getProperties().getProperty("queueConnectionFactory", "JmsQueueConnectionFactory");
	}

	public static synchronized Context getContext() throws Exception {
		if (context == null) {
			String server = getProperties().getProperty("server", "");
			// The server is started before the context is built, so the lookups made right after
			// in receive find its factory and queues.
			if (server.length() > 0)
				startServer(server);
			Hashtable env = new Hashtable();
			// props is already loaded by the getProperties call above; only keys that start with
			// java.naming. become JNDI environment entries.
			for (Enumeration en = props.propertyNames(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				if (key.startsWith("java.naming."))
					env.put(key, props.getProperty(key));
			}
			context = new InitialContext(env);
			// A receiver is attached only when this process runs the server and localNode is set.
			if (server.length() > 0 && getLocalNode() != null)
				receive(context);
		}
		return context;
	}

	private static void startServer(String configName) throws Exception {
		// Sets openjms.home to the working directory and oa.db.dir to target/db, each only when it
		// is not already set.
		if (System.getProperty("openjms.home") == null)
			System.setProperty("openjms.home", new File("").getAbsolutePath());
		if (System.getProperty("oa.db.dir") == null)
			System.setProperty("oa.db.dir", "target/db");
		// The config must be on the class path as a plain file, since it is opened through its URI
		// as a File.
		File config = new File(Resources.class.getResource("/" + configName).toURI());
		EmbeddedJmsServer server = new EmbeddedJmsServer(config.getPath());
		// This configuration is edited below, and the server is initialised only at the end.
		Configuration c = ConfigurationManager.getConfig();
		c.getLoggerConfiguration().setFile(new File(config.getParentFile(), "openjms-log4j.xml").getPath());
		AdministeredDestinations dests = c.getAdministeredDestinations();
		if (dests == null) {
			dests = new AdministeredDestinations();
			c.setAdministeredDestinations(dests);
		}
		// Each node id becomes a queue of the same name, matching the JNDI names QueueSenderOP and
		// receive look up.
		String[] nodes = RouterResources.getAllNodeIdArry();
		for (int i = 0; i < nodes.length; i++) {
			AdministeredQueue q = new AdministeredQueue();
			q.setName(nodes[i]);
			dests.addAdministeredQueue(q);
		}
		RdbmsDatabaseConfiguration db = c.getDatabaseConfiguration().getRdbmsDatabaseConfiguration();
		// A file-based H2 URL is made absolute against the working directory by replacing what
		// follows the 8-character jdbc:h2: prefix; in-memory URLs are left alone.
		if (db.getUrl().startsWith("jdbc:h2:") && !db.getUrl().startsWith("jdbc:h2:mem:"))
			db.setUrl("jdbc:h2:" + new File(db.getUrl().substring(8)).getAbsolutePath());
		Class.forName(db.getDriver());
		Connection con = DriverManager.getConnection(db.getUrl(), db.getUser(), db.getPassword());
		try {
			Statement st = con.createStatement();
			// Creates each OpenJMS table only if it is absent, so a fresh database gets its tables
			// and an existing one is left as it is.
			for (int i = 0; i < SCHEMA.length; i++)
				st.execute("create table if not exists " + SCHEMA[i]);
		} finally {
			con.close();
		}
		// Initialised only after the queues and tables exist.
		server.init();
	}

	/** OpenJMS 的库表（其 schema.xml，longvarbinary 写作 H2 的 varbinary） */
	private static final String[] SCHEMA = {
			"system_data(id integer not null primary key, version varchar(20) not null, creationDate date not null)",
			"seeds(name varchar(20) not null primary key, seed bigint not null)",
			"destinations(name varchar(252) not null primary key, isQueue bit not null, destinationId bigint not null)",
			"messages(messageId varchar(64) not null primary key, destinationId bigint not null, priority integer not null,"
					+ " createTime bigint not null, expiryTime bigint not null, processed integer not null, messageBlob varbinary not null)",
			"message_handles(messageId varchar(64) not null, destinationId bigint not null, consumerId bigint not null,"
					+ " priority integer not null, acceptedTime bigint not null, sequenceNumber bigint not null,"
					+ " expiryTime bigint not null, delivered integer not null, primary key(messageId, destinationId, consumerId))",
			"consumers(name varchar(252) not null, destinationId bigint not null, consumerId bigint not null, created bigint not null,"
					+ " primary key(name, destinationId))",
			"users(username varchar(50) not null, password varchar(50) not null)" };

	/**
	 * Uses a connection and session of its own; messages reach QueueReceiverOP only once start is
	 * called after the listener is set.
	 */
	private static void receive(Context ctx) throws Exception {
		QueueConnectionFactory f = (QueueConnectionFactory) ctx.lookup(getQueueFactoryName());
		receiving = f.createQueueConnection();
		QueueSession session = receiving.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		QueueReceiver r = session.createReceiver((Queue) ctx.lookup(getLocalNode()));
		r.setMessageListener(new QueueReceiverOP());
		receiving.start();
	}
}
