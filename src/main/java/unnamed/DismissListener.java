/*
 * Closes the owning DialogActivity whichever button was pressed, ignoring the button index and the
 * payload.
 */
package unnamed;

import com.pellanex.xbrowser.DialogActivity;
import com.pellanex.xbrowser.ui.DialogHelper.OnDialogButtonClick;

public class DismissListener implements OnDialogButtonClick {
	final DialogActivity activity;
	public DismissListener(DialogActivity a) {
		this.activity = a;
	}

	@Override
	public void onButtonClick(int which, Object payload) {
		activity.finish();
	}

}
