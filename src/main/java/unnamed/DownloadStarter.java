/*
 * A single-method interface, so a caller needs only loadPost and not the rest of PageController2.
 */
package unnamed;

/**
 * Runs a form request later, for DownloadRunnable; PageController2 is the one that does it.
 */
interface DownloadStarter
{
	void loadPost(String url, String charset, String method, String params, int loadType, boolean keepEntry, boolean direct, boolean sendReferer, boolean customAgent);
}
