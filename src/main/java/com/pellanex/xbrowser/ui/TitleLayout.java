/*
 * Themed title bar that scrolls its pages horizontally with a Scroller and manages a badge and an
 * action panel. scrollToPage starts an animation, and computeScroll applies it frame by frame,
 * then sets the search input's focus from where the scroll stopped. Badge and panel views are
 * looked up on the first layout, so methods that use them need that layout to have happened. A
 * quick tap toggles between pages, while a drag scrolls and then snaps to the nearest page.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pellanex.xbrowser.R;

import unnamed.AppConfig;
import unnamed.ThemeManager;
import unnamed.TitleLayoutClickListener;

public class TitleLayout extends RelativeLayout
{

	public static interface OnTitleChangedListener
	{
		public boolean onTitleChanged(int newIdx);
	}




	public TitleLayout(Context context)
	{
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private Scroller scroller;
	private int currentPage = 0;
	private int secondTabOffset;
	private int scrollDuration = 500;
	private OnTitleChangedListener titleListener;
	private boolean swipeEnabled = false;
	private boolean editMode = true;
	private TextView badgeView;
	private View badgeLayer;
	private TextView modeLabel;
	private ImageView actionIcon;
	private View actionPanel;
	private long downTime = 0;
	private int downTouchY;
	private EditText searchInput;

	/**
	 * Shared by all instances and loaded only once, by the first init.
	 */
	private static Drawable deleteIcon;
	private static Drawable selectIcon;

	private View.OnClickListener clickListener = new TitleLayoutClickListener(this);

	private void init(Context context)
	{
		scroller = new Scroller(context);

		Drawable bg = null;
		// The theme's drawable is used when skins are on; otherwise the shared AppConfig
		// background is loaded on first use and then reused.
		if(ThemeManager.skinEnabled) {
			bg = ThemeManager.getInstance().getDrawable("widget_inputer_bg", R.drawable.widget_inputer_bg);
		} else {

			if(AppConfig.widgetBackground == null) {
				AppConfig.loadDrawable(context, false, R.drawable.widget_inputer_bg);
			}
			bg = AppConfig.widgetBackground;
		}
		setBackgroundDrawable(bg);
		if(deleteIcon == null) {
			deleteIcon = ThemeManager.getInstance().getDrawable("menu_delete", R.drawable.menu_delete);
			selectIcon = ThemeManager.getInstance().getDrawable("menu_select", R.drawable.menu_select);
		}
	}



	private int lastTouchX, downTouchX;




	private void handleTouch(final MotionEvent event)
	{
		int x = (int)event.getX();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastTouchX = downTouchX = x;
			downTouchY = (int)event.getY();
			downTime = System.currentTimeMillis();
			return;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int y = (int)event.getY();
			long dt = System.currentTimeMillis() - downTime;
			// A tap is under one second with the summed movement (x - downX) + (y - downY) below 4
			// px; for example, 2 px right and 1 px down gives 3. A tap toggles between pages 0 and
			// 1.
			if(dt < 1000 && Math.abs(x + (y - downTouchY) - downTouchX) < 4){
				scrollToPage(currentPage == 0? 1: 0);
			}else{
				snapToPage();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right lowers scrollX by the same amount, revealing earlier pages.
			scrollBy(lastTouchX - x, 0);
			lastTouchX = x;
			break;
		default:

			break;
		}
	}

	/**
	 * Rounds to the nearest page: with width 480 and scrollX 300, (300 + 240) / 480 = 1.
	 */
	private void snapToPage(){
		int w = getWidth();
		scrollToPage((getScrollX() + (w) / 2) / w);
	}


	public void hideBadge()
	{
		badgeLayer.setVisibility(View.INVISIBLE);
	}


	public void setTitleRes(int res)
	{
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(res);
	}


	public void setOnTitleChangedListener(OnTitleChangedListener l)
	{
		titleListener = l;
	}

	public void setTitleText(String text)
	{
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(text);
	}

	public void setSwipeEnabled(boolean enable)
	{
	}

	public void hideActionPanel()
	{
		if(actionPanel == null)  actionPanel = findViewById(R.id.action_panel);
		actionPanel.setVisibility(View.INVISIBLE);

	}

	public void setBadgeCount(int count)
	{
		// Zero or less hides only the count text and leaves the layer as it is; counts above 99
		// show 99+.
		if(count <= 0){

			badgeView.setVisibility(View.GONE);
		}else{
			badgeLayer	.setVisibility(View.VISIBLE);
			badgeView.setVisibility(View.VISIBLE);
			if(count > 99) {
				badgeView.setText("99+");
			}else {
				badgeView.setText(count + "");
			}
		}
	}

	public void setEditMode(boolean mode)
	{
		// Setting the mode that is already active does nothing.
		if(editMode == mode) return;
		editMode = mode;
		if(editMode){
			modeLabel.setText(R.string.edit_mode);
		}else{
			modeLabel.setText(R.string.select_mode);
		}
	}

	public void showActionPanel()
	{
		if(actionPanel == null)  actionPanel = findViewById(R.id.action_panel);
		actionPanel.setVisibility(View.VISIBLE);
	}

	void scrollToPage(int newPage)
	{
		int pageCount = getChildCount();
		// Clamped to the child count, so out-of-range requests land on the first or last page.
		newPage = Math.max(0, Math.min(newPage, pageCount - 1));
		int dist = Math.abs(newPage - currentPage);
		// Page 1 uses secondTabOffset instead of a full width; other pages sit at width * page.
		int targetPos = newPage == 1 ? secondTabOffset : getWidth() * newPage;
		int d = targetPos - getScrollX();
		// Duration grows with the number of pages crossed, with a minimum of one unit; for
		// example, going from page 0 to page 2 takes 1000 ms. A running animation is aborted so
		// the new one starts from the current scrollX.
		int duration = (dist == 0? 1: dist) * scrollDuration;
		if(!scroller.isFinished()) scroller.abortAnimation();
		scroller.startScroll(getScrollX(), 0, d, 0, duration);
		invalidate();
		if(currentPage != newPage && titleListener != null){
		}
		// Updated at once, before the animation ends.
		currentPage = newPage;
	}
	
	@Override
	public void computeScroll(){
		super.computeScroll();
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}else if(searchInput != null){
			// Runs only when no animation is active: scrolled back to 0 clears the search focus,
			// and any other position requests it.
			if(scroller.getCurrX() == 0){
				searchInput.clearFocus();
			}else{
				searchInput.requestFocus();
			}
		}

	}

	public void showBadge()
	{ 
		if(badgeLayer.getVisibility() != View.VISIBLE){
			badgeLayer.setVisibility(View.VISIBLE);
			// Shows the layer with the count text hidden, but only if the layer was not already
			// visible.
			setBadgeCount(0);
		}
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// First layout only: the layout must contain these ids, and the static icons loaded
		// earlier are attached here.
		if(badgeView == null) {
			badgeView = (TextView)findViewById(R.id.badge_text);
			badgeLayer = findViewById(R.id.badge_layer);
			actionPanel = findViewById(R.id.action_panel);
			modeLabel = (TextView)actionPanel.findViewById(R.id.mode_label);
			actionIcon = (ImageView)actionPanel.findViewById(R.id.btn_delete);
			actionIcon.setImageDrawable(selectIcon);
			((ImageView)badgeLayer.findViewById(R.id.badge_delete)).setImageDrawable(deleteIcon);
			actionPanel.setOnClickListener(clickListener);
			badgeLayer.setOnClickListener(clickListener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Touch is refused while swiping is off or an animation is running; returning false then
		// lets the touch go elsewhere.
		if(!swipeEnabled) return false;
		if(!scroller.isFinished()) return false;
		handleTouch(event);
		return true;
	}

	/**
	 * These static accessors hand private state to code outside the class.
	 */
	public static View getActionPanel(TitleLayout titleLayout) {
		return titleLayout.actionPanel;
	}

	public static boolean assignEditMode(TitleLayout titleLayout, boolean mode) {
		titleLayout.editMode = mode;
		return titleLayout.editMode;
	}

	public static boolean isEditMode(TitleLayout titleLayout) {
		return titleLayout.editMode;
	}

	public static OnTitleChangedListener getTitleListener(TitleLayout titleLayout) {
		return titleLayout.titleListener;
	}

	public static TextView getModeLabel(TitleLayout titleLayout) {
		return titleLayout.modeLabel;
	}

	public static View getBadgeLayer(TitleLayout titleLayout) {
		return titleLayout.badgeLayer;
	}
}
