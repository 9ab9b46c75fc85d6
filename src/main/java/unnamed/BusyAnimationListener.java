/*
 * Tracks whether a TabBar animation is running. It sets the host's expanded flag true when the
 * animation starts and false when it ends; ItemClickListener reads that flag.
 */
package unnamed;

import android.view.animation.Animation;

class BusyAnimationListener implements Animation.AnimationListener {
	final TabBar host;
	BusyAnimationListener(TabBar h)
	{
		host = h;
		
	}
	@Override
	public void onAnimationEnd(Animation anim) {
		host.expanded = false;
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation anim) {
		host.expanded = true;
	}
	
}
