/*
 * A task is built, optionally named by initialize and recorded by prepare; start then runs run on
 * a new thread each time. runner identifies the current run, and stop and every new start replace
 * it. run checks it under the lock before each step, so an outdated run exits quietly. offset is
 * shared with the segment threads through addBytes, and status is volatile so other threads read
 * it without the lock.
 */
package unnamed;

import android.content.Context;
import android.webkit.URLUtil;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * One download: its file, its segments and their state. States: 1 running, 2 queued, 3 stopped,
 * 4 failed. The file is fetched into directory/fileName with HTTP Range requests, one
 * SegmentDownloader per segment; each segment's reached position is kept in the "downloading"
 * table (WidgetDao), so a stopped or interrupted download goes on from there. A server that
 * ignores Range gets one whole-file segment, fetched again from the start on every run. Failure
 * is reported through onRequestProgress, success through onRequestDone.
 */
public class DownloadTask implements Runnable, SelectionCallback {
	private String url;
	private String referer;
	private String directory;
	private String fileName;
	/**
	 * True while fileName is only guessed from the URL, so the server's name may replace it.
	 */
	private boolean nameGuessed;
	/**
	 * -1 until probe learns the size; 0 or less means unknown.
	 */
	private int totalSize = -1;
	/**
	 * Segment size; -1 while not segmented or when the whole file is fetched in one piece.
	 */
	private int blockSize = -1;
	private long date;
	private WidgetDao dao;
	private ResultListener resultListener;
	/**
	 * Thread of the current run. stop clears it and start replaces it, so an older run that
	 * compares itself with it stops.
	 */
	private Thread runner;
	/**
	 * WorkerRunnable thread of the last run; the next run joins it before starting.
	 */
	private Thread finisher;
	/**
	 * lastOffset and lastTime hold the previous getSpeed sample.
	 */
	private int lastOffset;
	private long lastTime;

	SegmentDownloader[] workers;
	volatile int status = 2;
	volatile boolean canceled;
	/**
	 * Number of segments fetched in the current run.
	 */
	int chunkCount;
	/**
	 * The file being written, directory/fileName.
	 */
	String partialPath;
	/**
	 * 0 for a task kept in the database (prepared by DownloadManager or restored), 1 for a
	 * standalone task, which is neither recorded nor finished into the downloaded table.
	 */
	int startMode = 1;
	boolean resumable;
	/**
	 * Bytes of the file on disk so far.
	 */
	int offset;
	RequestListener listener;

	public DownloadTask(Context context, String url, String referer, String dir, String fileName) {
		this.url = url;
		this.referer = referer;
		this.directory = dir;
		this.fileName = fileName;
		this.dao = new WidgetDao(context);
	}

	/**
	 * A task from the database: an unfinished one (blockSize from its rows) starts stopped with
	 * the positions its segments reached; a finished one is only listed.
	 */
	public DownloadTask(Context context, String url, String referer, String dir, String fileName,
			int totalSize, int blockSize) {
		this(context, url, referer, dir, fileName);
		this.totalSize = totalSize;
		this.blockSize = blockSize;
		this.status = 3;
		this.startMode = 0;
		if (blockSize > 0) {
			// Example: totalSize 250 and blockSize 100 give segments 1 to 3, the last running from
			// 200 to 250. A saved position of 240 for segment 3 adds 40. Positions past a
			// segment's end are clamped, and segments without a row add nothing.
			Map positions = dao.queryMap(url);
			for (int k = 1; (k - 1) * blockSize < totalSize; k++) {
				Integer pos = (Integer) positions.get(Integer.valueOf(k));
				if (pos != null)
					offset += Math.min(pos.intValue(), Math.min(k * blockSize, totalSize)) - (k - 1) * blockSize;
			}
		}
	}

	/**
	 * Guesses the file name from the URL when none is given; no network here.
	 */
	public void initialize() throws Exception {
		if (fileName == null || fileName.length() == 0) {
			fileName = URLUtil.guessFileName(url, null, null);
			nameGuessed = true;
		}
	}

