/*
 * Stateless forwarder: both callbacks pass the view and value unchanged to the ChromeInterface
 * fetched from the manager at that moment.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pellanex.xbrowser.BrowserManager;

/**
 * Chrome client for SDK levels below 7: progress and titles go to the browser's ChromeInterface,
 * which is looked up at each call because the manager builds this client before it.
 */
public class DefaultChromeClient extends WebChromeClient {
	final BrowserManager browserManager;

	public DefaultChromeClient(BrowserManager browserManager) {
		this.browserManager = browserManager;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The interface must exist by the first event, since a null from the lookup would throw
		// here.
		BrowserManager.getChromeInterface(browserManager).onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		BrowserManager.getChromeInterface(browserManager).onReceivedTitle(view, title);
	}
}
