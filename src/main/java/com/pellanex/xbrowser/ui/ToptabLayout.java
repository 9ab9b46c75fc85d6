/*
 * Relative layout that feeds every touch it sees, both while intercepting and when handling, to a
 * GestureDetector. The detector's listener receives this layout and can reach the fling listener
 * through the static getter.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import unnamed.ToptabGestureListener;

public class ToptabLayout extends RelativeLayout
{

	public interface FlingListener{
		void onFlingStarted(int direction, int distance);
		void onFlingEnded(int direction, int distance);
		void onTabsLockChanged(boolean locked);
	}

	public ToptabLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGestureDetector();
	}

	public ToptabLayout(Context context) { 
		super(context);
		initGestureDetector();
	}

	private void initGestureDetector(){
		gestureDetector = new GestureDetector(
				new ToptabGestureListener(this));
	}

	public static FlingListener getFlingListener(ToptabLayout toptabLayout) {
		return toptabLayout.flingListener;
	}

	private GestureDetector gestureDetector;
	private FlingListener flingListener;

	public void setFlingListener(FlingListener flingListener){
		this.flingListener = flingListener;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		gestureDetector.onTouchEvent(ev);
		// The result comes from the base class, so feeding the detector never by itself takes
		// touches away from children.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){ 
		gestureDetector.onTouchEvent(ev); 
		super.onTouchEvent(ev);
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

}
