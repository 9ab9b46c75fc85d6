/*
 * Stand-in for the bookmark sync server (not a real service), answering the XML that
 * unnamed.BookmarkSync reads. /bookmark/phone_reg.php registers (op=1) and logs in (op=2) a user;
 * /bookmark/bookmark.php takes the client's changes (<mk>/<dir> with op 1 add, 2 delete, 3 rename)
 * into the user's bookmarks, kept in memory, and answers res=1 when the client was up to date
 * (version v), else res=2 with the whole list; res=101 for an unknown user or a wrong password.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BookmarkServer {
	public static class User {
		public String password;
		public int version;
		/** Bookmarks by folder name ("" is the top level), each {url, title}. */
		public final Map<String, List<String[]>> folders = new LinkedHashMap<>();
	}

	public final Map<String, User> users = new ConcurrentHashMap<>();

	public BookmarkServer(StubServer s) {
		s.server.createContext("/bookmark/phone_reg.php", this::register);
		s.server.createContext("/bookmark/bookmark.php", this::sync);
	}

	private void register(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex.getRequestURI().getRawQuery());
		String name = p.getOrDefault("un", ""), password = p.getOrDefault("pd", "");
		User user = users.get(name);
		int code;
		if (name.isEmpty() || password.isEmpty()) {
			code = 14;
		} else if ("1".equals(p.get("op"))) {
			code = user != null ? 12 : 0;
			if (user == null) {
				user = new User();
				user.password = password;
				user.folders.put("", new ArrayList<>());
				users.put(name, user);
			}
		} else if ("2".equals(p.get("op"))) {
			code = user == null ? 11 : user.password.equals(password) ? 0 : 15;
		} else {
			code = 14;
		}
		String[] words = {"ok", "", "", "", "", "", "", "", "", "", "", "not registered", "already registered", "", "bad parameters", "wrong password"};
		xml(ex, "<result><code>" + code + "</code><description>" + words[code] + "</description></result>");
	}

	private void sync(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex.getRequestURI().getRawQuery());
		String body = StubServer.body(ex);
		User user = users.get(p.getOrDefault("un", ""));
		if (user == null || !user.password.equals(p.get("pd"))) {
			xml(ex, "<xml><res>101</res></xml>");
			return;
		}
		StringBuilder answer = new StringBuilder();
		synchronized (user) {
			Element root = Jsoup.parse(body, "", Parser.xmlParser());
			int clientVersion = Integer.parseInt(root.select("v").text().trim().isEmpty() ? "0" : root.select("v").text().trim());
			boolean changed = false;
			for (Element e : root.select("xml > mk, xml > dir")) {
				if (e.tagName().equals("mk")) {
					changed |= apply(user, "", e);
					continue;
				}
				String folder = e.attr("nm");
				if (e.attr("op").equals("2")) {
					changed |= user.folders.remove(folder) != null;
					continue;
				}
				if (!user.folders.containsKey(folder)) {
					user.folders.put(folder, new ArrayList<>());
					changed = true;
				}
				for (Element mk : e.select("mk")) changed |= apply(user, folder, mk);
			}
			boolean upToDate = clientVersion == user.version;
			if (changed) user.version++;
			answer.append("<xml><res>").append(upToDate ? 1 : 2).append("</res><v>").append(user.version).append("</v>\n");
			if (!upToDate) {
				for (Map.Entry<String, List<String[]>> f : user.folders.entrySet()) {
					if (!f.getKey().isEmpty()) answer.append("<dir nm=\"").append(StubServer.escape(f.getKey())).append("\" op=\"1\">\n");
					for (String[] mark : f.getValue()) {
						answer.append("<mk><url>").append(StubServer.escape(java.net.URLEncoder.encode(mark[0], "UTF-8")))
								.append("</url><title>").append(StubServer.escape(mark[1])).append("</title><op>1</op></mk>\n");
					}
					if (!f.getKey().isEmpty()) answer.append("</dir>\n");
				}
			}
		}
		xml(ex, answer.append("</xml>").toString());
	}

	/** One <mk>: op 1 adds, 2 deletes, 3 renames the bookmark with that URL in the folder. */
	private static boolean apply(User user, String folder, Element mk) {
		String url = StubServer.decode(mk.select("url").text()), title = mk.select("title").text(), op = mk.select("op").text().trim();
		if (url.isEmpty()) return false; // a folder's own entry
		List<String[]> marks = user.folders.computeIfAbsent(folder, k -> new ArrayList<>());
		String[] found = null;
		for (String[] m : marks) {
			if (m[0].equals(url)) found = m;
		}
		if (op.equals("1") && found == null) return marks.add(new String[] {url, title});
		if (op.equals("2") && found != null) return marks.remove(found);
		if (op.equals("3") && found != null && !found[1].equals(title)) {
			found[1] = title;
			return true;
		}
		return false;
	}

	private static void xml(HttpExchange ex, String xml) throws IOException {
		StubServer.send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
	}
}
