/*
 * Dialog button handler built with a context and a fallback URL. A positive click sends that URL
 * as a VIEW intent aimed explicitly at the browser's own activity, so no other app is offered it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.ui.DialogHelper;

/**
 * When no app answers an intent, the positive button opens the fallback page in the browser.
 */
public class FallbackContentListener implements DialogHelper.OnDialogButtonClick {
	final Context context;
	final String url;

	public FallbackContentListener(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void onButtonClick(int which, Object dialog) {
		// Any other button, or a null url, starts nothing.
		if (which == DialogInterface.BUTTON_POSITIVE && url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setClass(context, GoBrowser.class);
			// The flag lets the start work from any Context, including a non-activity one, which
			// would otherwise reject it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
