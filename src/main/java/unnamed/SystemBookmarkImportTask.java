/*
 * Copies the platform browser's bookmarks into BrowserDatabase.rootFolder on a background thread.
 * It queries Browser.BOOKMARKS_URI with the columns from getFieldNames and keeps rows whose
 * bookmark column is non-zero. It reads the title from column 0 and the url from column 1. The
 * import_done text and message 1 are sent whatever the outcome, even when the query returns null.
 */
package unnamed;

import android.database.Cursor;
import android.provider.Browser;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.R;

public class SystemBookmarkImportTask extends Thread {
   final BookmarkActivity activity;

   public SystemBookmarkImportTask(BookmarkActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void run() {
      Cursor cursor = this.activity.getContentResolver().query(Browser.BOOKMARKS_URI, BookmarkActivity.getFieldNames(), "bookmark != 0", (String[])null, (String)null);
      if (cursor != null) {
         // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
         // runs.
         for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String title = cursor.getString(0);
            String url = cursor.getString(1);
            BrowserDatabase.rootFolder.addBookmark(url, title, true);
         }

         cursor.close();
      }

      this.activity.dismissProgress(this.activity.getString(R.string.import_done));
      BookmarkActivity.getUiHandler(this.activity).sendEmptyMessage(1);
   }
}
