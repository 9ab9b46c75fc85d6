/*
 * Saves the clear-on-exit choices and shuts the browser down, off the main thread. It writes each
 * changed flag and the shortcut screen, then applies the clearing and drops the image cache. Next
 * it saves bookmarks if they were modified, and history unless history is being cleared. Last it
 * sets the exit flag and finishes the activity.
 */
package unnamed;

import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.GoBrowser;
import com.alnora.gobrowser.webpage.UserInfo;

class ClearDataThread extends Thread {
  final ClearDataClickListener owner;
  final boolean clearHistory;
  final boolean clearCookie;
  final boolean clearCache;

  ClearDataThread(ClearDataClickListener clearDataListener, boolean clearCookieChecked,
      boolean clearHistoryChecked, boolean clearCacheChecked) {
    owner = clearDataListener;
    clearCookie = clearCookieChecked;
    clearHistory = clearHistoryChecked;
    clearCache = clearCacheChecked;
  }

  public void run() {
    // A flag is written only when it differs from the current setting, while the shortcut screen
    // is written on every run.
    if (UserInfo.cleanCookieOnExit != clearCookie) {
      UserInfo.saveSetting(owner.browser, "clean_cookie", new Boolean(clearCookie), true);
    }
    if (UserInfo.noHistory != clearHistory) {
      UserInfo.saveSetting(owner.browser, "no_history", new Boolean(clearHistory), true);
    }
    if (UserInfo.cleanCache != clearCache) {
      UserInfo.saveSetting(owner.browser, "clean_cache", new Boolean(clearCache), true);
    }
    UserInfo.saveSetting(owner.browser, "setting_shortcutscreen",
        Integer.valueOf(UserInfo.shortcutScreen), true);

    GoBrowser.applyClearSettings(owner.browser, clearCookie, clearHistory, clearCache);
    ImageCache.clearInstance();
    BrowserDatabase browserDB = BrowserDatabase.getInstance();
    if (BookmarkActivity$BookmarkFolder.modified) {
      browserDB.saveBookmarks();
    }
    // save history only when no_history is not set
    if (!clearHistory) {
      browserDB.saveHistory();
    }
    GoBrowser.setExitFlag(owner.browser, true);
    // finish is called from this worker thread, after every save above has returned.
    owner.browser.finish();
  }
}
