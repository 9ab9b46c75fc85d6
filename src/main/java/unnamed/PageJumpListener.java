/*
 * Dialog button handler that parses the dialog's data string as an integer and scrolls the page by
 * that amount; text that is not a number throws NumberFormatException.
 */
package unnamed;

import com.pellanex.xbrowser.ui.DialogHelper.OnDialogButtonClick;
import com.alnora.gobrowser.webpage.PageView;

public class PageJumpListener implements OnDialogButtonClick {

	PageView page;
	public PageJumpListener() {
	
	}
	@Override
	public void onButtonClick(int id, Object data) {
		String str = (String) data;
		int p = Integer.parseInt(str);
		page.scrollBy(p, false);
	}

}
