/*
 * Holds the views of one download list row as public fields: title, status, size, the icons and a
 * progress bar. The owning DownloadActivity fills and reads these fields; the constructor only
 * records the activity.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest$BaseViewHolder;
import com.pellanex.xbrowser.DownloadActivity;

public class DownloadViewHolder extends AListTest$BaseViewHolder {
	public TextView titleView, statusView, sizeView;
	public ImageView pauseIconView, deleteIconView, actionIconView, iconView;
	public ProgressBar progressBar;
	public View itemView;
	final DownloadActivity activity;
	
	DownloadViewHolder(DownloadActivity a) {
		this.activity = a;
	}
}
