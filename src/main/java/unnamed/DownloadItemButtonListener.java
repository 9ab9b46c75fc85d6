/*
 * Click handler shared by the check icon and the pause icon of each download row. It scans the
 * visible children to find the one whose holder owns the clicked view. It then maps that child to
 * its item by adding the first visible position. The check icon toggles the item's marked flag,
 * its image and the selected count; the pause icon selects the item and calls
 * onOptionSelected(24).
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.DownloadActivity.DownloadItem;
import com.pellanex.xbrowser.DownloadActivity.DownloadingItem;

public class DownloadItemButtonListener implements View.OnClickListener {

	final DownloadActivity activity;

	public DownloadItemButtonListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View vi) {
		int count = activity.currentListView.getChildCount();
		
		// The clicked view carries no position of its own, so the row is found by comparing each
		// holder's icon view by reference.
		if(vi.getId() == R.id.icon) {
			for (int i = 0; i < count; i++) {
				View childView = activity.currentListView.getChildAt(i);
				// Children without a DownloadViewHolder tag are skipped.
				if(childView.getTag() instanceof DownloadViewHolder) {
					DownloadViewHolder holder = (DownloadViewHolder) childView.getTag();
					if (holder.iconView == vi) {
						// With first visible position 5, child 2 maps to item 7.
						Object object = activity.currentItems.get(i + activity.currentListView.getFirstVisiblePosition());
						if (object instanceof DownloadItem || object instanceof DownloadingItem) {
							((DownloadItem) object).marked = !((DownloadItem) object).marked;
							if (((DownloadItem) object).marked) {
								holder.iconView.setImageResource(R.drawable.check_on);
							} else {
								holder.iconView.setImageResource(R.drawable.check_off);
							}
						}
						// The selected count moves by +1 or -1 to follow the new marked state.
						activity.addProgress((((DownloadItem) object).marked ? 1 : -1));
						break;
					}
				}
			}
		} else if (vi.getId() == R.id.pause_icon) {
			// The pause icon is matched the same way. Items that are not DownloadItem instances
			// are left unselected, but the loop still stops at the matching row.
			for (int i = 0; i < count; i++) {
				View child = activity.currentListView.getChildAt(i);
				if(child.getTag() instanceof DownloadViewHolder) {
					DownloadViewHolder childHolder = (DownloadViewHolder) child.getTag();
					if (childHolder.pauseIconView == vi) {
						Object object = activity.currentItems.get(i + activity.currentListView.getFirstVisiblePosition());
						if (object instanceof DownloadItem) {
							DownloadActivity.setSelectedItem(activity, (DownloadItem) object);
							activity.onOptionSelected(24);
						}
						break;
					}
				}
			}
		}
	}

}
