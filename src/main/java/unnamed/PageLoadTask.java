/*
 * Carries the arguments of one page load so that the load can run later as a Runnable. run records
 * the start time on the controller and then calls loadPost with the stored values.
 */
package unnamed;

class PageLoadTask implements Runnable {
  final PageController2 owner;
  final String url;
  final String contentDisposition;
  final String userAgent;
  final String mimeType;
  final boolean isFirst;
  final boolean isForeground;
  final boolean saveToHistory;
  final int contentLength;
  final boolean incognito;
  PageLoadTask(PageController2 p, String url, String userAgent, String contentDisposition, String mimetype, int contentLength, boolean isFirst, boolean isForeground, boolean saveToHistory, boolean incognito) {
    owner = p;
    this.url = url;
    this.userAgent = userAgent;
    this.contentDisposition = contentDisposition;
    this.mimeType = mimetype;
    this.contentLength = contentLength;
    this.isFirst = isFirst;
    this.isForeground = isForeground;
    this.saveToHistory = saveToHistory;
    this.incognito = incognito;
  }

  @Override
  public void run() {
    // The time is taken when the task runs, not when it is built, so any time spent waiting in a
    // queue is left out.
    owner.loadStartTime = System.currentTimeMillis();
    owner.loadPost(url, userAgent, contentDisposition, mimeType, contentLength, isFirst, isForeground, saveToHistory, incognito);
  }
}
