/*
 * Confirm handler for the delete dialog. It removes the selected download from the visible list
 * and refreshes the adapter. It then calls setPinned with the state of the "delete with file"
 * checkbox and updates the title count for the selected item's list.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.DownloadActivity.DownloadItem;
import com.pellanex.xbrowser.DownloadActivity.DownloadingItem;

public class DeleteItemListener implements android.content.DialogInterface.OnClickListener {

	final DownloadActivity activity;
	
	public DeleteItemListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CheckBox checkDeleteFile = (CheckBox) DownloadActivity.getDialogView(activity).findViewById(R.id.del_with_file);
		// The list is updated before setPinned, and the title reads the size of firstItems or
		// secondItems depending on whether the item was still downloading.
		activity.currentItems.remove(activity.selectedItem);
		activity.currentAdapter.notifyDataSetChanged();
		((DownloadItem) activity.selectedItem).setPinned(activity, checkDeleteFile.isChecked());
		if (activity.selectedItem instanceof DownloadingItem) {
			activity.setTitleText(activity.getResources().getString(R.string.downloading_status, Integer.valueOf(activity.firstItems.size())));
		} else {
			activity.setTitleText(activity.getResources().getString(R.string.downloaded_status, Integer.valueOf(activity.secondItems.size())));
		}
		// The selection is cleared last, because the lines above read it.
		activity.selectedItem = null;
	}

}
