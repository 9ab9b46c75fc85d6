/*
 * Handles the confirm button of a delete dialog. It collects the text of every visible field in
 * on-screen order and deletes the file named by the first entry inside the directory named by the
 * second. It then returns both the collected list and the file's URI to the caller before closing
 * the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pellanex.xbrowser.EditTextActivity;
import com.pellanex.xbrowser.ui.DialogHelper;

import java.io.File;
import java.util.ArrayList;

public class DeleteFileDialogListener implements DialogHelper.OnDialogButtonClick {
	final EditTextActivity activity;
	
	public DeleteFileDialogListener(EditTextActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onButtonClick(int bt, Object data)
	{
		// Any other button, such as negative or neutral, does nothing, and the dialog simply
		// closes.
		if(bt == AlertDialog.BUTTON_POSITIVE){
			ArrayList<String> result = new ArrayList<String>();
			for(int i = 0; i < EditTextActivity.getFieldViews(activity).length; i++)
				if(EditTextActivity.getFieldViews(activity)[i].getVisibility() == View.VISIBLE)
					result.add(EditTextActivity.getFieldViews(activity)[i].getText().toString());
			EditTextActivity.setResultIntent(activity, new Intent());
			EditTextActivity.getResultIntent(activity).putExtra("edit", result);
			// Index 0 is the file name and index 1 the parent directory, so fewer than two visible
			// fields makes get throw IndexOutOfBoundsException before anything is deleted.
			File file = new File(result.get(1), result.get(0));
			file.delete();
			// The URI is set whether or not delete returned true.
			EditTextActivity.getResultIntent(activity).setData(Uri.fromFile(file));
			activity.setResult(Activity.RESULT_OK, EditTextActivity.getResultIntent(activity));
			activity.finish();
		}
	}
}
