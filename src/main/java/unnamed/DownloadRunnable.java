/*
 * Defers one DownloadStarter.loadPost call: the constructor stores every argument, and run replays
 * them in the same order.
 */
package unnamed;

/**
 * Holds the arguments of one loadPost call for later execution; the final argument passed is
 * always false.
 */
class DownloadRunnable implements Runnable {

	final DownloadStarter starter;
	final String url;
	final String userAgent;
	final String contentDisposition;
	final String mimeType;
	final int contentLength;
	final boolean isFirst;
	final boolean isForeground;
	final boolean saveToHistory;

	/**
	 * isFirstFetch is stored as isFirst and onTop as isForeground, and they reach loadPost in
	 * those positions.
	 */
	DownloadRunnable(DownloadStarter downloadStarter, String url, String userAgent,
			String contentDisposition, String mimeType, int contentLen,
			boolean isFirstFetch, boolean onTop, boolean saveToHistory) {
		this.starter = downloadStarter;
		this.url = url;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		this.mimeType = mimeType;
		this.contentLength = contentLen;
		this.isFirst = isFirstFetch;
		this.isForeground = onTop;
		this.saveToHistory = saveToHistory;
	}

	@Override
	public void run() {
		this.starter.loadPost(this.url, this.userAgent,
				this.contentDisposition, this.mimeType,
				this.contentLength, this.isFirst, this.isForeground,
				this.saveToHistory, false);

	}

}
