package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.BookmarkActivity;

public class BookmarkLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final BookmarkActivity activity;

	public BookmarkLongClickListener(BookmarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Mode 2 ignores long presses. Row 0 is also skipped, but selectedPosition is still
		// updated first.
		if (activity.mode != 2) {
			activity.selectedPosition = position;
			if (activity.selectedPosition == 0) {
				return false;
			}

			activity.selectedItem = (BookmarkActivity.BookmarkItem) (activity.currentItems
					.get(position));
			// Folders are tested first, so they get the folder menu rather than a bookmark menu.
			if (activity.selectedItem instanceof BookmarkActivity.BookmarkFolder) {
				BaseActivity.requestManager.show(activity,
						MenuItemInfo.folderMenu, "", "", activity);
			} else if (activity.selectedItem instanceof BookmarkActivity.BookmarkItem) {
				if (BookmarkActivity.isEditMode(activity)) {
					if (BookmarkActivity.isReservedItem(activity,
							(BookmarkActivity.BookmarkItem) activity.selectedItem)) {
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
		}
		// Returns false on every path, so the long press is never reported as consumed.
		return false;
	}
}
