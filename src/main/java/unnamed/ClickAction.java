/*
 * Describes one click result, chosen by an action type, run against a PageController2: open a
 * link, go back, reload, or submit a form. The constructor fixes the target URL. setMethod,
 * appendPostData and setReload add form details and must be called before dispatch to take effect.
 * dispatch records the EditStateListener and then runs the handler for the type, and the
 * link-loading paths clear that listener's loading flag first.
 */
package unnamed;

public class ClickAction {
    /**
     * Type codes read by dispatch. Any other value makes dispatch do nothing.
     */
    public static final int OPEN_ACTION = 0;
    public static final int BACK_ACTION = 1;
    public static final int REFRESH_ACTION = 2;
    public static final int SUBMIT_ACTION = 3;
    
    private PageController2 browser;
    private int actionType;
    /**
     * Stays null when the constructor gets no location, and then openUrl and submitPost do
     * nothing.
     */
    String url = null;
    String postData = null;
    String method = null;
    boolean reload = false;
    
    private EditStateListener owner;
    
    public ClickAction(PageController2 browser, int actionType, String base, String base2, String loc) {        
        this.actionType = actionType;
        this.browser = browser;
        if (loc != null) {
            if (loc.indexOf("wtai://") == 0 || loc.indexOf("mailto:") == 0) {
                url = loc;
            } else {
    	        url = WebTextUtils.resolveUrl(loc, base);
            }
	    }
    }
            
    public void setMethod(String method) {
        this.method = method;
    }
    
    /**
     * Joins name=value pairs with "&" and does no encoding: ("a","1") then ("b","2") gives
     * "a=1&b=2". A postData of empty string is treated as no data yet.
     */
    public void appendPostData(String name, String value) {
        boolean first = false;
        if (postData == null || postData.length() == 0) {
            postData = "";
            first = true;
        }
        if (!first) {
            postData += "&";
        }
        postData += name + "=" + value;
    }
    
    /**
     * The owner is stored before the switch because openUrl and submitPost read it from the field.
     */
    public void dispatch(EditStateListener owner, Object ctx, int aux) {
        this.owner = owner;
        switch(actionType) {
        case OPEN_ACTION:
            openUrl(ctx, aux);
            break;
        case BACK_ACTION:
            goBack(ctx, aux);
            break;
        case REFRESH_ACTION:
            refresh(ctx, aux);
            break;
        case SUBMIT_ACTION:
            submitPost(ctx, aux);
            break;
        default:
            break;
        }
    }
    
    public void setReload(boolean reload) {
        this.reload = reload;
    }
    
    void goBack(Object ctx, int aux) {
        browser.goBackOne();
    }
    
    void refresh(Object ctx, int aux) {
         browser.reloadCurrent(false);
    }

    void openUrl(Object ctx, int aux) {
        if (url != null) {
            if (owner != null)
                owner.setLoading(false);

            // reload is passed through unchanged, so it must be set before dispatch.
            browser.loadLink(url, reload);
        }
    }
    
    void submitPost(Object ctx, int aux) {
        // All pending loads are cancelled before the form goes out, in every case including the
        // plain-link fallback.
        browser.cancelAll();
        System.gc();
    	if (url != null) {
    		// Without post data the submit becomes a plain link load, and only this path clears
    		// the owner's loading flag. With data the form is sent as utf-8, using "post" when no
    		// method was set.
    		if (postData == null) {
    			if (owner != null)
    				owner.setLoading(false);
    			browser.loadLink(url, reload);
    		} else 
    			browser.loadForm(url, "utf-8", (method != null ? method : "post"), postData, 0, true, false, reload);
    	}
    }
}
