/*
 * Stores the tapped position of a single-choice dialog in ItemPickerDialog.selectedIndex, which
 * ConfirmClickListener later reads.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 選單點擊事件監聽器
 */
class ChoiceClickListener implements DialogInterface.OnClickListener {

	final ItemPickerDialog owner;
	ChoiceClickListener(ItemPickerDialog context) {
		owner = context;
	}

	@Override
	public void onClick(DialogInterface dlg, int position) {
		owner.selectedIndex = position;
	}
}
