package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.WidgetActivity;

/**
 * No-operation click listener for the WidgetActivity dialog.
 * Does nothing when clicked.
 */
public class WidgetNoOpListener implements DialogInterface.OnClickListener {
    final WidgetActivity activity;

    public WidgetNoOpListener(WidgetActivity activity) {
        this.activity = activity;
    }

    /**
     * Pressing the button only closes the dialog; no widget state changes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
