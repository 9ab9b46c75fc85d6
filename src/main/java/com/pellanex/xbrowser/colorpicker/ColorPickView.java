/*
 * Touch-driven colour wheel overlay that draws one ring handle and a line to it from the view
 * centre. ACTION_DOWN selects handle 0 and moves it to the finger. Each ACTION_MOVE inside radius
 * moves the handle and maps the drag angle to a hue through colorAt. It then adds saturation from
 * the drag distance through getSaturation and reports the colour to the listener. touchX and
 * touchY are shared by the touch path, setHandlePosition and getSaturation. centerX, centerY and
 * radius come from onLayout, so a layout must happen before drags give useful colours.
 */
package com.pellanex.xbrowser.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.alnora.gobrowser.webpage.Display;

import unnamed.HsvColor;
import unnamed.AppConfig;

public class ColorPickView extends View {

	private int centerX;
	private int centerY;
	private int radius;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * drawHandles and the drag code treat hue and saturation as the x and y pixel position of a
	 * handle and brightness as its circle radius.
	 */
	private HsvColor[] handles = new HsvColor[1];
	private int selectedIndex = -1;

	/**
	 * Seven stops whose first and last colours are equal, so hues at positions 0 and 1 meet
	 * without a jump.
	 */
	private int[] hueColors;

	private float touchX;
	private float touchY;
	private float[] hsv = new float[3];

	private int selectedColor;

	private ColorPickView$ColorChangeListener listener;

	public ColorPickView(Context context) {
		this(context, null);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		/* Hue colours around the wheel. */
		hueColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

		/* Set the paint for the handles. */
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		handles[0] = new HsvColor(this, Display.screenWidth / 2, 70.0F * AppConfig.density, 22);
	}

	/**
	 * Moves the handle and the stored touch point without redrawing or notifying the listener.
	 */
	public void setHandlePosition(int x, int y) {
		touchX = x;
		touchY = y;
		if (touchX != 0 && touchY == 0) {
		}
		handles[0].hue = x;
		handles[0].saturation = y;
	}

	public void setOnColorChangeListener(ColorPickView$ColorChangeListener listener) {
		this.listener = listener;
	}

	public int[] getHandlePosition() {
		int[] ret = new int[]{(int) touchX, (int) touchY};
		return ret;
	}

	/**
	 * @return float 返回拖动半径占整个范围的百分比
	 */
	public float getSaturation() {
		// Uses the unpadded view centre. The distance is clamped to radius, so with radius 280 a
		// touch 140 px away gives 0.5 and any touch beyond 280 px gives 1.
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		float dx = touchX - centerX;
		float dy = touchY - centerY;
		float r = FloatMath.sqrt(dx * dx + dy * dy);
		if (r > radius) {
			r = radius;
		}
		return r / radius;
	}

