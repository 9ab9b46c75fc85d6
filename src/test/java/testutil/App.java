/*
 * Test helpers that run the app under Robolectric against a local HTTP server and drive it as a
 * user or the system would. stubs, answer and serve register handlers on one shared server, while
 * pointAt copies its address into both the saved preferences and the static UserInfo host fields.
 * launch, view and follow build activities, and the tap, key and pick helpers act on their views.
 * Every helper that sets off work then calls idle, which alternates main-looper passes with real
 * sleeps so the app's background threads can finish. wifi and started keep the app's start thread
 * from racing the network state a test sets.
 */
package testutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.GoBrowser;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

import stubs.StubServer;
import unnamed.BrowserDatabase;

/** Shared by the tests: the stand-in servers, the app's host settings pointed at them, and GoBrowser started as the launcher does. */
public final class App {
	/**
	 * Created once and kept in a static, so every test in the JVM shares one server and every
	 * context already registered on it.
	 */
	private static StubServer stubs;

	private App() {
	}

	/** The stand-in servers (one per test JVM), with every host setting of the app pointed at them and the device on Wi-Fi. */
	public static StubServer stubs() throws Exception {
		if (stubs == null) {
			stubs = new StubServer(0);
		}
		// Runs on every call, not only the first, so host settings a test changed are put back
		// each time a helper asks for the server.
		pointAt(stubs.host());
		return stubs;
	}

	private static int answers;

