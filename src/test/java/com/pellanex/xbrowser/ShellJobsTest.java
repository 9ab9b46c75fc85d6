/*
 * Robolectric tests that act out the main screen's jobs on GoBrowser and check what the user would
 * see: pages loaded from the stub host, the URL bar and its suggestions, windows, fullscreen,
 * touch menus, dialogs and the intents the app starts. Each test first calls openBrowser, which
 * fills the shared fields site, controller and browser that the other helpers read. touch
 * synthesizes gestures by advancing the main looper between events and drawing frames. The started
 * helpers drain Robolectric's queue of started activities. Some tests set static UserInfo fields
 * that later tests also see, and change them back at the end.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.PageView;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.ui.SuggestionEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import testutil.App;

/** JOBS.md 2-16: the main screen's jobs, from GoBrowser started by the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	private String site;
	/**
	 * Kept so that tests can drive the activity's lifecycle afterwards: configuration changes, new
	 * intents, and pause, stop and destroy.
	 */
	private org.robolectric.android.controller.ActivityController<GoBrowser> controller;
	private GoBrowser browser;

	/** The launcher's GoBrowser, switched to the browser by the home toolbar's windows button. */
	private BrowserManager openBrowser() throws Exception {
		// The fields are filled before any tapping, because the helpers used later (more, tapTab,
		// pageView) read browser and site.
		site = "http://" + App.stubs().host();
		controller = App.launch();
		browser = controller.get();
		App.tapTag(browser.findViewById(R.id.home_layout), 21);
		App.oneWindow();
		return BrowserManager.getInstance();
	}

	/**
	 * Looked up on every call rather than cached, so it follows whatever
	 * BrowserManager.getInstance returns at that moment.
	 */
	private static SuggestionEditText urlBar() {
		return BrowserManager.getUrlInput(BrowserManager.getInstance());
	}

	/** Taps the URL bar's display and types text, as the user does. */
	private static SuggestionEditText type(String text) {
		SuggestionEditText input = urlBar();
		// The display view is clicked before the text is set, so the input is in its editing state
		// when the text changes; job2 depends on this for the suggestion popup to show. The idle
		// lets queued work run before callers look at the popup.
		SuggestionEditText.displayViewOf(input).performClick();
		input.setText(text);
		App.idle(100);
		return input;
	}

	private void open(String path, String title) {
		App.go(site + path);
		// Waits up to 10 seconds; the title doubles as the failure message, so a failed wait names
		// the page that never showed.
		assertTrue(title, App.waitFor(() -> App.shows(title), 10000));
	}

	/** Opens the "more" popup of the shown toolbar and taps the entry of that action. */
	private void more(int action) {
		View home = browser.findViewById(R.id.home_layout);
		// The "more" popup belongs to whichever toolbar is on screen: the home layout while it is
		// visible, otherwise the browser's own view.
		App.more(home.getVisibility() == View.VISIBLE ? home : BrowserManager.getInstance().getView(), action);
	}

	private PageView pageView() {
		return App.find(browser.getWindow().getDecorView(), PageView.class);
	}

	/** A point of the page view where the page shows that text (found as the page's own hit test finds it). */
	private float[] where(String text) throws Exception {
		// Scans the view on a 4-pixel grid starting at (2,2) and asks the page's private hitTest
		// for each point through reflection. The first TextSegment whose text equals the wanted
		// text exactly wins, so a segment holding more words never matches. On a 480-pixel-wide
		// view the columns run 2, 6, ..., 478, which is 120 points per row. The returned y is 2
		// pixels lower than the hit point.
		unnamed.PageController page = PageView.getContent(pageView());
		java.lang.reflect.Method hit = unnamed.PageController.class.getDeclaredMethod("hitTest", int.class, int.class, int.class);
		hit.setAccessible(true);
		for (int y = 2; y < pageView().getHeight(); y += 4) {
			for (int x = 2; x < pageView().getWidth(); x += 4) {
				Object item = hit.invoke(page, x, y, -1);
				if (item instanceof unnamed.TextSegment && text.equals(((unnamed.TextSegment) item).getText())) {
					return new float[] {x, y + 2};
				}
			}
		}
		// Reached only when no grid point hit a matching segment.
		throw new AssertionError("no text " + text);
	}

	/** A long press on the text's place on the page. */
	private void longPress(String text) throws Exception {
		float[] at = where(text);
		// Down and up land on the same point 800 ms apart, so touch moves the clock in five 160 ms
		// steps and long-press timeouts get the chance to fire.
		touch(pageView(), at[0], at[1], at[0], at[1], 800);
	}

	/** Draws a frame of the view, as the device does while a finger moves. */
	private static void frame(View view) {
		// Each size is raised to at least 1, because Bitmap.createBitmap rejects a zero width or
		// height, as a view has before layout.
		view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(view.getWidth(), 1),
				Math.max(view.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** A touch gesture on view from (x0,y0) to (x1,y1) that lasts ms milliseconds. */
	private static void touch(View view, float x0, float y0, float x1, float y1, long ms) {
		frame(view); // the screen the finger lands on has been drawn
		// Every event time is taken from the looper clock plus an offset, and the looper is
		// advanced by the same share of ms before each move. Event times and the clock therefore
		// agree, and timed callbacks fire on cue. With ms 800 the moves fall at t+160, 320, 480
		// and 640 and the up at t+800.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			ShadowLooper.idleMainLooper(ms / 5, TimeUnit.MILLISECONDS);
			// Each move covers a quarter of the path. For (40,100) to (240,100) over 60 ms, the
			// moves are at x 90, 140, 190 and 240, 12 ms apart.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 5, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4,
					y0 + (y1 - y0) * i / 4, 0));
			frame(view);
		}
		ShadowLooper.idleMainLooper(ms / 5, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, y1, 0));
		// Lets anything the up event posted (clicks, menus, flings) run before the caller checks
		// the result.
		settle();
	}

	/** A tap on the tab strip over the tab at index i. */
	private void tapTab(int i) {
		View strip = browser.findViewById(R.id.id_top_tab);
		View tab = ((android.view.ViewGroup) browser.findViewById(R.id.tab_bg_layout)).getChildAt(i);
		// The strip scrolls to the selected tab; a frame lets that scroll end, as on a device.
		settle();
		frame(strip);
		// The tab's centre is in the tab row's own coordinates, so the horizontal scroll offset is
		// subtracted to get the point on the strip that lies over it.
		float x = tab.getLeft() + tab.getWidth() / 2f - browser.findViewById(R.id.top_horizontalscroll).getScrollX();
		float y = strip.getHeight() / 2f;
		touch(strip, x, y, x, y, 50); // the tap is confirmed once no second tap can follow
	}

	private static void settle() {
		// Advances the main looper clock by 400 ms, then idles through App for a further 100 ms.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		App.idle(100);
	}

	@Test
	public void job2TypedUrlWithHistorySuggestionsAndEnter() throws Exception {
		// Visiting the second page first puts it in the history, which is where the suggestion for
		// the typed word "second" comes from. The text is then replaced with a full URL, and Enter
		// must load it.
		openBrowser();
		open("/second.wml", "Second page");
		SuggestionEditText input = type("second");
		assertTrue(SuggestionEditText.suggestionPopupOf(input).isShowing());
		assertTrue(SuggestionEditText.getSuggestionItems().toString(),
				SuggestionEditText.getSuggestionItems().contains(site + "/second.wml"));
		input.setText(site + "/index.wml");
		App.enter(input);
		assertTrue(App.waitFor(() -> App.shows("Sample WML"), 10000));
	}

	@Test
	public void job3WebSearchWithTheChosenEngine() throws Exception {
		openBrowser();
		// the profile with the search engines arrives after start
		assertTrue(App.waitFor(() -> App.context().getFileStreamPath("searchengine.profile").exists(), 10000));
		SuggestionEditText input = type("hello");
		// The engine icon opens a popup whose entries are found by tag; tag 1 must set
		// UserInfo.searchEngine to 1, and Enter must then build an echo URL with the query.
		SuggestionEditText.engineIconOf(input).performClick();
		PopupWindow engines = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		engines.getContentView().findViewWithTag(1).performClick();
		assertEquals(1, UserInfo.searchEngine);
		App.enter(input);
		assertTrue(App.waitFor(() -> String.valueOf(PagePane.instance.getUrl()).startsWith(site + "/echo?s=hello"), 10000));
	}

	@Test
	public void job4BackForwardReloadStop() throws Exception {
		openBrowser();
		open("/index.wml", "Sample WML");
		open("/second.wml", "Second page");
		assertTrue(App.waitFor(() -> App.loaded("Second page"), 10000));
		// Back must return to the first page, and the tap on tag 103 must bring the second page
		// back.
		App.key(browser, KeyEvent.KEYCODE_BACK);
		assertTrue(App.waitFor(() -> App.loaded("Sample WML"), 10000));
		App.tapTag(browser.getWindow().getDecorView(), 103);
		assertTrue(App.waitFor(() -> App.shows("Second page"), 10000));
		assertTrue(App.waitFor(() -> SuggestionEditText.actionIconResOf(urlBar()) == R.drawable.btn_input_refresh, 5000)); // loaded
		touch(pageView(), 40, 100, 240, 100, 60); // a fling to the right goes back
		assertTrue(App.waitFor(() -> App.shows("Sample WML"), 10000));
		// Each request to /reload is recorded in the list, so two entries mean the first load plus
		// one reload from the action icon.
		List<String> reloads = App.serve("/reload", App.WML, App.wml("Reloaded", "text"));
		open("/reload", "Reloaded");
		assertTrue(App.waitFor(() -> SuggestionEditText.actionIconResOf(urlBar()) == R.drawable.btn_input_refresh, 5000)); // loaded
		SuggestionEditText.actionIconOf(urlBar()).performClick();
		assertTrue(App.waitFor(() -> reloads.size() == 2, 10000));

		UserInfo.browseMode = 0; // a new window's page opens in WebView, which reports its progress
		browser.findViewById(R.id.button_add_tab).performClick();
		App.go(site + "/index.xhtml");
		android.webkit.WebView web = BrowserManager.getWebView(BrowserManager.getInstance());
		App.idle(300);
		// Progress is fed straight to the WebView's chrome client, putting the page into a loading
		// state without a real load. That turns the action icon into stop, and clicking it must
		// restore refresh and hide the progress bar.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(R.drawable.btn_input_stop, SuggestionEditText.actionIconResOf(urlBar()));
		SuggestionEditText.actionIconOf(urlBar()).performClick(); // the left icon stops while loading
		assertEquals(R.drawable.btn_input_refresh, SuggestionEditText.actionIconResOf(urlBar()));
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.page_progress).getVisibility());
		UserInfo.browseMode = 1;
	}

	@Test
	public void job5WindowsNewSwitchClose() throws Exception {
		openBrowser();
		open("/index.wml", "Sample WML");
		// After the add button there must be two windows, and the next page opens in the second
		// one.
		View add = browser.findViewById(R.id.button_add_tab);
		add.performClick();
		App.idle(200);
		assertEquals(2, PagePane.instance.size());
		open("/second.wml", "Second page");
		// The first tap selects window 0 and shows its page.
		tapTab(0);
		assertTrue(App.shows("Sample WML"));
		tapTab(0); // the selected tab's tap closes it
		assertEquals(1, PagePane.instance.size());
		assertTrue(App.shows("Second page"));
	}

	@Test
	public void job6FullscreenOnAndOff() throws Exception {
		BrowserManager bm = openBrowser();
		open("/index.wml", "Sample WML");
		// The tap on tag 104 must enter fullscreen and hide the top toolbar; a short tap in the
		// middle of the page must leave it again.
		App.tapTag(browser.getWindow().getDecorView(), 104);
		assertTrue(bm.isFullscreen());
		assertEquals(View.GONE, browser.findViewById(R.id.top_toolbar).getVisibility());
		PageView page = pageView();
		touch(page, page.getWidth() / 2, page.getHeight() / 2, page.getWidth() / 2, page.getHeight() / 2, 50);
		assertFalse(bm.isFullscreen());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.top_toolbar).getVisibility());
	}

	@Test
	public void job6FullscreenAtTheEndOfALoadWhenSet() throws Exception {
		BrowserManager bm = openBrowser();
		open("/index.wml", "Sample WML");
		View bar = browser.findViewById(R.id.page_progress);
		// Waits for the first load's progress bar to go away, so that the slow load starts from a
		// hidden bar.
		assertTrue(App.waitFor(() -> bar.getVisibility() != View.VISIBLE, 5000));
		bar.clearAnimation(); // its fade out ends with a frame, which Robolectric doesn't draw
		unnamed.EngineLoadTest.slow("/slow/full.wml", App.WML, App.wml("Full", "text")); // a load long enough to show progress
		// The preference and UserInfo.fullscreen are both set, and fullscreen must follow once the
		// slow load ends. Both are turned back off afterwards.
		PreferenceManager.getDefaultSharedPreferences(browser).edit().putBoolean("setting_browser_fullscreen", true).commit();
		UserInfo.fullscreen = true; // the setting "full screen"
		open("/slow/full.wml", "Full");
		assertTrue(App.waitFor(bm::isFullscreen, 5000));
		UserInfo.fullscreen = false;
		App.tapTag(browser.getWindow().getDecorView(), 104); // out of it again for the next tests
	}

	@Test
	public void job7LongPressMenuOnALink() throws Exception {
		openBrowser();
		// A page with one link whose text is "Second page", so that where finds the link's segment
		// by that text.
		App.serve("/links", App.WML, App.wml("Links", "<a href=\"/second.wml\">Second page</a>"));
		open("/links", "Links");
		longPress("Second page");
		// Menu entries are picked by position; each entry's job is given beside its pick.
		App.pick(0); // open in a new window
		assertTrue(App.waitFor(() -> PagePane.instance.size() == 2 && App.shows("Second page"), 10000));
		tapTab(0); // back to the links window
		longPress("Second page");
		App.pick(1); // open in the background
		App.idle(500);
		assertEquals(3, PagePane.instance.size());
		// Opening in the background adds a third window but leaves window 0 selected.
		assertEquals(0, PagePane.instance.getCurrentIndex());
		longPress("Second page");
		App.pick(2); // properties
		assertTrue(shownText().contains(site + "/second.wml"));
		longPress("Second page");
		App.pick(4); // bookmark the link: the editor comes filled in, and its OK stores the bookmark
		// Robolectric only records the editor's intent, so the test builds the activity from it
		// and submits it; the bookmark's title must then be the link text.
		EditTextActivity editor = org.robolectric.Robolectric.buildActivity(EditTextActivity.class, started(EditTextActivity.class))
				.setup().get();
		BookmarkActivityTest.submit(browser, editor);
		assertEquals("Second page", BookmarkActivityTest.bookmarkTitle(site + "/second.wml"));
		longPress("Second page");
		App.pick(7); // share
		Intent share = started(Intent.ACTION_SEND);
		assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains(site + "/second.wml"));
	}

	/** The texts of the dialog shown last. */
	private static String shownText() {
		// Gathers the text of every TextView in the dialog's view tree, one per line, depth first.
		// Buttons and edit fields count too, since they are TextViews.
		StringBuilder text = new StringBuilder();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View v, StringBuilder text) {
		if (v instanceof android.widget.TextView) {
			text.append(((android.widget.TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	@Test
	public void job8FindInPage() throws Exception {
		openBrowser();
		open("/index.wml", "Sample WML");
		// Entry 26 opens the find dialog. Text is appended to the field's Editable so that text
		// watchers run as they do when typing. The count is only checked to contain "1".
		more(26);
		android.app.Dialog find = ShadowDialog.getLatestDialog();
		((android.widget.EditText) find.findViewById(R.id.findDialog_searchInput)).getText().append("page"); // typed
		find.findViewById(R.id.findDialog_nextButton).performClick();
		App.idle(200);
		String count = ((android.widget.TextView) find.findViewById(R.id.findDialog_matchCount)).getText().toString();
		assertTrue(count, count.contains("1"));
	}

	/** Find in page with a word typed and deleted again, then Next: no matches, and the app goes on. */
	@Test(timeout = 60000)
	public void job8FindWithTheWordDeletedFindsNothing() throws Exception {
		openBrowser();
		open("/index.wml", "Sample WML");
		more(26);
		android.app.Dialog find = ShadowDialog.getLatestDialog();
		android.text.Editable typed = ((android.widget.EditText) find.findViewById(R.id.findDialog_searchInput)).getText();
		// Appending and then clearing leaves an empty query that has still passed through the text
		// watchers. The expected count text is the app's own format string filled with 0, and the
		// 60-second timeout makes a hang fail the test.
		typed.append("p");
		typed.clear(); // deleted again
		find.findViewById(R.id.findDialog_nextButton).performClick();
		App.idle(200);
		assertEquals(browser.getString(R.string.findDialog_match_count, 0),
				((android.widget.TextView) find.findViewById(R.id.findDialog_matchCount)).getText().toString());
	}

	@Test
	public void job9SelectTextThenCopyShareSearch() throws Exception {
		openBrowser();
		// the profile with the search engines arrives after start
		assertTrue(App.waitFor(() -> App.context().getFileStreamPath("searchengine.profile").exists(), 10000));
		// Engine 1 is chosen directly here, after the engines profile exists.
		UserInfo.searchEngine = 1;
		open("/index.wml", "Sample WML");
		// Entry 25 starts text selection; the 300 ms drag along y 8 from x 14 to 200 selects part
		// of the first line. The copied text must be non-empty and part of the page's welcome
		// sentence.
		more(25);
		touch(pageView(), 14, 8, 200, 8, 300);
		App.pick(25);
		ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.length() > 0 && "Welcome to the sample WML site.".contains(copied));
		more(25);
		touch(pageView(), 14, 8, 200, 8, 300);
		App.pick(26); // share it
		Intent share = started(Intent.ACTION_SEND);
		assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains(copied));
		more(25);
		touch(pageView(), 14, 8, 200, 8, 300);
		App.pick(27); // search it
		// The expected query is the copy's first word, encoded in GB2312, followed by "+". A copy
		// of "Welcome to the" gives "echo?s=Welcome+". Only the start of the URL is compared.
		String query = site + "/echo?s=" + java.net.URLEncoder.encode(copied.trim().split(" ")[0], "GB2312") + "+";
		assertTrue(App.waitFor(() -> String.valueOf(PagePane.instance.getUrl()).startsWith(query), 10000));
	}

	@Test
	public void job10SharePageAndPageInfo() throws Exception {
		openBrowser();
		open("/index.wml", "Sample WML");
		// Held 800 ms below the text, which gives the page's menu. Entry 13 must show a dialog
		// with the page's title and URL, and entry 7 must share the URL. The dialog is dismissed
		// first, so the second menu is not behind it.
		touch(pageView(), 200, 300, 200, 300, 800); // below the text: the page's menu
		App.pick(13);
		assertTrue(shownText(), shownText().contains("Sample WML") && shownText().contains(site + "/index.wml"));
		ShadowDialog.getLatestDialog().dismiss();
		touch(pageView(), 200, 300, 200, 300, 800);
		App.pick(7);
		Intent share = started(Intent.ACTION_SEND);
		assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains(site + "/index.wml"));
	}

	@Test
	public void job11OrientationLock() throws Exception {
		openBrowser();
		open("/index.wml", "Sample WML");
		// Entry 34 toggles the lock: the first use locks portrait, the second unlocks, and after
		// the change to a landscape configuration it locks landscape.
		more(34);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.getRequestedOrientation());
		more(34);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, browser.getRequestedOrientation());
		android.content.res.Configuration landscape = new android.content.res.Configuration(browser.getResources().getConfiguration());
		landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape); // rotated, then locked there
		more(34);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
	}

	@Test
	public void job12BrightnessAndNightMode() throws Exception {
		openBrowser();
		App.tapTag(BrowserManager.getInstance().getView(), 0); // home
		more(28);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.SeekBar) dialog.findViewById(R.id.brightness_bar)).setProgress(50);
		// A seek value of 50 must give a window brightness of 80/255, about 0.314, while the
		// stored preference keeps the seek value 50 and not 80.
		assertEquals(80 / 255f, browser.getWindow().getAttributes().screenBrightness, 0.001);
		dialog.findViewById(R.id.night_mode).performClick();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals(50, browser.getSharedPreferences("brightness.pref", 0).getInt("brightness", -1));
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(browser).getBoolean("setting_theme_nightmode", false));
	}

	@Test
	public void job13ExitClearsTheChosenData() throws Exception {
		openBrowser();
		open("/index.wml", "Sample WML");
		// History must hold the visit first, so that clearing it on exit can be seen.
		assertFalse(unnamed.BrowserDatabase.historyItems.isEmpty());
		App.tapTag(BrowserManager.getInstance().getView(), 0); // home
		App.key(browser, KeyEvent.KEYCODE_BACK); // Back on the home screen asks to exit
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.CheckBox) dialog.findViewById(R.id.history)).setChecked(true);
		((android.widget.CheckBox) dialog.findViewById(R.id.cookie)).setChecked(true);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(browser::isFinishing, 5000));
		assertTrue(String.valueOf(unnamed.BrowserDatabase.historyItems), unnamed.BrowserDatabase.historyItems.isEmpty());
		android.content.SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(browser);
		// Besides clearing, the ticked boxes must be kept as preferences for the next exit.
		assertTrue(settings.getBoolean("no_history", false) && settings.getBoolean("clean_cookie", false)); // the next exit's choice
	}

	@Test
	public void job14UpdateCheckAtStartAndFromSettingsAndItsDownload() throws Exception {
		openBrowser(); // the first start's check gives the device its profile id; updates come from the next
		assertTrue(App.waitFor(() -> unnamed.UpdateSettings.profileId > 0, 8000));
		// The first activity is destroyed before the second launch, as when the app is closed and
		// started again.
		controller.pause().stop().destroy();
		App.launch();
		// The update check's DialogActivity is built from the intent the app asked for. Its dialog
		// must name version 2.1.0, and its positive button must start an install view of a
		// non-empty package archive.
		DialogActivity update = org.robolectric.Robolectric.buildActivity(DialogActivity.class, started(DialogActivity.class))
				.setup().get();
		App.idle(200);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shownText(), shownText().contains("2.1.0"));
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

		GoPreferences settings = SettingsTest.openSettings();
		// The settings entry must start the same dialog activity again.
		SettingsTest.tap(SettingsTest.screen(settings, "setting_check_update"), "setting_check_update");
		assertNotNull(started(DialogActivity.class));
	}

	/** The next activity the app asks for of that class, skipping others (the update dialog can come any time). */
	private static Intent started(Class<?> type) {
		// Implicit intents have no component, so a null component counts as no match instead of
		// failing.
		return started(next -> next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()));
	}

	/** The next activity the app asks for with that action, skipping others. */
	private static Intent started(String action) {
		return started(next -> action.equals(next.getAction()));
	}

	private static Intent started(java.util.function.Predicate<Intent> which) {
		// A one-element array, because the polling lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		assertTrue(App.waitFor(() -> {
			Intent next;
			// Each poll drains the queue until one intent matches. Intents that do not match are
			// taken off the queue for good, so a later started call never sees them. The assertion
			// fails after 8 seconds without a match.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (which.test(next)) {
					found[0] = next;
					return true;
				}
			}
			return false;
		}, 8000));
		return found[0];
	}

	@Test
	public void job15ViewModeFromAnotherScreen() throws Exception {
		openBrowser();
		App.tapTag(BrowserManager.getInstance().getView(), 0); // home
		App.tapTag(browser.findViewById(R.id.home_layout), 2); // bookmarks
		BookmarkActivity bookmarks = org.robolectric.Robolectric.buildActivity(BookmarkActivity.class, started(BookmarkActivity.class))
				.setup().get();
		// The bookmark screen is built from the intent the app started. Its state callback must
		// send an intent back to GoBrowser carrying viewmode 2. Delivering that intent through the
		// controller must load the page with the home layout no longer visible.
		bookmarks.onStateChanged(site + "/second.wml", true, true, 0, false); // what opening a bookmark does
		Intent back = started(GoBrowser.class);
		assertEquals(2, back.getIntExtra("viewmode", 0));
		controller.newIntent(back);
		assertTrue(App.waitFor(() -> App.shows("Second page"), 10000));
		assertTrue(browser.findViewById(R.id.home_layout).getVisibility() != View.VISIBLE);
	}

	@Test
	public void job16HelpAndAboutScreens() throws Exception {
		openBrowser();
		App.tapTag(BrowserManager.getInstance().getView(), 0); // home
		more(7);
		// Entry 7 on the home toolbar starts the help action, and the package manager must resolve
		// it to ImageViewActivity. The About entry in settings must resolve the same way.
		Intent help = started("com.pellanex.xbrowser.help");
		assertEquals("com.pellanex.xbrowser.help", help.getAction());
		assertEquals(ImageViewActivity.class.getName(), browser.getPackageManager().resolveActivity(help, 0).activityInfo.name);

		GoPreferences settings = SettingsTest.openSettings();
		SettingsTest.tap(SettingsTest.screen(settings, "setting_other_about"), "setting_other_about");
		Intent about = started("com.pellanex.xbrowser.about");
		assertEquals(ImageViewActivity.class.getName(), settings.getPackageManager().resolveActivity(about, 0).activityInfo.name);
		ImageViewActivity screen = org.robolectric.Robolectric.buildActivity(ImageViewActivity.class, about).setup().get();
		// About's check shows a progress dialog and must start DialogActivity.
		screen.findViewById(R.id.about_check_update).performClick(); // About's update check
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(started(DialogActivity.class));
		progress.dismiss(); // closed as Back does, so a late answer of the check finds it closed
	}
}
