/*
 * Handles a tap in the menu grid. For enabled positions it maps the position through menuTemplate
 * to a MenuEntry index and runs that action. When the action returns false it falls back to
 * setMode, and in both cases it closes the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class ItemClickHandler implements AdapterView.OnItemClickListener {
    final MenuView owner;

    ItemClickHandler(MenuView owner) {
        this.owner = owner;
    }

    public void onItemClick(AdapterView parent, View item, int position, long id) {
        if (owner.host.isEnabled(position)) {
            boolean status = owner.performAction(MenuEntry.entries[owner.menuTemplate[position]].index);
            if (!status) {
                owner.callback.setMode(MenuEntry.entries[owner.menuTemplate[position]].index);
            }
            owner.popup.dismiss();
        }
    }
    
}
