/*
 * Checks ProxyCookieStore from two sides. Through the running app against served pages, a cookie
 * set by one page must come back on the next request and after the application is created again.
 * Directly, store and header wrap a URL in an HttpRequest for storeCookies and buildCookieHeader.
 * UserInfo.zglHost is set per test because a request to that host is read as a transcoder request,
 * whose page URL sits in its url parameter. HttpFetcher is also used on its own, for a split
 * Set-Cookie header and for a HEAD request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.GoBrowser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.App;

/** Job 25: cookies sent back on later requests and kept across a restart; then the matching rules. */
@RunWith(RobolectricTestRunner.class)
public class CookieTest {
	@Before
	public void closeWindows() {
		App.closeWindows();
	}

	@Test
	public void cookiesAreSentBackAndKeptAfterARestart() throws Exception {
		String host = App.stubs().host();
		// the transcoder under a name of its own, as on a device where it is another server
		PreferenceManager.getDefaultSharedPreferences(App.context()).edit()
				.putString("setting_proxy_host", host.replace("127.0.0.1", "localhost")).commit();
		UserInfo.proxyHost = UserInfo.zglHost = host.replace("127.0.0.1", "localhost");
		// App.serve returns a list that gathers each request line to that path; the login answer
		// sets sid=42 for an hour on path /.
		List<String> login = App.serve("/cookie/login", App.WML, App.wml("Login", "in"),
				"Set-Cookie", "sid=42; Max-Age=3600; path=/");
		List<String> account = App.serve("/cookie/account", App.WML, App.wml("Account", "yours"));
		ActivityController<GoBrowser> app = App.view("http://" + host + "/cookie/login");
		assertTrue(App.waitFor(() -> App.shows("Login"), 5000));
		App.go("http://" + host + "/cookie/account");
		assertTrue(App.waitFor(() -> account.size() == 1, 5000));
		// The recorded line shows the Cookie header in the form buildCookieHeader gives, each
		// name=value followed by a semicolon.
		assertEquals("GET /cookie/account Cookie: sid=42;", account.get(0));

		// leave through the exit dialog, then start again
		GoBrowser browser = app.get();
		// Up to four back presses, stopping once getMenuBar returns the exit dialog; its positive
		// button then ends the activity.
		for (int i = 0; i < 4 && GoBrowser.getMenuBar(browser) == null; i++) {
			App.key(browser, KeyEvent.KEYCODE_BACK); // back a page, home, then the exit dialog
		}
		GoBrowser.getMenuBar(browser).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(browser::isFinishing, 5000));
		// The activity is taken through pause, stop and destroy, and GoApplication.onCreate runs
		// again as a new start in the same process. sid must still be sent, and a login list of
		// size 1 shows the login page was not fetched again.
		app.pause().stop().destroy();
		((GoApplication) App.context()).onCreate();
		List<String> later = App.serve("/cookie/later", App.WML, App.wml("Later", "again"));
		App.view("http://" + host + "/cookie/later");
		assertTrue(App.waitFor(() -> later.size() == 1, 5000));
		assertEquals("GET /cookie/later Cookie: sid=42;", later.get(0));
		assertEquals(1, login.size());
	}
	static void store(String url, String setCookie) {
		HttpRequest request = new HttpRequest();
		request.url = url;
		ProxyCookieStore.storeCookies(request, setCookie);
	}

	static String header(String url) {
		HttpRequest request = new HttpRequest();
		request.url = url;
		return ProxyCookieStore.buildCookieHeader(request);
	}

	@Test
	public void cookiesMatchByDomainAndPath() {
		UserInfo.zglHost = "proxy.test";
		// clearCookies empties the store, so cookies from earlier tests do not add to the headers
		// asserted here.
		ProxyCookieStore.clearCookies();
		store("http://www.site.test/shop/cart.wml", "cart=1");
		store("http://www.site.test/", "lang=en; domain=site.test; path=/");
		store("http://www.site.test/", "evil=1; domain=other.test");
		assertEquals("cart=1;lang=en;", header("http://www.site.test/shop/list.wml?x=1"));
		assertEquals("lang=en;", header("http://www.site.test/news/"));
		assertEquals("lang=en;", header("http://m.site.test/shop/"));
		assertEquals("", header("http://xsite.test/"));
		assertEquals("", header("http://www.other.test/"));
		// asked for through the transcoder: the page's own URL decides, the cookies go in attribute form
		assertEquals("cacheflag=1--cookie--lang=en;domain=.site.test;path=/--cookie--",
				header("http://proxy.test/cgi-bin/convert.cgi?url=http%3A%2F%2Fm.site.test%2F&protocal=wap"));
		// no domain, and the page's decoded URL does not parse (a space): no crash
		store("http://proxy.test/cgi-bin/convert.cgi?url=http%3A%2F%2Fwww.site.test%2Fa%20b.wml", "sid=1");
	}

	@Test
	public void setCookieHeadersAreSplitAtCommasOutsideDates() throws Exception {
		String host = App.stubs().host();
		// One header holds two cookies; the comma inside the expires date must not split it, while
		// the comma after GMT must.
		App.serve("/cookie/two", "text/plain", "ok",
				"Set-Cookie", "a=1; expires=Wed, 09-Jun-2027 10:18:14 GMT, b=2; path=/cookie/");
		ProxyCookieStore.clearCookies();
		HttpFetcher fetcher = new HttpFetcher();
		// Only the URL and method are passed, and the result is closed at once, since only the
		// cookies stored during the fetch are checked.
		fetcher.fetch("http://" + host + "/cookie/two", "GET", null, null, null, null, null).close();
		fetcher.close();
		// zglHost is moved off the server's host, so header treats this URL as a page in its own
		// right.
		UserInfo.zglHost = "proxy.test";
		// a has no path and b has path /cookie/, both set from /cookie/two, so both match
		// /cookie/page, in the order they were set.
		assertEquals("a=1;b=2;", header("http://" + host + "/cookie/page"));
	}

	@Test
	public void aHeadRequestIsSentAndItsHeadersRead() throws Exception {
		String host = App.stubs().host();
		App.serve("/head/page", "text/plain", "ok");
		HttpFetcher fetcher = new HttpFetcher();
		// For HEAD, fetch returns null, yet the status and headers are still read through
		// getStatusCode2 and getHeader.
		assertNull(fetcher.fetch("http://" + host + "/head/page", "HEAD", null, null, null, null, null));
		assertEquals(200, fetcher.getStatusCode2());
		assertEquals("text/plain", fetcher.getHeader("Content-Type"));
		fetcher.close();
	}
}
