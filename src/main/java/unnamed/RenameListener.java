/*
 * Confirm handler for renaming the selected downloaded file. It reads the new name from the rename
 * view and asks the item to rename itself, then either shows a failure message or refreshes the
 * list, and finally clears the selection.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.TextView;

import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.DownloadActivity.DownloadedItem;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.UiUtils;

public class RenameListener implements DialogInterface.OnClickListener{
	final DownloadActivity activity;

    public RenameListener(DownloadActivity downloadActivity) {
    	activity = downloadActivity;
    }

    public void onClick(DialogInterface dialog, int which) {	
			TextView txtName = (TextView) DownloadActivity.getRenameView(activity).findViewById(
					R.id.file_name);
			String newName = txtName.getText().toString();

			// An empty name skips the rename, but the selection is still cleared.
			if (newName != null && newName.length() > 0) {
				DownloadedItem dedi = (DownloadedItem) DownloadActivity.getSelectedItem(activity);

				if (!dedi.rename(activity, newName)) {
					UiUtils.showMessage(activity, R.string.message_fail_rename);
				} else {
					activity.currentAdapter.notifyDataSetChanged();
				}
			}
			DownloadActivity.setSelectedItem(activity, null);

	}

}
