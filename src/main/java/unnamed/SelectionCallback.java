/*
 * Notified when a SegmentDownloader is opened, and again when it is closed.
 */
package unnamed;

public interface SelectionCallback {
    void onOpened (SegmentDownloader downloader);
    void onClosed (SegmentDownloader downloader);
}
