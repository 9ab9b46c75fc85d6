/*
 * Pairs an InputerWindow, fixed at construction, with a settable TextView.
 */
package unnamed;

import android.widget.TextView;

import com.pellanex.xbrowser.ui.InputerWindow;

public class WindowHolder {

	final InputerWindow window;
	TextView textView;

	WindowHolder(InputerWindow mFoldMenu2) {
		this.window = mFoldMenu2;
	}
}
