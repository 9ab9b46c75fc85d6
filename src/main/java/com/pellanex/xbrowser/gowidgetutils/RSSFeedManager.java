/*
 * Loads RSS feeds through one shared manager: the constructor reads the feed names and builds an
 * HTTP fetcher, a SAX reader and an RssFeedParser, and updateFeeds stores the parser's result in
 * the static feeds array. fetchFeeds either hands the cached array straight to its listener or
 * starts an RssFetchThread that is given this manager. getRandomItem, getFeeds and the static
 * accessors all read state left by the last update.
 */
package com.pellanex.xbrowser.gowidgetutils;

import android.content.Context;

import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.R;

import java.util.Random;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

import unnamed.HttpFetcher;
import unnamed.HttpHeader;
import unnamed.RssFeedParser;
import unnamed.RssFetchThread;

public class RSSFeedManager {
	public static String []names;
	

	/**
	 * Static and shared by every caller; null until an update returns feeds.
	 */
	public static RSSFeed[] feeds = null;	

	private static RSSFeedManager instance = null;

	private RSSFeedManager$OnFeedChangeListener listener;
	private String url;
	private RSSFeed feed = null;
	private int mode = 0;
	
	private Context context;
	
	
	//http header
	HttpHeader[] lastModifiedHeader = new HttpHeader[1];
	/**
	 * After a successful fetch, ifModifiedSinceHeader is pointed at the lastModifiedHeader array
	 * itself, so both names then share one slot.
	 */
	HttpHeader[] ifModifiedSinceHeader = new HttpHeader[1];

	public static RSSFeedManager getInstance(Context context) {
	    // The context of the first call is kept for the singleton's whole life, and later contexts
	    // are ignored.
	    if (instance == null) {	        
	        instance = new RSSFeedManager(context);	        
	    }
		return instance;
	}

	

	private RSSFeedManager(Context context) {
	    this.context = context;
	    // The feed names are read here, so the reader works without the home widget built first.
	    if (names == null) {
	        names = context.getResources().getStringArray(R.array.rss_feed_names);
	    }
	    init();
	    
	}
	
	
	public void fetchFeeds(RSSFeedManager$OnFeedChangeListener listener, boolean refresh) {
	    this.listener = listener;
	    // A fetch thread starts on refresh, on a null listener or when nothing is cached; the null
	    // check also keeps the cached branch from calling a null listener.
	    if (refresh || 
	        this.listener == null ||
	        feeds == null || 
	        feeds.length <= 0) {
	        Thread thread = new RssFetchThread(this);
	        thread.start();
	    } else {
	        listener.onFeedsLoaded(feeds);
	    }
	}
	
	
	public HttpFetcher parser;
	XMLReader xmlReader;
	RssFeedParser loader;
	
	
	public RSSFeedManager$RSSItem getRandomItem() {
	    
	    RSSFeedManager$RSSItem item = null;
	    
	    if (feeds != null && feeds.length > 0) {	        
            Random rndGen = new Random();
            int rand = rndGen.nextInt(feeds.length);
            // A feed is chosen first and then an item within it, so null comes back if that feed
            // has no items.
            item = feeds[rand].getRandomItem();
        }
	    
	    return item;
	    
	}
	
	
	
    public void init() {
    
    // A failure is only printed, leaving every field after the failing step null.
    try {
        
        this.parser = new HttpFetcher();                        
        this.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        
        this.loader = new RssFeedParser(this, context, null);                
    } catch (Exception e) {
        e.printStackTrace();
    }
    
    }



    public boolean updateFeeds() {
    	    	
        boolean success = true;
        // The feed's server is the setting UserInfo.newsHost.
        this.url = "http://" + UserInfo.newsHost + "/newsforheart/forgo.aspx";
        try {
        	if(ifModifiedSinceHeader[0] == null){
        		ifModifiedSinceHeader[0] = new HttpHeader("If-Modified-Since", "");
        		lastModifiedHeader[0] = new HttpHeader("Last-Modified", "");
        	}
        	
        	// A non-empty stored value must parse as an integer: "0" turns clear-first off, any
        	// other number turns it on, and text makes parseInt throw into the catch below.
        	if(!ifModifiedSinceHeader[0].getValue().equals(""))        	{
        		if(Integer.parseInt(ifModifiedSinceHeader[0].getValue())!=0) {
        			loader.setClearFirst(true);
        		}else{
        			loader.setClearFirst(false);
        		}
        	}
        	
        	// Mode 1 is tried first, and a null result falls back to mode 2.
        	this.feeds = this.loader.fetchFeeds(this.url, 1);    
        	if(this.feeds != null){
        		ifModifiedSinceHeader = lastModifiedHeader;
        	}else{
        		this.feeds = this.loader.fetchFeeds(this.url, 2);
        	}

        } catch (Exception e) {
            e.printStackTrace();
            try {
            this.feeds = this.loader.fetchFeeds(this.url, 2);
            } catch (Exception e1) {
            }
            // Only this exception path derives the result from feeds; otherwise the method returns
            // true.
            success = feeds == null ? false : true;
        } 
        
        return success;
    }

	


    public RSSFeed[] getFeeds() {
	    return RSSFeedManager.feeds;
	}
	
	
/**
 * These static accessors expose the listener and the URL built by the last updateFeeds, which is
 * null before the first update.
 */
public static RSSFeedManager$OnFeedChangeListener getListener(RSSFeedManager rssFeedManager) {
	return rssFeedManager.listener;
}


public static String getUrl(RSSFeedManager rssFeedManager) {
	return rssFeedManager.url;
}

}
