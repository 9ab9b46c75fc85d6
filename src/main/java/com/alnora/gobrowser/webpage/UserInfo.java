/*
 * Holds the browser's settings and storage paths as static fields that other classes read
 * directly. initStorageDirs creates the storage folders and records their paths. loadSettings
 * fills the fields from the default SharedPreferences, and saveSetting changes one field by key
 * and can also store it. Static fields start in the order they appear in the file, so downloadDir
 * exists before downloadSetting reads it, and pvStatistics starts its save timer as soon as this
 * class is loaded. openEntry turns a home entry key into either an app launch or a call on the
 * given BrowserActionInterface.
 */
package com.alnora.gobrowser.webpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.R;

import java.io.File;

import unnamed.AppConfig;
import unnamed.BrowserDatabase;
import unnamed.ImageCache;
import unnamed.TextStyle;

public class UserInfo {
	public static boolean debugMode = false;
	public static boolean debugLog = false;
	
	public static int pageCacheLevel = 2;
	
	public static String downloadStatusText = "downloading";
	
	public static boolean homeCustomizeNav;
	public static boolean homeCustomizeShortcut;
	public static boolean homeCustomizeWeather;
	public static boolean homeCustomizeNews;
	
	public static int pageTextSize;
	public static int pageLinkUnderline;
	
	public static boolean wapProxy;
	public static boolean pageReloadFlag; 
	public static int browseMode;
	public static boolean nightMode;
	public static boolean dynamicBg;
	public static boolean pageGif;
	public static int hintType;
	public static boolean hintCache;
	public static String pendingUrl = "";
	public static boolean controllerEnabled = true;
	public static boolean statusBarEnabled = true;
	/**
	 * Computed at class load; appDir, downloadDir, fontDir and cameraDir are built from it, so
	 * they must come after it in the file.
	 */
	public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String shortcutPath;
	public static String city;
	public static String appDir = externalStorageDir + "/go";

	public static String defaultHomePage;

	public static String downloadDir = appDir + "/downloads";
	public static String fontDir = appDir + "/font";
	public static String cameraDir = externalStorageDir + "/DCIM/Camera/";
	/**
	 * These three stay empty until initStorageDirs runs. PvStatistics saves its file into
	 * cacheDir.
	 */
	public static String pageDir = "";
	public static String screenshotDir = "";
	public static String cacheDir = "";
	
	public static int shortcutScreen;
	/**
	 * Held in bytes: the megabyte setting shifted left by 20.
	 */
	public static int browserCacheBytes;
	public static int networkConn;
	
	public static String channelId = null;

	public static boolean cleanCookieOnExit = false;
	public static boolean noHistory = false;
	public static boolean cleanCache = false;
	public static boolean noUpdateHint = false;

	public static String lastUrl = "";
	public static boolean pendingReload = false;
	
	public static String userAgent = null;
	public static String deviceModel = null;

	public static int lastVersion = 0;

	/**
	 * Made during class loading, after downloadDir is set, so its path starts as appDir +
	 * "/downloads".
	 */
	public static UserInfo$DownloadSetting downloadSetting = new UserInfo$DownloadSetting();
	/**
	 * Constructing it here starts its Timer the first time UserInfo is used.
	 */
	public static UserInfo$PvStatistics pvStatistics = new UserInfo$PvStatistics();
	
	public static boolean restoreFlag = false;
	public static String fontName = "";

	private static String pendingSearch = "";
	public static int searchEngine = 0;
	public static boolean bookmarkEnabled = true;
	/**
	 * Colors picked by pageBgIndex. Any index outside 0 to 9 makes the bgColors lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] bgColors = {-1281, -2039584, -5592406, -15724528, -15724289, -16777088, -256, -12517568, -9573,
			-16730185};
	public static int pageBgIndex = 0;
	/**
	 * Must stay paired with pageBgIndex; loadSettings and saveSetting both recompute it whenever
	 * they change the index.
	 */
	public static int pageBgColor = bgColors[pageBgIndex];
	public static int imgQuality = 0;

	public static int uaMode = 0;
	public static boolean shortcutVisible2 = false;

