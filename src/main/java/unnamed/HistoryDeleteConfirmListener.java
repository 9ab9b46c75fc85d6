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
        // Only button id -1 deletes; other ids do nothing.
        if (buttonId == -1) {
            if (this.activity.getViewMode() == 0) {
                HistoryItem temp;
                // Walks backwards so removals don't shift unvisited indices; index 0 is never
                // removed.
                for (int i = this.activity.rangeItems.size() - 1; i > 0; i--) {
                    temp = (HistoryItem) this.activity.rangeItems.get(i);
                    if (temp.checked) {
                        this.activity.rangeItems.remove(i);
                    }
                }
                // In view mode 0, checked items are deleted in the database via
                // clearSelectedHistory(1).
                BrowserDatabase.getInstance().clearSelectedHistory(1);
            }
            else {
                HistoryItem temp;
                // index 0 is skipped; entry i matches recentItems[i - 1]
                for (int i = this.activity.allItems.size() - 1; i > 0; i--) {
                    temp = (HistoryItem) this.activity.allItems.get(i);
                    if (!temp.checked)
                        continue;

                    // Entries matching both URL and time are dropped from historyItems and
                    // rangeItems, and the row is deleted when the item has a row id.
                    this.activity.allItems.remove(i);
                    BrowserDatabase.recentItems.remove(i - 1);

                    for (int j = 0; j < BrowserDatabase.historyItems.size(); j++) {
                        HistoryItem item = (HistoryItem) BrowserDatabase.historyItems.get(j);
                        if (item.url == null || temp.url == null)
                            continue;
                        
                        if (item.url.equals(temp.url) && item.time == temp.time) {
                            BrowserDatabase.historyItems.remove(j);
                            this.activity.rangeItems.remove(item);
                            if (temp.rowId > 0) {
                                BrowserDatabase.getInstance().deleteRow(1, item.rowId);
                            }
                        }
                    }
                }
            }
            
            // Both adapters are refreshed, since either list may have lost items.
            this.activity.firstAdapter.notifyDataSetChanged();
            this.activity.secondAdapter.notifyDataSetChanged();
            this.activity.refreshList();
        }
    }
}
