/*
 * Background thread that asks the RSS manager to update its feeds. On success it stores the feeds
 * in the shared static feeds field and passes them to the listener; on failure it reports the
 * failure. The listener runs on this thread and is skipped when none is set.
 */
package unnamed;

import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager;

public class RssFetchThread extends Thread {

	final RSSFeedManager manager;

	public RssFetchThread(RSSFeedManager manager) {
		this.manager = manager;
	}

	@Override
    public void run() {
        if (this.manager.updateFeeds()) {
        	RSSFeedManager.feeds = this.manager.getFeeds();
            if (RSSFeedManager.getListener(this.manager) != null) {
            	RSSFeedManager.getListener(this.manager).onFeedsLoaded(RSSFeedManager.feeds);
            }
        } else if (RSSFeedManager.getListener(this.manager) != null) {
        	RSSFeedManager.getListener(this.manager).onFeedChangeFailed();
        }

    }
}
