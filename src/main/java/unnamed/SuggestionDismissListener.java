package unnamed;

import android.widget.PopupWindow;

import com.pellanex.xbrowser.ui.SuggestionEditText;

/**
 * When the suggestion popup closes, puts the page title back into the field, or clears it when
 * there is none.
 */
public class SuggestionDismissListener implements PopupWindow.OnDismissListener {
    final SuggestionEditText editText;

    public SuggestionDismissListener(SuggestionEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onDismiss() {
        if (SuggestionEditText.getTitleOf(this.editText) != null) {
            this.editText.setText(SuggestionEditText.getTitleOf(this.editText));
        } else {
            this.editText.setText("");
        }

        SuggestionEditText.dispatchDropdownVisible(this.editText, false);
        // Mode 2 when a url is loaded, otherwise mode 3.
        this.editText.setMode(SuggestionEditText.getUrlOf(this.editText) != null && SuggestionEditText.getUrlOf(this.editText).length() != 0 ? 2 : 3, true);
        if (SuggestionEditText.getInputMethodManager(this.editText).isActive()) {
            SuggestionEditText.getInputMethodManager(this.editText).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        }
    }
}
