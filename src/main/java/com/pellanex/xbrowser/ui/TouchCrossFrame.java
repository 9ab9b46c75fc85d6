/*
 * View flipper that reports a mostly horizontal swipe across a quarter of its width. It takes over
 * the touch from its children once the move is wide enough.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ViewFlipper;

public class TouchCrossFrame extends ViewFlipper
{

	public interface OnCrossListener{
		void onCross(int x, int y);
	}
	private OnCrossListener crossListener;
	public TouchCrossFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public TouchCrossFrame(Context context)
	{
		super(context);
		setClickable(true);
	}

	public void setCrossListener(OnCrossListener crossListener) {
		this.crossListener = crossListener;
	}

	@Override
	public int getSolidColor() {
		return 0xffffffff;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = (int)event.getX();
			downY = (int)event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Takes over only past eight touch slops of horizontal movement; other moves fall
			// through and return false.
			if(Math.abs(event.getX() - downX) > ViewConfiguration.getTouchSlop() * 8){
				return true;
			}
		default:
			return false;
		}
	}
	private int downX, downY;

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// The threshold is a quarter of the width, rounded down. A move with no vertical part
		// divides by 0.0, giving infinity, which passes the ratio test. The listener receives the
		// down point, not the release point.
		float xThreshold = getWidth() / 4;
		float xMove = event.getX() - downX;
		float yMove = event.getY() - downY;
		boolean crossRight = Math.abs(xMove) > xThreshold;			
		boolean crossTop = Math.abs(xMove/yMove) > 2;	  
		if (event.getAction() == MotionEvent.ACTION_UP
				&& crossRight 
				&& crossTop ) {
			crossListener.onCross(downX, downY);
			return true;
		}
		return false;
	}

}
