/*
 * Loads theme state on its own thread. It initializes the ThemeManager and reads the saved bkcolor
 * into the theme setting, using 0xFFFF7800 when none is saved. When skins are off it preloads four
 * drawables. It then decrements the application's wait counter.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.R;
import com.alnora.gobrowser.webpage.UserInfo$ThemeSetting;

public class ThemeInitThread extends Thread {
  final GoApplication app;

  public ThemeInitThread(GoApplication application) {
    app = application;
  }

  public void run() {
    ThemeManager.getInstance().init(app);
    UserInfo$ThemeSetting.bkColor = PreferenceManager.getDefaultSharedPreferences(app).getInt("bkcolor",
        0xFFFF7800);
    if (!ThemeManager.skinEnabled) {
      AppConfig.loadDrawable(app, true, R.drawable.find_next);
      AppConfig.loadDrawable(app, true, R.drawable.navigation_refresh_bg);
      AppConfig.loadDrawable(app, true, R.drawable.rss_update);
      AppConfig.loadDrawable(app, true, R.drawable.navigation_del_bg);
    }
    GoApplication.decrementWaitCounter(app);
  }
}
