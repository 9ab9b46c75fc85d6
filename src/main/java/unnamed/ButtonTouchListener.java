/*
 * Drives ButtonRepeatHandler from touches on the zoom-in and zoom-out views. A press sets pressed
 * and enabled and sends message 1 or 2 at once. A release or cancel clears pressed and removes any
 * pending message for that view's code, which ends the repeat chain.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {
  final TouchController owner;
  ButtonTouchListener(TouchController t) {
    owner = t;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL: {
      owner.pressed = false;
      view.setPressed(false);
      if (view.getId() == R.id.zoomin && owner.handler.hasMessages(1)) {
        owner.handler.removeMessages(1);
      } else if (view.getId() == R.id.zoomout
          && owner.handler.hasMessages(2)) {
        owner.handler.removeMessages(2);
      }
    }
      break;
    case MotionEvent.ACTION_DOWN: {
      owner.pressed = true;
      owner.enabled = true;
      view.setPressed(true);
      if (view.getId() == R.id.zoomin) {
        owner.handler.sendEmptyMessage(1);
      } else if (view.getId() == R.id.zoomout) {
        owner.handler.sendEmptyMessage(2);
      }
    }
      break;
    default:
      break;
    }
    // Returning true consumes every action, including the down, so this view keeps getting the
    // rest of the gesture.
    return true;
  }

}
