// Stand-in for the outside mail server's HTTP interface that com.ralvodex.mail.MailInterface posts its
// forms to (<url>/webmail/FrontController). It keeps the accounts (userName@domainName) and the number of
// mails sent to each in memory and answers "##OK##", "##ERR##", "##total,new##" or "##password##" from
// what it was sent; account changes need the postmaster password it was started with. An unknown
// account gets an empty reply. Run: java standin.MailFrontController PORT POSTMASTERPWD
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MailFrontController implements HttpHandler {
	private final String postmasterPwd;
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private final Map<String, Integer> mails = new HashMap<String, Integer>();

	public MailFrontController(String postmasterPwd) {
		this.postmasterPwd = postmasterPwd;
	}

	public static HttpServer start(int port, String postmasterPwd) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/webmail/FrontController", new MailFrontController(postmasterPwd));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		byte[] reply = answer(p).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	synchronized String answer(Map<String, String> p) {
		String action = String.valueOf(p.get("action"));
		String key = p.get("userName") + "@" + p.get("domainName");
		Map<String, String> user = users.get(key);
		boolean postmaster = postmasterPwd.equals(p.get("postmasterpwd"));
		if (action.equals("interfaceadduser") || action.equals("interfacemoduser")) {
			if (!postmaster || (user == null) != action.equals("interfaceadduser")) return "##ERR##";
			users.put(key, p);
			return "##OK##";
		} else if (action.equals("interfacedeluser")) {
			if (!postmaster || user == null) return "##ERR##";
			users.remove(key);
			mails.remove(key);
			return "##OK##";
		} else if (user == null) {
			return "";
		} else if (action.equals("interfacegetpasswd")) {
			return "##" + user.get("passWord") + "##";
		} else if (action.equals("interfacemailcount")) {
			Integer count = mails.get(key);
			return "##" + (count == null ? 0 : count) + "," + (count == null ? 0 : count) + "##";
		} else if (action.equals("interfacesendmail")) {
			int sent = 0;
			// Sending only adds one to the count of each listed recipient that has an account here
			// and delivers nothing; a recipient without an account still counts towards "##OK##".
			for (String to : (p.get("to") + "," + p.get("cc") + "," + p.get("bcc")).split("[,;]")) {
				to = to.trim();
				if (to.length() == 0) continue;
				String toKey = to.indexOf('@') == -1 ? to + "@" + p.get("domainName") : to;
				if (users.containsKey(toKey)) mails.put(toKey, mails.containsKey(toKey) ? mails.get(toKey) + 1 : 1);
				sent++;
			}
			return sent > 0 ? "##OK##" : "##ERR##";
		}
		return "##ERR##";
	}
}
