/*
 * Dialog button handler whose click does nothing; the PageManager it keeps is never read here.
 */
package unnamed;

import android.content.DialogInterface;

import com.alnora.gobrowser.webpage.PageManager;

public class NoOpClickListener implements DialogInterface.OnClickListener {
	
	final PageManager manager;

	public NoOpClickListener(PageManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
