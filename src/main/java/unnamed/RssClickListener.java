package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pellanex.xbrowser.RssActivity;
import com.pellanex.xbrowser.gowidget.WidgetRssLayout;

/**
 * Click listener for the RSS widget layout.
 * When the widget is clicked, launches the RssActivity with the
 * currently displayed RSS item's group and child positions.
 */
public class RssClickListener implements View.OnClickListener {
    final WidgetRssLayout layout;

    public RssClickListener(WidgetRssLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        Context context = layout.getContext();
        Intent intent = new Intent();
        intent.setClass(context, RssActivity.class);
        // Without a current item, RssActivity starts with no positions. getCurrentItem is read
        // three times and must return the same item each time.
        if (WidgetRssLayout.getCurrentItem(layout) != null) {
            intent.putExtra("groupposition", WidgetRssLayout.getCurrentItem(layout).position);
            intent.putExtra("childposition", WidgetRssLayout.getCurrentItem(layout).link);
        }
        context.startActivity(intent);
    }
}
