/*
 * Only afterTextChanged does work. It rebuilds the window's shared filtered list in place, adding
 * history matches and then domain completions, and notifies the adapter that shows that same list.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pellanex.xbrowser.ui.InputerWindow;

import java.util.ArrayList;

/**
 * Refills the suggestion rows as the text changes: history URLs holding the text, then the
 * domain completions. The clean button shows only while there is text.
 */
public class InputerTextWatcher implements TextWatcher {
	final InputerWindow window;

	public InputerTextWatcher(InputerWindow window) {
		this.window = window;
	}

	public void afterTextChanged(Editable s) {
		String text = s.toString();
		ArrayList list = InputerWindow.getFilteredList(window);
		// Cleared first, so each change replaces the suggestions rather than adding to them; an
		// empty text still rebuilds them.
		list.clear();
		window.collectSuggestions(text, list);
		InputerWindow.buildDomainSuggestions(text, true, list);
		InputerWindow.getAdapter(window).notifyDataSetChanged();
		InputerWindow.getClearButton(window).setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
