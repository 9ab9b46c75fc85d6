/*
 * On confirm, looks up the chosen entry in titles and descriptions, using choice as the group and
 * selectedIndex as the item. It passes both to host.onCitySelected.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * 確認對話方塊點擊動作事件監聽者
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

	final ItemPickerDialog owner;
	ConfirmClickListener(ItemPickerDialog context) {
		owner = context;
	}

	@Override
	public void onClick(DialogInterface dlg, int position) {
		// Nothing is reported unless both a group and an item index are non-negative.
		if (owner.choice >= 0 && owner.selectedIndex >= 0) {

			String primary = owner.titles.get(owner.choice)[owner.selectedIndex];
			String secondary = owner.descriptions.get(owner.choice)[owner.selectedIndex];
			// A null title or host suppresses the callback; a null description is still passed on.
			if (owner.host != null && primary != null) {
				owner.host.onCitySelected(primary, secondary, owner.choice, owner.selectedIndex);
			}
		}

	}
}
