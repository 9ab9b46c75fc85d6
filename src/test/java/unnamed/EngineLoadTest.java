/*
 * Checks how the own engine loads pages: images fetched once and then taken from the image cache,
 * for direct pages and for transcoded pages through the image pack; progress shown while a slow
 * page loads; stop ending a load; the progress thread going on after a window is removed; and the
 * error page when nothing answers. slow registers a handler that answers after 2 s, which leaves
 * the tests time to act during a load. image walks the current page's layout items for its first
 * image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.SuggestionEditText;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/** Jobs 23 and 27: page images and their cache, load progress, stop and the error page (job 28: SettingsTest). */
@RunWith(RobolectricTestRunner.class)
public class EngineLoadTest {
	@Before
	public void closeWindows() {
		App.closeWindows();
	}

	static byte[] png() throws Exception {
		return Files.readAllBytes(new File("stubs/sites/logo.png").toPath());
	}

	static ImageElement image() {
		// The first ImageElement of the current page, or null while none is laid out.
		for (Object item : PagePane.instance.getCurrentController().getBrowserState().layoutItems) {
			if (item instanceof ImageElement) {
				return (ImageElement) item;
			}
		}
		return null;
	}

	@Test
	public void imagesOfADirectPageAreShownAndKeptInTheCache() throws Exception {
		String site = "http://" + App.stubs().host();
		List<String> pictures = App.serve("/images/direct.png", "image/png", png());
		App.serve("/images/direct.wml", App.WML, App.wml("Pictures", "<img src=\"direct.png\" alt=\"pic\"/>"));
		ImageCache.clearInstance(); // a new process: the image cache opens in this run's files
		GoBrowser browser = App.view(site + "/images/direct.wml").get();
		// Waits until the image element exists and has its bitmap.
		assertTrue(App.waitFor(() -> image() != null && image().hasImage(), 5000));
		App.serve("/images/other.wml", App.WML, App.wml("Other", "no pictures"));
		App.go(site + "/images/other.wml");
		assertTrue(App.waitFor(() -> App.loaded("Other"), 5000));
		// Back through the toolbar; the picture's request list must stay at one, so the image came
		// from the cache.
		App.tapTag(browser.getWindow().getDecorView(), 102);
		assertTrue(App.waitFor(() -> App.shows("Pictures") && image() != null && image().hasImage(), 5000));
		assertEquals("fetched once, then taken from the image cache", 1, pictures.size());
	}

	/** An image narrower than the screen but taller than it is shown. */
	@Test
	public void aTallNarrowImageIsShown() throws Exception {
		String site = "http://" + App.stubs().host();
		ByteArrayOutputStream tall = new ByteArrayOutputStream();
		// A 20 x 3000 pixel PNG made in memory.
		ImageIO.write(new BufferedImage(20, 3000, BufferedImage.TYPE_INT_RGB), "png", tall);
		App.serve("/images/tall.png", "image/png", tall.toByteArray());
		App.serve("/images/tall.wml", App.WML, App.wml("Tall", "<img src=\"tall.png\" alt=\"pic\"/>"));
		App.view(site + "/images/tall.wml");
		assertTrue(App.waitFor(() -> image() != null && image().hasImage(), 5000));
	}

	/** The image pack's answer for a page that is no longer there is given up, and the fetcher goes on. */
	@Test
	public void anImagePackAnswerForAPageGoneDoesNotHangTheFetcher() throws Exception {
		ObjectStack pages = new ObjectStack();
		// One page in the stack, whose number is not the 99 the answer below names.
		pages.push(new PageLoader3(null, null, null, false, true, true));
		ImageFetcher fetcher = new ImageFetcher(null, pages);
		fetcher.queueImageData(99, 1, 1, null, 0); // the pack's answer for page 99, which is no longer there
		// A daemon thread, so a hung step can't keep the run alive; the 5 s join and the isAlive
		// check show whether it returned.
		Thread step = new Thread(fetcher::runStep);
		step.setDaemon(true);
		step.start();
		step.join(5000);
		assertFalse(step.isAlive());
	}

	@Test
	public void imagesOfATranscodedPageComeThroughTheImagePack() throws Exception {
		String site = "http://" + App.stubs().host();
		List<String> pictures = App.serve("/images/packed.png", "image/png", png());
		List<String> page = App.serve("/images/packed.html", "text/html; charset=utf-8",
				"<html><head><title>Packed</title></head><body><p>An image: <img src=\"packed.png\"/></p></body></html>");
		ImageCache.clearInstance(); // a new process: the image cache opens in this run's files
		App.view(site + "/images/packed.html");
		assertTrue(App.waitFor(() -> image() != null && image().hasImage(), 8000));
		// Set only if the images went through the transcoder's pack.
		assertTrue(App.stubs().transcoder.lastImagePack != null);
		// opened again by another app: the page and its images come from the caches
		App.view(site + "/images/packed.html");
		// The second view opens a second window; its page and image must come from the caches, so
		// both request lists stay at one.
		assertTrue(App.waitFor(() -> PagePane.instance.size() == 2 && image() != null && image().hasImage(), 8000));
		assertEquals("fetched once, then taken from the image cache", 1, pictures.size());
		assertEquals(1, page.size());
	}

