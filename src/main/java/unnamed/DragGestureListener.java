/*
 * Gesture callbacks for a GoDragView. onDown and onLongPress only defer to the default
 * SimpleOnGestureListener behaviour, and neither callback reads the stored view.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellanex.xbrowser.GoDragView;

public class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

	final GoDragView dragView;

	public DragGestureListener(GoDragView view) {
		dragView = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return super.onDown(e);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
	}
}
