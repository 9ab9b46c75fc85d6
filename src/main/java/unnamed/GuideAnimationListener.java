/*
 * Listener for the popup's fade animation that reaches into the guide layout through static
 * accessors. The busy flag brackets the animation. At the end the popup view leaves the window
 * manager before the action handler is told the current key and item index.
 */
package unnamed;

import android.view.animation.Animation;

import com.pellanex.xbrowser.gowidget.WidgetGuideLayout;

/**
 * Watches the fade of the guide's link popup: while it runs no other popup shows; when it ends
 * the popup is removed and its link opens.
 */
public class GuideAnimationListener implements Animation.AnimationListener {

	final WidgetGuideLayout layout;

	public GuideAnimationListener(WidgetGuideLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		WidgetGuideLayout.setPopupBusy(layout, true);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		WidgetGuideLayout.getWindowManager(layout).removeView(WidgetGuideLayout.getPopupView(layout));
		WidgetGuideLayout.setPopupBusy(layout, false);
		// The busy flag is already cleared when the handler runs, so popups are no longer blocked.
		WidgetGuideLayout.getActionHandler(layout).onStateChanged(WidgetGuideLayout.getCurrentKey(layout), false, true,
				WidgetGuideLayout.getItemIndex(layout), false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
