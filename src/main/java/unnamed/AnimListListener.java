/*
 * Resets the AnimListView it was built with, through the static AnimListView.resetView, each time
 * a watched animation ends; start and repeat events do nothing.
 */
package unnamed;

import android.view.animation.Animation;

import com.pellanex.xbrowser.ui.AnimListView;

public class AnimListListener implements Animation.AnimationListener {
	final AnimListView listView;

	public AnimListListener(AnimListView listView) {
		this.listView = listView;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		final AnimListView listView = this.listView;
		AnimListView.resetView(listView);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}
}
