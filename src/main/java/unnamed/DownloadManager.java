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

import java.io.File;
import java.util.Vector;

/**
 * Process-wide singleton holding active and completed downloads. It restores them from
 * BookmarkStore and keeps one notification (id 1000) for the active list. The newest active task
 * is at index 0.
 */
public class DownloadManager implements DownloadEvents {
	public static DownloadManager instance = new DownloadManager();
	/**
	 * Getters hand out these live Vectors, not copies.
	 */
	Vector activeTasks = new Vector();
	Vector completedTasks = new Vector();
	Context appContext;
	NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;

	private Handler handler = new DownloadHandler(this);
	DownloadCallback callback;
	private BrowserActionInterface actionInterface;
	private String pendingUrl;
	private String pendingReferer;
	private DownloadManager2 pendingTask;

	private DownloadManager() {
	}

	/**
	 * The task is added before the notification, so the shown count already includes it. It starts
	 * at once only while fewer than maxRunning tasks are in state 1; otherwise it waits for
	 * startQueued.
	 */
	private void addTask(DownloadManager2 task, boolean showMsg) {
		this.activeTasks.add(0, task);
		task.prepare();
		if (this.callback != null)
			this.callback.onTaskAdded(this, task);
		this.showNotification();

		if (showMsg) {
			Message message = Message.obtain();
			// Every user message here is posted as what 4 with a string resource in arg1.
			message.what = 4;
			message.arg1 = 2131362091;
			this.handler.sendMessage(message);
		}

		if (this.countRunning() < UserInfo.downloadSetting.maxRunning)
			task.start(this);
	}

	/**
	 * Exact URL match across both lists. A URL that has finished once is refused until it is
	 * removed, and task URLs must not be null.
	 */
	private boolean isTaskPresent(String url) {
		for (int i = this.activeTasks.size() - 1; i >= 0; --i) {
			if (((DownloadManager2) this.activeTasks.get(i)).getUrl().equals(url))
				return true;// already in list
		}
		for (int i = 0; i < this.completedTasks.size(); ++i) {
			if (((DownloadManager2) this.completedTasks.get(i)).getUrl().equals(url))
				return true;// already in list
		}

		return false;
	}

