/*
 * Live preview for the brightness dialog. Every progress change, whether from the user or set in
 * code, becomes the current brightness and is pushed to the window at once. Touch start and stop
 * need no work.
 */
package unnamed;

import android.widget.SeekBar;

import com.pellanex.xbrowser.BaseActivity;

/**
 * Applies the brightness to the window while the bar moves; the dialog's buttons keep or undo it.
 */
public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final BaseActivity activity;

	public BrightnessSeekListener(BaseActivity activity) {
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		BaseActivity.setBrightness(progress);
		BaseActivity.applyBrightness(activity.getWindow());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
