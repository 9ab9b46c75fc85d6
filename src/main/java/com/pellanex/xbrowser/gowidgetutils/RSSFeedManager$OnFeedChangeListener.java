/*
 * Callback for a feed change: either a failure or the loaded feeds.
 */
package com.pellanex.xbrowser.gowidgetutils;

public interface RSSFeedManager$OnFeedChangeListener {
	
	void onFeedChangeFailed();
	void onFeedsLoaded(RSSFeed[] feeds);
}
