/*
 * Runs startup loading on its own thread: screen brightness, storage directories, saved cookies
 * and update settings, in that order. It then decrements the application's wait counter once all
 * four calls have returned.
 */
package unnamed;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.GoApplication;
import com.alnora.gobrowser.webpage.UserInfo;

public class AppStartupThread extends Thread {
  final GoApplication app;

  public AppStartupThread(GoApplication application) {
    app = application;
  }

  public void run() {
    BaseActivity.loadBrightness(app);
    UserInfo.initStorageDirs(app);
    ProxyCookieStore.loadCookies();
    UpdateSettings.load(app.getApplicationContext());
    GoApplication.decrementWaitCounter(app);
  }
}
