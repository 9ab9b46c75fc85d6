/*
 * Maps the direction code to PagePane's overview mode: 1 turns it on and any other value turns it
 * off. The manager argument is not kept.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserManager;
import com.alnora.gobrowser.webpage.PagePane;

/**
 * The overlay buttons of the own engine: 1 pages on, 2 pages back.
 */
public class ViewListenerAdapter implements ViewListener {
	public ViewListenerAdapter(BrowserManager browserManager) {
	}

	public void onZoomAction(int direction) {
		PagePane.instance.setOverviewEnabled(direction == 1);
	}
}
