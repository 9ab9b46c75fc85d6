/*
 * Thread holding the loader and a context; run only drains the loader's queue and then ends.
 */
package unnamed;

import android.content.Context;

import com.pellanex.xbrowser.gowidgetutils.PageThumbLoader;

/**
 * The low-priority thread on which PageThumbLoader downloads its queued thumbnails.
 */
public class PageThumbLoadThread extends Thread {

	final PageThumbLoader loader;
	final Context context;

	public PageThumbLoadThread(PageThumbLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			PageThumbLoader.drainQueue(loader, context);
		} catch (RuntimeException | Error e) {
			// A failure must not leave the loader marked running, or no thread starts again.
			// drainQueue clears the mark itself when the queue is empty.
			PageThumbLoader.setRunning(loader, false);
			// Rethrown after the flag is reset, so the thread still ends with the original
			// failure.
			throw e;
		}
	}
}
