// Stand-in for the outside government portal that com.hr.qhproject talks to: its SOAP service (wrapped
// document/literal, as ToWebservice sends it) answers jslm with the portal's columns
// (<root><lm><ParentID/><lmid/><lmName/></lm>...</root>) and newinfo by publishing the info under the
// column it names (a SOAP fault for an unknown column or an empty title); its sign-in check
// /auth?sid= answers "1" for a session it was started with, else "0".
// Run: java standin.QhPortalServer PORT SID[,SID...] LMID:PARENTID:NAME ...   (service at /service, check at /auth)
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class QhPortalServer implements HttpHandler {
	private final List<String> sids;
	private final Map<String, String[]> columns = new LinkedHashMap<String, String[]>(); // lmid -> {parent, name}
	/** published infos: {lmid, title, username, content} */
	public final List<String[]> published = new ArrayList<String[]>();

	public QhPortalServer(List<String> sids, String[] lms) {
		this.sids = sids;
		for (String lm : lms) {
			String[] p = lm.split(":", 3);
			columns.put(p[0], new String[] { p[1], p[2] });
		}
	}

	public static QhPortalServer start(int port, String sids, String... lms) throws IOException {
		QhPortalServer portal = new QhPortalServer(Arrays.asList(sids.split(",")), lms);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", portal);
		server.start();
		return portal;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
	}

	public void handle(HttpExchange ex) throws IOException {
		String text;
		int status = 200;
		if (ex.getRequestURI().getPath().endsWith("/auth")) {
			String q = ex.getRequestURI().getRawQuery();
			String sid = q != null && q.startsWith("sid=") ? URLDecoder.decode(q.substring(4), "UTF-8") : "";
			text = sids.contains(sid) ? "1" : "0";
		} else {
			String xml;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
						.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
				Element call = next(body.getFirstChild());
				Map<String, String> args = new LinkedHashMap<String, String>();
				for (Element e = next(call.getFirstChild()); e != null; e = next(e.getNextSibling())) {
					args.put(e.getLocalName(), e.getTextContent());
				}
				String op = call.getLocalName();
				xml = "<" + op + "Response><" + op + "Result>" + esc(answer(op, args)) + "</" + op + "Result></" + op
						+ "Response>";
			} catch (Exception e) {
				status = 500;
				xml = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
						+ "</faultstring></soapenv:Fault>";
			}
			text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ xml + "</soapenv:Body></soapenv:Envelope>";
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		}
		byte[] out = text.getBytes("UTF-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String answer(String op, Map<String, String> args) throws Exception {
		if (op.equals("jslm")) {
			StringBuilder b = new StringBuilder("<root>");
			for (Map.Entry<String, String[]> c : columns.entrySet()) {
				b.append("<lm><ParentID>").append(c.getValue()[0]).append("</ParentID><lmid>").append(c.getKey())
						.append("</lmid><lmName>").append(esc(c.getValue()[1])).append("</lmName></lm>");
			}
			return b.append("</root>").toString();
		}
		if (op.equals("newinfo")) {
			String lm = String.valueOf(args.get("lmmc"));
			String title = args.get("btmc");
			for (String id : lm.split(",")) {
				if (!columns.containsKey(id.split(":")[0])) throw new Exception("unknown column " + id);
			}
			if (title == null || title.trim().equals("")) throw new Exception("empty title");
			// The info is only added to the published list, which a caller of start can read back,
			// instead of appearing on any portal page.
			published.add(new String[] { lm, title, args.get("username"), args.get("nr") });
			return "1";
		}
		throw new Exception("unknown operation " + op);
	}

	private static Element next(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
		return (Element) n;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
