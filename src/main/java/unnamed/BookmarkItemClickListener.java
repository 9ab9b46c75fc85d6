/*
 * Handles taps on the rows of BookmarkActivity's bookmark lists. A tap goes up a level, opens a
 * non-empty folder into the second list, or passes a bookmark's url to UserInfo.openEntry or the
 * activity's onStateChanged, depending on edit mode. Opening a folder sets the activity's current
 * folder, refills secondAdapter and replaces secondItems and currentItems. Later taps index
 * currentItems by position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkItem;
import com.alnora.gobrowser.webpage.UserInfo;

public class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
   final BookmarkActivity activity;

   public BookmarkItemClickListener(BookmarkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Taps in mode 2 are ignored, and so are taps at or past the end of currentItems; with 5
      // items, a tap on position 5 does nothing.
      if (this.activity.mode != 2 && position < this.activity.currentItems.size()) {
         // Row 0 of the folder page goes up a level instead of opening an item. On the root page,
         // row 0 is handled as an item.
         if (parent == this.activity.secondListView && position == 0) {
            this.activity.showPreviousList();
         } else {
            BookmarkActivity$BookmarkItem item = (BookmarkActivity$BookmarkItem)this.activity.currentItems.get(position);
            if (item instanceof BookmarkActivity$BookmarkFolder) {
               BookmarkActivity$BookmarkFolder folder = (BookmarkActivity$BookmarkFolder)item;
               // An empty folder is not opened, so the lists stay as they are.
               if (folder.getItemCount() == 0) {
                  return;
               }

               // Opening the folder at row 0 of the root page also turns on edit mode, and edit
               // mode decides how later bookmark taps open their url.
               if (this.activity.getCurrentPage() == 0 && position == 0) {
                  BookmarkActivity.setEditMode(this.activity, true);
               }

               BookmarkActivity.setCurrentFolder(this.activity, folder);
               ((BookmarkAdapter)this.activity.secondAdapter).refresh(BookmarkActivity$BookmarkFolder.getChildren(folder));
               this.activity.secondAdapter.notifyDataSetChanged();
               // The adapter is attached to secondListView only when the list has none yet; later
               // folder opens reuse it.
               if (this.activity.secondListView.getAdapter() == null) {
                  this.activity.secondListView.setAdapter(this.activity.secondAdapter);
               }

               this.activity.refreshList();
               // secondItems and currentItems are set after the adapter refresh, each from its own
               // getChildren call.
               this.activity.secondItems = BookmarkActivity$BookmarkFolder.getChildren(folder);
               this.activity.currentItems = BookmarkActivity$BookmarkFolder.getChildren(folder);
            } else if (BookmarkActivity.isEditMode(this.activity)) {
               UserInfo.openEntry(this.activity, item.getUrl(), false, true, this.activity, 0);
            } else {
               this.activity.onStateChanged(item.getUrl(), false, true, 0, false);
            }
         }

      }
   }
}
