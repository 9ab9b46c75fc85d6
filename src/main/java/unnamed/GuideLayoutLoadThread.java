/*
 * Worker thread: load() runs here, away from the UI thread, and only its result crosses back as a
 * message to the layout's handler, which does all the view work.
 */
package unnamed;

import android.os.Message;

import com.pellanex.xbrowser.gowidget.WidgetGuideLayout;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$NavlinkType;

/**
 * Reads the saved navigation links off the UI thread and hands them to the guide's handler.
 * Without saved links the rows keep their titles and hint.
 */
public class GuideLayoutLoadThread extends Thread {

	final WidgetGuideLayout layout;

	public GuideLayoutLoadThread(WidgetGuideLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		XProfileParser$NavlinkType navlink = XProfileParser$NavlinkType.load(layout.getContext());
		// A null result or zero tabs sends nothing, so the handler never receives an empty link
		// set.
		if (navlink != null && navlink.tabCount > 0) {
			Message msg = WidgetGuideLayout.getHandler(layout).obtainMessage(GuideLayoutHandler.LINKS_LOADED, navlink);
			msg.sendToTarget();
		}
	}
}
