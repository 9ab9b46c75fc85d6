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
			CheckBox delWithFile = (CheckBox) DownloadActivity.getDeleteView(activity).findViewById(R.id.del_with_file);

			// Iterates backwards so that removing by index does not skip the next item.
			for (int i= activity.currentList.size() - 1; i>= 0; i--) {
				DownloadItem item = (DownloadItem) activity.currentList.get(i);

				if(item.selected) {
					activity.currentList.remove(i);
					item.delete(activity, delWithFile.isChecked());
				}
			}
			activity.adapter.notifyDataSetChanged();

			// When nothing is left the edit bar is hidden. The header count uses the downloading
			// string only while the downloading list is shown.
			if(activity.currentList.size() <= 0) {
				activity.editBar.hide();
			}
			int id = R.string.downloadedCount;

			if(activity.currentList == activity.downloadingList) {
				id = R.string.downloadingCount;
			}
			activity.setHeaderText(activity.getResources().getString(id, activity.currentList.size()));

			activity.setMode(0);
	}

}
