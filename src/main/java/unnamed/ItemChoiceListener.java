/*
 * Row 0 reports a null selection to host.onCitySelected. Any other row opens the single-choice
 * list for the group one lower; row 3, for example, shows group 2.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 選單/列表選取項目事件監聽者
 */
class ItemChoiceListener implements DialogInterface.OnClickListener {

	final ItemPickerDialog owner;
	ItemChoiceListener(ItemPickerDialog context) {
		owner = context;
	}

	@Override
	public void onClick(DialogInterface dlg, int position) {
		if (position == 0) {
			owner.host.onCitySelected(null, null, 0, 0);
		} else {
			owner.showSingleChoice(position - 1);
		}
	}
}
