package unnamed;

import com.pellanex.xbrowser.GoApplication;

/**
 * Background thread that passes the application to
 * HttpFetcher.registerNetworkReceiver.
 */
public class AppStartThread extends Thread {

    final GoApplication app;

    public AppStartThread(GoApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Runs on this thread, so registration happens after start() and not on the caller's
        // thread.
        HttpFetcher.registerNetworkReceiver(app);
    }
}
