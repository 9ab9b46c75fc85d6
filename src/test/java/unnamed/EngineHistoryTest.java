/*
 * Checks the own engine's per-window history and page cache: back and forward through the toolbar
 * must not fetch a page again, for WML pages and for web pages that are transcoded; with
 * read-ahead on, the next page is fetched before its link is tapped; and the page cache answers
 * only a request with the same URL, timestamp and post data. App.serve returns the list of
 * requests a path received, so a count of 1 shows a page was fetched once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.GoBrowser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/** Job 24: history within a window with the page cache, prefetch of the next page. */
@RunWith(RobolectricTestRunner.class)
public class EngineHistoryTest {
	@Before
	public void closeWindows() {
		// Each test starts with no windows open.
		App.closeWindows();
	}

	/** Opens a, then b from the URL bar; the toolbar's back and forward, each tapped once the load before has ended, show a and b again, and the window keeps two entries. */
	private static void backAndForward(String a, String titleA, String b, String titleB) {
		GoBrowser browser = App.view(a).get();
		assertTrue(App.waitFor(() -> App.loaded(titleA), 5000));
		App.go(b);
		assertTrue(App.waitFor(() -> App.loaded(titleB), 5000));
		// Tag 102 is the toolbar's back button, 103 its forward button.
		App.tapTag(browser.getWindow().getDecorView(), 102);
		assertTrue(App.waitFor(() -> App.loaded(titleA), 5000));
		App.tapTag(browser.getWindow().getDecorView(), 103);
		assertTrue(App.waitFor(() -> App.shows(titleB), 5000));
		// Back and forward move within the window's history instead of adding entries.
		assertEquals(2, PagePane.instance.getCurrentController().history.size());
	}

	@Test
	public void backAndForwardComeFromTheWindowHistoryAndPageCache() throws Exception {
		String site = "http://" + App.stubs().host();
		List<String> first = App.serve("/history/first", App.WML, App.wml("First", "one"));
		List<String> second = App.serve("/history/second", App.WML, App.wml("Second", "two"));
		backAndForward(site + "/history/first", "First", site + "/history/second", "Second");
		assertEquals("fetched once, then served from the cache", 1, first.size());
		assertEquals(1, second.size());
	}

	@Test
	public void backAndForwardWorkForTranscodedWebPages() throws Exception {
		String site = "http://" + App.stubs().host();
		List<String> a = App.serve("/history/a.html", "text/html; charset=utf-8", "<html><head><title>Page A</title></head><body>a</body></html>");
		App.serve("/history/b.html", "text/html; charset=utf-8", "<html><head><title>Page B</title></head><body>b</body></html>");
		backAndForward(site + "/history/a.html", "Page A", site + "/history/b.html", "Page B");
		assertEquals("fetched once, then served from the page cache", 1, a.size());
	}

	@Test
	public void theNextPageIsFetchedBeforeItsLinkIsTapped() throws Exception {
		String site = "http://" + App.stubs().host();
		UserInfo.prereadMode = 1;
		App.serve("/prefetch/1", App.WML, App.wml("Chapter 1", "text <a href=\"/prefetch/2\">\u4e0b\u4e00\u9875</a>"));
		List<String> next = App.serve("/prefetch/2", App.WML, App.wml("Chapter 2", "more"));
		App.view(site + "/prefetch/1");
		assertTrue(App.waitFor(() -> App.shows("Chapter 1"), 5000));
		assertTrue(App.waitFor(() -> next.size() == 1, 5000));
		// The link is found by its text on the first page and tapped.
		EnginePageTest.tap(EnginePageTest.segment("\u4e0b\u4e00\u9875"));
		assertTrue(App.waitFor(() -> App.shows("Chapter 2"), 5000));
		// Still one request: the page shown is the read-ahead copy.
		assertEquals("the read-ahead copy is shown", 1, next.size());
	}
	@Test
	public void thePageCacheIsKeyedByUrlTimestampAndPostData() throws Exception {
		App.stubs();
		// The saved request: timestamp 7, URL /a, post data "q=1"; the lookups below use the same
		// other arguments.
		PageRequest saved = new PageRequest(0, 7L, null, "page", null, "http://127.0.0.1:1/a", "q=1", "post", null, 1);
		saved.setCached(true);
		saved.content.write(new byte[] { (byte) 200, 0, 0, 0 });
		new PageController2(null).saveCache(saved, false, false, null);
		int[] status = { 0 };
		PageLoadListener listener = new PageLoadListener() {
			public void onLoadData(PageLoader loader, java.io.DataInputStream stream, int code) {
				status[0] = code;
			}

			public void onLoadMessage(PageLoader loader, String message) {
				status[0] = -1;
			}
		};
		// Same timestamp, URL and post data as the saved request, so the loader must answer from
		// the cache and hand the listener code 200.
		PageLoader same = new PageLoader("http://127.0.0.1:1/a", null, 1, listener,
				new PageRequest(0, 7L, null, null, null, "http://127.0.0.1:1/a", "q=1", "post", null, 1), true);
		same.start(null);
		assertTrue(same.isFromCache());
		assertEquals(200, status[0]);
		// Each differs from the saved request in one key only: timestamp 8, post data "q=2" or URL
		// /b; none may come from the cache.
		for (PageRequest other : new PageRequest[] {
				new PageRequest(0, 8L, null, null, null, "http://127.0.0.1:1/a", "q=1", "post", null, 1),
				new PageRequest(0, 7L, null, null, null, "http://127.0.0.1:1/a", "q=2", "post", null, 1),
				new PageRequest(0, 7L, null, null, null, "http://127.0.0.1:1/b", "q=1", "post", null, 1) }) {
			PageLoader miss = new PageLoader(other.url, null, 1, listener, other, true);
			miss.start(null);
			assertTrue(!miss.isFromCache());
		}
	}
}
