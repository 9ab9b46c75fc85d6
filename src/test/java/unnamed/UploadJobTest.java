package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.PageView;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.FileManagerActivity;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import stubs.Transcoder;
import testutil.App;

/** Job 39 (and 38: the file picked): a file sent through a page's form to the transcoder's upload.cgi. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
	static void press(PageView view, int key) {
		view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		App.idle(100);
	}

	/** Picks a file of that size for the upload page's file field and sends the form; the upload that arrived. */
	static Transcoder.Upload send(byte[] content) throws Exception {
		StubServer stubs = App.stubs();
		stubs.lastForm = null;
		stubs.transcoder.uploads.clear();
		new Random(7).nextBytes(content);
		press(DownloadJobsTest.focusLink(pick(content), "Send"), KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(App.waitFor(() -> stubs.lastForm != null, 8000));
		assertEquals(1, stubs.transcoder.uploads.size());
		String key = stubs.transcoder.uploads.keySet().iterator().next();
		assertTrue(stubs.lastForm, stubs.lastForm.contains("note=hello") && stubs.lastForm.contains("ufk=" + key));
		Transcoder.Upload upload = stubs.transcoder.uploads.get(key);
		assertArrayEquals(content, upload.data);
		return upload;
	}

	/** Opens the upload page and picks a file with that content for its file field. */
	static GoBrowser pick(byte[] content) throws Exception {
		DownloadJobsTest.freshDownloads();
		GoBrowser browser = DownloadJobsTest.open(1, "/upload.html");
		File source = new File(UserInfo.externalStorageDir, "photo.jpg");
		Files.write(source.toPath(), content);

		PageView view = DownloadJobsTest.focusLink(browser, AppConfig.fileButtonLabel);
		press(view, KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.idle(100);
		Intent pick = shadowOf(browser).peekNextStartedActivityForResult().intent;
		FileManagerActivity files = App.follow(browser, FileManagerActivity.class);
		App.pickFile((ListView) files.findViewById(R.id.filemanager_list), "photo.jpg");
		App.idle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(100);
		assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());

		App.idle(500);
		return browser;
	}

	@Test
	public void fileFieldUploadsInChunksAndTheFormIsSentWithItsKey() throws Exception {
		assertEquals(3, send(new byte[700 * 1024]).chunks);
	}

	/** Chunks are 300 KB: a file of exactly two fills two, with no empty third, the last one marked final. */
	@Test
	public void fileOfWholeChunksIsSentWithoutAnEmptyOne() throws Exception {
		assertEquals(2, send(new byte[600 * 1024]).chunks);
		assertTrue(App.stubs().transcoder.lastUpload.get("param").endsWith("|1"));
	}

	/** An empty file is not sent, and a chunk that the server refuses three times ends the upload: either way the load ends with an error. */
	@Test
	public void aFailedUploadEndsTheLoadWithAnError() throws Exception {
		press(DownloadJobsTest.focusLink(pick(new byte[0]), "Send"), KeyEvent.KEYCODE_DPAD_CENTER);
		failed();
		GoBrowser browser = pick(new byte[1024]);
		PagePane.instance.getCurrentController().defaultUserAgent = App.answer("status=500\r\n".getBytes());
		press(DownloadJobsTest.focusLink(browser, "Send"), KeyEvent.KEYCODE_DPAD_CENTER);
		failed();
	}

	private static void failed() {
		assertTrue(App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Upload failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 8000));
		assertTrue(PagePane.instance.getCurrentController().getBrowserState().loadState != 1);
	}
}
