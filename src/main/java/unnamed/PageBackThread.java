package unnamed;

import com.alnora.gobrowser.webpage.PageManager;
import com.alnora.gobrowser.webpage.PagePane;

public class PageBackThread extends Thread {
	
	final PageManager manager;

	public PageBackThread(PageManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// Pages back in the current window; the manager field is not used.
		PagePane.instance.currentController.paginate(-2);
	}
}
