/*
 * Holds a request's arguments as one of three kinds, each set by its own constructor, and returns
 * them unchanged through getters. A page load leaves method and params null and addEntry false. A
 * form also stores method and params. A script event fixes loadType at 0 and direct and
 * sendReferer at false, and is the only kind that sets addEntry.
 */
package unnamed;

/**
 * The arguments of a pending request, kept so that it can be sent again (a retry after an error)
 * or after an upload: url, referer (for forms the charset), method, params, loadType and the
 * flags of the load calls.
 */
public class UploadCallback
{
    private final String url;
    private final String referer;
    /**
     * Stays null for page loads.
     */
    private String method;
    /**
     * Stays null for page loads.
     */
    private String params;
    private final int loadType;
    private final boolean keepEntry;
    private final boolean direct;
    private final boolean sendReferer;
    /**
     * Set only by the script-event constructor; it is false otherwise.
     */
    private boolean addEntry;

    /** A page load: loadPage(url, referer, loadType, keepEntry, direct, sendReferer). */
    public UploadCallback(String url, String referer, int loadType, boolean keepEntry, boolean direct, boolean sendReferer)
    {
        this.url = url;
        this.referer = referer;
        this.loadType = loadType;
        this.keepEntry = keepEntry;
        this.direct = direct;
        this.sendReferer = sendReferer;
    }

    /** A form: postForm(url, charset, method, params, loadType, keepEntry, direct, sendReferer, ...). */
    public UploadCallback(String url, String charset, String method, String params, int loadType, boolean keepEntry, boolean direct, boolean sendReferer)
    {
        // The charset goes into the referer slot, so getReferer returns it for forms.
        this(url, charset, loadType, keepEntry, direct, sendReferer);
        this.method = method;
        this.params = params;
    }

    /** A script event: loadFetch(url, charset, method, params, keepEntry, addEntry, ...). */
    public UploadCallback(String url, String charset, String method, String params, boolean keepEntry, boolean addEntry)
    {
        // Script events have no load type and no direct or referer flags, so these are fixed at 0,
        // false and false.
        this(url, charset, 0, keepEntry, false, false);
        this.method = method;
        this.params = params;
        this.addEntry = addEntry;
    }

    public String getUrl()
    {
        return url;
    }

    public String getReferer()
    {
        return referer;
    }

    public String getMethod()
    {
        return method;
    }

    public String getParams()
    {
        return params;
    }

    public int getLoadType()
    {
        return loadType;
    }

    public boolean isKeepEntry()
    {
        return keepEntry;
    }

    public boolean isDirect()
    {
        return direct;
    }

    public boolean isReloadable()
    {
        // Reports the sendReferer flag given to the constructor.
        return sendReferer;
    }

    public boolean isAddEntry()
    {
        return addEntry;
    }
}
