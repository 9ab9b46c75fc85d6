/*
 * Forwards gestures on a ToptabLayout to its fling listener. A fling passes its velocity truncated
 * to int, and a confirmed single tap passes its position. Scroll and tap-up keep the default
 * behaviour.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellanex.xbrowser.ui.ToptabLayout;

public class ToptabGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ToptabLayout layout;
	public ToptabGestureListener(ToptabLayout l) {
		layout = l;
	}
	
	
	
	@Override
	public boolean onDown(MotionEvent evt) {
		// The tabs are locked on every touch down, before it is known whether a fling or a tap
		// follows.
		ToptabLayout.getFlingListener(layout).onTabsLockChanged(true);
		return super.onDown(evt);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		ToptabLayout.getFlingListener(layout).onFlingStarted((int)velocityX, (int)velocityY);
		// Returning false leaves the fling unconsumed by this gesture detector.
		return false;
	}

	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		ToptabLayout.getFlingListener(layout).onFlingEnded((int)e.getX(), (int)e.getY());
		return super.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}

}
