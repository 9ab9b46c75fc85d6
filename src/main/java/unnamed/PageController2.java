/*
 * Drives navigation for one page window. It keeps a history of PageRequest entries with
 * historyIndex on the current one, starts loads on the shared executor, and turns loader and
 * parser callbacks into history changes, rendering and cache files. loadPage and loadPost pick
 * PageLoader, whose results arrive in onLoadData, or PageLoader2, whose events arrive in
 * onPageEvent; the parsed page goes into the entry's own PageController, which browserState points
 * at. Callbacks compare the loader or parser they receive with pageRequest or pageLoad and drop
 * stale ones, and cancelAll runs before most new navigations. Form and event submissions are
 * encoded by handleBrowserEvent and appendParams.
 */
package unnamed;

import android.widget.TextView;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.GoBrowser;
import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The controller passes itself as the listener to the loaders, parsers and tasks it creates, so
 * these four interfaces are how their results come back to it.
 */
public class PageController2 implements PageEventHandler,
		ActionCallback, PageLoadListener, DownloadStarter {
	
	/**
	 * One cached thread pool shared by every controller: deferred loads, image tasks and the image
	 * fetcher all run on it, and it starts threads as needed and reuses idle ones.
	 */
	public static ExecutorService executor = Executors
			.newCachedThreadPool();
	
	/**
	 * Entries in visit order; the entries after historyIndex form the forward list, which a new
	 * load drops.
	 */
	protected ObjectStack history;
	/**
	 * Starts at 0 by default; currentEntry and navigateHistory bounds-check it, while
	 * addHistoryEntry expects it to be valid whenever history is not empty.
	 */
	public int historyIndex;
	private boolean isLoading;
	private boolean retryFlag;
    private boolean stopFlag;
    /**
     * Counts the retries made for event 3; onPageEvent retries only while it is below three.
     */
    private int retryCount;
	public TextView urlView;
	/**
	 * Events 3 and 18 repeat the load described here: its URL, referer, load type and flags go
	 * back through loadUrlAsync.
	 */
	UploadCallback pendingRequest;
	/**
	 * resetState sets it and setListener slot 2 clears it; cancelDelayedLoad fires listenerC only
	 * while it is false.
	 */
	protected boolean listenersCleared;
	long loadStartTime;
	boolean cacheEnabled;
	/**
	 * Set by setNewEntry; the next loadPage, loadPost or loadForward that reads it reuses the
	 * current entry instead of making one and turns it back to false.
	 */
	private boolean reuseEntry;
	private boolean restoring;
	/**
	 * The URL as passed to the last loadPage, loadPost or loadForward, before any rewriting;
	 * getCurrentUrl returns it.
	 */
	private String currentPageUrl;
	/**
	 * loadUrl sets it and loadUrlAsync clears it; loadPage shows state 1 when it is set, and
	 * otherwise shows state 7 and turns it back on.
	 */
	private boolean showLoading;
	/**
	 * cancelAll clears browserState only when this is true and then sets it true again, so setting
	 * it false spares the page for one cancel only.
	 */
	public boolean resetOnCancel;
	/**
	 * addHistoryEntry sets it when the URL asked for matches the current entry and clears it when
	 * a new entry is appended.
	 */
	boolean navigatedBack;
	private UploadTask pendingLoadTask;
	/**
	 * The PageController of the current history entry. It starts as a standalone controller and is
	 * swapped when a load installs an entry or showHistoryEntry picks one; on the load paths the
	 * controller it replaces is put in state 3.
	 */
	private PageController browserState;
    public String redirectTarget;
    boolean scriptRunning;
    public String pendingUrl;
    /**
     * The PageLoader4 that reads pendingUrl ahead; scriptRunning turns true once it starts.
     */
    private PageLoader4 scriptLoader;
    private TextSegment pendingListener;
    /**
     * In-flight PageLoader2 load; its events arrive in onPageEvent, and cancelAll closes it.
     */
    public PageLoader2 pendingLoad;
    /**
     * In-flight PageLoader load; onLoadData and onLoadMessage ignore any loader that is not this
     * one, and onLoadData sets it to null when it is done.
     */
    public PageLoader pageRequest;
    private String referer;
    public String currentUrl;
    /**
     * The parser of the page being loaded; onAction ignores parsers other than this one, and it is
     * released and nulled before each new page is parsed.
     */
    public WmlPageParser pageLoad;
    /**
     * Level stored with pendingUrl and handed to PageLoader4 as the load type; level 1 stops
     * loadPage from forcing keepEntry for the prefetched URL.
     */
    int prefetchLevel;
    /**
     * loadPage sets it true for URLs isHtmlUrl rejects; shouldOpenExternal reads it together with
     * mailFlag and wapMode.
     */
    public boolean pageLoaded;
    /**
     * Result of the last shouldOpenExternal call, also set directly by the load paths; it is
     * passed to PageLoader3 as one of its flags.
     */
    public boolean inHistory;
    /**
     * The ImageFetcher that runs preload-mode image tasks as one job; cancelTasks stops and drops
     * it.
     */
    protected ImageFetcher pendingHandler;
    public String defaultUserAgent;
    /**
     * Post body of the last loadForward; loadForward sends the previous value with the next
     * request, and setCurrentEntry reloads it from the chosen entry.
     */
    private String lastPostData;
    /**
     * Texts of display-mode-3 text fields from form submits, keyed by their url2; when the table
     * is not empty they go to loadWithHeaders instead of into the query string.
     */
    public Hashtable getParams;
    /**
     * Texts of multi-line text fields from event postbacks, keyed by field name; when the table is
     * not empty the postback goes through loadPostWithHeaders.
     */
    public Hashtable postParams;
    /**
     * Starts as the opposite of UserInfo.wapProxy; parsers update it from isAltType, event 16 sets
     * it and action 7 clears it, and shouldOpenExternal reads it.
     */
    private boolean wapMode;
    /**
     * PageLoader3 image tasks of the current page; each load replaces or empties the list, and
     * cancelTasks resets or clears it.
     */
    public ObjectStack pendingTasks;
    public PagePane pagePane;
    /**
     * Holds a URL rather than a title: the entry's display or current URL, used as the referer of
     * new loads and as the target of event postbacks.
     */
    public String currentTitle;
    /** Window named by the link being followed; nothing names one, so it stays null. */
    public String targetFrame;
    private boolean mailFlag;
    /**
     * Upper bound for entry timestamps in loadPage, which fixes the cache key of a prefetched
     * page.
     */
    protected long lastTime;
    /**
     * listenerA, listenerB and listenerC fill setListener slots 0, 1 and 2. After a fresh parse
     * ends (action 2), A fires at once and C fires at once or after delayUnits.
     */
    protected ClickAction listenerA;
    protected ClickAction listenerB;
    protected ClickAction listenerC;
    /**
     * Delay for listenerC in tenths of a second, as scheduleDelayedLoad waits delayUnits * 100 ms;
     * -1, set by resetState, means no delay is set.
     */
    protected int delayUnits;

	/**
	 * pagePane is not assigned here; setPagePane must run before load callbacks arrive, since
	 * onLoadData and onPageEvent call pagePane. History starts empty.
	 */
	public PageController2(PagePane pane) {
		history = new ObjectStack();
		isLoading = false;
		retryFlag = false;
        stopFlag = false;
        retryCount = 0;
		listenersCleared = false;
		loadStartTime = 0L;
		cacheEnabled = true;
		reuseEntry = false;
		restoring = false;
		currentPageUrl = "";
		showLoading = true;
		resetOnCancel = true;
		navigatedBack = false;
		browserState = new PageController();
		scriptRunning = false;
        pendingUrl = null;
        scriptLoader = null;
        pendingListener = null;
        pageLoaded = false;
        inHistory = false;
        pendingHandler = null;
        // Taken from UserInfo once, at construction; loadPost and loadForward send it when
        // customAgent is set, and getUserAgent falls back to it.
        defaultUserAgent = UserInfo.defaultUserAgent;
        lastPostData = null;
        getParams = new Hashtable();
        postParams = new Hashtable();
        mailFlag = false;
		wapMode = !UserInfo.wapProxy;
	}

    /**
     * Appends name=value& pairs for each parameter of the form to buffer, encoding values as UTF-8
     * whatever the page charset. Checkboxes send 1 or 0, text fields at most 1024 encoded
     * characters, and items carrying an event add xevttgt and xevttp pairs. For a checked checkbox
     * named agree and a select named city set to bj the buffer gains agree=1&city=bj&. The caller
     * adds the xid-end=1 terminator.
     */
    private void appendParams(StringBuffer buffer, PageDocument form)
    {
        String lastGroup = null;
        boolean emitGroup = false;
        for(int i = 0; i < form.params.getSize(); i++)
        {
            TaggedItem item = (TaggedItem)form.params.get(i);
            // Flagged items send their own name with the payload's string form; a null payload
            // still gives name= with an empty value.
            if(item.flagged)
            {
                if(item.getName() != null)
                {
                    buffer.append(item.getName());
                    buffer.append("=");
                    if(item.payload != null)
                        buffer.append(WebTextUtils.urlEncode(item.payload.toString(), "utf-8"));
                    buffer.append("&");
                }
                continue;
            }
            Object value = item.payload;
            // Radio groups are told apart by item.url; a null url counts as the empty group name.
            String groupName;
            if(item.url == null)
                groupName = "";
            else
                groupName = item.url;
            if((value instanceof CheckBox2) && item.getName() != null)
            {
                CheckBox2 checkBox = (CheckBox2)value;
                buffer.append(item.getName());
                buffer.append("=");
                // Unlike a form submit, every checkbox is sent here, unchecked ones as 0.
                buffer.append(checkBox.isChecked() ? "1" : "0");
                buffer.append("&");
                continue;
            }
            if((value instanceof SelectControl) && item.getName() != null)
            {
                SelectControl select = (SelectControl)value;
                buffer.append(item.getName());
                buffer.append("=");
                buffer.append(WebTextUtils.urlEncode(select.getValue(), "utf-8"));
                buffer.append("&");
                continue;
            }
            if((value instanceof TextElement) && item.getName() != null)
            {
                TextElement textElement = (TextElement)value;
                buffer.append(item.getName());
                buffer.append("=");
                String text = WebTextUtils.urlEncode(textElement.getFullText(), "utf-8");
                // The cap applies to the encoded text, so a long field is sent as the first 1024
                // characters of its encoded form.
                if(text.length() > 1024)
                    text = text.substring(0, 1024);
                buffer.append(text);
                buffer.append("&");
                continue;
            }
            if((value instanceof TabList) && item.getName() != null)
            {
                // only the first item of each radio group is submitted
                if(lastGroup == null || !groupName.equals(lastGroup))
                {
                    emitGroup = true;
                    lastGroup = groupName;
                }
                TabList tabList = (TabList)value;
                if(emitGroup)
                {
                    TabItem tabItem = tabList.getSelectedItem();
                    // The pair is named by the selected tab item's own url, not by the parameter's
                    // name.
                    buffer.append(tabItem.getUrl());
                    buffer.append("=");
                    buffer.append(WebTextUtils.urlEncode(tabItem.getValue(), "utf-8"));
                    buffer.append("&");
                    emitGroup = false;
                }
                continue;
            }
            if((value instanceof TextItem) && item.getName() != null)
            {
                TextItem textItem = (TextItem)value;
                buffer.append(item.getName());
                buffer.append("=");
                buffer.append(WebTextUtils.urlEncode(textItem.getText(), "utf-8"));
                buffer.append("&");
                continue;
            }
            if((value instanceof TextSegment) && item.getName() != null)
            {
                TextSegment segment = (TextSegment)value;
                // Event-carrying elements add no name=value pair; they add a target and type pair
                // only when their event type is 0 or more.
                if(segment != null && segment.getEventType() >= 0)
                {
                    buffer.append("xevttgt=");
                    buffer.append(segment.getEventTarget());
                    buffer.append("&xevttp=");
                    buffer.append(segment.getEventType());
                    buffer.append("&");
                }
                continue;
            }
            if((value instanceof TextLineBuilder) && item.getName() != null)
            {
                TextLineBuilder lineBuilder = (TextLineBuilder)value;
                if(lineBuilder != null && lineBuilder.getEventType() >= 0)
                {
                    buffer.append("xevttgt=");
                    buffer.append(lineBuilder.getEventTarget());
                    buffer.append("&xevttp=");
                    buffer.append(lineBuilder.getEventType());
                    buffer.append("&");
                }
                continue;
            }
            if((value instanceof ImageElement) && item.getName() != null)
            {
                ImageElement image = (ImageElement)value;
                if(image != null && image.getEventType() >= 0)
                {
                    buffer.append("xevttgt=");
                    buffer.append(image.getEventTarget());
                    buffer.append("&xevttp=");
                    buffer.append(image.getEventType());
                    buffer.append("&");
                }
            }
        }

    }

    private boolean hasCachedPage(PageRequest request)
    {
        int hash = (request.url + request.timestamp).hashCode();
        if(request.postData != null)
            hash = (request.url + request.timestamp + request.postData).hashCode();
        String fileName = (new StringBuilder()).append("page_").append(hash).append("_cache").toString();
        File file = new File(AppConfig.cacheDir, fileName);
        return file.exists();
    }

	/**
	 * Like loadUrl but posts a DeferredLoad, leaves progress alone, and clears showLoading, which
	 * loadPage reads to show state 7 instead of state 1.
	 */
	private void loadUrlAsync(final String url, final String baseUrl, final int loadType,
			final boolean keepEntry, final boolean direct, final boolean sendReferer) {
		cacheEnabled = true;
		showLoading = false;
		executor.execute(new DeferredLoad(this, url, baseUrl, loadType, keepEntry, direct, sendReferer));
	}

    /**
     * Only the sign of step counts: any positive step moves one entry forward and any negative one
     * back, so step 5 with three entries at index 1 returns entry 2. With peek the entry is
     * returned but historyIndex stays. Step 0 gives the current entry; null means the move runs
     * off either end or history is empty.
     */
    public PageRequest navigateHistory(int step, boolean peek)
    {
        PageRequest result;
        if(history.size() == 0)
            result = null;
        else
        if(step > 0)
        {
            if(historyIndex < history.size() - 1)
            {
                int next = historyIndex + 1;
                PageRequest request = (PageRequest)history.elementAt(next);
                if(!peek)
                    historyIndex = next;
                result = request;
            } else
            {
                result = null;
            }
        } else
        if(step < 0)
        {
            if(historyIndex > 0)
            {
                int previous = historyIndex - 1;
                PageRequest request = (PageRequest)history.elementAt(previous);
                if(!peek)
                    historyIndex = previous;
                result = request;
            } else
            {
                result = null;
            }
        } else
        if(historyIndex >= 0 && historyIndex < history.size())
            result = (PageRequest)history.elementAt(historyIndex);
        else
            result = null;
        return result;
    }

    /**
     * Returns the current entry when its URL matches ignoring case and postData is null or equal
     * ignoring case; otherwise drops all entries after historyIndex, destroying their controllers,
     * and appends a new entry that becomes current.
     */
    public PageRequest addHistoryEntry(String url, String postData, String method, String charset, int loadType)
    {
        PageRequest request;
        if(history.size() > 0)
        {
            request = (PageRequest)history.elementAt(historyIndex);
            if(request.url.equalsIgnoreCase(url))
            {
                navigatedBack = true;
                // A matching URL with different post data falls through to a new entry, with
                // navigatedBack true until the append below clears it.
                if(postData == null || postData.equalsIgnoreCase(request.postData))
                    return request;
            }
        }
        request = new PageRequest(0, System.currentTimeMillis(), null, null, null, url, postData, method, charset, loadType);
        // Removing from the end keeps the indexes still to visit valid.
        for(int i = history.size() - 1; i > historyIndex; i--)
        {
            ((PageRequest)history.elementAt(i)).browserState.destroy();
            history.removeAt(i);
        }

        history.add(request);
        historyIndex = history.size() - 1;
        navigatedBack = false;
        return request;
    }

    public String getCurrentUrl()
    {
        return currentPageUrl;
    }

    /**
     * Returns the URL of the next or previous chapter when url starts with the fixed prefix and
     * script is one of the two handlers, else null. It looks at the text between the last comma
     * and the last dot. Five characters between them (distance 6) end in a digit that is raised or
     * lowered: ,abcd3.html gives ,abcd4.html or ,abcd2.html, and ,abcd1.html going back gives
     * ,abcd.html. Four characters (distance 5) can only go forward, by adding 1: ,abcd.html
     * becomes ,abcd1.html.
     */
    protected String rewriteChapterUrl(String url, String script)
    {
        String result = null;
        if(url != null)
        label0:
        {
            if(!url.startsWith("http://html.hjsm.tom.com/html/"))
                break label0;
            if(script.equals("fnPrevChapter()") || script.equals("fnNextChapter()"))
            {
                int dotIndex = url.lastIndexOf('.');
                int commaIndex = url.lastIndexOf(',', dotIndex - 1);
                if(dotIndex - commaIndex == 5)
                {
                    if(script.equals("fnNextChapter()"))
                    {
                        result = (new StringBuilder()).append(url.substring(0, dotIndex)).append("1").append(url.substring(dotIndex)).toString();
                        return result;
                    }
                } else
                if(dotIndex - commaIndex == 6)
                    try
                    {
                        // A non-digit before the dot throws NumberFormatException, caught below as
                        // no result.
                        int chapter = Integer.parseInt(url.substring(dotIndex - 1, dotIndex));
                        if(script.equals("fnNextChapter()"))
                            chapter++;
                        else
                            chapter--;
                        result = (new StringBuilder()).append(url.substring(0, dotIndex - 1)).append(chapter <= 0 ? "" : Integer.toString(chapter)).append(url.substring(dotIndex)).toString();
                    }
                    catch(Exception exception)
                    {
                        result = null;
                    }
            } else
            {
                result = null;
            }
        } else
        {
            result = null;
        }
        return result;
    }

    /**
     * Shows another page of a split document by reloading the current entry's URL with the same
     * PageRequest and its new pageIndex. It needs UserInfo.pageReloadFlag, a current entry and a
     * page list. With five pages at index 4, target -1 changes nothing, and target 9 is clamped to
     * 4, which equals the current page, so nothing loads either.
     */
    public void paginate(int target)
    {
        PageRequest request = currentEntry();
        if(!UserInfo.pageReloadFlag)
            return;
        if(request == null)
            return;
        if(request.pages == null)
            return;
        int page = -1;
        // -2 is the previous page, -1 the next one, other values an absolute page
        if(target == -2 && request.pageIndex > 0)
            page = request.pageIndex - 1;
        else
        if(target == -1 && request.pageIndex < request.pages.size() - 1)
            page = request.pageIndex + 1;
        else
        if(target >= 0)
            page = Math.min(request.pages.size() - 1, Math.max(0, target));
        if(page != -1 && page != request.pageIndex)
        {
            request.scrollX = -1;
            request.scrollY = -1;
            request.pageIndex = page;
            pageRequest = new PageLoader(request.url, null, request.loadType, this, request, true);
            pageRequest.start((EditStateListener) (null));
            pageLoaded = false;
            // The listeners and delay of the page being left are dropped once the new load has
            // started.
            resetState();
        }
    }

    /**
     * Makes the title URL and post body follow the chosen entry; a null entry leaves both as they
     * were.
     */
    public void setCurrentEntry(PageRequest request)
    {
        if(request == null)
            return;
        currentTitle = null;
        currentTitle = request.getDisplayUrl();
        lastPostData = null;
        lastPostData = request.getLastPostData();
    }

    /**
     * Writes the page cache file named as in hasCachedPage. Layout: one byte for wapContent, one
     * byte for withHeaders, then, with headers, three strings from the loader's getUrl,
     * getParentUrl and getHostUrl, each as a length byte and its bytes (a null string is a single
     * 0), then the raw content. Because write(int) keeps the low eight bits, a length byte holds 0
     * to 255. The loader is read only when withHeaders is true, so callers pass null with false.
     */
    protected void saveCache(PageRequest request, boolean wapContent, boolean withHeaders, PageLoader2 loader)
    {
        // Content is read once: a load cancelled meanwhile on the main thread drops
        // request.content, and the file would be left with its header alone.
        ByteArrayOutputStream content = request.content;
        // Nothing is written without content, or before the entry has both a page URL and a
        // request URL.
        if(content == null)
            return;
        if(request.pageUrl == null)
            return;
        if(request.url == null)
            return;
        FileOutputStream stream;
        String fileName;
        try
        {
            int hash = (request.url + request.timestamp).hashCode();
            if(request.postData != null)
                hash = (request.url + request.timestamp + request.postData).hashCode();
            fileName = (new StringBuilder()).append("page_").append(hash).append("_cache").toString();
            File file = new File(AppConfig.cacheDir, fileName);
            // An existing file is replaced, not appended to.
            if(file.exists())
            {
                file.delete();
                file.createNewFile();
            } else
            {
                file.createNewFile();
            }
            stream = new FileOutputStream(file);
            stream.write(wapContent ? 1 : 0);
            stream.write(withHeaders ? 1 : 0);
            if(withHeaders)
            {
                // each header is written as a one-byte length followed by its bytes
                String header = loader.getUrl();
                if(header == null)
                {
                    stream.write(0);
                } else
                {
                    // getBytes uses the platform default charset.
                    byte contentTypeBytes[] = header.getBytes();
                    stream.write(contentTypeBytes.length);
                    stream.write(contentTypeBytes);
                }
                header = loader.getParentUrl();
                if(header == null)
                {
                    stream.write(0);
                } else
                {
                    byte charsetBytes[] = header.getBytes();
                    stream.write(charsetBytes.length);
                    stream.write(charsetBytes);
                }
                header = loader.getHostUrl();
                if(header == null)
                {
                    stream.write(0);
                } else
                {
                    byte encodingBytes[] = header.getBytes();
                    stream.write(encodingBytes.length);
                    stream.write(encodingBytes);
                }
            }
            byte contentBytes[] = content.toByteArray();
            stream.write(contentBytes);
            stream.flush();
            stream.close();
            // After a complete write the entry's cached flag is set false; loadPost sets it true
            // on the entries it makes.
            request.setCached(false);
            System.gc();
        }
        catch(Exception exception)
        {
            // Any failure is only printed; the load goes on without a cache file or with the part
            // already written.
            exception.printStackTrace();
        }
    }

    public void setPagePane(PagePane pane)
    {
        this.pagePane = pane;
    }

    /**
     * Handles PageLoader results. Code 1601 shows a message, code 1602 moves in history, a null
     * stream hands the URL to the download manager, and any other stream is installed as a page:
     * the loader's request joins history, its controller becomes browserState, and the page is
     * either shown from cache or parsed, after which image tasks start, the content is cached and
     * a pending URL may be prefetched. The finally block cancels the loader and, if it is still
     * current, releases the parser and clears pageRequest, so later onAction calls for it are
     * ignored.
     */
    @Override
    public void onLoadData(PageLoader loader, DataInputStream stream, int code)
    {
        // A loader that is no longer pageRequest, because a newer load replaced it or cancelAll
        // cleared it, is ignored.
        if(loader != pageRequest)
            return;
        isLoading = pageRequest.isFromCache();
        String previousUrl = currentUrl;
        try
        {
            // With code 1601 the stream holds a UTF-8 message that the page controller shows with
            // level 3; nothing else is read.
            if(code == 1601)
            {
                String message = WmlPageParser.readUtf8String(stream);
                browserState.handleLoadResult(message, 3);
                return;
            }
            // With code 1602 the stream holds a step as text: -1 goes back one entry and 0 does
            // nothing. Text that is not a number throws and is caught below.
            if(code == 1602)
            {
                int step = Integer.parseInt(WmlPageParser.readUtf8String(stream));
                if(step != 0)
                    goToHistory(step, false);
                return;
            }
            if(stream == null)
            {
                // no page content: the response is handed to the download manager
                if(pageLoad != null)
                {
                    pageLoad.release();
                    pageLoad = null;
                }
                cancelTasks(pendingTasks, true);
                System.gc();
                String finalUrl = loader.getUrl();
                // The loader's final URL is downloaded unless it is empty or equals currentUrl
                // ignoring case, in which case currentUrl is used; currentUrl is also passed
                // along.
                String downloadUrl = !finalUrl.equals(null) && !finalUrl.equals("") && !finalUrl.equalsIgnoreCase(previousUrl) ? finalUrl : previousUrl;
                DownloadManager.instance.download(PagePane.instance.getContext(), null, downloadUrl, currentUrl, null);
                // For a download the controller goes to state 3 and progress to 0, and history is
                // not changed.
                browserState.setState(3);
                PagePane.instance.updateProgress(browserState, 0.0F);
            } else
            {
                if(pageLoad != null)
                {
                    pageLoad.release();
                    pageLoad = null;
                }
                pageLoaded = false;
                inHistory = true;
                mailFlag = false;
                cancelTasks(pendingTasks, true);
                resetState();
                System.gc();
                // While restoring, the request is already the current entry, so it is not appended
                // again.
                if(loader != null && !restoring)
                {
                    PageRequest loaded = loader.getPage();
                    if(loaded != null)
                    {
                        // Before appending, this drops every entry past historyIndex and every
                        // entry whose state is stale (never shown a page), releasing each state
                        // first. A shown page left empty by cancelAll stays for the page cache. The
                        // loaded request becomes the last entry, with historyIndex on it. Walking
                        // from the end keeps the indexes of entries not yet visited valid.
                        for(int i = history.size() - 1; i >= 0; i--)
                        {
                            PageRequest oldEntry = (PageRequest)history.elementAt(i);
                            if(oldEntry.browserState != null && (i > historyIndex || oldEntry.browserState.isEmpty() && !oldEntry.displayed))
                            {
                                oldEntry.browserState.destroy();
                                history.removeAt(i);
                            }
                        }

                        history.add(loaded);
                        historyIndex = history.size() - 1;
                    }
                }
                if(restoring)
                    restoring = false;
                // entry is the newly appended request, or the reused one when restoring; its
                // controller takes over and the one it replaces goes to state 3.
                PageRequest entry = currentEntry();
                PageController previousState = browserState;
                browserState = entry.browserState;
                previousState.setState(3);
                // setPage gives the shared page view to the current window's page only; a
                // window loading in the background keeps the view of the one shown.
                if(pagePane.isCurrent(this))
                    pagePane.setPage(browserState);
                // a page already in the cache is shown without parsing the stream
                if(!browserState.isEmpty() && hasCachedPage(entry) && loader.useCache)
                {
                    browserState.setState(5);
                    PagePane.instance.updateProgress(browserState, 0.0F);
                    BrowserManager.getInstance().onPageData(this, browserState.getTitle(), browserState.getUrl());
                    return;
                }
                // cacheKey is the same hash that names the page_..._cache file, as decimal text;
                // the image loader and parser get it as their first key only when the page came
                // from cache, and as their second key always.
                int hash = (entry.url + entry.timestamp).hashCode();
                if(entry.postData != null)
                    hash = (entry.url + entry.timestamp + entry.postData).hashCode();
                String cacheKey = (new StringBuilder()).append("").append(hash).toString();
                boolean fromCache = pageRequest.isFromCache();
                if(!fromCache)
                    entry.clearContent();
                // Images load only below quality level 3: one PageLoader3 is queued, paused when
                // the page came from cache. Otherwise pendingTasks stays the list emptied by
                // cancelTasks above.
                if(UserInfo.imgQuality < 3)
                {
                    pendingTasks = new ObjectStack();
                    PageLoader3 imageLoader = new PageLoader3(fromCache ? cacheKey : null, cacheKey, this, inHistory, true, true);
                    imageLoader.setPaused(fromCache);
                    pendingTasks.add(imageLoader);
                }
                pageLoad = null;
                WmlPageParser parser = new WmlPageParser(stream, this, browserState, pendingTasks, fromCache ? cacheKey : null, cacheKey, this, UserInfo.pageReloadFlag, UserInfo.pageReloadFlag ? entry.pageIndex : 0);
                // pageLoad is set before parseDocument runs, because onAction drops parser
                // callbacks unless pageLoad is this parser.
                parser.prepare();
                pageLoad = parser;
                try
                {
                    parser.parseDocument();
                }
                catch(Exception exception)
                {
                    // A parse error is only printed; what was parsed so far is still refreshed,
                    // and cached below unless the parser was closed.
                    exception.printStackTrace();
                }
                if(browserState != null)
                {
                    browserState.setState(5);
                    browserState.refresh(true, false);
                }
                PagePane.instance.updateProgress(browserState, 100F);
                // If the parser was closed during parsing, its image tasks are reset and nothing
                // is cached or prefetched.
                if(pageLoad != null && pageLoad.isClosed())
                {
                    cancelTasks(pendingTasks, false);
                } else
                {
                    if(canRetry() && pendingTasks != null)
                    {
                        int taskCount = pendingTasks.size();
                        if(taskCount != 0 && ((PageLoader3)pendingTasks.elementAt(0)).isEmpty())
                        {
                        }
                        if(pageLoad != null && pageLoad.isClosed())
                        {
                            cancelTasks(pendingTasks, false);
                        } else
                        if(taskCount > 0 && ((PageLoader3)pendingTasks.elementAt(0)).isPreloadMode())
                        {
                            // In preload mode one ImageFetcher, made once and reused, works
                            // through all tasks; otherwise each unfinished task runs as its own
                            // job.
                            if(pendingHandler == null)
                                pendingHandler = new ImageFetcher(this, pendingTasks);
                            executor.execute(pendingHandler);
                        } else
                        {
                            for(int i = 0; i < pendingTasks.size(); i++)
                            {
                                PageLoader3 task = (PageLoader3)pendingTasks.elementAt(i);
                                if(!task.isFinished())
                                    executor.execute(task);
                            }
                        }
                    }
                    // Fresh pages are written to the cache without headers, with the gzip flag in
                    // the first byte.
                    if(!pageRequest.isFromCache())
                        saveCache(entry, pageRequest.isGzipped(), false, null);
                    try
                    {
                        // Prefetching needs a prereadMode above 0, a pending URL, and a URL
                        // outside the excluded mail host; a failure there does not affect the
                        // shown page.
                        if(UserInfo.prereadMode > 0 && pendingUrl != null && isNotWapMail(pendingUrl))
                            loadPendingUrl();
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            }
            currentEntry();
            return;
        }
        catch(Exception exception)
        {
            // Any other failure drops the image tasks; the finally block still cleans up.
            exception.printStackTrace();
            cancelTasks(pendingTasks, false);
            if(pagePane.isCurrent(this))
                exception.toString();
        }
        finally
        {
            // Runs after every return above too: the loader is cancelled, and only a loader still
            // current also clears pageLoad and pageRequest.
            loader.cancel();
            if(loader == pageRequest)
            {
                if(pageLoad != null)
                {
                    pageLoad.release();
                    pageLoad = null;
                }
                pageRequest = null;
            }
        }
    }

    /**
     * An error message from the current loader cancels it and is shown after a fixed prefix at
     * level 2; messages from other loaders are ignored.
     */
    @Override
    public void onLoadMessage(PageLoader loader, String message)
    {
        if(loader == pageRequest)
        {
            pageRequest.cancel();
            browserState.handleLoadResult((new StringBuilder()).append("\u9519\u8bef\u4fe1\u606f \uff1a ").append(message).toString(), 2);
        }
    }

    /**
     * Handles PageLoader2 events. 16 starts a page and installs its request in history, 1 says
     * title and data are ready, 2 ends the load or, with data, shows that text as an error at
     * level -1, 3 and 18 repeat the load, 17 and 4 follow a redirect to the URL in data, 6 and 7
     * drop the last entry and go back or refresh, 5 and 8 drop it and load a new URL or submit a
     * form. Event 0 and unknown events do nothing.
     */
    @Override
    public void onPageEvent(PageLoader2 loader, int event, Object data)
    {
        if(event == 0)
            return;
        // Unlike onLoadData, only entries after historyIndex are dropped here before the request
        // is appended.
        if(event == 16)
        {
            wapMode = true;
            isLoading = loader.isCacheHit();
            if(loader != null && !restoring)
            {
                PageRequest loaded = loader.getRequest();
                if(loaded != null)
                {
                    for(int i = history.size() - 1; i > historyIndex; i--)
                    {
                        ((PageRequest)history.elementAt(i)).browserState.destroy();
                        history.removeAt(i);
                    }

                    history.add(loaded);
                    historyIndex = history.size() - 1;
                }
            }
            if(restoring)
                restoring = false;
            PageRequest entry = currentEntry();
            entry.displayed = true;
            // The old controller is set to state 3 before browserState moves to the entry's
            // controller, which the loader then renders into.
            browserState.setState(3);
            browserState = entry.browserState;
            loader.setRenderer(browserState);
            if(pagePane.isCurrent(this))
                pagePane.setPage(browserState);
            // A cached copy of a page already built is shown and the loader closed; otherwise a
            // fresh pendingTasks list is handed to the loader through setCacheSink.
            if(!browserState.isEmpty() && hasCachedPage(entry) && loader.cacheEnabled)
            {
                loader.close();
                browserState.setState(5);
                PagePane.instance.updateProgress(browserState, 0.0F);
                BrowserManager.getInstance().onPageData(this, browserState.getTitle(), browserState.getUrl());
            } else
            {
                pendingTasks = new ObjectStack();
                loader.setCacheSink(pendingTasks);
            }
        } else
        if(event == 1)
        {
            // The entry keeps the page's title, URL and data, and saveEntry records them with the
            // request details; currentTitle then takes the entry's current URL.
            PageRequest entry = currentEntry();
            if(entry != null)
            {
                entry.title = browserState.getTitle();
                entry.pageUrl = browserState.getUrl();
                entry.pageData = browserState.getPageData();
                PageRequest.saveEntry(entry.title, entry.pageUrl, entry.pageData, entry.url, entry.postData, entry.method, entry.charset, entry.loadType);
                currentTitle = entry.getCurrentUrl();
                entry.setDisplayUrl(entry.getCurrentUrl());
            }
            if(PagePane.instance.isCurrent(this))
                BrowserManager.getInstance().onPageData(this, browserState.getTitle(), browserState.getUrl());
        } else
        if(event == 2 && data == null)
        {
            // Event 2 ends a load; with a message it reports a network error (the last branch).
            // Image tasks start, the page is cached with its headers unless
            // it came from cache, and a pending URL may be prefetched.
            try
            {
                // The image tasks collected during the load start now, each as its own job.
                if(pendingTasks != null && pendingTasks.size() > 0)
                {
                    for(int i = 0; i < pendingTasks.size(); i++)
                    {
                        PageLoader3 task = (PageLoader3)pendingTasks.elementAt(i);
                        executor.execute(task);
                    }

                }
                PageRequest entry = currentEntry();
                // Only pages not served from cache are written, this time with the loader's three
                // header strings.
                if(!loader.isCacheHit())
                    saveCache(entry, loader.getConnectionFlag(), true, loader);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            try
            {
                if(UserInfo.prereadMode > 0 && pendingUrl != null && isNotWapMail(pendingUrl))
                    loadPendingUrl();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            // pendingLoad is kept, so cancelAll closes it, and its timer, when the page is left.
            PagePane.instance.updateProgress(browserState, 100F);
            if(browserState != null)
            {
                browserState.setState(5);
                browserState.refresh(true, false);
            }
        } else
        if(event == 3)
        {
            cancelAll();
            // Retries happen only while retryCount is below three, each raising it by one, after
            // everything in flight has been cancelled.
            if(retryCount < 3)
            {
                retryCount++;
                loadUrlAsync(pendingRequest.getUrl(), pendingRequest.getReferer(), pendingRequest.getLoadType(), pendingRequest.isKeepEntry(), true, pendingRequest.isReloadable());
            }
        } else
        if(event == 18)
        {
            // Event 18 repeats the same load as event 3 but without the count limit.
            cancelAll();
            loadUrlAsync(pendingRequest.getUrl(), pendingRequest.getReferer(), pendingRequest.getLoadType(), pendingRequest.isKeepEntry(), true, pendingRequest.isReloadable());
        } else
        if(event == 17)
        {
            // Event 17 follows the redirect keeping the entry; event 4 below does the same with
            // keepEntry false for GET. A POST is sent again to the new URL with the loader's body.
            cancelAll();
            String url = (String)data;
            if(loader.isGetMethod())
                loadUrlAsync(url, null, 1, true, true, true);
            else
                loadForm(url, "", "POST", new String(loader.getPostBody()), 1, true, true, true);
        } else
        if(event == 4)
        {
            cancelAll();
            String url = (String)data;
            if(loader.isGetMethod())
                loadUrlAsync(url, null, 1, false, true, true);
            else
                loadForm(url, "", "POST", new String(loader.getPostBody()), 1, true, true, true);
        } else
        if(event == 6)
        {
            // Event 6 drops the last entry and asks the pane to load item -1; event 7 does the
            // same with item 0.
            if(history.size() > 0)
            {
                history.removeAt(history.size() - 1);
                historyIndex = history.size() - 1;
            }
            pagePane.loadItem(-1);
        } else
        if(event == 7)
        {
            if(history.size() > 0)
            {
                history.removeAt(history.size() - 1);
                historyIndex = history.size() - 1;
            }
            pagePane.loadItem(0);
        } else
        if(event == 5)
        {
            // Event 5 drops the last entry and loads data with loadType 2. Event 8 drops it and
            // submits data as a form through event 16387. $(var) is expanded before cancelAll
            // clears the page that holds the variables.
            String url = expandTemplate((String)data);
            cancelAll();
            if(history.size() > 0)
            {
                history.removeAt(history.size() - 1);
                historyIndex = history.size() - 1;
            }
            loadUrl(url, null, 2, true, false, true);
        } else
        if(event == 8)
        {
            cancelAll();
            if(history.size() > 0)
            {
                history.removeAt(history.size() - 1);
                historyIndex = history.size() - 1;
            }
            handleBrowserEvent(browserState, 16387, data, 1);
        } else
        if(event == 2)
            browserState.handleLoadResult((String)data, -1);
    }

    /**
     * Turns page events into loads. Event 259 with action 1 posts every form back to the current
     * URL with the event target; with another action data is a link string checked against special
     * forms. Event 16387 with action 1 submits a form to its action URL, and with action 2 posts
     * the form back for its selected item's event. Event 16389 handles a select: one with an event
     * is posted back, one without follows its link. Event 16386 does nothing.
     */
    protected void handleBrowserEvent(PageController state, int event, Object data, int action)
    {
        boolean skipSubmit = false;
        String hiddenName;
        if(state != null)
            hiddenName = state.getHiddenName();
        else
            hiddenName = null;
        if(event == 259)
        {
            if(action == 1)
            {
                String targetUrl = "";
                if(currentTitle != null)
                    targetUrl = currentTitle;
                String charset = state.getCharset();
                StringBuffer buffer = new StringBuffer();
                // A hidden name adds xhn (UTF-8 encoded) and xhc (the page charset) at the front
                // of the postback.
                if(hiddenName != null)
                {
                    buffer.append("xhn=");
                    buffer.append(WebTextUtils.urlEncode(hiddenName, "utf-8"));
                    buffer.append("&");
                    buffer.append("xhc=");
                    buffer.append(state.getCharset());
                    buffer.append("&");
                }
                LayoutElement source = (LayoutElement)data;
                // The element that raised the event adds its target and type, only when it has
                // both.
                if(source != null && source.getEventType() >= 0 && source.getEventTarget() != null)
                {
                    buffer.append("xevttgt");
                    buffer.append("=");
                    buffer.append(source.getEventTarget());
                    buffer.append("&xevttp=");
                    buffer.append(source.getEventType());
                    buffer.append("&");
                }
                PageDocument activeForm = state.getActiveForm();
                if(activeForm != null)
                    appendParams(buffer, activeForm);
                // The active form is encoded first, then each form of the page in order.
                ObjectStack forms = state.getForms();
                if(forms != null)
                {
                    for(int i = 0; i < forms.size(); i++)
                    {
                        PageDocument form = (PageDocument)forms.elementAt(i);
                        if(form != null)
                            appendParams(buffer, form);
                    }

                }
                // buffer is never null; the request is sent only when something was appended,
                // ending in xid-end=1. For hidden name h, charset utf-8 and a checked checkbox
                // agree, the query is xhn=h&xhc=utf-8&agree=1&xid-end=1.
                if(buffer != null && buffer.length() > 0)
                {
                    buffer.append("xid-end=1");
                    loadFetch(targetUrl, charset, "get", buffer.toString(), false, true, false);
                }
            } else
            {
                String link = (String)data;
                String baseUrl = state.getBaseUrl();
                // This marker link does nothing.
                if(link.equals("||imagedownloadable||"))
                    return;
                if(link.startsWith("wtai://"))
                    link.substring(link.lastIndexOf(';') + 1);
                else
                if(link.startsWith("mailto:"))
                    goToHistory(0, true);
                else
                if(link.startsWith("#@[pagination"))
                {
                    // Pagination links map to paginate(-2) for the previous page and paginate(-1)
                    // for the next; other links with this prefix are ignored.
                    if(link.equals("#@[pagination-prev]@#"))
                        paginate(-2);
                    else
                    if(link.equals("#@[pagination-next]@#"))
                        paginate(-1);
                } else
                if(WebTextUtils.isLocalPath(link) || WebTextUtils.isLocalPath(baseUrl))
                {
                    cancelAll();
                    int slashIndex = baseUrl.lastIndexOf('/');
                    String directory;
                    if(slashIndex < "http://".length() || slashIndex >= baseUrl.length() - 1)
                        directory = baseUrl;
                    else
                        directory = baseUrl.substring(0, slashIndex + 1);
                    String pageUrl = state.getUrl();
                    String resolvedUrl;
                    if(link.startsWith("/") || link.startsWith("./") || link.startsWith("../"))
                        resolvedUrl = WebTextUtils.resolveUrl(link, baseUrl);
                    else
                    if(link.startsWith("#"))
                        resolvedUrl = (new StringBuilder()).append(pageUrl).append(link).toString();
                    else
                        resolvedUrl = WebTextUtils.resolveUrl(link, directory);
                    state.setMode(1);
                }
            }
        } else
        if(event != 16386)
        {
            if(event == 16387)
            {
                if(action == 1)
                {
                    cancelAll();
                    PageDocument form = (PageDocument)data;
                    String formAction = form.url;
                    String method = form.method;
                    // A pagination form reads the page number from its first parameter's select
                    // value; any other first parameter gives page 0, and select text that is not a
                    // number throws.
                    if(method.equals("#@[pagination-goto]@#"))
                    {
                        TaggedItem item = (TaggedItem)form.params.get(0);
                        paginate(item.payload instanceof SelectControl ? Integer.parseInt(((SelectControl)item.payload).getValue()) : 0);
                    } else
                    if(method.equalsIgnoreCase("prev"))
                        pagePane.loadItem(-1);
                    else
                    if(method.equalsIgnoreCase("refresh"))
                        pagePane.loadItem(0);
                    else
                    {
                        String charset;
                        // A page with no charset is submitted as gb2312.
                        if(state.getCharset() == null)
                            charset = "gb2312";
                        else
                            charset = state.getCharset();
                        TaggedItem selected = form.selected;
                        // A selected TextItem with index 5 sets skipSubmit: the loop below still
                        // runs and stores texts, but no load is started.
                        if(selected != null && selected.payload != null)
                        {
                            Object selectedValue = selected.payload;
                            if(selectedValue != null && selectedValue instanceof TextItem && ((TextItem)selectedValue).getIndex() == 5)
                                skipSubmit = true;
                        }
                        String query = "";
                        String lastGroup = null;
                        boolean emitGroup = false;
                        for(int i = 0; i < form.params.getSize(); i++)
                        {
                            TaggedItem item = (TaggedItem)form.params.get(i);
                            // Flagged items use item.url as the name and have $ references in
                            // their payload expanded before encoding with the form charset.
                            if(item.flagged)
                            {
                                if(item.url != null)
                                {
                                    String pair = query + item.url + "=";
                                    if(item.payload != null)
                                        pair = pair + WebTextUtils.urlEncode(expandTemplate((String)item.payload), charset);
                                    query = pair + "&";
                                }
                            } else
                            {
                                Object value = item.payload;
                                String name;
                                if(item.url == null)
                                    name = "";
                                else
                                    name = item.url;
                                if(value != null && value instanceof CheckBox2)
                                {
                                    CheckBox2 checkBox = (CheckBox2)value;
                                    // Only checked boxes are sent; an empty value is sent as on,
                                    // so a checked box n without a value adds n=on&.
                                    if(checkBox.isChecked())
                                    {
                                        String pair = query + WebTextUtils.urlEncode(item.url, charset) + "=";
                                        query = (checkBox.getValue().length() == 0 ? pair + "on" : pair + WebTextUtils.urlEncode(checkBox.getValue(), charset)) + "&";
                                    }
                                } else
                                if(value != null && value instanceof SelectControl)
                                {
                                    SelectControl select = (SelectControl)value;
                                    query = query + name + "=" + WebTextUtils.urlEncode(select.getValue(), charset) + "&";
                                } else
                                if(value != null && value instanceof TextElement)
                                {
                                    TextElement textElement = (TextElement)value;
                                    if(textElement.getDisplayMode() == 3)
                                    {
                                        // this input type is sent separately, not in the query
                                        String text = textElement.getFullText();
                                        // The text is stored under the field's url2 key; either
                                        // branch leaves getParams mapping that key to the latest
                                        // text.
                                        String key = textElement.getUrl2();
                                        if(text != null)
                                            if(getParams.size() > 0)
                                            {
                                                String stored = "";
                                                if(getParams.containsKey(key))
                                                    stored = (String)getParams.get(key);
                                                if(!stored.equalsIgnoreCase(text))
                                                    getParams.put(key, text);
                                            } else
                                            {
                                                getParams.put(key, text);
                                            }
                                    } else
                                    {
                                        query = query + name + "=" + WebTextUtils.urlEncode(textElement.getFullText(), charset) + "&";
                                    }
                                } else
                                if(value != null && value instanceof TabList)
                                {
                                    // As in appendParams, only the first item of each run of one
                                    // radio group is sent, with its list's selected value.
                                    if(lastGroup == null || !item.url.equals(lastGroup))
                                    {
                                        lastGroup = item.url;
                                        emitGroup = true;
                                    }
                                    TabList tabList = (TabList)value;
                                    if(emitGroup)
                                    {
                                        TabItem tabItem = tabList.getSelectedItem();
                                        query = query + name + "=" + WebTextUtils.urlEncode(tabItem.getValue(), charset) + "&";
                                        emitGroup = false;
                                    }
                                } else
                                if(value != null && value instanceof TextItem && item == form.selected)
                                {
                                    // A TextItem is sent only when it is form.selected.
                                    TextItem textItem = (TextItem)value;
                                    query = query + name + "=" + WebTextUtils.urlEncode(textItem.getText(), charset) + "&";
                                }
                            }
                        }
                        // The last & is cut off: a=1&b=2& becomes a=1&b=2. With stored getParams
                        // the request goes through loadWithHeaders; an empty query still loads a
                        // local action URL directly.
                        if(!skipSubmit)
                        {
                            if(query.length() > 0)
                            {
                                String params = query.substring(0, query.length() - 1);
                                if(getParams != null && getParams.size() > 0)
                                    loadWithHeaders(formAction, charset, method, params, getParams, 0, false, false, form.encoded);
                                else
                                    loadForm(formAction, charset, method, params, 0, false, false, form.encoded);
                            } else
                            if(WebTextUtils.isLocalPath(formAction))
                                loadUrl(formAction, "", 0, false, false, true);
                        }
                    }
                } else
                if(action == 2 && data != null)
                {
                    // A postback needs a selected item with an event and a name; it is sent to
                    // currentTitle, the current page's URL, with the page charset.
                    cancelAll();
                    PageDocument form = (PageDocument)data;
                    TaggedItem selected = form.selected;
                    if(selected != null && selected.getEventType() >= 0 && selected.getName() != null)
                    {
                        cancelAll();
                        Object selectedValue = selected.payload;
                        StringBuffer buffer = new StringBuffer();
                        if(hiddenName != null)
                        {
                            buffer.append("xhn=");
                            buffer.append(WebTextUtils.urlEncode(hiddenName, "utf-8"));
                            buffer.append("&");
                            buffer.append("xhc=");
                            buffer.append(state.getCharset());
                            buffer.append("&");
                        }
                        buffer.append("xevttgt");
                        buffer.append("=");
                        // A radio list names the target by its selected item's url; other items by
                        // their own name.
                        if(selectedValue != null && selectedValue instanceof TabList)
                            buffer.append(((TabList)selectedValue).getSelectedItem().getUrl());
                        else
                            buffer.append(selected.getName());
                        buffer.append("&xevttp=");
                        buffer.append(selected.getEventType());
                        buffer.append("&");
                        String targetUrl;
                        if(currentTitle != null)
                            targetUrl = currentTitle;
                        else
                            targetUrl = "";
                        String charset = state.getCharset();
                        String lastGroup = null;
                        boolean emitGroup = false;
                        for(int i = 0; i < form.params.getSize(); i++)
                        {
                            TaggedItem item = (TaggedItem)form.params.get(i);
                            if(item.flagged)
                            {
                                if(item.getName() != null)
                                {
                                    buffer.append(item.getName());
                                    buffer.append("=");
                                    if(item.payload != null)
                                        buffer.append(WebTextUtils.urlEncode(item.payload.toString(), "utf-8"));
                                    buffer.append("&");
                                }
                                continue;
                            }
                            Object value = item.payload;
                            String groupName;
                            if(item.url == null)
                                groupName = "";
                            else
                                groupName = item.url;
                            if((value instanceof CheckBox2) && item.getName() != null)
                            {
                                CheckBox2 checkBox = (CheckBox2)value;
                                buffer.append(item.getName());
                                buffer.append("=");
                                buffer.append(checkBox.isChecked() ? "1" : "0");
                                buffer.append("&");
                            } else
                            if((value instanceof SelectControl) && item.getName() != null)
                            {
                                SelectControl select = (SelectControl)value;
                                buffer.append(item.getName());
                                buffer.append("=");
                                buffer.append(WebTextUtils.urlEncode(select.getValue(), "utf-8"));
                                buffer.append("&");
                            } else
                            if(value instanceof TextElement)
                            {
                                TextElement textElement = (TextElement)value;
                                if(item.getName() != null)
                                {
                                    // Multi-line text is sent as name=& with no value while its
                                    // text goes into postParams, which ends up mapping the name to
                                    // the latest text; single-line text is sent inline, capped at
                                    // 1024 encoded characters.
                                    if(!textElement.isSingleLine())
                                    {
                                        // the text itself is sent separately through postParams
                                        buffer.append(item.getName());
                                        buffer.append("=");
                                        String text = textElement.getFullText();
                                        String key = item.getName();
                                        buffer.append("&");
                                        if(text != null)
                                            if(postParams.size() > 0)
                                            {
                                                String stored = "";
                                                if(postParams.containsKey(key))
                                                    stored = (String)postParams.get(key);
                                                if(!stored.equalsIgnoreCase(text))
                                                    postParams.put(key, text);
                                            } else
                                            {
                                                postParams.put(key, text);
                                            }
                                    } else
                                    {
                                        buffer.append(item.getName());
                                        buffer.append("=");
                                        String text = WebTextUtils.urlEncode(textElement.getFullText(), "utf-8");
                                        if(text.length() > 1024)
                                            text = text.substring(0, 1024);
                                        buffer.append(text);
                                        buffer.append("&");
                                    }
                                }
                            } else
                            if((value instanceof TabList) && item.getName() != null)
                            {
                                if(lastGroup == null || !groupName.equals(lastGroup))
                                {
                                    emitGroup = true;
                                    lastGroup = groupName;
                                }
                                TabList tabList = (TabList)value;
                                if(emitGroup)
                                {
                                    TabItem tabItem = tabList.getSelectedItem();
                                    buffer.append(tabItem.getUrl());
                                    buffer.append("=");
                                    buffer.append(WebTextUtils.urlEncode(tabItem.getValue(), "utf-8"));
                                    buffer.append("&");
                                    emitGroup = false;
                                }
                            } else
                            if((value instanceof TextItem) && item == form.selected && item.getName() != null)
                            {
                                TextItem textItem = (TextItem)value;
                                buffer.append(item.getName());
                                buffer.append("=");
                                buffer.append(WebTextUtils.urlEncode(textItem.getText(), "utf-8"));
                                buffer.append("&");
                            } else
                            if((value instanceof TextSegment) && item.getName() != null)
                            {
                                TextSegment segment = (TextSegment)value;
                                if(segment != null && segment.getEventType() >= 0)
                                {
                                    buffer.append("xevttgt=");
                                    buffer.append(segment.getEventTarget());
                                    buffer.append("&xevttp=");
                                    buffer.append(segment.getEventType());
                                    buffer.append("&");
                                }
                            } else
                            if((value instanceof TextLineBuilder) && item.getName() != null)
                            {
                                TextLineBuilder lineBuilder = (TextLineBuilder)value;
                                if(lineBuilder != null && lineBuilder.getEventType() >= 0)
                                {
                                    buffer.append("xevttgt=");
                                    buffer.append(lineBuilder.getEventTarget());
                                    buffer.append("&xevttp=");
                                    buffer.append(lineBuilder.getEventType());
                                    buffer.append("&");
                                }
                            } else
                            if((value instanceof ImageElement) && item.getName() != null)
                            {
                                ImageElement image = (ImageElement)value;
                                if(image != null && image.getEventType() >= 0)
                                {
                                    buffer.append("xevttgt=");
                                    buffer.append(image.getEventTarget());
                                    buffer.append("&xevttp=");
                                    buffer.append(image.getEventType());
                                    buffer.append("&");
                                }
                            }
                        }

                        if(buffer != null && buffer.length() > 0)
                        {
                            // With stored multi-line texts the postback goes through
                            // loadPostWithHeaders; otherwise loadFetch sends it as a get.
                            String params = buffer.append("xid-end=1").toString();
                            if(postParams != null && postParams.size() > 0)
                                loadPostWithHeaders(targetUrl, charset, "get", params, postParams, false, true);
                            else
                                loadFetch(targetUrl, charset, "get", params, false, true, false);
                        } else
                        if(WebTextUtils.isLocalPath(targetUrl))
                            loadUrl(targetUrl, "", 0, false, form.encoded, true);
                    }
                }
            } else
            if(event == 16389)
            {
                // Changing a select: one with an event posts the form back, one without follows
                // the select's link.
                PageDocument form = (PageDocument)data;
                TaggedItem selected = form.selected;
                if(selected != null)
                    if(selected.getEventType() >= 0 && selected.getName() != null)
                    {
                        // The cast requires the selected payload to be a SelectControl; anything
                        // else throws ClassCastException.
                        cancelAll();
                        SelectControl select = (SelectControl)selected.payload;
                        StringBuffer buffer = new StringBuffer();
                        if(hiddenName != null)
                        {
                            buffer.append("xhn=");
                            buffer.append(WebTextUtils.urlEncode(hiddenName, "utf-8"));
                            buffer.append("&");
                            buffer.append("xhc=");
                            buffer.append(state.getCharset());
                            buffer.append("&");
                        }
                        buffer.append("xevttgt");
                        buffer.append("=");
                        buffer.append(selected.getName());
                        buffer.append("&xevttp=");
                        buffer.append(selected.getEventType());
                        buffer.append("&");
                        String targetUrl = "";
                        if(currentTitle != null) {
                            targetUrl = currentTitle;
                        }
                        String charset = state.getCharset();
                        String lastGroup = null;
                        boolean emitGroup = false;
                        // The changed select is sent at its place in the parameter list with its
                        // current value; other items follow the appendParams rules, except that a
                        // TextItem is sent only when it is form.selected.
                        for(int i = 0; i < form.params.getSize(); i++)
                        {
                            TaggedItem item = (TaggedItem)form.params.get(i);
                            if(item == selected) {
								buffer.append(selected.getName());
								buffer.append("=");
								buffer.append(WebTextUtils.urlEncode(select.getValue(), "utf-8"));
								buffer.append("&");
                            } else if(item.flagged) {
								if (item.getName() != null) {
									buffer.append(item.getName());
									buffer.append("=");
									if (item.payload != null)
										buffer.append(WebTextUtils.urlEncode(item.payload.toString(), "utf-8"));
									buffer.append("&");
								}
                            } else {
								Object value = item.payload;
								String groupName;
								if (item.url == null)
									groupName = "";
								else
									groupName = item.url;
								if ((value instanceof CheckBox2) && item.getName() != null) {
									CheckBox2 checkBox = (CheckBox2) value;
									buffer.append(item.getName());
									buffer.append("=");
									buffer.append(checkBox.isChecked() ? "1" : "0");
									buffer.append("&");
								} else if ((value instanceof SelectControl) && item.getName() != null) {
									SelectControl otherSelect = (SelectControl) value;
									buffer.append(item.getName());
									buffer.append("=");
									buffer.append(WebTextUtils.urlEncode(otherSelect.getValue(), "utf-8"));
									buffer.append("&");
								} else if ((value instanceof TextElement) && item.getName() != null) {
									TextElement textElement = (TextElement) value;
									buffer.append(item.getName());
									buffer.append("=");
									String text = WebTextUtils.urlEncode(textElement.getFullText(), "utf-8");
									if (text.length() > 1024)
										text = text.substring(0, 1024);
									buffer.append(text);
									buffer.append("&");
								} else if ((value instanceof TabList) && item.getName() != null) {
									if (lastGroup == null || !groupName.equals(lastGroup)) {
										emitGroup = true;
										lastGroup = groupName;
									}
									TabList tabList = (TabList) value;
									if (emitGroup) {
										TabItem tabItem = tabList.getSelectedItem();
										buffer.append(tabItem.getUrl());
										buffer.append("=");
										buffer.append(WebTextUtils.urlEncode(tabItem.getValue(), "utf-8"));
										buffer.append("&");
										emitGroup = false;
									}
								} else if ((value instanceof TextItem) && item == form.selected && item.getName() != null) {
									TextItem textItem = (TextItem) value;
									buffer.append(item.getName());
									buffer.append("=");
									buffer.append(WebTextUtils.urlEncode(textItem.getText(), "utf-8"));
									buffer.append("&");
								}
							}
                        }

                        loadFetch(targetUrl, charset, "get", buffer.append("xid-end=1").toString(), false, true, false);
                    } else
                    {
                        // A select without an event follows its link, resolved against the page
                        // base URL with the page URL as referer, when the link is non-empty, not a
                        // phone link and local.
                        String link = ((SelectControl)form.selected.payload).getLink();
                        String baseUrl = state.getBaseUrl();
                        if(link.length() != 0 && !link.startsWith("wtai://") && (WebTextUtils.isLocalPath(link) || WebTextUtils.isLocalPath(baseUrl)))
                        {
                            cancelAll();
                            loadUrl(WebTextUtils.resolveUrl(link, state.getBaseUrl()), state.getUrl(), 0, false, false, true);
                        }
                    }
            }
        }
    }

    /**
     * Handles parser callbacks for the current pageLoad while a PageLoader load is active. Action
     * 1 means title and data are known, 7 restarts the load, 2 ends parsing, 3 asks for the
     * entry's content size, 8 cancels everything, 9 goes back and 10 goes to the item the parser
     * names.
     */
    @Override
    public void onAction(WmlPageParser parser, int action, Object data)
    {
        if(pageRequest == null || pageLoad != parser)
            return;
        if(action == 1)
        {
            wapMode = parser.isAltType();
            PageRequest entry = currentEntry();
            // With pagination on, an entry that already has pages is not saved again.
            if(entry != null && (!UserInfo.pageReloadFlag || entry.pages == null))
            {
                entry.title = browserState.getTitle();
                entry.pageUrl = browserState.getUrl();
                entry.pageData = browserState.getPageData();
                entry.displayed = true;
                PageRequest.saveEntry(entry.title, entry.pageUrl, entry.pageData, entry.url, entry.postData, entry.method, entry.charset, entry.loadType);
            }
            // redirectTarget takes the parser's base path; cancelTasks clears it.
            redirectTarget = parser.getBasePath();
            if(PagePane.instance.isCurrent(this))
                BrowserManager.getInstance().onPageData(this, browserState.getTitle(), browserState.getUrl());
            currentTitle = entry.getCurrentUrl();
            if(entry != null)
                entry.setDisplayUrl(entry.getCurrentUrl());
        } else
        if(action == 7)
        {
            // Action 7 starts the same PageLoader again after releasing the parser, with the page
            // flags reset as for a new load.
            wapMode = false;
            if(pageLoad != null)
                pageLoad.release();
            pageLoaded = false;
            inHistory = true;
            mailFlag = false;
            pageRequest.start((EditStateListener)(null));
        } else
        if(action == 2)
        {
            wapMode = parser.isAltType();
            if(PagePane.instance.isCurrent(this))
            {
            }
            boolean fromCache;
            if(pageRequest != null)
                fromCache = pageRequest.isFromCache();
            else
                fromCache = false;
            // Listeners fire only for pages not read from cache: A at once and once; C at once
            // when delayUnits is 0, through a timer when it is above 0, and not at all when it is
            // -1.
            if(listenerA != null && !fromCache)
            {
                listenerA.dispatch(null, null, 0);
                listenerA = null;
            }
            if(listenerC != null && !fromCache)
            {
                if(delayUnits > 0)
                    scheduleDelayedLoad();
                else
                if(delayUnits == 0)
                {
                    listenerC.dispatch(null, null, 0);
                    listenerC = null;
                }
            }
            PagePane.instance.updateProgress(browserState, 100F);
            // After one fixed login URL, one fixed follow-up page is loaded with type 1.
            if(currentEntry().getCurrentUrl().equals("http://m.mail.163.com/auth/login.s?&domain=163.com&loop=1&autologin=1&timeout=0&register=1&wml=false&passport="))
                loadUrl("http://m.mail.163.com/", "", 1, false, false, false);
        } else
        if(action == 3)
        {
            PageRequest entry = currentEntry();
            // data is an int array whose first slot receives the current entry's content size in
            // bytes.
            if(entry != null && entry.content != null && data != null)
                ((int[])data)[0] = entry.content.size();
        } else
        if(action == 8)
        {
            // Action 8 cancels all loading and asks the runtime for garbage collection.
            cancelAll();
            Runtime.getRuntime().gc();
        } else
        if(action == 9)
        {
            if(pageRequest != null)
            {
                if(PagePane.instance.isCurrent(this) && parser != null && parser.getTarget() != null)
                    parser.getTarget();
                // Back is asked of the pane with item -1, as in onPageEvent event 6.
                pagePane.loadItem(-1);
            }
        } else
        if(action == 10 && pageRequest != null && parser != null)
        {
            // Action 10 asks the pane for the item the parser gives as its navigation value.
            pagePane.loadItem(parser.getNavigation());
        }
    }

    /**
     * getUrl falls back to this URL when the page has no usable title.
     */
    public void setReferer(String url)
    {
        referer = url;
    }

    /**
     * Keeps the first URL given unless force is set; the URL is resolved against the page base URL
     * and kept, with its level and listener, only when isLocalPath accepts it.
     */
    public void setPendingUrl(String url, int level, boolean force, TextSegment listener)
    {
        if(pendingUrl == null || force)
        {
            String resolvedUrl = WebTextUtils.resolveUrl(url, browserState.getBaseUrl());
            if(WebTextUtils.isLocalPath(resolvedUrl))
            {
                pendingUrl = null;
                pendingUrl = resolvedUrl;
                prefetchLevel = level;
                pendingListener = listener;
            }
        }
    }

    /**
     * Resets progress, marks the load as visible through showLoading, and hands the work to a
     * DeferredNavigation on the shared executor; the caller returns at once.
     */
    public void loadUrl(String url, String baseUrl, int loadType, boolean keepEntry, boolean direct, boolean sendReferer)
    {
        PagePane.instance.updateProgress(browserState, 0.0F);
        cacheEnabled = true;
        showLoading = true;
        executor.execute(new DeferredNavigation(this, url, baseUrl, loadType, keepEntry, direct, sendReferer));
    }

    /**
     * Puts the page in state 1 and sends the form through a DownloadRunnable on the executor.
     */
    public void loadForm(String url, String charset, String method, String params, int loadType, boolean keepEntry, boolean direct, boolean sendReferer)
    {
        PagePane.instance.updateProgress(browserState, 0.0F);
        browserState.setState(1);
        executor.execute(new DownloadRunnable(this, url, charset, method, params, loadType, keepEntry, direct, sendReferer));
    }

    /**
     * Unlike loadForm, progress and page state are left as they are.
     */
    public void postForm(String url, String charset, String method, String params, int loadType, boolean keepEntry, boolean direct, boolean sendReferer, 
            boolean customAgent)
    {
        executor.execute(new PageLoadTask(this, url, charset, method, params, loadType, keepEntry, direct, sendReferer, customAgent));
    }

    /**
     * Sends the request with the stored texts in headers through an UploadTask in mode 0;
     * loadPostWithHeaders below uses mode 1. pendingLoadTask keeps the task so stopLoading and
     * cancelAll can cancel it.
     */
    public void loadWithHeaders(String url, String charset, String method, String params, Hashtable headers, int loadType, boolean keepEntry, boolean direct, 
            boolean sendReferer)
    {
        UploadCallback request = new UploadCallback(url, charset, method, params, loadType, keepEntry, direct, sendReferer);
        loadStartTime = System.currentTimeMillis();
        pendingLoadTask = new UploadTask(this, headers, (byte)0, defaultUserAgent);
        pendingLoadTask.setListener(request);
        executor.execute(pendingLoadTask);
    }

    public void loadPostWithHeaders(String url, String charset, String method, String params, Hashtable headers, boolean keepEntry, boolean addEntry)
    {
        UploadCallback request = new UploadCallback(url, charset, method, params, keepEntry, addEntry);
        loadStartTime = System.currentTimeMillis();
        pendingLoadTask = new UploadTask(this, headers, (byte)1, defaultUserAgent);
        pendingLoadTask.setListener(request);
        executor.execute(pendingLoadTask);
    }

    /**
     * Resets progress and posts a DeferredSubmit; event postbacks use it with method get.
     */
    public void loadFetch(String url, String charset, String method, String params, boolean keepEntry, boolean addEntry, boolean customAgent)
    {
        PagePane.instance.updateProgress(browserState, 0.0F);
        executor.execute(new DeferredSubmit(this, url, charset, method, params, keepEntry, addEntry, customAgent));
    }

    public void loadLink(String link, boolean unused)
    {
        if(link.length() > 0)
        {
            String baseUrl = browserState.getBaseUrl();
            if(link.indexOf("wtai://") == 0)
            {
                String number = link.substring(link.lastIndexOf(';') + 1);
                BrowserManager.getInstance().dialTel(number);
            } else
            if(link.indexOf("mailto:") == 0)
                goToHistory(0, true);
            else
            if(WebTextUtils.isLocalPath(link) || WebTextUtils.isLocalPath(baseUrl))
            {
                cancelAll();
                loadUrl(WebTextUtils.resolveUrl(link, browserState.getBaseUrl()), browserState.getUrl(), 2, true, false, true);
            }
        }
    }

    /**
     * clear=true empties the list without resetting its tasks; clear=false resets each task and
     * keeps the list. Either way the image fetcher is stopped and redirectTarget cleared, but a
     * null list returns before doing any of that.
     */
    public void cancelTasks(ObjectStack tasks, boolean clear)
    {
        if(tasks == null)
            return;
        if(pendingHandler != null)
        {
            pendingHandler.stop();
            pendingHandler = null;
        }
        for(int i = 0; i < tasks.size(); i++)
        {
            PageLoader3 task = (PageLoader3)tasks.elementAt(i);
            if(!clear)
                task.reset();
        }

        if(clear)
            tasks.clear();
        redirectTarget = null;
    }

    /**
     * Stops the current load without cancelling the PageLoader, which is only dropped, and without
     * touching pendingLoad; the page controller is cleared every time. cancelAll is the fuller
     * stop.
     */
    public void stopLoading(boolean unused)
    {
        if(pageLoad != null)
        {
            pageLoad.release();
            pageLoad = null;
        }
        if(pageRequest != null)
            pageRequest = null;
        if(pendingLoadTask != null)
        {
            pendingLoadTask.cancel();
            pendingLoadTask = null;
        }
        cancelTasks(pendingTasks, false);
        browserState.clear();
    }

    /**
     * Slot 2 also clears listenersCleared so cancelDelayedLoad may fire it; a slot other than 0, 1
     * or 2 is refused with false.
     */
    public boolean setListener(int slot, ClickAction listener)
    {
        boolean handled = false;
        switch(slot)
        {
        case 2:
            listenerC = listener;
            listenersCleared = false;
            return true;

        case 1:
            listenerB = listener;
            return true;

        case 0:
            listenerA = listener;
            return true;
        }
        return handled;
    }

    /**
     * Returns the page title, or the referer when the title is missing, empty or equal to
     * AppConfig.blankUrl.
     */
    public String getUrl()
    {
        String title = browserState.getTitle();
        if(title == null || title.length() == 0 || title.equals(AppConfig.blankUrl))
            title = referer;
        return title;
    }

    /**
     * Maps a delay to tenths of a second with a floor and a cap: 5 gives 10, 50 gives 100, 500
     * stays 500, and 5000 is capped at 1000, that is 100 seconds. A negative delay, such as -3
     * giving -6, counts as no delay in onAction.
     */
    public void setDelay(int delay)
    {
        if(delay < 20)
            delayUnits = delay + delay;
        else
        if(delay < 200)
            delayUnits = delay + 50;
        else if(delay > 1000)
        	delayUnits = 1000;
        else
            delayUnits = delay;
    }

    /**
     * Peeks first and returns before cancelAll when there is no entry in that direction or its
     * request URL is empty, so a move past either end leaves the current load running. An entry
     * with parameters that is neither redirected nor expired is resubmitted as a form. Otherwise
     * step 0 without reload loads the page URL, and any other case loads the request URL with the
     * current URL as base. keepEntry is true unless step is 0 and reload is false.
     */
    public void goToHistory(int step, boolean reload)
    {
        PageRequest target = navigateHistory(step, true);
        if(target == null)
            return;
        if(target.getRequestUrl().length() == 0)
            return;
        cancelAll();
        PageRequest entry = navigateHistory(step, false);
        setCurrentEntry(entry);
        if(!entry.isRedirected() && entry.getParams().length() != 0 && !entry.isExpired())
        {
            loadForm(entry.getRequestUrl(), entry.getCharset(), entry.getMethod(), entry.getParams(), entry.getLoadType(), reload || step != 0, false, false);
            return;
        }
        if(!reload && step == 0)
            loadUrl(entry.getPageUrl(), null, entry.getLoadType(), reload || step != 0, false, true);
        else
            loadUrl(entry.getRequestUrl(), entry.getCurrentUrl(), entry.getLoadType(), reload || step != 0, false, true);
    }

    /**
     * Starts a GET load of url. It adds a slash to a bare host, rewrites and expands the URL,
     * handles javascript: and mailto: segments, puts a slash before an early ?, picks or makes the
     * history entry, then starts PageLoader2 or PageLoader. A URL isLocalPath rejects starts
     * nothing. Any exception shows a fixed error text at level 0.
     */
    public void loadPage(String url, String baseUrl, int loadType, boolean keepEntry, boolean direct, boolean sendReferer)
    {
        isLoading = false;
        currentPageUrl = url;
        try
        {
            cacheEnabled = false;
            String fullUrl;
            if((url.startsWith("http://") ? url.substring(7) : url).indexOf("/") == -1)
                fullUrl = (new StringBuilder()).append(url).append("/").toString();
            else
                fullUrl = url;
            if(WebTextUtils.isLocalPath(fullUrl))
            {
                if(browserState != null && showLoading)
                {
                    browserState.setState(1);
                } else
                {
                    if(browserState != null)
                        browserState.setState(7);
                    showLoading = true;
                }
                // normalizeUrl may give null or empty text, and then the URL is used as it is.
                String normalized = normalizeUrl(fullUrl);
                String expanded = expandTemplate(normalized != null && normalized.length() > 0 ? normalized : fullUrl);
                if(expanded != null && expanded.length() > 9 && expanded.startsWith("http") && expanded.substring(8).indexOf("/") == -1)
                    expanded = (new StringBuilder()).append(expanded).append("/").toString();
                String refererUrl = currentTitle;
                // The last path segment decides: javascript:fnNextChapter() asks rewriteChapterUrl
                // for the next chapter, using baseUrl as the page, and no result reloads the
                // current entry instead. A mailto: segment reloads the current entry too.
                String lastSegment = expanded.substring(expanded.lastIndexOf('/') + 1);
                String scriptUrl;
                if(lastSegment.startsWith("javascript:"))
                {
                    scriptUrl = rewriteChapterUrl(baseUrl, lastSegment.substring(11));
                    if(scriptUrl == null)
                    {
                        goToHistory(0, true);
                        return;
                    }
                } else
                {
                    if(lastSegment.startsWith("mailto:"))
                    {
                        goToHistory(0, true);
                        return;
                    }
                    scriptUrl = null;
                }
                if(scriptUrl != null)
                    currentUrl = scriptUrl;
                else
                    currentUrl = expanded;
                // fixUrlSlashes returns null for non-http or short URLs, which keeps currentUrl as
                // it is.
                String fixedUrl = fixUrlSlashes(currentUrl);
                if(fixedUrl != null)
                {
                    currentUrl = null;
                    currentUrl = fixedUrl;
                }
                PageRequest entry;
                // Reusing the current entry sets restoring. The next onLoadData or onPageEvent(16)
                // then skips adding it to history and clears the flag. reuseEntry itself lasts for
                // one load only.
                if(reuseEntry)
                {
                    entry = currentEntry();
                    reuseEntry = false;
                    restoring = true;
                } else
                {
                    entry = new PageRequest(0, System.currentTimeMillis(), null, null, null, expanded, null, null, null, loadType);
                }
                // Without keepEntry the entry forgets its page URL and takes a new timestamp, so
                // it gets a new cache key before the clamp below.
                if(!keepEntry)
                {
                    entry.pageUrl = null;
                    entry.timestamp = System.currentTimeMillis();
                }
                // The timestamp is part of the cache file key. Clamping it to lastTime changes
                // which file hasCachedPage and saveCache look for. For the page read ahead it is
                // the key of its copy, which is read unless PageLoader wrote it (level 1).
                if(entry.timestamp > lastTime)
                    entry.timestamp = lastTime;
                // Loading the URL that was pending for prefetch keeps the entry, except at level
                // 1.
                if(prefetchLevel != 1 && expanded.equals(pendingUrl))
                    keepEntry = true;
                pageLoaded = true;
                // pageLoaded ends up false for URLs isHtmlUrl accepts and true otherwise; the
                // PageLoader branch below sets it false as well.
                if(isHtmlUrl(currentUrl))
                    pageLoaded = false;
                scriptRunning = false;
                pendingUrl = null;
                scriptLoader = null;
                pendingListener = null;
                lastPostData = null;
                // Prefetch state and the previous page's listeners are dropped before the new load
                // starts.
                resetState();
                if(!direct && loadType != 1 && !currentUrl.startsWith("http://www.") && !currentUrl.startsWith("https://www.") && !shouldOpenExternal(currentUrl))
                {
                    stopLoading(true);
                    inHistory = false;
                    pendingLoad = new PageLoader2(currentUrl, "get", null, refererUrl, this, null, this, entry, keepEntry);
                    pendingLoad.start((EditStateListener)(null));
                } else
                {
                    inHistory = true;
                    pageLoaded = false;
                    pageRequest = new PageLoader(currentUrl, refererUrl, loadType, this, entry, keepEntry);
                    pageRequest.start((EditStateListener)(null));
                }
            }
        }
        catch(Exception exception)
        {
            browserState.handleLoadResult("\u7f51\u7edc\u51fa\u9519\uff0c\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5\u3002", 0);
            exception.printStackTrace();
        }
	}

    /**
     * Starts a load with parameters; it does nothing unless the URL is local and params is not
     * empty. Like loadPage it picks PageLoader2 or PageLoader, but for PageLoader2 GET parameters
     * go into the URL, and for PageLoader the URL's own query moves in front of them. The entry is
     * marked cached and keeps the query as its post data.
     */
    public void loadPost(String url, String charset, String method, String params, int loadType, boolean keepEntry, boolean direct, boolean sendReferer, boolean customAgent)
    {
        isLoading = false;
        currentPageUrl = url;
        String lowerUrl = url.toLowerCase();
        String fullUrl;
        if((lowerUrl.startsWith("http://") ? lowerUrl.substring(7) : lowerUrl).indexOf("/") == -1) {
			fullUrl = (new StringBuilder()).append(url).append("/").toString();
		} else {
			fullUrl = url;
		}
        if(WebTextUtils.isLocalPath(fullUrl) && params != null && params.length() != 0)
        {
            String query;
            // For one fixed host, a fixed from= pair goes in front of the parameters when neither
            // the URL nor the parameters already have one.
            if(fullUrl.indexOf("baidu.com") > 0 && fullUrl.indexOf("from=") < 0 && params.indexOf("from=") < 0)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append("from=");
                buffer.append("BAIDU_PARTNER_ID");
                buffer.append("&");
                buffer.append(params);
                query = buffer.toString();
            } else
            {
                query = params;
            }
            if(browserState != null){
                browserState.setState(1);
			}
            String expandedUrl = expandTemplate(fullUrl);
            String expandedQuery = expandTemplate(query);
            String requestUrl = fixUrlSlashes(expandedUrl);
            // fixUrlSlashes gives null for non-http or short URLs; the expanded URL is then used.
            if(requestUrl == null)
                requestUrl = expandedUrl;
            PageRequest entry;
            if(reuseEntry) {
                entry = currentEntry();
                reuseEntry = false;
                restoring = true;
            }
			else
            {
                entry = new PageRequest(0, System.currentTimeMillis(), null, null, null, requestUrl, expandedQuery, method, charset, loadType);
            }
            entry.setCached(true);
            if(!keepEntry){
                entry.pageUrl = null;
			}
            String refererUrl;
            if(sendReferer){
				refererUrl = currentTitle;
			}
			else{
				refererUrl = null;
			}
            stopLoading(true);
            System.gc();
            if(!direct && loadType != 1 && !requestUrl.startsWith("http://www.") && !requestUrl.startsWith("https://www.") && !shouldOpenExternal(requestUrl))
            {
                byte body[];
                if(method.equalsIgnoreCase("get"))
                {
                    String separator = requestUrl.indexOf("?") >= 0 ? "&" : "?";
                    requestUrl = (new StringBuilder()).append(requestUrl).append(separator).append(expandedQuery).toString();
                    body = null;
                } else
                if(expandedQuery != null)
                    body = expandedQuery.getBytes();
                else
                    body = null;
                inHistory = false;
                pendingLoad = new PageLoader2(requestUrl, method, body, refererUrl, this, browserState, this, entry, keepEntry);
                try
                {
                    pendingLoad.start((EditStateListener)(null));
                }
                catch(Exception exception)
                {
                    browserState.handleLoadResult("\u7f51\u7edc\u51fa\u9519\uff0c\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5\u3002", 0);
                    exception.printStackTrace();
                }
            } else
            {
                if(method == null || method.length() == 0 || method.equalsIgnoreCase("get"))
                {
                    // the query part of the url is moved in front of the parameters
                    int queryIndex = fullUrl.indexOf("?");
                    if(queryIndex > 0)
                    {
                        expandedQuery = expandedQuery != null && fullUrl.length() > queryIndex + 1 ? requestUrl.substring(queryIndex + 1) + "&" + expandedQuery : expandedQuery;
                        requestUrl = requestUrl.substring(0, queryIndex);
                    }
                }
                inHistory = true;
                pageLoaded = false;
                // customAgent selects this controller's saved user agent; otherwise the current
                // UserInfo value is used, or an empty one.
                if(customAgent)
                    pageRequest = new PageLoader(defaultUserAgent, requestUrl, charset, method, expandedQuery, refererUrl, loadType, this, entry);
                else
                    pageRequest = new PageLoader(UserInfo.defaultUserAgent != null ? UserInfo.defaultUserAgent : "", requestUrl, charset, method, expandedQuery, refererUrl, loadType, this, entry);
                currentUrl = pageRequest.getUrl();
                pageRequest.start((EditStateListener)(null));
            }
            scriptRunning = false;
            pendingUrl = null;
            scriptLoader = null;
            pendingListener = null;
            lastPostData = null;
        }
    }

    /**
     * Sends expandedParams to a local URL with PageLoader, without the loadPage rewrites; a
     * non-local URL or empty params does nothing. With addEntry a new or reused entry of type 1 is
     * made; without it the loader gets null. The post data of the previous loadForward is passed
     * along, and these params become the value passed next time and are stored on the entry.
     */
    public void loadForward(String url, String charset, String method, String params, boolean keepEntry, boolean addEntry, boolean customAgent)
    {
        if(!WebTextUtils.isLocalPath(url) || params.length() == 0)
            return;
        currentPageUrl = url;
        if(browserState != null){
            browserState.setState(1);
		}
        String expandedUrl = expandTemplate(url);
        String expandedParams = expandTemplate(params);
        PageRequest entry;
        if(addEntry)
        {
            if(reuseEntry)
            {
                entry = currentEntry();
                reuseEntry = false;
                restoring = true;
            } else
            {
                entry = new PageRequest(0, System.currentTimeMillis(), null, null, null, expandedUrl, expandedParams, method, charset, 1);
            }
        } else
        {
            entry = null;
        }
        inHistory = true;
        pageLoaded = false;
        pageRequest = null;
        try
        {
            if(customAgent)
                pageRequest = new PageLoader(defaultUserAgent, expandedUrl, charset, method, lastPostData != null ? lastPostData : "", expandedParams, this, entry, keepEntry, expandedUrl);
            else
                pageRequest = new PageLoader(UserInfo.defaultUserAgent != null ? UserInfo.defaultUserAgent : "", expandedUrl, charset, method, lastPostData != null ? lastPostData : "", expandedParams, this, entry, keepEntry, expandedUrl);
        }
		catch(Exception exception)
        {
        }
        if(pagePane.isCurrent(this))
        {
        }
        scriptRunning = false;
        pendingUrl = null;
        scriptLoader = null;
        pageRequest.start((EditStateListener)(null));
        lastPostData = null;
        lastPostData = expandedParams;
        if(entry != null)
            entry.setLastPostData(expandedParams);
    }

    /**
     * Takes effect at the next load, which reuses the current entry and sets restoring.
     */
    public void setNewEntry(boolean reuse)
    {
        reuseEntry = reuse;
    }

    /**
     * False only for URLs containing one fixed mail host; such URLs are not prefetched.
     */
    public boolean isNotWapMail(String url)
    {
    	return url.indexOf("wapmail.10086.cn") == -1;
	}

    public final PageController getBrowserState()
    {
        return browserState;
    }

    public String fixUrlSlashes(String url) {
		if ((url.length() >= 10)
				&& ((url.indexOf("http://") == 0) || (url.indexOf("https://") == 0))) {
			StringBuffer updatedUrl = new StringBuffer();
			updatedUrl.append(url);

			// a '?' ahead of the first path slash gets a slash inserted before it
			String urlWithoutProtocol = url.substring(8);

			int queryIndex = urlWithoutProtocol.indexOf("?");
			int slashIndex = urlWithoutProtocol.indexOf("/");

			if ((queryIndex != -1) && (queryIndex < slashIndex)) {
				updatedUrl.insert(queryIndex + 8, "/");
			}
			return updatedUrl.toString();
		} else {
			return null;
		}
	}

    /**
     * Rewrites URLs for two fixed sites and returns the original when neither rule writes
     * anything. For the first host, null is returned when text follows a last slash placed after
     * the scheme, and a bare host or host with a trailing slash becomes host/?from= plus
     * UserInfo.getFromCode(). For the calendar rule, a calendar path that is neither the mobile
     * one nor logout becomes one fixed mobile URL, and a bare calendar path gets /m added.
     */
    protected String normalizeUrl(String url) {
		StringBuffer updatedUrl = new StringBuffer();
		String rest;

		// baidu pages get the "from" parameter appended
		if ((url.indexOf("baidu.com") != -1)
				&& (url.indexOf("hi.baidu") == -1)) {
			int lastSlashIndex = url.lastIndexOf('/');
			if ((url.length() > lastSlashIndex + 1)
					&& (lastSlashIndex > 6)) {
				return null;
			}
			// 9 is the length of the host string matched above, so host ends right after it and
			// rest holds what follows.
			String host = url.substring(0, url.indexOf("baidu.com") + 9);
			rest = url.substring(url.indexOf("baidu.com") + 9);

			if (rest.length() < 1) {
				updatedUrl.append(host);
				updatedUrl.append("/?from=");
				updatedUrl.append(UserInfo.getFromCode());
			} else if (rest.length() == 1) {
				if (rest.indexOf("/") == 0) {
					updatedUrl.append(host);
					updatedUrl.append("/?from=");
					updatedUrl.append(UserInfo.getFromCode());
				}
			} else if (rest.indexOf("/") == 0) {
				rest = rest.substring(1);

				if (rest.indexOf("?") != -1) {
					if ((rest.indexOf("from") == -1) && (rest.indexOf("/") == -1)) {
						updatedUrl.append(url);
						updatedUrl.append("&from=");
						updatedUrl.append(UserInfo.getFromCode());
					}
				} else if ((rest.indexOf("?") == -1) && (rest.indexOf("from") == -1) && (rest.indexOf("/") == -1)) {
					updatedUrl.append(url);
					updatedUrl.append("&from=");
					updatedUrl.append(UserInfo.getFromCode());
				}
			}
		} else {
			rest = url;
		}

		// google calendar is redirected to its mobile version
		int googleIndex = rest.indexOf("google.com/calendar");
		if ((googleIndex >= 0) && (rest.indexOf("google.com/calendar/m") == -1)) {
			if (rest.indexOf("google.com/calendar/") >= 0) {
				if(rest.indexOf("google.com/calendar/logout") == -1){
					updatedUrl.append("http://www.google.com/calendar/m");
				}else{
					updatedUrl.append(rest);
				}
			} else {
				if (googleIndex > 0) {
					updatedUrl.append(rest.substring(0, googleIndex));
				}

				updatedUrl.append("google.com/calendar/m");

				// 19 is the length of the matched string, so any text after it is kept after the
				// added /m path.
				if ((googleIndex + 19) < rest.length()) {
					googleIndex += 19;
					updatedUrl.append(rest.substring(googleIndex));
				}
			}
		}

		// updatedUrl is never null; an empty buffer means no rule applied and the input comes back
		// unchanged.
		if ((updatedUrl != null) && (updatedUrl.toString().length() > 0)) {
			return updatedUrl.toString();
		}
		else {
			return url;
		}
	}


    /**
     * Shows a stored entry's controller without loading: it gets the pane's view, becomes
     * browserState, and its title, or its URL when the title is blank, goes to the manager and
     * urlView. historyIndex is not changed, and urlView must have been set.
     */
    public void showHistoryEntry(int index)
    {
        PageRequest entry = (PageRequest)history.elementAt(index);
        if(entry != null)
        {
            browserState = entry.browserState;
            browserState.attachView(pagePane.getView());
            if(pagePane.isCurrent(this))
                pagePane.setPage(browserState);
            String title = browserState.getTitle();
            if(title == null || title.length() == 0 || title.equals(AppConfig.blankUrl))
                title = entry.url;
            BrowserManager.getInstance().onPageData(this, title, entry.url);
            urlView.setText(title);
        }
    }

    /**
     * reload true reloads the request URL; false loads the entry's page URL.
     */
    public void reloadCurrent(boolean reload)
    {
        goToHistory(0, reload);
    }

    /**
     * Replaces $(name) or $name references with values of the page's fields found by
     * findTargetByPrefix. With a field name holding v, q=$(name)&x=1 becomes q=v&x=1, and
     * q=$name&x=1 also becomes q=v&x=1, the & staying. An empty or unknown-type value removes the
     * reference; the first name with no field stops expansion and leaves that and later $ signs in
     * place.
     */
    public String expandTemplate(String text)
    {
        int dollarIndex = text.indexOf("$");
        String result = text;
        for(; dollarIndex >= 0; dollarIndex = result.indexOf("$"))
        {
            String rest = result.substring(dollarIndex + 1, result.length());
            int openIndex = rest.indexOf("(");
            int endIndex = rest.indexOf(")");
            int nameStart;
            // "$(name)" ends at ')', "$name" ends at '&'
            if(openIndex == 0)
            {
                // An unclosed $( takes the rest of the text as the name.
                if(endIndex == -1)
                    endIndex = rest.length();
                nameStart = 1;
            } else
            {
                endIndex = rest.indexOf("&");
                if(endIndex == -1)
                    endIndex = rest.length();
                nameStart = 0;
            }
            String name = rest.substring(nameStart, endIndex);
            TaggedItem item = browserState.findTargetByPrefix(name);
            if(item == null)
                break;
            Object value = item.payload;
            String replacement;
            if(value != null && (value instanceof TextElement))
                replacement = ((TextElement)value).getFullText();
            else
            if(value != null && (value instanceof SelectControl))
                replacement = ((SelectControl)value).getValue();
            else
            if(value != null && (value instanceof TextItem))
                replacement = ((TextItem)value).getText();
            else
            if(value != null && (value instanceof CheckBox2))
                replacement = ((CheckBox2)value).getValue();
            else
            if(value != null && (value instanceof TabItem))
                replacement = ((TabItem)value).getValue();
            else
            if(value != null && (value instanceof TextItem))
                replacement = ((TextItem)value).getText();
            else
                replacement = null;
            String before;
            if(dollarIndex == 0)
                before = "";
            else
                before = result.substring(0, dollarIndex);
            String after;
            if(nameStart > 0)
            {
                if(dollarIndex + endIndex + 2 >= result.length())
                    after = "";
                else
                    after = result.substring(dollarIndex + endIndex + 2);
            } else
            if(dollarIndex + endIndex + 1 >= result.length())
                after = "";
            else
                after = result.substring(dollarIndex + endIndex + 1);
            if(replacement != null && replacement.length() > 0)
                result = (new StringBuilder()).append(before).append(replacement).append(after).toString();
            else
                result = (new StringBuilder()).append(before).append(after).toString();
        }

        return result;
    }

    /**
     * Shows getUrl's text, the page title or the referer, in urlView, which must be set.
     */
    public void updateTitle()
    {
        String title = getUrl();
        urlView.setText(title);
    }

    /**
     * Copies history into an array first, so the background thread, at priority 1 (the minimum),
     * works on a fixed list even if history changes afterwards.
     */
    public void saveHistoryAsync()
    {
        PageRequest entries[] = new PageRequest[history.size()];
        for(int i = 0; i < entries.length; i++)
            entries[i] = (PageRequest)history.elementAt(i);

        Thread thread = new ViewCleanupThread(this, entries);
        thread.setPriority(1);
        thread.start();
    }

    public boolean isHtmlUrl(String url)
    {
        return url.indexOf(HTML_SUFFIXES[0]) == 0 || url.endsWith(HTML_SUFFIXES[1]) || url.endsWith(HTML_SUFFIXES[2]) || url.endsWith(HTML_SUFFIXES[3]);
    }

    public boolean hasPane()
    {
        boolean hasPane = false;
        if(pagePane != null)
        {
        	hasPane = true;
        }
        return hasPane;
    }

    /**
     * Besides its result, this sets inHistory and, on some paths, mailFlag. A true result makes
     * loadPage and loadPost use PageLoader, which reports through onLoadData, instead of
     * PageLoader2, which reports through onPageEvent. The tests run in order. A blocked URL gives
     * false and sets mailFlag. A MOBILE_HOSTS match gives true. A URL of at most seven characters
     * returns the previous inHistory unchanged.
     */
    public boolean shouldOpenExternal(String url) {
		if (!GoBrowser.isBlockedUrl(url)) {
			for (int i = 0; i < MOBILE_HOSTS.length; i++) {
				if (url.indexOf(MOBILE_HOSTS[i]) != -1) {
					inHistory = true;
					return inHistory;
				}
			}

			if (url.length() <= 7) {
				return inHistory;
			}

			// Once mailFlag is set, URLs reaching this test while pageLoaded is true give false
			// without changing inHistory.
			if (mailFlag && pageLoaded) {
				return false;
			}

			// For the fixed mail host, coming from a current entry on the same host follows
			// wapMode: in WAP mode the result is false and mailFlag set, otherwise true. Arriving
			// from elsewhere gives false and sets mailFlag.
			if (url.contains(".mail.qq.com")) {
				if ((history != null) && (history.size() >= 1) && currentEntry().getCurrentUrl().contains(".mail.qq.com")) {
					inHistory = !wapMode;
					mailFlag = wapMode;
					return inHistory;
				}

				inHistory = false;
				mailFlag = true;
				return inHistory;
			}

			// Since pageLoaded is true here, the result is simply UserInfo.wapProxy.
			if (wapMode && pageLoaded) {
				inHistory = !pageLoaded || UserInfo.wapProxy;
				return inHistory;
			}

			inHistory = true;
			return inHistory;
		}
		inHistory = false;
		mailFlag = true;
		return inHistory;
	}

	/**
	 * pendingUrl is prefetched with PageLoader4 after template expansion, relative to the current
	 * page URL. It is not direct, so level 2 reads it with PageLoader2, as a tap does.
	 */
	void loadPendingUrl() {
		if (pendingUrl != null) {
			scriptLoader = null;
			scriptLoader = new PageLoader4(null, this);
			// $ references are filled from the current page's fields at this point, not when
			// setPendingUrl stored the URL.
			String url = expandTemplate(pendingUrl);
			browserState.getCharset();
			scriptLoader.loadUrl(url, browserState.getUrl(), prefetchLevel, true, false, true);

			// scriptRunning stays true until the next loadPage, loadPost or loadForward clears it.
			scriptRunning = true;
		}
	}

    /**
     * Stops everything in flight: releases the parser, cancels the PageLoader and the upload task,
     * resets image tasks and closes the PageLoader2, then sets the page to state 4. Each reference
     * is nulled, so callbacks still arriving from those objects fail the identity checks in
     * onLoadData, onLoadMessage and onAction.
     */
    public void cancelAll()
    {
        if(pageLoad != null)
        {
            pageLoad.release();
            pageLoad = null;
        }
        if(pageRequest != null)
        {
            pageRequest.cancel();
            pageRequest = null;
        }
        if(pendingLoadTask != null)
        {
            pendingLoadTask.cancel();
            pendingLoadTask = null;
        }
        cancelTasks(pendingTasks, false);
        if(pendingLoad != null)
        {
            pendingLoad.close();
            pendingLoad = null;
        }
        browserState.setState(4);
        if(resetOnCancel)
            browserState.clear();
        resetOnCancel = true;
        System.gc();
    }

    public void onIdle()
    {
    }

    /**
     * Drops all three listeners and sets delayUnits to -1, which onAction treats as no delay;
     * listenersCleared then keeps cancelDelayedLoad from firing.
     */
    public void resetState()
    {
        listenerA = null;
        listenerB = null;
        listenerC = null;
        listenersCleared = true;
        delayUnits = -1;
    }

    /**
     * Each call starts a new Timer; delayUnits 30 waits 3000 ms before RefreshTask runs.
     */
    public void scheduleDelayedLoad()
    {
        (new Timer()).schedule(new RefreshTask(this, this), delayUnits * 100);
    }

    /**
     * Fires listenerC at once and drops it, unless resetState has run since setListener stored it.
     */
    public void cancelDelayedLoad()
    {
        if(listenerC != null && !listenersCleared)
        {
            listenerC.dispatch(null, null, 0);
            listenerC = null;
        }
    }

    /**
     * null when history is empty or historyIndex is out of range.
     */
    public PageRequest currentEntry()
    {
        PageRequest request = null;
        if(history.size() == 0)
            request = null;
        else
        if(historyIndex >= 0 && historyIndex < history.size())
            request = (PageRequest)history.elementAt(historyIndex);
        else
            request = null;
        return request;
    }

    /**
     * keepEntry is true here, since the step is not 0.
     */
    public void goBackOne()
    {
        goToHistory(-1, true);
    }

    public int getIndex()
    {
        return historyIndex;
    }

    /**
     * Entries after the current one: five entries at index 2 give 2. With an empty history and
     * index 0 the result is -1.
     */
    public int forwardCount()
    {
        return history.size() - historyIndex - 1;
    }

    /**
     * True below image quality 3, the same test that decides whether image tasks are made in
     * onLoadData.
     */
    public boolean canRetry()
    {
        boolean allowed = false;
        if(UserInfo.imgQuality < 3)
            allowed = true;
        return allowed;
    }

    /**
     * isHtmlUrl matches the first entry as a prefix and the other three as suffixes.
     */
    private static final String HTML_SUFFIXES[] = {
        "http://www.", ".html", ".htm", ".xhtml"
    };
    /**
     * URLs containing any of these make shouldOpenExternal answer true at once.
     */
    private static final String MOBILE_HOSTS[] = {
        ".digu.com", ".renren.com", "m.renren.com", "3g.renren.com", "wap.kaixin001.com", "wap.taobao.com", "m.taobao.com", "wap.mop.com", "3g.mop.com", "t.sina.cn", 
        "3g.sina.com.cn/dpool/ttt/home.php", "139.com", "news.sina", "169pp.com", "www.moko.cc", "wap.mail.3g.cn"
    };
    private static final String WAP_HOSTS[] = {
        "218.200.244.92", "218.200.160.", "211.136.109.57", "211.136.165.53", "wap.news.cn", "wap.fetion.com.cn", "yicha.cn", "wap.icbc.com.cn", "wap.ccb.com", "wap.cib.com.cn", 
        "wap.cebbank.com", "wap.12530.com", "wap.news.cn", "wap.monternet.com", "m.139.com", "wap.qq.com", "3g.qq.com", "wap.3g.qq.com"
    };

    /**
     * A non-empty custom agent from UserInfo wins over the one saved at construction.
     */
    public final String getUserAgent()
    {
        return UserInfo.customUserAgent.length() > 0 ? UserInfo.customUserAgent : defaultUserAgent;
    }

}
