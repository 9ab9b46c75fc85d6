/*
 * WebView download hook that passes only the URL, with the URL PagePane currently shows, to the
 * DownloadManager singleton. The user agent, content disposition, MIME type and length that
 * WebView reports are not used.
 */
package unnamed;

import android.webkit.DownloadListener;

import com.alnora.gobrowser.webpage.PagePane;
import com.pellanex.xbrowser.BrowserManager;

/**
 * Files that a WebView page can't show are handed to the download manager.
 */
public class BrowserDownloadListener implements DownloadListener {
	final BrowserManager browserManager;

	public BrowserDownloadListener(BrowserManager browserManager) {
		this.browserManager = browserManager;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DownloadManager.instance.download(BrowserManager.getActivity(), null, url, PagePane.instance.getUrl(), null);
	}
}
