package unnamed;

import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager;

public class RssFetchThread extends Thread {

	final RSSFeedManager manager;

	private RssFetchThread(RSSFeedManager manager) {
		this.manager = manager;
	}
	
	public RssFetchThread(RSSFeedManager manager, ManagerCallback object) {
		this(manager);
	}

	@Override
    public void run() {
        // The static feeds field is updated before the listener is told, so the listener gets the
        // new list. With no listener, nobody is notified.
        if (this.manager.updateFeeds()) {
        	RSSFeedManager.feeds = this.manager.getFeeds();
            if (RSSFeedManager.getListener(this.manager) != null) {
            	RSSFeedManager.getListener(this.manager).onFeedsChanged(RSSFeedManager.feeds);
            }
        } else if (RSSFeedManager.getListener(this.manager) != null) {
        	RSSFeedManager.getListener(this.manager).onFeedsUnchanged();
        }

    }
}
