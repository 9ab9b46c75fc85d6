/*
 * Repeats a zoom action while a zoom button stays pressed. Message 1 and message 2 each pass their
 * own code to the listener and then post themselves again while pressed is set. The enabled flag
 * marks the first repeat. Clearing it makes the later posts use the shorter delay.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class ButtonRepeatHandler extends Handler {
  final TouchController owner;
  ButtonRepeatHandler(TouchController t) {
    owner = t;
  }

  @Override
  public void handleMessage(Message msg) {
    // the first repeat waits longer than the following ones
    switch (msg.what) {
    case 1:
      owner.listener.onZoomAction(1);
      if (owner.pressed) {
        if (owner.enabled) {
          owner.enabled = false;
          // Example: holding zoom-in for one second gives actions at about 0, 500, 650, 800 and
          // 950 ms.
          owner.handler.sendEmptyMessageDelayed(1, 500);
        } else {
          owner.handler.sendEmptyMessageDelayed(1, 150);
        }
      }
      break;
    case 2:
      owner.listener.onZoomAction(2);
      if (owner.pressed) {
        if (owner.enabled) {
          owner.enabled = false;
          owner.handler.sendEmptyMessageDelayed(2, 500);
        } else {
          owner.handler.sendEmptyMessageDelayed(2, 150);
        }
      }
    }
  }

}
