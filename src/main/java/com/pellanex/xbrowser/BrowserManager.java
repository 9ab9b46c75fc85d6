/*
 * Runs the browser screen as a single shared controller: it inflates the layout, wires the URL
 * bar, tab strip, bottom menu, progress bar and find dialog, and switches the page area between
 * three modes kept in pageMode: a WebView page (1), a PagePane engine page (2), and a start page
 * that shows only the go button (3). Load requests from link menus, the URL bar, the home action
 * and search all pass through onStateChanged. It picks the mode, converts or adds a PagePane tab,
 * loads through loadUrlInView or PagePane.navigate, and refreshes the bar with
 * updateNavigationState. Listener and handler objects built in the constructor receive this
 * instance and use the static accessors to read and write its private state. setActivity must run
 * before getInstance, because initViews inflates views from that activity.
 */
package com.pellanex.xbrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellanex.xbrowser.gowidgetutils.XProfileParser$SearchEngineType;
import com.pellanex.xbrowser.plugin.ChromeInterface;
import com.pellanex.xbrowser.plugin.WebChromeClientApi4;
import com.pellanex.xbrowser.ui.DialogHelper;
import com.pellanex.xbrowser.ui.FindDialog;
import com.pellanex.xbrowser.ui.PageActionInterface;
import com.pellanex.xbrowser.ui.SuggestionEditText;
import com.pellanex.xbrowser.ui.SuperWebView;
import com.pellanex.xbrowser.ui.UiUtils;
import com.alnora.gobrowser.webpage.PageManager;
import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.PageView;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.BrowserChromeClient;
import unnamed.BrowserDatabase;
import unnamed.BrowserDownloadListener;
import unnamed.BrowserWebViewClient;
import unnamed.DefaultChromeClient;
import unnamed.DialogButtonListener;
import unnamed.DownloadManager;
import unnamed.GoClickListener;
import unnamed.ImageElement;
import unnamed.InputerBarLayout;
import unnamed.ItemPopupMenu;
import unnamed.LayoutElement;
import unnamed.MenuItemInfo;
import unnamed.MenuView;
import unnamed.MessageHandler;
import unnamed.PageActionAdapter;
import unnamed.PageController;
import unnamed.PageController2;
import unnamed.ScrollCallback;
import unnamed.BrowserCommandTarget;
import unnamed.TabBar;
import unnamed.TouchController;
import unnamed.ViewListener;
import unnamed.ViewListenerAdapter;

/**
 * Receives context-menu, scroll and page-action callbacks, and implements the BaseManager hooks
 * used to show and hide this screen.
 */
public class BrowserManager extends BaseManager implements View.OnCreateContextMenuListener, ScrollCallback, PageManager.OnPageActionListener {
	/**
	 * Created when the class loads, but holds no views until getInstance calls initViews.
	 */
	private static BrowserManager instance = new BrowserManager();
	/**
	 * Shared by every instance method for toasts, dialogs, intents and window flags; null until
	 * setActivity runs.
	 */
	private static GoBrowser activity;
	private TabBar toolbarMenu;
	private SuggestionEditText urlInput;
	private PageView pageView;
	private ProgressBar progressBar;
	private View toolbarView;
	private TouchController navigationButtons;
	private ImageView backButton, forwardButton, goButton;
	/**
	 * Set to true after a WebView goBack or goForward in setMode, and read by other classes
	 * through isNavigatingBack.
	 */
	private boolean navigatingBack;
	/**
	 * Set to 1 when the toolbar is shown and to 2 in fullscreen, by exitFullscreen and
	 * enterFullscreen.
	 */
	private int viewState;
	private RelativeLayout container2;
	/**
	 * Expanded places the web container between the top toolbar and the menu bar, collapsed fills
	 * the parent for fullscreen, and webViewLayoutParams fills container2 with the WebView.
	 */
	private RelativeLayout.LayoutParams expandedLayoutParams, collapsedLayoutParams, webViewLayoutParams;
	private WebChromeClient defaultChromeClient;
	private WebViewClient webViewClient;
	private DownloadListener downloadListener;
	private WebView webView;
	/**
	 * One-shot flag: onKeyEvent clears it and swallows that back key.
	 */
	public boolean ignoreBack;
	private Handler handler;
	/**
	 * 1 = WebView page, 2 = PagePane engine page, 3 = start page; it follows the selected tab
	 * through refreshTabState.
	 */
	private int pageMode;
	private XProfileParser$SearchEngineType searchEngine;
	/**
	 * Target of the last long-press or resource menu, filled by onResourceLoaded, showHitTestMenu
	 * and the static setters, and read by onOptionSelected.
	 */
	private String linkUrl, linkTitle, linkExtra;
	private int displayMode;
	/**
	 * Non-null while a custom view is shown, so the back key hides it first.
	 */
	private Object customViewCallback;
	private View customView;
	/**
	 * Set by handleBackPressed when it leaves fullscreen, so that onHide can enter fullscreen
	 * again.
	 */
	private boolean pendingShow;
	/**
	 * Truncated progress from setLevel(float), read by the handler through getProgressValue.
	 */
	private int progressValue;
	private ChromeInterface chromeInterface;
	private WebChromeClientApi4 chromeClient;
	private FindDialog findDialog;
	private ViewListener dialogListener;
	private View.OnClickListener goClickListener;
	private PageActionInterface pageActionListener;
	private PageManager pageManager;
	private View browserView, bottomBar, tabBar;
	private ItemPopupMenu itemPopupMenu;
	private Animation fadeAnimation;
	private InputerBarLayout bookmarkPanel;
	private Bitmap currentIcon;
	/**
	 * Pending messages of this type are dropped whenever fullscreen is entered.
	 */
	private static final int MSG_STATE = 9;
	
	/**
	 * Builds only the listeners, each bound to this instance; views are created later in
	 * initViews.
	 */
	private BrowserManager() {
		this.viewState = 1;
		this.pageActionListener = new PageActionAdapter(this);
		this.dialogListener = new ViewListenerAdapter(this);
		this.goClickListener = new GoClickListener(this);
		this.navigatingBack = false;
		this.defaultChromeClient = new DefaultChromeClient(this);
		this.webViewClient = new BrowserWebViewClient(this);
		this.downloadListener = new BrowserDownloadListener(this);
		this.ignoreBack = false;
		this.handler = new MessageHandler(this);
		// Starts on the start page until a tab type is selected.
		this.pageMode = 3;
		this.pendingShow = false;
		this.progressValue = 0;
		this.chromeInterface = new BrowserChromeClient(this);
	}
	
