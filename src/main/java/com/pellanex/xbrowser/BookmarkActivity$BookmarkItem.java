/*
 * A bookmark entry: its title comes from the base item type, its URL is kept in url2, its owning
 * folder in parent, and slot links it to a shortcut record, with -1 when there is none. Folders
 * read url2 directly when counting URLs.
 */
package com.pellanex.xbrowser;

import unnamed.BrowserDatabase;

public class BookmarkActivity$BookmarkItem extends	AListTest$BaseItem
        {
                public int order = 0;
                public int slot;
                /**
                 * 父目录
                 */
                public BookmarkActivity$BookmarkFolder parent;
                String url2;
                public BookmarkActivity$BookmarkItem() {
                        this.parent = null;
                        slot = -1;
                }

                public BookmarkActivity$BookmarkFolder getParent()
                {
                        return this.parent;
                }

                /**
                 * Ignores a null URL or one equal to the current url2 ignoring case. With
                 * updateHistory, history items matching the old URL are unchecked and those
                 * matching the new one are checked; changing "a" to "b" unchecks the entries for
                 * "a" and checks the entries for "b".
                 */
                public void setUrl(String url,	boolean	updateHistory)
                {
                        if((url	!=	null)&&((url2	==	null)	||(!url2.equalsIgnoreCase(url))))	{
                                if(updateHistory)	{
                                        for(int	j=0,	sz	=	BrowserDatabase.historyItems.size();j<sz;j++)	{
                                                HistoryActivity.HistoryItem	item	=	(HistoryActivity.HistoryItem)BrowserDatabase.historyItems.get(j);
                                                if((url2	!=	null)	&&url2.equalsIgnoreCase(item.url))	{
                                                        item.checked2	=	false;
                                                }	else	if(url.equalsIgnoreCase(item.url))
                                                        item.checked2	=	true;
                                        }
                                }
                                url2	=	url;
                        }
                }

                public String getUrl()	{
                        return url2;
                }
        }
