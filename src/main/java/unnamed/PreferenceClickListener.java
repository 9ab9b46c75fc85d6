/*
 * Saves a seek-bar preference when any dialog button is clicked, since the button index i is never
 * checked. The current value becomes the bar progress plus the minimum value. That value is saved
 * with UserInfo.saveSetting and shown as the summary followed by a space and the unit. For the
 * setting_download_prog key, the value saved and shown is ten times the current value.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.ui.SeekbarPreference;
import com.alnora.gobrowser.webpage.UserInfo;

public class PreferenceClickListener implements DialogInterface.OnClickListener {

    final SeekbarPreference preference;

    public PreferenceClickListener(SeekbarPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Example: progress 4 with a minimum of 1 gives 5; the key check below ignores case.
        SeekbarPreference.setCurrentValue(preference, SeekbarPreference.getSeekBar(preference).getProgress() + SeekbarPreference.getMinValue(preference));
        if (preference.getKey().equalsIgnoreCase("setting_download_prog")) {
            // the download setting is stored in steps of ten
            int progress = SeekbarPreference.getCurrentValue(preference)*10;
            UserInfo.saveSetting(SeekbarPreference.getStoredContext(preference), preference.getKey(), progress, true);
            preference.setSummary(progress+" "+SeekbarPreference.getUnit(preference));
        }else{
            // Every other key is saved and shown without scaling.
            UserInfo.saveSetting(SeekbarPreference.getStoredContext(preference),preference.getKey(),SeekbarPreference.getCurrentValue(preference),true);
            preference.setSummary(SeekbarPreference.getCurrentValue(preference)+" "+SeekbarPreference.getUnit(preference));
        }
    }
}
