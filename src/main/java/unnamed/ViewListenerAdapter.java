package unnamed;

import com.pellanex.xbrowser.BrowserManager;
import com.alnora.gobrowser.webpage.PagePane;

/**
 * The overlay buttons of the own engine: 1 (zoomin) scrolls the page one screen up, 2 (zoomout)
 * one screen down, through PagePane.setOverviewEnabled.
 */
public class ViewListenerAdapter implements ViewListener {
	public ViewListenerAdapter(BrowserManager browserManager) {
	}

	public void onZoomAction(int direction) {
		PagePane.instance.setOverviewEnabled(direction == 1);
	}
}
