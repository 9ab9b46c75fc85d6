/*
 * Dialog button handler that clears the download screen's selected item by setting it to null
 * through DownloadActivity, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.DownloadActivity;

public class ClearSelectionListener implements DialogInterface.OnClickListener {
		final DownloadActivity activity;

    public ClearSelectionListener(DownloadActivity downloadActivity) {
    	activity = downloadActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
			DownloadActivity.setSelectedItem(activity, null);
	}

}
