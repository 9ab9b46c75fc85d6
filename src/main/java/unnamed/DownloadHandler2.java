/*
 * Handles download status messages, chosen by msg.what, against one shared DownloadManager. Code 4
 * shows a toast whose string resource id comes from msg.arg1. Code 1 takes the finished
 * DownloadTask from msg.obj and moves it from activeTasks to completedTasks. It then notifies the
 * callback if one is set, asks the media scanner to index the file, and cancels or refreshes
 * notification 1000. Last, it opens DialogActivity for an .apk or shows a toast for any other
 * file, and starts queued downloads. Code 2 shows an error toast and also starts queued downloads.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pellanex.xbrowser.DialogActivity;
import com.pellanex.xbrowser.R;

import java.io.File;

class DownloadHandler2 extends Handler
{
  final DownloadManager downloader;

  DownloadHandler2(final DownloadManager pager)
  {
    this.downloader = pager;
  }

  @Override
  public void handleMessage(final Message msg)
  {
    switch (msg.what)
    {
      case 4:
        Toast.makeText(this.downloader.appContext, msg.arg1, 0).show();
        break;
      case 1:
        final DownloadTask task = (DownloadTask)msg.obj;
        // The finished task goes to the front of completedTasks, so the newest completion comes first.
        this.downloader.activeTasks.remove(task);
        this.downloader.completedTasks.add(0, task);
        if (this.downloader.callback != null)
          this.downloader.callback.onDownloadComplete(this.downloader, task);

        // The scan request covers the file at the task's directory plus its file name, so the
        // media scanner indexes the finished download.
        final Uri uri = Uri.fromFile(new File(task.getDirectory(), task.getFileName()));
        this.downloader.appContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        // Notification 1000 is cancelled once nothing is active; otherwise it is updated for the
        // remaining downloads.
        if (this.downloader.activeTasks.size() == 0)
        {
          if (this.downloader.notificationManager != null)
            this.downloader.notificationManager.cancel(1000);
        }
        else
          this.downloader.showNotification();


        // The extension test ignores case, so a name ending in .APK also opens DialogActivity,
        // with type 2 and the directory and name as extras.
        if (task.getFileName().toLowerCase().endsWith(".apk"))
        {
          final Intent intent = new Intent();
          intent.setFlags(268435456);
          intent.setClass(this.downloader.appContext, DialogActivity.class);
          intent.putExtra("type", 2);
          intent.putExtra("path", task.getDirectory());
          intent.putExtra("name", task.getFileName());
          this.downloader.appContext.startActivity(intent);
        }
        else
          Toast.makeText(this.downloader.appContext, R.string.download_finished, 0).show();

        this.downloader.startQueued();
        break;
      case 2:
        Toast.makeText(this.downloader.appContext, R.string.download_error, 0).show();
        this.downloader.startQueued();
        break;
      // Unlike code 2, code 3 does not call startQueued.
      case 3:
        Toast.makeText(this.downloader.appContext, R.string.download_queued, 0).show();
    }
  }
}
