/*
 * When run, parses the waplist.profile data through the WapList parser and installs the result as
 * the browser's WAP list.
 */
package unnamed;

import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$WapList;

public final class WapListLoader implements Runnable {
	@Override
	public void run() {
		GoBrowser.setWapList(XProfileParser$WapList.load(GoApplication.instance,
				"waplist.profile"));
	}
}