	/**
	 * Queues the task and records it in the database.
	 */
	public void prepare() {
		setStatus(2);
		// From here on the task keeps its rows in the database.
		startMode = 0;
		dao.insertRecord(url, referer, directory, fileName, totalSize, blockSize);
	}

	public synchronized void start(RequestListener listener) {
		this.listener = listener;
		setStatus(1);
		// A new thread per start; the thread of an earlier run sees runner changed and returns at
		// its next check.
		runner = new Thread(this);
		runner.start();
	}

	public synchronized void stop() {
		// runner is cleared first so the run thread fails its checks, and status becomes 3 even
		// after a failure.
		runner = null;
		canceled = true;
		cancelWorkers(null);
		setStatus(3);
	}

	public synchronized void delete(boolean deleteFile) {
		stop();
		// Only a recorded task has rows to remove.
		if (startMode == 0)
			dao.deleteByKey(url);
		if (deleteFile && fileName != null)
			new File(directory, fileName).delete();
	}

	/**
	 * An empty directory or name keeps the current one.
	 */
	public void setDestination(String dir, String name) {
		if (dir != null && dir.length() > 0)
			directory = dir;
		if (name != null && name.length() > 0) {
			fileName = name;
			nameGuessed = false;
		}
		if (startMode == 0)
			dao.updateNames(url, directory, fileName);
	}

