/*
 * Base screen for two paged lists held in a ViewFlipper, where child 0 is the first list and child
 * 1 the second. The current* fields point at whichever page is shown, and showNextList and
 * showPreviousList repoint them along with the flip, so the rest of the code works on
 * currentListView, currentAdapter and currentItems rather than a fixed page. A cross gesture on a
 * row picks selectedItem and drops a popup menu under that row. The title bar's callbacks switch
 * mark mode on and off and drive the badge count kept in progress. setEditMode switches mode
 * between 1 and 2, animates the side views of the visible rows and stamps checked and updated on
 * every item, while subclasses supply loading, binding and the progress limit.
 */
package com.pellanex.xbrowser;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.pellanex.xbrowser.ui.TitleLayout;
import com.pellanex.xbrowser.ui.TouchCrossFrame;

import java.util.ArrayList;

import unnamed.AnimationEndListener;
import unnamed.DismissClickListener;

/**
 * The cross callback only fires if the flipper from the layout is a TouchCrossFrame, since
 * onCreate registers it only in that case.
 */
public abstract class AListTest extends BaseActivity implements TitleLayout.OnTitleChangedListener, TouchCrossFrame.OnCrossListener
{
	protected ViewFlipper viewFlipper;
	protected ListView firstListView;
	public ListView secondListView;
	public ListView currentListView;

	public BaseAdapter firstAdapter;
	public BaseAdapter secondAdapter;
	public BaseAdapter currentAdapter;

	/**
	 * Raw lists of AListTest$BaseItem; every read casts, so any other element type fails at the
	 * cast.
	 */
	public ArrayList firstItems;
	public ArrayList secondItems;
	/**
	 * Points at firstItems or secondItems, switched with the page; refreshItem indexes it by
	 * adapter position.
	 */
	public ArrayList currentItems;

	public int itemCount;
	/**
	 * 1 is what setEditMode(false) and resetItems set; 2 is set by setEditMode(true), blocks
	 * onCross and makes onTitleChanged redraw instead of calling loadItems(0).
	 */
	public int mode = 1;

	public AListTest$BaseItem linkItem;
	/**
	 * Set by onCross to the item under the gesture, taken from the list of the page on screen.
	 */
	public AListTest$BaseItem selectedItem = null;

	/**
	 * Static, so the first instance's onCreate reads both colors from resources and later
	 * instances reuse them; a zero highlightColor means they are not loaded yet.
	 */
	private static int highlightColor, dimColor;
	private Animation nextInAnimation, nextOutAnimation;
	private Animation prevInAnimation, prevOutAnimation;

	public TitleLayout titleLayout;
	private PopupWindow popupWindow;
	private ImageView popupImage;

	private Animation showLeftAnimation, showRightAnimation;
	private Animation hideLeftAnimation, hideRightAnimation;
	private int lastPosition = -1;
	/**
	 * Badge count shown in the title bar; addProgress adds to it, updateProgress replaces it.
	 */
	private int progress = 0;
	private Animation.AnimationListener animationListener = new AnimationEndListener(this);
	/**
	 * Returned by getSelectedPosition; setEditMode resets it to -1.
	 */
	private int pendingPosition = -1;

	/**
	 * Static accessor taking the instance, giving other classes the private pendingPosition.
	 */
	public static int getSelectedPosition(AListTest instance)
	{
		return instance.pendingPosition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		firstListView = (ListView) findViewById(R.id.first_list);
		secondListView = (ListView) findViewById(R.id.second_list);
		// The first page starts as current, matching setDisplayedChild(0) further down.
		currentListView = firstListView;
		
		if (viewFlipper instanceof TouchCrossFrame)
			((TouchCrossFrame) viewFlipper).setCrossListener(this);

		// The page flips run 300 ms and the side-view slides 100 ms.
		if (nextOutAnimation == null)
		{
			final Context context = getApplicationContext();
			nextOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
			prevOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
			prevInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
			nextInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);

			nextOutAnimation.setDuration(300);
			prevInAnimation.setDuration(300);
			prevOutAnimation.setDuration(300);
			nextInAnimation.setDuration(300);

			showLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
			showRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
			hideLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
			hideRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);

