/*
 * Turns gestures on a PageView into content actions according to the view's mode. In mode 1,
 * touches scroll, fling, tap and long-press the content or drag its scrollbar; in mode 2, they
 * start and extend a text selection. lastX and lastY carry the previous touch point from onDown
 * through each onScroll, so moves are applied as deltas.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.PageView;

public class PageViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PageView pageView;
	private int lastY = 0;
	private int lastX = 0;

	private PageViewGestureListener(PageView pageView) {
		this.pageView = pageView;
	}

	public PageViewGestureListener(PageView pageView, PageJumpListener listener) {
		this(pageView);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (PageView.getContent(pageView).handleDoubleTap()) {
		}
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Each new touch stops any running fling and clears the scrollbar-drag flag before the
		// mode is checked.
		PageView.getPageAction(pageView).onTouchDown();
		PageView.setTouching(pageView, true);
		PageView.abortScrollStatic(pageView);
		PageView.setDragging(pageView, false);
		lastY = (int) e.getY();
		lastX = (int) e.getX();
		
		// A touch inside the scrollbar bounds starts a drag instead of reaching the content, and
		// onScroll then skips content scrolling.
		if (PageView.getMode(pageView) == 1) {
			if (PageView.getScrollBarBounds(pageView).contains((int) e.getX(),
					(int) e.getY())) {
				PageView.setDragging(pageView, true);
				return super.onDown(e);
			} else {
				PageView.getContent(pageView).touchDown((int) e.getX(),
						(int) e.getY());
				return super.onDown(e);
			}
		}
		
		if (PageView.getMode(pageView) == 2) {
			PageView.getContent(pageView).startSelection((int) e.getX(),
					(int) e.getY());
			return super.onDown(e);
		}
		
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (PageView.getMode(pageView) != 1) {
			return false;
		}
		// A mostly sideways fling goes to the page action. With velocityX 900 and velocityY 200 it
		// counts as horizontal; with velocityY 700 it becomes a vertical fling.
		if ((Math.abs(velocityY) < 600f) && Math.abs(velocityX) > 600f
				&& (PageView.getPageAction(pageView) != null)) {
			PageView.getPageAction(pageView).onHorizontalFling(velocityX);
		} else {
			// While a fling is still running, the new one is consumed rather than restarted.
			if (!PageView.getScroller(pageView).isFinished()) {
				return true;
			}
			// The fling starts from the negated content offset, with x held at 0 and y limited to
			// -10000 through 100000.
			int startY = -PageView.getContent(pageView).getOffsetY();
			int maxY = (int) (PageView.getContent(pageView).getContentHeight() - Display.screenHeight);
			PageView.getScroller(pageView).fling(0, startY, 0, (int) velocityY, 0,
					0, -10000, 100000);
			PageView.getContent(pageView).setFlinging(true, true);
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if ((PageView.getMode(pageView) != 1)
				|| (PageView.getContent(pageView) == null)) {
			return;
		}
		PageView.getContent(pageView).longPress((int) e.getX(), (int) e.getY());
		PageView.setClicked(pageView, true);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		int y = (int) e2.getY();
		int x = (int) e2.getX();
		// Vertical moves of 4 px or less are not applied, yet lastY still advances: going from 100
		// to 103 scrolls nothing, and the next delta is measured from 103.
		if ((PageView.getMode(pageView) == 1)
				&& (Math.abs(lastY - y) > 4)
				&& !PageView.isDragging(pageView)) {
			// Dragging downward while the content sits at offset 0 reports a pull-down and marks
			// the view clicked.
			if (PageView.getContent(pageView).getOffsetY() == 0 && y > lastY) {
				PageView.getPageAction(pageView).onPullDown();
				PageView.setClicked(pageView, true);
			}
			 PageView.getContent(pageView).scrollBy(x - lastX, y - lastY, true, true);
			pageView.invalidate();
		} else if (PageView.getMode(pageView) == 2
				&& (Math.abs(lastY - y) > 4 || Math.abs(lastX - x) > 4)) {
			PageView.getContent(pageView).extendSelection((int) e2.getX(),
					(int) e2.getY());
		}
		lastX = x;
		lastY = y;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// In mode 1, with no focused element, only a tap near the centre reaches the page action.
		// In every other case the content receives the tap as a click.
		if (PageView.getMode(pageView) == 1) {
			if ((PageView.getContent(pageView).getFocusedElement() == null)
					&& (PageView.getPageAction(pageView) != null)) {
				int ex = (int) e.getX();
				int ey = (int) e.getY();
				int cx = pageView.getWidth() / 2;
				int cy = pageView.getHeight() / 2;
				// taps within 150 px of the view centre
				if ((ex - cx) * (ex - cx) + (ey - cy) * (ey - cy) < 22500) {
					PageView.getPageAction(pageView).onCenterTap();
				}
			} else if (!PageView.getContent(pageView).click((int) e.getX(),
					(int) e.getY())) {
			}
			PageView.setClicked(pageView, true);
		}
		return super.onSingleTapConfirmed(e);
	}

}
