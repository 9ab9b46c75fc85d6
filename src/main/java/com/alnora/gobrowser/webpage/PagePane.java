/*
 * Keeps one shared list of page items, each a PageController2, a SuperWebView or a placeholder
 * string, and routes browser actions to the selected one. selectItem sets mode to 2, 1 or 3 by the
 * item's type and records currentController or webView, and most methods then branch on mode to
 * reach the matching object. addController, getOrCreateWebView and replaceItem fill slots, with
 * capacity checks at nine items, and removeItem puts a placeholder back when it removes the last
 * item. initialize adds the first placeholder, and currentController must be set before loadItem,
 * setPage or the request methods run.
 */
package com.alnora.gobrowser.webpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.SuperWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import unnamed.PageRequest;
import unnamed.WebTextUtils;
import unnamed.SelectionListener;
import unnamed.PageController;
import unnamed.PageAnimationThread;
import unnamed.PageController2;
import unnamed.AppConfig;

public class PagePane {

	/**
	 * Holds mixed entries; getItemType reports a web view, a controller and anything else as 1, 2
	 * and 3, the same codes selectItem stores in mode.
	 */
	private ArrayList items = new ArrayList(9);
	private Object currentItem;
	public PageController2 currentController;
	private PageView pageView;
	private SuperWebView webView;
	private Context context;
	/**
	 * Selected item's kind: 1 web view, 2 controller, 3 placeholder; starts at 3 to match the
	 * placeholder that initialize adds.
	 */
	private int mode = 3;
	/**
	 * Built when the class loads, so the animation thread starts at that moment.
	 */
	public static PagePane instance = new PagePane();
	private SelectionListener listener;
	private int currentIndex = 0;
	private boolean flag = false;
	/**
	 * Fallback URL for navigate when it is given null.
	 */
	public static String defaultUrl = "";
	
	private PageAnimationThread animationThread;
	

	
	/**
	 * Advances a value by a step that shrinks as the value grows: 10 becomes 11.4, 30 becomes
	 * 30.6, 60 becomes 60.5 and 80 becomes 80.2.
	 */
	private float scaleFactor(float val){
		if(val < 20)
			return val + 1.4f;
		else if(val < 50)
			return val + 0.6f;
		else if(val < 70)
			return val + 0.5f;
		else 
			return val + 0.2f;
	}
	
	public static float nextProgress(PagePane pane, float val)
	{
		return pane.scaleFactor(val);
	}
	
	/**
	 * Returns the list itself, so a caller's changes alter this pane's items.
	 */
	public static ArrayList getPageViews(PagePane pane)
	{
		return pane.items;
	}
	
	
	/**
	 * Calls setLoadWithOverviewMode through reflection; if the method is missing or the call
	 * fails, the exception is swallowed and the settings stay as they were.
	 */
	private void applyOverviewMode(WebSettings settings,boolean b)
	{
		try{
			Method m = WebSettings.class.getMethod("setLoadWithOverviewMode", new Class[]{boolean.class});
			m.invoke(settings, new Object[]{b});
		}catch(Exception e ){
		}
	}
	
    /**
     * Calls navigateHistory twice, first with true and then, after cancelAll, with false; a null
     * result or empty URL from either returns false. On success it marks the entry current and
     * then either shows the stored history entry or reloads the entry's URL with a cleared browser
     * state.
     */
    private boolean loadHistoryItem(int loadType, boolean flag2, boolean useCache)
    {    	
    	
    	boolean flag = true;
    	
    	PageRequest pageRequest = currentController.navigateHistory(loadType, true);
    	if(pageRequest == null || pageRequest.getRequestUrl().length() == 0)
    		return false;
    	// Pending loads are cancelled only after the first lookup found a target with a URL.
    	currentController.cancelAll();
    	pageRequest = currentController.navigateHistory(loadType, false);
    	if(pageRequest == null|| pageRequest.getRequestUrl().length() == 0){
    		flag = false;
    		return flag;
    	}
    	
    	currentController.setCurrentEntry(pageRequest);
    	if(loadType == 0)
    	    currentController.setNewEntry(true);    	
    	
    	// True only for loadType 0 without flag2. Example: loadType 0, flag2 false, useCache false
    	// makes the first test fail on (useCache || !flag3), so the entry is reloaded; loadType 1
    	// with a kept page and a page URL is shown from history.
    	boolean flag3 = !flag2 && loadType == 0;
    	// A page left by a later load was cleared by cancelAll; it is shown again from its
    	// entry, which keepEntry lets the page cache serve.
    	boolean kept = !pageRequest.browserState.isEmpty();
    	
    	if(pageRequest.getPageUrl().length() > 0 && kept && (useCache || !flag3))
    		currentController.showHistoryEntry(currentController.historyIndex);
    	else if(flag3 || !kept){
    		currentController.setNewEntry(true);
    		String urlStr = pageRequest.getCurrentUrl();
    		
    		if(urlStr == null || urlStr.length() == 0)
    			urlStr = getUrl();
    		if(urlStr == null || urlStr.length() == 0)
    			urlStr = defaultUrl;
    		
    		// Empties the controller's page state so the reload does not start from the old
    		// content.
    		currentController.getBrowserState().clear();
    		
    		currentController.loadUrl(pageRequest.getCurrentUrl(), null, pageRequest.getLoadType(), (flag2 || loadType != 0), false, true);
    		
    		
    		
    	}else
    		currentController.showHistoryEntry(currentController.historyIndex);
    	return flag;
    	
    }
    