			showLeftAnimation.setDuration(100);
			hideLeftAnimation.setDuration(100);
			showRightAnimation.setDuration(100);
			hideRightAnimation.setDuration(100);

		}
		// Only the left show and hide slides report to animationListener, so a row whose left and
		// right views both slide reports once, through its left view.
		showLeftAnimation.setAnimationListener(animationListener);
		hideLeftAnimation.setAnimationListener(animationListener);
		// Forces page 0 so getCurrentPage agrees with the currentListView chosen above.
		viewFlipper.setDisplayedChild(0);
		titleLayout = (TitleLayout) findViewById(R.id.title_layout);
		titleLayout.setOnTitleChangedListener(this);
		titleLayout.setSwipeEnabled(false);
		titleLayout.setTitleRes(getTitleResId());
		titleLayout.clearFocus();
		if(highlightColor == 0)
		{
		highlightColor = getResources().getColor(R.color.list_selector);
		dimColor = getResources().getColor(R.color.list_dim);
		}
	}

	private void showViews(View leftView, View rightView)
	{
		// Starts the show slides without changing visibility, so each view keeps the visibility it
		// already had.
		if (leftView != null)
			leftView.startAnimation(showLeftAnimation);

		if (rightView != null)
			rightView.startAnimation(showRightAnimation);
	}

	private void hideViews(View leftView, View rightView)
	{
		if (leftView != null)
		{
			// Visibility is set before the slide starts; a view with a running animation is still
			// drawn, so the slide plays and the view stays hidden once it ends.
			leftView.setVisibility(View.INVISIBLE);
			leftView.startAnimation(hideLeftAnimation);
		}

		if (rightView != null)
		{
			rightView.setVisibility(View.INVISIBLE);
			rightView.startAnimation(hideRightAnimation);
		}

	}

	public static PopupWindow getPopupWindow(AListTest instance)
	{
		return instance.popupWindow;
	}
	
	/**
	 * True shows the title badge and false hides it; the number on it comes from updateProgress.
	 */
	protected void setTitleMode(boolean loadMode)
	{
		if(loadMode)
			titleLayout.showBadge();
		else
			titleLayout.hideBadge();
	}

	@Override
	public void onCross(int x, int y)
	{
		// pointToPosition returns a negative value when no row is under the point, which the check
		// below rejects.
		int position = currentListView.pointToPosition(x, y);
		if (mode == 2 || position < 0 || !isSelectable(position))
			return;

		// Positions at or past the item count of the page on screen are ignored, so the list view
		// may hold more rows than items without an index error.
		if (getCurrentPage() == 0)
		{
			if (position >= firstItems.size())
				return;

			selectedItem = (AListTest$BaseItem) firstItems.get(position);
		}
		else
		{
			if (position >= secondItems.size())
				return;

			selectedItem = (AListTest$BaseItem) secondItems.get(position);
		}

		// getChildAt takes an index among visible children, so the first visible position is
		// subtracted: position 12 with first visible 9 gives child 3.
		View view = currentListView.getChildAt(position - currentListView.getFirstVisiblePosition());
		// Built once and reused: focusable through the last constructor argument, dismissed by
		// outside touches, with a transparent background.
		if (popupWindow == null)
		{
			View menuView = LayoutInflater.from(this).inflate(R.layout.menu_window, null);
			popupImage = (ImageView) menuView.findViewById(R.id.delete_menu);
			popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupImage.setOnClickListener(new DismissClickListener(this));
		}
		// Anchored under the row, shifted 400 px right and raised by the title bar height.
		popupWindow.showAsDropDown(view, 400, -getResources().getDimensionPixelOffset(R.dimen.title_height));
	}

	public void setTitleText(String title)
	{
		titleLayout.setTitleText(title);
	}

	/**
	 * Ignores the coordinates and tints the whole current list with the shared highlight color.
	 */
	public void highlightList(int x, int y)
	{
		currentListView.setBackgroundColor(highlightColor);
	}

	protected abstract boolean isSelectable(int position);

	protected abstract int getTitleResId();

	protected abstract void loadItems(int page);

	/**
	 * Returns false on page 0, which lets onKeyDown pass Back on to the activity; on page 1 it
	 * flips back and repoints the current* fields at the first page.
	 */
	public boolean showPreviousList()
	{
		if (getCurrentPage() == 0)
			return false;

		if (viewFlipper.getDisplayedChild() == 1)
		{
			viewFlipper.setInAnimation(prevInAnimation);
			viewFlipper.setOutAnimation(prevOutAnimation);
			viewFlipper.showPrevious();
		}
		currentListView = firstListView;
		currentAdapter = firstAdapter;
		currentItems = firstItems;
		return true;
	}

	/**
	 * secondAdapter and secondItems must be set before the first call, or the current* fields
	 * become null after the flip.
	 */
	public boolean showNextList()
	{
		if (getCurrentPage() == 1)
			return false;

		if (viewFlipper.getDisplayedChild() == 0)
		{
			viewFlipper.setInAnimation(nextInAnimation);
			viewFlipper.setOutAnimation(nextOutAnimation);
			viewFlipper.showNext();
		}
		currentListView = secondListView;
		currentAdapter = secondAdapter;
		currentItems = secondItems;
		return true;
	}

	protected abstract int getProgressMax();

	/**
	 * Routes through updateProgress so the badge shows the new total: progress 3 plus 2 shows 5.
	 */
	public void addProgress(int amount)
	{
		progress += amount;
		updateProgress(progress);
	}

	public void updateProgress(int amount)
	{
		progress = amount;
		titleLayout.setBadgeCount(progress);
	}

	/**
	 * The displayed child index is the page number, 0 or 1.
	 */
	public int getCurrentPage()
	{
		return viewFlipper.getDisplayedChild();
	}

	/**
	 * Rebinds rows in place instead of notifying the adapter. -1 rebinds every visible child,
	 * pairing child i with currentItems[first + i]; any other value is an adapter position that
	 * must be on screen, since position - first is used as a child index.
	 */
	public void refreshItem(int position)
	{
		final int first = currentListView.getFirstVisiblePosition();
		final int count = currentListView.getChildCount();

		if (position == -1)
		{
			for (int i = 0; i < count; i++)
			{
				// Children without a holder tag are skipped.
				AListTest$BaseViewHolder holder = (AListTest$BaseViewHolder) currentListView.getChildAt(i).getTag();
				if (holder != null)
					bindViewHolder((AListTest$BaseItem) currentItems.get(first + i), holder);
			}
		}
		else
		{
			AListTest$BaseViewHolder holder = (AListTest$BaseViewHolder) currentListView.getChildAt(position - first).getTag();
			if (holder != null)
				bindViewHolder((AListTest$BaseItem) currentItems.get(position), holder);
		}
	}

	protected abstract void bindViewHolder(AListTest$BaseItem item, AListTest$BaseViewHolder holder);

	protected abstract void onProgressChanged(int progress);

	/**
	 * The value clearMarks writes into each item's marked flag; clearMarks sets it back to false,
	 * so each marking pass needs it set to true again.
	 */
	private boolean markMode = false;

	/**
	 * firstItems must be set; secondItems may be null. With markMode true on a list of 3 items
	 * that is not the download list, items 1 and 2 are marked and item 0 keeps its old flag.
	 */
	protected void clearMarks()
	{
		boolean isDownloadList = this instanceof DownloadActivity;
		int size = firstItems.size();

		for (int i = 0; i < size; i++)
		{
			if (!markMode || i != 0 || isDownloadList) // When marking, the first item is skipped outside the download list
				((AListTest$BaseItem) firstItems.get(i)).marked = markMode;
		}

		if (secondItems != null)
		{
			size = secondItems.size();
			for (int i = 0; i < size; i++)
			{
				if (!markMode || i != 0 || isDownloadList) // When marking, the first item is skipped outside the download list
					((AListTest$BaseItem) secondItems.get(i)).marked = markMode;
			}
		}
		markMode = false;
	}

	/**
	 * what 1 marks the items and sets the badge to getProgressMax(); 2 passes the current count to
	 * onProgressChanged; 3 unmarks everything and zeroes the badge. Any code, known or not,
	 * returns true.
	 */
	@Override
	public boolean onTitleChanged(int what)
	{
		if (what == 1)
		{
			markMode = true;
			clearMarks();
			// In mode 2 the lists are only redrawn; otherwise the subclass reloads page 0.
			if (mode == 2)
				currentAdapter.notifyDataSetChanged();
			else
				loadItems(0);
			updateProgress(getProgressMax());
		}
		else if (what == 2)
		{
			onProgressChanged(progress);
		}
		else if (what == 3)
		{
			// Cleared before clearMarks so that pass writes false into every item, item 0
			// included.
			markMode = false;
			updateProgress(0);
			clearMarks();
			currentAdapter.notifyDataSetChanged();
		}

		return true;
	}

	/**
	 * pendingPosition is reset even when the call does nothing; asking for the mode already in
	 * effect (true in mode 2, false in mode 1) returns early.
	 */
	protected void setEditMode(boolean linkMode)
	{
		pendingPosition = -1;
		if ((mode == 2 && linkMode) || (mode == 1 && !linkMode))
			return;

		final int count = currentListView.getChildCount();
		// Only rows now on screen are animated; the flags further down are set on every item of
		// both lists.
		for (int i = 0; i < count; i++)
		{
			AListTest$BaseViewHolder holder = (AListTest$BaseViewHolder) currentListView.getChildAt(i).getTag();
			if (holder != null)
			{
				if (linkMode)
				{
					if (holder.leftView.getVisibility() != View.VISIBLE)
						hideViews(holder.leftView, holder.rightView);
				}
				else
				{
					if (holder.leftView.getVisibility() == View.VISIBLE)
						showViews(holder.leftView, holder.rightView);
				}
			}
		}

		if (linkMode)
			mode = 2;
		else
		{
			mode = 1;
			// Only the switch back to mode 1 tells the title bar about edit mode.
			titleLayout.setEditMode(true);
		}

		int size = firstItems.size();
		for (int i = 0; i < size; i++)
		{
			AListTest$BaseItem item = (AListTest$BaseItem) firstItems.get(i);
			// checked follows the new mode, and updated marks every item as changed.
			item.checked = linkMode;
			item.updated = true;
		}

		if (secondItems != null)
		{
			size = secondItems.size();
			for (int i = 0; i < size; i++)
			{
				AListTest$BaseItem item = (AListTest$BaseItem) secondItems.get(i);
				item.checked = linkMode;
				item.updated = true;
			}
		}
	}

	public abstract void refreshList();

	/**
	 * Deletes selectedItem, the row whose swipe popup was tapped (DismissClickListener).
	 */
	public abstract void scaleImage();

	/**
	 * Ids 0 and 1 pass linkItem's url to onStateChanged as a new tab, 0 also as a new window, so
	 * linkItem must be set first. With BaseActivity's onStateChanged, id 0 then brings up
	 * GoBrowser and id 1 does not. Other ids fall through to BaseActivity, which returns false.
	 */
	@Override
	public boolean onOptionSelected(int featureId)
	{
		switch (featureId)
		{
		case 0:
			onStateChanged(linkItem.url, true, true, 0, false);
			return true;
		case 1:
			onStateChanged(linkItem.url, true, false, 0, false);
			return true;
		default:
			break;
		}

		return super.onOptionSelected(featureId);
	}

	/**
	 * Same effect as updateProgress(0).
	 */
	protected void resetProgress()
	{
		progress = 0;
		titleLayout.setBadgeCount(progress);
	}

	/**
	 * Returns to mode 1 without animating rows or telling the title bar, unlike
	 * setEditMode(false); either list may be null.
	 */
	protected void resetItems()
	{
		mode = 1;
		if (firstItems != null)
		{
			for (int i = 0, size2 = firstItems.size(); i < size2; i++)
			{
				AListTest$BaseItem item = (AListTest$BaseItem) firstItems.get(i);
				item.marked = false;
				item.checked = false;
				item.updated = false;
			}
		}

		if (secondItems != null)
		{
			for (int i = 0, size2 = secondItems.size(); i < size2; i++)
			{
				AListTest$BaseItem item = (AListTest$BaseItem) secondItems.get(i);
				item.marked = false;
				item.checked = false;
				item.updated = false;
			}
		}
	}

	public void reset()
	{
		resetItems();
	}

	/**
	 * Back on the second page returns to the first and is consumed; on the first page it gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (showPreviousList())
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}



}
