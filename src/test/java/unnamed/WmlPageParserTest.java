/*
 * Builds a transcoding-server answer byte by byte with Answer and serves it from a local
 * HttpServer that the host setting points at. The app then loads a page through that server.
 * show() returns the resulting PageController, whose title, charset, hidden name and forms are
 * checked. The last test submits the parsed form through PageManager and reads back the query it
 * posted. The server records every request body, so that test clears the list after the page loads
 * to see only the submission.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnora.gobrowser.webpage.PageManager;
import com.pellanex.xbrowser.BrowserManager;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/**
 * The transcoding server's answer as WmlPageParser reads it (crafted here byte by byte), and the
 * form query PageManager builds from the parsed fields for each field type and page charset.
 */
@RunWith(RobolectricTestRunner.class)
public class WmlPageParserTest {
	/** Writes the answer's encoding: little-endian ints, strings as length + UTF-8 bytes. */
	static class Answer extends ByteArrayOutputStream {
		Answer int32(int v) {
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so four shifted writes
			// give little-endian order: 200 becomes C8 00 00 00.
			write(v);
			write(v >> 8);
			write(v >> 16);
			write(v >> 24);
			return this;
		}

		Answer string(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			// The length counts UTF-8 bytes, not characters: "中" takes 3, so its prefix is 03 00
			// 00 00.
			int32(b.length);
			write(b, 0, b.length);
			return this;
		}

		Answer text(String s) {
			// A marker byte says whether text follows: 1 for none, 2 for a length-prefixed string.
			if (s == null) {
				write(1);
				return this;
			}
			write(2);
			return string(s);
		}

		/** An attribute list: name, value pairs; an Integer value is an int attribute. */
		Answer attrs(Object... pairs) {
			// The count is of pairs, so attrs(96, "Crafted", 97, "x") writes 2; arguments must
			// come in name, value pairs.
			int32(pairs.length / 2);
			for (int i = 0; i < pairs.length; i += 2) {
				// Each name is a single byte, and each value is preceded by 1 for an int or 2 for
				// a string.
				write((Integer) pairs[i]);
				if (pairs[i + 1] instanceof Integer) {
					write(1);
					int32((Integer) pairs[i + 1]);
				} else {
					write(2);
					string((String) pairs[i + 1]);
				}
			}
			return this;
		}

		/** A simple tag: tag byte, text, then its two attribute lists. */
		Answer tag(int tag, String text) {
			write(1);
			write(tag);
			return text(text);
		}

		/** An element with children; its two attribute lists and then the children follow. */
		Answer element(int tag, int children) {
			// Marker 2 and a child count, against 1 for a simple tag. The children are written as
			// the next nodes, after this element's attribute lists.
			write(2);
			write(tag);
			int32(children);
			return text(null);
		}

		/** One page: header with title and (when not null) charset, then a card of count nodes. */
		static Answer page(String charset, int count) {
			Answer a = new Answer();
			a.write(0);
			a.write(1);
			a.write(1);
			a.text(null);
			// Without a charset the header carries one attribute fewer; the query test then
			// expects gb2312 encoding.
			if (charset == null) a.attrs(96, "Crafted", 97, "http://crafted/", 98, "http://crafted/", 92, "h7");
			else a.attrs(96, "Crafted", 97, "http://crafted/", 98, "http://crafted/", 92, "h7", 14, charset);
			a.attrs();
			a.write(0);
			a.write(3);
			// This counts only the card's own nodes: a form and a text tag make 2, and the form's
			// children are counted by element() instead.
			a.int32(count);
			return (Answer) a.text(null).attrs(100, 1).attrs();
		}

		/** A GET form to action with a text field, two checkboxes, a radio group, a select, a hidden field and a submit button. */
		Answer form(String action) {
			// Seven children follow: five field tags, the select (whose two options are its own
			// children) and the hidden field.
			element(8, 7).attrs(3, action, 71, "get").attrs();
			tag(9, null).attrs().attrs(27, 0, 9, "t", 8, "中");
			tag(9, null).attrs().attrs(27, 3, 9, "c1", 15, 1);
			tag(9, null).attrs().attrs(27, 3, 9, "c2", 8, "x");
			tag(9, null).attrs().attrs(27, 4, 9, "r", 8, "a");
			tag(9, null).attrs().attrs(27, 4, 9, "r", 8, "b", 15, 1);
			element(10, 2).attrs(9, "s").attrs();
			tag(24, "One").attrs(8, "1").attrs();
			tag(24, "Two").attrs(8, "2", 30, 1).attrs();
			return (Answer) tag(9, null).attrs().attrs(27, 8, 9, "h", 8, "v w");
		}
	}

