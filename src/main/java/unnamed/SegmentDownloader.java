package unnamed;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * SegmentDownloader downloads part of a file from a server or all of the file
 */
public class SegmentDownloader extends Thread {

	/**
	 * Segment indexes start at 1; segment n covers bytes (n-1)*segmentSize to n*segmentSize-1.
	 */
	private int segmentIndex = -1;
	
	private boolean finished = false;
	private boolean cancelled = false;
	private SelectionCallback listener = null;
	private DownloadTask progressListener = null;

	private String url = null;
	private String referer = null;
	private RandomAccessFile file = null;
	private int segmentSize = -1;
	private int offset = -1;
	private int downloaded = -1;
	private int totalLength = -1;

	/**
	 * set some initial values for download work
	 */
	public SegmentDownloader(DownloadTask progressListener, String url, String referer, 
			File file, int segmentSize, int offset, int segmentIndex, int totalLength,
			SelectionCallback listener) {
		
		this.progressListener = progressListener;
		this.url = url;
		this.referer = referer;
		try {
			this.file = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}

		this.segmentSize = segmentSize;
		this.offset = offset;
		this.segmentIndex = segmentIndex;
		// Bytes of this segment already on disk. Example: segmentSize 1000, segmentIndex 3, offset
		// 2400 gives 2400 - 2000 = 400.
		this.downloaded = offset - (segmentIndex - 1) * segmentSize;
		this.listener = listener;
		this.totalLength = totalLength;
	}

	/**
	 * cancel downloading
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * download from offset until the end of the segment or of the stream
	 */
	private void downloadRange(int timesFailed) {
	
		// give up after too many retries
		if (timesFailed > 3) {
			// Calls 0 to 3 download; the fifth call gives up, marks failure with -1 and reports
			// onClosed.
			downloaded = -1;
			if (null != listener) {
				listener.onClosed(this);
			}
			return;
		}
		
		// open connection to server and begin download
		HttpFetcher httpConn = new HttpFetcher();
		try {
			
			// Inclusive end of the range, clipped for the last segment. Example: segmentSize 1000,
			// index 3, totalLength 2500 gives 2999, clipped to 2499.
			int end = segmentIndex * segmentSize - 1;
			if (end > totalLength - 1) {
				end = totalLength - 1;
			}
		
			HttpHeader[] headers;
			// User-Agent is sent only when UserInfo.defaultHomePage is set.
			if (null != UserInfo.defaultHomePage) {
				headers = new HttpHeader[] {
					new HttpHeader("Referer",	referer		),
					new HttpHeader("Range"	,	"bytes=" + offset + "-" + end),
					new HttpHeader("Connection", "Keep-Alive"),
					new HttpHeader("User-Agent", UserInfo.defaultHomePage)
				};
			} else {
				headers = new HttpHeader[] {
					new HttpHeader("Referer",	referer		),
					new HttpHeader("Range"	,	"bytes=" + offset + "-" + end),
					new HttpHeader("Connection", "Keep-Alive")
				};
			}
	
			InputStream is = httpConn.fetch(url, "GET", headers, null, null, null, null);
	
			// read from the stream until it runs out or we finish the segment
			int size = (segmentSize > 1024) ? 1024 : segmentSize;
			byte data[] = new byte[size];
			file.seek(offset);
			int bytesRead = 0;
			while (downloaded < segmentSize) {
				bytesRead = is.read(data, 0, size);
				if (bytesRead == -1 || cancelled) {
					break;
				}
				file.write(data, 0, bytesRead);
				downloaded += bytesRead;
				offset += bytesRead;
				progressListener.addBytes(bytesRead);
	
				// make sure we don't go over the end of the segment
				int tmpSize = segmentSize - downloaded;
				// Shrinking the read size to what is left keeps the last read from writing past
				// the segment end.
				if (tmpSize < size) {
					size = tmpSize;
				}
			}
			// Reports the absolute end of this segment's data: (segmentIndex-1)*segmentSize +
			// downloaded.
			progressListener.updateSegment(segmentIndex, (segmentIndex - 1) * segmentSize + downloaded);
			progressListener.finishSegment(segmentIndex);
	
			file.close();
			is.close();
	
			// the download was finished
			if (downloaded == segmentSize || bytesRead == -1) {
				finished = true;
				if (null != listener) {
					listener.onOpened(this);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The retry requests from the advanced offset, so bytes already written are not
			// fetched again.
			downloadRange(timesFailed + 1);
		} finally {
			httpConn.close();
		}
	}
	
	private void downloadWhole(int timesFailed) {
	
		// give up after too many retries
		if (timesFailed > 3) {
			downloaded = -1;
			if (null != listener) {
				listener.onClosed(this);
			}
			return;
		}
		HttpFetcher httpConn = new HttpFetcher();
		try {
			HttpHeader[] headers;
			if (null == UserInfo.defaultHomePage) {
				headers = new HttpHeader[] {
					new HttpHeader("Referer",	referer),
					new HttpHeader("Connection", "Keep-Alive") 
				};
			} else {
				headers = new HttpHeader[] {
					new HttpHeader("Referer",	referer),
					new HttpHeader("Connection", "Keep-Alive"),
					new HttpHeader("User-Agent", UserInfo.defaultHomePage)
				};
			}
	
			InputStream is = httpConn.fetch(url, "GET", headers, null, null, null, null);
	
			byte data[] = new byte[1024];
			file.seek(0);
			int bytesRead = 0;
			while ((bytesRead = is.read(data, 0, data.length)) != -1
					&& !cancelled) {
				file.write(data, 0, bytesRead);
				downloaded += bytesRead;
				progressListener.addBytes(bytesRead);
			}
	
			file.close();
			is.close();
	
			// the download was finished
			if (bytesRead == -1) {
				finished = true;
				if (null != listener) {
					listener.onOpened(this);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A whole-file retry starts again at byte 0, so the count restarts too.
			downloaded = 0;
			downloadWhole(timesFailed + 1);
		} finally {
			httpConn.close();
		}
	}


	/**
	 * return the index of this segment
	 */
	public int getSegmentIndex() {
		return segmentIndex;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * run the thread
	 */
	@Override
	public void run() {
		// still have data to download
		if (segmentSize == -1) {
			downloadWhole(0);
		} else if (downloaded < segmentSize) {
			downloadRange(0);
		}
	}
}
