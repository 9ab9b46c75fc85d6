/*
 * Handles chrome callbacks from the browser's web views by reading and changing state held in the
 * shared BrowserManager through its static accessors. Many callbacks are empty or return false.
 * For full-screen video, onShowCustomView adds the video view to the manager's container, stores
 * the view and its callback in the manager, hides the bars and turns to landscape;
 * onHideCustomView undoes each of these steps. Title and progress callbacks update the tab title
 * and history, and they pass values to the manager's navigation state only for the current web
 * view in page mode 1.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.plugin.ChromeInterface;
import com.pellanex.xbrowser.ui.SuperWebView;

public class BrowserChromeClient implements ChromeInterface {

	/**
	 * Inflated on the first request and then reused for every later request.
	 */
	private View videoLoadingView;
    /**
     * Full-size layout for the video view, created on the first show and reused afterwards.
     */
    private RelativeLayout.LayoutParams videoLayoutParams;
	final BrowserManager browserManager;

	public BrowserChromeClient(BrowserManager controller) {
		browserManager = controller;
	}



	@Override
	public void addMessageToConsole(String message, int lineNumber, String sourceID) {

	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		// The poster is cached in the manager, so the app icon is decoded only while the manager
		// holds no icon.
		if (BrowserManager.getCurrentIcon(browserManager) == null) {
			BrowserManager.setCurrentIconOf(browserManager, BitmapFactory.decodeResource(BrowserManager.getActivity().getResources(),
                    R.drawable.app_icon));
		}
		return BrowserManager.getCurrentIcon(browserManager);
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (videoLoadingView == null) {
			// Inflated with a null parent, so the view is not attached to any layout until the
			// caller adds it.
			videoLoadingView = LayoutInflater.from(BrowserManager.getActivity()).inflate(
                    R.layout.video_loading_progress, null);
		}
		return videoLoadingView;
	}

	@Override
	public void getVisitedHistory(Object callback) {

	}

	@Override
	public void onCloseWindow(WebView window) {

	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		return false;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
            long totalUsedQuota, Object quotaUpdater) {
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {

	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, Object callback) {

	}

	@Override
	public void onHideCustomView() {
		// Does anything only while a custom view is stored, so a second hide after the view is
		// cleared does nothing.
		if (BrowserManager.getCustomView(browserManager) != null) {
			BrowserManager.getCustomView(browserManager).setVisibility(View.GONE);
			browserManager.container.removeView(BrowserManager.getCustomView(browserManager));
			BrowserManager.getCustomView(browserManager).setVisibility(View.GONE);
			BrowserManager.setCustomView(browserManager, (View) null);
			// The stored callback is handed over before the next line clears it, so the order of
			// these two lines matters.
			BrowserManager.invokeCustomViewHidden(browserManager, BrowserManager.getCustomViewCallback(browserManager));
			BrowserManager.setCustomViewCallback(browserManager, (Object) null);
			BrowserManager.setFullscreenFlag(browserManager, true);
			BrowserManager.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The tab bar comes back only in display mode 1, but onShowCustomView hides it in
			// every mode; the bottom bar and toolbar are always restored.
			if (browserManager.getDisplayMode() == 1)
				BrowserManager.getTabBar(browserManager).setVisibility(View.VISIBLE);
			BrowserManager.getBottomBar(browserManager).setVisibility(View.VISIBLE);
			BrowserManager.getToolbarView(browserManager).setVisibility(View.VISIBLE);
			// Removes the black background that onShowCustomView set.
			browserManager.container.setBackgroundDrawable(null);
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return false;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return false;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}

	@Override
	public boolean onJsTimeout() {
		return false;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress from other views is ignored, and in page mode 1 only values above 8 are
		// forwarded: 5 is dropped, while 40 goes to setNavigatingFlag.
		if (view == BrowserManager.getWebView(browserManager)) {
			if (BrowserManager.getPageMode(browserManager) == 1) {
				if (newProgress > 8)
					BrowserManager.setNavigatingFlag(browserManager, newProgress);
			}
		}
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, Object quotaUpdater) {
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// A view without a title view is added to the tab bar before its title is updated.
		if (((SuperWebView) view).titleView == null)
			BrowserManager.getToolbarMenu(browserManager).setTabTitleView(view);
		((SuperWebView) view).updateTitle();
		// The navigating-back flag skips one history entry: when it is set, it is cleared and
		// nothing is recorded, and the next title adds an entry again.
		if (BrowserManager.isNavigatingBack(browserManager)) {
			BrowserManager.setNavigatingBack(browserManager, false);
		} else {
			// Records an entry for any view that reports a title, not only for the current one.
			BrowserDatabase.addHistory(view.getTitle(), view.getUrl(), false);
		}
		// The title passed here is the new one from the callback, not the one read from the view.
		if (view == BrowserManager.getWebView(browserManager) && BrowserManager.getPageMode(browserManager) == 1) {
			BrowserManager.updateNavigationState(browserManager, title, view.getUrl());
		}
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {

	}

	@Override
	public void onRequestFocus(WebView view) {

	}

	@Override
	public void onShowCustomView(View view, Object callback) {
		// A request made while a custom view is already shown gets its callback passed straight to
		// invokeCustomViewHidden, and the existing view stays. Otherwise the view is shown only
		// when the manager is active and in page mode 1.
		if (BrowserManager.getCustomView(browserManager) != null) {
			BrowserManager.invokeCustomViewHidden(browserManager, callback);
		} else if (browserManager.active) {
			if (BrowserManager.getPageMode(browserManager) == 1) {
				// Sets the navigating flag to 100 before the view goes full screen.
				BrowserManager.setNavigatingFlag(browserManager, 100);
				if (videoLayoutParams == null)
					videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				browserManager.container.addView(view, videoLayoutParams);
				// The view and callback are stored so that onHideCustomView can remove the view
				// and signal the callback later.
				BrowserManager.setCustomView(browserManager, view);
				BrowserManager.setCustomViewCallback(browserManager, callback);
				browserManager.container.setBackgroundColor(Color.BLACK);
				BrowserManager.getToolbarView(browserManager).setVisibility(View.GONE);
				BrowserManager.getBottomBar(browserManager).setVisibility(View.GONE);
				BrowserManager.getTabBar(browserManager).setVisibility(View.GONE);
				BrowserManager.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Set to false here; onHideCustomView sets it back to true.
				BrowserManager.setFullscreenFlag(browserManager, false);
			}
		}
	}
}
