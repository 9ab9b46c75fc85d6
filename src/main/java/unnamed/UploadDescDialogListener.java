/*
 * Passes a dialog's positive button to BrowserHandler as an empty message; other buttons send
 * nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.pellanex.xbrowser.ui.DialogHelper;

/**
 * The "what's new" dialog after an upgrade: its positive button opens help (message 10).
 */
public class UploadDescDialogListener implements DialogHelper.OnDialogButtonClick {
	final BrowserHandler handler;

	public UploadDescDialogListener(BrowserHandler handler) {
		this.handler = handler;
	}

	public void onButtonClick(int which, Object dialog) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			handler.sendEmptyMessage(10);
	}
}