	/** A host ("127.0.0.1:port/aN") under which the stand-in server answers any path with body; for rule tests of parsers. */
	public static String answer(byte[] body) throws Exception {
		// The counter gives each answer its own path, /a1, /a2 and so on, so earlier answers keep
		// serving their own bodies.
		String prefix = "/a" + (++answers);
		stubs().server.createContext(prefix, exchange -> {
			// The body length is given up front, so the client gets a fixed-length reply rather
			// than a chunked one.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// The result has no scheme; callers store it where the app expects a bare host.
		return stubs.host() + prefix;
	}

	/** Every host setting of the app pointed at host ("127.0.0.1:port"), and the device on Wi-Fi. */
	public static void pointAt(String host) {
		// commit writes synchronously, so the preferences already hold the host when the next line
		// runs.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("setting_proxy_host", host)
				.putString("setting_profile_host", host).putString("setting_news_host", host)
				.putString("setting_thumb_host", host).putString("setting_weather_host", host)
				.putString("setting_sync_host", host).putString("setting_search_host", host).commit();
		// Both the preferences and the static UserInfo fields are set, so the host is in place
		// whichever of the two the app reads.
		UserInfo.proxyHost = UserInfo.zglHost = UserInfo.zyHost = host;
		UserInfo.newsHost = UserInfo.thumbHost = UserInfo.weatherHost = UserInfo.syncHost = UserInfo.searchHost = host;
		wifi();
	}

	/** Puts the device on a connected Wi-Fi network and tells the app, as the system does. */
	public static void wifi() {
		started(); // the app's start worker reads the network once; it must not overwrite what the broadcast below tells
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available Wi-Fi info; making it active changes only what
		// ConnectivityManager returns, so the broadcast below is what makes the app look again.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Gives the app's receiver main-looper time to handle the broadcast before the test goes
		// on.
		idle(200);
	}

	/** Waits for the app's start worker, which reads the network once and registers the receiver that the app's end unregisters. */
	public static void started() {
		// The start worker is found among all live threads by its class; if it has already ended,
		// nothing matches and nothing waits.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker instanceof unnamed.AppStartThread) {
				try {
					// At most 10 seconds per worker, so a stuck worker slows the test but does not
					// hang it.
					worker.join(10000);
				} catch (InterruptedException e) {
					// The flag is set again so the caller can still see it; a later join in this
					// loop then throws at once instead of waiting.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** GoBrowser started from the launcher intent. */
	public static ActivityController<GoBrowser> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return start(intent);
	}

	/** GoBrowser started by another app with ACTION_VIEW and the URL. */
	public static ActivityController<GoBrowser> view(String url) {
		return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static ActivityController<GoBrowser> start(Intent intent) {
		intent.setClassName(context(), GoBrowser.class.getName());
		// setup takes the activity through create, start, resume and visible in one call.
		ActivityController<GoBrowser> controller = Robolectric.buildActivity(GoBrowser.class, intent).setup();
		// 300 ms lets the activity's first work, including its network threads, get going before
		// the caller looks.
		idle(300);
		return controller;
	}

	/** What a new process starts with: the database's in-memory caches dropped and go.db read again, as GoApplication does. */
	public static void restart() {
		// The in-memory caches are emptied before init, so afterwards they hold only what init
		// read from go.db.
		BrowserDatabase.rootFolder.clearItems(false);
		BookmarkActivity$BookmarkFolder.modified = false;
		BrowserDatabase.historyItems.clear();
		BrowserDatabase.recentItems.clear();
		BrowserDatabase.shortcuts = null;
		BrowserDatabase.init(context());
	}

	/** Closes windows until one is left, as the user does with the window bar's close (the process may have had more). */
	public static void oneWindow() {
		com.pellanex.xbrowser.BrowserManager bm = com.pellanex.xbrowser.BrowserManager.getInstance();
		// Each setLevel with the current index has to remove a window, or this loop never ends;
		// with no BrowserManager nothing is closed.
		while (bm != null && com.alnora.gobrowser.webpage.PagePane.instance.size() > 1) {
			bm.setLevel(com.alnora.gobrowser.webpage.PagePane.instance.getCurrentIndex());
		}
		idle(50);
	}

	/** Clicks the view under root whose tag is the given value (toolbar buttons carry their action ids as tags). */
	public static void tapTag(View root, Object tag) {
		View button = root.findViewWithTag(tag);
		if (button == null) {
			throw new AssertionError("no view tagged " + tag);
		}
		button.performClick();
		idle(100);
	}

	/** The first view of that class under root, depth first; null if none. */
	public static <V extends View> V find(View root, Class<V> type) {
		// The root itself is checked first, then its children in order, so the first match of a
		// pre-order walk wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				V found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Starts the activity that from asked for last, which must be of the given class, as the system does. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Starts of DialogActivity are skipped unless that is the class asked for, so a dialog
		// raised in the meantime does not fail the check.
		while (next != null && type != com.pellanex.xbrowser.DialogActivity.class
				&& com.pellanex.xbrowser.DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(from).getNextStartedActivity(); // the update check's dialog can come any time
		}
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
		}
		// The activity is built from the recorded intent, so it gets the data and extras its
		// starter put in.
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle(100);
		return activity;
	}

	/** Closes every browser window a test before left open (the windows live as long as the process), as the user closes them. */
	public static void closeWindows() {
		com.alnora.gobrowser.webpage.PagePane pane = com.alnora.gobrowser.webpage.PagePane.instance;
		if (com.pellanex.xbrowser.BrowserManager.getActivity() == null) {
			launch();
		}
		// Keeps closing until exactly one window is left and its item type is 3; launching first
		// makes sure there is a BrowserManager to do the closing.
		while (pane.size() > 1 || pane.getItemType(0) != 3) {
			com.pellanex.xbrowser.BrowserManager.getInstance().setLevel(pane.getCurrentIndex());
		}
		idle(100);
	}

	/** Types the URL into the browser screen's URL bar and presses Enter, as the user does. */
	public static void go(String url) {
		com.pellanex.xbrowser.ui.SuggestionEditText input = com.pellanex.xbrowser.BrowserManager
				.getUrlInput(com.pellanex.xbrowser.BrowserManager.getInstance());
		// Focus comes first, so the Enter key lands in the URL bar.
		input.requestFocus();
		input.setText(url);
		enter(input);
	}

	/** Presses Enter in the view. */
	public static void enter(View input) {
		// Both press and release are sent, so a handler acting on either one sees the key; enter
		// does not idle, so callers wait themselves.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Presses and releases the key on the activity, as the user does. */
	public static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(100);
	}

	/** Taps the grid's entry whose id is the action, as the menus and the long-press menus show them. */
	public static void pick(GridView grid, int action) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Entries are matched by adapter item id rather than position, so the action value
			// alone picks the entry.
			if (grid.getAdapter().getItemId(i) == action) {
				// The matched id is passed as the click's id, so the listener gets the same action
				// value as from a real tap.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, action);
				idle(200);
				return;
			}
		}
		throw new AssertionError("no menu entry " + action);
	}

	/** Taps the entry of that action in the menu dialog shown last (a long-press menu). */
	public static void pick(int action) {
		pick(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class), action);
	}

