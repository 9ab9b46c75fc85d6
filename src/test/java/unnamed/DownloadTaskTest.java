/*
 * Checks DownloadTask on its own against slowFile's handler: the split into one range per thread
 * after a one-byte probe, resuming from rows stored in the database, a server that ignores Range,
 * and a URL nothing handles. run starts a task with the shared listener and waits for it to end;
 * outcome counts the listener's done and progress calls. sorted orders the recorded ranges, since
 * the threads ask in no fixed order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/** The rules downloads rest on: how a file is split into ranges, where a stored one goes on, a server without Range. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	static final byte[] SAMPLE = DownloadJobsTest.SAMPLE;
	/**
	 * Index 0 counts onRequestDone calls, index 1 onRequestProgress calls.
	 */
	final int[] outcome = new int[2];
	final RequestListener listener = new RequestListener() {
		public void onRequestDone(DownloadTask task) {
			outcome[0]++;
		}

		public void onRequestProgress(DownloadTask task, int type) {
			outcome[1]++;
		}

		public void onRequestFailed(DownloadTask task) {
		}
	};
	File dir;

	@Before
	public void setUp() throws Exception {
		DownloadJobsTest.freshDownloads();
		App.stubs();
		dir = App.context().getFilesDir();
		UserInfo.downloadSetting.threadCount = 3;
	}

	DownloadTask run(DownloadTask task) {
		task.start(listener);
		// Waits up to 8 s for any listener call and getState() returning 3.
		assertTrue(App.waitFor(() -> outcome[0] + outcome[1] > 0 && task.getState() == 3, 8000));
		return task;
	}

	@Test
	public void fileIsSplitIntoOneRangePerThreadAndAStoredDownloadGoesOnWhereEachSegmentStopped() throws Exception {
		String url = DownloadJobsTest.slowFile("/rules/split.bin", true);
		DownloadTask task = new DownloadTask(App.context(), url, null, dir.getPath(), "split.bin");
		task.prepare();
		run(task);
		assertEquals(1, outcome[0]);
		// Three threads over 204800 bytes: 0-68266, 68267-136533 and 136534-204799, after the
		// "0-0" probe.
		assertEquals(Arrays.asList("0-0", "0-68266", "68267-136533", "136534-204799"), sorted());
		assertArrayEquals(SAMPLE, DownloadJobsTest.read(new File(dir, "split.bin")));

		// Stored rows as a stopped run leaves them: segment 1 at 10000, segment 2 at 73267, segment 3 done.
		WidgetDao rows = new WidgetDao(App.context());
		rows.deleteByKey(url);
		// Rows hold absolute positions per segment index, so 73267 is 5000 bytes into segment 2,
		// which starts at 68267.
		rows.insertRecord(url, null, dir.getPath(), "again.bin", SAMPLE.length, 68267);
		rows.insertRecordWithIndex(url, null, dir.getPath(), "again.bin", SAMPLE.length, 68267, 2);
		rows.insertRecordWithIndex(url, null, dir.getPath(), "again.bin", SAMPLE.length, 68267, 3);
		rows.updateCounter(url, 1, 10000);
		rows.updateCounter(url, 2, 73267);
		rows.updateCounter(url, 3, SAMPLE.length);
		// The part file gets exactly the bytes the rows claim, so the resumed pieces complete it.
		try (RandomAccessFile part = new RandomAccessFile(new File(dir, "again.bin"), "rw")) {
			part.write(SAMPLE, 0, 10000);
			part.seek(68267);
			part.write(SAMPLE, 68267, 5000);
			part.seek(136534);
			part.write(SAMPLE, 136534, SAMPLE.length - 136534);
		}
		DownloadJobsTest.ranges.clear();
		DownloadTask stored = new DownloadTask(App.context(), url, null, dir.getPath(), "again.bin", SAMPLE.length, 68267);
		// 10000 + 5000 + 68266 = 83266, counted from the stored positions alone.
		assertEquals(10000 + 5000 + SAMPLE.length - 136534, stored.getDownloadedSize());
		outcome[0] = 0;
		run(stored);
		// Segment 3 is done and not asked for; the others start where their rows stop.
		assertEquals(Arrays.asList("0-0", "10000-68266", "73267-136533"), sorted());
		assertArrayEquals(SAMPLE, DownloadJobsTest.read(new File(dir, "again.bin")));
	}

	@Test
	public void serverIgnoringRangeGetsTheWholeFileInOneRequestAndAMissingFileFails() throws Exception {
		String url = DownloadJobsTest.slowFile("/rules/whole.bin", false);
		DownloadTask task = new DownloadTask(App.context(), url, null, dir.getPath(), "whole.bin");
		task.prepare();
		run(task);
		// The probe is answered whole with 200, and the task then makes one request without Range
		// instead of splitting.
		assertEquals(Arrays.asList("0-0", ""), DownloadJobsTest.ranges);
		assertArrayEquals(SAMPLE, DownloadJobsTest.read(new File(dir, "whole.bin")));

		DownloadTask missing = new DownloadTask(App.context(), "http://" + App.stubs().host() + "/rules/none.bin", null,
				dir.getPath(), "none.bin");
		missing.prepare();
		outcome[0] = 0;
		missing.start(listener);
		assertTrue(App.waitFor(() -> outcome[1] > 0, 8000));
		// Ends in state 4 with progress calls but no done call.
		assertEquals(4, missing.getState());
		assertEquals(0, outcome[0]);
	}

	static java.util.List<String> sorted() {
		String[] all = DownloadJobsTest.ranges.toArray(new String[0]);
		// Sorts by start number, ties by the whole string, so "0-0" comes before "0-68266"; every
		// entry needs a start number.
		Arrays.sort(all, (a, b) -> Integer.parseInt(a.split("-")[0]) - Integer.parseInt(b.split("-")[0]) != 0
				? Integer.parseInt(a.split("-")[0]) - Integer.parseInt(b.split("-")[0]) : a.compareTo(b));
		return Arrays.asList(all);
	}
}
