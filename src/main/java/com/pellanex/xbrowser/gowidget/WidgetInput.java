/*
 * Pages horizontally between input panes. Each child is measured at the group's width and placed
 * side by side, and a Scroller animates scrollX between them. While no scroll runs, touches feed a
 * GestureDetector, and on up or cancel snapToPage picks a page from scrollX and the sign of
 * flingDelta. Arriving at page 1 queues a switch of pageState between 1 and 2. computeScroll
 * applies the switch when the animation ends: it swaps labels, hints and icons and jumps back to
 * page 0. The pane views are looked up on the first layout, so calls that touch them need that
 * layout first.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.InputerWindow;
import com.pellanex.xbrowser.ui.InputerWindow.OnActionListener;

import unnamed.WidgetGestureListener;

public class WidgetInput extends ViewGroup implements GoWidgetInterface, InputerWindow.OnActionListener {
	private Scroller scroller;
	/**
	 * Milliseconds per page moved.
	 */
	private int scrollDuration = 500;
	/**
	 * Only its sign is read: above zero advances readily, and zero or below favours the lower
	 * page.
	 */
	private int flingDelta;
	private int lastScrollX;
	/**
	 * Scroll target for page 1, which is the left edge of the centre tool, read on the first
	 * layout.
	 */
	private int secondPageOffset;
	
	private int normalIconRes = 2130837530;
	private boolean expanded = false;
	
	private TextView leftLabel;
	private TextView rightLabel;
	private String leftLabelText;
	private String rightLabelText;
	
	private ImageView leftIcon;
	private ImageView leftBadge;
	
	private ImageView centerIcon;
	private ImageView centerBadge;
	
	private ImageView rightIcon;
	private ImageView rightBadge;
	
	private ImageView leftAction;
	private ImageView rightAction;
	private GestureDetector gestureDetector;
	private boolean needsInit = true;
	
	private int viewWidth;
	private int currentPage = 0;
	/**
	 * State that computeScroll applies once the animation ends; -1 means none.
	 */
	private int pendingPage = -1;
	private int dragThreshold;
	private int activeIcon = 2130837765;
	private InputerWindow inputerWindow;
	private BrowserActionInterface browserActions;
	/**
	 * Holds 1 or 2 once set, and -1 until the first layout applies state 2.
	 */
	private int pageState = -1;
	
	private boolean touchLocked = false;
	
	public boolean ignoreTouch = false;
	
	private void initialize(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(new WidgetGestureListener(this));
		Resources resources = context.getResources();
		dragThreshold = resources.getDimensionPixelOffset(R.dimen.widget_drag_threshold);
	}
	
	/**
	 * With width 480 and flingDelta <= 0, scrollX 419 gives (419 + 60) / 480 = 0 and 420 gives 1,
	 * so moving on needs the last eighth. With a positive delta, scrollX 60 already gives (60 +
	 * 420) / 480 = 1.
	 */
	private void snapToPage() {
		int width = getWidth();
		int currentLocation = getScrollX();
		int page;
		
		if (flingDelta <= 0) {
			page = (currentLocation + width / 8) / width;
		} else {
			page = (currentLocation + width * 7 / 8) / width;
		}
		
		scrollToPage(page);
	}
	
	/**
	 * Negative or repeated states are ignored, so the pendingPage that computeScroll passes on
	 * every idle frame acts only once. State 1 moves each label's text to the other side with
	 * swapped hints, and state 2 restores them and hides all three badges.
	 */
	private void applyPageState(int newState) {
		if (newState < 0 || pageState == newState)
			return;
		
		pageState = newState;
		
		if (pageState == 1) {
			leftIcon.setImageResource(activeIcon);
			centerIcon.setImageResource(2130837766);
			rightIcon.setImageResource(activeIcon);
			rightLabel.setHint(R.string.input_hint_search);
			leftLabel.setHint(R.string.input_hint_url);
			leftLabel.setText(rightLabelText);
			rightLabel.setText(leftLabelText);
			leftAction.setImageResource(2130837541);
			rightAction.setImageResource(normalIconRes);
			
			// Both states jump straight back to page 0 without animation, and the swapped content
			// is what now shows there.
			scrollTo(0, 0);
			currentPage = 0;
		} else if (pageState == 2) {
			leftIcon.setImageResource(2130837766);
			leftBadge.setVisibility(View.GONE);
			centerIcon.setImageResource(activeIcon);
			centerBadge.setVisibility(View.GONE);
			rightIcon.setImageResource(2130837766);
			rightBadge.setVisibility(View.GONE);
			rightLabel.setHint(R.string.input_hint_url);
			leftLabel.setHint(R.string.input_hint_search);
			leftLabel.setText(leftLabelText);
			rightLabel.setText(rightLabelText);
			leftAction.setImageResource(normalIconRes);
			rightAction.setImageResource(2130837541);
			
			scrollTo(0, 0);
			currentPage = 0;
		}
	}
	
	/**
	 * Ignored while a scroll runs. The page is clamped to 0..childCount-1, and a move of n pages
	 * lasts n * 500 ms, with a move of zero still taking 500 ms.
	 */
	public void scrollToPage(int whichPage) {
		if (scroller.isFinished()) {
			whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
			int relativeDelta = Math.abs(whichPage - currentPage);
			int offset;
			// Page 1 stops at the centre tool rather than a full width.
			if (whichPage == 1) {
				offset = secondPageOffset;
			} else {
				offset = getWidth() * whichPage;
			}
			offset = offset - getScrollX();
			int duration = (relativeDelta == 0 ? 1 : relativeDelta);
			duration *= scrollDuration;
			
			if (!scroller.isFinished())
				scroller.abortAnimation();
			
			scroller.startScroll(getScrollX(), 0, offset, 0, duration);
			// Arriving at page 1 queues the other state: 1 when the current state is 2, otherwise
			// 2.
			if (whichPage == 1) {
				pendingPage = pageState == 2 ? 1 : 2;
			}
			currentPage = whichPage;
			invalidate();
		}
	}
	

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller runs, each frame scrolls and requests another frame. Once it has
		// finished, the queued state is applied.
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			scrollTo(x, 0);
			postInvalidate();
		} else {
			applyPageState(pendingPage);
		}
	}
	
	
	public WidgetInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public WidgetInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public WidgetInput(Context context) {
		super(context);
		initialize(context);
	}

	@Override
	public void setActionHandler(BrowserActionInterface browserActions) {
		this.browserActions = browserActions;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Feeds the detector and snaps on release, but returns false so the children still receive
		// every event.
		if (scroller.isFinished()) {
			gestureDetector.onTouchEvent(event);
			
			if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				snapToPage();
			}
		}
		return false;
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right at their measured widths and full height, each inset
		// by its own padding; GONE children take no space.
		this.viewWidth = r - l;
		
		int childCount = getChildCount();
		int childLeft = 0;
		
		for (int i=0; i < childCount; ++i) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != GONE) {
				int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft + childView.getPaddingLeft(), 0, childLeft + childWidth - childView.getPaddingRight(), b - t);
				childLeft += childWidth;
			}
		}
		
		// Runs once: finds the icons, badges, labels and edit buttons of both panes, then applies
		// state 2 as the starting state.
		if (needsInit) {
			needsInit = false;
			View left = findViewById(R.id.pane_left).findViewById(R.id.input_left_tool);
			leftIcon = (ImageView) left.findViewById(R.id.input_action_button);
			leftIcon.setClickable(false);
			leftIcon.setFocusable(false);
			leftBadge = (ImageView) left.findViewById(R.id.input_action_badge);
			leftLabel = (TextView) findViewById(R.id.pane_left).findViewById(R.id.input_action_text);
			leftLabel.setText(leftLabelText);
			
			View center = findViewById(R.id.pane_left).findViewById(R.id.input_center_tool);
			// Read after the children were laid out above, so it reflects the centre tool's
			// laid-out position.
			secondPageOffset = center.getLeft();
			centerIcon = (ImageView) center.findViewById(R.id.input_action_button);
			centerIcon.setClickable(false);
			centerIcon.setFocusable(false);
			centerBadge = (ImageView) center.findViewById(R.id.input_action_badge);
			leftAction = (ImageView) findViewById(R.id.pane_left).findViewById(R.id.input_edit_button);
						
			View right = findViewById(R.id.pane_right).findViewById(R.id.input_right_tool);
			rightIcon = (ImageView) right.findViewById(R.id.input_action_button);
			rightBadge = (ImageView) right.findViewById(R.id.input_action_badge);
			rightLabel = (TextView) findViewById(R.id.pane_right).findViewById(R.id.input_action_text);
			rightLabel.setTextColor(Color.BLACK);
			rightAction = (ImageView) findViewById(R.id.pane_right).findViewById(R.id.input_edit_button);

			applyPageState(2);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		
		int childCount = getChildCount();
		
		for (int i=0; i < childCount; ++i) {
			View childView = getChildAt(i);
			// Each child gets the group's own specs, so every pane is as wide as the group and
			// pages line up at multiples of the width.
			childView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Works like onInterceptTouchEvent, but returns true so the rest of the gesture arrives
		// here.
		if (scroller.isFinished()) {
			gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				snapToPage();
			}
		}
		
		return true;
	}
	
	/**
	 * Needs the first layout for the icon views. In state 2 only the centre icon changes;
	 * otherwise both side icons do.
	 */
	public void setActiveIcon(int activeIcon) {
		this.activeIcon = activeIcon;
		if (pageState == 2) {
			centerIcon.setImageResource(activeIcon);
		} else {
			leftIcon.setImageResource(activeIcon);
			rightIcon.setImageResource(activeIcon);
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
	
	
	/**
	 * Creates the window only once and registers this widget with it both as its widget and as its
	 * action listener.
	 */
	private void ensureWindow() {
		if (inputerWindow == null) {
			inputerWindow = new InputerWindow(getContext(), this);
			inputerWindow.setWidgetInput(this);
			inputerWindow.setActionListener((InputerWindow.OnActionListener) this);
			inputerWindow.setCompactPadding(expanded);
		}
	}

	@Override
	public void onAction(String state, boolean withOmnibox, boolean delayed) {
		browserActions.onStateChanged(state, withOmnibox, delayed, 0, false);
	}

	@Override
	public boolean handleKey(int keyCode, KeyEvent event) {
		return false;
	}
	
	public static boolean setTouchLocked(WidgetInput widget, boolean value) {
		return widget.touchLocked = value;
	}
	
	public static int getDragThreshold(WidgetInput widget) {
		return widget.dragThreshold;
	}
	
	public static int setFlingDelta(WidgetInput widget, int value) {
		return widget.flingDelta = value;
	}
	
	public static int getLastScrollX(WidgetInput widget) {
		return widget.lastScrollX;
	}
	
	public static int setLastScrollX(WidgetInput widget, int value) {
		return widget.lastScrollX = value;
	}
	
	public static void ensureWindowFor(WidgetInput input) {
		input.ensureWindow();
	}
	
	public static int getCurrentPage(WidgetInput input) {
		return input.currentPage;
	}
	
	public static int getViewWidth(WidgetInput input) {
		return input.viewWidth;
	}
	
	public static InputerWindow getInputerWindow(WidgetInput input) {
		return input.inputerWindow;
	}
	
	public static int getActiveIcon(WidgetInput input) {
		return input.activeIcon;
	}
	
	public static int getPageState(WidgetInput input) {
		return input.pageState;
	}
}
