/*
 * Downloads page thumbnails for bookmarks one at a time. enqueue adds a copy of the bookmark to a
 * FIFO queue and, when no drain is running, starts a low-priority PageThumbLoadThread with this
 * loader. drainQueue takes the head, downloads it, reports the result to the listener and removes
 * it, until the queue is empty. The running flag and the queue are guarded by the instance lock,
 * and the download listener must be set before the first enqueue.
 */
package com.pellanex.xbrowser.gowidgetutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

import unnamed.BookmarkRecord;
import unnamed.HttpFetcher;
import unnamed.WmlPageParser;
import unnamed.UpdateSettings;
import unnamed.PageThumbLoadThread;

public class PageThumbLoader {

	private static PageThumbLoader instance = new PageThumbLoader();
	private PageThumbLoader$onDownloadListener downloadListener;
	/**
	 * Set true by enqueue when it decides to start a thread, and set false by drainQueue under the
	 * lock once the queue is empty, so a second thread is never started while one is draining.
	 */
	private boolean running = false;
	/**
	 * The head is the bookmark being downloaded; it stays in the list until its download finishes.
	 */
	private ArrayList queue = new ArrayList();
	private PageThumbLoader() {
		
	}
	
	/**
	 * Reads exactly len bytes in 8 KB chunks, looping because read may return fewer bytes than
	 * asked; len 20 000 reads 8192, 8192, then 3616. A negative len throws IOException, and a
	 * stream that ends early throws EOFException. The initial output size is capped at 8192, so a
	 * large declared length is not allocated up front.
	 */
	private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
		if (len < 0) {
			throw new IOException("invalid length: " + len);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	
	
	/**
	 * Requests the thumbnail service with the URL-encoded page and a scale of 2 at 240 dpi,
	 * otherwise 1. It then parses the reply: a status, then a thumbnail length and bytes, a title
	 * length and bytes, and a URL length and bytes, with each length a 32-bit int. The title and
	 * URL are written into descriptor. The method returns 0 after onThumbnailDownloaded is called,
	 * and 1 on an unaccepted status, an empty URL or any exception.
	 */
	private int downloadThumbnail(Context context, String pageUrl, 
			int profileId, String screenWidth,
			int bitmapWidth, int bitmapHeight, BookmarkRecord descriptor,
			PageThumbLoader$onDownloadListener listener) {
		Bitmap bitmap = null;
		InputStream is = null;
		int status = 0;
		HttpFetcher conn = null;		
		try {			
			conn = new HttpFetcher();			
			StringBuffer urlBuilder = new StringBuffer();
			urlBuilder.append("http://").append(UserInfo.thumbHost).append("/dp/dp.php?");
			urlBuilder.append("u=");
			urlBuilder.append(URLEncoder.encode(pageUrl));
			urlBuilder.append("&s=");
			urlBuilder.append(Display.densityDpi == 240 ? 2 : 1);			
			is = conn.fetch(urlBuilder.toString(), 
				"Get", null, null, null, null, null);			
			DataInputStream dis = new DataInputStream(is);			
			status = WmlPageParser.readInt32(dis);
			// Any status other than 200, 2300 or 2301 returns 1 without calling a listener;
			// drainQueue then reports onDownloadFailed.
			if (status != 200 && status != 2300 && status != 2301) {
				return 1;
			}
			
			// Decodes the image and scales it when its size differs from the requested one. A
			// length of 0 gives a copy of the placeholder image, and a negative length leaves the
			// bitmap null.
			if (status == 200) { 				
				int thumbLen = WmlPageParser.readInt32(dis);
				if (thumbLen > 0) {
					byte[] pngBuffer = readBytes(dis, thumbLen);
					bitmap = BitmapFactory.decodeByteArray(pngBuffer, 0, pngBuffer.length);									
					if (bitmap != null && (bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight)) {
						bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);		
					} 
				} else if (thumbLen == 0) {
					Bitmap loadingBitmap = BitmapFactory.decodeResource(context.getResources(), 
							2130837717);
					bitmap = Bitmap.createBitmap(loadingBitmap.getWidth(), loadingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(bitmap);
					c.drawBitmap(loadingBitmap, 0, 0, null);									
				} 
				
				int titleLen = WmlPageParser.readInt32(dis);
				byte[] titleBytes = readBytes(dis, titleLen);
				String title = EncodingUtils.getString(titleBytes, "UTF-8");
				descriptor.title = title;				
				int urlLen = WmlPageParser.readInt32(dis);
				if (urlLen > 0) {
					byte[] urlBytes = readBytes(dis, urlLen);
					String realUrl = EncodingUtils.getString(urlBytes, "UTF-8");			
					descriptor.url = realUrl;
				} else {				
					return 1;
				}
				dis.close();
				
				is.close();
			} else if (status == 2301 || status == 2300) {				
				// use default loading image
				Bitmap loadingBitmap = BitmapFactory.decodeResource(context.getResources(), 
						2130837717);
				bitmap = Bitmap.createBitmap(loadingBitmap.getWidth(), loadingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				c.drawBitmap(loadingBitmap, 0, 0, null);												
				// skip the thumbnail length
				WmlPageParser.readInt32(dis);
				
				int titleLen = WmlPageParser.readInt32(dis);
				byte[] titleBytes = readBytes(dis, titleLen);
				String title = EncodingUtils.getString(titleBytes, "UTF-8");
				descriptor.title = title;				
				int urlLen = WmlPageParser.readInt32(dis);
				if (urlLen > 0) {
					byte[] urlBytes = readBytes(dis, urlLen);
					String realUrl = EncodingUtils.getString(urlBytes, "UTF-8");			
					descriptor.url = realUrl;
				} else {
					return 1;
				}
				dis.close();				
				is.close();				
			} else {
				bitmap = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
			return 1;
		}					
		// Reports through the downloadListener field; drainQueue passes null as the listener
		// parameter.
		this.downloadListener.onThumbnailDownloaded(descriptor, bitmap);
		return 0;
	}

	public static PageThumbLoader getInstance() {
		return PageThumbLoader.instance;
	}

	/**
	 * The head is read under the lock but left in the list during the download, so enqueue can
	 * keep adding items while running stays true. A result of 1 calls onDownloadFailed, whereas a
	 * success has already called onThumbnailDownloaded. The record is removed after its download.
	 */
	private void drainQueue(Context context) {
		running = true;		
		int bitmapWidth = context.getResources().getDimensionPixelSize(R.dimen.page_thumb_width);
		int bitmapHeight= context.getResources().getDimensionPixelSize(R.dimen.page_thumb_height);
		while (true) {
			BookmarkRecord pendingBookmark;
			synchronized (this) {
				if (queue.isEmpty()) {
					running = false;
					break;
				}
				pendingBookmark = (BookmarkRecord)queue.get(0);
			}
			// When profileId is -1, timeoutMillis is passed in its place.
			int result = this.downloadThumbnail(
					context, 
					pendingBookmark.thumbnail.trim(), UpdateSettings.profileId == -1 ? UpdateSettings.timeoutMillis : UpdateSettings.profileId, 
							UpdateSettings.screenWidth, 
							bitmapWidth, 
							bitmapHeight,
							pendingBookmark, 
							null);
			if (result == 1) {
				this.downloadListener.onDownloadFailed(pendingBookmark);
			}		
			synchronized (this) {
				queue.remove(pendingBookmark);
			}
		}
	}

	public static void drainQueue(PageThumbLoader loader, Context context) {
		loader.drainQueue(context);
	}

	public static boolean setRunning(PageThumbLoader loader, boolean running) {
		synchronized (loader) {
			loader.running = running;
		}
		return running;
	}
	
	/**
	 * Queues a copy that holds only position, title and thumbnail, so the download writes title
	 * and URL into the copy, which the download callbacks receive; onDownloadQueued gets the
	 * caller's own record. The start decision and running = true happen in one locked step, so
	 * concurrent calls start at most one thread.
	 */
	public void enqueue(Context context, BookmarkRecord descriptor) {
		BookmarkRecord copy = new BookmarkRecord();
		copy.position = descriptor.position;
		copy.title = descriptor.title;
		copy.thumbnail = descriptor.thumbnail;
		boolean start;
		synchronized (this) {
			queue.add(copy);
			start = !running;
			running = true;
		}
		downloadListener.onDownloadQueued(descriptor);
		if (start) {
			Thread loadThread = new PageThumbLoadThread(this, context);
			loadThread.setPriority(Thread.MIN_PRIORITY);
			loadThread.start();
		}
	}



	/**
	 * enqueue calls this listener without a null check, so it must be set before the first
	 * enqueue.
	 */
	public void setDownloadListener(PageThumbLoader$onDownloadListener listener) {
		this.downloadListener = listener;
	}

	
}
