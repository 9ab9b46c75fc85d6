package com.pellanex.xbrowser;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import unnamed.LongPressChecker;

/**
 * Host view that watches touches going to a widget and takes over the gesture once a press
 * outlasts the long-press timeout.
 */
public class GoWidgetHostView extends AppWidgetHostView {

    private LayoutInflater inflater;
    private boolean pendingLongPress;
    private LongPressChecker longPressChecker;
    
    /**
     * Get the window attach count of the view.
     * 
     * @param ghv The GoWidgetHostView.
     * @return The window attach count of the view.
     */
    public static int attachCountOf(GoWidgetHostView ghv) {
    	return ghv.getWindowAttachCount();
    }

    /**
     * Set the pending long-press flag.
     * 
     * @param ghv The GoWidgetHostView.
     * @param pendingLongPress The new value of the flag.
     * @return The value that was set.
     */
    public static boolean setPendingLongPress(GoWidgetHostView ghv, boolean pendingLongPress) {
    	return ghv.pendingLongPress = pendingLongPress;
    }

    /**
     * Get the pending long-press flag.
     * 
     * @param ghv The GoWidgetHostView.
     * @return True if a long press is pending, false not.
     */
    public static boolean getPendingLongPress(GoWidgetHostView ghv) {
    	return ghv.pendingLongPress;
    }

    /**
     * Get the window attach count of the view.
     * 
     * @param ghv The GoWidgetHostView.
     * @return The window attach count of the view.
     */
    public static int windowAttachCountOf(GoWidgetHostView ghv) {
    	return ghv.getWindowAttachCount();
    }

    /**
     * Check long-clicking by delaying the duration of long-click-timeout.
     */
    private void startLongPressCheck() {
    	// Cleared first so a flag left over from an earlier gesture cannot take this one.
    	this.pendingLongPress = false;
    	if (this.longPressChecker == null) {
    		this.longPressChecker = new LongPressChecker(this);
    	}
    	this.longPressChecker.saveState();
    	// After the system long-press timeout the checker runs and may set pendingLongPress. An up
    	// or cancel before then removes it.
    	this.postDelayed(this.longPressChecker, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Cancel the pending long-press check.
     * */
    @Override
    public void cancelLongPress() {
        // super does not know about longPressChecker, so it is removed here as well.
        super.cancelLongPress();
        
        this.pendingLongPress = false;
        if (this.longPressChecker != null) {
        	this.removeCallbacks(this.longPressChecker);
        }
    }
    
    public GoWidgetHostView(Context context) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View getErrorView() {
        // attachToRoot is false because AppWidgetHostView adds the returned view itself.
        return this.inflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After a long press has fired, returning true takes the rest of the gesture from the
        // widget. The flag is reset so only one gesture is taken.
        if (this.pendingLongPress == true) {
        	this.pendingLongPress = false;
            return true;
        }
        
        switch(ev.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	this.startLongPressCheck();
		        break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		    	// A lift or cancel before the timeout is a plain tap, so the pending check is
		    	// dropped.
		    	this.pendingLongPress = false;
				if (this.longPressChecker != null) {
					this.removeCallbacks(this.longPressChecker);
				}
		    	break;
		}
        // Otherwise events keep going to the widget.
        return false;
    }
}