	public static boolean exitConfirm = false;
	public static boolean loadingFlag = false;
	public static boolean bbsEnabled = true;
	public static boolean imgCache = true;
	public static boolean webAccel = false;
	public static int maxHistoryItems = 50;

	public static int tabIndex = 0;
	public static boolean autoLoadImages = true;
	public static boolean pageViewMode = true;

	public static String rootPath = AppConfig.rootDir + "/";
	public static boolean initDone = false;
	public static String configHost = "config.example";
	public static String resourceHost = "resource.example";
	/**
	 * Servers as host[:port]: proxyHost is the transcoding server (convert.cgi, submit.cgi,
	 * jsevent.cgi, imagepack.cgi), zglHost the name that server gives itself in its pages (header
	 * attribute 93; requests to it are proxy requests to the cookie store), zyHost the profile and
	 * update server. loadSettings reads them from the settings "setting_proxy_host" and
	 * "setting_profile_host", so that a run can point them at this machine (127.0.0.1:port).
	 */
	public static String proxyHost = "proxy.example";
	/**
	 * Starts equal to proxyHost. loadSettings copies proxyHost into it again unless autoUpdate is
	 * set.
	 */
	public static String zglHost = proxyHost;
	public static String zyHost = configHost;
	/**
	 * The home widgets' servers as host[:port]: the news feed, the page thumbnail service and the
	 * weather source. loadSettings reads them from "setting_news_host", "setting_thumb_host" and
	 * "setting_weather_host", so that a run can point them at this machine.
	 */
	public static String newsHost = "203.0.113.10";
	public static String thumbHost = "app.thumbservice.example";
	public static String weatherHost = "weather.example";
	/** The bookmark sync server (BookmarkSync); loadSettings reads it from "setting_sync_host". */
	public static String syncHost = "sync.example";
	/** The home input bar's search links (InputerWindow); loadSettings reads it from "setting_search_host". */
	public static String searchHost = "ads.example";
	/** Set once zglHost has been taken from a page header. */
	public static boolean autoUpdate = false;
	/** Server for submit.cgi and jsevent.cgi requests; null means proxyHost. */
	public static String defaultUserAgent = null;
	/** Image server that wins over the one a page names; "" means none. */
	public static String customUserAgent = "";
	public static String keywordInUseFile = "keyword.inuse";
	public static String navLinkInUseFile = "navlink.inuse";
	public static String shortcutConfigName = "XBROWSER_SHORTCUT_CFG";
	public static int prereadMode = 1;
	public static int keywordVersion = 0;
	public static int navLinkVersion = 1;
	public static int shortcutVersion = 0;
	public static int configVersion = 0;
	public static int maxWindowCount = 10;
	public static boolean fullscreen = false;
	public static boolean openInNewWindow = false;
	public static int pageClock;

	/**
	 * Only builds the path AppConfig.slotDir/s<i>; for example, i = 3 gives the file s3. Nothing
	 * is created or checked on disk.
	 */
	public static File getSlotFile(int i) {
		File f = new File(AppConfig.slotDir, "s" + i);
		return f;
	}
	
	/**
	 * Creates p, sc and co under the app's internal files directory, and go/fonts and go/downloads
	 * under external storage, then stores their absolute paths. The results of mkdirs are ignored,
	 * so each path is set even if its folder could not be made. It also builds userAgent and
	 * deviceModel from Build.MODEL. Call it before anything saves into cacheDir.
	 */
	public static final void initStorageDirs(Context c) {
		File filesDir = c.getFilesDir();
		File tmp = new File(filesDir.getAbsolutePath(), "p");
		if (!tmp.isDirectory()) {
			tmp.mkdirs();
		}
		pageDir = tmp.getAbsolutePath();
		
		tmp = new File(filesDir.getAbsoluteFile(), "sc");
		if (!tmp.isDirectory()) {
			tmp.mkdirs();
		}
		screenshotDir = tmp.getAbsolutePath();
		
		tmp = new File(filesDir.getAbsoluteFile(), "co");
		if (!tmp.isDirectory()) {
			tmp.mkdirs();
		}
		cacheDir = tmp.getAbsolutePath();
		
		File f = Environment.getExternalStorageDirectory();
		tmp = new File(f.getAbsolutePath(), "go/fonts");
		if (!tmp.isDirectory()) {
			tmp.mkdirs();
		}
		// This replaces fontDir's class-load value, which ended in /font, with the go/fonts
		// folder.
		fontDir = tmp.getAbsolutePath();

		tmp = new File(f.getAbsolutePath(), "go/downloads");
		if (!tmp.isDirectory()) {
			tmp.mkdirs();
		}
		downloadDir = tmp.getAbsolutePath();
		
		userAgent = "Android " + Build.MODEL + "/GoBrowser";
		deviceModel = "Android " + Build.MODEL;
	}

