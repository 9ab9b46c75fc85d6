/*
 * Shows the history lists on AListTest's two-page list. onCreate fills page 0 from the time range
 * at scale index 0 and page 1 from recentItems, each with a placeholder item at index 0 for the
 * header row, then wires the adapters and click listeners. Moving the TimeScaleView calls
 * onRangeChanged, which rebuilds page 0 only when the earlier bound changes. Check mode is toggled
 * by setMode(101), which the Back key and loadItems also call. The count of marked rows drives
 * onProgressChanged, which confirms through HistoryDeleteConfirmListener, and single deletes reuse
 * that listener. setItemFlag keeps the bookmark star consistent across both pages and
 * BrowserDatabase's lists.
 */
package com.pellanex.xbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pellanex.xbrowser.ui.DialogHelper;
import com.pellanex.xbrowser.ui.TimeScaleView;

import java.util.ArrayList;

import unnamed.BrowserDatabase;
import unnamed.HistoryAdapter;
import unnamed.HistoryDeleteConfirmListener;
import unnamed.HistoryItemClickListener;
import unnamed.HistoryItemLongClickListener;
import unnamed.HistoryListItemClickListener;
import unnamed.HistoryViewHolder;
import unnamed.MenuView;
import unnamed.SelectionCallback2;
import unnamed.WebTextUtils;

/**
 * History screen with two list pages. Page 0 lists BrowserDatabase.historyItems inside the time
 * range picked on the TimeScaleView, page 1 lists BrowserDatabase.recentItems. Position 0 of each
 * list is the header row, which switches to the other page. Mode 2 is the check state for
 * deleting several entries, entered and left through setMode(101).
 */
public class HistoryActivity extends AListTest implements TimeScaleView.OnScaleChangeListener, SelectionCallback2
{
	/**
	 * One visit. The objects of historyItems are listed on page 0 as they are; recentItems holds
	 * copies. id is the row id in the history table, or 0 while unsaved. checked2 tells whether
	 * the url is bookmarked, and hidden marks a typed query rather than a visited page.
	 */
	public static class HistoryItem extends AListTest$BaseItem
	{
		public int id;
		public long time;
		public String dateLabel;
		public boolean hidden;
		public boolean checked2;
	}

	private LayoutInflater inflater;
	private View thumbnailHeader;
	private View listHeader;
	/**
	 * The list_item_indent dimension in pixels, read once in onCreate and handed out through
	 * getHeaderPadding.
	 */
	private int headerPadding;
	/**
	 * One listener shared by every row, handed out through getButtonListener.
	 */
	private View.OnClickListener buttonListener = new HistoryItemClickListener(this);
	private TimeScaleView timeScale;
	/**
	 * Earlier bound of page 0's range as TimeScaleView reports it, -1 for no bound.
	 */
	private long rangeTo;

	public static View getThumbnailHeader(HistoryActivity activity) {
		return activity.thumbnailHeader;
	}

	public static View setThumbnailHeader(HistoryActivity activity, View view) {
		activity.thumbnailHeader = view;
		return view;
	}

	public static View getListHeader(HistoryActivity activity) {
		return activity.listHeader;
	}

	public static View setListHeader(HistoryActivity activity, View view) {
		activity.listHeader = view;
		return view;
	}

	public static LayoutInflater getInflater(HistoryActivity activity) {
		return activity.inflater;
	}

	public static int getHeaderPadding(HistoryActivity activity) {
		return activity.headerPadding;
	}

	public static View.OnClickListener getButtonListener(HistoryActivity activity) {
		return activity.buttonListener;
	}

	/**
	 * Sets the bookmark flag of every entry with this url, in both pages and in the database's
	 * lists, and redraws the rows.
	 */
	public static void setItemFlag(HistoryActivity activity, String url, Boolean flag) {
		// url must not be null, because equalsIgnoreCase is called on it, and flag must not be
		// null. The header placeholders have a null url, which equalsIgnoreCase never matches, so
		// they are skipped.
		ArrayList[] lists = { activity.firstItems, activity.secondItems, BrowserDatabase.historyItems, BrowserDatabase.recentItems };
		for (int i = 0; i < lists.length; i++) {
			for (int j = 0, size = lists[i].size(); j < size; j++) {
				HistoryItem item = (HistoryItem) lists[i].get(j);
				if (url.equalsIgnoreCase(item.url))
					item.checked2 = flag.booleanValue();
			}
		}
		// Both adapters redraw, because either page may show the url.
		activity.firstAdapter.notifyDataSetChanged();
		activity.secondAdapter.notifyDataSetChanged();
	}

