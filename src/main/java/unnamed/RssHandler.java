package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pellanex.xbrowser.RssActivity;
import com.pellanex.xbrowser.ui.UiUtils;

public class RssHandler extends Handler {

	final RssActivity activity;

	public RssHandler(RssActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages 1 and 2 both hide the loading view and send title bar event 22; 2 also shows a
		// toast.
		if (msg.what == 1) {
			activity.loadingView.setVisibility(View.GONE);
			activity.titleBar.sendEvent(22, 0, 0);
			// Runs only when the second-to-last channel slot is filled, so the array needs at
			// least two entries.
			if ((RssActivity.getChannels(activity) != null)
					&& RssActivity.getChannels(activity)[RssActivity.getChannels(activity).length - 2] != null) {
				// Clear the selected flag on every item of the first four channels.
				for (int i = 0; i < 4; ++i) {
					for (int j = 0; j < RssActivity.getChannels(activity)[i].getItemCount(); ++j)
						RssActivity.getChannels(activity)[i].getItem(j).selected = false;
				}
				if (activity.selectedGroup >= 0) {
					// Only the first ten items of the selected group are searched for the saved
					// link.
					for (int k = 0; k < 10; ++k) {
						if (RssActivity.getChannels(activity)[activity.selectedGroup].getItem(k).link
								.equals(activity.selectedLink)) {
							RssActivity.getChannels(activity)[activity.selectedGroup].getItem(k).selected = true;
							RssActivity.setCurrentItem(activity, RssActivity.getChannels(activity)[activity.selectedGroup].getItem(k));
							activity.listView.performItemClick(null, activity.selectedGroup, activity.selectedGroup);
							// Selects the row before the match, or the match itself when it is
							// first.
							if (k > 0)
								activity.listView.setSelectedChild(activity.selectedGroup, k - 1,
										true);
							else if (k == 0)
								activity.listView.setSelectedChild(activity.selectedGroup, k, true);
							RssActivity.getAdapter(activity).notifyDataSetChanged();
							// Returning here leaves loading unchanged; only the path with no match
							// clears it.
							return;
						}
					}
				}
			}
			activity.loading = false;
			RssActivity.getAdapter(activity).notifyDataSetChanged();
		} else if (msg.what == 2) {
			UiUtils.showToast(activity, 2131361943);
			activity.loading = false;
			activity.loadingView.setVisibility(View.GONE);
			activity.titleBar.sendEvent(22, 0, 0);
			RssActivity.getAdapter(activity).notifyDataSetChanged();
		}
	}
}
