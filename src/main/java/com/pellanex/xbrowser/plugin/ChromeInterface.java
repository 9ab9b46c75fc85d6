/*
 * Declares the browser callbacks that WebChromeClientApi4 forwards one to one from the WebView.
 * Platform callback objects such as the geolocation callback, the quota updaters, the custom view
 * callback and the visited-history callback are typed as Object. Implementers therefore receive
 * them untyped and must cast them back to the platform types before they can answer.
 */
package com.pellanex.xbrowser.plugin;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

public interface ChromeInterface {

	void getVisitedHistory(Object callback);

	void onGeolocationPermissionsShowPrompt(String origin, Object callback);

	void onGeolocationPermissionsHidePrompt();

	/**
	 * The forwarding client returns every boolean result unchanged to the WebView.
	 */
	boolean onJsTimeout();

	void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			Object quotaUpdater);

	void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			Object quotaUpdater);

	void addMessageToConsole(String message, int lineNumber, String sourceID);

	void onProgressChanged(WebView webView, int progress);

	void onReceivedTitle(WebView view, String title);

	void onReceivedIcon(WebView view, Bitmap icon);

	void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);

	void onShowCustomView(View view, Object callback);

	void onHideCustomView();

	/**
	 * A true result tells the WebView that the implementer will supply the new window through
	 * resultMsg.
	 */
	boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
			Message resultMsg);

	void onRequestFocus(WebView view);

	void onCloseWindow(WebView window);

	boolean onJsAlert(WebView view, String url, String message,
			JsResult result);

	boolean onJsConfirm(WebView view, String url, String message,
			JsResult result);

	boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result);

	boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result);

	Bitmap getDefaultVideoPoster();

	View getVideoLoadingProgressView();

	
}