	/**
	 * Sets the field matching key from value. When commit is true it also stores value in the
	 * default SharedPreferences: Booleans with putBoolean, anything else as value.toString(). That
	 * is why loadSettings reads numbers back with getString and parseInt. The value's type must
	 * fit the key, since boolean keys cast to Boolean and a wrong type throws ClassCastException.
	 * An unknown key changes no field but is still stored when commit is true.
	 */
	public static void saveSetting(Context c, String key, Object value, boolean commit) {
		SharedPreferences.Editor editor = null;
		// The editor exists only when commit is true. The background, skin and color group
		// branches write through it, so those keys need commit true.
		if (commit) {
			editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else {
				editor.putString(key, String.valueOf(value.toString()));
			}
		}
		if (key.equals("setting_home_customize_nav")) {
			homeCustomizeNav = (Boolean) value;
		} else if (key.equals("setting_home_customize_shortcut")) {
			homeCustomizeShortcut = (Boolean) value;
		} else if (key.equals("setting_home_customize_weather")) {
			homeCustomizeWeather = (Boolean) value;
		} else if (key.equals("setting_home_customize_news")) {
			homeCustomizeNews = (Boolean) value;
		} else if (key.equals("setting_theme_static_bg")) {
			// Choosing a static background switches themeType to 1 and clears fileBgPath, storing
			// both. For example, with themeType 2 and value "4", the result is themeType 1,
			// fileBgPath "" and staticBgIndex 4.
			if (UserInfo$ThemeSetting.themeType != 1) {
				UserInfo$ThemeSetting.themeType = 1;
				editor.putString("setting_theme_type", "" + UserInfo$ThemeSetting.themeType);
				UserInfo$ThemeSetting.fileBgPath = "";
				editor.putString("setting_theme_file_bg", UserInfo$ThemeSetting.fileBgPath);
			}
			UserInfo$ThemeSetting.staticBgIndex = Integer.parseInt(value.toString());
		} else if (key.equals("setting_theme_file_bg")) {
			// The mirror case: a file background switches themeType to 2 and resets staticBgIndex
			// to 0, storing both, before the path is taken.
			if (UserInfo$ThemeSetting.themeType != 2) {
				UserInfo$ThemeSetting.themeType = 2;
				editor.putString("setting_theme_type", "" + UserInfo$ThemeSetting.themeType);
				UserInfo$ThemeSetting.staticBgIndex = 0;
				editor.putString("setting_theme_static_bg", "" + 0);
			}
			UserInfo$ThemeSetting.fileBgPath = value.toString();
		} else if (key.equals("setting_theme_nightmode")) {
			nightMode = (Boolean) value;
		} else if (key.equals("setting_page_textsize")) {
			pageTextSize = Integer.parseInt(value.toString());
			// The new size goes straight to TextStyle.applyScale, so it takes effect at once and
			// is not only stored.
			TextStyle.applyScale(pageTextSize);
		} else if (key.equals("setting_page_linkunderline")) {
			pageLinkUnderline = Integer.parseInt(value.toString());
		} else if (key.equals("setting_page_imgquality")) {
			imgQuality = Integer.parseInt(value.toString());
			// Needs PagePane.instance to be set. Afterwards every ImageCache entry is cleared.
			PagePane.instance.setImageLoading();
			ImageCache.getInstance().clearEntries();
		} else if (key.equals("setting_page_gif")) {
			pageGif = (Boolean) value;
		} else if (key.equals("setting_page_bg")) {
			pageBgIndex = Integer.parseInt(value.toString());
			// The value must be 0 to 9 to index bgColors.
			pageBgColor = bgColors[pageBgIndex];
		} else if (key.equals("setting_page_clock")) {
			pageClock = Integer.parseInt(value.toString());
		} else if (key.equals("setting_page_preread")) {
			prereadMode = Integer.parseInt(value.toString());
		} else if (key.equals("setting_page_bbs")) {
			bbsEnabled = (Boolean) value;
		} else if (key.equals("setting_browse_mode")) {
			browseMode = (Integer.parseInt(value.toString()));
		} else if (key.equals("setting_browser_font")) {
			fontName = (String) value;
		} else if (key.equals("setting_browser_dyn")) {
			dynamicBg = (Boolean) value;
		} else if (key.equals("setting_browser_imgcache")) {
			imgCache = (Boolean) value;
		} else if (key.equalsIgnoreCase("setting_browser_webacce")) {
			// The key is matched with equalsIgnoreCase, so this is the one key accepted in any
			// letter case.
			webAccel = (Boolean) value;
		} else if (key.equals("setting_browser_fullscreen")) {
			fullscreen = (Boolean) value;
		}  else if (key.equals("setting_browser_cachesize")) {
			// setting is in megabytes
			browserCacheBytes = Integer.parseInt(value.toString()) << 20;
		}  else if (key.equals("setting_browser_newwindow")) {
			openInNewWindow = (Boolean) value;
		} else if (key.equals("setting_download_path")) {
			downloadSetting.path = (String) value;
		} else if (key.equals("setting_download_hint")) {
			downloadSetting.hintEnabled = (Boolean) value;
		} else if (key.equals("setting_download_prog")) {
			downloadSetting.progressInterval = Integer.parseInt(value.toString());
		} else if (key.equals("setting_download_multitask")) {
			downloadSetting.taskCount = Integer.parseInt(value.toString());
		} else if (key.equals("setting_download_multithread")) {
			downloadSetting.threadCount = Integer.parseInt(value.toString());
		} else if (key.equals("setting_network_conn")) {
			networkConn = Integer.parseInt(value.toString());
		} else if (key.equals("setting_network_wapproxy")) {
			wapProxy = (Boolean) value;
		} else if (key.equals("setting_network_UA")) {
			uaMode = Integer.parseInt(value.toString());
		} else if (key.equals("setting_hint_type")) {
			hintType = Integer.parseInt(value.toString());
		} else if (key.equals("setting_hint_cache")) {
			hintCache = (Boolean) value;
		} else if (key.equals("no_update_hint")) {
			noUpdateHint = (Boolean) value;
		} else if (key.equals("shortcut_path")) {
			shortcutPath = (String) value;
		} else if (key.equals("search_engin")) {
			// Here value must be an Integer, although loadSettings reads the stored copy back as a
			// string and parses it.
			searchEngine = (Integer) value;
		} else if (key.equals("setting_theme_skin")) {
			// The skin only goes into preferences, and no field changes, so it needs commit true.
			editor.putString("setting_theme_skin", (String) value);
		} else if (key.equals("setting_theme_colorgroup")) {
			int[] ccc = (int[]) value;
			// value is an int array with at least three entries. The first becomes bkColor, and
			// all three are stored with putInt as bkcolor, color1 and color2.
			UserInfo$ThemeSetting.bkColor = ccc[0];
			editor.putInt("bkcolor", ccc[0]);
			editor.putInt("color1", ccc[1]);
			editor.putInt("color2", ccc[2]);
		} else if (key.equals("setting_page_viewmode")) {
			pageViewMode = (Boolean) value;
			// Needs PagePane.instance; applySettings runs right after the field changes.
			PagePane.instance.applySettings();
		} else if (key.equals("setting_browser_controller")) {
			controllerEnabled = (Boolean) value;
		} else if (key.equals("setting_browser_statusbar")) {
			statusBarEnabled = (Boolean) value;
		} else if (key.equals("city")) {
			city = (String) value;
		}
		// Nothing reaches storage before this commit, so all puts made in one call are written
		// together.
		if (commit) {
			editor.commit();
		}
	}

