package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.WidgetActivity;

/**
 * Dialog click listener for the WidgetActivity.
 * No-op - does nothing when clicked.
 */
public class WidgetCancelListener implements DialogInterface.OnClickListener {
    final WidgetActivity activity;

    public WidgetCancelListener(WidgetActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing happens beyond the dialog's own default dismissal on a button press.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
