/*
 * Handles feed-refresh results on the RSS screen. Message 1 resets the feeds to unread and
 * reselects the saved item, and message 2 shows a failure toast. Both hide the progress bar, send
 * event 22 to the menu controller, clear the loading flag and refresh the adapter.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.RssActivity;
import com.pellanex.xbrowser.ui.UiUtils;

public class RssHandler extends Handler {

	final RssActivity activity;

	public RssHandler(RssActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.progressBar.setVisibility(View.GONE);
			activity.menuController.onEvent(22, 0, 0);
			// Restoring runs only when the feed array exists and its second-to-last entry is set.
			// The loop then indexes the first four entries, so the array must hold at least four.
			if ((RssActivity.getFeeds(activity) != null)
					&& RssActivity.getFeeds(activity)[RssActivity.getFeeds(activity).length - 2] != null) {
				for (int i = 0; i < 4; ++i) {
					for (int j = 0; j < RssActivity.getFeeds(activity)[i].getItemCount(); ++j)
						RssActivity.getFeeds(activity)[i].getItem(j).read = false;
				}
				// A negative groupPosition skips the search and leaves every item unread.
				if (activity.groupPosition >= 0) {
					// Only the first ten items of the selected group are searched for the saved
					// link; a shorter group is searched to its end.
					for (int k = 0; k < 10 && k < RssActivity.getFeeds(activity)[activity.groupPosition].getItemCount(); ++k) {
						if (RssActivity.getFeeds(activity)[activity.groupPosition].getItem(k).link
								.equals(activity.childPosition)) {
							RssActivity.getFeeds(activity)[activity.groupPosition].getItem(k).read = true;
							RssActivity.setSelectedItem(activity, RssActivity.getFeeds(activity)[activity.groupPosition].getItem(k));
							activity.listView.performItemClick(null, activity.groupPosition, activity.groupPosition);
							// A match at index k selects child k-1, or child 0 when k is 0, so a
							// match at index 3 selects child 2.
							if (k > 0)
								activity.listView.setSelectedChild(activity.groupPosition, k - 1,
										true);
							else if (k == 0)
								activity.listView.setSelectedChild(activity.groupPosition, k, true);
							break;
						}
					}
				}
			}
			activity.loading = false;
			RssActivity.getAdapter(activity).notifyDataSetChanged();
		} else if (msg.what == 2) {
			UiUtils.showToast(activity, R.string.rss_update_failed);
			activity.loading = false;
			activity.progressBar.setVisibility(View.GONE);
			activity.menuController.onEvent(22, 0, 0);
			RssActivity.getAdapter(activity).notifyDataSetChanged();
		}
	}
}
