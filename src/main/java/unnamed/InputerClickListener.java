/*
 * The clean button is recognised by identity; every other view using this listener submits the
 * current text. submit is static so that InputerKeyListener can reuse it.
 */
package unnamed;

import android.view.View;

import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.ui.InputerWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The input window's buttons: the small clean button empties the field, the icons submit it. In
 * URL mode (2) a text with a dot and no space opens as an address; any other text is searched
 * with the search link of the chosen icon state, on the server UserInfo.searchHost.
 */
public class InputerClickListener implements View.OnClickListener {
	final InputerWindow window;

	public InputerClickListener(InputerWindow window) {
		this.window = window;
	}

	public void onClick(View v) {
		if (v == InputerWindow.getClearButton(window)) {
			InputerWindow.getInputField(window).setText("");
		} else {
			submit(window, InputerWindow.getInputField(window).getText().toString());
		}
	}

	static void submit(InputerWindow window, String text) {
		text = text.trim();
		// Whitespace-only input does nothing and leaves the window open.
		if (text.length() == 0)
			return;
		String url = text;
		// Example: in mode 2, "example.com" has a dot and no space, so it opens as typed, while "a
		// b.c" has a space and is searched. In any other mode every text is searched.
		boolean isSearch = InputerWindow.getMode(window) != 2 || text.indexOf('.') == -1 || text.indexOf(' ') != -1;
		if (isSearch) {
			try {
				// The icon state indexes the ad link array, and the text is URL-encoded as UTF-8,
				// so a space becomes "+".
				url = "http://" + UserInfo.searchHost + InputerWindow.getAdLinks()[InputerWindow.getIconState(window)] + URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, so this branch is not reached in practice; if it
				// were, nothing would be submitted and the window would stay open.
				return;
			}
		}
		InputerWindow.getPopupWindow(window).dismiss();
		// Opened as the home screen's links open: in the current window, which is then shown.
		InputerWindow.getActionListener(window).onAction(url, false, true);
	}
}
