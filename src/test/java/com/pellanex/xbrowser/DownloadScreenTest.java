/*
 * Drives the downloads screen end to end under Robolectric. Each test starts a real download
 * through DownloadManager.instance, waits for its notification, and builds DownloadActivity from
 * the intent that notification carries, so the screen gets the same extras a tap on it would give.
 * The static DownloadJobsTest fields pauseMs and stallAt are set before a download starts, or
 * between steps, to slow, hold or release the site behind slowFile's URLs. Rows are driven through
 * the list's own click and long-click listeners. Results are read back from the activity's item
 * lists, the task objects and the saved files.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.App;
import unnamed.DownloadJobsTest;
import unnamed.DownloadManager;
import unnamed.DownloadTask;

/** Job 37: the downloads screen, reached from the download notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
	GoBrowser browser;

	@Before
	public void start() throws Exception {
		// Runs before every test. The static download state and the stubs are set up before
		// GoBrowser launches, and storage is prepared only once the browser exists.
		DownloadJobsTest.freshDownloads();
		App.stubs();
		browser = App.launch().get();
		DownloadJobsTest.sdcard();
	}

	/** Starts a download as a page does and opens the downloads screen from its notification. */
	DownloadActivity download(String url) {
		// Only the browser and the URL are passed. The notification this raises is then looked up
		// by id 1000.
		DownloadManager.instance.download(browser, null, url, null, null);
		NotificationManager manager = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously, so it is polled for up to 5 seconds. Reading
		// it earlier would give null and fail on contentIntent below.
		App.waitFor(() -> shadowOf(manager).getNotification(1000) != null, 5000);
		Notification notification = shadowOf(manager).getNotification(1000);
		// The pending intent is not fired. Its saved intent goes straight to buildActivity, so
		// DownloadActivity starts with exactly what the notification would deliver.
		Intent shown = shadowOf(notification.contentIntent).getSavedIntent();
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, shown).setup().get();
		// The short idle lets the screen's first list refresh run before callers count rows.
		App.idle(100);
		return screen;
	}

	/**
	 * Inflates a fresh row through the adapter with no recycled view and reads the TextView with
	 * that resource id. The text therefore reflects the item at the moment of the call.
	 */
	static String rowText(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(2131492877)).getText().toString();
	}

	/**
	 * Goes through the list's item-click listener with a null row view. The idle lets the posted
	 * state change land before the next check.
	 */
	static void tap(ListView list, int row) {
		list.performItemClick(null, row, row);
		App.idle(100);
	}

	/**
	 * Calls the long-click listener directly instead of simulating touches, then lets App.pick
	 * choose the menu entry with the given action number.
	 */
	static void longPressAndPick(ListView list, int row, int action) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		App.pick(action);
	}

	@Test
	public void progressShowsPauseResumesAndTheFinishedFileOpensAndIsDeleted() throws Exception {
		// With a 60 ms pause the transfer is slow enough that two samples 800 ms apart fall before
		// it ends, so the row text must differ between them.
		DownloadJobsTest.pauseMs = 60;
		String url = DownloadJobsTest.slowFile("/slow/screen.bin", true);
		DownloadActivity screen = download(url);
		ListView downloading = screen.firstListView;
		assertEquals(1, downloading.getAdapter().getCount());
		App.idle(800);
		String before = rowText(downloading, 0);
		App.idle(800);
		assertNotEquals("live progress", before, rowText(downloading, 0));

		// The first tap on the running row must leave the task in state 3. Two size reads 600 ms
		// apart must then match, so no bytes arrive in between.
		tap(downloading, 0);
		DownloadTask task = (DownloadTask) DownloadManager.instance.getActiveTasks().get(0);
		assertEquals(3, task.getState());
		App.idle(600);
		int stopped = task.getDownloadedSize();
		App.idle(600);
		assertEquals(stopped, task.getDownloadedSize());

		// The pause is lifted before the second tap, so finished can wait for the whole file,
		// whose bytes are compared with SAMPLE.
		DownloadJobsTest.pauseMs = 0;
		tap(downloading, 0);
		File file = DownloadJobsTest.finished(url);
		assertArrayEquals(DownloadJobsTest.SAMPLE, DownloadJobsTest.read(file));
		// Both lists are checked, so the item must have left the downloading list as well as
		// reached the finished one.
		assertTrue(App.waitFor(() -> screen.secondItems.size() == 1 && screen.firstItems.isEmpty(), 3000));

		// secondListView is tapped only after this menu tap. A tap on its row must start
		// ACTION_VIEW on the saved file's path.
		App.tapTag(screen.findViewById(R.id.menu), 105);
		tap(screen.secondListView, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file.getPath(), open.getData().getPath());

		// The chosen action opens a dialog with the del_with_file box. Ticking it before
		// confirming must remove both the row and the file.
		longPressAndPick(screen.secondListView, 0, 6);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) delete.findViewById(R.id.del_with_file)).setChecked(true);
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertTrue(screen.secondItems.isEmpty() && !file.exists());
	}

	/** A long press on a downloading row opens its menu and leaves the download running. */
	@Test
	public void longPressOnADownloadingRowLeavesItRunning() throws Exception {
		DownloadJobsTest.stallAt = 0; // the site holds its bytes back: the download stays running
		ListView downloading = download(DownloadJobsTest.slowFile("/slow/press.bin", true)).firstListView;
		DownloadTask task = (DownloadTask) DownloadManager.instance.getActiveTasks().get(0);
		View row = downloading.getChildAt(0);
		// The touch point is the row's centre: half its width across, and its top plus half its
		// height down.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		downloading.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding longer than the platform long-press timeout, with a 300 ms margin, makes the
		// long press fire before the up event. The task must still be in state 1 afterwards.
		App.idle(ViewConfiguration.getLongPressTimeout() + 300);
		downloading.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		App.idle(200);
		assertEquals(1, task.getState());
	}

	/** The row of a large download shows its true percent: 50 MB of 100 MB is 50. */
	@Test
	public void percentOfALargeDownload() {
		// A total of 100,000,000 bytes with 50,000,000 added must give 50. Here 50,000,000 × 100 =
		// 5,000,000,000 is beyond the int range of 2,147,483,647, so the percent has to come out
		// right at this size.
		DownloadTask task = new DownloadTask(App.context(), "http://x.example/big.bin", null, App.context().getFilesDir().getPath(), "big.bin", 100000000, 0);
		task.addBytes(50000000);
		assertEquals(50, new DownloadActivity.DownloadingItem(task).getPercent());
	}

	@Test
	public void finishedRowsShowDetailsRenameRedownloadAndDelete() throws Exception {
		String url = DownloadJobsTest.slowFile("/slow/rows.bin", true);
		DownloadActivity screen = download(url);
		File file = DownloadJobsTest.finished(url);
		// The result of waitFor is ignored here. If the move times out, the row steps below fail
		// instead.
		App.waitFor(() -> screen.secondItems.size() == 1, 3000);
		App.tapTag(screen.findViewById(R.id.menu), 105);
		ListView done = screen.secondListView;

		// The details message must name both the saved file and the URL it came from.
		longPressAndPick(done, 0, 23);
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains(file.getName()) && details.contains(url));

		// The name field is set and confirmed. The file must now exist under the new name in the
		// same folder, and not under the old name.
		longPressAndPick(done, 0, 24);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.file_name)).setText("renamed.bin");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(100);
		File renamed = new File(file.getParent(), "renamed.bin");
		assertTrue(renamed.exists() && !file.exists());

		// stallAt = 0 holds the bytes back, so the redownload stays in the downloading list long
		// enough to count it. Setting -1 afterwards lets it finish.
		DownloadJobsTest.stallAt = 0;
		longPressAndPick(done, 0, 22);
		assertEquals(1, screen.firstItems.size());
		App.idle(300);
		// After 300 ms of the held transfer, the renamed file holds fewer bytes than SAMPLE, so
		// the redownload has started writing to it.
		assertTrue("the old file goes", renamed.length() < DownloadJobsTest.SAMPLE.length);
		DownloadJobsTest.stallAt = -1;
		File again = DownloadJobsTest.finished(url);
		assertArrayEquals(DownloadJobsTest.SAMPLE, DownloadJobsTest.read(again));
		App.waitFor(() -> screen.secondItems.size() == 1, 3000);

		// This time the box is cleared. The row and the completed task go, but the saved file
		// stays.
		longPressAndPick(done, 0, 6);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) delete.findViewById(R.id.del_with_file)).setChecked(false);
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertTrue(screen.secondItems.isEmpty() && DownloadManager.instance.getCompletedTasks().isEmpty());
		assertTrue("kept without the box", again.exists());
	}
}
