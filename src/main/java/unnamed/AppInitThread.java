package unnamed;

import com.pellanex.xbrowser.R;

import com.pellanex.xbrowser.GoApplication;
import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.PagePane;

/**
 * Background initialization thread for the application.
 * Sets up display parameters, loads settings, initializes
 * the page manager, and decrements the startup wait counter.
 */
public class AppInitThread extends Thread {

    final GoApplication app;

    public AppInitThread(GoApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Display and AppConfig are set up before settings load. The wait counter is decremented
        // last; an exception in an earlier step skips the decrement.
        Display.initialize(app);
        AppConfig.setup(app);
        AppConfig.loadSettings(app);
        GoApplication.userAgent = app.getString(R.string.config__request_header);
        GoApplication.appHomePath = app.getString(R.string.go_home_path);
        PagePane.instance.initialize(app);
        GoApplication.decrementWaitCounter(app);
    }
}
