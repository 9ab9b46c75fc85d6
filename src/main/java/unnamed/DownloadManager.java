/*
 * Tracks the app's downloads through one static instance. init loads saved rows into the active
 * and completed lists. download checks a URL and then either queues a task or parks it until a
 * location is chosen, and removeTask, cancelTask and pauseTask change the lists later. Running
 * tasks report through the RequestListener callbacks, which forward events to the handler as
 * messages. The number of tasks in state 1 is capped by UserInfo.downloadSetting.taskCount, and
 * init must run first because appContext is used when the notification is shown.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.GoApplication;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.R;

import java.io.File;
import java.util.Vector;

/**
 * Process-wide singleton holding active and completed downloads. It restores them from
 * BrowserDatabase and keeps one notification (id 1000) for the active list. The newest active task
 * is at index 0.
 */
public class DownloadManager implements RequestListener {
	public static DownloadManager instance = new DownloadManager();
	/**
	 * Unfinished tasks; startQueued scans this list from the end, so index order decides which
	 * queued task starts next.
	 */
	Vector activeTasks = new Vector();
	/**
	 * Finished tasks loaded by init; isTaskPresent and removeTask also search them.
	 */
	Vector completedTasks = new Vector();
	Context appContext;
	NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;

	/**
	 * Receives what 4 with a string resource id in arg1, what 1 with the finished task in obj, and
	 * what 2 for progress.
	 */
	private Handler handler = new DownloadHandler2(this);
	/**
	 * Optional; addTask tells it about each added task.
	 */
	TransferListener callback;
	private BrowserActionInterface actionInterface;
	/**
	 * Last location chosen through download(String, String); once set, it is offered instead of
	 * the default path.
	 */
	private String pendingUrl;
	private String pendingReferer;
	private DownloadTask pendingTask;

	private DownloadManager() {
	}

	/**
	 * The task is added before the notification, so the shown count already includes it. It starts
	 * at once only while fewer than taskCount tasks are in state 1; otherwise it waits for
	 * startQueued.
	 */
	private void addTask(DownloadTask task, boolean showMsg) {
		this.activeTasks.add(0, task);
		task.prepare();
		if (this.callback != null)
			this.callback.onTaskAdded(this, task);
		this.showNotification();

		if (showMsg) {
			Message message = Message.obtain();
			message.what = 4;
			message.arg1 = R.string.download_added;
			this.handler.sendMessage(message);
		}

		// The check runs after the task is added. Example: with taskCount 2 and 2 tasks running,
		// the new task waits for startQueued.
		if (this.countRunning() < UserInfo.downloadSetting.taskCount)
			task.start(this);
	}

	/**
	 * Uses exact URL equality across both lists, so a finished download blocks a repeat of the
	 * same URL until it is removed.
	 */
	private boolean isTaskPresent(String url) {
		for (int i = this.activeTasks.size() - 1; i >= 0; --i) {
			if (((DownloadTask) this.activeTasks.get(i)).getUrl().equals(url))
				return true;// already in list
		}
		for (int i = 0; i < this.completedTasks.size(); ++i) {
			if (((DownloadTask) this.completedTasks.get(i)).getUrl().equals(url))
				return true;// already in list
		}

		return false;
	}

