/*
 * Serves a hand-made RSS document through UserInfo.newsHost and checks how RSSFeedManager spreads
 * items into groups by their numeric category. It also checks the fifth, headline group that
 * updateFeeds and getFeeds build. item builds one entry whose link comes from its title, and serve
 * wraps the entries in a channel. The second test calls the loader's fetchFeeds directly, because
 * updateFeeds itself does not throw on the broken input.
 */
package com.pellanex.xbrowser.gowidgetutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnora.gobrowser.webpage.UserInfo;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/** The news feed as RssFeedParser sorts it into the reader's groups. */
@RunWith(RobolectricTestRunner.class)
public class RSSFeedManagerTest {
	static String item(String category, String title, String date) {
		return "<item><title>" + title + "</title><link>http://n/" + title + "</link><pubDate>" + date
				+ "</pubDate><description>d</description><category>" + category + "</category></item>";
	}

	static RSSFeedManager serve(String items) throws Exception {
		String rss = "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss><channel><title>N</title>" + items + "</channel></rss>";
		UserInfo.newsHost = App.answer(rss.getBytes(StandardCharsets.UTF_8));
		// newsHost is set before getInstance, so the manager fetches from this answer.
		return RSSFeedManager.getInstance(App.context());
	}

	@Test
	public void categoriesFillTheGroupsAndHeadlinesTakeTheFirstOfEach() throws Exception {
		String date = "Tue, 10 Jun 2003 04:05:00 GMT";
		RSSFeedManager manager = serve(item("1", "a1", date) + item("2", "b1", date) + item("2", "b2", date)
				+ item("3", "c1", date) + item("4", "d1", date) + item("5", "e1", date) + item("5", "e2", date));
		assertTrue(manager.updateFeeds());
		RSSFeed[] feeds = manager.getFeeds();
		// Categories map to groups as follows: 2 to group 0, 1 to group 1, 3 to group 2 and 5 to
		// group 3.
		assertEquals("b1", feeds[0].getItem(0).title); // category 2 is the first group
		assertEquals(2, feeds[0].getItemCount());
		assertEquals("a1", feeds[1].getItem(0).title);
		assertEquals("c1", feeds[2].getItem(0).title);
		assertEquals("e2", feeds[3].getItem(1).title);
		assertEquals(2, feeds[2].getItem(0).position); // the group the ticker names and the reader opens
		// pubDate is cut down to a space and the hour and minute of the GMT time, here 04:05.
		assertEquals(" 04:05", feeds[0].getItem(0).pubDate);
		// category 4 is in no group; the headlines are each group's first item and the fifth group's second
		String[] headlines = {"b1", "a1", "c1", "e1", "e2"};
		// feeds[4] follows group order, starting with b1 from group 0, and category 5 contributes
		// both of its items.
		assertEquals(headlines.length, feeds[4].getItemCount());
		for (int i = 0; i < headlines.length; i++)
			assertEquals(headlines[i], feeds[4].getItem(i).title);
	}

	@Test
	public void anItemWithoutANumberedCategoryOrAGmtDateFailsTheFeed() throws Exception {
		String[] broken = {item("sport", "x", "Tue, 10 Jun 2003 04:05:00 GMT"), item("1", "x", "yesterday")};
		for (String items : broken) {
			RSSFeedManager manager = serve(items);
			manager.updateFeeds();
			try {
				// A non-numeric category, or a pubDate not in GMT form, must make fetchFeeds
				// throw; if it does not, fail names the offending input.
				manager.loader.fetchFeeds(RSSFeedManager.getUrl(manager), 1);
				fail(items);
			} catch (RuntimeException expected) {
			}
		}
	}
}
