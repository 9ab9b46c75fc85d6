/*
 * Checks that BrowserDatabase keeps bookmarks, history, shortcuts and downloads through an exit
 * and App.restart(), that history-star removals last, and that the recent list is deduplicated. It
 * also checks the export file's layout and that import takes a whole file or nothing. Data is
 * written through BrowserDatabase's static lists and its instance, the app is exited or restarted,
 * and the reloaded lists are read back. Exit goes through the same confirm dialog helper as
 * BookmarkActivityTest.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import unnamed.BookmarkRecord;
import unnamed.BrowserDatabase;

/** go.db across a restart, and the rules the bookmark and history jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowserDatabaseTest {
	@Before
	public void start() throws Exception {
		App.stubs();
		App.restart();
	}

	@Test
	public void bookmarksHistoryShortcutsAndDownloadsOutliveARestart() throws Exception {
		GoBrowser browser = App.launch().get();
		BookmarkActivity$BookmarkFolder folder = BrowserDatabase.createFolder("Kept folder");
		BrowserDatabase.rootFolder.insertItem(folder, true);
		folder.addBookmark("http://inside.example/", "Inside", true);
		BrowserDatabase.rootFolder.addBookmark("http://top.example/", "Top", true);
		// The last argument is false for a visited page and true for a typed query.
		BrowserDatabase.addHistory("Visited", "http://visited.example/", false);
		BookmarkRecord slot = BrowserDatabase.shortcuts[0];
		slot.title = "Renamed slot";
		// Renaming the slot object alone is not enough; updateShortcut stores it.
		BrowserDatabase.getInstance().updateShortcut(slot);
		BrowserDatabase.getInstance().insertDownloaded("http://files.example/a.bin", "", "/sdcard/go", "a.bin", 10, 1000);

		// Exit from the home toolbar's More menu, OK in the exit dialog.
		App.tapTag(browser.findViewById(R.id.home_layout).findViewById(R.id.menubar), 100);
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.GridView grid = App.find(popup.getContentView(), android.widget.GridView.class);
		// Grid position 7 of the home More menu is Exit.
		grid.performItemClick(null, 7, 7);
		App.idle(100);
		BookmarkActivityTest.confirm();
		assertTrue(App.waitFor(browser::isFinishing, 5000));

		App.restart();
		BookmarkActivity$BookmarkFolder loaded = null;
		// Starts at 1, skipping the root's first item.
		for (int i = 1; i < BrowserDatabase.rootFolder.getItemCount(); i++) {
			if ("Kept folder".equals(BrowserDatabase.rootFolder.getItem(i).title)) {
				loaded = (BookmarkActivity$BookmarkFolder) BrowserDatabase.rootFolder.getItem(i);
			}
		}
		// If the folder did not come back, loaded stays null and this line fails.
		assertTrue(loaded.containsUrl("http://inside.example/", false));
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://top.example/", false));
		assertEquals("http://visited.example/", ((HistoryActivity.HistoryItem) BrowserDatabase.historyItems.get(0)).url);
		assertEquals("Renamed slot", BrowserDatabase.shortcuts[0].title);
		// Table 2 holds downloads, with the file name in the filename column.
		Cursor downloads = BrowserDatabase.getInstance().queryTable(2);
		assertTrue(downloads.moveToFirst());
		assertEquals("a.bin", downloads.getString(downloads.getColumnIndex("filename")));
		downloads.close();
	}

	/** A bookmark taken off with the history star stays off after exit and a restart. */
	@Test
	public void aBookmarkRemovedWithTheHistoryStarStaysRemovedAfterARestart() throws Exception {
		GoBrowser browser = App.launch().get();
		BrowserDatabase.rootFolder.addBookmark("http://gone.example/", "Gone", true);
		// Saved and reloaded, so the removal below acts on a bookmark read back from storage.
		BrowserDatabase.getInstance().saveBookmarks();
		App.restart();
		BrowserDatabase.rootFolder.removeBookmark("http://gone.example/", true, false); // the history star, off
		// Action 8 is exit, which asks for confirmation.
		browser.dispatchAction(8); // exit, OK in the exit dialog
		BookmarkActivityTest.confirm();
		assertTrue(App.waitFor(browser::isFinishing, 5000));
		App.restart();
		assertFalse(BrowserDatabase.rootFolder.containsUrl("http://gone.example/", false));
	}

	/** After a restart the recent list holds no typed query and one row per page, however often it was visited. */
	@Test
	public void recentListAfterARestartHoldsNoQueryAndEachPageOnce() throws Exception {
		// A typed query with an empty title. It must not come back in the recent list.
		BrowserDatabase.addHistory("", "typed query", true);
		BrowserDatabase.addHistory("Page", "http://page.example/", false);
		BrowserDatabase.getInstance().saveHistory();
		// A second visit to the same page; after restart it still gives only one row.
		BrowserDatabase.addHistory("Page", "http://page.example/", false);
		BrowserDatabase.getInstance().saveHistory();
		App.restart();
		assertEquals(1, BrowserDatabase.recentItems.size());
		assertEquals("http://page.example/", ((HistoryActivity.HistoryItem) BrowserDatabase.recentItems.get(0)).url);
	}

	@Test
	public void exportFileHoldsTheRootTreeAndOnlyAWholeFileIsImported() throws Exception {
		BookmarkActivity screen = org.robolectric.Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		BrowserDatabase.rootFolder.clearItems(true);
		// Inserted first, as the home folder. The export below leaves it out.
		BrowserDatabase.rootFolder.insertItem(BrowserDatabase.createFolder("home"), false);
		BookmarkActivity$BookmarkFolder folder = BrowserDatabase.createFolder("F");
		BrowserDatabase.rootFolder.insertItem(folder, true);
		folder.addBookmark("http://in.example/", "In", true);
		BrowserDatabase.rootFolder.addBookmark("http://top.example/", "Top", true);
		java.io.File file = new java.io.File(App.context().getFilesDir(), "marks.bin");

		assertTrue(BookmarkActivity.saveToFile(screen, file.getPath()));
		// A second save to the same path returns false rather than overwriting the file.
		assertFalse("an existing file is not overwritten", BookmarkActivity.saveToFile(screen, file.getPath()));
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
		// The file reads as: 2 top-level items; 1, then F and its 1 child as title and URL; 2,
		// then Top and its URL; then end of file.
		assertEquals(2, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals("F", in.readUTF());
		assertEquals(1, in.readInt());
		assertEquals("In", in.readUTF());
		assertEquals("http://in.example/", in.readUTF());
		assertEquals(2, in.readInt());
		assertEquals("Top", in.readUTF());
		assertEquals("http://top.example/", in.readUTF());
		assertEquals(-1, in.read());
		in.close();

		BrowserDatabase.rootFolder.removeBookmark("http://top.example/", true, true);
		byte[] whole = java.nio.file.Files.readAllBytes(file.toPath());
		java.io.File cut = new java.io.File(App.context().getFilesDir(), "cut.bin");
		// The file without its last 4 bytes. Importing it must fail and leave the tree unchanged,
		// so Top stays removed.
		java.nio.file.Files.write(cut.toPath(), java.util.Arrays.copyOf(whole, whole.length - 4));
		assertFalse(BookmarkActivity.importFromFile(screen, cut.getPath()));
		assertFalse(BrowserDatabase.rootFolder.containsUrl("http://top.example/", false));
		assertTrue(BookmarkActivity.importFromFile(screen, file.getPath()));
		// Three items: the home folder, F and the re-imported Top. F is not doubled by the import.
		assertEquals(3, BrowserDatabase.rootFolder.getItemCount());
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://top.example/", false));
		// true searches subfolders too, where In sits.
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://in.example/", true));
	}
}
