/*
 * Callback contract for a DownloadTask reporting completion, progress and failure.
 */
package unnamed;

public interface RequestListener {
  public void onRequestDone(DownloadTask task);

  public void onRequestProgress(DownloadTask task, int max);

  public void onRequestFailed(DownloadTask task);
}
