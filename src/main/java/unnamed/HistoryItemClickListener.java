/*
 * Handles clicks on the favicon and thumbnail views inside history rows. It finds the row whose
 * view holder owns the clicked view and maps that row to its item. A favicon click toggles the
 * item's mark, and a thumbnail click adds or removes a bookmark for the item's URL.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.HistoryActivity;
import com.pellanex.xbrowser.HistoryActivity.HistoryItem;
import com.pellanex.xbrowser.R;

public class HistoryItemClickListener implements View.OnClickListener {
    final HistoryActivity activity;

    public HistoryItemClickListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
    }

    public void onClick(View v) {
        // Only the child views now on screen are scanned. A click on a view that belongs to none
        // of their holders does nothing.
        int count = this.activity.currentListView.getChildCount();
        View temp;
        for (int i = 0; i < count; i++) {
            temp = this.activity.currentListView.getChildAt(i);
            if (!(temp.getTag() instanceof HistoryViewHolder))
                continue;

            HistoryViewHolder holder = (HistoryViewHolder) temp.getTag();
            // Child i shows data position first visible position + i; for example, first visible
            // 10 and child 2 give item 12.
            HistoryItem item = (HistoryItem) this.activity.currentItems.get(this.activity.currentListView.getFirstVisiblePosition() + i);
            if (holder.favicon == v) {
                this.activity.selectedItem = item;
                item.marked = !item.marked;
                if (item.marked) {
                    holder.favicon.setImageResource(R.drawable.list_selected);
                }
                else {
                    holder.favicon.setImageResource(R.drawable.list_unselected);
                }
                
                // Passes +1 or -1 so the activity's count follows the number of marked items.
                this.activity.addProgress(item.marked ? 1 : -1);
                return;
            }
            else if (holder.thumbnail == v) {
                this.activity.selectedItem = item;
            
                // When checked2 is set, the URL counts as bookmarked: the click removes the
                // bookmark, clears the flag and shows the cancel message. Otherwise it adds a
                // bookmark with the item's title and sets the flag.
                if (item.checked2) {
                    BrowserDatabase.rootFolder.removeBookmark(item.url, true, false);
                    HistoryActivity.setItemFlag(this.activity, item.url, Boolean.valueOf(false));
                    this.activity.showToastResId(R.string.msg_book_mark_cancel);
                    return;
                }

                BrowserDatabase.rootFolder.addBookmark(item.url, item.title, false);
                HistoryActivity.setItemFlag(this.activity, item.url, Boolean.valueOf(true));
                this.activity.showToastResId(R.string.msg_book_mark);
                return;
            }
        }
    }
}
