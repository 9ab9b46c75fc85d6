/*
 * Chooses which context menu a long press on a bookmark row shows. It stores the row position in
 * the activity's itemCount and the entry in linkItem. It then asks BaseActivity.requestManager to
 * show one of the MenuItemInfo arrays: folderMenu, reservedItemMenu, editModeBookmarkMenu or
 * bookmarkMenu.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkItem;

public class BookmarkLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final BookmarkActivity activity;

	public BookmarkLongClickListener(BookmarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Mode 2 ignores long presses. Row 0 is also skipped, but itemCount is still
		// updated first.
		if (activity.mode != 2) {
			activity.itemCount = position;
			if (activity.itemCount == 0) {
				return false;
			}

			activity.linkItem = (BookmarkActivity$BookmarkItem) (activity.currentItems
					.get(position));
			// Folders get folderMenu whatever the edit mode is.
			if (activity.linkItem instanceof BookmarkActivity$BookmarkFolder) {
				BaseActivity.requestManager.show(activity,
						MenuItemInfo.folderMenu, "", "", activity);
			} else if (activity.linkItem instanceof BookmarkActivity$BookmarkItem) {
				// In edit mode, entries that isReservedItem accepts get reservedItemMenu and all
				// other entries get editModeBookmarkMenu; outside edit mode every bookmark gets
				// bookmarkMenu.
				if (BookmarkActivity.isEditMode(activity)) {
					if (BookmarkActivity.isReservedItem(activity,
							(BookmarkActivity$BookmarkItem) activity.linkItem)) {
						BaseActivity.requestManager.show(activity,
								MenuItemInfo.reservedItemMenu, "", "", activity);
					} else {
						BaseActivity.requestManager.show(activity,
								MenuItemInfo.editModeBookmarkMenu, "", "", activity);
					}
				} else {
					BaseActivity.requestManager.show(activity,
							MenuItemInfo.bookmarkMenu, "", "", activity);
				}
			}
			// Returning true tells the list that the long press was consumed.
			return true;
		}
		// Returns false in mode 2 and for row 0, so the long press is not reported as consumed there.
		return false;
	}
}
