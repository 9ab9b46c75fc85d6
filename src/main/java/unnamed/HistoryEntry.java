/*
 * A browsing history record. Setting the url also recomputes host, a cache path built by
 * ImageCache, and hash, the url's hashCode. setDate keeps the raw date string and a Date parsed by
 * ImageCache. Entries sort by a sort mode shared by all instances: 2 compares hash, 1 compares
 * date, and any other mode makes every pair equal.
 */
package unnamed;

import java.util.Date;

public class HistoryEntry implements Comparable
{
    public String url = null;
    public String title = null;
    public String referrer = null;
    public String host = null;
    public String displayName = null;
    public int visitCount = 0;
    public String dateString = null;
    public int id = -1;
    public int hash = 0;
    public long sequence = 0L;
    public Date date;
    public Date lastModified;
    /**
     * Static, so setSortMode changes the ordering of every entry at once.
     */
    private static int sortMode;



    public static void setSortMode(final int mode)
    {
	sortMode = mode;
    }

    public String buildQuery()
    {
	// E.g. title "Home" gives "et=;la=Home;". A null title gives "et=;la=null;".
	return "et=" + ";la=" + this.title + ";";
    }

    public void setUrl(final String url)
    {
	this.url = null;
	this.url = url;
	updateHost();
	updateHash();
    }

    public void updateHost()
    {
	if (this.url == null)
	    this.host = null;
	else
	{
	    this.host = null;
	    ImageCache.getInstance();
	    this.host = ImageCache.buildCachePath(this.url);
	}
    }

    public void setTitle(final String title)
    {
	// A null title is ignored and the previous title is kept; setReferrer treats null the same
	// way.
	if (title != null)
	    this.title = title;
    }

    public void updateHash()
    {
	if (this.url != null)
	{
	    this.hash = this.url.hashCode();
	}
    }

    public void setReferrer(final String referrer)
    {
	if (referrer != null)
	    this.referrer = referrer;
    }

    @Override
    public int compareTo(final Object aObject)
    {
	final HistoryEntry other = (HistoryEntry)aObject;
	// In mode 2, equal hashes fall through. The date test runs only in mode 1, so they compare as
	// 0.
	if (sortMode == 2)
	{
	    if (this.hash > other.hash)
		return 1;
	    if (this.hash < other.hash)
		return -1;
	}

	if (sortMode == 1)
	{
	    // Mode 1 reads date on both entries, so each needs a date set through setDate first.
	    if (this.date.after(other.date))
		return 1;
	    if (this.date.before(other.date))
		return -1;
	}
	return 0;
    }

    public void setDate(final String date)
    {
	if (date != null)
	{
	    this.dateString = date;
	    ImageCache.getInstance();
	    this.date = ImageCache.parseDate(date);
	}
    }
}
