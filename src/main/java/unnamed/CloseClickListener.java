/*
 * Closes the image viewer: a click anywhere this listener is attached calls finish on the
 * ImageViewActivity.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.ImageViewActivity;

public class CloseClickListener implements View.OnClickListener {

	final ImageViewActivity activity;

	public CloseClickListener(ImageViewActivity imageViewActivity) {
		this.activity = imageViewActivity;
	}

	@Override
	public void onClick(View arg0) {
		this.activity.finish();
	}

}
