/*
 * List view that supports dragging its rows. createDragBitmap snapshots a row touched on its drag
 * handle and records the offsets and scroll bounds the drag needs. While dragging, callers set
 * positions, updateBounds and getInsertPosition track the finger, and updateHighlight resizes rows
 * to show the gap and tints the target row depending on the action listener. relayoutItems and
 * clearHighlight put the rows back afterwards.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellanex.xbrowser.R;

public class TouchInterceptor extends ListView {

	private int dragPosition;
	private int dropPosition;
	private int touchYOffset;
	private int dragOffset;
	
	private int normalHeight;
	/**
	 * Height of the row under the finger while dragging: twice the normal row height, which opens
	 * a gap.
	 */
	private int highlightHeight;
	
	private int lowerBound;
	private int upperBound;

	private Rect hitRect = new Rect();
	private View draggedView;
	private int highlightPosition = -1;
	private View highlightedView = null;

	private final int touchSlop;
	private int listHeight;

	private TouchViewFlipper.FlipperActionListener actionListener;

	private int dragBgColor;
	private int dragTextColor;

	public TouchInterceptor(Context context, AttributeSet attrs) {

		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		Resources res =  getResources();
		normalHeight = res.getDimensionPixelSize(R.dimen.fav_tab_item_height);
		highlightHeight = res.getDimensionPixelSize(R.dimen.fav_tab_item_height) * 2;
		dragBgColor = res.getColor(R.color.tab_grag_bg_color);
		dragTextColor = res.getColor(R.color.tab_grag_text_color);
	}

	/**
	 * Scans visible children from the last one upward and returns the adapter position of the
	 * first child whose bounds contain the point, or -1 if none does.
	 */
	private int findItemAt(int x, int y) {
		Rect hitRect = this.hitRect;
		int index;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).getHitRect(hitRect);
			if (hitRect.contains(x, y)) {
				index = getFirstVisiblePosition() + i;
				return index;
			}
		}
		return -1;
	}
	/**
	 * Calculate which item list is over
	 * 
	 * @param y y value under finger.
	 * @return current focused position.
	 */
	public int getInsertPosition(int y){
		// Uses the top of the dragged row, not the finger. Rows at or before dropPosition count
		// one further: hitting row 2 with dropPosition 3 returns 3, and a point above the list
		// gives 0.
		int offset = y - touchYOffset;
		int position = findItemAt(0, offset);
		if(position >= 0) {
			if (position <= dropPosition) { 
				position += 1;
			}
		}else if(offset < 0) {
			position = 0;
		}
		return position;
	}

	/**
	 * @param x index from left border of screen.
	 * @param y index from top border of screen.
	 * @return The view bitmap drawable been touched.
	 */
	public Bitmap createDragBitmap(int x, int y, int rawY) {

		int position = pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION) {
			return null;
		}

		ViewGroup item = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
		touchYOffset = y - item.getTop();
		dragOffset = rawY - y;


		View dragger = item.findViewById(R.id.dragger);
		View tabAction = item.findViewById(R.id.tab_action);
		// The drag is accepted only when x falls within the tab_action view, measured from the
		// dragger's left edge; otherwise the method returns null.
		int startSlop = dragger.getLeft() + tabAction.getLeft();
		int endSlop = tabAction.getWidth() + startSlop;

		if(x < startSlop || x > endSlop) return null;
		item.setDrawingCacheEnabled(true);

		Drawable background = item.getBackground();
		// The background is cleared and the text grayed only for the snapshot. Afterwards the
		// background comes back and the two texts take the drag colors.
		item.setBackgroundColor(0);

		TextView tabTitle = (TextView)item.findViewById(R.id.tab_title);
		TextView tabUrl = (TextView)item.findViewById(R.id.tab_url);

		tabTitle.setTextColor(Color.GRAY);
		tabUrl.setTextColor(Color.GRAY);

		Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());

		item.setBackgroundDrawable(background);

		tabTitle.setTextColor(dragBgColor);
		tabUrl.setTextColor(dragTextColor);

		dragPosition = dropPosition = position;
		listHeight = getHeight();
		int touchSlop = this.touchSlop;
		// Scroll bounds lie one touch slop from the finger, but at least as far out as the list's
		// thirds: with height 900, y 400 and slop 16, the upper bound is 300 and the lower bound
		// 600.
		upperBound = Math.min(y - touchSlop, listHeight / 3);
		lowerBound = Math.max(y + touchSlop, listHeight * 2 / 3);
		draggedView = item; 
		// The last row is hidden outright instead of being kept as a placeholder.
		if(position == getCount() - 1){
			draggedView.setVisibility(View.GONE);
		}

		return bitmap;
	}
	/**
	 * Udate view appearance on current focuced item.
	 */
	public void updateHighlight(){
		int position = dragPosition - getFirstVisiblePosition();
		if(highlightPosition == position) return;
		int dragVisPos = dropPosition - getFirstVisiblePosition();
		View dragView = getChildAt(dragVisPos);
		int height;
		int visibility;
		// Walks children until getChildAt returns null. The dropPosition row is hidden when both
		// positions match and squeezed to 1 px otherwise, and the dragPosition row grows to the
		// highlight height.
		for (int i = 0; ; i++) {
			View v = getChildAt(i);
			if (v == null) {
				 return;
			}
			height = normalHeight;
			visibility = View.VISIBLE;
			if (v.equals(dragView)){
				if(dragPosition == dropPosition){
					visibility = View.INVISIBLE;
				}else{
					height = 1;
				}
			}else if (i == position 
					&& dragPosition < getCount()) { 
				height = highlightHeight;
				// Codes from the listener: 4 keeps the normal height and clears an earlier
				// highlight on another row, 3 tints this row and remembers it, and 2 clears any
				// highlight.
				int action = actionListener.getTargetPosition(dragPosition);
				if (action == 4){
					height = normalHeight;
					if(highlightedView != v && highlightedView != null)
						highlightedView.setBackgroundResource(R.drawable.list_item_bg);
				}else if(action == 3){
					if (highlightedView != v){
						if(highlightedView != null)
							highlightedView.setBackgroundResource(R.drawable.list_item_bg);
						highlightedView = v;
					}
					v.setBackgroundColor(0xffffc700);
				}else if(action == 2){
					if(highlightedView != null)	highlightedView.setBackgroundResource(R.drawable.list_item_bg);
					highlightedView = null;
				}
			}
			ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
			layoutParams.height = height;
			v.setLayoutParams(layoutParams);
			v.setVisibility(visibility);
		}
	}
	public void setActionListener(TouchViewFlipper.FlipperActionListener l) {
		actionListener = l;
	}
	/**
	 * Reset visibility of all views in list.
	 * 
	 * @param restore If set first visible position
	 */
	public void relayoutItems(boolean restore){

		// Resets each child to normal height and makes it visible. At the end of the children it
		// optionally reloads the adapter while keeping the scroll position, lays out again and
		// continues with any new child. restore needs at least one child.
		for (int i = 0; ; i++) {
			View v = getChildAt(i);
			if (v == null) {
				if(restore){ 
					int index = getFirstVisiblePosition();
					int topItemOffsetY = getChildAt(0).getTop();
					setAdapter(getAdapter());
					setSelectionFromTop(index, topItemOffsetY);
				}
				layoutChildren();
				v = getChildAt(i);
				if (v == null) {
					return;
				}
			}
			ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
			layoutParams.height = normalHeight;
			v.setLayoutParams(layoutParams);
			v.setVisibility(View.VISIBLE);
		}
	}

	public int getLowerBound() {
		return lowerBound;
	}
	public void updateBounds(int y) {

		if (listHeight <= 0) { 
			listHeight = getHeight();
			upperBound = listHeight / 3;
		}
		// A finger at or below the top third resets upperBound to that line, and a finger at or
		// above the bottom third resets lowerBound, dropping the slop-based limits.
		if (y >= listHeight / 3) {
			upperBound = listHeight / 3;
		}
		if (y <= listHeight * 2 / 3) {
			lowerBound = listHeight * 2 / 3;
		}
	}

	public int getUpperBound() {
		return upperBound;
	}
 
	public void setDragPosition(int dragPosition) {
		this.dragPosition = dragPosition;
	}

	public void clearHighlight() {
		if(highlightedView != null){
			highlightedView.setBackgroundResource(R.drawable.list_item_bg);
		}
		highlightedView = null;
		highlightPosition = -1;
	}


	public void setDropPosition(int dropPosition) { 
		this.dropPosition = dropPosition;
		// Zeroing the offset makes getInsertPosition use the raw y afterwards.
		this.touchYOffset = 0;
	}

	public int getTouchYOffset() {
		return touchYOffset;
	}
	public int getDragOffset() {
		return dragOffset;
	}
}
