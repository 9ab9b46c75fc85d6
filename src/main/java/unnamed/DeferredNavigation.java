/*
 * Captures a url, a title, a position and three flags for a later load on a PageController2. run
 * sets the host's pendingRequest to an UploadCallback built from them before calling loadPage with
 * the same values, so the request is recorded when loading starts.
 */
package unnamed;

class DeferredNavigation implements Runnable
{
    final PageController2 host;
    final String url;
    final String title;
    final int position;
    final boolean reload;
    final boolean history;
    final boolean newTab;

    DeferredNavigation(final PageController2 pageController2, final String url, final String title, final int position, final boolean reload, final boolean history, final boolean newTab)
    {
	this.host = pageController2;
	this.url = url;
	this.title = title;
	this.position = position;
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
