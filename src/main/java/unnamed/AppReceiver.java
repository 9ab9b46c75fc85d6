package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellanex.xbrowser.GoApplication;

/**
 * BroadcastReceiver that asks the GoApplication to update its storage state
 * whenever a broadcast is received.
 */
public class AppReceiver extends BroadcastReceiver {

    final GoApplication app;

    public AppReceiver(GoApplication app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GoApplication.updateStorageState(app);
    }
}
