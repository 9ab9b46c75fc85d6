/*
 * Opens the file manager from a preference click, seeded with the current download path, and
 * expects its result under request code 1.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.pellanex.xbrowser.FileManagerActivity;
import com.pellanex.xbrowser.GoPreferences;
import com.alnora.gobrowser.webpage.UserInfo;

public class FileManagerPreferenceListener implements
		Preference.OnPreferenceClickListener {

	final GoPreferences preferences;

	public FileManagerPreferenceListener(GoPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(preferences, FileManagerActivity.class);
		// Op 0 and the initial path are passed as extras whose keys are prefixed with the
		// activity's class name.
		intent.putExtra("com.pellanex.xbrowser.FileManagerActivity.op", 0);
		intent.putExtra("com.pellanex.xbrowser.FileManagerActivity.initpath",
				UserInfo.downloadSetting.path);
		preferences.startActivityForResult(intent, 1);
		// Returning true marks the click as handled.
		return true;
	}
}
