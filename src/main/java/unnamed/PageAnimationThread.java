package unnamed;

import com.alnora.gobrowser.webpage.PagePane;

public class PageAnimationThread extends Thread {
  final PagePane pane;

  private PageAnimationThread(PagePane p) {
    pane = p;
  }

  public PageAnimationThread(PagePane p, PagePaneAccess access) {
    this(p);
  }

  /**
   * Never returns. While any page is loading it steps progress every 80 ms; otherwise it waits on
   * this thread's monitor.
   */
  public void run() {
    while (true) {
      PagePane.setAnimationIdle(pane, false);
      // Each pass reads a copy of the list, so a window that goes during the pass ends nothing.
      Object[] views = PagePane.getPageViews(pane).toArray();
      boolean needReload = false;
      for (int i = 0; i < views.length; i++) {
        Object o = views[i];
        if (o instanceof PageController2) {
          PageController2 view = (PageController2) o;
          PageController loader2 = view.getBrowserState();
          if (loader2 != null) {
            int loadState = loader2.loadState;
            float progress = loader2.loadProgress;
            // Load state 1 below 99 advances; state 10 on the current page in display mode 2
            // resets the bar to zero.
            if (loadState == 1 && progress < 99) {
              loader2.loadProgress = PagePane.nextProgress(pane, progress);
              if (PagePane.getDisplayMode(pane) == 2 && o == pane.currentController) {
                pane.updateProgress(loader2, (int) loader2.loadProgress);
              }
              needReload = true;
            } else if (PagePane.getDisplayMode(pane) == 2 && o == pane.currentController
                && loadState == 10) {
              pane.updateProgress(loader2, 0.0F);
            }
          }

        }
      }
      if (needReload) {
        try {
          Thread.sleep(80);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        PagePane.setAnimationIdle(pane, true);
        try {
          // The thread resumes only when notify is called on this object. A load that starts
          // between the pass above and this wait notifies too early, so it is looked for here.
          synchronized (this) {
            if (!loading()) {
              wait();
            }
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /** Whether a page is in load state 1 below 99, which a pass advances. */
  private boolean loading() {
    for (Object o : PagePane.getPageViews(pane).toArray()) {
      if (o instanceof PageController2) {
        PageController loader2 = ((PageController2) o).getBrowserState();
        if (loader2 != null && loader2.loadState == 1 && loader2.loadProgress < 99) {
          return true;
        }
      }
    }
    return false;
  }
}
