/*
 * Supplies the rows of a bookmark list view. Row 0 is a header view that is built once and then
 * kept on the activity through setFlipperView or setOverlayView. Every other row is a list_item
 * view whose holder is stored in its tag and filled by BookmarkActivity.bindItemView. Which header
 * is shown depends on whether the current list is the very object returned for the root folder's
 * children. New data comes in through refresh, which notifies observers so the list is rebuilt.
 * Any adapter using the same activity shares those header views.
 */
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
import com.pellanex.xbrowser.R;

import java.util.ArrayList;

/**
 * Rows come from the list given to the constructor or to refresh, so each list view keeps its own
 * count whichever page is current.
 */
public class BookmarkAdapter extends BaseAdapter {

	/**
	 * Source of the inflater, padding, cached header views and action click listener used to build
	 * every row.
	 */
	final BookmarkActivity activity;
	/**
	 * May be null, and getCount then reports no rows at all, not even the header. getView casts
	 * each element it shows to BookmarkItem.
	 */
	private ArrayList items;
	/**
	 * The context argument is not kept, since everything view-related is taken from the activity.
	 */
	public BookmarkAdapter(BookmarkActivity activity, Context ctx, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}
	
	/**
	 * Keeps the given list reference and notifies observers, so the next layout pass calls
	 * getCount and getView again on it.
	 */
	public void refresh(ArrayList items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {		
		// A list of 5 elements gives positions 0 to 4: the header at 0 and elements 1 to 4 as
		// bookmark rows, so element 0 is never bound as a row.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {		
		// Returns the boxed position rather than the list element, so callers must look elements
		// up themselves.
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
		BookmarkViewHolder2 holder;
		
		if( 0 == position ) {
            // Compared by reference, not equals: any other list object, even one with the same
            // contents, gets the back-to-root header.
            if (items != BookmarkActivity$BookmarkFolder.getChildren(BrowserDatabase.rootFolder)) {
                // Inflated and decorated only on first use. Later calls reuse the same view and
                // only reapply padding.
                if(null == BookmarkActivity.getFlipperView(activity)) {
                    BookmarkActivity.setFlipperView(activity, BookmarkActivity.getInflater(activity).inflate(R.layout.ic_menu_home, parent, false));
                    BookmarkActivity.getFlipperView(activity).setBackgroundResource(R.drawable.highlight);
                    ((ImageView)BookmarkActivity.getFlipperView(activity).findViewById(R.id.itemImage)).setImageResource(R.drawable.ic_arrow_back);
                    ((TextView)BookmarkActivity.getFlipperView(activity).findViewById(R.id.itemText)).setText(R.string.bookmark_root);
                }
                // Padding is set on every call, so a change in the activity's padding shows the
                // next time the header is drawn.
                int padding = BookmarkActivity.getPadding(activity);
                BookmarkActivity.getFlipperView(activity).setPadding(padding, padding, padding, padding);
                v = BookmarkActivity.getFlipperView(activity);
            } else {
                // The root header is a separate cached view from the back header, so switching
                // between root and a folder never re-inflates either one.
                if(null == BookmarkActivity.getOverlayView(activity)) {
                    BookmarkActivity.setOverlayView(activity, BookmarkActivity.getInflater(activity).inflate(R.layout.ic_menu_home, parent, false));
                    BookmarkActivity.getOverlayView(activity).setBackgroundResource(R.drawable.highlight);
                    ((ImageView)BookmarkActivity.getOverlayView(activity).findViewById(R.id.icon)).setImageResource(R.drawable.ic_menu_goto);
                }
                // Requires the root folder's first item to be a BookmarkFolder, or the cast below
                // throws. The shown count is getItemCount() minus one, clamped at zero: 4 shows
                // "(3)", and 0 or 1 both show "(0)".
                AListTest$BaseItem tmpItem = BrowserDatabase.rootFolder.getItem(0);
                int curFolderItemCount = ((BookmarkActivity$BookmarkFolder)tmpItem).getItemCount(); 
                ((TextView)BookmarkActivity.getOverlayView(activity).findViewById(R.id.itemText)).setText(tmpItem.title + "(" + (curFolderItemCount == 0?0:(curFolderItemCount-1)) + ")");
                int padding = BookmarkActivity.getPadding(activity);
                BookmarkActivity.getOverlayView(activity).setPadding(padding, padding, padding, padding);
                v = BookmarkActivity.getOverlayView(activity);
            }
        } else {
			// Recycled header views carry no holder tag, so they are treated like an empty
			// convertView and a fresh list_item row is inflated.
			if (convertView == null || convertView == BookmarkActivity.getFlipperView(activity) || convertView == BookmarkActivity.getOverlayView(activity)) {				
				holder = new BookmarkViewHolder2(activity);
				v = BookmarkActivity.getInflater(activity).inflate(R.layout.list_item, parent, false);
				holder.checkBox = v.findViewById(R.id.item_layout);
				holder.divider = v.findViewById(R.id.button_bar);
				// The small icon and thumbnail are looked up inside the button bar, not in the
				// whole row.
				holder.smallIcon = (ImageView)holder.divider.findViewById(R.id.pause_icon);
				holder.thumbnail = (ImageView)holder.divider.findViewById(R.id.bar_icon);
				holder.icon = (ImageView)v.findViewById(R.id.icon);
				holder.icon.setDrawingCacheEnabled(false);
				// arrowIcon and icon are the same view, both found by R.id.icon.
				holder.arrowIcon = (ImageView)v.findViewById(R.id.icon);
				holder.starIcon = (ImageView)v.findViewById(R.id.itemImage);
				holder.folderIcon = (ImageView)v.findViewById(R.id.extra_icon);
				holder.titleView = (TextView)v.findViewById(R.id.itemText);
				holder.subtitleView = (TextView)v.findViewById(R.id.row_subtitle);
				// Both clickable icons share the activity's one action listener, which must tell
				// them apart by the view it receives.
				holder.smallIcon.setOnClickListener(BookmarkActivity.getActionClickListener(activity));
				holder.icon.setOnClickListener(BookmarkActivity.getActionClickListener(activity));
				// leftView is the main icon and rightView the whole button bar.
				holder.leftView = holder.icon;
				holder.rightView = holder.divider;
				v.setDrawingCacheEnabled(false);
				// The holder is stored in the tag so a recycled row can skip all the findViewById
				// lookups above.
				v.setTag(holder);
			} else {
				v = convertView;			
				holder = (BookmarkViewHolder2)v.getTag();			
			}
			
			// Index 0 of the list sits under the header row, so positions map directly to
			// indices.
			BookmarkActivity$BookmarkItem item = (BookmarkActivity$BookmarkItem) items.get(position);
			// Folders get the solid highlight background and plain items the translucent one. It
			// is set on every bind because rows are reused across both kinds.
			if (item instanceof BookmarkActivity$BookmarkFolder) {
			    v.setBackgroundResource(R.drawable.highlight);
			} else {
			    v.setBackgroundResource(R.drawable.highlightalpha);
			}
			BookmarkActivity.bindItemView(activity, item, holder);
			// Runs after binding for each item row, with the row position and the total row count
			// including the header.
			activity.highlightList(position, getCount());
		}
		return v;
	}
}
