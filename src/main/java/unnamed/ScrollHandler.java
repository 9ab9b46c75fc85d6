/*
 * Scrolls the TabBar's scroll view horizontally by arg1 pixels when a message with code 1 arrives;
 * other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
	final TabBar host;
	ScrollHandler(TabBar h){
		this.host = h;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1){
			int x = msg.arg1;
			host.scrollView.smoothScrollBy(x, 0);

		}
	}
}
