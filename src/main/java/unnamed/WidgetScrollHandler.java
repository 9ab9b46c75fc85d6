package unnamed;

import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.WidgetActivity;

/**
 * Handler that scrolls the WidgetActivity's ScrollView towards the bottom
 * when it receives message 1.
 */
public class WidgetScrollHandler extends Handler {
    final WidgetActivity activity;

    public WidgetScrollHandler(WidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Message codes other than 1 are ignored. ScrollView clamps the 10000 target, so
            // content shorter than that scrolls to the bottom.
            WidgetActivity.getScrollView(activity).smoothScrollTo(0, 10000);
        }
    }
}