	/**
	 * Flips between fullscreen and the normal toolbar layout, using the menu view's own fullscreen
	 * state.
	 */
	private void toggleToolbar() {
		if (!isFullscreen())
			enterFullscreen();
		else
			exitFullscreen();
	}
	
	/**
	 * Returns {title, url} of the current PagePane item; callers rely on index 0 being the title
	 * and index 1 the URL.
	 */
	private String[] getCurrentPageInfo() {
		return new String[] { PagePane.instance.getTitle(), PagePane.instance.getUrl() };
	}
	
	/**
	 * On the start page it only shows a toast. Otherwise it reloads by mode, then puts the URL bar
	 * in loading mode 1 with the scale icon.
	 */
	private void reloadPage() {
		String url = "";
		if (pageMode == 3)
			UiUtils.showToast(activity, R.string.message_start);
		else {
			if (pageMode == 2) {
				pageManager.dismissEditView();
				url = PagePane.instance.currentController.getCurrentUrl();
				// A tab with no history in either direction and no URL is loaded from
				// PagePane.defaultUrl through onStateChanged, as a same-tab load.
				if (!PagePane.instance.canGoBack(false) && !PagePane.instance.canGoBack(true) && (url == null || url.length() == 0)) {
					url = PagePane.defaultUrl;
					onStateChanged(url, false, true, 0, false);
				} else if (!PagePane.instance.loadItem(0)) {
					url = PagePane.instance.currentController.getCurrentUrl();
					onStateChanged(url, false, true, 0, false);
				}
			} else if (pageMode == 1) {
				// WebView mode with no URL yet falls back to PagePane.defaultUrl instead of reloading
				// an empty page.
				if ((url = webView.getUrl()) == null || url.length() == 0)
					webView.loadUrl(PagePane.defaultUrl);
				else
					webView.reload();
			}
			urlInput.setMode(1, true);
			tab.showScaleIcon();
			// The page info is skipped when no URL was found, such as a WebView that has loaded
			// nothing.
			if (url != null && url.length() > 0)
				urlInput.setPageInfo(url, url);
		}
	}
	
