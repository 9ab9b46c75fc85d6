/*
 * A LinearLayout with no added behaviour: both constructors call init, whose body is empty, so
 * shared setup for either constructor belongs there.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WidgetTopbar extends LinearLayout
{
	public WidgetTopbar(Context context)
	{
		super(context);
		init(context);
	}

	public WidgetTopbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{

	}
}
