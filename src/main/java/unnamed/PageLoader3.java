/*
 * Holds ImageEntry items keyed by slot number and drives their loading for one page. addItem
 * registers new items or reuses existing ones, along with their ThumbnailTask listeners. start and
 * run share one pass. In sequential mode that pass starts the listeners and calls load on items
 * one at a time; in preload mode it only starts listeners on items after the first. reset ends a
 * pass and cancels every listener. Item 0 counts as the header when its slot is -1. setImageData
 * keeps raw bytes that addItem can decode straight into a waiting callback.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnora.gobrowser.webpage.UserInfo;

public class PageLoader3 implements ErrorListener, Runnable {
	public String url;
	public String baseUrl;
	public ObjectStack items;
	public int state;
	public boolean dirty;
	public boolean hasChanges;
	private boolean fromHeader;
	private boolean finished;
	private boolean loading;
	private int count;
	private boolean complete;
	private boolean enabledFlag;
	private boolean paused;
	/**
	 * Raw bytes from the last setImageData call. Its end field names the slot the bytes belong to,
	 * and start selects the image type.
	 */
	private ByteChunk imageData;
	/**
	 * The sequential pass indexes items from 0, while the preload pass is 1-based and reads item
	 * preloadIndex - 1. reset sets both to -1 so that neither pass picks up another item.
	 */
	private int seqIndex;
	private int preloadIndex;
	private boolean preloadMode;
	boolean keepLoading;
	private String pendingData;
	private int pendingOffset;
	private int pendingSize;
	public PageLoader3(String url, String key, PageController2 listener, boolean needPreload, boolean needProgress, boolean state) {
		this.preloadMode = needPreload;
		this.keepLoading = needProgress;
		this.items = null;
		this.finished = false;
		this.dirty = false;
		this.hasChanges = true;
		this.pendingData = null;
		this.pendingOffset = 0;
		this.pendingSize = 0;
		this.enabledFlag = true;
		this.paused = false;
		this.imageData = null;
		this.seqIndex = 0;
		this.preloadIndex = 1;
		// The cache keys, url to read the images under and key to write them under, are kept only
		// while the image cache is on.
		if (UserInfo.imgCache) {
			this.url = url;
			this.baseUrl = key;
		}

		this.items = new ObjectStack();
		this.complete = true;
		this.fromHeader = false;
		this.loading = false;
		this.count = 0;
		this.state = 1;
		this.enabledFlag = state;
	}

	@Override
	public void onError(int code, int flags, int type) {
	}
	public void addItem(int id, String url, ThumbnailTask callback, int priority) {
		ImageEntry item = this.getItem(id);
		ImageEntry image;

		if (item == null) {
			image = new ImageEntry(this, id, url, this, priority, this.preloadMode);
			if (image != null) {
				this.items.push(image);
				this.count++;
				this.complete = false;
				this.finished = false;
				// Slots below 0, such as the -1 header, never get listeners.
				if (id >= 0 && callback != null) {
					image.addListener(callback);
				}
			}
		}
		else if (this.preloadMode || item.state == 0) {
			this.complete = false;
			this.finished = false;
			if (id >= 0 && callback != null) {
				item.addListener(callback);
			}
		}
		else {
			// An existing item that is past state 0, outside preload mode, can be served from
			// imageData when those bytes belong to its slot. If onBitmapLoaded accepts the decoded
			// bitmap, the item goes to state 5 and nothing is queued. Otherwise a second entry for
			// the same slot is pushed.
			if (this.imageData != null
					&& this.imageData.end == id
					&& id >= 0
					&& callback != null) {
				Bitmap mBitmap = this.decodeImageData();

				if (mBitmap != null) {
					item.addListener(callback);
					callback.onStart();
					if (callback.onBitmapLoaded(mBitmap, true)) {
						item.state = 5;
						return;
					}
				}
			}

			image = new ImageEntry(this, id, url, this, priority, this.preloadMode);
			if (image != null) {
				this.items.push(image);
				this.count++;
				this.complete = false;
				this.finished = false;
				if (id >= 0 && callback != null) {
					image.addListener(callback);
				}
			}
		}
	}
	public void start() {
		this.startLoading();
	}
	public boolean acceptData(int x, int y, byte[] data, int seq) {
		return true;
	}
	final boolean rejectData(int x, int y, byte[] data, int seq) {
		return false;
	}
	public void setImageData(byte[] data, int version, int offset, int extFlag) {
		this.imageData = null;
		this.imageData = new ByteChunk(this);
		this.imageData.setData(data, version, offset, extFlag);
	}
	public void setItemBitmap(Bitmap bitmap, int index, boolean isPreloaded) {
		ImageEntry item = this.getItem(index);
		if (item != null) {
			item.deliver(bitmap, isPreloaded);
		}
	}
	public void cancelItems(int index) {
		ImageEntry item;

		if (index == -1) {
			for (int i = 0; i < this.items.getSize(); i++) {
				item = (ImageEntry) this.items.get(i);
				if (item != null && item.slot >= 0) {
					item.cancelListeners();
				}
			}
		}
		// With -1, the loop above covers every slot of 0 or more, and this call then reaches the
		// header, so every listener is cancelled. Any other index cancels only the first item with
		// that slot.
		item = this.getItem(index);
		if (item != null) {
			item.cancelListeners();
		}
	}
	public boolean isEmpty() {
		boolean result = true;

		if (this.items.getSize() != 0) {
			// In preload mode a list holding only the header counts as empty: one item with slot
			// -1 returns true.
			if (this.preloadMode && this.items.getSize() <= 1) {
				ImageEntry item = (ImageEntry) this.items.get(0);
				if (item != null && item.slot == -1) {
					return true;
				}
			}

			result = false;
		}

		return result;
	}
	public boolean isFinished() {
		return this.finished;
	}
	public boolean isEnabled() {
		return this.enabledFlag;
	}
	public ImageEntry getHeaderItem() {
		ImageEntry header = (ImageEntry) this.items.get(0);
		if (header != null && header.slot == -1)
			return header;

		return null;
	}
	public boolean isPaused() {
		return this.paused;
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	public boolean isPreloadMode() {
		return this.preloadMode;
	}
	public void enablePreload() {
		this.preloadMode = true;
	}
	public void markDirty() {
		// Has no effect without a baseUrl, the key images are written under.
		if (this.baseUrl != null) {
			this.dirty = true;
		}
	}
	/**
	 * Pending data is dropped only when baseUrl is set and pendingData is non-null with a nonzero
	 * size.
	 */
	public void resetDecode() {
		if (this.baseUrl == null || this.pendingData == null) {
			return;
		}
		else if (this.pendingSize == 0) {
			return;
		}
		else
		{
			this.pendingData = null;
			this.pendingOffset = 0;
			this.pendingSize = 0;			
		}
	}
	public void reset() {
		this.complete = true;
		this.loading = false;
		// With both indices at -1, loadSequential and loadPreload fall through to their
		// end-of-list branch on the next call.
		this.seqIndex = -1;
		this.preloadIndex = -1;

		for (int i = 0; i < this.items.getSize(); i++) {
			ImageEntry item = (ImageEntry) this.items.get(i);
			if (item != null && item.state == 1) {
				item.reset();
			}
		}

		this.cancelItems(-1);
		this.pendingData = null;
		this.pendingOffset = 0;
		this.pendingSize = 0;
	}
	public ImageEntry getItem(int index) {
		ImageEntry item;

		for (int i = 0; i < this.items.getSize(); i++) {
			item = (ImageEntry) this.items.get(i);
			if (item != null && index == item.slot) {
				return item;
			}
		}

		return null;
	}
	private boolean advance(boolean param) {

		return this.preloadMode ? this.loadPreload(param) : this.loadSequential();
	}
	private boolean loadPreload(boolean param) {
		ImageEntry item;

		if (this.items.getSize() > 0 && this.preloadIndex >= 0 && this.preloadIndex <= this.items.getSize()) {
			// While any item is loading, this returns false, which ends startLoading's loop.
			// preloadIndex keeps its place.
			if (this.countLoading() >= 1) {
				return false;
			}

			// preloadIndex starts at 1, so this reads items 0, 1, 2 in turn and gives onProgress
			// the 1-based position.
			item = (ImageEntry) this.items.get(this.preloadIndex - 1);
			if (item != null) {
				item.onProgress(this.preloadIndex);
			}

			this.preloadIndex++;
			return true;
		}

		if (this.preloadIndex == -1) {
			this.complete = true;
			this.resetDecode();
		}

		for (int i = this.count; i >= 0 && i < this.items.getSize(); i++) {
			if (this.items.get(i) != null) {
				item = (ImageEntry) this.items.get(i);
				if (item.priority > this.count) {
					item.reset();
				}
			}
		}

		if (this.countLoading() == 0) {
			this.reset();
		}

		return false;
	}
	private boolean loadSequential() {

		if (this.items.getSize() > 0 && this.seqIndex >= 0 && this.seqIndex < this.items.getSize()) {
			if (this.countLoading() >= 1) {
				return false;
			}

			ImageEntry item = (ImageEntry) this.items.get(this.seqIndex);
			if (item != null) {
				item.load(true);
			}

			this.seqIndex++;
			return true;
		}

		if (this.seqIndex < 0 || this.seqIndex >= this.items.getSize()) {
			this.complete = true;
		}

		if (this.countLoading() == 0) {
			this.reset();
		}

		return false;
	}
	private boolean prepareRefresh() {
		if (this.url != null) {
			for (int i = 0; i < this.items.getSize(); i++) {
				ImageEntry item = (ImageEntry) this.items.get(i);
				if (item != null && item.slot >= 0) {
					item.startListeners();
					// Each item with a slot of 0 or more tries loadFromCache first and falls back
					// to load(true). The result is false, so startLoading goes on to its
					// sequential pass afterwards.
					if (!item.loadFromCache()) {
						item.load(true);
					}
				}
			}
		}

		return false;
	}
	private void startLoading() {
		if (this.preloadMode) {
			// Preload mode skips index 0 and only starts listeners; no load pass runs from here.
			for (int i = 1; i < this.items.getSize(); i++) {
				ImageEntry item = (ImageEntry) this.items.get(i);
				if (item != null && item.slot >= 0) {
					item.startListeners();
				}
			}
		}
		else if (!this.loading && this.items.getSize() != 0) {

			ImageEntry mImageEntry = (ImageEntry) this.items.get(0);

			if (this.url != null && this.prepareRefresh()) {
				this.complete = true;
				this.finished = true;
				return;
			}

			// Without a separate write key, the read url is also used as baseUrl, which markDirty
			// and resetDecode need.
			if (this.baseUrl == null) {
				this.baseUrl = this.url;
			}

			this.hasChanges = true;
			this.loading = true;
			this.finished = true;
			for (int i = 0; i < this.items.getSize(); i++) {
				ImageEntry item = (ImageEntry) this.items.get(i);
				if (item != null && item.slot >= 0) {
					item.startListeners();
				}
			}

			this.fromHeader = false;
			if (mImageEntry.slot == -1) {
				this.fromHeader = true;
			}

			this.seqIndex = 0;
			this.preloadIndex = 1;
			// The loop advances until a step returns false. An exception thrown by an item ends
			// the pass silently and leaves loading true, so later start calls skip this branch
			// until reset runs.
			this.count = this.items.getSize();

			boolean shouldContinue;
			do {
				try {
					shouldContinue = this.advance(true);

				}
				catch (Exception e) {
					return;
				}
			} while (shouldContinue);
		}
	}
	private int countLoading() {
		int total = 0;

		for (int i = 0; i < this.items.getSize(); i++) {
			if (this.items.get(i) != null) {
				ImageEntry item = (ImageEntry) this.items.get(i);
				if (item != null && item.loading) {
					total++;
				}
			}
		}

		return total;
	}
	private Bitmap decodeBitmap(byte[] data, int length, String mimeType, boolean original) {
		Bitmap bitmap;

		bitmap = BitmapFactory.decodeByteArray(data, 0, length, AppConfig.decodeOptions);

		return bitmap;
	}
	private Bitmap decodeImageData() {
		Bitmap b = null;

		// Only type codes 1 to 4 in imageData.start are decoded. Any other code, or bytes
		// BitmapFactory cannot read, gives null, and addItem then falls back to queuing a new
		// entry.
		if (this.imageData != null
				&& this.imageData.start >= 1
				&& this.imageData.start <= 4) {
			String mimeType = null;

			if (this.imageData.start == 1) {
				mimeType = "image/png";
			}
			else if (this.imageData.start == 2) {
				mimeType = "image/jpg";
			}
			else if (this.imageData.start == 3) {
				mimeType = "image/gif";
			}
			else if (this.imageData.start == 4) {
				mimeType = "image/xmg";
			}

			b = this.decodeBitmap(this.imageData.data, this.imageData.length, mimeType, true);
		}

		return b;
	}
	
	/**
	 * Runs the same pass as start, so a Thread can run the loader.
	 */
	@Override
	public void run() {
		this.startLoading();
	}
}
