/*
 * List adapter for the history screen that serves two list views from one HistoryActivity.
 * Position 0 gets a header view cached on the activity. Every later position gets a recycled row
 * whose widgets are held in a HistoryViewHolder and filled by HistoryActivity.bindItem. Items are
 * read from the activity on every call, so changes to its lists show up after a data-set
 * notification without the adapter holding a copy.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.HistoryActivity;
import com.pellanex.xbrowser.HistoryActivity.HistoryItem;
import com.pellanex.xbrowser.R;

import java.util.ArrayList;

/**
 * Row 0 is always a header, so items.get(0) is never bound to a row. Mode 1 lists the activity's
 * first page and any other mode its second, so each list view keeps its own count.
 */
public class HistoryAdapter extends BaseAdapter {
	final HistoryActivity activity; 
	private int mode;

	public HistoryAdapter(HistoryActivity historyActivity,int mode) {
    	activity = historyActivity;
    	this.mode = mode;
    }

    /**
     * Looked up on each call instead of stored, so replacing the activity's list field is picked
     * up.
     */
    private ArrayList items() {
    	return (mode == 1) ? activity.firstItems : activity.secondItems;
    }

    /**
     * A null list counts as empty, so nothing is shown, not even the header.
     */
    public int getCount() {
    	return (items() == null) ? 0 : items().size();
    }

    /**
     * Returns the position itself, not the item, so callers must not cast the result to
     * HistoryItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
		    if(mode == 1) {
				// The header is inflated and styled once and kept on the activity; later calls
				// only refresh its text and padding.
				if (HistoryActivity.getThumbnailHeader(activity) == null) {
					HistoryActivity.setThumbnailHeader(activity, HistoryActivity.getInflater(activity).inflate(R.layout.listitem_header, parent, false));
				    				    
					HistoryActivity.getThumbnailHeader(activity).setBackgroundResource(R.drawable.bkg_stata_sel);				
				    ImageView imgIcon = (ImageView) HistoryActivity.getThumbnailHeader(activity).findViewById(R.id.icon);
				    imgIcon.setImageResource(R.drawable.history);
				}
				((TextView) HistoryActivity.getThumbnailHeader(activity).findViewById(R.id.text)).setText(activity.getString(R.string.menuHistory));
				// Padding is reapplied on every call, so a changed header padding on the activity
				// takes effect the next time the header is requested.
				HistoryActivity.getThumbnailHeader(activity).setPadding(HistoryActivity.getHeaderPadding(activity), HistoryActivity.getHeaderPadding(activity),
						HistoryActivity.getHeaderPadding(activity), HistoryActivity.getHeaderPadding(activity));
				return HistoryActivity.getThumbnailHeader(activity);		
		    }
		    else {
				if (HistoryActivity.getListHeader(activity) == null) {
				    HistoryActivity.setListHeader(activity, HistoryActivity.getInflater(activity).inflate(R.layout.listitem_header, parent, false));

					HistoryActivity.getListHeader(activity).setBackgroundResource(R.drawable.bkg_stata_sel);				
				    ImageView imgIcon = (ImageView) HistoryActivity.getListHeader(activity).findViewById(R.id.btnOp2);
				
				    imgIcon.setImageResource(R.drawable.list_view);                    
				    ((TextView) HistoryActivity.getListHeader(activity).findViewById(R.id.text)).setText(R.string.history_header);
				}
				HistoryActivity.getListHeader(activity).setPadding(HistoryActivity.getHeaderPadding(activity), HistoryActivity.getHeaderPadding(activity),
						HistoryActivity.getHeaderPadding(activity), HistoryActivity.getHeaderPadding(activity));
				return HistoryActivity.getListHeader(activity);
		    }
		}
		
		HistoryViewHolder holder;	
		// A recycled view without a holder tag cannot be rebound as a row, so a fresh row is
		// inflated in its place.
		if (convertView == null || convertView.getTag() == null) {
		    holder = new HistoryViewHolder(activity);
		    convertView = HistoryActivity.getInflater(activity).inflate(R.layout.listitem_history, parent, false);
			
		    holder.rootView = convertView.findViewById(R.id.divider);
		    holder.favicon = (ImageView) convertView.findViewById(R.id.ImageView01);
		    holder.thumbnail = (ImageView) convertView.findViewById(R.id.selected);
		    holder.deleteIcon = (ImageView) convertView.findViewById(R.id.icon);
	        holder.titleView = (TextView) convertView.findViewById(R.id.text);
	        holder.urlView = (TextView) convertView.findViewById(R.id.subtext);
	        holder.timeView = (TextView) convertView.findViewById(R.id.txtCategory);
	        
	        // Both buttons share the activity's single listener. leftView refers to the same
	        // view as favicon, the check icon that edit mode shows.
	        holder.favicon.setOnClickListener(HistoryActivity.getButtonListener(activity));
	        holder.thumbnail.setOnClickListener(HistoryActivity.getButtonListener(activity));
	        holder.leftView = holder.favicon;

		    // The tag is what lets the else branch reuse this row's looked-up child views instead
		    // of calling findViewById again.
		    convertView.setTag(holder);
		    convertView.setBackgroundResource(R.drawable.bkg_stata);
		} else {
		    holder = (HistoryViewHolder) convertView.getTag();
		}
		
		HistoryActivity.bindItem(activity, (HistoryItem) items().get(position), holder);
		// Called for each bound row with its position and the total count, header included.
		activity.highlightList(position, getCount());

		return convertView;
    }
}