    /**
     * Runs without flag2 and without cache use, so a loadType 0 move always reloads.
     */
    public boolean loadItem(int loadType)
    {
    	return loadHistoryItem(loadType, false, false);
    }
    
    
    /**
     * Private so only the static instance exists. It starts the single low-priority animation
     * thread, which resetProgress notifies.
     */
    private PagePane()
    {
    	
    	WebView.enablePlatformNotifications();
    	
    	animationThread = new PageAnimationThread(this,null);
    	// Minimum priority keeps the animation work behind the UI thread.
    	animationThread.setPriority(Thread.MIN_PRIORITY);
    	animationThread.start();
    	
    }

	/**
	 * Inflates a SuperWebView and enables script, zoom, plugins and a wide viewport. Image loading
	 * follows UserInfo.imgQuality, where 3 turns automatic loading off, and overview mode follows
	 * UserInfo.pageViewMode; setImageLoading and applySettings reapply the same rules to views
	 * already in the list.
	 */
	private SuperWebView createWebView(Context context)
	{
		LayoutInflater factory = LayoutInflater.from(context);
		SuperWebView view = (SuperWebView)factory.inflate(2130903050, null);
		view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setPluginsEnabled(true);
		view.getSettings().setBuiltInZoomControls(true);;
		view.getSettings().setJavaScriptEnabled(true);
		// A scale of 0 leaves the initial zoom to the view's default.
		view.setInitialScale(0);
		
        
		view.getSettings().setUseWideViewPort(true);
		applyOverviewMode(view.getSettings(), UserInfo.pageViewMode);
        
        
		if(UserInfo.imgQuality == 3)
			view.getSettings().setLoadsImagesAutomatically(false);
		else
			view.getSettings().setLoadsImagesAutomatically(true);
        BrowserManager.getInstance().configureWebView(view);
        
		
		
        view.setBackgroundColor(0xffffffff);
        view.setDrawingCacheBackgroundColor(0);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		return view;
	}

	/**
	 * Appends without the nine-item check that addController and getOrCreateWebView make.
	 */
	public void addEmptyItem()
	{		
        items.add("");
	}
	
	public static boolean setAnimationIdle(PagePane pane, boolean flag)
	{
		pane.flag = flag;
		return flag;
	}
	
	public static int getDisplayMode(PagePane pane)
	{
		return pane.mode;
	}

	/**
	 * Looks for any WebView still in the list; only when none is found does it build a temporary
	 * WebView just to call clearCache(false), which leaves disk files in place.
	 */
	private void clearCacheIfNoWebView(){
		int size = items.size();
		boolean flag = false;
		int i = 0;
		do
		{
			if(i >= size)
				break;
			Object obj = items.get(i);
			if(obj instanceof WebView)
			{
				flag = true;
				break;
			}
			i++;
		} while(true);
		if(!flag)
		{
			WebView webview = new WebView(BrowserManager.getInstance().getContext());
			webview.clearCache(false);
		}
		
	}
	
	public void clearPageView()
	{
		if(mode == 2 && currentController != null)
            currentController.getBrowserState().attachView(null);
	}

	/**
	 * Finds the controller whose browser state is the given page and sends its index, URL and text
	 * to the manager; when no item matches, the index becomes -1 and nothing is sent.
	 */
	public void showPage(PageController pageController) {
		int i;
		int size = size();
		for(i = 0; i < size; i++)
		{
			Object item = items.get(i);
			if(!(item instanceof PageController2))
				continue;
			PageController2 pageController3 = (PageController2)item;
			if(pageController3.getBrowserState() == pageController)
                break;
		}
		if(i >= size)
			i = -1;
		if(i >= 0)
            BrowserManager.getInstance().sendPageMessage(i, pageController.getCurrentUrl(), pageController.getPageText());
	}

