package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.WidgetActivity;

/**
 * Multi-choice click listener for the WidgetActivity multi-select dialog.
 * No-op - doesn't respond when selections change.
 */
public class WidgetMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final WidgetActivity activity;

    public WidgetMultiChoiceListener(WidgetActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks are not recorded here; the removal reads them from its own checked array.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
}
