/*
 * Process-wide startup for the browser. onCreate publishes the instance, starts four startup
 * threads plus one more worker, initializes BrowserDatabase and DownloadManager, and registers a
 * media receiver. It then holds the main thread, polling waitCounter until it reaches zero or five
 * seconds have passed since startTime. The static storage flags are refreshed from the external
 * storage state. requestProfile runs an XProfileParser on its own thread and keeps the caller's
 * flag and listener for the static accessors. onTerminate unregisters the receivers and closes the
 * database.
 */
package com.pellanex.xbrowser;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.pellanex.xbrowser.gowidgetutils.XProfileParser;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$IListener;

import dalvik.system.VMRuntime;

import unnamed.AppInitThread;
import unnamed.AppReceiver;
import unnamed.AppStartThread;
import unnamed.AppStartupThread;
import unnamed.AppMessageHandler;
import unnamed.BrowserDatabase;
import unnamed.DownloadManager;
import unnamed.HttpFetcher;
import unnamed.ProfileListener;
import unnamed.ThemeInitThread;
import unnamed.UpdateSettings;
import unnamed.UserInfoLoadThread;

public class GoApplication extends Application {

    /**
     * Set in onCreate before any thread starts, so worker code can reach the application object.
     */
    public static GoApplication instance;

    public static String appHomePath;

    public static String userAgent;

    /**
     * Both flags are static and written by updateStorageState; writable is true only when storage
     * is mounted read-write.
     */
    public static boolean storageAvailable = false;
    public static boolean storageWritable = false;

    private BroadcastReceiver mediaReceiver;

    private GoApplication$IProfileDownloadListener profileListener;

    private XProfileParser profileParser;

    private XProfileParser$IListener profileParserListener = new ProfileListener(this);

    private boolean profileLoaded;

    private long startTime;

    /**
     * Starts at 4 and is lowered through decrementWaitCounter. It is volatile so the polling loop
     * in onCreate sees decrements made on other threads.
     */
    private volatile int waitCounter = 4;

    private Handler handler = new AppMessageHandler(this);

    /**
     * Post-decrement, so the value before the decrement is returned, for example 4 on the first
     * call. The four startup workers call it from their own threads, so it is synchronized.
     */
    public static int decrementWaitCounter(GoApplication application) {
        synchronized (application) {
            return application.waitCounter--;
        }
    }

    public static void updateStorageState(GoApplication application) {
        application.updateStorageState();
    }

    public static XProfileParser getProfileParser(GoApplication application) {
        return application.profileParser;
    }

    public static GoApplication$IProfileDownloadListener getProfileListener(GoApplication application) {
        return application.profileListener;
    }

    public static Handler getHandler(GoApplication application) {
        return application.handler;
    }

    public static boolean isProfileLoaded(GoApplication application) {
        return application.profileLoaded;
    }

    private void startWorker() {
        new AppStartThread(this).start();
    }

    private void updateStorageState() {
        // Three cases: mounted sets both flags, read-only mounted sets available only, and any
        // other state clears both.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageAvailable = true;
            storageWritable = true;
        } else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            storageAvailable = true;
            storageWritable = false;
        } else {
            storageAvailable = false;
            storageWritable = false;
        }
    }

    private void registerMediaReceiver() {
        this.mediaReceiver = new AppReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        // The filter accepts only broadcasts whose data uses the file scheme.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
        // The flags are set right away so they are correct before the first media broadcast
        // arrives.
        updateStorageState();
    }

    private void unregisterMediaReceiver() {
        unregisterReceiver(mediaReceiver);
    }

    public void requestProfile(boolean loaded, GoApplication$IProfileDownloadListener listener) {
        // The flag and listener are stored before the parser thread starts, so its callbacks can
        // read them through the static accessors.
        profileLoaded = loaded;
        profileListener = listener;

        PackageManager pm = getPackageManager();
        try {
            // The package's version name and version code go into UpdateSettings; if the package
            // lookup fails, fixed values are used instead.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            UpdateSettings.userAgent = pi.versionName;
            UpdateSettings.retryCount = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            UpdateSettings.userAgent = "2.0.6";
            UpdateSettings.retryCount = 6;
        }

        String server = getResources().getString(R.string.profile_request_al);
        // The parser gets its server string from resources and runs on a new thread, so this
        // method returns at once.
        this.profileParser = new XProfileParser(server);
        this.profileParser.setListener(this.profileParserListener);
        new Thread(this.profileParser).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Asks the VM for a 12 MB minimum heap (12 * 1024 * 1024 = 12,582,912 bytes).
        VMRuntime.getRuntime().setMinimumHeapSize(12 * 1024 * 1024);

        GoApplication.instance = this;
        // startTime is taken before the threads start, so the five-second limit covers all of
        // startup.
        startTime = System.currentTimeMillis();
        new AppStartupThread(this).start();
        new UserInfoLoadThread(this).start();
        new ThemeInitThread(this).start();
        new AppInitThread(this).start();
        BrowserDatabase.init(this);
        DownloadManager.instance.init(this);
        startWorker();
        registerMediaReceiver();

        // wait until the startup workers have counted down, at most five seconds
        while (waitCounter != 0) {
            try {
                Thread.sleep(30L);
                // The timeout is checked after each 30 ms sleep. The loop therefore stops at most
                // about one sleep past five seconds, even if the counter never reaches zero.
                if ((System.currentTimeMillis() - this.startTime) > 5000L) {
                    break;
                }
            } catch (java.lang.InterruptedException e) {
                // An interrupted sleep is only logged, and polling goes on.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTerminate() {
        // Teardown undoes onCreate's registrations and closes the shared database before the
        // superclass call.
        HttpFetcher.unregisterNetworkReceiver(this);
        unregisterMediaReceiver();
        BrowserDatabase.getInstance().close();
        super.onTerminate();
    }
}
