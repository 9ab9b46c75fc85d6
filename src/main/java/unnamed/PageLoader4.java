/*
 * Page controller that loads urls accepted by WebTextUtils.isLocalPath and parses the results with
 * WmlPageParser, keeping a stack of history entries. loadUrl only queues a deferred call on the
 * executor. loadPage records a history entry and starts a PageLoader or PageLoader2. Results
 * return through onLoadData, onPageEvent, onLoadMessage and onAction. onLoadData, onLoadMessage
 * and onAction act only while their loader or parser is still the current pageRequest or pageLoad.
 * cancelAll tears down the parser, the request, the pending image tasks and any PageLoader2.
 */
package unnamed;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.DataInputStream;
import java.io.IOException;

public class PageLoader4 extends PageController2
  implements PageEventHandler, ActionCallback, PageLoadListener
{
  /**
   * Set by loadPage to the timestamp of the history entry it just added.
   */
  public long pageId;
  /**
   * Controller that receives lastTime after a page is cached and gets 16390 events from onAction.
   * loadPage reads its currentTitle, so it must be set before any load.
   */
  private PageController2 owner;

  public PageLoader4(PagePane pane, PageController2 ownerController)
  {
    super(pane);
    this.pagePane = pane;
    this.owner = ownerController;
    this.pageLoaded = false;
  }

  @Override
  public void goBackOne()
  {
  }

  @Override
  public void goToHistory(int step, boolean reload)
  {
  }

  @Override
  protected void handleBrowserEvent(PageController state, int event, Object data, int action)
  {
  }

  @Override
  public void onLoadData(PageLoader loader, DataInputStream stream, int code)
  {
    // Data from a loader other than the current pageRequest is ignored, so a load that finishes
    // late cannot replace the page.
    if (loader == this.pageRequest)
    {
      loader.markHandled();
      try
      {
        // With no stream, the parser and tasks are dropped as in the normal path, but resetState
        // is not called.
        if (stream == null)
        {
          if (this.pageLoad != null)
          {
            this.pageLoad.release();
            this.pageLoad = null;
          }
          cancelTasks(this.pendingTasks, true);
          System.gc();
          // nothing was received: drop the newest history entry and return to the previous one
          if (this.historyIndex >= 1)
          {
            // E.g. size 3 and historyIndex 2: entry 2 is removed, historyIndex becomes 1, and
            // currentUrl comes from entry 1. The >= 1 test always keeps the first entry.
            this.history.removeAt(-1 + this.history.getSize());
            this.historyIndex = (-1 + this.history.getSize());
            this.currentUrl = ((PageRequest)this.history.get(this.historyIndex)).getCurrentUrl();
          }
        }
        else
        {
          if (getBrowserState() != null)
          {
          }
          if (this.pageLoad != null)
          {
            this.pageLoad.release();
            this.pageLoad = null;
          }
          cancelTasks(this.pendingTasks, true);
          resetState();
          System.gc();
          PageRequest entry = currentEntry();
          entry.displayed = true;
          // cache key built from the entry's base, id and title
          String str = "" + (entry.url + entry.timestamp).hashCode() + (entry.postData != null ? "_" + entry.postData.hashCode() : "");
          // str is the hashCode of url joined with timestamp, plus "_" and the postData hashCode
          // when there is post data, so one url posted with different data gets a different key.
          // It is passed as the read key only when the page came from cache.
          boolean bool = loader.isFromCache();
          // In preread mode 2 with image quality below 3, pendingTasks is replaced by a stack
          // holding one PageLoader3, paused when the page came from cache.
          if ((UserInfo.prereadMode == 2) && (UserInfo.imgQuality < 3))
          {
            this.pendingTasks = new ObjectStack();
            PageLoader3 task = new PageLoader3(bool ? str : null, str, this, this.inHistory, true, true);
            task.setPaused(bool);
            this.pendingTasks.push(task);
          }
          // A page fetched from the network clears the entry's old content; a cached page keeps
          // it.
          if (!bool)
            entry.clearContent();
          this.pageLoad = null;
          // The parser starts from the entry's pageIndex only when pageReloadFlag is set, and from
          // page 0 otherwise.
          this.pageLoad = new WmlPageParser(stream, this, getBrowserState(), this.pendingTasks, bool ? str : null, str, this, UserInfo.pageReloadFlag, UserInfo.pageReloadFlag ? entry.pageIndex : 0);
          this.pageLoad.parseDocument();
          // A closed parser stops here: its tasks are cancelled and nothing is cached.
          if (this.pageLoad.isClosed())
          {
            cancelTasks(this.pendingTasks, false);
          }
          else
          {
            // Only network loads are cached, and only then does the owner's lastTime take this
            // entry's timestamp.
            if (!loader.isFromCache())
            {
              saveCache(entry, loader.isGzipped(), false, null);
              this.owner.lastTime = entry.timestamp;
            }
            // The parser's page history is stored only when the entry has none yet.
            if ((UserInfo.pageReloadFlag) && (entry.pages == null))
              entry.pages = this.pageLoad.getPageHistory();
            if ((canRetry()) && (this.pendingTasks != null))
            {
              int i = this.pendingTasks.getSize();
              if ((i != 0) && (((PageLoader3)this.pendingTasks.get(0)).isEmpty()))
              {
              }
              if (this.pageLoad.isClosed())
              {
                cancelTasks(this.pendingTasks, false);
              }
              else if ((i > 0) && (((PageLoader3)this.pendingTasks.get(0)).isPreloadMode()))
              {
                // In preload mode the whole stack goes to one ImageFetcher, created once and
                // reused by later loads. Otherwise each PageLoader3 is handed to the executor by
                // itself.
                if (this.pendingHandler == null)
                  this.pendingHandler = new ImageFetcher(this, this.pendingTasks);
                executor.execute(this.pendingHandler);
              }
              else
              {
                for (int j = 0; j < this.pendingTasks.getSize(); j++)
                {
                  PageLoader3 task = (PageLoader3)this.pendingTasks.get(j);
                  executor.execute(task);
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        try
        {
          if (false)
            throw (IOException)null;
          cancelTasks(this.pendingTasks, false);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        e.printStackTrace();
        e.printStackTrace();
      }
      finally
      {
        // Runs whether parsing succeeded or threw, so the loader is always cancelled once its data
        // is handled.
        loader.cancel();
        // Rechecked because pageRequest may have been cleared or replaced while the data was
        // handled. Only a loader that is still current releases the parser and clears the request.
        if (loader == this.pageRequest)
        {
          if (this.pageLoad != null)
          {
            this.pageLoad.release();
            this.pageLoad = null;
          }
          this.pageRequest = null;
        }
      }
    }
  }

  /**
   * Dispatches loader events by code. Codes 4, 5, 6, 7 and 8 drop the newest history entry when
   * one exists. Codes 17, 4 and 5 then reload the String in data through loadUrl.
   */
  @Override
  public void onPageEvent(PageLoader2 loader, int event, Object data)
  {
    // Code 16 starts a fresh task stack and hands it to the loader to fill.
    if (event == 16)
    {
      this.pendingTasks = new ObjectStack();
      loader.setCacheSink(this.pendingTasks);
    }
    else if (event == 1)
    {
      PageRequest entry = currentEntry();
      if (entry != null)
      {
        // The entry takes the page's title, url and page data before its state is saved.
        entry.title = getBrowserState().getTitle();
        entry.pageUrl = getBrowserState().getUrl();
        entry.pageData = getBrowserState().getPageData();
        PageRequest.saveEntry(entry.title, entry.pageUrl, entry.pageData, entry.url, entry.postData, entry.method, entry.charset, entry.loadType);
        this.currentTitle = entry.getCurrentUrl();
      }
    }
    else if (event == 2)
    {
      PageRequest entry = currentEntry();
      // Code 2 ends a load. Unless it was a cache hit, the entry is cached with the loader's
      // connection flag and the loader itself. In preread mode 2, the queued image tasks then run.
      if (!loader.isCacheHit())
      {
        saveCache(entry, loader.getConnectionFlag(), true, loader);
        this.owner.lastTime = entry.timestamp;
      }
      if ((UserInfo.prereadMode == 2) && (this.pendingTasks != null) && (this.pendingTasks.getSize() > 0))
      {
        for (int j = 0; j < this.pendingTasks.getSize(); j++)
        {
          executor.execute((PageLoader3)this.pendingTasks.get(j));
        }
      }
      try
      {
        if ((UserInfo.prereadMode > 0) && (this.pendingUrl != null))
          loadPendingUrl();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // pendingLoad is dropped here without close, unlike in cancelAll.
      this.pendingLoad = null;
    }
    else if (event == 3)
    {
      cancelAll();
    }
    else if (event == 17)
    {
      cancelAll();
      loadUrl((String)data, null, 1, true, true, true);
    }
    else if (event == 4)
    {
      cancelAll();
      if (this.history.getSize() > 0)
      {
        this.history.removeAt(-1 + this.history.getSize());
        // If the only entry is dropped, size becomes 0 and historyIndex becomes -1.
        this.historyIndex = (-1 + this.history.getSize());
      }
      loadUrl((String)data, null, 1, true, true, true);
    }
    else if (event == 6)
    {
      if (this.history.getSize() > 0)
      {
        // Codes 6 and 7 drop the newest entry without cancelling the running load.
        this.history.removeAt(-1 + this.history.getSize());
        this.historyIndex = (-1 + this.history.getSize());
      }
    }
    else if (event == 7)
    {
      if (this.history.getSize() > 0)
      {
        this.history.removeAt(-1 + this.history.getSize());
        this.historyIndex = (-1 + this.history.getSize());
      }
    }
    else if (event == 5)
    {
      cancelAll();
      String str = (String)data;
      if (this.history.getSize() > 0)
      {
        this.history.removeAt(-1 + this.history.getSize());
        this.historyIndex = (-1 + this.history.getSize());
      }
      // Codes 17 and 4 pass load type 1 and direct true, which rules out the PageLoader2 path in
      // loadPage. Code 5 passes load type 2 and direct false, so there only the www and external
      // checks decide.
      loadUrl(str, null, 2, true, false, true);
    }
    else if (event == 8)
    {
      cancelAll();
      if (this.history.getSize() > 0)
      {
        this.history.removeAt(-1 + this.history.getSize());
        this.historyIndex = (-1 + this.history.getSize());
      }
      // Code 8 reloads nothing; it passes data on as event 16387 with action 1.
      handleBrowserEvent(getBrowserState(), 16387, data, 1);
    }
  }

  @Override
  public void onLoadMessage(PageLoader loader, String message)
  {
    // A message from a stale loader is ignored; one from the current loader cancels the whole
    // load.
    if (loader == this.pageRequest)
      cancelAll();
  }

  @Override
  public void onAction(WmlPageParser parser, int action, Object data)
  {
    try
    {
      // Actions count only while a request is active and this parser is the current one.
      if ((this.pageRequest != null) && (this.pageLoad == parser))
      {
        if (action == 1)
        {
          PageRequest entry = currentEntry();
          // With pageReloadFlag on, an entry that already has its page list keeps its saved title,
          // url and data.
          if ((entry != null) && ((!UserInfo.pageReloadFlag) || (entry.pages == null)))
          {
            entry.title = getBrowserState().getTitle();
            entry.pageUrl = getBrowserState().getUrl();
            entry.pageData = getBrowserState().getPageData();
            PageRequest.saveEntry(entry.title, entry.pageUrl, entry.pageData, entry.url, entry.postData, entry.method, entry.charset, entry.loadType);
          }
          this.redirectTarget = parser.getBasePath();
          this.currentTitle = entry.getCurrentUrl();
        }
        else if ((action == 2) && (action != 4) && (this.owner != null))
        {
          // Action 2 reports 16390 with 0 to the owner; an exception anywhere in this handling
          // reports 16390 with -1.
          this.owner.handleBrowserEvent(getBrowserState(), 16390, null, 0);
        }
      }
    }
    catch (Exception e)
    {
      if (this.owner != null)
        this.owner.handleBrowserEvent(getBrowserState(), 16390, null, -1);
    }
  }

  @Override
  public void cancelAll()
  {
    // Teardown runs parser, then request, then queued tasks, then any PageLoader2. Each reference
    // is nulled, so a second call finds nothing to release.
    if (this.pageLoad != null)
    {
      this.pageLoad.release();
      this.pageLoad = null;
    }
    if (this.pageRequest != null)
    {
      this.pageRequest.cancel();
      this.pageRequest = null;
    }
    try
    {
      if (false)
        throw (IOException)null;
      cancelTasks(this.pendingTasks, false);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if (this.pendingLoad != null)
    {
      this.pendingLoad.close();
      this.pendingLoad = null;
    }
  }

  @Override
  public void loadUrl(String url, String baseUrl, int loadType, boolean keepEntry, boolean direct, boolean sendReferer)
  {
    // Returns at once; the request runs later on the executor through a DeferredCallRunnable.
    executor.execute(new DeferredCallRunnable(this, url, baseUrl, loadType, keepEntry, direct, sendReferer));
  }

  @Override
  public void loadPage(String url, String baseUrl, int loadType, boolean keepEntry, boolean direct, boolean sendReferer)
  {
    try
    {
      // A url that isLocalPath rejects is ignored: nothing is loaded or recorded.
      if (WebTextUtils.isLocalPath(url))
      {
        String str4 = normalizeUrl(url);
        if (str4 == null)
          str4 = url;
        String str1 = expandTemplate(str4);
        String ownerTitle = this.owner.currentTitle;
        // str2 is the text after the last '/', e.g. "a/b/mailto:x" gives "mailto:x". With no '/',
        // lastIndexOf gives -1 and the whole url is used.
        String str2 = str4.substring(1 + str4.lastIndexOf('/'));
        // substring(11) drops the "javascript:" prefix. Since this class's rewriteChapterUrl
        // returns null, a javascript: name here leads to goToHistory(0, true).
        if ((str2.startsWith("javascript:")) && (rewriteChapterUrl(baseUrl, str2.substring(11)) == null))
        {
          goToHistory(0, true);
        }
        else if (str2.startsWith("mailto:"))
        {
          goToHistory(0, true);
        }
        else
        {
          this.currentUrl = str1;
          // The history entry is added before loading starts and is marked cached. It loses its
          // pageUrl when keepEntry is false.
          PageRequest entry = addHistoryEntry(str1, null, null, null, loadType);
          this.pageId = entry.timestamp;
          entry.setCached(true);
          if (!keepEntry)
            entry.pageUrl = null;
          this.pageLoaded = true;
          if ((this.currentUrl.indexOf("http://www.") == 0) || (this.currentUrl.indexOf("https://www.") == 0))
            this.pageLoaded = false;
          resetState();
          this.scriptRunning = false;
          this.pendingUrl = null;
          String loadedUrl = this.currentUrl;
          // PageLoader2 is used only when direct is false, loadType is not 1, the url is not a www
          // address and shouldOpenExternal is false. E.g. loadType 2 with direct false on a
          // non-www url takes it; every other case uses PageLoader.
          if ((!direct) && (loadType != 1) && (!this.currentUrl.startsWith("http://www.")) && (!this.currentUrl.startsWith("https://www."))
              && (!shouldOpenExternal(this.currentUrl)))
          {
            stopLoading(true);
            System.gc();
            this.pendingLoad = new PageLoader2(this.currentUrl, "get", null, ownerTitle, this, getBrowserState(), this, entry, keepEntry);
            this.pendingLoad.start((EditStateListener)null);
          }
          else
          {
            this.pageRequest = new PageLoader(this.currentUrl, ownerTitle, loadType, this, entry, keepEntry);
            this.pageRequest.start((EditStateListener)null);
          }
          if (this.owner != null)
          {
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void loadPendingUrl()
  {
  }

  @Override
  public PageRequest navigateHistory(int step, boolean peek)
  {
    return null;
  }

  @Override
  public void paginate(int target)
  {
  }

  @Override
  protected String rewriteChapterUrl(String url, String script)
  {
    return null;
  }
}