	public Object getItemAt(int index)
	{
		return items.get(index);
	}

	/**
	 * Returns the item at i cast to SuperWebView, appends a new view when i is at or past the end
	 * and fewer than nine items exist, or returns null when full. An index past the end appends at
	 * the end, not at i, and an existing item that is not a SuperWebView makes the cast throw.
	 */
	public WebView getOrCreateWebView(Context context, int i)
	{
		int size = items.size();
		SuperWebView webview;
		if(i < size)
			webview = (SuperWebView)items.get(i);
		else if(size < 9){
			webview = createWebView(context);
			items.add(webview);
		}else
			webview = null;
		return webview;
	}

	public void applySettings() {
		int size = items.size();
		
		for(int i = 0; i < size; i++)
		{
			Object obj = items.get(i);
			if(obj instanceof WebView)
			{
				WebView webview = (WebView)obj;				
				applyOverviewMode(webview.getSettings(),UserInfo.pageViewMode);
			}
		}
		
	}
	
    /**
     * Stores the listener for controllers created later and also hands it to each existing
     * controller's browser state.
     */
    public void setListener(SelectionListener selectionListener)
    {
        listener = selectionListener;
        int size = items.size();
        for(int i = 0; i < size; i++)
        {
            Object obj = items.get(i);
            if(obj instanceof PageController2)
            {
                PageController2 pageController2 = (PageController2)obj;
                pageController2.getBrowserState().setListener(selectionListener);
            }
        }
    }
    
    public int indexOfItem(Object obj)
    {
        int j = items.indexOf(obj);
        return j;
    }
    
	
	
	public void setImageLoading()
	{
		int size = items.size();
		for(int i = 0; i < size; i++){
			Object obj = items.get(i);
			if(!(obj instanceof WebView))
				continue;
			WebView webview = (WebView)obj;
			if(UserInfo.imgQuality == 3)
				webview.getSettings().setLoadsImagesAutomatically(false);
			else
				webview.getSettings().setLoadsImagesAutomatically(true);
		}

	}
	
	/**
	 * For an in-range index, adopts the item by type: a controller gets the listener, the shared
	 * page view and a refresh, and sets mode 2; a web view sets mode 1; anything else sets mode 3.
	 * currentIndex is stored even for an out-of-range index, while mode and the current objects
	 * then stay as they were.
	 */
	public void selectItem( int i)
	{
	    if(i >= 0 && i< items.size())
	    {
	    	
	    	Object obj = items.get(i) ;	    	
	    if(obj instanceof PageController2)
	    {
	    	currentController = (PageController2)obj;
	    	currentController.getBrowserState().setListener(listener);
	    	currentController.getBrowserState().attachView(pageView);
	    	currentController.getBrowserState().refresh(true,false);
	    	mode = 2;
	    } else if(obj instanceof WebView) {
	    	webView = (SuperWebView)obj;
	    	mode = 1;
	    }else{	    	
	    	currentItem = obj;
	    	mode = 3;
	    }
	    }
	    
	    currentIndex = i;
	}
	
	/**
	 * Returns null once nine items exist. When flag is true the new controller is only appended
	 * and currentController stays unchanged, which navigate uses to open a background item.
	 */
	public Object addController(String s, String s1, int i, boolean flag)
	{    
		 PageController2 pageController2 = null;
	        
	        if(items.size() >= 9){
	        	pageController2 = null;
	            return pageController2;
	        }
	        pageController2 = new PageController2(this);
	        items.add(pageController2);
	        if(!flag)
	            currentController = pageController2;
	        pageController2.getBrowserState().setListener(listener);	
	        return pageController2;
	}

