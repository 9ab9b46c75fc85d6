package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.BookmarkActivity;

public class RefreshHandler extends Handler {
   final BookmarkActivity activity;

   public RefreshHandler(BookmarkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message message) {
      // Only message 1 is handled, and it redraws firstAdapter. Import tasks send 1 after bookmarks
      // change.
      switch (message.what) {
      case 1:
         this.activity.firstAdapter.notifyDataSetChanged();
         break;
      default:
         break;
      }
   }
}
