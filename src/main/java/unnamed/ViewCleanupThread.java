/*
 * Tears down a controller after a delay: clears resetOnCancel, waits 300 ms, cancels all loading
 * and releases each given page. It then empties the history and sets it to null, clears
 * pendingRequest and sets cacheEnabled. An interrupted sleep is only printed, and cleanup
 * continues.
 */
package unnamed;

/***
	Thread used to trigger cleanup of a page view
 */
class ViewCleanupThread extends Thread
{
    final PageController2 host;
    final PageRequest[] pages;

    ViewCleanupThread(final PageController2 pageController2, final PageRequest[] pages)
    {
	this.host = pageController2;
	this.pages = pages;
    }

    @Override
	public void run()
    {
	this.host.resetOnCancel = false;
	try
	{
	    Thread.sleep(300L);
	}
	catch (final InterruptedException e)
	{
	    e.printStackTrace();
	}
	this.host.cancelAll();
	for (int i = 0; i < this.pages.length; i++){
	    this.pages[i].release();}
	this.host.history.clear();
	this.host.history = null;
	this.host.pendingRequest = null;
	this.host.cacheEnabled = true;
    }
}
