/*
 * Shows five fixed RSS groups in an expandable list, reading the feed array afresh from
 * RssActivity.getFeeds on every call rather than keeping its own copy. When that array is null, or
 * the activity's loading flag is set, groups report no children and headers show "(0/0)". A child
 * row's look depends on two pieces of per-item state that RssActivity.onChildClick sets. The
 * item's read field makes the row expanded, with the author text and divider visible. Flag value 1
 * marks an item that was opened before and now draws it dimmed.
 */
package com.pellanex.xbrowser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager$RSSItem;
import com.alnora.gobrowser.webpage.UserInfo$ThemeSetting;

public class RssActivity$MyExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Group titles from the rssgroupnames string array, indexed by group position in getGroupView.
	 */
	String[] groupNames;
	/**
	 * Header icon for each of the five group positions while the group is expanded.
	 */
	int[] expandedIcons = { 2130837690, 2130837693, 2130837686, 2130837688,
			2130837681 };
	/**
	 * Header icon for each group position while the group is collapsed, in the same order as
	 * expandedIcons.
	 */
	int[] collapsedIcons = { 2130837689, 2130837692, 2130837685, 2130837687,
			2130837680 };

	final RssActivity activity;

	public RssActivity$MyExpandableListAdapter(RssActivity rssActivity) {
		this.groupNames = rssActivity.getResources().getStringArray(
				R.array.rssgroupnames);

		this.activity = rssActivity;
	}

	/**
	 * The position is ignored and the whole list is redrawn, which re-runs getChildView for every
	 * visible row.
	 */
	public void onFeedChanged(int groupPosition) {
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Rows count as enabled only once a feed array has arrived.
		return RssActivity.getFeeds(this.activity) != null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (RssActivity.getFeeds(this.activity) != null)
			return RssActivity.getFeeds(this.activity)[groupPosition]
					.getItem(childPosition);
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is unique only within its group, which is all an expandable list needs;
		// hasStableIds relies on positions staying fixed.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row;
		if (RssActivity.getFeeds(this.activity) != null) {
			// A recycled row is reused as is, so every field below must be reset on each call or
			// it keeps the previous item's text and colours.
			row = convertView == null ? this.activity.inflater.inflate(R.layout.rss_feeditem, parent, false)
					: convertView;
			ImageView iconView = (ImageView) row.findViewById(
					R.id.icon);
			View screenView = row.findViewById(R.id.screen);
			TextView titleView
			= (TextView) row.findViewById(R.id.title);
			RSSFeedManager$RSSItem item = RssActivity.getFeeds(this.activity)[groupPosition]
					.getItem(childPosition);
			if (item != null) {
				titleView.setText(item.title);
				TextView linkView = (TextView) row.findViewById(R.id.link);
				linkView.setText(RssActivity.getFeeds(this.activity)[groupPosition].getItem(childPosition).link);
				// The read field stands for the expanded state. onChildClick sets it true on
				// exactly one item of the group and false on the rest.
				if (RssActivity.getFeeds(this.activity)[groupPosition].getItem(childPosition).read) {
					screenView.setBackgroundDrawable(null);
					titleView.setTextColor(UserInfo$ThemeSetting.bkColor);
					linkView.setTextColor(UserInfo$ThemeSetting.bkColor);
					iconView.setAlpha(255);
				} else {
					screenView.setBackgroundResource(R.drawable.middle_line);
					// Items already opened are drawn dimmed
					if (RssActivity.getFeeds(this.activity)[groupPosition].getFlag(childPosition) == 1) {
						titleView.setTextColor(-4868683);
						linkView.setTextColor(-2135575115);
						iconView.setAlpha(128);
					} else {
						titleView.setTextColor(-16777216);
						linkView.setTextColor(Integer.MIN_VALUE);
						iconView.setAlpha(255);
					}
				}
				View dividerView
				= row.findViewById(R.id.divider);
				TextView shareView = (TextView) row.findViewById(R.id.share);
				shareView.setOnTouchListener(this.activity);
				TextView contentView = (TextView) row.findViewById(R.id.content);
				contentView.setLineSpacing(0.0F, 1.2F);
				contentView.setText(RssActivity.getFeeds(this.activity)[groupPosition].getItem(childPosition).author);
				// 0 is View.VISIBLE and 8 is View.GONE, so the author text and divider show only
				// on the expanded item. onChildClick reads this visibility to decide whether a
				// click expands or collapses.
				contentView.setVisibility(RssActivity.getFeeds(this.activity)[groupPosition].getItem(childPosition).read ? 0 : 8);
				dividerView.setVisibility(RssActivity.getFeeds(this.activity)[groupPosition].getItem(childPosition).read ? 0 : 8);
			}
		} else {
			row = null;
		}

		return row;
	}

	/**
	 * A pending fetch hides all children even if older feeds are still held. The count is fixed
	 * rather than taken from the feed's getItemCount, and getChildView skips items that come back
	 * null.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// The last group holds five items, the others ten
		return this.activity.loading ? 0 : RssActivity.getFeeds(this.activity) != null ? groupPosition == 4 ? 5 : 10 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return RssActivity.getFeeds(this.activity)[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// Fixed at five, so headers are drawn before any feed arrives; the icon arrays hold
		// exactly five entries each.
		return 5;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is not reused.
		View row = this.activity.getLayoutInflater().inflate(
				R.layout.rss_feedgroup, null, false);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(
				isExpanded ? expandedIcons[position] : collapsedIcons[position]);
		TextView nameView = (TextView)row.findViewById(R.id.text1);
		nameView.setText(groupNames[position]);
		TextView countView = (TextView)row.findViewById(R.id.text2);
		if (RssActivity.getFeeds(this.activity) != null) {
			// These labels mirror the fixed counts in getChildrenCount. For example, group 4 shows
			// "(5)" and every other group shows "(10)".
			countView.setText(position == 4 ? "(5)" : "(10)");
			if (isExpanded) {
				nameView.setTextColor(-16777216);
				countView.setTextColor(-16777216);
			} else {
				nameView.setTextColor(-7039852);
				countView.setTextColor(-7039852);
			}
		} else {
			countView.setText("(0/0)");
			nameView.setTextColor(-7039852);
			countView.setTextColor(-7039852);
		}
		((ImageView) row.findViewById(R.id.expand)).setImageResource(
				isExpanded ? R.drawable.ic_arrow_down
						: R.drawable.ic_menu_expand);
		return row;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids are positions and child ids are positions within the group, so both stay fixed
		// while the list is shown.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