	/**
	 * initialize() failures are only logged; the task is returned anyway.
	 */
	private DownloadManager2 createTask(Context context, String url,
			String disp, String mime, String a) {
		DownloadManager2 task = new DownloadManager2(context, url, disp,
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
	 * appContext must be set by loadFromDatabase first.
	 */
	final void showNotification() {
		if (this.notification == null) {
			this.notification = new Notification(2130837720,
					appContext.getText(2131362061),
					System.currentTimeMillis());
			Intent i = new Intent();
			i.setClass(appContext, DownloadActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.pendingIntent = PendingIntent.getActivity(appContext, 0, i, 0);
		}
		this.notification.setLatestEventInfo(appContext,
				appContext.getText(2131362062),
				appContext.getString(2131362063,
						this.activeTasks.size()), this.pendingIntent);
		if (this.notificationManager == null)
			this.notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

		this.notificationManager.notify(1000, this.notification);
	}

	/**
	 * Only state 1 counts as running.
	 */
	private int countRunning() {
		int m = this.activeTasks.size();
		int n = 0;
		for (int i = 0; i < m; ++i) {
			if (((DownloadManager2) this.activeTasks.get(i)).getState() == 1)
				++n;
		}
		return n;
	}

	/**
	 * Fills free slots with tasks in state 2, scanning from the end so the oldest start first.
	 * Example: maxRunning 3 with 1 running starts up to 2.
	 */
	final void startQueued() {
		int m = this.countRunning();
		m = UserInfo.downloadSetting.maxRunning - m;
		if (m <= 0) {
			return;
		}

		for (int i = this.activeTasks.size() - 1; i >= 0; --i) {
			DownloadManager2 task = (DownloadManager2) activeTasks.get(i);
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

	public DownloadManager2 startDownload(Context context,
			String refer, String url, String disp, String mime) {

		DownloadManager2 task;

		if (url == null) {
			Message message;
			message = Message.obtain();
			message.what = 4;
			message.arg1 = 2131362087;
			this.handler.sendMessage(message);
			return null;
		}

		if (this.isTaskPresent(url)) {
			Message message;
			message = Message.obtain();
			message.what = 4;
			message.arg1 = 2131362089;
			this.handler.sendMessage(message);
			return null;
		}

		if (!GoApplication.storageAvailable) {
			Message message;
			message = Message.obtain();
			message.what = 4;
			message.arg1 = 2131362090;
			this.handler.sendMessage(message);
			return null;
		}

		task = this.createTask(appContext, url, disp, "", null);
		// With askLocation set, the task is only parked in pendingTask and added later via
		// setPending; a second request before then replaces it.
		if (UserInfo.downloadSetting != null && UserInfo.downloadSetting.askLocation) {
			this.pendingTask = task;
			// Offers the last chosen location if there is one, else the configured path; a null
			// file name becomes "".
			if (pendingUrl == null || pendingUrl.length() == 0) {
				actionInterface.onNotify(UserInfo.downloadSetting.downloadPath, pendingTask.getFileName() == null ? ""
						: pendingTask.getFileName());
			} else {
				actionInterface.onNotify(pendingUrl, pendingTask.getFileName() == null ? ""
						: pendingTask.getFileName());

			}
		}else{
			// An empty refer falls back to the configured download path.
			task.setDestination(refer == null || refer.length() == 0 ? UserInfo.downloadSetting.downloadPath
					: refer, mime);
			addTask(task, true);
		}

		return task;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sets appContext, so it must run before anything posts a notification. Index 0 of each column
	 * array is never read.
	 */
	public void loadFromDatabase(Context context) {
		this.appContext = context;
		BookmarkStore store = BookmarkStore.getInstance();

		Cursor cursor = store.queryTable(3);
		int curPos;
		int nameCol, filterCol, fileCol, stateCol, refCol, idCol;
		String url, name, filter, file;
		int id, state;
		DownloadManager2 task = null;
		String currentUrl;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			curPos = cursor
					.getColumnIndex(BookmarkStore.downloadingColumns[1]);
			nameCol = cursor
					.getColumnIndex(BookmarkStore.downloadingColumns[2]);
			filterCol = cursor
					.getColumnIndex(BookmarkStore.downloadingColumns[3]);
			fileCol = cursor
					.getColumnIndex(BookmarkStore.downloadingColumns[4]);
			stateCol = cursor
					.getColumnIndex(BookmarkStore.downloadingColumns[5]);
			refCol = cursor
					.getColumnIndex(BookmarkStore.downloadingColumns[6]);

			currentUrl = null;
			while (!cursor.isAfterLast()) {
				url = cursor.getString(curPos);
				filter = cursor.getString(filterCol);
				file = cursor.getString(fileCol);
				state = cursor.getInt(stateCol);
				name = cursor.getString(nameCol);
				id = cursor.getInt(refCol);

				// Consecutive rows with the same URL collapse into one task; the same URL in
				// non-adjacent rows gives separate tasks.
				if (currentUrl == null || !currentUrl.equals(url)) {
					task = new DownloadManager2(context, url, name, filter,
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

			// Read in order as URL, name, filter, file, an int, then the timestamp, whatever the
			// variable names say.
			nameCol = cursor
					.getColumnIndex(BookmarkStore.downloadedColumns[1]);
			filterCol = cursor
					.getColumnIndex(BookmarkStore.downloadedColumns[2]);
			fileCol = cursor
					.getColumnIndex(BookmarkStore.downloadedColumns[3]);
			stateCol = cursor
					.getColumnIndex(BookmarkStore.downloadedColumns[4]);
			refCol = cursor
					.getColumnIndex(BookmarkStore.downloadedColumns[5]);
			idCol = cursor
					.getColumnIndex(BookmarkStore.downloadedColumns[6]);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				url = cursor.getString(nameCol);
				name = cursor.getString(filterCol);
				filter = cursor.getString(fileCol);
				file = cursor.getString(stateCol);
				id = cursor.getInt(refCol);
				long timestamp = cursor.getLong(idCol);

				task = new DownloadManager2(context, url, name, filter,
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
	 * Removes any existing task for url, deleting its file, before adding a new one; resume only
	 * controls the user message.
	 */
	public void replaceDownload(Context context, String referer, String url, String disp, String mime, boolean resume) {
		this.removeTask(url, true);
		DownloadManager2 task = new DownloadManager2(context, url, disp, referer, mime);
		this.addTask(task, resume);
	}

	public void setActionInterface(BrowserActionInterface actionInterface) {	
		this.actionInterface = actionInterface;
	}

	/**
	 * Requires a task parked by startDownload, otherwise pendingTask is null. The location is kept
	 * and offered next time.
	 */
	public void setPending(String pendingUrl, String pendingReferer) {
		this.pendingUrl = pendingUrl;
		this.pendingReferer = pendingReferer;
		this.pendingTask.setDestination(this.pendingUrl, this.pendingReferer);
		this.addTask(this.pendingTask, true);
	}

	/**
	 * Removes only the first match. An active match frees its slot, then either clears the
	 * notification or refreshes the count; a completed match also loses its stored row and,
	 * optionally, the file at folder/file.
	 */
	public void removeTask(String url, boolean deleteFile) {
		if (url == null || url.length() == 0)
			return;

		int i;
		for (i = this.activeTasks.size() - 1; i >= 0; --i) {
			DownloadManager2 task = (DownloadManager2) this.activeTasks.get(i);
			if (task.getUrl().equals(url)) {
				this.activeTasks.remove(i);
				task.delete(deleteFile);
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
			DownloadManager2 task = (DownloadManager2) this.completedTasks
					.get(i);
			if (task.getUrl().equals(url)) {
				this.completedTasks.remove(i);
				BookmarkStore store = BookmarkStore.getInstance();
				String folder = task.getFolder();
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

	@Override
	public void onRequestDone(DownloadManager2 task) {
		// Handed to the handler as message 1 with the task, so it is handled on the handler's
		// thread.
		Message message = Message.obtain();
		message.what = 1;
		message.obj = task;
		this.handler.sendMessage(message);
	}

	@Override
	public void onRequestProgress(DownloadManager2 task, int type) {
		// type is not forwarded; only an empty message 2 is sent.
		this.handler.sendEmptyMessage(2);
	}

	public Vector getCompletedTasks() {
		return completedTasks;
	}

	@Override
	public void onRequestFailed(DownloadManager2 task) {
	}

	/**
	 * Ignores tasks not in the active list; startQueued lets a waiting task take the slot.
	 */
	public void cancelTask(DownloadManager2 task) {
		if (this.activeTasks.indexOf(task) >= 0) {
			task.stop();
			this.startQueued();
		}
	}

	public void pauseTask(DownloadManager2 task) {
		if (this.activeTasks.indexOf(task) >= 0) {
			// State 2 is the one startQueued picks up; the task restarts at once if a slot is
			// free.
			task.setState(2);
			if (this.countRunning() < UserInfo.downloadSetting.maxRunning)
				task.start(this);
		}

	}
}
