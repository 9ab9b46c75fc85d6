/*
 * Handles taps in an InputerWindow's suggestion list, taking the row text from the window's
 * filtered list by position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pellanex.xbrowser.ui.InputerWindow;

/**
 * A suggestion row: a completion ending in "." (such as "www.") goes into the field for more
 * typing; any other row is opened.
 */
public class SuggestionClickListener implements AdapterView.OnItemClickListener {
	final InputerWindow window;

	public SuggestionClickListener(InputerWindow window) {
		this.window = window;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A position past the end of the filtered list does nothing.
		if (position >= InputerWindow.getFilteredList(window).size())
			return;
		String text = (String) InputerWindow.getFilteredList(window).get(position);
		if (text.endsWith(".")) {
			EditText field = InputerWindow.getInputField(window);
			field.setText(text);
			// The cursor goes to the end so that typing continues after the completion.
			field.setSelection(text.length());
		} else {
			InputerClickListener.submit(window, text);
		}
	}
}