	private int colorWithSaturation(int color) {
		float[] hsv = new float[3];
		// Hue and value are kept and only the saturation is replaced. HSVToColor returns a fully
		// opaque colour, so any alpha in the input is dropped.
		Color.colorToHSV(color, hsv);
		hsv[1] = getSaturation();
		return Color.HSVToColor(hsv);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		drawHandles(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);

        /* Get the view width and height minus the padding. */

		if (changed) {
			final int contentWidth = right - left - getPaddingLeft()
					- getPaddingRight();
			final int contentHeight = bottom - top - getPaddingTop()
					- getPaddingBottom();

            /* Find the center of this view. */
			centerX = getPaddingLeft() + (contentWidth / 2);
			// radius is centerX minus 20. For example, an unpadded 600 px view gives a centre of
			// 300 and a radius of 280.
			centerY = getPaddingTop() + (contentHeight / 2);

            /* Calculate the radius for the colour wheel in pixels. */
			radius = centerX - 20;

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
        /* Make it quadratic. */
		setMeasuredDimension(width, width);
	}

	/**
	 * Positions are clamped at both ends, so i + 1 stays in range. A position just under 1 gives i
	 * equal to 5 with seven stops.
	 */
	private int colorAt(int[] colors, float pos) {
		if (pos <= 0) {
			return colors[0];
		} else if (pos >= 1) {
			return colors[colors.length - 1];
		}
		// Example: pos 0.25 with seven stops gives p 1.5, i 1 and fraction 0.5, so every channel
		// lies halfway between colors[1] and colors[2].
		float p = pos * (colors.length - 1);
		int i = (int) p;
		p -= i;

        /* Now p is just the fractional part [0...1) and i is the index */
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
		int r = interpolate(Color.red(c0), Color.red(c1), p);
		int g = interpolate(Color.green(c0), Color.green(c1), p);
		int b = interpolate(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}


	private int interpolate(int a, int b, float proportion) {
		// Rounds the step, so interpolating from 0 to 255 at 0.5 gives 0 + round(127.5) = 128.
		return a + Math.round(proportion * (b - a));
	}

	private void drawHandles(Canvas canvas) {
		int handleCount = handles.length;

		int centerX = this.getWidth() / 2;
		int centerY = this.getHeight() / 2;

		for (int i = 0; i < handleCount; ++i) {
			canvas.drawCircle(handles[i].hue, handles[i].saturation,
					handles[i].brightness, paint);
			if (i == selectedIndex) {
				canvas.drawPoint(handles[i].hue, handles[i].saturation, paint);
			}

			float x0 = handles[i].hue - centerX;
			float y0 = handles[i].saturation - centerY;
			// atan2 takes x first and y second here, so sin gives the x part and cos the y part
			// below, and the line points at the handle.
			double angle = Math.atan2(x0, y0);
			// Subtracting the circle radius ends the line at the edge of the ring. A handle 100 px
			// from the centre with radius 22 gives a 78 px line.
			float r = FloatMath.sqrt(x0 * x0 + y0 * y0)
					- handles[i].brightness;
			canvas.drawLine(centerX, centerY,
					centerX + (float) (r * Math.sin(angle)), centerY
							+ (float) (r * Math.cos(angle)), paint);

		}
	}

	/**
	 * Moves the selected handle to follow the finger while it stays inside
	 * the colour wheel.
	 *
	 * @return always true
	 */
	private boolean dragHandle(float x, float y) {
		// The touch point is stored before the radius test, so getSaturation sees it even when the
		// handle stays put.
		float x0 = x - centerX;
		float y0 = y - centerY;
		touchX = x;
		touchY = y;

        /* Find the radius of where the handle is being dragged. */
		float r = FloatMath.sqrt(x0 * x0 + y0 * y0);

            /* Handle dragged outside of the colour wheel. */
		if (r > radius) {
			// Outside the wheel the handle is not moved, the colour is not updated and no redraw
			// happens.
			return true;
		}
		handles[selectedIndex].hue = x;
		handles[selectedIndex].saturation = y;
            /* Calculate the angle of the drag within the colour wheel. */
		final float angle = ((float) Math.atan2(y0, x0)) / 6.283185F;

		// atan2 divided by a full turn lies in (-0.5, 0.5], and adding 1 to negatives maps it to
		// [0, 1). A drag straight down gives 0.25 because y grows downward.
		final float value = angle < 0 ? angle + 1f : angle;
		selectedColor = colorAt(hueColors, value);

		// Replaces the alpha byte with the distance fraction and keeps the RGB bits. A drag at
		// half the radius gives alpha (int)(127.5) = 127.
		selectedColor = (((int) (255f * r / radius)) << 24 | 0xFFFFFF) & selectedColor;
		if (listener != null) {
			// The first argument is always 0. The second carries the hue with the drag distance as
			// saturation, made opaque by colorWithSaturation.
			listener
					.onColorChanged(0, colorWithSaturation(selectedColor));
		}

		invalidate();
		return true;
	}

	/**
	 * Called when a handle was touched and a drag is starting.
	 */
	private int beginDrag(float x, float y) {

		int handleCount = handles.length;
		// Handle 0 is always chosen and jumps to the touch point without the radius check that
		// dragHandle makes. The listener first hears about it on the next move.
		selectedIndex = 0;
		handles[selectedIndex].hue = x;
		handles[selectedIndex].saturation = y;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// getAction is not masked, so pointer actions that carry index bits go to the default View
		// handling.
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				selectedIndex = beginDrag(x, y);
				touchX = x;
				touchY = y;
				return true;
			}

			case MotionEvent.ACTION_MOVE: {
				return dragHandle(x, y);
			}

			case MotionEvent.ACTION_CANCEL:
				return true;
			case MotionEvent.ACTION_UP:
				return true;
		}
		return super.onTouchEvent(event);
	}
}
