/*
 * Shows a rotating RSS strip. Construction reads the feed names, builds one animation pair per two
 * ids in animationIds, asks RSSFeedManager to fetch the feeds, and applies the theme colours and
 * background. The first layout binds the header and title views and sends message 1 to the handler
 * after 8 seconds. The click listener, the animation listener and the handler each receive this
 * layout. The static accessors expose the current item, views, flippers, random source, feed data
 * and handler to code outside the class.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidgetutils.RSSFeed;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager$OnFeedChangeListener;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager$RSSItem;

import java.util.Random;

import unnamed.RssAnimationListener;
import unnamed.RssClickListener;
import unnamed.RssLayoutAnimations;
import unnamed.RssRefreshHandler;
import unnamed.ThemeManager;

public class WidgetRssLayout extends RelativeLayout implements GoWidgetInterface, RSSFeedManager$OnFeedChangeListener {
	private RSSFeedManager feedManager;
	private String[] feedNames;
	private TextView headerView;
	private TextView titleView;
	
	private RSSFeedManager$RSSItem currentItem;
	/**
	 * One slot per (in, out) pair, five for the ten ids. The static array is already initialised
	 * before any instance field initializer runs.
	 */
	private RssLayoutAnimations[] flippers = new RssLayoutAnimations[animationIds.length / 2];

	private boolean needsInit = true;
	// Pairs of (in, out) animation resources
	private static final int[] animationIds = {
		2130968576
		, 2130968577
		, 2130968583
		, 2130968584
		, 2130968589
		, 2130968590
		, 2130968585
		, 2130968586
		, 2130968587
		, 2130968588
	};

	private OnClickListener clickListener = new RssClickListener(this);
	private Animation.AnimationListener animationListener = new RssAnimationListener(this);
	
	private int titleColor;
	private int infoColor;
	private Drawable background;
	private Random random = new Random();
	private Handler handler = new RssRefreshHandler(this);
	/**
	 * show clears this flag and hide sets it.
	 */
	private boolean feedActive = true;
	
	private void setupFeeds(Context context) {
		setClickable(true);
		// The shared name table is filled before the manager is obtained and asked to fetch.
		feedNames = context.getResources().getStringArray(R.array.rss_feed_names);
		RSSFeedManager.names = feedNames;
		createFlippers(context);
		feedManager = RSSFeedManager.getInstance(context);
		feedManager.fetchFeeds(null, true);
		this.setOnClickListener(clickListener);
		
		titleColor = ThemeManager.getInstance().getColor("aa_rss_title_color", R.color.aa_rss_title_color);
		infoColor = ThemeManager.getInstance().getColor("aa_rss_info_color", R.color.aa_rss_info_color);
		background = ThemeManager.getInstance().getDrawable("rss_bg", 2130837682);
		this.setBackgroundDrawable(background);
	}
	

	public WidgetRssLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFeeds(context);
	}
	
	public WidgetRssLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFeeds(context);
	}
	
	public WidgetRssLayout(Context context) {
		super(context);
		setupFeeds(context);
	}
	
	@Override
	public void show() {
		feedActive = false;
	}
	
	@Override
	public void hide() {
		feedActive = true;
	}

	@Override
	public void setActionHandler(BrowserActionInterface browserActions) {
	}
	
	/**
	 * Pair i uses ids 2i and 2i + 1. Only the outgoing animation gets the listener, and
	 * setDuration makes both run 500 ms whatever their resources specify.
	 */
	private void createFlippers(Context context) {
		for (int i=0; i < flippers.length; ++i) {
			Animation inAnim = AnimationUtils.loadAnimation(context, animationIds[i * 2]);
			Animation outAnim = AnimationUtils.loadAnimation(context, animationIds[i * 2 + 1]);
			outAnim.setAnimationListener(animationListener);
			inAnim.setDuration(500);
			outAnim.setDuration(500);
			flippers[i] = new RssLayoutAnimations(this, inAnim, outAnim);
		}
	}
	
	@Override
	public void onFeedChangeFailed() {
		
	}

	@Override
	public void onFeedsLoaded(RSSFeed[] feeds) {
		
	}
	
	


	@Override
	public boolean handleKey(int keyCode, KeyEvent event) {
		return false;
	}
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs once, when the children exist: title and titleView are the same view. It colours
		// the title and header, sets the header text, and starts the cycle with message 1 after
		// 8000 ms.
		if (needsInit) {
			needsInit = false;
			TextView title = (TextView)findViewById(R.id.feed_title);
			title.setTextColor(titleColor);
			headerView = (TextView)findViewById(R.id.feed_header);
			headerView.setText(R.string.rss_header);
			titleView = (TextView)findViewById(R.id.feed_title);
			headerView.setTextColor(infoColor);
			handler.sendEmptyMessageDelayed(1, 8000);
		}
	}
	
	public static RSSFeedManager$RSSItem getCurrentItem(WidgetRssLayout layout) {
		return layout.currentItem;
	}
	
	public static RSSFeedManager$RSSItem setCurrentItem(WidgetRssLayout layout, RSSFeedManager$RSSItem item) {
		return layout.currentItem = item;
	}
	
	public static RssLayoutAnimations[] getFlippers(WidgetRssLayout layout) {
		return layout.flippers;
	}
	
	public static TextView getHeaderView(WidgetRssLayout layout) {
		return layout.headerView;
	}
	
	public static boolean isFeedActive(WidgetRssLayout layout) {
		return layout.feedActive;
	}
	
	public static Random getRandom(WidgetRssLayout layout) {
		return layout.random;
	}
	
	public static RSSFeedManager getFeedManager(WidgetRssLayout layout) {
		return layout.feedManager;
	}
	
	public static String[] getFeedNames(WidgetRssLayout layout) {
		return layout.feedNames;
	}
	
	public static TextView getTitleView(WidgetRssLayout layout) {
		return layout.titleView;
	}
	
	public static Handler getHandler(WidgetRssLayout layout) {
		return layout.handler;
	}
	
}
