/*
 * Adds nothing to WebChromeClientApi4 and only passes the delegate up to it.
 */
package com.pellanex.xbrowser.plugin;

public class WebChromeClientApi7 extends WebChromeClientApi4 {

	public WebChromeClientApi7(ChromeInterface i) {
		super(i);
		
	}

	
}