	/**
	 * One run: waits for the previous run to wind down, asks the server for the size, the name and
	 * Range support, then starts a SegmentDownloader for each unfinished segment and a
	 * WorkerRunnable that finishes the file once they end.
	 */
	@Override
	public void run() {
		Thread self = Thread.currentThread();
		try {
			// Waits outside the lock for the previous run's finishing thread, so its end work
			// doesn't overlap this run.
			Thread previous = finisher;
			if (previous != null)
				previous.join();
			synchronized (this) {
				// stop or a newer start came in while waiting.
				if (runner != self)
					return;
				canceled = false;
				setStatus(1);
			}
			// Network work runs outside the lock, so stop is never blocked by it.
			probe();
			File file = new File(directory, fileName);
			file.getParentFile().mkdirs();
			Map positions = null;
			// Without Range or a known size the whole file is fetched again, so the old partial
			// file is removed.
			if (!resumable || totalSize <= 0) {
				blockSize = -1;
				file.delete();
			} else if (blockSize > 0 && startMode == 0) {
				positions = dao.queryMap(url);
			}
			boolean fresh = positions == null || positions.isEmpty();
			if (fresh && resumable && totalSize > 0) {
				// Example: 1000 bytes with threadCount 3 give blockSize 334 and segments 0-334,
				// 334-668 and 668-1000. A threadCount of 0 counts as 1.
				int threads = Math.max(1, UserInfo.downloadSetting.threadCount);
				blockSize = (totalSize + threads - 1) / threads;
			}
			synchronized (this) {
				if (runner != self)
					return;
				if (startMode == 0 && fresh) {
					// A fresh plan replaces the old rows: insertRecord for segment 1 and
					// insertRecordWithIndex for each further one.
					dao.deleteByKey(url);
					dao.insertRecord(url, referer, directory, fileName, totalSize, blockSize);
					for (int k = 2; blockSize > 0 && (k - 1) * blockSize < totalSize; k++)
						dao.insertRecordWithIndex(url, referer, directory, fileName, totalSize, blockSize, k);
				}
				partialPath = file.getPath();
				// offset is rebuilt below from the saved positions, counting the bytes already on
				// disk.
				offset = 0;
				int count = blockSize > 0 ? (totalSize + blockSize - 1) / blockSize : 1;
				SegmentDownloader[] list = new SegmentDownloader[count];
				chunkCount = 0;
				for (int k = 1; k <= count; k++) {
					if (blockSize <= 0) {
						list[chunkCount++] = new SegmentDownloader(this, url, referer, file, -1, 0, 1, totalSize, this);
						break;
					}
					int begin = (k - 1) * blockSize;
					int end = Math.min(k * blockSize, totalSize);
					Integer saved = positions == null ? null : (Integer) positions.get(Integer.valueOf(k));
					// The saved position is clamped to the segment. For example, 400 in segment
					// 334-668 resumes there and counts 66 bytes as done.
					int pos = saved == null ? begin : Math.max(begin, Math.min(saved.intValue(), end));
					offset += pos - begin;
					// Finished segments get no worker, so chunkCount can be 0; the finisher is
					// still started.
					if (pos < end)
						list[chunkCount++] = new SegmentDownloader(this, url, referer, file, blockSize, pos, k, totalSize, this);
				}
				workers = new SegmentDownloader[chunkCount];
				System.arraycopy(list, 0, workers, 0, chunkCount);
				// The first getSpeed sample starts here, so resumed bytes don't count toward
				// speed.
				lastOffset = offset;
				// Workers and finisher start under the lock, so stop can't cancel half a set.
				for (int i = 0; i < chunkCount; i++)
					workers[i].start();
				finisher = new Thread(new WorkerRunnable(this));
				finisher.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (this) {
				// A stopped or replaced run reports nothing; status 3 set by stop also ends here.
				if (runner != self || status != 1)
					return;
				setStatus(4);
			}
			if (listener != null)
				listener.onRequestProgress(this, 0);
		}
	}

	/**
	 * Asks for the first byte: 206 means Range works and Content-Range gives the size. The reply
	 * may also name the file (Content-Disposition).
	 */
	private void probe() throws IOException {
		HttpFetcher fetcher = new HttpFetcher();
		try {
			HttpHeader[] headers;
			// When UserInfo.defaultHomePage is set, its value goes out as the User-Agent header.
			if (null != UserInfo.defaultHomePage) {
				headers = new HttpHeader[] { new HttpHeader("Referer", referer), new HttpHeader("Range", "bytes=0-0"),
						new HttpHeader("User-Agent", UserInfo.defaultHomePage) };
			} else {
				headers = new HttpHeader[] { new HttpHeader("Referer", referer), new HttpHeader("Range", "bytes=0-0") };
			}
			InputStream is = fetcher.fetch(url, "GET", headers, null, null, null, null);
			// A null stream becomes an IOException, which run reports as a failure.
			if (is == null)
				throw new IOException("no response from " + url);
			int size = -1;
			resumable = fetcher.getStatusCode2() == 206;
			String range = fetcher.getHeader("content-range");
			String length = fetcher.getHeader("content-length");
			// Content-Range looks like bytes 0-0/12345, so the total is the text after the slash,
			// 12345.
			if (resumable && range != null && range.indexOf('/') >= 0)
				size = Integer.parseInt(range.substring(range.indexOf('/') + 1).trim());
			else if (!resumable && length != null)
				size = Integer.parseInt(length.trim());
			// A 206 without a usable total is handled as a plain full download.
			if (resumable && size <= 0)
				resumable = false;
			// A size other than the stored one drops the block size, so saved positions from the
			// old file are not reused.
			if (size != totalSize)
				blockSize = -1;
			totalSize = size;
			String disposition = fetcher.getHeader("content-disposition");
			// A name the user chose is kept; a guessed or empty one is replaced from the reply.
			if (nameGuessed || fileName == null || fileName.length() == 0) {
				fileName = URLUtil.guessFileName(url, disposition, fetcher.getHeader("content-type"));
				nameGuessed = false;
			}
			if (startMode == 0) {
				dao.updateNames(url, directory, fileName);
				dao.updateField(url, totalSize);
			}
			if (resultListener != null)
				resultListener.onResult(this);
			// The body of a full (200) reply is not read: dropping the connection skips it.
			if (!resumable && fetcher.httpClient != null)
				fetcher.httpClient.getConnectionManager().shutdown();
		} catch (NumberFormatException e) {
			// Malformed size text leaves probe as an IOException, its one declared checked type.
			throw new IOException(e);
		} finally {
			fetcher.close();
		}
	}

	/**
	 * Cancels every current worker except the one passed in. null cancels them all, and before the
	 * first run there is nothing to cancel.
	 */
	private void cancelWorkers(SegmentDownloader except) {
		if (workers == null)
			return;
		for (int i = 0; i < workers.length; i++) {
			if (workers[i] != except)
				workers[i].cancel();
		}
	}

	void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True when every byte is on disk (or the size is unknown and the single stream has ended).
	 */
	boolean needsDownload() {
		// Example: totalSize 500 with offset 500 gives true, and totalSize -1 always gives true.
		return totalSize <= 0 || offset >= totalSize;
	}

	/**
	 * Checks that the file is complete and cuts it to its size.
	 */
	void prepareFile() throws IOException {
		File file = new File(partialPath);
		if (totalSize > 0) {
			if (offset < totalSize)
				throw new IOException("incomplete download " + offset + "/" + totalSize);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// setLength fixes the file at exactly totalSize bytes.
			raf.setLength(totalSize);
			raf.close();
		} else {
			// With an unknown size, the file's length becomes the size.
			totalSize = (int) file.length();
		}
	}

	/**
	 * Moves the record from the downloading table to the downloaded one.
	 */
	void finishFile() {
		// date is set for standalone tasks too; only recorded ones move to the downloaded table.
		date = System.currentTimeMillis();
		if (startMode == 0) {
			dao.deleteByKey(url);
			dao.insertEntry(url, referer, directory, fileName, totalSize, date);
		}
	}

	void notifyListener(RequestListener listener) {
		if (listener != null)
			listener.onRequestDone(this);
	}

	public synchronized void addBytes(int count) {
		offset += count;
	}

	/**
	 * Saves the absolute position a segment's thread reached when it stopped reading.
	 */
	public void updateSegment(int index, int position) {
		if (startMode == 0 && blockSize > 0)
			dao.updateCounter(url, index, position);
	}

	/**
	 * A segment's thread has stopped reading; whether the file is complete is checked once all of
	 * them have ended (WorkerRunnable, prepareFile).
	 */
	public void finishSegment(int index) {
	}

	@Override
	public void onOpened(SegmentDownloader downloader) {
	}

	/**
	 * A segment gave up after its retries: the others are stopped and the run fails.
	 */
	@Override
	public void onClosed(SegmentDownloader downloader) {
		synchronized (this) {
			// Only a running task with workers reacts, so a failure is reported once.
			if (status != 1 || workers == null)
				return;
			// A downloader from an earlier run's set is not in workers and is ignored.
			boolean current = false;
			for (int i = 0; i < workers.length; i++)
				current |= workers[i] == downloader;
			if (!current)
				return;
			setStatus(4);
			// The reporting downloader is skipped, since it has already given up.
			cancelWorkers(downloader);
		}
		// The listener is called outside the lock.
		if (listener != null)
			listener.onRequestProgress(this, 0);
	}

	/**
	 * Bytes per second since the previous call.
	 */
	public int getSpeed() {
		long now = System.currentTimeMillis();
		int bytes = offset - lastOffset;
		long elapsed = now - lastTime;
		lastOffset = offset;
		lastTime = now;
		// Example: going from 5000 to 7000 bytes in 500 ms gives 4000. The first call, where
		// lastTime is 0, a gap over a minute, or an offset reset by a new run all give 0.
		if (elapsed <= 0 || elapsed > 60000 || bytes < 0)
			return 0;
		return (int) (bytes * 1000L / elapsed);
	}

	public int getState() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getReferer() {
		return referer;
	}

	public String getDirectory() {
		return directory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getDownloadedSize() {
		return offset;
	}

	public long getDate() {
		return date;
	}

	public void setTimestamp(long date) {
		this.date = date;
	}

	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}
}
