/*
 * Turns gestures on a widget into page scrolling and into taps that open its input window. onDown
 * records the touch X and resets the lock and fling state, and onScroll drags the view by the
 * change in X. onFling steps one page left or right, and onSingleTapUp opens the input window or,
 * near the right edge, jumps to page 1. The last X position is kept through WidgetInput, so each
 * scroll step is measured from the previous one.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellanex.xbrowser.gowidget.WidgetInput;

public class WidgetGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WidgetInput widget;
    
    public WidgetGestureListener(WidgetInput owner) {
        super();
        this.widget = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        int currentX = (int) e.getX();
        WidgetInput.setLastScrollX(this.widget, currentX);
        WidgetInput.setTouchLocked(this.widget, false);
        WidgetInput.setFlingDelta(this.widget, 0);
        return super.onDown(e);
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward fling faster than 500 pixels per second goes back one page unless already on
        // page 0. A leftward one goes forward only from page 0, so flings move between pages 0 and
        // 1.
        if (velocityX > 500) {
            if (WidgetInput.getCurrentPage(widget) > 0) {
                widget.ignoreTouch = true;
                int target = WidgetInput.getCurrentPage(widget) - 1;
                widget.scrollToPage(target);
            }
        }
        else if (velocityX < -500) {
            if (WidgetInput.getCurrentPage(widget) < 1) {
                widget.ignoreTouch = true;
                int target = WidgetInput.getCurrentPage(widget) + 1;
                widget.scrollToPage(target);
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int currentX = (int) e2.getX();
        int delta = Math.abs(WidgetInput.getLastScrollX(this.widget) - currentX);
        // Movements under 8 pixels since the last recorded X are ignored and leave that X
        // unchanged, so small drifts add up until they pass the limit.
        if (delta < 8) {
            return false;
        }
        else {
            // Scrolls by the change in X; for example, a last X of 100 and a current X of 85 give
            // scrollBy(15, 0). It then records 85 for the next step.
            this.widget.scrollBy(WidgetInput.getLastScrollX(this.widget) - currentX, 0);
            WidgetInput.setLastScrollX(this.widget, currentX);
            WidgetInput.setFlingDelta(this.widget, (int) distanceX);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        WidgetInput.setTouchLocked(this.widget, true);
        WidgetInput.ensureWindowFor(this.widget);
        
        int currentX = (int) e.getX();
        // Taps left of the width minus the drag threshold open the input window, showing the icon
        // in page state 1 and empty text otherwise.
        if (currentX < WidgetInput.getDragThreshold(this.widget)) {
            
            if (WidgetInput.getPageState(this.widget) == 1) {
                WidgetInput.getInputerWindow(this.widget).showWithIcon(WidgetInput.getActiveIcon(this.widget), false);
            } else {
                WidgetInput.getInputerWindow(this.widget).showWithText(WidgetInput.getActiveIcon(this.widget), "");
            }
        }
        
        else if (currentX < WidgetInput.getViewWidth(this.widget) - WidgetInput.getDragThreshold(this.widget)) {
            if (WidgetInput.getPageState(this.widget) == 1) {
                WidgetInput.getInputerWindow(this.widget).showWithIcon(WidgetInput.getActiveIcon(this.widget), false);
            } else {
                WidgetInput.getInputerWindow(this.widget).showWithText(WidgetInput.getActiveIcon(this.widget), "");
            }
        }
        
        else 
        {
            // tap near the right edge: go to page 1
            this.widget.scrollToPage(1);
        }
        
        return super.onSingleTapConfirmed(e);
    }


}
