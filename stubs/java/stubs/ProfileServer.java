/*
 * Stand-in for the profile and update server (not a real service): /xmedia/check.php answers the
 * XML that com.pellanex.xbrowser.gowidgetutils.XProfileParser reads, from stubs/data/profile.xml.
 * It gives a device without a profile id (u=-1) a new one, offers the update when the client's
 * version (s=) is older than the file's, and sends the navigation links, search engines, WAP
 * lists and city of the file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileServer {
	/** Profile ids handed out, by the device id (i=). */
	public final Map<String, Integer> profiles = new ConcurrentHashMap<>();

	public ProfileServer(StubServer s) {
		s.server.createContext("/xmedia/check.php", this::check);
	}

	/** -1, 0 or 1 as version a is older, equal or newer than b ("2.0.6" against "2.1.0"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int number(String s) {
		String digits = s.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private void check(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex.getRequestURI().getRawQuery());
		Document data = StubServer.data(ex, "profile.xml");
		int id;
		try {
			id = Integer.parseInt(p.getOrDefault("u", "-1"));
		} catch (NumberFormatException e) {
			id = -1;
		}
		if (id <= 0) {
			synchronized (profiles) {
				id = profiles.computeIfAbsent(p.getOrDefault("i", ""), k -> 1001 + profiles.size());
			}
		}
		Element update = data.selectFirst("update");
		boolean offered = update != null && compareVersions(p.getOrDefault("s", "0"), update.attr("version")) < 0;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml>\n<result>1</result>\n");
		xml.append("<user><result>1</result><msg>").append(id).append("</msg></user>\n");
		xml.append("<sv><result>").append(offered ? 1 : 0).append("</result>");
		if (offered) {
			xml.append("<version>").append(StubServer.escape(update.attr("version"))).append("</version>");
			for (String tag : new String[] {"msg", "url", "desc"}) {
				Element e = update.selectFirst(tag);
				if (e != null) xml.append(e.outerHtml());
			}
		}
		xml.append("</sv>\n");
		for (String section : new String[] {"nav", "waplist", "fweblist", "city"}) {
			Element e = data.selectFirst("profile > " + section);
			if (e != null) xml.append(e.outerHtml()).append('\n');
		}
		StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.append("</xml>\n").toString().getBytes(StandardCharsets.UTF_8));
	}
}
