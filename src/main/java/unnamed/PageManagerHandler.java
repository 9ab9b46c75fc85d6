package unnamed;

import android.os.Handler;
import android.os.Message;

import com.alnora.gobrowser.webpage.PageManager;

/***
 * Dismisses the edit view and the dialog of a PageManager on message 1
 */
public class PageManagerHandler extends Handler
{
  final PageManager manager;

	public PageManagerHandler(final PageManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void handleMessage(final Message msg)
	{
		if (msg.what == 1)
    {
      // The edit view is dismissed before the dialog; other message codes are ignored.
      this.manager.dismissEditView();
      this.manager.dismissDialog();
    }
	}
}
