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
		// Navigates the shared PagePane manager; the manager field is not used.
		PagePane.instance.pageManager.navigate(-2);
	}
}
