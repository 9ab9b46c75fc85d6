/*
 * Item click handler that looks up the tapped File by position in the view's file list and
 * branches on it: the parent entry, a directory or a plain file. For a directory the current path
 * is updated before it is loaded. The listener, when set, is told only after the view has changed.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.ui.FileListView;

import java.io.File;

/**
 * Row taps of a FileListView: ".." goes up one level, a directory is entered, a file is selected
 * and handed to the OnFileSelectListener.
 */
public class FileListItemClickListener implements AdapterView.OnItemClickListener {
	final FileListView view;

	public FileListItemClickListener(FileListView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The position indexes the same list the rows show; the cast assumes that list holds only
		// File objects.
		File file = (File) FileListView.getFiles(view).get(position);
		FileListView.OnFileSelectListener listener = FileListView.getOnFileSelectListener(view);
		// Checked before isDirectory, so an entry named ".." always goes up rather than being
		// entered.
		if (file.getName().equals("..")) {
			view.navigateUp();
		} else if (file.isDirectory()) {
			// setCurrentPath returns the path that is then loaded and reported, so both use the
			// same value.
			String path = FileListView.setCurrentPath(view, file.getAbsolutePath());
			FileListView.loadPath(view, path);
			if (listener != null)
				listener.onPathChanged(path);
		} else {
			FileListView.setSelectedPath(view, file.getAbsolutePath());
			if (listener != null)
				listener.onFileSelected(file);
		}
	}
}
