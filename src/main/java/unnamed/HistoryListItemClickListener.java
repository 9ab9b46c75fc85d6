/*
 * Handles a tap on a row of the history list. Row 0 switches between the two history pages, and
 * any other row loads that item's URL. Taps are ignored in mode 2 and for positions past the end
 * of currentItems.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.HistoryActivity;
import com.pellanex.xbrowser.HistoryActivity.HistoryItem;

public class HistoryListItemClickListener implements AdapterView.OnItemClickListener {
    final HistoryActivity activity;

    public HistoryListItemClickListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (this.activity.mode == 2 ||
            position >= this.activity.currentItems.size())
        {
            return;
        }

        // Row 0 is the page switch: on page 0 it moves forward, and on any other page it moves
        // back.
        if (position == 0) {
            if (activity.getCurrentPage() == 0)
                activity.showNextList();
            else
                activity.showPreviousList();
        }
        else {
            String url = ((HistoryItem) activity.currentItems.get(position)).url;
            activity.onStateChanged(url, false, true, 0, false);
        }
    }
}
