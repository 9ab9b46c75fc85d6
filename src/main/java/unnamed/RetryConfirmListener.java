/*
 * Handles the retry dialog. The positive button requests the download again and leaves the
 * activity open; any other button closes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.DialogActivity;
import com.pellanex.xbrowser.ui.DialogHelper.OnDialogButtonClick;

public class RetryConfirmListener implements OnDialogButtonClick {
	final DialogActivity activity;
	public RetryConfirmListener(DialogActivity a) {
		this.activity = a;
	}

	@Override
	public void onButtonClick(int which, Object payload) {
		
		if (which == DialogInterface.BUTTON_POSITIVE) {
			DialogActivity.requestDownload(activity);
		} else {
			activity.finish();
		}
		
	}

}
