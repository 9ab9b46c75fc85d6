/*
 * Couples the category spinner to the URL input field. The first entry unlocks the field for
 * typing an address. Every later entry writes the matching category name into the field and locks
 * it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.pellanex.xbrowser.EditTextActivity;

public class EditTextItemSelectListener implements AdapterView.OnItemSelectedListener {
	final EditTextActivity activity;
	
	public EditTextItemSelectListener(EditTextActivity activity)
	{
		this.activity = activity;
	}

	public void onItemSelected(AdapterView parent, View cview, int position, long id)
	{
		if(position == 0) {
			EditTextActivity.getInputField(activity).setEnabled(true);
			EditTextActivity.getInputField(activity).setFocusable(true);
			EditTextActivity.getInputField(activity).setFocusableInTouchMode(true);
			EditTextActivity.getInputField(activity).requestFocus();
			EditTextActivity.getInputField(activity).setText(EditTextActivity.getInitialUrl(activity) == null ? "http://" : EditTextActivity.getInitialUrl(activity));
			((EditText) EditTextActivity.getInputField(activity)).selectAll();
			EditTextActivity.getInputMethodManager(activity).showSoftInput(EditTextActivity.getInputField(activity), 0);
		}
		else {
			// The spinner has one extra leading entry, so position 3 reads categoryNames[2].
			EditTextActivity.getInputField(activity).setText(BrowserDatabase.categoryNames[position - 1]);
			EditTextActivity.getInputField(activity).setEnabled(false);
			EditTextActivity.getInputField(activity).setFocusable(false);
			// Focus moves to the confirm button because the locked field can no longer hold it.
			EditTextActivity.getConfirmButton(activity).requestFocus();
		}
	}

	/**
	 * The field keeps its last state when the selection is cleared.
	 */
	public void onNothingSelected(AdapterView parent)
	{
	}
}
