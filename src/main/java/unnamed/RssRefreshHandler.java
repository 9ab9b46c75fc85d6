/*
 * Rotates the RSS widget's header every 8 seconds. Message 1 picks a random item and a random
 * flipper, shows the item's feed name in the title and starts that flipper's out animation. It
 * then posts itself again.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.gowidget.WidgetRssLayout;

public class RssRefreshHandler extends Handler {
  final WidgetRssLayout layout;

  public RssRefreshHandler(WidgetRssLayout r) {
    layout = r;
  }

  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      if (WidgetRssLayout.isFeedActive(layout)) {
        int pos = WidgetRssLayout.getRandom(layout).nextInt(WidgetRssLayout.getFlippers(layout).length);
        WidgetRssLayout.setCurrentItem(layout, WidgetRssLayout.getFeedManager(layout).getRandomItem());
        if (WidgetRssLayout.getCurrentItem(layout) != null) {
          // The item's position field indexes the feed name array.
          WidgetRssLayout.getTitleView(layout).setText(WidgetRssLayout.getFeedNames(layout)[WidgetRssLayout.getCurrentItem(layout).position]);
          WidgetRssLayout.getHeaderView(layout).startAnimation(WidgetRssLayout.getFlippers(layout)[pos].outAnimation);
        }
      }
      // This post sits outside the active check, so the cycle keeps ticking while the feed is
      // inactive and shows items again once it is active.
      WidgetRssLayout.getHandler(layout).sendEmptyMessageDelayed(1, 8000L);
      break;
    }
  }
}
