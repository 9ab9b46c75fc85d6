package unnamed;

import android.view.View;

class PopupItemClickListener implements View.OnClickListener {

	final ItemPopupMenu owner;
	
	PopupItemClickListener(ItemPopupMenu owner) {
		this.owner = owner;
	}
	
	/**
	 * Passes the clicked item to the listener and closes the popup.
	 */
	@Override
	public void onClick(View v) {
		if (owner.listener!=null) {
			// The view tag must be an Integer that also indexes iconIds. With no listener set, the
			// popup stays open.
			int itemIndex = (Integer)v.getTag();
			owner.listener.onResize(itemIndex, owner.iconIds[itemIndex]);
			owner.popupWindow.dismiss();
		}
	}

}
