/*
 * Loads user settings on its own thread, then decrements the application's wait counter once
 * loadSettings returns.
 */
package unnamed;

import com.pellanex.xbrowser.GoApplication;
import com.alnora.gobrowser.webpage.UserInfo;

public class UserInfoLoadThread extends Thread {
  final GoApplication app;

  public UserInfoLoadThread(GoApplication application) {
    app = application;
  }

  public void run() {
    UserInfo.loadSettings(app);
    GoApplication.decrementWaitCounter(app);
  }
}