	/**
	 * Compares key with the first four BrowserDatabase.categoryKeys and with "weather". Each match
	 * builds an Intent for its app action and passes it, with a title and a download URL, to
	 * BaseActivity.startActivitySafely. Any other key goes to actionListener.onStateChanged: a
	 * nonzero pos is passed through, and when pos is 0 it sends 1 if key equals a default shortcut
	 * ignoring case, or 0 otherwise. key must be non-null, and a key of one character or fewer
	 * leads to no call.
	 */
	public static void openEntry(Context c, String key, boolean isHomeShortcut, boolean isShortcut, BrowserActionInterface actionListener, int pos) {
		Intent intent = null;
		String url = null;
		String title = null;
		boolean sysApp = false;
		if (key.equals(BrowserDatabase.categoryKeys[0])) {
			intent = new Intent("com.pellanex.xbrowser.book");
			sysApp = true;
			url = "http://apps.example/download.php?id=63";
			title = c.getString(R.string.entry_title_book);
		} else if (key.equals(BrowserDatabase.categoryKeys[1])) {
			intent = new Intent("com.pellanex.xbrowser.musicsearch");
			sysApp = true;
			url = "http://apps.example/download.php?id=64";
			title = c.getString(R.string.entry_title_musicsearch);
		} else if (key.equals(BrowserDatabase.categoryKeys[2])) {
			intent = new Intent("com.pellanex.xbrowser.music");
			sysApp = true;
			url = "http://apps.example/download.php?id=65";
			title = c.getString(R.string.entry_title_music);
		} else if (key.equals(BrowserDatabase.categoryKeys[3])) {
			intent = new Intent("com.pellanex.xbrowser.radio");
			sysApp = true;
			url = "http://apps.example/download.php?id=66";
			title = c.getString(R.string.entry_title_radio);
		} else if (key.equals("weather")) {
			intent = new Intent("com.pellanex.xbrowser.weather");
			sysApp = true;
			url = "http://apps.example/download.php?id=62";
			title = c.getString(R.string.entry_title_weather);
		}
		if (sysApp) {
			BaseActivity.startActivitySafely(c, intent, title, url);
		} else if (pos != 0) {
			if (key != null && key.length() > 1) {
				actionListener.onStateChanged(key, false, true, pos, false);
			}
		} else {
			// Example: pos 0 and a key matching a default shortcut gives onStateChanged(key,
			// false, true, 1, false).
			boolean homePageOpen = false;
			for (String shortcut : BrowserDatabase.defaultShortcuts) {
				if (key.equalsIgnoreCase(shortcut)) {
					homePageOpen = true;
					break;
				}
			}
			if (key != null && key.length() > 1) {
				actionListener.onStateChanged(key, false, true, homePageOpen ? 1 : 0, false);
			}
		}
	}

