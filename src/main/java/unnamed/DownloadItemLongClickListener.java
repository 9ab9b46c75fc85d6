/*
 * Handles a long press on a download row while mode is not 2. It selects the item and shows the
 * shared request menu with the activity as callback, returning true to consume the press. In mode
 * 2 it returns false and does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.DownloadActivity.DownloadItem;
import com.pellanex.xbrowser.DownloadActivity.DownloadingItem;

public class DownloadItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final DownloadActivity activity;
	
	public DownloadItemLongClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if(activity.mode != 2) {

            // The selection has to be set before the menu opens, and the type check below reads it
            // back through getSelectedItem.
            DownloadActivity.setSelectedItem(activity, (DownloadItem) activity.currentItems.get(position));
        	int[] menuFlags = null;
        	// Downloading items get activeDownloadMenu, and all other items get inactiveDownloadMenu.
        	if (DownloadActivity.getSelectedItem(activity) instanceof DownloadingItem) {
        		menuFlags = MenuItemInfo.activeDownloadMenu;
        	} else {
        		menuFlags = MenuItemInfo.inactiveDownloadMenu;
        	}

        	BaseActivity.requestManager.show(activity, menuFlags, "", "", activity);
        	return true;
		}
		return false;
	}

}
