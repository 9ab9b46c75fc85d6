/*
 * Calls onRefresh on the owning ItemPopupMenu's listener each time the popup window is dismissed.
 */
package unnamed;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

	final ItemPopupMenu owner;
	
	PopupDismissListener(ItemPopupMenu owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDismiss() {
		owner.listener.onRefresh();
	}
}