	/**
	 * In mode 2 the check icon shows the mark. The star shows whether the url is bookmarked.
	 * Entries added this session have no date label yet, so it is made from their time.
	 */
	public static void bindItem(HistoryActivity activity, HistoryItem item, HistoryViewHolder holder) {
		// checked turns on the icon for check mode, and marked picks the selected or unselected
		// image.
		if (item.checked) {
			holder.favicon.setVisibility(View.VISIBLE);
			holder.favicon.setImageResource(item.marked ? R.drawable.list_selected : R.drawable.list_unselected);
		} else {
			holder.favicon.setVisibility(View.GONE);
		}
		holder.thumbnail.setImageResource(item.checked2 ? R.drawable.menu_bookmark : R.drawable.menu_addtobm);
		// An entry with a null or empty title shows its url in the title line.
		holder.titleView.setText((item.title == null || item.title.length() == 0) ? item.url : item.title);
		holder.urlView.setText(item.url);
		holder.timeView.setText(item.dateLabel != null ? item.dateLabel : WebTextUtils.formatTime(item.time));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.history_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		headerPadding = getResources().getDimensionPixelOffset(R.dimen.list_item_indent);

		timeScale = (TimeScaleView) findViewById(R.id.time_scale);
		// The list starts with the range of scale index 0.
		long[] range = timeScale.getRangeForIndex(0);
		firstItems = new ArrayList();
		secondItems = new ArrayList();
		fillRange(range[0], range[1]);
		// A placeholder for the header row, so that real entries start at position 1 as on page 0.
		secondItems.add(new HistoryItem());
		secondItems.addAll(BrowserDatabase.recentItems);
		currentItems = firstItems;
		// The listener is set after fillRange has stored rangeTo, so the first report of this same
		// range returns early instead of rebuilding.
		timeScale.setOnScaleChangeListener(this);

		firstAdapter = new HistoryAdapter(this, 1);
		secondAdapter = new HistoryAdapter(this, 2);
		currentAdapter = firstAdapter;
		firstListView.setAdapter(firstAdapter);
		secondListView.setAdapter(secondAdapter);
		HistoryListItemClickListener clickListener = new HistoryListItemClickListener(this);
		HistoryItemLongClickListener longClickListener = new HistoryItemLongClickListener(this);
		firstListView.setOnItemClickListener(clickListener);
		secondListView.setOnItemClickListener(clickListener);
		firstListView.setOnItemLongClickListener(longClickListener);
		secondListView.setOnItemLongClickListener(longClickListener);
		menuController = new MenuView(this, findViewById(R.id.menubar), 3, this);
	}

	/**
	 * Rebuilds page 0 from the non-hidden entries of historyItems whose time lies in the range,
	 * keeping the header placeholder at index 0. Entries leaving the page lose their mark, so a
	 * delete only reaches rows that are shown; entries joining it follow the check mode.
	 */
	private void fillRange(long from, long to) {
		rangeTo = to;
		// Every row of the old page is unmarked, not only the rows that leave it.
		for (int i = 0, size = firstItems.size(); i < size; i++)
			((HistoryItem) firstItems.get(i)).marked = false;
		firstItems.clear();
		firstItems.add(new HistoryItem());
		for (int i = 0, size = BrowserDatabase.historyItems.size(); i < size; i++) {
			HistoryItem item = (HistoryItem) BrowserDatabase.historyItems.get(i);
			// from is the later bound and to the earlier one. For example, with from 2000 and to
			// 1000, an entry at 1500 is listed and one at 2500 is not. A to of -1 lists every
			// entry that is not hidden.
			if (!item.hidden && (to == -1 || (item.time >= to && item.time <= from))) {
				// New rows show the check icon only while check mode is on.
				item.checked = (mode == 2);
				firstItems.add(item);
			}
		}
	}

	/**
	 * TimeScaleView reports its range on every idle redraw. Each index has its own earlier bound,
	 * so the list is rebuilt only when that bound changes.
	 */
	@Override
	public void onRangeChanged(long time0, long time1) {
		// An equal earlier bound means the same range, so no rebuild is needed.
		if (time1 == rangeTo)
			return;
		fillRange(time0, time1);
		firstAdapter.notifyDataSetChanged();
		// fillRange has unmarked every row, so the count of marked rows restarts at 0.
		if (mode == 2)
			updateProgress(0);
	}

