/*
 * Batches image requests for the pages in a shared page stack, posts them to an image-pack
 * endpoint and hands the decoded bitmaps back to the matching pages. run repeats runStep, which
 * gives new pages id slots, moves claimed entries toward the active list, delivers queued image
 * segments and then calls tick to scan for new entries and send the next request. Entries flow
 * from pendingItems into activeItems, capped at 150, and leave it as each response record is
 * handled; their state field marks the stage. readResponseChunk parses the response as a two-state
 * machine: a header, then one image record per call. Page, slot and item lists are read by index
 * on the calling thread with no locking.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ImageFetcher implements Runnable {
	/**
	 * Entries claimed by scanPending from pages without a url; fillActive moves them into
	 * activeItems when there is room.
	 */
	private ArrayList pendingItems = new ArrayList();
	/**
	 * Entries in the current request, found by slot when their response record arrives and removed
	 * once it is handled.
	 */
	private ArrayList activeItems = new ArrayList();
	/**
	 * Entries claimed by scanPending; runStep takes up to five per step, loading them from the
	 * cache or reactivating them.
	 */
	private ArrayList finishedItems = new ArrayList();
	/**
	 * Set by buildRequestParams to the number of active entries without a history hit; it is sent
	 * as ar, and zero means no request is sent.
	 */
	private int uncachedCount = 0;
	/**
	 * The first header value; each record is queued and delivered with it as the page key, which
	 * deliverImage compares with page.state.
	 */
	private int imageWidth;
	private int imageHeight;
	private ObjectStack pages;
	/**
	 * One int[] per page, pushed in page order by assignSlots, so slots.get(i) belongs to
	 * pages.get(i); a first value of -1 makes page resets also call resetDecode.
	 */
	private ObjectStack slots;
	private int selectedId;
	private boolean aborted;
	/**
	 * Segments built by queueImageData; runStep and flushAll take them from the front and deliver
	 * them again.
	 */
	private ObjectStack pendingRequests;
	private boolean done;
	/**
	 * Compared by first value in assignSlots, which also writes index 2, so each stored array
	 * needs at least three ints.
	 */
	private ObjectStack usedSlots;
	private boolean loading;
	/**
	 * Parser state for readResponseChunk: 1 expects a header and 2 expects image records; tick
	 * sets it back to 1 before each scan.
	 */
	private int state;
	private int chunkCount;
	private int chunkIndex;
	private int frameCount;
	private int frameIndex;
	private byte[] buffer;
	/**
	 * run exits once this reaches 60; stop sets it to 60 and readResponseChunk sets 61 when an end
	 * header leaves exactly one active entry.
	 */
	private int runCount;
	/**
	 * Because of the short-circuit in tick, it counts only ticks that still have queued or active
	 * entries; after 1200 such ticks those also take the idle branch instead of sending.
	 */
	private int idleCount;
	private boolean paused;
	private boolean loaded;
	private boolean pendingRefresh;
	private boolean refreshRequested;
	/**
	 * Set by dispatchResult(-1, ...); lets assignSlots give pages without a usable header a slot,
	 * and lets tick start finishing once finishedItems is empty.
	 */
	private boolean allSlotsFreed;
	private boolean finishing;
	private int processedCount;
	/**
	 * Cleared as soon as scanPending sees a page that is not enabled; while it stays true,
	 * received images are written to ImageCache.
	 */
	private boolean allCached;

	public ImageFetcher(PageController2 xService, ObjectStack pageStack) {
		// The stack is stored as given, so pages added to it later are picked up by assignSlots
		// and scanPending.
		this.pages = pageStack;
		this.slots = new ObjectStack();
		this.pendingRequests = new ObjectStack();
		this.usedSlots = new ObjectStack();
		this.selectedId = -1;
		this.state = 0;
		this.chunkCount = 0;
		this.chunkIndex = 0;
		this.frameCount = 0;
		this.frameIndex = 0;
		this.buffer = null;
		this.runCount = 0;
		this.idleCount = 0;
		this.paused = false;
		this.loaded = false;
		this.pendingRefresh = false;
		this.refreshRequested = false;
		this.allSlotsFreed = false;
		this.finishing = false;
		this.processedCount = 0;
		this.allCached = true;
	}

	/**
	 * Sends one form POST for all active entries and then reads the whole response on this thread,
	 * so it returns only after every record has been handled or a read has failed.
	 */
	private void sendPackRequest() {
        if(this.paused) return;
        
		this.uncachedCount = 0;
		// Filling first lets entries that scanPending claimed during this tick join the same
		// request.
		this.fillActive();
		String params = this.buildRequestParams(this.uncachedCount);
		// buildRequestParams ends every item with ";", e.g. ";id=3;et=;la=;" becomes
		// ";id=3;et=;la=".
		if(params != null && params.endsWith(";")) {
			params = params.substring(0, params.length() - 1);
		}

		if(this.uncachedCount == 0 || params == null) return;
		
        String url = null;
        int protocol = 3;
        
        for(int i = 0; i < this.pages.getSize(); ++i) {
            if(this.pages.get(i) == null || ((PageLoader3)this.pages.get(i)).getHeaderItem() == null || ((PageLoader3)this.pages.get(i)).getHeaderItem().url == null || ((PageLoader3)this.pages.get(i)).getHeaderItem().url.length() <= 7) continue;
            ImageEntry header = ((PageLoader3)this.pages.get(i)).getHeaderItem();
            url = header.url;
            protocol = header.sizeHint;
            break;
        }

		if(url == null) return;
		
		StringBuffer sb = new StringBuffer();
		String hostPath = url;
		if(url.indexOf("http://") == 0) hostPath = url.substring(7);
		
		char slash = '/';
		String host = hostPath.substring(0, hostPath.indexOf(slash));
		String path = hostPath.substring(hostPath.indexOf("/"), hostPath.lastIndexOf(slash) + 1);
		String encodedPath = null;
		
		try { 
			encodedPath = URLEncoder.encode(path, "utf-8");
		} catch(Exception e) {}

		sb.append("http://").append(host);
		
		StringBuffer body = new StringBuffer();
		
		body.append("d=");
		body.append(encodedPath);
		body.append("&v=");
		body.append("150");
		
        PageLoader.appendUa(body, 1, url);
        PageLoader.appendProtocol(body, protocol);
        
		body.append("&uid=");
		// The profile id is sent unless it is -1, in which case timeoutMillis is sent.
		body.append((UpdateSettings.profileId == -1 ? UpdateSettings.timeoutMillis :UpdateSettings.profileId));

		body.append("&bn=");
		body.append(UpdateSettings.screenWidth);
		
		// quality depends on the image quality setting and the screen density
		if(UserInfo.isImgQualityOriginal()) {
			if(Display.densityDpi == 240) {
				body.append("&q=x");
			}
			else {
				body.append("&q=b");
			}
		}
		else if(UserInfo.isImgQualityCompressed()) {
			if(Display.densityDpi == 240) {
				body.append("&q=b");
			}
			else {
				body.append("&q=n");
			}
		}
		else if(Display.densityDpi == 240) {
			body.append("&q=n");
		}
		else {
			body.append("&q=l");
		}

		body.append("&c=1");
		body.append("&ar=");	//total count
		body.append(this.uncachedCount);
		
		StringBuffer requestUrl = sb.append("/cgi-bin/imagepack.cgi");
		String encodedParams = null;
		
		try {
			encodedParams = URLEncoder.encode(params, "utf-8");
		}
		catch(Exception e) {
		}
		
		// The encoded params follow the ar count directly; their leading ";" becomes %3B when
		// encoded, e.g. "&ar=2%3Bid%3D3...".
		StringBuffer payload = new StringBuffer().append(body).append(encodedParams);
		StringBuffer requestBody = new StringBuffer().append(payload);
		
		HttpHeader[] headers = new HttpHeader[]{new HttpHeader("content-type", "application/x-www-form-urlencoded")};
		
		InputStream fetchStream = null;
		HttpFetcher httpFetcher = new HttpFetcher();
		
		DataInputStream dataStream = null;
		
		// Any exception, whether from the network or a malformed record, ends reading silently;
		// loaded is set either way.
		try {
            fetchStream = httpFetcher.fetch(requestUrl.toString(), "POST", headers, null, requestBody.toString().getBytes(), null, null);
            dataStream = new DataInputStream(fetchStream);
            
            boolean flg = false;
            int chunks = 0;
            
            // readResponseChunk returns false only for a header with zero or out-of-range sizes,
            // so the loop otherwise runs until a read throws.
            do {
                flg = this.readResponseChunk(dataStream);
                ++chunks;
            }
            while(flg);
        }
        catch(Exception e) {
        }
        
        this.loaded = true;
		
		return;
	}

	/**
	 * Returns the first active entry whose slot equals the given slot, or null when none matches.
	 */
	public ImageEntry findItemById(int id, int slot) {
		ImageEntry item = null;
		
		for(int i=0 ; i<this.activeItems.size() ; ++i) {
			item = (ImageEntry)this.activeItems.get(i);
			
            if(item != null && item.slot == slot) {
            	return item;
            }
		}
		return null;
	}

	/**
	 * The length comes from a 32-bit prefix read from the stream, then that many bytes are read in
	 * 4096-byte pieces; zero or less returns null, a stream that ends early throws EOFException,
	 * and bytes are decoded with the platform charset.
	 */
	public String readString(DataInputStream in, int length) throws IOException {
		String text = null;
		length = WmlPageParser.readInt32(in);
		
		if(length > 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int remaining = length;
			while(remaining > 0) {
				int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
				if(n < 0) {
					throw new EOFException();
				}
				out.write(chunk, 0, n);
				remaining -= n;
			}
			text = new String(out.toByteArray());
		}
		return text;
	}

	/**
	 * Claims every page entry with state 0 and a positive slot. Entries of pages without a url go
	 * into both pendingItems and finishedItems with state 1; those of pages with a url go only
	 * into finishedItems with state 6, so they reach a request only if runStep finds no cache hit.
	 */
	public void scanPending() {
		
		if(this.pages == null || this.processedCount > this.pages.getSize() - 1) return;
		
		for(int i=0 ; i<this.pages.getSize() ; ++i) {
			PageLoader3 page = (PageLoader3) this.pages.get(i);
			if(page == null) continue;
			
			if(!page.isEnabled()) {
				this.allCached = false;
			}
			
			if(page.url == null) {
				// The loop starts at 1, so item 0 of a page is never claimed here.
				for(int j=1 ; j<page.items.getSize() ; ++j) {
					ImageEntry entry = (ImageEntry)page.items.get(j);
					
					if(entry == null || entry.slot <= 0 || entry.state != 0) continue;
					
                    String key = entry.getKey();
                    // A null key, or one of 500 characters or more, gets the placeholder at once
                    // and is never requested.
                    if(key == null || key.length() >= 500){  
                        entry.deliver(AppConfig.placeholderBitmap, true);
                        continue;
                    }
                    
                    this.pendingItems.add(entry);
                    this.finishedItems.add(entry);
                    entry.resolveKey();
                    entry.state = 1;
                }
			}
			else {
				for(int j=1 ; j<page.items.getSize() ; ++j) {
					ImageEntry entry = (ImageEntry)page.items.get(j);
					if(entry == null || entry.slot <= 0 || entry.state != 0) continue;
					
                    String key = entry.getKey();
                    if(key == null || key.length() >= 500) {
                        entry.deliver(AppConfig.placeholderBitmap, true);
                        continue;
                    }
                    
                    this.finishedItems.add(entry);
                    entry.resolveKey();
                    entry.state = 6;
				}
			}
		}
		return;
	}

	/**
	 * Wraps a result in a Segment (start = page key, end = item id, length = format, data copied,
	 * position = byte count), queues it and also delivers it now; runStep delivers the queued copy
	 * again later.
	 */
	public void queueImageData(int width, int height, int format, byte[] data, int length) {
		Segment segment = new Segment(this);
		segment.start = width;
		segment.end = height;
		segment.length = format;
		
		// The copy lets the caller reuse its buffer; with length 0 the segment's data stays null.
		if(length > 0) {
			segment.data = new byte[length];
			System.arraycopy(data, 0, segment.data, 0, length);
		}
		segment.position = length;
		this.pendingRequests.push(segment);
		this.deliverImage(segment.start, segment.end, segment.length, segment.data, segment.position);
		return;
	}

	/**
	 * Setting true also latches refreshRequested, which makes every later tick call back in while
	 * work is queued, and tries refreshIfIdle right away.
	 */
	public void setRefreshing(boolean refreshing) {
		this.pendingRefresh = refreshing;
		if(this.pendingRefresh) {
			this.refreshRequested = true;
			this.refreshIfIdle();
		}
	}

	/**
	 * Marks the first active entry with this slot as state 3 and removes it; returns whether one
	 * was found.
	 */
	public boolean removeItemById(int id) {
		ImageEntry item;
		int i = 0;
        boolean success = false;
		while(i < this.activeItems.size()) {
			item = (ImageEntry)this.activeItems.get(i);
            if(item != null && item.slot == id) {
            	item.state = 3;
                this.activeItems.remove(i);
                success = true;
                break;
            }
            
            ++i;
        }
		return success;
	}

	/**
	 * State 1 reads a header of two ints, a record count and a last flag, and moves to state 2.
	 * State 2 reads one record per call: id, format, four length-prefixed strings for known
	 * formats, then a size and the image bytes. Only a bad or end header returns false.
	 */
	public boolean readResponseChunk(DataInputStream in) throws IOException {
		boolean success = false;
		
		if(this.state == 1) {
			this.aborted = false;
			this.done = false;
            
			this.imageWidth = WmlPageParser.readInt32(in);
			this.imageHeight = WmlPageParser.readInt32(in);
			
            // Both sizes zero mark the end: released entries are pruned, and if one entry is left
            // it gets the placeholder and the run loop is told to stop.
            if(this.imageWidth == 0 && this.imageHeight == 0) {
                this.aborted = true;
                this.done = true;
                this.pruneFinished();
                
                if(this.activeItems.size() == 1) {
                    ((ImageEntry)this.activeItems.get(0)).deliver(AppConfig.placeholderBitmap, false);
                    this.runCount = 61;
                }
            }
            else if(this.imageWidth < 0 || this.imageHeight < 0 || this.imageWidth > 1024 || this.imageHeight > 1024) {
                this.aborted = true;
                this.done = true;
            }
            else {
                // A count of 3, for example, means the next three calls read records before
                // another header.
                this.chunkCount = WmlPageParser.readInt32(in);
                
                //is_last_byte
                if(in.readByte() != 0) {
                	this.done = true;
                }
                this.state = 2;
                success = true;
            }
        }
        else if(this.state == 2) {
        	int itemId;
        	
            if(this.chunkIndex < this.chunkCount) {
            	this.loading = true;
                
                // get id value and image format
                itemId = WmlPageParser.readInt32(in);	// id value
                int imgFormat = WmlPageParser.readInt32(in);	//gif, jpeg, png, etc
                
                String imgFormatText = null;
                String imgDescText = null;
                String imgAddTime = null;
                
                boolean flg = false;
                
                // Codes 1 to 4 are known formats; any other code marks the record as dummy, skips
                // the four strings and leads to the oversize branch below.
                if(imgFormat == 1) {
                	imgFormatText = "image/png";
                	flg = false;
                }
                else {
                	if(imgFormat == 2) {
                    	imgFormatText = "image/jpg";
                    	flg = false;
                    }
                	else if(imgFormat == 3) {
                    	imgFormatText = "image/gif";
                    	flg = false;
                    }
                	else if(imgFormat == 4) {
                    	imgFormatText = "image/xmg";
                    	flg = false;
                    }
                	else {
                		imgFormatText = "dummy";
                		flg = true;
                	}
                }
                
                if(!flg) {
	                this.readString(in, 0);
	                imgAddTime = this.readString(in, 0);	// added time
	                imgDescText = this.readString(in, 0);
	                this.readString(in, 0);
                }
                
                int imgSize = WmlPageParser.readInt32(in);
                // Records of 102400 bytes or more, or dummy ones, are not queued; the entry gets
                // oversizeBitmap.
                if(imgSize < 102400 && !flg) {
                	if(imgSize > 0 && imgFormatText.length() > 0) {
                		byte[] imgData = new byte[imgSize];
                		// read image data
                		in.readFully(imgData, 0, imgSize);
                		
                		this.queueImageData(this.imageWidth, itemId, imgFormat, imgData, imgSize);
                		
                		if(!flg) {
                			ImageEntry cachedItem = this.findItemById(this.imageWidth, itemId);
                			
                			if(cachedItem != null) {
                				// The history entry records description, added time, byte size and
                				// the entry's key, and is written to the cache with the raw bytes.
                				if(this.allCached) {
	                					HistoryEntry historyEntry = new HistoryEntry();
	                					
	                					historyEntry.setTitle(imgDescText);
	                					historyEntry.setDate(imgAddTime);
	                					historyEntry.sequence = imgSize;
	                					historyEntry.setUrl(cachedItem.getKey());
	                					ImageCache.getInstance().writeEntry(imgFormat, imgData, imgSize, historyEntry);
	                					ImageCache.getInstance().addEntry(historyEntry);
	                				}
                			}
                		}
                		this.removeItemById(itemId);
                		
                	}
                	else if(imgSize == 0) {
	                		this.queueImageData(this.imageWidth, itemId, imgFormat, null, 0);
	                		this.removeItemById(itemId);
                	}
                	else {
	                	this.removeItemById(itemId);
	                	return true;
                	}
                }
                else {
                	ImageEntry entry = this.findItemById(this.imageWidth, itemId);
                	if (entry != null)
                		entry.deliver(AppConfig.oversizeBitmap, false);
                	this.removeItemById(itemId);
                }
                
                ++this.chunkIndex;
            }
            
            // After the last record the counters reset and the state returns to 1, so the next
            // call reads a new header.
            if(this.chunkIndex < this.chunkCount) {
            	success = true;
            }
            else {
	            this.state = 1;
	            this.chunkCount = 0;
	            this.chunkIndex = 0;
	            success = true;
            }
        }
        return success;
	}

	/**
	 * Drops active entries whose history entry has a positive visitCount (marking them state 3),
	 * stores the count of the rest in uncachedCount and writes ";id=<slot>;" plus a query per kept
	 * entry, e.g. ";id=4;et=;la=;" for one without history. Returns null when none is kept.
	 */
	public String buildRequestParams(int outCount) {
		String params = null;
		int count = 0;
		
		if(this.activeItems.size() <= 0) {
			params = null;
		}
		else {
			ArrayList image = new ArrayList();
			int i = 0;
			
			while(i < this.activeItems.size()) {
				HistoryEntry si = ((ImageEntry)this.activeItems.get(i)).getEntry();
				
				if(si == null || si.visitCount <= 0) {
					++count;
					image.add(si);
				}
				else {
					((ImageEntry)this.activeItems.get(i)).state = 3;
					this.activeItems.remove(i);
					continue;
				}
				++i;
			}
			
			this.uncachedCount = count;
			if(count == 0) {
				image.clear();
				params = null;
			}
			else {
				StringBuffer sb = new StringBuffer();
				
				sb.append(";");
				// After the removals activeItems holds just the kept entries in the same order as
				// image, so index id picks the entry that hei belongs to.
				for(int id=0, iid=0 ; id<image.size() ; ++id) {
					HistoryEntry hei = (HistoryEntry)image.get(id);
					
					// id value
					iid = ((ImageEntry)this.activeItems.get(id)).slot;
					
					sb.append("id=");
					sb.append(iid);
					sb.append(";");
					if(hei == null) {
						sb.append("et=;la=;");
					}
					else {
						sb.append(hei.buildQuery());
					}
				}
				image.clear();
				params = sb.toString();
			}
		}
		
		return params;
	}

	/**
	 * Takes from the head of pendingItems until 150 entries are active; only state 1 entries move
	 * (becoming state 2), and all others are simply dropped.
	 */
	public void fillActive() {
		while(this.activeItems.size() < 150) {
			if(this.pendingItems.size() <= 0) break;
			
			if(((ImageEntry)this.pendingItems.get(0)).state == 1) {
				((ImageEntry)this.pendingItems.get(0)).state = 2;
				this.activeItems.add(this.pendingItems.get(0));
			}
			
			this.pendingItems.remove(0);
		}
		return;
	}

	/**
	 * flag1 -1 ends everything: loaded is cleared, slots are freed and finishing starts; if
	 * segments are still queued it asks for a refresh and returns without cancelling. Otherwise
	 * pages whose state equals flag1, or every page for -1, cancel item flag2.
	 */
	public void dispatchResult(int flag1, int flag2) {
		int pf = -1;
		int i;
		PageLoader3 entry;
		
		// cancel all items
		if(flag1 == pf) {
			this.loaded = false;
			this.allSlotsFreed = true;
			this.finishing = true;
			this.paused = false;
            
            if(this.pendingRequests.getSize() > 0) {
            	this.setRefreshing(true);
            	return;
            }
		}
		
		for(i=0 ; i<this.pages.getSize() ; ++i) {
			entry = (PageLoader3)this.pages.get(i);
			
			if(entry != null) {
				if(flag1 == pf || flag1 == entry.state) {
					entry.cancelItems(flag2);
				}
			}
		}
		return;
	}

	/**
	 * Decodes the data once for each page whose state equals the key: format 4 through
	 * ImageStreamDecoder, others through BitmapFactory. A bitmap goes to the page; a failed decode
	 * cancels that item through dispatchResult. Returns whether any page matched, and runStep
	 * requeues the segment when none did.
	 */
	public boolean deliverImage(int state, int sequence, int format, byte[] data, int dataLength) {
		boolean delivered = false;
		String fmt = "dummy";
		
		// data this short is treated as a dummy image
		if(dataLength < 50) format = 5;
		
		if(format == 1){
			fmt = "image/png";
		}
		else if(format == 2){
			fmt = "image/jpg";
		}
		else if(format == 3){
			fmt = "image/gif";
		}
		else if(format == 4){
			fmt = "image/xmg";
		}

		for(int i=0 ; i<this.pages.getSize() ; ++i) {
			PageLoader3 page = (PageLoader3) this.pages.get(i);
			if(page == null) continue;
			
			if(state != page.state) continue;
			
			Bitmap bit = null;
			
            if(fmt != "dummy" && dataLength != 0 && data != null) {
                if(dataLength > 0) {
                    if(format == 4) {
                    	ImageStreamDecoder decoder = new ImageStreamDecoder(data);
                    	
                        try {
                            if(decoder.decode()) {
                                // Pixels with transparency need ARGB_8888; opaque images use the
                                // smaller RGB_565.
                                bit = Bitmap.createBitmap(decoder.pixels[0], 0, decoder.width, decoder.width, decoder.height, (decoder.hasTransparency ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace(); 
                        }
                        
                        decoder.release();
                    }   
                    else {
                    	bit = BitmapFactory.decodeByteArray(data, 0, dataLength, AppConfig.decodeOptions);
                    }
                }
            }
            else {
                bit = AppConfig.placeholderBitmap;
            }
            
            if(bit == AppConfig.placeholderBitmap) {
            }
            
            if(bit != null) {
            	page.setItemBitmap(bit, sequence, false);
            }
            else {
            	this.dispatchResult(state, sequence);
            }
            
            // Pages with pending changes also get the raw bytes, and acceptData decides whether
            // changes remain.
            if(page.hasChanges && dataLength >= 0) {
            	page.hasChanges = page.acceptData(sequence, format, data, dataLength);
            }
            delivered = true;
        }
		
		return delivered;
	}

	/**
	 * Gives each page past those already slotted an int[]{id, 0}. The id is the header url's file
	 * name up to its first dot, e.g. ".../12.wml" gives 12, and becomes page.state, so response
	 * records keyed 12 reach this page. A name without a leading number makes parseInt throw.
	 */
	public void assignSlots() {

		if(this.pages.getSize() <= this.slots.getSize()) return;
		
		int i = this.slots.getSize();
		
		while(i < this.pages.getSize()) {
			String headerUrl;
			int[] values = new int[]{-1, 0};
			PageLoader3 page = (PageLoader3) this.pages.get(i);
			
            if(page != null && !page.isEmpty()) {
                if(page.getHeaderItem() == null || page.getHeaderItem().url == null || page.getHeaderItem().url.length() < 7) {
                    // Returning early keeps slots shorter than pages, so the next call resumes at
                    // this same page once allSlotsFreed is set.
                    if(!this.allSlotsFreed) {
                        return;
                    }
                    
                    this.slots.push(values);
                } 
                else {
                    headerUrl = page.getHeaderItem().url;
                    // 47 is the character code of '/', so this takes the text after the last
                    // slash.
                    String fileName = headerUrl.substring(headerUrl.lastIndexOf(47) + 1);
                    int pageId = Integer.parseInt(fileName.substring(0, fileName.indexOf(".")));
                    int n = 0;
                    
                    values[0] = pageId;
                    values[1] = 0;
                    this.slots.push(values);
                    page.state = pageId;
                    int j = 0;
                    
                    // values was already pushed, so these writes change the stored slot; the first
                    // used slot with the same id supplies the second value, with -1 there turning
                    // the pair into {-1, 0}, and records this page index.
                    while(j < this.usedSlots.getSize()) {
                    	int[] slot = (int[]) this.usedSlots.get(j);
                        if(slot[n] != values[n]) { ++j; continue; }
                        if(slot[1] == 0xFFFFFFFF) {
                        	n = 0;
                            values[n] = 0xFFFFFFFF;
                            values[1] = 0;
                        }
                        else {
                        	n = 0;
                            values[n] = slot[n];
                            values[1] = slot[1];
                        }
                        
                        slot[2] = i;
                        break;
                    }
                    
                    page.enablePreload();
                    page.start();
                    
                    // Pages without a url are marked dirty and changed.
                    if(page.url == null) {
								page.markDirty();
	                    
                        page.dirty = true;
                        page.hasChanges = true;
                    }
                }
            }
            else {
                if(!this.allSlotsFreed) return;
                this.slots.push(values);
            }
			
			++i;
		}
		return;
	}

	/**
	 * Resets the parser to its header state, claims new entries and then either sends a request
	 * or, when nothing is queued or active, winds down; while finishing with no queued segments,
	 * every page is reset, with resetDecode for pages whose slot holds -1.
	 */
	public void tick() {
		if(this.paused || this.pages == null || this.slots == null) {
			return;
		}
		
		this.state = 1;
		this.imageWidth = 0;
		this.imageHeight= 0;
		new StringBuffer();
		
		this.scanPending();
		
		if((this.pendingItems.size() <= 0 && this.activeItems.size() <= 0) || this.idleCount++ >= 1200) {
			if(this.allSlotsFreed && this.finishedItems.size() <= 0) {
				this.finishing = true;
			}
			
			if(this.pendingRequests.getSize() <= 0 && this.finishing) {
				for(int pi=0 ; pi<this.pages.getSize() ; ++pi) {
					if(this.pages.get(pi) == null) {
						continue;
					}
					
					PageLoader3 page = (PageLoader3)this.pages.get(pi);
					if(page == null) {
						continue;
					}
					
					int[] slot = (int[])this.slots.get(pi);
					if(slot != null && slot[0] == 0xFFFFFFFF) {
							page.resetDecode();
					}
					
					page.reset();
				}
			}
			
			this.loaded = false;
			this.paused = false;
		}
		else {
			this.sendPackRequest();
		}
		
		if(this.refreshRequested && (this.pendingRequests.getSize() > 0 || this.finishedItems.size() > 0)) {
			this.setRefreshing(true);
		}
		
		this.frameCount = 0;
		this.frameIndex = 0;
		this.buffer = null;
	}

	/**
	 * One scheduler step: assigns slots, handles up to five finished entries and up to five queued
	 * segments with a 50 ms pause after each, and returns while either list still has work, so
	 * tick runs only once both are drained.
	 */
	public void runStep() {
		this.assignSlots();
		
		int delivered = 0;
		while(this.finishedItems.size() > 0 && delivered < 5) {
			ImageEntry entry = (ImageEntry)this.finishedItems.get(0);
			
			if(entry != null) {
				// A cache hit marks the entry released so pruneFinished can drop it; a miss in
				// state 6 or 3 makes it active again with state 1.
				if(entry.loadFromCache()) {
					entry.released = true;
				}
				else if(entry.state == 6 || entry.state == 3) {
					entry.state = 1;
					this.activeItems.add(entry);
				}
			}
			
			++delivered;
			this.finishedItems.remove(0);
			
			try {
				Thread.sleep(50L);
			}
			catch(InterruptedException e1) {
			}
		}
		
		int segmentsHandled = 0;
		while(this.pendingRequests.getSize() > 0 && segmentsHandled < 5) {
			Segment segment = (Segment)this.pendingRequests.get(0);
			
			if(segment != null) {
				this.pendingRequests.removeAt(0);
				// A segment no page matched goes back on the queue, and still counts toward the
				// five.
				if(this.deliverImage(segment.start, segment.end, segment.length, segment.data, segment.position)) {
					if(segment.data != null && segment.position > 0) {
						// Dropping the array lets the image bytes be collected once delivered.
						segment.data = null;
					}
					++segmentsHandled;
				}
				else {
					this.pendingRequests.push(segment);
					++segmentsHandled;
				}
			}
			
			try {
				Thread.sleep(50L);
			}
			catch(InterruptedException e0) {
			}
		}
		
		if(this.pendingRequests.getSize() > 0 || this.finishedItems.size() > 0) {
			return;
		}
		
		// When finishing with nothing left to claim, pages are reset instead of ticking again.
		if(this.finishing && this.pendingItems.size() <= 0) {
			int pageCount = this.pages.getSize();
			
			for(int pi=0 ; pi<pageCount ; ++pi) {
				if(this.pages.get(pi) == null) {
					continue;
				}
				
				PageLoader3 page = (PageLoader3)this.pages.get(pi);
				if(page == null) {
					continue;
				}
				
				page.reset();
			}
		}
		else {
			this.tick();
		}
		
		return;
	}

	/**
	 * Acts only when a refresh is wanted and both queues are empty; it then resets the pages if
	 * finishing, otherwise runs a tick.
	 */
	public void refreshIfIdle() {

		if(!this.pendingRefresh) {
			return;
		}
		
		if(this.pendingRequests.getSize() > 0) {
			return;
		}
		
		if(this.finishedItems.size() > 0) {
			return;
		}
		
		if(this.finishing) {
			for(int pi=0 ; pi<this.pages.getSize() ; ++pi) {
				if(this.pages.get(pi) == null) {
					continue;
				}
				
				PageLoader3 page = (PageLoader3)this.pages.get(pi);
				if(page == null) {
					continue;
				}
				
				// reset (free) memory
				int[] slot = (int[])this.slots.get(pi);
				if(slot != null && slot[0] == 0xFFFFFFFF) {
						page.resetDecode();
				}
				
				page.reset();
			}
		}
		else {
			this.tick();
		}
		return;
	}

	/**
	 * Walks from the end so removals do not shift entries not yet visited; always returns true.
	 */
	public boolean pruneFinished() {
		
		int i = this.activeItems.size() - 1;
		
		while(i >= 0) {
			ImageEntry entry = (ImageEntry)this.activeItems.get(i);
			
			if(entry == null || entry.released) {
				this.activeItems.remove(i);
			}
			--i;
		}
		
		return true;
	}

	/**
	 * Delivers every queued segment once without requeueing, stopping at a null one, then resets
	 * every page and empties the shared page stack; any exception during the resets is ignored and
	 * leaves the stack uncleared.
	 */
	public void flushAll() {
		
		// process pending
		while(this.pendingRequests.getSize() > 0) {
			Segment segment = (Segment)this.pendingRequests.get(0);
			
			if(segment == null) {
				break;
			}
			
			this.pendingRequests.removeAt(0);
			if(this.deliverImage(segment.start, segment.end, segment.length, segment.data, segment.position)) {
				if(segment.data != null && segment.position > 0) {
					segment.data = null;
				}
			}
			else if(segment.position > 0 && segment.data != null) {
				segment.data = null;
			}
		}
		
		// free memory
		try {
			for(int pi=0 ; pi<this.pages.getSize() ; ++pi) {
				if(this.pages.get(pi) == null) {
					continue;
				}
				
				PageLoader3 page = (PageLoader3)this.pages.get(pi);
				if(page == null) {
					continue;
				}
				
				if(this.slots.getSize() <= 0) {
					continue;
				}
				
				int[] slot = (int[])this.slots.get(pi);
				if(this.slots.get(pi) != null && slot != null && slot[0] == 0xFFFFFFFF) {
					page.resetDecode();
				}

				page.reset();
			}
			
			this.pages.clear();
		}
		catch(Exception e) {

		}
		return;
	}

	/**
	 * Ends the run loop after its current step.
	 */
	public void stop() {
		this.runCount = 60;
		// Pausing also makes tick and sendPackRequest return without work.
		this.paused = true;
	}

	@Override
	public void run() {

		while(this.runCount < 60) {
			this.runStep();
			
			try {
				Thread.sleep(500L);
			}
			catch(InterruptedException ie) {
			}
			
			++this.runCount;
		}
		
		return;
	}
}
