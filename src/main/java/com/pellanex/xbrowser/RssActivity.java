/*
 * Fetches RSS feeds through RSSFeedManager, keeps the resulting array in feeds and shows it
 * through RssActivity$MyExpandableListAdapter. refreshFeeds raises the loading flag, empties the
 * list and asks the manager to fetch. The manager reports back through onFeedsLoaded or
 * onFeedChangeFailed, which post message 1 or 2 to an RssHandler. Clicking a child expands it and
 * collapses the others in its group. Touching a row's share view sends the last expanded item's
 * description to onStateChanged. Static accessors let the adapter and handler reach the private
 * state.
 */
package com.pellanex.xbrowser;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellanex.xbrowser.gowidgetutils.RSSFeed;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager$OnFeedChangeListener;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager$RSSItem;

import unnamed.AppConfig;
import unnamed.MenuView;
import unnamed.RssHandler;
import unnamed.SelectionCallback2;
import unnamed.ThemeManager;

public class RssActivity extends BaseActivity implements
		View.OnTouchListener,
		ExpandableListView.OnChildClickListener,
		RSSFeedManager$OnFeedChangeListener,
		SelectionCallback2 {
	private RssActivity$MyExpandableListAdapter adapter;
	PopupWindow popupWindow;
	View popupView;

	public ProgressBar progressBar;
	public boolean loading = false;
	/**
	 * Starts at -1 and is replaced by the "groupposition" intent extra in onCreate; mode 22 resets
	 * it to -1.
	 */
	public int groupPosition = -1;
	/**
	 * Replaced by the "childposition" extra in onCreate. getStringExtra gives null when that extra
	 * is absent, so this can be null rather than "".
	 */
	public String childPosition = "";

	private Drawable menuBackground = null;

	/**
	 * Null before the first result and right after mode 22. The adapter checks for null on most
	 * calls.
	 */
	private RSSFeed[] feeds = null;
	private RSSFeedManager feedManager;
	/**
	 * The item most recently expanded in onChildClick. Collapsing does not clear it, and onTouch
	 * sends its description.
	 */
	private RSSFeedManager$RSSItem selectedItem;
	LayoutInflater inflater;
	public ExpandableListView listView;
	Bitmap expandBitmap;
	Bitmap collapseBitmap;

	private Handler handler = new RssHandler(this);

	/**
	 * Static accessors let the adapter and helper classes read and set private state.
	 */
	public static RSSFeedManager$RSSItem setSelectedItem(
			RssActivity activity, RSSFeedManager$RSSItem item) {
		activity.selectedItem = item;
		return item;
	}

	public static RSSFeed[] getFeeds(RssActivity activity) {
		return activity.feeds;
	}

	public static RssActivity$MyExpandableListAdapter getAdapter(RssActivity activity) {
		return activity.adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.rss_activity;
	}

	@Override
	public void setMode(int mode) {
		// Mode 22 drops the feeds, forwards event 23 to the menu controller, shows the progress
		// bar and refetches with reload true. Mode 23 forwards event 22, hides the bar and fetches
		// with reload false.
		switch (mode) {
		case 22:
			this.feeds = null;
			this.menuController.onEvent(23, 0, 0);
			this.progressBar.setVisibility(View.VISIBLE);
			refreshFeeds(true);
			this.groupPosition = -1;
			break;
		case 23:
			this.menuController.onEvent(22, 0, 0);
			this.progressBar.setVisibility(View.GONE);
			refreshFeeds(false);
			break;
		default:
			break;
		}
	}

	public void refreshFeeds(boolean reload) {
		// loading is set before fetchFeeds runs, so a result that arrives before fetchFeeds
		// returns is still accepted by onFeedsLoaded. Notifying first empties every group while
		// the fetch is pending.
		this.loading = true;
		this.adapter.notifyDataSetChanged();
		this.feedManager.fetchFeeds(this, reload);
	}

	@Override
	public void onFeedsLoaded(RSSFeed[] result) {
		// Results are only taken while a refresh is pending
		if (this.loading)
			this.feeds = result;
		// Message 1 is posted even when the result was dropped because no refresh was pending.
		this.handler.sendEmptyMessage(1);
	}

	@Override
	public int[] getItems() {
		return null;
	}

	@Override
	public void onFeedChangeFailed() {
		// A failed fetch posts message 2 and leaves feeds as it was.
		this.handler.sendEmptyMessage(2);
	}

	@Override
	public void onHide() {}

	@Override
	public void onShow() {}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		TextView textView = (TextView) view.findViewById(R.id.content);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView link = (TextView) view.findViewById(R.id.link);
		View divider = view.findViewById(R.id.divider);
		TextView shareTv = (TextView) view.findViewById(R.id.share);
		ImageView logo = (ImageView) view.findViewById(R.id.icon);
		// A content view that is GONE means the row is collapsed, so the click expands it;
		// otherwise the click collapses it.
		if (textView.getVisibility() == View.GONE) {
			// Expand the clicked item and collapse all others in the group
			this.feeds[groupPosition].setFlag(childPosition, 1);
			// Only the clicked item keeps read true, so at most one item per group is expanded
			// after the redraw.
			for (int i = 0; i < this.feeds[groupPosition].getItemCount(); i++) {
				if (i == childPosition) {
					this.feeds[groupPosition].getItem(i).read = true;
					this.selectedItem = this.feeds[groupPosition].getItem(i);
				} else {
					this.feeds[groupPosition].getItem(i).read = false;
				}
			}
			shareTv.setBackgroundDrawable(null);
			// The expanded state is drawn by the adapter's redraw, not by changing the clicked
			// view directly.
			this.adapter.onFeedChanged(groupPosition);
		} else {
			// The collapse path edits the clicked row in place without notifying the adapter. The
			// flag stays 1, so the next redraw draws the item dimmed.
			logo.setImageResource(R.drawable.fireone);
			logo.setAlpha(127);
			textView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			title.setTextColor(-4868683);
			link.setTextColor(-4868683);
			link.setVisibility(View.VISIBLE);
			this.feeds[groupPosition].getItem(childPosition).read = false;
		}
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.menuController = new MenuView(this, findViewById(R.id.menubar),
				9, this);

		// The skin drawable is used when skinning is on. Otherwise the shared AppConfig drawable
		// is loaded once and reused by later instances.
		if (this.menuBackground == null)
			if (ThemeManager.skinEnabled)
				this.menuBackground = ThemeManager.getInstance().getDrawable(
						"menu_bg", R.drawable.menu_bg);
			else {
				if (AppConfig.menuBackground == null)
					AppConfig.loadDrawable(this, false, R.drawable.menu_bg);
				this.menuBackground = AppConfig.menuBackground;
			}
		findViewById(R.id.screen).setBackgroundDrawable(this.menuBackground);

		Intent intent = getIntent();
		if (intent != null) {
			this.groupPosition = intent.getIntExtra("groupposition", -1);
			this.childPosition = intent.getStringExtra("childposition");
		}

		this.progressBar = ((ProgressBar) findViewById(R.id.loading));

		this.popupView = LayoutInflater.from(this).inflate(
				R.layout.rss_share_popup, null);
		// 470 pixels wide with wrap-content height (-2) and focusable. It has a transparent
		// background and accepts outside touches.
		this.popupWindow = new PopupWindow(this.popupView, 470, -2, true);
		this.popupWindow
				.setBackgroundDrawable(new ColorDrawable(0));
		this.popupWindow.setOutsideTouchable(true);
		this.inflater = getLayoutInflater();
		this.expandBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_arrow_up);
		this.collapseBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_arrow_down);

		// The adapter and feedManager must exist before refreshFeeds, which uses both.
		adapter = new RssActivity$MyExpandableListAdapter(this);
		listView = (ExpandableListView) findViewById(android.R.id.list);
		listView.setOnChildClickListener(this);
		listView.setGroupIndicator(null);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);

		this.feedManager = RSSFeedManager.getInstance(this);
		// loading stays set until RssHandler has shown the result, so the first fetch is kept.
		refreshFeeds(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			refreshFeeds(true);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(0);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touches come from the share views the adapter registers. Down shows the pressed
		// background, and up, cancel or outside clears it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundResource(R.drawable.middle_press);
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundDrawable(null);
			break;
		case MotionEvent.ACTION_UP:
			view.setBackgroundDrawable(null);
			// Only a release with an item already expanded sends that item's description on to
			// onStateChanged.
			if (this.selectedItem != null)
				onStateChanged(this.selectedItem.description, false, true, 0, false);
		case MotionEvent.ACTION_MOVE:
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the view's other handlers still receive
		// it.
		return false;
	}
}
