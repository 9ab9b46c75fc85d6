/*
 * On click, shows the font-choice hint toast and then a list dialog of the entries. The pick is
 * handled by a FontChoiceListener that is given this object.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.pellanex.xbrowser.GoPreferences;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.UiUtils;

public class ItemsArrayPreferenceListener implements
		Preference.OnPreferenceClickListener {

	final GoPreferences preferences;
	/**
	 * The entries, the selected index and the values are package-visible, and they reach
	 * FontChoiceListener through the object passed to it.
	 */
	final String[] entries;
	final int selected;
	final String[] values;

	public ItemsArrayPreferenceListener(GoPreferences preferencess,
			String[] entries, int selected, String[] values) {
		this.preferences = preferencess;
		this.entries = entries;
		this.selected = selected;
		this.values = values;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		UiUtils.showToast(preferences, R.string.font_choose_hint);
		new AlertDialog.Builder(preferences)
				.setItems(entries, new FontChoiceListener(this)).show();
		// Returning false leaves the click unhandled.
		return false;
	}
}
