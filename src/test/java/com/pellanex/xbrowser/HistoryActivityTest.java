/*
 * Tests the history screen against visits stored through BrowserDatabase. Entries are added with
 * addHistory and their times rewritten by hand through index 0 of historyItems, where the item
 * just added sits. The first test goes through the UI: the scale drag, the star, opening, deleting
 * and clearing. The second calls onRangeChanged with each range the TimeScaleView yields and
 * checks the list contents directly.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.alnora.gobrowser.webpage.PagePane;
import com.pellanex.xbrowser.ui.TimeScaleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testutil.App;
import unnamed.BrowserDatabase;

/** The history screen, reached from GoBrowser's toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the time scale is drawn, as on a device
public class HistoryActivityTest {
	/**
	 * One day is 24 × 3600 × 1000 = 86,400,000 ms. The L suffix makes DAY long, so products such
	 * as 40 × DAY = 3,456,000,000 don't overflow int.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void timeRangeOpenStarDeleteAndClear() throws Exception {
		App.stubs();
		App.restart();
		String url = "http://" + App.stubs().host() + "/index.wml";
		BrowserDatabase.addHistory("Stub page", url, false);
		BrowserDatabase.addHistory("Other page", "http://other.example/", false);
		BrowserDatabase.addHistory("Old page", "http://old.example/", false);
		((HistoryActivity.HistoryItem) BrowserDatabase.historyItems.get(0)).time -= 10 * DAY;
		GoBrowser browser = App.launch().get();
		// Tapping home toolbar tag 3 starts HistoryActivity, which App.follow builds from the
		// started intent.
		App.tapTag(browser.findViewById(R.id.home_layout), 3);
		HistoryActivity screen = App.follow(browser, HistoryActivity.class);

		// Today's range first; the scale dragged to its end shows every visit.
		assertTrue(BookmarkActivityTest.rowOf(screen, "Stub page") > 0);
		// rowOf gives -1 when the title has no row. Present rows are above 0 because the list's
		// first item is not a visit.
		assertEquals(-1, BookmarkActivityTest.rowOf(screen, "Old page"));
		TimeScaleView scale = (TimeScaleView) screen.findViewById(R.id.time_scale);
		// The drag starts near the right end, passes the middle and ends twenty widths past the
		// left edge, so the scale runs to its far end, where the ten-day-old visit shows.
		BookmarkActivityTest.touch(scale, MotionEvent.ACTION_DOWN, scale.getWidth() - 5, 5);
		BookmarkActivityTest.touch(scale, MotionEvent.ACTION_MOVE, scale.getWidth() / 2, 5);
		BookmarkActivityTest.touch(scale, MotionEvent.ACTION_MOVE, -20 * scale.getWidth(), 5);
		BookmarkActivityTest.touch(scale, MotionEvent.ACTION_UP, -20 * scale.getWidth(), 5);
		// Each poll draws the scale once onto an offscreen bitmap of its size, giving it the
		// frames a device would, until the old visit appears.
		android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		assertTrue(App.waitFor(() -> {
			scale.draw(frame); // the screen's next frames
			return BookmarkActivityTest.rowOf(screen, "Old page") > 0;
		}, 3000));

		// The star bookmarks the visit's URL and takes the bookmark away again.
		App.idle(100);
		int row = BookmarkActivityTest.rowOf(screen, "Stub page");
		// The star toggles. The first click must put the URL into rootFolder, and the second must
		// take it out.
		BookmarkActivityTest.rowView(screen, row).findViewById(R.id.selected).performClick();
		assertTrue(BrowserDatabase.rootFolder.containsUrl(url, true));
		BookmarkActivityTest.rowView(screen, row).findViewById(R.id.selected).performClick();
		assertFalse(BrowserDatabase.rootFolder.containsUrl(url, true));

		// A tap on the row must start GoBrowser, and PagePane must end on the visit's URL.
		screen.currentListView.performItemClick(null, row, row);
		assertEquals(GoBrowser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(App.waitFor(() -> url.equals(PagePane.instance.getUrl()), 5000));

		// The chosen long-press action removes just this visit from the list.
		BookmarkActivityTest.longPressAndPick(screen, BookmarkActivityTest.rowOf(screen, "Other page"), 6);
		assertEquals(-1, BookmarkActivityTest.rowOf(screen, "Other page"));

		// Clear: edit mode, select all, the badge, OK.
		App.tapTag(screen.findViewById(R.id.menubar), 101);
		screen.findViewById(R.id.action_panel).performClick();
		screen.findViewById(R.id.badge_layer).performClick();
		BookmarkActivityTest.confirm();
		assertEquals(1, screen.currentItems.size());
		assertEquals(-1, BookmarkActivityTest.rowOf(screen, "Stub page"));
	}

	@Test
	public void eachTimeRangeListsTheVisitsInsideItAndNoTypedQueries() {
		App.restart();
		// Midnight of the current day, in the default time zone, anchors every expected range.
		java.util.Calendar midnight = java.util.Calendar.getInstance();
		midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
		midnight.set(java.util.Calendar.MINUTE, 0);
		midnight.set(java.util.Calendar.SECOND, 0);
		midnight.set(java.util.Calendar.MILLISECOND, 0);
		long today = midnight.getTimeInMillis();
		String[] titles = {"40 days", "10 days", "3 days", "yesterday", "today"};
		// Each time falls in a different span: 40, 10 and 3 days before midnight, half a day
		// before it, and now.
		long[] times = {today - 40 * DAY, today - 10 * DAY, today - 3 * DAY, today - DAY / 2, System.currentTimeMillis()};
		for (int i = 0; i < titles.length; i++) {
			BrowserDatabase.addHistory(titles[i], "http://" + i + ".example/", false);
			((HistoryActivity.HistoryItem) BrowserDatabase.historyItems.get(0)).time = times[i];
		}
		// A typed query is stored with an empty title and must appear in no range.
		BrowserDatabase.addHistory("", "typed query", true);
		HistoryActivity screen = org.robolectric.Robolectric.buildActivity(HistoryActivity.class).setup().get();
		TimeScaleView scale = (TimeScaleView) screen.findViewById(R.id.time_scale);
		// Per scale index (today, yesterday, the day before, a week, a month, all): how many of titles, newest first.
		int[][] shown = {{4}, {3}, {}, {4, 3, 2}, {4, 3, 2, 1}, {4, 3, 2, 1, 0}};
		for (int index = 0; index < shown.length; index++) {
			long[] range = scale.getRangeForIndex(index);
			// onRangeChanged is called with the scale's own bounds, without touch, so each range
			// is checked exactly.
			screen.onRangeChanged(range[0], range[1]);
			assertEquals("index " + index, shown[index].length + 1, screen.firstItems.size());
			for (int k = 0; k < shown[index].length; k++) {
				assertEquals(titles[shown[index][k]], ((HistoryActivity.HistoryItem) screen.firstItems.get(k + 1)).title);
			}
		}
	}
}
