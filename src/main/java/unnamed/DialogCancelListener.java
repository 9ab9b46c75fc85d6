/*
 * Dialog button handler with an empty onClick, so pressing it changes nothing in the download
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.DownloadActivity;

public class DialogCancelListener implements android.content.DialogInterface.OnClickListener {

	final DownloadActivity activity;
	
	public DialogCancelListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
