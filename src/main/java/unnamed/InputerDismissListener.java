/*
 * Dismiss callback of the input window's popup; the keyboard is hidden by the input field's window
 * token, with no flags.
 */
package unnamed;

import android.widget.PopupWindow;

import com.pellanex.xbrowser.ui.InputerWindow;

/**
 * Hides the soft keyboard when the input window closes.
 */
public class InputerDismissListener implements PopupWindow.OnDismissListener {
	final InputerWindow window;

	public InputerDismissListener(InputerWindow window) {
		this.window = window;
	}

	public void onDismiss() {
		InputerWindow.getInputMethodManager(window)
				.hideSoftInputFromWindow(InputerWindow.getInputField(window).getWindowToken(), 0);
	}
}
