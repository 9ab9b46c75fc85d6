/*
 * Exercises GoPreferences as a user reaches it, through GoBrowser's More popup. Each change must
 * land in the static UserInfo fields the browser reads, in the default SharedPreferences, and in
 * the views after the next page or a restart. openSettings keeps the browser and its controller in
 * static fields, so tests can send new intents or cycle the lifecycle after settings finish. tap,
 * screen, change and confirm walk the preference list and its nested dialogs through ShadowDialog,
 * idling so posted work runs. Skin tests build and install a package with aapt, restart rebuilds a
 * new process's theme state, and the @After method undoes any skin.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;
import com.alnora.gobrowser.webpage.UserInfo$ThemeSetting;
import com.pellanex.xbrowser.ui.SeekbarPreference;

import unnamed.AppConfig;
import unnamed.BrowserDatabase;
import unnamed.ColorUtils;
import unnamed.DownloadManager;
import unnamed.HttpRequest;
import unnamed.ImageCache;
import unnamed.ProxyCookieStore;
import unnamed.ThemeInitThread;
import unnamed.ThemeManager;
import unnamed.TextStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.App;

/** Settings reached as a user does: GoBrowser from the launcher, "More", "Settings". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** The GoBrowser that openSettings started. */
	static ActivityController<GoBrowser> home;
	/**
	 * Set together with home by openSettings. Tests that relaunch GoBrowser hold their own local
	 * instead.
	 */
	static GoBrowser browser;

	/** Taps "More" on the home toolbar, then "Settings", and starts the screen that was asked for. */
	static GoPreferences openSettings() {
		home = App.launch();
		browser = home.get();
		// Tag 100 opens the popup. The grid is then searched by item id, not position, so the
		// entry is found wherever the popup places it.
		browser.findViewById(R.id.menubar).findViewWithTag(100).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItemId(i) == 6) {
				grid.performItemClick(null, i, 6);
			}
		}
		// The grid click only asks for the activity. The test checks which class was asked for and
		// builds it from that same intent.
		Intent started = shadowOf(browser).getNextStartedActivity();
		assertEquals(GoPreferences.class.getName(), started.getComponent().getClassName());
		GoPreferences settings = Robolectric.buildActivity(GoPreferences.class, started).setup().get();
		App.idle(100);
		return settings;
	}

	/** Taps the row of the preference with this key in the list shown (the screen's or a nested screen's dialog). */
	static void tap(ListView list, String key) {
		// The leading idle lets a just-opened list lay out before its adapter is scanned. A
		// missing key fails the test rather than doing nothing.
		App.idle(50);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				App.idle(100);
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Opens the nested screen that holds the key, as a user does, and returns its list. */
	static ListView screen(GoPreferences settings, String key) {
		// A key on the top screen, or under a category rather than a nested screen, uses the top
		// list. Otherwise the parent screen's row is tapped and the list is read from the dialog
		// that opens.
		PreferenceGroup parent = settings.findPreference(key).getParent();
		if (!(parent instanceof PreferenceScreen) || parent == settings.getPreferenceScreen()) {
			return settings.getListView();
		}
		tap(settings.getListView(), parent.getKey());
		return (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
	}

	/** Picks entry index of a list setting, ticks a box, or moves a seek bar to value and presses OK. */
	static void change(GoPreferences settings, String key, int value) {
		Preference pref = settings.findPreference(key);
		tap(screen(settings, key), key);
		// List settings take value as an entry index. Seek bars take the value itself, so the
		// bar's minimum is subtracted: with a minimum of 10, value 25 sets progress 15. Check
		// boxes need no step, because the row tap already flipped them.
		if (pref instanceof ListPreference) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, value, value);
		} else if (pref instanceof SeekbarPreference) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar_custom_dialog);
			bar.setProgress(value - SeekbarPreference.getMinValue((SeekbarPreference) pref));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		App.idle(100);
		// Dismissing the latest dialog leaves nothing from this key open for the next call.
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void eachSettingIsStoredAndReadBack() {
		GoPreferences settings = openSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// key, value chosen (list index, seek value, or 1 = tick/untick), what the readers see
		Object[][] table = {
			{ "setting_page_imgquality", 3, (Supplier<Object>) () -> UserInfo.imgQuality, 3 },
			{ "setting_page_linkunderline", 2, (Supplier<Object>) () -> UserInfo.pageLinkUnderline, 2 },
			{ "setting_page_bg", 4, (Supplier<Object>) () -> UserInfo.pageBgColor, UserInfo.bgColors[4] },
			{ "setting_page_preread", 0, (Supplier<Object>) () -> UserInfo.prereadMode, 0 },
			{ "setting_browse_mode", 0, (Supplier<Object>) () -> UserInfo.browseMode, 0 },
			{ "setting_network_UA", 2, (Supplier<Object>) () -> UserInfo.uaMode, 2 },
			{ "setting_theme_static_bg", 1, (Supplier<Object>) () -> UserInfo$ThemeSetting.staticBgIndex, 1 },
			{ "setting_theme_nightmode", 1, (Supplier<Object>) () -> settings.getWindow().getAttributes().screenBrightness, 60 / 255f },
			{ "setting_page_viewmode", 1, (Supplier<Object>) () -> UserInfo.pageViewMode, false },
			{ "setting_page_bbs", 1, (Supplier<Object>) () -> UserInfo.bbsEnabled, false },
			{ "setting_browser_imgcache", 1, (Supplier<Object>) () -> UserInfo.imgCache, false },
			{ "setting_browser_webacce", 1, (Supplier<Object>) () -> UserInfo.webAccel, true },
			{ "setting_browser_fullscreen", 1, (Supplier<Object>) () -> UserInfo.fullscreen, true },
			{ "setting_browser_controller", 1, (Supplier<Object>) () -> UserInfo.controllerEnabled, false },
			{ "setting_browser_statusbar", 1, (Supplier<Object>) () -> UserInfo.statusBarEnabled, false },
			{ "setting_download_hint", 1, (Supplier<Object>) () -> UserInfo.downloadSetting.hintEnabled, true },
			{ "setting_network_wapproxy", 1, (Supplier<Object>) () -> UserInfo.wapProxy, true },
			{ "setting_home_customize_news", 1, (Supplier<Object>) () -> UserInfo.homeCustomizeNews, false },
			{ "setting_home_customize_weather", 1, (Supplier<Object>) () -> UserInfo.homeCustomizeWeather, false },
			{ "setting_page_textsize", 25, (Supplier<Object>) () -> UserInfo.pageTextSize, 25 },
			{ "setting_browser_cachesize", 8, (Supplier<Object>) () -> UserInfo.browserCacheBytes, 8 << 20 },
			{ "setting_download_prog", 50, (Supplier<Object>) () -> UserInfo.downloadSetting.progressInterval, 500 },
			{ "setting_download_multitask", 4, (Supplier<Object>) () -> UserInfo.downloadSetting.taskCount, 4 },
			{ "setting_download_multithread", 3, (Supplier<Object>) () -> UserInfo.downloadSetting.threadCount, 3 },
		};
		// Rows run in order on one screen, so each change sees the preferences the earlier rows
		// left.
		for (Object[] row : table) {
			change(settings, (String) row[0], (Integer) row[1]);
			assertEquals((String) row[0], row[3], ((Supplier<?>) row[2]).get());
		}
		// Stored: a restart reads every value back.
		Map<String, ?> stored = new HashMap<>(prefs.getAll());
		UserInfo.loadSettings(settings);
		for (Object[] row : table) {
			// After reloading, night mode is checked by its flag rather than by the settings
			// window's brightness.
			if (row[0].equals("setting_theme_nightmode")) {
				assertTrue(UserInfo.nightMode);
				continue;
			}
			assertEquals("reloaded " + row[0], row[3], ((Supplier<?>) row[2]).get());
		}
		// List and seek values are stored as strings, such as "500" for progress 50, while boxes
		// are stored as Booleans.
		assertEquals("500", stored.get("setting_download_prog"));
		assertEquals("3", stored.get("setting_page_imgquality"));
		assertEquals(Boolean.FALSE, stored.get("setting_home_customize_news"));
	}

	/** Closes the windows that earlier tests in this JVM left open: a new process starts with one, and at 9 no new one opens. */
	static void oneWindow() {
		// Removing from the end keeps the lower indexes valid, so the loop stops with only window
		// 0, which is then selected.
		while (PagePane.instance.size() > 1) {
			PagePane.instance.removeItem(PagePane.instance.size() - 1);
		}
		PagePane.instance.selectItem(0);
	}

	@Test
	public void pageSettingsApplyToTheNextPage() throws Exception {
		String url = "http://" + App.stubs().host() + "/index.wml";
		GoPreferences settings = openSettings();
		// Each of these must take effect on the page opened after settings finish.
		change(settings, "setting_browser_fullscreen", 1);
		change(settings, "setting_browser_controller", 1);
		change(settings, "setting_browser_statusbar", 1);
		change(settings, "setting_page_textsize", 25);
		settings.finish();
		oneWindow();
		// GoBrowser is singleTask: a link from another app reaches the running one.
		home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		BrowserManager manager = BrowserManager.getInstance();
		// Full screen comes only after the page loads, so it is polled. The tab bar must then be
		// hidden.
		assertTrue(App.waitFor(() -> manager.isFullscreen(), 8000));
		assertTrue(BrowserManager.getTabBar(manager).getVisibility() != View.VISIBLE);
		// The window's own fullscreen flag (which hides the system bar) follows the status bar box.
		assertEquals(0, browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The size is scaled by density and truncated, so at density 1.5, 25 × 1.5 = 37.5 gives
		// 37.
		assertEquals((int) (25 * AppConfig.density), TextStyle.baseTextSize);
	}

	/** Also job 28: the WebView mode's page opened in the WebView. */
	@Test
	public void webViewBrowseModeOpensPagesInTheWebViewWithoutImages() throws Exception {
		String url = "http://" + App.stubs().host() + "/index.xhtml";
		GoPreferences settings = openSettings();
		// These three changes must show in the WebView's settings: no automatic images and no
		// overview mode.
		change(settings, "setting_browse_mode", 0);
		change(settings, "setting_page_imgquality", 3);
		change(settings, "setting_page_viewmode", 1);
		settings.finish();
		oneWindow();
		home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		BrowserManager manager = BrowserManager.getInstance();
		// The WebView is looked up afresh on every poll. It must exist, be attached and have
		// loaded exactly this URL.
		assertTrue(App.waitFor(() -> BrowserManager.getWebView(manager) != null && BrowserManager.getWebView(manager).getParent() != null
				&& url.equals(shadowOf(BrowserManager.getWebView(manager)).getLastLoadedUrl()), 5000));
		WebView web = BrowserManager.getWebView(manager);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(web.getSettings().getLoadsImagesAutomatically());
		assertFalse(web.getSettings().getLoadWithOverviewMode());
	}

	@Test
	public void downloadHintAsksWhereToSave() throws Exception {
		String url = "http://" + App.stubs().host() + "/files/sample.bin";
		// Storage is marked mounted and announced before settings open and before the download
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		GoPreferences settings = openSettings();
		change(settings, "setting_download_hint", 1);
		settings.finish();
		// GoBrowser is cycled through its lifecycle so it resumes after settings changed, as
		// returning from settings does.
		home.pause().stop().restart().start().resume();
		DownloadManager.instance.download(browser, null, url, null, null);
		App.idle(200);
		// With the hint box changed, the download starts EditTextActivity. The second entry of its
		// "edit" extra must be UserInfo's download path.
		Intent ask = shadowOf(browser).getNextStartedActivity();
		assertEquals(EditTextActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(UserInfo.downloadSetting.path, ask.getStringArrayExtra("edit")[1]);
	}

	@Test
	public void homeBlocksFollowTheHomeSettings() {
		GoPreferences settings = openSettings();
		change(settings, "setting_home_customize_news", 1);
		change(settings, "setting_home_customize_shortcut", 1);
		settings.finish();
		home.pause().stop().restart().start().resume();
		App.idle(100);
		// News and shortcuts were changed, so they are GONE. Weather was left alone and stays
		// VISIBLE.
		assertEquals(View.GONE, browser.findViewById(R.id.home_news).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.home_shortcuts).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.home_weather).getVisibility());
	}

	/** Taps a confirm entry (clear, restore) and presses OK in its dialog. */
	static void confirm(GoPreferences settings, String key) {
		tap(screen(settings, key), key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(300);
	}

	@Test
	public void clearCookiesCacheAndHistory() throws Exception {
		GoPreferences settings = openSettings();
		HttpRequest request = new HttpRequest();
		request.url = "http://site.example/a/";
		// The cookie must be sent before the clear, so its later absence comes from the clear
		// alone.
		ProxyCookieStore.storeCookies(request, "sid=1; path=/");
		assertTrue(ProxyCookieStore.buildCookieHeader(request).contains("sid=1"));
		BrowserDatabase.addHistory("A", "http://site.example/a", false);
		// One visit is saved to the database and one is only added, so clearing must empty both
		// historyItems and the table.
		BrowserDatabase.getInstance().saveHistory();
		BrowserDatabase.addHistory("B", "http://site.example/b", false);
		// ImageCache is created first, and createNewFile must succeed under cacheRoot + "3".
		// Clearing may delete the file later, hence the wait below.
		ImageCache.getInstance();
		File cached = new File(AppConfig.cacheRoot + "3", "img");
		assertTrue(cached.createNewFile());

		confirm(settings, "setting_clean_cookie");
		// String.valueOf keeps the check working if the header comes back null once no cookie is
		// left.
		assertFalse(String.valueOf(ProxyCookieStore.buildCookieHeader(request)).contains("sid=1"));
		confirm(settings, "setting_clean_history");
		assertTrue(BrowserDatabase.historyItems.isEmpty());
		assertEquals(0, BrowserDatabase.getInstance().queryTable(1).getCount());
		confirm(settings, "setting_clean_cache");
		assertTrue(App.waitFor(() -> !cached.exists(), 3000));
	}

	@Test
	public void restoreDefaultsPutsBackEverySetting() {
		GoPreferences settings = openSettings();
		change(settings, "setting_page_imgquality", 3);
		change(settings, "setting_browser_controller", 1);
		change(settings, "setting_page_textsize", 30);
		change(settings, "setting_theme_nightmode", 1);
		confirm(settings, "setting_other_restore");
		// Restore must give image quality 0, the controller on, text size 19 and a base size of 19
		// × density. After the lifecycle cycle, brightness is 130/255 ≈ 0.51.
		assertEquals(0, UserInfo.imgQuality);
		assertTrue(UserInfo.controllerEnabled);
		assertEquals(19, UserInfo.pageTextSize);
		assertEquals((int) (19 * AppConfig.density), TextStyle.baseTextSize);
		home.pause().stop().restart().start().resume();
		assertEquals(130 / 255f, browser.getWindow().getAttributes().screenBrightness, 0.001f);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("0", prefs.getString("setting_page_imgquality", null));
		// Restoring also finishes the settings screen and shows the restore_default toast.
		assertTrue(settings.isFinishing());
		assertEquals(settings.getString(R.string.restore_default), ShadowToast.getTextOfLatestToast());
	}

	/** The stand-in skin package: built from src/test/skin with the build's aapt, installed under the shared user id both manifests declare. */
	static void installSkin() throws Exception {
		File apk = File.createTempFile("skin", ".apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "src/test/skin/AndroidManifest.xml", "-S",
				"src/test/skin/res", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
				.inheritIO().start();
		// aapt must be found on the PATH and exit with 0. The archive info is then pointed at the
		// temp apk so its resources load from there.
		assertEquals(0, aapt.waitFor());
		PackageManager pm = App.context().getPackageManager();
		PackageInfo skin = pm.getPackageArchiveInfo(apk.getPath(), 0);
		skin.applicationInfo.sourceDir = skin.applicationInfo.publicSourceDir = apk.getPath();
		PackageInfo app = pm.getPackageInfo(App.context().getPackageName(), 0);
		// The uid is copied only when both packages name the same shared user id.
		if (app.sharedUserId != null && app.sharedUserId.equals(skin.sharedUserId)) {
			skin.applicationInfo.uid = app.applicationInfo.uid; // as a device does for one shared user id
		}
		shadowOf(pm).installPackage(skin);
	}

	/** What a new process does at start for the skin: a fresh ThemeManager and background, then the theme thread. */
	static void restart() {
		// ThemeInitThread.run() is called on this thread, not start(), so the theme state is fully
		// built when restart returns.
		ReflectionHelpers.setStaticField(ThemeManager.class, "instance", ReflectionHelpers.callConstructor(ThemeManager.class));
		ReflectionHelpers.setStaticField(BaseActivity.class, "backgroundBitmap", null);
		ThemeManager.skinEnabled = false;
		new ThemeInitThread(GoApplication.instance).run();
	}

	@After
	public void noSkinForTheNextTest() {
		// The reset runs only when a test left a skin on. Clearing every preference first stops
		// the skin key from turning it back on at restart.
		if (ThemeManager.skinEnabled) {
			PreferenceManager.getDefaultSharedPreferences(App.context()).edit().clear().commit();
			restart();
		}
	}

	@Test
	public void skinChosenInSettingsIsUsedAfterRestart() throws Exception {
		installSkin();
		GoPreferences settings = openSettings();
		tap(settings.getListView(), "setting_theme_skin");
		Intent pick = shadowOf(settings).getNextStartedActivity();
		ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class, pick).setup().get();
		ListView list = (ListView) shadowOf(selector).getContentView();
		// There are two rows: the built-in one at 0 and the installed skin at 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		// The selector's result goes back to settings as onActivityResult would deliver it.
		// Settings must then store "x.skin" and show skin_change_apply.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertEquals("x.skin", PreferenceManager.getDefaultSharedPreferences(settings).getString("setting_theme_skin", ""));
		assertEquals(settings.getString(R.string.skin_change_apply), ShadowToast.getTextOfLatestToast());

		// The skin shows only after restart. The More button's content must then be a
		// ColorDrawable of 0xFF20A020.
		restart();
		GoBrowser browser = App.launch().get();
		ImageView more = (ImageView) browser.findViewById(R.id.menubar).findViewWithTag(100).findViewById(R.id.toolbar_button_content);
		assertEquals(0xFF20A020, ((ColorDrawable) more.getDrawable()).getColor());
	}

	@Test
	public void backgroundImagePickedFromTheGallery() throws Exception {
		installSkin();
		PreferenceManager.getDefaultSharedPreferences(App.context()).edit().putString("setting_theme_skin", "x.skin").commit();
		restart();
		GoPreferences settings = openSettings();
		// An 8×8 opaque blue PNG. Pixel (2, 2) of the browser's background must be that blue, so
		// the picked file is what gets drawn.
		File picture = new File(App.context().getExternalFilesDir(null), "bg.png");
		Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		blue.eraseColor(0xFF0000FF);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(settings.getListView(), "setting_theme_file_bg");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(picture.getPath(), PreferenceManager.getDefaultSharedPreferences(settings).getString("setting_theme_file_bg", ""));
		Bitmap shown = ((BitmapDrawable) browser.findViewById(R.id.base_layout).getBackground()).getBitmap();
		assertEquals(0xFF0000FF, shown.getPixel(2, 2));
	}

	@Test
	public void themeColourPickedWithTheWheelAndBar() {
		GoPreferences settings = openSettings();
		tap(settings.getListView(), "setting_theme_color");
		Intent started = shadowOf(settings).getNextStartedActivity();
		ColorPickActivity picker = Robolectric.buildActivity(ColorPickActivity.class, started).setup().visible().get();
		App.idle(100);
		// The picker opens on the current theme colour, 0xFFFF7800 here.
		assertEquals(0xFFFF7800, ColorPickActivity.getCurrentColor(picker));

		View wheel = picker.findViewById(R.id.view_colorpick_panel);
		float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
		// Touching straight below the centre, halfway to the edge, must pick a new colour with
		// saturation between 0.3 and 0.7.
		BookmarkActivityTest.touch(wheel, MotionEvent.ACTION_DOWN, cx, cy + cx / 2);
		BookmarkActivityTest.touch(wheel, MotionEvent.ACTION_MOVE, cx, cy + cx / 2);
		int wheelColour = ColorPickActivity.getCurrentColor(picker);
		float[] hsv = new float[3];
		Color.colorToHSV(wheelColour, hsv);
		assertTrue(wheelColour != 0xFFFF7800 && hsv[1] > 0.3f && hsv[1] < 0.7f);
		// The expected preview is grey 0xff636363 tinted with the wheel colour through the same
		// ColorUtils.tintPixels call.
		int[] preview = { 0xff636363 };
		ColorUtils.tintPixels(preview, wheelColour);
		assertEquals(preview[0], ((ColorDrawable) picker.findViewById(R.id.view_colorpick_preview).getBackground()).getColor());

		View bar = picker.findViewById(R.id.view_colorpick_superseekbar);
		// A touch a quarter along the bar must set the value to 0.25 ± 0.02 and keep the hue
		// within 2 degrees.
		BookmarkActivityTest.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 5);
		float[] darker = new float[3];
		Color.colorToHSV(ColorPickActivity.getCurrentColor(picker), darker);
		assertEquals(0.25f, darker[2], 0.02f);
		assertEquals(hsv[0], darker[0], 2f);

		// Cancel restores the starting colour but leaves the picker open.
		picker.findViewById(R.id.pick_cancel).performClick();
		assertEquals(0xFFFF7800, ColorPickActivity.getCurrentColor(picker));
		assertFalse(picker.isFinishing());
		picker.findViewById(R.id.pick_random).performClick();
		int random = ColorPickActivity.getCurrentColor(picker);
		Color.colorToHSV(random, hsv);
		// The random colour must have saturation 0.36 ± 0.02.
		assertEquals(0.36f, hsv[1], 0.02f);
		picker.findViewById(R.id.pick_ok).performClick();
		// OK closes the picker and saves the colour in both ThemeSetting.bkColor and the "bkcolor"
		// key. A picker built again from the same intent must open on it.
		assertTrue(picker.isFinishing());
		assertEquals(random, UserInfo$ThemeSetting.bkColor);
		assertEquals(random, PreferenceManager.getDefaultSharedPreferences(settings).getInt("bkcolor", 0));
		ColorPickActivity again = Robolectric.buildActivity(ColorPickActivity.class, started).setup().get();
		assertEquals(random, ColorPickActivity.getCurrentColor(again));
	}

	@Test
	public void pageFontChosenFromTheFontsFolder() throws Exception {
		// The font is copied into UserInfo.fontDir. The list must show it at row 1, by its file
		// name without the extension.
		File font = new File(UserInfo.fontDir, "DejaVuSans.ttf");
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), font.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		GoPreferences settings = openSettings();
		TextStyle.init(settings); // the page text styles, as the engine builds them for a page
		tap(screen(settings, "setting_browser_font"), "setting_browser_font");
		ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("DejaVuSans", fonts.getAdapter().getItem(1));
		fonts.performItemClick(null, 1, 1);
		App.idle(100);
		assertEquals(font.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(settings).getString("setting_browser_font", ""));
		// Choosing it stores the absolute path, and the cached base style must get a typeface
		// other than the default.
		Typeface chosen = TextStyle.getCached(settings, 0, TextStyle.baseTextSize).paint.getTypeface();
		assertTrue(chosen != null && chosen != Typeface.DEFAULT);

		// Row 0 resets the choice: the font name becomes empty and the cached style's typeface
		// becomes null.
		tap(screen(settings, "setting_browser_font"), "setting_browser_font");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		App.idle(100);
		assertEquals("", UserInfo.fontName);
		assertEquals(null, TextStyle.getCached(settings, 0, TextStyle.baseTextSize).paint.getTypeface());
	}

	/** Settings open when the fonts folder can't be listed (no storage); the font list holds its two fixed rows. */
	@Test
	public void settingsOpenWhenTheFontsFolderCannotBeListed() {
		// A folder that does not exist can't be listed, yet the dialog must still open with two
		// rows.
		UserInfo.fontDir = new File(App.context().getFilesDir(), "no-fonts").getPath();
		GoPreferences settings = openSettings();
		tap(screen(settings, "setting_browser_font"), "setting_browser_font");
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
	}

	@Test
	public void downloadFolderChosenWithTheFileManager() {
		// A new process takes its storage paths from this run's storage; this JVM still holds an earlier test's.
		UserInfo.externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		UserInfo.loadSettings(App.context());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The music folder sits beside the download folder, so the file manager goes up with ".."
		// and then into it.
		File music = new File(new File(UserInfo.downloadSetting.path).getParentFile(), "music");
		music.mkdirs();
		GoPreferences settings = openSettings();
		tap(screen(settings, "setting_download_path"), "setting_download_path");
		Intent started = shadowOf(settings).getNextStartedActivity();
		FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, started).setup().get();
		ListView list = (ListView) files.findViewById(R.id.filemanager_list);
		App.pickFile(list, "..");
		App.pickFile(list, "music");
		// The first button confirms the folder. Its result goes back to settings, which must set
		// the path in UserInfo, in the preferences and in the row's summary.
		files.findViewById(R.id.filemanager_btn_1).performClick();
		assertTrue(files.isFinishing());
		shadowOf(settings).receiveResult(started, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		assertEquals(music.getAbsolutePath(), UserInfo.downloadSetting.path);
		assertEquals(music.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(settings).getString("setting_download_path", ""));
		assertEquals(music.getAbsolutePath(), settings.findPreference("setting_download_path").getSummary());
	}

	// Rules the jobs rest on

	@Test
	public void seekBarCancelKeepsTheValue() {
		GoPreferences settings = openSettings();
		tap(screen(settings, "setting_page_textsize"), "setting_page_textsize");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seekbar_custom_dialog)).setProgress(5);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle(100);
		assertEquals(19, UserInfo.pageTextSize);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("setting_page_textsize"));
	}

	@Test
	public void builtInRowAndAnUninstalledSkinLeaveTheAppsOwnArt() throws Exception {
		installSkin();
		GoPreferences settings = openSettings();
		tap(settings.getListView(), "setting_theme_skin");
		Intent pick = shadowOf(settings).getNextStartedActivity();
		ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class, pick).setup().get();
		((ListView) shadowOf(selector).getContentView()).performItemClick(null, 0, 0);
		// The built-in row returns an empty themepkg extra.
		assertEquals("", shadowOf(selector).getResultIntent().getStringExtra("themepkg"));

		// A skin key naming a package that isn't installed leaves skinEnabled off after restart.
		// The More button then keeps the app's own art, not a ColorDrawable.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("setting_theme_skin", "gone.skin").commit();
		restart();
		assertFalse(ThemeManager.skinEnabled);
		GoBrowser browser = App.launch().get();
		ImageView more = (ImageView) browser.findViewById(R.id.menubar).findViewWithTag(100).findViewById(R.id.toolbar_button_content);
		assertFalse(more.getDrawable() instanceof ColorDrawable);
	}

	@Test
	public void backgroundDefaultDrawsTheSkinsAndAMissingFileKeepsTheOld() throws Exception {
		installSkin();
		PreferenceManager.getDefaultSharedPreferences(App.context()).edit().putString("setting_theme_skin", "x.skin").commit();
		restart();
		GoPreferences settings = openSettings();
		tap(settings.getListView(), "setting_theme_file_bg");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("", prefs.getString("setting_theme_file_bg", null));
		Bitmap shown = ((BitmapDrawable) browser.findViewById(R.id.base_layout).getBackground()).getBitmap();
		assertEquals(0xFF20A020, shown.getPixel(2, 2) & 0xFFF8FCF8); // the shared background is RGB 565

		tap(settings.getListView(), "setting_theme_file_bg");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(settings).getNextStartedActivity();
		File gone = new File(App.context().getExternalFilesDir(null), "gone.png");
		// A picked file that does not exist shows invalid_file and leaves the stored path empty.
		shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		assertEquals(settings.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("setting_theme_file_bg", null));
	}
}
