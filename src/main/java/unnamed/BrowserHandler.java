/*
 * Handles browser messages by msg.what. Code 9 runs the profile request and the version-upgrade
 * prompt, 1 clears the WebView cache and reinitialises the tables, 10 opens the help screen and 11
 * dismisses the menu bar. Any other code is ignored.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.DialogHelper;
import com.alnora.gobrowser.webpage.UserInfo;

public class BrowserHandler extends Handler {
	final GoBrowser browser;

	public BrowserHandler(GoBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 9:
			GoApplication.instance.requestProfile(false, null);
			// Only a retry count above the stored version reaches this block, and that count is
			// then saved under "setting_lastversion".
			if (UpdateSettings.retryCount > UserInfo.lastVersion) {
				UserInfo.saveSetting(browser,
						"setting_lastversion",
						Integer.valueOf(UpdateSettings.retryCount), true);
				// A stored version of zero still gets the new value saved, but no upgrade dialog
				// is shown.
				if (UserInfo.lastVersion != 0) {
					DialogHelper.showCheckboxDialog(browser,
							browser.getString(R.string.upgrade_title),
							browser.getString(R.string.upgrade_message),
							R.string.upgrade_open_help, android.R.string.ok,
							new UploadDescDialogListener(this), false);
				}
			}
			break;

		case 1:
			// This is the same cache reset the clear-data dialog performs when its cache box is
			// checked.
			WebTextUtils.clearWebViewCache(new WebView(browser));
			WebTextUtils.initTables(5);
			break;

		case 10:
			Intent action = new Intent("com.pellanex.xbrowser.help");
			browser.startActivity(action);
			break;

		case 11:
			GoBrowser.getMenuBar(browser).dismiss();
			break;
		}
	}
}
