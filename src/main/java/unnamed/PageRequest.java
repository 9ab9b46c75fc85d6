/*
 * Holds one page entry's state and creates a PageController for it at construction, given
 * UserInfo.pageBgColor as pending state. The string getters turn null into "", so callers need no
 * null checks; getCurrentUrl and isRedirected build on getPageUrl and getRequestUrl. setCached
 * manages an optional in-memory copy of the content. loader and loadStep track a load until
 * clearContent or release resets them.
 */
package unnamed;

import android.graphics.Bitmap;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.ByteArrayOutputStream;

/**
 * One page entry: its URL, title and metadata, saved positions, and its own PageController, which
 * release() tears down.
 */
public class PageRequest {
	private int id;
	public long timestamp;
	public String pageUrl;
	public Bitmap pageData;

	public String title;
	public String url;
	public String postData;
	public String method;
	public String charset;
	public int loadType;
	public boolean displayed;
	public int scrollX;
	public int scrollY;
	public PageController browserState;
	/**
	 * Null unless setCached(true) has created a buffer.
	 */
	public ByteArrayOutputStream content = null;
	public int loadStep = 0;
	public String lastPostData;
	public String displayUrl;
	/** The sub-pages of a long proxy page and the one shown (pagination). */
	public ObjectStack pages;
	public int pageIndex;
	public Loader loader = null;

	/**
	 * Argument t becomes pageUrl and level2 becomes loadType; url is the requested address.
	 */
	public PageRequest(int id, long timestamp, String title, String t,
			Bitmap pageData, String url, String postData, String method, String charset, int level2) {

		this.id = id;
		this.timestamp = timestamp;
		this.title = title;
		this.pageUrl = t;
		this.pageData = pageData;
		this.url = url;
		this.postData = postData;
		this.method = method;
		this.charset = charset;
		this.loadType = level2;
		this.displayed = false;
		// Both saved values start at -1 until something sets them.
		this.scrollX = -1;
		this.scrollY = -1;
		this.browserState = new PageController();
		this.browserState.setPendingState(UserInfo.pageBgColor, false);	
		
		this.lastPostData = null;
		this.displayUrl = null;
	}
	
	/**
	 * Only title and pageUrl reach the store, and the entry is always added with false; the
	 * remaining parameters do not affect what is stored.
	 */
	public static void saveEntry(String title, String pageUrl, Bitmap pageData, String url,
			String postData, String method, String charset, int loadType) {
		
		BrowserDatabase.getInstance().addHistory(title, pageUrl, false);
	}
	
	/**
	 * Cancels any loader before destroying the controller. Afterwards browserState is null, so this
	 * item must not be drawn or released again.
	 */
	public void release() {
		if (this.loader != null) {
			loader.cancel();
		}
		// destroy runs whether or not a loader was present.
		this.browserState.destroy();
		this.browserState = null;
	}
	
	public void setLastPostData(String t) {
		lastPostData = null;
		// The first store has no lasting effect: t replaces the old value directly, null included.
		lastPostData = t;		
	}
	
	/**
	 * Always closes and drops the current buffer first, so enabling again starts empty; passing
	 * false leaves content null.
	 */
	public void setCached(boolean b) {
		if (content != null) {
			try {
				// close is wrapped because the stream API declares IOException, which is only
				// printed here.
				this.content.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.content = null;
		}
		if (b) {
			content = new ByteArrayOutputStream();			
		}
	}
	
	/**
	 * A null page url is replaced by "" in the field itself, so later direct reads of pageUrl also
	 * see "".
	 */
	public String getPageUrl() {
		if (pageUrl == null) {
			pageUrl = "";
		}
		return pageUrl;
	}
	
	public void setDisplayUrl(String text) {
		displayUrl = null;
		displayUrl = text;
	}
	
	/**
	 * Falls back to the request url when the page url is empty; neither getter returns null.
	 */
	public String getCurrentUrl() {
		// Example: with pageUrl null and url "a" the result is "a"; with pageUrl "b" it is "b",
		// whatever url holds.
		return getPageUrl().length() == 0 ? getRequestUrl() : getPageUrl();
	}
	
	public String getRequestUrl() {
		return url == null ? "" : url;
	}	
	
	public String getParams() {
		return postData == null ? "" : postData;
	}	
	
	public String getMethod() {
		return method == null ? "" : method;
	}	
	
	public String getCharset() {
		return charset == null ? "" : charset;
	}
	
	public int getLoadType() {
		return loadType;
	}
	
	public String getLastPostData() {
		return lastPostData == null ? "" : lastPostData;
	}
	
	public String getDisplayUrl() {
		return (displayUrl == null ? "" : displayUrl);
	}
	
	/**
	 * True only for a non-empty page url that differs from the request url.
	 */
	public boolean isRedirected() {
		String t = getPageUrl();
		// Example: pageUrl "x" with url null gives true, since the request url reads as "".
		return (t.length() > 0 && !t.equals(getRequestUrl()));
	}
	
	/**
	 * displayed is false from construction, so this stays false until displayed is set elsewhere.
	 */
	public boolean isExpired() {
		// The local path test sees "" when pageUrl is null, because getPageUrl substitutes it.
		return (displayed && WebTextUtils.isLocalPath(getPageUrl()));
	}
	
	/**
	 * loadStep goes back to 0 together with dropping the loader.
	 */
	public void clearContent() {
		// Unlike release, the loader is dropped here without cancel being called.
		loader = null;
		loadStep = 0;
	}
}
