/*
 * Routes clicks in the settings screen. The theme-skin preference starts the theme picker for
 * request code 4, the about and check-update keys run their actions, and any other nested
 * PreferenceScreen has its dialog window restyled. The tests run in that order, so a preference
 * matching an earlier test never reaches a later one.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.GoPreferences;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ThemeSelectorActivity;

public class GoPreferencesClickListener implements
		Preference.OnPreferenceClickListener {

	final GoPreferences preferences;

	public GoPreferencesClickListener(GoPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == GoPreferences.getThemeSkinPref(preferences)) {
			Intent intent = new Intent();
			intent.setClass(preferences, ThemeSelectorActivity.class);
			preferences.startActivityForResult(intent, 4);
		} else if (preference.getKey().equals(
				"setting_other_about")) {
			GoPreferences.launchAbout(preferences);
		} else if (preference.getKey().equals(
				"setting_check_update")) {
			// The null title leaves only the checking message on screen, and the profile request
			// receives the preferences screen as its second argument.
			preferences.showProgress((String) null,
					preferences.getString(R.string.update_checking));
			GoApplication.instance.requestProfile(true, preferences);
		} else if (preference instanceof PreferenceScreen) {
			// The nested screen's dialog gets an opaque white background, leaves full-screen mode
			// and has the activity brightness applied to its window.
			Dialog dialog = ((PreferenceScreen) preference).getDialog();
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0xffffffff));
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			BaseActivity.applyBrightness(dialog.getWindow());
		}
		// Every branch returns false, so the click is never reported as handled.
		return false;
	}
}
