/*
 * Serves the fixed ROWS through a MatrixCursor built anew on each query, honoring only the
 * projection and one exact selection string; args and sort order are ignored, and any other
 * selection returns all three rows.
 */
package testutil;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Test stand-in for the system browser's bookmarks provider (authority "browser"), which devices
 * since API 23 no longer have: rows of title, url and the bookmark flag; the selection
 * "bookmark != 0" keeps the bookmarks and leaves out the plain history rows.
 */
public class SystemBrowserProvider extends ReadOnlyProvider {
	/**
	 * Each row is title, url and the bookmark flag, which query reads as an Integer.
	 */
	public static final Object[][] ROWS = {
		{"System one", "http://system-one.example/", 1},
		{"Visited only", "http://visited.example/", 0},
		{"System two", "http://system-two.example/", 1},
	};

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String[] columns = projection != null ? projection : new String[] {"title", "url", "bookmark"};
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : ROWS) {
			if ("bookmark != 0".equals(selection) && (Integer) row[2] == 0) {
				continue;
			}
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				// Each requested column picks its row index: title is 0, url is 1 and any other
				// name, bookmark included, is 2. So projection {"url"} with "bookmark != 0" gives
				// the two system URLs.
				values[i] = row["title".equals(columns[i]) ? 0 : "url".equals(columns[i]) ? 1 : 2];
			}
			cursor.addRow(values);
		}
		return cursor;
	}
}
