// Stand-in for the notice web service of an RTX instant-messaging server (an outside server).
// message.MsgImpl (action 103 with setting alertSoftWare=rtx) calls its operation
// sendIMNotify(account, title, content) at the URL in setting RTXWebserviceURL. This serves that
// operation over SOAP with Axis on 127.0.0.1, at http://127.0.0.1:PORT/axis/services/RTXNotify,
// and instead of showing the notice it appends "time\taccount\ttitle\tcontent" to the file named
// by system property oa.rtx.outbox (default target/rtx-outbox.txt). Run: java standin.RtxNotifyService PORT
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class RtxNotifyService {

	/** A notice without an account reaches nobody and gives false. */
	public boolean sendIMNotify(String account, String title, String content) throws IOException {
		if (account == null || account.trim().length() == 0) return false;
		File f = new File(System.getProperty("oa.rtx.outbox", "target/rtx-outbox.txt"));
		f.getAbsoluteFile().getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8");
		try {
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + account + "\t"
					+ flat(title) + "\t" + flat(content) + "\n");
		} finally {
			w.close();
		}
		return true;
	}

	private static String flat(String s) {
		return String.valueOf(s).replace("\r", "").replace("\n", "\\n").replace("\t", " ");
	}

	public static SimpleAxisServer start(int port, boolean daemon) throws Exception {
		SOAPService service = new SOAPService(new RPCProvider());
		service.setOption("className", RtxNotifyService.class.getName());
		service.setOption("allowedMethods", "sendIMNotify");
		SimpleProvider config = new SimpleProvider();
		config.deployService("RTXNotify", service);
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(config);
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		server.start(daemon);
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), false);
	}
}
