/*
 * Draws a PageController's content and scrolls it with an android Scroller. scrollByPage, scrollBy
 * and the D-pad keys start the Scroller, and computeScroll passes the change in its y to
 * content.scrollBy on each frame. onDraw keeps calling invalidate while the content, a running
 * scroll or a short page needs frames, and draws a scroll bar while scrolling or touched. Mode 1
 * is normal viewing and mode 2 is text selection; on release in mode 2 the selection goes to the
 * clipboard. The static helpers read and set private state for any holder of a PageView.
 */
package com.alnora.gobrowser.webpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.ui.PageActionInterface;
import com.alnora.gobrowser.R;

import unnamed.MenuItemInfo;
import unnamed.PageController;
import unnamed.PageViewGestureListener;
import unnamed.TextStyle;
import unnamed.HolderPool;

public class PageView extends View {
    private PageActionInterface pageAction;
    private PageController content;
    private GestureDetector gestureDetector;
    private Context context;
    private Paint textPaint;

    /**
     * Mode 1 is normal viewing and mode 2 is selection; setMode refuses 2 while the content is
     * busy.
     */
    private int mode = 1;

    private Drawable scrollDrawable;
    private Rect scrollBarBounds = new Rect();
    private boolean dragging = false;

    private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller scroller;
    private boolean visible = true;

    private int minFlingVelocity;

    private HolderPool theme;
    private Rect clipBounds = new Rect();

    private boolean clicked = false;

    private boolean ready = false;
    /**
     * Starts true, so the scroll bar shows until the first release in mode 1 clears it.
     */
    private boolean touching = true;

    /**
     * Content height seen while loadState is 2; it keeps onDraw redrawing until it reaches the
     * view height, and it is reset per content.
     */
    private float maxContentY = 0;

    private int unusedOffsetY = 0;
    private int unusedOffsetZ = 0;

    private Handler handler = new Handler();

    private boolean animating = false;
    private float velocity = 0f;
    /**
     * Scroller y already applied to the content; 0 means none yet, so computeScroll takes the next
     * y as its base.
     */
    private int lastScrollY = 0;

	
	public PageView(Context context) {
	    this(context, null);
	}

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        gestureDetector = new GestureDetector(new PageViewGestureListener(this, null));
        theme = HolderPool.instance;
        scrollDrawable = context.getResources().getDrawable(R.drawable.scroll_pad);

        indicatorPaint.setTextAlign(Paint.Align.RIGHT);
        indicatorPaint.setColor(0xffff0000);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setTextSize(context.getResources().getDimension(R.dimen.default_threshold));

