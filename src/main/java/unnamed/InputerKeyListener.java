/*
 * Key listener attached to the input field.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.pellanex.xbrowser.ui.InputerWindow;

/**
 * Enter submits the input field.
 */
public class InputerKeyListener implements View.OnKeyListener {
	final InputerWindow window;

	public InputerKeyListener(InputerWindow window) {
		this.window = window;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Other keys return false, so the field still handles them.
		if (keyCode != KeyEvent.KEYCODE_ENTER)
			return false;
		// Enter is consumed on both down and up but submits only on up, so one press submits once.
		if (event.getAction() == KeyEvent.ACTION_UP)
			InputerClickListener.submit(window, InputerWindow.getInputField(window).getText().toString());
		return true;
	}
}
