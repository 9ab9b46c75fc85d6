/*
 * Runs BookmarkActivity.importFromFile on a background thread and reports the result through
 * dismissProgress. Only on success does it also send message 1 to the handler from getUiHandler.
 * On failure, only the import_failed text is shown.
 */
package unnamed;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.R;

public class ImportBookmarkTask extends Thread {
   final BookmarkActivity activity;
   final String url;

   public ImportBookmarkTask(BookmarkActivity activity, String url) {
      super();
      this.activity = activity;
      this.url = url;
   }

   @Override
   public void run() {
      if (BookmarkActivity.importFromFile(this.activity, this.url)) {
         this.activity.dismissProgress(this.activity.getString(R.string.import_done));
         BookmarkActivity.getUiHandler(this.activity).sendEmptyMessage(1);
      } else {
         this.activity.dismissProgress(this.activity.getString(R.string.import_failed));
      }

   }
}
