/*
 * Captures a full set of page-load arguments so the call to PageLoader4.loadPage can be posted and
 * made later, on whichever thread runs it.
 */
package unnamed;

/**
 * Runnable that passes its stored arguments to loadPage when run.
 */
class DeferredCallRunnable implements Runnable {
	final PageLoader4 host;
    final String url;
    final String title;
    final int urlType;
    final boolean isSsl;
    final boolean isHidden;
    final boolean isLanding;

	DeferredCallRunnable(PageLoader4 host, String url, String title, int urlType,
			boolean isSsl, boolean isHidden, boolean isLanding) {
    	this.host = host;
        this.url = url;
        this.title = title;
        this.urlType = urlType;
        this.isSsl = isSsl;
        this.isHidden = isHidden;
        this.isLanding = isLanding;
    }

    /**
     * Arguments are fixed at construction, so the call sees the values as they were then.
     */
    public void run() {
    	host.loadPage(url, title, urlType, isSsl, isHidden, isLanding);
    }
}
