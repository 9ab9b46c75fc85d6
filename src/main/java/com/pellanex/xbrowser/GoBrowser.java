/*
 * Runs the main screen and switches it between the home widgets and the shared browser view.
 * onCreate builds the widgets, moves BrowserManager's view into base_layout and only then applies
 * the launching intent. setHomeMode decides which view is visible and which menu controller
 * receives menu events, and key presses, lifecycle calls and menu actions all branch on homeMode.
 * The static helpers serve other classes: the WAP list match for URLs, the clear-on-exit step run
 * on ClearDataThread, and the exit dialog and its flag, which onDestroy reads to save cookies.
 */
package com.pellanex.xbrowser;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pellanex.xbrowser.gowidget.GoWidgetInterface;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$WapList;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$WapList$WapItem;
import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;

import java.util.List;

import unnamed.BrowserDatabase;
import unnamed.BrowserHandler;
import unnamed.ClearDataClickListener;
import unnamed.MenuView;
import unnamed.ProxyCookieStore;
import unnamed.WapListLoader;

/**
 * The launcher activity. It holds two screens in one window: the home screen (the home widgets
 * inside a GoDragView, with the home toolbar) and the browser view of BrowserManager. The intent
 * extra "viewmode" picks one (1 home, 2 browser); an ACTION_VIEW intent opens its URL.
 */
public class GoBrowser extends BaseActivity
{
	/** WAP sites from the profile: they open in the own engine and are fetched directly. */
	private static List wapItems;
	/**
	 * Static, so every instance shares it. onDestroy saves cookies only while it is true and then
	 * resets it, so a later instance starts with it false.
	 */
	private static boolean exitFlag;

	private BrowserManager browserManager;
	private View homeView;
	private MenuView homeMenu;
	/**
	 * The four views of widgetViews that are GoWidgetInterface: input, shortcuts, guide and news,
	 * in that order. In home mode they get key presses first, and they are paused or resumed
	 * together.
	 */
	private GoWidgetInterface[] widgets;
	/**
	 * Indexed 0 input, 1 shortcuts, 2 guide, 3 weather and 4 news. setHomeMode relies on these
	 * indices and never hides index 0.
	 */
	private View[] widgetViews;
	private BrowserHandler handler;
	/**
	 * Starts true, which matches the setHomeMode(true) call in onCreate before any intent is
	 * applied.
	 */
	private boolean homeMode = true;
	private View clearDataView;
	private AlertDialog exitDialog;

	public static void setWapList(XProfileParser$WapList list)
	{
		// A null list stores null, after which isSpecialUrl returns false for every URL.
		wapItems = list == null ? null : list.items;
	}

	/** True when the URL's host ends with the domain of a WAP list entry and its path starts with the entry's path. */
	public static boolean isSpecialUrl(String url)
	{
		// The static field is read once, so the loop works on one list even if setWapList replaces
		// it meanwhile.
		List items = wapItems;
		if (items == null || url == null)
			return false;
		String rest = url;
		int scheme = rest.indexOf("://");
		if (scheme != -1)
			rest = rest.substring(scheme + 3);
		int slash = rest.indexOf('/');
		String host = slash == -1 ? rest : rest.substring(0, slash);
		// A URL with no slash after the host, such as "m.example.com", gets the path "/".
		String path = slash == -1 ? "/" : rest.substring(slash);
		for (int i = 0; i < items.size(); i++)
		{
			XProfileParser$WapList$WapItem item = (XProfileParser$WapList$WapItem) items.get(i);
			// Entries with a null or empty domain never match, and a null path matches every path
			// on that domain.
			if (item.domain != null && item.domain.length() > 0 && host.endsWith(item.domain)
					&& (item.path == null || path.startsWith(item.path)))
				return true;
		}
		return false;
	}

	public static boolean isBlockedUrl(String url)
	{
		return isSpecialUrl(url);
	}

	/**
	 * Applies the clear-on-exit choices; runs on ClearDataThread. The WebView cache is cleared
	 * on the UI thread through the handler.
	 */
	public static void applyClearSettings(GoBrowser browser, boolean cookie, boolean history, boolean cache)
	{
		if (cookie)
			ProxyCookieStore.clearCookies();
		if (history)
		{
			BrowserDatabase.historyItems.clear();
			BrowserDatabase.recentItems.clear();
			BrowserDatabase.getInstance().deleteRow(1, -1);
		}
		if (cache)
			browser.handler.sendEmptyMessage(1);
	}

