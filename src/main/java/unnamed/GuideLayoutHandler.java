/*
 * Handler bound to the guide layout, so its messages run on the thread whose looper it was created
 * on. LINKS_LOADED carries the parsed links from the load thread; the handler stores them, fills
 * each WidgetGuideOpenView child in order, then marks positions ready and asks for a new layout
 * and redraw. Message 2 only asks the row's parents to scroll the whole row on screen.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pellanex.xbrowser.gowidget.WidgetGuideLayout;
import com.pellanex.xbrowser.gowidget.WidgetGuideOpenView;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$NavlinkType;
import com.alnora.gobrowser.webpage.Display;

/**
 * Runs the guide's work on the UI thread: binding loaded links to the rows, and bringing a row
 * whose panel was just opened into view (message 2, the row in obj).
 */
public class GuideLayoutHandler extends Handler {
	/**
	 * GuideLayoutLoadThread sends this same constant, so both sides always agree on the code.
	 */
	static final int LINKS_LOADED = 1;

	final WidgetGuideLayout layout;

	public GuideLayoutHandler(WidgetGuideLayout layout) {
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == LINKS_LOADED) {
			XProfileParser$NavlinkType navlink = (XProfileParser$NavlinkType) msg.obj;
			WidgetGuideLayout.setNavlinkType(layout, navlink);
			// Open view k shows tab k; each needs the layout it draws with.
			int k = 0;
			for (int i = 0; i < layout.getChildCount(); i++) {
				View child = layout.getChildAt(i);
				if (child instanceof WidgetGuideOpenView) {
					((WidgetGuideOpenView) child).setGuideLayout(layout);
					if (k < navlink.tabCount) {
						((WidgetGuideOpenView) child).populate(navlink.tabs[k], Display.shortSide, Display.longSide);
					}
					k++;
				}
			}
			WidgetGuideLayout.setPositionsReady(layout, true);
			WidgetGuideLayout.refreshItemPositions(layout);
			layout.requestLayout();
			layout.invalidate();
		} else if (msg.what == 2) {
			View row = (View) msg.obj;
			// The rectangle is in the row's own coordinates and covers the whole row.
			row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()));
		}
	}
}
