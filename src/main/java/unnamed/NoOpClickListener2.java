package unnamed;

import android.view.View;

/** Click listener that does nothing. */
class NoOpClickListener2 implements View.OnClickListener {
    final GridPickerDialog dialog;

    NoOpClickListener2(GridPickerDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Gives a view a click handler that deliberately takes no action.
     */
    @Override
    public void onClick(View v) {
        // No-op
    }
}