	/** Serves body at path of the stand-ins' server, answering each request after 2 s, as a slow site does. */
	public static void slow(String path, String type, String body) throws Exception {
		App.stubs().server.createContext(path, ex -> {
			byte[] bytes = body.getBytes("UTF-8");
			try {
				// An interrupt only cuts the wait short; the answer is still sent.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			ex.getResponseHeaders().set("Content-Type", type);
			// The length comes from the encoded bytes before the body is written, and close ends
			// the exchange.
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
	}

	@Test
	public void theProgressBarMovesWhileAPageLoads() throws Exception {
		String site = "http://" + App.stubs().host();
		slow("/slow/page", "text/html; charset=utf-8", "<html><head><title>Slow</title></head><body><p>at last</p></body></html>");
		// a web page: the engine has it transcoded
		App.serve("/slow/start", "text/html; charset=utf-8", "<html><head><title>Start</title></head><body>quick</body></html>");
		GoBrowser browser = App.view(site + "/slow/start").get();
		assertTrue(App.waitFor(() -> App.shows("Start"), 5000));
		App.go(site + "/slow/page");
		ProgressBar bar = (ProgressBar) browser.findViewById(2131492900);
		Set<Integer> seen = new ConcurrentSkipListSet<>();
		// Records each progress value seen while the bar is visible, until the slow page shows.
		assertTrue(App.waitFor(() -> {
			if (bar.getVisibility() == View.VISIBLE) {
				seen.add(bar.getProgress());
			}
			return App.shows("Slow");
		}, 12000));
		// Passes only if a value strictly between 0 and 100 was seen, so the bar moved during the
		// load and not only at its ends.
		assertTrue("seen " + seen, seen.stream().anyMatch(p -> p > 0 && p < 100));
		// The bar must hide again once the page shows.
		assertTrue(App.waitFor(() -> bar.getVisibility() != View.VISIBLE, 3000));
	}

	@Test
	public void stopEndsASlowLoadTypedIntoTheUrlBar() throws Exception {
		String site = "http://" + App.stubs().host();
		slow("/slow/stopped.wml", App.WML, App.wml("Stopped", "never shown"));
		List<String> start = App.serve("/slow/start.wml", App.WML, App.wml("Start", "quick"));
		GoBrowser browser = App.view(site + "/slow/start.wml").get();
		assertTrue(App.waitFor(() -> App.shows("Start"), 5000));
		App.go(site + "/slow/stopped.wml");
		SuggestionEditText bar = BrowserManager.getUrlInput(BrowserManager.getInstance());
		View progress = browser.findViewById(R.id.page_progress);
		// The progress view must show within 1.5 s, before the 2 s answer.
		assertTrue(App.waitFor(() -> progress.getVisibility() == View.VISIBLE, 1500));
		// While loading, the URL bar's action icon is the stop button.
		assertEquals(R.drawable.btn_input_stop, SuggestionEditText.actionIconResOf(bar));
		SuggestionEditText.actionIconOf(bar).performClick();
		// a progress step that the progress thread handed on before the tap comes after it
		BrowserManager.getInstance().setLevel(12.6f, null);
		// 2.5 s outlasts the 2 s delay, so the answer has arrived; it must not be shown.
		App.idle(2500); // the site has answered meanwhile
		assertEquals(R.drawable.btn_input_refresh, SuggestionEditText.actionIconResOf(bar));
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertFalse(App.shows("Stopped"));
		// After stop the icon is refresh, and tapping it loads the shown page again, as the second
		// request to /slow/start.wml shows.
		SuggestionEditText.actionIconOf(bar).performClick();
		assertTrue("the page shown is loaded again", App.waitFor(() -> start.size() == 2 && App.loaded("Start"), 5000));
	}

	@Test
	public void progressGoesOnWhenAWindowGoesDuringAPass() throws Exception {
		String site = "http://" + App.stubs().host();
		slow("/slow/pass.wml", App.WML, App.wml("Pass", "at last"));
		App.view(site + "/index.wml");
		assertTrue(App.waitFor(() -> App.shows("Sample WML"), 5000));
		PagePane pane = PagePane.instance;
		// The added window sits after the current one, so removing index 1 leaves the current
		// window in place.
		pane.addEmptyItem(); // a window after the current one
		App.go(site + "/slow/pass.wml");
		PageController loader = pane.getCurrentController().getBrowserState();
		// get() fails the test if no PageAnimationThread is running.
		Thread thread = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PageAnimationThread).findFirst().get();
		// Holding the pane's monitor makes the thread block when it next synchronizes on the pane;
		// the window is removed while it waits.
		synchronized (pane) {
			// the pass waits to show the current window's progress while the last window goes
			assertTrue(App.waitFor(() -> thread.getState() == Thread.State.BLOCKED, 1500));
			PagePane.getPageViews(pane).remove(1);
		}
		float progress = loader.loadProgress;
		// Once the lock is free, loadProgress must still rise within 1 s, so the thread went on
		// past the removed window.
		assertTrue(App.waitFor(() -> loader.loadProgress > progress, 1000));
	}

	@Test
	public void aFailedLoadShowsTheErrorPage() throws Exception {
		App.stubs();
		int closed;
		// Port 0 asks for a free port; closing the socket leaves nothing listening there, so
		// connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// neither the site nor the transcoder, which the engine tries next, answers
		UserInfo.proxyHost = UserInfo.zglHost = "127.0.0.1:" + closed;
		try {
			App.view("http://127.0.0.1:" + closed + "/nothing.wml");
			assertTrue(App.waitFor(() -> {
				for (Object item : PagePane.instance.getCurrentController().getBrowserState().layoutItems) {
					// The error page's text segment starts with this fixed text.
					if (item instanceof TextSegment && ((TextSegment) item).getText().startsWith("\u6253\u5f00\u5931\u8d25")) {
						return true;
					}
				}
				return false;
			}, 15000));
		} finally {
			App.stubs();
		}
	}
}
