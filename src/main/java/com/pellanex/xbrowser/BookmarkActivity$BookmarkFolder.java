/*
 * Keeps a bookmark folder as an ordered list of child items and sub-folders, together with one
 * class-wide map from lower-cased URL to the number of times that URL has been counted.
 * insertItem, addBookmark and registerChildUrls raise those counts, and removeItem, removeFolder,
 * removeItemByName and clearItems lower or drop them. The history refresh methods then set each
 * shared history item's checked2 from isUrlRegistered, so each caller changes the counts before it
 * refreshes. Folders are kept ahead of plain bookmarks: insertItem places a new folder before the
 * first plain child, and containsFolder, getFolderNames and removeFolder stop scanning at the
 * first plain child. The static modified flag, shared by every folder, is raised by most
 * structural changes.
 */
package com.pellanex.xbrowser;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BrowserDatabase;

/**
 * Extending the item type lets a folder sit in another folder's children list next to plain
 * bookmarks, with instanceof telling the two apart.
 */
public class BookmarkActivity$BookmarkFolder extends BookmarkActivity$BookmarkItem
        {
                /**
                 * Shared by all folders. insertItem, addBookmark, insertItems, removeItem,
                 * removeFolder and clearItems set it to true, and removeItemByName sets it only
                 * when it deleted something; nothing in this class sets it back to false.
                 */
                public	static	boolean	modified	=	false;
                private	static	HashMap	titleCounts	=	new	HashMap(64);

                /**
                 * Children in display order, sub-folders first; it is a raw ArrayList, so each
                 * read casts to the item type.
                 */
                private ArrayList children;

                public BookmarkActivity$BookmarkFolder(String title)
                {
                        super();
                        // Starts empty with room for 32 entries before the list has to grow.
                        children =	new	ArrayList(32);
                        this.title	=	title;
                }

                /**
                 * Hands out the live list, not a copy. Code that adds or removes through it, as
                 * BookmarkActivity.onDrop does, bypasses the URL counts and the modified flag.
                 */
                public static ArrayList getChildren(BookmarkActivity$BookmarkFolder folder)
                {
                        return folder.children;
                }

                /**
                 * Recomputes checked2 for every history item from the current counts, whatever
                 * folder and flag are passed in, so callers change the counts first. It returns
                 * false in every case.
                 */
                private boolean	refreshHistoryFlagsFor(BookmarkActivity$BookmarkFolder folder,	boolean	register)
                {
                        for(int	i=0,	s=BrowserDatabase.historyItems.size();i<s;i++)
                        {
                                HistoryActivity.HistoryItem	item	=	(HistoryActivity.HistoryItem)BrowserDatabase.historyItems.get(i);
                                item.checked2	=	isUrlRegistered(item.url);
                        }
                        return false;
                }

                /**
                 * Adds one count for the url2 of each direct child of the given folder. Deeper
                 * levels are not walked, and a child whose url2 is null or empty adds nothing.
                 */
                private	void	registerChildUrls(BookmarkActivity$BookmarkFolder folder)
                {
                        for(int	i=0,	c=folder.getItemCount();i<c;i++)
                        {
                                BookmarkActivity$BookmarkItem item	=	folder.getItem(i);
                                incrementUrlCount(item.url2);
                        }
                }

                /**
                 * For the root folder the whole map is cleared, dropping counts that came from
                 * every folder. For any other folder, each direct child's URL loses one count.
                 */
                private	void	unregisterUrls(BookmarkActivity$BookmarkFolder folder)
                {
                        if(folder==	BrowserDatabase.rootFolder){
                                titleCounts.clear();
                        }	else	{
                                for(int	i=0,	c=folder.getItemCount();i<c;i++)
                                {
                                        BookmarkActivity$BookmarkItem item	=	folder.getItem(i);
                                        decrementUrlCount(item.getUrl(),false);
                                }
                        }
                }

                /**
                 * An unseen URL starts at 1 and each later call adds one, so absent becomes 1 and
                 * then 2. Null or empty URLs are ignored.
                 */
                private	void	incrementUrlCount(String	url)	{
                        // Keys are lower-cased, as isUrlRegistered looks them up.
                        if((url	!=	null)&&(url.length()!=0))
                        {
                                Integer	c	=	(Integer)titleCounts.get(url.toLowerCase());
                                titleCounts.put(url.toLowerCase(),	Integer.valueOf(c	==	null	?	1	:	c.intValue()+1));
                        }
                }

                /**
                 * Makes the same full history pass as refreshHistoryFlagsFor, whatever arguments
                 * are given. It returns true, so removeBookmark's combined result depends only on
                 * removeItemByName.
                 */
                private boolean refreshHistoryFlags(String historyUrl,	boolean	canUpdateHistory)
                {
                        for(int	i=0,	s=BrowserDatabase.historyItems.size();i<s;i++)
                        {
                                HistoryActivity.HistoryItem	item	=	(HistoryActivity.HistoryItem)BrowserDatabase.historyItems.get(i);
                                item.checked2	=	isUrlRegistered(item.url);
                        }

                        return true;
                }

                /**
                 * Returns false only for a null or empty URL, and true otherwise, even when
                 * nothing matched. Only this folder's own deletions set modified; sub-folders
                 * reached by recursion set it for themselves.
                 */
                private boolean removeItemByName(String historyUrl,	boolean	removeRecurse)
                {
                        if((historyUrl==	null)||(historyUrl.length()	==	0))
                                return	false;
                        // Runs once per call however many children match. With removeRecurse the
                        // key is dropped outright, and the recursive calls into sub-folders run
                        // this again, which does nothing once the key is gone.
                        decrementUrlCount(historyUrl,removeRecurse);
                        boolean del =	false;
                        // Walks from the end so that children.remove(i) only shifts entries
                        // already visited. Because folders come first, the backward walk meets
                        // plain bookmarks before any folder, and without removeRecurse the first
                        // folder reached ends the scan.
                        for(int	i=children.size()-1;i>=0;i--)
                        {
                                BookmarkActivity$BookmarkItem item	=	(BookmarkActivity$BookmarkItem)children.get(i);
                                if(item	instanceof	BookmarkActivity$BookmarkFolder)	{
                                        if(removeRecurse)
                                                ((BookmarkActivity$BookmarkFolder)item).removeItemByName(historyUrl,removeRecurse);
                                        else
                                                break;
                                }	else	{
                                        if(item.getUrl().equalsIgnoreCase(historyUrl))	{
                                                children.remove(i);
                                                del	=	true;
                                                // Without removeRecurse, only the last matching
                                                // plain child in the list is removed. With it, every
                                                // match in this folder and its sub-folders goes.
                                                if(!removeRecurse)	{
                                                        del	=	true;
                                                        break;
                                                }
                                        }
                                }
                        }
                        if(del)
                                modified	=	true;
                        return	true;
                }

                /**
                 * Lowers the count by one and removes the key when it reaches zero; with
                 * deleteChildFolders set, the comparison uses -1 instead, so the key is removed
                 * whatever its count. For example, count 3 becomes 2, count 1 becomes 0 and the
                 * key is removed, and count 3 with the flag set is removed. A URL that is null,
                 * empty or absent is left alone.
                 */
                private	void	decrementUrlCount(String	url,	boolean	deleteChildFolders)	{
                        if((url	!=	null)&&(url.length()!=0))	{
                                Integer	c	=	(Integer)titleCounts.get(url.toLowerCase());
                                if(c	!=	null)	{
                                        c	=	Integer.valueOf(c.intValue()-1);
                                        if((deleteChildFolders?	Integer.valueOf(-1):	c).intValue()<=0)
                                                titleCounts.remove(url.toLowerCase());
                                        else
                                                titleCounts.put(url.toLowerCase(),	c);
                                }
                        }
                }

                public int getItemCount() {
                        return children.size();
                }

                /**
                 * indexOf compares with equals and returns -1 when the item is not a direct child.
                 */
                public int indexOfItem(BookmarkActivity$BookmarkItem item) {
                        return children.indexOf(item);
                }

                /**
                 * An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
                 */
                public BookmarkActivity$BookmarkItem getItem(int index) {
                        return (BookmarkActivity$BookmarkItem) children.get(index);
                }

                /**
                 * 增加书签
                 * 当添加根目录下的shortcuts时
                 */
                public void addItem(String historyUrl,	String title, int slot){
                        // An empty URL or title is silently ignored. Unlike addBookmark, nothing
                        // checks for duplicates, no URL count is raised, modified stays as it is,
                        // and setUrl is told not to touch history; BookmarkActivity.onCreate uses
                        // this to rebuild shortcut entries with their slot.
                        if((historyUrl==	null)||(historyUrl.length()	==	0)||(title==	null)||(title.length()	==	0))
                        {
                                return;
                        }
                        BookmarkActivity$BookmarkItem item	=	new	BookmarkActivity$BookmarkItem();
                        item.parent	=	this;
                        item.title	=	title;
                        item.slot	=	slot;
                        item.setUrl(historyUrl,	false);
                        children.add(item);
                }

                /**
                 * Sets modified even when the folder is already empty.
                 */
                public void clearItems(boolean editHistory) {
                        modified	=	true;
                        int	c	=	children.size();
                        // Must run while the children are still in the list, since it reads them;
                        // on the root it clears every count instead.
                        unregisterUrls(this);
                        if(editHistory)	{
                                // Each refresh call recomputes the whole history list, so each of
                                // the c children triggers a full pass.
                                for(int	i=0;i<c;i++)	{
                                        BookmarkActivity$BookmarkItem item	=	(BookmarkActivity$BookmarkItem)children.get(i);
                                        if(item	instanceof	BookmarkActivity$BookmarkFolder)	{
                                                refreshHistoryFlagsFor((BookmarkActivity$BookmarkFolder)item,	false);
                                        }	else	{
                                                refreshHistoryFlags(item.getUrl(),false);
                                        }
                                }
                        }
                        // Only the list is emptied; the removed items keep their parent field.
                        children.clear();
                }

                /**
                 * Returns false for a null item or an empty title. A folder is rejected when a
                 * sub-folder with the same title, ignoring case, already exists; otherwise it goes
                 * just before the first plain child. A plain bookmark is rejected for an empty URL
                 * or one already held by a plain direct child; otherwise it is appended. Example:
                 * with children [F1, F2, B1], inserting folder "f3" stops at index 2 and gives
                 * [F1, F2, f3, B1], while inserting "f1" returns false.
                 */
                public boolean insertItem(BookmarkActivity$BookmarkItem item,	boolean	editHistory)	{
                        if(item==	null)
                                return	false;
                        else	if((item.title==	null)||(item.title.length()==0))
                                return	false;
                        else	{
                                int	position	=	-1;
                                if(item	instanceof	BookmarkActivity$BookmarkFolder)	{
                                        int	index	=	0;
                                        // Scans only the leading run of folders: the loop ends at
                                        // the first plain child or at the end of the list.
                                        while(true)	{
                                                if(index	>=	children.size())	{
                                                        position	=	-1;
                                                        break;
                                                }
                                                BookmarkActivity$BookmarkItem child	=	(BookmarkActivity$BookmarkItem)children.get(index);
                                                if(!(child instanceof BookmarkActivity$BookmarkFolder))	{
                                                        position	=	index;
                                                        break;
                                                }
                                                else	if(child.title.equalsIgnoreCase(item.title))	{
                                                        return	false;
                                                } else
                                                        index++;
                                        }
                                        // The new folder's direct children are counted before it
                                        // is linked in, so the optional history refresh already
                                        // sees them.
                                        registerChildUrls((BookmarkActivity$BookmarkFolder)item);
                                        if(editHistory)
                                                refreshHistoryFlagsFor(((BookmarkActivity$BookmarkFolder)item),	true);
                                        // Both branches give the same value. At the end of the
                                        // list index equals children.size(), and otherwise
                                        // position was already set to index.
                                        if(position	==	-1)	{
                                                position	=	children.size();
                                        } else {
                                                position = index;
                                        }
                                        item.parent	=	this;
                                        children.add(position,	item);
                                } else	{
                                        String	url	=	item.getUrl();
                                        if((url==	null)	||(url.length()==	0))
                                                return	false;
                                        int	count	=	children.size();
                                        for(int	j=0;j<count;j++)
                                        {
                                                BookmarkActivity$BookmarkItem child	=	(BookmarkActivity$BookmarkItem)children.get(j);
                                                // Only plain direct children are compared; the same
                                                // URL inside a sub-folder does not block the insert.
                                                if((!(child	instanceof	BookmarkActivity$BookmarkFolder))	&&child.getUrl().equalsIgnoreCase(url))
                                                        return	false;
                                        }
                                        // url2 is the same value getUrl returned above.
                                        incrementUrlCount(item.url2);
                                        if(editHistory)
                                                refreshHistoryFlags(url,true);

                                        // A plain bookmark always goes to the end, after every
                                        // folder.
                                        position	=	children.size();
                                        item.parent	=	this;
                                        children.add(position,	item);
                                }
                                modified	=	true;
                                return	true;
                        }
                }

                /**
                 * True when a leading sub-folder has this title, ignoring case; the scan stops at
                 * the first plain child.
                 */
                public boolean containsFolder(String	title)
                {
                        if((title	==	null)||(title.length()	==	0))
                                return	false;
                        boolean	result	=	false;
                        for(int	i=0;i<children.size();i++)
                        {
                                BookmarkActivity$BookmarkItem item	=	(BookmarkActivity$BookmarkItem)children.get(i);
                                if(!(item	instanceof	BookmarkActivity$BookmarkFolder))	{
                                        break;
                                }	else	if(item.title.equalsIgnoreCase(title))	{
                                        result	=	true;
                                        break;
                                }
                        }
                        return	result;
                }

                /**
                 * 增加书签
                 * 	mergeHistory=true 当合并书签时
                 */
                public boolean addBookmark(String url, String title, boolean mergeHistory)
                {
                        // Rejects empty arguments and any URL already held by a direct child,
                        // compared ignoring case. A folder child is compared by its own url2, so
                        // one whose url2 is null never matches, and its contents are not searched.
                        // On success the item is appended, mergeHistory is handed to setUrl to
                        // update matching history flags, and the URL count rises by one.
                        if((url==	null)||(url.length()==	0)||(title==	null)||(title.length()==0))
                                return	false;
                        for(int	i=0;i<children.size();i++)
                        {
                                if(url.equalsIgnoreCase(((BookmarkActivity$BookmarkItem)children.get(i)).url2))
                                        return	false;
                        }
                        BookmarkActivity$BookmarkItem item	=	new	BookmarkActivity$BookmarkItem();
                        item.parent	=	this;
                        item.title	=	title;
                        item.setUrl(url,	mergeHistory);
                        children.add(item);
                        modified	=	true;
                        incrementUrlCount(url);
                        return true;
                }

                /**
                 * Returns false for a null or empty URL. With processChildren, a hit in the shared
                 * count map returns true at once, so a URL counted in any folder matches, not only
                 * one in this folder's subtree; on a miss the children are walked, recursing into
                 * sub-folders. With processChildren false, as BookmarkActivity.onDrop calls it,
                 * only this folder's direct plain children are checked.
                 */
                public boolean containsUrl(String url,	boolean	processChildren)
                {
                        boolean found;
                        if((url==	null)||(url.length()	==	0))	{
                                found	=	false;
                        }	else	if(processChildren	&&titleCounts.containsKey(url.toLowerCase()))	{
                                found	=	true;
                        }	else	{
                                found	=	false;
                                for(int	i=0;i<children.size();i++)
                                {
                                        BookmarkActivity$BookmarkItem item	=	(BookmarkActivity$BookmarkItem)children.get(i);
                                        if(item	instanceof	BookmarkActivity$BookmarkFolder)	{
                                                if(processChildren&&((BookmarkActivity$BookmarkFolder)item).containsUrl(url,processChildren))	{
                                                        found	=	true;
                                                        break;
                                                }
                                        }	else	{
                                                if(url.equalsIgnoreCase(item.getUrl()))	{
                                                        found	=	true;
                                                        break;
                                                }
                                        }
                                }
                        }
                        return	found;
                }

                /**
                 * The && short-circuits, so the history refresh runs only when removeItemByName
                 * returns true, which it does for any non-empty URL.
                 */
                public	boolean	removeBookmark(String	url,	boolean	removeRecurse,	boolean	removeHistory)
                {
                        if(removeHistory)
                                return	removeItemByName(url,	removeRecurse)&&	refreshHistoryFlags(url,	false);
                        else
                                return	removeItemByName(url,	removeRecurse);
                }

                /**
                 * Each insertItem result is ignored, so an item rejected as a duplicate or for an
                 * empty title is dropped silently. modified is set and true is returned in every
                 * case.
                 */
                public boolean	insertItems(ArrayList	items,	boolean	updateHistory)
                {
                        for(int	i=0;i<items.size();i++)
                        {
                                insertItem((BookmarkActivity$BookmarkItem)items.get(i),	updateHistory);
                        }
                        modified	=	true;
                        return	true;
                }

                /**
                 * Collects the titles of the leading sub-folders in order, stopping at the first
                 * plain child or at a folder titled "..".
                 */
                public ArrayList	getFolderNames()
                {
                        ArrayList	folders	=	new	ArrayList();
                        for(int	i=0;i<children.size();i++)
                        {
                                BookmarkActivity$BookmarkItem child	=	(BookmarkActivity$BookmarkItem)children.get(i);
                                if(!(child	instanceof	BookmarkActivity$BookmarkFolder)	||	child.title.equalsIgnoreCase(".."))	{
                                        break;
                                }
                                folders.add(child.title);
                        }
                        return	folders;
                }

                /**
                 * 删除书签条目
                 */
                public boolean removeItem(BookmarkActivity$BookmarkItem item,	boolean	removeHistory)
                {
                        // Removal compares with equals; an item that is not a direct child leaves
                        // everything unchanged and returns false. A removed folder's direct
                        // children lose one count each and a plain item loses one count for its
                        // URL; only then are history flags refreshed, so they reflect the removal.
                        boolean del	=	children.remove(item);
                        if(!del)
                                return	false;
                        if(item	instanceof	BookmarkActivity$BookmarkFolder)	{
                                unregisterUrls((BookmarkActivity$BookmarkFolder)item);
                        } else	{
                                decrementUrlCount(item.url2,	false);

                        }
                        if(removeHistory)	{
                                if(item	instanceof	BookmarkActivity$BookmarkFolder)	{
                                        refreshHistoryFlagsFor(((BookmarkActivity$BookmarkFolder)item),	false);
                                } else	{
                                        refreshHistoryFlags(item.getUrl(),false);
                                }
                        }
                        modified	=	true;
                        return	true;
                }

                /**
                 * The URL must be non-null, since it is lower-cased before the lookup. A missing
                 * key or a count of zero or less gives false.
                 */
                public boolean isUrlRegistered(String	url)
                {
                        Integer	count	=	(Integer)titleCounts.get(url.toLowerCase());
                        return (count	==	null)?	false	:	count.intValue()>0	?	true	:	false;
                }

                /**
                 * Looks only through the leading sub-folders for a title matching ignoring case.
                 * The match has its children's counts lowered and history optionally refreshed,
                 * and is then removed with modified set. Returns false for an empty title, or when
                 * the first plain child or the end of the list is reached without a match.
                 */
                public boolean	removeFolder(String	title,	boolean	removeHistory)
                {
                        if((title	==	null)||(title.length()	==	0))	{
                                return	false;
                        }	else	{
                                int	index	=	0;
                                while(true)	{
                                        if(index	>=	children.size())
                                                break;
                                        BookmarkActivity$BookmarkItem item	=	(BookmarkActivity$BookmarkItem)children.get(index);
                                        if(item	instanceof	BookmarkActivity$BookmarkFolder)	{
                                                if(item.title.equalsIgnoreCase(title))	{
                                                        unregisterUrls((BookmarkActivity$BookmarkFolder)item);
                                                        if(removeHistory)
                                                                refreshHistoryFlagsFor(((BookmarkActivity$BookmarkFolder)item),	false);
                                                        children.remove(index);
                                                        modified	=	true;
                                                        return	true;
                                                }	 else	{
                                                        index++;
                                                }
                                        }	 else	{
                                                break;
                                        }
                                }
                                return	false;
                        }
                }
        }
