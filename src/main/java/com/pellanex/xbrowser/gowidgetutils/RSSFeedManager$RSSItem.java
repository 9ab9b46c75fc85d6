/*
 * Holds one RSS item's text fields, its position and a read flag, together with the RSSFeedManager
 * passed to its constructor. The constructor sets every field except position explicitly, so an
 * item starts with no text and unread.
 */
package com.pellanex.xbrowser.gowidgetutils;

/**
 * Text fields stay null and read stays false until something assigns them.
 */
public class RSSFeedManager$RSSItem {

	public int position;	

	final RSSFeedManager rssFeedManager;

	public String title;
	public String link;
	public String description;
	public String pubDate;
	public String author;
	public boolean read;

public RSSFeedManager$RSSItem(RSSFeedManager rssFeedManager) {
	
	super();
	this.rssFeedManager = rssFeedManager;

	this.title = null;
	this.link = null;
	this.description = null;
	this.pubDate = null;
	this.author = null;
	this.read = false;
}
}
