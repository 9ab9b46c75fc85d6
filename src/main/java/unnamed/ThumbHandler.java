/*
 * Updates shortcut cells on the handler's thread. Message 1 fills cell arg1 with the bitmap from
 * obj, the shared background and the stored title. If obj is null, it uses the add icon and a
 * no-title label instead. Message 2 only shows the creating-thumbnail notice.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.gowidget.WidgetShortcutThumb;
import com.pellanex.xbrowser.ui.UiUtils;

public class ThumbHandler extends Handler {
	final WidgetShortcutThumb thumb;

	public ThumbHandler(WidgetShortcutThumb thumb) {
		this.thumb = thumb;
	}

	@Override
	public void handleMessage(Message msg) {
		
		if (msg.what == 1) {
			int idx = msg.arg1;
			if (msg.obj != null) {
				Bitmap bmap = (Bitmap)msg.obj;
				WidgetShortcutThumb.getCells(thumb)[idx].view.setBackgroundDrawable(WidgetShortcutThumb.getShortcutBackground());
				WidgetShortcutThumb.getCells(thumb)[idx].icon.setImageBitmap(bmap);
				WidgetShortcutThumb.getCells(thumb)[idx].title.setText(BrowserDatabase.shortcuts[idx].title);
			} else {
				WidgetShortcutThumb.getCells(thumb)[idx].view.setBackgroundDrawable(WidgetShortcutThumb.getAddIcon());
				WidgetShortcutThumb.getCells(thumb)[idx].icon.setImageBitmap(null);
				WidgetShortcutThumb.getCells(thumb)[idx].title.setText(R.string.thumb_no_title);	
				UiUtils.showMessage(thumb.getContext(), R.string.creating_thumbnail);
			}

			// show a message saying no screenshots
			if (msg.arg2 == 10) {
				UiUtils.showMessage(thumb.getContext(), R.string.cant_capture_thumb);
			}
		} else if (msg.what == 2) {
			UiUtils.showMessage(thumb.getContext(), R.string.creating_thumbnail);
		}
	}
}
