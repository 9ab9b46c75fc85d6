/*
 * Runs when the suggestion popup closes and puts the field back into page mode. It shows the page
 * title, or empty text when there is none, and leaves search mode. It sets mode 2 when a page URL
 * exists and mode 3 otherwise. It then hides the soft keyboard, but only if the input method is
 * active.
 */
package unnamed;

import android.widget.PopupWindow;

import com.pellanex.xbrowser.ui.SuggestionEditText;

public class SuggestionDismissListener implements PopupWindow.OnDismissListener {
    final SuggestionEditText editText;

    public SuggestionDismissListener(SuggestionEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onDismiss() {
        if (SuggestionEditText.pageTitleOf(this.editText) != null) {
            this.editText.setText(SuggestionEditText.pageTitleOf(this.editText));
        } else {
            this.editText.setText("");
        }

        SuggestionEditText.dispatchSearchActive(this.editText, false);
        // Example: a loaded page with a non-empty URL gets mode 2, while a null or empty URL gets
        // mode 3.
        this.editText.setMode(SuggestionEditText.pageUrlOf(this.editText) != null && SuggestionEditText.pageUrlOf(this.editText).length() != 0 ? 2 : 3, true);
        if (SuggestionEditText.inputMethodManagerOf(this.editText).isActive()) {
            SuggestionEditText.inputMethodManagerOf(this.editText).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        }
    }
}
