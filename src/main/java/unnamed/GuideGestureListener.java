/*
 * Gesture listener for the widget guide view. onDown stores the position under the finger, and a
 * later long press or tap acts on that stored index through the view's static accessors. A long
 * press binds the item and detail item for that position into the guide layout. A tap shows a
 * popup when detail items exist, or toggles the open view when the index is out of range.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellanex.xbrowser.gowidget.WidgetGuideCloseView;

public class GuideGestureListener extends GestureDetector.SimpleOnGestureListener{
	
	final WidgetGuideCloseView view;
	public GuideGestureListener(WidgetGuideCloseView v){
		view = v;
	}

	/**
	 * The selection is stored on touch-down, so the long-press and tap handlers read the index
	 * from the gesture's first touch.
	 */
	public boolean onDown(MotionEvent event) {
		WidgetGuideCloseView.setSelectionAt(view,(int) event.getX(), (int) event.getY());
		return super.onDown(event);
	}

	public void onLongPress(MotionEvent e) {
		int posi = WidgetGuideCloseView.getSelectedIndex(view);
		// Positions below 2, and the position equal to itemPositions.length, map to no item. The items
		// arrays are offset by 2, so position 2 uses index 0.
		if (posi >= 2 && WidgetGuideCloseView.getSelectedIndex(view) != WidgetGuideCloseView.getGuideLayout(view).itemPositions.length) {
			WidgetGuideCloseView.getGuideLayout(view).bindItem(
					WidgetGuideCloseView.getItems(view)[posi-2], WidgetGuideCloseView.getDetailItems(view)[posi-2], 0);
		}
	};
	
	/**
	 * Adds nothing; scrolling goes to the base listener.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	};
	
	public boolean onSingleTapUp(MotionEvent e) {
		int posi = WidgetGuideCloseView.getSelectedIndex(view);
		// The offset by 2 also applies here, but the start value is read unshifted as
		// itemPositions[posi].
		if (posi >= 2 && WidgetGuideCloseView.getSelectedIndex(view) != WidgetGuideCloseView.getGuideLayout(view).itemPositions.length) {
			if(WidgetGuideCloseView.getDetailItems(view) != null){
				// The popup's y is topMargin + the view's top + a quarter of (view height -
				// subLineHeight). With topMargin 10, top 100, height 60 and subLineHeight 20, that
				// is 10 + 100 + 10 = 120.
				WidgetGuideCloseView.getGuideLayout(view).showPopup(
					WidgetGuideCloseView.getGuideLayout(view).itemPositions[posi],
					WidgetGuideCloseView.getGuideLayout(view).topMargin + view.getTop()
									+ (view.getHeight() - WidgetGuideCloseView.getGuideLayout(view).subLineHeight)/4,
					WidgetGuideCloseView.getItems(view)[posi-2],
					WidgetGuideCloseView.getDetailItems(view)[posi-2], 0,
					WidgetGuideCloseView.getGuideLayout(view).subColor
					);
			}
		}else{
			WidgetGuideCloseView.getGuideLayout(view).toggleOpenView(view);
		}
		// The result comes from the base onSingleTapConfirmed, which returns false in
		// SimpleOnGestureListener.
		return super.onSingleTapConfirmed(e);
	}
}
