/*
 * Shows a titled dialog listing the background_choices array when the preference is clicked. The
 * chosen item goes to a ThemeDialogClickListener built with this object.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;

import com.pellanex.xbrowser.GoPreferences;
import com.pellanex.xbrowser.R;

public class ItemsDialogPreferenceListener implements
		Preference.OnPreferenceClickListener {

	final GoPreferences preferences;

	public ItemsDialogPreferenceListener(GoPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Context context = preferences;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.background_choose_title);
		builder.setItems(R.array.background_choices,
				new ThemeDialogClickListener(this)).create().show();
		// Returning true makes the click count as handled.
		return true;
	}
}
