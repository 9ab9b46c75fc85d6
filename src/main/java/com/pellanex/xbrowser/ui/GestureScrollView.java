/*
 * HorizontalScrollView with the three standard view constructors, each passing straight to the
 * superclass, so it adds no behaviour of its own.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class GestureScrollView extends HorizontalScrollView {

	public GestureScrollView(Context context) {
		super(context);
	}

	public GestureScrollView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}

	public GestureScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
	}


}
