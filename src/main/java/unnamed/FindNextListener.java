/*
 * Next-button handler for the find dialog. It reruns the search first, then moves to the next
 * match only if at least one match exists.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.ui.FindDialog;

public class FindNextListener implements android.view.View.OnClickListener {

	final FindDialog dialog;
	
	public FindNextListener(FindDialog findDialog) {
		dialog = findDialog;
	}

	@Override
	public void onClick(View v) {
		FindDialog.triggerSearch(dialog);
		if(FindDialog.getMatchCount(dialog) > 0) {
			FindDialog.triggerFindNext(dialog);
		}
	}

}