	/**
	 * Shows the crafted answer as the app shows a page from the transcoding server: the host
	 * setting points at a server that answers every /cgi-bin/ request with it and records the bodies.
	 */
	static PageController show(Answer answer, List<String> bodies) throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/cgi-bin/", ex -> {
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Every answer is prefixed with a little-endian 200, and the declared length adds
			// those 4 bytes to the answer's size.
			byte[] body = new Answer().int32(200).toByteArray();
			ex.sendResponseHeaders(200, body.length + answer.size());
			ex.getResponseBody().write(body);
			ex.getResponseBody().write(answer.toByteArray());
			ex.close();
		});
		proxy.start();
		String url = EnginePageTest.site("/event.html?" + System.nanoTime()); // a page the cache has not seen
		App.closeWindows();
		App.pointAt("127.0.0.1:" + proxy.getAddress().getPort());
		App.view(url);
		// The failure message lists the texts shown, which separates a parse failure from a slow
		// load.
		assertTrue(EnginePageTest.texts().toString(), App.waitFor(() -> EnginePageTest.texts().contains("Crafted text"), 8000));
		return EnginePageTest.page();
	}

	@Test
	public void answerBecomesPageFieldsAndForm() throws Exception {
		Answer answer = Answer.page("gb2312", 2);
		answer.tag(20, "Crafted text").attrs().attrs();
		PageController page = show(answer.form("http://crafted/go"), new ArrayList<>());
		assertEquals("Crafted", page.getTitle());
		assertEquals("gb2312", page.getCharset());
		assertEquals("h7", page.getHiddenName());
		PageDocument form = (PageDocument) page.getForms().get(0);
		assertEquals("http://crafted/go", form.url);
		assertEquals("get", form.method);
		assertTrue(EnginePageTest.element(CheckBox2.class, 0).isChecked());
		assertEquals("b", EnginePageTest.element(TabItem.class, 1).getValue());
		assertEquals("2", EnginePageTest.element(SelectControl.class, 0).getValue());
	}

	/** A form whose attribute list holds an int attribute is read with its action. */
	@Test
	public void formWithAnIntegerAttributeIsRead() throws Exception {
		Answer answer = Answer.page(null, 2);
		// The int attribute sits between the action and the method, so reading must go on past it.
		answer.element(8, 1).attrs(3, "http://crafted/go", 102, 1, 71, "get").attrs();
		answer.tag(9, null).attrs().attrs(27, 0, 9, "t", 8, "x");
		answer.tag(20, "Crafted text").attrs().attrs();
		PageController page = show(answer, new ArrayList<>());
		assertEquals("http://crafted/go", ((PageDocument) page.getForms().get(0)).url);
	}

	/** The submitted query: each field type's rule, values encoded in the page charset (gb2312 when none is given). */
	@Test
	public void formQueryFollowsFieldTypesAndCharset() throws Exception {
		String[][] cases = {{null, "%d6%d0"}, {"utf-8", "%e4%b8%ad"}};
		for (String[] c : cases) {
			Answer answer = Answer.page(c[0], 2);
			answer.tag(20, "Crafted text").attrs().attrs();
			List<String> bodies = new ArrayList<>();
			PageController page = show(answer.form(EnginePageTest.site("/echo")), bodies);
			// Drops the body of the page request itself, so bodies.get(0) below is the form
			// submission.
			bodies.clear();
			PageManager manager = BrowserManager.getPageManager(BrowserManager.getInstance());
			manager.handlePageAction(page, 16387, page.getForms().get(0), 1);
			assertTrue(App.waitFor(() -> !bodies.isEmpty(), 8000));
			// Field t carries the encoded 中, c2 and radio value a are absent, and the hidden
			// value's space becomes +.
			assertEquals("t=" + c[1] + "&c1=on&r=b&s=2&h=v+w", StubServer.params(bodies.get(0)).get("postdata"));
		}
	}
}
