/*
 * Feeds a list view on the download screen, reading items straight from the activity's lists, so
 * the adapter keeps no copy of its own. getView builds or reuses a row that carries a
 * DownloadViewHolder in its tag, hands the binding to DownloadActivity.bindItemOf, and then
 * reports the row to onItemBound.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest$BaseItem;
import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.R;

/**
 * Shows one of the activity's two item lists: mode 2 selects firstItems (downloading), and any other
 * value selects secondItems. Count, items and views must all use the same list.
 */
public class DownloadListAdapter extends BaseAdapter {

	final DownloadActivity activity;
	/**
	 * The constructor overwrites this default, so only the passed mode counts.
	 */
	private int mode = 1;

	public DownloadListAdapter(DownloadActivity activity, Context context, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return mode == 2 ? this.activity.firstItems.size() : this.activity.secondItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mode == 2 ? (AListTest$BaseItem) this.activity.firstItems.get(position) : (AListTest$BaseItem) this.activity.secondItems
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		DownloadViewHolder holder;
		// A recycled view whose tag is not a DownloadViewHolder is not reused; a new row is
		// inflated and tagged instead.
		if (convertView == null
				|| !(convertView.getTag() instanceof DownloadViewHolder)) {

			itemView = DownloadActivity.getInflater(this.activity).inflate(
					2130903058, parent, false);
			holder = new DownloadViewHolder(this.activity);
			holder.iconView = (ImageView) itemView.findViewById(R.id.icon);
			// The icon, action and pause views all share the listener from getActionClickListener.
			holder.iconView.setOnClickListener(DownloadActivity
					.getActionClickListener(this.activity));
			holder.actionIconView = (ImageView) itemView
					.findViewById(R.id.action_icon);
			holder.actionIconView.setOnClickListener(DownloadActivity
					.getActionClickListener(this.activity));
			holder.pauseIconView = (ImageView) itemView
					.findViewById(R.id.pause_icon);
			holder.pauseIconView.setOnClickListener(DownloadActivity
					.getActionClickListener(this.activity));
			holder.deleteIconView = (ImageView) itemView
					.findViewById(R.id.delete_icon);
			holder.titleView = (TextView) itemView.findViewById(R.id.row_title);
			holder.sizeView = (TextView) itemView.findViewById(R.id.row_subtitle);
			holder.statusView = (TextView) itemView.findViewById(R.id.status_text);
			holder.progressBar = (ProgressBar) itemView
					.findViewById(R.id.download_progress);
			holder.itemView = itemView;
			// The tag lets later calls fetch the holder instead of repeating every findViewById.
			itemView.setTag(holder);
			itemView.setBackgroundResource(2130837593);
		} else {
			itemView = convertView;
			holder = (DownloadViewHolder) convertView.getTag();
		}

		// Items are cast to DownloadActivity.DownloadItem here, so each list must hold that type
		// even though getItem casts to AListTest$BaseItem.
		DownloadActivity.bindItemOf(this.activity,
				(DownloadActivity.DownloadItem) this.getItem(position), holder);

		// Called on every bind with the position and the size of the selected list; for the last
		// row, position equals count minus 1.
		this.activity.onItemBound(position, this.getCount());

		return itemView;
	}

}
