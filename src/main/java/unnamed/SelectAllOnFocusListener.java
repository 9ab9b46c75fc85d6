/*
 * Focus listener that selects all of an EditText's text when the field gains focus, so typing
 * replaces the old value. The view must be an EditText, or the cast fails.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.pellanex.xbrowser.DownloadActivity;

public class SelectAllOnFocusListener implements View.OnFocusChangeListener {

	final DownloadActivity activity;
	
	public SelectAllOnFocusListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			EditText editText = (EditText) v;
			editText.selectAll();
		}
	}

}
