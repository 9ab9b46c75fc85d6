/*
 * On click, shows a progress with the update-checking text, then calls
 * GoApplication.requestProfile with true and the activity; this listener never dismisses the
 * progress.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.ImageViewActivity;
import com.pellanex.xbrowser.R;

public class SaveClickListener implements View.OnClickListener {

	final ImageViewActivity activity;

	public SaveClickListener(final ImageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.showProgress(null, this.activity
				.getString(R.string.update_checking));

		GoApplication.instance.requestProfile(true,
				this.activity);

	}

}
