/*
 * Drives whole downloads through the app as a user starts them: a link followed with the own
 * engine, a long-press menu entry, a WebView download listener with the save prompt, and a stopped
 * download resumed after the in-memory lists are rebuilt. freshDownloads resets the shared static
 * state before each test, open mounts the card and shows a page, and finished polls the completed
 * list and hands back the written file for a byte compare against SAMPLE. slowFile adds a handler
 * to the shared HTTP server, and the tests read and steer its requests, pace and stall point
 * through ranges, pauseMs and stallAt.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.PageView;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.EditTextActivity;
import com.pellanex.xbrowser.FileManagerActivity;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.App;

/** Job 36: a file downloaded from a page, by each way a page hands one over (job 38: its folder picked). */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Loaded once per class; if the file can't be read this is null, and every byte compare
	 * against it then fails.
	 */
	public static final byte[] SAMPLE = read(new File("stubs/sites/files/sample.bin"));

	public static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			// Any failure, a missing file included, gives null instead of an exception.
			return null;
		}
	}

	/** Ranges asked of the file served by slowFile, as "from-to"; "" for a request without Range. */
	public static final java.util.List<String> ranges = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Pause between the 2 KB pieces slowFile sends. */
	public static volatile int pauseMs;
	/** While 0 or more, slowFile holds back the bytes from this position on. */
	public static volatile int stallAt = -1;

	/**
	 * The sample file at path, sent in 2 KB pieces pauseMs apart; with Range honoured (206 and Content-Range) or,
	 * when honourRange is false, always whole with 200, as some servers do. Returns its URL.
	 */
	public static String slowFile(String path, boolean honourRange) throws Exception {
		// The handler runs on the server's threads, which is why ranges is a copy-on-write list
		// and pauseMs and stallAt are volatile.
		App.stubs().server.createContext(path, ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = 0, to = SAMPLE.length - 1;
			if (range != null && honourRange) {
				// substring(6) drops "bytes=", so "bytes=68267-136533" gives from 68267 and to
				// min(last index, 136533).
				String[] fromTo = range.substring(6).split("-");
				from = Integer.parseInt(fromTo[0]);
				to = Math.min(to, Integer.parseInt(fromTo[1]));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + SAMPLE.length);
			}
			// Recorded even when honourRange is false, so a test sees that a range was asked
			// although the whole file went out.
			ranges.add(range == null ? "" : range.substring(6));
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// The length is fixed before the body as to - from + 1: "0-0" sends one byte with 206,
			// and a request without Range, or with Range ignored, sends the whole file with 200.
			ex.sendResponseHeaders(range != null && honourRange ? 206 : 200, to - from + 1);
			try (java.io.OutputStream out = ex.getResponseBody()) {
				// The last piece is cut by the min: for 136534-204799 the piece starting at 204118
				// sends 682 bytes.
				for (int at = from; at <= to; at += 2048) {
					// Polls every 10 ms while a piece starts at or past stallAt, so a piece
					// starting just below it still goes out whole.
					while (stallAt >= 0 && at >= stallAt) {
						Thread.sleep(10);
					}
					out.write(SAMPLE, at, Math.min(2048, to + 1 - at));
					out.flush();
					Thread.sleep(pauseMs);
				}
			} catch (Exception e) {
				// the app hung up
			}
		});
		return "http://" + App.stubs().host() + path;
	}

	/** The device with a card mounted, told to the app as the system does. */
	public static void sdcard() {
		// The shadow state answers storage queries, the broadcast reaches receivers waiting for a
		// card, and the 100 ms idle lets them run first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		App.idle(100);
	}

	/** A new process: no downloads in memory yet (GoApplication reads them from the database), settings as installed. */
	@Before
	public void freshProcess() {
		freshDownloads();
	}

	public static void freshDownloads() {
		// Also called mid-test to mimic a restart: only the in-memory lists go, the stored rows
		// stay.
		DownloadManager.instance.activeTasks.clear();
		DownloadManager.instance.completedTasks.clear();
		ranges.clear();
		pauseMs = 0;
		stallAt = -1;
		UserInfo.downloadSetting.threadCount = 2;
		UserInfo.downloadSetting.hintEnabled = false;
	}

	/** A card in, browsing set to the own engine (1) or WebView (0), GoBrowser opened on the page by a link from another app. */
	public static GoBrowser open(int browseMode, String path) throws Exception {
		String url = "http://" + App.stubs().host() + path;
		// Written both to the saved preference and to UserInfo, so the stored setting and the
		// value the running code reads agree.
		android.preference.PreferenceManager.getDefaultSharedPreferences(App.context()).edit()
				.putString("setting_browse_mode", "" + browseMode).commit();
		UserInfo.browseMode = browseMode;
		sdcard();
		GoBrowser browser = App.view(url).get();
		// Waits up to 5 s until the page pane shows exactly this URL.
		App.waitFor(() -> url.equals(PagePane.instance.getUrl()), 5000);
		return browser;
	}

	/** Waits until the download of url has finished and returns the file it wrote. */
	public static File finished(String url) {
		// Polls up to 10 s, then looks up again so a failed assert can name the latest toast,
		// which tells why.
		App.waitFor(() -> task(DownloadManager.instance.getCompletedTasks(), url) != null, 10000);
		DownloadTask task = task(DownloadManager.instance.getCompletedTasks(), url);
		assertNotNull("finished download of " + url + ": " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), task);
		return new File(task.getDirectory(), task.getFileName());
	}

	/**
	 * Casts each entry of the raw list; returns the first task whose URL equals url, or null.
	 */
	public static DownloadTask task(java.util.List tasks, String url) {
		for (Object o : tasks) {
			if (((DownloadTask) o).getUrl().equals(url)) {
				return (DownloadTask) o;
			}
		}
		return null;
	}

	/** Moves the own engine's focus with the D-pad down to the link whose text ends so. */
	public static PageView focusLink(GoBrowser browser, String end) {
		PageView view = App.find(browser.getWindow().getDecorView(), PageView.class);
		// At most 12 D-pad presses, each followed by 50 ms so the focus has moved before the next
		// check.
		for (int i = 0; i < 12; i++) {
			LayoutElement element = PageView.getContent(view).getFocusedElement();
			// A focused text item matches by its text, anything else by the focused URL, which may
			// be null.
			String focused = element instanceof TextItem ? ((TextItem) element).getText() : PageView.getContent(view).getFocusedUrl();
			if (focused != null && focused.endsWith(end)) {
				return view;
			}
			view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			App.idle(50);
		}
		throw new AssertionError("no link to " + end);
	}

	@Test
	public void ownEngineLinkToAFileSavesItInTheDownloadFolder() throws Exception {
		GoBrowser browser = open(1, "/index.wml");
		PageView view = focusLink(browser, "sample.bin");
		// Center follows the focused link; a file link starts a download instead of a page load.
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		File file = finished("http://" + App.stubs().host() + "/files/sample.bin");
		assertEquals(new File(UserInfo.downloadSetting.path, "sample.bin"), file);
		assertArrayEquals(SAMPLE, read(file));
	}

	@Test
	public void longPressMenuDownloadsTheLink() throws Exception {
		GoBrowser browser = open(1, "/index.wml");
		PageView.getContent(focusLink(browser, "sample.bin")).longPress(0, 0);
		// Index 3 of the shown menu is the entry this test expects to download the link.
		App.pick(3);
		assertArrayEquals(SAMPLE, read(finished("http://" + App.stubs().host() + "/files/sample.bin")));
	}

	@Test
	public void webViewDownloadAsksWhereToSaveWhenThePromptIsOn() throws Exception {
		GoBrowser browser = open(0, "/event.html");
		android.preference.PreferenceManager.getDefaultSharedPreferences(browser).edit().putBoolean("setting_download_hint", true)
				.commit();
		UserInfo.downloadSetting.hintEnabled = true;
		WebView webView = App.find(browser.getWindow().getDecorView(), WebView.class);
		String url = "http://" + App.stubs().host() + "/files/sample.bin";
		// Calls the WebView's listener directly with an attachment disposition, as a page handing
		// over a file would.
		shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=sample.bin",
				"application/octet-stream", SAMPLE.length);
		App.idle(100);
		// Results between activities are passed by hand with receiveResult, so each started intent
		// is kept here.
		Intent asked = shadowOf(browser).peekNextStartedActivityForResult().intent;
		EditTextActivity prompt = App.follow(browser, EditTextActivity.class);
		File folder = new File(UserInfo.downloadSetting.path, "chosen");
		// Made before the picker lists the download folder, so "chosen" can be picked.
		folder.mkdirs();
		((TextView) prompt.findViewById(R.id.et1)).setText("mine.bin");
		prompt.findViewById(R.id.et4).performClick();
		Intent pick = shadowOf(prompt).peekNextStartedActivityForResult().intent;
		FileManagerActivity files = App.follow(prompt, FileManagerActivity.class);
		App.pickFile((ListView) files.findViewById(R.id.filemanager_list), "chosen");
		files.findViewById(R.id.filemanager_btn_1).performClick();
		shadowOf(prompt).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		prompt.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
		shadowOf(browser).receiveResult(asked, Activity.RESULT_OK,
				shadowOf(prompt).getResultIntent());
		File file = finished(url);
		assertEquals(new File(folder, "mine.bin"), file);
		assertArrayEquals(SAMPLE, read(file));
	}

	@Test
	public void interruptedDownloadGoesOnFromItsStoredSegmentsAfterARestart() throws Exception {
		App.stubs();
		GoBrowser browser = App.launch().get();
		sdcard();
		// With two threads the split is at SAMPLE.length / 2: segment 1 finishes, and in segment 2
		// the piece starting at 149504 still goes out while the one at 151552 is held.
		stallAt = 150000;
		String url = slowFile("/slow/resume.bin", true);
		DownloadManager.instance.download(browser, null, url, null, null);
		WidgetDao rows = new WidgetDao(browser);
		DownloadTask task = (DownloadTask) DownloadManager.instance.getActiveTasks().get(0);
		// Entry 1 of the stored map equal to the half means segment 1 reached its end; more than
		// 140000 bytes shows segment 2 is under way.
		assertTrue(App.waitFor(() -> Integer.valueOf(SAMPLE.length / 2).equals(rows.queryMap(url).get(1))
				&& task.getDownloadedSize() > 140000, 5000));
		task.stop();
		// Lifted only after stop, so segment 2 stays unfinished; the wait up to 3 s is for its
		// stored position to pass the half.
		stallAt = -1;
		assertTrue(App.waitFor(() -> ((Integer) rows.queryMap(url).get(2)) > SAMPLE.length / 2, 3000));
		int stored = (Integer) rows.queryMap(url).get(2);

		freshDownloads();
		DownloadManager.instance.init(App.context());
		browser = App.launch().get();
		DownloadTask restored = (DownloadTask) DownloadManager.instance.getActiveTasks().get(0);
		assertEquals(stored, restored.getDownloadedSize());
		// Item 0 of the first list of the download screen is the restored task; clicking it
		// resumes it.
		com.pellanex.xbrowser.DownloadActivity screen = org.robolectric.Robolectric.buildActivity(
				com.pellanex.xbrowser.DownloadActivity.class).setup().get();
		ListView downloading = (ListView) screen.findViewById(R.id.first_list);
		downloading.performItemClick(null, 0, 0);
		assertArrayEquals(SAMPLE, read(finished(url)));
		// Only the "0-0" probe and one request from the stored position to the end: segment 1 is
		// not asked for again.
		assertEquals(java.util.Arrays.asList("0-0", stored + "-" + (SAMPLE.length - 1)), ranges);
	}
}
