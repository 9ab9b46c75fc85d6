/*
 * Drives the browser's settings screen. onCreate loads the preference XML, fills list summaries
 * from the values held in UserInfo, and wires listeners: this activity handles changes, one shared
 * click listener handles the navigation entries, and this activity also handles the buttons of
 * four confirm-dialog preferences. onPreferenceChange writes each edit back through
 * UserInfo.saveSetting and applies side effects such as night-mode brightness. onActivityResult
 * stores the file, skin and download-path choices returned under request codes 1 to 4.
 * onDialogButton runs the clearing and restore actions, and one lazily built ProgressDialog is
 * opened by showProgress and closed by dismissProgressWithMessage.
 */
package com.pellanex.xbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.Toast;

import com.pellanex.xbrowser.ui.ShortMessagePreference;
import com.pellanex.xbrowser.ui.ShortMessagePreference.OnDialogButtonClick;
import com.pellanex.xbrowser.ui.UiUtils;
import com.alnora.gobrowser.webpage.UserInfo;
import com.alnora.gobrowser.webpage.UserInfo$ThemeSetting;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import unnamed.AppConfig;
import unnamed.BrowserDatabase;
import unnamed.FileManagerPreferenceListener;
import unnamed.GoPreferencesClickListener;
import unnamed.ItemsArrayPreferenceListener;
import unnamed.ItemsDialogPreferenceListener;
import unnamed.PreferencesHandler;
import unnamed.ProxyCookieStore;
import unnamed.TextStyle;
import unnamed.ThemeManager;
import unnamed.TtfFileFilter;
import unnamed.WebTextUtils;

public class GoPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        GoApplication$IProfileDownloadListener, OnDialogButtonClick {
    /**
     * Name used as the background path when request code 3 returns in onActivityResult, so
     * setBackgroundFileName must have been called before that result is handled if the default is
     * not wanted.
     */
    private String backgroundFileName = "gobrowserBg.jpg";
    public static boolean initialized = false;
    /**
     * One shared click listener instance is attached to the skin, navigation, about, update and
     * feedback entries in onCreate.
     */
    private Preference.OnPreferenceClickListener clickListener = new GoPreferencesClickListener(this);

    private Preference themeSkinPref;
    private ShortMessagePreference cleanCookiePref;
    private ShortMessagePreference cleanCachePref;
    private ShortMessagePreference cleanHistoryPref;
    private ShortMessagePreference restorePref;
    /**
     * Stays null until the first showProgress call and is reused afterwards;
     * dismissProgressWithMessage checks for null.
     */
    private ProgressDialog progressDialog;

    /**
     * Built in a field initializer, so it posts to the looper of the thread that creates this
     * activity; onProfileFailed sends its message here.
     */
    private Handler handler = new PreferencesHandler(this);
    /**
     * Static, so shared by every instance; read through getUpdateMessage and used as the message
     * code in onProfileFailed.
     */
    private static int updateMessage;

    public static int getUpdateMessage() {
        return updateMessage;
    }

    /**
     * Static accessor giving outside code the skin preference held by the given activity.
     */
    public static Preference getThemeSkinPref(GoPreferences goPreferences) {
        return goPreferences.themeSkinPref;
    }

    /**
     * Stores the name on the given activity and returns it, as a chained assignment does.
     */
    public static String setBackgroundFileName(GoPreferences goPreferences, String fileName) {
        return goPreferences.backgroundFileName = fileName;
    }

    /**
     * Wipes every stored setting, then reloads the defaults from R.xml.preferences with readAgain
     * true so they are written even though defaults were applied before. It then reloads UserInfo
     * and reapplies text scale, brightness (30 in night mode, else 100) and font, and closes the
     * screen.
     */
    private void resetSettings(final Context context) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = share.edit();
        editor.clear().commit();
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
        UserInfo.loadSettings(context);
        TextStyle.applyScale(UserInfo.pageTextSize);
        BaseActivity.saveBrightness(context, UserInfo.nightMode ? 30 : 100);