	public static boolean setExitFlag(GoBrowser browser, boolean flag)
	{
		// Returns the value it has just assigned.
		return exitFlag = flag;
	}

	/** The exit dialog, which the home and browser menus open. */
	public static AlertDialog getMenuBar(GoBrowser browser)
	{
		return browser.exitDialog;
	}

	/** The exit dialog's content: the clear-on-exit boxes, set from the saved choices. */
	public static View getClearDataView(GoBrowser browser)
	{
		// The view is inflated once and kept, so every showing of the exit dialog uses the same
		// view, which the dialog built in showExitDialog also holds.
		if (browser.clearDataView == null)
			browser.clearDataView = LayoutInflater.from(browser).inflate(R.layout.go_exit_dialog, null);
		return browser.clearDataView;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.go_browser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		homeView = findViewById(R.id.home_layout);
		homeMenu = new MenuView(this, homeView.findViewById(R.id.menubar), 1, this);
		// The order here fixes the indices that widgets and setHomeMode rely on.
		widgetViews = new View[] { findViewById(R.id.home_input), findViewById(R.id.home_shortcuts),
				findViewById(R.id.home_guide), findViewById(R.id.home_weather), findViewById(R.id.home_news) };
		// The weather block is a plain view; the others are GoWidgetInterface widgets.
		widgets = new GoWidgetInterface[] { (GoWidgetInterface) widgetViews[0], (GoWidgetInterface) widgetViews[1],
				(GoWidgetInterface) widgetViews[2], (GoWidgetInterface) widgetViews[4] };
		for (int i = 0; i < widgets.length; i++)
			widgets[i].setActionHandler(this);

		BrowserManager.setActivity(this);
		browserManager = BrowserManager.getInstance();
		View browserView = browserManager.getView();
		// A view can have only one parent, so the shared browser view is detached from an earlier
		// layout before it is added here. Without this, addView would throw.
		if (browserView.getParent() != null)
			((ViewGroup) browserView.getParent()).removeView(browserView);
		((ViewGroup) findViewById(R.id.base_layout)).addView(browserView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Set from the current orientation here, and again in onConfigurationChanged whenever it
		// changes.
		browserManager.setDisplayMode(getResources().getConfiguration().orientation);

		handler = new BrowserHandler(this);
		handler.sendEmptyMessageDelayed(9, 3000);
		// Until this thread's list arrives, wapItems may be null and isSpecialUrl returns false.
		new Thread(new WapListLoader()).start();

		// The home screen is set up first. An intent that asks for the browser then switches away
		// from it, and any other intent leaves it showing.
		setHomeMode(true);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{
		// A view intent with a URL takes precedence over viewmode. A missing extra reads as 0,
		// which matches neither branch, so the screen stays as it is. For example, viewmode 2
		// shows the browser and viewmode 1 returns home.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
		{
			browserManager.onStateChanged(intent.getData().toString(), true, true, 0, true);
			showBrowser();
		}
		else if (intent.getIntExtra("viewmode", 0) == 2)
		{
			showBrowser();
		}
		else if (intent.getIntExtra("viewmode", 0) == 1)
		{
			dispatchAction(0);
		}
	}

	private void showBrowser()
	{
		browserManager.activate();
	}

	/**
	 * Home shows the widgets (each block as the home settings choose) and the home toolbar;
	 * otherwise the browser view and its toolbar.
	 */
	public void setHomeMode(boolean home)
	{
		homeMode = home;
		if (home)
		{
			// The browser is deactivated only while it is active, so a repeated call does not
			// deactivate it twice.
			if (browserManager.active)
				browserManager.deactivate();
			browserManager.getView().setVisibility(View.GONE);
			widgetViews[1].setVisibility(UserInfo.homeCustomizeShortcut ? View.VISIBLE : View.GONE);
			widgetViews[2].setVisibility(UserInfo.homeCustomizeNav ? View.VISIBLE : View.GONE);
			widgetViews[3].setVisibility(UserInfo.homeCustomizeWeather ? View.VISIBLE : View.GONE);
			widgetViews[4].setVisibility(UserInfo.homeCustomizeNews ? View.VISIBLE : View.GONE);
			homeView.setVisibility(View.VISIBLE);
			// The widgets' hide() resumes them (news ticker, changed shortcuts) and show() pauses
			// them: the names tell of the browser view that covers the home screen.
			for (int i = 0; i < widgets.length; i++)
				widgets[i].hide();
			// Menu events now go to the home toolbar; the else branch hands them to the browser
			// tab.
			menuController = homeMenu;
			homeMenu.onEvent(21, 0, 0);
		}
		else
		{
			homeView.setVisibility(View.GONE);
			for (int i = 0; i < widgets.length; i++)
				widgets[i].show();
			browserManager.getView().setVisibility(View.VISIBLE);
			menuController = browserManager.getBrowserTab();
		}
	}

	/** Actions that the menus and the browser leave to this screen. */
	public void dispatchAction(int action)
	{
		// Codes other than these four are ignored.
		switch (action)
		{
		case 0:
			setHomeMode(true);
			break;
		case 8:
			showExitDialog();
			break;
		case 21:
			showBrowser();
			break;
		case 28:
			showBrightnessDialog();
			break;
		}
	}

	private void showExitDialog()
	{
		// The boxes are set from the saved choices on every showing, so ticks left by a cancelled
		// dialog are dropped.
		View view = getClearDataView(this);
		((CheckBox) view.findViewById(R.id.cookie)).setChecked(UserInfo.cleanCookieOnExit);
		((CheckBox) view.findViewById(R.id.history)).setChecked(UserInfo.noHistory);
		((CheckBox) view.findViewById(R.id.cache)).setChecked(UserInfo.cleanCache);
		// The dialog is built once and reused. OK hands it to ClearDataClickListener, and Cancel
		// only closes it.
		if (exitDialog == null)
			exitDialog = new AlertDialog.Builder(this).setTitle(R.string.go_exit_title).setView(view)
					.setPositiveButton(android.R.string.ok, new ClearDataClickListener(this))
					.setNegativeButton(android.R.string.cancel, null).create();
		exitDialog.show();
	}

	/** First item of the upload field's list: pick a file. */
	public void confirmAction(int key, String value)
	{
		updateStringSetting(key, value);
	}

	/** Second item of the upload field's list: take a photo. */
	public void deactivate()
	{
		takePhoto();
	}

	@Override
	public void setMode(int action)
	{
		dispatchAction(action);
	}

	@Override
	public void onStateChanged(String url, boolean newTab, boolean newWindow, int mode, boolean startbyIntent)
	{
		// As in BaseActivity, but the browser is shown here instead of being started again.
		if (mode == 1)
			mode = 0;
		browserManager.onStateChanged(url, newTab, newWindow, mode, startbyIntent);
		// The browser is shown for a new window or for a load in the current tab. A new tab
		// without a new window (newTab true, newWindow false) loads without switching the screen.
		if (newWindow || !newTab)
			showBrowser();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (homeMode)
		{
			// In home mode each widget gets the key in array order, and the first one that returns
			// true consumes it.
			for (int i = 0; i < widgets.length; i++)
				if (widgets[i].handleKey(keyCode, event))
					return true;
			// Back on the home screen opens the exit dialog instead of finishing the activity.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				dispatchAction(8);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		// When the browser's handler returns false, the key counts as handled and goes no further.
		if (!browserManager.onKeyEvent(keyCode, event))
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back tries these steps in order and stops at the first that applies. Only when none
			// applies does it return to the home screen.
			if (browserManager.canGoBackInTab())
				BrowserManager.getPageManager(browserManager).cancelEditView();
			else if (browserManager.isFullscreen())
				BrowserManager.exitFullscreen(browserManager);
			else if (PagePane.instance.canGoBack(false))
				browserManager.setMode(102);
			else
				dispatchAction(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Leaves fullscreen while the menu shows; BrowserManager.onHide enters it again.
		if (!homeMode)
			browserManager.handleBackPressed();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		browserManager.setDisplayMode(newConfig.orientation);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The browser is reactivated only if it was showing before the pause, which matches
		// onPause.
		if (!homeMode)
			browserManager.activate();
		else
			// Also shows the home blocks as the home settings now choose.
			setHomeMode(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (!homeMode)
			browserManager.deactivate();
	}

	@Override
	protected void onDestroy()
	{
		// The browser is released and any progress dismissed before the exit flag is checked and
		// the activity is destroyed.
		browserManager.release();
		dismissProgress(null);
		// After the exit dialog the cookies are saved; ClearDataThread has saved the rest.
		if (exitFlag)
		{
			ProxyCookieStore.saveCookies();
			exitFlag = false;
		}
		super.onDestroy();
	}
}
