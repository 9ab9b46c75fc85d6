/*
 * Handles download outcomes for the dialog screen. Code 7 carries the downloaded File and opens
 * the package installer on it. Code 8 reports failure with a localized text.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.DialogActivity;
import com.pellanex.xbrowser.R;

import java.io.File;

public class DialogMessageHandler extends Handler {
	final DialogActivity activity;
	public DialogMessageHandler(DialogActivity a) {
		this.activity = a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 7:
			activity.finishDownload((String)null);
			Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile((File)msg.obj),
            		"application/vnd.android.package-archive");
            activity.startActivity(i);
            break;
		case 8:
			activity.finishDownload(activity.getString(R.string.download_failed));
			
			break;
		}
		// Reached after every message, including unknown codes, so the dialog always closes once a
		// message arrives.
		activity.finish();
	}

}
