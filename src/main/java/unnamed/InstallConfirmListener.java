/*
 * Handles the confirm dialog for installing a downloaded package. On the positive button it opens
 * the installer on the file named by the activity's "path" and "name" intent extras.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pellanex.xbrowser.DialogActivity;
import com.pellanex.xbrowser.ui.DialogHelper.OnDialogButtonClick;

import java.io.File;

public class InstallConfirmListener implements OnDialogButtonClick {
	
	final DialogActivity activity;
	
	public InstallConfirmListener(DialogActivity a) {
		this.activity = a;
	}

	@Override
	public void onButtonClick(int which, Object payload) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both values come from the extras of the Intent that started this dialog.
            String name = activity.getIntent().getStringExtra("name");
            String path = activity.getIntent().getStringExtra("path");
            i.setDataAndType(Uri.fromFile(new File(path, name)),
            		"application/vnd.android.package-archive");
            activity.startActivity(i);
		}
		// Runs for every button, including after the installer launch, so the dialog never stays
		// open.
		activity.finish();
	}

}