        textPaint = TextStyle.createPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(0xff000000);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.RED);

        setScrollContainer(true);
        initScroller();
	}

	private void initScroller() {
	    scroller = new Scroller(context);
	    setFocusable(true);
	    setWillNotDraw(false);
	    
	    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/**
	 * Resetting lastScrollY makes the next scroll start from its own first y, without a jump from
	 * the previous one.
	 */
	private void abortScroll()
	{
		if (!scroller.isFinished())
			scroller.abortAnimation();

		lastScrollY = 0;
	}

	/**
	 * Positive r is refused at the top and negative r at the bottom; e.g. height 800, r 0.5 and
	 * offset 1200 run the Scroller from 1200 to 1600 over 500 ms.
	 */
	public void scrollByPage(float r)
	{
		int y = -content.getOffsetY();

		if (r > 0 && y == 0)
			return;

		if (r < 0 && getHeight() + y == content.getContentHeight())
			return;

		if (y == 0)
			y = -1;

		abortScroll();
		scroller.startScroll(0, y, 0, (int)(getHeight() * r), 500);
		invalidate();
	}

	// Places the scroll bar along the right edge, sized and positioned by the content's scroll offset
	private final void updateScrollBar()
	{
	    float contentHeight = content.getContentHeight();
		int h = getHeight();

		// Content shorter than the screen gets a full-height bar, 6 px wide and 3 px from the
		// right edge.
		if (contentHeight < Display.height)
		{
		    scrollBarBounds.set(getWidth() - 6 - 3, 0,
	                getWidth() - 3, getHeight());
		}
		else
		{
		    // Thumb length scales by view/content; e.g. h 800 and content 3200 give 200, never
		    // under 16.
		    int interval = (int)(h * h / contentHeight);
		    int scrollY = -content.getOffsetY();
	
	        if (interval <= 16)
	            interval = 16;
	
	        // e.g. scrollY 1600 with h 800 and content 3200 gives top 400, kept within 0 to h-20.
	        int top = (int)((float)scrollY * h / contentHeight);
	        if (top <= 0)
	            top = 0;
	        if (top >= h - 20)
	            top = h - 20;
	
	        int bottom = top + interval;
	        if (bottom >= h)
				bottom = h;

			// Content pulled past the top shrinks the thumb; scrollY -80 on a 200 px thumb with h
			// 800 takes off 20.
			if (scrollY < 0)
				bottom += (int)(scrollY * (bottom - top) / (float)h);

			if (bottom - top <= 20)
	            bottom = top + 20;
	
	        scrollBarBounds.set(getWidth() - 6 - 3, top,
	                getWidth() - 3, bottom);
		}
        scrollDrawable.setBounds(scrollBarBounds);
    }
	
	/**
	 * Passing the current content does nothing, so it is not released; otherwise the old one is
	 * released, and scrolling and mode are reset.
	 */
	public synchronized void setContent(PageController newContent) {
		if (content == newContent)
			return;
		if (content != null)
		    content.release();

		content = newContent;
		maxContentY = 0;
		abortScroll();
		setMode(1);
	}

	public void refreshDisplay(boolean paintImmediately, boolean reDraw)
	{
		if (content == null)
			return;

		// postInvalidate may be called off the UI thread, invalidate only on it.
		if (!reDraw)
			postInvalidate();
		else
			invalidate();
	}

	public boolean setMode(int newMode)
	{
		boolean all = true;
		if ((newMode == 2) && (content.isBusy()))
			all = false;
		else
		{
			mode = newMode;

			if (content != null)
				content.setMode(mode);
		}

		return all;
	}

	public void hide()
	{
		// Both hide and bringToFront also drop out of selection mode.
		visible = false;
		setMode(1);
	}

	@Override
	public void bringToFront()
	{
		// Does not call View.bringToFront, so the view keeps its place in its parent.
		visible = true;
		setMode(1);
	}

	@Override
	public void computeScroll()
    {
        if (scroller.computeScrollOffset())
        {
			int y = scroller.getCurrY();
			if (lastScrollY == 0)
				lastScrollY = y;

			// A current y of 0 or the content height ends the scroll, which is why scrolls from
			// the top start at -1.
			if ((y == 0) || (y == content.getContentHeight()))
			{
				lastScrollY = 0;
				abortScroll();
			}
			else
			{
				content.scrollBy(0, y - lastScrollY, false, true);
				lastScrollY = y;
			}
        }
		else
			lastScrollY = 0;
    }

	@Override
	public int getSolidColor()
    {
        return Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
		if (content == null)
			return;

		canvas.getClipBounds(clipBounds);
		// Clip areas under 20 px high are skipped rather than repainted.
		if (clipBounds.height() < 20)
			return;

		long t = System.currentTimeMillis();
	    // The background is painted before the loadState checks, so state 0 shows an empty page.
	    canvas.drawColor(UserInfo.pageBgColor);
		 
		if (content.loadState == 0)
			return;
		else if (content.loadState == 10)
		{
			// drawn once, no further frames are scheduled in this state
			content.draw(canvas, content.getScrollX());

			return;
		}
		else if (content.isBusy())
			return;

		// The content updates unless loadState is 1 or 2 with the Scroller idle, and never while
		// the browser is paused.
		if (((content.loadState != 2) && (content.loadState != 1)) || !scroller.isFinished())
		{
			if (!BrowserManager.getInstance().isPaused())
				content.update(true);
		}

		boolean needInvalidate = content.draw(canvas, content.getScrollX());

		if ((content.loadState == 2) && (maxContentY < getHeight()))
		{
			maxContentY = content.getContentHeight();
			needInvalidate = true;
		}

		if (!scroller.isFinished())
		{
			needInvalidate = true;
		}

		// The bar is hidden when idle (Scroller done, not touching, loadState not 2) or when the
		// content is at least 10 px shorter than the screen.
		if (((scroller.isFinished()) && (!touching) &&
				(content.loadState != 2)) || (Display.height >= content.getContentHeight() + 10))
			;
		else
		{
			updateScrollBar();
			scrollDrawable.draw(canvas);
		}

		if (!needInvalidate)
			return;

		// Idle frames are spaced 30 ms apart by sleeping on the UI thread; a 12 ms draw sleeps 18
		// ms.
		if (scroller.isFinished())
		{
			t = System.currentTimeMillis() - t;
			if (t < 30)
				try { Thread.sleep(30 - t); } catch (InterruptedException e) { e.printStackTrace(); }
		}

		// Asks for the next onDraw, so frames continue until nothing sets needInvalidate.
		invalidate();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        int offY = (content == null) ? 0 : -content.getOffsetY();
        // Distance from the top of the view to the end of the content.
        int offY2 = (content == null) ? 0 : (int)(content.getContentHeight() - offY);
        // As in scrollByPage, a scroll from the top starts at -1, since computeScroll ends one whose
        // current y is 0.
        if (offY == 0)
            offY = -1;

        switch (keyCode)
        {
	        case KeyEvent.KEYCODE_BACK:
	        	// Back first leaves selection mode and is only passed on in normal mode.
	        	if (mode == 2)
	        		setMode(1);
				else
	        		result = super.onKeyDown(keyCode, event);
	        	break;

	        // Scrolls one screen with the Scroller's default duration; LEFT uses the opposite
	        // sign.
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	if (content != null)
				{
					abortScroll();
					scroller.startScroll(0, offY, 0, -Display.height);
					invalidate();
				}
	            break;

	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	if (content != null)
				{
					abortScroll();
					scroller.startScroll(0, offY, 0, Display.height);
					invalidate();
				}
	            break;

	        case KeyEvent.KEYCODE_DPAD_UP:
	            // Scrolls only when idle and moveFocus accepts; the step is half a screen, or half
	            // the rest of the page when that is shorter, e.g. 300 px left on an 800 px screen
	            // gives 150.
	            if ((content != null) && scroller.isFinished() && content.moveFocus(3))
				{
					abortScroll();
					scroller.startScroll(0, offY, 0, (offY2 < Display.height) ? offY2 / 2 : Display.height / 2);
					invalidate();
				}
	            break;

	        case KeyEvent.KEYCODE_DPAD_DOWN:
	            if ((content != null) && scroller.isFinished() && content.moveFocus(4))
				{
					abortScroll();
					scroller.startScroll(0, offY, 0, (offY2 < Display.height) ? -offY2 / 2 : -Display.height / 2);
					invalidate();
				}
	            break;

	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	if (content != null)
	        		content.performClick();
	            break;

	        default:
	        	result = super.onKeyDown(keyCode, event);
	        	break;
        }

        return result;
    }

	@Override
	protected void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Display's size feeds the scroll bar and the key scroll distances.
        if (changed)
		{
			Display.width = right - left;
			Display.height = bottom - top;
        }
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged (int l, int t, int oldl, int oldt) {
	    super.onScrollChanged(l, t, oldl, oldt);
	}

	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event goes to the gesture detector first, whose listener receives this view and
        // may set clicked before the release is handled below.
        gestureDetector.onTouchEvent(event);

        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
        {
        	// pageAction must be set before a tap that is not marked as clicked is released.
        	if (mode == 1)
        	{
        		touching = false;

    			if (!clicked)
    				pageAction.onPageTapped();
    			clicked = false;

				invalidate();
        	}
    		else if (mode == 2)
    		{
    			// Copy, share and search of the selection menu act on the clipboard, so the
    			// selected text goes there first.
    			((ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(content.getSelectionText());
    			BrowserManager.getInstance().setPageListener(MenuItemInfo.selectionMenu,
						BrowserManager.getInstance());
    		}
        }

		// Always consumed, so this view receives the rest of each gesture.
		return true;
    }

    /**
     * These static helpers give outside code access to private fields; the setters return the
     * value they store.
     */
    public static boolean setTouching(PageView pageView, boolean touching) {
		return pageView.touching = touching;
	}

	public static void abortScrollStatic(PageView pageView) {
		pageView.abortScroll();
	}

	public static boolean setDragging(PageView pageView, boolean dragging) {
		return pageView.dragging = dragging;
	}

	public static Scroller getScroller(PageView pageView) {
		return pageView.scroller;
	}

	public static int getMode(PageView pageView) {
		return pageView.mode;
	}

	public static PageController getContent(PageView pageView) {
		return pageView.content;
	}

	public static boolean setClicked(PageView pageView, boolean clicked) {
		return pageView.clicked = clicked;
	}

	public static Rect getScrollBarBounds(PageView pageView) {
		return pageView.scrollBarBounds;
	}

	public static boolean isDragging(PageView pageView) {
		return pageView.dragging;
	}

	public String getTitle() {
		// Requires content to be set.
		return content.getTitle();
	}

	public void scrollBy(float f, boolean b) {
		int offset = content.getOffsetY();
		// As in scrollByPage, a scroll from the top starts at -1, since computeScroll ends one whose
		// current y is 0.
		if (offset == 0)
			offset = -1;

        abortScroll();
        // Unlike the other callers, this starts from the raw offset and runs to -f; offset -1200
        // and f 300 run from -1200 to -300 over 220 ms.
        scroller.startScroll(0, offset, 0, (int) -(offset + f), 220);
        invalidate();
	}

	public static PageActionInterface getPageAction(PageView pageView) {
		return pageView.pageAction;
	}

	public void setPageAction(PageActionInterface pageAction) {
		this.pageAction = pageAction;
	}

	public static long frameTime = 0;
	public static long frameCount = 0;
	public static long totalScrollX = 0;
	public static long totalScrollY = 0;
	public static long lastFrameTime = 0;
}
