/*
 * Confirm handler for deleting every marked download in the list currently shown. It removes the
 * marked items, passes the dialog's delete-with-file choice to each one, refreshes the adapter and
 * the header count, then sets the activity's mode to 101.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.DownloadActivity.DownloadItem;
import com.pellanex.xbrowser.R;

public class DeleteDownloadsListener implements DialogInterface.OnClickListener {
	final DownloadActivity activity;

    public DeleteDownloadsListener(DownloadActivity downloadActivity) {
    	activity = downloadActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
			// get delete with file check box
			CheckBox delWithFile = (CheckBox) DownloadActivity.getDialogView(activity).findViewById(R.id.del_with_file);

			// Walking from the end keeps the indices of unvisited items valid after remove(i)
			// shifts later elements down.
			for (int i= activity.currentItems.size() - 1; i>= 0; i--) {
				DownloadItem item = (DownloadItem) activity.currentItems.get(i);

				if(item.marked) {
					activity.currentItems.remove(i);
					item.setPinned(activity, delWithFile.isChecked());
				}
			}
			activity.currentAdapter.notifyDataSetChanged();

			if(activity.currentItems.size() <= 0) {
				activity.titleLayout.hideActionPanel();
			}
			int id = R.string.downloadedCount;

			// This is an identity test: the downloading count label is used only when the shown
			// list is firstItems itself.
			if(activity.currentItems == activity.firstItems) {
				id = R.string.downloadingCount;
			}
			activity.setTitleText(activity.getResources().getString(id, activity.currentItems.size()));

			activity.setMode(101);
	}

}
