/*
 * Removes each widget item whose entry in the checked array is true, taking its view out of the
 * container and the item out of the list, then refreshes the layout.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.WidgetActivity;

import java.util.ArrayList;

/**
 * Remove-selected button click listener for the multi-select dialog.
 * Removes all checked items from the container and item list, then refreshes.
 */
public class WidgetMultiRemoveListener implements DialogInterface.OnClickListener {
    final WidgetActivity activity;
    final boolean[] checked;

    public WidgetMultiRemoveListener(WidgetActivity activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Items are collected during the loop and removed only after it, so index i keeps matching
        // checked[i] throughout; checked must not be longer than the item list.
        ArrayList toRemove = new ArrayList();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                WidgetActivity.getContainer(activity).removeView(WidgetActivity.getItemList(activity).get(i).view);
                toRemove.add(WidgetActivity.getItemList(activity).get(i));
            }
        }
        WidgetActivity.getItemList(activity).removeAll(toRemove);
        toRemove.clear();
        WidgetActivity.refreshLayout(activity);
    }
}
