/*
 * On confirm with non-empty text, applies the saved index, finds the matching document and passes
 * it to the manager's action 16389, then refreshes the browser state.
 */
package unnamed;

import android.content.DialogInterface;

import com.alnora.gobrowser.webpage.PageManager;
import com.alnora.gobrowser.webpage.PagePane;

public class PageLoadClickListener implements DialogInterface.OnClickListener {
	
	final PageManager manager;

	public PageLoadClickListener(PageManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(!PageManager.getTextField(manager).isEmpty()) {
			PageManager.getTextField(manager).setSelection(manager.selectedIndex);
			PageDocument doc = PagePane.instance.currentController.getBrowserState().findDocument(PageManager.getTextField(manager));
			// With no direct match, the base request is used instead, and its first param whose
			// payload equals the text is marked selected. doc stays null if there is no base
			// request.
			if (doc == null) {
				doc = PagePane.instance.currentController.getBrowserState().baseRequest;
				if (doc != null) {
					for (int i = 0; i < doc.params.getSize(); i++) {
						TaggedItem item = (TaggedItem) doc.params.get(i);
						if (item.payload.equals(PageManager.getTextField(manager))) {
							doc.selected = item;
							break;
						}
					}
				}
			}
			manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 
					16389, 
					doc, 
					0);
			if (PagePane.instance.currentController != null) {
				PagePane.instance.currentController.getBrowserState().refresh(false, true);
			}
		}
	}
}