	/**
	 * imgQuality 0 counts as original and 1 as compressed; any other value makes both checks
	 * false.
	 */
	public static final boolean isImgQualityOriginal() {
		return imgQuality == 0;
	}
	
	public static final boolean isImgQualityCompressed() {
		return imgQuality == 1;
	}

	/**
	 * Reads every setting from the default SharedPreferences, using the shown defaults when a key
	 * is absent. Number settings are stored as strings, so each passes through parseInt. A stored
	 * value that is not a decimal integer throws NumberFormatException and leaves all later fields
	 * unread.
	 */
	public static void loadSettings(Context c) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		homeCustomizeNav = sp.getBoolean("setting_home_customize_nav", true);
		homeCustomizeShortcut = sp.getBoolean("setting_home_customize_shortcut", true);
		homeCustomizeWeather = sp.getBoolean("setting_home_customize_weather", true);
		homeCustomizeNews = sp.getBoolean("setting_home_customize_news", true);

		UserInfo$ThemeSetting.themeType = Integer.parseInt(sp.getString("setting_theme_type", "2"));
		UserInfo$ThemeSetting.staticBgIndex = Integer.parseInt(sp.getString("setting_theme_static_bg", "3"));
		UserInfo$ThemeSetting.fileBgPath = sp.getString("setting_theme_file_bg", "");
		
		nightMode = sp.getBoolean("setting_theme_nightmode", false);
		
		pageTextSize = Integer.parseInt(sp.getString("setting_page_textsize", "19"));
		pageLinkUnderline = Integer.parseInt(sp.getString("setting_page_linkunderline", "0"));

