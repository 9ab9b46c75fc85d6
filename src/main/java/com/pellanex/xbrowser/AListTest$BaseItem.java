/*
 * Row data for the two lists, with checked, marked and updated flags.
 */
package com.pellanex.xbrowser;

public class AListTest$BaseItem
	{
		public int position;
		public String title;
		public String url;
		public boolean checked = false;
		public boolean marked = false;
		public boolean updated = false;
	}
