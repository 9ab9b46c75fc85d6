package com.pellanex.xbrowser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager$RSSItem;
import com.alnora.gobrowser.webpage.UserInfo$ThemeSetting;

/**
 * There are always five groups, one per entry of feeds. Child rows are drawn only once feeds has
 * been loaded.
 */
public class RssActivity$MyExpandableListAdapter extends BaseExpandableListAdapter {
	String[] groupNames;
	/**
	 * These icon arrays are indexed by group position, so each must hold at least getGroupCount()
	 * entries.
	 */
	int[] expandedIcons = { 2130837690, 2130837693, 2130837686, 2130837688,
			2130837681 };
	int[] collapsedIcons = { 2130837689, 2130837692, 2130837685, 2130837687,
			2130837680 };

	final RssActivity activity;

	public RssActivity$MyExpandableListAdapter(RssActivity paramRssActivity) {
		// rssgroupnames must have at least five entries, since getGroupView indexes it by group
		// position.
		this.groupNames = paramRssActivity.getResources().getStringArray(
				R.array.rssgroupnames);

		this.activity = paramRssActivity;
	}

	public void onFeedChanged(int paramInt) {
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reports that not all items are enabled while there are no feeds.
		return RssActivity.getFeeds(this.activity) != null;
	}

	@Override
	public Object getChild(int paramInt1, int paramInt2) {
		if (RssActivity.getFeeds(this.activity) != null)
			return RssActivity.getFeeds(this.activity)[paramInt1]
					.getItem(paramInt2);
		return null;
	}

	@Override
	public long getChildId(int paramInt1, int paramInt2) {
		// Ids are unique only within a group, even though hasStableIds() returns true.
		return paramInt2;
	}

	@Override
	public View getChildView(int paramInt1, int paramInt2,
			boolean paramBoolean, View paramView, ViewGroup paramViewGroup) {
		View localView;
		// A null return happens only when feeds is null, and then getChildrenCount is already
		// zero.
		if (RssActivity.getFeeds(this.activity) != null) {
			localView = paramView == null ? this.activity.inflater.inflate(R.layout.rss_feeditem, paramViewGroup, false)
					: paramView;
			ImageView localImageView = (ImageView) localView.findViewById(
					R.id.icon);
			View localView3 = localView.findViewById(R.id.screen);
			TextView localTextView1
			= (TextView) localView.findViewById(R.id.title);
			RSSFeedManager$RSSItem localRSSItem = RssActivity.getFeeds(this.activity)[paramInt1]
					.getItem(paramInt2);
			// A null item leaves the inflated or recycled row unfilled.
			if (localRSSItem != null) {
				localTextView1.setText(localRSSItem.title);
				TextView localTextView2 = (TextView) localView.findViewById(R.id.link);
				localTextView2.setText(RssActivity.getFeeds(this.activity)[paramInt1].getItem(paramInt2).link);
				// An expanded (read) row gets full colours and shows its content and divider.
				if (RssActivity.getFeeds(this.activity)[paramInt1].getItem(paramInt2).read) {
					localView3.setBackgroundDrawable(null);
					localTextView1.setTextColor(UserInfo$ThemeSetting.bkColor);
					localTextView2.setTextColor(UserInfo$ThemeSetting.bkColor);
					localImageView.setAlpha(255);
				} else {
					localView3.setBackgroundResource(R.drawable.middle_line);
					// Items already opened are drawn dimmed
					if (RssActivity.getFeeds(this.activity)[paramInt1].getFlag(paramInt2) == 1) {
						localTextView1.setTextColor(-4868683);
						localTextView2.setTextColor(-2135575115);
						localImageView.setAlpha(128);
					} else {
						localTextView1.setTextColor(-16777216);
						localTextView2.setTextColor(Integer.MIN_VALUE);
						localImageView.setAlpha(255);
					}
				}
				View localView4
				= localView.findViewById(R.id.divider);
				TextView localTextView3 = (TextView) localView.findViewById(R.id.share);
				// Touches on the share label go to RssActivity.onTouch.
				localTextView3.setOnTouchListener(this.activity);
				TextView localTextView4 = (TextView) localView.findViewById(R.id.content);
				localTextView4.setLineSpacing(0.0F, 1.2F);
				localTextView4.setText(RssActivity.getFeeds(this.activity)[paramInt1].getItem(paramInt2).author);
				// 0 is VISIBLE and 8 is GONE.
				localTextView4.setVisibility(RssActivity.getFeeds(this.activity)[paramInt1].getItem(paramInt2).read ? 0 : 8);
				localView4.setVisibility(RssActivity.getFeeds(this.activity)[paramInt1].getItem(paramInt2).read ? 0 : 8);
			}
		} else {
			localView = null;
		}

		return localView;
	}

	@Override
	public int getChildrenCount(int paramInt) {
		// The last group holds five items, the others ten
		return this.activity.loading ? 0 : RssActivity.getFeeds(this.activity) != null ? paramInt == 4 ? 5 : 10 : 0;
	}

	@Override
	public Object getGroup(int paramInt) {
		return RssActivity.getFeeds(this.activity)[paramInt];
	}

	@Override
	public int getGroupCount() {
		return 5;
	}

	@Override
	public long getGroupId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is never reused.
		View localView1 = this.activity.getLayoutInflater().inflate(
				R.layout.rss_feedgroup, null, false);
		((ImageView) localView1.findViewById(R.id.icon)).setImageResource(
				isExpanded ? expandedIcons[position] : collapsedIcons[position]);
		TextView localTextView1 = (TextView)localView1.findViewById(R.id.text1);
		localTextView1.setText(groupNames[position]);
		TextView localTextView2 = (TextView)localView1.findViewById(R.id.text2);
		if (RssActivity.getFeeds(this.activity) != null) {
			localTextView2.setText(position == 4 ? "(5)" : "(10)");
			if (isExpanded) {
				localTextView1.setTextColor(-16777216);
				localTextView2.setTextColor(-16777216);
			} else {
				localTextView1.setTextColor(-7039852);
				localTextView2.setTextColor(-7039852);
			}
		} else {
			// "(0/0)" marks groups before any feeds have been loaded.
			localTextView2.setText("(0/0)");
			localTextView1.setTextColor(-7039852);
			localTextView2.setTextColor(-7039852);
		}
		((ImageView) localView1.findViewById(R.id.expand)).setImageResource(
				isExpanded ? R.drawable.ic_arrow_down
						: R.drawable.ic_menu_expand);
		return localView1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int paramInt1, int paramInt2) {
		return true;
	}
}