	@Override
	public boolean showNextList() {
		boolean moved = super.showNextList();
		// The time scale only filters page 0, so it hides on page 1 and shows again on the way
		// back.
		if (moved)
			timeScale.setVisibility(View.GONE);
		return moved;
	}

	@Override
	public boolean showPreviousList() {
		boolean moved = super.showPreviousList();
		if (moved)
			timeScale.setVisibility(View.VISIBLE);
		return moved;
	}

	@Override
	protected boolean isSelectable(int position) {
		// Position 0 is the header row, which switches pages instead of being selected.
		return position != 0;
	}

	@Override
	protected int getTitleResId() {
		return R.string.menu_history;
	}

	@Override
	protected void loadItems(int page) {
		// Toggles check mode via setMode(101), whichever page is passed.
		setMode(101);
	}

	/**
	 * Row 0 is not counted.
	 */
	@Override
	protected int getProgressMax() {
		// For example, the header plus 5 entries gives 5.
		return currentItems.size() - 1;
	}

	@Override
	protected void bindViewHolder(AListTest$BaseItem item, AListTest$BaseViewHolder holder) {
		bindItem(this, (HistoryItem) item, (HistoryViewHolder) holder);
	}

	@Override
	protected void onProgressChanged(int progress) {
		// progress is the number of marked rows. With none, a toast is shown instead of the confirm
		// dialog.
		if (progress > 0) {
			String message = getString(R.string.delete_count_title, Integer.valueOf(progress));
			DialogHelper.showConfirmDialog(this, getString(R.string.delete_confirm_title), message, android.R.string.ok, new HistoryDeleteConfirmListener(this));
		} else {
			Toast.makeText(this, getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called after entries were deleted: the badge restarts at 0, and the actions hide once only
	 * row 0 is left.
	 */
	@Override
	public void refreshList() {
		resetProgress();
		if (currentItems.size() <= 1)
			titleLayout.hideActionPanel();
	}

	/**
	 * Deletes one entry through the same path as the confirmed multiple delete.
	 */
	private void deleteItem(AListTest$BaseItem item) {
		// The listener is called directly, so a single delete shows no confirm dialog.
		item.marked = true;
		new HistoryDeleteConfirmListener(this).onButtonClick(-1, null);
	}

	@Override
	public void scaleImage() {
		deleteItem(selectedItem);
	}

	/**
	 * Long-press menu on linkItem. 0 and 1 open it, as AListTest does.
	 */
	@Override
	public boolean onOptionSelected(int menuid) {
		switch (menuid) {
		case 4:
			// Opens the bookmark editor prefilled with the entry's title and url.
			Intent intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("reqType", 2);
			intent.putExtra("title", R.string.title_add_bookmark);
			intent.putExtra("text", getResources().getStringArray(R.array.bookmark_edit_labels));
			intent.putExtra("edit", new String[] { linkItem.title, linkItem.url });
			startActivity(intent);
			return true;
		case 6:
			deleteItem(linkItem);
			return true;
		case 7:
			DialogHelper.shareText(this, linkItem.title, linkItem.url);
			return true;
		case 28:
			// addShortcut returning false shows the toast for a full shortcut list.
			showToastResId(BrowserDatabase.addShortcut(linkItem.url) ? R.string.shortcut_added : R.string.shortcuts_full);
			return true;
		default:
			return super.onOptionSelected(menuid);
		}
	}

	/**
	 * 101 toggles mode 2, as on the bookmark screen.
	 */
	@Override
	public void setMode(int command) {
		if (command != 101)
			return;
		// Leaving check mode hides the actions, clears every mark and resets the count to 0.
		if (mode == 2) {
			titleLayout.hideActionPanel();
			clearMarks();
			menuController.setEditMode(false);
			setEditMode(false);
			setTitleMode(false);
			updateProgress(0);
		} else {
			// The action panel shows only if the page has at least one real entry. With the header
			// row alone (size 1) it stays hidden.
			if (currentItems.size() > 1)
				titleLayout.showActionPanel();
			menuController.setEditMode(true);
			setEditMode(true);
			setTitleMode(true);
		}
	}

	@Override
	public int[] getItems() {
		return null;
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in mode 2 leaves check mode instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mode == 2) {
			setMode(101);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
