/*
 * Holds the arguments of one page load so the load can run later as a Runnable. When run, it first
 * records them as a new UploadCallback in the host's pendingRequest, then passes the same values
 * to the host's loadPage.
 */
package unnamed;

/***
	Runnable that records a page request and starts loading it
 */
class DeferredLoad implements Runnable
{
    final PageController2 host;
    final String url;
    final String title;
    final int position;
    final boolean reload;
    final boolean history;
    final boolean newTab;

    DeferredLoad(final PageController2 pageController, final String url, final String title, final int pos, final boolean reload, final boolean history, final boolean newTab)
    {
    	this.host = pageController;
    	this.url = url;
		this.title = title;
		this.position = pos;
		this.reload = reload;
		this.history = history;
		this.newTab = newTab;
    }

    @Override
	public void run()
    {
    	this.host.pendingRequest = new UploadCallback(this.url, this.title, this.position, this.reload, this.history, this.newTab);
    	this.host.loadPage(this.url, this.title, this.position, this.reload, this.history, this.newTab);
    }
}
