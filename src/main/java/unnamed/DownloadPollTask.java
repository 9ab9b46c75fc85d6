package unnamed;

import com.pellanex.xbrowser.DownloadActivity;

import java.util.TimerTask;

public class DownloadPollTask extends TimerTask {

	final DownloadActivity activity;
	
	public DownloadPollTask(DownloadActivity activity) {
		this.activity = activity;
	}
	@Override
    public void run() {
        // Acts only when getCurrentPage() is 0. The timer thread blocks in wait() until
        // isRunning is true, and a notify on this task's monitor is needed to wake it.
        if (activity.getCurrentPage() == 0) {
        	synchronized (this) {
	        	while (!DownloadActivity.isRunning(activity)) {
	        		try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
			}
            // Message 2 rebinds the visible download rows.
            DownloadActivity.getHandler(activity).sendEmptyMessage(2);
        }
    }
}