	/**
	 * Only a placeholder slot can be replaced; a web view or controller at that index yields null.
	 * PAGE_TYPE_CONTROLLER puts a new controller there and makes it current, PAGE_TYPE_WEB puts a
	 * new web view there as webView, and any other type changes nothing and returns null. mode is
	 * left unchanged.
	 */
	public Object replaceItem(int pageType, int index)
	{
	
		Object obj1 = items.get(index);
		if ((obj1 instanceof WebView) || (obj1 instanceof PageController2))
			return null;
		PageController2 pc = null;
		WebView wv = null;
		Object returnObj = null;	
		if (pageType == PagePane.PAGE_TYPE_CONTROLLER)
		{
			pc = new PageController2(this);
			returnObj = pc;
			pc.getBrowserState().setListener(listener);
			items.remove(index);
			items.add(index, returnObj);
			currentController = pc;
			
		} else
		if (pageType == PAGE_TYPE_WEB)
		{
			wv = createWebView(BrowserManager.getInstance().getContext());
			items.remove(index);
			items.add(index, wv);
			webView = (SuperWebView)wv;
			returnObj = wv;
		}
		return returnObj;
	}

	public void setOverviewEnabled(boolean flag)
	{
		if(mode == 2)
            currentController.getBrowserState().zoomByDirection(flag);
	}

	public boolean isCurrent(PageController2 pageController2) {
		return currentController == pageController2;
	}

	
	public SelectionListener getListener()
	{
		return listener;
	}


	/**
	 * Each call appends another placeholder, so it is meant to run once.
	 */
	public void initialize(Context context)
	{
		this.context = context;
        currentItem = "";
        
        items.add(currentItem);
	}


	/**
	 * Match the codes getItemType returns for these kinds.
	 */
	public static final int PAGE_TYPE_WEB = 1;
	public static final int PAGE_TYPE_CONTROLLER = 2;
	
	
	public void setMode(int md)
	{
		mode = md;
	}
	
	public PageView getView()
	{
		return pageView;
	}

	public void setPageView(PageView pageView)
	{
		this.pageView = pageView;
		
		if(currentController != null){
            currentController.getBrowserState().attachView(pageView);
            currentController.getBrowserState().refresh(false,false);
		}
	}
	
	public void attachView(PageView view)
	{
		if(mode == 2 && currentController != null && view != null)
            currentController.getBrowserState().attachView(view);
	}
	
	public void setPage(PageController pageController)
	{
		// Each history entry has its own page, which needs the listener too.
		pageController.setListener(listener);
		pageController.attachView(pageView);
        // Goes through currentController, so that field must be set first.
        currentController.getBrowserState().refresh(false,false);
	}
	
	/**
	 * Mode 1 stops the web view; modes 2 and 3 both go through currentController.
	 */
	public void stopItem()
	{
		if(mode == 1)
			webView.stopLoading();
		else
            currentController.cancelAll();
	}
	
	
	public void requestPageBasic(String s, String s1, String s2, String s3, boolean flag,boolean needToFlush, boolean needToInterrupt)
	{
		currentController.loadFetch(s, s1, s2, s3, flag,needToFlush, needToInterrupt);
	}
	
	public void requestPage(String s, String s1, String s2, String s3, 
			int type, boolean flag,boolean needToFlush,boolean needToInterrupt){
		// The manager's URL mode is switched before the form load starts.
		BrowserManager.getInstance().setUrlMode(1);
		currentController.loadForm(s, s1, s2, s3, type, flag,needToFlush, needToInterrupt);
	}

	
	public void setPageState(boolean showButton)
	{
		if(mode == 2)
            currentController.getBrowserState().onStateChanged(showButton);
	}
	
	
	/**
	 * Out-of-range indexes are ignored. A controller shows the loading text in its URL view and
	 * saves its history asynchronously; a web view is released. When the list held one item before
	 * removal, the selection is reset and a fresh placeholder is added, so the list never stays
	 * empty.
	 */
	public void removeItem(int index)
	{
		if(index < 0 || index >= items.size())
			return;
		Object obj = items.get(index);		
		if(obj instanceof PageController2)
		{
			PageController2 pc = (PageController2)obj;
			if(pc.urlView != null)
				pc.urlView.setText(R.string.page_loading);
			pc.saveHistoryAsync();
		}else if(obj instanceof WebView)
		{
			SuperWebView sw = (SuperWebView)obj;
			sw.releaseWebView();
			clearCacheIfNoWebView();
		}
		int i1 = items.size();
		items.remove(obj);
		if(i1 > 1)
			return;
		currentController = null;
		webView = null;
		currentItem = null;
		currentItem = "";
        items.add(currentItem);
	}
	
	/**
	 * Mode 3 has no URL; mode 2 reads the browser state's text, and mode 1 asks the web view.
	 */
	public String getUrl()
	{
		if(mode == 3)
			return "";
		if(mode == 2)
            return currentController.getBrowserState().getText();
		else
            return webView.getUrl();
	}
	
	public int size()
	{
		return items.size();
	}
	
