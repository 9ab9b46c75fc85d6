/*
 * Runs when the clear-data dialog is confirmed. It shows a progress message, reads the cookie,
 * history and cache checkboxes from the dialog view, does the cache step inline and hands all
 * three flags to a ClearDataThread.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.R;

public class ClearDataClickListener implements DialogInterface.OnClickListener {

	final GoBrowser browser;

	public ClearDataClickListener(GoBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		browser.showProgress(browser.getString(R.string.clear_data_title),
				browser.getString(R.string.clear_data_message));
		boolean clearCookie = ((CheckBox) GoBrowser.getClearDataView(browser).findViewById(
				R.id.cookie)).isChecked();
		boolean clearHistory = ((CheckBox) GoBrowser.getClearDataView(browser).findViewById(
				R.id.history)).isChecked();
		boolean clearCache = ((CheckBox) GoBrowser.getClearDataView(browser).findViewById(
				R.id.cache)).isChecked();
		// With the cache box checked, the WebView cache is cleared and the tables are
		// re-initialised; otherwise only the image cache instance is dropped.
		if (clearCache) {
			WebTextUtils.clearWebViewCache(new WebView(browser));
			WebTextUtils.initTables(5);
		} else {
			ImageCache.clearInstance();
		}
		new ClearDataThread(this, clearCookie, clearHistory, clearCache).start();
	}
}
