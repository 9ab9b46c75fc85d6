/*
 * Keeps the browser's SQLite store of bookmarks, history, downloads, a bookmark sync copy and
 * home-screen shortcut slots, next to static in-memory lists that mirror parts of it. init builds
 * the single instance. Its constructor fills the shortcut array, the bookmark tree, the history
 * list and the recent list from the database, each only when it is still empty. addHistory records
 * visits in memory only and feeds addRecent, and saveHistory later writes the unsaved front of
 * historyItems in one transaction and empties the list. saveBookmarks goes the other way and
 * rewrites the bookmark table from rootFolder. The remaining methods run single-row inserts,
 * updates, deletes and sorted queries on tables chosen by index into tableNames.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkItem;
import com.pellanex.xbrowser.HistoryActivity;
import com.pellanex.xbrowser.R;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.util.ArrayList;

public class BrowserDatabase extends SQLiteOpenHelper {
    /**
     * deleteRow, updateRow and queryTable take a table as an index into this array, so its order
     * must not change: 0 bookmarks, 1 history, 2 downloaded, 3 downloading, 4 recent, 5 bookmark
     * sync, 6 shortcuts.
     */
    public static final String[] tableNames = {"bookmarks", "history", "downloaded", "downloading", "recent", "bookmarkssync", "shortcut"};
    /**
     * A row with a null url is a folder. A bookmark row with folderId -1 sits at the top level,
     * and any other folderId puts it under the folder read just before it; see importBookmarks.
     */
    public static final String[] bookmarkColumns = {"_id", "title", "url", "created", "description", "folderId", "sortId"};
    private static final String[] historyColumns = {"_id", "title", "url", "date", "visits", "description"};
    private static final String[] recentColumns = {"_id", "title", "url", "visits", "description"};
    private static final String[] shortcutColumns = {"_id", "title", "url", "status"};
    /**
     * Projection for the duplicate check in insertBookmarkSync, which only needs to know whether a
     * matching row exists.
     */
    private static final String[] idColumn = {"_id"};
    
    /**
     * Newest first. Entries loaded from the table carry their positive row _id. Visits added by
     * addHistory go to the front without an id, so the unsaved entries are always the run before
     * the first entry with id > 0.
     */
    public static ArrayList historyItems = new ArrayList(64);
    /**
     * Copies of the latest non-hidden visits, newest first and capped at 20; see
     * addRecent.
     */
    public static ArrayList recentItems = new ArrayList(20);  
    
    /**
     * Root of the in-memory bookmark tree. saveBookmarks skips item 0 both here and in each
     * folder, and importBookmarks rebuilds the tree from the table.
     */
    public static BookmarkActivity$BookmarkFolder rootFolder = new BookmarkActivity$BookmarkFolder("");    
    
    /**
     * Title and url pairs. onCreate inserts each pair as a top-level bookmark (folderId -1) when
     * the database is first created.
     */
    private static final String[] defaultBookmarks = {
        "3G门户",  "http://xuan.3g.cn/",
        "示例浏览器官方论坛",    "http://bbs.browser.example/",
        "优酷高清电视剧频道",   "http://tv.youku.com/",
        "土豆网电视剧频道", "http://tv.tudou.com/movie/"
        };
    
    
    /**
     * categoryNames, categoryIcons and categoryKeys are parallel arrays, so index k in one belongs
     * with index k in the others.
     */
    public static final String[] categoryNames = {"小说阅读", "在线音乐", "音乐播放", "收音机"};
    public static final int[] categoryIcons = {R.drawable.category_bookstore, R.drawable.category_musicsearch, R.drawable.category_musicstore, R.drawable.category_radio};
    public static final String[] categoryKeys ={"bookstore", "musicsearch", "musicstore", "radio"}; 
    
    /**
     * Twelve title and url pairs, one per shortcut slot in order, with a category key taking the
     * url's place for the category slots. A pair of empty strings becomes an empty slot (status
     * 2), both in insertDefaultShortcuts and in resetShortcuts, which reads pair i as entries 2i
     * and 2i+1.
     */
    public static final String[] defaultShortcuts = {
        "3G门户",   "http://xuan.3g.cn",
        categoryNames[0],      categoryKeys[0],
        categoryNames[1],      categoryKeys[1],
        "",     "",
        categoryNames[2],    categoryKeys[2],    
        categoryNames[3],       categoryKeys[3],   
        "安卓必备",   "http://soft.3g.cn/indexbibei.aspx",
        "优酷网",   "http://www.youku.com/",
        "土豆网",   "http://www.tudou.com/",
        "QQ直播",   "http://live.qq.com/",
        "新浪网",   "http://3g.sina.com.cn/?vt=3&op=1&pos=101",
        "",     "",
        };     

    /**
     * Twelve slots built by initShortcuts. updateShortcut writes slot i to the row with _id i+1.
     * That match holds when the default rows are inserted in order into an empty table, which
     * SQLite numbers from 1.
     */
    public static BookmarkRecord[] shortcuts;
    
    public static final String[] downloadingColumns = {"_id", "url", "referer", "dir", "filename", "filesize", "blocksize",  "threadid", "threadpos"};
    public static final String[] downloadedColumns = {"_id", "url", "referer", "dir", "filename", "size", "date"};
    
    private Context context;
    
    /**
     * Null until init runs, so getInstance returns null before that.
     */
    private static BrowserDatabase instance;
    
    /**
     * Each load runs only when its static target is empty, so a later init builds a new helper
     * without reloading lists already in memory. The first getWritableDatabase call here opens
     * go.db, and onCreate seeds it if the file is new, so initShortcuts already finds the default
     * rows.
     */
    private BrowserDatabase(Context context) {
        super(context, "go.db", null, 1);
        this.context = context;
        if (shortcuts == null) {
            initShortcuts();
        }
        if (rootFolder.getItemCount() == 0) {
            importBookmarks();
        }
        if (historyItems.size() == 0) {
            loadHistoryItems();
        }
        if (recentItems.size() == 0) {
            fillRecentItems();
        }
    }
    
    /**
     * A folder row gets no url, folderId -1 and its item count as sortId, and its new row id is
     * returned so saveBookmarks can use it as the folderId of the folder's children. A bookmark
     * row stores parentId as its folderId, and parentId itself is returned rather than the
     * bookmark's own row id. For example, a folder inserted as row 7 returns 7, and each child
     * written with parentId 7 also returns 7.
     */
    private long insertBookmark(SQLiteDatabase db, BookmarkActivity$BookmarkItem bi, int parentId) {
       long id = parentId;
       if (bi instanceof BookmarkActivity$BookmarkFolder) {
           ContentValues values = new ContentValues();
           values.put(bookmarkColumns[1], bi.title);
           values.put(bookmarkColumns[5], -1);     // folderId
           values.put(bookmarkColumns[6], ((BookmarkActivity$BookmarkFolder)bi).getItemCount());    // sortId
           id = db.insertOrThrow(tableNames[0], null, values); 
       }
       else {
           ContentValues values = new ContentValues();
           values.put(bookmarkColumns[1],  bi.title);
           values.put(bookmarkColumns[2],  bi.getUrl());
           values.put(bookmarkColumns[5], parentId);
           
           db.insertOrThrow(tableNames[0], null, values);    
       }
       return id;
    }
    
    // description and isBookmark are not stored
    private long insertHistory(SQLiteDatabase db, String title, String url, String description, long date,
            boolean isBookmark, boolean isHidden) {
        // An empty or null url stores nothing and returns -1, and saveHistory ignores that result.
        if (url == null || url.length() == 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(historyColumns[1], title);
        values.put(historyColumns[2], url);
        values.put(historyColumns[3], date);
        // The hidden flag goes into the column named visits as 1 or 0, and loadHistoryItems reads
        // that column back as hidden.
        values.put(historyColumns[4], isHidden ? 1 : 0);
        long id = db.insertOrThrow(tableNames[1], null, values);        
        return id;
    }
    
    /**
     * Returns null until init has run.
     */
    public static BrowserDatabase getInstance() {
        return instance;
    }
    
    public static void init(Context appContext) {
       instance = new BrowserDatabase(appContext);
    }
    
    private void insertDefaultShortcuts(SQLiteDatabase db) {
         for (int i = 0; i < defaultShortcuts.length; i+=2) {
            ContentValues values = new ContentValues();
            values.put(shortcutColumns[1], defaultShortcuts[i]);
            values.put(shortcutColumns[2], defaultShortcuts[i+1]);
            // An empty title marks the slot empty with status 2, and other rows keep the column
            // default of 0.
            if (defaultShortcuts[i].length() == 0) {
              values.put(shortcutColumns[3],2); 
            }
            db.insertOrThrow(tableNames[6], null, values);            
        }    

    }
    
    public static void addHistory(String title, String url, boolean isHidden) {
  
        if (url == null || url.length() == 0) {
            return;
        }
        
        // 左移在历史记录组中已经存在的记录
       for (int i = 0; i < historyItems.size(); i++) {
           HistoryActivity.HistoryItem hi = (HistoryActivity.HistoryItem)historyItems.get(i);
           if (hi.id > 0) {
               break;
           }          
           // The hidden flag must match as well, so a hidden and a visible visit to the same url
           // stay as two separate entries.
           if (hi.hidden == isHidden && hi.url.equals(url)) {
               
               hi.title = title;
               hi.time = System.currentTimeMillis();
               // Hidden visits never reach recentItems, and the same holds for new entries further
               // down.
               if (hi.hidden == false) {
                   addRecent(title, url, hi.checked2, hi.time);
               }

               // The matched entry moves to index 0, which keeps the list newest first.
               historyItems.remove(i);
               historyItems.add(0, hi);
                return;
            }
        }


        HistoryActivity.HistoryItem newHi = new HistoryActivity.HistoryItem();
        newHi.title = title;
        newHi.url = url;    

        newHi.time = System.currentTimeMillis();
        newHi.hidden = isHidden; 
        // checked2 records whether the url is bookmarked at the time of the visit, and addRecent
        // copies it into new recent entries.
        newHi.checked2 = BrowserDatabase.rootFolder.containsUrl(url, true) ;
        if (newHi.hidden == false) {
            addRecent(title, url, newHi.checked2, newHi.time);
        }
        
        historyItems.add(0, newHi);       
    }
    
    /**
     * An entry with the same url is moved to the front, otherwise a new one goes there. Either way
     * it takes the visit's title and time, which the history screen matches against historyItems
     * when it deletes the entry.
     */
    private static void addRecent(String title, String url, boolean checked, long time) {
        // An entry found here keeps its own checked2, and only a newly created entry takes the
        // checked argument.
        HistoryActivity.HistoryItem recent = null;
        for (int i = 0; i < recentItems.size(); i++) {
            if (url.equals(((HistoryActivity.HistoryItem)recentItems.get(i)).url)) {
                recent = (HistoryActivity.HistoryItem)recentItems.remove(i);
                break;
            }
        }
        if (recent == null) {
            recent = new HistoryActivity.HistoryItem();
            recent.url = url;
            recent.checked2 = checked;
        }
        recent.title = title;
        recent.time = time;
        recentItems.add(0, recent);
        // At 21 entries the oldest is dropped, so the list stays at 20.
        if (recentItems.size() > 20) {
            recentItems.remove(20);
        }
    }
    
    /**
     * Fills the first empty slot (status 2) with the url, which is also used as its thumbnail, and
     * sets status 1 and the dataChanged flag. Only memory changes here, and updateShortcut writes
     * a slot to the table. Returns false without changes when no slot is empty.
     */
    public static boolean addShortcut(String url) {
        for (int i = 0; i < shortcuts.length; i++) {
            BookmarkRecord b = shortcuts[i];
            if (b.status != 2) {
                continue;
            }
            b.url = url;
            b.thumbnail = url;
            b.checked = true;
            b.status = 1;
            BookmarkRecord.dataChanged = true;
            return true;
        }
        return false;        
    }
    
    /**
     * Every folder made here gets a ".." child at position -1. saveBookmarks starts each folder's
     * loop at index 1 and so skips item 0 when it writes the children.
     */
    public static BookmarkActivity$BookmarkFolder createFolder(String title) {
        BookmarkActivity$BookmarkFolder bfNew = new BookmarkActivity$BookmarkFolder(title);
        
        BookmarkActivity$BookmarkFolder pn = new BookmarkActivity$BookmarkFolder("..");
        pn.position = -1;  
        bfNew.insertItem(pn, false);      
        return bfNew;       
      }
    
    private String shortcutTableSql() {
        String table_sql = "CREATE TABLE IF NOT EXISTS "
            + tableNames[6] + " ("
            + shortcutColumns[0] 
            + " INTEGER PRIMARY KEY, "
            + shortcutColumns[1] + " TEXT, "
            + shortcutColumns[2] + " TEXT, "
            + shortcutColumns[3] + " INTEGER DEFAULT 0 )";
        return table_sql;               
    }
    
    private String bookmarkTableSql() {
        String table_sql = "CREATE TABLE IF NOT EXISTS "
            + tableNames[0] + " ("
            + bookmarkColumns[0] 
            + " INTEGER PRIMARY KEY, "
            + bookmarkColumns[1] + " TEXT, "
            + bookmarkColumns[2] + " TEXT, "
            + bookmarkColumns[3] + " LONG, "
            + bookmarkColumns[4] + " TEXT, "
            + bookmarkColumns[5] + " INTEGER DEFAULT 0, "
            + bookmarkColumns[6] + " INTEGER DEFAULT 0) ";
        return table_sql;
    }
    
    private String historyTableSql() {
        String table_sql = "CREATE TABLE IF NOT EXISTS "
            + tableNames[1] + " ("
            + historyColumns[0] 
            + " INTEGER PRIMARY KEY, "
            + historyColumns[1] + " TEXT, "
            + historyColumns[2] + " TEXT, "
            + historyColumns[3] + " LONG, "
            + historyColumns[4] + " INTEGER DEFAULT 0, "
            + historyColumns[5] + " TEXT) ";
        return table_sql;
    }
    
    private String recentTableSql() {
        String table_sql = "CREATE TABLE IF NOT EXISTS "
            + tableNames[4] + " ("
            + recentColumns[0] 
            + " INTEGER PRIMARY KEY, "
            + recentColumns[1] + " TEXT, "
            + recentColumns[2] + " TEXT, "
            + recentColumns[3] + " INTEGER, "
            + recentColumns[4] + " TEXT) ";
        return table_sql;
    }    
    
    /**
     * All 12 slots start empty with status 2. Rows then overwrite slots in query order, so row k
     * fills slot k, and with fewer than 12 rows the remaining slots stay empty.
     */
    private void initShortcuts() {   
        
        shortcuts = new BookmarkRecord[12];
        int i = 0;
        for (i = 0; i < shortcuts.length; i++) {
            shortcuts[i] = new BookmarkRecord();
            shortcuts[i].status = 2; // 2 marks an empty slot
        }
        
        
        SQLiteDatabase db = getWritableDatabase();      
        Cursor cur = db.query(tableNames[6], null, null,
                null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cur.moveToFirst();
        int colTitle = cur.getColumnIndex(shortcutColumns[1]);
        int colUrl = cur.getColumnIndex(shortcutColumns[2]);
        int colStatus = cur.getColumnIndex(shortcutColumns[3]);
        i = 0;       
        while (!cur.isAfterLast()) {
            shortcuts[i] = new BookmarkRecord();
            shortcuts[i].position = i;
            shortcuts[i].title = cur.getString(colTitle);
            shortcuts[i].url = cur.getString(colUrl);
            shortcuts[i].status = cur.getInt(colStatus);
            i++;
            cur.moveToNext();
        }
        cur.close();
          
    }
    
    /**
     * Rebuilds rootFolder from the bookmark table in row order and always returns true. A row with
     * a null url starts a new folder. A bookmark whose folderId is not -1 joins the folder read
     * most recently, and its stored folderId is never compared with that folder's id. The result
     * is correct only when each folder row comes before its children, the order saveBookmarks
     * writes. For example, rows folder A, x (folderId 5), y (-1) give A containing x, and y at the
     * root.
     */
    private boolean importBookmarks() {
        BookmarkActivity$BookmarkFolder currentFolder = null;
         rootFolder.clearItems(false);
         BookmarkActivity$BookmarkFolder mobileBookmarks = createFolder(context.getString(R.string.bs_folder_default_name));
         mobileBookmarks.position = -20; 
         rootFolder.insertItem(mobileBookmarks, false);  

        SQLiteDatabase db = getWritableDatabase();
        Cursor cur = db.query(BrowserDatabase.tableNames[0], null, null, null, null, null, null);
        cur.moveToFirst();
        int colTitle = cur.getColumnIndex(BrowserDatabase.bookmarkColumns[1]);
        int colUrl = cur.getColumnIndex(BrowserDatabase.bookmarkColumns[2]);
        int colParentId = cur.getColumnIndex(BrowserDatabase.bookmarkColumns[5]);
        cur.getColumnIndex(bookmarkColumns[6]);
        while (!cur.isAfterLast()) {
            int parentId = cur.getInt(colParentId);
            String url =  cur.getString(colUrl);
            if (url == null) {
                //folder
                currentFolder = createFolder(cur.getString(colTitle));
                rootFolder.insertItem(currentFolder, false); 
            }
            else {             
                if (parentId != -1) {
                    currentFolder.addBookmark(cur.getString(colUrl), cur.getString(colTitle), false);
                }
                else {
                    rootFolder.addBookmark(cur.getString(colUrl), cur.getString(colTitle), false);
                }            
            }
            cur.moveToNext();
        }
        cur.close();
        // The bookmarks were inserted through the folder API above, and clearing the flag
        // afterwards makes the freshly loaded tree start out unmodified.
        rootFolder.modified = false;
        return true;
    }
    
    /**
     * Replaces historyItems with every stored row, newest first by date, the same order addHistory
     * keeps by inserting at index 0. Each item gets its positive row _id, which marks it as
     * stored, a precomputed date label, and checked2 set when the url is in the current bookmark
     * tree.
     */
    private void loadHistoryItems() {
        historyItems.clear();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query(tableNames[1], null, null, null, null, null, historyColumns[3] + " DESC ");
        cur.moveToFirst();
        int colId = cur.getColumnIndex(historyColumns[0]);
        int colTitle = cur.getColumnIndex(historyColumns[1]);
        int colUrl = cur.getColumnIndex(historyColumns[2]);
        int colDate = cur.getColumnIndex(historyColumns[3]);
        int colHidden = cur.getColumnIndex(historyColumns[4]);
        while (!cur.isAfterLast()) {
            HistoryActivity.HistoryItem hi = new HistoryActivity.HistoryItem();
            hi.id = cur.getInt(colId);
            hi.title = cur.getString(colTitle);
            hi.url = cur.getString(colUrl);
            hi.time = cur.getLong(colDate);
            hi.dateLabel = WebTextUtils.formatTime(hi.time);
            hi.hidden = (cur.getInt(colHidden) == 1);
            if (BrowserDatabase.rootFolder.containsUrl(hi.url, true)) {
              hi.checked2 = true;
            }
            historyItems.add(hi);
            cur.moveToNext();
        }
        cur.close(); 
    }
    
    private void fillRecentItems() {
        // Non-hidden history entries are copied newest first, one per url, up to 20.
        int count = historyItems.size() >= 20 ? 20 : historyItems.size();
        for (int i = 0; i < historyItems.size() && recentItems.size() < count; i++) {
            HistoryActivity.HistoryItem item = (HistoryActivity.HistoryItem)historyItems.get(i);
            if (item.hidden) {
                continue;
            }
            boolean seen = false;
            for (int j = 0; j < recentItems.size(); j++) {
                if (item.url.equals(((HistoryActivity.HistoryItem)recentItems.get(j)).url)) {
                    seen = true;
                    break;
                }
            }
            if (seen) {
                continue;
            }
            // A separate object is added, so later changes made by addRecent to a recent entry
            // leave the history entry unchanged.
            HistoryActivity.HistoryItem copy = new HistoryActivity.HistoryItem();
            copy.title = item.title;
            copy.url = item.url;
            copy.time = item.time;
            copy.checked2 = item.checked2;
            recentItems.add(copy);
        }
    }
    
    private String downloadingTableSql() {
         String table_sql = "CREATE TABLE IF NOT EXISTS "
            + tableNames[3] + "("  
            + downloadingColumns[0] + " INTEGER PRIMARY KEY,"
            + downloadingColumns[1] + " nvarchar(100), "
            + downloadingColumns[2] + " nvarchar(50), "
            + downloadingColumns[3] + " nvarchar(50), "
            + downloadingColumns[4] + " nvarchar(50), "
            + downloadingColumns[5] + " INTEGER DEFAULT 0,"
            + downloadingColumns[6] + " INTEGER,"
            + downloadingColumns[7] + " INTEGER DEFAULT 0,"
            + downloadingColumns[8] + " INTEGER )";
         return table_sql;
    }
    
    private String downloadedTableSql() {
        String table_sql = "CREATE TABLE IF NOT EXISTS "
            + tableNames[2] + " ("
            + downloadedColumns[0] 
            + " INTEGER PRIMARY KEY, "
            + downloadedColumns[1] + " nvarchar(100), "
            + downloadedColumns[2] + " nvarchar(100), "
            + downloadedColumns[3] + " nvarchar(100), " 
            + downloadedColumns[4] + " nvarchar(100), " 
            + downloadedColumns[5] + " INTEGER, " 
            + downloadedColumns[6] + " LONG) ";
        return table_sql;
    }
    
    private String bookmarkSyncTableSql() {
        String table_sql = "CREATE TABLE IF NOT EXISTS "
            + tableNames[5] + " ("
            + bookmarkColumns[0] 
            + " INTEGER PRIMARY KEY, "
            + bookmarkColumns[1] + " TEXT, "
            + bookmarkColumns[2] + " TEXT, "
            + bookmarkColumns[3] + " LONG, "
            + bookmarkColumns[4] + " TEXT, "
            + bookmarkColumns[5] + " INTEGER DEFAULT 0, "
            + bookmarkColumns[6] + " INTEGER DEFAULT 0) ";
        return table_sql;
    }
    
    /**
     * An id of 0 or less deletes every row in the table, and resetShortcuts passes -1 for this.
     * Returns the number of rows removed.
     */
    public int deleteRow(int tn, int id) {
        SQLiteDatabase db = getWritableDatabase();
        if (id > 0) {
            return db.delete(tableNames[tn], "_id = ?", new String[] { Integer.toString(id) });
        }
        else {
            return db.delete(tableNames[tn], null, null);
        }
    }
  
    /**
     * Returns the number of rows changed, which is 0 when no row has that _id.
     */
    public int updateRow(int tn, int id, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.update(tableNames[tn], values, "_id = ?", new String[] {Integer.toString(id)});
    }
    
    /**
     * Every row matching both the directory and the old name is renamed, and the count of renamed
     * rows is returned.
     */
    public int renameDownloaded(String dir, String oldFilename, String newFilename) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(downloadedColumns[4], newFilename);
        return db.update(tableNames[2], values, downloadedColumns[3]+"=? and "+downloadedColumns[4]+"=?", new String[] {dir, oldFilename});
    }
    
    /**
     * A null url is stored as an empty string. The description column gets the initial letter of
     * the title, so the title must be non-empty: charAt(0) throws on an empty string. When a row
     * with the same title and url already exists nothing is inserted and -1 is returned, otherwise
     * the new row id is returned.
     */
    public long insertBookmarkSync(String title1, String url1, int folderId, int sortId) {
        long flag = -1;
        SQLiteDatabase db = getWritableDatabase();
        String url = (url1 != null) ? url1 : "";
        String title = title1;
        long created = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(bookmarkColumns[1], title);
        values.put(bookmarkColumns[2], url);
        values.put(bookmarkColumns[3], created);
        values.put(bookmarkColumns[4], WebTextUtils.getInitialLetter(title.charAt(0)));
        values.put(bookmarkColumns[5], folderId);
        values.put(bookmarkColumns[6], sortId);
        String[] condi = {title, url};
        Cursor cursor = db.query(tableNames[5], idColumn, bookmarkColumns[1]+"=? AND "+bookmarkColumns[2]+"=?", condi, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            flag = db.insertOrThrow(tableNames[5], null, values);
        } else {
            cursor.close();
        }
        return flag;
    }
    
    /**
     * Returns the new row id. insertOrThrow throws an SQLException if the insert fails.
     */
    public long insertDownloaded(String url1, String referer1, String dir1, String filename1, int bytes, long date1) {
        ContentValues values = new ContentValues();
        values.put(BrowserDatabase.downloadedColumns[1], url1);
        values.put(BrowserDatabase.downloadedColumns[2], referer1);
        values.put(BrowserDatabase.downloadedColumns[3], dir1);
        values.put(BrowserDatabase.downloadedColumns[4], filename1);
        values.put(BrowserDatabase.downloadedColumns[5], bytes);
        values.put(BrowserDatabase.downloadedColumns[6], date1);
        SQLiteDatabase db = getWritableDatabase(); 
        return db.insertOrThrow(tableNames[2], null, values);
    }
    
    public void clearSelectedHistory(int which) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        switch(which) {
        case 1:
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited. Marked entries leave the list whether or not they are stored, but only
            // stored ones (id > 0) are deleted from the table.
            for (int i = historyItems.size() - 1; i >= 0; i--) {
                HistoryActivity.HistoryItem hi = (HistoryActivity.HistoryItem)historyItems.get(i);
                if (hi.marked) {
                  historyItems.remove(i);
                  if (hi.id > 0) {
                      db.delete(tableNames[1], "_id = ?", new String[] { Integer.toString(hi.id) });
                  } 
                }
            }            
            break;
        case 2:
            break;
        case 3:
            break;  
        }
        // All the deletes commit together when the transaction ends.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Slot position p maps to row _id p+1, so slot 0 updates row 1.
     */
    public void updateShortcut(BookmarkRecord br) {
        ContentValues values = new ContentValues();
        values.put(shortcutColumns[1], br.title);
        values.put(shortcutColumns[2], br.url);
        values.put(shortcutColumns[3], br.status);
        updateRow(6, br.position+1, values);
    }
    
    public void deleteDownloaded(String dir, String filename) {
        SQLiteDatabase db = getWritableDatabase(); 
        // dir and filename are passed as bound arguments, not spliced into the SQL text.
        db.execSQL(
              "delete from " + tableNames[2] + " where " + 
                downloadedColumns[3] + "=? and " + downloadedColumns[4] + "=?",
                  new Object[] {dir, filename});                
    }
    
    /**
     * Returns a cursor for the table at that index, which the caller must close: bookmarks by
     * sortId, history and downloads newest first, downloading rows grouped by url with the highest
     * _id first, and sync rows by _id. Index 4, index 6 and any other value return null.
     */
    public Cursor queryTable(int which) {
        Cursor cur = null;
        SQLiteDatabase db = getReadableDatabase();
        switch(which) {
        case 0:
            cur = db.query(tableNames[which], null, null, null, null, null, bookmarkColumns[6] + " ASC ");
            break;
        case 1:
            cur = db.query(tableNames[which], null, null, null, null, null, historyColumns[3] + " DESC");
            break;
        case 2:
            cur = db.query(BrowserDatabase.tableNames[which], null, null, null, null, null, BrowserDatabase.downloadedColumns[6] + " DESC ");
            break;
        case 3:
            cur = db.query(BrowserDatabase.tableNames[which], null, null, null, BrowserDatabase.downloadingColumns[1], null, BrowserDatabase.downloadingColumns[0] + " DESC ");
            break;
        case 5:
            cur = db.query(BrowserDatabase.tableNames[which], null, null, null, null, null, BrowserDatabase.bookmarkColumns[0] + " ASC ");
            break;
        case 4:
        case 6:
        default:
            break;
        }
        return cur;
    }
    
    /**
     * Writes only the unsaved front of historyItems, stopping at the first stored entry, since
     * every entry after it came from loadHistoryItems. A null title is stored as an empty string.
     * The list is then emptied, and the constructor reloads it on a later init because it is
     * empty.
     */
    public void saveHistory() {
        HistoryActivity.HistoryItem hi;
        int i = 0;
        int size = historyItems.size();
        String s1 = "";
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (i = 0; i < size; i++) {
            hi = (HistoryActivity.HistoryItem) historyItems.get(i);
            if (hi.id > 0) {
                break;
            }
            insertHistory(db, hi.title == null ? s1 : hi.title, hi.url, s1, hi.time, hi.checked2, hi.hidden);           
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        historyItems.clear();  
    }
    
    /**
     * An id of -1 returns null without a query. Otherwise the title of the sync row with that _id
     * is returned, and the int id is concatenated straight into the selection.
     */
    public String getBookmarkSyncTitle(int id) {
        String title = null;
        if (id == -1) {
            return title;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tableNames[5], null, bookmarkColumns[0]+"="+id, null, null, null, null);
        int columnIndex = cursor.getColumnIndex(bookmarkColumns[1]);
        if (cursor != null) {
            cursor.moveToFirst();
            title = cursor.getString(columnIndex);
            try {
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }        
        return title;
    } 
    
    /**
     * Clears the bookmark table and rewrites it from rootFolder. Each folder row is inserted
     * directly before its children, the order importBookmarks needs. Only two levels are walked,
     * and item 0 is skipped at both levels.
     */
    public void saveBookmarks() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableNames[0], null, null);
        db.beginTransaction();
        int count = rootFolder.getItemCount();
        for (int i = 1; i < count; i++) {
            BookmarkActivity$BookmarkItem bi = rootFolder.getItem(i);
            if (bi instanceof BookmarkActivity$BookmarkFolder) {
                // The folder's new row id becomes the folderId of each of its children.
                long parentId = insertBookmark(db, bi, -1);
                BookmarkActivity$BookmarkFolder bf = (BookmarkActivity$BookmarkFolder)bi;
                int childCount = bf.getItemCount();
                for (int j = 1; j < childCount; j++) {
                    BookmarkActivity$BookmarkItem bi1 = bf.getItem(j);
                    insertBookmark(db, bi1, (int)parentId);
                }
            }
            else {
                insertBookmark(db, bi, -1);
            }       
            
        }
        db.setTransactionSuccessful();
        db.endTransaction();       

    }
    
    /**
     * Replaces the shortcut rows with the defaults. When the slot array exists, each slot i is
     * reset from default pair i and its slot file is deleted, so the 12 slots must line up with
     * the 12 pairs. syncPending is set after the loop.
     */
    public void resetShortcuts() {
       deleteRow(6, -1);   
       insertDefaultShortcuts(getWritableDatabase());   
       if (shortcuts != null) {
           for (int i = 0; i < shortcuts.length; i++) {
               File bsSlot = UserInfo.getSlotFile(i);
               if (bsSlot != null && bsSlot.exists()) {
                    bsSlot.delete();
               }
               shortcuts[i].checked = true;
               shortcuts[i].position = i;
               shortcuts[i].folderId = 0;
               int w = defaultShortcuts[i*2].length();
               if (w == 0) {
                shortcuts[i].status = 2;
               }
               else {
                shortcuts[i].status = 0;
               }
               shortcuts[i].title = defaultShortcuts[i*2];
               shortcuts[i].url = defaultShortcuts[i*2+1];
               shortcuts[i].thumbnail = "";                                        
           }
           BookmarkRecord.syncPending = true; 
       }

       
    }

    /**
     * Runs once when go.db is first created. It makes the tables and seeds the default shortcuts
     * and the default bookmarks, which importBookmarks then places at the root because their
     * folderId is -1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {        
        db.execSQL(historyTableSql());
        db.execSQL(bookmarkTableSql());
        db.execSQL(bookmarkSyncTableSql());
        db.execSQL(recentTableSql());
        db.execSQL(downloadedTableSql());
        db.execSQL(downloadingTableSql());     
        db.execSQL(shortcutTableSql());
        insertDefaultShortcuts(db);
        
        for (int i = 0; i < defaultBookmarks.length; i+=2) {
            ContentValues values = new ContentValues();
            String title = defaultBookmarks[i];
            String url =  defaultBookmarks[i + 1];
            values.put(bookmarkColumns[1], title);
            values.put(bookmarkColumns[2], url);
            values.put(bookmarkColumns[3], System.currentTimeMillis());
            values.put(bookmarkColumns[5], -1);
            db.insertOrThrow(tableNames[0], null, values);            
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table and rebuilds through onCreate, so all stored
        // bookmarks, history, downloads and shortcuts are replaced by the defaults.
        for (int i = 0; i < tableNames.length; i++) {
            db.execSQL("DROP TABLE IF EXISTS " + tableNames[i]);
        }
        db.execSQL("DROP TABLE IF EXISTS " + tableNames[4]);
        
        onCreate(db);
    }
}