	/** Opens the "more" popup of the toolbar under root and taps the entry of that action. */
	public static void more(View root, int action) {
		// Tag 100 is the toolbar's "more" button; the popup it opens is then searched for its
		// grid.
		tapTag(root, 100);
		pick(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), GridView.class), action);
	}

	/** Taps the file manager's row of the file with this name. */
	public static void pickFile(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is taken as a File, and only its last name part is compared.
			if (name.equals(((File) list.getAdapter().getItem(i)).getName())) {
				// The click passes no view and the position as id; unlike the other helpers this
				// one does not idle afterwards.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no file " + name);
	}

	public static final String WML = "text/vnd.wap.wml; charset=utf-8";

	/** A one-card WML page with that title and body. */
	public static String wml(String title, String body) {
		// Title and body are put in as given, without escaping, so callers must not pass markup
		// characters they do not mean.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><wml><card id=\"c\" title=\"" + title + "\"><p>" + body + "</p></card></wml>";
	}

	/** True when the current window shows a page with that title. */
	public static boolean shows(String title) {
		return title.equals(com.alnora.gobrowser.webpage.PagePane.instance.getTitle())
				&& !com.alnora.gobrowser.webpage.PagePane.instance.isEmptyPage();
	}

	/** True when the current window shows a page with that title and its load has ended, the page cache written (state 5, no loader left). */
	public static boolean loaded(String title) {
		unnamed.PageController2 controller = com.alnora.gobrowser.webpage.PagePane.instance.getCurrentController();
		return shows(title) && controller.getBrowserState().loadState == 5 && controller.pageRequest == null;
	}

	/**
	 * Serves body at path of the stand-ins' server, with the given content type and extra headers (name, value, ...);
	 * the returned list records each request as "METHOD uri" plus " Cookie: ..." when one was sent.
	 */
	public static java.util.List<String> serve(String path, String type, String body, String... headers) throws Exception {
		// The text is encoded as UTF-8, and the byte version serves it.
		return serve(path, type, body.getBytes("UTF-8"), headers);
	}

	/**
	 * Unlike answer, this calls stubs only while no server exists, so host settings a test changed
	 * afterwards are left as they are.
	 */
	public static java.util.List<String> serve(String path, String type, byte[] bytes, String... headers) throws Exception {
		// A copy-on-write list, because the server's handler thread adds to it while the test
		// thread reads it.
		java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
		(stubs == null ? stubs() : stubs).server.createContext(path, ex -> {
			// Only the first Cookie header is recorded.
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (cookie == null ? "" : " Cookie: " + cookie));
			ex.getResponseHeaders().set("Content-Type", type);
			// Headers come in name and value pairs; a trailing name with no value is ignored
			// because the loop needs i + 1 in range, and add keeps repeated names such as two
			// Set-Cookie headers.
			for (int i = 0; i + 1 < headers.length; i += 2) {
				ex.getResponseHeaders().add(headers[i], headers[i + 1]);
			}
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		return requests;
	}

	/** Runs the main looper for about ms milliseconds, letting the app's own threads work meanwhile. */
	public static void idle(long ms) {
		// The loop body runs at least once, so idle(0) still makes one looper pass and one 10 ms
		// sleep.
		long end = System.currentTimeMillis() + ms;
		do {
			// Each pass runs tasks due within 20 ms of looper time, then sleeps 10 ms of real time
			// for the app's other threads, so idle(100) makes at most about ten passes.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; false after ms milliseconds. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any waiting, so one that already holds returns true at
		// once; each failed check costs idle(50), so the real wait can pass ms by up to that step.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(50);
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored rather than dropped, so the caller's loop can still
			// see it.
			Thread.currentThread().interrupt();
		}
	}
}
