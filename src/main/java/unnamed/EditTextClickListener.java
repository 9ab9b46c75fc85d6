/*
 * Routes the edit screen's button clicks. OK validates and saves, then returns the result intent
 * only if one was produced. The path field opens the file manager for picking a location. Cancel
 * closes the activity without setting a result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pellanex.xbrowser.EditTextActivity;
import com.pellanex.xbrowser.FileManagerActivity;
import com.pellanex.xbrowser.R;

public class EditTextClickListener implements View.OnClickListener {

	final EditTextActivity activity;
	public EditTextClickListener(EditTextActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
				switch(v.getId()) {
		case R.id.ok_button:
			EditTextActivity.callValidateAndSave(activity);
			// validation leaves the result intent null when nothing should be returned, and the
			// activity then stays open.
			if(EditTextActivity.getResultIntent(activity) != null) {
				activity.setResult(Activity.RESULT_OK, EditTextActivity.getResultIntent(activity));
				activity.finish();
			}
			break;
		case R.id.et4:
			// The shared result-intent slot is reused for the launch intent, so whatever it held
			// before is replaced.
			EditTextActivity.setResultIntent(activity, new Intent());
			EditTextActivity.getResultIntent(activity).setClass(activity, FileManagerActivity.class);
			// The fourth field's current text becomes the file manager's starting path. Op 0 and
			// request code 1 identify this pick when the result comes back.
			EditTextActivity.getResultIntent(activity).putExtra("com.pellanex.xbrowser.FileManagerActivity.initpath", EditTextActivity.getFieldViews(activity)[3].getText());
			EditTextActivity.getResultIntent(activity).putExtra("com.pellanex.xbrowser.FileManagerActivity.op", 0);
			activity.startActivityForResult(EditTextActivity.getResultIntent(activity), 1);
			break;
		case R.id.cancel_button:
			activity.finish();
			break;
		default:
			break;
		}
	}
}
