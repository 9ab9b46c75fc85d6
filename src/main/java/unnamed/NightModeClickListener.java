/*
 * Click listener whose toggle goes entirely through static BaseActivity methods.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.R;

/**
 * The night-mode button of the brightness dialog: toggles the mode and its icon. The mode is
 * saved when the dialog is confirmed.
 */
public class NightModeClickListener implements View.OnClickListener {
	final BaseActivity activity;

	public NightModeClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// setNightMode returns the resulting mode, and the icon follows that value rather than the
		// requested one; the clicked view must be an ImageView.
		boolean night = BaseActivity.setNightMode(!BaseActivity.isNightMode());
		((ImageView) v).setImageResource(night ? R.drawable.night_mode_light : R.drawable.night_mode);
	}
}
