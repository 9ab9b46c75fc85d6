package unnamed;

/**
 * Callbacks for a DownloadTask run by a DownloadManager: one for success, one for failure.
 */
public interface TransferListener {
    public void onRequestDone(DownloadManager dm, DownloadTask task);
    public void onRequestFailed(DownloadManager dm, DownloadTask task);    
}
