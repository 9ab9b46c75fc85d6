/*
 * On a dialog click, reads the texts of the three views returned by getMoveButton, getCopyButton
 * and getFolderLabel. It starts a sync task with the first two texts. When the folder row is
 * visible (0 is View.VISIBLE), the second and third texts must match; if they don't,
 * sync_password_mismatch is shown and nothing starts. The boolean passed to startSyncTask records
 * whether that row was visible.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.UiUtils;

public class SaveBookmarkListener implements DialogInterface.OnClickListener {
   final BookmarkActivity activity;

   public SaveBookmarkListener(BookmarkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String moveText = BookmarkActivity.getMoveButton(this.activity).getText().toString();
      String copyText = BookmarkActivity.getCopyButton(this.activity).getText().toString();
      String folderLabel = BookmarkActivity.getFolderLabel(this.activity).getText().toString();
      if (BookmarkActivity.getFolderRow(this.activity).getVisibility() == 0) {
         if (!copyText.equals(folderLabel)) {
            UiUtils.showMessage(this.activity, R.string.sync_password_mismatch);
         } else {
            // The texts are read again from the views; they are the same strings held in moveText
            // and copyText.
            this.activity.startSyncTask(BookmarkActivity.getMoveButton(this.activity).getText().toString(), BookmarkActivity.getCopyButton(this.activity).getText().toString(), true);
         }
      } else {
         this.activity.startSyncTask(BookmarkActivity.getMoveButton(this.activity).getText().toString(), BookmarkActivity.getCopyButton(this.activity).getText().toString(), false);
      }

   }
}
