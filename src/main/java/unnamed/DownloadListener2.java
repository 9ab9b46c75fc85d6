/*
 * Bridges download callbacks to the DialogActivity handler. A finished download is resolved to its
 * file from the request's directory and name and sent as code 7. A progress callback sends an
 * empty code 8, and a failure posts nothing.
 */
package unnamed;

import android.os.Message;

import com.pellanex.xbrowser.DialogActivity;

import java.io.File;

class DownloadListener2 implements RequestListener {
	final DownloadTask2 outer;
	DownloadListener2(DownloadTask2 outer) {
		this.outer = outer;
	}

	@Override
	public void onRequestDone(DownloadTask request) {
		File f = new File(request.getDirectory(), request.getFileName());
		// The File travels in obj, and the handler casts it back to File.
		Message message = Message.obtain();
		message.what = 7;
		message.obj = f;
		DialogActivity.getHandler(outer.activity).sendMessage(message);
	}
	
	@Override
	public void onRequestFailed(DownloadTask request) {
		
	}

	@Override
	public void onRequestProgress(DownloadTask request, int increment) {
		DialogActivity.getHandler(outer.activity).sendEmptyMessage(8);
	}
}
