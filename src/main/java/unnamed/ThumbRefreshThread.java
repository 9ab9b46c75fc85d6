/*
 * Background thread that saves default icons using the thumb's context, then sends that thumb's
 * thumbnails.
 */
package unnamed;

import com.pellanex.xbrowser.gowidget.WidgetShortcutThumb;

public class ThumbRefreshThread extends Thread {

	final WidgetShortcutThumb thumb;

	public ThumbRefreshThread(WidgetShortcutThumb thumb) {
		this.thumb = thumb;
	}

	@Override
	public void run() {
    	WidgetShortcutThumb.saveDefaultIcons(thumb.getContext());
    	WidgetShortcutThumb.sendThumbnails(thumb);
	};
}
