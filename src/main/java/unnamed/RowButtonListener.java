/*
 * Handles clicks on the two per-row buttons of the current bookmark list. It finds the visible row
 * whose BookmarkViewHolder2 owns the clicked view and turns that row's child index into a list
 * position. The icon button toggles the entry's marked flag, swaps its image and adjusts the
 * activity's progress count. The small icon stores the entry as linkItem and opens the editor.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkItem;

public class RowButtonListener implements View.OnClickListener {
   final BookmarkActivity activity;

   public RowButtonListener(BookmarkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      int rowCount = this.activity.currentListView.getChildCount();

      // Only the visible children are scanned; a clicked view that belongs to no visible row
      // changes nothing.
      for(int i = 0; i < rowCount; ++i) {
         View row = this.activity.currentListView.getChildAt(i);
         if (row.getTag() instanceof BookmarkViewHolder2) {
            BookmarkViewHolder2 holder = (BookmarkViewHolder2)row.getTag();
            if (holder.icon == view) {
               // Child index plus the first visible position gives the list position; child 2,
               // with row 10 at the top, is entry 12.
               this.activity.itemCount = i + this.activity.currentListView.getFirstVisiblePosition();
               BookmarkActivity$BookmarkItem selectedEntry = (BookmarkActivity$BookmarkItem)this.activity.currentItems.get(i + this.activity.currentListView.getFirstVisiblePosition());
               selectedEntry.marked = !selectedEntry.marked;
               if (selectedEntry.marked) {
                  holder.icon.setImageResource(2130837507);
               } else {
                  holder.icon.setImageResource(2130837506);
               }

               // addProgress gets +1 on marking and -1 on unmarking, so the count follows the
               // marked entries that DeleteSelectedListener later removes.
               this.activity.addProgress(selectedEntry.marked ? 1 : -1);
               return;
            }

            if (holder.smallIcon == view) {
               // itemCount is the position in currentItems, which refreshItemView reads back.
               this.activity.itemCount = i + this.activity.currentListView.getFirstVisiblePosition();
               this.activity.linkItem = (BookmarkActivity$BookmarkItem)this.activity.currentItems.get(i + this.activity.currentListView.getFirstVisiblePosition());
               BookmarkActivity.openEditor(this.activity);
               return;
            }
         }
      }

   }
}
