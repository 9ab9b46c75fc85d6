/*
 * Selects all of an EditText's text whenever it gains focus, so typing replaces it; a non-EditText
 * view would fail the cast.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.pellanex.xbrowser.EditTextActivity;

public class SelectAllOnFocusListener2 implements View.OnFocusChangeListener {
	final EditTextActivity activity;
	
	public SelectAllOnFocusListener2(EditTextActivity activity)
	{
		this.activity = activity;
	}

	public void onFocusChange(View v, boolean hasFocus)
	{
		if(hasFocus) ((EditText) v).selectAll();
	}
}
