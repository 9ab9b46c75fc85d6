/*
 * Turns gestures on a WidgetGuideOpenView into actions on its guide layout. onDown sets the shared
 * GoDragView.dragging flag and lets the view select the item under the touch point. A later long
 * press binds that item through bindItem, and a confirmed single tap shows a popup for it. Both
 * handlers act only on an in-range selected index, skip items without a url and reset the
 * selection to -1, so each selection is used by one gesture.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellanex.xbrowser.GoDragView;
import com.pellanex.xbrowser.gowidget.WidgetGuideOpenView;
import com.alnora.gobrowser.webpage.Display;

/**
 * 手势监听器
 */
public class WidgetGestureListener2 extends GestureDetector.SimpleOnGestureListener {
	final WidgetGuideOpenView owner;
	public WidgetGestureListener2(WidgetGuideOpenView context) {
		owner = context;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		GoDragView.dragging = true;
		WidgetGuideOpenView.dispatchSelect(owner,(int)event.getX(),(int)event.getY());
		// Returns the superclass result, which is false for SimpleOnGestureListener.
		return super.onDown(event);
	}

	@Override
	public void onLongPress(MotionEvent event) {
		// A negative index, or one at or past the size of getCurrentItems, is ignored and the
		// selection is left unchanged.
		if (WidgetGuideOpenView.getSelectedIndex(owner) >= 0 && WidgetGuideOpenView.getSelectedIndex(owner) < WidgetGuideOpenView.getCurrentItems(owner).size()) {
			ItemInfo info = WidgetGuideOpenView.getCurrentItems(owner).get(WidgetGuideOpenView.getSelectedIndex(owner));
			if (info.url != null && info.url.length() > 0) {
				WidgetGuideOpenView.getGuideLayout(owner).bindItem(info.title, info.url, info.kind);  
			}
			WidgetGuideOpenView.setSelectedIndex(owner,-1);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (WidgetGuideOpenView.getSelectedIndex(owner) >= 0 && WidgetGuideOpenView.getSelectedIndex(owner) < WidgetGuideOpenView.getCurrentItems(owner).size()) {
			int baseWidth;
			ItemInfo info = WidgetGuideOpenView.getCurrentItems(owner).get(WidgetGuideOpenView.getSelectedIndex(owner));
			if (info.url != null && info.url.length() > 0) {
				WidgetGuideOpenView.getPaint(owner).setTextSize(WidgetGuideOpenView.getTextSize(owner));
				// baseWidth feeds the popup's x. With startY 40, offset 10 and leftMargin 4, x is
				// 54. With top 100, startX 2, row height 60, itemHeight 40 and topMargin 5, y is
				// 100 + 120 + 10 + 5 = 235.
				if (owner.getWidth() == Display.screenWidth) {
					baseWidth = WidgetGuideOpenView.getWideOffset(owner); 
				} else {
					baseWidth = WidgetGuideOpenView.getNarrowOffset(owner);
				}
				// Indexes above getItemCount use startY alone as x, and the others add the offset
				// and leftMargin. For y, startX rows down plus half the spare row height centres
				// itemHeight. The mask keeps only alpha bits in 0xD0, so an opaque background gets
				// alpha 0xD0.
				WidgetGuideOpenView.getGuideLayout(owner).showPopup(WidgetGuideOpenView.getSelectedIndex(owner) > WidgetGuideOpenView.getItemCount(owner) ? 
						info.startY:  info.startY + baseWidth + WidgetGuideOpenView.getGuideLayout(owner).leftMargin,
						owner.getTop() + info.startX * WidgetGuideOpenView.getRowHeight(owner) + (WidgetGuideOpenView.getRowHeight(owner) - WidgetGuideOpenView.getGuideLayout(owner).itemHeight) / 2 + WidgetGuideOpenView.getGuideLayout(owner).topMargin,
						info.title, info.url, info.kind, WidgetGuideOpenView.getGuideLayout(owner).titleColor & 0xD0FFFFFF);
			}

			WidgetGuideOpenView.setSelectedIndex(owner,-1);
		}
		return super.onSingleTapConfirmed(event);
	}
}
