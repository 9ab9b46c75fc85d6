/*
 * Handles the file manager's two buttons. One steps the list up a directory and closes the
 * activity when already at the top. The other finishes with the selected path.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.FileManagerActivity;

public class FileManagerClickListener implements View.OnClickListener {
	final FileManagerActivity activity;
	
	public FileManagerClickListener(FileManagerActivity a){
		this.activity = a;
	}
	
	@Override
	public void onClick(View v) {
		if (v == FileManagerActivity.getCreateButton(activity)) {
			// A false result means there is no parent directory to move to, so the activity
			// closes.
			if (!FileManagerActivity.getFileList(activity).navigateUp())
				activity.finish();
		} else if (v == FileManagerActivity.getParentButton(activity)) {
			FileManagerActivity.callFinishWithSelectedPath(activity);
		}
	}
}
