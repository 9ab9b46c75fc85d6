/*
 * Turns a grid item click into an option id for the picker's callback, then closes the picker
 * dialog in every case, whether the callback is missing, refuses or accepts the option.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/** Click listener for dismissing the dialog when an item is selected. */
class DismissItemClickListener implements AdapterView.OnItemClickListener {
    final GridPickerDialog picker;

    DismissItemClickListener(GridPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter's row id, narrowed to int, is the option id.
        int optionId = (int) id;
        if (picker.callback != null && picker.callback.onOptionSelected(optionId)) {
            picker.dialog.dismiss();
        } else {
            switch (optionId) {
                default:
                    picker.dialog.dismiss();
                    break;
            }
        }
    }
}
