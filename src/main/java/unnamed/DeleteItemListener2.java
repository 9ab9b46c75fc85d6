/*
 * Confirm handler for deleting the single selected download. It removes the item from the shown
 * list, refreshes the adapter, passes the delete-with-file choice to the item, updates the header
 * count and then clears the selection.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.DownloadActivity.DownloadingItem;
import com.pellanex.xbrowser.R;

public class DeleteItemListener2 implements DialogInterface.OnClickListener {
	final DownloadActivity activity;

    public DeleteItemListener2(DownloadActivity downloadActivity) {
    	activity = downloadActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
			// get delete with file check box
			CheckBox delWithFile = (CheckBox) DownloadActivity.getDialogView(activity).findViewById(R.id.del_with_file);

			activity.currentItems.remove(DownloadActivity.getSelectedItem(activity));			
			activity.currentAdapter.notifyDataSetChanged();			
			// The selection is cleared only as the last step, so the item is still reachable here
			// for setPinned and for the type test below.
			DownloadActivity.getSelectedItem(activity).setPinned(activity, delWithFile.isChecked());

			// The header count comes from the list matching the item's type, not from currentItems.
			if (DownloadActivity.getSelectedItem(activity) instanceof DownloadingItem) {
				activity.setTitleText(activity.getResources().getString(R.string.downloadingCount,activity.firstItems.size()));
			} else {
				activity.setTitleText(activity.getResources().getString(R.string.downloadedCount,activity.secondItems.size()));
			}
			
			DownloadActivity.setSelectedItem(activity, null);
	}

}
