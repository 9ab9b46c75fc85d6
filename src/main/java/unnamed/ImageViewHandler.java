/*
 * Handles only the message whose what equals ImageViewActivity.getMessageCode, dismissing the
 * activity's progress with the update-check-done text; other messages are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.ImageViewActivity;
import com.pellanex.xbrowser.R;

public class ImageViewHandler extends Handler {

	final ImageViewActivity activity;

	public ImageViewHandler(ImageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ImageViewActivity.getMessageCode()) {
			this.activity.dismissProgress(this.activity
					.getString(R.string.update_check_done));
		}
	}
}
