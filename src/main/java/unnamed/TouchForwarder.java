/*
 * Passes every touch on the filter view to the owner's container and always reports it as
 * consumed, so the filter view never handles a touch itself.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
    final MenuView owner;

    TouchForwarder(MenuView owner) {
        this.owner = owner;
    }

    public boolean onTouch(View filter, MotionEvent event) {
        owner.container.dispatchTouchEvent(event);
        return true;
    }
    
}
