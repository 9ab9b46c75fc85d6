package unnamed;

import android.graphics.Bitmap;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.ByteArrayOutputStream;

/**
 * One page entry: its URL, title and metadata, saved positions, and its own PageController, which
 * release() tears down.
 */
public class PageItem {
	private int id;
	public long timestamp;
	public String pageTitle;
	public Bitmap icon;

	public String url;
	public String name;
	public String siteName;
	public String folder;
	public String mimeType;
	public int level;
	public boolean pending;
	public int savedPosition;
	public int savedScroll;
	public PageController navigation;
	public ByteArrayOutputStream outputStream = null;
	public int loadStep = 0;
	public String searchText;
	public String linkText;
	public Loader loader = null;

	public PageItem(int id, long timestamp, String url, String t,
			Bitmap icon, String name, String siteName, String folder, String mimeType, int level2) {

		this.id = id;
		this.timestamp = timestamp;
		this.url = url;
		this.pageTitle = t;
		this.icon = icon;
		this.name = name;
		this.siteName = siteName;
		this.folder = folder;
		this.mimeType = mimeType;
		this.level = level2;
		this.pending = false;
		// Both saved values start at -1 until something sets them.
		this.savedPosition = -1;
		this.savedScroll = -1;
		this.navigation = new PageController();
		this.navigation.setPendingState(UserInfo.pageBgColor, false);	
		
		this.searchText = null;
		this.linkText = null;
	}
	
	/**
	 * Only url and pageTitle reach the store, and the entry is always added with false; the
	 * remaining parameters do not affect what is stored.
	 */
	public static void addHistoryEntry(String url, String pageTitle, Bitmap icon, String name,
			String siteName, String folder, String mimeType, int level) {
		
		BookmarkStore.getInstance().addHistory(url, pageTitle, false);
	}
	
	/**
	 * Cancels any loader before destroying the controller. Afterwards navigation is null, so this
	 * item must not be drawn or released again.
	 */
	public void release() {
		if (this.loader != null) {
			loader.cancel();
		}
		this.navigation.destroy();
		this.navigation = null;
	}
	
	public void setSearchText(String t) {
		searchText = null;
		searchText = t;		
	}
	
	/**
	 * Always closes and drops the current buffer first, so enabling again starts empty; passing
	 * false leaves outputStream null.
	 */
	public void setOutputEnabled(boolean b) {
		if (outputStream != null) {
			try {
				this.outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.outputStream = null;
		}
		if (b) {
			outputStream = new ByteArrayOutputStream();			
		}
	}
	
	/**
	 * A null title is replaced by "" in the field itself, so later direct reads of pageTitle also
	 * see "".
	 */
	public String getPageTitle() {
		if (pageTitle == null) {
			pageTitle = "";
		}
		return pageTitle;
	}
	
	public void setLinkText(String text) {
		linkText = null;
		linkText = text;
	}
	
	/**
	 * Falls back to the name when the title is empty; neither getter returns null.
	 */
	public String getDisplayTitle() {
		return getPageTitle().length() == 0 ? getName() : getPageTitle();
	}
	
	public String getName() {
		return name == null ? "" : name;
	}	
	
	public String getSiteName() {
		return siteName == null ? "" : siteName;
	}	
	
	public String getFolder() {
		return folder == null ? "" : folder;
	}	
	
	public String getMimeType() {
		return mimeType == null ? "" : mimeType;
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getSearchText() {
		return searchText == null ? "" : searchText;
	}
	
	public String getLinkText() {
		return (linkText == null ? "" : linkText);
	}
	
	/**
	 * True only for a non-empty title that differs from the name.
	 */
	public boolean isTitleChanged() {
		String t = getPageTitle();
		return (t.length() > 0 && !t.equals(getName()));
	}
	
	/**
	 * pending is false from construction, so this stays false until pending is set elsewhere.
	 */
	public boolean isSecureLocal() {
		return (pending && TextUtils.isLocalPath(getPageTitle()));
	}
	
	/**
	 * loadStep goes back to 0 together with dropping the loader.
	 */
	public void clearLoader() {
		loader = null;
		loadStep = 0;
	}
}
