/*
 * Handles single taps on a SuggestionEditText's suggestion list by mapping the tap's height to a
 * row and acting on that row.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellanex.xbrowser.AListTest$BaseItem;
import com.pellanex.xbrowser.ui.SuggestionEditText;
import com.alnora.gobrowser.webpage.UserInfo;

public class SuggestionTapListener extends GestureDetector.SimpleOnGestureListener {
	
	final SuggestionEditText editText;

	public SuggestionTapListener(SuggestionEditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {						
		int ypos = (int)e.getY();
		// Only y picks the row because x is fixed at 0. A miss gives a negative position, which
		// the range check rejects.
		int index = SuggestionEditText.suggestionListOf(editText).pointToPosition(0, ypos);
		if(index >= 0 && index < SuggestionEditText.suggestionAdapterOf(editText).getCount()) {
			String picked = editText.getText().toString();
			// The last row runs a search with the configured engine only when text exists. With
			// empty text it is handled like any other row, and its item's url or string is copied
			// in.
			if(picked != null && picked.length() > 0 && index == SuggestionEditText.suggestionAdapterOf(editText).getCount() - 1) {
				if(SuggestionEditText.suggestionPopupOf(editText).isShowing()) {
					SuggestionEditText.suggestionPopupOf(editText).dismiss();
				}
				SuggestionEditText.dispatchSearch(editText, UserInfo.searchEngine, picked);
			} else {
				Object obj = SuggestionEditText.getSuggestionItems().get(index);
				if(obj instanceof AListTest$BaseItem) {
					editText.setText(((AListTest$BaseItem)obj).url);
				} else {
					editText.setText(obj.toString());
				}
				editText.setSelection(editText.getText().length());
			}
		}
		return super.onSingleTapUp(e); 		
	}
}
