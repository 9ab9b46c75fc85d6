/*
 * Dialog click handler that clears the download activity's selected item by passing null to
 * setSelectedItem, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.DownloadActivity;

public class ClearDownloadsListener implements android.content.DialogInterface.OnClickListener {

	final DownloadActivity activity;
	
	public ClearDownloadsListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadActivity.setSelectedItem(activity, null);
	}

}
