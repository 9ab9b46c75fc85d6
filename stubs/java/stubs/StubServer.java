/*
 * Stand-in for the servers GoBrowser talks to (not a real service): one HTTP server on 127.0.0.1.
 * This file serves the plain web sites: the files under stubs/sites, with their content types
 * and with Range requests honoured. The other stand-ins register their paths on the same server.
 * Start: mvn -B -ntp test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StubServer [-Dstubs.port=8080]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	public static final File ROOT = new File(System.getProperty("stubs.dir", "stubs"));
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

	public final HttpServer server;
	/** The last form that reached /echo: method, then the query or body as sent. */
	public volatile String lastForm;
	public final Transcoder transcoder;
	public final ProfileServer profile;
	public final BookmarkServer bookmarks;
	public final WidgetServices widgets;

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serveFile);
		server.createContext("/echo", this::echo);
		transcoder = new Transcoder(this);
		profile = new ProfileServer(this);
		bookmarks = new BookmarkServer(this);
		widgets = new WidgetServices(this);
		// The transcoder fetches from this same server, so requests need threads of their own.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** host:port of this server, what the app's host settings take. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The sample sites' form target: answers with a page that lists what was sent. */
	private void echo(HttpExchange ex) throws IOException {
		String query = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : body(ex);
		lastForm = ex.getRequestMethod() + " " + (query == null ? "" : query);
		StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<wml><card id=\"echo\" title=\"Form received\"><p>" + ex.getRequestMethod() + "</p>");
		for (Map.Entry<String, String> e : params(query).entrySet()) {
			page.append("<p>").append(escape(e.getKey() + " = " + e.getValue()).replace("$", "$$")).append("</p>");
		}
		send(ex, 200, contentType(".wml"), page.append("</card></wml>").toString().getBytes("UTF-8"));
	}

	/** Decoded name=value pairs of a query or form body, in order; null gives none. */
	public static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.length() > 0) {
				String[] kv = pair.split("=", 2);
				map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		}
		return map;
	}

	static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), "UTF-8");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".wml")) return "text/vnd.wap.wml; charset=utf-8";
		if (n.endsWith(".xhtml")) return "application/vnd.wap.xhtml+xml; charset=utf-8";
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		if (n.endsWith(".png")) return "image/png";
		return "application/octet-stream";
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File file = new File(new File(ROOT, "sites"), path);
		if (path.contains("..") || !file.isFile()) {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
			return;
		}
		long length = file.length(), from = 0, to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only the single "bytes=first-last" form is honoured: an open range (bytes=500-), a
		// suffix range (bytes=-500) or a list of ranges, all of which HTTP defines, does not
		// match, and the whole file goes back with 200.
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		boolean partial = m != null && m.matches();
		if (partial) {
			from = Long.parseLong(m.group(1));
			to = Math.min(to, Long.parseLong(m.group(2)));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.getResponseHeaders().set("Last-Modified", "Tue, 15 Dec 2026 00:00:00 GMT");
		byte[] body = new byte[(int) (to - from + 1)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(from);
			in.readFully(body);
		}
		send(ex, partial ? 206 : 200, contentType(file.getName()), body);
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** stubs/data/NAME parsed as XML, with {host} turned into the request's Host. */
	static Document data(HttpExchange ex, String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(ROOT, "data/" + name).toPath()), StandardCharsets.UTF_8);
		Document data = Jsoup.parse(text.replace("{host}", String.valueOf(ex.getRequestHeaders().getFirst("Host"))), "", Parser.xmlParser());
		data.outputSettings().prettyPrint(false);
		return data;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(Integer.getInteger("stubs.port", 8080));
		System.out.println("stand-in servers on http://" + s.host() + "/");
	}
}
