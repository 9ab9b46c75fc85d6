/*
 * Drives the own page engine through GoBrowser with touches and key events and checks the layout
 * it builds: WML shown directly, XHTML through the transcoder, links, scrolling, collapsible
 * sections, WML tasks and timers, text selection, form fields and submits, and script events. open
 * closes all windows, views a URL on the test server and waits for a text; page, texts, segment,
 * element and button then read the current controller's layout items. tap, press, frames and
 * select turn layout positions into motion events on the page view, and the server's lastForm,
 * lastConvert, lastSubmit and lastJsEvent fields show what the engine sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.PageView;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.ui.PageEditView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;
import testutil.App;

import static org.robolectric.Shadows.shadowOf;

/** The own page engine's jobs (JOBS.md 17-22), reached from GoBrowser as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnginePageTest {
	/**
	 * Compared by exact ARGB value with each pixel of the drawn page; more than 20 matching pixels
	 * must appear.
	 */
	private static final int LINK_COLOUR = 0xff1873ce;

	/** Job 17: a WML page fetched directly is laid out, its links drawn in the link colour; a page whose URL holds a "|" opens too. */
	@Test
	public void wmlPageIsShown() throws Exception {
		open("/index.wml", "Welcome to the sample WML site.");
		TextSegment link = segment("Second page");
		// The link's href is resolved to an absolute URL on the same site.
		assertEquals(site("/second.wml"), link.getUrl());
		PageView view = PagePane.instance.getView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		assertTrue(count(bitmap, LINK_COLOUR) > 20);
		// The "/bar/" handler takes any path under it, so the request for a|b.wml arrives there.
		List<String> hits = App.serve("/bar/", App.WML, App.wml("Bar", "A page with a bar in its URL."));
		open("/bar/a|b.wml", "A page with a bar in its URL.");
		// The "|" goes out percent-encoded as %7C.
		assertEquals("GET /bar/a%7Cb.wml", hits.get(0));
	}

	/** Job 18: an XHTML page goes on to the transcoding server; its answer is parsed and shown. */
	@Test
	public void xhtmlPageIsShownThroughTheTranscoder() throws Exception {
		open("/index.xhtml", "Sample XHTML site");
		// The transcoder was asked to convert this page's URL.
		assertEquals(site("/index.xhtml"), App.stubs().transcoder.lastConvert.get("url"));
		assertEquals(site("/second.wml"), segment("link").getUrl());
	}

	/** Job 19: a tapped link is loaded; a wtai link dials; keys move the focus and follow the focused link. */
	@Test
	public void linksAreFollowedByTapAndKeys() throws Exception {
		GoBrowser browser = open("/index.wml", "Call us");
		tap(segment("Call us"));
		// A call link starts an activity with a tel: URL instead of loading a page.
		Intent dial = shadowOf(browser).getNextStartedActivity();
		assertEquals("tel:5550100", dial.getDataString());
		tap(segment("Second page"));
		assertTrue(App.waitFor(() -> texts().contains("This is the second page."), 8000));
		assertEquals(site("/second.wml"), PagePane.instance.getUrl());
		PageView view = PagePane.instance.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// Two D-pad downs from the top of the second page reach "Timer page".
		assertEquals("Timer page", ((TextSegment) page().getFocusedElement()).getText());
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(App.waitFor(() -> texts().contains("Waiting one second..."), 8000));
	}

	/** Job 19: a relative link on a page whose URL ends in "/" and has a query resolves against its folder. */
	@Test
	public void relativeLinkOfAPageWithAQueryResolvesAgainstItsFolder() throws Exception {
		App.serve("/q/", App.WML, App.wml("Q", "<a href=\"next.wml\">Next</a>"));
		open("/q/?a=1", "Next");
		// For "/q/?a=1" the query is dropped and next.wml joins the folder /q/.
		assertEquals(site("/q/next.wml"), segment("Next").getUrl());
	}

	/** Job 19: a long page scrolls by a drag and by the page-down and page-up buttons. */
	@Test
	public void longPageScrollsAndPages() throws Exception {
		GoBrowser browser = open("/long.wml", "Line 40 of a page longer than the screen.");
		PageView view = PagePane.instance.getView();
		assertTrue(page().getContentHeight() > view.getHeight());
		// zoomout pages down and zoomin pages up; the offset goes negative as the page scrolls
		// down.
		press(browser.findViewById(com.pellanex.xbrowser.R.id.zoomout));
		int down = page().getOffsetY();
		// A page down must move more than half the view, e.g. below -400 for an 800-pixel view.
		assertTrue("offset " + down, down < -view.getHeight() / 2);
		press(browser.findViewById(com.pellanex.xbrowser.R.id.zoomin));
		assertTrue(page().getOffsetY() + " after " + down, page().getOffsetY() > down + view.getHeight() / 2);
		long t = SystemClock.uptimeMillis();
		// A drag from y 300 up to y 100 lifts the content by 200 pixels, so the offset must end
		// below -100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 100, 0));
		App.idle(500);
		assertTrue("offset " + page().getOffsetY(), page().getOffsetY() < -100);
	}

	/** Presses and releases a toolbar button, as a finger does. */
	static void press(View button) {
		long t = SystemClock.uptimeMillis();
		// Down and up 100 ms apart; the frames between and after let the scroll run, which only
		// advances through computeScroll and draw.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		frames(100);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
		frames(800);
	}

	/** Draws the page view for ms milliseconds, as the display does while a scroll runs. */
	static void frames(long ms) {
		PageView view = PagePane.instance.getView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Wall-clock time, so ms is a real duration; each round computes the scroll, draws into
		// the bitmap and idles 20 ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			view.computeScroll();
			view.draw(new Canvas(bitmap));
			App.idle(20);
		}
	}

	/** Job 19: a collapsible section from the server opens when its header is tapped. */
	@Test
	public void collapsibleSectionOpens() throws Exception {
		open("/event.html", "Script events");
		float closed = page().getContentHeight();
		// The first RootItem is the section's header; its content is laid out only once it is
		// tapped.
		tap(element(RootItem.class, 0));
		assertTrue(page().getContentHeight() > closed);
	}

	/**
	 * Job 22: a card's onenterforward is followed; a timer fires its ontimer URL with $(who) set
	 * by setvar; a refresh anchor reloads, a prev anchor goes back.
	 */
	@Test
	public void wmlTasksAndVariablesRun() throws Exception {
		open("/enter.wml", "This is the second page.");
		// Cleared so the check below can only see the timer's request.
		stubs().lastForm = null;
		tap(segment("Timer page"));
		assertTrue(App.waitFor(() -> texts().contains("who = timer"), 8000));
		// The timer's GET carries the value setvar gave $(who).
		assertEquals("GET who=timer", stubs().lastForm);
		open("/index.wml", "Form card");
		tap(segment("Form card"));
		assertTrue(App.waitFor(() -> texts().contains("Reload"), 8000));
		TextSegment reload = segment("Reload");
		tap(reload);
		// A reload lays the page out again, so a new "Reload" segment replaces the tapped one.
		assertTrue(App.waitFor(() -> texts().contains("Reload") && segment("Reload") != reload, 8000));
		tap(segment("Back"));
		assertTrue(App.waitFor(() -> site("/index.wml").equals(PagePane.instance.getUrl()), 8000));
		assertTrue(texts().contains("Welcome to the sample WML site."));
	}

	/** Job 22: a card's timer ends when the user follows a link before it fires. */
	@Test
	public void aLeftCardsTimerDoesNotFire() throws Exception {
		List<String> fired = App.serve("/left/fired", App.WML, App.wml("Fired", "timer fired"));
		// WML timer values are tenths of a second, so this timer would fire after 0.9 s.
		App.serve("/left/timer", App.WML, "<?xml version=\"1.0\"?><wml><card id=\"c\" title=\"T\" ontimer=\"/left/fired\">"
				+ "<timer value=\"9\"/><p><a href=\"/left/other\">Other</a></p></card></wml>");
		App.serve("/left/other", App.WML, App.wml("Other", "stayed"));
		App.serve("/left/start", App.WML, App.wml("Start", "<a href=\"/left/timer\">Timer</a>"));
		open("/left/start", "Timer");
		tap(segment("Timer"));
		assertTrue(App.waitFor(() -> texts().contains("Other"), 8000));
		tap(segment("Other"));
		assertTrue(App.waitFor(() -> texts().contains("stayed"), 8000));
		// 2.5 s is well past the timer, yet the fired page must get no request.
		App.idle(2500);
		assertEquals(0, fired.size());
		assertTrue(texts().toString(), texts().contains("stayed"));
	}

	/** Job 9: More -> Copy text, a drag from the left margin to the right margin of a line selects the line. */
	@Test
	public void aDragFromMarginToMarginSelectsTheLine() throws Exception {
		App.serve("/select/line", App.WML, App.wml("Line", "Copy this line"));
		open("/select/line", "Copy this line");
		// Turns on Copy text through the More menu.
		App.more(com.pellanex.xbrowser.BrowserManager.getInstance().getView(), 25);
		PageView view = PagePane.instance.getView();
		TextSegment line = segment("Copy this line");
		// Half the last row's height is taken off its offsetY and the page's scroll offset added,
		// giving the row's middle on the view.
		float y = line.lastNode.offsetY - line.lastNode.height / 2 + page().getOffsetY();
		frames(100);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		// First to just inside the line's end, then to the last pixel column of the view.
		float[] xs = {line.left + line.width - 2, view.getWidth() - 1}; // over the line's end to the margin
		for (int i = 0; i < 2; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 100, MotionEvent.ACTION_MOVE, xs[i], y, 0));
			frames(100);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, xs[1], y, 0));
		// The selection holds the whole line and nothing more.
		assertEquals("Copy this line", page().getSelectionText());
	}

	/** Job 9: a drag up from the second line to the first selects what the same drag down selects. */
	@Test
	public void aDragUpSelectsWhatTheDragDownSelects() throws Exception {
		App.serve("/select/two", App.WML, App.wml("Two", "Alpha beta gamma<br/>Delta epsilon zeta"));
		open("/select/two", "Delta epsilon zeta");
		TextSegment a = segment("Alpha beta gamma"), b = segment("Delta epsilon zeta");
		// A quarter into the first line and three quarters into the second, each at its row's
		// middle.
		float xa = a.left + a.width / 4, ya = middle(a.lastNode), xb = b.left + b.width * 3 / 4, yb = middle(b.lastNode);
		String down = select(xa, ya, xb, yb);
		// Opened again, so the reverse drag starts with no selection.
		open("/select/two", "Delta epsilon zeta");
		String up = select(xb, yb, xa, ya);
		assertTrue(down, down.length() > 4);
		// The selection must not depend on the drag's direction.
		assertEquals(down, up);
	}

	/** Job 9: a drag on the middle line of a wrapped text out to the right margin ends at that line's end. */
	@Test
	public void aDragToTheMarginOfAMiddleLineEndsThere() throws Exception {
		String words = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen"
				+ " seventeen eighteen nineteen twenty twentyone twentytwo twentythree twentyfour twentyfive twentysix twentyseven twentyeight";
		App.serve("/select/long", App.WML, App.wml("Long", words));
		open("/select/long", words);
		// The row that follows the segment's lastNode in page().rows.
		float y = middle((TabPosition) page().rows.get(page().rows.indexOf(segment(words).lastNode) + 1));
		int width = PagePane.instance.getView().getWidth();
		String selected = select(width / 4, y, width - 1, y);
		// The selection ends with that row, before the words of the last row.
		assertTrue(selected, selected.length() > 4 && !selected.contains("twentyeight")); // the last line is not reached
	}

	/** The y on the page view of the middle of a row. */
	static float middle(TabPosition row) {
		// E.g. a row at offsetY 120 and height 20 on a page scrolled to -40 has its middle at 120
		// - 10 - 40 = 70.
		return row.offsetY - row.height / 2 + page().getOffsetY();
	}

	/** Turns on More -> Copy text and drags a finger over the page from (x1, y1) to (x2, y2); returns the selected text. */
	static String select(float x1, float y1, float x2, float y2) {
		App.more(com.pellanex.xbrowser.BrowserManager.getInstance().getView(), 25);
		PageView view = PagePane.instance.getView();
		// A frame is drawn in selection mode before the finger goes down.
		frames(100);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
		frames(100);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y2, 0));
		return page().getSelectionText();
	}

	/**
	 * Job 20 (direct): a text and a password field edited in place, a select changed, the WML form
	 * sent by GET and by POST with the typed values; prev goes back.
	 */
	@Test
	public void wmlFormIsSentByGetAndPost() throws Exception {
		GoBrowser browser = open("/form.wml", "Send by GET");
		type(browser, "name", "Ann Lee");
		tap(element(SelectControl.class, 0));
		// The select opens a choice dialog; item 1 is picked and confirmed with the positive
		// button.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(300);
		tap(segment("Send by GET"));
		assertTrue(App.waitFor(() -> texts().contains("colour = blue"), 8000));
		// The space in the typed name is sent as "+", as form encoding does.
		assertEquals("GET name=Ann+Lee&colour=blue", stubs().lastForm);
		browser = open("/form.wml", "Send by POST");
		type(browser, "name", "Bo");
		type(browser, "pw", "s3cret");
		tap(segment("Send by POST"));
		assertTrue(App.waitFor(() -> texts().contains("pw = s3cret"), 8000));
		assertEquals("POST name=Bo&pw=s3cret", stubs().lastForm);
	}

	/** Job 20: a password field's value from the page is drawn as one * per character, never in clear. */
	@Test
	public void aPasswordValueIsDrawnMasked() throws Exception {
		App.serve("/form/pw", App.WML, App.wml("Pw", "Secret: <input type=\"password\" name=\"pw\" value=\"s3cret\"/>"));
		open("/form/pw", "Secret:");
		List<String> drawn = new ArrayList<>();
		PageView view = PagePane.instance.getView();
		// A Canvas that records each string drawn instead of painting it.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				drawn.add(text);
			}
		});
		// "******": one star for each of the six characters of "s3cret".
		assertTrue(drawn.toString(), drawn.contains("******") && !drawn.contains("s3cret"));
	}

	/** Job 20: a select option's relative onpick link, with links set to open in a new window, opens there resolved against the page. */
	@Test
	public void anOnpickLinkOpensResolvedInANewWindow() throws Exception {
		App.serve("/picknext.wml", App.WML, App.wml("Picked", "picked page"));
		App.serve("/pickstart.wml", App.WML, App.wml("Pick", "Go: <select name=\"s\"><option value=\"a\">Stay</option>"
				+ "<option value=\"b\" onpick=\"picknext.wml\">Next</option></select>"));
		open("/pickstart.wml", "Go:");
		// A static setting, reset in finally so later tests open links in place.
		UserInfo.openInNewWindow = true;
		try {
			tap(element(SelectControl.class, 0));
			AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(choice).clickOnItem(1);
			choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The relative onpick resolves to /picknext.wml, and the page opens as a second
			// window.
			assertTrue(App.waitFor(() -> site("/picknext.wml").equals(PagePane.instance.getUrl()), 8000));
			assertEquals(2, PagePane.instance.size());
		} finally {
			UserInfo.openInNewWindow = false;
		}
	}

	/**
	 * Job 20 (through the server): an XHTML form's fields edited and changed, sent by GET and by
	 * POST through submit.cgi, which passes the typed values on to the site.
	 */
	@Test
	public void xhtmlFormIsSentThroughTheTranscoder() throws Exception {
		GoBrowser browser = open("/index.xhtml", "Sample XHTML site");
		type(browser, "q", "wap pages");
		tap(button("Search"));
		assertTrue(App.waitFor(() -> texts().contains("from = sample"), 8000));
		// submit.cgi passes on every field, including the hidden "from" and the button's name and
		// value.
		assertEquals("GET q=wap+pages&from=sample&submit=Search", stubs().lastForm);
		assertEquals("get", stubs().transcoder.lastSubmit.get("method"));
		browser = open("/index.xhtml", "Sample XHTML site");
		type(browser, "user", "ann");
		type(browser, "pw", "pw1");
		tap(element(SelectControl.class, 0));
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(0);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first check box and the second tab item, which the POST expects as news=yes and
		// plan=b.
		tap(element(CheckBox2.class, 0));
		tap(element(TabItem.class, 1));
		tap(button("Send"));
		assertTrue(App.waitFor(() -> texts().contains("user = ann"), 8000));
		assertEquals("POST user=ann&pw=pw1&size=s&news=yes&plan=b&submit=Send", stubs().lastForm);
		assertEquals("post", stubs().transcoder.lastSubmit.get("method"));
	}

	/** Job 21: a select with an onchange script sends the event to jsevent.cgi; the answer is shown. */
	@Test
	public void scriptEventIsRenderedByTheServer() throws Exception {
		open("/event.html", "Script events");
		PageController before = page();
		tap(element(SelectControl.class, 0));
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(() -> stubs().transcoder.lastJsEvent != null, 8000));
		// The event data is a query string; xevttgt names the control that changed, and the other
		// fields carry the form's current values.
		Map<String, String> event = StubServer.params(stubs().transcoder.lastJsEvent.get("jsdata"));
		assertEquals("city", event.get("xevttgt"));
		assertEquals("sh", event.get("city"));
		assertEquals("first text", event.get("more"));
		// The server's answer comes as a new controller, and its select keeps the picked value.
		assertTrue(App.waitFor(() -> page() != before && texts().contains("Script events"), 8000));
		assertEquals("sh", element(SelectControl.class, 0).getValue());
	}

	static TextItem button(String text) {
		for (Object el : page().layoutItems) {
			if (el instanceof TextItem && text.equals(((TextItem) el).getText())) return (TextItem) el;
		}
		throw new AssertionError("no button " + text + " in " + texts());
	}

	/** Taps the named text field, types into the edit view laid over it and closes it with Back. */
	static void type(GoBrowser browser, String name, String text) {
		TextElement field = null;
		for (Object el : page().layoutItems) {
			// No break, so the last field with that name is taken.
			if (el instanceof TextElement && name.equals(((TextElement) el).getUrl2())) field = (TextElement) el;
		}
		tap(field);
		PageEditView edit = App.find(browser.getWindow().getDecorView(), PageEditView.class);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText(text);
		// Back closes the edit view and writes its text into the field.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(text, field.getFullText());
	}

	static <T> T element(Class<T> type, int index) {
		for (Object el : page().layoutItems) {
			// index counts down through matches, so index 1 returns the second instance of type.
			if (type.isInstance(el) && index-- == 0) return type.cast(el);
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + texts());
	}

	/** Taps the element's middle on the page view, as a finger does. */
	static void tap(LayoutElement el) {
		PageView view = PagePane.instance.getView();
		// Four pixels in from the element's left, at its last row's middle, by the same formula as
		// middle.
		float x = el.left + 4, y = el.lastNode.offsetY - el.lastNode.height / 2 + page().getOffsetY();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The 500 ms idle lets the tap's action run before the caller checks.
		App.idle(500);
	}

	static String site(String path) {
		return "http://" + stubs().host() + path;
	}

	static StubServer stubs() {
		// Wraps the checked exception, so lambdas and helpers without a throws clause can call it.
		try {
			return App.stubs();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the stand-in site's path by ACTION_VIEW and waits until the page shows the text. */
	static GoBrowser open(String path, String text) throws Exception {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.IntBuffer.allocate(1));
		String url = site(path);
		// Each open starts with a single window.
		App.closeWindows();
		GoBrowser browser = App.view(url).get();
		// Up to 8 s; on failure the message lists the texts laid out.
		assertTrue(texts().toString(), App.waitFor(() -> texts().contains(text), 8000));
		return browser;
	}

	static PageController page() {
		PageController2 c = PagePane.instance.getCurrentController();
		// null before any window has a controller.
		return c == null ? null : c.getBrowserState();
	}

	static List<String> texts() {
		List<String> texts = new ArrayList<>();
		PageController page = page();
		if (page != null) {
			// Walks a copy of layoutItems, so a change to the live list during the walk does not
			// reach the loop.
			for (Object el : new ArrayList<Object>(page.layoutItems)) {
				if (el instanceof TextSegment) texts.add(((TextSegment) el).getText());
			}
		}
		return texts;
	}

	static TextSegment segment(String text) {
		for (Object el : page().layoutItems) {
			if (el instanceof TextSegment && text.equals(((TextSegment) el).getText())) return (TextSegment) el;
		}
		throw new AssertionError("no " + text + " in " + texts());
	}

	static int count(Bitmap bitmap, int colour) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Exact ARGB equality, so blended edge pixels are not counted.
				if (bitmap.getPixel(x, y) == colour) n++;
			}
		}
		return n;
	}
}
