package unnamed;

import android.view.View;

import com.pellanex.xbrowser.WidgetActivity;

/**
 * Long click listener for widget items in WidgetActivity.
 * Marks the long-pressed item as selected and shows dialog 1.
 */
public class WidgetLongClickListener implements View.OnLongClickListener {
    final WidgetActivity activity;

    public WidgetLongClickListener(WidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // Cancels the pending long press on the view before the dialog opens.
        v.cancelLongPress();
        // Find the selected item in the item list
        int size = WidgetActivity.getItemList(activity).size();
        for (int i = 0; i < size; i++) {
            if (v == WidgetActivity.getItemList(activity).get(i).view) {
                WidgetActivity.setSelectedItem(activity, WidgetActivity.getItemList(activity).get(i));
                break;
            }
        }
        // If no item matches, the previous selection stays and the dialog still opens. Returning
        // false leaves the event unconsumed.
        activity.showDialog(1);
        return false;
    }
}
