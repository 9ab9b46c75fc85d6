/*
 * Handles taps on download rows while mode is not 2. For an in-progress item, states 1 and 2 call
 * cancelDownload, states 3 and 4 call pauseDownload, and other states do nothing. For a finished
 * item, the MIME type is worked out from the file extension. Audio goes to the app's music intent
 * and everything else to ACTION_VIEW, with a toast if no app can open it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.DownloadActivity.DownloadItem;
import com.pellanex.xbrowser.DownloadActivity.DownloadedItem;
import com.pellanex.xbrowser.DownloadActivity.DownloadingItem;

import java.io.File;

public class DownloadItemClickListener implements AdapterView.OnItemClickListener {

	final DownloadActivity activity;

	public DownloadItemClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (activity.mode == 2) {
			return ;
		}
		// The list view can report positions past the end of the item list; taps there are
		// ignored.
		if (position >= activity.currentItems.size()) {
			return ;
		}

		DownloadItem selectedItem = (DownloadItem) activity.currentItems.get(position);

		if (selectedItem instanceof DownloadingItem) {
			DownloadingItem downloadingItem = (DownloadingItem) selectedItem;
			switch (downloadingItem.getState()) {
				case 1:
					downloadingItem.cancelDownload();
					break;
				case 2:
					downloadingItem.cancelDownload();
					break;
				case 3:
					downloadingItem.pauseDownload();
					break;
				case 4:
					downloadingItem.pauseDownload();
					break;
				default:
					break;
			}
		} else {
			DownloadedItem downloadedItem = (DownloadedItem) selectedItem;
			File file = new File(downloadedItem.directory, downloadedItem.fileName);
			Uri fileUri = Uri.fromFile(file);
			// Lowercased because MimeTypeMap looks up lowercase extensions.
			String fileUrl = fileUri.toString().toLowerCase();
			String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
			// getFileExtensionFromUrl can return an empty string for some names. The fallback
			// takes the text after the last dot only if that dot comes after the last slash:
			// "/dl/song.mp3" gives "mp3", while "/dl.v2/readme" gives "".
			if (null == extension || 0 == extension.length()) {
				int sp = fileUrl.lastIndexOf('/');
				int ep = fileUrl.lastIndexOf('.');
				extension = ep > sp ? fileUrl.substring(ep + 1) : "";
			}
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// An unknown type becomes "", so the startsWith check cannot fail on null and the view
			// intent gets an empty type.
			String mimeType = (type == null ? "" : type.toLowerCase());
			if (mimeType.startsWith("audio")) {
				Intent musicIntent = new Intent("com.pellanex.xbrowser.music");
				String filePath = file.getAbsolutePath();
				musicIntent.putExtra("goMusicPath", filePath);
				BaseActivity.startActivitySafely(activity, musicIntent, activity.getString(R.string.downloaded_audio_open), "");
			} else {
				// A failed ACTION_VIEW start throws ActivityNotFoundException, which is caught and
				// shown as a toast instead of crashing.
				Intent openIntent = new Intent("android.intent.action.VIEW");
				openIntent.setDataAndType(fileUri, mimeType);
				try {
					activity.startActivity(openIntent);
				} catch (ActivityNotFoundException e) {
					Toast toast = Toast.makeText(activity, activity.getString(R.string.downloaded_no_viewer),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}

	}
}
