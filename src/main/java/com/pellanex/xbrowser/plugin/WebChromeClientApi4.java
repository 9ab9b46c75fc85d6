/*
 * Adapts the platform WebChromeClient to ChromeInterface: each callback passes its arguments
 * unchanged to the delegate given at construction and returns the delegate's answer to the
 * WebView. The class keeps no other state, so all behaviour lives in the delegate.
 */
package com.pellanex.xbrowser.plugin;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class WebChromeClientApi4 extends WebChromeClient {
	private static final String TAG = "WebChromeClientApi4";
	/**
	 * Never checked for null; every callback dereferences it, so the constructor must receive a
	 * non-null delegate.
	 */
	private ChromeInterface mInterface;

	public WebChromeClientApi4(ChromeInterface i) {
		mInterface = i;
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		return mInterface.getDefaultVideoPoster();
	}

	@Override
	public View getVideoLoadingProgressView() {
		return mInterface.getVideoLoadingProgressView();
	}

	public void onCloseWindow(WebView window) {
		mInterface.onCloseWindow(window);
	}

	public boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {
		return mInterface.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	public void onGeolocationPermissionsHidePrompt() {
		mInterface.onGeolocationPermissionsHidePrompt();
	}

	public void onHideCustomView() {
		mInterface.onHideCustomView();
	}

	/**
	 * For each JavaScript dialog, a true return means the delegate has taken over the dialog and
	 * must confirm or cancel result itself, while false lets the WebView show its default dialog.
	 */
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return mInterface.onJsAlert(view, url, message, result);
	}

	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return mInterface.onJsBeforeUnload(view, url, message, result);
	}

	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		return mInterface.onJsConfirm(view, url, message, result);
	}

	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return mInterface.onJsPrompt(view, url, message, defaultValue, result);
	}

	public boolean onJsTimeout() {
		return mInterface.onJsTimeout();
	}

	public void onProgressChanged(WebView view, int newProgress) {
		mInterface.onProgressChanged(view, newProgress);
	}

	/**
	 * The typed QuotaUpdater is passed on as Object, and the WebView waits until updateQuota is
	 * called on it.
	 */
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		mInterface
				.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
	}

	public void onReceivedIcon(WebView view, Bitmap icon) {
		mInterface.onReceivedIcon(view, icon);
	}

	public void onReceivedTitle(WebView view, String title) {
		mInterface.onReceivedTitle(view, title);
	}

	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		mInterface.onReceivedTouchIconUrl(view, url, precomposed);
	}

	public void onRequestFocus(WebView view) {
		mInterface.onRequestFocus(view);
	}

	/**
	 * The platform CustomViewCallback reaches the delegate as Object.
	 */
	public void onShowCustomView(View view, CustomViewCallback callback) {
		mInterface.onShowCustomView(view, callback);
	}

	/**
	 * The callback expects the delegate to supply an array of visited URLs.
	 */
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		mInterface.getVisitedHistory(callback);
	}

	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		mInterface.onExceededDatabaseQuota(url, databaseIdentifier,
				currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
	}

	/**
	 * The delegate answers through the GeolocationPermissions.Callback, received as Object, by
	 * calling invoke with the origin.
	 */
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		mInterface.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	/**
	 * Writes verbose log lines tagged with TAG.
	 */
	private static final void log(String message) {
		Log.v(TAG, message);
	}
}