		imgQuality = Integer.parseInt(sp.getString("setting_page_imgquality", "0"));
		pageGif = sp.getBoolean("setting_page_gif", false);
		pageReloadFlag = false;
		pageViewMode = sp.getBoolean("setting_page_viewmode", true);
		pageBgIndex = Integer.parseInt(sp.getString("setting_page_bg", "0"));
		// setting_page_bg must hold 0 to 9, or this lookup throws.
		pageBgColor = bgColors[pageBgIndex];
		pageClock = Integer.parseInt(sp.getString("setting_page_clock", "1"));
		bbsEnabled = sp.getBoolean("setting_page_bbs", true);
		browseMode = Integer.parseInt(sp.getString("setting_browse_mode", "1"));
		prereadMode = (Integer.parseInt(sp.getString("setting_page_preread", "1")));
		fontName = sp.getString("setting_browser_font", "");
		imgCache = sp.getBoolean("setting_browser_imgcache", true);
		webAccel = sp.getBoolean("setting_browser_webacce", false);
		fullscreen = sp.getBoolean("setting_browser_fullscreen", false);
		// Megabytes to bytes: "8" gives 8 << 20 = 8,388,608, and the default "0" gives 0. Values
		// of 2048 or more overflow int, since 2048 << 20 is 2^31.
		browserCacheBytes = Integer.parseInt(sp.getString("setting_browser_cachesize", "0")) << 20;

		// The default is downloadDir as it stands now, which initStorageDirs may already have
		// replaced.
		downloadSetting.path = sp.getString("setting_download_path", downloadDir);
		downloadSetting.hintEnabled = sp.getBoolean("setting_download_hint", false);
		downloadSetting.progressInterval = Integer.parseInt(sp.getString("setting_download_prog", "300"));
		downloadSetting.taskCount = Integer.parseInt(sp.getString("setting_download_multitask", "2"));
		downloadSetting.threadCount = Integer.parseInt(sp.getString("setting_download_multithread", "2"));

		wapProxy = sp.getBoolean("setting_network_wapproxy", false);
		uaMode = Integer.parseInt(sp.getString("setting_network_UA", "0"));
		city = sp.getString("city", "北京_010");

		searchEngine = Integer.parseInt(sp.getString("search_engin", "0"));

		cleanCookieOnExit = sp.getBoolean("clean_cookie", false);
		noHistory = sp.getBoolean("no_history", false);
		cleanCache = sp.getBoolean("clean_cache", false);
		noUpdateHint = sp.getBoolean("no_update_hint", false);

		// Read with getInt because saveSetting's color group branch stores it with putInt.
		UserInfo$ThemeSetting.bkColor = (sp.getInt("bkcolor", 0xFFFF7800));

		shortcutScreen = Integer.parseInt(sp.getString("setting_shortcutscreen", "0"));

		controllerEnabled = sp.getBoolean("setting_browser_controller", true);
		statusBarEnabled = sp.getBoolean("setting_browser_statusbar", true);

		lastVersion = Integer.parseInt(sp.getString("setting_lastversion", "0"));

		// Each host defaults to its current value, so a missing setting keeps what is already in
		// memory, and repeated calls do not reset it.
		proxyHost = sp.getString("setting_proxy_host", proxyHost);
		// Once autoUpdate is set, zglHost keeps the value taken from the page header, and a new
		// proxyHost does not replace it.
		if (!autoUpdate) {
			zglHost = proxyHost;
		}
		zyHost = sp.getString("setting_profile_host", zyHost);
		newsHost = sp.getString("setting_news_host", newsHost);
		thumbHost = sp.getString("setting_thumb_host", thumbHost);
		weatherHost = sp.getString("setting_weather_host", weatherHost);
		syncHost = sp.getString("setting_sync_host", syncHost);
		searchHost = sp.getString("setting_search_host", searchHost);
	}
	
	/**
	 * Returns channelId, first filling in a fixed code when it is null or empty, so the result is
	 * never null or empty. For example, channelId "" becomes "920b_w1" and stays so for later
	 * calls.
	 */
	public static String getFromCode() {
		if (channelId == null || channelId.length() == 0) {
			channelId = null;
			channelId = "920b_w1";
		}
		return channelId;
	}
}
