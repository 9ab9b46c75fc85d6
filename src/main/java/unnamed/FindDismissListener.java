/*
 * Click listener that dismisses the find dialog given at construction.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.ui.FindDialog;

public class FindDismissListener implements android.view.View.OnClickListener {

	final FindDialog dialog;

	public FindDismissListener(FindDialog findDialog) {
		dialog = findDialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
