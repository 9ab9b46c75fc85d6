/*
 * Dispatches the three buttons of ColorPickActivity. Cancel restores the fixed value 0xFFFF7800
 * and previews it. Random stores nextRandomColor and previews it. Ok applies the current colour
 * through selectTheme and finishes the activity.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.ColorPickActivity;
import com.pellanex.xbrowser.R;

public class ColorPickClickListener implements View.OnClickListener {

	final ColorPickActivity activity;

	public ColorPickClickListener(ColorPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pick_cancel:
			ColorPickActivity.setCurrentColor(activity, 0xFFFF7800);
			// The preview is given the stored colour read back from the activity, so it shows the
			// same value that ok later applies.
			activity.onColorChanged(0,
					ColorPickActivity.getCurrentColor(activity));
			break;
		case R.id.pick_ok:
			ColorPickActivity.selectTheme(activity,
					ColorPickActivity.getCurrentColor(activity));
			activity.finish();
			break;
		case R.id.pick_random:
			ColorPickActivity.setCurrentColor(activity,
					ColorPickActivity.nextRandomColor(activity));
			activity.onColorChanged(0,
					ColorPickActivity.getCurrentColor(activity));
			break;
		default:
			break;
		}
	}
}
