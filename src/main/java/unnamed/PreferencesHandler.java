/*
 * Closes the settings progress dialog with the update-check-done message when the message id
 * equals GoPreferences.getUpdateMessage(). Any other message is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.GoPreferences;
import com.pellanex.xbrowser.R;

public class PreferencesHandler extends Handler {

	final GoPreferences preferences;

	public PreferencesHandler(GoPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == GoPreferences.getUpdateMessage()) {
			preferences.dismissProgressWithMessage(preferences
					.getString(R.string.update_check_done));
		}
	}
}
