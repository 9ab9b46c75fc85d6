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
		// Uses the shared PagePane manager, not the manager field.
		PagePane.instance.pageManager.navigate(-1);
	}
}
