/*
 * Draws a centred row of page dots, painting dots that match currentIndex in activeColor and the
 * rest in the translucent inactiveColor. setCurrentIndex redraws only when the index changes, and
 * onLayout sets the dot size from the view's height. onDraw places the dots symmetrically about
 * the centre, using one arrangement for an even count and another for an odd count.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pellanex.xbrowser.R;

public class WidgetShortcutPoint extends View
{
	/**
	 * Static, so the spacing read in init is shared by all instances; it is the pixel distance
	 * between dot centres.
	 */
	private static int dotSpacing = 20;
	private int dotRadius = 6;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int activeColor = 0xFF000000;
	private int inactiveColor = 0x50000000;

	// Index of the dot that should be colored as the active one.
	private int currentIndex = 0;

	/**
	 * Value 1 draws circles in the odd-count layout and any other value draws squares; the
	 * even-count layout ignores it.
	 */
	private int dotShape = 1;

	public WidgetShortcutPoint(Context context)
	{
		super(context);
		init(context);
	}

	public WidgetShortcutPoint(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public WidgetShortcutPoint(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.WHITE);

		dotSpacing = context.getResources().getDimensionPixelSize(R.dimen.point_view_width);
	}

	public void setDotCount(int dotcount)
	{
		this.dotCount = dotcount;
	}

	private int dotCount = 8;

	public void setCurrentIndex(int index)
	{
		if (this.currentIndex != index)
		{
			this.currentIndex = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int cy = getHeight() / 2;

		// Moves the origin to the view's centre, so every x below is an offset from the middle and
		// y 0 is the vertical centre.
		canvas.translate(getWidth() / 2, cy);

		int yz = dotCount / 2;
		if (dotCount % 2 == 0)
		{
			// Dots are drawn in pairs outward from the centre. With dotCount 4 and spacing 20, yz
			// is 2: i=0 puts index 1 at x=-10 and index 2 at x=10, and i=1 puts index 0 at -30 and
			// index 3 at 30.
			for (int i = 0; i < yz; i++)
			{
				int x = -(dotSpacing * i + dotSpacing / 2);
				if (yz - i - 1 == currentIndex)
				{
					paint.setColor(activeColor);
					canvas.drawRect(x - dotRadius, 0,
							dotRadius + x, dotRadius, paint);
				} else
				{
					paint.setColor(inactiveColor);
					canvas.drawCircle(x, 0, dotRadius, paint);
					canvas.drawRect(x - dotRadius, 0, dotRadius + x,
							dotRadius, paint);
				}
				if (yz + i == currentIndex)
				{
					paint.setColor(activeColor);
					canvas.drawCircle(dotSpacing * i + dotSpacing / 2, 0,
							dotRadius, paint);
				} else
				{
					paint.setColor(inactiveColor);
					canvas.drawCircle(dotSpacing * i + dotSpacing / 2, 0,
							dotRadius, paint);
				}
			}
		} else
		{
			// With three dots, as setPointIndicator sets, yz is 1: index 2 is drawn at
			// +dotSpacing, index 0 at -dotSpacing, and index 1 at the centre after the loop.
			for (int i = 0; i < yz; i++)
			{
				paint.setColor(inactiveColor);
				if (currentIndex == 2)
				{
					paint.setColor(activeColor);
				}
				if (dotShape == 1)
				{
					canvas.drawCircle((i + 1) * dotSpacing, 0, dotRadius, paint);
				}
				else
				{
					canvas.drawRect((i + 1) * dotSpacing - dotRadius, -dotRadius,
							(i + 1) * dotSpacing + dotRadius, dotRadius, paint);
				}

				paint.setColor(inactiveColor);
				if (currentIndex == 0)
				{
					paint.setColor(activeColor);
				}
				if (dotShape == 1)
				{
					canvas.drawCircle(-(i + 1) * dotSpacing, 0, dotRadius,
							paint);
				}
				else
				{
					canvas.drawRect(
							-(i + 1) * dotSpacing - dotRadius,
							-dotRadius,
							-(i + 1) * dotSpacing + dotRadius,
							dotRadius,
							paint);
				}
			}

			paint.setColor(inactiveColor);
			if (currentIndex == 1)
			{
				paint.setColor(activeColor);
			}

			if (dotShape == 1)
			{
				canvas.drawCircle(0, 0, dotRadius, paint);
			}
			else
			{
				canvas.drawRect(-dotRadius, -dotRadius, dotRadius, dotRadius, paint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (changed)
		{
			// Half the laid-out height, so a 12-pixel-tall view gets 6-pixel dots; it is
			// recomputed only when the bounds change.
			dotRadius = (b - t) / 2;
		}
	}
}
