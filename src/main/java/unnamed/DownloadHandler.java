/*
 * Applies download events to the download activity's lists. Message what 0 adds a new in-progress
 * item for the DownloadTask in obj. Message what 1 moves the matching item from firstItems to the
 * front of secondItems. Message what 2 rebinds the speed and progress of the rows on screen. After
 * each list change the adapters are notified and the title count is updated.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.DownloadActivity.DownloadedItem;
import com.pellanex.xbrowser.DownloadActivity.DownloadingItem;

public class DownloadHandler extends Handler {

	final DownloadActivity activity;
	
	public DownloadHandler(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int position;
		switch (msg.what) {
			case 0:
				DownloadingItem downloadingItem = new DownloadingItem((DownloadTask) msg.obj);

				// New items go at index 0, so the newest download is listed first.
				activity.firstItems.add(0, downloadingItem);
				// The status text is only updated when getCurrentPage() is 0.
				if (activity.getCurrentPage() == 0) {
					activity.setTitleText(activity.getResources().getString(
							R.string.downloading_status, Integer.valueOf(activity.firstItems.size())));
				}
				activity.currentAdapter.notifyDataSetChanged();
				break;
			case 1:
				position = 0;
				// Searches by reference to the task object. If no item matches, the lists stay
				// unchanged, but the title and both adapters are still refreshed.
				do {
					if (position >= activity.firstItems.size()) {
						break;
					}
					downloadingItem = (DownloadingItem) activity.firstItems.get(position);
					if (DownloadingItem.getTask(downloadingItem) == msg.obj) {
						activity.firstItems.remove(position);
						DownloadTask task = DownloadingItem.getTask(downloadingItem);
						DownloadedItem downloadedItem = new DownloadedItem(task);
						activity.secondItems.add(0, downloadedItem);
						break;
					}
					++position;
				} while (true);
				if (activity.getCurrentPage() == 0) {
					activity.setTitleText(activity.getResources().getString(
							R.string.downloading_status, Integer.valueOf(activity.firstItems.size())));
				} else {
					activity.setTitleText(activity.getResources().getString(
							R.string.downloaded_status, Integer.valueOf(activity.secondItems.size())));
				}
				// Both adapters are notified because an item has left one list and joined the
				// other.
				activity.firstAdapter.notifyDataSetChanged();
				activity.secondAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Only the rows on screen are rebound. Child i maps to item first + i: with first
				// visible position 10, child 2 is item 12.
				int first = activity.currentListView.getFirstVisiblePosition();
				int count = activity.currentListView.getChildCount();
				for(int i = 0; i < count; i++) {
					View view = activity.currentListView.getChildAt(i);
					DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
					int index = first + i;
					// Skips children whose index is past the end of the item list, for example
					// after the list has shrunk.
					if (index < activity.currentItems.size()) {
						Object item = activity.currentItems.get(index);
						if(item instanceof DownloadingItem) {
							DownloadingItem updateItem = (DownloadingItem) item;
							updateItem.updateSpeed();
							DownloadActivity.bindDownloadingItemOf(activity, holder, updateItem);
						}
					}
				}
				break;
			default:
				break;
		}
	}
}
