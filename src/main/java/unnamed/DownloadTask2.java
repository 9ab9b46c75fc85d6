/*
 * Starts a download of the activity's update URL into the configured download path.
 * DownloadListener2 relays the result back to the activity's handler.
 */
package unnamed;

import com.pellanex.xbrowser.DialogActivity;
import com.alnora.gobrowser.webpage.UserInfo;

public class DownloadTask2 implements Runnable {
	final DialogActivity activity;
	
	public DownloadTask2(DialogActivity a) {
		this.activity = a;
	}
	@Override
	public void run() {
		DownloadTask task = new DownloadTask(
				activity,
				DialogActivity.getUpdateUrl(activity),
				null,
				UserInfo.downloadSetting.path, null
		);
		// UserInfo.downloadSetting must already be set, because its path is read when run
		// executes.
		task.start(new DownloadListener2(this));
	}
}
