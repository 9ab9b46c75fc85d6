package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.AListTest$BaseItem;
import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.HistoryActivity;

public class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final HistoryActivity activity;

    public HistoryItemLongClickListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Ignored in mode 2. itemCount is recorded even for row 0, but only other rows open
        // the context menu. Returns true only when the menu is shown; otherwise the event is not reported as consumed.
        if (this.activity.mode != 2) {
            this.activity.itemCount = position;
            
            if (this.activity.itemCount != 0) {
                this.activity.linkItem = (AListTest$BaseItem) this.activity.currentItems.get(position);
                BaseActivity.requestManager.show(this.activity, MenuItemInfo.linkDeleteMenu, "", "", this.activity);
                return true;
            }
        }
        return false;
    }
    
}
