/*
 * Handles toolbar button clicks by the Integer tag on each button. Tag 100 toggles the menu popup.
 * Any other tag runs that action, falls back to setMode when the action returns false, and closes
 * the popup.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    final MenuView owner;

    ToolbarClickListener(MenuView owner) {
        this.owner = owner;
    }

    public void onClick(View button) {
        if (button != null && button.getTag() != null) {
            // A tag that is not an Integer throws ClassCastException here.
            int index = (Integer) button.getTag();
            // tag 100 toggles the menu popup
            if (index == 100) {
                if (owner.popup.isShowing()) {
                    owner.popup.dismiss();
                } else {
                    // The grid adapter is built the first time the popup opens and reused after
                    // that.
                    if (owner.host == null) {
                        owner.host = new BrowserHost(owner, owner.context, owner.menuTemplate);
                        owner.gridView.setAdapter(owner.host);
                    }

                    // getItems is read before onShow is called, and the adapter is refreshed only
                    // when getItems returns ids.
                    int[] ids = owner.callback.getItems();
                    owner.callback.onShow();
                    owner.extraIds = ids;
                    if (ids != null) {
                        owner.host.notifyDataSetChanged();
                    }

                    owner.popup.showAtLocation(owner.popupView, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                }
            } else {
                boolean status = owner.performAction(index);
                if (!status) {
                    owner.callback.setMode(index);
                }

                owner.popup.dismiss();
            }
        }
    }

}
