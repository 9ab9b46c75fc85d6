package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.WidgetActivity;
import com.alnora.gobrowser.webpage.UserInfo;

/**
 * List item click listener for the WidgetActivity.
 * Opens the clicked item's URL using UserInfo.openEntry.
 */
public class WidgetItemClickListener implements AdapterView.OnItemClickListener {
    final WidgetActivity activity;

    public WidgetItemClickListener(WidgetActivity activity) {
        this.activity = activity;
    }

    /**
     * Items are stored as pairs, so position 2 reads index 5. The array must hold 2 * count
     * entries or this throws.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Get URL from itemPairs array (every odd index is a URL)
        String url = WidgetActivity.getWidgetTexts()[position * 2 + 1];
        UserInfo.openEntry(activity, url, false, false, activity, 1);
    }
}