	/**
	 * Initialization errors are only printed, and the task is returned either way.
	 */
	private DownloadTask createTask(Context context, String url,
			String disp, String mime, String a) {
		DownloadTask task = new DownloadTask(context, url, disp,
				mime, a);
		try {
			task.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * Built once and reused, so each call updates the same notification with the active count.
	 * appContext must be set by init first.
	 */
	final void showNotification() {
		if (this.notification == null) {
			this.notification = new Notification(2130837720,
					appContext.getText(R.string.download_started),
					System.currentTimeMillis());
			Intent i = new Intent();
			i.setClass(appContext, DownloadActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.pendingIntent = PendingIntent.getActivity(appContext, 0, i, PendingIntent.FLAG_IMMUTABLE);
		}
		this.notification.setLatestEventInfo(appContext,
				appContext.getText(R.string.download_notification_title),
				appContext.getString(R.string.download_notification_active,
						this.activeTasks.size()), this.pendingIntent);
		if (this.notificationManager == null)
			this.notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

		this.notificationManager.notify(1000, this.notification);
	}

	/**
	 * Counts tasks in state 1; addTask, startQueued and pauseTask treat this as the running count.
	 */
	private int countRunning() {
		int m = this.activeTasks.size();
		int n = 0;
		for (int i = 0; i < m; ++i) {
			if (((DownloadTask) this.activeTasks.get(i)).getState() == 1)
				++n;
		}
		return n;
	}

	/**
	 * Fills free slots with tasks in state 2, scanning from the end so the oldest start first.
	 * Example: taskCount 3 with 1 running starts up to 2.
	 */
	final void startQueued() {
		int m = this.countRunning();
		m = UserInfo.downloadSetting.taskCount - m;
		if (m <= 0) {
			return;
		}

		for (int i = this.activeTasks.size() - 1; i >= 0; --i) {
			DownloadTask task = (DownloadTask) activeTasks.get(i);
			if (task.getState() == 2) {
				--m;
				task.start(this);
			}
			if (m <= 0)
				break;
		}

	}

	public Vector getActiveTasks() {
		return (this.activeTasks);
	}

	/**
	 * Checks run in order: null URL, duplicate URL, then storage. Each failure posts a what 4
	 * message with its string and returns null without creating a task.
	 */
	public DownloadTask download(Context context,
			String refer, String url, String disp, String mime) {

		DownloadTask task;

		if (url == null) {
			Message message;
			message = Message.obtain();
			message.what = 4;
			message.arg1 = R.string.download_no_url;
			this.handler.sendMessage(message);
			return null;
		}

		if (this.isTaskPresent(url)) {
			Message message;
			message = Message.obtain();
			message.what = 4;
			message.arg1 = R.string.download_exists;
			this.handler.sendMessage(message);
			return null;
		}

		if (!GoApplication.storageAvailable) {
			Message message;
			message = Message.obtain();
			message.what = 4;
			message.arg1 = R.string.download_no_sdcard;
			this.handler.sendMessage(message);
			return null;
		}

		// The context parameter is ignored in favor of appContext, mime is replaced by an empty
		// string, and the fifth argument is null.
		task = this.createTask(appContext, url, disp, "", null);
		// With askLocation set, the task is only parked in pendingTask and added later via
		// download(path, name); a second request before then replaces it.
		if (UserInfo.downloadSetting != null && UserInfo.downloadSetting.hintEnabled) {
			this.pendingTask = task;
			if (pendingUrl == null || pendingUrl.length() == 0) {
				// Offers the configured default folder until a location has been chosen once, and
				// the last chosen one after that, together with the task's file name or an empty
				// string.
				actionInterface.onNotify(UserInfo.downloadSetting.path, pendingTask.getFileName() == null ? ""
						: pendingTask.getFileName());
			} else {
				actionInterface.onNotify(pendingUrl, pendingTask.getFileName() == null ? ""
						: pendingTask.getFileName());

			}
		}else{
			// An empty or null refer falls back to the default path; mime goes in as the second
			// destination argument.
			task.setDestination(refer == null || refer.length() == 0 ? UserInfo.downloadSetting.path
					: refer, mime);
			addTask(task, true);
		}

		// The task is returned even when it is only parked and not yet in activeTasks.
		return task;
	}

	public void setTransferListener(TransferListener callback) {
		this.callback = callback;
	}

	/**
	 * Reads table 3 into activeTasks and table 2 into completedTasks, appending in the stored
	 * order; neither list is cleared first.
	 */
	public void init(Context context) {
		this.appContext = context;
		BrowserDatabase store = BrowserDatabase.getInstance();

		Cursor cursor = store.queryTable(3);
		int curPos;
		int nameCol, filterCol, fileCol, stateCol, refCol, idCol;
		String url, name, filter, file;
		int id, state;
		DownloadTask task = null;
		String currentUrl;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			curPos = cursor
					.getColumnIndex(BrowserDatabase.downloadingColumns[1]);
			nameCol = cursor
					.getColumnIndex(BrowserDatabase.downloadingColumns[2]);
			filterCol = cursor
					.getColumnIndex(BrowserDatabase.downloadingColumns[3]);
			fileCol = cursor
					.getColumnIndex(BrowserDatabase.downloadingColumns[4]);
			stateCol = cursor
					.getColumnIndex(BrowserDatabase.downloadingColumns[5]);
			refCol = cursor
					.getColumnIndex(BrowserDatabase.downloadingColumns[6]);

			currentUrl = null;
			while (!cursor.isAfterLast()) {
				url = cursor.getString(curPos);
				filter = cursor.getString(filterCol);
				file = cursor.getString(fileCol);
				state = cursor.getInt(stateCol);
				name = cursor.getString(nameCol);
				id = cursor.getInt(refCol);

				// Only the first of consecutive rows with the same URL becomes a task. Later rows
				// for that URL are skipped, but a repeat that is not adjacent creates another
				// task.
				if (currentUrl == null || !currentUrl.equals(url)) {
					task = new DownloadTask(context, url, name, filter,
							file, state, id);
					this.activeTasks.add(task);

					currentUrl = url;
				}

				cursor.moveToNext();
			}
		}
		if (cursor != null)
			cursor.close();

		cursor = store.queryTable(2);
		if (cursor != null && cursor.getCount() > 0) {

			nameCol = cursor
					.getColumnIndex(BrowserDatabase.downloadedColumns[1]);
			filterCol = cursor
					.getColumnIndex(BrowserDatabase.downloadedColumns[2]);
			fileCol = cursor
					.getColumnIndex(BrowserDatabase.downloadedColumns[3]);
			stateCol = cursor
					.getColumnIndex(BrowserDatabase.downloadedColumns[4]);
			refCol = cursor
					.getColumnIndex(BrowserDatabase.downloadedColumns[5]);
			idCol = cursor
					.getColumnIndex(BrowserDatabase.downloadedColumns[6]);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The column variables are reused for other fields here: nameCol gives the URL,
				// filterCol the name, fileCol the filter, stateCol the file, refCol an int and
				// idCol the timestamp.
				url = cursor.getString(nameCol);
				name = cursor.getString(filterCol);
				filter = cursor.getString(fileCol);
				file = cursor.getString(stateCol);
				id = cursor.getInt(refCol);
				long timestamp = cursor.getLong(idCol);

				// The int from refCol takes the argument position where active tasks pass their
				// state, and 0 takes the last one.
				task = new DownloadTask(context, url, name, filter,
						file, id, 0);
				task.setTimestamp(timestamp);
				this.completedTasks.add(task);

				cursor.moveToNext();
			}
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Replaces any task for the URL with a fresh one and deletes its file; resume only controls
	 * the added message. Unlike download, no initialize call, duplicate check or storage check is
	 * made.
	 */
	public void deleteTask(Context context, String referer, String url, String disp, String mime, boolean resume) {
		this.removeTask(url, true);
		DownloadTask task = new DownloadTask(context, url, disp, referer, mime);
		this.addTask(task, resume);
	}

	public void setActionInterface(BrowserActionInterface actionInterface) {	
		this.actionInterface = actionInterface;
	}

	/**
	 * Requires a task parked by download(Context, ...), otherwise pendingTask is null. The location is kept
	 * and offered next time.
	 */
	public void download(String pendingUrl, String pendingReferer) {
		this.pendingUrl = pendingUrl;
		this.pendingReferer = pendingReferer;
		this.pendingTask.setDestination(this.pendingUrl, this.pendingReferer);
		this.addTask(this.pendingTask, true);
	}

	/**
	 * Searches active tasks from the end and completed ones from the start; only the first match
	 * is removed, and an empty or null URL does nothing.
	 */
	public void removeTask(String url, boolean deleteFile) {
		if (url == null || url.length() == 0)
			return;

		int i;
		for (i = this.activeTasks.size() - 1; i >= 0; --i) {
			DownloadTask task = (DownloadTask) this.activeTasks.get(i);
			if (task.getUrl().equals(url)) {
				this.activeTasks.remove(i);
				task.delete(deleteFile);
				// Removing a task may free a slot, so queued tasks start before the notification
				// count is refreshed, or before the notification is cancelled when no active task
				// is left.
				this.startQueued();
				if (this.activeTasks.size() == 0) {
					if (this.notificationManager != null)
						this.notificationManager.cancel(1000);
				} else
					this.showNotification();
				return;
			}
		}

		for (i = 0; i < this.completedTasks.size(); ++i) {
			DownloadTask task = (DownloadTask) this.completedTasks
					.get(i);
			if (task.getUrl().equals(url)) {
				this.completedTasks.remove(i);
				// Completed entries are removed from the database by folder and file name. The
				// file is deleted only when deleteFile is set, and delete errors are printed, not
				// thrown.
				BrowserDatabase store = BrowserDatabase.getInstance();
				String folder = task.getDirectory();
				String file = task.getFileName();
				store.deleteDownloaded(folder, file);
				if (deleteFile) {
					try {
						new File(folder, file).delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}

	/**
	 * Completion is not handled here; it is forwarded as what 1 with the task in obj.
	 */
	@Override
	public void onRequestDone(DownloadTask task) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = task;
		this.handler.sendMessage(message);
	}

	@Override
	public void onRequestProgress(DownloadTask task, int type) {
		this.handler.sendEmptyMessage(2);
	}

	public Vector getCompletedTasks() {
		return completedTasks;
	}

	@Override
	public void onRequestFailed(DownloadTask task) {
	}

	/**
	 * Ignores tasks that are not in activeTasks. A stopped task stays in the list, and its slot
	 * goes to a queued task.
	 */
	public void cancelTask(DownloadTask task) {
		if (this.activeTasks.indexOf(task) >= 0) {
			task.stop();
			this.startQueued();
		}
	}

	/**
	 * Sets the task to state 2 and starts it at once if fewer than taskCount tasks are in state 1;
	 * otherwise startQueued can pick it up later.
	 */
	public void pauseTask(DownloadTask task) {
		if (this.activeTasks.indexOf(task) >= 0) {
			task.setStatus(2);
			if (this.countRunning() < UserInfo.downloadSetting.taskCount)
				task.start(this);
		}

	}
}
