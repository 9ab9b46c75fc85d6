/*
 * Fires a delayed long click on a widget host view. saveState records a token when the press
 * begins. run performs the long click only if the view is still attached and focused, the token
 * still matches, and no long press was already handled.
 */
package unnamed;

import com.pellanex.xbrowser.GoWidgetHostView;

public class LongPressChecker implements Runnable {
	final GoWidgetHostView view;
	private int savedToken;
	public LongPressChecker(GoWidgetHostView v) {
		this.view = v;
	}
	
	public void saveState() {
		savedToken = GoWidgetHostView.windowAttachCountOf(view);
	}

	@Override
	public void run() {

		if(view.getParent() == null || !view.hasWindowFocus()) {
			return;
		}

        // Check if we are still at the same press event.
		if (savedToken != GoWidgetHostView.attachCountOf(view)) {
			return;
		}
		
		// Long press already handled
		if (GoWidgetHostView.getPendingLongPress(view)) {
			return;
		}
		
		if (view.performLongClick()) {
			// Setting this flag stops a later run from firing a second long click for the same
			// press.
			GoWidgetHostView.setPendingLongPress(view ,true);
		}
	}
}
