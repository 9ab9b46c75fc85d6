/*
 * Ends the preview that BrightnessSeekListener applies live. Only the positive button keeps it,
 * storing the current value and the night-mode flag. Any other button, negative or neutral,
 * reloads the stored brightness.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.BaseActivity;
import com.alnora.gobrowser.webpage.UserInfo;

/**
 * OK saves the brightness and the night mode; cancel brings back the saved brightness.
 */
public class BrightnessDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	public BrightnessDialogListener(BaseActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			BaseActivity.saveBrightness(activity, BaseActivity.getBrightness());
			UserInfo.saveSetting(activity, "setting_theme_nightmode", Boolean.valueOf(BaseActivity.isNightMode()), true);
		} else {
			// loadBrightness runs first, so applyBrightness, which takes only the window, shows
			// the restored value.
			BaseActivity.loadBrightness(activity);
			BaseActivity.applyBrightness(activity.getWindow());
		}
	}
}
