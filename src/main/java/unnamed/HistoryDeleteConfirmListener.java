/*
 * Deletes the history entries marked on the current page of the history screen once the user
 * confirms. On page 0, marked rows leave firstItems and the database clears the selected rows. On
 * the other page, each marked row leaves secondItems and recentItems. Entries with the same URL
 * and time are then dropped from historyItems and firstItems, and their rows are deleted when they
 * have an id. Both adapters and the list are refreshed afterwards.
 */
package unnamed;

import com.pellanex.xbrowser.HistoryActivity;
import com.pellanex.xbrowser.HistoryActivity.HistoryItem;
import com.pellanex.xbrowser.ui.DialogHelper;

public class HistoryDeleteConfirmListener implements DialogHelper.OnDialogButtonClick {
    final HistoryActivity activity;

    public HistoryDeleteConfirmListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
    }

    @Override
    public void onButtonClick(int buttonId, Object tag) {
        // Only button id -1 deletes; any other id leaves every list untouched.
        if (buttonId == -1) {
            if (this.activity.getCurrentPage() == 0) {
                HistoryItem temp;
                // The loop walks from the end so that removing index i doesn't shift entries still
                // to be visited. Index 0 is never checked or removed.
                for (int i = this.activity.firstItems.size() - 1; i > 0; i--) {
                    temp = (HistoryItem) this.activity.firstItems.get(i);
                    if (temp.marked) {
                        this.activity.firstItems.remove(i);
                    }
                }
                // On page 0, marked items are deleted in the database via
                // clearSelectedHistory(1).
                BrowserDatabase.getInstance().clearSelectedHistory(1);
            }
            else {
                HistoryItem temp;
                // index 0 is skipped; entry i matches recentItems[i - 1]
                for (int i = this.activity.secondItems.size() - 1; i > 0; i--) {
                    temp = (HistoryItem) this.activity.secondItems.get(i);
                    if (!temp.marked)
                        continue;

                    // Entries matching both URL and time are dropped from historyItems and the
                    // first page, and the row is deleted when the item has a row id.
                    this.activity.secondItems.remove(i);
                    // recentItems has no slot for row 0, so secondItems entry 5 pairs with
                    // recentItems entry 4.
                    BrowserDatabase.recentItems.remove(i - 1);

                    for (int j = 0; j < BrowserDatabase.historyItems.size(); j++) {
                        HistoryItem item = (HistoryItem) BrowserDatabase.historyItems.get(j);
                        if (item.url == null || temp.url == null)
                            continue;
                        
                        if (item.url.equals(temp.url) && item.time == temp.time) {
                            BrowserDatabase.historyItems.remove(j);
                            this.activity.firstItems.remove(item);
                            // Entries with an id of 0 or less have no database row to delete.
                            if (item.id > 0) {
                                BrowserDatabase.getInstance().deleteRow(1, item.id);
                            }
                        }
                    }
                }
            }
            
            // Both adapters are notified because a deletion on the second page also removes
            // entries from firstItems.
            this.activity.firstAdapter.notifyDataSetChanged();
            this.activity.secondAdapter.notifyDataSetChanged();
            this.activity.refreshList();
        }
    }
}
