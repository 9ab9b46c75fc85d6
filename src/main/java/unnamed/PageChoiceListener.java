/*
 * Stores the clicked dialog position in the manager's selectedIndex, which PageLoadClickListener
 * later applies as a selection.
 */
package unnamed;

import android.content.DialogInterface;

import com.alnora.gobrowser.webpage.PageManager;

public class PageChoiceListener implements DialogInterface.OnClickListener {
	
	final PageManager manager;

	public PageChoiceListener(PageManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.selectedIndex = which;
	}
}
