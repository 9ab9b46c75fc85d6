/*
 * Handles the two buttons of a DialogHelper dialog using the index and text captured at
 * construction. The dialog is dismissed first. Button 0 then passes the index and text to
 * confirmAction, and button 1 deactivates the activity. Any other button number only dismisses the
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.ui.DialogHelper;

public class DialogButtonListener implements DialogHelper.OnDialogButtonClick {

    final BrowserManager manager;
    final int index;
    final String text;

    public DialogButtonListener(BrowserManager manager, int i, String s) {
        this.manager = manager;
        index = i;
        text = s;
    }

    @Override
    public void onButtonClick(int which, Object dialog) {
        // The dialog object must be an AlertDialog, or this cast throws.
        final AlertDialog d = (AlertDialog) dialog;
        d.dismiss();
        switch (which) {
            case 0: {
                BrowserManager.getActivity().confirmAction(index, text);
                break;
            }
            case 1: {
                BrowserManager.getActivity().deactivate();
                break;
            }
        }
    }
}
