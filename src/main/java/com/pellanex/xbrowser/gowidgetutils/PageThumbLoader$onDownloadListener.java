/*
 * Receives PageThumbLoader's queued, downloaded and failed events for each bookmark.
 */
package com.pellanex.xbrowser.gowidgetutils;

import android.graphics.Bitmap;

import unnamed.BookmarkRecord;

public interface PageThumbLoader$onDownloadListener {
	void onDownloadQueued(BookmarkRecord descriptor);
	void onThumbnailDownloaded(BookmarkRecord descriptor, Bitmap thumb);
	void onDownloadFailed(BookmarkRecord descriptor);
}
