/*
 * Stub: local stand-in for the app's remote hosts, which cannot be reached. It answers the SOAP 1.2
 * service http://app.example/AppApi.asmx (.NET style replies), the image paths and the update
 * package named by the data, and Baidu's coordinate conversion GET on api.map.baidu.com. Replies
 * are computed by StubData from a fresh copy of /stubserver/seed.json; changes stay in memory.
 * Reached as the JVM's HTTP proxy (useAsProxy), so requests arrive with their full URL.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";

	private final HttpServer server;
	private final StubData data;

	private StubServer(int port) throws IOException {
		data = new StubData(StubServer.class.getResourceAsStream("/stubserver/seed.json"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on 127.0.0.1 on a free port with a fresh copy of the seed data. */
	public static StubServer start() {
		try {
			return new StubServer(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Routes the JVM's plain HTTP traffic (HttpURLConnection) through this server. */
	public static void useAsProxy(StubServer s) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
	}

	/** Starts the server (on the port given as first argument, else a free one) and prints the port. */
	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.port());
		System.out.flush();
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceAll(":\\d+$", "");
			}
			String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/{2,}", "/");
			if (host.equalsIgnoreCase("api.map.baidu.com")) {
				if (path.equals("/ag/coord/convert")) {
					send(ex, 200, "application/json; charset=utf-8", convert(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8));
				} else {
					notFound(ex);
				}
			} else if (!host.equalsIgnoreCase("app.example") && !host.equals("127.0.0.1") && !host.equalsIgnoreCase("localhost")) {
				notFound(ex);
			} else if (path.equalsIgnoreCase("/AppApi.asmx") && ex.getRequestMethod().equals("POST")) {
				soap(ex);
			} else if (path.equals(data.updatePath())) {
				send(ex, 200, "application/vnd.android.package-archive", resource("/stubserver/update.apk"));
			} else if (data.imagePaths().contains(path)) {
				// Each listed image path is answered with the single PNG kept for its parent
				// folder (for "/upload/advert/3_1.jpg" that is img/advert.png), so every image in
				// one folder returns the same bytes. A real image host returns each file's own
				// content.
				String dir = path.substring(0, path.lastIndexOf('/'));
				byte[] img = resource("/stubserver/img/" + dir.substring(dir.lastIndexOf('/') + 1) + ".png");
				if (img == null) {
					notFound(ex);
				} else {
					send(ex, 200, "image/png", img);
				}
			} else {
				notFound(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element call = null;
		Node b = doc.getElementsByTagNameNS("*", "Body").item(0);
		for (Node n = b == null ? null : b.getFirstChild(); n != null && call == null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				call = (Element) n;
			}
		}
		String method;
		String ns = "http://service.example/";
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (call != null) {
			method = call.getLocalName();
			if (call.getNamespaceURI() != null) {
				ns = call.getNamespaceURI();
			}
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
		} else {
			method = action(ex);
		}
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String[] props = method == null ? null : data.call(method, params, ip);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>");
		int status = 200;
		if (props == null) {
			status = 500;
			sb.append("<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">")
					.append(esc("Unknown method: " + method)).append("</soap:Text></soap:Reason></soap:Fault>");
		} else {
			String[] names = props.length == 3 ? new String[] { method + "Result", "UserID", "strMessage" }
					: new String[] { method + "Result", "strMessage" };
			sb.append('<').append(method).append("Response xmlns=\"").append(esc(ns)).append("\">");
			for (int i = 0; i < props.length; i++) {
				sb.append('<').append(names[i]).append('>').append(esc(props[i])).append("</").append(names[i]).append('>');
			}
			sb.append("</").append(method).append("Response>");
		}
		sb.append("</soap:Body></soap:Envelope>");
		send(ex, status, "application/soap+xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The method name from the SOAPAction header or the action parameter of the content type. */
	private static String action(HttpExchange ex) {
		String a = ex.getRequestHeaders().getFirst("SOAPAction");
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if ((a == null || a.isEmpty()) && ct != null && ct.contains("action=")) {
			a = ct.substring(ct.indexOf("action=") + 7).split(";")[0];
		}
		if (a == null) {
			return null;
		}
		a = a.replace("\"", "").trim();
		return a.isEmpty() ? null : a.substring(a.lastIndexOf('/') + 1);
	}

	/** GCJ-02 to BD-09; answers Base64 of the converted numbers as decimal text. */
	static String convert(Map<String, String> q) {
		try {
			double x = Double.parseDouble(q.get("x"));
			double y = Double.parseDouble(q.get("y"));
			if (!"2".equals(q.get("from")) || !"4".equals(q.get("to"))) {
				return "{\"error\":1}";
			}
			double k = Math.PI * 3000.0 / 180.0;
			double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * k);
			double t = Math.atan2(y, x) + 0.000003 * Math.cos(x * k);
			Base64.Encoder b64 = Base64.getEncoder();
			String bx = b64.encodeToString(Double.toString(z * Math.cos(t) + 0.0065).getBytes(StandardCharsets.UTF_8));
			String by = b64.encodeToString(Double.toString(z * Math.sin(t) + 0.006).getBytes(StandardCharsets.UTF_8));
			return "{\"error\":0,\"x\":\"" + bx + "\",\"y\":\"" + by + "\"}";
		} catch (RuntimeException e) {
			return "{\"error\":1}";
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(java.net.URLDecoder.decode(kv.substring(0, i), "UTF-8"), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(name);
		return in == null ? null : readAll(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
