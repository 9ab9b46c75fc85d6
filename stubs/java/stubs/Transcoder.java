/*
 * Stand-in for the transcoding server (not a real service): /cgi-bin/convert.cgi, submit.cgi and
 * jsevent.cgi fetch the asked page from this machine (127.0.0.1 only) and turn its WML, XHTML or
 * plain HTML into the binary answer that unnamed.WmlPageParser reads; imagepack.cgi packs a page's
 * images as unnamed.ImageFetcher reads them; upload.cgi keeps the chunks unnamed.UploadTask sends.
 * Only what such pages use is rendered: text, links, images, br/p blocks, headings, b/i/u,
 * forms and their fields, details as a collapsible section, WML anchor/do/go/postfield/prev/refresh/
 * timer/ontimer. No scripts.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Transcoder {
	private static final Pattern VAR = Pattern.compile("\\$\\((\\w+)(?::\\w+)?\\)|\\$(\\w+)|\\$\\$");
	private static final String BOUNDARY = "\r\n--------acmeupload";

	/** The last request of each endpoint, as its decoded parameters (upload: the "param" part). */
	public volatile Map<String, String> lastConvert, lastSubmit, lastJsEvent, lastImagePack, lastUpload;
	/** Image lists of rendered pages, by pack number (the digits of the card's pack file name). */
	final Map<Integer, List<String>> packs = new ConcurrentHashMap<>();
	/** Uploads by the key upload.cgi handed out. */
	public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
	private final Map<String, String> handles = new ConcurrentHashMap<>();
	private int packCount, handleCount, uploadCount;

	public static class Upload {
		public byte[] data;
		public long chunkSize;
		public int chunks;
	}

	/** A page fetched from this machine: its final URL, content type and bytes. */
	static class Fetched {
		String url, type, lastModified;
		byte[] body;
	}

	public Transcoder(StubServer s) {
		s.server.createContext("/cgi-bin/convert.cgi", ex -> page(ex, lastConvert = StubServer.params(ex.getRequestURI().getRawQuery()), 0));
		s.server.createContext("/cgi-bin/submit.cgi", ex -> page(ex, lastSubmit = StubServer.params(StubServer.body(ex)), 1));
		s.server.createContext("/cgi-bin/jsevent.cgi", ex -> page(ex, lastJsEvent = StubServer.params(StubServer.body(ex)), 2));
		s.server.createContext("/cgi-bin/imagepack.cgi", this::imagePack);
		s.server.createContext("/cgi-bin/upload.cgi", this::upload);
	}

	/** GET (or POST with body) of a 127.0.0.1 / localhost URL, following redirects on this machine only. */
	static Fetched fetch(String url, String method, String body) throws IOException {
		for (int hops = 0; hops < 5; hops++) {
			URL u = new URL(url);
			if (!u.getProtocol().equals("http") || !(u.getHost().equals("127.0.0.1") || u.getHost().equals("localhost"))) {
				throw new IOException("address refused (stand-in fetches only 127.0.0.1): " + url);
			}
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setInstanceFollowRedirects(false);
			if ("post".equalsIgnoreCase(method)) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(body == null ? new byte[0] : body.getBytes(StandardCharsets.ISO_8859_1));
			}
			int code = c.getResponseCode();
			if (code >= 300 && code < 400 && c.getHeaderField("Location") != null) {
				url = new URL(u, c.getHeaderField("Location")).toString();
				method = "get";
				continue;
			}
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			Fetched f = new Fetched();
			f.url = url;
			f.type = c.getContentType() == null ? "" : c.getContentType().toLowerCase();
			f.lastModified = c.getHeaderField("Last-Modified");
			try (InputStream in = c.getInputStream()) {
				f.body = in.readAllBytes();
			}
			return f;
		}
		throw new IOException("too many redirects: " + url);
	}

	static boolean isPage(String type) {
		return type.contains("wml") || type.contains("html") || type.contains("xml") || type.startsWith("text/plain");
	}

	/** Parses a fetched page: WML and XHTML as XML, anything else as HTML. */
	static Document parse(Fetched f) {
		Matcher charset = Pattern.compile("charset=\"?([\\w.:-]+)").matcher(f.type);
		String name = charset.find() ? charset.group(1) : null;
		if (f.type.startsWith("text/plain")) {
			Document d = Document.createShell(f.url);
			d.body().appendElement("p").text(new String(f.body, java.nio.charset.Charset.forName(name == null ? "UTF-8" : name)));
			return d;
		}
		boolean xml = f.type.contains("wml") || f.type.contains("xml");
		try {
			return Jsoup.parse(new java.io.ByteArrayInputStream(f.body), name, f.url, xml ? Parser.xmlParser() : Parser.htmlParser());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A whole number attribute, or null when it is missing or not a number ("20px"). */
	static Integer number(Element e, String attr) {
		String v = e.attr(attr).trim();
		return v.matches("\\d{1,6}") ? Integer.valueOf(v) : null;
	}

	/** kind 0 convert.cgi (GET url), 1 submit.cgi (url, method, postdata), 2 jsevent.cgi (plus jsdata). */
	private void page(HttpExchange ex, Map<String, String> p, int kind) throws IOException {
		Out out = new Out();
		String url = p.getOrDefault("url", "");
		try {
			if (url.length() == 0 && p.containsKey("jsdata")) {
				url = handles.getOrDefault(StubServer.params(p.get("jsdata")).getOrDefault("xhn", ""), "");
			}
			String method = p.getOrDefault("method", "get"), post = p.get("postdata");
			if (post != null && (post.isEmpty() || post.equals("\"\""))) post = null;
			String fragment = url.indexOf('#') >= 0 ? url.substring(url.indexOf('#') + 1) : null;
			String target = fragment == null ? url : url.substring(0, url.indexOf('#'));
			if (kind > 0 && post != null && !"post".equalsIgnoreCase(method)) {
				target += (target.indexOf('?') >= 0 ? "&" : "?") + post;
			}
			Fetched f = fetch(target, method, post);
			if (!isPage(f.type)) {
				out.int32(2002); // no page: the app hands the URL to its downloader
				out.string(f.type);
			} else {
				Map<String, String> fields = kind == 2 ? StubServer.params(p.get("jsdata")) : new HashMap<>();
				fields.keySet().removeIf(k -> k.startsWith("x"));
				new Page(this, parse(f), f.url + (fragment == null ? "" : "#" + fragment), fragment, fields,
						ex.getRequestHeaders().getFirst("Host")).write(out);
			}
		} catch (Exception e) {
			out = new Out();
			out.int32(1601); // a message the app shows in place of the page
			out.string("stand-in: " + e.getMessage());
		}
		StubServer.send(ex, 200, "application/octet-stream", out.toByteArray());
	}

	int newPack(List<String> images) {
		synchronized (packs) {
			int id = packCount++ % 1000 + 1; // ImageFetcher takes it for a size: 1..1024
			packs.put(id, images);
			return id;
		}
	}

	synchronized String newHandle(String url) {
		String h = "h" + (++handleCount);
		handles.put(h, url);
		return h;
	}

	/** Body d=/pack/N/ (the pack's path) and ar=<count>;id=I;et=..;la=..;... Answers the asked images. */
	private void imagePack(HttpExchange ex) throws IOException {
		Map<String, String> p = lastImagePack = StubServer.params(StubServer.body(ex));
		Out out = new Out();
		Matcher m = Pattern.compile("(\\d+)/?$").matcher(p.getOrDefault("d", ""));
		List<String> images = m.find() ? packs.get(Integer.parseInt(m.group(1))) : null;
		List<Integer> ids = new ArrayList<>();
		for (String item : p.getOrDefault("ar", "").split(";")) {
			if (item.startsWith("id=")) ids.add(Integer.parseInt(item.substring(3)));
		}
		if (images != null && !ids.isEmpty()) {
			out.int32(Integer.parseInt(m.group(1)));
			out.int32(ids.size());
			out.int32(ids.size());
			out.write(1); // last block
			for (int id : ids) {
				out.int32(id);
				byte[] data = new byte[0];
				String type = "", modified = "";
				try {
					Fetched f = fetch(images.get(id - 1), "get", null);
					data = f.body;
					type = f.type;
					modified = f.lastModified == null ? "" : f.lastModified;
				} catch (Exception e) {
					// answered with no bytes: the app shows its placeholder
				}
				out.int32(type.contains("jpeg") ? 2 : type.contains("gif") ? 3 : 1);
				out.string("");
				out.string(modified);
				out.string("");
				out.string("");
				out.int32(data.length);
				out.write(data, 0, data.length);
			}
		}
		out.int32(0); // 0x0: no more blocks
		out.int32(0);
		StubServer.send(ex, 200, "application/octet-stream", out.toByteArray());
	}

	/**
	 * Multipart chunk: part "file" (filename "name.<chunk index>") then part "param": "c|name|size|chunkSize"
	 * opens an upload, "u|key|fin" adds to one. Answers lines key=, csi= (next chunk index), status=.
	 */
	private void upload(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// Parts are found by position against the fixed BOUNDARY rather than the boundary that
		// multipart/form-data declares in the request's Content-Type, so a body is read only when
		// it uses exactly this boundary and puts the file part first.
		int fileStart = text.indexOf("\r\n\r\n") + 4, fileEnd = text.indexOf(BOUNDARY, fileStart);
		int paramStart = text.indexOf("\r\n\r\n", fileEnd) + 4;
		String name = text.substring(text.indexOf("filename=\"") + 10, text.indexOf('"', text.indexOf("filename=\"") + 10));
		String[] param = text.substring(paramStart, text.indexOf(BOUNDARY, paramStart)).split("\\|");
		Map<String, String> last = new HashMap<>();
		last.put("filename", name);
		last.put("param", String.join("|", param));
		lastUpload = last;
		int index = Integer.parseInt(name.substring(name.lastIndexOf('.') + 1));
		StringBuilder answer = new StringBuilder();
		Upload u;
		String key;
		if (param[0].equals("c")) {
			u = new Upload();
			u.data = new byte[Integer.parseInt(param[2])];
			u.chunkSize = Long.parseLong(param[3]);
			synchronized (this) {
				key = "k" + (++uploadCount);
			}
			uploads.put(key, u);
		} else {
			key = param[1];
			u = uploads.get(key);
		}
		long at = index * (u == null ? 0 : u.chunkSize);
		if (u == null || at + (fileEnd - fileStart) > u.data.length) {
			answer.append("status=400\r\n");
		} else {
			System.arraycopy(body, fileStart, u.data, (int) at, fileEnd - fileStart);
			u.chunks++;
			answer.append("key=").append(key).append("\r\ncsi=").append(index + 1).append("\r\nstatus=200\r\n");
		}
		StubServer.send(ex, 200, "text/plain", answer.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Little-endian ints, strings as int length + UTF-8 bytes: the answer's encoding. */
	static class Out extends ByteArrayOutputStream {
		void int32(int v) {
			write(v);
			write(v >> 8);
			write(v >> 16);
			write(v >> 24);
		}

		void string(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			int32(b.length);
			write(b, 0, b.length);
		}

		void optString(String s) {
			if (s == null) {
				write(1);
			} else {
				write(2);
				string(s);
			}
		}
	}

	/** One node of the answer: a simple tag (text, attributes) or an element with children. */
	static class Node {
		final int tag;
		final boolean element;
		final String text;
		final List<Object[]> attrs = new ArrayList<>(), attrs2 = new ArrayList<>();
		final List<Node> kids = new ArrayList<>();

		Node(int tag, boolean element, String text) {
			this.tag = tag;
			this.element = element;
			this.text = text;
		}

		/** First attribute list (links, images, select, go, form). */
		Node a(int name, Object value) {
			if (value != null) attrs.add(new Object[] {name, value});
			return this;
		}

		/** Second attribute list (input fields, postfield, textarea, hr). */
		Node b(int name, Object value) {
			if (value != null) attrs2.add(new Object[] {name, value});
			return this;
		}

		static void list(Out out, List<Object[]> list) {
			out.int32(list.size());
			for (Object[] a : list) {
				out.write((Integer) a[0]);
				if (a[1] instanceof Integer) {
					out.write(1);
					out.int32((Integer) a[1]);
				} else {
					out.write(2);
					out.string((String) a[1]);
				}
			}
		}

		void write(Out out) {
			out.write(element ? 2 : 1);
			out.write(tag);
			if (element) out.int32(kids.size());
			out.optString(text);
			list(out, attrs);
			list(out, attrs2);
			if (element) {
				for (Node k : kids) k.write(out);
			}
		}
	}

	/** Renders one page (one WML card, or the HTML body) into the answer. */
	static class Page {
		private static final String[] STYLES = {"b", "i", "big", "small", "strong", "em", "u"};
		final Transcoder owner;
		final Element root;
		final String url, title, host;
		final Map<String, String> vars = new HashMap<>();
		final List<String> images = new ArrayList<>();
		boolean events;

		Page(Transcoder owner, Document doc, String url, String fragment, Map<String, String> fields, String host) {
			this.owner = owner;
			this.url = url;
			this.host = host;
			Element card = null;
			for (Element c : doc.getElementsByTag("card")) {
				if (card == null || c.id().equals(fragment)) card = c;
				if (c.id().equals(fragment)) break;
			}
			for (Element v : doc.getElementsByTag("setvar")) vars.put(v.attr("name"), v.attr("value"));
			for (Element v : doc.select("input[name], select[name]")) vars.putIfAbsent(v.attr("name"), v.attr("value"));
			try {
				vars.putAll(StubServer.params(new URL(url).getQuery()));
			} catch (IOException e) {
				// no query
			}
			vars.putAll(fields);
			applyFields(doc, fields);
			root = card != null ? card : doc.body() != null ? doc.body() : doc;
			title = card != null && card.hasAttr("title") ? card.attr("title") : doc.getElementsByTag("title").text();
		}

		/** jsevent.cgi: the event's field values replace the page's own. */
		static void applyFields(Document doc, Map<String, String> fields) {
			for (Map.Entry<String, String> f : fields.entrySet()) {
				for (Element e : doc.getElementsByAttributeValue("name", f.getKey())) {
					String type = e.attr("type").toLowerCase();
					if (e.tagName().equals("select")) {
						for (Element o : e.getElementsByTag("option")) {
							if (o.attr("value").equals(f.getValue())) o.attr("selected", "selected");
							else o.removeAttr("selected");
						}
						e.attr("value", f.getValue());
					} else if (e.tagName().equals("textarea")) {
						e.text(f.getValue());
					} else if (type.equals("checkbox")) {
						if (f.getValue().equals("0")) e.removeAttr("checked");
						else e.attr("checked", "checked");
					} else if (type.equals("radio")) {
						if (e.attr("value").equals(f.getValue())) e.attr("checked", "checked");
						else e.removeAttr("checked");
					} else if (e.tagName().equals("input")) {
						e.attr("value", f.getValue());
					}
				}
			}
		}

		String expand(String s) {
			Matcher m = VAR.matcher(s);
			StringBuffer b = new StringBuffer();
			while (m.find()) {
				String name = m.group(1) != null ? m.group(1) : m.group(2);
				m.appendReplacement(b, Matcher.quoteReplacement(name == null ? "$" : vars.getOrDefault(name, "")));
			}
			return m.appendTail(b).toString();
		}

		List<Node> convert(Element parent) {
			List<Node> nodes = new ArrayList<>();
			for (org.jsoup.nodes.Node child : parent.childNodes()) {
				if (child instanceof TextNode) {
					String t = expand(((TextNode) child).text()).trim();
					if (t.length() > 0) nodes.add(new Node(20, false, t));
				} else if (child instanceof Element) {
					convert((Element) child, nodes);
				}
			}
			return nodes;
		}

		private Node element(int tag, Element e) {
			Node n = new Node(tag, true, null);
			n.kids.addAll(convert(e));
			return n;
		}

		private void convert(Element e, List<Node> nodes) {
			String tag = e.tagName().toLowerCase();
			int style = java.util.Arrays.asList(STYLES).indexOf(tag);
			if (style >= 0) {
				nodes.add(element(30 + style, e));
			} else if (tag.matches("h[1-6]")) {
				nodes.add(new Node(5, false, expand(e.text())).a(1, tag.charAt(1) - '0'));
			} else if (tag.equals("br")) {
				nodes.add(new Node(38, false, null));
			} else if (tag.equals("hr")) {
				nodes.add(new Node(23, false, null).b(59, 1));
			} else if (tag.equals("details")) { // a section the app shows closed: block with int 101 = 1
				nodes.add(element(4, e).a(101, 1));
			} else if (tag.matches("p|div|li|ul|ol|dl|dt|dd|tr|table|center|blockquote|fieldset|pre")) {
				nodes.add(element(4, e));
			} else if (tag.equals("a") && e.hasAttr("href")) {
				nodes.add(element(21, e).a(3, e.absUrl("href")));
			} else if (tag.equals("anchor")) {
				nodes.add(element(102, e));
			} else if (tag.equals("do")) {
				Node n = element(102, e);
				n.kids.add(0, new Node(20, false, e.hasAttr("label") ? e.attr("label") : e.attr("type")));
				nodes.add(n);
			} else if (tag.equals("go")) {
				Node n = new Node(106, true, null).a(3, e.absUrl("href")).a(71, e.hasAttr("method") ? e.attr("method").toLowerCase() : "get");
				for (Element f : e.getElementsByTag("postfield")) {
					n.kids.add(new Node(110, false, null).b(9, f.attr("name")).b(8, f.attr("value")));
				}
				nodes.add(n);
			} else if (tag.equals("prev") || tag.equals("refresh")) {
				nodes.add(new Node(tag.equals("prev") ? 112 : 113, false, null));
			} else if (tag.equals("timer")) {
				if (number(e, "value") != null) nodes.add(new Node(115, false, null).a(8, number(e, "value")));
			} else if (tag.equals("onevent")) {
				if (e.attr("type").equals("ontimer")) nodes.add(element(104, e).a(27, "ontimer"));
			} else if (tag.equals("img")) {
				images.add(e.absUrl("src"));
				nodes.add(new Node(22, false, null).a(1, images.size()).a(4, e.absUrl("src")).a(2, e.attr("alt")));
			} else if (tag.equals("form")) {
				String action = e.hasAttr("action") && e.attr("action").length() > 0 ? e.absUrl("action") : url;
				nodes.add(element(8, e).a(3, action).a(71, e.hasAttr("method") ? e.attr("method").toLowerCase() : "get"));
			} else if (tag.equals("input")) {
				nodes.add(input(e));
			} else if (tag.equals("textarea")) {
				nodes.add(event(new Node(26, false, e.wholeText()).b(9, e.attr("name")).b(68, number(e, "rows")), e, false));
			} else if (tag.equals("select")) {
				Node n = event(new Node(10, true, null).a(9, e.attr("name")), e, true);
				for (Element o : e.getElementsByTag("option")) {
					n.kids.add(new Node(24, false, expand(o.text())).a(8, o.hasAttr("value") ? o.attr("value") : o.text())
							.a(30, o.hasAttr("selected") || (e.hasAttr("value") && o.attr("value").equals(e.attr("value"))) ? 1 : null));
				}
				if (!n.kids.isEmpty()) nodes.add(n);
			} else if (!tag.matches("head|title|script|style|setvar|postfield|noop|template|card|option")) {
				nodes.addAll(convert(e));
			}
		}

		/** An onchange/onclick field is an event target: its name (103) and the event type (102). */
		private Node event(Node n, Element e, boolean firstList) {
			if (e.hasAttr("onchange") || e.hasAttr("onclick")) {
				events = true;
				int type = e.hasAttr("onchange") ? 0 : 1;
				if (firstList) n.a(103, e.attr("name")).a(102, type);
				else n.b(103, e.attr("name")).b(102, type);
			}
			return n;
		}

		private Node input(Element e) {
			// codes as unnamed.WmlPageParser reads them: 3 a checkbox (CheckBox2), 4 a radio button (TabItem)
			String[] types = {"text", "password", "", "checkbox", "radio", "submit", "reset", "file", "hidden", "image", "button"};
			int type = java.util.Arrays.asList(types).indexOf(e.attr("type").toLowerCase());
			if (type < 0 || type == 2) type = 0;
			if (type == 9) type = 5; // image buttons submit like buttons
			Node n = new Node(9, false, null).b(27, type).b(9, e.hasAttr("name") ? e.attr("name") : null)
					.b(8, e.hasAttr("value") ? e.attr("value") : null).b(15, e.hasAttr("checked") ? 1 : null)
					.b(61, number(e, "size"));
			return event(n, e, false);
		}

		void write(Out out) {
			List<Node> kids = convert(root);
			if (root.hasAttr("ontimer")) { // the card's timer target, as <onevent type="ontimer"><go/></onevent>
				Node onTimer = new Node(104, true, null).a(27, "ontimer");
				onTimer.kids.add(new Node(106, true, null).a(3, root.absUrl("ontimer")).a(71, "get"));
				kids.add(0, onTimer);
			}
			Node card = new Node(3, true, null).a(100, 1);
			String basePath = "/";
			if (!images.isEmpty()) {
				int pack = owner.newPack(new ArrayList<>(images));
				basePath = "/pack/" + pack + "/";
				card.a(95, pack + ".pk");
			}
			out.int32(200);
			out.write(0);
			out.write(1);
			out.write(1);
			out.optString(null);
			List<Object[]> header = new ArrayList<>();
			header.add(new Object[] {96, title});
			header.add(new Object[] {97, url});
			header.add(new Object[] {98, url});
			header.add(new Object[] {99, basePath});
			if (host != null) header.add(new Object[] {93, host});
			header.add(new Object[] {14, "utf-8"});
			if (events) header.add(new Object[] {92, owner.newHandle(url)});
			Node.list(out, header);
			Node.list(out, new ArrayList<>());
			out.write(0);
			out.write(3);
			out.int32(kids.size());
			out.optString(null);
			Node.list(out, card.attrs);
			Node.list(out, card.attrs2);
			for (Node k : kids) k.write(out);
		}
	}
}
