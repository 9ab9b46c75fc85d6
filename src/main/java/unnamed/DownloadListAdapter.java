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

/**
 * Shows one of the activity's two item lists: mode 2 selects firstItems (downloading), and any other
 * value selects secondItems. Count, items and views must all use the same list.
 */
public class DownloadListAdapter extends BaseAdapter {

	final DownloadActivity activity;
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
		// The row id is the position, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		DownloadViewHolder holder;
		// A recycled view is reused only when its tag is a DownloadViewHolder; any other view is
		// replaced by a fresh inflate.
		if (convertView == null
				|| !(convertView.getTag() instanceof DownloadViewHolder)) {

			itemView = DownloadActivity.getInflater(this.activity).inflate(
					2130903058, parent, false);
			holder = new DownloadViewHolder(this.activity);
			holder.iconView = (ImageView) itemView.findViewById(2131492872);
			// The icon, action and pause views share the activity's click listener; the delete
			// view gets no listener here.
			holder.iconView.setOnClickListener(DownloadActivity
					.getActionClickListener(this.activity));
			holder.actionIconView = (ImageView) itemView
					.findViewById(2131492875);
			holder.actionIconView.setOnClickListener(DownloadActivity
					.getActionClickListener(this.activity));
			holder.pauseIconView = (ImageView) itemView
					.findViewById(2131492880);
			holder.pauseIconView.setOnClickListener(DownloadActivity
					.getActionClickListener(this.activity));
			holder.deleteIconView = (ImageView) itemView
					.findViewById(2131492924);
			holder.titleView = (TextView) itemView.findViewById(2131492876);
			holder.sizeView = (TextView) itemView.findViewById(2131492877);
			holder.statusView = (TextView) itemView.findViewById(2131492925);
			holder.progressBar = (ProgressBar) itemView
					.findViewById(2131492923);
			holder.itemView = itemView;
			// The holder is stored as the tag so that the reuse branch can recover it.
			itemView.setTag(holder);
			itemView.setBackgroundResource(2130837593);
		} else {
			itemView = convertView;
			holder = (DownloadViewHolder) convertView.getTag();
		}

		DownloadActivity.bindItemOf(this.activity,
				(DownloadActivity.DownloadItem) this.getItem(position), holder);

		// The activity is told after every bind, with the position and the current count.
		this.activity.onItemBound(position, this.getCount());

		return itemView;
	}

}
