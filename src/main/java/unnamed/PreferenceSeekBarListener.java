/*
 * Updates the preference's value label while the bar moves, using the same minimum offset and
 * tenfold download scaling as PreferenceClickListener, but nothing is saved. The label joins the
 * value and the unit without a space. The tracking callbacks do nothing.
 */
package unnamed;

import android.widget.SeekBar;

import com.pellanex.xbrowser.ui.SeekbarPreference;

public class PreferenceSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final SeekbarPreference preference;

    public PreferenceSeekBarListener(SeekbarPreference preference) {

        this.preference = preference;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only changes made by the user update the label; changes set from code leave it as it is.
        if (b) {
            if (preference.getKey().equalsIgnoreCase("setting_download_prog")) {
                // the download setting is shown in steps of ten
                SeekbarPreference.getValueView(preference).setText(((SeekbarPreference.getMinValue
                        (preference) + i) * 10) + SeekbarPreference.getUnit(preference));
            } else {
                // With a minimum of 1 and progress 4, the label reads 5 followed by the unit.
                SeekbarPreference.getValueView(preference).setText((i + SeekbarPreference.getMinValue
                        (preference)) + SeekbarPreference.getUnit(preference));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
