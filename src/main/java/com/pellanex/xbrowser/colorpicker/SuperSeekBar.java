/*
 * Horizontal brightness slider for one colour. It draws a rounded bar shaded from black on the
 * left to the current colour on the right, with a thumb bitmap at thumbX. Each touch moves the
 * thumb within the bar, and on down or move the listener gets the colour with its HSV value set
 * from the thumb position. onLayout builds the background shape and places the thumb at the right
 * end, which setColor also does when the colour changes. Because background exists only after
 * onLayout, drawing depends on a layout pass first.
 */
package com.pellanex.xbrowser.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pellanex.xbrowser.R;

import unnamed.AppConfig;

public class SuperSeekBar extends View {
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;
    private int thumbX;

    private float[] hsv = new float[3];
    private Bitmap thumb;
    private int thumbRadius;
    private Drawable background;
    private int color;
    private SuperSeekBar$ColorAdjustListener listener;

    public SuperSeekBar(Context context) {
        this(context, null);
    }

    public SuperSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);

        thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.seek_bar_slide);
        // Half the thumb bitmap width. It sets the right-hand limit of thumbX and the vertical
        // inset of the bar.
        thumbRadius = thumb.getWidth() / 2;

    }

    private int colorWithBrightness(float brightness) {
        Color.RGBToHSV(Color.red(color), Color.green(color),
                Color.blue(color), hsv);
        // The caller passes 1 minus the thumb fraction, so the resulting value equals thumbX /
        // viewWidth. For example, thumbX 100 of 400 gives value 0.25.
        hsv[2] = 1 - brightness;
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            // Puts the thumb at its right-most allowed position for the new colour.
            thumbX = viewWidth - thumbRadius * 2;
            invalidate();
        }
    }

    public void setOnColorAdjustListener(SuperSeekBar$ColorAdjustListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The gradient is rebuilt on each draw from the current colour and clamped past both ends
        // of the bar.
        Shader shader = new LinearGradient(0, h / 2, w, h / 2, new int[]{
                Color.BLACK, color}, null, Shader.TileMode.CLAMP);
        ((ShapeDrawable) background).getPaint().setShader(shader);
        Color.RGBToHSV(Color.red(color), Color.green(color),
                Color.blue(color), hsv);
        background.draw(canvas);
        canvas.drawBitmap(thumb, thumbX - 3.0f * AppConfig.density, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            viewWidth = right - left;
            int w = getWidth();
            int h = getHeight();
            RectF rectF = new RectF(0, thumbRadius / 2, w, h - thumbRadius
                    / 2);
            float[] radius = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
            background = new ShapeDrawable(new RoundRectShape(radius, rectF,
                    null));
            ((ShapeDrawable) background).getPaint().setStyle(Paint.Style.FILL);
            // Each changed layout subtracts 3 from thumbRadius. The rect above uses the value
            // before this step, and the bounds and thumb limit below use the value after it.
            thumbRadius = thumbRadius - 3;
            background.setBounds(new Rect(0, thumbRadius / 2, w, h - thumbRadius
                    / 2));
            thumbX = viewWidth - thumbRadius * 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The position is clamped to [0, viewWidth - 2 * thumbRadius]. With width 400 and
        // thumbRadius 17 the thumb stops at 366, so the value tops out at 0.915.
        thumbX = (int) event.getX();
        if (thumbX < 0) {
            thumbX = 0;
        } else if (thumbX > viewWidth - thumbRadius * 2) {
            thumbX = viewWidth - thumbRadius * 2;
        }
        int color = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    // Only down and move notify the listener and redraw. Up and cancel keep the
                    // clamped thumbX without a redraw.
                    color = colorWithBrightness(1 - (float) thumbX / (float) viewWidth);
                    listener.onColorAdjusted(color);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            case MotionEvent.ACTION_UP:
                return true;
        }
        return super.onTouchEvent(event);
    }

}
