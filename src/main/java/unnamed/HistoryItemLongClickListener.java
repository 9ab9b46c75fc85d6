package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.AListTest;
import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.HistoryActivity;

public class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final HistoryActivity activity;

    public HistoryItemLongClickListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Ignored in mode 2. selectedPosition is recorded even for row 0, but only other rows open
        // the context menu. Returns false, so the event is not reported as consumed.
        if (this.activity.mode != 2) {
            this.activity.selectedPosition = position;
            
            if (this.activity.selectedPosition != 0) {
                this.activity.selectedItem = (AListTest.BaseItem) this.activity.items.get(position);
                BaseActivity.requestManager.show(this.activity, MenuItemInfo.menuFlagsG, "", "", this.activity);
            }
        }
        return false;
    }
    
}
