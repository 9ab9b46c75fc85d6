/*
 * Focus listener on the input field: gaining focus shows the keyboard for that view, losing it
 * hides the keyboard by the view's window token, both through the window's input method manager.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.ui.InputerWindow;

/**
 * The soft keyboard follows the input field's focus.
 */
public class InputerFocusListener implements View.OnFocusChangeListener {
	final InputerWindow window;

	public InputerFocusListener(InputerWindow window) {
		this.window = window;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			InputerWindow.getInputMethodManager(window).showSoftInput(v, 0);
		else
			InputerWindow.getInputMethodManager(window).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
