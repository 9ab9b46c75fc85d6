/*
 * Loads one image for a PageLoader3 slot, first from the file cache kept by ImageCache and
 * otherwise over HTTP, and hands the decoded bitmap to its ThumbnailTask listeners. load is the
 * entry point. It either calls loadFromCache, which reads the file with readCachedBitmap and
 * passes the result to deliver, or fetches the bytes, reports the bitmap to the store, re-encodes
 * it and writes it back through store. resolveKey and getKey supply the cache key. All methods
 * share the listeners list and the loading and state flags.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnora.gobrowser.webpage.Display;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImageEntry {

	public int sizeHint;

	public String url;

	public String cacheKey;

	/**
	 * Index in the store. A negative value stops deliver, cancelListeners and startListeners from
	 * calling any listener.
	 */
	public int slot;

	public int pending;

	public byte[] data;

	public PageLoader3 store;

	public int groupId;

	public int retries;

	public ArrayList listeners;

	public boolean loading;

	/**
	 * Set to 2 once a fetch starts and to 4 after the first listener accepts a bitmap; a value of
	 * 5 makes load do nothing.
	 */
	public int state;

	public int priority;

	public int pendingStep;

	public boolean loaded;

	public boolean dirty;

	public int level;

	private int attempts;

	private int failures;

	private String tag;

	private Bitmap cachedBitmap;

	public boolean released;

	/**
	 * Comes from the hold argument. When true, cached bytes are not passed to store.setImageData,
	 * cachedBitmap is not replayed to new listeners, and deliver reaches the first listener even
	 * in state 4.
	 */
	private boolean keepOriginal;

	final PageLoader3 owner;

	public ImageEntry(final PageLoader3 owner, int index, String imgUrl, final PageLoader3 store, int size,
			boolean hold) {
		this.owner = owner;
		listeners = new ArrayList();
		keepOriginal = hold;
		pendingStep = -1;
		loading = false;
		state = 0;
		priority = -1;
		level = 1;
		attempts = 0;
		failures = 0;
		tag = null;
		cacheKey = null;
		cachedBitmap = null;
		released = false;
		setup(index, imgUrl, store, size);
	}

	private void setup(int index, String candidateUrl, PageLoader3 store, int size) {
		data = null;
		groupId = 0;
		retries = 0;
		this.store = store;
		pending = 0;
		loaded = false;
		slot = index;
		url = candidateUrl;
		resolveKey();
		dirty = false;
		sizeHint = size;
	}

	/**
	 * The file holds an int type, an int length, then the image bytes. Returns null when filename
	 * is null, the file cannot be opened, store is null, or decoding fails. A length of 0 yields
	 * AppConfig.errorImage. Read errors on the two ints reach the caller as IOException.
	 */
	public Bitmap readCachedBitmap(String filename) throws IOException {
		Bitmap bitmap = null;
		if (filename != null) {
			RandomAccessFile cache = null;
			try {
				cache = new RandomAccessFile(filename, "rw");
			} catch (FileNotFoundException e2) {
				return bitmap;
			}
			if (store != null) {
				// Cache file layout: image type, data length, image bytes
				int type = cache.readInt();
				int length = cache.readInt();
				byte[] bts = null;
				String nType = "dummy";
				// Only lengths from 1 to 102399 are read; for any other length bts stays null.
				if (length > 0 && length < 1024 * 100) {
					try {
						bts = new byte[length];
						cache.readFully(bts, 0, length);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				if (type == 1) {
					nType = "image/png";
				} else if (type == 2) {
					nType = "image/jpg";
				} else if (type == 3) {
					nType = "image/gif";
				} else if (type == 4) {
					nType = "image/xmg";
				}
				if (length <= 0 || nType.length() <= 0) {
					if (length == 0) {
						bitmap = AppConfig.errorImage;
					}
				} else {
					// The raw cached bytes go to the store's slot unless the original is held.
					if (!keepOriginal && store != null) {
						store.setImageData(bts, length, type, slot);
					}
					if (!nType.equalsIgnoreCase("dummy")) {
						// Type 4 goes through ImageStreamDecoder and uses its first pixel frame.
						// The bitmap keeps alpha only when the decoder reports transparency;
						// otherwise RGB_565 halves the memory per pixel.
						if (type == 4) {
							ImageStreamDecoder decoder = new ImageStreamDecoder(bts);
							try {
								if (decoder.decode()) {
									bitmap = Bitmap.createBitmap(decoder.pixels[0], 0, decoder.width, decoder.width,
											decoder.height,
											decoder.hasTransparency ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
								}
							} catch (Exception e1) {
							}
							decoder.release();
						} else {
							try {
								bitmap = BitmapFactory.decodeByteArray(bts, 0, length, AppConfig.decodeOptions);
							} catch (Exception e1) {
							}
						}
					}
				}
			}
			try {
				cache.close();
			} catch (IOException e1) {
			}
		}
		return bitmap;
	}

	public HistoryEntry getEntry() {
		HistoryEntry result = null;
		// Returns null when the store is disabled or url is null. The key is recomputed first, so
		// a changed url is looked up under its current key.
		if (store.isEnabled()) {
			if (url != null) {
				resolveKey();
				ImageCache cache = ImageCache.getInstance();
				result = cache.findEntry(getKey());
				if (result == null) {
					result = null;
				}
			}
		}
		return result;
	}

	public void onProgress(int count) {
	}

	public void deliver(Bitmap rawBitmap, boolean flag) {
		// The bounds are the screen size minus 10 pixels. Example on a 720x1280 screen: the bounds
		// are 710x1270. A 1420x800 image scales to 710x400. An 800x3000 image first becomes
		// 710x2662, which is still too tall, so it is rescaled from the original to 338x1270 by
		// integer division.
		int max = Display.screenWidth - 10;
		int width = max;
		int may = Display.screenHeight - 10;
		int height = may;
		Bitmap b = null;
		// Scale oversized images down to fit the display
		if (store == null || !store.keepLoading || rawBitmap == null || (rawBitmap.getWidth() <= width && rawBitmap.getHeight() <= height)) {
			b = rawBitmap;
		} else {
			if (rawBitmap != null && rawBitmap.getWidth() > width) {
				b = Bitmap.createScaledBitmap(rawBitmap, width, rawBitmap.getHeight() * width / rawBitmap.getWidth(), true);
			}
			if (b == null || b.getWidth() > width || b.getHeight() > height) {
				if (rawBitmap.getWidth() < rawBitmap.getHeight()) {
					b = Bitmap.createScaledBitmap(rawBitmap, rawBitmap.getWidth() * height / rawBitmap.getHeight(),
							height, true);
				} else {
					b = Bitmap.createScaledBitmap(rawBitmap, width, rawBitmap.getHeight() * width / rawBitmap.getWidth(), true);
				}
			}
			// Once a scaled copy exists the original is recycled, so a caller must not use
			// rawBitmap after deliver has scaled it.
			if (!rawBitmap.isRecycled()) {
				rawBitmap.recycle();
			}
		}
		// The first listener decides the outcome. If it refuses, it is released and b is dropped,
		// so no other listener gets the bitmap. If it accepts, the bitmap is cached and state
		// becomes 4, after which this listener is skipped unless keepOriginal is set.
		if (listeners.size()  > 0) {
			if( keepOriginal || state != 4) {
				ThumbnailTask l = ((ThumbnailTask) listeners.get(0));
				if (l != null && slot >= 0) {
					if (!l.onBitmapLoaded(b, flag)) {
						l.release();
						cachedBitmap = null;
						b = null;
					} else {
						cachedBitmap = b;
						state = 4;
					}
				}
			}
		}
		else if (b != AppConfig.errorImage) {
			b = null;
		}

		for (int i = 1; i < listeners.size() && slot >= 0 && b != null; i++) {
			ThumbnailTask entry = (ThumbnailTask) listeners.get(i);
			if (entry != null && !entry.onBitmapLoaded(b, flag)) {
				entry.release();
			}
		}
	}

	public void load(boolean loadFromCache) {
		// Returns at once in state 5 or while loading is set. Nothing in load clears loading, so
		// only reset allows another run.
		if (state != 5 && !loading) {
			pendingStep = -1;
			loading = true;
			HttpFetcher http = new HttpFetcher();
			IOException e1 = null;
			if (store != null && store.isEnabled()) {
				if (loadFromCache) {
					ImageCache cache = ImageCache.getInstance();
					HistoryEntry fileEntry = null;
					if (store.isEnabled()) {
						if (url != null) {
							fileEntry = cache.findEntry(getKey());
						}
					}
					// A cached entry is used on its own when the store is paused or the entry has
					// been visited. Otherwise, or if that read fails, a cached entry is still
					// delivered first and the network fetch follows.
					if (fileEntry != null && (store.isPaused() || fileEntry.visitCount > 0)) {
						boolean loaded = loadFromCache();
						if (loaded) {
							return;
						}
					}
					if (fileEntry != null) {
						loadFromCache();
					}
				}
			}
			try {
				InputStream itemStream = null;
				Bitmap bitmap = null;
				URL pageUrl = null;
				PageLoader3 owner = store;
				try {
					pageUrl = new URL(url);
				} catch (MalformedURLException e) {
					bitmap = AppConfig.errorImage;
				}
				HttpURLConnection con = null;
				String contentUrl = null;
				String type = null;
				try {
					// A configured proxy host routes the request through HttpFetcher. Otherwise a
					// direct HttpURLConnection is used.
					if (HttpFetcher.proxyHost != null && HttpFetcher.proxyHost.length() > 0) {
						itemStream = http.fetch(url, "GET", null, null, null, null, null);
						contentUrl = http.getCurrentUrl();
						type = http.getHeader("Content-Type");
					} else {
						con = (HttpURLConnection) pageUrl.openConnection();
						con.setDoInput(true);
						con.addRequestProperty("User-Agent", "Nokia N95");
						con.connect();
						itemStream = con.getInputStream();
						contentUrl = con.getURL().toExternalForm();
						type = con.getContentType();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				loading = true;
				state = 2;
				if (type == null) {
					type = "image/jpg";
					try {
						// Without a Content-Type, the type is taken from the final URL's
						// extension, so .../logo.png gives image/png. If that fails, the type
						// stays image/jpg.
						type = "image/" + contentUrl.substring(contentUrl.lastIndexOf('.') + 1);
					} catch (Exception tag) {
					}
				}
				if (itemStream != null) {
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					int b = itemStream.read();
					while (b != -1) {
						bout.write(b);
						b = itemStream.read();
					}
					byte[] data = bout.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, AppConfig.decodeOptions);
				} else {
					// A missing stream yields the blank image. Like the error image, it is
					// reported to the store but never written to the cache.
					bitmap = AppConfig.blankImage;
				}
				if (http != null) {
					http.close();
				}
				if (itemStream != null) {
					try {
						itemStream.close();
					} catch (IOException e) {
					}
				}
				int outType = 0;
				if (type.equalsIgnoreCase("image/png")) {
					outType = 1;
				} else if (type.equalsIgnoreCase("image/jpg") || type.equalsIgnoreCase("image/jpeg")) {
					outType = 2;
				} else if (type.equalsIgnoreCase("image/gif")) {
					outType = 3;
				} else if (type.equalsIgnoreCase("image/xmg")) {
					outType = 4;
				} else {
					outType = 5;
				}
				// The owner == store test checks that store was not replaced during the fetch
				// before that store is given this entry's data field.
				if (bitmap != null && owner == this.store && this.store.hasChanges) {
					this.store.hasChanges = this.store.acceptData(slot, outType, this.data, groupId);
				}
				if (bitmap == null) {
					bitmap = AppConfig.errorImage;
				}
				this.store.setItemBitmap(bitmap, slot, false);
				if (bitmap == AppConfig.blankImage || bitmap == AppConfig.errorImage) {
					return;
				}
				byte[] data = null;
				String eTag = null;
				String lastMod = null;
				String expired = null;
				if (HttpFetcher.proxyHost != null && HttpFetcher.proxyHost.length() > 0) {
					eTag = http.getHeader("ETag");
					lastMod = http.getHeader("Last-Modified");
					expired = http.getHeader("Expires");
				} else {
					eTag = con.getHeaderField("ETag");
					lastMod = con.getHeaderField("Last-Modified");
					expired = con.getHeaderField("Expires");
				}
				// Bitmaps are re-encoded at quality 100, and the stored type follows the actual
				// format. GIF is written as JPEG (2), and anything that is not PNG or JPEG is
				// written as PNG (1), matching the codes readCachedBitmap reads.
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				if (outType == 1) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
				} else if (outType == 2) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
				} else if (outType == 3) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
					outType = 2;
				} else {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
					outType = 1;
				}
				data = bout.toByteArray();
				store(outType, data, data.length, eTag, lastMod, expired);
			} catch (IOException e) {
				e1 = e;
			} catch (Exception e) {
				e1 = null;
				e.printStackTrace();
			}
			if(e1!=null)
				e1.printStackTrace();
		}
	}

	/**
	 * The cache record reuses HistoryEntry fields: referrer holds the ETag, date holds Expires,
	 * title holds Last-Modified and sequence holds the byte length. When url is null, nothing is
	 * written and false is returned.
	 */
	public boolean store(int imgType, byte[] content, int length, String eTag, String lastModified, String expireTime) {
		HistoryEntry fileEntry = new HistoryEntry();
		fileEntry.setReferrer(eTag);
		fileEntry.setDate(expireTime);
		fileEntry.setTitle(lastModified);
		fileEntry.sequence = length;
		boolean result = false;
		if (url != null) {
			fileEntry.setUrl(getKey());
			ImageCache.getInstance().writeEntry(imgType, content, length, fileEntry);
			ImageCache.getInstance().addEntry(fileEntry);
			result = true;
		}
		return result;
	}

	public boolean addListener(ThumbnailTask listener) {
		boolean added = false;
		listener.getPriority();
		// Only listeners whose priority equals this entry's slot are accepted. A bitmap already
		// accepted is replayed to the new listener unless the original is held, and a refusal
		// releases that listener unless the replayed bitmap is the error image.
		if (listener != null && listener.getPriority() == slot) {
			listeners.add(listener);
			if (!keepOriginal) {
				if (cachedBitmap != null && listener != null && cachedBitmap != null) {
					if (!listener.onBitmapLoaded(cachedBitmap, true)) {
						if (cachedBitmap != AppConfig.errorImage) {
							listener.release();
						}
					}
				}
			}
			added = true;
		}
		return added;
	}

	public void reset() {
		pendingStep = -1;
		// Listeners are released but stay in the list, so a later deliver or startListeners still
		// calls them.
		for (int i = 0; i < listeners.size(); i++) {
			ThumbnailTask entry = (ThumbnailTask) listeners.get(i);
			if (entry != null) {
				entry.release();
			}
		}
		pending = 0;
		loading = false;
	}

	public boolean loadFromCache() {
		Bitmap bitmap = null;
		String filename = null;
		boolean result = false;
		if (url != null) {
			ImageCache.getInstance();
			filename = ImageCache.buildCachePath(getKey());
		}
		if (url != null && filename != null) {
			try {
				bitmap = readCachedBitmap(filename);
			} catch (Exception e1) {
			}
			// When no bitmap comes back, whether the file is missing or unreadable, ImageCache is
			// told through onKeyChanged. A bitmap that does come back is delivered with flag true.
			if (bitmap == null) {
				ImageCache.getInstance().onKeyChanged(getKey());
			} else {
				deliver(bitmap, true);
				result = true;
			}
		}
		return result;
	}

	public String getKey() {
		if (cacheKey != null) {
			return cacheKey;
		} else {
			return url;
		}
	}

	public void cancelListeners() {
		for (int i = 0; i < listeners.size() && slot >= 0; i++) {
			ThumbnailTask entry = (ThumbnailTask) listeners.get(i);
			if (entry != null) {
				entry.release();
			}
		}
	}

	public void startListeners() {
		for (int i = 0; i < listeners.size() && slot >= 0; i++) {
			ThumbnailTask l1 = (ThumbnailTask) listeners.get(i);
			if (l1 != null) {
				l1.onStart();
			}
		}
	}

	public void resolveKey() {
		cacheKey = null;
		String absUrl = null;
		if (url != null && url.length() > 8) {
			absUrl = url.substring(7);
			int domStart = absUrl.indexOf("http://");
			if (domStart == -1) {
				if (url.indexOf("http://") != -1) {
					return;
				} else {
					domStart = absUrl.indexOf("https://");
				}
			}
			if (domStart == -1) {
				domStart = absUrl.indexOf("3g.");
			}
			if (domStart == -1) {
				domStart = absUrl.indexOf("wap.");
			}
			if (domStart == -1) {
				domStart = absUrl.indexOf("gg123.");
			}
			if (domStart != -1) {
				cacheKey = absUrl.substring(domStart);
			}
		}
	}
}
