/*
 * Checks three main-screen rules through GoBrowser and BrowserManager under Robolectric. The first
 * is which engine a new window gets from UserInfo.browseMode and the WAP list. The second is the
 * cap of nine windows and the two different messages that report it. The third is how
 * GoBrowser.isSpecialUrl matches against the WAP list. The WAP list and browseMode are static, so
 * noWapList resets both after each test. The window tests drive loads through
 * BrowserManager.onStateChanged and read the results from the shared PagePane.instance.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$WapList;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$WapList$WapItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.App;

/** The rules the main screen's jobs rest on: the engine a URL opens in, the window limit, the WAP list. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
	/**
	 * Runs after every test so that a WAP list or browse mode 0 left by one test cannot change the
	 * engine choice or the isSpecialUrl results of the next.
	 */
	@After
	public void noWapList() {
		GoBrowser.setWapList(null);
		UserInfo.browseMode = 1;
	}

	/**
	 * Builds a WAP list with one item. Judging by the isSpecialUrl test, a subdomain of the listed
	 * domain also matches, as long as the URL's path starts with the listed path.
	 */
	private static XProfileParser$WapList wapList(String domain, String path) {
		XProfileParser$WapList list = new XProfileParser$WapList();
		XProfileParser$WapList$WapItem item = new XProfileParser$WapList$WapItem();
		item.domain = domain;
		item.path = path;
		list.items.add(item);
		return list;
	}

	/** GoBrowser from the launcher with the browser shown and one window left. */
	private static BrowserManager browser() throws Exception {
		App.stubs();
		GoBrowser browser = App.launch().get();
		App.tapTag(browser.findViewById(R.id.home_layout), 21);
		// Leaves a single window, so the last PagePane item read in newWindowEngine is the one the
		// load just added, and the nine-window count starts from one.
		App.oneWindow();
		return BrowserManager.getInstance();
	}

	/** The engine of the window that a new-window load of url opens (1 WebView, 2 own engine). */
	private static int newWindowEngine(BrowserManager bm, String url) {
		// App.idle lets the posted window creation run before the last PagePane item is read;
		// without it the old last window would be read.
		bm.onStateChanged(url, true, true, 0, false);
		App.idle(100);
		return PagePane.instance.getItemType(PagePane.instance.size() - 1);
	}

	@Test
	public void browseModePicksTheEngineAndWapSitesForceTheOwnOne() throws Exception {
		BrowserManager bm = browser();
		UserInfo.browseMode = 1;
		assertEquals(2, newWindowEngine(bm, "http://127.0.0.1:1/a"));
		// With mode 1 a plain address opens in the own engine (2); switching to mode 0 gives it
		// the WebView (1).
		UserInfo.browseMode = 0;
		assertEquals(1, newWindowEngine(bm, "http://127.0.0.1:1/b"));
		// With the listed domain and path "/", a subdomain still gets the own engine under mode 0,
		// while a host off the list keeps the WebView.
		GoBrowser.setWapList(wapList("wap.example", "/"));
		assertEquals(2, newWindowEngine(bm, "http://m.wap.example/news"));
		assertEquals(1, newWindowEngine(bm, "http://xuan.3g.cn/"));
	}

	@Test
	public void atMostNineWindows() throws Exception {
		BrowserManager bm = browser();
		// The index i caps the loop at 20 loads, so a limit that never reaches nine ends the loop
		// and fails the assertion instead of spinning forever.
		for (int i = 0; PagePane.instance.size() < 9 && i < 20; i++) { // the start window turns into the first
			bm.onStateChanged("http://127.0.0.1:1/" + i, true, true, 0, false);
		}
		App.idle(100);
		assertEquals(9, PagePane.instance.size());
		// At the cap the add-tab button shows the overages toast, while a new-window load shows
		// message_pages_exceed instead; both leave the count at nine.
		bm.getView().findViewById(R.id.button_add_tab).performClick();
		App.idle(100);
		assertEquals(9, PagePane.instance.size());
		assertEquals(App.context().getString(R.string.overages), ShadowToast.getTextOfLatestToast());
		bm.onStateChanged("http://127.0.0.1:1/ten", true, true, 0, false);
		assertEquals(9, PagePane.instance.size());
		assertEquals(App.context().getString(R.string.message_pages_exceed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void specialUrlsAreThoseOfTheWapList() {
		// With no list set, no URL is special.
		assertFalse(GoBrowser.isSpecialUrl("http://wap.example/"));
		GoBrowser.setWapList(wapList("wap.example", "/m"));
		assertTrue(GoBrowser.isSpecialUrl("http://wap.example/m/index.wml"));
		assertTrue(GoBrowser.isSpecialUrl("http://news.wap.example/mobile"));
		assertFalse(GoBrowser.isSpecialUrl("http://wap.example/desktop"));
		assertFalse(GoBrowser.isSpecialUrl("http://example.com/m"));
		// A null URL gives false rather than an exception.
		assertFalse(GoBrowser.isSpecialUrl(null));
	}
}
