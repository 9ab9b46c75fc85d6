/*
 * Touch listener on the suggestion popup that feeds every event to the input's gesture detector.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.pellanex.xbrowser.ui.SuggestionEditText;

/**
 * Passes the touches on the suggestion popup to the input's gesture detector, whose
 * SuggestionTapListener picks the tapped row; the popup still handles them too.
 */
public class PopupTouchInterceptor implements View.OnTouchListener {
	final SuggestionEditText editText;

	public PopupTouchInterceptor(SuggestionEditText editText) {
		this.editText = editText;
	}

	public boolean onTouch(View v, MotionEvent event) {
		SuggestionEditText.gestureDetectorOf(editText).onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the popup's own handling still runs.
		return false;
	}
}