	public Context getContext()
	{
		return context;
	}
	
	/**
	 * In mode 1 a page counts as empty while the web view has no title.
	 */
	public boolean isEmptyPage()
	{
		if(mode == 3)
			return true;
		if(mode == 2)
            return currentController.getBrowserState().isEmpty();
		else
            return webView.getTitle() == null;
	}
	
	/**
	 * Any index outside the list is treated as a placeholder, type 3.
	 */
	public int getItemType(int i)
	{
		int j;
		if(i < items.size() && i >= 0)
		{
			Object obj = items.get(i);
			if(obj instanceof WebView)
				j = 1;
			else if(obj instanceof PageController2)
				j = 2;
			else
				j = 3;
		}
		else
		{
			j = 3;
		}
		return j;
	}
	
	public String getTitle()
	{
		if(mode == 3)
			return AppConfig.defaultTitle;
		if(mode == 2)
            return currentController.getUrl();
		else
            return webView.getTitle();
	}
	
	/**
	 * flag false asks about going back and true about going forward: a controller checks for an
	 * index above 0 or a positive forward count, and a web view asks its own canGoBack or
	 * canGoForward.
	 */
	public boolean canGoBack(boolean flag)
	{
		if(mode == 3)
			return false;
		if(mode == 2)
		{
			if(!flag)
				if(currentController.getIndex() > 0)
					return true;
                else
                    return false;
			if(currentController.forwardCount() > 0)
				return true;
            else
                return false;
		}
		if(mode == 1)
			return !flag ? webView.canGoBack() : webView.canGoForward();
		else
			return false;
	}
	
	public PageController2 getCurrentController()
	{
		return currentController;
	}
	
	public int getCurrentIndex()
	{
		return currentIndex;
	}
	
	/**
	 * Opens s in a new item when flag is true, doing nothing if nine items exist; otherwise it
	 * cancels the current controller's loads and reuses it. flag1 selects the new item, and i
	 * equal to 2 passes true as loadUrl's fifth argument.
	 */
	public void navigate(String s, boolean flag, boolean flag1, boolean flag2, int i)
	{
		if(flag && items.size() == 9)
			return;
		PageView.totalScrollX = System.currentTimeMillis();
		PageView.lastFrameTime = 0;
		if(s == null)
			s = defaultUrl;
		if(s == null)
			s = "";
		String s1 = s.toLowerCase();
		String s2 = WebTextUtils.removeChar(s, ' ');
		
		if(!s1.startsWith("http://") && !s1.startsWith("https://"))
			if(s1.lastIndexOf('.') != -1)
				s2 = "http://" + s2;
		
		PageController2 pagecontroller = null;
		if(flag){
			pagecontroller = (PageController2)addController(s2, "", 0, flag);
			if(flag1)
				selectItem(items.size() - 1);
		}else{
			currentController.cancelAll();
			pagecontroller = currentController;
		}
		
		if(!pagecontroller.hasPane())
			pagecontroller.setPagePane(this);
		
		// The referer gets the text before any prefix was added.
		pagecontroller.setReferer(s);

		if(s != null || s.length() == 0)
            if(i == 2)
            	pagecontroller.loadUrl(s2, "", 0, flag2, true,true);
            else
            	pagecontroller.loadUrl(s2, "", 0, flag2, false,true);
	}

	/**
	 * Forwards progress only in mode 2 and only for the current controller's page.
	 */
	public synchronized void updateProgress(PageController controler, float f)
	{
		if(mode == 2 && controler == currentController.getBrowserState())
			BrowserManager.getInstance().setLevel(f,controler);
	}
	
	/**
	 * Clamps the index into the list: -3 reads item 0, and 12 with 4 items reads item 3.
	 * Controllers report loadProgress truncated to int, and placeholders report 0.
	 */
	public int getProgressAt(int i)
	{
		if(i < 0)
			i = 0;
		int j = i;
		if(i >= items.size())
			j = items.size() - 1;
		Object obj = items.get(j);
		if(obj instanceof PageController2)
		{
			PageController2 pc = (PageController2)obj;
			return (int)pc.getBrowserState().loadProgress;
		}
		if(obj instanceof WebView)
		{
			WebView wv = (WebView)obj;
			return wv.getProgress();
		} else
		{
			return 0;
		}
	}

public void resetProgress(){
	// notifyAll requires holding the thread object's monitor, hence the lock on it.
	synchronized(animationThread){
		animationThread.notifyAll();
	}
}



}
