/*
 * Implements the page action callbacks by forwarding them to the browser manager and its handler.
 * setZoom and resetZoom do nothing, and zoomIn and zoomOut only switch the page pane's overview on
 * or off.
 */
package unnamed;

import android.os.Handler;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.ui.PageActionInterface;
import com.alnora.gobrowser.webpage.PagePane;

/**
 * The browser's reaction to touches on a page, in both engines. In fullscreen a tap shows the
 * bottom toolbar (message 9) and hides it again 3 s later (message 10). A pull down at the top
 * brings back the URL bar, a tap in the centre toggles fullscreen and a horizontal fling goes
 * back (to the right) or forward.
 */
public class PageActionAdapter implements PageActionInterface {
	final BrowserManager browserManager;

	public PageActionAdapter(BrowserManager browserManager) {
		this.browserManager = browserManager;
	}

	public void showControls() {
		browserManager.tab.showToolbar();
	}

	public void setZoom(float zoom) {
	}

	public void zoomIn() {
		PagePane.instance.setOverviewEnabled(true);
	}

	public void zoomOut() {
		PagePane.instance.setOverviewEnabled(false);
	}

	public void resetZoom() {
	}

	public void onTouchDown() {
		// A touch anywhere on the page closes the URL dropdown when it is open.
		if (BrowserManager.getUrlInput(browserManager).isDropdownShowing())
			BrowserManager.getUrlInput(browserManager).hideDropdown();
	}

	public void onTouchUp() {
		// Every touch release is treated as a tap.
		onPageTapped();
	}

	public void onPageTapped() {
		if (browserManager.isFullscreen()) {
			Handler handler = BrowserManager.getHandler(browserManager);
			// Removing the pending hide first restarts the 3 s delay: with taps at 0 s and 2 s,
			// the toolbar hides at 5 s, not at 3 s.
			handler.removeMessages(10);
			handler.sendEmptyMessage(9);
			handler.sendEmptyMessageDelayed(10, 3000);
		}
	}

	public void onPullDown() {
		// Outside fullscreen a pull down only refreshes the URL bar.
		if (browserManager.isFullscreen())
			BrowserManager.exitFullscreen(browserManager);
		else
			BrowserManager.updateUrlBar(browserManager);
	}

	public void onCenterTap() {
		browserManager.setMode(104);
	}

	public void onHorizontalFling(float velocityX) {
		// A positive velocity picks 102; any other value, zero included, picks 103.
		browserManager.setMode(velocityX > 0 ? 102 : 103);
	}
}
