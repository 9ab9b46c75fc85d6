/*
 * Lets the home screen scroll vertically while leaving touches to children that claim them. Every
 * intercepted event goes to the gesture detector, and the ScrollView may take the event stream
 * only while dragEnabled is true and dragging is false. Both flags are static, so all instances
 * and the children that write them share one value.
 */
package com.pellanex.xbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import unnamed.DragGestureListener;

/**
 * The home screen's container: it scrolls the home widgets vertically. A child that handles the
 * drag itself keeps it: the shortcut grid clears dragEnabled while touched, and the widgets' own
 * gesture listeners set dragging once they take a gesture. dragging is reset at each touch-down.
 */
public class GoDragView extends ScrollView
{
	public static boolean dragEnabled = true;
	public static boolean dragging;

	private GestureDetector gestureDetector;

	public GoDragView(Context context)
	{
		super(context);
		init(context);
	}

	public GoDragView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		gestureDetector = new GestureDetector(context, new DragGestureListener(this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			dragging = false;
		// The detector sees each event before the check, so a gesture listener can set dragging
		// within this same call and keep the event with the child.
		gestureDetector.onTouchEvent(event);
		if (!dragEnabled || dragging)
			return false;
		return super.onInterceptTouchEvent(event);
	}
}
