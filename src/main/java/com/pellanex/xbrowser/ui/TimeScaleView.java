/*
 * Shows a row of time-range labels that the user drags sideways. On release it snaps the label
 * nearest the center line into place and reports that label's date range. Touch moves change
 * offset, release starts a Scroller animation, and onDraw both paints the labels relative to
 * offset and advances that animation, so drawing drives the scroll. Once no animation is running,
 * onDraw passes getRangeForIndex of the selected index to the listener.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.pellanex.xbrowser.R;

import java.util.Calendar;

public class TimeScaleView extends View
{

	public interface OnScaleChangeListener
	{
		/**
		 * time0 is the later bound and time1 the earlier one, or -1 when the range has no lower
		 * end.
		 */
		void onRangeChanged(long time0, long time1);
	}

	private Paint labelPaint;
	private Paint titlePaint;
	private Bitmap tickTop;
	private Bitmap tickBottom;
	private Bitmap tickLast;
	private int tickWidth;
	private int tickHeight;
	private String todayLabel;
	private String labels[];
	private Scroller scroller;
	private long todayMillis;
	/**
	 * Scroll position in pixels: 0 puts the first label on the center line, and dragging left
	 * makes it negative, so label i sits at offset + i * tickWidth.
	 */
	int offset;
	private boolean scrollEnabled;
	private OnScaleChangeListener listener;

	private int selectedIndex;
	private int textHeight;
	private int textBaseline;
	private int textSize;
	private int titleWidth = 0;

	/**
	 * Spans subtracted from today's midnight, indexed like the labels; the 30-day entry needs a
	 * long literal because its value exceeds int range.
	 */
	public static final long[] scaleIntervals = {
			0, 24 * 3600 * 1000, 48 * 3600 * 1000, 3600 * 1000 * 24 * 7,
			3600L * 1000 * 24 * 30, -1
	};


	public TimeScaleView(Context contxt, AttributeSet attrs)
	{
		super(contxt, attrs);

		selectedIndex = 0;
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scrollEnabled  = true;

		loadResources(contxt);
	}


	private void loadResources(Context context){

		Resources res = context.getResources();
		todayLabel = res.getString(R.string.combo_seven_days);
		labels = res.getStringArray(R.array.history_av_combo);

		// Midnight at the start of today in the default time zone, fixed when the view is created.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayMillis = c.getTimeInMillis();
		scroller = new Scroller(context);
		tickTop = BitmapFactory.decodeResource(res, R.drawable.but_list_text_px2);
		tickBottom = BitmapFactory.decodeResource(res,R.drawable.but_list_text_px1);
		tickLast = BitmapFactory.decodeResource(res,R.drawable.but_list_text_px3);
		textSize = res.getDimensionPixelSize(R.dimen.tab_line_text_size);
		labelPaint.setTextSize(textSize); 
		labelPaint.setTextAlign(Align.CENTER);
		labelPaint.setColor(Color.WHITE);

		titlePaint.setTextSize(textSize);
		titlePaint.setTextAlign(Align.LEFT);
		titlePaint.setColor(Color.WHITE);

		tickWidth = tickTop.getWidth();
		tickHeight = tickTop.getHeight();
		FontMetricsInt fm = new FontMetricsInt();
		labelPaint.getFontMetricsInt(fm);
		textHeight = fm.bottom - fm.top;
		textBaseline = (fm.bottom - fm.top)/2 - fm.descent;

	}
	public TimeScaleView(Context context)
	{
		super(context);

		selectedIndex = 0;
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scrollEnabled  = true;

		loadResources(context);
	}

	public TimeScaleView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		selectedIndex = 0;
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scrollEnabled  = true;

		loadResources(context);
	}

	public void setTextAlpha(int alpha) {
		titlePaint.setAlpha(alpha);
		labelPaint.setAlpha(alpha);
		invalidate();
	}

	public void setOnScaleChangeListener(OnScaleChangeListener l)
	{
		listener = l;
	}

	public void setScrollEnabled(boolean enabled)
	{
		scrollEnabled = enabled;
	}

	/**
	 * Clamps to 0..5 and starts a zero-length scroll; offset only changes when the next onDraw
	 * reads the Scroller.
	 */
	public void selectIndex(int index){

		if(index < 0) index = 0;
		if(index > 5) index = 5;

		selectedIndex = index;
		scroller.startScroll(0, 0, -selectedIndex * tickWidth, 0, 0);
	}

	/**
	 * Returns {from, to} with from the later instant. Indexes 0, 3 and 4 run from now back to
	 * midnight minus 0, 7 or 30 days. Indexes 1 and 2 cover one whole day; for example, index 2
	 * gives to = midnight - 48h and from = to + 24h. Index 5 gives to = -1, and any other index
	 * gives {0, 0}.
	 */
	public long[] getRangeForIndex(int index){
		long from , to;
		from = to = 0;
		switch (index) {
		case 0:
		case 3:
		case 4: 
			from = System.currentTimeMillis();
			to = todayMillis - scaleIntervals[index];
			break;
		case 1:
		case 2:
			to = todayMillis - scaleIntervals[index];
			from = to + scaleIntervals[1];
			break;
		case 5:
			from = System.currentTimeMillis();
			to = -1;
			break;
		default:
			break;
		}

		return new long[]{
				from, to
		};
	}

	/**
	 * Rounds to the nearest label and animates there over 500 ms. With tickWidth 100 and offset
	 * -260, the quotient is 2 and the remainder 60 exceeds 50, so the index is 3 and d = -300 +
	 * 260 = -40. A positive offset always returns to index 0.
	 */
	private void snapToNearest(){

		int d;
		if(offset > 0){
			d = -offset;
			selectedIndex = 0;
		}else{
			selectedIndex = (-offset) / tickWidth;
			if((-offset)%tickWidth > tickWidth/ 2) selectedIndex += 1;
			if(selectedIndex >= labels.length) selectedIndex = labels.length - 1;
			d = -selectedIndex * tickWidth - offset;
		}

		scroller.startScroll(offset, 0, d, 0, 500);
		invalidate();
	}


	private void notifyRangeChanged(){
		if(listener != null){
			long[] range = getRangeForIndex(selectedIndex);
			listener.onRangeChanged(range[0], range[1]);
		}
	}

	int downX, lastX;

	@Override
	public boolean onTouchEvent(MotionEvent event){

		boolean handled;

		// Touches go to the base View while scrolling is disabled or a snap is still animating, so
		// a drag cannot start in the middle of an animation.
		if(!scrollEnabled || !scroller.isFinished()) {
			handled = super.onTouchEvent(event);
			return handled;
		}
		handled  = true;
		int x = (int)event.getX();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			snapToNearest();
			break;
		case MotionEvent.ACTION_MOVE:
			if(x == lastX) break;
			offset += (x - lastX);
			lastX = x;
			invalidate();
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int cw = getWidth();
		int ch = getHeight();
		int ipos = offset;
		if(titleWidth == 0) {
			titleWidth = (int) (titlePaint.measureText(todayLabel) + titlePaint.measureText("啊")) ;
		}
		// Centers the title inside the left half; it stays fixed while offset is positive and
		// otherwise slides left with the labels.
		int titleX = (getWidth() / 2 - titleWidth) / 2;
		if(ipos > 0){
			canvas.drawText(todayLabel, titleX, getHeight()/2 + textBaseline, titlePaint);
		}else {
			canvas.drawText(todayLabel, ipos + titleX, getHeight()/2 + textBaseline, titlePaint);
		}
		canvas.save();
		canvas.translate(cw / 2 - 1, 0);
		// After the origin moves to the center line, the loop stops after the last label or once a
		// label would start cw or more to the right of center.
		for(int x = 0 , idx = ipos, len = labels.length; 
		idx < cw && x < len; idx += tickWidth, x ++){

			if(x == len - 1){
				canvas.drawBitmap(tickLast, idx, 0, titlePaint);
				canvas.drawBitmap(tickLast, idx, ch - tickHeight, titlePaint);
			}else{
				canvas.drawBitmap(tickTop, idx, 0, titlePaint);
				canvas.drawBitmap(tickBottom, idx, ch - tickHeight, titlePaint);
			}
			canvas.drawText(labels[x], idx, getHeight()/2 + textBaseline, labelPaint);
		}
		for(int idx = -tickWidth , x = -1; 
		idx + ipos > - cw  / 2 - tickWidth && x >= 0; idx -= tickWidth, x --){
			canvas.drawBitmap(tickTop, idx + ipos, 0, titlePaint);
			canvas.drawBitmap(tickBottom, idx + ipos, ch - tickHeight, titlePaint);
			canvas.drawText(labels[x], idx + ipos, getHeight()/2 + textBaseline, labelPaint);
		}
		canvas.restore();	

		// Each frame copies the animated position into offset and redraws. Once the animation is
		// finished, every draw reports the range, so the listener may receive the same range
		// several times.
		if(scroller.computeScrollOffset()){
			offset = scroller.getCurrX();
			invalidate();
		}else{
			notifyRangeChanged();
		}
	}

}
