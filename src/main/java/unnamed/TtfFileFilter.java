/*
 * Accepts names ending in ".ttf". The test is case-sensitive, so "A.TTF" is rejected, and neither
 * the directory nor the stored preferences are consulted.
 */
package unnamed;

import com.pellanex.xbrowser.GoPreferences;

import java.io.File;
import java.io.FilenameFilter;

public class TtfFileFilter implements FilenameFilter {

	final GoPreferences preferences;

	public TtfFileFilter(GoPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".ttf");
	}
}
