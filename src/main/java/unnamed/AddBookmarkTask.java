/*
 * Runs BookmarkActivity.saveToFile on its own thread for the given activity and url. It then calls
 * dismissProgress with the export_done or the export_failed string, chosen by the boolean result.
 */
package unnamed;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.R;

public class AddBookmarkTask extends Thread {
   final BookmarkActivity activity;
   final String url;

   public AddBookmarkTask(BookmarkActivity activity, String url) {
      super();
      this.activity = activity;
      this.url = url;
   }

   @Override
   public void run() {
      if (BookmarkActivity.saveToFile(this.activity, this.url)) {
         this.activity.dismissProgress(this.activity.getString(R.string.export_done));
      } else {
         this.activity.dismissProgress(this.activity.getString(R.string.export_failed));
      }

   }
}