        TextStyle.setFontPath(UserInfo.fontName);
        finish();
    }

    /**
     * Makes this activity the change listener, selects the entry at index and shows that entry's
     * label as the summary. pref must be a ListPreference and index must lie within its entries,
     * or the cast or the lookup throws.
     */
    private void setListPreferenceValue(Preference pref, int index) {
        pref.setOnPreferenceChangeListener(this);
        CharSequence[] values = ((ListPreference) pref).getEntries();
        ((ListPreference) pref).setValueIndex(index);
        pref.setSummary(values[index]);
    }

    /**
     * Static entry point for outside code to open the about screen of the given activity.
     */
    public static void launchAbout(GoPreferences goPreferences) {
    	goPreferences.openAboutScreen();
    }
    		
    private void openAboutScreen() {
        // Uses an implicit action string, so some activity must declare a matching intent filter
        // or startActivity throws ActivityNotFoundException.
        Intent intent = new Intent("com.pellanex.xbrowser.about");
        startActivity(intent);
    }

    /**
     * Builds the font choice list with a default entry first, one entry per file found in
     * UserInfo.fontDir, and a more-fonts entry last. It then hands the names, the preselected
     * index and the file names to the click listener.
     */
    private void setupFontPreference() {
        // font path
        String fontPref = "setting_browser_font";
        Preference textSize = findPreference(fontPref);
        if (textSize != null) {
            File file = new File(UserInfo.fontDir);
            String[] fontPaths = file.list(new TtfFileFilter(this));
            // File.list returns null when the directory is missing or unreadable; using an empty
            // array keeps the sizes and the loop valid.
            if (fontPaths == null) fontPaths = new String[0];
            String[] fontNames = new String[fontPaths.length + 2];
            fontNames[0] = this.getString(R.string.default_text);
            fontNames[fontNames.length - 1] = this.getString(R.string.font_more);
            for (int i = 1; i < fontNames.length - 1; i++) {
                // Drops the last four characters of the file name to make the display name, so
                // Serif.ttf shows as Serif. fontPaths[i - 1] pairs with fontNames[i] because of
                // the leading default entry.
                fontNames[i] = fontPaths[i - 1].substring(0, fontPaths[i - 1].length() - 4);
            }

            // The last slot, the more-fonts entry, is preselected; with two font files fontNames
            // has four slots and index 3 is passed.
            int preSelectedIndex = fontNames.length - 1;
            textSize.setOnPreferenceClickListener(new ItemsArrayPreferenceListener(this, fontNames, preSelectedIndex, fontPaths));
        }
    }

    private void prepareFileSelection() {
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String key = pref.getKey();
        if (pref instanceof ListPreference) {
            // Saved before the index lookup, so the value is stored even when it is not among the
            // list's values.
            UserInfo.saveSetting(this, key, newValue, true);

            ListPreference list = (ListPreference) pref;
            // findIndexOfValue returns -1 for an unknown value, which would make the entries
            // lookup below throw.
            int index = list.findIndexOfValue((String) newValue);
            list.setValueIndex(index);
            pref.setSummary(list.getEntries()[index]);

            // Only a font change shows the font_change_apply toast.
            if (!key.equals("setting_theme_static_bg") && key.equals("setting_browser_font")) {
                UiUtils.showToast(this, R.string.font_change_apply);
            }
        }
        else if (pref instanceof CheckBoxPreference) {
            ((CheckBoxPreference)pref).setChecked((Boolean)newValue);
            // Each of the four home layout switches sets bookmarkEnabled to true, whatever the new
            // checked value is.
            if (key.equals("setting_home_customize_nav")) {
                UserInfo.bookmarkEnabled = true;
            }
            else if (key.equals("setting_home_customize_shortcut")) {
                UserInfo.bookmarkEnabled = true;
            }
            else if (key.equals("setting_home_customize_weather")) {
                UserInfo.bookmarkEnabled = true;
            }
            else if (key.equals("setting_home_customize_news")) {
                UserInfo.bookmarkEnabled = true;
            }
            else if (key.equals("setting_browser_fullscreen")) {
                // Any change of the fullscreen switch sets pageViewMode to true, whether it is
                // turned on or off.
                UserInfo.pageViewMode = true;
            }
            else if(key.equals("setting_theme_nightmode")) {
                // Brightness is stored before the setting itself: 30 when night mode turns on, 100
                // when it turns off.
                BaseActivity.saveBrightness(this, ((Boolean) newValue).booleanValue() ? 30 : 100);
            }
            
            // Every checkbox change is saved here, after the key-specific side effects above.
            UserInfo.saveSetting(this, key, newValue, true);

            // day/night mode
            if(key.equals("setting_theme_nightmode")) {
                // The new brightness goes to this window and also to the window of the nested
                // settings screen, because a nested PreferenceScreen is shown in its own dialog
                // over this activity.
                BaseActivity.applyBrightness(getWindow());
                PreferenceScreen screen = (PreferenceScreen) findPreference(this.getString(R.string.key_settings));
                BaseActivity.applyBrightness(screen.getDialog().getWindow());
            }
        }
        // Returning true lets the framework persist the new value as well.
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Code 2 turns the returned URI into a file path, which is saved and shown
                    // only if applying it as the background succeeds.
                    final String path = data.getDataString();
                    if (path != null) {
                        prepareFileSelection();

                        String filePath = AppConfig.getPathFromUri(this, Uri.parse(path));
                        if (BaseActivity.applyThemeBackground(getApplicationContext(), filePath, 2)) {
                            UserInfo.saveSetting(this, "setting_theme_file_bg", filePath, true);
                            findPreference("setting_theme_file_bg").setSummary(filePath);
                        }
                        else {
                            UiUtils.showToast(this, R.string.invalid_file);
                        }
                    }
                    break;
                case 3:
                    prepareFileSelection();
                    // Code 3 reads no path from the result; it uses the name stored through
                    // setBackgroundFileName, or the default gobrowserBg.jpg.
                    String url = this.backgroundFileName;

                    if (BaseActivity.applyThemeBackground(getApplicationContext(), url, 2)) {
                        UserInfo.saveSetting(this, "setting_theme_file_bg", url, true);
                        findPreference("setting_theme_file_bg").setSummary(url);
                    }
                    else {
                        UiUtils.showToast(this, R.string.invalid_file);
                    }
                    break;
                case 4:
                    // Code 4 gets the chosen skin package from the themepkg extra, shows the
                    // skin_change_apply toast and saves the package.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pkg = bundle.getString("themepkg");
                        UiUtils.showToast(this, R.string.skin_change_apply);
                        UserInfo.saveSetting(this, "setting_theme_skin", pkg, true);
                    }
                    break;
                case 1:
                    String url2 = data.getDataString(); 
                    if (url2 != null) {
                        try {
                            URI uri = new URI(url2);
                            Preference path2 = findPreference("setting_download_path");
                            path2.setSummary(uri.getPath());
                            UserInfo.saveSetting(this, "setting_download_path", uri.getPath(), true);
                        } catch (URISyntaxException e) {
                            // A malformed URI leaves the stored download path unchanged.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findPreference call below depends on this resource being loaded first; most
        // results are used without a null check, so each key must exist in it.
        addPreferencesFromResource(R.xml.preferences);
        Resources resource = getResources();

        this.themeSkinPref = findPreference("setting_theme_skin");
        this.themeSkinPref.setOnPreferenceClickListener(this.clickListener);

        // With skins active the colour option is disabled, otherwise the background file option
        // is, so only one of the two stays usable.
        if(ThemeManager.skinEnabled) {
            Preference pref = findPreference("setting_theme_color");
            pref.setEnabled(false);
            pref.setSummary(R.string.link_hint);
        }
        else {
            Preference pref = findPreference("setting_theme_file_bg");
            pref.setEnabled(false);
            pref.setSummary(R.string.key_file_hint);
        }

        // These keys must be ShortMessagePreference items or the casts throw; the confirm buttons
        // of all four arrive in onDialogButton.
        cleanCookiePref = (ShortMessagePreference) findPreference("setting_clean_cookie");
        cleanCachePref = (ShortMessagePreference) findPreference("setting_clean_cache");
        cleanHistoryPref = (ShortMessagePreference) findPreference("setting_clean_history");
        restorePref = (ShortMessagePreference) findPreference("setting_other_restore");

        this.cleanCookiePref.setDialogButtonListener(this);
        this.cleanCachePref.setDialogButtonListener(this);
        this.cleanHistoryPref.setDialogButtonListener(this);
        this.restorePref.setDialogButtonListener(this);

        findPreference(resource.getString(R.string.key_temp_files)).setOnPreferenceClickListener(this.clickListener);
        findPreference(resource.getString(R.string.key_settings)).setOnPreferenceClickListener(this.clickListener);
        findPreference(resource.getString(R.string.key_notification)).setOnPreferenceClickListener(this.clickListener);
        findPreference(resource.getString(R.string.key_version_update)).setOnPreferenceClickListener(this.clickListener);
        findPreference(resource.getString(R.string.key_networks)).setOnPreferenceClickListener(this.clickListener);
        findPreference("key_home_customize").setOnPreferenceClickListener(this.clickListener);
        findPreference("setting_page_viewmode").setOnPreferenceChangeListener(this);

        findPreference("setting_other_about").setOnPreferenceClickListener(this.clickListener);
        findPreference("setting_check_update").setOnPreferenceClickListener(this.clickListener);
        findPreference(resource.getString(R.string.key_feedback)).setOnPreferenceClickListener(this.clickListener);
        
        // The static background and file background entries are checked for null, unlike the
        // entries below.
        Preference static_bg = findPreference("setting_theme_static_bg");
        if(static_bg!=null) {
        	setListPreferenceValue(static_bg, UserInfo$ThemeSetting.staticBgIndex);
        }

        Preference pref = findPreference("setting_theme_file_bg");
        if(pref!=null) {
        	pref.setSummary(UserInfo$ThemeSetting.fileBgPath);
        	pref.setOnPreferenceClickListener(new ItemsDialogPreferenceListener(this));
        }
        // setting_page
        setListPreferenceValue(findPreference("setting_page_linkunderline"), UserInfo.pageLinkUnderline);
        setListPreferenceValue(findPreference("setting_page_imgquality"), UserInfo.imgQuality);
        setListPreferenceValue(findPreference("setting_page_bg"), UserInfo.pageBgIndex);

        // setting_browser
        setListPreferenceValue(findPreference("setting_browse_mode"), UserInfo.browseMode);
        setListPreferenceValue(findPreference("setting_network_UA"), UserInfo.uaMode);
        setListPreferenceValue(findPreference("setting_page_preread"), UserInfo.prereadMode);

        // Checkbox entries only need the listener, because the framework loads their checked state
        // from shared preferences by key.
        pref = findPreference("setting_browser_imgcache");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_browser_webacce");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_download_hint");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_network_wapproxy");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_theme_nightmode");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_page_bbs");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_home_customize_nav");
        pref.setOnPreferenceChangeListener(this);
        pref = findPreference("setting_home_customize_shortcut");
        pref.setOnPreferenceChangeListener(this);
        pref = findPreference("setting_home_customize_weather");
        pref.setOnPreferenceChangeListener(this);
        pref = findPreference("setting_home_customize_news");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_browser_controller");
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("setting_browser_statusbar");
        pref.setOnPreferenceChangeListener(this);
        pref = findPreference("setting_browser_fullscreen");
        pref.setOnPreferenceChangeListener(this);
        
        pref = findPreference("setting_download_path");
        // A stored download path is shown as the path part of its URI; without one, the
        // default_path text is shown.
        String summary = UserInfo.downloadSetting.path;
        if (summary != null) {
            Uri uri = Uri.parse(summary);
            pref.setSummary((uri.getPath()));
        }
        else {
            pref.setSummary(R.string.default_path);
        }
        
        String path = Environment.getExternalStorageState();
        // Without mounted external storage the entry is disabled, though its click listener is
        // still attached below.
        if (!path.equals(Environment.MEDIA_MOUNTED)) {
        	pref.setEnabled(false);
        }
        pref.setOnPreferenceClickListener(new FileManagerPreferenceListener(this));
        
        setupFontPreference();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the stored brightness each time the screen becomes visible.
        BaseActivity.applyBrightness(getWindow());
    }

	@Override
	public void onDialogButton(int which, final ShortMessagePreference pref) {
		// Any button other than the positive one returns at once, so each action below runs only
		// after confirmation.
		if (which != Dialog.BUTTON_POSITIVE)
			return;

		String key = pref.getKey();
		if (key.equals("setting_clean_cookie")) {
			ProxyCookieStore.clearCookies();
		}
		else if (key.equals("setting_clean_cache")) {
			// The cache is cleared through a new WebView created on this activity.
			WebTextUtils.initTables(5);
			WebTextUtils.clearWebViewCache(new WebView(this));
		}
		else if (key.equals("setting_clean_history")) {
			// The in-memory history and recent lists are emptied along with the database rows.
			BrowserDatabase.historyItems.clear();
			BrowserDatabase.recentItems.clear();
			BrowserDatabase.getInstance().deleteRow(1, -1);
		}
		else if (key.equals("setting_clean_app")) {
			// no action
		}
		else if (key.equals("setting_other_restore")) {
			// resetSettings also calls finish, so the screen closes once this handler and its
			// toast are done.
			this.resetSettings(this);
			if (findPreference("setting_home_customize_nav") instanceof CheckBoxPreference) {
				UserInfo.bookmarkEnabled = true;
			}
			if (findPreference("setting_home_customize_shortcut") instanceof CheckBoxPreference) {
				UserInfo.bookmarkEnabled = true;
			}
			if (findPreference("setting_home_customize_weather") instanceof CheckBoxPreference) {
				UserInfo.bookmarkEnabled = true;
			}
			if (findPreference("setting_home_customize_news") instanceof CheckBoxPreference) {
				UserInfo.bookmarkEnabled = true;
			}
			Toast.makeText(this, R.string.restore_default, Toast.LENGTH_SHORT)
					.show();
		}
		else if(key.equals("setting_home_restore")) {
			// setChecked stores the value but does not call onPreferenceChange, so bookmarkEnabled
			// is set directly after all four switches are checked.
			Preference pref2 = findPreference("setting_home_customize_nav");
			if(pref2 instanceof CheckBoxPreference) {
				((CheckBoxPreference)pref2).setChecked(true);
			}

			pref2 = findPreference("setting_home_customize_shortcut");
			if(pref2 instanceof CheckBoxPreference) {
				((CheckBoxPreference)pref2).setChecked(true);
			}

			pref2 = findPreference("setting_home_customize_weather");
			if(pref2 instanceof CheckBoxPreference) {
				((CheckBoxPreference)pref2).setChecked(true);
			}

			pref2 = findPreference("setting_home_customize_news");
			if(pref2 instanceof CheckBoxPreference) {
				((CheckBoxPreference)pref2).setChecked(true);
			}

			UserInfo.bookmarkEnabled = true;
			BrowserDatabase.getInstance().resetShortcuts();
		}
	}

	@Override
	public void onUpdateNotified() {
		String hint = null;
		// Passing null closes the progress dialog without showing a toast.
		dismissProgressWithMessage(hint);
	}

    /**
     * Closes the progress dialog if one was ever created, then shows msg as a toast only when it
     * is non-empty.
     */
    public void dismissProgressWithMessage(String msg) {
        if (this.progressDialog != null) {
        	this.progressDialog.dismiss();
        }
        if (msg != null && msg.length() > 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * The first call creates one indeterminate, non-cancellable dialog, and later calls reuse it.
	 * An empty title leaves the earlier title in place, while the message is always replaced.
	 */
	public void showProgress(String title, String content) {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setCancelable(false);
		}
		if (title != null && title.length() > 0) {
			this.progressDialog.setTitle(title);
		}
		this.progressDialog.setMessage(content);
		this.progressDialog.show();
	}

	@Override
	public void onProfileFailed(String status) {
		// Posts the message code to the handler instead of acting here.
		handler.sendEmptyMessage(updateMessage);
	}
}
