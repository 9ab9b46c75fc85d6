/*
 * Handler whose only message, 1, asks the input method manager to show the keyboard for the input
 * field; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.ui.InputerWindow;

/**
 * Message 1, sent 500 ms after the input window shows, opens the soft keyboard on its field.
 */
public class InputerHandler extends Handler {
	final InputerWindow window;

	public InputerHandler(InputerWindow window) {
		this.window = window;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1)
			InputerWindow.getInputMethodManager(window).showSoftInput(InputerWindow.getInputField(window), 0);
	}
}
