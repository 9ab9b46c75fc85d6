/*
 * Keeps an on-disk image cache. buildCachePath maps a link to a file in one of 20 bucket
 * subdirectories, and writeEntry stores bytes at the path held in an entry's host field. A static
 * list of HistoryEntry records is read from and written to cacheinfo.idx. getInstance creates the
 * single instance, builds the directories and loads the index. clearInstance saves the index,
 * which also empties the list, then drops the instance so the next getInstance reloads everything
 * from disk.
 */
package unnamed;

import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class ImageCache {

	private static String cacheDir = AppConfig.cacheDir;
	private static ArrayList entries = new ArrayList<>();
	private static int totalSize;
	private static ImageCache instance;
	private HistoryEntry lookupEntry;

	public static String buildCachePath(String imageLink) {
		StringBuffer buf;
		int dirIdx;
		String encUrl;

		// The link's hashCode picks both the name and the bucket. For example, a hashCode of -123
		// gives subdirectory 3 and the name image_-123 before the suffix.
		encUrl = Integer.toString(imageLink.hashCode());
		encUrl = URLEncoder.encode(encUrl == null ? "" : encUrl);

		if (encUrl == null) {
			return null;
		}

		buf = new StringBuffer();
		dirIdx = Math.abs(imageLink.hashCode()) % 20;
		buf.append(AppConfig.imageCacheDir);
		buf.append(dirIdx);
		buf.append("/");
		buf.append("image_");
		buf.append(encUrl);

		// The one-letter suffix comes from the image-quality setting together with whether
		// densityDpi is 240. Changing either one alone changes the letter, so the same link maps
		// to a different file.
		if (UserInfo.isImgQualityOriginal()) {
			if (Display.densityDpi == 240) {
				buf.append("x");
			}
			else {
				buf.append("b");
			}
		}
		else if (UserInfo.isImgQualityCompressed()) {
			if (Display.densityDpi == 240) {
				buf.append("b");
			}
			else {
				buf.append("n");
			}
		}
		else if (Display.densityDpi == 240) {
			buf.append("n");
		}
		else {
			buf.append("l");
		}

		return buf.toString();
	}
	
	private ImageCache() {
		lookupEntry = new HistoryEntry();
	}
	
	private boolean writeCacheFile(int requestWidth, byte[] cacheBytes, final int cacheLength, HistoryEntry page) {
		boolean dirty;
		File cacheFile;
		byte[] byteName;
		byte[] byteRequestWidth;
		byte[] byteCacheLength;

		// Returns false without touching any file when the length is negative or there is no
		// target path.
		if (cacheLength < 0 || (page == null) || (page.host == null)) {
			return false;
		}

		cacheFile = new File(page.host);

		if (cacheFile.exists()) {
			cacheFile.delete();
		}

		// The file gets an 8-byte header followed by the first cacheLength bytes of cacheBytes.
		// The header is the first four bytes of WebTextUtils.intToBytes for the request width,
		// then the same for the length. A length of 100 gives a 108-byte file. cacheBytes must
		// hold at least cacheLength bytes, since the copy sits outside the try.
		byteName = new byte[cacheLength + 8];
		byteRequestWidth = WebTextUtils.intToBytes(requestWidth);
		byteCacheLength = WebTextUtils.intToBytes(cacheLength);		

		System.arraycopy(byteRequestWidth, 0, byteName, 0, 4);
		System.arraycopy(byteCacheLength, 0, byteName, 4, 4);
		System.arraycopy(cacheBytes, 0, byteName, 8, cacheLength);

		try {
			cacheFile.createNewFile();
			RandomAccessFile mcache = new RandomAccessFile(page.host, "rw");
			mcache.write(byteName, 0, byteName.length);
			mcache.close();
			dirty = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			dirty = false;
		}

		return dirty;
	}
	
	public static ImageCache getInstance() {
		if (instance==null) {
			instance = new ImageCache();
			instance.initCacheDirs();
		}
		return instance;
	}
	
	/**
	 * saveIndex writes the list to disk and then clears it.
	 */
	public static void clearInstance() {
		if (instance!=null) {
			instance.saveIndex();
		}
		instance = null;
	}
	public static void loadRange(int sequence, int id) {
		CacheCleaner ic = new CacheCleaner(sequence, id);
		
		ic.start();
	}
	public static void loadIndex() {
		StringBuffer buf = new StringBuffer();
		buf.append(AppConfig.imageCacheDir);
		buf.append("cacheinfo.idx");
		File infoFile = new File(buf.toString());

		if (!infoFile.exists()) {
			return;
		}

		// Layout, shared with saveIndex: an entry count, then for each entry a length marker and a
		// UTF string for url, title, referrer and date, a long sequence, and a marker and string
		// for lastModified. Only whether a marker is above zero matters. A zero marker ends that
		// entry, and a zero url marker skips the entry entirely. Entries are appended without
		// clearing the list, and an exception stops reading but keeps the entries already added.
		try {
			RandomAccessFile raFile = new RandomAccessFile(buf.toString(), "rw");
			int count = raFile.readInt();
			for (int i = 0; i < count; i++) {				
				int len = raFile.readInt();
				if (len<=0) {
					continue;
				}
				HistoryEntry entry = new HistoryEntry();
				String url = raFile.readUTF();
				entry.setUrl(url);
				
				len = raFile.readInt();
				if (len<=0) {
					entries.add(entry);
					continue;
				}
								
				String title = raFile.readUTF();
				entry.title = title;
				len = raFile.readInt();
				if (len<=0) {
					entries.add(entry);
					continue;
				}
				
				String ref = raFile.readUTF();
				entry.referrer = ref;
				len = raFile.readInt();
				if (len<=0) {
					entries.add(entry);
					continue;
				}
				String date = raFile.readUTF();
				entry.date = new Date(date);
				
				long seq = raFile.readLong();
				entry.sequence = seq;
				
				len = raFile.readInt();
				if (len<=0) {
					entries.add(entry);
					continue;
				}
				date = raFile.readUTF();
				entry.lastModified = new Date(date);
				entries.add(entry);

			}
			raFile.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Date parseDate(String date) {
		Date dd = null;
		try {
			dd = new Date(date);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dd;
	}
	private int initCacheDirs() {
		cacheDir = AppConfig.cacheDir;
		File dir = new File(AppConfig.imageCacheDir);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Subdirectories 0 to 19 are the buckets buildCachePath chooses from.
		for (int i = 0; i < 20; i++) {
			dir = new File(AppConfig.imageCacheDir, "" + i);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		
		// load cache index
		loadIndex();

		return 0;
	}
	
	/**
	 * initCacheDirs reloads the index file, so the list ends up holding whatever was last saved
	 * rather than staying empty.
	 */
	public void clearEntries() {
		while (entries.size()>0) {			
			entries.remove(0);
		}
	
		initCacheDirs();
	}
	
	public boolean writeEntry(int requestWidth, byte[] bData, int cacheLength, HistoryEntry entry) {
		return writeCacheFile(requestWidth, bData, cacheLength, entry);
	}
	
	public boolean addEntry(HistoryEntry entry) {
		
		if (entry==null)
			return false;
		
		if (entry.lastModified==null) {
			entry.lastModified = new Date();
		}
				
		for (int i=0; i < entries.size(); i++) {
			HistoryEntry curr = ((HistoryEntry) entries.get(i));
			if (curr.hash==entry.hash) {	
				return false;
			}
		}		
		entries.add(entry);
		totalSize += entry.sequence;
		return false;
	}
	
	public void onKeyChanged(String key) {
	}
	/**
	 * Synchronizing guards the shared lookupEntry, which is rewritten on each call. The first
	 * stored entry whose hash matches is returned only if its url begins with the looked-up url.
	 * visitCount is then 1 when that entry's date is null or in the future, and 0 when the date
	 * has passed.
	 */
	public synchronized HistoryEntry findEntry(String url) {
		HistoryEntry.setSortMode(2);
		lookupEntry.setUrl(url);
		HistoryEntry e;
		int idx = -1;		
		
		for (int i=0; i < entries.size(); i++) {
			if (((HistoryEntry) entries.get(i)).hash==lookupEntry.hash) {
				idx = i;
				break;
			}								
		}
				
		if (idx!=-1) {
			e = (HistoryEntry) entries.get(idx);
			if ((e!=null) &&	(e.url.indexOf(lookupEntry.url))==0) {
				Date current = new Date();
				if ((e.date!=null) && e.date.after(current)) {
					e.visitCount = 1;
				}
				else {
					e.visitCount = 0;
				}
				if (e.date==null) {
					e.visitCount = e.visitCount + 1;
				}
				return e;
			}
			else {
				return null;		
			}
		}
		
		return null;
	}

	public void saveIndex() {
		HistoryEntry entry;
		StringBuffer buf;
		File idx;

		buf = new StringBuffer();
		buf.append(AppConfig.imageCacheDir);
		buf.append("cacheinfo.idx");
		RandomAccessFile raFile;
		try {
			idx = new File(buf.toString());

			if (idx.exists()) {
				idx.delete();
				idx.createNewFile();
			}
			else {
				idx.createNewFile();
			}
			raFile = new RandomAccessFile(idx, "rw");
			// counts
			raFile.writeInt(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				entry = ((HistoryEntry) entries.get(i));
				if (entry==null || entry.url==null) {
					raFile.writeInt(0);
					continue;
				}
				raFile.writeInt(entry.url.length());
				raFile.writeUTF(entry.url);

				if (entry.title==null) {
					raFile.writeInt(0);
					continue;
				}
				// An empty title still needs a length above 0, or loadIndex stops before reading it.
				raFile.writeInt(Math.max(entry.title.length(), 1));
				raFile.writeUTF(entry.title);
				
				if (entry.referrer==null) {
					raFile.writeInt(0);
					continue;
				}
				raFile.writeInt(Math.max(entry.referrer.length(), 1));
				raFile.writeUTF(entry.referrer);
				
				if (entry.date==null) {
					raFile.writeInt(0);
					continue;
				}
				// loadIndex checks only that the marker is above zero, so its value need not match
				// the GMT string written after it.
				raFile.writeInt(entry.date.toString().length());
				raFile.writeUTF(entry.date.toGMTString());
				
				raFile.writeLong(entry.sequence);
				
				if (entry.lastModified==null) {
					raFile.writeInt(0);
					continue;
				}
				raFile.writeInt(entry.lastModified.toString().length());	
				raFile.writeUTF(entry.lastModified.toGMTString());
			}
			// After this the shared list is empty until loadIndex runs again.
			entries.clear();
			raFile.close();			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
