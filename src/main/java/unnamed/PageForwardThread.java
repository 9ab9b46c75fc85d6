package unnamed;

import com.alnora.gobrowser.webpage.PageManager;
import com.alnora.gobrowser.webpage.PagePane;

public class PageForwardThread extends Thread {
	
	final PageManager manager;

	public PageForwardThread(PageManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// Pages forward in the current window, not through the manager field.
		PagePane.instance.currentController.paginate(-1);
	}
}
