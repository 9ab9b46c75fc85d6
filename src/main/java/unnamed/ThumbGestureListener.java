/*
 * Gesture handling for a strip of shortcut cells, four per page across pages 0 to 2. Drags scroll
 * the strip by hand and fast flings move one page. Taps and long presses act on the matching
 * BrowserDatabase.shortcuts entry, and touches on gaps are ignored.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellanex.xbrowser.GoDragView;
import com.pellanex.xbrowser.gowidget.WidgetShortcutThumb;
import com.pellanex.xbrowser.ui.UiUtils;
import com.alnora.gobrowser.webpage.UserInfo;

public class ThumbGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final WidgetShortcutThumb thumb;

	public ThumbGestureListener(WidgetShortcutThumb thumb) {
		this.thumb = thumb;
	}

	/**
	 * Takes x modulo the cell width and counts positions near either cell edge as gap. Example:
	 * width 400 and padding 20 give a cell width of 100. x 250 leaves 50, which is not a gap,
	 * while x 230 leaves 30, which is at most 40 and so is a gap.
	 */
	private boolean isOnGap(int x) {
		int w = thumb.getWidth() / 4;
		int pagePos = x % w;
		
		return pagePos <= (w / 2 - WidgetShortcutThumb.getPadding(thumb) / 2) ||
			pagePos >= (w + WidgetShortcutThumb.getPadding(thumb)) / 2;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		WidgetShortcutThumb.setDragStartX(thumb, (int)e.getX());
		thumb.scrollLocked = false;
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
			
		// A fling slower than 500 in either direction does nothing. scrollLocked is set only when
		// a page step starts.
		if (velocityX > 500) { // fling to the right
            if (WidgetShortcutThumb.getCurrentPage(thumb) > 0) {
            	thumb.scrollLocked = true;
        		int page = WidgetShortcutThumb.getCurrentPage(thumb)-1;
                thumb.smoothScrollToPage(page);
            }
        } else if (velocityX < -500) { // fling to the left
            if (WidgetShortcutThumb.getCurrentPage(thumb) < 2) {
            	thumb.scrollLocked = true;
        		int page = WidgetShortcutThumb.getCurrentPage(thumb)+1;
                thumb.smoothScrollToPage(page);
            }
        }
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {			
		int x = (int)e.getX();
		// dragging is set before the gap test, so it stays set even for presses on a gap.
		GoDragView.dragging = true;
		if (isOnGap(x)) {
			return;
		}	
		int pageOffset = WidgetShortcutThumb.getCurrentPage(thumb) * 4;
		// Example: on page 1 with width 400, x 250 gives cell 250 / 100 + 4 = 6. The index is
		// stored before the bounds check.
		int idx = (x / (thumb.getWidth() / 4)) + pageOffset;
		WidgetShortcutThumb.setSelectedIndex(thumb, idx);
		if (idx < 0 || idx >= WidgetShortcutThumb.getCells(thumb).length) {
			return;
		}
		
		BookmarkRecord shortcut = BrowserDatabase.shortcuts[idx];
		// Status 1 only shows a message. Status 2 and preset urls get their own menus, and any
		// other entry gets the property edit menu.
		if (shortcut.status == 1) {
			UiUtils.showMessage(thumb.getContext(), R.string.menu_add_shortcut);
		} else if (shortcut.status == 2) {
			WidgetShortcutThumb.getActionListener(thumb).setPageListener(MenuItemInfo.addBookmarkMenu, thumb);
		} else if (WidgetShortcutThumb.isPresetName(thumb, shortcut.url)) {
			WidgetShortcutThumb.getActionListener(thumb).setPageListener(MenuItemInfo.reservedItemMenu, thumb);
		} else {
			WidgetShortcutThumb.getActionListener(thumb).setPageListener(MenuItemInfo.propertyEditMenu, thumb);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		int x = (int)e2.getX();
		int dx = WidgetShortcutThumb.getDragStartX(thumb) - x;
		// The strip moves only after more than 6 pixels, then the start point resets, so scrolling
		// follows the finger in steps.
		if (Math.abs(dx) > 6) {
			// explicitly force scrolling
			thumb.scrollBy(dx, 0);
			WidgetShortcutThumb.setDragStartX(thumb, x);
			WidgetShortcutThumb.setDragOffset(thumb, (int)distanceX);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    int x = (int)e.getX();
		if (isOnGap(x)) {
			return super.onSingleTapUp(e);
		}
		int pageOffset = WidgetShortcutThumb.getCurrentPage(thumb) * 4;
		int idx = (x / (thumb.getWidth() / 4)) + pageOffset;
		WidgetShortcutThumb.setSelectedIndex(thumb, idx);
		WidgetShortcutThumb.setSelectedIndex(thumb, idx);
		
		// Out-of-range cells and entries with status 2 trigger option 11 instead of opening a
		// link.
		if (idx < 0 || idx >= WidgetShortcutThumb.getCells(thumb).length || BrowserDatabase.shortcuts[idx].status == 2) {
			thumb.onOptionSelected(11);
		} else {
			BookmarkRecord shortcut = BrowserDatabase.shortcuts[idx];
			// open the shortcut link
			if (shortcut.url == null || shortcut.url.length() == 0) {
				WidgetShortcutThumb.getActionListener(thumb).setPageListener(MenuItemInfo.addBookmarkMenu, thumb);
			} else {
				UserInfo.openEntry(thumb.getContext(), shortcut.url, false, false,
						WidgetShortcutThumb.getActionListener(thumb), 0);
			}
		}
		return super.onSingleTapUp(e);
	}

}
