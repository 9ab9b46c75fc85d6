package unnamed;

import android.view.View;

import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.DownloadActivity.DownloadItem;
import com.pellanex.xbrowser.DownloadActivity.DownloadingItem;

public class DownloadItemButtonListener implements View.OnClickListener {

	final DownloadActivity activity;

	public DownloadItemButtonListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View vi) {
		int count = activity.listView.getChildCount();
		
		// Finds the row whose holder owns the clicked view. The list index is the child index plus
		// the first visible position.
		if(vi.getId() == R.id.icon) {
			for (int i = 0; i < count; i++) {
				View childView = activity.listView.getChildAt(i);
				if(childView.getTag() instanceof DownloadViewHolder) {
					DownloadViewHolder holder = (DownloadViewHolder) childView.getTag();
					if (holder.iconView == vi) {
						Object object = activity.displayedItems.get(i + activity.listView.getFirstVisiblePosition());
						if (object instanceof DownloadItem || object instanceof DownloadingItem) {
							((DownloadItem) object).checked = !((DownloadItem) object).checked;
							if (((DownloadItem) object).checked) {
								holder.iconView.setImageResource(R.drawable.check_on);
							} else {
								holder.iconView.setImageResource(R.drawable.check_off);
							}
						}
						// The selected count moves by +1 or -1 to follow the new checked state.
						activity.changeSelectedCount((((DownloadItem) object).checked ? 1 : -1));
						break;
					}
				}
			}
		} else if (vi.getId() == R.id.pause_icon) {
			for (int i = 0; i < count; i++) {
				View child = activity.listView.getChildAt(i);
				if(child.getTag() instanceof DownloadViewHolder) {
					DownloadViewHolder childHolder = (DownloadViewHolder) child.getTag();
					if (childHolder.pauseIconView == vi) {
						Object object = activity.displayedItems.get(i + activity.listView.getFirstVisiblePosition());
						// Selects the item and opens dialog 24 for it.
						if (object instanceof DownloadItem) {
							DownloadActivity.setSelectedItem(activity, (DownloadItem) object);
							activity.openDialog(24);
						}
						break;
					}
				}
			}
		}
	}

}
