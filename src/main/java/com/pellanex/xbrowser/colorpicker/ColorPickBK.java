/*
 * Draws the hue_wheel bitmap centred in a square view. onMeasure makes the height equal to the
 * measured width, and onLayout finds the padded content centre and decodes the bitmap whenever the
 * layout changes. onDraw paints the bitmap around that centre. bitmap is assigned only in
 * onLayout, so a layout pass has to run before the first draw.
 */
package com.pellanex.xbrowser.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pellanex.xbrowser.R;

public class ColorPickBK extends View {
	private int offsetX;
	private int offsetY;
	private Bitmap bitmap;

	public ColorPickBK(Context context) {
		super(context);
	}

	public ColorPickBK(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickBK(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Translating to the centre and then drawing at minus half the bitmap size puts the middle
		// of the bitmap on the centre. save and restore keep this translation away from later
		// drawing.
		canvas.translate(offsetX, offsetY);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2,
				-bitmap.getHeight() / 2, null);
		canvas.restore();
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
			offsetX = getPaddingLeft() + (contentWidth / 2);
			offsetY = getPaddingTop() + (contentHeight / 2);

			/* Calculate the radius for the colour wheel in pixels. */
			final int radius = offsetX - 20;

			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.hue_wheel);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored, so a 600 px wide slot gives a 600 by 600 view.
		setMeasuredDimension(width, width);
	}
}
