package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.WidgetActivity;

/**
 * Remove button click listener for the WidgetActivity dialog.
 * Removes the selected view from the container and item list, then refreshes the layout.
 */
public class WidgetRemoveListener implements DialogInterface.OnClickListener {
    final WidgetActivity activity;

    public WidgetRemoveListener(WidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The view and the list entry are removed using the same selected item. The selection is
        // not cleared afterwards.
        WidgetActivity.getContainer(activity).removeView(WidgetActivity.getSelectedItem(activity).view);
        WidgetActivity.getItemList(activity).remove(WidgetActivity.getSelectedItem(activity));
        WidgetActivity.refreshLayout(activity);
    }
}
