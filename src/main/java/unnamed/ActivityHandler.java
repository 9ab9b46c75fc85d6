/*
 * Handler tied to one BaseActivity whose messages run on its looper. Any message whose what is not
 * 3 is dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.BaseActivity;

/**
 * Message 3 carries a text that BaseActivity.dismissProgress forwards; it is shown as a toast.
 */
public class ActivityHandler extends Handler {
	final BaseActivity activity;

	public ActivityHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj is cast, so a sender must put a String or null there.
		if (msg.what == 3)
			activity.showToast((String) msg.obj);
	}
}
