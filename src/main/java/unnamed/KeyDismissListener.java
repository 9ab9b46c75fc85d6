/*
 * Closes the menu popup on a Back or Menu key press while the popup is showing, and consumes that
 * key. Key releases, other keys, or a hidden popup return false so the event carries on.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

class KeyDismissListener implements View.OnKeyListener {
    final MenuView owner;

    KeyDismissListener(MenuView owner) {
        this.owner = owner;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
            (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && 
            owner.popup.isShowing()) {
            owner.popup.dismiss();
            return true;
        }

        return false;
    }

}
