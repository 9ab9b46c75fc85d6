package unnamed;

import android.view.animation.Animation;

import com.pellanex.xbrowser.gowidget.WidgetRssLayout;

/**
 * Animation listener for the RSS widget layout flipper.
 * When the current animation ends, updates the header text with
 * the current item and starts the matching in-animation.
 */
public class RssAnimationListener implements Animation.AnimationListener {
    final WidgetRssLayout layout;

    public RssAnimationListener(WidgetRssLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only an out-animation of one of the flippers triggers the swap; other animations fall
        // through untouched. With no current item, nothing is updated, but the loop still stops at
        // the match.
        for (int i = 0; i < WidgetRssLayout.getFlippers(layout).length; i++) {
            if (animation == WidgetRssLayout.getFlippers(layout)[i].outAnimation) {
                if (WidgetRssLayout.getCurrentItem(layout) != null) {
                    // The header shows the link, a space, then the description.
                    WidgetRssLayout.getHeaderView(layout).setText(WidgetRssLayout.getCurrentItem(layout).link + " " + WidgetRssLayout.getCurrentItem(layout).description);
                    WidgetRssLayout.getHeaderView(layout).startAnimation(WidgetRssLayout.getFlippers(layout)[i].inAnimation);
                }
                return;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
