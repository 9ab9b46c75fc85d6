/*
 * Reacts to file list events in the file manager. Selecting a file asks the user, through a
 * ConfirmDeleteListener, to confirm it as the storage location. Each path change relabels the
 * action text and shows the current path.
 */
package unnamed;

import com.pellanex.xbrowser.FileManagerActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.DialogHelper;
import com.pellanex.xbrowser.ui.FileListView.OnFileSelectListener;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;

public class FileSelectHandler implements OnFileSelectListener {
	final FileManagerActivity activity;
	public FileSelectHandler(FileManagerActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onFileSelected(File file) {
		DialogHelper.showConfirmDialog(activity, 
				activity.getString(R.string.set_storage_title), 
				activity.getString(R.string.choose_storage_confirm, file.getAbsolutePath()),
				android.R.string.ok,
				new ConfirmDeleteListener(this)
		);
	}
	@Override
	public void onPathChanged(String newPath) {
		// At the external storage root the action reads as create directory; anywhere else it
		// reads as create file.
		if (newPath.equals(UserInfo.externalStorageDir))
			FileManagerActivity.getActionTextView(activity).setText(R.string.create_directory);
		else
			FileManagerActivity.getActionTextView(activity).setText(R.string.create_file);
		// Shows the prefix text followed by the list's current path, which is read from the list
		// rather than taken from newPath.
		FileManagerActivity.getPathView(activity).setText(activity.getString(R.string.sdcard_open_path)+FileManagerActivity.getFileList(activity).getCurrentPath());
	}

}
