/*
 * Dialog button handler that removes every marked bookmark from the folder of the current page.
 * Only button -1 acts. Page 0 uses BrowserDatabase.rootFolder and other pages use the activity's
 * current folder. In edit mode, each removed entry's shortcut record is also blanked and saved
 * through updateShortcut; otherwise removeItem is called with true. Both adapters are then
 * notified and resetProgress is called.
 */
package unnamed;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkItem;
import com.pellanex.xbrowser.ui.DialogHelper;

public class DeleteSelectedListener implements DialogHelper.OnDialogButtonClick {
   final BookmarkActivity activity;

   public DeleteSelectedListener(BookmarkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onButtonClick(int which, Object data) {
      if (which == -1) {
         BookmarkActivity$BookmarkFolder folder;
         if (this.activity.getCurrentPage() == 0) {
            folder = BrowserDatabase.rootFolder;
         } else {
            folder = BookmarkActivity.getCurrentFolder(this.activity);
         }

         // A null current folder skips removal, the adapter refresh and resetProgress.
         if (folder != null) {
            BookmarkActivity$BookmarkItem selectedItem;
            BookmarkRecord bookmark;
            if (BookmarkActivity.isEditMode(this.activity)) {
               // The loop runs from the last index down to 1, so removing an entry does not shift
               // entries still to be visited, and index 0 is never removed; with 4 items it checks
               // indexes 3, 2 and 1.
               for(int i = folder.getItemCount() - 1; i > 0; --i) {
                  selectedItem = folder.getItem(i);
                  if (selectedItem.marked) {
                     folder.removeItem(selectedItem, false);
                     // The item's slot indexes BrowserDatabase.shortcuts; that record is blanked,
                     // given status 2 and checked, and dataChanged is raised before updateShortcut
                     // stores it.
                     bookmark = BrowserDatabase.shortcuts[selectedItem.slot];
                     bookmark.title = "";
                     bookmark.url = "";
                     bookmark.status = 2;
                     bookmark.checked = true;
                     BookmarkRecord.dataChanged = true;
                     BrowserDatabase.getInstance().updateShortcut(bookmark);
                  }
               }
            } else {
               for(int i = folder.getItemCount() - 1; i > 0; --i) {
                  selectedItem = folder.getItem(i);
                  if (selectedItem.marked) {
                     folder.removeItem(selectedItem, true);
                  }
               }
            }

            this.activity.firstAdapter.notifyDataSetChanged();
            this.activity.secondAdapter.notifyDataSetChanged();
            this.activity.resetProgress();
         }
      }

   }
}
