package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest$BaseItem;
import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkItem;

import java.util.ArrayList;

/**
 * Rows come from activity.currentItems on every call, so the constructor's list is not kept.
 */
public class BookmarkAdapter extends BaseAdapter {

	final BookmarkActivity activity;
	public BookmarkAdapter(BookmarkActivity activity, Context ctx, ArrayList items) {
		this.activity = activity;
	}
	
	/**
	 * The argument is not stored. activity.currentItems must already hold the new rows.
	 */
	public void refresh(ArrayList items)
	{
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {		
		return activity.currentItems.size();
	}

	@Override
	public Object getItem(int position) {		
		// Returns the position itself, not the bookmark.
		return position;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	// position 0 is a header row: "back to root" inside a folder, the root folder summary otherwise
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v;
		BookmarkRowHolder holder;
		
		if( 0 == position ) {
            // Identity check: any folder other than the root shows a "back to root" row.
            if (activity.currentItems != BookmarkActivity$BookmarkFolder.getChildren(BrowserDatabase.rootFolder)) {
                // Both header views are inflated once and cached on the activity.
                if(null == activity.flipperView) {
                    activity.flipperView = activity.getInflater().inflate(R.layout.ic_menu_home, parent, false);
                    activity.flipperView.setBackgroundResource(R.drawable.highlight);
                    ((ImageView)activity.flipperView.findViewById(R.id.itemImage)).setImageResource(R.drawable.ic_arrow_back);
                    ((TextView)activity.flipperView.findViewById(R.id.itemText)).setText(R.string.bookmark_root);
                }
                activity.flipperView.setPadding(activity.getPadding(), activity.getPadding(), activity.getPadding(), activity.getPadding());
                v = activity.flipperView;
            } else {
                if(null == activity.overlayView) {
                    activity.overlayView = activity.getInflater().inflate(R.layout.ic_menu_home, parent, false);
                    activity.overlayView.setBackgroundResource(R.drawable.highlight);
                    ((ImageView)activity.overlayView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_menu_goto);
                }
                AListTest$BaseItem tmpItem = BrowserDatabase.rootFolder.getItem(0);
                int curFolderItemCount = ((BookmarkActivity$BookmarkFolder)tmpItem).getItemCount(); 
                ((TextView)activity.overlayView.findViewById(R.id.itemText)).setText(tmpItem.title + "(" + (curFolderItemCount == 0?0:(curFolderItemCount-1)) + ")");
                activity.overlayView.setPadding(activity.getPadding(), activity.getPadding(), activity.getPadding(), activity.getPadding());
                v = activity.overlayView;
            }
        } else {
			// Header views carry no holder tag, so they are never reused as normal rows.
			if (convertView == null || convertView == activity.flipperView || convertView == activity.overlayView) {				
				holder = new BookmarkRowHolder(activity);
				v = activity.getInflater().inflate(R.layout.list_item, parent, false);
				holder.itemLayout = v.findViewById(2131492874);
				holder.buttonBar = v.findViewById(2131492879);
				holder.barButton = (ImageView)holder.buttonBar.findViewById(2131492880);
				holder.barIcon = (ImageView)holder.buttonBar.findViewById(2131492882);
				holder.actionButton = (ImageView)v.findViewById(2131492872);
				holder.actionButton.setDrawingCacheEnabled(false);
				holder.icon = (ImageView)v.findViewById(R.id.icon);
				holder.image = (ImageView)v.findViewById(R.id.itemImage);
				holder.extraIcon = (ImageView)v.findViewById(2131492881);
				holder.text = (TextView)v.findViewById(R.id.itemText);
				holder.subText = (TextView)v.findViewById(2131492877);
				holder.barButton.setOnClickListener(activity.clickListener);
				holder.actionButton.setOnClickListener(activity.clickListener);
				holder.clickView = holder.actionButton;
				holder.barView = holder.buttonBar;
				v.setDrawingCacheEnabled(false);
				v.setTag(holder);
			} else {
				v = convertView;			
				holder = (BookmarkRowHolder)v.getTag();			
			}
			
			// Index 0 of currentItems sits under the header row, so positions map directly to
			// indices.
			BookmarkActivity$BookmarkItem item = (BookmarkActivity$BookmarkItem) activity.currentItems.get(position);
			if (item instanceof BookmarkActivity$BookmarkFolder) {
			    v.setBackgroundResource(R.drawable.highlight);
			} else {
			    v.setBackgroundResource(R.drawable.highlightalpha);
			}
			activity.bindItemView(item, holder);
			activity.setHighlight(position, getCount());
		}
		return v;
	}
}
