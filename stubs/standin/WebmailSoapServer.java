// Stand-in for the outside webmail server's SOAP interface (worg.php / wuser.php) that
// com.cyvotia.webmail.soap.GetValues calls through soaprun. It answers the rpc/encoded calls
// org_userget, org_adduser, org_userchange, get_ext_authkey and g7_boxinfo from the accounts it was
// sent (kept in memory); organisation calls need the admin and password it was started with, and a
// wrong one, an unknown account or password gets a SOAP fault. Run: java standin.WebmailSoapServer PORT ADMIN PASSWORD
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WebmailSoapServer implements HttpHandler {
	private final String admin, adminPwd;
	private final Map<String, String[]> users = new HashMap<String, String[]>(); // mail -> {id, name, pass}

	public WebmailSoapServer(String admin, String adminPwd) {
		this.admin = admin;
		this.adminPwd = adminPwd;
	}

	public static HttpServer start(int port, String admin, String adminPwd) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new WebmailSoapServer(admin, adminPwd));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
	}

	public void handle(HttpExchange ex) throws IOException {
		String xml;
		int status = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element call = firstElement(body.getFirstChild());
			List<String> args = new ArrayList<String>();
			for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
				args.add(e.getTextContent());
			}
			xml = "<ns1:" + call.getLocalName() + "Response xmlns:ns1=\"" + call.getNamespaceURI() + "\">"
					+ answer(call.getLocalName(), args) + "</ns1:" + call.getLocalName() + "Response>";
		} catch (Exception e) {
			status = 500;
			xml = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>" + xml
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	synchronized String answer(String method, List<String> a) {
		if (method.equals("g7_boxinfo")) {
			String[] u = users.get(a.get(0));
			if (u == null || !u[2].equals(a.get(1))) throw new IllegalArgumentException("login failed: " + a.get(0));
			return "<return><mailnum>0</mailnum><newmailnum>0</newmailnum><size>0</size></return>";
		}
		if (!admin.equals(a.get(0)) || !adminPwd.equals(a.get(1))) throw new IllegalArgumentException("organisation login failed");
		String mail = a.get(method.equals("get_ext_authkey") ? 2 : 3);
		String[] u = users.get(mail);
		if (method.equals("org_adduser")) {
			if (u != null) throw new IllegalArgumentException("user exists: " + mail);
			users.put(mail, new String[] {String.valueOf(users.size() + 1), a.get(4), a.get(5)});
			return string(String.valueOf(users.size()));
		}
		if (u == null && method.equals("org_userget")) return "<return xsi:nil=\"true\"/>";
		if (u == null) throw new IllegalArgumentException("no such user: " + mail);
		if (method.equals("org_userget")) {
			return "<return><id>" + u[0] + "</id><name>" + escape(u[1]) + "</name><mail>" + escape(mail) + "</mail></return>";
		} else if (method.equals("org_userchange")) {
			for (String pair : a.get(4).split("&")) {
				if (pair.startsWith("pass=")) u[2] = pair.substring(5);
			}
			return string("1");
		} else if (method.equals("get_ext_authkey")) {
			// A fresh random key is made on each call and nothing here records or checks it
			// afterwards.
			return string(UUID.randomUUID().toString());
		}
		throw new IllegalArgumentException("no such method: " + method);
	}

	private static String string(String v) {
		return "<return xsi:type=\"xsd:string\">" + escape(v) + "</return>";
	}

	private static String escape(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;");
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
		return (Element) n;
	}
}
