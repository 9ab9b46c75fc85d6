/*
 * Drives each home-screen widget of a launched GoBrowser under Robolectric as a user would.
 * Touches go in through press, which sends a down and an up event at one point, idling the main
 * looper between and after them. Results are checked by polling with App.waitFor against the
 * servers that App.stubs() starts. opens is the shared check that the home layout was left for a
 * page showing a given URL. pick and editShortcut carry the shortcut grid's long-press menu and
 * its editor through the steps the grid test repeats.
 */
package com.pellanex.xbrowser.gowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.gobrowser.webpage.PagePane;
import com.pellanex.xbrowser.EditTextActivity;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.RssActivity;
import com.pellanex.xbrowser.ui.InputerWindow;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;
import testutil.App;
import unnamed.BrowserDatabase;
import unnamed.ItemInfo;

/** The home screen's widgets, each reached on GoBrowser's home screen as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
	/** Down and up at one point of the view, held for the given time (a long press past 500 ms). */
	static void press(View view, float x, float y, long ms) {
		// Both events share the down time now, and the up's event time is now + ms, so the gesture
		// reads as held for ms. Idling the looper by ms in between lets a timer posted on the down
		// fire before the up arrives, as with the 1000 ms presses of the grid test; 50 ms stays a
		// tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, x, y, 0));
		// The 400 ms idle after the up lets click handlers, and any dialog or activity start they
		// post, run before the caller checks the result.
		App.idle(400);
	}

	/** True once the browser view shows the page at url. */
	static boolean opens(GoBrowser browser, String url) {
		// Polls for up to 8000 ms, and all three conditions must hold at once: the home layout
		// hidden, PagePane.instance set, and its URL equal to url by String.equals.
		return App.waitFor(() -> browser.findViewById(R.id.home_layout).getVisibility() != View.VISIBLE
				&& PagePane.instance != null && url.equals(PagePane.instance.getUrl()), 8000);
	}

	/** Picks the option of the long-press grid menu. */
	static void pick(int option) {
		// Fails at once if the long press opened no showing dialog, before the option index is
		// handed to App.pick.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		App.pick(option);
	}

	/** The shortcut editor the grid started: its text set and confirmed. */
	static void editShortcut(GoBrowser browser, String text) {
		// App.follow takes the EditTextActivity the grid started from the browser; the text goes
		// into its shortcut_name field.
		EditTextActivity editor = App.follow(browser, EditTextActivity.class);
		((TextView) editor.findViewById(R.id.shortcut_name)).setText(text);
		// OK must finish the editor, which the next line asserts.
		editor.findViewById(R.id.ok_button).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void inputOpensASuggestionFromHistory() throws Exception {
		// The history entry is added after launch but before the bar is touched, so the suggestion
		// list has it once the field text is set; row 0's text must then be this URL.
		String url = "http://" + App.stubs().host() + "/index.wml";
		GoBrowser browser = App.launch().get();
		BrowserDatabase.addHistory("Index", url, false);
		WidgetInput input = browser.findViewById(R.id.home_input);
		// A 50 ms press at the bar's centre is a tap, and it must open the InputerWindow popup.
		press(input, input.getWidth() / 2f, input.getHeight() / 2f, 50);
		InputerWindow window = WidgetInput.getInputerWindow(input);
		assertTrue(InputerWindow.getPopupWindow(window).isShowing());
		EditText field = InputerWindow.getInputField(window);
		field.setText("index");
		ListView list = InputerWindow.getPopupWindow(window).getContentView().findViewById(R.id.inputer_suggestion_list);
		// The adapter builds row 0 directly, and performItemClick on it acts as a tap on the
		// suggestion; the page must then open within 8 s.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(url, ((TextView) row).getText().toString());
		list.performItemClick(row, 0, 0);
		assertTrue(opens(browser, url));
	}

	@Test
	public void searchShowsTheStandInsResultsForTheWords() throws Exception {
		// App.stubs() is called for its servers, whose search answer titles the page with the
		// words that were sent.
		App.stubs();
		GoBrowser browser = App.launch().get();
		WidgetInput input = browser.findViewById(R.id.home_input);
		press(input, input.getWidth() / 2f, input.getHeight() / 2f, 50);
		InputerWindow window = WidgetInput.getInputerWindow(input);
		InputerWindow.getInputField(window).setText("sample form"); // words, not an address
		// The right icon sends the field; the text waited for is the results title built from the
		// same two words.
		InputerWindow.getRightIcon(window).performClick();
		assertTrue(App.waitFor(() -> App.shows("Results for sample form"), 8000));
	}

	@Test
	public void shortcutGetsAThumbnailAndItsMenuWorks() throws Exception {
		String host = App.stubs().host();
		ActivityController<GoBrowser> controller = App.launch();
		GoBrowser browser = controller.get();
		WidgetShortcutThumb grid = browser.findViewById(R.id.thumb_secondary);
		// x at 7/8 of the width and y at half the height hit the fourth cell of the first row, the
		// slot whose title and thumbnail are read below.
		float x = grid.getWidth() * 7 / 8f, y = grid.getHeight() / 2f; // the fourth slot is free
		View slot = grid.findViewById(R.id.shortcut_row1).findViewById(R.id.shortcut_cell4);
		TextView title = slot.findViewById(R.id.thumb_title);
		press(grid, x, y, 50);
		editShortcut(browser, "http://" + host + "/index.wml");
		// The activity is paused and resumed before the wait for the title; the thumbnail
		// request's u parameter must then be the URL as typed.
		controller.pause().resume();
		assertTrue(App.waitFor(() -> "Sample WML".equals(title.getText().toString()), 8000));
		assertNotNull(((ImageView) slot.findViewById(R.id.thumb)).getDrawable());
		assertEquals("http://" + host + "/index.wml", App.stubs().widgets.lastThumbnail.get("u"));

		// Each 1000 ms press is a long press that opens the slot menu, and pick checks that this
		// dialog is showing.
		press(grid, x, y, 1000);
		pick(5); // change the URL
		editShortcut(browser, "http://" + host + "/second.wml");
		controller.pause().resume();
		assertTrue(App.waitFor(() -> "Second page".equals(title.getText().toString()), 8000));

		press(grid, x, y, 1000);
		pick(4); // edit as a bookmark
		// Confirming the editor unchanged must put the slot's current URL, the second page, into
		// the bookmark root folder.
		EditTextActivity editor = App.follow(browser, EditTextActivity.class);
		editor.findViewById(R.id.ok_button).performClick();
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://" + host + "/second.wml", false));

		press(grid, x, y, 50); // a tap opens it
		assertTrue(opens(browser, "http://" + host + "/second.wml"));
		// Back returns from the page to the home screen, so the grid can be pressed again.
		App.key(browser, KeyEvent.KEYCODE_BACK);

		press(grid, x, y, 1000);
		pick(6); // clear
		// After clearing, the title goes back to the default slot string, and entry 3 of
		// BrowserDatabase.shortcuts, the fourth slot, has status 2.
		assertEquals(browser.getString(R.string.shortcut_slot_default), title.getText().toString());
		assertEquals(2, BrowserDatabase.shortcuts[3].status);
	}

	@Test
	public void guideOpensProfileLinksAndItsMorePanel() throws Exception {
		String host = App.stubs().host();
		// The browser of this first launch is not used.
		App.launch();
		// the first start fetches the profile, whose links the guide shows from the next start
		File saved = App.context().getFileStreamPath("navlink.profile");
		// Waits up to 10 s for navlink.profile in the app's files dir before the second launch,
		// which reads it.
		assertTrue(App.waitFor(saved::exists, 10000));
		GoBrowser browser = App.launch().get();
		WidgetGuideLayout guide = browser.findViewById(R.id.home_guide);
		// itemPositions stays null until the guide has its links; its entries serve as x positions
		// in the closed row, and entry 2 plus 2 px must hit the link to index.wml.
		assertTrue(App.waitFor(() -> guide.itemPositions != null, 3000));
		WidgetGuideCloseView row = (WidgetGuideCloseView) guide.getChildAt(0);
		press(row, guide.itemPositions[2] + 2, row.getHeight() / 2f, 50);
		assertTrue(opens(browser, "http://" + host + "/index.wml"));
		App.key(browser, KeyEvent.KEYCODE_BACK);

		// Three pixels in from the right edge must make the guide's second child, the open panel,
		// visible.
		press(row, row.getWidth() - 3, row.getHeight() / 2f, 50); // "more"
		WidgetGuideOpenView panel = (WidgetGuideOpenView) guide.getChildAt(1);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ItemInfo item = WidgetGuideOpenView.getCurrentItems(panel).get(1);
		assertEquals("Sample XHTML", item.title);
		int rowHeight = WidgetGuideOpenView.getRowHeight(panel);
		// press takes x then y. Here x is item.startY, and y is item.startX times the row height
		// plus half a row, so in this panel startX acts as the row index and startY as the
		// horizontal offset; the second item must open index.xhtml.
		press(panel, item.startY + 2, item.startX * rowHeight + rowHeight / 2f, 50);
		assertTrue(opens(browser, "http://" + host + "/index.xhtml"));
	}

	@Test
	public void newsTickerShowsAHeadlineAndOpensTheReader() throws Exception {
		String host = App.stubs().host();
		GoBrowser browser = App.launch().get();
		WidgetRssLayout news = browser.findViewById(R.id.home_news);
		TextView header = news.findViewById(R.id.feed_header);
		String[] feedNames = browser.getResources().getStringArray(R.array.rss_feed_names);
		// Each poll advances the main looper by 8 s so the ticker moves on; within 10 s the header
		// must show a link on the server's host.
		assertTrue(App.waitFor(() -> {
			ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // the ticker turns every 8 s
			return header.getText().toString().contains("http://" + host + "/");
		}, 10000));
		// The shown feed title must be one of the rss_feed_names strings.
		assertTrue(java.util.Arrays.asList(feedNames).contains(((TextView) news.findViewById(R.id.feed_title)).getText().toString()));

		news.performClick();
		// The click starts RssActivity. Its childposition extra must be a prefix of the header
		// text, and groupposition names the group that the reader must expand with 10 items.
		Intent open = shadowOf(browser).getNextStartedActivity();
		String link = open.getStringExtra("childposition");
		assertTrue(header.getText().toString().startsWith(link));
		RssActivity reader = Robolectric.buildActivity(RssActivity.class, open).setup().get();
		assertTrue(App.waitFor(() -> !reader.loading, 8000));
		ExpandableListView list = reader.listView;
		int group = open.getIntExtra("groupposition", -1);
		assertTrue(list.isGroupExpanded(group));
		assertEquals(10, list.getExpandableListAdapter().getChildrenCount(group));

		// Reload sets loading, which shows progressBar at once; once loading is false again, the
		// bar must be GONE and group 0 must again hold 10 items.
		reader.findViewById(R.id.menubar).findViewById(R.id.toolbar_button_2).performClick(); // reload
		assertEquals(View.VISIBLE, reader.progressBar.getVisibility());
		assertTrue(App.waitFor(() -> !reader.loading, 8000));
		assertEquals(View.GONE, reader.progressBar.getVisibility());
		assertEquals(10, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void weatherShowsTheStoredCityAndKeepsAPickedOne() throws Exception {
		StubServer stub = App.stubs();
		GoBrowser browser = App.launch().get();
		WidgetWeatherLayout weather = browser.findViewById(R.id.home_weather);
		TextView city = weather.findViewById(R.id.weather_city), summary = weather.findViewById(R.id.weather_summary);
		// The first start must ask for region 010 and show the weather description followed by a
		// temperature range.
		assertTrue(App.waitFor(() -> summary.getText().toString().equals("晴 14°~25°"), 8000));
		assertEquals("北京", city.getText().toString());
		assertEquals("010", stub.widgets.lastWeather.get("region"));

		// A long click opens a province list and then a city list; item 1 in each, then OK,
		// chooses the city checked below, stored in the city preference as the name and code
		// joined by an underscore.
		weather.performLongClick();
		AlertDialog provinces = (AlertDialog) ShadowDialog.getLatestDialog();
		provinces.getListView().performItemClick(null, 1, 1);
		AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
		cities.getListView().performItemClick(null, 1, 1);
		cities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(() -> summary.getText().toString().equals("阴 20°~27°"), 8000));
		assertEquals("上海", city.getText().toString());
		assertEquals("上海_021", PreferenceManager.getDefaultSharedPreferences(App.context()).getString("city", null));

		// started again in the same process, from the cached weather
		WidgetWeatherLayout again = App.launch().get().findViewById(R.id.home_weather);
		// The new activity must show the cached city and summary at once, with no wait, and both
		// views must be laid out with a nonzero width.
		TextView againCity = again.findViewById(R.id.weather_city), againSummary = again.findViewById(R.id.weather_summary);
		assertEquals("上海", againCity.getText().toString());
		assertEquals("阴 20°~27°", againSummary.getText().toString());
		assertTrue(againCity.getWidth() > 0 && againSummary.getWidth() > 0);
	}
}
