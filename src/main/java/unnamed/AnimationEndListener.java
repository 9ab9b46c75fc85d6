/*
 * When an animation this listener is attached to ends, asks the AListTest activity to refresh the
 * item at the activity's selected position. Start and repeat events are ignored.
 */
package unnamed;

import android.view.animation.Animation;

import com.pellanex.xbrowser.AListTest;

/***
	Listener for animations ending

 */
public class AnimationEndListener implements Animation.AnimationListener
{
    final AListTest activity;
    
    public AnimationEndListener(final AListTest activity)
    {
	this.activity = activity;
    }

    @Override
    public void onAnimationEnd(final Animation a1)
    {
	this.activity.refreshItem(AListTest.getSelectedPosition(this.activity));
    }

    @Override
    public void onAnimationRepeat(final Animation a1)
    {}

    @Override
    public void onAnimationStart(final Animation a2)
    {}

}
