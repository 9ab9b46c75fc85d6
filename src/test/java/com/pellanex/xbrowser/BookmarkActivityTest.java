/*
 * Drives the bookmark screen through the taps a user makes: it is opened from GoBrowser's home
 * toolbar, and bookmarks are then opened, added, edited, deleted, reordered, exported, imported
 * and synced. Each test seeds BrowserDatabase.rootFolder directly, then works through the static
 * helpers, which accept any AListTest screen and are also used by BrowserDatabaseTest. Robolectric
 * does not deliver child results on its own, so submit and the import test pass each editor or
 * file picker result back to the caller by hand. Items added after the screen is open need
 * screen.firstAdapter.notifyDataSetChanged() before rowOf or rowView can find them.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.gobrowser.webpage.PagePane;
import com.pellanex.xbrowser.ui.FileListView;
import com.pellanex.xbrowser.ui.SuggestionEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.App;
import unnamed.BrowserDatabase;

/** Bookmark screen jobs, reached from GoBrowser's toolbar as the user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen, so that every row of these lists is on it
public class BookmarkActivityTest {
	/**
	 * The GoBrowser launched by openBookmarks or by the star test.
	 */
	private GoBrowser browser;

	/**
	 * Runs before every test, so each test builds its own bookmarks on top of these calls.
	 */
	@Before
	public void start() throws Exception {
		App.stubs();
		App.restart();
	}

	/** Taps the home toolbar's Bookmarks button and starts the screen it asks for. */
	private BookmarkActivity openBookmarks() {
		browser = App.launch().get();
		App.oneWindow();
		// Tag 2 selects the Bookmarks button among the home layout's tagged views.
		App.tapTag(browser.findViewById(R.id.home_layout), 2);
		return App.follow(browser, BookmarkActivity.class);
	}

	/** Long-presses a row, then picks the context-menu entry with that id. */
	static void longPressAndPick(AListTest screen, int row, int id) {
		ListView list = screen.currentListView;
		// The position is passed as both the position and the id, and the view is null, so the
		// listener must work from the position alone. Entry ids used below: 0 opens the bookmark
		// in a new window, 1 opens it in a background window, 5 edits and 6 deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		App.pick(id);
	}

	/** Opens the toolbar's More menu and taps the grid entry at that position. */
	static void moreMenu(AListTest screen, int position) {
		// Tag 100 is the toolbar's More button, which shows its grid in a popup window.
		App.tapTag(screen.findViewById(R.id.menubar), 100);
		// The grid is looked up in the newest popup the application has shown, which is the menu
		// just opened.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = App.find(popup.getContentView(), GridView.class);
		grid.performItemClick(null, position, position);
		// Gives work posted by the click time to run before the caller checks the screen.
		App.idle(100);
	}

	/** Fills EditTextActivity's visible fields in order, taps OK and hands its result back to the caller. */
	static void submit(Activity caller, EditTextActivity editor, String... values) {
		// Values fill et1 to et4 in order. Fields without a value keep their prefilled text, and
		// more than four values would run past this array.
		int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
		for (int i = 0; i < values.length; i++) {
			((TextView) editor.findViewById(ids[i])).setText(values[i]);
		}
		editor.findViewById(R.id.ok_button).performClick();
		// OK must finish the editor. Without that, no result exists to hand back.
		assertTrue(editor.isFinishing());
		// Passes the editor's result code and intent to the caller as its activity result.
		shadowOf(caller).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		App.idle(100);
	}

	/** Taps OK in the confirm dialog that is showing. */
	static void confirm() {
		// Clicks the positive button of the newest alert dialog. This fails if no dialog has been
		// shown.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
	}

	/**
	 * Scans the current page's items for the first with that exact title and returns -1 when none
	 * matches; the tests use -1 to check that a row is gone.
	 */
	static int rowOf(AListTest screen, String title) {
		for (int i = 0; i < screen.currentItems.size(); i++) {
			if (title.equals(((AListTest$BaseItem) screen.currentItems.get(i)).title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void bookmarkOpensInCurrentNewAndBackgroundWindowAndFoldersBrowse() throws Exception {
		// Seeded before the screen opens, so the first list already holds it.
		BrowserDatabase.rootFolder.addBookmark("http://" + App.stubs().host() + "/index.wml", "Stub", true);
		BookmarkActivity screen = openBookmarks();
		int row = rowOf(screen, "Stub");
		String url = "http://" + App.stubs().host() + "/index.wml";

		// A plain tap starts GoBrowser and loads the URL in the current PagePane window.
		screen.currentListView.performItemClick(null, row, row);
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoBrowser.class.getName(), back.getComponent().getClassName());
		assertTrue(App.waitFor(() -> url.equals(PagePane.instance.getUrl()), 5000));

		int windows = PagePane.instance.size();
		longPressAndPick(screen, row, 0);
		assertEquals(GoBrowser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Entry 0 returns to GoBrowser and adds one window.
		assertEquals(windows + 1, PagePane.instance.size());
		longPressAndPick(screen, row, 1);
		// Entry 1 starts no activity but still adds a window, so the count is now two above the
		// start.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertEquals(windows + 2, PagePane.instance.size());

		BookmarkActivity$BookmarkFolder folder = BrowserDatabase.createFolder("Docs");
		BrowserDatabase.rootFolder.insertItem(folder, true);
		folder.addBookmark("http://docs.example/", "Doc", true);
		// The folder was added after the list was built, so the adapter is told before its row is
		// searched.
		screen.firstAdapter.notifyDataSetChanged();
		int folderRow = rowOf(screen, "Docs");
		screen.currentListView.performItemClick(null, folderRow, folderRow);
		// Opening a folder flips the screen to page 1; the back key below returns to page 0.
		assertEquals(1, screen.getCurrentPage());
		assertTrue(rowOf(screen, "Doc") > 0);
		App.key(screen, KeyEvent.KEYCODE_BACK);
		assertEquals(0, screen.getCurrentPage());

		// Row 0 is the home-shortcut folder: its rows are the home screen's shortcuts.
		screen.currentListView.performItemClick(null, 0, 0);
		assertEquals(1, screen.getCurrentPage());
		// The home-shortcut folder opens in edit mode.
		assertTrue(BookmarkActivity.isEditMode(screen));
		assertTrue(rowOf(screen, BrowserDatabase.shortcuts[0].title) > 0);
		App.oneWindow();
	}

	@Test
	public void addAndEditBookmarksAndFolders() {
		BookmarkActivity screen = openBookmarks();
		// More-menu position 0 asks for a new folder, whose only field is its name.
		moreMenu(screen, 0);
		submit(screen, App.follow(screen, EditTextActivity.class), "Work");
		assertTrue(rowOf(screen, "Work") > 0);
		// Position 1 asks for a new bookmark: a title, then a URL.
		moreMenu(screen, 1);
		submit(screen, App.follow(screen, EditTextActivity.class), "Added", "http://added.example/");
		int row = rowOf(screen, "Added");
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://added.example/", false));

		// Entry 5 opens the editor for that row. The renamed bookmark keeps its row, while its URL
		// changes.
		longPressAndPick(screen, row, 5);
		submit(screen, App.follow(screen, EditTextActivity.class), "Renamed", "http://renamed.example/");
		assertEquals("http://renamed.example/", ((BookmarkActivity$BookmarkItem) screen.currentItems.get(row)).getUrl());
		assertEquals(row, rowOf(screen, "Renamed"));
		longPressAndPick(screen, rowOf(screen, "Work"), 5);
		// Editing a folder takes only a name.
		submit(screen, App.follow(screen, EditTextActivity.class), "Office");
		assertTrue(BrowserDatabase.rootFolder.containsFolder("Office"));
	}

	/** The title of the bookmark with that URL in the root folder; null if none. */
	static String bookmarkTitle(String url) {
		// Looks only at the root folder's direct items, so bookmarks inside subfolders are never
		// found.
		for (int i = 0; i < BrowserDatabase.rootFolder.getItemCount(); i++) {
			if (url.equals(BrowserDatabase.rootFolder.getItem(i).getUrl())) {
				return BrowserDatabase.rootFolder.getItem(i).title;
			}
		}
		return null;
	}

	@Test
	public void starInTheUrlBarBookmarksTheCurrentPage() throws Exception {
		String url = "http://" + App.stubs().host() + "/slow/star.wml";
		// The page's site answers after a delay, so the star can be pressed while the page is
		// still loading.
		unnamed.EngineLoadTest.slow("/slow/star.wml", App.WML, App.wml("Bars Delta page", "text"));
		browser = App.launch().get();
		App.tapTag(browser.findViewById(R.id.home_layout), 21); // the browser
		App.go(url);
		App.idle(1000); // the page is loading: its site answers after 2 s
		SuggestionEditText bar = BrowserManager.getUrlInput(BrowserManager.getInstance());
		// tapped as soon as the URL bar offers the star
		assertTrue(App.waitFor(() -> SuggestionEditText.engineIconResOf(bar) == R.drawable.topbar_addbm_off, 8000));
		SuggestionEditText.engineIconOf(bar).performClick();
		// The stored title is the page's own title, not its URL.
		assertEquals("Bars Delta page", bookmarkTitle(url));
	}

	/** The row view of that adapter position in the current list. */
	static View rowView(AListTest screen, int row) {
		// getChildAt counts only attached children, so the first visible position is subtracted. A
		// row that is off screen gives null.
		return screen.currentListView.getChildAt(row - screen.currentListView.getFirstVisiblePosition());
	}

	static void touch(View target, int action, float x, float y) {
		// Down time 0 and no meta state. The coordinates are taken in the target view's own frame.
		target.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Presses at (x, y) of the list page, moves in steps to (toX, toY) and lifts. */
	static void gesture(AListTest screen, float x, float y, float toX, float toY) {
		// Moving from x 10 to toX 490 sends moves at 106, 202, 298, 394 and 490, then lifts at
		// 490.
		touch(screen.viewFlipper, android.view.MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++) {
			touch(screen.viewFlipper, android.view.MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5);
		}
		touch(screen.viewFlipper, android.view.MotionEvent.ACTION_UP, toX, toY);
		App.idle(100);
	}

	@Test
	public void deleteOneSeveralAndBySwipeThenReorderAndMoveByDrag() {
		for (String name : new String[] {"A", "B", "C", "D", "E"}) {
			BrowserDatabase.rootFolder.addBookmark("http://" + name.toLowerCase() + ".example/", name, true);
		}
		BookmarkActivity screen = openBookmarks();
		longPressAndPick(screen, rowOf(screen, "A"), 6);
		assertEquals(-1, rowOf(screen, "A"));

		View row = rowView(screen, rowOf(screen, "B"));
		// A swipe across B's row, from 10 px to 10 px short of the page's right edge, shows a
		// popup holding a delete entry.
		gesture(screen, 10, row.getTop() + row.getHeight() / 2, screen.viewFlipper.getWidth() - 10, row.getTop() + row.getHeight() / 2);
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delete_menu).performClick();
		assertEquals(-1, rowOf(screen, "B"));

		// Tag 101 switches the screen to mode 2. In that mode a row's icon selects it, and the
		// badge layer deletes the selection after confirmation.
		App.tapTag(screen.findViewById(R.id.menubar), 101);
		assertEquals(2, screen.mode);
		rowView(screen, rowOf(screen, "C")).findViewById(R.id.icon).performClick();
		rowView(screen, rowOf(screen, "D")).findViewById(R.id.icon).performClick();
		screen.findViewById(R.id.badge_layer).performClick();
		confirm();
		assertEquals(-1, rowOf(screen, "C"));
		assertEquals(-1, rowOf(screen, "D"));

		// Drag E by its handle onto the first folder row: it moves into that folder.
		BookmarkActivity$BookmarkFolder folder = BrowserDatabase.createFolder("Box");
		BrowserDatabase.rootFolder.insertItem(folder, true);
		// Sorting with the screen's own comparator puts Box where the screen would list it before
		// the drag looks for its row.
		java.util.Collections.sort(screen.currentItems, BookmarkActivity.getItemComparator(screen));
		screen.firstAdapter.notifyDataSetChanged();
		App.idle(100);
		View from = rowView(screen, rowOf(screen, "E")), to = rowView(screen, rowOf(screen, "Box"));
		// Adding the dragger's left offset to tab_action's left offset puts x 4 px inside the drag
		// handle, measured from the row's left edge.
		float x = from.findViewById(R.id.dragger).getLeft() + from.findViewById(R.id.tab_action).getLeft() + 4;
		gesture(screen, x, from.getTop() + from.getHeight() / 2, x, to.getTop() + to.getHeight() / 2);
		assertEquals(-1, rowOf(screen, "E"));
		assertTrue(folder.containsUrl("http://e.example/", false));
		// A move into a folder sets the folder class's modified flag.
		assertTrue(BookmarkActivity$BookmarkFolder.modified);

		// Dragged upwards, a row goes in below the row that its top is over: here below the folder, as the first bookmark.
		int last = screen.currentItems.size() - 1, first = rowOf(screen, "Box") + 1;
		String moved = ((AListTest$BaseItem) screen.currentItems.get(last)).title;
		from = rowView(screen, last);
		to = rowView(screen, first - 1);
		gesture(screen, x, from.getTop() + from.getHeight() / 2, x, to.getTop() + to.getHeight() / 2);
		assertEquals(first, rowOf(screen, moved));
	}

	@Test
	public void exportToAFileImportItBackAndImportTheSystemBrowsersBookmarks() {
		BrowserDatabase.rootFolder.addBookmark("http://kept.example/", "Kept", true);
		BookmarkActivity screen = openBookmarks();
		// The number of rows before export. After the delete and import, the list must be back to
		// this count.
		int count = screen.currentItems.size();
		// Position 2 opens a menu whose entries 16, 17 and 18 export to a file, import from a
		// file, and import the system browser's bookmarks.
		moreMenu(screen, 2);
		App.pick(16);
		EditTextActivity editor = App.follow(screen, EditTextActivity.class);
		// The editor offers the target directory prefilled in its fourth field.
		String dir = ((TextView) editor.findViewById(R.id.et4)).getText().toString();
		submit(screen, editor, "marks.bin");
		java.io.File file = new java.io.File(dir, "marks.bin");
		// The file is written in the background, so the test waits for it to have content.
		assertTrue(App.waitFor(() -> file.length() > 0, 5000));

		longPressAndPick(screen, rowOf(screen, "Kept"), 6);
		assertEquals(-1, rowOf(screen, "Kept"));
		moreMenu(screen, 2);
		App.pick(17);
		FileManagerActivity files = App.follow(screen, FileManagerActivity.class);
		FileListView list = FileManagerActivity.getFileList(files);
		// indexOf gives -1 if the picker does not list the exported file.
		int index = FileListView.getFiles(list).indexOf(file);
		list.performItemClick(null, index, index);
		confirm();
		assertTrue(files.isFinishing());
		shadowOf(screen).receiveResult(files.getIntent(), shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		assertTrue(App.waitFor(() -> rowOf(screen, "Kept") > 0, 5000));
		// Importing restores Kept without doubling the rows that were still there.
		assertEquals(count, screen.currentItems.size());

		// Registers a test provider under the authority browser, from which entry 18 reads.
		org.robolectric.Robolectric.setupContentProvider(testutil.SystemBrowserProvider.class, "browser");
		moreMenu(screen, 2);
		App.pick(18);
		assertTrue(App.waitFor(() -> rowOf(screen, "System two") > 0, 5000));
		assertTrue(rowOf(screen, "System one") > 0);
		// The provider entry titled Visited only does not appear as a bookmark.
		assertEquals(-1, rowOf(screen, "Visited only"));
	}

	@Test
	public void syncRegistersUploadsAndMergesTheServersChanges() throws Exception {
		// The stub sync server. Its users map is keyed by user name, and each user has a version
		// and folders of url and title pairs, with the root under the empty key.
		stubs.BookmarkServer server = App.stubs().bookmarks;
		BrowserDatabase.rootFolder.addBookmark("http://mine.example/", "Mine", true);
		BookmarkActivity screen = openBookmarks();
		// More-menu position 3 starts a sync and shows the account dialog on first use.
		moreMenu(screen, 3);
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The toggle shows the registration form, which has the password confirmation field.
		dialog.findViewById(R.id.sync_mode_toggle).performClick();
		((TextView) dialog.findViewById(R.id.sync_user_input)).setText("ann");
		((TextView) dialog.findViewById(R.id.sync_password_input)).setText("secret");
		((TextView) dialog.findViewById(R.id.sync_confirm_input)).setText("secret");
		confirm();
		// A version above 0 means the first upload has reached the server.
		assertTrue(App.waitFor(() -> server.users.containsKey("ann") && server.users.get("ann").version > 0, 8000));
		stubs.BookmarkServer.User ann = server.users.get("ann");
		assertTrue(ann.folders.get("").stream().anyMatch(m -> m[0].equals("http://mine.example/")));

		// Another device of ann's adds a bookmark; this one deletes its own. The next sync sends the deletion and takes the addition.
		synchronized (ann) {
			ann.folders.get("").add(new String[] {"http://elsewhere.example/", "Elsewhere"});
			ann.version++;
		}
		longPressAndPick(screen, rowOf(screen, "Mine"), 6);
		// The second sync runs with no dialog and uses the account just registered.
		moreMenu(screen, 3);
		assertTrue(App.waitFor(() -> rowOf(screen, "Elsewhere") > 0, 8000));
		assertEquals(-1, rowOf(screen, "Mine"));
		assertFalse(ann.folders.get("").stream().anyMatch(m -> m[0].equals("http://mine.example/")));
	}
}
