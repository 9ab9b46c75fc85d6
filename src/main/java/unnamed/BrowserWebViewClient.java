/*
 * Each callback first checks that the event comes from the WebView that BrowserManager currently
 * holds. Events from any other WebView are ignored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellanex.xbrowser.BrowserManager;

/**
 * WebView pages: tel: links go to the dialer, the shown page's start and end drive the URL bar
 * and progress, and a load error is shown in the error dialog.
 */
public class BrowserWebViewClient extends WebViewClient {
	final BrowserManager browserManager;

	public BrowserWebViewClient(BrowserManager browserManager) {
		this.browserManager = browserManager;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The 4-character tel: prefix is stripped, so tel:12345 dials 12345. Returning true keeps
		// WebView from loading it, and every other URL returns false so WebView loads it itself.
		if (url != null && url.startsWith("tel:")) {
			browserManager.dialTel(url.substring(4));
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (view == BrowserManager.getWebView(browserManager)) {
			// The started URL is passed for both arguments.
			BrowserManager.updateNavigationState(browserManager, url, url);
			BrowserManager.setNavigatingFlag(browserManager, 8);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (view == BrowserManager.getWebView(browserManager))
			BrowserManager.setNavigatingFlag(browserManager, 100);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Only the description text is passed on; the error code and failing URL are dropped.
		if (view == BrowserManager.getWebView(browserManager))
			browserManager.sendUrlMessage(description);
	}
}
