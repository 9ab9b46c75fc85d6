package unnamed;

/**
 * Callbacks for a DownloadManager's list: a task was added, a task finished.
 */
public interface TransferListener {
    public void onTaskAdded(DownloadManager dm, DownloadTask task);
    public void onDownloadComplete(DownloadManager dm, DownloadTask task);    
}