	/**
	 * Stops the engine item or the WebView. The URL bar and progress bar are reset in every mode,
	 * including the start page.
	 */
	private void stopLoading() {
		if (pageMode != 3) {
			if (pageMode == 2) {
				PagePane.instance.stopItem();
				PagePane.instance.currentController.onIdle();
			} else if (pageMode == 1) {
			    webView.stopLoading();
			}
		}
		this.urlInput.setMode(4, true);
		tab.showRefreshIcon();
		progressBar.setProgress(0);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * ignoreBack is set before the call so onKeyEvent swallows the next back key once. The method
	 * is looked up by name; newer WebViews have none, and then ignoreBack is cleared and nothing is
	 * selected.
	 */
	private void emulateShiftKey() {
		try {
			this.ignoreBack = true;
			Method method = WebView.class.getMethod("emulateShiftHeld", (Class[])null);
			method.invoke(webView, (Object[])null);
		} catch (Exception e) {
			this.ignoreBack = false;
		}
	}
	
	/**
	 * Takes the mode from the type of the current PagePane item, so pageMode always matches the
	 * selected tab after a switch.
	 */
	private void refreshTabState() {
		int index = PagePane.instance.getCurrentIndex();
		switchViewMode(pageMode = PagePane.instance.getItemType(index));
	}
	
	/**
	 * Mode 1 reads the system clipboard, which holds text copied after emulateShiftKey selection.
	 * Mode 2 reads the page view's selection. Mode 3 returns null.
	 */
	private String getClipboardText() {
		String str = null;
		if (pageMode == 1)
			str = ((ClipboardManager)activity.getSystemService("clipboard")).getText().toString();
		else if (pageMode == 2)
			str = PageView.getContent(pageView).getSelectionText();
		return str;
	}
	
	// Accessors used by the listener and handler classes.
	public static Bitmap setCurrentIconOf(BrowserManager browserManager, Bitmap icon) {
		browserManager.currentIcon = icon;
		return icon;
	}
	
	public static View setCustomView(BrowserManager browserManager, View view) {
		browserManager.customView = view;
		return view;
	}
	
	/**
	 * Builds the views on first use, and again whenever container has been cleared.
	 */
	public static BrowserManager getInstance() {
		if (instance.container == null) {
			instance.initViews();
		}
		return instance;
	}
	
	public static FindDialog setFindDialog(BrowserManager browserManager, FindDialog dialog) {
		browserManager.findDialog = dialog;
		return dialog;
	}
	
	public static SuggestionEditText getUrlInput(BrowserManager browserManager) {
		return browserManager.urlInput;
	}
	
	public static String setLinkUrl(BrowserManager browserManager, String url) {
		browserManager.linkUrl = url;
		return url;
	}
	
	/**
	 * Detaches only a view that is attached, and removes it through container2.
	 */
	private void removeFromContainer(View v) {
		if ((v != null)&&(v.getParent() != null))
			container2.removeView(v);
	}
	
	/**
	 * Passes the value to updateProgress as a progress percentage.
	 */
	public static void setNavigatingFlag(BrowserManager browserManager, int i) {
		browserManager.updateProgress(i);
	}
	
	public static void updateNavigationState(BrowserManager browserManager, String title, String url) {
		browserManager.updateNavigationState(title, url);
	}
	
	public static void loadUrlInView(BrowserManager browserManager, String url, boolean newEntry, boolean replace, WebView webView) {
		browserManager.loadUrlInView(url, newEntry, replace, webView);
	}
	
	public static void setActivity(GoBrowser goBrowser) {
		activity = goBrowser;
	}
	
	/**
	 * Menu codes 27, 26 and 25 search, share or copy the text. Each one then returns the page view
	 * to mode 1; any other code does nothing.
	 */
	private void handleMenuAction(String str, int i) {
		switch (i) {
			case 27: {
				searchWeb(UserInfo.searchEngine, str);
				pageView.setMode(1);
				return;
			}
			case 26: {
				DialogHelper.shareText(activity, str, "");
				pageView.setMode(1);
				return;
			}
			case 25: {
				((ClipboardManager)activity.getSystemService("clipboard")).setText(str);
				pageView.setMode(1);
				// The toast reports the copied length; copying "hello" passes 5 to the copied
				// string.
				Toast.makeText(activity, activity.getString(R.string.copied, new Object[] { Integer.valueOf(str.length()) }), Toast.LENGTH_SHORT).show();
				return;
			}
			default: return;
		}
	}
	
	/**
	 * A null title leaves everything unchanged. The URL bar text, mode and bookmark star change
	 * only while the bar's container is visible. The back/forward and action buttons are updated
	 * on every non-null call.
	 */
	private void updateNavigationState(String title, String url) {
		if (title != null) {
			if (this.urlInput.isContainerVisible()) {
				this.urlInput.setPageInfo(title, url);
				boolean bl2;
				// An empty title puts the bar in mode 3; any other title gives mode 2 with the
				// refresh icon, which marks a finished load.
				if (title != null && title.length() <= 0) {
					urlInput.setMode(3, false);
				} else {
					urlInput.setMode(2, true);
					tab.showRefreshIcon();
				}
				bl2 = BrowserDatabase.rootFolder.containsUrl(url, true);
				this.urlInput.setBookmarked(bl2);
			}
			// The two canGoBack queries enable the two navigation buttons; the action button is
			// off on the start page.
			tab.setNavigationEnabled(PagePane.instance.canGoBack(false), PagePane.instance.canGoBack(true));
			tab.setActionButtonEnabled(pageMode != 3);
		}
	}
	
	/**
	 * Three paths: load into a given WebView; create a WebView for a new tab; or load into the
	 * displayed WebView.
	 */
	private void loadUrlInView(String url, boolean newEntry, boolean replace, WebView webView) {
		if (webView != null) {
			webView.loadUrl(url);
			if ((webView == this.webView) && (pageMode == 1)) {
				updateNavigationState(url, url);
				urlInput.setMode(1, true);
				tab.showScaleIcon();
				// 8 is a small non-terminal value. Because the bar was just set to mode 1,
				// updateProgress shows the progress bar at 8%.
				updateProgress(8);
			}
		} else if (newEntry) {
			// The new WebView goes at index size(), after the last existing tab.
			WebView wv = PagePane.instance.getOrCreateWebView(activity, PagePane.instance.size());
			if (wv != null) {
				// Without replace, the page loads in the background and the displayed WebView
				// stays as it is.
				if (!replace) {
					wv.loadUrl(url);
				} else {
					attachWebView(wv, replace);
					this.webView.loadUrl(url);
					if (pageMode == 1)
						updateNavigationState(url, url);
					urlInput.setMode(1, true);
					updateProgress(8);
				}
			}
		} else {
			this.webView.loadUrl(url);
			if (pageMode == 1)
				updateNavigationState(url, url);
			urlInput.setMode(1, true);
			updateProgress(8);
		}
	}
	
	/**
	 * With no hit-test result, the page menu is shown. Otherwise the link href is requested
	 * asynchronously through handler message 201; arg1 is overwritten with the hit type so the
	 * handler receives it.
	 */
	private void showHitTestMenu(boolean flag) {
		WebView webview = webView;
		WebView.HitTestResult hittestresult = webview.getHitTestResult();
		if (hittestresult == null)
			setPageListener(MenuItemInfo.pageMenu, this);
		else {
			int type = hittestresult.getType();
			HashMap hashmap = new HashMap();
			hashmap.put("webview", webview);
			Message message = handler.obtainMessage(201, 11, 0, hashmap);
			message.arg1 = type;
			webview.requestFocusNodeHref(message);
			// With flag set, the menu is chosen by hit type. Image types keep the image URL in
			// linkExtra, and plain anchors clear it. Other types show no menu here.
			if (flag)
				switch (type) {
				case WebView.HitTestResult.IMAGE_TYPE :
					setPageListener(MenuItemInfo.downloadPropertyMenu, this);
					linkExtra = hittestresult.getExtra();
					return;
				case WebView.HitTestResult.SRC_ANCHOR_TYPE :
					setPageListener(MenuItemInfo.linkMenu, this);
					linkExtra = null;
					return;
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE :
					setPageListener(MenuItemInfo.downloadLinkMenu, this);
					linkExtra = hittestresult.getExtra();
					return;
				}
			return;
		}
	}
	
	/**
	 * Opens EditTextActivity to add a bookmark. It passes the {title, url} pair as "edit" and the
	 * pageEditApps array as "text".
	 */
	private void editTexts(String[] strings) {
		Intent intent = new Intent(activity, EditTextActivity.class);
		intent.putExtra("reqType", 2);
		String[] string = activity.getResources().getStringArray(R.array.pageEditApps);
		intent.putExtra("title", R.string.title_add_bookmark);
		intent.putExtra("text", string);
		intent.putExtra("edit", strings);
		activity.startActivity(intent);	
	}
	
	/**
	 * Makes webview the one shown in container2 and returns false if it already is. An attached
	 * view is detached first, because addView throws for a child that still has a parent.
	 */
	private boolean attachWebView(WebView webview, boolean flag) {
		if (webView == null) {
			webView = webview;
			if (webView.getParent() != null)
				((ViewGroup)webView.getParent()).removeView(webView);
			container2.addView(webView, webViewLayoutParams);
			return true;
		} else if (webView != webview) {
			// The previously shown WebView leaves the layout before the new one takes its place.
			if (webView.getParent() != null)
				((ViewGroup)webView.getParent()).removeView(webView);
			webView = webview;
			container2.addView(webView, webViewLayoutParams);
			return true;
		} else
			return false;
	}
	
	public static boolean invokeCustomViewHidden(BrowserManager browserManager, Object object) {
		return browserManager.invokeCustomViewHidden(object);
	}
	
	public static boolean setNavigatingBack(BrowserManager browserManager, boolean flag) {
		browserManager.navigatingBack = flag;
		return flag;
	}
	
	/**
	 * Calls onCustomViewHidden by reflection and returns false on any exception, including when
	 * the method is missing.
	 */
	private boolean invokeCustomViewHidden(Object object) {
		try {
			Method method = object.getClass().getMethod("onCustomViewHidden", (Class[])null);
			method.invoke(object, (Object[])null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static int getPageMode(BrowserManager browserManager) {
		return browserManager.pageMode;
	}
	
	public static Object setCustomViewCallback(BrowserManager browserManager, Object callback) {
		browserManager.customViewCallback = callback;
		return callback;
	}
	
	public static String setLinkTitle(BrowserManager browserManager, String title) {
		browserManager.linkTitle = title;
		return title;
	}
	
	/**
	 * The query is encoded as GB2312, falling back to the platform default encoding. i indexes
	 * hrefs and must be within its length. Results load in the current tab.
	 */
	private void searchWeb(int i, String str) {
		try {
			str = URLEncoder.encode(str, "GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			str = URLEncoder.encode(str);
		}
		// The engine type is looked up on first use and then cached.
		if (searchEngine == null)
			searchEngine = XProfileParser$SearchEngineType.forName("");
		// The engine's href at index i is joined with the encoded query; a query "a b" is appended
		// as "a+b". The result loads as a same-tab request with page type 0.
		onStateChanged(searchEngine.hrefs[i] + str, false, false, 0, false);
	}

	public static void setFullscreenFlag(BrowserManager browserManager, boolean bl2) {
		browserManager.setFullscreenFlag(bl2);
	}

	/**
	 * 1024 is the window's FLAG_FULLSCREEN bit. true clears it (status bar shown), and false sets
	 * it.
	 */
	private void setFullscreenFlag(boolean bl2) {
		int flag = bl2 ? 0 : 1024;
		activity.getWindow().setFlags(flag, 1024);
	}
	
	public static PageManager getPageManager(BrowserManager browserManager) {
		return browserManager.pageManager;
	}
	
	/**
	 * Reloads the current page URL, or the URL bar's URL if that is empty, as a new selected tab.
	 * From an engine page it opens with page type 1; from a WebView or other page it opens with
	 * page type 3.
	 */
	private void openHomePage(boolean bl2) {
        String str = null;
        if (pageMode == 3) {
            UiUtils.showToast(activity, R.string.message_home_failed);
        } else {
            str = PagePane.instance.getUrl();
            if (str == null || str.length() == 0) {
                str = this.urlInput.getPageUrl();
            }
            if (str == null || str.length() == 0) {
                UiUtils.showToast(activity, R.string.message_home_failed);
            } else {
                if (pageMode == 2) {
                	UiUtils.showToast(activity, R.string.message_fixed_home);
                	onStateChanged(str, true, true, 1, false);
                } else {
                    // These two host strings are replaced by a fixed URL before loading.
                    if (str.equals("xuan.3g.cn")||str.equals("http://xuan.3g.cn/")) {
                        str = "http://wap.3g.cn";
                    }
                    UiUtils.showToast(activity, R.string.message_default_home);
                    onStateChanged(str, true, true, 3, false);
                }
            }
        }
    }
	
	public static Handler getHandler(BrowserManager browserManager) {
		return browserManager.handler;
	}
	
	/**
	 * Switching debug mode on locks the orientation: landscape (0) when displayMode is 2, which
	 * also sets debugLog, and otherwise portrait (1).
	 */
	private void setOrientationLock(boolean bl) {
        UserInfo.debugMode = bl;
        UserInfo.debugLog = false;
        if (UserInfo.debugMode) {
            if (this.displayMode == 2) {
                activity.setRequestedOrientation(0);
                UiUtils.showToast(activity, R.string.toast_debug_landscape);
                UserInfo.debugLog = true;
            } else {
                activity.setRequestedOrientation(1);
                UiUtils.showToast(activity, R.string.toast_debug_portrait);
            }
        } else {
            // Switching it off first reports the current lock in a toast, then unlocks with -1.
            if (activity.getRequestedOrientation() == 1) {
                UiUtils.showToast(activity, R.string.toast_normal_portrait);
            } else {
                UiUtils.showToast(activity, R.string.toast_normal_landscape);
            }
            activity.setRequestedOrientation(-1);
        }
    }
	
	public static ProgressBar getProgressBar(BrowserManager browserManager) {
		return browserManager.progressBar;
	}
	
	public static void updateUrlBar(BrowserManager browserManager) {
		browserManager.updateUrlBar();
	}
	
	public static void exitFullscreen(BrowserManager browserManager) {
		browserManager.exitFullscreen();
	}
	
	public static ChromeInterface getChromeInterface(BrowserManager browserManager) {
		return browserManager.chromeInterface;
	}
	
	public static Bitmap getCurrentIcon(BrowserManager browserManager) {
		return browserManager.currentIcon;
	}
	
	/**
	 * Both 0 and 100 mean finished. Between them, the bar shows only in URL bar mode 1. Otherwise
	 * the URL bar is first switched to mode 1 for WebView pages and own-engine pages still loading
	 * (load state 1), and the next call shows the bar.
	 */
	private void updateProgress(int progress) {
		if (progress != 100 && progress != 0) {
			if (progressBar != null) {
				if (urlInput.getMode() == 1) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				} else if (pageMode == 1 || pageMode == 2 && PagePane.instance.currentController.getBrowserState().loadState == 1) {
					urlInput.setMode(1, true);
					tab.showScaleIcon();
				}
			}
		} else if (progressBar.getProgress() < 100 && progressBar.getVisibility() == View.VISIBLE && progressBar.getAnimation() == null) {
			progressBar.setProgress(100);
			urlInput.setMode(2, true);
			tab.showRefreshIcon();
			hideProgress();
			// Fullscreen returns after a load when the user setting asks for it, unless the
			// suggestion dropdown is open.
			if (UserInfo.fullscreen && !urlInput.isDropdownShowing())
				enterFullscreen();
		}
	}
	
	public static WebView getWebView(BrowserManager browserManager) {
		return browserManager.webView;
	}
	
	/**
	 * Tells whether a same-tab load of this type fits the current mode. Type 0 always fits, and
	 * the start page accepts any type. A WebView page also accepts types 1 and 2; an engine page
	 * accepts only 0.
	 */
	private boolean isValidTabType(int type) {
		return type == 0 ? true : pageMode == 3 ? true : pageMode == 1 && type == 1 ? true : pageMode == 1 && (type == 2 || type == 2);
	}
	
	public static FindDialog getFindDialog(BrowserManager browserManager) {
		return browserManager.findDialog;
	}
	
	/**
	 * Shows exactly one of the WebView, the engine browser view or the go button, and gives it
	 * focus. Any other value only changes pageMode.
	 */
	private void switchViewMode(int mode) {
		pageMode = mode;
		switch (mode) {
			case 1: {
				browserView.setVisibility(View.GONE);
				goButton.setVisibility(View.GONE);
				// Modes 2 and 3 detach the WebView, so it is added back on return to mode 1.
				if (webView.getParent() == null)
					container2.addView(webView, webViewLayoutParams);
				webView.setVisibility(View.VISIBLE);
				webView.requestFocus();
				tabBar.setVisibility(View.INVISIBLE);
				break;
			}
			case 2: {
				removeFromContainer(webView);
				goButton.setVisibility(View.GONE);
				browserView.setVisibility(View.VISIBLE);
				browserView.requestFocus();
				// The tab bar appears only for engine pages, and only when the controller setting
				// is on.
				if (UserInfo.controllerEnabled)
					tabBar.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				removeFromContainer(webView);
				browserView.setVisibility(View.GONE);
				goButton.setVisibility(View.VISIBLE);
				goButton.requestFocus();
				tabBar.setVisibility(View.INVISIBLE);
				break;
			}
			default:
				break;
		}
	}
	
	public static PageView getPageView(BrowserManager browserManager) {
		return browserManager.pageView;
	}
	
	public static ItemPopupMenu getItemPopupMenu(BrowserManager browserManager) {
		return browserManager.itemPopupMenu;
	}
	
	public static TabBar getToolbarMenu(BrowserManager browserManager) {
		return browserManager.toolbarMenu;
	}
	
	public static int getProgressValue(BrowserManager browserManager) {
		return browserManager.progressValue;
	}
	
	public static boolean isNavigatingBack(BrowserManager browserManager) {
		return browserManager.navigatingBack;
	}
	
	public static View getCustomView(BrowserManager browserManager) {
		return browserManager.customView;
	}
	
	public static RelativeLayout getWebContainer(BrowserManager browserManager) {
		return browserManager.container2;
	}
	
	public static View getBottomBar(BrowserManager browserManager) {
		return browserManager.bottomBar;
	}
	
	public static View getToolbarView(BrowserManager browserManager) {
		return browserManager.toolbarView;
	}

	public static View getTabBar(BrowserManager browserManager) {
		return browserManager.tabBar;
	}
	
	public static GoBrowser getActivity() {
		return activity;
	}
	
	public static Object getCustomViewCallback(BrowserManager browserManager) {
		return browserManager.customViewCallback;
	}
	
	public static int getViewState(BrowserManager browserManager) {
		return browserManager.viewState;
	}
	
	/**
	 * Inflating and finding views happen only once. The rest runs on every call: the menu view is
	 * rebuilt, the root is detached so the caller can attach it, and pageManager is re-wired.
	 */
	private void initViews() {
		if (container == null) {
			container = (ViewGroup)LayoutInflater.from(activity.getApplicationContext()).inflate(2130903048, null);
			container.setBackgroundDrawable(null);
			container2 = (RelativeLayout)container.findViewById(R.id.web_container);
			container2.setBackgroundColor(-1);
			browserView = container.findViewById(R.id.browser_view);
			pageManager = new PageManager(activity, browserView.findViewById(R.id.page_edit_view), (PageView)browserView.findViewById(R.id.page_view));
			pageView = (PageView)browserView.findViewById(R.id.page_view);
			pageView.setPageAction(pageActionListener);
			toolbarView = container.findViewById(R.id.top_toolbar);
			toolbarMenu = new TabBar(activity, toolbarView);
			toolbarMenu.setListener(this);
			urlInput = (SuggestionEditText)toolbarView.findViewById(R.id.url_input);
			urlInput.setSearchEnabled(true);
			progressBar = (ProgressBar)container.findViewById(R.id.page_progress);
			progressBar.setProgress(0);
			goButton = (ImageView)container.findViewById(R.id.go_button);
			goButton.setOnClickListener(goClickListener);
			goButton.setFocusable(true);
			goButton.setFocusableInTouchMode(true);
			tabBar = container.findViewById(R.id.nav_bar);
			if (!UserInfo.controllerEnabled)
				tabBar.setVisibility(View.INVISIBLE);
			backButton = (ImageView)tabBar.findViewById(R.id.zoomin);
			forwardButton = (ImageView)tabBar.findViewById(R.id.zoomout);
			navigationButtons = new TouchController(backButton, forwardButton);
			navigationButtons.setListener(dialogListener);
			bookmarkPanel = new InputerBarLayout(activity, toolbarView.findViewById(R.id.inputer_bar));
			urlInput.setBrowserAction(this);
			// Collapsed params stretch the web container from top to bottom of the parent and are
			// used in fullscreen.
			collapsedLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
			collapsedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			collapsedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			webViewLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
			expandedLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
			expandedLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_toolbar);
			expandedLayoutParams.addRule(RelativeLayout.ABOVE, R.id.menubar);
			bottomBar = container.findViewById(R.id.menubar);
			fadeAnimation = AnimationUtils.loadAnimation(activity, 2130968577);
			// hideProgress uses this 200 ms fade.
			fadeAnimation.setDuration(200L);
		}
		// The bottom menu view is rebuilt on every call, so fullscreen state held in the old one
		// is lost.
		tab = new MenuView(activity, bottomBar, 5, this);
		if (container.getParent() != null)
			((ViewGroup)container.getParent()).removeView(container);
		AppConfig.init(activity.getApplicationContext());
		browserView.requestFocus();
		pageManager.setPageActionListener(this);
		pageManager.setBrowserActions(this);
		pageManager.setContext(activity);
		// The URL bar is restored from the current tab when it already has a URL.
		if (PagePane.instance.getUrl() != null)
			updateNavigationState(PagePane.instance.getTitle(), PagePane.instance.getUrl());
	}
	
	/**
	 * Shows the URL bar's container and fills it, only if it is hidden.
	 */
	private void updateUrlBar() {
		if (!urlInput.isContainerVisible()) {
			urlInput.setContainerVisibility(0);
			updateNavigationState(PagePane.instance.getTitle(), PagePane.instance.getUrl());
		}
	}
	
	/**
	 * Because of the running animation, getAnimation is non-null, which updateProgress checks to
	 * avoid fading twice.
	 */
	private void hideProgress() {
		this.progressBar.startAnimation(fadeAnimation);
		this.progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Does nothing if already fullscreen. Otherwise it hides the top toolbar, lets the web
	 * container fill the screen and tells PagePane.
	 */
	private void enterFullscreen() {
		if (!isFullscreen()) {
			this.viewState = 2;
			this.toolbarView.setVisibility(View.GONE);
			tab.enterFullscreen(urlInput.getMode());
			container2.setLayoutParams(collapsedLayoutParams);
			PagePane.instance.setPageState(true);
			tab.dismissMoreMenu();
			tab.updateExtraItems(displayMode);
			// The status bar stays only when the user setting allows it and this screen is active.
			if (UserInfo.statusBarEnabled && active)
				setFullscreenFlag(false);
			else
				setFullscreenFlag(true);
			handler.removeMessages(MSG_STATE);
			tab.showToolbar();
		}
	}
	
	/**
	 * Undoes enterFullscreen and always clears the window's fullscreen flag.
	 */
	private void exitFullscreen() {
		if (isFullscreen()) {
			viewState = 1;
			toolbarView.setVisibility(View.VISIBLE);
			tab.exitFullscreen();
			container2.setLayoutParams(expandedLayoutParams);
			PagePane.instance.setPageState(false);
			setFullscreenFlag(true);
		}
	}

	/**
	 * Values up to 0.5 become 0, and larger ones are truncated: 0.4 gives 0 and 42.9 gives 42.
	 * Message 2 then lets the handler read progressValue.
	 */
	public void setLevel(float f, PageController controller) {
		int n;
		if ((double)f <= 0.5) {
			n = 0;
		} else {
			n = (int)f;
		}
		this.progressValue = n;
		this.handler.sendEmptyMessage(2);
	}

	@Override
	public void setMode(int action) {
		String text;
		switch (action) {
		case 11:
			this.editTexts(this.getCurrentPageInfo());
			return;
		case 12:
			return;
		case 23:
			// Closes the current tab.
			this.setLevel(PagePane.instance.getCurrentIndex());
			return;
		case 24:
			String[] info = this.getCurrentPageInfo();
			DialogHelper.showInfoDialog(activity, info[0], info[1], true);
			return;
		case 22:
			this.reloadPage();
			return;
		case 21:
			return;
		case 33:
			this.pendingShow = false;
			// Acts as a tap on the go button and cancels any pending fullscreen restore.
			this.goClickListener.onClick(this.goButton);
			return;
		case 34:
			this.setOrientationLock(!UserInfo.debugMode);
			return;
		case 35:
			this.stopLoading();
			return;
		case 102:
			// On an engine page, back steps PagePane history by -1; otherwise it uses the
			// WebView's history if one is attached.
			if (this.pageMode == 2) {
				this.pageManager.dismissEditView();
				PagePane.instance.loadItem(-1);
				return;
			}
			if (this.webView != null) {
				this.webView.goBack();
				this.navigatingBack = true;
			}
			return;
		case 103:
			if (this.pageMode == 2) {
				this.pageManager.dismissEditView();
				PagePane.instance.loadItem(1);
			} else if (this.webView != null) {
				this.webView.goForward();
				this.navigatingBack = true;
			}
			return;
		case 27:
			openHomePage(true);
			return;
		case 26:
			if (pageMode == 3) {
				UiUtils.showToast(activity, R.string.message_home_find);
			} else {
				this.showFindDialog();
			}
			return;
		case 25:
			if (pageMode == 3) {
				UiUtils.showToast(activity, R.string.message_home_select);
			} else
				this.showFindOrPaste();
			return;
		case 104:
			this.toggleToolbar();
			return;
		case 32:
			text = PagePane.instance.getTitle();
			String url = PagePane.instance.getUrl();
			DialogHelper.shareText(activity, text, url);
			return;
		}
		activity.dispatchAction(action);
	}

	/**
	 * Sends message 1 for tab i. The {s, s1} pair is attached only for the current tab, so
	 * background tabs send a null obj.
	 */
	public void sendPageMessage(int i, String s, String s1) {
		Message message = Message.obtain();
		message.what = 1;
		if (i == PagePane.instance.getCurrentIndex())
	          message.obj = (new String[] {
	              s, s1
	          });
		message.arg1 = i;
		handler.sendMessage(message);	
	}

	/**
	 * Every WebView gets the shared client, download listener, context-menu listener and
	 * page-action listener; the view must be a SuperWebView.
	 */
	public void configureWebView(WebView webview) {
		webview.setWebViewClient(webViewClient);
		webview.setOnCreateContextMenuListener(this);
		webview.setDownloadListener(downloadListener);
		((SuperWebView)webview).setPageActionListener(pageActionListener);
		// From API 7, each call creates a new WebChromeClientApi4 around chromeInterface and keeps
		// the newest in chromeClient. Older platforms share defaultChromeClient.
		if (Build.VERSION.SDK_INT >= 7) {
			chromeClient = new WebChromeClientApi4(chromeInterface);
			webview.setWebChromeClient(chromeClient);
		} else 
			webview.setWebChromeClient(defaultChromeClient);
		return;
	}

	/**
	 * Only data from the current engine controller, while in engine mode, is posted to the handler
	 * as message 7.
	 */
	public void onPageData(PageController2 pageController2, String s, String s1) {
		if (this.pageMode == 2)
			if (PagePane.instance.currentController == pageController2) {
				Message message = Message.obtain();
				message.what = 7;
				message.obj = (new String[] {
						s, s1
				});
			this.handler.sendMessage(message);
		}
	}

	/**
	 * Null or empty URLs are dropped; others go to the handler as message 8.
	 */
	public void sendUrlMessage(String s) {
		if (s != null && s.length() != 0) {
			Message message = Message.obtain();
			message.what = 8;
			message.obj = s;
			this.handler.sendMessage(message);
		}
	}

	@Override
	public void onResourceLoaded(String url, String src, LayoutElement element, int[] items) {
		this.linkTitle = url;
		this.linkUrl = src;
		if (element instanceof ImageElement)
			this.linkExtra = ((ImageElement)element).getAltText();
		activity.setPageListener(items, this);
	}

	@Override
	public void onStateChanged(String url, boolean newEntry, boolean replace, int pageType, boolean reuse) {
		int newMode;
		int loadMode;
		// Page type 4 is handled as an engine page (3). Types 0 to 3 keep their value, with 0
		// meaning the mode is left to other settings.
		newMode = (pageType != 4 ? pageType : 3);
		loadMode = 3;
		// A null URL falls back to the last one. A non-empty URL is completed by URLUtil.guessUrl,
		// for example by adding a scheme, and stored as the new default.
		if (url == null) {
			url = PagePane.defaultUrl;
		}
		if (url != null && url.length() > 0) {
			url = URLUtil.guessUrl(url);
			PagePane.defaultUrl = url;
		}
		// Special URLs are forced to engine mode for a same-tab load from a WebView. The same
		// applies on the start page, or in any new tab, while browseMode is 0.
		if (pageMode == 1 && !newEntry || pageMode == 3 && UserInfo.browseMode  == 0 || newEntry && UserInfo.browseMode == 0) {
			if ( GoBrowser.isSpecialUrl(url))
				newMode = 3;
		}
		
		// These two host strings always open as a WebView page.
		if (url == null || (!url.equals("xuan.3g.cn") && !url.equals("http://xuan.3g.cn/")))
			;
		else
			newMode = 1;
		int pageIndex = PagePane.instance.getCurrentIndex();
		int oldMode = PagePane.instance.getItemType(pageIndex);
		// At 9 or more tabs the load is refused with a toast when it would add a tab from a
		// non-start page. It is also refused for a same-tab load that isValidTabType rejects. For
		// example, with 9 tabs and a WebView tab, a same-tab load of type 3 is refused.
		if (PagePane.instance.size() >= 9 &&  (newEntry && oldMode != 3|| !newEntry &&  !isValidTabType(newMode))) {
			UiUtils.showToast(activity, R.string.message_pages_exceed);
		} else {
			
			// A start-page tab is converted in place, and the load continues as same-tab; loadMode
			// records the result.
			if (oldMode == 3)  {
				// Reads as (browseMode 0 and type 0) or type 1; the start tab becomes a WebView
				// item, which is attached and selected.
				if (UserInfo.browseMode == 0 && newMode == 0 || newMode == 1) {
					WebView wv = (WebView)PagePane.instance.replaceItem(1, pageIndex);
					attachWebView(wv, true);
					PagePane.instance.setMode(1);
					refreshTabState();
					newEntry = false;
					loadMode = 1;
					
				} else if (UserInfo.browseMode == 1 && newMode == 0 || newMode == 3 || newMode == 2) {
					PagePane.instance.replaceItem(2, pageIndex);
					PagePane.instance.selectItem(pageIndex);
					PagePane.instance.setMode(2);
					refreshTabState();
					newEntry = false;
					loadMode = 2;
					
				}
				
			} else if (!newEntry) {
				if (oldMode == 2 && newMode == 1) {
					replace = true;
					newEntry = true;

				} else if (oldMode == 1 && (newMode == 3 || newMode == 2)){
					replace = true;
					newEntry = true;

				}
			}
			// The URL bar shows loading for every load that will be visible; background tabs (new
			// entry without replace) leave it alone.
			if (newEntry && replace || !newEntry) {
				updateNavigationState(url, url);
				urlInput.setMode(1, true);
				tab.showScaleIcon();
			}
			
			// Type 0 lets browseMode choose for new tabs. A same-tab load follows the mode the tab
			// already has, or the one just converted to.
			if (newMode == 0 )  {
				if (newEntry) {
					if (UserInfo.browseMode == 0)
						loadUrlInView(url, newEntry, replace, null);
					else 
						PagePane.instance.navigate(url, newEntry, replace, reuse, newMode);
				} else if (loadMode == 3) {
					if (pageMode == 2) {
						PagePane.instance.navigate(url, newEntry, true, reuse, newMode);
						this.browserView.requestFocus();
					} else {
						loadUrlInView(url, newEntry, true, null);
					}
			} else if (loadMode == 2) {
				PagePane.instance.navigate(url, newEntry, true, reuse, newMode);
			}    else if (loadMode == 1) {
				loadUrlInView(url, newEntry, true, null);
			}
				
			}  else if (newMode == 1)
				loadUrlInView(url, newEntry, replace, null);
			else if (newMode == 3 || newMode == 2)
				PagePane.instance.navigate(url, newEntry, replace, reuse, newMode);
			// Each new tab gets a tab-strip entry for the last PagePane item. With replace, it is
			// also selected and the bar is refreshed.
			if (newEntry) {
				toolbarMenu.createTab(true);
				Object pageObject  = PagePane.instance.getItemAt(PagePane.instance.size() - 1);
				toolbarMenu.setTabTitleView(pageObject);
				if (replace) {
					setMode3(PagePane.instance.size() - 1);
					updateNavigationState(url, url);
				}
			} else {
				updateNavigationState(url, url);
			}
		}
	}

	@Override
	public void setPageListener(int[] items, BrowserCommandTarget listener) {
		activity.setPageListener(items, listener);
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == 4) {
			if (this.ignoreBack) {
				this.ignoreBack = false;
				return false;
			}
			if (this.customViewCallback != null) {
				this.chromeInterface.onHideCustomView();
				return false;
			}
			if (this.urlInput.isDropdownShowing()) {
				this.urlInput.hideDropdown();
				return false;
			}
		}
		return true;
	}

	@Override
	public void updateIntSetting(int key, int value) {

	}

	@Override
	public void updateStringSetting(int key, String value) {
		Context ctx = activity;
		String string = activity.getString(R.string.setting_title_default_search_engine);
		CharSequence[] arrcharSequence = new CharSequence[2];
		arrcharSequence[0] = activity.getString(R.string.search_engine_name_google);
		arrcharSequence[1] = activity.getString(R.string.search_engine_name_baidu);
		DialogButtonListener listener = new DialogButtonListener(this, key, value);
		DialogHelper.showListDialog(ctx, string, arrcharSequence, listener);

	}

	/**
	 * The extra menu items change right away only in fullscreen while active; otherwise the next
	 * enterFullscreen or activate applies displayMode.
	 */
	public void setDisplayMode(int n) {
		this.displayMode = n;
		if (this.isFullscreen() && this.active) {
			this.tab.updateExtraItems(n);
		}
	}

	/**
	 * The number is appended to "tel:" as given, so "123" opens "tel:123".
	 */
	public void dialTel(String string) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + string));
		activity.startActivity(intent);
	}

