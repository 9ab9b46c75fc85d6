/*
 * A handler that keeps asking the input method to show the soft keyboard for the suggestion field.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.ui.SuggestionEditText;

public class SuggestionShowKeyboardHandler extends Handler {
    final SuggestionEditText editText;

    public SuggestionShowKeyboardHandler(SuggestionEditText editText) {
        this.editText = editText;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // retry until the soft keyboard is shown
                if (!SuggestionEditText.inputMethodManagerOf(this.editText).showSoftInput(this.editText, 0)) {
                    SuggestionEditText.handlerOf(this.editText).sendEmptyMessageDelayed(1, 50L);
                }
            default:
        }
    }
}
