/*
 * Fullscreen is left first and the URL input's search is shown second, both through static
 * accessors on the manager.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.BrowserManager;

/**
 * The "go" button of an empty window: leaves fullscreen and opens the URL input.
 */
public class GoClickListener implements View.OnClickListener {
	final BrowserManager browserManager;

	public GoClickListener(BrowserManager browserManager) {
		this.browserManager = browserManager;
	}

	public void onClick(View v) {
		BrowserManager.exitFullscreen(browserManager);
		BrowserManager.getUrlInput(browserManager).showSearch();
	}
}