	@Override
	public int[] getItems() {
		if (!PagePane.instance.isEmptyPage()) return null;		
		return new int[]{2, 3,7};
	}

	public Context getContext() {
		return activity;
	}

	public void setUrlMode(int mode) {
		urlInput.setMode(mode,true);	
	}
	
	public final int getDisplayMode() {
		return displayMode;
	}

	@Override
	public boolean onOptionSelected(int menuItemIndex) {
		String str;

		switch (menuItemIndex) {
			case 25:
			case 26:
			case 27: {
				// Codes 25 to 27 act on clipboard text in WebView mode or on selected text in
				// engine mode.
				str = getClipboardText();
				handleMenuAction(str, menuItemIndex);
				break;
			}
			case 0: {
				onStateChanged(linkUrl, true, true, 0, false);
				break;
			}
			case 1: {
				onStateChanged(linkUrl, true, false, 0, false);
				break;
			}
			case 2: {
				DialogHelper.showInfoDialog(activity, linkTitle, linkUrl, false);
				break;
			}
			case 3:
			case 10: {
				str = menuItemIndex == 10 ? linkExtra : linkUrl;
				DownloadManager.instance.download(activity, null, str, PagePane.instance.getUrl(), null);
				break;
			}
			case 4: {
				String[] strings = new String[] { linkTitle, linkUrl };
				editTexts(strings);
				break;
			}
			case 7: {
				DialogHelper.shareText(activity, linkTitle, linkUrl);
				break;
			}
			case 8: {
				this.setLevel(PagePane.instance.getCurrentIndex());
				break;
			}
			case 13: {
				String[] currentPageInfo = getCurrentPageInfo();
				DialogHelper.showInfoDialog(activity, currentPageInfo[0], currentPageInfo[1], true);
				break;
			}
			
			case 14: {		
				showFindDialog();
				break;
			}
			case 15: {
				showFindOrPaste();
				break;
			}
		}

		return true;
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public void setMode3(int index) {
		this.pageManager.cancelEditView();
        int n2 = PagePane.instance.getProgressAt(index);
        if (n2 == 0 || n2 == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
        	progressBar.setVisibility(View.VISIBLE);
        	progressBar.setProgress(n2);
        }
        this.urlInput.hideDropdown();
        Object d = PagePane.instance.getItemAt(index);
        PagePane.instance.selectItem(index);
        toolbarMenu.selectTab(index);
        if (d instanceof PageController2) {
            pageView.setMode(1);
        } else if (d instanceof WebView) {
            attachWebView((WebView)d, true);
        }
        this.refreshTabState();
        this.updateNavigationState(PagePane.instance.getTitle(), PagePane.instance.getUrl());

	}
	
	@Override
	public void setLevel(int i) {
		boolean flag = false;
		// Whether this is the last tab must be read before removal shrinks the count. In that case
		// action 0 is dispatched afterwards.
		if (PagePane.instance.size() == 1)
			flag = true;
		PagePane.instance.removeItem(i);
		toolbarMenu.removeCurrentTab();
		int n;
		if (i - 1 < 0)
			n = 0;
		else
			n = i - 1;
		setMode3(n);
		if (flag)
			activity.dispatchAction(0);
	}
	
	/** True while the browser view is not the one shown. */
	public boolean isPaused() {
		return !active;
	}

	/**
	 * Reports whether pageManager's edit view is visible.
	 */
	public final boolean canGoBackInTab() {
		return this.pageManager.isEditViewVisible();
	}
	@Override
	public void setMode2(int mode) {
		int n2 = mode;
		switch (n2) {
			case 2130837540: {
				this.reloadPage();
				break;
			}
			case 2130837542: {
				this.stopLoading();
			}
		}
		
	}

	/**
	 * The answer comes from the bottom menu view's state, not from viewState.
	 */
	public final boolean isFullscreen() {
		return this.tab.isFullscreen();
	}

	/**
	 * On an engine page it starts selection, or shows a toast and stops when nothing can be
	 * selected. On a WebView page it starts shift selection. On the start page it returns
	 * silently.
	 */
	public void showFindOrPaste() {
		if (pageMode == 2) {
			if (!pageView.setMode(2)) {
				UiUtils.showToast(activity, R.string.message_select_empty);
				
				return;
			}
		} else if (pageMode != 1) {
			return;
		} else
		if (webView != null)
			emulateShiftKey();
		Toast.makeText(activity, R.string.select_text_hint, 1).show();
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {
		if (this.pendingShow) {
			enterFullscreen();
		}
		this.pendingShow = false;
	}

	/**
	 * The dialog is created once and reused. It searches the engine controller's state on engine
	 * pages and the current WebView otherwise.
	 */
	public void showFindDialog() {
		if (pageMode == 3) {}
		if (findDialog == null) {
			findDialog = new FindDialog(activity);
			findDialog.setBrowserManager(this);
		}
		if (pageMode == 2) {
			findDialog.setFindHelper(PagePane.instance.getCurrentController().getBrowserState());
			pageView.setMode(4);
		} else {
			findDialog.setWebView(webView);
		}
		findDialog.show();
	}

	/**
	 * Ends a search: engine pages return the page view to mode 1, while WebView pages clear the
	 * highlights.
	 */
	public void clearFindMatches() {
		if (pageMode == 2)
			pageView.setMode(1);
		else
			webView.clearMatches();
	}
	

	@Override
	public void reset() {
        this.exitFullscreen();
        this.pageActionListener.showControls();		
	}

	@Override
	public boolean isActive() {
		if (PagePane.instance.size() < 9) {
			PagePane.instance.addEmptyItem();
			setMode3(PagePane.instance.size() - 1);
			goClickListener.onClick(goButton);
			return true;
		}
		return false;

	}

	@Override
	public void release() {
		if (urlInput.isDropdownShowing())
			urlInput.hideDropdown();		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo info) {
		showHitTestMenu(true);
		
	}
	
	@Override
	public void activate() {
		super.activate();
		PagePane.instance.setPageView(pageView);
		if (UserInfo.controllerEnabled && pageMode == 2) {
			tabBar.setVisibility(View.VISIBLE);
		} else {
    	    tabBar.setVisibility(View.INVISIBLE);
		}
		if (isFullscreen()) {
			if (UserInfo.statusBarEnabled) {
			setFullscreenFlag(false);
			} else if (!UserInfo.statusBarEnabled) {
				setFullscreenFlag(true);
			}
			tab.updateExtraItems(displayMode);

		} else if (UserInfo.debugMode) {
			// Debug backgrounds are restored only when debugLog was set by the landscape lock.
			if (UserInfo.debugLog) {
				tab.updateBackground();
				bookmarkPanel.restoreBackgrounds();
			}
		}
        activity.setHomeMode(false);
        this.pageManager.bringPageViewToFront();
        this.pageView.bringToFront();
		if (pageMode == 1 && webView != null) {
	        webView.requestFocus();
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		PagePane.instance.clearPageView();
		setFullscreenFlag(true);
	    this.pageManager.reloadPageView();
		tab.setActionButtonEnabled(true) ;
	}

	/**
	 * Always returns false. In fullscreen it also restores the toolbar and sets pendingShow, so
	 * the next onHide enters fullscreen again.
	 */
	public boolean handleBackPressed() {
		if (isFullscreen()) {
			exitFullscreen();
			pendingShow = true;
		} else  {
			this.pendingShow = false;
			return false;
		}
		return false;
	}

	@Override
	public int getMode() {
		return 0;
	}

}
